/*
 * Builds a RequestConfig as the base class does, then swaps its new empty header map for
 * HttpHeaders.jsonAcceptHeaders(). Later addHeader calls add to that map.
 */
package com.nornera.android.core.private_;

import android.content.Context;

public class DefaultRequestConfig extends RequestConfig
{
    public DefaultRequestConfig(Context context, HttpRequest request)
    {
        super(context, request);
        setHeaders(HttpHeaders.jsonAcceptHeaders());
    }

    public DefaultRequestConfig(Context context, String url)
    {
        super(context, url);
        setHeaders(HttpHeaders.jsonAcceptHeaders());
    }
}
