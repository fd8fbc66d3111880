package com.nornera.android.core.private_;

import android.support.annotation.NonNull;

import org.json.JSONObject;

/**
 * Storable form of an Alarm. triggerTime holds the elapsed-realtime trigger and triggerTimestamp
 * holds getTriggerTimestamp, matching the argument order that toAlarm passes back to the Alarm
 * constructor.
 */
public class AlarmRecord implements JsonParseable
{
    StoredAlarmInfo alarmInfo;
    long triggerTime;
    long triggerTimestamp;

    public AlarmRecord()
    {
    }

    public AlarmRecord(@NonNull JSONObject json) throws StorageException
    {
        this();
        parseFromJSON(json);
    }

    public AlarmRecord(@NonNull Alarm alarm)
    {
        this.alarmInfo = new StoredAlarmInfo(alarm.getAlarmInfo());
        this.triggerTime = alarm.getTriggerTime();
        this.triggerTimestamp = alarm.getTriggerTimestamp();
    }

    /**
     * Needs alarmInfo to be set; a record parsed from JSON with no "alarm_info" key has a null
     * alarmInfo here.
     */
    public Alarm toAlarm()
    {
        return new Alarm(alarmInfo.toAlarmInfo(), triggerTime, triggerTimestamp);
    }


    @Override
    public void parseFromJSON(JSONObject json) throws StorageException
    {
        AlarmRecordJson.fromJson(this, json);
    }

    @Override
    public JSONObject parseToJSON() throws StorageException
    {
        return AlarmRecordJson.toJson(this);
    }
}
