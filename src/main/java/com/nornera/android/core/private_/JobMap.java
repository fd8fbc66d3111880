/*
 * Holds jobs keyed by string as JobRecord objects, which JobMapSerializer reads and writes through
 * the package-visible jobs field. The map constructor converts each ScheduledJob into a JobRecord,
 * and getJobs converts back, building a new map on each call.
 */
package com.nornera.android.core.private_;

import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class JobMap
    implements JsonParseable
{

  /**
   * Stays null after the no-argument constructor, or when parsed JSON lacks the jobs key; getJobs
   * then returns an empty map.
   */
  HashMap<String, JobRecord> jobs;

  public JobMap()
  {

  }

  public JobMap( @NonNull final JSONObject data )
      throws StorageException
  {
    this();
    parseFromJSON( data );
  }

  @SuppressWarnings ( "WeakerAccess")
  public JobMap( @NonNull final Map<String, ScheduledJob> jobs )
  {
    this.jobs = new HashMap<String, JobRecord>();
    for ( final Map.Entry<String, ScheduledJob> entry : jobs.entrySet() )
    {
      this.jobs.put( entry.getKey(), new JobRecord( entry.getValue() ) );
    }
  }

  public Map<String, ScheduledJob> getJobs()
  {
    final Map<String, ScheduledJob> jobs = new HashMap<String, ScheduledJob>();
    if ( this.jobs != null )
    {
      for ( final Map.Entry<String, JobRecord> entry : this.jobs.entrySet() )
      {
        jobs.put( entry.getKey(), entry.getValue().toJobEntry() );
      }
    }
    return jobs;
  }

  @Override
  public void parseFromJSON( final JSONObject json )
      throws StorageException
  {
    JobMapSerializer.fromJson( this, json );
  }

  @Override
  public JSONObject parseToJSON()
      throws StorageException
  {
    return JobMapSerializer.toJson( this );
  }
}
