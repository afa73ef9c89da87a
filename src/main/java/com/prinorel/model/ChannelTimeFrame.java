/*
 * Mutable holder for a named, id-tagged span between a start and an end ChannelTime. It has plain
 * getters, setters and a toString listing all four values.
 */
package com.prinorel.model;

public class ChannelTimeFrame {

    /**
     * Integer rather than int, so an unset id reads as null.
     */
    private Integer id;
    private String name;
    private ChannelTime startTime;
    private ChannelTime endTime;

    public ChannelTime getEndTime() {
        return endTime;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ChannelTime getStartTime() {
        return startTime;
    }

    /**
     * Stored as given; nothing here compares it with startTime, so callers keep the order.
     */
    public void setEndTime(ChannelTime endTime) {
        this.endTime = endTime;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStartTime(ChannelTime startTime) {
        this.startTime = startTime;
    }

    @Override
    public String toString() {
        return "ChannelTimeFrame{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                '}';
    }
}
