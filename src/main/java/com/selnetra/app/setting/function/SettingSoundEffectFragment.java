/*
 * Settings page for choosing the notification sound. It checks the radio button that matches the
 * stored sound id, and each button click stores a new id through CommonUtils and plays that sound
 * through SoundManager as a preview. The back button replaces this page in view_fragment_container
 * with the page it was opened from.
 */
package com.selnetra.app.setting.function;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.selnetra.JDDD.R;
import com.selnetra.manager.SoundManager;
import com.selnetra.utils.CommonUtils;
import com.selnetra.utils.UIUtils;

public class SettingSoundEffectFragment extends Fragment implements View.OnClickListener {
    /**
     * Page that back returns to; it is given by the opener or created by the no-argument
     * constructor.
     */
    private final Fragment m_ParentFragment;

    /**
     * The fragment manager recreates the page through this constructor; back then goes to a new
     * local server page.
     */
    public SettingSoundEffectFragment() {
        this(new SettingFunctionLocalServerFragment());
    }

    public SettingSoundEffectFragment(Fragment parentFragment) {
        super(R.layout.fragment_setting_sound_effect);
        m_ParentFragment = parentFragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView(view);
    }

    private void initView(View view) {
        view.findViewById(R.id.btn_back).setOnClickListener(this);

        RadioGroup rdoGrp_sound_effect = view.findViewById(R.id.rdoGrp_sound_effect);
        // Ids 0, 1 and 2 map to the none, first and chn buttons; any other stored id leaves no
        // button checked.
        switch (CommonUtils.getNotificationSoundId()) {
            case 0:
                rdoGrp_sound_effect.check(R.id.rdoBtn_sound_effect_none);
                break;
            case 1:
                rdoGrp_sound_effect.check(R.id.rdoBtn_sound_effect_1);
                break;
            case 2:
                rdoGrp_sound_effect.check(R.id.rdoBtn_sound_effect_chn);
                break;
        }

        // Click listeners fire on every tap, so the preview also plays when the button that is
        // already checked is tapped again.
        view.findViewById(R.id.rdoBtn_sound_effect_none).setOnClickListener(v -> {
            CommonUtils.setNotificationSoundId(0);
            SoundManager.playNotificationSoundTest(0);
        });
        view.findViewById(R.id.rdoBtn_sound_effect_1).setOnClickListener(v -> {
            CommonUtils.setNotificationSoundId(1);
            SoundManager.playNotificationSoundTest(1);
        });
        view.findViewById(R.id.rdoBtn_sound_effect_chn).setOnClickListener(v -> {
            CommonUtils.setNotificationSoundId(2);
            SoundManager.playNotificationSoundTest(2);
        });

        // 屏幕适配
        UIUtils.fitsWindowSize(view.findViewById(R.id.navigation_bar), 6);
        UIUtils.fitsWindowSize(view.findViewById(R.id.sv_setting), 12);
    }

    private void onBackPressed() {
        FragmentTransaction fragmentTransaction = getParentFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.anim_left_in, R.anim.anim_left_out);
        // The parent page replaces this one without a back-stack entry, so only this button
        // returns to it.
        fragmentTransaction.replace(R.id.view_fragment_container, m_ParentFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored whenever UIUtils.allowClick returns false.
        if (!UIUtils.allowClick()) return;

        if (v.getId() == R.id.btn_back) {
            onBackPressed();
        }
    }
}
