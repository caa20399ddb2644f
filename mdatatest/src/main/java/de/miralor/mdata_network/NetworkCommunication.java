package de.miralor.mdata_network;

import android.content.Context;
import android.net.Uri;

import java.net.HttpURLConnection;
import java.util.Map;

/**
 * Async http client
 */
public abstract class NetworkCommunication {

	final static String METHOD_GET = "GET";
	final static String METHOD_POST = "POST";

    public static final String DEFAULT_CHARSET = "UTF-8";

    public abstract String getBaseUrl();
    public abstract void setDefaultHeader(Context context, Headers headers);
    public abstract void setDefaultConfig(HttpURLConnection connection);

    /**
     * Instance of {@link NetworkCommunicationExecutor} used to perform all requests
     */
    private final NetworkCommunicationExecutor executor = new NetworkCommunicationExecutor() {
        // Every request's connection settings come from the subclass through this hook, so
        // setDefaultConfig runs once per request.
        @Override
        void setConnectionConfig(HttpURLConnection connection) {
            NetworkCommunication.this.setDefaultConfig(connection);
        }
    };


    /**
     * Get absolute url
     *
     * @param relativeUrl relative url part
     * @return string with absolute url
     */
	private String getAbsoluteUrl(String relativeUrl) {
		return getBaseUrl() + relativeUrl;
	}


    /**
     * <p>
     * Get a text response from the url and executes in an extra thread.
     * </p>
     * @param c the Android application context for the request
     * @param url the request url
     * @param async false for synchronous call
     * @param responseHandler the callback/handler that will be called
     * @return a handle that can be used to cancel the request
     */
    public RequestHandle get(Context c, String url, boolean async, HttpResponseHandler responseHandler) {
        Headers headers = new Headers();
        // Default headers go into a fresh set here, so no caller headers exist in this overload.
        setDefaultHeader(c, headers);
        return executor.networkRequest(getAbsoluteUrl(url), METHOD_GET, null, headers, async, responseHandler);
    }

    /**
     * <p>
     * Get a text response from the url and executes in an extra thread.
     * </p>
     * @param c the Android application context for the request
     * @param url the request url
     * @param params the request parameters
     * @param async false for synchronous call
     * @param responseHandler the callback/handler that will be called
     * @return a handle that can be used to cancel the request
     */
    public RequestHandle get(Context c, String url, RequestParams params, boolean async, HttpResponseHandler responseHandler) {
        // A null params is replaced so that params.getData() below never meets null.
        if (params == null){
            params = new RequestParams();
        }
        Headers headers = new Headers();
        setDefaultHeader(c, headers);
        // Params are both encoded into the query string and passed as request data to the
        // executor.
        String urlWithParams = appendRequestParams(url, params);
        return executor.networkRequest(getAbsoluteUrl(urlWithParams), METHOD_GET, params.getData(), headers, async, responseHandler);
    }

    /**
     * <p>
     * Get a text response from the url and executes in an extra thread.
     * </p>
     * @param c the Android application context for the request
     * @param url the request url
     * @param params the request parameters
     * @param headers the request headers
     * @param async false for synchronous call
     * @param responseHandler the callback/handler that will be called
     * @return a handle that can be used to cancel the request
     */
    public RequestHandle get(Context c, String url, RequestParams params, Headers headers, boolean async, HttpResponseHandler responseHandler) {
        if (params == null){
            params = new RequestParams();
        }
        if (headers == null){
            headers = new Headers();
        }
        // Default headers are added after the caller's headers, into the caller's own object when
        // one is given, so that object is changed by this call.
        setDefaultHeader(c, headers);
        String urlWithParams = appendRequestParams(url, params);
        return executor.networkRequest(getAbsoluteUrl(urlWithParams), METHOD_GET, params.getData(), headers, async, responseHandler);
    }


    /**
     * <p>
     * Get a text response from the url and executes in an extra thread.
     * </p>
     * @param url the request url
     * @param params the request parameters
     * @param headers the request headers
     * @param async false for synchronous call
     * @param responseHandler the callback/handler that will be called
     * @return a handle that can be used to cancel the request
     */
    public RequestHandle getRaw(String url, RequestParams params, Headers headers, boolean async, HttpResponseHandler responseHandler) {
        if (params == null){
            params = new RequestParams();
        }
        if (headers == null){
            headers = new Headers();
        }
        // No default headers and no base url are applied, so url must be absolute and any required
        // headers supplied by the caller.
        String urlWithParams = appendRequestParams(url, params);
        return executor.networkRequest(urlWithParams, METHOD_GET, params.getData(), headers, async, responseHandler);
    }

