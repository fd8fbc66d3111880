/*
 * Converts EventConfigModel fields to and from a flat JSONObject with four keys, wrapping any
 * JSONException in StorageException.
 */
package com.nornera.android.core.private_;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class used to map {@link EventConfigModel} objects to Json and the other way around.
 */
public final class EventConfigJsonMapper
{

    private static final String KEY_PRIORITY = "priority";

    private static final String KEY_REAL_TIME = "real_time";

    private static final String KEY_FORCED = "forced";

    private static final String KEY_ENABLED = "enabled";

    /**
     * org.json's put drops the key when the value is null, so unset model fields are simply absent
     * from the output.
     */
    public static JSONObject toJson(EventConfigModel eventConfigModel) throws StorageException
    {
        try
        {
            JSONObject json = new JSONObject();

            json.put(KEY_PRIORITY, eventConfigModel.priority);

            json.put(KEY_REAL_TIME, eventConfigModel.realTime);

            json.put(KEY_FORCED, eventConfigModel.forced);

            json.put(KEY_ENABLED, eventConfigModel.enabled);

            return json;
        }
        catch (JSONException e)
        {
            throw new StorageException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    /**
     * isNull is true for both a missing key and an explicit JSON null, so such keys leave the
     * model field untouched. A value of the wrong type makes getInt or getBoolean throw, which
     * surfaces as StorageException. Fields read before the failing key keep their new values.
     */
    public static void fillFromJson(EventConfigModel eventConfigModel, JSONObject json) throws StorageException
    {
        try
        {
            if (!json.isNull(KEY_PRIORITY))
            {
                eventConfigModel.priority = json.getInt(KEY_PRIORITY);
            }

            if (!json.isNull(KEY_REAL_TIME))
            {
                eventConfigModel.realTime = json.getBoolean(KEY_REAL_TIME);
            }

            if (!json.isNull(KEY_FORCED))
            {
                eventConfigModel.forced = json.getBoolean(KEY_FORCED);
            }

            if (!json.isNull(KEY_ENABLED))
            {
                eventConfigModel.enabled = json.getBoolean(KEY_ENABLED);
            }
        }
        catch(JSONException e)
        {
            throw new StorageException("Failed to parse json: " + e.getMessage(), e);
        }
    }

}
