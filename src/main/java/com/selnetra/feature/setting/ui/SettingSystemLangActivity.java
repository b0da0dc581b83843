/*
 * Lets the user pick the system language from five radio buttons, with the group first showing the
 * saved language. A new selection opens a confirm dialog. Confirming saves the choice, applies it
 * to this activity and the application, reloads dish data and restarts from StartPageActivity.
 * Cancelling re-selects the saved language, and the m_IgnoreAction flag keeps that re-selection in
 * code from opening the dialog again.
 */
package com.selnetra.feature.setting.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import com.selnetra.JDDD.R;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.LanguageUtils;
import com.selnetra.core.utils.UIUtils;
import com.selnetra.feature.launch.ui.StartPageActivity;
import com.selnetra.manager.DishInfoManager;
import com.selnetra.ui.base.JDDDActivity;
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

public class SettingSystemLangActivity extends JDDDActivity implements View.OnClickListener {
    /**
     * True only while the cancel button re-checks the saved language, so the check() call there
     * does not re-enter the dialog.
     */
    private boolean m_IgnoreAction = false;
    private RadioGroup m_RadioSystemLang;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_language);

        initView();
    }

    private void initView() {
        findViewById(R.id.btn_back).setOnClickListener(this);
        ScrollView view = (ScrollView)findViewById(R.id.sv_setting);
        OverScrollDecoratorHelper.setUpOverScroll(view);

        findViewById(R.id.tv_setting_title).setOnClickListener(v -> {
            view.smoothScrollTo(0, 0);
        });

        m_RadioSystemLang = findViewById(R.id.rdoGrp_system_language);
        // Runs before the listener is attached, so showing the saved language does not open the
        // dialog.
        updateRadioButtonState();

        m_RadioSystemLang.setOnCheckedChangeListener((RadioGroup group, int checkedId) -> {
            if (m_IgnoreAction) {
                return;
            }

            // Resolved now and captured by the confirm handler, so the stored value is the one the
            // user picked.
            final int settingLanguage = getLang(checkedId);

            AlertDialog.Builder builder = UIUtils.createAlertDialogBuilder(this);
            builder.setMessage(getResources().getString(R.string.prompt_sys_lang_updated));
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.confirm), (dialog, which) -> {
                // Saves the choice first, then applies the language to this activity and to the
                // application context, then reloads DishInfoManager data before restarting.
                CommonUtils.setSystemLanguage(settingLanguage);
                LanguageUtils.applyLanguage(this);
                LanguageUtils.applyLanguage(this.getApplication());
                DishInfoManager.getInstance().reload();

                Intent intent = new Intent(this, StartPageActivity.class);
                // NEW_TASK together with CLEAR_TOP starts the launch screen, and this activity
                // then finishes. A negative request code means no result comes back.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, -1, this);

                finish();
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> {
                // Re-checks the saved language with the flag set, so the listener returns at once.
                // The flag is cleared afterwards so that later taps prompt again.
                m_IgnoreAction = true;
                updateRadioButtonState();
                m_IgnoreAction = false;
            });

            AlertDialog alertDialog = builder.show();
            UIUtils.decorateAlertDialog(alertDialog, true);
        });

        if (!m_IsViewInitialized) {
            UIUtils.fitsWindowSize(findViewById(R.id.navigation_bar), 7);
            UIUtils.fitsWindowSize(findViewById(R.id.sv_setting), 13);
        }

        super.didInitializeView();
    }

    /**
     * Maps a radio button id to its language constant. An unknown id returns the saved language,
     * so confirming it stores the same value.
     */
    private int getLang(int id) {
        if (id == R.id.rdoBtn_system_default) {
            return ConstantsValue.SYS_LANG_DEFAULT;
        } else if (id == R.id.rdoBtn_simplified_chn) {
            return ConstantsValue.SYS_LANG_SIMP_CHN;
        } else if (id == R.id.rdoBtn_traditional_chn) {
            return ConstantsValue.SYS_LANG_TRAD_CHN;
        } else if (id == R.id.rdoBtn_english) {
            return ConstantsValue.SYS_LANG_ENG;
        } else if (id == R.id.rdoBtn_japanese) {
            return ConstantsValue.SYS_LANG_JAP;
        } else {
            return CommonUtils.getSystemLanguage();
        }
    }

    /**
     * Checks the button that matches the saved language. A value outside the five cases leaves the
     * group's selection as it is.
     */
    private void updateRadioButtonState() {
        int settingLanguage = CommonUtils.getSystemLanguage();
        switch (settingLanguage) {
            case ConstantsValue.SYS_LANG_DEFAULT:
                m_RadioSystemLang.check(R.id.rdoBtn_system_default);
                break;
            case ConstantsValue.SYS_LANG_SIMP_CHN:
                m_RadioSystemLang.check(R.id.rdoBtn_simplified_chn);
                break;
            case ConstantsValue.SYS_LANG_TRAD_CHN:
                m_RadioSystemLang.check(R.id.rdoBtn_traditional_chn);
                break;
            case ConstantsValue.SYS_LANG_ENG:
                m_RadioSystemLang.check(R.id.rdoBtn_english);
                break;
            case ConstantsValue.SYS_LANG_JAP:
                m_RadioSystemLang.check(R.id.rdoBtn_japanese);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Without an SD card the screen stays open and shows a toast. Otherwise
        // CODE_SETTING_LANGUAGE goes back to the caller as the result code.
        if (!CommonUtils.hasSDCard()) {
            UIUtils.showToast(this, R.string.no_sdcard);
            return;
        }
        setResult(ConstantsValue.CODE_SETTING_LANGUAGE);
        finish();
        overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
    }

    @Override
    public void onClick(View view) {
        // The back button follows the same path as the system back key.
        if (view.getId() == R.id.btn_back) {
            onBackPressed();
        }
    }
}
