/*
 * Checks what the client puts on the wire and which typed callback receives the answer. A local
 * server records the method, path, headers and body of the last request. Client supplies the
 * "api/" base, an X-App default header and timeouts. Each test compares the recorded request with
 * what get, getRaw, post and postRaw should build.
 */
package de.miralor.mdata_network;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NetworkCommunicationTest {

    /** The library's client as an app writes it: a base URL, a default header and timeouts. */
    static class Client extends ConnectionSafeNetworkConnection {
        final String baseUrl;
        /**
         * setDefaultConfig reads this on every connection, so a test can lower it before a
         * request; the executor test sets it to 100 ms to force a timeout.
         */
        int readTimeout = 5000;

        Client(String baseUrl) {
            this.baseUrl = baseUrl;
        }

        @Override
        public String getBaseUrl() {
            return baseUrl;
        }

        @Override
        public void setDefaultHeader(Context context, Headers headers) {
            // Tests look for X-App on the server to tell calls that add defaults from raw ones.
            headers.add("X-App", "test");
        }

        @Override
        public void setDefaultConfig(HttpURLConnection connection) {
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(readTimeout);
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private TestServer server;
    private Client client;
    private RecordingHandler handler;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        // Ending the base in "api/" makes the prefix visible: "items" becomes the path
        // "/api/items".
        client = new Client(server.url() + "api/");
        handler = new RecordingHandler();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds a RequestParams holding a single entry.
     */
    private static RequestParams params(String key, String value) {
        RequestParams params = new RequestParams();
        params.put(key, value);
        return params;
    }

    @Test
    public void getSendsPathDefaultHeaderAndQueryAndDispatchesBodyByType() throws Exception {
        server.respond(200, "{\"a\":1}");
        Headers headers = new Headers();
        headers.add("X-Caller", "me");
        // The space in "a b" reaches the query as %20, and both the default X-App and the caller's
        // X-Caller arrive at the server.
        client.get(context, "items", params("q", "a b"), headers, false, handler);
        assertEquals("GET", server.method);
        assertEquals("/api/items?q=a%20b", server.uri);
        assertEquals("test", server.requestHeaders.getFirst("X-App"));
        assertEquals("me", server.requestHeaders.getFirst("X-Caller"));

        server.respond(200, "[1,2]");
        client.get(context, "items", false, handler);
        server.respond(200, "hello");
        RecordingHandler async = new RecordingHandler();
        // A null params object with async true still goes out. Its callback is posted to the main
        // looper, which await keeps running until a final callback lands.
        client.get(context, "items", null, true, async);
        async.await();
        // The body's shape picks the overload: a JSON object and a JSON array reach different
        // onSuccess methods, and plain text reaches the String one.
        assertEquals(Arrays.asList("object 200 {\"a\":1}", "array 200 [1,2]"), handler.on());
        assertEquals(Arrays.asList("text 200 hello"), async.on());
    }

    @Test
    public void getRawUsesTheAbsoluteUrlWithoutDefaultHeaders() throws Exception {
        server.respond(200, "raw");
        Headers headers = new Headers();
        headers.add("X-Caller", "me");
        // The full server URL is passed, so "api/" is not prefixed. X-App is absent because raw
        // calls skip default headers.
        client.getRaw(context, server.url() + "raw", null, headers, false, handler);
        assertEquals("/raw", server.uri);
        assertEquals("me", server.requestHeaders.getFirst("X-Caller"));
        assertNull(server.requestHeaders.getFirst("X-App"));
        assertEquals(Arrays.asList("text 200 raw"), handler.on());
    }

    @Test
    public void getRawSendsItsParamsAsQuery() throws Exception {
        // Raw GETs still put params into the query: id 7 becomes "?id=7".
        client.getRaw(server.url() + "raw", params("id", "7"), null, false, handler);
        assertEquals("/raw?id=7", server.uri);
    }

    @Test
    public void postSendsFormParams() throws Exception {
        client.post(context, "form", params("name", "a b"), false, handler);
        assertEquals("POST", server.method);
        assertEquals("/api/form", server.uri);
        // Form data encodes a space as "+", unlike the %20 of the GET query.
        assertEquals("name=a+b", server.requestBody);
        assertEquals("test", server.requestHeaders.getFirst("X-App"));
    }

    @Test
    public void postSendsJsonEntity() throws Exception {
        // The non-ASCII character survives because the server decodes the body as UTF-8.
        client.post(context, "json", new StringEntity("{\"k\":\"ü\"}"), null, false, handler);
        assertEquals("{\"k\":\"ü\"}", server.requestBody);
        assertEquals("application/json", server.requestHeaders.getFirst("Content-type"));

        client.postRaw(context, server.url() + "raw", new StringEntity("[]"), null, false, handler);
        assertEquals("/raw", server.uri);
        // Only the raw JSON post adds the charset header.
        assertEquals("utf-8", server.requestHeaders.getFirst("charset"));
    }

    @Test
    public void errorStatusReachesOnFailureWithItsBody() throws Exception {
        server.respond(404, "{\"error\":\"none\"}");
        client.get(context, "missing", false, handler);
        // A 404 with a JSON object body fires the JSON failure callback and then the String one,
        // both carrying the same body.
        assertEquals("HTTP_NOT_FOUND on " + server.url() + "api/missing", handler.error.getMessage());
        server.respond(418, "teapot");
        client.get(context, "tea", false, handler);
        assertEquals(Arrays.asList(
                "failure object 404 {\"error\":\"none\"} HTTP_NOT_FOUND on " + server.url() + "api/missing",
                "failure 404 {\"error\":\"none\"}",
                "failure 418 teapot"), handler.on());
        // The 418 message starts with DEFAULT_ERROR. Only the String failure runs, since "teapot"
        // is not JSON.
        assertEquals("DEFAULT_ERROR on " + server.url() + "api/tea", handler.error.getMessage());
    }
}
