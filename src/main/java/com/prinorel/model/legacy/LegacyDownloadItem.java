/*
 * Describes one download in the stored JSON format that MigrationHelper reads back with Gson. It
 * holds the content objects, the system download id, and byte counts plus state and reason codes
 * copied from the platform download manager. Completion is judged from the stored state code
 * alone.
 */
package com.prinorel.model.legacy;

import android.app.DownloadManager;

import com.prinorel.model.api.RecordDownload;
import com.prinorel.model.api.Seldarel;

/**
 * Data object, which holds model information about downloads.
 *
 */
public class LegacyDownloadItem {
    private long completedBytes;
    private int systemReason;
    private int systemState;
    private long totalBytes;
    private Seldarel seldarel;
    private RecordDownload recordDownload;
    /**
     * Id of the system download; MigrationHelper passes it to a DownloadManager query to find the
     * local file.
     */
    private long systemId;


    public LegacyDownloadItem(Seldarel seldarel, RecordDownload recordDownload, long systemId) {
        this.seldarel = seldarel;
        this.recordDownload = recordDownload;
        this.systemId = systemId;
    }


    public long getCompletedBytes() {
        return completedBytes;
    }

    public RecordDownload getRecordDownload() {
        return recordDownload;
    }

    public long getSystemId() {
        return systemId;
    }

    public int getSystemReason() {
        return systemReason;
    }

    public int getSystemState() {
        return systemState;
    }

    public Seldarel getSeldarel() {
        return seldarel;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    /**
     * True only for DownloadManager.STATUS_SUCCESSFUL; pending, running, paused or failed states
     * all return false, whatever the byte counts say.
     */
    public boolean isComplete() {
        return systemState == DownloadManager.STATUS_SUCCESSFUL;
    }

    public void setCompletedBytes(long completedBytes) {
        this.completedBytes = completedBytes;
    }

    public void setSystemReason(int systemReason) {
        this.systemReason = systemReason;
    }

    public void setSystemState(int systemState) {
        this.systemState = systemState;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }
}
