package com.selnetra.feature.dishList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.selnetra.JDDD.R;
import com.selnetra.bean.log.OrderChangeLog;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.DateUtils;
import com.selnetra.db.DBManager;
import com.selnetra.domain.model.JDDD_Dish;
import com.selnetra.domain.model.JDDD_Order;
import com.selnetra.domain.model.JDDD_Taste;
import com.selnetra.feature.dishList.ui.MainActivity;
import com.selnetra.manager.AppInfoManager;
import com.selnetra.manager.DishInfoManager;
import com.selnetra.manager.OrderManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShoppingCartLocalServerTest {

    /** O13: with the local server on, a second submit for the same table is merged into that table's active order. */
    @Test
    public void localServerMergesAddOnIntoTablesOrder() {
        MainActivity main = OrderingStart.freeTestMain();
        AppInfoManager.getInstance().setCurrentSystemMode(0);
        enableLocalServerAddOn();
        CommonUtils.setSaveLastTableNum(true);
        CommonUtils.saveLastTableNum("C3");
        OrderingStart.addDish(101, 2);
        AlertDialog first = OrderingStart.commit(OrderingStart.openCart(main));
        OrderingStart.confirm(first);
        OrderingStart.addDish(101, 1);
        OrderingStart.addDish(202, 1);

        AlertDialog second = OrderingStart.commit(OrderingStart.openCart(main));
        assertEquals(main.getString(R.string.commit_success), OrderingStart.message(second));
        JDDD_Order order = tableOrder("C3");
        assertEquals("101x3 202x1", counts(order));
        assertEquals("41.00", order.getTotalPrice().toString());
        List<OrderChangeLog> logs = DBManager.getInstance().getOrderChangeLogList(order.getID());
        assertEquals(OrderChangeLog.LogAction.APPEND, logs.get(0).getAction());
        assertEquals(OrderChangeLog.LogAction.CREATE, logs.get(1).getAction());
    }

    /** O13 add-on merge rules: identical lines add up, totals and discounts add, remarks join; a changed line or a per-order limit refuses the merge. */
    @Test
    public void addOnMergeRules() {
        OrderingStart.freeTestMain();
        enableLocalServerAddOn();
        StringBuilder err = new StringBuilder();
        JDDD_Order first = order("R-1", "No MSG\nA", dish(101, 2, 12.0, 2), dish(201, 1, 3.0, -1));
        first.setDiscountPrice(Double.valueOf(20.0));
        assertEquals(200, OrderManager.submitOrder(first, err, OrderManager.OrderSource.ORDER_SOURCE_LOCAL));

        JDDD_Order addOn = order("R-2", "No MSG\nB", dish(101, 1, 12.0, 2), dish(102, 1, 15.5, -1));
        assertEquals(200, OrderManager.submitOrder(addOn, err, OrderManager.OrderSource.ORDER_SOURCE_LOCAL));
        JDDD_Order merged = tableOrder("R1");
        assertEquals("R-1", merged.getID());
        assertEquals("101x3 201x1 102x1", counts(merged));
        assertEquals("54.50", merged.getTotalPrice().toString());
        assertEquals("47.50", merged.getDiscountPrice().toString());
        assertEquals("No MSG\nA; B", merged.getRemark());

        JDDD_Order changedPrice = order("R-3", "", dish(101, 1, 13.0, 2));
        assertEquals(403, OrderManager.submitOrder(changedPrice, new StringBuilder(), OrderManager.OrderSource.ORDER_SOURCE_LOCAL));
        DishInfoManager.getInstance().getDish(102).setMaxQuantityPerOrder(2);
        StringBuilder limitErr = new StringBuilder();
        JDDD_Order overLimit = order("R-4", "", dish(102, 2, 15.5, -1));
        assertEquals(400, OrderManager.submitOrder(overLimit, limitErr, OrderManager.OrderSource.ORDER_SOURCE_LOCAL));
        assertTrue(limitErr.toString(), limitErr.toString().startsWith(main().getString(R.string.prompt_exceed_quantity_per_order)));
        assertEquals("101x3 201x1 102x1", counts(tableOrder("R1")));
    }

    private static android.content.Context main() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    private static void enableLocalServerAddOn() {
        CommonUtils.setLocalServerEnabled(true, "2099-12-31 0:0:0");
        CommonUtils.setAddOnOrderEnabled(true);
        CommonUtils.setOrderDefaultAddOnEnabled(true);
    }

    private static JDDD_Order order(String id, String remark, JDDD_Dish... dishes) {
        JDDD_Order order = new JDDD_Order();
        order.setID(id);
        order.setTableCode("R1");
        order.setOrderTime(DateUtils.getTime());
        order.setRemark(remark);
        order.setDishList(List.of(dishes));
        order.updateTotalPrice();
        return order;
    }

    private static JDDD_Dish dish(int id, int count, double price, int tasteId) {
        JDDD_Dish dish = new JDDD_Dish(DishInfoManager.getInstance().getDish(id));
        dish.setCount(count);
        dish.setPrice(com.selnetra.core.model.Money.of(price));
        List<JDDD_Taste> tastes = new ArrayList<>();
        if (tasteId > 0) {
            tastes.add(DishInfoManager.getInstance().getTaste(tasteId));
        }
        dish.setTasteList(tastes);
        return dish;
    }

    private static JDDD_Order tableOrder(String table) {
        List<JDDD_Order> orders = DBManager.getInstance().getOrderList(0, 0, table, 0);
        assertEquals(1, orders.size());
        return orders.get(0);
    }

    private static String counts(JDDD_Order order) {
        StringBuilder text = new StringBuilder();
        for (JDDD_Dish dish : order.getDishList()) {
            text.append(text.length() > 0 ? " " : "").append(dish.getID()).append('x').append(dish.getCount());
        }
        return text.toString();
    }
}
