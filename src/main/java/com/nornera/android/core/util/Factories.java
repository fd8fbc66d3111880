package com.nornera.android.core.util;

import android.content.Context;

/**
 * Interfaces for commonly used objects factories.
 * These factories create the objects on demand.
 */
@SuppressWarnings("WeakerAccess")
public interface Factories
{

    /**
     * Creates instances without arguments
     */
    interface Factory<T> extends Marker
    {
        T create();
    }

    interface ContextFactory<T> extends Marker
    {
        T create( Context context );
    }

    interface HandlerFactory< T > extends Marker
    {
        T create( Context context, Thread.UncaughtExceptionHandler uncaughtExceptionHandler );
    }
}
