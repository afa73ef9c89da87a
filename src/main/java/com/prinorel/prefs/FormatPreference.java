/*
 * Keeps a list preference's choice as an int in SharedPreferences instead of a string, converting
 * at the points where it is persisted and read.
 */
package com.prinorel.prefs;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.ListPreference;

public class FormatPreference extends ListPreference {

    public FormatPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public FormatPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FormatPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FormatPreference(Context context) {
        super(context);
    }

    @Override
    protected boolean persistString(String value) {
        return persistInt(Integer.parseInt(value));
    }

    /**
     * The default passed in is ignored, so with nothing stored the read yields "3".
     */
    @Override
    protected String getPersistedString(String value) {
        // Default value is hardcoded
        return String.valueOf(getPersistedInt(3));
    }
}
