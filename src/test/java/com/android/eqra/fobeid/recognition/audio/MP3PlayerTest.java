/*
 * Checks which data source MP3Player gives MediaPlayer for a verse or a word: a file already saved
 * in the app's audio folders if there is one, else a URL on a local QuranAudioServer whose base
 * comes from the quran.audio.url property. ShadowMediaPlayer's create listener records each player
 * built, and the last one's data source is compared. Every source is registered with addMediaInfo
 * before it is played, since ShadowMediaPlayer needs media info for the data sources it is given.
 */
package com.android.eqra.fobeid.recognition.audio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;

import com.android.eqra.fobeid.io.IO_Environment;
import com.android.eqra.fobeid.io.tmp.SharedPreferencesIO;
import com.android.eqra.fobeid.server.QuranAudioServer;
import com.melvilix.android.tasmee.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Verse audio played from the saved copy when there is one, else from the reciter's address on the audio bucket. */
@RunWith(RobolectricTestRunner.class)
public class MP3PlayerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private final MP3Player.MP3PlayerListener quiet = new MP3Player.MP3PlayerListener() {
        public void onMp3Duration(int duration) { }
        public void onMp3CurrentPosition(int currentPosition) { }
        public void onMp3StartPlayer() { }
        public void onMp3PausePlayer() { }
        public void onMp3ResumePlayer() { }
        public void onMp3EndPlayer() { }
        public void onMp3ErrorPlayer(String error) { }
    };

    private DataSource playedSource(int surah, int ayah) {
        List<MediaPlayer> players = new ArrayList<>();
        // Each call installs a fresh listener and list, so only players created from this point on
        // are collected; the last one created is the one checked.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        new MP3Player(quiet).initPlayerVerseByReciter(context, surah, ayah);
        return shadowOf(players.get(players.size() - 1)).getDataSource();
    }

    @Test
    public void withoutACloudAddressASavedVerseIsPlayedFromStorageAndAnyOtherFromTheAudioBucketAndSaved() throws Exception {
        QuranAudioServer bucket = new QuranAudioServer();
        System.setProperty("quran.audio.url", bucket.url() + "hafiz/");
        try {
            new SharedPreferencesIO(context).setReciterIdentifier("ar.minshawi"); // the cloud has none of surah 1 for him
            File saved = new File(IO_Environment.getAppDirectory(context), "Android/data/com.melvilix.android/data/audio/reciters/10001001-01.mp3");
            saved.getParentFile().mkdirs();
            // An empty file is enough for the saved copy to be chosen; addMediaInfo gives the
            // shadow player a 3000 ms duration for it.
            saved.createNewFile();
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(saved.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
            // The remote address is the bucket base, then the hafiz prefix, then audio/mp3/01/ and
            // the verse's file name.
            String remote = bucket.url() + "hafiz/audio/mp3/01/10001002-01.mp3";
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(remote), new ShadowMediaPlayer.MediaInfo(3000, 0));

            assertEquals(DataSource.toDataSource(saved.getAbsolutePath()), playedSource(1, 1));
            assertEquals(DataSource.toDataSource(remote), playedSource(1, 2));
            // Playing from the bucket also saves the file next to the saved verse. Wait.until
            // polls until it is non-empty, since the download may finish after playedSource
            // returns.
            Wait.until(() -> new File(saved.getParentFile(), "10001002-01.mp3").length() > 0);
        } finally {
            // Cleared in finally so that a failed assertion does not leave later tests pointed at
            // a stopped server.
            System.clearProperty("quran.audio.url");
            bucket.stop();
        }
    }

    @Test
    public void aSavedWordAskedForFirstIsPlayedFromStorage() throws Exception {
        // Words are saved under tokens, not reciters. With this file present, initPlayerTokens
        // plays it from storage and no audio server is started.
        File saved = new File(IO_Environment.getAppDirectory(context), "Android/data/com.melvilix.android/data/audio/tokens/001001001.mp3");
        saved.getParentFile().mkdirs();
        saved.createNewFile();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(saved.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));

        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        new MP3Player(quiet).initPlayerTokens(context, 1, 1, 1); // the first word the recitation screen prompts with
        assertEquals(DataSource.toDataSource(saved.getAbsolutePath()), shadowOf(players.get(players.size() - 1)).getDataSource());
    }
}
