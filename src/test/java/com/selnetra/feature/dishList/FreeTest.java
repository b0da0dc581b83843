package com.selnetra.feature.dishList;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import com.selnetra.JDDD.R;
import com.selnetra.TestDevice;
import com.selnetra.feature.launch.ui.StartPageActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Brings the program from its launcher to the main screen on the bundled demo menu (free test, L3). */
final class FreeTest {
    private FreeTest() {
    }

    /** Runs the start page's free test and returns the intent its logo starts (MainActivity). */
    static Intent start() {
        TestDevice.prepare();
        StartPageActivity start = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        CheckBox agree = dialog.findViewById(R.id.checkbox_agree);
        agree.setPressed(true);
        agree.performClick();
        dialog.findViewById(R.id.btn_free_test).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        start.findViewById(R.id.logo_iv).performClick();
        return shadowOf(start).getNextStartedActivity();
    }

    /** Runs the main looper (clock included) until the condition holds, letting worker threads post back; bounded. */
    static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
