/*
 * Runs a task once a deadline on the elapsed-realtime clock has passed, re-checking in bounded
 * steps so the deadline can move while waiting. schedule starts a single chain of onTick calls.
 * Each tick either reposts itself for the smaller of the time left and the step, or fires the task
 * and ends the chain. A zero deadline, which cancel sets, ends the chain at the next tick; on the
 * Task path cancel ends it at once. Work goes to the WorkerThread when one is given, otherwise
 * into Tasks on the background pool.
 */
package com.nornera.android.core.util;

import android.os.SystemClock;

import com.nornera.android.core.private_.Task;
import com.nornera.android.core.private_.ThreadPools;

import java.util.concurrent.TimeUnit;

public class ExpiryTimer
{
    private static final long MIN_INTERVAL = 10000L;

    private long deadline;
    private long interval;
    private boolean scheduled;
    private LockedTask task;
    private Runnable tick;
    private WorkerThread scheduler;
    private Task handle;

    ExpiryTimer(LockedTask task)
    {
        this(null, task);
    }

    public ExpiryTimer(WorkerThread scheduler, LockedTask task)
    {
        this.scheduler = scheduler;
        this.task = task;
        tick = new Runnable()
        {
            @Override
            public void run()
            {
                onTick();
            }
        };
    }

    public synchronized void schedule(long millisFromNow)
    {
        deadline = SystemClock.elapsedRealtime() + millisFromNow;
        // The step is a tenth of the delay but never under ten seconds: schedule(60000) checks
        // every 10000 ms and schedule(300000) every 30000 ms. A zero or negative delay leaves the
        // deadline already reached, so the first tick fires at once.
        interval = Math.max(millisFromNow / 10L, MIN_INTERVAL);
        // If a chain is already ticking, only the deadline and step change here. The running chain
        // picks them up at its next tick, which is at most one old step away.
        if (!scheduled)
        {
            scheduled = true;
            onTick();
        }
    }

    public synchronized void cancel()
    {
        deadline = 0;
        if (task != null)
        {
            task.cancel();
        }
        if (handle != null)
        {
            // The cancelled Task never ticks again, so the chain ends here and the next schedule
            // starts a new one.
            handle.cancel();
            scheduled = false;
        }
    }

    private synchronized void onTick()
    {
        long timeLeft = remainingMillis();
        if (deadline != 0)
        {
            if (timeLeft > 0)
            {
                postDelayed(timeLeft, TimeUnit.MILLISECONDS);
            }
            else
            {
                deadline = 0;
                fire();
                scheduled = false;
            }
        }
        else
        {
            scheduled = false;
        }
    }

    private void postDelayed(long delay, TimeUnit timeUnit)
    {
        if (scheduler != null)
        {
            scheduler.postDelayed(tick, delay, timeUnit);
        }
        else
        {
            // Each repost replaces handle, so cancel reaches only the latest Task. With a
            // WorkerThread, handle stays unset and a pending tick stops on the zero deadline
            // instead.
            handle = Task.builder()
                    .setExecutor(ThreadPools.getBackgroundPool())
                    .addStep(tick)
                    .setDelay(timeUnit.toMillis(delay))
                    .buildAndRun();
        }
    }

    private void fire()
    {
        if (scheduler != null)
        {
            scheduler.post(task);
        }
        else
        {
            handle = Task.builder()
                    .setExecutor(ThreadPools.getBackgroundPool())
                    .addStep(task)
                    .buildAndRun();
        }
    }

    private long remainingMillis()
    {
        long timeLeft = deadline - SystemClock.elapsedRealtime();
        return Math.min(timeLeft, interval);
    }
}
