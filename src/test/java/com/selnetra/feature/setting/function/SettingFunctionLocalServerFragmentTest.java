/*
 * Drives the function-settings screen from the main screen through the settings hub, all under
 * Robolectric. The test first switches the local server on without a licence and checks the
 * refusal dialog, the toggle and the stored flag. It then writes the licensed state straight
 * through CommonUtils and reopens the tab, so the dependent controls unlock. ShadowMediaPlayer
 * hooks record every player created, which lets the sound effect and repeat count picked on the
 * sub-pages be checked against what SoundManager plays. Sub-pages replace the tab's view in the
 * fragment container, so views there are read through shown().
 */
package com.selnetra.feature.setting.function;

import static com.selnetra.feature.setting.SettingsFlow.click;
import static com.selnetra.feature.setting.SettingsFlow.text;
import static com.selnetra.feature.setting.SettingsFlow.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ToggleButton;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.selnetra.JDDD.R;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.feature.setting.SettingsFlow;
import com.selnetra.feature.setting.ui.function.SettingFunctionActivity;
import com.selnetra.manager.SoundManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingFunctionLocalServerFragmentTest {

    /**
     * Turning the local server on asks the maker's cloud (RegisterServerServlet), which can't be had: the
     * code's refusal shows and the server stays off. Behind the gate (the state a granted licence leaves), the
     * tab's own settings: auto print, lock screen, notification sound and its repeat count, as SoundManager plays them.
     */
    @Test
    public void localServerGateAndNotifications() {
        SettingFunctionActivity settings = click(SettingsFlow.openHub(SettingsFlow.freeTestMain()),
                R.id.btn_function_settings, SettingFunctionActivity.class);
        // The local-server tab must be showing before its toggle is looked up on the next line.
        tick(settings.findViewById(R.id.btn_setting_local_server));
        ToggleButton server = settings.findViewById(R.id.tBtn_local_server);
        // The current alert is remembered so the wait below ends only on a different dialog
        // object, not one left by earlier steps.
        AlertDialog before = SettingsFlow.alert();
        tick(server);
        SettingsFlow.await("the cloud's refusal", () -> SettingsFlow.alert() != before && SettingsFlow.alert().isShowing());
        assertEquals(settings.getString(R.string.prompt_connect_server_failure), SettingsFlow.message(SettingsFlow.alert()));
        assertFalse(server.isChecked());
        assertFalse(CommonUtils.isLocalServerEnabled());
        // While the server is off, a blocking view covers the auto-print control.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.btn_block_auto_print).getVisibility());

        // The expiry is an ISO date 30 days ahead followed by a midnight time, so the licence
        // stays valid for the whole test.
        CommonUtils.setLocalServerEnabled(true, java.time.LocalDate.now().plusDays(30) + " 00:00:00");
        // The toggle is fetched again rather than reusing server, so the check reads whatever view
        // the reselected tab now shows.
        tick(settings.findViewById(R.id.btn_setting_local_server));
        assertTrue(((ToggleButton) settings.findViewById(R.id.tBtn_local_server)).isChecked());
        // Once the licence is recorded, the blocker is gone.
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.btn_block_auto_print).getVisibility());
        tick(settings.findViewById(R.id.tBtn_auto_print));
        tick(settings.findViewById(R.id.tBtn_lock_screen));
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.btn_block_repeat_count).getVisibility());

        List<MediaPlayer> players = new ArrayList<>();
        // The provider answers every data source with an empty MediaInfo, so preparing a player
        // does not fail. The create listener keeps each player in creation order.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        SettingsFlow.tap(settings.findViewById(R.id.btn_sound_effect));
        tick(settings.findViewById(R.id.rdoBtn_sound_effect_1));
        // The sub-page's back button lives in the container's current view, hence shown() rather
        // than the activity's own lookup.
        SettingsFlow.tap(shown(settings).findViewById(R.id.btn_back));
        SettingsFlow.tap(settings.findViewById(R.id.btn_repeat_count));
        tick(settings.findViewById(R.id.rdoBtn_sound_repeat_count_3));
        SettingsFlow.tap(shown(settings).findViewById(R.id.btn_back));
        assertEquals(settings.getString(R.string.setting_function_sound_effect_1), text(settings, R.id.tv_sound_effect));
        assertEquals("3", text(settings, R.id.tv_repeat_count));
        View bar = shown(settings).findViewById(R.id.navigation_bar); // the view rebuilt on return is fitted too
        int top = bar.getPaddingTop();
        // Dispatching a 24 px top system-bar inset must add exactly 24 to the padding the view
        // already had.
        ViewCompat.dispatchApplyWindowInsets(bar, new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(0, 24, 0, 0)).build());
        assertEquals(top + 24, bar.getPaddingTop());
        assertFalse(CommonUtils.isAutoPrintEnabled()); // on by default: the tap turned it off

        SoundManager.playNotificationSound();
        // The last player created is the one SoundManager made for this call.
        MediaPlayer player = players.get(players.size() - 1);
        ShadowMediaPlayer shadow = org.robolectric.Shadows.shadowOf(player);
        assertEquals(R.raw.notify, shadow.getSourceResId());
        // Counting starts at 1 for the first play. Each completion either restarts the sound
        // (adding 1) or ends the player (adding 0). With 3 chosen: play 1, then play 2, then play
        // 3, then END, so plays is 3.
        int plays = 1;
        while (shadow.getState() != ShadowMediaPlayer.State.END) {
            shadow.invokeCompletionListener();
            plays += shadow.getState() == ShadowMediaPlayer.State.END ? 0 : 1;
        }
        assertEquals(3, plays);
    }

    /** The view of the tab or sub-page now shown in the settings' fragment container. */
    private static View shown(SettingFunctionActivity settings) {
        // findFragmentById yields null when the container is empty, and requireView throws when
        // the fragment has no view.
        return settings.getSupportFragmentManager().findFragmentById(R.id.view_fragment_container).requireView();
    }
}
