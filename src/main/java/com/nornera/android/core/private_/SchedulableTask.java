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
     * Returns the wall-clock time in milliseconds that this object was set to be executed at, which
     * records and the original-timestamp extras keep; the elapsed-realtime trigger is getTriggerTime.
     */
    long getTriggerTimestamp();

}
