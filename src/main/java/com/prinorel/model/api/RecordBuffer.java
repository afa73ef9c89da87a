/*
 * Pairs a lead time and a follow-up time for recordings; User and UserSetting both hold one.
 */
package com.prinorel.model.api;

public class RecordBuffer {

    /**
     * Both are plain ints that start at 0, and nothing here rejects negative values.
     */
    private int leadTime;
    private int followUpTime;

    public int getFollowUpTime() {
        return followUpTime;
    }

    public int getLeadTime() {
        return leadTime;
    }

    public void setFollowUpTime(int followUpTime) {
        this.followUpTime = followUpTime;
    }

    public void setLeadTime(int leadTime) {
        this.leadTime = leadTime;
    }

    @Override
    public String toString() {
        return "RecordBuffer{" +
                "leadTime=" + leadTime +
                ", followUpTime=" + followUpTime +
                '}';
    }
}
