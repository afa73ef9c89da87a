/*
 * Tracks one seldarel download: the record to fetch, destination path, byte counts, ETag, restart
 * flag, playback resume position and duration. It also keeps a DownloadManager status: pending
 * on creation, then running, paused, successful or failed. getProgress derives a percentage from
 * the bytes. checkForAbortedDownloads settles a status left at running once the file is found.
 */
package com.prinorel.model;

import android.app.DownloadManager;

import com.prinorel.model.api.RecordDownload;
import com.prinorel.model.api.Seldarel;

import java.io.File;

public class DownloadItem {

	private Seldarel seldarel;
	private RecordDownload recordDownload;
	private int downloadStatus;
	private long completedBytes;
	private long totalBytes;
	private String eTag;
	private boolean shouldRestart;
	private String downloadDestPath;
	private int resumePosition;
	private long totalDuration;

	public DownloadItem(Seldarel seldarel, RecordDownload recordDownload, String downloadDestPath) {
		this.seldarel = seldarel;
		this.recordDownload = recordDownload;
		// Status 1 makes getProgress report 0 whatever the byte counts.
		this.downloadStatus = DownloadManager.STATUS_PENDING;
		this.completedBytes = 0;
		this.totalBytes = 0;
		this.eTag = "";
		this.shouldRestart = false;
		this.downloadDestPath = downloadDestPath;
		this.resumePosition = 0;
		this.totalDuration = 0;
	}

	public void checkForAbortedDownloads() {
		// A download still marked as in progress whose file exists is set to paused or complete
		if(downloadStatus == DownloadManager.STATUS_RUNNING) {
			File file =  new File(downloadDestPath);
			// A missing file leaves the status at 2.
			if(file.exists()) {
				if(completedBytes != totalBytes) {
					downloadStatus = DownloadManager.STATUS_PAUSED;
				} else if(completedBytes == totalBytes) {
					downloadStatus = DownloadManager.STATUS_SUCCESSFUL;
				}
			}
		}
	}

	public long getCompletedBytes() {
		return completedBytes;
	}

	public String getDownloadDestPath() {
		return downloadDestPath;
	}

	public int getDownloadState() {
		return downloadStatus;
	}

	/**
	 * The id is the seldarel's, so a null seldarel makes this throw.
	 */
	public long getId() {
		return seldarel.getId();
	}

	public int getProgress() {
		if(downloadStatus == DownloadManager.STATUS_PENDING) {
			return 0;
		}
		else {
			// For example, 30 of 120 bytes gives 0.25, so 25. With totalBytes at 0 the result is
			// 100, and truncation turns 199 of 200 into 99.
			double progress = totalBytes != 0 ?((double) completedBytes / (double) totalBytes) : 1;
			return (int) (progress * 100);
		}
	}

	public RecordDownload getRecordDownload() {
		return recordDownload;
	}

	public int getResumePosition() {
		return resumePosition;
	}

	public boolean getShouldRestart() {
		return shouldRestart;
	}

	public Seldarel getSeldarel() {
		return seldarel;
	}

	public long getTotalBytes() {
		return totalBytes;
	}

	public long getTotalDuration() {
		return totalDuration;
	}

	public String geteTag() {
		return eTag;
	}

	public boolean isComplete() {
		return this.downloadStatus == DownloadManager.STATUS_SUCCESSFUL;
	}

	public void setCompletedBytes(long completedBytes) {
		this.completedBytes = completedBytes;
	}

	public void setDownloadStatus(int downloadStatus) {
		this.downloadStatus = downloadStatus;
	}

	public void setResumePosition(int resumePosition) {
		this.resumePosition = resumePosition;
	}

	public void setShouldRestart(boolean shouldRestart) {
		this.shouldRestart = shouldRestart;
	}

	public void setTotalBytes(long totalBytes) {
		this.totalBytes = totalBytes;
	}

	public void setTotalDuration(long totalDuration) {
		this.totalDuration = totalDuration;
	}

	public void seteTag(String eTag) {
		this.eTag = eTag;
	}
}
