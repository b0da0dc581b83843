/*
 * Finds and connects BLE receipt printers. startScanPrinters() runs a legacy LE scan for five
 * seconds. Each device whose advertisement matches by service UUID, by name or by manufacturer
 * data is kept once. Stopping the scan, by timeout or by a call, posts a copy of the found devices
 * to the listener 500 ms later. connectDevice() goes through a BluetoothConnector with a
 * five-second timeout, and the connect callbacks reach the listener mostly through the main-thread
 * Handler; release() stops everything and nulls the listener, connector and adapter.
 */
package com.selnetra.core.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.selnetra.core.printer.bluetooth.BluetoothConnector;
import com.selnetra.core.utils.PermissionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class BTPrinterScanner implements BluetoothConnector.BluetoothConnectCallback {
    // ==================== 业务层错误码常量定义======================
    public static final int ERROR_CODE_BLUETOOTH_DISABLED = 1;
    public static final int ERROR_CODE_PERMISSION_DENIED = 2;
    public static final int ERROR_CODE_SYSTEM_FAILURE = 3;

    private final static long CONNECT_TIMEOUT_MS = 5000;
    private final static long SCAN_TIMEOUT_MS = 5000;

    private final Context m_Context;
    private BluetoothAdapter m_BluetoothAdapter;
    private Runnable m_ScanTimeoutRunnable;
    /**
     * Prevents a second startLeScan while a scan runs, and makes stopScanPrinters return at once
     * when idle.
     */
    private boolean m_IsScanning;
    /**
     * Filled by the scan callback and reset at each scan start; the contains() check keeps each
     * device once per scan.
     */
    private final List<BluetoothDevice> m_DiscoveredDevices = new ArrayList<>();
    /**
     * Main-looper handler for the scan timeout, the delayed scan result and the connect callbacks.
     */
    private final Handler m_Handler = new Handler(Looper.getMainLooper());

    private BluetoothAdapter.LeScanCallback m_LeScanCallback;

    public interface BTPrinterScannerListener {
        void onScanPrinterCompleted(List<BluetoothDevice> devices);

        void onScanPrinterFailed(int errorCode);

        void onConnectPrinterSuccess(BluetoothGatt gatt, BluetoothGattCharacteristic writeChar);

        void onConnectPrinterFailed(BluetoothDevice device, int errorCode);
    }

    private BTPrinterScannerListener m_Listener;
    private BluetoothDevice m_ConnectingDevice;
    private BluetoothConnector m_BluetoothConnector;

    /**
     * The service UUIDs parsed from an advertisement are compared with this list; one hit alone
     * marks the device as a printer.
     */
    private static final List<UUID> PRINTER_SERVICE_UUIDS = List.of(
            UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"),
            UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"),
            UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"),
            UUID.fromString("0000fefe-0000-1000-8000-00805f9b34fb"),
            UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb"),
            UUID.fromString("00001102-0000-1000-8000-00805f9b34fb"),
            UUID.fromString("0000ffe5-0000-1000-8000-00805f9b34fb"),
            UUID.fromString("0000ffe6-0000-1000-8000-00805f9b34fb"),
            UUID.fromString("0000ff00-0000-1000-8000-00805f9b34fb"),
            UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb"),
            UUID.fromString("000018f0-0000-1000-8000-00805f9b34fb"),
            UUID.fromString("0000ae30-0000-1000-8000-00805f9b34fb"),
            UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"),
            UUID.fromString("0000fd6f-0000-1000-8000-00805f9b34fb"),
            UUID.fromString("e7810a71-73ae-499d-8c15-faa9aef0c3f2"),
            UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e")
    );

    /**
     * Matched as case-insensitive substrings of the device name, so "Kitchen printer" matches
     * "Printer".
     */
    private static final List<String> PRINTER_NAME_KEYWORDS = Arrays.asList(
            "XP", "GP", "MPT", "MPT-II", "MPT2", "Printer",
            "打印", "小票", "热敏"
    );

    public BTPrinterScanner(Context context) {
        this.m_Context = context.getApplicationContext();
        // The connector is built without service and characteristic UUIDs and reports back through
        // this class's callbacks. The adapter comes from it and may be null, which
        // startScanPrinters reports as Bluetooth disabled.
        m_BluetoothConnector = new BluetoothConnector(context, this);
        m_BluetoothConnector.setConnectTimeout(CONNECT_TIMEOUT_MS);
        m_BluetoothAdapter = m_BluetoothConnector.getBluetoothAdapter();
        initLeScanCallback();
        initTimeoutRunnable();
    }

    public void setListener(BTPrinterScannerListener listener) {
        this.m_Listener = listener;
    }

    private void initLeScanCallback() {
        m_LeScanCallback = (device, rssi, scanRecord) -> {
            // Permissions are checked for every advertisement. Without them the device is skipped
            // and failure is reported.
            if (!PermissionUtils.hasBluetoothBlePermissions(m_Context)) {
                notifyScanFail(ERROR_CODE_PERMISSION_DENIED);
                return;
            }

            if (device == null || m_DiscoveredDevices.contains(device)) {
                return;
            }

            boolean isPrinter;
            // Checks run in the order UUID, name, manufacturer data and stop at the first match.
            // Without a scan record only the name is used.
            if (scanRecord != null) {
                isPrinter = checkDeviceByServiceUUID(scanRecord) ||
                        checkDeviceByName(device) ||
                        checkDeviceByManufacturerData(scanRecord);
            } else {
                isPrinter = checkDeviceByName(device);
            }

            if (isPrinter) {
                m_DiscoveredDevices.add(device);
            }
        };
    }

    private void initTimeoutRunnable() {
        // A method reference lets the same Runnable be passed later to removeCallbacks.
        m_ScanTimeoutRunnable = this::stopScanPrinters;
    }

    public void startScanPrinters() {
        if (!PermissionUtils.hasBluetoothScanPermissions(m_Context)) {
            notifyScanFail(ERROR_CODE_PERMISSION_DENIED);
            return;
        }

        // An active scan makes the call return silently, but only after the permission check.
        if (m_IsScanning) {
            return;
        }

        if (m_BluetoothAdapter == null || !m_BluetoothAdapter.isEnabled()) {
            notifyScanFail(ERROR_CODE_BLUETOOTH_DISABLED);
            return;
        }

        stopScanPrinters();
        // Devices from the previous scan are dropped before the new one starts.
        m_DiscoveredDevices.clear();
        m_IsScanning = true;

        m_BluetoothAdapter.startLeScan(m_LeScanCallback);

        // The scan stops itself after SCAN_TIMEOUT_MS through stopScanPrinters.
        m_Handler.postDelayed(m_ScanTimeoutRunnable, SCAN_TIMEOUT_MS);
    }

    public void stopScanPrinters() {
        if (!m_IsScanning) {
            return;
        }

        // Without permission the scan keeps running and m_IsScanning stays true, so a later call
        // tries the stop again.
        if (!PermissionUtils.hasBluetoothScanPermissions(m_Context)) {
            notifyScanFail(ERROR_CODE_PERMISSION_DENIED);
            return;
        }

        m_BluetoothAdapter.stopLeScan(m_LeScanCallback);
        // Removes the pending timeout, so an early manual stop does not leave it queued.
        m_Handler.removeCallbacks(m_ScanTimeoutRunnable);
        m_IsScanning = false;

        if (m_Listener != null) {
            // The copy is taken when the delayed runnable runs, so devices reported in those 500
            // ms are included. If the runnable is still pending, release() removes it.
            m_Handler.postDelayed(() -> {
                m_Listener.onScanPrinterCompleted(new ArrayList<>(m_DiscoveredDevices));
            }, 500);
        }
    }

    private boolean checkDeviceByServiceUUID(byte[] scanRecord) {
        List<UUID> advertisedUuids = parseAdvertisedUuids(scanRecord);
        for (UUID uuid : advertisedUuids) {
            if (PRINTER_SERVICE_UUIDS.contains(uuid)) {
                return true;
            }
        }
        return false;
    }

    private boolean checkDeviceByName(BluetoothDevice device) {
        if (!PermissionUtils.hasBluetoothBlePermissions(m_Context)) {
            return false;
        }

        String deviceName = device.getName();
        // A null or empty name never matches.
        if (deviceName == null || deviceName.isEmpty()) {
            return false;
        }

        for (String keyword : PRINTER_NAME_KEYWORDS) {
            // Example: "Thermal Printer 58" lowercases to contain "printer".
            if (deviceName.toLowerCase().contains(keyword.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    private boolean checkDeviceByManufacturerData(byte[] scanRecord) {
        // Records shorter than 8 bytes are not parsed.
        if (scanRecord == null || scanRecord.length < 8) {
            return false;
        }

        int index = 0;
        while (index < scanRecord.length) {
            // Each AD structure is a length byte followed by that many bytes, the first of which
            // is the AD type. A zero length, or one that runs past the array, ends parsing.
            int length = scanRecord[index++] & 0xFF;
            if (length == 0 || length > scanRecord.length - index) {
                break;
            }
            // Type 0xFF is manufacturer-specific data, and length >= 5 guarantees the type byte
            // plus four data bytes. Only the first such field is judged, and its result is
            // returned.
            if ((scanRecord[index] & 0xFF) == 0xFF && length >= 5) {
                // 厂商数据字段的前 4 字节按小端拼接
                int companyId = (scanRecord[index + 1] & 0xFF) |
                        ((scanRecord[index + 2] & 0xFF) << 8) |
                        ((scanRecord[index + 3] & 0xFF) << 16) |
                        ((scanRecord[index + 4] & 0xFF) << 24);
                // Bytes 00 00 00 01 at the start of the manufacturer-specific data give 0x01000000
                // and match. This runs only when neither the UUID check nor the name check matched.
                return companyId == 0x1000000;
            }
            // Skips the type and payload to reach the next length byte.
            index += length;
        }
        return false;
    }

    // 解析广播数据中的服务 UUID 字段（类型 0x02/0x03/0x06/0x07）
    private List<UUID> parseAdvertisedUuids(byte[] scanRecord) {
        List<UUID> uuidList = new ArrayList<>();
        int index = 0;

        while (index < scanRecord.length) {
            int length = scanRecord[index++] & 0xFF;
            // A zero length ends the loop, so trailing zero padding is never parsed.
            if (length == 0) {
                break;
            }
            if (length > scanRecord.length - index) {
                break;
            }

            // After this read, index points at the payload, which is length - 1 bytes long.
            int type = scanRecord[index++] & 0xFF;
            // A field yields a UUID only when its payload is exactly one UUID. For example, two
            // 16-bit UUIDs make a 4-byte payload, for which bytesToUUID returns null.
            if (type == 0x02 || type == 0x03 || type == 0x06 || type == 0x07) {
                byte[] uuidBytes = new byte[length - 1];
                System.arraycopy(scanRecord, index, uuidBytes, 0, uuidBytes.length);
                UUID uuid = bytesToUUID(uuidBytes);
                if (uuid != null) {
                    uuidList.add(uuid);
                }
            }

            // Moves past the payload whether or not the type matched.
            index += length - 1;
        }
        return uuidList;
    }

    // 广播中的 UUID 为小端字节序
    private UUID bytesToUUID(byte[] bytes) {
        // Example: payload bytes 0x34 0x12 give 00001234-0000-1000-8000-00805f9b34fb, high byte
        // first.
        if (bytes.length == 2) {
            String shortUuid = String.format("0000%02x%02x-0000-1000-8000-00805f9b34fb",
                    bytes[1] & 0xFF, bytes[0] & 0xFF);
            return UUID.fromString(shortUuid);
        } else if (bytes.length == 16) {
            long mostSigBits = 0;
            long leastSigBits = 0;
            // Byte 15 is the most significant, so reading bytes 15 down to 8 builds the high 64
            // bits and bytes 7 down to 0 the low 64 bits.
            for (int i = 0; i < 8; i++) {
                mostSigBits = (mostSigBits << 8) | (bytes[15 - i] & 0xFF);
            }
            for (int i = 0; i < 8; i++) {
                leastSigBits = (leastSigBits << 8) | (bytes[7 - i] & 0xFF);
            }
            return new UUID(mostSigBits, leastSigBits);
        }
        // Any other payload length, such as a 4-byte 32-bit UUID, gives null and the caller skips
        // it.
        return null;
    }

    public void connectDevice(BluetoothDevice device) {
        // false reports failure at once; otherwise the outcome comes through onConnectSuccess or
        // onConnectFailure. In both cases m_ConnectingDevice is set, and it is the device that
        // onConnectFailure and onPermissionDenied report.
        if (!m_BluetoothConnector.connect(device)) {
            notifyConnectFail(device, ERROR_CODE_SYSTEM_FAILURE);
        }
        m_ConnectingDevice = device;
    }

    private void notifyScanFail(int businessErrorCode) {
        if (m_Listener != null) {
            m_Listener.onScanPrinterFailed(businessErrorCode);
        }
    }

    private void notifyConnectFail(BluetoothDevice device, int businessErrorCode) {
        if (m_Listener != null) {
            m_Listener.onConnectPrinterFailed(device, businessErrorCode);
        }
    }

    public void release() {
        stopScanPrinters();
        if (m_ConnectingDevice != null) {
            // Disconnects only when a connection was attempted.
            m_BluetoothConnector.disconnect();
            m_ConnectingDevice = null;
        }
        // Drops the pending timeout, the delayed scan result and any posted connect callbacks.
        m_Handler.removeCallbacksAndMessages(null);
        m_Listener = null;

        if (m_BluetoothConnector != null) {
            m_BluetoothConnector.release();
            m_BluetoothConnector = null;
            // With the adapter cleared as well, a later startScanPrinters reports Bluetooth
            // disabled.
            m_BluetoothAdapter = null;
        }
    }

    @Override
    public void onConnectSuccess(BluetoothGatt gatt, BluetoothGattCharacteristic writeChar) {
        if (m_Listener != null) {
            // Forwarded through the main-thread handler, whatever thread the connector calls back
            // on.
            m_Handler.post(() -> m_Listener.onConnectPrinterSuccess(gatt, writeChar));
        }
    }

    @Override
    public void onConnectFailure() {
        if (m_ConnectingDevice != null) {
            // m_ConnectingDevice is read when the posted runnable runs, not at posting time.
            m_Handler.post(() -> notifyConnectFail(m_ConnectingDevice, ERROR_CODE_SYSTEM_FAILURE));
        }
    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onPermissionDenied(String[] missingPermissions) {
        if (m_ConnectingDevice != null) {
            // Unlike the other connect callbacks, this one reports directly on the connector's
            // calling thread.
            notifyConnectFail(m_ConnectingDevice, ERROR_CODE_PERMISSION_DENIED);
        }
    }
}
