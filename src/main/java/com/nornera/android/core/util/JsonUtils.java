/*
 * Converts between raw bytes, org.json objects, plain Java maps and JsonParseable model objects,
 * and logs JSON for debugging. The map conversions walk the top-level keys only. merge copies keys
 * from one object into another, while parseList and toJsonArray move collections of JsonParseable
 * to and from JSONArray. JSON failures in merge and parseList are rethrown as StorageException;
 * the other methods let JSONException reach the caller.
 */
package com.nornera.android.core.util;

import android.util.Log;

import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.JsonParseable;
import com.nornera.android.core.private_.StorageException;

import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utilities class for working with Json objects
 */
public final class JsonUtils
{
    private final static String LOG_TAG = Logger.getTag( JsonUtils.class );

    private JsonUtils() {}

    public static void logJson( String tag, JSONObject json )
    {
        try
        {
            // An indent of one space pretty-prints the JSON. If that fails, the compact form is
            // logged as a warning under this class's tag instead of the caller's.
            Log.d( tag, json.toString( 1 ) );
        }
        catch ( JSONException e )
        {
            Log.w( LOG_TAG, json.toString() );
        }
    }

    public static JSONObject parseJson( byte[] bytes )
            throws JSONException, UnsupportedEncodingException
    {
        // Bytes are always decoded as UTF-8, whatever the platform charset.
        String responseAsString = new String( bytes, "UTF-8" );
        return new JSONObject( responseAsString );
    }

    public static HashMap< String, Object > toMap( JSONObject json )
            throws JSONException
    {
        HashMap< String, Object > map = new HashMap<>();
        Iterator<?> keysIterator = json.keys();

        while ( keysIterator.hasNext() )
        {
            String key = ( String ) keysIterator.next();
            Object value = json.get( key );

            // Arrays are flattened one level into Object[]. Their elements stay as stored, so
            // nested JSONObjects or JSONArrays inside are not converted.
            if ( value instanceof JSONArray )
            {
                JSONArray jsonArray = ( JSONArray ) value;
                Object[] array = new Object[jsonArray.length()];

                for ( int i = 0; i < jsonArray.length(); i++ )
                    array[i] = jsonArray.get( i );

                map.put( key, array );
            }
            else if ( value instanceof Collection )
            {
                Collection<?> jsonArray = ( Collection<?> ) value;
                Object[] array = new Object[jsonArray.size()];
                int i = 0;

                for ( Object jsonI : jsonArray )
                    array[i++] = jsonI;

                map.put( key, array );
            }
            else
            {
                // Every other value is stored as its string form: the number 5 becomes "5", a
                // nested JSONObject becomes its JSON text and JSONObject.NULL becomes "null".
                map.put( key, value.toString() );
            }
        }

        return map;
    }

    /**
     * Shallow copy: each top-level key of other overwrites the same key in target, and nested
     * objects are shared rather than merged. A null argument makes the call a no-op.
     */
    public static void merge( JSONObject other, JSONObject target )
            throws StorageException
    {
        try
        {
            if ( other != null && target != null )
            {
                Iterator<?> keysIterator = other.keys();

                while ( keysIterator.hasNext() )
                {
                    String key = ( String ) keysIterator.next();
                    target.put( key, other.get( key ) );
                }
            }
        }
        catch ( JSONException e )
        {
            throw new StorageException( "Failed to concat: " +
                                        e.getMessage(), e );
        }
    }

    public static HashMap< String, String > toStringMap( JSONObject json )
            throws JSONException
    {
        if ( json == null )
        {
            return null;
        }

        HashMap< String, String > map = new HashMap<>();

        for ( Iterator key = json.keys(); key.hasNext(); )
        {
            String keyString = ( String ) key.next();
            map.put( keyString, json.getString( keyString ) );
        }

        return map;
    }

    /**
     * Each array element must be a JSONObject, and T needs an accessible no-argument constructor
     * for newInstance. Objects are appended to the caller's collection, which is also returned; on
     * failure, the objects already added stay in it.
     */
    public static < T extends JsonParseable > Collection< T > parseList( JSONArray array,
                                                                         Class< T > clazz,
                                                                         Collection< T > collection )
            throws StorageException
    {
        try
        {
            for ( int i = 0; i < array.length(); i++ )
            {
                T object = clazz.newInstance();
                object.parseFromJSON( array.getJSONObject( i ) );
                collection.add( object );
            }

            return collection;
        }
        catch ( InstantiationException | JSONException | IllegalAccessException e )
        {
            throw new StorageException( "Failed to parse collection from JSON", e );
        }
    }

    public static < T extends JsonParseable > JSONArray toJsonArray( Collection< T > collection )
            throws StorageException
    {
        JSONArray result = new JSONArray();

        for ( JsonParseable parseable : collection )
        {
            // Elements are converted in the collection's iteration order, so a List keeps its
            // order in the array.
            result.put( parseable.parseToJSON() );
        }

        return result;
    }
}
