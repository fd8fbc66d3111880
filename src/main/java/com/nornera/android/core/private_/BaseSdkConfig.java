/*
 * Shared base for SDK configuration snapshots, holding a timestamp plus core, config-handler and
 * privacy sub-configs. Subclasses supply a builder that extends SdkConfigBuilder. The constructor
 * copies each builder field and substitutes a default object, or a zero timestamp, for any field
 * left null, so a freshly built instance holds no null field. toBuilder is left to subclasses,
 * while equals, hashCode and toString cover the same four fields.
 */
package com.nornera.android.core.private_;

public abstract class BaseSdkConfig
{
    private static final long DEFAULT_TIMESTAMP = 0L;

    protected long timestamp;

    protected CoreConfig coreConfig;

    protected ConfigHandlerConfig configHandlerConfig;

    protected PrivacyConfig privacyConfig;

    /**
     * Boxed fields let null mean "not set", which the BaseSdkConfig constructor turns into a
     * default.
     */
    public static abstract class SdkConfigBuilder<T extends SdkConfigBuilder>
    {
        private Long timestamp;

        private CoreConfig coreConfig;

        private ConfigHandlerConfig configHandlerConfig;

        private PrivacyConfig privacyConfig;

        /**
         * Typed as T rather than as a config; each setter below returns its result, so the
         * subclass decides what a chained setter call yields.
         */
        public abstract T build();

        /**
         * Stores the value and returns build(); passing null clears an earlier value, so the
         * default of 0 is used.
         */
        public T setTimestamp(Long timestamp)
        {
            this.timestamp = timestamp;
            return build();
        }

        public T setCoreConfig(CoreConfig coreConfig)
        {
            this.coreConfig = coreConfig;
            return build();
        }

        public T setConfigHandlerConfig(ConfigHandlerConfig configHandlerConfig)
        {
            this.configHandlerConfig = configHandlerConfig;
            return build();
        }

        public T setPrivacyConfig(PrivacyConfig privacyConfig)
        {
            this.privacyConfig = privacyConfig;
            return build();
        }
    }

    public BaseSdkConfig(SdkConfigBuilder builder)
    {
        this.timestamp = builder.timestamp != null ?
                builder.timestamp :
                DEFAULT_TIMESTAMP;

        // The default core config comes from an empty CoreConfigBuilder, so all four of its fields
        // take CoreConfig's defaults.
        this.coreConfig = builder.coreConfig != null ?
                builder.coreConfig :
                new CoreConfig.CoreConfigBuilder().build();

        this.configHandlerConfig = builder.configHandlerConfig != null ?
                builder.configHandlerConfig :
                new ConfigHandlerConfig();

        // The no-argument PrivacyConfig keeps opt-out false and leaves its disabled-country set
        // null.
        this.privacyConfig = builder.privacyConfig != null ?
                builder.privacyConfig :
                new PrivacyConfig();
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public CoreConfig getCoreConfig()
    {
        return coreConfig;
    }

    public ConfigHandlerConfig getConfigHandlerConfig()
    {
        return configHandlerConfig;
    }

    public PrivacyConfig getPrivacyConfig()
    {
        return privacyConfig;
    }

    public abstract SdkConfigBuilder toBuilder();

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        // Accepts any BaseSdkConfig subtype; only the four shared fields are compared.
        if (!(o instanceof BaseSdkConfig))
        {
            return false;
        }

        BaseSdkConfig sdkConfig = (BaseSdkConfig) o;

        if (timestamp != sdkConfig.timestamp)
        {
            return false;
        }
        if (coreConfig != null ? !coreConfig.equals(sdkConfig.coreConfig) : sdkConfig.coreConfig != null)
        {
            return false;
        }
        if (configHandlerConfig != null ? !configHandlerConfig.equals(sdkConfig.configHandlerConfig) : sdkConfig.configHandlerConfig != null)
        {
            return false;
        }
        return privacyConfig != null ? privacyConfig.equals(sdkConfig.privacyConfig) : sdkConfig.privacyConfig == null;

    }

    @Override
    public int hashCode()
    {
        // Folds the 64-bit timestamp into an int by XOR of its high and low halves. It then mixes
        // in each sub-config's hash with the usual 31 multiplier, using 0 for null.
        int result = (int) (timestamp ^ (timestamp >>> 32));
        result = 31 * result + (coreConfig != null ? coreConfig.hashCode() : 0);
        result = 31 * result + (configHandlerConfig != null ? configHandlerConfig.hashCode() : 0);
        result = 31 * result + (privacyConfig != null ? privacyConfig.hashCode() : 0);
        return result;
    }

    @Override
    public String toString()
    {
        return "SdkConfig{" +
                "timestamp=" + timestamp +
                ", coreConfig=" + coreConfig +
                ", configHandlerConfig=" + configHandlerConfig +
                ", privacyConfig=" + privacyConfig +
                '}';
    }
}
