package com.nornera.android.core.private_;

import android.net.Uri;
import android.support.annotation.NonNull;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Map;

/**
 * This wraps android.net.Uri.Builder and provides helpers to append encoded query parameters.
 */
public class UrlBuilder
{
    private final Uri.Builder uriBuilder;

    UrlBuilder( String url )
    {
        Uri uri = Uri.parse( url );
        uriBuilder = uri.buildUpon();
    }

    public Uri build()
    {
        return uriBuilder.build();
    }

    @Override
    public String toString()
    {
        return uriBuilder.build().toString();
    }

    /**
     * Encodes the given params and returns them into the passed url
     *
     * @param url    The url string where the params should be appended
     * @param params The parameters to be encoded into URL string
     * @return The url string with the params appended
     * @throws UnsupportedEncodingException
     */
    public static String appendParams( @NonNull String url, @NonNull Map<String, Object> params )
            throws UnsupportedEncodingException
    {
        StringBuilder finalUrl = new StringBuilder( url );

        for ( Map.Entry<String, Object> param : params.entrySet() ) {
            String name = param.getKey();
            Object values = param.getValue();

            if ( values.getClass().isArray() ) {
                // Copied element by element, so primitive arrays are boxed too.
                Object[] valuesArr = new Object[Array.getLength( values )];
                for ( int i = 0; i < valuesArr.length; i++ ) {
                    valuesArr[i] = Array.get( values, i );
                }
                // An empty array or collection adds nothing to the url, not even the parameter
                // name.
                if ( valuesArr.length > 0 ) {
                    appendArrayParams( finalUrl, valuesArr, name );
                }
            }
            else if ( values instanceof Collection ) {
                Collection valuesCollection = (Collection) values;
                if ( valuesCollection.size() > 0 ) {
                    appendCollectionParams( finalUrl, valuesCollection, name );
                }
            }
            else {
                finalUrl.append( !finalUrl.toString().contains( "?" ) ? "?" : "&" )
                        .append( String.format( "%s=%s", encode( name ), encode( values.toString() ) ) );
            }
        }
        return finalUrl.toString();
    }

    /**
     * Encodes the given array params and appends them to the passed final url
     *
     * @param finalUrl The url string where the params should be appended
     * @param params   The input array of parameters
     * @param name     The name of the params in the array
     * @throws UnsupportedEncodingException
     */
    private static void appendArrayParams( StringBuilder finalUrl, Object[] params, String name )
            throws UnsupportedEncodingException
    {
        // Array values are joined into one parameter with commas. For example, t=[a,b] becomes
        // "t=a,b".
        finalUrl.append( !finalUrl.toString().contains( "?" ) ? "?" : "&" )
                .append( encode( name ) ).append( "=" );

        int count = 0;
        for ( Object value : params ) {
            // Null elements are skipped; a comma goes before each value after the first written.
            if ( value != null ) {
                if ( count++ > 0 ) {
                    finalUrl.append( ',' );
                }
                finalUrl.append( encode( value.toString() ) );
            }
        }
    }

    /**
     * Encodes the given collection params and appends them to the passed final url
     *
     * @param finalUrl The url string where the params should be appended
     * @param params   The input collection of parameters
     * @param name     The name of the params in the collection
     * @throws UnsupportedEncodingException
     */
    private static void appendCollectionParams( StringBuilder finalUrl, Collection<?> params,
                                                String name )
            throws UnsupportedEncodingException
    {
        // Collections use the same comma-joined format as arrays.
        finalUrl.append( !finalUrl.toString().contains( "?" ) ? "?" : "&" )
                .append( encode( name ) ).append( "=" );

        int count = 0;
        for ( Object value : params ) {
            if ( value != null ) {
                if ( count++ > 0 ) {
                    finalUrl.append( ',' );
                }
                finalUrl.append( encode( value.toString() ) );
            }
        }
    }

    private static String encode( String key ) throws UnsupportedEncodingException
    {
        // Names and values are form-encoded as UTF-8, so a space becomes "+".
        return URLEncoder.encode( key, HttpHeaders.charsetUtf8 );
    }

}
