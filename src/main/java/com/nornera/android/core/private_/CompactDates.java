/*
 * Formats dates in compact digit-only patterns (a date, or a date-time with a 'T' separator and a
 * numeric zone offset) and parses strings by handing both patterns to ValueConverter.
 */
package com.nornera.android.core.private_;

import com.nornera.android.core.util.ValueConverter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class CompactDates
{

    private static final String COMPACT_DATE_PATTERN = "yyyyMMdd";

    private static final String COMPACT_DATE_TIME_PATTERN = "yyyyMMdd'T'HHmmssZ";

    public static String[] getPatterns()
    {
        return new String[]{COMPACT_DATE_PATTERN, COMPACT_DATE_TIME_PATTERN};
    }

    public static String formatDate(Date data)
    {
        // Creates a new SimpleDateFormat per call because the class is not thread-safe;
        // Locale.ENGLISH keeps the output independent of the device locale.
        final SimpleDateFormat sdf = new SimpleDateFormat(COMPACT_DATE_PATTERN, Locale.ENGLISH);
        return sdf.format(data);
    }

    public static String formatDateTime(Date data)
    {
        final SimpleDateFormat sdf = new SimpleDateFormat(COMPACT_DATE_TIME_PATTERN, Locale.ENGLISH);
        return sdf.format(data);
    }

    public static Date parseDate(String date)
    {
        return ValueConverter.parseDate(date, getPatterns());
    }
}
