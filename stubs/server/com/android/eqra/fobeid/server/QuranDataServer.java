package com.android.eqra.fobeid.server;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the Quran data bucket the app downloads pages from (it cannot be had): serves the files under
 * stubs/s3/qurandata by their path, with an ETag, and 404 for what it does not hold.
 */
public class QuranDataServer {
    private final HttpServer server;

    public QuranDataServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/qurandata/", exchange -> {
            File file = new File("stubs/s3", exchange.getRequestURI().getPath());
            if (!file.isFile() || exchange.getRequestURI().getPath().contains("..")) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            byte[] body = Files.readAllBytes(file.toPath());
            exchange.getResponseHeaders().add("ETag", "\"" + Integer.toHexString(java.util.Arrays.hashCode(body)) + "\"");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /**
     * The address the app's setting ("quran.data.url") takes.
     */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/qurandata/";
    }

    public void stop() {
        server.stop(0);
    }
}
