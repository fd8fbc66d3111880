/*
 * Turns TaskInfo requests into JobDetails and ScheduledJob entries into platform JobInfo objects,
 * and turns a running job's parameters back into an Intent. createJobInfo puts the action,
 * description, trigger timestamp, trigger type and the job's extras bundle into transient extras,
 * and intentFromJobParameters reads those same keys to rebuild the Intent. buildJobInfo instead
 * sets latency, deadline, backoff, network and charging, but it carries no action or bundle.
 * JobInfo.Builder.setTransientExtras needs API 26, which the class-level RequiresApi states.
 */
package com.nornera.android.core.private_;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.annotation.VisibleForTesting;

import java.util.concurrent.TimeUnit;

@RequiresApi(api = Build.VERSION_CODES.O)
public class JobInfoFactory
{

	public static final String EXTRA_JOB_ACTION = "com.nornera.android.core.schedulers.jobscheduler.EXTRA_JOB_ACTION";

	public static final String EXTRA_JOB_BUNDLE = "com.nornera.android.core.schedulers.jobscheduler.EXTRA_JOB_BUNDLE";

	public static final String EXTRA_JOB_DESCRIPTION = "com.nornera.android.core.schedules.jobscheduler.EXTRA_JOB_DESCRIPTION";

	/**
	 * Package-visible and non-final so tests can replace it; 30 seconds gives 30000 ms as the
	 * initial backoff in buildJobInfo.
	 */
	@VisibleForTesting static long backoffMillis = TimeUnit.SECONDS.toMillis( 30 );

	public static JobDetails toJobDetails( TaskInfo requestData )
	{
		JobDetails.JobDetailsBuilder builder = new JobDetails.JobDetailsBuilder();

		// A periodic task sets only the interval, and a one-shot task sets latency and maximum
		// delay, so the other branch's fields keep the builder's defaults.
		if ( requestData.isPeriodic() ) {
			builder.setInterval( requestData.getInterval() );
		} else {
			builder.setLatency( requestData.getLatency() )
					.setMaxExecutionDelay( requestData.getMaxExecutionDelay() );
		}

		return builder.setJobId( requestData.getTaskId() )
				.setAction( requestData.getAction() )
				.setDescription( requestData.getDescription() )
				.setBackoffPolicy( requestData.getBackoffPolicy() )
				.setNetworkType( requestData.getNetworkType() )
				.setRequiresCharging( requestData.isRequiresCharging() )
				.setJobService( requestData.getJobServiceClass() )
				.setExtras( requestData.getExtras() )
				.build();
	}

	/**
	 * Builds the wake-up job for the stored trigger time: the latency runs to that time and the
	 * deadline is no earlier. Only the description, timestamp and trigger type go into the
	 * transient extras, not the action or the job bundle.
	 */
	public static JobInfo buildJobInfo(
				@NonNull ScheduledJob model, int jobId, ComponentName componentName )
	{
		JobDetails details = model.getInfo();

		JobInfo.Builder builder = new JobInfo.Builder( jobId, componentName );

		// The trigger time is in elapsed realtime: trigger 10000 at now 7000 gives latency 3000,
		// and a trigger already past gives 0. With a maximum delay of 2000 the deadline becomes
		// 3000; with 5000 it stays 5000.
		long latency = Math.max( 0, model.getTriggerTime() - SystemClock.elapsedRealtime() );
		builder.setMinimumLatency( latency )
				.setOverrideDeadline( Math.max( latency, details.getMaxExecutionDelay() ) );
		Bundle bundle = new Bundle();
		bundle.putString( JobInfoFactory.EXTRA_JOB_DESCRIPTION,
				details.getDescription() );
		bundle.putLong( SchedulerExtras.ORIGINAL_TIMESTAMP_EXTRA,
				model.getTriggerTimestamp() );
		bundle.putString( SchedulerExtras.TRIGGER_TYPE_EXTRA,
				SchedulerType.JOB_SCHEDULER );

		return builder.setBackoffCriteria( backoffMillis,
				JobInfoFactory.toBackoffPolicy( details.getBackoffPolicy() ) )
				.setRequiredNetworkType(
						JobInfoFactory.toNetworkType( details.getNetworkType() ) )
				.setRequiresCharging( details.getRequiresCharging() )
				.setTransientExtras( bundle )
				.build();
	}

