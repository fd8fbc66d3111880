/*
 * Adds only non-null objects to a collection, returning false for null and otherwise the
 * collection's own add result.
 */
package com.nornera.android.core.util;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A collection of utility methods for collections, maps and multi-maps
 */
public class CollectionUtils
{
    public static <T> boolean addNonNull(Collection<T> collection, T obj)
    {
        return obj != null && collection.add(obj);
    }

    /**
     * Add an element entry to a multi-map
     */
    public static < K, V > void addToMultiMap( HashMap< K, List< V > > map, K key, V entry )
    {
        // Creates the list for a key the first time it is used; duplicate entries are kept.
        List< V > list = map.get( key );
        if ( list == null )
        {
            list = new ArrayList<>();
            map.put( key, list );
        }

        list.add( entry );
    }

    /**
     * Add an element entry to a multi-map
     */
    public static < V > void addToSparseMultiMap( SparseArray< List< V > > map, int key, V entry )
    {
        // Same as addToMultiMap, with an int-keyed SparseArray.
        List< V > list = map.get( key );
        if ( list == null )
        {
            list = new ArrayList<>();
            map.put( key, list );
        }

        list.add( entry );
    }

    /**
     * Puts the entry only when both key and value are non-null
     */
    public static < K, V > void putIfNonNull( Map< K, V > map, K key, V value )
    {
        // If either is null, nothing is put and any existing entry stays as it was.
        if ( key != null && value != null )
        {
            map.put( key, value );
        }
    }
}
