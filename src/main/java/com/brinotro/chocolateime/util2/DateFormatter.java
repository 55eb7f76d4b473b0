package com.brinotro.chocolateime.util2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates of the points and lottery screens, in local time.
 */
public class DateFormatter {

    /**
     * The day alone, e.g. 2014-11-06.
     */
    public static String formatLongDate(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(millis));
    }

    /**
     * The day and the time to the minute on a 24-hour clock, e.g. 2014-11-06 18:05.
     */
    public static String formatDateTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(millis));
    }
}
