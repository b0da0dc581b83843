/*
 * Tests saved category-settings groups ("menus") that are picked from a grid dialog, once from the
 * home screen's select-menu button and once from the forced choice on the dish list. Both tests
 * start the free test and save two selectable groups built from the demo categories. "Lunch" hides
 * category 2 and "Full" hides none. Each test then picks grid item 0, which is Lunch. The first
 * test checks the resulting category list, the saved settings map and the category adapters. The
 * second checks that a tap inside the dialog but off the menus does not close it, and that the
 * dish list then shows one category.
 */
package com.selnetra.feature.dishList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selnetra.JDDD.R;
import com.selnetra.bean.CategorySettingObj;
import com.selnetra.bean.SettingsGroup;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.FileUtils;
import com.selnetra.domain.model.JDDD_Category;
import com.selnetra.feature.dishList.ui.DishListActivity;
import com.selnetra.feature.dishList.ui.MainActivity;
import com.selnetra.feature.launch.ui.StartPageActivity;
import com.selnetra.manager.AppInfoManager;
import com.selnetra.manager.DishInfoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SelectMenuTest {

    /** A saved menu picked on the home screen becomes the current category settings; the grid shows its categories. */
    @Test
    public void savedMenuPickedOnHomeScreen() {
        // The menus are saved after the start page and before the main screen is built, so the
        // main screen is created with them already saved and shows its select-menu layout.
        StartPageActivity start = OrderingStart.freeTestStart();
        List<SettingsGroup<Integer, CategorySettingObj>> menus = new ArrayList<>();
        menus.add(menu("Lunch", true));
        menus.add(menu("Full", false));
        FileUtils.saveCategorySettings(menus);
        MainActivity main = OrderingStart.openMain(start);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_select_menu).getVisibility());

        OrderingStart.click(main.findViewById(R.id.btn_select_menu));
        // The select-menu click opens a plain dialog holding the grid. Grid items follow the saved
        // order, so item 0 is "Lunch".
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.gv_select_menu);
        assertEquals("Lunch", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.tv_menu_name)).getText().toString());
        grid.performItemClick(null, 0, 0);
        // Picking a menu brings up an alert dialog; the pick takes effect only once its OK is
        // pressed.
        OrderingStart.confirm(ShadowAlertDialog.getLatestAlertDialog());

        List<String> shown = new ArrayList<>();
        for (JDDD_Category category : DishInfoManager.getInstance().getCategoryList(true)) {
            shown.add(category.getName());
        }
        // Lunch hides category 2, so the visible list keeps only Mains. The settings map read back
        // must mark category 2 as hidden.
        assertEquals("[Mains]", shown.toString());
        assertTrue(FileUtils.loadCategorySettingObjMap().get(2).isHidden());
        RecyclerView lastRow = main.findViewById(R.id.recyclerView_category_last_row);
        // Category buttons can be split between the main recycler and a last-row recycler whose
        // adapter may be null. The sum across both must be the one visible category.
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.recyclerView_category)).getAdapter().getItemCount()
                + (lastRow.getAdapter() == null ? 0 : lastRow.getAdapter().getItemCount()));
    }

    /** With home skipped: the forced choice on the dish list stays up on a tap beside the menus; the menu picked is shown. */
    @Test
    public void forcedMenuChoiceOnDishList() {
        OrderingStart.freeTestStart();
        List<SettingsGroup<Integer, CategorySettingObj>> menus = new ArrayList<>();
        menus.add(menu("Lunch", true));
        menus.add(menu("Full", false));
        FileUtils.saveCategorySettings(menus);
        CommonUtils.setSkipMainPage(true);
        // Skipping the home screen with display mode 1 and a forced menu choice makes the dish
        // list open with the select-menu dialog already up.
        CommonUtils.setMenuCategoryListDisplayMode(1);
        AppInfoManager.getInstance().setForceSelectMenu(true);
        DishListActivity list = DishListActivityTest.open(0);

        Dialog dialog = ShadowDialog.getLatestDialog();
        View beside = dialog.findViewById(R.id.grid_container);
        // Both events share one down time and one event time. They land 2 px inside the
        // container's bottom-right corner, a point inside the dialog but off the menu items.
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            beside.dispatchTouchEvent(MotionEvent.obtain(now, now, action, beside.getWidth() - 2, beside.getHeight() - 2, 0));
        }
        // The dialog is still showing, so that tap did not dismiss the forced choice.
        assertTrue(dialog.isShowing());
        GridView grid = dialog.findViewById(R.id.gv_select_menu);
        grid.performItemClick(null, 0, 0);
        FreeTest.settle();
        // Lunch leaves one visible category, so the category radio group has exactly one child.
        assertEquals(1, ((RadioGroup) list.findViewById(R.id.rdoBtn_category)).getChildCount());
    }

    /** A saved, selectable category-settings set, as the category settings screen saves it. */
    private static SettingsGroup<Integer, CategorySettingObj> menu(String name, boolean drinksHidden) {
        // One setting is made per demo category. Only category 2 is hidden, and only when
        // drinksHidden is true, so "Full" hides nothing.
        Map<Integer, CategorySettingObj> settings = new HashMap<>();
        for (JDDD_Category category : DishInfoManager.getInstance().getCategoryList()) {
            CategorySettingObj setting = new CategorySettingObj(category);
            setting.setHidden(drinksHidden && category.getId() == 2);
            settings.put(category.getId(), setting);
        }
        SettingsGroup<Integer, CategorySettingObj> group = new SettingsGroup<>();
        group.setName(name);
        group.setSettingsMap(settings);
        group.setSelectable(true);
        return group;
    }
}
