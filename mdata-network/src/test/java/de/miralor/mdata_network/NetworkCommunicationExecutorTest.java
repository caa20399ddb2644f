/*
 * Drives the request executor through a client whose base is the bare server URL and checks how
 * refused connections, malformed URLs, timeouts, redirects, cancellation and error statuses are
 * reported. Each check compares the exact order of recorded callbacks. Every test gets a fresh
 * local server, and the shared RecordingHandler collects each send* and on* call in sequence.
 */
package de.miralor.mdata_network;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.concurrent.CancellationException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NetworkCommunicationExecutorTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private TestServer server;
    /**
     * Built with the bare server URL as base, so relative paths such as "gone" hit the server's
     * root context.
     */
    private NetworkCommunicationTest.Client client;
    private final RecordingHandler handler = new RecordingHandler();

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        client = new NetworkCommunicationTest.Client(server.url());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The server is stopped first, so every attempt is refused. The expected list holds four
     * sendRetry/retry pairs numbered 0 to 3, then one failure with status 0 and an empty body,
     * which prints as two spaces.
     */
    @Test
    public void refusedConnectionIsTriedFourTimesThenFails() {
        server.stop();
        client.get(context, "gone", false, handler);
        assertEquals(Arrays.asList("start",
                "sendRetry 0", "retry 0", "sendRetry 1", "retry 1", "sendRetry 2", "retry 2", "sendRetry 3", "retry 3",
                "sendFailure 0  ConnectException", "failure 0 ", "finish"), handler.calls);
        assertTrue(handler.error instanceof ConnectException);
    }

    @Test
    public void malformedUrlReachesTheMalformedUrlFailure() {
        // Without a scheme, "nonsense" reaches the malformed-URL callback exactly as given. The
        // failure then carries a null body, unlike the empty body of a refused connection.
        client.getRaw("nonsense", null, null, false, handler);
        assertEquals(Arrays.asList("start", "malformed nonsense", "sendFailure 0 null MalformedURLException", "failure 0 ", "finish"),
                handler.calls);
    }

    @Test
    public void timeoutIsAFailureNotACancel() {
        // setDefaultConfig reads the 100 ms read timeout while the connection is set up, so it
        // must be set before the call. The server then waits 400 ms, past that limit.
        client.readTimeout = 100;
        server.delayMillis = 400;
        client.get(context, "slow", false, handler);
        assertTrue(handler.calls.contains("failure 0 "));
        assertFalse(handler.calls.contains("cancel"));
        assertTrue(handler.error instanceof SocketTimeoutException);
    }

    @Test
    public void relativeRedirectLocationIsResolvedAgainstTheRequestUrl() {
        // A more specific context under /old/ answers with 308, a relative Location and no body.
        // The root context records only the followed request, so its uri shows "/new" resolved
        // against the server's host.
        server.server.createContext("/old/", exchange -> {
            exchange.getResponseHeaders().add("Location", "/new");
            exchange.sendResponseHeaders(308, -1);
            exchange.close();
        });
        server.respond(200, "moved");
        client.getRaw(server.url() + "old/page", null, null, false, handler);
        assertEquals("/new", server.uri);
        assertEquals(Arrays.asList("text 200 moved"), handler.on());
    }

    @Test
    public void cancelledRequestEndsInTheCancelCallbacks() throws Exception {
        server.delayMillis = 2000;
        RequestHandle handle = client.get(context, "slow", true, handler);
        // Polls up to 500 times, 10 ms apart, until the handle exposes a future, so cancel(true)
        // acts on a request that has already been submitted.
        for (int i = 0; i < 500 && handle.getFuture() == null; i++) {
            Thread.sleep(10);
        }
        handle.cancel(true);
        handler.await();
        // Only start, cancel and sendCancel are expected, in that order; no finish follows a
        // cancel.
        assertEquals(Arrays.asList("start", "cancel", "sendCancel"), handler.calls);
        assertTrue(handler.error instanceof CancellationException);
    }

    @Test
    public void errorStatusWithEmptyBodyFailsWithThatStatus() {
        // An empty body makes the server send no content. The failure then carries an empty body,
        // a plain Throwable, and a message made of the status name plus the full URL.
        server.respond(500, "");
        client.get(context, "broken", false, handler);
        assertEquals(Arrays.asList("start", "sendFailure 500  Throwable", "failure 500 ", "finish"), handler.calls);
        assertEquals("HTTP_INTERNAL_ERROR on " + server.url() + "broken", handler.error.getMessage());
    }

    @Test
    public void successAndFailureFireTheirSendMessages() {
        // Two synchronous requests share one handler, so their records follow each other. The 400
        // goes through sendFailure with its body "bad".
        server.respond(200, "ok");
        client.get(context, "fine", false, handler);
        server.respond(400, "bad");
        client.get(context, "bad", false, handler);
        assertEquals(Arrays.asList("start", "sendSuccess 200 ok", "text 200 ok", "finish",
                "start", "sendFailure 400 bad Throwable", "failure 400 bad", "finish"), handler.calls);
    }
}
