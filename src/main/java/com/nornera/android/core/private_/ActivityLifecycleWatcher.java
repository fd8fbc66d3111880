/*
 * Turns per-activity resume and pause callbacks from ActivityLifecycleDispatcher into app-level
 * started and stopped events for one Listener. A resume marks the app started at once and cancels
 * any pending stop. A pause only schedules a stop check 500 ms later, so moving from one activity
 * to the next reports no stop. The started and stopPending flags are shared between the pause
 * handler and the tasks run on the main executor. Failures inside those tasks go to the supplied
 * UncaughtExceptionHandler.
 */
package com.nornera.android.core.private_;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.CoreContext;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.LockedTask;

public class ActivityLifecycleWatcher implements
                                      ActivityLifecycleDispatcher.ActivityLifecycleListener
{
    private static final String TAG = Logger.getTag(ActivityLifecycleWatcher.class);

    /**
     * Grace period after a pause; a resume within it cancels the stop, e.g. a pause at 0 ms and a
     * resume at 200 ms give no onStopped.
     */
    private static final long DELAY_MS = 500;

    @VisibleForTesting
    boolean started;
    @VisibleForTesting
    boolean stopPending;

    @VisibleForTesting
    Listener listener;

    /**
     * Holds only the most recently scheduled stop check; each pause replaces it, and a resume
     * cancels whichever one it holds.
     */
    private LockedTask stopTask;

    private Thread.UncaughtExceptionHandler uncaughtHandler;

    public ActivityLifecycleWatcher(@NonNull Context context,
                                    @NonNull Thread.UncaughtExceptionHandler uncaughtHandler)
    {
        CoreContext.setContext(context);
        this.started = false;
        // Starts as stop-pending and not started, so the first resume reports onStarted.
        this.stopPending = true;
        this.uncaughtHandler = uncaughtHandler;
        // Registration happens in the constructor, so events that arrive before setListener still
        // update started but notify nobody.
        ActivityLifecycleDispatcher.getInstance().addListener(this);
    }

    public boolean isStarted()
    {
        return started;
    }

    public void setListener(Listener listener)
    {
        this.listener = listener;
    }

    public void clearListener()
    {
        this.listener = null;
    }

    @Override
    public void onResumed(Activity activity)
    {
        Task.<Void>builder()
                .setDefaultExecutor(ThreadPools.getMainExecutor())
                .addStep(new Runnable() {
                    @Override
                    public void run()
                    {
                        stopPending = false;

                        // onStarted fires only on the change from not started to started, so a
                        // resume that follows another resume stays silent.
                        boolean wasStopped = !started;
                        started = true;

                        if(stopTask != null) {
                            stopTask.cancel();
                        }

                        if(wasStopped && listener != null) {
                            listener.onStarted();
                        }
                    }
                })
                .setOnFailure(new ErrorHandlerBlock() {
                    @Override
                    public void handle(Throwable t) throws Throwable
                    {
                        uncaughtHandler.uncaughtException(Thread.currentThread(), t);
                    }
                })
                .buildAndRun();
    }

    @Override
    public void onPaused(Activity activity)
    {
        stopPending = true;

        // Reports the stop only if no resume happens within the delay
        stopTask = new LockedTask() {
            @Override
            public void execute()
            {
                // Both checks are needed: a later resume clears stopPending, and started keeps a
                // stop from being reported twice.
                if(started && stopPending) {
                    started = false;

                    if (listener != null) {
                        listener.onStopped();
                    }
                }
            }
        };

        Task.builder()
            .setDefaultExecutor(ThreadPools.getMainExecutor())
            .addStep(stopTask)
            .setDelay(DELAY_MS)
            .setOnFailure(new ErrorHandlerBlock() {
                    @Override
                    public void handle(Throwable t) throws Throwable
                    {
                        uncaughtHandler.uncaughtException(Thread.currentThread(), t);
                    }
            })
            .buildAndRun();
    }

    @Override
    public void onCreated(Activity activity, Bundle savedInstanceState)
    {
        // No-op
    }

    @Override
    public void onStarted(Activity activity)
    {
        // No-op
    }

    @Override
    public void onStopped(Activity activity)
    {
        // No-op
    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState)
    {
        // No-op
    }

    @Override
    public void onDestroyed(Activity activity)
    {
        // No-op
    }

    public interface Listener
    {
        void onStarted();

        void onStopped();
    }
}
