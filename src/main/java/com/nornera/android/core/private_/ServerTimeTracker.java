/*
 * Estimates server time by recording, at each sync, the server time together with the device's
 * elapsed-realtime and wall-clock readings, and saving all three to a preferences section.
 * getCurrentTime projects server time forward using elapsed realtime. It drops the sync when the
 * wall clock has drifted from elapsed realtime by more than three minutes, and falls back to the
 * device clock whenever no usable sync exists. A zero in any of the three values means no sync.
 * Stored state is read back at most once per instance, on a getCurrentTime call made before any
 * sync.
 */
package com.nornera.android.core.private_;

import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.CoreContext;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class ServerTimeTracker implements TimeSource
{
    private static final String KEY_TIME_INTERVAL  = "time_interval";
    private static final String KEY_CURRENT_TIME   = "system_current_time";
    @VisibleForTesting
    static final         String KEY_ELAPSED_TIME   = "system_elapsed_time";
    @VisibleForTesting
    static final         String KEY_SYSTEM_TIME_MILLIS = "system_time_millis";
    @VisibleForTesting
    static final         String KEY_SERVER_TIME    = "server_time_field";

    /**
     * The same tolerance serves both the drift check and the choice between server-based time and
     * device time.
     */
    private static final long MAX_INTERVAL_MS = TimeUnit.MINUTES.toMillis(3);

    private AtomicLong  elapsedRealtimeAtSync;
    private AtomicLong  timeMillisAtSync;
    private AtomicLong  serverTimeAtSync;
    private AtomicBoolean synced;

    public ServerTimeTracker(Context context)
    {
        CoreContext.setContext(context);
        this.elapsedRealtimeAtSync = new AtomicLong(0);
        this.timeMillisAtSync = new AtomicLong(0);
        this.serverTimeAtSync = new AtomicLong(0);
        this.synced = new AtomicBoolean(false);
    }

    @Override
    public void syncServerTime(long serverTime)
    {
        long currentElapsed = SystemClock.elapsedRealtime();
        long currentTime = System.currentTimeMillis();
        elapsedRealtimeAtSync.set(currentElapsed);
        timeMillisAtSync.set(currentTime);
        serverTimeAtSync.set(serverTime);
        synced.set(true);
        saveState();
    }

    @Override
    public long getCurrentTime()
    {
        long currentTimeMillis = System.currentTimeMillis();

        // Load the stored sync state if not yet synced
        if (!synced.get()) {
            loadState();
        }

        long syncedMillis = calcCurrentTime(currentTimeMillis);
        // Server-based time is used only when it differs from the device clock by more than three
        // minutes, e.g. a synced 2,060,000 against a device time of 1,060,000 returns 2,060,000,
        // while a gap of 60,000 returns the device time.
        return syncedMillis > 0 && !isWithinInterval(syncedMillis, currentTimeMillis) ?
               syncedMillis : currentTimeMillis;
    }

    @Override
    public boolean isExpired(long startTime, long duration)
    {
        long elapsed = SystemClock.elapsedRealtime() - startTime;
        // startTime must come from elapsed realtime, and a negative elapsed value counts as
        // expired. E.g. start 1000, duration 500 and now 1600 give 600 > 500, so the time has
        // expired.
        return elapsed < 0 || elapsed > duration;
    }

    @Override
    public String getTimeZoneId()
    {
        return TimeZone.getDefault().getID();
    }

    @Override
    public void reset()
    {
        clearState();
    }

    @Override
    public long getElapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }

    private long calcCurrentTime(long currentTimeMillis)
    {
        long elapsedRealtimeAtSync = this.elapsedRealtimeAtSync.get();
        long serverTimeAtSync = this.serverTimeAtSync.get();
        long timeMillisAtSync = this.timeMillisAtSync.get();

        if (elapsedRealtimeAtSync == 0 || serverTimeAtSync == 0 || timeMillisAtSync == 0) {
            return 0;
        }

        long currentElapsedRealtime = SystemClock.elapsedRealtime();
        long realtimeDiff = currentElapsedRealtime - elapsedRealtimeAtSync;

        long timeMillisDiff = currentTimeMillis - timeMillisAtSync;
        // Compares how far elapsed realtime and the wall clock moved since the sync. E.g. if both
        // moved 60,000 the check passes and the result is serverTimeAtSync + 60,000; a wall clock
        // that moved 660,000 against 60,000 elapsed clears the stored sync.
        boolean withInterval = isWithinInterval(realtimeDiff, timeMillisDiff);

        if (withInterval) {
            return serverTimeAtSync + realtimeDiff;
        } else {
            // Clearing also saves the zeros, so a rejected sync is not reloaded later.
            clearState();
            return 0;
        }
    }

    private boolean isWithinInterval(long time1, long time2)
    {
        return Math.abs(time1 - time2) <= MAX_INTERVAL_MS;
    }

    private void clearState()
    {
        elapsedRealtimeAtSync.set(0);
        timeMillisAtSync.set(0);
        serverTimeAtSync.set(0);
        saveState();
    }

    private void loadState()
    {
        elapsedRealtimeAtSync.set(prefs().getLong(KEY_ELAPSED_TIME, 0));
        timeMillisAtSync.set(prefs().getLong(KEY_SYSTEM_TIME_MILLIS, 0));
        serverTimeAtSync.set(prefs().getLong(KEY_SERVER_TIME, 0));
        synced.set(true);
    }

    private void saveState()
    {
        // Also removes two keys this class never writes, leaving only the three sync values in the
        // section.
        prefs().putLong(KEY_ELAPSED_TIME, elapsedRealtimeAtSync.get())
                .putLong(KEY_SYSTEM_TIME_MILLIS, timeMillisAtSync.get())
                .putLong(KEY_SERVER_TIME, serverTimeAtSync.get())
                .remove(KEY_TIME_INTERVAL)
                .remove(KEY_CURRENT_TIME)
                .commit();
    }

    @NonNull
    private SdkPreferences.PreferenceSection prefs()
    {
        return SdkPreferences.getInstance(CoreContext.getContext())
                .getSection("com.nornera.android.core.util.time.TimeProvider");
    }
}
