/*
 * Tells whether a class, or a public method on a class, can be resolved at runtime, caching each
 * answer so that repeat queries skip Class.forName and getMethod. Class results are keyed by name
 * in classCache. Method results are keyed in methodCache by a MethodKey value combining class
 * name, method name and parameter types. Both caches are static ConcurrentHashMaps shared by all
 * callers until clearCaches empties them.
 */
package com.nornera.android.core.util;

import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.log.Logger;

import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Low level reflection access utils
 */
public final class ReflectionUtils
{
    @VisibleForTesting
    static ConcurrentHashMap<String, Boolean> classCache = new ConcurrentHashMap<>();
    @VisibleForTesting
    static ConcurrentHashMap<MethodKey, Boolean> methodCache = new ConcurrentHashMap<>();

    private static final String logTag = Logger.getTag( ReflectionUtils.class );

    public static boolean isClassAvailable( String className )
    {
        boolean result = false;

        // Null, empty or whitespace-only names return false without touching the cache.
        if ( className != null && !className.trim().isEmpty() )
        {
            if ( classCache.containsKey( className ) )
            {
                result = classCache.get( className );
            }
            else
            {
                try
                {
                    // forName also initializes the class. Only ClassNotFoundException counts as
                    // absent; any other error thrown here propagates and nothing is cached.
                    Class.forName( className );
                    result = true;
                }
                catch ( ClassNotFoundException e )
                {
                    result = false;
                }
                // Negative results are cached too, so a class that becomes loadable later stays
                // false until clearCaches.
                classCache.put( className, result );
            }
        }
        return result;
    }

    /**
     * Checks if a method exists in a class, which might be available at runtime according to the
     * library dependencies of the app.
     *
     * @param className Class that contains the method
     * @param methodName Method name
     * @param parameterTypes Array with the method parameters types
     * @return If the method exists
     */
    /* package-private */
    static boolean isMethodAvailable( String className, String methodName, Class<?>... parameterTypes )
    {
        boolean result = false;

        if ( methodName != null && !methodName.trim().isEmpty() &&
             className != null && !className.trim().isEmpty() )
        {
            final ReflectionUtils.MethodKey key = createMethodKey( className, methodName, parameterTypes );

            if ( methodCache.containsKey( key ) )
            {
                result = methodCache.get( key );
            }
            else
            {
                try
                {
                    final Class<?> clazz = Class.forName( className );
                    // getMethod finds only public methods, including inherited ones, with exactly
                    // these parameter types; a non-public method is reported as unavailable.
                    clazz.getMethod( methodName, parameterTypes );
                    result = true;
                }
                catch ( ClassNotFoundException | NoSuchMethodException e )
                {
                    result = false;
                }

                methodCache.put( key, result );
            }
        }
        return result;
    }

    @VisibleForTesting
    static ReflectionUtils.MethodKey createMethodKey( String className, String methodName, Class<?>... parameterTypes )
    {
        return new ReflectionUtils.MethodKey( className, methodName, parameterTypes );
    }

    @VisibleForTesting
    static class MethodKey
    {
        private String className;
        private String methodName;
        private Class<?>[] parameterTypes;

        /**
         * The parameter array is kept as given; with no varargs it is an empty array, and equals
         * and hashCode compare its contents.
         */
        MethodKey( String className, String methodName, Class<?>... parameterTypes )
        {
            this.className = className;
            this.methodName = methodName;
            this.parameterTypes = parameterTypes;
        }

        @Override
        public boolean equals( Object o )
        {
            if ( this == o )
                return true;


            if ( o == null || getClass() != o.getClass() )
                return false;


            MethodKey methodKey = ( MethodKey ) o;

            if ( className != null ? !className.equals( methodKey.className ) : methodKey.className != null )
                return false;


            if ( methodName != null ? !methodName.equals( methodKey.methodName ) : methodKey.methodName != null )
                return false;


            // Arrays.equals compares element by element, so two keys built from separate arrays
            // with the same types are equal and hit the same cache entry.
            return Arrays.equals( parameterTypes, methodKey.parameterTypes );
        }

        @Override
        public int hashCode()
        {
            // Combines the three fields with the usual 31 multiplier, hashing the array by content
            // to stay consistent with equals.
            int result;
            result = className != null ? className.hashCode() : 0;
            result = 31 * result + ( methodName != null ? methodName.hashCode() : 0 );
            result = 31 * result + Arrays.hashCode( parameterTypes );
            return result;
        }
    }

    public static void clearCaches()
    {
        classCache.clear();
        methodCache.clear();
    }
}
