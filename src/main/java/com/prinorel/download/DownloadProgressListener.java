/*
 * Callbacks for a download's start, overall percentage progress and completion.
 */
package com.prinorel.download;

import com.prinorel.model.DownloadItem;

public interface DownloadProgressListener {
    void onDownloadStarted(DownloadItem item);
    void onDownloadProgress(int progress);
    void onDownloadFinished();
}
