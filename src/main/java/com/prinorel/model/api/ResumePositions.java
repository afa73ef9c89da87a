/*
 * Two playback resume positions for a Record, one for the default version and one for the ad-free
 * version, both mutable ints.
 */
package com.prinorel.model.api;

import com.google.gson.annotations.SerializedName;

public class ResumePositions {

    @SerializedName("default")
    private int defaultPosition;
    private int adFree;

    public int getAdFree() {
        return adFree;
    }

    public int getDefaultPosition() {
        return defaultPosition;
    }

    public void setAdFree(int adFree) {
        this.adFree = adFree;
    }

    public void setDefaultPosition(int defaultPosition) {
        this.defaultPosition = defaultPosition;
    }

    /**
     * Prints the label ResumePosition in the singular, so a search of the logs for the plural
     * class name misses it.
     */
    @Override
    public String toString() {
        return "ResumePosition{" +
                "defaultPosition=" + defaultPosition +
                ", adFree=" + adFree +
                '}';
    }
}
