/*
 * Writes a JobMap as an object with one nested object per job under a single jobs key, delegating
 * each entry to JobRecord. Reading puts the records back into a fresh map on the given JobMap, and
 * JSONException is rethrown as StorageException.
 */
package com.nornera.android.core.private_;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class JobMapSerializer
{

  public static JSONObject toJson( final JobMap p )
      throws StorageException
  {
    try
    {
      final JSONObject json = new JSONObject();
      // A null map omits the jobs key, and null records are skipped, so their keys are gone after
      // a reload.
      if ( p.jobs != null )
      {
        final JSONObject jJobs = new JSONObject();
        for ( final Map.Entry<String, JobRecord> e : p.jobs.entrySet() )
        {
          if ( e.getValue() != null )
          {
            jJobs.put( e.getKey(), e.getValue().parseToJSON() );
          }
        }
        json.put( MAP_JOBS, jJobs );
      }

      return json;
    }
    catch ( JSONException e )
    {
      throw new StorageException( "Failed to parse json: " + e.getMessage(), e );
    }
  }

  public static void fromJson( final JobMap p, final JSONObject json )
      throws StorageException
  {
    try
    {
      if ( !json.isNull( MAP_JOBS ) )
      {
        // Any existing map is discarded; a jobs value that is not an object leaves an empty map,
        // while an entry that is not an object makes getJSONObject throw.
        p.jobs = new HashMap<String, JobRecord>();
        final JSONObject jJobs = json.optJSONObject( MAP_JOBS );
        if ( jJobs != null )
        {
          final Iterator<String> iter = jJobs.keys();
          while ( iter.hasNext() )
          {
            final String k = iter.next();
            final JobRecord v = new JobRecord();
            v.parseFromJSON( jJobs.getJSONObject( k ) );
            p.jobs.put( k, v );
          }
        }
      }
    }
    catch ( JSONException e )
    {
      throw new StorageException( "Failed to parse json: " + e.getMessage(), e );
    }
  }

  private static final String MAP_JOBS = "jobs";
}
