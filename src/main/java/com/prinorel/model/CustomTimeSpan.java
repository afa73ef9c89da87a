/*
 * Represents one of three date filters (day, week, retention date) and turns it into API date
 * bounds counted from today's local midnight. The constructor picks a localized name for the type.
 * getApiMinDate yields a lower bound for day and week, and getApiMaxDate an upper bound for the
 * retention filter; each returns null for the other kinds.
 */
package com.prinorel.model;

import android.content.Context;

import app.auth.UserSession;

import com.prinorel.android.R;

import api.IsoDateString;

import java.util.Calendar;

public class CustomTimeSpan {

    public static int FILTER_DAY = 0;
    public static int FILTER_WEEK = 1;
    public static int FILTER_RETENTIONDATE = 2;

    private int mType;
    private String mName;

    public CustomTimeSpan(Context context, int type) {

        this.mType = type;

        // An unknown type matches no branch and leaves mName null.
        if (type == FILTER_DAY)
            mName = context.getString(R.string.filter_day);
        else if (type == FILTER_WEEK)
            mName = context.getString(R.string.filter_week);
        else if (type == FILTER_RETENTIONDATE)
            mName = context.getString(R.string.filter_retentiondate);
    }

    /**
     * Returns maximum date allowed by api call
     * date = today - (retention time - 10) days
     */
    public IsoDateString getApiMaxDate() {
        Calendar c = getTodayMidnight();
        if(this.mType == FILTER_RETENTIONDATE) {
            // get retention time from user
            int retentionTime = 20;
            if(UserSession.getInstance().getUser().getRetentionTime() != null) {
                retentionTime = UserSession.getInstance().getUser().getRetentionTime().getMaxRetentionTime();
            }
            // For example, a maximum of 30 gives 20, so the bound is midnight 20 days ago.
            retentionTime = retentionTime - 10;
            // subtract the retention days
            c.add(Calendar.DAY_OF_YEAR, -retentionTime);
            return new IsoDateString(c.getTime());
        } else {
            return null;
        }
    }

    public IsoDateString getApiMinDate() {
        Calendar c = getTodayMidnight();
        if(this.mType == FILTER_DAY) {
            // Midnight minus 24 hours, normally the start of yesterday.
            c.add(Calendar.HOUR, -24);
            return new IsoDateString(c.getTime());
        } else if(this.mType == FILTER_WEEK) {
            // Eight days back from midnight, so a Friday yields the Thursday of the week before.
            c.add(Calendar.DAY_OF_YEAR, -8);
            return new IsoDateString(c.getTime());
        } else {
            return null;
        }
    }

    public String getName() {
        return mName;
    }

    /**
     * Protected, so subclasses can change the reference time used by both bound methods.
     */
    protected Calendar getTodayMidnight() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /**
     * Identity is the type alone, so spans rebuilt on load or restored from JSON match.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof CustomTimeSpan && ((CustomTimeSpan) o).mType == mType;
    }

    @Override
    public int hashCode() {
        return mType;
    }

    public int getType() {
        return mType;
    }

    /**
     * mName keeps the name picked in the constructor and is not updated here.
     */
    public void setType(int type) {
        this.mType = type;
    }
}
