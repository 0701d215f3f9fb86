/*
 * Drives the pocket socket recognizer, with RecitedAudio as the microphone, against a local
 * PocketRecognizerServer, or in one test against a hand-scripted ServerSocket. The server address
 * and the connectivity probe command come from system properties that are set before each test and
 * cleared after it. Listener callbacks are flattened into strings prefixed "partial ", "final " or
 * "error " on a blocking queue. The recite helper starts recognition, and partialText strips the
 * prefix to parse the JSON payload. The tests check the order partials then final, and what the
 * client reports when the server vanishes or splits a message across two reads.
 */
package com.android.eqra.fobeid.recognition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.eqra.fobeid.recognition.pocket.socket.Recognizer;
import com.android.eqra.fobeid.recognition.pocket.util.RecognizerTypes;
import com.android.eqra.fobeid.recognition.pocket.util.URLBean;
import com.android.eqra.fobeid.server.PocketRecognizerServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The pocket recognizer that Recitation and Reiteration stream audio to, against its stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
public class PocketRecognizerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private PocketRecognizerServer server;
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();

    private final Recognizer.RecognizerListener listener = new Recognizer.RecognizerListener() {
        public void onStartRecognizer(Recognizer r) { }
        public void onReadMicBufferRecognizer(byte[] buff, int offset, int len) { }
        public void onStopRecognizer(Recognizer r) { }
        public void onPartialResult(Recognizer r, String segment) { events.add("partial " + segment); }
        public void onFinalResultRecognizer(Recognizer r, String result, ByteArrayOutputStream audio, String session) { events.add("final " + result); }
        public void onErrorRecognizer(Recognizer r, String error) { events.add("error " + error); }
        public void onPauseRecognizer() { }
        public void onResumeRecognizer() { }
    };

    @Before
    public void startServer() throws Exception {
        server = new PocketRecognizerServer();
        System.setProperty("pocket.server", server.address());
        // The probe is a one-packet ping of the loopback address, so the online check needs no
        // outside network.
        System.setProperty("online.probe", "ping -c 1 -W 3 127.0.0.1");
    }

    @After
    public void stopServer() throws Exception {
        System.clearProperty("pocket.server");
        System.clearProperty("online.probe");
        // Clearing the audio source keeps this test's tones out of the next test's recording.
        ShadowAudioRecord.clearSource();
        server.stop();
    }

    private Recognizer recite(int words) {
        ShadowAudioRecord.setSource(new RecitedAudio(words));
        RecognizerTypes types = new RecognizerTypes();
        // Continuous mode is the mode these tests run in: several partial answers arrive, and the
        // final one comes only after stopRecognizer.
        types.setContinuous(true);
        Recognizer recognizer = new Recognizer(listener);
        recognizer.startRecognizer(new URLBean(context, null, "reader@example.org", "key", 1, 1, 0, 1,
                null, null, null, 0, 0, "pocket", true), types);
        return recognizer;
    }

    /** The words said so far, as the next partial answer gives them. */
    private String partialText() throws Exception {
        String event = events.poll(20, TimeUnit.SECONDS);
        // The event is passed as the message so a non-partial event shows what arrived. A null
        // from a timeout makes startsWith throw, which also fails the test.
        assertTrue(event, event.startsWith("partial "));
        // substring(8) drops the eight-character "partial " prefix. The token field holds the
        // words said so far, one word after the first tone and two after the second.
        return new JSONObject(event.substring(8)).getString("token");
    }

    @Test
    public void partialWordsThenTheFinalResultOfTheVerse() throws Exception {
        Recognizer recognizer = recite(2);
        assertEquals("بسم", partialText());
        assertEquals("بسم الله", partialText());
        // Stop is called only after both partials have been read, and the final result is polled
        // after it.
        recognizer.stopRecognizer();

        String last = events.poll(20, TimeUnit.SECONDS);
        assertTrue(last, last.startsWith("final "));
        // substring(6) drops "final ". With only two words recited, the verse is not accepted,
        // token 1 is normal and token 2 is marked missing.
        JSONObject body = new JSONObject(last.substring(6)).getJSONObject("body");
        assertFalse(body.getBoolean("isAccepted"));
        assertEquals("normal", body.getJSONArray("tokens").getJSONObject(1).getString("type"));
        assertEquals("missing", body.getJSONArray("tokens").getJSONObject(2).getString("type"));
    }

    @Test
    public void aServerGoneBeforeTheFinalResultGivesTheServerError() throws Exception {
        Recognizer recognizer = recite(1);
        assertEquals("بسم", partialText());
        // Taking the server down after the first partial leaves the client with no final result to
        // receive when it stops.
        server.stop();
        recognizer.stopRecognizer();
        // A 40-second wait, twice the other polls, gives the client longer to notice the lost
        // connection and report it.
        String event = events.poll(40, TimeUnit.SECONDS);
        assertTrue(event, event.startsWith("error "));
        // The error payload is JSON as well; here its body.status is wrong_server.
        assertEquals("wrong_server", new JSONObject(event.substring(6)).getJSONObject("body").getString("status"));
    }

    @Test
    public void aFinalResultSplitAfterAPartialStillArrives() throws Exception {
        // Port 0 lets the system choose a free port. A backlog of 1 is enough for the single
        // client this test connects.
        try (ServerSocket split = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            // Overrides the address set in startServer, so this recognizer talks to the scripted
            // socket, not to PocketRecognizerServer.
            System.setProperty("pocket.server", "127.0.0.1:" + split.getLocalPort());
            new Thread(() -> {
                try (Socket s = split.accept(); OutputStream out = s.getOutputStream()) {
                    // the last partial and the head of the final in one read, the rest of the final a second later
                    out.write("PartialResult: {\"token\":\"بسم\",\"tokens\":[]}\nFinalResult: {\"statusCode\":200,\"bo".getBytes(StandardCharsets.UTF_8));
                    out.flush();
                    // The pause delivers the final line in two separate reads. It only parses if
                    // the client joins them before the newline that ends the line.
                    Thread.sleep(1000);
                    out.write("dy\":{\"status\":\"accepted\",\"isAccepted\":true,\"tokens\":[],\"wavUrl\":\"\"}}\n".getBytes(StandardCharsets.UTF_8));
                    out.flush();
                    // Reading and discarding the client's audio until it disconnects keeps the
                    // socket open while the client takes in the second half.
                    s.getInputStream().transferTo(OutputStream.nullOutputStream());
                } catch (Exception e) {
                    // the client went away
                }
            }).start();
            Recognizer recognizer = recite(1);
            assertEquals("بسم", partialText());
            recognizer.stopRecognizer();

            String last = events.poll(20, TimeUnit.SECONDS);
            assertTrue(last, last.startsWith("final "));
            // The status accepted appears only in this scripted final, so seeing it shows that the
            // joined line was parsed.
            assertEquals("accepted", new JSONObject(last.substring(6)).getJSONObject("body").getString("status"));
        }
    }
}
