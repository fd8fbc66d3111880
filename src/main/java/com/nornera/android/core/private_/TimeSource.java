/*
 * Clock operations for server-synced time, elapsed-realtime expiry checks and the device time
 * zone.
 */
package com.nornera.android.core.private_;

public interface TimeSource
{
    void syncServerTime(long serverTime);

    long getCurrentTime();

    long getElapsedRealtime();

    String getTimeZoneId();

    boolean isExpired(long startTime, long duration);

    void reset();
}
