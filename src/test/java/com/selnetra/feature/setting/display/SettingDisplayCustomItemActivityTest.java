/*
 * Drives the item display settings through Robolectric on a landscape tablet screen. From the
 * display hub's item tab it opens the per-category screen, turns on a custom mode for the second
 * category, picks a mode from the popup and leaves. It then checks that the choice reached the
 * saved category map and the category the menu reads. It also checks that the first category,
 * never touched, keeps the global marker.
 */
package com.selnetra.feature.setting.display;

import static com.selnetra.feature.setting.display.DisplayFlow.click;
import static com.selnetra.feature.setting.display.DisplayFlow.tap;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Button;

import com.selnetra.JDDD.R;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.FileUtils;
import com.selnetra.feature.setting.ui.display.SettingDisplayActivity;
import com.selnetra.feature.setting.ui.display.SettingDisplayCustomItemActivity;
import com.selnetra.manager.DishInfoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class SettingDisplayCustomItemActivityTest {

    /** One category gets its own detail layout, saved in category_display_set and read back by the menu. */
    @Test
    public void perCategoryDetailLayout() {
        SettingDisplayActivity display = DisplayFlow.display();
        DisplayFlow.tab(display, R.id.btn_display_mode_item);
        SettingDisplayCustomItemActivity custom = DisplayFlow.open(display, R.id.btn_category_customized_settings,
                SettingDisplayCustomItemActivity.class);
        // Row 1 is the same category fetched later with getCategoryList().get(1), so the saved
        // entry is looked up under that category's id.
        View row = DisplayFlow.row(custom, R.id.lv_category_settings, 1);
        tap(row.findViewById(R.id.cb_customized_display_mode));
        click(row.findViewById(R.id.btn_display_mode));
        DisplayFlow.pickRow(2); // rows list modes 0, 2, 1, 3: this is "up and down", mode 1
        assertEquals(custom.getString(R.string.item_display_up_down), ((Button) row.findViewById(R.id.btn_display_mode)).getText());
        // Every check below runs only after this back press, so each one sees what the screen left
        // behind as it closed.
        click(custom.findViewById(R.id.btn_back));

        int drinks = DishInfoManager.getInstance().getCategoryList().get(1).getId();
        assertEquals(1, FileUtils.loadCategoryDisplaySettingObjMap().get(drinks).getItemDisplayMode());
        // The global item mode is passed in as the fallback; getting 1 back shows the category's
        // own choice wins over it.
        assertEquals(1, DishInfoManager.getInstance().getCategory(drinks).getItemDisplayMode(CommonUtils.getItemDisplayMode()));
        // The no-argument getter returns the stored value, so the untouched first category still
        // holds the global-settings marker rather than a mode.
        assertEquals(ConstantsValue.DISPLAY_MODE_GLOBAL_SETTINGS, DishInfoManager.getInstance().getCategoryList().get(0).getItemDisplayMode());
    }
}
