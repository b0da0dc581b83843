/*
 * Returns the stored printer configuration as a JSON string for the printer sync endpoint.
 * syncPrinterConfig answers code 405 while the local file server is disabled. Otherwise
 * getResponseJSON reads the store and adds code 200, and onError replaces a failed read with a
 * code 400 reply. Each of these replies is a JSON object with a result_code key.
 */
package com.selnetra.http.server;

import android.util.Log;

import com.selnetra.core.utils.CommonUtils;
import com.selnetra.data.local.config.PrinterConfigStore;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 同步打印配置
 *
 *     request：参数为空
 *
 *         path：/sync.printer
 *         request method： POST
 *         request params：无
 *
 *
 *     response：
 *
 *         result_code: 200，及打印配置内容
 */

class SyncPrinterConfigController {

    private final static String API_SYNC_FUNCTION_CONFIG = "syncPrinterConfig";
    private final static String JSON_KEY_RESULT_CODE = "result_code";// 结果码
    private final static int RESPONSE_CODE_SUCCESS = 200;// 请求成功码
    private final static int RESPONSE_CODE_FAILURE = 400;// 请求失败码
    private final static int RESPONSE_CODE_REFUSE_CONNECT = 405;// 拒绝连接

    String syncPrinterConfig() {

        // Returns {"result_code":405} before the store is read.
        if (!CommonUtils.isLocalFileServerEnabled()) {
            return onError(RESPONSE_CODE_REFUSE_CONNECT);
        }
        Log.e("Received:", API_SYNC_FUNCTION_CONFIG);

        // Stays empty only if getResponseJSON throws, and the return below then answers
        // {"result_code":400}.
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
     * Turns a code into {"result_code":code}, or into an empty string if the put throws.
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
     * Reads the printer settings through a new store object and adds result_code 200 to that
     * object in place. The reply is therefore the stored fields plus the code, replacing any
     * result_code already present.
     */
    private String getResponseJSON() throws JSONException {
        PrinterConfigStore printerConfigStore = new PrinterConfigStore();

        JSONObject printerConfigJSON = printerConfigStore.readToJson();
        printerConfigJSON.put(JSON_KEY_RESULT_CODE, RESPONSE_CODE_SUCCESS);
        return printerConfigJSON.toString();
    }
}
