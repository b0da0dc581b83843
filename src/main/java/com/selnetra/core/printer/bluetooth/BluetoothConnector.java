/*
 * Connects to a Bluetooth LE printer and finds the characteristic that print data is written to.
 * connect() closes any previous GATT, starts a connect timer and opens an LE GATT connection. The
 * GATT callback then stops that timer, starts a service-discovery timer and calls
 * discoverServices. onServicesDiscovered resolves the write characteristic, either from the
 * configured service and characteristic UUIDs or by scanning for the first writable one in a
 * non-standard service. Results reach the caller only through BluetoothConnectCallback, and
 * m_BluetoothGatt, shared by callers and GATT callbacks, is replaced or cleared under m_GattLock.
 */
package com.selnetra.core.printer.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.selnetra.core.utils.PermissionUtils;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * @Desc：蓝牙连接工具类 - 负责连接流程、GATT交互、写入特征值获取逻辑
 */
public class BluetoothConnector {
    private static final String TAG = "BluetoothConnector"; // 日志TAG
    /**
     * Holds the application context taken in either constructor; it is used for system services,
     * permission checks and connectGatt.
     */
    private final Context m_Context;

    // 蓝牙相关变量
    private BluetoothManager m_BluetoothManager; // 蓝牙管理器
    private BluetoothAdapter m_BluetoothAdapter; // 蓝牙适配器
    private BluetoothGatt m_BluetoothGatt; // 蓝牙GATT对象
    private BluetoothConnectCallback m_Callback; // 连接回调接口

    // GATT操作锁（确保线程安全）
    private final Object m_GattLock = new Object();

    // 超时配置（毫秒）
    private static final long CONNECT_TIMEOUT_MS = 3000; // 连接超时3000ms
    private static final long SERVICE_DISCOVER_TIMEOUT_MS = 2000; // 服务发现超时2000ms
    /**
     * Bound to the main looper, so both timeout runnables run on the main thread whichever thread
     * started them; removeCallbacks on this handler is how the timers are cancelled.
     */
    private final Handler m_TimeoutHandler = new Handler(Looper.getMainLooper()); // 超时任务处理器
    /**
     * Non-null while a connect timeout is pending; onConnectionStateChange reads this to tell a
     * failed attempt from a dropped link.
     */
    private Runnable m_ConnectTimeoutRunnable; // 连接超时任务
    private Runnable m_ServiceDiscoverTimeoutRunnable; // 服务发现超时任务

    // 目标UUID（支持自定义传入）
    private final UUID m_PrintServiceUUID;
    /**
     * This and the service UUID are both null with the two-argument constructor, which makes
     * getPrintWriteCharacteristic scan instead of looking up fixed UUIDs.
     */
    private final UUID m_PrintWriteCharUUID;

    /**
     * Starts at 3000 ms; setConnectTimeout replaces it, and the value is read when the connect
     * timer is posted.
     */
    private long m_ConnectTimeout = CONNECT_TIMEOUT_MS;
    // 需要排除的标准Service UUID前缀（跳过直接遍历）
    List<String> EXCLUDE_SERVICE_UUID_PREFIXES = Arrays.asList(
            "00001800", // Generic Access Service
            "00001801", // Generic Attribute Service
            "0000180a", // Device Information Service
            "0000180f", // Battery Service
            "0000180d", // Heart Rate Service
            "00001818", // Cycling Power Service
            "00001805", // Current Time Service
            "00001809", // Health Thermometer Service
            "00001816", // Cycling Speed and Cadence Service
            "00001820"// Internet Protocol Support Service (IPSS)
    );

    // 当前连接的设备
    private BluetoothDevice m_CurrentConnectingDevice;

    /**
     * @Desc：蓝牙连接回调接口 - 适配上层权限处理和连接流程
     */
    public interface BluetoothConnectCallback {
        /**
         * Fires once services are discovered; writeChar may be null when no matching or writable
         * characteristic was found, so receivers must check it.
         */
        void onConnectSuccess(BluetoothGatt gatt, BluetoothGattCharacteristic writeChar);
        void onConnectFailure();
        void onDisconnected();
        /**
         * Receives the permissions PermissionUtils reports as missing; connect and disconnect stop
         * without touching the GATT after this call.
         */
        void onPermissionDenied(String[] permissions); // 权限拒绝回调
    }

