/*
 * AndServer handler for the check.sync.item route. It reads the request's path and method, takes
 * the body when the method allows one, and passes the body to CheckSyncItemConfigController. The
 * controller's JSON string is then returned as the response. The host passed in is the controller
 * instance created by the adapter.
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
import com.yanzhenjie.andserver.http.RequestBody;
import com.yanzhenjie.andserver.http.multipart.MultipartRequest;

/**
 * <p>Generate handler code for method：{@link CheckSyncItemConfigController#checkSyncItemConfig(RequestBody)}.</p>
 */
public final class CheckSyncItemConfigControllerCheckSyncItemConfigHandler extends MappingHandler {

    private Object mHost;

    public CheckSyncItemConfigControllerCheckSyncItemConfigHandler(Object host,
                                                                   Mapping mapping,
                                                                   Addition addition,
                                                                   CrossOrigin crossOrigin) {
        super(host, mapping, addition, crossOrigin);
        this.mHost = host;
    }

    @Override
    protected View onHandle(HttpRequest request, HttpResponse response) throws Throwable {
        // The context, message converter and multipart request are gathered from the request but
        // are not passed on to the controller.
        Context context = (Context) request.getAttribute("android.context");
        String path = request.getPath();
        HttpMethod method = request.getMethod();

        Object attr = request.getAttribute("http.message.converter");
        MessageConverter messageConverter = null;
        if (attr != null && attr instanceof MessageConverter) {
            messageConverter = (MessageConverter) attr;
        }
        MultipartRequest multipartRequest = null;
        if (request instanceof MultipartRequest) {
            multipartRequest = (MultipartRequest) request;
        }
        RequestBody requestBody = null;
        // A method without a body leaves the argument null; this route is mapped to POST only, so
        // the controller receives the body.
        if (method.allowBody()) {
            requestBody = request.getBody();
        }

        getPathVariable(path);
        // The host is cast back to the controller type; the adapter always passes a
        // CheckSyncItemConfigController here.
        String result = ((CheckSyncItemConfigController) mHost).checkSyncItemConfig(
                requestBody
        );

        // The true flag marks the result as REST output, so the JSON string is written directly as
        // the response body.
        return new ObjectView(true, result);
    }
}
