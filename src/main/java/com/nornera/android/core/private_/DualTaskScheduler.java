/*
 * Sends each scheduling request to one of two helpers: the job helper when
 * Validator.isAboveOrEqualsAndroid26 holds, a job helper was supplied and the preference flag is
 * set, and the alarm helper in every other case. canUseJobScheduler guards every call to the job
 * helper, so a null helper or an older device never reaches it. The preference flag starts false,
 * so alarms are used until setPreferJobScheduler(true) is called.
 */
package com.nornera.android.core.private_;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.CoreContext;
import com.nornera.android.core.schedulers.alarm.AlarmHelper;
import com.nornera.android.core.schedulers.jobscheduler.JobSchedulerHelper;
import com.nornera.android.core.util.Validator;

/**
 * Implementation of {@link TaskScheduler} that uses {@link JobSchedulerHelper} when it is available and preferred, and
 * {@link AlarmHelper} otherwise.
 *
 */
public class DualTaskScheduler implements TaskScheduler {

    private JobSchedulerHelper jobScheduler;
    private AlarmHelper alarmScheduler;
    /**
     * Package-visible so tests can set it directly; it is read on every call, so a change applies
     * to the next schedule, isScheduled or cancelAll.
     */
    @VisibleForTesting
    boolean preferJobScheduler;

    /**
     * Creates an {@code DualTaskScheduler} instance.
     *
     * @param context the context passed to {@link CoreContext}
     * @param alarmScheduler the {@link AlarmHelper} instance
     */
    public DualTaskScheduler(@NonNull Context context, @Nullable JobSchedulerHelper jobScheduler,
                             @NonNull AlarmHelper alarmScheduler) {
        // setContext is called on the class, so the context is stored in CoreContext rather than
        // in this instance.
        CoreContext.setContext(context);
        this.jobScheduler = jobScheduler;
        this.alarmScheduler = alarmScheduler;
    }

    @Override
    public void cancelAll() {
        // Both helpers reload their state first, so the clear below works on current entries.
        alarmScheduler.reloadAlarms();
        if (canUseJobScheduler()) {
            jobScheduler.reloadJobs();
        }
        // Clears only the helper that is not selected: with the job helper in use, alarms are
        // dropped; otherwise existing jobs are. The selected helper's entries stay.
        if (shouldUseJobScheduler()) {
            alarmScheduler.clearAlarms();
        } else if (canUseJobScheduler()) {
            jobScheduler.clearJobs();
        }
    }

    @Override
    public boolean schedule(TaskInfo taskInfo) {
        if (shouldUseJobScheduler()) {
            return scheduleJob(taskInfo);
        } else {
            return scheduleAlarm(taskInfo);
        }
    }

    @Override
    public void cancel(int taskId) {
        // Removes the id from both helpers whatever the preference, so a task scheduled before the
        // preference changed is still cancelled.
        if (canUseJobScheduler()) {
            cancelJob(taskId);
        }
        cancelAlarm(taskId);
    }

    @Override
    public boolean isScheduled(int taskId) {
        // Only the selected helper is asked, so a task held only by the other one reports false.
        if (shouldUseJobScheduler()) {
            return isJobScheduled(taskId);
        } else {
            return isAlarmScheduled(taskId);
        }
    }

    @Override
    public void setPreferJobScheduler(boolean preferJobScheduler) {
        this.preferJobScheduler = preferJobScheduler;
    }

    private boolean scheduleAlarm(TaskInfo taskInfo) {
        AlarmInfo alarmInfo = AlarmInfo.fromScheduleRequest(taskInfo);
        return alarmScheduler.addAlarm(alarmInfo);
    }

    private void cancelAlarm(int taskId) {
        alarmScheduler.removeAlarm(taskId);
    }

    private boolean isAlarmScheduled(int taskId) {
        return alarmScheduler.hasAlarm(taskId);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private boolean scheduleJob(TaskInfo taskInfo) {
        JobDetails jobInfo = JobInfoFactory.toJobDetails(taskInfo);
        return jobScheduler.addJob(jobInfo);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void cancelJob(int taskId) {
        jobScheduler.removeJob(taskId);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private boolean isJobScheduled(int taskId) {
        return jobScheduler.hasJob(taskId);
    }

    @VisibleForTesting
    boolean canUseJobScheduler() {
        // False on older devices or when no job helper was passed to the constructor.
        return Validator.isAboveOrEqualsAndroid26() && jobScheduler != null;
    }

    @VisibleForTesting
    boolean shouldUseJobScheduler() {
        return canUseJobScheduler() && preferJobScheduler;
    }

}
