/*
 * Lets the user pick the currency symbol from five preset radio buttons or enter a custom one,
 * storing the choice through CommonUtils as a state number. Preset buttons 1 to 4 map to states 1
 * to 4 and button 5 to state 0, while state 5 means a custom symbol, set only from the input
 * dialog opened by the sixth button. updateRadioButtonState reads the stored state back into the
 * radio group at start and after the dialog closes, and updateCustomCurrencySymbol shows the
 * custom symbol in that button's label.
 */
package com.selnetra.JDDD;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import com.selnetra.ui.dialog.InputDialog;
import com.selnetra.ui.overscroll.OverScrollDecoratorHelper;
import com.selnetra.utils.CommonUtils;
import com.selnetra.utils.UIUtils;

/**
 * Sets currency symbol
 */
public class SettingCurrencyActivity extends JDDDActivity implements View.OnClickListener {

    /**
     * The sixth radio button stands for a custom symbol, state 5.
     */
    private static final int CUSTOM_CURRENCY_VIEW_ID = R.id.rdoBtn_currency_symbol_6;
    private RadioGroup m_RadioGroupCurrency;
    private RadioButton m_RdoBtnCustomCurrencySymbol;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_currency);
        initView();
    }

    /**
     * Initiates views
     */
    private void initView() {
        findViewById(R.id.btn_back).setOnClickListener(this);
        ScrollView sv_Settings = findViewById(R.id.sv_setting);
        OverScrollDecoratorHelper.setUpOverScroll(sv_Settings);
        // Tapping the title scrolls the settings back to the top.
        findViewById(R.id.tv_setting_title).setOnClickListener(v -> sv_Settings.smoothScrollTo(0, 0));

        // currency
        m_RadioGroupCurrency = findViewById(R.id.rdoGrp_currency_symbol);
        m_RdoBtnCustomCurrencySymbol = findViewById(CUSTOM_CURRENCY_VIEW_ID);
        // Syncing the radios before the listener is attached keeps this first check() from writing
        // the state back through CommonUtils.
        updateRadioButtonState();
        m_RadioGroupCurrency.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rdoBtn_currency_symbol_1) {
                CommonUtils.setCurrencySymbolState(1);
            } else if (checkedId == R.id.rdoBtn_currency_symbol_2) {
                CommonUtils.setCurrencySymbolState(2);
            } else if (checkedId == R.id.rdoBtn_currency_symbol_3) {
                CommonUtils.setCurrencySymbolState(3);
            } else if (checkedId == R.id.rdoBtn_currency_symbol_4) {
                CommonUtils.setCurrencySymbolState(4);
            } else if (checkedId == R.id.rdoBtn_currency_symbol_5) {
                CommonUtils.setCurrencySymbolState(0);
            }
            // Checking the custom button matches no branch and stores nothing; the state becomes 5
            // only when the dialog is confirmed.
            updateCustomCurrencySymbol();
        });

        m_RdoBtnCustomCurrencySymbol.setOnClickListener(v -> {
            // custom currency symbol view
            InputDialog updateDialog = new InputDialog(SettingCurrencyActivity.this, getResources().getString(R.string.tip_custom_currency_symbol), false, 3);
            // set confirm listener to pop-up dialog
            updateDialog.setOKListener((dialog, which) -> {
                // save custom symbol
                CommonUtils.setCurrencySymbolState(5, updateDialog.getInputContent().trim());
                // Re-reading the stored state checks the custom button and shows the new symbol in
                // its label.
                updateRadioButtonState();
            });
            // Cancelling re-checks the button of the previously stored state, undoing the click on
            // the custom button.
            updateDialog.setCancelListener((dialog, which) -> updateRadioButtonState());
            updateDialog.show();
        });
    }

    /**
     * Updates RadioButton state
     */
    private void updateRadioButtonState() {
        // The label is reset first and only case 5 puts the symbol back; a state outside 0 to 5
        // leaves the group's check unchanged.
        m_RdoBtnCustomCurrencySymbol.setText(getString(R.string.setting_custom));
        switch (CommonUtils.getSymbolState()) {
            case 1:
                m_RadioGroupCurrency.check(R.id.rdoBtn_currency_symbol_1);
                break;
            case 2:
                m_RadioGroupCurrency.check(R.id.rdoBtn_currency_symbol_2);
                break;
            case 3:
                m_RadioGroupCurrency.check(R.id.rdoBtn_currency_symbol_3);
                break;
            case 4:
                m_RadioGroupCurrency.check(R.id.rdoBtn_currency_symbol_4);
                break;
            case 0:
                m_RadioGroupCurrency.check(R.id.rdoBtn_currency_symbol_5);
                break;
            case 5:
                m_RadioGroupCurrency.check(CUSTOM_CURRENCY_VIEW_ID);
                updateCustomCurrencySymbol();
                break;
        }
    }

    /**
     * Updates custom currency symbol UI.
     */
    private void updateCustomCurrencySymbol() {
        if (CommonUtils.getSymbolState() == 5) {
            String currency = CommonUtils.getCurrencySymbol();
            currency = getString(R.string.setting_custom) + ": " + currency;
            m_RdoBtnCustomCurrencySymbol.setText(currency);
        } else {
            m_RdoBtnCustomCurrencySymbol.setText(getString(R.string.setting_custom));
        }
    }

    @Override
    public void onBackPressed() {
        if (!CommonUtils.hasSDCard()) {
            // no sdcard
            UIUtils.showToast(this, R.string.no_sdcard);
            return;
        }
        // Result code 27 is set; the symbol itself was already stored on each change.
        setResult(27);
        finish();
        overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
    }

    @Override
    public void onClick(View v) {
        // Unlike the other two screens, clicks here are not gated by UIUtils.allowClick().
        if (v.getId() == R.id.btn_back) {
            onBackPressed();
        }
    }
}
