package com.nornera.android.core.private_;

import android.support.annotation.NonNull;
import android.util.Log;

import java.util.HashMap;

import org.json.JSONObject;

import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.ExtrasBundle;

/**
 * Flattened, JSON-friendly copy of JobDetails. The job service is kept as its binary name and the
 * extras as a string map.
 */
public class StoredJobDetails implements JsonParseable {

    private static final String TAG = Logger.getTag(StoredJobDetails.class);

    int jobId;
    long interval;
    long deadline;
    long latency;
    String className;
    String action;
    String description;
    HashMap<String, String> extras;
    int requiredNetworkType;
    int backoffPolicy;
    boolean requiresCharging;

    public StoredJobDetails() {
    }

    public StoredJobDetails(@NonNull JSONObject json) throws StorageException {
        this();
        parseFromJSON(json);
    }

    public StoredJobDetails(@NonNull JobDetails details) {
        this.jobId = details.getJobId();
        this.interval = details.getInterval();
        this.deadline = details.getMaxExecutionDelay();
        this.latency = details.getLatency();
        // A null service is stored as null, and toJobDetails rebuilds it as null.
        this.className = details.getJobService() != null
                        ? details.getJobService().getName() : null;
        this.action = details.getAction();
        this.description = details.getDescription();
        this.extras = details.getExtras() != null ? details.getExtras().toHashMap() : null;
        this.requiredNetworkType = details.getNetworkType();
        this.backoffPolicy = details.getBackoffPolicy();
        this.requiresCharging = details.getRequiresCharging();
    }

    /**
     * Rebuilds JobDetails with every field set, interval and deadline both included. A class that
     * is not stored or cannot be found leaves the service null; one that cannot be found is logged.
     */
    public JobDetails toJobDetails() {
        ExtrasBundle bundle = null;
        Class<?> jobService = null;

        if (extras != null) {
            bundle = new ExtrasBundle(extras);
        }

        try {
            // Class.forName resolves binary names, which is how the class is saved.
            if (this.className != null) {
                jobService = Class.forName(this.className);
            }
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Could not find class " + this.className, e);
        }

        return new JobDetails.JobDetailsBuilder()
                        .setJobId(jobId)
                        .setInterval(interval)
                        .setMaxExecutionDelay( deadline )
                        .setLatency(latency)
                        .setJobService(jobService)
                        .setAction(action)
                        .setDescription(description)
                        .setExtras(bundle)
                        .setNetworkType(requiredNetworkType)
                        .setBackoffPolicy(backoffPolicy)
                        .setRequiresCharging( requiresCharging )
                        .build();
    }

    @Override
    public void parseFromJSON(JSONObject json) throws StorageException {
        JobInfoSerializer.fromJson(this, json);
    }

    @Override
    public JSONObject parseToJSON() throws StorageException {
        return JobInfoSerializer.toJson(this);
    }
}
