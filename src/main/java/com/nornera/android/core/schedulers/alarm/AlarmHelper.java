/*
 * Keeps every pending alarm in an in-memory map keyed by code string, mirrored to AlarmStorage as
 * JSON after each change, and arms only the earliest one with the system AlarmManager through a
 * single PendingIntent aimed at AlarmHelperReceiver. When that broadcast arrives, fireDueAlarms
 * reloads the map from storage, broadcasts each alarm due within the lookahead window to its own
 * receiver, re-queues repeating ones and arms the next earliest. The stored next-alarm time lets
 * scheduleNextAlarm skip re-arming an unchanged alarm. All public mutators and fireDueAlarms are
 * synchronized on the single shared instance.
 */
package com.nornera.android.core.schedulers.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.CoreContext;
import com.nornera.android.core.annotations.SingletonInstance;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.Alarm;
import com.nornera.android.core.private_.AlarmInfo;
import com.nornera.android.core.private_.EntryQueue;
import com.nornera.android.core.private_.SchedulerExtras;
import com.nornera.android.core.private_.SchedulerType;
import com.nornera.android.core.private_.WakeUpManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Used to save and schedule alarms.
 */
public class AlarmHelper {

  private static final String TAG = Logger.getTag(AlarmHelper.class);

  /**
   * Fixed request code, so every buildPendingIntent call describes the same PendingIntent and a
   * new set replaces the previously armed alarm.
   */
  private static final int ALARM_REQUEST_CODE = 99;
  /**
   * Action matched by AlarmHelperReceiver.onReceive to route the system alarm back to
   * fireDueAlarms.
   */
  static final String ACTION_ALARM_TRIGGERED = "com.nornera.android.core.AlarmTriggeredEvent";
  /**
   * Alarms whose trigger time falls within five minutes after the wake-up fire early in the same
   * pass instead of costing another wake-up.
   */
  @VisibleForTesting
  static final long LOOKAHEAD_MILLIS = TimeUnit.MINUTES.toMillis(5);
  public static final int NONE = 0;

  @VisibleForTesting
  AlarmStorage storage;
  @VisibleForTesting
  WakeUpManager wakeUpManager;
  private EntryQueue alarmQueue;

  /**
   * Keyed by the decimal string of the alarm code, e.g. code 7 becomes "7"; replaced wholesale by
   * reloadAlarms and fireDueAlarms.
   */
  @VisibleForTesting
  Map<String, Alarm> alarms;

  @SingletonInstance
  private static AtomicReference<AlarmHelper> instance = new AtomicReference<>();

  /**
   * If two threads race here, compareAndSet lets only the first helper in, and both read back that
   * stored one, so callers never get different instances; the losing helper is discarded.
   */
  public static AlarmHelper getInstance(Context context) {
    AlarmHelper instance = AlarmHelper.instance.get();
    if (instance == null) {
      AlarmHelper.instance.compareAndSet(null, new AlarmHelper(context));
      instance = AlarmHelper.instance.get();
    }
    return instance;
  }

  private AlarmHelper(Context context) {
    CoreContext.setContext(context);
    this.storage = new AlarmStorage(context);
    this.wakeUpManager = new WakeUpManager(context);
    this.alarmQueue = new EntryQueue();
    this.alarms = new HashMap<>();
  }

  /** Reload the list of alarms from storage. Discards all in-memory alarm states. */
  public synchronized void reloadAlarms() {
    // Replaces the map, so unsaved in-memory edits are lost; it does not re-arm the system alarm.
    alarms = storage.loadAlarms();
  }

  /** Check whether an alarm is already running. */
  public synchronized boolean hasAlarm(int code) {
    // Looks up by the decimal string of the code, the same form fireDueAlarms uses when
    // re-inserting repeats.
    return alarms.containsKey(Integer.toString(code));
  }

