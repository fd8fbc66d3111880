/*
 * org.json drops a key whose value is null, so a null appId writes an empty object, and reading
 * that back leaves appId unchanged. Any JSONException becomes a StorageException.
 */
package com.nornera.android.core.private_;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads and writes only the "app_id" field of an AppConfig.
 */
public final class AppConfigJson {

    public static JSONObject toJson(AppConfig object) throws StorageException {
        try {
            JSONObject json = new JSONObject();

            json.put("app_id", object.appId);

            return json;
        } catch (JSONException e) {
            throw new StorageException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    public static void fromJson(AppConfig object, JSONObject json) throws StorageException {
        try {
            // A missing or null "app_id" keeps the current appId instead of clearing it.
            if ( !json.isNull("app_id") )
                object.appId = json.getString("app_id");

        } catch (JSONException e) {
            throw new StorageException("Failed to parse json: " + e.getMessage(), e);
        }
    }
}
