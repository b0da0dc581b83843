/*
 * Specialises the config sync request for the spec settings: the path is "sync.spec", the display
 * name comes from a string resource, and the incoming JSON object is passed to a SpecConfigStore.
 */
package com.selnetra.http.request;

import android.content.Context;

import com.selnetra.JDDD.R;
import com.selnetra.data.local.config.SpecConfigStore;

import org.json.JSONObject;

public class SyncConfigSpecRequest extends SyncConfigRequest {

    public SyncConfigSpecRequest(Context context, SyncConfigListener listener) {
        super(context, listener);
    }

    @Override
    protected String getPath() {
        return "sync.spec";
    }

    @Override
    public String getName() {
        return m_Context.getResources().getString(R.string.setting_config_sync_spec);
    }

    @Override
    protected void syncConfig(JSONObject json) {
        // A fresh store is built on every call and not kept in a field, so this request object
        // holds no store state between syncs.
        SpecConfigStore configStore = new SpecConfigStore();
        configStore.saveFromJson(json);
    }
}
