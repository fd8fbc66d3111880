/*
 * Holds a self-update time and a backoff time as nullable Longs, converting between a
 * ConfigHandlerConfig and JSON through TimeRecordJson.
 */
package com.nornera.android.core.private_;

import android.support.annotation.NonNull;

import org.json.JSONObject;

/**
 * Model used for parsing times to JSON
 */
public class TimeRecord implements JsonParseable
{

    Long suTime, boTime;

    public TimeRecord() { }

    /**
     * Both getters are called on range without a guard.
     */
    public TimeRecord( @NonNull ConfigHandlerConfig range )
    {
        this.suTime = range.getSelfUpdateTime();
        this.boTime = range.getBackoffTime();
    }

    public TimeRecord( JSONObject json ) throws StorageException
    {
        this.parseFromJSON( json );
    }

    public ConfigHandlerConfig toRange()
    {
        return new ConfigHandlerConfig( this.suTime, this.boTime );
    }

    /**
     * Returns both times to unset; parseFromJSON keeps a field when its key is absent, so reset
     * first to drop old values.
     */
    public void reset()
    {
        this.suTime = null;
        this.boTime = null;
    }

    @Override
    public void parseFromJSON( JSONObject incomingJson ) throws StorageException
    {
        TimeRecordJson.fromJson( this, incomingJson );
    }

    @Override
    public JSONObject parseToJSON() throws StorageException
    {
        return TimeRecordJson.toJson( this );
    }

}
