/*
 * Writes a JobRecord under "job_info", "trigger_time" and "trigger_ts" and reads it back, wrapping
 * any JSONException in a StorageException.
 */
package com.nornera.android.core.private_;

import org.json.JSONException;
import org.json.JSONObject;

public final class JobRecordJson {

    public static JSONObject toJson(JobRecord object) throws StorageException {
        try {
            JSONObject json = new JSONObject();

            // Null details write no key, so after reading back, jobInfo stays null.
            if (object.jobInfo != null)
                json.put("job_info", object.jobInfo.parseToJSON());

            json.put("trigger_time", object.triggerTime);

            json.put("trigger_ts", object.triggerTimestamp);

            return json;
        } catch (JSONException e) {
            throw new StorageException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    public static void fromJson(JobRecord object, JSONObject json) throws StorageException {
        try {
            // A fresh StoredJobDetails is made only when the key holds a value; missing or null
            // keys leave the record's current fields, which are 0 for a new record.
            if ( !json.isNull("job_info") ) {
                object.jobInfo = new StoredJobDetails();
                object.jobInfo.parseFromJSON(json.getJSONObject("job_info"));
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
