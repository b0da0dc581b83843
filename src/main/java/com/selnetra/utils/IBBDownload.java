package com.selnetra.utils;

/**
 * File download listener. Downloading management use it to notify download events.
 */
public interface IBBDownload {
    /**
     * Called when downloading the file failed.
     * @param url The file path of downloading file which failed to download.
     * @param reason The reason of failure in string way.
     */
    void onDownloadFailure(String url, String reason);

    /**
     * Called when downloading file completes, it can be successful or failed.
     * @param file The file path of downloading file.
     */
    void onDownloadFinish(String file);

    /**
     * Called on starting to download file.
     * @param file The file path of the file being downloaded, it can be item or skin file.
     * @param size The file size in bytes of the file.
     */
    void onDownloadStart(String file, long size);

    /**
     * Called when downloading completes successfully.
     * @param file The file path of downloading file.
     */
    void onDownloadSuccess(String file);

    /**
     * Called when process of downloading the file is changed.
     * @param file The file path of the file being downloaded.
     * @param rate The download rate.
     * @param totalDownloaded The size of data which has downloaded, in bytes.
     * @param totalSize The file size, in bytes.
     */
    void onDownloading(String file, long rate, long totalDownloaded, long totalSize);
}
