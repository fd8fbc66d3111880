/*
 * Tracks one request's lifecycle state and the handles used to stop it, so that success, failure
 * and cancellation arriving from different threads settle on one outcome. A null state, before
 * anything runs, counts as active. CANCELED holds against both finish and markRunning.
 */
package com.nornera.android.core.private_;

final class RequestTask<T>
{

    private final BaseRequest<T> request;

    private TaskState         state;
    private AbstractRequest handle;
    private Task              task;

    RequestTask(BaseRequest<T> request)
    {
        this.request = request;
    }

    public synchronized void finish()
    {
        if (this.state != TaskState.CANCELED) {
            this.state = TaskState.FINISHED;
        }
        // Stops an underlying request that is still running once the outcome is already decided.
        if(handle != null && !handle.isFinished())
        {
            handle.cancel();
        }
    }

    public synchronized boolean isFinished()
    {
        return this.state == TaskState.FINISHED;
    }

    public synchronized boolean isActive()
    {
        return this.state != TaskState.CANCELED && this.state != TaskState.FINISHED;
    }

    /**
     * Returns true only for the first caller while the task is active, so Requests delivers at
     * most one callback and none after a cancel.
     */
    synchronized boolean tryFinish()
    {
        boolean active = isActive();
        if(active)
        {
            finish();
        }
        return active;
    }

    public synchronized void markRunning()
    {
        if (state != TaskState.CANCELED) {
            state = TaskState.RUNNING;
        }
    }

    public synchronized void cancel()
    {
        this.state = TaskState.CANCELED;

        if(task != null)
        {
            task.cancel();
        }

        if(handle != null)
        {
            handle.cancel();
        }

        // Wakes any thread waiting on this task's monitor once it is canceled.
        synchronized (this) {
            notifyAll();
        }
    }

    public BaseRequest<T> getRequest()
    {
        return request;
    }


    AbstractRequest getHandle()
    {
        return handle;
    }

    synchronized void setHandle(AbstractRequest handle)
    {
        this.handle = handle;
    }

    void setTask(Task task)
    {
        this.task = task;
    }
}
