package com.nornera.android.core.private_;

import android.support.annotation.VisibleForTesting;

/**
 * Creates requests through a replaceable instance
 */
public class RequestFactory
{
    /**
     * Replaceable, so tests can supply their own factory.
     */
    private static RequestFactory instance = new RequestFactory();

    /**
     * Sets an instance of the current request factory
     *
     * @param instance The instance to be set
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    public static void setInstance(RequestFactory instance)
    {
        RequestFactory.instance = instance;
    }
    /**
     * Resets the RequestFactory's instance
     *
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    public static void resetInstance()
    {
        RequestFactory.instance = new RequestFactory();
    }

    /**
     * Delegates to the current instance so an overriding factory can return other request types.
     */
    public static AbstractRequest create(RequestConfig request, ErrorParser errorParser, boolean checkNetworkConnection)
    {
        return instance.createRequest(request, errorParser, checkNetworkConnection);
    }

    public AbstractRequest createRequest(RequestConfig request, ErrorParser errorParser, boolean checkNetworkConnection)
    {
        return new HttpUrlRequest(request, errorParser, checkNetworkConnection);
    }
}
