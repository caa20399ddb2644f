/*
 * Stand-in for the mData server, which can't be had here: a small HTTP server on loopback that
 * answers POST /user, as the mData SDK (de.obvero.sdk.MData) sends it, from a users file given at
 * start. Run it with the plain JDK:
 *
 *     java stubs/MDataServer.java stubs/users.txt
 *
 * The users file holds a line per user: androidId, gender, age. A posted device info whose
 * androidId is in the file gets 200 {"gender": ..., "age": ...}; any other gets 404 with a JSON
 * error. Each device info received is printed.
 */
package de.obvero.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MDataServer {

    /** The port of the SDK's server address setting, http://localhost:8089/. */
    public static final int PORT = 8089;

    private static final Pattern ANDROID_ID = Pattern.compile("\"androidId\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    /** Each device info received, in order. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    private final Map<String, String[]> users = new HashMap<>();
    private final HttpServer server;

    public MDataServer(int port, Path usersFile) throws IOException {
        for (String line : Files.readAllLines(usersFile, StandardCharsets.UTF_8)) {
            String[] fields = line.split(",");
            if (fields.length == 3 && !line.trim().startsWith("#")) {
                users.put(fields[0].trim(), new String[] {fields[1].trim(), fields[2].trim()});
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/user", this::answer);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "{\"error\": \"POST only\"}");
            return;
        }
        String deviceInfo = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        received.add(deviceInfo);
        System.out.println("Device info: " + deviceInfo);

        Matcher matcher = ANDROID_ID.matcher(deviceInfo);
        String[] user = matcher.find() ? users.get(matcher.group(1).replaceAll("\\\\(.)", "$1")) : null;
        if (user == null) {
            send(exchange, 404, "{\"error\": \"unknown device\"}");
        } else {
            send(exchange, 200, "{\"gender\": \"" + user[0] + "\", \"age\": " + Integer.parseInt(user[1]) + "}");
        }
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 1) {
            System.err.println("usage: java stubs/MDataServer.java <users file>");
            System.exit(2);
        }
        new MDataServer(PORT, Paths.get(args[0]));
        System.out.println("mData stand-in server on http://localhost:" + PORT + "/user, users from " + args[0]);
    }
}
