/*
 * Acts as a singleton BLE printer backend. init() passes a MAC address and the service and
 * characteristic UUIDs to a BluetoothConnector; its callbacks store the GATT and write
 * characteristic, and post message 1 on success or 0 on failure to the caller's Handler.
 * initPrinter() and execute() only queue bytes. sendPrintData() then writes the queued bytes in
 * 20-byte chunks, each on the main thread while the calling thread waits for it.
 */
package com.selnetra.core.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.selnetra.core.printer.bluetooth.BluetoothConnector;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class BTPrinter extends BasePrinter implements BluetoothConnector.BluetoothConnectCallback {
    private static final String TAG = "BTPrinter";

    /**
     * volatile lets the double-checked locking in getInstance() publish a fully constructed
     * instance.
     */
    private volatile static BTPrinter sInstance;

    private BluetoothGatt m_Gatt;
    private BluetoothGattCharacteristic m_WriteChar;
    private Handler m_Handler;
    private BluetoothConnector m_BluetoothConnector;
    /**
     * Queued commands accumulate here up to 1 MiB; a put beyond that throws
     * BufferOverflowException. close() and sendPrintData() clear it.
     */
    private final ByteBuffer m_PrintData = ByteBuffer.allocate(1024 * 1024);

    private BTPrinter() {
    }

    public static BTPrinter getInstance() {
        if (sInstance == null) {
            synchronized (BTPrinter.class) {
                if (sInstance == null) {
                    sInstance = new BTPrinter();
                }
            }
        }
        return sInstance;
    }

    /**
     * The handler is stored first so the early failure paths below can post message 0 to it. A
     * started connection reports back later through onConnectSuccess or onConnectFailure.
     */
    public void init(Context context, String macAddress, String serviceUuid, String characteristicUuid, Handler handler) {
        m_Handler = handler;
        m_Gatt = null;
        m_WriteChar = null;

        // Below API 18 there is no BLE GATT support, so the attempt fails at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            notifyConnectFailure();
            return;
        }

        // Releases any previous connector and drops queued print data before a new connection
        // starts.
        close();
        // An empty argument reports failure without creating a connector.
        if (macAddress.isEmpty() || serviceUuid.isEmpty() || characteristicUuid.isEmpty()) {
            notifyConnectFailure();
            return;
        }

        m_BluetoothConnector = new BluetoothConnector(context, serviceUuid, characteristicUuid, this);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // getRemoteDevice throws IllegalArgumentException for a malformed MAC address.
        BluetoothDevice device = adapter.getRemoteDevice(macAddress);
        // false means the connect could not start; otherwise the outcome arrives through the
        // callbacks.
        if (!m_BluetoothConnector.connect(device)) {
            notifyConnectFailure();
        }
    }

    @Override
    public boolean close() {
        // The buffer is cleared before the API check, so queued data is dropped even when close()
        // returns false.
        m_PrintData.clear();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return false;
        }
        if (m_BluetoothConnector != null) {
            m_BluetoothConnector.release();
        }
        m_BluetoothConnector = null;
        m_Gatt = null;
        m_WriteChar = null;
        return true;
    }

    @Override
    public boolean isNoConnection() {
        // Only the GATT is checked; onConnectSuccess sets m_WriteChar together with it.
        return m_Gatt == null;
    }

    @Override
    public boolean initPrinter() {
        byte[] data = {0x1B, 0x40};
        // The bytes are only queued; sendPrintData() sends them.
        m_PrintData.put(data);
        return true;
    }

    @Override
    public boolean execute() {
        // mCmdBuffer and mIndex are inherited; the first mIndex bytes are appended to the queue.
        if (mIndex > 0 && mCmdBuffer != null) {
            m_PrintData.put(mCmdBuffer, 0, mIndex);
        }
        return true;
    }

    @Override
    public void wakeUpPrinter() { }

    @Override
    public boolean sendPrintData() {
        // position() is the number of queued bytes, so only the filled part of the backing array
        // is sent.
        boolean sent = sendData(m_PrintData.array(), m_PrintData.position());
        // The next slot on the same printer keeps the connection open: it must not get this ticket again.
        m_PrintData.clear();
        return sent;
    }

    @Override
    protected boolean sendData(byte[] data, int len) {
        if (data == null || len <= 0) {
            Log.e(TAG, "❌ 打印数据为空，发送失败");
            return false;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Log.e(TAG, "❌ 不支持BLE蓝牙");
            return false;
        }

        if (m_Gatt == null || m_WriteChar == null) {
            Log.e(TAG, "❌ 蓝牙Gatt/写入特征未初始化，发送失败");
            return false;
        }

        // 20 bytes is the default BLE ATT payload: a 23-byte MTU minus the 3-byte header. For
        // example, 45 bytes become chunks of 20, 20 and 5.
        final int MAX_CHUNK_SIZE = 20;
        List<byte[]> chunkList = new ArrayList<>();
        for (int offset = 0; offset < len; offset += MAX_CHUNK_SIZE) {
            int currentChunkSize = Math.min(MAX_CHUNK_SIZE, len - offset);
            byte[] chunk = new byte[currentChunkSize];
            System.arraycopy(data, offset, chunk, 0, currentChunkSize);
            chunkList.add(chunk);
        }

        if (chunkList.isEmpty()) {
            Log.e(TAG, "❌ 数据块拆分失败，发送失败");
            return false;
        }

        try {
            boolean isSendSuccess = true;
            for (int i = 0; i < chunkList.size(); i++) {
                byte[] chunk = chunkList.get(i);
                // Each chunk gets a fresh latch and a one-element array, so the main-thread lambda
                // can report its result back to this thread.
                CountDownLatch countDownLatch = new CountDownLatch(1);
                boolean[] isWriteSuccess = {false};

                // 特征写入需在主线程执行
                android.os.Handler mainHandler = new android.os.Handler(android.os.Looper.getMainLooper());
                // This thread blocks on the latch, so sendData must be called off the main thread.
                // On the main thread the posted write cannot start until the wait ends.
                mainHandler.post(() -> {
                    try {
                        m_WriteChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                        m_WriteChar.setValue(chunk);
                        isWriteSuccess[0] = m_Gatt.writeCharacteristic(m_WriteChar);
                    } finally {
                        countDownLatch.countDown();
                    }
                });

                boolean isAwaitSuccess;
                try {
                    // Each chunk may take 100 ms. A timeout skips the remaining chunks, and the
                    // whole send returns false.
                    isAwaitSuccess = countDownLatch.await(100, TimeUnit.MILLISECONDS);
                    if (!isAwaitSuccess) {
                        Log.e(TAG, "❌ 主线程写入超时");
                        isSendSuccess = false;
                        break;
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    isSendSuccess = false;
                    break;
                }

                // false from writeCharacteristic means the stack did not accept the write; later
                // chunks are not sent.
                if (!isWriteSuccess[0]) {
                    Log.w(TAG, "⚠️ 第" + (i + 1) + "块发送失败，终止发送");
                    isSendSuccess = false;
                    break;
                }

                if (i < chunkList.size() - 1) {
                    // An 8 ms pause separates the no-response writes; none follows the last chunk.
                    Thread.sleep(8);
                }
            }

            if (!isSendSuccess) {
                Log.e(TAG, "❌ 数据发送中断，返回失败");
                return false;
            }

            try {
                // A final 30 ms wait comes before success is reported. An interrupt here still
                // returns true, with the interrupt flag restored.
                Thread.sleep(30);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            Log.d(TAG, "✅ 发送完成（总长度：" + len + "字节）");

            return true;

        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            Log.e(TAG, "❌ 发送过程被中断：" + e.getMessage());
            return false;
        } catch (Exception e) {
            Log.e(TAG, "❌ 发送数据异常：" + e.getMessage(), e);
            return false;
        }
    }

    @Override
    protected boolean sendData(byte[] data) {
        return true;
    }

    @Override
    public void onConnectSuccess(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Both references are stored before message 1 is posted, so a handler reacting to it can
        // send data at once.
        m_Gatt = gatt;
        m_WriteChar = characteristic;
        if (m_Handler != null) {
            m_Handler.sendMessage(m_Handler.obtainMessage(1));
        }
    }

    @Override
    public void onConnectFailure() {
        // close() runs first, so isNoConnection() is already true when message 0 arrives.
        close();
        notifyConnectFailure();
    }

    private void notifyConnectFailure() {
        if (m_Handler != null) {
            m_Handler.sendMessage(m_Handler.obtainMessage(0));
        }
    }

    @Override
    public void onPermissionDenied(String[] missingPermissions) {
    }

    @Override
    public void onDisconnected() {

    }
}
