/*
 * Shows the stored notification repeat count as a radio group and saves a new value whenever the
 * checked option changes. The stored value is one less than the number in each button id (count_1
 * stores 0, count_5 stores 4, count_20 stores 19), and the loop option stores -1. The back button
 * pops the parent fragment manager's back stack.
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

public class SettingSoundRepeatCountFragment extends Fragment implements View.OnClickListener{

    /**
     * This is kept per fragment instance, so the window fitting runs only on the first initView.
     */
    private boolean m_IsViewInitialized = false;

    public SettingSoundRepeatCountFragment() {
        super(R.layout.fragment_setting_sound_repeat_count);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        view.findViewById(R.id.btn_back).setOnClickListener(this);
        RadioGroup group = view.findViewById(R.id.rdoGrp_sound_repeat_count);

        // Only the values 0, 1, 2, 4, 9, 19 and -1 select an option; any other stored value leaves
        // the group unchecked.
        switch (CommonUtils.getNotificationSoundRepeatCount()) {
            case 0:
                group.check(R.id.rdoBtn_sound_repeat_count_1);
                break;
            case 1:
                group.check(R.id.rdoBtn_sound_repeat_count_2);
                break;
            case 2:
                group.check(R.id.rdoBtn_sound_repeat_count_3);
                break;
            case 4:
                group.check(R.id.rdoBtn_sound_repeat_count_5);
                break;
            case 9:
                group.check(R.id.rdoBtn_sound_repeat_count_10);
                break;
            case 19:
                group.check(R.id.rdoBtn_sound_repeat_count_20);
                break;
            case -1:
                group.check(R.id.rdoBtn_sound_repeat_count_loop);
                break;
        }

        // The listener is attached after the preselection above, so that group.check does not
        // write the value back. It fires only when the selection changes, so tapping the checked
        // option saves nothing. Example: choosing rdoBtn_sound_repeat_count_10 stores 9.
        group.setOnCheckedChangeListener((radioGroup, i) -> {
            if (i == R.id.rdoBtn_sound_repeat_count_1) CommonUtils.setNotificationSoundRepeatCount(0);
            else if (i == R.id.rdoBtn_sound_repeat_count_2) CommonUtils.setNotificationSoundRepeatCount(1);
            else if (i == R.id.rdoBtn_sound_repeat_count_3) CommonUtils.setNotificationSoundRepeatCount(2);
            else if (i == R.id.rdoBtn_sound_repeat_count_5) CommonUtils.setNotificationSoundRepeatCount(4);
            else if (i == R.id.rdoBtn_sound_repeat_count_10) CommonUtils.setNotificationSoundRepeatCount(9);
            else if (i == R.id.rdoBtn_sound_repeat_count_20) CommonUtils.setNotificationSoundRepeatCount(19);
            else if (i == R.id.rdoBtn_sound_repeat_count_loop) CommonUtils.setNotificationSoundRepeatCount(-1);
        });

        // Same one-time sizing as in the sound effect screen.
        if(!m_IsViewInitialized) {
            UIUtils.fitsWindowSize(view.findViewById(R.id.navigation_bar), 6);
            UIUtils.fitsWindowSize(view.findViewById(R.id.sv_setting), 12);
        }
        m_IsViewInitialized = true;
    }

    private void onBackPressed() {
        FragmentManager fragmentManager = getParentFragmentManager();
        // Nothing happens when the back stack is empty.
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
