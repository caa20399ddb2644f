package de.obvero.sdk;

/**
 * The ids and GPS coordinates that the client app hands to {@link MData#init}. The id setters
 * reject a null or empty value.
 */
public class MDataConfig {
    String androidId;
    String deviceId;
    String macAddress;
    double gpsLongitude;
    double gpsLatitude;

    public void setAndroidId(String androidId) {
        this.androidId = required("androidId", androidId);
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = required("deviceId", deviceId);
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = required("macAddress", macAddress);
    }

    public void setGpsLongitude(double gpsLongitude) {
        this.gpsLongitude = gpsLongitude;
    }

    public void setGpsLatitude(double gpsLatitude) {
        this.gpsLatitude = gpsLatitude;
    }

    private static String required(String name, String value) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException(name + " must not be null or empty");
        }
        return value;
    }
}
