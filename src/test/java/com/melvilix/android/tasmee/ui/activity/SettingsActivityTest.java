/*
 * Robolectric tests of the settings screen and the screens its rows open, checking each choice
 * through a SharedPreferencesIO built on the same application the screens write to. open(caller)
 * puts the calling screen's number in EXTRA_ACTIVITY_NUMBER; most tests pass 6, and the row test
 * shows the screen forwarding 5 to each screen it starts. Assertions are made on stored
 * preferences or on the intents Robolectric records, and a started screen is only built when the
 * test continues inside it.
 */
package com.melvilix.android.tasmee.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.*;

import com.android.eqra.fobeid.io.IO_Environment;
import com.android.eqra.fobeid.io.tmp.SharedPreferencesIO;
import com.android.eqra.fobeid.utility.SysConstants;
import com.melvilix.android.tasmee.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.io.File;
import java.nio.file.Files;

/** The settings screen and the levels screen it opens: each choice is stored where the modes read it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferencesIO prefs = new SharedPreferencesIO(app);

    private SettingsActivity open(int caller) {
        return Robolectric.buildActivity(SettingsActivity.class,
                new Intent(app, SettingsActivity.class).putExtra(SysConstants.EXTRA_ACTIVITY_NUMBER, caller)).setup().get();
    }

    private static boolean checked(android.app.Activity screen, int id) {
        // The cast covers both switches and checkboxes, since both extend CompoundButton.
        return ((CompoundButton) screen.findViewById(id)).isChecked();
    }

    @Test
    public void switchesAndCountersStoreTheirChoicesWithinTheirBounds() {
        // The start values sit next to the limits. Two increases from 19 end at 20 rather than 21,
        // and two decreases from 2 end at 1 rather than 0, which shows the counters clamp.
        prefs.setSingleVerseRepetitionMemorize(19);
        prefs.setMultipleVerseRepetitionMemorize(2);
        SettingsActivity settings = open(6);
        int[] taps = {R.id.singleVerseIncreaseBtnSettingsActivity, R.id.singleVerseIncreaseBtnSettingsActivity,
                R.id.multipleVerseDecreaseBtnSettingsActivity, R.id.multipleVerseDecreaseBtnSettingsActivity,
                R.id.wordHidingSwitchSettingsActivity, R.id.knockingSwitchTasmeeSettingsActivity, R.id.quranBackgroundLayoutSettingsActivity};
        // Each view is clicked once, in order. Each switch flips its stored flag, so word hiding
        // turns false, knocking turns true and the white background turns false.
        for (int id : taps) settings.findViewById(id).performClick();
        assertEquals(20, prefs.getSingleVerseRepetitionMemorize());
        assertEquals(1, prefs.getMultipleVerseRepetitionMemorize());
        assertFalse(prefs.isWordHidingMemorize());
        assertTrue(prefs.isKnockingTasmee());
        assertFalse(prefs.isQuranBackgroundWhiteApp());
        // A new screen opened with caller 2 shows the stored false, so the switch state is read
        // from preferences on every open.
        assertFalse(checked(open(2), R.id.wordHidingSwitchSettingsActivity));
    }

    @Test
    public void rowsOpenLevelsRemindersReciterAndLanguageAndBackReturnsToTheModes() {
        SettingsActivity settings = open(6);
        int[] rows = {R.id.levelsLayoutSettingsActivity, R.id.NotificationSettingsLayoutSettingsActivity,
                R.id.reciterLayoutSettingsActivity, R.id.languageLayoutSettingsActivity};
        Class<?>[] screens = {LevelsActivity.class, NotifSettingsActivity.class, ReciterOnlineActivity.class, LanguageActivity.class};
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each loop round reads the
            // intent started by its own click.
            Intent opened = shadowOf(settings).getNextStartedActivity();
            // The expected string is the target class name followed by 5, so one assertion checks
            // both the screen opened and the caller number it received.
            assertEquals(screens[i].getName() + 5, Wait.screen(opened) + opened.getIntExtra(SysConstants.EXTRA_ACTIVITY_NUMBER, 0));
        }
        // Opening any of these rows leaves the settings screen finishing.
        assertTrue(settings.isFinishing());

        SettingsActivity other = open(6);
        // Back from settings starts the modes screen instead of only closing.
        other.onBackPressed();
        assertEquals(ModesActivity.class.getName(), Wait.screen(shadowOf(other).getNextStartedActivity()));
    }

    @Test
    public void choosingArabicTurnsTheMainScreenArabicAndRightToLeft() {
        // English is stored first, so the Arabic text seen later can only come from the choice
        // made here.
        prefs.setLatestLocale("en", "English");
        SettingsActivity settings = open(6);
        settings.findViewById(R.id.languageLayoutSettingsActivity).performClick();
        LanguageActivity languages = Robolectric.buildActivity(LanguageActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        ListView list = languages.findViewById(R.id.listViewLanguageActivity);
        Wait.until(() -> list.getAdapter() != null);
        // Row 0 of the language list is the entry that turns the app Arabic, as the later
        // assertions on the modes screen show.
        list.performItemClick(null, 0, 0);
        SettingsActivity back = Robolectric.buildActivity(SettingsActivity.class, Wait.started(languages)).setup().get();
        back.onBackPressed();
        ModesActivity modes = Robolectric.buildActivity(ModesActivity.class, shadowOf(back).getNextStartedActivity()).setup().get();
        // Idling the main looper runs the posted layout and text updates before the views are
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("مُسمِّع", ((TextView) modes.findViewById(R.id.titleStatusBar1)).getText().toString());
        TextView label = modes.findViewById(R.id.reiterationLableModeListInclude);
        assertEquals("الترديد", label.getText().toString());
        // The icon's left edge lies beyond its label container's left edge, which is how the
        // mirrored right-to-left layout shows up in coordinates.
        assertTrue(modes.findViewById(R.id.reiterationIconModeListInclude).getLeft() > ((View) label.getParent()).getLeft());
    }

    @Test
    public void theDownloadedPagesAreDeletedWhenConfirmed() throws Exception {
        // A one-byte file is enough, because only the file's existence is checked.
        File page = new File(IO_Environment.getAppDirectory(app) + SysConstants.APP_DIR + "/json750/1.json");
        page.getParentFile().mkdirs();
        Files.write(page.toPath(), new byte[]{1});
        SettingsActivity settings = open(6);
        settings.findViewById(R.id.deletePagesLayoutSettingsActivity).performClick();
        // button2 is the dialog's negative button, so cancelling must leave the file in place.
        Wait.dialog().findViewById(android.R.id.button2).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(page.exists());
        settings.findViewById(R.id.deletePagesLayoutSettingsActivity).performClick();
        // button1 confirms the deletion. The test then polls, because the file may be removed
        // after the click returns.
        Wait.dialog().findViewById(android.R.id.button1).performClick();
        Wait.until(() -> !page.exists());
    }

    @Test
    public void theLevelsScreenStoresEachRuleGroupAndShowsItAgain() {
        // Each switch click stores the flag for its rule group, and the ekhfaa switch is left
        // untouched.
        LevelsActivity levels = Robolectric.buildActivity(LevelsActivity.class).setup().get();
        levels.findViewById(R.id.tafkheemSwitchLevelsActivity).performClick();
        levels.findViewById(R.id.edghamSwitchLevelsActivity).performClick();
        assertTrue(prefs.isTafkheemLevel() && prefs.isEdghamLevel() && !prefs.isEkhfaaLevel());
        // A second instance shows the stored flags again, so the switches are filled from
        // preferences when the screen opens.
        LevelsActivity again = Robolectric.buildActivity(LevelsActivity.class).setup().get();
        assertTrue(checked(again, R.id.tafkheemSwitchLevelsActivity) && !checked(again, R.id.ekhfaaSwitchLevelsActivity));
    }
}
