/*
 * Tests the hot-sale leaderboard, which ranks the dishes of saved orders by the counts sold.
 * saveOrder writes orders as a submit would; the home screen's button then opens the leaderboard,
 * whose rows are read once loaded. The test also adds a row to the cart and checks the cart and
 * back buttons.
 */
package com.selnetra.feature.dishList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.selnetra.JDDD.R;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.domain.model.JDDD_Dish;
import com.selnetra.domain.model.JDDD_Order;
import com.selnetra.feature.dishList.ui.HotSaleLeaderboardActivity;
import com.selnetra.feature.dishList.ui.MainActivity;
import com.selnetra.feature.dishList.ui.ShoppingCartActivity;
import com.selnetra.feature.launch.Waits;
import com.selnetra.manager.OrderManager;
import com.selnetra.manager.ShoppingCartManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Same landscape tablet configuration as the other screen tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class HotSaleLeaderboardActivityTest {

    /** Saves an order of (dish id, count) pairs, as a submit does. */
    private static void saveOrder(String id, int... dishCounts) {
        // dishCounts alternates dish id and count, so it needs an even length; each pair becomes a
        // menu dish copy with that count.
        List<JDDD_Dish> dishes = new ArrayList<>();
        for (int i = 0; i < dishCounts.length; i += 2) {
            JDDD_Dish dish = FreeTest.dish(dishCounts[i]);
            dish.setCount(dishCounts[i + 1]);
            dishes.add(dish);
        }
        JDDD_Order order = new JDDD_Order();
        order.setID(id);
        order.setTableCode("7");
        order.setOrderTime("2026-12-16 12:00:00");
        order.setDishList(dishes);
        // The total is computed before saving; assertTrue fails the test here if the save does not
        // go through.
        order.updateTotalPrice();
        assertTrue(OrderManager.saveOrder(order));
    }

    /**
     * The leaderboard ranks the saved orders' dishes by count (a sub-dish counts for its dish); a row adds to the cart;
     * a finger on the cart button opens the cart, on back leaves.
     */
    @Test
    public void leaderboardRanksSalesAndAdds() {
        Intent intent = FreeTest.start();
        TestMenu.install();
        CommonUtils.setHotSaleLeaderboardEnabled(true);
        CommonUtils.setHotSaleLeaderboardShowSalesCount(true);
        // Totals: 201 is 3 + 1 = 4; 104 is a sub-dish of 102, so 2 + 1 = 3; 202 is 2; 101 is 1.
        // That gives the expected order Green tea, Beef noodles, Orange juice, Fried rice.
        saveOrder("O1", 201, 3, 101, 1, 104, 2);
        saveOrder("O2", 202, 2, 201, 1, 102, 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        FreeTest.settle();
        Waits.touch(main.findViewById(R.id.btn_hot_sale));
        HotSaleLeaderboardActivity board = Robolectric.buildActivity(HotSaleLeaderboardActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView rows = board.findViewById(R.id.lv_order_history);
        // Rows load from the saved orders after setup, so the test waits for the first row.
        FreeTest.waitUntil(() -> rows.getChildCount() > 0);

        assertEquals(List.of("No.1", "No.2", "No.3", "No.4"), FreeTest.texts(rows, R.id.sort_tv));
        assertEquals(List.of("Green tea", "Beef noodles", "Orange juice", "Fried rice"), FreeTest.texts(rows, R.id.dish_name_tv));
        assertEquals(List.of("4", "3", "2", "1"), FreeTest.texts(rows, R.id.quantity_tv));
        // The first row is Green tea, so its add puts 201 into the cart and the badge reads 1.
        Waits.touch(rows.getChildAt(0).findViewById(R.id.btn_add));
        assertEquals(1, ShoppingCartManager.getInstance().getItemCount(201));
        assertEquals("1", FreeTest.text(board.getWindow().getDecorView(), R.id.tv_dishes_count));

        Waits.touch(board.findViewById(R.id.btn_shopping_cart));
        assertEquals(ShoppingCartActivity.class.getName(), FreeTest.started(board));
        Waits.touch(board.findViewById(R.id.btn_back));
        assertTrue(board.isFinishing());
    }
}
