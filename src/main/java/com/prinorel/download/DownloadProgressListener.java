/*
 * Callbacks for a change to one download, the overall percentage progress and completion.
 */
package com.prinorel.download;

import com.prinorel.model.DownloadItem;

public interface DownloadProgressListener {
    void onDownloadChanged(DownloadItem item);
    void onDownloadProgress(int progress);
    void onDownloadFinished();
}
