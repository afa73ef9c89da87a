/*
 * Carries one error entry, such as those listed in RecordResponse: an id, a message for the user,
 * developer messages, related properties and a reference, all read-only through getters.
 */
package com.prinorel.model.api;

import java.util.Arrays;

public class ApiError {

    /**
     * The getters hand out these arrays as-is, so a caller that writes into one changes this
     * object's contents.
     */
    private String[] developerMessages;
    private String id;
    private String[] properties;
    private String reference;
    private String userMessage;

    public String[] getDeveloperMessages() {
        return developerMessages;
    }

    public String getId() {
        return id;
    }

    public String[] getProperties() {
        return properties;
    }

    public String getReference() {
        return reference;
    }

    public String getUserMessage() {
        return userMessage;
    }

    @Override
    public String toString() {
        return "ApiError{" +
                "id='" + id + '\'' +
                ", userMessage='" + userMessage + '\'' +
                ", developerMessages=" + Arrays.toString(developerMessages) +
                ", properties=" + Arrays.toString(properties) +
                ", reference='" + reference + '\'' +
                '}';
    }
}
