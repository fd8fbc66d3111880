/*
 * Measures a single interval on the elapsed-realtime clock. A start while running and a stop while
 * stopped are ignored, and starting again after a stop measures only the new run.
 */
package com.nornera.android.core.private_;

import android.os.SystemClock;
import android.support.annotation.VisibleForTesting;

import java.util.concurrent.TimeUnit;

public class Stopwatch {

    @VisibleForTesting long startedAt;
    @VisibleForTesting long stoppedAt;
    @VisibleForTesting boolean running;

    public Stopwatch() {
        reset();
    }

    public synchronized void start() {
        if (!running) {
            running = true;
            startedAt = SystemClock.elapsedRealtime();
        }
    }

    public synchronized void stop() {
        if (running) {
            running = false;
            stoppedAt = SystemClock.elapsedRealtime();
        }
    }

    public synchronized void reset() {
        startedAt = 0;
        stoppedAt = 0;
        running = false;
    }

    public long getElapsed(TimeUnit unit) {
        return unit.convert(getElapsedMillis(), TimeUnit.MILLISECONDS);
    }

    public synchronized long getElapsedMillis() {
        // While running, the interval ends now; e.g. a start at 1000 and a stop at 1500 give 500,
        // and after reset both stamps are 0.
        long end = running ? SystemClock.elapsedRealtime() : stoppedAt;
        return end - startedAt;
    }
}
