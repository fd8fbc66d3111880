/*
 * Checks that every PlayServicesUtils query gives its unavailable answer when Play services
 * reports SERVICE_MISSING, and that a query on the main thread is refused. The queries run on a
 * single background executor and are awaited from the test thread, which is Robolectric's main
 * thread.
 */
package com.nornera.android.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.Application;

import com.nornera.android.core.private_.ValidationException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PlayServicesUtilsTest {

    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void helpersAnswerUnavailableFromPlayServicesAndRefuseTheMainThread() throws Exception {
        // One background thread keeps the queries off the main thread; PlayServicesUtils refuses
        // calls made from there.
        ExecutorService background = Executors.newSingleThreadExecutor();
        try {
            // The stand-in answers SERVICE_MISSING, as a device without Play services does.
            background.submit(() -> {
                assertFalse(PlayServicesUtils.isPlayServicesAvailable(context));
                // When Play services is missing, the version code is −1.
                assertEquals(-1, PlayServicesUtils.getPlayServicesVersionCode(context));
                assertFalse(PlayServicesUtils.isAdvertisingIdAvailable(context));
                // getAdvertisingIdInfo throws IOException here, so the helper yields null.
                assertNull(PlayServicesUtils.getAdvertisingId(context));
                assertFalse(PlayServicesUtils.isLimitAdTrackingEnabled(context));
                assertFalse(PlayServicesUtils.isActivityTransitionAvailable(context));
                assertFalse(PlayServicesUtils.isGeofencingAvailable(context));
                assertFalse(PlayServicesUtils.isFusedLocationAvailable(context));
                return null;
            }).get(20, TimeUnit.SECONDS);
        } finally {
            // shutdownNow in finally stops the executor's thread even when an assertion fails.
            background.shutdownNow();
        }

        try {
            PlayServicesUtils.isPlayServicesAvailable(context);
            fail("Play services was queried on the main thread");
        } catch (ValidationException expected) {
            // the check blocks, so it must run in the background
        }
    }
}
