/*
 * Periodically posts an RSA-encrypted server timestamp, the device's private IP and a server-type
 * bitmask to a cloud servlet while this device runs as a local server or local file server. start
 * sends the first heartbeat at once. Each request's onFinish then schedules the next one on the
 * main looper: 5 minutes later after a JSON object reply, 1 minute later after any other reply or
 * a failure. Every send first calls stop, so no more than one heartbeat is queued or running at a
 * time.
 */
package com.selnetra.service;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.selnetra.EasyOrder;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.core.utils.CipherUtils;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.DateUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerHeartBeatService {
    private static final int REQUEST_TIME_INTERVAL = 300000; // milliseconds = 5 minutes
    private static final int REQUEST_TIME_INTERVAL_RETRY = 60000; // milliseconds = 1 minute
    private static final AsyncHttpClient m_Client = new AsyncHttpClient();
    private final Runnable m_Runnable = () -> sendLocalServerHeartbeat();
    private static ServerHeartBeatService m_Manager;
    private Handler m_Handler;
    /**
     * Set by any reply other than a JSON object, or by any failure, during one request. onFinish
     * reads it once to choose the delay and then clears it.
     */
    private boolean m_IsFailed = false;

    /**
     * Private constructor to avoid creating instances outside: A singleton mode.
     */
    private ServerHeartBeatService(){
    }

    /**
     * A singleton mode. Starts sending local server heart beat.
     */
    public static ServerHeartBeatService getInstance() {
        if(m_Manager == null) {
            m_Manager = new ServerHeartBeatService();
        }
        return m_Manager;
    }

    /**
     * Starts sending local server heart beat.
     */
    public void start() {
        Log.d(getTag(), "ServerHeartBeatService start");
        // Sends immediately rather than waiting one interval.
        sendLocalServerHeartbeat();
    }

    /**
     * Stops sending local server heart beat.
     */
    public void stop() {
        Log.d(getTag(), "ServerHeartBeatService stop");
        if(m_Handler != null) {
            m_Handler.removeCallbacks(m_Runnable);
            m_Handler.removeCallbacksAndMessages(null);
        }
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

    private void startSendLocalServerHeartbeat(){
        // After a failed request the interval becomes 60000 ms; after a JSON object reply it stays
        // at 300000 ms.
        int interval = REQUEST_TIME_INTERVAL;
        if (m_IsFailed) {
            interval = REQUEST_TIME_INTERVAL_RETRY;
        }
        // Reset before the enabled check, so the next request starts with a clear flag even if the
        // loop stops here.
        m_IsFailed = false;
        // Current device is server:
        if((!CommonUtils.isLocalFileServerEnabled()) && (!CommonUtils.isLocalServerEnabled())){
            return;
        }
        if(m_Handler == null) {
            m_Handler = new Handler(Looper.getMainLooper());
        }
        // The only place another heartbeat is queued. Returning above ends the loop until start is
        // called again.
        m_Handler.postDelayed(m_Runnable, interval);
    }

    private void sendLocalServerHeartbeat(){
        // Removes a queued heartbeat and cancels any running request before building this one.
        stop();

        String url = ConstantsValue.CLOUD_SERVER_URL + "ServerHeartbeatServlet";
        String account = CommonUtils.getAccount();
        String token = CommonUtils.getDeviceToken();
        String message = DateUtils.getServerTime();
        // The server time is encrypted using the device token and the account, and the result is
        // sent as the data parameter.
        message = CipherUtils.encryptByRSA(message, token, account);
        RequestParams params = new RequestParams();
        params.put("data", message);
        params.put("privateIP", CommonUtils.getIPAddress(true));
        // Bitmask: local server adds 1 and file server adds 2, so a device running both sends 3
        // and a file-server-only device sends 2.
        params.put("serverType", (CommonUtils.isLocalServerEnabled() ? 1 : 0) |
                (CommonUtils.isLocalFileServerEnabled() ? 2 : 0));

        Log.e("ServerHeartbeatServlet", "Start server heartbeat.");
        m_Client.post(EasyOrder.getInstance(), url, params, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Only a JSON object reply counts as success, which keeps the 5-minute interval.
                super.onSuccess(statusCode, headers, response);
                Log.e("ServerHeartbeatServlet", response.toString());
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                // Array or plain-string replies and every failure variant are handled alike:
                // logged and marked failed, which triggers the 1-minute retry.
                Log.e("ServerHeartbeatServlet", "The response could not be JSONArray");
                m_IsFailed = true;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                Log.e("ServerHeartbeatServlet", "The response could not be String");
                m_IsFailed = true;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                Log.e("ServerHeartbeatServlet", String.valueOf(e.getMessage()));
                m_IsFailed = true;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e,
                                  JSONArray errorResponse) {
                Log.e("ServerHeartbeatServlet", String.valueOf(e.getMessage()));
                m_IsFailed = true;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable e) {
                Log.e("ServerHeartbeatServlet", String.valueOf(e.getMessage()));
                m_IsFailed = true;
            }

            @Override
            public void onFinish() {
                Log.d("ServerHeartbeatServlet", "onFinish");
                super.onFinish();
                // Runs after every outcome, so the next heartbeat is scheduled here rather than in
                // the success or failure handlers.
                startSendLocalServerHeartbeat();
            }
        });
    }
}
