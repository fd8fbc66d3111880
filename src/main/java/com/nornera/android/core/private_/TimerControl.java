/*
 * Operations to start, stop and retime a scheduled timer.
 */
package com.nornera.android.core.private_;

public interface TimerControl
{
    public void schedule();
    public void cancel();
    public void setInterval( long newInterval );
}
