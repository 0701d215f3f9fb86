/*
 * Exercises TasmeeSingleClickActivity under Robolectric, with pages 1 and 2 prepared and only the
 * storage permissions granted. Pressing the mic hides the words of the chosen range (alpha 0), and
 * each tap dispatched to the screen turns the next hidden word green. The tests cover the default
 * range, a touched verse that ends at the page end and turns to page 2, the share prompt when the
 * app is not yet shared, and a stored user without a registration date.
 */
package com.melvilix.android.tasmee.ui.activity.mode;

import static com.melvilix.android.tasmee.ui.activity.mode.TasmeeScreens.GREEN;
import static com.melvilix.android.tasmee.ui.activity.mode.TasmeeScreens.shownIn;
import static com.melvilix.android.tasmee.ui.activity.mode.TasmeeScreens.waitFor;
import static com.melvilix.android.tasmee.ui.activity.mode.TasmeeScreens.word;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.eqra.fobeid.io.bean.UserBean;
import com.android.eqra.fobeid.io.tmp.SharedPreferencesIO;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.melvilix.android.tasmee.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The single-click self-test: each tap on the page reveals the next word of the verses. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TasmeeSingleClickActivityTest {

    @Before
    public void pages() throws Exception {
        // Unlike the recognizer tests, RECORD_AUDIO and INTERNET are not granted here.
        TasmeeScreens.preparePages(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * A down and an up event 50 ms apart at the same point (300, 600) make one tap on the page.
     */
    private static void tap(TasmeeSingleClickActivity screen) {
        long now = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 600, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 300, 600, 0));
    }

    @Test
    public void eachTapRevealsTheNextWordInGreen() {
        TasmeeScreens.registeredAndShared();
        TasmeeSingleClickActivity screen = TasmeeScreens.open(TasmeeSingleClickActivity.class);

        screen.findViewById(R.id.micBtnTasmeeNavigationBarInclude).performClick();
        // Both the first and the last word of page 1 must be hidden, so the whole default range is
        // covered.
        waitFor("the verses hidden", () -> word(screen, "1_1_1").getAlpha() == 0f && word(screen, "1_7_9").getAlpha() == 0f);

        tap(screen);
        waitFor("the first word", () -> shownIn(screen, "1_1_1", GREEN));
        // One tap shows exactly one word; the next one stays at alpha 0.
        assertEquals(0f, word(screen, "1_1_2").getAlpha(), 0f);

        tap(screen);
        waitFor("the second word", () -> shownIn(screen, "1_1_2", GREEN));
        assertFalse(word(screen, "1_1_3").getAlpha() > 0f);
    }

    @Test
    public void aTouchedVerseIsTheOneCheckedAndItsEndAtThePageEndTurnsThePage() {
        TasmeeScreens.registeredAndShared();
        TasmeeSingleClickActivity screen = TasmeeScreens.open(TasmeeSingleClickActivity.class);
        // Touching verse 7's first word makes verse 7 the checked range.
        word(screen, "1_7_1").performClick();
        screen.findViewById(R.id.micBtnTasmeeNavigationBarInclude).performClick();
        waitFor("verse 7 hidden", () -> word(screen, "1_7_1").getAlpha() == 0f);
        // Verse 6 lies outside the range and stays visible.
        assertTrue(word(screen, "1_6_1").getAlpha() > 0f);

        // Verse 7 has nine words, and the ninth is the last on page 1.
        for (int i = 1; i <= 9; i++) {
            String place = "1_7_" + i;
            tap(screen);
            waitFor(place, () -> shownIn(screen, place, GREEN));
        }
        // Page 2 is loaded with its first word on screen but hidden, so the check carries on past
        // the page end.
        waitFor("page 2, hidden", () -> word(screen, "2_1_1") != null && word(screen, "2_1_1").isShown()
                && word(screen, "2_1_1").getAlpha() == 0f);
        // The navigation bar's page label follows the turn to page 2.
        assertEquals("2", ((TextView) screen.findViewById(R.id.pageLabelTasmeeNavigationBarInclude)).getText().toString());
        tap(screen);
        waitFor("the first word of page 2", () -> shownIn(screen, "2_1_1", GREEN));
    }

    @Test
    public void startingBeforeTheAppIsSharedAsksToShareItAndSharingLetsTheNextStartCheck() {
        // Nothing is stored first, so there is neither a user nor a shared flag.
        TasmeeSingleClickActivity screen = TasmeeScreens.open(TasmeeSingleClickActivity.class);
        screen.findViewById(R.id.micBtnTasmeeNavigationBarInclude).performClick();
        TasmeeScreens.idle();

        // The latest dialog is the get-full-version question.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.get_full_version), ((TextView) ask.findViewById(R.id.alertTitle)).getText().toString());
        // Its positive button starts a share chooser intent.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TasmeeScreens.idle();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(screen).getNextStartedActivity().getAction());
        // The alpha is unchanged at 0.99, so the check did not start.
        assertEquals(0.99f, word(screen, "1_1_1").getAlpha(), 0.001f);

        screen.findViewById(R.id.micBtnTasmeeNavigationBarInclude).performClick(); // shared: the check starts
        waitFor("the verses hidden", () -> word(screen, "1_1_1").getAlpha() == 0f);
    }

    @Test
    public void aStoredUserWithoutItsRegistrationDateIsDroppedOnStart() {
        // This user has an email but no user key and no registration date.
        UserBean user = new UserBean();
        user.setEmail("reader@example.org");
        new SharedPreferencesIO(screenContext()).setUserInfo(user);
        new SharedPreferencesIO(screenContext()).setShareApp(true);
        TasmeeSingleClickActivity screen = TasmeeScreens.open(TasmeeSingleClickActivity.class);

        screen.findViewById(R.id.micBtnTasmeeNavigationBarInclude).performClick();
        // Pressing the mic clears the stored user, so its email reads back as null.
        assertNull(new SharedPreferencesIO(screen).getUserInfo().getEmail());
        // The shared flag was set, so the check still starts and hides the words.
        waitFor("the check started anyway", () -> word(screen, "1_1_1").getAlpha() == 0f);
    }

    /**
     * Returns the application context, which the test uses before any screen exists.
     */
    private static android.content.Context screenContext() {
        return TasmeeScreens.app();
    }
}
