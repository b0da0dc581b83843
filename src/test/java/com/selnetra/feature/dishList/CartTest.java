/*
 * Three tests share the ShoppingCartManager instance, and each starts with FreeTest.start and
 * TestMenu.install before ordering dishes through the manager. The first drives the cart screen by
 * taps and carries its result back to the dish list. The other two assert on what orderDish
 * returns and on the cart's lines.
 */
package com.selnetra.feature.dishList;

import static com.selnetra.feature.dishList.FreeTest.dish;
import static com.selnetra.feature.dishList.FreeTest.tap;
import static com.selnetra.feature.dishList.FreeTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.selnetra.JDDD.R;
import com.selnetra.domain.model.JDDD_Dish;
import com.selnetra.feature.dishList.ui.DishListActivity;
import com.selnetra.feature.dishList.ui.ShoppingCartActivity;
import com.selnetra.manager.DishInfoManager;
import com.selnetra.manager.ShoppingCartManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class CartTest {
    /**
     * The currency sign that the screens put before every price.
     */
    private static final String Y = "\uFFE5";

    /**
     * Builds one string per row child: name, count, subtotal, and a change mark while the update
     * button shows. Only rows laid out in the list are counted.
     */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(text(row, R.id.tv_item_name) + " x" + text(row, R.id.tv_item_count) + " " + text(row, R.id.tv_subtotal)
                    + (row.findViewById(R.id.button_update).getVisibility() == View.VISIBLE ? " [change]" : ""));
        }
        return rows;
    }

    /** The dish list's cart shows the lines and total; edit mode changes counts, removes and updates lines; back shows the new count. */
    @Test
    public void reviewChangeRemoveAndUpdate() {
        FreeTest.start();
        TestMenu.install();
        ShoppingCartManager.getInstance().orderDish(dish(101), 1);
        ShoppingCartManager.getInstance().orderDish(dish(102), 1);
        ShoppingCartManager.getInstance().orderDish(dish(201), 2);
        DishListActivity dishes = DishListActivityTest.open(0);
        tap(dishes.findViewById(R.id.btn_shopping_cart));
        Intent open = shadowOf(dishes).getNextStartedActivity();
        ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class, open).setup().get();
        FreeTest.settle();
        ListView list = cart.findViewById(R.id.lv_shopping_cart);
        View screen = cart.getWindow().getDecorView();
        // Total check: 12 + 15.5 + 2 × 3 = 33.5.
        assertEquals(List.of("Fried rice x1 " + Y + "12", "Beef noodles - Regular x1 " + Y + "15.5 [change]", "Green tea x2 " + Y + "6"), rows(list));
        assertEquals(Y + "33.5", text(screen, R.id.tv_total_price));

        tap(cart.findViewById(R.id.btn_edit));
        // Green tea goes to 3 for 9; deleting Fried rice then moves the remaining lines up by one.
        tap(list.getChildAt(2).findViewById(R.id.btn_increment));
        tap(list.getChildAt(0).findViewById(R.id.button_delete));
        assertEquals(List.of("Beef noodles - Regular x1 " + Y + "15.5 [change]", "Green tea x3 " + Y + "9"), rows(list));
        EditText count = list.getChildAt(1).findViewById(R.id.et_item_count);
        count.setText("0");                                     // typed counts stay within 1..9999
        // Calling the focus listener with false is leaving the field, the moment the typed count
        // is applied. The 0 ends up as 1, so Green tea shows x1 for 3.
        count.getOnFocusChangeListener().onFocusChange(count, false);
        shadowOf(Looper.getMainLooper()).idle();
        tap(list.getChildAt(0).findViewById(R.id.button_update));
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The second type in the popup is Large, which the add button puts on the line: 19 + 3 =
        // 22.
        tap(((ViewGroup) popup.findViewById(R.id.tfl_type)).getChildAt(1));
        tap(popup.findViewById(R.id.btn_add));
        assertEquals(List.of("Beef noodles - Large x1 " + Y + "19 [change]", "Green tea x1 " + Y + "3"), rows(list));
        assertEquals(Y + "22", text(screen, R.id.tv_total_price));
        // The line's selected dish is now the one with ID 104.
        assertEquals(104, ShoppingCartManager.getInstance().getCart().get(0).getSelectedDish().getID());

        cart.onBackPressed();
        // Robolectric does not deliver results on its own; receiveResult hands the cart's result
        // code to the dish list.
        shadowOf(dishes).receiveResult(open, shadowOf(cart).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", text(dishes.getWindow().getDecorView(), R.id.tv_dishes_count));
    }

    /** Rules: lines merge on dish, sub-dish and taste set (in any order); a limit counts every line of the dish; 9999 caps a line. */
    @Test
    public void cartMergesLinesAndCountsLimitsAcrossThem() {
        FreeTest.start();
        TestMenu.install();
        ShoppingCartManager cart = ShoppingCartManager.getInstance();
        // orderDish returns the cart's total count after the add, or 0 when it refuses, as the
        // sequence 2, 3, 4, 5 below shows.
        assertEquals(2, cart.orderDish(dish(102, 1, 4), 2));
        assertEquals(3, cart.orderDish(dish(102, 4, 1), 1));       // same tastes, other order: merged
        assertEquals(4, cart.orderDish(dish(102, 1), 1));          // other tastes: a new line
        JDDD_Dish large = dish(102);
        large.setSelectedSubDishIdx(0);
        assertEquals(5, cart.orderDish(large, 1));                 // other sub-dish: a new line
        // The lines are: tastes 1 and 4 with count 3, taste 1 alone, and the other sub-dish.
        assertEquals(3, cart.getCart().size());
        assertEquals(3, cart.getCart().get(0).getCount());

        DishInfoManager.getInstance().getDish(102).setMaxSubmitQuantity(6);
        assertEquals(0, cart.orderDish(dish(102), 2));              // 5 in three lines + 2 > 6: refused
        // 5 + 1 = 6 reaches the limit exactly and is accepted.
        assertEquals(6, cart.orderDish(dish(102), 1));
        DishInfoManager.getInstance().getDish(202).setMaxQuantityPerOrder(1);
        assertEquals(7, cart.orderDish(dish(202), 1));
        // With at most 1 per order, a second unit of 202 is refused.
        assertEquals(0, cart.orderDish(dish(202), 1));

        cart.orderDish(dish(201), 9990);
        // 9990 + 9 = 9999 fills the line exactly; the total is that line plus the 7 other items.
        assertEquals(7 + 9999, cart.orderDish(dish(201), 9));
        assertEquals(7 + 9999, cart.orderDish(dish(201), 1));       // past 9999 the add is dropped
        assertEquals(9999, cart.getItemCount(201));
    }

    /** Rule: a menu update drops a line whose dish is sold out, even with its chosen size still served. */
    @Test
    public void validateDropsLineOfSoldOutDish() {
        FreeTest.start();
        TestMenu.install();
        JDDD_Dish large = dish(102);
        large.setSelectedSubDishIdx(0);
        ShoppingCartManager.getInstance().orderDish(large, 1);
        // The menu's dish itself goes sold out while the line keeps sub-dish 0.
        DishInfoManager.getInstance().getDish(102).setAvailable(false);
        ShoppingCartManager.getInstance().validate();
        assertEquals(0, ShoppingCartManager.getInstance().getCart().size());
    }
}
