/*
 * Plays one MP3 clip, either a Quran verse for the chosen reciter or a single word token, and
 * reports duration, position, start, pause, resume, end and errors to a listener. An init method
 * builds a cache path and a URL and passes both to initPlayer. initPlayer plays the cached file
 * under the app directory when it exists; otherwise it streams the URL and downloads the same file
 * into that cache path. The caller then calls play(), which blocks until onPrepared sets isLoaded,
 * starts playback and launches a polling thread that keeps currentPosition up to date. Playback
 * that ends early or with an error comes back through onCompletion, which either resumes from the
 * last polled position or rebuilds the player from the remembered path and URL.
 */
package com.android.eqra.fobeid.recognition.audio;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Looper;
import android.util.Log;

import com.android.eqra.fobeid.io.FileIO;
import com.android.eqra.fobeid.io.IO_Environment;
import com.android.eqra.fobeid.io.tmp.SharedPreferencesIO;
import com.android.eqra.fobeid.utility.AppAnalytics;
import com.android.eqra.fobeid.utility.AppDeviceId;
import com.android.eqra.fobeid.utility.SysConstants;
import com.android.eqra.fobeid.webservice.DataOnline;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Registers itself as the prepared, completion and error listener of each MediaPlayer it creates,
 * so those callbacks drive the resume and retry logic below.
 */
public class MP3Player implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {
    /**
     * Receives every callback, and the methods call it without a null check, so it must be set
     * before any init.
     */
    private MP3PlayerListener listener;
    private int surahIndex;
    private int ayahIndex;
    private Context context;
    private MediaPlayer mPlayer;
    /**
     * isLoaded is set by onPrepared and polled by play(). isErr is set by onError or stackTrace
     * and sends onCompletion down the re-init path instead of resume or end.
     */
    private boolean isLoaded, isErr;
    /**
     * Both are in milliseconds from MediaPlayer. currentPosition is the last value the polling
     * thread saw, so it can trail the real position by up to one 350 ms poll.
     */
    private int currentPosition, duration;
    /**
     * Counts retries for tryAgainInitPlayer. reset() leaves it alone, so it survives each re-init,
     * and only onPrepared, stop and kill zero it.
     */
    private int countErr;
    private boolean isOnline;
    /**
     * Set by pause(). It keeps the polling loop alive while the player is not playing and lets
     * stop() release a paused player.
     */
    private boolean isPause;
    /**
     * Set after an in-place resume retry, so that a full re-init following it sends a bug report
     * on its first attempt.
     */
    private boolean isTryAgainResume;
    /**
     * Remembered so that a retry reopens the same cache path and URL.
     */
    private String localMp3Path;
    private String mp3Url;

    public void LoaderRecognitionStatus(MP3PlayerListener listener) {
        this.listener = listener;
    }

    /**
     * The times passed here are milliseconds. onMp3ErrorPlayer gets either an exception's text or
     * a fixed message.
     */
    public interface MP3PlayerListener {
        public void onMp3Duration(int duration);

        public void onMp3CurrentPosition(int currentPosition);

        public void onMp3StartPlayer();

        public void onMp3PausePlayer();

        public void onMp3ResumePlayer();

        public void onMp3EndPlayer();

        public void onMp3ErrorPlayer(String error);
    }


    public MP3Player(MP3PlayerListener listener) {
        LoaderRecognitionStatus(listener);
    }

    /**
     * Detaches this object from the current player so that player sends no more callbacks, then
     * clears per-clip state. countErr and the remembered path and URL are kept.
     */
    private void reset() {
        Log.e("#@MP3Player", "Reset Values");
        if (mPlayer != null) {
            mPlayer.setOnPreparedListener(null);
        }
        if (mPlayer != null) {
            mPlayer.setOnCompletionListener(null);
        }
        if (mPlayer != null) {
            mPlayer.setOnErrorListener(null);
        }
        isErr = false;
        isTryAgainResume = false;
        isLoaded = false;
        isPause = false;
        duration = 0;
        currentPosition = 0;
    }

