/*
 * Describes one job to schedule: its id, its timing, the service class and action to run, a
 * description, extras and run constraints. Values are gathered on JobDetailsBuilder and copied
 * once through the private constructor, and the built object has no setters. Reassigning a builder
 * field afterwards does not touch instances already built. equals and hashCode both cover all
 * eleven fields, so two jobs with identical settings compare equal and hash alike.
 */
package com.nornera.android.core.private_;

import android.support.annotation.NonNull;

import com.nornera.android.core.util.ExtrasBundle;

public class JobDetails
{

  private int jobId;
  /**
   * Repeat period. A value of 0 marks a one-shot job, which is how isRepeating decides.
   */
  private long interval;
  /**
   * Cap on a one-shot job's delay. JobInfoFactory.buildJobInfo uses the larger of this and the
   * remaining latency as the override deadline.
   */
  private long maxExecutionDelay;
  /**
   * Minimum wait before a one-shot job may run. toJobDetails sets this and the max delay only for
   * non-periodic tasks, leaving the interval at 0.
   */
  private long latency;
  private Class<?> jobService;
  private String action;
  private String description;
  private ExtrasBundle extras;
  /**
   * Holds TaskInfo's network constants, not JobInfo's. toNetworkType converts the value when the
   * JobInfo is built.
   */
  private int networkType;
  /**
   * Holds TaskInfo's backoff value, which JobInfoFactory.toBackoffPolicy translates into a JobInfo
   * policy.
   */
  private int backoffPolicy;
  private boolean requiresCharging;

  /**
   * Assigns every builder field. extras ends up as the same ExtrasBundle reference the builder
   * holds, not a copy.
   */
  private JobDetails( JobDetailsBuilder builder )
  {
    this.jobId = builder.jobId;
    this.interval = builder.interval;
    this.maxExecutionDelay = builder.maxExecutionDelay;
    this.latency = builder.latency;
    this.jobService = builder.jobService;
    this.action = builder.action;
    this.description = builder.description;
    this.extras = builder.extras;
    this.networkType = builder.networkType;
    this.backoffPolicy = builder.backoffPolicy;
    this.requiresCharging = builder.requiresCharging;
  }

  @SuppressWarnings ( "WeakerAccess")
  public int getJobId()
  {
    return jobId;
  }

  public long getInterval()
  {
    return interval;
  }

  public long getMaxExecutionDelay()
  {
    return maxExecutionDelay;
  }

  public long getLatency()
  {
    return latency;
  }

  public Class<?> getJobService()
  {
    return jobService;
  }

  public String getAction()
  {
    return action;
  }

  public String getDescription()
  {
    return description;
  }

  public ExtrasBundle getExtras()
  {
    return extras;
  }

  public int getNetworkType()
  {
    return networkType;
  }

  public int getBackoffPolicy()
  {
    return backoffPolicy;
  }

  public boolean getRequiresCharging()
  {
    return requiresCharging;
  }

  @SuppressWarnings ( "WeakerAccess")
  public boolean isRepeating()
  {
    // Any non-zero interval, negative included, counts as repeating. For example, interval 0 with
    // latency 5000 is a one-shot job.
    return interval != 0;
  }

  @SuppressWarnings ( "SimplifiableIfStatement")
  @Override
  public boolean equals( Object o )
  {
    if ( this == o )
    {
      return true;
    }
    // Requires an exact class match and rejects null before any field is read.
    if ( o == null || getClass() != o.getClass() )
    {
      return false;
    }

    JobDetails jobInfo = (JobDetails) o;

    if ( jobId != jobInfo.jobId )
    {
      return false;
    }
    if ( interval != jobInfo.interval )
    {
      return false;
    }
    if ( maxExecutionDelay != jobInfo.maxExecutionDelay )
    {
      return false;
    }
    if ( latency != jobInfo.latency )
    {
      return false;
    }
    if ( networkType != jobInfo.networkType )
    {
      return false;
    }
    if ( backoffPolicy != jobInfo.backoffPolicy )
    {
      return false;
    }
    if ( requiresCharging != jobInfo.requiresCharging )
    {
      return false;
    }
    // The reference fields may be null. Two nulls are equal; null and non-null are not.
    if ( jobService != null ? !jobService.equals( jobInfo.jobService ) : jobInfo.jobService != null )
    {
      return false;
    }
    if ( action != null ? !action.equals( jobInfo.action ) : jobInfo.action != null )
    {
      return false;
    }
    if ( description != null ? !description.equals( jobInfo.description ) : jobInfo.description != null )
    {
      return false;
    }
    return extras != null ? extras.equals( jobInfo.extras ) : jobInfo.extras == null;
  }

