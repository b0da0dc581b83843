package com.selnetra.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.selnetra.feature.launch.Waits;
import com.selnetra.JDDD.R;
import com.selnetra.bean.PrinterSetting;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.domain.model.JDDD_Dish;
import com.selnetra.domain.model.JDDD_Order;
import com.selnetra.http.Peers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import escpos.LanPrinterStandIn;

@RunWith(RobolectricTestRunner.class)
public class PrinterManagerTest {
    /**
     * The Bluetooth slots are configured with this address and these UUIDs, and the test's GATT
     * service exposes the same ones, so the app finds its write characteristic.
     */
    private static final String BT_ADDRESS = "00:11:22:33:AA:BB";
    private static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");

    private Activity m_Screen;
    /**
     * Outcomes in arrival order: "printed", "inactive", or the alert message of a connection
     * failure.
     */
    private final List<String> m_Results = new ArrayList<>();
    private final PrinterManager.PrinterListener m_Listener = new PrinterManager.PrinterListener() {
        @Override
        public void onPrinterPrintSuccess() {
            m_Results.add("printed");
        }

        @Override
        public void onPrinterInactive() {
            m_Results.add("inactive");
        }

        @Override
        public void onPrinterConnectFailure(String alertMsg, String errMsg) {
            // Only the alert text is kept; the error detail is dropped, so the failure assertion
            // compares that text alone.
            m_Results.add(alertMsg);
        }
    };

    @Before
    public void setUp() {
        Peers.prepare();
        // start() loads the menu, so getDish works in the order builder.
        m_Screen = Peers.start();
    }

    /** An order's ticket reaches the LAN printer as ESC/POS, its lines in the slot's paper width (80 mm: 48 columns). */
    @Test
    public void ticketPrintedToLanPrinter() throws Exception {
        lanSlot(1, PrinterSetting.PRINTER_MODE_80);
        try (LanPrinterStandIn printer = new LanPrinterStandIn(PrinterManager.PRINTER_PORT)) {
            print(order("A5"));

            assertEquals(List.of("printed"), m_Results);
            byte[] bytes = printer.received();
            // The ticket begins with three zero bytes and then ESC @, the ESC/POS printer
            // initialise command.
            assertArrayEquals(new byte[]{0, 0, 0, 0x1b, 0x40}, Arrays.copyOf(bytes, 5));
            String ticket = new String(bytes, StandardCharsets.UTF_8);
            assertTrue(ticket, ticket.contains("Fried rice") && ticket.contains("Green tea") && ticket.contains("A5"));
            // On 80 mm paper a rule line is 48 dashes.
            assertTrue(ticket.contains("-".repeat(48)));
            // A single connection shows the whole ticket went out over one socket.
            assertEquals(1, printer.connections());
        }
    }

    /** Rules: a 58 mm slot prints 32 columns; a LAN printer that does not answer ends, after the retries, in the failure report. */
    @Test
    public void paperWidthAndUnansweredPrinter() throws Exception {
        lanSlot(1, PrinterSetting.PRINTER_MODE_58);
        try (LanPrinterStandIn printer = new LanPrinterStandIn(PrinterManager.PRINTER_PORT)) {
            print(order("B1"));
            String ticket = printer.receivedText(StandardCharsets.UTF_8);
            // 58 mm gives 32 columns: a run of 32 dashes is present and a run of 33 is not, so the
            // line is exactly that wide.
            assertTrue(ticket.contains("-".repeat(32)) && !ticket.contains("-".repeat(33)));
        }
        m_Results.clear();
        print(order("B2"));
        // The failure alert is the conn_err text followed by the printer's IP in full-width
        // brackets.
        assertEquals(List.of(m_Screen.getString(R.string.conn_err) + "（IP：" + Peers.HOST + "）"), m_Results);
    }

    /** A Bluetooth slot prints over BLE GATT (Robolectric's Bluetooth shadows); two slots on one printer get one ticket each. */
    @Test
    public void ticketPrintedToBluetoothPrinter() {
        shadowOf(m_Screen.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // The permission and an enabled adapter are both needed before the app tries a GATT
        // connection.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        btSlot(1);
        // Both slots point at the same printer address, so both tickets arrive through the same
        // GATT connection.
        btSlot(2);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(BT_ADDRESS);
        ByteArrayOutputStream received = new ByteArrayOutputStream();

        PrinterManager.getInstance().printOrder(order("C3"), null, m_Screen, m_Listener);
        // printOrder connects asynchronously; the shadow records a BluetoothGatt once the app has
        // called connectGatt.
        Waits.until("GATT connect", () -> !shadowOf(device).getBluetoothGatts().isEmpty());
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        // The app discovers this service with its write-without-response characteristic after the
        // connection is reported.
        shadowGatt.addDiscoverableService(service);
        BluetoothGattCallback app = shadowGatt.getGattCallback();
        // Connection and discovery events are passed on to the app's own callback, but
        // characteristic writes are only collected into received, so the test sees every byte
        // sent.
        shadowGatt.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                received.writeBytes(c.getValue());
            }
        });
        // Reports the device as connected, which starts the app's callback chain: discovery, then
        // the writes.
        shadowGatt.notifyConnection(BT_ADDRESS);
        Waits.until("printed", () -> !m_Results.isEmpty());

        assertEquals(List.of("printed"), m_Results);
        String ticket = new String(received.toByteArray(), StandardCharsets.UTF_8);
        assertTrue(ticket, ticket.contains("Fried rice") && ticket.contains("C3"));
        // A split with limit -1 keeps the trailing empty piece, so the pieces minus one equals the
        // number of ESC i cuts: two slots give 2.
        assertEquals("one ticket per slot", 2, ticket.split("\u001bi", -1).length - 1);
    }

    private void print(JDDD_Order order) {
        m_Results.clear();
        PrinterManager.getInstance().printOrder(order, null, m_Screen, m_Listener);
        // Returns on the first outcome of any kind, so the caller must inspect m_Results itself.
        Waits.until("print result", () -> !m_Results.isEmpty());
    }

    private static void lanSlot(int id, int mode) {
        PrinterSetting slot = CommonUtils.getPrinterSetting(id);
        slot.setPrinterIP(Peers.HOST);
        slot.setMode(mode);
        slot.setOn(true);
    }

    private static void btSlot(int id) {
        PrinterSetting slot = CommonUtils.getPrinterSetting(id);
        slot.setType(PrinterSetting.PRINTER_TYPE_BLUETOOTH);
        slot.setBTAddress(BT_ADDRESS);
        slot.setBTName("BT printer");
        slot.setBTServiceUUID(SERVICE.toString());
        slot.setBTCharUUID(WRITE.toString());
        slot.setOn(true);
    }

    private static JDDD_Order order(String table) {
        List<JDDD_Dish> dishes = new ArrayList<>();
        // Two dishes, ids 101 and 201, with a count of 2 each.
        for (int id : new int[]{101, 201}) {
            JDDD_Dish dish = new JDDD_Dish(DishInfoManager.getInstance().getDish(id));
            dish.setCount(2);
            dishes.add(dish);
        }
        JDDD_Order order = new JDDD_Order();
        order.setDishList(dishes);
        OrderManager.createOrderId(order, Calendar.getInstance().getTime());
        order.setTableCode(table);
        // The order time is fixed rather than taken from the clock.
        order.setOrderTime("2026-01-02 12:30:00");
        order.updateTotalPrice();
        return order;
    }
}
