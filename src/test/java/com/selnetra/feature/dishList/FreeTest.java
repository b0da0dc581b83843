package com.selnetra.feature.dishList;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.selnetra.JDDD.R;
import com.selnetra.TestDevice;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.core.utils.UIUtils;
import com.selnetra.domain.model.JDDD_Dish;
import com.selnetra.domain.model.JDDD_Taste;
import com.selnetra.feature.launch.ui.StartPageActivity;
import com.selnetra.manager.DishInfoManager;
import com.selnetra.manager.ShoppingCartManager;


import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The ordering screens' tests start here: the program from its launcher on the bundled demo menu (free test). */
final class FreeTest {
    private FreeTest() {
    }

    /**
     * Runs the start page's free test on a fresh device and returns the intent its logo starts (MainActivity). The
     * tests of a class share one process, its statics and the app's folder, while the clock restarts: the folder, the
     * cart and the tap debounce start anew.
     */
    static Intent start() {
        delete(new File(ConstantsValue.CACHE_SAVE_PATH));
        TestDevice.prepare();
        try {
            java.lang.reflect.Field last = UIUtils.class.getDeclaredField("mLastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        ShoppingCartManager.getInstance().reset();
        StartPageActivity start = TestDevice.freeTest();
        start.findViewById(R.id.logo_iv).performClick();
        return shadowOf(start).getNextStartedActivity();
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) delete(children[i]);
        file.delete();
    }

    /** Runs the main looper and its clock until the condition holds, letting worker threads post back (bounded). */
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

    /** Lets delayed posts and worker threads finish: two seconds of the app's clock. */
    static void settle() {
        int[] rounds = {0};
        waitUntil(() -> ++rounds[0] > 40);
    }

    /** A tap: after the app's 500 ms tap debounce, and like a finger, nothing on a hidden or unclickable view. */
    static void tap(View v) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        if (v.isShown() && v.isClickable()) v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The class of the screen the activity started last, or null. */
    static String started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Texts of the views with this id under root, in order; of a ViewPager only the page shown. */
    static List<String> texts(View root, int id) {
        List<String> texts = new ArrayList<>();
        collect(root, id, texts);
        return texts;
    }

    private static void collect(View v, int id, List<String> texts) {
        if (v.getId() == id) texts.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (!(v instanceof ViewPager) || child.getLeft() == v.getScrollX()) collect(child, id, texts);
            }
        }
    }

    /** A copy of a menu dish with these tastes, as the screens put into the cart. */
    static JDDD_Dish dish(int id, int... tasteIds) {
        JDDD_Dish dish = new JDDD_Dish(DishInfoManager.getInstance().getDish(id));
        List<JDDD_Taste> tastes = new ArrayList<>();
        for (int taste : tasteIds) tastes.add(DishInfoManager.getInstance().getTaste(taste));
        dish.setTasteList(tastes);
        return dish;
    }
}
