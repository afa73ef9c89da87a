/*
 * The Adjust attribution and device ids, posted to the tracking endpoint.
 */
package com.prinorel.model.api;

/**
 * Each field starts null and stays null unless its setter is called, so any attribute a caller
 * never sets stays null.
 */
public class AdjustAttributionData {

    private String adGroup;
    private String adjustDeviceId;
    private String campaign;
    private String clickLabel;
    private String creative;
    private String network;
    private String trackerName;
    private String trackerToken;
    /**
     * The two device ids are set independently of the attribution values and of each other, so
     * either may stay null while the rest are filled.
     */
    private String androidId;
    private String googlePlayAdvertiserId;

    /**
     * Each setter overwrites its field without any check, and passing null sets the field back to
     * unset.
     */
    public void setAdGroup(String adGroup) {
        this.adGroup = adGroup;
    }

    public void setAdjustDeviceId(String adjustDeviceId) {
        this.adjustDeviceId = adjustDeviceId;
    }

    public void setCampaign(String campaign) {
        this.campaign = campaign;
    }

    public void setClickLabel(String clickLabel) {
        this.clickLabel = clickLabel;
    }

    public void setCreative(String creative) {
        this.creative = creative;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public void setTrackerName(String trackerName) {
        this.trackerName = trackerName;
    }

    public void setTrackerToken(String trackerToken) {
        this.trackerToken = trackerToken;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public void setGooglePlayAdvertiserId(String googlePlayAdvertiserId) {
        this.googlePlayAdvertiserId = googlePlayAdvertiserId;
    }
}
