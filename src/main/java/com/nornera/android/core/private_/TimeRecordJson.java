/*
 * Maps a TimeRecord's two times to the keys su_time and bo_time and back, wrapping JSONException
 * as StorageException.
 */
package com.nornera.android.core.private_;

import org.json.JSONException;
import org.json.JSONObject;

public final class TimeRecordJson
{

    public static JSONObject toJson( TimeRecord record )
            throws StorageException
    {
        try {
            JSONObject json = new JSONObject();
            // A null time is omitted from the object, because put with null removes the key.
            json.put( "su_time", record.suTime );
            json.put( "bo_time", record.boTime );
            return json;
        } catch ( JSONException e ) {
            throw new StorageException( "Failed to parse json: "
                    + e.getMessage(), e );
        }
    }

    public static void fromJson( TimeRecord record, JSONObject incomingJson )
            throws StorageException
    {
        try {
            // Absent or null keys leave the record's field untouched; a non-numeric value throws
            // and aborts before bo_time is read.
            if ( incomingJson.isNull( "su_time" ) == false )
                record.suTime = incomingJson.getLong( "su_time" );

            if ( incomingJson.isNull( "bo_time" ) == false )
                record.boTime = incomingJson.getLong( "bo_time" );
        } catch ( JSONException e ) {
            throw new StorageException( "Failed to parse json: " + e.getMessage(), e );
        }
    }

}
