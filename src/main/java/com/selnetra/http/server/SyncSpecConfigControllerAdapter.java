/*
 * Routes POST requests for /sync.spec, with or without a trailing slash, to one shared controller
 * instance through a single handler. The framework reads the mapping table and the host from the
 * two overrides. The constructor fills the table once, so it holds exactly one entry.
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

public final class SyncSpecConfigControllerAdapter extends MappingAdapter {

    private SyncSpecConfigController mHost;
    private Map<Mapping, RequestHandler> mMappingMap;

    public SyncSpecConfigControllerAdapter() {
        this.mHost = new SyncSpecConfigController();
        this.mMappingMap = new LinkedHashMap<Mapping, RequestHandler>();
        Mapping mapping = null;
        {
            mapping = new Mapping();

            Path path = new Path();
            // Both path rules are registered so that the trailing-slash form and the bare form
            // reach the same handler.
            path.addRule("/sync.spec/");
            path.addRule("/sync.spec");
            mapping.setPath(path);


            Method method = new Method();
            method.addRule("POST");
            mapping.setMethod(method);


            Addition addition = new Addition();
            // The handler gets the same host and mapping objects that are stored here, so the map
            // key and the handler's own mapping are one instance.
            mMappingMap.put(mapping, new SyncSpecConfigControllerSyncSpecConfigHandler(mHost, mapping, addition, null));
        }
    }

    @Override
    protected Map<Mapping, RequestHandler> getMappingMap() {
        return mMappingMap;
    }

    @Override
    protected SyncSpecConfigController getHost() {
        return mHost;
    }

}
