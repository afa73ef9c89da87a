/*
 * Read-only description of a channel: numeric id, scope and type, a name, and the TvStation it
 * belongs to.
 */
package com.prinorel.model.api;

public class ChannelBase {

    private int channelScope;
    private int channelType;
    private int id;
    private String name;
    private TvStation tvStation;

    public int getChannelScope() {
        return channelScope;
    }

    public int getChannelType() {
        return channelType;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public TvStation getTvStation() {
        return tvStation;
    }

    /**
     * Leaves channelScope out of the output, and prints the nested station through
     * TvStation.toString.
     */
    @Override
    public String toString() {
        return "ChannelBase{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", channeltype=" + channelType +
                ", tvStation=" + tvStation +
                '}';
    }
}
