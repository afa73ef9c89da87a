/*
 * Read-only account data: id, full name, Contract, RecordBuffer, RecordFormat, RetentionTime,
 * Guard and CatchAll. UserSetting(User) takes the Guard and RecordBuffer from here and shares the
 * same objects rather than copies.
 */
package com.prinorel.model.api;

public class User {

    /**
     * A String, unlike the int ids of most other types in this package.
     */
    private String id;
    private String fullName;
    private Contract contract;
    private RecordBuffer recordBuffer;
    private RecordFormat recordFormat;
    private RetentionTime retentionTime;
    private Guard guard;
    private CatchAll catchAll;

    public CatchAll getCatchAll() {
        return catchAll;
    }

    public Contract getContract() {
        return contract;
    }

    public String getFullName() {
        return fullName;
    }

    public Guard getGuard() {
        return guard;
    }

    public String getId() {
        return id;
    }

    public RecordBuffer getRecordBuffer() {
        return recordBuffer;
    }

    public RecordFormat getRecordFormat() {
        return recordFormat;
    }

    public RetentionTime getRetentionTime() {
        return retentionTime;
    }

    /**
     * Prints each nested object through its own toString, so one call shows the contract, buffer
     * and retention settings together.
     */
    @Override
    public String toString() {
        return "User{" +
                "id='" + id + '\'' +
                ", fullName='" + fullName + '\'' +
                ", contract=" + contract +
                ", recordBuffer=" + recordBuffer +
                ", recordFormat=" + recordFormat +
                ", retentionTime=" + retentionTime +
                ", guard=" + guard +
                ", catchAll=" + catchAll +
                '}';
    }
}
