/*
 * Nullable mirror of EventConfig for JSON storage. It is filled from an EventConfig or from JSON
 * through EventConfigJsonMapper. toEventConfig turns it back into an EventConfig, where any field
 * still null becomes the EventConfig default.
 */
package com.nornera.android.core.private_;

import android.support.annotation.NonNull;

import org.json.JSONObject;

/**
 * Mirror of the {@link EventConfig} model class, used for parsing and serializing.
 */
public class EventConfigModel implements JsonParseable
{
    /**
     * Package-private so EventConfigJsonMapper can read and write it directly; null means absent
     * from the JSON.
     */
    Integer priority;

    Boolean realTime;

    Boolean forced;

    Boolean enabled;

    public EventConfigModel() { }

    public EventConfigModel(JSONObject model) throws StorageException
    {
        parseFromJSON(model);
    }

    /**
     * Copies all four values, so every field is non-null afterwards.
     */
    public EventConfigModel(@NonNull EventConfig eventConfig)
    {
        this.priority = eventConfig.getPriority();
        this.enabled = eventConfig.isEnabled();
        this.realTime = eventConfig.isRealTime();
        this.forced = eventConfig.isForced();
    }

    public EventConfig toEventConfig()
    {
        return new EventConfig.EventConfigBuilder()
                .setEnabled(enabled)
                .setPriority(priority)
                .setRealTime(realTime)
                .setForced(forced)
                .build();
    }

    @Override
    public void parseFromJSON(JSONObject json) throws StorageException
    {
        EventConfigJsonMapper.fillFromJson(this, json);
    }

    @Override
    public JSONObject parseToJSON() throws StorageException
    {
        return EventConfigJsonMapper.toJson(this);
    }

}
