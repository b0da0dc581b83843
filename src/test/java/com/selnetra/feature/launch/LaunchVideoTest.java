/*
 * Tests the launch video on an active device. setUp saves the account, menu and video settings,
 * and gives the shadow media player a 3000 ms entry for the launch video path. The test then
 * advances the main looper clock. The main screen should start only once the video is over, or at
 * once when the stop button is pressed.
 */
package com.selnetra.feature.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.selnetra.JDDD.R;
import com.selnetra.TestDevice;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.DateUtils;
import com.selnetra.core.utils.DownloadUtils;
import com.selnetra.feature.dishList.ui.MainActivity;
import com.selnetra.feature.launch.ui.StartPageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchVideoTest {

    @Before
    public void setUp() {
        TestDevice.prepare();
        // Behind the gate: an active device with its menu, video playback licensed, launch video on.
        DownloadUtils.setAccountActive(true);
        DownloadUtils.saveCurrentItemRscVer("0.5");
        CommonUtils.setVideoPlaybackEnabled(true, DateUtils.getTime());
        CommonUtils.setLaunchVideoPlaybackEnabled(true);
        // MediaInfo takes the duration, 3000 ms, and a preparation delay of 0; the shadow player
        // needs this entry before it can play that source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ConstantsValue.VIDEO_LAUNCH_PATH),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    /** The launch video plays over the start page; its end, or the stop button, opens the main screen. */
    @Test
    public void launchVideoEndsInTheMainScreen() {
        StartPageActivity activity = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        // One second in, the 3 s video is still running, so no activity has been started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotNull(activity.findViewById(R.id.videoView));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Three more seconds put the clock at 4 s, past the 3 s end, so completion starts the main
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        StartPageActivity second = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Pressed 1 s into a fresh start page, well before the end, so the main-screen intent
        // comes from the button.
        second.findViewById(R.id.btn_videoView_stop).performClick();
        next = shadowOf(second).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
