package de.miralor.mdata_network;

/**
 * Helper class for storing data used during network transmission.
 */
public final class NetworkCommunicationDataHolder {

    /**
     * Each holder starts with its own handle and header sets, so none are shared between requests.
     */
    public RequestHandle requestHandle = new RequestHandle();
    /**
     * Absolute request url, already holding any query parameters.
     */
    public String url;
    /**
     * content of the request
     */
    public byte[] data;
    /**
     * HTTP method of the request, e.g. GET or POST
     */
    public String requestType;

    /**
     * Headers of the request
     */
    public Headers headers = new Headers();

    /**
     * Headers of the response
     */
    public Headers responseHeaders = new Headers();

    /**
     * Url returned by location header of the response
     */
    public String locationUrl;

    /**
     * Throwable received as a response
     */
    public Throwable responseThrowable;

    /**
     * Raw response in byte form
     */
    public byte[] response;

    /**
     * Status code of the response, e.g. 200
     */
    public int responseStatusCode;

    /**
     * Pointer to response handler
     */
    public HttpResponseHandler httpResponseHandler;
}
