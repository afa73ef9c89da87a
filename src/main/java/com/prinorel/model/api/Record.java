/*
 * Describes one recording: its seldarel, dates, ad-free data, resume positions and requested
 * formats. hasHD, isAvailable, getCutVideoSize and isRetentionTimeCritical all scan formats and
 * count an entry only at record state id 4, so formats must be non-null before any of them runs.
 */
package com.prinorel.model.api;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Record {

    private int seldarelId;
    private Date endDate;
    private Date startDate;
    private boolean adFreeAvailable;
    private int adFreeLength;
    private List<RecordRequestedFormat> formats;
    private ResumePositions resumePositions;
    private List<ChannelBase> channels;
    private List<Playlist> playlists;
    private Seldarel seldarel;
    private List<RecordTag> tags;

    /**
     * Calendar.getInstance uses the default time zone, and because each call builds a fresh
     * instance, isRetentionTimeCritical can add days to it without touching shared state.
     */
    private Calendar getTodayMidnight() {
        Calendar now = Calendar.getInstance();
        now.set(Calendar.HOUR_OF_DAY, 0);
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);
        return now;
    }

    public int getAdfreelength() {
        return adFreeLength;
    }

    public List<ChannelBase> getChannels() {
        return channels;
    }

    /**
     * Returns the size from the first state-4 entry with the wanted format id. It uses the uncut
     * size when the cut size is 0 and the uncut size is positive, and returns 0 if nothing
     * matches. Example: asking for 6 with no state-4 format 6 switches to 5, and an entry with cut
     * 0 and uncut 700 then yields 700.
     */
    public int getCutVideoSize(int recordFormatId) {
        // without a ready HD format (6), fall back to format 5
        if (6 == recordFormatId && !hasHD())
            recordFormatId = 5;
        for (RecordRequestedFormat format : formats) {
            if (4 == format.getRecordState().getId() && recordFormatId == format.getRecordFormat().getId()) {
                return format.getCutVideoSize() == 0 && format.getUncutVideoSize() > 0 ? format.getUncutVideoSize() : format.getCutVideoSize();
            }
        }
        return 0;
    }

    public Date getEndDate() {
        return endDate;
    }

    public List<RecordRequestedFormat> getFormats() {
        return formats;
    }

    public List<Playlist> getPlaylists() {
        return playlists;
    }

    public ResumePositions getResumePositions() {
        return resumePositions;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Seldarel getSeldarel() {
        return seldarel;
    }

    public int getSeldarelId() {
        return seldarelId;
    }

    /**
     * getCutVideoSize calls this to choose its fallback; the scan stops at the first match.
     */
    public boolean hasHD() {
        for (RecordRequestedFormat format : formats) {
            if (4 == format.getRecordState().getId() && 6 == format.getRecordFormat().getId())
                return true;
        }
        return false;
    }

    public boolean isAdFreeAvailable() {
        return adFreeAvailable;
    }

    /**
     * True if any entry is at state 4, whatever its format; an empty list gives false.
     */
    public boolean isAvailable() {
        for (RecordRequestedFormat format : formats) {
            if (4 == format.getRecordState().getId())
                return true;
        }
        return false;
    }

    /**
     * Only the first format's retention date counts, and it must be non-null. Example: at any hour
     * on the 1st the cutoff is midnight starting the 11th, so a date on the 10th is critical and
     * one at 00:00 on the 11th is not.
     */
    public boolean isRetentionTimeCritical() {
        if (!formats.isEmpty()) {
            Date availabilityEndDate = formats.get(0).getRetentionDate();
            // if availabilityEndDate is before (today's midnight + 10 days) it is retentionTimeCritical
            Calendar compareDate = getTodayMidnight();
            compareDate.add(Calendar.DAY_OF_YEAR, 10);
            return availabilityEndDate.before(compareDate.getTime());
        }
        return false;
    }

    public void setSeldarel(Seldarel seldarel) {
        this.seldarel = seldarel;
    }

    @Override
    public String toString() {
        return "Record{" +
                "seldarelId=" + seldarelId +
                ", startDate=" + startDate +
                ", endDate=" + endDate +
                ", adFreeAvailable=" + adFreeAvailable +
                ", formats=" + formats +
                ", resumePositions=" + resumePositions +
                ", channels=" + channels +
                ", seldarel=" + seldarel +
                '}';
    }
}
