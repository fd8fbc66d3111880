/*
 * Writes an AlarmRecord to a JSON object under "alarm_info", "trigger_time" and "trigger_ts" and
 * reads it back field by field, wrapping any JSONException in a StorageException.
 */
package com.nornera.android.core.private_;

import org.json.JSONException;
import org.json.JSONObject;

public final class AlarmRecordJson {

    public static JSONObject toJson(AlarmRecord object) throws StorageException {
        try {
            JSONObject json = new JSONObject();

            // A null alarmInfo writes no key, and reading that JSON back leaves alarmInfo null.
            if (object.alarmInfo != null)
                json.put("alarm_info", object.alarmInfo.parseToJSON());

            json.put("trigger_time", object.triggerTime);

            json.put("trigger_ts", object.triggerTimestamp);

            return json;
        } catch (JSONException e) {
            throw new StorageException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    public static void fromJson(AlarmRecord object, JSONObject json) throws StorageException {
        try {
            // isNull is also true for a missing key, so absent or null fields leave the record's
            // current values, which are 0 for a new record.
            if ( !json.isNull("alarm_info") ) {
                object.alarmInfo = new StoredAlarmInfo();
                object.alarmInfo.parseFromJSON(json.getJSONObject("alarm_info"));
            }

            if ( !json.isNull("trigger_time") )
                object.triggerTime = json.getLong("trigger_time");

            if ( !json.isNull("trigger_ts") )
                object.triggerTimestamp = json.getLong("trigger_ts");

        } catch (JSONException e) {
            throw new StorageException("Failed to parse json: " + e.getMessage(), e);
        }
    }
}
