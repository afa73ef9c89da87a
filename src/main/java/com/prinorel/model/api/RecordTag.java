/*
 * A key/value tag attached to a Record.
 */
package com.prinorel.model.api;

public class RecordTag {

    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
