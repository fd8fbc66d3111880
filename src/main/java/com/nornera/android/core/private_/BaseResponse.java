/*
 * Holds a response's body, status, content type, URL and optional DataException. Success means no
 * error and a 2xx status. Unauthorized means status 401 or an UnauthorizedException error. The
 * body constructor starts at status 200 and the error constructor keeps status 0. The setters let
 * HttpUrlRequest fill in the real values once the connection answers.
 */
package com.nornera.android.core.private_;

import android.support.annotation.VisibleForTesting;
import android.util.Log;

import com.nornera.android.core.log.Logger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class BaseResponse
{
    private static final String LOG_TAG = Logger.getTag(BaseResponse.class);

    private ResponseBody body;
    private DataException error;
    private String contentType;
    private int statusCode;
    private String statusMessage;
    private String url;

    BaseResponse(ResponseBody body) throws IllegalStateException, IOException
    {
        // A null body is replaced by an empty ResponseBody so getBytes has an object to call,
        // though that body's data is still null.
        this.body = body != null ? body : new ResponseBody();
        statusCode = 200;
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public BaseResponse(DataException error)
    {
        this.error = error;
        this.body = new ResponseBody();
    }

    public boolean isSuccess()
    {
        // For example, status 204 with no error succeeds and 302 does not. Any error that is set
        // fails the response whatever the status.
        return error == null && statusCode >= 200 && statusCode <= 299;
    }

    public boolean isUnauthorized()
    {
        // An error of that type counts even when the status is not 401.
        return statusCode == 401 || error instanceof UnauthorizedException;
    }

    public byte[] getBytes()
    {
        return body.getData();
    }

    public DataException getError()
    {
        return error;
    }

    private boolean hasError()
    {
        return error != null;
    }

    public void setError(DataException error)
    {
        this.error = error;
    }

    /**
     * Only JSON and plain-text bodies are logged as text. Other content types are skipped by
     * logResponse.
     */
    private boolean isTextual()
    {
        return contentType != null && (contentType.contains("application/json") || contentType.contains("text/plain"));
    }

    private String bodyAsString() throws UnsupportedEncodingException
    {
        byte[] resultData = getBytes();
        return new String(resultData, "UTF-8");
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public String getUrl()
    {
        return url;
    }

    public void setStatusCode(int statusCode)
    {
        this.statusCode = statusCode;
    }

    public void setContentType(String contentType)
    {
        this.contentType = contentType;
    }

    public String getStatusMessage()
    {
        return statusMessage;
    }

    public int getStatusCode()
    {
        return statusCode;
    }

    public String getContentType()
    {
        return contentType;
    }

    public int getBodyLength()
    {
        // Reports the ResponseBody's own length. For a body stored to file, that counts streamed
        // bytes rather than the size of getBytes.
        return body != null ? body.getLength() : 0;
    }

    public boolean isBodyFromCache()
    {
        return body != null && body.isFromCache();
    }

    public void logResponse()
    {
        // An error takes priority: its description is logged as a warning and the body is not
        // logged.
        if (hasError())
        {
            Log.w(LOG_TAG, "Request error: " + DataException.describe(getError()));
        }
        else if (isTextual())
        {
            try
            {
                Log.d(LOG_TAG, "Response: " + bodyAsString());
            }
            catch (UnsupportedEncodingException e)
            {
                // Just ignore content
            }
        }
    }

    public void setBody(ResponseBody body)
    {
        this.body = body;
    }

    public void setStatusMessage(String statusMessage)
    {
        this.statusMessage = statusMessage;
    }
}
