package com.selnetra.feature.dishList;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import com.selnetra.JDDD.R;
import com.selnetra.TestDevice;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.core.utils.DownloadUtils;
import com.selnetra.core.utils.UIUtils;
import com.selnetra.db.DBManager;
import com.selnetra.domain.model.JDDD_Dish;
import com.selnetra.domain.model.JDDD_Order;
import com.selnetra.feature.dishList.ui.MainActivity;
import com.selnetra.feature.dishList.ui.ShoppingCartActivity;
import com.selnetra.feature.launch.ui.StartPageActivity;
import com.selnetra.manager.DishInfoManager;
import com.selnetra.manager.ShoppingCartManager;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Runs the program for the cart jobs from its launcher and waits for its answers. */
final class OrderingStart {
    private OrderingStart() {
    }

    /**
     * A tablet before the app starts. A class's tests share one JVM, but each gets new files and a restarted clock:
     * the statics holding the click debounce time, the open database and the cart go back to a new process's.
     */
    static void freshProcess() {
        TestDevice.prepare();
        ShoppingCartManager.getInstance().reset();
        try {
            Field last = UIUtils.class.getDeclaredField("mLastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0L);
            Field db = DBManager.class.getDeclaredField("m_DBManager");
            db.setAccessible(true);
            db.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Launcher, then the free test on the bundled demo menu. */
    static StartPageActivity freeTestStart() {
        freshProcess();
        StartPageActivity start = TestDevice.freeTest();
        idle();
        return start;
    }

    static MainActivity freeTestMain() {
        return openMain(freeTestStart());
    }

    /** Launcher as a granted licence and a download leave the tablet: account active, demo menu, skin images. */
    static MainActivity activatedMain(String... skinImages) {
        freshProcess();
        DownloadUtils.setAccountActive(true);
        DownloadUtils.saveCurrentItemRscVer("0.5");
        DownloadUtils.saveCurrentSkinRscVer("skin1");
        new java.io.File(ConstantsValue.CACHE_SAVE_PATH + "skin1").mkdirs();
        for (String name : skinImages) {
            try (FileOutputStream out = new FileOutputStream(ConstantsValue.CACHE_SAVE_PATH + "skin1/" + name)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }
        StartPageActivity start = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        idle();
        return openMain(start);
    }

    /** The start page's logo opens the main screen. */
    static MainActivity openMain(StartPageActivity start) {
        start.findViewById(R.id.logo_iv).performClick();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        idle();
        return main;
    }

    /** Adds a demo dish as the quick-add button does. */
    static void addDish(int dishId, int count) {
        ShoppingCartManager.getInstance().orderDish(new JDDD_Dish(DishInfoManager.getInstance().getDish(dishId)), count);
    }

    /** The main screen's cart button opens the cart. */
    static ShoppingCartActivity openCart(MainActivity main) {
        click(main.findViewById(R.id.shoppingcart_btn));
        ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        return cart;
    }

    /** Commits the cart; returns the program's answer. */
    static AlertDialog commit(ShoppingCartActivity cart) {
        return awaitAlert(() -> click(cart.findViewById(R.id.btn_commit)));
    }

    /** Stored orders, newest first. */
    static List<JDDD_Order> orders() {
        return DBManager.getInstance().getOrderList(0, 0, null, 0);
    }

    /** A tap, after the app's 500 ms click debounce (UIUtils.allowClick). */
    static void click(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        view.performClick();
        idle();
    }

    /** Runs the action, then waits for a new alert dialog (worker threads post to the main looper). */
    static AlertDialog awaitAlert(Runnable action) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        action.run();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != before && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The dialog's OK; its listener runs from the main looper. */
    static void confirm(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static String message(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Runs the main looper until the condition holds; at most 10 s. */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        idle();
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
