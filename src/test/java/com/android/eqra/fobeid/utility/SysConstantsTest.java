package com.android.eqra.fobeid.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

/** The audio addresses the players fetch verses and words from. */
@RunWith(RobolectricTestRunner.class)
public class SysConstantsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private HttpServer server;

    @After
    public void stopServer() {
        System.clearProperty("alquran.cloud.url");
        if (server != null) server.stop(0);
    }

    @Test
    public void verseAndWordAddressesArePadded() {
        assertEquals("http://s3.amazonaws.com/hafiz/audio/mp3/01/10002255-01.mp3", SysConstants.VERSE_MP3_URL(2, 255, "1"));
        assertEquals("http://s3.amazonaws.com/hafiz/audio/tokens/mp3/001001003.mp3", SysConstants.TOKEN_MP3_URL(1, 1, 3));
        assertEquals(SysConstants.TOKEN_MP3_URL(1, 1, 3), SysConstants.TOKEN_MP3_URL("1001003"));
    }

    @Test
    public void aReciterSurahIsFetchedOnceFromTheCloudServiceThenKept() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v1/surah/2/ar.alafasy", exchange -> {
            requests.incrementAndGet();
            byte[] body = ("{\"code\":200,\"status\":\"OK\",\"data\":{\"ayahs\":["
                    + "{\"numberInSurah\":1,\"audio\":\"http://audio.example/262/1.mp3\"},"
                    + "{\"numberInSurah\":2,\"audio\":\"http://audio.example/262/2.mp3\"}]}}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty("alquran.cloud.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");

        assertEquals("http://audio.example/262/2.mp3", SysConstants.VERSE_QURAN_CLOUD_MP3_URL(context, 2, 2, "ar.alafasy"));
        assertEquals("http://audio.example/262/1.mp3", SysConstants.VERSE_QURAN_CLOUD_MP3_URL(context, 2, 1, "ar.alafasy"));
        assertNull(SysConstants.VERSE_QURAN_CLOUD_MP3_URL(context, 2, 3, "ar.alafasy"));
        assertEquals(1, requests.get());
        assertNull(SysConstants.VERSE_QURAN_CLOUD_MP3_URL(context, 3, 1, "ar.alafasy"));
    }
}
