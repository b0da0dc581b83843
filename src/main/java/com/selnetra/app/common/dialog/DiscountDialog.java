/*
 * Full-screen dialog for discounting an order total, where the user enters either a percentage
 * rate or a final price and the two are kept in step. m_Price is fixed, while m_DiscountRate and
 * m_DiscountPrice are the shared state. They change only through updateDiscountPrice and
 * updateDiscountRate, and updateEditText writes them back into both fields. An edit takes effect
 * when its field loses focus, and the keyboard's Done action tries to cause that by moving focus
 * elsewhere. Callers attach OK and Cancel listeners and read the result with getDiscountPrice.
 */
package com.selnetra.app.common.dialog;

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

import com.selnetra.JDDD.R;
import com.selnetra.ui.filter.MoneyInputFilter;
import com.selnetra.utils.CommonUtils;
import com.selnetra.utils.StrUtils;
import com.selnetra.utils.UIUtils;

public class DiscountDialog extends CustomDialogBase {

    private View m_MainView;
    private EditText m_EditTextDiscountRate;
    private EditText m_EditTextDiscountPrice;
    private Button m_ButtonConfirm;
    private Button m_ButtonCancel;
    private float m_DiscountRate;
    private float m_DiscountPrice;
    /**
     * Undiscounted total; every rate is a fraction of it.
     */
    private final float m_Price;
    private LinearLayout m_BlockActionLayout;

    public DiscountDialog(Context context, float price, float discountPrice) {
        super(context);
        // m_Price must be set before updateDiscountPrice, which divides by it, and both values
        // before createDialog, whose updateEditText displays them.
        this.m_Price = price;
        updateDiscountPrice(discountPrice);
        createDialog();
    }

    public void setOKListener(View.OnClickListener listener) {
        m_ButtonConfirm.setOnClickListener(listener);
    }

    public void setCancelListener(View.OnClickListener listener) {
        m_ButtonCancel.setOnClickListener(listener);
    }

    @Override
    protected void createDialog() {
        m_Dialog = new DiscountDialog.DialogWithNoStatusBar(m_Context);
        m_Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        initMainView();
        m_Dialog.setContentView(m_MainView);
    }

    @Override
    protected void onDismissDialog() {}

