// Stand-in for the Adjust SDK (not served): one event to track, named by its event token.
package com.adjust.sdk;

public class AdjustEvent {
    private final String eventToken;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    /** Stand-in only: lets tests tell the tracked events apart. */
    public String getEventToken() {
        return eventToken;
    }
}
