/*
 * Shows the top-level slideshow settings page: an on/off toggle and summary rows for waiting time,
 * duration and animation, all read from CommonUtils. Each row's button replaces this fragment with
 * a SettingSlideConfigFragment for that option, adding the change to the back stack. initView runs
 * on every view creation, so popping back from the config page rebuilds the summary from the
 * values just saved. Turning the slideshow on requires SlideManager.hasSlide to report at least
 * one slide.
 */
package com.selnetra.feature.slideshow.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.selnetra.JDDD.R;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.UIUtils;
import com.selnetra.feature.slideshow.domain.SlideManager;
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

public class SettingSlideFragment extends Fragment implements View.OnClickListener {

    private boolean m_IsViewInitialized = false;
    private Button m_ToggleButtonSlide;
    private TextView m_TextViewSlideState;
    private TextView m_TextViewStandingTime;
    private TextView m_TextViewSlideDuration;
    private TextView m_TextViewSlideAnim;
    private Button m_ButtonBlockSlide;
    /**
     * Positions 0–4 match the stored preset indices. Any other index, such as custom index 5, is
     * shown as stored seconds instead.
     */
    private final int[] m_SlideWaitingTimeArray = {R.string.time_30s, R.string.time_1min, R.string.time_2min, R.string.time_5min, R.string.time_10min};
    private final int[] m_SlideDurationArray = {R.string.time_3s, R.string.time_5s, R.string.time_8s, R.string.time_10s, R.string.time_15s};

    public SettingSlideFragment() {
        super(R.layout.fragment_setting_slide);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        m_IsViewInitialized = false;
    }

    private void initView(View rootView) {
        final ScrollView scrollView = rootView.findViewById(R.id.sv_setting);
        OverScrollDecoratorHelper.setUpOverScroll(scrollView);
        TextView t_view = (TextView) rootView.findViewById(R.id.tv_setting_title);
        t_view.setOnClickListener(v -> scrollView.smoothScrollTo(0, 0));
        m_ToggleButtonSlide = rootView.findViewById(R.id.tBtn_slide);
        m_TextViewSlideState = rootView.findViewById(R.id.tv_slide_state);
        m_ButtonBlockSlide = rootView.findViewById(R.id.tv_block_slide);
        m_TextViewStandingTime = rootView.findViewById(R.id.tv_slide_standing_time);
        m_TextViewSlideDuration = rootView.findViewById(R.id.tv_slide_duration);
        m_TextViewSlideAnim = rootView.findViewById(R.id.tv_slide_anim);
        rootView.findViewById(R.id.btn_slide_standing_time).setOnClickListener(this);
        rootView.findViewById(R.id.btn_slide_duration).setOnClickListener(this);
        rootView.findViewById(R.id.btn_slide_anim).setOnClickListener(this);
        rootView.findViewById(R.id.btn_slide_preview).setOnClickListener(this);
        // Turning off always succeeds. Turning on with no slides shows a toast and returns before
        // anything is stored, so the toggle stays off.
        m_ToggleButtonSlide.setOnClickListener(v -> {
            if (CommonUtils.isSlideOn()) {
                CommonUtils.setSlideOn(false);
                m_ToggleButtonSlide.setBackgroundResource(R.drawable.btn_toggle_off);
                m_TextViewSlideState.setText(getString(R.string.disable));
                m_TextViewSlideState.setTextColor(Color.RED);
                // The block button is VISIBLE while the slideshow is off and INVISIBLE while it is
                // on; INVISIBLE keeps the space it takes in the layout.
                m_ButtonBlockSlide.setVisibility(View.VISIBLE);
            } else {
                //判断是否有图片
                if (!SlideManager.hasSlide()) {
                    UIUtils.showToast(getActivity(), getResources().getString(R.string.no_slide_pic));
                    return;
                }
                CommonUtils.setSlideOn(true);
                m_ToggleButtonSlide.setBackgroundResource(R.drawable.btn_toggle_on);
                m_TextViewSlideState.setText(getString(R.string.use_setting));
                m_TextViewSlideState.setTextColor(Color.BLACK);
                m_ButtonBlockSlide.setVisibility(View.INVISIBLE);
            }
        });

        // Sets up the same visuals as the two toggle branches, based on the stored state, since
        // the toggle handler only runs on taps.
        if (CommonUtils.isSlideOn()) {
            m_ToggleButtonSlide.setBackgroundResource(R.drawable.btn_toggle_on);
            m_TextViewSlideState.setText(getString(R.string.use_setting));
            m_TextViewSlideState.setTextColor(Color.BLACK);
            m_ButtonBlockSlide.setVisibility(View.INVISIBLE);
        } else {
            m_ToggleButtonSlide.setBackgroundResource(R.drawable.btn_toggle_off);
            m_TextViewSlideState.setText(getString(R.string.disable));
            m_TextViewSlideState.setTextColor(Color.RED);
            m_ButtonBlockSlide.setVisibility(View.VISIBLE);
        }
        updateSlideSettings();
        // Window fitting is applied once per view; the flag is cleared when the view is destroyed.
        if (!m_IsViewInitialized) {
            UIUtils.fitsWindowSize(rootView.findViewById(R.id.navigation_bar), 6);
            UIUtils.fitsWindowSize(rootView.findViewById(R.id.sv_setting), 12);
        }
        m_IsViewInitialized = true;
    }

