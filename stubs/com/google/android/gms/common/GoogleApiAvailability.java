/*
 * Stand-in for Google Play services, used only for compiling and testing; it is not packaged in
 * the library jar. Apps bring the real library. Like a device without the service, it answers
 * SERVICE_MISSING.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability
{
    /**
     * Not a compile-time constant, so callers read the real library's value at run time.
     */
    public static final int GOOGLE_PLAY_SERVICES_VERSION_CODE;

    static
    {
        GOOGLE_PLAY_SERVICES_VERSION_CODE = 0;
    }

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    private GoogleApiAvailability()
    {
    }

    public static GoogleApiAvailability getInstance()
    {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable( Context context )
    {
        return ConnectionResult.SERVICE_MISSING;
    }
}
