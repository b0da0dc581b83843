/*
 * Slideshow settings summary page: a toggle turns the slideshow on or off, and text views show the
 * stored waiting time, duration and animation read from CommonUtils. Three rows open
 * SettingSlideConfigFragment for one setting, passing this instance as its parent so that page's
 * back button returns here. Because initView runs on each view creation, the summary is rebuilt
 * when the config page swaps this fragment back in. A preview button starts SlideshowActivity in
 * preview mode.
 */
package com.selnetra.app.setting.display;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.selnetra.JDDD.R;
import com.selnetra.app.common.SlideshowActivity;
import com.selnetra.manager.SlideManager;
import com.selnetra.ui.overscroll.OverScrollDecoratorHelper;
import com.selnetra.utils.CommonUtils;
import com.selnetra.utils.UIUtils;

public class SettingSlideFragment extends Fragment implements View.OnClickListener {
    private Button m_ToggleButtonSlide, m_ButtonBlockSlide;
    private TextView m_TextViewSlideState, m_TextViewStandingTime, m_TextViewSlideDuration, m_TextViewSlideAnim;

    /**
     * String ids line up with preset indices 0 to 4 of the config page; custom index 5 is past the
     * end and is shown as seconds instead.
     */
    private final int[] m_SlideWaitingTimeArray = new int[]{R.string.time_30s, R.string.time_1min, R.string.time_2min, R.string.time_5min, R.string.time_10min};
    private final int[] m_SlideDurationArray = new int[]{R.string.time_3s, R.string.time_5s, R.string.time_8s, R.string.time_10s, R.string.time_15s};


    public SettingSlideFragment(){
        super(R.layout.fragment_setting_slide);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        ScrollView scrollView = view.findViewById(R.id.sv_setting);
        OverScrollDecoratorHelper.setUpOverScroll(scrollView);
        view.findViewById(R.id.tv_setting_title).setOnClickListener(v -> scrollView.smoothScrollTo(0,0));

        m_ToggleButtonSlide = view.findViewById(R.id.tBtn_slide);
        m_TextViewSlideState = view.findViewById(R.id.tv_slide_state);
        m_ButtonBlockSlide = view.findViewById(R.id.tv_block_slide);
        m_TextViewStandingTime = view.findViewById(R.id.tv_slide_standing_time);
        m_TextViewSlideDuration = view.findViewById(R.id.tv_slide_duration);
        m_TextViewSlideAnim = view.findViewById(R.id.tv_slide_anim);

        view.findViewById(R.id.btn_slide_standing_time).setOnClickListener(this);
        view.findViewById(R.id.btn_slide_duration).setOnClickListener(this);
        view.findViewById(R.id.btn_slide_anim).setOnClickListener(this);
        view.findViewById(R.id.btn_slide_preview).setOnClickListener(this);

        // Flips the stored on/off flag and updates the toggle background, the state text and the
        // block button in the same click.
        m_ToggleButtonSlide.setOnClickListener(v -> {
            if(CommonUtils.isSlideOn()) {
                CommonUtils.setSlideOn(false);
                m_ToggleButtonSlide.setBackgroundResource(R.drawable.btn_toggle_off);
                m_TextViewSlideState.setText(getString(R.string.disable));
                m_TextViewSlideState.setTextColor(Color.RED);
                // The block button is shown while the slideshow is off; on, it becomes INVISIBLE,
                // which keeps its layout space.
                m_ButtonBlockSlide.setVisibility(View.VISIBLE);
            }else{
                // Check whether there is any slide or not
                if(!SlideManager.hasSlide()){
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

        // Initial views follow the stored flag, using the same settings as the two toggle
        // branches.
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

        UIUtils.fitsWindowSize(view.findViewById(R.id.navigation_bar), 6);
        UIUtils.fitsWindowSize(view.findViewById(R.id.sv_setting), 12);
    }

    /**
     * Reads the three stored values and turns each into display text.
     */
    private void updateSlideSettings() {
        int idxWaitingTime = CommonUtils.getSlideWaitingTimeIdx();
        int idxDuration = CommonUtils.getSlideDurationIdx();
        int idxAnim = CommonUtils.getSlideshowAnim();

        // A preset index uses its string; any other index, for example 5 with 45 stored seconds,
        // shows "45" followed by the seconds string.
        if (idxWaitingTime >= 0 && idxWaitingTime < m_SlideWaitingTimeArray.length) {
            m_TextViewStandingTime.setText(getResources().getString(m_SlideWaitingTimeArray[idxWaitingTime]));
        } else {
            String str = CommonUtils.getSlideWaitingTime() + getString(R.string.time_second);
            m_TextViewStandingTime.setText(str);
        }
        if (idxDuration >= 0 && idxDuration < m_SlideDurationArray.length) {
            m_TextViewSlideDuration.setText(getResources().getString(m_SlideDurationArray[idxDuration]));
        } else {
            String str = CommonUtils.getSlideDurationTime() + getString(R.string.time_second);
            m_TextViewSlideDuration.setText(str);
        }

        // Starts as alpha so an unknown effect number shows alpha, the same fallback the config
        // page uses.
        int id = R.string.slide_anim_alpha;
        switch (idxAnim) {
            case 0:
                id = R.string.slide_anim_alpha;
                break;
            case 1:
                id = R.string.slide_anim_trans;
                break;
            case 2:
                id = R.string.slide_anim_free_fall;
                break;
            case 3:
                id = R.string.slide_anim_3D_horizontal_rotation;
                break;
            case 4:
                id = R.string.slide_anim_3D_vertical_rotation;
                break;
            case 5:
                id = R.string.slide_anim_take_a_shot;
                break;
            case 6:
                id = R.string.slide_anim_random;
                break;
            default:
                break;
        }
        m_TextViewSlideAnim.setText(getResources().getString(id));
    }

    @Override
    public void onClick(View view) {
        if (!UIUtils.allowClick()) {
            return;
        }

        // Each row opens the config page with the matching SettingSlideConfigFragment constant.
        if (view.getId() == R.id.btn_slide_standing_time) {
            toSlideConfigView(SettingSlideConfigFragment.SLIDE_SETTING_IDLE_TIME);
        }

        if (view.getId() == R.id.btn_slide_duration) {
            toSlideConfigView(SettingSlideConfigFragment.SLIDE_SETTING_DURATION);
        }

        if (view.getId() == R.id.btn_slide_anim) {
            toSlideConfigView(SettingSlideConfigFragment.SLIDE_SETTING_EFFECT);
        }

        // Same preview launch as on the config page, guarded against a missing activity.
        if (view.getId() == R.id.btn_slide_preview) {
            if(getActivity() == null) return;
            Intent intent = new Intent(getActivity(), SlideshowActivity.class);
            intent.putExtra("isPreView", true);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
        }

    }

    /**
     * Swaps in a new config page with right-slide animations; coming back relies on that page's
     * back button, which replaces it with this instance.
     */
    private void toSlideConfigView(int setting) {
        FragmentTransaction fragmentTransaction = getParentFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.anim_right_in, R.anim.anim_right_out);
        fragmentTransaction.replace(R.id.view_fragment_container, new SettingSlideConfigFragment(this, setting));
        fragmentTransaction.commit();
    }

}
