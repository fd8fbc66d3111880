/*
 * Maps a FeatureConfig's four fields to and from a JSON object under fixed keys, wrapping any
 * JSONException as a StorageException.
 */
package com.nornera.android.core.private_;

import org.json.JSONException;
import org.json.JSONObject;

public final class FeatureConfigJson
{

    public static JSONObject toJson( FeatureConfig featureConfig)
            throws StorageException
    {
        try {
            JSONObject json = new JSONObject();
            // JSONObject.put with a null value removes the key, so unset fields leave no key and
            // the read side keeps them unset.
            json.put( "se", featureConfig.serverEnabled );
            json.put( "server_ts", featureConfig.serverTs );
            json.put( "connectivity_check_enabled", featureConfig.connectivityCheckEnabled );
            json.put( "job_scheduler_enabled", featureConfig.jobSchedulerEnabled );
            return json;
        } catch ( JSONException e ) {
            throw new StorageException( "Failed to parse json: "
                    + e.getMessage(), e );
        }
    }

    public static void fromJson( FeatureConfig featureConfig, JSONObject incomingJson )
            throws StorageException
    {
        try {
            // Each field is assigned only when its key is present and non-null, so missing keys
            // keep whatever the target already held; a value of the wrong type, such as text that
            // is not true or false, raises JSONException and aborts the rest, leaving fields read
            // earlier already assigned.
            if ( incomingJson.isNull( "se" ) == false )
                featureConfig.serverEnabled = incomingJson.getBoolean( "se" );

            if ( incomingJson.isNull( "server_ts" ) == false )
                featureConfig.serverTs = incomingJson.getLong( "server_ts" );

            if ( incomingJson.isNull( "connectivity_check_enabled" ) == false )
                featureConfig.connectivityCheckEnabled = incomingJson.getBoolean( "connectivity_check_enabled" );

            if ( incomingJson.isNull( "job_scheduler_enabled" ) == false )
                featureConfig.jobSchedulerEnabled = incomingJson.getBoolean( "job_scheduler_enabled" );
        } catch ( JSONException e ) {
            throw new StorageException( "Failed to parse json: " + e.getMessage(), e );
        }
    }

}
