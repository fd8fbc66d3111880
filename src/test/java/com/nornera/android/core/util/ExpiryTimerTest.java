/*
 * Checks that ExpiryTimer hands its LockedTask over once the scheduled delay passes, both on a
 * WorkerThread and with a null scheduler, and that cancel stops the task. ShadowSystemClock
 * advances Robolectric's clock so deadlines arrive without real waiting, and latches let the test
 * thread wait for whichever thread runs the task.
 */
package com.nornera.android.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ExpiryTimerTest {

    /**
     * Counts two separate events: execute running (ran) and run returning (handedOver). The second
     * test relies on run returning without calling execute.
     */
    private static class Counted extends LockedTask {
        final CountDownLatch ran = new CountDownLatch(1);
        final CountDownLatch handedOver = new CountDownLatch(1);

        @Override
        public void execute() {
            ran.countDown();
        }

        @Override
        public void run() {
            super.run();
            handedOver.countDown();
        }
    }

    @Test
    public void runsTheTaskOncePastTheDeadlineWithOrWithoutAWorker() throws Exception {
        WorkerThread worker = new WorkerThread("ExpiryWorker");
        worker.start();
        // The same checks run once with a null scheduler and once with a started worker.
        for (WorkerThread scheduler : new WorkerThread[] {null, worker}) {
            Counted stopped = new Counted();
            Counted due = new Counted();
            ExpiryTimer cancelled = new ExpiryTimer(scheduler, stopped);
            cancelled.schedule(200);
            cancelled.cancel();
            // A second timer with a different task is scheduled with the same delay, so one clock
            // advance serves both the due and the cancelled case.
            new ExpiryTimer(scheduler, due).schedule(200);

            ShadowSystemClock.advanceBy(Duration.ofMillis(200));

            assertTrue(due.ran.await(10, TimeUnit.SECONDS));
            // The cancelled timer's task must not report itself finished.
            assertFalse(stopped.isFinished());
        }
        worker.stop();
    }

    @Test
    public void scheduleAfterCancelStartsANewChainWithoutAWorker() throws Exception {
        Counted task = new Counted();
        ExpiryTimer timer = new ExpiryTimer(null, task);
        timer.schedule(200);
        timer.cancel();
        timer.schedule(200);

        ShadowSystemClock.advanceBy(Duration.ofMillis(200));

        // The new chain hands the task over at the deadline; cancel stopped the task itself for good.
        assertTrue(task.handedOver.await(10, TimeUnit.SECONDS));
        // ran still counting 1 shows that execute never ran, although run was handed the task.
        assertEquals(1, task.ran.getCount());
    }

}
