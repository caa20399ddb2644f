package de.miralor.mdata_network;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every callback is an empty no-op; subclasses override only the ones they need, and any callback
 * left alone is silently ignored.
 */
public class HttpResponseHandler {
    /**
     * Fired when the request is started, override to handle in your own code
     */
    public void sendStartMessage() {

    }

    /**
     * Fired in all cases when the request is finished, after both success and failure, override to handle in your own code
     */
    public void sendFinishMessage() {

    }

    /**
     * Fired when a request returns successfully, override to handle in your own code
     *
     * @param statusCode   the status code of the response
     * @param responseBody the body of the HTTP response from the server
     */
    public void sendSuccessMessage(int statusCode, byte[] responseBody) {

    }

    /**
     * Fired when a request fails and needs to be retried, override to handle in your own code
     *
     * @param retryNo number of retry
     */
    public void sendRetryMessage(int retryNo) {

    }

    /**
     * Fired in all cases where the request is finished with a status code other than 2xx,
     * override to handle in your own code
     *
     * @param statusCode   the status code of the response
     * @param responseBody the response body, if any
     * @param error        the underlying cause of the failure
     */
    public void sendFailureMessage(int statusCode, byte[] responseBody, Throwable error) {

    }

    /**
     * Fired when a request is cancelled after from isCancelled() from RequestHandle is true
     *
     * @param ex the cause of the cancellation
     */
    public void sendCancelMessage(Throwable ex) {
    }

    /**
     * Fired when a request is cancelled after from isCancelled() from RequestHandle is true
     */
    public void onCancelMessage() {

    }

    /**
     * Notifies callback of progression for a file being uploaded
     *
     * @param bytesWritten offset within the file
     * @param totalSize    total size of file
     */
    public void onProgress(int bytesWritten, int totalSize) {

    }

    /**
     * Called when no connection to the internet is available
     */
    public void onMissingConnection() {

    }

    /**
     * Called when Server error occurs
     *
     * @param statusCode      http response status line
     * @param headers         response headers if any
     * @param errorResponse   the response body, if any
     * @param throwable       error the underlying cause of the failure
     */
    public void onFailure(int statusCode, Headers headers, byte[] errorResponse, Throwable throwable) {
    }

    /**
     * Called when Server error occurs
     *
     * @param statusCode      http response status line
     * @param headers         response headers if any
     * @param errorResponse   the response body, if any
     * @param throwable       error the underlying cause of the failure
     */
    public void onFailure(int statusCode, Headers headers, JSONObject errorResponse, Throwable throwable) {
    }

    /**
     * Called when Server error occurs
     *
     * @param statusCode      http response status line
     * @param headers         response headers if any
     * @param errorResponse   the response body, if any
     * @param throwable       error the underlying cause of the failure
     */
    public void onFailure(int statusCode, Headers headers, JSONArray errorResponse, Throwable throwable) {
    }

    /**
     * Called when Server error occurs
     *
     * @param statusCode     http response status line
     * @param headers        response headers if any
     * @param responseString the response body, if any
     * @param throwable      error the underlying cause of the failure
     */
    public void onFailure(int statusCode, Headers headers, String responseString, Throwable throwable) {
    }

    /**
     * Called when Server error occurs
     *
     * @param statusCode     http response status line
     * @param headers        response headers if any
     * @param errorResponse  the response body, if any
     */
    public void onFailure(int statusCode, Headers headers, byte[] errorResponse) {
    }

    /**
     * Called when Server error occurs
     *
     * @param statusCode     http response status line
     * @param headers        response headers if any
     * @param errorResponse  the response body, if any
     */
    public void onFailure(int statusCode, Headers headers, JSONObject errorResponse) {
    }

    /**
     * Called when Server error occurs
     *
     * @param statusCode    http response status line
     * @param headers       response headers if any
     * @param errorResponse the response body, if any
     */
    public void onFailure(int statusCode, Headers headers, JSONArray errorResponse) {
    }

    /**
     * Called when Server error occurs
     *
     * @param statusCode     http response status line
     * @param headers        response headers if any
     * @param responseString the response body, if any
     */
    public void onFailure(int statusCode, Headers headers, String responseString) {
    }

    /**
     * Called when Server success response
     *
     * @param statusCode   http response status line
     * @param responseBody The body of the HTTP response from the server
     */
    public void onSuccess(int statusCode, byte[] responseBody) {
    }

    /**
     * Called when Server success response
     *
     * @param statusCode   http response status line
     * @param headers      response headers if any
     * @param responseBody The body of the HTTP response from the server
     */
    public void onSuccess(int statusCode, Headers headers, byte[] responseBody) {
    }

    /**
     * Called when Server success response
     *
     * @param statusCode   http response status line
     * @param headers      response headers if any
     * @param jsonResponse the response body, if any
     */
    public void onSuccess(int statusCode, Headers headers, JSONObject jsonResponse) {
    }

    /**
     * Called when Server success response
     *
     * @param statusCode   http response status line
     * @param headers      response headers if any
     * @param jsonResponse the response body, if any
     */
    public void onSuccess(int statusCode, Headers headers, JSONArray jsonResponse) {
    }

    /**
     * Called when Server success response
     *
     * @param statusCode     http response status line
     * @param headers        response headers if any
     * @param responseString the response body, if any
     */
    public void onSuccess(int statusCode, Headers headers, String responseString) {
    }

    /**
     * Same shape as the other success callbacks but carries only the status code.
     */
    public void onSuccess(int statusCode) {
    }

    /**
     * Called when success JSON object response
     *
     * @param statusCode http response status line
     * @param response   The parsed json object from the response
     */
    public void onSuccess(int statusCode, JSONObject response) {
    }

    /**
     * Called when success JSON Array response
     *
     * @param statusCode http response status line
     * @param response   The parsed json object from the response
     */
    public void onSuccess(int statusCode, JSONArray response) {
    }

    /**
     * Takes the body as a string with no headers, unlike the overload above that also takes
     * Headers.
     */
    public void onSuccess(int statusCode, String responseString) {
    }

    /**
     * Called when the request URL is malformed.
     *
     * @param responseStatusCode the received status code
     * @param responseHeaders    response headers if any
     * @param url                the requested url
     * @param responseThrowable  a possible occurred throwable
     */
    public void onMalformedURLFailure(int responseStatusCode, Headers responseHeaders, String url, Throwable responseThrowable) {
    }

    /**
     * Retry callback with the same argument as sendRetryMessage.
     */
    public void onRetry(int retryNo) {
    }
}
