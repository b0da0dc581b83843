/*
 * Returns the stored function configuration as a JSON string for the function sync endpoint.
 * syncFunctionConfig refuses with code 405 while the local file server is disabled. Otherwise it
 * reads the store through getResponseJSON, adds code 200, and turns any JSON failure into a code
 * 400 reply through onError. All three outcomes are built as JSON objects keyed by result_code.
 */
package com.selnetra.http.server;

import android.util.Log;

import com.selnetra.core.utils.CommonUtils;
import com.selnetra.data.local.config.FunctionConfigStore;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 同步功能配置
 *
 *       request：
 *
 *           path：/sync.function
 *           request method： POST
 *           request params：无
 *
 *       response：
 *
 *           result_code: 200，及功能配置内容
 */

class SyncFunctionConfigController {

    private final static String API_SYNC_FUNCTION_CONFIG = "syncFunctionConfig";
    private final static String JSON_KEY_RESULT_CODE = "result_code";// 结果码
    private final static int RESPONSE_CODE_SUCCESS = 200;// 请求成功码
    private final static int RESPONSE_CODE_FAILURE = 400;// 请求失败码
    private final static int RESPONSE_CODE_REFUSE_CONNECT = 405;// 拒绝连接

    String syncFunctionConfig() {
        // Checked before anything is read or logged, so a disabled server answers
        // {"result_code":405} without touching the store.
        if (!CommonUtils.isLocalFileServerEnabled()) {
            return onError(RESPONSE_CODE_REFUSE_CONNECT);
        }
        Log.e("Received:", API_SYNC_FUNCTION_CONFIG);

        // An empty string marks failure. It stays empty only when getResponseJSON throws, and then
        // the return below answers {"result_code":400}.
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
     * Wraps a single code as {"result_code":code}. It returns an empty string if put throws.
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
     * The object returned by readToJson gets result_code 200 added in place, so the reply is the
     * stored fields plus that key. An existing result_code key in the stored data is replaced.
     */
    private String getResponseJSON() throws JSONException {
        FunctionConfigStore functionConfigStore = new FunctionConfigStore();

        JSONObject functionConfigJSON = functionConfigStore.readToJson();
        functionConfigJSON.put(JSON_KEY_RESULT_CODE, RESPONSE_CODE_SUCCESS);
        return functionConfigJSON.toString();
    }
}
