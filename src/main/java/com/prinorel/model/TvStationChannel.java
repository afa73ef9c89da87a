/*
 * Holds a station channel's identifiers and name as mutable, nullable fields, set and read through
 * plain accessors, with toString for logging.
 */
package com.prinorel.model;

public class TvStationChannel {

    /**
     * Boxed Integer rather than int, so every id here stays null until set, and a caller unboxing
     * a getter into an int must check for null first.
     */
    private Integer channelTimeFrameId;
    private String name;
    private Integer tvCategoryId;
    private Integer tvStationId;
    private Integer tvSubCategoryId;

    public Integer getChannelTimeFrameId() {
        return channelTimeFrameId;
    }

    public String getName() {
        return name;
    }

    public Integer getTvCategoryId() {
        return tvCategoryId;
    }

    public Integer getTvStationId() {
        return tvStationId;
    }

    public Integer getTvSubCategoryId() {
        return tvSubCategoryId;
    }

    public void setChannelTimeFrameId(Integer channelTimeFrameId) {
        this.channelTimeFrameId = channelTimeFrameId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTvCategoryId(Integer tvCategoryId) {
        this.tvCategoryId = tvCategoryId;
    }

    public void setTvStationId(Integer tvStationId) {
        this.tvStationId = tvStationId;
    }

    public void setTvSubCategoryId(Integer tvSubCategoryId) {
        this.tvSubCategoryId = tvSubCategoryId;
    }

    /**
     * Prints tvStationId first rather than in field order, and puts the name in single quotes; a
     * null field prints as the text null.
     */
    @Override
    public String toString() {
        return "TvStationChannel{" +
                "tvStationId=" + tvStationId +
                ", channelTimeFrameId=" + channelTimeFrameId +
                ", tvCategoryId=" + tvCategoryId +
                ", tvSubCategoryId=" + tvSubCategoryId +
                ", name='" + name + '\'' +
                '}';
    }
}
