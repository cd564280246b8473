package app.bridge.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateParser {

    /**
     * Throws IllegalArgumentException for a text that does not match the pattern.
     */
    public static Date parse(String text, String pattern) {
        try {
            // A new SimpleDateFormat per call, so concurrent callers share no formatter state.
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
