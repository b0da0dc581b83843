package com.selnetra.feature.setting.printer;

import static com.selnetra.feature.setting.SettingsFlow.click;
import static com.selnetra.feature.setting.SettingsFlow.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selnetra.JDDD.R;
import com.selnetra.bean.PrinterSetting;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.feature.dishList.ui.ShoppingCartActivity;
import com.selnetra.feature.setting.SettingsFlow;
import com.selnetra.feature.setting.ui.printer.SettingPrinterActivity;
import com.selnetra.feature.setting.ui.printer.SettingPrinterCategoryActivity;
import com.selnetra.feature.setting.ui.printer.SettingPrinterTextEncodingActivity;
import com.selnetra.manager.DishInfoManager;
import com.selnetra.manager.ShoppingCartManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import escpos.LanPrinterStandIn;

/** Printer settings against the LAN printer stand-in on 127.0.0.1:9100 (run under flock /tmp/ports.lock). */
@RunWith(RobolectricTestRunner.class)
public class SettingPrinterActivityTest {
    private LanPrinterStandIn m_Printer;
    private SettingPrinterActivity m_Settings;

    @Before
    public void setUp() throws Exception {
        m_Printer = new LanPrinterStandIn(9100);
        m_Settings = click(SettingsFlow.openHub(SettingsFlow.freeTestMain()), R.id.btn_printer_settings, SettingPrinterActivity.class);
    }

    @After
    public void tearDown() throws Exception {
        m_Printer.close();
    }

    /** P1: slot 2 switched on at 127.0.0.1, 80 mm paper, a header text: the test print connects, and an order prints there. */
    @Test
    public void printerSlotPrintsTheOrder() throws Exception {
        useSlot(2);
        tick(m_Settings.findViewById(R.id.rdoBtn_printer_80mm));
        tick(m_Settings.findViewById(R.id.btn_printer_edit_header));
        Dialog header = ShadowDialog.getLatestDialog();
        ((EditText) header.findViewById(R.id.edtText_content)).setText("Welcome");
        tick(header.findViewById(R.id.btn_back));
        assertEquals("127.0.0.1", SettingsFlow.text(m_Settings, R.id.ip_et));

        SettingsFlow.tap(m_Settings.findViewById(R.id.btn_connection_test));
        SettingsFlow.await("the test print", () -> m_Settings.getString(R.string.prompt_connect_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, m_Printer.connections());

        PrinterSetting stored = CommonUtils.getPrinterSetting(2);
        assertEquals("127.0.0.1", stored.getPrinterIP());
        assertEquals(PrinterSetting.PRINTER_MODE_80, stored.getMode());
        String ticket = printFromCart(StandardCharsets.US_ASCII, 101, 2);
        assertTrue(ticket, ticket.contains("Welcome"));
        assertTrue(ticket, ticket.contains(m_Settings.getString(R.string.print_ticket_header_80mm)));
        assertTrue(ticket, ticket.contains("Fried rice" + " ".repeat(12) + "   2" + " ".repeat(6) + "12.00" + " ".repeat(6) + "24.00"));
    }

    /** P2: a category unticked for the slot is left off its tickets, though the slot's page saves other changes afterwards. */
    @Test
    public void printableCategoriesShapeTheTicket() throws Exception {
        useSlot(1);
        SettingPrinterCategoryActivity categories = click(m_Settings, R.id.btn_printable_category, SettingPrinterCategoryActivity.class);
        ListView list = categories.findViewById(R.id.lv_printer_category);
        tick(list.getAdapter().getView(1, null, list).findViewById(R.id.cb_is_printable));
        SettingsFlow.back(m_Settings, categories);
        tick(m_Settings.findViewById(R.id.tBtn_printer_print_category_name));

        String ticket = printFromCart(StandardCharsets.US_ASCII, 101, 1, 201, 1);
        assertTrue(ticket, ticket.contains("*** Mains ***") && ticket.contains("Fried rice"));
        assertFalse(ticket, ticket.contains("Green tea") || ticket.contains("Drinks"));
    }

    /** P5: the slot's text encoding decides the bytes of the ticket's text (here Windows-1251 for a Cyrillic header). */
    @Test
    public void textEncodingShapesTheBytes() throws Exception {
        useSlot(3);
        SettingPrinterTextEncodingActivity encodings = click(m_Settings, R.id.btn_printer_text_encoding, SettingPrinterTextEncodingActivity.class);
        tick(encodings.findViewById(R.id.rdoBtn_cyrillic_win));
        SettingsFlow.back(m_Settings, encodings);
        assertEquals(m_Settings.getString(R.string.text_encoding_cyrillic_win), SettingsFlow.text(m_Settings, R.id.tv_printer_text_encoding));
        tick(m_Settings.findViewById(R.id.btn_printer_edit_header));
        Dialog header = ShadowDialog.getLatestDialog();
        ((EditText) header.findViewById(R.id.edtText_content)).setText("Меню");
        tick(header.findViewById(R.id.btn_back));

        String ticket = printFromCart(Charset.forName("windows-1251"), 201, 1);
        assertTrue(ticket, ticket.contains("Меню"));
    }

    // ---------------------------------------------------------------------------------------------

    /** Selects slot {@code slot} on the printer page, switches it on and sets its IP to 127.0.0.1. */
    private void useSlot(int slot) {
        int[] rows = {R.id.layout_printer1, R.id.layout_printer2, R.id.layout_printer3};
        tick(m_Settings.findViewById(rows[slot - 1]));
        tick(m_Settings.findViewById(R.id.tBtn_is_use));
        tick(m_Settings.findViewById(R.id.btn_ip_setting));
        AlertDialog ip = SettingsFlow.alert();
        int[] fields = {R.id.ip1_et, R.id.ip2_et, R.id.ip3_et, R.id.ip4_et};
        String[] parts = {"127", "0", "0", "1"};
        for (int i = 0; i < 4; i++) {
            ((EditText) ip.findViewById(fields[i])).setText(parts[i]);
        }
        SettingsFlow.press(AlertDialog.BUTTON_POSITIVE);
    }

    /** Submits (dish id, count) pairs from the cart in print mode and returns what the printer received. */
    private String printFromCart(Charset charset, int... dishCounts) {
        ShoppingCartManager.getInstance().reset();
        for (int i = 0; i < dishCounts.length; i += 2) {
            ShoppingCartManager.getInstance().orderDish(DishInfoManager.getInstance().getDish(dishCounts[i]), dishCounts[i + 1]);
        }
        ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        ((TextView) cart.findViewById(R.id.btn_table_num)).setText("9");
        AlertDialog before = SettingsFlow.alert();
        SettingsFlow.tap(cart.findViewById(R.id.btn_commit));
        SettingsFlow.await("the printed order", () -> SettingsFlow.alert() != before
                && SettingsFlow.message(SettingsFlow.alert()).equals(cart.getString(R.string.commit_success)));
        return m_Printer.receivedText(charset);
    }
}
