package com.melvilix.android.tasmee.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.eqra.fobeid.io.IO_Environment;
import com.android.eqra.fobeid.io.tmp.SharedPreferencesIO;
import com.android.eqra.fobeid.utility.SysConstants;
import com.melvilix.android.tasmee.R;
import com.melvilix.android.tasmee.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The settings screen and the levels screen it opens: each choice is stored where the modes read it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferencesIO prefs = new SharedPreferencesIO(app);

    private SettingsActivity open(int caller) {
        return Robolectric.buildActivity(SettingsActivity.class,
                new Intent(app, SettingsActivity.class).putExtra(SysConstants.EXTRA_ACTIVITY_NUMBER, caller)).setup().get();
    }

    private static String text(SettingsActivity s, int id) {
        return ((TextView) s.findViewById(id)).getText().toString();
    }

    @Test
    public void switchesAndCountersStoreTheirChoicesWithinTheirBounds() {
        prefs.setSingleVerseRepetitionMemorize(19);
        prefs.setMultipleVerseRepetitionMemorize(2);
        SettingsActivity settings = open(6);
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertEquals("19", text(settings, R.id.singleVerseValueSettingsActivity));

        settings.findViewById(R.id.singleVerseIncreaseBtnSettingsActivity).performClick();
        settings.findViewById(R.id.singleVerseIncreaseBtnSettingsActivity).performClick();
        assertEquals(20, prefs.getSingleVerseRepetitionMemorize());
        assertEquals("20", text(settings, R.id.singleVerseValueSettingsActivity));
        settings.findViewById(R.id.multipleVerseDecreaseBtnSettingsActivity).performClick();
        settings.findViewById(R.id.multipleVerseDecreaseBtnSettingsActivity).performClick();
        assertEquals(1, prefs.getMultipleVerseRepetitionMemorize());
        assertEquals("1", text(settings, R.id.multipleVerseValueSettingsActivity));

        assertTrue(prefs.isWordHidingMemorize());
        settings.findViewById(R.id.wordHidingSwitchSettingsActivity).performClick();
        assertFalse(prefs.isWordHidingMemorize());
        assertFalse(prefs.isKnockingTasmee());
        settings.findViewById(R.id.knockingSwitchTasmeeSettingsActivity).performClick();
        assertTrue(prefs.isKnockingTasmee());
        assertTrue(prefs.isQuranBackgroundWhiteApp());
        settings.findViewById(R.id.quranBackgroundLayoutSettingsActivity).performClick();
        assertFalse(prefs.isQuranBackgroundWhiteApp());

        SettingsActivity again = open(2);
        assertFalse(((CompoundButton) again.findViewById(R.id.wordHidingSwitchSettingsActivity)).isChecked());
        assertTrue(((CompoundButton) again.findViewById(R.id.knockingSwitchTasmeeSettingsActivity)).isChecked());
    }

    @Test
    public void rowsOpenLevelsRemindersLanguageAndReciterAndBackReturnsToTheModes() {
        SettingsActivity settings = open(6);
        int[] rows = {R.id.levelsLayoutSettingsActivity, R.id.NotificationSettingsLayoutSettingsActivity,
                R.id.reciterLayoutSettingsActivity, R.id.languageLayoutSettingsActivity};
        Class<?>[] screens = {LevelsActivity.class, NotifSettingsActivity.class, ReciterOnlineActivity.class, LanguageActivity.class};
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            Intent opened = shadowOf(settings).getNextStartedActivity();
            assertEquals(screens[i].getName(), Wait.screen(opened));
            assertEquals(5, opened.getIntExtra(SysConstants.EXTRA_ACTIVITY_NUMBER, 0));
        }
        assertTrue(settings.isFinishing());

        SettingsActivity other = open(6);
        other.onBackPressed();
        assertEquals(ModesActivity.class.getName(), Wait.screen(shadowOf(other).getNextStartedActivity()));
        assertEquals(ModesActivity.class.getName(), Wait.screen(shadowOf(open(9)).getNextStartedActivity()));
    }

    @Test
    public void deletingPagesAndRecitationsEmptiesTheirFoldersOnlyWhenConfirmed() throws Exception {
        String data = IO_Environment.getAppDirectory(app) + SysConstants.APP_DIR;
        File page = new File(data + "/json750/1.json");
        File recitation = new File(data + "/audio/me/1.wav");
        for (File f : new File[]{page, recitation}) {
            f.getParentFile().mkdirs();
            java.nio.file.Files.write(f.toPath(), new byte[]{1});
        }
        SettingsActivity settings = open(6);

        settings.findViewById(R.id.deletePagesLayoutSettingsActivity).performClick();
        Wait.dialog().findViewById(android.R.id.button2).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(page.exists());

        settings.findViewById(R.id.deletePagesLayoutSettingsActivity).performClick();
        Wait.dialog().findViewById(android.R.id.button1).performClick();
        Wait.until(() -> !page.exists());
        settings.findViewById(R.id.deleteMp3LayoutSettingsActivity).performClick();
        Wait.dialog().findViewById(android.R.id.button1).performClick();
        Wait.until(() -> !recitation.exists());
    }

    @Test
    public void theLevelsScreenStoresEachRuleGroupAndShowsItAgain() {
        LevelsActivity levels = Robolectric.buildActivity(LevelsActivity.class,
                new Intent(app, LevelsActivity.class).putExtra(SysConstants.EXTRA_ACTIVITY_NUMBER, 5)).setup().get();
        CompoundButton tafkheem = levels.findViewById(R.id.tafkheemSwitchLevelsActivity);
        assertEquals(app.getString(R.string.RULE_Tafkheem), tafkheem.getText().toString());
        tafkheem.performClick();
        levels.findViewById(R.id.edghamSwitchLevelsActivity).performClick();
        assertTrue(prefs.isTafkheemLevel());
        assertFalse(prefs.isEkhfaaLevel());
        assertTrue(prefs.isEdghamLevel());

        LevelsActivity again = Robolectric.buildActivity(LevelsActivity.class).setup().get();
        assertTrue(((CompoundButton) again.findViewById(R.id.tafkheemSwitchLevelsActivity)).isChecked());
        assertFalse(((CompoundButton) again.findViewById(R.id.ekhfaaSwitchLevelsActivity)).isChecked());
    }
}
