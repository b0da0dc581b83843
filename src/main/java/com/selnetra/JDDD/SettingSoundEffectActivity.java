/*
 * Lets the user pick the notification sound, stored in CommonUtils as 0, 1 or 2. The radio group
 * is checked from the stored number on open, and each button's click stores its number and plays a
 * sample through SoundManager. Leaving stops any playing sound and returns result code 40, unless
 * no SD card is found.
 */
package com.selnetra.JDDD;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.selnetra.manager.SoundManager;
import com.selnetra.utils.CommonUtils;
import com.selnetra.utils.UIUtils;

/**
 * 设置-提示音页面
 *
 */
public class SettingSoundEffectActivity extends JDDDActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_sound_effect);

        initView();
    }

    private void initView() {
        findViewById(R.id.btn_back).setOnClickListener(this);

        // 根据提示音调出ID选中
        RadioGroup rdoGrp_sound_effect = (RadioGroup)findViewById(R.id.rdoGrp_sound_effect);
        int notificationSoundId = CommonUtils.getNotificationSoundId();
        // A stored number other than 0, 1 or 2 leaves no button checked.
        switch(notificationSoundId) {
            case 0: {
                rdoGrp_sound_effect.check(R.id.rdoBtn_sound_effect_none);
            }
            break;
            case 1: {
                rdoGrp_sound_effect.check(R.id.rdoBtn_sound_effect_1);
            }
            break;
            case 2: {
                rdoGrp_sound_effect.check(R.id.rdoBtn_sound_effect_chn);
            }
            break;
        }
        // 无
        findViewById(R.id.rdoBtn_sound_effect_none).setOnClickListener(v -> {
            // Click listeners are used rather than a group listener, so the check made from
            // storage above neither stores nor plays anything, while a repeat click on the checked
            // button plays the sample again.
            CommonUtils.setNotificationSoundId(0); // 设置提示音调
            SoundManager.playNotificationSoundTest(0);
        });
        // 音调1
        findViewById(R.id.rdoBtn_sound_effect_1).setOnClickListener(v -> {
            CommonUtils.setNotificationSoundId(1); // 设置提示音调
            SoundManager.playNotificationSoundTest(1);
        });
        // 音调chn
        findViewById(R.id.rdoBtn_sound_effect_chn).setOnClickListener(v -> {
            CommonUtils.setNotificationSoundId(2); // 设置提示音调
            SoundManager.playNotificationSoundTest(2);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if(!CommonUtils.hasSDCard()) {
            UIUtils.showToast(this, R.string.no_sdcard);
            return;
        }
        // Stops a sample that may still be playing before the page closes.
        SoundManager.stopNotificationSound(true); // 关闭提示音
        setResult(40);
        finish();
        overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
    }

    @Override
    public void onClick(View v) {
        if(!UIUtils.allowClick()) {
            return;
        }
        switch(v.getId()) {
        case R.id.btn_back:
            onBackPressed();
            break;
        }
    }
}
