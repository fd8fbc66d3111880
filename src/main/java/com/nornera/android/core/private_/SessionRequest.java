/*
 * A generic layer over BaseRequest that only adds constructors and redeclares the two abstract
 * hooks. Subclasses must still supply createRequest and parseResponse.
 */
package com.nornera.android.core.private_;

public abstract class SessionRequest<T> extends BaseRequest<T>
{
    public SessionRequest()
    {

    }

    public SessionRequest(ErrorParser errorParser)
    {
        super(errorParser);
    }

    @Override
    public abstract RequestConfig createRequest() throws Throwable;

    @Override
    public abstract T parseResponse(byte[] body) throws Throwable;

}
