/*
 * Exercises the screen that scales menu cells, which serves two callers: the display hub's menu
 * tab for the global size, and a row of the per-category menu screen for one category. The seek
 * bar's progress is the scale minus 75. Each add or reduce press moves it by one, and pressing at
 * either end leaves it unchanged. Opened from the hub, every change is written to the global
 * setting at once and the one-cell preview is rebuilt. Opened from a category, only that
 * category's size is saved, and the global size stays as it was.
 */
package com.selnetra.feature.setting.display;

import static com.selnetra.feature.setting.display.DisplayFlow.click;
import static com.selnetra.feature.setting.display.DisplayFlow.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.selnetra.JDDD.R;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.FileUtils;
import com.selnetra.feature.setting.SettingsFlow;
import com.selnetra.feature.setting.ui.display.SettingDisplayActivity;
import com.selnetra.feature.setting.ui.display.SettingDisplayCustomMenuActivity;
import com.selnetra.feature.setting.ui.display.SettingDisplayMenuSizeActivity;
import com.selnetra.manager.AppInfoManager;
import com.selnetra.manager.DishInfoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class SettingDisplayMenuSizeActivityTest {

    /** From the menu page the global cell size changes at once and the preview is rebuilt; reset and the ends hold. */
    @Test
    public void globalCellSize() {
        SettingDisplayActivity display = DisplayFlow.display();
        DisplayFlow.tab(display, R.id.btn_display_mode_menu);
        SettingDisplayMenuSizeActivity size = DisplayFlow.open(display, R.id.btn_menu_size, SettingDisplayMenuSizeActivity.class);
        SeekBar bar = size.findViewById(R.id.seekBar_size);
        ViewGroup preview = size.findViewById(R.id.layout_dish_list);
        View before = preview.getChildAt(0);
        int start = AppInfoManager.getSizeScale(size);
        // A maximum of 225 with the 75 offset checked next means the scale runs from 75 at
        // progress 0 to 300 at the top.
        assertEquals(225, bar.getMax());
        // If the starting scale is 100, for example, progress reads 25.
        assertEquals(start - 75, bar.getProgress());

        click(size.findViewById(R.id.btn_size_add));
        click(size.findViewById(R.id.btn_size_add));
        // Two presses raise the scale by 2. The new value is stored globally at once and is also
        // what AppInfoManager reports for the screen.
        assertEquals(start + 2, CommonUtils.getMenuCellSizeScale());
        assertEquals(start + 2, AppInfoManager.getSizeScale(size));
        assertEquals(1, preview.getChildCount());
        // The preview still holds one cell, but a different view object, so each change rebuilds
        // it rather than resizing the old cell.
        assertNotSame(before, preview.getChildAt(0));

        click(size.findViewById(R.id.btn_reset));
        // Reset returns the global scale to 100.
        assertEquals(100, CommonUtils.getMenuCellSizeScale());
        bar.setProgress(0);
        click(size.findViewById(R.id.btn_size_reduce));
        // Progress 0 is the low end, so a reduce press leaves it at 0 instead of going negative.
        assertEquals(0, bar.getProgress());
        bar.setProgress(225);
        click(size.findViewById(R.id.btn_size_add));
        // Likewise 225 is the top, and an add press leaves it there.
        assertEquals(225, bar.getProgress());
        click(size.findViewById(R.id.btn_back));
        // The back button finishes the screen with result code 46, which is what the caller
        // receives.
        assertEquals(46, shadowOf(size).getResultCode());
    }

    /** From a per-category row only that category's size is saved; later edits on that screen keep it. */
    @Test
    public void categoryCellSize() {
        SettingDisplayActivity display = DisplayFlow.display();
        DisplayFlow.tab(display, R.id.btn_display_mode_menu);
        SettingDisplayCustomMenuActivity custom = DisplayFlow.open(display, R.id.btn_category_customized_settings,
                SettingDisplayCustomMenuActivity.class);
        tap(DisplayFlow.row(custom, R.id.lv_category_settings, 0).findViewById(R.id.cb_customized_display_mode)); // not yet saved
        int drinks = DishInfoManager.getInstance().getCategoryList().get(1).getId();
        click(DisplayFlow.row(custom, R.id.lv_category_settings, 1).findViewById(R.id.btn_menu_size));
        // The row's size button starts the size screen from the per-category activity, so
        // SettingsFlow fetches that started activity.
        SettingDisplayMenuSizeActivity size = SettingsFlow.open(custom, SettingDisplayMenuSizeActivity.class);
        // The global size is read before the reduce press so both checks below can compare against
        // it.
        int global = CommonUtils.getMenuCellSizeScale();
        click(size.findViewById(R.id.btn_size_reduce));
        click(size.findViewById(R.id.btn_back));
        // Unticking row 0 after the size screen closes is the later edit on this screen; it must
        // not overwrite the second category's new size.
        tap(DisplayFlow.row(custom, R.id.lv_category_settings, 0).findViewById(R.id.cb_customized_display_mode));
        click(custom.findViewById(R.id.btn_back));

        assertEquals(global - 1, FileUtils.loadCategoryDisplaySettingObjMap().get(drinks).getSizeScale());
        // The reduce press changed only the category, so the global size is unchanged.
        assertEquals(global, CommonUtils.getMenuCellSizeScale());
        // the menu pages size this category's cells from it; the other one keeps the global size (0)
        assertEquals(global - 1, DishInfoManager.getInstance().getCategory(drinks).getSizeScale());
        // The first category never got a size of its own, and 0 stands for "use the global size".
        assertEquals(0, DishInfoManager.getInstance().getCategoryList().get(0).getSizeScale());
    }

    /** A category's own size, left and set again, stays its own instead of turning into the global size. */
    @Test
    public void categoryKeepsOwnSize() {
        SettingDisplayActivity display = DisplayFlow.display();
        DisplayFlow.tab(display, R.id.btn_display_mode_menu);
        SettingDisplayCustomMenuActivity custom = DisplayFlow.open(display, R.id.btn_category_customized_settings,
                SettingDisplayCustomMenuActivity.class);
        int drinks = DishInfoManager.getInstance().getCategoryList().get(1).getId();
        // The category's own size is set in memory 20 above the global size, so the two cannot be
        // confused.
        int own = CommonUtils.getMenuCellSizeScale() + 20;
        DishInfoManager.getInstance().getCategory(drinks).setSizeScale(own);
        click(DisplayFlow.row(custom, R.id.lv_category_settings, 1).findViewById(R.id.btn_menu_size));
        SettingDisplayMenuSizeActivity size = SettingsFlow.open(custom, SettingDisplayMenuSizeActivity.class);
        click(size.findViewById(R.id.btn_size_add));
        // The add and reduce presses cancel out. Edits that fell back to the global size would end
        // 20 lower than this category's own size.
        click(size.findViewById(R.id.btn_size_reduce));
        click(size.findViewById(R.id.btn_back));

        // The saved value must equal the category's own size, not the global one.
        assertEquals(own, FileUtils.loadCategoryDisplaySettingObjMap().get(drinks).getSizeScale());
    }
}
