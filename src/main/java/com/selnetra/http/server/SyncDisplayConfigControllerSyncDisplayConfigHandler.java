/*
 * Bridges a matched HTTP request to SyncDisplayConfigController.syncDisplayConfig and returns that
 * method's JSON string as the response body. The adapter builds this handler once, with the shared
 * controller as host, and the framework calls onHandle for each POST on the display sync path. The
 * controller takes no arguments and decides the result_code itself, so the handler passes its
 * string through without change.
 */
package com.selnetra.http.server;

import android.content.Context;

import com.yanzhenjie.andserver.framework.MessageConverter;
import com.yanzhenjie.andserver.framework.cross.CrossOrigin;
import com.yanzhenjie.andserver.framework.handler.MappingHandler;
import com.yanzhenjie.andserver.framework.mapping.Addition;
import com.yanzhenjie.andserver.framework.mapping.Mapping;
import com.yanzhenjie.andserver.framework.view.ObjectView;
import com.yanzhenjie.andserver.framework.view.View;
import com.yanzhenjie.andserver.http.HttpMethod;
import com.yanzhenjie.andserver.http.HttpRequest;
import com.yanzhenjie.andserver.http.HttpResponse;
import com.yanzhenjie.andserver.http.multipart.MultipartRequest;

public final class SyncDisplayConfigControllerSyncDisplayConfigHandler extends MappingHandler {

    /**
     * Held as Object and cast in onHandle; it is the same controller the adapter returns from
     * getHost.
     */
    private Object mHost;

    public SyncDisplayConfigControllerSyncDisplayConfigHandler(Object host
            , Mapping mapping
            , Addition addition
            , CrossOrigin origin) {
        super(host, mapping, addition, origin);
        this.mHost = host;
    }

    /**
     * Runs for each routed request. The cast throws ClassCastException if a host other than
     * SyncDisplayConfigController was supplied.
     */
    @Override
    protected View onHandle(HttpRequest request, HttpResponse response) throws Throwable {
        Context context = (Context) request.getAttribute("android.context");
        String path = request.getPath();
        HttpMethod method = request.getMethod();

        Object attribute = request.getAttribute("http.message.converter");
        MessageConverter messageConverter = null;
        if (attribute != null && attribute instanceof MessageConverter) {
            messageConverter = (MessageConverter) attribute;
        }

        MultipartRequest multipartRequest = null;
        if (request instanceof MultipartRequest) {
            multipartRequest = (MultipartRequest) request;
        }

        Object body = null;
        if (method.allowBody()) {
            body = request.getBody();
        }

        getPathVariable(path);

        String content = ((SyncDisplayConfigController) mHost).syncDisplayConfig();
        // The true flag makes the framework write content as the body, for example
        // {"result_code":405} when the file server is disabled.
        return new ObjectView(true, content);
    }

}
