package com.android.eqra.fobeid.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the pocket streaming recognizer (its server cannot be had): it takes the chunked HTTP POST of WAV
 * audio that PocketSocket sends for the verses named in the request (surah, ayahFrom, ayahTo), takes each stretch
 * of sound between silences as the next word of those verses, answers a "PartialResult:" line with the words so far
 * after each, and a "FinalResult:" line marking every word said or missing when the audio ends.
 */
public class PocketRecognizerServer {
    private final ServerSocket server;
    private final Set<Socket> connections = ConcurrentHashMap.newKeySet();

    public PocketRecognizerServer() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    connections.add(socket);
                    new Thread(() -> answer(socket)).start();
                } catch (IOException closed) {
                    return;
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    /**
     * The address the app's setting ("pocket.server") takes.
     */
    public String address() {
        return "127.0.0.1:" + server.getLocalPort();
    }

    /**
     * Goes away: stops listening and drops the recitations it is hearing.
     */
    public void stop() throws IOException {
        server.close();
        for (Socket socket : connections) {
            socket.close();
        }
    }

    private static String line(DataInputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b < 0) throw new IOException("closed");
            if (b != '\r') line.write(b);
        }
        return line.toString("UTF-8");
    }

    private void answer(Socket socket) {
        try (Socket s = socket; DataInputStream in = new DataInputStream(s.getInputStream()); OutputStream out = s.getOutputStream()) {
            Map<String, String> query = new HashMap<>();
            for (String pair : URI.create(line(in).split(" ")[1]).getQuery().split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
            while (!line(in).isEmpty()) {
                // headers
            }
            VerseWords verses = new VerseWords(Integer.parseInt(query.get("surah")),
                    Integer.parseInt(query.get("ayahFrom")), Integer.parseInt(query.get("ayahTo")));
            SoundStretches stretches = new SoundStretches();
            int said = 0;
            boolean header = true;
            for (int size = Integer.parseInt(line(in).trim(), 16); size > 0; size = Integer.parseInt(line(in).trim(), 16)) {
                byte[] chunk = new byte[size];
                in.readFully(chunk);
                line(in);
                if (header) {
                    header = false; // the WAV header
                    continue;
                }
                int heard = stretches.feed(chunk, 0, size);
                if (heard > 0) {
                    said = Math.min(verses.words.size(), said + heard);
                    partial(out, verses, said);
                }
            }
            int last = stretches.end();
            if (last > 0) {
                said = Math.min(verses.words.size(), said + last);
                partial(out, verses, said);
            }
            JSONArray tokens = tokens(verses, verses.words.size(), said);
            boolean accepted = said == verses.words.size();
            JSONObject body = new JSONObject().put("status", accepted ? "accepted" : "incomplete").put("isAccepted", accepted)
                    .put("tokens", tokens).put("wavUrl", "");
            out.write(("FinalResult: " + new JSONObject().put("statusCode", 200).put("body", body) + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        } catch (Exception e) {
            // the client went away
        } finally {
            connections.remove(socket);
        }
    }

    /**
     * The first given words of the verses, each marked said or missing.
     */
    private static JSONArray tokens(VerseWords verses, int count, int said) throws Exception {
        JSONArray tokens = new JSONArray();
        for (int i = 0; i < count; i++) {
            int[] place = verses.places.get(i);
            tokens.put(new JSONObject().put("surah", place[0]).put("ayah", place[1]).put("token", place[2])
                    .put("word", verses.words.get(i)).put("type", i < said ? "normal" : "missing").put("error", i < said ? "" : "missing"));
        }
        return tokens;
    }

    /**
     * The words so far, as the text the pocket screens match and as the marked words RecitationActivity colours.
     */
    private static void partial(OutputStream out, VerseWords verses, int said) throws Exception {
        String text = String.join(" ", verses.plain.subList(0, said));
        JSONObject partial = new JSONObject().put("token", text).put("tokens", tokens(verses, said, said));
        out.write(("PartialResult: " + partial + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }
}
