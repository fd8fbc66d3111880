/*
 * Stateless helpers for bit-flag tests, null-aware equality, random identifiers and strings, and
 * Jaccard similarity. The similarity uses a private intersection that copies its first set, so
 * neither input changes.
 */
package com.nornera.android.core.util;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public final class GeneralUtils
{

    private GeneralUtils()
    {
    }

    public static boolean hasFlag(int bitmask, int flag)
    {
        // True when any bit of flag is set in bitmask: hasFlag(6, 3) is true through their shared
        // bit 2, and a flag of 0 is always false.
        return (bitmask & flag) != 0;
    }

    public static boolean areEqual(Object a, Object b)
    {
        return (a == null) ? (b == null) : a.equals(b);
    }

    public static String generateUuid()
    {
        return UUID.randomUUID().toString();
    }

    private static <T> Set<T> intersection(Set<T> set1, Set<T> set2)
    {
        Set<T> result = new HashSet<>(set1);
        result.retainAll(set2);
        return result;
    }

    public static <T> float jaccardSimilarity(Set<T> set1, Set<T> set2)
    {
        Set<T> intersection = intersection(set1, set2);
        int union = (set1.size() + set2.size()) - intersection.size();
        // {a,b,c} and {b,c,d} share 2 of 4 distinct items, giving 0.5. Two empty sets give 0.
        return (union == 0) ? 0 : intersection.size() / ((float) union);
    }

    /**
     * Computes and returns a random string where all chars belong to [a-z0-9]
     *
     * @param size Size of resulting string
     * @return Random string containing [a-z0-9]
     */
    public static String randomString(int size)
    {
        String alphabet = "abcdefghijklmnopqrstuvwxyz1234567890";
        StringBuilder sb = new StringBuilder();
        Random rng = new Random();
        while (sb.length() < size)
        {
            // nextFloat lies in [0, 1), so the index truncates to 0 through 35. A size of 0 or
            // less returns an empty string.
            sb.append(alphabet.charAt((int) (rng.nextFloat() * alphabet.length())));
        }
        return sb.toString();
    }

}
