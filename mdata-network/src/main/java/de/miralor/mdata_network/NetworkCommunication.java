package de.miralor.mdata_network;

import android.content.Context;
import android.net.Uri;

import java.net.HttpURLConnection;
import java.util.Map;

/**
 * Builds absolute URLs, adds default headers and hands requests to a shared executor; subclasses
 * supply the base URL, default headers and connection settings.
 */
public abstract class NetworkCommunication {

    public static final String DEFAULT_CHARSET = "UTF-8";
    static final String METHOD_POST = "POST";
    static final String METHOD_GET = "GET";

    /**
     * One executor per instance; every connection it opens is configured through this instance's
     * setDefaultConfig.
     */
    private final NetworkCommunicationExecutor executor = new NetworkCommunicationExecutor() {
        @Override
        void setConnectionConfig(HttpURLConnection httpURLConnection) {
            NetworkCommunication.this.setDefaultConfig(httpURLConnection);
        }
    };

    public abstract String getBaseUrl();

    public abstract void setDefaultHeader(Context context, Headers headers);

    public abstract void setDefaultConfig(HttpURLConnection httpURLConnection);

    private String getAbsoluteUrl(String relativeUrl) {
        return getBaseUrl() + relativeUrl;
    }

    /**
     * Performs a GET request without any parameters
     *
     * @param c               the application context, should never be null object
     * @param url             the URL where the request is send
     * @param async           set if the request should be handled in an extra thread
     * @param responseHandler the HttpResponseHandler
     * @return the RequestHandle, if request was send. Otherwise null
     */
    public RequestHandle get(Context c, String url, boolean async, HttpResponseHandler responseHandler) {
        Headers headers = new Headers();
        // Defaults go in before the executor is called; a default header uses the same key as any
        // header added later, and the later value wins.
        setDefaultHeader(c, headers);
        return executor.networkRequest(getAbsoluteUrl(url), METHOD_GET, null, headers, async, responseHandler);
    }

    /**
     * Performs a GET request
     *
     * @param c               the application context, should never be null object
     * @param url             the URL where the request is send
     * @param params          the request parameter
     * @param async           set if the request should be handled in an extra thread
     * @param responseHandler the HttpResponseHandler
     * @return the RequestHandle, if request was send. Otherwise null
     */
    public RequestHandle get(Context c, String url, RequestParams params, boolean async, HttpResponseHandler responseHandler) {
        // A null params object becomes an empty one, so a GET with no params still gets a valid
        // query and data.
        if (params == null) {
            params = new RequestParams();
        }
        Headers headers = new Headers();
        setDefaultHeader(c, headers);
        // Params go both into the URL query and into the data handed to the executor.
        url = appendRequestParams(url, params);
        return executor.networkRequest(getAbsoluteUrl(url), METHOD_GET, params.getData(), headers, async, responseHandler);
    }

    /**
     * Performs a GET request
     *
     * @param c               the application context, should never be null object
     * @param url             the URL where the request is send
     * @param params          the request parameter
     * @param headers         the request headers
     * @param async           set if the request should be handled in an extra thread
     * @param responseHandler the HttpResponseHandler
     * @return the RequestHandle, if request was send. Otherwise null
     */
    public RequestHandle get(Context c, String url, RequestParams params, Headers headers, boolean async, HttpResponseHandler responseHandler) {
        if (params == null) {
            params = new RequestParams();
        }
        // With a null headers argument, only the default headers are sent.
        if (headers == null) {
            headers = new Headers();
        }
        // Defaults are put into the caller's Headers object, changing it, and replace any caller
        // value with the same key.
        setDefaultHeader(c, headers);
        url = appendRequestParams(url, params);
        return executor.networkRequest(getAbsoluteUrl(url), METHOD_GET, params.getData(), headers, async, responseHandler);
    }

    /**
     * Performs a GET request to the defined URL. The base URL is not prepended.
     *
     * @param url             the URL where the request is send
     * @param params          the request parameter
     * @param headers         the request headers
     * @param async           set if the request should be handled in an extra thread
     * @param responseHandler the HttpResponseHandler
     * @return the RequestHandle, if request was send. Otherwise null
     */
    public RequestHandle getRaw(String url, RequestParams params, Headers headers, boolean async, HttpResponseHandler responseHandler) {
        if (params == null) {
            params = new RequestParams();
        }
        if (headers == null) {
            headers = new Headers();
        }
        // No setDefaultHeader call: raw requests carry only the headers passed in.
        url = appendRequestParams(url, params);
        return executor.networkRequest(url, METHOD_GET, params.getData(), headers, async, responseHandler);
    }

