/*
 * Dialog button handler that starts the same download from position 0, using the options held by
 * its RecordFetchCallback.
 */
package com.prinorel.util;

import android.content.DialogInterface;

class StartOverClickListener implements DialogInterface.OnClickListener {
    final RecordFetchCallback owner;

    StartOverClickListener(RecordFetchCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PlaybackHelper.startPlayback(owner.downloadCallback.activity, owner.downloadCallback.seldarel,
                owner.downloadCallback.playerMode, owner.downloadCallback.isAvi, owner.downloadCallback.castConnected,
                owner.downloadCallback.adFree, 0, owner.download);
        // Cancelling after startPlayback closes the dialog once playback has been requested.
        dialog.cancel();
    }
}
