/*
 * Settings page for choosing how many times the notification sound repeats. Each numbered button
 * stores one less than its number, and the loop button stores -1. initView first checks the button
 * that matches the stored value and only then attaches the change listener that writes new choices
 * through CommonUtils. The back button replaces this page in view_fragment_container with the page
 * it was opened from.
 */
package com.selnetra.app.setting.function;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.selnetra.JDDD.R;
import com.selnetra.utils.CommonUtils;
import com.selnetra.utils.UIUtils;

public class SettingSoundRepeatCountFragment extends Fragment implements View.OnClickListener {
    /**
     * Page that back returns to; it is given by the opener or created by the no-argument
     * constructor.
     */
    private final Fragment m_ParentFragment;

    /**
     * The fragment manager recreates the page through this constructor; back then goes to a new
     * local server page.
     */
    public SettingSoundRepeatCountFragment() {
        this(new SettingFunctionLocalServerFragment());
    }

    public SettingSoundRepeatCountFragment(Fragment parentFragment) {
        super(R.layout.fragment_setting_sound_repeat_count);
        m_ParentFragment = parentFragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView(view);
    }

    private void initView(View view) {
        view.findViewById(R.id.btn_back).setOnClickListener(this);

        RadioGroup rdoGrp_repeat_count = view.findViewById(R.id.rdoGrp_sound_repeat_count);
        // Reverse of the mapping below: a stored 4 checks the "5" button. A stored value outside
        // -1, 0, 1, 2, 4, 9 and 19 leaves no button checked.
        switch (CommonUtils.getNotificationSoundRepeatCount()) {
            case -1:
                rdoGrp_repeat_count.check(R.id.rdoBtn_sound_repeat_count_loop);
                break;
            case 0:
                rdoGrp_repeat_count.check(R.id.rdoBtn_sound_repeat_count_1);
                break;
            case 1:
                rdoGrp_repeat_count.check(R.id.rdoBtn_sound_repeat_count_2);
                break;
            case 2:
                rdoGrp_repeat_count.check(R.id.rdoBtn_sound_repeat_count_3);
                break;
            case 4:
                rdoGrp_repeat_count.check(R.id.rdoBtn_sound_repeat_count_5);
                break;
            case 9:
                rdoGrp_repeat_count.check(R.id.rdoBtn_sound_repeat_count_10);
                break;
            case 19:
                rdoGrp_repeat_count.check(R.id.rdoBtn_sound_repeat_count_20);
                break;
        }

        // The listener is attached after the initial check, so restoring the saved choice does not
        // write it back again.
        rdoGrp_repeat_count.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rdoBtn_sound_repeat_count_1) {
                // The stored value is one less than the button's number; for example, the "10"
                // button stores 9.
                CommonUtils.setNotificationSoundRepeatCount(0);
            } else if (checkedId == R.id.rdoBtn_sound_repeat_count_2) {
                CommonUtils.setNotificationSoundRepeatCount(1);
            } else if (checkedId == R.id.rdoBtn_sound_repeat_count_3) {
                CommonUtils.setNotificationSoundRepeatCount(2);
            } else if (checkedId == R.id.rdoBtn_sound_repeat_count_5) {
                CommonUtils.setNotificationSoundRepeatCount(4);
            } else if (checkedId == R.id.rdoBtn_sound_repeat_count_10) {
                CommonUtils.setNotificationSoundRepeatCount(9);
            } else if (checkedId == R.id.rdoBtn_sound_repeat_count_20) {
                CommonUtils.setNotificationSoundRepeatCount(19);
            } else if (checkedId == R.id.rdoBtn_sound_repeat_count_loop) {
                // -1 is the value used for the loop choice, and the initial check above maps it
                // back to the loop button.
                CommonUtils.setNotificationSoundRepeatCount(-1);
            }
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
