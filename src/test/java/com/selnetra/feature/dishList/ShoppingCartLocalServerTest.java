/*
 * Tests merging of add-on orders once the local server is enabled. The first test goes through the
 * cart: a second commit for table C3 is merged into that table's existing order and logged as an
 * append after the create. The second test calls OrderManager.submitOrder with the local source
 * and checks its status codes and the merge rules. Identical lines add up, totals and discounts
 * add, and a remark's shared first line is kept once. A price change (403) or a count over the
 * per-order limit (400) leaves the stored order unchanged.
 */
package com.selnetra.feature.dishList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnetra.JDDD.R;
import com.selnetra.bean.log.OrderChangeLog;
import com.selnetra.core.model.Money;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.DateUtils;
import com.selnetra.db.DBManager;
import com.selnetra.domain.model.JDDD_Dish;
import com.selnetra.domain.model.JDDD_Order;
import com.selnetra.feature.dishList.ui.MainActivity;
import com.selnetra.manager.DishInfoManager;
import com.selnetra.manager.OrderManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShoppingCartLocalServerTest {
    private static final OrderManager.OrderSource LOCAL = OrderManager.OrderSource.ORDER_SOURCE_LOCAL;

    /** Behind the gate: the state a granted local-server licence leaves, with add-on orders on. */
    private static void localServerWithAddOn() {
        // Turns the local server on with an expiry value, then enables add-on orders and makes
        // add-on the default.
        CommonUtils.setLocalServerEnabled(true, "2099-12-31 0:0:0");
        CommonUtils.setAddOnOrderEnabled(true);
        CommonUtils.setOrderDefaultAddOnEnabled(true);
    }

    /** With the local server on, a second submit for the table is merged into the table's active order. */
    @Test
    public void localServerMergesAddOnIntoTablesOrder() {
        MainActivity main = OrderingStart.freeTestMain();
        localServerWithAddOn();
        // The first commit creates table C3's order with 101 x 2. Confirming dismisses the answer
        // dialog so the next commit can be told apart from it.
        OrderingStart.confirm(OrderingStart.commit(ShoppingCartSubmitTest.cart(main, "C3", 101, 2)));
        OrderingStart.addDish(101, 1);
        OrderingStart.addDish(202, 1);

        // The second commit still reports success, though its dishes end up in the existing order
        // rather than a new one.
        assertEquals(main.getString(R.string.commit_success), OrderingStart.message(OrderingStart.commit(OrderingStart.openCart(main))));
        JDDD_Order order = tableOrder("C3");
        // 101 goes from 2 to 3 in place and 202 is appended as a new line.
        assertEquals("[101x3, 202x1]", lines(order));
        assertEquals("41.00", order.getTotalPrice().toString());
        List<OrderChangeLog> logs = DBManager.getInstance().getOrderChangeLogList(order.getID());
        // The change log lists the append at index 0 and the create at index 1.
        assertEquals(OrderChangeLog.LogAction.APPEND, logs.get(0).getAction());
        assertEquals(OrderChangeLog.LogAction.CREATE, logs.get(1).getAction());
    }

    /**
     * Add-on rules: identical lines add up, totals and discounts add, remarks join after the default remark;
     * a line changed in price refuses the merge (403), and so does a count over the per-order limit (400).
     */
    @Test
    public void addOnMergeRules() {
        OrderingStart.freeTestMain();
        localServerWithAddOn();
        // The first order totals 2 x 12 + 1 x 3 = 27, with a discount price of 20.
        JDDD_Order first = order("R-1", "No MSG\nA", dish(101, 2, 12.0, 2), dish(201, 1, 3.0, 0));
        first.setDiscountPrice(Money.of(20.0));
        assertEquals(200, OrderManager.submitOrder(first, new StringBuilder(), LOCAL));
        JDDD_Order addOn = order("R-2", "No MSG\nB", dish(101, 1, 12.0, 2), dish(102, 1, 15.5, 0));
        // The add-on totals 1 x 12 + 1 x 15.5 = 27.5 and has no discount.
        assertEquals(200, OrderManager.submitOrder(addOn, new StringBuilder(), LOCAL));
        JDDD_Order merged = tableOrder("R1");
        assertEquals("R-1", merged.getID());
        assertEquals("[101x3, 201x1, 102x1]", lines(merged));
        // Merged total: 27 + 27.5 = 54.50. The merged discount adds the add-on's full total to the
        // first discount: 20 + 27.5 = 47.50.
        assertEquals("54.50", merged.getTotalPrice().toString());
        assertEquals("47.50", merged.getDiscountPrice().toString());
        // Both remarks start with "No MSG", so that line is kept once and the rest are joined as
        // "A; B".
        assertEquals("No MSG\nA; B", merged.getRemark());

        // Dish 101 and taste 2 match an existing line, but the price of 13 differs from the stored
        // 12, so the merge is refused with 403.
        assertEquals(403, OrderManager.submitOrder(order("R-3", "", dish(101, 1, 13.0, 2)), new StringBuilder(), LOCAL));
        DishInfoManager.getInstance().getDish(102).setMaxQuantityPerOrder(2);
        StringBuilder err = new StringBuilder();
        // With a limit of 2 for dish 102, one already ordered plus 2 more makes 3, so the merge is
        // refused with 400 and the message goes into err.
        assertEquals(400, OrderManager.submitOrder(order("R-4", "", dish(102, 2, 15.5, 0)), err, LOCAL));
        assertTrue(err.toString(), err.toString().startsWith(RuntimeEnvironment.getApplication().getString(R.string.prompt_exceed_quantity_per_order)));
        // Neither refused submit changed the merged order's lines.
        assertEquals("[101x3, 201x1, 102x1]", lines(tableOrder("R1")));
    }

    private static JDDD_Order order(String id, String remark, JDDD_Dish... dishes) {
        JDDD_Order order = new JDDD_Order();
        order.setID(id);
        order.setTableCode("R1");
        order.setOrderTime(DateUtils.getTime());
        order.setRemark(remark);
        // Every order made here is for table R1. The total is computed from the lines once they
        // are set.
        order.setDishList(List.of(dishes));
        order.updateTotalPrice();
        return order;
    }

    /** A demo dish at the given price, with one taste (id > 0) or none. */
    private static JDDD_Dish dish(int id, int count, double price, int tasteId) {
        JDDD_Dish dish = new JDDD_Dish(DishInfoManager.getInstance().getDish(id));
        dish.setCount(count);
        dish.setPrice(Money.of(price));
        // The taste list is a new ArrayList, so the dish holds a mutable list rather than an
        // immutable List.of.
        dish.setTasteList(new ArrayList<>(tasteId > 0 ? List.of(DishInfoManager.getInstance().getTaste(tasteId)) : List.of()));
        return dish;
    }

    private static JDDD_Order tableOrder(String table) {
        List<JDDD_Order> orders = DBManager.getInstance().getOrderList(0, 0, table, 0);
        // Exactly one stored order is required for the table, so a submit that made a second order
        // instead of merging fails here.
        assertEquals(1, orders.size());
        return orders.get(0);
    }

    private static String lines(JDDD_Order order) {
        List<String> lines = new ArrayList<>();
        for (JDDD_Dish dish : order.getDishList()) {
            lines.add(dish.getID() + "x" + dish.getCount());
        }
        return lines.toString();
    }
}
