/*
 * Per-format retention days for the HD, SD, mobile and DivX formats, plus a flag for extended
 * retention, read-only from a User.
 */
package com.prinorel.model.api;

public class RetentionTime {

    private int daysH264hd;
    private int daysH264sd;
    private int daysH264mobile;
    private int daysDivx;

    private boolean hasExtendedRetentionTimePermission;

    public int getDaysDivx() {
        return daysDivx;
    }

    public int getDaysH264hd() {
        return daysH264hd;
    }

    public int getDaysH264mobile() {
        return daysH264mobile;
    }

    public int getDaysH264sd() {
        return daysH264sd;
    }

    public boolean getHasExtendedRetentionTimePermission() {
        return hasExtendedRetentionTimePermission;
    }

    /**
     * Folds the four day counts with Math.max to get the largest: HD 30, SD 14, mobile 7 and DivX
     * 0 give 30, and all zeros give 0. The permission flag plays no part.
     */
    public int getMaxRetentionTime() {
        int max = Math.max(daysDivx, daysH264hd);
        max = Math.max(daysH264mobile, max);
        max = Math.max(daysH264sd, max);
        return max;
    }

    @Override
    public String toString() {
        return "RetentionTime{" +
                "daysH264hd=" + daysH264hd +
                ", daysH264sd=" + daysH264sd +
                ", daysH264mobile=" + daysH264mobile +
                ", daysDivx=" + daysDivx +
                ", hasExtendedRetentionTimePermission=" + hasExtendedRetentionTimePermission +
                '}';
    }
}
