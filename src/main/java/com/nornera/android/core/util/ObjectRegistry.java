/*
 * Process-wide static map from a class's canonical name to an instance, kept until clear or
 * remove. get and getByName cast the stored value to the caller's Marker type unchecked, so a
 * mismatch fails where the result is used.
 */
package com.nornera.android.core.util;

import java.util.HashMap;

/**
 * Register objects for later retrieval
 */
public class ObjectRegistry
{

    private static HashMap<String, Object> instances;

    static
    {
        instances = new HashMap<>();
    }

    public static < T extends Marker > T get( Class<?> clazz )
    {
        return ( T ) instances.get( clazz.getCanonicalName() );
    }

    /**
     * className must be the canonical name, for example "Outer.Inner" rather than "Outer$Inner".
     */
    public static < T extends Marker > T getByName( String className )
    {
        return ( T ) instances.get( className );
    }

    public static void put( Class<?> clazz, Object instance )
    {
        instances.put( clazz.getCanonicalName(), instance );
    }

    public static void clear()
    {
        instances.clear();
    }

    public static void remove( Class<?> clazz )
    {
        instances.remove( clazz.getCanonicalName() );
    }
}
