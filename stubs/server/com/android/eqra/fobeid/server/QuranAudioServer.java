package com.android.eqra.fobeid.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the verse and word audio bucket (".../hafiz/") and the Quran cloud REST service, neither of which
 * can be had. It holds the verses the app ships word timings for (src/main/assets/tokensDuration/01: pages 1 and 2),
 * each verse and word sounding as the app's beep (src/main/res/raw/beep.wav), and 404 for any other. The cloud part
 * lists a few audio editions and answers an edition's surah with its ayahs (counted from
 * src/main/assets/PagesFull.json), whose audio addresses are on this server; an unknown edition or surah gets the
 * service's error answer. It keeps the addresses it was asked.
 */
public class QuranAudioServer {
    private static final List<String> EDITIONS = Arrays.asList("ar.alafasy", "ar.husary", "ar.minshawi", "ar.abdulbasitmurattal");
    private static final Pattern VERSE = Pattern.compile("/(?:hafiz/audio/mp3/\\d\\d|audio/[\\w.]+)/10(\\d{3})(\\d{3})(?:-\\d\\d)?\\.mp3");
    private static final Pattern WORD = Pattern.compile("/hafiz/audio/tokens/mp3/(\\d{3})(\\d{3})(\\d{3})\\.mp3");
    private static final Pattern SURAH = Pattern.compile("/v1/surah/(\\d+)/([\\w.]+)");
    private final HttpServer server;
    private final List<String> asked = new CopyOnWriteArrayList<>();

    public QuranAudioServer() throws IOException {
        byte[] tone = Files.readAllBytes(Paths.get("src/main/res/raw/beep.wav"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            asked.add(exchange.getRequestURI().toString());
            Matcher verse = VERSE.matcher(path), word = WORD.matcher(path), surah = SURAH.matcher(path);
            try {
                if (path.equals("/v1/edition")) {
                    JSONArray editions = new JSONArray();
                    for (String edition : EDITIONS) {
                        editions.put(new JSONObject().put("identifier", edition).put("language", "ar").put("format", "audio").put("type", "versebyverse"));
                    }
                    json(exchange, 200, "OK", editions);
                } else if (surah.matches()) {
                    int number = Integer.parseInt(surah.group(1)), count = EDITIONS.contains(surah.group(2)) ? ayahs(number) : 0;
                    JSONArray ayahs = new JSONArray();
                    for (int ayah = 1; ayah <= count; ayah++) {
                        ayahs.put(new JSONObject().put("numberInSurah", ayah).put("audio", url() + String.format(Locale.US, "audio/%s/10%03d%03d.mp3", surah.group(2), number, ayah)));
                    }
                    if (count == 0) json(exchange, 404, "NOT FOUND", "Not found.");
                    else json(exchange, 200, "OK", new JSONObject().put("number", number).put("numberOfAyahs", count).put("ayahs", ayahs));
                } else if (verse.matches() && shipped(verse.group(1), verse.group(2), -1)
                        || word.matches() && shipped(word.group(1), word.group(2), Integer.parseInt(word.group(3)))) {
                    answer(exchange, 200, tone);
                } else {
                    answer(exchange, 404, new byte[0]);
                }
            } catch (Exception e) {
                answer(exchange, 500, new byte[0]);
            }
        });
        server.start();
    }

    /**
     * Whether the app ships the verse (and, for a token of 0 or more, that word of it).
     */
    private static boolean shipped(String surah, String ayah, int token) throws Exception {
        int s = Integer.parseInt(surah), a = Integer.parseInt(ayah);
        if (!new File(String.format(Locale.US, "src/main/assets/tokensDuration/01/10%03d%03d-01.json", s, a)).isFile()) return false;
        for (int[] place : new VerseWords(s, a, a).places) {
            if (token < 0 || place[2] == token) return true;
        }
        return false;
    }

    /**
     * The number of ayahs of a surah, 0 for a number that is none.
     */
    private static int ayahs(int surah) throws Exception {
        JSONArray pages = new JSONObject(new String(Files.readAllBytes(Paths.get("src/main/assets/PagesFull.json")), StandardCharsets.UTF_8)).getJSONArray("pages");
        int count = 0;
        for (int i = 0; i < pages.length(); i++) {
            if (pages.getJSONObject(i).getInt("surahIndex") == surah) count = Math.max(count, pages.getJSONObject(i).getInt("ayahTo"));
        }
        return count;
    }

    /**
     * The service's answer: its own status code and words beside the data.
     */
    private static void json(HttpExchange exchange, int code, String status, Object data) throws Exception {
        answer(exchange, code, new JSONObject().put("code", code).put("status", status).put("data", data).toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * The address both of the app's settings ("quran.audio.url" with "hafiz/", "alquran.cloud.url") take.
     */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /**
     * The addresses (path and query) it was asked, in order.
     */
    public List<String> asked() {
        return asked;
    }

    public void stop() {
        server.stop(0);
    }
}
