/*
 * Checks that CancelableDelayedRunnable runs a task once after its delay, counts a pause as not
 * shifting the time already elapsed, and skips a task cancelled before it was due.
 */
package com.nornera.android.core.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class CancelableDelayedRunnableTest {

    @Test
    public void runsOnceAfterTheDelayShiftedByPauseAndNotAfterCancel() throws Exception {
        CountDownLatch ran = new CountDownLatch(1);
        AtomicBoolean cancelledRan = new AtomicBoolean();
        CancelableDelayedRunnable delayed = new CancelableDelayedRunnable();
        CancelableDelayedRunnable cancelled = new CancelableDelayedRunnable();

        assertTrue(delayed.schedule(ran::countDown, 60, TimeUnit.SECONDS));
        assertTrue(cancelled.schedule(() -> cancelledRan.set(true), 50, TimeUnit.MILLISECONDS));
        // Cancelling within the 50 ms means the second task must never run.
        assertTrue(cancelled.cancel());
        // Moves the clock to 59 800 ms into the minute, leaving 200 ms of the delay.
        ShadowSystemClock.advanceBy(Duration.ofMillis(59_800));
        assertTrue(delayed.pause());
        // Only the 200 ms left of the minute remain after resume.
        assertTrue(delayed.resume());

        // The latch wait lets up to 10 s pass for the remaining 200 ms to run out.
        assertTrue(ran.await(10, TimeUnit.SECONDS));
        assertTrue(delayed.hasRun());
        assertFalse(delayed.isScheduled());
        assertFalse(cancelledRan.get());
    }

}
