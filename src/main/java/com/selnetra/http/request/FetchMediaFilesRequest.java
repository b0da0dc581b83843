/*
 * Fetches from the file server the media files it offers, as a map from path to size, and hands
 * the map to a weakly held listener. fetchMediaFiles checks that local update is enabled and that
 * a server address exists, then posts a JSON body with the API version and lets the anonymous
 * handler decode the reply. fetchFileMap turns a successful reply into the map. Every other
 * outcome goes through onError, which first records the text with ErrorLogManager and then calls
 * the listener's failure method with this request as sender.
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
import cz.msebera.android.httpclient.entity.StringEntity;

import java.lang.ref.WeakReference;
import java.nio.charset.UnsupportedCharsetException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchMediaFilesRequest {
    private final Context m_Context;
    /**
     * Weak, so the request does not keep the listener alive; after free() nulls it, or after the
     * listener is collected, no callback is made.
     */
    private WeakReference<FetchMediaFilesListener> m_Listener;

    /**
     * Sent in the request body as the version field.
     */
    private static final int API_VERSION = 1;

    private static final String TAG = "FetchMediaFilesRequest";

    public FetchMediaFilesRequest(Context context, FetchMediaFilesListener listener) {
        m_Context = context;
        m_Listener = new WeakReference<>(listener);
    }

    public void free() {
        m_Listener = null;
    }

    public void fetchMediaFiles() {
        String strServerIP = CommonUtils.getFileServerIP();

        // Bails out before any network work when local update is off or no server address is set.
        if ((!CommonUtils.isLocalUpdateEnabled()) || (StrUtils.isEmptyStr(strServerIP))) {
            onError(m_Context.getResources().getString(R.string.prompt_connect_server_failure));
            return;
        }

        String strURL = "http://" + strServerIP + ":7080/fetch.media.files";
        Log.i("fetchMediaFiles", strURL);

        JSONObject json = new JSONObject();
        try {
            json.put("version", API_VERSION);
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
        // At most one retry; the 200 is the library's timeout argument in milliseconds.
        httpClient.setMaxRetriesAndTimeout(1, 200);

        httpClient.post(m_Context, strURL, entity, "application/json", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.i("rs", response.toString());

                // Left at 0 if result_code is absent or not an int, which sends the reply to the
                // failure branch.
                int nResult = 0;

                try {
                    nResult = response.getInt("result_code");
                } catch (JSONException e) {
                    Log.e("fetchMediaFiles", e.toString());
                }

                if (nResult == 200) { //成功
                    // Malformed or incomplete list entries are skipped, so a success can carry an
                    // empty map.
                    Map<String, Integer> vMediaFile = fetchFileMap(response);

                    if ((m_Listener != null) && (m_Listener.get() != null))
                            m_Listener.get().onFetchMediaFilesSuccess(FetchMediaFilesRequest.this, vMediaFile);
                } else { //失败
                    onError(m_Context.getResources().getString(R.string.prompt_server_unknown_err));
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                onError("The response could not be JSONArray");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                onError("The response could not be String");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Network failures add the throwable's message as detail for the error log, and a
                // throwable with no message adds the text null. Only msg reaches the listener.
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
        });
    }

    private void onError(String msg) {
        onError(msg, "");
    }

    /**
     * Logs before the listener check, so the failure is recorded even when the listener is gone or
     * free() was called.
     */
    private void onError(String msg, String msgDetail) {
        ErrorLogManager.logNetworkError(msg + "\n" + msgDetail);
        if ((m_Listener != null) && (m_Listener.get() != null))
                m_Listener.get().onFetchMediaFilesFailure(FetchMediaFilesRequest.this, msg);
    }

    /**
     * Reads mediaFileList. An entry needs both path and size or it is dropped, and a repeated path
     * keeps the last size seen. optInt gives 0 for a size that is not numeric, so
     * {"path":"a.mp4","size":"x"} maps a.mp4 to 0.
     */
    private Map<String, Integer> fetchFileMap(JSONObject rootJson) {
        Map<String, Integer> vFetchFileMap = new HashMap<>();

        // Returns an empty map rather than null, so a caller can iterate the result without a null
        // check.
        if (rootJson == null) {
            return vFetchFileMap;
        }
        JSONArray mediaArray = rootJson.optJSONArray("mediaFileList");
        if (mediaArray == null) {
            return vFetchFileMap;
        }
        for (int i = 0; i < mediaArray.length(); i++) {
            JSONObject m_FileObj = mediaArray.optJSONObject(i);
            if ((m_FileObj != null) && (m_FileObj.has("path")) && (m_FileObj.has("size"))) {
                vFetchFileMap.put(m_FileObj.optString("path"), m_FileObj.optInt("size"));
            }
        }
        return vFetchFileMap;
    }

    /**
     * Both callbacks pass the request as sender, which lets one listener serve several requests.
     */
    public interface FetchMediaFilesListener {
        void onFetchMediaFilesSuccess(FetchMediaFilesRequest sender, Map<String, Integer> mediaFileMap);

        void onFetchMediaFilesFailure(FetchMediaFilesRequest sender, String msg);
    }

}
