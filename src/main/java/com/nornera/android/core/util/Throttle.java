package com.nornera.android.core.util;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This class allows to restrict method or code execution to a specific time interval. If throttling is enabled, the
 * client script might only call tryAcquire() and markCompleted().
 */
public final class Throttle
{

    private long intervalMillis;

    /**
     * Starts at 0, so the first tryAcquire succeeds.
     */
    private long lastTimeMillis;
    private AtomicBoolean inProgress;

    /**
     * Create a new Throttle object
     */
    public Throttle(long intervalMillis)
    {
        this.intervalMillis = intervalMillis;
        this.inProgress = new AtomicBoolean(false);
    }

    /**
     * Returns true only if no call is in progress and more than intervalMillis have passed since
     * the last markCompleted(); the caller must then call markCompleted().
     */
    public boolean tryAcquire()
    {
        if (inProgress.compareAndSet(false, true))
        {
            long currentTimeMillis = System.currentTimeMillis();

            // Uses wall-clock time, so changing the device clock moves the window.
            if (currentTimeMillis - lastTimeMillis > intervalMillis)
            {
                // Call in-progress and lets the client script invoke the method
                return true;
            }

            // Reset in-progress when timeout hasn't finished
            inProgress.set(false);
        }

        // Throttle method
        return false;
    }

    public void markCompleted()
    {
        // The window is measured from completion, not from acquisition. The time is stored before
        // the flag is cleared, so a tryAcquire that sees the flag clear also sees the new time.
        this.lastTimeMillis = System.currentTimeMillis();
        this.inProgress.set(false);
    }

    public void reset()
    {
        this.inProgress.set(false);
        this.lastTimeMillis = 0L;
    }
}
