/*
 * Checks that a PeriodicTimer created with no delay and a one-hour period, then shortened by
 * setInterval, ticks at the short interval. It also checks that it stops for good once cancelled
 * from inside its third tick.
 */
package com.nornera.android.core.private_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class PeriodicTimerTest {

    private static final long INTERVAL = 100;

    @Test
    public void ticksOncePerIntervalUntilCancelled() throws Exception {
        AtomicInteger ticks = new AtomicInteger();
        CountDownLatch third = new CountDownLatch(3);
        // A one-element array lets the listener reach a timer that is assigned only after the
        // listener is built.
        PeriodicTimer[] timer = new PeriodicTimer[1];
        timer[0] = new PeriodicTimer(0, TimeUnit.HOURS.toMillis(1), new TimerListener() {
            @Override
            public void onTick(long time) {
                // The device clock moves on by a period and a little lag between ticks.
                ShadowSystemClock.advanceBy(Duration.ofMillis(INTERVAL + 5));
                if (ticks.incrementAndGet() == 3) {
                    timer[0].cancel();
                }
                third.countDown();
            }

            @Override
            public void onError(Throwable e) {
            }
        });

        // setInterval is called after schedule, so the test depends on the new interval reaching
        // an already scheduled timer.
        timer[0].schedule();
        // The hour-long period is replaced by a short one.
        timer[0].setInterval(INTERVAL);

        assertTrue(third.await(10, TimeUnit.SECONDS));
        // Waits five more intervals so any tick after cancel would be counted; the count must stay
        // at three.
        Thread.sleep(5 * INTERVAL);
        assertEquals(3, ticks.get());
    }

}
