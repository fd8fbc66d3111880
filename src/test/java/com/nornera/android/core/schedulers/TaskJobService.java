package com.nornera.android.core.schedulers;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

import com.nornera.android.core.private_.JobInfoFactory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stands for an app's JobService: turns its parameters into an Intent as apps are meant to. */
public class TaskJobService extends JobService {

    public static final List<Intent> received = new CopyOnWriteArrayList<>();

    @Override
    public boolean onStartJob(JobParameters params) {
        received.add(JobInfoFactory.intentFromJobParameters(params));
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }

    /** A nested service: its binary name differs from its canonical name. */
    public static class Nested extends TaskJobService {
    }
}
