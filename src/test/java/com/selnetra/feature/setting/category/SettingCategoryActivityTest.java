/*
 * Edits category settings through the hub and checks the results both in the home grid and in the
 * stored category settings. Each test begins with freeTestMain on the demo menu, and rows are
 * reached by position: row 0 is taken as Mains and row 1 as Drinks. back hands each closed
 * screen's result to its parent, which is how changes made in More reach the category list and
 * then the hub.
 */
package com.selnetra.feature.setting.category;

import static com.selnetra.feature.setting.SettingsFlow.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import com.selnetra.JDDD.R;
import com.selnetra.core.utils.FileUtils;
import com.selnetra.feature.dishList.ui.MainActivity;
import com.selnetra.feature.setting.ui.SettingActivity;
import com.selnetra.feature.setting.ui.category.SettingCategoryActivity;
import com.selnetra.feature.setting.ui.category.SettingCategoryLinkedItemActivity;
import com.selnetra.feature.setting.ui.category.SettingCategoryMoreActivity;
import com.selnetra.manager.DishInfoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingCategoryActivityTest {

    /** Mains renamed in More and Drinks hidden in the list: the home grid shows the new name and no Drinks. */
    @Test
    public void renameAndHideCategory() {
        MainActivity main = freeTestMain();
        SettingActivity hub = openHub(main);
        SettingCategoryActivity categories = click(hub, R.id.btn_category_settings, SettingCategoryActivity.class);
        ListView list = categories.findViewById(R.id.lv_category_settings);

        // Row 0's More area opens its detail screen; the rename dialog's back button keeps the
        // typed name, as the display name view then shows.
        tap(list.getChildAt(0).findViewById(R.id.layout_more_settings));
        SettingCategoryMoreActivity more = open(categories, SettingCategoryMoreActivity.class);
        tap(more.findViewById(R.id.btn_display_name_settings));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtText_content)).setText("Main dishes");
        tap(dialog.findViewById(R.id.btn_back));
        assertEquals("Main dishes", text(more, R.id.tv_display_name));
        back(categories, more);

        // Unticking row 1's visibility box hides that category; tick is needed because the box
        // only reacts to pressed changes.
        tick(list.getChildAt(1).findViewById(R.id.cb_visible));
        back(hub, categories);
        back(main, hub);
        // homeCategories reads both grid rows, so this proves the renamed category is the only
        // tile left anywhere on the home screen.
        assertEquals(List.of("Main dishes"), homeCategories(main));
    }

    /** A dish linked from More stays linked when a toggle of More is changed after it. */
    @Test
    public void linkedItemKeptByMore() {
        SettingActivity hub = openHub(freeTestMain());
        SettingCategoryActivity categories = click(hub, R.id.btn_category_settings, SettingCategoryActivity.class);
        tap(((ListView) categories.findViewById(R.id.lv_category_settings)).getChildAt(0).findViewById(R.id.layout_more_settings));
        SettingCategoryMoreActivity more = open(categories, SettingCategoryMoreActivity.class);
        SettingCategoryLinkedItemActivity linked = click(more, R.id.btn_category_linked_item, SettingCategoryLinkedItemActivity.class);
        // Tapping the title of the first dish row links that dish to the category; exactly one
        // link is stored afterwards.
        tap(((ListView) linked.findViewById(R.id.lv_item)).getChildAt(0).findViewById(R.id.btn_category_title));
        back(more, linked);
        // The stored settings map is keyed by category id, so the links are read by id rather than
        // by list position.
        int mains = DishInfoManager.getInstance().getCategoryList().get(0).getId();
        List<Integer> links = FileUtils.loadCategorySettingObjMap().get(mains).getLinkedDishList();
        assertEquals(1, links.size());

        // A More toggle saved afterwards must not overwrite the stored links; the comparison uses
        // the list read before the toggle.
        tick(more.findViewById(R.id.tBtn_display_all_price));
        back(categories, more);
        assertEquals(links, FileUtils.loadCategorySettingObjMap().get(mains).getLinkedDishList());
    }
}
