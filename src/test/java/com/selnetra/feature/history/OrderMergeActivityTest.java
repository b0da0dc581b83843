package com.selnetra.feature.history;

import static com.selnetra.feature.history.HistoryOrderActivityTest.*;
import static com.selnetra.feature.history.HistoryOrderDetailActivityTest.*;
import static com.selnetra.feature.history.HistoryTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.*;

import com.selnetra.JDDD.R;
import com.selnetra.bean.ErrorLog;
import com.selnetra.bean.log.OrderChangeLog;
import com.selnetra.core.model.Money;
import com.selnetra.db.DBManager;
import com.selnetra.domain.model.JDDD_Dish;
import com.selnetra.domain.model.JDDD_Order;
import com.selnetra.feature.dishList.ui.MainActivity;
import com.selnetra.feature.history.ui.HistoryOrderActivity;
import com.selnetra.feature.history.ui.HistoryOrderDetailActivity;
import com.selnetra.feature.history.ui.OrderMergeActivity;
import com.selnetra.manager.DishInfoManager;
import com.selnetra.manager.OrderManager;
import com.selnetra.manager.ShoppingCartManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class OrderMergeActivityTest {

    /** Opens the merge screen from the detail of the history row and picks the other order at position. */
    private static OrderMergeActivity mergeInto(HistoryOrderActivity history, int row, int other) {
        HistoryOrderDetailActivity detail = openDetail(history, row);
        click(detail.findViewById(R.id.btn_merge));
        OrderMergeActivity merge = open(detail, OrderMergeActivity.class);
        ListView list = merge.findViewById(R.id.lv_order_merge);
        await(() -> list.getChildCount() > other);
        list.performItemClick(list.getChildAt(other), other, 0);
        confirm(ShadowAlertDialog.getLatestAlertDialog());
        return merge;
    }

    /** Merging another order into this one adds its lines, deletes it and returns to a reloaded history. */
    @Test
    public void mergeTwoOrders() {
        MainActivity main = startFreeTest();
        JDDD_Order a = placeOrder("M1", 101, 2);
        JDDD_Order b = placeOrder("M2", 101, 1, 201, 1);
        HistoryOrderActivity history = openHistory(main);

        OrderMergeActivity merge = mergeInto(history, 1, 0);
        await(merge::isFinishing);

        JDDD_Order merged = DBManager.getInstance().getOrder(a.getDatabaseID());
        assertEquals("[101[]x3, 201[]x1]", lines(merged));
        assertEquals(39.0, merged.getTxnPrice().toDouble(), 0.001);
        assertNull(DBManager.getInstance().getOrder(b.getDatabaseID()));
        assertEquals(OrderChangeLog.LogAction.MERGE, DBManager.getInstance().getOrderChangeLogList(a.getID()).get(0).getAction());
        assertEquals(OrderChangeLog.LogAction.DELETE, DBManager.getInstance().getOrderChangeLogList(b.getID()).get(0).getAction());

        Intent back = shadowOf(merge).peekNextStartedActivity();
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        HistoryOrderActivity reloaded = open(merge, HistoryOrderActivity.class);
        await(() -> rows(reloaded) == 1);
        assertEquals("M1", text(((ListView) reloaded.findViewById(R.id.lv_order_history)).getChildAt(0), R.id.tv_tab_no));
    }

    /**
     * Merge rules: identical lines add counts, other tastes stay separate lines, totals and discounts add up,
     * remarks join under one default remark; paid orders are not offered; a same dish at another price refuses the merge and changes nothing.
     */
    @Test
    public void mergeRulesLinesTotalsAndConflict() {
        MainActivity main = startFreeTest();
        JDDD_Dish spicy = new JDDD_Dish(DishInfoManager.getInstance().getDish(101));
        spicy.setTasteList(new ArrayList<>(List.of(DishInfoManager.getInstance().getTaste(2))));

        ShoppingCartManager.getInstance().reset();
        ShoppingCartManager.getInstance().orderDish(spicy, 2);
        // remarks as the cart writes them under the default remark "Takeaway"
        JDDD_Order a = placeCart(new Date(), "R1", "Takeaway\nNo ice", Money.of(20.0), false); // 24, discounted to 20
        fillCart(101, 1, 201, 2);
        ShoppingCartManager.getInstance().orderDish(spicy, 1);
        JDDD_Order b = placeCart(new Date(), "R2", "Takeaway\nFast", null, false); // 12 + 6 + 12 = 30
        placePaidOrder("R3", 202, 1);
        HistoryOrderActivity history = openHistory(main);

        OrderMergeActivity merge = mergeInto(history, 2, 0);
        assertEquals(1, ((ListView) merge.findViewById(R.id.lv_order_merge)).getAdapter().getCount());  // not R1 itself, not the paid R3
        await(merge::isFinishing);

        JDDD_Order merged = DBManager.getInstance().getOrder(a.getDatabaseID());
        assertEquals("[101[Spicy]x3, 101[]x1, 201[]x2]", lines(merged));
        assertEquals(54.0, merged.getTotalPrice().toDouble(), 0.001);
        assertEquals(50.0, merged.getDiscountPrice().toDouble(), 0.001);
        assertEquals(50.0, merged.getTxnPrice().toDouble(), 0.001);
        assertEquals("Takeaway\nNo ice; Fast", merged.getRemark());
        assertNull(DBManager.getInstance().getOrder(b.getDatabaseID()));

        // the same dish at another price (a network order priced 99) cannot be merged
        JDDD_Order other = receiveNetworkOrderAt("NETX", "R9", 101, 99.0);
        HistoryOrderActivity reloaded = open(merge, HistoryOrderActivity.class);
        await(() -> rows(reloaded) == 3);
        int errors = DBManager.getInstance().getErrorLogList().size();
        merge = mergeInto(reloaded, 2, 0);
        assertEquals(merge.getString(R.string.err_merge_failure), HistoryOrderActivityTest.alertMessage());
        assertFalse(merge.isFinishing());
        assertEquals(lines(merged), lines(DBManager.getInstance().getOrder(a.getDatabaseID())));
        assertNotNull(DBManager.getInstance().getOrder(other.getDatabaseID()));
        assertEquals(errors + 1, DBManager.getInstance().getErrorLogList().size());
        assertEquals(ErrorLog.Scope.ORDER, DBManager.getInstance().getErrorLogList().get(0).getScope());
    }

    /** A refused merge leaves the order as it was: a line that matched before the conflicting one is not counted in. */
    @Test
    public void refusedMergeLeavesOrderUnchanged() {
        startFreeTest();
        JDDD_Order a = DBManager.getInstance().getOrder(placeOrder("A", 101, 1, 201, 1).getDatabaseID());
        JDDD_Order b = DBManager.getInstance().getOrder(placeOrder("B", 101, 1, 201, 1).getDatabaseID());
        b.getDishList().get(1).setPrice(Money.of(99.0));   // the second line at another tablet's price

        assertFalse(OrderManager.mergeOrder(a, b));
        assertEquals("[101[]x1, 201[]x1]", lines(a));
    }

    /** Paging of the mergeable orders: past the first page (which lost the order itself) the next page follows, no repeats. */
    @Test
    public void mergeListPagesWithoutRepeats() {
        MainActivity main = startFreeTest();
        for (int i = 0; i < 205; i++) {
            placeOrder("P" + i, 201, 1);
        }
        HistoryOrderActivity history = openHistory(main);
        HistoryOrderDetailActivity detail = openDetail(history, 0);      // P204, on the first page
        click(detail.findViewById(R.id.btn_merge));
        OrderMergeActivity merge = open(detail, OrderMergeActivity.class);
        ListView list = merge.findViewById(R.id.lv_order_merge);
        await(() -> list.getChildCount() > 0);
        assertEquals(204, list.getAdapter().getCount());

        list.setSelection(195);   // scrolled down to the end of the first page
        await(() -> list.getLastVisiblePosition() >= 199);
        list.setSelection(203);
        await(() -> list.getLastVisiblePosition() == 203
                && "P0".equals(text(list.getChildAt(203 - list.getFirstVisiblePosition()), R.id.tv_tab_no)));
        assertEquals("P0", text(list.getChildAt(203 - list.getFirstVisiblePosition()), R.id.tv_tab_no));
        assertEquals("P5", text(list.getChildAt(198 - list.getFirstVisiblePosition()), R.id.tv_tab_no));
        assertEquals("P4", text(list.getChildAt(199 - list.getFirstVisiblePosition()), R.id.tv_tab_no));
    }
}
