/*
 * Holds client credentials and the current token with its lifetime and last refresh time. It is
 * persisted through the PersistentModel base and converted to and from JSON by JsonConverter.
 * setCredentials replaces the credentials, clears the token, resets expiry and saves at once.
 * updateFromJSON applies a token response in memory only, converting expires_in from seconds to
 * milliseconds and stamping the refresh time with the wall clock. Subclasses supply the token
 * URL.
 */
package com.nornera.android.core.private_;

import android.content.Context;
import android.util.Log;

import com.nornera.android.core.CoreLogConfig;
import com.nornera.android.core.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a persisted access token with its client credentials.
 */
public abstract class AccessToken extends PersistentModel {

    private static final String logTag = Logger.getTag(AccessToken.class);
    private static final long serialVersionUID = -8310323902235603016L;
    /**
     * 7,000,000 ms, about 1 hour 56 minutes: the lifetime assumed whenever none is known.
     */
    private static final long defaultExpiresIn = 7 * 1000 * 1000L;

    /**
     * Starts empty rather than null, so hasAccessToken is false for a new object; setAccessToken
     * can still set null, which hasAccessToken also treats as absent.
     */
    String accessToken = "";

    String clientId;
    String clientSecret;
    /**
     * Milliseconds, since updateFromJSON multiplies the server's value by 1000.
     */
    long expiresIn = defaultExpiresIn;
    /**
     * 0 before any credentials are set; setCredentials writes 1 and updateFromJSON writes the
     * current epoch milliseconds.
     */
    private long lastRefreshTime = 0;

    /**
     * Constructor.
     */
    public AccessToken(int version) {
        super(version);
    }

    /**
     * Creates the object from the app parameters.
     *
     * @param version access token matching version
     * @param appId app id
     * @param appSecret secret
     */
    public AccessToken(Context context, int version, String appId, String appSecret) {
        super(version);
        // Saves immediately when both values are non-null; otherwise the object keeps its default
        // state.
        setCredentials(context, appId, appSecret);
    }

    public abstract String getTokenUrl();

    /**
     * Gets client id.
     * @return client id.
     */
    public String getClientId() {
        return clientId;
    }

    /**
     * Gets client secret.
     * @return client secret.
     */
    public String getClientSecret() {
        return clientSecret;
    }

    /**
     * Gets the access token.
     *
     * @return access token.
     */
    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Gets the expiration time of the access token.
     *
     * @return expiration time.
     */
    public long getExpiresIn() {
        return expiresIn;
    }

    public long getLastRefreshTime() {
        return lastRefreshTime;
    }

    /**
     * Checks if the access token is valid.
     *
     * @return true for a valid access token. False otherwise.
     */
    public boolean hasAccessToken() {
        return accessToken != null && !accessToken.isEmpty();
    }

    /**
     * Sets credential data
     * @param context current Context
     * @param appId app id
     * @param appSecret secret
     */
    public void setCredentials(Context context, String appId, String appSecret)
    {
        // Both values must be non-null or the call is ignored entirely, leaving the old
        // credentials, token and stored copy untouched.
        if (appId != null && appSecret != null) {
            this.clientId = appId;
            this.clientSecret = appSecret;
            this.accessToken = "";
            this.expiresIn = defaultExpiresIn;
            this.lastRefreshTime = 1;
            // save runs only after every field is reset, so the stored copy never pairs new
            // credentials with the old token.
            save(context);
        }
    }

    /**
     * Sets the access token string.
     *
     * @param accessToken access token.
     */
    public void setAccessToken(String accessToken) {
        // Changes memory only; nothing is persisted until save runs.
        this.accessToken = accessToken;
    }

    /**
     * Sets the expiration time.
     *
     * @param expiresIn expiration time.
     */
    public void setExpiresIn(long expiresIn) {
        this.expiresIn = expiresIn;
    }

    /**
     * Resets access token expiration time.
     */
    private void resetExpiresIn() {
        this.expiresIn = defaultExpiresIn;
    }

    public void setLastRefreshTime(long refreshTime) {
        this.lastRefreshTime = refreshTime;
    }

    /**
     * Check if AccessToken has credentials to be used on authentication.
     *
     * @return true if the credentials are not null, false otherwise.
     */
    public boolean hasCredentials() {
        return (clientId != null && clientSecret != null);
    }

    /**
     * Decodes a JSON response to assemble a valid AccessToken.
     *
     * @param response response to be decoded.
     */
    public void updateFromJSON(JSONObject response) {
        try {
            if( response.has("access_token") ) {
                this.accessToken = response.getString("access_token");
            }
            if( response.has("expires_in") ) {
                // Seconds from the response become milliseconds: 3600 is stored as 3,600,000.
                this.expiresIn = response.getLong("expires_in") * 1000L;
            } else {
                // no expiration in the response: fall back to the default
                resetExpiresIn();
            }

            // Uses the device clock rather than a TimeSource, and is skipped if a read above
            // throws; a response whose token was applied but whose expires_in failed keeps the old
            // refresh time.
            this.lastRefreshTime = System.currentTimeMillis();

        } catch (JSONException e) {
            // Parse errors are swallowed, logged only in debug mode and never passed to the
            // caller.
            if( CoreLogConfig.isDebug() ) {
                Log.w(logTag, "Authentication Error", e);
            }
        }
    }

    @Override
    public boolean clear(Context context) {
        return super.clear(context);
    }

    public String getAccessTokenKey() {
        return "access_token";
    }

    @Override
    public synchronized boolean restore(Context context) {
        return super.restore(context);
    }

    @Override
    public void parseFromJSON(JSONObject jsonObject) throws StorageException {
        // Both directions go through JsonConverter, so the JSON shape follows how it handles this
        // object's fields.
        JsonConverter.fromJson(this, jsonObject);
    }

    @Override
    public JSONObject parseToJSON() throws StorageException {
        return JsonConverter.toJson(this);
    }

}
