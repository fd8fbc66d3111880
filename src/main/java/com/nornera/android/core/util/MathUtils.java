/*
 * Small integer helpers: clamping to a range, and three-way comparison of ints and longs returning
 * -1, 0 or 1.
 */
package com.nornera.android.core.util;

/**
 * Utility class for certain math operations
 */
public final class MathUtils
{
    private MathUtils() {}

    /**
     * Expects min <= max: clamp(15, 0, 10) gives 10 and clamp(-3, 0, 10) gives 0.
     */
    public static int clamp( int value, int min, int max )
    {
        return Math.max( min, Math.min( max, value ) );
    }

   public static int compareInts( int i1, int i2 )
    {
        if ( i1 < i2 )
            return -1;

        if ( i1 == i2 )
            return 0;

        return 1;
    }

    public static int compareLongs( long l1, long l2 )
    {
        if ( l1 < l2 )
            return -1;

        if ( l1 == l2 )
            return 0;

        return 1;
    }
}
