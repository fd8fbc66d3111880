/*
 * Decodes a response body into a JSONObject with the shared JSON parser. parseResponse only
 * forwards to parseJson, so a subclass can change parsing by overriding parseJson alone.
 */
package com.nornera.android.core.private_;

import org.json.JSONObject;

public abstract class JsonRequest extends SessionRequest
{
    protected JsonRequest(ErrorParser errorParser)
    {
        super(errorParser);
    }

    public JSONObject parseJson(byte[] body) throws Exception
    {
        return ResponseParser.JSON_PARSER.parse(body);
    }

    @Override
    public Object parseResponse(byte[] body) throws Throwable
    {
        return parseJson(body);
    }
}
