/*
 * The user's guard setting, sent back with UserSetting.
 */
package com.prinorel.model.api;

public class Guard {

    private boolean isEnabled;

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setIsEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }
}
