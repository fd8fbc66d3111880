/*
 * Per-event settings: a numeric priority and flags for enabled, forced and real-time handling.
 * Instances can only be made through EventConfigBuilder because the constructor is private, and
 * any builder field left null takes the matching static default. AnalyticsConfig reads these
 * values when it groups event names by priority and answers its per-event flag checks.
 */
package com.nornera.android.core.private_;

public class EventConfig
{
    /**
     * Also the priority that AnalyticsConfig assigns when a map entry holds a null EventConfig.
     */
    public static int DEFAULT_PRIORITY = 0;

    public static boolean DEFAULT_FORCED = false;

    public static boolean DEFAULT_REAL_TIME = false;

    public static boolean DEFAULT_ENABLED = true;

    private int priority;

    private boolean enabled;

    private boolean forced;

    private boolean realTime;

    /**
     * Boxed fields tell "unset" (null) apart from an explicit false or 0.
     */
    public static class EventConfigBuilder
    {
        private Integer priority;

        private Boolean forced;

        private Boolean realTime;

        private Boolean enabled;

        public EventConfigBuilder() { }

        public EventConfigBuilder setPriority(Integer priority)
        {
            this.priority = priority;
            return this;
        }

        public EventConfigBuilder setForced(Boolean forced)
        {
            this.forced = forced;
            return this;
        }

        public EventConfigBuilder setRealTime(Boolean realTime)
        {
            this.realTime = realTime;
            return this;
        }

        public EventConfigBuilder setEnabled(Boolean enabled)
        {
            this.enabled = enabled;
            return this;
        }

        public EventConfig build()
        {
            return new EventConfig(this);
        }
    }

    /**
     * Null builder fields resolve to defaults here, not in the setters.
     */
    private EventConfig(EventConfigBuilder builder)
    {
        this.priority = builder.priority != null ?
                builder.priority :
                DEFAULT_PRIORITY;

        this.enabled = builder.enabled != null ?
                builder.enabled :
                DEFAULT_ENABLED;

        this.forced = builder.forced != null ?
                builder.forced :
                DEFAULT_FORCED;

        this.realTime = builder.realTime != null ?
                builder.realTime :
                DEFAULT_REAL_TIME;
    }


    public int getPriority()
    {
        return priority;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public boolean isForced()
    {
        return forced;
    }

    public boolean isRealTime()
    {
        return realTime;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (!(o instanceof EventConfig))
        {
            return false;
        }

        EventConfig that = (EventConfig) o;

        if (priority != that.priority)
        {
            return false;
        }
        if (enabled != that.enabled)
        {
            return false;
        }
        if (forced != that.forced)
        {
            return false;
        }
        return realTime == that.realTime;

    }

    @Override
    public int hashCode()
    {
        // With the defaults (priority 0, enabled true, the others false) the steps give 0, then 1,
        // then 31, then 961.
        int result = priority;
        result = 31 * result + (enabled ? 1 : 0);
        result = 31 * result + (forced ? 1 : 0);
        result = 31 * result + (realTime ? 1 : 0);
        return result;
    }

    @Override
    public String toString()
    {
        return "EventConfig{" +
                "priority=" + priority +
                ", enabled=" + enabled +
                ", forced=" + forced +
                ", realTime=" + realTime +
                '}';
    }
}
