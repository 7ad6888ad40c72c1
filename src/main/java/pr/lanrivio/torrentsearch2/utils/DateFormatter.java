/*
 * Formats a Calendar's instant with a fresh date-time formatter in the default locale and default
 * time zone.
 */
package pr.lanrivio.torrentsearch2.utils;

import java.text.DateFormat;
import java.util.Calendar;

/** Dates as the screens show them: date and time in the default locale's format. */
public final class DateFormatter {

    private DateFormatter() {
    }

    public static String format(Calendar calendar) {
        return DateFormat.getDateTimeInstance().format(calendar.getTime());
    }
}
