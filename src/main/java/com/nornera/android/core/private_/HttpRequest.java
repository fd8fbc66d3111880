package com.nornera.android.core.private_;

/**
 * Contains the necessary data to request data from an http source
 */
@SuppressWarnings( "WeakerAccess" )
public final class HttpRequest {

    /**
     * These integer codes are mapped to HTTP method names by getMethodName.
     */
    public static final int methodGet = 0;
    public static final int methodPost = 1;
    private static final int methodPut = 2;
    private static final int methodDelete = 3;

    private final int method;
    private String url;
    private UrlBuilder cachedUrlBuilder;

    /**
     * Builds a new request
     *
     * @param method the method to request the data
     * @param url the string URL to the data
     */
    public HttpRequest( int method, String url )
    {
        this.method = method;
        this.url = url;
    }

    /**
     * The cached UrlBuilder is not copied, so the copy builds its own from the shared url.
     */
    public HttpRequest( HttpRequest httpRequest )
    {
        method = httpRequest.method;
        url = httpRequest.url;
    }

    public static HttpRequest get( String url )
    {
        return new HttpRequest( methodGet, url );
    }

    public static HttpRequest post( String url )
    {
        return new HttpRequest( methodPost, url );
    }
    public static HttpRequest put( String url )
    {
        return new HttpRequest( methodPut, url );
    }
    public static HttpRequest delete( String url )
    {
        return new HttpRequest( methodDelete, url );
    }

    /**
     * Returns the request method in String format
     *
     * @return The method value
     */
    public String getMethodName()
    {
        // Any unknown code is sent as GET.
        switch ( method ) {
            case methodPost: return HttpHeaders.methodPost;
            case methodPut: return HttpHeaders.methodPut;
            case methodDelete: return HttpHeaders.methodDelete;
            case methodGet:
            default:
                return HttpHeaders.methodGet;
        }
    }

    /**
     * Returns the url related to this object
     *
     * @return the url related to this request
     */
    public String getUrl()
    {
        return url;
    }

    public void setUrl(String urlEndpoint) {
        url = urlEndpoint;
    }

    public HttpRequest format( Object... args)
    {
        // The url is replaced in place, and its format specifiers are used up. Call this only
        // once, before buildUrl.
        url = String.format( url, args );
        return this;
    }

    /**
     * This method uses the uriBuilder to parse the current string url.
     * It should be used after calling the {@link #format(Object...)} method
     * to assure that the url string is properly encoded.
     */
    public HttpRequest buildUrl()
    {
        url = getUrlBuilder().toString();
        return this;
    }

    /**
     * This method creates a instance of {@link UrlBuilder} once if it was not created yet and
     * returns it.
     */
    private UrlBuilder getUrlBuilder()
    {
        // The builder is created from the url as it is at the first call. Later setUrl or format
        // calls do not change it.
        if (cachedUrlBuilder == null) {
            cachedUrlBuilder = new UrlBuilder( url );
        }
        return cachedUrlBuilder;
    }
}
