package com.selnetra.core.utils;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Resumable HTTP downloads into one folder. Each URL has one handler (a download task). A file is
 * written as {@code <name>.download} and renamed to {@code <name>} once complete; a paused or
 * failed download keeps its temp file, and the next start for the same URL continues from the
 * temp file's length with a {@code Range: bytes=N-} request.
 * <p>
 * Events go to the {@link BBDownLoadCallback} that was set when the handler was started:
 * start(url, total size), progress(url, total size, bytes so far, bytes per second),
 * success(absolute path of the saved file), failure(url, reason), finish(absolute path of the
 * saved file), stop (after a pause).
 */
public class BBDownloadManager {
    private static final String TAG = "BBDownloadManager";
    private static final String TEMP_FILE_SUFFIX = ".download";
    private static final int CONNECT_TIMEOUT = 15 * 1000;
    private static final int READ_TIMEOUT = 30 * 1000;
    private static final int BUFFER_SIZE = 8 * 1024;
    private static final long PROGRESS_INTERVAL = 500;

    private static final Map<String, BBDownloadManager> s_Managers = new HashMap<>();

    private final String m_SaveDir;
    private final Map<String, DownloadHandler> m_Handlers = new HashMap<>();
    private BBDownLoadCallback m_Callback;

    /**
     * @param saveDir folder the files are saved in
     * @return the one manager of that folder
     */
    public static BBDownloadManager sharedDownloadManager(String saveDir) {
        synchronized (s_Managers) {
            BBDownloadManager manager = s_Managers.get(saveDir);
            if (manager == null) {
                manager = new BBDownloadManager(saveDir);
                s_Managers.put(saveDir, manager);
            }
            return manager;
        }
    }

    private BBDownloadManager(String saveDir) {
        m_SaveDir = saveDir;
    }

    /**
     * Sets the callback that handlers started from now on report to.
     */
    public synchronized void setDownloadCallback(BBDownLoadCallback callback) {
        m_Callback = callback;
    }

    /**
     * Starts downloading {@code url}, unless a handler for it is already running or paused (a
     * paused one is resumed by {@link #continueHandler(String)}).
     */
    public synchronized void addHandler(String url) {
        DownloadHandler handler = m_Handlers.get(url);
        if (handler != null) {
            if (m_Callback != null) {
                m_Callback.sendAddMessage(DownloadUtils.getFileName(url), true);
            }
            return;
        }
        handler = new DownloadHandler(url, m_Callback);
        m_Handlers.put(url, handler);
        if (m_Callback != null) {
            m_Callback.sendAddMessage(DownloadUtils.getFileName(url), false);
        }
        handler.start();
    }

    /**
     * Resumes the paused handler of {@code url} from its temp file. Does nothing when there is no
     * paused handler for it.
     */
    public synchronized void continueHandler(String url) {
        DownloadHandler handler = m_Handlers.get(url);
        if (handler == null || !handler.m_Paused) {
            return;
        }
        DownloadHandler previous = handler;
        handler = new DownloadHandler(url, m_Callback);
        handler.m_Previous = previous;
        m_Handlers.put(url, handler);
        handler.start();
    }

    /**
     * Stops the transfer of {@code url}; the handler and its temp file are kept for
     * {@link #continueHandler(String)}.
     */
    public synchronized void pauseHandler(String url) {
        DownloadHandler handler = m_Handlers.get(url);
        if (handler != null) {
            handler.pause();
        }
    }

    /**
     * Pauses every handler of this manager.
     */
    public synchronized void pauseAllHandler() {
        for (DownloadHandler handler : new ArrayList<>(m_Handlers.values())) {
            handler.pause();
        }
    }

    /**
     * Stops the transfer of {@code url} and forgets its handler. The temp file is kept (see
     * DownloadUtils.deleteTempDownloadFile); no further event of that handler is sent.
     */
    public synchronized void deleteHandler(String url) {
        DownloadHandler handler = m_Handlers.remove(url);
        if (handler != null) {
            handler.cancel();
        }
    }

    private synchronized void removeHandler(DownloadHandler handler) {
        if (m_Handlers.get(handler.m_Url) == handler) {
            m_Handlers.remove(handler.m_Url);
        }
    }

    /**
     * One download of one URL, run on its own thread.
     */
    private class DownloadHandler extends Thread {
        private final String m_Url;
        private final BBDownLoadCallback m_HandlerCallback;
        private volatile boolean m_Paused = false;
        private volatile boolean m_Cancelled = false;
        private volatile HttpURLConnection m_Connection;
        private DownloadHandler m_Previous;

        DownloadHandler(String url, BBDownLoadCallback callback) {
            super("BBDownload");
            m_Url = url;
            m_HandlerCallback = callback;
        }

