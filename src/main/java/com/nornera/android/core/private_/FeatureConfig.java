/*
 * Holds the core feature flags and server timestamp as nullable fields that convert both ways
 * between CoreConfig and JSON, with the JSON work done by FeatureConfigJson.
 */
package com.nornera.android.core.private_;

import org.json.JSONObject;

/**
 * JSON wrapper of control flags and server timestamp
 */
public class FeatureConfig implements JsonParseable
{

    /**
     * Boxed types let null mean not set; a null field is written as an absent key and stays null
     * when its key is absent or null.
     */
    Boolean serverEnabled, connectivityCheckEnabled, jobSchedulerEnabled;
    Long serverTs;

    public FeatureConfig() { }

    public FeatureConfig( CoreConfig config )
    {
        // serverEnabled is taken from the request-signing flag, and toConfig sets that flag back
        // from it, so the pairing round-trips.
        this.serverEnabled = config.isRequestSigningEnabled();
        this.serverTs = config.getServerTimestamp();
        this.connectivityCheckEnabled = config.isConnectivityCheckEnabled();
        this.jobSchedulerEnabled = config.isJobSchedulerEnabled();
    }

    public FeatureConfig( JSONObject json ) throws StorageException
    {
        this.parseFromJSON( json );
    }

    public CoreConfig toConfig()
    {
        return new CoreConfig.CoreConfigBuilder()
                .setServerTimestamp( serverTs )
                .setRequestSigningEnabled( serverEnabled )
                .setConnectivityCheckEnabled( connectivityCheckEnabled )
                .setJobSchedulerEnabled( jobSchedulerEnabled )
                .build();
    }

    /**
     * Returns every field to unset, which matters before reparsing because absent keys keep old
     * values.
     */
    public void reset()
    {
        this.connectivityCheckEnabled = null;
        this.serverEnabled = null;
        this.serverTs = null;
        this.jobSchedulerEnabled = null;
    }

    @Override
    public void parseFromJSON( JSONObject incomingJson ) throws StorageException
    {
        FeatureConfigJson.fromJson( this, incomingJson );
    }

    @Override
    public JSONObject parseToJSON() throws StorageException
    {
        return FeatureConfigJson.toJson( this );
    }

}
