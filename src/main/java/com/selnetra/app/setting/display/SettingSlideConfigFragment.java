/*
 * Shows one of three slideshow settings pages (idle waiting time, per-slide duration or transition
 * effect), picked by the int given to the constructor, and writes each choice through CommonUtils
 * setters as soon as it is made. initView hides all three sections, reveals the chosen one, then
 * checks radio buttons from the stored values. onCheckedChanged turns checked radio ids back into
 * stored indices or effect numbers. The custom buttons open an InputDialog whose number is clamped
 * and stored together with the last index slot. Back puts the parent fragment from the constructor
 * back into the container, and preview launches SlideshowActivity in preview mode.
 */
package com.selnetra.app.setting.display;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.selnetra.JDDD.R;
import com.selnetra.app.common.SlideshowActivity;
import com.selnetra.app.common.dialog.InputDialog;
import com.selnetra.ui.overscroll.OverScrollDecoratorHelper;
import com.selnetra.utils.CommonUtils;
import com.selnetra.utils.UIUtils;

public class SettingSlideConfigFragment extends Fragment implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    /**
     * These values pick which section initView shows; the constructor turns any other value into
     * SLIDE_SETTING_IDLE_TIME.
     */
    public static final int SLIDE_SETTING_IDLE_TIME = 0;
    public static final int SLIDE_SETTING_DURATION = 1;
    public static final int SLIDE_SETTING_EFFECT = 2;

    private Button m_BtnBack, m_BtnCustomDuration, m_BtnCustomWaitingTime;
    private RadioGroup m_RdoGrpStandingTime, m_RdoGrpSlideDuration, m_RdoGrpSlideAnim;
    private TextView m_TextViewTitle;

    private int m_SlideSetting;

    /**
     * Position in this array is the index CommonUtils stores, so stored index 2 checks
     * rdoBtn_time_2min; the last slot (index 5) is the custom choice that updateCustomWaitingTime
     * tests with length - 1.
     */
    private final int[] m_WaitingTimeIdxArray = new int[]{R.id.rdoBtn_time_30s, R.id.rdoBtn_time_1min, R.id.rdoBtn_time_2min, R.id.rdoBtn_time_5min, R.id.rdoBtn_time_10min, R.id.rdoBtn_custom_waiting_time};
    /**
     * Same layout as the waiting-time array: indices 0 to 4 are presets, and index 5 (length - 1)
     * is the custom duration.
     */
    private final int[] m_SlideDurationIdxArray = new int[]{R.id.rdoBtn_time_3s, R.id.rdoBtn_time_5s, R.id.rdoBtn_time_8s, R.id.rdoBtn_time_10s, R.id.rdoBtn_time_15s, R.id.rdoBtn_custom_duration};

    /**
     * Instance that onBackPressed puts back into R.id.view_fragment_container.
     */
    private final Fragment m_ParentFragment;


    /**
     * Passing the layout to super lets Fragment inflate it; an unknown setting such as 7 falls
     * back to the idle-time page.
     */
    public SettingSlideConfigFragment(Fragment parentFragment, int slideSetting){
        super(R.layout.fragment_setting_slide_config);
        m_SlideSetting = slideSetting;
        m_ParentFragment = parentFragment;

        if(slideSetting != SLIDE_SETTING_IDLE_TIME && slideSetting != SLIDE_SETTING_DURATION && slideSetting != SLIDE_SETTING_EFFECT) {
            m_SlideSetting = SLIDE_SETTING_IDLE_TIME;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        ScrollView scrollView = view.findViewById(R.id.sv_setting);
        OverScrollDecoratorHelper.setUpOverScroll(scrollView);
        // Tapping the title scrolls the settings list back to the top.
        view.findViewById(R.id.tv_setting_title).setOnClickListener(v -> scrollView.smoothScrollTo(0,0));

        m_RdoGrpStandingTime = view.findViewById(R.id.rdoGrp_slide_standing_time);
        m_RdoGrpSlideDuration = view.findViewById(R.id.rdoGrp_slide_duration);
        LinearLayout layoutSlideAnim = view.findViewById(R.id.layout_slide_anim);
        m_RdoGrpSlideAnim = view.findViewById(R.id.rdoGrp_slide_anim);
        m_BtnCustomWaitingTime = view.findViewById(R.id.rdoBtn_custom_waiting_time);
        m_BtnCustomDuration = view.findViewById(R.id.rdoBtn_custom_duration);
        m_BtnBack = view.findViewById(R.id.btn_back);
        m_TextViewTitle = view.findViewById(R.id.tv_setting_title);

        m_BtnBack.setOnClickListener(this);
        m_RdoGrpStandingTime.setOnCheckedChangeListener(this);
        m_RdoGrpSlideDuration.setOnCheckedChangeListener(this);
        m_RdoGrpSlideAnim.setOnCheckedChangeListener(this);
        view.findViewById(R.id.btn_slide_preview).setOnClickListener(this);

        // All three sections start hidden, and since m_SlideSetting is always one of the three
        // constants, exactly one of the checks below makes a section visible.
        m_RdoGrpStandingTime.setVisibility(View.GONE);
        m_RdoGrpSlideDuration.setVisibility(View.GONE);
        layoutSlideAnim.setVisibility(View.GONE);

        if (m_SlideSetting == SLIDE_SETTING_IDLE_TIME) {
            m_TextViewTitle.setText(R.string.standing_time);
            m_RdoGrpStandingTime.setVisibility(View.VISIBLE);
        }
        if (m_SlideSetting == SLIDE_SETTING_DURATION) {
            m_TextViewTitle.setText(R.string.slide_duration);
            m_RdoGrpSlideDuration.setVisibility(View.VISIBLE);
        }
        if (m_SlideSetting == SLIDE_SETTING_EFFECT) {
            m_TextViewTitle.setText(R.string.slide_anim);
            layoutSlideAnim.setVisibility(View.VISIBLE);
        }

        // Listeners are already attached, so checking a button here can fire onCheckedChanged,
        // which writes back the index just read; the custom button hits the default case and
        // leaves it unchanged.
        updateSlideWaitingTimeRadioButtons();
        updateSlideDurationRadioButtons();

        // Any effect outside 1 to 6 checks the alpha button; if that changes the checked button,
        // the listener then stores 0.
        int rscID = getRscIdFromSlideAnimEffect(CommonUtils.getSlideshowAnim());
        RadioButton rdoBtn_slide_anim = m_RdoGrpSlideAnim.findViewById(rscID);
        rdoBtn_slide_anim.setChecked(true);

        // Tapping the custom radio button checks it before this runs; every path below ends by
        // re-syncing from storage, so a cancelled or invalid entry re-checks the button of the
        // stored index.
        m_BtnCustomWaitingTime.setOnClickListener(v -> {
            InputDialog dialog = new InputDialog(getActivity(), getResources().getString(R.string.tip_input_slide_waiting_time));
            dialog.setOKListener((d, which) -> {
                String str = dialog.getInputContent();
                // Empty input stores nothing and only re-syncs the radio buttons.
                if (!"".equals(str)) {
                    // Custom waiting time is at least 5 seconds
                    float waitingTime;
                    try {
                        // Decimals are accepted and truncated by the int cast below, so "7.9" is
                        // stored as 7; text that is not a number stores nothing.
                        waitingTime = Float.parseFloat(str);
                    } catch (NumberFormatException e) {
                        updateSlideWaitingTimeRadioButtons();
                        return;
                    }
                    // Clamp to the 5-second minimum: input "2" or "-3" becomes 5.
                    if (waitingTime < 5) waitingTime = 5.0f;

                    // The last slot (index 5) marks the custom choice and the entered seconds are
                    // stored beside it; a float above the int range casts to Integer.MAX_VALUE.
                    CommonUtils.setSlideWaitingTimeIdx(m_WaitingTimeIdxArray.length - 1);
                    CommonUtils.setSlideWaitingTime((int) waitingTime);
                }
                updateSlideWaitingTimeRadioButtons();
            });
            // Cancel re-checks the button for the stored index and undoes the check made by the
            // tap.
            dialog.setCancelListener((dialog1, which) -> updateSlideWaitingTimeRadioButtons());
            dialog.show();
        });

        m_BtnCustomDuration.setOnClickListener(v -> {
            InputDialog dialog = new InputDialog(getActivity(), getResources().getString(R.string.tip_input_slide_duration));
            dialog.setOKListener((d, which) -> {
                String str = dialog.getInputContent();
                if (!"".equals(str)) {
                    // Custom duration is at least 1 second
                    float duration;
                    try {
                        duration = Float.parseFloat(str);
                    } catch (NumberFormatException e) {
                        updateSlideDurationRadioButtons();
                        return;
                    }
                    // Clamp to the 1-second minimum: input "0.5" becomes 1.
                    if (duration < 1) duration = 1;

                    CommonUtils.setSlideDurationIdx(m_SlideDurationIdxArray.length - 1);
                    // Stores index 5 (custom) plus the truncated seconds, for example "2.6"
                    // becomes 2.
                    CommonUtils.setSlideDurationTime((int) duration);
                }
                updateSlideDurationRadioButtons();
            });
            // Cancel restores the previously stored duration button.
            dialog.setCancelListener((dialog1, which) -> updateSlideDurationRadioButtons());
            dialog.show();
        });

        UIUtils.fitsWindowSize(view.findViewById(R.id.navigation_bar), 6);
        UIUtils.fitsWindowSize(view.findViewById(R.id.sv_setting), 12);
    }

    /**
     * Dispatches on the group id; preset ids map to indices 0 to 4 to match the id arrays, while
     * the custom buttons fall to default so a custom value is stored only through its dialog's OK.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if(group.getId() == R.id.rdoGrp_slide_standing_time) {
            switch (checkedId) {
                case R.id.rdoBtn_time_30s:
                    CommonUtils.setSlideWaitingTimeIdx(0);
                    break;
                case R.id.rdoBtn_time_1min:
                    CommonUtils.setSlideWaitingTimeIdx(1);
                    break;
                case R.id.rdoBtn_time_2min:
                    CommonUtils.setSlideWaitingTimeIdx(2);
                    break;
                case R.id.rdoBtn_time_5min:
                    CommonUtils.setSlideWaitingTimeIdx(3);
                    break;
                case R.id.rdoBtn_time_10min:
                    CommonUtils.setSlideWaitingTimeIdx(4);
                    break;
                default:
                    break;
            }
            // Refreshes the custom button label, which shows seconds only while the stored index
            // is the custom slot.
            updateCustomWaitingTime();
        }else if(group.getId() == R.id.rdoGrp_slide_duration) {
            switch (checkedId) {
                case R.id.rdoBtn_time_3s:
                    CommonUtils.setSlideDurationIdx(0);
                    break;
                case R.id.rdoBtn_time_5s:
                    CommonUtils.setSlideDurationIdx(1);
                    break;
                case R.id.rdoBtn_time_8s:
                    CommonUtils.setSlideDurationIdx(2);
                    break;
                case R.id.rdoBtn_time_10s:
                    CommonUtils.setSlideDurationIdx(3);
                    break;
                case R.id.rdoBtn_time_15s:
                    CommonUtils.setSlideDurationIdx(4);
                    break;
                default:
                    break;
            }
            updateCustomDuration();
        }else if(group.getId() == R.id.rdoGrp_slide_anim){
            // Converts the checked id to an effect number 0 to 6 through
            // getSlideAnimEffectFromRscId.
            CommonUtils.setSlideshowAnim(getSlideAnimEffectFromRscId(checkedId));
        }
    }

    /**
     * Expects the stored index to be 0 to 5 so it can index m_WaitingTimeIdxArray.
     */
    private void updateSlideWaitingTimeRadioButtons() {
        int idx = CommonUtils.getSlideWaitingTimeIdx();
        RadioButton rdoBtn = m_RdoGrpStandingTime.findViewById(m_WaitingTimeIdxArray[idx]);
        rdoBtn.setChecked(true);
        updateCustomWaitingTime();
    }

    /**
     * With index 5 and 45 stored seconds the label reads the custom string, ": 45", then the
     * seconds string; otherwise it shows only the custom string.
     */
    private void updateCustomWaitingTime() {
        if (CommonUtils.getSlideWaitingTimeIdx() == m_WaitingTimeIdxArray.length - 1) {
            int time = CommonUtils.getSlideWaitingTime();
            String str = getString(R.string.setting_custom) + ": " + time + getString(R.string.time_second);
            m_BtnCustomWaitingTime.setText(str);
        } else {
            m_BtnCustomWaitingTime.setText(R.string.setting_custom);
        }
    }

    /**
     * Expects the stored duration index to be 0 to 5 so it can index m_SlideDurationIdxArray.
     */
    private void updateSlideDurationRadioButtons() {
        int idx = CommonUtils.getSlideDurationIdx();
        RadioButton rdoBtn = m_RdoGrpSlideDuration.findViewById(m_SlideDurationIdxArray[idx]);
        rdoBtn.setChecked(true);
        updateCustomDuration();
    }

    /**
     * Label logic mirrors updateCustomWaitingTime, using the stored duration seconds.
     */
    private void updateCustomDuration() {
        if (CommonUtils.getSlideDurationIdx() == m_SlideDurationIdxArray.length - 1) {
            int time = CommonUtils.getSlideDurationTime();
            String str = getString(R.string.setting_custom) + ": " + time + getString(R.string.time_second);
            m_BtnCustomDuration.setText(str);
        } else {
            m_BtnCustomDuration.setText(R.string.setting_custom);
        }
    }

    /**
     * Replaces this page with the parent instance it was built with, using left-slide animations,
     * the reverse of the right slide used to open it.
     */
    private void onBackPressed() {
        FragmentTransaction fragmentTransaction = getParentFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.anim_left_in, R.anim.anim_left_out);
        fragmentTransaction.replace(R.id.view_fragment_container, m_ParentFragment);
        fragmentTransaction.commit();
    }


    @Override
    public void onClick(View view) {
        // When UIUtils.allowClick returns false, the click is ignored.
        if (!UIUtils.allowClick()) {
            return;
        }
        if (view.getId() == R.id.btn_back) {
            onBackPressed();
        }

        if (view.getId() == R.id.btn_slide_preview) {
            // Returns early when the fragment has no activity, because the Intent and the
            // transition call need one.
            if(getActivity() == null) return;
            Intent intent = new Intent(getActivity(), SlideshowActivity.class);
            // The "isPreView" extra set to true starts SlideshowActivity as a preview.
            intent.putExtra("isPreView", true);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
        }
    }

    /**
     * Effects 1 to 6 map to their buttons; 0 and any other value give the alpha button.
     */
    private int getRscIdFromSlideAnimEffect(int effect) {
        switch (effect) {
            case 1:
                return R.id.rdoBtn_slide_anim_trans;
            case 2:
                return R.id.rdoBtn_slide_anim_free_fall;
            case 3:
                return R.id.rdoBtn_slide_anim_3D_horizontal_rotation;
            case 4:
                return R.id.rdoBtn_slide_anim_3D_vertical_rotation;
            case 5:
                return R.id.rdoBtn_slide_anim_take_a_shot;
            case 6:
                return R.id.rdoBtn_slide_anim_random;
            default:
                return R.id.rdoBtn_slide_anim_alpha;
        }
    }

    /**
     * Inverse of getRscIdFromSlideAnimEffect, so effects 0 to 6 round-trip unchanged; an unknown
     * id gives 0.
     */
    private int getSlideAnimEffectFromRscId(int id) {
        if (id == R.id.rdoBtn_slide_anim_alpha) {
            return 0;
        } else if (id == R.id.rdoBtn_slide_anim_trans) {
            return 1;
        } else if (id == R.id.rdoBtn_slide_anim_free_fall) {
            return 2;
        } else if (id == R.id.rdoBtn_slide_anim_3D_horizontal_rotation) {
            return 3;
        } else if (id == R.id.rdoBtn_slide_anim_3D_vertical_rotation) {
            return 4;
        } else if (id == R.id.rdoBtn_slide_anim_take_a_shot) {
            return 5;
        } else if (id == R.id.rdoBtn_slide_anim_random) {
            return 6;
        } else {
            return 0;
        }
    }
}
