/*
 * Reports whether Google Play Services and specific optional APIs from it can be used, and reads
 * the advertising ID and the limit-ad-tracking setting. isPlayServicesAvailable checks once,
 * caches the answer for the life of the process and gates every other public method. The feature
 * checks add a reflection test that a particular client class is on the classpath. The advertising
 * methods are synchronized, skip devices whose model matches the Nexus 5X pattern, and fall back
 * to null or false on any failure.
 */
package com.nornera.android.core.util;

import android.content.Context;
import android.os.Build;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.nornera.android.core.log.DevLogger;

/**
 * Utilities to access Google Play Services APIs.
 */
public final class PlayServicesUtils
{

    private static final int ZERO = 0;
    private static final String NEXUS5X_MODEL_PATTERN = "[Nn]exus.*5[xX]";

    private static final String GMS_AVAILABILITY_CLASS = "com.google.android.gms.common.GoogleApiAvailability";

    // [GooglePlayServices Dependencies] -- Classes to check for existence

    private static final String ADVERTISING_ID_CLIENT_CLASS = "com.google.android.gms.ads.identifier.AdvertisingIdClient";
    private static final String ACTIVITY_TRANSITION_CLASS = "com.google.android.gms.location.ActivityTransition";
    private static final String GEOFENCING_CLIENT_CLASS = "com.google.android.gms.location.GeofencingClient";
    private static final String FUSED_LOCATION_CLIENT_CLASS = "com.google.android.gms.location.FusedLocationProviderClient";

    /**
     * Null until the first check, then true or false for the rest of the process. A false result
     * is cached too, so later calls never retry.
     */
    private static Boolean playServicesAvailable;


    public static synchronized boolean isPlayServicesAvailable( Context context )
    {
        // Validator.notMainThread runs first on every call, including calls answered from the
        // cache.
        Validator.notMainThread( "GooglePlayServices access on Main Thread" );

        if ( playServicesAvailable == null )
        {
            Integer resultCode = null;

            try
            {
                // Set to false before the checks, so the finally block sees a value even when the
                // class is missing or the call throws.
                playServicesAvailable = false;

                // The class is looked up by name first, so GoogleApiAvailability is called only
                // when it is on the classpath.
                if ( ReflectionUtils.isClassAvailable( GMS_AVAILABILITY_CLASS ) )
                {
                    resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable( context );
                    playServicesAvailable = ( ConnectionResult.SUCCESS == resultCode );
                }
            }
            catch ( Exception e )
            {
                playServicesAvailable = false;
            }
            finally
            {
                // resultCode is null when the availability class was missing or the call threw
                // before returning, and that case is logged as a missing dependency. Otherwise the
                // code is logged with its text from getErrorMessage.
                if ( !playServicesAvailable )
                {
                    if ( resultCode != null )
                    {
                        String errorMessage = getErrorMessage( resultCode );

                        DevLogger.w( "GooglePlayServices access error. " +
                                     "GooglePlayServices isAvailable returned error code: " +
                                     resultCode + " (" + errorMessage + ")" );
                    }
                    else
                    {
                        DevLogger.w( "GooglePlayServices access error. " +
                                     "Did you add the 'com.google.android.gms:play-services' dependency?" );
                    }
                }
            }
        }

        return playServicesAvailable;
    }

    public static int getPlayServicesVersionCode( Context context )
    {
        if ( isPlayServicesAvailable( context ) )
        {
            // This is the version constant compiled into the client library, not the version
            // installed on the device; -1 means Play Services is unavailable.
            return GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE;
        }
        else
        {
            return -1;
        }
    }

    public static boolean isAdvertisingIdAvailable( Context context )
    {
        return isPlayServicesAvailable( context ) &&
               ReflectionUtils.isClassAvailable( ADVERTISING_ID_CLIENT_CLASS );
    }

