/*
 * Adds only non-null objects to a collection, returning false for null and otherwise the
 * collection's own add result.
 */
package com.nornera.android.core.util;

import java.util.Collection;

public class CollectionUtils
{
    public static <T> boolean addNonNull(Collection<T> collection, T obj)
    {
        return obj != null && collection.add(obj);
    }
}
