/*
 * Returns the stored spec configuration as a JSON string. syncSpecConfig answers code 405 when the
 * local file server is disabled. Otherwise it calls getResponseJSON, which reads the spec store
 * and adds code 200, and it maps a JSON failure to a code 400 reply through onError. Clients can
 * tell the outcomes apart by the result_code key present in each of these replies.
 */
package com.selnetra.http.server;

import android.util.Log;

import com.selnetra.core.utils.CommonUtils;
import com.selnetra.data.local.config.SpecConfigStore;

import org.json.JSONException;
import org.json.JSONObject;

/*
 *同步规格配置
 *
 */

class SyncSpecConfigController {

    private final static String API_SYNC_ITEM_CONFIG = "syncSpecConfig";
    private final static String JSON_KEY_RESULT_CODE = "result_code";// 结果码
    private final static int RESPONSE_CODE_SUCCESS = 200;// 请求成功码
    private final static int RESPONSE_CODE_FAILURE = 400;// 请求失败码
    private final static int RESPONSE_CODE_REFUSE_CONNECT = 405;// 拒绝连接

    String syncSpecConfig() {

        // Refuses before logging or reading, replying {"result_code":405}.
        if (!CommonUtils.isLocalFileServerEnabled()) {
            return onError(RESPONSE_CODE_REFUSE_CONNECT);
        }
        Log.e("Received:", API_SYNC_ITEM_CONFIG);

        // An empty string signals failure. A JSONException from getResponseJSON leaves it empty,
        // and the return below gives {"result_code":400}.
        String responseStr = "";
        try {
            responseStr = getResponseJSON();
        } catch (JSONException e) {
            Log.e(getClass().toString(), e.getMessage());
        }
        Log.e("Response:", responseStr);
        return responseStr.isEmpty() ? onError(RESPONSE_CODE_FAILURE) : responseStr;
    }

    /**
     * Returns {"result_code":errorCode}, or an empty string if adding the key throws.
     */
    private String onError(int errorCode) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(JSON_KEY_RESULT_CODE, errorCode);
        } catch (JSONException e) {
            Log.e(getClass().toString(), e.getMessage());
            return "";
        }
        return jsonObject.toString();
    }

    /**
     * Creates a new SpecConfigStore per call. result_code 200 is put into the JSON it reads, so
     * the reply is the stored spec fields plus that key, overwriting any result_code already
     * present.
     */
    private String getResponseJSON() throws JSONException {
        SpecConfigStore specConfigStore = new SpecConfigStore();

        JSONObject itemConfigJSON = specConfigStore.readToJson();
        itemConfigJSON.put(JSON_KEY_RESULT_CODE, RESPONSE_CODE_SUCCESS);
        return itemConfigJSON.toString();
    }
}
