/*
 * Converts raw response bytes into a typed value and lets any exception escape; JSON_PARSER is a
 * shared instance that delegates to JsonUtils.parseJson.
 */
package com.nornera.android.core.private_;

import com.nornera.android.core.util.JsonUtils;

import org.json.JSONObject;

public interface ResponseParser<T>
{
    public static final ResponseParser<JSONObject> JSON_PARSER = new ResponseParser<JSONObject>() {
        @Override
        public JSONObject parse(byte[] data) throws Exception
        {
            return JsonUtils.parseJson(data);
        }
    };

    public T parse(byte[] data) throws Exception;
}
