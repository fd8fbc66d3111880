/*
 * Writes and reads a LastUpdateRecord's timestamp as the single key lst_up_ts, turning JSON errors
 * into StorageException.
 */
package com.nornera.android.core.private_;

import org.json.JSONException;
import org.json.JSONObject;

public final class LastUpdateRecordJson
{

    public static JSONObject toJson( LastUpdateRecord lastUpdateRecord )
            throws StorageException
    {
        try {
            JSONObject json = new JSONObject();
            json.put( "lst_up_ts", lastUpdateRecord.lastUpdateTs );
            return json;
        } catch ( JSONException e ) {
            throw new StorageException( "Failed to parse json: "
                    + e.getMessage(), e );
        }
    }

    public static void fromJson( LastUpdateRecord lastUpdateRecord, JSONObject incomingJson )
            throws StorageException
    {
        try {
            // A missing or null key leaves lastUpdateTs unchanged; because the field is a
            // primitive long, toJson always writes a number, zero when never set.
            if ( incomingJson.isNull( "lst_up_ts" ) == false )
                lastUpdateRecord.lastUpdateTs = incomingJson.getLong( "lst_up_ts" );
        } catch ( JSONException e ) {
            throw new StorageException( "Failed to parse json: " + e.getMessage(), e );
        }
    }

}
