package com.lorredex.navad.utils;

import android.content.Context;
import android.text.format.DateFormat;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

/**
 * Day arithmetic and the solar hijri (Jalali) calendar used to show dates.
 */
public class DateUtil {

    /**
     * The start (00:00, local time) of the day that holds the timestamp, so two moments of the
     * same day give equal results.
     */
    public static Date getDateNoTime(Timestamp timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(timestamp);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * The date moved by the given number of days (negative for earlier days).
     */
    public static Date differDate(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    /**
     * [0] the solar date as "yyyy/mm/dd", e.g. 2017-03-21 gives "1396/01/01"; [1] the time in the
     * device's time format, or "" when withTime is false.
     */
    public static String[] getSolarDate(Context context, Date date, boolean withTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int[] jalali = gregorianToJalali(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH));
        String solarDate = String.format(java.util.Locale.US, "%04d/%02d/%02d", jalali[0], jalali[1], jalali[2]);
        String time = withTime ? DateFormat.getTimeFormat(context).format(date) : "";
        return new String[]{solarDate, time};
    }

    /**
     * Arithmetic conversion based on the 33-year cycles of the Jalali calendar (valid for the
     * Gregorian years 1600 onward). Returns {year, month, day}.
     */
    private static int[] gregorianToJalali(int gy, int gm, int gd) {
        int[] daysBeforeMonth = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int gy2 = gm > 2 ? gy + 1 : gy;
        int days = 355666 + 365 * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd
                + daysBeforeMonth[gm - 1];
        int jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        int jm;
        int jd;
        if (days < 186) {
            jm = 1 + days / 31;
            jd = 1 + days % 31;
        } else {
            jm = 7 + (days - 186) / 30;
            jd = 1 + (days - 186) % 30;
        }
        return new int[]{jy, jm, jd};
    }
}
