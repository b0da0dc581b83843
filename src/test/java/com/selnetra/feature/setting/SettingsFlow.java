package com.selnetra.feature.setting;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selnetra.JDDD.R;
import com.selnetra.TestDevice;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.feature.dishList.ui.DishListActivity;
import com.selnetra.feature.dishList.ui.MainActivity;
import com.selnetra.feature.launch.ui.StartPageActivity;
import com.selnetra.feature.setting.ui.SettingActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The way into the settings screens as the program goes: free test on the demo menu, main screen, hub. */
public final class SettingsFlow {
    private static int sTests;

    private SettingsFlow() {
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Runs the main looper until work on other threads (HTTP, files) has reported back; bounded. */
    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        for (idle(); !condition.getAsBoolean(); idle()) {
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

    /** Free test from the launcher (agreement ticked), then the logo opens the main screen. */
    public static MainActivity freeTestMain() {
        // The clock restarts for every test while UIUtils keeps its static last-click time: move past it.
        ShadowSystemClock.advanceBy(Duration.ofHours(++sTests));
        // ConstantsValue keeps the first test's storage folder for the whole class: empty it, as on a fresh tablet.
        wipe(new File(ConstantsValue.CACHE_SAVE_PATH));
        TestDevice.prepare();
        StartPageActivity start = TestDevice.freeTest();
        idle();
        start.findViewById(R.id.logo_iv).performClick();
        return open(start, MainActivity.class);
    }

    private static void wipe(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            wipe(children[i]);
        }
        file.delete();
    }

    /** Starts the activity that {@code from} asked for last; it must be of class {@code type}. */
    public static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " but got " + next);
        }
        T activity = Robolectric.buildActivity(type, next).setup().get();
        idle();
        return activity;
    }

    /** A user tap: past the app's 500 ms double-click guard (UIUtils.allowClick), then a click. */
    public static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        view.performClick();
        idle();
    }

    /** A user touch on a check box or toggle (their listeners only take pressed changes). */
    public static void tick(View view) {
        view.setPressed(true);
        view.performClick();
        view.setPressed(false);
        idle();
    }

    /** Taps {@code buttonId} on {@code from} and starts the screen it opens. */
    public static <T extends Activity> T click(Activity from, int buttonId, Class<T> type) {
        tap(from.findViewById(buttonId));
        return open(from, type);
    }

    /** The hub as the main screen opens it (settings button, password check passed). */
    public static SettingActivity openHub(MainActivity main) {
        return click(main, R.id.btn_settings, SettingActivity.class);
    }

    /** Presses back on {@code child} and hands its result to {@code parent}, as the system does. */
    public static void back(Activity parent, Activity child) {
        child.onBackPressed();
        idle();
        if (!child.isFinishing()) {
            throw new AssertionError(child.getClass().getSimpleName() + " refused to close");
        }
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    public static AlertDialog alert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    public static String message(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Presses a button of the latest alert dialog. */
    public static void press(int which) {
        alert().getButton(which).performClick();
        idle();
    }

    /** Types into the latest alert dialog's input field and confirms. */
    public static void answer(String text) {
        ((EditText) alert().findViewById(R.id.edtText_input)).setText(text);
        press(AlertDialog.BUTTON_POSITIVE);
    }

    /** The category names the home grid shows. */
    public static List<String> homeCategories(MainActivity main) {
        List<String> names = new ArrayList<>();
        for (int id : new int[]{R.id.recyclerView_category, R.id.recyclerView_category_last_row}) {
            ViewGroup grid = main.findViewById(id);
            for (int i = 0; i < grid.getChildCount(); i++) {
                names.add(((TextView) grid.getChildAt(i).findViewById(R.id.tv_category_name_dark_bottom)).getText().toString());
            }
        }
        return names;
    }

    /** Opens the dish list from the home grid tile at {@code position} and waits for its dishes. */
    public static DishListActivity openDishList(MainActivity main, int position) {
        ((ViewGroup) main.findViewById(R.id.recyclerView_category)).getChildAt(position).performClick();
        DishListActivity list = open(main, DishListActivity.class);
        await("the dish list", () -> list.findViewById(R.id.loading_bar).getVisibility() != View.VISIBLE);
        return list;
    }

    /** The dish list row whose name starts with {@code name}. */
    public static View dishRow(Activity list, String name) {
        View row = find(list.getWindow().getDecorView(), name);
        if (row == null) {
            throw new AssertionError("no row for " + name);
        }
        return row;
    }

    private static View find(View view, String name) {
        if (view.getParent() instanceof RecyclerView && view.findViewById(R.id.btn_add) != null
                && ((TextView) view.findViewById(R.id.dish_name_tv)).getText().toString().startsWith(name)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static boolean checked(Activity activity, int id) {
        return ((CompoundButton) activity.findViewById(id)).isChecked();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
