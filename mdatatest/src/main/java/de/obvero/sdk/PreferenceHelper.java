/*
 * Static helpers that read and write strings, ints and dates in the private shared-preferences
 * file "mdata_pref". Dates are kept as strings in Constants.DATE_FORMAT, and every write or remove
 * commits synchronously, discarding the commit result.
 */
package de.obvero.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.ParseException;
import java.util.Date;

class PreferenceHelper {

    /**
     * Private so the class is used only through its static methods.
     */
    private PreferenceHelper() {
    }

    /**
     * A missing key gives null.
     */
    static String readString(Context c, String key) {
        return readString(c, key, null);
    }

    static String readString(Context c, String key, String defaultValue) {
        return getPreferences(c).getString(key, defaultValue);
    }

    static void writeString(Context c, String key, String value) {
        getPreferences(c).edit().putString(key, value).commit();
    }

    /**
     * A missing key gives 0.
     */
    static int readInt(Context c, String key) {
        return readInt(c, key, 0);
    }

    static int readInt(Context c, String key, int defaultValue) {
        return getPreferences(c).getInt(key, defaultValue);
    }

    static void writeInt(Context c, String key, int value) {
        getPreferences(c).edit().putInt(key, value).commit();
    }

    static Date readDate(Context c, String key) {
        return readDate(c, key, null);
    }

    /**
     * Both a missing key and a stored string that fails to parse return defaultValue; a parsed
     * date replaces it.
     */
    static Date readDate(Context c, String key, Date defaultValue) {
        String val = getPreferences(c).getString(key, null);
        if (val != null) {
            try {
                defaultValue = Constants.DATE_FORMAT.parse(val);
            } catch (ParseException ignore) {
            }
        }
        return defaultValue;
    }

    static void writeDate(Context c, String key, Date date) {
        getPreferences(c).edit().putString(key, Constants.DATE_FORMAT.format(date)).commit();
    }

    static void remove(Context c, String key) {
        getPreferences(c).edit().remove(key).commit();
    }

    /**
     * Every call looks up the same file by name.
     */
    private static SharedPreferences getPreferences(Context c) {
        return c.getSharedPreferences("mdata_pref", Context.MODE_PRIVATE);
    }
}