  /** Create and schedule a new alarm. */
  public synchronized boolean addAlarm(AlarmInfo alarmInfo) {
    // Calculate proper trigger time
    long originalTriggerTime = alarmInfo.getLatency() + SystemClock.elapsedRealtime();
    // WakeUpManager may shift the time later; all scheduling uses elapsed-realtime, so the value
    // is comparable with SystemClock.elapsedRealtime().
    long nextAllowedTriggerTime = wakeUpManager.getNextAllowedTime(originalTriggerTime);
    // Converts elapsed time to wall-clock by adding the current offset between the two clocks,
    // e.g. wall 1,700,000,000,000 and elapsed 1,000,000 with next allowed 1,060,000 gives wall
    // 1,700,000,060,000.
    long wallclockTriggerTime =
        System.currentTimeMillis() - SystemClock.elapsedRealtime() + nextAllowedTriggerTime;

    // A time already behind the clock means the alarm cannot be placed; nothing is stored and
    // false is returned.
    if (nextAllowedTriggerTime < SystemClock.elapsedRealtime()) {
      // Shift in time not allowed; do nothing
      return false;
    }

    // Save alarm info
    Alarm alarm = new Alarm(alarmInfo, nextAllowedTriggerTime, wallclockTriggerTime);
    // An alarm with the same key replaces the earlier one, so re-adding a code reschedules it.
    alarms.put(alarm.getKey(), alarm);
    storage.saveAlarms(alarms);

    onAlarmAdded(alarmInfo, nextAllowedTriggerTime);

    // Schedule for execution
    scheduleNextAlarm();

    return true;
  }

  /** Remove an alarm given it's code. */
  public synchronized void removeAlarm(int code) {
    String alarmKey = Integer.toString(code);
    Alarm alarm = alarms.get(alarmKey);
    if (alarm != null) {
      alarms.remove(alarmKey);
      storage.saveAlarms(alarms);
      scheduleNextAlarm();
    }
  }

  /** Remove all alarms. */
  public synchronized void clearAlarms() {
    alarms.clear();
    storage.saveAlarms(alarms);
    scheduleNextAlarm();
  }

  // ------------------------------------ Scheduling setup -------------------------------------- //

  private void startWakeUpManager(Thread.UncaughtExceptionHandler handler) {
    wakeUpManager.start(handler);
  }

  // ----------------------------------------- Scheduler ---------------------------------------- //

  private void scheduleNextAlarm() {
    // Only the earliest alarm is ever armed; the others wait in the map until a later pass.
    Alarm nextAlarm = alarmQueue.findEarliest(alarms);
    if (nextAlarm == null) {
      cancelNextAlarm();
    } else {
      long triggerTime = nextAlarm.getTriggerTime();

      // Check if triggerTime is already scheduled
      if (storage.getNextAlarmTime() == triggerTime) {
        // Skipping here avoids re-arming the system alarm when an add or remove did not change the
        // earliest time.
        return;
      }

      // Check if triggerTime has passed
      if (triggerTime < SystemClock.elapsedRealtime()) {
        // The new alarm has passed; remove it and re-schedule
        alarms.remove(nextAlarm.getKey());
        storage.saveAlarms(alarms);
        // Recursion drops expired alarms one at a time until a future alarm is found or the map is
        // empty, at most once per stored alarm.
        scheduleNextAlarm();
        return;
      }

      AlarmManager mgr = getAlarmManager();
      if (mgr != null) {
        // Because the PendingIntent is always the same, this replaces whatever alarm was armed
        // before.
        mgr.set(
            toAlarmManagerType(nextAlarm.getAlarmType()),
            triggerTime,
            buildPendingIntent());
        // Recorded only after set succeeds, so a null AlarmManager leaves the old time in storage.
        storage.setNextAlarmTime(triggerTime);
        onNextAlarmTimeChanged(triggerTime);
      }
    }
  }

  /**
   * Type 1 maps to the non-waking elapsed clock; every other value, including NONE, wakes the
   * device. Both use elapsed time, matching the trigger times stored here.
   */
  private int toAlarmManagerType(int alarmType) {
    switch (alarmType) {
      case 1:
        return AlarmManager.ELAPSED_REALTIME;
      default:
        return AlarmManager.ELAPSED_REALTIME_WAKEUP;
    }
  }

  /** Nothing needs to be scheduled. Cancel what's scheduled. */
  private void cancelNextAlarm() {
    AlarmManager alarmMgr = getAlarmManager();
    PendingIntent pendingIntent = buildPendingIntent();

    alarmMgr.cancel(pendingIntent);
    pendingIntent.cancel();
    // Zero marks that nothing is armed, so any later non-zero trigger time differs and gets
    // scheduled.
    storage.setNextAlarmTime(0);
  }