    /**
     * Plays a verse by the numeric reciter id stored in preferences, using its cache file when one
     * is present.
     */
    public void initPlayerVerse(Context context, int surahIndex, int ayahIndex) {
        this.context = context;
        this.surahIndex = surahIndex;
        this.ayahIndex = ayahIndex;

        String reciterId = new SharedPreferencesIO(context).getReciterId();
        initPlayer(verseMp3Path(reciterId), SysConstants.VERSE_MP3_URL(surahIndex, ayahIndex, reciterId));
    }

    public void initPlayerVerseByReciter(Context context, int surahIndex, int ayahIndex) {
        this.context = context;
        this.surahIndex = surahIndex;
        this.ayahIndex = ayahIndex;

        // The reciter chosen online is asked of the Quran cloud service (this blocks, so callers run
        // off the main thread); where it gives no address, the numeric reciter's verse is played.
        String reciter = new SharedPreferencesIO(context).getReciterIdentifier();
        String url = SysConstants.VERSE_QURAN_CLOUD_MP3_URL(context, surahIndex, ayahIndex, reciter);
        if (url == null) {
            reciter = new SharedPreferencesIO(context).getReciterId();
            url = SysConstants.VERSE_MP3_URL(surahIndex, ayahIndex, reciter);
        }
        initPlayer(verseMp3Path(reciter), url);
    }

    /**
     * The cache name is "10" plus surah and ayah padded to three digits, then the reciter id or the
     * cloud identifier, which tells the two sources apart. For example, surah 2, ayah 255 and
     * reciter "07" give "10002255-07.mp3", and "ar.alafasy" gives "10002255-ar.alafasy.mp3".
     * Locale.US keeps the digits ASCII whatever the device locale is.
     */
    private String verseMp3Path(String reciter) {
        String localMp3Name = "10" + new DecimalFormat("000", new DecimalFormatSymbols(Locale.US)).format(surahIndex) + new DecimalFormat("000", new DecimalFormatSymbols(Locale.US)).format(ayahIndex) + "-" + reciter + ".mp3";
        return "/Android/data/com.melvilix.android/data/audio/reciters".concat("/" + localMp3Name);
    }

    /**
     * The token id is first mapped through getActualTokenID, and that result names both the URL
     * and the cache file under the tokens folder. surahIndex and ayahIndex are not updated here.
     */
    public void initPlayerTokens(Context context, int surahId, int ayahId, int tokenId) {
        this.context = context;

        String actualTokenID = SysConstants.getActualTokenID(context, surahId, ayahId, tokenId);
        Log.e("#@MP3Player", "getActualTokenID: " + actualTokenID);
        String url = SysConstants.TOKEN_MP3_URL(actualTokenID);
        String localMp3Name = actualTokenID + ".mp3";
        String localMp3Path = "/Android/data/com.melvilix.android/data/audio/tokens".concat("/" + localMp3Name);
        initPlayer(localMp3Path, url);
    }

    /**
     * Blocks its caller: prepare() is synchronous, and for a URL it waits on the network.
     */
    private void initPlayer(String localMp3Path, String url) {
        this.localMp3Path = localMp3Path;
        this.mp3Url = url;
        try {
            // คำสั่งระบบ PLAYER
            if (mPlayer != null) {
                mPlayer.release();
            }
            mPlayer = new MediaPlayer();
            mPlayer.reset();

            // สถานภาพ VALUE
            reset();

            // FileIO checks the path relative to the app directory, and the full data source is
            // that directory plus the same relative path.
            boolean isExist=false;
            if (localMp3Path != null)
                isExist=new FileIO().isExists(context, localMp3Path); //Local Mp3
            if (localMp3Path != null && isExist==true) {
                Log.e("#@MP3Player", "localMp3Path: " + localMp3Path);
                isOnline = false;

                String localMp3PathFull = IO_Environment.getAppDirectory(context).concat(localMp3Path);
                mPlayer.setDataSource(localMp3PathFull);

            } else {
                // With no cached file and no URL there is nothing to play, so the player is killed
                // and the error is reported.
                if (url == null) {
                    stackTrace("Unable start player for null value");
                    return;
                }
                Log.e("#@MP3Player", "MP3: " + url);
                isOnline = true;
                mPlayer.setDataSource(url);

                // The same URL is fetched again in the background and written to the cache path,
                // so the next init of this clip plays the local file.
                downloadMp3(localMp3Path, url);
            }
            // The listeners are attached before prepare() so that onPrepared, which sets isLoaded
            // for play(), is delivered for this prepare.
            mPlayer.setOnPreparedListener(this);
            mPlayer.setOnCompletionListener(this);
            mPlayer.setOnErrorListener(this);
            mPlayer.prepare();
        } catch (SocketTimeoutException e) {
            stackTrace(e.toString());
        } catch (MalformedURLException e) {
            stackTrace(e.toString());
        } catch (IllegalArgumentException e) {
            stackTrace(e.toString());
        } catch (IllegalStateException e) {
            stackTrace(e.toString());
        } catch (NullPointerException e) {
            stackTrace(e.toString());
        } catch (IOException e) {
            stackTrace(e.toString());
        } catch (Exception e) {
            stackTrace(e.toString());
        }
    }

