/*
 * Runs an HTTP server on a free loopback port. Its root context stores the method, URI, headers
 * and body of each request. After an optional delay, it replies with the status and body set
 * through respond. Fields are volatile because the handler runs on pool threads while tests read
 * them.
 */
package de.miralor.mdata_network;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

/** A local HTTP server that answers every request with the set response and records the last request. */
class TestServer {
    final HttpServer server;
    volatile int status = 200;
    volatile String body = "";
    volatile long delayMillis;
    volatile String method;
    volatile String uri;
    volatile Headers requestHeaders;
    volatile String requestBody;

    TestServer() throws IOException {
        // Port 0 lets the system choose a free port; url() reads back the real one.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A cached pool lets a delayed request sleep beside others instead of blocking them.
        server.setExecutor(Executors.newCachedThreadPool());
        // The root context catches every path that no more specific context claims.
        server.createContext("/", exchange -> {
            method = exchange.getRequestMethod();
            uri = exchange.getRequestURI().toString();
            requestHeaders = exchange.getRequestHeaders();
            requestBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            try {
                // An interrupt during the delay is ignored, and the reply still goes out.
                Thread.sleep(delayMillis);
            } catch (InterruptedException ignored) {
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // For this server, -1 means no body and 0 would mean chunked, so an empty body is sent
            // as none.
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    String url() {
        // Ends with "/", so relative paths can be appended directly.
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
    }

    void respond(int status, String body) {
        this.status = status;
        this.body = body;
    }

    void stop() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
    }
}
