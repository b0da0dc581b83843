/*
 * Exercises the video page of the display settings. The first test leaves free test mode and flips
 * the playback switch. The cloud check refuses, so the setting, the switch and the blocker all
 * stay as they were. The second test sets playback on directly, which lifts the blocker. It then
 * flips the launch-video fill flag and stores a picked eight-byte clip. A frame registered for
 * that path gives the clip a preview thumbnail, so the clip counts as playable and its preview
 * opens a TextureVideoView. It ends on the idle-time tab, whose two-minute choice stores index 2.
 */
package com.selnetra.feature.setting.display;

import static com.selnetra.feature.setting.display.DisplayFlow.click;
import static com.selnetra.feature.setting.display.DisplayFlow.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ToggleButton;

import com.selnetra.JDDD.R;
import com.selnetra.TestDevice;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.feature.setting.ui.display.SettingDisplayActivity;
import com.selnetra.feature.setting.ui.display.SettingVideoLaunchActivity;
import com.selnetra.manager.AppInfoManager;
import com.selnetra.ui.widget.myview.TextureVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class SettingDisplayVideoFragmentTest {

    /** Gate: switching videos on outside free test asks the cloud, which refuses; videos stay off. */
    @Test
    public void playbackRefusedWithoutCloud() throws Exception {
        TestDevice.prepare();
        // Leaving free test mode means the playback switch asks the cloud, and the cloud is
        // unreachable here.
        AppInfoManager.getInstance().setTestMode(false);
        SettingDisplayActivity display = Robolectric.buildActivity(SettingDisplayActivity.class).setup().get();
        View page = DisplayFlow.tab(display, R.id.btn_setting_video);
        tap(page.findViewById(R.id.tBtn_video_playback));

        assertEquals(display.getString(R.string.prompt_connect_server_failure), DisplayFlow.awaitAlert());
        // Refusal rolls the change back in three places: the stored flag, the switch's checked
        // state, and the blocker, which is visible again.
        assertFalse(CommonUtils.isVideoPlaybackEnabled());
        assertFalse(((ToggleButton) page.findViewById(R.id.tBtn_video_playback)).isChecked());
        assertEquals(View.VISIBLE, page.findViewById(R.id.btn_video_playback_blocker).getVisibility());
    }

    /** Behind the gate a launch video is picked, stored and played; the idle-time row opens its setting. */
    @Test
    public void launchVideoBehindGate() throws Exception {
        SettingDisplayActivity display = DisplayFlow.display();
        CommonUtils.setVideoPlaybackEnabled(true); // what the granted expiry check leaves
        View page = DisplayFlow.tab(display, R.id.btn_setting_video);
        // With playback enabled the blocker is invisible, so the rows beneath it can be used.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.btn_video_playback_blocker).getVisibility());
        boolean fill = CommonUtils.isLaunchVideoScaleFill();
        tap(page.findViewById(R.id.tBtn_video_launch_full_screen));
        // The tap flips the fill flag whatever its start value, so the test reads it first and
        // expects the opposite.
        assertEquals(!fill, CommonUtils.isLaunchVideoScaleFill());

        SettingVideoLaunchActivity launch = DisplayFlow.open(display, R.id.btn_video_launch_settings, SettingVideoLaunchActivity.class);
        // Ticking the first row's box comes before the pick, so the picked file is taken as the
        // launch video.
        tap(DisplayFlow.row(launch, R.id.lv_dishes, 0).findViewById(R.id.checkbox_video_playback));
        // the device's decoder: the clip's first frame
        ShadowMediaMetadataRetriever.addFrame(ConstantsValue.VIDEO_LAUNCH_PATH, 0, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        DisplayFlow.pick(launch, new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // The stored file is exactly as long as the eight bytes handed to the pick.
        assertEquals(8, new File(ConstantsValue.VIDEO_LAUNCH_PATH).length());
        assertTrue(new File(ConstantsValue.VIDEO_LAUNCH_PREVIEW_THUMB_PATH).isFile());
        // The thumbnail comes from the frame registered for this path, and with both files in
        // place the launch video counts as playable.
        assertTrue(CommonUtils.isLaunchVideoPlayable());
        click(DisplayFlow.row(launch, R.id.lv_dishes, 0).findViewById(R.id.layout_video_preview));
        // Clicking the preview puts a TextureVideoView into the row's video container.
        assertTrue(launch.findViewById(R.id.layout_video_view_container).findViewById(R.id.videoView) instanceof TextureVideoView);

        View config = DisplayFlow.tab(display, R.id.btn_slide_standing_time);
        // The idle-time choices are shown on this tab, and the check confirms they are visible
        // before one is clicked.
        assertEquals(View.VISIBLE, config.findViewById(R.id.rdoGrp_slide_standing_time).getVisibility());
        click(config.findViewById(R.id.rdoBtn_time_2min));
        // The two-minute radio stores index 2.
        assertEquals(2, CommonUtils.getSlideWaitingTimeIdx());
    }
}
