/*
 * Converts loosely typed values to String, Integer, Long, boolean, Date and lists of these. Null
 * input gives null, and values it cannot interpret throw IllegalArgumentException. Non-numeric
 * input goes through asString, which accepts only String and boxed Long, Double, Float, Integer
 * and Boolean; asInteger and asLong take any Number first. asDate tries a Date, then the given
 * patterns, then a millisecond timestamp. The list forms apply the single-value conversion to each
 * element of a Collection.
 */
package com.nornera.android.core.util;

import android.support.annotation.Nullable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class ValueConverter
{

    public static @Nullable
    String asString(@Nullable Object value)
    {
        if (value == null)
        {
            return null;
        }

        // Other types, including Short, Byte, Character and collections, are refused even though
        // they have a toString.
        if (isSimpleType(value.getClass()))
        {
            return value.toString();
        }

        throw new IllegalArgumentException("Invalid parameter: " + value);
    }

    static Integer asIntegerOr(@Nullable Object value, int fallback)
    {
        // The fallback applies only to null; a value that fails to convert still throws.
        return value == null ? fallback : asInteger(value);
    }

    public static @Nullable
    Integer asInteger(@Nullable Object value)
    {
        if (value instanceof Number)
        {
            // Numbers are truncated, not rounded: 3.9 gives 3. A long outside int range wraps as
            // intValue does.
            return ((Number) value).intValue();
        }

        String valueString = asString(value);
        // Strings go through Integer.parseInt, so "3.9", " 3" or a Boolean's "true" throw
        // NumberFormatException.
        return (valueString == null) ? null : Integer.parseInt(valueString);
    }

    static @Nullable
    Long asLong(@Nullable Object value)
    {
        if (value instanceof Number)
        {
            // Same rules as asInteger, but at long width.
            return ((Number) value).longValue();
        }

        String valueString = asString(value);
        return (valueString == null) ? null : Long.parseLong(valueString);
    }

    static Long asLongOr(@Nullable Object value, long fallback)
    {
        return value == null ? fallback : asLong(value);
    }

    public static boolean asBooleanOr(@Nullable Object value, boolean fallback)
    {
        if (value == null)
        {
            return fallback;
        }

        if (value instanceof Number)
        {
            // Any non-zero number is true, so 0.5 gives true and 0 gives false.
            return ((Number) value).doubleValue() != 0.0;
        }

        // Boolean.parseBoolean is true only for "true" in any case; "1", "yes" and "" give false.
        return Boolean.parseBoolean(asString(value));
    }

    public static @Nullable
    Date asDate(@Nullable Object value, @Nullable String[] formats)
    {
        if (value == null)
        {
            return null;
        }

        Date date = null;
        if (value instanceof Date)
        {
            date = (Date) value;
        }
        else if (value instanceof String)
        {
            date = parseDate(asString(value), formats);
        }

        // Reached for an unparsable String and for any other type. asLong turns a Number or a
        // numeric String into epoch milliseconds. Its exceptions, from parseLong or from asString
        // refusing the type, are swallowed so that the error below is thrown instead.
        if (date == null)
        {
            try
            {
                date = toDate(asLong(value));
            }
            catch (Exception e)
            {
                // ignore and try the next option
            }
        }

        if (date == null)
        {
            StringBuilder sb = new StringBuilder();
            sb.append("DateTime is malformed: ").append(value).append(".");
            if (formats == null)
            {
                sb.append(" (Expected a Long format.");
            }
            else
            {
                sb.append(" (Expected date formats: ");
                for (int i = 0; i < formats.length; ++i)
                {
                    sb.append(formats[i]);
                    if (i == formats.length - 1)
                    {
                        sb.append(").");
                    }
                    else
                    {
                        sb.append(", ");
                    }
                }
            }

            throw new IllegalArgumentException(sb.toString());
        }

        return date;
    }

    public static @Nullable
    Date parseDate(@Nullable String date, @Nullable String[] formats)
    {
        if (date == null || formats == null)
        {
            return null;
        }

        Date result = null;

        // longest format first, on a copy so the caller's array keeps its order
        formats = formats.clone();
        Arrays.sort(formats, new Comparator<String>()
        {
            public int compareByLength(String format1, String format2)
            {
                return format2.length() - format1.length();
            }

            @Override
            public int compare(String lhs, String rhs)
            {
                return compareByLength(lhs, rhs);
            }
        });

        for (String format : formats)
        {
            try
            {
                // A new SimpleDateFormat is made per attempt, with Locale.US so month and day
                // names parse the same under every device locale.
                SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
                result = dateFormat.parse(date);
                if (result != null)
                {
                    return result;
                }
            }
            catch (ParseException e)
            {
                // ignore and try the next format
            }
        }

        return result;
    }

    private static @Nullable
    Date toDate(@Nullable Long date)
    {
        return date == null ? null : new Date(date);
    }

    public static @Nullable
    List<String> asStringList(@Nullable Object value)
    {
        if (value == null)
        {
            return null;
        }

        List<String> resultList = null;

        if (value instanceof Collection)
        {
            // Copies the collection through an Enumeration into a list first, keeping its
            // iteration order.
            List<?> list = Collections.list(Collections.enumeration((Collection) value));
            resultList = new ArrayList<>(list.size());
            for (Object object : list)
            {
                // Null elements stay null. An unsupported element type throws and aborts the whole
                // list.
                resultList.add(asString(object));
            }
        }
        else
        {
            String stringValue = asString(value);
            if (stringValue != null)
            {
                // A single value becomes an immutable one-element list.
                resultList = Collections.singletonList(stringValue);
            }
        }

        if (resultList == null)
        {
            throw new IllegalArgumentException(
                    "Invalid parameter: " + value + ". " + "Expected a Collection or a single String.");
        }

        return resultList;
    }

    public static @Nullable
    List<Date> asDateList(@Nullable Object value, @Nullable String[] formats)
    {
        if (value == null)
        {
            return null;
        }

        List<Date> resultList = null;

        if (value instanceof Collection)
        {
            List<?> list = Collections.list(Collections.enumeration((Collection) value));
            resultList = new ArrayList<>(list.size());
            for (Object object : list)
            {
                // Each element must itself convert; one bad element throws for the whole list.
                resultList.add(asDate(object, formats));
            }
        }
        else
        {
            Date dateValue = asDate(value, formats);
            if (dateValue != null)
            {
                resultList = Collections.singletonList(dateValue);
            }
        }

        if (resultList == null)
        {
            throw new IllegalArgumentException(
                    "Invalid parameter: " + value + ". " + "Expected a Collection or a single Date.");
        }

        return resultList;
    }

    public static @Nullable
    List<Integer> asIntegerList(@Nullable Object value)
    {
        if (value == null)
        {
            return null;
        }

        List<Integer> resultList = null;

        if (value instanceof Collection)
        {
            List<?> list = Collections.list(Collections.enumeration((Collection) value));
            resultList = new ArrayList<>(list.size());
            for (Object object : list)
            {
                // Elements follow asInteger, so a mix of Numbers and numeric Strings is accepted.
                resultList.add(asInteger(object));
            }
        }
        else
        {
            Integer integerValue = asInteger(value);
            if (integerValue != null)
            {
                resultList = Collections.singletonList(integerValue);
            }
        }

        if (resultList == null)
        {
            throw new IllegalArgumentException(
                    "Invalid parameter: " + value + ". " + "Expected a Collection or a single Integer.");
        }

        return resultList;
    }

    private static boolean isSimpleType(Class<?> clazz)
    {
        return clazz.isPrimitive() || clazz == String.class || clazz == Long.class || clazz == Double.class || clazz == Float.class
                || clazz == Integer.class || clazz == Boolean.class;
    }
}
