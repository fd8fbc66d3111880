/*
 * Keeps one process-wide application context, set once and read by other code.
 */
package com.nornera.android.core;

import android.content.Context;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.util.Validator;

/**
 * Holds a reference to the application context.
 */
public final class CoreContext {

    public static Context context;

    private CoreContext() {
    }

    public static synchronized void setContext(Context ctx) {
        if (ctx != null) {
            // The application context is stored instead of the one passed in, so an activity is
            // not held. A null argument is ignored.
            CoreContext.context = ctx.getApplicationContext();
        }
    }

    public static Context getContext() {
        // Fails through Validator when setContext has not run yet.
        Validator.notNull(context, "Context");
        return context;
    }

    @VisibleForTesting
    public static synchronized void reset() {
        CoreContext.context = null;
    }

}
