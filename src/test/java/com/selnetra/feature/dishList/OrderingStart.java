package com.selnetra.feature.dishList;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test start for the cart jobs: the program from its launcher on the bundled demo menu. */
final class OrderingStart {
    private OrderingStart() {
    }

    /** Starts the launcher, takes the free test and opens the main screen from the logo. */
    static MainActivity freeTestMain() {
        return openMain(freeTestStart());
    }

    /** Starts the launcher and takes the free test on the demo menu; returns the start page. */
    static StartPageActivity freeTestStart() {
        freshProcess();
        StartPageActivity start = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        CheckBox agree = dialog.findViewById(R.id.checkbox_agree);
        agree.setPressed(true);
        agree.performClick();
        dialog.findViewById(R.id.btn_free_test).performClick();
        idle();
        return start;
    }

    /**
     * Starts the launcher on a tablet in the state a granted licence and a finished resource download leave:
     * account active, the demo menu as the current item resource and, when skin files are named, a skin
     * folder holding them (as images). The start page opens the main screen from the logo.
     */
    static MainActivity activatedMain(String... skinFiles) {
        freshProcess();
        DownloadUtils.setAccountActive(true);
        DownloadUtils.saveCurrentItemRscVer("0.5");
        if (skinFiles.length > 0) {
            DownloadUtils.saveCurrentSkinRscVer("skin1");
            File skin = new File(ConstantsValue.CACHE_SAVE_PATH + "skin1");
            skin.mkdirs();
            for (String name : skinFiles) {
                try (FileOutputStream out = new FileOutputStream(new File(skin, name))) {
                    Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
                } catch (IOException e) {
                    throw new AssertionError(e);
                }
            }
        }
        StartPageActivity start = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        idle();
        return openMain(start);
    }

    /**
     * The device state before the app starts. Tests of one class share a JVM while Robolectric's clock restarts at
     * each test, so the click debounce time kept in a static (UIUtils.mLastClickTime) is put back to its value in
     * a new process.
     */
    static void freshProcess() {
        TestDevice.prepare();
        try {
            Field last = UIUtils.class.getDeclaredField("mLastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the main screen from the start page's logo, as the program does. */
    static MainActivity openMain(StartPageActivity start) {
        start.findViewById(R.id.logo_iv).performClick();
        Intent main = shadowOf(start).getNextStartedActivity();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        idle();
        return activity;
    }

    /** Adds count of a demo dish to the cart, as the quick-add button does. */
    static void addDish(int dishId, int count) {
        ShoppingCartManager.getInstance().orderDish(new JDDD_Dish(DishInfoManager.getInstance().getDish(dishId)), count);
    }

    /** Opens the cart from the main screen's cart button. */
    static ShoppingCartActivity openCart(MainActivity main) {
        click(main.findViewById(R.id.shoppingcart_btn));
        Intent cart = shadowOf(main).getNextStartedActivity();
        ShoppingCartActivity activity = Robolectric.buildActivity(ShoppingCartActivity.class, cart).setup().get();
        idle();
        return activity;
    }

    /** Commits the cart and waits for the program's answer dialog. */
    static AlertDialog commit(ShoppingCartActivity cart) {
        return awaitAlert(() -> click(cart.findViewById(R.id.btn_commit)));
    }

    /** All stored orders, newest first. */
    static List<JDDD_Order> orders() {
        return DBManager.getInstance().getOrderList(0, 0, null, 0);
    }

    /** Clicks a view after the app's shared 500 ms click debounce (UIUtils.allowClick) has passed. */
    static void click(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        view.performClick();
        idle();
    }

    /** Runs the action and waits (bounded) for a new alert dialog to show, idling the main looper that worker threads post to. */
    static AlertDialog awaitAlert(Runnable action) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        action.run();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != before && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Taps the dialog's positive button; the dialog runs its listener from the main looper. */
    static void confirm(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static String message(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Idles the main looper until the condition holds; bounded. */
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
