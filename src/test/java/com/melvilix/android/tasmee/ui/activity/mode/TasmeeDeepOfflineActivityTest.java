/*
 * Runs the offline DeepSpeech check screen against a local model server whose URL goes in a system
 * property. The first test checks that pressing the mic downloads the model file, hides the verses
 * and saves a stretch of speech as a WAV file. The second checks that a surah-2 page asks for the
 * full version instead of listening. The third checks that the help button plays the given word's
 * sound and that listening resumes without long main-looper turns. The tests that start listening
 * press stop at their end to release the microphone. @After clears the property, the AudioRecord
 * source and the server.
 */
package com.melvilix.android.tasmee.ui.activity.mode;

import static com.melvilix.android.tasmee.ui.activity.mode.TasmeeScreens.waitFor;
import static com.melvilix.android.tasmee.ui.activity.mode.TasmeeScreens.word;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.eqra.fobeid.io.IO_Environment;
import com.android.eqra.fobeid.io.tmp.SharedPreferencesIO;
import com.android.eqra.fobeid.recognition.deep.offline.DownloadModels;
import com.android.eqra.fobeid.server.DeepModelsServer;
import com.android.eqra.fobeid.utility.SysConstants;
import com.melvilix.android.tasmee.R;
import com.melvilix.android.tasmee.ui.activity.mode.deep.TasmeeDeepOfflineActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** The offline recitation check: DeepSpeech on the device (its stand-in, which hears nothing), with the models downloaded from their server's stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TasmeeDeepOfflineActivityTest {

    /**
     * Started before each test and stopped after it.
     */
    private DeepModelsServer models;

    @Before
    public void start() throws Exception {
        // All runtime permissions are granted before each test.
        TasmeeScreens.grantAll();
        models = new DeepModelsServer();
        // Set before any screen opens, since the model download reads this property.
        System.setProperty("deep.models.url", models.url());
    }

    @After
    public void stop() {
        System.clearProperty("deep.models.url");
        ShadowAudioRecord.clearSource();
        models.stop();
    }

    @Test
    public void alFatihaIsCheckedOnTheDeviceAndEachSaidStretchIsDecodedAndKept() {
        ShadowAudioRecord.setSource(new TasmeeScreens.Recital(1));
        TasmeeDeepOfflineActivity screen = TasmeeScreens.open(TasmeeDeepOfflineActivity.class);
        screen.findViewById(R.id.micBtnTasmeeNavigationBarInclude).performClick();
        // The verses turn hidden once listening has begun.
        waitFor("the verses hidden", () -> word(screen, "1_1_1").getAlpha() == 0f);

        // The saved model file's size in bytes must match an exact figure, so a partial download
        // fails.
        assertEquals(45000001, new File(IO_Environment.getAppDirectory(screen) + DownloadModels.TFLITE_SD).length()); // downloaded
        File audios = new File(IO_Environment.getAppDirectory(screen) + DownloadModels.DEEP_AUDIOS_DIR);
        // Exactly one file ending in .wav; list() is null while the folder does not exist, hence
        // the null check.
        waitFor("the said word kept", () -> audios.list() != null && audios.list().length == 1 && audios.list()[0].endsWith(".wav"));
        assertEquals(0f, word(screen, "1_1_1").getAlpha(), 0f); // the stand-in recognizes nothing
        // The stop button is still visible, so the screen is still listening.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.stopBtnTasmeeNavigationBarInclude).getVisibility());
        screen.findViewById(R.id.stopBtnTasmeeNavigationBarInclude).performClick(); // the microphone free for the next test
        TasmeeScreens.idle();
    }

    @Test
    public void alBaqarahAsksForTheFullVersionFirst() {
        SharedPreferencesIO progress = new SharedPreferencesIO(TasmeeScreens.app()); // where the reader left this mode
        progress.setPageIndex(2, SysConstants.ACTIVITY_TASMEE_POCKET_OFFLINE_MODE_ID);
        // Page 2 and surah 2 are stored under the pocket offline mode id before opening, so the
        // screen starts on that page.
        progress.setSurahIndex(2, SysConstants.ACTIVITY_TASMEE_POCKET_OFFLINE_MODE_ID);
        TasmeeDeepOfflineActivity screen = TasmeeScreens.open(TasmeeDeepOfflineActivity.class, "2_5_0");
        screen.findViewById(R.id.micBtnTasmeeNavigationBarInclude).performClick();
        TasmeeScreens.idle();

        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // The latest dialog's title is the full-version request.
        assertEquals(screen.getString(R.string.get_full_version), ((TextView) ask.findViewById(R.id.alertTitle)).getText().toString());
        // The word stays visible at 0.99 rather than being hidden at 0, so listening never began.
        assertEquals(0.99f, word(screen, "2_1_1").getAlpha(), 0.001f);
        // No audio folder was created, so list() returns null.
        assertNull(new File(IO_Environment.getAppDirectory(screen) + DownloadModels.DEEP_AUDIOS_DIR).list());
    }

    @Test
    public void theHelpButtonPlaysTheGivenWordInTheReciterVoiceAndListeningGoesOnAfterIt() throws Exception {
        // Turns on the reciter voice, so the help button plays the word's sound.
        new SharedPreferencesIO(TasmeeScreens.app()).setReciterVoiceTasmee(true);
        // The word's sound file is named by getActualTokenID for surah 1, ayah 1, word 2.
        File sound = new File(IO_Environment.getAppDirectory(TasmeeScreens.app()), "Android/data/com.melvilix.android/data/audio/tokens/"
                + SysConstants.getActualTokenID(TasmeeScreens.app(), 1, 1, 2) + ".mp3"); // the word the help button gives with its sound, saved by an earlier play
        sound.getParentFile().mkdirs();
        // An empty file is enough: ShadowMediaPlayer plays from the MediaInfo registered below,
        // not from the file's bytes.
        sound.createNewFile();
        DataSource source = DataSource.toDataSource(sound.getAbsolutePath());
        // A duration of 1000 ms and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(1000, 0));
        // A thread-safe list, since the test streams over it while the create listener may be
        // adding players.
        List<MediaPlayer> players = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Recital(0) is the audio source for this test.
        ShadowAudioRecord.setSource(new TasmeeScreens.Recital(0));
        TasmeeDeepOfflineActivity screen = TasmeeScreens.open(TasmeeDeepOfflineActivity.class);
        screen.findViewById(R.id.micBtnTasmeeNavigationBarInclude).performClick();
        View help = screen.findViewById(R.id.helpBtnTasmeeNavigationBarInclude);
        // Listening has begun once the first word is hidden and the help button is on screen.
        waitFor("listening", () -> word(screen, "1_1_1").getAlpha() == 0f && help.isShown());

        help.performClick();
        // The longest looper turn is kept over both waits, not just one.
        long longestTurn = inRealTime("the word's sound playing", () -> players.stream().anyMatch(p -> source.equals(shadowOf(p).getDataSource()) && p.isPlaying()));
        longestTurn = Math.max(longestTurn, inRealTime("listening again after it", help::isShown));
        // reduce keeps the later element each time, so this is the last player created on the
        // word's source.
        MediaPlayer played = players.stream().filter(p -> source.equals(shadowOf(p).getDataSource())).reduce((first, last) -> last).get();
        // The END state is reached only once the player has been released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(played).getState()); // played to its end, then released
        // The help button shows the given word in red.
        assertTrue(TasmeeScreens.shownIn(screen, "1_1_2", TasmeeScreens.RED));
        // Any single looper turn of 300 ms or more fails the test.
        assertTrue("the screen froze for " + longestTurn + " ms", longestTurn < 300);
        help.performClick(); // results are taken again: the next word is given
        waitFor("the next word given", () -> TasmeeScreens.shownIn(screen, "1_1_3", TasmeeScreens.RED));
        screen.findViewById(R.id.stopBtnTasmeeNavigationBarInclude).performClick(); // the microphone free for the next test
        TasmeeScreens.idle();
    }

    /** Runs the main looper with its clock kept to real time (the player's position is polled in real time); returns its longest turn in ms. */
    private static long inRealTime(String what, BooleanSupplier condition) throws InterruptedException {
        // Gives up after 30 s of wall time.
        long deadline = System.currentTimeMillis() + 30000;
        long longest = 0;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) fail("timed out waiting for " + what);
            // Sleeps 50 ms of wall time and then moves the looper 50 ms, so the looper's clock
            // keeps roughly in step with the wall clock.
            Thread.sleep(50);
            long start = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Only the idleFor call is timed, so the figure is the main thread's own work and
            // excludes the sleep.
            longest = Math.max(longest, System.currentTimeMillis() - start);
        }
        // Returns 0 if the condition already held before any turn.
        return longest;
    }
}
