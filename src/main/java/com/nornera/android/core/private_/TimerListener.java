/*
 * Callbacks a timer makes on each tick and on failure.
 */
package com.nornera.android.core.private_;

public interface TimerListener
{
    public void onTick( long time );
    public void onError( Throwable e );
}
