/*
 * Points the inherited network connection at the mData server. The base URL is read from a string
 * resource once per instance, the default headers ask for a JSON answer, and both the connect and
 * the read timeout are 15 seconds.
 */
package de.obvero.sdk;

import android.content.Context;

import java.net.HttpURLConnection;

import de.miralor.mdata_network.ConnectionSafeNetworkConnection;
import de.miralor.mdata_network.Headers;

/**
 * The SDK's connection to the mData server, whose address is the string resource
 * mdata_server_url.
 */
class MDataConnection extends ConnectionSafeNetworkConnection {

    private static final int TIMEOUT_MILLIS = 15000;

    private final String baseUrl;

    MDataConnection(Context c) {
        // The URL is resolved through the context given here, so each new MDataConnection reads
        // the resource again.
        baseUrl = c.getString(R.string.mdata_server_url);
    }

    @Override
    public String getBaseUrl() {
        return baseUrl;
    }

    @Override
    public void setDefaultHeader(Context context, Headers headers) {
        headers.add("Accept", "application/json");
    }

    @Override
    public void setDefaultConfig(HttpURLConnection connection) {
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
    }
}
