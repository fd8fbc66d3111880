/*
 * Checks that RequestParamsFactory.load fills a RequestParams from device and app state: session,
 * time, time zone, package, build and display values, app key, privacy status, telephony and
 * connectivity readings, and device and advertising ids. With collection denied, the ad, telephony
 * and connection fields stay null while the device id remains. load must run off the main thread,
 * so each test uses a single background executor; a direct call on the test thread must throw.
 * setUp fakes the Robolectric services, and tearDown restores the time zone and CoreContext.
 */
package com.nornera.android.core.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.nornera.android.core.CoreContext;
import com.nornera.android.core.CoreLogConfig;
import com.nornera.android.core.private_.PrivacyStatus;
import com.nornera.android.core.private_.ServerTimeTracker;
import com.nornera.android.core.private_.ValidationException;
import com.nornera.android.core.util.DisplayInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Collections;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RequestParamsFactoryTest {

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * One worker thread runs load off Robolectric's main thread. tearDown interrupts it if a load
     * is still hanging.
     */
    private final ExecutorService background = Executors.newSingleThreadExecutor();
    /**
     * Saved so the test that switches time zones cannot leak its zone into other tests.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "android-id-1");
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimCountryIso("es");
        shadowOf(telephony).setNetworkCountryIso("fr");
        shadowOf(telephony).setSimOperatorName("SimCarrier");
        shadowOf(telephony).setNetworkOperatorName("NetCarrier");
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected mobile LTE network, whose type and subtype constants appear as strings in
        // the loaded params.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() {
        background.shutdownNow();
        CoreContext.reset();
        TimeZone.setDefault(zone);
    }

    /**
     * The privacy stub's allowed flag gates collection. Its status string, "granted" or "denied",
     * comes back as the configFlags value.
     */
    private RequestParamsFactory<RequestParams> factory(final boolean allowed) {
        PrivacyStatus privacy = new PrivacyStatus() {
            @Override
            public boolean isDataCollectionAllowed() {
                return allowed;
            }

            @Override
            public String getStatus() {
                return allowed ? "granted" : "denied";
            }
        };
        @SuppressWarnings("unchecked")
        RequestParamsFactory<RequestParams> factory = new RequestParamsFactory.Builder<RequestParams>()
                .setProfileClass(RequestParams.class)
                .setAppKey("app-key")
                .setSession(new ServerTimeTracker(context))
                .setDisplayInfo(new DisplayInfo(context))
                .setFeatureConfig(privacy)
                .build();
        return factory;
    }

    private RequestParams loadInBackground(RequestParamsFactory<RequestParams> factory) throws Exception {
        // Waits at most 20 seconds, so a blocked load fails the test instead of hanging it.
        return background.submit(() -> factory.load(context)).get(20, TimeUnit.SECONDS);
    }

    @Test
    public void loadFillsRequestParamsWithAdIdFallbackWhenCollectionAllowed() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
        long before = System.currentTimeMillis();
        RequestParams params = loadInBackground(factory(true));

        assertEquals(CoreLogConfig.SESSION_ID, params.getSessionId());
        assertTrue(params.getTimestamp() >= before);
        // GMT+05:30 is 5 × 60 + 30 = 330 minutes, and 330 × 60000 = 19,800,000 ms.
        assertEquals(Integer.valueOf((5 * 60 + 30) * 60000), params.getTimezoneOffset());
        assertEquals(context.getPackageName(), params.getPackageName());
        assertEquals("android", params.getPlatform());
        assertEquals(Integer.valueOf(Build.VERSION.SDK_INT), params.getPlatformVersionCode());
        assertEquals(Build.MODEL, params.getDeviceModel());
        assertEquals(Build.MANUFACTURER, params.getDeviceManufacturer());
        assertEquals(Build.DEVICE, params.getDeviceDesignName());
        assertEquals(context.getResources().getDisplayMetrics().density, params.getScreenDensity(), 0f);
        assertEquals("app-key", params.getAppKey());
        assertEquals("granted", params.getConfigFlags());
        // Each telephony reading comes back as a one-element list holding the faked value.
        assertEquals(Collections.singletonList("es"), params.getSimCountryIsos());
        assertEquals(Collections.singletonList("fr"), params.getNetworkCountryIsos());
        assertEquals(Collections.singletonList("SimCarrier"), params.getSimCarrierNames());
        assertEquals(Collections.singletonList("NetCarrier"), params.getNetworkCarrierNames());
        assertEquals(String.valueOf(ConnectivityManager.TYPE_MOBILE), params.getConnectionType());
        assertEquals(String.valueOf(TelephonyManager.NETWORK_TYPE_LTE), params.getConnectionSubtype());
        assertEquals("android-id-1", params.getDeviceId());
        // The Play services stand-in has no advertising id: the ad-or-device id falls back to the
        // device id, and unreadable limit-tracking counts as tracking enabled.
        assertNull(params.getGoogleAdvertisingId());
        assertEquals("android-id-1", params.getAdOrDeviceId());
        assertTrue(params.getAdTrackingEnabled());
    }

    @Test
    public void disallowedPrivacyLeavesAdAndPersonalFieldsEmpty() throws Exception {
        RequestParams params = loadInBackground(factory(false));

        // The device id is filled even when collection is denied.
        assertEquals("android-id-1", params.getDeviceId());
        assertEquals("denied", params.getConfigFlags());
        assertNull(params.getGoogleAdvertisingId());
        // Unlike the allowed case, the ad-or-device id does not fall back to the device id; it
        // stays null.
        assertNull(params.getAdOrDeviceId());
        // Tracking reads false here, where the allowed case reads true.
        assertFalse(params.getAdTrackingEnabled());
        assertNull(params.getSimCountryIsos());
        assertNull(params.getNetworkCarrierNames());
        assertNull(params.getConnectionType());
    }

    @Test
    public void loadRefusesTheMainThread() {
        try {
            // The test body runs on Robolectric's main thread, so calling load directly must throw
            // ValidationException.
            factory(true).load(context);
            fail("load ran on the main thread");
        } catch (ValidationException expected) {
            // load reads blocking device and advertising data
        }
    }
}
