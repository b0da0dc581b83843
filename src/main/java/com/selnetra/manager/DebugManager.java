/*
 * Measures the time between named start and end calls and logs it in milliseconds, but only when
 * the compile-time IS_DEBUG flag is true. With the flag false, as here, every method returns at
 * once.
 */
package com.selnetra.manager;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class DebugManager {
    private static final boolean IS_DEBUG = false;

    private static DebugManager m_DebugManager;

    private final Map<String, Long> m_ProcessStartTimeMap;

    public static DebugManager getInstance() {
        if (null == m_DebugManager) {
            m_DebugManager = new DebugManager();
        }

        return m_DebugManager;
    }

    private DebugManager() {
        m_ProcessStartTimeMap = new HashMap<String, Long>();
    }

    public void startLogTime(String title) {
        if (!IS_DEBUG) {
            return;
        }

        m_ProcessStartTimeMap.put(title, System.currentTimeMillis());
    }

    public void endLogTime(String title) {
        if (!IS_DEBUG) {
            return;
        }

        // Needs an earlier startLogTime call with the same title; otherwise the map lookup yields
        // null and unboxing it fails.
        long diff = System.currentTimeMillis() - m_ProcessStartTimeMap.get(title);
        Log.i(title, diff + " ms");
    }

    public void generateRandomOrders(final int maxTables) {
        if (!IS_DEBUG) {
            return;
        }
    }
}
