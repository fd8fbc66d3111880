package com.nornera.android.core.private_;

/**
 * ============================
 * Contains the necessary endpoints to be used when sending error reports
 * ===========================
 */

public final class ErrorEndpoints {


    private final static String errorBaseUrl = "https://sdk-errors.adsdk.example";

    /**
     * Disable class instantiation
     */
    private ErrorEndpoints()
    {
    }

    public static HttpRequest getErrorEndpoint() {
        // Each call returns a new POST request, so callers may format or change it freely.
        return new HttpRequest( HttpRequest.methodPost, errorBaseUrl + "/v1" );
    }
}
