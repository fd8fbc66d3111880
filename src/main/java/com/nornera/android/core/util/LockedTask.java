/*
 * Runnable base class that runs execute at most once, and not at all if cancelled first, recording
 * progress in the running and finished flags. The flags change under the object's monitor. A
 * per-task ReentrantLock is held around execute, so cancelIfPending waits for a run in progress
 * and then sees it finished instead of cancelling it midway.
 */
package com.nornera.android.core.util;

import android.os.SystemClock;

import java.util.concurrent.locks.ReentrantLock;

public abstract class LockedTask implements Runnable
{

    private ReentrantLock lock;

    private long startTimeMillis;

    private boolean cancelled;
    private boolean running;
    private boolean finished;

    protected LockedTask()
    {
        lock = new ReentrantLock();
        // elapsedRealtime counts from boot and ignores wall-clock changes. Values passed to
        // setStartTimeMillis must use the same clock for getElapsedMillis to be meaningful.
        startTimeMillis = SystemClock.elapsedRealtime();
    }

    @Override
    public void run()
    {
        try
        {
            // Prevent pending tasks from running when cancelled
            synchronized ( this )
            {
                if ( !cancelled )
                {
                    running = true;
                }
            }

            lock.lock();

            // A task cancelled before this point skips execute but is still marked finished below.
            if ( running )
            {
                execute();
            }

            synchronized ( this )
            {
                running = false;
                finished = true;
            }
        }
        finally
        {
            if ( lock.isHeldByCurrentThread() )
            {
                lock.unlock();
            }
        }
    }

    public abstract void execute();

    // This value is only used internally
    long getElapsedMillis()
    {
        return SystemClock.elapsedRealtime() - startTimeMillis;
    }

    public void setStartTimeMillis( long startTimeMillis )
    {
        this.startTimeMillis = startTimeMillis;
    }

    public long getStartTimeMillis()
    {
        return startTimeMillis;
    }


    /**
     * Takes effect only before run reaches its first synchronized block; once running is set,
     * execute goes ahead.
     */
    public synchronized void cancel()
    {
        this.cancelled = true;
    }

    public boolean isRunning()
    {
        return running;
    }

    public boolean isFinished()
    {
        return finished;
    }

    boolean isCancelled()
    {
        return cancelled;
    }

    public void cancelIfPending()
    {
        try
        {
            lock.lock();

            synchronized ( this )
            {
                if ( !running && !finished )
                {
                    this.cancelled = true;
                }
            }
        }
        finally
        {
            if ( lock.isHeldByCurrentThread() )
            {
                lock.unlock();
            }
        }
    }
}
