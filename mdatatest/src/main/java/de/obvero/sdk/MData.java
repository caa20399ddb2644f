package de.obvero.sdk;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

import de.miralor.mdata_network.Headers;
import de.miralor.mdata_network.HttpResponseHandler;
import de.miralor.mdata_network.StringEntity;

/**
 * Entry point of the mData SDK: init sends this device's info to the mData server, which answers
 * with the device's user.
 */
public final class MData {

    private static final String TAG = "mData";

    static volatile boolean logExceptions;
    static volatile MDataConfig config;
    static volatile MDataUser user;

    private MData() {
    }

    /**
     * Switches the writing of exceptions to the log on or off; it is off until switched on.
     */
    public static void setLogExceptions(boolean logExceptions) {
        MData.logExceptions = logExceptions;
    }

    /**
     * Gathers the device info and sends it to the mData server; both run off the main thread, so
     * this returns at once. The user that the server answers with is kept.
     *
     * @param context a context of the client app
     * @param config  the ids and GPS coordinates to send; null sends those of the previous init
     */
    public static void init(Context context, MDataConfig config) {
        if (config != null) {
            MData.config = config;
        }
        final MDataConfig current = MData.config;
        if (current == null) {
            Utils.log(TAG, "init needs a config: ", new IllegalArgumentException("config is null"));
            return;
        }
        final Context c = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendDeviceInfo(c, current);
            }
        }, "mData init").start();
    }

    public static boolean hasUser() {
        return user != null;
    }

    public static MDataUser getUser() {
        return user;
    }

    private static void sendDeviceInfo(Context c, MDataConfig config) {
        try {
            StringEntity entity = new StringEntity(DeviceInfo.getDeviceInfo(c, config).asJSON().toString());
            new MDataConnection(c).post(c, "user", entity, null, false, new HttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    user = new MDataUser(MDataUser.Gender.forName(response.optString("gender", null)), response.optInt("age"));
                }

                @Override
                public void onFailure(int statusCode, Headers headers, String responseString, Throwable throwable) {
                    Utils.log(TAG, "The mData server answered " + statusCode + " " + responseString + ": ", throwable);
                }
            });
        } catch (JSONException | UnsupportedEncodingException e) {
            Utils.log(TAG, "The device info could not be sent: ", e);
        }
    }
}
