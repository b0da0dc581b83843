/*
 * Base for all config sync requests: it posts an empty JSON request to the file server at the
 * endpoint named by getPath. On a JSON object reply with result_code 200, it passes the reply to
 * syncConfig and then reports success. Every other reply, and every network failure, is logged
 * through ErrorLogManager and reported to the listener as a failure. Subclasses only supply
 * getPath, getName and syncConfig.
 */
package com.selnetra.http.request;

import android.content.Context;
import android.util.Log;

import com.selnetra.JDDD.R;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.StrUtils;
import com.selnetra.manager.ErrorLogManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncConfigRequest {
    /**
     * The only result_code accepted as success; any other value, including a missing key, counts
     * as a server error.
     */
    protected static final int RESULT_CODE_SUBMIT_SUCCESS = 200;

    protected final Context m_Context;
    /**
     * Held weakly so a pending request does not keep the listener alive; each callback checks for
     * both a null reference and a cleared one.
     */
    protected WeakReference<SyncConfigListener> m_Listener;

    public interface SyncConfigListener {
        void onSyncSuccess(SyncConfigRequest request);
        void onSyncFailure(SyncConfigRequest request, String error);
    }

    public SyncConfigRequest(Context context, SyncConfigListener listener) {
        m_Context = context;
        m_Listener = new WeakReference<>(listener);
    }

    /**
     * Drops the listener so callbacks that arrive later report to no one.
     */
    public void free() {
        m_Listener = null;
    }

    public void requestSyncConfig() {
        String ip = CommonUtils.getFileServerIP();
        // The request fails at once, without any network call, when neither local update nor
        // auto-sync of item config is enabled, or when no server IP is configured.
        if (!(CommonUtils.isLocalUpdateEnabled() || CommonUtils.isAutoSyncItemConfigEnabled())
                || StrUtils.isEmptyStr(ip)) {
            onError(m_Context.getResources().getString(R.string.prompt_connect_server_failure));
            return;
        }

        String url = "http://" + ip + ":7080/" + getPath();
        Log.e("SyncRequest", url);
        AsyncHttpClient httpClient = new AsyncHttpClient();
        // Allows one retry, with 200 ms as the retry timeout.
        httpClient.setMaxRetriesAndTimeout(1, 200);
        // The null entity means the POST is sent with no body; the content type is still declared
        // as JSON.
        httpClient.post(m_Context, url, null, "application/json",
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);

                        Log.e("rs", response.toString());
                        // Stays 0 if result_code is missing or not an int, which sends the reply
                        // to the unknown-error branch.
                        int resultCode = 0;
                        try {
                            resultCode = response.getInt("result_code");
                        } catch (JSONException e) {
                            Log.e(this.getClass().getName(), e.toString());
                        }
                        if (resultCode == RESULT_CODE_SUBMIT_SUCCESS) {
                            // The data is saved before the listener is told, so a chained listener
                            // starting the next step sees this step's data already stored.
                            syncConfig(response);
                            if (m_Listener != null && m_Listener.get() != null) {
                                m_Listener.get().onSyncSuccess(SyncConfigRequest.this);
                            }
                        } else {
                            onError(m_Context.getResources().getString(R.string.prompt_server_unknown_err));
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                        // Replies that are an array or plain text are not usable config and are
                        // reported as failures.
                        onError("The response could not be JSONArray");
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String response) {
                        onError("The response could not be String");
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        // The throwable's message only goes to the error log; the listener gets
                        // the user-facing connection-failure text.
                        onError(m_Context.getResources().getString(R.string.prompt_connect_server_failure), throwable.getMessage());
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                        onError(m_Context.getResources().getString(R.string.prompt_connect_server_failure), throwable.getMessage());
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        onError(m_Context.getResources().getString(R.string.prompt_connect_server_failure), throwable.getMessage());
                    }
                }
        );
    }

    private void onError(String error) {
        onError(error, "");
    }

    private void onError(String error, String message) {
        // The log line joins the user-facing error and the technical detail with a newline.
        ErrorLogManager.logNetworkError(error + "\n" + message);
        if (m_Listener != null && m_Listener.get() != null) {
            m_Listener.get().onSyncFailure(this, error);
        }
    }

    /**
     * Base defaults: an empty path and name, and a syncConfig that stores nothing; subclasses
     * override all three.
     */
    protected String getPath() {
        return "";
    };

    public String getName() {
        return "";
    };

    protected void syncConfig(JSONObject json) {
    }
}
