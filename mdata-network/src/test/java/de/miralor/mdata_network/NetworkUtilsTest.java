/*
 * Checks NetworkUtils.getConnectionType against Robolectric's shadowed connectivity and telephony
 * services, and checks that the client sends nothing without a network. Each case registers Wi-Fi
 * and mobile network info as connected or not. For mobile, it also sets the telephony network type
 * before reading the label.
 */
package de.miralor.mdata_network;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private ShadowConnectivityManager connectivity;

    @Before
    public void setUp() {
        connectivity = shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        // The application is granted READ_PHONE_STATE before every test, so the mobile cases run
        // with that permission held.
        shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Registers network info for the given type as CONNECTED or DISCONNECTED, with subtype 0,
     * marked available, and a connected flag that matches.
     */
    private void connect(int type, boolean connected) {
        connectivity.setNetworkInfo(type, ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected));
    }

    /**
     * Sets the shadowed telephony network type and then reads the label, so each call sees exactly
     * one generation.
     */
    private String typeOnMobile(int networkType) {
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkType(networkType);
        return NetworkUtils.getConnectionType(context);
    }

    @Test
    public void connectionTypeNamesWifiAndMobileGenerations() {
        connect(ConnectivityManager.TYPE_WIFI, false);
        connect(ConnectivityManager.TYPE_MOBILE, true);
        // With Wi-Fi down and mobile up, LTE reads as 4G, UMTS as 3G and EDGE as 2G, while NR
        // falls through to "unknown".
        assertEquals(Arrays.asList("4G", "3G", "2G", "unknown"), Arrays.asList(
                typeOnMobile(TelephonyManager.NETWORK_TYPE_LTE), typeOnMobile(TelephonyManager.NETWORK_TYPE_UMTS),
                typeOnMobile(TelephonyManager.NETWORK_TYPE_EDGE), typeOnMobile(TelephonyManager.NETWORK_TYPE_NR)));
        connect(ConnectivityManager.TYPE_WIFI, true);
        // Mobile is still connected at this point, yet the connected Wi-Fi gives "wlan".
        assertEquals("wlan", NetworkUtils.getConnectionType(context));
        connect(ConnectivityManager.TYPE_WIFI, false);
        connect(ConnectivityManager.TYPE_MOBILE, false);
        // With both networks down the label is "unknown", even though LTE is still set.
        assertEquals("unknown", typeOnMobile(TelephonyManager.NETWORK_TYPE_LTE));
    }

    @Test
    public void connectionSafeRequestWithoutNetworkOnlyReportsTheMissingConnection() throws Exception {
        connect(ConnectivityManager.TYPE_WIFI, false);
        connect(ConnectivityManager.TYPE_MOBILE, false);
        RecordingHandler handler = new RecordingHandler();
        // Port 1 is never contacted, because the missing network stops both calls first.
        NetworkCommunicationTest.Client client = new NetworkCommunicationTest.Client("http://localhost:1/");
        // Each call returns null instead of a handle and records only missingConnection, with no
        // start or finish.
        assertNull(client.get(context, "x", true, handler));
        assertNull(client.post(context, "x", new StringEntity("{}"), null, false, handler));
        assertEquals(Arrays.asList("missingConnection", "missingConnection"), handler.calls);
    }
}
