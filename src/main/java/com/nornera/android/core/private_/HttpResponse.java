/*
 * BaseResponse that also keeps the connection's header map, with each header name's values in a
 * list. logResponse prints those headers before the base class logs the error or text body.
 */
package com.nornera.android.core.private_;

import android.util.Log;

import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.Validator;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class HttpResponse extends BaseResponse
{
    private static final String LOG_TAG = Logger.getTag(HttpResponse.class);

    private Map<String, List<String>> headers;

    public HttpResponse(ResponseBody body) throws IllegalStateException, IOException
    {
        super(body);
    }

    public HttpResponse(byte[] data) throws IOException
    {
        // Wraps the bytes so the body length equals data.length, or 0 for null.
        this(new ResponseBody(data));
    }

    public HttpResponse(DataException error)
    {
        super(error);
    }

    public Map<String, List<String>> getHeaders()
    {
        return headers;
    }

    public void setHeaders(Map<String, List<String>> headerFields)
    {
        this.headers = headerFields;
    }

    @Override
    public void logResponse()
    {
        if (!Validator.isNullOrEmpty(getHeaders()))
        {
            Log.d(LOG_TAG, "Response headers: " + getHeaders());
        }
        super.logResponse();
    }
}
