/*
 * Describes a recording request: seldarel ids plus lead and follow-up times. The no-argument
 * constructor leaves the list null and both times 0, for filling through setters. The other takes
 * the times from a RecordBuffer.
 */
package com.prinorel.model;

import com.prinorel.model.api.RecordBuffer;

import java.util.ArrayList;

public class RecordOrder {

    private ArrayList<Integer> seldarelIds;
    private int leadTime;
    private int followUpTime;

    public RecordOrder(){
    }

    /**
     * The buffer must be non-null. Its two times are copied once, so later changes to it are not
     * seen, while the id list is shared with the caller.
     */
    public RecordOrder(ArrayList<Integer> seldarelIds, RecordBuffer recordBuffer){
        this.seldarelIds = seldarelIds;
        this.leadTime = recordBuffer.getLeadTime();
        this.followUpTime = recordBuffer.getFollowUpTime();
    }

    public int getFollowUpTime() {
        return followUpTime;
    }

    public int getLeadTime() {
        return leadTime;
    }

    public ArrayList<Integer> getSeldarelIds() {
        return seldarelIds;
    }

    public void setFollowUpTime(int followUpTime) {
        this.followUpTime = followUpTime;
    }

    public void setLeadTime(int leadTime) {
        this.leadTime = leadTime;
    }

    public void setSeldarelIds(ArrayList<Integer> seldarelIds) {
        this.seldarelIds = seldarelIds;
    }

    @Override
    public String toString() {
        return "RecordOrder{" +
                "seldarelIds=" + seldarelIds +
                ", leadTime=" + leadTime +
                ", followUpTime=" + followUpTime +
                '}';
    }
}
