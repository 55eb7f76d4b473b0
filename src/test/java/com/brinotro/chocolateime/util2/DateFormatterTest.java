/*
 * Checks the long date and the date-time formats on a local time whose month, day and minute have
 * single digits and are padded to two.
 */
package com.brinotro.chocolateime.util2;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;

public class DateFormatterTest {

    private static long localTime(int year, int month, int day, int hour, int minute, int second) {
        Calendar c = Calendar.getInstance();
        c.clear();
        // Calendar months start at 0, so the helper takes months counted from 1 and subtracts one;
        // clear first drops the milliseconds.
        c.set(year, month - 1, day, hour, minute, second);
        return c.getTimeInMillis();
    }

    @Test
    public void datesAreLocalWithZeroPaddedFields() {
        long t = localTime(2014, 3, 6, 18, 5, 59);
        assertEquals("2014-03-06", DateFormatter.formatLongDate(t));
        assertEquals("2014-03-06 18:05", DateFormatter.formatDateTime(t));
    }
}
