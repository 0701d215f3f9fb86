/*
 * Tests ModesActivity: tapping each tile starts a screen whose intent carries the stored page,
 * juz, surah or bookmark and the caller's id. In the second test, each pause and resume counts as
 * a new visit that shows the next promotion, until none are left. The tap helper clicks a view and
 * takes the intent it started, so taps must be checked one after another.
 */
package com.melvilix.android.tasmee.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.android.eqra.fobeid.io.tmp.SharedPreferencesIO;
import com.android.eqra.fobeid.utility.SysConstants;
import com.melvilix.android.eqrabook.view.activity.RegistrationActivity;
import com.melvilix.android.tasmee.*;
import com.melvilix.android.tasmee.ui.activity.mode.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

/** The main screen: its tiles open the modes and tools through GOTO, and each visit shows one promotion. */
@RunWith(RobolectricTestRunner.class)
public class ModesActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferencesIO prefs = new SharedPreferencesIO(app);

    private static Intent tap(ModesActivity modes, int id) {
        modes.findViewById(id).performClick();
        return shadowOf(modes).getNextStartedActivity();
    }

    @Test
    public void tilesOpenTheModesAtTheStoredPlaceOrBookmarkAndTheTools() {
        // With these six flags set, setup starts nothing; in the second test, with none set, each
        // visit shows a promotion.
        prefs.setAI_MushafApp(true);
        prefs.setShamelApp(true);
        prefs.setShareApp(true);
        prefs.setDoNotShowInstallMoallemApp(true);
        prefs.setTrainingBySpecialist(true);
        prefs.setDisplayYoutube(true);
        // Stored positions are saved per mode id: page, juz and surah for the mushaf mode, and a
        // bookmarked page for the memorize mode.
        prefs.setPageIndex(50, SysConstants.ACTIVITY_MUSHAF_MODE_ID);
        prefs.setJuzaaIndex(3, SysConstants.ACTIVITY_MUSHAF_MODE_ID);
        prefs.setSurahIndex(2, SysConstants.ACTIVITY_MUSHAF_MODE_ID);
        prefs.setBookmarkPageIndex(7, SysConstants.ACTIVITY_MEMORIZE_MODE_ID);
        ModesActivity modes = Robolectric.buildActivity(ModesActivity.class,
                new Intent(app, ModesActivity.class).putExtra(SysConstants.EXTRA_ACTIVITY_NUMBER, SysConstants.ACTIVITY_LOGO_ID)).setup().get();
        assertNull(shadowOf(modes).getNextStartedActivity());

        Intent mushaf = tap(modes, R.id.mushafLayoutModeListInclude);
        assertEquals(MushafActivity.class.getName(), Wait.screen(mushaf));
        // One array compare checks all five extras of the mushaf intent at once.
        assertArrayEquals(new int[]{50, 3, 2, SysConstants.ACTIVITY_MODE_ID, SysConstants.ACTION_MODE_NORMAL_TYPE}, new int[]{mushaf.getIntExtra(SysConstants.EXTRA_PAGE_INDEX, 0),
                mushaf.getIntExtra(SysConstants.EXTRA_JUZAA_INDEX, 0), mushaf.getIntExtra(SysConstants.EXTRA_SURAH_INDEX, 0),
                mushaf.getIntExtra(SysConstants.EXTRA_ACTIVITY_NUMBER, 0), mushaf.getIntExtra(SysConstants.EXTRA_ACTION_TYPE, 0)});

        Intent bookmark = tap(modes, R.id.memorizeBookmarkBtnModeListInclude);
        assertEquals(MemorizeActivity.class.getName(), Wait.screen(bookmark));
        assertEquals(7, bookmark.getIntExtra(SysConstants.EXTRA_PAGE_INDEX, 0));
        // The bookmark button opens MemorizeActivity at the stored page, with the bookmark action
        // type.
        assertEquals(SysConstants.ACTION_MODE_BOOKMARK_TYPE, bookmark.getIntExtra(SysConstants.EXTRA_ACTION_TYPE, 0));
        assertFalse(modes.findViewById(R.id.tasmeeKaldiLayoutModeListInclude).isShown()); // no Kaldi screen in the code

        assertEquals(PrayerTimeActivity.class.getName(), Wait.screen(tap(modes, R.id.prayertimesLayoutModeListInclude)));
        assertEquals(QiblaActivity.class.getName(), Wait.screen(tap(modes, R.id.qiblaLayoutModeListInclude)));
        Intent book = tap(modes, R.id.eqrabookLayoutModeListInclude);
        // The community tile passes 12 as the caller number, joined to the class name for one
        // assert.
        assertEquals(RegistrationActivity.class.getName() + 12, Wait.screen(book) + book.getIntExtra(SysConstants.EXTRA_ACTIVITY_NUMBER, 0));
        Intent settings = tap(modes, R.id.settingsBtnMenuNavigationBarInclude);
        assertEquals(SettingsActivity.class.getName(), Wait.screen(settings));
        assertEquals(SysConstants.ACTIVITY_MODE_ID, settings.getIntExtra(SysConstants.EXTRA_ACTIVITY_NUMBER, 0));
        // The main screen finishes when settings opens.
        assertTrue(modes.isFinishing());
    }

    @Test
    public void eachVisitShowsTheNextPromotionOnce() {
        ActivityController<ModesActivity> visits = Robolectric.buildActivity(ModesActivity.class).setup();
        ModesActivity modes = visits.get();
        // The first visit opens the other-apps URL.
        assertEquals(SysConstants.EQRA_OTHER_APPS_URL, shadowOf(modes).getNextStartedActivity().getDataString());
        visits.pause().resume();
        // The next visit opens ShamelAppActivity, whose button leads to that app's store page.
        ShamelAppActivity shamel = Robolectric.buildActivity(ShamelAppActivity.class, shadowOf(modes).getNextStartedActivity()).setup().get();
        shamel.findViewById(R.id.ShamelAppAndroidLayout).performClick();
        assertEquals("market://details?id=com.melvilix.android.shamel", shadowOf(shamel).getNextStartedActivity().getDataString());
        visits.pause().resume();
        // Then come the registration dialog and the training dialog. Each must be dismissed, or be
        // replaced, before the next visit.
        assertTrue(Wait.message(Wait.dialog()).startsWith(app.getString(R.string.successful_registration_msg2)));
        Wait.dialog().dismiss();
        visits.pause().resume();
        assertEquals(app.getString(R.string.training_by_specialist), Wait.message(Wait.dialog()));
        visits.pause().resume();
        // The fifth visit passes a YouTube id. After that, no promotion is left, and the sixth
        // visit starts nothing.
        assertEquals("v94vL6EL8gM", shadowOf(modes).getNextStartedActivity().getStringExtra(SysConstants.EXTRA_YOUTUBE_ID));
        visits.pause().resume();
        assertNull(shadowOf(modes).getNextStartedActivity());
    }
}
