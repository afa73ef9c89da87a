/*
 * Mutable pair of an ad-free flag and a resume position; the boxed position can be null, while
 * adFree starts as false.
 */
package com.prinorel.model.api;

public class SetRecordResume {
    private boolean adFree;
    private Integer position;

    public boolean getAdFree() {
        return adFree;
    }

    public Integer getPosition() {
        return position;
    }

    public void setAdFree(boolean adFree) {
        this.adFree = adFree;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }
}