  @Override
  public int hashCode()
  {
    int result = jobId;
    // Folds each long into an int by XORing its upper and lower 32 bits. For example, interval
    // 60000 has zero upper bits and contributes 60000 unchanged.
    result = 31 * result + (int) ( interval ^ ( interval >>> 32 ) );
    result = 31 * result + (int) ( maxExecutionDelay ^ ( maxExecutionDelay >>> 32 ) );
    result = 31 * result + (int) ( latency ^ ( latency >>> 32 ) );
    result = 31 * result + ( jobService != null ? jobService.hashCode() : 0 );
    result = 31 * result + ( action != null ? action.hashCode() : 0 );
    result = 31 * result + ( description != null ? description.hashCode() : 0 );
    result = 31 * result + ( extras != null ? extras.hashCode() : 0 );
    result = 31 * result + networkType;
    result = 31 * result + backoffPolicy;
    result = 31 * result + ( requiresCharging ? 1 : 0 );
    return result;
  }

  @NonNull
  @Override
  public String toString()
  {
    // Labels the output JobInfo rather than JobDetails, so that is the name log lines show.
    return "JobInfo{" +
        "jobId=" + jobId +
        ", interval=" + interval +
        ", maxExecutionDelay=" + maxExecutionDelay +
        ", latency=" + latency +
        ", jobService=" + jobService +
        ", action='" + action + '\'' +
        ", description='" + description + '\'' +
        ", extras=" + extras +
        ", networkType=" + networkType +
        ", backoffPolicy=" + backoffPolicy +
        ", requiresCharging=" + requiresCharging +
        '}';
  }

  @SuppressWarnings ( "WeakerAccess")
  public static class JobDetailsBuilder
  {
    // Fields start at Java defaults of 0, null and false. An unset interval therefore yields a
    // one-shot job, and an unset network type falls outside TaskInfo's 1 to 3 and maps to no
    // network required.
    private int jobId;
    private long interval;
    private long maxExecutionDelay;
    private long latency;
    private Class<?> jobService;
    private String action;
    private String description;
    private ExtrasBundle extras;
    private int networkType;
    private int backoffPolicy;
    private boolean requiresCharging;

    // No setter checks its range; each value reaches JobDetails exactly as given.
    public JobDetailsBuilder setJobId( final int jobId )
    {
      this.jobId = jobId;
      return this;
    }

    public JobDetailsBuilder setInterval( final long interval )
    {
      this.interval = interval;
      return this;
    }

    public JobDetailsBuilder setMaxExecutionDelay( final long maxExecutionDelay )
    {
      this.maxExecutionDelay = maxExecutionDelay;
      return this;
    }

    public JobDetailsBuilder setLatency( final long latency )
    {
      this.latency = latency;
      return this;
    }

    public JobDetailsBuilder setJobService( final Class<?> jobService )
    {
      this.jobService = jobService;
      return this;
    }

    public JobDetailsBuilder setAction( final String action )
    {
      this.action = action;
      return this;
    }

    public JobDetailsBuilder setDescription( final String description )
    {
      this.description = description;
      return this;
    }

    public JobDetailsBuilder setExtras( final ExtrasBundle extras )
    {
      this.extras = extras;
      return this;
    }

    public JobDetailsBuilder setNetworkType( final int networkType )
    {
      this.networkType = networkType;
      return this;
    }

    public JobDetailsBuilder setBackoffPolicy( final int backoffPolicy )
    {
      this.backoffPolicy = backoffPolicy;
      return this;
    }

    public JobDetailsBuilder setRequiresCharging( final boolean requiresCharging )
    {
      this.requiresCharging = requiresCharging;
      return this;
    }

    // Each call makes a new JobDetails from the builder's current values, so one builder can
    // produce several instances.
    public JobDetails build()
    {
      return new JobDetails( this );
    }
  }
}
