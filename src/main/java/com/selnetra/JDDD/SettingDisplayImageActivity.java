/*
 * Lets the user pick one of three image display modes (0, 1 or 2), which is read from CommonUtils
 * when the screen is built and written back as soon as another radio button is chosen. Both the
 * hardware back key and the on-screen back button leave through onBackPressed.
 */
package com.selnetra.JDDD;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.selnetra.utils.CommonUtils;
import com.selnetra.utils.UIUtils;

/**
 * 设置 - 显示 - （图片显示）
 * 
 */
public class SettingDisplayImageActivity extends JDDDActivity implements View.OnClickListener
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_display_mode_image);
		
		initView();
	}
	
	private void initView()
	{
		findViewById(R.id.btn_back).setOnClickListener(this);
		
		RadioGroup rdoGrp_image_display_mode = (RadioGroup) findViewById(R.id.rdoGrp_image_display_mode);
		// The stored mode is applied before the listener is attached, so this preselection is not
		// written back. A stored value outside 0–2 leaves every button unchecked.
		switch (CommonUtils.getImageDisplayMode()) {
			case 0:
				rdoGrp_image_display_mode.check(R.id.rdoBtn_image_display_mode_1);
				break;
			case 1:
				rdoGrp_image_display_mode.check(R.id.rdoBtn_image_display_mode_2);
				break;
			case 2:
				rdoGrp_image_display_mode.check(R.id.rdoBtn_image_display_mode_3);
				break;
			default:
				break;
		}
		rdoGrp_image_display_mode.setOnCheckedChangeListener((group, checkedId) -> {
			switch (checkedId) {
				case R.id.rdoBtn_image_display_mode_1:
					CommonUtils.setImageDisplayMode(0);
					break;
				case R.id.rdoBtn_image_display_mode_2:
					CommonUtils.setImageDisplayMode(1);
					break;
				case R.id.rdoBtn_image_display_mode_3:
					CommonUtils.setImageDisplayMode(2);
					break;
				default:
					break;
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed()
	{
		// Without an SD card the screen refuses to close: a toast is shown and the activity stays
		// open.
		if (!CommonUtils.hasSDCard()) {
			UIUtils.showToast(this, R.string.no_sdcard);
			return;
		}
		
		// Result code 37 is returned to the activity that started this one.
		setResult(37);
		finish();
		overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
	}
	
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
			case R.id.btn_back:
				onBackPressed();
				break;
			default:
				break;
		}
	}
}
