/*
 * Answers a sync request with the stored current-item configuration as JSON, adding result_code
 * 200 to the object that CurrentItemConfigStore.readToJson produces. When the file server is
 * disabled, the reply holds only result_code 405. When reading or building the response fails, the
 * reply holds only result_code 400.
 */
package com.selnetra.http.server;

import android.util.Log;

import com.selnetra.core.utils.CommonUtils;
import com.selnetra.data.local.config.CurrentItemConfigStore;

import org.json.JSONException;
import org.json.JSONObject;

class SyncCurrentItemConfigController {
    private static final String JSON_KEY_RESULT_CODE = "result_code";

    private static final String API_SYNC_CURRENT_ITEM_CONFIG = "syncCurrentItemConfig";

    private static final int RESPONSE_CODE_SUCCESS = 200;
    private static final int RESPONSE_CODE_FAILURE = 400;
    private static final int RESPONSE_CODE_REFUSE_CONNECT = 405;

    String syncCurrentItemConfig() {
        String responseJsonStr;
        // The check uses the file-server flag, not the order-server flag.
        if (!CommonUtils.isLocalFileServerEnabled()) {
            responseJsonStr = onError(RESPONSE_CODE_REFUSE_CONNECT);
            return responseJsonStr;
        }

        Log.e(API_SYNC_CURRENT_ITEM_CONFIG, "Received");

        try {
            responseJsonStr = getResponseJSON();
        }
        catch (JSONException ex) {
            Log.e(getClass().toString(), ex.getMessage());
            // An empty string marks failure, so the check below turns it into a 400 reply.
            responseJsonStr = "";
        }
        Log.e("Response:", responseJsonStr);

        if (responseJsonStr.isEmpty()) {
            responseJsonStr = onError(RESPONSE_CODE_FAILURE);
        }

        return responseJsonStr;
    }

    private String onError(int resultCode) {
        JSONObject jsData = new JSONObject();
        try {
            jsData.put(JSON_KEY_RESULT_CODE, resultCode);
        }
        catch (final JSONException e) {
            Log.e(getClass().toString(), e.getMessage());
            // An empty string is returned only if even this code-only object cannot be built.
            return "";
        }

        return jsData.toString();
    }

    private String getResponseJSON() throws JSONException {
        CurrentItemConfigStore itemConfigStore = new CurrentItemConfigStore();

        JSONObject outJson = itemConfigStore.readToJson();
        // JSONObject.put replaces an existing key, so any result_code already in the stored data
        // is overwritten with 200.
        outJson.put(JSON_KEY_RESULT_CODE, RESPONSE_CODE_SUCCESS);

        return outJson.toString();
    }
}
