/*
 * Callbacks from a DownloadUrlTask: its item's status changed, its progress, and the task's end.
 */
package com.prinorel.download;

import com.prinorel.model.DownloadItem;

public interface DownloadQueueListener {
    void onStatusChanged(DownloadItem item);
    void onProgress(DownloadItem item);
    void onTaskFinished(AppDownloadManager.DownloadUrlTask task);

}
