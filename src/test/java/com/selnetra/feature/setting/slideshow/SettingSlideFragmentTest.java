/*
 * Robolectric tests drive the slideshow page of the display settings screen through real clicks
 * and check the stored settings that CommonUtils reads back. setUp builds the settings activity
 * and opens the slideshow tab, so each test starts on that page. The helpers choose and
 * enterCustom work from there: choose opens a row's config page, and enterCustom opens a
 * custom-time dialog on it. Time moves only through ShadowSystemClock followed by the shared idle
 * step in advance. That lets the tests trace the preview's 3 s slide change and the slide
 * service's 30 s idle timer without real waits.
 */
package com.selnetra.feature.setting.slideshow;

import static com.selnetra.feature.setting.display.DisplayFlow.click;
import static com.selnetra.feature.setting.display.DisplayFlow.idle;
import static com.selnetra.feature.setting.display.DisplayFlow.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.selnetra.EasyOrder;
import com.selnetra.JDDD.R;
import com.selnetra.TestDevice;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.DownloadUtils;
import com.selnetra.feature.setting.ui.display.SettingDisplayActivity;
import com.selnetra.feature.slideshow.domain.SlideManager;
import com.selnetra.feature.slideshow.ui.SlideshowActivity;
import com.selnetra.service.JDXXSlideService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class SettingSlideFragmentTest {

    /**
     * The settings activity built fresh in setUp; every test and helper finds its views through
     * it.
     */
    private SettingDisplayActivity m_Display;

    @Before
    public void setUp() {
        TestDevice.prepare();
        m_Display = Robolectric.buildActivity(SettingDisplayActivity.class).setup().get();
        // Opens the slideshow tab, so the toggle, rows and preview button searched for below are
        // on screen.
        tab(m_Display, R.id.btn_setting_slideshow);
    }

    /** Picks {@code radioId} on the config page that {@code rowId} opens, then goes back. */
    private void choose(int rowId, int radioId) {
        // The radio and back button are searched in the page that tab returns, not in the whole
        // activity.
        View config = tab(m_Display, rowId);
        click(config.findViewById(radioId));
        // Going back returns to the slideshow page, where the next choose call or the summary text
        // check looks for its views.
        click(config.findViewById(R.id.btn_back));
    }

    private static void advance(int seconds) {
        // advanceBy moves the clock that Robolectric's scheduled work reads; the idle call after
        // it lets work that is now due run before the next assertion.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds));
        idle();
    }

    /** On (refused without slides), idle time, duration, effect; the preview and the idle timer follow them. */
    @Test
    public void slideshowSettings() throws Exception {
        // With no skin slides installed yet, switching the slideshow on is refused: a toast names
        // the missing pictures and the setting stays off.
        m_Display.findViewById(R.id.tBtn_slide).performClick();
        assertEquals(m_Display.getString(R.string.no_slide_pic), ShadowToast.getTextOfLatestToast());
        assertFalse(CommonUtils.isSlideOn());

        // the installed skin package "7" holds two slides
        File skin = new File(ConstantsValue.CACHE_SAVE_PATH + "7");
        skin.mkdirs();
        // slideObj.txt lists the two image names; the PNG files written below give each entry a
        // real bitmap to load.
        Files.write(new File(skin, "slideObj.txt").toPath(),
                "{\"data\":[{\"img\":\"s1.png\"},{\"img\":\"s2.png\"}]}".getBytes(StandardCharsets.UTF_8));
        for (String name : new String[]{"s1.png", "s2.png"}) {
            try (FileOutputStream out = new FileOutputStream(new File(skin, name))) {
                // Small 80x60 bitmaps are enough; PNG is lossless, so the quality value of 100 has
                // no effect on the output.
                Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // Storing "7" as the current skin version and then updating the skin dir point the app at
        // the folder just written, before the toggle is clicked again.
        DownloadUtils.saveCurrentSkinRscVer("7");
        EasyOrder.getInstance().updateSkinDir();

        m_Display.findViewById(R.id.tBtn_slide).performClick();
        assertTrue(CommonUtils.isSlideOn());
        // Once the toggle sticks, the tv_block_slide view is hidden.
        assertEquals(View.INVISIBLE, m_Display.findViewById(R.id.tv_block_slide).getVisibility());
        choose(R.id.btn_slide_standing_time, R.id.rdoBtn_time_30s);
        choose(R.id.btn_slide_duration, R.id.rdoBtn_time_3s);
        choose(R.id.btn_slide_anim, R.id.rdoBtn_slide_anim_trans);
        // The 30 s and 3 s radios store index 0, and the trans effect stores anim value 1; the
        // summary row shows the matching string.
        assertEquals(0, CommonUtils.getSlideWaitingTimeIdx());
        assertEquals(0, CommonUtils.getSlideDurationIdx());
        assertEquals(1, CommonUtils.getSlideshowAnim());
        assertEquals(m_Display.getString(R.string.slide_anim_trans), ((TextView) m_Display.findViewById(R.id.tv_slide_anim)).getText());

        // preview: the first slide shows, the second takes its place after 3 s
        click(m_Display.findViewById(R.id.btn_slide_preview));
        // The preview button starts SlideshowActivity with isPreView true. Robolectric only
        // records the intent, so the test builds the activity from that same intent.
        Intent preview = shadowOf(m_Display).getNextStartedActivity();
        assertTrue(preview.getBooleanExtra("isPreView", false));
        SlideshowActivity show = Robolectric.buildActivity(SlideshowActivity.class, preview).setup().get();
        ViewGroup slides = show.findViewById(R.id.layout_image_slideshow);
        View first = slides.getChildAt(0);
        advance(3);
        // After 3 s, the chosen duration, a different view sits at the end of the slide container
        // than the first slide shown.
        assertNotSame(first, slides.getChildAt(slides.getChildCount() - 1));

        // at run time the slide service opens the slideshow after 30 idle seconds; a touch restarts the count
        Application app = RuntimeEnvironment.getApplication();
        SlideManager.getInstance().startService(app);
        // startService only records the intent; the service is built from that recorded intent,
        // and its create and start command are run by hand.
        Robolectric.buildService(JDXXSlideService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        idle();
        // Clearing earlier started activities, such as the preview, leaves only what the idle
        // timer launches for the checks below.
        shadowOf(app).clearNextStartedActivities();
        // Timeline: 20 s pass, then a touch event restarts the count. Another 20 s is still under
        // 30 s since the touch, so nothing starts. 11 s more makes 31 s, and SlideshowActivity is
        // started.
        advance(20);
        SlideManager.getInstance().broadcastActionEvent(app);
        idle();
        advance(20);
        assertNull(shadowOf(app).getNextStartedActivity());
        advance(11);
        assertEquals(SlideshowActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** A custom idle time below 5 s and a custom duration below 1 s are raised to those minimums; empty keeps the choice. */
    @Test
    public void customTimesHaveMinimums() {
        View config = tab(m_Display, R.id.btn_slide_standing_time);
        // Typing 2 s in the custom idle-time dialog stores custom index 5 and raises the time to
        // the 5 s minimum.
        enterCustom(config, R.id.rdoBtn_custom_waiting_time, "2");
        assertEquals(5, CommonUtils.getSlideWaitingTimeIdx());
        assertEquals(5, CommonUtils.getSlideWaitingTime());

        // 0.5 s is raised to 1 s; an empty entry after that leaves index 5 and 1 s as they were.
        enterCustom(config, R.id.rdoBtn_custom_duration, "0.5");
        assertEquals(5, CommonUtils.getSlideDurationIdx());
        assertEquals(1, CommonUtils.getSlideDurationTime());
        enterCustom(config, R.id.rdoBtn_custom_duration, "");
        assertEquals(5, CommonUtils.getSlideDurationIdx());
        assertEquals(1, CommonUtils.getSlideDurationTime());
    }

    /** A custom time that is no number (a lone point) is refused; the stored choice stays. */
    @Test
    public void customTimeNotANumberIsRefused() {
        View config = tab(m_Display, R.id.btn_slide_standing_time);
        // A lone point is refused in both dialogs, so both indices keep the value 0 they start
        // with.
        enterCustom(config, R.id.rdoBtn_custom_waiting_time, ".");
        enterCustom(config, R.id.rdoBtn_custom_duration, ".");
        assertEquals(0, CommonUtils.getSlideWaitingTimeIdx());
        assertEquals(0, CommonUtils.getSlideDurationIdx());
    }

    private static void enterCustom(View config, int buttonId, String text) {
        click(config.findViewById(buttonId));
        // The click opens an input dialog, which is now the latest AlertDialog; its EditText gets
        // the text before the positive button confirms it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edtText_input)).setText(text);
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }
}
