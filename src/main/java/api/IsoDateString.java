/*
 * Wraps one Date so that its toString gives a UTC timestamp to whole seconds with a literal Z
 * suffix, for building request strings.
 */
package api;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Prints java.util.Date format as ISO date string
 *
 */
public class IsoDateString
{
    private static final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
    static {
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    private Date date;

    public IsoDateString(Date date) {
        this.date = date;
    }

    @Override
    public String toString() {
        // SimpleDateFormat is not thread-safe, so the shared static formatter is locked while it
        // formats.
        synchronized (formatter) {
            return formatter.format(this.date);
        }
    }
}
