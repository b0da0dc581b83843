/*
 * Settings screen for how items are shown: a radio group for the item display mode 0–2, a
 * full-screen preview of the chosen mode, a link to the custom item screen, two swipe toggles and
 * a picker for the item swipe animation. Each control reads its current value from CommonUtils
 * once in initView, and its listener writes each change straight back, so onBackPressed saves
 * nothing. Closing only succeeds when an SD card is present, and then returns result code 34.
 */
package com.selnetra.JDDD;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.selnetra.manager.PopupWindowManager;
import com.selnetra.ui.dialog.SingleSelectDialog;
import com.selnetra.ui.overscroll.OverScrollDecoratorHelper;
import com.selnetra.utils.CommonUtils;
import com.selnetra.utils.UIUtils;

import java.util.ArrayList;

/**
 * 设置 - 显示 - （项目显示…）
 * 
 */
public class SettingDisplayItemActivity extends JDDDActivity implements View.OnClickListener
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_display_mode_detail);
		
		initView();
	}
	
	private void initView()
	{
		ScrollView sv_setting = (ScrollView) findViewById(R.id.sv_setting);
		OverScrollDecoratorHelper.setUpOverScroll(sv_setting);
		
		findViewById(R.id.btn_back).setOnClickListener(this);
		// Tapping the title scrolls the settings list back to the top.
		findViewById(R.id.tv_setting_title).setOnClickListener(v -> sv_setting.smoothScrollTo(0, 0));
		
		RadioGroup rdoGrp_image_display_mode = (RadioGroup) findViewById(R.id.rdoGrp_display_mode);
		// The stored mode is checked before the listener exists, so this preselection is not saved
		// again. Values outside 0–2 leave no button checked.
		switch (CommonUtils.getItemDisplayMode()) {
			case 0:
				rdoGrp_image_display_mode.check(R.id.rdoBtn_display_mode_1);
				break;
			case 1:
				rdoGrp_image_display_mode.check(R.id.rdoBtn_display_mode_2);
				break;
			case 2:
				rdoGrp_image_display_mode.check(R.id.rdoBtn_display_mode_3);
				break;
			default:
				break;
		}
		rdoGrp_image_display_mode.setOnCheckedChangeListener((group, checkedId) -> {
			if (checkedId == R.id.rdoBtn_display_mode_1) {
				CommonUtils.setItemDisplayMode(0);
			} else if (checkedId == R.id.rdoBtn_display_mode_2) {
				CommonUtils.setItemDisplayMode(1);
			} else if (checkedId == R.id.rdoBtn_display_mode_3) {
				CommonUtils.setItemDisplayMode(2);
			}
		});
		
		
		// The mode is read at tap time, so the preview follows the latest radio choice. For
		// example, after the second button is picked the stored mode is 1 and img_show2 is shown;
		// with any value outside 0–2 the preview is plain black.
		findViewById(R.id.btn_display_mode_preview).setOnClickListener(v -> {
			ImageView iv_preview = new ImageView(this);
			iv_preview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			iv_preview.setBackgroundColor(getResources().getColor(R.color.black));
			
			switch (CommonUtils.getItemDisplayMode()) {
				case 0:
					iv_preview.setImageResource(R.drawable.img_show1);
					break;
				case 1:
					iv_preview.setImageResource(R.drawable.img_show2);
					break;
				case 2:
					iv_preview.setImageResource(R.drawable.img_show3);
					break;
				default:
					break;
			}
			
			// The popup is focusable and fills the screen. Tapping the image itself is the way it
			// is closed, through PopupWindowManager.
			PopupWindow pw_preview = new PopupWindow(iv_preview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
			pw_preview.setOutsideTouchable(true);
			pw_preview.setAnimationStyle(R.style.PopupWindowAnimStyleVerticalIn);
			PopupWindowManager.showAtLocation(pw_preview, iv_preview, 0, 0, 0);
			
			iv_preview.setOnClickListener(v2 -> PopupWindowManager.dismiss(pw_preview));
		});
		
		
		findViewById(R.id.btn_category_customized_settings).setOnClickListener(v -> {
			Intent intent = new Intent(this, SettingDisplayCustomItemActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
		});
		
		
		ToggleButton tBtn_swipe_next_item = (ToggleButton) findViewById(R.id.tBtn_swipe_next_item);
		tBtn_swipe_next_item.setChecked(CommonUtils.isSwipeNextItemEnabled());
		tBtn_swipe_next_item.setOnCheckedChangeListener((buttonView, isChecked) -> {
			// Only a change made by a finger press is saved, so programmatic setChecked calls
			// never overwrite the setting.
			if (buttonView.isPressed()) {
				CommonUtils.setSwipeNextItemEnabled(isChecked);
			}
		});
		
		
		ToggleButton tBtn_swipe_next_image = (ToggleButton) findViewById(R.id.tBtn_swipe_next_image);
		tBtn_swipe_next_image.setChecked(CommonUtils.isSwipeNextImageEnabled());
		tBtn_swipe_next_image.setOnCheckedChangeListener((buttonView, isChecked) -> {
			if (buttonView.isPressed()) {
				CommonUtils.setSwipeNextImageEnabled(isChecked);
			}
		});
		
		// The position of each label in this array is the value stored for that animation, so
		// adding or reordering entries changes what saved values mean.
		final String[] SWIPE_ANIMS = {
				getResources().getString(R.string.setting_display_item_swipe_anim_default),
				getResources().getString(R.string.setting_display_item_swipe_anim_scale_up),
				getResources().getString(R.string.setting_display_item_swipe_anim_expand_horizontal),
				getResources().getString(R.string.setting_display_item_swipe_anim_expand_vertical),
				getResources().getString(R.string.setting_display_item_swipe_anim_page_flip)
		};
		
		TextView tv_item_swipe_anim = (TextView) findViewById(R.id.tv_item_swipe_anim);
		// The stored animation must be between 0 and 4 here, or the array lookup throws
		// ArrayIndexOutOfBoundsException.
		tv_item_swipe_anim.setText(SWIPE_ANIMS[CommonUtils.getItemSwipeAnim()]);
		findViewById(R.id.btn_item_swipe_anim).setOnClickListener(v -> {
			ArrayList<SingleSelectDialog.ListRowData> itemList = new ArrayList<>();
			
			// Each row's id equals its array index, so the selected row's m_Id indexes SWIPE_ANIMS
			// directly. Picking the third row stores 2 and shows the third label.
			for (int i=0; i<SWIPE_ANIMS.length; ++i)
				itemList.add(new SingleSelectDialog.ListRowData(SWIPE_ANIMS[i], i));
			
			// The current stored index is passed in along with the rows.
			final SingleSelectDialog dlgCategory = new SingleSelectDialog(this, CommonUtils.getItemSwipeAnim(), itemList);
			dlgCategory.setCompleteListener(v2 -> {
				int type = dlgCategory.getSelectedRowData().m_Id;
				CommonUtils.setItemSwipeAnim(type);
				
				tv_item_swipe_anim.setText(String.valueOf(SWIPE_ANIMS[type]));
			});
			dlgCategory.show();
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
		if (!CommonUtils.hasSDCard()) {
			UIUtils.showToast(this, R.string.no_sdcard);
			return;
		}
		
		setResult(34);
		finish();
		overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
	}
	
	
	@Override
	public void onClick(View v)
	{
		// Clicks are dropped whenever UIUtils.allowClick() returns false.
		if (!UIUtils.allowClick()) return;
		
		switch (v.getId()) {
			case R.id.btn_back:
				onBackPressed();
				break;
			default:
				break;
		}
	}
}