    /**
     * <p>
     * Posts data to the url and executes in an extra thread.
     * </p>
     * @param c the Android application context for the request
     * @param url the request url
     * @param params the request parameters
     * @param async false for synchronous call
     * @param responseHandler the callback/handler that will be called
     * @return a handle that can be used to cancel the request
     */
    public RequestHandle post(Context c, String url, RequestParams params, boolean async, HttpResponseHandler responseHandler) {
        if (params == null){
            params = new RequestParams();
        }
		Headers headers = new Headers();
        setDefaultHeader(c, headers);
        return executor.networkRequest(getAbsoluteUrl(url), METHOD_POST, params.getData(), headers, async, responseHandler);
	}

    /**
     * <p>
     * Posts data to the url and executes in an extra thread.
     * </p>
     * @param c the Android application context for the request
     * @param url the request url
     * @param params the request parameters
     * @param headers the request headers
     * @param async false for synchronous call
     * @param responseHandler the callback/handler that will be called
     * @return a handle that can be used to cancel the request
     */
    public RequestHandle post(Context c, String url, RequestParams params, Headers headers, boolean async, HttpResponseHandler responseHandler) {
        if (params == null){
            params = new RequestParams();
        }
        if (headers == null){
            headers = new Headers();
        }
        setDefaultHeader(c, headers);
        return executor.networkRequest(getAbsoluteUrl(url), METHOD_POST, params.getData(), headers, async, responseHandler);
    }


    /**
     * <p>
     * Posts data to the url and executes in an extra thread.
     * </p>
     * @param c the Android application context for the request
     * @param url the request url
     * @param entity the json string
     * @param headers the request headers
     * @param async false for synchronous call
     * @param responseHandler the callback/handler that will be called
     * @return a handle that can be used to cancel the request
     */
    public RequestHandle post(Context c, String url, StringEntity entity, Headers headers, boolean async, HttpResponseHandler responseHandler) {
        if (headers == null){
            headers = new Headers();
        }
        setDefaultHeader(c, headers);
        // Content-type is added after the defaults, so a default of the same name may sit beside
        // it, depending on how Headers.add treats duplicates.
        headers.add("Content-type", "application/json");
        // A null entity throws NullPointerException here; it is never replaced as params are.
        return executor.networkRequest(getAbsoluteUrl(url), METHOD_POST, entity.getEncodedByteData(), headers, async, responseHandler);
    }


    /**
     * <p>
     * Posts data to the url and executes in an extra thread.
     * </p>
     * @param url the request url
     * @param params the request parameters
     * @param headers the request headers
     * @param async false for synchronous call
     * @param responseHandler the callback/handler that will be called
     * @return a handle that can be used to cancel the request
     */
    public RequestHandle postRaw(String url, RequestParams params, Headers headers, boolean async, HttpResponseHandler responseHandler) {
        if (params == null){
            params = new RequestParams();
        }
        if (headers == null){
            headers = new Headers();
        }
        return executor.networkRequest(url, METHOD_POST, params.getData(), headers, async, responseHandler);
    }

    /**
     * <p>
     * Posts data to the url and executes in an extra thread.
     * </p>
     * @param url the request url
     * @param entity the json string
     * @param headers the request headers
     * @param async false for synchronous call
     * @param responseHandler the callback/handler that will be called
     * @return a handle that can be used to cancel the request
     */
    public RequestHandle postRaw(String url, StringEntity entity, Headers headers, boolean async, HttpResponseHandler responseHandler) {
        if (headers == null){
            headers = new Headers();
        }
        headers.add("Content-type", "application/json");
        // Only this raw JSON variant adds the charset header; the non-raw JSON post does not.
        headers.add("charset", "utf-8");
        return executor.networkRequest(url, METHOD_POST, entity.getEncodedByteData(), headers, async, responseHandler);
    }

    /**
     * Append params to the given url string.
     * The params will be added to the url, e.g. http://example.com?key1=value1
     *
     * @param url base url
     * @param params parameters to append
     * @return returns url with params
     */
    private String appendRequestParams(String url, RequestParams params){
        // A null url or null params gives a null result, which getAbsoluteUrl then turns into the
        // base url followed by "null".
        String result = null;
        if (url != null && params != null) {
            //create url builder
            Uri.Builder builtUri = Uri.parse(url).buildUpon();

            //append each entry
            for (Map.Entry<String, String> keyValue : params.getList().entrySet()) {
                // appendQueryParameter encodes keys and values, so the map holds unencoded text; a
                // map with no entries leaves the url unchanged apart from parsing.
                builtUri.appendQueryParameter(keyValue.getKey(), keyValue.getValue());
            }
            //create the url
            result = builtUri.build().toString();
        }
        return result;
    }




}
