/*
 * Accepts an order posted as JSON and submits it through OrderManager, and always answers with a
 * JSON object holding result_code and result_message. submitOrder runs a fixed sequence: check
 * that the local server is enabled, parse the body into a WebOrder with Gson, convert it to a
 * JDDD_Order, reject orders with no ID, table code or dishes, then submit it with the network
 * order source. Each failure returns early through onError. On success the reply has code 200 and
 * the order time as the message.
 */
package com.selnetra.http.server;

import android.util.Log;

import com.selnetra.JDDD.R;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.StrUtils;
import com.selnetra.domain.model.JDDD_Order;
import com.selnetra.http.bean.WebOrder;
import com.selnetra.manager.AppInfoManager;
import com.selnetra.manager.OrderManager;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.yanzhenjie.andserver.http.RequestBody;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

class RemoteSubmitController {
    private static final String API_REMOTE_SUBMIT = "RemoteSubmit";

    private static final int RESPONSE_CODE_SUCCESS = 200;
    private static final int RESPONSE_CODE_ERR_INVALID_PARAM = 401;
    private static final int RESPONSE_CODE_REFUSE_CONNECT = 405;

    String submitOrder(RequestBody body) throws IOException {
        // When the server is disabled, isServerValid may also stop the HTTP server as a side
        // effect before the 405 reply is built.
        if (!isServerValid()) {
            return onError(RESPONSE_CODE_REFUSE_CONNECT, "");
        }

        String jsonStr = body.string();
        final Gson gson = new Gson();
        WebOrder order;
        try {
            order = gson.fromJson(jsonStr, WebOrder.class);
        }
        catch (JsonSyntaxException ex) {
            Log.e(getClass().toString(), ex.getMessage());
            return onError(RESPONSE_CODE_ERR_INVALID_PARAM, "");
        }

        StringBuilder errMsg = new StringBuilder("");
        // toOrder returns null on failure and may write a reason into errMsg. That reason becomes
        // the response message, and an empty reason falls back to the generic text.
        JDDD_Order jdOrder = OrderManager.toOrder(order, errMsg);
        if (jdOrder == null || isInvalidOrder(jdOrder)) {
            Log.e(API_REMOTE_SUBMIT, "Failed to convert the web order:" + order);
            return onError(RESPONSE_CODE_ERR_INVALID_PARAM, errMsg.toString());
        }

        StringBuilder errInfo = new StringBuilder("");
        // Any code other than 200 from OrderManager is passed straight through as result_code,
        // with errInfo as the message.
        int resultCode = OrderManager.submitOrder(jdOrder, errInfo, OrderManager.OrderSource.ORDER_SOURCE_NETWORK);
        if (resultCode != RESPONSE_CODE_SUCCESS) {
            return onError(resultCode, errInfo.toString());
        }

        return getJson(RESPONSE_CODE_SUCCESS, jdOrder.getOrderTime());
    }

    private String onError(int resultCode, String errMsg) {
        if (errMsg.isEmpty()) {
            // For example, code 401 with no message gives the prompt_submit_failure string
            // followed by "(#401)".
            errMsg = String.format(Locale.getDefault(), "%s(#%d)", AppInfoManager.getString(R.string.prompt_submit_failure), resultCode);
        }

        return getJson(resultCode, errMsg);
    }

    private String getJson(int resultCode, String resultMsg) {
        JSONObject json = new JSONObject();
        try {
            json.put("result_code", resultCode);
            json.put("result_message", resultMsg);
        }
        catch (final JSONException e) {
            Log.e(getClass().toString(), e.getMessage());
            // If the JSON cannot be built, an empty string is returned, so the caller may send an
            // empty body.
            return "";
        }

        return json.toString();
    }

    private boolean isServerValid() {
        if (!CommonUtils.isLocalServerEnabled()) {
            // safeStopServer stops the server only when neither the order server nor the file
            // server is enabled, so a running file server keeps serving.
            ServerManager.getInstance().safeStopServer();
            return false;
        }

        return true;
    }

    private boolean isInvalidOrder(JDDD_Order order) {
        // getDishList must not return null; an empty list marks the order as invalid.
        return StrUtils.isEmptyStr(order.getID())
                || StrUtils.isEmptyStr(order.getTableCode())
                || order.getDishList().isEmpty();
    }
}
