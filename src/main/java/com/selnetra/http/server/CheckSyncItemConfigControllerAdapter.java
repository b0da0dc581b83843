/*
 * Registers the item-config check controller with the AndServer framework. It maps POST requests
 * on /check.sync.item, with or without a trailing slash, to a handler that calls the controller. A
 * single controller instance is created here and shared, as the host, by the adapter and its
 * handler.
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

/**
 * <p>Generate handler interface code for class：{@link CheckSyncItemConfigController}.</p>
 */
public final class CheckSyncItemConfigControllerAdapter extends MappingAdapter {

    private Map<Mapping, RequestHandler> mMappingMap;
    private CheckSyncItemConfigController mHost;

    public CheckSyncItemConfigControllerAdapter() {
        this.mHost = new CheckSyncItemConfigController();
        this.mMappingMap = new LinkedHashMap<>();

        Mapping mapping = new Mapping();
        Path path = new Path();
        // Both forms are registered so a trailing slash does not cause a miss.
        path.addRule("/check.sync.item/");
        path.addRule("/check.sync.item");
        mapping.setPath(path);
        Method method = new Method();
        // Only POST matches this mapping, which guarantees the handler a method that allows a
        // body.
        method.addRule("POST");
        mapping.setMethod(method);
        Addition addition = new Addition();
        // No cross-origin settings are attached to this route.
        mMappingMap.put(mapping, new CheckSyncItemConfigControllerCheckSyncItemConfigHandler(mHost, mapping, addition, null));
    }

    @Override
    protected Map<Mapping, RequestHandler> getMappingMap() {
        return mMappingMap;
    }

    @Override
    protected CheckSyncItemConfigController getHost() {
        return mHost;
    }

}
