/*
 * Fetches the display configuration from the file server and saves it locally through
 * DisplayConfigStore; it is the first step of the all-config chain.
 */
package com.selnetra.http.request;

import android.content.Context;

import com.selnetra.JDDD.R;
import com.selnetra.data.local.config.DisplayConfigStore;

import org.json.JSONObject;

public class SyncConfigDisplayRequest extends SyncConfigRequest {

    public SyncConfigDisplayRequest(Context context, SyncConfigListener listener) {
        super(context, listener);
    }

    @Override
    protected String getPath() {
        // Appended to the base URL built in SyncConfigRequest to form the endpoint address.
        return "sync.display";
    }

    @Override
    public String getName() {
        return m_Context.getResources().getString(R.string.setting_config_sync_display);
    }

    @Override
    protected void syncConfig(JSONObject json) {
        DisplayConfigStore configStore = new DisplayConfigStore();
        configStore.saveFromJson(json);
    }
}
