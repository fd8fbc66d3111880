/*
 * Manages jobs the same way AlarmHelper manages alarms, but with JobScheduler: a map of
 * ScheduledJob keyed by id string is persisted through JobStorage, and only the earliest is armed
 * as one wake-up job with the fixed JOB_ID that starts JobTriggeredService. fireDueJobs reloads
 * from storage, hands each job due within the lookahead window to JobScheduler as its own JobInfo,
 * re-queues repeating jobs and arms the next wake-up. The jobs map is null until reloadJobs or
 * fireDueJobs fills it, so those must run before hasJob, addJob, removeJob or clearJobs.
 */
package com.nornera.android.core.schedulers.jobscheduler;

import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.RequiresApi;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.CoreContext;
import com.nornera.android.core.annotations.SingletonInstance;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.EntryQueue;
import com.nornera.android.core.private_.JobDetails;
import com.nornera.android.core.private_.JobInfoFactory;
import com.nornera.android.core.private_.ScheduledJob;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Used to save and schedule scheduled jobs.
 */
@RequiresApi(26)
public class JobSchedulerHelper {

	private static final String TAG = Logger.getTag(JobSchedulerHelper.class);

	/**
	 * Single id for the wake-up job; scheduling again with the same id replaces the pending one,
	 * and cancelNextJob cancels it by this id.
	 */
	private static final int JOB_ID = 823745823;
	@VisibleForTesting
	static final long LOOKAHEAD_MILLIS = TimeUnit.MINUTES.toMillis(5);

	private JobStorage storage;
	private EntryQueue jobQueue;
	private JobScheduler jobScheduler;

	@VisibleForTesting
	Map<String, ScheduledJob> jobs;

	@SingletonInstance
	private static AtomicReference<JobSchedulerHelper> instance = new AtomicReference<>();

	public static JobSchedulerHelper getInstance(Context context) {
		JobSchedulerHelper instance = JobSchedulerHelper.instance.get();
		if (instance == null) {
			JobSchedulerHelper.instance.compareAndSet(null, new JobSchedulerHelper(context));
			instance = JobSchedulerHelper.instance.get();
		}
		return instance;
	}

	private JobSchedulerHelper(Context context) {
		CoreContext.setContext(context);
		this.storage = new JobStorage(context);
		this.jobQueue = new EntryQueue();
		// May be null; every use is guarded, and storage is still updated when no JobScheduler
		// exists.
		this.jobScheduler = (JobScheduler) CoreContext.getContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
	}

	/** Reload the list of jobs from storage. Discards all in-memory jobs. */
	public synchronized void reloadJobs() {
		jobs = storage.loadJobs();
	}

	/** Check whether a job is already running. */
	public synchronized boolean hasJob(int jobId) {
		return jobs.containsKey(Integer.toString(jobId));
	}

	/** Create and schedule a new job. */
	public synchronized boolean addJob(JobDetails newJob) {
		// A non-zero interval wins over the latency, e.g. interval 3,600,000 with latency 10,000
		// places the first run an hour out.
		long latency = newJob.getInterval() != 0 ? newJob.getInterval() : newJob.getLatency();
		long latencyElapsedTime = latency + SystemClock.elapsedRealtime();
		long latencyWallclockTime = latency + System.currentTimeMillis();
		ScheduledJob scheduledJob = new ScheduledJob(newJob, latencyElapsedTime, latencyWallclockTime);

		// Save job info
		jobs.put(scheduledJob.getKey(), scheduledJob);
		storage.saveJobs(jobs);

		// Unlike AlarmHelper there is no wake-up limit check, so this always reports true.
		onJobAdded(scheduledJob);

		// Schedule for execution
		scheduleNextJob();

		return true;
	}

	/** Remove an job given it's code. */
	public synchronized void removeJob(int code) {
		String jobKey = Integer.toString(code);
		ScheduledJob job = jobs.get(jobKey);
		if (job != null) {
			jobs.remove(jobKey);
			storage.saveJobs(jobs);
			scheduleNextJob();
		}
	}

	/** Remove all jobs. */
	public synchronized void clearJobs() {
		jobs.clear();
		storage.saveJobs(jobs);
		scheduleNextJob();
	}

	// ----------------------------------------- Scheduler ---------------------------------------- //