    private void updateSlideSettings() {
        int slide_waiting_time_idx = CommonUtils.getSlideWaitingTimeIdx();
        int slide_duration_idx = CommonUtils.getSlideDurationIdx();
        int slide_anim_value = CommonUtils.getSlideshowAnim();
        // For example, index 1 shows the 1min string, while index 5 with a stored time of 45 shows
        // "45" followed by the seconds suffix.
        if (slide_waiting_time_idx >= 0 && slide_waiting_time_idx < m_SlideWaitingTimeArray.length) {
            m_TextViewStandingTime.setText(getResources().getString(m_SlideWaitingTimeArray[slide_waiting_time_idx]));
        } else {
            String customWaittingTime = CommonUtils.getSlideWaitingTime() + getString(R.string.time_second);
            m_TextViewStandingTime.setText(customWaittingTime);
        }

        // Same rule as the waiting-time row: indices 0–4 use the preset strings, and anything else
        // shows the stored custom seconds.
        if (slide_duration_idx >= 0 && slide_duration_idx < m_SlideDurationArray.length) {
            m_TextViewSlideDuration.setText(getResources().getString(m_SlideDurationArray[slide_duration_idx]));
        } else {
            String customDuration = CommonUtils.getSlideDurationTime() + getString(R.string.time_second);
            m_TextViewSlideDuration.setText(customDuration);
        }

        // Starts from the alpha label, so an effect value outside 0–6 displays as alpha.
        int resId = R.string.slide_anim_alpha;
        switch (slide_anim_value) {
            case 0:
                resId = R.string.slide_anim_alpha;
                break;
            case 1:
                resId = R.string.slide_anim_trans;
                break;
            case 2:
                resId = R.string.slide_anim_free_fall;
                break;
            case 3:
                resId = R.string.slide_anim_3D_horizontal_rotation;
                break;
            case 4:
                resId = R.string.slide_anim_3D_vertical_rotation;
                break;
            case 5:
                resId = R.string.slide_anim_take_a_shot;
                break;
            case 6:
                resId = R.string.slide_anim_random;
                break;
        }
        m_TextViewSlideAnim.setText(getResources().getString(resId));
    }

    @Override
    public void onClick(View v) {
        if(!UIUtils.allowClick()){
            return;
        }
        // Each summary button opens the config page in the mode that matches its row.
        if (v.getId() == R.id.btn_slide_standing_time) {
            toSlideConfigView(SettingSlideConfigFragment.SLIDE_SETTING_IDLE_TIME);
        } else if (v.getId() == R.id.btn_slide_duration) {
            toSlideConfigView(SettingSlideConfigFragment.SLIDE_SETTING_DURATION);
        } else if (v.getId() == R.id.btn_slide_anim) {
            toSlideConfigView(SettingSlideConfigFragment.SLIDE_SETTING_EFFECT);
        }
        if (v.getId() == R.id.btn_slide_preview) {
            if (getActivity() == null) {
                return;
            }
            Intent intent = new Intent(getActivity(), SlideshowActivity.class);
            intent.putExtra("isPreView", true);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
        }
    }

    /**
     * The four animations apply in order to enter, exit, pop-enter and pop-exit. addToBackStack
     * lets SettingSlideConfigFragment's back button pop this replace and return to the summary.
     */
    private void toSlideConfigView(int slide_setting) {
        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.anim_right_in, R.anim.anim_right_out, R.anim.anim_left_in, R.anim.anim_left_out)
                .replace(R.id.view_fragment_container, SettingSlideConfigFragment.newInstance(slide_setting))
                .addToBackStack(null)
                .commit();
    }
}
