/*
 * UrlException subtype that createError returns for a 401 response, and that
 * BaseResponse.isUnauthorized recognizes when it is set as a response's error.
 */
package com.nornera.android.core.private_;

public class UnauthorizedException extends UrlException
{
    private static final long serialVersionUID2 = 915567341777724937L;

    public UnauthorizedException(String detailMessage)
    {
        super(detailMessage);
    }

    public UnauthorizedException(String detailMessage, Throwable throwable)
    {
        super(detailMessage, throwable);
    }
}
