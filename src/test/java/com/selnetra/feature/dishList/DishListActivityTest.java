/*
 * Drives the dish list screen on a landscape tablet configuration, from the home tile that opens
 * it through filtering, adding to the cart and the detail viewer. Each test first calls
 * FreeTest.start, which empties the app folder and cart and resets the tap debounce, then writes
 * menu or per-dish settings, and only then opens the screen, so the activity is built from them.
 * Taste groups, item files and category settings are also followed by DishInfoManager.reload
 * before open. open builds the activity for a category position and waits for loading to end.
 * shown, cell and orderCount then read only the page currently shown and the cart badge, and the
 * tests assert on those.
 */
package com.selnetra.feature.dishList;

import static com.selnetra.feature.dishList.FreeTest.tap;
import static com.selnetra.feature.dishList.FreeTest.text;
import static com.selnetra.feature.dishList.FreeTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.selnetra.EasyOrder;
import com.selnetra.JDDD.R;
import com.selnetra.bean.CategorySettingObj;
import com.selnetra.bean.TasteGroupObj;
import com.selnetra.bean.TasteObj;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.FileUtils;
import com.selnetra.data.local.DishSetting;
import com.selnetra.db.DBManager;
import com.selnetra.domain.model.JDDD_Dish;
import com.selnetra.feature.dishList.ui.DishListActivity;
import com.selnetra.feature.dishList.ui.DishSearchActivity;
import com.selnetra.feature.dishList.ui.MainActivity;
import com.selnetra.feature.dishList.ui.ShoppingCartActivity;
import com.selnetra.feature.launch.Waits;
import com.selnetra.manager.DishInfoManager;
import com.selnetra.manager.ShoppingCartManager;
import com.selnetra.ui.dialog.DishDetailDialog;
import com.selnetra.ui.widget.myview.TextureVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The qualifiers give a 1024x768 landscape mdpi screen, so every test in the class lays out the
 * same tablet-sized views.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class DishListActivityTest {
    /**
     * Prices in the add popup carry this prefix directly, as in Y + "54", while the struck
     * original price has a space after it.
     */
    private static final String Y = "\uFFE5"; // the demo's currency symbol

    /**
     * Passes the category index as the "position" extra, the same extra a home tile's intent
     * carries (0 for the first tile, as browseByCategoryAndTag checks). setup runs the activity
     * through create, start and resume.
     */
    static DishListActivity open(int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DishListActivity.class).putExtra("position", position);
        DishListActivity list = Robolectric.buildActivity(DishListActivity.class, intent).setup().get();
        // Dishes appear only after the looper has run, so this waits until a name is shown and the
        // loading bar is hidden. waitUntil gives up after 200 rounds without failing, so a list
        // that never loads fails at the caller's next assertion instead.
        FreeTest.waitUntil(() -> !shown(list).isEmpty() && list.findViewById(R.id.loading_bar).getVisibility() != View.VISIBLE);
        return list;
    }

    /** Names of the dishes on the page shown, or in the sectioned list (infinite scroll). */
    static List<String> shown(DishListActivity list) {
        ViewPager pager = list.findViewById(R.id.vPager);
        // In paged mode the ViewPager is visible; otherwise the sectioned RecyclerView holds the
        // dishes. texts descends only into the pager child whose left edge equals the pager's
        // scroll offset, so only the current page's names come back.
        return texts(pager.getVisibility() == View.VISIBLE ? pager : list.findViewById(R.id.recyclerView), R.id.dish_name_tv);
    }

    /** The cell of a dish on the page shown. */
    static View cell(DishListActivity list, String name) {
        ViewPager pager = list.findViewById(R.id.vPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Each pager child is a page whose first child is the RecyclerView of its dish cells.
            RecyclerView dishes = (RecyclerView) ((ViewGroup) pager.getChildAt(i)).getChildAt(0);
            // The left-edge check sits in the loop condition, so pages other than the one shown
            // are skipped whole and a cell off screen is never returned.
            for (int j = 0; pager.getChildAt(i).getLeft() == pager.getScrollX() && j < dishes.getChildCount(); j++) {
                if (text(dishes.getChildAt(j), R.id.dish_name_tv).equals(name)) return dishes.getChildAt(j);
            }
        }
        // An AssertionError fails the test with the dish name rather than returning null to the
        // caller.
        throw new AssertionError(name + " not shown");
    }

    /**
     * Reads the cart count badge as text from the whole window, e.g. "2" after two adds.
     */
    private static String orderCount(DishListActivity list) {
        return text(list.getWindow().getDecorView(), R.id.tv_dishes_count);
    }

    /**
     * The custom add panel opens as a PopupWindow, so right after a tap on a dish's add button the
     * newest popup is that panel.
     */
    private static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /**
     * A home tile opens its category; the tags (All, its tags, Others) filter it; the pull-down list changes category;
     * a finger on each button of the bar runs its job.
     */
    @Test
    public void browseByCategoryAndTag() {
        // start clears the app folder and the cart, so the menu and the search flag are set after
        // it. The returned intent is the one the start page's logo launched.
        Intent intent = FreeTest.start();
        TestMenu.install();
        CommonUtils.setSearchItemEnabled(true);
        ShoppingCartManager.getInstance().orderDish(FreeTest.dish(201), 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Lets the home grid load and lay out before its first tile is clicked.
        FreeTest.settle();
        ((RecyclerView) main.findViewById(R.id.recyclerView_category)).getChildAt(0).performClick();
        // Robolectric only records the started intent and does not launch it, so the test checks
        // its position and then opens the list itself with the same value.
        assertEquals(0, shadowOf(main).getNextStartedActivity().getIntExtra("position", -1));
        DishListActivity list = open(0);
        assertEquals("Mains", text(list.getWindow().getDecorView(), R.id.tv_dish_list_title));
        assertEquals(List.of("Fried rice", "Beef noodles", "Chicken curry"), shown(list));

        ViewGroup tags = list.findViewById(R.id.layout_tag_button);
        assertEquals(List.of("All", "Rice", "Noodles", "Others"), texts(tags, R.id.tv_name));
        List<List<String>> filtered = new ArrayList<>();
        // The loop starts at 1 to skip All; settling after each click lets the filtered list
        // rebuild before it is read.
        for (int i = 1; i < tags.getChildCount(); i++) {
            tags.getChildAt(i).performClick();
            FreeTest.settle();
            filtered.add(shown(list));
        }
        // Others holds Chicken curry, the one Mains dish under neither the Rice nor the Noodles
        // tag.
        assertEquals(List.of(List.of("Fried rice"), List.of("Beef noodles"), List.of("Chicken curry")), filtered);

        Waits.touch(list.findViewById(R.id.btn_pull_down_menu));
        // Row 1 of the pull-down ListView is the second category; touching its title loads that
        // category's dishes in the background, hence the wait for Green tea.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Waits.touch(((ListView) menu.getContentView().findViewById(R.id.menu_lv)).getChildAt(1).findViewById(R.id.btn_category_title));
        FreeTest.waitUntil(() -> shown(list).contains("Green tea"));
        // Choosing a row also closes the pull-down menu.
        assertFalse(menu.isShowing());
        assertEquals(List.of("Green tea", "Orange juice"), shown(list));

        Waits.touch(list.findViewById(R.id.btn_dish_search));
        // started consumes the recorded intent, so each check sees only the screen started by the
        // touch just before it.
        assertEquals(DishSearchActivity.class.getName(), FreeTest.started(list));
        Waits.touch(list.findViewById(R.id.btn_shopping_cart));
        assertEquals(ShoppingCartActivity.class.getName(), FreeTest.started(list));
        Waits.touch(list.findViewById(R.id.btn_back));
        // Back finishes the list instead of starting another screen.
        assertTrue(list.isFinishing());
    }

    /** Horizontal category list over pages; vertical list over the infinite scroll, its headers under the display name; the left panel when home is skipped. */
    @Test
    public void categoryListModesAndLeftPanel() {
        FreeTest.start();
        TestMenu.install();
        // Mode 1 puts the categories in a horizontal RadioGroup; its two buttons are Mains and
        // Drinks.
        CommonUtils.setMenuCategoryListDisplayMode(1);
        DishListActivity list = open(0);
        RadioGroup horizontal = list.findViewById(R.id.rdoBtn_category);
        assertEquals(2, horizontal.getChildCount());
        horizontal.getChildAt(1).performClick();
        FreeTest.waitUntil(() -> shown(list).contains("Green tea"));
        assertEquals(List.of("Green tea", "Orange juice"), shown(list));

        // Copies category 1's settings with a display name and saves them to the settings file;
        // reload makes DishInfoManager read the file before the next open.
        CategorySettingObj mains = new CategorySettingObj(DishInfoManager.getInstance().getCategory(1));
        mains.setDisplayName("Kitchen");                // as the category settings store it
        FileUtils.saveCategorySettingObjMap(new HashMap<>(Map.of(1, mains)));
        DishInfoManager.getInstance().reload();
        // Mode 2 shows the vertical category list, and infinite scroll replaces the pager with one
        // sectioned RecyclerView.
        CommonUtils.setMenuCategoryListDisplayMode(2);
        CommonUtils.setItemListInfiniteScrollEnabled(true);
        DishListActivity scroll = open(0);
        View sections = scroll.findViewById(R.id.recyclerView);
        // Each header joins the display name and the tag, e.g. "Kitchen > Rice"; subList keeps the
        // first two because later sections follow.
        assertEquals(List.of("Kitchen > Rice", "Kitchen > Noodles"), texts(sections, R.id.tv_header_title).subList(0, 2));
        ListView vertical = scroll.findViewById(R.id.lv_item_category);
        // A click on row 1 of the vertical list moves the list to Drinks. Drinks has no display
        // name set, so its header keeps the category's own name.
        vertical.getChildAt(1).findViewById(R.id.btn_category_title).performClick();
        FreeTest.waitUntil(() -> shown(scroll).contains("Orange juice"));
        assertTrue(texts(sections, R.id.tv_header_title).contains("Drinks"));

        // With the home screen skipped, the first back keeps the activity and shows the left panel
        // with its History button. The second back is waited on until layout_menu has left the
        // view tree.
        CommonUtils.setSkipMainPage(true);
        scroll.onBackPressed();
        FreeTest.settle();
        assertEquals(View.VISIBLE, scroll.findViewById(R.id.btn_history).getVisibility());
        assertFalse(scroll.isFinishing());
        scroll.onBackPressed();
        FreeTest.waitUntil(() -> scroll.findViewById(R.id.layout_menu) == null);
        assertNull(scroll.findViewById(R.id.layout_menu));
    }

    /** "+" adds one to the cart and the badges; past a dish's submit or per-order limit the add is refused with an alert. */
    @Test
    public void quickAddRespectsLimits() {
        FreeTest.start();
        Map<String, DishSetting> settings = new HashMap<>();
        // Dish 201 may be submitted at most 2 times, and dish 202 at most once per order; open(1)
        // shows the Drinks page.
        TestMenu.setting(settings, 201).m_MaxSubmitQuantity = 2;
        TestMenu.setting(settings, 202).m_MaxQuantityPerOrder = 1;
        TestMenu.save(settings);
        DishListActivity list = open(1);

        // Each tap first advances the clock 600 ms, past the 500 ms debounce, so all three taps
        // count: two add and the third is refused.
        for (int i = 0; i < 3; i++) tap(cell(list, "Green tea").findViewById(R.id.btn_add));
        assertEquals(2, ShoppingCartManager.getInstance().getItemCount(201));
        assertEquals("2", orderCount(list));
        assertEquals("2", text(cell(list, "Green tea"), R.id.tv_dish_ordered_count));
        assertAlert(R.string.prompt_exceed_add_to_cart_limit);

        // The first tap on Orange juice adds one, giving 2 + 1 = 3. The second passes the
        // per-order limit of 1, and the count stays 3.
        tap(cell(list, "Orange juice").findViewById(R.id.btn_add));
        tap(cell(list, "Orange juice").findViewById(R.id.btn_add));
        assertEquals("3", orderCount(list));
        assertAlert(R.string.prompt_exceed_quantity_per_order);
    }

    /** The app-wide alert is up with this title; confirming closes it. */
    private static void assertAlert(int title) {
        // Takes the newest AlertDialog and compares its title with the string resource. Clicking
        // the positive button and idling the looper lets the dismissal run before isShowing is
        // checked.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(title), shadowOf(alert).getTitle().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(alert.isShowing());
    }

    /** Custom add picks the sub-dish, tastes by their groups' rules (required, single, max) and the quantity; the price follows. */
    @Test
    public void customAddPicksSubDishTastesAndQuantity() {
        FreeTest.start();
        TestMenu.install();
        // Taste selection is switched on; the popup then shows one taste row per group.
        CommonUtils.setTasteSelectable(true);
        // Spice is required, single choice, has Mild (taste 1) preset and offers tastes 1 to 3.
        // Extras is optional, multi choice and capped at 2, with tastes 4 to 6. Its selected value
        // 0 matches no id, so nothing is preset.
        tasteGroup(1, "Spice", true, false, 0, 1, 1, 2, 3);
        tasteGroup(2, "Extras", false, true, 2, 0, 4, 5, 6);
        // The groups were written through DBManager, so reload makes them reach DishInfoManager
        // before the list opens.
        DishInfoManager.getInstance().reload();
        DishListActivity list = open(0);

        tap(cell(list, "Beef noodles").findViewById(R.id.btn_add));
        View popup = popup();
        ViewGroup types = popup.findViewById(R.id.tfl_type);
        ViewGroup spice = popup.findViewById(R.id.tfl_taste1);
        ViewGroup extras = popup.findViewById(R.id.tfl_taste2);
        tap(types.getChildAt(1));                   // Large 19
        tap(spice.getChildAt(0));                   // Mild, preset and required: stays
        tap(spice.getChildAt(2));                   // Extra spicy +1 replaces it
        tap(extras.getChildAt(0));                  // Egg +2
        tap(extras.getChildAt(1));                  // Beef +5
        tap(extras.getChildAt(2));                  // Onion: over the max of 2
        tap(popup.findViewById(R.id.btn_quantity_add));
        // The summary lists the sub-dish and then the tastes. Mild was replaced, and Onion never
        // joined because of the max.
        assertEquals("Large, Extra spicy, Egg, Beef", text(popup, R.id.tv_selected));
        // Large 19 plus Extra spicy 1, Egg 2 and Beef 5 is 27; the quantity of 2 gives 54.
        assertEquals(Y + "54", text(popup, R.id.tv_total_price));
        tap(popup.findViewById(R.id.btn_add));

        JDDD_Dish line = ShoppingCartManager.getInstance().getCart().get(0);
        // The cart line holds the chosen sub-dish (104, the Large chip) and the quantity, not the
        // parent dish.
        assertEquals(104, line.getSelectedDish().getID());
        assertEquals(2, line.getCount());
        assertEquals("[Extra spicy, Egg, Beef]", line.getTasteList().toString());
        assertEquals("2", orderCount(list));
    }

    /**
     * Builds a taste group for dish 102 and saves it. Each id becomes a selectable taste, preset
     * only when it equals selected. The tastes are attached under group.getId(), read after
     * saveTasteGroup has run.
     */
    private static void tasteGroup(int seq, String name, boolean required, boolean multi, int max, int selected, int... tasteIds) {
        TasteGroupObj group = new TasteGroupObj(102, seq, name);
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
        DBManager.getInstance().updateTasteGroupTastes(group.getId(), 102, tastes);
    }

    /** Rules: a hidden sub-dish has no chip and the chips pick the dishes they show; the limit caps the quantity; a discount strikes the list price. */
    @Test
    public void customAddSkipsHiddenSubDishAndKeepsLimit() {
        FreeTest.start();
        TestMenu.install();
        Map<String, DishSetting> settings = new HashMap<>();
        // Hides sub-dish 104 and gives dish 102 a submit limit of 2 and a discount price of 14.
        TestMenu.setting(settings, 104).m_IsHidden = true;
        DishSetting noodles = TestMenu.setting(settings, 102);
        noodles.m_MaxSubmitQuantity = 2;
        noodles.m_DiscountPrice = 14;
        TestMenu.save(settings);
        DishListActivity list = open(0);

        tap(cell(list, "Beef noodles").findViewById(R.id.btn_add));
        View popup = popup();
        ViewGroup types = popup.findViewById(R.id.tfl_type);
        // Only two chips remain because the hidden sub-dish gets none; chip 1 is Small at 12.
        assertEquals(2, types.getChildCount());
        assertEquals("Small " + Y + "12", ((TextView) ((ViewGroup) types.getChildAt(1)).getChildAt(0)).getText().toString());
        // Three taps would take the quantity from 1 to 4, but the limit stops it at 2: 14 x 2 =
        // 28, with the list price struck beside it.
        for (int i = 0; i < 3; i++) tap(popup.findViewById(R.id.btn_quantity_add));
        assertEquals(Y + "28", text(popup, R.id.tv_total_price));
        assertEquals(Y + " 31", text(popup, R.id.tv_original_price));
        // Picking Small keeps the quantity of 2 and prices it at 12 x 2 = 24.
        tap(types.getChildAt(1));
        assertEquals(Y + "24", text(popup, R.id.tv_total_price));
        tap(popup.findViewById(R.id.btn_add));
        JDDD_Dish line = ShoppingCartManager.getInstance().getCart().get(0);
        assertEquals(105, line.getSelectedDish().getID());
        assertEquals(2, line.getCount());
    }

    /** A dish image opens the detail viewer: its video plays first, a thumbnail picks an image, a swipe goes on to the next dish, which is added; a tap beside closes it. */
    @Test
    public void detailViewerShowsVideoAndImagesAndAdds() throws IOException {
        FreeTest.start();
        String dir = EasyOrder.getInstance().getItemRscDir();
        // Rewrites the Drinks item file so Green tea has a main image and a second image, while
        // Orange juice has none.
        try (FileWriter drinks = new FileWriter(dir + "2.txt")) {
            drinks.write("{\"cat_no\":\"2\",\"menu_items\":[{\"mi_no\":\"201\",\"cat_no\":\"2\",\"mi_name1\":\"Green tea\",\"price1\":3.0,\"mi_descript\":\"\","
                    + "\"mi_bimg\":\"tea.png\",\"mi_bimg1\":\"tea1.png\"},"
                    + "{\"mi_no\":\"202\",\"cat_no\":\"2\",\"mi_name1\":\"Orange juice\",\"price1\":5.0,\"mi_descript\":\"\"}]}");
        }
        new File(ConstantsValue.VIDEO_DIR_PATH).mkdirs();
        // Gives dish 201 an 8x6 PNG preview and an empty video file; the media provider reports 10
        // seconds for any source so the shadow player can prepare and play.
        try (FileOutputStream preview = new FileOutputStream(ConstantsValue.VIDEO_DIR_PATH + "201.prv")) {
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, preview);
        }
        new FileOutputStream(ConstantsValue.VIDEO_DIR_PATH + "201.vdo").close();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        CommonUtils.setVideoPlaybackEnabled(true);      // as a licence with video leaves it
        CommonUtils.setSwipeNextImageEnabled(true);
        // Reloads so the rewritten item file is read; the per-dish setting then marks 201's video
        // as playable.
        DishInfoManager.getInstance().reload();
        Map<String, DishSetting> settings = new HashMap<>();
        TestMenu.setting(settings, 201).m_VideoPlayable = true;
        TestMenu.save(settings);
        DishListActivity list = open(1);

        cell(list, "Green tea").findViewById(R.id.dish_pic_iv).performClick();
        FreeTest.settle();
        Dialog detail = ShadowDialog.getLatestDialog();
        assertTrue(detail instanceof DishDetailDialog);
        View screen = detail.getWindow().getDecorView();
        assertEquals("Green tea", text(screen, R.id.tv_dish_name));
        ViewPager pages = detail.findViewById(R.id.vPager_detail_dialog);
        assertEquals(4, pages.getAdapter().getCount());          // tea: video, image, sub-image; juice
        // Green tea has three pages, so the fourth thumbnail slot is gone.
        assertEquals(View.GONE, detail.findViewById(R.id.layout_item_thumbnail4).getVisibility());
        assertTrue(videoPlayer(detail.findViewById(R.id.videoView)).isPlaying());

        // Thumbnail 3 jumps to page 2, the second image; leaving the video page removes the video
        // view.
        detail.findViewById(R.id.layout_item_thumbnail3).performClick();
        FreeTest.settle();
        assertEquals(2, pages.getCurrentItem());
        assertNull(detail.findViewById(R.id.videoView));
        // Moving to page 3 without animation stands for the swipe; idling runs the page change,
        // which puts Orange juice's name in the header.
        pages.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Orange juice", text(screen, R.id.tv_dish_name));
        // The add button now adds the dish on screen, so 202 enters the cart and the badge on the
        // list behind reads 1.
        tap(detail.findViewById(R.id.btn_add));
        assertEquals(1, ShoppingCartManager.getInstance().getItemCount(202));
        assertEquals("1", orderCount(list));
        // A tap on the dialog's outer layout closes it.
        tap(detail.findViewById(R.id.layout_detail_dialog));
        assertFalse(detail.isShowing());
    }

    /** Full-screen image mode: a finger's tap on the raised details panel, beside Add, leaves the panel up. */
    @Test
    public void detailPanelStaysUpOnTapBesideAdd() {
        FreeTest.start();
        // Mode 1 is the full-screen image mode, in which the details panel can be raised.
        CommonUtils.setItemDisplayMode(1);
        DishListActivity list = open(1);
        cell(list, "Green tea").findViewById(R.id.dish_pic_iv).performClick();
        FreeTest.settle();
        Dialog detail = ShadowDialog.getLatestDialog();
        View panel = detail.findViewById(R.id.layout_dish_detail);
        // A tap on the info title raises the panel; settling lets its movement finish before its Y
        // is recorded.
        tap(detail.findViewById(R.id.layout_dish_info_title));
        FreeTest.settle();
        float raised = panel.getY();
        View addRow = detail.findViewById(R.id.layout_button_add);
        int[] row = new int[2];
        addRow.getLocationInWindow(row);
        // Window coordinates of the Add row's vertical centre, so the touch lands on that row at x
        // 300.
        float y = row[1] + addRow.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A raw down and up, 80 ms apart, go through the window's touch dispatch as a finger's
        // would, which performClick would bypass.
        detail.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, y, 0));
        detail.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now + 80, MotionEvent.ACTION_UP, 300, y, 0));
        FreeTest.settle();
        assertTrue(detail.isShowing());
        // Delta 0: the panel must not have moved at all.
        assertEquals(raised, panel.getY(), 0);
    }

    /**
     * Reads TextureVideoView's private m_MediaPlayer by reflection so tests can ask whether it is
     * playing; MainActivityTest uses it for the home background video too. A failed lookup fails
     * the test.
     */
    static MediaPlayer videoPlayer(View video) {
        try {
            Field player = TextureVideoView.class.getDeclaredField("m_MediaPlayer");
            player.setAccessible(true);
            return (MediaPlayer) player.get(video);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
