/*
 * Second stage of streamed playback. Once the record arrives, it hides the progress bar and picks
 * the resume position that matches the ad-free choice. It then either asks the user to resume or
 * start over, or calls startPlayback from zero. It reads all playback options through the
 * DownloadFetchCallback that created it, together with the download already fetched.
 */
package com.prinorel.util;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.prinorel.android.NavigationActivity;
import com.prinorel.android.R;
import com.prinorel.model.api.Record;
import com.prinorel.model.api.RecordDownload;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class RecordFetchCallback implements Callback<Record> {

    final DownloadFetchCallback downloadCallback;
    final RecordDownload download;

    RecordFetchCallback(DownloadFetchCallback downloadCallback, RecordDownload download) {
        this.downloadCallback = downloadCallback;
        this.download = download;
    }

    public void onRecordLoaded(Record record, Response response) {
        downloadCallback.activity.getProgressBar().setVisibility(View.GONE);

        // The ad-free position replaces the default one only when ad-free playback was chosen,
        // because each version has its own stored position.
        int resumePosition = record.getResumePositions().getDefaultPosition();
        if (downloadCallback.adFree) {
            resumePosition = record.getResumePositions().getAdFree();
        }

        // Positions are in seconds, so 3725 shows as 01:02:05. Zero or less skips the dialog.
        if (resumePosition > 0) {
            int hours = resumePosition / 3600;
            int minutes = (resumePosition % 3600) / 60;
            int seconds = resumePosition % 60;
            final String position = String.format("%02d:%02d:%02d", hours, minutes, seconds);
            AlertDialog.Builder dialog = new AlertDialog.Builder(downloadCallback.activity);
            dialog.setTitle(downloadCallback.activity.getString(R.string.resume_title));
            dialog.setMessage(String.format(downloadCallback.activity.getString(R.string.resume_msg), position));
            // Resume keeps the position and Start over passes 0. Both reuse this download, so no
            // second URL request is made.
            dialog.setPositiveButton(downloadCallback.activity.getString(R.string.resume),
                    new ResumeClickListener(this, resumePosition));
            dialog.setNegativeButton(downloadCallback.activity.getString(R.string.start_over),
                    new StartOverClickListener(this));
            dialog.show();
        } else {
            PlaybackHelper.startPlayback(downloadCallback.activity, downloadCallback.seldarel, downloadCallback.playerMode,
                    downloadCallback.isAvi, downloadCallback.castConnected, downloadCallback.adFree, 0, download);
        }

    }

    @Override
    public void failure(RetrofitError retrofitError) {
        // Failure still hides the progress bar shown by fetchDownloadAndPlay.
        downloadCallback.activity.getProgressBar().setVisibility(View.GONE);
        downloadCallback.activity.showMessage(downloadCallback.activity.getString(R.string.no_download_available));
    }

    @Override
    public void success(Record record, Response response) {
        onRecordLoaded(record, response);
    }
}
