/*
 * Storable form of a ScheduledJob: keeps its details as StoredJobDetails plus its trigger time and
 * trigger timestamp, rebuilds the entry with toJobEntry, and goes to and from JSON through
 * JobRecordJson.
 */
package com.nornera.android.core.private_;

import android.support.annotation.NonNull;

import org.json.JSONObject;

public class JobRecord implements JsonParseable
{
	StoredJobDetails jobInfo;
	long triggerTime;
	long triggerTimestamp;

	public JobRecord() {
	}

	public JobRecord(@NonNull JSONObject json) throws StorageException {
		this();
		this.parseFromJSON(json);
	}

	public JobRecord( @NonNull ScheduledJob entry )
	{
        JobDetails jobInfo = entry.getInfo();
        // Null details stay null here, and toJobEntry hands null back to ScheduledJob.
        if ( jobInfo != null )
            this.jobInfo = new StoredJobDetails( jobInfo );

		this.triggerTime = entry.getTriggerTime();
		this.triggerTimestamp = entry.getTriggerTimestamp();
	}

	public ScheduledJob toJobEntry()
	{
		JobDetails jobInfo = null;
		if (this.jobInfo != null)
			jobInfo = this.jobInfo.toJobDetails();
		return new ScheduledJob( jobInfo, triggerTime, triggerTimestamp );
	}

	@Override
	public void parseFromJSON(JSONObject json) throws StorageException {
		JobRecordJson.fromJson(this, json);
	}

	@Override
	public JSONObject parseToJSON() throws StorageException {
		return JobRecordJson.toJson(this);
	}
}
