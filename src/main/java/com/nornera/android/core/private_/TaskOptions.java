/*
 * Per-call settings read by the TaskExecutor implementations. They hold a delay and an interval in
 * ms, a timeout in ms checked by ThreadPoolExecutorWrapper, an error callback for executor-side
 * failures, and whether the caller's thread may run the work. All start at zero, null or false,
 * meaning no delay, no timeout, no interval, no callback and no inline run.
 */
package com.nornera.android.core.private_;

public class TaskOptions
{
    private long delay;
    private long timeout;
    private long interval;
    private ErrorCallback errorCallback;
    private boolean allowInline;

    public TaskOptions()
    {
        this.delay = 0;
        this.timeout = 0;
        this.interval = 0;
        this.errorCallback = null;
        this.allowInline = false;
    }

    public long getDelay()
    {
        return delay;
    }

    public long getTimeout()
    {
        return timeout;
    }

    public long getInterval()
    {
        return interval;
    }

    public ErrorCallback getErrorCallback()
    {
        return errorCallback;
    }

    public boolean isAllowInline()
    {
        return allowInline;
    }

    public void setDelay(long delay)
    {
        this.delay = delay;
    }

    public void setTimeout(long timeout)
    {
        this.timeout = timeout;
    }

    public void setInterval(long interval)
    {
        this.interval = interval;
    }

    public void setErrorCallback(ErrorCallback errorCallback)
    {
        this.errorCallback = errorCallback;
    }

    public void setAllowInline(boolean allowInline)
    {
        this.allowInline = allowInline;
    }

    /**
     * This only allows inline. Whether the work really runs inline is still up to the executor;
     * MainThreadExecutor, for one, also needs the caller to be on the main thread.
     */
    public static TaskOptions immediate()
    {
        TaskOptions taskOptions = new TaskOptions();
        taskOptions.setAllowInline(true);
        return taskOptions;
    }

    public interface ErrorCallback
    {
        void onError(Throwable throwable);
    }
}
