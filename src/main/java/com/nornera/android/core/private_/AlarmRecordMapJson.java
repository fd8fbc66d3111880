/*
 * Writes an AlarmRecordMap's entries as one nested JSON object under "alarms", with each value
 * serialized by its own AlarmRecord. It reads them back into a new HashMap and wraps any
 * JSONException in a StorageException.
 */
package com.nornera.android.core.private_;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class AlarmRecordMapJson {

    public static JSONObject toJson(AlarmRecordMap object) throws StorageException {
        try {
            JSONObject json = new JSONObject();

            // A null map writes no "alarms" key; after reading back, alarms stays null and
            // toAlarms returns an empty map.
            if (object.alarms != null) {
                JSONObject jAlarms = new JSONObject();

                for (Map.Entry<String, AlarmRecord> entryAlarms : object.alarms.entrySet()) {
                    // Entries with a null record are left out, so their keys are gone after a
                    // reload.
                    if (entryAlarms.getValue() != null)
                        jAlarms.put(entryAlarms.getKey(), entryAlarms.getValue().parseToJSON());
                }

                json.put("alarms", jAlarms);
            }

            return json;
        } catch (JSONException e) {
            throw new StorageException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    public static void fromJson(AlarmRecordMap object, JSONObject json) throws StorageException {
        try {
            if ( !json.isNull("alarms") ) {
                object.alarms = new HashMap<String, AlarmRecord>();
                // optJSONObject returns null when "alarms" is not an object, which leaves an empty
                // map instead of failing.
                JSONObject jAlarms = json.optJSONObject("alarms");
                if (jAlarms != null) {
                    Iterator<?> keys = jAlarms.keys();
                    while (keys.hasNext()) {
                        String key = (String) keys.next();
                        AlarmRecord newModel = new AlarmRecord();
                        // getJSONObject throws for an entry that is not an object, and that ends
                        // the whole read with a StorageException.
                        newModel.parseFromJSON(jAlarms.getJSONObject(key));
                        object.alarms.put(key, newModel);
                    }
                }
            }

        } catch (JSONException e) {
            throw new StorageException("Failed to parse json: " + e.getMessage(), e);
        }
    }
}
