/*
 * Runs an action once after a delay and supports pause and resume, which keep the part of the
 * delay not yet used. schedule hands this object to a background-pool Task with the delay passed
 * to setDelay, and runs it. pause cancels that Task and stores the time left, and resume schedules
 * again with it. run clears the scheduled flag under the lock before calling the action, so a late
 * run after pause or cancel does nothing.
 */
package com.nornera.android.core.util;

import android.os.SystemClock;
import android.support.annotation.NonNull;

import com.nornera.android.core.private_.Task;
import com.nornera.android.core.private_.ThreadPools;

import java.util.concurrent.TimeUnit;

public class CancelableDelayedRunnable implements Runnable
{
    /**
     * {@code true} if the callback is scheduled to run later, {@code false} otherwise
     */
    private boolean scheduled;
    /**
     * Keeps track of the remaining delay before the runnable executes, and is used for pause/resume
     */
    private long remainingDelay;
    /**
     * The action to be executed
     */
    private Runnable action;
    /**
     * {@code true} if this runnable has already run, {@code false} otherwise
     */
    private boolean hasRun;
    /**
     * Keeps track of the start time before the delayed runnable executes
     */
    private long startTime;
    /**
     * Will hold the task that will delay the runnable
     */
    private Task handle;

    public synchronized boolean schedule(@NonNull Runnable action, long delay, @NonNull TimeUnit unit)
    {
        // Rejects a second schedule while one is pending, and any non-positive delay. resume
        // relies on this: if pause comes after the whole delay has passed, the stored delay is 0
        // and resume returns false.
        if (scheduled || delay <= 0)
        {
            return false;
        }

        this.action = action;
        scheduled = true;
        hasRun = false;
        // Restarted on every schedule and resume, so pause measures only the time since the latest
        // one. Schedule 5000 ms and pause after 2000, and 3000 is left; resume, then pause after
        // 1000, and 2000 is left.
        startTime = SystemClock.elapsedRealtime();
        remainingDelay = (unit == TimeUnit.MILLISECONDS) ? delay : unit.toMillis(delay);
        handle = Task.builder()
                .setExecutor(ThreadPools.getBackgroundPool())
                .addStep(this)
                .setDelay(remainingDelay)
                .buildAndRun();
        return true;
    }

    public synchronized boolean pause()
    {
        if (!scheduled)
        {
            return false;
        }
        scheduled = false;
        handle.cancel();
        long elapsedTime = SystemClock.elapsedRealtime() - startTime;
        remainingDelay = Math.max(0, remainingDelay - elapsedTime);
        return true;
    }

    public synchronized boolean resume()
    {
        return schedule(action, remainingDelay, TimeUnit.MILLISECONDS);
    }

    public synchronized boolean reset()
    {
        if (scheduled)
        {
            return false;
        }
        remainingDelay = 0;
        hasRun = false;
        startTime = 0;
        return true;
    }

    public synchronized boolean cancel()
    {
        if (!scheduled)
        {
            return false;
        }

        if (handle != null)
        {
            handle.cancel();
        }
        scheduled = false;
        remainingDelay = 0;
        return true;
    }

    @Override
    public void run()
    {
        synchronized (this)
        {
            if (!scheduled)
            {
                return;
            }
            scheduled = false;
            hasRun = true;
        }
        // The action runs outside the lock. Other threads can still call pause or cancel
        // meanwhile, and those return false.
        if (action != null)
        {
            action.run();
        }
    }

    public synchronized boolean cancelIfNotRun()
    {
        boolean shouldCancel = !hasRun;
        if (shouldCancel)
        {
            // Returns true whenever the action has not run, even when nothing was pending and
            // cancel returned false.
            cancel();
        }
        return shouldCancel;
    }

    public synchronized boolean isScheduled()
    {
        return scheduled;
    }

    public synchronized boolean hasRun()
    {
        return hasRun;
    }

}
