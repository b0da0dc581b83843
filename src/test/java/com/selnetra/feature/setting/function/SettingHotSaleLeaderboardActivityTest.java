/*
 * Checks the hot-sale leaderboard settings end to end. Orders go in through the shopping cart
 * before the settings page turns the board on, switches auto update, picks 20 records and asks for
 * an immediate update, which writes a ranking file. A later order is then submitted, and fresh
 * main and leaderboard screens are built so they read the stored settings. submit resets the cart
 * each time, so each call makes exactly one order.
 */
package com.selnetra.feature.setting.function;

import static com.selnetra.feature.setting.SettingsFlow.click;
import static com.selnetra.feature.setting.SettingsFlow.tick;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selnetra.JDDD.R;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.FileUtils;
import com.selnetra.feature.dishList.ui.HotSaleLeaderboardActivity;
import com.selnetra.feature.dishList.ui.MainActivity;
import com.selnetra.feature.dishList.ui.ShoppingCartActivity;
import com.selnetra.feature.setting.SettingsFlow;
import com.selnetra.feature.setting.ui.SettingActivity;
import com.selnetra.feature.setting.ui.function.SettingHotSaleLeaderboardActivity;
import com.selnetra.manager.DishInfoManager;
import com.selnetra.manager.ShoppingCartManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingHotSaleLeaderboardActivityTest {

    /**
     * The leaderboard switched on shows on the main screen; "update now" ranks the saved orders, and with
     * auto update off the leaderboard shows that ranking (not later orders) with the sales counts, up to the
     * chosen number of records.
     */
    @Test
    public void leaderboardSettingsShapeTheLeaderboard() {
        MainActivity main = SettingsFlow.freeTestMain();
        // Pairs of dish id and count: 102 ×3 and 201 ×1 at table T102.
        submit(102, 3, 201, 1);
        submit(201, 1, 101, 1);
        SettingActivity hub = SettingsFlow.openHub(main);
        SettingHotSaleLeaderboardActivity settings = click(hub, R.id.btn_hot_sale_leaderboard, SettingHotSaleLeaderboardActivity.class);
        tick(settings.findViewById(R.id.tBtn_show_leaderboard));
        tick(settings.findViewById(R.id.tBtn_hot_sale_auto_update));
        tick(settings.findViewById(R.id.rdoBtn_leaderboard_20_records));
        SettingsFlow.tap(settings.findViewById(R.id.btn_update_now));
        // The update runs only after the confirmation dialog's positive button is pressed.
        SettingsFlow.press(AlertDialog.BUTTON_POSITIVE);
        // The wait ends once a ranking file can be loaded.
        SettingsFlow.await("the ranking file", () -> FileUtils.loadItemSalesCountList() != null);
        assertEquals(20, CommonUtils.getHotSaleLeaderboardRecord());

        // This order comes after the ranking. If it were counted, 101 would total 10 and lead the
        // board.
        submit(101, 9);
        // A new main screen is built so it reads the leaderboard switch as stored.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.layout_hot_sale).getVisibility());
        HotSaleLeaderboardActivity board = Robolectric.buildActivity(HotSaleLeaderboardActivity.class).setup().get();
        ListView list = board.findViewById(R.id.lv_order_history);
        // The adapter can be set after setup returns, so the wait covers it.
        SettingsFlow.await("the leaderboard", () -> list.getAdapter() != null);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing a null convertView builds a fresh row for every position, whether or not it
            // is on screen.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.dish_name_tv)).getText() + " " + ((TextView) row.findViewById(R.id.quantity_tv)).getText());
        }
        // Totals from the two earlier orders: 102 has 3, 201 has 1+1 = 2 and 101 has 1. The 9
        // ordered later are absent.
        assertEquals(List.of("Beef noodles 3", "Green tea 2", "Fried rice 1"), rows);
    }

    /** Submits an order of (dish id, count) pairs from the cart, as a guest does (print mode, no printer on). */
    private static void submit(int... dishCounts) {
        ShoppingCartManager.getInstance().reset();
        // Arguments are read in pairs; an odd count would index past the end.
        for (int i = 0; i < dishCounts.length; i += 2) {
            ShoppingCartManager.getInstance().orderDish(DishInfoManager.getInstance().getDish(dishCounts[i]), dishCounts[i + 1]);
        }
        ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        ((TextView) cart.findViewById(R.id.btn_table_num)).setText("T" + dishCounts[0]);
        AlertDialog before = SettingsFlow.alert();
        SettingsFlow.tap(cart.findViewById(R.id.btn_commit));
        // The order counts as saved only when a new alert carries the commit-success message.
        SettingsFlow.await("the saved order", () -> SettingsFlow.alert() != before
                && SettingsFlow.message(SettingsFlow.alert()).equals(cart.getString(R.string.commit_success)));
    }
}
