package com.android.eqra.fobeid.server;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the deep speech recognizer (its servers cannot be had): the discovery service (GET /iPort answers
 * the speech server's ip and port) and the socket.io speech server. It does not recognize speech: each stretch of
 * sound between silences in the audio it is sent is taken as the next word of the verses it was told about
 * (update-surah-info), and reported as the client's "recognize" event expects. Audio before any verses were named
 * gets "missing-surah-info".
 */
public class DeepRecognizerServer {
    private final HttpServer discovery;
    private final SocketIOServer speech;
    private final Map<SocketIOClient, Session> sessions = new HashMap<>();

    private static class Session {
        VerseWords verses;
        int said;
        final SoundStretches stretches = new SoundStretches();
    }

    public DeepRecognizerServer() throws IOException {
        Configuration configuration = new Configuration();
        configuration.setHostname("127.0.0.1");
        try (ServerSocket free = new ServerSocket(0)) {
            configuration.setPort(free.getLocalPort());
        }
        speech = new SocketIOServer(configuration);
        speech.addMultiTypeEventListener("update-surah-info", (client, args, ack) -> {
            Session session = session(client);
            session.verses = new VerseWords(args.get(0), args.get(1), args.get(2));
            session.said = 0;
        }, Integer.class, Integer.class, Integer.class);
        speech.addMultiTypeEventListener("update-shift-surah-info", (client, args, ack) -> {
            Session session = session(client);
            for (int i = 0; session.verses != null && i < session.verses.places.size(); i++) {
                int[] place = session.verses.places.get(i);
                if (place[0] == (int) args.get(0) && place[1] == (int) args.get(1) && place[2] == (int) args.get(2)) {
                    session.said = i + 1;
                }
            }
        }, Integer.class, Integer.class, Integer.class);
        speech.addMultiTypeEventListener("stream-data", (client, args, ack) -> {
            byte[] pcm = args.get(0);
            heard(client, session(client).stretches.feed(pcm, args.get(1), args.get(2)));
        }, byte[].class, Integer.class, Integer.class);
        speech.addEventListener("stream-end", Object.class, (client, data, ack) -> heard(client, session(client).stretches.end()));
        speech.addEventListener("stream-reset", Object.class, (client, data, ack) -> session(client).stretches.end());
        speech.start();

        discovery = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        discovery.createContext("/iPort", exchange -> {
            byte[] body = ("{\"ip\":\"127.0.0.1\",\"port\":" + configuration.getPort() + "}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        discovery.start();
    }

    /**
     * The address the app's discovery setting ("deep.discovery.url") takes.
     */
    public String discoveryUrl() {
        return "http://127.0.0.1:" + discovery.getAddress().getPort();
    }

    public void stop() {
        discovery.stop(0);
        speech.stop();
    }

    private synchronized Session session(SocketIOClient client) {
        return sessions.computeIfAbsent(client, c -> new Session());
    }

    private void heard(SocketIOClient client, int words) throws Exception {
        if (words == 0) {
            return;
        }
        Session session = session(client);
        if (session.verses == null) {
            client.sendEvent("missing-surah-info");
            return;
        }
        List<String> text = new ArrayList<>();
        List<List<String>> arTokens = new ArrayList<>();
        for (int i = 0; i < words && session.said < session.verses.words.size(); i++, session.said++) {
            text.add(session.verses.plain.get(session.said));
            arTokens.add(Collections.singletonList(session.verses.plain.get(session.said)));
        }
        JSONArray diff = new JSONArray();
        for (int i = 0; i < session.verses.words.size(); i++) {
            int[] place = session.verses.places.get(i);
            diff.put(new JSONObject().put("surahIndex", place[0]).put("ayahIndex", place[1]).put("tokenIndex", place[2])
                    .put("token", session.verses.words.get(i)).put("arToken", session.verses.plain.get(i))
                    .put("color", "Green").put("isProcessing", i < session.said));
        }
        Map<String, Object> result = new HashMap<>();
        result.put("text", String.join(" ", text));
        result.put("arTokens", arTokens);
        result.put("pronounce", text);
        result.put("diff", diff.toString());
        client.sendEvent("recognize", result);
    }
}
