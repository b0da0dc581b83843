/*
 * Checks the history detail screen: editing and saving with a change log, password-protected
 * delete, cash payment, reprint, and moving an add-on order to another table. Each test places
 * orders with HistoryTestSupport, opens the history list and a row's details with the
 * HistoryOrderActivityTest helpers, drives dialogs through Robolectric shadows, and reads the
 * result from DBManager. Results are handed back to the history list by hand with receiveResult,
 * and only then does the list show the change.
 */
package com.selnetra.feature.history;

import static com.selnetra.feature.history.HistoryOrderActivityTest.*;
import static com.selnetra.feature.history.HistoryTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.*;

import com.selnetra.JDDD.R;
import com.selnetra.bean.PrinterSetting;
import com.selnetra.bean.log.OrderChangeLog;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.db.DBManager;
import com.selnetra.domain.model.JDDD_Order;
import com.selnetra.feature.dishList.ui.MainActivity;
import com.selnetra.feature.history.ui.HistoryOrderActivity;
import com.selnetra.feature.history.ui.HistoryOrderDetailActivity;
import com.selnetra.manager.AppInfoManager;
import com.selnetra.manager.PrinterManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import escpos.LanPrinterStandIn;

import java.nio.charset.StandardCharsets;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class HistoryOrderDetailActivityTest {

    static HistoryOrderDetailActivity openDetail(HistoryOrderActivity history, int row) {
        click(row(history, row).findViewById(R.id.btn_details));
        return open(history, HistoryOrderDetailActivity.class);
    }

    /**
     * Same offset lookup as the history rows, applied to the dish list of the detail screen.
     */
    static View dishRow(Activity detail, int i) {
        ListView list = detail.findViewById(R.id.order_dish_lv);
        return list.getChildAt(i - list.getFirstVisiblePosition());
    }

    /** The number in a price text, without the currency symbol. */
    static String amount(View root, int id) {
        // Keeps only digits and dots, so "$20.00" gives "20.00"; a minus sign or letters in the
        // text are dropped as well.
        return text(root, id).replaceAll("[^0-9.]", "");
    }

    /**
     * Clicks the positive button, then drains the looper so the click's work has run before the
     * next step.
     */
    static void confirm(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Counts, lines, table, remark and discount edited in the detail are saved with an UPDATE change log. */
    @Test
    public void editAndSaveWithChangeLog() {
        MainActivity main = startFreeTest();
        JDDD_Order order = placeOrder("A1", 101, 2, 201, 1);
        HistoryOrderActivity history = openHistory(main);
        HistoryOrderDetailActivity detail = openDetail(history, 0);

        click(detail.findViewById(R.id.btn_table_num));
        AlertDialog tableDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) tableDialog.findViewById(R.id.edtText_input)).setText("B7");
        confirm(tableDialog);

        click(detail.findViewById(R.id.btn_edit));
        // Row 0 is fried rice x2, raised to 3; row 1, the 201 line, is deleted.
        click(dishRow(detail, 0).findViewById(R.id.btn_increment));
        click(dishRow(detail, 1).findViewById(R.id.cell_delete_btn));

        click(detail.findViewById(R.id.btn_remarks));
        Dialog remark = ShadowDialog.getLatestDialog();
        ((EditText) remark.findViewById(R.id.edtText_remark_content)).setText("No onion");
        click(remark.findViewById(R.id.btn_remarks_ok));

        click(detail.findViewById(R.id.btn_discount));
        Dialog discount = ShadowDialog.getLatestDialog();
        EditText price = discount.findViewById(R.id.et_discount_price);
        price.requestFocus();
        price.setText("30");
        // The IME done action is sent before the dialog's confirm, so the typed price is taken in
        // first.
        price.onEditorAction(EditorInfo.IME_ACTION_DONE);
        click(discount.findViewById(R.id.btn_confirm));
        assertEquals("30", amount(detail.getWindow().getDecorView(), R.id.tv_total_price));

        click(detail.findViewById(R.id.btn_back));
        // Going back with unsaved edits asks whether to save; confirming saves and finishes the
        // screen.
        confirm(ShadowAlertDialog.getLatestAlertDialog());
        await(detail::isFinishing);

        JDDD_Order saved = DBManager.getInstance().getOrder(order.getDatabaseID());
        assertEquals("B7", saved.getTableCode());
        assertEquals("No onion", saved.getRemark());
        assertEquals(1, saved.getDishList().size());
        assertEquals(3, saved.getDishList().get(0).getCount());
        // The price is the 30 set in the discount dialog, not 3 × 12 = 36 from the counts.
        assertEquals(30.0, saved.getTxnPrice().toDouble(), 0.001);
        // The newest log entry is the UPDATE and keeps the order as it was: table A1 and both
        // original lines.
        List<OrderChangeLog> logs = DBManager.getInstance().getOrderChangeLogList(order.getID());
        assertEquals(OrderChangeLog.LogAction.UPDATE, logs.get(0).getAction());
        assertEquals("A1", logs.get(0).getOrigTableId());
        assertEquals(2, logs.get(0).getDishList().size());

        Intent result = shadowOf(detail).getResultIntent();
        // The detail's result intent is passed to the history by hand, after which row 0 shows the
        // new table.
        shadowOf(history).receiveResult(detail.getIntent(), Activity.RESULT_OK, result);
        idle();
        assertEquals("B7", text(row(history, 0), R.id.tv_tab_no));
    }

    /** Answers the password prompt the app shows (EasyOrder.checkPassword). */
    static void enterPassword(String password) {
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) prompt.findViewById(R.id.edtText_input)).setText(password);
        confirm(prompt);
    }

    /** Delete All asks for the delete password; a wrong one keeps the order, the right one deletes it with a DELETE log. */
    @Test
    public void deleteWithPassword() {
        MainActivity main = startFreeTest();
        // Test mode is switched off so that password checks apply; the delete password is "2468".
        AppInfoManager.getInstance().setTestMode(false);   // licensed device: passwords apply
        CommonUtils.setPasswordOn(CommonUtils.PW_PROTECTION.PW_PROTECTION_DELETE_ORDER, true);
        AppInfoManager.getInstance().setSecurityCode("2468");
        placeOrder("D1", 201, 1);
        JDDD_Order order = placeOrder("D2", 101, 1);
        HistoryOrderActivity history = openHistory(main);
        HistoryOrderDetailActivity detail = openDetail(history, 0);

        click(detail.findViewById(R.id.btn_edit));
        click(detail.findViewById(R.id.btn_del_all));
        confirm(ShadowAlertDialog.getLatestAlertDialog());
        enterPassword("1111");
        // A wrong password gives a retry toast and keeps the order.
        assertEquals(history.getString(R.string.input_pwd_again), ShadowToast.getTextOfLatestToast());
        assertNotNull(DBManager.getInstance().getOrder(order.getDatabaseID()));

        click(detail.findViewById(R.id.btn_del_all));
        confirm(ShadowAlertDialog.getLatestAlertDialog());
        enterPassword("2468");
        await(detail::isFinishing);
        assertNull(DBManager.getInstance().getOrder(order.getDatabaseID()));
        assertEquals(OrderChangeLog.LogAction.DELETE, DBManager.getInstance().getOrderChangeLogList(order.getID()).get(0).getAction());

        shadowOf(history).receiveResult(detail.getIntent(), Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        idle();
        // After the result is handed back the deleted D2 is gone, leaving D1 as the only row.
        assertEquals(1, HistoryOrderActivityTest.rows(history));
        assertEquals("D1", text(row(history, 0), R.id.tv_tab_no));
    }

    /** Pay in cash with change; the order is saved paid and the transaction record shows amount and change. */
    @Test
    public void markPaidWithReceipt() {
        MainActivity main = startFreeTest();
        CommonUtils.setPaymentEnabled(true);
        // Fried rice x1 costs 12.00, so 20 tendered gives the 8.00 change shown in the record.
        JDDD_Order order = placeOrder("P1", 101, 1);
        HistoryOrderActivity history = openHistory(main);
        HistoryOrderDetailActivity detail = openDetail(history, 0);

        click(detail.findViewById(R.id.btn_pay));
        Dialog payment = ShadowDialog.getLatestDialog();
        click(payment.findViewById(R.id.btn_pay_amt));
        AlertDialog amount = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) amount.findViewById(R.id.edtText_input)).setText("20");
        confirm(amount);
        click(payment.findViewById(R.id.btn_confirm));
        await(() -> DBManager.getInstance().getOrder(order.getDatabaseID()).isPaid());

        JDDD_Order paid = DBManager.getInstance().getOrder(order.getDatabaseID());
        assertTrue(paid.isPaid());
        assertEquals(20.0, paid.getPayAmount().toDouble(), 0.001);
        Button pay = detail.findViewById(R.id.btn_pay);
        // Once paid the pay button shows the paid label, and tapping it opens the transaction
        // record popup instead of payment.
        await(() -> detail.getString(R.string.payment_is_paid).equals(pay.getText().toString()));
        click(pay);
        View record = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("20.00", amount(record, R.id.tv_pay_amt));
        assertEquals("8.00", amount(record, R.id.tv_change));
        assertEquals(paid.getPayTime(), text(record, R.id.tv_time));
    }

    /** Reprint sends the whole ticket to the chosen LAN printer (stand-in on 127.0.0.1:9100). */
    @Test
    public void reprintToLanPrinter() throws Exception {
        MainActivity main = startFreeTest();
        PrinterSetting printer = CommonUtils.getPrinterSetting(1);
        printer.setOn(true);
        printer.setType(PrinterSetting.PRINTER_TYPE_LAN);
        printer.setPrinterIP("127.0.0.1");
        printer.save();
        placeOrder("R9", 102, 2);
        HistoryOrderActivity history = openHistory(main);
        HistoryOrderDetailActivity detail = openDetail(history, 0);
        // LanPrinterStandIn listens on the port the printer manager uses; try-with-resources
        // closes it afterwards.
        try (LanPrinterStandIn lan = new LanPrinterStandIn(PrinterManager.PRINTER_PORT)) {
            click(detail.findViewById(R.id.btn_print));
            ListView printers = ShadowDialog.getLatestDialog().findViewById(R.id.lv_display_style);
            // Item 0 of the printer choice is "All", as noted; the success toast means the bytes
            // were sent.
            printers.performItemClick(printers, 0, 0);   // "All"
            await(() -> history.getString(R.string.print_succeed).equals(ShadowToast.getTextOfLatestToast()));
            String ticket = lan.receivedText(StandardCharsets.ISO_8859_1);
            assertTrue(ticket, ticket.contains("R9"));
            assertTrue(ticket, ticket.contains("Beef noodles"));
        }
    }

    /** Table change of a table's add-on order: the add-on slot moves with it (later orders for the new table merge in, the old table starts afresh). */
    @Test
    public void tableChangeMovesAddOnOrder() {
        MainActivity main = startFreeTest();
        CommonUtils.setAddOnOrderEnabled(true);
        // With default add-on on, a new order takes its table's add-on slot, so the A1 order holds
        // it from the start.
        CommonUtils.setOrderDefaultAddOnEnabled(true);
        JDDD_Order order = placeOrder("A1", 101, 1);
        HistoryOrderActivity history = openHistory(main);
        HistoryOrderDetailActivity detail = openDetail(history, 0);

        click(detail.findViewById(R.id.btn_table_num));
        AlertDialog tableDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) tableDialog.findViewById(R.id.edtText_input)).setText("B7");
        confirm(tableDialog);
        click(detail.findViewById(R.id.btn_back));
        confirm(ShadowAlertDialog.getLatestAlertDialog());
        await(detail::isFinishing);

        placeOrder("B7", 201, 1);
        // B7's order merges into the moved order, while A1 gets a new order of its own, so there
        // are two orders.
        placeOrder("A1", 202, 1);
        assertEquals(2, DBManager.getInstance().getNumOrders(0));
        assertEquals("[101[]x1, 201[]x1]", lines(DBManager.getInstance().getOrder(order.getDatabaseID())));
        // The moved order is now B7's add-on order, and A1's slot belongs to the new order holding
        // only 202.
        assertEquals(order.getDatabaseID(), DBManager.getInstance().getOrderDBIdForTable("B7"));
        assertEquals("[202[]x1]", lines(DBManager.getInstance().getOrder(DBManager.getInstance().getOrderDBIdForTable("A1"))));
    }
}