	public static Intent intentFromJobParameters( JobParameters parameters )
	{
		Bundle transientExtras = parameters.getTransientExtras();
		// Jobs from buildJobInfo carry no action key, so action is null for them.
		String action =
				transientExtras.getString( JobInfoFactory.EXTRA_JOB_ACTION );

		// Pack extras into intent
		Bundle originalExtras = new Bundle();

		if ( transientExtras.containsKey(
				JobInfoFactory.EXTRA_JOB_BUNDLE ) ) {
			Bundle jobBundle = transientExtras.getBundle(
					JobInfoFactory.EXTRA_JOB_BUNDLE );
			// The job bundle goes in first, so the timestamp and trigger type written after it win
			// over any same-named keys from the bundle.
			originalExtras.putAll( jobBundle );
		}

		if ( transientExtras.containsKey(
				SchedulerExtras.ORIGINAL_TIMESTAMP_EXTRA ) )
			originalExtras.putLong( SchedulerExtras.ORIGINAL_TIMESTAMP_EXTRA,
					transientExtras.getLong( SchedulerExtras.ORIGINAL_TIMESTAMP_EXTRA ) );

		if ( transientExtras.containsKey(
				SchedulerExtras.TRIGGER_TYPE_EXTRA ) )
			originalExtras.putString( SchedulerExtras.TRIGGER_TYPE_EXTRA,
					transientExtras.getString(
							SchedulerExtras.TRIGGER_TYPE_EXTRA ) );

		Intent intent = new Intent();
		intent.setAction( action );
		// The description extra is not copied, so receivers of this Intent see only the bundle
		// entries, the timestamp and the trigger type.
		intent.putExtras( originalExtras );

		return intent;
	}

	public static JobInfo createJobInfo( Context context, @NonNull ScheduledJob model )
	{
		// Create new JobInfo object
		JobDetails details = model.getInfo();
		ComponentName serviceComponent = new ComponentName( context, details.getJobService() );

		Bundle transientExtras = new Bundle();
		transientExtras.putString( JobInfoFactory.EXTRA_JOB_ACTION,
				details.getAction() );
		transientExtras.putString( JobInfoFactory.EXTRA_JOB_DESCRIPTION,
				details.getDescription() );
		transientExtras.putLong( SchedulerExtras.ORIGINAL_TIMESTAMP_EXTRA,
				model.getTriggerTimestamp() );
		transientExtras.putString( SchedulerExtras.TRIGGER_TYPE_EXTRA,
				SchedulerType.JOB_SCHEDULER );

		Bundle jobExtras = null;
		// Job extras are nested as one bundle under EXTRA_JOB_BUNDLE only when present, which is
		// why intentFromJobParameters checks containsKey before unpacking.
		if ( details.getExtras() != null )
			jobExtras = details.getExtras().toBundle();
		if ( jobExtras != null )
			transientExtras.putBundle( JobInfoFactory.EXTRA_JOB_BUNDLE,
					jobExtras );

		// Deadline 0 lets the job run at once; unlike buildJobInfo, this sets no latency, network,
		// charging or backoff and takes its id from the details rather than from a parameter.
		JobInfo.Builder jobInfoBuilder = new
				JobInfo.Builder( details.getJobId(), serviceComponent )
                            .setTransientExtras( transientExtras )
                            .setOverrideDeadline(0);
		return jobInfoBuilder.build();
	}


	static int toBackoffPolicy( int backoffPolicy )
	{
		// Only the exponential constant maps to exponential; every other value, unknown ones
		// included, falls back to linear.
		switch ( backoffPolicy ) {
			case TaskInfo.BACKOFF_POLICY_EXPONENTIAL:
				return JobInfo.BACKOFF_POLICY_EXPONENTIAL;
			default:
				return JobInfo.BACKOFF_POLICY_LINEAR;
		}
	}

	/**
	 * TaskInfo's unmetered, not-roaming and connected (1 to 3) map to unmetered, not-roaming and
	 * any network; anything else, TaskInfo's ANY included, means no network is required.
	 */
	static int toNetworkType( int networkType )
	{
		switch ( networkType ) {
			case TaskInfo.NETWORK_TYPE_UNMETERED:
				return JobInfo.NETWORK_TYPE_UNMETERED;
			case TaskInfo.NETWORK_TYPE_NOT_ROAMING:
				return JobInfo.NETWORK_TYPE_NOT_ROAMING;
			case TaskInfo.NETWORK_TYPE_CONNECTED:
				return JobInfo.NETWORK_TYPE_ANY;
			default:
				return JobInfo.NETWORK_TYPE_NONE;
		}
	}
}
