/*
 * Registers the media-file listing controller with the AndServer framework. It maps POST requests
 * on /fetch.media.files, with or without a trailing slash, to a handler that calls the controller.
 * A single controller instance is created here and shared, as the host, by the adapter and its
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
 * <p>Generate handler interface code for class：{@link FetchMediaFilesController}.</p>
 */
public final class FetchMediaFilesControllerAdapter extends MappingAdapter {

    private Map<Mapping, RequestHandler> mMappingMap;
    private FetchMediaFilesController mHost;

    public FetchMediaFilesControllerAdapter() {
        this.mHost = new FetchMediaFilesController();
        this.mMappingMap = new LinkedHashMap<>();

        Mapping mapping = new Mapping();
        Path path = new Path();
        // Both slash forms are registered so either URL reaches the same handler.
        path.addRule("/fetch.media.files/");
        path.addRule("/fetch.media.files");
        mapping.setPath(path);
        Method method = new Method();
        // Only POST matches, so the handler is always given a method that allows a body.
        method.addRule("POST");
        mapping.setMethod(method);
        Addition addition = new Addition();
        // No cross-origin settings are attached to this route.
        mMappingMap.put(mapping, new FetchMediaFilesControllerFetchMediaFilesHandler(mHost, mapping, addition, null));
    }

    @Override
    protected Map<Mapping, RequestHandler> getMappingMap() {
        return mMappingMap;
    }

    @Override
    protected FetchMediaFilesController getHost() {
        return mHost;
    }

}
