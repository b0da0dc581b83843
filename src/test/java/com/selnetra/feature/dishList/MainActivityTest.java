/*
 * Tests the home screen: category tiles in each display mode, the cart and unread-order badges,
 * the background video, and the buttons that start other screens. home builds MainActivity from
 * the start intent and settles, so a second call after settings change builds a fresh screen from
 * them. saveUnreadOrder stores an unread order of one Green tea; the unread badge counts such
 * orders, as with an order arriving from another tablet.
 */
package com.selnetra.feature.dishList;

import static com.selnetra.feature.dishList.FreeTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnetra.EasyOrder;
import com.selnetra.JDDD.R;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.domain.model.JDDD_Order;
import com.selnetra.feature.dishList.ui.DishSearchActivity;
import com.selnetra.feature.dishList.ui.HotSaleLeaderboardActivity;
import com.selnetra.feature.dishList.ui.MainActivity;
import com.selnetra.feature.dishList.ui.ShoppingCartActivity;
import com.selnetra.feature.dishList.ui.adapter.CategoryCircleAdapter;
import com.selnetra.feature.dishList.ui.adapter.CategoryRoundedAdapter;
import com.selnetra.feature.history.ui.HistoryOrderActivity;
import com.selnetra.feature.launch.Waits;
import com.selnetra.feature.setting.ui.SettingActivity;
import com.selnetra.manager.OrderManager;
import com.selnetra.manager.ShoppingCartManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Same landscape tablet configuration as the other screen tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class MainActivityTest {

    /**
     * The unread flag is set before saving, so the order counts toward the History badge; a failed
     * save fails the test here.
     */
    private static void saveUnreadOrder(String id) {
        JDDD_Order order = new JDDD_Order();
        order.setID(id);
        order.setTableCode("3");
        order.setOrderTime("2026-12-16 12:00:00");
        order.setDishList(new ArrayList<>(List.of(FreeTest.dish(201))));
        order.updateTotalPrice();
        order.setUnread(true);
        assertTrue(OrderManager.saveOrder(order));
    }

    /**
     * Settling lets categories, badges and video finish loading before assertions read them.
     */
    private static MainActivity home(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        FreeTest.settle();
        return main;
    }

    /**
     * The home screen shows the demo's categories as tiles (square; 4-6 circles, 7 rounded) with the cart and
     * unread-order counts over the background video; a finger on a tile opens its dishes, on each button its job.
     */
    @Test
    public void homeGridBadgesVideoAndTiles() throws IOException {
        Intent intent = FreeTest.start();
        // Mode 4 draws the tiles with CategoryCircleAdapter.
        CommonUtils.setCategoryDisplayMode(4);
        MainActivity first = home(intent);
        RecyclerView grid = first.findViewById(R.id.recyclerView_category);
        assertTrue(grid.getAdapter() instanceof CategoryCircleAdapter);
        assertEquals(List.of("Mains", "Drinks"), FreeTest.texts(grid, R.id.tv_category_name_white));
        Waits.touch(first.findViewById(R.id.btn_settings));            // no unread order yet: no badge on History
        assertEquals(SettingActivity.class.getName(), FreeTest.started(first));

        // Mode 7 uses CategoryRoundedAdapter. The rest prepares the badges (two of 201 in the
        // cart, one unread order), an empty background video file that the shadow player treats as
        // 10 seconds long, and the flags that bring up the search, hot-sale and pay buttons.
        CommonUtils.setCategoryDisplayMode(7);
        ShoppingCartManager.getInstance().orderDish(FreeTest.dish(201), 2);
        saveUnreadOrder("U1");
        new File(ConstantsValue.VIDEO_DIR_PATH).mkdirs();
        new FileOutputStream(ConstantsValue.VIDEO_BACKGROUND_PATH).close();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        CommonUtils.setVideoPlaybackEnabled(true);      // as a licence with video leaves it
        CommonUtils.setMainBGVideoPlaybackEnabled(true);
        CommonUtils.setSearchItemEnabled(true);
        CommonUtils.setHotSaleLeaderboardEnabled(true);
        CommonUtils.setQRCodePayEnabled(true);
        CommonUtils.setLogoDisplayed(false);
        MainActivity main = home(intent);
        grid = main.findViewById(R.id.recyclerView_category);
        assertTrue(grid.getAdapter() instanceof CategoryRoundedAdapter);
        assertEquals(List.of("Mains", "Drinks"), FreeTest.texts(grid, R.id.tv_category_name_white));
        assertEquals("2", text(main.getWindow().getDecorView(), R.id.dishes_num));
        assertEquals("1", text(main.getWindow().getDecorView(), R.id.tv_unread_num));
        // The background video is the second child of the root layout; the helper reads its
        // player.
        View video = ((ViewGroup) main.findViewById(R.id.layout_root)).getChildAt(1);
        assertTrue(DishListActivityTest.videoPlayer(video).isPlaying());

        CommonUtils.setNotificationSoundId(1);          // the app's own sound (no system ringtone here)
        saveUnreadOrder("U2");                          // as an order from another tablet arrives
        // The new-order broadcast goes through LocalBroadcastManager; idling runs the receiver,
        // which recounts unread orders from 1 to 2.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent("event.network.newOrder"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", text(main.getWindow().getDecorView(), R.id.tv_unread_num));

        Waits.touch(grid.getChildAt(1));
        // Tile 1 passes position 1 to the dish list.
        assertEquals(1, shadowOf(main).getNextStartedActivity().getIntExtra("position", -1));

        // buttons[i] must start screens[i]; started consumes each intent, so every check sees only
        // its own button's screen.
        int[] buttons = {R.id.btn_settings, R.id.btn_history, R.id.btn_hot_sale, R.id.shoppingcart_btn, R.id.btn_dish_search};
        Class<?>[] screens = {SettingActivity.class, HistoryOrderActivity.class, HotSaleLeaderboardActivity.class,
                ShoppingCartActivity.class, DishSearchActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            Waits.touch(main.findViewById(buttons[i]));
            assertEquals(screens[i].getName(), FreeTest.started(main));
        }
        Waits.touch(main.findViewById(R.id.btn_info));
        // Info starts a plain ACTION_VIEW intent, not a screen of the app.
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
        Waits.touch(main.findViewById(R.id.btn_pay));
        // Pay opens a popup rather than a screen.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    /** On a menu without categories and the last row centred: the home screen opens with empty grids. */
    @Test
    public void homeOpensOnEmptyMenuWithCentredLastRow() {
        Intent intent = FreeTest.start();
        CommonUtils.setCategoryViewCenterLastRow(true);
        // Replacing the category list after start leaves the home screen with no categories to
        // build from.
        EasyOrder.getInstance().m_CategoryGroupInfoArray = new ArrayList<>();
        MainActivity main = home(intent);
        // The grid still gets an adapter, but with zero items.
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.recyclerView_category)).getAdapter().getItemCount());
    }
}
