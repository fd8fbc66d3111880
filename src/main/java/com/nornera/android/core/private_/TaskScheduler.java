package com.nornera.android.core.private_;

/**
 * Interface to be implemented by helpers responsible for scheduling tasks in the Android platform.
 *
 */
public interface TaskScheduler {

    /**
     * Synchronizes the state of the underlying schedulers
     */
    void cancelAll();

    /**
     * Schedules the given task. Depending on the implementation it may require specific parameters to be set in the supplied {@link TaskInfo}
     * instance in order to aggregate the desired scheduling options and for the schedule request to succeed. The implementation may also not
     * support all features provided by {@link TaskInfo}.
     *
     * @param taskInfo the {@link TaskInfo} instance detailing the options to be used in scheduling this task
     * @return {@code true} if this request succeeded, {@code false} otherwise
     */
    boolean schedule(TaskInfo taskInfo);

    /**
     * Cancels a scheduled task, that matches the supplied {@code taskId}
     *
     * @param taskId the id of the task scheduled
     */
    void cancel(int taskId);

    /**
     * Checks if the given {@code taskId} corresponds to a task scheduled
     *
     * @param taskId the id of the task scheduled
     * @return {@code true} if the task is found, {@code false} otherwise
     */
    boolean isScheduled(int taskId);

    /**
     * Sets whether or not this scheduler should prefer the usage of {@link android.app.job.JobScheduler} whenever minimum SDK conditions are met.
     * If not all conditions are met the scheduler may choose to still use an alarm.
     *
     * @param preferred the value to be set
     */
    void setPreferJobScheduler(boolean preferred);

}
