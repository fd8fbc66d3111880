/*
 * Wraps one Block with its executor and timeout and runs it at most once. execute hands a
 * LockedTask to the executor. Whichever comes first of the block's result, its exception or an
 * executor error such as a timeout decides the single callback. The TaskStepBuilder is kept and
 * updated by the setters, so copy() yields a new runnable step with the same settings.
 */
package com.nornera.android.core.private_;

import android.support.annotation.NonNull;

import com.nornera.android.core.util.LockedTask;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

public class TaskStep
{
    private TaskStepBuilder builder;

    private Block block;
    private TaskExecutor executor;
    private long timeout;

    /**
     * Set by the first of complete, fail or cancel. Later outcomes are dropped, and execute does
     * nothing.
     */
    private AtomicBoolean completed;

    /**
     * The LockedTask from the latest execute call; null until then.
     */
    private LockedTask cancelable;

    private TaskStep(TaskStepBuilder builder)
    {
        this.builder = builder;

        this.block = builder.block;
        this.executor = builder.executor;
        this.timeout = builder.timeout;

        this.cancelable = null;
        this.completed = new AtomicBoolean(false);
    }

    public void execute(final Object input, final boolean backgroundStart, final long taskTimeout, final StepCallback callback)
    {
        // A completed step ignores the call and does not call back, so repeated interval ticks run
        // copies instead.
        if(!completed.get())
        {
            this.cancelable = new LockedTask()
            {
                @Override
                public void execute()
                {
                    try
                    {
                        // The block's output and its exception pass through the same completed
                        // guard as executor errors, so only one of them reaches the callback.
                        complete(block.apply(input), callback);
                    }
                    catch (Throwable e)
                    {
                        fail(e, callback);
                    }
                }
            };

            final TaskOptions options = new TaskOptions();
            options.setTimeout(resolveTimeout(taskTimeout));
            // backgroundStart is the task's started flag; it lets the executor run this step on
            // the calling thread.
            options.setAllowInline(backgroundStart);
            options.setErrorCallback(new TaskOptions.ErrorCallback()
            {
                @Override
                public void onError(Throwable e)
                {
                    // Executor-side errors, such as a rejected submit or an expired timeout, fail
                    // the step even while the block is still running.
                    fail(e, callback);
                }
            });

            executor.execute(cancelable, options);
        }
    }

    public void execute(final Object input, final boolean backgroundStart, final StepCallback callback)
    {
        // No task timeout, so only this step's timeout applies.
        execute(input, backgroundStart, 0, callback);
    }

    private long resolveTimeout(long taskTimeout)
    {
        // 0 stands for none. Example: task 0 and step 3000 give 3000; task 5000 and step 0 give
        // 5000; task 5000 and step 3000 give 3000.
        if (taskTimeout == 0)
        {
            return this.timeout;
        }

        if (this.timeout == 0)
        {
            return taskTimeout;
        }

        // if there's a step timeout and a task timeout
        // always prioritize the lowest
        return Math.min(this.timeout, taskTimeout);
    }

    private void complete(Object output, StepCallback callback)
    {
        if (completed.compareAndSet(false, true) && callback != null)
        {
            callback.onSuccess(output);
        }
    }

    private void fail(Throwable throwable, StepCallback callback)
    {
        if (completed.compareAndSet(false, true) && callback != null)
        {
            callback.onError(throwable);
        }
    }

    public void cancel()
    {
        // Acts only while the LockedTask reports that it is running. Marking completed then drops
        // any result the block still delivers.
        if (cancelable != null && cancelable.isRunning())
        {
            cancelable.cancel();
            completed.set(true);
        }
    }

    public Block getBlock()
    {
        return block;
    }

    public void setBlock(@NonNull Block block)
    {
        this.block = block;
        // The setters also write to the builder so later copies keep the change; interval copies
        // rely on this for their executors.
        this.builder.setBlock(block);
    }

    public TaskExecutor getExecutor()
    {
        return executor;
    }

    public void setExecutor(@NonNull TaskExecutor executor)
    {
        this.executor = executor;
        this.builder.setExecutor(executor);
    }

    public long getTimeout()
    {
        return timeout;
    }

    public void setTimeout(long timeout)
    {
        this.timeout = timeout;
        this.builder.setTimeout(timeout);
    }

    public boolean isCompleted()
    {
        return completed.get();
    }

    public TaskStep copy()
    {
        // Copies share this builder, so a setter on one copy changes what later copies get. Each
        // copy starts with a fresh completed flag.
        return new TaskStep(builder);
    }

    public static TaskStepBuilder builder() {
       return new TaskStepBuilder();
    }

    public static class TaskStepBuilder
    {
        private Block block = null;
        private TaskExecutor executor = null;
        private long timeout = 0;

        public TaskStepBuilder setBlock(Block block)
        {
            this.block = block;
            return this;
        }

        public TaskStepBuilder setBlock(final Runnable runnable)
        {
            this.block = runnable != null ? new RunnableBlock()
            {
                @Override public void run() throws Throwable
                {
                    runnable.run();
                }
            } : null;
            return this;
        }

        public TaskStepBuilder setBlock(final Callable callable)
        {
            // The Callable is wrapped as a RunnableBlock, so its return value is dropped and the
            // step outputs null.
            this.block = callable != null ? new RunnableBlock()
            {
                @Override public void run() throws Throwable
                {
                    callable.call();
                }
            } : null;
            return this;
        }

        public TaskStepBuilder setTimeout(long timeout)
        {
            this.timeout = timeout;
            return this;
        }

        public TaskStepBuilder setExecutor(TaskExecutor executor)
        {
            this.executor = executor;
            return this;
        }

        public Block getBlock()
        {
            return block;
        }

        public long getTimeout()
        {
            return timeout;
        }

        public TaskStep build() {
            return new TaskStep(this);
        }
    }

    /**
     * Each step calls exactly one of these methods, guarded by completed.
     */
    interface StepCallback<T>
    {
        void onSuccess(T output);
        void onError(Throwable throwable);
    }
}