    /**
     * @Desc：构造方法1 - 无UUID（自动查找第一个可写入特征值，UUID传null）
     */
    public BluetoothConnector(Context context, BluetoothConnectCallback callback) {
        // Only the application context is stored, so an Activity passed in is not kept referenced
        // here.
        this.m_Context = context.getApplicationContext();
        this.m_Callback = callback;
        this.m_PrintServiceUUID = null;
        this.m_PrintWriteCharUUID = null;

        // The boolean result is ignored here; an adapter that is missing or switched off makes
        // connect return false later.
        initBluetoothAdapter();
    }

    /**
     * @Desc：构造方法2 - 带UUID（定向解析指定Service+写入特征值）
     */
    public BluetoothConnector(Context context, String printServiceUUID, String printWriteCharUUID, BluetoothConnectCallback callback) {
        this.m_Context = context.getApplicationContext();
        this.m_Callback = callback;

        // UUID非空校验
        if (printServiceUUID == null) {
            // Null is rejected before trim, which would otherwise throw a NullPointerException
            // instead of this message.
            throw new IllegalArgumentException("printServiceUUID cannot be null!");
        }
        if (printWriteCharUUID == null) {
            throw new IllegalArgumentException("printWriteCharUUID cannot be null!");
        }

        // 字符串转UUID格式校验
        try {
            // Surrounding whitespace is trimmed; a malformed string makes UUID.fromString throw,
            // and it is rethrown below with both inputs for context.
            this.m_PrintServiceUUID = UUID.fromString(printServiceUUID.trim());
            this.m_PrintWriteCharUUID = UUID.fromString(printWriteCharUUID.trim());
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Invalid UUID string format! " +
                    "serviceUUID: " + printServiceUUID + ", writeUUID: " + printWriteCharUUID, e);
        }

