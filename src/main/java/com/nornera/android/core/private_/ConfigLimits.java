/*
 * Checks a config's self-update window and backoff delay against fixed bounds and, when either is
 * out of range, returns a builder copy whose pair is clamped into range. isValid and clamp share
 * isInRange, so a config that passes isValid comes back from clamp with its pair unchanged.
 */
package com.nornera.android.core.private_;

import java.util.concurrent.TimeUnit;

public class ConfigLimits
{

    /**
     * Bounds in milliseconds, inclusive at both ends: the window runs from one hour to seven days
     * and the delay from fifteen minutes to seven days.
     */
    private static long maxWindow = TimeUnit.DAYS.toMillis( 7 ), minWindow = TimeUnit.HOURS.toMillis( 1 ),
            maxDelay = TimeUnit.DAYS.toMillis( 7 ), minDelay = TimeUnit.MINUTES.toMillis( 15 );

    protected boolean isValid( BaseSdkConfig config )
    {
        return config != null && isInRange( config.getConfigHandlerConfig() );
    }

    protected BaseSdkConfig.SdkConfigBuilder clamp( BaseSdkConfig config )
    {
        // A null config gives null rather than a builder.
        BaseSdkConfig.SdkConfigBuilder result = null;
        if (config != null) {
            result = config.toBuilder();
            ConfigHandlerConfig range = config.getConfigHandlerConfig();
            // Both values are rebuilt together, and an in-range value passes through its clamp
            // unchanged; for example, a 10-minute window becomes one hour while a 2-day delay
            // stays 2 days.
            if ( isInRange( range ) == false ) {
                result.setConfigHandlerConfig( clampRange( range ) );
            }
        }
        return result;
    }

    private ConfigHandlerConfig clampRange( ConfigHandlerConfig range )
    {
        return new ConfigHandlerConfig( clampWindow( range.getSelfUpdateTime() ),
                                        clampDelay( range.getBackoffTime() ) );
    }

    private boolean isInRange( ConfigHandlerConfig range )
    {
        return isWindowValid( range.getSelfUpdateTime() ) && isDelayValid( range.getBackoffTime() );
    }

    private long clampWindow( long window )
    {
        if (window < minWindow) {
            return minWindow;
        } else if (window > maxWindow) {
            return maxWindow;
        }
        return window;
    }

    private long clampDelay( long delay )
    {
        if (delay < minDelay) {
            return minDelay;
        } else if (delay > maxDelay) {
            return maxDelay;
        }
        return delay;
    }

    private boolean isWindowValid( long window )
    {
        return window <= maxWindow && window >= minWindow;
    }

    private boolean isDelayValid( long delay )
    {
        return delay <= maxDelay && delay >= minDelay;
    }

}
