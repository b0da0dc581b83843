/*
 * STAND-IN: ThinkAndroid's com.ta.util.http.FileHttpResponseHandler is not available from any
 * registry. This is the project's own replacement, holding only what the app calls; it hands on
 * to loopj android-async-http (com.loopj.android.http.FileAsyncHttpResponseHandler).
 */
package com.ta.util.http;

import android.os.SystemClock;
import android.util.Log;

import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import java.io.File;

import cz.msebera.android.httpclient.Header;

/**
 * Writes the response body to filePath/fileName (replacing what is there) and reports
 * onStart, onProgress(totalSize, currentSize, speed in bytes/s), onSuccess(path of the written
 * file) or onFailure(cause), then onFinish. Once setInterrupt(true) is called the transfer is
 * cancelled and no further progress, success or failure is reported.
 */
public class FileHttpResponseHandler extends FileAsyncHttpResponseHandler {

    private static final String TAG = "FileHttpResponseHandler";

    private final String m_Url;
    private volatile boolean m_Interrupt = false;
    private RequestHandle m_RequestHandle;
    private long m_StartTime;

    public FileHttpResponseHandler(String url, String filePath, String fileName) {
        super(new File(filePath, fileName));
        m_Url = url;
    }

    void setRequestHandle(RequestHandle requestHandle) {
        m_RequestHandle = requestHandle;
        if (m_Interrupt && requestHandle != null) {
            requestHandle.cancel(true);
        }
    }

    public void setInterrupt(boolean interrupt) {
        m_Interrupt = interrupt;
        if (interrupt && m_RequestHandle != null) {
            m_RequestHandle.cancel(true);
        }
    }

    @Override
    public void onStart() {
        m_StartTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void onFinish() {
    }

    @Override
    public final void onProgress(long bytesWritten, long totalSize) {
        if (m_Interrupt) {
            return;
        }

        long elapsed = SystemClock.elapsedRealtime() - m_StartTime;
        long speed = elapsed > 0 ? bytesWritten * 1000 / elapsed : 0;
        onProgress(totalSize, bytesWritten, speed);
    }

    public void onProgress(long totalSize, long currentSize, long speed) {
    }

    @Override
    public final void onSuccess(int statusCode, Header[] headers, File file) {
        if (m_Interrupt) {
            return;
        }

        onSuccess(file.getAbsolutePath());
    }

    public void onSuccess(String content) {
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
        if (m_Interrupt) {
            return;
        }

        Log.e(TAG, "Download failure (" + statusCode + "): " + m_Url);
        onFailure(throwable);
    }

    public void onFailure(Throwable t) {
    }
}
