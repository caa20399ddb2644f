/*
 * Guards every GET and POST variant of the parent HTTP client with a connectivity check on the
 * given Context. When NetworkUtils reports no connection, the handler's onMissingConnection is
 * called, no request is built and null is returned. Otherwise the call is passed unchanged to
 * NetworkCommunication, which builds the request and runs it through its executor. Callers must
 * therefore handle a null RequestHandle.
 */
package de.miralor.mdata_network;

import android.content.Context;

/**
 * Async http client which checks the users connection state and if no connection is available
 * calls the corresponding method in the HttpResponseHandler.
 */
public abstract class ConnectionSafeNetworkConnection extends NetworkCommunication {


    @Override
    public RequestHandle get(Context c, String url, boolean async, HttpResponseHandler responseHandler) {
        // Stays null on the offline path, so the caller gets no handle to cancel and learns of the
        // failure only through onMissingConnection.
        RequestHandle requestHandle = null;
        // The check runs on the calling thread before the parent is reached, so even an async
        // request reports a missing connection synchronously.
        if (!NetworkUtils.hasNetworkConnection(c)) {
            responseHandler.onMissingConnection();
        } else {
            // The parent prepends getBaseUrl() to url and fills in the default headers before
            // executing.
            requestHandle = super.get(c, url, async, responseHandler);
        }
        return requestHandle;
    }

    @Override
    public RequestHandle get(Context c, String url, RequestParams params, boolean async, HttpResponseHandler responseHandler) {
        RequestHandle requestHandle = null;
        if (!NetworkUtils.hasNetworkConnection(c)) {
            responseHandler.onMissingConnection();
        } else {
            requestHandle = super.get(c, url, params, async, responseHandler);
        }
        return requestHandle;
    }

    @Override
    public RequestHandle get(Context c, String url, RequestParams params, Headers headers, boolean async, HttpResponseHandler responseHandler) {
        RequestHandle requestHandle = null;
        if (!NetworkUtils.hasNetworkConnection(c)) {
            responseHandler.onMissingConnection();
        } else {
            requestHandle = super.get(c, url, params, headers, async, responseHandler);
        }
        return requestHandle;
    }

    /**
     * Not an override: the parent's getRaw takes no Context, so this overload adds one purely for
     * the connectivity check.
     */
    public RequestHandle getRaw(Context c, String url, RequestParams params, Headers headers, boolean async, HttpResponseHandler responseHandler) {
        RequestHandle requestHandle = null;
        if (!NetworkUtils.hasNetworkConnection(c)) {
            responseHandler.onMissingConnection();
        } else {
            // The Context is dropped here; the parent uses url as given, without the base url or
            // default headers.
            requestHandle = super.getRaw(url, params, headers, async, responseHandler);
        }
        return requestHandle;
    }

    @Override
    public RequestHandle post(Context c, String url, RequestParams params, boolean async, HttpResponseHandler responseHandler) {
        RequestHandle requestHandle = null;
        if (!NetworkUtils.hasNetworkConnection(c)) {
            responseHandler.onMissingConnection();
        } else {
            requestHandle = super.post(c, url, params, async, responseHandler);
        }
        return requestHandle;
    }

    @Override
    public RequestHandle post(Context c, String url, RequestParams params, Headers headers, boolean async, HttpResponseHandler responseHandler) {
        RequestHandle requestHandle = null;
        if (!NetworkUtils.hasNetworkConnection(c)) {
            responseHandler.onMissingConnection();
        } else {
            requestHandle = super.post(c, url, params, headers, async, responseHandler);
        }
        return requestHandle;
    }

    /**
     * Same pattern as getRaw: the Context serves only the check, and the parent posts to url as
     * given.
     */
    public RequestHandle postRaw(Context c, String url, RequestParams params, Headers headers, boolean async, HttpResponseHandler responseHandler) {
        RequestHandle requestHandle = null;
        if (!NetworkUtils.hasNetworkConnection(c)) {
            responseHandler.onMissingConnection();
        } else {
            requestHandle = super.postRaw(url, params, headers, async, responseHandler);
        }
        return requestHandle;
    }


    /**
     * The offline path never reads entity; online, the parent calls entity.getEncodedByteData()
     * and adds a JSON Content-type header.
     */
    @Override
    public RequestHandle post(Context c, String url, StringEntity entity, Headers headers, boolean async, HttpResponseHandler responseHandler) {
        RequestHandle requestHandle = null;
        if (!NetworkUtils.hasNetworkConnection(c)) {
            responseHandler.onMissingConnection();
        } else {
            requestHandle = super.post(c, url, entity, headers, async, responseHandler);
        }
        return requestHandle;
    }

    /**
     * Online, the parent adds the Content-type and charset headers itself, but no default headers.
     */
    public RequestHandle postRaw(Context c, String url, StringEntity entity, Headers headers, boolean async, HttpResponseHandler responseHandler) {
        RequestHandle requestHandle = null;
        if (!NetworkUtils.hasNetworkConnection(c)) {
            responseHandler.onMissingConnection();
        } else {
            requestHandle = super.postRaw(url, entity, headers, async, responseHandler);
        }
        return requestHandle;
    }


}
