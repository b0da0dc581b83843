/*
 * Fetches the function configuration from the file server and stores it through
 * FunctionConfigStore; in the all-config chain it runs after the display step.
 */
package com.selnetra.http.request;

import android.content.Context;

import com.selnetra.JDDD.R;
import com.selnetra.data.local.config.FunctionConfigStore;

import org.json.JSONObject;

public class SyncConfigFunctionRequest extends SyncConfigRequest {

    public SyncConfigFunctionRequest(Context context, SyncConfigListener listener) {
        super(context, listener);
    }

    @Override
    protected String getPath() {
        // Endpoint suffix joined to the server's address and port by the base class.
        return "sync.function";
    }

    @Override
    public String getName() {
        return m_Context.getResources().getString(R.string.setting_config_sync_function);
    }

    @Override
    protected void syncConfig(JSONObject json) {
        FunctionConfigStore configStore = new FunctionConfigStore();
        configStore.saveFromJson(json);
    }
}
