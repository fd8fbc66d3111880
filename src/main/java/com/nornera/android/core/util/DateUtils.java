/*
 * Stateless helpers over Calendar and epoch-millisecond timestamps. Wall-clock fields are read in
 * the default time zone and locale through Calendar.getInstance, and each call builds a fresh
 * Calendar.
 */
package com.nornera.android.core.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public final class DateUtils
{
    private DateUtils()
    {
    }

    public static int getCurrentHour()
    {
        return Calendar.getInstance()
                .get(Calendar.HOUR_OF_DAY);
    }

    public static boolean isBefore(long now, long millis)
    {
        // Compares by subtracting, so the result is true when millis is earlier than now:
        // isBefore(100, 50) computes 50 - 100 = -50, which gives true.
        return (millis - now) < 0;
    }

    public static boolean hasElapsed(long millis, long now, long interval)
    {
        // A millis of 0 counts as never recorded and is always elapsed. Otherwise millis=1000,
        // now=4000 and interval=3000 give 3000 >= 3000, which is true.
        return (millis == 0) || ((now - millis) >= interval);
    }

    public static Calendar getTodayAt(int hours, int minutes)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, minutes);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    public static Calendar startOfDay(long millis)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    @Nullable
    public static Calendar parseDate(@NonNull String dateStr, @NonNull DateFormat dateFormat)
    {
        Calendar cal = Calendar.getInstance();
        try
        {
            // DateFormat.parse reads from the start of the string and may ignore trailing text. It
            // throws ParseException only when nothing at the start matches, and that becomes null
            // here.
            cal.setTime(dateFormat.parse(dateStr));
        }
        catch (ParseException e)
        {
            return null;
        }

        return cal;
    }

    public static Calendar addDays(@NonNull Calendar calendar, int numDays)
    {
        Calendar cal = Calendar.getInstance();
        // Adds whole 24-hour spans of milliseconds, not calendar days, so the clock time shifts by
        // an hour across a daylight-saving change. The result is also in the default zone, not the
        // input's zone.
        cal.setTimeInMillis(calendar.getTimeInMillis() + TimeUnit.DAYS.toMillis(numDays));
        return cal;
    }

    /**
     * Round {@code millis} to the nearest whole hours
     *
     * @param millis timestamp
     * @return hours since start of day.
     */
    public static int roundToHour(long millis)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        int hours = cal.get(Calendar.HOUR_OF_DAY);
        int minutes = cal.get(Calendar.MINUTE);
        // round to the nearest hour
        if (minutes >= 30)
        {
            hours++;
        }
        // A time of 23:30 or later would round to 24, so it is clamped to 23. 10:29 gives 10 and
        // 10:30 gives 11.
        return Math.min(hours, 23);
    }

    /**
     * Get a Calendar instance with the minimum possible time
     *
     * @return Calendar instance with minimum possible time
     */
    public static Calendar minDate()
    {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(Long.MIN_VALUE);
        return cal;
    }

    public static String formatDate(@NonNull Calendar calendar, @NonNull DateFormat formatter)
    {
        return formatter.format(calendar.getTime());
    }

    public static Calendar max(@NonNull Calendar cal1, @NonNull Calendar cal2)
    {
        // after is strict, so equal times return cal2.
        return cal1.after(cal2) ? cal1 : cal2;
    }
}
