/*
 * Settings screen for the menu view: radio groups for the menu display mode and the category list
 * mode, links to the custom menu and menu size screens, a picker for the maximum number of items
 * per row, and eight toggles, each bound to a CommonUtils getter and setter. initView reads every
 * stored value once when the screen is created, and each listener writes its change immediately.
 * onBackPressed only checks for an SD card and then returns result code 35.
 */
package com.selnetra.JDDD;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.selnetra.ui.dialog.SingleSelectDialog;
import com.selnetra.ui.overscroll.OverScrollDecoratorHelper;
import com.selnetra.utils.CommonUtils;
import com.selnetra.utils.UIUtils;

import java.util.ArrayList;

/**
 * 设置 - 显示 - （菜单显示…）
 * 
 */
public class SettingDisplayMenuActivity extends JDDDActivity implements View.OnClickListener
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_display_mode_menu);
		
		initView();
	}
	
	private void initView()
	{
		ScrollView sv_setting = (ScrollView) findViewById(R.id.sv_setting);
		OverScrollDecoratorHelper.setUpOverScroll(sv_setting);
		
		findViewById(R.id.btn_back).setOnClickListener(this);
		
		((TextView) findViewById(R.id.tv_setting_title)).setOnClickListener(v -> sv_setting.smoothScrollTo(0, 0));
		
		RadioGroup rdoGrp_menu_display_mode = (RadioGroup) findViewById(R.id.rdoGrp_menu_display_mode);
		// Stored numbers pair with buttons as follows: 0 default, 1 list, 2 denser, 3 denser1, 4
		// concise, 5 denser2. The listener below must use the same pairs, or a saved value would
		// reopen with a different button checked. Values outside 0–5 leave no button checked.
		switch (CommonUtils.getMenuDisplayMode()) {
			case 0:
				rdoGrp_menu_display_mode.check(R.id.rdoBtn_menu_display_mode_default);
				break;
			case 1:
				rdoGrp_menu_display_mode.check(R.id.rdoBtn_menu_display_mode_list);
				break;
			case 2:
				rdoGrp_menu_display_mode.check(R.id.rdoBtn_menu_display_mode_denser);
				break;
			case 3:
				rdoGrp_menu_display_mode.check(R.id.rdoBtn_menu_display_mode_denser1);
				break;
			case 4:
				rdoGrp_menu_display_mode.check(R.id.rdoBtn_menu_display_mode_concise);
				break;
			case 5:
				rdoGrp_menu_display_mode.check(R.id.rdoBtn_menu_display_mode_denser2);
				break;
			default:
				break;
		}
		// The order of these tests does not matter because each id is distinct. Tapping the list
		// button stores 1 even though it is tested fifth.
		rdoGrp_menu_display_mode.setOnCheckedChangeListener((group, checkedId) -> {
			if (checkedId == R.id.rdoBtn_menu_display_mode_default) {
				CommonUtils.setMenuDisplayMode(0);
			} else if (checkedId == R.id.rdoBtn_menu_display_mode_denser) {
				CommonUtils.setMenuDisplayMode(2);
			} else if (checkedId == R.id.rdoBtn_menu_display_mode_denser1) {
				CommonUtils.setMenuDisplayMode(3);
			} else if (checkedId == R.id.rdoBtn_menu_display_mode_denser2) {
				CommonUtils.setMenuDisplayMode(5);
			} else if (checkedId == R.id.rdoBtn_menu_display_mode_list) {
				CommonUtils.setMenuDisplayMode(1);
			} else if (checkedId == R.id.rdoBtn_menu_display_mode_concise) {
				CommonUtils.setMenuDisplayMode(4);
			}
		});
		
		
		findViewById(R.id.btn_category_customized_settings).setOnClickListener(v -> {
			Intent intent = new Intent(this, SettingDisplayCustomMenuActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
		});
		
		findViewById(R.id.btn_menu_size).setOnClickListener(v -> {
			Intent intent = new Intent(this, SettingDisplayMenuSizeActivity.class);
			// Passes true under the key isUseDefault. The key string must match whatever the
			// receiving screen looks up.
			intent.putExtra("isUseDefault", true);
			startActivity(intent);
			overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
		});
		
		
		TextView tv_max_items_per_row = (TextView) findViewById(R.id.tv_max_items_per_row);
		// The stored maximum is shown as its plain number.
		tv_max_items_per_row.setText(String.valueOf(CommonUtils.getMenuMaxItemsPerRow()));
		findViewById(R.id.btn_max_items_per_row).setOnClickListener(v -> {
			ArrayList<SingleSelectDialog.ListRowData> itemList = new ArrayList<>();
			
			// Rows 1 to 10 use the number as both label and id, so the chosen id is the count
			// itself. Picking "4" stores 4 and shows "4". The current stored value is passed to
			// the dialog with the rows.
			for (int i=1; i<=10; ++i)
				itemList.add(new SingleSelectDialog.ListRowData(String.valueOf(i), i));
			
			final SingleSelectDialog dlgCategory = new SingleSelectDialog(this, CommonUtils.getMenuMaxItemsPerRow(), itemList);
			dlgCategory.setCompleteListener(v2 -> {
				int max = dlgCategory.getSelectedRowData().m_Id;
				CommonUtils.setMenuMaxItemsPerRow(max);
				
				tv_max_items_per_row.setText(String.valueOf(max));
			});
			dlgCategory.show();
		});
		
		
		ToggleButton tBtn_dish_desc = (ToggleButton) findViewById(R.id.tBtn_dish_desc);
		tBtn_dish_desc.setChecked(CommonUtils.isDishDescDisplayed());
		// A change is saved only when the toggle is pressed. The initial setChecked above runs
		// before the listener is set, so it writes nothing. Every toggle below follows the same
		// pattern.
		tBtn_dish_desc.setOnCheckedChangeListener((buttonView, isChecked) -> {
			if (buttonView.isPressed()) {
				CommonUtils.setDishDescDisplayed(isChecked);
			}
		});
		
		
		ToggleButton tBtn_infinite_scroll = (ToggleButton) findViewById(R.id.tBtn_infinite_scroll);
		tBtn_infinite_scroll.setChecked(CommonUtils.isItemListInfiniteScrollEnabled());
		tBtn_infinite_scroll.setOnCheckedChangeListener((buttonView, isChecked) -> {
			if (buttonView.isPressed()) {
				CommonUtils.setItemListInfiniteScrollEnabled(isChecked);
			}
		});
		
		
		ToggleButton tBtn_high_resolution_image = (ToggleButton) findViewById(R.id.tBtn_high_resolution_image);
		tBtn_high_resolution_image.setChecked(CommonUtils.isHighResolutionImageEnabled());
		tBtn_high_resolution_image.setOnCheckedChangeListener((buttonView, isChecked) -> {
			if (buttonView.isPressed()) {
				CommonUtils.setHighResolutionImageEnabled(isChecked);
			}
		});
		
		
		ToggleButton tBtn_translucent_bg = (ToggleButton) findViewById(R.id.tBtn_translucent_bg);
		tBtn_translucent_bg.setChecked(CommonUtils.isTranslucentBG());
		tBtn_translucent_bg.setOnCheckedChangeListener((buttonView, isChecked) -> {
			if (buttonView.isPressed()) {
				CommonUtils.setTranslucentBG(isChecked);
			}
		});
		
		
		ToggleButton tBtn_display_tag_all = (ToggleButton) findViewById(R.id.tBtn_display_tag_all);
		tBtn_display_tag_all.setChecked(CommonUtils.isTagAllDisplayed());
		tBtn_display_tag_all.setOnCheckedChangeListener((buttonView, isChecked) -> {
			if (buttonView.isPressed()) {
				CommonUtils.setTagAllDisplayed(isChecked);
			}
		});
		
		
		ToggleButton tBtn_display_category_image = (ToggleButton) findViewById(R.id.tBtn_display_category_image);
		tBtn_display_category_image.setChecked(CommonUtils.isMenuCategoryImageDisplayed());
		tBtn_display_category_image.setOnCheckedChangeListener((buttonView, isChecked) -> {
			if (buttonView.isPressed()) {
				CommonUtils.setMenuCategoryImageDisplayed(isChecked);
			}
		});
		
		
		ToggleButton tBtn_circular_category_image = (ToggleButton) findViewById(R.id.tBtn_circular_category_image);
		tBtn_circular_category_image.setChecked(CommonUtils.isMenuCategoryImageCircular());
		tBtn_circular_category_image.setOnCheckedChangeListener((buttonView, isChecked) -> {
			if (buttonView.isPressed()) {
				CommonUtils.setMenuCategoryImageCircular(isChecked);
			}
		});
		
		
		ToggleButton tBtn_rounded_category_list = (ToggleButton) findViewById(R.id.tBtn_rounded_category_list);
		tBtn_rounded_category_list.setChecked(CommonUtils.isMenuCategoryListRounded());
		tBtn_rounded_category_list.setOnCheckedChangeListener((buttonView, isChecked) -> {
			if (buttonView.isPressed()) {
				CommonUtils.setMenuCategoryListRounded(isChecked);
			}
		});
		
		
		RadioGroup rdoGrp_menu_category_mode = (RadioGroup) findViewById(R.id.rdoGrp_menu_category_mode);
		// Stored category modes pair with buttons as follows: 0 hidden, 1 horizontal, 2 vertical,
		// 3 vertical narrow, 4 vertical right, 5 vertical narrow right. Values outside 0–5 leave
		// no button checked.
		switch (CommonUtils.getMenuCategoryListDisplayMode()) {
			case 0:
				rdoGrp_menu_category_mode.check(R.id.rdoBtn_menu_category_mode_hidden);
				break;
			case 1:
				rdoGrp_menu_category_mode.check(R.id.rdoBtn_menu_category_mode_horizontal);
				break;
			case 2:
				rdoGrp_menu_category_mode.check(R.id.rdoBtn_menu_category_mode_vertical);
				break;
			case 3:
				rdoGrp_menu_category_mode.check(R.id.rdoBtn_menu_category_mode_vertical_narrow);
				break;
			case 4:
				rdoGrp_menu_category_mode.check(R.id.rdoBtn_menu_category_mode_vertical_right);
				break;
			case 5:
				rdoGrp_menu_category_mode.check(R.id.rdoBtn_menu_category_mode_vertical_narrow_right);
				break;
			default:
				break;
		}
		// This uses the same pairs as the switch above, matched by id rather than by the order of
		// the tests. Tapping horizontal stores 1.
		rdoGrp_menu_category_mode.setOnCheckedChangeListener((group, checkedId) -> {
			if (checkedId == R.id.rdoBtn_menu_category_mode_hidden) {
				CommonUtils.setMenuCategoryListDisplayMode(0);
			} else if (checkedId == R.id.rdoBtn_menu_category_mode_vertical) {
				CommonUtils.setMenuCategoryListDisplayMode(2);
			} else if (checkedId == R.id.rdoBtn_menu_category_mode_vertical_narrow) {
				CommonUtils.setMenuCategoryListDisplayMode(3);
			} else if (checkedId == R.id.rdoBtn_menu_category_mode_vertical_right) {
				CommonUtils.setMenuCategoryListDisplayMode(4);
			} else if (checkedId == R.id.rdoBtn_menu_category_mode_vertical_narrow_right) {
				CommonUtils.setMenuCategoryListDisplayMode(5);
			} else if (checkedId == R.id.rdoBtn_menu_category_mode_horizontal) {
				CommonUtils.setMenuCategoryListDisplayMode(1);
			}
		});
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// No request codes are handled here; the call only delegates to the base activity.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed()
	{
		// Without an SD card the screen stays open and only a toast is shown.
		if (!CommonUtils.hasSDCard()) {
			UIUtils.showToast(this, R.string.no_sdcard);
			return;
		}
		
		// Result code 35 is returned to the activity that started this one.
		setResult(35);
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
