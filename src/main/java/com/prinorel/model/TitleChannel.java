/*
 * A channel that records every telecast with the given title; body of POST /v3/channels/title.
 */
package com.prinorel.model;

public class TitleChannel {

    private String name;
    private String title;

    public void setName(String name) {
        this.name = name;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
