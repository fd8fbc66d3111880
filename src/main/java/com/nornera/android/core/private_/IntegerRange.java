/*
 * Holds two int bounds, set only at construction and with no setters, and offers an inclusive
 * membership test, value equality and a readable toString.
 */
package com.nornera.android.core.private_;

public class IntegerRange
{

    private int min;

    private int max;

    IntegerRange(int min, int max)
    {
        this.min = min;
        this.max = max;
    }

    public boolean contains(int value)
    {
        // Both ends are inclusive: of(1, 3) contains 1 and 3 but not 4. The bounds are not
        // checked, so when min exceeds max no value is contained.
        return value >= min && value <= max;
    }

    public static IntegerRange of(int min, int max)
    {
        return new IntegerRange(min, max);
    }

    public int getMin()
    {
        return min;
    }

    public int getMax()
    {
        return max;
    }

    @Override public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        IntegerRange that = (IntegerRange) o;
        if (min != that.min) return false;
        return max == that.max;
    }

    @Override public int hashCode()
    {
        // Combines the bounds as 31 * min + max, e.g. of(1, 3) hashes to 34.
        int result = min;
        result = 31 * result + max;
        return result;
    }

    @Override public String toString()
    {
        return "IntegerRange{" +
                "min=" + min +
                ", max=" + max +
                '}';
    }
}
