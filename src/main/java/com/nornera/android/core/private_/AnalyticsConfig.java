package com.nornera.android.core.private_;

import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Model class for the analytics configuration.
 * 
 */
public class AnalyticsConfig
{
	// //////////////////////////////////////////////////////////////////////
	// //// Default Values
	// //////////////////////////////////////////////////////////////////////

	/**
	 * The default limit for WWAN connections.
	 * 
	 * 30 kB
	 */
	private static final int DEFAULT_LIMIT_WWAN_SIZE = 30720;

	/**
	 * The default tentative transmissions interval. This is the default time
	 * between attempts of data transmission.
	 * 
	 * 24 hours
	 */
	private static final long DEFAULT_TENTATIVE_TRANSMISSIONS_INTERVAL = 86400000L;

	/**
	 * The default minimum amount of free space required in the device's storage.
	 * 
	 * 10 MB
	 */
	private static final long DEFAULT_MINIMUM_FREE_SPACE = 1024 * 1024 * 10L;

	/**
	 * The default number of most recent rows held in memory.
	 */
	private static final int DEFAULT_MAX_MEMORY_SIZE = 10;

	/**
	 * The default maximum file size.
	 * 
	 * 1 MB
	 */
	private static final long DEFAULT_MAX_FILE_SIZE = 1024 * 1024;

	/**
	 * The default maximum number of data rows.
	 */
	private static final int DEFAULT_MAX_DATABASE_ROWS = 500;


	/**
	 * The default enabled value.
	 */
	private static final boolean DEFAULT_ENABLED = true;

	/**
	 * V2 defaults on, like enabled.
	 */
	private static final boolean DEFAULT_V2_ENABLED = true;

	/**
	 * Shared by every instance built without event configs; mutating the returned map from any one
	 * affects all others.
	 */
	private static final Map<String, EventConfig> DEFAULT_EVENT_CONFIGS = new HashMap<>();

	/**
	 * The default maximum size for each request is 300 kB.
	 */
	private static final long DEFAULT_MAX_REQUEST_SIZE = 300 * 1024;

	private int limitWWANSize;

	private long tentativeTransmissionsInterval;

	private long minimumFreeSpaceRequired;

	private int maxMemorySize;

	private long maxFileSize;

	private int maxDatabaseRows;

	@VisibleForTesting
	public boolean enabled;

	@VisibleForTesting
	private boolean v2Enabled;

	private Map<String, EventConfig> eventConfigs;

	private long maxRequestSize;

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		if (o == null || getClass() != o.getClass())
		{
			return false;
		}

		AnalyticsConfig that = (AnalyticsConfig) o;

