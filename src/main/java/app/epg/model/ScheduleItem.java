package app.epg.model;

import java.util.Date;

/**
 * A stretch of a channel's schedule, shown as a row as tall as its length. A plain ScheduleItem is
 * a gap without a telecast.
 */
public class ScheduleItem {

    final Date start;
    final Date end;

    ScheduleItem(Date start, Date end) {
        this.start = start;
        this.end = end;
    }

    /**
     * Whole minutes from start to end, counted on the clock's minute grid so that the lengths of
     * adjoining items add up to the length of the stretch they fill.
     */
    public int getDurationMinutes() {
        return (int) (end.getTime() / 60000 - start.getTime() / 60000);
    }
}
