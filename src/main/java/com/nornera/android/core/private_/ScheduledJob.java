/*
 * Pairs a JobDetails with the moment it should run, recorded both as an elapsed-real-time value
 * and as a timestamp. Ordering through compareTo and compare looks only at the elapsed real time,
 * while equality and hashing cover all three fields. Two different jobs due at the same instant
 * therefore compare as 0 yet are not equal.
 */
package com.nornera.android.core.private_;

import android.support.annotation.NonNull;

public class ScheduledJob
    implements SchedulableTask
{
  public ScheduledJob( JobDetails jobInfo, long triggerElapsedRealTime, long triggerTimestamp )
  {
    this.info = jobInfo;
    this.triggerElapsedRealTime = triggerElapsedRealTime;
    this.triggerTimestamp = triggerTimestamp;
  }

  @SuppressWarnings ( "WeakerAccess")
  public JobDetails getInfo()
  {
    return info;
  }

  @Override
  public long getTriggerTimestamp()
  {
    return triggerTimestamp;
  }

  @Override
  public long getTriggerTime()
  {
    return triggerElapsedRealTime;
  }

  @Override
  public String getKey()
  {
    // The key is the job id in decimal, for example 42 gives "42", so jobs with the same id share
    // a key.
    return Integer.toString( info.getJobId() );
  }

  public int compareJobs( SchedulableTask a, SchedulableTask b )
  {
    // The result is whatever a's own compareTo gives; for a ScheduledJob that is the trigger-time
    // order below.
    return a.compareTo( b );
  }

  public int compareTriggerTime( @NonNull SchedulableTask other )
  {
    // Returns only -1, 0 or 1: with this job at 5000 and other at 3000 the difference is 2000 and
    // the result is 1.
    final long diff = this.getTriggerTime() - other.getTriggerTime();
    if ( diff < 0 )
    {
      return -1;
    }
    else if ( diff > 0 )
    {
      return 1;
    }
    return 0;
  }

  @SuppressWarnings ( "SimplifiableIfStatement")
  @Override
  public boolean equals( Object o )
  {
    if ( this == o )
    {
      return true;
    }
    if ( o == null || getClass() != o.getClass() )
    {
      return false;
    }

    ScheduledJob job = (ScheduledJob) o;

    if ( triggerElapsedRealTime != job.triggerElapsedRealTime )
    {
      return false;
    }
    if ( triggerTimestamp != job.triggerTimestamp )
    {
      return false;
    }
    return info != null ? info.equals( job.info ) : job.info == null;
  }

  @Override
  public int hashCode()
  {
    int result = info != null ? info.hashCode() : 0;
    // Each long is folded to an int by XOR of its upper and lower 32 bits, the same mixing
    // Long.hashCode uses.
    result = 31 * result + (int) ( triggerElapsedRealTime ^ ( triggerElapsedRealTime >>> 32 ) );
    result = 31 * result + (int) ( triggerTimestamp ^ ( triggerTimestamp >>> 32 ) );
    return result;
  }

  @Override
  public String toString()
  {
    return "Job{" +
        "info=" + info +
        ", triggerElapsedRealTime=" + triggerElapsedRealTime +
        ", triggerTime=" + triggerTimestamp +
        '}';
  }

  @Override
  public int compareTo( @NonNull SchedulableTask o )
  {
    return compareTriggerTime( o );
  }

  @Override
  public int compare( SchedulableTask o1, SchedulableTask o2 )
  {
    return compareJobs( o1, o2 );
  }

  private JobDetails info;

  private long triggerElapsedRealTime;

  private long triggerTimestamp;

}
