/*
 * Base class for a cancellable HTTP request. Subclasses implement performRequest. This class holds
 * the RequestConfig and a TaskState that starts INACTIVE, and it turns failed responses or thrown
 * errors into DataException values. createError looks at a response first and only then at a
 * throwable. It can let the ErrorParser build the error from a JSON body. cancel only sets the
 * state, so subclasses must poll isCanceled to stop their work.
 */
package com.nornera.android.core.private_;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

import com.nornera.android.core.log.Logger;

public abstract class AbstractRequest
{
    private final static String LOG_TAG = Logger.getTag(AbstractRequest.class);
    protected final RequestConfig request;
    private final ErrorParser parser;
    /**
     * Package-visible so subclasses such as HttpUrlRequest can set FINISHED directly.
     */
    TaskState state;

    AbstractRequest(RequestConfig request, ErrorParser parser)
    {
        this.request = request;
        this.state = TaskState.INACTIVE;
        this.parser = parser;
    }

    public abstract BaseResponse performRequest();

    public void execute()
    {
        // Only DEFAULT mode clears the entry stored under the config's id. DISABLED and
        // FORCE_UPDATE leave the cache untouched.
        if (this.request.getCacheConfig().isDefault())
        {
            this.request.getCacheConfig().getCache().removeEntry(this.request.getCacheConfig().getId());
        }
    }

    public void cancel()
    {
        this.state = TaskState.CANCELED;
    }

    public boolean isFinished()
    {
        return this.state == TaskState.FINISHED;
    }

    public boolean isRunning()
    {
        return this.state == TaskState.RUNNING;
    }

    public boolean isCanceled()
    {
        return this.state == TaskState.CANCELED;
    }

    /**
     * Empty here. HttpUrlRequest overrides it to disconnect and calls super first.
     */
    public void release()
    {

    }

    public RequestConfig getRequest()
    {
        return this.request;
    }

    public TaskState getState()
    {
        return this.state;
    }

    protected DataException createError(String url, Throwable t)
    {
        return createError(url, null, t);
    }

    protected DataException createError(String url, BaseResponse response)
    {
        return createError(url, response, null);
    }

    /**
     * A response wins over a throwable. An unauthorized response gives UnauthorizedException, and
     * a JSON body the parser understands gives the parser's error. Anything else gives a
     * UrlException with the status message and code. A read or JSON failure while parsing becomes
     * a UrlException that carries that cause.
     */
    private DataException createError(String url, BaseResponse response, Throwable e)
    {
        if (response != null)
        {
            if (response.isUnauthorized())
            {
                return new UnauthorizedException("Unauthorized: " + response.getStatusCode());
            }

            if (parser != null)
            {
                try
                {
                    JSONObject jsonObject = parseJson(response);
                    if (jsonObject != null)
                    {
                        DataException error = parser.parse(jsonObject);
                        if (error != null)
                        {
                            return error;
                        }
                    }
                }
                catch(JSONException|IOException e1)
                {
                    return new UrlException(e1, url);
                }
            }

            //if custom parser is not defined or it can't parse the error body of the response properly
            return new UrlException(response.getStatusMessage(), response.getStatusCode(), url);
        }
        else if (e != null)
        {
            // Both timeout types are IOException subclasses, so these checks must come before the
            // IOException check. Otherwise a timeout would become a plain UrlException.
            if (e instanceof ConnectTimeoutException || e instanceof SocketTimeoutException)
            {
                return new RequestTimeoutException(DataException.describe(e), url, e);
            }

            if (e instanceof NetworkUnavailableException)
            {
                return (DataException) e;
            }

            if (e instanceof IOException)
            {
                return new UrlException(DataException.describe(e) + " at url " + url, e);
            }

            // Any other throwable, such as an unchecked exception, is wrapped.
            return new WrappedException(DataException.describe(e), e);
        }
        else
        {
            // Reached only when both the response and the throwable are null.
            return new UrlException("An unexpected flow occurred. No HttpResponse nor error was received");
        }
    }

    /**
     * Parses the response body as JSON when its content type is JSON
     *
     * @param response The response whose body is parsed
     */
    private JSONObject parseJson(BaseResponse response) throws IOException, JSONException
    {
        JSONObject json = null;
        // Returns null, not an empty object, for a missing or zero-length body or a non-JSON
        // content type. createError then falls back to the status-based UrlException. For example,
        // a "text/html" body gives null.
        if (response.getBytes() != null && response.getBytes().length != 0)
        {
            String contentType = response.getContentType();
            // Uses contains rather than equals, so a value with parameters such as
            // "application/json; charset=utf-8" still matches.
            if (contentType != null && contentType.contains("application/json"))
            {
                String body = new String(response.getBytes(), "UTF-8");
                json = new JSONObject(body);
            }
        }
        return json;
    }

    /**
     * Logs the current request's method, url, headers and body
     */
    protected void logRequest() throws UnsupportedEncodingException
    {
        Log.d(LOG_TAG, "Request " + request.getMethodName() + " at " + request.getUrl());
        Log.d(LOG_TAG, "Request Headers: " + request.getHeaders());
        if (request.getBody() != null)
        {
            // The size is printed for every body. The decoded UTF-8 text is added only when the
            // body was set from a String or JSONObject.
            Log.d(LOG_TAG, "Request Body: Size: " + request.getBody().length + (request.isBodyText() ? "bytes, Content:  " + request.getBodyText() : ""));
        }
    }
}
