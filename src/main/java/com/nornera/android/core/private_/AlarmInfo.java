/*
 * AlarmInfo describes one alarm by its code, action, receiver class, description, latency,
 * interval, extras and type, and it has no setters. Values come in only through AlarmInfoBuilder,
 * whose build passes the builder to the constructor. fromScheduleRequest fills a builder from a
 * TaskInfo. The builder keeps latency and interval boxed, so an unset value is null, and the
 * constructor turns that null into 0. equals and hashCode cover all eight fields, and isRepeating
 * is derived from the interval.
 */
package com.nornera.android.core.private_;

import com.nornera.android.core.util.ExtrasBundle;

public class AlarmInfo
{

    private int code;
    private String action;
    private Class<?> receiverClass;
    private String description;
    private long latency;
    private long interval;
    private ExtrasBundle extras;
    private int alarmType;

    public AlarmInfo(AlarmInfoBuilder builder)
    {
        this.code = builder.code;
        // A builder whose setLatency or setInterval was never called yields 0 here, so such an
        // info reports zero latency and isRepeating returns false.
        this.latency = builder.latency != null ? builder.latency : 0;
        this.interval = builder.interval != null ? builder.interval : 0;
        this.action = builder.action;
        this.receiverClass = builder.receiverClass;
        this.description = builder.description;
        this.extras = builder.extras;
        this.alarmType = builder.alarmType;
    }

    @Override
    public boolean equals(Object other)
    {
        if ( this == other )
            return true;
        // Uses instanceof rather than a class check, so an instance of a subclass can equal a
        // plain AlarmInfo when all fields match.
        if ( !(other instanceof AlarmInfo) )
            return false;

        AlarmInfo that = (AlarmInfo) other;

        if ( code != that.code )
            return false;
        if ( latency != that.latency )
            return false;
        if ( interval != that.interval )
            return false;
        if ( alarmType != that.alarmType )
            return false;
        if ( action != null ? !action.equals(that.action) : that.action != null )
            return false;
        // Class.equals is identity, so receiver classes match only when they are the same loaded
        // class.
        if ( receiverClass != null ? !receiverClass.equals(that.receiverClass) :
                        that.receiverClass != null )
            return false;
        if ( description != null ? !description.equals(that.description) :
                        that.description != null )
            return false;
        return extras != null ? extras.equals(that.extras) : that.extras == null;

    }

    @Override
    public int hashCode()
    {
        // Folds the fields in a fixed order with multiplier 31; every field tested in equals
        // contributes, so equal infos hash alike.
        int result = code;
        result = 31 * result + (action != null ? action.hashCode() : 0);
        result = 31 * result + (receiverClass != null ? receiverClass.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (int) (latency ^ (latency >>> 32));
        result = 31 * result + (int) (interval ^ (interval >>> 32));
        result = 31 * result + (extras != null ? extras.hashCode() : 0);
        result = 31 * result + alarmType;
        return result;
    }

    @Override
    public String toString()
    {
        return "AlarmInfo{"
               + "code=" + code
               + ", action='" + action + '\''
               + ", receiverClass=" + receiverClass
               + ", description='" + description + '\''
               + ", latency=" + latency
               + ", interval=" + interval
               + ", extras=" + extras
               +", alarmType=" + alarmType
               + '}';
    }

    public int getCode()
    {
        return code;
    }

    public String getAction()
    {
        return action;
    }

    public Class<?> getReceiverClass()
    {
        return receiverClass;
    }

    public String getDescription()
    {
        return description;
    }

    public long getInterval()
    {
        return interval;
    }

    public long getLatency()
    {
        return latency;
    }

    public ExtrasBundle getExtras()
    {
        return extras;
    }

    public int getAlarmType()
    {
        return alarmType;
    }

    public boolean isRepeating()
    {
        // Only a positive interval counts: 60000 repeats, while 0 (the default for an unset
        // interval) or a negative value means one-shot.
        return interval > 0;
    }

    public static class AlarmInfoBuilder
    {
        private int code;
        private String action;
        private Class<?> receiverClass;
        private String description;
        /**
         * Boxed so that null marks a value never set; the constructor maps null to 0.
         */
        private Long latency;
        private Long interval;
        private ExtrasBundle extras;
        private int alarmType;

        public AlarmInfo build()
        {
            // Each call makes a new AlarmInfo from the builder's current values, so one builder
            // can produce several infos; the extras reference is shared with the builder rather
            // than copied.
            return new AlarmInfo(this);
        }

        public AlarmInfoBuilder setCode(int code)
        {
            this.code = code;
            return this;
        }

        public AlarmInfoBuilder setAction(String action)
        {
            this.action = action;
            return this;
        }

        public AlarmInfoBuilder setReceiverClass(Class<?> receiverClass)
        {
            this.receiverClass = receiverClass;
            return this;
        }

        public AlarmInfoBuilder setDescription(String description)
        {
            this.description = description;
            return this;
        }

        public AlarmInfoBuilder setLatency(long latency)
        {
            this.latency = latency;
            return this;
        }

        public AlarmInfoBuilder setInterval(long interval)
        {
            this.interval = interval;
            return this;
        }

        public AlarmInfoBuilder setExtras(ExtrasBundle extras)
        {
            this.extras = extras;
            return this;
        }

        public AlarmInfoBuilder setAlarmType(int alarmType)
        {
            this.alarmType = alarmType;
            return this;
        }
    }

    /**
     * Calls every setter, so the constructor's null-to-0 defaults never apply here; the TaskInfo's
     * task id becomes the code that Alarm.getKey turns into the alarm's key.
     */
    public static AlarmInfo fromScheduleRequest(TaskInfo requestInfo)
    {
        return new AlarmInfoBuilder().setCode(requestInfo.getTaskId())
                        .setInterval(requestInfo.getInterval())
                        .setLatency(requestInfo.getLatency())
                        .setAction(requestInfo.getAction())
                        .setDescription(requestInfo.getDescription())
                        .setReceiverClass(requestInfo.getAlarmReceivingClass())
                        .setExtras(requestInfo.getExtras())
                        .setAlarmType(requestInfo.getAlarmType())
                        .build();
    }
}
