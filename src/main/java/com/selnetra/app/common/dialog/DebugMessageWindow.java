/*
 * Shows an image-download progress label such as "6/10" in the bottom-right corner of an
 * activity's window. The constructor inflates the label, records how many files
 * ImageDownloadManager reports as downloading, registers a local broadcast receiver and attaches
 * the label. Each download broadcast then recomputes the counts and redraws the text. Once nothing
 * is left, the app object is asked to dismiss the window after three seconds, and dismiss
 * unregisters the receiver and detaches the label.
 */
package com.selnetra.app.common.dialog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.selnetra.JDDD.R;
import com.selnetra.app.EasyOrder;
import com.selnetra.manager.ImageDownloadManager;
import com.selnetra.utils.UIUtils;

/**
 * 在活动窗口的右下角显示调试信息。
 *
 */

public class DebugMessageWindow {

    private static final long DISMISS_DELAY = 3000;  // 延迟时间，单位毫秒
    private final View m_MainView;
    private final TextView m_TextViewProgress;
    /**
     * Derived as the total minus the files still downloading, not counted up one per broadcast.
     */
    private int m_DownloadedCount;
    /**
     * Taken from the manager's remaining count at creation and reset to it whenever a new download
     * starts, so the label restarts at 0/N.
     */
    private int m_TotalCount;

    private MyBroadcastReceiver m_Receiver;

    public DebugMessageWindow(Activity activity) {
        ViewGroup rootView = (ViewGroup) activity.getWindow().peekDecorView();
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
        m_MainView = inflater.inflate(R.layout.popup_debug_message, rootView, false);
        m_TextViewProgress = m_MainView.findViewById(R.id.tv_progress);
        m_DownloadedCount = 0;
        m_TotalCount = ImageDownloadManager.getInstance().getDownloadingFileCount();
        registerBroadcastReceiver();
        show(activity) ;
    }


    /**
     * Registered on the application's LocalBroadcastManager rather than the activity, so dismiss
     * has to unregister it.
     */
    private void registerBroadcastReceiver() {
        IntentFilter   intentFilter   =   new   IntentFilter() ;
        intentFilter.addAction("event.imageFile.downloaded") ;
        intentFilter.addAction("event.imageFile.newDownload") ;
        m_Receiver = new MyBroadcastReceiver() ;

        LocalBroadcastManager.getInstance(EasyOrder.getInstance()).registerReceiver(m_Receiver, intentFilter);
    }

    public void show(Activity activity) {
        ViewGroup rootView = (ViewGroup) activity.getWindow().peekDecorView();
        if (rootView == null || m_MainView == null) {
            return;
        }

        // A view can have only one parent, so it is detached first; this lets show be called
        // again, for example with another activity.
        if (m_MainView.getParent() != null) {
            ((ViewGroup)m_MainView.getParent()).removeView(m_MainView);
        }

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rootView.addView(m_MainView, layoutParams);
        layoutParams.gravity =  Gravity.BOTTOM|Gravity.END;
        // Lifts the label 60 dp above the bottom edge.
        layoutParams.setMargins(0, 0, 0, UIUtils.dp2px(rootView.getContext(), 60f));
        rootView.invalidate();

        updateProgressView();
    }

    public void dismiss() {
        LocalBroadcastManager.getInstance(EasyOrder.getInstance()).unregisterReceiver(m_Receiver);

        ViewGroup parent = m_MainView == null ? null : (ViewGroup) m_MainView.getParent();
        if (parent == null) {
            return;
        }
        parent.removeView(m_MainView);
        parent.invalidate();
    }

    private void updateProgress() {
        // Example: a total of 10 with 4 files still downloading gives 6, shown as 6/10.
        m_DownloadedCount = m_TotalCount - ImageDownloadManager.getInstance().getDownloadingFileCount();
        // Equal counts mean nothing is left to download; dismissal goes through the app object
        // after DISMISS_DELAY, so the final count stays visible briefly.
        if (m_DownloadedCount == m_TotalCount) {
            m_MainView.postDelayed(() -> EasyOrder.getInstance().dismissDebugWindow(), DISMISS_DELAY);
        }

        updateProgressView();
    }

    private void updateProgressView() {
        StringBuilder sb = new StringBuilder();
        String text = sb.append(m_DownloadedCount).append("/").append(m_TotalCount).toString();

        m_TextViewProgress.setText(text);
    }

    private class MyBroadcastReceiver extends BroadcastReceiver  {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() == null) {
                return;
            }
           if (intent.getAction().equals("event.imageFile.downloaded")) {
               updateProgress();
           } else if (intent.getAction().equals("event.imageFile.newDownload")) {
               // A new download restarts the tally: with 5 files pending, the total becomes 5 and
               // updateProgress computes 0 downloaded.
               m_TotalCount = ImageDownloadManager.getInstance().getDownloadingFileCount();
               updateProgress();
           }
        }
    };
}
