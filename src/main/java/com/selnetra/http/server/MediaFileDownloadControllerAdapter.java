/*
 * Registers one AndServer route for media downloads: GET on "/media" or "/media/" maps to a
 * handler bound to a single MediaFileDownloadController. The constructor builds the map once,
 * getMappingMap returns it unchanged, and getHost returns the same controller the handler was
 * given.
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

public final class MediaFileDownloadControllerAdapter extends MappingAdapter {
    private MediaFileDownloadController mHost;
    private Map<Mapping, RequestHandler> mMappingMap;

    public MediaFileDownloadControllerAdapter() {
        mHost = new MediaFileDownloadController();
        mMappingMap = new LinkedHashMap<>();
        Mapping mapping = new Mapping();
        Path path = new Path();
        // Both spellings are listed so that the path matches with or without a trailing slash.
        path.addRule("/media");
        path.addRule("/media/");
        mapping.setPath(path);
        Method method = new Method();
        method.addRule("GET");
        mapping.setMethod(method);

        Addition addition = new Addition();
        mMappingMap.put(mapping, new MediaFileDownloadControllerDownloadHandler(mHost, mapping, addition, null));
    }

    @Override
    protected Map<Mapping, RequestHandler> getMappingMap() {
        return mMappingMap;
    }

    @Override
    protected MediaFileDownloadController getHost() {
        return mHost;
    }
}
