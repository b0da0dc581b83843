/*
 * Shows a settings screen of toggles, one per password-protected action, each loaded from and
 * written back through CommonUtils.isPasswordOn and setPasswordOn. Eight of the toggles save their
 * new state as soon as the user taps them. The delete-paid-order and delete-history-order toggles
 * first ask for the admin password in a dialog. The dialog's buttons set the shared m_IgnoreChange
 * flag and then, 100 ms later, run setPasswordOn, which either saves the new state or flips the
 * toggle back. Leaving the screen returns CODE_SETTING_SECURITY to the caller unless no SD card is
 * present.
 */
package com.selnetra.feature.setting.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.ToggleButton;

import com.selnetra.JDDD.R;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.StrUtils;
import com.selnetra.core.utils.UIUtils;
import com.selnetra.manager.AppInfoManager;
import com.selnetra.ui.base.JDDDActivity;
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

public class SettingSecurityActivity extends JDDDActivity implements View.OnClickListener {

    /**
     * Set true when the admin-password dialog is cancelled or gets a wrong password, which tells
     * setPasswordOn to undo the toggle instead of saving. Each tap on a guarded toggle resets it
     * to false before the dialog opens.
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
        ScrollView view = (ScrollView) findViewById(R.id.sv_setting);
        OverScrollDecoratorHelper.setUpOverScroll(view);

        findViewById(R.id.tv_setting_title).setOnClickListener(v -> {
            view.smoothScrollTo(0, 0);
        });

        ToggleButton tbtnPwSetting = findViewById(R.id.tBtn_pw_setting);
        ToggleButton tbtnPwHistory = findViewById(R.id.tBtn_pw_history);
        ToggleButton tbtnPwSelectMenu = findViewById(R.id.tBtn_pw_select_menu);
        ToggleButton tbtnDiscount = findViewById(R.id.tBtn_pw_discount);
        ToggleButton tbtnChangeTable = findViewById(R.id.tBtn_pw_change_table);
        ToggleButton tbtnSubmitOrder = findViewById(R.id.tBtn_pw_submit_order);
        ToggleButton tbtnPrintOrder = findViewById(R.id.tBtn_pw_print_order);
        ToggleButton tbtnDeleteOrder = findViewById(R.id.tBtn_pw_delete_order);
        ToggleButton tbtnDeletePaidOrder = findViewById(R.id.tBtn_pw_delete_paid_order);
        ToggleButton tbtnDeleteHistoryOrder = findViewById(R.id.tBtn_pw_delete_history_order);

        // Toggles are set from stored values before any listener is attached, so these initial
        // setChecked calls write nothing back.
        boolean isPwOnSetting = CommonUtils.isPasswordOn(CommonUtils.PW_PROTECTION.PW_PROTECTION_SETTING);
        boolean isPwOnHistory = CommonUtils.isPasswordOn(CommonUtils.PW_PROTECTION.PW_PROTECTION_HISTORY);
        boolean isPwOnSubmitOrder = CommonUtils.isPasswordOn(CommonUtils.PW_PROTECTION.PW_PROTECTION_PLACE_ORDER);
        boolean isPwOnSelectMenu = CommonUtils.isPasswordOn(CommonUtils.PW_PROTECTION.PW_PROTECTION_SELECT_MENU);
        boolean isPwOnPrintOrder = CommonUtils.isPasswordOn(CommonUtils.PW_PROTECTION.PW_PROTECTION_PRINT_ORDER);
        boolean isPwOnDiscount = CommonUtils.isPasswordOn(CommonUtils.PW_PROTECTION.PW_PROTECTION_DISCOUNT);
        boolean isPwOnDeleteOrder = CommonUtils.isPasswordOn(CommonUtils.PW_PROTECTION.PW_PROTECTION_DELETE_ORDER);
        boolean isPwOnDeletePaidOrder = CommonUtils.isPasswordOn(CommonUtils.PW_PROTECTION.PW_PROTECTION_DELETE_PAID_ORDER);
        boolean isPwOnDeleteHistoryOrder = CommonUtils.isPasswordOn(CommonUtils.PW_PROTECTION.PW_PROTECTION_DELETE_HISTORY_ORDER);
        boolean isPwOnChangeTableNum = CommonUtils.isPasswordOn(CommonUtils.PW_PROTECTION.PW_PROTECTION_CHANGE_TABLE_NUM);

        tbtnPwSetting.setChecked(isPwOnSetting);
        tbtnPwHistory.setChecked(isPwOnHistory);
        tbtnSubmitOrder.setChecked(isPwOnSubmitOrder);
        tbtnPwSelectMenu.setChecked(isPwOnSelectMenu);
        tbtnPrintOrder.setChecked(isPwOnPrintOrder);
        tbtnDiscount.setChecked(isPwOnDiscount);
        tbtnDeleteOrder.setChecked(isPwOnDeleteOrder);
        tbtnDeletePaidOrder.setChecked(isPwOnDeletePaidOrder);
        tbtnDeleteHistoryOrder.setChecked(isPwOnDeleteHistoryOrder);
        tbtnChangeTable.setChecked(isPwOnChangeTableNum);

        // The isPressed check limits saving to changes made by a user tap, not to setChecked calls
        // made in code.
        tbtnPwSetting.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
            if(buttonView.isPressed()) {
                CommonUtils.setPasswordOn(CommonUtils.PW_PROTECTION.PW_PROTECTION_SETTING, isChecked);
            }
        });

        tbtnPwHistory.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
            if(buttonView.isPressed()) {
                CommonUtils.setPasswordOn(CommonUtils.PW_PROTECTION.PW_PROTECTION_HISTORY, isChecked);
            }
        });

        tbtnSubmitOrder.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
            if(buttonView.isPressed()) {
                CommonUtils.setPasswordOn(CommonUtils.PW_PROTECTION.PW_PROTECTION_PLACE_ORDER, isChecked);
            }
        });

        tbtnPwSelectMenu.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
            if(buttonView.isPressed()) {
                CommonUtils.setPasswordOn(CommonUtils.PW_PROTECTION.PW_PROTECTION_SELECT_MENU, isChecked);
            }
        });

        tbtnPrintOrder.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
            if(buttonView.isPressed()) {
                CommonUtils.setPasswordOn(CommonUtils.PW_PROTECTION.PW_PROTECTION_PRINT_ORDER, isChecked);
            }
        });

        tbtnDiscount.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
            if(buttonView.isPressed()) {
                CommonUtils.setPasswordOn(CommonUtils.PW_PROTECTION.PW_PROTECTION_DISCOUNT, isChecked);
            }
        });

        tbtnDeleteOrder.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
            if(buttonView.isPressed()) {
                CommonUtils.setPasswordOn(CommonUtils.PW_PROTECTION.PW_PROTECTION_DELETE_ORDER, isChecked);
            }
        });

        tbtnChangeTable.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
            if(buttonView.isPressed()) {
                CommonUtils.setPasswordOn(CommonUtils.PW_PROTECTION.PW_PROTECTION_CHANGE_TABLE_NUM, isChecked);
            }
        });

        // Changing these two requires the admin password.
        tbtnDeletePaidOrder.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
            if(buttonView.isPressed()) {
                // By now the toggle already shows the new state, and only the dialog's outcome
                // decides whether it stays. Example: the toggle is off and the user taps it, so
                // isChecked is true. A wrong password sets the flag, and setPasswordOn puts the
                // toggle back to false without storing anything.
                m_IgnoreChange = false;
                showInputDialog(() -> setPasswordOn(isChecked, tbtnDeletePaidOrder, CommonUtils.PW_PROTECTION.PW_PROTECTION_DELETE_PAID_ORDER));
            }
        });

        // Same flow as the toggle above, for the history-order deletion setting.
        tbtnDeleteHistoryOrder.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked)-> {
            if(buttonView.isPressed()) {
                m_IgnoreChange = false;
                showInputDialog(() -> setPasswordOn(isChecked, tbtnDeleteHistoryOrder, CommonUtils.PW_PROTECTION.PW_PROTECTION_DELETE_HISTORY_ORDER));
            }
        });

        // Window fitting runs only while the inherited m_IsViewInitialized flag is false.
        // didInitializeView is called after all views are wired.
        if (!m_IsViewInitialized) {
            UIUtils.fitsWindowSize(findViewById(R.id.navigation_bar), 7);
            UIUtils.fitsWindowSize(findViewById(R.id.sv_setting), 13);
        }

        super.didInitializeView();
    }

    /**
     * Asks for the admin password and passes the outcome to closeDialog through m_IgnoreChange.
     * When no admin password is stored, closeDialog runs at once with the flag still false, so the
     * change is accepted without a prompt.
     */
    private void showInputDialog(Runnable closeDialog) {
        String pw = AppInfoManager.getInstance().getAdminPassword();
        if(StrUtils.isEmptyStr(pw) && closeDialog != null ) {
            closeDialog.run();
            return;
        }
        View content = View.inflate(this, R.layout.dialog_input_password, null);
        EditText editText= (EditText) content.findViewById(R.id.edtText_input);
        editText.setText("");

        AlertDialog.Builder builder = UIUtils.createAlertDialogBuilder(this);
        builder.setMessage(R.string.input_pwd);
        builder.setView(content);
        // Not cancelable, so the dialog closes only through its two buttons, and each of them ends
        // by posting closeDialog.
        builder.setCancelable(false);
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
            // Cancelling marks the change to be undone. closeDialog runs 100 ms later through a
            // Handler on the current thread.
            m_IgnoreChange = true;
            hideKeyboard(editText);
            new Handler().postDelayed(closeDialog,100);

        });
        builder.setPositiveButton(R.string.confirm, (dialog, which) -> {
            String psw = editText.getText().toString();

            // A match leaves m_IgnoreChange false, so the delayed closeDialog saves the new state.
            // A mismatch sets the flag and shows a retry toast, and the toggle is then reverted.
            if(psw.equals(pw)){
                dialog.dismiss();
            } else {
                m_IgnoreChange = true;
                UIUtils.showToast(this, R.string.input_pwd_again);
                hideKeyboard(editText);
            }
            // Runs on both branches, so the toggle is always either saved or reverted once the
            // dialog is answered.
            new Handler().postDelayed(closeDialog,100);

        });

        AlertDialog alertDialog = builder.show();
        UIUtils.decorateAlertDialog(alertDialog);
    }

    /**
     * Hides the soft keyboard for the window that holds editText, but only when the input method
     * manager exists and is active.
     */
    private void hideKeyboard(EditText editText){
        // hide keyboard
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if( imm != null && imm.isActive() ){
            imm.hideSoftInputFromWindow(editText.getApplicationWindowToken(), 0);
        }
    }

    /**
     * Called after the dialog closes. With m_IgnoreChange set, it checks the toggle back to its
     * prior state (!isChecked) and stores nothing. Otherwise it stores isChecked for type and
     * makes the toggle show it.
     */
    private void setPasswordOn(boolean isChecked, ToggleButton tbtn, CommonUtils.PW_PROTECTION type){
        if(m_IgnoreChange) {
            tbtn.setChecked(!isChecked);
            return;
        }

        CommonUtils.setPasswordOn(type, isChecked);
        tbtn.setChecked(isChecked);
    }

    /**
     * Only defers to the base class; no request codes are handled here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Without an SD card the screen stays open and shows a toast. Otherwise the caller
        // receives CODE_SETTING_SECURITY as the result code, and the screen slides out to the
        // right.
        if (!CommonUtils.hasSDCard()) {
            UIUtils.showToast(this, R.string.no_sdcard);
            return;
        }
        setResult(ConstantsValue.CODE_SETTING_SECURITY);
        finish();
        overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
    }

    @Override
    public void onClick(View view) {
        // Only the back button is registered with this listener, and it takes the same path as the
        // system back key.
        if (view.getId() == R.id.btn_back) {
            onBackPressed();
        }
    }
}
