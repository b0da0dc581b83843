/*
 * Fetches the printer configuration from the file server and stores it through PrinterConfigStore;
 * it is the last step of the all-config chain.
 */
package com.selnetra.http.request;

import android.content.Context;

import com.selnetra.JDDD.R;
import com.selnetra.data.local.config.PrinterConfigStore;

import org.json.JSONObject;

public class SyncConfigPrinterRequest extends SyncConfigRequest {

    public SyncConfigPrinterRequest(Context context, SyncConfigListener listener) {
        super(context, listener);
    }

    @Override
    protected String getPath() {
        // Endpoint suffix joined to the server's address and port by the base class.
        return "sync.printer";
    }

    @Override
    public String getName() {
        return m_Context.getResources().getString(R.string.setting_config_sync_printer);
    }

    @Override
    protected void syncConfig(JSONObject json) {
        PrinterConfigStore configStore = new PrinterConfigStore();
        configStore.saveFromJson(json);
    }
}
