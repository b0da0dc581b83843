/*
 * Polls a cloud servlet for orders every 6 seconds on the main looper while both order fetching
 * and the local server are enabled, and saves each returned order through OrderManager. Each fetch
 * first removes any queued fetch and cancels any running request. The request's onFinish then
 * schedules the next fetch, so fetches form one chain with a 6-second gap after each completes.
 * The id from the last non-empty batch is saved and sent back as lastId on the next request.
 */
package com.selnetra.service;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.selnetra.EasyOrder;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.DownloadUtils;
import com.selnetra.core.utils.NetworkResponseParser;
import com.selnetra.domain.model.JDDD_Order;
import com.selnetra.http.bean.CloudOrder;
import com.selnetra.http.bean.FetchCloudOrderResult;
import com.selnetra.manager.ErrorLogManager;
import com.selnetra.manager.OrderManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class FetchCloudOrderService {
    private static final int FETCH_RESULT_SUCCESS = 200;
    private static final int FETCH_RESULT_EXPIRED = 401;
    private static final int FETCH_RESULT_FAILURE = 400;
    private static final int REQUEST_TIME_INTERVAL = 6000; // 6 seconds
    /**
     * Static client shared by every fetch. Its timeouts are set in the constructor, and
     * stopRequest cancels all of its requests tied to the application context.
     */
    private static final AsyncHttpClient m_Client = new AsyncHttpClient();
    private final Runnable m_Runnable = () -> fetchCloudOrder();
    private static FetchCloudOrderService m_Manager;
    private Handler m_Handler;

    /**
     * Private constructor to avoid creating instances outside: A singleton mode.
     */
    private FetchCloudOrderService(){
        m_Client.setConnectTimeout(20000); // 20 seconds
        m_Client.setResponseTimeout(30000); // 30 seconds
    }

    /**
     * A singleton mode. Fetch cloud order.
     */
    public static FetchCloudOrderService getInstance() {
        if(m_Manager == null) {
            m_Manager = new FetchCloudOrderService();
        }
        return m_Manager;
    }

    /**
     * Start the FetchCloudOrderService.
     */
    public void start() {
        Log.d(getTag(), "FetchCloudOrderService start");
        startFetchCloudOrder();
    }

    /**
     * Close the FetchCloudOrderService.
     */
    public void stop() {
        Log.d(getTag(), "FetchCloudOrderService stop");
        if(m_Handler != null) {
            m_Handler.removeCallbacks(m_Runnable);
            m_Handler.removeCallbacksAndMessages(null);
        }
        // Also cancels any running request, so after stop no fetch is queued or running.
        stopRequest();
    }

    /**
     * Stop this request.
     */
    public void stopRequest(){
        m_Client.cancelRequests(EasyOrder.getInstance(), true);
    }

    private String getTag(){
        return this.getClass().toString();
    }

    private void startFetchCloudOrder(){
        // Both settings are checked on every reschedule. Turning either off, or a 401 result, ends
        // the loop the next time onFinish runs.
        if(!CommonUtils.isFetchOrderEnabled() || !CommonUtils.isLocalServerEnabled()){
            return;
        }
        if(m_Handler == null) {
            m_Handler = new Handler(Looper.getMainLooper());
        }
        // The 6000 ms delay counts from the end of the previous request, not from its start.
        m_Handler.postDelayed(m_Runnable, REQUEST_TIME_INTERVAL);
    }

    private void fetchCloudOrder(){
        // Removes any duplicate queued fetch and cancels a running request, so only this request
        // is active.
        stop();
        String url = ConstantsValue.CLOUD_SERVER_URL + "FetchCloudOrderServlet";

        RequestParams params = new RequestParams();
        params.put("device_token", CommonUtils.getDeviceToken());
        params.put("account", CommonUtils.getAccount());
        params.put("version", DownloadUtils.getCurrentItemRscVer());
        // Sent as text. The value is the id saved after the last non-empty batch.
        params.put("lastId", String.valueOf(CommonUtils.getLastFetchOrderId()));

        Log.e("FetchCloudOrderServlet", "Start fetch cloud orders.");
        m_Client.get(EasyOrder.getInstance(), url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                Log.e("FetchCloudOrderServlet", "onStart");
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = null;
                try {
                    // A decoding error returns before any order is saved. The library still calls
                    // onFinish, which schedules the next fetch.
                    if (responseBody != null) {
                        response = new String(responseBody, getCharset());
                    }
                } catch (Exception e) {
                    Log.e("FetchCloudOrderServlet", e.toString());
                    return;
                }
                Log.e("FetchCloudOrderServlet", "Receives = " + response);
                FetchCloudOrderResult ret = NetworkResponseParser.toFetchCloudOrderResult(response);
                if(ret == null) {
                    Log.e("FetchCloudOrderServlet", "Null response");
                    return;
                }
                if(ret.getResult() == FETCH_RESULT_SUCCESS) {
                    List<CloudOrder> cloudOrders = ret.getOrderList();
                    // A failed conversion skips only that order. A failed submit is logged with
                    // its result code and message, and the loop moves on to the next order.
                    for (CloudOrder curOrder: cloudOrders){
                        JDDD_Order order = OrderManager.toOrder(curOrder);
                        if(order == null){
                            Log.e("FetchCloudOrderServlet", "Failed to convert the cloud order:" + curOrder);
                            continue;
                        }
                        StringBuilder errorMsg = new StringBuilder();
                        int submitResult = OrderManager.submitOrder(order, errorMsg, OrderManager.OrderSource.ORDER_SOURCE_CLOUD);
                        if(submitResult != OrderManager.SUBMIT_ORDER_RESULT_SUCCESS){
                            ErrorLogManager.logOrderError("Failed to save cloud order "
                                    + "(code:" + submitResult + "; msg:" + errorMsg + ")\r\n"
                                    + order);
                        }
                    }
                    // The saved id advances only for a non-empty batch; an empty batch keeps the
                    // old lastId.
                    if(!cloudOrders.isEmpty()){
                        CommonUtils.setLastFetchOrderId(ret.getLastOrderId());
                    }
                } else if(ret.getResult() == FETCH_RESULT_EXPIRED) {
                    // Expired: fetching is switched off, so startFetchCloudOrder returns early
                    // when called from onFinish and polling stops. Other result codes are ignored.
                    CommonUtils.setFetchOrderEnabled(false);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // String.valueOf turns a null error message into text for the log call.
                Log.e("FetchCloudOrderServlet", String.valueOf(error.getMessage()));
                ErrorLogManager.logNetworkError("Server response: "
                        + statusCode + "\n" + error.getMessage());
            }

            @Override
            public void onFinish() {
                Log.d("FetchCloudOrderServlet", "onFinish");
                super.onFinish();
                // Rescheduling here, after success or failure alike, keeps the polling chain
                // alive.
                startFetchCloudOrder();
            }
        });
    }
}
