/*
 * Runs the display, function, item, spec and printer config syncs one after another, using itself
 * as the listener of each step. Each step's success callback starts the next step, chosen by the
 * class of the request that just finished. After the printer step, the outer listener receives
 * this object as the success. A failure in any step is passed on with the failing step's request,
 * and no later step is started.
 */
package com.selnetra.http.request;

import android.content.Context;

import com.selnetra.JDDD.R;

public class SyncConfigAllRequest extends SyncConfigRequest implements SyncConfigRequest.SyncConfigListener {

    public SyncConfigAllRequest(Context context, SyncConfigListener listener) {
        super(context, listener);
    }

    @Override
    protected String getPath() {
        return "";
    }

    @Override
    public String getName() {
        return m_Context.getResources().getString(R.string.setting_config_sync_all);
    }

    @Override
    public void requestSyncConfig() {
        // Skips the base HTTP request entirely; passing null into the success callback is the
        // signal to start the first step of the chain.
        onSyncSuccess(null);
    }

    @Override
    public void onSyncSuccess(SyncConfigRequest req) {
        // A null request only comes from requestSyncConfig, so it begins the chain with the
        // display step.
        if (req == null) {
            SyncConfigDisplayRequest request = new SyncConfigDisplayRequest(m_Context, this);
            request.requestSyncConfig();
            return;
        }
        // Matches the exact runtime class, so a subclass of a step would not match any branch and
        // the chain would end without reporting.
        Class cls = req.getClass();
        if (cls == SyncConfigDisplayRequest.class) {
            SyncConfigFunctionRequest request = new SyncConfigFunctionRequest(m_Context, this);
            request.requestSyncConfig();
        } else if (cls == SyncConfigFunctionRequest.class) {
            SyncConfigItemRequest request = new SyncConfigItemRequest(m_Context, this);
            request.requestSyncConfig();
        } else if (cls == SyncConfigItemRequest.class) {
            SyncConfigSpecRequest request = new SyncConfigSpecRequest(m_Context, this);
            request.requestSyncConfig();
        } else if (cls == SyncConfigSpecRequest.class) {
            SyncConfigPrinterRequest request = new SyncConfigPrinterRequest(m_Context, this);
            request.requestSyncConfig();
        } else if (cls == SyncConfigPrinterRequest.class) {
            // Printer is the last step, so the outer listener is told about this aggregate request
            // rather than the printer request.
            if (m_Listener != null && m_Listener.get() != null) {
                m_Listener.get().onSyncSuccess(this);
            }
        }
    }

    @Override
    public void onSyncFailure(SyncConfigRequest req, String error) {
        // The failing step's request is forwarded unchanged, so the outer listener can use getName
        // on it to tell which step broke.
        if (m_Listener != null && m_Listener.get() != null) {
            m_Listener.get().onSyncFailure(req, error);
        }
    }
}
