/*
 * Queries the cloud server for the server addresses of a given type and passes them to a weakly
 * held listener, leaving out this device's own IP. start builds form parameters from an encrypted
 * data value and the server type, then posts them with up to three retries. The anonymous handler
 * treats a result of 1 as success. Every other outcome becomes a message and detail pair through
 * the onError overloads and reaches onFetchServerListFailure.
 */
package com.selnetra.http.request;

import android.content.Context;
import android.util.Log;

import com.selnetra.JDDD.R;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.core.utils.CipherUtils;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.DateUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchServerListRequest {
    private final Context m_Context;

    private final WeakReference<FetchServerListListener> m_ListenerRef;

    /**
     * This endpoint signals success with 1, not the 200 that the local-server requests in this
     * package check for.
     */
    private static final int RESULT_CODE_SUCCESS = 1;

    /**
     * Sent as the serverType parameter and fixed by the constructor for the life of the request.
     */
    private final int m_ServerType;

    public FetchServerListRequest(Context context, FetchServerListListener listener, int serverType) {
        m_Context = context;
        m_ServerType = serverType;

        m_ListenerRef =  new WeakReference<>(listener);
    }

    public void start() {
        String url = ConstantsValue.CLOUD_SERVER_URL + "QueryServerListServlet";

        String strAccount = CommonUtils.getAccount();
        String strToken = CommonUtils.getDeviceToken();

        String strTimestamp = DateUtils.getServerTime();

        // The account, server time and device token are sent only as the value
        // CipherUtils.encryptByRSA returns, in the data parameter.
        String strData = CipherUtils.encryptByRSA(strAccount, strTimestamp, strToken);

        RequestParams params = new RequestParams();
        params.put("data", strData);
        params.put("serverType", m_ServerType);

        Log.e("ServerHeartbeatServlet", "Start fetching server list.");

        AsyncHttpClient httpClient = new AsyncHttpClient();
        // Up to three retries for this call; the 500 is the library's timeout argument in
        // milliseconds.
        httpClient.setMaxRetriesAndTimeout(3, 500);
        httpClient.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.e("rs", response.toString());

                int nResult = 0;
                String sMsg = "";
                List<String> vServerList = new ArrayList<>();

                // All three reads share one try block, so a failure stops the rest. If message is
                // missing after result has been read as 1, server_list is never read and the
                // listener gets success with an empty list.
                try {
                    nResult = response.getInt("result");
                    sMsg = response.getString("message");

                    JSONArray serverArray = response.getJSONArray("server_list");
                    String strCurrentIP = CommonUtils.getIPAddress(true);
                    String strIP;
                    // Drops every entry equal to this device's address, so the list holds only
                    // other servers; duplicate addresses from the server are kept.
                    for (int index = 0; index < serverArray.length(); index++) {
                        strIP = serverArray.getString(index);
                        if (!strCurrentIP.equals(strIP))
                            vServerList.add(strIP);
                    }
                } catch (JSONException e) {
                    Log.e(getClass().getName(), e.toString());
                }

                if (nResult == RESULT_CODE_SUCCESS) { //成功
                    if (m_ListenerRef != null) {
                        FetchServerListListener listener = m_ListenerRef.get();
                        if (listener != null)
                            listener.onFetchServerListSuccess(vServerList);
                    }
                } else { //失败
                    // Appends the server's message in parentheses, so a message "denied" gives the
                    // prompt text followed by (denied).
                    String strError = m_Context.getResources().getString(R.string.prompt_server_response_failure)
                            + "(" + sMsg + ")";
                    FetchServerListRequest.this.onError(strError);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                FetchServerListRequest.this.onError("The response could not be JSONArray");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                FetchServerListRequest.this.onError("The response could not be String");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                FetchServerListRequest.this.onError(statusCode, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                FetchServerListRequest.this.onError(statusCode, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                FetchServerListRequest.this.onError(statusCode, throwable);
            }
        });
    }

    /**
     * Puts the status code in the message: a status of 500 gives the prompt followed by (500),
     * with detail Code:500. A status of 0 has no code to report, so the detail falls back to the
     * throwable's string form.
     */
    private void onError(int statusCode, Throwable throwable) {
        String strError = m_Context.getResources().getString(R.string.prompt_connect_server_failure)
                + "(" + statusCode + ")";

        String errorDetail = (statusCode == 0) ? ("" + throwable) : ("Code:" + statusCode);
        FetchServerListRequest.this.onError(strError, errorDetail);
    }

    private void onError(String msg) {
        FetchServerListRequest.this.onError(msg, "");
    }

    /**
     * Failures here are not written to an error log; they only reach the listener, and only while
     * it is still alive.
     */
    private void onError(String msg, String msgDetail) {
        if (m_ListenerRef != null) {
            FetchServerListListener listener = m_ListenerRef.get();

            if (listener != null)
                listener.onFetchServerListFailure(msg, msgDetail);
        }
    }

    public interface FetchServerListListener {
        void onFetchServerListSuccess(List<String> vServerList);
        void onFetchServerListFailure(String msg, String detail);
    }
}
