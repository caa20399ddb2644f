package de.obvero.sdk;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to gather all initial information (device information)
 * and map those data into custom objects, for example JSON.
 * All methods and members are package-local, allowing access from within the module but
 * shielding them from client applications.
 */
class DeviceInfo {
    private String deviceName;
    private String modelName;
    private String productName;
    private int displayWidth;
    private int displayHeight;
    private String osVersion;
    private int osApiLevel;
    private String androidId;
    private String advertiserId;
    private String deviceId;
    private String packageName;
    private String macAddress;
    private boolean rooted;
    private String type;
    private int mDataSdkVersion;
    private String language;
    private String country;
    private String gender;
    private double gpsLong;
    private double gpsLat;

    private DeviceInfo() {
    }

    /**
     * Static constructor method for initializing a new {@link DeviceInfo} object
     * with data that is gathered using android utilities.
     *
     * @param c the application context
     * @param config the configuration supplying ids and GPS coordinates
     * @return the newly instantiated and initialized {@link DeviceInfo} object
     */
    static DeviceInfo getDeviceInfo(Context c, MDataConfig config) {
        final DeviceInfo di = new DeviceInfo();
        final Point displayResolution = Utils.getDisplayResolution(c);
        final Locale locale = Locale.getDefault();
        MDataUser.Gender externalGender = MDataUser.Gender.forName(PreferenceHelper.readString(c, "mdata.user.gender.external", null));

        // A failure reading the advertiser id does not abort collection; the marker
        // "error_reading" is sent in its place.
        try {
            di.advertiserId = Utils.getAdvertiserId(c);
        } catch (Exception e) {
            di.advertiserId = "error_reading";
            Utils.log("mData", "An error occurred while reading the Google advertiser id: ", e);
        }
        di.deviceName = Build.DEVICE;
        di.modelName = Build.MODEL;

        di.productName = Build.PRODUCT;
        di.displayWidth = displayResolution.x;
        di.displayHeight = displayResolution.y;
        di.osVersion = System.getProperty("os.version");
        di.osApiLevel = Build.VERSION.SDK_INT;
        di.packageName = c.getPackageName();
        // This one number fills both "mDataVersion" and "mDataVersionInstall" in asJSON.
        di.mDataSdkVersion = 1000;

        di.language = locale.getLanguage();
        di.country = locale.getCountry();

        di.gender = externalGender != null ? externalGender.getName() : "";

        // Ids and coordinates are copied from the config as given, so nulls or 0 values from it
        // pass through to the JSON.
        di.macAddress = config.macAddress;
        di.androidId = config.androidId;
        di.gpsLat = config.gpsLatitude;
        di.gpsLong = config.gpsLongitude;
        di.deviceId = config.deviceId;

        di.rooted =Utils.isDeviceRooted();

        // get the device type
        di.type = Utils.getDeviceType(c);

        return di;
    }

    /**
     * Returns a new JSONObject containing all device information.
     *
     * @return the initialized JSONObject
     * @throws JSONException
     */
    JSONObject asJSON() throws JSONException {
        final JSONObject obj = new JSONObject();
        obj.put("deviceName", deviceName);
        obj.put("modelName", modelName);
        obj.put("productName", productName);
        obj.put("displayWidth", displayWidth);
        obj.put("displayHeight", displayHeight);
        obj.put("osVersion", osVersion);
        obj.put("osApiLevel", osApiLevel);
        obj.put("androidId", androidId);
        obj.put("advertiserId", advertiserId);
        obj.put("deviceId", deviceId);
        obj.put("rooted", rooted);
        obj.put("type", type);
        obj.put("mDataVersion", mDataSdkVersion);
        obj.put("mDataVersionInstall", mDataSdkVersion);
        obj.put("macAddress", macAddress);
        obj.put("packageName", packageName);
        obj.put("language", language);
        obj.put("country", country);
        obj.put("gender", gender);
        obj.put("gps_long", gpsLong);
        obj.put("gps_lat", gpsLat);
        return obj;
    }

    void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    void setGpsLong(double gpsLong) {
        this.gpsLong = gpsLong;
    }

    void setGpsLat(double gpsLat) {
        this.gpsLat = gpsLat;
    }
}
