package com.selnetra.feature.dishList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.selnetra.JDDD.R;
import com.selnetra.bean.TasteGroupObj;
import com.selnetra.bean.TasteObj;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.data.local.DishSetting;
import com.selnetra.data.local.datasource.LocalDishSettingDataSource;
import com.selnetra.db.DBManager;
import com.selnetra.domain.model.JDDD_Dish;
import com.selnetra.domain.model.JDDD_Taste;
import com.selnetra.feature.dishList.ui.DishListActivity;
import com.selnetra.feature.dishList.ui.MainActivity;
import com.selnetra.manager.DishInfoManager;
import com.selnetra.manager.ShoppingCartManager;
import com.selnetra.ui.dialog.DishDetailDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class DishListActivityTest {

    @Before
    public void emptyCart() {
        // the cart is a static singleton that outlives each test of this class
        ShoppingCartManager.getInstance().reset();
    }

    static void dump(View v, String ind) {
        String s = ind + v.getClass().getSimpleName() + " " + (v.getId() > 0x7f000000 ? v.getResources().getResourceEntryName(v.getId()) : "") + " vis=" + v.getVisibility() + " " + v.getWidth() + "x" + v.getHeight();
        if (v instanceof TextView) s += " '" + ((TextView) v).getText() + "'";
        System.out.println(s);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
    }

    /** Free test, the test menu, then the home screen's tile opens the dish list. */
    private static DishListActivity openFromHome(int tile) {
        Intent intent = FreeTest.start();
        TestMenu.install();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) main.findViewById(R.id.recyclerView_category)).getChildAt(tile).performClick();
        return open(shadowOf(main).getNextStartedActivity());
    }

    private static DishListActivity open(Intent intent) {
        DishListActivity list = Robolectric.buildActivity(DishListActivity.class, intent).setup().get();
        FreeTest.waitUntil(() -> !shownDishes(list).isEmpty() && list.findViewById(R.id.loading_bar).getVisibility() != View.VISIBLE);
        return list;
    }

    /** Names of the dishes on the page shown (pager) or in the sectioned list (infinite scroll). */
    static List<String> shownDishes(DishListActivity list) {
        List<String> names = new ArrayList<>();
        ViewPager pager = list.findViewById(R.id.vPager);
        collect(pager.getVisibility() == View.VISIBLE ? pager : list.findViewById(R.id.recyclerView), R.id.dish_name_tv, names);
        return names;
    }

    static void collect(View v, int id, List<String> texts) {
        if (v.getId() == id) texts.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (!(v instanceof ViewPager) || child.getLeft() == v.getScrollX()) collect(child, id, texts);
            }
        }
    }

    /** The cell of the dish shown with this name. */
    static View cell(DishListActivity list, String name) {
        ViewPager pager = list.findViewById(R.id.vPager);
        RecyclerView dishes = (RecyclerView) ((ViewGroup) pager.getChildAt(0)).getChildAt(0);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) dishes = (RecyclerView) ((ViewGroup) page).getChildAt(0);
        }
        for (int i = 0; i < dishes.getChildCount(); i++) {
            TextView tv = dishes.getChildAt(i).findViewById(R.id.dish_name_tv);
            if (tv.getText().toString().equals(name)) return dishes.getChildAt(i);
        }
        throw new AssertionError(name + " not shown");
    }

    /** A tap: like a finger, it does nothing on a hidden view or one that takes no clicks; it comes after the app's 500 ms debounce. */
    static void tap(View v) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        if (v.isShown() && v.isClickable()) v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String orderCount(DishListActivity list) {
        return ((TextView) list.findViewById(R.id.tv_dishes_count)).getText().toString();
    }

    /** O2: a home tile opens its category; the tag buttons (All, tags, Others) filter its dishes. */
    @Test
    public void browseByCategoryAndTag() {
        DishListActivity list = openFromHome(0);
        assertEquals("Mains", ((TextView) list.findViewById(R.id.tv_dish_list_title)).getText().toString());
        assertEquals(List.of("Fried rice", "Beef noodles", "Chicken curry"), shownDishes(list));

        ViewGroup tags = list.findViewById(R.id.layout_tag_button);
        List<String> tagNames = new ArrayList<>();
        collect(tags, R.id.tv_name, tagNames);
        assertEquals(List.of("All", "Rice", "Noodles", "Others"), tagNames);
        List<List<String>> filtered = new ArrayList<>();
        for (int i = 1; i < tags.getChildCount(); i++) {
            tags.getChildAt(i).performClick();
            FreeTest.waitUntil(() -> false);
            filtered.add(shownDishes(list));
        }
        assertEquals(List.of(List.of("Fried rice"), List.of("Beef noodles"), List.of("Chicken curry")), filtered);

        // the pull-down category list (display mode 0) switches to Drinks
        list.findViewById(R.id.btn_pull_down_menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView categories = menu.getContentView().findViewById(R.id.menu_lv);
        categories.getChildAt(1).findViewById(R.id.btn_category_title).performClick();
        FreeTest.waitUntil(() -> shownDishes(list).contains("Green tea"));
        assertFalse(menu.isShowing());
        assertEquals(List.of("Green tea", "Orange juice"), shownDishes(list));
        assertEquals("Drinks", ((TextView) list.findViewById(R.id.tv_dish_list_title)).getText().toString());
    }

    /** O2: horizontal category list in pages, vertical list with infinite scroll, left panel when home is skipped. */
    @Test
    public void categoryListModesAndLeftPanel() {
        FreeTest.start();
        TestMenu.install();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DishListActivity.class).putExtra("position", 0);

        CommonUtils.setMenuCategoryListDisplayMode(1);
        DishListActivity list = open(intent);
        RadioGroup horizontal = list.findViewById(R.id.rdoBtn_category);
        assertEquals(2, horizontal.getChildCount());
        horizontal.getChildAt(1).performClick();
        FreeTest.waitUntil(() -> shownDishes(list).contains("Green tea"));
        assertEquals(List.of("Green tea", "Orange juice"), shownDishes(list));

        CommonUtils.setMenuCategoryListDisplayMode(2);
        CommonUtils.setItemListInfiniteScrollEnabled(true);
        DishListActivity scroll = open(intent);
        ListView vertical = scroll.findViewById(R.id.lv_item_category);
        assertEquals(2, vertical.getChildCount());
        List<String> headers = new ArrayList<>();
        collect(scroll.findViewById(R.id.recyclerView), R.id.tv_header_title, headers);
        assertEquals(List.of("Mains > Rice", "Mains > Noodles"), headers.subList(0, 2));
        vertical.getChildAt(1).findViewById(R.id.btn_category_title).performClick();
        FreeTest.waitUntil(() -> shownDishes(scroll).contains("Orange juice"));
        headers.clear();
        collect(scroll.findViewById(R.id.recyclerView), R.id.tv_header_title, headers);
        assertTrue(headers.toString(), headers.contains("Drinks"));
        System.out.println("after scroll " + headers + " " + shownDishes(scroll));

        CommonUtils.setSkipMainPage(true);
        scroll.onBackPressed();
        FreeTest.waitUntil(() -> false);
        View panel = scroll.findViewById(R.id.layout_menu);
        assertNotNull(panel);
        assertEquals(View.VISIBLE, scroll.findViewById(R.id.btn_history).getVisibility());
        assertFalse(scroll.isFinishing());
        scroll.onBackPressed();
        FreeTest.waitUntil(() -> scroll.findViewById(R.id.layout_menu) == null);
        assertNull(scroll.findViewById(R.id.layout_menu));
    }

    /** O3: "+" adds one to the cart and the badges; past a dish's submit or per-order limit the add is refused with an alert. */
    @Test
    public void quickAddRespectsLimits() {
        FreeTest.start();
        Map<String, DishSetting> settings = new HashMap<>();
        DishSetting tea = new DishSetting(DishInfoManager.getInstance().getDish(201));
        tea.m_MaxSubmitQuantity = 2;
        settings.put("201", tea);
        DishSetting juice = new DishSetting(DishInfoManager.getInstance().getDish(202));
        juice.m_MaxQuantityPerOrder = 1;
        settings.put("202", juice);
        LocalDishSettingDataSource.saveDishSetting(settings);
        DishInfoManager.getInstance().reload();
        DishListActivity list = open(new Intent(RuntimeEnvironment.getApplication(), DishListActivity.class).putExtra("position", 1));

        for (int i = 0; i < 3; i++) tap(cell(list, "Green tea").findViewById(R.id.btn_add));
        assertEquals(2, ShoppingCartManager.getInstance().getItemCount(201));
        assertEquals("2", orderCount(list));
        assertEquals("2", ((TextView) cell(list, "Green tea").findViewById(R.id.tv_dish_ordered_count)).getText().toString());
        assertAlert(R.string.prompt_exceed_add_to_cart_limit);

        tap(cell(list, "Orange juice").findViewById(R.id.btn_add));
        tap(cell(list, "Orange juice").findViewById(R.id.btn_add));
        assertEquals(1, ShoppingCartManager.getInstance().getItemCount(202));
        assertEquals("3", orderCount(list));
        assertAlert(R.string.prompt_exceed_quantity_per_order);
    }

    /** The app-wide alert is up with this title; confirming closes it. */
    static void assertAlert(int title) {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(title), shadowOf(alert).getTitle().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(alert.isShowing());
    }

    /** O4: custom add picks the sub-dish, tastes by group rules (required, single, max) and quantity; the price follows. */
    @Test
    public void customAddPicksSubDishTastesAndQuantity() {
        FreeTest.start();
        TestMenu.install();
        CommonUtils.setTasteSelectable(true);
        tasteGroup(102, 1, "Spice", true, false, 0, 1, 1, 2, 3);
        tasteGroup(102, 2, "Extras", false, true, 2, 0, 4, 5, 6);
        DishInfoManager.getInstance().reload();
        DishListActivity list = open(new Intent(RuntimeEnvironment.getApplication(), DishListActivity.class).putExtra("position", 0));

        tap(cell(list, "Beef noodles").findViewById(R.id.btn_add));
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ViewGroup types = popup.findViewById(R.id.tfl_type);
        ViewGroup spice = popup.findViewById(R.id.tfl_taste1);
        ViewGroup extras = popup.findViewById(R.id.tfl_taste2);
        assertEquals(3, types.getChildCount());
        tap(types.getChildAt(1));                   // Large 19
        tap(spice.getChildAt(0));                   // Mild is required and alone: stays
        tap(spice.getChildAt(2));                   // Extra spicy +1 replaces Mild
        tap(extras.getChildAt(0));                  // Egg +2
        tap(extras.getChildAt(1));                  // Beef +5
        tap(extras.getChildAt(2));                  // Onion: over the max of 2
        tap(popup.findViewById(R.id.btn_quantity_add));
        System.out.println("selected " + ((TextView) popup.findViewById(R.id.tv_selected)).getText());
        assertEquals("\uFFE554", ((TextView) popup.findViewById(R.id.tv_total_price)).getText().toString());
        tap(popup.findViewById(R.id.btn_add));

        List<JDDD_Dish> cart = ShoppingCartManager.getInstance().getCart();
        assertEquals(1, cart.size());
        JDDD_Dish line = cart.get(0);
        assertEquals(104, line.getSelectedDish().getID());
        assertEquals(2, line.getCount());
        List<String> tastes = new ArrayList<>();
        for (JDDD_Taste taste : line.getTasteList()) tastes.add(taste.getName());
        assertEquals(List.of("Extra spicy", "Egg", "Beef"), tastes);
        assertEquals("2", orderCount(list));
    }

    /** O4 rules: a hidden sub-dish gets no chip and the chips pick the shown ones; the dish limit caps the quantity; a discount shows the list price struck. */
    @Test
    public void customAddSkipsHiddenSubDishAndKeepsLimit() {
        FreeTest.start();
        TestMenu.install();
        Map<String, DishSetting> settings = new HashMap<>();
        DishSetting large = new DishSetting(DishInfoManager.getInstance().getDish(104));
        large.m_IsHidden = true;
        settings.put("104", large);
        DishSetting noodles = new DishSetting(DishInfoManager.getInstance().getDish(102));
        noodles.m_MaxSubmitQuantity = 2;
        noodles.m_DiscountPrice = 14;
        settings.put("102", noodles);
        LocalDishSettingDataSource.saveDishSetting(settings);
        DishInfoManager.getInstance().reload();
        DishListActivity list = open(new Intent(RuntimeEnvironment.getApplication(), DishListActivity.class).putExtra("position", 0));

        tap(cell(list, "Beef noodles").findViewById(R.id.btn_add));
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ViewGroup types = popup.findViewById(R.id.tfl_type);
        List<String> chips = new ArrayList<>();
        for (int i = 0; i < types.getChildCount(); i++) chips.add(((TextView) ((ViewGroup) types.getChildAt(i)).getChildAt(0)).getText().toString());
        assertEquals(List.of("Regular \uFFE514", "Small \uFFE512"), chips);
        for (int i = 0; i < 3; i++) tap(popup.findViewById(R.id.btn_quantity_add));
        TextView total = popup.findViewById(R.id.tv_total_price);
        TextView original = popup.findViewById(R.id.tv_original_price);
        assertEquals("\uFFE528", total.getText().toString());
        assertEquals("\uFFE5 31", original.getText().toString());
        tap(types.getChildAt(1));
        assertEquals("\uFFE524", total.getText().toString());
        assertEquals(View.INVISIBLE, original.getVisibility());
        tap(popup.findViewById(R.id.btn_add));

        JDDD_Dish line = ShoppingCartManager.getInstance().getCart().get(0);
        assertEquals(105, line.getSelectedDish().getID());
        assertEquals(2, line.getCount());
    }

    private static void tasteGroup(int dishId, int seq, String name, boolean required, boolean multi, int max, int selected, int... tasteIds) {
        TasteGroupObj group = new TasteGroupObj(dishId, seq, name);
        group.setRequired(required);
        group.setMultiSelectable(multi);
        group.setMaxSelect(max);
        group.setEnabled(true);
        DBManager.getInstance().saveTasteGroup(group);
        List<TasteObj> tastes = new ArrayList<>();
        for (int id : tasteIds) {
            TasteObj taste = new TasteObj();
            taste.setTasteId(id);
            taste.setSelectable(true);
            taste.setSelected(id == selected);
            tastes.add(taste);
        }
        DBManager.getInstance().updateTasteGroupTastes(group.getId(), dishId, tastes);
    }

    /** O5: a dish image opens the detail viewer; it swipes to the next dish, adds it, and a tap beside closes it. */
    @Test
    public void detailViewerSwipesAndAdds() {
        FreeTest.start();
        DishListActivity list = open(new Intent(RuntimeEnvironment.getApplication(), DishListActivity.class).putExtra("position", 1));

        cell(list, "Green tea").findViewById(R.id.dish_pic_iv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog detail = ShadowDialog.getLatestDialog();
        assertTrue(detail instanceof DishDetailDialog);
        TextView name = detail.findViewById(R.id.tv_dish_name);
        assertEquals("Green tea", name.getText().toString());
        ((ViewPager) detail.findViewById(R.id.vPager_detail_dialog)).setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Orange juice", name.getText().toString());
        tap(detail.findViewById(R.id.btn_add));
        assertEquals(1, ShoppingCartManager.getInstance().getItemCount(202));
        assertEquals("1", orderCount(list));
        tap(detail.findViewById(R.id.layout_detail_dialog));
        assertFalse(detail.isShowing());
    }
}
