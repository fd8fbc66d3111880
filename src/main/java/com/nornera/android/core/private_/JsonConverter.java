/*
 * Copies the four AccessToken fields to and from a JSONObject under the keys app_id, app_secret,
 * access_token and expires_in. Any JSONException is turned into a StorageException that keeps it
 * as the cause.
 */
package com.nornera.android.core.private_;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonConverter {

    public static JSONObject toJson(AccessToken accessToken) throws StorageException
    {
        try
        {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("app_id", accessToken.clientId);
            jsonObject.put("app_secret", accessToken.clientSecret);
            jsonObject.put("access_token", accessToken.accessToken);
            jsonObject.put("expires_in", accessToken.expiresIn);

            return jsonObject;
        }
        catch (JSONException e)
        {
            throw new StorageException("Failed to parse json: " + e.getMessage(), e);
        }
    }

    public static void fromJson(AccessToken accessToken, JSONObject jsonObject) throws StorageException
    {
        try
        {
            // Each key is read only when present and not JSON null, so absent keys keep the
            // token's current value. Fields are written one by one: if expires_in holds a
            // non-number, getLong throws after the three strings were already copied.
            if (!jsonObject.isNull("app_id"))
            {
                accessToken.clientId = jsonObject.getString("app_id");
            }

            if (!jsonObject.isNull("app_secret"))
            {
                accessToken.clientSecret = jsonObject.getString("app_secret");
            }

            if (!jsonObject.isNull("access_token"))
            {
                accessToken.accessToken = jsonObject.getString("access_token");
            }

            if (!jsonObject.isNull("expires_in"))
            {
                accessToken.expiresIn = jsonObject.getLong("expires_in");
            }
        }
        catch (JSONException e)
        {
            throw new StorageException("Failed to parse json: " + e.getMessage(), e);
        }
    }


}
