// Stand-in for the Google Cast SDK (not served): the state of the media on the receiver.
package com.google.android.gms.cast;

public class MediaStatus {
    private final long streamPosition;

    public MediaStatus(long streamPosition) {
        this.streamPosition = streamPosition;
    }

    /** Position in milliseconds. */
    public long getStreamPosition() {
        return streamPosition;
    }
}
