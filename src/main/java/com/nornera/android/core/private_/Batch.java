/*
 * Pairs one RequestTask with a growing list of callbacks so that everyone waiting on that task can
 * be collected in one place. Readiness is read from the task's own state, and flush cancels the
 * task.
 */
package com.nornera.android.core.private_;

import java.util.ArrayList;

public final class Batch
{
    private RequestTask task;
    private ArrayList<Callback> items;
    
    private Batch(RequestTask task)
    {
        this.task = task;
        this.items = new ArrayList<Callback>();
    }
    
    public void flush()
    {
        if (task != null)
        {
            task.cancel();
        }
    }
    
    public static Batch create(RequestTask task)
    {
        return new Batch(task);
    }
    
    /**
     * isNotReady checks that the task is not active, while isReady checks that it has finished.
     * These are two separate task queries, not negations of each other.
     */
    public boolean isNotReady()
    {
        return !task.isActive();
    }
    
    public boolean isReady()
    {
        return task.isFinished();
    }
    
    public void add(Callback callback)
    {
        items.add(callback);
    }
    
    public ArrayList<Callback> getItems()
    {
        return items;
    }
}
