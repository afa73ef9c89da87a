/*
 * Holds a search query and its display name. Both are only set, never read back, apart from
 * toString, which prints them quoted.
 */
package com.prinorel.model;

public class FullTextSearchChannel {

    private String searchQuery;
    private String name;

    public void setName(String name) {
        this.name = name;
    }

    public void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
    }

    @Override
    public String toString() {
        return "FullTextSearchChannel{" +
                "searchQuery='" + searchQuery + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
