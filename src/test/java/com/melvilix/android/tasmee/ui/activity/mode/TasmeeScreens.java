package com.melvilix.android.tasmee.ui.activity.mode;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.android.eqra.fobeid.io.FileIO;
import com.android.eqra.fobeid.io.bean.UserBean;
import com.android.eqra.fobeid.io.tmp.SharedPreferencesIO;
import com.android.eqra.fobeid.utility.SysConstants;
import com.android.eqra.fobeid.webservice.DataOffline;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

/** What the recitation-check screen tests share: the page data, the user, opening a screen as GOTO.mode does, the words' colours. */
final class TasmeeScreens {
    /**
     * Pixels are compared exactly, so these values must match what the screens paint, not just
     * look alike.
     */
    static final int GREEN = Color.rgb(0x2F, 0x83, 0x51);
    static final int RED = Color.rgb(0xA4, 0x08, 0x00);
    static final int BLACK = Color.rgb(0, 0, 0);

    private TasmeeScreens() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Pages 1 and 2 where the expansion file leaves them, the data folders LogoActivity's start makes, permissions granted. */
    static void preparePages(String... permissions) throws Exception {
        Context context = app();
        // This size matches the 750-books-unified folder read below and is set before the folders
        // and pages are written.
        SysConstants.QURAN_SIZE = "750";
        new FileIO().mkdirs(context, SysConstants.APP_DB_DIR);
        for (int page = 1; page <= 2; page++) {
            // The path is relative, so the tests must run from the module's root folder.
            String json = new String(Files.readAllBytes(Paths.get("stubs/s3/qurandata/750-books-unified/" + page + ".json")), StandardCharsets.UTF_8);
            new DataOffline().setPageJSON(context, json, page);
        }
        // Only the listed permissions are granted; the single-click tests leave out RECORD_AUDIO.
        shadowOf(app()).grantPermissions(permissions);
    }

    static void grantAll() throws Exception {
        preparePages(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.INTERNET); // INTERNET as a device grants it on install
    }

    /** A registered user, as the registration screen leaves it, and the app shared (the "full version" the screens ask for). */
    static void registeredAndShared() {
        UserBean user = new UserBean();
        user.setEmail("reader@example.org");
        user.setUserKey("key");
        user.setCreatedAt("2019-01-01T10:00:00.000Z");
        new SharedPreferencesIO(app()).setUserInfo(user);
        new SharedPreferencesIO(app()).setShareApp(true);
    }

    /** The intent GOTO.mode gives a mode screen opened from the modes list (caller 6, entry 2: resume where the user was). */
    static Intent fromModes(Class<? extends Activity> screen) {
        return new Intent(app(), screen)
                .putExtra(SysConstants.EXTRA_PAGE_INDEX, 1).putExtra(SysConstants.EXTRA_JUZAA_INDEX, 1)
                .putExtra(SysConstants.EXTRA_SURAH_INDEX, 1)
                .putExtra(SysConstants.EXTRA_ACTIVITY_NUMBER, SysConstants.ACTIVITY_MODE_ID)
                .putExtra(SysConstants.EXTRA_ACTION_TYPE, SysConstants.ACTION_MODE_NORMAL_TYPE);
    }

    /** Opens the screen and waits until page 1's words are on it. */
    static <T extends Activity> T open(Class<T> screen) {
        // Tags read page_verse_word, so 1_7_9 is word 9 of verse 7 on page 1.
        return open(screen, "1_7_9");
    }

    /** Opens the screen and waits until the given word (the last of its page) is on it. */
    static <T extends Activity> T open(Class<T> screen, String lastWord) {
        // setup() runs create, start and resume before the wait.
        T activity = Robolectric.buildActivity(screen, fromModes(screen)).setup().get();
        // The view has to be both in the hierarchy and shown before its alpha or colour is read.
        waitFor("the page's words", () -> word(activity, lastWord) != null && word(activity, lastWord).isShown());
        return activity;
    }

    static ImageView word(Activity activity, String place) {
        // This gives null when no view has the tag, and callers that read its alpha then throw.
        return activity.getWindow().getDecorView().findViewWithTag(place);
    }

    /** The colour a word is drawn in: its shown bitmap paints every visible pixel one colour. */
    static int colour(ImageView word) {
        // This throws ClassCastException if the word's drawable is not a bitmap.
        Bitmap bitmap = ((BitmapDrawable) word.getDrawable()).getBitmap();
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // Only fully opaque pixels count, so the half-transparent edges of a glyph are
                // skipped.
                if (Color.alpha(bitmap.getPixel(x, y)) == 255) {
                    return bitmap.getPixel(x, y);
                }
            }
        }
        throw new AssertionError("no drawn pixel");
    }

    static boolean shownIn(Activity activity, String place, int colour) {
        ImageView word = word(activity, place);
        // Above 0.7 counts as shown: words hidden at 0 and words dimmed to 0.3 outside the chosen
        // verse do not, while 0.99 does.
        return word.getAlpha() > 0.7f && colour(word) == colour;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (and its timers) until the condition holds. */
    static void waitFor(String what, BooleanSupplier condition) {
        // The 30 s limit is wall-clock time, not looper time.
        long deadline = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < deadline) {
            // Each round advances looper time by 100 ms to fire posted timers, and the sleep gives
            // the socket and microphone threads real time.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** The microphone: each word the reader says is a 0.3 s tone followed by 0.3 s of silence (the stand-in servers take each tone as one word). */
    static final class Recital implements ShadowAudioRecord.AudioRecordSource {
        private static final int RATE = 16000;
        /**
         * 16000 * 3 / 10 = 4800 samples, which is 0.3 s.
         */
        private static final int HALF = RATE * 3 / 10;
        private int waiting;
        private int left;
        private long sample;

        Recital(int words) {
            waiting = words;
        }

        /**
         * This is synchronized because the test thread calls it while the recording thread is
         * inside readInByteArray.
         */
        synchronized void say(int words) {
            waiting += words;
        }

        @Override
        public int readInByteArray(byte[] audio, int offset, int size, boolean blocking) {
            try {
                // Two bytes make one sample; for example, 3200 bytes are 1600 samples, so the
                // sleep is 100 ms.
                Thread.sleep(size * 1000L / (2 * RATE)); // real time
            } catch (InterruptedException e) {
                // An interrupt gives 0 bytes read.
                return 0;
            }
            synchronized (this) {
                // An odd trailing byte is left untouched.
                for (int i = offset; i + 1 < offset + size; i += 2, sample++) {
                    if (left == 0 && waiting > 0) {
                        waiting--;
                        // With 9600 samples left, the first 4800 are tone (left > HALF) and the
                        // last 4800 are silence.
                        left = 2 * HALF;
                    }
                    boolean tone = left > HALF;
                    left = Math.max(0, left - 1);
                    // This is a 440 Hz sine at an amplitude of 8000 out of 32767.
                    short value = tone ? (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / RATE)) : 0;
                    // The low byte comes first: 16-bit little-endian PCM.
                    audio[i] = (byte) value;
                    audio[i + 1] = (byte) (value >> 8);
                }
            }
            return size;
        }

        @Override
        public int readInShortArray(short[] audio, int offset, int size, boolean blocking) {
            byte[] bytes = new byte[size * 2];
            int read = readInByteArray(bytes, 0, bytes.length, blocking);
            for (int i = 0; i < read / 2; i++) {
                // The low byte is masked to stop sign extension, and the high byte carries the
                // sign.
                audio[offset + i] = (short) ((bytes[2 * i] & 0xff) | (bytes[2 * i + 1] << 8));
            }
            return read / 2;
        }
    }
}
