/*
 * Registers the order-submission route with AndServer: a POST to the root path "/" maps to a
 * handler that forwards the request to one shared RemoteSubmitController. The constructor fills
 * the mapping map once, and getHost returns that same controller instance.
 */
package com.selnetra.http.server;

import com.yanzhenjie.andserver.framework.handler.MappingAdapter;
import com.yanzhenjie.andserver.framework.handler.RequestHandler;
import com.yanzhenjie.andserver.framework.mapping.Addition;
import com.yanzhenjie.andserver.framework.mapping.Mapping;
import com.yanzhenjie.andserver.framework.mapping.Method;
import com.yanzhenjie.andserver.framework.mapping.Path;

import java.util.LinkedHashMap;
import java.util.Map;

public final class RemoteSubmitControllerAdapter extends MappingAdapter {
    private RemoteSubmitController mHost;
    private Map<Mapping, RequestHandler> mMappingMap;

    public RemoteSubmitControllerAdapter() {
        mHost = new RemoteSubmitController();
        mMappingMap = new LinkedHashMap<>();
        Mapping mapping = new Mapping();
        Path path = new Path();
        // Only the root path is listed, with no trailing-slash variant, so POSTs to other paths do
        // not match this mapping.
        path.addRule("/");
        mapping.setPath(path);
        Method method = new Method();
        method.addRule("POST");
        mapping.setMethod(method);

        Addition addition = new Addition();
        mMappingMap.put(mapping, new RemoteSubmitControllerSubmitOrderHandler(mHost, mapping, addition, null));
    }

    @Override
    protected Map<Mapping, RequestHandler> getMappingMap() {
        return mMappingMap;
    }

    @Override
    protected RemoteSubmitController getHost() {
        return mHost;
    }
}
