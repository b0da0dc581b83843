/*
 * Shows the notification sound repeat setting as a radio group and saves the user's choice through
 * CommonUtils. On creation the stored value checks the matching button, and a listener then writes
 * each new selection back. The stored value is one less than the count in the button id, and -1
 * stands for the loop option. Leaving the screen requires CommonUtils.hasSDCard() to pass.
 */
package com.selnetra.JDDD;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.selnetra.utils.CommonUtils;
import com.selnetra.utils.UIUtils;

/**
 * Ring Activity Class
 * 
 */
public class SettingSoundRepeatCountActivity extends JDDDActivity
	implements View.OnClickListener {

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_sound_repeat_count);
		initView();
	}

    private void initView() {
	    findViewById(R.id.btn_back).setOnClickListener(this);

	    RadioGroup rdoGrp_sound_repeat_count = (RadioGroup) findViewById(R.id.rdoGrp_sound_repeat_count);
		int soundRepeatCount = CommonUtils.getNotificationSoundRepeatCount();
		// Maps the stored value to a button, e.g. 4 checks rdoBtn_sound_repeat_count_5; any value
		// not listed, such as 3, leaves no button checked.
		switch (soundRepeatCount) {
			case -1:
				rdoGrp_sound_repeat_count.check(R.id.rdoBtn_sound_repeat_count_loop);
				break;
			case 0:
				rdoGrp_sound_repeat_count.check(R.id.rdoBtn_sound_repeat_count_1);
				break;
			case 1:
				rdoGrp_sound_repeat_count.check(R.id.rdoBtn_sound_repeat_count_2);
				break;
			case 2:
				rdoGrp_sound_repeat_count.check(R.id.rdoBtn_sound_repeat_count_3);
				break;
			case 4:
				rdoGrp_sound_repeat_count.check(R.id.rdoBtn_sound_repeat_count_5);
				break;
			case 9:
				rdoGrp_sound_repeat_count.check(R.id.rdoBtn_sound_repeat_count_10);
				break;
			case 19:
				rdoGrp_sound_repeat_count.check(R.id.rdoBtn_sound_repeat_count_20);
				break;
			default:
				break;
		}

		// Registered only after the initial check() above, so restoring the saved value does not
		// trigger a write; each branch stores the button's count minus one, e.g. the 10 button
		// stores 9.
		rdoGrp_sound_repeat_count.setOnCheckedChangeListener((group, checkedId) -> {
			if (checkedId == R.id.rdoBtn_sound_repeat_count_1) {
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
				CommonUtils.setNotificationSoundRepeatCount(-1);
			}
		});
    }
   
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
	}
		
	@Override
	public void onBackPressed() {
		// Without an SD card the toast is shown and the activity stays open; otherwise it finishes
		// with result code 41 and a slide-out animation.
		if (!CommonUtils.hasSDCard()) {
			UIUtils.showToast(this, R.string.no_sdcard);
			return;
		}
		
		setResult(41);
		finish();
		overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
	}

	@Override
	public void onClick(View view) {
		// Clicks are dropped while UIUtils.allowClick() returns false, so the back button does
		// nothing then.
		if (!UIUtils.allowClick())
			return;
		
		int viewId = view.getId();
		if (viewId == R.id.btn_back) {
			onBackPressed();
		}
	}
}
