/*
 * Robolectric tests of the configuration models. Each model written to JSON and read back must
 * equal the original. A PersistedConfigModel saved through SdkPreferences must be restored by a
 * new instance, and removed by clear. A version 0 top-level opt_out flag must move into the
 * privacy config. ConfigLimits must clamp refresh times only when they fall out of range. reset
 * runs before and after each test, releasing SdkPreferences and CoreContext so saved values never
 * leak between tests.
 */
package com.nornera.android.core.private_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.nornera.android.core.CoreContext;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ConfigModelsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Non-default values for every flag, so a round trip that dropped a field would no longer be
     * equal.
     */
    private final CoreConfig core = new CoreConfig.CoreConfigBuilder().setServerTimestamp(99L)
            .setRequestSigningEnabled(false).setConnectivityCheckEnabled(false)
            .setJobSchedulerEnabled(true).build();

    /**
     * 7,200,000 ms is 2 hours and 1,800,000 ms is 30 minutes. Both lie inside the limits checked
     * in limitsClampOnlyOutOfRangeTimes.
     */
    private final ConfigHandlerConfig times = new ConfigHandlerConfig(7200000L, 1800000L);

    /** A stored configuration, as a caller of PersistedConfigModel would define one. */
    private static class StoredConfig extends PersistedConfigModel {
        StoredConfig(Context context, int version) {
            super(context, version);
        }

        @Override
        public String getUniqueName() {
            return "StoredConfig";
        }
    }

    /** A configuration of the BaseSdkConfig kind with its builder, as a caller would write it. */
    private static class Config extends BaseSdkConfig {
        Config(Builder builder) {
            super(builder);
        }

        @Override
        public Builder toBuilder() {
            return new Builder().setTimestamp(timestamp).setCoreConfig(coreConfig)
                    .setConfigHandlerConfig(configHandlerConfig).setPrivacyConfig(privacyConfig);
        }
    }

    /**
     * build returns the builder itself, and create makes the Config. This is why the result of
     * clamp can be cast to Builder.
     */
    private static class Builder extends BaseSdkConfig.SdkConfigBuilder<Builder> {
        @Override
        public Builder build() {
            return this;
        }

        Config create() {
            return new Config(this);
        }
    }

    @Before
    @After
    public void reset() {
        SdkPreferences.release(context);
        CoreContext.reset();
    }

    @Test
    public void configModelsRoundTripThroughTheirJson() throws Exception {
        // Each numeric setting gets its own value from 1 to 7, so two fields swapped in the JSON
        // would break equality.
        AnalyticsConfig analytics = new AnalyticsConfig.AnalyticsConfigBuilder().setLimitWWANSize(1)
                .setTentativeTransmissionsInterval(2L).setMinimumFreeSpaceRequired(3L).setMaxMemorySize(4)
                .setMaxFileSize(5L).setMaxDatabaseRows(6).setEnabled(false).setV2Enabled(false)
                .setMaxRequestSize(7L).setEventConfigs(Collections.singletonMap("buy",
                        new EventConfig.EventConfigBuilder().setPriority(2).setForced(true)
                                .setRealTime(true).setEnabled(false).build()))
                .build();
        assertEquals(analytics, new SdkConfig(new SdkConfig(analytics).parseToJSON()).toConfig());

        assertEquals(core, new FeatureConfig(new FeatureConfig(core).parseToJSON()).toConfig());

        PrivacyConfig privacy = new PrivacyConfig(true, new HashSet<>(Arrays.asList("FR", "DE")));
        PrivacyConfig privacyRead = new PrivacyConfigModel(new PrivacyConfigModel(privacy).parseToJSON())
                .toPrivacyConfig();
        assertTrue(privacyRead.isOptOut());
        assertEquals(privacy.getDisabledCountryIsos(), privacyRead.getDisabledCountryIsos());

        assertEquals(times, new TimeRecord(new TimeRecord(times).parseToJSON()).toRange());

        AppConfig named = new AppConfig();
        named.appId = "app-1";
        AppConfig namedRead = new AppConfig();
        // fromJson fills the AppConfig passed to it rather than returning a new one.
        AppConfigJson.fromJson(namedRead, AppConfigJson.toJson(named));
        assertEquals("app-1", namedRead.appId);
    }

    @Test
    public void persistedConfigIsRestoredByANewInstance() {
        StoredConfig config = new StoredConfig(context, 1);
        config.timestamp = 5L;
        config.lastUpdateTs = 6L;
        config.coreConfig = new FeatureConfig(core);
        config.channelConfig = new TimeRecord(times);
        config.privacyConfig = new PrivacyConfigModel(new PrivacyConfig(true, null));
        // save reports success with true.
        assertTrue(config.save(context));

        // Clearing the cache makes the next instance read the stored values rather than cached
        // ones.
        SdkPreferences.getInstance(context).clearCache();
        StoredConfig read = new StoredConfig(context, 1);
        assertEquals(Long.valueOf(5), read.getTimestamp());
        assertEquals(6L, read.lastUpdateTs);
        assertEquals(core, read.coreConfig.toConfig());
        assertEquals(times, read.channelConfig.toRange());
        assertTrue(read.privacyConfig.toPrivacyConfig().isOptOut());

        // After clear, both this instance and a new one have no timestamp.
        assertTrue(read.clear(context));
        assertNull(read.getTimestamp());
        assertNull(new StoredConfig(context, 1).getTimestamp());
    }

    @Test
    public void versionZeroOptOutMovesIntoThePrivacyConfig() {
        // Writes a version 0 config whose JSON has an extra top-level opt_out flag.
        StoredConfig old = new StoredConfig(context, 0) {
            @Override
            public JSONObject parseToJSON() throws StorageException {
                try {
                    return super.parseToJSON().put("opt_out", true);
                } catch (JSONException e) {
                    throw new StorageException("old", e);
                }
            }
        };
        assertTrue(old.save(context));

        // A version 1 instance finds the flag in its privacy config. It still finds it after the
        // cache is cleared, so the moved value was saved.
        assertTrue(new StoredConfig(context, 1).privacyConfig.toPrivacyConfig().isOptOut());
        SdkPreferences.getInstance(context).clearCache();
        assertTrue(new StoredConfig(context, 1).privacyConfig.toPrivacyConfig().isOptOut());
    }

    @Test
    public void limitsClampOnlyOutOfRangeTimes() {
        ConfigLimits limits = new ConfigLimits();
        // 60,000 ms (1 minute) and 1,000 ms (1 second) are too low; they are clamped up to 1 hour
        // and 15 minutes. 30 days for both is too high and is clamped down to 7 days each.
        Config low = new Builder().setConfigHandlerConfig(new ConfigHandlerConfig(60000L, 1000L)).create();
        Config high = new Builder().setConfigHandlerConfig(
                new ConfigHandlerConfig(TimeUnit.DAYS.toMillis(30), TimeUnit.DAYS.toMillis(30))).create();
        Config inside = new Builder().setConfigHandlerConfig(times).create();

        assertFalse(limits.isValid(low));
        assertEquals(new ConfigHandlerConfig(TimeUnit.HOURS.toMillis(1), TimeUnit.MINUTES.toMillis(15)),
                ((Builder) limits.clamp(low)).create().getConfigHandlerConfig());
        assertEquals(new ConfigHandlerConfig(TimeUnit.DAYS.toMillis(7), TimeUnit.DAYS.toMillis(7)),
                ((Builder) limits.clamp(high)).create().getConfigHandlerConfig());
        assertTrue(limits.isValid(inside));
        // A config already inside the limits keeps the very same ConfigHandlerConfig object.
        assertSame(times, ((Builder) limits.clamp(inside)).create().getConfigHandlerConfig());
        // A null config is invalid, and clamping it returns null.
        assertFalse(limits.isValid(null));
        assertNull(limits.clamp(null));
    }
}
