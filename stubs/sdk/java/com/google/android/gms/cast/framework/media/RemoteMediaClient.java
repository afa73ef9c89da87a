// Stand-in for the Google Cast SDK (not served): controls the media of a cast session. It keeps
// the loaded media, its position (running on with the clock while it plays) and whether it plays
// in memory, and tells its listeners.
package com.google.android.gms.cast.framework.media;

import android.os.SystemClock;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaStatus;

import java.util.ArrayList;
import java.util.List;

public class RemoteMediaClient {
    private final List<Listener> listeners = new ArrayList<>();
    private MediaInfo mediaInfo;
    private long position;
    private long playingSince = -1;

    public interface Listener {
        void onStatusUpdated();

        void onMetadataUpdated();

        void onQueueStatusUpdated();

        void onPreloadStatusUpdated();

        void onSendingRemoteMediaRequest();

        void onAdBreakStatusUpdated();
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    /** Null until media is loaded. */
    public MediaStatus getMediaStatus() {
        if (mediaInfo == null) {
            return null;
        }
        return new MediaStatus(playingSince < 0 ? position : position + SystemClock.elapsedRealtime() - playingSince);
    }

    public boolean isPaused() {
        return mediaInfo != null && playingSince < 0;
    }

    public void load(MediaInfo mediaInfo, MediaLoadOptions options) {
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onSendingRemoteMediaRequest();
        }
        this.mediaInfo = mediaInfo;
        position = options.getPlayPosition();
        playingSince = options.getAutoplay() ? SystemClock.elapsedRealtime() : -1;
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onMetadataUpdated();
        }
        statusUpdated();
    }

    public void pause() {
        position = getMediaStatus().getStreamPosition();
        playingSince = -1;
        statusUpdated();
    }

    private void statusUpdated() {
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onStatusUpdated();
        }
    }
}
