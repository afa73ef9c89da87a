package app.widget;

import java.util.Date;

/**
 * Hears the date picked in the calendar dialog (through NavigationActivity.setDateListener).
 */
public interface DatePickerListener {
    void scrollToDate(Date date);
}
