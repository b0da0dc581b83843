/*
 * Serves a 20000-byte body from a local HttpServer that honours an open-ended Range header, then
 * seeds a 7000-byte partial file and lets BBDownloadManager fetch the same URL. The test idles the
 * main looper until a callback records an outcome. It then checks three things: the download
 * resumed at 7000, it took a single request, and the full body sits under the final name.
 */
package com.selnetra.core.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BBDownloadManagerTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** A kept partial file is continued with a Range request and completed under its own name. */
    @Test
    public void resumesPartialDownloadWithRange() throws Exception {
        byte[] body = new byte[20000];
        for (int i = 0; i < body.length; i++) {
            // The cast wraps every 256 bytes, so bytes written at the wrong offset differ; byte
            // 7000, for example, is 88.
            body[i] = (byte) i;
        }
        List<String> ranges = new ArrayList<>();
        // Port 0 lets the system pick a free port, which is read back to build the URL below.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/download/1.1.zip", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            ranges.add(range);
            // Removing every non-digit turns bytes=7000- into 7000, the offset where the reply
            // starts.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            // A ranged reply is a 206 carrying the remaining 13000 bytes; a plain one is a 200
            // carrying all 20000.
            exchange.sendResponseHeaders(range == null ? 200 : 206, body.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body, from, body.length - from);
            }
        });
        server.start();
        try {
            File dir = tmp.newFolder("dl");
            // The partial file is the final name plus .download and holds the body's first 7000
            // bytes.
            Files.write(new File(dir, "1.1.zip.download").toPath(), Arrays.copyOf(body, 7000));
            List<String> done = new ArrayList<>();
            BBDownloadManager manager = BBDownloadManager.sharedDownloadManager(dir.getAbsolutePath());
            manager.setDownloadCallback(new BBDownLoadCallback(new IBBDownload() {
                public void onDownloadStart(String file, long size) { }
                public void onDownloading(String file, long size, long received, long speed) { }
                public void onDownloadSuccess(String file) { done.add("success " + file); }
                public void onDownloadFailure(String file, String errMsg) { done.add("failure " + errMsg); }
                public void onDownloadFinish(String file) { }
            }));
            manager.addHandler("http://127.0.0.1:" + server.getAddress().getPort() + "/download/1.1.zip");
            // At most 200 rounds of 25 ms, about five seconds. Idling the main looper delivers any
            // callback posted to it.
            for (int i = 0; i < 200 && done.isEmpty(); i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }

            File saved = new File(dir, "1.1.zip");
            assertEquals(List.of("success " + saved.getAbsolutePath()), done);
            // Exactly one request, already ranged, so the kept bytes were not fetched again.
            assertEquals(List.of("bytes=7000-"), ranges);
            assertArrayEquals(body, Files.readAllBytes(saved.toPath()));
            assertFalse(new File(dir, "1.1.zip.download").exists());
        } finally {
            server.stop(0);
        }
    }
}
