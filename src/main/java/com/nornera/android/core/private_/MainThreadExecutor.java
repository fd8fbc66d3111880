/*
 * Runs work on the Android main thread through a Handler bound to the main looper.
 */
package com.nornera.android.core.private_;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.nornera.android.core.util.Validator;

public class MainThreadExecutor implements TaskExecutor
{
    private Handler handler;

    public MainThreadExecutor()
    {
        this.handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void execute(@NonNull Runnable runnable)
    {
        execute(runnable, new TaskOptions());
    }

    @Override
    public void execute(@NonNull Runnable runnable, @NonNull TaskOptions options)
    {
        // Runs inline only if the options allow it and the caller is on the main thread; otherwise
        // the work is posted after getDelay() ms. Timeout and error callback are not used here.
        if(options.isAllowInline() && Validator.isMainThread())
        {
            runnable.run();
        }
        else
        {
            handler.postDelayed(runnable, options.getDelay());
        }
    }
}
