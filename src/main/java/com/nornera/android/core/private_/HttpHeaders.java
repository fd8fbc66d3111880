package com.nornera.android.core.private_;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.zip.GZIPOutputStream;

/**
 * =============================================
 * This class presents all relevant http header
 * fields for delegating requests.
 * ==============================================
 */
public final class HttpHeaders {

    /*===============================================================
     |||||||||||||||||||||   Http Methods   ||||||||||||||||||||||
     ===============================================================*/

    /*
     Requesting methods as String for Http Connection
     */
    static final String methodPost = "POST";
    /**
     * GET is also the fallback method name for any unknown request code in
     * HttpRequest.getMethodName.
     */
    static final String methodGet = "GET";
    static final String methodPut = "PUT";
    @SuppressWarnings( "SpellCheckingInspection" )
    static final String methodDelete = "DELETE";


    /*===============================================================
     |||||||||||||||||||||    HTTP HEADERS     |||||||||||||||||||||
     ===============================================================*/

    /**
     * Cache headers
     */
    public static final String headerCacheControl = "Cache-Control";
    public static final String cacheControlNoCache = "no-cache";
    public static final String cacheControlNoStore = "no-store";
    private static final String headerUserAgent = "User-Agent";

    /**
     * General headers
     */
    public static final String headerContentType = "Content-Type";

    /**
     * Accept headers
     */
    public static final String headerAccept = "Accept";

    /**
     * Content headers
     */
    public static final String headerContentEncoding = "Content-Encoding";

    /*===============================================================
     |||||||||||||||||||||       MIMES        |||||||||||||||||||||
     ===============================================================*/

    /**
     * Application mimes
     */
    public static final String mimeJson = "application/json";

    /**
     * Docs mimes
     */
    public static final String mimeText = "text/plain";
    public static final String mimeHtml = "text/html";

    /**
     * Unknown mime
     */
    static final String mimeAny = "*/*"; // means ANY mime is accepted

    /*===============================================================
     |||||||||||||||||||||      CHARSETS      |||||||||||||||||||||
     ===============================================================*/

    /**
     * Utf-8 charset
     */
    public static final String charsetUtf8 = "UTF-8";

    /*===============================================================
     |||||||||||||||||||||    HTTP ENCODINGS   |||||||||||||||||||||
     ===============================================================*/

    /**
     * Compressed encoding
     */
    public static final String encodingGzip = "gzip";


    /**
     * Disable class instantiation
     */
    private HttpHeaders()
    {
    }

    /*===============================================================
     |||||||||||||||||||||     Defaults      |||||||||||||||||||||
     ===============================================================*/

    /**
     * Creates and returns a hash map ready to use,
     * containing the appropriate fields to advise
     * the connection that the content after this
     * is gzip encoded
     *
     * @return pre-challenged hash map of headers
     */
    public static HashMap<String, String> gzipEncodingHeaders()
    {
        // Each call returns a new map, so callers can add or change entries without affecting
        // other requests.
        final HashMap<String, String> headers = new HashMap<String, String>();
        headers.put( headerContentEncoding, encodingGzip );
        return headers;
    }

    /**
     * Creates a hash map of headers containing
     * the JSON specifications when accepting incoming
     * data
     *
     * @return the default json accepts headers
     */
    public static HashMap<String, String> jsonAcceptHeaders()
    {
        final HashMap<String, String> headers = new HashMap<String, String>();
        headers.put( headerAccept, mimeJson );
        return headers;
    }

    /**
     * Creates a hash map of headers containing
     * specification to accept any kind of data.
     *
     * @return the specifications for incoming data
     */
    public static HashMap<String, String> anyAcceptHeaders()
    {
        final HashMap<String, String> headers = new HashMap<String, String>();
        headers.put( headerAccept, mimeAny );
        return headers;
    }

    /**
     * Creates a hash map of headers containing
     * specification to accept html data
     * and with a User-Agent Header to the web.
     *
     * @return the specifications for incoming data to Web
     */
    public static HashMap<String, String> webHeaders( Context context )
    {
        final HashMap<String, String> headers = new HashMap<String, String>();
        headers.put( headerAccept, mimeHtml );
        headers.put(headerUserAgent, UserAgentProvider.getUserAgent( context ));
        return headers;
    }

    /**
     * Basic Auth headers for the given client credentials
     *
     * @return the specifications for encoding the credentials
     */
    public static HashMap<String, String> basicAuthHeaders( String clientId, String clientSecret )
    {
        final HashMap<String, String> headers = new HashMap<String, String>();

        // Basic authentication joins the id and the secret with a single colon before encoding.
        final String credentials = clientId + ":" + clientSecret;
        // NO_WRAP keeps the Base64 output on one line, because a header value cannot contain line
        // breaks.
        final String encodedCredentials = Base64.encodeToString( credentials.getBytes(), Base64.NO_WRAP );
        headers.put( "Authorization", "Basic " + encodedCredentials);
        // This matches the form-encoded body returned by clientCredentialsBody().
        headers.put(headerContentType, "application/x-www-form-urlencoded;charset=UTF-8");

        return headers;
    }

    /**
     * The post body required for client credentials auth flow
     *
     * @return a string of grant_type client_credentials
     */
    public static String clientCredentialsBody()
    {
        // Send this as the body of the token request together with basicAuthHeaders().
        return "grant_type=client_credentials";
    }


    /*===============================================================
     |||||||||||||||||||||  Useful Methods  |||||||||||||||||||||||
     ===============================================================*/

    /**
     * Verifies if the accepted mime type is related
     * to the actual one, having in mind its type and
     * its subtype
     *
     * @param acceptType the accepted mime type
     * @param contentType the actual content mime type
     * @return if the content type is accepted by the current accepted mime
     */
    public static boolean acceptsMimeType( final String acceptType,
                                           final String contentType )
    {
        // A null accept type accepts any content, even a null content type.
        if ( acceptType == null || acceptType.equals( "*/*" ) ) {
            return true;
        }
        else if ( contentType == null ) {
            // A concrete accept type never matches content whose type is unknown.
            return false;
        }

        // Explode mime into type and subtype
        String[] parts = acceptType.split( "/" );
        String[] contentParts = contentType.split( "/" );

        // Compare values, "*" matching any type or subtype
        boolean result = parts[0].equals( "*" ) || contentParts[0].equals( parts[0] );
        result = result && ( parts[1].equals( "*" ) || contentParts[1].equals( parts[1] ) );
        return result;
    }

    /**
     * Compresses data with the GZIP algorithm
     *
     * @param data the bytes to be compressed
     * @return the data compressed with GZIP
     * @throws IOException
     */
    public static byte[] gzipCompress(final byte[] data)
            throws IOException
    {
        ByteArrayOutputStream baos;
        GZIPOutputStream gzipOutputStream = null;
        try {
            baos = new ByteArrayOutputStream();
            gzipOutputStream = new GZIPOutputStream(baos);
            gzipOutputStream.write(data);
            // Closing the stream in the finally block writes the gzip trailer. Without it, the
            // output could not be decompressed.
            gzipOutputStream.flush();
        }
        finally {
            if (gzipOutputStream != null) {
                gzipOutputStream.close();
            }
        }

        // The bytes are read only after close, so the result includes the trailer.
        return baos.toByteArray();
    }

}
