/*
 * Read-only description of a station: id, name, logo and homepage URLs, and whether it can be
 * recorded. ChannelBase, Seldarel and TvStationGroup each hold one.
 */
package com.prinorel.model.api;

public class TvStation {

    private int id;
    private String name;
    private String largeLogoUrl;
    private String smallLogoUrl;
    private String homepageUrl;
    private boolean isRecordable;

    /**
     * Equality uses the id only, so two instances with the same id but different names or URLs
     * compare equal, for example in List.contains over TvStationGroup.getTvStations.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TvStation tvStation = (TvStation) o;
        return id == tvStation.id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    public String getHomepageUrl() {
        return homepageUrl;
    }

    public int getId() {
        return id;
    }

    public String getLargeLogoUrl() {
        return largeLogoUrl;
    }

    public String getName() {
        return name;
    }

    public String getSmallLogoUrl() {
        return smallLogoUrl;
    }

    /**
     * Read through isRecordable(); no setter exists, so the flag stays at whatever value the
     * object was given.
     */
    public boolean isRecordable() {
        return isRecordable;
    }

    @Override
    public String toString() {
        return "TvStation{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", largeLogoUrl='" + largeLogoUrl + '\'' +
                ", smallLogoUrl='" + smallLogoUrl + '\'' +
                ", homepageUrl='" + homepageUrl + '\'' +
                ", isRecordable=" + isRecordable +
                '}';
    }
}
