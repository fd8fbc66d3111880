/*
 * Formats dates as ISO-8601 text and as UTC hour keys with SimpleDateFormat. Each pattern exists
 * in two instances. Calls on the main thread use the main-thread copy without locking, since only
 * that thread ever touches it. All other threads share the second copy under a lock on
 * DateFormatter.class. SimpleDateFormat keeps mutable state while formatting, so one instance must
 * not be used by two threads at once.
 */
package com.nornera.android.core.private_;

import android.annotation.SuppressLint;

import com.nornera.android.core.util.Validator;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateFormatter {

    private static final SimpleDateFormat HOUR_FORMAT = new SimpleDateFormat("yyyyMMddHH", Locale.ENGLISH);
    private static final SimpleDateFormat HOUR_FORMAT_MAIN_THREAD = new SimpleDateFormat("yyyyMMddHH", Locale.ENGLISH);
    private static final SimpleDateFormat ISO_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", Locale.ENGLISH);
    private static final SimpleDateFormat ISO_FORMAT_MAIN_THREAD = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", Locale.ENGLISH);

    static
    {
        // Only the hour formats are pinned to UTC. The ISO formats keep the default time zone and
        // print its offset. Example: formatHour(0) gives "1970010100".
        HOUR_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
        HOUR_FORMAT_MAIN_THREAD.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    // ---- Public Interface ---------------------------------------------------------------------------------------------

    @SuppressLint("ObsoleteSdkInt")
    public static String formatIso8601(final Date aDate)
    {
        String formated = DateFormatter.format(aDate, ISO_FORMAT, ISO_FORMAT_MAIN_THREAD);

        // The regex rewrites the last four offset digits, so a trailing "+0100" becomes "+01:00".
        // On newer versions the formatted string is returned unchanged.
        if (!Validator.isAboveOrEqualsToAndroid18())
        {
            // below Android 18, put a colon in the zone offset (+hhmm -> +hh:mm)
            formated = formated.replaceAll("(\\d\\d)(\\d\\d)$", "$1:$2");
        }

        return formated;
    }

    public static String formatHour(long timestampInMilliseconds)
    {
        return DateFormatter.format(new Date(timestampInMilliseconds), HOUR_FORMAT, HOUR_FORMAT_MAIN_THREAD);
    }

    public long currentTimeMillis()
    {
        return System.currentTimeMillis();
    }

    public Date now()
    {
        // Built on currentTimeMillis, so a subclass that overrides it changes both methods.
        return new Date(currentTimeMillis());
    }

    // ---- Helper Methods -----------------------------------------------------------------------------------------------

    /**
     * Formats the date with the main thread format when on the main thread,
     * otherwise with the other format, under a lock on this class.
     */
    public static String format(final Date aTimestamp, final DateFormat aSyncLocalDateFormat,
                                final DateFormat aMainThreadLocalDateFormat)
    {
        if (Validator.isMainThread())
        {
            return aMainThreadLocalDateFormat.format(aTimestamp); // no need to synch.
        }
        else
        {
            synchronized (DateFormatter.class)
            {
                return aSyncLocalDateFormat.format(aTimestamp);
            }
        }
    }
}