    /**
     * Rebuilds the player after a failed or broken playback. Once countErr is above three, the
     * error is reported instead. For example, countErr 3 becomes 4 and retries once more, and the
     * next call finds 4 and gives up, unless onPrepared, stop or kill zeroed the count in between.
     */
    private void tryAgainInitPlayer(Context context, int surahIndex, int ayahIndex) {
        Log.e("#@MP3Player", "--tryAgainInitPlayer  countErr:" + countErr);
        try {
            // Callbacks are detached first so the old player cannot set off another retry while it
            // is torn down.
            if (mPlayer != null) {
                mPlayer.setOnPreparedListener(null);
                mPlayer.setOnCompletionListener(null);
                mPlayer.setOnErrorListener(null);
            }
            while (mPlayer != null && mPlayer.isPlaying()) {
                mPlayer.stop();
                mPlayer.release();
            }
            if (countErr > 3) {
                stackTrace("Unable start player for null value");
            } else {
                countErr++;
                // The first re-init that follows an in-place resume retry is logged once to
                // analytics, with the OS release and the device id.
                if (countErr == 1 && isTryAgainResume == true) {
                    String bugsInfo = "Build.VERSION: " + Build.VERSION.RELEASE + " Imei: " + new AppDeviceId().getIMEI(context);
                    new AppAnalytics().sendCurrentAction((Activity) MP3Player.this.context, MP3Player.this.context, "Bugs", "Bug 'Can't Resume MP3'", bugsInfo);
                }
                // The new MediaPlayer is created on this thread. The thread gets its own Looper so
                // the player's callbacks have a loop to run on, and Looper.loop() keeps the thread
                // alive.
                new Thread(new Runnable() {
                    public void run() {
                        synchronized (this) {
                            Looper.prepare();
                            // The cached verse file is deleted before the retry so the next init
                            // streams from the URL again instead of reopening a possibly broken
                            // local copy: the file the last init named.
                            new FileIO().deleteItem(MP3Player.this.context, MP3Player.this.localMp3Path);
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            initPlayer(MP3Player.this.localMp3Path, mp3Url);
                            Looper.loop();
                        }
                    }
                }).start();
            }
        } catch (NullPointerException e) {
            stackTrace("Unable start player for null value");
        } catch (IllegalArgumentException e) {
            stackTrace("Unable start player for null value");
        } catch (IllegalStateException e) {
            stackTrace("Unable start player for null value");
        } catch (Exception e) {
            stackTrace("Unable start player for null value");
        }
    }

    /**
     * Marks the player as ready, which releases the wait in play(), and resets the error count
     * because a successful prepare ends a retry run. A player prepared by a retry is started here.
     */
    public void onPrepared(final MediaPlayer mPlayer) {
        Log.e("#@MP3Player", "--onPrepared");
        try {
            this.mPlayer = mPlayer;

            if (mPlayer != null) {
                // Read before countErr is zeroed. A prepare that came from a retry has no play()
                // call waiting for it, so it starts playback itself.
                boolean isRetry = countErr > 0;
                isLoaded = true;
                countErr = 0;
                isErr = false;
                duration = mPlayer.getDuration();
                Log.e("#@MP3Player", "--onPreparedOK duration: " + duration + " isLoaded: " + isLoaded);
                listener.onMp3Duration(duration);
                if (isRetry) {
                    mPlayer.start();
                    listener.onMp3StartPlayer();
                    getUpdatePosition();
                }
            }
        } catch (Exception e) {
        }
    }


