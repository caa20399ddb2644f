package de.obvero.sdk;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.WindowManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.File;

/**
 * Device helpers of the SDK.
 */
class Utils {

    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk"};

    private Utils() {
    }

    static Point getDisplayResolution(Context c) {
        Point size = new Point();
        ((WindowManager) c.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
        return size;
    }

    /**
     * Reads the Google advertising id. It must not run on the main thread, and it throws when
     * Google Play services can't give the id.
     */
    static String getAdvertiserId(Context c) throws Exception {
        return AdvertisingIdClient.getAdvertisingIdInfo(c).getId();
    }

    /**
     * Writes the exception to the log, only while {@link MData#setLogExceptions} is on.
     */
    static void log(String tag, String message, Throwable throwable) {
        if (MData.logExceptions) {
            Log.e(tag, message, throwable);
        }
    }

    /**
     * A build signed with test keys or an su binary counts as rooted.
     */
    static boolean isDeviceRooted() {
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return "tablet" for a large or extra large screen, else "phone"
     */
    static String getDeviceType(Context c) {
        int size = c.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "tablet" : "phone";
    }
}
