/*
 * Collects an integer event id plus named primitive or String values in a HashMap. Equality and
 * hashing use both the id and the full value map, and toString lists the pairs.
 */
package com.nornera.android.core.private_;

import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

class AnalyticsEvent
{
    private int eventId;
    private Map<String, Object> eventValues;

    AnalyticsEvent(int eventId)
    {
        this.eventId = eventId;
        eventValues = new HashMap<>();
    }

    /**
     * Each put boxes its value into the shared map. A repeated key overwrites the earlier value,
     * whatever its type.
     */
    public void put(@NonNull String key, int value)
    {
        eventValues.put(key, value);
    }

    public void put(@NonNull String key, boolean value)
    {
        eventValues.put(key, value);
    }

    public void put(@NonNull String key, double value)
    {
        eventValues.put(key, value);
    }

    public void put(@NonNull String key, float value)
    {
        eventValues.put(key, value);
    }

    public void put(@NonNull String key, long value)
    {
        eventValues.put(key, value);
    }

    public void put(@NonNull String key, String value)
    {
        eventValues.put(key, value);
    }

    int getEventId()
    {
        return eventId;
    }

    Map<String, Object> getEventValues()
    {
        // Returns the live map, so changes made by callers show up in this event and in its equals
        // and hashCode.
        return eventValues;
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

        AnalyticsEvent that = (AnalyticsEvent) o;

        if (eventId != that.eventId)
        {
            return false;
        }
        return eventValues != null ? eventValues.equals(that.eventValues) : that.eventValues == null;

    }

    @Override
    public int hashCode()
    {
        // For example, id 3 with no values: an empty HashMap hashes to 0, so the result is 31 * 3
        // + 0 = 93.
        int result = eventId;
        result = 31 * result + (eventValues != null ? eventValues.hashCode() : 0);
        return result;
    }

    @Override
    public String toString()
    {
        return "AnalyticsEvent{" +
                "mEventId='" + eventId + '\'' +
                ", mEventValues=" + formatValues() +
                '}';
    }

    private String formatValues()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        // Order follows HashMap iteration, and every pair is followed by a comma, so a single
        // value a=1 prints as {a: 1,}.
        for (String key : eventValues.keySet())
        {
            builder.append(key)
                    .append(": ")
                    .append(eventValues.get(key))
                    .append(",");
        }
        builder.append("}");
        return builder.toString();
    }
}
