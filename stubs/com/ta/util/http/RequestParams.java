/*
 * STAND-IN: ThinkAndroid's com.ta.util.http.RequestParams is not available from any registry.
 * This is the project's own replacement, holding only what the app calls; it hands on to
 * loopj android-async-http (com.loopj.android.http.RequestParams).
 */
package com.ta.util.http;

/**
 * Query parameters of a request (sent in the URL of a GET).
 */
public class RequestParams extends com.loopj.android.http.RequestParams {

    public RequestParams(String key, String value) {
        super(key, value);
    }
}
