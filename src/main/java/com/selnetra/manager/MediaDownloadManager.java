/*
 * Syncs media files from a file server into the local cache folder. start fetches a map of file
 * names to expected byte lengths. The success callback queues names whose paths stay inside the
 * cache folder and whose local copy is missing or of the wrong length, then downloads them one at
 * a time into a staging folder. Each finished file is moved to a destination path, which for png
 * and mp4 names is renamed by suffix rules. completeDownload removes the head of the queue and
 * starts the next, and a listener receives start, per-file progress, success and failure.
 */
package com.selnetra.manager;

import android.content.Context;
import android.util.Log;

import com.selnetra.EasyOrder;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.FileUtils;
import com.selnetra.core.utils.StrUtils;
import com.selnetra.http.request.FetchMediaFilesRequest;
import com.ta.util.http.AsyncHttpClient;
import com.ta.util.http.FileHttpResponseHandler;
import com.ta.util.http.RequestParams;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * @ClassName: MediaDownloadManager
 * @Description: 下载所有媒体文件
 */
public class MediaDownloadManager implements FetchMediaFilesRequest.FetchMediaFilesListener {
    /**
     * Staging folder for downloads in progress; it is deleted before each batch starts.
     */
    private static final String DOWNLOAD_ROOT = ConstantsValue.CACHE_SAVE_PATH + "tmp";
    private static final int MAX_RETRY = 3;
    private static MediaDownloadManager m_Manager;

    private final AsyncHttpClient m_AsyncHttpClient;
    private final Context m_Context;

    /**
     * Queue of server file names still to fetch; index 0 is the file in progress.
     */
    private final List<String> m_DownloadPathList;
    private FileHttpResponseHandler m_FileHandler;
    private MediaDownloadListener m_Listener;
    private Map<String, Integer> m_MediaFileMap;

    /**
     * Queue length when the batch started, used to turn the remaining count into a 1-based file
     * index for progress.
     */
    private int m_DownloadFileTotal;
    /**
     * Retries used for the current head file; reset whenever a file is started without the retry
     * flag.
     */
    private int m_RetryCount = 0;

    public static MediaDownloadManager getInstance() {
        if (m_Manager == null) {
            m_Manager = new MediaDownloadManager();
        }
        return m_Manager;
    }

    private MediaDownloadManager() {
        m_Context = EasyOrder.getInstance().getApplicationContext();
        m_AsyncHttpClient = new AsyncHttpClient();
        m_FileHandler = null;
        m_MediaFileMap = null;
        m_DownloadPathList = new ArrayList<>();
    }

    public void setListener(MediaDownloadListener listener) {
        m_Listener = listener;
    }

    public void start() {
        FetchMediaFilesRequest request = new FetchMediaFilesRequest(m_Context, this);
        request.fetchMediaFiles();
    }

    private void startDownload() {
        startDownload(false);
    }

    private void startDownload(boolean isRetry) {
        if (m_DownloadPathList.isEmpty()) {
            Log.i("startDownload", "Download completed");
            if (m_Listener != null) {
                m_Listener.onDownloadSuccess();
            }
            return;
        }

        String fileName = m_DownloadPathList.get(0);
        File dstFile = getDstFile(fileName);
        // A destination file with exactly the expected length is skipped without a request; a
        // missing map entry gives null, so that file is downloaded.
        if (dstFile.exists()) {
            Integer length = m_MediaFileMap.get(fileName);
            if (length != null && length == dstFile.length()) {
                Log.i("Existed file", fileName);
                completeDownload(false);
                return;
            }
        }

        if (!isRetry) {
            m_RetryCount = 0;
        }

        String filePath = DOWNLOAD_ROOT;
        // If the staging directory can't be created, the file is logged and dropped from the
        // queue, and the next one starts.
        if (!FileUtils.createParentDirectory(filePath, fileName)) {
            ErrorLogManager.logSystemError("Create download file dir failure:" + fileName);
            completeDownload(false);
            return;
        }

        String downloadUrl = getDownloadUrl();
        // Every file uses the same endpoint, and the name is sent as the fileName request
        // parameter.
        RequestParams params = new RequestParams("fileName", fileName);
        m_FileHandler = new FileHttpResponseHandler(downloadUrl, filePath, fileName) {
            // The first progress callback reports the start and may cancel the transfer; later
            // ones report progress only.
            private boolean m_IsStarted = false;

            @Override
            public void onProgress(long totalSize, long currentSize, long speed) {
                super.onProgress(totalSize, currentSize, speed);
                if (m_IsStarted) {
                    onDownloading(fileName, totalSize, currentSize);
                } else {
                    onDownloadStart(fileName, totalSize);
                    m_IsStarted = true;
                }
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                completeDownload(true);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);
                // A null throwable is reported with an empty message.
                String error = t != null ? t.getLocalizedMessage() : "";
                onDownloadFailure(fileName, error);
            }
        };

