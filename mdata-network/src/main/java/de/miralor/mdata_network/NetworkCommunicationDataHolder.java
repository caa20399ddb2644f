/*
 * Mutable record for one request: its URL, method, body, headers and handler, plus the response
 * bytes, status code, response headers, location URL and any throwable.
 */
package de.miralor.mdata_network;

public final class NetworkCommunicationDataHolder {

    public String url;
    public byte[] response;
    public byte[] data;
    public String requestType;
    public String locationUrl;
    public int responseStatusCode;
    public Headers headers = new Headers();
    public Headers responseHeaders = new Headers();
    public Throwable responseThrowable;
    public HttpResponseHandler httpResponseHandler;
    public RequestHandle requestHandle = new RequestHandle();

}
