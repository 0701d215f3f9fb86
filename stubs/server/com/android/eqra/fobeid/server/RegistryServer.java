package com.android.eqra.fobeid.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the registry service the app signs its users up with (it cannot be had): a POST to
 * /user/tesmee/register? or, for the gift brand, /user/register? with the query email, brandName and
 * resourceName answers {"email", "userKey", "createdAt"}. Users are kept in memory, one per e-mail, so the
 * same e-mail gets the same key and date again; a request without an e-mail is refused (400).
 */
public class RegistryServer {
    private final HttpServer server;
    private final Map<String, JsonObject> users = new ConcurrentHashMap<>();

    public RegistryServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        HttpHandler register = exchange -> {
            String email = email(exchange.getRequestURI().getRawQuery());
            if (!"POST".equals(exchange.getRequestMethod()) || email == null || email.isEmpty()) {
                exchange.sendResponseHeaders(400, -1);
                exchange.close();
                return;
            }
            JsonObject user = users.computeIfAbsent(email, e -> {
                JsonObject u = new JsonObject();
                u.addProperty("email", e);
                u.addProperty("userKey", UUID.randomUUID().toString());
                u.addProperty("createdAt", Instant.now().toString());
                return u;
            });
            byte[] body = user.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        };
        server.createContext("/user/tesmee/register", register);
        server.createContext("/user/register", register);
        server.start();
    }

    private static String email(String query) {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("email=")) return URLDecoder.decode(pair.substring(6), StandardCharsets.UTF_8);
        }
        return null;
    }

    /**
     * The address the app's setting ("registry.url") takes.
     */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
