/*
 * Shows the app's main menu of study modes and navigation buttons, localised and mirrored for the
 * locale stored in preferences. onCreate binds every view and click handler once. Each onResume
 * then re-applies the locale and runs reLoadPage, which resets fonts, texts, layout direction and
 * bookmark-button visibility, and opens at most one prompt or screen. Mode rows and bookmark
 * buttons read a saved page, juzaa and surah index for their mode id from SharedPreferencesIO and
 * pass them to goToMode, which navigates through GOTO and logs an analytics event. The download
 * section ties a stored Wi-Fi plus cellular consent flag to JsonService and a progress bar, and
 * posts its view changes so those helpers can be called off the UI thread.
 */
package com.melvilix.android.tasmee.ui.activity;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDex;

import com.android.eqra.fobeid.io.DownloaderJson;
import com.android.eqra.fobeid.io.tmp.SharedPreferencesIO;
import com.android.eqra.fobeid.io.tmp.TempDataBase;
import com.android.eqra.fobeid.service.JsonService;
import com.android.eqra.fobeid.ui.alert.ErrorAlert;
import com.android.eqra.fobeid.ui.alert.InstallMoallemAskAlert;
import com.android.eqra.fobeid.ui.alert.ShareAskAlert;
import com.android.eqra.fobeid.ui.locale.LocaleUI;
import com.android.eqra.fobeid.utility.AppAnalytics;
import com.android.eqra.fobeid.utility.AppScreen;
import com.android.eqra.fobeid.utility.SysConstants;
import com.android.eqra.fobeid.webservice.DataOffline;
import com.melvilix.android.tasmee.GOTO;
import com.melvilix.android.tasmee.R;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Implements the listener interfaces of ShareAskAlert and InstallMoallemAskAlert. Both alerts are
 * built with this activity in initialComponents and shown from checkShareAPP. The confirm and skip
 * callbacks at the end of the class write preference flags, open store or share screens and log
 * analytics.
 */
