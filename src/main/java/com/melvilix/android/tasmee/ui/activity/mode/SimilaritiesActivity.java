/*
 * Shows one mushaf page at a time as a background bitmap with one image view per word token on
 * top. The user picks a verse range by touch, by the index drawer or through a search, and the
 * range then plays verse by verse through MP3Player while the current verse is marked. Page loads
 * run in QuranPageThread; showPage lays out the tokens it left in TempDataBase and zoomInScale
 * scales them to the window, while reShowPage and reZoomInScale redo that layout from the existing
 * views after an unlock or configuration refresh. Position, selection and playback state live in
 * shared fields that page changes clear and showPage fills in. startupService reads them, and the
 * player callbacks chain startService calls through nextPlayer until the range, page or surah
 * ends. Position and bookmark are saved through SharedPreferencesIO under this mode's id, and the
 * locale saved there sets fonts and layout direction.
 */
package com.melvilix.android.tasmee.ui.activity.mode;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.multidex.MultiDex;

import com.android.eqra.fobeid.io.FileIO;
import com.android.eqra.fobeid.io.IO_Environment;
import com.android.eqra.fobeid.io.bean.JuzaaBean;
import com.android.eqra.fobeid.io.bean.SemanticsBean;
import com.android.eqra.fobeid.io.bean.TokenBean;
import com.android.eqra.fobeid.io.bean.TokenImageView;
import com.android.eqra.fobeid.io.bean.UserBean;
import com.android.eqra.fobeid.io.tmp.SharedPreferencesIO;
import com.android.eqra.fobeid.io.tmp.TempDataBase;
import com.android.eqra.fobeid.recognition.audio.MP3Player;
import com.android.eqra.fobeid.recognition.audio.SoundUtil;
import com.android.eqra.fobeid.ui.alert.ErrorAlert;
import com.android.eqra.fobeid.ui.alert.WaitingDialog;
import com.android.eqra.fobeid.ui.fragment.IndexFragment;
import com.android.eqra.fobeid.ui.image.controller.Popup;
import com.android.eqra.fobeid.ui.image.io.LoadingBackground;
import com.android.eqra.fobeid.ui.image.io.LoadingSimilarities;
import com.android.eqra.fobeid.ui.image.io.LoadingTokens;
import com.android.eqra.fobeid.ui.image.processing.ImageProcessing;
import com.android.eqra.fobeid.ui.image.tokens.ColorizeTokens;
import com.android.eqra.fobeid.ui.image.tokens.ColorizeVerses;
import com.android.eqra.fobeid.ui.locale.LocaleUI;
import com.android.eqra.fobeid.ui.touch.TouchScreenFilter;
import com.android.eqra.fobeid.ui.touch.TouchTokenFilter;
import com.android.eqra.fobeid.utility.AppAnalytics;
import com.android.eqra.fobeid.utility.AppScreen;
import com.android.eqra.fobeid.utility.JuzaaTranslate;
import com.android.eqra.fobeid.utility.PermissionUtils;
import com.android.eqra.fobeid.utility.SurahTranslate;
import com.android.eqra.fobeid.utility.SysConstants;
import com.android.eqra.fobeid.utility.ThreadPolicyAndVM;
import com.android.eqra.fobeid.webservice.DataOnline;
import com.melvilix.android.tasmee.GOTO;
import com.melvilix.android.tasmee.R;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Receives four kinds of callbacks: a page chosen in IndexFragment, swipes and taps from
 * TouchScreenFilter, a verse range touched on the page from TouchTokenFilter, and playback events
 * from MP3Player. Each callback lands in one of the on* methods below, which updates the shared
 * position fields before reloading the page or continuing playback.
 */
public class SimilaritiesActivity extends AppCompatActivity implements IndexFragment.OnStopTrackingNavigatePage, TouchScreenFilter.TouchScreenFilterListener, TouchTokenFilter.OnStopTrackingVersesTouch, MP3Player.MP3PlayerListener {
    /**
     * Self reference set in onCreate. Anonymous listeners, posted runnables and the inner
     * AsyncTasks read and write the shared state through it, so it must be assigned before
     * initialComponents runs.
     */
    private SimilaritiesActivity activity;
    private WaitingDialog wDialog;
    /**
     * Static, assigned in onCreate from the application context and this activity's resources;
     * every later step uses them, and being static they are also what any other instance of this
     * class sees.
     */
    private static Context context;
    private static Resources resources;
    private Bundle bundle;
    /**
     * Replaced from SharedPreferencesIO by reLoadValues on every resume and refresh; the empty
     * bean only stands until then.
     */
    private UserBean userBean = new UserBean();
    private Typeface mFont;
    /**
     * Main Layout
     */
    private AppCompatTextView mainTitle;
    private AppCompatImageButton bookmarkBtn, tutorialBtnActionBar;
    /**
     * Drawer Layout
     */
    private DrawerLayout drawerLayout;
    private LinearLayoutCompat menuLayout, fahresLayoutNavigationBarTwo;
    private RelativeLayout mainLayoutQuranPage, mianLayoutNavigationBarOne, mianLayoutNavigationBarTwo;
    /**
     * Index Fragment
     */
    private IndexFragment indexFragment;
    private AppCompatImageView menuBtn, previousBtn, playBtn, stopBtn, nextBtn, micBtn;
    private AppCompatTextView pageLabelRecognizerNav, juzaaLabelRecognizerNav, surahLableRecognizerNav, pageLabelMushafNav, juzaaLabelMushafNav, surahLableMushafNav;
    /**
     * Touch Filter
     */
    private TouchScreenFilter detector;
    private TouchTokenFilter touchTokenFilter;
    /**
     * True while the similarities popup is shown. While it is true, token touch tracking stays
     * off, so a verse range can be dragged only with meanings hidden. It starts true, and swipe
     * directions 1 and 2 in portrait flip it.
     */
    private boolean isShowMenning = true;
    /**
     * Set by zoomInScale and reZoomInScale when the drawer is wider than tall; while it is true,
     * onSwipe ignores the meaning toggle.
     */
    private boolean isLandscape;
    /**
     * Page Layout
     */
    private QuranPageThread quranPageThread;
    /**
     * Page, surah and juzaa last written by updateSharedPreferencesIOSurah. goToFirstPage returns
     * to them when a load comes back without tokens, and does so only if all three are non-zero.
     */
    private int tmpPageIndex, tmpSurahIndex, tmpJuzaaIndex;
    /**
     * One entry per token of the shown page, in the order TempDataBase returned them, pairing the
     * view, its blackened bitmap and its TokenBean. showPage rebuilds it and reShowPage moves its
     * views into a new container. The touch filter, popup and colorizers all work on this list.
     */
    private ArrayList<TokenImageView> tokenImageViews;
    /**
     * Page background bitmap. changeQuranBackground replaces it with a recoloured copy, and the
     * zoom methods read its size to compute the scale.
     */
    private Bitmap quranBackground;
    /**
     * Container holding every token view. The zoom methods place it inside mainLayoutQuranPage and
     * scale it as one unit, so token margins stay in unscaled page pixels.
     */
    private RelativeLayout imageTokens;
    private int countResult, countStop;
    /**
     * Service
     */
    private int cAyahFromIndex, cAyahToIndex, actualAyahIndex, currentAyahIndex, latestAcceptedAyahFromIndex;
    /**
     * isForceStop ends the playback chain: startService, nextPlayer, the verse buttons and the
     * download loop all check it. isDisableButton blocks repeat taps on the verse buttons.
     * isAutoStartup makes zoomInScale or nextSurah start a new session once the next page or surah
     * is ready. isLoadingPage is true from a page task's onPreExecute until it finishes or is
     * cancelled.
     */
    private boolean isPlaying, isPausePlayer, isForceStop, isAutoStartup, isLastItem, showVerse, isLoadingPage, isDisableButton;
    private AppCompatSeekBar seekBar;
    /**
     * cPageIndex, cSurahIndex and cJuzaaIndex are the current position, and cTokenFromIndex to
     * cTokenToIndex is the token range from a search. The auto fields hold the surah and ayah span
     * that showPage or nextSurah found on the page, which is the default selection. Zero means
     * unset throughout, and the page-turn methods clear these fields before loading.
     */
    private int cPageIndex, cSurahIndex, cJuzaaIndex, cTokenFromIndex, cTokenToIndex, autoSurahIndex, autoAyahFromIndex, autoAyahToIndex;
    private MP3Player player;
    private DownloadMp3Thread downloadMp3Thread;
    /**
     * Reread from preferences on every resume; it is part of both the verse download URL and the
     * saved file name.
     */
    private String reciterId;
    /**
     * A playback session counts as running exactly when navigation bar two is shown, and isShown
     * is also false while any ancestor is hidden. Before the views are bound the bar is null and
     * the answer is false. The bars are switched in posted runnables, so the answer changes only
     * after those runnables run.
     */
    private boolean isRunningService() {
        if(mianLayoutNavigationBarTwo == null)return false;
        return mianLayoutNavigationBarTwo.isShown();
    }
    /**
     * activityMoedId goes to every SharedPreferencesIO, IndexFragment and GOTO call here, so last
     * position, bookmark and tutorial state are kept per mode.
     */
    private int selectSurahIndex = 0, activityMoedId = SysConstants.ACTIVITY_SIMILARITIES_MODE_ID;
    /**
     * Static permission state shared between onRequestPermissionsResult and the next onResume.
     * neverAskPermission names a permission refused for good, and isNeverAsk tells onResume to
     * show the settings alert once. goToSettingsAlert is handed to PermissionUtils.goToSettings
     * and replaced by what it returns.
     */
    private static String neverAskPermission = ""; private static boolean isNeverAsk = false; private static AlertDialog goToSettingsAlert;
    /**
     * Set when a permission was refused but can still be requested. The next onResume clears it
     * instead of asking at once, so a refusal does not bring the request straight back.
     */
    private static boolean isPermissionDenied = false;

