/*
 * An Alarm couples an AlarmInfo with two trigger values: an elapsed-realtime time, returned by
 * getTriggerTime, and a separate timestamp, returned by getTriggerTimestamp. As a SchedulableTask
 * it orders by the elapsed-realtime value alone: compareTo goes through compareByTriggerTime, and
 * compare goes through compareItems, which calls first.compareTo(second). Its key is the info's
 * code as text, while equals and hashCode cover the info and both trigger values.
 */
package com.nornera.android.core.private_;

import android.support.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Alarm implements SchedulableTask
{
    public static final int TYPE_ELAPSED_REALTIME = 0;
    public static final int TYPE_RTC = 1;

    /**
     * SOURCE retention keeps the annotation out of class files, so it can serve only source-level
     * checks.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AlarmType
    {
    }

    private AlarmInfo info;
    private long triggerElapsedRealtime;
    private long triggerTimestamp;

    public Alarm(@NonNull AlarmInfo info, long triggerElapsedRealtime, long triggerTimestamp)
    {
        this.info = info;
        this.triggerElapsedRealtime = triggerElapsedRealtime;
        this.triggerTimestamp = triggerTimestamp;
    }

    public int getInfoCode()
    {
        return info.getCode();
    }

    public AlarmInfo getAlarmInfo()
    {
        return info;
    }

    /**
     * Returns the triggerTimestamp field, not the info's interval; AlarmRecord stores this value as its
     * triggerTimestamp.
     */
    @Override
    public long getTriggerTimestamp()
    {
        return triggerTimestamp;
    }

    @Override
    public long getTriggerTime()
    {
        return triggerElapsedRealtime;
    }

    public int getAlarmType()
    {
        return info.getAlarmType();
    }

    @Override
    public String getKey()
    {
        // The key is the code in decimal, so code 42 gives "42", and alarms sharing a code share a
        // key whatever their trigger times.
        return Integer.toString(info.getCode());
    }

    public int compareItems(SchedulableTask first, SchedulableTask second)
    {
        // When first is an Alarm this orders by elapsed-realtime trigger only, so two alarms with
        // equal trigger times compare as 0 even when equals returns false.
        return first.compareTo(second);
    }

    public int compareByTriggerTime(@NonNull SchedulableTask other)
    {
        long diff = getTriggerTime() - other.getTriggerTime();
        // Reduces the difference to its sign: 5000 against 3000 gives diff 2000 and returns 1, and
        // equal times give 0.
        return diff < 0 ? -1 : (diff > 0 ? 1 : 0);
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        Alarm alarm = (Alarm) o;

        if (triggerElapsedRealtime != alarm.triggerElapsedRealtime)
        {
            return false;
        }
        if (triggerTimestamp != alarm.triggerTimestamp)
        {
            return false;
        }
        return info != null ? info.equals(alarm.info) : alarm.info == null;

    }

    @Override
    public int hashCode()
    {
        int result = info != null ? info.hashCode() : 0;
        result = 31 * result + (int) (triggerElapsedRealtime ^ (triggerElapsedRealtime >>> 32));
        result = 31 * result + (int) (triggerTimestamp ^ (triggerTimestamp >>> 32));
        return result;
    }

    @Override
    public String toString()
    {
        return "Alarm{"
               + "info=" + info
               + ", triggerElapsedRealtime=" + triggerElapsedRealtime
               + ", triggerTime=" + triggerTimestamp
               + '}';
    }

    @Override
    public int compareTo(@NonNull SchedulableTask o)
    {
        return compareByTriggerTime(o);
    }

    @Override
    public int compare(SchedulableTask first, SchedulableTask second)
    {
        return compareItems(first, second);
    }
}
