/*
 * Checks that an uncaught exception on a worker thread is written as a stack trace file under the
 * cache's errors folder. The exception must also reach the default handler set earlier, and the
 * crash log settings screen must list and show it. setUp installs a recording handler first, and
 * the start page is built before the crash.
 */
package com.selnetra.feature.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.selnetra.JDDD.R;
import com.selnetra.TestDevice;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.feature.launch.ui.StartPageActivity;
import com.selnetra.feature.setting.ui.function.SettingCrashLogActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CrashLogTest {
    private final List<Throwable> m_HandedOn = new ArrayList<>();

    @Before
    public void setUp() {
        TestDevice.prepare();
        // The platform's own handler (on a device it ends the process) stands first in the chain.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> m_HandedOn.add(error));
    }

    @After
    public void tearDown() {
        // Clears the default handler so the recorder does not outlive this test in the shared JVM.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /** A crash is written to errors/*.stack.trace and handed on; the crash log screen lists it and shows its trace. */
    @Test
    public void crashIsLoggedAndListed() throws InterruptedException {
        Robolectric.buildActivity(StartPageActivity.class).setup();
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("print queue broken");
        });
        worker.start();
        // join returns only after the worker has ended, and uncaught-exception handlers run on
        // that thread before it ends. So the log file and m_HandedOn are complete here.
        worker.join();

        assertEquals(1, m_HandedOn.size());
        File[] logs = new File(ConstantsValue.CACHE_SAVE_PATH, "errors").listFiles();
        assertEquals(1, logs.length);
        assertTrue(logs[0].getName().endsWith(".stack.trace"));

        SettingCrashLogActivity screen = Robolectric.buildActivity(SettingCrashLogActivity.class).setup().get();
        assertEquals(1, ((ListView) screen.findViewById(R.id.lv_error_log)).getAdapter().getCount());
        String trace = ((TextView) screen.findViewById(R.id.tv_error_log)).getText().toString();
        assertTrue(trace, trace.contains("java.lang.IllegalStateException: print queue broken"));
        // The trace names this class because the exception was thrown from the lambda defined in
        // it.
        assertTrue(trace, trace.contains("CrashLogTest"));
    }
}
