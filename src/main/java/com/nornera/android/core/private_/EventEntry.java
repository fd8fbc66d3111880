/*
 * Holds one event: its timestamp, a map of serializable values, a type name and, once it has been
 * read back from storage, its row id and stored byte size. The short constructor is for new
 * entries, and the long one is for entries built from stored rows. Equality and hashing use all
 * five fields.
 */
package com.nornera.android.core.private_;

import java.io.Serializable;
import java.util.Map;

/**
 * Value object that represents an event entry
 */
public class EventEntry
{

    /*
     * Data
     */

    private long timestamp;

    private Map<String, java.io.Serializable> values;

    private String type;

    /**
     * -1 marks an entry that has not come from a stored row.
     */
    private int rowId;

    /**
     * Byte length of the serialized values as stored, or 0 for an entry built with the short
     * constructor.
     */
    private long binarySize;

    /*
     * Constructor
     */

    public EventEntry(Long timestamp, Map<String, Serializable> values, String type)
    {
        // Unboxing the Long parameter into the long field throws NullPointerException when the
        // timestamp is null.
        this.timestamp = timestamp;
        this.values = values;
        this.type = type;
        this.rowId = -1;
    }

    /**
     * Used when a row is read back: the id is the table row id and binarySize is the stored blob
     * length.
     */
    public EventEntry(Long timestamp, Map<String, Serializable> values, String type, int rowId, long binarySize)
    {
        this(timestamp, values, type);
        this.rowId = rowId;
        this.binarySize = binarySize;
    }

    /*
     * Getters
     */

    public long getTimestamp()
    {
        return timestamp;
    }

    public String getType()
    {
        return type;
    }

    public Map<String, java.io.Serializable> getValues()
    {
        return values;
    }

    public int getRowId()
    {
        return rowId;
    }

    public long getBinarySize()
    {
        return binarySize;
    }

    @Override
    public boolean equals(Object o)
    {
        // Two entries are equal only when the timestamp, row id, byte size, values map and type
        // all match, so the same event read back with a different id or size is not equal.
        if(this == o)
        {
            return true;
        }
        if(o == null || getClass() != o.getClass())
        {
            return false;
        }

        EventEntry that = (EventEntry) o;

        if(timestamp != that.timestamp)
        {
            return false;
        }
        if(rowId != that.rowId)
        {
            return false;
        }
        if(binarySize != that.binarySize)
        {
            return false;
        }
        if(values != null ? !values.equals(that.values) : that.values != null)
        {
            return false;
        }
        return type != null ? type.equals(that.type) : that.type == null;

    }

    @Override
    public int hashCode()
    {
        // Combines the same five fields as equals, folding the long fields into an int with an xor
        // of their high and low halves.
        int result = (int) (timestamp ^ (timestamp >>> 32));
        result = 31 * result + (rowId ^ (rowId >>> 32));
        result = 31 * result + (int) (binarySize ^ (binarySize >>> 32));
        result = 31 * result + (values != null ? values.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        return result;
    }

    @Override
    public String toString()
    {
        // The values map is printed under the label "event" and the type under "eventType".
        return "EventEntry{" +
                "timestamp=" + timestamp +
                ", event=" + values +
                ", eventType='" + type + '\'' +
                ", rowId=" + rowId +
                ", binarySize=" + binarySize +
                '}';
    }

}
