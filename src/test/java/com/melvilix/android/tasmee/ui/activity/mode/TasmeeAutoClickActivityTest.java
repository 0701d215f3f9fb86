/*
 * Tests the auto-click self-test screen through TasmeeScreens helpers. Once the time bar is set
 * and the mic pressed, words appear one at a time in green, at an interval derived from the chosen
 * time. Other tests check that the time bar has a floor, that the chosen time is stored in
 * SharedPreferencesIO, and that the bookmark button toggles a bookmark stored under this mode's
 * id. chooseTime is used rather than setProgress alone, since the screen acts when tracking stops.
 */
package com.melvilix.android.tasmee.ui.activity.mode;

import static com.melvilix.android.tasmee.ui.activity.mode.TasmeeScreens.GREEN;
import static com.melvilix.android.tasmee.ui.activity.mode.TasmeeScreens.shownIn;
import static com.melvilix.android.tasmee.ui.activity.mode.TasmeeScreens.waitFor;
import static com.melvilix.android.tasmee.ui.activity.mode.TasmeeScreens.word;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.eqra.fobeid.io.tmp.SharedPreferencesIO;
import com.android.eqra.fobeid.utility.SysConstants;
import com.melvilix.android.tasmee.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/** The auto-click self-test: a timer reveals the words one by one within the time the user chose. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TasmeeAutoClickActivityTest {

    @Before
    public void pages() throws Exception {
        // Storage permissions are granted and the pages prepared before each test.
        TasmeeScreens.preparePages(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** The user drags the time bar and lets go, as the SeekBar reports it. */
    private static void chooseTime(TasmeeAutoClickActivity screen, int millis) {
        SeekBar bar = screen.findViewById(R.id.SeekBarValueTasmeeNavigationBarInclude);
        bar.setProgress(millis);
        // setProgress does not call onStopTrackingTouch, so the listener is taken from the shadow
        // and called by hand, as lifting a finger would.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // Runs what the listener posted before the caller reads the label or the stored value.
        TasmeeScreens.idle();
    }

    @Test
    public void theTimerRevealsOneWordPerShareOfTheChosenTime() {
        TasmeeScreens.registeredAndShared();
        TasmeeAutoClickActivity screen = TasmeeScreens.open(TasmeeAutoClickActivity.class);
        // 35000 / 35 = 1000 ms per word, the interval the idleFor(1000) below steps over.
        chooseTime(screen, 35000); // 36 word images on page 1: one word each 35000 / 35 ms

        screen.findViewById(R.id.micBtnTasmeeNavigationBarInclude).performClick();
        waitFor("the first word", () -> shownIn(screen, "1_1_1", GREEN));
        // The next word is still hidden at exactly alpha 0.
        assertEquals(0f, word(screen, "1_1_2").getAlpha(), 0f);

        // Moves the looper clock forward by one word's interval.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        waitFor("the second word", () -> shownIn(screen, "1_1_2", GREEN));
        // Only one more word appears per interval; the third is still hidden.
        assertEquals(0f, word(screen, "1_1_3").getAlpha(), 0f);
    }

    @Test
    public void theChosenTimeHasAMinimumAndIsKept() {
        TasmeeAutoClickActivity screen = TasmeeScreens.open(TasmeeAutoClickActivity.class);
        TextView label = screen.findViewById(R.id.SeekBarLabelTasmeeNavigationBarInclude);
        // The time shown before any choice is made.
        assertEquals("02:00", label.getText().toString());

        // 5000 ms is below the floor: the label shows 00:30 and 30000 is stored, so the value is
        // raised rather than refused.
        chooseTime(screen, 5000);
        assertEquals("00:30", label.getText().toString());
        assertEquals(30000, new SharedPreferencesIO(screen).getAutoClickTimeTasmee());
    }

    @Test
    public void theBookmarkIsKeptUnderTheAutoClickMode() {
        TasmeeAutoClickActivity screen = TasmeeScreens.open(TasmeeAutoClickActivity.class);
        SharedPreferencesIO preferences = new SharedPreferencesIO(screen);

        // The first click on page 1 stores page 1 under the auto-click mode id only; the
        // single-click mode's bookmark stays 0.
        screen.findViewById(R.id.btn1StatusBar2).performClick();
        assertEquals(1, preferences.getBookmarkPageIndex(SysConstants.ACTIVITY_TASMEE_AUTO_CLICK_MODE_ID));
        assertEquals(0, preferences.getBookmarkPageIndex(SysConstants.ACTIVITY_TASMEE_SINGLE_CLICK_MODE_ID));

        // A second click clears the bookmark back to 0.
        screen.findViewById(R.id.btn1StatusBar2).performClick();
        assertEquals(0, preferences.getBookmarkPageIndex(SysConstants.ACTIVITY_TASMEE_AUTO_CLICK_MODE_ID));
    }
}
