/*
 * Starts the app's screens and outside viewers through two private helpers. open puts the caller's
 * activity number in the intent and, for screens that replace the caller, adds
 * FLAG_ACTIVITY_CLEAR_TOP and finishes the caller. view hands a URI to whatever app handles
 * ACTION_VIEW. mode picks a screen from a mode id and passes a Quran position as extras, while a
 * few openers build their intents directly.
 */
package com.melvilix.android.tasmee;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.android.eqra.fobeid.io.tmp.SharedPreferencesIO;
import com.android.eqra.fobeid.utility.SysConstants;
import com.melvilix.android.eqrabook.view.activity.HomeActivity;
import com.melvilix.android.eqrabook.view.activity.RegistrationActivity;
import com.melvilix.android.eqrabook.view.activity.VerificationActivity;
import com.melvilix.android.tasmee.ui.activity.AboutAppActivity;
import com.melvilix.android.tasmee.ui.activity.DuaaKhatmActivity;
import com.melvilix.android.tasmee.ui.activity.LanguageActivity;
import com.melvilix.android.tasmee.ui.activity.LevelsActivity;
import com.melvilix.android.tasmee.ui.activity.ModesActivity;
import com.melvilix.android.tasmee.ui.activity.NotifSettingsActivity;
import com.melvilix.android.tasmee.ui.activity.ReciterOnlineActivity;
import com.melvilix.android.tasmee.ui.activity.RegisterActivity;
import com.melvilix.android.tasmee.ui.activity.SettingsActivity;
import com.melvilix.android.tasmee.ui.activity.TutorialViewPager;
import com.melvilix.android.tasmee.ui.activity.YouTubePlayerActivity;
import com.melvilix.android.tasmee.ui.activity.mode.MemorizeActivity;
import com.melvilix.android.tasmee.ui.activity.mode.MushafActivity;
import com.melvilix.android.tasmee.ui.activity.mode.PrayerTimeActivity;
import com.melvilix.android.tasmee.ui.activity.mode.QiblaActivity;
import com.melvilix.android.tasmee.ui.activity.mode.RecitationActivity;
import com.melvilix.android.tasmee.ui.activity.mode.ReiterationActivity;
import com.melvilix.android.tasmee.ui.activity.mode.SearchActivity;
import com.melvilix.android.tasmee.ui.activity.mode.SimilaritiesActivity;
import com.melvilix.android.tasmee.ui.activity.mode.TasmeeAutoClickActivity;
import com.melvilix.android.tasmee.ui.activity.mode.TasmeeSingleClickActivity;
import com.melvilix.android.tasmee.ui.activity.mode.deep.TasmeeDeepOfflineActivity;
import com.melvilix.android.tasmee.ui.activity.mode.deep.TasmeeDeepSocketActivity;
import com.melvilix.android.tasmee.ui.activity.mode.tmp.EqraSpeech_API.TasmeeDeepActivity;
import com.melvilix.android.tasmee.ui.activity.mode.tmp.pocket.TasmeePocketSocketActivity;

/**
 * Opens every screen of the app and the outside pages it links to. The start, language, main and settings
 * screens replace the caller; every other screen opens on top of it.
 */
public class GOTO {

    /**
     * Every screen opened here gets activityNumber under EXTRA_ACTIVITY_NUMBER. With
     * replaceCaller, CLEAR_TOP removes any activities above an existing instance of the target in
     * the task, and finish closes the caller, so the back button does not return to it.
     */
    private void open(Activity activity, Class<?> screen, int activityNumber, boolean replaceCaller) {
        Intent intent = new Intent(activity, screen).putExtra(SysConstants.EXTRA_ACTIVITY_NUMBER, activityNumber);
        if (replaceCaller) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        activity.startActivity(intent);
        if (replaceCaller) {
            activity.finish();
        }
    }

    /**
     * ActivityNotFoundException means no installed app handles the URI, for example a mailto link
     * with no mail app; it is caught and printed, so nothing opens and the caller keeps running.
     */
    private void view(Activity activity, String uri) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The start screen always gets 0 as its activity number, not a number from the caller.
     */
    public void logo(Activity activity, Context context) {
        open(activity, LogoActivity.class, 0, true);
    }

    public void languageActivity(Activity activity, Context context, int activityNumber) {
        open(activity, LanguageActivity.class, activityNumber, true);
    }

