/*
 * Sends a finished order to the remote order server as JSON and reports the outcome to a weakly
 * held listener. submitOrder checks that remote submit is enabled and an address is set, and
 * getWebOrder converts the domain order into the WebOrder bean tree. Gson serializes that tree,
 * and the result is posted to port 7080 on the server with up to two retries. The anonymous
 * handler accepts result codes 200 and 402 as success. Every failure path ends in onError(String,
 * String), which writes the text to the order error log before calling the listener.
 */
package com.selnetra.http.request;

import android.content.Context;
import android.util.Log;

import com.selnetra.JDDD.R;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.StrUtils;
import com.selnetra.domain.model.JDDD_Dish;
import com.selnetra.domain.model.JDDD_Order;
import com.selnetra.domain.model.JDDD_Surcharge;
import com.selnetra.domain.model.JDDD_Taste;
import com.selnetra.http.bean.WebOrder;
import com.selnetra.http.bean.WebOrderItem;
import com.selnetra.http.bean.WebOrderItemList;
import com.selnetra.http.bean.WebOrderItemSpec;
import com.selnetra.http.bean.WebOrderItemSpecList;
import com.selnetra.http.bean.WebOrderSurcharge;
import com.selnetra.http.bean.WebOrderSurchargeList;
import com.selnetra.manager.ErrorLogManager;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.lang.ref.WeakReference;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubmitOrderRequest {

    private final Context m_Context;

    /**
     * Weak, so a pending submit does not keep the listener alive. If the listener is collected
     * before the reply arrives, a failure is still logged but a success goes unreported.
     */
    private final WeakReference<SubmitOrderListener> m_ListenerRef;

    public SubmitOrderRequest(Context context, SubmitOrderListener listener) {
        m_Context = context;

        m_ListenerRef = new WeakReference<>(listener);
    }

    public void submitOrder(JDDD_Order order) {
        String strServerIP = CommonUtils.getRemoteServerIP();

        // Returns before the order is converted when submission is off or no server address is
        // set, and reports a connection failure.
        if ((!CommonUtils.isRemoteSubmitEnabled()) || (StrUtils.isEmptyStr(strServerIP))) {
            onError(m_Context.getResources().getString(R.string.prompt_connect_server_failure));
            return;
        }

        // Posts to the server root; no path segment is added.
        String strURL = "http://" + strServerIP + ":7080";

        WebOrder webOrder = getWebOrder(order);
        Gson gson = new Gson();
        // Gson writes the bean tree as built, so the JSON field names come from the bean classes.
        String strOrderJson = gson.toJson(webOrder);

        StringEntity entity = null;
        try {
            entity = new StringEntity(strOrderJson, "UTF-8");
        } catch (UnsupportedCharsetException e) {
            Log.e("UnsupportedCharset", e.getMessage());
            onError("Unsupported Encoding Exception!");
            return;
        }

        AsyncHttpClient httpClient = new AsyncHttpClient();
        // Up to two retries; the 500 is the library's timeout argument in milliseconds.
        httpClient.setMaxRetriesAndTimeout(2, 500);
        httpClient.post(m_Context, strURL, entity, "application/json", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.e("rs", response.toString());

                // nResult stays 0 and sMsg stays empty when the reply lacks these fields. Both
                // reads share one try block, so a missing result_code also leaves sMsg unread.
                int nResult = 0;
                String sMsg = "";

                try {
                    nResult = response.getInt("result_code");
                    sMsg = response.getString("result_message");
                } catch (JSONException e) {
                    Log.e(getClass().getName(), e.toString());
                }

                // Code 402, named ORDER_REPEATED, is reported as success just like 200, and the
                // listener receives the server's message.
                if ((nResult == RESULT_CODE_SUBMIT_SUCCESS) || (nResult == RESULT_CODE_SUBMIT_ORDER_REPEATED)) { //成功
                    if (m_ListenerRef != null) {
                        SubmitOrderListener listener = m_ListenerRef.get();

                        if (listener != null)
                            listener.onSubmitOrderSuccess(sMsg);
                    }
                } else {
                    // Any other code, including 0 from an unreadable reply, fails with the
                    // server's message, which may be empty.
                    onError(sMsg);
                }

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                SubmitOrderRequest.this.onError("The response could not be JSONArray");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                SubmitOrderRequest.this.onError("The response could not be String");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                SubmitOrderRequest.this.onError(statusCode, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                SubmitOrderRequest.this.onError(statusCode, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                SubmitOrderRequest.this.onError(statusCode, throwable);
            }
        });
    }

    /**
     * Copies the order into the bean tree. Each dish becomes an item whose tastes form its spec
     * list, and each surcharge keeps its name, amount and ratio. Money values are taken through
     * amount(). An empty dish, taste or surcharge list gives an empty list in the bean rather than
     * a missing one.
     */
    private WebOrder getWebOrder(JDDD_Order order) {
        WebOrder webOrder = new WebOrder();
        webOrder.setOrder_id(order.getID());
        webOrder.setTable_id(order.getTableCode());
        webOrder.setPad_id(order.getDeviceCode());
        webOrder.setRemarks(order.getRemark());
        webOrder.setTotal(order.getTotalPrice().amount());

        WebOrderItemList itemList = new WebOrderItemList();
        List<WebOrderItem> vItem = new ArrayList<>();
        for (JDDD_Dish dish : order.getDishList()) {
            WebOrderItem item = new WebOrderItem();
            item.setItem_id(dish.getID());
            item.setItem_name(dish.getName());
            item.setCount(dish.getCount());
            item.setItem_price(dish.getDishPrice().amount());
            item.setSubtotal(dish.getSubtotalPrice().amount());

            WebOrderItemSpecList specItem = new WebOrderItemSpecList();
            List<WebOrderItemSpec> vSpec = new ArrayList<>();
            List<JDDD_Taste> vTaste = dish.getTasteList();
            for (JDDD_Taste taste : vTaste) {
                WebOrderItemSpec spec = new WebOrderItemSpec();
                spec.setSpec_id(taste.getId());
                spec.setSpec_name(taste.getName());
                spec.setSpec_price(taste.getPrice().amount());
                vSpec.add(spec);
            }
            specItem.setSpec_item(vSpec);
            item.setSpec_list(specItem);

            vItem.add(item);
        }
        itemList.setItem(vItem);
        webOrder.setItem_list(itemList);

        WebOrderSurchargeList surchargeList = new WebOrderSurchargeList();
        List<WebOrderSurcharge> vSurcharge = new ArrayList<>();
        for (JDDD_Surcharge charge : order.getSurchargeList()) {
            WebOrderSurcharge surcharge = new WebOrderSurcharge();
            surcharge.setName(charge.getName());
            surcharge.setAmt(charge.getAmount().amount());
            surcharge.setRate(charge.getRatio());
            vSurcharge.add(surcharge);
        }
        surchargeList.setSurcharges(vSurcharge);
        webOrder.setSurcharge_list(surchargeList);
        return webOrder;
    }

    /**
     * The connection-failure text carries no status code here. The detail is Code:N when there is
     * an HTTP status, or the throwable's string form when the status is 0.
     */
    private void onError(int statusCode, Throwable throwable) {
        String strError = m_Context.getResources().getString(R.string.prompt_connect_server_failure);

        String errorDetail = (statusCode == 0) ? ("" + throwable) : ("Code:" + statusCode);
        onError(strError, errorDetail);
    }

    private void onError(String msg) {
        onError(msg, "");
    }

    /**
     * Logs before notifying, so every failure lands in the order error log even when no listener
     * is left.
     */
    private void onError(String msg, String msgDetail) {
        ErrorLogManager.logOrderError(msg + "\n" + msgDetail);
        if (m_ListenerRef != null) {
            SubmitOrderListener listener = m_ListenerRef.get();

            if (listener != null)
                listener.onSubmitOrderFailure(msg, msgDetail);
        }
    }

    public interface SubmitOrderListener {
        void onSubmitOrderSuccess(String msg);
        void onSubmitOrderFailure(String msg, String detail);
    }

    private static final int RESULT_CODE_SUBMIT_SUCCESS = 200;
    private static final int RESULT_CODE_SUBMIT_ORDER_REPEATED = 402;
}
