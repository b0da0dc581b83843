package com.selnetra.core.utils;

/**
 * Download callbacks, each keyed by file name: start with size, progress, success or failure, and
 * finish.
 */
public interface IBBDownload {
    void onDownloadStart(String file, long size);

    void onDownloading(String file, long size, long received, long speed);

    void onDownloadSuccess(String file);

    void onDownloadFailure(String file, String errMsg);

    void onDownloadFinish(String file);
}
