/*
 * Turns download events raised by the send methods into Handler messages and replays them on the
 * Handler's thread as calls on an IBBDownload delegate. Each send method packs its arguments into
 * an Object array in a fixed order, and handleMessage unpacks the same indices before calling the
 * matching on method. The delegate is held only weakly, so once it is collected every later
 * message is dropped.
 */
package com.selnetra.core.utils;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class BBDownLoadCallback extends Handler {
    protected static final int START_MESSAGE = 0;
    protected static final int ADD_MESSAGE = 1;
    protected static final int PROGRESS_MESSAGE = 2;
    protected static final int SUCCESS_MESSAGE = 3;
    protected static final int FAILURE_MESSAGE = 4;
    protected static final int FINISH_MESSAGE = 5;
    protected static final int STOP_MESSAGE = 6;

    /**
     * Weak so that queued messages do not keep the delegate alive.
     */
    private final java.lang.ref.WeakReference<IBBDownload> m_DelegateRef;
    /**
     * Strong copy refreshed by handleMessage before each dispatch; the forwarding on methods read
     * it, so they expect to be reached through handleMessage.
     */
    private IBBDownload m_Delegate;

    public BBDownLoadCallback(IBBDownload delegate) {
        m_DelegateRef = new WeakReference<>(delegate);
    }

    /**
     * Left empty here, so add events reach the delegate only if this method is overridden.
     */
    public void onAdd(String fileName, Boolean bIsExist) {
    }

    public void onStart(String fileName, long nTotalSize) {
        m_Delegate.onDownloadStart(fileName, nTotalSize);
    }

    public void onStop() {
    }

    public void onLoading(String fileName, long tatol, long count, long rate) {
        m_Delegate.onDownloading(fileName, tatol, count, rate);
    }

    public void onSuccess(String fileName) {
        m_Delegate.onDownloadSuccess(fileName);
    }

    public void onFailure(String fileName, String result) {
        m_Delegate.onDownloadFailure(fileName, result);
    }

    public void onFinish(String fileName) {
        m_Delegate.onDownloadFinish(fileName);
    }


    /**
     * Unpacks a queued download event and dispatches it to the matching callback,
     * as long as the delegate has not been garbage collected.
     */
    @Override
    public void handleMessage(Message msg) {
        // Taking a strong reference here keeps the delegate from being collected while this
        // message is being dispatched.
        m_Delegate = m_DelegateRef.get();
        if (m_Delegate == null) {
            return;
        }

        super.handleMessage(msg);
        Object response;
        Object[] tmpList;
        // A what value outside the seven constants is ignored.
        switch (msg.what) {
            case START_MESSAGE:
                tmpList = (Object[]) msg.obj;
                onStart((String) tmpList[0], (Long) tmpList[1]);
                break;
            case ADD_MESSAGE:
                tmpList = (Object[]) msg.obj;
                onAdd((String) tmpList[0], (Boolean) tmpList[1]);
                break;
            case PROGRESS_MESSAGE:
                tmpList = (Object[]) msg.obj;
                // For sendLoadMessage("a.zip", 1000, 250, 50) the array holds "a.zip", 1000L, 250L
                // and 50L, and the Longs are unboxed back into onLoading in the same order.
                onLoading((String) tmpList[0], (Long) tmpList[1], (Long) tmpList[2], (Long) tmpList[3]);
                break;
            case SUCCESS_MESSAGE:
                response = ((Object[]) msg.obj)[0];
                onSuccess((String) response);
                break;
            case FAILURE_MESSAGE:
                tmpList = (Object[]) msg.obj;
                onFailure((String) tmpList[0], (String) tmpList[1]);
                break;
            case FINISH_MESSAGE:
                response = ((Object[]) msg.obj)[0];
                onFinish((String) response);
                break;
            case STOP_MESSAGE:
                onStop();
                break;
        }

    }

    protected void sendSuccessMessage(String responseBody) {
        sendMessage(obtainMessage(SUCCESS_MESSAGE, new Object[]{responseBody}));
    }

    protected void sendLoadMessage(String fileName, long tatol, long count, long rate) {
        sendMessage(obtainMessage(PROGRESS_MESSAGE, new Object[]{fileName, tatol, count, rate}));
    }

    protected void sendAddMessage(String fileName, Boolean bIsExist) {
        sendMessage(obtainMessage(ADD_MESSAGE, new Object[]{fileName, bIsExist}));
    }

    protected void sendFailureMessage(String fileName, String responseBody) {
        sendMessage(obtainMessage(FAILURE_MESSAGE, new Object[]{fileName, responseBody}));
    }

    protected void sendStartMessage(String fileName, long nTotalSize) {
        sendMessage(obtainMessage(START_MESSAGE, new Object[]{fileName, nTotalSize}));
    }

    protected void sendStopMessage() {
        // Stop carries no payload, and its case never reads obj.
        sendMessage(obtainMessage(STOP_MESSAGE, null));
    }

    protected void sendFinishMessage(String fileName) {
        sendMessage(obtainMessage(FINISH_MESSAGE, new Object[]{fileName}));
    }
}
