/*
 * One requested format of a Record. It pairs a RecordState and a RecordFormat with a retention
 * date and the uncut and cut sizes, which Record reads to decide availability, HD and size.
 */
package com.prinorel.model.api;

import java.util.Date;

public class RecordRequestedFormat {

    private RecordState recordState;
    private RecordFormat recordFormat;
    private Date retentionDate;
    private int uncutVideoSize;
    private int cutVideoSize;

    public int getCutVideoSize() {
        return cutVideoSize;
    }

    public RecordFormat getRecordFormat() {
        return recordFormat;
    }

    public RecordState getRecordState() {
        return recordState;
    }

    public Date getRetentionDate() {
        return retentionDate;
    }

    public int getUncutVideoSize() {
        return uncutVideoSize;
    }

    /**
     * Leaves out both sizes, so logged output won't show the values getCutVideoSize chooses
     * between.
     */
    @Override
    public String toString() {
        return "RecordRequestedFormat{" +
                "recordState=" + recordState +
                ", recordFormat=" + recordFormat +
                ", retentionDate=" + retentionDate +
                '}';
    }
}
