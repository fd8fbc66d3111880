/*
 * Compares two strings for equality, counting two nulls as equal and a null against a non-null as
 * unequal.
 */
package com.nornera.android.core.util;

public class StringUtils
{
    public static boolean equalsNullSafe(String string, String other)
    {
        return string == null ? other == null : string.equals(other);
    }
}
