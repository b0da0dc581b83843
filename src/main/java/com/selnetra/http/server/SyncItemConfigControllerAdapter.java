/*
 * Registers the item-config sync route. The constructor creates a single SyncItemConfigController
 * and a mapping for POST on /sync.item, with and without a trailing slash. It binds the mapping to
 * a handler that calls that controller. The framework obtains the route table from getMappingMap
 * and the controller from getHost, so all matching requests use the one controller built here.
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

public final class SyncItemConfigControllerAdapter extends MappingAdapter {

    private SyncItemConfigController mHost;
    /**
     * Holds the single mapping-to-handler entry added in the constructor, in insertion order.
     */
    private Map<Mapping, RequestHandler> mMappingMap = new LinkedHashMap<>();

    public SyncItemConfigControllerAdapter() {
        mHost = new SyncItemConfigController();


        Mapping contributeMapping = new Mapping();

        Path contributePath = new Path();
        // Registering both path forms lets a trailing slash still match.
        contributePath.addRule("/sync.item/");
        contributePath.addRule("/sync.item");
        contributeMapping.setPath(contributePath);

        Method contributeMethod = new Method();
        contributeMethod.addRule("POST");
        contributeMapping.setMethod(contributeMethod);

        Addition contributeAddition = new Addition();
        // The null CrossOrigin leaves this mapping without cross-origin settings.
        SyncItemConfigControllerSyncItemConfigHandler contributeHandler = new SyncItemConfigControllerSyncItemConfigHandler(mHost, contributeMapping, contributeAddition, null);
        mMappingMap.put(contributeMapping, contributeHandler);
    }


    @Override
    protected Map<Mapping, RequestHandler> getMappingMap() {
        return mMappingMap;
    }

    @Override
    protected SyncItemConfigController getHost() {
        return mHost;
    }

}
