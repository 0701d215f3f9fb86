/*
 * Drives the deep-socket recitation screen under Robolectric against a local DeepRecognizerServer,
 * whose discovery URL reaches the screen through the "deep.discovery.url" system property. Each
 * test opens the screen through TasmeeScreens, polls the main looper with waitFor until the
 * recognizer reports a connection, then feeds words from a Recital microphone and reads each
 * word's colour and alpha from its ImageView. Connection state is read by reflection from the
 * screen's private recognizer field. The two failure tests both end at the session-expired
 * AlertDialog, one because the discovery URL points at a closed port and one because the
 * microphone permission is denied.
 */
package com.melvilix.android.tasmee.ui.activity.mode;

import static com.melvilix.android.tasmee.ui.activity.mode.TasmeeScreens.GREEN;
import static com.melvilix.android.tasmee.ui.activity.mode.TasmeeScreens.RED;
import static com.melvilix.android.tasmee.ui.activity.mode.TasmeeScreens.colour;
import static com.melvilix.android.tasmee.ui.activity.mode.TasmeeScreens.shownIn;
import static com.melvilix.android.tasmee.ui.activity.mode.TasmeeScreens.waitFor;
import static com.melvilix.android.tasmee.ui.activity.mode.TasmeeScreens.word;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.widget.TextView;

import com.android.eqra.fobeid.recognition.deep.socket.Recognizer;
import com.android.eqra.fobeid.server.DeepRecognizerServer;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.melvilix.android.tasmee.R;
import com.melvilix.android.tasmee.ui.activity.mode.deep.TasmeeDeepSocketActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;

