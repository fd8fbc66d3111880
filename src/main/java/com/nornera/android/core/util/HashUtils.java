/*
 * Computes the lowercase hex MD5 digest of a string. It returns null for null input or when the
 * digest cannot be produced, and logs the failure only when CoreLogConfig enables logging.
 */
package com.nornera.android.core.util;

import android.support.annotation.Nullable;

import com.nornera.android.core.CoreLogConfig;

import java.security.MessageDigest;

/**
 * Utility class for different hashing
 */
public final class HashUtils
{
    private static final String TAG = HashUtils.class.getSimpleName();

    private HashUtils() {}


    @Nullable
    public static String md5( String input )
    {
        if ( input == null )
        {
            return null;
        }

        try
        {
            // Each byte gives two hex digits, zero-padded, so the result is always 32 characters.
            MessageDigest md = MessageDigest.getInstance( "MD5" );
            // getBytes() encodes with the platform default charset, so the hash of non-ASCII text
            // depends on that charset.
            md.update( input.getBytes() );
            byte[] digest = md.digest();

            StringBuilder hexString = new StringBuilder();

            for ( byte aDigest : digest )
            {
                // Masking with 0xFF turns a negative byte such as -1 into 255, giving "ff" instead
                // of a sign-extended value.
                hexString.append( String.format( "%02x", 0xFF & aDigest ) );
            }

            return hexString.toString();
        }
        catch ( Exception e )
        {
            if ( CoreLogConfig.isEnabled() )
            {
                android.util.Log.e( TAG, "Exception on closing MD5 input stream", e );
            }
        }

        return null;
    }

}
