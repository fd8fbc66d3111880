/*
 * Fetches and applies an access token. createRequest builds a POST to the token's URL with
 * basic-auth headers from the client id and secret and a body from
 * HttpHeaders.clientCredentialsBody. The reply is parsed as JSON, and handle writes it back into
 * the same AccessToken. init adds the stored token to another request's config when a parameter
 * name is set, and canRenew depends on the token holding credentials.
 */
package com.nornera.android.core.private_;

import android.content.Context;

import com.nornera.android.core.util.Validator;

import org.json.JSONObject;

public class TokenRequest extends AbstractTask
{

    private final Context context;
    private final AccessToken accessToken;

    public TokenRequest(Context context, AccessToken accessToken)
    {
        // Keeps the application context rather than the caller's context.
        this.context = context.getApplicationContext();
        this.accessToken = accessToken;
    }

    @Override
    public RequestConfig createRequest() throws Throwable
    {
        Validator.notNull(accessToken, "Authentication Token");

        DefaultRequestConfig config = new DefaultRequestConfig(context,
                new HttpRequest(HttpRequest.methodPost, accessToken.getTokenUrl()));
        config.setHeaders(HttpHeaders.basicAuthHeaders(accessToken.getClientId(), accessToken.getClientSecret()));
        config.setBody(HttpHeaders.clientCredentialsBody());

        return config;
    }

    public void saveResponse(JSONObject response)
    {
        accessToken.updateFromJSON(response);
    }

    public JSONObject parseJson(byte[] responseBody) throws Exception
    {
        return ResponseParser.JSON_PARSER.parse(responseBody);
    }

    @Override
    public AccessToken createAccessToken()
    {
        return accessToken;
    }

    @Override
    public boolean canRenew()
    {
        return accessToken.hasCredentials();
    }

    @Override
    public void init(RequestConfig config)
    {
        if (!Validator.isNullOrEmpty(accessToken.getAccessTokenKey()))
        {
            config.addParam(accessToken.getAccessTokenKey(), accessToken.getAccessToken());
        }
    }

    @Override
    public void handle(Object response)
    {
        // The cast relies on parseResponse having produced a JSONObject; any other object here
        // throws ClassCastException.
        saveResponse((JSONObject) response);
    }

    @Override
    public Object parseResponse(byte[] responseBody) throws Throwable
    {
        return parseJson(responseBody);
    }
}
