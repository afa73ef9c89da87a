// Stand-in for the Google Cast SDK (not served): controls the media of a cast session. It keeps
// the loaded media, its position and whether it plays in memory, and tells its listeners.
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaStatus;

import java.util.ArrayList;
import java.util.List;

public class RemoteMediaClient {
    private final List<Listener> listeners = new ArrayList<>();
    private MediaInfo mediaInfo;
    private MediaStatus mediaStatus;
    private boolean playing;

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

    /** Null until media is loaded. */
    public MediaStatus getMediaStatus() {
        return mediaStatus;
    }

    public boolean isPaused() {
        return mediaStatus != null && !playing;
    }

    public void load(MediaInfo mediaInfo, MediaLoadOptions options) {
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onSendingRemoteMediaRequest();
        }
        this.mediaInfo = mediaInfo;
        playing = options.getAutoplay();
        mediaStatus = new MediaStatus(options.getPlayPosition());
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onMetadataUpdated();
            listener.onStatusUpdated();
        }
    }
}
