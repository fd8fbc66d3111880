/*
 * JobService started by the wake-up job that JobSchedulerHelper schedules; it runs fireDueJobs
 * inside a Task and then calls jobFinished with false so the finished run is not retried.
 * onStartJob returns true to tell the system the work goes on after it returns, and onStopJob
 * returns true to ask for a reschedule when the system stops the job early.
 */
package com.nornera.android.core.schedulers.jobscheduler;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.support.annotation.RequiresApi;

import com.nornera.android.core.annotations.ApiAccess;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.JobInfoFactory;
import com.nornera.android.core.private_.Task;

@RequiresApi(26)
@ApiAccess
public class JobTriggeredService extends JobService {
  private static final String TAG = Logger.getTag(JobTriggeredService.class);

  @Override
  public boolean onStartJob(final JobParameters params) {

    try {
      final Context appContext = getApplicationContext();
      params.getTransientExtras()
          .getString(JobInfoFactory.EXTRA_JOB_DESCRIPTION);

      Task.builder()
          .addStep(new Runnable() {
            @Override
            public void run() {
              JobSchedulerHelper.getInstance(appContext).fireDueJobs();
              jobFinished(params, false);
            }
          })
          .buildAndRun();
    } catch (Throwable e) {
      // Ignored
    }

    // Returned even when the try block threw, in which case jobFinished is not reached.
    return true;
  }

  @Override
  public boolean onStopJob(JobParameters params) {
    return true;
  }
}
