package com.selnetra.core.printer;

import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * Printer that sends ESC/POS bytes over a single TCP socket; the socket and its output stream are
 * replaced together by each connect call and cleared by close().
 */
public class LANPrinter extends BasePrinter {

    // 日志标签, 统一日志输出区分
    private static final String TAG = "LANPrinter";
    
    // 单例实例
    private static volatile LANPrinter sInstance = null;
    
    // WIFI通讯Socket
    public Socket mSocket = null;
    // Socket输出流
    public OutputStream mWifiOutputStream = null;
    
    // 私有化构造方法，防止外部实例化
    private LANPrinter() {
        super();
    }
    
    // 单例获取方法(双重检查锁定)
    public static LANPrinter getInstance() {
        if (sInstance == null) { // 第一次检查（减少锁竞争）
            synchronized (LANPrinter.class) {
                if (sInstance == null) { // 第二次检查（确保单例）
                    sInstance = new LANPrinter();
                }
            }
        }
        return sInstance;
    }
    
    /**
     * WIFI Socket 实例化
     * @param ip 打印机 IP 地址
     * @param port 打印机端口
     * @return 创建 Socket 成功返回 true，失败返回 false
     */
    public boolean WIFISocket(String ip, int port) {
        // Only the socket is closed here, and the old output stream field is left as it was.
        if (mSocket != null) { // 如果原有Socket不为空
            try {
                mSocket.close(); // 先关闭原有Socket, 防止资源泄露
            } catch (IOException e) { // 捕获IO异常
                Log.e(TAG, "Failed to close existing socket when creating new WiFi connection", e); // 关闭失败日志
            }
            mSocket = null; // 将原有Socket置空
        }
        try {
            // This constructor resolves and connects with no timeout, so it blocks until the OS
            // gives up; Android throws NetworkOnMainThreadException if it is called on the main
            // thread.
            mSocket = new Socket(ip, port); // 创建Socket连接(阻塞方法)
            mWifiOutputStream = mSocket.getOutputStream(); // 获取Socket输出流用于打印数据
            return true; // 方法返回true, 表示创建Socket成功
        } catch (UnknownHostException e) { // 捕获未知主机异常
            Log.e(TAG, "Unknown host exception when connecting to printer: " + ip + ":" + port, e); // 连接失败日志
        } catch (IOException e) { // 捕获IO异常
            Log.e(TAG, "IO exception when creating WiFi socket to printer: " + ip + ":" + port, e); // 创建失败日志
        }
        return false; // 方法返回false, 表示创建Socket失败
    }
    
    /**
     * WIFI初始化
     * @param ip 热敏打印机IP地址
     * @param port 热敏打印机端口
     * @param mHandler 接收连接结果的Handler（1=成功，0=失败）
     */
    public void initWIFISocket(String ip, int port, Handler mHandler) {
        if (mSocket != null) { // 如果原有Socket不为空
            try {
                mSocket.close(); // 先关闭原有的Socket
            } catch (IOException e) { // 捕获IO异常
                Log.e(TAG, "Failed to close existing socket during WiFi socket initialization", e); // 记录关闭失败日志
            }
            mSocket = null; // 将原有的mSocket置为空
            mWifiOutputStream = null; // 将原有Socket输出流置为空
        }
        try { // 尝试创建网络连接
            mSocket = new Socket(); // 创建网络Socket实例(不直接传递IP和端口, 单独使用connect方法, 避免连接时间过长)
            InetSocketAddress mSocketAddress = new InetSocketAddress(ip, port); // 创建Socket地址对象
            // Fails with SocketTimeoutException, an IOException, if the connection is not accepted
            // within 2 seconds.
            mSocket.connect(mSocketAddress, 2000); // 连接到 Socket地址, 设置超时时间2000ms
            if (mSocket != null){ //  如果mSocket不为空
                mWifiOutputStream = mSocket.getOutputStream(); // 获取Socket输出流用于打印数据
            } else { //如果mSocket为空
                mWifiOutputStream = null; // 将原有Socket输出流置为空
            }
        } catch (UnknownHostException e) { // 捕获未知主机异常
            Log.e(TAG, "Unknown host: " + ip + " when initializing WiFi printer connection", e); // 未知主机异常记录连接失败日志
            mHandler.sendMessage(mHandler.obtainMessage(0)); // 发送连接失败消息
            // Nothing was opened on this path except the unconnected Socket object.
            return; // 直接返回, 不执行close
        } catch (IOException e) { // 捕获IO异常
            Log.e(TAG, "IO exception when connecting to WiFi printer " + ip + ":" + port + " (timeout: 2000ms)", e); // IO异常记录连接失败日志
            mHandler.sendMessage(mHandler.obtainMessage(0)); // 发送连接失败消息
            return; // 直接返回, 不执行close
        }
        if (mWifiOutputStream != null) { // 如果Socket输出流不为空
            mHandler.sendMessage(mHandler.obtainMessage(1));// 发送连接成功消息
        } else { // 如果Socket输出流为空
            // Close runs before the failure message so the handler never sees a half-open
            // connection.
            close(); // 关闭连接
            mHandler.sendMessage(mHandler.obtainMessage(0));// 发送连接失败消息
        }
    }
    
