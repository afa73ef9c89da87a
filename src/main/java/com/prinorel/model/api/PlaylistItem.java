/*
 * Links one Playlist entry to its seldarel, the seldarel id, a Record and a full title, all
 * mutable.
 */
package com.prinorel.model.api;

public class PlaylistItem {

    private String fullTitle;
    private Record record;
    private Seldarel seldarel;
    /**
     * Kept apart from the seldarel field, so setSeldarel does not change this id; a caller that
     * replaces one has to keep the other matching.
     */
    private int seldarelId;

    public String getFullTitle() {
        return fullTitle;
    }

    public Record getRecord() {
        return record;
    }

    public Seldarel getSeldarel() {
        return seldarel;
    }

    public int getSeldarelId() {
        return seldarelId;
    }

    public void setFullTitle(String fullTitle) {
        this.fullTitle = fullTitle;
    }

    public void setRecord(Record record) {
        this.record = record;
    }

    public void setSeldarel(Seldarel seldarel) {
        this.seldarel = seldarel;
    }

    public void setSeldarelId(int seldarelId) {
        this.seldarelId = seldarelId;
    }
}
