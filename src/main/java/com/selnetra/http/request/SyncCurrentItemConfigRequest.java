/*
 * Specialises the config sync request for the current item settings by supplying the
 * "sync.current.item" path, a display name read from a string resource, and a syncConfig override
 * that stores the received JSON object through a CurrentItemConfigStore.
 */
package com.selnetra.http.request;

import android.content.Context;

import com.selnetra.JDDD.R;
import com.selnetra.data.local.config.CurrentItemConfigStore;

import org.json.JSONObject;

public class SyncCurrentItemConfigRequest extends SyncConfigRequest {

    public SyncCurrentItemConfigRequest(Context context, SyncConfigListener listener) {
        super(context, listener);
    }

    @Override
    protected String getPath() {
        return "sync.current.item";
    }

    @Override
    public String getName() {
        return m_Context.getResources().getString(R.string.setting_config_sync_item);
    }

    @Override
    protected void syncConfig(JSONObject json) {
        // The store is made anew on each call and dropped afterwards, so nothing is cached on this
        // request between syncs.
        CurrentItemConfigStore configStore = new CurrentItemConfigStore();
        configStore.saveFromJson(json);
    }
}
