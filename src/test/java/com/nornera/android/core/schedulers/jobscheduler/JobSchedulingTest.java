/*
 * Checks DualTaskScheduler with both helpers and JobScheduler preferred, so tasks become jobs in
 * the platform JobScheduler. The tests show that one wake-up job for JobTriggeredService stands
 * for all stored tasks and that its minimum latency follows the earliest stored trigger. They also
 * show that running the wake-up job replaces it with a job for the task's own service, whose
 * parameters become an Intent carrying the task's extras. As in the alarm test,
 * SchedulerTesting.reset first drops the singletons so each test gets fresh helpers.
 */
package com.nornera.android.core.schedulers.jobscheduler;

import static com.nornera.android.core.schedulers.SchedulerTesting.ACTION;
import static com.nornera.android.core.schedulers.SchedulerTesting.await;
import static com.nornera.android.core.schedulers.SchedulerTesting.task;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.nornera.android.core.private_.DualTaskScheduler;
import com.nornera.android.core.private_.SchedulerExtras;
import com.nornera.android.core.private_.SchedulerType;
import com.nornera.android.core.private_.TaskInfo;
import com.nornera.android.core.schedulers.SchedulerTesting;
import com.nornera.android.core.schedulers.TaskJobService;
import com.nornera.android.core.schedulers.alarm.AlarmHelper;
import com.nornera.android.core.util.ExtrasBundle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class JobSchedulingTest {

    private Application app;
    private JobScheduler jobs;
    private DualTaskScheduler scheduler;

    @Before
    public void setUp() throws Exception {
        app = SchedulerTesting.reset();
        jobs = app.getSystemService(JobScheduler.class);
        scheduler = new DualTaskScheduler(app, JobSchedulerHelper.getInstance(app),
                AlarmHelper.getInstance(app));
        // Makes the scheduler use the JobScheduler helper, so the tasks show up as pending jobs
        // rather than as alarms.
        scheduler.setPreferJobScheduler(true);
        scheduler.cancelAll();
    }

    @Test
    public void wakeUpJobWaitsForEarliestStoredTrigger() throws Exception {
        assertTrue(scheduler.schedule(task(1, 60_000, 0)));
        assertTrue(scheduler.schedule(task(2, 30_000, 0)));
        // Two tasks give one pending job, the shared wake-up job, and not one job per task.
        assertEquals(1, jobs.getAllPendingJobs().size());
        JobInfo wakeUp = jobs.getAllPendingJobs().get(0);
        assertEquals(JobTriggeredService.class.getName(), wakeUp.getService().getClassName());
        // The wake-up waits for the earlier task, task 2 at 30 000 ms.
        assertEquals(30_000, wakeUp.getMinLatencyMillis());
        assertTrue(scheduler.isScheduled(2));

        // Ten seconds on, task 1 is due in 50 s, not in its own latency of 60 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        scheduler.cancel(2);
        assertFalse(scheduler.isScheduled(2));
        // The wake-up job is rescheduled under the same id, so reading it again by that id gives
        // its new settings.
        wakeUp = jobs.getPendingJob(wakeUp.getId());
        // The latency comes from the stored trigger, not the task's own latency: 60 000 − 10 000
        // elapsed = 50 000 ms.
        assertEquals(50_000, wakeUp.getMinLatencyMillis());
        assertTrue(wakeUp.getMaxExecutionDelayMillis() >= 50_000);

        // A new helper reads both trigger times back, and a nested job service or none.
        assertTrue(scheduler.schedule(task(6, 90_000, TaskJobService.Nested.class)));
        assertTrue(scheduler.schedule(task(7, 90_000, null)));
        JobSchedulerHelper first = JobSchedulerHelper.getInstance(app);
        // After the reset, getInstance builds a helper that is empty until reloadJobs reads the
        // stored jobs back; equal maps show tasks 1, 6 and 7 round-trip.
        SchedulerTesting.resetSingletons();
        JobSchedulerHelper fresh = JobSchedulerHelper.getInstance(app);
        fresh.reloadJobs();
        assertTrue(fresh.hasJob(1));
        assertEquals(first.jobs, fresh.jobs);
    }

    @Test
    public void wakeUpRunsDueJobInItsOwnService() throws Exception {
        scheduler.schedule(new TaskInfo.TaskInfoBuilder().setTaskId(3).setLatency(60_000)
                .setAction(ACTION).setDescription("task 3").setExtras(new ExtrasBundle().put("k", "v3"))
                .setNetworkType(TaskInfo.NETWORK_TYPE_UNMETERED).setJobServiceClass(TaskJobService.class)
                .setAlarmReceivingClass(Object.class).build());
        long wallClockTrigger = JobSchedulerHelper.getInstance(app).jobs.get("3").getTriggerTimestamp();
        JobInfo wakeUp = jobs.getAllPendingJobs().get(0);
        // The task's network requirement carries over onto the wake-up job.
        assertEquals(JobInfo.NETWORK_TYPE_UNMETERED, wakeUp.getNetworkType());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));

        // The wake-up service is built and its onStartJob called directly, with parameters taken
        // from the pending wake-up job.
        JobTriggeredService service = Robolectric.buildService(JobTriggeredService.class).create().get();
        // A true result means the job goes on after onStartJob returns, so the test waits until
        // the service reports it finished.
        assertTrue(service.onStartJob(parameters(wakeUp)));
        await(() -> shadowOf(service).getIsJobFinished());
        // Once the wake-up has run, its job is no longer pending.
        assertNull(jobs.getPendingJob(wakeUp.getId()));

        // The task's own job is pending under the task id 3 and targets TaskJobService.
        JobInfo run = jobs.getPendingJob(3);
        assertEquals(TaskJobService.class.getName(), run.getService().getClassName());
        // TaskJobService adds the Intent rebuilt from its parameters to its static received list,
        // which reset cleared.
        Robolectric.buildService(TaskJobService.class).create().get().onStartJob(parameters(run));
        Intent got = TaskJobService.received.get(0);
        assertEquals(ACTION, got.getAction());
        assertEquals("v3", got.getStringExtra("k"));
        assertEquals(wallClockTrigger,
                got.getLongExtra(SchedulerExtras.ORIGINAL_TIMESTAMP_EXTRA, 0));
        assertEquals(SchedulerType.JOB_SCHEDULER,
                got.getStringExtra(SchedulerExtras.TRIGGER_TYPE_EXTRA));
    }

    /**
     * Builds JobParameters from only the job's id, extras and transient extras, with every other
     * constructor argument null, zero or false.
     */
    private static JobParameters parameters(JobInfo job) {
        return new JobParameters(null, null, job.getId(), job.getExtras(), job.getTransientExtras(),
                null, 0, false, false, false, null, null, null);
    }
}
