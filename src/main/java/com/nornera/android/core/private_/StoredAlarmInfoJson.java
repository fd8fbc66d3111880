/*
 * Writes a StoredAlarmInfo's fields to a flat JSON object, with extras as a nested object of
 * strings, and reads them back; every JSONException becomes a StorageException.
 */
package com.nornera.android.core.private_;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class StoredAlarmInfoJson {

    public static JSONObject toJson(StoredAlarmInfo object) throws StorageException {
        try {
            JSONObject json = new JSONObject();

            json.put("code", object.code);

            // org.json removes a key put with a null value, so a null action, receiver class or
            // description is simply absent from the output.
            json.put("action", object.action);

            json.put("receiver_class", object.receiverClass);

            json.put("description", object.description);

            json.put("latency", object.latency);

            json.put("interval", object.interval);

            if (object.extras != null) {
                JSONObject jExtras = new JSONObject();

                for (Map.Entry<String, String> entryExtras : object.extras.entrySet()) {
                    // Null extra values are skipped, so they vanish after a reload.
                    if (entryExtras.getValue() != null)
                        jExtras.put(entryExtras.getKey(), entryExtras.getValue());
                }

                json.put("extras", jExtras);
            }

            // alarm_type is always written, so the type survives a round trip even when it is 0.
            json.put("alarm_type", object.alarmType);

            return json;
        } catch (JSONException e) {
            throw new StorageException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    public static void fromJson(StoredAlarmInfo object, JSONObject json) throws StorageException {
        try {
            // Missing keys keep the field's current value, so a fresh object reads them as 0 or
            // null.
            if ( !json.isNull("code") )
                object.code = json.getInt("code");

            if ( !json.isNull("action") )
                object.action = json.getString("action");

            if ( !json.isNull("receiver_class") )
                object.receiverClass = json.getString("receiver_class");

            if ( !json.isNull("description") )
                object.description = json.getString("description");

            if ( !json.isNull("latency") )
                object.latency = json.getLong("latency");

            if ( !json.isNull("interval") )
                object.interval = json.getLong("interval");

            if ( !json.isNull("extras") ) {
                object.extras = new HashMap<>();
                // A non-object "extras" value gives an empty map rather than an error.
                JSONObject jExtras = json.optJSONObject("extras");
                if (jExtras != null) {
                    Iterator<?> keys = jExtras.keys();
                    while (keys.hasNext()) {
                        String key = (String) keys.next();
                        // getString coerces non-string values to text, so a stored number comes
                        // back as its string form.
                        object.extras.put(key, jExtras.getString(key));
                    }
                }
            }

            if ( !json.isNull("alarm_type") )
                object.alarmType = json.getInt("alarm_type");

        } catch (JSONException e) {
            throw new StorageException("Failed to parse json: " + e.getMessage(), e);
        }
    }
}
