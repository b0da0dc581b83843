/*
 * Shows a live preview of a category's dish list while the user adjusts the menu cell size scale.
 * The scale can be changed with a seek bar, step buttons or a reset button. initData picks the
 * category and its current scale, either from that category or from the app-wide settings.
 * initView sizes the preview and wires the controls, and every change goes through
 * updateScaleSize, which records the value and rebuilds the preview. Category changes are only
 * persisted by save, which runs on back navigation and before a configuration change, while
 * app-wide changes are written at once.
 */
package com.selnetra.feature.setting.ui.display;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.selnetra.JDDD.R;
import com.selnetra.bean.CategoryDisplaySettingObj;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.FileUtils;
import com.selnetra.core.utils.UIUtils;
import com.selnetra.domain.model.JDDD_Category;
import com.selnetra.domain.model.JDDD_Dish;
import com.selnetra.feature.dishList.ui.adapter.DishListAdapter;
import com.selnetra.feature.dishList.ui.adapter.DishListRecyclerViewHelper;
import com.selnetra.manager.AppInfoManager;
import com.selnetra.manager.DishInfoManager;
import com.selnetra.manager.LruCacheManager;
import com.selnetra.ui.base.JDDDActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingDisplayMenuSizeActivity extends JDDDActivity implements View.OnClickListener {

	/**
	 * Seek bar progress is offset by this minimum, so progress 0 means a scale of 75 and a scale
	 * of 100 sits at progress 25.
	 */
	private static final int MIN_SIZE_SCALE = 75;
	private static final int MAX_SIZE_SCALE = 300;

	private RelativeLayout m_LayoutMenuSize;
	private SeekBar m_SeekBar;
	private ViewGroup m_LayoutDishList;
	private Button m_BtnBack;

	private JDDD_Category m_Category;
	private List<JDDD_Dish> m_DishList;
	private DishListRecyclerViewHelper m_DishListViewHolder;

	private int m_DisplayMode;
	private boolean m_DisplayDesc;
	private int m_SizeScale;
	private int m_GridViewWidth;
	private int m_DefaultSizeScale;  // maybe global settings
	private boolean m_IsGlobal; // it is from global settings
	/**
	 * Set by any scale change and cleared by save, so save writes nothing when the user only
	 * looked.
	 */
	private boolean m_IsModified = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTheme(UIUtils.getThemeResId());
		setContentView(R.layout.activity_setting_display_menu_size);

		initData();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * If categoryId does not match a category, the first category is previewed with the app-wide
	 * mode, description flag and scale, and reset returns to 100. Otherwise the category's own
	 * values are used, falling back to app-wide ones, and a stored scale of 0 also falls back to
	 * the app-wide scale.
	 */
	private void initData() {
		m_IsGlobal = getIntent().getBooleanExtra("isUseDefault", false);
		int categoryId = getIntent().getIntExtra("categoryId", 0);

		DishInfoManager dishInfoManager = DishInfoManager.getInstance();
		m_Category = dishInfoManager.getCategory(categoryId);
		if (m_Category == null) {
			m_Category = dishInfoManager.getCategoryList().get(0);

			m_DisplayMode = CommonUtils.getMenuDisplayMode();
			m_DisplayDesc = CommonUtils.isDishDescDisplayed();
			m_SizeScale = AppInfoManager.getSizeScale(this);
			m_DefaultSizeScale = 100;
		} else {
			m_DisplayMode = m_Category.getMenuDisplayMode(CommonUtils.getMenuDisplayMode());
			m_DisplayDesc = m_Category.isDisplayMenuDesc(CommonUtils.isDishDescDisplayed());
			m_SizeScale = AppInfoManager.getSizeScale(this, m_Category.getSizeScale(), m_Category.getSizeScalePortrait());
			if (m_SizeScale == 0) {
				m_SizeScale = AppInfoManager.getSizeScale(this);
			}

			// Reset target: the category's landscape scale when positive (for example 120 gives
			// reset progress 45), otherwise the app-wide scale.
			if (m_Category.getSizeScale() > 0) {
				m_DefaultSizeScale = m_Category.getSizeScale();
			} else {
				m_DefaultSizeScale = AppInfoManager.getSizeScale(this);
			}
		}

		// Only available dishes of the chosen category feed the preview.
		m_DishList = dishInfoManager.getAvailableDishList(m_Category.getId());
	}

	/**
	 * Also runs again after a configuration change, so the preview width and the seek bar position
	 * are recomputed for the new orientation.
	 */
	private void initView() {
		m_LayoutMenuSize = (RelativeLayout) findViewById(R.id.layout_menu_size);
		m_BtnBack = (Button) findViewById(R.id.btn_back);
		m_SeekBar = (SeekBar) findViewById(R.id.seekBar_size);
		m_LayoutDishList = (ViewGroup) findViewById(R.id.layout_dish_list);

		// Find category list
		ListView listView = null;
		// The category list is shown only in vertical mode (display mode 2). Mode 1 selects the
		// standard width, mode 2 the narrow one, and any other value the wide one, each on the
		// side given by the list position.
		final int listMode = CommonUtils.getCategoryVerticalListWidthMode();
		// vertical category list
		if (CommonUtils.getMenuCategoryListDisplayMode() == 2) {
			if (CommonUtils.getCategoryVerticalListPos() == 0) {
				// Left to right
				switch (listMode) {
					case 1:
						listView = (ListView) findViewById(R.id.lv_item_category_std);
						break;
					case 2:
						listView = (ListView) findViewById(R.id.lv_item_category_narrow);
						break;
					default: // by default, list is wide
						listView = (ListView) findViewById(R.id.lv_item_category_wide);
						break;
				}
			} else {
				// Right to left
				switch (listMode) {
					case 1:
						listView = (ListView) findViewById(R.id.lv_item_category_std_right);
						break;
					case 2:
						listView = (ListView) findViewById(R.id.lv_item_category_narrow_right);
						break;
					default: // by default, list is wide
						listView = (ListView) findViewById(R.id.lv_item_category_wide_right);
						break;
				}
			}
		}
		if (listView != null) {
			listView.setVisibility(View.VISIBLE);
		}
		// The preview gets the screen width minus the width of the vertical category list, so
		// cells are laid out as they would be beside that list.
		m_GridViewWidth = AppInfoManager.getInstance().getScreenWidth();

		// minus menu list
		if (CommonUtils.getMenuCategoryListDisplayMode() == 2) {
			if (listMode == 2) {
				m_GridViewWidth -= (int) getResources().getDimension(
						R.dimen.category_list_vertical_width_narrow);
			} else if (listMode == 1) {
				m_GridViewWidth -= (int) getResources().getDimension(
						R.dimen.category_list_vertical_width_std);
			} else {
				m_GridViewWidth -= (int) getResources().getDimension(
						R.dimen.category_list_vertical_width_wide);
			}
		}
		reloadGridView(m_SizeScale);

		m_BtnBack.setOnClickListener(this);
		findViewById(R.id.btn_size_reduce).setOnClickListener((v) -> {
			// The step buttons move by one progress unit, which is one scale percent, and stop at
			// either end of the bar.
			if (m_SeekBar.getProgress() == 0)
				return;
			updateScaleSize(m_SeekBar.getProgress() - 1);
		});
		findViewById(R.id.btn_size_add).setOnClickListener((v) -> {
			if (m_SeekBar.getProgress() == m_SeekBar.getMax())
				return;
			updateScaleSize(m_SeekBar.getProgress() + 1);
		});
		findViewById(R.id.btn_reset).setOnClickListener((v) -> {
			int defaultProgress = m_DefaultSizeScale - MIN_SIZE_SCALE;
			if (m_SeekBar.getProgress() == defaultProgress)
				return;
			updateScaleSize(defaultProgress);
		});

		m_SeekBar.setProgress(m_SizeScale - MIN_SIZE_SCALE);
		// A drag is applied only when it is released, and only if the position differs from where
		// the touch started, so a tap that leaves the bar unchanged rebuilds nothing.
		m_SeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			private int m_StartProgress;

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				m_StartProgress = seekBar.getProgress();
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (m_StartProgress == seekBar.getProgress())
					return;
				m_StartProgress = m_SeekBar.getProgress();

				updateScaleSize(m_SeekBar.getProgress());
			}
		});

		changeSkin();

		// Window-size fitting is applied once; when initView runs again after a configuration
		// change, the flag is already true.
		if (!m_IsViewInitialized) {
			UIUtils.fitsWindowSize(findViewById(R.id.navigation_bar), 7);
			UIUtils.fitsWindowSize(findViewById(R.id.layout_content), 5);
			UIUtils.fitsWindowSize(findViewById(R.id.bottom_bar), 13);
		}

		m_IsViewInitialized = true;
	}

	/**
	 * Takes a seek bar progress, converts it to a scale clamped to 75..300, stores it, moves the
	 * bar and rebuilds the preview with that scale.
	 */
	private void updateScaleSize(int progress) {
		m_IsModified = true;

		int sizeScale = progress + MIN_SIZE_SCALE;
		if (sizeScale < MIN_SIZE_SCALE) {
			sizeScale = MIN_SIZE_SCALE;
		}
		if (sizeScale > MAX_SIZE_SCALE) {
			sizeScale = MAX_SIZE_SCALE;
		}

		if (m_IsGlobal) {
			// update global item size
			if (UIUtils.isPortrait(this)) {
				CommonUtils.setMenuCellPortraitSizeScale(sizeScale);
			} else {
				CommonUtils.setMenuCellSizeScale(sizeScale);
			}
		} else {
			// update this category only for landscape/portrait mode
			if (UIUtils.isPortrait(this)) {
				// A value equal to m_DefaultSizeScale (in landscape, the app-wide scale) is stored as
				// DISPLAY_SCALE_SIZE_GLOBAL_SETTINGS rather than as a number. In portrait, pressing
				// reset therefore clears the category override instead of pinning it to today's default.
				m_Category.setSizeScalePortrait(
						sizeScale == m_DefaultSizeScale ? ConstantsValue.DISPLAY_SCALE_SIZE_GLOBAL_SETTINGS : sizeScale);
			} else {
				// In landscape, a value equal to the current app-wide scale is stored as the
				// global marker, so the category keeps following the app-wide setting.
				m_Category.setSizeScale(
						sizeScale == AppInfoManager.getSizeScale(this) ? ConstantsValue.DISPLAY_SCALE_SIZE_GLOBAL_SETTINGS : sizeScale);
			}
		}
		m_SeekBar.setProgress(progress);
		reloadGridView(sizeScale);
	}

	/**
	 * The previous preview root is removed before the new one is added, so the container holds one
	 * preview at a time. The scale is passed as a fraction, for example 150 becomes 1.5f.
	 */
	private void reloadGridView(int sizeScale) {
		if (m_DishListViewHolder != null) {
			m_LayoutDishList.removeView(m_DishListViewHolder.getRootView());
		}
		m_DishListViewHolder = new DishListRecyclerViewHelper(this, m_GridViewWidth, m_DisplayMode,
				sizeScale * 0.01f, false);

		RecyclerView recyclerView = m_DishListViewHolder.getRecyclerView();
		DishListAdapter adapter = new DishListAdapter(this, null, m_DishList, m_DisplayMode,
				CommonUtils.getItemDisplayMode(), m_DisplayDesc, m_DishListViewHolder.getSizeScale());
		recyclerView.setAdapter(adapter);
		// Item decorations are updated from the adapter after it is attached to the recycler view.
		m_DishListViewHolder.updateItemDecorator(adapter, true);

		m_LayoutDishList.addView(m_DishListViewHolder.getRootView());
	}

	private void changeSkin() {
		// Loads the skinned background into the root layout. The back button image waits until the
		// layout is ready.
		UIUtils.loadSkinImage(m_LayoutMenuSize, "local_caidanditu_1.png", 800, 600, R.drawable.bg);

		UIUtils.onViewReady(m_LayoutMenuSize, () -> {
			UIUtils.loadSkinImage(m_BtnBack, "local_btn_menu.png");
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// Clicks rejected by UIUtils.allowClick are ignored.
		if (!UIUtils.allowClick()) {
			return;
		}

		if (v.getId() == R.id.btn_back) {
			onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// release cached bitmap
		LruCacheManager.getInstance().releaseCache(LruCacheManager.CACHE_DISH_MENU_SMALL_PIC, this);

		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Without an SD card the activity stays open and nothing is saved.
		if (!CommonUtils.hasSDCard()) {
			UIUtils.showToast(this, R.string.no_sdcard);
			return;
		}

		// Tells the caller that the menu size scale may have changed. The result is set before
		// finish so the caller receives it.
		setResult(ConstantsValue.CODE_SETTING_MENU_SIZE_SCALE);

		save();

		finish();
		overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
	}

	/**
	 * App-wide scales are already written in updateScaleSize, so only a category change is
	 * persisted here. The stored map is loaded, or started empty when absent, and the entry under
	 * the category id is replaced by a snapshot of the category.
	 */
	private void save() {
		if (!m_IsModified) {
			return;
		}

		// Do not update global settings here because it has been done in updateScaleSize
		if (!m_IsGlobal) {
			Map<Integer, CategoryDisplaySettingObj> settingObjMap = FileUtils.loadCategoryDisplaySettingObjMap();
			if (settingObjMap == null) {
				settingObjMap = new HashMap<>();
			}
			CategoryDisplaySettingObj obj = new CategoryDisplaySettingObj(m_Category);
			settingObjMap.put(m_Category.getId(), obj);
			FileUtils.saveCategoryDisplaySettingObjMap(settingObjMap);
		}
		m_IsModified = false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// should save before
		save();

		// Orientation decides whether the portrait or landscape scale applies, so data and views
		// are rebuilt. Saving first keeps pending category changes and clears the modified flag.
		initData();
		initView();
	}
}