        void pause() {
            m_Paused = true;
            disconnect();
        }

        void cancel() {
            m_Cancelled = true;
            disconnect();
        }

        private boolean isStopped() {
            return m_Paused || m_Cancelled;
        }

        private void disconnect() {
            HttpURLConnection connection = m_Connection;
            if (connection != null) {
                new Thread(connection::disconnect).start();
            }
        }

        @Override
        public void run() {
            String fileName = DownloadUtils.getFileName(m_Url);
            File dir = new File(m_SaveDir);
            File saveFile = new File(dir, fileName);
            File tempFile = new File(dir, fileName + TEMP_FILE_SUFFIX);
            try {
                if (!dir.exists() && !dir.mkdirs()) {
                    throw new IOException("Cannot create folder " + dir.getAbsolutePath());
                }
                if (m_Previous != null) {
                    m_Previous.join();
                    m_Previous = null;
                }
                download(saveFile, tempFile);
            } catch (Exception e) {
                if (isStopped()) {
                    onStopped();
                    return;
                }
                Log.e(TAG, "Download failed: " + m_Url, e);
                removeHandler(this);
                if (m_HandlerCallback != null) {
                    m_HandlerCallback.sendFailureMessage(m_Url, e.toString());
                    m_HandlerCallback.sendFinishMessage(saveFile.getAbsolutePath());
                }
            } finally {
                m_Connection = null;
            }
        }

        private void onStopped() {
            // A cancelled handler is already forgotten and reports nothing more.
            if (!m_Cancelled && m_HandlerCallback != null) {
                m_HandlerCallback.sendStopMessage();
            }
        }

        private void download(File saveFile, File tempFile) throws IOException {
            long offset = tempFile.exists() ? tempFile.length() : 0;

            HttpURLConnection connection = (HttpURLConnection) new URL(m_Url).openConnection();
            m_Connection = connection;
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setRequestProperty("Accept-Encoding", "identity");
            if (offset > 0) {
                connection.setRequestProperty("Range", "bytes=" + offset + "-");
            }
            if (isStopped()) {
                throw new IOException("stopped");
            }

            int responseCode = connection.getResponseCode();
            boolean append;
            // A file-server tablet (RscFileDownloadController) answers a Range with 200 and the
            // rest of the file, streamed without a length.
            if ((responseCode == HttpURLConnection.HTTP_PARTIAL
                    || (responseCode == HttpURLConnection.HTTP_OK && connection.getContentLength() < 0)) && offset > 0) {
                append = true;
            } else if (responseCode == HttpURLConnection.HTTP_OK) {
                // The server sends the whole file: start again from the beginning.
                append = false;
                offset = 0;
            } else {
                if (responseCode == 416) {
                    // The kept part does not fit the file on the server any more.
                    FileUtils.delete(tempFile);
                }
                connection.disconnect();
                throw new IOException("HTTP " + responseCode);
            }

            long length = connection.getContentLength();
            long totalSize = length >= 0 ? offset + length : -1;
            if (m_HandlerCallback != null) {
                m_HandlerCallback.sendStartMessage(m_Url, totalSize);
            }

            long count = offset;
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(tempFile, append)) {
                byte[] buffer = new byte[BUFFER_SIZE];
                long lastReportTime = System.currentTimeMillis();
                long lastReportCount = count;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    count += n;
                    if (isStopped()) {
                        throw new IOException("stopped");
                    }
                    long now = System.currentTimeMillis();
                    if (now - lastReportTime >= PROGRESS_INTERVAL) {
                        long rate = (count - lastReportCount) * 1000 / (now - lastReportTime);
                        if (m_HandlerCallback != null) {
                            m_HandlerCallback.sendLoadMessage(m_Url, totalSize, count, rate);
                        }
                        lastReportTime = now;
                        lastReportCount = count;
                    }
                }
            } finally {
                connection.disconnect();
            }
            if (isStopped()) {
                throw new IOException("stopped");
            }
            if (totalSize >= 0 && count != totalSize) {
                throw new IOException("Incomplete download: " + count + " of " + totalSize);
            }

            if (saveFile.exists()) {
                FileUtils.delete(saveFile);
            }
            if (!tempFile.renameTo(saveFile)) {
                throw new IOException("Cannot rename " + tempFile.getAbsolutePath());
            }

            removeHandler(this);
            if (m_HandlerCallback != null) {
                m_HandlerCallback.sendLoadMessage(m_Url, totalSize >= 0 ? totalSize : count, count, 0);
                m_HandlerCallback.sendSuccessMessage(saveFile.getAbsolutePath());
                m_HandlerCallback.sendFinishMessage(saveFile.getAbsolutePath());
            }
        }
    }
}
