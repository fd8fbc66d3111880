package com.nornera.android.core.private_;

import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * An enum definition that contains values referring to the types of implementations of {@link TaskScheduler} that can be used to execute timed
 * tasks.
 *
 */
@StringDef(value = {SchedulerType.ALARM, SchedulerType.JOB_SCHEDULER})
@Retention(RetentionPolicy.SOURCE)
public @interface SchedulerType {

    /**
     * Corresponds to the implementation of {@link TaskScheduler} that makes use of the {@link android.app.AlarmManager} API
     */
    String ALARM = "alarm";

    /**
     * Corresponds to the implementation of {@link TaskScheduler} that makes use of the {@link android.app.job.JobScheduler} API
     */
    String JOB_SCHEDULER = "job_scheduler";

}
