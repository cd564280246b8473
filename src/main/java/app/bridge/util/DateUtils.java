/*
 * Formats a date as zero-padded year-month-day text, four-digit year first, in the default time
 * zone.
 */
package app.bridge.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    public static String format(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }
}
