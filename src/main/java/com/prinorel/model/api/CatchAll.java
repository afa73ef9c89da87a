/*
 * Whether the user may create catch-all channels.
 */
package com.prinorel.model.api;

public class CatchAll {

    private boolean hasPermission;

    public boolean hasPermission() {
        return hasPermission;
    }
}
