/*
 * Holds a list of TV station ids and a list of fields. The ids can be read and replaced, the
 * fields only read, and toString prints both.
 */
package com.prinorel.model;

import java.util.ArrayList;

public class CatchAllChannel {

    private ArrayList<Integer> tvStationIds;
    private ArrayList<String> fields;

    public ArrayList<String> getFields() {
        return fields;
    }

    public ArrayList<Integer> getTvStationIds() {
        return tvStationIds;
    }

    /**
     * Keeps the caller's list itself, so later changes to it show here.
     */
    public void setTvStationIds(ArrayList<Integer> tvStationIds) {
        this.tvStationIds = tvStationIds;
    }

    @Override
    public String toString() {
        return "CatchAllChannel{" +
                "tvStationIds=" + tvStationIds +
                ", fields=" + fields +
                '}';
    }
}
