/*
 * Polls the cloud server for new orders on the main looper and submits each one locally. A start
 * call schedules a fetch six seconds later; every fetch first calls stop to clear the pending
 * callback and cancel in-flight requests, then sends a GET carrying the device token, account,
 * resource version and last fetched order ID. When the request finishes, the next fetch is
 * scheduled again, so there is one request per cycle. Polling ends when fetching or the local
 * server is disabled, including when the server answers with the expired code, which turns
 * fetching off.
 */
package com.selnetra.http.request;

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

public class CloudOrderManager {

    private static final int FETCH_RESULT_SUCCESS = 200;
    private static final int FETCH_RESULT_FAILURE = 400;
    private static final int FETCH_RESULT_EXPIRED = 401;

    private static final int REQUEST_TIME_INTERVAL = 1000 * 6; //6s

    /**
     * Shared by every request of this class; the timeouts set in the constructor apply to all of
     * them.
     */
    private static final AsyncHttpClient m_Client = new AsyncHttpClient();

    private static CloudOrderManager m_Manager;

    /**
     * Creates the single instance on first call and returns it afterwards.
     */
    public static CloudOrderManager getInstance() {
        if (m_Manager == null) {
            m_Manager = new CloudOrderManager();
        }

        return m_Manager;
    }

    private Handler m_Handler;
    /**
     * Held in one field so removeCallbacks in stop can match the exact instance posted by
     * postDelayed.
     */
    private final Runnable m_Runnable = this::fetchCloudOrder;

    private CloudOrderManager() {
        // Connection attempts give up after 20 s and responses after 30 s.
        m_Client.setConnectTimeout(20000);
        m_Client.setResponseTimeout(30000);
    }

    public void start() {
        Log.d(getTag(), "CloudOrderManager start");

        startFetchCloudOrder();
    }

    public void stop() {
        Log.d(getTag(), "CloudOrderManager stop");

        if (m_Handler != null) {
            m_Handler.removeCallbacks(m_Runnable);
            m_Handler.removeCallbacksAndMessages(null);
        }

        stopRequest();
    }

    public void stopRequest() {
        // Cancels every request tied to the application context, interrupting running ones since
        // the flag is true.
        m_Client.cancelRequests(EasyOrder.getInstance(), true);
    }

    private String getTag() {
        return getClass().toString();
    }

    private void startFetchCloudOrder() {

        // Both flags must be on; if either is off nothing is posted, and polling resumes only
        // through another start call.
        if (!CommonUtils.isFetchOrderEnabled() || !CommonUtils.isLocalServerEnabled()) {
            return;
        }

        if (null == m_Handler) {
            m_Handler = new Handler(Looper.getMainLooper());
        }

        // The delay counts from when the previous request finished, so cycles are 6 s plus the
        // request time apart.
        m_Handler.postDelayed(m_Runnable, REQUEST_TIME_INTERVAL);
    }

    private void fetchCloudOrder() {
        // Clears any other pending fetch and in-flight request, so at most one fetch is queued or
        // running.
        stop();

        final String serverName = ConstantsValue.CLOUD_SERVER_URL + "FetchCloudOrderServlet";

        RequestParams params = new RequestParams();
        params.put("device_token", CommonUtils.getDeviceToken());
        params.put("account", CommonUtils.getAccount());
        String version = DownloadUtils.getCurrentItemRscVer();
        params.put("version", version);
        long lastOrderId = CommonUtils.getLastFetchOrderId();
        params.put("lastId", String.valueOf(lastOrderId));

        Log.e("FetchCloudOrderServlet", "Start fetch cloud orders.");

        m_Client.get(EasyOrder.getInstance(), serverName, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                Log.e("FetchCloudOrderServlet", "onStart");
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = null;
                try {
                    if (null != responseBody) {
                        // A decoding failure returns before parsing, and onFinish still schedules
                        // the next fetch.
                        response = new String(responseBody, getCharset());
                    }
                } catch (Exception e) {
                    Log.e("FetchCloudOrderServlet", e.toString());
                    return;
                }

                Log.e("FetchCloudOrderServlet", "Receives = " + response);
                FetchCloudOrderResult result = NetworkResponseParser.toFetchCloudOrderResult(response);
                // An unparsable response is ignored; the last fetched ID stays unchanged, so the
                // next request repeats the same lastId.
                if (null == result) {
                    Log.e("FetchCloudOrderServlet", "Null response");
                    return;
                }

                if (result.getResult() == FETCH_RESULT_SUCCESS) {
                    List<CloudOrder> cloudOrders = result.getOrderList();
                    for (CloudOrder cloudOrder : cloudOrders) {
                        JDDD_Order order = OrderManager.toOrder(cloudOrder);
                        if (null != order) {
                            StringBuilder strMsg = new StringBuilder();
                            int errorCode = OrderManager.submitOrder(order, strMsg, OrderManager.OrderSource.ORDER_SOURCE_CLOUD);
                            // Any submit code other than 200 counts as a failure, and the order is
                            // only written to the error log.
                            if (FETCH_RESULT_SUCCESS != errorCode) {
                                //if order data error, just record error log.
                                String errMsg = "Failed to save cloud order (code:" + errorCode + "; msg:" + strMsg + ")"
                                        + "\r\n" + order;
                                ErrorLogManager.logOrderError(errMsg);
                            }
                        } else {
                            Log.e("FetchCloudOrderServlet", "Failed to convert the cloud order:" + cloudOrder);
                        }
                    }

                    //fetch finished, update last fetch order ID.
                    if (!cloudOrders.isEmpty()) {
                        // Stored even when some orders in the batch failed to convert or save; an
                        // empty list leaves the previous ID in place.
                        CommonUtils.setLastFetchOrderId(result.getLastOrderId());
                    }
                } else if (result.getResult() == FETCH_RESULT_EXPIRED) {
                    // Once disabled, the reschedule in onFinish returns at the enabled check,
                    // ending the polling loop.
                    CommonUtils.setFetchOrderEnabled(false);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.e("FetchCloudOrderServlet", error.getMessage());
                // Only logged; the next fetch is still scheduled by onFinish.
                ErrorLogManager.logNetworkError("Server response: " + statusCode + "\n" + error.getMessage());
            }

            @Override
            public void onFinish() {
                Log.d("FetchCloudOrderServlet", "onFinish");
                super.onFinish();
                // Runs after both the success and failure callbacks, keeping the polling loop
                // alive until a flag is turned off.
                startFetchCloudOrder();
            }
        });
    }
}
