/*
 * Queues print jobs for an order, with or without an OrderChangeLog, and runs them one at a time
 * on the printers configured under numbers 1 to 9. Each printOrder call builds a PrintAction that
 * immediately selects the printer settings that take the job and sorts them so settings sharing an
 * address are adjacent. The head of the lock-guarded queue runs, and didFinishPrintAction removes
 * it and starts the next. Within a job, connectPrinter opens a LAN or Bluetooth connection on a
 * background thread, and m_Handler on the main looper drives the steps: print on a worker thread,
 * then reuse the connection or connect the next setting, with up to two reconnects after a
 * failure. The listener hears of success, of no matching printer, or of a final connection
 * failure.
 */
package com.selnetra.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.selnetra.bean.PrinterSetting;
import com.selnetra.bean.log.OrderChangeLog;
import com.selnetra.core.printer.BTPrinter;
import com.selnetra.core.printer.BasePrinter;
import com.selnetra.core.printer.LANPrinter;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.PrintUtils;
import com.selnetra.domain.model.JDDD_Order;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class PrinterManager {

    /**
     * Port passed to initWIFISocket for every LAN printer.
     */
    public static final int PRINTER_PORT = 9100;

    private static PrinterManager m_PrinterManager;
    /**
     * Guards m_PrintActionList; being reentrant, it lets a job that finishes inside print() call
     * didFinishPrintAction while printOrder or didFinishPrintAction already holds the lock on the
     * same thread.
     */
    private final Lock m_Lock = new ReentrantLock();
    /**
     * Jobs in arrival order; the head is the running job and is removed only when it finishes.
     */
    private final List<PrintAction> m_PrintActionList = new ArrayList<>();

    public static PrinterManager getInstance() {
        if(m_PrinterManager == null) {
            m_PrinterManager = new PrinterManager();
        }
        return m_PrinterManager;
    }

    private PrinterManager() {

    }

    /**
     * Jobs keep running but stop calling this listener; their failures then go to
     * PrintUtils.onPrintError instead.
     */
    public void freeListener(PrinterListener listener) {
        m_Lock.lock();
        for(PrintAction printAction : m_PrintActionList) {
            printAction.freeListener(listener);
        }
        m_Lock.unlock();
    }

    /**
     * Manual print without a change log: autoPrint is false, so an unpaid order also prints on
     * printers whose isPrintNewOrder is false.
     */
    public void printOrder(JDDD_Order order, Context context, PrinterListener listener, int targetPrinterNo) {
        printOrder(order, null, context, listener, false, false, targetPrinterNo);
    }

    public void printOrder(JDDD_Order order, OrderChangeLog orderChangeLog, Context context, PrinterListener listener) {
        // A target of -1 lets every matching printer take the job.
        printOrder(order, orderChangeLog, context, listener, -1);
    }

    public void printOrder(JDDD_Order order, OrderChangeLog orderChangeLog, Context context, PrinterListener listener, int targetPrinterNo) {
        printOrder(order, orderChangeLog, context, listener, false, true, targetPrinterNo);
    }

    /**
     * Only printers flagged as cashier take this job, whatever their number.
     */
    public void printOrderForCashier(JDDD_Order order, Context context, PrinterListener listener) {
        printOrder(order, null, context, listener, true, true, -1);
    }

    private void printOrder(JDDD_Order order, OrderChangeLog orderChangeLog, Context context, PrinterListener listener,
                            boolean isForCashier, boolean autoPrint, int targetPrinterNo) {
        // Printers are selected here, when the job is queued, from the settings read at this
        // moment.
        PrintAction printAction = new PrintAction(context, order, orderChangeLog, listener, isForCashier, autoPrint, targetPrinterNo);
        m_Lock.lock();
        m_PrintActionList.add(printAction);
        // Starts the job only if the queue was empty; otherwise didFinishPrintAction starts it
        // once the jobs ahead of it end.
        if(m_PrintActionList.size() == 1) {
            printAction.print();
        }
        m_Lock.unlock();
    }

    /**
     * Removes the finished job by identity, then starts the new head, which may finish at once and
     * call back here if it has no printer.
     */
    private void didFinishPrintAction(PrintAction printAction) {
        m_Lock.lock();
        for(PrintAction action : m_PrintActionList) {
            if(action == printAction) {
                m_PrintActionList.remove(printAction);
                break;
            }
        }
        if(!m_PrintActionList.isEmpty()) {
            m_PrintActionList.get(0).print();
        }
        m_Lock.unlock();
    }

    public interface PrinterListener {
        void onPrinterPrintSuccess();
        void onPrinterInactive();
        void onPrinterConnectFailure(String alertMsg, String errMsg);
    }

    /**
     * After construction, m_CurrentPrinterId is a 1-based position in m_PrintablePrinterSettings
     * rather than a configured printer number.
     */
    private class PrintAction {

        /**
         * Reconnects allowed per printer after a failure, on top of the first attempt.
         */
        private static final int MAX_RETRY_COUNT = 2;
        private static final int PRINTER_PRINT_SUCCESS = 100;
        private static final int PRINTER_PRINT_FAILURE = 404;

        private static final long IDLE_TIME = 200L;

        private final Context m_Context;
        private final JDDD_Order m_Order;
        private final OrderChangeLog m_Log;
        private final boolean m_IsForCashier;
        private final boolean m_AutoPrint;
        private PrinterListener m_PrinterListener;
        private final int m_TargetPrinterNo;

        private int m_CurrentPrinterId;
        private final List<PrinterSetting> m_PrintablePrinterSettings;
        private PrinterSetting m_PrinterSetting;
        private final int m_PrinterCount;
        private BasePrinter m_CurrentPrinter;
        private int m_RetryCount = 0;

        PrintAction(Context context, JDDD_Order order, OrderChangeLog log, PrinterListener printerListener, boolean isForCashier, boolean autoPrint, int targetPrinterNo) {
            m_Context = context;
            m_Order = order;
            m_Log = log;
            m_IsForCashier = isForCashier;
            m_AutoPrint = autoPrint;
            m_PrinterListener = printerListener;
            m_TargetPrinterNo = targetPrinterNo;
            m_PrintablePrinterSettings = new ArrayList<>(9);
            // Uses m_CurrentPrinterId and m_PrinterSetting as scratch fields so shouldPrintOrder
            // can test each configured printer number from 1 to 9.
            for(int i = 1; i <= 9; i++) {
                m_CurrentPrinterId = i;
                m_PrinterSetting = CommonUtils.getPrinterSetting(m_CurrentPrinterId);
                if(shouldPrintOrder()) {
                    m_PrintablePrinterSettings.add(m_PrinterSetting);
                }
            }
            // Sorting by type, then by IP for type 0 or by Bluetooth address otherwise, puts
            // settings sharing an address next to each other so isSamePrinter can reuse one
            // connection; for example IPs A, B, A become A, A, B.
            Collections.sort(m_PrintablePrinterSettings, (o1, o2) -> {
                int result = o1.getType() - o2.getType();
                if(result != 0) {
                    return result;
                }
                if(o1.getType() == 0) {
                    return o1.getPrinterIP().compareTo(o2.getPrinterIP());
                } else {
                    return o1.getBTAddress().compareTo(o2.getBTAddress());
                }
            });
            m_PrinterCount = m_PrintablePrinterSettings.size();
            // Switches to the first position of the sorted list.
            m_CurrentPrinterId = 1;
        }

        void freeListener(PrinterListener printerListener) {
            if(m_PrinterListener == printerListener) {
                m_PrinterListener = null;
            }
        }

        /**
         * Entries passed the same test at construction, so usually the first one tried connects;
         * only when the position runs past the end, as with no matching printer, does the job
         * report inactive and finish.
         */
        void print() {
            for(int i = m_CurrentPrinterId; i <= m_PrinterCount; i++) {
                updatePrinterSetting();
                if(shouldPrintOrder()) {
                    connectPrinter();
                    return;
                } else {
                    m_CurrentPrinterId++;
                }
            }
            if(m_PrinterListener != null) {
                m_PrinterListener.onPrinterInactive();
            }
            didFinishPrintAction(this);
        }

        private void updatePrinterSetting() {
            Log.e("printerId", "" + m_CurrentPrinterId);
            // Position 1 maps to index 0; an out-of-range position gives null.
            int index = m_CurrentPrinterId - 1;
            if(index >= 0 && index < m_PrinterCount) {
                m_PrinterSetting = m_PrintablePrinterSettings.get(index);
            } else {
                m_PrinterSetting = null;
            }
        }

        /**
         * Exclusions come first: inactive settings, other printer numbers when a target is set,
         * and non-cashier printers for cashier jobs. Without a change log, printers with
         * isPrintNewOrder print; otherwise paid orders go to cashier printers and unpaid ones
         * print only when autoPrint is false. With a log but no order it prints; with both, the
         * printer's auto-print flag for the log's action decides.
         */
        private boolean shouldPrintOrder() {
            if(!m_PrinterSetting.isActive()) {
                return false;
            }
            if(m_TargetPrinterNo != -1 && m_TargetPrinterNo != m_PrinterSetting.getPrinterID()) {
                return false;
            }
            if(m_IsForCashier && !m_PrinterSetting.isCashier()) {
                return false;
            }
            if(m_Log == null) {
                if(m_PrinterSetting.isPrintNewOrder()) {
                    return true;
                } else if(m_Order.isPaid()) {
                    return m_PrinterSetting.isCashier();
                } else {
                    return !m_AutoPrint;
                }
            }
            if(m_Order == null) {
                return true;
            }
            switch(m_Log.getAction()) {
                case APPEND:
                    return m_PrinterSetting.isAutoPrintAddOnOrder();
                case UPDATE:
                    return m_PrinterSetting.isAutoPrintUpdatedOrder();
                case MERGE:
                    return m_PrinterSetting.isAutoPrintMergedOrder();
                case DELETE:
                    return m_PrinterSetting.isAutoPrintCancelledOrder();
                default:
                    break;
            }
            return false;
        }

        /**
         * The connection is opened on a new thread and m_Handler is handed to the printer class,
         * so the next step can arrive as a message on the main looper.
         */
        private void connectPrinter() {
            if(m_PrinterSetting.isLANPrinter()) {
                m_CurrentPrinter = LANPrinter.getInstance();
            } else {
                m_CurrentPrinter = BTPrinter.getInstance();
            }

            // Connect to the printer
            Thread initPrinter = new Thread() {
                public void run() {
                    // Reads the m_PrinterSetting chosen by updatePrinterSetting before
                    // connectPrinter was called.
                    if(m_PrinterSetting.isLANPrinter()) {
                        String ip = m_PrinterSetting.getPrinterIP();
                        LANPrinter.getInstance().initWIFISocket(ip, PRINTER_PORT, m_Handler);
                    } else {
                        String ble_Address = m_PrinterSetting.getBTAddress();
                        String ble_Service_UUID = m_PrinterSetting.getBTServiceUUID();
                        String ble_Char_UUID = m_PrinterSetting.getBTCharUUID();
                        BTPrinter.getInstance().init(m_Context, ble_Address, ble_Service_UUID, ble_Char_UUID,  m_Handler);
                    }

                    super.run();
                }

            };
            initPrinter.start();
        }

        /**
         * Message 1 prints on a worker thread; PRINTER_PRINT_SUCCESS moves to the next position;
         * PRINTER_PRINT_FAILURE and 0 close the connection, then retry or report.
         */
        private final Handler m_Handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch(msg.what) {
                    case 1:
                        Thread thread = new Thread() {
                            public void run() {
                                int printer_signal;
                                // Print the current printer
                                if(m_CurrentPrinterId > 0 && m_CurrentPrinterId <= m_PrinterCount) {
                                    updatePrinterSetting();
                                    try{
                                        PrintUtils.printTicket(m_Context, m_CurrentPrinter, m_Order, m_Log, m_PrinterSetting);
                                        printer_signal = 0;
                                    }catch (PrintUtils.PrintException e){
                                        Log.e("PrintFailure", e.getMessage());
                                        printer_signal = 1;
                                    }
                                } else {
                                    // A position out of range counts as a success without
                                    // printing.
                                    printer_signal = 0;
                                }

                                // When the next position shares type and address, the connection
                                // stays open; for example, with positions 1 and 2 on one address,
                                // printing 1 advances to 2 and sends message 1 again without
                                // reconnecting.
                                boolean isSamePrinter = isSamePrinter(m_CurrentPrinterId, m_CurrentPrinterId + 1);
                                // Closing and the pause run on this worker thread, keeping the
                                // main looper free.
                                if(isSamePrinter == false){
                                    //Close the connection
                                    m_CurrentPrinter.close();
                                    // Give the connection time to close
                                    try {
                                        Thread.sleep(IDLE_TIME); // Sleep for 200 milliseconds
                                    } catch (Exception e) {
                                        Log.e("InterruptedException", e.getMessage());
                                    }
                                }

                                if(printer_signal == 0){
                                    if(isSamePrinter) {
                                        // Print next printer on the same connection
                                        m_RetryCount = 0;
                                        m_CurrentPrinterId++;
                                        m_Handler.sendEmptyMessage(1);
                                    } else {
                                        // Move on to the next printer connection
                                        m_Handler.sendEmptyMessage(PRINTER_PRINT_SUCCESS);
                                    }
                                } else {
                                    // The position is not advanced, so a reconnect retries the
                                    // same printer.
                                    m_Handler.sendEmptyMessage(PRINTER_PRINT_FAILURE);
                                }
                                super.run();
                            }
                        };
                        thread.start();
                        break;
                    case PRINTER_PRINT_SUCCESS:
                        m_RetryCount = 0;
                        m_CurrentPrinterId++;
                        // Past the last position, the job has printed on every selected printer.
                        if(m_CurrentPrinterId <= m_PrinterCount) {
                            // Connect to next printer
                            updatePrinterSetting();
                            connectPrinter();
                        } else {
                            // didFinishPrintAction Callback
                            if(m_PrinterListener != null) {
                                m_PrinterListener.onPrinterPrintSuccess();
                            }
                            didFinishPrintAction(PrintAction.this);
                        }
                        break;
                    // m_PrinterSetting still holds the failed position, so a reconnect retries
                    // that printer.
                    case PRINTER_PRINT_FAILURE:
                    case 0:
                        // Disconnect connection
                        m_CurrentPrinter.close();
                        // Try to Reconnect
                        if(reconnect()) {
                            break;
                        }
                        // Report the failure and finish
                        String alertMsg = PrintUtils.getAlertMsg(m_Context, m_PrinterSetting);
                        String errMsg = PrintUtils.getErrMsg(m_Context, m_Order, m_Log, m_PrinterSetting);
                        if(m_PrinterListener != null) {
                            m_PrinterListener.onPrinterConnectFailure(alertMsg, errMsg);
                        } else {
                            PrintUtils.onPrintError(errMsg);
                        }
                        didFinishPrintAction(PrintAction.this);
                        break;
                }
                return false;
            }
        });

        /**
         * Counts of 0 and 1 trigger a reconnect; at 2 the count resets and false is returned,
         * giving a failing position three connection attempts in all.
         */
        private boolean reconnect() {
            if(m_RetryCount >= MAX_RETRY_COUNT) {
                m_RetryCount = 0;
                return false;
            }
            m_RetryCount++;
            connectPrinter();
            return true;
        }

        /**
         * Out-of-range positions give false, so at the last position the connection is closed.
         */
        private boolean isSamePrinter(int currentPrinterId, int nextPrinterId) {
            if(currentPrinterId < 1 || currentPrinterId > m_PrinterCount) {
                return false;
            }
            if(nextPrinterId < 1 || nextPrinterId > m_PrinterCount) {
                return false;
            }
            int type1 = m_PrintablePrinterSettings.get(currentPrinterId - 1).getType();
            int type2 = m_PrintablePrinterSettings.get(nextPrinterId - 1).getType();
            if(type1 != type2) {
                return false;
            }
            if(type1 == 0) { // LAN
                return m_PrintablePrinterSettings.get(currentPrinterId - 1).getPrinterIP().equals(m_PrintablePrinterSettings.get(nextPrinterId - 1).getPrinterIP());
            } else { // BT
                return m_PrintablePrinterSettings.get(currentPrinterId - 1).getBTAddress().equals(m_PrintablePrinterSettings.get(nextPrinterId - 1).getBTAddress());
            }
        }

    }

}