    /**
     *  关闭 Socket 和输出流
     * @return 关闭成功返回 true，失败返回 false
     */
    @Override
    public boolean close() {
        try {
            // The stream is closed before the socket; closing a socket's output stream also closes
            // the socket.
            if (mWifiOutputStream != null) { // 如果Socket输出流不为空
                mWifiOutputStream.close(); // 关闭Socket输出流
                mWifiOutputStream = null; // 将原有Socket输出流置为空
            }
            if (mSocket != null) { // 如果原有Socket不为空
                mSocket.close(); // 关闭原有Socket
                mSocket = null; // 将原有Socket置为空
            }
            return true; // 返回true表示成功关闭
        } catch (IOException ex) { // 捕获IO异常
            Log.e(TAG, "Failed to close WiFi printer socket/output stream", ex); // 关闭Socket异常，输出错误日志
            return false; // 返回false表示关闭失败
        }
    }

    /**
     * 判断是否连接打印机
     * @return 返回true表示未连接打印机, 返回false表示已连接打印机
     */
    @Override
    public boolean isNoConnection() {
        // Connection state is judged only by whether the stream field is set, not by the socket's
        // state.
        return mWifiOutputStream == null;
    }

    /**
     * 初始化打印机
     * @return true=初始化指令发送成功，false=初始化指令发送失败
     */
    @Override
    public boolean initPrinter() {
        try {
            // ESC @ resets the printer's modes and clears its buffer. Unlike sendData(byte[],
            // int), it is written without a flush.
            byte[] initCmd = {0x1b, 0x40}; // ESC/POS 初始化指令
            if (mWifiOutputStream == null) {
                return false; // 如果Socket输出流为空, 表示未连接打印机, 直接返回false
            }
            mWifiOutputStream.write(initCmd);
            return true;
        } catch (IOException e) {
            Log.e(TAG, "IO exception when initializing printer (send ESC @ command)", e);
            return false;
        }
    }

    /**
     * 唤醒打印机：发送3个空字节（用于激活打印机）
     */
    @Override
    public void wakeUpPrinter() {
        if (mWifiOutputStream == null) {
            return; // 未连接打印机, 不发送
        }
        try {
            // Three zero bytes, followed by a 100 ms pause that blocks the caller.
            byte[] zeroByte = new byte[3]; // 空数据包
            mWifiOutputStream.write(zeroByte); // 发送空数据包
            Thread.sleep(100);
        } catch (IOException e) {
            Log.e(TAG, "IO exception when sending wake-up data to printer", e); // 记录唤醒打印机失败日志
        } catch (InterruptedException e) { // 捕获线程暂停异常
            Log.e(TAG, "Thread interrupted when sleeping after waking up printer", e); // 唤醒打印机暂停异常, 记录线程暂停日志
            Thread.currentThread().interrupt(); // 恢复当前线程的中断状态
        }
    }

    /**
     * WIFI发送打印数据
     */
    @Override
    public boolean execute() {
        // Nothing is sent when mIndex is zero or negative.
        if (mIndex <= 0) { // 缓冲区数据长度判断
            return false;
        }
        boolean result = sendData(mCmdBuffer, mIndex);// 向打印机发送数据
        if (result) { // 如果发送成功
            // The buffer is cleared only after a successful send, so failed data stays in place
            // for another try.
            clearData(); // 发送成功后清空缓存区
        }
        return result;
    }


    /**
     * 从打印数据缓冲区获取数据并发送
     * @return  始终返回true
     */
    @Override
    public boolean sendPrintData() {
        // Sends nothing.
        return true; // 直接返回true
    }

    
    /**
     * 单独发送指定数据
     * @param data 要发送的数据数组
     * @return 发送成功返回 true，失败返回 false
     */
    @Override
    protected boolean sendData(byte[] data) {
        try {
            // An empty array is treated like null and returns false. This variant does not flush.
            if (data != null && data.length != 0 && mWifiOutputStream != null) { // 如果数据不为空且Socket输出流不为空
                mWifiOutputStream.write(data); // 向Socket输出流写入数据
                return true; // 写入数据成功后返回true
            } else { // 如果数据为空或Socket输出流为空
                Log.w(TAG, "Failed to send data: data is null/empty or output stream is null"); // 发送数据失败日志
                return false; // 写入数据失败后返回false
            }
        } catch (IOException e) { // 捕获IO异常
            Log.e(TAG, "IO exception when sending data to printer (data length: " + (data != null ? data.length : 0) + ")", e); // 记录发送数据失败日志
            return false; // 写入数据失败后返回false
        }
    }

    /**
     * 单独发送指定长度数据
     * @param data 要发送的数据数组
     * @param length 要发送的数据长度
     * @return  发送成功返回true, 失败返回false
     */
    @Override
    protected boolean sendData(byte[] data, int length) {
        try {
            // Writes the first length bytes of data. A length larger than data.length makes write
            // throw IndexOutOfBoundsException, which is not caught here.
            if (data != null && length > 0 && mWifiOutputStream != null) { // 如果数据不为空且数据长度大于0且Socket输出流不为空
                mWifiOutputStream.write(data,0,length); // 向Socket输出流写入数据
                mWifiOutputStream.flush(); // 刷新输出流, 防止有数据残留
                return true; // 写入数据成功返回 true
            } else { // 如果数据为空或数据长度小于等于0或Socket输出流为空
                Log.w(TAG, "Failed to send data: data is null/len <=0 or output stream is null (len: " + length + ")"); // 发送数据失败日志
                return false; // 写入数据失败返回 false
            }
        } catch (IOException e) { // 捕获写入异常输出失败日志
            Log.e(TAG, "IO exception when sending data to printer (length: " + length + ")", e); // 记录发送数据失败日志
            return false; // 写入数据失败返回 false
        }
    }
}
