/*
 * Lets the user choose a dish-cell size scale from 75 to 300 percent, either for the global menu
 * setting or for one category, and shows a live preview by rebuilding the dish grid. onCreate
 * calls initData to read the intent extras, then initView sizes the grid and wires the seek bar
 * and the reduce, add and reset buttons. Each of those controls calls updateScaleSize, which
 * clamps the value, stores it in the global setting or on the category, moves the seek bar and
 * calls reloadGridView. On back, a changed per-category scale is merged into the saved category
 * display settings map before the activity finishes.
 */
package com.selnetra.JDDD;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selnetra.adapter.DishListAdapter;
import com.selnetra.adapter.DishListRecyclerViewHelper;
import com.selnetra.bean.CategoryDisplaySettingObj;
import com.selnetra.bean.JDDD_Category;
import com.selnetra.bean.JDDD_Dish;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.manager.AppInfoManager;
import com.selnetra.manager.DishInfoManager;
import com.selnetra.manager.LruCacheManager;
import com.selnetra.utils.CommonUtils;
import com.selnetra.utils.FileUtils;
import com.selnetra.utils.UIUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingDisplayMenuSizeActivity extends JDDDActivity implements View.OnClickListener {

    /**
     * Seek bar progress 0 stands for this scale, so scale = progress + 75; for example, progress
     * 25 gives 100 percent.
     */
    private static final int MIN_SIZE_SCALE = 75;
    private static final int MAX_SIZE_SCALE = 300;

    private RelativeLayout m_LayoutMenuSize;
    private RelativeLayout m_LayoutDishList;
    private Button m_BtnBack;
    private TextView m_TextViewTitle;
    private SeekBar m_SeekBar;

    private JDDD_Category m_Category;
    /**
     * Width in pixels handed to the grid helper: the screen width, minus the category column's
     * width when that column sits beside the grid.
     */
    private int m_GridViewWidth;
    private int m_DisplayMode;
    private boolean m_DisplayDesc;
    /**
     * When true, changes go to the global setting through CommonUtils, and nothing is written to
     * the per-category settings file on back.
     */
    private boolean m_IsGlobal;
    /**
     * Set by every call to updateScaleSize; onBackPressed saves the category map only when this is
     * true.
     */
    private boolean m_IsModified = false;
    /**
     * Target of the reset button: 100 when no category matches the intent's id, otherwise the
     * current global scale, so a category resets to match it.
     */
    private int m_DefaultSizeScale;
    private int m_SizeScale;

    private List<JDDD_Dish> m_DishList;

    private DishListRecyclerViewHelper m_DishListViewHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(UIUtils.getThemeResId());
        setContentView(R.layout.activity_setting_display_menu_size);
        // initData must run first, because initView reads m_SizeScale, m_DisplayMode and
        // m_DishList to build the grid.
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

    private void initData() {
        m_IsGlobal = getIntent().getBooleanExtra("isUseDefault", false);
        // A missing categoryId extra reads as 0.
        int categoryId = getIntent().getIntExtra("categoryId", 0);
        DishInfoManager instance = DishInfoManager.getInstance();
        m_Category = instance.getCategory(categoryId);
        // With no matching category, the first category is used only as the source of preview
        // dishes, and the starting values come from the global settings.
        if (m_Category == null) {
            m_Category = instance.getCategoryList().get(0);
            m_DisplayMode = CommonUtils.getMenuDisplayMode();
            m_DisplayDesc = CommonUtils.isDishDescDisplayed();
            m_SizeScale = CommonUtils.getMenuCellSizeScale();
            m_DefaultSizeScale = 100;
        } else {
            // Each category getter receives the matching global value as its fallback argument.
            m_DisplayMode = m_Category.getMenuDisplayMode(CommonUtils.getMenuDisplayMode());
            m_DisplayDesc = m_Category.isDisplayMenuDesc(CommonUtils.isDishDescDisplayed());
            m_SizeScale = m_Category.getSizeScale(CommonUtils.getMenuCellSizeScale());
            m_DefaultSizeScale = CommonUtils.getMenuCellSizeScale();
        }
        m_DishList = instance.getAvailableDishList(m_Category.getId());
    }

    private void initView() {
        m_LayoutMenuSize = findViewById(R.id.layout_menu_size);
        m_BtnBack = findViewById(R.id.btn_back);
        m_TextViewTitle = findViewById(R.id.tv_title);
        m_SeekBar = findViewById(R.id.seekBar_size);
        m_LayoutDishList = findViewById(R.id.layout_dish_list);
        // The category list mode decides which of the four category ListViews is made visible; any
        // other value leaves them all hidden, and the grid keeps the full screen width.
        int categoryDisplayMode = CommonUtils.getMenuCategoryListDisplayMode();
        ListView listView = null;
        switch (categoryDisplayMode) {
            case 2:
                listView = findViewById(R.id.lv_item_category_wide);
                break;
            case 3:
                listView = findViewById(R.id.lv_item_category);
                break;
            case 4:
                listView = findViewById(R.id.lv_item_category_wide_right);
                break;
            case 5:
                listView = findViewById(R.id.lv_item_category_right);
                break;
        }
        if (listView != null) {
            listView.setVisibility(View.VISIBLE);
        }
        m_GridViewWidth = AppInfoManager.getInstance().getScreenWidth();
        switch (categoryDisplayMode) {
            case 2:
            case 4:
                // Modes 2 and 4 use the wide column and modes 3 and 5 the narrow one. getDimension
                // returns a float, and the compound assignment truncates the result back to int;
                // for example, 1280 - 200.5 gives 1079.
                m_GridViewWidth -= getResources().getDimension(R.dimen.category_list_vertical_width);
                break;
            case 3:
            case 5:
                m_GridViewWidth -= getResources().getDimension(R.dimen.category_list_narrow_vertical_width);
                break;
        }
        reloadGridView(m_SizeScale);
        m_BtnBack.setOnClickListener(this);
        // Each button press moves progress by one, which is one percent. The guards stop the value
        // at either end of the bar.
        findViewById(R.id.btn_size_reduce).setOnClickListener(v -> {
            if (m_SeekBar.getProgress() == 0) {
                return;
            }
            updateScaleSize(m_SeekBar.getProgress() - 1);
        });
        findViewById(R.id.btn_size_add).setOnClickListener(v -> {
            if (m_SeekBar.getProgress() == m_SeekBar.getMax()) {
                return;
            }
            updateScaleSize(m_SeekBar.getProgress() + 1);
        });
        findViewById(R.id.btn_reset).setOnClickListener(v -> {
            // Turns the default scale into a progress value; for example, a default of 100 gives
            // progress 25. If the bar is already there, nothing happens.
            int percent = m_DefaultSizeScale - MIN_SIZE_SCALE;
            if (m_SeekBar.getProgress() == percent) {
                return;
            }
            updateScaleSize(percent);
        });
        // Sets the starting thumb position from the loaded scale, so 120 gives progress 45.
        m_SeekBar.setProgress(m_SizeScale - MIN_SIZE_SCALE);
        m_SeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Progress when the touch starts, so a drag that ends where it began does not rebuild
            // the grid. onProgressChanged is empty, so a rebuild happens only on release.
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
                if (m_StartProgress == seekBar.getProgress()) {
                    return;
                }
                updateScaleSize(m_SeekBar.getProgress());
            }
        });
        changeSkin();
    }

    private void updateScaleSize(int progress) {
        // Marks the screen modified even if the clamped value equals the current one.
        m_IsModified = true;
        int sizeScale = progress + MIN_SIZE_SCALE;
        // Progress from the controls never goes below 0, so this clamp only matters for
        // out-of-range input.
        if (sizeScale < MIN_SIZE_SCALE) {
            sizeScale = MIN_SIZE_SCALE;
        }
        if (sizeScale > MAX_SIZE_SCALE) {
            sizeScale = MAX_SIZE_SCALE;
        }
        if (m_IsGlobal) {
            CommonUtils.setMenuCellSizeScale(sizeScale);
        } else {
            // a size equal to the default falls back to the global setting
            m_Category.setSizeScale(sizeScale == m_DefaultSizeScale ? ConstantsValue.DISPLAY_SCALE_SIZE_GLOBAL_SETTINGS : sizeScale);
        }
        // After a drag this repeats the current value; after a button press it moves the thumb.
        m_SeekBar.setProgress(progress);
        reloadGridView(sizeScale);
    }

    /**
     * Discards the previous helper's view and builds a new helper and adapter. The scale is passed
     * as a fraction, so 150 becomes 1.5f, and the adapter takes the helper's own scale value.
     */
    private void reloadGridView(int sizeScale) {
        if (m_DishListViewHolder != null) {
            m_LayoutDishList.removeView(m_DishListViewHolder.getRootView());
        }
        m_DishListViewHolder = new DishListRecyclerViewHelper(this, m_GridViewWidth, m_DisplayMode, sizeScale * 0.01f);
        RecyclerView recyclerView = m_DishListViewHolder.getRecyclerView();
        DishListAdapter dishListAdapter = new DishListAdapter(this, null, m_DishList, m_DisplayMode, CommonUtils.getItemDisplayMode(), m_DisplayDesc, m_DishListViewHolder.getSizeScale());
        recyclerView.setAdapter(dishListAdapter);
        m_DishListViewHolder.updateItemDecorator(dishListAdapter, true);
        m_LayoutDishList.addView(m_DishListViewHolder.getRootView());
    }

    private void changeSkin() {
        UIUtils.loadSkinImage(m_LayoutMenuSize, "local_caidanditu_1.png", 800, 600, R.drawable.bg);
        // The title and back-button images load after the first layout pass. The listener removes
        // itself so it runs only once; before JELLY_BEAN the older method name is used.
        m_LayoutMenuSize.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    m_LayoutMenuSize.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    m_LayoutMenuSize.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                // In dark mode the title image is skipped unless loading images in dark mode is
                // enabled.
                if (!CommonUtils.isDarkModeEnabled() || CommonUtils.isLoadImageInDarkMode()) {
                    UIUtils.loadSkinImage(m_TextViewTitle, "local_title.png");
                }
                UIUtils.loadSkinImage(m_BtnBack, "local_btn_menu.png");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Clicks that UIUtils.allowClick rejects are dropped.
        if (!UIUtils.allowClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Drops one LruCacheManager cache entry before the screen is torn down.
        LruCacheManager.getInstance().deleteOneCache(2);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Without an SD card, back is blocked: a toast is shown, nothing is saved and the screen
        // stays open.
        if (!CommonUtils.hasSDCard()) {
            UIUtils.showToast(this, R.string.no_sdcard);
            return;
        }
        setResult(46);
        if (m_IsModified) {
            if (!m_IsGlobal) {
                // Load, change, save: a missing map becomes a new one, only this category's entry,
                // keyed by its id, is replaced, and the other categories are written back
                // unchanged.
                Map<Integer, CategoryDisplaySettingObj> existingDataMap = FileUtils.loadCategoryDisplaySettingObjMap();
                if (existingDataMap == null) {
                    existingDataMap = new HashMap<>();
                }
                CategoryDisplaySettingObj settingObj = new CategoryDisplaySettingObj(m_Category);
                existingDataMap.put(m_Category.getId(), settingObj);
                FileUtils.saveCategoryDisplaySettingObjMap(existingDataMap);
            }
        }
        finish();
        overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
    }
}
