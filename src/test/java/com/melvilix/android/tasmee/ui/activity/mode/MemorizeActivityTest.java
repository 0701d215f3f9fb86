/*
 * Robolectric tests of the memorize-by-repetition screen, reusing MushafActivityTest's helpers.
 * Page files, permissions and tutorial flags are placed before each test, and the screen is opened
 * with an intent built the same way GOTO.mode builds it. Each test waits for the first word view
 * before touching anything. The repetition counter text shows the current repetition, and the play
 * button's tag holds the icon it currently shows, so tests read state from the views.
 */
package com.melvilix.android.tasmee.ui.activity.mode;

import static com.melvilix.android.tasmee.ui.activity.mode.MushafActivityTest.app;
import static com.melvilix.android.tasmee.ui.activity.mode.MushafActivityTest.modeIntent;
import static com.melvilix.android.tasmee.ui.activity.mode.MushafActivityTest.open;
import static com.melvilix.android.tasmee.ui.activity.mode.MushafActivityTest.players;
import static com.melvilix.android.tasmee.ui.activity.mode.MushafActivityTest.verseOnDevice;
import static com.melvilix.android.tasmee.ui.activity.mode.MushafActivityTest.waitFor;
import static com.melvilix.android.tasmee.ui.activity.mode.MushafActivityTest.waitForPlaying;
import static com.melvilix.android.tasmee.ui.activity.mode.MushafActivityTest.word;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.android.eqra.fobeid.io.tmp.SharedPreferencesIO;
import com.melvilix.android.tasmee.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.List;

/** Memorizing by repetition: each ayah of the page heard from the reciter again and again, or stepped through by taps without him. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MemorizeActivityTest {
    /**
     * Set by each test so text() and counter() read from the screen that test opened.
     */
    private MemorizeActivity memorize;

    @Before
    public void setUp() throws Exception {
        MushafActivityTest.pagesOnDevice();
        System.setProperty("online.probe", "ping -c 1 -W 3 127.0.0.1"); // the network check, answered by this machine
    }

    @After
    public void tearDown() {
        System.clearProperty("online.probe");
    }

    private String text(int id) {
        return ((TextView) memorize.findViewById(id)).getText().toString();
    }

    private String counter() {
        return text(R.id.repetitionCountCurrentValueMemorizeNavigationBarInclude);
    }

    @Test
    public void playStartsThePagesFirstAyahInTheReciterVoiceAsItsFirstRepetition() throws Exception {
        // Registered before opening, so the media player shadow knows this verse's 6-second
        // duration when the screen loads it.
        DataSource firstAyah = verseOnDevice(1, 1);
        memorize = open(MemorizeActivity.class, modeIntent(1, 1, 0, 0, 0, 6, 10, 2));
        word(memorize, "1_1_1");
        // The create listener is installed after the first word shows, so the page-turn sound's
        // player is left out and index 0 is the first player made by play.
        List<MediaPlayer> players = players(); // after the page-turn sound

        View play = memorize.findViewById(R.id.micBtnMemorizeNavigationBarInclude);
        play.performClick();
        // The first play makes repetition 1 and switches the button's tag to the stop icon.
        waitForPlaying(players, firstAyah);
        waitFor("the repetition counter", () -> counter().equals("1"));
        assertEquals("/10", text(R.id.repetitionCountMaxValueMemorizeNavigationBarInclude));
        assertEquals(R.mipmap.ic_stop_green, (int) play.getTag());

        // A second click stops playback and resets the counter to 0.
        play.performClick();
        waitFor("the stop", () -> !players.get(0).isPlaying() && counter().equals("0"));
    }

    @Test
    public void withoutTheReciterVoiceATapStepsToTheNextRepetition() throws Exception {
        // With the reciter voice off, no media player should be made, and taps on the page move
        // the repetition forward.
        new SharedPreferencesIO(app()).setReciterVoiceMemorize(false);
        memorize = open(MemorizeActivity.class, modeIntent(1, 1, 0, 0, 0, 6, 10, 2));
        word(memorize, "1_1_1");
        List<MediaPlayer> players = players();

        memorize.findViewById(R.id.micBtnMemorizeNavigationBarInclude).performClick();
        waitFor("the first repetition", () -> counter().equals("1"));
        long t = SystemClock.uptimeMillis();
        // A single tap at (160, 300), with down and up 50 ms apart.
        memorize.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 300, 0));
        memorize.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 160, 300, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the double-tap wait
        // The counter only moves to 2 once the tap is confirmed as a single tap.
        waitFor("the second repetition", () -> counter().equals("2"));
        // The empty list shows that stepping through repetitions created no media player.
        assertTrue(players.isEmpty());
    }

    @Test
    public void aSearchHitWhoseWordsWereNotLocatedStillLetsPlayStart() throws Exception {
        memorize = open(MemorizeActivity.class, modeIntent(1, 1, 1, 0, 0, 7, 10, 1)); // from search, token indices 0
        word(memorize, "1_1_1");
        View play = memorize.findViewById(R.id.micBtnMemorizeNavigationBarInclude);
        // The one-second clock step lets the screen's timers fire. Play must become enabled and
        // clickable even though the search hit's token range is 0 to 0.
        waitFor("play enabled", () -> play.isEnabled() && play.isClickable(), Duration.ofSeconds(1));
    }
}
