/*
 * Fetches the item configuration from the file server and stores it through ItemConfigStore; in
 * the all-config chain it runs after the function step.
 */
package com.selnetra.http.request;

import android.content.Context;

import com.selnetra.JDDD.R;
import com.selnetra.data.local.config.ItemConfigStore;

import org.json.JSONObject;

public class SyncConfigItemRequest extends SyncConfigRequest {

    public SyncConfigItemRequest(Context context, SyncConfigListener listener) {
        super(context, listener);
    }

    @Override
    protected String getPath() {
        // Endpoint suffix joined to the server's address and port by the base class.
        return "sync.item";
    }

    @Override
    public String getName() {
        return m_Context.getResources().getString(R.string.setting_config_sync_item);
    }

    @Override
    protected void syncConfig(JSONObject json) {
        ItemConfigStore configStore = new ItemConfigStore();
        configStore.saveFromJson(json);
    }
}
