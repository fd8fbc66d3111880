package com.nornera.android.core.private_;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;

/**
 * The scheduler that runs a pool's delayed and periodic work.
 */
public class ScheduledPoolExecutor extends ScheduledThreadPoolExecutor
{
    public ScheduledPoolExecutor(int corePoolSize, ThreadFactory threadFactory, RejectedExecutionHandler handler)
    {
        super(corePoolSize, threadFactory, handler);
    }
}
