package com.nornera.android.core.private_;

import android.os.SystemClock;

import com.nornera.android.core.log.Logger;

/**
 * Periodic timer that is used for running frequent but leveled checks.
 * <p></p>
 * The timer interval can be dynamically changed by calling {@link #setInterval(long)}
 * The ticks are synchronized to happen on the same interval
 */
public class PeriodicTimer implements TimerControl
{

    /**
     * This is the log tag for this timer.
     */
    private static final String logTag = Logger.getTag( PeriodicTimer.class );

    private long interval;
    private long lastTickTime;
    private final TimerListener listener;
    private final Runnable tickRunnable;
    private Task scheduledTask;

    private static final long minInterval = 0;

    {
        // The tick time is recorded and the next tick scheduled before the listener runs, so the
        // next schedule counts from the tick start, and a cancel() from onTick stops it.
        tickRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                try {
                    lastTickTime = SystemClock.elapsedRealtime();
                    schedule();
                    if (listener != null) {
                        listener.onTick( lastTickTime );
                    }
                } catch (Throwable e) {
                    listener.onError( e );
                }
            }
        };
    }

    public PeriodicTimer( long lastTick, long firstInterval, TimerListener listener )
    {
        this.listener = listener;
        this.lastTickTime = lastTick;
        this.interval = firstInterval;
    }

    public long getInterval()
    {
        return interval;
    }

    @Override
    public void setInterval( long interval )
    {
        // Setting the same interval does not reschedule. A change cancels the pending tick and
        // schedules a new one.
        if (this.interval != interval) {
            this.interval = interval;
            if (this.scheduledTask != null ) {
                this.scheduledTask.cancel();
            }
            schedule();
        }
    }

    @Override
    public void schedule()
    {
        // This is the time elapsed since the last tick, not the wait itself.
        long elapsed = SystemClock.elapsedRealtime() - lastTickTime;
        // A lastTickTime of 0 means the timer has never ticked. The wait then becomes max(100, 0),
        // which is 100 ms.
        if (elapsed < minInterval || lastTickTime == 0) {
            elapsed = interval;
        }

        // The wait is interval minus elapsed, with a floor of 100 ms. For example, interval 60000
        // and elapsed 45000 give 15000. An elapsed time past the interval gives 100.
        long wait = Math.max( 100, interval - elapsed );
        // The Task counts its timeout from run(), before the wait, so the tick gets one interval
        // after the wait.
        scheduledTask = Task.builder()
                .setDefaultExecutor( ThreadPools.getBackgroundPool() )
                .addStep( tickRunnable )
                .setDelay( wait )
                .setTimeout( wait + interval )
                .setOnFailure( new ErrorHandlerBlock()
                {
                    @Override
                    public void handle( Throwable error )
                    {
                        if (listener != null) {
                            listener.onError( error );
                        }
                    }
                } )
                .buildAndStart();
    }

    @Override
    public void cancel()
    {
        // Cancelling before the first schedule does nothing.
        if (scheduledTask != null) {
            scheduledTask.cancel();
        }
    }

}
