/*
 * Stand-in for Google Play services, used only for compiling and testing; it is not packaged in
 * the library jar. Apps bring the real library. Like a device without the service, it has no
 * advertising id: getAdvertisingIdInfo throws.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

public class AdvertisingIdClient
{
    private AdvertisingIdClient()
    {
    }

    public static Info getAdvertisingIdInfo( Context context ) throws IOException
    {
        throw new IOException( "Google Play services is missing" );
    }

    public static final class Info
    {
        private Info()
        {
        }

        public String getId()
        {
            return null;
        }

        public boolean isLimitAdTrackingEnabled()
        {
            return false;
        }
    }
}
