/*
 * Checks that formatTime renders a local calendar time as year, month, day, hour, minute and
 * second digits with no separators.
 */
package com.brinotro.chocolateime.util;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;

public class TimeUtilsTest {

    @Test
    public void exportTimeIsDigitsOnly() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2014, Calendar.NOVEMBER, 6, 8, 5, 9);
        assertEquals("20141106080509", TimeUtils.formatTime(c.getTimeInMillis()));
    }
}
