/*
 * Holds a connection type and, for mobile networks only, a subtype. Both are decimal strings of
 * the platform NetworkInfo integer codes. RequestInfo returns them as its network type and
 * subtype.
 */
package com.nornera.android.core.private_;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Share network information.
 */
public final class NetworkState
{

    private final String type;
    private final String subtype;

    public NetworkState(NetworkInfo info)
    {
        String type = null;
        String subtype = null;
        // Null info, or a connection that is neither connected nor connecting, leaves both fields
        // null. A connection that is not mobile keeps the subtype null.
        if (info != null && info.isConnectedOrConnecting())
        {
            type = String.valueOf(info.getType());
            if (info.getType() == ConnectivityManager.TYPE_MOBILE)
            {
                subtype = String.valueOf(info.getSubtype());
            }
        }
        this.type = type;
        this.subtype = subtype;
    }

    public NetworkState(String type, String subtype)
    {
        this.type = type;
        this.subtype = subtype;
    }

    public String getType()
    {
        return type;
    }

    public String getSubtype()
    {
        return subtype;
    }

}
