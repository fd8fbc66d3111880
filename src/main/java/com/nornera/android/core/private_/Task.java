/*
 * Runs a chain of steps in which each step's return value becomes the next step's input. The last
 * output goes to an optional success step, and any error goes to an optional failure step.
 * TaskBuilder collects steps, assigns executors and validates; a failed check is stored rather
 * than thrown, and run() reports it instead of running steps. Outside that error case only the
 * first run() acts, guarded by the start time, either starting the chain after an optional delay
 * or scheduling a fixed-rate timer that runs a fresh copy on each tick. The finished flag is
 * shared by the step callbacks and cancel(); once it is set, no further step starts.
 */
package com.nornera.android.core.private_;

import android.os.SystemClock;
import android.support.annotation.NonNull;

import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.Validator;

import java.lang.Thread.UncaughtExceptionHandler;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public class Task
{
    public static final String TAG = Logger.getTag(Task.class);

    /**
     * Queue of steps still to run. runStep pops from its head, so the queue shrinks as the chain
     * advances.
     */
    private LinkedList<TaskStep> steps;
    /**
     * Set by TaskBuilder.build when validation fails; run() then only reports it.
     */
    private DataException error;

    private TaskStep onFailure;
    private TaskStep onSuccess;

    private long timeout;
    private long delay;
    private long interval;
    private UncaughtExceptionHandler uncaughtExceptionHandler;
    private TaskBuilder builder;

    /**
     * finished is true after success, failure or cancel. started is set by start() and passed to
     * each step to permit inline execution. startTime stays 0 until run() claims it.
     * scheduledFuture holds the interval timer, if any.
     */
    private AtomicBoolean finished;
    private AtomicBoolean started;
    private AtomicLong startTime;
    private AtomicReference<ScheduledFuture> scheduledFuture;

    private Task(TaskBuilder builder)
    {
        this.builder = builder;
        this.error = builder.error;

        this.steps = new LinkedList<>(builder.steps);
        this.onSuccess = builder.onSuccess;
        this.onFailure = builder.onFailure;

        this.timeout = builder.timeout;
        this.delay = builder.delay;
        this.interval = builder.interval;
        this.uncaughtExceptionHandler = builder.uncaughtExceptionHandler;

        this.finished = new AtomicBoolean(false);
        this.startTime = new AtomicLong(0);
        this.scheduledFuture = new AtomicReference<>(null);
        this.started = new AtomicBoolean(false);

    }

    public void start()
    {
        // This flag is the only difference from run(). It lets steps run on the calling thread
        // when their executor permits it.
        started.compareAndSet(false, true);
        run();
    }

    /**
     * Runs the task.
     * Either schedules an interval timer or starts the steps after the delay.
     */
    public void run()
    {
        if (error != null)
        {
            onError(error);
            return;
        }

        // The compare-and-set from 0 lets only the first call act; later calls, or start() after
        // run(), do nothing. The stored time is the base for getRemainingTimeout.
        if (startTime.compareAndSet(0, SystemClock.elapsedRealtime()))
        {
            // With an interval, this task only owns the timer; its own steps are never executed,
            // only copies of them.
            if (interval > 0)
            {
                runWithInterval();
            }
            else
            {
                runWithDelay();
            }
        }
    }

    /**
     * Starts execution, after waiting for the necessary delay.
     * 1. If there's no delay, start the first step immediatelly (inline)
     * 2. If there's delay, we run it asynchronously
     */
    private void runWithDelay()
    {
        // The delay is handed to the first step's executor: a ThreadPoolExecutorWrapper sends it
        // to its scheduled executor, and MainThreadExecutor posts it with that delay. These
        // options do not allow inline, so the chain then starts on that executor's thread.
        if (delay > 0)
        {
            TaskOptions options = new TaskOptions();
            options.setDelay(delay);
            steps.peek().getExecutor().execute(new Runnable()
            {
                @Override public void run()
                {
                    try
                    {
                        execute();
                    } catch (Throwable e)
                    {
                        // An error thrown while starting the chain on the executor's thread ends
                        // the task through onError.
                        onError(e);
                    }
                }
            }, options);
        }
        else
        {
            // With no delay, the first step is dispatched from the caller's thread right away.
            execute();
        }
    }

    /**
     * Starts an interval timer.
     * Each tick runs a fresh copy of the current task, with its own start time.
     */
    private void runWithInterval()
    {
        Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                // The copy is made by the constructor directly, skipping build(), so no validation
                // runs. Its steps keep the executors that applyExecutor wrote into each step's
                // builder. Setting startTime makes the copy's own run() a no-op, which is why
                // execute() is called directly.
                Task copy = copy();
                copy.startTime.set(SystemClock.elapsedRealtime());
                copy.execute();
            }
        };
        TaskOptions options = new TaskOptions();
        options.setDelay(delay);
        options.setInterval(interval);

        // The first tick waits delay ms, and later ticks follow every interval ms on the
        // background pool's scheduled executor. Example: delay 0 and interval 1000 run copies at
        // 0, 1000 and 2000 ms, and so on until cancel().
        ScheduledFuture future = ThreadPools.getBackgroundPool().scheduleAtFixedRate(runnable, options);

        // Atomic: We only persist the first value
        scheduledFuture.compareAndSet(null, future);
    }

    /**
     * Runs the steps, starting with the first one and no input.
     */
    private void execute()
    {
        runStep(null);
    }

    /**
     * Runs the next step with the given input.
     * After it finishes, its return value is the input of the following step.
     */
    private void runStep(final Object input)
    {
        // Once finished is set, by cancel() or an earlier error, callbacks that arrive later stop
        // the chain here.
        if (finished.get())
        {
            return;
        }

        // Popping before execution means the queue holds only steps that have not started.
        final TaskStep step = steps.peek() != null ? steps.pop() : null;

        if (step == null) // if there are no more steps
        {
            // Here input is the output of the last step.
            onStepsFinished(input);
            return;
        }

        // Each step gets what is left of the task timeout, not the full value, so all steps share
        // one budget. The callback recurses: a step's success runs the next step on whichever
        // thread delivered that success.
        step.execute(input, started.get(), getRemainingTimeout(), new TaskStep.StepCallback()
        {
            @Override
            public void onSuccess(Object output)
            {
                runStep(output);
            }

            @Override
            public void onError(Throwable throwable)
            {
                // The failing step is cancelled first, then the whole task ends through onError.
                step.cancel();
                Task.this.onError(throwable);
            }
        });
    }

    /**
     * Launches the onSuccess callback when all steps finished.
     * The onSuccess receives the return value from the last step.
     *
     * @param input The return value of the last step
     */
    private void onStepsFinished(Object input)
    {
        // Setting finished before onSuccess runs keeps cancel() from cancelling a step of a task
        // that already succeeded.
        finished.set(true);

        if (onSuccess != null)
        {
            // The success step runs with no task timeout, only its own. Its output is ignored, and
            // only errors accepted by DataException.isRecoverable reach the uncaught handler.
            onSuccess.execute(input, this.started.get(), new TaskStep.StepCallback()
            {
                @Override
                public void onSuccess(Object output)
                {
                }

                @Override
                public void onError(Throwable throwable)
                {
                    if (DataException.isRecoverable(throwable))
                    {
                        notifyUncaughtException(throwable);
                    }
                }
            });
        }
    }

    /**
     * Launches the onError callback in case any of the steps fails.
     * The onError is the same as the other callbacks but receives the exception/error
     * raised by the failed step.
     *
     * @param error The error thrown by an executed step.
     */
    private void onError(Throwable error)
    {
        finished.set(true);

        if (onFailure != null)
        {
            // The failure step receives the error as its input, which matches ErrorHandlerBlock
            // taking a Throwable.
            onFailure.execute(error, this.started.get(), new TaskStep.StepCallback()
            {
                @Override
                public void onSuccess(Object output)
                {
                }

                @Override
                public void onError(Throwable throwable)
                {
                    if (DataException.isRecoverable(throwable))
                    {
                        notifyUncaughtException(throwable);
                    }
                }
            });
        }

        // This is reported whether or not a failure step exists, so an error accepted by
        // isRecoverable reaches both the failure step and the handler.
        if (DataException.isRecoverable(error))
        {
            notifyUncaughtException(error);
        }
    }

    private void notifyUncaughtException(Throwable error)
    {
        if (uncaughtExceptionHandler != null)
        {
            uncaughtExceptionHandler.uncaughtException(Thread.currentThread(), error);
        }
    }

    /**
     * Gets the remaining timeout, if any.
     * This is used to dynamically define the timeout, considering the elapsed time since the start of it's execution.
     *
     * @return The number of miliseconds remaining for the timeout
     */
    private long getRemainingTimeout()
    {
        // 0 means no task timeout. It is passed on unchanged, so TaskStep.resolveTimeout uses the
        // step's own timeout.
        if (timeout == 0)
        {
            return timeout;
        }

        long start = startTime.get();

        // Example: timeout 5000 ms, started 1200 ms ago, gives 3800. Past the deadline the result
        // is negative, which ThreadPoolExecutorWrapper reports as a RequestTimeoutException
        // without running the step.
        long elapsed = start == 0 ? 0 : SystemClock.elapsedRealtime() - start;
        return timeout - elapsed;
    }

    /**
     * Cancels periodic or delayed execution.
     * The current running step and any future steps are cancelled, and no further processing is done.
     */
    public void cancel()
    {
        // First cancel the pending step, then stop the periodic execution, if it exists
        if (finished.compareAndSet(false, true))
        {
            TaskStep step = steps.peek();
            if (step != null)
            {
                step.cancel();
            }
        }

        // The timer is cancelled even if the task was already finished, because ticks run copies
        // and never set this task's finished flag. cancel(false) lets a tick that is already
        // running complete.
        ScheduledFuture future = scheduledFuture.get();

        if (future != null)
        {
            future.cancel(false);
            scheduledFuture.set(null);
        }
    }

    /**
     * Builds from the builder's copy, which copies the steps, onSuccess and onFailure and omits
     * the error and uncaught handler.
     */
    private Task copy()
    {
        return new Task(builder.copy());
    }

    public long getStartTime()
    {
        return startTime.get();
    }

    public List<TaskStep> getSteps()
    {
        return steps;
    }

    public TaskStep getOnSuccess()
    {
        return onSuccess;
    }

    public TaskStep getOnFailure()
    {
        return onFailure;
    }

    public boolean isFinished()
    {
        return finished.get();
    }

    public long getTimeout()
    {
        return timeout;
    }

    public long getDelay()
    {
        return delay;
    }

    public long getInterval()
    {
        return interval;
    }

    public UncaughtExceptionHandler getUncaughtExceptionHandler()
    {
        return uncaughtExceptionHandler;
    }

    public static TaskBuilder builder()
    {
        return new TaskBuilder();
    }

    public static class TaskBuilder
    {
        /**
         * Steps are kept in insertion order. copy() replaces the list with a LinkedList of fresh
         * step copies.
         */
        private List<TaskStep> steps = new ArrayList<>();
        private TaskStep onFailure;
        private TaskStep onSuccess;
        private long timeout = 0;
        private long delay = 0;
        private long interval = 0;
        private DataException error;
        private UncaughtExceptionHandler uncaughtExceptionHandler = null;
        /**
         * defaultExecutor is given to every step that lacks one. executor is used only for the
         * success and failure steps, where it takes precedence over the default.
         */
        private TaskExecutor defaultExecutor;
        private TaskExecutor executor;

        public TaskBuilder setExecutor(TaskExecutor executor)
        {
            this.executor = executor;
            return this;
        }

        public TaskBuilder setDefaultExecutor(TaskExecutor defaultExecutor)
        {
            this.defaultExecutor = defaultExecutor;
            return this;
        }

        public TaskBuilder setOnSuccess(Block block)
        {
            this.onSuccess = TaskStep.builder().setBlock(block).build();
            return this;
        }

        public TaskBuilder setOnFailure(ErrorHandlerBlock block)
        {
            this.onFailure = TaskStep.builder().setBlock(block).build();
            return this;
        }

        public TaskBuilder addStep(Block block)
        {
            TaskStep step = TaskStep.builder()
                    .setBlock(block)
                    .build();
            this.steps.add(step);
            return this;
        }

        public TaskBuilder addStep(TaskStep.TaskStepBuilder builder)
        {
            this.steps.add(builder.build());
            return this;
        }

        public TaskBuilder addStep(final Runnable runnable)
        {
            // A null runnable is kept as a step with a null block, which build() then checks
            // through Validator.notNull.
            if (runnable == null)
            {
                return addStep((Block) null);
            }

            // RunnableBlock outputs null, so the step after a Runnable step receives null as its
            // input.
            return addStep(new RunnableBlock()
            {
                @Override
                public void run() throws Throwable
                {
                    runnable.run();
                }
            });
        }

        public <T> TaskBuilder addStep(final Callable<T> callable)
        {
            if (callable == null)
            {
                return addStep((Block) null);
            }
            // The Callable's result becomes the step's output and is passed to the next step.
            return addStep(new SupplierBlock<T>()
            {
                @Override
                public T get() throws Exception
                {
                    return callable.call();
                }
            });
        }

        /**
         * The step overloads are aliases of addStep.
         */
        public TaskBuilder step(Block block)
        {
            return addStep(block);
        }

        public TaskBuilder step(TaskStep.TaskStepBuilder builder)
        {
            return addStep(builder);
        }

        public TaskBuilder step(Runnable runnable)
        {
            return addStep(runnable);
        }

        public TaskBuilder step(Callable callable)
        {
            return addStep(callable);
        }

        public TaskBuilder setTimeout(long timeout)
        {
            this.timeout = timeout;
            return this;
        }

        public TaskBuilder setDelay(long delay)
        {
            this.delay = delay;
            return this;
        }

        public TaskBuilder setInterval(long interval)
        {
            this.interval = interval;
            return this;
        }

        public TaskBuilder setUncaughtExceptionHandler(UncaughtExceptionHandler handler)
        {
            this.uncaughtExceptionHandler = handler;
            return this;
        }

        public Task build()
        {
            try
            {
                // Without an explicit default, steps run on the background pool.
                if (defaultExecutor == null)
                {
                    defaultExecutor = ThreadPools.getBackgroundPool();
                }
                // Executors are filled in before validation, so steps without one pass the
                // executor check.
                applyExecutor(defaultExecutor);

                Validator.notNullNorEmpty(this.steps, "TaskSteps");
                for (TaskStep step : steps)
                {
                    validateStep("TaskStep", step);
                }
                validateStep("onSuccess", this.onSuccess);
                validateStep("onFailure", this.onFailure);
                Validator.notNull(this.timeout, "Task Timeout");
                Validator.notNull(this.delay, "Task Delay");
                Validator.notNull(this.interval, "Task Interval");
                // Zero is allowed for all three and means none: no timeout, no delay, no interval.
                Validator.isNotNegative(this.timeout, "Task Timeout");
                Validator.isNotNegative(this.delay, "Task Delay");
                Validator.isNotNegative(this.interval, "Task Interval");
            } catch (Exception e)
            {
                // A failed check is kept instead of thrown. The Task is still built, and run()
                // passes this error to onError, so the failure step and uncaught handler see it.
                this.error = new DataException("Invalid Task", e);
            }
            return new Task(this);
        }

        private void applyExecutor(@NonNull TaskExecutor defaultExecutor)
        {
            for (TaskStep step : steps)
            {
                if (step.getExecutor() == null)
                {
                    step.setExecutor(defaultExecutor);
                }
            }

            if (onSuccess != null && onSuccess.getExecutor() == null)
            {
                // The builder's setExecutor value applies only to these two handlers.
                onSuccess.setExecutor(executor != null ? executor : defaultExecutor);
            }
            if (onFailure != null && onFailure.getExecutor() == null)
            {
                onFailure.setExecutor(executor != null ? executor : defaultExecutor);
            }
        }

        private void validateStep(String name, TaskStep step)
        {
            // Handlers are optional; a null one skips the check.
            if (step != null)
            {
                Validator.notNull(step.getExecutor(), name + "thread");
                Validator.notNull(step.getBlock(), name + "block");
                Validator.isNotNegative(step.getTimeout(), name + "timeout");
            }
        }

        /**
         * buildAndRun leaves started false, so steps never run inline; buildAndStart sets it
         * first.
         */
        public Task buildAndRun()
        {
            Task task = build();
            task.run();
            return task;
        }

        public Task buildAndStart()
        {
            Task task = build();
            task.start();
            return task;
        }

        /**
         * The steps and handlers are copied because each TaskStep carries a completed flag that
         * blocks reuse.
         */
        private TaskBuilder copy()
        {
            // copy.executor and defaultExecutor stay null here. The copied steps still carry the
            // executors that applyExecutor stored in their builders.
            TaskBuilder copy = new TaskBuilder();

            LinkedList<TaskStep> steps = new LinkedList<>();
            for (TaskStep step : this.steps)
            {
                steps.add(step.copy());
            }

            copy.steps = steps;
            copy.onSuccess = this.onSuccess == null ? null : this.onSuccess.copy();
            copy.onFailure = this.onFailure == null ? null : this.onFailure.copy();
            copy.timeout = this.timeout;
            copy.delay = this.delay;
            copy.interval = this.interval;

            return copy;
        }

    }
}
