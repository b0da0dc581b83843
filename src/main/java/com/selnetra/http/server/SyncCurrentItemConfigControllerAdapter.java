/*
 * Registers the configuration sync route with AndServer: POST to "/sync.current.item", with or
 * without a trailing slash, maps to a handler bound to one SyncCurrentItemConfigController created
 * in the constructor. getMappingMap and getHost return the map and controller built there,
 * unchanged.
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

public final class SyncCurrentItemConfigControllerAdapter extends MappingAdapter {
    private SyncCurrentItemConfigController mHost;
    private Map<Mapping, RequestHandler> mMappingMap;

    public SyncCurrentItemConfigControllerAdapter() {
        mHost = new SyncCurrentItemConfigController();
        mMappingMap = new LinkedHashMap<>();
        Mapping mapping = new Mapping();
        Path path = new Path();
        // Both forms are listed so that either request path matches.
        path.addRule("/sync.current.item/");
        path.addRule("/sync.current.item");
        mapping.setPath(path);
        Method method = new Method();
        // POST is the only method accepted, even though syncCurrentItemConfig takes no request
        // input.
        method.addRule("POST");
        mapping.setMethod(method);

        Addition addition = new Addition();
        mMappingMap.put(mapping, new SyncCurrentItemConfigControllerSyncCurrentItemConfigHandler(mHost, mapping, addition, null));
    }

    @Override
    protected Map<Mapping, RequestHandler> getMappingMap() {
        return mMappingMap;
    }

    @Override
    protected SyncCurrentItemConfigController getHost() {
        return mHost;
    }
}
