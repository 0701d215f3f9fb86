/*
 * Checks the recitation screen end to end against a local recognizer server. The microphone reads
 * a prepared recital from the AudioRecord shadow, and each word turns green when heard or red once
 * the ayah's time is up without it. Setup and teardown work as a pair. The server's address and an
 * online probe command go into system properties before the screen opens. Both properties, the
 * audio source and the server are cleared afterwards, so later tests do not inherit them.
 */
package com.melvilix.android.tasmee.ui.activity.mode;

import static com.melvilix.android.tasmee.ui.activity.mode.MushafActivityTest.colour;
import static com.melvilix.android.tasmee.ui.activity.mode.MushafActivityTest.modeIntent;
import static com.melvilix.android.tasmee.ui.activity.mode.MushafActivityTest.open;
import static com.melvilix.android.tasmee.ui.activity.mode.MushafActivityTest.waitFor;
import static com.melvilix.android.tasmee.ui.activity.mode.MushafActivityTest.word;
import static com.melvilix.android.tasmee.ui.activity.mode.TasmeeScreens.GREEN;
import static com.melvilix.android.tasmee.ui.activity.mode.TasmeeScreens.RED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.view.View;
import android.widget.SeekBar;

import com.android.eqra.fobeid.server.PocketRecognizerServer;
import com.melvilix.android.tasmee.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;

import java.time.Duration;

/** Recitation from memory: each ayah of the page heard through the microphone within its time and marked word by word. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecitationActivityTest {
    /**
     * Started before each test and stopped after it.
     */
    private PocketRecognizerServer recognizer;

    @Before
    public void startTheRecognizer() throws Exception {
        MushafActivityTest.pagesOnDevice();
        recognizer = new PocketRecognizerServer();
        // The screen reads the server's address from this property, so it must be set before
        // open() is called.
        System.setProperty("pocket.server", recognizer.address());
        // The connectivity check runs this command, and it pings only the loopback address.
        System.setProperty("online.probe", "ping -c 1 -W 3 127.0.0.1");
    }

    @After
    public void stopTheRecognizer() throws Exception {
        System.clearProperty("pocket.server");
        System.clearProperty("online.probe");
        // The shadow's audio source is static, so it is cleared or the next test would record the
        // same recital.
        ShadowAudioRecord.clearSource();
        recognizer.stop();
    }

    @Test
    public void theFirstAyahIsHeardWithinItsTimeAndItsWordsSaidAndMissedAreMarked() throws Exception {
        ShadowAudioRecord.setSource(new TasmeeScreens.Recital(2));
        RecitationActivity recitation = open(RecitationActivity.class, modeIntent(1, 1, 0, 0, 0, 6, 9, 2));
        // Word views are found by ids of the form surah_ayah_word, here words 1, 2 and 4 of ayah
        // 1:1.
        View first = word(recitation, "1_1_1"), second = word(recitation, "1_1_2"), last = word(recitation, "1_1_4");

        View mic = recitation.findViewById(R.id.micBtnRecognizerNavigationBarInclude);
        mic.performClick();
        // The mic's tag holds the icon it shows; the red stop icon means recording has begun.
        waitFor("the recording", () -> (int) mic.getTag() == R.mipmap.ic_stop_red);
        // Ayah 1:1 lasts 6 s: the user has one second less.
        assertEquals(5000, ((SeekBar) recitation.findViewById(R.id.seekBarRecognizerNavigationBarInclude)).getMax());

        // Words are marked green as they are heard, before the whole ayah's result is in.
        waitFor("the words said so far", () -> colour(second) == GREEN); // the clock stands: the ayah's time is not up
        assertNotEquals(RED, colour(last));

        // Given a duration, waitFor lets the clock move, which the wait above did not, so the 5000
        // ms can run out and the unsaid last word turns red.
        waitFor("the result of the ayah", () -> colour(last) == RED, Duration.ofMillis(100));
        // The words heard earlier keep their green after the ayah's result comes in.
        assertEquals(GREEN, colour(first));

        mic.performClick();
        // The play icon on the mic means recording has stopped.
        waitFor("the stop", () -> (int) mic.getTag() == R.mipmap.ic_play);
    }
}
