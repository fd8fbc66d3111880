/*
 * Adapts a pair of executors to TaskExecutor: one for immediate work and one for delayed or
 * periodic work. execute picks where a runnable runs based on the options, and can watch it for a
 * timeout from the timeout pool. Every failure is turned into a DataException and delivered
 * through the options' error callback instead of being thrown.
 */
package com.nornera.android.core.private_;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.core.util.Validator;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ThreadPoolExecutorWrapper implements TaskExecutor
{
    private ExecutorService executor;
    private ScheduledExecutorService scheduledExecutor;
    /**
     * A prefix checked against the current thread's name, to detect a call made from inside this
     * pool.
     */
    private String name;
    /**
     * Whether this pool lets callers off the main thread run work inline when the options allow
     * it.
     */
    private boolean allowInline;

    public ThreadPoolExecutorWrapper(String name, ExecutorService executor,
                                     ScheduledExecutorService scheduledExecutor,
                                     boolean allowInline)
    {
        this.executor = executor;
        this.name = name;
        this.scheduledExecutor = scheduledExecutor;
        this.allowInline = allowInline;
    }

    public ExecutorService getExecutor()
    {
        return this.executor;
    }

    public ScheduledExecutorService getScheduledExecutor()
    {
        return this.scheduledExecutor;
    }

    @Override
    public void execute(@NonNull Runnable runnable)
    {
        execute(runnable, new TaskOptions());
    }

    @Override
    public void execute(@NonNull final Runnable runnable, @NonNull final TaskOptions options)
    {
        final TaskOptions.ErrorCallback errorCallback = options.getErrorCallback();

        // A negative timeout means the task's deadline has already passed, so the runnable is not
        // run at all.
        if (options.getTimeout() < 0)
        {
            notifyError(errorCallback, new RequestTimeoutException("Negative timeout."));
            return;
        }

        try
        {
            // Determine the execution context.
            // A delayed request always goes to the scheduled executor.
            // Otherwise, when inline work is allowed, it runs on the calling thread if that thread
            // comes from the same pool, or if the pool allows inline work and we are not in the main thread;
            // else it is submitted to the pool.

            final Future future;

            if (options.getDelay() > 0)
            {
                // if there's a delay, we always send to the scheduled pool
                // no matter if allows inline, or the current thread
                future = this.scheduledExecutor.schedule(runnable, options.getDelay(), TimeUnit.MILLISECONDS);
            }
            else
            {
                // Inline needs options.isAllowInline() plus one of two conditions: the caller's
                // thread name starts with this pool's name, or the pool allows inline and the
                // caller is off the main thread. Example: the background pool, called from a
                // worker thread with inline options, runs the work right here.
                boolean sameThreadPool = Thread.currentThread().getName().startsWith(name);
                boolean backgroundAllowInline = this.allowInline && !Validator.isMainThread();

                if (options.isAllowInline() && (sameThreadPool || backgroundAllowInline))
                {
                    // An inline run blocks the caller and gets no timeout watch, because the
                    // method returns before that point.
                    runnable.run();
                    return;
                }

                future = this.executor.submit(runnable);
            }

            if (options.getTimeout() > 0)
            {
                // The watcher occupies a timeout-pool thread that blocks on future.get for up to
                // the timeout. It only reports; TaskStep's completed flag drops any later result.
                // An exception thrown by the runnable also surfaces here, as an
                // ExecutionException.
                ThreadPools.getTimeoutPool().execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            future.get(options.getTimeout(), TimeUnit.MILLISECONDS);
                        }
                        catch (Throwable e)
                        {
                            notifyError(errorCallback, e);
                        }
                    }
                });
            }
        }
        catch (Throwable e)
        {
            // Submit failures, such as a RejectedExecutionException from a shut-down pool, go to
            // the callback too.
            notifyError(errorCallback, e);
        }
    }

    public ScheduledFuture<?> schedule(@NonNull final Runnable runnable)
    {
        // Default options have no delay and no interval, so the runnable runs once, at once.
        return scheduledExecutor.schedule(runnable, 0, TimeUnit.MILLISECONDS);
    }

    @Nullable
    public ScheduledFuture<?> scheduleAtFixedRate(@NonNull final Runnable runnable, @NonNull final TaskOptions options)
    {
        // Returns null when scheduling throws; the error goes to the options' callback if one is
        // set.
        ScheduledFuture<?> future = null;
        try
        {
            future = scheduledExecutor.scheduleAtFixedRate(runnable, options.getDelay(),
                    options.getInterval(), TimeUnit.MILLISECONDS);
        }
        catch (Throwable e)
        {
            notifyError(options.getErrorCallback(), e);
        }
        return future;
    }

    private static void notifyError(TaskOptions.ErrorCallback errorCallback, Throwable e)
    {
        if (errorCallback != null)
        {
            errorCallback.onError(wrapException(e));
        }
    }

    private static DataException wrapException(Throwable e)
    {
        // Timeouts and interrupts both map to RequestTimeoutException, and existing DataExceptions
        // pass through unchanged.
        if (e instanceof RejectedExecutionException)
        {
            return new DataException("ThreadPool rejected request", e);
        }

        if (e instanceof TimeoutException | e instanceof InterruptedException)
        {
            return new RequestTimeoutException("Request reached timeout");
        }

        if (e instanceof DataException)
        {
            return (DataException) e;
        }

        // The cause is unwrapped, so a DataException thrown by the runnable keeps its type; any
        // other cause is wrapped.
        if (e instanceof ExecutionException)
        {
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            if (cause instanceof DataException)
            {
                return (DataException) cause;
            }

            return new WrappedException(cause);
        }

        return new WrappedException(e);
    }
}
