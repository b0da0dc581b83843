/*
 * Shows the password-protection switches and keeps each one in step with the state stored through
 * CommonUtils. Every toggle starts from the stored state and, when the user flips it by hand,
 * writes the new value back. The two delete-order toggles go through showInputDialog first. It
 * asks for the admin password, or skips the prompt when none is set, and sets m_IgnoreChange on
 * cancel or a wrong entry. It then runs setPasswordOn, which either stores the change or flips the
 * button back. Leaving the page returns result code 30 unless no SD card is found.
 */
package com.selnetra.JDDD;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.ToggleButton;

import com.selnetra.manager.AppInfoManager;
import com.selnetra.ui.overscroll.OverScrollDecoratorHelper;
import com.selnetra.utils.CommonUtils;
import com.selnetra.utils.StrUtils;
import com.selnetra.utils.UIUtils;

/**
 * 设置-安全管理页面
 *
 */
public class SettingSecurityActivity extends JDDDActivity implements View.OnClickListener {
    /**
     * Set to true by showInputDialog when the prompt is cancelled or the password is wrong, and
     * reset to false at each new press of a delete-order toggle; setPasswordOn reads it to decide
     * between storing the change and undoing it.
     */
    private boolean m_IgnoreChange = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_security);

        initView();
    }

    private void initView() {
        findViewById(R.id.btn_back).setOnClickListener(this);

        final ScrollView scrollView = findViewById(R.id.sv_setting);
        OverScrollDecoratorHelper.setUpOverScroll(scrollView);
        findViewById(R.id.tv_setting_title).setOnClickListener(v -> scrollView.smoothScrollTo(0,0));

        ToggleButton toggleButtonPrivacyProtectionSetting = (ToggleButton) findViewById(R.id.tBtn_pw_protection_1);
        ToggleButton toggleButtonPrivacyProtectionHistory = (ToggleButton) findViewById(R.id.tBtn_pw_protection_2);
        ToggleButton toggleButtonPrivacyProtectionPlaceOrder = (ToggleButton) findViewById(R.id.tBtn_pw_protection_3);
        ToggleButton toggleButtonPrivacyProtectionSelectMenu = (ToggleButton) findViewById(R.id.tBtn_pw_protection_4);
        ToggleButton toggleButtonPrivacyProtectionPrintOrder = (ToggleButton) findViewById(R.id.tBtn_pw_protection_5);
        ToggleButton toggleButtonPrivacyProtectionDiscount = (ToggleButton) findViewById(R.id.tBtn_pw_protection_6);
        ToggleButton toggleButtonPrivacyProtectionDeleteOrder = (ToggleButton) findViewById(R.id.tBtn_pw_protection_7);
        ToggleButton toggleButtonPrivacyProtectionDeletePaidOrder = (ToggleButton) findViewById(R.id.tBtn_pw_delete_paid_order);
        ToggleButton toggleButtonPrivacyProtectionDeleteHistoryOrder = (ToggleButton) findViewById(R.id.tBtn_pw_delete_history_order);

        // Stored states are read and applied before any listener is attached, so the setChecked
        // calls below only set what is shown and store nothing.
        boolean isPrivacyProtectionSettingOn = CommonUtils.isPasswordOn(CommonUtils.PW_PROTECTION.PW_PROTECTION_SETTING);
        boolean isPrivacyProtectionHistoryOn = CommonUtils.isPasswordOn(CommonUtils.PW_PROTECTION.PW_PROTECTION_HISTORY);
        boolean isPrivacyProtectionPlaceOrderOn = CommonUtils.isPasswordOn(CommonUtils.PW_PROTECTION.PW_PROTECTION_PLACE_ORDER);
        boolean isPrivacyProtectionSelectMenuOn = CommonUtils.isPasswordOn(CommonUtils.PW_PROTECTION.PW_PROTECTION_SELECT_MENU);
        boolean isPrivacyProtectionPrintOrderOn = CommonUtils.isPasswordOn(CommonUtils.PW_PROTECTION.PW_PROTECTION_PRINT_ORDER);
        boolean isPrivacyProtectionDiscountOn = CommonUtils.isPasswordOn(CommonUtils.PW_PROTECTION.PW_PROTECTION_DISCOUNT);
        boolean isPrivacyProtectionDeleteOrderOn = CommonUtils.isPasswordOn(CommonUtils.PW_PROTECTION.PW_PROTECTION_DELETE_ORDER);
        boolean isPrivacyProtectionDeletePaidOrderOn = CommonUtils.isPasswordOn(CommonUtils.PW_PROTECTION.PW_PROTECTION_DELETE_PAID_ORDER);
        boolean isPrivacyProtectionDeleteHistoryOrderOn = CommonUtils.isPasswordOn(CommonUtils.PW_PROTECTION.PW_PROTECTION_DELETE_HISTORY_ORDER);

        toggleButtonPrivacyProtectionSetting.setChecked(isPrivacyProtectionSettingOn);
        toggleButtonPrivacyProtectionHistory.setChecked(isPrivacyProtectionHistoryOn);
        toggleButtonPrivacyProtectionPlaceOrder.setChecked(isPrivacyProtectionPlaceOrderOn);
        toggleButtonPrivacyProtectionSelectMenu.setChecked(isPrivacyProtectionSelectMenuOn);
        toggleButtonPrivacyProtectionPrintOrder.setChecked(isPrivacyProtectionPrintOrderOn);
        toggleButtonPrivacyProtectionDiscount.setChecked(isPrivacyProtectionDiscountOn);
        toggleButtonPrivacyProtectionDeleteOrder.setChecked(isPrivacyProtectionDeleteOrderOn);
        toggleButtonPrivacyProtectionDeletePaidOrder.setChecked(isPrivacyProtectionDeletePaidOrderOn);
        toggleButtonPrivacyProtectionDeleteHistoryOrder.setChecked(isPrivacyProtectionDeleteHistoryOrderOn);

        // Each listener acts only when buttonView.isPressed(), that is on a touch by the user;
        // setChecked calls made from code, such as the reverts in setPasswordOn, reach the
        // listener with the button not pressed and are ignored, so they neither store values nor
        // reopen the dialog.
        toggleButtonPrivacyProtectionSetting.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(buttonView.isPressed()) {
                CommonUtils.setPasswordOn(CommonUtils.PW_PROTECTION.PW_PROTECTION_SETTING, isChecked);
            }
        });

        toggleButtonPrivacyProtectionHistory.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(buttonView.isPressed()) {
                CommonUtils.setPasswordOn(CommonUtils.PW_PROTECTION.PW_PROTECTION_HISTORY, isChecked);
            }
        });

        toggleButtonPrivacyProtectionPlaceOrder.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(buttonView.isPressed()) {
                CommonUtils.setPasswordOn(CommonUtils.PW_PROTECTION.PW_PROTECTION_PLACE_ORDER, isChecked);
            }
        });

        toggleButtonPrivacyProtectionSelectMenu.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(buttonView.isPressed()) {
                CommonUtils.setPasswordOn(CommonUtils.PW_PROTECTION.PW_PROTECTION_SELECT_MENU, isChecked);
            }
        });

        toggleButtonPrivacyProtectionPrintOrder.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(buttonView.isPressed()) {
                CommonUtils.setPasswordOn(CommonUtils.PW_PROTECTION.PW_PROTECTION_PRINT_ORDER, isChecked);
            }
        });

        toggleButtonPrivacyProtectionDiscount.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(buttonView.isPressed()) {
                CommonUtils.setPasswordOn(CommonUtils.PW_PROTECTION.PW_PROTECTION_DISCOUNT, isChecked);
            }
        });

        toggleButtonPrivacyProtectionDeleteOrder.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(buttonView.isPressed()) {
                CommonUtils.setPasswordOn(CommonUtils.PW_PROTECTION.PW_PROTECTION_DELETE_ORDER, isChecked);
            }
        });
        // The delete-order toggles have already flipped on screen when this runs; the stored value
        // changes only after showInputDialog lets setPasswordOn through with m_IgnoreChange still
        // false.
        toggleButtonPrivacyProtectionDeletePaidOrder.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(buttonView.isPressed()) {
                // Clears any flag left by an earlier cancelled or failed prompt, so only the
                // outcome of this prompt decides.
                m_IgnoreChange = false;
                showInputDialog(() -> setPasswordOn(isChecked, toggleButtonPrivacyProtectionDeletePaidOrder,
                        CommonUtils.PW_PROTECTION.PW_PROTECTION_DELETE_PAID_ORDER));
            }
        });
        toggleButtonPrivacyProtectionDeleteHistoryOrder.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(buttonView.isPressed()) {
                m_IgnoreChange = false;
                showInputDialog(() -> setPasswordOn(isChecked, toggleButtonPrivacyProtectionDeleteHistoryOrder,
                        CommonUtils.PW_PROTECTION.PW_PROTECTION_DELETE_HISTORY_ORDER));
            }
        });
    }

    /**
     * Gates runnable behind the admin password from AppInfoManager. Whenever the dialog is shown,
     * the runnable is run about 100 ms after either button is pressed, and m_IgnoreChange carries
     * the outcome: false after a correct password, true after cancel or a mismatch.
     */
    private void showInputDialog(Runnable runnable) {
        final String passwordAdmin = AppInfoManager.getInstance().getAdminPassword();
        // With no admin password set, as judged by StrUtils.isEmptyStr, the runnable runs at once
        // and no dialog is shown.
        if(StrUtils.isEmptyStr(passwordAdmin) && runnable != null) {
            runnable.run();
            return;
        }
        View view = View.inflate(this, R.layout.dialog_input_password, null);
        final EditText edtText_input = view.findViewById(R.id.edtText_input);
        edtText_input.setText("");

        AlertDialog.Builder builder = UIUtils.createAlertDialogBuilder(this);
        builder.setMessage(R.string.input_pwd);
        builder.setView(view);
        // Not cancelable, so the dialog closes only through one of its two buttons, and each of
        // them runs the runnable that settles the toggle's state.
        builder.setCancelable(false);
        final EditText finalEdtText_input = edtText_input;
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
            // Cancel counts as a refusal: the flag makes setPasswordOn put the toggle back to its
            // state before the press.
            m_IgnoreChange = true;
            hideKeyboard(finalEdtText_input);
            new Handler().postDelayed(runnable, 100);
        });
        builder.setPositiveButton(R.string.confirm, (dialog, which) -> {
            // The entry must equal the admin password exactly, with case and spaces kept; a match
            // leaves m_IgnoreChange false so the change is stored.
            if(edtText_input.getText().toString().equals(passwordAdmin)) {
                dialog.dismiss();
            } else {
                // A wrong password is handled like cancel: a toast asks to try again, but the
                // toggle is reverted rather than the dialog kept open, so the user must press the
                // toggle again to retry.
                m_IgnoreChange = true;
                UIUtils.showToast(this, R.string.input_pwd_again);
                hideKeyboard(finalEdtText_input);
            }
            // Runs for both outcomes; the runnable is posted to a Handler and executes about 100
            // ms after this click handler returns.
            new Handler().postDelayed(runnable, 100);
        });

        UIUtils.decorateAlertDialog(builder.show());
    }

    private void hideKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard only when the input method manager exists and is active.
        if(imm != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(editText.getApplicationWindowToken(), 0);
        }
    }

    /**
     * Final step of a delete-order toggle press. Example: the user flips the paid-order toggle on,
     * so isPasswordOn is true, then cancels; m_IgnoreChange is true, so the button is set back to
     * off and nothing is stored. With the right password the flag is false, the setting is stored
     * as on and the button is set to on.
     */
    private void setPasswordOn(boolean isPasswordOn, ToggleButton toggleButton, CommonUtils.PW_PROTECTION pw_protection) {
        if(m_IgnoreChange) {
            toggleButton.setChecked(!isPasswordOn);
        } else {
            CommonUtils.setPasswordOn(pw_protection, isPasswordOn);
            toggleButton.setChecked(isPasswordOn);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Without an SD card the page stays open and only a toast is shown; the back button in
        // onClick goes through the same check.
        if(!CommonUtils.hasSDCard()) {
            UIUtils.showToast(this, R.string.no_sdcard);
            return;
        }
        // Result code 30 is returned to the activity that started this page.
        setResult(30);
        finish();
        overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.btn_back:
            onBackPressed();
            break;
        }
    }
}
