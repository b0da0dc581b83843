/*
 * Shows the video settings screen. Two toggles write the launch and slide scale-fill settings
 * through CommonUtils as soon as the user taps them. The remaining buttons open child settings
 * screens, all with request code 38. When a child returns result 21, the slide waiting-time label
 * is redrawn from the stored setting. Going back sets result 21 on this screen too, so its caller
 * can refresh in the same way.
 */
package com.selnetra.JDDD;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.selnetra.utils.CommonUtils;
import com.selnetra.utils.UIUtils;

public class SettingVideoActivity extends JDDDActivity implements View.OnClickListener {

    private TextView m_TextViewStandingTime;
    /**
     * These are the five preset labels, picked by the stored waiting-time index.
     */
    private final int[] m_SlideWaitingTimeArray = {
            R.string.time_30s,
            R.string.time_1min,
            R.string.time_2min,
            R.string.time_5min,
            R.string.time_10min };
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_video);
		initView();
	}

	private void initView() {
		findViewById(R.id.btn_back).setOnClickListener(this);

		ToggleButton tBtnVideoLaunchFullScreen = (ToggleButton) findViewById(R.id.tBtn_video_launch_full_screen);
		tBtnVideoLaunchFullScreen.setChecked(CommonUtils.isLaunchVideoScaleFill());
		tBtnVideoLaunchFullScreen.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The isPressed check keeps the setChecked call above from writing the stored value
            // back.
            if (buttonView.isPressed()) {
                CommonUtils.setLaunchVideoScaleFill(isChecked);
            }
        });

		ToggleButton tBtnVideoSlideFullScreen = (ToggleButton) findViewById(R.id.tBtn_video_slide_full_screen);
		tBtnVideoSlideFullScreen.setChecked(CommonUtils.isSlideVideoScaleFill());
		tBtnVideoSlideFullScreen.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (buttonView.isPressed()) {
                CommonUtils.setSlideVideoScaleFill(isChecked);
            }
        });

		findViewById(R.id.btn_video_item_settings).setOnClickListener(this);
        findViewById(R.id.btn_video_launch_settings).setOnClickListener(this);
        findViewById(R.id.btn_video_slide_settings).setOnClickListener(this);
        findViewById(R.id.btn_video_bg_settings).setOnClickListener(this);
        
        m_TextViewStandingTime = (TextView) findViewById(R.id.tv_slide_standing_time);
        findViewById(R.id.btn_slide_standing_time).setOnClickListener(this);
        
        updateSlideSettings();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Only a result of 21 from a screen launched with 38 refreshes the label; every result
	    // still reaches super.
	    if (38 == requestCode) {
            if (resultCode == 21) {
                updateSlideSettings();
            }
	    }
	    super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * An index from 0 to 4 selects a preset label, so index 2 shows the time_2min string. Any
	 * other index counts as a custom time: the stored time is shown followed by the time_second
	 * string, so a stored time of 45 is shown as 45 plus that suffix.
	 */
	private void updateSlideSettings() {
        int index = CommonUtils.getSlideWaitingTimeIdx();
        if (0 > index || index >= m_SlideWaitingTimeArray.length) {
            // 自定义时间
            String time = CommonUtils.getSlideWaitingTime() + getString(R.string.time_second);
            m_TextViewStandingTime.setText(time);
        }
        else {
            m_TextViewStandingTime.setText(getResources().getString(m_SlideWaitingTimeArray[index]));
        }
	}
	
	@Override
	public void onBackPressed() {
	    // Without an SD card the toast is shown and the screen stays open.
	    if (!CommonUtils.hasSDCard()) {
            UIUtils.showToast(this, R.string.no_sdcard);
            return;
        }
	    
	    // This is the same result code that onActivityResult waits for from child screens.
	    setResult(21);
		finish();
		overridePendingTransition (R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
            onBackPressed();
		}
		else if (v.getId() == R.id.btn_video_item_settings) {
			// Each child screen shares request code 38, so a return from any of them can refresh
			// the label.
			startActivityForResult(new Intent(this, SettingVideoItemActivity.class), 38);
			overridePendingTransition (R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
		}
		else if (v.getId() == R.id.btn_video_launch_settings) {
            startActivityForResult(new Intent(this, SettingVideoLaunchActivity.class), 38);
            overridePendingTransition (R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
        }
		else if (v.getId() == R.id.btn_video_slide_settings) {
            startActivityForResult(new Intent(this, SettingVideoSlideActivity.class), 38);
            overridePendingTransition (R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
        }
		else if (v.getId() == R.id.btn_slide_standing_time) {
	        Intent intent = new Intent(this, SettingSlideActivity.class);
	        intent.putExtra("slideSet", 0);
	        startActivityForResult(intent, 38);
            overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
		}
		else if (v.getId() == R.id.btn_video_bg_settings) {
            startActivityForResult(new Intent(this, SettingVideoBackgroundActivity.class), 38);
            overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
        }
	}
}
