package de.miralor.mdata_network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * A collection of utility methods for all your connectivity needs.
 */
public class NetworkUtils {

    /**
     * Only static helpers, so the class is never instantiated.
     */
    private NetworkUtils() {
        // no instance
    }

    /**
     * This Method is to check wifi or mobile network connections
     * 
     * @param context
     *        Context of the applications
     * @return if we have active wifi or mobile network connection, return true
     */
    public static boolean hasNetworkConnection(Context context) {
        // Any exception while querying the system services counts as no connection.
        try {
            return isWifiConnected(context) || isMobileConnected(context);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * This Method is to check connection types.
     * 
     * @param context
     * @return "3G", "4G", "2G" or "wlan"; if no wifi or mobile network
     *         connection is available or the type is not known, return
     *         "unknown"
     */
    public static String getConnectionType(Context context) {
        String connectionType = "unknown";
        if (hasNetworkConnection(context)) {
            if (isWifiConnected(context)) {
                connectionType = "wlan";
            } else {
                TelephonyManager telMan = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // Network types not listed here, including those newer than LTE, leave the result
                // "unknown" even while connected.
                switch (telMan.getNetworkType()) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        connectionType = "2G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        connectionType = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE: // LTE is 4G
                        connectionType = "4G";
                        break;
                }
            }
        }
        return connectionType;
    }

    /**
     * Internal Method to check wifi network state
     * 
     * @param context
     *        Context of the applications
     * @return true, if connection to wifi exists
     */
    private static boolean isWifiConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // These getNetworkInfo lookups by network type return null when the device lacks that kind
        // of network, hence the null check.
        NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Internal Method to check mobile network state
     * 
     * @param context
     *        context of the applications
     * @return true, if connection to 3g / mobile network exists
     */
    private static boolean isMobileConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return networkInfo != null && networkInfo.isConnected();
    }
}
