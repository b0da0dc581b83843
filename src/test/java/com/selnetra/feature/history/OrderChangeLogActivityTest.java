/*
 * Checks the change-log screen for one table's order. Add-on ordering is switched on and printer 1
 * is saved as a LAN printer on the loopback address. Two orders for the same table then give a
 * new-order entry and an add-on entry. The log opened from the history row is read, switched
 * between entries and reprinted, and a LanPrinterStandIn on PrinterManager.PRINTER_PORT receives
 * the ticket so its text can be checked.
 */
package com.selnetra.feature.history;

import static com.selnetra.feature.history.HistoryOrderActivityTest.*;
import static com.selnetra.feature.history.HistoryTestSupport.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.*;

import com.selnetra.JDDD.R;
import com.selnetra.bean.PrinterSetting;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.feature.dishList.ui.MainActivity;
import com.selnetra.feature.history.ui.HistoryOrderActivity;
import com.selnetra.feature.history.ui.OrderChangeLogActivity;
import com.selnetra.manager.PrinterManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import escpos.LanPrinterStandIn;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class OrderChangeLogActivityTest {

    /** The table code opens the order's change log (add-on above the new order) and the add-on reprints on printer 1. */
    @Test
    public void viewAndReprintChangeLog() throws Exception {
        MainActivity main = startFreeTest();
        // With add-on ordering on and on by default, the second L1 order is logged as an add-on of
        // the first, as the two log entries below show.
        CommonUtils.setAddOnOrderEnabled(true);
        CommonUtils.setOrderDefaultAddOnEnabled(true);
        PrinterSetting printer = CommonUtils.getPrinterSetting(1);
        printer.setOn(true);
        printer.setType(PrinterSetting.PRINTER_TYPE_LAN);
        printer.setPrinterIP("127.0.0.1");
        printer.save();
        placeOrder("L1", 101, 1);
        placeOrder("L1", 201, 2);                       // add-on for the same table
        HistoryOrderActivity history = openHistory(main);

        click(row(history, 0).findViewById(R.id.tv_tab_no));
        OrderChangeLogActivity log = open(history, OrderChangeLogActivity.class);
        ListView logs = log.findViewById(R.id.lv_order_change_log);
        View detail = log.findViewById(R.id.sv_content);
        // The add-on entry is shown first: its one item is Green tea at 2, with (+2) marking the
        // count the add-on added.
        assertEquals(2, logs.getAdapter().getCount());
        assertEquals(log.getString(R.string.order_change_log_addon_order), text(detail, R.id.tv_action));
        ListView items = log.findViewById(R.id.lv_item_list);
        assertEquals(1, items.getAdapter().getCount());
        View item = items.getAdapter().getView(0, null, items);
        assertEquals("Green tea", text(item, R.id.tv_item_name));
        assertEquals("2 (+2)", text(item, R.id.tv_item_quantity));
        assertEquals(View.VISIBLE, log.findViewById(R.id.btn_print).getVisibility());

        // The second entry is the new order, for which the print button is hidden but keeps its
        // place in the layout.
        logs.getChildAt(1).performClick();
        assertEquals(log.getString(R.string.order_change_log_new_order), text(detail, R.id.tv_action));
        assertEquals(View.INVISIBLE, log.findViewById(R.id.btn_print).getVisibility());
        // Select the add-on again so the print below sends that entry.
        logs.getChildAt(0).performClick();

        try (LanPrinterStandIn lan = new LanPrinterStandIn(PrinterManager.PRINTER_PORT)) {
            click(log.findViewById(R.id.btn_print));
            ListView printers = ShadowDialog.getLatestDialog().findViewById(R.id.lv_display_style);
            // Position 1 in the dialog's list is printer 1, the one saved above.
            printers.performItemClick(printers, 1, 0);   // printer 1
            await(() -> log.getString(R.string.print_succeed).equals(ShadowToast.getTextOfLatestToast()));
            // ISO-8859-1 maps each byte to one char, so the dish names can be searched: the
            // add-on's Green tea is there and the first order's Fried rice is not.
            String ticket = lan.receivedText(StandardCharsets.ISO_8859_1);
            assertTrue(ticket, ticket.contains("Green tea"));
            assertFalse(ticket, ticket.contains("Fried rice"));
        }
    }
}
