/*
 * Mutable description of one request: method, URL, headers, body, query parameters, Context and
 * cache settings, with fluent setters. The raw URL and the query parameters stay separate until
 * resolveUrl combines them into a resolved URL. getUrl prefers the resolved URL, and setUrl clears
 * it. Cache checks are derived from the CacheConfig, which starts out disabled.
 */
package com.nornera.android.core.private_;

import android.content.Context;

import com.nornera.android.core.util.Validator;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestConfig
{
    private byte[] body;
    private HashMap<String, String> headers;
    private String url;
    private String methodName;
    private Context context;
    private HashMap<String, Object> queryParams;
    private CacheConfig cacheConfig;
    private boolean bodyIsText;
    private String resolvedUrl;
    private boolean storeToFile;

    public RequestConfig(Context context, HttpRequest request)
    {
        Validator.notNull(context, "Context");
        this.context = context;
        headers = new HashMap<>();
        // A new config neither reads nor writes the cache until setCacheConfig is called.
        cacheConfig = CacheConfig.createDisabled();
        setUrl(request.getUrl());
        methodName = request.getMethodName();
    }

    public RequestConfig(Context context, String url)
    {
        this(context, new HttpRequest(HttpRequest.methodGet, url));
    }

    public byte[] getBody()
    {
        return body;
    }

    public RequestConfig setBody(JSONObject data) throws UnsupportedEncodingException
    {
        // Text bodies are encoded as UTF-8. A null value clears the body but still marks it as
        // text, and logRequest skips a null body.
        body = data != null ? data.toString().getBytes("UTF-8") : null;
        bodyIsText = true;
        return this;
    }

    public RequestConfig setBody(String data) throws UnsupportedEncodingException
    {
        body = data != null ? data.getBytes("UTF-8") : null;
        bodyIsText = true;
        return this;
    }

    public RequestConfig setBody(byte[] data)
    {
        body = data;
        // Marked as non-text so logRequest prints only its size.
        bodyIsText = false;
        return this;
    }

    /**
     * The resolved URL is used once resolveUrl has run with query params, until setUrl sets a new
     * URL.
     */
    public String getUrl()
    {
        return resolvedUrl != null ? resolvedUrl : url;
    }

    public String getMethodName()
    {
        return methodName;
    }

    public void resolveUrl() throws UnsupportedEncodingException, JSONException
    {
        if (queryParams != null)
        {
            // Always built from the raw url, so calling it again on each performRequest does not
            // stack parameters. Without parameters, resolvedUrl is left unchanged.
            resolvedUrl = UrlBuilder.appendParams(url, queryParams);
        }
    }

    public HashMap<String, String> getHeaders()
    {
        return headers;
    }

    public RequestConfig setHeaders(HashMap<String, String> headers)
    {
        this.headers = headers;
        return this;
    }

    public Context getContext()
    {
        return context;
    }

    public RequestConfig setContext(Context context)
    {
        this.context = context;
        return this;
    }

    public RequestConfig addParam(String key, String value)
    {
        if (queryParams == null)
        {
            // Created lazily. Once it exists, resolveUrl builds a resolved URL.
            queryParams = new HashMap<String, Object>();
        }
        queryParams.put(key, value);
        return this;
    }

    public CacheConfig getCacheConfig()
    {
        return cacheConfig;
    }

    public boolean isCacheReadable()
    {
        // For example, DEFAULT with a manager is readable, while FORCE_UPDATE is not, so that mode
        // always goes to the network.
        return cacheConfig != null && cacheConfig.getMode() == CacheConfig.CacheMode.DEFAULT && cacheConfig.getCache() != null;
    }

    public boolean isCacheEnabled()
    {
        // True for DEFAULT and FORCE_UPDATE. It decides whether successful responses are stored.
        return cacheConfig != null && cacheConfig.getMode() != CacheConfig.CacheMode.DISABLED;
    }

    public void setCacheConfig(CacheConfig cacheConfig)
    {
        this.cacheConfig = cacheConfig;
    }

    public boolean isBodyText()
    {
        return bodyIsText;
    }

    public String getBodyText() throws UnsupportedEncodingException
    {
        return new String(getBody(), "UTF-8");
    }

    public void setUrl(String url)
    {
        this.url = url;
        // Clearing the resolved URL makes getUrl return the new URL until resolveUrl runs again.
        resolvedUrl = null;
    }

    public void setStoreToFile(boolean storeToFile)
    {
        this.storeToFile = storeToFile;
    }

    public boolean isStoreToFile()
    {
        return storeToFile;
    }

    public void addHeader(String key, String value)
    {
        // Recreates the map if setHeaders was given null.
        if (headers == null)
        {
            headers = new HashMap<>();
        }

        headers.put(key, value);
    }

}
