/*
 * Converts an SdkConfig to and from JSON, one key per field plus a nested events object keyed by
 * event name, whose values come from EventConfigModel.parseToJSON and parseFromJSON. Any
 * JSONException on either side becomes a StorageException carrying the original message.
 */
package com.nornera.android.core.private_;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class SdkConfigJson
{

    public static JSONObject toJson( SdkConfig sdkConfig)
            throws StorageException
    {
        try {
            JSONObject json = new JSONObject();
            // Null fields are dropped, since put with a null value removes the key.
            json.put( "max_transf_3g", sdkConfig.maxTransf3g );
            json.put( "tt_interval", sdkConfig.ttInterval );
            json.put( "min_space_req", sdkConfig.minSpaceReq );
            json.put( "max_mem_size", sdkConfig.maxMemSize );
            json.put( "max_file_size", sdkConfig.maxFileSize );
            json.put( "max_db_rows", sdkConfig.maxDbRows );
            json.put( "max_request_size", sdkConfig.maxRequestSize );
            json.put( "v2_enabled", sdkConfig.v2Enabled );

            if ( sdkConfig.events != null ) {
                JSONObject eventsJson = new JSONObject();
                for ( HashMap.Entry<String, EventConfigModel> entry : (sdkConfig.events).entrySet() ) {
                    // Null event entries are skipped, so reading the result back yields a map
                    // without those names.
                    if ( entry.getValue() != null ) {
                        eventsJson.put( entry.getKey(), entry.getValue().parseToJSON() );
                    }
                }
                json.put( "events", eventsJson );
            }

            json.put( "enabled", sdkConfig.enabled );
            return json;
        } catch ( JSONException e ) {
            throw new StorageException( "Failed to parse json: "
                    + e.getMessage(), e );
        }
    }

    public static void fromJson( SdkConfig sdkConfig, JSONObject incomingJson )
            throws StorageException
    {
        try {
            // Each scalar is set only when its key is present and non-null, leaving other fields
            // as they were; a non-numeric value raises JSONException and stops the parse, with
            // earlier fields already set.
            if ( incomingJson.isNull( "max_transf_3g" ) == false )
                sdkConfig.maxTransf3g = incomingJson.getInt( "max_transf_3g" );

            if ( incomingJson.isNull( "tt_interval" ) == false )
                sdkConfig.ttInterval = incomingJson.getLong( "tt_interval" );

            if ( incomingJson.isNull( "min_space_req" ) == false )
                sdkConfig.minSpaceReq = incomingJson.getLong( "min_space_req" );

            if ( incomingJson.isNull( "max_mem_size" ) == false )
                sdkConfig.maxMemSize = incomingJson.getInt( "max_mem_size" );

            if ( incomingJson.isNull( "max_file_size" ) == false )
                sdkConfig.maxFileSize = incomingJson.getLong( "max_file_size" );

            if ( incomingJson.isNull( "max_db_rows" ) == false )
                sdkConfig.maxDbRows = incomingJson.getInt( "max_db_rows" );

            if ( incomingJson.isNull( "max_request_size" ) == false )
                sdkConfig.maxRequestSize = incomingJson.getLong( "max_request_size" );

            if ( incomingJson.isNull( "v2_enabled" ) == false )
                sdkConfig.v2Enabled = incomingJson.getBoolean( "v2_enabled" );

            if ( incomingJson.isNull( "events" ) == false ) {

                // Any non-null events key replaces the map with a fresh one, even if its value is
                // not an object; optJSONObject then returns null and the map stays empty.
                sdkConfig.events = new HashMap<>();
                JSONObject eventsJson = incomingJson.optJSONObject( "events" );
                if ( eventsJson != null ) {
                    @SuppressWarnings( "unchecked" )
                    Iterator<String> iterator = eventsJson.keys();
                    while ( iterator.hasNext() ) {
                        String key = iterator.next();
                        EventConfigModel eventConfig = new EventConfigModel();
                        // getJSONObject throws for an event whose value is not an object, and that
                        // JSONException fails the whole parse after fields read earlier are
                        // already set.
                        eventConfig.parseFromJSON( eventsJson.getJSONObject( key ) );
                        sdkConfig.events.put( key, eventConfig );
                    }
                }

            }

            // enabled is read last, so a failure while reading events leaves it unread.
            if ( incomingJson.isNull( "enabled" ) == false )
                sdkConfig.enabled = incomingJson.getBoolean( "enabled" );
        } catch ( JSONException e ) {
            throw new StorageException( "Failed to parse json: " + e.getMessage(), e );
        }
    }

}
