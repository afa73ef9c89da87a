/*
 * Dialog button handler that starts playback at the position captured when the dialog was built.
 * It reuses the options and download held by its RecordFetchCallback.
 */
package com.prinorel.util;

import android.content.DialogInterface;

class ResumeClickListener implements DialogInterface.OnClickListener {
    final RecordFetchCallback owner;
    /**
     * In seconds, already chosen between the ad-free and default positions.
     */
    final int resumePosition;

    ResumeClickListener(RecordFetchCallback owner, int resumePosition) {
        this.owner = owner;
        this.resumePosition = resumePosition;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PlaybackHelper.startPlayback(owner.downloadCallback.activity, owner.downloadCallback.seldarel,
                owner.downloadCallback.playerMode, owner.downloadCallback.isAvi, owner.downloadCallback.castConnected,
                owner.downloadCallback.adFree, resumePosition, owner.download);
    }
}