    public void mainActivity(Activity activity, Context context, int activityNumber) {
        open(activity, ModesActivity.class, activityNumber, true);
    }

    public void settingsActivity(Activity activity, Context context, int activityNumber) {
        open(activity, SettingsActivity.class, activityNumber, true);
    }

    public void levelsActivity(Activity activity, Context context, int activityNumber) {
        open(activity, LevelsActivity.class, activityNumber, false);
    }

    public void NotifSettingsActivity(Activity activity, Context context, int activityNumber) {
        open(activity, NotifSettingsActivity.class, activityNumber, false);
    }

    public void reciterActivity(Activity activity, Context context, int activityNumber) {
        open(activity, ReciterOnlineActivity.class, activityNumber, false);
    }

    public void aboutAppActivity(Activity activity) {
        // These one-argument openers always send SysConstants.ACTIVITY_MODE_ID as the activity
        // number, whichever screen calls them.
        open(activity, AboutAppActivity.class, SysConstants.ACTIVITY_MODE_ID, false);
    }

    public void duaaActivity(Activity activity) {
        open(activity, DuaaKhatmActivity.class, SysConstants.ACTIVITY_MODE_ID, false);
    }

    public void searchMode(Activity activity) {
        open(activity, SearchActivity.class, SysConstants.ACTIVITY_MODE_ID, false);
    }

    public void PrayerTimeActivity(Activity activity) {
        open(activity, PrayerTimeActivity.class, SysConstants.ACTIVITY_MODE_ID, false);
    }

    public void QiblaActivity(Activity activity) {
        open(activity, QiblaActivity.class, SysConstants.ACTIVITY_MODE_ID, false);
    }

    public void RegistrationActivity(Activity activity, Context context, int activityNumber) {
        open(activity, RegistrationActivity.class, activityNumber, false);
    }

    public void registerActivity(Activity activity, Context context, int activityNumber) {
        open(activity, RegisterActivity.class, activityNumber, false);
    }

    /**
     * The eqrabook home and verification screens also replace the caller, as the start, language,
     * main and settings screens do.
     */
    public void EqrabookHomeActivity(Activity activity, Context context, int activityNumber) {
        open(activity, HomeActivity.class, activityNumber, true);
    }

    public void VerificationActivity(Activity activity, Context context, int activityNumber) {
        open(activity, VerificationActivity.class, activityNumber, true);
    }

    /**
     * Opens the screen of a mode on a place of the Quran; the action type tells it how to read that place.
     */
    public void mode(Activity activity, Context context, int pageIndex, int juzaaIndex, int surahIndex,
                     int ayahFromIndex, int ayahToIndex, int tokenFromIndex, int tokenToIndex,
                     int activityNumber, int modeId, int actionType) {
        // Two offline ids share one screen: ACTIVITY_TASMEE_POCKET_OFFLINE_MODE_ID falls through
        // to TasmeeDeepOfflineActivity. An id not listed returns without starting anything.
        Class<?> screen;
        switch (modeId) {
            case SysConstants.ACTIVITY_REITERATION_MODE_ID: screen = ReiterationActivity.class; break;
            case SysConstants.ACTIVITY_RECITATION_MODE_ID: screen = RecitationActivity.class; break;
            case SysConstants.ACTIVITY_MEMORIZE_MODE_ID: screen = MemorizeActivity.class; break;
            case SysConstants.ACTIVITY_MUSHAF_MODE_ID: screen = MushafActivity.class; break;
            case SysConstants.ACTIVITY_TASMEE_POCKET_OFFLINE_MODE_ID:
            case SysConstants.ACTIVITY_TASMEE_DEEP_OFFLINE_MODE_ID: screen = TasmeeDeepOfflineActivity.class; break;
            case SysConstants.ACTIVITY_SIMILARITIES_MODE_ID: screen = SimilaritiesActivity.class; break;
            case SysConstants.ACTIVITY_TASMEE_CLOUD_MODE_ID: screen = TasmeeDeepActivity.class; break;
            case SysConstants.ACTIVITY_TASMEE_DEEP_SOCKET_MODE_ID: screen = TasmeeDeepSocketActivity.class; break;
            case SysConstants.ACTIVITY_TASMEE_POCKET_SOCKET_MODE_ID: screen = TasmeePocketSocketActivity.class; break;
            case SysConstants.ACTIVITY_TASMEE_SINGLE_CLICK_MODE_ID: screen = TasmeeSingleClickActivity.class; break;
            case SysConstants.ACTIVITY_TASMEE_AUTO_CLICK_MODE_ID: screen = TasmeeAutoClickActivity.class; break;
            default: return;
        }
        // Unlike open, no flags are added and the caller is not finished, so the mode screen opens
        // on top. All nine values go as extras, the activity number among them.
        activity.startActivity(new Intent(activity, screen)
                .putExtra(SysConstants.EXTRA_PAGE_INDEX, pageIndex)
                .putExtra(SysConstants.EXTRA_JUZAA_INDEX, juzaaIndex)
                .putExtra(SysConstants.EXTRA_SURAH_INDEX, surahIndex)
                .putExtra(SysConstants.EXTRA_AYAH_FROM_INDEX, ayahFromIndex)
                .putExtra(SysConstants.EXTRA_AYAH_TO_INDEX, ayahToIndex)
                .putExtra(SysConstants.EXTRA_TOKEN_FROM_INDEX, tokenFromIndex)
                .putExtra(SysConstants.EXTRA_TOKEN_TO_INDEX, tokenToIndex)
                .putExtra(SysConstants.EXTRA_ACTIVITY_NUMBER, activityNumber)
                .putExtra(SysConstants.EXTRA_ACTION_TYPE, actionType));
    }

