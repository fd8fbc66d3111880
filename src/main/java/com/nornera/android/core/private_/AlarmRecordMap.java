/*
 * Holds string-keyed AlarmRecord values so a whole set of alarms can go to and from JSON through
 * AlarmRecordMapJson; the Map constructor wraps each Alarm in a record, and toAlarms turns each
 * record back into an Alarm under the same key.
 */
package com.nornera.android.core.private_;

import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AlarmRecordMap implements JsonParseable
{
    /**
     * Stays null after the no-argument constructor until parsing finds an "alarms" key.
     */
    HashMap<String, AlarmRecord> alarms;

    public AlarmRecordMap()
    {
    }

    public AlarmRecordMap(@NonNull JSONObject json) throws StorageException
    {
        this();
        parseFromJSON(json);
    }

    public AlarmRecordMap(Map<String, Alarm> alarms)
    {
        this.alarms = new HashMap<>();
        for (Map.Entry<String, Alarm> entry : alarms.entrySet())
        {
            this.alarms.put(entry.getKey(), new AlarmRecord(entry.getValue()));
        }

    }

    public Map<String, Alarm> toAlarms()
    {
        Map<String, Alarm> alarms = new HashMap<>();
        // A null map yields an empty result rather than null.
        if (this.alarms != null)
        {
            for (Map.Entry<String, AlarmRecord> entry : this.alarms.entrySet())
            {
                alarms.put(entry.getKey(), entry.getValue().toAlarm());
            }
        }

        return alarms;
    }

    @Override
    public void parseFromJSON(JSONObject json) throws StorageException
    {
        AlarmRecordMapJson.fromJson(this, json);
    }

    @Override
    public JSONObject parseToJSON() throws StorageException
    {
        return AlarmRecordMapJson.toJson(this);
    }
}
