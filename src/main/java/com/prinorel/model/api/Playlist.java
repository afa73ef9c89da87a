/*
 * Describes a playlist: id, name, type, public flag, item count, last seldarel id and its
 * PlaylistItem list; every field except the list has a setter.
 */
package com.prinorel.model.api;

import java.util.List;

public class Playlist {

    private int id;
    /**
     * No setter exists for items, and setItemsCount does not touch this list, so the stored count
     * and getItems().size() can differ.
     */
    private List<PlaylistItem> items;
    private int itemsCount;
    private int lastSeldarelId;
    private String name;
    private boolean isPublic;
    private int playlistType;

    public int getId() {
        return id;
    }

    public List<PlaylistItem> getItems() {
        return items;
    }

    public int getItemsCount() {
        return itemsCount;
    }

    public int getLastSeldarelId() {
        return lastSeldarelId;
    }

    public String getName() {
        return name;
    }

    public int getPlaylistType() {
        return playlistType;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setItemsCount(int itemsCount) {
        this.itemsCount = itemsCount;
    }

    public void setLastSeldarelId(int lastSeldarelId) {
        this.lastSeldarelId = lastSeldarelId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlaylistType(int playlistType) {
        this.playlistType = playlistType;
    }

    /**
     * The field is isPublic, so the getter is isPublic() and the setter drops the prefix to
     * setPublic.
     */
    public void setPublic(boolean aPublic) {
        isPublic = aPublic;
    }
}
