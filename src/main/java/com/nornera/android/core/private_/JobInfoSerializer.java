/*
 * Converts the fields of a StoredJobDetails to and from a flat JSONObject under fixed keys, with
 * the extras map nested as its own object. toJson builds a new object from every field. fromJson
 * writes into an existing instance and only touches fields whose key is present and not JSON null,
 * so absent keys keep whatever value the instance already held. In both directions a JSONException
 * is rethrown as a StorageException carrying its message and cause.
 */
package com.nornera.android.core.private_;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class JobInfoSerializer
{

  public static JSONObject toJson( final StoredJobDetails p )
      throws StorageException
  {
    try
    {
      final JSONObject json = new JSONObject();
      json.put( MAP_JOB_ID, p.jobId );
      json.put( MAP_INTERVAL, p.interval );
      json.put( MAP_MAX_DELAY, p.deadline );
      json.put( MAP_LATENCY, p.latency );
      // With org.json, putting a null String value removes the key, so null className, action or
      // description fields are absent from the output, and fromJson then leaves those fields
      // unchanged.
      json.put( MAP_JOB_SERVICE, p.className );
      json.put( MAP_ACTION, p.action );
      json.put( MAP_DESCRIPTION, p.description );
      // A null extras map omits the key entirely, whereas an empty map writes an empty object;
      // fromJson turns that empty object back into an empty map rather than null.
      if ( p.extras != null )
      {
        final JSONObject jExtras = new JSONObject();
        for ( final Map.Entry<String, String> e : p.extras.entrySet() )
        {
          // Entries with null values are dropped, so they do not survive a round trip.
          if ( e.getValue() != null )
          {
            jExtras.put( e.getKey(), e.getValue() );
          }
        }
        json.put( MAP_EXTRAS, jExtras );
      }
      json.put( MAP_NETWORK_TYPE, p.requiredNetworkType );
      json.put( MAP_BACKOFF_POLICY, p.backoffPolicy );
      json.put( MAP_REQUIRES_CHARGING, p.requiresCharging );

      return json;
    }
    catch ( JSONException e )
    {
      throw new StorageException( "Failed to parse json: " + e.getMessage(), e );
    }
  }

  public static void fromJson( final StoredJobDetails p, final JSONObject json )
      throws StorageException
  {
    try
    {
      // isNull is true both for a missing key and for an explicit JSON null, so either case leaves
      // the field at its current value.
      if ( !json.isNull( MAP_JOB_ID ) )
      {
        p.jobId = json.getInt( MAP_JOB_ID );
      }
      if ( !json.isNull( MAP_INTERVAL ) )
      {
        p.interval = json.getLong( MAP_INTERVAL );
      }
      if ( !json.isNull( MAP_MAX_DELAY ) )
      {
        p.deadline = json.getLong( MAP_MAX_DELAY );
      }
      if ( !json.isNull( MAP_LATENCY ) )
      {
        p.latency = json.getLong( MAP_LATENCY );
      }
      if ( !json.isNull( MAP_JOB_SERVICE ) )
      {
        p.className = json.getString( MAP_JOB_SERVICE );
      }
      if ( !json.isNull( MAP_ACTION ) )
      {
        p.action = json.getString( MAP_ACTION );
      }
      if ( !json.isNull( MAP_DESCRIPTION ) )
      {
        p.description = json.getString( MAP_DESCRIPTION );
      }
      if ( !json.isNull( MAP_EXTRAS ) )
      {
        // The extras map is replaced rather than merged; if the stored value is not a JSON object,
        // optJSONObject yields null and the result is an empty map.
        p.extras = new HashMap<String, String>();
        final JSONObject jExtras = json.optJSONObject( MAP_EXTRAS );
        if ( jExtras != null )
        {
          final Iterator<String> iter = jExtras.keys();
          while ( iter.hasNext() )
          {
            final String k = iter.next();
            p.extras.put( k, jExtras.getString( k ) );
          }
        }
      }
      if ( !json.isNull( MAP_NETWORK_TYPE ) )
      {
        p.requiredNetworkType = json.getInt( MAP_NETWORK_TYPE );
      }
      if ( !json.isNull( MAP_BACKOFF_POLICY ) )
      {
        p.backoffPolicy = json.getInt( MAP_BACKOFF_POLICY );
      }
      if ( !json.isNull( MAP_REQUIRES_CHARGING ) )
      {
        p.requiresCharging = json.getBoolean( MAP_REQUIRES_CHARGING );
      }
    }
    catch ( JSONException e )
    {
      throw new StorageException( "Failed to parse json: " + e.getMessage(), e );
    }
  }

  private static final String MAP_JOB_ID = "job_id";
  private static final String MAP_INTERVAL = "interval";
  private static final String MAP_MAX_DELAY = "max_delay";
  private static final String MAP_LATENCY = "latency";
  private static final String MAP_JOB_SERVICE = "job_service";
  private static final String MAP_ACTION = "action";
  private static final String MAP_DESCRIPTION = "description";
  private static final String MAP_EXTRAS = "extras";
  private static final String MAP_NETWORK_TYPE = "network_type";
  private static final String MAP_BACKOFF_POLICY = "backoff_policy";
  private static final String MAP_REQUIRES_CHARGING = "requires_charging";
}
