/*
 * Serializes the shared parts of PersistedConfigModel under short keys and hands each nested
 * config to its own parseToJSON or parseFromJSON.
 */
package com.nornera.android.core.private_;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class used to map {@link PersistedConfigModel} objects to Json and the other way around.
 */
public final class PersistedConfigJsonMapper
{
	private static final String KEY_TIMESTAMP = "ts";

	private static final String KEY_CHANNEL_CONFIG = "ch";

	private static final String KEY_CORE_CONFIG = "core";

	private static final String KEY_PRIVACY_CONFIG = "privacy";

	public static JSONObject toJson(PersistedConfigModel model) throws StorageException
	{
		try
		{
			final JSONObject json = new JSONObject();

			// A null timestamp removes the key rather than writing JSON null.
			json.put(KEY_TIMESTAMP, model.timestamp);

			// Nested objects are written only when present, so a null nested config leaves no key.
			if (model.channelConfig != null)
			{
				json.put(KEY_CHANNEL_CONFIG, model.channelConfig.parseToJSON());
			}

			if (model.coreConfig != null)
			{
				json.put(KEY_CORE_CONFIG, model.coreConfig.parseToJSON());
			}

			if (model.privacyConfig != null)
			{
				json.put(KEY_PRIVACY_CONFIG, model.privacyConfig.parseToJSON());
			}

			return json;
		}
		catch (JSONException e)
		{
			throw new StorageException("Failed to parse json: " + e.getMessage(), e);
		}
	}

	public static void fillFromJson(PersistedConfigModel model, JSONObject json) throws StorageException
	{
		try
		{
			if (!json.isNull(KEY_TIMESTAMP))
			{
				model.timestamp = json.getLong(KEY_TIMESTAMP);
			}

			// A fresh object replaces any existing nested config, so earlier nested values are
			// discarded, not merged.
			if (!json.isNull(KEY_CHANNEL_CONFIG))
			{
				model.channelConfig = new TimeRecord();
				// getJSONObject throws if the key holds a non-object value, and the error is
				// rethrown as StorageException.
				model.channelConfig.parseFromJSON(json.getJSONObject(KEY_CHANNEL_CONFIG));
			}

			if (!json.isNull(KEY_CORE_CONFIG))
			{
				model.coreConfig = new FeatureConfig();
				model.coreConfig.parseFromJSON(json.getJSONObject(KEY_CORE_CONFIG));
			}

			if (!json.isNull(KEY_PRIVACY_CONFIG))
			{
				model.privacyConfig = new PrivacyConfigModel();
				model.privacyConfig.parseFromJSON(json.getJSONObject(KEY_PRIVACY_CONFIG));
			}

		}
		catch(JSONException e)
		{
			throw new StorageException("Failed to parse json: " + e.getMessage(), e);
		}
	}

}
