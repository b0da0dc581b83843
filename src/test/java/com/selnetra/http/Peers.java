package com.selnetra.http;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import com.selnetra.feature.launch.Waits;
import com.selnetra.TestDevice;
import com.selnetra.feature.launch.ui.StartPageActivity;
import com.selnetra.http.server.ServerManager;
import com.selnetra.manager.DishInfoManager;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedLooper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Shared by the local-server tests: the tablet's state before a test, the waits for work done on
 * other threads, and a plain HTTP peer. The port is the one ServerManager and its clients fix.
 */
public final class Peers {
    public static final String HOST = "127.0.0.1";
    public static final int SERVER_PORT = 7080;

    private Peers() {
    }

    /** Storage mounted and a default notification sound the media player can open, as on a tablet. */
    public static void prepare() {
        TestDevice.prepare();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    /**
     * Starts the program from its launcher (which unpacks the demo menu and, when a server role is
     * on, starts the local server as the app comes to the front) and loads the menu.
     */
    public static StartPageActivity start() {
        StartPageActivity activity = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        DishInfoManager.getInstance().reload();
        return activity;
    }

    /**
     * Clicks the positive button of the latest alert dialog and runs main-looper tasks one at a
     * time only until the client has logged that its request went out (tag), so the answer's
     * callback stays queued.
     */
    public static void confirmUntilSent(String tag) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowPausedLooper looper = Shadow.extract(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10_000;
        while (ShadowLog.getLogsForTag(tag).isEmpty()) {
            if (System.currentTimeMillis() > end) {
                fail("no request " + tag);
            }
            looper.runOneTask();
        }
    }

    /**
     * Waits, without running the main looper (so the client's callbacks stay queued), until the
     * server has logged its answer: the tablets share one process and one set of files, so a test
     * changes the client's copy only after the server has read its own.
     */
    public static void awaitServerAnswer(String api) {
        Waits.offLooper("server answer to " + api, () -> answered(api));
    }

    private static boolean answered(String api) {
        boolean received = false;
        for (ShadowLog.LogItem log : ShadowLog.getLogs()) {
            received |= api.equals(log.msg) || api.equals(log.tag);
            if (received && "Response:".equals(log.tag)) {
                return true;
            }
        }
        return false;
    }

    /** Waits until something listens on the port. */
    public static void awaitListening(int port) {
        Waits.until("port " + port, () -> {
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(HOST, port), 200);
                return true;
            } catch (IOException e) {
                return false;
            }
        });
    }

    /** Waits until the local server has stopped (ServerManager's listener logs it). */
    public static void awaitServerStopped() {
        Waits.until("server stopped", () -> ShadowLog.getLogsForTag(ServerManager.class.toString()).stream()
                .anyMatch(log -> log.msg.equals("Server stopped")));
    }

    /** One request as another tablet sends it; returns the body (the HTTP status goes to status[0]). */
    public static byte[] request(String method, String path, String body, String range, int[] status) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://" + HOST + ":" + SERVER_PORT + path).openConnection();
        connection.setRequestMethod(method);
        if (range != null) {
            connection.setRequestProperty("Range", range);
        }
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        if (status != null) {
            status[0] = connection.getResponseCode();
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return bytes.toByteArray();
        }
    }

    public static String post(String path, String body) throws IOException {
        return new String(request("POST", path, body, null, null), StandardCharsets.UTF_8);
    }
}
