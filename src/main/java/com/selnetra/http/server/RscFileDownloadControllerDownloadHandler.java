/*
 * Connects the GET "/download/{fileName}" route to RscFileDownloadController.download. It pulls
 * fileName out of the matched path variables, rejects a missing value, and wraps the controller's
 * ResponseBody in an ObjectView. The request is passed along as well, so the controller can read
 * the Range header.
 */
package com.selnetra.http.server;

import android.content.Context;
import android.text.TextUtils;

import com.yanzhenjie.andserver.error.ParamValidateException;
import com.yanzhenjie.andserver.error.PathMissingException;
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
import com.yanzhenjie.andserver.http.ResponseBody;
import com.yanzhenjie.andserver.http.multipart.MultipartRequest;

import java.util.Map;

public final class RscFileDownloadControllerDownloadHandler extends MappingHandler {
    /**
     * Stored as Object and cast to RscFileDownloadController when it is called.
     */
    private Object mHost;

    public RscFileDownloadControllerDownloadHandler(Object host, Mapping mapping, Addition addition, CrossOrigin crossOrigin) {
        super(host, mapping, addition, crossOrigin);
        mHost = host;
    }

    @Override
    protected View onHandle(HttpRequest request, HttpResponse response) throws Throwable {
        Context context = (Context) request.getAttribute("android.context");
        String path = request.getPath();
        HttpMethod method = request.getMethod();
        Object attribute = request.getAttribute("http.message.converter");
        MessageConverter converter = (attribute instanceof MessageConverter) ? (MessageConverter) attribute : null;
        MultipartRequest multipart = (request instanceof MultipartRequest) ? (MultipartRequest) request : null;
        RequestBody body = method.allowBody() ? request.getBody() : null;
        Map<String, String> requestPathVariable = getPathVariable(path);
        String str;

        // The key must match the {fileName} placeholder in the adapter's path rules. An empty or
        // absent value throws PathMissingException, so the controller never receives an empty
        // name.
        String value = requestPathVariable.get("fileName");
        if (TextUtils.isEmpty(value)) {
            throw new PathMissingException("fileName");
        }

        try {
            str = String.valueOf(value);
        } catch (Throwable th) {
            throw new ParamValidateException(th);
        }

        // Refusal bodies and file bodies from the controller are both passed through unchanged.
        ResponseBody responseBody = ((RscFileDownloadController) mHost).download(str, request);
        return new ObjectView(true, responseBody);
    }
}
