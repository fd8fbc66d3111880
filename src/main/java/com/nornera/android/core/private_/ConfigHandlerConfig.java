package com.nornera.android.core.private_;

import java.util.concurrent.TimeUnit;

/**
 * Holds the config handler configuration: the self update time and the backoff time.
 */
public class ConfigHandlerConfig
{
    /**
     * The default time interval between self updates.
     */
    public static long DEFAULT_SELF_UPDATE_TIME = TimeUnit.DAYS.toMillis(1);

    /**
     * The default backoff time.
     */
    public static final long DEFAULT_BACKOFF_TIME = TimeUnit.HOURS.toMillis(2);


    /**
     * The time interval to wait for a self-scheduled update.
     */
    private long selfUpdateTime;


    /**
     * The backoff time.
     */
    private long backoffTime;

    /**
     * Creates a config with the default values.
     */
    public ConfigHandlerConfig()
    {
        this.selfUpdateTime = DEFAULT_SELF_UPDATE_TIME;
        this.backoffTime = DEFAULT_BACKOFF_TIME;
    }

    // //////////////////////////////////////////////////////////////////////
    // //// Accessor methods
    // //////////////////////////////////////////////////////////////////////

    /**
     * Returns the time interval between self updates.
     *
     * @return the time interval between self updates.
     */
    public long getSelfUpdateTime() {
        return selfUpdateTime;
    }

    /**
     * Returns the backoff time.
     *
     * @return the backoff time.
     */
    public long getBackoffTime() {
        return backoffTime;
    }

    // //////////////////////////////////////////////////////////////////////
    // //// Equals and HashCode
    // //////////////////////////////////////////////////////////////////////

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof lets subclasses compare equal to this class, unlike the getClass check used
        // in AnalyticsConfig.
        if (!(o instanceof ConfigHandlerConfig)) return false;

        ConfigHandlerConfig that = (ConfigHandlerConfig) o;

        if (selfUpdateTime != that.selfUpdateTime) return false;
        return backoffTime == that.backoffTime;

    }

    @Override
    public int hashCode()
    {
        int result = (int) (selfUpdateTime ^ (selfUpdateTime >>> 32));
        result = 31 * result + (int) (backoffTime ^ (backoffTime >>> 32));
        return result;
    }

    // //////////////////////////////////////////////////////////////////////
    // //// toString
    // //////////////////////////////////////////////////////////////////////

    @Override
    public String toString()
    {
        return "ConfigHandlerConfig{" +
                "selfUpdateTime=" + selfUpdateTime +
                ", backoffTime=" + backoffTime +
                '}';
    }

    /**
     * Null arguments take the defaults, so new ConfigHandlerConfig(null, null) equals new
     * ConfigHandlerConfig().
     */
    public ConfigHandlerConfig(Long selfUpdateTime, Long backoffTime)
    {
        this.selfUpdateTime = selfUpdateTime != null ? selfUpdateTime : DEFAULT_SELF_UPDATE_TIME;
        this.backoffTime = backoffTime != null ? backoffTime : DEFAULT_BACKOFF_TIME;
    }
}
