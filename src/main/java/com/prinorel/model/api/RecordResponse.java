/*
 * Result of a record request: a success flag, the seldarel id it concerns and any ApiError
 * entries, all read-only.
 */
package com.prinorel.model.api;

import java.util.ArrayList;

public class RecordResponse {
    private boolean success;
    private int seldarelId;
    /**
     * Null until assigned, since nothing here initializes it; getErrors returns this same list
     * rather than a copy.
     */
    private ArrayList<ApiError> errors;

    public ArrayList<ApiError> getErrors() {
        return errors;
    }

    public int getSeldarelId() {
        return seldarelId;
    }

    public boolean isSuccess() {
        return success;
    }

    @Override
    public String toString() {
        return "RecordResponse{" +
                "seldarelId=" + seldarelId +
                ", success=" + success +
                ", errors=" + errors +
                '}';
    }
}
