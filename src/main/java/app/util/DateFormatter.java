/*
 * Formats a date with a pattern supplied by the caller.
 */
package app.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

// formats dates for file names and reports
public class DateFormatter {
    private static final DateFormatter instance = new DateFormatter();

    public static DateFormatter getInstance() {
        return instance;
    }

    public String format(Date date, String pattern) {
        // A new formatter is built on each call, so callers on different threads never share one.
        // Locale.US fixes digits and month names whatever the app language.
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }
}