		if (limitWWANSize != that.limitWWANSize)
		{
			return false;
		}
		if (tentativeTransmissionsInterval != that.tentativeTransmissionsInterval)
		{
			return false;
		}
		if (minimumFreeSpaceRequired != that.minimumFreeSpaceRequired)
		{
			return false;
		}
		if (maxMemorySize != that.maxMemorySize)
		{
			return false;
		}
		if (maxFileSize != that.maxFileSize)
		{
			return false;
		}
		if (maxDatabaseRows != that.maxDatabaseRows)
		{
			return false;
		}
		if (enabled != that.enabled)
		{
			return false;
		}
		if (v2Enabled != that.v2Enabled)
		{
			return false;
		}
		if (maxRequestSize != that.maxRequestSize)
		{
			return false;
		}
		// Map equality compares EventConfig values through EventConfig.equals.
		return eventConfigs != null ? eventConfigs.equals(that.eventConfigs) : that.eventConfigs == null;

	}

	@Override
	public int hashCode()
	{
		int result = limitWWANSize;
		// Folding the upper 32 bits into the lower ones, as Long.hashCode does, keeps long fields
		// from losing their high bits.
		result = 31 * result + (int)(tentativeTransmissionsInterval ^ (tentativeTransmissionsInterval >>> 32));
		result = 31 * result + (int)(minimumFreeSpaceRequired ^ (minimumFreeSpaceRequired >>> 32));
		result = 31 * result + maxMemorySize;
		result = 31 * result + (int)(maxFileSize ^ (maxFileSize >>> 32));
		result = 31 * result + maxDatabaseRows;
		result = 31 * result + (enabled ? 1 : 0);
		result = 31 * result + (v2Enabled ? 1 : 0);
		result = 31 * result + (eventConfigs != null ? eventConfigs.hashCode() : 0);
		result = 31 * result + (int)(maxRequestSize ^ (maxRequestSize >>> 32));
		return result;
	}

	public AnalyticsConfig()
	{
		reset();
	}

	/**
	 * Each null builder field takes its default, so an empty builder yields the same state as
	 * reset.
	 */
	public AnalyticsConfig(AnalyticsConfigBuilder analyticsConfigBuilder)
	{
		this.limitWWANSize = analyticsConfigBuilder.limitWWANSize != null ?
				analyticsConfigBuilder.limitWWANSize :
				DEFAULT_LIMIT_WWAN_SIZE;

		this.tentativeTransmissionsInterval = analyticsConfigBuilder.tentativeTransmissionsInterval != null ?
				analyticsConfigBuilder.tentativeTransmissionsInterval :
				DEFAULT_TENTATIVE_TRANSMISSIONS_INTERVAL;

		this.minimumFreeSpaceRequired = analyticsConfigBuilder.minimumFreeSpaceRequired != null ?
				analyticsConfigBuilder.minimumFreeSpaceRequired :
				DEFAULT_MINIMUM_FREE_SPACE;

		this.maxMemorySize = analyticsConfigBuilder.maxMemorySize != null ?
				analyticsConfigBuilder.maxMemorySize :
				DEFAULT_MAX_MEMORY_SIZE;

		this.maxFileSize = analyticsConfigBuilder.maxFileSize != null ?
				analyticsConfigBuilder.maxFileSize :
				DEFAULT_MAX_FILE_SIZE;

		this.maxDatabaseRows = analyticsConfigBuilder.maxDatabaseRows != null ?
				analyticsConfigBuilder.maxDatabaseRows :
				DEFAULT_MAX_DATABASE_ROWS;

		this.enabled = analyticsConfigBuilder.enabled != null ?
				analyticsConfigBuilder.enabled :
				DEFAULT_ENABLED;

		this.v2Enabled = analyticsConfigBuilder.v2Enabled != null ?
				analyticsConfigBuilder.v2Enabled :
				DEFAULT_V2_ENABLED;

		this.maxRequestSize = analyticsConfigBuilder.maxRequestSize != null ?
				analyticsConfigBuilder.maxRequestSize :
				DEFAULT_MAX_REQUEST_SIZE;

		this.eventConfigs = analyticsConfigBuilder.eventConfigs != null ?
				analyticsConfigBuilder.eventConfigs :
				DEFAULT_EVENT_CONFIGS;
	}

	/**
	 * Round-trips every field, so toBuilder().build() equals this instance.
	 */
	public AnalyticsConfigBuilder toBuilder()
	{
		return new AnalyticsConfigBuilder()
				.setLimitWWANSize(this.limitWWANSize)
				.setTentativeTransmissionsInterval(this.tentativeTransmissionsInterval)
				.setMinimumFreeSpaceRequired(this.minimumFreeSpaceRequired)
				.setMaxMemorySize(this.maxMemorySize)
				.setMaxFileSize(this.maxFileSize)
				.setMaxDatabaseRows(this.maxDatabaseRows)
				.setEnabled(this.enabled)
				.setV2Enabled(this.v2Enabled)
				.setMaxRequestSize(this.maxRequestSize)
				.setEventConfigs(this.eventConfigs);
	}

	public void reset()
	{
		this.limitWWANSize = DEFAULT_LIMIT_WWAN_SIZE;
		this.tentativeTransmissionsInterval = DEFAULT_TENTATIVE_TRANSMISSIONS_INTERVAL;
		this.minimumFreeSpaceRequired = DEFAULT_MINIMUM_FREE_SPACE;
		this.maxMemorySize = DEFAULT_MAX_MEMORY_SIZE;
		this.maxFileSize = DEFAULT_MAX_FILE_SIZE;
		this.maxDatabaseRows = DEFAULT_MAX_DATABASE_ROWS;
		this.enabled = DEFAULT_ENABLED;
		this.v2Enabled = DEFAULT_V2_ENABLED;
		this.maxRequestSize = DEFAULT_MAX_REQUEST_SIZE;
		this.eventConfigs = DEFAULT_EVENT_CONFIGS;
	}

	// //////////////////////////////////////////////////////////////////////
	// //// Accessor methods
	// //////////////////////////////////////////////////////////////////////

	/**
	 * For internal use only.
	 * 
	 * Returns the limit of bytes that can be send over WWAN per request
	 * 
	 * @return the limit of bytes that can be send over WWAN per request
	 */
	public int getLimitWWANSize()
	{
		return this.limitWWANSize;
	}

	/**
	 * For internal use only.
	 * 
	 * Returns the tentative transmissions interval in milliseconds.
	 * 
	 * @return the tentative transmissions interval in milliseconds
	 */
	public long getTentativeTransmissionsInterval()
	{
		return this.tentativeTransmissionsInterval;
	}

	/**
	 * For internal use only.
	 * 
	 * Returns the minimum free space required, in bytes.
	 * 
	 * @return the minimum free space required, in bytes
	 */
	public long getMinimumFreeSpaceRequired()
	{
		return this.minimumFreeSpaceRequired;
	}

	/**
	 * For internal use only.
	 * 
	 * Returns the number of most recent rows held in memory.
	 * 
	 * @return the number of most recent rows held in memory.
	 */
	public int getMaxMemorySize()
	{
		return this.maxMemorySize;
	}

	/**
	 * For internal use only.
	 * 
	 * Returns the maximum file size.
	 * 
	 * @return the maximum file size.
	 */
	public long getMaxFileSize()
	{
		return this.maxFileSize;
	}

	/**
	 * For internal use only.
	 * 
	 * Returns the maximum number of data rows.
	 * 
	 * @return the maximum number of data rows
	 */
	public int getMaxDatabaseRows()
	{
		return this.maxDatabaseRows;
	}

	/**
	 * Returns whether this configuration is enabled.
	 *
	 * @return true if enabled, false otherwise
	 */
	public boolean isEnabled()
	{
		return this.enabled;
	}

	/**
	 * Returns the maximum size (in bytes) of each request.
	 *
	 * @return the maximum size (in bytes) of each request
	 */
	public long getMaxRequestSize()
	{
		return this.maxRequestSize;
	}

	/**
	 * Returns whether V2 is enabled.
	 *
	 * @return true if V2 is enabled, false otherwise
	 */
	public boolean isV2Enabled()
	{
		return this.v2Enabled;
	}

	public Map<String, EventConfig> getEventConfigs()
	{
		return eventConfigs;
	}

	@VisibleForTesting
	public void setEventConfigs(Map<String, EventConfig> eventConfigs)
	{
		this.eventConfigs = eventConfigs;
	}

	/**
	 * Unlike the isEvent methods, this assumes eventConfigs and every value are non-null; a null
	 * value throws NullPointerException.
	 */
	public List<String> getForcedEvents()
	{
		List<String> forcedEvents = new ArrayList<>();
		for (Map.Entry<String,EventConfig> entry : eventConfigs.entrySet()) {
			if (entry.getValue().isForced()) {
				forcedEvents.add(entry.getKey());
			}
		}
		return forcedEvents;
	}

	/**
	 * Gives all event names grouped by priority, in ascending priority order.
	 * @return Returns event names grouped by priority.
	 */
	public List<List<String>> getEventNamesByPriority()
	{
		// TreeMap keeps keys in ascending order, so the result lists lowest priority groups first;
		// for priorities 2, 0, 2 it yields [[p0 events], [p2 events]].
		SortedMap<Integer,List<String>> eventsMap = new TreeMap<>();

		for (String eventName : eventConfigs.keySet()) {
			EventConfig eventConfig = eventConfigs.get(eventName);
			// A null entry is grouped as DEFAULT_PRIORITY, which is 0.
			int eventPriority = eventConfig != null ? eventConfig.getPriority() : EventConfig.DEFAULT_PRIORITY;

			if (!eventsMap.containsKey(eventPriority)) {
				eventsMap.put(eventPriority, new ArrayList<String>());
			}
			List<String> events = eventsMap.get(eventPriority);
			if (events != null) {
				events.add(eventName);
			}
		}
		// With no events the result is an empty list.
		return new ArrayList<>(eventsMap.values());
	}

	/**
	 * An unknown event, a null entry or a null map falls back to EventConfig.DEFAULT_REAL_TIME.
	 */
	public boolean isEventRealTime(String eventName)
	{
		EventConfig eventConfig;
		if (eventConfigs != null &&
				null != (eventConfig = eventConfigs.get(eventName))) {
			return eventConfig.isRealTime();
		}
		return EventConfig.DEFAULT_REAL_TIME;
	}

	/**
	 * Unknown events count as enabled, since EventConfig.DEFAULT_ENABLED is true.
	 */
	public boolean isEventEnabled(String eventName)
	{
		EventConfig eventConfig;
		if (eventConfigs != null &&
				null != (eventConfig = eventConfigs.get(eventName))) {
			return eventConfig.isEnabled();
		}
		return EventConfig.DEFAULT_ENABLED;
	}

	public boolean isEventForced(String eventName)
	{
		EventConfig eventConfig;
		if (eventConfigs != null &&
				null != (eventConfig = eventConfigs.get(eventName))) {
			return eventConfig.isForced();
		}
		return EventConfig.DEFAULT_FORCED;
	}

	/**
	 * All fields are boxed so that null can mean unset and take the default in build.
	 */
	public static class AnalyticsConfigBuilder {

		private Integer limitWWANSize;

		private Long tentativeTransmissionsInterval;

		private Long minimumFreeSpaceRequired;

		private Integer maxMemorySize;

		private Long maxFileSize;

		private Integer maxDatabaseRows;

		private Boolean enabled;

		private Boolean v2Enabled;

		private Long maxRequestSize;

		private Map<String, EventConfig> eventConfigs;

		public AnalyticsConfigBuilder() {};

		public AnalyticsConfigBuilder setLimitWWANSize(Integer limitWWANSize) {
			this.limitWWANSize = limitWWANSize;
			return this;
		}

		public AnalyticsConfigBuilder setTentativeTransmissionsInterval(Long tentativeTransmissionsInterval) {
			this.tentativeTransmissionsInterval = tentativeTransmissionsInterval;
			return this;
		}

		public AnalyticsConfigBuilder setMinimumFreeSpaceRequired(Long minimumFreeSpaceRequired) {
			this.minimumFreeSpaceRequired = minimumFreeSpaceRequired;
			return this;
		}

		public AnalyticsConfigBuilder setMaxMemorySize(Integer maxMemorySize) {
			this.maxMemorySize = maxMemorySize;
			return this;
		}

		public AnalyticsConfigBuilder setMaxFileSize(Long maxFileSize) {
			this.maxFileSize = maxFileSize;
			return this;
		}

		public AnalyticsConfigBuilder setMaxDatabaseRows(Integer maxDatabaseRows) {
			this.maxDatabaseRows = maxDatabaseRows;
			return this;
		}

		public AnalyticsConfigBuilder setEnabled(Boolean enabled) {
			this.enabled = enabled;
			return this;
		}

		public AnalyticsConfigBuilder setV2Enabled(Boolean v2Enabled) {
			this.v2Enabled = v2Enabled;
			return this;
		}

		public AnalyticsConfigBuilder setMaxRequestSize(Long maxRequestSize) {
			this.maxRequestSize = maxRequestSize;
			return this;
		}

		public AnalyticsConfigBuilder setEventConfigs(Map<String,EventConfig> eventConfigs) {
			this.eventConfigs = eventConfigs;
			return this;
		}

		public AnalyticsConfig build() {
			return new AnalyticsConfig(this);
		}
	}

	@Override
	public @NonNull String toString()
	{
		return "AnalyticsConfig{" +
				"limitWWANSize=" + limitWWANSize +
				", tentativeTransmissionsInterval=" + tentativeTransmissionsInterval +
				", minimumFreeSpaceRequired=" + minimumFreeSpaceRequired +
				", maxMemorySize=" + maxMemorySize +
				", maxFileSize=" + maxFileSize +
				", maxDatabaseRows=" + maxDatabaseRows +
				", enabled=" + enabled +
				", v2Enabled=" + v2Enabled +
				", eventConfigs=" + eventConfigs +
				", maxRequestSize=" + maxRequestSize +
				'}';
	}
}
