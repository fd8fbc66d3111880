/*
 * Checks that WorkerThread runs posted work in order on its own looper thread, with delayed work
 * waiting for the clock, and that stop ends the thread. It also checks that reset drops posts
 * until start is called again. ShadowSystemClock.advanceBy moves Robolectric's clock to release
 * the delayed post, and latches let the test thread wait for the worker.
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
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WorkerThreadTest {

    @Test
    public void runsPostedWorkInOrderOnItsOwnLooperUntilStopped() throws Exception {
        WorkerThread worker = new WorkerThread("LogWorker");
        List<String> seen = new CopyOnWriteArrayList<>();
        CountDownLatch done = new CountDownLatch(1);

        worker.start();
        // Although it is posted first, the delayed task runs after the two immediate posts, once
        // the clock is advanced by one second.
        worker.postDelayed(() -> {
            seen.add("delayed");
            done.countDown();
        }, 1, TimeUnit.SECONDS);
        // The worker's thread carries the name given to the constructor, "LogWorker".
        worker.post(() -> seen.add("first " + Thread.currentThread().getName()));
        worker.post(() -> seen.add("second"));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));

        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("first LogWorker", "second", "delayed"), seen);

        // The thread is captured before stop so the test can confirm that stopping the looper ends
        // it.
        Thread thread = worker.getLooper().getThread();
        worker.stop();
        thread.join(10_000);
        assertFalse(thread.isAlive());
    }

    @Test
    public void resetWhileRunningDropsPostsUntilTheNextStart() throws Exception {
        WorkerThread worker = new WorkerThread("ResetWorker");
        List<String> seen = new CopyOnWriteArrayList<>();
        CountDownLatch done = new CountDownLatch(1);

        worker.start();
        // After reset, the worker drops posts until start is called again.
        worker.reset();
        worker.post(() -> seen.add("dropped"));
        worker.start();
        worker.post(done::countDown);

        assertTrue(done.await(10, TimeUnit.SECONDS));
        // The post made between reset and start never ran, even though the later post did.
        assertTrue(seen.isEmpty());
        worker.stop();
    }

}
