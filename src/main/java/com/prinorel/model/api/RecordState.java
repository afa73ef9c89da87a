/*
 * The state of one format of a record (4 = available).
 */
package com.prinorel.model.api;

public class RecordState {

    private int id;

    public int getId() {
        return id;
    }
}
