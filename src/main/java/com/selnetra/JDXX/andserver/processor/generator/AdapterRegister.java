/*
 * Builds a fixed list of eleven HTTP controller adapters and hands them to an AndServer Register
 * when it asks for a group's adapters. The constructor files the list under one group name in a
 * map, and onRegister looks up the requested group and adds each adapter it finds in list order.
 */
package com.selnetra.JDXX.andserver.processor.generator;

import android.content.Context;

import com.selnetra.http.server.CheckSyncItemConfigControllerAdapter;
import com.selnetra.http.server.FetchMediaFilesControllerAdapter;
import com.selnetra.http.server.MediaFileDownloadControllerAdapter;
import com.selnetra.http.server.RemoteSubmitControllerAdapter;
import com.selnetra.http.server.RscFileDownloadControllerAdapter;
import com.selnetra.http.server.SyncCurrentItemConfigControllerAdapter;
import com.selnetra.http.server.SyncDisplayConfigControllerAdapter;
import com.selnetra.http.server.SyncFunctionConfigControllerAdapter;
import com.selnetra.http.server.SyncItemConfigControllerAdapter;
import com.selnetra.http.server.SyncPrinterConfigControllerAdapter;
import com.selnetra.http.server.SyncSpecConfigControllerAdapter;
import com.yanzhenjie.andserver.framework.handler.HandlerAdapter;
import com.yanzhenjie.andserver.register.OnRegister;
import com.yanzhenjie.andserver.register.Register;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AdapterRegister implements OnRegister {

    /**
     * Maps a group name to its adapters; the shown code writes it only in the constructor and
     * afterwards only reads it.
     */
    private Map<String, List<HandlerAdapter>> mMap = new HashMap<>();

    /**
     * Every construction creates fresh adapter instances, so separate AdapterRegister objects
     * never share adapter objects.
     */
    public AdapterRegister() {
        // The order of these adds is the order in which onRegister later passes the adapters to
        // the register.
        List<HandlerAdapter> adapters = new ArrayList<>();
        adapters.add(new RemoteSubmitControllerAdapter());
        adapters.add(new CheckSyncItemConfigControllerAdapter());
        adapters.add(new FetchMediaFilesControllerAdapter());
        adapters.add(new MediaFileDownloadControllerAdapter());
        adapters.add(new RscFileDownloadControllerAdapter());
        adapters.add(new SyncCurrentItemConfigControllerAdapter());
        adapters.add(new SyncDisplayConfigControllerAdapter());
        adapters.add(new SyncFunctionConfigControllerAdapter());
        adapters.add(new SyncItemConfigControllerAdapter());
        adapters.add(new SyncPrinterConfigControllerAdapter());
        adapters.add(new SyncSpecConfigControllerAdapter());

        // Only the "default" group has adapters; every other group name registers nothing.
        mMap.put("default", adapters);
    }

    @Override
    public void onRegister(Context context, String groupName, Register register) {
        // A group name with no entry returns null here, so that group registers no adapters.
        List<HandlerAdapter> adapters = mMap.get(groupName);
        if (adapters != null && !adapters.isEmpty()) {
            // For "default" this makes eleven addAdapter calls, with RemoteSubmitControllerAdapter
            // first and SyncSpecConfigControllerAdapter last.
            for (HandlerAdapter adapter : adapters) {
                register.addAdapter(adapter);
            }
        }
    }
}
