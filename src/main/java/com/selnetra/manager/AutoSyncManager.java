/*
 * Tracks whether the auto-sync background service should run, and restarts it after it stops on
 * its own. startService launches it only when auto-sync of the item config is enabled.
 * onServiceStop marks a running service as resumable, and resumeService restarts it only in that
 * state. stopService stops the service and clears both flags, so a later resumeService does
 * nothing.
 */
package com.selnetra.manager;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.selnetra.core.utils.CommonUtils;
import com.selnetra.service.JDXXAutoSyncService;

public class AutoSyncManager {
    private static AutoSyncManager m_AutoSyncManager;

    public static AutoSyncManager getInstance() {
        if (null == m_AutoSyncManager) {
            m_AutoSyncManager = new AutoSyncManager();
        }

        return m_AutoSyncManager;
    }

    private boolean m_ServiceOn;
    private boolean m_ServiceResumable;

    private AutoSyncManager() {
        m_ServiceOn = false;
        m_ServiceResumable = false;
    }

    public void startService(final Context context) {
        // When auto-sync is disabled, both flags are cleared, so an old resumable state cannot
        // restart the service.
        if (!CommonUtils.isAutoSyncItemConfigEnabled()) {
            m_ServiceOn = false;
            m_ServiceResumable = false;
            return;
        }

        context.startService(getIntent(context));

        m_ServiceOn = true;
        m_ServiceResumable = false;
    }

    public void resumeService(final Context context) {
        if (!m_ServiceOn || !m_ServiceResumable) {
            return;
        }

        startService(context);
    }

    public void stopService(final Context context) {
        Log.d("SyncService", "" + isWorked());

        if (isWorked()) {
            context.stopService(getIntent(context));
        }

        m_ServiceOn = false;
        m_ServiceResumable = false;
    }

    public void onServiceStop() {
        if (!m_ServiceOn) {
            return;
        }

        m_ServiceResumable = true;
    }

    /**
     * Reports the manager's own flag, not whether the service is actually running.
     */
    public boolean isWorked() {
        return m_ServiceOn;
    }

    private static Intent getIntent(final Context context) {
        return new Intent(context, JDXXAutoSyncService.class);
    }
}
