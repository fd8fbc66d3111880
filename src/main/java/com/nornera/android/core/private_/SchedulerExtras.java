package com.nornera.android.core.private_;

/**
 * Class containing constants to be used throughout the scheduler API's.
 *
 */
public interface SchedulerExtras {

    /**
     * Extra key for the original timestamp of a scheduled task
     */
    String ORIGINAL_TIMESTAMP_EXTRA = "com.nornera.android.core.schedulers.EXTRA_ORIGINAL_TIMESTAMP";
    /**
     * Extra key for the trigger type of a scheduled task
     */
    String TRIGGER_TYPE_EXTRA = "com.nornera.android.core.schedulers.EXTRA_TRIGGER_TYPE";

}
