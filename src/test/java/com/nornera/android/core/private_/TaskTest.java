/*
 * Exercises Task's builder. Steps run in order, each step's output feeds the next, and the last
 * output reaches onSuccess. A failing step skips the remaining steps, and invalid settings are
 * reported to onFailure rather than thrown. Delay, timeout, a repeating interval and the choice of
 * executor (background pool or main looper) are each checked. Callbacks from any thread push into
 * one bounded queue, and each test polls that queue with a timeout, so a missing callback shows up
 * as null instead of a hung test.
 */
package com.nornera.android.core.private_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class TaskTest {

    /**
     * Capacity 16. add throws when the queue is full rather than blocking, so a callback never
     * stalls the thread that runs it.
     */
    private final BlockingQueue<Object> results = new ArrayBlockingQueue<>(16);

    private final Block<Object, Object> recordResult = new ConsumerBlock<Object>() {
        @Override
        public void accept(Object value) {
            results.add(value);
        }
    };

    private final ErrorHandlerBlock recordError = new ErrorHandlerBlock() {
        @Override
        public void handle(Throwable throwable) {
            results.add(throwable);
        }
    };

    /**
     * Returns null after 5 seconds with nothing queued, so a lost callback fails the assertion.
     */
    private Object next() throws InterruptedException {
        return results.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void stepsChainTheirOutputsIntoOnSuccess() throws Exception {
        Task.builder()
                .setDefaultExecutor(ThreadPools.getBackgroundPool())
                .addStep(new SupplierBlock<Integer>() {
                    @Override
                    public Integer get() {
                        return 20;
                    }
                })
                .addStep(new Block<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer value) {
                        return value + 1;
                    }
                })
                .addStep(new Block<Integer, String>() {
                    @Override
                    public String apply(Integer value) {
                        // The supplier gives 20, plus one is 21, doubled is 42. The appended
                        // thread name shows the step ran on the pool set as the default executor.
                        return value * 2 + " on " + Thread.currentThread().getName();
                    }
                })
                .setOnSuccess(recordResult)
                .setOnFailure(recordError)
                .buildAndRun();

        // Only the name prefix is fixed; the rest of the thread name is not checked.
        assertTrue(((String) next()).startsWith("42 on NorneRaThreadPools_Background"));
    }

    @Test
    public void failingStepSkipsTheRestAndReachesOnFailure() throws Exception {
        final IllegalStateException boom = new IllegalStateException("boom");
        Task.builder()
                .addStep(new RunnableBlock() {
                    @Override
                    public void run() {
                        throw boom;
                    }
                })
                .addStep(new RunnableBlock() {
                    @Override
                    public void run() {
                        results.add("second step ran");
                    }
                })
                .setOnSuccess(recordResult)
                .setOnFailure(recordError)
                .buildAndRun();

        assertEquals(boom, next());
        // An empty 200 ms poll shows that neither the second step nor onSuccess ran after the
        // failure.
        assertNull(results.poll(200, TimeUnit.MILLISECONDS));
    }

    @Test
    public void invalidBuildIsReportedToOnFailure() throws Exception {
        // A negative delay and a null step both make the build invalid. Because buildAndRun does
        // not throw here, the DataException can only arrive through onFailure.
        Task.builder().setDelay(-1).addStep((Runnable) null).setOnFailure(recordError).buildAndRun();

        assertTrue(next() instanceof DataException);
    }

    @Test
    public void delayHoldsTheFirstStepBack() throws Exception {
        final long start = System.nanoTime();
        Task.builder()
                .addStep(new SupplierBlock<Long>() {
                    @Override
                    public Long get() {
                        // Measured from just before the build, so the value includes the 300 ms
                        // delay.
                        return TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
                    }
                })
                .setOnSuccess(recordResult)
                .setDelay(300)
                .buildAndRun();

        assertTrue((Long) next() >= 300);
    }

    @Test
    public void stepThatOverrunsTheTimeoutFails() throws Exception {
        final CountDownLatch release = new CountDownLatch(1);
        Task.builder()
                .addStep(new RunnableBlock() {
                    @Override
                    public void run() throws Throwable {
                        // Blocks for up to 5 seconds, well past the 100 ms timeout. The latch is
                        // released once the result is in, so the step's thread does not sit out
                        // the full wait.
                        release.await(5, TimeUnit.SECONDS);
                    }
                })
                .setOnSuccess(recordResult)
                .setOnFailure(recordError)
                .setTimeout(100)
                .buildAndRun();

        Object result = next();
        release.countDown();
        assertTrue(String.valueOf(result), result instanceof Throwable);
    }

    @Test
    public void intervalRepeatsTheStepsAndOnSuccessEveryTick() throws Exception {
        Task task = Task.builder()
                .addStep(new SupplierBlock<String>() {
                    @Override
                    public String get() {
                        return "tick";
                    }
                })
                .setOnSuccess(recordResult)
                .setInterval(50)
                .buildAndRun();

        assertEquals("tick", next());
        assertEquals("tick", next());
        assertEquals("tick", next());
        // Cancelling stops the 50 ms repeats so they stop adding to the queue.
        task.cancel();
    }

    @Test
    public void poolScheduleRunsTheRunnable() throws Exception {
        CountDownLatch ran = new CountDownLatch(1);
        // schedule must return a handle and then actually run the runnable.
        assertNotNull(ThreadPools.getBackgroundPool().schedule(ran::countDown));
        assertTrue(ran.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void mainExecutorRunsOnTheMainLooper() {
        final AtomicReference<Thread> ranOn = new AtomicReference<>();
        Task.builder()
                .setDefaultExecutor(ThreadPools.getMainExecutor())
                .addStep(new Runnable() {
                    @Override
                    public void run() {
                        ranOn.set(Thread.currentThread());
                    }
                })
                .setDelay(10)
                .buildAndRun();

        // Nothing runs until the main looper is advanced. Idling it for the 10 ms delay runs the
        // step on the looper's own thread.
        assertNull(ranOn.get());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
        assertEquals(Looper.getMainLooper().getThread(), ranOn.get());
    }

}
