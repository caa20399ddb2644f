package de.miralor.mdatatest;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Reads the ids that the test app offers for the MDataConfig.
 */
class Utils {

    private Utils() {
    }

    /**
     * Must not run on the main thread.
     *
     * @return the Google advertising id, or null when it can't be read
     */
    static String getAdvertiserId(Context c) {
        try {
            return AdvertisingIdClient.getAdvertisingIdInfo(c).getId();
        } catch (Exception e) {
            Log.d(MainActivity.TAG, "The advertiser id can't be read", e);
            return null;
        }
    }

    static String getAndroidId(Context c) {
        return Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    static String getMacAddress(Context c) {
        WifiManager wifiManager = (WifiManager) c.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo().getMacAddress();
    }

    /**
     * Throws a SecurityException without the READ_PHONE_STATE permission.
     */
    static String getDeviceId(Context c) {
        return ((TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
    }
}
