package com.nornera.android.core.private_;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.nornera.android.core.CoreContext;
import com.nornera.android.core.util.Validator;

/**
 * This class checks the device connectivity.
 */
public final class ConnectivityChecker
{

    /**
     * Constructor.
     *
     * @param context
     */
    public ConnectivityChecker( Context context )
    {
        // The context is stored globally, and isNetworkAvailable reads it back from CoreContext.
        CoreContext.setContext( context );
    }

    /**
     * Whether there is a network connection available.
     *
     * @return true if there is a network connection available, otherwise returns false.
     */
    public boolean isNetworkAvailable()
    {
        return isConnectedOrConnecting( CoreContext.getContext() );
    }

    /**
     * Whether there is a connection of any kind available.
     *
     * @param context
     * @return true if there is a connection of any kind available, otherwise returns false.
     */
    public static boolean isConnectedOrConnecting( Context context )
    {
        Validator.notNull( context, "Context" );

        NetworkInfo networkInfo = getActiveNetworkInfo( context );

        // A null network info means there is no active network, which counts as not connected.
        return ( networkInfo != null && networkInfo.isConnectedOrConnecting() );
    }

    /**
     * Whether there is a WIFI connection of any kind available.
     *
     * @param context
     * @return true if there is a WIFI connection of any kind available, otherwise returns false.
     */
    public static boolean isWifiConnected( Context context )
    {
        Validator.notNull( context, "Context" );

        NetworkInfo networkInfo = getActiveNetworkInfo( context );

        // A connecting Wi-Fi network counts as connected, as well as a fully connected one.
        return ( networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI
                && networkInfo.isConnectedOrConnecting() );
    }

    public static NetworkInfo getActiveNetworkInfo( Context context )
    {
        Validator.notNull( context, "Context" );

        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService( Context.CONNECTIVITY_SERVICE );

        // This returns null when the device has no default network, and callers must handle that.
        return connectivityManager.getActiveNetworkInfo();
    }

    /**
     * Checks whether there is a connection of any kind available,
     * and throws an exception if there is none.
     *
     * @param context
     * @throws com.nornera.android.core.private_.NetworkUnavailableException Thrown when the network is unavailable.
     */
    public static void checkConnected( Context context )
            throws NetworkUnavailableException
    {
        Validator.notNull( context, "Context" );

        // Connecting as well as connected passes this check.
        boolean connected = isConnectedOrConnecting( context );
        if ( connected == false ) {
            throw new NetworkUnavailableException();
        }
    }

}
