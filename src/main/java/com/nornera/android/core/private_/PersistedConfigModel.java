/*
 * Abstract persisted configuration that adds a timestamp and three nested configs to the record
 * state handled by LastUpdateRecord. Parsing and serializing run the superclass first and then
 * PersistedConfigJsonMapper, so both sets of keys share one JSON object. onUpgrade carries the
 * opt-out flag of a version-0 payload into a new privacy model. resetState nulls the timestamp and
 * leaves every nested config either reset or freshly created.
 */
package com.nornera.android.core.private_;

import android.content.Context;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for SDK configurations persisted to disk.
 */
public abstract class PersistedConfigModel extends LastUpdateRecord {

	/**
	 * Key of the top-level opt-out flag in version-0 JSON.
	 */
	private static String OPT_OUT_KEY = "opt_out";

	protected TimeRecord channelConfig;

	protected FeatureConfig coreConfig;

	protected PrivacyConfigModel privacyConfig;

	protected Long timestamp;

	// //////////////////////////////////////////////////////////////////////
	// //// Constructor
	// //////////////////////////////////////////////////////////////////////

	public PersistedConfigModel(Context context, int id) {
		super(context, id);
	}

	@VisibleForTesting
	public Long getTimestamp() {
		return timestamp;
	}

	@Override
	protected void onUpgrade(int oldVersion, String json) {
		// Only version 0 is migrated. Unparseable JSON, or a missing or non-boolean opt_out,
		// throws JSONException and leaves privacyConfig as it was.
		if (oldVersion == 0) {
			try {
				final Boolean optOut = (new JSONObject(json)).getBoolean(OPT_OUT_KEY);
				privacyConfig = new PrivacyConfigModel();
				privacyConfig.setOptOut(optOut);
			} catch (JSONException e) {
				// Ignore
			}
		}
	}

	@Override
	protected void onDowngrade(int oldVersion, String json) {
	}

	@Override
	public void resetState() {
		// Set to null rather than 0 so the mapper omits the timestamp on the next save.
		timestamp = null;

		// Existing nested objects are reset in place and missing ones are created, so none is null
		// after a reset.
		if (coreConfig != null) {
			coreConfig.reset();
		} else {
			coreConfig = new FeatureConfig();
		}

		if (channelConfig != null) {
			channelConfig.reset();
		} else {
			channelConfig = new TimeRecord();
		}

		if (privacyConfig != null) {
			privacyConfig.clear();
		} else {
			privacyConfig = new PrivacyConfigModel();
		}
	}

	// //////////////////////////////////////////////////////////////////////
	// //// Parsing
	// //////////////////////////////////////////////////////////////////////

	@Override
	public void parseFromJSON(JSONObject json) throws StorageException {
		// Superclass fields load first, then this class's keys are read from the same object.
		super.parseFromJSON(json);
		PersistedConfigJsonMapper.fillFromJson(this, json);
	}

	@Override
	public JSONObject parseToJSON() throws StorageException {
		// JsonUtils.merge combines the mapper's output with the superclass JSON, and the
		// superclass object is the one returned.
		final JSONObject toReturn = super.parseToJSON();
		JsonUtils.merge(PersistedConfigJsonMapper.toJson(this), toReturn);
		return toReturn;
	}

}
