/*
 * Lets the user choose which currency symbol the app shows and whether it sits before or after the
 * amount, and stores each choice as soon as it is made. initView binds the views and fills both
 * radio groups from the stored state before it attaches their change listeners, so this first fill
 * writes nothing back. Five preset buttons map to fixed symbol indexes. The custom button opens an
 * input dialog instead, and both outcomes of that dialog call updateRadioButtonState so the group
 * and the custom button's label match what is stored.
 */
package com.selnetra.feature.setting.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import com.selnetra.JDDD.R;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.UIUtils;
import com.selnetra.manager.AppInfoManager;
import com.selnetra.ui.base.JDDDActivity;
import com.selnetra.ui.dialog.InputDialog;
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

/**
 * 設定-貨幣符號
 */
public class SettingCurrencyActivity extends JDDDActivity implements View.OnClickListener {

    /**
     * The custom button is found by this id in initView and checked by the same id in
     * updateRadioButtonState, so both must refer to one button.
     */
    private static final int CUSTOM_CURRENCY_VIEW_ID = R.id.rdoBtn_currency_symbol_6;
    private RadioGroup m_RadioGroupCurrency;
    private RadioButton m_RdoBtnCustomCurrencySymbol;
    private RadioGroup m_RadioGroupPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_currency);

        initView();
    }

    private void initView() {
        findViewById(R.id.btn_back).setOnClickListener(this);
        ScrollView scrollView = findViewById(R.id.sv_setting);
        OverScrollDecoratorHelper.setUpOverScroll(scrollView);
        findViewById(R.id.tv_setting_title).setOnClickListener(v -> scrollView.smoothScrollTo(0, 0));

        m_RadioGroupCurrency = findViewById(R.id.rdoGrp_currency_symbol);
        m_RdoBtnCustomCurrencySymbol = findViewById(CUSTOM_CURRENCY_VIEW_ID);
        // This runs before the listener below is attached, so checking the stored button here does
        // not call setCurrencySymbolState.
        updateRadioButtonState();

        // Maps each preset button to its symbol index. The custom button has no branch, so
        // checking it stores nothing; its value is stored only from the dialog's OK. Example:
        // checking the second button stores the USD index, and updateCustomCurrencySymbol then
        // resets the custom label to plain text because the state is no longer DEF.
        m_RadioGroupCurrency.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rdoBtn_currency_symbol_1) {
                CommonUtils.setCurrencySymbolState(ConstantsValue.CURRENCY_SYMBOL_RMB_IDX);
            } else if (checkedId == R.id.rdoBtn_currency_symbol_2) {
                CommonUtils.setCurrencySymbolState(ConstantsValue.CURRENCY_SYMBOL_USD_IDX);
            } else if (checkedId == R.id.rdoBtn_currency_symbol_3) {
                CommonUtils.setCurrencySymbolState(ConstantsValue.CURRENCY_SYMBOL_EUR_IDX);
            } else if (checkedId == R.id.rdoBtn_currency_symbol_4) {
                CommonUtils.setCurrencySymbolState(ConstantsValue.CURRENCY_SYMBOL_GBP_IDX);
            } else if (checkedId == R.id.rdoBtn_currency_symbol_5) {
                CommonUtils.setCurrencySymbolState(ConstantsValue.CURRENCY_SYMBOL_NIL_IDX);
            }
            updateCustomCurrencySymbol();
        });
        // OK stores the trimmed input together with the DEF index. Cancel re-checks whatever was
        // stored before, so the group does not stay on the custom button after an abandoned edit.
        m_RdoBtnCustomCurrencySymbol.setOnClickListener(v -> {
            String title = getResources().getString(R.string.tip_custom_currency_symbol);
            InputDialog dialog = new InputDialog(this, title, false, 3);
            dialog.setOKListener((dialog_ins, which) -> {
                CommonUtils.setCurrencySymbolState(ConstantsValue.CURRENCY_SYMBOL_DEF_IDX, dialog.getInputContent().trim());
                updateRadioButtonState();
            });
            dialog.setCancelListener((dialog_ins, which) -> {
                updateRadioButtonState();
            });
            dialog.show();
        });

        m_RadioGroupPosition = findViewById(R.id.rdoGrp_symbol_position);
        // Same order as the currency group: show the stored position first, then listen for
        // changes.
        updateSymbolPosition();
        m_RadioGroupPosition.setOnCheckedChangeListener((group, checkedId) -> {
            // "Before" stores false and "after" stores true in the symbol-after-amount flag.
            if (checkedId == R.id.rdoBtn_symbol_before_amt) {
                AppInfoManager.getInstance().setSymbolAfterAmt(false);
            } else if (checkedId == R.id.rdoBtn_symbol_after_amt) {
                AppInfoManager.getInstance().setSymbolAfterAmt(true);
            }
        });

        // Window fitting runs only while the base class flag is false, but didInitializeView is
        // called on every pass.
        if (!m_IsViewInitialized) {
            UIUtils.fitsWindowSize(findViewById(R.id.navigation_bar), 7);
            UIUtils.fitsWindowSize(findViewById(R.id.sv_setting), 13);
        }
        super.didInitializeView();
    }

    /**
     * Resets the custom label first so that only the DEF case, through updateCustomCurrencySymbol,
     * shows a stored custom symbol. A stored index that matches no case leaves the group's current
     * check unchanged.
     */
    private void updateRadioButtonState(){
        m_RdoBtnCustomCurrencySymbol.setText(getString(R.string.setting_custom));

        switch (CommonUtils.getSymbolState()) {
            case ConstantsValue.CURRENCY_SYMBOL_NIL_IDX:
                m_RadioGroupCurrency.check(R.id.rdoBtn_currency_symbol_5);
                break;
            case ConstantsValue.CURRENCY_SYMBOL_RMB_IDX:
                m_RadioGroupCurrency.check(R.id.rdoBtn_currency_symbol_1);
                break;
            case ConstantsValue.CURRENCY_SYMBOL_USD_IDX:
                m_RadioGroupCurrency.check(R.id.rdoBtn_currency_symbol_2);
                break;
            case ConstantsValue.CURRENCY_SYMBOL_EUR_IDX:
                m_RadioGroupCurrency.check(R.id.rdoBtn_currency_symbol_3);
                break;
            case ConstantsValue.CURRENCY_SYMBOL_GBP_IDX:
                m_RadioGroupCurrency.check(R.id.rdoBtn_currency_symbol_4);
                break;
            case ConstantsValue.CURRENCY_SYMBOL_DEF_IDX:
                m_RadioGroupCurrency.check(CUSTOM_CURRENCY_VIEW_ID);
                updateCustomCurrencySymbol();
        }
    }

    /**
     * When DEF is active the label becomes the custom text, then ": ", then the stored symbol. For
     * example, a stored symbol of "kr" gives the custom text followed by ": kr". Any other state
     * shows the custom text alone.
     */
    private void updateCustomCurrencySymbol(){
        if (CommonUtils.getSymbolState() == ConstantsValue.CURRENCY_SYMBOL_DEF_IDX) {
            String curSymbol = CommonUtils.getCurrencySymbol();
            String customCurrencySymbol = getString(R.string.setting_custom) + ": " + curSymbol;
            m_RdoBtnCustomCurrencySymbol.setText(customCurrencySymbol);
        } else {
            m_RdoBtnCustomCurrencySymbol.setText(getString(R.string.setting_custom));
        }
    }

    private void updateSymbolPosition() {
        if (AppInfoManager.getInstance().isSymbolAfterAmt()) {
            m_RadioGroupPosition.check(R.id.rdoBtn_symbol_after_amt);
        } else {
            m_RadioGroupPosition.check(R.id.rdoBtn_symbol_before_amt);
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving is blocked with a toast while hasSDCard reports false. Otherwise the caller
        // receives CODE_SETTING_CURRENCY as the result and the screen closes with a slide
        // animation.
        if (!CommonUtils.hasSDCard()) {
            UIUtils.showToast(this, R.string.no_sdcard);
        } else {
            setResult(ConstantsValue.CODE_SETTING_CURRENCY);
            this.finish();
            overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button is routed here; the other views have their own lambdas.
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }
}
