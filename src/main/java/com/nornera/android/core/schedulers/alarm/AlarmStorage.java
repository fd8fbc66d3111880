/*
 * Persists AlarmHelper's state in one preference section: the alarm map as a JSON string, the time
 * currently armed, and the last elapsed-realtime value seen. Each read and write first runs
 * checkReboot, which wipes the section when the elapsed clock has gone backwards, since elapsed
 * times stored before a reboot no longer match the restarted clock. Unreadable or unwritable alarm
 * data is removed rather than kept, and loads then fall back to an empty map.
 */
package com.nornera.android.core.schedulers.alarm;

import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.CoreContext;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.Alarm;
import com.nornera.android.core.private_.AlarmRecordMap;
import com.nornera.android.core.private_.SdkPreferences;
import com.nornera.android.core.private_.StorageException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmStorage {

  private static final String TAG = Logger.getTag(AlarmStorage.class);

  @VisibleForTesting
  static final String ALARM_MAP_KEY = "db_alarm_map";
  @VisibleForTesting
  static final String NEXT_ALARM_TS_KEY = "db_next_alarm_ts";
  @VisibleForTesting
  static final String LAST_ELAPSED_TIME_KEY = "db_last_elapsed_time";

  AlarmStorage(Context context) {
    CoreContext.setContext(context);
  }

  // ---------------------------------------------------------------------------------------------

  long getNextAlarmTime() {
    checkReboot();
    // Zero when nothing is stored, which AlarmHelper also writes to mean nothing is armed.
    return getPrefs().getLong(NEXT_ALARM_TS_KEY, 0);
  }

  void setNextAlarmTime(long time) {
    checkReboot();
    getPrefs().putLong(NEXT_ALARM_TS_KEY, time).commit();
  }

  Map<String, Alarm> loadAlarms() {
    checkReboot();
    SdkPreferences.PreferenceSection prefs = getPrefs();
    try {
      String jsonStr = prefs.getString(ALARM_MAP_KEY);
      if (jsonStr != null) {
        JSONObject rawRecord = new JSONObject(jsonStr);
        AlarmRecordMap record = new AlarmRecordMap(rawRecord);
        return record.toAlarms();
      }
    } catch (JSONException | StorageException e) {
      // Corrupt JSON is deleted so later loads do not fail again; the caller receives an empty
      // map.
      prefs.remove(ALARM_MAP_KEY).commit();
    }

    return new HashMap<>();
  }

  void saveAlarms(Map<String, Alarm> map) {
    checkReboot();
    SdkPreferences.PreferenceSection prefs = getPrefs();
    try {
      AlarmRecordMap record = new AlarmRecordMap(map);
      JSONObject rawRecord = record.parseToJSON();
      String jsonStr = rawRecord.toString();
      prefs.putString(ALARM_MAP_KEY, jsonStr).commit();
    } catch (StorageException e) {
      // On failure the key is removed, so storage never keeps a map older than the one in memory.
      prefs.remove(ALARM_MAP_KEY).commit();
    }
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
    // Example: last stored 5,000,000 and now 20,000 means the clock restarted; on first use the
    // default 0 never reports a reboot.
    return currentElapsedTime < lastElapsedTime;
  }

  private void checkReboot() {
    if (isDeviceRebooted()) {
      // Clearing also removes the last elapsed time, so the baseline is re-established by the
      // write that follows.
      clear();
    }
    // Runs on every access, so the baseline tracks the latest call and a reboot is detected at the
    // first access after it.
    setLastElapsedTime(SystemClock.elapsedRealtime());
  }

  // ---------------------------------------------------------------------------------------------

  public void clear() {
    getPrefs().clear();
  }

  private SdkPreferences.PreferenceSection getPrefs() {
    try {
      return SdkPreferences.getInstance(CoreContext.getContext())
          .getSection("com.nornera.android.core.schedulers.alarm.AlarmHelper");
    } catch (IllegalArgumentException e) {
      return SdkPreferences.getInstance(CoreContext.getContext())
          .getSection("com.nornera.android.core.schedulers.alarm.AlarmHelper");
    }
  }
}
