/*
 * Shows the editor for one slideshow option, picked by an int argument: idle time before the
 * slideshow starts, how long each slide stays, or the animation effect. newInstance stores the
 * choice in the arguments, and onCreate reads it back, falling back to idle time for unknown
 * values. initView shows only the matching section but binds and syncs all three radio groups from
 * the values stored in CommonUtils. Radio changes write indices back through onCheckedChanged. The
 * custom buttons open an InputDialog, store a clamped number under index 5 and then resync the
 * radio buttons. Preview opens SlideshowActivity, and back pops the parent back stack.
 */
package com.selnetra.feature.slideshow.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.selnetra.JDDD.R;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.UIUtils;
import com.selnetra.ui.dialog.InputDialog;
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

/**
 * Acts as the listener for all three radio groups and for the back and preview buttons, so each
 * callback tells its source apart by view id.
 */
public class SettingSlideConfigFragment extends Fragment implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Key shared by newInstance, which writes it, and onCreate, which reads it.
     */
    private static final String ARG_SLIDE_SETTING = "slideSetting";
    //设置配置， 停留时间，播放时长，动画
    public static final int SLIDE_SETTING_IDLE_TIME = 0;
    public static final int SLIDE_SETTING_DURATION = 1;
    public static final int SLIDE_SETTING_EFFECT = 2;

    /**
     * Set after the first initView; this class never clears it, so window fitting runs only on the
     * first view this instance creates.
     */
    private boolean m_IsViewInitialized = false;
    private RadioGroup m_RdoGrpStandingTime;
    private RadioGroup m_RdoGrpSlideDuration;
    private RadioGroup m_RdoGrpSlideAnim;
    private Button m_BtnCustomWaitingTime;
    private Button m_BtnCustomDuration;
    private Button m_BtnBack;
    private TextView m_TextViewTitle;
    private int m_SlideSetting;

    /**
     * Position i holds the button for stored waiting-time index i, so index 2 checks
     * rdoBtn_time_2min. Positions 0–4 must match the indices onCheckedChanged writes, and position
     * 5 is the custom button.
     */
    private final int[] m_WaitingTimeIdxArray = {
            R.id.rdoBtn_time_30s, R.id.rdoBtn_time_1min, R.id.rdoBtn_time_2min,
            R.id.rdoBtn_time_5min, R.id.rdoBtn_time_10min, R.id.rdoBtn_custom_waiting_time
    };
    /**
     * Same layout as the waiting-time array but for slide duration: index 0 is 3s, index 4 is 15s
     * and index 5 is the custom button.
     */
    private final int[] m_SlideDurationIdxArray = {
            R.id.rdoBtn_time_3s, R.id.rdoBtn_time_5s, R.id.rdoBtn_time_8s,
            R.id.rdoBtn_time_10s, R.id.rdoBtn_time_15s, R.id.rdoBtn_custom_duration
    };

    /**
     * Passing the layout to Fragment's constructor lets the framework inflate it, so no
     * onCreateView override is needed.
     */
    public SettingSlideConfigFragment() {
        super(R.layout.fragment_setting_slide_config);
    }

    public static SettingSlideConfigFragment newInstance(int slideSetting) {
        SettingSlideConfigFragment fragment = new SettingSlideConfigFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SLIDE_SETTING, slideSetting);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            m_SlideSetting = getArguments().getInt(ARG_SLIDE_SETTING);
        }
        // With no arguments, or a missing key, getInt leaves 0, which is idle time. Any value
        // outside 0–2 is also forced to idle time, so initView always shows exactly one section.
        if (m_SlideSetting != SLIDE_SETTING_IDLE_TIME && m_SlideSetting != SLIDE_SETTING_DURATION && m_SlideSetting != SLIDE_SETTING_EFFECT) {
            m_SlideSetting = SLIDE_SETTING_IDLE_TIME;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View rootView) {
        final ScrollView scrollView = rootView.findViewById(R.id.sv_setting);
        OverScrollDecoratorHelper.setUpOverScroll(scrollView);
        // Tapping the title scrolls the page back to the top.
        rootView.findViewById(R.id.tv_setting_title).setOnClickListener(v -> scrollView.smoothScrollTo(0, 0));
        m_RdoGrpStandingTime = rootView.findViewById(R.id.rdoGrp_slide_standing_time);
        m_RdoGrpSlideDuration = rootView.findViewById(R.id.rdoGrp_slide_duration);
        LinearLayout layout_slide_anim = rootView.findViewById(R.id.layout_slide_anim);
        m_RdoGrpSlideAnim = rootView.findViewById(R.id.rdoGrp_slide_anim);
        m_BtnCustomWaitingTime = rootView.findViewById(R.id.rdoBtn_custom_waiting_time);
        m_BtnCustomDuration = rootView.findViewById(R.id.rdoBtn_custom_duration);
        m_BtnBack = rootView.findViewById(R.id.btn_back);
        m_TextViewTitle = rootView.findViewById(R.id.tv_setting_title);
        m_BtnBack.setOnClickListener(this);
        m_RdoGrpStandingTime.setOnCheckedChangeListener(this);
        m_RdoGrpSlideDuration.setOnCheckedChangeListener(this);
        m_RdoGrpSlideAnim.setOnCheckedChangeListener(this);
        rootView.findViewById(R.id.btn_slide_preview).setOnClickListener(this);
        // All three sections start hidden, and then the block below makes only the selected one
        // visible.
        m_RdoGrpStandingTime.setVisibility(View.GONE);
        m_RdoGrpSlideDuration.setVisibility(View.GONE);
        layout_slide_anim.setVisibility(View.GONE);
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
            layout_slide_anim.setVisibility(View.VISIBLE);
        }
        // The listeners are already attached, so checking the stored button here fires
        // onCheckedChanged, which writes the same index back. The hidden groups are synced as
        // well.
        updateSlideWaitingTimeRadioButtons();
        updateSlideDurationRadioButtons();
        // Maps the stored effect value to its button. A value outside 0–6 checks the alpha button.
        int rscID = getRscIdFromSlideAnimEffect(CommonUtils.getSlideshowAnim());
        RadioButton rdoBtnSlideAnim = m_RdoGrpSlideAnim.findViewById(rscID);
        rdoBtnSlideAnim.setChecked(true);
        // Tapping the custom button has already checked it, so every path through this dialog ends
        // in a resync. That resync restores the stored selection when the input is empty,
        // unparsable or cancelled.
        m_BtnCustomWaitingTime.setOnClickListener(v -> {
            InputDialog dialog = new InputDialog(getActivity(), getResources().getString(R.string.tip_input_slide_waiting_time));
            dialog.setOKListener((dialog1, which) -> {
                String strTime = dialog.getInputContent();
                // Empty input changes nothing. The resync below then re-checks the previously
                // stored button.
                if (!"".equals(strTime)) {
                    float idleTime;
                    try {
                        idleTime = Float.parseFloat(strTime);
                    } catch (NumberFormatException e) {
                        updateSlideWaitingTimeRadioButtons();
                        return;
                    }
                    // Values below 5 are raised to 5. The int cast below truncates, so "2" stores
                    // 5 and "7.9" stores 7.
                    if (idleTime < 5) {
                        idleTime = 5;
                    }
                    // Index 5 is what marks the custom time as active for both this page and the
                    // summary page.
                    CommonUtils.setSlideWaitingTimeIdx(5);
                    CommonUtils.setSlideWaitingTime((int) idleTime);
                }
                updateSlideWaitingTimeRadioButtons();
            });
            // Cancel undoes the check the tap placed on the custom button.
            dialog.setCancelListener((dialog12, which) -> updateSlideWaitingTimeRadioButtons());
            dialog.show();
        });
        m_BtnCustomDuration.setOnClickListener(v -> {
            InputDialog dialog = new InputDialog(getActivity(), getResources().getString(R.string.tip_input_slide_duration));
            dialog.setOKListener((dialog13, which) -> {
                String strTime = dialog.getInputContent();
                if (!"".equals(strTime)) {
                    float slideDuration;
                    try {
                        slideDuration = Float.parseFloat(strTime);
                    } catch (NumberFormatException e) {
                        updateSlideDurationRadioButtons();
                        return;
                    }
                    // Durations below 1 second become 1, and the cast truncates, so "0.5" stores 1
                    // and "4.7" stores 4.
                    if (slideDuration < 1) {
                        slideDuration = 1;
                    }
                    CommonUtils.setSlideDurationIdx(5);
                    CommonUtils.setSlideDurationTime((int) slideDuration);
                }
                updateSlideDurationRadioButtons();
            });

            dialog.setCancelListener((dialog14, which) -> updateSlideDurationRadioButtons());
            dialog.show();
        });
        // UIUtils.fitsWindowSize is applied to the navigation bar and the scroll view with the
        // factors 6 and 12.
        if (!m_IsViewInitialized) {
            UIUtils.fitsWindowSize(rootView.findViewById(R.id.navigation_bar), 6);
            UIUtils.fitsWindowSize(rootView.findViewById(R.id.sv_setting), 12);
        }
        m_IsViewInitialized = true;
    }

    /**
     * Each preset button maps to index 0–4. The custom buttons have no branch, so index 5 is only
     * ever set by the dialogs. The custom label is refreshed afterwards either way.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (group.getId() == R.id.rdoGrp_slide_standing_time) {
            if (checkedId == R.id.rdoBtn_time_30s) {
                CommonUtils.setSlideWaitingTimeIdx(0);
            } else if (checkedId == R.id.rdoBtn_time_1min) {
                CommonUtils.setSlideWaitingTimeIdx(1);
            } else if (checkedId == R.id.rdoBtn_time_2min) {
                CommonUtils.setSlideWaitingTimeIdx(2);
            } else if (checkedId == R.id.rdoBtn_time_5min) {
                CommonUtils.setSlideWaitingTimeIdx(3);
            } else if (checkedId == R.id.rdoBtn_time_10min) {
                CommonUtils.setSlideWaitingTimeIdx(4);
            }
            updateCustomWaitingTime();
        } else if (group.getId() == R.id.rdoGrp_slide_duration) {
            if (checkedId == R.id.rdoBtn_time_3s) {
                CommonUtils.setSlideDurationIdx(0);
            } else if (checkedId == R.id.rdoBtn_time_5s) {
                CommonUtils.setSlideDurationIdx(1);
            } else if (checkedId == R.id.rdoBtn_time_8s) {
                CommonUtils.setSlideDurationIdx(2);
            } else if (checkedId == R.id.rdoBtn_time_10s) {
                CommonUtils.setSlideDurationIdx(3);
            } else if (checkedId == R.id.rdoBtn_time_15s) {
                CommonUtils.setSlideDurationIdx(4);
            }
            updateCustomDuration();
        } else if (group.getId() == R.id.rdoGrp_slide_anim) {
            // Unknown ids map to 0, the alpha effect.
            CommonUtils.setSlideshowAnim(getSlideAnimEffectFromRscId(checkedId));
        }
    }

    private void updateSlideWaitingTimeRadioButtons() {
        int slideIdx = CommonUtils.getSlideWaitingTimeIdx();
        // The stored index must be 0–5, or the array access throws ArrayIndexOutOfBoundsException.
        RadioButton rdoBtn_time = m_RdoGrpStandingTime.findViewById(m_WaitingTimeIdxArray[slideIdx]);
        rdoBtn_time.setChecked(true);
        updateCustomWaitingTime();
    }

    /**
     * At index 5 the label shows the stored seconds, so 45 gives the custom text, ": 45" and the
     * seconds suffix. Any other index shows the plain custom text.
     */
    private void updateCustomWaitingTime() {
        int idx = CommonUtils.getSlideWaitingTimeIdx();
        if (idx == 5) {
            int customIdleTime = CommonUtils.getSlideWaitingTime();
            String strCustom = getString(R.string.setting_custom) + ": " + customIdleTime + getString(R.string.time_second);
            m_BtnCustomWaitingTime.setText(strCustom);
        } else {
            m_BtnCustomWaitingTime.setText(R.string.setting_custom);
        }
    }

    private void updateSlideDurationRadioButtons() {
        int slide_duration_idx = CommonUtils.getSlideDurationIdx();
        // Same 0–5 precondition as the waiting-time lookup, against m_SlideDurationIdxArray.
        RadioButton rdoBtn_duration = m_RdoGrpSlideDuration.findViewById(m_SlideDurationIdxArray[slide_duration_idx]);
        rdoBtn_duration.setChecked(true);
        updateCustomDuration();
    }

    private void updateCustomDuration() {
        int duration_idx = CommonUtils.getSlideDurationIdx();
        if (duration_idx == 5) {
            int duration_time = CommonUtils.getSlideDurationTime();
            String customDuration = getString(R.string.setting_custom) + ": " + duration_time + getString(R.string.time_second);
            m_BtnCustomDuration.setText(customDuration);
        } else {
            m_BtnCustomDuration.setText(R.string.setting_custom);
        }
    }

    /**
     * Must stay the inverse of getSlideAnimEffectFromRscId. A value outside 0–6 keeps the alpha
     * default.
     */
    private int getRscIdFromSlideAnimEffect(int slide_anim_value) {
        int ret = R.id.rdoBtn_slide_anim_alpha;
        switch (slide_anim_value) {
            case 0:
                ret = R.id.rdoBtn_slide_anim_alpha;
                break;
            case 1:
                ret = R.id.rdoBtn_slide_anim_trans;
                break;
            case 2:
                ret = R.id.rdoBtn_slide_anim_free_fall;
                break;
            case 3:
                ret = R.id.rdoBtn_slide_anim_3D_horizontal_rotation;
                break;
            case 4:
                ret = R.id.rdoBtn_slide_anim_3D_vertical_rotation;
                break;
            case 5:
                ret = R.id.rdoBtn_slide_anim_take_a_shot;
                break;
            case 6:
                ret = R.id.rdoBtn_slide_anim_random;
                break;
        }
        return ret;
    }

    /**
     * Inverse of getRscIdFromSlideAnimEffect. An unrecognised id yields 0.
     */
    private int getSlideAnimEffectFromRscId(int id) {
        int value = 0;
        if (id == R.id.rdoBtn_slide_anim_alpha) {
            value = 0;
        } else if (id == R.id.rdoBtn_slide_anim_trans) {
            value = 1;
        } else if (id == R.id.rdoBtn_slide_anim_free_fall) {
            value = 2;
        } else if (id == R.id.rdoBtn_slide_anim_3D_horizontal_rotation) {
            value = 3;
        } else if (id == R.id.rdoBtn_slide_anim_3D_vertical_rotation) {
            value = 4;
        } else if (id == R.id.rdoBtn_slide_anim_take_a_shot) {
            value = 5;
        } else if (id == R.id.rdoBtn_slide_anim_random) {
            value = 6;
        }
        return value;
    }

    /**
     * Pops only when the parent manager has entries; with an empty back stack the back button does
     * nothing.
     */
    private void onBackPressed() {
        FragmentManager fragmentManager = getParentFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        }
    }

    @Override
    public void onClick(View v) {
        // UIUtils.allowClick can veto the click, in which case neither button acts.
        if(!UIUtils.allowClick()){
            return;
        }
        if (v.getId() == R.id.btn_back) {
            onBackPressed();
        }
        if (v.getId() == R.id.btn_slide_preview) {
            // Bails out when the fragment is not attached, because the intent needs the activity
            // as its context.
            if (getActivity() == null) {
                return;
            }
            Intent intent = new Intent(getActivity(), SlideshowActivity.class);
            // Sets the boolean extra "isPreView" to true on the intent that starts
            // SlideshowActivity.
            intent.putExtra("isPreView", true);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
        }
    }
}
