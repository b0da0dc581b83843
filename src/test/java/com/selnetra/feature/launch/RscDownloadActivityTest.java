package com.selnetra.feature.launch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.selnetra.EasyOrder;
import com.selnetra.JDDD.R;
import com.selnetra.TestDevice;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.DownloadUtils;
import com.selnetra.core.utils.FileUtils;
import com.selnetra.feature.dishList.ui.MainActivity;
import com.selnetra.feature.launch.ui.RscDownloadActivity;
import com.selnetra.feature.launch.ui.StartPageActivity;
import com.selnetra.feature.setting.ui.SettingActivity;
import com.selnetra.http.server.ServerManager;
import com.selnetra.manager.AppInfoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RscDownloadActivityTest {
    private final File cache = new File(ConstantsValue.CACHE_SAVE_PATH);

    @Before
    public void setUp() {
        TestDevice.prepare();
        Waits.freshProcess();
        // A stopped file server must drop its connections too, as a tablet that went away does.
        System.setProperty("http.keepAlive", "false");
    }

    @After
    public void tearDown() {
        ServerManager.getInstance().stopServer();
    }

    /**
     * The file-server tablet: menu 7 and skin s7 installed and packaged for its peers by
     * FileUtils.packageResource; then this tablet forgets them, as a freshly activated one.
     * Returns the bytes of the menu zip.
     */
    private byte[] packagedOnFileServer() throws IOException {
        assertTrue(cache.mkdir());
        assertTrue(FileUtils.initResource(RuntimeEnvironment.getApplication()));
        assertTrue(new File(cache, "0.5").renameTo(new File(cache, "7")));
        File skin = new File(cache, "s7");
        assertTrue(skin.mkdirs());
        write(new File(skin, "skin_setting.txt"), "{\"name\":\"Peer Shop\",\"des1\":\"\",\"pass_set\":\"2468\"}");
        write(new File(skin, "slideObj.txt"), "{\"data\":[{\"seq\":\"1\",\"img\":\"slide_1.png\"}]}");
        DownloadUtils.saveCurrentItemRscVer("7");
        DownloadUtils.saveCurrentSkinRscVer("s7");
        EasyOrder.getInstance().update();
        CommonUtils.setLocalFileServerEnabled(true);
        assertTrue(FileUtils.packageResource());
        byte[] itemZip = Files.readAllBytes(new File(cache, "7.zip").toPath());

        FileUtils.delete(new File(cache, "7"));
        FileUtils.delete(new File(cache, "s7"));
        DownloadUtils.saveCurrentItemRscVer("");
        DownloadUtils.saveCurrentSkinRscVer("");
        DownloadUtils.setAccountActive(true);
        // What GetVerServlet's answer saves; local update from the file server on 127.0.0.1.
        DownloadUtils.saveDownloadingItemRscInfo("7", "rsc/7.zip");
        DownloadUtils.saveDownloadingSkinRscInfo("s7", "rsc/s7.zip");
        CommonUtils.setLocalUpdateEnabled(true);
        CommonUtils.setFileServerIP("127.0.0.1");
        return itemZip;
    }

    /**
     * An unfinished menu download is continued from the file server, the skin after "retry
     * later" once the server is back; both are unzipped, the versions saved, the main screen opened.
     * One JVM plays both tablets: the file-server flag is on while the peer serves and off while
     * this tablet picks its download URL (a file server itself downloads from the cloud).
     */
    @Test
    public void downloadsAndInstallsFromTheFileServer() throws Exception {
        byte[] itemZip = packagedOnFileServer();
        Files.write(new File(cache, "7.zip.download").toPath(), Arrays.copyOf(itemZip, itemZip.length / 2));

        ActivityController<RscDownloadActivity> controller =
                Robolectric.buildActivity(RscDownloadActivity.class).create().start();
        waitForServer(true);
        CommonUtils.setLocalFileServerEnabled(false);
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        RscDownloadActivity activity = controller.get();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.has_uncompleted_download), shadowOf(prompt).getTitle().toString());

        CommonUtils.setLocalFileServerEnabled(true);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).runOneTask(); // the button's message only
        Waits.offLooper("the menu zip", () -> !new File(cache, "7.zip.download").exists());
        assertArrayEquals(itemZip, Files.readAllBytes(new File(cache, "7.zip").toPath()));

        // The file server goes away before the skin download starts.
        CommonUtils.setLocalFileServerEnabled(false);
        ServerManager.getInstance().stopServer();
        waitForServer(false);
        String failed = activity.getString(R.string.load_failed);
        Waits.until("the failure dialog", () -> failed.equals(Waits.alertTitle()));
        AlertDialog failure = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("7", DownloadUtils.getCurrentItemRscVer());
        assertTrue(new File(cache, "7/CYMGSObj.txt").exists());
        failure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(DownloadUtils.isDownloadingFile());

        CommonUtils.setLocalFileServerEnabled(true);
        ServerManager.getInstance().startServer();
        waitForServer(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.btn_download).performClick();
        Waits.until("the main screen", activity::isFinishing);

        assertEquals("s7", DownloadUtils.getCurrentSkinRscVer());
        assertTrue(new File(cache, "s7/skin_setting.txt").exists());
        assertEquals("2468", AppInfoManager.getInstance().getSecurityCode());
        assertFalse(DownloadUtils.isDownloadingFile());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Refusals: the version check can't reach the cloud (network-error toast, nothing pending);
     * a download the file server can't serve ends in "retry later / cancel", and cancel drops the
     * partial file and the pending info.
     */
    @Test
    public void versionCheckRefusedAndFailedDownloadCancelled() throws IOException {
        assertTrue(cache.mkdir());
        DownloadUtils.setAccountActive(true);
        RscDownloadActivity activity = Robolectric.buildActivity(RscDownloadActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.prompt_start_download_rsc), Waits.alertMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Waits.until("the refusal", () -> activity.getString(R.string.net_exception).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(DownloadUtils.isDownloadingFile());

        // Pending from the cloud's answer; the file server on 127.0.0.1 is not running.
        DownloadUtils.saveDownloadingItemRscInfo("7", "rsc/7.zip");
        CommonUtils.setLocalUpdateEnabled(true);
        CommonUtils.setFileServerIP("127.0.0.1");
        File partial = new File(cache, "7.zip.download");
        write(partial, "PK partial");
        RscDownloadActivity again = Robolectric.buildActivity(RscDownloadActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(again.getString(R.string.has_uncompleted_download), Waits.alertTitle());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String failed = again.getString(R.string.load_failed);
        Waits.until("the failure dialog", () -> failed.equals(Waits.alertTitle()));
        assertTrue(partial.exists());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(partial.exists());
        assertFalse(DownloadUtils.isDownloadingFile());
    }

    /**
     * Sign-out on the download page asks first (cancel keeps all); confirmed, it drops the
     * pending download and marks the device unregistering; CleanDeviceServlet can't be reached, so
     * settings offer only a retry, the device stays activated and the start page returns there.
     */
    @Test
    public void signOutIsRefusedWithoutTheCloud() throws IOException {
        assertTrue(cache.mkdir());
        DownloadUtils.setAccountActive(true);
        DownloadUtils.saveDownloadingItemRscInfo("7", "rsc/7.zip");
        File partial = new File(cache, "7.zip.download");
        write(partial, "PK partial");
        RscDownloadActivity activity = Robolectric.buildActivity(RscDownloadActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        activity.findViewById(R.id.btn_sign_out).performClick();
        assertEquals(activity.getString(R.string.sure_clear), Waits.alertMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(CommonUtils.isUnregistering());
        assertTrue(DownloadUtils.isDownloadingFile());

        activity.findViewById(R.id.btn_sign_out).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(CommonUtils.isUnregistering());
        assertFalse(DownloadUtils.isDownloadingFile());
        assertFalse(partial.exists());
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());

        Robolectric.buildActivity(SettingActivity.class, settings).setup();
        String refused = activity.getString(R.string.prompt_unregister_failure);
        Waits.until("the retry dialog", () -> refused.equals(Waits.alertTitle()));
        assertTrue(DownloadUtils.isAccountActive());

        StartPageActivity start = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        assertEquals(SettingActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    private static void write(File file, String text) throws IOException {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static void waitForServer(boolean up) {
        Waits.offLooper("port 7080 " + (up ? "open" : "closed"), () -> {
            try (Socket ignored = new Socket("127.0.0.1", 7080)) {
                return up;
            } catch (IOException e) {
                return !up;
            }
        });
    }
}
