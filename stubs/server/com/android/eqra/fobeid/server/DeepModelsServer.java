package com.android.eqra.fobeid.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;

/**
 * Stand-in for the server the offline check downloads its DeepSpeech model and scorer from (it cannot be had): serves
 * the two files by name, made of zeros as they are sent, each one byte over the size DownloadModels takes as complete
 * (the DeepSpeech stand-in only opens them); 404 for any other name.
 */
public class DeepModelsServer {
    private static final Map<String, Long> SIZES = Map.of(
            "deepspeech-0.8.0-models.tflite", 45000001L, "deepspeech-0.8.0-models.scorer", 26000001L);
    private final HttpServer server;

    public DeepModelsServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/stt/", exchange -> {
            Long size = SIZES.get(exchange.getRequestURI().getPath().substring("/stt/".length()));
            if (size == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            exchange.sendResponseHeaders(200, size);
            try (OutputStream out = exchange.getResponseBody()) {
                byte[] zeros = new byte[65536];
                for (long left = size; left > 0; left -= zeros.length) {
                    out.write(zeros, 0, (int) Math.min(left, zeros.length));
                }
            }
        });
        server.start();
    }

    /**
     * The address the app's setting ("deep.models.url") takes.
     */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/stt/";
    }

    public void stop() {
        server.stop(0);
    }
}
