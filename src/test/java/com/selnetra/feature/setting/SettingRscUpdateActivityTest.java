/*
 * Robolectric tests of the local-update screen reached from the settings hub. They change its
 * switches and the file-server IP, then check the shared settings stored through CommonUtils and
 * AppInfoManager. They also check the hub labels and the screen's result when it closes. Free test
 * mode is turned off before the screen opens, because in free test the hub button only shows a
 * toast. The file-server switch needs a skin folder to package: without one it stays off, and with
 * one it also turns auto item sync off.
 */
package com.selnetra.feature.setting;

import static com.selnetra.feature.setting.SettingsFlow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.selnetra.EasyOrder;
import com.selnetra.JDDD.R;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.DownloadUtils;
import com.selnetra.feature.setting.ui.SettingActivity;
import com.selnetra.feature.setting.ui.SettingRscUpdateActivity;
import com.selnetra.manager.AppInfoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingRscUpdateActivityTest {

    /** Refused in free test; on a registered tablet local update needs a file-server IP, which the hub then shows. */
    @Test
    public void localUpdateSettings() {
        SettingActivity hub = openHub(freeTestMain());
        tap(hub.findViewById(R.id.btn_local_update));
        // In free test the button only shows a toast and starts no screen.
        assertEquals(hub.getString(R.string.test_no_update), toast());

        AppInfoManager.getInstance().setTestMode(false);
        SettingRscUpdateActivity rsc = click(hub, R.id.btn_local_update, SettingRscUpdateActivity.class);
        // Until the local-update switch is on, an overlay covers the sync settings.
        assertEquals(View.VISIBLE, rsc.findViewById(R.id.layout_sync_config).getVisibility());
        assertEquals(View.VISIBLE, rsc.findViewById(R.id.btn_block_sync_config_all).getVisibility());
        tick(rsc.findViewById(R.id.tBtn_local_update));
        assertTrue(CommonUtils.isLocalUpdateEnabled());
        assertEquals(View.INVISIBLE, rsc.findViewById(R.id.btn_block_sync_config_all).getVisibility());

        // No file-server IP is set yet, so each sync attempt ends in its own failure alert.
        String noServer = rsc.getString(R.string.prompt_connect_server_failure);
        tap(rsc.findViewById(R.id.btn_sync_config_function));
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(noServer, message(alert()));
        tap(rsc.findViewById(R.id.btn_sync_media_file));
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(rsc.getString(R.string.prompt_sync_media_file_failure), message(alert()));
        // Filters every shown dialog so a progress spinner left open after either failure is
        // caught.
        assertFalse("no spinner stays", ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> d.isShowing() && d instanceof android.app.ProgressDialog));

        // Going back without a valid IP shows a toast and keeps the screen open.
        rsc.onBackPressed();
        assertEquals(rsc.getString(R.string.prompt_invalid_file_server_ip_address), toast());
        assertFalse(rsc.isFinishing());

        tap(rsc.findViewById(R.id.btn_server_ip_settings));
        Dialog ip = alert();
        String[] parts = {"127", "0", "0", "1"};
        // One field per address part, filled in order and joined with dots into the displayed IP.
        int[] fields = {R.id.ip1_et, R.id.ip2_et, R.id.ip3_et, R.id.ip4_et};
        for (int i = 0; i < 4; i++) {
            ((EditText) ip.findViewById(fields[i])).setText(parts[i]);
        }
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("127.0.0.1", text(rsc, R.id.tv_server_ip));
        tick(rsc.findViewById(R.id.tBtn_auto_sync_item_config));
        assertTrue(CommonUtils.isAutoSyncItemConfigEnabled());

        // the demo menu has no skin package to serve: the file server stays off
        tick(rsc.findViewById(R.id.tBtn_file_server));
        String zipFailure = rsc.getString(R.string.prompt_zip_failure);
        await("the packaging refusal", () -> zipFailure.equals(message(alert())));
        assertFalse(CommonUtils.isLocalFileServerEnabled());
        assertEquals(rsc.getString(R.string.off), text(rsc, R.id.tv_file_server_state));

        back(hub, rsc);
        // Closing the screen sets result code 31 on it, and the hub then shows the stored IP as
        // its local-update state.
        assertEquals(31, shadowOf(rsc).getResultCode());
        assertEquals("127.0.0.1", CommonUtils.getFileServerIP());
        assertEquals("127.0.0.1", text(hub, R.id.tv_local_update_state));
    }

    /** Turning the file server on turns auto item sync off, stored too: the box is still off when the screen opens again. */
    @Test
    public void fileServerTurnsAutoItemSyncOff() {
        SettingActivity hub = openHub(freeTestMain());
        AppInfoManager.getInstance().setTestMode(false);
        // Saving skin version s1 and creating its folder under the cache path gives the file
        // server something to package.
        DownloadUtils.saveCurrentSkinRscVer("s1");      // a downloaded skin for the server to package
        new File(ConstantsValue.CACHE_SAVE_PATH + "s1").mkdirs();
        EasyOrder.getInstance().updateSkinDir();
        // Auto item sync is on before the file server starts, so turning it off is observable.
        CommonUtils.setAutoSyncItemConfigEnabled(true);
        SettingRscUpdateActivity rsc = click(hub, R.id.btn_local_update, SettingRscUpdateActivity.class);

        tick(rsc.findViewById(R.id.tBtn_file_server));
        // Polled because the file server comes up after the switch is ticked, not at once.
        await("the file server", CommonUtils::isLocalFileServerEnabled);
        assertFalse(CommonUtils.isAutoSyncItemConfigEnabled());
        back(hub, rsc);
        // A freshly opened screen reads the stored state, so the box being off proves the change
        // was saved.
        rsc = click(hub, R.id.btn_local_update, SettingRscUpdateActivity.class);
        assertFalse(checked(rsc, R.id.tBtn_auto_sync_item_config));
    }

    /** 255 is a valid address part: 10.0.255.7 is taken as the file server IP. */
    @Test
    public void fileServerIpWith255() {
        SettingActivity hub = openHub(freeTestMain());
        AppInfoManager.getInstance().setTestMode(false);
        SettingRscUpdateActivity rsc = click(hub, R.id.btn_local_update, SettingRscUpdateActivity.class);
        tick(rsc.findViewById(R.id.tBtn_local_update));
        tap(rsc.findViewById(R.id.btn_server_ip_settings));
        Dialog ip = alert();
        // The third part, 255, is the highest value a part can hold and has to be accepted.
        String[] parts = {"10", "0", "255", "7"};
        int[] fields = {R.id.ip1_et, R.id.ip2_et, R.id.ip3_et, R.id.ip4_et};
        for (int i = 0; i < 4; i++) {
            ((EditText) ip.findViewById(fields[i])).setText(parts[i]);
        }
        press(AlertDialog.BUTTON_POSITIVE);
        // The stored IP must equal the four parts joined with dots.
        assertEquals("10.0.255.7", CommonUtils.getFileServerIP());
    }
}