public class ModesActivity extends AppCompatActivity
        implements ShareAskAlert.ShareAskAlertListener, InstallMoallemAskAlert.InstallMoallemAskAlertListener {

    /**
     * Self reference set in onCreate. Anonymous listeners and posted runnables use it wherever an
     * Activity is needed, because inside them this refers to the anonymous class. Dialogs, GOTO
     * navigation and the alerts all take it.
     */
    private ModesActivity activity;
    /**
     * Application context, not the activity, assigned in onCreate. It is used for preferences,
     * services, drawables and strings. Window-bound work such as dialogs takes activity instead,
     * because a dialog needs an activity window.
     */
    private Context context;
    /**
     * Static, so one value is shared by every instance of this activity, and each onCreate
     * overwrites it with getResources(). Those resources come from the context that
     * attachBaseContext wrapped with the stored locale. Text setup, dialogs, the back-press
     * confirmation and checkShareAPP all read strings from it, so it must be set before any of
     * them run.
     */
    private static Resources resources;

    /**
     * Typeface applied to every label and bookmark button. onCreate sets it to the Arabic font as
     * a first value. reLoadFont replaces it on every resume according to whether the stored locale
     * reads right to left.
     */
    private Typeface mFont;
    private Bundle bundle;
    private Class<?> cls;

    /**
     * Row that opens the Moallem app's store entry. Unlike the mode rows it has only a label, with
     * no description or bookmark button.
     */
    private LinearLayoutCompat MoallemLayoutBtn;
    private RelativeLayout mainLayout;
    private AppCompatTextView mainTitle;
    private AppCompatTextView MoallemLable;

    /**
     * Each study mode from here on is held in the same five views: a clickable row, a title, a
     * description, an icon and a bookmark button. The row resumes saved progress and the button
     * jumps to the saved bookmark. A mode added to the layout must also be added to
     * initialComponents, reLoadFont, reLoadValues, reLoadUI, goneUI, setActions and goToMode so
     * that it is styled, labelled, mirrored and logged like the others.
     */
    private LinearLayoutCompat reiterationLayout;
    private AppCompatTextView reiterationLable;
    private AppCompatTextView reiterationDescLable;
    private AppCompatImageView reiterationIcon;
    private AppCompatButton reiterationBookmarkBtn;

    private LinearLayoutCompat recitationLayout;
    private AppCompatTextView recitationLable;
    private AppCompatTextView recitationDescLable;
    private AppCompatImageView recitationIcon;
    private AppCompatButton recitationBookmarkBtn;

    private LinearLayoutCompat memorizeLayout;
    private AppCompatTextView memorizeLable;
    private AppCompatTextView memorizeDescLable;
    private AppCompatImageView memorizeIcon;
    private AppCompatButton memorizeBookmarkBtn;

    private LinearLayoutCompat mushafLayout;
    private AppCompatTextView mushafLable;
    private AppCompatTextView mushafDescLable;
    private AppCompatImageView mushafIcon;
    private AppCompatButton mushafBookmarkBtn;

    private LinearLayoutCompat similaritiesLayout;
    private AppCompatTextView similaritiesLable;
    private AppCompatTextView similaritiesDescLable;
    private AppCompatImageView similaritiesIcon;
    private AppCompatButton similaritiesBookmarkBtn;

    private LinearLayoutCompat tasmeeCloudLayout;
    private AppCompatTextView tasmeeCloudLable;
    private AppCompatTextView tasmeeCloudDescLable;
    private AppCompatImageView tasmeeCloudIcon;
    private AppCompatButton tasmeeCloudBookmarkBtn;

    private LinearLayoutCompat tasmeePocketOfflineLayout;
    private AppCompatTextView tasmeePocketOfflineLable;
    private AppCompatTextView tasmeePocketOfflineDescLable;
    private AppCompatImageView tasmeePocketOfflineIcon;
    private AppCompatButton tasmeePocketOfflineBookmarkBtn;

    private LinearLayoutCompat tasmeePocketSocketLayout;
    private AppCompatTextView tasmeePocketSocketLable;
    private AppCompatTextView tasmeePocketSocketDescLable;
    private AppCompatImageView tasmeePocketSocketIcon;
    private AppCompatButton tasmeePocketSocketBookmarkBtn;

    private LinearLayoutCompat tasmeeDeepSocketLayout;
    private AppCompatTextView tasmeeDeepSocketLable;
    private AppCompatTextView tasmeeDeepSocketDescLable;
    private AppCompatImageView tasmeeDeepSocketIcon;
    private AppCompatButton tasmeeDeepSocketBookmarkBtn;

    private LinearLayoutCompat tasmeeDeepOfflineLayout;
    private AppCompatTextView tasmeeDeepOfflineLable;
    private AppCompatTextView tasmeeDeepOfflineDescLable;
    private AppCompatImageView tasmeeDeepOfflineIcon;
    private AppCompatButton tasmeeDeepOfflineBookmarkBtn;

    private LinearLayoutCompat tasmeeKaldiLayout;
    private AppCompatTextView tasmeeKaldiLable;
    private AppCompatTextView tasmeeKaldiDescLable;
    private AppCompatImageView tasmeeKaldiIcon;
    private AppCompatButton tasmeeKaldiBookmarkBtn;

    private LinearLayoutCompat tasmeeSingleClickLayout;
    private AppCompatTextView tasmeeSingleClickLable;
    private AppCompatTextView tasmeeSingleClickDescLable;
    private AppCompatImageView tasmeeSingleClickIcon;
    private AppCompatButton tasmeeSingleClickBookmarkBtn;

    private LinearLayoutCompat tasmeeAutoClickLayout;
    private AppCompatTextView tasmeeAutoClickLable;
    private AppCompatTextView tasmeeAutoClickDescLable;
    private AppCompatImageView tasmeeAutoClickIcon;
    private AppCompatButton tasmeeAutoClickBookmarkBtn;

    /**
     * Prayer times, qibla and eqrabook rows have no bookmark button. They open their own
     * activities directly instead of going through goToMode, so they carry no saved page position.
     */
    private LinearLayoutCompat prayertimesLayout;
    private AppCompatTextView prayertimesLable;
    private AppCompatTextView prayertimesDescLable;
    private AppCompatImageView prayertimesIcon;

    private LinearLayoutCompat qiblaLayout;
    private AppCompatTextView qiblaLable;
    private AppCompatTextView qiblaDescLable;
    private AppCompatImageView qiblaIcon;

    private LinearLayoutCompat eqrabookLayout;
    private AppCompatTextView eqrabookLable;
    private AppCompatTextView eqrabookDescLable;
    private AppCompatImageView eqrabookIcon;

    /**
     * Navigation bar and its icon buttons. initialComponents tints the icons with the app colour,
     * and setActions routes each one to a goTo helper.
     */
    private LinearLayoutCompat mainLayoutModeMenuInclude;
    private AppCompatImageView aboutAppBtn;
    private AppCompatImageView settingsBtn;
    private AppCompatImageView searchBtn;
    private AppCompatImageView duaaKhatmBtn;
    private AppCompatImageView loginBtn;

    /**
     * Download prompt bar. goneUI and startDownloadingBackground hide it, and it is shown only
     * when the download path finds the consent flag unset. Tapping it stores that flag.
     */
    private LinearLayoutCompat downloadLayoutModeMenuInclude;
    private AppCompatTextView downloadLable;

    /**
     * Download progress area. resetSeek sets the bar's maximum to QURAN_PAGES_SIZE, so progress is
     * measured against the page count. The stop icon leads to stopDownloaderPopup.
     */
    private LinearLayoutCompat seekBarLayout;
    private AppCompatSeekBar seekBar;
    private AppCompatImageView seekBarStopBtn;
    private DownloaderJson downloader;

    private ArrayList<Integer> missingPagesList;

    /**
     * Created once in initialComponents and reused on each resume by checkShareAPP. This activity
     * receives their confirm and skip callbacks.
     */
    private InstallMoallemAskAlert installMoallemAskAlert;
    private ShareAskAlert shareAskAlert;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Replaces the default back behaviour with a confirmation dialog. super.onBackPressed is never
     * called, so back alone never closes the screen; only the Yes button calls finish. Both
     * answers are logged under the Modes category before the dialog is dismissed.
     */
    @Override
    public void onBackPressed() {
        Log.e("###MODES", "-onBackPressed");
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(resources.getString(R.string.exit));
        alertDialog.setMessage(resources.getString(R.string.exit_app));
        alertDialog.setPositiveButton(resources.getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int which) {
                        new AppAnalytics().sendCurrentAction(activity, context, "Modes",
                                "Alert 'Exit App'", "Yes");
                        dialog.dismiss();
                        finish();
                    }
                });
        alertDialog.setNegativeButton(resources.getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int which) {
                        new AppAnalytics().sendCurrentAction(activity, context, "Modes",
                                "Alert 'Exit App'", "No");
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = alertDialog.create();
        // show() throws BadTokenException when the activity's window token is no longer valid, for
        // example when back arrives while the activity is going away. The dialog is then dropped
        // silently instead of crashing the app.
        try {
            alert.show();
        } catch (WindowManager.BadTokenException e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // Keeps only the uiMode (day or night) that was requested and copies every other field
        // from the base context's configuration. attachBaseContext built that configuration with
        // the stored locale, so the override cannot replace that locale. A null override is passed
        // through unchanged.
        if (overrideConfiguration != null) {
            int uiMode = overrideConfiguration.uiMode;
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the incoming context with the locale saved in SharedPreferencesIO before the
        // activity reads any resources. Because of this, getResources() in onCreate already
        // returns strings in the chosen language.
        Context reg_Context = new LocaleUI(newBase).UpdateConfigurationResources(newBase,
                new SharedPreferencesIO(newBase).getLatestLocale());
        super.attachBaseContext(reg_Context);
        // MultiDex.install receives this activity, which has a usable base context only after
        // super.attachBaseContext has returned, so this call must stay after it.
        MultiDex.install(this);
    }

    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        // Only logs the change and defers to the framework. Focus changes trigger no UI work on
        // this screen.
        Log.e("###MODES", "--onWindowFocusChanged");
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onResume() {
        // Re-applies the stored locale to the application context and refreshes the temporary
        // locale data through UpdateTmps. It then rebuilds the screen, so a language change made
        // on another screen shows on return. It depends on onCreate having already bound every
        // view and set resources; otherwise the view calls in reLoadPage would throw
        // NullPointerException.
        Log.e("###MODES", "-onResume");
        new LocaleUI(context).UpdateConfigurationResources(context,
                new SharedPreferencesIO(context).getLatestLocale());
        new LocaleUI(context).UpdateTmps(context, resources);
        reLoadPage();
        super.onResume();
    }

    /**
     * Runs on every resume in this order. Fonts and texts are refreshed first, then reLoadUI sets
     * direction, alignment and icon placement. goneUI then hides the download views and any
     * bookmark buttons without a saved bookmark. checkShareAPP runs last, so any prompt or new
     * screen it opens appears over a fully prepared menu.
     */
    private void reLoadPage() {
        reLoadFont();
        reLoadValues();
        reLoadUI();
        goneUI();
        checkShareAPP();
    }

    private void reLoadFont() {
        // SysConstants.isRTLLocat chooses the font family from the stored locale: a right-to-left
        // locale gets FONT_ARABIC and any other gets FONT_ENGLISH. The typeface is loaded from
        // assets again on each call and then set on each label, description and bookmark button
        // listed below.
        if (SysConstants.isRTLLocat(new SharedPreferencesIO(context).getLatestLocale()))
            mFont = Typeface.createFromAsset(getAssets(), SysConstants.FONT_ARABIC);
        else
            mFont = Typeface.createFromAsset(getAssets(), SysConstants.FONT_ENGLISH);

        mainTitle.setTypeface(mFont);
        MoallemLable.setTypeface(mFont);
        reiterationLable.setTypeface(mFont);
        reiterationDescLable.setTypeface(mFont);
        reiterationBookmarkBtn.setTypeface(mFont);
        recitationLable.setTypeface(mFont);
        recitationDescLable.setTypeface(mFont);
        recitationBookmarkBtn.setTypeface(mFont);
        memorizeLable.setTypeface(mFont);
        memorizeDescLable.setTypeface(mFont);
        memorizeBookmarkBtn.setTypeface(mFont);
        mushafLable.setTypeface(mFont);
        mushafDescLable.setTypeface(mFont);
        mushafBookmarkBtn.setTypeface(mFont);
        similaritiesLable.setTypeface(mFont);
        similaritiesDescLable.setTypeface(mFont);
        similaritiesBookmarkBtn.setTypeface(mFont);
        tasmeePocketOfflineLable.setTypeface(mFont);
        tasmeePocketOfflineDescLable.setTypeface(mFont);
        tasmeePocketOfflineBookmarkBtn.setTypeface(mFont);
        tasmeePocketSocketLable.setTypeface(mFont);
        tasmeePocketSocketDescLable.setTypeface(mFont);
        tasmeePocketSocketBookmarkBtn.setTypeface(mFont);
        tasmeeDeepSocketLable.setTypeface(mFont);
        tasmeeDeepSocketDescLable.setTypeface(mFont);
        tasmeeDeepSocketBookmarkBtn.setTypeface(mFont);
        tasmeeDeepOfflineLable.setTypeface(mFont);
        tasmeeDeepOfflineDescLable.setTypeface(mFont);
        tasmeeDeepOfflineBookmarkBtn.setTypeface(mFont);
        tasmeeCloudLable.setTypeface(mFont);
        tasmeeCloudDescLable.setTypeface(mFont);
        tasmeeCloudBookmarkBtn.setTypeface(mFont);
        tasmeeKaldiLable.setTypeface(mFont);
        tasmeeKaldiDescLable.setTypeface(mFont);
        tasmeeKaldiBookmarkBtn.setTypeface(mFont);
        tasmeeSingleClickLable.setTypeface(mFont);
        tasmeeSingleClickDescLable.setTypeface(mFont);
        tasmeeSingleClickBookmarkBtn.setTypeface(mFont);
        tasmeeAutoClickLable.setTypeface(mFont);
        tasmeeAutoClickDescLable.setTypeface(mFont);
        tasmeeAutoClickBookmarkBtn.setTypeface(mFont);
        prayertimesLable.setTypeface(mFont);
        prayertimesDescLable.setTypeface(mFont);
        qiblaLable.setTypeface(mFont);
        qiblaDescLable.setTypeface(mFont);
        eqrabookLable.setTypeface(mFont);
        eqrabookDescLable.setTypeface(mFont);
        downloadLable.setTypeface(mFont);
    }

    private void reLoadValues() {
        // Every text comes from the static resources object, so it follows the locale that was in
        // force when onCreate read it. Each view is null-checked, so a view missing from the
        // layout only skips its text here. Several entries share one string: both offline tasmee
        // rows use R.string.tasmee and its description, and every bookmark button shows
        // R.string.a_bookmark.
        if (mainTitle != null)
            mainTitle.setText(resources.getString(R.string.mosami3));

        if (MoallemLable != null)
            MoallemLable.setText(resources.getString(R.string.quran_tutor));

        if (reiterationLable != null)
            reiterationLable.setText(resources.getString(R.string.tardeed));

        if (reiterationDescLable != null)
            reiterationDescLable.setText(resources.getString(R.string.tardeed_description));

        if (reiterationBookmarkBtn != null)
            reiterationBookmarkBtn.setText(resources.getString(R.string.a_bookmark));

        if (recitationLable != null)
            recitationLable.setText(resources.getString(R.string.recitation));

        if (recitationDescLable != null)
            recitationDescLable.setText(resources.getString(R.string.telawa_description));

        if (recitationBookmarkBtn != null)
            recitationBookmarkBtn.setText(resources.getString(R.string.a_bookmark));

        if (memorizeLable != null)
            memorizeLable.setText(resources.getString(R.string.memorize));

        if (memorizeDescLable != null)
            memorizeDescLable.setText(resources.getString(R.string.memorize_description));

        if (memorizeBookmarkBtn != null)
            memorizeBookmarkBtn.setText(resources.getString(R.string.a_bookmark));

        if (mushafLable != null)
            mushafLable.setText(resources.getString(R.string.mushaf));

        if (mushafDescLable != null)
            mushafDescLable.setText(resources.getString(R.string.mushaf_description));

        if (mushafBookmarkBtn != null)
            mushafBookmarkBtn.setText(resources.getString(R.string.a_bookmark));

        if (similaritiesLable != null)
            similaritiesLable.setText(resources.getString(R.string.similarities_mode));

        if (similaritiesDescLable != null)
            similaritiesDescLable.setText(resources
                    .getString(R.string.similarities_description));

        if (similaritiesBookmarkBtn != null)
            similaritiesBookmarkBtn.setText(resources.getString(R.string.a_bookmark));

        // Pocket offline and deep offline rows deliberately share the same title and description
        // strings. Changing R.string.tasmee or tasmee_description changes both rows.
        if (tasmeePocketOfflineLable != null)
            tasmeePocketOfflineLable.setText(resources.getString(R.string.tasmee));

        if (tasmeePocketOfflineDescLable != null)
            tasmeePocketOfflineDescLable.setText(resources
                    .getString(R.string.tasmee_description));

        if (tasmeePocketOfflineBookmarkBtn != null)
            tasmeePocketOfflineBookmarkBtn.setText(resources.getString(R.string.a_bookmark));

        if (tasmeePocketSocketLable != null)
            tasmeePocketSocketLable.setText(resources.getString(R.string.tasmee_pocket));

        if (tasmeePocketSocketDescLable != null)
            tasmeePocketSocketDescLable.setText(resources
                    .getString(R.string.tasmee_pocket_description));

        if (tasmeePocketSocketBookmarkBtn != null)
            tasmeePocketSocketBookmarkBtn.setText(resources.getString(R.string.a_bookmark));

        if (tasmeeDeepSocketLable != null)
            tasmeeDeepSocketLable.setText(resources.getString(R.string.tasmee_deep));

        if (tasmeeDeepSocketDescLable != null)
            tasmeeDeepSocketDescLable.setText(resources
                    .getString(R.string.tasmee_deep_description));

        if (tasmeeDeepSocketBookmarkBtn != null)
            tasmeeDeepSocketBookmarkBtn.setText(resources.getString(R.string.a_bookmark));

        if (tasmeeDeepOfflineLable != null)
            tasmeeDeepOfflineLable.setText(resources.getString(R.string.tasmee));

        if (tasmeeDeepOfflineDescLable != null)
            tasmeeDeepOfflineDescLable.setText(resources
                    .getString(R.string.tasmee_description));

        if (tasmeeDeepOfflineBookmarkBtn != null)
            tasmeeDeepOfflineBookmarkBtn.setText(resources.getString(R.string.a_bookmark));

        if (tasmeeCloudLable != null)
            tasmeeCloudLable.setText(resources.getString(R.string.tasmee_google));

        if (tasmeeCloudDescLable != null)
            tasmeeCloudDescLable.setText(resources
                    .getString(R.string.tasmee_google_description));

        if (tasmeeCloudBookmarkBtn != null)
            tasmeeCloudBookmarkBtn.setText(resources.getString(R.string.a_bookmark));

        if (tasmeeKaldiLable != null)
            tasmeeKaldiLable.setText(resources.getString(R.string.tasmee_kaldi));

        if (tasmeeKaldiDescLable != null)
            tasmeeKaldiDescLable.setText(resources
                    .getString(R.string.tasmee_kaldi_description));

        if (tasmeeKaldiBookmarkBtn != null)
            tasmeeKaldiBookmarkBtn.setText(resources.getString(R.string.a_bookmark));

        if (tasmeeSingleClickLable != null)
            tasmeeSingleClickLable.setText(resources.getString(R.string.tasmee_SingleClick));

        if (tasmeeSingleClickDescLable != null)
            tasmeeSingleClickDescLable.setText(resources
                    .getString(R.string.tasmee_SingleClick_description));

        if (tasmeeSingleClickBookmarkBtn != null)
            tasmeeSingleClickBookmarkBtn.setText(resources.getString(R.string.a_bookmark));

        if (tasmeeAutoClickLable != null)
            tasmeeAutoClickLable.setText(resources.getString(R.string.tasmee_AutoClick));

        if (tasmeeAutoClickDescLable != null)
            tasmeeAutoClickDescLable.setText(resources
                    .getString(R.string.tasmee_AutoClick_description));

        if (tasmeeAutoClickBookmarkBtn != null)
            tasmeeAutoClickBookmarkBtn.setText(resources.getString(R.string.a_bookmark));

        if (prayertimesLable != null)
            prayertimesLable.setText(resources.getString(R.string.prayertimes));

        if (prayertimesDescLable != null)
            prayertimesDescLable.setText(resources.getString(R.string.prayertimes_des));

        if (qiblaLable != null)
            qiblaLable.setText(resources.getString(R.string.qibla));

        if (qiblaDescLable != null)
            qiblaDescLable.setText(resources.getString(R.string.qibla_des));

        if (eqrabookLable != null)
            eqrabookLable.setText(resources.getString(R.string.eqrabook_mode));

        if (eqrabookDescLable != null)
            eqrabookDescLable.setText(resources.getString(R.string.eqrabook_description));

        // The download prompt text is set with the rest, so the bar reads correctly as soon as a
        // download path makes it visible.
        if (downloadLable != null)
            downloadLable.setText(resources.getString(R.string.for_bettre_use_download_mushaf));
    }

    private void reLoadUI() {
        // Decodes the small bookmark bitmap only to measure its pixel width, which sizes the icon
        // further down. The drawable actually placed on the buttons is img, loaded separately from
        // the same resource through ContextCompat.
        Bitmap bm = BitmapFactory.decodeResource(resources, R.drawable.ic_bookmark_green_small)
                .copy(Bitmap.Config.ARGB_8888, true);
        Drawable img = ContextCompat.getDrawable(activity, R.drawable.ic_bookmark_green_small);

        // A right-to-left locale sets each row and bar to RTL direction, right-aligns titles and
        // descriptions, puts each bookmark button's icon in the left slot and moves the button to
        // the left edge of its row. The else branch is an exact mirror for left-to-right locales.
        // Views not listed here keep whatever the layout file gave them.
        if (SysConstants.isRTLLocat(new SharedPreferencesIO(context).getLatestLocale())) {
            // setLayoutDirection exists only from API 17, so each call is guarded. On older
            // devices only text gravity, icon slot and button gravity change with the locale.
            if (Build.VERSION.SDK_INT >= 17) {
                mainLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }

            if (Build.VERSION.SDK_INT >= 17)
                reiterationLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            if (Build.VERSION.SDK_INT >= 17)
                recitationLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            if (Build.VERSION.SDK_INT >= 17)
                memorizeLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            if (Build.VERSION.SDK_INT >= 17)
                mushafLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            if (Build.VERSION.SDK_INT >= 17)
                similaritiesLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            if (Build.VERSION.SDK_INT >= 17)
                tasmeePocketOfflineLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            if (Build.VERSION.SDK_INT >= 17)
                tasmeePocketSocketLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            if (Build.VERSION.SDK_INT >= 17)
                tasmeeDeepSocketLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            if (Build.VERSION.SDK_INT >= 17)
                tasmeeDeepOfflineLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            if (Build.VERSION.SDK_INT >= 17)
                tasmeeCloudLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            if (Build.VERSION.SDK_INT >= 17)
                tasmeeKaldiLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            if (Build.VERSION.SDK_INT >= 17)
                tasmeeSingleClickLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            if (Build.VERSION.SDK_INT >= 17)
                tasmeeAutoClickLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            if (Build.VERSION.SDK_INT >= 17)
                mainLayoutModeMenuInclude.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            if (Build.VERSION.SDK_INT >= 17)
                seekBarLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            if (Build.VERSION.SDK_INT >= 17)
                downloadLayoutModeMenuInclude.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            if (Build.VERSION.SDK_INT >= 17)
                prayertimesLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            if (Build.VERSION.SDK_INT >= 17)
                qiblaLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            if (Build.VERSION.SDK_INT >= 17)
                eqrabookLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

            // Gravity combines horizontal alignment with vertical centring, so text stays centred
            // in the row height on either side.
            reiterationLable.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            reiterationDescLable.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            recitationLable.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            recitationDescLable.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            memorizeLable.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            memorizeDescLable.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            mushafLable.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            mushafDescLable.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            similaritiesLable.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            similaritiesDescLable.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            tasmeePocketOfflineLable.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            tasmeePocketOfflineDescLable.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            tasmeePocketSocketLable.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            tasmeePocketSocketDescLable.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            tasmeeDeepSocketLable.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            tasmeeDeepSocketDescLable.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            tasmeeDeepOfflineLable.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            tasmeeDeepOfflineDescLable.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            tasmeeCloudLable.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            tasmeeCloudDescLable.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            tasmeeKaldiLable.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            tasmeeKaldiDescLable.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            tasmeeSingleClickLable.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            tasmeeSingleClickDescLable.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            tasmeeAutoClickLable.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            tasmeeAutoClickDescLable.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            downloadLable.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            prayertimesLable.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            prayertimesDescLable.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            qiblaLable.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            qiblaDescLable.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            eqrabookLable.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            eqrabookDescLable.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

            // The bounds form a square whose side is the bitmap's width. setCompoundDrawables,
            // unlike its WithIntrinsicBounds variant, uses the bounds already set on the drawable,
            // and a drawable's default bounds are zero, so without this line the icon would not be
            // drawn. One drawable instance is shared by all thirteen bookmark buttons.
            img.setBounds(0, 0, bm.getWidth(), bm.getWidth());
            reiterationBookmarkBtn.setCompoundDrawables(img, null, null, null);
            recitationBookmarkBtn.setCompoundDrawables(img, null, null, null);
            memorizeBookmarkBtn.setCompoundDrawables(img, null, null, null);
            mushafBookmarkBtn.setCompoundDrawables(img, null, null, null);
            similaritiesBookmarkBtn.setCompoundDrawables(img, null, null, null);
            tasmeePocketOfflineBookmarkBtn.setCompoundDrawables(img, null, null, null);
            tasmeePocketSocketBookmarkBtn.setCompoundDrawables(img, null, null, null);
            tasmeeDeepSocketBookmarkBtn.setCompoundDrawables(img, null, null, null);
            tasmeeDeepOfflineBookmarkBtn.setCompoundDrawables(img, null, null, null);
            tasmeeCloudBookmarkBtn.setCompoundDrawables(img, null, null, null);
            tasmeeKaldiBookmarkBtn.setCompoundDrawables(img, null, null, null);
            tasmeeSingleClickBookmarkBtn.setCompoundDrawables(img, null, null, null);
            tasmeeAutoClickBookmarkBtn.setCompoundDrawables(img, null, null, null);

            // Casts each bookmark button's LayoutParams to LinearLayoutCompat.LayoutParams, which
            // holds only while each button's parent is a LinearLayoutCompat; any other parent type
            // would throw ClassCastException here. The existing params object is edited in place,
            // and gravity LEFT places the button at the left of its row from the next layout pass.
            LinearLayoutCompat.LayoutParams params =
                    (LinearLayoutCompat.LayoutParams) reiterationBookmarkBtn.getLayoutParams();
            params.gravity = Gravity.LEFT;
            params = (LinearLayoutCompat.LayoutParams) recitationBookmarkBtn.getLayoutParams();
            params.gravity = Gravity.LEFT;
            params = (LinearLayoutCompat.LayoutParams) memorizeBookmarkBtn.getLayoutParams();
            params.gravity = Gravity.LEFT;
            params = (LinearLayoutCompat.LayoutParams) mushafBookmarkBtn.getLayoutParams();
            params.gravity = Gravity.LEFT;
            params = (LinearLayoutCompat.LayoutParams) similaritiesBookmarkBtn.getLayoutParams();
            params.gravity = Gravity.LEFT;
            params = (LinearLayoutCompat.LayoutParams) tasmeePocketOfflineBookmarkBtn.getLayoutParams();
            params.gravity = Gravity.LEFT;
            params = (LinearLayoutCompat.LayoutParams) tasmeePocketSocketBookmarkBtn.getLayoutParams();
            params.gravity = Gravity.LEFT;
            params = (LinearLayoutCompat.LayoutParams) tasmeeDeepSocketBookmarkBtn.getLayoutParams();
            params.gravity = Gravity.LEFT;
            params = (LinearLayoutCompat.LayoutParams) tasmeeDeepOfflineBookmarkBtn.getLayoutParams();
            params.gravity = Gravity.LEFT;
            params = (LinearLayoutCompat.LayoutParams) tasmeeCloudBookmarkBtn.getLayoutParams();
            params.gravity = Gravity.LEFT;
            params = (LinearLayoutCompat.LayoutParams) tasmeeKaldiBookmarkBtn.getLayoutParams();
            params.gravity = Gravity.LEFT;
            params = (LinearLayoutCompat.LayoutParams) tasmeeSingleClickBookmarkBtn.getLayoutParams();
            params.gravity = Gravity.LEFT;
            params = (LinearLayoutCompat.LayoutParams) tasmeeAutoClickBookmarkBtn.getLayoutParams();
            params.gravity = Gravity.LEFT;
        } else {
            // Left-to-right mirror of the branch above: LTR direction, left-aligned texts, the
            // icon in the right slot so it follows the text, and buttons placed at the right of
            // their rows.
            if (Build.VERSION.SDK_INT >= 17)
                mainLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            if (Build.VERSION.SDK_INT >= 17)
                reiterationLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            if (Build.VERSION.SDK_INT >= 17)
                recitationLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            if (Build.VERSION.SDK_INT >= 17)
                memorizeLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            if (Build.VERSION.SDK_INT >= 17)
                mushafLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            if (Build.VERSION.SDK_INT >= 17)
                similaritiesLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            if (Build.VERSION.SDK_INT >= 17)
                tasmeePocketOfflineLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            if (Build.VERSION.SDK_INT >= 17)
                tasmeePocketSocketLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            if (Build.VERSION.SDK_INT >= 17)
                tasmeeDeepSocketLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            if (Build.VERSION.SDK_INT >= 17)
                tasmeeDeepOfflineLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            if (Build.VERSION.SDK_INT >= 17)
                tasmeeCloudLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            if (Build.VERSION.SDK_INT >= 17)
                tasmeeKaldiLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            if (Build.VERSION.SDK_INT >= 17)
                tasmeeSingleClickLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            if (Build.VERSION.SDK_INT >= 17)
                tasmeeAutoClickLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            if (Build.VERSION.SDK_INT >= 17)
                mainLayoutModeMenuInclude.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            if (Build.VERSION.SDK_INT >= 17)
                seekBarLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            if (Build.VERSION.SDK_INT >= 17)
                downloadLayoutModeMenuInclude.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            if (Build.VERSION.SDK_INT >= 17)
                prayertimesLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            if (Build.VERSION.SDK_INT >= 17)
                qiblaLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            if (Build.VERSION.SDK_INT >= 17)
                eqrabookLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

            reiterationLable.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            reiterationDescLable.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            recitationLable.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            recitationDescLable.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            memorizeLable.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            memorizeDescLable.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            mushafLable.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            mushafDescLable.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            similaritiesLable.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            similaritiesDescLable.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            tasmeePocketOfflineLable.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            tasmeePocketOfflineDescLable.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            tasmeePocketSocketLable.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            tasmeePocketSocketDescLable.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            tasmeeDeepSocketLable.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            tasmeeDeepSocketDescLable.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            tasmeeDeepOfflineLable.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            tasmeeDeepOfflineDescLable.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            tasmeeCloudLable.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            tasmeeCloudDescLable.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            tasmeeKaldiLable.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            tasmeeKaldiDescLable.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            tasmeeSingleClickLable.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            tasmeeSingleClickDescLable.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            tasmeeAutoClickLable.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            tasmeeAutoClickDescLable.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            downloadLable.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            prayertimesLable.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            prayertimesDescLable.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            qiblaLable.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            qiblaDescLable.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            eqrabookLable.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            eqrabookDescLable.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

            // Same square bounds as the RTL branch. The third argument is the right slot, so the
            // icon comes after the label.
            img.setBounds(0, 0, bm.getWidth(), bm.getWidth());
            reiterationBookmarkBtn.setCompoundDrawables(null, null, img, null);
            recitationBookmarkBtn.setCompoundDrawables(null, null, img, null);
            memorizeBookmarkBtn.setCompoundDrawables(null, null, img, null);
            mushafBookmarkBtn.setCompoundDrawables(null, null, img, null);
            similaritiesBookmarkBtn.setCompoundDrawables(null, null, img, null);
            tasmeePocketOfflineBookmarkBtn.setCompoundDrawables(null, null, img, null);
            tasmeePocketSocketBookmarkBtn.setCompoundDrawables(null, null, img, null);
            tasmeeDeepSocketBookmarkBtn.setCompoundDrawables(null, null, img, null);
            tasmeeDeepOfflineBookmarkBtn.setCompoundDrawables(null, null, img, null);
            tasmeeCloudBookmarkBtn.setCompoundDrawables(null, null, img, null);
            tasmeeKaldiBookmarkBtn.setCompoundDrawables(null, null, img, null);
            tasmeeSingleClickBookmarkBtn.setCompoundDrawables(null, null, img, null);
            tasmeeAutoClickBookmarkBtn.setCompoundDrawables(null, null, img, null);

            // Gravity RIGHT moves each bookmark button to the right edge of its row, opposite the
            // left-aligned title.
            LinearLayoutCompat.LayoutParams params =
                    (LinearLayoutCompat.LayoutParams) reiterationBookmarkBtn.getLayoutParams();
            params.gravity = Gravity.RIGHT;
            params = (LinearLayoutCompat.LayoutParams) recitationBookmarkBtn.getLayoutParams();
            params.gravity = Gravity.RIGHT;
            params = (LinearLayoutCompat.LayoutParams) memorizeBookmarkBtn.getLayoutParams();
            params.gravity = Gravity.RIGHT;
            params = (LinearLayoutCompat.LayoutParams) mushafBookmarkBtn.getLayoutParams();
            params.gravity = Gravity.RIGHT;
            params = (LinearLayoutCompat.LayoutParams) similaritiesBookmarkBtn.getLayoutParams();
            params.gravity = Gravity.RIGHT;
            params = (LinearLayoutCompat.LayoutParams) tasmeePocketOfflineBookmarkBtn.getLayoutParams();
            params.gravity = Gravity.RIGHT;
            params = (LinearLayoutCompat.LayoutParams) tasmeePocketSocketBookmarkBtn.getLayoutParams();
            params.gravity = Gravity.RIGHT;
            params = (LinearLayoutCompat.LayoutParams) tasmeeDeepSocketBookmarkBtn.getLayoutParams();
            params.gravity = Gravity.RIGHT;
            params = (LinearLayoutCompat.LayoutParams) tasmeeDeepOfflineBookmarkBtn.getLayoutParams();
            params.gravity = Gravity.RIGHT;
            params = (LinearLayoutCompat.LayoutParams) tasmeeCloudBookmarkBtn.getLayoutParams();
            params.gravity = Gravity.RIGHT;
            params = (LinearLayoutCompat.LayoutParams) tasmeeKaldiBookmarkBtn.getLayoutParams();
            params.gravity = Gravity.RIGHT;
            params = (LinearLayoutCompat.LayoutParams) tasmeeSingleClickBookmarkBtn.getLayoutParams();
            params.gravity = Gravity.RIGHT;
            params = (LinearLayoutCompat.LayoutParams) tasmeeAutoClickBookmarkBtn.getLayoutParams();
            params.gravity = Gravity.RIGHT;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Sets up the screen once: full screen, content view, Facebook SDK, shared fields, a
        // launch timestamp, then view binding and listeners. Texts in the current language,
        // mirroring and prompts are left to onResume, which always follows onCreate.
        Log.e("###MODES", "-onCreate");
        super.onCreate(savedInstanceState);
        new AppScreen().fullScreen(this);
        setContentView(R.layout.activity_mode_);

        // Facebook SDK setup is wrapped so that any exception it throws is swallowed and the menu
        // still opens; event logging through AppEventsLogger is then simply absent.
        try {
            FacebookSdk.setApplicationId(getString(R.string.facebook_app_id));
            FacebookSdk.sdkInitialize(this);
            AppEventsLogger.activateApp(getApplication());
            FacebookSdk.setAutoLogAppEventsEnabled(true);
        } catch (final Exception e) {
        }

        // These fields must be set before initialComponents and setActions, which read context and
        // resources. The analytics call just below also needs activity and context.
        activity = ModesActivity.this;
        context = getApplicationContext();
        resources = getResources();
        bundle = getIntent().getExtras();
        // The Arabic font is a first value only. reLoadFont replaces it on resume when the stored
        // locale is left-to-right.
        mFont = Typeface.createFromAsset(getAssets(), SysConstants.FONT_ARABIC);
        new AppAnalytics().sendCurrentScreen(activity, context, "Modes.SCREEN");

        // Records the current time, in milliseconds since the epoch, as the last time value in
        // preferences. The Calendar is set from System.currentTimeMillis, so the stored number
        // equals that reading.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        new SharedPreferencesIO(context).setLastTimeInMillis(c.getTimeInMillis());

        // Views must be bound before listeners are attached to them. Both must finish before
        // onResume's reLoadPage dereferences the same fields.
        initialComponents();
        setActions();
    }

    private void initialComponents() {
        // setBackground was only added in API 16, so older devices get the earlier
        // setBackgroundDrawable call with the same gradient drawable.
        final FrameLayout layout = (FrameLayout) findViewById(R.id.actionBarModesActivity);
        if (Build.VERSION.SDK_INT < 16)
            layout.setBackgroundDrawable(ContextCompat.getDrawable(context,
                    R.drawable.gradient_upper_bar_brown));
        else
            layout.setBackground(ContextCompat.getDrawable(context,
                    R.drawable.gradient_upper_bar_brown));

        // The alerts are constructed with the activity so they can show dialogs over this window
        // and report back to its listener methods.
        shareAskAlert = new ShareAskAlert(activity);
        installMoallemAskAlert = new InstallMoallemAskAlert(activity);

        // Starts as an empty list, so the field is never null once initialComponents has run.
        missingPagesList = new ArrayList<>();

        mainTitle = (AppCompatTextView) findViewById(R.id.titleStatusBar1);
        mainLayout = (RelativeLayout) findViewById(R.id.mainLayoutModesActivity);
        MoallemLayoutBtn = (LinearLayoutCompat) findViewById(R.id.MoallemLayoutModeListInclude);
        MoallemLable = (AppCompatTextView) findViewById(R.id.MoallemLableModeListInclude);

        reiterationLayout = (LinearLayoutCompat) findViewById(R.id.reiterationLayoutModeListInclude);
        reiterationIcon = (AppCompatImageView) findViewById(R.id.reiterationIconModeListInclude);
        reiterationLable = (AppCompatTextView) findViewById(R.id.reiterationLableModeListInclude);
        reiterationDescLable = (AppCompatTextView) findViewById(R.id.reiterationDescLableModeListInclude);
        reiterationBookmarkBtn = (AppCompatButton) findViewById(R.id.reiterationBookmarkBtnModeListInclude);

        recitationLayout = (LinearLayoutCompat) findViewById(R.id.recitationLayoutModeListInclude);
        recitationIcon = (AppCompatImageView) findViewById(R.id.recitationIconModeListInclude);
        recitationLable = (AppCompatTextView) findViewById(R.id.recitationLableModeListInclude);
        recitationDescLable = (AppCompatTextView) findViewById(R.id.recitationDescLableModeListInclude);
        recitationBookmarkBtn = (AppCompatButton) findViewById(R.id.recitationBookmarkBtnModeListInclude);

        memorizeLayout = (LinearLayoutCompat) findViewById(R.id.memorizeLayoutModeListInclude);
        memorizeIcon = (AppCompatImageView) findViewById(R.id.memorizeIconModeListInclude);
        memorizeLable = (AppCompatTextView) findViewById(R.id.memorizeLableModeListInclude);
        memorizeDescLable = (AppCompatTextView) findViewById(R.id.memorizeDescLableModeListInclude);
        memorizeBookmarkBtn = (AppCompatButton) findViewById(R.id.memorizeBookmarkBtnModeListInclude);

        mushafLayout = (LinearLayoutCompat) findViewById(R.id.mushafLayoutModeListInclude);
        mushafIcon = (AppCompatImageView) findViewById(R.id.mushafIconModeListInclude);
        mushafLable = (AppCompatTextView) findViewById(R.id.mushafLableModeListInclude);
        mushafDescLable = (AppCompatTextView) findViewById(R.id.mushafDescLableModeListInclude);
        mushafBookmarkBtn = (AppCompatButton) findViewById(R.id.mushafBookmarkBtnModeListInclude);

        tasmeePocketOfflineLayout = (LinearLayoutCompat) findViewById(R.id.tasmeePocketOfflineLayoutModeListInclude);
        tasmeePocketOfflineIcon = (AppCompatImageView) findViewById(R.id.tasmeePocketOfflineIconModeListInclude);
        tasmeePocketOfflineLable = (AppCompatTextView) findViewById(R.id.tasmeePocketOfflineLableModeListInclude);
        tasmeePocketOfflineDescLable = (AppCompatTextView) findViewById(R.id.tasmeePocketOfflineDescLableModeListInclude);
        tasmeePocketOfflineBookmarkBtn = (AppCompatButton) findViewById(R.id.tasmeePocketOfflineBookmarkBtnModeListInclude);

        tasmeePocketSocketLayout = (LinearLayoutCompat) findViewById(R.id.tasmeePocketSocketLayoutModeListInclude);
        tasmeePocketSocketIcon = (AppCompatImageView) findViewById(R.id.tasmeePocketSocketIconModeListInclude);
        tasmeePocketSocketLable = (AppCompatTextView) findViewById(R.id.tasmeePocketSocketLableModeListInclude);
        tasmeePocketSocketDescLable = (AppCompatTextView) findViewById(R.id.tasmeePocketSocketDescLableModeListInclude);
        tasmeePocketSocketBookmarkBtn = (AppCompatButton) findViewById(R.id.tasmeePocketSocketBookmarkBtnModeListInclude);

        tasmeeDeepSocketLayout = (LinearLayoutCompat) findViewById(R.id.tasmeeDeepSocketLayoutModeListInclude);
        tasmeeDeepSocketIcon = (AppCompatImageView) findViewById(R.id.tasmeeDeepSocketIconModeListInclude);
        tasmeeDeepSocketLable = (AppCompatTextView) findViewById(R.id.tasmeeDeepSocketLableModeListInclude);
        tasmeeDeepSocketDescLable = (AppCompatTextView) findViewById(R.id.tasmeeDeepSocketDescLableModeListInclude);
        tasmeeDeepSocketBookmarkBtn = (AppCompatButton) findViewById(R.id.tasmeeDeepSocketBookmarkBtnModeListInclude);

        tasmeeDeepOfflineLayout = (LinearLayoutCompat) findViewById(R.id.tasmeeDeepOfflineLayoutModeListInclude);
        tasmeeDeepOfflineIcon = (AppCompatImageView) findViewById(R.id.tasmeeDeepOfflineIconModeListInclude);
        tasmeeDeepOfflineLable = (AppCompatTextView) findViewById(R.id.tasmeeDeepOfflineLableModeListInclude);
        tasmeeDeepOfflineDescLable = (AppCompatTextView) findViewById(R.id.tasmeeDeepOfflineDescLableModeListInclude);
        tasmeeDeepOfflineBookmarkBtn = (AppCompatButton) findViewById(R.id.tasmeeDeepOfflineBookmarkBtnModeListInclude);

        tasmeeCloudLayout = (LinearLayoutCompat) findViewById(R.id.tasmeeCloudLayoutModeListInclude);
        tasmeeCloudIcon = (AppCompatImageView) findViewById(R.id.tasmeeCloudIconModeListInclude);
        tasmeeCloudLable = (AppCompatTextView) findViewById(R.id.tasmeeCloudLableModeListInclude);
        tasmeeCloudDescLable = (AppCompatTextView) findViewById(R.id.tasmeeCloudDescLableModeListInclude);
        tasmeeCloudBookmarkBtn = (AppCompatButton) findViewById(R.id.tasmeeCloudBookmarkBtnModeListInclude);

        tasmeeKaldiLayout = (LinearLayoutCompat) findViewById(R.id.tasmeeKaldiLayoutModeListInclude);
        tasmeeKaldiIcon = (AppCompatImageView) findViewById(R.id.tasmeeKaldiIconModeListInclude);
        tasmeeKaldiLable = (AppCompatTextView) findViewById(R.id.tasmeeKaldiLableModeListInclude);
        tasmeeKaldiDescLable = (AppCompatTextView) findViewById(R.id.tasmeeKaldiDescLableModeListInclude);
        tasmeeKaldiBookmarkBtn = (AppCompatButton) findViewById(R.id.tasmeeKaldiBookmarkBtnModeListInclude);

        tasmeeSingleClickLayout = (LinearLayoutCompat) findViewById(R.id.tasmeeSingleClickLayoutModeListInclude);
        tasmeeSingleClickIcon = (AppCompatImageView) findViewById(R.id.tasmeeSingleClickIconModeListInclude);
        tasmeeSingleClickLable = (AppCompatTextView) findViewById(R.id.tasmeeSingleClickLableModeListInclude);
        tasmeeSingleClickDescLable = (AppCompatTextView) findViewById(R.id.tasmeeSingleClickDescLableModeListInclude);
        tasmeeSingleClickBookmarkBtn = (AppCompatButton) findViewById(R.id.tasmeeSingleClickBookmarkBtnModeListInclude);

        tasmeeAutoClickLayout = (LinearLayoutCompat) findViewById(R.id.tasmeeAutoClickLayoutModeListInclude);
        tasmeeAutoClickIcon = (AppCompatImageView) findViewById(R.id.tasmeeAutoClickIconModeListInclude);
        tasmeeAutoClickLable = (AppCompatTextView) findViewById(R.id.tasmeeAutoClickLableModeListInclude);
        tasmeeAutoClickDescLable = (AppCompatTextView) findViewById(R.id.tasmeeAutoClickDescLableModeListInclude);
        tasmeeAutoClickBookmarkBtn = (AppCompatButton) findViewById(R.id.tasmeeAutoClickBookmarkBtnModeListInclude);

        similaritiesLayout = (LinearLayoutCompat) findViewById(R.id.similaritiesLayoutModeListInclude);
        similaritiesIcon = (AppCompatImageView) findViewById(R.id.similaritiesIconModeListInclude);
        similaritiesLable = (AppCompatTextView) findViewById(R.id.similaritiesLableModeListInclude);
        similaritiesDescLable = (AppCompatTextView) findViewById(R.id.similaritiesDescLableModeListInclude);
        similaritiesBookmarkBtn = (AppCompatButton) findViewById(R.id.similaritiesBookmarkBtnModeListInclude);

        prayertimesLayout = (LinearLayoutCompat) findViewById(R.id.prayertimesLayoutModeListInclude);
        prayertimesIcon = (AppCompatImageView) findViewById(R.id.prayertimesIconModeListInclude);
        prayertimesLable = (AppCompatTextView) findViewById(R.id.prayertimesLableModeListInclude);
        prayertimesDescLable = (AppCompatTextView) findViewById(R.id.prayertimesDescLableModeListInclude);

        qiblaLayout = (LinearLayoutCompat) findViewById(R.id.qiblaLayoutModeListInclude);
        qiblaIcon = (AppCompatImageView) findViewById(R.id.qiblaIconModeListInclude);
        qiblaLable = (AppCompatTextView) findViewById(R.id.qiblaLableModeListInclude);
        qiblaDescLable = (AppCompatTextView) findViewById(R.id.qiblaDescLableModeListInclude);

        eqrabookLayout = (LinearLayoutCompat) findViewById(R.id.eqrabookLayoutModeListInclude);
        eqrabookIcon = (AppCompatImageView) findViewById(R.id.eqrabookIconModeListInclude);
        eqrabookLable = (AppCompatTextView) findViewById(R.id.eqrabookLableModeListInclude);
        eqrabookDescLable = (AppCompatTextView) findViewById(R.id.eqrabookDescLableModeListInclude);

        downloadLayoutModeMenuInclude = (LinearLayoutCompat) findViewById(R.id.downloadLayoutMenuNavigationBarInclude);
        downloadLable = (AppCompatTextView) findViewById(R.id.downloadLableMenuNavigationBarInclude);
        seekBarLayout = (LinearLayoutCompat) findViewById(R.id.seekBarLayoutMenuNavigationBarInclude);
        seekBar = (AppCompatSeekBar) findViewById(R.id.seekBarMenuNavigationBarInclude);
        seekBarStopBtn = (AppCompatImageView) findViewById(R.id.seekBarStopBtnMenuNavigationBarInclude);
        mainLayoutModeMenuInclude = (LinearLayoutCompat) findViewById(R.id.mainLayoutMenuNavigationBarInclude);

        aboutAppBtn = (AppCompatImageView) findViewById(R.id.aboutAppBtnMenuNavigationBarInclude);
        settingsBtn = (AppCompatImageView) findViewById(R.id.settingsBtnMenuNavigationBarInclude);
        searchBtn = (AppCompatImageView) findViewById(R.id.searchBtnMenuNavigationBarInclude);
        duaaKhatmBtn = (AppCompatImageView) findViewById(R.id.duaaKhatmBtnMenuNavigationBarInclude);
        loginBtn = (AppCompatImageView) findViewById(R.id.loginBtnMenuNavigationBarInclude);
        // Each navigation icon is tinted with the colour resource chosen by
        // SysConstants.getAppColor, resolved to a colour value through ContextCompat.getColor. The
        // icon drawables themselves are left untouched.
        aboutAppBtn.setColorFilter(ContextCompat.getColor(context, SysConstants.getAppColor(context)));
        settingsBtn.setColorFilter(ContextCompat.getColor(context, SysConstants.getAppColor(context)));
        searchBtn.setColorFilter(ContextCompat.getColor(context, SysConstants.getAppColor(context)));
        duaaKhatmBtn.setColorFilter(ContextCompat.getColor(context, SysConstants.getAppColor(context)));
        loginBtn.setColorFilter(ContextCompat.getColor(context, SysConstants.getAppColor(context)));

        // First font pass with the Arabic typeface. reLoadFont repeats it with the locale's font
        // on every resume.
        mainTitle.setTypeface(mFont);
        MoallemLable.setTypeface(mFont);
        reiterationLable.setTypeface(mFont);
        reiterationDescLable.setTypeface(mFont);
        reiterationBookmarkBtn.setTypeface(mFont);
        recitationLable.setTypeface(mFont);
        recitationDescLable.setTypeface(mFont);
        recitationBookmarkBtn.setTypeface(mFont);
        memorizeLable.setTypeface(mFont);
        memorizeDescLable.setTypeface(mFont);
        memorizeBookmarkBtn.setTypeface(mFont);
        mushafLable.setTypeface(mFont);
        mushafDescLable.setTypeface(mFont);
        mushafBookmarkBtn.setTypeface(mFont);
        similaritiesLable.setTypeface(mFont);
        similaritiesDescLable.setTypeface(mFont);
        similaritiesBookmarkBtn.setTypeface(mFont);
        tasmeePocketOfflineLable.setTypeface(mFont);
        tasmeePocketOfflineDescLable.setTypeface(mFont);
        tasmeePocketOfflineBookmarkBtn.setTypeface(mFont);
        tasmeePocketSocketLable.setTypeface(mFont);
        tasmeePocketSocketDescLable.setTypeface(mFont);
        tasmeePocketSocketBookmarkBtn.setTypeface(mFont);
        tasmeeDeepSocketLable.setTypeface(mFont);
        tasmeeDeepSocketDescLable.setTypeface(mFont);
        tasmeeDeepSocketBookmarkBtn.setTypeface(mFont);
        tasmeeDeepOfflineLable.setTypeface(mFont);
        tasmeeDeepOfflineDescLable.setTypeface(mFont);
        tasmeeDeepOfflineBookmarkBtn.setTypeface(mFont);
        tasmeeCloudLable.setTypeface(mFont);
        tasmeeCloudDescLable.setTypeface(mFont);
        tasmeeCloudBookmarkBtn.setTypeface(mFont);
        tasmeeKaldiLable.setTypeface(mFont);
        tasmeeKaldiDescLable.setTypeface(mFont);
        tasmeeKaldiBookmarkBtn.setTypeface(mFont);
        prayertimesLable.setTypeface(mFont);
        prayertimesDescLable.setTypeface(mFont);
        qiblaLable.setTypeface(mFont);
        qiblaDescLable.setTypeface(mFont);
        eqrabookLable.setTypeface(mFont);
        eqrabookDescLable.setTypeface(mFont);
        downloadLable.setTypeface(mFont);

        // Only the title text is set here; every other text comes from reLoadValues on resume.
        // goneUI runs now as well as on each resume, so the download views and bookmark buttons
        // without a saved bookmark start hidden.
        mainTitle.setText(resources.getString(R.string.mosami3));
        goneUI();
    }

    private void setActions() {
        // Every mode row and its bookmark button follow one pattern. The handler reads the page,
        // juzaa and surah indices for the mode id from SharedPreferencesIO, then calls goToMode
        // with NORMAL type for saved progress or BOOKMARK type for the saved bookmark. Progress
        // and bookmark positions come from separate getters keyed by the same mode id.
        MoallemLayoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                //OPEN MOALLEM APP ON MARKET
                new GOTO().updateApp(activity, "market://details?id=hajigift.fatiha");
                //SEND ANALYTICS DATA
                new AppAnalytics().sendCurrentAction(activity, context, "Modes",
                        "Btn 'MOALLEM APP' go to market by Tasmee app");
            }
        });

        // Resumes reiteration at the last saved progress position. The indices are passed to
        // goToMode without checks, which logs Btn 'Reiteration mode'.
        reiterationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                //GET USER PROGRESS AND GOTO PAGE
                final int pageIndex = new SharedPreferencesIO(context).getPageIndex(SysConstants.ACTIVITY_REITERATION_MODE_ID);
                final int juzaaIndex = new SharedPreferencesIO(context).getJuzaaIndex(SysConstants.ACTIVITY_REITERATION_MODE_ID);
                final int surahIndex = new SharedPreferencesIO(context).getSurahIndex(SysConstants.ACTIVITY_REITERATION_MODE_ID);
                goToMode(pageIndex, juzaaIndex, surahIndex, SysConstants.ACTIVITY_REITERATION_MODE_ID, SysConstants.ACTION_MODE_NORMAL_TYPE);
            }
        });
        // Visible only when goneUI found a non-zero bookmark page for reiteration on the last
        // resume. The bookmark indices go to goToMode with BOOKMARK type, which logs Btn
        // 'Reiteration bookmark'.
        reiterationBookmarkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                //GET USER BOOKMARK AND GOTO PAGE
                final int pageIndex = new SharedPreferencesIO(context).getBookmarkPageIndex(SysConstants.ACTIVITY_REITERATION_MODE_ID);
                final int juzaaIndex = new SharedPreferencesIO(context).getBookmarkJuzaaIndex(SysConstants.ACTIVITY_REITERATION_MODE_ID);
                final int surahIndex = new SharedPreferencesIO(context).getBookmarkSurahIndex(SysConstants.ACTIVITY_REITERATION_MODE_ID);
                goToMode(pageIndex, juzaaIndex, surahIndex, SysConstants.ACTIVITY_REITERATION_MODE_ID, SysConstants.ACTION_MODE_BOOKMARK_TYPE);
            }
        });

        // Same pattern for recitation. goToMode logs Btn 'Recitation mode' here and Btn
        // 'Recitation bookmark' for the button below.
        recitationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                //GET USER PROGRESS AND GOTO PAGE
                final int pageIndex = new SharedPreferencesIO(context).getPageIndex(SysConstants.ACTIVITY_RECITATION_MODE_ID);
                final int juzaaIndex = new SharedPreferencesIO(context).getJuzaaIndex(SysConstants.ACTIVITY_RECITATION_MODE_ID);
                final int surahIndex = new SharedPreferencesIO(context).getSurahIndex(SysConstants.ACTIVITY_RECITATION_MODE_ID);
                goToMode(pageIndex, juzaaIndex, surahIndex, SysConstants.ACTIVITY_RECITATION_MODE_ID, SysConstants.ACTION_MODE_NORMAL_TYPE);
            }
        });
        recitationBookmarkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                //GET USER BOOKMARK AND GOTO PAGE
                final int pageIndex = new SharedPreferencesIO(context).getBookmarkPageIndex(SysConstants.ACTIVITY_RECITATION_MODE_ID);
                final int juzaaIndex = new SharedPreferencesIO(context).getBookmarkJuzaaIndex(SysConstants.ACTIVITY_RECITATION_MODE_ID);
                final int surahIndex = new SharedPreferencesIO(context).getBookmarkSurahIndex(SysConstants.ACTIVITY_RECITATION_MODE_ID);
                goToMode(pageIndex, juzaaIndex, surahIndex, SysConstants.ACTIVITY_RECITATION_MODE_ID, SysConstants.ACTION_MODE_BOOKMARK_TYPE);
            }
        });

        // Memorisation row and bookmark. The analytics labels are Btn 'Memorization mode' and Btn
        // 'Memorization bookmark'.
        memorizeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                //GET USER PROGRESS AND GOTO PAGE
                final int pageIndex = new SharedPreferencesIO(context).getPageIndex(SysConstants.ACTIVITY_MEMORIZE_MODE_ID);
                final int juzaaIndex = new SharedPreferencesIO(context).getJuzaaIndex(SysConstants.ACTIVITY_MEMORIZE_MODE_ID);
                final int surahIndex = new SharedPreferencesIO(context).getSurahIndex(SysConstants.ACTIVITY_MEMORIZE_MODE_ID);
                goToMode(pageIndex, juzaaIndex, surahIndex, SysConstants.ACTIVITY_MEMORIZE_MODE_ID, SysConstants.ACTION_MODE_NORMAL_TYPE);
            }
        });
        memorizeBookmarkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                //GET USER BOOKMARK AND GOTO PAGE
                final int pageIndex = new SharedPreferencesIO(context).getBookmarkPageIndex(SysConstants.ACTIVITY_MEMORIZE_MODE_ID);
                final int juzaaIndex = new SharedPreferencesIO(context).getBookmarkJuzaaIndex(SysConstants.ACTIVITY_MEMORIZE_MODE_ID);
                final int surahIndex = new SharedPreferencesIO(context).getBookmarkSurahIndex(SysConstants.ACTIVITY_MEMORIZE_MODE_ID);
                goToMode(pageIndex, juzaaIndex, surahIndex, SysConstants.ACTIVITY_MEMORIZE_MODE_ID, SysConstants.ACTION_MODE_BOOKMARK_TYPE);
            }
        });

        // Mushaf row and bookmark, logged as Btn 'Mus-haf mode' and Btn 'Mus-haf bookmark'.
        mushafLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                //GET USER PROGRESS AND GOTO PAGE
                final int pageIndex = new SharedPreferencesIO(context).getPageIndex(SysConstants.ACTIVITY_MUSHAF_MODE_ID);
                final int juzaaIndex = new SharedPreferencesIO(context).getJuzaaIndex(SysConstants.ACTIVITY_MUSHAF_MODE_ID);
                final int surahIndex = new SharedPreferencesIO(context).getSurahIndex(SysConstants.ACTIVITY_MUSHAF_MODE_ID);
                goToMode(pageIndex, juzaaIndex, surahIndex, SysConstants.ACTIVITY_MUSHAF_MODE_ID, SysConstants.ACTION_MODE_NORMAL_TYPE);
            }
        });
        mushafBookmarkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                //GET USER BOOKMARK AND GOTO PAGE
                final int pageIndex = new SharedPreferencesIO(context).getBookmarkPageIndex(SysConstants.ACTIVITY_MUSHAF_MODE_ID);
                final int juzaaIndex = new SharedPreferencesIO(context).getBookmarkJuzaaIndex(SysConstants.ACTIVITY_MUSHAF_MODE_ID);
                final int surahIndex = new SharedPreferencesIO(context).getBookmarkSurahIndex(SysConstants.ACTIVITY_MUSHAF_MODE_ID);
                goToMode(pageIndex, juzaaIndex, surahIndex, SysConstants.ACTIVITY_MUSHAF_MODE_ID, SysConstants.ACTION_MODE_BOOKMARK_TYPE);
            }
        });

        // Similarities row and bookmark, logged as Btn 'Similarities mode' and Btn 'Similarities
        // bookmark'.
        similaritiesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                //GET USER PROGRESS AND GOTO PAGE
                final int pageIndex = new SharedPreferencesIO(context).getPageIndex(SysConstants.ACTIVITY_SIMILARITIES_MODE_ID);
                final int juzaaIndex = new SharedPreferencesIO(context).getJuzaaIndex(SysConstants.ACTIVITY_SIMILARITIES_MODE_ID);
                final int surahIndex = new SharedPreferencesIO(context).getSurahIndex(SysConstants.ACTIVITY_SIMILARITIES_MODE_ID);
                goToMode(pageIndex, juzaaIndex, surahIndex, SysConstants.ACTIVITY_SIMILARITIES_MODE_ID, SysConstants.ACTION_MODE_NORMAL_TYPE);
            }
        });
        similaritiesBookmarkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                //GET USER BOOKMARK AND GOTO PAGE
                final int pageIndex = new SharedPreferencesIO(context).getBookmarkPageIndex(SysConstants.ACTIVITY_SIMILARITIES_MODE_ID);
                final int juzaaIndex = new SharedPreferencesIO(context).getBookmarkJuzaaIndex(SysConstants.ACTIVITY_SIMILARITIES_MODE_ID);
                final int surahIndex = new SharedPreferencesIO(context).getBookmarkSurahIndex(SysConstants.ACTIVITY_SIMILARITIES_MODE_ID);
                goToMode(pageIndex, juzaaIndex, surahIndex, SysConstants.ACTIVITY_SIMILARITIES_MODE_ID, SysConstants.ACTION_MODE_BOOKMARK_TYPE);
            }
        });

        // Pocket offline tasmee uses ACTIVITY_TASMEE_POCKET_OFFLINE_MODE_ID for its stored
        // position. It is logged as Btn 'Tasmee offline mode' or Btn 'Tasmee offline bookmark'.
        tasmeePocketOfflineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                //GET USER PROGRESS AND GOTO PAGE
                final int pageIndex = new SharedPreferencesIO(context).getPageIndex(SysConstants.ACTIVITY_TASMEE_POCKET_OFFLINE_MODE_ID);
                final int juzaaIndex = new SharedPreferencesIO(context).getJuzaaIndex(SysConstants.ACTIVITY_TASMEE_POCKET_OFFLINE_MODE_ID);
                final int surahIndex = new SharedPreferencesIO(context).getSurahIndex(SysConstants.ACTIVITY_TASMEE_POCKET_OFFLINE_MODE_ID);
                goToMode(pageIndex, juzaaIndex, surahIndex, SysConstants.ACTIVITY_TASMEE_POCKET_OFFLINE_MODE_ID, SysConstants.ACTION_MODE_NORMAL_TYPE);
            }
        });
        tasmeePocketOfflineBookmarkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                //GET USER BOOKMARK AND GOTO PAGE
                final int pageIndex = new SharedPreferencesIO(context).getBookmarkPageIndex(SysConstants.ACTIVITY_TASMEE_POCKET_OFFLINE_MODE_ID);
                final int juzaaIndex = new SharedPreferencesIO(context).getBookmarkJuzaaIndex(SysConstants.ACTIVITY_TASMEE_POCKET_OFFLINE_MODE_ID);
                final int surahIndex = new SharedPreferencesIO(context).getBookmarkSurahIndex(SysConstants.ACTIVITY_TASMEE_POCKET_OFFLINE_MODE_ID);
                goToMode(pageIndex, juzaaIndex, surahIndex, SysConstants.ACTIVITY_TASMEE_POCKET_OFFLINE_MODE_ID, SysConstants.ACTION_MODE_BOOKMARK_TYPE);
            }
        });

        // Pocket socket tasmee is logged as Btn 'Tasmee Pocket online' or Btn 'Tasmee Pocket
        // online bookmark'.
        tasmeePocketSocketLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                //GET USER PROGRESS AND GOTO PAGE
                final int pageIndex = new SharedPreferencesIO(context).getPageIndex(SysConstants.ACTIVITY_TASMEE_POCKET_SOCKET_MODE_ID);
                final int juzaaIndex = new SharedPreferencesIO(context).getJuzaaIndex(SysConstants.ACTIVITY_TASMEE_POCKET_SOCKET_MODE_ID);
                final int surahIndex = new SharedPreferencesIO(context).getSurahIndex(SysConstants.ACTIVITY_TASMEE_POCKET_SOCKET_MODE_ID);
                goToMode(pageIndex, juzaaIndex, surahIndex, SysConstants.ACTIVITY_TASMEE_POCKET_SOCKET_MODE_ID, SysConstants.ACTION_MODE_NORMAL_TYPE);
            }
        });
        tasmeePocketSocketBookmarkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                //GET USER BOOKMARK AND GOTO PAGE
                final int pageIndex = new SharedPreferencesIO(context).getBookmarkPageIndex(SysConstants.ACTIVITY_TASMEE_POCKET_SOCKET_MODE_ID);
                final int juzaaIndex = new SharedPreferencesIO(context).getBookmarkJuzaaIndex(SysConstants.ACTIVITY_TASMEE_POCKET_SOCKET_MODE_ID);
                final int surahIndex = new SharedPreferencesIO(context).getBookmarkSurahIndex(SysConstants.ACTIVITY_TASMEE_POCKET_SOCKET_MODE_ID);
                goToMode(pageIndex, juzaaIndex, surahIndex, SysConstants.ACTIVITY_TASMEE_POCKET_SOCKET_MODE_ID, SysConstants.ACTION_MODE_BOOKMARK_TYPE);
            }
        });

        // Deep socket tasmee is logged as Btn 'Tasmee Deep online' or Btn 'Tasmee Deep online
        // bookmark'.
        tasmeeDeepSocketLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                //GET USER PROGRESS AND GOTO PAGE
                final int pageIndex = new SharedPreferencesIO(context).getPageIndex(SysConstants.ACTIVITY_TASMEE_DEEP_SOCKET_MODE_ID);
                final int juzaaIndex = new SharedPreferencesIO(context).getJuzaaIndex(SysConstants.ACTIVITY_TASMEE_DEEP_SOCKET_MODE_ID);
                final int surahIndex = new SharedPreferencesIO(context).getSurahIndex(SysConstants.ACTIVITY_TASMEE_DEEP_SOCKET_MODE_ID);
                goToMode(pageIndex, juzaaIndex, surahIndex, SysConstants.ACTIVITY_TASMEE_DEEP_SOCKET_MODE_ID, SysConstants.ACTION_MODE_NORMAL_TYPE);
            }
        });
        tasmeeDeepSocketBookmarkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                //GET USER BOOKMARK AND GOTO PAGE
                final int pageIndex = new SharedPreferencesIO(context).getBookmarkPageIndex(SysConstants.ACTIVITY_TASMEE_DEEP_SOCKET_MODE_ID);
                final int juzaaIndex = new SharedPreferencesIO(context).getBookmarkJuzaaIndex(SysConstants.ACTIVITY_TASMEE_DEEP_SOCKET_MODE_ID);
                final int surahIndex = new SharedPreferencesIO(context).getBookmarkSurahIndex(SysConstants.ACTIVITY_TASMEE_DEEP_SOCKET_MODE_ID);
                goToMode(pageIndex, juzaaIndex, surahIndex, SysConstants.ACTIVITY_TASMEE_DEEP_SOCKET_MODE_ID, SysConstants.ACTION_MODE_BOOKMARK_TYPE);
            }
        });

        // Deep offline tasmee keeps its own stored position, separate from pocket offline, even
        // though both rows show the same title.
        tasmeeDeepOfflineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                //GET USER PROGRESS AND GOTO PAGE
                final int pageIndex = new SharedPreferencesIO(context).getPageIndex(SysConstants.ACTIVITY_TASMEE_DEEP_OFFLINE_MODE_ID);
                final int juzaaIndex = new SharedPreferencesIO(context).getJuzaaIndex(SysConstants.ACTIVITY_TASMEE_DEEP_OFFLINE_MODE_ID);
                final int surahIndex = new SharedPreferencesIO(context).getSurahIndex(SysConstants.ACTIVITY_TASMEE_DEEP_OFFLINE_MODE_ID);
                goToMode(pageIndex, juzaaIndex, surahIndex, SysConstants.ACTIVITY_TASMEE_DEEP_OFFLINE_MODE_ID, SysConstants.ACTION_MODE_NORMAL_TYPE);
            }
        });
        tasmeeDeepOfflineBookmarkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                //GET USER BOOKMARK AND GOTO PAGE
                final int pageIndex = new SharedPreferencesIO(context).getBookmarkPageIndex(SysConstants.ACTIVITY_TASMEE_DEEP_OFFLINE_MODE_ID);
                final int juzaaIndex = new SharedPreferencesIO(context).getBookmarkJuzaaIndex(SysConstants.ACTIVITY_TASMEE_DEEP_OFFLINE_MODE_ID);
                final int surahIndex = new SharedPreferencesIO(context).getBookmarkSurahIndex(SysConstants.ACTIVITY_TASMEE_DEEP_OFFLINE_MODE_ID);
                goToMode(pageIndex, juzaaIndex, surahIndex, SysConstants.ACTIVITY_TASMEE_DEEP_OFFLINE_MODE_ID, SysConstants.ACTION_MODE_BOOKMARK_TYPE);
            }
        });

        // Cloud tasmee is logged as Btn 'Tasmee Cloud' or Btn 'Tasmee Cloud bookmark'.
        tasmeeCloudLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                //GET USER PROGRESS AND GOTO PAGE
                final int pageIndex = new SharedPreferencesIO(context).getPageIndex(SysConstants.ACTIVITY_TASMEE_CLOUD_MODE_ID);
                final int juzaaIndex = new SharedPreferencesIO(context).getJuzaaIndex(SysConstants.ACTIVITY_TASMEE_CLOUD_MODE_ID);
                final int surahIndex = new SharedPreferencesIO(context).getSurahIndex(SysConstants.ACTIVITY_TASMEE_CLOUD_MODE_ID);
                goToMode(pageIndex, juzaaIndex, surahIndex, SysConstants.ACTIVITY_TASMEE_CLOUD_MODE_ID, SysConstants.ACTION_MODE_NORMAL_TYPE);
            }
        });
        tasmeeCloudBookmarkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                //GET USER BOOKMARK AND GOTO PAGE
                final int pageIndex = new SharedPreferencesIO(context).getBookmarkPageIndex(SysConstants.ACTIVITY_TASMEE_CLOUD_MODE_ID);
                final int juzaaIndex = new SharedPreferencesIO(context).getBookmarkJuzaaIndex(SysConstants.ACTIVITY_TASMEE_CLOUD_MODE_ID);
                final int surahIndex = new SharedPreferencesIO(context).getBookmarkSurahIndex(SysConstants.ACTIVITY_TASMEE_CLOUD_MODE_ID);
                goToMode(pageIndex, juzaaIndex, surahIndex, SysConstants.ACTIVITY_TASMEE_CLOUD_MODE_ID, SysConstants.ACTION_MODE_BOOKMARK_TYPE);
            }
        });

        // Kaldi tasmee is logged as Btn 'Tasmee Kaldi' or Btn 'Tasmee Kaldi bookmark'.
        tasmeeKaldiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                //GET USER PROGRESS AND GOTO PAGE
                final int pageIndex = new SharedPreferencesIO(context).getPageIndex(SysConstants.ACTIVITY_TASMEE_KALDI_MODE_ID);
                final int juzaaIndex = new SharedPreferencesIO(context).getJuzaaIndex(SysConstants.ACTIVITY_TASMEE_KALDI_MODE_ID);
                final int surahIndex = new SharedPreferencesIO(context).getSurahIndex(SysConstants.ACTIVITY_TASMEE_KALDI_MODE_ID);
                goToMode(pageIndex, juzaaIndex, surahIndex, SysConstants.ACTIVITY_TASMEE_KALDI_MODE_ID, SysConstants.ACTION_MODE_NORMAL_TYPE);
            }
        });
        tasmeeKaldiBookmarkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                //GET USER BOOKMARK AND GOTO PAGE
                final int pageIndex = new SharedPreferencesIO(context).getBookmarkPageIndex(SysConstants.ACTIVITY_TASMEE_KALDI_MODE_ID);
                final int juzaaIndex = new SharedPreferencesIO(context).getBookmarkJuzaaIndex(SysConstants.ACTIVITY_TASMEE_KALDI_MODE_ID);
                final int surahIndex = new SharedPreferencesIO(context).getBookmarkSurahIndex(SysConstants.ACTIVITY_TASMEE_KALDI_MODE_ID);
                goToMode(pageIndex, juzaaIndex, surahIndex, SysConstants.ACTIVITY_TASMEE_KALDI_MODE_ID, SysConstants.ACTION_MODE_BOOKMARK_TYPE);
            }
        });

        // Single-click tasmee is logged as Btn 'Tasmee SingleClick' or Btn 'Tasmee SingleClick
        // bookmark'.
        tasmeeSingleClickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                //GET USER PROGRESS AND GOTO PAGE
                final int pageIndex = new SharedPreferencesIO(context).getPageIndex(SysConstants.ACTIVITY_TASMEE_SINGLE_CLICK_MODE_ID);
                final int juzaaIndex = new SharedPreferencesIO(context).getJuzaaIndex(SysConstants.ACTIVITY_TASMEE_SINGLE_CLICK_MODE_ID);
                final int surahIndex = new SharedPreferencesIO(context).getSurahIndex(SysConstants.ACTIVITY_TASMEE_SINGLE_CLICK_MODE_ID);
                goToMode(pageIndex, juzaaIndex, surahIndex, SysConstants.ACTIVITY_TASMEE_SINGLE_CLICK_MODE_ID, SysConstants.ACTION_MODE_NORMAL_TYPE);
            }
        });
        tasmeeSingleClickBookmarkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                //GET USER BOOKMARK AND GOTO PAGE
                final int pageIndex = new SharedPreferencesIO(context).getBookmarkPageIndex(SysConstants.ACTIVITY_TASMEE_SINGLE_CLICK_MODE_ID);
                final int juzaaIndex = new SharedPreferencesIO(context).getBookmarkJuzaaIndex(SysConstants.ACTIVITY_TASMEE_SINGLE_CLICK_MODE_ID);
                final int surahIndex = new SharedPreferencesIO(context).getBookmarkSurahIndex(SysConstants.ACTIVITY_TASMEE_SINGLE_CLICK_MODE_ID);
                goToMode(pageIndex, juzaaIndex, surahIndex, SysConstants.ACTIVITY_TASMEE_SINGLE_CLICK_MODE_ID, SysConstants.ACTION_MODE_BOOKMARK_TYPE);
            }
        });

        // Auto-click tasmee is logged as Btn 'Tasmee Auto Click' or Btn 'Tasmee Auto Click
        // bookmark'.
        tasmeeAutoClickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                //GET USER PROGRESS AND GOTO PAGE
                final int pageIndex = new SharedPreferencesIO(context).getPageIndex(SysConstants.ACTIVITY_TASMEE_AUTO_CLICK_MODE_ID);
                final int juzaaIndex = new SharedPreferencesIO(context).getJuzaaIndex(SysConstants.ACTIVITY_TASMEE_AUTO_CLICK_MODE_ID);
                final int surahIndex = new SharedPreferencesIO(context).getSurahIndex(SysConstants.ACTIVITY_TASMEE_AUTO_CLICK_MODE_ID);
                goToMode(pageIndex, juzaaIndex, surahIndex, SysConstants.ACTIVITY_TASMEE_AUTO_CLICK_MODE_ID, SysConstants.ACTION_MODE_NORMAL_TYPE);
            }
        });
        tasmeeAutoClickBookmarkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                //GET USER BOOKMARK AND GOTO PAGE
                final int pageIndex = new SharedPreferencesIO(context).getBookmarkPageIndex(SysConstants.ACTIVITY_TASMEE_AUTO_CLICK_MODE_ID);
                final int juzaaIndex = new SharedPreferencesIO(context).getBookmarkJuzaaIndex(SysConstants.ACTIVITY_TASMEE_AUTO_CLICK_MODE_ID);
                final int surahIndex = new SharedPreferencesIO(context).getBookmarkSurahIndex(SysConstants.ACTIVITY_TASMEE_AUTO_CLICK_MODE_ID);
                goToMode(pageIndex, juzaaIndex, surahIndex, SysConstants.ACTIVITY_TASMEE_AUTO_CLICK_MODE_ID, SysConstants.ACTION_MODE_BOOKMARK_TYPE);
            }
        });

        // Logs the tap and opens the prayer time activity directly. No saved position is read, and
        // goToMode is not involved.
        prayertimesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                //SEND ANALYTICS DATA
                new AppAnalytics().sendCurrentAction(activity, context, "Modes",
                        "Btn 'PrayerTimes mode'");
                //OPEN ACTIVITY
                new GOTO().PrayerTimeActivity(activity);
            }
        });
        qiblaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                //SEND ANALYTICS DATA
                new AppAnalytics().sendCurrentAction(activity, context, "Modes",
                        "Btn 'Qibla mode'");
                //OPEN ACTIVITY
                new GOTO().QiblaActivity(activity);
            }
        });
        // Opens the registration activity with the value 12 passed through unchanged. Unlike the
        // other rows, no analytics event is sent for this tap.
        eqrabookLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                new GOTO().RegistrationActivity(activity, context, 12);
            }
        });
        // Each navigation icon delegates to a goTo helper that opens one screen and logs one
        // action.
        aboutAppBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                goToAboutApp();
            }
        });
        settingsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                goToSettings();
            }
        });
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                goToSearchMode();
            }
        });
        duaaKhatmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                goToDuaaKhtm();
            }
        });
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                goToLogin();
            }
        });
        downloadLayoutModeMenuInclude.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Only stores consent to download over Wi-Fi plus cellular and logs it; no
                // download starts here. The flag takes effect where it is read, such as in
                // startDownloadingBackground, which hides this bar once the flag is set.
                new SharedPreferencesIO(context).setQuranWifi3GDownloader(true);
                //SEND ANALYTICS DATA
                new AppAnalytics().sendCurrentAction(activity, context, "Modes",
                        "Alert 'Download Quran Pages'", "Wifi + 3g");
            }
        });
        seekBarStopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Cancelling a running download needs confirmation first, so the icon only opens
                // stopDownloaderPopup.
                stopDownloaderPopup();
            }
        });
    }

    private void goneUI() {
        // Resets the download area to hidden with an empty progress bar, then decides bookmark
        // visibility for each mode. The download bar and progress changes are posted, so they
        // apply after this method returns.
        downloadLayoutModeMenuIncludesetVisibility(false);
        seekBarLayout.setVisibility(View.GONE);
        resetSeek();

        new SharedPreferencesIO(context).getUserInfo();
        // The login icon is hidden on every pass, so its click handler can only fire if some other
        // code makes it visible again.
        loginBtn.setVisibility(View.GONE);

        // A bookmark page index of 0 means no bookmark is saved for the mode, so the button is set
        // to GONE and takes no space. Any other value, including a negative one, shows it.
        // Example: a stored page of 0 hides reiterationBookmarkBtn, and a stored page of 37 shows
        // it. The same rule repeats for each of the thirteen modes below.
        if (new SharedPreferencesIO(context).getBookmarkPageIndex(SysConstants.ACTIVITY_REITERATION_MODE_ID) == 0)
            reiterationBookmarkBtn.setVisibility(View.GONE);
        else
            reiterationBookmarkBtn.setVisibility(View.VISIBLE);

        if (new SharedPreferencesIO(context).getBookmarkPageIndex(SysConstants.ACTIVITY_RECITATION_MODE_ID) == 0)
            recitationBookmarkBtn.setVisibility(View.GONE);
        else
            recitationBookmarkBtn.setVisibility(View.VISIBLE);

        if (new SharedPreferencesIO(context).getBookmarkPageIndex(SysConstants.ACTIVITY_MEMORIZE_MODE_ID) == 0)
            memorizeBookmarkBtn.setVisibility(View.GONE);
        else
            memorizeBookmarkBtn.setVisibility(View.VISIBLE);

        if (new SharedPreferencesIO(context).getBookmarkPageIndex(SysConstants.ACTIVITY_MUSHAF_MODE_ID) == 0)
            mushafBookmarkBtn.setVisibility(View.GONE);
        else
            mushafBookmarkBtn.setVisibility(View.VISIBLE);

        if (new SharedPreferencesIO(context).getBookmarkPageIndex(SysConstants.ACTIVITY_SIMILARITIES_MODE_ID) == 0)
            similaritiesBookmarkBtn.setVisibility(View.GONE);
        else
            similaritiesBookmarkBtn.setVisibility(View.VISIBLE);

        if (new SharedPreferencesIO(context).getBookmarkPageIndex(SysConstants.ACTIVITY_TASMEE_POCKET_OFFLINE_MODE_ID) == 0)
            tasmeePocketOfflineBookmarkBtn.setVisibility(View.GONE);
        else
            tasmeePocketOfflineBookmarkBtn.setVisibility(View.VISIBLE);

        if (new SharedPreferencesIO(context).getBookmarkPageIndex(SysConstants.ACTIVITY_TASMEE_POCKET_SOCKET_MODE_ID) == 0)
            tasmeePocketSocketBookmarkBtn.setVisibility(View.GONE);
        else
            tasmeePocketSocketBookmarkBtn.setVisibility(View.VISIBLE);

        if (new SharedPreferencesIO(context).getBookmarkPageIndex(SysConstants.ACTIVITY_TASMEE_DEEP_SOCKET_MODE_ID) == 0)
            tasmeeDeepSocketBookmarkBtn.setVisibility(View.GONE);
        else
            tasmeeDeepSocketBookmarkBtn.setVisibility(View.VISIBLE);

        if (new SharedPreferencesIO(context).getBookmarkPageIndex(SysConstants.ACTIVITY_TASMEE_DEEP_OFFLINE_MODE_ID) == 0)
            tasmeeDeepOfflineBookmarkBtn.setVisibility(View.GONE);
        else
            tasmeeDeepOfflineBookmarkBtn.setVisibility(View.VISIBLE);

        if (new SharedPreferencesIO(context).getBookmarkPageIndex(SysConstants.ACTIVITY_TASMEE_CLOUD_MODE_ID) == 0)
            tasmeeCloudBookmarkBtn.setVisibility(View.GONE);
        else
            tasmeeCloudBookmarkBtn.setVisibility(View.VISIBLE);

        if (new SharedPreferencesIO(context).getBookmarkPageIndex(SysConstants.ACTIVITY_TASMEE_KALDI_MODE_ID) == 0)
            tasmeeKaldiBookmarkBtn.setVisibility(View.GONE);
        else
            tasmeeKaldiBookmarkBtn.setVisibility(View.VISIBLE);

        if (new SharedPreferencesIO(context).getBookmarkPageIndex(SysConstants.ACTIVITY_TASMEE_SINGLE_CLICK_MODE_ID) == 0)
            tasmeeSingleClickBookmarkBtn.setVisibility(View.GONE);
        else
            tasmeeSingleClickBookmarkBtn.setVisibility(View.VISIBLE);

        if (new SharedPreferencesIO(context).getBookmarkPageIndex(SysConstants.ACTIVITY_TASMEE_AUTO_CLICK_MODE_ID) == 0)
            tasmeeAutoClickBookmarkBtn.setVisibility(View.GONE);
        else
            tasmeeAutoClickBookmarkBtn.setVisibility(View.VISIBLE);
    }

    private void goToAboutApp() {
        // Each goTo helper opens its screen first and then logs one action under the Modes
        // category. Settings and login also pass ACTIVITY_MODE_ID so the target screen knows it
        // was opened from here.
        new GOTO().aboutAppActivity(activity);
        //SEND ANALYTICS DATA
        new AppAnalytics().sendCurrentAction(activity, context, "Modes", "Btn 'About App mode'");
    }

    private void goToSettings() {
        new GOTO().settingsActivity(activity, context, SysConstants.ACTIVITY_MODE_ID);
        //SEND ANALYTICS DATA
        new AppAnalytics().sendCurrentAction(activity, context, "Modes", "Btn 'Settings'");
    }

    private void goToSearchMode() {
        new GOTO().searchMode(activity);
        //SEND ANALYTICS DATA
        new AppAnalytics().sendCurrentAction(activity, context, "Modes", "Btn 'Search'");
    }

    private void goToDuaaKhtm() {
        new GOTO().duaaActivity(activity);
        new AppAnalytics().sendCurrentAction(activity, context, "Modes", "Btn 'DuaaKhatm mode'");
    }

    private void goToLogin() {
        // Opens registration with ACTIVITY_MODE_ID as the caller. It is reachable from the login
        // icon, which goneUI hides.
        new GOTO().registerActivity(activity, context, SysConstants.ACTIVITY_MODE_ID);
        //SEND ANALYTICS DATA
        new AppAnalytics().sendCurrentAction(activity, context, "Modes", "Btn 'Register'");
    }

    /**
     * Opens the chosen mode through GOTO.mode with the three indices, four fixed zeros,
     * ACTIVITY_MODE_ID as the caller, the mode id and the entry type. It then builds an analytics
     * label from the entry type and mode id.
     */
    private void goToMode(int pageIndex, int juzaaIndex, int surahIndex
            , int modesActivityEnum, int modeEntery) {
        //GO TO MODE
        new GOTO().mode(activity, context, pageIndex, juzaaIndex, surahIndex, 0, 0, 0
                , 0, SysConstants.ACTIVITY_MODE_ID, modesActivityEnum, modeEntery);
        //SEND ANALYTICS DATA
        String event = "";
        // The entry type picks the bookmark or normal label set, then the mode id picks the label.
        // An unknown type or mode leaves event empty, and nothing is logged. Example: BOOKMARK
        // type with ACTIVITY_RECITATION_MODE_ID, page 12 and surah 2 logs Btn 'Recitation
        // bookmark' with the detail page:  12 surah: 2.
        if (modeEntery == SysConstants.ACTION_MODE_BOOKMARK_TYPE) {
            if (modesActivityEnum == SysConstants.ACTIVITY_REITERATION_MODE_ID)
                event = "Btn 'Reiteration bookmark'";
            else if (modesActivityEnum == SysConstants.ACTIVITY_RECITATION_MODE_ID)
                event = "Btn 'Recitation bookmark'";
            else if (modesActivityEnum == SysConstants.ACTIVITY_MEMORIZE_MODE_ID)
                event = "Btn 'Memorization bookmark'";
            else if (modesActivityEnum == SysConstants.ACTIVITY_MUSHAF_MODE_ID)
                event = "Btn 'Mus-haf bookmark'";
            else if (modesActivityEnum == SysConstants.ACTIVITY_SIMILARITIES_MODE_ID)
                event = "Btn 'Similarities bookmark'";
            else if (modesActivityEnum == SysConstants.ACTIVITY_TASMEE_POCKET_OFFLINE_MODE_ID)
                event = "Btn 'Tasmee offline bookmark'";
            else if (modesActivityEnum == SysConstants.ACTIVITY_TASMEE_POCKET_SOCKET_MODE_ID)
                event = "Btn 'Tasmee Pocket online bookmark'";
            else if (modesActivityEnum == SysConstants.ACTIVITY_TASMEE_DEEP_SOCKET_MODE_ID)
                event = "Btn 'Tasmee Deep online bookmark'";
            else if (modesActivityEnum == SysConstants.ACTIVITY_TASMEE_DEEP_OFFLINE_MODE_ID)
                event = "Btn 'Tasmee Deep offline bookmark'";
            else if (modesActivityEnum == SysConstants.ACTIVITY_TASMEE_CLOUD_MODE_ID)
                event = "Btn 'Tasmee Cloud bookmark'";
            else if (modesActivityEnum == SysConstants.ACTIVITY_TASMEE_KALDI_MODE_ID)
                event = "Btn 'Tasmee Kaldi bookmark'";
            else if (modesActivityEnum == SysConstants.ACTIVITY_TASMEE_SINGLE_CLICK_MODE_ID)
                event = "Btn 'Tasmee SingleClick bookmark'";
            else if (modesActivityEnum == SysConstants.ACTIVITY_TASMEE_AUTO_CLICK_MODE_ID)
                event = "Btn 'Tasmee Auto Click bookmark'";
        }
        // Normal-entry labels. Several do not simply drop the word bookmark: for example, pocket
        // socket logs Btn 'Tasmee Pocket online' without the word mode, while pocket offline logs
        // Btn 'Tasmee offline mode'.
        if (modeEntery == SysConstants.ACTION_MODE_NORMAL_TYPE) {
            if (modesActivityEnum == SysConstants.ACTIVITY_REITERATION_MODE_ID)
                event = "Btn 'Reiteration mode'";
            else if (modesActivityEnum == SysConstants.ACTIVITY_RECITATION_MODE_ID)
                event = "Btn 'Recitation mode'";
            else if (modesActivityEnum == SysConstants.ACTIVITY_MEMORIZE_MODE_ID)
                event = "Btn 'Memorization mode'";
            else if (modesActivityEnum == SysConstants.ACTIVITY_MUSHAF_MODE_ID)
                event = "Btn 'Mus-haf mode'";
            else if (modesActivityEnum == SysConstants.ACTIVITY_SIMILARITIES_MODE_ID)
                event = "Btn 'Similarities mode'";
            else if (modesActivityEnum == SysConstants.ACTIVITY_TASMEE_POCKET_OFFLINE_MODE_ID)
                event = "Btn 'Tasmee offline mode'";
            else if (modesActivityEnum == SysConstants.ACTIVITY_TASMEE_POCKET_SOCKET_MODE_ID)
                event = "Btn 'Tasmee Pocket online'";
            else if (modesActivityEnum == SysConstants.ACTIVITY_TASMEE_DEEP_SOCKET_MODE_ID)
                event = "Btn 'Tasmee Deep online'";
            else if (modesActivityEnum == SysConstants.ACTIVITY_TASMEE_DEEP_OFFLINE_MODE_ID)
                event = "Btn 'Tasmee Deep offline'";
            else if (modesActivityEnum == SysConstants.ACTIVITY_TASMEE_CLOUD_MODE_ID)
                event = "Btn 'Tasmee Cloud'";
            else if (modesActivityEnum == SysConstants.ACTIVITY_TASMEE_KALDI_MODE_ID)
                event = "Btn 'Tasmee Kaldi'";
            else if (modesActivityEnum == SysConstants.ACTIVITY_TASMEE_SINGLE_CLICK_MODE_ID)
                event = "Btn 'Tasmee SingleClick'";
            else if (modesActivityEnum == SysConstants.ACTIVITY_TASMEE_AUTO_CLICK_MODE_ID)
                event = "Btn 'Tasmee Auto Click'";
        }
        // The detail string joins the page and surah indices with fixed text; the juzaa index is
        // not logged.
        if (!event.equals(""))
            new AppAnalytics().sendCurrentAction(activity, context, "Modes", event
                    , "page:  " + pageIndex + " surah: " + surahIndex);
    }

    /**
     * start json Service
     */
    public void startJsonServices(final Context context) {
        // A null context returns at once. The service is started only when
        // isApplicationJsonServiceRunning finds no running JsonService, so repeated calls do not
        // issue duplicate start requests. Any exception from startService is swallowed, so callers
        // never see a failure.
        if (context == null)
            return;
        try {
            if (!isApplicationJsonServiceRunning(context))
                context.startService(new Intent(context, JsonService.class));
        } catch (Exception e) {
        }
    }

    /**
     * stop json Service
     */
    public void stopJsonServices(final Context context) {
        // A null context returns at once. Any exception raised while checking or stopping the
        // service is swallowed.
        if (context == null)
            return;
        try {
            while (isApplicationJsonServiceRunning(context))
                context.stopService(new Intent(context, JsonService.class));
        } catch (Exception e) {
        }
    }

    private boolean isApplicationJsonServiceRunning(final Context context) {
        // Matches JsonService by its fully qualified class name against every entry of the
        // running-services list. Integer.MAX_VALUE places no limit on how many entries are
        // returned. Any exception, including one caused by a null ActivityManager, yields false,
        // as does a null context.
        if (context == null)
            return false;
        try {
            final ActivityManager manager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            for (final ActivityManager.RunningServiceInfo service : manager
                    .getRunningServices(Integer.MAX_VALUE))
                if (JsonService.class.getName().equals(
                        service.service.getClassName()))
                    return true;
        } catch (Exception e) {
        }
        return false;
    }

    private void checkMissingPages() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();

                activity.missingPagesList = new ArrayList<>();
                TempDataBase.setMissingPagesList(new DataOffline().getMissingPagesList(context));
                activity.missingPagesList = TempDataBase.getMissingPagesList();

                if (missingPagesList != null 
                        && missingPagesList.size() > 0) {
                    //QURAN PAGES NOT DOWNLOADED YET
                    if (new SharedPreferencesIO(context).isQuranWifi3GDownloader())
                        startDownloadingBackground();
                    else
                        downloadLayoutModeMenuIncludesetVisibility(true);
                } else {
                    downloadLayoutModeMenuIncludesetVisibility(false);
                }
            }
        }).start();
    }

    public void quranDownloaderPopup() {
        Log.e("###MODES", "--quranDownloaderPopup");
        // Builds a custom dialog from custom_alert_dialog_quran_download. It cannot be cancelled
        // by back or an outside touch, so Skip or the Wi-Fi plus cellular button is the only way
        // to close it. The activity is used rather than the application context, because a dialog
        // needs an activity window.
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.custom_alert_dialog_quran_download);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // Set the skip button text and click listener
        AppCompatButton skipCustomAlertQuranDownload =
                (AppCompatButton) dialog.findViewById(R.id.cancelBtnCustomAlertQuranDownload);
        // Skip logs the refusal and closes the dialog without writing the stored download flag, so
        // a later check finds it unset again.
        skipCustomAlertQuranDownload.setTypeface(mFont);
        skipCustomAlertQuranDownload.setText(context.getString(R.string.skip));
        skipCustomAlertQuranDownload.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.e("@", "onSkipDownloadMsgAlert..");
                //SEND ANALYTICS DATA
                new AppAnalytics().sendCurrentAction(activity, context, "Modes"
                        , "Alert 'Download Quran Pages'", "Skip");
                dialog.dismiss();
            }
        });

        // The divider is looked up by its resource name. getIdentifier returns 0 when no such id
        // exists, findViewById then returns null, and the recolouring is skipped.
        View titleDivider = dialog.findViewById(dialog.getContext().getResources()
                .getIdentifier("android:id/titleDivider", null, null));
        if (titleDivider != null)
            titleDivider.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));

        // Set the title text
        AppCompatTextView titleLabelCustomAlertQuranDownload =
                (AppCompatTextView) dialog.findViewById(R.id.titleLabelCustomAlertQuranDownload);
        // Title and buttons use mFont, so the dialog matches the typeface chosen by reLoadFont on
        // the last resume.
        titleLabelCustomAlertQuranDownload.setTypeface(mFont);
        titleLabelCustomAlertQuranDownload.setText(context.getString(R.string.download_msg_value));

        // Set the yes button text and click listener
        AppCompatButton wifi3GBtnCustomAlertQuranDownload =
                (AppCompatButton) dialog.findViewById(R.id.wifi3GBtnCustomAlertQuranDownload);
        wifi3GBtnCustomAlertQuranDownload.setTypeface(mFont);
        wifi3GBtnCustomAlertQuranDownload.setText(context.getString(R.string.wifi_plus_cellular));
        wifi3GBtnCustomAlertQuranDownload.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Choosing Wi-Fi plus cellular only stores consent and logs it. A download begins
                // where the flag is read, as in startDownloadingBackground.
                new SharedPreferencesIO(context).setQuranWifi3GDownloader(true);
                //SEND ANALYTICS DATA
                new AppAnalytics().sendCurrentAction(activity, context, "Modes"
                        , "Alert 'Download Quran Pages'", "Wifi + 3g");
                dialog.dismiss();
            }
        });

        // Display the dialog
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The window background was made transparent just before this, so only the custom layout's
        // own shape is drawn. A BadTokenException from show() after the activity window is gone is
        // ignored.
        try {
            dialog.show();
        } catch (final WindowManager.BadTokenException e) {
        }
    }

    public void quranDownloaderNormalPopup() {
        // Offers the same choice as quranDownloaderPopup in a standard AlertDialog: Yes stores the
        // Wi-Fi plus cellular flag, and Skip leaves it. This dialog stays cancelable, so back
        // closes it without any analytics event.
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(resources.getString(R.string.download_quran_pages));
        alertDialog.setMessage(resources.getString(R.string.download_msg_value));
        alertDialog.setPositiveButton(resources.getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int which) {
                        new SharedPreferencesIO(context).setQuranWifi3GDownloader(true);
                        //SEND ANALYTICS DATA
                        new AppAnalytics().sendCurrentAction(activity, context, "Modes"
                                , "Alert 'Download Quran Pages'", "Wifi + 3g");
                        dialog.dismiss();
                    }
                });
        alertDialog.setNegativeButton(resources.getString(R.string.skip),
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int which) {
                        Log.e("@", "onSkipDownloadMsgAlert..");
                        //SEND ANALYTICS DATA
                        new AppAnalytics().sendCurrentAction(activity, context, "Modes"
                                , "Alert 'Download Quran Pages'", "Skip");
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = alertDialog.create();
        try {
            alert.show();
        } catch (final WindowManager.BadTokenException e) {
        }
    }

    public void startDownloadingBackground() {
        // Posts to mainLayout so every view change runs on the UI thread even when the caller is a
        // background thread. Each run first hides and resets the progress bar. It then follows the
        // download path when the stored Wi-Fi plus cellular flag is set, or shows the download
        // prompt when it is not.
        mainLayout.post(new Runnable() {
            @Override
            public void run() {
                // A NullPointerException anywhere in this block, for example from a view that is
                // not bound, is swallowed and ends the run without changing the remaining views.
                try {
                    // canAllow only mirrors the stored consent flag.
                    boolean canAllow = false;
                    seekBarLayout.setVisibility(View.GONE);
                    resetSeek();

                    if (new SharedPreferencesIO(context).isQuranWifi3GDownloader()) {
                        Log.e("@", "startDownloadingBackground..by wifi or rg");
                        canAllow = true;
                    }

                    if (canAllow) {
                        downloadLayoutModeMenuIncludesetVisibility(false);

                        // JsonService is started only when it is not already running;
                        // startJsonServices repeats the same check before starting it.
                        if (!isApplicationJsonServiceRunning(context))
                            startJsonServices(context);

                        // The progress area becomes visible only when a downloader instance exists
                        // and its download is started with the application context.
                        if (downloader != null) {
                            seekBarLayout.setVisibility(View.VISIBLE);
                            downloader.download(context);
                        }
                    } else {
                        downloadLayoutModeMenuIncludesetVisibility(true);
                    }
                } catch (final NullPointerException e) {
                }
            }
        });
    }

    private void downloadLayoutModeMenuIncludesetVisibility(final boolean isVisibile) {
        // Posts the change to the view's message queue so callers on any thread can use it. Posted
        // calls run in posting order, so when several are queued the last one decides whether the
        // bar is visible.
        downloadLayoutModeMenuInclude.post(new Runnable() {
            @Override
            public void run() {
                if (isVisibile)
                    downloadLayoutModeMenuInclude.setVisibility(View.VISIBLE);
                else
                    downloadLayoutModeMenuInclude.setVisibility(View.GONE);

            }
        });
    }

    private void resetSeek() {
        // Posted so that it can be called from the background thread in stopDownloaderPopup. The
        // green progress drawable replaces the current one using the old bounds, so it draws in
        // the same rectangle before the next layout. The maximum becomes QURAN_PAGES_SIZE and the
        // progress is set back to 0.
        seekBar.post(new Runnable() {
            @Override
            public void run() {
                Rect bounds = seekBar.getProgressDrawable().getBounds();
                // replace the drawable here
                Drawable d = ContextCompat.getDrawable(context,
                        R.drawable.custom_seekbar_progress_drawable_green);
                d.setBounds(bounds);
                seekBar.setMax(SysConstants.QURAN_PAGES_SIZE);
                seekBar.setProgressDrawable(d);
                // setRecognizerProgress posts again, so the zero progress is applied in a later
                // message, after this runnable and its maximum change have finished.
                setRecognizerProgress(0);
            }
        });
    }

    private void setRecognizerProgress(final int progress) {
        // Posted so progress can be reported from any thread. The seek bar clamps the value to the
        // range from 0 to the maximum that resetSeek sets.
        seekBar.post(new Runnable() {
            @Override
            public void run() {
                seekBar.setProgress(progress);
            }
        });
    }

    public void stopDownloaderPopup() {
        Log.e("###MODES", "--stopDownloaderPopup");
        // The builder is prepared on the calling thread but shown through runOnUiThread, so this
        // method can also be called from a background thread. Both answers are logged under the
        // Modes category.
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(resources.getString(R.string.are_you_sure));
        builder.setPositiveButton(resources.getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Yes clears the Wi-Fi plus cellular flag first, so the next call to
                        // startDownloadingBackground shows the prompt instead of downloading. It
                        // then stops the downloader and JsonService on a new thread, which keeps
                        // the service checks off the UI thread.
                        dialog.dismiss();
                        final Thread t = new Thread() {
                            @Override
                            public void run() {
                                new SharedPreferencesIO(context).setQuranWifi3GDownloader(false);

                                if (downloader != null)
                                    downloader.stopDownloadProgress();

                                if (isApplicationJsonServiceRunning(context))
                                    stopJsonServices(context);

                                // This thread may not touch views, so both the progress reset and
                                // the hiding of the progress area are posted to the UI thread.
                                resetSeek();
                                seekBarLayout.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        seekBarLayout.setVisibility(View.GONE);
                                    }
                                });

                                //SEND ANALYTICS DATA
                                new AppAnalytics().sendCurrentAction(activity, context, "Modes"
                                        , "Alert 'Stop Download Quran Pages'", "Yes");
                            }
                        };
                        t.start();
                    }
                });
        builder.setNegativeButton(resources.getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        //SEND ANALYTICS DATA
                        new AppAnalytics().sendCurrentAction(activity, context, "Modes"
                                , "Alert 'Stop Download Quran Pages'", "No");
                        dialog.dismiss();
                    }
                });

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Creating and showing the dialog can fail with BadTokenException if the
                    // activity window is gone by the time the runnable runs; that case is ignored.
                    builder.create().show();
                } catch (final WindowManager.BadTokenException e) {
                }
            }
        });
    }

    private void checkShareAPP() {
        // Opens at most one prompt or screen per resume, taking the first branch whose condition
        // holds. The order is: the AI_Mushaf and Shamel store pages once each, the share ask on
        // counter values divisible by 6, the Moallem ask on values divisible by 5, the training
        // note once, and the video once. Only the share and Moallem branches advance the stored
        // run counter in this method.
        final int iterationRunningApp = new SharedPreferencesIO(context).getIterationRunningApp();
        Log.e("###MODES", "itrMe: " + iterationRunningApp + "   ,ItrRunningApp: " + iterationRunningApp);
        // Each one-time branch stores its flag as soon as it acts, so that branch is skipped on
        // every later resume and the next one in the chain gets its turn.
        if (!new SharedPreferencesIO(context).isAI_MushafApp()) {
            //START MUSHAF APP ON MARKET
            new GOTO().AI_MushafApp(activity, context);
            new SharedPreferencesIO(context).setAI_MushafApp(true);
        } else if (!new SharedPreferencesIO(context).isShamelApp()) {
            //START SHAMEL APP ON MARKET
            new GOTO().ShamelApp(activity, context);
            new SharedPreferencesIO(context).setShamelApp(true);
        } else if (!new SharedPreferencesIO(context).isShareApp()
                && iterationRunningApp % 6 == 0) {
            // Example: a counter of 12, with sharing not yet done, gives 12 % 6 == 0, so the share
            // ask shows and 13 is stored. With 10, 10 % 6 is 4 but 10 % 5 == 0, so the Moallem ask
            // shows instead unless it is suppressed. A counter of 0 or 30 satisfies both tests,
            // and the share branch wins because it comes first.
            new SharedPreferencesIO(context).setIterationRunningApp(iterationRunningApp + 1);
            //SHOW SHARE ASK
            shareAskAlert.show(activity, resources
                    , resources.getString(R.string.get_full_version)
                    , resources.getString(R.string.successful_registration_msg2) + " \n "
                            + resources.getString(R.string.Hadith_dal_3la_khair));
        } else if (!new SharedPreferencesIO(context).isDoNotShowInstallMoallemApp()
                && iterationRunningApp % 5 == 0) {
            // The counter is advanced only when this branch runs. The callbacks below decide
            // whether the Moallem ask can come back: confirm suppresses it, and skip stores the
            // checkbox choice.
            new SharedPreferencesIO(context).setIterationRunningApp(iterationRunningApp + 1);
            //SHOW INSTALL MOALLEM APP ASK
            installMoallemAskAlert.show(activity, resources, true);
        } else if (!new SharedPreferencesIO(context).isTrainingBySpecialist()) {
            // The flag is stored before the note is shown, so the training note appears at most
            // once even if showing it fails.
            new SharedPreferencesIO(context).setTrainingBySpecialist(true);
            //SHOW TRAINING
            new ErrorAlert().show(activity, resources, resources.getString(R.string.training_by_specialist));
        } else if (!new SharedPreferencesIO(context).isDisplayYoutube()) {
            //SHOW YOUTUBE
            new GOTO().YouTubePlayer(activity, context, "v94vL6EL8gM");
            new SharedPreferencesIO(context).setDisplayYoutube(true);
        }
    }

    @Override
    public void onConfirmShareAskAlert() {
        // Shares the localised message with a fixed text block appended, plus the app title,
        // through GOTO.shareApp. The event is logged under the About.App category rather than
        // Modes.
        new GOTO().shareApp(activity, resources.getString(R.string.tasmee_share_msg_ios)
                , " \n\n Website: http://www.app-site.example/ \n\n Android: https://play.google.com/store/apps/details?id=com.melvilix.android.tasmee \n\n iPhone: https://itunes.apple.com/cy/app/%D8%B3%D9%85%D8%B9%D9%84%D9%8A/id1079356079?mt=8"
                , resources.getString(R.string.mosami3));
        //SEND ANALYTICS DATA
        new AppAnalytics().sendCurrentAction(activity, context, "About.App"
                , "Btn 'Share'", "Yes");
    }

    /**
     * Only logs the refusal; no preference is written here.
     */
    @Override
    public void onSkipShareAskAlert() {
        //SEND ANALYTICS DATA
        new AppAnalytics().sendCurrentAction(activity, context, "About.App"
                , "Btn 'Share'", "No");
    }

    @Override
    public void onConfirmInstallMoallemAskAlert() {
        Log.e("###MODES", "--onConfirmInstallMoallemAskAlert ");
        // Setting the do-not-show flag to true before anything else means the Moallem branch of
        // checkShareAPP is skipped on every later resume. The store page then opens through
        // GOTO.updateApp.
        new SharedPreferencesIO(context).setDoNotShowInstallMoallemApp(true);
        //SEND ANALYTICS DATA
        new AppAnalytics().sendCurrentAction(activity, context, "Others"
                , "Alert 'Install Moallem App' by Tasmee app", "Yes");

        //OPEN MOALLEM APP ON MARKET
        new GOTO().updateApp(activity, "market://details?id=hajigift.fatiha");
    }

    @Override
    public void onSkipInstallMoallemAskAlert(final boolean doNotShowAgain) {
        Log.e("###MODES", "--onSkipInstallMoallemAskAlert : " + doNotShowAgain);
        // Stores the checkbox value exactly as given. True suppresses the ask for good. False
        // clears any earlier suppression, so the ask stays eligible on later counter values
        // divisible by 5.
        new SharedPreferencesIO(context).setDoNotShowInstallMoallemApp(doNotShowAgain);

        //SEND ANALYTICS DATA
        new AppAnalytics().sendCurrentAction(activity, context, "Others"
                , "Alert 'Install Moallem App' by Tasmee app", "Skip");
    }
}
