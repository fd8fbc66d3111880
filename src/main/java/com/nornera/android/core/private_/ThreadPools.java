/*
 * Holds the process-wide executors: a main-thread executor and three wrapped pools, one for
 * general background work, one limited background pool, and one for the timeout watchers used by
 * ThreadPoolExecutorWrapper. They are created by the static initializer and replaced by
 * shutdownAll. References kept across shutdownAll therefore point to shut-down pools, while the
 * getters return the new ones.
 */
package com.nornera.android.core.private_;

import android.support.annotation.NonNull;

import com.nornera.android.core.util.NamedThreadFactory;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPools
{
    private static String TAG = "NorneRaThreadPools";

    private static TaskExecutor mainExecutor;

    private static ThreadPoolExecutorWrapper limitedPool;
    private static ThreadPoolExecutorWrapper backgroundPool;
    private static ThreadPoolExecutorWrapper timeoutPool;

    private static List<ThreadPoolExecutorWrapper> pools;
    private static final long DEFAULT_TIMEOUT_MS = 1000;

    static
    {
        initialize();
    }

    private ThreadPools()
    {

    }

    private static void initialize()
    {
        mainExecutor = new MainThreadExecutor();
        // The background and timeout pools combine a SynchronousQueue, which holds no tasks, with
        // an unbounded maximum size. The limited pool caps the maximum size at 6 and uses a small
        // queue.
        backgroundPool = createPool("_Background", Integer.MAX_VALUE, new SynchronousQueue<Runnable>(), true);
        limitedPool = createPool("_LimitedBackground", 6, new BoundedQueue<Runnable>(), true);
        timeoutPool = createPool("_Timeout", Integer.MAX_VALUE, new SynchronousQueue<Runnable>(), false);
        pools = Arrays.asList(backgroundPool, limitedPool, timeoutPool);
    }

    private static ThreadPoolExecutorWrapper createPool(
            String name,
            int maxPoolSize,
            BlockingQueue<Runnable> workQueue,
            boolean allowInline)
    {
        ExecutorService executorService = new PoolExecutor(
                0, maxPoolSize, workQueue,
                new NamedThreadFactory(TAG + name),
                new BlockingRejectionHandler()
        );
        // Each pool also gets a ScheduledPoolExecutor for delayed and fixed-rate work. Its threads
        // are named after the pool plus "_Scheduled".
        ScheduledExecutorService scheduledExecutorService = new ScheduledPoolExecutor(1,
                new NamedThreadFactory(TAG + name + "_Scheduled"),
                new BlockingRejectionHandler()
        );
        return new ThreadPoolExecutorWrapper(name, executorService, scheduledExecutorService, allowInline);
    }

    public static void shutdownAll() throws InterruptedException
    {
        for (ThreadPoolExecutorWrapper executorWrapper : pools)
        {
            ExecutorService executorService = executorWrapper.getExecutor();
            // shutdownNow interrupts running work, and each executor gets up to 1000 ms to end.
            // Across three pools with two executors each, the loop can wait up to 6000 ms before
            // fresh pools are created.
            executorService.shutdownNow();
            executorService.awaitTermination(DEFAULT_TIMEOUT_MS, TimeUnit.MILLISECONDS);

            ScheduledExecutorService scheduledExecutorService = executorWrapper.getScheduledExecutor();
            scheduledExecutorService.shutdownNow();
            scheduledExecutorService.awaitTermination(DEFAULT_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        }
        // The main executor is replaced as well.
        initialize();
    }

    public static ThreadPoolExecutorWrapper getBackgroundPool()
    {
        return backgroundPool;
    }

    public static ThreadPoolExecutorWrapper getTimeoutPool()
    {
        return timeoutPool;
    }

    public static ThreadPoolExecutorWrapper getLimitedPool()
    {
        return limitedPool;
    }

    public static TaskExecutor getMainExecutor()
    {
        return mainExecutor;
    }

    /**
     * Turns rejection into a blocking put, so the submitter waits instead of getting an exception;
     * only a shut-down pool still rejects.
     */
    private static class BlockingRejectionHandler implements RejectedExecutionHandler
    {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor)
        {
            // A shut-down pool takes nothing from its queue, so a put would block or be lost.
            if (executor.isShutdown())
            {
                throw new RejectedExecutionException("ThreadPool is shut down");
            }
            try
            {
                // With a SynchronousQueue, put waits until a pool thread takes the task. If the
                // wait is interrupted, the flag is restored and the task is not queued.
                executor.getQueue().put(r);
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * offer succeeds only while size() is 0 or 1, so at most two tasks enter through offer. The
     * rejection handler's put does not go through offer and can add more than that.
     */
    private static class BoundedQueue<T> extends LinkedBlockingQueue<T>
    {

        private static final long serialVersionUID = -6903933921423432194L;

        @Override
        public boolean offer(@NonNull T e)
        {
            return size() <= 1 && super.offer(e);
        }
    }
}
