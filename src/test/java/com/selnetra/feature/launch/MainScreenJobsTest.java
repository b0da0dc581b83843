package com.selnetra.feature.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.selnetra.JDDD.R;
import com.selnetra.TestDevice;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.DownloadUtils;
import com.selnetra.core.utils.PrintUtils;
import com.selnetra.domain.model.JDDD_Dish;
import com.selnetra.feature.dishList.ui.MainActivity;
import com.selnetra.feature.history.ui.HistoryOrderActivity;
import com.selnetra.feature.launch.ui.StartPageActivity;
import com.selnetra.feature.setting.ui.item.SettingDishMoreActivity;
import com.selnetra.feature.slideshow.ui.SlideshowActivity;
import com.selnetra.manager.AppInfoManager;
import com.selnetra.manager.DishInfoManager;
import com.selnetra.manager.ShoppingCartManager;
import com.selnetra.service.JDXXSlideService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Jobs that run over the main screen of an activated tablet (behind the gate). */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {

    @Before
    public void setUp() {
        TestDevice.prepare();
        Waits.freshProcess();
        // Behind the gate: an activated tablet whose menu is installed (the demo menu as version 0.5).
        DownloadUtils.setAccountActive(true);
        DownloadUtils.saveCurrentItemRscVer("0.5");
    }

    /** From the launcher: the start page loads the menu and its logo opens the main screen. */
    private MainActivity startMainScreen() {
        StartPageActivity start = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        start.findViewById(R.id.logo_iv).performClick();
        Intent main = shadowOf(start).getNextStartedActivity();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** A protected action asks for the security code; a wrong one is refused, the right one runs it. */
    @Test
    public void passwordPromptGuardsProtectedAction() {
        AppInfoManager.getInstance().setSecurityCode("1357");
        CommonUtils.setPasswordOn(CommonUtils.PW_PROTECTION.PW_PROTECTION_HISTORY, true);
        MainActivity activity = startMainScreen();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.btn_history).performClick();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) prompt.findViewById(R.id.edtText_input)).setText("0000");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.input_pwd_again), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.btn_history).performClick();
        prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) prompt.findViewById(R.id.edtText_input)).setText("1357");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HistoryOrderActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * The main screen starts the slide service; after the idle time (a touch restarts it) the
     * service opens the slideshow of slideObj.txt, and a touch on the slideshow returns.
     */
    @Test
    public void slideshowAfterIdleTime() throws Exception {
        File skin = new File(ConstantsValue.CACHE_SAVE_PATH, "s1");
        assertTrue(skin.mkdirs());
        Files.write(new File(skin, "slideObj.txt").toPath(),
                "{\"data\":[{\"seq\":\"1\",\"img\":\"slide_1.png\"},{\"seq\":\"2\",\"img\":\"slide_2.png\"}]}".getBytes());
        for (String name : new String[]{"slide_1.png", "slide_2.png"}) {
            try (FileOutputStream out = new FileOutputStream(new File(skin, name))) {
                Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        DownloadUtils.saveCurrentSkinRscVer("s1");
        CommonUtils.setSlideOn(true);
        CommonUtils.setSlideWaitingTimeIdx(0); // 30 s
        Application app = RuntimeEnvironment.getApplication();

        MainActivity main = startMainScreen();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(JDXXSlideService.class.getName(), start.getComponent().getClassName());
        assertNotNull(app.getPackageManager().getServiceInfo(start.getComponent(), 0));
        // The system delivers the service's create and start together, before the looper turns.
        JDXXSlideService service = Robolectric.buildService(JDXXSlideService.class, start).get();
        service.onCreate();
        service.onStartCommand(start, 0, 1);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        main.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        Intent show = shadowOf(app).getNextStartedActivity();
        assertEquals(SlideshowActivity.class.getName(), show.getComponent().getClassName());

        ActivityController<SlideshowActivity> controller = Robolectric.buildActivity(SlideshowActivity.class, show).setup();
        SlideshowActivity slideshow = controller.get();
        ViewGroup slides = slideshow.findViewById(R.id.layout_image_slideshow);
        ImageView first = (ImageView) slides.getChildAt(0);
        Bitmap shown = ((BitmapDrawable) first.getDrawable()).getBitmap();
        assertTrue(shadowOf(shown).getCreatedFromPath().endsWith("s1/slide_1.png"));

        // The touch comes during the first dissolve (frames follow the clock); its end must not move the show on.
        ShadowChoreographer.setPaused(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        slideshow.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(slideshow.isFinishing());
        controller.pause().stop().destroy();
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertSame(first, slides.getChildAt(1));
        }
    }

    /**
     * A new order plays the chosen sound and, with lock screen on, shows its dialog (a second
     * order while it shows is dropped); the cart limits and a print failure show their dialogs, the
     * print failure replacing the one on screen.
     */
    @Test
    public void appWideAlerts() {
        CommonUtils.setLockScreenForNewOrdersEnabled(true);
        CommonUtils.setNotificationSoundId(2);
        Application app = RuntimeEnvironment.getApplication();
        List<ShadowMediaPlayer> sounds = new ArrayList<>();
        for (int raw : new int[]{R.raw.notify, R.raw.notify_chn}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + raw),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
        MainActivity main = startMainScreen();

        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("event.network.newOrder"));
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("event.network.newOrder"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, sounds.size());
        assertEquals(R.raw.notify_chn, sounds.get(0).getSourceResId());
        assertTrue(sounds.get(0).isReallyPlaying());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.prompt_new_order), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(ShadowMediaPlayer.State.END, sounds.get(0).getState());

        JDDD_Dish dish = new JDDD_Dish(DishInfoManager.getInstance().getDish(101));
        dish.setMaxSubmitQuantity(2);
        assertEquals(0, ShoppingCartManager.getInstance().orderDish(dish, 3));
        shadowOf(Looper.getMainLooper()).idle();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.prompt_exceed_add_to_cart_limit), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        dish.setMaxSubmitQuantity(0);
        dish.setMaxQuantityPerOrder(1);
        assertEquals(0, ShoppingCartManager.getInstance().orderDish(dish, 2));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog perOrder = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.prompt_exceed_quantity_per_order), shadowOf(perOrder).getTitle().toString());

        PrintUtils.onPrintError("Printer 1 out of paper");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(perOrder.isShowing());
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.conn_err), shadowOf(dialog).getTitle().toString());
        assertEquals("Printer 1 out of paper", shadowOf(dialog).getMessage().toString());
    }

    /**
     * Opening the main screen stores the device token and records the app start; a device the
     * cloud once forbade is held (input off during the call, then the forbidden dialog, whose button
     * asks again) while the cloud can't be reached; a free-test user is never asked.
     */
    @Test
    public void appStartRecordEndsInRefusal() {
        CommonUtils.setSystemForbidden(true);
        MainActivity main = startMainScreen();
        assertEquals(CommonUtils.generateDeviceToken(), CommonUtils.getStoredDeviceToken());
        String forbidden = main.getString(R.string.prompt_system_forbidden, CommonUtils.getDeviceToken());
        Waits.until("the forbidden dialog", () -> forbidden.equals(Waits.alertTitle()));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(touchBlocked(main));
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(touchBlocked(main));
        Waits.until("the forbidden dialog again", () -> ShadowAlertDialog.getLatestAlertDialog() != dialog
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(CommonUtils.isSystemForbidden());

        // Free test: not activated, so the start is not recorded and nothing holds the screen.
        DownloadUtils.setAccountActive(false);
        CommonUtils.saveStoredDeviceToken("");
        StartPageActivity start = TestDevice.freeTest();
        start.findViewById(R.id.logo_iv).performClick();
        MainActivity free = Robolectric.buildActivity(MainActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(touchBlocked(free));
        assertEquals("", CommonUtils.getStoredDeviceToken());
    }

    /**
     * A paid edit of an expired account asks CheckExpiryDateServlet; without the cloud it ends
     * in "could not connect" and the edit does not open; a free-test user edits at once.
     */
    @Test
    public void expiryCheckEndsInRefusal() {
        startMainScreen();
        Intent more = new Intent(RuntimeEnvironment.getApplication(), SettingDishMoreActivity.class).putExtra("dishId", 101);
        SettingDishMoreActivity activity = Robolectric.buildActivity(SettingDishMoreActivity.class, more).setup().get();
        assertTrue(CommonUtils.isAccountExpired());
        activity.findViewById(R.id.btn_display_name_settings).performClick();
        String refusal = activity.getString(R.string.prompt_connect_server_failure);
        Waits.until("the refusal", () -> refusal.equals(Waits.alertMessage()));
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.edtText_content));

        // Free test: the same edit opens without asking the cloud.
        DownloadUtils.setAccountActive(false);
        AppInfoManager.getInstance().setTestMode(true);
        activity.findViewById(R.id.btn_display_name_settings).performClick();
        EditText name = ShadowDialog.getLatestDialog().findViewById(R.id.edtText_content);
        assertEquals("Fried rice", name.getText().toString());
    }

    private static boolean touchBlocked(MainActivity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0;
    }
}