    /**
     * Performs a POST request
     *
     * @param c               the application context, should never be null object
     * @param url             the URL where the request is send
     * @param params          the request parameter
     * @param async           set if the request should be handled in an extra thread
     * @param responseHandler the HttpResponseHandler
     * @return the RequestHandle, if request was send. Otherwise null
     */
    public RequestHandle post(Context c, String url, RequestParams params, boolean async, HttpResponseHandler responseHandler) {
        if (params == null) {
            params = new RequestParams();
        }
        Headers headers = new Headers();
        setDefaultHeader(c, headers);
        // For POST the params are passed only as data; they are not added to the URL.
        return executor.networkRequest(getAbsoluteUrl(url), METHOD_POST, params.getData(), headers, async, responseHandler);
    }

    /**
     * Performs a POST request
     *
     * @param c               the application context, should never be null object
     * @param url             the URL where the request is send
     * @param params          the request parameter
     * @param headers         the request headers
     * @param async           set if the request should be handled in an extra thread
     * @param responseHandler the HttpResponseHandler
     * @return the RequestHandle, if request was send. Otherwise null
     */
    public RequestHandle post(Context c, String url, RequestParams params, Headers headers, boolean async, HttpResponseHandler responseHandler) {
        if (params == null) {
            params = new RequestParams();
        }
        if (headers == null) {
            headers = new Headers();
        }
        setDefaultHeader(c, headers);
        return executor.networkRequest(getAbsoluteUrl(url), METHOD_POST, params.getData(), headers, async, responseHandler);
    }

    /**
     * Performs a POST request
     *
     * @param c               the application context, should never be null object
     * @param url             the URL where the request is send
     * @param entity          posted data
     * @param headers         the request headers
     * @param async           set if the request should be handled in an extra thread
     * @param responseHandler the HttpResponseHandler
     * @return the RequestHandle, if request was send. Otherwise null
     */
    public RequestHandle post(Context c, String url, StringEntity entity, Headers headers, boolean async, HttpResponseHandler responseHandler) {
        if (headers == null)
            headers = new Headers();

        setDefaultHeader(c, headers);
        // Added after the defaults, so this content type replaces any Content-type value set by
        // setDefaultHeader or the caller.
        headers.add("Content-type", "application/json");
        // entity is used without a null check; a null entity throws here.
        return executor.networkRequest(getAbsoluteUrl(url), METHOD_POST, entity.getEncodedByteData(), headers, async, responseHandler);
    }

    /**
     * Performs a POST request to the defined URL. The base URL is not prepended.
     *
     * @param url             the URL where the request is send
     * @param params          the request parameter
     * @param headers         the request headers
     * @param async           set if the request should be handled in an extra thread
     * @param responseHandler the HttpResponseHandler
     * @return the RequestHandle, if request was send. Otherwise null
     */
    public RequestHandle postRaw(String url, RequestParams params, Headers headers, boolean async, HttpResponseHandler responseHandler) {
        if (params == null) {
            params = new RequestParams();
        }
        if (headers == null) {
            headers = new Headers();
        }
        return executor.networkRequest(url, METHOD_POST, params.getData(), headers, async, responseHandler);
    }

    /**
     * Performs a POST request to the defined URL. The base URL is not prepended.
     *
     * @param url             the URL where the request is send
     * @param entity          posted data
     * @param headers         the request headers
     * @param async           set if the request should be handled in an extra thread
     * @param responseHandler the HttpResponseHandler
     * @return the RequestHandle, if request was send. Otherwise null
     */
    public RequestHandle postRaw(String url, StringEntity entity, Headers headers, boolean async, HttpResponseHandler responseHandler) {
        if (headers == null)
            headers = new Headers();

        // Replaces any caller value under these keys, because Headers keeps one value per key.
        headers.add("Content-type", "application/json");
        headers.add("charset", "utf-8");

        return executor.networkRequest(url, METHOD_POST, entity.getEncodedByteData(), headers, async, responseHandler);
    }

    /**
     * Appends the request parameters to the url as query parameters
     *
     * @param url    the requested url
     * @param params the parsed values
     * @return the complete url
     */
    private String appendRequestParams(String url, RequestParams params) {
        // A null result here ends up in getAbsoluteUrl, where the base URL plus null gives a
        // string ending in "null".
        if (url == null || params == null)
            return null;

        // Uri.Builder encodes each key and value, so "a b" is sent as "a%20b"; query parameters
        // already in url are kept.
        Uri.Builder builtUri = Uri.parse(url).buildUpon();

        for (Map.Entry<String, String> entry : params.getList().entrySet()) {
            builtUri.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return builtUri.build().toString();
    }
}
