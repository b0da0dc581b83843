/*
 * Submits the shopping cart in several modes and checks the saved order, the printed ticket and
 * the table and remark dialogs. The package-visible cart helper puts the table in CommonUtils,
 * fills the cart through OrderingStart and opens it. The payment test uses the same helper. Each
 * test builds its main screen with OrderingStart.freeTestMain, changes settings, then commits
 * through OrderingStart.commit and reads the stored orders back from OrderingStart.orders.
 */
package com.selnetra.feature.dishList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.Button;
import android.widget.EditText;

import com.selnetra.JDDD.R;
import com.selnetra.bean.PrinterSetting;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.FileUtils;
import com.selnetra.domain.model.JDDD_Order;
import com.selnetra.feature.dishList.ui.MainActivity;
import com.selnetra.feature.dishList.ui.ShoppingCartActivity;
import com.selnetra.manager.AppInfoManager;
import com.selnetra.manager.ShoppingCartManager;
import com.selnetra.ui.widget.flowlayout.TagFlowLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import escpos.LanPrinterStandIn;

@RunWith(RobolectricTestRunner.class)
public class ShoppingCartSubmitTest {

    /** The cart opened on the given dishes (id, count, ...), the given table remembered. */
    static ShoppingCartActivity cart(MainActivity main, String table, int... dishes) {
        // The table is saved as the last table with saving switched on, so the opened cart starts
        // on that table.
        CommonUtils.setSaveLastTableNum(true);
        CommonUtils.saveLastTableNum(table);
        // dishes holds id and count pairs, read two at a time; an odd length throws
        // ArrayIndexOutOfBoundsException on the last id.
        for (int i = 0; i < dishes.length; i += 2) {
            OrderingStart.addDish(dishes[i], dishes[i + 1]);
        }
        return OrderingStart.openCart(main);
    }

    /** In browse mode the cart is saved to the database; OK clears the cart and returns to the main screen. */
    @Test
    public void browseModeSavesOrder() {
        MainActivity main = OrderingStart.freeTestMain();
        // Mode 0 is the browse mode named in this test's comment; the commit then saves without
        // printing.
        AppInfoManager.getInstance().setCurrentSystemMode(0);
        ShoppingCartActivity cart = cart(main, "A1", 101, 2, 201, 1);

        AlertDialog done = OrderingStart.commit(cart);
        assertEquals(cart.getString(R.string.commit_success), OrderingStart.message(done));
        List<JDDD_Order> orders = OrderingStart.orders();
        assertEquals(1, orders.size());
        assertEquals("A1", orders.get(0).getTableCode());
        assertEquals(2, orders.get(0).getDishList().size());
        // The total is 2 × 12.00 for fried rice (101) plus 3.00 for the one 201, so 27.00.
        assertEquals("27.00", orders.get(0).getTxnPrice().toString());
        // Confirming the success alert empties the cart and starts MainActivity, both checked
        // below.
        OrderingStart.confirm(done);
        assertEquals(0, ShoppingCartManager.getInstance().getOrderDishesCount());
        assertEquals(MainActivity.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
    }

    /** In print mode (left by the free test) the ticket goes to the LAN printer on 127.0.0.1:9100, then the order is saved. */
    @Test
    public void printModePrintsTicketThenSaves() throws Exception {
        // try-with-resources closes the port 9100 listener even when an assert fails.
        try (LanPrinterStandIn printer = new LanPrinterStandIn(9100)) {
            MainActivity main = OrderingStart.freeTestMain();
            PrinterSetting slot = CommonUtils.getPrinterSetting(1);
            slot.setOn(true);
            slot.setPrinterIP("127.0.0.1");
            slot.save();
            ShoppingCartActivity cart = cart(main, "B2", 102, 1);

            AlertDialog done = OrderingStart.commit(cart);
            assertEquals(cart.getString(R.string.commit_success), OrderingStart.message(done));
            // The bytes are decoded as ISO-8859-1, so any byte maps to a character; the ticket
            // text becomes the assert message when the dish name or table is missing.
            String ticket = printer.receivedText(StandardCharsets.ISO_8859_1);
            assertTrue(ticket, ticket.contains("Beef noodles") && ticket.contains("B2"));
            assertEquals("B2", OrderingStart.orders().get(0).getTableCode());
        }
    }

    /** A table typed in free mode is kept; in fixed-table mode a submit without table offers the selectable tables. */
    @Test
    public void tableIsTypedOrPickedFromList() {
        MainActivity main = OrderingStart.freeTestMain();
        // The cart starts with an empty table, so tapping the table button opens a free-text
        // input.
        ShoppingCartActivity cart = cart(main, "", 101, 1);
        Button table = cart.findViewById(R.id.btn_table_num);
        OrderingStart.click(table);
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) input.findViewById(R.id.edtText_input)).setText("12");
        OrderingStart.confirm(input);
        assertEquals("12", table.getText().toString());
        // The typed table is also stored as the last table, not just shown on the button.
        assertEquals("12", CommonUtils.getLastTableNum());

        CommonUtils.setFixedTableNum(true);
        FileUtils.saveDefaultTables(new ArrayList<>(Arrays.asList("T1", "T2", "T3")));
        // States are paired with tables by position: T1 true, T2 false, T3 true.
        FileUtils.saveDefaultTableStateList(new ArrayList<>(Arrays.asList(true, false, true)));
        cart = OrderingStart.openCart(main);
        // Although "12" was remembered, the reopened cart in fixed-table mode shows no table, so
        // the commit has to ask for one.
        assertEquals("", ((Button) cart.findViewById(R.id.btn_table_num)).getText().toString());
        OrderingStart.click(cart.findViewById(R.id.btn_commit));
        AlertDialog tables = ShadowAlertDialog.getLatestAlertDialog();
        // Only the tables whose state is true are offered, so the list is T1 and T3.
        assertEquals("[T1, T3]", Arrays.toString(shadowOf(tables).getItems()));
        // Item 1 of the two-item list is T3; the click starts the submit, so it is wrapped in
        // awaitAlert.
        AlertDialog done = OrderingStart.awaitAlert(() -> shadowOf(tables).clickOnItem(1));
        assertEquals(cart.getString(R.string.commit_success), OrderingStart.message(done));
        assertEquals("T3", OrderingStart.orders().get(0).getTableCode());
    }

    /** A tapped remark tag is added to the typed remark; the order is saved with the default remark first. */
    @Test
    public void remarkTagsAreAddedToTheRemark() {
        MainActivity main = OrderingStart.freeTestMain();
        FileUtils.saveDefaultRemarkTags(new ArrayList<>(Arrays.asList("No ice", "Less sugar")));
        CommonUtils.setDefaultRemarks("Takeaway");
        ShoppingCartActivity cart = cart(main, "F6", 202, 2);
        OrderingStart.click(cart.findViewById(R.id.btn_remarks));
        Dialog remarks = ShadowDialog.getLatestDialog();
        EditText text = remarks.findViewById(R.id.edtText_remark_content);
        text.setText("Two straws");
        ((TagFlowLayout) remarks.findViewById(R.id.tfl_keyword)).getChildAt(1).performClick();
        // A tapped tag is added to the typed text after ", ".
        assertEquals("Two straws, Less sugar", text.getText().toString());
        remarks.findViewById(R.id.btn_remarks_ok).performClick();

        OrderingStart.commit(cart);
        // The default remark comes first, then a newline, then the remark typed in the dialog.
        assertEquals("Takeaway\nTwo straws, Less sugar", OrderingStart.orders().get(0).getRemark());
    }
}
