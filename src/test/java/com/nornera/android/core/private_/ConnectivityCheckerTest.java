/*
 * Robolectric tests of ConnectivityChecker and NetworkState. The shadowed ConnectivityManager's
 * active network is swapped between wifi, mobile and none, and each static check is compared with
 * the expected answer. NetworkState is built straight from NetworkInfo values made by the helper.
 */
package com.nornera.android.core.private_;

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
import android.telephony.TelephonyManager;

import com.nornera.android.core.CoreContext;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityCheckerTest {

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * The shadow lets each test set the active network that the checker's calls read.
     */
    private final ShadowConnectivityManager connectivity =
            shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));

    /**
     * Maps CONNECTING and CONNECTED to the matching detailed state, and every other state to
     * DISCONNECTED. Each network is marked as available.
     */
    private static NetworkInfo network(int type, int subtype, NetworkInfo.State state) {
        NetworkInfo.DetailedState detailed = state == NetworkInfo.State.CONNECTING ? NetworkInfo.DetailedState.CONNECTING
                : state == NetworkInfo.State.CONNECTED ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED;
        return ShadowNetworkInfo.newInstance(detailed, type, subtype, true, state);
    }

    @After
    public void tearDown() {
        CoreContext.reset();
    }

    @Test
    public void checkerFollowsTheActiveNetworkAndThrowsWhenOffline() throws Exception {
        ConnectivityChecker checker = new ConnectivityChecker(context);

        connectivity.setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, 0, NetworkInfo.State.CONNECTED));
        assertTrue(checker.isNetworkAvailable());
        assertTrue(ConnectivityChecker.isWifiConnected(context));
        ConnectivityChecker.checkConnected(context);

        // A connecting mobile network counts as connected or connecting, but not as wifi
        // connected.
        connectivity.setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, 0, NetworkInfo.State.CONNECTING));
        assertTrue(ConnectivityChecker.isConnectedOrConnecting(context));
        assertFalse(ConnectivityChecker.isWifiConnected(context));

        // A disconnected wifi network is neither wifi connected nor available.
        connectivity.setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, 0, NetworkInfo.State.DISCONNECTED));
        assertFalse(ConnectivityChecker.isWifiConnected(context));
        assertFalse(checker.isNetworkAvailable());

        // With no active network at all, the connected-or-connecting check is false and
        // checkConnected throws NetworkUnavailableException.
        connectivity.setActiveNetworkInfo(null);
        assertFalse(ConnectivityChecker.isConnectedOrConnecting(context));
        try {
            ConnectivityChecker.checkConnected(context);
            fail("offline passed the check");
        } catch (NetworkUnavailableException expected) {
            // offline
        }
    }

    @Test
    public void networkStateKeepsTypeOfLiveNetworksAndSubtypeOnlyForMobile() {
        // A connected mobile network gives both its type and its LTE subtype, as decimal strings.
        NetworkState mobile = new NetworkState(
                network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, NetworkInfo.State.CONNECTED));
        assertEquals(String.valueOf(ConnectivityManager.TYPE_MOBILE), mobile.getType());
        assertEquals(String.valueOf(TelephonyManager.NETWORK_TYPE_LTE), mobile.getSubtype());

        // Wifi keeps its type while connecting, but its subtype of 3 is dropped to null.
        NetworkState wifi = new NetworkState(network(ConnectivityManager.TYPE_WIFI, 3, NetworkInfo.State.CONNECTING));
        assertEquals(String.valueOf(ConnectivityManager.TYPE_WIFI), wifi.getType());
        assertNull(wifi.getSubtype());

        // A disconnected network gives neither type nor subtype. A null NetworkInfo gives no type.
        NetworkState down = new NetworkState(
                network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, NetworkInfo.State.DISCONNECTED));
        assertNull(down.getType());
        assertNull(down.getSubtype());
        assertNull(new NetworkState(null).getType());
    }
}
