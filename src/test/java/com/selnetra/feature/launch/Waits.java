package com.selnetra.feature.launch;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.selnetra.constant.ConstantsValue;
import com.selnetra.core.utils.FileUtils;
import com.selnetra.core.utils.UIUtils;
import com.selnetra.manager.AppInfoManager;

import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Bounded waits for work done on other threads (HTTP, unzip, the local server), a finger's tap, and a new device for each test. */
public final class Waits {
    private Waits() {
    }

    /**
     * Tests of one class share a JVM, so the app's static state is put back to a new device's: its
     * folder (ConstantsValue.CACHE_SAVE_PATH is fixed at the first test), the click debounce time
     * (UIUtils.allowClick; Robolectric's clock restarts with each test) and the in-memory modes of
     * AppInfoManager (free test).
     */
    public static void freshProcess() {
        FileUtils.delete(new File(ConstantsValue.CACHE_SAVE_PATH));
        try {
            Field last = UIUtils.class.getDeclaredField("mLastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        AppInfoManager.getInstance().reset();
    }

    /** The title of the newest alert dialog, or null. */
    public static String alertTitle() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getTitle());
    }

    /** The message of the newest alert dialog, or null. */
    public static String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /**
     * A finger's tap at the view's centre, after the app's 500 ms tap debounce (UIUtils.allowClick): DOWN then UP
     * dispatched to the root of the view's window, so what runs is whatever that window has on top at that point.
     */
    public static void touch(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            view.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds. */
    public static void until(String what, BooleanSupplier condition) {
        waitFor(what, condition, true);
    }

    /** Waits with the main looper held, so nothing queued for it runs meanwhile. */
    public static void offLooper(String what, BooleanSupplier condition) {
        waitFor(what, condition, false);
    }

    private static void waitFor(String what, BooleanSupplier condition, boolean runLooper) {
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            if (runLooper) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
