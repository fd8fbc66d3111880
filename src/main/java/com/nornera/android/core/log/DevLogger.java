/*
 * Static log helpers that write under one fixed tag, and only while CoreLogConfig.isEnabled() is
 * true. Each call checks that flag, so turning logging off takes effect at once.
 */
package com.nornera.android.core.log;

import android.content.Context;
import android.util.Log;

import com.nornera.android.core.CoreLogConfig;
import com.nornera.android.core.private_.DataException;

public final class DevLogger {

    private DevLogger() {
    }

    public static void d(String message) {
        if (CoreLogConfig.isEnabled()) {
            Log.d("ExampleSdk", message);
        }
    }

    public static void i(Context context, String message) {
        if (CoreLogConfig.isEnabled()) {
            // Unlike the other helpers, this overload routes through Logger with the context
            // rather than straight to android.util.Log.
            Logger.i(context, "ExampleSdk", message);
        }
    }

    public static void i(String message) {
        if (CoreLogConfig.isEnabled()) {
            Log.i("ExampleSdk", message);
        }
    }

    public static void w(String message) {
        if (CoreLogConfig.isEnabled()) {
            Log.w("ExampleSdk", message);
        }
    }

    public static void w(String message, Throwable e) {
        if (CoreLogConfig.isEnabled()) {
            // The throwable is folded into the message text by DataException.describe instead of
            // being passed to Log as a separate argument.
            Log.w("ExampleSdk", message + ". " + DataException.describe(e));
        }
    }

    public static void e(String message) {
        if (CoreLogConfig.isEnabled()) {
            Log.e("ExampleSdk", message);
        }
    }

}
