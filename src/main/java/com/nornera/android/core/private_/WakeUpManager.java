/*
 * Counts background wake-ups in a rolling one-hour window, allows six per window, and tells
 * callers when the next wake-up may happen. start creates a worker thread and an
 * ActivityLifecycleWatcher, then decides on that thread whether the app is in the foreground. A
 * foreground result only releases; a background result also records a wake-up. Wake-up stamps are
 * elapsed-realtime values kept in a queue, in the order they were recorded, which WakeUpStore
 * saves.
 */
package com.nornera.android.core.private_;

import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.CoreContext;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.WorkerThread;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class WakeUpManager
{
    private static final String TAG = Logger.getTag(WakeUpManager.class);

    private static final long ACTIVITY_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(5);

    @VisibleForTesting
    static final int MAX_WAKE_UPS = 6; // Wake ups allowed within one window
    @VisibleForTesting
    static final long WAKE_UP_INTERVAL_MS = TimeUnit.MINUTES.toMillis(1);
    @VisibleForTesting
    static final long WAKE_UP_WINDOW_MS = TimeUnit.HOURS.toMillis(1);

    @VisibleForTesting
    AtomicBoolean started;
    @VisibleForTesting
    ActivityLifecycleWatcher activityMonitor;
    @VisibleForTesting
    Queue<Long> wakeUps;

    /**
     * Both callbacks post onto the worker thread, so onForeground and onBackground run there.
     */
    @VisibleForTesting
    final ActivityLifecycleWatcher.Listener lifecycleListener = new ActivityLifecycleWatcher.Listener() {
        @Override
        public void onStarted()
        {
            workerThread.post(new Runnable() {
                @Override
                public void run() {
                    onForeground();
                }
            });
        }

        @Override
        public void onStopped()
        {
            workerThread.post(new Runnable() {
                @Override
                public void run() {
                    onBackground();
                }
            });
        }
    };
    private WakeUpStore  wakeUpStore;
    private WorkerThread workerThread;

    public WakeUpManager(Context context)
    {
        CoreContext.setContext(context);
        this.started = new AtomicBoolean(false);
        this.wakeUpStore = new WakeUpStore(context);
        this.wakeUps = wakeUpStore.loadQueue();
    }

    @VisibleForTesting
    WakeUpManager(Context context, WakeUpStore wakeUpStore)
    {
        // The chained constructor has already loaded from its own store; this replaces the store
        // and reloads from the given one.
        this(context);
        this.wakeUpStore = wakeUpStore;
        this.wakeUps = wakeUpStore.loadQueue();
    }

    public void start(@NonNull final Thread.UncaughtExceptionHandler uncaughtExceptionHandler)
    {
        // getAndSet lets only one caller through until release clears the flag; the watcher and
        // the worker thread are created once and reused by later starts.
        if(!started.getAndSet(true))
        {
            if (activityMonitor == null) {
                activityMonitor = new ActivityLifecycleWatcher(CoreContext.getContext(), uncaughtExceptionHandler);
            }
            if(workerThread == null)
            {
                workerThread = new WorkerThread("WakeUpManager", uncaughtExceptionHandler);
            }
            workerThread.start();
            workerThread.post(new Runnable() {
                @Override
                public void run() {
                    // An app already in the foreground means no wake-up to record.
                    if (activityMonitor.isStarted()) {
                        onForeground();
                    } else {
                        activityMonitor.setListener(lifecycleListener);

                        // Checks the activity state again after a delay
                        workerThread.postDelayed(new Runnable() {
                            @Override
                            public void run()
                            {
                                if (activityMonitor.isStarted()) {
                                    onForeground();
                                } else {
                                    onBackground();
                                }
                            }
                        }, ACTIVITY_TIMEOUT_MS, TimeUnit.MILLISECONDS);
                    }
                }
            });
        }
    }

    public long getNextAllowedTime(long now)
    {
        Queue<Long> recentWakeUps = getRecentWakeUps(now);
        // Example: with six stamps inside the hour, the oldest 1,000,000 and now 2,000,000, this
        // returns 1,000,000 + 3,600,000 + 60,000 = 4,660,000, one interval after the oldest stamp
        // leaves the window. With five or fewer stamps it returns now, which must be on the
        // elapsed-realtime clock that the stamps use.
        return recentWakeUps.size() < MAX_WAKE_UPS ?
               now :
               recentWakeUps.peek() + WAKE_UP_WINDOW_MS + WAKE_UP_INTERVAL_MS;
    }

    /**
     * Assumes start has run, because activityMonitor and workerThread are dereferenced without null
     * checks.
     */
    private void release()
    {
        // Clears started so a later start can run again, detaches the listener and stops the
        // worker thread.
        started.set(false);
        activityMonitor.clearListener();
        workerThread.stop();
    }

    private void onForeground()
    {
        release();
    }

    private void onBackground()
    {
        release();
        recordWakeUp();
    }

    private void recordWakeUp()
    {
        long now = SystemClock.elapsedRealtime();
        Long peek = wakeUps.peek();
        // In case device reboots, keep clocks in sync
        if (peek != null && now < peek) {
            // A head newer than now means elapsed realtime restarted, so the old stamps can't be
            // compared and are dropped.
            wakeUps.clear();
        } else {
            pruneOld();
        }
        wakeUps.add(now);
        wakeUpStore.saveQueue(wakeUps);
    }

    private void pruneOld()
    {
        while (!wakeUps.isEmpty() && isOlderThanWindow(wakeUps.peek(), SystemClock.elapsedRealtime())) {
            wakeUps.poll();
        }
    }

    private boolean isOlderThanWindow(long last, long now)
    {
        // The test is strict: a stamp exactly one window old still counts, e.g. a stamp of 400,000
        // when now is 4,000,000.
        return last < now - WAKE_UP_WINDOW_MS;
    }

    private Queue<Long> getRecentWakeUps(long now)
    {
        // Builds a filtered copy instead of pruning, so reading never changes the stored queue.
        Queue<Long> result = new ConcurrentLinkedQueue<>();
        for (Long item : wakeUps) {
            if (!isOlderThanWindow(item, now)) {
                result.add(item);
            }
        }
        return result;
    }
}
