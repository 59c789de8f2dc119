/*
 * Time helpers on epoch milliseconds: unit conversions that round to the nearest unit rather than
 * truncate, calendar arithmetic in the default time zone, parsing, elapsed-time checks against the
 * system clock, and a night-hours check.
 */
package com.quavotro.lib.utils.core;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class UtilDate {
    public static final long SECOND_MILLIS = 1000L;
    public static final long MINUTE_MILLIS = 60000L;
    public static final long HOUR_MILLIS   = 3600000L;
    public static final long DAY_MILLIS    = 86400000L;

    public static final long MINUTE_SECONDS = 60L;
    public static final long HOUR_SECONDS   = 3600L;
    public static final long DAY_SECONDS    = 86400L;

    /**
     * Divides as float and rounds half up, so 129600000 ms (1.5 days) gives 2 and 43200000 ms (0.5
     * days) gives 1.
     */
    public static long getDays(long millis) {
        return Math.round(millis / (float) DAY_MILLIS);
    }

    /**
     * Takes seconds, not milliseconds; 5400 s (1.5 h) rounds to 2.
     */
    public static long getHours(long seconds) {
        return Math.round(seconds / (float) HOUR_SECONDS);
    }

    public static long getMinutes(long seconds) {
        return Math.round(seconds / (float) MINUTE_SECONDS);
    }
    public static long getSeconds(long millis) { return Math.round(millis / (float) SECOND_MILLIS); }

    /**
     * Subtracts the default zone's offset at that instant, daylight saving included, so with a +2
     * h offset the result is 7200000 ms earlier.
     */
    public static long getTimeUTC(long milliseconds) {

        Calendar mCalendar = Calendar.getInstance();

        TimeZone mTimeZone = mCalendar.getTimeZone();
        int mGMTOffset = mTimeZone.getOffset(milliseconds);

        return milliseconds - mGMTOffset;

    }//getTimeUTC
    
    public static long getTimeAfterMillis(long time, long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // Only whole seconds are added: 1500 ms adds 1 s, and -1500 ms moves the time back 1 s.
        calendar.add(Calendar.SECOND, (int)(millis/1000));
        return calendar.getTimeInMillis();
    }//getTimeAfterMillis

    public static long getTimeAfterDays(long time, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // Calendar arithmetic keeps the local wall-clock time across daylight-saving changes, so
        // an added day is not always DAY_MILLIS long.
        calendar.add(Calendar.DAY_OF_YEAR, days);
        return calendar.getTimeInMillis();
    }//getTimeAfterDays

    public static long getTimeAfterMonths(long time, int months) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // If the target month is shorter, the day is clamped, so day 31 plus one month into a
        // 30-day month gives day 30.
        calendar.add(Calendar.MONTH, months);
        return calendar.getTimeInMillis();
    }//getTimeAfterMonths
    
    /**
     * Returns null when the pattern is invalid or the text does not parse; the failure is only
     * printed.
     */
    public static Date getDate(String strDate, String pattern) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            return format.parse(strDate);//date
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }//getDate

        public static boolean isTimeElapsed(long millisStart, long millisEnd) {
            return isTimeElapsed(millisStart, millisEnd, false);
        }//isTimeElapsed

        /**
         * millisEnd is a duration, not an end time: a start 5000 ms ago with millisEnd 3000 gives
         * true. With the flag set, a start of 0 counts as elapsed at once.
         */
        public static boolean isTimeElapsed(long millisStart, long millisEnd, boolean isZeroMillisStartTimeElapsed) {
            if (isZeroMillisStartTimeElapsed)
                if (millisStart == 0)
                    return true;

            final long millis = System.currentTimeMillis() - millisStart;

            return millis >= millisEnd;
        }//isTimeElapsed

        public static long getMillisElapsed(long millisStart) {
            return System.currentTimeMillis() - millisStart;
        }//getMillisElapsed

        public static long getSecondsElapsed(long millisStart) {
            return getSeconds(getMillisElapsed(millisStart));
        }//getSecondsElapsed

        /**
         * Falls back to a fixed year string if formatting throws.
         */
        public static String getYear() {
        try {
            SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy");
            return sdFormat.format(new Date());//date
        } catch (Throwable t) {
            Log.e("UtilDate", "getYear: ", t);
        }
        return "2023";
    }//getYear
    
    /**
     * True from 21:00 through 08:59 in the default time zone.
     */
    public static boolean isSleepTime() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        return hour > 20 || hour < 9;
    }//isSleepTime

    public static long getMillis(long seconds) {
        return seconds * SECOND_MILLIS;
    }//getMillis


}//class UtilDate
