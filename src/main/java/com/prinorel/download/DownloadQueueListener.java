/*
 * Callbacks for items entering or leaving the download queue, plus registering a DownloadUrlTask.
 */
package com.prinorel.download;

import com.prinorel.model.DownloadItem;

public interface DownloadQueueListener {
    void onItemAdded(DownloadItem item);
    void onItemRemoved(DownloadItem item);
    void addListener(AppDownloadManager.DownloadUrlTask task);

}