        m_AsyncHttpClient.download(downloadUrl, params, m_FileHandler);
        Log.i("Start download file", fileName);
    }

    public void completeDownload(boolean success) {
        // Removes the head of the queue, so the queue must be non-empty.
        String fileName = m_DownloadPathList.get(0);
        m_DownloadPathList.remove(fileName);

        if (success) {
            File dstFile = getDstFile(fileName);
            File downloadedFile = getDownloadedFile(fileName);

            // An invalid download is deleted and failure is reported, which ends the chain:
            // startDownload is not called and the remaining files stay queued.
            if (!FileUtils.isValidFile(downloadedFile)) {
                FileUtils.delete(downloadedFile);
                notifyDownloadFailure();
                return;
            }

            // An existing destination is deleted before copying; otherwise its parent directories
            // are created, and a failure there is only logged.
            if (dstFile.exists()) {
                FileUtils.delete(dstFile);
            } else if (!FileUtils.createParentDirectory(dstFile)) {
                ErrorLogManager.logSystemError("createParentDirectory failure:" + dstFile.getPath());
            }
            FileUtils.copyFile(downloadedFile, dstFile);
            FileUtils.delete(downloadedFile);
        }

        startDownload();
    }

    private static String getDownloadUrl() {
        return "http://" + CommonUtils.getFileServerIP() + ":7080/media";
    }

    private static File getDownloadedFile(String fileName) {
        return new File(ConstantsValue.CACHE_SAVE_PATH + "tmp/" + fileName);
    }

    private static File getDstFile(String fileName) {
        // Names without a png or mp4 extension keep their server path unchanged.
        if (!isIOSFile(fileName)) {
            return new File(ConstantsValue.CACHE_SAVE_PATH + fileName);
        }

        String relativePath = fileName;
        String localName = StrUtils.getLastPathComponent(relativePath);
        // Example: "a/item_img.png" becomes "a/item.prv", "a/menu_thn.png" becomes "a/menu.thun",
        // "a/x_thn.png" becomes "a/x.thn", and "a/v_vdo.mp4" becomes "a/v.vdo".
        if (localName.contains("_img")) {// 大图
            localName = localName.replace("_img", "");
            localName = localName.replace(".png", ".prv");
        } else if (localName.contains("_thn")) {// 缩略图
            localName = localName.replace("_thn", "");
            if (localName.contains("launch_screen") || localName.contains("slideshow")
                    || localName.contains("background") || localName.contains("menu")) {
                localName = localName.replace(".png", ".thun");
            } else {
                localName = localName.replace(".png", ".thn");
            }
        } else if (localName.contains("_vdo")) {
            localName = localName.replace("_vdo", "");
            localName = localName.replace(".mp4", ".vdo");
        }

        // Example: "launch_screen_thn.png" becomes "launch_screen.thun" above, then "launch.thun"
        // here.
        if (localName.contains("launch_screen")) {
            localName = localName.replace("launch_screen", "launch");
        } else if (localName.contains("slideshow")) {
            localName = localName.replace("slideshow", "slide");
        }

        // String.replace acts on every occurrence of the last component's text within the path.
        relativePath = relativePath.replace(StrUtils.getLastPathComponent(relativePath), localName);
        return new File(ConstantsValue.CACHE_SAVE_PATH + relativePath);
    }

    private static boolean isInsideCacheFolder(File file) {
        try {
            String base = new File(ConstantsValue.CACHE_SAVE_PATH).getCanonicalPath();
            String path = file.getCanonicalPath();
            // Compares canonical paths, so ".." segments and symbolic links are resolved; the
            // trailing separator keeps a sibling such as "cache2" from matching the base "cache".
            // An IOException counts as outside.
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private static boolean isIOSFile(String fileName) {
        String fileExtension = StrUtils.getFileExtension(fileName);
        return fileExtension.equals("png") || fileExtension.equals("mp4");
    }

    protected void onDownloadStart(String fileName, long totalSize) {
        Log.i("onDownloadStart", "fileName:" + fileName + "; totalSize:" + totalSize);

        File dstFile = getDstFile(fileName);
        // A destination that already has the server-reported size cancels the transfer via
        // setInterrupt and moves on without copying.
        if (dstFile.exists() && dstFile.length() == totalSize) {
            Log.i("Duplicated file", fileName);
            m_FileHandler.setInterrupt(true);
            m_FileHandler = null;
            completeDownload(false);
        } else {
            onDownloading(fileName, totalSize, 0);
        }
    }

    protected void onDownloading(String fileName, long totalSize, long currentSize) {
        Log.i("onDownloading", "fileName:" + fileName + "; totalSize:" + totalSize + "; currentSize:" + currentSize);

        if (m_Listener != null) {
            // Example: 10 files in the batch with 7 still queued gives index 10 - 7 + 1 = 4.
            int index = m_DownloadFileTotal - m_DownloadPathList.size() + 1;
            m_Listener.onDownloadProgress(index, totalSize, currentSize);
        }
    }

    protected void onDownloadFailure(String fileName, String error) {
        Log.e("Download failure", fileName);
        ErrorLogManager.logNetworkError(error);
        // Three retries follow the first failure, four attempts in all. After that, failure is
        // reported and the chain stops with the file still queued; each failure also logs a
        // network error.
        if (m_RetryCount == MAX_RETRY) {
            notifyDownloadFailure();
        } else {
            ++m_RetryCount;
            startDownload(true);
        }
    }

    private void notifyDownloadFailure() {
        if (m_Listener != null) {
            m_Listener.onDownloadFailure();
        }
    }

    @Override
    public void onFetchMediaFilesSuccess(FetchMediaFilesRequest request, Map<String, Integer> mediaFileMap) {
        Log.i("fetchMediaFiles", "onFetchMediaFilesSuccess");
        m_MediaFileMap = mediaFileMap;
        m_DownloadPathList.clear();

        for (Map.Entry<String, Integer> item : m_MediaFileMap.entrySet()) {
            String fileName = item.getKey();
            int length = item.getValue();
            File file = new File(ConstantsValue.CACHE_SAVE_PATH + fileName);
            // Entries whose server path, destination path or staging path resolves outside the
            // cache folder are logged and skipped.
            if (!isInsideCacheFolder(file) || !isInsideCacheFolder(getDstFile(fileName))
                    || !isInsideCacheFolder(getDownloadedFile(fileName))) {
                ErrorLogManager.logSystemError("Invalid media file path:" + fileName);
                continue;
            }
            File dstFile = getDstFile(fileName);
            if (!dstFile.exists() || dstFile.length() != length) {
                m_DownloadPathList.add(fileName);
            }
        }

        m_DownloadFileTotal = m_DownloadPathList.size();
        if (m_Listener != null) {
            m_Listener.onDownloadStart(m_DownloadFileTotal);
        }
        // Clears any staging leftovers before the first download.
        FileUtils.delete(DOWNLOAD_ROOT);
        startDownload();
    }

    @Override
    public void onFetchMediaFilesFailure(FetchMediaFilesRequest request, String error) {
        Log.e("fetchMediaFiles", "onFetchMediaFilesFailure:" + error);
        if (m_Listener != null) {
            m_Listener.onDownloadFailure();
        }
    }

    public Set<String> getMediaFileSet() {
        Set<String> fileSet = new HashSet<>();
        // Needs a prior successful fetch. It covers every map entry, including those the fetch
        // step skipped, and strips the CACHE_SAVE_PATH text from each absolute destination path.
        for (Map.Entry<String, Integer> item : m_MediaFileMap.entrySet()) {
            File file = getDstFile(item.getKey());
            String filePath = file.getAbsolutePath().replace(ConstantsValue.CACHE_SAVE_PATH, "");
            fileSet.add(filePath);
        }
        return fileSet;
    }

    /**
     * onDownloadStart receives the number of files queued, and onDownloadProgress the 1-based
     * position of the current file in the batch.
     */
    public interface MediaDownloadListener {
        void onDownloadStart(int total);

        void onDownloadProgress(int index, long totalSize, long currentSize);

        void onDownloadSuccess();

        void onDownloadFailure();
    }
}
