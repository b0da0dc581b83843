/*
 * Per-category menu settings: each category can override the global menu display mode, choose
 * whether its menu description is shown, and open a separate menu-size screen. Categories come
 * from DishInfoManager and are shown through an inner BaseAdapter. Row edits change the shared
 * JDDD_Category objects in place and clear m_IsSaved. save runs on back, on stop and before the
 * menu-size screen opens; it writes one CategoryDisplaySettingObj per category through FileUtils
 * and then reloads DishInfoManager.
 */
package com.selnetra.JDDD;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selnetra.bean.CategoryDisplaySettingObj;
import com.selnetra.bean.JDDD_Category;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.main.EasyOrder;
import com.selnetra.manager.DishInfoManager;
import com.selnetra.ui.dialog.SingleSelectDialog;
import com.selnetra.ui.overscroll.OverScrollDecoratorHelper;
import com.selnetra.utils.CommonUtils;
import com.selnetra.utils.FileUtils;
import com.selnetra.utils.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingDisplayCustomMenuActivity extends JDDDActivity implements View.OnClickListener {
	private LinearLayout m_Layout;
	private ListView m_ListView;
	private TextView m_TitleTextView;

	/**
	 * Maps category id to list index. It is built once in initData, and a later duplicate id
	 * overwrites an earlier one.
	 */
	private final SparseIntArray CategoryIdxMap = new SparseIntArray();
	private List<JDDD_Category> m_CategoryList;
	/**
	 * Resource folder; each thumbnail path is this string plus the category's image name.
	 */
	private String m_Dir;

	@Override
	protected void onCreate(Bundle savedInstanceSate) {
		super.onCreate(savedInstanceSate);
		setContentView(R.layout.activity_set_custom_display_mode_menu);

		// The order matters: initData uses m_ListView and changeSkin uses m_Layout, and both are
		// found in initView.
		initView();
		initData();
	}
	
	@Override
	protected void onResume(){
		super.onResume();

	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode,resultCode,data);
	}
	
	private void initView() {
		m_Layout = (LinearLayout) findViewById(R.id.layout_category_settings);
		m_TitleTextView = (TextView) findViewById(R.id.tv_category_settings_title);
		m_ListView = (ListView) findViewById(R.id.lv_category_settings);
		OverScrollDecoratorHelper.setUpOverScroll(m_ListView);

		findViewById(R.id.btn_back).setOnClickListener(this);
		// Tapping the title scrolls back to the top row.
		m_TitleTextView.setOnClickListener((v) -> {
			m_ListView.smoothScrollToPosition(0);
		});
	}

	private void initData() {
		m_CategoryList = DishInfoManager.getInstance().getCategoryList();

		for(int i = 0; i < m_CategoryList.size();i++){
			JDDD_Category item = m_CategoryList.get(i);
			CategoryIdxMap.put(item.getId(),i);
		}

		m_Dir = EasyOrder.getInstance().getItemRscDir();

		// A transparent selector hides the row press highlight.
		m_ListView.setSelector(new ColorDrawable(0x00000000));
		m_CategorySettingsAdapter = new CategorySettingsAdapter();
		m_ListView.setAdapter(m_CategorySettingsAdapter);

		changeSkin();
	}
	CategorySettingsAdapter m_CategorySettingsAdapter;

	private void changeSkin() {
		UIUtils.loadSkinImage(m_Layout, "local_caidanditu_1.png", 800, 600, R.drawable.bg);

		// The title image is deferred until the first layout pass. The listener detaches itself,
		// so it fires only once.
		m_Layout.getViewTreeObserver().addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {

				// Picks the removal method by API level, since the newer name exists only from API
				// 16.
				if(Build.VERSION.SDK_INT>=16){
					m_Layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}else{
					m_Layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}

				UIUtils.loadSkinImage(m_TitleTextView, "local_title.png");
			}
		});
	}
	
	@Override
	protected void onStop(){
		super.onStop();

		// After onBackPressed has saved, this call finds m_IsSaved true and does nothing.
		save();
	}
	
	@Override
	public void onClick(View v) {
		// Clicks rejected by UIUtils.allowClick are ignored.
		if(!UIUtils.allowClick()) return;
		switch (v.getId()) {
		case R.id.btn_back: {
			onBackPressed();
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// With no SD card, a toast is shown and the back press is swallowed, with nothing saved.
		if (!CommonUtils.hasSDCard()) {
			UIUtils.showToast(this, R.string.no_sdcard);
			return;
		}
		
		save();
		
		super.onBackPressed();
		overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
	}
	
	/**
	 * Stays true until a row edit clears it; while it holds, save is a no-op.
	 */
	private boolean m_IsSaved = true;
	private void save() {
		if(!m_IsSaved){
			HashMap<Integer, CategoryDisplaySettingObj> categoryDisplaySettingObjMap = new HashMap<>();
			
			// Every category is stored, edited or not, keyed by its id.
			for(JDDD_Category item : m_CategoryList){
				CategoryDisplaySettingObj categoryDisplaySettingObj = new CategoryDisplaySettingObj(item);
				categoryDisplaySettingObjMap.put(item.getId(), categoryDisplaySettingObj);
			}
			// With an empty list nothing is written and the flag stays false.
			if (categoryDisplaySettingObjMap.size() == 0) return;

			FileUtils.saveCategoryDisplaySettingObjMap(categoryDisplaySettingObjMap);
			m_IsSaved = true;

			// Reached only after this call has written the map.
			DishInfoManager.getInstance().reload();
		}
	}

	/**
	 * Binds categories by position; rows are recycled through a ViewHolder kept in the view's tag.
	 */
	class CategorySettingsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return m_CategoryList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(SettingDisplayCustomMenuActivity.this).inflate(R.layout.activity_set_custom_display_mode_menu_item,parent, false);

				holder = new ViewHolder();
				holder.ivCategory = (ImageView) convertView.findViewById(R.id.iv_item);
				holder.tvCategory = (TextView) convertView.findViewById(R.id.tv_item_name);
				holder.cbCustomized = (CheckBox) convertView.findViewById(R.id.cb_customized_display_mode);
				holder.cbDisplayDesc = (CheckBox) convertView.findViewById(R.id.cb_display_desc);
				holder.btnDisplayMode = (Button) convertView.findViewById(R.id.btn_display_mode);
				holder.btnMenuSize = (Button) convertView.findViewById(R.id.btn_menu_size);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			JDDD_Category categoryItem;
			categoryItem = m_CategoryList.get(position);
			// A null entry returns the row unchanged.
			if (null == categoryItem) {
				return convertView;
			}

			// Only rebind when the row now shows a different category
			if (holder.categoryData == null || holder.categoryData.getId() != categoryItem.getId()) {
				holder.categoryData = categoryItem;

				FileUtils.loadThumbnailImage(holder.ivCategory, m_Dir + holder.categoryData.getImageName());
				holder.tvCategory.setText(holder.categoryData.getName());
				// A row is customized when its menu mode is not the global marker.
				boolean isChecked = holder.categoryData.getMenuDisplayMode() != ConstantsValue.DISPLAY_MODE_GLOBAL_SETTINGS;
				holder.cbCustomized.setChecked(isChecked);
				updateView(holder, isChecked);
				// The listeners capture the holder and read categoryData when an event fires. They
				// are attached only on rebind, so recycled rows act on their current category.
				ViewHolder hh = holder;
				holder.cbCustomized.setOnCheckedChangeListener((buttonView, isChecked1) -> {
					// isPressed filters out the programmatic setChecked calls made while binding,
					// so only a real tap clears m_IsSaved.
					if (buttonView.isPressed()){
						if(isChecked1){
							// Ticking starts the custom mode from the current global menu mode;
							// unticking restores the global marker.
							hh.categoryData.setMenuDisplayMode(CommonUtils.getMenuDisplayMode());
						}else{
							hh.categoryData.setMenuDisplayMode(ConstantsValue.DISPLAY_MODE_GLOBAL_SETTINGS);
						}
						m_IsSaved = false;
						
						updateView(hh,isChecked1);
					}
				});
				// The initial state comes from the category, with the global description flag
				// passed in. It is set before this row's listener is attached, and older listeners
				// skip it through isPressed.
				holder.cbDisplayDesc.setChecked(categoryItem.isDisplayMenuDesc(CommonUtils.isDishDescDisplayed()));
				holder.cbDisplayDesc.setOnCheckedChangeListener((buttonView, isChecked1) -> {
					if (buttonView.isPressed()){
						// The change is stored at once; unlike the mode checkbox, it does not
						// refresh the row.
						hh.categoryData.setDisplayMenuDesc(isChecked1);
						m_IsSaved = false;
					}
				});
				holder.btnDisplayMode.setOnClickListener(v -> {
					int displayMode = hh.categoryData.getMenuDisplayMode(CommonUtils.getMenuDisplayMode());
					ArrayList<SingleSelectDialog.ListRowData> data = new ArrayList<>();
					// Rows are ordered 0, 1, 4, 2, 3, 5, and each id must match a getDisplayName
					// case; for example, the concise row carries id 4.
					data.add(new SingleSelectDialog.ListRowData(getResources().getString(R.string.menu_display_mode_default), 0));
					data.add(new SingleSelectDialog.ListRowData(getResources().getString(R.string.menu_display_mode_list), 1));
					data.add(new SingleSelectDialog.ListRowData(getResources().getString(R.string.menu_display_mode_concise), 4));
					data.add(new SingleSelectDialog.ListRowData(getResources().getString(R.string.menu_display_mode_denser), 2));
					data.add(new SingleSelectDialog.ListRowData(getResources().getString(R.string.menu_display_mode_denser_1), 3));
					data.add(new SingleSelectDialog.ListRowData(getResources().getString(R.string.menu_display_mode_denser_2), 5));
					SingleSelectDialog singleSelectDialog = new SingleSelectDialog(SettingDisplayCustomMenuActivity.this, displayMode, data);
					singleSelectDialog.setCompleteListener(v1 -> {
						int newDisplayMode = singleSelectDialog.getSelectedRowData().m_Id;

						updateDisplayMode(hh, newDisplayMode);
						// The flag is cleared even when the chosen mode equals the current one.
						m_IsSaved = false;
					});
					singleSelectDialog.show();
				});
				holder.btnMenuSize.setOnClickListener(v -> {
					// Pending edits are written and DishInfoManager is reloaded before the next
					// screen starts.
					save();

					Intent intent = new Intent(SettingDisplayCustomMenuActivity.this,SettingDisplayMenuSizeActivity.class);
					// The row's category id is passed along with isUseDefault set to false.
					intent.putExtra("isUseDefault", false);
					intent.putExtra("categoryId", hh.categoryData.getId());
					SettingDisplayCustomMenuActivity.this.startActivity(intent);
					// A forward slide, the mirror of the back animation.
					overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
				});
			}

			return convertView;
		}

		/**
		 * When unticked, both the description checkbox and the mode button are disabled, drawn at
		 * half alpha, and the button shows the global mode. When ticked, both are enabled and the
		 * button shows the category mode, read with the global mode passed in.
		 */
		private void updateView(ViewHolder holder, boolean isChecked) {
			if (!isChecked) {
				holder.cbDisplayDesc.setEnabled(false);
				holder.cbDisplayDesc.setAlpha(0.5f);
				holder.btnDisplayMode.setEnabled(false);
				holder.btnDisplayMode.setAlpha(0.5f);
				holder.btnDisplayMode.setText(getDisplayName(CommonUtils.getMenuDisplayMode()));
			} else {
				holder.cbDisplayDesc.setEnabled(true);
				holder.cbDisplayDesc.setAlpha(1f);
				holder.btnDisplayMode.setEnabled(true);
				holder.btnDisplayMode.setAlpha(1f);
				int displayMode = holder.categoryData.getMenuDisplayMode(CommonUtils.getMenuDisplayMode());
				holder.btnDisplayMode.setText(getDisplayName(displayMode));
			}
		}
		
		private void updateDisplayMode(ViewHolder holder, int newDisplayMode) {
			// If the chosen mode is already set, nothing changes.
			if (holder.categoryData.getMenuDisplayMode() == newDisplayMode) {
				return;
			}

			holder.categoryData.setMenuDisplayMode(newDisplayMode);

			holder.btnDisplayMode.setText(getDisplayName(newDisplayMode));
		}
		
		private class ViewHolder {
			JDDD_Category categoryData;
			private ImageView ivCategory;
			private TextView tvCategory;
			private CheckBox cbCustomized;
			private CheckBox cbDisplayDesc;
			private Button btnDisplayMode;
			private Button btnMenuSize;
		}
		/**
		 * For example, 4 maps to concise and 3 to denser_1; 0 and any value without a case get the
		 * default label.
		 */
		private String getDisplayName(int displayMode) {
			String displayName;
			switch (displayMode) {
			default:
				displayName = getString(R.string.menu_display_mode_default);
				break;
			case 1:
				displayName = getString(R.string.menu_display_mode_list);
				break;
			case 2:
				displayName = getString(R.string.menu_display_mode_denser);
				break;
			case 3:
				displayName = getString(R.string.menu_display_mode_denser_1);
				break;
			case 4:
				displayName = getString(R.string.menu_display_mode_concise);
				break;
			case 5:
				displayName = getString(R.string.menu_display_mode_denser_2);
				break;
			}
			return displayName;
		}
	}
}
