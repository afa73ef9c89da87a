package app.epg.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One day of the guide, from its local midnight on; the title is its German date text.
 */
public class DateItem {

    final Date date;
    private final String title;

    DateItem(Date date) {
        this.date = date;
        title = new SimpleDateFormat("EEEE, dd.MM.yyyy", Locale.GERMANY).format(date);
    }

    public Date getDate() {
        return date;
    }

    public String getTitle() {
        return title;
    }
}
