/*
 * Stores analytics limits and per-event settings as nullable fields so they can be persisted as
 * JSON and turned back into an AnalyticsConfig. Values come in from an AnalyticsConfig through the
 * constructor or update, or from JSON through SdkConfigJson; toConfig rebuilds an AnalyticsConfig,
 * converting each EventConfigModel back to an EventConfig.
 */
package com.nornera.android.core.private_;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The same as {@link AnalyticsConfig}, but in persistable format.
 */
public class SdkConfig implements JsonParseable
{
    private static final long serialVersionUID = -4114341608229322411L;

    /**
     * Boxed fields let null stand for a value that was never set; toJson then omits the key and
     * toConfig passes the null on to the builder.
     */
    Integer maxTransf3g;
    Long ttInterval, minSpaceReq;
    Integer maxMemSize;
    Long maxFileSize;
    Integer maxDbRows;
    Long maxRequestSize;
    Boolean v2Enabled;
    HashMap<String, EventConfigModel> events;
    Boolean enabled;

    public SdkConfig() { }

    public SdkConfig( JSONObject json ) throws StorageException
    {
        this.parseFromJSON( json );
    }

    /**
     * Copies the same fields as update, but starts from an empty object, so a null event map
     * leaves events null.
     */
    public SdkConfig( AnalyticsConfig analyticsConfig )
    {
        this.maxTransf3g = analyticsConfig.getLimitWWANSize();
        this.ttInterval = analyticsConfig.getTentativeTransmissionsInterval();
        this.minSpaceReq = analyticsConfig.getMinimumFreeSpaceRequired();
        this.maxMemSize = analyticsConfig.getMaxMemorySize();
        this.maxFileSize = analyticsConfig.getMaxFileSize();
        this.maxDbRows = analyticsConfig.getMaxDatabaseRows();
        this.enabled = analyticsConfig.isEnabled();
        this.v2Enabled = analyticsConfig.isV2Enabled();
        this.maxRequestSize = analyticsConfig.getMaxRequestSize();

        // Each EventConfig is wrapped in a new EventConfigModel; a null map leaves events null
        // rather than empty.
        Map<String, EventConfig> eventConfigs = analyticsConfig.getEventConfigs();
        if ( eventConfigs != null ) {
            this.events = new HashMap<>();
            for ( Map.Entry<String, EventConfig> entry : eventConfigs.entrySet() ) {
                events.put( entry.getKey(), new EventConfigModel( entry.getValue() ) );
            }
        }
    }

    /**
     * @return an {@link com.nornera.android.core.private_.AnalyticsConfig} object representing the current values
     */
    public AnalyticsConfig toConfig()
    {
        // A null events map stays null here while an empty map gives an empty map, so the two
        // cases stay distinct through a JSON round trip.
        Map<String, EventConfig> eventConfigs = null;
        if ( this.events != null ) {
            eventConfigs = new HashMap<>();
            for ( Map.Entry<String, EventConfigModel> entry : events.entrySet() ) {
                eventConfigs.put( entry.getKey(), entry.getValue().toEventConfig() );
            }
        }

        return new AnalyticsConfig.AnalyticsConfigBuilder()
                .setLimitWWANSize( maxTransf3g )
                .setTentativeTransmissionsInterval( ttInterval )
                .setMinimumFreeSpaceRequired( minSpaceReq )
                .setMaxMemorySize( maxMemSize )
                .setMaxFileSize( maxFileSize )
                .setMaxDatabaseRows( maxDbRows )
                .setEnabled( enabled )
                .setV2Enabled( v2Enabled )
                .setMaxRequestSize(maxRequestSize)
                .setEventConfigs(eventConfigs)
                .build();
    }

    /**
     * Overwrites every scalar field from the given config, including with nulls, so this is a
     * replacement and not a merge.
     */
    public void update( AnalyticsConfig analyticsConfig )
    {
        this.maxTransf3g = analyticsConfig.getLimitWWANSize();
        this.ttInterval = analyticsConfig.getTentativeTransmissionsInterval();
        this.minSpaceReq = analyticsConfig.getMinimumFreeSpaceRequired();
        this.maxMemSize = analyticsConfig.getMaxMemorySize();
        this.maxFileSize = analyticsConfig.getMaxFileSize();
        this.maxDbRows = analyticsConfig.getMaxDatabaseRows();
        this.enabled = analyticsConfig.isEnabled();
        this.v2Enabled = analyticsConfig.isV2Enabled();
        this.maxRequestSize = analyticsConfig.getMaxRequestSize();

        Map<String, EventConfig> eventConfigs = analyticsConfig.getEventConfigs();
        // Unlike the scalars, events is replaced only when the new config has an event map; a null
        // map keeps the old events.
        if ( eventConfigs != null ) {
            this.events = new HashMap<>();
            for ( Map.Entry<String, EventConfig> entry : eventConfigs.entrySet() ) {
                events.put( entry.getKey(), new EventConfigModel( entry.getValue() ) );
            }
        }
    }

    /**
     * Clears every field, including events, back to unset; this is needed before reusing an
     * instance with parseFromJSON, which keeps fields whose keys are absent.
     */
    public void reset()
    {
        this.maxTransf3g = null;
        this.ttInterval = null;
        this.minSpaceReq = null;
        this.maxMemSize = null;
        this.maxFileSize = null;
        this.maxDbRows = null;
        this.enabled = null;
        this.v2Enabled = null;
        this.maxRequestSize = null;
        this.events = null;
    }

    @Override
    public void parseFromJSON( JSONObject incomingJson ) throws StorageException
    {
        SdkConfigJson.fromJson( this, incomingJson );
    }

    @Override
    public JSONObject parseToJSON() throws StorageException
    {
        return SdkConfigJson.toJson( this );
    }

}