    @Override
    public void onCompletion(final MediaPlayer mPlayer) {
        Log.e("#@MP3Player", "--onCompletion currentPosition: " + currentPosition + " duration:" + duration);
        try {
            this.mPlayer = mPlayer;

            // This is a normal stop: no error, a polled position and a known duration. If more
            // than a second remained, the stream is taken as broken and resumed. For example,
            // duration 30000 with last position 25000 leaves 5000 and resumes at 25000, while
            // 29800 leaves 200 and ends normally.
            if (isErr == false && currentPosition > 0 && duration > 0) {
                if ((duration - currentPosition) > 1000) {
                    tryAgainResume();
                } else {
                    if (mPlayer != null) {
                        mPlayer.release();
                        Log.e("#@MP3Player", "--onCompletion End");
                        // The final position is reported as the full duration, so the listener's
                        // progress reaches the end.
                        listener.onMp3CurrentPosition(duration);
                        listener.onMp3EndPlayer();
                    }
                }
            } else {
                // An error, or a completion with no polled position or duration, rebuilds the
                // player.
                tryAgainInitPlayer(context, surahIndex, ayahIndex);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onError(MediaPlayer mPlayer, int what, int extra) {
        Log.e("#@MP3Player", "--onError what: " + what + " extra:" + extra);
        isErr = true;
        Log.e("#@MP3Player", "--onError currentPosition: " + currentPosition + " duration:" + duration);
        // Returning false makes MediaPlayer call onCompletion next, where isErr, now true, selects
        // the re-init path.
        return false;
    }

    /**
     * Blocks the calling thread. If the player is already playing, it restarts from 0. Otherwise
     * it waits in 100 ms steps, up to 120 of them (12 seconds), for onPrepared to set isLoaded,
     * and reports an error if isLoaded never becomes true.
     */
    public void play() {
        Log.e("#@MP3Player", "--play  isLoaded: " + isLoaded);
        try {
            if (mPlayer != null && mPlayer.isPlaying()) {
                mPlayer.seekTo(0);
                listener.onMp3StartPlayer();
                return;
            }
            int countLoaded = 0;
            while (isLoaded == false && countLoaded < 120) {
                countLoaded++;
                Thread.sleep(100);
            }
            if (isLoaded == false && countLoaded >= 120) {
                stackTrace("Unable start player for null value");
                return;
            }

            mPlayer.start();
            Log.e("#@MP3Player", "--playOK");
            listener.onMp3StartPlayer();
            // The poller starts after start(), because its loop ends as soon as the player is
            // neither playing nor paused.
            getUpdatePosition();
        } catch (IllegalArgumentException e) {
            stackTrace(e.toString());
        } catch (InterruptedException e) {
            stackTrace(e.toString());
        } catch (IllegalStateException e) {
            stackTrace(e.toString());
        } catch (NullPointerException e) {
            stackTrace(e.toString());
        } catch (Exception e) {
            stackTrace(e.toString());
        }
    }

    public void pause() {
        Log.e("#@MP3Player", "--pause: " + currentPosition);
        try {
            if (mPlayer != null && mPlayer.isPlaying()) {
                mPlayer.pause();
                isPause = true;

                Log.e("#@MP3Player", "--pauseOK");
                listener.onMp3PausePlayer();
            }
        } catch (Exception e) {
        }
    }

    public void resume() {
        Log.e("#@MP3Player", "--resume: " + currentPosition);
        try {
            if (mPlayer != null && !mPlayer.isPlaying()) {
                // Seeks to the last polled position, which can be slightly before the actual pause
                // point.
                mPlayer.seekTo(currentPosition);
                mPlayer.start();
                isPause = false;

                Log.e("#@MP3Player", "--resumeOK");
                listener.onMp3ResumePlayer();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Recovers in place from a stream that stopped early: it stops the player if it is playing,
     * seeks back to the last polled position and restarts the same player. With no player it falls
     * back to a full re-init.
     */
    private void tryAgainResume() {
        Log.e("#@MP3Player", "--tryAgainResume: " + currentPosition);
        try {
            if (mPlayer != null) {
                while (mPlayer != null && mPlayer.isPlaying()) {
                    mPlayer.stop();
                }
                mPlayer.seekTo(currentPosition);
                mPlayer.start();

                Log.e("#@MP3Player", "--tryAgainResumeOk");
                isTryAgainResume = true;
            } else {
                tryAgainInitPlayer(context, surahIndex, ayahIndex);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Stops and releases only a player that is playing or paused. Unlike kill(), it keeps the
     * reference and the loaded flags, and it always clears isPause and the retry count.
     */
    public void stop() {
        Log.e("#@MP3Player", "--stop: " + currentPosition);
        try {
            if (mPlayer != null && (mPlayer.isPlaying() || isPause)) {
                if (mPlayer != null)
                    mPlayer.stop();
                if (mPlayer != null)
                    mPlayer.release();

                Log.e("#@MP3Player", "--stopOK");
            }
        } catch (Exception e) {
        } finally {
            isPause = false;
            countErr = 0;
        }
    }

    /**
     * Tears the player down and clears all state, leaving mPlayer null so that isPlaying() and the
     * polling loop see no player. The finally block runs even if a call on the player throws.
     */
    public void kill() {
        Log.e("#@MP3Player", "--kill");
        try {
            if (mPlayer != null) {
                if (mPlayer != null && mPlayer.isPlaying())
                    mPlayer.stop();
                if (mPlayer != null)
                    mPlayer.release();
                if (mPlayer != null)
                    mPlayer.reset();

                Log.e("#@MP3Player", "--killOK");
            }
        } catch (Exception e) {
        } finally {
            reset();
            mPlayer = null;
            countErr = 0;
        }
    }

    /**
     * On this failure path, isErr is set and the player is killed before the listener gets the
     * message.
     */
    private void stackTrace(String error) {
        isErr = true;
        Log.e("#@MP3Player", "--stackTrace : " + error);
        kill();
        listener.onMp3ErrorPlayer(error.toString());
    }

    public boolean isPlaying() {
        try {
            return mPlayer == null ? false : mPlayer.isPlaying();
        } catch (Exception e) {
            return false;
        }
    }

    // Polls the player position while playing or paused and reports changes to the listener
    private void getUpdatePosition() {
        // The current value is sent once at the start, so the listener has a position before the
        // first 350 ms poll.
        listener.onMp3CurrentPosition(currentPosition);
        Thread thread = new Thread(new Runnable() {
            public void run() {
                synchronized (this) {
                    Looper.prepare();
                    try {
                        // Runs while the player plays or is paused, and paused ticks report
                        // nothing. The loop ends when playback stops or when a call on a released
                        // player throws.
                        while (mPlayer != null && (mPlayer.isPlaying() || isPause)) {
                            Thread.sleep(350);
                            if (isPause == false && mPlayer != null && mPlayer.getCurrentPosition() != currentPosition) {
                                currentPosition = mPlayer.getCurrentPosition();
                                listener.onMp3CurrentPosition(currentPosition);
                            }
                        }
                    } catch (Exception e) {
                    }
                    // The Looper is quit before loop(), so loop() returns at once and the thread
                    // ends.
                    Looper.myLooper().quit();
                    Looper.loop();
                }
            }
        });
        thread.start();
    }

    /**
     * Fetches the whole file into memory through DataOnline and writes it to the cache path. A
     * null result writes nothing.
     */
    private void downloadMp3(final String localMp3Path, final String mp3URL) {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                Looper.prepare();
                byte[] mp3Bytes = new DataOnline().getUrl(mp3URL);
                if (mp3Bytes != null) {
                    new FileIO().write(context, mp3Bytes, localMp3Path);
                }
                Looper.myLooper().quit();
                Looper.loop();
            }
        });
        thread.start();
    }
}