    @Override protected void onStart() {
        super.onStart();
    }
    @Override public void onBackPressed() {
        Log.e("###SIMILARITIES", "-onBackPressed");
        super.onBackPressed();
    }
    @Override protected void onStop() {
        Log.e("###SIMILARITIES", "-onStop");
        super.onStop();
    }
    @Override public Object onRetainCustomNonConfigurationInstance() {
        Log.e("###SIMILARITIES", "--onRetainCustomNonConfigurationInstance");
        return  super.onRetainCustomNonConfigurationInstance();
    }
    /**
     * Runs for configuration changes the activity handles itself instead of being recreated;
     * refreshUI rebuilds the page layout for the new window size from data already loaded.
     */
    @Override public void onConfigurationChanged(Configuration newConfig) {
        Log.e("###SIMILARITIES", "--onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        refreshUI();
    }
    /**
     * Keeps only the override's uiMode and copies every other field from the base context's
     * configuration. attachBaseContext has already set that configuration to the saved locale, so
     * applying the override cannot undo the locale.
     */
    @Override public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        if (overrideConfiguration != null) {
            int uiMode = overrideConfiguration.uiMode;
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }
    /**
     * Wraps the base context in one whose resources use the locale last saved in preferences,
     * before any resource is read, then installs MultiDex for this context.
     */
    @Override protected void attachBaseContext(Context base) {
        super.attachBaseContext(new LocaleUI(base).UpdateConfigurationResources(base, new SharedPreferencesIO(base).getLatestLocale()));
        MultiDex.install(this);
    }
    /**
     * Consumes a pending jump stored in SysConstants.SKY_SIMI; a non-zero page index means one is
     * waiting. The target is copied into the position fields, with the single ayah index used as
     * both range ends. The statics are then zeroed so later focus changes do not jump again, and
     * the page loads the same way as in the search case of initialComponents.
     */
    @Override public void onWindowFocusChanged(boolean hasFocus) {
        Log.e("###SIMILARITIES", "--onWindowFocusChanged");
        super.onWindowFocusChanged(hasFocus);
        if(SysConstants.SKY_SIMI.EXTRA_PAGE_INDEX != 0){
            activity.cPageIndex = SysConstants.SKY_SIMI.EXTRA_PAGE_INDEX;
            activity.cSurahIndex = SysConstants.SKY_SIMI.EXTRA_SURAH_INDEX;
            activity.cAyahFromIndex = SysConstants.SKY_SIMI.EXTRA_AYAH_INDEX;
            activity.cAyahToIndex = SysConstants.SKY_SIMI.EXTRA_AYAH_INDEX;
            activity.cTokenFromIndex = SysConstants.SKY_SIMI.EXTRA_TOKEN_FROM_INDEX;
            activity.cTokenToIndex = SysConstants.SKY_SIMI.EXTRA_TOKEN_TO_INDEX;
            // A juzaa of zero makes showPage look the juzaa up from the page number.
            activity.cJuzaaIndex = 0;

            SysConstants.SKY_SIMI.EXTRA_PAGE_INDEX = 0;
            SysConstants.SKY_SIMI.EXTRA_SURAH_INDEX = 0;
            SysConstants.SKY_SIMI.EXTRA_AYAH_INDEX = 0;
            SysConstants.SKY_SIMI.EXTRA_TOKEN_FROM_INDEX = 0;
            SysConstants.SKY_SIMI.EXTRA_TOKEN_TO_INDEX = 0;

            toPrint("ACTION_SEARCH_TYPE");
            activity.autoSurahIndex = 0; activity.autoAyahFromIndex = 0; activity.autoAyahToIndex = 0;
            /** Set Item Index **/ pageLabelRecognizerNav.setText(""); juzaaLabelRecognizerNav.setText(""); surahLableRecognizerNav.setText("");
            pageLabelMushafNav.setText(""); surahLableMushafNav.setText(""); juzaaLabelMushafNav.setText("");
            // The labels stay empty until showPage saves the position and fills them for the
            // loaded page.
            updateNavigateFragmentIndex(activity.cPageIndex, activity.cSurahIndex, activity.cJuzaaIndex);
            changePage(activity.cPageIndex);
        }
    }
    /**
     * Reapplies the saved locale and reloads fonts, texts and layout direction before the
     * permission check, so a language changed on another screen shows on return.
     */
    @Override protected void onResume() {
        Log.e("###SIMILARITIES", "-onResume");
        new LocaleUI(context).UpdateConfigurationResources(context, new SharedPreferencesIO(context).getLatestLocale());
        new LocaleUI(context).UpdateTmps(context, resources);
        reLoadPage();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // hasPermissions returns the names still denied. A permission refused for good shows
            // the settings alert once and is then forgotten. A plain refusal from the last request
            // only clears its flag. In every other case the denied permissions are requested with
            // code 123.
            String[] deniedPermissions = new PermissionUtils().hasPermissions(activity, SysConstants.APP_SOME_PERMISSIONS);
            if (deniedPermissions != null && deniedPermissions.length > 0) {
                Log.e("###LOGO", "deniedPermissions: " + deniedPermissions.toString());
                if(isNeverAsk == true && (neverAskPermission != null && !TextUtils.isEmpty(neverAskPermission))){
                    isNeverAsk = false;
                    goToSettingsAlert = PermissionUtils.goToSettings(activity, goToSettingsAlert, neverAskPermission);
                    neverAskPermission = "";
                }
                else if (isPermissionDenied) isPermissionDenied = false;
                else requestPermissions(deniedPermissions, 123);
                // super.onResume must run on every path or the framework throws. Returning here
                // skips registering the unlock receiver while permissions are missing.
                super.onResume(); return;
            }
        }
        super.onResume();
        // Listens for the device being unlocked so the page can be laid out again. onDestroy
        // unregisters it and ignores the exception thrown if it was never registered.
        registerReceiver(mReceiver, new IntentFilter(android.content.Intent.ACTION_USER_PRESENT));
    }
    /**
     * On ACTION_USER_PRESENT, which is delivered after the user unlocks the device, refreshUI
     * rebuilds the page.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(android.content.Intent.ACTION_USER_PRESENT)){
                refreshUI();
            }
        }
    };
    /**
     * Classifies each requested permission so the next onResume knows what to do. No permission is
     * classified while one refused for good is still waiting for its settings alert.
     */
    @Override public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        Log.e("###LOGO", "--onRequestPermissionsResult requestCode: " + requestCode + "  permissions: " + permissions.toString() + "  grantResults: " + grantResults.toString());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(isNeverAsk == false && (neverAskPermission == null || TextUtils.isEmpty(neverAskPermission))) {
                for(String permission : permissions) {
                    // A rationale means the user refused but can be asked again. No rationale and
                    // still not granted is taken as "don't ask again": that permission is
                    // recorded, and the loop stops at the first such one.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        isPermissionDenied = true;
                        Log.e("###LOGO", "denied::: " + permission);
                    } else {
                        if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                            isNeverAsk = true; neverAskPermission = permission;
                            Log.e("###LOGO", "set to never ask again::: " + permission);
                            break;
                        }
                        else Log.e("###LOGO", "allowed::: " + permission);
                    }
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    /**
     * Reload the user's language dependent fonts, values and layout direction at runtime
     */
    private void reLoadPage() {
        // Fonts first, then values, then layout direction. All three read the latest locale from
        // preferences, and they need the views bound by initialComponents.
        reLoadFont();
        reLoadValues();
        reLoadUI();
    }
    private void reLoadFont() {
        // Arabic font for right-to-left locales, English font otherwise. The page number labels
        // always get the English font and the US text locale, so their digits look the same in
        // every language.
        if(SysConstants.isRTLLocat(new SharedPreferencesIO(context).getLatestLocale())) mFont = Typeface.createFromAsset(getAssets(), SysConstants.FONT_ARABIC);
        else mFont = Typeface.createFromAsset(getAssets(), SysConstants.FONT_ENGLISH);

        mainTitle.setTypeface(mFont);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) pageLabelRecognizerNav.setTextLocale(Locale.US);
        pageLabelRecognizerNav.setTypeface(Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ENGLISH));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) pageLabelMushafNav.setTextLocale(Locale.US);
        pageLabelMushafNav.setTypeface(Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ENGLISH));
        juzaaLabelRecognizerNav.setTypeface(mFont); surahLableRecognizerNav.setTypeface(mFont);
        surahLableMushafNav.setTypeface(mFont); juzaaLabelMushafNav.setTypeface(mFont);

    }
    private void reLoadValues() {
        // User info and reciter id are reread here so changes made on other screens apply on
        // resume.
        activity.userBean = new SharedPreferencesIO(context).getUserInfo();
        activity.reciterId = new SharedPreferencesIO(context).getReciterId();
        if(mainTitle != null) mainTitle.setText(resources.getString(R.string.similarities_mode));
    }
    private void reLoadUI() {
        // Sets the direction of the drawer and both navigation bars, and mirrors the two
        // action-bar buttons: in RTL the bookmark sits left and the tutorial button right, in LTR
        // the reverse.
        if(SysConstants.isRTLLocat(new SharedPreferencesIO(context).getLatestLocale())) {
            /*RTL locale*/
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) drawerLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) mianLayoutNavigationBarOne.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) fahresLayoutNavigationBarTwo.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) mianLayoutNavigationBarTwo.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

            ((FrameLayout.LayoutParams)bookmarkBtn.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
            ((FrameLayout.LayoutParams)tutorialBtnActionBar.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        }
        else{
            /*LTR locale*/
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) drawerLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) mianLayoutNavigationBarOne.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) fahresLayoutNavigationBarTwo.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) mianLayoutNavigationBarTwo.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);


            ((FrameLayout.LayoutParams)bookmarkBtn.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            ((FrameLayout.LayoutParams)tutorialBtnActionBar.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        }
    }
    /**
     * Rebuilds the page after an unlock or a configuration change. The double post runs the work
     * after pending layout passes of the drawer and the page. If a page load is still running, the
     * load is restarted. Otherwise the page is redrawn from the tokens and background held in
     * TempDataBase, and nothing is drawn when TempDataBase holds no tokens.
     */
    private void refreshUI(){
        drawerLayout.post(new Runnable() {
            @Override public void run() {
                mainLayoutQuranPage.post(new Runnable() {
                    @Override public void run() {
                        synchronized (this){
                            /** Remove QuranBackground and Tokens **/
                            if(activity.mainLayoutQuranPage != null){
                                // Clears the old tokens and background first, so the reloaded
                                // locale and fonts apply to a blank page.
                                if(mainLayoutQuranPage != null && mainLayoutQuranPage.getChildCount() > 0) { mainLayoutQuranPage.removeAllViews();}
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) mainLayoutQuranPage.setBackground(null);
                                else mainLayoutQuranPage.setBackgroundDrawable(null);
                                mainLayoutQuranPage.invalidate();
                            }
                            new LocaleUI(context).UpdateConfigurationResources(context, new SharedPreferencesIO(context).getLatestLocale());
                            new LocaleUI(context).UpdateTmps(context, resources);
                            reLoadPage();
                            // changePage cancels the running task and starts a fresh load of the
                            // same page.
                            if(activity.isLoadingPage) changePage(activity.cPageIndex);
                            else {
                                ArrayList<TokenBean> tokenBeansTmp = TempDataBase.getTokenBeans();
                                Bitmap quranBackgroundTmp = TempDataBase.getBackground();
                                if(tokenBeansTmp != null && tokenBeansTmp.size() > 0) reShowPage(activity.cPageIndex, tokenBeansTmp, quranBackgroundTmp);
                            }
                        }
                    }
                });
            }
        });
    }
    @Override protected void onCreate(Bundle savedInstanceState) {
        // Applied first, before super.onCreate and before any loading starts.
        new ThreadPolicyAndVM().setThreadPolicyAndVM();
        Log.e("###SIMILARITIES", "-onCreate");
        super.onCreate(savedInstanceState);
        new AppScreen().fullScreen(this);
        setContentView(R.layout.activity_mode_mushaf);
        /** Facebook SDK **/
        try {
            // SDK setup failures are caught and ignored, so the screen still opens.
            FacebookSdk.setApplicationId(getString(R.string.facebook_app_id));
            FacebookSdk.sdkInitialize(this);
            AppEventsLogger.activateApp(getApplication());
            FacebookSdk.setAutoLogAppEventsEnabled(true);
        } catch (Exception e) { }
        // The self reference and the static context and resources must be set before
        // initialComponents, which reads them throughout.
        activity = this;
        context = getApplicationContext();
        resources = getResources();
        bundle = getIntent().getExtras();
        mFont = Typeface.createFromAsset(getAssets(), SysConstants.FONT_ARABIC);
        new  AppAnalytics().sendCurrentScreen(activity, context, "Similarities" + ".SCREEN");
        // The saved resolution preference goes into the global QURAN_SIZE before any page loads.
        SysConstants.QURAN_SIZE = new SharedPreferencesIO(context).getHighResolutionMushaf();
        // Global flag raised while this mode is open; onDestroy lowers it again.
        SysConstants.SIMILARITIES_LOAD = true;
        activity.isShowMenning = true;

        initialComponents();
        setActions();
    }
    @Override protected void onDestroy() {
        Log.e("###SIMILARITIES", "-onDestroy");
        // Stops playback and the download loop before the shared similarity and semantics lists in
        // TempDataBase are emptied.
        killService();
        SysConstants.SIMILARITIES_LOAD = false;
        TempDataBase.setSimilaritiesBeans(new ArrayList<>());
        TempDataBase.setSimilaritiesInfoBeans(new ArrayList<>());
        TempDataBase.setSemanticsBeans(new ArrayList<SemanticsBean>());
        try {
            if(mReceiver != null)unregisterReceiver(mReceiver);
        }catch (RuntimeException e) { }
        super.onDestroy();
    }

    /**
     * @insatnce Initial reg compononents
     */
    private void initialComponents() {
        // Binds views and sets up the first bar and fonts, then creates the fragment, touch
        // filters, dialog and player. After that it picks the starting position from the intent
        // extras and loads that page. Everything later depends on these fields being set.
        FrameLayout statusBarMushafActivity = (FrameLayout) findViewById(R.id.statusBarMushafActivity);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) statusBarMushafActivity.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.gradient_upper_bar_brown));
        else statusBarMushafActivity.setBackground(ContextCompat.getDrawable(context, R.drawable.gradient_upper_bar_brown));

        /** Main Layout **/
        mainTitle = (AppCompatTextView) findViewById(R.id.titleStatusBar2);
        bookmarkBtn = (AppCompatImageButton) findViewById(R.id.btn1StatusBar2);
        tutorialBtnActionBar = (AppCompatImageButton) findViewById(R.id.btn2StatusBar2);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayoutMushafActivity);
        mainLayoutQuranPage = (RelativeLayout) findViewById(R.id.mainLayoutQuranPageInclude);
        // The tutorial button is hidden, so its click listener in setActions only runs if
        // something shows the button again.
        tutorialBtnActionBar.setVisibility(View.GONE);

        /** Bars Layout -> Navigation Bar 1 **/
        mianLayoutNavigationBarOne = (RelativeLayout) findViewById(R.id.navigationBarOneMushafActivity);
        menuLayout = (LinearLayoutCompat) findViewById(R.id.menuLayoutRecognizerNavigationBarInclude);
        menuBtn = (AppCompatImageView) findViewById(R.id.menuBtnRecognizerNavigationBarInclude);
        micBtn = (AppCompatImageView) findViewById(R.id.micBtnRecognizerNavigationBarInclude);
        seekBar = (AppCompatSeekBar) findViewById(R.id.seekBarRecognizerNavigationBarInclude);
        pageLabelRecognizerNav = (AppCompatTextView) findViewById(R.id.pageLabelRecognizerNavigationBarInclude);
        juzaaLabelRecognizerNav = (AppCompatTextView) findViewById(R.id.juzaaLabelRecognizerNavigationBarInclude);
        surahLableRecognizerNav = (AppCompatTextView) findViewById(R.id.surahLableRecognizerNavigationBarInclude);

        /** Bars Layout -> Navigation Bar 2 **/
        mianLayoutNavigationBarTwo = (RelativeLayout) findViewById(R.id.navigationBarTwoMushafActivity);
        fahresLayoutNavigationBarTwo = (LinearLayoutCompat) findViewById(R.id.fahresLayoutMushafNavigationBarInclude);
        previousBtn = (AppCompatImageView) findViewById(R.id.previousBtnMushafNavigationBarInclude);
        playBtn = (AppCompatImageView) findViewById(R.id.playBtnMushafNavigationBarInclude);
        stopBtn = (AppCompatImageView) findViewById(R.id.stopBtnMushafNavigationBarInclude);
        nextBtn = (AppCompatImageView) findViewById(R.id.nextBtnMushafNavigationBarInclude);
        pageLabelMushafNav = (AppCompatTextView) findViewById(R.id.pageLabelMushafNavigationBarInclude);
        juzaaLabelMushafNav = (AppCompatTextView) findViewById(R.id.juzaaLabelMushafNavigationBarInclude);
        surahLableMushafNav = (AppCompatTextView) findViewById(R.id.surahLableMushafNavigationBarInclude);

        /** Initial State **/
        showBarDownOne();
        // Bar one is the browsing bar; its seek bar is not shown in this mode.
        seekBar.setVisibility(View.GONE);
        mainTitle.setTypeface(mFont);
        mainTitle.setText(resources.getString(R.string.similarities_mode));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) pageLabelRecognizerNav.setTextLocale(Locale.US);
        pageLabelRecognizerNav.setTypeface(Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ENGLISH));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) pageLabelMushafNav.setTextLocale(Locale.US);
        pageLabelMushafNav.setTypeface(Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ENGLISH));
        juzaaLabelRecognizerNav.setTypeface(mFont); surahLableRecognizerNav.setTypeface(mFont);
        surahLableMushafNav.setTypeface(mFont); juzaaLabelMushafNav.setTypeface(mFont);
        // The drawer cannot be swiped open; drawerMenu opens and closes it from the bar's buttons.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // Green is the icon for a page that is not bookmarked; showPage switches to white when the
        // page equals the saved bookmark.
        bookmarkBtn.setImageResource(R.mipmap.ic_bookmark_green);

        /** Init DrawerLayout Fragment Navigation **/
        initialNavigateFragment();

        /** Page Swap **/
        detector = new TouchScreenFilter(this, this);

        /** Init Tokens Tracking **/
        touchTokenFilter = new TouchTokenFilter(activity);

        /** Dialog **/
        wDialog = new WaitingDialog(this, resources);

        /** MP3 Player **/
        player = new MP3Player(this.activity);

        Log.e("###SIMILARITIES", "-Get SharedPreferencesIO_TMP");
        // Without extras the app goes to the logo screen through GOTO. An unexpected source
        // activity does too, but the action type below is still applied.
        if(bundle != null) {
            int extraActivityNumber = bundle.getInt(SysConstants.EXTRA_ACTIVITY_NUMBER);
            int extraActionType = bundle.getInt(SysConstants.EXTRA_ACTION_TYPE);
            if(extraActivityNumber != SysConstants.ACTIVITY_MODE_ID && extraActivityNumber != SysConstants.ACTIVITY_REGISTER_ID && extraActivityNumber != SysConstants.ACTIVITY_SEARCH_MODE_ID) new GOTO().logo(activity, context);

            // Normal and register both resume from the last saved position for this mode, and
            // bookmark opens at the saved bookmark. Search takes page, surah, ayah range and token
            // range straight from the extras. Any other type goes to the logo screen.
            if(extraActionType == SysConstants.ACTION_MODE_NORMAL_TYPE){
                /** Continue from Last Position in Mushaf Book **/
                activity.cPageIndex = new SharedPreferencesIO(context).getPageIndex(activity.activityMoedId);
                activity.cSurahIndex = new SharedPreferencesIO(context).getSurahIndex(activity.activityMoedId);
                activity.cJuzaaIndex = new SharedPreferencesIO(context).getJuzaaIndex(activity.activityMoedId);
            }
            else if(extraActionType == SysConstants.ACTION_MODE_BOOKMARK_TYPE){
                /** Open at the Bookmarked Position **/
                activity.cPageIndex = new SharedPreferencesIO(context).getBookmarkPageIndex(activity.activityMoedId);
                activity.cSurahIndex = new SharedPreferencesIO(context).getBookmarkSurahIndex(activity.activityMoedId);
                activity.cJuzaaIndex = new SharedPreferencesIO(context).getBookmarkJuzaaIndex(activity.activityMoedId);
            }
            else if(extraActionType == SysConstants.ACTION_REGISTER_TYPE){
                /** Continue from Last Position in Mushaf Book **/
                activity.cPageIndex = new SharedPreferencesIO(context).getPageIndex(activity.activityMoedId);
                activity.cSurahIndex = new SharedPreferencesIO(context).getSurahIndex(activity.activityMoedId);
                activity.cJuzaaIndex = new SharedPreferencesIO(context).getJuzaaIndex(activity.activityMoedId);
            }
            else if(extraActionType == SysConstants.ACTION_SEARCH_TYPE){
                // The mic stays disabled until colorizeSearchToknesList has coloured the search
                // hit, about eight seconds after the page shows.
                micBtn.setEnabled(false); micBtn.setClickable(true);

                /** Continue From Session Search in Mushaf Book **/
                activity.cPageIndex = bundle.getInt(SysConstants.EXTRA_PAGE_INDEX);
                activity.cSurahIndex = bundle.getInt(SysConstants.EXTRA_SURAH_INDEX);
                activity.cAyahFromIndex = bundle.getInt(SysConstants.EXTRA_AYAH_FROM_INDEX);
                activity.cAyahToIndex = bundle.getInt(SysConstants.EXTRA_AYAH_TO_INDEX);
                activity.cTokenFromIndex = bundle.getInt(SysConstants.EXTRA_TOKEN_FROM_INDEX);
                activity.cTokenToIndex = bundle.getInt(SysConstants.EXTRA_TOKEN_TO_INDEX);
                toPrint("ACTION_SEARCH_TYPE");
            }
            else new GOTO().logo(activity, context);
        }
        else{
            new GOTO().logo(activity, context);
        }
        Log.e("###SIMILARITIES", "-Get pageIndex: " + cPageIndex + " surahIndex: " + cSurahIndex + " juzaaIndex: " + cJuzaaIndex);

        // Clears the auto span so showPage works it out again for the new page.
        activity.autoSurahIndex = 0; activity.autoAyahFromIndex = 0; activity.autoAyahToIndex = 0;

        /** Set Item Index **/
        pageLabelRecognizerNav.setText(""); juzaaLabelRecognizerNav.setText(""); surahLableRecognizerNav.setText("");
        pageLabelMushafNav.setText(""); surahLableMushafNav.setText(""); juzaaLabelMushafNav.setText("");
        updateNavigateFragmentIndex(activity.cPageIndex, activity.cSurahIndex, activity.cJuzaaIndex);
        changePage(activity.cPageIndex);
    }
    private void setActions() {
        // Taps that would leave the page are ignored while a playback session is running.
        tutorialBtnActionBar.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if(isRunningService() == true) return;
                new  AppAnalytics().sendCurrentAction(activity, context, "Mus-haf", "Btn '" + "Tutorial" + "'");
                new GOTO().tutorial(activity, context, activityMoedId);
            }
        });
        // Toggles the bookmark for the current page, and only once page, juzaa and surah are all
        // known. On the bookmarked page, a tap clears all three stored values to 0 and shows the
        // green icon. On any other page, the current position replaces the bookmark and the white
        // icon shows. Example: with the bookmark at page 50, a tap on page 50 clears it and a tap
        // on page 12 moves it to 12.
        bookmarkBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if(activity.cPageIndex != 0 && activity.cJuzaaIndex != 0 && activity.cSurahIndex != 0){
                    if(activity.cPageIndex == new SharedPreferencesIO(context).getBookmarkPageIndex(activity.activityMoedId)){
                        bookmarkBtn.setImageResource(R.mipmap.ic_bookmark_green);
                        new SharedPreferencesIO(context).setBookmarkPageIndex(0, activity.activityMoedId);
                        new SharedPreferencesIO(context).setBookmarkJuzaaIndex(0, activity.activityMoedId);
                        new SharedPreferencesIO(context).setBookmarkSurahIndex(0, activity.activityMoedId);
                    }
                    else{
                        bookmarkBtn.setImageResource(R.mipmap.ic_bookmark_white);
                        new SharedPreferencesIO(context).setBookmarkPageIndex(activity.cPageIndex, activity.activityMoedId);
                        new SharedPreferencesIO(context).setBookmarkJuzaaIndex(activity.cJuzaaIndex, activity.activityMoedId);
                        new SharedPreferencesIO(context).setBookmarkSurahIndex(activity.cSurahIndex, activity.activityMoedId);
                        new  AppAnalytics().sendCurrentAction(activity, context, "Mus-haf", "Btn '" + "Bookmark" + "'",
                                "page: " + activity.cPageIndex + " surah: " + activity.cSurahIndex);
                    }
                }
            }
        });
        /** Menu Layout -> Navigation Bar 1 **/
        menuLayout.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { if(isRunningService() == true) return; drawerMenu(); } });
        // Every part of navigation bar one opens the index drawer, except while a session is
        // running.
        menuBtn.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { if(isRunningService() == true) return; drawerMenu(); } });
        pageLabelRecognizerNav.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { if(isRunningService() == true) return; drawerMenu();} });
        juzaaLabelRecognizerNav.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { if(isRunningService() == true) return; drawerMenu(); } });
        surahLableRecognizerNav.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { if(isRunningService() == true) return; drawerMenu(); } });
        /** Similarities Service in Navigation Bar 1 **/
        micBtn.setOnClickListener(new View.OnClickListener() {
            // The mic toggles a session: it starts one from the current selection or stops the
            // running one.
            @Override public void onClick(View v) {
                if(isRunningService() == false){
                    new AppAnalytics().sendCurrentAction(activity, context, "Mus-haf", "Btn " + "'Play Memorization mode'", "surah: " + activity.cSurahIndex + " ayah: " + activity.cAyahFromIndex + "-" + activity.cAyahToIndex);
                    startupService();
                }
                else killService();
            }
        });
        /** Similarities Service in Navigation Bar 2 **/
        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Pause and resume are told apart by the flags and by the icon id stored as the
                // button tag. The tag is null before showBarDownTwo sets it, and then neither
                // branch runs. Example: tag ic_pause while playing pauses, and tag ic_play while
                // paused resumes. The player callbacks then update the icon and flags.
                synchronized (activity){
                    if(activity.isForceStop == true) { killService(); return; }
                    if(isPlaying && !isPausePlayer && player != null && playBtn.getTag() != null && Integer.parseInt(playBtn.getTag().toString()) == R.mipmap.ic_pause){
                        Log.e("@playBtn", "pause: 1"); player.pause();
                        new  AppAnalytics().sendCurrentAction(activity, context, "Mus-haf", "Btn " + "'Pause Memorization mode'");
                    }
                    else if(!isPlaying && isPausePlayer && player != null && playBtn.getTag() != null && Integer.parseInt(playBtn.getTag().toString()) == R.mipmap.ic_play){
                        Log.e("@playBtn", "resume: 2"); player.resume();
                        new  AppAnalytics().sendCurrentAction(activity, context, "Mus-haf", "Btn " + "'Resume Memorization mode'");
                    }
                }
            }
        });
        stopBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                synchronized (activity){
                    killService();
                    new  AppAnalytics().sendCurrentAction(activity, context, "Mus-haf", "Btn " + "'Stop Memorization mode'");
                }
            }
        });
        // nextBtn steps the session one ayah back through previousVersePlayer; startService
        // disables this button at the range start to match.
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override  public void onClick(View v) {
                // A tap sets isDisableButton, and further taps are ignored until the verse
                // method's thread clears it a second later, or until killService or startupService
                // does.
                if(isDisableButton) return;
                activity.isDisableButton = true;
                if(activity.isForceStop) { killService(); return; }
                // Only the kill depends on the condition; previousVersePlayer on the same line
                // runs either way.
                if(activity.player != null && activity.player.isPlaying()) activity.player.kill(); previousVersePlayer();
                new  AppAnalytics().sendCurrentAction(activity, context, "Mus-haf", "Btn " + "'Previous Memorization mode'");
            }
        });
        // previousBtn steps the session one ayah forward through nextVersePlayer; startService
        // disables it at the range end.
        previousBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if(isDisableButton) return;
                activity.isDisableButton = true;
                if(activity.isForceStop) {  killService(); return; }
                if(activity.player != null && activity.player.isPlaying()) activity.player.kill(); nextVersePlayer();
                new  AppAnalytics().sendCurrentAction(activity, context, "Mus-haf", "Btn " + "'Next Memorization mode'");
            }
        });
    }
    /**
     * Toggles the index drawer on the start side, which follows the layout direction.
     */
    private void drawerMenu() {
        new AppAnalytics().sendCurrentAction(activity, context, "Mus-haf", "Btn " + "'Fahres'");
        if(drawerLayout.isDrawerOpen(Gravity.START)) drawerLayout.closeDrawer(Gravity.START);
        else drawerLayout.openDrawer(Gravity.START);
    }
    /**
     * @insatnce IndexFragment
     */
    private void initialNavigateFragment() {
        // Adds the index fragment into the drawer's container through the framework fragment
        // manager. setActivity gives it the mode id and this activity as its page listener.
        this.getSupportFragmentManager();
        FragmentTransaction fragmentTransection = this.getFragmentManager().beginTransaction();
        indexFragment = new IndexFragment();
        indexFragment.setActivity(activity.activityMoedId, this);
        fragmentTransection.add(R.id.mainLayoutIndexFragment, indexFragment);
        fragmentTransection.commit();
    }
    /**
     * Does nothing until the fragment has been created.
     */
    private void updateNavigateFragmentIndex(int pageIndex, int surahIndex, int juzaaIndex) { if(indexFragment != null) indexFragment.updateIndex(pageIndex, surahIndex, juzaaIndex); }
    /**
     * Called when the user settles on a page in the index. The drawer closes. Only a different
     * page or surah resets the selection, saves the position and loads the page; choosing the
     * current page and surah again changes nothing.
     */
    @Override public void onStopTrackingNavigatePage(final int pageIndex, final int surahIndex, final int juzaaIndex) {
        Log.e("###SIMILARITIES", "--onStopTrackingNavigatePage >> pageIndex: " + pageIndex + " surahIndex: " + surahIndex + " juzaaIndex: " + juzaaIndex);
        if(drawerLayout.isDrawerOpen(Gravity.START)) { drawerLayout.closeDrawer(Gravity.START); }
        if(!(activity.cPageIndex == pageIndex && activity.cSurahIndex == surahIndex)){
            /** Store Current Page and Surah Index to tmp values when change **/
            activity.cPageIndex = pageIndex; activity.cSurahIndex = surahIndex; activity.cJuzaaIndex = juzaaIndex;
            activity.cAyahFromIndex = 0; activity.cAyahToIndex = 0;
            activity.cTokenFromIndex = 0; activity.cTokenToIndex = 0;
            activity.autoSurahIndex = 0; activity.autoAyahFromIndex = 0; activity.autoAyahToIndex = 0;
            updateSharedPreferencesIOSurah(pageIndex, surahIndex, juzaaIndex);
            changePage(activity.cPageIndex);
        }
    }
    /**
     * @insatnce QuranPageThread
     * @param pageIndex
     */
    private void changePage(int pageIndex) {
        Log.e("###SIMILARITIES", "-changePage pageIndex:" + pageIndex);
        // Cancels any running load so only the newest request shows. The index is passed as text
        // because the task's parameter type is String.
        if(quranPageThread != null) { quranPageThread.cancel(true); } quranPageThread = new QuranPageThread(context);
        // Runs on the shared thread pool instead of the serial executor, so the load does not wait
        // behind other AsyncTasks such as the MP3 download.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) quranPageThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "" + pageIndex);
        else quranPageThread.execute("" + pageIndex);
    }
    /**
     * Builds the page from loaded tokens on the UI thread. It clears the old views, creates one
     * view per token at its page coordinates and marks search hits. Then it works out the default
     * surah and ayah span, hands the container to zoomInScale and saves the position. zoomInScale
     * itself posts twice, so it runs after this runnable has finished updating the selection it
     * reads.
     */
    private void showPage(final int pageIndex, final ArrayList<TokenBean> tokenBeans, final Bitmap quranBackgroundTmp) {
        mainLayoutQuranPage.post(new Runnable() {
            @Override public void run() {
                // The auto span and the accepted start are reset before the loop finds them again
                // for this page.
                synchronized (this) {
                    /** Set Token Findest to Default **/
                    activity.autoSurahIndex = 0;
                    activity.autoAyahFromIndex = 0;
                    activity.autoAyahToIndex = 0;
                    activity.latestAcceptedAyahFromIndex = 0;

                    /** Remove QuranBackground and Tokens **/
                    if (mainLayoutQuranPage != null && mainLayoutQuranPage.getChildCount() > 0) {
                        mainLayoutQuranPage.removeAllViews();
                    }
                    mainLayoutQuranPage.invalidate();
                    mainLayoutQuranPage.refreshDrawableState();
                    mainLayoutQuranPage.requestLayout();
                    // Size goes back to wrap content so the page is measured fresh; zoomInScale
                    // then sets the final size.
                    mainLayoutQuranPage.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    mainLayoutQuranPage.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) mainLayoutQuranPage.setBackground(null);
                    else mainLayoutQuranPage.setBackgroundDrawable(null);
                    mainLayoutQuranPage.invalidate();
                    // Touch tracking stays off while the views are rebuilt; zoomInScale turns it
                    // back on.
                    touchTokenFilter.setTracking(false);

                    ImageProcessing imageProcessing = new ImageProcessing();

                    new SoundUtil().pageFlip(context);
                    RelativeLayout imageTokensTmp = new RelativeLayout(activity);
                    activity.tokenImageViews = new ArrayList<TokenImageView>();
                    for (int i = 0; i < tokenBeans.size(); i++) {
                        TokenBean tokenBean = tokenBeans.get(i);
                        Bitmap bitmapImageToken = imageProcessing.toImage(tokenBean.getImageData());
                        // Each token is shown as a blackened copy; the colorizers later change
                        // alpha or tint on these views.
                        Bitmap bitmapBlackImageToken = new ColorizeTokens().bitmapBlack(bitmapImageToken);

                        /** Find Tokens **/
                        if (
                                tokenBean.getSurahIndex() == activity.cSurahIndex
                                        &&
                                        (tokenBean.getAyahIndex() == activity.cAyahFromIndex || tokenBean.getAyahIndex() == activity.cAyahToIndex)
                                        &&
                                        (activity.cTokenFromIndex <= tokenBean.getTokenIndex() && tokenBean.getTokenIndex() <= activity.cTokenToIndex)
                        ) {
                            // Marks a search hit, which needs three things: the selected surah, an
                            // ayah equal to either end of the range, and a token index inside the
                            // token range, ends included. An ayah strictly between the ends does
                            // not match. Example: surah 2, ayah 255 to 255, tokens 3 to 5 marks
                            // tokens 3, 4 and 5 of 2:255. With a token range of 0 to 0,
                            // colorizeSearchToknesList colours nothing.
                            tokenBean.setSearchToken(true);
                        }

                        // The tag below records the position as surah_ayah_token, for example
                        // 2_255_3.
                        ImageView quranTokenImageView = new AppCompatImageView(activity);
                        /** Set Position Index to Image Token Tag **/
                        quranTokenImageView.setTag(tokenBean.getSurahIndex() + "_" + tokenBean.getAyahIndex() + "_" + tokenBean.getTokenIndex());

                        /** Exceptions To Fix Top Token **/
                        if (i == 0 && tokenBean.getTop() > 100)
                            fixPositionTopToken(bitmapBlackImageToken, imageTokensTmp, activity.cPageIndex);

                        quranTokenImageView.setImageBitmap(bitmapBlackImageToken);

                        quranTokenImageView.setAlpha(0.99F);
                        // The view's size is the bitmap's own size and its margins are page
                        // coordinates, in unscaled pixels; the container's scale maps them to the
                        // screen.
                        RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(bitmapBlackImageToken.getWidth(), bitmapBlackImageToken.getHeight());
                        mParams.leftMargin = tokenBean.getLeft(); mParams.topMargin = tokenBean.getTop();
                        imageTokensTmp.addView(quranTokenImageView, mParams);

                        /** Find latest surah and Ayah Index To get All tokens of selected Surah **/
                        if (activity.cSurahIndex != 0 && activity.cSurahIndex == tokenBean.getSurahIndex() && activity.autoSurahIndex == 0 || (activity.cSurahIndex == 0 && activity.autoSurahIndex == 0)) {
                            // Picks the default span. The first token of the selected surah sets
                            // the surah and both ends; with no surah selected, the page's first
                            // token does. Each later token of that surah moves the end. Example:
                            // with nothing selected, a page holding 2:5 to 2:12 and then 3:1 to
                            // 3:3 gives surah 2, ayahs 5 to 12. A selected surah that is absent
                            // from the page leaves the span at 0.
                            activity.cSurahIndex = tokenBean.getSurahIndex();
                            activity.autoSurahIndex = tokenBean.getSurahIndex();
                            activity.autoAyahFromIndex = tokenBean.getAyahIndex();
                            activity.autoAyahToIndex = tokenBean.getAyahIndex();
                        }
                        if (activity.autoSurahIndex != 0 && activity.autoSurahIndex == tokenBean.getSurahIndex()) {
                            activity.autoAyahToIndex = tokenBean.getAyahIndex();
                        }
                        /** Exceptions To Fix End Token **/
                        if (tokenBeans.size() - 1 == i) {
                            // The last token gets a spacer when it sits above the bottom
                            // threshold: top below 530 for size "570", or below 710 for size
                            // "750".
                            if ((SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && tokenBean.getTop() < 530) || (SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && tokenBean.getTop() < 710))
                                fixPositionButtomToken(bitmapBlackImageToken, imageTokensTmp, activity.cPageIndex, tokenBean);
                        }
                        TokenImageView tokenImageView = new TokenImageView();
                        tokenImageView.setBitmap(bitmapBlackImageToken);
                        tokenImageView.setImageView(quranTokenImageView);
                        tokenImageView.setTokenBean(tokenBean);
                        activity.tokenImageViews.add(tokenImageView);
                    }
                    /** Groups **/
                    activity.quranBackground = quranBackgroundTmp;
                    activity.imageTokens = imageTokensTmp;
                    activity.cPageIndex = pageIndex;

                    /** Zoom **/
                    zoomInScale();

                    /** Update New Positions **/
                    activity.cSurahIndex = activity.autoSurahIndex;
                    // The selection becomes the span found above. A selection made before the
                    // load, such as a search's ayah, is replaced by the whole span of its surah on
                    // this page; the search tokens were already marked in the loop.
                    activity.cAyahFromIndex = activity.autoAyahFromIndex;
                    activity.cAyahToIndex = activity.autoAyahToIndex;
                    activity.latestAcceptedAyahFromIndex = activity.cAyahFromIndex;

                    // White icon when this page is the saved bookmark, green otherwise.
                    if(cPageIndex == new SharedPreferencesIO(context).getBookmarkPageIndex(activity.activityMoedId)) bookmarkBtn.setImageResource(R.mipmap.ic_bookmark_white);
                    else bookmarkBtn.setImageResource(R.mipmap.ic_bookmark_green);

                    if(activity.cJuzaaIndex == 0){
                        for(JuzaaBean juzaaBean : TempDataBase.getJuzaaBeans()){
                            // A juzaa of zero, as after a page turn, is found from the page
                            // number. Every juzaa whose start and end include the page overwrites
                            // the value, so the last match wins. Example: with ranges 1 to 21 and
                            // 22 to 41, page 22 gives juzaa 2.
                            if(activity.cPageIndex >= juzaaBean.getStartIndex() && activity.cPageIndex <= juzaaBean.getEndIndex()) activity.cJuzaaIndex = Integer.parseInt("" + juzaaBean.getJuzaaNumber());
                        }
                    }
                    // Saves the position and refreshes both bars' labels and the index fragment.
                    updateSharedPreferencesIOSurah(activity.cPageIndex, activity.cSurahIndex, activity.cJuzaaIndex);

                    // Hands the new token views to the touch filter before updateMeeningTafseerUI
                    // reconfigures it.
                    touchTokenFilter.trackingTokens(activity, context, activity.tokenImageViews, true);

                    toPrint("0000.ShowPageDONE");

                    // Applies the current meaning mode. With meanings shown, this also resets the
                    // selection to the auto span.
                    updateMeeningTafseerUI();

                    /** Colorize Search Tokens **/
                    colorizeSearchToknesList();

                    /** Enables Tutorial **/
                    if(new SharedPreferencesIO(context).isTutorialMode(activityMoedId) == false){
                        // The tutorial opens while SharedPreferencesIO reports tutorial mode off
                        // for this mode, but not during a session.
                        if(isRunningService() == false) new GOTO().tutorial(activity, context, activityMoedId);
                    }
                }
            }
        });
    }
    /**
     * Recolours the background according to the white-background preference. With white chosen,
     * the quran_background colour is swapped for white; otherwise white is swapped for
     * quran_background. The work is posted, so it runs after the caller's runnable.
     */
    private void changeQuranBackground() {
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                if (new SharedPreferencesIO(context).isQuranBackgroundWhiteApp() == true) {
                    activity.quranBackground = new ImageProcessing().changeColor(activity.quranBackground, ContextCompat.getColor(context, R.color.quran_background), ContextCompat.getColor(context, R.color.white));
                } else {
                    activity.quranBackground = new ImageProcessing().changeColor(activity.quranBackground, ContextCompat.getColor(context, R.color.white), ContextCompat.getColor(context, R.color.quran_background));
                }
                BitmapDrawable backgroundD = new BitmapDrawable(getResources(), activity.quranBackground);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mainLayoutQuranPage.setBackground(backgroundD);
                } else {
                    mainLayoutQuranPage.setBackgroundDrawable(new BitmapDrawable(resources, activity.quranBackground));
                }
            }
        });
    }
    /**
     * Adds an empty view, sized like the last token, nest pixels below it, so the container's
     * content reaches further down the page. For size "570" nest is 175 on pages 1 and 2 and 50
     * elsewhere; for size "750" it is 230 and 62. Any other size gives 0. Example: size "570",
     * page 10, last token top 400 puts the spacer at top 450.
     */
    private void fixPositionButtomToken(Bitmap bitmapBlackImageToken, RelativeLayout imageTokensTmp, final int pageIndex, TokenBean tokenBean) {
        ImageView quranTokenImageView = new AppCompatImageView(context);
        int nest = 0;
        if (SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && (pageIndex == 1 || pageIndex == 2)) nest = 175;
        else if (SysConstants.get_CURRENT_QURAN_SIZE().equals("570")) nest = 50;
        if (SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && (pageIndex == 1 || pageIndex == 2)) nest = 230;
        else if (SysConstants.get_CURRENT_QURAN_SIZE().equals("750")) nest = 62;

        RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(bitmapBlackImageToken.getWidth(), bitmapBlackImageToken.getHeight());
        mParams.leftMargin = tokenBean.getLeft(); mParams.topMargin = tokenBean.getTop() + nest;
        imageTokensTmp.addView(quranTokenImageView, mParams);
    }
    /**
     * Adds an empty view the size of the first token at the very top of the container, used when
     * the first token starts more than 100 pixels down. Its left margin is 330 on page 1 and 350
     * on page 2 for size "570", 430 and 465 for size "750", and 0 elsewhere.
     */
    private void fixPositionTopToken(Bitmap bitmapBlackImageToken, RelativeLayout imageTokensTmp, final int pageIndex) {
        int itemLeftMargin = 0;
        if (SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && pageIndex == 1) itemLeftMargin = 330;
        if (SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && pageIndex == 2) itemLeftMargin = 350;
        if (SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && pageIndex == 1) itemLeftMargin = 430;
        if (SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && pageIndex == 2) itemLeftMargin = 465;

        ImageView quranTokenImageView = new AppCompatImageView(context);
        RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(bitmapBlackImageToken.getWidth(), bitmapBlackImageToken.getHeight());
        mParams.leftMargin = itemLeftMargin; mParams.topMargin = 0;
        imageTokensTmp.addView(quranTokenImageView, mParams);
    }
    /**
     * Zoom In to All Device
     */
    private void zoomInScale() {
        // Fits the token container to the window. The page is hidden, its children are replaced by
        // the token container and its background is reset. The scale then comes from the drawer
        // size minus the two bars.
        drawerLayout.post(new Runnable() {
            @Override public void run() {
                mainLayoutQuranPage.post(new Runnable() {
                    @Override public void run() {
                        synchronized (this){
                            activity.mainLayoutQuranPage.setVisibility(RelativeLayout.GONE);

                            /** REMOVE TOKEN FROM QURAN BACKGROUND **/
                            if(mainLayoutQuranPage != null && mainLayoutQuranPage.getChildCount() > 0) { mainLayoutQuranPage.removeAllViews(); }
                            // changeQuranBackground posts its work, so the background is set after
                            // this runnable finishes.
                            changeQuranBackground();
                            mainLayoutQuranPage.addView(imageTokens);
                            /** END **/

                            FrameLayout statusBarMushafActivity  = (FrameLayout)findViewById(R.id.statusBarMushafActivity);
                            RelativeLayout downBarRecitationActivity  = (RelativeLayout)findViewById(R.id.navigationBarMushafActivity);
                            Log.e("###SIMILARITIES", "statusBarMushafActivity.getHeight: " + statusBarMushafActivity.getHeight());
                            Log.e("###SIMILARITIES", "navigationBarMushafActivity.getHeight: " + downBarRecitationActivity.getHeight());

                            drawerLayout.requestLayout();
                            mainLayoutQuranPage.requestLayout();
                            imageTokens.requestLayout();

                            // requestLayout only schedules a layout pass, so these heights are the
                            // sizes from the last completed layout.
                            double barsHeight  = statusBarMushafActivity.getHeight() + downBarRecitationActivity.getHeight();

                            double screenWidth     = drawerLayout.getWidth();
                            double screenHeight    = drawerLayout.getHeight();

                            double imageDisplayWidth;
                            // A zero-sized background falls back to the sizes from SysConstants,
                            // so the divisions below do not use a zero size taken from the bitmap.
                            if(activity.quranBackground.getWidth() == 0) imageDisplayWidth = SysConstants.FIX_QURAN_BACKGROUND_WIDTH();
                            else imageDisplayWidth = activity.quranBackground.getWidth();

                            double imageDisplayHeight;
                            if(activity.quranBackground.getHeight() == 0) imageDisplayHeight = SysConstants.FIX_QURAN_BACKGROUND_HEIGHT();
                            else imageDisplayHeight = activity.quranBackground.getHeight();

                            /** Padding For When ScreenWidth > ScreenHeight **/
                            int paddingHeight = 0;
                            // In landscape, the height is replaced by the height the page would
                            // have at full window width, which keeps its aspect ratio. Example:
                            // drawer 1920 by 1080 and image 600 by 900 give 1920 × 900 / 600 =
                            // 2880, taller than the window. paddingHeight is then (2880 − 1080) /
                            // 2 = 900, which is only logged.
                            if(screenWidth > screenHeight) {
                                activity.isLandscape = true;

                                double screenHeightTmp = screenWidth * imageDisplayHeight / imageDisplayWidth;
                                paddingHeight = (int)(screenHeightTmp - screenHeight) / 2;
                                screenHeight = screenHeightTmp;
                            }
                            else activity.isLandscape = false;

                            /** Bars **/
                            screenHeight -= barsHeight;

                            Log.e("###SIMILARITIES", "**********************************************************");
                            Log.e("###SIMILARITIES", "screenWidth: " + screenWidth);
                            Log.e("###SIMILARITIES", "screenHeight: " + screenHeight);
                            Log.e("###SIMILARITIES", "paddingHeight: " + paddingHeight);
                            Log.e("###SIMILARITIES", "imageDisplayWidth: " + imageDisplayWidth);
                            Log.e("###SIMILARITIES", "imageDisplayHeight: " + imageDisplayHeight);

                            // Separate X and Y scales stretch the page to the available area, so
                            // the new size equals that area. Example: portrait drawer 1080 by
                            // 1920, bars 320, image 600 by 900 give height 1600, scaleX 1.8 and
                            // scaleY about 1.78, for a new size of 1080 by 1600.
                            float scaleX = (float)screenWidth / (float)imageDisplayWidth;
                            float scaleY = (float)screenHeight / (float)imageDisplayHeight;

                            float newImageDisplayWidth = (float)imageDisplayWidth * scaleX;
                            float newImageDisplayHeight = (float)imageDisplayHeight * scaleY;

                            Log.e("###SIMILARITIES", "newImageDisplayWidth: " + newImageDisplayWidth);
                            Log.e("###SIMILARITIES", "newImageDisplayHeight: " + newImageDisplayHeight);

                            Log.e("###SIMILARITIES", "scaleX " + scaleX + "=== " +  newImageDisplayWidth);
                            Log.e("###SIMILARITIES", "scaleY " + scaleY + "=== " +  newImageDisplayHeight);

                            // Scaling the container scales every token view and margin inside it
                            // by the same factors.
                            imageTokens.setScaleX(scaleX);
                            imageTokens.setScaleY(scaleY);

                            // The page view and the container both take the scaled size as their
                            // layout size.
                            mainLayoutQuranPage.getLayoutParams().width  = (int)newImageDisplayWidth;
                            mainLayoutQuranPage.getLayoutParams().height = (int)newImageDisplayHeight;

                            imageTokens.getLayoutParams().width  = (int)newImageDisplayWidth;
                            imageTokens.getLayoutParams().height = (int)newImageDisplayHeight;

                            ViewGroup.MarginLayoutParams imageTokensParams = (ViewGroup.MarginLayoutParams) imageTokens.getLayoutParams();

                            mainLayoutQuranPage.setGravity(Gravity.CENTER);
                            mainLayoutQuranPage.requestLayout();

                            imageTokens.setGravity(Gravity.CENTER);
                            imageTokens.requestLayout();

                            // Corrections for shrunk size "750" pages, width first. p is a tenth
                            // of the window width: the width grows by p and the left margin
                            // shrinks by p/4, both truncated to int by the compound assignment.
                            // Example: width 720 gives p 72, so the width grows by 72 and the left
                            // margin drops by 18.
                            if(scaleX < 1 && SysConstants.get_CURRENT_QURAN_SIZE().equals("750")){
                                double p =  (screenWidth / 10);

                                imageTokensParams.width += p;
                                imageTokensParams.leftMargin -= p / 4;
                            }
                            // Height correction: p is the height lost to scaling. Example: height
                            // 900 and scaleY 0.9 give p 90; the height grows by 112, truncated
                            // from 112.5, and the top and bottom margins each drop by 62, from
                            // 62.07.
                            if(scaleY < 1 && SysConstants.get_CURRENT_QURAN_SIZE().equals("750")){
                                double p =  screenHeight * (1 - scaleY);

                                imageTokensParams.height += 1.25 * p;
                                imageTokensParams.topMargin -= p / 1.45;
                                imageTokensParams.bottomMargin -= p / 1.45;
                            }

                            imageTokens.requestLayout();
                            imageTokens.invalidate();
                            mainLayoutQuranPage.invalidate();

                            mainLayoutQuranPage.setPadding(0, 0, 0, 0);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) mainLayoutQuranPage.setPaddingRelative(0, 0, 0, 0);

                            imageTokens.setPadding(0, 0, 0, 0);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) imageTokens.setPaddingRelative(0, 0, 0, 0);

                            // The page is shown again only after its sizes and margins are set, so
                            // the unscaled layout is never visible.
                            activity.mainLayoutQuranPage.setVisibility(RelativeLayout.VISIBLE);

                            imageTokens.invalidate();
                            mainLayoutQuranPage.invalidate();
                            imageTokens.requestLayout();
                            mainLayoutQuranPage.requestLayout();

                            Log.e("###SIMILARITIES", "imageTokens params: (" + imageTokensParams.leftMargin + "," + imageTokensParams.topMargin + "," + imageTokensParams.rightMargin + "," + imageTokensParams.bottomMargin + ")" );

                            // Tracking comes back only when meanings are hidden, and the token
                            // views are enabled for touch again.
                            touchTokenFilter.setTracking(activity.isShowMenning ? false : true);
                            setEnableImageViews(true);

                            // nextPlayer sets this flag before turning the page, so the next
                            // session starts once the new page is laid out; startupService clears
                            // the flag.
                            if(activity.isAutoStartup == true) {
                                new AppAnalytics().sendCurrentAction(activity, context, "Mus-haf", "Btn " + "'Auto Play Memorization mode'", "surah: " + activity.cSurahIndex + " ayah: " + activity.cAyahFromIndex + "-" + activity.cAyahToIndex);
                                startupService();
                            }
                        }
                    }
                });
            }
        });
    }
    /**
     * Colours search hits two seconds after the page shows, then enables the mic six seconds after
     * that.
     */
    private void colorizeSearchToknesList(){
        // Nothing is coloured unless a token range came from a search. A 0 at either end means
        // there was no search; with nothing to colour the mic is enabled at once.
        if(activity.cTokenFromIndex == 0 || activity.cTokenToIndex == 0 || activity.tokenImageViews == null || activity.tokenImageViews.isEmpty()) {
            micBtn.setEnabled(true); micBtn.setClickable(true);
            return;
        }
        // The delay counts from the post in showPage. Tokens marked as search tokens get the
        // sienna effect on their existing views.
        mainLayoutQuranPage.postDelayed(new Runnable() {
            @Override public void run() {
                for (TokenImageView tokenImageView : activity.tokenImageViews) {
                    if(tokenImageView.getTokenBean().isSearchToken()){
                        new ColorizeTokens().bitmapSiennaEffect(tokenImageView);
                    }
                }
                micBtn.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        micBtn.setEnabled(true);
                        micBtn.setClickable(true);
                    }
                }, 6000);
            }
        }, 2000);
    }

    /**
     * Redraws the current page without rebuilding its tokens: the existing views move from the old
     * container into a new one at their page coordinates, and reZoomInScale scales it. refreshUI
     * uses this when no load is running.
     */
    private void reShowPage(final int pageIndex, final ArrayList<TokenBean> tokenBeans, final Bitmap quranBackgroundTmp){
        mainLayoutQuranPage.post(new Runnable() {
            @Override public void run() {
                /** IMG Position **/
                synchronized (this) { /** Remove Token Images **/ if (imageTokens != null && imageTokens.getChildCount() > 0) {
                    // The views must leave the old container first, because a view that already
                    // has a parent cannot be added to another container.
                    imageTokens.removeAllViews();
                }
                    imageTokens.invalidate();
                    imageTokens.refreshDrawableState();
                    imageTokens.requestLayout();

                /** Remove QuranBackground and Tokens **/
                    if (mainLayoutQuranPage != null && mainLayoutQuranPage.getChildCount() > 0) {
                    mainLayoutQuranPage.removeAllViews();
                }
                    mainLayoutQuranPage.invalidate();
                    mainLayoutQuranPage.refreshDrawableState();
                    mainLayoutQuranPage.requestLayout();
                    mainLayoutQuranPage.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    mainLayoutQuranPage.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) mainLayoutQuranPage.setBackground(null);
                    else mainLayoutQuranPage.setBackgroundDrawable(null);
                    mainLayoutQuranPage.invalidate();

                    ImageProcessing imageProcessing = new ImageProcessing();


                    RelativeLayout imageTokensTmp = new RelativeLayout(activity);
                    for (int i = 0; i < tokenImageViews.size(); i++) {
                        TokenImageView tokenImageView = tokenImageViews.get(i);
                        // The view is reused, so its colour, alpha and enabled state from before
                        // the refresh carry over.
                        ImageView quranTokenImageViewTmp = tokenImageView.getImageView();

                        TokenBean tokenBean = tokenImageView.getTokenBean();
                        // Only the decoded bitmap's size is needed here, for the layout parameters
                        // and the spacers.
                        Bitmap bitmapImageToken = imageProcessing.toImage(tokenBean.getImageData());

                    /* Exceptions To Fix Top Token */
                        if (i == 0 && tokenBean.getTop() > 100) {
                            fixPositionTopToken(bitmapImageToken, imageTokensTmp, activity.cPageIndex);
                        }
                        RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(bitmapImageToken.getWidth(), bitmapImageToken.getHeight());
                        mParams.leftMargin = tokenBean.getLeft(); mParams.topMargin = tokenBean.getTop();
                        imageTokensTmp.addView(quranTokenImageViewTmp, mParams);

                    /* Exceptions To Fix End Token */
                        if (tokenBeans.size() - 1 == i) {
                            if ((SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && tokenBean.getTop() < 530) || (SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && tokenBean.getTop() < 710)) {
                                fixPositionButtomToken(bitmapImageToken, imageTokensTmp, activity.cPageIndex, tokenBean);
                            }
                        }
                    }

                    /** Groups **/
                    activity.quranBackground = quranBackgroundTmp; activity.imageTokens = imageTokensTmp; activity.cPageIndex = pageIndex;

                    /** Zoomming **/
                    reZoomInScale();

                    toPrint("0000.ShowPageDONE");
                }
            }
        });
    }
    /**
     * Zoom In to All Device
     */
    private void reZoomInScale() {
        // Same sizing as zoomInScale, but it leaves touch tracking, view enabling and auto-start
        // alone, so a refresh during a session neither restarts nor re-enables anything.
        drawerLayout.post(new Runnable() {
            @Override public void run() {
                mainLayoutQuranPage.post(new Runnable() {
                    @Override public void run() {
                        synchronized (this) {
                            activity.mainLayoutQuranPage.setVisibility(RelativeLayout.GONE);

                            /** REMOVE TOKEN FROM QURAN BACKGROUND **/
                            if (mainLayoutQuranPage != null && mainLayoutQuranPage.getChildCount() > 0) {
                                mainLayoutQuranPage.removeAllViews();
                            }
                            changeQuranBackground();

                            mainLayoutQuranPage.addView(imageTokens);
                            /** END **/

                            FrameLayout statusBarMushafActivity = (FrameLayout) findViewById(R.id.statusBarMushafActivity);
                            RelativeLayout downBarRecitationActivity = (RelativeLayout) findViewById(R.id.navigationBarMushafActivity);
                            Log.e("###SIMILARITIES", "statusBarMushafActivity.getHeight: " + statusBarMushafActivity.getHeight());
                            Log.e("###SIMILARITIES", "downBarRecitationActivity.getHeight: " + downBarRecitationActivity.getHeight());

                            drawerLayout.requestLayout();
                            mainLayoutQuranPage.requestLayout();
                            imageTokens.requestLayout();

                            double barsHeight = statusBarMushafActivity.getHeight() + downBarRecitationActivity.getHeight();

                            double screenWidth = drawerLayout.getWidth();
                            double screenHeight = drawerLayout.getHeight();

                            double imageDisplayWidth;
                            if (activity.quranBackground.getWidth() == 0)
                                imageDisplayWidth = SysConstants.FIX_QURAN_BACKGROUND_WIDTH();
                            else imageDisplayWidth = activity.quranBackground.getWidth();

                            double imageDisplayHeight;
                            if (activity.quranBackground.getHeight() == 0)
                                imageDisplayHeight = SysConstants.FIX_QURAN_BACKGROUND_HEIGHT();
                            else imageDisplayHeight = activity.quranBackground.getHeight();

                            /** Padding For When ScreenWidth > ScreenHeight **/
                            int paddingHeight = 0;
                            if (screenWidth > screenHeight) {
                                activity.isLandscape = true;

                                double screenHeightTmp = screenWidth * imageDisplayHeight / imageDisplayWidth;
                                paddingHeight = (int) (screenHeightTmp - screenHeight) / 2;
                                screenHeight = screenHeightTmp;
                            } else activity.isLandscape = false;

                            /** Bars **/
                            screenHeight -= barsHeight;

                            Log.e("###SIMILARITIES", "**********************************************************");
                            Log.e("###SIMILARITIES", "screenWidth: " + screenWidth);
                            Log.e("###SIMILARITIES", "screenHeight: " + screenHeight);
                            Log.e("###SIMILARITIES", "paddingHeight: " + paddingHeight);
                            Log.e("###SIMILARITIES", "imageDisplayWidth: " + imageDisplayWidth);
                            Log.e("###SIMILARITIES", "imageDisplayHeight: " + imageDisplayHeight);

                            float scaleX = (float) screenWidth / (float) imageDisplayWidth;
                            float scaleY = (float) screenHeight / (float) imageDisplayHeight;

                            float newImageDisplayWidth = (float) imageDisplayWidth * scaleX;
                            float newImageDisplayHeight = (float) imageDisplayHeight * scaleY;

                            Log.e("###SIMILARITIES", "newImageDisplayWidth: " + newImageDisplayWidth);
                            Log.e("###SIMILARITIES", "newImageDisplayHeight: " + newImageDisplayHeight);

                            Log.e("###SIMILARITIES", "scaleX " + scaleX + "=== " + newImageDisplayWidth);
                            Log.e("###SIMILARITIES", "scaleY " + scaleY + "=== " + newImageDisplayHeight);

                            imageTokens.setScaleX(scaleX);
                            imageTokens.setScaleY(scaleY);

                            mainLayoutQuranPage.getLayoutParams().width = (int) newImageDisplayWidth;
                            mainLayoutQuranPage.getLayoutParams().height = (int) newImageDisplayHeight;

                            imageTokens.getLayoutParams().width = (int) newImageDisplayWidth;
                            imageTokens.getLayoutParams().height = (int) newImageDisplayHeight;

                            ViewGroup.MarginLayoutParams imageTokensParams = (ViewGroup.MarginLayoutParams) imageTokens.getLayoutParams();

                            mainLayoutQuranPage.setGravity(Gravity.CENTER);
                            mainLayoutQuranPage.requestLayout();

                            imageTokens.setGravity(Gravity.CENTER);
                            imageTokens.requestLayout();

                            if (scaleX < 1 && SysConstants.get_CURRENT_QURAN_SIZE().equals("750")) {
                                double p = (screenWidth / 10);

                                imageTokensParams.width += p;
                                imageTokensParams.leftMargin -= p / 4;
                            }
                            if (scaleY < 1 && SysConstants.get_CURRENT_QURAN_SIZE().equals("750")) {
                                double p = screenHeight * (1 - scaleY);

                                imageTokensParams.height += 1.25 * p;
                                imageTokensParams.topMargin -= p / 1.45;
                                imageTokensParams.bottomMargin -= p / 1.45;
                            }

                            imageTokens.requestLayout();
                            imageTokens.invalidate();
                            mainLayoutQuranPage.invalidate();

                            mainLayoutQuranPage.setPadding(0, 0, 0, 0);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                                mainLayoutQuranPage.setPaddingRelative(0, 0, 0, 0);

                            imageTokens.setPadding(0, 0, 0, 0);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                                imageTokens.setPaddingRelative(0, 0, 0, 0);

                            activity.mainLayoutQuranPage.setVisibility(RelativeLayout.VISIBLE);
                            imageTokens.invalidate();
                            mainLayoutQuranPage.invalidate();
                            imageTokens.requestLayout();
                            mainLayoutQuranPage.requestLayout();
                        }
                    }
                });
            }
        });
    }

    /**
     * Enables or disables every token view on the UI thread; views already in the wanted state are
     * skipped.
     */
    private synchronized void setEnableImageViews(final boolean b) {
        mainLayoutQuranPage.post(new Runnable() {
            @Override public void run() {
                synchronized (activity){
                    if(activity.tokenImageViews != null && activity.tokenImageViews.size() > 0){
                        for(TokenImageView tmp : tokenImageViews) {
                            if(tmp.getImageView().isEnabled() != b) tmp.getImageView().setEnabled(b);
                        }
                    }
                }
            }
        });
    }
    /**
     * Saves page, surah and juzaa for this mode and shows them in both navigation bars. It also
     * keeps them as the fallback for goToFirstPage and moves the index fragment to them.
     */
    private void updateSharedPreferencesIOSurah(int pageIndex, int surahIndex, int juzaaIndex) {
        Log.e("###SIMILARITIES", "SET --SharedPreferencesIO_TMP >> pageIndex: " + pageIndex + " surahIndex: " + surahIndex + " juzaaIndex: " + juzaaIndex);
        /** Continue from Last Position in Mushaf Book **/
        new SharedPreferencesIO(context).setPageIndex(pageIndex, activity.activityMoedId);
        new SharedPreferencesIO(context).setSurahIndex(surahIndex, activity.activityMoedId);
        new SharedPreferencesIO(context).setJuzaaIndex(juzaaIndex, activity.activityMoedId);
        /** Set Item Index **/
        pageLabelRecognizerNav.setText(String.valueOf(pageIndex));
        // Juzaa and surah names come from the translate helpers using the current resources, so
        // they follow the locale.
        juzaaLabelRecognizerNav.setText(new JuzaaTranslate().getJuzaaName(juzaaIndex, "", resources) + "");
        surahLableRecognizerNav.setText(new SurahTranslate().getSurahName(surahIndex, "", resources) + "");

        /** Set Item Index **/
        pageLabelMushafNav.setText(String.valueOf(pageIndex));
        juzaaLabelMushafNav.setText(new JuzaaTranslate().getJuzaaName(juzaaIndex, "", resources) + "");
        surahLableMushafNav.setText(new SurahTranslate().getSurahName(surahIndex, "", resources) + "");

        tmpPageIndex = pageIndex;
        tmpJuzaaIndex = juzaaIndex;
        tmpSurahIndex = surahIndex;
        updateNavigateFragmentIndex(pageIndex, surahIndex, juzaaIndex);
    }
    /**
     * Handles a load that came back without tokens by showing the timed-out alert and falling
     * back. If an earlier position was saved, the fields return to it without a reload, so the
     * screen keeps showing that page. Otherwise page 1, surah 1 and juzaa 1 are loaded.
     */
    private void goToFirstPage() {
        final ErrorAlert error = new ErrorAlert(); error.show(activity, resources, resources.getString(R.string.connection_timed_out));

        /** Continue from Last Scroll Stopped index Position **/
        if(activity.tmpPageIndex != 0 && activity.tmpJuzaaIndex != 0 && activity.tmpSurahIndex != 0) {
            activity.cPageIndex = activity.tmpPageIndex;
            activity.cSurahIndex = activity.tmpSurahIndex;
            activity.cJuzaaIndex = activity.tmpJuzaaIndex;
        }
        /** Go to First page **/
        else {
            activity.cPageIndex = 1;
            activity.cSurahIndex = 1;
            activity.cJuzaaIndex = 1;
        }

        // The selection and the search range are cleared in both cases.
        activity.cAyahFromIndex = 0;
        activity.cAyahToIndex = 0;
        activity.cTokenFromIndex = 0;
        activity.cTokenToIndex = 0;
        activity.autoSurahIndex = 0;
        activity.autoAyahFromIndex = 0;
        activity.autoAyahToIndex = 0;
        updateSharedPreferencesIOSurah(activity.cPageIndex, activity.cSurahIndex, activity.cJuzaaIndex);
        if(activity.tmpPageIndex == 0 || activity.tmpJuzaaIndex == 0 || activity.tmpSurahIndex == 0) changePage(activity.cPageIndex);
    }
    /**
     * @insatnce TOUCH FILTER 1. SWIPE 2. TAP
     */
    @Override public boolean dispatchTouchEvent(MotionEvent event) {
        // Swipes are detected only while the drawer is closed and no session bar is shown; the
        // event always continues to normal dispatch.
        if(!drawerLayout.isDrawerOpen(Gravity.START) && !mianLayoutNavigationBarTwo.isShown()) { detector.onTouchEvent(event);}
        return super.dispatchTouchEvent(event);
    }
    /**
     * @insatnce SWIPE PAGE
     * @param dir
     */
    @Override public void onSwipe(int dir) {
        // Uses TouchScreenFilter's direction codes: 1 and 2 toggle the meanings in portrait, 3
        // turns to the previous page and 4 to the next. Nothing happens while the drawer is open
        // or a session is running.
        Log.e("###SIMILARITIES", "onSwipe");
        if(drawerLayout.isDrawerOpen(Gravity.START)) { return; }

        if(isRunningService()) return;
        switch (dir) {
            case 1: if(!activity.isLandscape) { showOrHideMeeningUI(); } break;
            case 2: if(!activity.isLandscape) { showOrHideMeeningUI(); } break;
            case 3: previousPage(); break;
            case 4: nextPage(); break;

        }

    }
    @Override public void onDoubleTap() { Log.e("###SIMILARITIES", "onDoubleTap"); }
    @Override public void onSingleTap() { Log.e("###SIMILARITIES", "onSingleTap"); }
    /**
     * @insatnce PAGE SWAP
     */
    private synchronized void previousPage() {
        // Stays put on page 1. Surah, juzaa, selection and auto span are cleared, so showPage
        // picks the page's first surah and works out the juzaa.
        if(activity.cPageIndex > 1){
            activity.cPageIndex -= 1;
            activity.cSurahIndex = 0;
            activity.cJuzaaIndex = 0;
            activity.cAyahFromIndex = 0;
            activity.cAyahToIndex = 0;
            activity.cTokenFromIndex = 0;
            activity.cTokenToIndex = 0;
            activity.autoSurahIndex = 0;
            activity.autoAyahFromIndex = 0;
            activity.autoAyahToIndex = 0;
            changePage(activity.cPageIndex);
        }
    }
    private synchronized void nextPage() {
        // Stops at QURAN_PAGES_SIZE and clears the same fields as previousPage.
        if(activity.cPageIndex < SysConstants.QURAN_PAGES_SIZE){
            activity.cPageIndex += 1;
            activity.cSurahIndex = 0;
            activity.cJuzaaIndex = 0;
            activity.cAyahFromIndex = 0;
            activity.cAyahToIndex = 0;
            activity.cTokenFromIndex = 0;
            activity.cTokenToIndex = 0;
            activity.autoSurahIndex = 0;
            activity.autoAyahFromIndex = 0;
            activity.autoAyahToIndex = 0;
            changePage(activity.cPageIndex);
        }
    }
    /**
     * A range dragged on the page becomes the selection. The search token range is cleared so the
     * next page build marks no hits, and the start is kept as the accepted start for
     * startupService.
     */
    @Override public void onStopTrackingVersesTouch(int surahIndex, int ayahFromIndex, int ayahToIndex) {
        Log.e("###SIMILARITIES", "--onStopTrackingVersesTouch, surahIndex: " + surahIndex + " ayahFromIndex: " + ayahFromIndex + " ayahToIndex: " + ayahToIndex);

        /** Store Current Page and Surah Index to tmp values when change **/
        activity.cSurahIndex = surahIndex; activity.cAyahFromIndex = ayahFromIndex; activity.cAyahToIndex = ayahToIndex;

        activity.cTokenFromIndex = 0;
        activity.cTokenToIndex = 0;
        activity.latestAcceptedAyahFromIndex = ayahFromIndex;
        updateSharedPreferencesIOSurah(activity.cPageIndex, surahIndex, activity.cJuzaaIndex);
    }
    /**
     * Logs the whole position and playback state under one heading.
     */
    private void toPrint(String prefix){
        Log.e("###SIMILARITIES",
                "******************************:   " + prefix +
                        "\n ******************************\n ******************************\n ******************************\n ******************************\n " +
                        " cPageIndex: " + activity.cPageIndex +
                        " cSurahIndex: " + activity.cSurahIndex +
                        "\n cAyahFromIndex: " + activity.cAyahFromIndex +
                        " cAyahToIndex: " + activity.cAyahToIndex +
                        " cTokenFromIndex: " + activity.cTokenFromIndex +
                        " cTokenToIndex: " + activity.cTokenToIndex +
                        "\n latestAcceptedAyahFromIndex: " + activity.latestAcceptedAyahFromIndex +
                        " actualAyahIndex: " + activity.actualAyahIndex +
                        " currentAyahIndex: " + activity.currentAyahIndex +
                        "\n cJuzaaIndex: " + activity.cJuzaaIndex +
                        "\n autoSurahIndex: " + activity.autoSurahIndex +
                        " autoAyahFromIndex: " + activity.autoAyahFromIndex +
                        " autoAyahToIndex: " + activity.autoAyahToIndex +
                        "\n ******************************" +
                        "\n ****************************** isForceStop: " + activity.isForceStop +
                        "\n countResult: " + activity.countResult +
                        " countStop: " + activity.countStop +
                        " isLastItem: " + activity.isLastItem +
                        " showVerse: " + activity.showVerse +
                        " cAyahFromIndex: " + activity.cAyahFromIndex
        );
    }
    /**
     * Flips the meaning mode and applies it again.
     */
    private void showOrHideMeeningUI() {
        activity.isShowMenning = !isShowMenning;
        updateMeeningTafseerUI();
    }
    /**
     * With meanings shown: tracking off, similarities popup on, and the selection reset to the
     * page's auto span. With meanings hidden: popup off and tracking on. Both paths then show bar
     * one and recolour the verses.
     */
    private void updateMeeningTafseerUI() {
        if(activity.isShowMenning){
            touchTokenFilter.trackingTokens(activity, context, activity.tokenImageViews, false);
            touchTokenFilter.setTracking(false);
            new Popup().similarities(activity, activity.tokenImageViews,  true);
            Log.e("@updateMeeningTafseerUI", "autoSurahIndex: " + activity.autoSurahIndex + " autoAyahFromIndex: " + activity.autoAyahFromIndex + " autoAyahToIndex: " + activity.autoAyahToIndex);
            activity.cSurahIndex = activity.autoSurahIndex; activity.cAyahFromIndex = activity.autoAyahFromIndex; activity.cAyahToIndex = activity.autoAyahToIndex;
            activity.latestAcceptedAyahFromIndex = activity.cAyahFromIndex;
            showBarDownOne();
        }
        else{
            new Popup().similarities(activity, activity.tokenImageViews, false);
            touchTokenFilter.trackingTokens(activity, context, activity.tokenImageViews, true);
            touchTokenFilter.setTracking(true);
            showBarDownOne();
        }
        new ColorizeVerses().verseAlphaDarkAndFToken(activity.tokenImageViews);

    }
    /**
     * Starts a session from the selection; surah, start and end must all be non-zero, otherwise an
     * error asks the user to select verses first. The work runs on a new thread. It turns tracking
     * and views off, starts the download task, shows bar two, lightens the verses and hands the
     * first verse to startService.
     */
    private void startupService(){
        activity.isForceStop = false;  activity.isPlaying = false; activity.isPausePlayer = false; activity.isAutoStartup = false; activity.isLastItem = false; activity.showVerse = false; activity.isDisableButton = false;
        // The start goes back to the accepted start, which showPage, nextSurah, the touch callback
        // and the meaning mode keep up to date.
        activity.cAyahFromIndex = latestAcceptedAyahFromIndex;
        toPrint("00.startupService");
        if(activity.cSurahIndex != 0 && activity.cAyahToIndex != 0 && activity.cAyahFromIndex != 0){
            // Reapplies the meaning mode before the session starts; with meanings shown this also
            // resets the range to the auto span.
            updateMeeningTafseerUI();
            new Thread() {
                @Override public void run() {
                    touchTokenFilter.setTracking(false);
                    setEnableImageViews(false);

                    toPrint("01.downloadMp3");
                    // Any previous download task is cancelled before a new one fetches the range.
                    if(activity.downloadMp3Thread != null) activity.downloadMp3Thread.cancel(true);
                    activity.downloadMp3Thread = new DownloadMp3Thread(context);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) activity.downloadMp3Thread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    else activity.downloadMp3Thread.execute();

                    if(activity.wDialog != null) activity.wDialog.loading();
                    // The two-second wait below happens only when the page's first token belongs
                    // to the start verse of the selected surah.
                    TokenBean tokenBean = activity.tokenImageViews.get(0).getTokenBean();
                    if(tokenBean != null && tokenBean.getSurahIndex() == activity.cSurahIndex && tokenBean.getAyahIndex() == activity.cAyahFromIndex){
                        try { Thread.sleep(2000); } catch (InterruptedException e) { e.printStackTrace(); }
                    }

                    showBarDownTwo();

                    // Every verse is lightened; startService and onMp3StartPlayer then mark the
                    // current one.
                    new ColorizeVerses().versesAlphaLightAndBlack(activity.tokenImageViews);

                    toPrint("02.startService");
                    // Only the first verse is started here; later verses follow from
                    // onMp3EndPlayer through nextPlayer.
                    startService(null, null, null, activity.cSurahIndex, activity.cAyahFromIndex, activity.cPageIndex);
                }
            }.start();
        }
        else{
            new  AppAnalytics().sendCurrentAction(activity, context, "Mus-haf", "Error Memorization mode", "Error: select_ayat_first");
            ErrorAlert error = new ErrorAlert(); error.show(activity, resources, resources.getString(R.string.select_ayat_first));
        }

    }
    /**
     * Plays one verse on a new thread. It lightens neighbouring verses inside the range, has the
     * player prepare the verse and sets the verse buttons by position. Playback itself starts
     * later, in onMp3Duration.
     */
    private void startService(String token, String ayah, String surah, final int surahIndex, final int ayahIndex, final int p) {
        new Thread() {
            @Override public void run() {
                if(activity.isForceStop == true){ killService(); return; }
                if(activity.player != null && activity.player.isPlaying()) { activity.player.kill(); }

                // currentAyahIndex is set first, because nextPlayer, the verse buttons and
                // onMp3StartPlayer all step from it.
                activity.currentAyahIndex = ayahIndex;
                Log.e("###SIMILARITIES", "starService ?? surahIndex: " + surahIndex + " ayahIndex: " + ayahIndex + " pageIndex: " + p + " reciterId: " + reciterId);

                // Example: a range of 3 to 6 while playing 5 lightens 4 and 6; at 3, only 4 is
                // lightened.
                if(activity.cAyahFromIndex <= ayahIndex - 1){
                    new ColorizeVerses().verseAlphaLight(activity.cSurahIndex, ayahIndex - 1, ayahIndex - 1, activity.tokenImageViews);
                }
                if(activity.cAyahToIndex >= ayahIndex + 1){
                    new ColorizeVerses().verseAlphaLight(activity.cSurahIndex, ayahIndex + 1, ayahIndex + 1, activity.tokenImageViews);
                }

                player.initPlayerVerseByReciter(context, surahIndex, ayahIndex);

                // nextBtn is disabled at the range start and previousBtn at the range end,
                // matching the direction each one steps. Example: a range of 3 to 6 at ayah 3
                // disables nextBtn only.
                if(activity.currentAyahIndex == activity.cAyahFromIndex) setNextPlayerBtn(false);
                else  setNextPlayerBtn(true);

                if(activity.currentAyahIndex == activity.cAyahToIndex) setPreviousPlayerBtn(false);
                else  setPreviousPlayerBtn(true);
            }
        }.start();
    }
    /**
     * Ends a session. It sets the flag that stops the chain and the download loop, kills the
     * player and re-enables the token views. Then it darkens the range, resets the icons, brings
     * back bar one and applies the meaning mode again.
     */
    private void killService() {
        activity.isForceStop = true;
        // setTracking on this line runs whether or not a player exists, and tracking returns only
        // when meanings are hidden.
        if(activity.player != null) activity.player.kill(); activity.touchTokenFilter.setTracking(activity.isShowMenning ? false : true);
        setEnableImageViews(true);
        activity.isPlaying = false; activity.isPausePlayer = false; activity.isAutoStartup = false; activity.isDisableButton = false;
        new ColorizeVerses().verseAlphaDark(activity.cSurahIndex, activity.cAyahFromIndex, activity.cAyahToIndex, activity.tokenImageViews);
        // Restores the mic icon and tag and shows the verse buttons that a pause hides.
        mainLayoutQuranPage.post(new Runnable() { @Override public void run() { micBtn.setImageResource(R.mipmap.ic_play); micBtn.setTag(R.mipmap.ic_play); previousBtn.setVisibility(View.VISIBLE); nextBtn.setVisibility(View.VISIBLE); } });
        showBarDownOne();

        // Applies the meaning mode to the page, which is now idle.
        if(activity.isLandscape) updateMeeningTafseerUI();
        else updateMeeningTafseerUI();
    }
    private void stopService(){
        if(activity.player != null) { activity.player.stop(); }
    }
    @Override public void onMp3CurrentPosition(int currentPosition) {}
    /**
     * Playback has begun: the loading dialog closes, the play button shows pause with a matching
     * tag, and the current verse is darkened on the UI thread.
     */
    @Override public void onMp3StartPlayer() {
        if(activity.wDialog != null) activity.wDialog.hide();
        Log.e("###SIMILARITIES", "--onMp3StartPlayer");
        activity.isPlaying = true;

        mainLayoutQuranPage.post(new Runnable() { @Override public void run() { playBtn.setImageResource(R.mipmap.ic_pause); playBtn.setTag(R.mipmap.ic_pause);
            new ColorizeVerses().verseAlphaDark(activity.cSurahIndex, activity.currentAyahIndex, activity.currentAyahIndex, activity.tokenImageViews);
            activity.showVerse = true;
        } });
    }
    @Override public void onMp3Duration(int duration) {
        Log.e("###SIMILARITIES", "--onMp3Duration: " + duration);
        activity.showVerse = false;
        // Once the player reports a duration, playback starts on the UI thread.
        runOnUiThread(new Runnable() {
            @Override public void run() {
                if (player != null) player.play();
            }
        });
    }
    /**
     * Paused: the icon goes back to play, and the verse buttons stay hidden until
     * onMp3ResumePlayer shows them again.
     */
    @Override public void onMp3PausePlayer() {
        Log.e("###SIMILARITIES", "--onMp3PausePlayer");
        activity.isPlaying = false; activity.isPausePlayer = true;
        playBtn.post(new Runnable() { @Override public void run() { playBtn.setImageResource(R.mipmap.ic_play); playBtn.setTag(R.mipmap.ic_play); previousBtn.setVisibility(View.GONE); nextBtn.setVisibility(View.GONE); } });
    }
    @Override public void onMp3ResumePlayer() {
        Log.e("###SIMILARITIES", "--onMp3ResumePlayer");
        activity.isPlaying = true; activity.isPausePlayer = false;
        playBtn.post(new Runnable() { @Override public void run() { playBtn.setImageResource(R.mipmap.ic_pause); playBtn.setTag(R.mipmap.ic_pause); previousBtn.setVisibility(View.VISIBLE); nextBtn.setVisibility(View.VISIBLE); } });
    }
    /**
     * A finished verse is ignored after a forced stop; otherwise nextPlayer decides whether to
     * continue, turn the page, move to the next surah or stop.
     */
    @Override public void onMp3EndPlayer() {
        Log.e("###SIMILARITIES", "--onMp3EndPlayer");
        if(activity.wDialog != null) { activity.wDialog.hide(); }
        if(activity.isForceStop == true) return;
        activity.isPlaying = false;
        nextPlayer();
    }
    @Override public void onMp3ErrorPlayer(String message) {
        Log.e("###SIMILARITIES", "--onMp3ErrorPlayer: " + message);
        if(activity.wDialog != null) activity.wDialog.hide();
        // A player error stops the session and shows the internet error alert.
        activity.isForceStop = true; killService(); final ErrorAlert error = new ErrorAlert(); error.show(activity, resources, resources.getString(R.string.interent_error_body_value));
        new  AppAnalytics().sendCurrentAction(activity, context, "Mus-haf", "Error Memorization mode", "Error: mp3 interent_error");
    }
    /**
     * Chooses what follows a finished verse. Inside the range, the next ayah plays. Past the range
     * end, it compares the page's last token with the token after the current ayah's token 0.
     * Depending on them it stops, auto-starts the next page or the next surah, or just stops.
     */
    private void nextPlayer() {
        if(activity.isForceStop || activity.cSurahIndex == 0 || activity.isForceStop) { return; }
        if(activity.currentAyahIndex + 1 <= activity.cAyahToIndex) {
            startService(null, null, null, activity.cSurahIndex, activity.currentAyahIndex + 1, activity.cPageIndex);
        }
        else if(activity.tokenImageViews != null) {
            TokenBean tokenBeanLatest = activity.tokenImageViews.get(activity.tokenImageViews.size() - 1).getTokenBean();
            TokenBean tokenBean = getNextBean();
            // First case: the surah goes on past the current ayah on this page, so the range ended
            // mid-page. Example: a range of 2:3 to 2:5 on a page ending at 2:12 stops after 2:5.
            if(tokenBean != null && tokenBean.getSurahIndex() == activity.cSurahIndex && tokenBeanLatest.getAyahIndex() > activity.currentAyahIndex){
                Log.e("###SIMILARITIES", "-- killService Same Surah but not latest verse");
                killService();
            }
            else if(activity.cPageIndex != SysConstants.QURAN_PAGES_SIZE && tokenBeanLatest != null && activity.cSurahIndex == tokenBeanLatest.getSurahIndex() && activity.currentAyahIndex == tokenBeanLatest.getAyahIndex()){
                // Second case: the current ayah is the page's last ayah and this is not the final
                // page. Example: a page ending at 2:30 with range 25 to 30 loads the next page
                // after ayah 30, and its session starts through isAutoStartup.
                Log.e("###SIMILARITIES", "-- killService next Page");
                killService(); new  AppAnalytics().sendCurrentAction(activity, context, "Mus-haf", "Session Successfully", "surah: " + activity.cSurahIndex + " ayah: " + activity.cAyahFromIndex + "-" + activity.cAyahToIndex);
                /*** Auto Start Next Page **/
                activity.isAutoStartup = true; nextPage();
            }
            else if(activity.cSurahIndex != 114 && tokenBean != null && tokenBean.getSurahIndex() == activity.cSurahIndex + 1){
                // Third case: the token after the current ayah's token 0 starts the next surah,
                // and the surah is not 114. The next surah on the same page is then selected and
                // started.
                Log.e("###SIMILARITIES", "-- killService next Surah");
                killService(); new  AppAnalytics().sendCurrentAction(activity, context, "Mus-haf", "Session Successfully", "surah: " + activity.cSurahIndex + " ayah: " + activity.cAyahFromIndex + "-" + activity.cAyahToIndex);
                /*** Auto Start Next Surah **/
                activity.isAutoStartup = true; nextSurah(activity.cPageIndex, activity.cSurahIndex + 1, activity.cJuzaaIndex);
            }
            else {
                // Any other ending just stops the session.
                killService(); new  AppAnalytics().sendCurrentAction(activity, context, "Mus-haf", "Session Successfully", "surah: " + activity.cSurahIndex + " ayah: " + activity.cAyahFromIndex + "-" + activity.cAyahToIndex);
            }

        }
        else {
            killService();
        }
    }
    /**
     * Moves the selection to the given surah on the page already shown, without reloading it. The
     * fields are cleared and saved, then the posted runnable rebuilds the auto span from the
     * TempDataBase tokens and starts the session if isAutoStartup is set.
     */
    private void nextSurah(int pageIndex, int surahIndex, int juzaaIndex) {
        Log.e("###SIMILARITIES", "--nextSurah >> pageIndex: " + pageIndex + " surahIndex: " + surahIndex + " juzaaIndex: " + juzaaIndex);

        if(drawerLayout.isDrawerOpen(Gravity.START)) { drawerLayout.closeDrawer(Gravity.START); }

            /** Store Current Page and Surah Index to tmp values when change **/
            activity.cPageIndex = pageIndex; activity.cSurahIndex = surahIndex; activity.cJuzaaIndex = juzaaIndex;
            activity.cAyahFromIndex = 0; activity.cAyahToIndex = 0;
            activity.cTokenFromIndex = 0; activity.cTokenToIndex = 0;
            activity.autoSurahIndex = 0; activity.autoAyahFromIndex = 0; activity.autoAyahToIndex = 0;

            updateSharedPreferencesIOSurah(pageIndex, surahIndex, juzaaIndex);
            mainLayoutQuranPage.post(new Runnable() {
                @Override public void run() {
                    synchronized (this) {
                        activity.autoSurahIndex = 0;
                        activity.autoAyahFromIndex = 0;
                        activity.autoAyahToIndex = 0;
                        activity.latestAcceptedAyahFromIndex = 0;

                        ArrayList<TokenBean> tokenBeans = TempDataBase.getTokenBeans();

                        touchTokenFilter.setTracking(false);
                        for (int i = 0; i < tokenBeans.size(); i++) {
                            TokenBean tokenBean = tokenBeans.get(i);
                            /** Find latest surah and Ayah Index To get All tokens of selected Surah **/
                            if (activity.cSurahIndex != 0 && activity.cSurahIndex == tokenBean.getSurahIndex() && activity.autoSurahIndex == 0 || (activity.cSurahIndex == 0 && activity.autoSurahIndex == 0)) {
                                // Same span rule as showPage: the first token of the surah sets
                                // both ends, and later ones move the end.
                                activity.cSurahIndex = tokenBean.getSurahIndex();
                                activity.autoSurahIndex = tokenBean.getSurahIndex();
                                activity.autoAyahFromIndex = tokenBean.getAyahIndex();
                                activity.autoAyahToIndex = tokenBean.getAyahIndex();
                            }
                            if (activity.autoSurahIndex != 0 && activity.autoSurahIndex == tokenBean.getSurahIndex()) {
                                activity.autoAyahToIndex = tokenBean.getAyahIndex();
                            }
                        }

                        activity.cSurahIndex = activity.autoSurahIndex;
                        activity.cAyahFromIndex = activity.autoAyahFromIndex;
                        activity.cAyahToIndex = activity.autoAyahToIndex;
                        activity.latestAcceptedAyahFromIndex = activity.cAyahFromIndex;

                        touchTokenFilter.trackingTokens(activity, context, activity.tokenImageViews, true);

                        // Applies the meaning mode before tracking is set, so tracking ends up on
                        // only when meanings are hidden.
                        updateMeeningTafseerUI();
                        touchTokenFilter.setTracking(activity.isShowMenning ? false : true);
                        setEnableImageViews(true);
                        if (activity.isAutoStartup == true) {
                            new AppAnalytics().sendCurrentAction(activity, context, "Mus-haf", "Btn " + "'Auto Play Memorization mode'", "surah: " + activity.cSurahIndex + " ayah: " + activity.cAyahFromIndex + "-" + activity.cAyahToIndex);
                            startupService();
                        }
                    }
                }
            });

    }

    /**
     * Finds the playing ayah's token with index 0 and returns the token after it in the page list.
     * Returns null when there is no such token or it is the last one.
     */
    private TokenBean getNextBean() {
        if(activity.tokenImageViews == null) return null;
        for(int i = 0; i < activity.tokenImageViews.size(); i++){
            TokenBean tokenBean = activity.tokenImageViews.get(i).getTokenBean();
            if(tokenBean.getTokenIndex() == 0 && tokenBean.getSurahIndex() == activity.cSurahIndex && tokenBean.getAyahIndex() == activity.currentAyahIndex){
                if(i + 1 < activity.tokenImageViews.size()){
                    return activity.tokenImageViews.get(i + 1).getTokenBean();
                }
                else return null;
            }
        }
        return null;
    }
    /**
     * Plays the next ayah while still inside the range, then clears isDisableButton after one
     * second on a separate thread. With no surah, or after a forced stop, nothing happens, and the
     * flag stays set until killService or startupService clears it.
     */
    private void nextVersePlayer() {
        if(activity.cSurahIndex != 0 && !activity.isForceStop) {
            if(activity.currentAyahIndex + 1 <= activity.cAyahToIndex) {
                startService(null, null, null, activity.cSurahIndex, activity.currentAyahIndex + 1, activity.cPageIndex);
            }
            new Thread() {
                @Override public void run() {
                    try { Thread.sleep(1000); } catch (InterruptedException e) { e.printStackTrace(); }
                    activity.isDisableButton = false;
                }
            }.start();
        }
    }
    /**
     * Mirror of nextVersePlayer: plays the previous ayah when it is not before the range start.
     */
    private void previousVersePlayer() {
        if(activity.cSurahIndex != 0 && !activity.isForceStop) {
            if(activity.currentAyahIndex - 1 >= activity.cAyahFromIndex) {
                startService(null, null, null, activity.cSurahIndex, activity.currentAyahIndex - 1, activity.cPageIndex);
            }
            new Thread() {
                @Override public void run() {
                    try { Thread.sleep(1000); } catch (InterruptedException e) { e.printStackTrace(); }
                    activity.isDisableButton = false;
                }
            }.start();
        }
    }
    /**
     * Shows the browsing bar and hides the session bar on the UI thread, so isRunningService turns
     * false once this runs; the mic shows play.
     */
    private void showBarDownOne() {
        mainLayoutQuranPage.post(new Runnable() {
            @Override public void run() {
                mianLayoutNavigationBarOne.setVisibility(View.VISIBLE);
                mianLayoutNavigationBarTwo.setVisibility(View.GONE);
                micBtn.setImageResource(R.mipmap.ic_play);
                micBtn.setTag(R.mipmap.ic_play);
            }
        });
    }
    /**
     * Shows the session bar. Once this runs, isRunningService is true and menus and swipes are
     * blocked. The play button shows the play icon until onMp3StartPlayer switches it.
     */
    private void showBarDownTwo() {
        mainLayoutQuranPage.post(new Runnable() {
            @Override public void run() {
                mianLayoutNavigationBarOne.setVisibility(View.GONE);
                mianLayoutNavigationBarTwo.setVisibility(View.VISIBLE);
                playBtn.setImageResource(R.mipmap.ic_play);
                playBtn.setTag(R.mipmap.ic_play);
            }
        });
    }
    /**
     * Enabled buttons are tinted brown_dark and disabled ones white.
     */
    private void setPreviousPlayerBtn(final boolean isEnable) {
        previousBtn.post(new Runnable() {
            @Override public void run() {
                previousBtn.setEnabled(isEnable);
                if(isEnable) previousBtn.setColorFilter(ContextCompat.getColor(context, R.color.brown_dark));
                else previousBtn.setColorFilter(ContextCompat.getColor(context, R.color.white));
            }
        });
    }
    private void setNextPlayerBtn(final boolean isEnable) {
        nextBtn.post(new Runnable() {
            @Override public void run() {
                nextBtn.setEnabled(isEnable);
                if(isEnable) nextBtn.setColorFilter(ContextCompat.getColor(context, R.color.brown_dark));
                else nextBtn.setColorFilter(ContextCompat.getColor(context, R.color.white));
            }
        });
    }
    /**
     * Loads one page off the UI thread. A progress dialog blocks input during the load. The
     * background step loads similarities, background and tokens, and onPostExecute then shows the
     * page from TempDataBase or falls back to goToFirstPage.
     */
    private class QuranPageThread extends AsyncTask<String, Void, String> {
        private final Context mContext;
        private ProgressDialog pDialog;

        public QuranPageThread(Context context) {
            this.mContext = context;
        }
        @Override public void onPreExecute() {
            Log.e("###SIMILARITIES", "-- onPreExecute QuranPageThread");
            // The dialog cannot be cancelled or dismissed by touch, so the user waits for the
            // load.
            pDialog = new ProgressDialog(activity, R.style.progress_dialog_lang_style);
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.setIndeterminateDrawable(ContextCompat.getDrawable(context, R.drawable.progress_dialog_lang_drawable));
            pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            try {
                // Showing the dialog can fail when the window is not ready, and the task is then
                // cancelled. A cancelled task gets onCancelled instead of onPostExecute, so no
                // page is shown.
                if (!activity.isFinishing()) pDialog.show();
            } catch (WindowManager.BadTokenException e) { cancel(true);
            } catch (Exception e) { cancel(true); }
            // refreshUI reads this flag to choose between reloading and redrawing.
            activity.isLoadingPage = true;
            super.onPreExecute();
        }
        @Override protected String doInBackground(String... pageIndex) {
            Log.e("###SIMILARITIES", "-- doInBackground QuranPageThreadPageIndex: " + pageIndex[0]);
            Log.e("###SIMILARITIES", "-- doInBackground QuranPageThread Download Quran Page and Tokens Imgs");
            // The page index arrives as text and is parsed back.
            final int p = Integer.parseInt("" + pageIndex[0]);
            AssetManager am = mContext.getAssets();

            // Similarity lists are emptied first so a failed load does not keep the previous
            // page's data; load errors are caught and ignored.
            TempDataBase.setSimilaritiesBeans(new ArrayList<>());
            TempDataBase.setSimilaritiesInfoBeans(new ArrayList<>());
            try { new LoadingSimilarities().loading(mContext, p); } catch (Exception e) { }

            // These results are only checked below; onPostExecute reads the page from TempDataBase
            // instead.
            Bitmap quranBackgroundTmp = new LoadingBackground().setTempBackground(mContext, am, p);
            ArrayList<TokenBean> tokenBeans = new LoadingTokens().setTmpTokens(mContext, am, p);

            // cPageIndex moves to the new page only when both the background and the tokens
            // loaded.
            if(quranBackgroundTmp != null && tokenBeans != null && tokenBeans.size() > 0) {
                activity.cPageIndex = p;
            }
            return null;
        }
        @Override protected void onPostExecute(String result) {
            Log.e("###SIMILARITIES", "-- onPostExecute QuranPageThread");
            Log.e("###SIMILARITIES", "-- onPostExecute QuranPageThread Update Quran Page and Tokens UI");
            // No tokens means the load failed or came back empty, and goToFirstPage handles that.
            ArrayList<TokenBean> tokenBeans = TempDataBase.getTokenBeans();
            Bitmap quranBackgroundTmp = TempDataBase.getBackground();
            if(tokenBeans != null && tokenBeans.size() > 0){
                showPage(activity.cPageIndex, tokenBeans, quranBackgroundTmp);
            }
            else{
                goToFirstPage();
            }
            // The dialog is dismissed only while this activity is not finishing; an error from a
            // detached window is ignored.
            if(mContext != null) if(pDialog != null && pDialog.isShowing() && !isFinishing()) try { pDialog.dismiss(); } catch(IllegalArgumentException e) { }
            activity.isLoadingPage = false;
        }
        @Override protected void onCancelled() {
            if(mContext != null) if(pDialog != null && pDialog.isShowing() && !isFinishing()) try { pDialog.dismiss(); } catch(IllegalArgumentException e) { }
            activity.isLoadingPage = false;
            super.onCancelled();
        }
    }
    /**
     * Downloads the MP3 of every verse in the selected range into the reciters folder. Playback
     * runs separately on its own threads while this downloads.
     */
    private class DownloadMp3Thread extends AsyncTask<Void, Void, String> {
        private final Context mContext;
        public DownloadMp3Thread(Context context) {
            this.mContext = context;
        }
        @Override public void onPreExecute() {
            Log.e("###SIMILARITIES", "-- onPreExecute DownloadMp3Thread");
            super.onPreExecute();
        }
        @Override protected String doInBackground(Void... pageIndex) {
            Log.e("###SIMILARITIES", "-- doInBackground DownloadMp3Thread Update Juzaa Data");
            // The log shows the folder path resolved under IO_Environment.getAppDirectory.
            new FileIO().mkdirs(context, "/Android/data/com.melvilix.android/data/audio/reciters");
            Log.e("@mkdirs", IO_Environment.getAppDirectory(context) + "/Android/data/com.melvilix.android/data/audio/reciters");
            // The range and isForceStop are read from the activity on every pass, so killService
            // ends the loop at the next check. The check right after the network call also skips
            // writing a file fetched after a stop.
            for(int i = activity.cAyahFromIndex; i <= activity.cAyahToIndex && !activity.isForceStop; i++){
                // The file name is "10", then the surah and the ayah each padded to three digits,
                // a dash, the reciter id and ".mp3". Example: surah 2, ayah 7 gives
                // 10002007-<reciterId>.mp3. Locale.US symbols keep the digits ASCII whatever the
                // default locale is.
                String mp3Name = "10" + new DecimalFormat("000", new DecimalFormatSymbols(Locale.US)).format((double) activity.cSurahIndex) + new DecimalFormat("000", new DecimalFormatSymbols(Locale.US)).format((double) i) + "-" + activity.reciterId + ".mp3";
                String verseFIXUrl = SysConstants.VERSE_MP3_URL(activity.cSurahIndex, i, activity.reciterId);

                byte[] response = new DataOnline().getUrl(verseFIXUrl);
                if(activity.isForceStop) break;
                // A null response skips this verse without stopping the loop.
                if(response != null){
                    String mp3Url = "/Android/data/com.melvilix.android/data/audio/reciters" + "/" + mp3Name;
                    Log.e("@write", response.length + "   " + mp3Url);
                    new FileIO().write(context, response, mp3Url);
                }
                if(activity.isForceStop) break;
            }
            return null;
        }
        @Override protected void onPostExecute(String result) { Log.e("###SIMILARITIES", "-- onPostExecute DownloadMp3Thread Update Juzaa UI"); }
        @Override protected void onCancelled() {
            super.onCancelled();
        }
    }

}
