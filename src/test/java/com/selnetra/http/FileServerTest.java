/*
 * Robolectric tests for the file-server side. Turning the role on packages the installed resource
 * folders into zips, and GET routes serve those zips and media files, either whole or from a Range
 * start. With the role off the routes answer 405, and with it on, bad input is refused. The last
 * test runs a media sync in which one process is both server and client. installResources builds
 * the item and skin version folders and stores their versions, media writes a file of patterned
 * bytes and returns them for comparison, and get reads a response body as text.
 */
package com.selnetra.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ToggleButton;

import com.selnetra.feature.launch.Waits;
import com.selnetra.EasyOrder;
import com.selnetra.JDDD.R;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.DownloadUtils;
import com.selnetra.core.utils.FileUtils;
import com.selnetra.feature.setting.ui.SettingRscUpdateActivity;
import com.selnetra.manager.DishInfoManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class FileServerTest {

    @Before
    public void setUp() {
        Peers.prepare();
    }

    /** The file-server toggle packages the resource zips; the server sends them and media files, whole and from a Range offset. */
    @Test
    public void fileServerPackagesAndServesWithRange() throws Exception {
        Peers.start();
        // Item version 12 and skin version s3 give the zips checked below their names: 12.zip,
        // data_12.zip and s3.zip.
        installResources("12", "s3");
        byte[] video = media("videos/101.vdo", 5000);

        SettingRscUpdateActivity screen = Robolectric.buildActivity(SettingRscUpdateActivity.class).setup().get();
        ToggleButton fileServer = screen.findViewById(R.id.tBtn_file_server);
        // The toggle is marked pressed before the click, as a touch would leave it.
        fileServer.setPressed(true);
        fileServer.performClick();
        // The test waits first for the stored flag, then for the server port.
        Waits.until("file server on", CommonUtils::isLocalFileServerEnabled);
        Peers.awaitListening(Peers.SERVER_PORT);

        File itemZip = new File(ConstantsValue.CACHE_SAVE_PATH + "12.zip");
        assertTrue(new File(ConstantsValue.CACHE_SAVE_PATH + "s3.zip").exists());
        try (ZipFile data = new ZipFile(ConstantsValue.CACHE_SAVE_PATH + "data_12.zip")) {
            // The data zip must hold the category files that installResources copied from the
            // cache dir.
            assertTrue(data.stream().anyMatch(entry -> entry.getName().endsWith("category_1.txt")));
        }
        byte[] zip = Files.readAllBytes(itemZip.toPath());
        // status is an out parameter: request writes the HTTP code into its single element.
        int[] status = new int[1];
        assertArrayEquals(zip, Peers.request("GET", "/download/12.zip", null, null, status));
        assertEquals(200, status[0]);
        // bytes=100- asks for byte 100 to the end, so the body equals the zip without its first
        // 100 bytes.
        assertArrayEquals(Arrays.copyOfRange(zip, 100, zip.length),
                Peers.request("GET", "/download/12.zip", null, "bytes=100-", status));
        assertArrayEquals(video, Peers.request("GET", "/media?fileName=videos/101.vdo", null, null, null));
        // For the 5000-byte video, bytes=4000- returns the last 1000 bytes.
        assertArrayEquals(Arrays.copyOfRange(video, 4000, 5000),
                Peers.request("GET", "/media?fileName=videos/101.vdo", null, "bytes=4000-", null));
    }

    /** Rules: with the file-server role off every route answers 405; bad ranges, paths and names are refused. */
    @Test
    public void fileServerRefusals() throws Exception {
        // Local server on but file server role off: every sync and media route refuses with
        // result_code 405.
        CommonUtils.setLocalServerEnabled(true, "2099-12-31 00:00:00");
        Peers.start();
        Peers.awaitListening(Peers.SERVER_PORT);
        media("videos/101.vdo", 50);

        for (String path : new String[]{"/sync.display", "/sync.function", "/sync.item", "/sync.spec",
                "/sync.printer", "/sync.current.item", "/check.sync.item", "/fetch.media.files"}) {
            assertEquals(path, 405, new JSONObject(Peers.post(path, "{}")).getInt("result_code"));
        }
        // For /media, the refusal body is the text 405.
        assertEquals("405", get("/media?fileName=videos/101.vdo", null));

        CommonUtils.setLocalFileServerEnabled(true);
        // With the role on, a body that isn't JSON gets 401.
        assertEquals(401, new JSONObject(Peers.post("/check.sync.item", "not json")).getInt("result_code"));
        // These are refused even with the role on: a closed range (bytes=0-9), a name that climbs
        // out with .., and a zip version that was never packaged. A start that is no number
        // (bytes=x-) yields the whole 50-byte file.
        assertEquals("405", get("/media?fileName=videos/101.vdo", "bytes=0-9"));
        assertEquals("405", get("/media?fileName=../shared_prefs/x.xml", null));
        assertEquals("405", get("/download/13.zip", null));
        assertEquals(50, get("/media?fileName=videos/101.vdo", "bytes=x-").length());
    }

    /** "Sync media files" lists the file server's media and downloads what differs, renaming an iOS peer's names. */
    @Test
    public void mediaFilesFetchedFromFileServer() throws Exception {
        CommonUtils.setLocalFileServerEnabled(true);
        Peers.start();
        Peers.awaitListening(Peers.SERVER_PORT);
        media("videos/101_vdo.mp4", 3000);
        media("images/item/101_img.png", 800);

        SettingRscUpdateActivity screen = Robolectric.buildActivity(SettingRscUpdateActivity.class).setup().get();
        // The screen turns local update off while this tablet is a file server; the client role is set after it.
        CommonUtils.setLocalUpdateEnabled(true);
        CommonUtils.setFileServerIP(Peers.HOST);
        CommonUtils.setKeepLocalFiles(true);
        screen.findViewById(R.id.btn_sync_media_file).performClick();
        Peers.confirmUntilSent("fetchMediaFiles");
        // One process plays both tablets: once the server has listed its files, the client's copies
        // are made to differ from that list, so the client downloads them.
        Peers.awaitServerAnswer("fetch.media.files");
        // The arrays returned are the contents now on disk, which the downloaded copies must
        // match.
        byte[] video = media("videos/101_vdo.mp4", 3500);
        byte[] image = media("images/item/101_img.png", 900);
        Waits.until("sync finished", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && screen.getString(R.string.prompt_sync_media_file_success)
                .equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));

        // The video lands at dish 101's video path and the image as 101.prv in the item detail
        // dir; the tmp copy is gone and the video counts as playable.
        assertArrayEquals(video, Files.readAllBytes(new File(DishInfoManager.getVideoPath(101)).toPath()));
        assertArrayEquals(image, Files.readAllBytes(new File(ConstantsValue.IMAGE_ITEM_DETAIL_DIR_PATH + "101.prv").toPath()));
        assertFalse(new File(ConstantsValue.CACHE_SAVE_PATH + "tmp/videos/101_vdo.mp4").exists());
        assertTrue(DishInfoManager.getInstance().getDish(101).isVideoPlayable(true));
    }

    /** The folders a completed menu and skin download leave, with their versions stored. */
    private static void installResources(String itemVer, String skinVer) throws Exception {
        File itemDir = new File(ConstantsValue.CACHE_SAVE_PATH + itemVer);
        itemDir.mkdirs();
        // Every file in the cache dir is copied into the item version folder, giving the packaging
        // step menu data to zip.
        for (File file : new File(ConstantsValue.CACHE_DIR_PATH).listFiles()) {
            FileUtils.copyFile(file, new File(itemDir, file.getName()));
        }
        File skinDir = new File(ConstantsValue.CACHE_SAVE_PATH + skinVer);
        skinDir.mkdirs();
        // The skin folder gets a single small file.
        Files.write(new File(skinDir, "skin.txt").toPath(), "skin".getBytes());
        DownloadUtils.saveCurrentItemRscVer(itemVer);
        DownloadUtils.saveCurrentSkinRscVer(skinVer);
        // update makes the app read the versions just saved.
        EasyOrder.getInstance().update();
    }

    private static byte[] media(String path, int size) throws Exception {
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            // Each byte is (i * 7 + size) cut to 8 bits, so a 50-byte file starts 50, 57, 64; a
            // range that starts at the wrong offset gives different bytes.
            bytes[i] = (byte) (i * 7 + size);
        }
        File file = new File(ConstantsValue.CACHE_SAVE_PATH + path);
        // Parent folders such as videos/ or images/item/ are created first.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return bytes;
    }

    private static String get(String path, String range) throws Exception {
        // The body is decoded with the platform charset; callers compare it with short ASCII text
        // or check its length.
        return new String(Peers.request("GET", path, null, range, null));
    }
}
