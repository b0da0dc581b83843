/*
 * Edits one of three slideshow settings, chosen by the integer extra slideSet: 0 or a missing
 * extra shows the standing-time choices, 1 the slide-duration choices, 2 the transition effect
 * choices. Preset radio buttons store an index in CommonUtils through onCheckedChanged. The custom
 * buttons open an InputDialog, store a clamped whole number of seconds together with index 5, and
 * then redraw from storage. The update methods turn the stored index back into a checked button
 * and a label on the custom button, so the screen follows what is stored. A preview button opens
 * SlideshowActivity, and leaving returns result code 21 unless no SD card is found.
 */
package com.selnetra.JDDD;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selnetra.ui.dialog.InputDialog;
import com.selnetra.ui.overscroll.OverScrollDecoratorHelper;
import com.selnetra.utils.CommonUtils;
import com.selnetra.utils.UIUtils;

/**
 * 设置-幻灯片页面
 *
 */
public class SettingSlideActivity extends JDDDActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    private Button m_BtnBack, m_BtnCustomWaitingTime, m_BtnCustomDuration; // 返回按钮、自定义站立时长、自定义幻灯片时长
    private RadioGroup m_RdoGrpStandingTime, m_RdoGrpSlideDuration, m_RdoGrpSlideAnim;
    private TextView m_TextViewTitle;

    /**
     * Position in each array equals the index stored in CommonUtils, so the order must match the
     * indices written in onCheckedChanged: 0 to 4 are the presets and 5 is the custom button. A
     * stored index outside 0 to 5 would throw when the update methods look it up.
     */
    private final int[] m_WaitingTimeIdxArray = new int[] { R.id.rdoBtn_time_30s, R.id.rdoBtn_time_1min,
            R.id.rdoBtn_time_2min, R.id.rdoBtn_time_5min, R.id.rdoBtn_time_10min,  R.id.rdoBtn_custom_waiting_time }; // 站立时长索引数组
    private final int[] m_SlideDurationIdxArray = new int[] { R.id.rdoBtn_time_3s, R.id.rdoBtn_time_5s,
            R.id.rdoBtn_time_8s, R.id.rdoBtn_time_10s, R.id.rdoBtn_time_15s, R.id.rdoBtn_custom_duration }; // 幻灯片时长索引数组

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_slide);

        initView();
    }

    private void initView() {
        final ScrollView scrollView = findViewById(R.id.sv_setting);
        OverScrollDecoratorHelper.setUpOverScroll(scrollView);
        findViewById(R.id.tv_setting_title).setOnClickListener(v -> scrollView.smoothScrollTo(0,0));

        m_RdoGrpStandingTime = (RadioGroup) findViewById(R.id.rdoGrp_slide_standing_time);
        m_RdoGrpSlideDuration = (RadioGroup) findViewById(R.id.rdoGrp_slide_duration);
        LinearLayout layout_slide_anim = (LinearLayout)findViewById(R.id.layout_slide_anim);
        m_RdoGrpSlideAnim = (RadioGroup) findViewById(R.id.rdoGrp_slide_anim);
        m_BtnCustomWaitingTime = (Button) findViewById(R.id.rdoBtn_custom_waiting_time);
        m_BtnCustomDuration = (Button) findViewById(R.id.rdoBtn_custom_duration);
        m_BtnBack = (Button) findViewById(R.id.btn_back);
        m_TextViewTitle = (TextView) findViewById(R.id.tv_setting_title);

        m_BtnBack.setOnClickListener(this);
        m_RdoGrpStandingTime.setOnCheckedChangeListener(this);
        m_RdoGrpSlideDuration.setOnCheckedChangeListener(this);
        m_RdoGrpSlideAnim.setOnCheckedChangeListener(this);
        findViewById(R.id.btn_slide_preview).setOnClickListener(this);
        // All three sections start hidden and only the one chosen by slideSet is shown; each check
        // reads the extra anew with default 0.
        m_RdoGrpStandingTime.setVisibility(View.GONE);
        m_RdoGrpSlideDuration.setVisibility(View.GONE);
        layout_slide_anim.setVisibility(View.GONE);
        // 站立时长
        if(getIntent().getIntExtra("slideSet", 0) == 0) {
            m_TextViewTitle.setText(R.string.standing_time);
            m_RdoGrpStandingTime.setVisibility(View.VISIBLE);
        }
        if(getIntent().getIntExtra("slideSet", 0) == 1) {// 幻灯片时长
            m_TextViewTitle.setText(R.string.slide_duration);
            m_RdoGrpSlideDuration.setVisibility(View.VISIBLE);
        }
        if(getIntent().getIntExtra("slideSet", 0) == 2) {// 幻灯片切换
            m_TextViewTitle.setText(R.string.slide_anim);
            layout_slide_anim.setVisibility(View.VISIBLE);
        }

        // Both time groups and the effect group are set from storage even though two of the three
        // sections stay hidden. Checking a button from code also fires onCheckedChanged, which
        // just writes the same stored value back.
        updateSlideWaitingTimeRadioButtons(); // 更新站立时长单选按钮
        updateSlideDurationRadioButtons(); // 更新幻灯片时长单选按钮
        // The stored effect number is mapped to its radio button; an unknown number falls back to
        // the alpha button.
        int rscId = getRscIdFromSlideAnimEffect(CommonUtils.getSlideshowAnim());
        ((RadioButton) m_RdoGrpSlideAnim.findViewById(rscId)).setChecked(true);

        // 自定义站立时长
        m_BtnCustomWaitingTime.setOnClickListener(v -> {
            // Clicking the custom button has already checked it in the group; every exit from this
            // dialog ends in updateSlideWaitingTimeRadioButtons, which moves the check back to the
            // stored choice unless a valid value was saved.
            InputDialog inputDialog = new InputDialog(SettingSlideActivity.this,
                    getResources().getString(R.string.tip_input_slide_waiting_time)); // 输入自定义站立时长
            inputDialog.setOKListener((dialog, which) -> {
                String customWaitingTime = inputDialog.getInputContent();
                // An empty entry stores nothing; the redraw below then restores the earlier
                // selection.
                if(!"".equals(customWaitingTime)) { // 输入自定义站立时长
                    float time;
                    try {
                        time = Float.parseFloat(customWaitingTime); // 转float型
                    } catch (NumberFormatException e) {
                        // Input that is not a number, such as "abc", is dropped and the earlier
                        // selection is shown again.
                        updateSlideWaitingTimeRadioButtons(); // 更新站立时长单选按钮
                        return;
                    }
                    // Values below 5 are raised to 5 and the int cast drops any fraction: "3"
                    // stores 5, "7.9" stores 7, "90" stores 90.
                    if(time < 5f) {
                        time = 5f; // 最短5秒
                    }
                    // Index 5 marks the custom choice; in this class it is set only from the
                    // dialogs, since onCheckedChanged leaves the index unchanged for the custom
                    // button's id.
                    CommonUtils.setSlideWaitingTimeIdx(5); // 站立时长单选按钮位置
                    CommonUtils.setSlideWaitingTime((int)time); // 站立时间
                }
                updateSlideWaitingTimeRadioButtons(); // 更新站立时长单选按钮
            });
            inputDialog.setCancelListener((dialog, which) -> {
                updateSlideWaitingTimeRadioButtons();  // 更新站立时长单选按钮
            });
            inputDialog.show();
        });
        // 自定义幻灯片时长
        m_BtnCustomDuration.setOnClickListener(v -> {
            InputDialog inputDialog = new InputDialog(SettingSlideActivity.this,
                    getResources().getString(R.string.tip_input_slide_duration)); // 输入自定义幻灯片时长
            inputDialog.setOKListener((dialog, which) -> {
                String customDuration = inputDialog.getInputContent();
                // Same flow as the standing time, with a minimum of 1 second: "0.5" stores 1,
                // "2.7" stores 2, "12" stores 12.
                if(!"".equals(customDuration)) { // 输入自定义时长
                    float time;
                    try {
                        time = Float.parseFloat(customDuration); // 转float型
                    } catch (NumberFormatException e) {
                        updateSlideDurationRadioButtons(); // 更新幻灯片时长单选按钮
                        return;
                    }
                    if(time < 1f) {
                        time = 1f; // 最短1秒
                    }
                    CommonUtils.setSlideDurationIdx(5); // 幻灯片时长单选按钮位置
                    CommonUtils.setSlideDurationTime((int)time); // 幻灯片时长
                }
                updateSlideDurationRadioButtons(); // 更新幻灯片时长单选按钮
            });
            inputDialog.setCancelListener((dialog, which) -> {
                updateSlideDurationRadioButtons(); // 更新幻灯片时长单选按钮
            });
            inputDialog.show();
        });
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Preset buttons store their position, 0 to 4, in the matching index array; the custom
        // button falls to default and keeps the stored index, since its value is saved only from
        // the dialog. The custom label is then refreshed, so picking a preset turns "custom: 10s"
        // back into the plain custom text.
        if(group.getId() == R.id.rdoGrp_slide_standing_time) {
            switch(checkedId) {
                case R.id.rdoBtn_time_30s:
                {
                    CommonUtils.setSlideWaitingTimeIdx(0);
                }
                break;
                case R.id.rdoBtn_time_1min:
                {
                    CommonUtils.setSlideWaitingTimeIdx(1);
                }
                break;
                case R.id.rdoBtn_time_2min:
                {
                    CommonUtils.setSlideWaitingTimeIdx(2);
                }
                break;
                case R.id.rdoBtn_time_5min:
                {
                    CommonUtils.setSlideWaitingTimeIdx(3);
                }
                break;
                case R.id.rdoBtn_time_10min:
                {
                    CommonUtils.setSlideWaitingTimeIdx(4);
                }
                break;
                default:
                break;
            }
            updateCustomWaitingTime(); // 更新自定义站立时长
            return;
        }
        if(group.getId() == R.id.rdoGrp_slide_duration) {
            switch(checkedId) {
                case R.id.rdoBtn_time_3s:
                {
                    CommonUtils.setSlideDurationIdx(0);
                }
                break;
                case R.id.rdoBtn_time_5s:
                {
                    CommonUtils.setSlideDurationIdx(1);
                }
                break;
                case R.id.rdoBtn_time_8s:
                {
                    CommonUtils.setSlideDurationIdx(2);
                }
                break;
                case R.id.rdoBtn_time_10s:
                {
                    CommonUtils.setSlideDurationIdx(3);
                }
                break;
                case R.id.rdoBtn_time_15s:
                {
                    CommonUtils.setSlideDurationIdx(4);
                }
                break;
                default:
                break;
            }
            updateCustomDuration(); // 更新自定义幻灯片时长
            return;
        }
        // The effect group stores the effect number for the checked id; it has no custom entry.
        if(group.getId() == R.id.rdoGrp_slide_anim) {
            // 幻灯片特效
            CommonUtils.setSlideshowAnim(getSlideAnimEffectFromRscId(checkedId));
            return;
        }
    }

    /**
     * 更新站立时长单选按钮
     */
    private void updateSlideWaitingTimeRadioButtons() {
        // Reads the stored index, checks the matching button and refreshes the custom label; this
        // is also how a cancelled or invalid custom entry is undone on screen.
        int slideWaitingTimeIdx = CommonUtils.getSlideWaitingTimeIdx(); // 站立时长索引
        int rbId = m_WaitingTimeIdxArray[slideWaitingTimeIdx]; // 站立时长按钮ID
        ((RadioButton)m_RdoGrpStandingTime.findViewById(rbId)).setChecked(true);
        updateCustomWaitingTime(); // 更新自定义站立时长
    }

    /**
     * 更新自定义站立时长
     */
    private void updateCustomWaitingTime() {
        // With index 5 the label joins the custom text, ": ", the stored seconds such as 10, and
        // the seconds text; for any preset it is the plain custom text.
        if(CommonUtils.getSlideWaitingTimeIdx() == 5) {
            int time = CommonUtils.getSlideWaitingTime(); // 文本按钮：自定义: 10s
            String text1 = getString(R.string.setting_custom);
            String text2 = ": " + time + getString(R.string.time_second);
            m_BtnCustomWaitingTime.setText(text1 + text2);
        } else {
            m_BtnCustomWaitingTime.setText(R.string.setting_custom); // 文本按钮：自定义
        }
    }

    /**
     * 更新幻灯片时长单选按钮
     */
    private void updateSlideDurationRadioButtons() {
        int slideDurationIdx = CommonUtils.getSlideDurationIdx(); // 幻灯片时长索引
        int rbId = m_SlideDurationIdxArray[slideDurationIdx]; // 幻灯片时长按钮ID
        ((RadioButton)m_RdoGrpSlideDuration.findViewById(rbId)).setChecked(true);
        updateCustomDuration(); // 更新自定义幻灯片时长
    }

    /**
     * 更新自定义幻灯片时长
     */
    private void updateCustomDuration() {
        // Same labelling as updateCustomWaitingTime, using the slide duration index and time.
        if(CommonUtils.getSlideDurationIdx() == 5) {
            int time = CommonUtils.getSlideDurationTime(); // 文本按钮：自定义: 10s
            String text1 = getString(R.string.setting_custom);
            String text2 = ": " + time + getString(R.string.time_second);
            m_BtnCustomDuration.setText(text1 + text2);
        } else {
            m_BtnCustomDuration.setText(R.string.setting_custom); // 文本按钮：自定义
        }
    }

    @Override
    public void onBackPressed() {
        if(!CommonUtils.hasSDCard()) {
            UIUtils.showToast(this, R.string.no_sdcard);
            return;
        }
        // Result code 21 is returned to the starting activity; without an SD card only a toast
        // appears and the page stays open.
        setResult(21);
        finish();
        overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
    }

    @Override
    public void onClick(View v) {
        // UIUtils.allowClick gates both buttons; when it returns false the click is dropped.
        if(!UIUtils.allowClick()) {
            return;
        }
        switch(v.getId()) {
            case R.id.btn_back: {
                onBackPressed();
            }
            break;
            case R.id.btn_slide_preview: {
                Intent mIntent = new Intent(this, SlideshowActivity.class);
                // The isPreView extra is passed as true to SlideshowActivity for this launch.
                mIntent.putExtra("isPreView" , true);
                startActivity(mIntent);
                overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
            }
            break;
        }
    }

    /**
     * 根据幻灯片过渡特效获取id
     *
     * @param slideAnimEffect 幻灯片过渡特效
     * @return
     */
    private int getRscIdFromSlideAnimEffect(int slideAnimEffect) {
        // Inverse of getSlideAnimEffectFromRscId over the numbers 0 to 6, so the two must change
        // together. Any other number keeps the alpha button as the default.
        int rscId = R.id.rdoBtn_slide_anim_alpha;
        switch(slideAnimEffect) {
            case 0:
                rscId = R.id.rdoBtn_slide_anim_alpha;
                break;
            case 1:
                rscId = R.id.rdoBtn_slide_anim_trans;
                break;
            case 2:
                rscId = R.id.rdoBtn_slide_anim_free_fall;
                break;
            case 3:
                rscId = R.id.rdoBtn_slide_anim_3D_horizontal_rotation;
                break;
            case 4:
                rscId = R.id.rdoBtn_slide_anim_3D_vertical_rotation;
                break;
            case 5:
                rscId = R.id.rdoBtn_slide_anim_take_a_shot;
                break;
            case 6:
                rscId = R.id.rdoBtn_slide_anim_random;
                break;
        }
        return rscId;
    }

    /**
     * 根据id获取幻灯片过渡特效
     *
     * @param rscId
     * @return
     */
    private int getSlideAnimEffectFromRscId(int rscId) {
        // An id not in the list, such as -1 when the group is cleared, returns 0, the same as the
        // alpha button.
        int type = 0;
        if(rscId == R.id.rdoBtn_slide_anim_alpha) {
            type = 0;
        } else if(rscId == R.id.rdoBtn_slide_anim_trans) {
            type = 1;
        } else if(rscId == R.id.rdoBtn_slide_anim_free_fall) {
            type = 2;
        } else if(rscId == R.id.rdoBtn_slide_anim_3D_horizontal_rotation) {
            type = 3;
        } else if(rscId == R.id.rdoBtn_slide_anim_3D_vertical_rotation) {
            type = 4;
        } else if(rscId == R.id.rdoBtn_slide_anim_take_a_shot) {
            type = 5;
        } else if(rscId == R.id.rdoBtn_slide_anim_random) {
            type = 6;
        }
        return type;
    }
}