    private void initMainView() {
        // Inflated only once, so a repeated initMainView reuses the same view tree.
        if (m_MainView == null)
            m_MainView = LayoutInflater.from(m_Context).inflate(R.layout.dialog_discount, null);

        m_BlockActionLayout = m_MainView.findViewById(R.id.layout_block_action);

        m_ButtonConfirm = m_MainView.findViewById(R.id.btn_confirm);
        m_ButtonCancel = m_MainView.findViewById(R.id.btn_cancel);

        TextView totalPriceTextView = m_MainView.findViewById(R.id.tv_total_price);
        totalPriceTextView.setText(StrUtils.getPriceString(m_Price, false, true));
        UIUtils.shrinkCurrencySymbol(totalPriceTextView);

        TextView textViewCurrencySymbol = m_MainView.findViewById(R.id.tv_currency_symbol);
        textViewCurrencySymbol.setText(CommonUtils.getCurrencySymbol());

        m_EditTextDiscountRate = m_MainView.findViewById(R.id.et_discount_rate);
        m_EditTextDiscountRate.setFilters(new InputFilter[]{new MoneyInputFilter()});
        // Gaining focus clears the field and shows the blocking layer; losing focus parses the
        // text as a percentage, recomputes the price and rewrites both fields.
        m_EditTextDiscountRate.setOnFocusChangeListener((view,hasfocus)->{
            if(!hasfocus){
                String content = m_EditTextDiscountRate.getText().toString();
                // An empty or lone-dot entry falls back to the current rate, so the parse below
                // gets a number.
                if(content.isEmpty() || ".".equals(content)) {
                    content = String.valueOf(m_DiscountRate * 100);
                }
                float discountRate = Float.parseFloat(content);
                // The field holds a percentage: typing 80 stores a rate of 0.8, and with a price
                // of 100 the discounted price becomes 80.
                updateDiscountRate(discountRate * 0.01f);
                updateEditText();
                m_BlockActionLayout.setVisibility(View.INVISIBLE);
                hideKeyboard(m_EditTextDiscountRate);
            }else{
                m_EditTextDiscountRate.setText("");
                m_BlockActionLayout.setVisibility(View.VISIBLE);
            }
        });

        m_EditTextDiscountPrice = m_MainView.findViewById(R.id.et_discount_price);
        m_EditTextDiscountPrice.setFilters(new InputFilter[]{new MoneyInputFilter()});
        m_EditTextDiscountPrice.setOnFocusChangeListener((view,hasfocus)->{
            if(!hasfocus){
                String content = m_EditTextDiscountPrice.getText().toString();
                // An empty or lone-dot entry keeps the previous discounted price.
                if(content.isEmpty() || ".".equals(content)) {
                    content = String.valueOf(m_DiscountPrice);
                }
                float discountPrice = Float.parseFloat(content);
                updateDiscountPrice(discountPrice);
                updateEditText();
                m_BlockActionLayout.setVisibility(View.INVISIBLE);
                hideKeyboard(m_EditTextDiscountPrice);
            }else{
                m_EditTextDiscountPrice.setText("");
                m_BlockActionLayout.setVisibility(View.VISIBLE);
            }
        });

        TextView.OnEditorActionListener editorActionListener = (textView, i, keyEvent) -> {
            if (i == EditorInfo.IME_ACTION_DONE) {
                // If the blocking layer takes focus, the edited field loses it, and that field's
                // focus listener commits the value.
                m_BlockActionLayout.requestFocus();
                return true;
            }
            return false;
        };
        m_EditTextDiscountRate.setOnEditorActionListener(editorActionListener);
        // The same Done handler serves both fields.
        m_EditTextDiscountPrice.setOnEditorActionListener(editorActionListener);

        updateEditText();

        int themeColor = UIUtils.getLightThemeColor();

        m_ButtonConfirm.setTextColor(themeColor);
        totalPriceTextView.setTextColor(themeColor);
    }

    private void hideKeyboard(EditText editText){
        InputMethodManager imm = (InputMethodManager)m_Context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    private void updateDiscountPrice(float discountPrice) {
        m_DiscountPrice = discountPrice;
        // A discounted price of -1 gives a rate of 1, and so does a zero price, which avoids
        // dividing by zero. Example: price 50 with a discounted price of 40 gives a rate of 0.8.
        if (discountPrice == -1 || m_Price == 0) {
            m_DiscountRate = 1;
        } else {
            m_DiscountRate = m_DiscountPrice / m_Price;
        }
    }

    private void updateDiscountRate(float rate) {
        m_DiscountRate = rate;
        // Rounds to cents: price 12.34 at rate 0.85 gives 10.489, Math.round(1048.9) is 1049, so
        // the price becomes 10.49.
        m_DiscountPrice = m_Price * m_DiscountRate;
        m_DiscountPrice = Math.round(m_DiscountPrice * 100) * 0.01f;
    }

    private void updateEditText() {
        // The rate is shown as a percentage, so a rate of 0.8 is displayed through normalizePrice
        // of 80.
        m_EditTextDiscountRate.setText(StrUtils.normalizePrice(m_DiscountRate * 100));
        m_EditTextDiscountPrice.setText(StrUtils.normalizePrice(m_DiscountPrice));
    }

    public float getDiscountPrice() {
        return m_DiscountPrice;
    }

    /**
     * Dialog window using the NoBorderDialog style that sets the fullscreen flag on creation,
     * which hides the status bar while it is open.
     */
    private static class DialogWithNoStatusBar extends Dialog {
        DialogWithNoStatusBar(Context context) {
            super(context, R.style.NoBorderDialog);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
