/*
 * Keeps one process-wide list of playback listeners and sends progress and status events to each
 * of them, in the order they were added.
 */
package com.prinorel.util;

import java.util.ArrayList;
import java.util.List;

public class ListenerRegistry {

    public static interface PlaybackListener {
        void onStatusChanged(int seldarelId, boolean recordExists);

        void onProgress(int seldarelId);
    }

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static ListenerRegistry instance = new ListenerRegistry();

    private ListenerRegistry() {
    }

    public static ListenerRegistry getInstance() {
        return instance;
    }

    private List<PlaybackListener> listeners = new ArrayList<>();

    public void addListener(PlaybackListener listener) {
        // A listener already in the list (by equals) is not added again, so it is notified once
        // per event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void notifyProgress(int seldarelId) {
        for (PlaybackListener listener : listeners) {
            listener.onProgress(seldarelId);
        }
    }

    public void notifyStatusChanged(int seldarelId, boolean recordExists) {
        for (PlaybackListener listener : listeners) {
            listener.onStatusChanged(seldarelId, recordExists);
        }
    }

    public void removeListener(PlaybackListener listener) {
        listeners.remove(listener);
    }
}
