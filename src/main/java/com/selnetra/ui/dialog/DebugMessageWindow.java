/*
 * Floating overlay that shows image download progress as "done/total" near the bottom-end corner
 * of an activity's decor view. The constructor inflates the view, takes the number of files still
 * downloading as the total, registers a local broadcast receiver and attaches the view. Each
 * "downloaded" event recomputes the done count from the remaining pending count, and each
 * "newDownload" event resets the total first. When done equals total, dismissal through EasyOrder
 * is scheduled three seconds later. dismiss unregisters the receiver and detaches the view, while
 * show can move the same view to another activity.
 */
package com.selnetra.ui.dialog;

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

import com.selnetra.EasyOrder;
import com.selnetra.JDDD.R;
import com.selnetra.core.utils.UIUtils;
import com.selnetra.manager.ImageDownloadManager;

public class DebugMessageWindow {
    /**
     * Milliseconds between reaching full progress and the dismiss call.
     */
    private static final long DISMISS_DELAY = 3000;

    private final View m_MainView;
    private final TextView m_TextViewProgress;
    private int m_DownloadedCount;
    private int m_TotalCount;
    private MyBroadcastReceiver m_Receiver;

    public DebugMessageWindow(Activity activity) {
        // Inflated against the decor view for layout params but not attached; show attaches it.
        ViewGroup root = (ViewGroup) activity.getWindow().peekDecorView();
        final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        m_MainView = inflater.inflate(R.layout.popup_debug_message, root, false);

        m_TextViewProgress = m_MainView.findViewById(R.id.tv_progress);

        m_DownloadedCount = 0;
        // Snapshot: files pending right now become the total, and the done count starts at 0.
        m_TotalCount = ImageDownloadManager.getInstance().getDownloadingFileCount();
        this.registerBroadcastReceiver();
        this.show(activity);
    }

    private void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("event.imageFile.downloaded");
        filter.addAction("event.imageFile.newDownload");

        m_Receiver = new MyBroadcastReceiver();
        // Registered on the application instance rather than the activity, so it is not tied to
        // one activity; dismiss unregisters it.
        LocalBroadcastManager.getInstance(EasyOrder.getInstance()).registerReceiver(m_Receiver, filter);
    }

    public void show(Activity activity) {
        ViewGroup root = (ViewGroup) activity.getWindow().peekDecorView();
        if (root == null || m_MainView == null) {
            return;
        }
        // A view can have only one parent, so it is detached from any earlier root before being
        // added again.
        if (m_MainView.getParent() != null) {
            ((ViewGroup) m_MainView.getParent()).removeView(m_MainView);
        }
        // The view keeps this params object, so the gravity and the 60dp bottom margin set after
        // addView still apply on the layout pass that addView requested.
        ViewGroup.LayoutParams windowLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        root.addView(m_MainView, windowLayoutParams);

        ((FrameLayout.LayoutParams) windowLayoutParams).gravity = Gravity.BOTTOM | Gravity.END;
        ((FrameLayout.LayoutParams) windowLayoutParams).setMargins(0, 0, 0, UIUtils.dp2px(root.getContext(), 60));

        root.invalidate();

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
        // Done is the drop in the pending count since the total was taken; for example total 10
        // with 3 still pending shows 7/10, and 0 pending gives 10/10, which schedules dismissal.
        m_DownloadedCount = m_TotalCount - ImageDownloadManager.getInstance().getDownloadingFileCount();
        if (m_DownloadedCount == m_TotalCount) {
            // Posted on the view itself, and each event that finds done equal to total posts
            // another call.
            m_MainView.postDelayed(() -> EasyOrder.getInstance().dismissDebugWindow(), DISMISS_DELAY);
        }
        updateProgressView();
    }

    private void updateProgressView() {
        final String progress = m_DownloadedCount + "/" + m_TotalCount;
        m_TextViewProgress.setText(progress);
    }

    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without an action are ignored.
            if (intent.getAction() == null) {
                return;
            }
            if (intent.getAction().equals("event.imageFile.downloaded")) {
                DebugMessageWindow.this.updateProgress();
            } else if (intent.getAction().equals("event.imageFile.newDownload")) {
                // The total becomes the current pending count, so the update that follows computes
                // 0 done; with 5 pending the view shows 0/5.
                m_TotalCount = ImageDownloadManager.getInstance().getDownloadingFileCount();
                DebugMessageWindow.this.updateProgress();
            }
        }
    }
}
