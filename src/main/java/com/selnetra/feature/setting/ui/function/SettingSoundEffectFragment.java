/*
 * Shows the notification sound choice as a radio group preselected from the stored id 0, 1 or 2. A
 * click on any option stores its id through CommonUtils and plays a test of it through
 * SoundManager. The back button pops the parent fragment manager's back stack.
 */
package com.selnetra.feature.setting.ui.function;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.selnetra.JDDD.R;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.UIUtils;
import com.selnetra.manager.SoundManager;

public class SettingSoundEffectFragment extends Fragment implements View.OnClickListener{

    /**
     * This is kept per fragment instance, so the window fitting runs only on the first initView
     * even if the view is created again.
     */
    private boolean m_IsViewInitialized = false;

    public SettingSoundEffectFragment() {
        super(R.layout.fragment_setting_sound_effect);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        view.findViewById(R.id.btn_back).setOnClickListener(this);
        RadioGroup group = view.findViewById(R.id.rdoGrp_sound_effect);

        // A stored id other than 0, 1 or 2 leaves no option checked.
        switch (CommonUtils.getNotificationSoundId()) {
            case 0:
                group.check(R.id.rdoBtn_sound_effect_none);
                break;
            case 1:
                group.check(R.id.rdoBtn_sound_effect_1);
                break;
            case 2:
                group.check(R.id.rdoBtn_sound_effect_chn);
                break;
        }

        // Click listeners are used here instead of a checked-change listener, so tapping the
        // option that is already selected still saves it and plays the test sound again.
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

        if(!m_IsViewInitialized) {
            UIUtils.fitsWindowSize(view.findViewById(R.id.navigation_bar), 6);
            UIUtils.fitsWindowSize(view.findViewById(R.id.sv_setting), 12);
        }
        m_IsViewInitialized = true;
    }

    private void onBackPressed() {
        FragmentManager fragmentManager = getParentFragmentManager();
        // With an empty back stack the back button does nothing.
        if(fragmentManager.getBackStackEntryCount() > 0) fragmentManager.popBackStack();
    }

    @Override
    public void onClick(View view) {
        if(!UIUtils.allowClick()) return;

        if(view.getId() == R.id.btn_back) {
            onBackPressed();
        }
    }
}