  /** Check which alarms are due, fire appropriate callbacks, schedule new alarm. */
  synchronized void fireDueAlarms() {
    // The alarm may have woken the process: WakeUpManager counts a wake-up unless an activity
    // starts soon after.
    startWakeUpManager(Thread.currentThread().getUncaughtExceptionHandler());

    // Reconcile storage with memory
    alarms = storage.loadAlarms();

    long now = SystemClock.elapsedRealtime();
    long triggerThreshold = now + LOOKAHEAD_MILLIS;
    // Threshold example: now 1,000,000 gives 1,300,000, so an alarm set for 1,200,000 fires in
    // this pass.
    List<Alarm> dueAlarms = alarmQueue.filterDue(alarms, triggerThreshold);
    if (!dueAlarms.isEmpty()) {

      // Due alarms leave the map before broadcasting; only repeating ones are put back below.
      alarmQueue.removeAll(alarms, dueAlarms);

      // Broadcasts go out in the Alarm type's natural ordering.
      Collections.sort(dueAlarms);
      for (Alarm alarm : dueAlarms) {
        // Send broadcast to the supplied BroadcastReceiver
        sendAlarmBroadcast(alarm);

        // Handle scheduler repeating mechanism
        final AlarmInfo alarmInfo = alarm.getAlarmInfo();
        if (alarmInfo.isRepeating()) {
          // Keeps the original cadence for alarms fired early: a trigger 120,000 ms ahead with
          // interval 3,600,000 gives the next trigger at about now + 3,720,000; an overdue one
          // gets 0 and starts from now.
          long delayAdjust = alarm.getTriggerTime() > now ? alarm.getTriggerTime() - now : 0;
          long triggerTimeElapsed =
              SystemClock.elapsedRealtime() + delayAdjust + alarmInfo.getInterval();
          long triggerTimeWallclock = System.currentTimeMillis() + delayAdjust + alarmInfo
              .getInterval();
          // With an interval of 0 on an overdue alarm nothing is added, and the repeat is dropped.
          if (triggerTimeElapsed > SystemClock.elapsedRealtime()) {
            // If time has not passed
            Alarm newAlarm = new Alarm(alarmInfo, triggerTimeElapsed, triggerTimeWallclock);
            // Re-inserted under the code string, replacing nothing since the old entry was removed
            // above.
            alarms.put(Integer.toString(alarmInfo.getCode()), newAlarm);
          }
        }

      }

      // Clean up DB
      storage.saveAlarms(alarms);
    }

    // Schedule next alarm
    scheduleNextAlarm();
  }

  private void sendAlarmBroadcast(Alarm alarm) {
    AlarmInfo info = alarm.getAlarmInfo();
    // Explicit component plus setPackage confine delivery to the alarm's own receiver in this app.
    Intent intent = new Intent(CoreContext.getContext(), info.getReceiverClass());
    intent.setAction(info.getAction());
    intent.setPackage(CoreContext.getContext().getPackageName());
    intent
        .putExtra(
            SchedulerExtras.ORIGINAL_TIMESTAMP_EXTRA,
            alarm.getTriggerTimestamp());
    intent.putExtra(
        SchedulerExtras.TRIGGER_TYPE_EXTRA,
        SchedulerType.ALARM);
    if (info.getExtras() != null) {
      // Added after the built-in extras, so a user extra with the same key overwrites them.
      intent.putExtras(info.getExtras().toBundle());
    }
    CoreContext.getContext().sendBroadcast(intent);
  }

  // --------------------------------- AlarmManager interface ----------------------------------- //

  private PendingIntent buildPendingIntent() {
    // Component, action and request code must stay stable, or cancel and set would no longer
    // address the alarm already armed.
    Intent intent = new Intent(CoreContext.getContext(), AlarmHelperReceiver.class);
    intent.setAction(ACTION_ALARM_TRIGGERED);
    intent.setPackage(CoreContext.getContext().getPackageName());
    return PendingIntent.getBroadcast(
        CoreContext.getContext(),
        ALARM_REQUEST_CODE,
        intent,
        PendingIntent.FLAG_UPDATE_CURRENT);
  }

  private AlarmManager getAlarmManager() {
    return (AlarmManager) CoreContext.getContext().getSystemService(Context.ALARM_SERVICE);
  }

  // ---------------------------------------------------------------------------------------------

  private void onNextAlarmTimeChanged(long nextTriggerTime) {
    // Hook; intentionally empty
  }

  private void onAlarmAdded(AlarmInfo alarm,long triggerTime){
    // Hook; intentionally empty
  }

  /**
   * Wipes the whole storage section, next-alarm time included, and the in-memory map, without
   * touching the system alarm.
   */
  public static void resetAlarms(Context context) {
    AlarmHelper helper = AlarmHelper.getInstance(context);
    helper.storage.clear();
    helper.alarms.clear();
  }
}
