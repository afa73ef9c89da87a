/*
 * Handles the server's answer to a download URL request. On success it starts a second request for
 * the record's resume positions and passes itself and the download to RecordFetchCallback. On
 * failure it hides the progress bar and shows a message. Its fields carry the playback options
 * chosen before the request, so later stages can read them.
 */
package com.prinorel.util;

import android.view.View;

import com.prinorel.android.NavigationActivity;
import com.prinorel.android.R;
import com.prinorel.model.api.RecordDownload;
import com.prinorel.model.api.Seldarel;

import api.ApiManager;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class DownloadFetchCallback implements Callback<RecordDownload> {

    /**
     * RecordFetchCallback and the dialog listeners read these fields. castConnected holds the
     * state captured when the request started and is not checked again.
     */
    final Seldarel seldarel;
    final NavigationActivity activity;
    final boolean adFree;
    final int playerMode;
    final boolean isAvi;
    final boolean castConnected;

    DownloadFetchCallback(Seldarel seldarel, NavigationActivity activity, boolean adFree, int playerMode, boolean isAvi, boolean castConnected) {
        this.seldarel = seldarel;
        this.activity = activity;
        this.adFree = adFree;
        this.playerMode = playerMode;
        this.isAvi = isAvi;
        this.castConnected = castConnected;
    }

    public void onDownloadLoaded(RecordDownload download, Response response) {

        // retrieve resume position of seldarel download
        ApiManager.getLoggedInUserApi().getRecord(seldarel.getId(),
                new RecordFetchCallback(this, download));

    }

    @Override
    public void failure(RetrofitError retrofitError) {
        activity.getProgressBar().setVisibility(View.GONE);
        activity.showMessage(activity.getString(R.string.no_download_available));

    }

    @Override
    public void success(RecordDownload download, Response response) {
        onDownloadLoaded(download, response);
    }

}
