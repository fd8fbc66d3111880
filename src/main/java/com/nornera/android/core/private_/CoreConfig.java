/*
 * Immutable set of core SDK switches: a server timestamp and flags for request signing,
 * connectivity checks and job scheduling. Values arrive through CoreConfigBuilder, whose boxed
 * fields stay null until set. The builder constructor replaces each null with the matching static
 * default, and the no-argument constructor applies the same defaults directly. equals and hashCode
 * cover all four fields, so two configs built with identical settings are interchangeable as map
 * keys.
 */
package com.nornera.android.core.private_;

public class CoreConfig
{
    /**
     * Public and non-final, so other code can change this default; the change applies only to
     * configs constructed afterwards.
     */
    public static boolean DEFAULT_CONNECTIVITY_CHECK_ENABLED = true;

    private static boolean DEFAULT_REQUEST_SIGNING_ENABLED = true;

    private static boolean DEFAULT_JOB_SCHEDULER_ENABLED = false;

    private static long DEFAULT_SERVER_TIMESTAMP = 0L;

    private long serverTimestamp;

    private boolean requestSigningEnabled;

    private boolean connectivityCheckEnabled;

    private boolean jobSchedulerEnabled;

    /**
     * Fluent builder in which every setter returns this; passing null restores the default for
     * that field at build time.
     */
    public static class CoreConfigBuilder
    {
        private Long serverTimestamp;

        private Boolean requestSigningEnabled;

        private Boolean connectivityCheckEnabled;

        private Boolean jobSchedulerEnabled;

        public CoreConfigBuilder() { }

        public CoreConfigBuilder setServerTimestamp(Long serverTimestamp)
        {
            this.serverTimestamp = serverTimestamp;
            return this;
        }

        public CoreConfigBuilder setRequestSigningEnabled(Boolean requestSigningEnabled)
        {
            this.requestSigningEnabled = requestSigningEnabled;
            return this;
        }

        public CoreConfigBuilder setConnectivityCheckEnabled(Boolean connectivityCheckEnabled)
        {
            this.connectivityCheckEnabled = connectivityCheckEnabled;
            return this;
        }

        public CoreConfigBuilder setJobSchedulerEnabled(Boolean jobSchedulerEnabled) {
            this.jobSchedulerEnabled = jobSchedulerEnabled;
            return this;
        }

        /**
         * Each call creates a new CoreConfig, so one builder can produce several separate
         * instances.
         */
        public CoreConfig build()
        {
            return new CoreConfig(this);
        }
    }

    /**
     * Unboxes each non-null builder value and gives nulls the defaults. For example, an empty
     * builder gives timestamp 0, signing true, connectivity check true and job scheduler false.
     */
    public CoreConfig(CoreConfigBuilder coreConfigBuilder)
    {
        this.serverTimestamp = coreConfigBuilder.serverTimestamp != null ?
                coreConfigBuilder.serverTimestamp :
                DEFAULT_SERVER_TIMESTAMP;

        this.requestSigningEnabled = coreConfigBuilder.requestSigningEnabled != null ?
                coreConfigBuilder.requestSigningEnabled :
                DEFAULT_REQUEST_SIGNING_ENABLED;

        this.connectivityCheckEnabled = coreConfigBuilder.connectivityCheckEnabled != null ?
                coreConfigBuilder.connectivityCheckEnabled :
                DEFAULT_CONNECTIVITY_CHECK_ENABLED;

        this.jobSchedulerEnabled = coreConfigBuilder.jobSchedulerEnabled != null ?
                coreConfigBuilder.jobSchedulerEnabled :
                DEFAULT_JOB_SCHEDULER_ENABLED;
    }

    public CoreConfig() {
        this.serverTimestamp = DEFAULT_SERVER_TIMESTAMP;
        this.requestSigningEnabled = DEFAULT_REQUEST_SIGNING_ENABLED;
        this.connectivityCheckEnabled = DEFAULT_CONNECTIVITY_CHECK_ENABLED;
        this.jobSchedulerEnabled = DEFAULT_JOB_SCHEDULER_ENABLED;
    }

    // //////////////////////////////////////////////////////////////////////
    // //// Equals and hashCode
    // //////////////////////////////////////////////////////////////////////

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        // The getClass comparison means a subclass instance never equals a plain CoreConfig.
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        CoreConfig that = (CoreConfig) o;

        if (serverTimestamp != that.serverTimestamp)
        {
            return false;
        }
        if (requestSigningEnabled != that.requestSigningEnabled)
        {
            return false;
        }
        if (connectivityCheckEnabled != that.connectivityCheckEnabled)
        {
            return false;
        }
        return jobSchedulerEnabled == that.jobSchedulerEnabled;

    }

    @Override
    public int hashCode()
    {
        // Example with the defaults: timestamp 0 gives 0, then 31*0+1 = 1 for signing, 31*1+1 = 32
        // for the connectivity check, and 31*32+0 = 992 for the disabled job scheduler.
        int result = (int) (serverTimestamp ^ (serverTimestamp >>> 32));
        result = 31 * result + (requestSigningEnabled ? 1 : 0);
        result = 31 * result + (connectivityCheckEnabled ? 1 : 0);
        result = 31 * result +  (jobSchedulerEnabled ? 1 : 0);
        return result;
    }

    @Override
    public String toString()
    {
        return "CoreConfig{" +
                "serverTimestamp=" + serverTimestamp + 
                ", requestSigningEnabled=" + requestSigningEnabled +
                ", connectivityCheckEnabled=" + connectivityCheckEnabled +
                ", jobSchedulerEnabled=" + jobSchedulerEnabled +
                '}';
    }

    public long getServerTimestamp()
    {
        return serverTimestamp;
    }

    public boolean isConnectivityCheckEnabled()
    {
        return connectivityCheckEnabled;
    }

    public boolean isRequestSigningEnabled()
    {
        return requestSigningEnabled;
    }

    public boolean isJobSchedulerEnabled() { return jobSchedulerEnabled; }
}
