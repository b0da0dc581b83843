/*
 * Checks the order history list: order, filters, search, statistics, add-on state, unread marks
 * and paging. Orders are placed and screens driven through the HistoryTestSupport helpers. The
 * static helpers here (openHistory, rows, row, text, pick, setDate, at, tickAddOn, alertMessage)
 * are also used by the detail-screen tests. Loading is asynchronous, so each step that changes the
 * list is followed by await on the expected row count or text before anything is read.
 */
package com.selnetra.feature.history;

import static com.selnetra.feature.history.HistoryTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.view.View;
import android.widget.*;

import com.selnetra.JDDD.R;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.db.DBManager;
import com.selnetra.domain.model.JDDD_Order;
import com.selnetra.feature.dishList.ui.MainActivity;
import com.selnetra.feature.history.ui.HistoryOrderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class HistoryOrderActivityTest {
    /**
     * Opens history from the main screen and waits until the list is visible with at least one row
     * view, so callers must place an order first.
     */
    static HistoryOrderActivity openHistory(MainActivity main) {
        click(main.findViewById(R.id.btn_history));
        HistoryOrderActivity history = open(main, HistoryOrderActivity.class);
        ListView list = history.findViewById(R.id.lv_order_history);
        await(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 0);
        return history;
    }

    /**
     * Counts adapter rows, including those scrolled out of view.
     */
    static int rows(HistoryOrderActivity history) {
        return ((ListView) history.findViewById(R.id.lv_order_history)).getAdapter().getCount();
    }

    /**
     * The list holds views only for visible rows, so the position is offset by the first visible
     * one; with position 190 first, row 200 is child 10, and an off-screen row gives null.
     */
    static View row(HistoryOrderActivity history, int i) {
        ListView list = history.findViewById(R.id.lv_order_history);
        return list.getChildAt(i - list.getFirstVisiblePosition());
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Picks the entry with this label in the dropdown the button opens. */
    static void pick(View button, String label) {
        click(button);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = popup.getContentView().findViewById(R.id.lv_dropdown);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (label.equals(((TextView) items.getAdapter().getView(i, null, items)).getText().toString())) {
                items.performItemClick(items, i, 0);
                idle();
                return;
            }
        }
        fail("no dropdown entry " + label);
    }

    /** Picks a day in the date picker dialog just shown. */
    static void setDate(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDatePickerDialog.getLatestAlertDialog();
        dialog.getDatePicker().updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** That many days back, at that time of day. */
    static Date at(int daysBack, int hour, int minute, int second) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysBack);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, second);
        return c.getTime();
    }

    /** Orders placed by ordering are listed newest first; date filter, table search and statistics. */
    @Test
    public void listFilterSearchAndStatistics() {
        MainActivity main = startFreeTest();
        // A1 is two days old and the other two are placed now, so the list runs B2, A12, A1.
        placeOrder(at(2, 12, 0, 0), "A1", 101, 1);
        placeOrder("A12", 101, 2);
        placeOrder("B2", 201, 1);
        HistoryOrderActivity history = openHistory(main);

        assertEquals(3, rows(history));
        assertEquals("B2", text(row(history, 0), R.id.tv_tab_no));
        assertEquals("A1", text(row(history, 2), R.id.tv_tab_no));

        View stats = history.findViewById(R.id.layout_count_bottom);
        click(history.findViewById(R.id.btn_stat_view));
        await(() -> "3".equals(text(stats, R.id.tv_order_quantity)));
        // With all dates shown the statistics give no daily average, only "-".
        assertEquals("-", text(stats, R.id.tv_average_turnover));           // all dates: no average

        pick(history.findViewById(R.id.btn_date_filter), history.getString(R.string.date_hint_today));
        await(() -> rows(history) == 2 && "2".equals(text(stats, R.id.tv_order_quantity)));
        // Today holds A12 (2 × 12) and B2 (one at 3), so the turnover is 27 and, over one day, so
        // is the average.
        assertTrue(text(stats, R.id.tv_turnover).endsWith("27"));           // 2 x 12 + 3
        assertTrue(text(stats, R.id.tv_average_turnover).endsWith("27"));   // over one day

        click(history.findViewById(R.id.btn_search_view));
        ((EditText) history.findViewById(R.id.et_search)).setText("A1");
        click(history.findViewById(R.id.btn_search));
        // The keyword "A1" matches both A1 and A12, newest first.
        await(() -> rows(history) == 2);
        assertEquals("A12", text(row(history, 0), R.id.tv_tab_no));
        assertEquals("A1", text(row(history, 1), R.id.tv_tab_no));
    }

    /** Ticks a row's add-on box as a user does. */
    static void tickAddOn(HistoryOrderActivity history, int i) {
        // Waits until the box is enabled, then clicks it while pressed, as a finger would.
        CheckBox box = row(history, i).findViewById(R.id.cb_order_add_on_state);
        await(box::isEnabled);
        box.setPressed(true);
        box.performClick();
        box.setPressed(false);
    }

    static String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Gives null while no alert has been shown yet.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /**
     * The row's add-on box makes the order its table's add-on order, so the next order for the table merges in;
     * a second order of the same table is refused the slot (table in use).
     */
    @Test
    public void toggleAddOn() {
        MainActivity main = startFreeTest();
        CommonUtils.setAddOnOrderEnabled(true);
        // The first T5 order is the older one, so it is row 1 and row 0 is the second T5 order.
        JDDD_Order order = placeOrder("T5", 101, 1);
        placeOrder("T5", 102, 1);
        HistoryOrderActivity history = openHistory(main);

        tickAddOn(history, 1);
        await(() -> history.getString(R.string.history_order_active).equals(text(row(history, 1), R.id.tv_order_add_on_state)));
        assertTrue(DBManager.getInstance().isOrderActive(order.getDatabaseID(), "T5"));

        tickAddOn(history, 0);
        // Only one order per table may hold the add-on slot, so ticking the second T5 order brings
        // the table-in-use alert and leaves its box unticked.
        await(() -> history.getString(R.string.prompt_table_in_use).equals(alertMessage()));
        assertFalse(((CheckBox) row(history, 0).findViewById(R.id.cb_order_add_on_state)).isChecked());

        placeOrder("T5", 201, 2);
        // The third T5 order is merged into the first rather than stored, so there are still two
        // orders and the first gains 201 x2.
        assertEquals(2, DBManager.getInstance().getNumOrders(0));
        assertEquals("[101[]x1, 201[]x2]", lines(DBManager.getInstance().getOrder(order.getDatabaseID())));
    }

    /** An order from another tablet raises the unread count on the main screen; opening it from the history clears it. */
    @Test
    public void unreadBadge() {
        MainActivity main = startFreeTest();
        // The order arrives from another tablet, so it counts as unread and raises the main-screen
        // badge to 1.
        receiveNetworkOrder("NET1", "C3", 102, 1);
        TextView unread = main.findViewById(R.id.tv_unread_num);
        assertEquals(View.VISIBLE, unread.getVisibility());
        assertEquals("1", unread.getText().toString());

        HistoryOrderActivity history = openHistory(main);
        assertEquals(View.VISIBLE, row(history, 0).findViewById(R.id.iv_unread).getVisibility());
        click(row(history, 0).findViewById(R.id.btn_details));
        // Opening the details clears the row's unread mark, and back on the main screen the badge
        // disappears.
        assertEquals(View.INVISIBLE, row(history, 0).findViewById(R.id.iv_unread).getVisibility());

        returnTo(main);
        assertEquals(View.GONE, unread.getVisibility());
    }

    /** Paging: 200 rows a page, the next page loads at the end; a new order arriving keeps the last rows reachable. */
    @Test
    public void pagingLoadsLaterPagesWithoutDuplicates() {
        MainActivity main = startFreeTest();
        // P0 is placed first and P204 last, so P204 heads the list and P0 ends it.
        for (int i = 0; i < 205; i++) {
            placeOrder("P" + i, 201, 1);
        }
        HistoryOrderActivity history = openHistory(main);
        ListView list = history.findViewById(R.id.lv_order_history);
        assertEquals(205, rows(history));

        // The network order goes on top, pushing every row down one: position k now holds P(205 −
        // k).
        receiveNetworkOrder("NET2", "N1", 201, 1);
        idle();
        assertEquals(206, rows(history));
        assertEquals("N1", text(row(history, 0), R.id.tv_tab_no));

        list.setSelection(205);
        // Scrolling to the end loads the second page; position 205 must be P0, 200 P5 and 199 P6,
        // with no row repeated or skipped across the page edge.
        await(() -> list.getLastVisiblePosition() == 205 && "P0".equals(text(row(history, 205), R.id.tv_tab_no)));
        assertEquals("P5", text(row(history, 200), R.id.tv_tab_no));
        assertEquals("P6", text(row(history, 199), R.id.tv_tab_no));
    }

    /** Filter edges: day bounds of the presets, a custom range, the pay state within a table search. */
    @Test
    public void filterEdges() {
        MainActivity main = startFreeTest();
        // Payment is on so the paid and unpaid filter used at the end has a pay state to go by.
        CommonUtils.setPaymentEnabled(true);
        // Each order sits on a day edge: W ends the day 7 days back, S starts the day 6 days back,
        // Y ends yesterday and T1 starts today.
        placeOrder(at(7, 23, 59, 59), "W", 101, 1);
        placeOrder(at(6, 0, 0, 0), "S", 101, 1);
        placeOrder(at(1, 23, 59, 59), "Y", 101, 1);
        placeOrder(at(0, 0, 0, 0), "T1", 101, 1);
        placePaidOrder("T2", 101, 1);
        HistoryOrderActivity history = openHistory(main);
        assertEquals(5, rows(history));

        Button dateFilter = history.findViewById(R.id.btn_date_filter);
        pick(dateFilter, history.getString(R.string.date_hint_yesterday));
        await(() -> rows(history) == 1);
        assertEquals("Y", text(row(history, 0), R.id.tv_tab_no));
        pick(dateFilter, history.getString(R.string.date_hint_today));
        await(() -> rows(history) == 2);
        pick(dateFilter, history.getString(R.string.date_hint_last_7_days));
        // Last 7 days starts at midnight 6 days back, so S is in and W is out: S, Y, T1 and T2,
        // with S oldest at row 3.
        await(() -> rows(history) == 4);
        assertEquals("S", text(row(history, 3), R.id.tv_tab_no));

        // custom range 7 days back .. yesterday: no preset, so the filter button shows "-"
        click(history.findViewById(R.id.date_start_btn));
        setDate(at(7, 12, 0, 0).getTime());
        click(history.findViewById(R.id.date_end_btn));
        setDate(at(1, 12, 0, 0).getTime());
        click(history.findViewById(R.id.btn_date_range));
        // The custom range covers whole days from 7 days back through yesterday, so W, S and Y.
        await(() -> rows(history) == 3);
        assertEquals("-", dateFilter.getText().toString());

        // the pay state within a table search keeps the keyword
        pick(dateFilter, history.getString(R.string.date_hint_all));
        click(history.findViewById(R.id.btn_search_view));
        ((EditText) history.findViewById(R.id.et_search)).setText("T");
        click(history.findViewById(R.id.btn_search));
        // With all dates, the keyword "T" matches only T1 and T2; the pay-state filter then keeps
        // the keyword.
        await(() -> rows(history) == 2);
        pick(history.findViewById(R.id.btn_pay_state), history.getString(R.string.payment_unpaid));
        await(() -> rows(history) == 1);
        assertEquals("T1", text(row(history, 0), R.id.tv_tab_no));
        pick(history.findViewById(R.id.btn_pay_state), history.getString(R.string.payment_is_paid));
        await(() -> "T2".equals(text(row(history, 0), R.id.tv_tab_no)));
        assertEquals(1, rows(history));
    }
}
