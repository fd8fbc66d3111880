/*
 * Converts PrivacyConfigModel to and from JSON, storing the opt-out flag as a boolean and the
 * disabled country codes as a JSON array of strings.
 */
package com.nornera.android.core.private_;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class used to map {@link PrivacyConfigModel} objects to Json and the other way around.
 */
public final class PrivacyConfigJsonMapper
{
    private static final String KEY_OPT_OUT = "opt_out";

    private static final String KEY_DISABLED_COUNTRY_ISOS = "disabled_country_isos";

    public static JSONObject toJson(PrivacyConfigModel privacyConfigModel) throws StorageException
    {
        try
        {
            JSONObject json = new JSONObject();

            // A null optOut removes the key, so the field is absent from the output.
            json.put(KEY_OPT_OUT, privacyConfigModel.optOut);
            // A null set leaves out the array entirely. An empty set writes an empty array, which
            // reads back as an empty set rather than null.
            if (privacyConfigModel.disabledCountryIsos != null) {
                JSONArray jsonArray = new JSONArray();
                for(String countryIso : privacyConfigModel.disabledCountryIsos) {
                    // Null entries are left out of the array.
                    if (countryIso != null) {
                        jsonArray.put(countryIso);
                    }
                }
                json.put(KEY_DISABLED_COUNTRY_ISOS, jsonArray);
            }

            return json;
        }
        catch (JSONException e)
        {
            throw new StorageException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    public static void fillFromJson(PrivacyConfigModel privacyConfigModel, JSONObject json) throws StorageException
    {
        try
        {
            if (!json.isNull(KEY_OPT_OUT))
            {
                privacyConfigModel.optOut = json.getBoolean(KEY_OPT_OUT);
            }

            if (!json.isNull(KEY_DISABLED_COUNTRY_ISOS))
            {
                // Any existing set is replaced, not merged. optJSONArray yields null for a
                // non-array value, which leaves the new set empty instead of throwing. Duplicate
                // codes in the array collapse into one entry in the HashSet.
                privacyConfigModel.disabledCountryIsos = new HashSet<>();
                JSONArray countryIsosArray = json.optJSONArray(KEY_DISABLED_COUNTRY_ISOS);
                if (countryIsosArray != null) {
                    for(int i=0; i<countryIsosArray.length(); i++) {
                        privacyConfigModel.disabledCountryIsos.add(countryIsosArray.getString(i));
                    }
                }

            }
        }
        catch(JSONException e)
        {
            throw new StorageException("Failed to parse json: " + e.getMessage(), e);
        }
    }
}
