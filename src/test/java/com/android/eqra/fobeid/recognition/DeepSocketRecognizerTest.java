/*
 * Runs the deep socket recognizer against a local DeepRecognizerServer, with synthetic microphone
 * audio fed in through Robolectric's ShadowAudioRecord. The listener callbacks the tests care
 * about become entries on a blocking queue, so each test can wait, with a timeout, for the next
 * event in the order it arrived. Every test connects first and then sets the audio source and
 * starts recognition; the first test also names the surah and verses before starting, the second
 * does not.
 */
package com.android.eqra.fobeid.recognition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.eqra.fobeid.recognition.deep.socket.Recognizer;
import com.android.eqra.fobeid.recognition.deep.util.ServerTokenResult;
import com.android.eqra.fobeid.server.DeepRecognizerServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The deep recognizer of the recitation check, against the recognition server's stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
public class DeepSocketRecognizerTest {
    private DeepRecognizerServer server;
    /**
     * Callbacks arrive on the recognizer's own threads. This queue hands them to the test thread
     * in order, and a timed poll returns null instead of hanging when nothing comes.
     */
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();

    private final Recognizer.RecognizerListener listener = new Recognizer.RecognizerListener() {
        public void onConnected(Recognizer r, boolean connected) { events.add("connected " + connected); }
        public void onDisconnected(Recognizer r) { }
        public void onReadMicBufferRecognizer(byte[] buffer, int read, int size) { }
        public void onStartRecognizer(Recognizer r) { }
        public void onStopRecognizer(Recognizer r) { }
        public void onPauseRecognizer() { }
        public void onResumeRecognizer() { }
        public void onMissingInfo(Recognizer r) { events.add("missing-surah-info"); }
        public void onResult(Recognizer r, String text, List<Set<String>> arTokens, List<String> pronounce, List<ServerTokenResult> diff) {
            // The three values the tests check travel together in one array, so a single queue
            // entry holds a whole result; index 2 is the diff list.
            events.add(new Object[]{text, arTokens, diff});
        }
        public void onErrorRecognizer(Recognizer r, String msg) { events.add("error " + msg); }
    };

    @Before
    public void startServer() throws Exception {
        server = new DeepRecognizerServer();
        // Set before any Recognizer is built in a test and cleared in stopServer, so each test
        // points at the server it just started.
        System.setProperty("deep.discovery.url", server.discoveryUrl());
    }

    @After
    public void stopServer() {
        System.clearProperty("deep.discovery.url");
        // Clearing the source stops one test's RecitedAudio from feeding the next test's
        // recording.
        ShadowAudioRecord.clearSource();
        server.stop();
    }

    private Recognizer connect() throws Exception {
        Recognizer recognizer = new Recognizer(listener, "device", "Tasmee", "ar", "O", "SA");
        recognizer.initRecognizer();
        // Waits up to 20 seconds for the connection event. A different first event, or null after
        // a timeout, fails here, before recognition starts.
        assertEquals("connected true", events.poll(20, TimeUnit.SECONDS));
        return recognizer;
    }

    @Test
    public void theWordsRecitedComeBackAsTextTokensAndDiff() throws Exception {
        Recognizer recognizer = connect();
        // Naming surah and verses before starting is what separates this test from the
        // missing-info test, which sends the same kind of audio with none named.
        recognizer.updateSurahInfo(1, 1, 1);
        ShadowAudioRecord.setSource(new RecitedAudio(2));
        recognizer.startRecognizer();

        Object[] result = (Object[]) events.poll(20, TimeUnit.SECONDS);
        // Killed right after the result arrives, so the connection and recording do not run on
        // while the assertions are checked.
        recognizer.killRecognizer(true);
        @SuppressWarnings("unchecked") List<ServerTokenResult> diff = (List<ServerTokenResult>) result[2];
        assertEquals("بسم", ((String) result[0]).split(" ")[0]);
        assertTrue(((List<?>) result[1]).size() >= 1);
        // Two recited words give a diff of four entries. The first is token index 1 and still
        // processing; the fourth is not processing.
        assertEquals(4, diff.size());
        assertEquals(1, diff.get(0).getTokenIndex());
        assertTrue(diff.get(0).isProcessing());
        assertFalse(diff.get(3).isProcessing());
    }

    @Test
    public void audioBeforeTheVersesAreNamedAsksForThem() throws Exception {
        Recognizer recognizer = connect();
        ShadowAudioRecord.setSource(new RecitedAudio(1));
        recognizer.startRecognizer();
        // With audio flowing but updateSurahInfo never called, the next event is the missing-info
        // callback, not a result.
        assertEquals("missing-surah-info", events.poll(20, TimeUnit.SECONDS));
        recognizer.killRecognizer(true);
    }
}
