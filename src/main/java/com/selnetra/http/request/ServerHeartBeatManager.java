/*
 * Sends periodic heartbeats to the cloud server while the local server or the local file server is
 * enabled. A start call sends one at once; each send calls stop to clear pending callbacks and
 * requests, then posts the RSA-encrypted server time, private IP and a server-type bitmask. The
 * response handlers record failure in a shared flag, and onFinish schedules the next heartbeat
 * after one minute if it failed or five minutes otherwise. Scheduling runs on the main looper and
 * halts when neither server is enabled.
 */
package com.selnetra.http.request;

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

public class ServerHeartBeatManager {

    private static final int REQUEST_TIME_INTERVAL = 5 * 60 * 1000; //5 min
    private static final int REQUEST_TIME_INTERVAL_RETRY = 1 * 60 * 1000; //1 min
    private static final AsyncHttpClient m_Client = new AsyncHttpClient();

    private static ServerHeartBeatManager m_Manager;

    public static ServerHeartBeatManager getInstance() {
        if (m_Manager == null) {
            m_Manager = new ServerHeartBeatManager();
        }

        return m_Manager;
    }

    private Handler m_Handler;
    private final Runnable m_Runnable = this::sendLocalServerHeartbeat;
    /**
     * Set by the response handlers and consumed once by the next scheduling step.
     */
    private boolean m_IsFailed;

    private ServerHeartBeatManager() {
        m_IsFailed = false;
    }

    public void start() {
        Log.d(getTag(), "ServerHeartBeatManager start");

        // Sends right away, unlike the scheduled follow-ups that wait a full interval.
        sendLocalServerHeartbeat();
    }

    public void stop() {
        Log.d(getTag(), "ServerHeartBeatManager stop");

        if (m_Handler != null) {
            m_Handler.removeCallbacks(m_Runnable);
            m_Handler.removeCallbacksAndMessages(null);
        }

        stopRequest();
    }

    public void stopRequest() {
        m_Client.cancelRequests(EasyOrder.getInstance(), true);
    }

    private String getTag() {
        return getClass().toString();
    }

    private void startSendLocalServerHeartbeat() {
        // Read before the reset: a failed send gives 60000 ms, a successful one 300000 ms.
        int interval = m_IsFailed ? REQUEST_TIME_INTERVAL_RETRY : REQUEST_TIME_INTERVAL;
        // Reset before the enabled check, so a failure is not carried into a later start.
        m_IsFailed = false;
        // Returns only when both kinds of server are off; either one alone keeps the heartbeat
        // going.
        if (!CommonUtils.isLocalFileServerEnabled() && !CommonUtils.isLocalServerEnabled()) {
            return;
        }

        if (null == m_Handler) {
            m_Handler = new Handler(Looper.getMainLooper());
        }

        m_Handler.postDelayed(m_Runnable, interval);
    }

    private void sendLocalServerHeartbeat() {
        // Clears the pending callback and in-flight requests so only one heartbeat cycle exists.
        stop();

        String serverName = ConstantsValue.CLOUD_SERVER_URL + "ServerHeartbeatServlet";

        String account = CommonUtils.getAccount();
        String deviceToken = CommonUtils.getDeviceToken();

        String currentServerTime = DateUtils.getServerTime();
        // The current server time is encrypted with the device token and account before it is
        // sent.
        String encryptedTime = CipherUtils.encryptByRSA(currentServerTime, deviceToken, account);

        RequestParams params = new RequestParams();
        params.put("data", encryptedTime);
        params.put("privateIP", CommonUtils.getIPAddress(true));

        // Bit 1 marks the local server and bit 2 the file server; both enabled gives 3, only the
        // file server gives 2.
        int serverType = (CommonUtils.isLocalServerEnabled() ? 1 : 0) | (CommonUtils.isLocalFileServerEnabled() ? 2 : 0);

        params.put("serverType", serverType);

        Log.e("ServerHeartbeatServlet", "Start server heartbeat.");

        m_Client.post(EasyOrder.getInstance(), serverName, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // A JSON object body is the only outcome that leaves the failure flag clear.
                super.onSuccess(statusCode, headers, response);
                Log.e("ServerHeartbeatServlet", response.toString());
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                // An array body arrives with a success status yet is still treated as a failure.
                Log.e("ServerHeartbeatServlet", "The response could not be JSONArray");
                m_IsFailed = true;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                // A body that is not JSON is likewise counted as a failure despite the success
                // status.
                Log.e("ServerHeartbeatServlet", "The response could not be String");
                m_IsFailed = true;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.e("ServerHeartbeatServlet", throwable.getMessage());
                m_IsFailed = true;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                Log.e("ServerHeartbeatServlet", throwable.getMessage());
                m_IsFailed = true;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("ServerHeartbeatServlet", throwable.getMessage());
                m_IsFailed = true;
            }

            @Override
            public void onFinish() {
                Log.d("ServerHeartbeatServlet", "onFinish");
                super.onFinish();
                // Runs after every outcome, so the flag set above decides the next interval.
                startSendLocalServerHeartbeat();
            }
        });
    }
}
