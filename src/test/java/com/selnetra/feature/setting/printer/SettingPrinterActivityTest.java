package com.selnetra.feature.setting.printer;

import static com.selnetra.feature.setting.SettingsFlow.click;
import static com.selnetra.feature.setting.SettingsFlow.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selnetra.JDDD.R;
import com.selnetra.bean.PrinterSetting;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.db.DBManager;
import com.selnetra.feature.dishList.ui.ShoppingCartActivity;
import com.selnetra.feature.setting.SettingsFlow;
import com.selnetra.feature.setting.ui.printer.SettingPrinterActivity;
import com.selnetra.feature.setting.ui.printer.SettingPrinterCategoryActivity;
import com.selnetra.feature.setting.ui.printer.SettingPrinterImageActivity;
import com.selnetra.feature.setting.ui.printer.SettingPrinterImageSizeActivity;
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

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import escpos.LanPrinterStandIn;

/** Printer settings against the LAN printer stand-in on 127.0.0.1:9100 (run under flock /tmp/ports.lock). */
@RunWith(RobolectricTestRunner.class)
public class SettingPrinterActivityTest {
    private LanPrinterStandIn m_Printer;
    private SettingPrinterActivity m_Settings;

    @Before
    public void setUp() throws Exception {
        m_Printer = new LanPrinterStandIn(9100);
        DBManager.getInstance().clearOrders(); // the database outlives a test, the order serial number does not
        m_Settings = click(SettingsFlow.openHub(SettingsFlow.freeTestMain()), R.id.btn_printer_settings, SettingPrinterActivity.class);
    }

    @After
    public void tearDown() throws Exception {
        m_Printer.close();
    }

    /** Slot 2 switched on at 127.0.0.1, 80 mm paper, a header text: the test print connects, and an order prints there. */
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

    /** A category unticked for the slot is left off its tickets, though the slot's page saves other changes afterwards. */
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

    /** The slot's text encoding decides the bytes of the ticket's text (here Windows-1251 for a Cyrillic header). */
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

