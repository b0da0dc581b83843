/*
 * Asks the file server whether the item configuration needs syncing and reports the answer to a
 * weakly held listener. requestCheckSync checks the settings, sends the last sync time kept by
 * AppInfoManager as a JSON body, and lets the anonymous handler decode the reply. On success the
 * listener gets the sync flag and the server's update time. Errors go through onError to the same
 * onCheckSyncResult callback with needSync false, so the flag alone does not tell an error from a
 * reply that needs no sync.
 */
package com.selnetra.http.request;

import android.content.Context;
import android.util.Log;

import com.selnetra.JDDD.R;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.StrUtils;
import com.selnetra.manager.AppInfoManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.lang.ref.WeakReference;
import java.nio.charset.UnsupportedCharsetException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckSyncItemConfigRequest {
    protected final Context m_Context;
    /**
     * Weak, so holding this request does not keep the listener alive; once the listener is
     * collected, or after free() nulls the field, every result is dropped silently.
     */
    protected WeakReference<CheckSyncItemConfigListener> m_Listener;


    private static final String TAG = "CheckSyncItemConfig";

    public CheckSyncItemConfigRequest(Context context, CheckSyncItemConfigListener listener) {
        m_Context = context;
        m_Listener = new WeakReference<>(listener);
    }

    /**
     * Detaches the listener so a reply still in flight reports nothing; the HTTP call itself keeps
     * running.
     */
    public void free() {
        m_Listener = null;
    }

    public void requestCheckSync() {
        String strServerIP = CommonUtils.getFileServerIP();

        // Stops before any network work when auto sync is off or no server address is set, and
        // reports the connection-failure text instead.
        if ((!CommonUtils.isAutoSyncItemConfigEnabled()) || (StrUtils.isEmptyStr(strServerIP))) {
            onError(m_Context.getResources().getString(R.string.prompt_connect_server_failure));
            return;
        }

        String strURL = "http://" + strServerIP + ":7080/check.sync.item";
        Log.e("SyncRequest", strURL);
        JSONObject json = new JSONObject();
        try {
            // The only field in the body; a JSONException here ends the call through onError
            // before any request is sent.
            json.put("last_sync_time", AppInfoManager.getInstance().getLastSyncItemConfigTime());
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
            onError("JSONException");
            return;
        }
        StringEntity entity = null;
        try {
            entity = new StringEntity(json.toString(), "UTF-8");
        } catch (UnsupportedCharsetException e) {
            Log.e(TAG, "Unsupported Encoding Exception!", e);
            onError("Unsupported Encoding Exception!");
            return;
        }

        AsyncHttpClient httpClient = new AsyncHttpClient();
        // Allows at most one retry; the 200 is passed to the library as its timeout argument in
        // milliseconds.
        httpClient.setMaxRetriesAndTimeout(1, 200);

        httpClient.post(m_Context, strURL, entity, "application/json", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.e("rs", response.toString());

                // Stays 0 when result_code is missing or not numeric, so such a reply falls to the
                // unknown-error branch rather than being read as success.
                int resultCode = 0;
                try {
                    resultCode = response.getInt("result_code");
                } catch (JSONException e) {
                    Log.e("check.sync.item", e.toString());
                }

                if (resultCode == 200) {
                    // Only need_sync exactly 1 means a sync is needed; a missing field or any
                    // other number, such as 2, gives false. A missing last_update_time passes an
                    // empty string.
                    int needSync = response.optInt("need_sync", 0);
                    String lastSyncTime = response.optString("last_update_time", "");

                    if ((m_Listener != null) && (m_Listener.get() != null))
                            m_Listener.get().onCheckSyncResult(needSync == 1, lastSyncTime);
                } else { //失败
                    onError(m_Context.getResources().getString(R.string.prompt_server_unknown_err));
                }
            }

            // The handler picks the overload by how the body parses: a JSON array lands here, and
            // non-JSON text lands in the next overload. Both are treated as errors.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                onError("The response could not be JSONArray");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                onError("The response could not be String");
            }

            // All three failure overloads report the same connection-failure text and drop the
            // status code and the throwable.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                onError(m_Context.getResources().getString(R.string.prompt_connect_server_failure));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                onError(m_Context.getResources().getString(R.string.prompt_connect_server_failure));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                onError(m_Context.getResources().getString(R.string.prompt_connect_server_failure));
            }
        });
    }

    /**
     * Failures reuse the result callback: needSync is false and the second argument carries the
     * error text where a sync time would go.
     */
    private void onError(String msg) {
        if ((m_Listener != null) && (m_Listener.get() != null))
                m_Listener.get().onCheckSyncResult(false, msg);
    }

    public interface CheckSyncItemConfigListener {
        void onCheckSyncResult(boolean needSync, String syncTime);
    }

}
