/*
 * Persists JobSchedulerHelper's state in one preference section: the job map as JSON, the time of
 * the pending wake-up job, and the last elapsed-realtime value seen. Every access except clear
 * runs checkReboot first, which wipes the section when the elapsed clock is lower than the stored
 * value, because elapsed times from before a reboot no longer match the restarted clock.
 * Unreadable or unwritable job data is removed and loads fall back to an empty map.
 */
package com.nornera.android.core.schedulers.jobscheduler;

import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.CoreContext;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.JobMap;
import com.nornera.android.core.private_.ScheduledJob;
import com.nornera.android.core.private_.SdkPreferences;
import com.nornera.android.core.private_.StorageException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles disk storage for {@link JobSchedulerHelper}
 */
public class JobStorage {

	private static final String TAG = Logger.getTag(JobStorage.class);

	@VisibleForTesting
	static final String JOBS_MAP_KEY = "jobs_map";
	@VisibleForTesting
	static final String NEXT_JOB_TS_KEY = "next_job_ts";
	@VisibleForTesting
	static final String LAST_ELAPSED_TIME_KEY = "last_elapsed_time";

	JobStorage(Context context) {
		CoreContext.setContext(context);
	}

	// ---------------------------------------------------------------------------------------------

	long getNextJobTime() {
		checkReboot();
		// Zero when unset, the same value JobSchedulerHelper writes to mean nothing is pending.
		return getPrefs().getLong(NEXT_JOB_TS_KEY, 0);
	}

	void setNextJobTime(long time) {
		checkReboot();
		getPrefs().putLong(NEXT_JOB_TS_KEY, time).commit();
	}

	@NonNull
	Map<String, ScheduledJob> loadJobs() {
		checkReboot();

		SdkPreferences.PreferenceSection prefs = getPrefs();

		try {
			String jsonStr = prefs.getString(JOBS_MAP_KEY);
			if (jsonStr != null) {
				JSONObject rawRecord = new JSONObject(jsonStr);
				JobMap record = new JobMap(rawRecord);
				// The shown fallbacks below return a new empty map rather than null.
				return record.getJobs();
			}
		} catch (JSONException | StorageException e) {
			// Bad JSON is deleted so it cannot fail every later load.
			prefs.remove(JOBS_MAP_KEY).commit();
		}

		return new HashMap<>();
	}

	void saveJobs(@NonNull Map<String, ScheduledJob> map) {
		checkReboot();

		SdkPreferences.PreferenceSection prefs = getPrefs();

		try {
			JobMap record = new JobMap(map);
			JSONObject rawRecord = record.parseToJSON();
			String jsonStr = rawRecord.toString();
			prefs.putString(JOBS_MAP_KEY, jsonStr).commit();
		} catch (StorageException e) {
			// A failed write removes the key instead of leaving an older map behind.
			prefs.remove(JOBS_MAP_KEY).commit();
		}
	}

	void clear() {
		getPrefs().clear();
	}

	// ----------------------------------------------- Reboot handling ----------------------------------------------- //

	private long getLastElapsedTime() {
		return getPrefs().getLong(LAST_ELAPSED_TIME_KEY, 0);
	}

	private void setLastElapsedTime(long timestamp) {
		getPrefs().putLong(LAST_ELAPSED_TIME_KEY, timestamp).commit();
	}

	/** Simply check if the elapsed time has gone back, which means the device was rebooted. */
	private boolean isDeviceRebooted() {
		long lastElapsedTime = getLastElapsedTime();
		long currentElapsedTime = SystemClock.elapsedRealtime();
		// Example: stored 8,000,000 and now 15,000 reports a reboot; the first use, with default
		// 0, never does.
		return currentElapsedTime < lastElapsedTime;
	}

	private void checkReboot() {
		if (isDeviceRebooted()) {
			// Clear removes the baseline too, so the write below sets a fresh one.
			clear();
		}
		setLastElapsedTime(SystemClock.elapsedRealtime());
	}

	// ---------------------------------------------------------------------------------------------

	private SdkPreferences.PreferenceSection getPrefs() {
		try {
			return SdkPreferences.getInstance(CoreContext.getContext())
					.getSection("com.nornera.android.core.schedulers.jobscheduler.JobSchedulerHelper");
		} catch (IllegalArgumentException e) {
			return SdkPreferences.getInstance(CoreContext.getContext())
					.getSection("com.nornera.android.core.schedulers.jobscheduler.JobSchedulerHelper");
		}
	}
}
