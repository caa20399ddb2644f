/*
 * Guards each request method of NetworkCommunication it declares with a connectivity check. When
 * NetworkUtils.hasNetworkConnection reports a connection, the call goes unchanged to the
 * superclass, which fills in default headers, builds the URL and passes it to the executor.
 * Otherwise the handler's onMissingConnection callback fires, no request is made and null is
 * returned in place of a RequestHandle. The class stays abstract, so subclasses still supply the
 * base URL, default headers and connection settings.
 */
package de.miralor.mdata_network;

import android.content.Context;

public abstract class ConnectionSafeNetworkConnection extends NetworkCommunication {

    @Override
    public RequestHandle get(Context c, String url, boolean async, HttpResponseHandler responseHandler) {
        if (NetworkUtils.hasNetworkConnection(c))
            return super.get(c, url, async, responseHandler);
        else {
            // The handler is called directly here, so a null responseHandler throws a
            // NullPointerException when there is no connection.
            responseHandler.onMissingConnection();
            // A null return means nothing was sent, so callers must check for it before using the
            // handle.
            return null;
        }
    }

    @Override
    public RequestHandle get(Context c, String url, RequestParams params, boolean async, HttpResponseHandler responseHandler) {
        if (NetworkUtils.hasNetworkConnection(c))
            return super.get(c, url, params, async, responseHandler);
        else {
            responseHandler.onMissingConnection();
            return null;
        }
    }

    @Override
    public RequestHandle get(Context c, String url, RequestParams params, Headers headers, boolean async, HttpResponseHandler responseHandler) {
        if (NetworkUtils.hasNetworkConnection(c))
            return super.get(c, url, params, headers, async, responseHandler);
        else {
            responseHandler.onMissingConnection();
            return null;
        }
    }

    /**
     * This overload adds a Context only for the connectivity check. The superclass getRaw uses the
     * URL as given, without the base URL or default headers.
     */
    public RequestHandle getRaw(Context c, String url, RequestParams params, Headers headers, boolean async, HttpResponseHandler responseHandler) {
        if (NetworkUtils.hasNetworkConnection(c))
            return super.getRaw(url, params, headers, async, responseHandler);
        else {
            responseHandler.onMissingConnection();
            return null;
        }
    }

    @Override
    public RequestHandle post(Context c, String url, RequestParams params, boolean async, HttpResponseHandler responseHandler) {
        if (NetworkUtils.hasNetworkConnection(c))
            return super.post(c, url, params, async, responseHandler);
        else {
            responseHandler.onMissingConnection();
            return null;
        }
    }

    @Override
    public RequestHandle post(Context c, String url, RequestParams params, Headers headers, boolean async, HttpResponseHandler responseHandler) {
        if (NetworkUtils.hasNetworkConnection(c))
            return super.post(c, url, params, headers, async, responseHandler);
        else {
            responseHandler.onMissingConnection();
            return null;
        }
    }

    public RequestHandle postRaw(Context c, String url, RequestParams params, Headers headers, boolean async, HttpResponseHandler responseHandler) {
        if (NetworkUtils.hasNetworkConnection(c))
            return super.postRaw(url, params, headers, async, responseHandler);
        else {
            responseHandler.onMissingConnection();
            return null;
        }
    }

    /**
     * On success the superclass adds the default headers and then sets Content-type to
     * application/json, so that value wins over a default header of the same name.
     */
    @Override
    public RequestHandle post(Context c, String url, StringEntity entity, Headers headers, boolean async, HttpResponseHandler responseHandler) {
        if (NetworkUtils.hasNetworkConnection(c))
            return super.post(c, url, entity, headers, async, responseHandler);
        else {
            responseHandler.onMissingConnection();
            return null;
        }
    }

    /**
     * The superclass sets Content-type to application/json and charset to utf-8 but adds no
     * default headers.
     */
    public RequestHandle postRaw(Context c, String url, StringEntity entity, Headers headers, boolean async, HttpResponseHandler responseHandler) {
        if (NetworkUtils.hasNetworkConnection(c))
            return super.postRaw(url, entity, headers, async, responseHandler);
        else {
            responseHandler.onMissingConnection();
            return null;
        }
    }
}
