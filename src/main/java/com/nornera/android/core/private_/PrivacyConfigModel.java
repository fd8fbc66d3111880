/*
 * Nullable mirror of PrivacyConfig for persistence. It is read and written through
 * PrivacyConfigJsonMapper and turned back into a PrivacyConfig, whose constructor fills nulls with
 * defaults.
 */
package com.nornera.android.core.private_;

import android.support.annotation.NonNull;

import java.util.Set;

import org.json.JSONObject;

/**
 * Mirror of the {@link PrivacyConfig} model class, used for parsing and serializing.
 */
public class PrivacyConfigModel implements JsonParseable
{
    Boolean optOut;
    Set<String> disabledCountryIsos;


    public PrivacyConfigModel() {}

    public PrivacyConfigModel(@NonNull PrivacyConfig privacyConfig) {
        this.optOut = privacyConfig.isOptOut();
        // Keeps the same Set instance that the PrivacyConfig returns, not a copy.
        this.disabledCountryIsos = privacyConfig.getDisabledCountryIsos();
    }

    public PrivacyConfigModel(JSONObject json) throws StorageException
    {
        parseFromJSON(json);
    }

    public void setOptOut(Boolean optOut)
    {
        this.optOut = optOut;
    }

    public PrivacyConfig toPrivacyConfig()
    {
        // Nulls become opt-out false and the default country set.
        return new PrivacyConfig(optOut, disabledCountryIsos);
    }

    /**
     * After clearing, toPrivacyConfig yields the defaults and parseToJSON writes neither key.
     */
    public void clear()
    {
        this.optOut = null;
        this.disabledCountryIsos = null;
    }

    @Override
    public void parseFromJSON(JSONObject json) throws StorageException
    {
        PrivacyConfigJsonMapper.fillFromJson(this, json);
    }

    @Override
    public JSONObject parseToJSON() throws StorageException
    {
        return PrivacyConfigJsonMapper.toJson(this);
    }
}
