/*
 * A time of day, the start or end of a ChannelTimeFrame.
 */
package com.prinorel.model;

public class ChannelTime {

    private int hour;
    private int minute;

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }
}
