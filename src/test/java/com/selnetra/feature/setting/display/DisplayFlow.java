package com.selnetra.feature.setting.display;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.selnetra.EasyOrder;
import com.selnetra.JDDD.R;
import com.selnetra.core.utils.UIUtils;
import com.selnetra.feature.dishList.ui.MainActivity;
import com.selnetra.feature.setting.SettingsFlow;
import com.selnetra.feature.setting.ui.SettingActivity;
import com.selnetra.feature.setting.ui.display.SettingDisplayActivity;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/** The way into the display settings (free test, main screen, hub) and the user's gestures there. */
public final class DisplayFlow {
    private DisplayFlow() {
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap past the app's 500 ms click debounce (UIUtils.allowClick), whose time outlives a test. */
    public static void click(View view) {
        for (int i = 0; i < 3600 && !UIUtils.allowClick(); i++) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        }
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        view.performClick();
        idle();
    }

    /** A tap on a toggle or check box: the code saves only pressed ones. */
    public static void tap(View button) {
        button.setPressed(true);
        click(button);
        button.setPressed(false);
    }

    /** Clicks {@code id} on {@code from} and starts the screen it opens. */
    public static <T extends Activity> T open(Activity from, int id, Class<T> type) {
        click(from.findViewById(id));
        return SettingsFlow.open(from, type);
    }

    /** Free test on the demo menu, the hub, then its display settings button. */
    public static SettingDisplayActivity display() {
        MainActivity main = SettingsFlow.freeTestMain();
        SettingActivity hub = open(main, R.id.btn_settings, SettingActivity.class);
        return open(hub, R.id.btn_display_settings, SettingDisplayActivity.class);
    }

    /** Opens a tab (or sub-page) and returns the fragment container. */
    public static View tab(Activity display, int tabId) {
        click(display.findViewById(tabId));
        return display.findViewById(R.id.view_fragment_container);
    }

    public static View row(Activity activity, int listId, int position) {
        return ((ListView) activity.findViewById(listId)).getChildAt(position);
    }

    /** Picks a row of the SingleSelectDialog that is showing. */
    public static void pickRow(int position) {
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lv_display_style);
        shadowOf(list).performItemClick(position);
        idle();
    }

    /** Waits (bounded) for the confirm dialog of a cloud call's failure path; returns its message. */
    public static String awaitAlert() throws InterruptedException {
        for (int i = 0; i < 200 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    /** Answers the gallery picker that {@code activity} opened last with a file holding {@code bytes} (or a picture). */
    public static void pick(Activity activity, byte[] bytes) throws IOException {
        File file = new File(EasyOrder.getInstance().getCacheDir(), "picked" + System.nanoTime());
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (bytes == null) {
                Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            } else {
                out.write(bytes);
            }
        }
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));
        idle();
    }
}