/** The recitation check against the deep speech server (its stand-in on this machine): the server's word diff colours the page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TasmeeDeepSocketActivityTest {
    /**
     * One server per test, built in start and stopped in stop.
     */
    private DeepRecognizerServer server;

    @Before
    public void start() throws Exception {
        // grantAll writes pages 1 and 2 and grants the microphone, storage and internet
        // permissions; it has to run before any screen is opened.
        TasmeeScreens.grantAll();
        server = new DeepRecognizerServer();
        // Set before any screen opens so the screen's lookup reaches this server; the retry test
        // overrides it with a dead address.
        System.setProperty("deep.discovery.url", server.discoveryUrl());
    }

    @After
    public void stop() {
        // System properties and the shadow audio source are JVM-wide, so they are reset here to
        // keep them from reaching the next test.
        System.clearProperty("deep.discovery.url");
        ShadowAudioRecord.clearSource();
        server.stop();
    }

    /** Whether the screen's session with the speech server is up (the screen shows nothing for it). */
    private static boolean connected(TasmeeDeepSocketActivity screen) {
        try {
            // If the field is renamed, getDeclaredField throws and the catch below turns that into
            // an AssertionError, so the test fails at once instead of timing out.
            Field field = TasmeeDeepSocketActivity.class.getDeclaredField("currentRecognizerObj");
            field.setAccessible(true);
            return ((Recognizer) field.get(screen)).isConnected();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The "session has expired" question (the page's loading dialog is an AlertDialog too). */
    private static AlertDialog retryQuestion(TasmeeDeepSocketActivity screen) {
        String title = screen.getString(R.string.call_session_has_expired);
        // getTitle returns a CharSequence that may be null; String.valueOf turns a null title into
        // the string "null", which never equals the expected title, so polling goes on.
        waitFor("the retry question", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        // Read again after the wait, this is the dialog whose title matched on the last poll.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void recitedWordsTurnGreenAndAWordSkippedWithTheHelpButtonRed() {
        TasmeeScreens.registeredAndShared();
        // Two words are queued; each becomes a 0.3 s tone plus 0.3 s of silence once the screen
        // starts reading the microphone.
        TasmeeScreens.Recital mic = new TasmeeScreens.Recital(2);
        ShadowAudioRecord.setSource(mic);
        TasmeeDeepSocketActivity screen = TasmeeScreens.open(TasmeeDeepSocketActivity.class);
        // The test waits for the connection before pressing the mic, so the audio goes to a live
        // session.
        waitFor("the speech server", () -> connected(screen));

        screen.findViewById(R.id.micBtnTasmeeNavigationBarInclude).performClick();
        waitFor("two words said", () -> shownIn(screen, "1_1_1", GREEN) && shownIn(screen, "1_1_2", GREEN));
        // Only two tones were queued, so the third word must still be hidden at alpha 0.
        assertEquals(0f, word(screen, "1_1_3").getAlpha(), 0f);
        assertEquals("الله", ((TextView) screen.findViewById(R.id.PartialResultTextTasmeeNavigationBarInclude)).getText().toString());

        // The help button skips the next unsaid word, 1_1_3, which is drawn red.
        screen.findViewById(R.id.helpBtnTasmeeNavigationBarInclude).performClick();
        waitFor("the skipped word", () -> shownIn(screen, "1_1_3", RED));

        // One more tone is queued; the recognizer counts it as the word after the skipped one,
        // 1_1_4, and the skipped word keeps its red.
        mic.say(1);
        waitFor("the word after it", () -> shownIn(screen, "1_1_4", GREEN));
        assertEquals(RED, colour(word(screen, "1_1_3")));
        // Four words have been handled, so verse 2's first word is still hidden.
        assertEquals(0f, word(screen, "1_2_1").getAlpha(), 0f);

        mic.say(1);
        // The fifth word, 1_2_1, pushes the count past four, which makes the stop button ask about
        // posting.
        waitFor("a fifth word", () -> shownIn(screen, "1_2_1", GREEN));
        screen.findViewById(R.id.stopBtnTasmeeNavigationBarInclude).performClick(); // more than four words: the Facebook post question
        TasmeeScreens.idle();
        // Other dialogs can be showing too, so only androidx AlertDialogs are kept, and the reduce
        // picks the most recently shown of them.
        androidx.appcompat.app.AlertDialog post = (androidx.appcompat.app.AlertDialog) ShadowDialog.getShownDialogs().stream()
                .filter(dialog -> dialog instanceof androidx.appcompat.app.AlertDialog).reduce((first, last) -> last).get();
        FacebookSdk.sdkInitialize(screen); // as the start screen does
        post.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // Share: the SDK's dialog
        TasmeeScreens.idle();
        // The SDK's share dialog starts FacebookActivity, which shows up as the next started
        // activity.
        assertEquals(FacebookActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutTheServerTheScreenOffersToRetryAndRetryingConnects() throws Exception {
        // Port 0 binds a free port; leaving the try closes the socket, so the URL below names a
        // port nothing listens on and discovery fails.
        try (ServerSocket gone = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            System.setProperty("deep.discovery.url", "http://127.0.0.1:" + gone.getLocalPort());
        }
        TasmeeDeepSocketActivity screen = TasmeeScreens.open(TasmeeDeepSocketActivity.class);
        // A failed discovery leads the screen to the session-expired question.
        AlertDialog retry = retryQuestion(screen);

        System.setProperty("deep.discovery.url", server.discoveryUrl()); // the server is back
        // The negative button carries the retry label; clicking it makes the screen look up the
        // server again, now at the working URL.
        assertEquals(screen.getString(R.string.retry), retry.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        retry.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor("the speech server", () -> connected(screen));
    }

    @Test
    public void withoutTheMicrophonePermissionTheScreenAsksForItAndStartCannotReachTheServer() {
        // Denied before the screen is built, so the screen finds the permission missing when it
        // starts.
        shadowOf(TasmeeScreens.app()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        TasmeeScreens.registeredAndShared();
        TasmeeDeepSocketActivity screen = TasmeeScreens.open(TasmeeDeepSocketActivity.class);
        // RECORD_AUDIO is the only permission the screen asks for.
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, shadowOf(screen).getLastRequestedPermission().requestedPermissions);

        screen.findViewById(R.id.micBtnTasmeeNavigationBarInclude).performClick();
        // Without recording, pressing the mic ends in the same retry question as a lost server.
        retryQuestion(screen);
        // The first word keeps its 0.99 alpha, so no check has started and nothing was hidden.
        assertEquals(0.99f, word(screen, "1_1_1").getAlpha(), 0.001f);
    }
}
