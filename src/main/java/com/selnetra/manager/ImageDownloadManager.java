/*
 * Downloads a persisted queue of image files one at a time, copies each finished file into the
 * current resource-version folder, and announces progress through local broadcasts. The queue is
 * restored from DownloadUtils at construction and written back after every change, so it survives
 * restarts. startDownload takes the head of the queue. The download callbacks finish it through
 * completeDownload, which removes the file and calls startDownload again, forming a chain until
 * the queue is empty. Names with the category prefix are always fetched again; other files are
 * skipped when their destination copy already exists.
 */
package com.selnetra.manager;

import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.selnetra.EasyOrder;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.core.utils.BBDownLoadCallback;
import com.selnetra.core.utils.BBDownloadManager;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.DownloadUtils;
import com.selnetra.core.utils.FileUtils;
import com.selnetra.core.utils.IBBDownload;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * @ClassName: ImageDownloadManager
 * @Description: 图片下载管理
 */
public class ImageDownloadManager implements IBBDownload {
    /**
     * Minimum gap in milliseconds (one minute) between resource-updated broadcasts while files
     * remain queued.
     */
    private static final long NOTIFICATION_TIME_INTERVAL = 60 * 1000;
    private static final String CATEGORY_IMAGE_PREFIX = "cat";
    private static final String CATEGORY_FOLDER = "type";
    private static final String ITEM_FOLDER = "dish";

    private static ImageDownloadManager m_Manager;

    /**
     * Set when a download replaced a destination file; cleared once the resource-updated broadcast
     * is sent.
     */
    private boolean m_HasNotification;
    /**
     * True while startDownload itself completes an already-present file, so completeDownload does
     * not call back into startDownload; the enclosing loop moves to the next file instead.
     */
    private boolean m_SkipRestart;
    private List<String> m_ImageFileList;
    private long m_LastNotifyTime;

    public static ImageDownloadManager getInstance() {
        if (m_Manager == null) {
            m_Manager = new ImageDownloadManager();
        }
        return m_Manager;
    }

    private ImageDownloadManager() {
        Set<String> fileSet = DownloadUtils.getDownloadingImageFiles();
        m_ImageFileList = new ArrayList<>(fileSet);
        // Starting the clock at construction means the first resource-updated broadcast waits for
        // a full minute or an empty queue.
        m_LastNotifyTime = System.currentTimeMillis();
        m_HasNotification = false;
    }

    public void addDownloadImageFileList(List<String> list) {
        if (list != null && !list.isEmpty()) {
            m_ImageFileList.addAll(list);
            // Passing the list through a HashSet drops duplicates, but queue order afterwards
            // follows set iteration rather than insertion order.
            Set<String> fileSet = new HashSet<>(m_ImageFileList);
            m_ImageFileList = new ArrayList<>(fileSet);
            DownloadUtils.setDownloadingImageFiles(fileSet);

            Intent intent = new Intent("event.imageFile.newDownload");
            LocalBroadcastManager.getInstance(EasyOrder.getInstance()).sendBroadcast(intent);
        }
    }

    public void startDownload() {
        while (!m_ImageFileList.isEmpty()) {
            String fileName = m_ImageFileList.get(0);
            File dstFile = getDstFile(fileName);
            // Category images are always downloaded again; other files are fetched only if the
            // destination copy is missing. The method returns after starting one download, and the
            // callbacks continue the chain.
            if (fileName.startsWith(CATEGORY_IMAGE_PREFIX) || !dstFile.exists()) {
                String downloadUrl = getDownloadUrl(fileName);
                BBDownloadManager downloadManager = BBDownloadManager.sharedDownloadManager(ConstantsValue.CACHE_SAVE_PATH);
                downloadManager.setDownloadCallback(new BBDownLoadCallback(this));
                downloadManager.continueHandler(downloadUrl);
                downloadManager.addHandler(downloadUrl);
                Log.e("Start download file", fileName);
                return;
            } else {
                Log.e("Existed file", fileName);
                m_SkipRestart = true;
                try {
                    completeDownload(fileName);
                } finally {
                    m_SkipRestart = false;
                }
            }
        }
    }

    public void pauseDownload() {
        BBDownloadManager.sharedDownloadManager(ConstantsValue.CACHE_SAVE_PATH).pauseAllHandler();
    }

