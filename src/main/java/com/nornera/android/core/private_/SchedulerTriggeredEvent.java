/*
 * Immutable record of one scheduler trigger, holding an action, two timestamps, their difference,
 * a standby bucket name and a trigger type. Instances come only from the nested builder, whose
 * build call copies its current field values into a new event. Any field may be null, and equals,
 * hashCode and toString all handle null in each of them.
 */
package com.nornera.android.core.private_;

public class SchedulerTriggeredEvent
{
  private String action;
  private Long originalTimestamp;
  private Long timestamp;
  private Long timeDifference;
  private String standbyBucket;
  private String triggerType;

  /**
   * Private so that the builder is the only way in; it copies references, and because String and
   * Long are immutable, later builder changes do not reach an event already built.
   */
  private SchedulerTriggeredEvent( SchedulerTriggeredEventBuilder builder )
  {
    this.action = builder.action;
    this.originalTimestamp = builder.originalTimestamp;
    this.triggerType = builder.triggerType;
    this.timestamp = builder.timestamp;
    this.timeDifference = builder.timeDifference;
    this.standbyBucket = builder.standbyBucket;
  }

  public String getAction()
  {
    return action;
  }

  public Long getOriginalTimestamp()
  {
    return originalTimestamp;
  }

  public String getTriggerType()
  {
    return triggerType;
  }

  public Long getTimestamp()
  {
    return timestamp;
  }

  public Long getTimeDifference()
  {
    return timeDifference;
  }

  public String getStandbyBucket()
  {
    return standbyBucket;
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

    SchedulerTriggeredEvent that = (SchedulerTriggeredEvent) o;

    // Each field is compared null-safely: two nulls match, a null against a value does not, and
    // otherwise equals decides.
    if ( action != null ? !action.equals( that.action ) : that.action != null )
    {
      return false;
    }
    if ( originalTimestamp != null ? !originalTimestamp.equals( that.originalTimestamp ) : that.originalTimestamp != null )
    {
      return false;
    }
    if ( timestamp != null ? !timestamp.equals( that.timestamp ) : that.timestamp != null )
    {
      return false;
    }
    if ( timeDifference != null ? !timeDifference.equals( that.timeDifference ) : that.timeDifference != null )
    {
      return false;
    }
    if ( standbyBucket != null ? !standbyBucket.equals( that.standbyBucket ) : that.standbyBucket != null )
    {
      return false;
    }
    return triggerType != null ? triggerType.equals( that.triggerType ) : that.triggerType == null;
  }

  @Override
  public int hashCode()
  {
    // Combines the same six fields as equals with the usual 31 multiplier, with null contributing
    // 0, so equal events always give equal hashes.
    int result = action != null ? action.hashCode() : 0;
    result = 31 * result + ( originalTimestamp != null ? originalTimestamp.hashCode() : 0 );
    result = 31 * result + ( timestamp != null ? timestamp.hashCode() : 0 );
    result = 31 * result + ( timeDifference != null ? timeDifference.hashCode() : 0 );
    result = 31 * result + ( standbyBucket != null ? standbyBucket.hashCode() : 0 );
    result = 31 * result + ( triggerType != null ? triggerType.hashCode() : 0 );
    return result;
  }

  @Override
  public String toString()
  {
    // Only action and standbyBucket are wrapped in quotes; triggerType is printed bare, so a null
    // trigger type and the text null look the same.
    return "SchedulerTriggeredEvent{" +
        "action='" + action + '\'' +
        ", originalTimestamp=" + originalTimestamp +
        ", timestamp=" + timestamp +
        ", timeDifference=" + timeDifference +
        ", standbyBucket='" + standbyBucket + '\'' +
        ", triggerType=" + triggerType +
        '}';
  }

  /**
   * Mutable collector whose setters each return the builder itself so calls can be chained; a
   * field left unset stays null in the built event.
   */
  @SuppressWarnings ( "WeakerAccess")
  public static class SchedulerTriggeredEventBuilder
  {

    private String action;
    private Long originalTimestamp;
    private Long timestamp;
    private Long timeDifference;
    private String standbyBucket;
    private String triggerType;

    public SchedulerTriggeredEventBuilder setAction( String action )
    {
      this.action = action;
      return this;
    }

    public SchedulerTriggeredEventBuilder setOriginalTimestamp( Long originalTimestamp )
    {
      this.originalTimestamp = originalTimestamp;
      return this;
    }

    public SchedulerTriggeredEventBuilder setTriggerType( String triggerType )
    {
      this.triggerType = triggerType;
      return this;
    }

    public SchedulerTriggeredEventBuilder setTimestamp( Long timestamp )
    {
      this.timestamp = timestamp;
      return this;
    }

    public SchedulerTriggeredEventBuilder setTimeDifference( Long timeDifference )
    {
      this.timeDifference = timeDifference;
      return this;
    }

    public SchedulerTriggeredEventBuilder setStandbyBucket( String standbyBucket )
    {
      this.standbyBucket = standbyBucket;
      return this;
    }

    // The builder can be reused after build; each call produces a separate event reflecting the
    // values set so far.
    public SchedulerTriggeredEvent build()
    {
      return new SchedulerTriggeredEvent( this );
    }
  }
}