        initBluetoothAdapter();
    }

    /**
     * @Desc：初始化蓝牙适配器
     */
    public boolean initBluetoothAdapter() {
        // The manager is fetched only while null and the adapter is re-read on every call, so
        // calling this again after release restores both.
        if (m_BluetoothManager == null) {
            m_BluetoothManager = (BluetoothManager) m_Context.getSystemService(Context.BLUETOOTH_SERVICE);
        }
        if (m_BluetoothManager != null) {
            m_BluetoothAdapter = m_BluetoothManager.getAdapter();
        }
        // Returns false when Bluetooth is off even though the adapter is kept, which is why
        // connect re-checks isEnabled.
        return m_BluetoothAdapter != null && m_BluetoothAdapter.isEnabled();
    }

    /**
     * @Desc：权限校验（统一校验所有蓝牙相关权限）
     */
    private boolean hasBluetoothBlePermissions(Context context) {
        // Has a side effect: when anything is missing, the callback receives the missing list
        // before false is returned.
        if (!PermissionUtils.hasBluetoothBlePermissions(context)) {
            String[] missingPermissions = PermissionUtils.getMissingBluetoothBlePermissions(context);
            if (m_Callback != null) {
                m_Callback.onPermissionDenied(missingPermissions);
            }
            return false;
        }
        return true;
    }

    /**
     * @Desc：设置连接超时时间（可选）
     */
    public void setConnectTimeout(long connectTimeout) {
        // Affects only timers started after this call; a timer already pending keeps its delay.
        m_ConnectTimeout = connectTimeout;
    }

    /**
     * @Desc：连接指定蓝牙设备
     */
    public boolean connect(BluetoothDevice device) {
        // Returns true once the attempt has started, not when connected; the outcome arrives later
        // through the callback or the connect timeout, and a null device returns false with no
        // callback.
        if (device == null) {
            return false;
        }

        if (m_BluetoothAdapter == null || !m_BluetoothAdapter.isEnabled()) {
            return false;
        }

        if (!hasBluetoothBlePermissions(m_Context)) {
            return false;
        }

        synchronized (m_GattLock) {
            if (m_BluetoothGatt != null) {
                // The earlier GATT is closed without disconnect, and the field is cleared so its
                // later callbacks fail the m_BluetoothGatt == gatt checks.
                m_BluetoothGatt.close();
                m_BluetoothGatt = null;
            }

            // Must come before the device is stored, because stopAllTimeoutTimers also clears
            // m_CurrentConnectingDevice.
            stopAllTimeoutTimers();
            m_CurrentConnectingDevice = device;

            // Started before connectGatt so even an attempt that never calls back ends in
            // onConnectFailure after m_ConnectTimeout ms.
            startConnectTimeoutTimer();

            // From API 23, TRANSPORT_LE asks for an LE link on dual-mode devices; autoConnect
            // false asks for a direct connection.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                m_BluetoothGatt = device.connectGatt(
                        m_Context,
                        false,
                        m_GattCallback,
                        BluetoothDevice.TRANSPORT_LE
                );
            } else {
                m_BluetoothGatt = device.connectGatt(m_Context, false, m_GattCallback);
            }
        }
        return true;
    }

    /**
     * @Desc：断开当前连接
     */
    public void disconnect() {
        // Timers are cancelled before the permission check, so a pending timeout cannot fire later
        // even when disconnect returns early.
        stopAllTimeoutTimers();

        if (!hasBluetoothBlePermissions(m_Context)) {
            return;
        }

        synchronized (m_GattLock) {
            if (m_BluetoothGatt != null) {
                try {
                    m_BluetoothGatt.disconnect();
                    m_BluetoothGatt.close();
                } catch (Exception e) {
                    Log.e("BluetoothUtils", "断开蓝牙连接异常", e);
                } finally {
                    // Cleared in finally so a failing disconnect or close still leaves no GATT
                    // stored.
                    m_BluetoothGatt = null;
                }
            } else {
                // With no GATT held nothing is reported, so onDisconnected fires only when a
                // connection object was torn down.
                return;
            }
        }

        if (m_Callback != null) {
            m_Callback.onDisconnected();
        }
    }

    /**
     * @Desc：获取当前连接的GATT对象
     */
    public BluetoothGatt getBluetoothGatt() {
        // May be null between connections or after a GATT callback cleared the field.
        return m_BluetoothGatt;
    }

    /**
     * @Desc：获取蓝牙适配器
     */
    public BluetoothAdapter getBluetoothAdapter() {
        return m_BluetoothAdapter;
    }

    /**
     * @Desc：获取打印写入特征值
     */
    public BluetoothGattCharacteristic getPrintWriteCharacteristic(BluetoothGatt gatt) {
        if (gatt == null) {
            return null;
        }

        // With configured UUIDs there is no fallback: a missing service or characteristic yields
        // null rather than a scan.
        if (m_PrintServiceUUID != null) {
            BluetoothGattService targetService = gatt.getService(m_PrintServiceUUID);
            if (targetService == null) {
                return null;
            }
            return targetService.getCharacteristic(m_PrintWriteCharUUID);
        } else {
            return getFirstWritableCharFromGatt(gatt);
        }
    }

    /**
     * @Desc：启动连接超时定时器
     */
    private void startConnectTimeoutTimer() {
        // The device name is read before disconnect, which clears m_CurrentConnectingDevice via
        // stopAllTimeoutTimers; when a GATT was held, onDisconnected from disconnect comes before
        // onConnectFailure.
        m_ConnectTimeoutRunnable = () -> {
            String deviceName = m_CurrentConnectingDevice != null
                    ? m_CurrentConnectingDevice.getName() : "未知设备";
            Log.e(TAG, "连接超时（" + m_ConnectTimeout + "ms）：" + deviceName);
            disconnect();
            if (m_Callback != null) {
                m_Callback.onConnectFailure();
            }
            m_CurrentConnectingDevice = null;
        };
        m_TimeoutHandler.postDelayed(m_ConnectTimeoutRunnable, m_ConnectTimeout);
    }

    /**
     * @Desc：启动服务发现超时定时器
     */
    private void startServiceDiscoverTimeoutTimer() {
        // Same pattern as the connect timer but with the fixed 2000 ms delay; disconnect removes
        // the GATT before onConnectFailure is reported.
        m_ServiceDiscoverTimeoutRunnable = () -> {
            Log.e(TAG, "服务发现超时（" + SERVICE_DISCOVER_TIMEOUT_MS + "ms）");
            disconnect();
            if (m_Callback != null) {
                m_Callback.onConnectFailure();
            }
        };
        m_TimeoutHandler.postDelayed(m_ServiceDiscoverTimeoutRunnable, SERVICE_DISCOVER_TIMEOUT_MS);
    }

    /**
     * @Desc：停止连接超时定时器
     */
    private void stopConnectTimeoutTimer() {
        if (m_ConnectTimeoutRunnable != null) {
            m_TimeoutHandler.removeCallbacks(m_ConnectTimeoutRunnable);
            // Nulling the field is what marks no connect attempt as pending for
            // onConnectionStateChange.
            m_ConnectTimeoutRunnable = null;
        }
    }

    /**
     * @Desc：停止服务发现超时定时器
     */
    private void stopServiceDiscoverTimeoutTimer() {
        if (m_ServiceDiscoverTimeoutRunnable != null) {
            m_TimeoutHandler.removeCallbacks(m_ServiceDiscoverTimeoutRunnable);
            m_ServiceDiscoverTimeoutRunnable = null;
        }
    }

    /**
     * @Desc：停止所有超时定时器
     */
    private void stopAllTimeoutTimers() {
        stopConnectTimeoutTimer();
        stopServiceDiscoverTimeoutTimer();
        // Clearing the device here means any path that stops the timers, including disconnect and
        // release, also forgets the device being connected.
        m_CurrentConnectingDevice = null;
    }

    /**
     * @Desc：GATT回调
     */
    private final BluetoothGattCallback m_GattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            Log.e("onConnectionStateChange", "status:" + status + "; newState:" + newState);

            // A pending connect timer means this callback ends a connection attempt rather than
            // an established link.
            boolean wasConnecting = m_ConnectTimeoutRunnable != null;
            // Must follow the wasConnecting read, because stopping nulls the field that read
            // depends on.
            stopConnectTimeoutTimer();

            // A switched-off adapter ends the flow whatever the new state is; failure is reported
            // before disconnect tears the GATT down.
            if (m_BluetoothAdapter == null || !m_BluetoothAdapter.isEnabled()) {
                Log.e(TAG, "蓝牙已关闭，终止连接流程");
                if (m_Callback != null) {
                    m_Callback.onConnectFailure();
                }
                disconnect();
                return;
            }

            // On error only the GATT still stored in the field triggers a callback; a stale GATT
            // from an earlier connect is just closed.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                boolean isCurrent = false;
                synchronized (m_GattLock) {
                    if (m_BluetoothGatt == gatt) {
                        m_BluetoothGatt = null;
                        isCurrent = true;
                    }
                }
                gatt.close();
                if (isCurrent && m_Callback != null) {
                    // Example: an error while the connect timer is pending gives onConnectFailure,
                    // while an error after the link reached STATE_CONNECTED (timer already
                    // stopped) gives onDisconnected.
                    if (wasConnecting) {
                        m_Callback.onConnectFailure();
                    } else {
                        m_Callback.onDisconnected();
                    }
                }
                return;
            }

            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // The discovery timer is started before discoverServices so a request that never
                // completes still fails after 2000 ms.
                startServiceDiscoverTimeoutTimer();
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // A clean disconnect clears the field only if it holds this GATT; unlike the error
                // branch, the GATT is not closed here.
                boolean needCallback = false;
                synchronized (m_GattLock) {
                    if (m_BluetoothGatt == gatt) {
                        m_BluetoothGatt = null;
                        needCallback = true;
                    }
                }
                if (needCallback && m_Callback != null) {
                    m_Callback.onDisconnected();
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);

            stopServiceDiscoverTimeoutTimer();

            if (m_BluetoothAdapter == null || !m_BluetoothAdapter.isEnabled()) {
                Log.e(TAG, "蓝牙已关闭，服务发现失败");
                if (m_Callback != null) {
                    m_Callback.onConnectFailure();
                }
                disconnect();
                return;
            }

            if (status == BluetoothGatt.GATT_SUCCESS) { // 服务发现成功
                // May be null; onConnectSuccess still fires, leaving the receiver to handle a
                // missing characteristic.
                BluetoothGattCharacteristic writeChar = getPrintWriteCharacteristic(gatt); // 获取特征值
                if (m_Callback != null) {
                    // 服务发现成功→连接成功回调
                    m_Callback.onConnectSuccess(gatt, writeChar);
                }
            } else { // 服务发现失败
                if (m_Callback != null) {
                    m_Callback.onConnectFailure();
                }

                // 服务发现失败→断开连接
                disconnect();
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic,
                                          int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
        }
    };

    // 从已连接的GATT对象中查找第一个可写入的特征值
    private BluetoothGattCharacteristic getFirstWritableCharFromGatt (BluetoothGatt gatt){

        if (gatt == null) {
            Log.e(TAG, "BluetoothGatt对象为空");
            return null;
        }

        List<BluetoothGattService> gattServices = gatt.getServices();
        // Empty when discovery has not completed successfully on this GATT.
        if (gattServices.isEmpty()) {
            Log.w(TAG, "未发现任何GATT Service（请确认已调用discoverServices且成功）");
            return null;
        }

        // 遍历所有Service
        for (BluetoothGattService service : gattServices) {
            UUID serviceUUID = service.getUuid();
            Log.d(TAG, "遍历Service：" + serviceUUID);

            // 逻辑1：跳过标准通用Service
            boolean isExcluded = false;
            // UUID.toString gives lowercase text, hence the lowercased prefixes; for example
            // 0000180f-0000-1000-8000-00805f9b34fb starts with 0000180f and is skipped.
            String serviceUuidStr = serviceUUID.toString();
            for (String excludePrefix : EXCLUDE_SERVICE_UUID_PREFIXES) {
                if (serviceUuidStr.startsWith(excludePrefix.toLowerCase())) {
                    isExcluded = true;
                    break;
                }
            }
            if (isExcluded) {
                Log.d(TAG, "跳过标准Service：" + serviceUUID);
                continue;
            }

            // 逻辑2：遍历当前Service下的所有Characteristic
            List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
            if (characteristics.isEmpty()) {
                Log.d(TAG, "Service " + serviceUUID + " 下无Characteristic，继续下一个Service");
                continue;
            }

            // 逻辑3：遍历Characteristic，返回第一个可写入的
            for (BluetoothGattCharacteristic characteristic : characteristics) {
                UUID charUUID = characteristic.getUuid();
                // Order follows getServices and getCharacteristics, so the first writable
                // characteristic in the first non-excluded service wins.
                if (isCharacteristicWritable(characteristic)) {
                    Log.d(TAG, "找到第一个可写入Characteristic，终止遍历：");
                    Log.d(TAG, "  - 所属Service UUID：" + serviceUUID);
                    Log.d(TAG, "  - Characteristic UUID：" + charUUID);
                    Log.d(TAG, "  - 写入属性：" + getWritableTypeDesc(characteristic.getProperties()));
                    return characteristic;
                } else {
                    Log.v(TAG, "Char " + charUUID + " 不支持写入，继续下一个Char");
                }
            }
        }

        Log.w(TAG, "遍历所有Service后，未找到任何可写入的Characteristic");
        return null;
    }


    // 检查Characteristic是否可写入
    private boolean isCharacteristicWritable (BluetoothGattCharacteristic characteristic){
        if (characteristic == null) return false;
        int properties = characteristic.getProperties();
        // Either write with response or write without response counts; a characteristic offering
        // only read or notify is rejected.
        return (properties & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0 ||
                (properties & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0;
    }

    // 生成可写入属性的描述字符串
    private String getWritableTypeDesc (int properties){
        StringBuilder sb = new StringBuilder();
        if ((properties & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0) {
            sb.append("带响应写入(WRITE)");
        }
        if ((properties & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0) {
            // Example: both bits set give the two labels joined by " | "; neither bit gives the
            // no-write text.
            if (sb.length() > 0) sb.append(" | ");
            sb.append("无响应写入(WRITE_NO_RESPONSE)");
        }
        return sb.length() == 0 ? "无写入属性" : sb.toString();
    }


    /**
     * @Desc：设置回调接口
     */
    public void setCallback (BluetoothConnectCallback callback){
        // Replaces the receiver for all later events, including those of a connection already in
        // progress; null silences them.
        m_Callback = callback;
    }

    /**
     * @Desc：销毁工具类
     */
    public void release () {

        // 停止所有超时定时器
        stopAllTimeoutTimers();

        // 断开连接并释放资源
        disconnect();
        // Cleared after disconnect, so a final onDisconnected still reaches the old callback.
        m_Callback = null;

        // 注意同步写入
        synchronized(m_GattLock){ m_BluetoothGatt=null; }

        // 释放蓝牙适配器
        m_BluetoothAdapter = null;
        // With the adapter gone, connect returns false until initBluetoothAdapter runs again,
        // which re-fetches the manager because it is null.
        m_BluetoothManager = null;
    }
}