    /** A picture picked from the gallery becomes the shared header image (570 px wide); a slot printing header images sends it first. */
    @Test
    public void headerImagePrintsOnTicket() throws Exception {
        useSlot(1);
        SettingPrinterImageActivity images = click(m_Settings, R.id.btn_printer_image_settings, SettingPrinterImageActivity.class);
        ListView rows = images.findViewById(R.id.lv_dishes);
        tick(rows.getAdapter().getView(0, null, rows).findViewById(R.id.checkbox_hd_image));
        Intent picker = shadowOf(images).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        shadowOf(images).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(1140, 600))));
        SettingsFlow.idle();
        assertEquals(images.getString(R.string.prompt_file_save_success), ShadowToast.getTextOfLatestToast());
        Bitmap saved = BitmapFactory.decodeFile(ConstantsValue.IMAGE_PRINTER_HEADER);
        assertEquals(570, saved.getWidth());
        assertEquals(300, saved.getHeight());

        SettingsFlow.back(m_Settings, images);
        tick(m_Settings.findViewById(R.id.tBtn_print_header_image));
        byte[] ticket = printFromCart(StandardCharsets.ISO_8859_1, 101, 1).getBytes(StandardCharsets.ISO_8859_1);
        assertEquals(228, imageWidth(ticket)); // 58 mm paper (380 dots) at the default 68 %, cut to whole 24-dot bands
    }

    /** The header image size chosen for the slot (from the stored size, back to the default) scales the printed image. */
    @Test
    public void headerImageSizeScalesThePrint() throws Exception {
        new File(ConstantsValue.IMAGE_PRINTER_HEADER).getParentFile().mkdirs();
        Files.copy(picture(570, 300).toPath(), Paths.get(ConstantsValue.IMAGE_PRINTER_HEADER));
        useSlot(1);
        tick(m_Settings.findViewById(R.id.tBtn_print_header_image));
        SettingPrinterImageSizeActivity size = click(m_Settings, R.id.btn_printer_header_image_size, SettingPrinterImageSizeActivity.class);
        tick(size.findViewById(R.id.btn_size_add));
        tick(size.findViewById(R.id.btn_size_add));
        SettingsFlow.back(m_Settings, size);
        tick(m_Settings.findViewById(R.id.tBtn_printer_print_category_name));
        assertEquals(76, CommonUtils.getPrinterSetting(1).getHeaderImageSizeScale());
        byte[] ticket = printFromCart(StandardCharsets.ISO_8859_1, 101, 1).getBytes(StandardCharsets.ISO_8859_1);
        assertEquals(274, imageWidth(ticket)); // 76 % of 380 dots, cut to whole 24-dot bands

        size = click(m_Settings, R.id.btn_printer_header_image_size, SettingPrinterImageSizeActivity.class);
        assertEquals(76, ((SeekBar) size.findViewById(R.id.seekBar_size)).getProgress());
        tick(size.findViewById(R.id.btn_reset));
        SettingsFlow.back(m_Settings, size);
        assertEquals(68, CommonUtils.getPrinterSetting(1).getHeaderImageSizeScale());
    }

    /** The line-spacing picker ticks the stored spacing (1.5 at first); a row picked is stored and ticked when it opens again. */
    @Test
    public void lineSpacingPickerTicksStoredValue() {
        tick(m_Settings.findViewById(R.id.btn_printer_line_spacing));
        assertEquals(List.of(false, false, true, false), lineSpacingTicks());
        ListView rows = ShadowDialog.getLatestDialog().findViewById(R.id.lv_display_style);
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        assertEquals(30, CommonUtils.getPrinterSetting(1).getLineSpacing());
        tick(m_Settings.findViewById(R.id.btn_printer_line_spacing));
        assertEquals(List.of(false, true, false, false), lineSpacingTicks());
    }

    /** Refused: with no printer listening at the slot's address, the test print reports the failure. */
    @Test
    public void connectionTestWithoutPrinterFails() throws Exception {
        m_Printer.close();
        useSlot(1);
        SettingsFlow.tap(m_Settings.findViewById(R.id.btn_connection_test));
        SettingsFlow.await("the failed test print", () -> m_Settings.getString(R.string.prompt_connect_failure).equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Printable categories: each slot gets only its printable dishes, grouped under category headers in menu order and
     * marked as partial ("..."); a slot left with no printable dish gets no ticket.
     */
    @Test
    public void printableCategoryRules() {
        int[][] nonPrintable = {{}, {1}, {1, 2}};
        for (int slot = 1; slot <= 3; slot++) {
            PrinterSetting setting = CommonUtils.getPrinterSetting(slot);
            setting.setOn(true);
            setting.setPrinterIP("127.0.0.1");
            setting.setPrintCategoryName(true);
            for (int category : nonPrintable[slot - 1]) {
                setting.getNonPrintableCategory().add(String.valueOf(category));
            }
            setting.setNonPrintableCategory(setting.getNonPrintableCategory());
        }
        String tickets = printFromCart(StandardCharsets.US_ASCII, 201, 1, 101, 1);
        assertEquals(2, tickets.split("Table No\\.").length - 1);
        assertTrue(tickets, tickets.indexOf("*** Mains ***") < tickets.indexOf("*** Drinks ***"));
        String second = tickets.substring(tickets.lastIndexOf("Table No."));
        assertTrue(second, second.contains("Green tea") && second.contains("...") && !second.contains("Fried rice"));
    }

    /** Paper width: an item row fills 32 columns on 58 mm (also "58 mm larger"), 48 on 80 mm and 42 on 80 mm/42 columns; without prices the count takes the last 8. */
    @Test
    public void paperWidthColumns() {
        int[] modes = {0, 1, 2, 3, 1};
        for (int slot = 1; slot <= 5; slot++) {
            PrinterSetting setting = CommonUtils.getPrinterSetting(slot);
            setting.setOn(true);
            setting.setPrinterIP("127.0.0.1");
            setting.setMode(modes[slot - 1]);
            setting.setPrintItemPrice(slot != 5);
        }
        List<Integer> widths = new ArrayList<>();
        String noPrice = null;
        for (String line : printFromCart(StandardCharsets.US_ASCII, 101, 1).split("\n")) {
            if (line.startsWith("Fried rice")) {
                widths.add(line.length());
                noPrice = line;
            }
        }
        assertEquals(List.of(32, 48, 32, 42, 48), widths);
        assertEquals("Fried rice" + " ".repeat(37) + "1", noPrice);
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

    /** Which rows of the open line-spacing picker (0.5, 1.0, 1.5, 2.0) show the tick. */
    private static List<Boolean> lineSpacingTicks() {
        ListView rows = ShadowDialog.getLatestDialog().findViewById(R.id.lv_display_style);
        List<Boolean> ticks = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            ticks.add(rows.getChildAt(i).findViewById(R.id.kind_state).getVisibility() == android.view.View.VISIBLE);
        }
        return ticks;
    }

    /** A picture file of the given size, as a gallery would hand it over. */
    private static File picture(int width, int height) throws Exception {
        File file = File.createTempFile("picture", ".png");
        file.deleteOnExit();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** The width of the first ESC * 33 (24-dot image band) in the ticket, or -1. */
    private static int imageWidth(byte[] ticket) {
        for (int i = 0; i + 4 < ticket.length; i++) {
            if (ticket[i] == 0x1B && ticket[i + 1] == 0x2A && ticket[i + 2] == 33) {
                return (ticket[i + 3] & 0xFF) + (ticket[i + 4] & 0xFF) * 256;
            }
        }
        return -1;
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
