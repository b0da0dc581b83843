/*
 * Drives the menu display settings through Robolectric on a landscape tablet screen. From the
 * display hub's menu tab it opens the per-category screen and gives the first category its own
 * list style, with the description switched off. It then reads the result three ways: the saved
 * category map, the category's getters with a global fallback passed in, and the second category,
 * which must still follow the global mode.
 */
package com.selnetra.feature.setting.display;

import static com.selnetra.feature.setting.display.DisplayFlow.click;
import static com.selnetra.feature.setting.display.DisplayFlow.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import com.selnetra.JDDD.R;
import com.selnetra.bean.CategoryDisplaySettingObj;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.FileUtils;
import com.selnetra.domain.model.JDDD_Category;
import com.selnetra.feature.setting.ui.display.SettingDisplayActivity;
import com.selnetra.feature.setting.ui.display.SettingDisplayCustomMenuActivity;
import com.selnetra.manager.DishInfoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class SettingDisplayCustomMenuActivityTest {

    /** One category gets its own list style and no description; the menu pages read it, the other keeps the global style. */
    @Test
    public void perCategoryListStyle() {
        SettingDisplayActivity display = DisplayFlow.display();
        DisplayFlow.tab(display, R.id.btn_display_mode_menu);
        SettingDisplayCustomMenuActivity custom = DisplayFlow.open(display, R.id.btn_category_customized_settings,
                SettingDisplayCustomMenuActivity.class);
        View row = DisplayFlow.row(custom, R.id.lv_category_settings, 0);
        // Until the custom box in the row is ticked, the mode button is disabled, so the tap on
        // the box has to come before the click.
        assertFalse(row.findViewById(R.id.btn_display_mode).isEnabled());
        tap(row.findViewById(R.id.cb_customized_display_mode));
        click(row.findViewById(R.id.btn_display_mode));
        // Row 1 of the popup gives list style 1, which is the value the saved entry must hold.
        DisplayFlow.pickRow(1);
        // The description box starts ticked; this tap clears it, so the saved flag reads false.
        tap(row.findViewById(R.id.cb_display_desc));
        click(custom.findViewById(R.id.btn_back));

        int global = CommonUtils.getMenuDisplayMode();
        JDDD_Category mains = DishInfoManager.getInstance().getCategoryList().get(0);
        CategoryDisplaySettingObj saved = FileUtils.loadCategoryDisplaySettingObjMap().get(mains.getId());
        assertEquals(1, saved.getMenuDisplayMode());
        assertFalse(saved.isDisplayMenuDesc());
        // Passing the global mode as the fallback still returns the category's 1. Likewise
        // isDisplayMenuDesc(true) returns false, so the stored false beats the true default.
        assertEquals(1, mains.getMenuDisplayMode(global));
        assertFalse(mains.isDisplayMenuDesc(true));
        // The second category has no entry of its own, so it returns whatever fallback it is
        // given, here the global mode.
        assertEquals(global, DishInfoManager.getInstance().getCategoryList().get(1).getMenuDisplayMode(global));
    }
}
