/*
 * A Robolectric test walks from the menu through the settings hub into the taste-group screens and
 * sets up one group for dish 101. It then adds Fried rice from the dish list and checks the popup
 * and the cart. Each screen change goes through the SettingsFlow helpers, which open the next
 * activity or return to a named one, so the activities stack in order. popup searches every window
 * root, because the custom-add popup is not found through the dish list activity.
 */
package com.selnetra.feature.setting.taste;

import static com.selnetra.feature.setting.SettingsFlow.*;
import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import com.selnetra.JDDD.R;
import com.selnetra.domain.model.JDDD_Dish;
import com.selnetra.feature.dishList.ui.DishListActivity;
import com.selnetra.feature.dishList.ui.MainActivity;
import com.selnetra.feature.setting.ui.SettingActivity;
import com.selnetra.feature.setting.ui.taste.SettingTasteActivity;
import com.selnetra.feature.setting.ui.taste.SettingTasteGroupActivity;
import com.selnetra.feature.setting.ui.taste.SettingTasteGroupTasteActivity;
import com.selnetra.manager.ShoppingCartManager;
import com.selnetra.ui.widget.flowlayout.TagFlowLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class SettingTasteActivityTest {

    /** A required single-choice group "Spice" (Mild by default, or Spicy) for Fried rice rules its custom add. */
    @Test
    public void tasteGroupRulesCustomAdd() {
        MainActivity main = freeTestMain();
        SettingActivity hub = openHub(main);
        tap(hub.findViewById(R.id.tBtn_taste));
        SettingTasteActivity tastes = click(hub, R.id.btn_taste_settings, SettingTasteActivity.class);
        SettingTasteGroupActivity groups = click(tastes, R.id.btn_taste_group, SettingTasteGroupActivity.class);
        // The group screen is opened for dish 101, the dish whose cart line is checked at the end.
        assertEquals(101, groups.getIntent().getIntExtra("dishId", 0));
        tick(groups.findViewById(R.id.tBtn_taste_group_on));
        tap(groups.findViewById(R.id.btn_modify_name));
        // answer fills in the rename dialog opened by the modify-name tap, naming the group Spice.
        answer("Spice");
        tick(groups.findViewById(R.id.tBtn_taste_group_multi_select));
        tick(groups.findViewById(R.id.tBtn_taste_group_essential));

        SettingTasteGroupTasteActivity groupTastes = click(groups, R.id.btn_selectable_taste, SettingTasteGroupTasteActivity.class);
        ListView list = groupTastes.findViewById(R.id.lv_taste_settings);
        // Row 0 is switched on and made the default, while row 1 is only switched on; this gives
        // two choices with the first one preselected.
        tick(list.getChildAt(0).findViewById(R.id.cb_taste_on));
        tick(list.getChildAt(0).findViewById(R.id.cb_taste_default_on));
        tick(list.getChildAt(1).findViewById(R.id.cb_taste_on));
        // back runs from the deepest screen outward, each call naming the screen to return to, so
        // every activity closes before its parent.
        back(groups, groupTastes);
        back(tastes, groups);
        back(hub, tastes);
        back(main, hub);

        DishListActivity dishes = openDishList(main, 0);
        tap(dishRow(dishes, "Fried rice").findViewById(R.id.btn_add));
        assertEquals("Spice", ((TextView) popup(R.id.tv_taste_group1_name)).getText().toString());
        // Only one group was configured, so the second group's layout is gone.
        assertEquals(View.GONE, popup(R.id.layout_taste_group2).getVisibility());
        TagFlowLayout chips = (TagFlowLayout) popup(R.id.tfl_taste1);
        // There are two chips and the default (0) starts selected; in a required single-choice
        // group the selected chip can't be clicked off.
        assertEquals(2, chips.getChildCount());
        assertEquals(Set.of(0), chips.getSelectedList());
        assertFalse("the only choice of a required group stays", chips.getChildAt(0).isClickable());
        assertTrue(chips.getChildAt(1).isClickable());
        // Tapping the other chip moves the selection to index 1.
        tap(chips.getChildAt(1));
        assertEquals(Set.of(1), chips.getSelectedList());
        tap(popup(R.id.btn_add));

        // The first cart line is the Fried rice just added, and its only taste is the chosen
        // Spicy.
        JDDD_Dish line = ShoppingCartManager.getInstance().getCart().get(0);
        assertEquals(101, line.getID());
        assertEquals(1, line.getTasteList().size());
        assertEquals("Spicy", line.getTasteList().get(0).getName());
    }

    /** A view of the window on top that holds {@code id} (the custom-add popup). */
    private static View popup(int id) {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        View found = null;
        // A root that holds the id overwrites found, so the last match in getViewRootNames order
        // is returned; null roots are skipped.
        for (String name : windows.getViewRootNames()) {
            View root = windows.getRootView(name);
            View view = root == null ? null : root.findViewById(id);
            if (view != null) {
                found = view;
            }
        }
        if (found == null) {
            // Failing here names the missing id, instead of a null cast or click failing later.
            throw new AssertionError("no window shows " + id);
        }
        return found;
    }
}
