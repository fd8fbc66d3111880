/*
 * Static logging entry points: makes the SDK's log tags, and writes a line to Android's log while
 * keeping it in the persistent log store.
 */
package com.nornera.android.core.log;

import android.content.Context;
import android.util.Log;

public final class Logger {

    private static final String TAG_PREFIX = "NorneRa";

    private Logger() {
    }

    public static String getTag(Class<?> cls) {
        return TAG_PREFIX + cls.getSimpleName();
    }

    public static void i(Context context, String tag, String message) {
        Log.i(tag, message);
        FileLogger.insert(context, tag + ": " + message);
    }

    public static void log(Context context, String tag, String message) {
        Log.d(tag, message);
        FileLogger.insert(context, tag + ": " + message);
    }

}
