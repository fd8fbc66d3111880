/*
 * Formats dates with ISO-style date and date-time patterns, and parses strings by passing all
 * three patterns, including a minute-precision form, to ValueConverter.
 */
package com.nornera.android.core.private_;

import com.nornera.android.core.util.ValueConverter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class IsoDates
{
    private static final String DATE_PATTERN            = "yyyy-MM-dd";
    private static final String DATE_TIME_PATTERN       = "yyyy-MM-dd'T'HH:mm:ssZZZZZ";
    private static final String DATE_TIME_MINUTE_PATTERN  = "yyyy-MM-dd'T'HH:mmZZZZZ";

    public static String[] getPatterns()
    {
        // The minute-precision pattern is used only for parsing; neither format method produces
        // it.
        return new String[]{DATE_PATTERN, DATE_TIME_PATTERN, DATE_TIME_MINUTE_PATTERN};
    }

    public static String formatDate(Date data)
    {
        // Creates a fresh English-locale SimpleDateFormat per call, since instances are not
        // thread-safe.
        final SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN, Locale.ENGLISH);
        return sdf.format(data);
    }

    public static String formatDateTime(Date data)
    {
        final SimpleDateFormat sdf = new SimpleDateFormat(DATE_TIME_PATTERN, Locale.ENGLISH);
        return sdf.format(data);
    }

    public static Date parseDate(String date)
    {
        return ValueConverter.parseDate(date, getPatterns());
    }

}
