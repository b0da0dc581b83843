package com.selnetra.feature.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.selnetra.EasyOrder;
import com.selnetra.JDDD.R;
import com.selnetra.TestDevice;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.DownloadUtils;
import com.selnetra.core.utils.FileUtils;
import com.selnetra.feature.dishList.ui.MainActivity;
import com.selnetra.feature.history.ui.HistoryOrderActivity;
import com.selnetra.feature.launch.ui.StartPageActivity;
import com.selnetra.feature.slideshow.ui.SlideshowActivity;
import com.selnetra.manager.AppInfoManager;
import com.selnetra.service.JDXXSlideService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

/** Jobs that run over the main screen of an activated tablet (behind the gate). */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {

    @Before
    public void setUp() {
        TestDevice.prepare();
        Waits.resetClickDebounce();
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

    /** L10: a protected action asks for the security code; a wrong one is refused, the right one runs it. */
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
     * L8: the main screen starts the slide service; after the idle time (a touch restarts it) the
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
        Robolectric.buildService(JDXXSlideService.class, start).create().startCommand(0, 1);

        org.robolectric.shadows.ShadowLog.stream = System.out;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        System.out.println("DBG after20 " + shadowOf(app).peekNextStartedActivity() + " worked=" + com.selnetra.feature.slideshow.domain.SlideManager.getInstance().isWorked());
        main.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        Intent show = shadowOf(app).getNextStartedActivity();
        assertEquals(SlideshowActivity.class.getName(), show.getComponent().getClassName());

        SlideshowActivity slideshow = Robolectric.buildActivity(SlideshowActivity.class, show).setup().get();
        ViewGroup slides = slideshow.findViewById(R.id.layout_image_slideshow);
        ImageView first = (ImageView) slides.getChildAt(0);
        Bitmap shown = ((BitmapDrawable) first.getDrawable()).getBitmap();
        assertTrue(shadowOf(shown).getCreatedFromPath().endsWith("s1/slide_1.png"));

        slideshow.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(slideshow.isFinishing());
    }
}
