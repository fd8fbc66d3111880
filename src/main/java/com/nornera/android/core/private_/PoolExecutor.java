/*
 * A ThreadPoolExecutor that fixes the idle timeout at sixty seconds and passes every other setting
 * through from the caller.
 */
package com.nornera.android.core.private_;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A thread pool whose idle threads end after a fixed keep-alive.
 */
public class PoolExecutor extends ThreadPoolExecutor
{
    private static final long KEEP_ALIVE_SECONDS = 60;

    public PoolExecutor(int corePoolSize, int maxPoolSize, BlockingQueue<Runnable> workQueue,
                        ThreadFactory threadFactory, RejectedExecutionHandler handler)
    {
        // Threads above corePoolSize end after KEEP_ALIVE_SECONDS idle. Extra threads start only
        // when workQueue refuses a task, so with an unbounded queue the pool never grows past
        // corePoolSize.
        super(corePoolSize, maxPoolSize, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, workQueue, threadFactory, handler);
    }
}