    public synchronized static String getAdvertisingId( Context context )
    {
        String result = null;

        // getAdvertisingIdInfo blocks while it talks to Play Services. Any exception is logged and
        // the result stays null, as it also does when the guards fail.
        if ( isAdvertisingIdAvailable( context ) && isNotNexus5X() )
        {
            try
            {
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo( context );

                if ( info != null )
                {
                    result = info.getId();
                }
            }
            catch ( Exception e )
            {
                DevLogger.w( "GooglePlayServices access error: " +
                             "Unable to obtain AdvertisingIdClient.getAdvertisingIdInfo()" );
            }
        }

        return result;
    }

    /**
     * Same guards and fallback as getAdvertisingId, so false here also stands for "could not be
     * read".
     */
    public synchronized static boolean isLimitAdTrackingEnabled( Context context )
    {
        boolean result = false;

        if ( isAdvertisingIdAvailable( context ) && isNotNexus5X() )
        {
            try
            {
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo( context );

                if ( info != null )
                {
                    result = info.isLimitAdTrackingEnabled();
                }
            }
            catch ( Exception e )
            {
                DevLogger.w( "GooglePlayServices access error: " +
                             "Unable to obtain AdvertisingIdClient.getAdvertisingIdInfo()" );
            }
        }

        return result;
    }

    public static boolean isActivityTransitionAvailable( Context context )
    {
        return isPlayServicesAvailable( context ) &&
               ReflectionUtils.isClassAvailable( ACTIVITY_TRANSITION_CLASS );
    }

    public static boolean isGeofencingAvailable( Context context )
    {
        return isPlayServicesAvailable( context ) &&
               ReflectionUtils.isClassAvailable( GEOFENCING_CLIENT_CLASS );
    }

    public static boolean isFusedLocationAvailable( Context context )
    {
        return isPlayServicesAvailable( context ) &&
               ReflectionUtils.isClassAvailable( FUSED_LOCATION_CLIENT_CLASS );
    }

    private static boolean isNotNexus5X()
    {
        // Pattern.matches must match the whole model string: "Nexus 5X" and "nexus 5x" match, but
        // "Nexus 5" does not.
        return !( java.util.regex.Pattern.matches( NEXUS5X_MODEL_PATTERN, Build.MODEL ) );
    }

    /**
     * Maps ConnectionResult status codes to readable text for the log message. Any code not
     * listed, including SUCCESS, yields "Unknown Code".
     */
    private static String getErrorMessage( int statusCode )
    {
        switch ( statusCode )
        {
            case ConnectionResult.API_UNAVAILABLE:
                return "API Unavailable";
            case ConnectionResult.CANCELED:
                return "Canceled";
            case ConnectionResult.DEVELOPER_ERROR:
                return "Developer error";
            case ConnectionResult.INTERNAL_ERROR:
                return "Internal Error";
            case ConnectionResult.INTERRUPTED:
                return "Interrupted";
            case ConnectionResult.INVALID_ACCOUNT:
                return "Invalid Account";
            case ConnectionResult.LICENSE_CHECK_FAILED:
                return "License check failed";
            case ConnectionResult.NETWORK_ERROR:
                return "Network Error";
            case ConnectionResult.RESOLUTION_REQUIRED:
                return "Resolution Required";
            case ConnectionResult.SERVICE_DISABLED:
                return "Service Disabled";
            case ConnectionResult.SERVICE_INVALID:
                return "Service Invalid";
            case ConnectionResult.SERVICE_MISSING:
                return "Service Missing";
            case ConnectionResult.SERVICE_UPDATING:
                return "Service Updating";
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                return "Service Version Update Required";
            case ConnectionResult.SIGN_IN_REQUIRED:
                return "Sign in Required";
            case ConnectionResult.SIGN_IN_FAILED:
                return "Sign in Failed";
            case ConnectionResult.TIMEOUT:
                return "Timeout";
        }
        return "Unknown Code";
    }
}