    public void completeDownload(String fileName) {
        m_ImageFileList.remove(fileName);
        Set<String> fileSet = new HashSet<>(m_ImageFileList);
        DownloadUtils.setDownloadingImageFiles(fileSet);

        Intent intent = new Intent("event.imageFile.downloaded");
        LocalBroadcastManager.getInstance(EasyOrder.getInstance()).sendBroadcast(intent);

        if (m_HasNotification) {
            long now = System.currentTimeMillis();
            // Example: with files still queued and the last notice 30 s ago, the broadcast is
            // held; at 61 s, or when the queue empties, it fires.
            if (m_ImageFileList.isEmpty() || (now - m_LastNotifyTime) > NOTIFICATION_TIME_INTERVAL) {
                m_HasNotification = false;
                m_LastNotifyTime = now;

                intent = new Intent("event.itemRsc.updated");
                LocalBroadcastManager.getInstance(EasyOrder.getInstance()).sendBroadcast(intent);
                Log.e("Notify rsc updated", fileName);
            }
        }

        if (!m_SkipRestart) {
            startDownload();
        }
    }

    public void stopDownload() {
        // Removes the download handler of every queued file, then empties both the in-memory queue
        // and the persisted one.
        for (String fileName : m_ImageFileList) {
            String downloadUrl = getDownloadUrl(fileName);
            BBDownloadManager downloadManager = BBDownloadManager.sharedDownloadManager(ConstantsValue.CACHE_SAVE_PATH);
            downloadManager.deleteHandler(downloadUrl);
        }
        m_ImageFileList.clear();
        DownloadUtils.setDownloadingImageFiles(new HashSet<String>());
    }

    private static String getDownloadUrl(String fileName) {
        // Example: "cat1.png" maps to .../Image/<account>/type/cat1.png; any other name goes under
        // the dish folder.
        String folder = fileName.startsWith(CATEGORY_IMAGE_PREFIX) ? CATEGORY_FOLDER : ITEM_FOLDER;
        return ConstantsValue.CLOUD_SERVER_URL + "Image/" + CommonUtils.getAccount() + "/" + folder + "/" + fileName;
    }

    public int getDownloadingFileCount() {
        return m_ImageFileList.size();
    }

    private static File getDownloadedFile(String fileName) {
        return new File(ConstantsValue.CACHE_SAVE_PATH + fileName);
    }

    private static File getDstFile(String fileName) {
        // The destination sits under a folder named after the current item resource version, apart
        // from the raw download path built by getDownloadedFile.
        String filePath = DownloadUtils.getCurrentItemRscVer() + "/" + fileName;
        return new File(ConstantsValue.CACHE_SAVE_PATH + filePath);
    }

    @Override
    public void onDownloadStart(String url, long totalSize) {
        String fileName = FileUtils.getFileName(url);
        File dstFile = getDstFile(fileName);

        // If the server-reported size equals the existing destination file, the transfer is
        // dropped and the file is treated as complete.
        if (dstFile.exists() && dstFile.length() == totalSize) {
            Log.e("Duplicated file", fileName);

            BBDownloadManager downloadManager = BBDownloadManager.sharedDownloadManager(ConstantsValue.CACHE_SAVE_PATH);
            downloadManager.deleteHandler(url);

            completeDownload(fileName);
        }
    }

    @Override
    public void onDownloading(String url, long length, long compeleteNumber, long speed) {
    }

    @Override
    public void onDownloadSuccess(String url) {
        String fileName = FileUtils.getFileName(url);
        Log.e("Finish download file", fileName);

        File downloadedFile = getDownloadedFile(fileName);
        File dstFile = getDstFile(fileName);

        if (downloadedFile.exists()) {
            // The destination is replaced only when it is absent or differs in length, and only
            // then is a resource update flagged; the temporary download is deleted either way.
            if (!dstFile.exists() || dstFile.length() != downloadedFile.length()) {
                FileUtils.delete(dstFile);
                FileUtils.copyFile(downloadedFile, dstFile);
                m_HasNotification = true;
            }
        }
        FileUtils.delete(downloadedFile);
        completeDownload(fileName);
    }

    @Override
    public void onDownloadFinish(String filePath) {
    }

    @Override
    public void onDownloadFailure(String url, String error) {
        String fileName = FileUtils.getFileName(url);
        Log.e("Download failure", fileName);

        File dstFile = getDstFile(fileName);
        // Failures for files that would still need downloading and that pass
        // DishInfoManager.isValidImage are only logged and stay at the head of the queue; all
        // others are dropped and the next file starts.
        if ((fileName.startsWith(CATEGORY_IMAGE_PREFIX) || !dstFile.exists()) && DishInfoManager.isValidImage(fileName)) {
            Log.e("Retry download", fileName);
        } else {
            m_ImageFileList.remove(fileName);
            DownloadUtils.setDownloadingImageFiles(new HashSet<>(m_ImageFileList));
            startDownload();
        }
    }
}
