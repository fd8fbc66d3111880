package com.nornera.android.core.private_;

import java.util.Comparator;

/**
 * Orderable entry that is kept in a keyed collection until it is due.
 *
 */
public interface SchedulableTask extends Comparable<SchedulableTask>, Comparator<SchedulableTask> {

    /**
     * Returns the unique key under which this object is stored
     *
     * @return the key
     */
    String getKey();

    /**
     * Returns the trigger time in milliseconds that this object was set to be executed at.
     */
    long getTriggerTime();

    /**
     * Repeat interval in milliseconds; how a value of 0 is handled is up to the implementation.
     */
    long getInterval();

}
