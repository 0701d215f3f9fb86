package com.melvilix.android.tasmee.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.eqra.fobeid.io.tmp.SharedPreferencesIO;
import com.android.eqra.fobeid.utility.SysConstants;
import com.melvilix.android.eqrabook.view.activity.RegistrationActivity;
import com.melvilix.android.tasmee.R;
import com.melvilix.android.tasmee.ShamelAppActivity;
import com.melvilix.android.tasmee.Wait;
import com.melvilix.android.tasmee.ui.activity.mode.MemorizeActivity;
import com.melvilix.android.tasmee.ui.activity.mode.MushafActivity;
import com.melvilix.android.tasmee.ui.activity.mode.PrayerTimeActivity;
import com.melvilix.android.tasmee.ui.activity.mode.QiblaActivity;
import com.melvilix.android.tasmee.ui.activity.mode.SearchActivity;
import com.melvilix.android.tasmee.ui.activity.mode.deep.TasmeeDeepOfflineActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The main screen: its tiles open the modes and tools through GOTO, and one promotion is shown per visit. */
@RunWith(RobolectricTestRunner.class)
public class ModesActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferencesIO prefs = new SharedPreferencesIO(app);

    private ModesActivity openWithPromotionsSeen() {
        prefs.setAI_MushafApp(true);
        prefs.setShamelApp(true);
        prefs.setShareApp(true);
        prefs.setDoNotShowInstallMoallemApp(true);
        prefs.setTrainingBySpecialist(true);
        prefs.setDisplayYoutube(true);
        ModesActivity modes = Robolectric.buildActivity(ModesActivity.class,
                new Intent(app, ModesActivity.class).putExtra(SysConstants.EXTRA_ACTIVITY_NUMBER, 1)).setup().get();
        assertNull(shadowOf(modes).getNextStartedActivity());
        return modes;
    }

    private static Intent tap(ModesActivity modes, int id) {
        modes.findViewById(id).performClick();
        return shadowOf(modes).getNextStartedActivity();
    }

    @Test
    public void aModeTileOpensItsScreenAtTheStoredPlaceAndABookmarkButtonAtTheBookmark() {
        prefs.setPageIndex(50, 11);
        prefs.setJuzaaIndex(3, 11);
        prefs.setSurahIndex(2, 11);
        prefs.setBookmarkPageIndex(7, 10);
        prefs.setBookmarkSurahIndex(2, 10);
        ModesActivity modes = openWithPromotionsSeen();

        Intent mushaf = tap(modes, R.id.mushafLayoutModeListInclude);
        assertEquals(MushafActivity.class.getName(), Wait.screen(mushaf));
        assertEquals(50, mushaf.getIntExtra(SysConstants.EXTRA_PAGE_INDEX, 0));
        assertEquals(3, mushaf.getIntExtra(SysConstants.EXTRA_JUZAA_INDEX, 0));
        assertEquals(2, mushaf.getIntExtra(SysConstants.EXTRA_SURAH_INDEX, 0));
        assertEquals(6, mushaf.getIntExtra(SysConstants.EXTRA_ACTIVITY_NUMBER, 0));
        assertEquals(2, mushaf.getIntExtra(SysConstants.EXTRA_ACTION_TYPE, 0));

        assertEquals(View.GONE, modes.findViewById(R.id.mushafBookmarkBtnModeListInclude).getVisibility());
        assertEquals(View.VISIBLE, modes.findViewById(R.id.memorizeBookmarkBtnModeListInclude).getVisibility());
        Intent bookmark = tap(modes, R.id.memorizeBookmarkBtnModeListInclude);
        assertEquals(MemorizeActivity.class.getName(), Wait.screen(bookmark));
        assertEquals(7, bookmark.getIntExtra(SysConstants.EXTRA_PAGE_INDEX, 0));
        assertEquals(3, bookmark.getIntExtra(SysConstants.EXTRA_ACTION_TYPE, 0));

        assertEquals(TasmeeDeepOfflineActivity.class.getName(), Wait.screen(tap(modes, R.id.tasmeeDeepOfflineLayoutModeListInclude)));
        assertNull(tap(modes, R.id.tasmeeKaldiLayoutModeListInclude));
        assertTrue(!modes.isFinishing());
    }

    @Test
    public void theToolTilesAndTheBottomBarOpenTheirScreens() {
        ModesActivity modes = openWithPromotionsSeen();
        assertEquals(PrayerTimeActivity.class.getName(), Wait.screen(tap(modes, R.id.prayertimesLayoutModeListInclude)));
        assertEquals(QiblaActivity.class.getName(), Wait.screen(tap(modes, R.id.qiblaLayoutModeListInclude)));
        assertEquals(AboutAppActivity.class.getName(), Wait.screen(tap(modes, R.id.aboutAppBtnMenuNavigationBarInclude)));
        assertEquals(DuaaKhatmActivity.class.getName(), Wait.screen(tap(modes, R.id.duaaKhatmBtnMenuNavigationBarInclude)));
        assertEquals(SearchActivity.class.getName(), Wait.screen(tap(modes, R.id.searchBtnMenuNavigationBarInclude)));
        assertEquals(View.GONE, modes.findViewById(R.id.loginBtnMenuNavigationBarInclude).getVisibility());

        Intent book = tap(modes, R.id.eqrabookLayoutModeListInclude);
        assertEquals(RegistrationActivity.class.getName(), Wait.screen(book));
        assertEquals(12, book.getIntExtra(SysConstants.EXTRA_ACTIVITY_NUMBER, 0));

        Intent settings = tap(modes, R.id.settingsBtnMenuNavigationBarInclude);
        assertEquals(SettingsActivity.class.getName(), Wait.screen(settings));
        assertEquals(6, settings.getIntExtra(SysConstants.EXTRA_ACTIVITY_NUMBER, 0));
        assertTrue(modes.isFinishing());
    }

    @Test
    public void eachVisitShowsTheNextPromotionOnce() {
        ActivityController<ModesActivity> controller = Robolectric.buildActivity(ModesActivity.class).setup();
        ModesActivity modes = controller.get();
        assertEquals(SysConstants.EQRA_OTHER_APPS_URL, shadowOf(modes).getNextStartedActivity().getDataString());

        controller.pause().resume();
        assertEquals(ShamelAppActivity.class.getName(), Wait.screen(shadowOf(modes).getNextStartedActivity()));

        controller.pause().resume();
        assertEquals(app.getString(R.string.get_full_version), title(Wait.dialog()));
        ShadowDialog.getLatestDialog().dismiss();

        controller.pause().resume();
        assertEquals(app.getString(R.string.training_by_specialist), message(Wait.dialog()));
        ShadowDialog.getLatestDialog().dismiss();

        controller.pause().resume();
        Intent video = shadowOf(modes).getNextStartedActivity();
        assertEquals(YouTubePlayerActivity.class.getName(), Wait.screen(video));
        assertEquals("v94vL6EL8gM", video.getStringExtra(SysConstants.EXTRA_YOUTUBE_ID));

        controller.pause().resume();
        assertNull(shadowOf(modes).getNextStartedActivity());
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void backAsksBeforeLeavingTheApp() {
        ModesActivity modes = openWithPromotionsSeen();
        modes.onBackPressed();
        android.app.Dialog ask = Wait.dialog();
        assertEquals(app.getString(R.string.exit_app), message(ask));
        ask.findViewById(android.R.id.button2).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(!ask.isShowing() && !modes.isFinishing());
        modes.onBackPressed();
        Wait.dialog().findViewById(android.R.id.button1).performClick();
        Wait.until(modes::isFinishing);
    }

    private static String message(android.app.Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static String title(android.app.Dialog dialog) {
        TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        return title.getText().toString();
    }
}
