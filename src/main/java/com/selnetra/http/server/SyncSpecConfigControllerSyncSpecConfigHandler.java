/*
 * Handles a matched /sync.spec request by calling the controller's syncSpecConfig and returning
 * its string as the response view. Before that call it reads request details such as the context,
 * converter, multipart form and path variables. The host is cast to the controller type, so it
 * must be a SyncSpecConfigController.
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

import java.util.Map;

public final class SyncSpecConfigControllerSyncSpecConfigHandler
        extends MappingHandler {

    private Object mHost;

    public SyncSpecConfigControllerSyncSpecConfigHandler(Object host, Mapping mapping, Addition addition, CrossOrigin crossOrigin) {
        super(host, mapping, addition, crossOrigin);
        mHost = host;
    }

    @Override
    protected View onHandle(HttpRequest request, HttpResponse response) throws Throwable {
        Context context = (Context) request.getAttribute("android.context");
        String path = request.getPath();
        HttpMethod method = request.getMethod();
        MessageConverter converter = null;
        Object converterAttr = request.getAttribute("http.message.converter");
        if (converterAttr != null && converterAttr instanceof MessageConverter) {
            converter = (MessageConverter) converterAttr;
        }
        MultipartRequest multipartRequest = null;
        if (request instanceof MultipartRequest) {
            multipartRequest = (MultipartRequest) request;
        }
        // The body is read only for methods that allow one. For POST, the only method the adapter
        // maps, this branch is always taken.
        if (method.allowBody()) {
            request.getBody();
        }
        Map<String, String> pathVariable = getPathVariable(path);
        String result = ((SyncSpecConfigController) mHost).syncSpecConfig();
        // The string is wrapped as-is, and the framework's view handling decides how it is written
        // into the response.
        return new ObjectView(true, result);
    }

}
