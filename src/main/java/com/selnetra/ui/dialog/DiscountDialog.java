/*
 * Dialog that edits a discount on a fixed original price, either as a percentage or as the final
 * price. Two fields are kept in step through m_DiscountRate, a fraction of the original, and
 * m_DiscountPrice: focusing a field clears it for new input and shows the blocking layout, and
 * leaving it commits the value, recomputes the other quantity and rewrites both fields. The
 * keyboard Done action moves focus to the blocking layout, which triggers that commit. Buttons do
 * nothing by themselves, so callers set the OK and Cancel listeners and read getDiscountPrice.
 */
package com.selnetra.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.selnetra.JDDD.R;
import com.selnetra.core.model.Money;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.StrUtils;
import com.selnetra.core.utils.UIUtils;
import com.selnetra.ui.widget.filter.MoneyInputFilter;

public class DiscountDialog extends CustomDialogBase {

    private LinearLayout m_BlockActionLayout;
    private EditText m_EditTextDiscountRate;
    private EditText m_EditTextDiscountPrice;
    private Button m_ButtonCancel;
    private Button m_ButtonConfirm;
    /**
     * Original price, fixed for the dialog's life and the base for both conversions.
     */
    private final Money m_Price;
    private Money m_DiscountPrice;
    /**
     * Fraction of the original price, so 0.8 means the discounted price is 80% of it; the rate
     * field shows it times 100.
     */
    private double m_DiscountRate;
    private View m_MainView;

    public DiscountDialog(Context context, Money originPrice, Money discountPrice) {
        super(context);
        m_Price = originPrice;
        // Set before createDialog, because initMainView fills both fields from these values.
        this.updateDiscountPrice(discountPrice);
        this.createDialog();
    }

    public void setOKListener(View.OnClickListener listener) {
        m_ButtonConfirm.setOnClickListener(listener);
    }

    public void setCancelListener(View.OnClickListener listener) {
        m_ButtonCancel.setOnClickListener(listener);
    }

    @Override
    protected void createDialog() {
        m_Dialog = new DialogWithNoStatusBar(m_Context);
        m_Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.initMainView();
        m_Dialog.setContentView(m_MainView);
    }

    private void initMainView() {
        // Reuses an already inflated view if this runs again.
        if (m_MainView == null) {
            m_MainView = LayoutInflater.from(m_Context).inflate(R.layout.dialog_discount, null);
        }
        m_BlockActionLayout = m_MainView.findViewById(R.id.layout_block_action);
        m_ButtonConfirm = m_MainView.findViewById(R.id.btn_confirm);
        m_ButtonCancel = m_MainView.findViewById(R.id.btn_cancel);

        TextView totalPriceTextView = m_MainView.findViewById(R.id.tv_total_price);
        totalPriceTextView.setText(StrUtils.getPriceString(m_Price, false, true));
        UIUtils.shrinkCurrencySymbol(totalPriceTextView);

        TextView currencyTextView = m_MainView.findViewById(R.id.tv_currency_symbol);
        currencyTextView.setText(CommonUtils.getCurrencySymbol());

        m_EditTextDiscountRate = m_MainView.findViewById(R.id.et_discount_rate);
        m_EditTextDiscountRate.setFilters(new InputFilter[]{new MoneyInputFilter()});
        // Gaining focus empties the field for fresh input; losing focus commits the entry and
        // hides the blocking layout and keyboard.
        m_EditTextDiscountRate.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                String inputText = m_EditTextDiscountRate.getText().toString();
                // An empty entry or a lone "." keeps the current rate; for example a rate of 0.85
                // gives "85.0", which converts back to about 0.85.
                if (inputText.isEmpty() || ".".equals(inputText)) {
                    inputText = String.valueOf(m_DiscountRate * 100);
                }
                // Percent to fraction: "75" becomes 0.75, and the discounted price becomes the
                // original times 0.75.
                DiscountDialog.this.updateDiscountRate(Float.parseFloat(inputText) * 0.01f);
                DiscountDialog.this.updateEditText();
                m_BlockActionLayout.setVisibility(View.INVISIBLE);
                DiscountDialog.this.hideKeyboard(m_EditTextDiscountRate);
            } else {
                m_EditTextDiscountRate.setText("");
                m_BlockActionLayout.setVisibility(View.VISIBLE);
            }
        });

        m_EditTextDiscountPrice = m_MainView.findViewById(R.id.et_discount_price);
        m_EditTextDiscountPrice.setFilters(new InputFilter[]{new MoneyInputFilter()});
        m_EditTextDiscountPrice.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                String inputText = m_EditTextDiscountPrice.getText().toString();
                if (inputText.isEmpty() || ".".equals(inputText)) {
                    // An empty entry or a lone "." keeps the current discounted price.
                    inputText = String.valueOf(m_DiscountPrice);
                }
                DiscountDialog.this.updateDiscountPrice(Money.of(inputText));
                DiscountDialog.this.updateEditText();
                m_BlockActionLayout.setVisibility(View.INVISIBLE);
                DiscountDialog.this.hideKeyboard(m_EditTextDiscountPrice);
            } else {
                m_EditTextDiscountPrice.setText("");
                m_BlockActionLayout.setVisibility(View.VISIBLE);
            }
        });

        // Done does not commit directly: moving focus to the blocking layout makes the field lose
        // focus, which runs the commit above; returning true consumes the action.
        TextView.OnEditorActionListener onEditorActionListener = (v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                m_BlockActionLayout.requestFocus();
                return true;
            }
            return false;
        };
        m_EditTextDiscountRate.setOnEditorActionListener(onEditorActionListener);
        m_EditTextDiscountPrice.setOnEditorActionListener(onEditorActionListener);
        this.updateEditText();

        int themeColor = UIUtils.getLightThemeColor();
        m_ButtonConfirm.setTextColor(themeColor);
        totalPriceTextView.setTextColor(themeColor);
    }

    private void hideKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) m_Context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    private void updateDiscountPrice(Money price) {
        m_DiscountPrice = price;
        // Rate is discounted over original, so 80 over 100 gives 0.8; a null price or a zero
        // original skips the division and sets the rate to 1.
        if (price != null && !Money.isEqual(m_Price, Money.zero())) {
            m_DiscountRate = m_DiscountPrice.toDouble() / m_Price.toDouble();
        } else {
            m_DiscountRate = 1;
        }
    }

    private void updateDiscountRate(double discountRate) {
        m_DiscountRate = discountRate;
        // Price follows the rate, so an original of 50 at 0.9 gives 45.
        m_DiscountPrice = m_Price.multiply(m_DiscountRate);
    }

    private void updateEditText() {
        // Rate is shown as a percentage, so 0.8 is written from 80.0.
        m_EditTextDiscountRate.setText(StrUtils.normalizePrice(m_DiscountRate * 100));
        m_EditTextDiscountPrice.setText(StrUtils.normalizePrice(m_DiscountPrice));
    }

    public Money getDiscountPrice() {
        return m_DiscountPrice;
    }

    @Override
    protected void onDismissDialog() {}

    /**
     * Themed dialog whose window is set to fullscreen when created, hiding the status bar while it
     * shows.
     */
    private static class DialogWithNoStatusBar extends Dialog {
        DialogWithNoStatusBar(@NonNull Context context) {
            super(context, R.style.NoBorderDialog);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
