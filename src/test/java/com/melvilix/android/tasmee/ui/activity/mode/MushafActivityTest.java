/*
 * Robolectric tests of the Mushaf screen, together with static helpers that MemorizeActivityTest
 * imports. pagesOnDevice prepares storage, page JSON and tutorial flags before a screen opens.
 * modeIntent captures the intent GOTO.mode builds, open builds the screen from it, and word waits
 * until the page's word views exist before any interaction. Playback is observed through
 * ShadowMediaPlayer: verses are registered with a duration, players() collects the players created
 * from that call on, and waitForPlaying polls the newest one. waitFor drives the main looper while
 * polling, under a 30-second wall-clock limit.
 */
package com.melvilix.android.tasmee.ui.activity.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.eqra.fobeid.io.FileIO;
import com.android.eqra.fobeid.io.IO_Environment;
import com.android.eqra.fobeid.io.bean.TokenBean;
import com.android.eqra.fobeid.io.tmp.SharedPreferencesIO;
import com.android.eqra.fobeid.io.tmp.TempDataBase;
import com.android.eqra.fobeid.server.QuranAudioServer;
import com.android.eqra.fobeid.utility.SysConstants;
import com.android.eqra.fobeid.webservice.DataOffline;
import com.melvilix.android.tasmee.GOTO;
import com.melvilix.android.tasmee.LogoActivity;
import com.melvilix.android.tasmee.R;
import com.melvilix.android.tasmee.ui.activity.ReciterOnlineActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/** The Mushaf screen as the mode list opens it: its page, page turns, word meanings, verse tafseer and the verses heard. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MushafActivityTest {
    /** The application of the running test (a new one for each test). */
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Pages 1 and 2 where the expansion file leaves them, storage and microphone granted, tutorials seen (a new mode is on page 1). */
    static void pagesOnDevice() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
        // QURAN_SIZE is a static field, so it is set on every call before the page JSON is stored.
        SysConstants.QURAN_SIZE = "750";
        new FileIO().mkdirs(app(), SysConstants.APP_DB_DIR); // as LogoActivity's start prepares it
        for (int page = 1; page <= 2; page++) {
            // The path is relative to the working directory, so tests must run from the module
            // root, where the stub pages live.
            String json = new String(Files.readAllBytes(Paths.get("stubs/s3/qurandata/750-books-unified/" + page + ".json")), StandardCharsets.UTF_8);
            // Each page is stored through the same DataOffline call the app uses for a fetched
            // page.
            new DataOffline().setPageJSON(app(), json, page);
        }
        // A flag is set for each listed mode number, so opening a mode does not detour into its
        // tutorial.
        for (int mode : new int[]{8, 9, 10, 11, 13}) {
            new SharedPreferencesIO(app()).setTutorialMode(true, mode);
        }
    }

    /** A verse of the default reciter saved where an earlier download leaves it, playable by the media player. */
    static DataSource verseOnDevice(int surah, int ayah) throws Exception {
        // Surah and ayah are padded to three digits each, so surah 1, ayah 1 gives
        // "10001001-01.mp3". The locale is fixed to US so the digits stay ASCII whatever the
        // default locale is.
        File mp3 = new File(IO_Environment.getAppDirectory(app()), String.format(Locale.US,
                "Android/data/com.melvilix.android/data/audio/reciters/10%03d%03d-01.mp3", surah, ayah));
        mp3.getParentFile().mkdirs();
        // An empty file suffices: only its existence matters, and the shadow plays from the
        // registered media info.
        mp3.createNewFile();
        DataSource source = DataSource.toDataSource(mp3.getAbsolutePath());
        // MediaInfo(6000, 0) gives a 6000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(6000, 0));
        return source;
    }

    /** The media players the app creates from now on. */
    static List<MediaPlayer> players() {
        List<MediaPlayer> players = new CopyOnWriteArrayList<>();
        // setCreateListener replaces any earlier listener, so only the latest list receives new
        // players. A copy-on-write list lets tests read it while players are being added.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        return players;
    }

    static void waitForPlaying(List<MediaPlayer> players, DataSource verse) throws Exception {
        // Only the newest player is checked, so after a step to the next verse the earlier player
        // cannot satisfy the wait.
        waitFor("the verse playing", () -> !players.isEmpty() && verse.equals(shadowOf(players.get(players.size() - 1)).getDataSource())
                && players.get(players.size() - 1).isPlaying());
    }

    /** The intent GOTO.mode starts, from the mode list (6) or the search screen (7). */
    static Intent modeIntent(int page, int surah, int ayah, int tokenFrom, int tokenTo, int from, int mode, int action) {
        // A blank activity serves as the caller. GOTO.mode starts the intent on it, and
        // Robolectric records the intent instead of launching a screen. The ayah is passed as both
        // range ends, with 0 for the second argument.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        new GOTO().mode(caller, app(), page, 0, surah, ayah, ayah, tokenFrom, tokenTo, from, mode, action);
        return shadowOf(caller).getNextStartedActivity();
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // A zero step runs only the tasks already due, without moving the looper clock.
        waitFor(what, condition, Duration.ZERO);
    }

    /** Waits, running the main looper and moving its clock on by the given step each round (for timers and playback). */
    static void waitFor(String what, Callable<Boolean> condition, Duration clockStep) throws Exception {
        // The deadline uses wall-clock time rather than looper time, because conditions can depend
        // on work outside the main looper. The 50 ms sleep gives that work time to run.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(clockStep);
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(50);
        }
    }

    /** Waits until the page's word views are laid out and returns the one of the word "surah_ayah_token". */
    static View word(Activity screen, String wordId) throws Exception {
        View page = screen.findViewById(R.id.mainLayoutQuranPageInclude);
        // Word views are tagged "surah_ayah_token"; token 0 is the ayah number, as the tafseer
        // test's "1_2_0" shows.
        waitFor("word " + wordId, () -> page.findViewWithTag(wordId) != null);
        return page.findViewWithTag(wordId);
    }

    /** The colour of a word's image at (5, 5), inside its first letter. */
    static int colour(View word) {
        return ((BitmapDrawable) ((ImageView) word).getDrawable()).getBitmap().getPixel(5, 5);
    }

    static TokenBean bean(String wordId) {
        // A linear search over the cached tokens. A missing id fails with an AssertionError naming
        // the word.
        for (TokenBean token : TempDataBase.getTokenBeans()) {
            if (token.getWordId().equals(wordId)) return token;
        }
        throw new AssertionError(wordId);
    }

    /**
     * The finger moves from x 100 to x 400 at a fixed height over 40 ms, which the screen takes as
     * turning to the next page.
     */
    private static void swipeRight(Activity screen) {
        long t = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 500, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 250, 500, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 400, 500, 0));
    }

    @Before
    public void setUp() throws Exception {
        pagesOnDevice();
    }

    @Test
    public void pageOneShowsItsWordsAndASwipeTurnsToPageTwo() throws Exception {
        MushafActivity mushaf = open(MushafActivity.class, modeIntent(1, 1, 0, 0, 0, 6, 11, 2));
        TextView pageNumber = mushaf.findViewById(R.id.pageLabelRecognizerNavigationBarInclude);
        assertNotNull(word(mushaf, "1_1_1"));
        assertEquals("1", pageNumber.getText().toString());

        swipeRight(mushaf);
        assertNotNull(word(mushaf, "2_1_1"));
        assertEquals("2", pageNumber.getText().toString());
        // After the swipe, both the page index and the surah index stored for the mushaf mode id
        // are 2.
        assertEquals(2, new SharedPreferencesIO(app()).getPageIndex(SysConstants.ACTIVITY_MUSHAF_MODE_ID));
        assertEquals(2, new SharedPreferencesIO(app()).getSurahIndex(SysConstants.ACTIVITY_MUSHAF_MODE_ID));
    }

    @Test
    public void holdingAWordShowsItsMeaningAndHoldingAnAyahNumberItsTafseer() throws Exception {
        MushafActivity mushaf = open(MushafActivity.class, modeIntent(1, 1, 0, 0, 0, 6, 11, 2));
        word(mushaf, "1_2_1").performLongClick();
        Dialog meaning = ShadowDialog.getLatestDialog();
        assertTrue(meaning.isShowing());
        // The dialog's two texts come from the word's semantics bean: its tokens and its content.
        assertEquals(bean("1_2_1").getSemanticsBean().getTokens(), ((TextView) meaning.findViewById(R.id.tokenCustomAlertToken)).getText().toString());
        assertEquals(bean("1_2_1").getSemanticsBean().getContent(), ((TextView) meaning.findViewById(R.id.noteTextCustomAlertToken)).getText().toString());

        word(mushaf, "1_2_0").performLongClick();
        Dialog tafseer = ShadowDialog.getLatestDialog();
        // Holding the ayah number opens a new dialog whose title ends with " - 2", the ayah held.
        assertTrue(tafseer != meaning && tafseer.isShowing());
        assertTrue(((TextView) tafseer.findViewById(R.id.tokenCustomAlertToken)).getText().toString().endsWith(" - 2"));
    }

    @Test
    public void aReciterPickedOnlineIsHeardFromTheCloudServiceWhichIsAskedForTheSurahOnce() throws Exception {
        QuranAudioServer cloud = new QuranAudioServer();
        System.setProperty("alquran.cloud.url", cloud.url());
        System.setProperty("quran.audio.url", cloud.url() + "hafiz/"); // where the screen fetches the numeric reciter's verses
        try {
            // The cached reciter list is emptied so the reciter screen fetches from the local
            // server.
            TempDataBase.setReciter2Models(new ArrayList<>());
            ListView reciters = open(ReciterOnlineActivity.class, null).findViewById(R.id.listViewReciterActivity);
            waitFor("the reciters", () -> reciters.getAdapter() != null);
            reciters.performItemClick(null, 0, 0); // ar.alafasy
            // The verse URLs are built under the server's "audio/ar.alafasy/" path. Registering
            // their media info lets the shadow player play them.
            DataSource first = DataSource.toDataSource(cloud.url() + "audio/ar.alafasy/10001001.mp3");
            DataSource second = DataSource.toDataSource(cloud.url() + "audio/ar.alafasy/10001002.mp3");
            ShadowMediaPlayer.addMediaInfo(first, new ShadowMediaPlayer.MediaInfo(6000, 0));
            ShadowMediaPlayer.addMediaInfo(second, new ShadowMediaPlayer.MediaInfo(6000, 0));

            MushafActivity mushaf = open(MushafActivity.class, modeIntent(1, 1, 0, 0, 0, 6, 11, 2));
            word(mushaf, "1_1_1");
            // Installed after the first word shows, as in the memorize tests, so only players
            // started by the mic button are collected.
            List<MediaPlayer> players = players();
            mushaf.findViewById(R.id.micBtnRecognizerNavigationBarInclude).performClick();
            waitForPlaying(players, first);
            mushaf.findViewById(R.id.previousBtnMushafNavigationBarInclude).performClick(); // steps forward
            // A new player must play ayah 2 of the chosen reciter.
            waitForPlaying(players, second);
            // Surah 1 is requested once for both ayahs, so the second verse's address comes from
            // the answer already fetched.
            assertEquals(1, cloud.asked().stream().filter(asked -> asked.equals("/v1/surah/1/ar.alafasy")).count());
        } finally {
            // Both properties are cleared and the server stopped in finally, so later tests in the
            // same run do not reach a stopped server.
            System.clearProperty("alquran.cloud.url");
            System.clearProperty("quran.audio.url");
            cloud.stop();
        }
    }

    @Test
    public void aScreenOpenedFromAnUnknownPlaceSendsTheUserToTheStart() throws Exception {
        // A from value of 5 is neither the mode list nor the search screen, and the screen then
        // starts LogoActivity.
        MushafActivity mushaf = open(MushafActivity.class, modeIntent(1, 1, 0, 0, 0, 5, 11, 2));
        assertEquals(LogoActivity.class.getName(), shadowOf(mushaf).getNextStartedActivity().getComponent().getClassName());
    }
}
