/*
 * Robolectric tests cover config sync between two tablets played by one process. Before each test
 * the file server role is switched on and Peers listens on SERVER_PORT; a test that needs the
 * client role (local update, file server IP at Peers.HOST) sets it itself. A sync button sends a
 * SyncRequest that Peers confirms, the configs are served from the /sync routes, and a success
 * dialog ends the run. The log entries tagged "Received:" show which configs were served and in
 * what order. Two more tests build JDXXAutoSyncService by hand and drive its 20 s check, 10 s
 * restart countdown and polling thread with shadow time.
 */
package com.selnetra.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.selnetra.feature.launch.Waits;
import com.selnetra.JDDD.R;
import com.selnetra.bean.PrinterSetting;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.data.local.config.PrinterConfigStore;
import com.selnetra.feature.dishList.ui.MainActivity;
import com.selnetra.feature.setting.ui.SettingRscUpdateActivity;
import com.selnetra.manager.AppInfoManager;
import com.selnetra.service.JDXXAutoSyncService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ConfigSyncTest {

    @Before
    public void setUp() {
        Peers.prepare();
        // The file server role is on before Peers.start, so the sync routes answer instead of
        // refusing with 405.
        CommonUtils.setLocalFileServerEnabled(true);
        Peers.start();
        // Tests begin only once the server port accepts connections.
        Peers.awaitListening(Peers.SERVER_PORT);
    }

    /** "Sync display" saves the file server's display config on the client; "sync all" runs display, function, item, spec, printer. */
    @Test
    public void configSyncedFromFileServer() {
        SettingRscUpdateActivity screen = Robolectric.buildActivity(SettingRscUpdateActivity.class).setup().get();
        // The screen turns local update off while this tablet is a file server; the client role is set after it.
        CommonUtils.setLocalUpdateEnabled(true);
        CommonUtils.setFileServerIP(Peers.HOST);
        CommonUtils.setDishPriceDisplayed(false);

        screen.findViewById(R.id.btn_sync_config_display).performClick();
        Peers.confirmUntilSent("SyncRequest");
        Peers.awaitServerAnswer("syncDisplayConfig");
        // Once the server has answered with the off value, the local setting is switched on. The
        // saved config then turns it back off, which shows the client wrote what it received.
        CommonUtils.setDishPriceDisplayed(true);
        awaitDialog(screen.getString(R.string.prompt_sync_succeeded));
        assertFalse(CommonUtils.isDishPriceDisplayed());

        // Slot 2 is set to 80 mm before "sync all"; since client and server are the same process,
        // the printer sync must keep that mode.
        PrinterSetting slot = CommonUtils.getPrinterSetting(2);
        slot.setMode(PrinterSetting.PRINTER_MODE_80);
        // Clearing the log leaves only this run's "Received:" entries for the check below.
        ShadowLog.clear();
        screen.findViewById(R.id.btn_sync_config_all).performClick();
        Peers.confirmUntilSent("SyncRequest");
        awaitDialog(screen.getString(R.string.prompt_sync_succeeded));
        List<String> served = ShadowLog.getLogsForTag("Received:").stream().map(log -> log.msg).collect(Collectors.toList());
        assertEquals(List.of("syncDisplayConfig", "syncFunctionConfig", "syncItemConfig", "syncSpecConfig", "syncPrinterConfig"), served);
        assertEquals(PrinterSetting.PRINTER_MODE_80, CommonUtils.getPrinterSetting(2).getMode());
    }

    /** Rules: printer paper modes go out in the sync format (0 = 58 mm, 1 = 80 mm, 2 = 58 mm large) and come back as the same paper. */
    @Test
    public void printerPaperModesSurviveSync() throws Exception {
        // Slots 1 to 4 get 58, 80, 58 large and 80_42; the sync answer lists modes 0, 1, 2, 1, so
        // 80_42 goes out as the plain 80 mm code 1.
        int[] modes = {PrinterSetting.PRINTER_MODE_58, PrinterSetting.PRINTER_MODE_80,
                PrinterSetting.PRINTER_MODE_58_LARGER, PrinterSetting.PRINTER_MODE_80_42};
        for (int i = 0; i < modes.length; i++) {
            CommonUtils.getPrinterSetting(i + 1).setMode(modes[i]);
        }
        JSONArray printers = new JSONObject(Peers.post("/sync.printer", null)).getJSONArray("printer");
        assertEquals(List.of(0, 1, 2, 1), List.of(printers.getJSONObject(0).getInt("printerMode"),
                printers.getJSONObject(1).getInt("printerMode"), printers.getJSONObject(2).getInt("printerMode"),
                printers.getJSONObject(3).getInt("printerMode")));

        // Saving that answer maps each code back; slot 4 returns as PRINTER_MODE_80, because code
        // 1 only names 80 mm paper.
        new PrinterConfigStore().saveFromJson(new JSONObject(Peers.post("/sync.printer", null)));
        int[] expected = {PrinterSetting.PRINTER_MODE_58, PrinterSetting.PRINTER_MODE_80,
                PrinterSetting.PRINTER_MODE_58_LARGER, PrinterSetting.PRINTER_MODE_80};
        for (int i = 0; i < expected.length; i++) {
            assertEquals("slot " + (i + 1), expected[i], CommonUtils.getPrinterSetting(i + 1).getMode());
        }
    }

    /** The menu starts JDXXAutoSyncService; after 20 s it checks, syncs the item config, counts down 10 s and restarts the menu. */
    @Test
    public void autoItemSyncRestartsMenu() {
        CommonUtils.setAutoSyncItemConfigEnabled(true);
        CommonUtils.setFileServerIP(Peers.HOST);
        // The server's last item-config change time, which the client's last sync time must equal
        // once auto sync has run.
        String serverChange = AppInfoManager.getInstance().getLastUpdateItemConfigTime();
        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();

        Application app = RuntimeEnvironment.getApplication();
        Intent start = shadowOf(app).getNextStartedService();
        // The menu may start other services first, so recorded intents are read until the sync
        // service's intent turns up or none are left.
        while (start != null && !JDXXAutoSyncService.class.getName().equals(start.getComponent().getClassName())) {
            start = shadowOf(app).getNextStartedService();
        }
        assertNotNull(start);
        // resolveService finds the service only when the manifest declares it.
        assertNotNull("registered in the manifest", app.getPackageManager().resolveService(start, 0));
        ServiceController<JDXXAutoSyncService> service =
                Robolectric.buildService(JDXXAutoSyncService.class, start).create().startCommand(0, 1);

        // At 19 s there is no check.sync.item log yet; one more second reaches 20 s, after which
        // the check, sync and countdown dialog follow.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(19));
        Waits.until("19 s", () -> true);
        assertTrue(ShadowLog.getLogsForTag("check.sync.item").isEmpty());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        Waits.until("countdown", () -> ShadowAlertDialog.getLatestAlertDialog() != null && menu.getString(
                R.string.prompt_menu_content_updated).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        AlertDialog countdown = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(serverChange, AppInfoManager.getInstance().getLastSyncItemConfigTime());
        // The digits are pulled out of the countdown message; it reads 10 or 9, depending on
        // whether a tick has already run.
        int left = Integer.parseInt(shadowOf(countdown).getMessage().toString().replaceAll("\\D", ""));
        assertTrue(left == 10 || left == 9);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Three seconds later the message shows left - 3, for example 10 becomes 7.
        assertEquals(menu.getString(R.string.prompt_system_restart_countdown, left - 3), shadowOf(countdown).getMessage().toString());
        assertTrue(countdown.isShowing());
        // left - 2 more seconds passes the end of the count (for 10: 3 + 8 = 11 s), so the menu
        // starts a new MainActivity and finishes itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(left - 2));
        Intent restart = shadowOf(menu).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(menu.isFinishing());
        service.destroy();
    }

    /** Every screen resume starts the sync service again; it keeps polling on one thread. */
    @Test
    public void autoSyncRestartKeepsOneThread() {
        Set<Thread> before = syncThreads();
        ServiceController<JDXXAutoSyncService> service =
                Robolectric.buildService(JDXXAutoSyncService.class).create().startCommand(0, 1).startCommand(0, 2);
        Set<Thread> started = syncThreads();
        // Threads named AutoSyncThread that already existed are removed, so only threads made by
        // this service are counted; the test expects exactly one.
        started.removeAll(before);
        assertEquals(1, started.size());
        service.destroy();
    }

    private static Set<Thread> syncThreads() {
        // The keys of getAllStackTraces are the current threads; only live ones named
        // AutoSyncThread are kept.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.isAlive() && "AutoSyncThread".equals(t.getName())).collect(Collectors.toSet());
    }

    private static AlertDialog awaitDialog(String message) {
        // Waits until the latest AlertDialog is showing with exactly this message; String.valueOf
        // turns a null message into "null", so the comparison can't throw.
        Waits.until("dialog " + message, () -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing() && message.equals(String.valueOf(shadowOf(dialog).getMessage()));
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
