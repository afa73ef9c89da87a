/*
 * A named, numbered group of TvStation entries, read-only; the list is returned as held, not
 * copied.
 */
package com.prinorel.model.api;

import java.util.List;

public class TvStationGroup {

    private int id;
    private String name;
    private List<TvStation> tvStations;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<TvStation> getTvStations() {
        return tvStations;
    }

    /**
     * Prints each station in full through TvStation.toString, so a large group gives long output.
     */
    @Override
    public String toString() {
        return "TvStationGroup{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", tvStations=" + tvStations +
                '}';
    }
}
