package com.yanzhenjie.andserver.register;

import com.selnetra.http.server.RemoteSubmitControllerAdapter;
import com.yanzhenjie.andserver.framework.handler.HandlerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AdapterRegister implements OnRegister {

    private Map<String, List<HandlerAdapter>> mMap = new HashMap<>();

    public AdapterRegister() {
        List<HandlerAdapter> adapters = new ArrayList<>();
        adapters.add(new RemoteSubmitControllerAdapter());

        // Only the "default" group has adapters; every other group name registers nothing.
        mMap.put("default", adapters);
    }

    @Override
    public void onRegister(String groupName, Register register) {
        // A group name with no entry returns null here, so that group registers no adapters.
        List<HandlerAdapter> adapters = mMap.get(groupName);
        if (adapters != null && !adapters.isEmpty()) {
            for (HandlerAdapter adapter : adapters) {
                register.addAdapter(adapter);
            }
        }
    }
}
