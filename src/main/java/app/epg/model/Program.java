package app.epg.model;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Date;

/**
 * One hour of the guide's time column, from its start on.
 */
public class Program {

    final Date start;

    Program(Date start) {
        this.start = start;
    }

    /**
     * The hour section's title: its start time in the device's time format, e.g. "20:00".
     */
    public String format(Context context) {
        return DateFormat.getTimeFormat(context).format(start);
    }
}
