/*
 * Runs the pocket-recognizer screen and TasmeeDeepActivity under Robolectric against a local
 * PocketRecognizerServer. Before each test the pages, permissions and a registered, shared user
 * are set up, the server address is passed through "pocket.server", and "online.probe" is set to a
 * ping of the loopback address. Each test feeds a Recital microphone, presses the mic and polls
 * word colours; after stop, a final result marks the unsaid words of the chosen range red. After
 * each test both properties and the audio source are cleared and the server is stopped.
 */
package com.melvilix.android.tasmee.ui.activity.mode;

import static com.melvilix.android.tasmee.ui.activity.mode.TasmeeScreens.GREEN;
import static com.melvilix.android.tasmee.ui.activity.mode.TasmeeScreens.RED;
import static com.melvilix.android.tasmee.ui.activity.mode.TasmeeScreens.colour;
import static com.melvilix.android.tasmee.ui.activity.mode.TasmeeScreens.shownIn;
import static com.melvilix.android.tasmee.ui.activity.mode.TasmeeScreens.waitFor;
import static com.melvilix.android.tasmee.ui.activity.mode.TasmeeScreens.word;
import static org.junit.Assert.assertEquals;

import com.android.eqra.fobeid.server.PocketRecognizerServer;
import com.melvilix.android.tasmee.R;
import com.melvilix.android.tasmee.Wait;
import com.melvilix.android.tasmee.ui.activity.mode.tmp.EqraSpeech_API.TasmeeDeepActivity;
import com.melvilix.android.tasmee.ui.activity.mode.tmp.pocket.TasmeePocketSocketActivity;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

/**
 * The recitation check that streams the reader's voice to the pocket recognizer (its stand-in on this machine): the
 * pocket screen and the "deep" one (EqraSpeech_API) that speaks the same protocol.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TasmeePocketSocketActivityTest {
    /**
     * One server per test, built in start and stopped in stop.
     */
    private PocketRecognizerServer server;

    @Before
    public void start() throws Exception {
        TasmeeScreens.grantAll();
        TasmeeScreens.registeredAndShared();
        server = new PocketRecognizerServer();
        System.setProperty("pocket.server", server.address());
        System.setProperty("online.probe", "ping -c 1 -W 3 127.0.0.1");
    }

    @After
    public void stop() throws Exception {
        System.clearProperty("pocket.server");
        System.clearProperty("online.probe");
        ShadowAudioRecord.clearSource();
        server.stop();
    }

    /** Verse 1 chosen by touching its first word, two of its four words recited. */
    private static <T extends Activity> T reciteTwoWordsOfVerseOne(Class<T> screenClass) {
        // The source is set before the screen is built, so the screen's recording reads these two
        // tones.
        ShadowAudioRecord.setSource(new TasmeeScreens.Recital(2));
        T screen = TasmeeScreens.open(screenClass);
        // Touching verse 1's first word limits the check to that verse, which has four words.
        word(screen, "1_1_1").performClick();
        screen.findViewById(R.id.micBtnTasmeeNavigationBarInclude).performClick();
        waitFor("two words said", () -> shownIn(screen, "1_1_1", GREEN) && shownIn(screen, "1_1_2", GREEN));
        // Only two tones were queued, so the third word is still hidden.
        assertEquals(0f, word(screen, "1_1_3").getAlpha(), 0f);
        return screen;
    }

    @Test
    public void recitedWordsTurnGreenASkippedOneRedAndTheFinalResultMarksTheMissingOnes() {
        TasmeePocketSocketActivity screen = reciteTwoWordsOfVerseOne(TasmeePocketSocketActivity.class);

        // The help button skips the next unsaid word, 1_1_3, which turns red.
        screen.findViewById(R.id.helpBtnTasmeeNavigationBarInclude).performClick();
        waitFor("the skipped word", () -> shownIn(screen, "1_1_3", RED));

        screen.findViewById(R.id.stopBtnTasmeeNavigationBarInclude).performClick();
        // 1_1_4 was never said, so the final result paints it red, while the recited 1_1_2 stays
        // green.
        waitFor("the final result", () -> colour(word(screen, "1_1_4")) == RED);
        assertEquals(GREEN, colour(word(screen, "1_1_2")));
        assertEquals(0.3f, word(screen, "1_2_1").getAlpha(), 0.001f); // outside the chosen verse
    }

    @Test
    public void aCorrectRecitationOfTheFirstTwoVersesTurnsAllTheirWordsGreen() {
        // Eight tones cover verses 1 and 2, four words each.
        ShadowAudioRecord.setSource(new TasmeeScreens.Recital(8));
        TasmeePocketSocketActivity screen = TasmeeScreens.open(TasmeePocketSocketActivity.class);
        screen.findViewById(R.id.micBtnTasmeeNavigationBarInclude).performClick();
        // Words are awaited in the order they are recited, so each wait only needs the next tone.
        for (String place : new String[]{"1_1_1", "1_1_2", "1_1_3", "1_1_4", "1_2_1", "1_2_2", "1_2_3", "1_2_4"}) {
            waitFor(place, () -> shownIn(screen, place, GREEN));
        }
        screen.findViewById(R.id.stopBtnTasmeeNavigationBarInclude).performClick();
        // Eight words is more than three, so stop brings up the share-with-friends dialog.
        assertEquals(screen.getString(R.string.share_with_friends), Wait.message(Wait.dialog())); // more than 3 words said
        // No verse was touched, so the checked range runs on past verse 2, and the unsaid 1_3_1 is
        // marked red.
        waitFor("the final result: the rest of the surah missing", () -> colour(word(screen, "1_3_1")) == RED);
    }

    @Test
    public void theDeepScreenOfTheSameProtocolColoursTheRecitedWords() {
        TasmeeDeepActivity screen = reciteTwoWordsOfVerseOne(TasmeeDeepActivity.class);

        screen.findViewById(R.id.stopBtnTasmeeNavigationBarInclude).performClick();
        // The deep screen gives the same final result: the two unsaid words of verse 1 turn red
        // and the recited first word stays green.
        waitFor("the final result", () -> colour(word(screen, "1_1_3")) == RED && colour(word(screen, "1_1_4")) == RED);
        assertEquals(GREEN, colour(word(screen, "1_1_1")));
    }

    @Test
    public void theDeepScreenRecitedToTheEndGetsTheFinalResult() {
        ShadowAudioRecord.setSource(new TasmeeScreens.Recital(8));
        TasmeeDeepActivity screen = TasmeeScreens.open(TasmeeDeepActivity.class);
        // Touching the first words of verses 1 and 2 makes those two verses the range, and the
        // eight tones fill it exactly.
        word(screen, "1_1_1").performClick();
        word(screen, "1_2_1").performClick(); // verses 1-2
        screen.findViewById(R.id.micBtnTasmeeNavigationBarInclude).performClick();
        waitFor("the last word", () -> shownIn(screen, "1_2_4", GREEN));
        // The long click sits inside the condition, so it is repeated on every poll until a pop-up
        // that holds the typeErrorCustomAlertToken view is showing.
        waitFor("the final result's pop-up", () -> {
            word(screen, "1_2_4").performLongClick();
            Dialog popup = ShadowDialog.getLatestDialog();
            return popup != null && popup.isShowing() && popup.findViewById(R.id.typeErrorCustomAlertToken) != null;
        });
        // The pop-up for the last word carries the good-recitation title.
        assertEquals(screen.getString(R.string.good_recitation_title),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.typeErrorCustomAlertToken)).getText().toString());
    }
}