    /**
     * modeId travels under EXTRA_ACTIVITY_NUMBER, the only extra that open sets.
     */
    public void tutorial(Activity activity, Context context, int modeId) {
        open(activity, TutorialViewPager.class, modeId, false);
    }

    /**
     * Started directly, with only the video id as an extra and no activity number.
     */
    public void YouTubePlayer(Activity activity, Context context, String videoId) {
        activity.startActivity(new Intent(activity, YouTubePlayerActivity.class).putExtra(SysConstants.EXTRA_YOUTUBE_ID, videoId));
    }

    public void ShamelApp(Activity activity, Context context) {
        // Started with no extras at all.
        activity.startActivity(new Intent(activity, ShamelAppActivity.class));
    }

    /**
     * The AI Mushaf app has no page address in the app: its publisher's apps on the store are shown.
     */
    public void AI_MushafApp(Activity activity, Context context) {
        view(activity, SysConstants.EQRA_OTHER_APPS_URL);
    }

    /**
     * The app's Facebook page, found by the app's name.
     */
    public void facebook(Activity activity) {
        // Uri.encode escapes the app name for the query, so a space becomes %20 and non-Latin
        // letters are percent-encoded.
        view(activity, "https://www.facebook.com/search/pages/?q=" + Uri.encode(SysConstants.getAppName(activity)));
    }

    /**
     * Records the share before the chooser opens, as TafseerAlert.shareApp does: the checks then stop asking for it.
     */
    public void shareApp(Activity activity, String message, String links, String title) {
        // Because the flag is written first, it is set even when the user closes the chooser
        // without sharing.
        new SharedPreferencesIO(activity).setShareApp(true);
        // message and links are joined with no separator, so any space or line break between them
        // must already be in one of them.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, message + links);
        // The chooser makes the system show the app picker each time, with title as its heading.
        activity.startActivity(Intent.createChooser(share, title));
    }

    /**
     * Both updateApp and rateApp just view the market URI the caller gives; only their names
     * differ.
     */
    public void updateApp(Activity activity, String marketUri) {
        view(activity, marketUri);
    }

    public void rateApp(Activity activity, String marketUri) {
        view(activity, marketUri);
    }

    public void otherApps(Activity activity) {
        view(activity, SysConstants.EQRA_OTHER_APPS_URL);
    }

    public void contactUs(Activity activity, String subject) {
        // Only the subject is encoded, so "Hello world" becomes "Hello%20world"; the address is
        // used as it stands.
        view(activity, "mailto:" + SysConstants.EQRA_E_MAIL + "?subject=" + Uri.encode(subject));
    }

    public void contactUsViaWhatsApp(Activity activity, String url) {
        view(activity, url);
    }

    /**
     * The URL is passed on unchanged, so it must be a complete URI that an installed app can open,
     * or nothing happens.
     */
    public void browseWebPage(Activity activity, String url) {
        view(activity, url);
    }
}
