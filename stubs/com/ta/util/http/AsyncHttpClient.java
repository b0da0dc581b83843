/*
 * STAND-IN: ThinkAndroid's com.ta.util.http.AsyncHttpClient is not available from any registry.
 * This is the project's own replacement, holding only what the app calls; it hands on to
 * loopj android-async-http (com.loopj.android.http.AsyncHttpClient).
 */
package com.ta.util.http;

/**
 * Downloads a file over HTTP GET into the place the FileHttpResponseHandler names.
 */
public class AsyncHttpClient {

    private final com.loopj.android.http.AsyncHttpClient m_Client = new com.loopj.android.http.AsyncHttpClient();

    /**
     * GET url with the params as query; the body is written to the handler's file, and the
     * handler's callbacks report start, progress, success or failure, and finish.
     */
    public void download(String url, RequestParams params, FileHttpResponseHandler handler) {
        handler.setRequestHandle(m_Client.get(url, params, handler));
    }
}
