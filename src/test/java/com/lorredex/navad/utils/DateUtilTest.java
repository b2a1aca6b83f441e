/*
 * Checks that DateUtil.getSolarDate writes Gregorian times as year/month/day in the solar
 * calendar, on days at and next to the solar new year, and that differDate with -1 on a
 * time-stripped date gives the previous day across a month end.
 */
package com.lorredex.navad.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.sql.Timestamp;
import java.util.GregorianCalendar;

public class DateUtilTest {

    @Test
    public void datesShowInTheSolarCalendarAndYesterdayIsTheDayBefore() {
        assertEquals("1397/03/24", DateUtil.getSolarDate(null, date(2018, 6, 14, 21), false)[0]);
        assertEquals("1396/01/01", DateUtil.getSolarDate(null, date(2017, 3, 21, 0), false)[0]);
        assertEquals("1395/01/01", DateUtil.getSolarDate(null, date(2016, 3, 20, 12), false)[0]);
        assertEquals("1396/12/29", DateUtil.getSolarDate(null, date(2018, 3, 20, 12), false)[0]);

        // One minute past midnight on the first of a month against 23:00 on the day before; after
        // stripping the time, one day back from the first must equal the second.
        Timestamp now = new Timestamp(date(2018, 7, 1, 0).getTime() + 60_000);
        Timestamp lastNight = new Timestamp(date(2018, 6, 30, 23).getTime());
        assertEquals(DateUtil.getDateNoTime(lastNight), DateUtil.differDate(DateUtil.getDateNoTime(now), -1));
    }

    private static java.util.Date date(int year, int month, int day, int hour) {
        // GregorianCalendar counts months from zero, so month - 1 lets the tests pass months as 1
        // to 12.
        return new GregorianCalendar(year, month - 1, day, hour, 0).getTime();
    }
}
