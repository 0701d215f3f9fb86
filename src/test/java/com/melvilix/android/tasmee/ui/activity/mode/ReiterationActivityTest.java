/*
 * Opens the reiteration screen on page 1 and presses the microphone. It checks that a player plays
 * ayah 1:1's audio and that the ayah's words fade in from alpha 0 as the recitation reaches them.
 * The pages and that verse's audio are put on the device first. players() gathers the MediaPlayers
 * the screen creates, and the stop check reads the last one.
 */
package com.melvilix.android.tasmee.ui.activity.mode;

import static com.melvilix.android.tasmee.ui.activity.mode.MushafActivityTest.modeIntent;
import static com.melvilix.android.tasmee.ui.activity.mode.MushafActivityTest.open;
import static com.melvilix.android.tasmee.ui.activity.mode.MushafActivityTest.players;
import static com.melvilix.android.tasmee.ui.activity.mode.MushafActivityTest.verseOnDevice;
import static com.melvilix.android.tasmee.ui.activity.mode.MushafActivityTest.waitFor;
import static com.melvilix.android.tasmee.ui.activity.mode.MushafActivityTest.waitForPlaying;
import static com.melvilix.android.tasmee.ui.activity.mode.MushafActivityTest.word;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import android.view.View;

import com.melvilix.android.tasmee.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.List;

/** Reiteration: the reciter reads each ayah of the page first, its words appearing as he reaches them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReiterationActivityTest {

    @Test
    public void theMicPlaysThePagesFirstAyahAndRevealsItsWordsAsTheyAreRead() throws Exception {
        MushafActivityTest.pagesOnDevice();
        // The DataSource the first ayah's player is expected to play from.
        DataSource firstAyah = verseOnDevice(1, 1);
        ReiterationActivity reiteration = open(ReiterationActivity.class, modeIntent(1, 1, 0, 0, 0, 6, 8, 2));
        View firstWord = word(reiteration, "1_1_1"), lastWord = word(reiteration, "1_1_4");
        // Taken before the click and grows as the screen creates players, which is why the stop
        // check reads its last entry.
        List<MediaPlayer> players = players();

        View mic = reiteration.findViewById(R.id.micBtnRecognizerNavigationBarInclude);
        mic.performClick();
        // Waits until a player is playing from the first ayah's source.
        waitForPlaying(players, firstAyah);
        // In this mode the mic turns into the green stop icon; the recitation screen's is red.
        waitFor("the mic turning into a stop button", () -> (int) mic.getTag() == R.mipmap.ic_stop_green);
        // Before playback reaches them, the words are fully hidden.
        assertEquals(0f, firstWord.getAlpha(), 0.01f);

        // The first word starts at 0.5 s of the recitation and shows a second later; the last starts at 4.25 s.
        waitFor("the first word", () -> firstWord.getAlpha() > 0.9f, Duration.ofMillis(100));
        // At that point the last word is still almost fully transparent.
        assertTrue(lastWord.getAlpha() < 0.1f);

        mic.performClick();
        // Stopping must both halt the newest player and put the play icon back on the mic.
        waitFor("the stop", () -> !players.get(players.size() - 1).isPlaying() && (int) mic.getTag() == R.mipmap.ic_play);
    }
}
