/*
 * Receives the system alarm armed by AlarmHelper and, for the ACTION_ALARM_TRIGGERED action only,
 * runs AlarmHelper.fireDueAlarms inside a Task; a null or other action returns without work.
 */
package com.nornera.android.core.schedulers.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nornera.android.core.annotations.ApiAccess;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.Task;

@ApiAccess
public class AlarmHelperReceiver extends BroadcastReceiver {

  private static final String TAG = Logger.getTag(AlarmHelperReceiver.class);

  @Override
  public void onReceive(Context context, Intent intent) {
    final Context appContext = context.getApplicationContext();
    final String action = intent.getAction();

    try {
      if (action == null) {
        return;
      }

      if (AlarmHelper.ACTION_ALARM_TRIGGERED.equals(action)) {
        Task.builder()
            .addStep(new Runnable() {
              @Override
              public void run() {
                AlarmHelper.getInstance(appContext).fireDueAlarms();
              }
            })
            .buildAndRun();
      }

    } catch (Throwable e) {
      // Ignored
    }
  }

}