	/** Check which jobs are due, fire appropriate callbacks, schedule new job. */
	synchronized void fireDueJobs() {
		// Reconcile storage with memory
		jobs = storage.loadJobs();

		long now = SystemClock.elapsedRealtime();
		long triggerThreshold = now + LOOKAHEAD_MILLIS;
		List<ScheduledJob> scheduledJobs = jobQueue.filterDue(jobs, triggerThreshold);

		if (!scheduledJobs.isEmpty()) {
			// Due jobs leave the map; only repeating ones are put back below.
			jobQueue.removeAll(jobs, scheduledJobs);

			Collections.sort(scheduledJobs);
			for (ScheduledJob scheduledJob : scheduledJobs) {
				// Hands the job's own JobInfo to the system, separate from the wake-up job
				// scheduled under JOB_ID.
				runDueJob(scheduledJob);

				// Handle scheduler repeating mechanism
				final JobDetails nextJob = scheduledJob.getInfo();
				if (nextJob.isRepeating()) {
					long delayAdjust =
							scheduledJob.getTriggerTime() > now ? scheduledJob.getTriggerTime() - now : 0;
					long triggerTimeElapsed =
							SystemClock.elapsedRealtime() + delayAdjust + nextJob.getInterval();
					long triggerTimeWallclock = System.currentTimeMillis() + delayAdjust + nextJob.getInterval();
					// An interval of 0 on an overdue job adds nothing, so the repeat is dropped.
					if (triggerTimeElapsed > SystemClock.elapsedRealtime()) {
						// If time has not passed
						ScheduledJob newJob = new ScheduledJob(nextJob, triggerTimeElapsed, triggerTimeWallclock);
						jobs.put(Integer.toString(nextJob.getJobId()), newJob);
					}
				}
			}

			// Clean up DB
			storage.saveJobs(jobs);
		}

		// Schedule next job
		scheduleNextJob();
	}

	private void scheduleNextJob() {
		ScheduledJob nextJob = jobQueue.findEarliest(jobs);
		if (nextJob == null) {
			cancelNextJob();
		} else {
			long triggerTime = nextJob.getTriggerTime();

			// Check if triggerTime is already scheduled
			if (storage.getNextJobTime() == triggerTime) {
				// Unchanged earliest time, so the wake-up job is left as it is.
				return;
			}

			// Check if triggerTime has passed
			if (triggerTime < SystemClock.elapsedRealtime()) {
				// The new job has passed; remove it and re-schedule

				jobs.remove(nextJob.getKey());
				storage.saveJobs(jobs);
				// Drops expired jobs one by one until a future one is found or the map is empty.
				scheduleNextJob();
				return;
			}

			scheduleJob(nextJob);
			// Recorded even when jobScheduler is null, because scheduleJob does nothing in that
			// case.
			storage.setNextJobTime(triggerTime);
			onNextJobTimeChanged(triggerTime);
		}
	}

	/** Nothing needs to be scheduled. Cancel what's scheduled. */
	private void cancelNextJob() {
		if (jobScheduler != null) {
			jobScheduler.cancel(JOB_ID);
		}
		// Zero marks that no wake-up job is pending, so the next non-zero time is always
		// scheduled.
		storage.setNextJobTime(0);
	}

	// --------------------------------- JobScheduler interface ----------------------------------- //

	private void runDueJob(ScheduledJob job) {
		if (jobScheduler != null) {
			android.app.job.JobInfo info =
					JobInfoFactory.createJobInfo(CoreContext.getContext(), job);
			jobScheduler.schedule(info);
		}
	}

	private void scheduleJob(ScheduledJob job) {
		if (jobScheduler != null) {
			// Wraps the earliest job in a JobInfo under JOB_ID pointing at JobTriggeredService,
			// which calls fireDueJobs when it runs.
			android.app.job.JobInfo info = JobInfoFactory.buildJobInfo(
					job,
					JOB_ID,
					new ComponentName(CoreContext.getContext(), JobTriggeredService.class));
			jobScheduler.schedule(info);
		}
	}

	// ---------------------------------------------------------------------------------------------

	private void onNextJobTimeChanged(long nextTriggerTime) {
		// Hook; intentionally empty
	}

	private void onJobAdded(ScheduledJob job) {
		// Hook; intentionally empty
	}

	/**
	 * Clears only the storage section; the in-memory map stays until the next reloadJobs or
	 * fireDueJobs.
	 */
	public static void resetJobs(Context context) {
		JobSchedulerHelper helper = JobSchedulerHelper.getInstance(context);
		helper.storage.clear();
	}
}
