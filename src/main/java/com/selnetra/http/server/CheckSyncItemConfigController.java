/*
 * Answers a client asking whether its item config is out of date. The client's last_sync_time is
 * compared with the app's last item-config update time, and the controller returns need_sync with
 * that update time and result_code 200. It returns {"result_code": 405} when the local file server
 * is disabled and 401 when the body is not valid JSON.
 */
package com.selnetra.http.server;

import android.util.Log;

import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.DateUtils;
import com.selnetra.core.utils.StrUtils;
import com.selnetra.manager.AppInfoManager;
import com.yanzhenjie.andserver.http.RequestBody;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

class CheckSyncItemConfigController {

    String checkSyncItemConfig(RequestBody body) throws IOException {
        String response = "";
        boolean isEnabled = CommonUtils.isLocalFileServerEnabled();
        if (!isEnabled) {
            return onError(405);
        }

        String TAG = "check.sync.item";
        Log.e(TAG, "Received");
        // Receive jsonStr
        JSONObject jsonObject = null;
        String lastSyncTime;
        try {
            jsonObject = new JSONObject(body.string());
            // A missing last_sync_time becomes an empty string, which counts as never synced.
            lastSyncTime = jsonObject.optString("last_sync_time", "");
        } catch (JSONException e) {
            Log.e(getClass().toString(), e.getMessage());
            return onError(401);
        }

        String lastUpdateTime = AppInfoManager.getInstance().getLastUpdateItemConfigTime();
        // For example, an empty last_sync_time makes needSync true without comparing any dates.
        boolean needSync = StrUtils.isEmptyStr(lastSyncTime);
        if (!needSync) {
            try {
                // A negative result means the client synced before the last update, so it needs a
                // sync; if the time strings cannot be compared, needSync stays false.
                int result = DateUtils.compareDateTimeString(lastSyncTime, lastUpdateTime);
                if (result < 0) {
                    needSync = true;
                }
            } catch (Exception e) {
                Log.e(TAG, "Invalid last update time.");
            }
        }

        try {
            response = getResponseJSON(needSync, lastUpdateTime);
        } catch (JSONException e) {
            Log.e(getClass().toString(), e.getMessage());
        }
        Log.e("Response:", response);
        // An empty string means the JSON could not be built, so the client gets result_code 400
        // instead.
        if (response.isEmpty()) {
            return onError(400);
        }
        return response;
    }

    /**
     * Builds a reply that holds only result_code; it returns an empty string if the JSON cannot be
     * built.
     */
    private String onError(int resultCode) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("result_code", resultCode);
        } catch (JSONException e) {
            Log.e(getClass().toString(), e.getMessage());
            return "";
        }
        return jsonObject.toString();
    }

    private String getResponseJSON(boolean needSync, String lastUpdateTime) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // Sent as 1 or 0 rather than a boolean, so for example a stale client receives
        // "need_sync":1.
        jsonObject.put("need_sync", needSync ? 1 : 0);
        jsonObject.put("last_update_time", lastUpdateTime);
        jsonObject.put("result_code", 200);
        return jsonObject.toString();
    }
}
