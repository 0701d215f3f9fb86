/*
 * Shows one Quran page as a background bitmap with a separate image view for each word token laid
 * over it, and runs a memorization session over a verse range the user selects by touch.
 * changePage starts a QuranPageThread, which loads the page background, tokens, tafseer and
 * optional substantive data into TempDataBase off the UI thread; onPostExecute then hands them to
 * showPage, which builds the token views, and zoomInScale fits them to the screen. The play button
 * calls startService, which resets the repetition counters, optionally starts DownloadMp3Thread,
 * and calls nextStep. Later steps come from a single tap, or from a timer started when a clip
 * ends, until nextStep or the stop button calls killService. The c* position fields, the auto*
 * fields and the touch filter's tracking flag are shared by all of these paths. isRunningService
 * reads that tracking flag, so it also reports busy while a page is being laid out.
 */
package com.melvilix.android.tasmee.ui.activity.mode;

import android.annotation.SuppressLint;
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
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.multidex.MultiDex;

import com.android.eqra.fobeid.io.FileIO;
import com.android.eqra.fobeid.io.IO_Environment;
import com.android.eqra.fobeid.io.bean.JuzaaBean;
import com.android.eqra.fobeid.io.bean.TafseerBean;
import com.android.eqra.fobeid.io.bean.TokenBean;
import com.android.eqra.fobeid.io.bean.TokenImageView;
import com.android.eqra.fobeid.io.bean.UserBean;
import com.android.eqra.fobeid.io.tmp.SharedPreferencesIO;
import com.android.eqra.fobeid.io.tmp.TempDataBase;
import com.android.eqra.fobeid.recognition.audio.MP3Player;
import com.android.eqra.fobeid.recognition.audio.SoundUtil;
import com.android.eqra.fobeid.ui.alert.ErrorAlert;
import com.android.eqra.fobeid.ui.alert.TafseerAlert;
import com.android.eqra.fobeid.ui.alert.WaitingDialog;
import com.android.eqra.fobeid.ui.fragment.IndexFragment;
import com.android.eqra.fobeid.ui.image.controller.Popup;
import com.android.eqra.fobeid.ui.image.io.LoadingBackground;
import com.android.eqra.fobeid.ui.image.io.LoadingSubstantive;
import com.android.eqra.fobeid.ui.image.io.LoadingTafseer;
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

import java.io.IOError;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Random;

import static android.os.Build.VERSION_CODES.JELLY_BEAN_MR1;

/**
 * Receives four kinds of callbacks: page picks from IndexFragment, swipe and tap gestures from
 * TouchScreenFilter, verse-range picks from TouchTokenFilter, and playback events from MP3Player.
 * Every callback reads and writes the same position and session fields, so their order matters: a
 * verse pick only holds until the next showPage, which overwrites the selection with the verses of
 * one surah.
 */
public class MemorizeActivity extends AppCompatActivity
        implements IndexFragment.OnStopTrackingNavigatePage, TouchScreenFilter.TouchScreenFilterListener,
        TouchTokenFilter.OnStopTrackingVersesTouch, MP3Player.MP3PlayerListener {

    /*************************************** INITIALISATION ***************************************/
    @SuppressLint("StaticFieldLeak")
    private static Context context;
    /**
     * Captured in onCreate after attachBaseContext has applied the stored locale, so string
     * lookups come back in the chosen language. onResume and refreshUI pass it to UpdateTmps after
     * re-applying the locale.
     */
    private static Resources resources;
    /**
     * Key under which this screen's last page, surah, juzaa and bookmark are stored in
     * SharedPreferencesIO. It is also handed to IndexFragment and to the tutorial screen, so they
     * refer to the same slot.
     */
    private final int activityMoedId = SysConstants.ACTIVITY_MEMORIZE_MODE_ID;
    /**
     * Set to this in onCreate. Inner classes and posted runnables reach all shared state through
     * it, so activity.x and x refer to the same field.
     */
    private MemorizeActivity activity;
    private TouchTokenFilter touchTokenFilter;
    private WaitingDialog wDialog;
    private MP3Player player;

    private Typeface mFont;
    private TouchScreenFilter detector;
    private QuranPageThread quranPageThread;
    private DownloadMp3Thread downloadMp3Thread;
    /**
     * True from QuranPageThread.onPreExecute until onPostExecute or onCancelled. refreshUI uses it
     * to choose between restarting the load and redrawing the cached page.
     */
    private boolean isLoadingPage = false;
    /**
     * Current position. Zero means not chosen: startService refuses to run when the surah or
     * either ayah bound is 0, and showPage fills a zero surah from the first token on the page.
     * The token range is set only by a search launch, and showPage marks the matching tokens with
     * it.
     */
    private int cPageIndex = 0, cSurahIndex = 0, cJuzaaIndex = 0, cAyahFromIndex = 0, cAyahToIndex = 0, cTokenFromIndex = 0, cTokenToIndex = 0;
    private String reciterId;
    /**
     * Filled while showPage walks the page tokens: the surah of the first matching token, plus the
     * first and last ayah of that surah in list order. They are copied into the c* fields at the
     * end of showPage, so a freshly shown page selects every verse of that surah on it. Example:
     * cSurahIndex 0 and the tokens belong to surah 2, ayahs 6 to 16, giving 2, 6 and 16.
     */
    private int autoSurahIndex = 0, autoAyahFromIndex = 0, autoAyahToIndex = 0;
    /**
     * One entry per token of the page on screen, holding its bitmap, view and bean. showPage
     * rebuilds the list; reShowPage, the colorizers, the word hiding and the tafseer lookup all
     * read it.
     */
    private ArrayList<TokenImageView> tokenImageViews;
    /**
     * Last page background and token container. They are kept so that zoomInScale, reZoomInScale
     * and changeQuranBackground can redraw without reloading.
     */
    private Bitmap quranBackground;
    private RelativeLayout imageTokens;


    /**
     * Times each verse is repeated before moving on, read from preferences in startService; the
     * current* partner counts plays of the current verse and starts at 1.
     */
    private int singleVerseRepetition = 0;
    private int currentSingleVerseRepetition = 0;
    /**
     * Times the range from cAyahFromIndex to the current verse is reviewed after that verse's
     * single repetitions; 0 means no review step.
     */
    private int multipleVerseRepetition = 0;
    private int currentMultipleVerseRepetition = 0;
    private boolean isLastItem = false;
    /**
     * Set by killService and the stop button. DownloadMp3Thread checks it between downloads, the
     * auto-advance timer checks it before calling nextStep, and startService stops at once if it
     * is set on entry, so the play path clears it first.
     */
    private boolean isForceStop = false;
    /**
     * While false, nextStep returns at once and a single tap does nothing.
     */
    private boolean isMemorizing = false;
    /**
     * Verse being repeated. Zero means the session has not played its first step, so nextStep
     * starts at cAyahFromIndex; killService sets it back to 0.
     */
    private int currentAyahIndex = 0;
    /**
     * Start of the range as last chosen by a verse touch or a page show. startService restores
     * cAyahFromIndex from it, because nextStep never moves cAyahFromIndex.
     */
    private int latestAcceptedAyahFromIndex;
    /**
     * Read from preferences on each play press. startService then lowers it to false when isOnline
     * fails, and from then on initMp3 plays nothing, so the session runs silently and is advanced
     * by tap only.
     */
    private boolean isReciterVoiceMemorize = false;

    private DrawerLayout drawerLayout;
    private RelativeLayout mainLayoutQuranPage;
    private IndexFragment indexFragment;
    /**
     * Set by the zoom methods when the drawer is wider than it is tall.
     */
    private boolean isLandscape = false;


    /**
     * Last position written by updateSharedPreferencesIOSurah. goToFirstPage falls back to it when
     * a page load yields no tokens.
     */
    private int tmpPageIndex, tmpSurahIndex, tmpJuzaaIndex;
    private UserBean userBean = new UserBean();
    private AppCompatImageButton bookmarkBtn;
    private AppCompatImageButton tutorialBtn;
    private AppCompatTextView mainTitle;
    private RelativeLayout mianLayoutNavigationBar;
    private LinearLayoutCompat menuLayout;
    private AppCompatImageView menuBtn;
    private AppCompatImageView playBtn;


    private AppCompatTextView pageLabel;
    private AppCompatTextView juzaaLabel;
    private AppCompatTextView surahLabel;
    private AppCompatTextView repetitionCountCurrentValue;
    private AppCompatTextView repetitionCountMaxValue;
    private AppCompatTextView repetitionCountLabel;
    private AppCompatTextView numberImgAlertCircular;

    /**
     * Clip length reported by the player. onMp3EndPlayer waits 80 percent of it before
     * auto-advancing.
     */
    private int cMp3Duration;
    private boolean isAutoNextAyah;
    private LinearLayoutCompat surahLayoutMemorize;
    /**
     * Pending auto-advance timer. Each clip end cancels the previous one, so at most one timer can
     * call nextStep.
     */
    private CountDownTimer timeOutDuration;

    /**
     * Redraws the page when the device is unlocked. It is registered only at the end of onResume
     * after all permissions are granted, so the unregister in onDestroy can run without a matching
     * register; its RuntimeException catch absorbs the error that unregisterReceiver throws in
     * that case.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.intent.action.USER_PRESENT")) {
                refreshUI();
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        // Stops playback and resets the session before leaving, so no clip or timer keeps calling
        // back into this screen.
        killService();
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        Log.e("###MEMORIZE", "-onStop");
        // Any session ends when the screen is no longer visible; the user must press play again
        // after returning.
        killService();
        super.onStop();
    }


    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        Log.e("###MEMORIZE", "--onRetainCustomNonConfigurationInstance");
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        Log.e("###MEMORIZE", "--onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        // Re-applies locale, fonts and layout direction, then rebuilds or redraws the page for the
        // new size.
        refreshUI();
    }


    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // Keeps only the uiMode of the override and takes everything else from the base context,
        // whose configuration carries the locale set in attachBaseContext, so the override cannot
        // reset the language.
        if (overrideConfiguration != null) {
            int uiMode = overrideConfiguration.uiMode;
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The locale from preferences is applied before any resource is loaded, so layouts and
        // strings inflated in onCreate already use it.
        SharedPreferencesIO sharedPreferencesIO = new SharedPreferencesIO(base);
        String lang = sharedPreferencesIO.getLatestLocale();
        super.attachBaseContext(new LocaleUI(base).UpdateConfigurationResources(base, lang));
        MultiDex.install(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.e("###MEMORIZE", "--onWindowFocusChanged");
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Static so they outlive a recreated activity. They carry the outcome of
     * onRequestPermissionsResult into the onResume that follows the permission dialog.
     */
    private static boolean isNeverAsk = false;
    private static String neverAskPermission = "";
    private static boolean isPermissionDenied = false;
    private static AlertDialog goToSettingsAlert;

    @Override
    protected void onResume() {

        Log.e("###MEMORIZE", "-onResume");
        // Locale, fonts, user values and layout direction are reapplied on every resume, so a
        // language changed on another screen shows here on return.
        LocaleUI localeUI = new LocaleUI(context);
        localeUI.UpdateConfigurationResources(context, new SharedPreferencesIO(context).getLatestLocale());
        LocaleUI localeUI3 = new LocaleUI(context);
        localeUI3.UpdateTmps(context, resources);
        reLoadPage();

        if (Build.VERSION.SDK_INT >= 23) {
            // Holds only the entries of APP_SOME_PERMISSIONS that are not yet granted.
            String[] deniedPermissions = new PermissionUtils().hasPermissions(activity, SysConstants.APP_SOME_PERMISSIONS);
            if (deniedPermissions != null && deniedPermissions.length > 0) {
                Log.e("###LOGO", "deniedPermissions: " + deniedPermissions.toString());
                // Three outcomes. A permission marked as never-ask opens the settings dialog once
                // and clears the marks. A plain denial only clears its flag, so the resume right
                // after the dialog does not ask again. Otherwise the permissions are requested.
                // Example: first resume asks, the user denies, the next resume clears the flag,
                // and the one after asks again.
                if (isNeverAsk && !TextUtils.isEmpty(neverAskPermission)) {
                    // NOT Allowed :(
                    isNeverAsk = false;
                    goToSettingsAlert = new PermissionUtils().goToSettings(activity, goToSettingsAlert, neverAskPermission);
                    neverAskPermission = "";
                } else if (isPermissionDenied) {
                    isPermissionDenied = false;
                } else {
                    requestPermissions(deniedPermissions, 123);
                }
                // Returns before the unlock receiver is registered, so refreshUI on unlock is
                // active only once every permission is granted.
                super.onResume();
                return;
            }
        }
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_USER_PRESENT);
        this.registerReceiver(mReceiver, filter);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String[] permissions,
                                           final int[] grantResults) {
        Log.e("###LOGO", "--onRequestPermissionsResult requestCode: " + requestCode + "  permissions: " + permissions.toString() + "  grantResults: " + grantResults.toString());
        // Runs only while no never-ask result is pending. For each permission: a rationale means a
        // plain denial; no rationale and not granted means the user chose never-ask, and the loop
        // stops at the first such one; no rationale and granted means allowed.
        if (Build.VERSION.SDK_INT >= 23 && !isNeverAsk && TextUtils.isEmpty(neverAskPermission)) {
            for (String permission : permissions) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    isPermissionDenied = true;
                    Log.e("###LOGO", "denied::: " + permission);
                } else {
                    if (ActivityCompat.checkSelfPermission(this, permission)
                            != PackageManager.PERMISSION_GRANTED) {
                        isNeverAsk = true;
                        neverAskPermission = permission;
                        Log.e("###LOGO", "set to never ask again::: " + permission);
                        break;
                    } else {
                        Log.e("###LOGO", "allowed::: " + permission);
                    }
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Font first, then user values, then layout direction. All three write to views found in
     * initialComponents, so this must not run before it.
     */
    private void reLoadPage() {
        reLoadFont();
        reLoadValues();
        reLoadUI();
    }

    private void reLoadFont() {
        SharedPreferencesIO sharedPreferencesIO = new SharedPreferencesIO(context);
        String locate = sharedPreferencesIO.getLatestLocale();
        // An RTL locale takes the Arabic asset font for titles and labels, any other the English
        // one. The page number and the two counters keep the English font and the US text locale
        // whatever language is chosen.
        if (SysConstants.isRTLLocat(locate)) {
            mFont = Typeface.createFromAsset(getAssets(), SysConstants.FONT_ARABIC);
        } else {
            mFont = Typeface.createFromAsset(getAssets(), SysConstants.FONT_ENGLISH);
        }
        mainTitle.setTypeface(mFont);

        if (Build.VERSION.SDK_INT >= JELLY_BEAN_MR1) {
            pageLabel.setTextLocale(Locale.US);
        }
        pageLabel.setTypeface(Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ENGLISH));

        if (Build.VERSION.SDK_INT >= JELLY_BEAN_MR1) {
            repetitionCountMaxValue.setTextLocale(Locale.US);
        }
        repetitionCountMaxValue.setTypeface(Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ENGLISH));

        if (Build.VERSION.SDK_INT >= JELLY_BEAN_MR1) {
            repetitionCountCurrentValue.setTextLocale(Locale.US);
        }
        repetitionCountCurrentValue.setTypeface(Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ENGLISH));

        if (Build.VERSION.SDK_INT >= JELLY_BEAN_MR1) {
            numberImgAlertCircular.setTextLocale(Locale.US);
        }
        numberImgAlertCircular.setTypeface(Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ENGLISH));


        juzaaLabel.setTypeface(mFont);
        surahLabel.setTypeface(mFont);
        repetitionCountLabel.setTypeface(mFont);


    }

    private void reLoadValues() {

        // The reciter id goes into each MP3 file name and URL that DownloadMp3Thread builds.
        activity.userBean = new SharedPreferencesIO(context).getUserInfo();
        activity.reciterId = new SharedPreferencesIO(context).getReciterId();

        if (mainTitle != null) {
            mainTitle.setText(resources.getString(R.string.memorize));
        }


    }

    private void reLoadUI() {

        // In RTL the drawer and navigation bar run right to left while the surah row runs left to
        // right; LTR reverses all three. The bookmark and tutorial buttons swap sides by changing
        // their existing FrameLayout params in place, which take effect at the next layout pass.
        if (SysConstants.isRTLLocat(new SharedPreferencesIO(context).getLatestLocale())) {

            if (Build.VERSION.SDK_INT >= 17) {
                drawerLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

            }

            if (Build.VERSION.SDK_INT >= 17) {
                mianLayoutNavigationBar.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
            if (Build.VERSION.SDK_INT >= 17) {
                surahLayoutMemorize.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            }
            // Padding and gravity mirror with the direction, so the surah name keeps its wider gap
            // on the side away from the row edge it is aligned to.
            surahLabel.setPadding(3, 0, 10, 0);
            surahLabel.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);


            ((FrameLayout.LayoutParams) bookmarkBtn.getLayoutParams()).gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            ((FrameLayout.LayoutParams) tutorialBtn.getLayoutParams()).gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;


        } else {


            if (Build.VERSION.SDK_INT >= 17) {
                drawerLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            }
            if (Build.VERSION.SDK_INT >= 17) {
                mianLayoutNavigationBar.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            }
            if (Build.VERSION.SDK_INT >= 17) {
                surahLayoutMemorize.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
            surahLabel.setPadding(10, 0, 3, 0);
            surahLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);


            ((FrameLayout.LayoutParams) bookmarkBtn.getLayoutParams()).gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            ((FrameLayout.LayoutParams) tutorialBtn.getLayoutParams()).gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;


        }
    }

    private void refreshUI() {
        // The nested posts run the work on the UI thread after the messages already queued on both
        // views. The page container is cleared first, so if a load is running it restarts, and
        // otherwise the cached page is redrawn.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mainLayoutQuranPage.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (this) {

                            if (activity.mainLayoutQuranPage != null) {
                                if (mainLayoutQuranPage != null && mainLayoutQuranPage.getChildCount() > 0) {
                                    mainLayoutQuranPage.removeAllViews();
                                }
                                if (Build.VERSION.SDK_INT >= 16) {
                                    mainLayoutQuranPage.setBackground(null);
                                } else {
                                    mainLayoutQuranPage.setBackgroundDrawable(null);
                                }
                                mainLayoutQuranPage.invalidate();
                            }


                            LocaleUI localeUI = new LocaleUI(context);
                            localeUI.UpdateConfigurationResources(context, new SharedPreferencesIO(context).getLatestLocale());
                            LocaleUI localeUI3 = new LocaleUI(context);
                            localeUI3.UpdateTmps(context, resources);

                            reLoadPage();

                            // A load in flight is restarted from scratch, because its result would
                            // be sized for the old configuration.
                            if (activity.isLoadingPage) {
                                changePage(activity.cPageIndex);
                            } else {
                                // Redraws from the data the last load left in TempDataBase. With
                                // no cached tokens nothing is redrawn and the cleared container
                                // stays empty.
                                ArrayList<TokenBean> tokenBeans = TempDataBase.getTokenBeans();
                                Bitmap background = TempDataBase.getBackground();
                                if (tokenBeans != null && tokenBeans.size() > 0) {
                                    reShowPage(activity.cPageIndex, tokenBeans, background);
                                }
                            }
                        }
                    }
                });
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        new ThreadPolicyAndVM().setThreadPolicyAndVM();
        Log.e("###MEMORIZE", "-onCreate");
        super.onCreate(savedInstanceState);

        // Full screen is set before setContentView, so the first layout already has the full
        // window.
        new AppScreen().fullScreen(this);

        setContentView(R.layout.activity_mode_memorize);


        /*********************************** Social ***********************************/
        try {
            // Analytics set-up is wrapped so that any exception from the SDK is swallowed and the
            // screen still opens.
            FacebookSdk.setApplicationId(getString(R.string.facebook_app_id));
            FacebookSdk.sdkInitialize(this);
            AppEventsLogger.activateApp(getApplication());
            FacebookSdk.setAutoLogAppEventsEnabled(true);
        } catch (Exception er) {
        }

        /*********************************** Initialisation ***********************************/

        activity = this;
        // The static context and resources and the launch bundle must be set here, before
        // initialComponents reads them.
        context = getApplicationContext();
        resources = getResources();
        bundle = getIntent().getExtras();

        mFont = Typeface.createFromAsset(getAssets(), SysConstants.FONT_ARABIC);


        /*********************************** Analytics ***********************************/
        new AppAnalytics().sendCurrentScreen(activity, context, "Memorization.SCREEN");

        /*********************************** Settings ***********************************/
        SysConstants.QURAN_SIZE = new SharedPreferencesIO(context).getHighResolutionMushaf();
        // Stays true while this screen exists; onDestroy sets it back to false.
        SysConstants.TAFSEER_LOAD = true;
        // Views are found first, then listeners are attached to them; initialComponents also
        // starts the first page load.
        initialComponents();
        setActions();

    }

    @Override
    protected void onDestroy() {
        Log.e("###MEMORIZE", "-onDestroy");
        // The per-page tafseer and substantive lists in TempDataBase are emptied so a later screen
        // does not see this page's data.
        SysConstants.TAFSEER_LOAD = false;
        TempDataBase.setTafseerBeans(new ArrayList<TafseerBean>());
        TempDataBase.setSubstantiveBeans(new ArrayList<>());

        try {
            if (mReceiver != null) {
                unregisterReceiver(mReceiver);
            }
        } catch (RuntimeException re) {
        }


        super.onDestroy();
    }

    /*************************************** InitialisationComponents ***************************************/

    private void initialComponents() {
        FrameLayout statusBar = findViewById(R.id.statusBarMemorizeActivity);
        // Below API 16 only setBackgroundDrawable exists.
        if (Build.VERSION.SDK_INT < 16) {
            statusBar.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.gradient_upper_bar_brown));
        } else {
            statusBar.setBackground(ContextCompat.getDrawable(context, R.drawable.gradient_upper_bar_brown));
        }

        mainTitle = findViewById(R.id.titleStatusBar2);

        bookmarkBtn = findViewById(R.id.btn1StatusBar2);
        tutorialBtn = findViewById(R.id.btn2StatusBar2);

        drawerLayout = findViewById(R.id.drawerLayoutMemorizeActivity);

        mainLayoutQuranPage = findViewById(R.id.mainLayoutQuranPageInclude);

        mianLayoutNavigationBar = findViewById(R.id.navigationBarMemorizeActivity);

        menuLayout = findViewById(R.id.menuLayoutMemorizeNavigationBarInclude);
        menuBtn = findViewById(R.id.menuBtnMemorizeNavigationBarInclude);
        playBtn = findViewById(R.id.micBtnMemorizeNavigationBarInclude);

        pageLabel = findViewById(R.id.pageLabelMemorizeNavigationBarInclude);
        juzaaLabel = findViewById(R.id.juzaaLabelMemorizeNavigationBarInclude);
        surahLabel = findViewById(R.id.surahLableMemorizeNavigationBarInclude);
        repetitionCountCurrentValue = findViewById(R.id.repetitionCountCurrentValueMemorizeNavigationBarInclude);
        repetitionCountMaxValue = findViewById(R.id.repetitionCountMaxValueMemorizeNavigationBarInclude);
        repetitionCountLabel = findViewById(R.id.repetitionCountLabelMemorizeNavigationBarInclude);
        numberImgAlertCircular = findViewById(R.id.textAlertCircularInclude);


        surahLayoutMemorize = findViewById(R.id.surahLayoutMemorizeNavigationBarInclude);


        // Read once here, so changing the auto-advance preference takes effect only when the
        // screen is opened again.
        activity.isAutoNextAyah = new SharedPreferencesIO(context).isAutoNextAyaTasmee();

        // The play button carries its drawable id as a tag, and the click handler compares that
        // tag with ic_play to choose between starting and stopping.
        playBtn.post(new Runnable() {
            @Override
            public void run() {
                playBtn.setImageResource(R.mipmap.ic_play);
                playBtn.setTag(R.mipmap.ic_play);
            }
        });

        numberImgAlertCircular.setVisibility(View.GONE);

        mainTitle.setTypeface(mFont);
        mainTitle.setText(resources.getString(R.string.memorize));


        if (Build.VERSION.SDK_INT >= JELLY_BEAN_MR1) {
            pageLabel.setTextLocale(Locale.US);
        }
        pageLabel.setTypeface(Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ENGLISH));

        if (Build.VERSION.SDK_INT >= JELLY_BEAN_MR1) {
            repetitionCountMaxValue.setTextLocale(Locale.US);
        }
        repetitionCountMaxValue.setTypeface(Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ENGLISH));

        if (Build.VERSION.SDK_INT >= JELLY_BEAN_MR1) {
            repetitionCountCurrentValue.setTextLocale(Locale.US);
        }
        repetitionCountCurrentValue.setTypeface(Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ENGLISH));

        if (Build.VERSION.SDK_INT >= JELLY_BEAN_MR1) {
            numberImgAlertCircular.setTextLocale(Locale.US);
        }
        numberImgAlertCircular.setTypeface(Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ENGLISH));

        juzaaLabel.setTypeface(mFont);
        surahLabel.setTypeface(mFont);
        repetitionCountLabel.setTypeface(mFont);


        // Locked closed, so an edge swipe cannot open the drawer and horizontal swipes reach the
        // page-turn handler; drawerMenu still opens it from code.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        bookmarkBtn.setImageResource(R.mipmap.ic_bookmark_green);

        initialNavigateFragment();

        // Sees every touch through dispatchTouchEvent and reports swipes and taps back to onSwipe
        // and onSingleTap.
        detector = new TouchScreenFilter(this, this);
        touchTokenFilter = new TouchTokenFilter(activity);

        wDialog = new WaitingDialog(this, resources);

        // This activity is passed as the listener for the onMp3 callbacks below.
        player = new MP3Player(activity);


        Log.e("###MEMORIZE", "-Get SharedPreferencesIO_TMP");
        // Where the first position comes from depends on the action type in the extras: the normal
        // and register actions load the last saved position, the bookmark action loads the
        // bookmark, and the search action takes page, surah, ayah and token range from the extras.
        if (bundle != null) {
            int activityNumber = bundle.getInt(SysConstants.EXTRA_ACTIVITY_NUMBER);
            int typeAction = bundle.getInt(SysConstants.EXTRA_ACTION_TYPE);


            // A launch from any other screen sends the user to the logo screen, but this method
            // still goes on and loads a page.
            if (activityNumber != SysConstants.ACTIVITY_MODE_ID && activityNumber != SysConstants.ACTIVITY_REGISTER_ID && activityNumber != SysConstants.ACTIVITY_SEARCH_MODE_ID) {
                new GOTO().logo(activity, context);
            }
            if (typeAction == SysConstants.ACTION_MODE_NORMAL_TYPE) {
                cPageIndex = new SharedPreferencesIO(context).getPageIndex(activityMoedId);
                cSurahIndex = new SharedPreferencesIO(context).getSurahIndex(activityMoedId);
                cJuzaaIndex = new SharedPreferencesIO(context).getJuzaaIndex(activityMoedId);
            } else if (typeAction == SysConstants.ACTION_MODE_BOOKMARK_TYPE) {

                cPageIndex = new SharedPreferencesIO(context).getBookmarkPageIndex(activityMoedId);
                cSurahIndex = new SharedPreferencesIO(context).getBookmarkSurahIndex(activityMoedId);
                cJuzaaIndex = new SharedPreferencesIO(context).getBookmarkJuzaaIndex(activityMoedId);
            } else if (typeAction == SysConstants.ACTION_REGISTER_TYPE) {
                cPageIndex = new SharedPreferencesIO(context).getPageIndex(activityMoedId);
                cSurahIndex = new SharedPreferencesIO(context).getSurahIndex(activityMoedId);
                cJuzaaIndex = new SharedPreferencesIO(context).getJuzaaIndex(activityMoedId);
            } else if (typeAction == SysConstants.ACTION_SEARCH_TYPE) {
                // Play stays disabled after a search launch until colorizeSearchToknesList enables
                // it again.
                playBtn.setEnabled(false);
                playBtn.setClickable(false);

                cPageIndex = bundle.getInt(SysConstants.EXTRA_PAGE_INDEX);
                cSurahIndex = bundle.getInt(SysConstants.EXTRA_SURAH_INDEX);
                cAyahFromIndex = bundle.getInt(SysConstants.EXTRA_AYAH_FROM_INDEX);
                cAyahToIndex = bundle.getInt(SysConstants.EXTRA_AYAH_TO_INDEX);
                cTokenFromIndex = bundle.getInt(SysConstants.EXTRA_TOKEN_FROM_INDEX);
                cTokenToIndex = bundle.getInt(SysConstants.EXTRA_TOKEN_TO_INDEX);
                toPrint("ACTION_SEARCH_TYPE");
            } else {
                new GOTO().logo(activity, context);
            }
        } else {
            // With no extras every index stays 0, so the page load below asks for page 0.
            new GOTO().logo(activity, context);
        }

        Log.e("###MEMORIZE", "-Get pageIndex: " + activity.cPageIndex + " surahIndex: " + activity.cSurahIndex + " juzaaIndex: " + activity.cJuzaaIndex);

        /*****************************************************************************************/

        autoSurahIndex = 0;
        autoAyahFromIndex = 0;
        autoAyahToIndex = 0;


        pageLabel.setText("");
        juzaaLabel.setText("");
        surahLabel.setText("");
        repetitionCountCurrentValue.setText("");
        repetitionCountMaxValue.setText("");
        repetitionCountLabel.setText("");

        // The drawer index is aligned before the load; showPage updates it again once the page's
        // surah and juzaa are known.
        updateNavigateFragmentIndex(cPageIndex, cSurahIndex, cJuzaaIndex);
        changePage(cPageIndex);
        /*****************************************************************************************/
    }

    private void setActions() {

        tutorialBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A running session turns touch tracking off, which blocks the tutorial, the menu
                // and page swipes. The same block applies while a page is being laid out, because
                // showPage also turns tracking off until zoomInScale finishes.
                if (isRunningService()) {
                    return;
                }

                new AppAnalytics().sendCurrentAction(activity, context, "Memorization", "Btn 'Tutorial'");
                new GOTO().tutorial(activity, context, activityMoedId);
            }
        });

        bookmarkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires a known page, juzaa and surah. Pressing on the bookmarked page clears
                // all three stored values to 0; on any other page it replaces them, so there is
                // one bookmark per screen id. Example: bookmark on page 50, press on page 51, and
                // the bookmark becomes page 51.
                if (activity.cPageIndex != 0 && activity.cJuzaaIndex != 0 && activity.cSurahIndex != 0) {
                    if (activity.cPageIndex == new SharedPreferencesIO(context).getBookmarkPageIndex(activityMoedId)) {
                        bookmarkBtn.setImageResource(R.mipmap.ic_bookmark_green);
                        new SharedPreferencesIO(context).setBookmarkPageIndex(0, activityMoedId);
                        new SharedPreferencesIO(context).setBookmarkJuzaaIndex(0, activityMoedId);
                        new SharedPreferencesIO(context).setBookmarkSurahIndex(0, activityMoedId);
                    } else {
                        bookmarkBtn.setImageResource(R.mipmap.ic_bookmark_white);
                        new SharedPreferencesIO(context).setBookmarkPageIndex(activity.cPageIndex, activityMoedId);
                        new SharedPreferencesIO(context).setBookmarkJuzaaIndex(activity.cJuzaaIndex, activityMoedId);
                        new SharedPreferencesIO(context).setBookmarkSurahIndex(activity.cSurahIndex, activityMoedId);
                        new AppAnalytics().sendCurrentAction(activity, context, "Memorization", "Btn 'Bookmark'", "page: " + activity.cPageIndex + " surah: " + activity.cSurahIndex);
                    }
                }
            }
        });

        /*/////////////////////////////////// navigation bar actions /////////////////////////////////*/
        menuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRunningService()) {
                    return;
                }
                drawerMenu();


            }
        });

        menuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRunningService()) {
                    return;
                }
                drawerMenu();


            }
        });

        pageLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRunningService()) {
                    return;
                }
                drawerMenu();


            }
        });

        juzaaLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRunningService()) {
                    return;
                }
                drawerMenu();


            }
        });
        surahLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRunningService()) {
                    return;
                }
                drawerMenu();


            }
        });

        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Any tag other than ic_play means the stop icon is showing, so the press stops
                // the session; a null tag is treated as play.
                if (playBtn.getTag() != null && Integer.parseInt(playBtn.getTag().toString()) != R.mipmap.ic_play) {
                    activity.isForceStop = true;
                    killService();

                    new AppAnalytics().sendCurrentAction(activity, context, "Memorization", "Btn 'Stop Memorization mode'");
                } else {


                    // Re-read at each start, so a voice setting changed mid-screen applies to the
                    // next session.
                    activity.isReciterVoiceMemorize = new SharedPreferencesIO(context).isReciterVoiceMemorize();


                    // Must be cleared before startService, which kills the session at once if the
                    // flag is still set.
                    activity.isForceStop = false;

                    startService();

                    new AppAnalytics().sendCurrentAction(activity, context, "Memorization", "Btn 'Play Memorization mode'", "surah: " + activity.cSurahIndex + " ayah: " + activity.cAyahFromIndex + "-" + activity.cAyahToIndex);
                }
            }
        });

    }

    /*************************************** NavigationBar ***************************************/

    private void drawerMenu() {
        new AppAnalytics().sendCurrentAction(activity, context, "Memorization", "Btn 'Fahres'");

        // Toggles the start drawer, the only way it opens while locked closed.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            drawerLayout.openDrawer(Gravity.START);
        }

    }

    /*************************************** INDEXFRAGMENT ***************************************/
    private void initialNavigateFragment() {
        getSupportFragmentManager();
        // Uses the framework fragment manager, matching the android.app FragmentTransaction
        // imported here. The screen id and listener are handed over before the fragment is added,
        // so its first pick already has somewhere to report.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        indexFragment = new IndexFragment();
        indexFragment.setActivity(activity.activityMoedId, this);

        transaction.add(R.id.mainLayoutIndexFragment, indexFragment);
        transaction.commit();

    }

    private void updateNavigateFragmentIndex(int pageIndex, int surahIndex, int juzaaIndex) {
        if (indexFragment != null) {
            indexFragment.updateIndex(pageIndex, surahIndex, juzaaIndex);
        }
    }

    @Override
    public void onStopTrackingNavigatePage(int pageIndex, int surahIndex, int juzaaIndex) {

        Log.e("###MEMORIZE", "--onStopTrackingNavigatePage >> pageIndex: " + pageIndex + " surahIndex: " + surahIndex + " juzaaIndex: " + juzaaIndex);
        // The drawer closes on every pick, even one that changes nothing.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        }
        // The same page and surah need no reload. A different surah on the same page does reload,
        // so that the new surah becomes the selection.
        if (activity.cPageIndex == pageIndex && activity.cSurahIndex == surahIndex) {
            return;
        }

        activity.cPageIndex = pageIndex;
        activity.cSurahIndex = surahIndex;
        activity.cJuzaaIndex = juzaaIndex;

        // The old verse selection and search marks are dropped; showPage picks the verses of the
        // chosen surah on the new page.
        activity.cAyahFromIndex = 0;
        activity.cAyahToIndex = 0;
        activity.cTokenFromIndex = 0;
        activity.cTokenToIndex = 0;

        activity.autoSurahIndex = 0;
        activity.autoAyahFromIndex = 0;
        activity.autoAyahToIndex = 0;

        updateSharedPreferencesIOSurah(pageIndex, surahIndex, juzaaIndex);

        changePage(activity.cPageIndex);
    }

    /*************************************** QuranPageLayoutAndFunctions ***************************************/

    private void changePage(int pageIndex) {
        Log.e("###MEMORIZE", "-changePage pageIndex:" + pageIndex);

        //cancel thread before start a new one
        if (quranPageThread != null)
            quranPageThread.cancel(true);
        // The previous load is cancelled, so its onCancelled runs instead of onPostExecute and
        // only the newest page reaches showPage.
        quranPageThread = new QuranPageThread(context);

        // The thread pool lets the load run alongside DownloadMp3Thread, where plain execute would
        // queue them one after the other on API 11 and above.
        if (Build.VERSION.SDK_INT >= 11) {
            quranPageThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pageIndex + "");
        } else {
            quranPageThread.execute(pageIndex + "");
        }
    }


    /**
     * show page image and tokens
     *
     * @param pageIndex  - current page index.
     * @param background - QuranPage image.
     * @param tokens     - an array of TokenImageViews.
     */
    private void showPage(final int pageIndex, final ArrayList<TokenBean> tokens, final Bitmap background) {
        // Runs on the UI thread because it builds views from the loaded data.
        this.mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                synchronized (this) {


                    // Cleared so the token walk below can pick the first surah afresh.
                    activity.autoSurahIndex = 0;
                    activity.autoAyahFromIndex = 0;
                    activity.autoAyahToIndex = 0;

                    activity.latestAcceptedAyahFromIndex = 0;


                    // The previous page's views and background are dropped before the new
                    // container is built.
                    if (mainLayoutQuranPage != null && mainLayoutQuranPage.getChildCount() > 0) {
                        mainLayoutQuranPage.removeAllViews();
                    }


                    mainLayoutQuranPage.invalidate();
                    mainLayoutQuranPage.refreshDrawableState();
                    mainLayoutQuranPage.requestLayout();
                    mainLayoutQuranPage.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    mainLayoutQuranPage.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    if (Build.VERSION.SDK_INT >= 16) {
                        mainLayoutQuranPage.setBackground(null);
                    } else {
                        mainLayoutQuranPage.setBackgroundDrawable(null);
                    }
                    mainLayoutQuranPage.invalidate();

                    // Touches on tokens are ignored until zoomInScale turns tracking back on; in
                    // the meantime isRunningService reports busy.
                    touchTokenFilter.setTracking(false);

                    ImageProcessing imageProcessing = new ImageProcessing();
                    // Page-flip sound on every page show, including the first.
                    new SoundUtil().pageFlip(context);
                    int margin = 0;


                    RelativeLayout imageTokens = new RelativeLayout(activity);
                    activity.tokenImageViews = new ArrayList<>();

                    for (int i = 0; i < tokens.size(); i++) {

                        TokenBean tokenBean = tokens.get(i);

                        // Each token image is decoded from its stored data and recoloured black
                        // before being placed.
                        Bitmap bitmap = imageProcessing.toImage(tokenBean.getImageData());
                        bitmap = new ColorizeTokens().bitmapBlack(bitmap);

                        // Marks a search hit: same surah, ayah equal to either bound, and token
                        // index within the token range. Example: surah 2, ayahs 5 to 5, tokens 3
                        // to 4 marks tokens 3 and 4 of ayah 5. With the range left at 0 to 0,
                        // tokens with index 0 of a matching ayah get marked, but
                        // colorizeSearchToknesList tints only when both bounds are nonzero.
                        if (tokenBean.getSurahIndex() == activity.cSurahIndex
                                && (tokenBean.getAyahIndex() == activity.cAyahFromIndex || tokenBean.getAyahIndex() == activity.cAyahToIndex)
                                && (activity.cTokenFromIndex <= tokenBean.getTokenIndex() && tokenBean.getTokenIndex() <= activity.cTokenToIndex)) {

                            tokenBean.setSearchToken(true);

                        }
                        AppCompatImageView imageView = new AppCompatImageView(activity);
                        // Tag format is surah_ayah_token.
                        imageView.setTag(tokenBean.getSurahIndex() + "_" + tokenBean.getAyahIndex() + "_" + tokenBean.getTokenIndex());
                        /////////////////// SET BITMPA TO IMAGEVIEW ///////////////////////////////


                        if (i == 0 && tokenBean.getTop() > 100) {
                            // When the first token sits lower than 100, an empty spacer is added
                            // at the top first.
                            fixPositionTopToken(bitmap, imageTokens, activity.cPageIndex);
                        }
                        imageView.setImageBitmap(bitmap);
                        imageView.setAlpha(0.99f);
                        // Each view is sized to its bitmap and placed by the token's own left and
                        // top.
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());

                        /////////////////// SET TOP AND LEFT ///////////////////////////////
                        params.leftMargin = tokenBean.getLeft();

                        // margin stays 0 here, so the view's top equals the token's top.
                        params.topMargin = tokenBean.getTop() + margin;


                        imageTokens.addView(imageView, params);

                        ////////////////  UPDATE CURRENT POS TO FIRST RECORD /////////////////////
                        if ((activity.cSurahIndex != 0 && activity.cSurahIndex == tokenBean.getSurahIndex() && activity.autoSurahIndex == 0)
                                || (activity.cSurahIndex == 0 && activity.autoSurahIndex == 0)) {
                            // Seeds the selection from the first token of cSurahIndex, or from the
                            // very first token when cSurahIndex is 0, which also fixes cSurahIndex
                            // to that token's surah.
                            activity.cSurahIndex = tokenBean.getSurahIndex();
                            activity.autoSurahIndex = tokenBean.getSurahIndex();

                            activity.autoAyahFromIndex = tokenBean.getAyahIndex();
                            activity.autoAyahToIndex = tokenBean.getAyahIndex();
                        }

                        // Each later token of the same surah moves the end ayah, so the end is the
                        // ayah of that surah's last token in list order. Example: surah 1, ayahs 1
                        // to 7, gives 1 to 7.
                        if (activity.autoSurahIndex != 0 && activity.autoSurahIndex == tokenBean.getSurahIndex()) {
                            activity.autoAyahToIndex = tokenBean.getAyahIndex();
                        }


                        // Applies only to the last token, and then only when it is above 530 for
                        // size 570 or above 710 for size 750, read as (570 and top below 530) or
                        // (750 and top below 710). In that case an empty spacer goes below it.
                        if (tokens.size() - 1 == i && (SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && tokenBean.getTop() < 530 || (SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && tokenBean.getTop() < 710))) {

                            fixPositionButtomToken(bitmap, imageTokens, activity.cPageIndex, tokenBean);

                        }
                        // Bitmap, view and bean are kept together so the colorizers and the touch
                        // filter can go from a view back to its token.
                        TokenImageView tokenImageView = new TokenImageView();
                        tokenImageView.setBitmap(bitmap);
                        tokenImageView.setImageView(imageView);
                        tokenImageView.setTokenBean(tokenBean);
                        activity.tokenImageViews.add(tokenImageView);

                        bitmap = null;

                    }


                    // zoomInScale is posted, so it runs after this runnable has also copied the
                    // auto range into the selection.
                    activity.quranBackground = background;
                    activity.imageTokens = imageTokens;
                    activity.cPageIndex = pageIndex;

                    zoomInScale();


                    // Replaces any selection, including the ayahs from search extras; the search
                    // marks survive because they are already on the beans.
                    activity.cSurahIndex = activity.autoSurahIndex;
                    activity.cAyahFromIndex = activity.autoAyahFromIndex;
                    activity.cAyahToIndex = activity.autoAyahToIndex;
                    activity.latestAcceptedAyahFromIndex = activity.cAyahFromIndex;

                    // White icon means this page is the saved bookmark.
                    if (cPageIndex == new SharedPreferencesIO(context).getBookmarkPageIndex(activityMoedId)) {
                        bookmarkBtn.setImageResource(R.mipmap.ic_bookmark_white);
                    } else {
                        bookmarkBtn.setImageResource(R.mipmap.ic_bookmark_green);
                    }


                    // After a swipe the juzaa is 0 and is looked up from the juzaa page ranges; if
                    // ranges overlap, the last match wins.
                    if (activity.cJuzaaIndex == 0) {
                        for (JuzaaBean juzaaBean : TempDataBase.getJuzaaBeans()) {
                            if (activity.cPageIndex >= juzaaBean.getStartIndex() && activity.cPageIndex <= juzaaBean.getEndIndex()) {
                                activity.cJuzaaIndex = Integer.parseInt(juzaaBean.getJuzaaNumber() + "");
                            }
                        }
                    }
                    // Saves the position and rewrites the labels and counters for the page just
                    // shown.
                    updateSharedPreferencesIOSurah(activity.cPageIndex, activity.cSurahIndex, activity.cJuzaaIndex);

                    touchTokenFilter.trackingTokens(activity, context, activity.tokenImageViews, true);

                    // Substantive popups are attached only when the preference is on.
                    if (new SharedPreferencesIO(context).isSubstantive()) {
                        new Popup().substantive(activity, activity.tokenImageViews, resources, TempDataBase.getSubstantiveBeans());
                    }
                    toPrint("0000.ShowPageDONE");


                    // Also the step that enables the play button again.
                    colorizeSearchToknesList();


                    // The tutorial opens automatically the first time, unless a session is
                    // running.
                    if (!new SharedPreferencesIO(context).isTutorialMode(activityMoedId)) {

                        if (!isRunningService()) {
                            new GOTO().tutorial(activity, context, activityMoedId);

                        }
                    }
                    /*******************************/
                }

            }
        });


    }


    /**
     * Recolours the stored background: with the white preference the quran_background colour is
     * changed to white, otherwise white is changed to quran_background. Because it works on the
     * kept bitmap, switching the preference back restores the other colour.
     */
    private void changeQuranBackground() {
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                if (new SharedPreferencesIO(context).isQuranBackgroundWhiteApp()) {

                    activity.quranBackground = new ImageProcessing().changeColor(activity.quranBackground,
                            ContextCompat.getColor(context, R.color.quran_background),
                            ContextCompat.getColor(context, R.color.white)
                    );


                } else {

                    activity.quranBackground = new ImageProcessing().changeColor(activity.quranBackground,
                            ContextCompat.getColor(context, R.color.white),
                            ContextCompat.getColor(context, R.color.quran_background)
                    );

                }
                // Below API 16 a second drawable is built with the captured resources, for
                // setBackgroundDrawable.
                BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), activity.quranBackground);
                if (Build.VERSION.SDK_INT >= 16) {
                    mainLayoutQuranPage.setBackground(bitmapDrawable);
                } else {
                    mainLayoutQuranPage.setBackgroundDrawable(new BitmapDrawable(resources, activity.quranBackground));
                }

            }
        });
    }


    /**
     * Adds an empty view the size of the last token below that token, so the container takes up
     * space below the last line. Its offset depends on the size string and on whether the page is
     * 1 or 2. Example: size 750, page 5, token top 600 puts the spacer's top at 662.
     */
    private void fixPositionButtomToken(Bitmap bitmap, RelativeLayout imageTokens, int currentPageIndex, TokenBean tokenBean) {
        AppCompatImageView imageView = new AppCompatImageView(context);

        // Stays 0 for any size string other than 570 or 750.
        int fixPositionButtomMA = 0;
        if (SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && (currentPageIndex == 1 || currentPageIndex == 2)) {
            fixPositionButtomMA = 175;
        } else if (SysConstants.get_CURRENT_QURAN_SIZE().equals("570")) {
            fixPositionButtomMA = 50;
        }

        if (SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && (currentPageIndex == 1 || currentPageIndex == 2)) {
            fixPositionButtomMA = 230;
        } else if (SysConstants.get_CURRENT_QURAN_SIZE().equals("750")) {
            fixPositionButtomMA = 62;
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
        params.leftMargin = tokenBean.getLeft();
        params.topMargin = tokenBean.getTop() + fixPositionButtomMA;
        // The view has no image, so it only takes up layout space.
        imageTokens.addView(imageView, params);

    }

    /**
     * Adds an empty view at the very top, moved right by an offset that is nonzero only on pages 1
     * and 2 of the two known sizes.
     */
    private void fixPositionTopToken(Bitmap bitmap, RelativeLayout imageTokens, int currentPageIndex) {

        int fixPositionTopML = 0;


        // Any other page keeps a left offset of 0.
        if (SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && currentPageIndex == 1) {
            fixPositionTopML = 330;
        }

        if (SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && currentPageIndex == 2) {
            fixPositionTopML = 350;
        }

        if (SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && currentPageIndex == 1) {
            fixPositionTopML = 430;
        }

        if (SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && currentPageIndex == 2) {
            fixPositionTopML = 465;
        }


        // Its size is taken from the first token's bitmap.
        AppCompatImageView imageView = new AppCompatImageView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
        params.leftMargin = fixPositionTopML;
        params.topMargin = 0;
        imageTokens.addView(imageView, params);
    }

    /**
     * Fits the token container to the space between the two bars. When it finishes, token touches
     * and views are enabled again, which ends the busy state that showPage began.
     */
    private void zoomInScale() {
        /*******************************/
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {

                // The nested posts let the drawer and bars finish layout first, so their heights
                // and sizes below are real.
                mainLayoutQuranPage.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (this) {


                            // Hidden while rebuilt and resized, then shown again at the end.
                            activity.mainLayoutQuranPage.setVisibility(View.GONE);
                            if (mainLayoutQuranPage != null && mainLayoutQuranPage.getChildCount() > 0) {
                                mainLayoutQuranPage.removeAllViews();
                            }
                            // Posted, so the background is set after this runnable has added the
                            // tokens.
                            changeQuranBackground();
                            mainLayoutQuranPage.addView(activity.imageTokens);

                            FrameLayout statusBarMemorizeActivity = findViewById(R.id.statusBarMemorizeActivity);
                            RelativeLayout navigationBarMemorizeActivity = findViewById(R.id.navigationBarMemorizeActivity);

                            Log.e("###MEMORIZE", "statusBarMemorizeActivity.getHeight: " + statusBarMemorizeActivity.getHeight());
                            Log.e("###MEMORIZE", "navigationBarMemorizeActivity.getHeight: " + navigationBarMemorizeActivity.getHeight());
                            drawerLayout.requestLayout();
                            mainLayoutQuranPage.requestLayout();
                            activity.imageTokens.requestLayout();


                            /*/////////////////////////////////////////////////////////////////////*/
                            double upperBarHeight = statusBarMemorizeActivity.getHeight();
                            // Bar heights are taken off the available height further down.
                            double downBarHeight = navigationBarMemorizeActivity.getHeight();


                            /*/////////////////// Percent ///////////////////////*/
                            double displayWidth = drawerLayout.getWidth();
                            double displayHeight = drawerLayout.getHeight();

                            int padding_h = 0;
                            // A zero-sized background falls back to fixed dimensions, which keeps
                            // the divisions below from dividing by zero.
                            double imageDisplayWidth = activity.quranBackground.getWidth() == 0 ? SysConstants.FIX_QURAN_BACKGROUND_WIDTH() : activity.quranBackground.getWidth();
                            double imageDisplayHeight = activity.quranBackground.getHeight() == 0 ? SysConstants.FIX_QURAN_BACKGROUND_HEIGHT() : activity.quranBackground.getHeight();

                            // In landscape the page is fitted to the width, so the height becomes
                            // width times image height over image width and exceeds the screen.
                            // padding_h is the overflow split in two and only goes to the log.
                            if (displayWidth > displayHeight) {
                                //view vertical


                                activity.isLandscape = true;
                                double newDisplayHeight = (displayWidth * imageDisplayHeight) / imageDisplayWidth;

                                padding_h = (int) (newDisplayHeight - displayHeight) / 2;
                                displayHeight = newDisplayHeight;

                            } else {
                                //view horizontal
                                activity.isLandscape = false;
                                padding_h = 0;

                            }
                            // Example: a 1080 by 1920 portrait drawer with bars of 150 and 170
                            // leaves 1600 of height.
                            displayHeight = displayHeight - (upperBarHeight + downBarHeight);
                            Log.e("###MEMORIZE", "**********************************************************");
                            Log.e("###MEMORIZE", "screenWidth: " + displayWidth);
                            Log.e("###MEMORIZE", "screenHeight: " + displayHeight);
                            Log.e("###MEMORIZE", "paddingHeight: " + padding_h);
                            Log.e("###MEMORIZE", "imageDisplayWidth: " + imageDisplayWidth);
                            Log.e("###MEMORIZE", "imageDisplayHeight: " + imageDisplayHeight);

                            // Width and height are scaled separately, so the aspect ratio is not
                            // kept. Example: a 600 by 900 image in 1080 by 1600 gives scale_w 1.8
                            // and scale_h about 1.78.
                            float scale_w = (float) displayWidth / (float) imageDisplayWidth;
                            float scale_h = (float) displayHeight / (float) imageDisplayHeight;
                            // These come out equal to the available width and height.
                            float nWidth = (float) imageDisplayWidth * scale_w;
                            float nHeight = (float) imageDisplayHeight * scale_h;
                            Log.e("###MEMORIZE", "newImageDisplayWidth: " + nWidth);
                            Log.e("###MEMORIZE", "newImageDisplayHeight: " + nHeight);

                            Log.e("###MEMORIZE", "scaleX " + scale_w + "=== " + nWidth);
                            Log.e("###MEMORIZE", "scaleY " + scale_h + "=== " + nHeight);


                            /*****************************************/
                            activity.imageTokens.setScaleX(scale_w);
                            activity.imageTokens.setScaleY(scale_h);

                            // Both the outer container and the token container get the fitted
                            // size.
                            mainLayoutQuranPage.getLayoutParams().width = (int) (nWidth);
                            mainLayoutQuranPage.getLayoutParams().height = (int) (nHeight);


                            activity.imageTokens.getLayoutParams().width = (int) (nWidth);
                            activity.imageTokens.getLayoutParams().height = (int) (nHeight);

                            // Further changes go to this same params object, which the
                            // requestLayout calls apply.
                            ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) activity.imageTokens.getLayoutParams();

                            mainLayoutQuranPage.setGravity(Gravity.CENTER);
                            mainLayoutQuranPage.requestLayout();

                            activity.imageTokens.setGravity(Gravity.CENTER);
                            activity.imageTokens.requestLayout();


                            // For size 750 pages shrunk across, the container is widened by a
                            // tenth of the display width and moved left by a quarter of that.
                            // Example: width 720 adds 72 and moves 18 left.
                            if (scale_w < 1 && SysConstants.get_CURRENT_QURAN_SIZE().equals("750")) {
                                margin.width = (int) (margin.width + (displayWidth / 10));

                                margin.leftMargin = (int) (margin.leftMargin - ((displayWidth / 10) / 4));
                            }

                            // For size 750 pages shrunk down, the lost height d is displayHeight
                            // times (1 minus scale_h); the height grows by 1.25 d and both
                            // vertical margins shrink by d over 1.45. Example: d 200 adds 250 and
                            // gives margins of -137.
                            if (scale_h < 1 && SysConstants.get_CURRENT_QURAN_SIZE().equals("750")) {
                                margin.height = (int) (margin.height + (((displayHeight * (1 - scale_h))) * 1.25));

                                margin.topMargin = (int) (margin.topMargin - (((displayHeight * (1 - scale_h))) / 1.45));
                                margin.bottomMargin = (int) (margin.bottomMargin - (((displayHeight * (1 - scale_h))) / 1.45));
                            }

                            activity.imageTokens.requestLayout();

                            activity.imageTokens.invalidate();
                            mainLayoutQuranPage.invalidate();
                            // Padding is cleared in both absolute and relative forms, so neither
                            // adds to the fitted size.
                            mainLayoutQuranPage.setPadding(0, 0, 0, 0);
                            if (Build.VERSION.SDK_INT >= 17) {
                                mainLayoutQuranPage.setPaddingRelative(0, 0, 0, 0);
                            }
                            activity.imageTokens.setPadding(0, 0, 0, 0);
                            if (Build.VERSION.SDK_INT >= 17) {
                                activity.imageTokens.setPaddingRelative(0, 0, 0, 0);
                            }
                            activity.mainLayoutQuranPage.setVisibility(View.VISIBLE);
                            activity.imageTokens.invalidate();
                            mainLayoutQuranPage.invalidate();
                            activity.imageTokens.requestLayout();
                            mainLayoutQuranPage.requestLayout();

                            /*//////////////////////////////////////////////////////////////////*/
                            Log.e("###MEMORIZE", "imageTokens params: (" + margin.leftMargin + "," + margin.topMargin + "," + margin.rightMargin + "," + margin.bottomMargin + ")");
                            // From here token touches count again and isRunningService reports
                            // idle.
                            touchTokenFilter.setTracking(true);
                            setEnableImageViews(true);
                        }
                    }
                });
            }
        });

        /*******************************/


    }

    /**
     * Tints search hits and re-enables play.
     */
    private void colorizeSearchToknesList() {
        // Tints only when both token bounds are nonzero and a page is loaded; otherwise play is
        // enabled at once.
        if (activity.cTokenFromIndex != 0 && activity.cTokenToIndex != 0 && activity.tokenImageViews != null && !activity.tokenImageViews.isEmpty()) {

            // Hits are tinted 2 s after the page shows, and play comes back 6 s after that, 8 s
            // after the page shows.
            mainLayoutQuranPage.postDelayed(new Runnable() {
                @Override
                public void run() {

                    for (TokenImageView tokenImageView : activity.tokenImageViews) {
                        if (tokenImageView.getTokenBean().isSearchToken()) {
                            new ColorizeTokens().bitmapSiennaEffect(tokenImageView);
                        }
                    }

                    playBtn.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playBtn.setEnabled(true);
                            playBtn.setClickable(true);

                        }
                    }, 6000);

                }
            }, 2000);


        } else {
            playBtn.setEnabled(true);
            playBtn.setClickable(true);
        }
    }

    /**
     * Rebuilds the same page from the existing token views after a configuration change, without
     * reloading and without touching the selection or the search marks.
     */
    private void reShowPage(final int pageIndex, final ArrayList<TokenBean> tokens, final Bitmap background) {
        this.mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                synchronized (this) {
                    /*******************************/
                    if (imageTokens != null && imageTokens.getChildCount() > 0) {
                        // Old views are detached from the previous container first, since a view
                        // with a parent cannot be added to another.
                        imageTokens.removeAllViews();
                    }
                    imageTokens.invalidate();
                    imageTokens.refreshDrawableState();
                    imageTokens.requestLayout();

                    if (mainLayoutQuranPage != null && mainLayoutQuranPage.getChildCount() > 0) {
                        mainLayoutQuranPage.removeAllViews();
                    }
                    mainLayoutQuranPage.invalidate();
                    mainLayoutQuranPage.refreshDrawableState();
                    mainLayoutQuranPage.requestLayout();
                    mainLayoutQuranPage.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    mainLayoutQuranPage.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    if (Build.VERSION.SDK_INT >= 16) {
                        mainLayoutQuranPage.setBackground(null);
                    } else {
                        mainLayoutQuranPage.setBackgroundDrawable(null);
                    }
                    mainLayoutQuranPage.invalidate();


                    ImageProcessing imageProcessing = new ImageProcessing();


                    // A new container is filled, and replaces the old one only after the loop.
                    RelativeLayout imageTokensTmp = new RelativeLayout(activity);
                    int margin = 0;


                    // Looped over tokenImageViews; the tokens argument is used only for its size
                    // when spotting the last item.
                    for (int i = 0; i < activity.tokenImageViews.size(); i++) {

                        TokenImageView tokenImageView = activity.tokenImageViews.get(i);

                        final ImageView imageView = tokenImageView.getImageView();
                        Bitmap bitmap = tokenImageView.getBitmap();
                        TokenBean tokenBean = tokenImageView.getTokenBean();

                        // Decoded again only to size the layout params; the view keeps the bitmap
                        // it already shows.
                        bitmap = imageProcessing.toImage(tokenBean.getImageData());

                        if (i == 0 && tokenBean.getTop() > 100) {
                            fixPositionTopToken(bitmap, imageTokensTmp, activity.cPageIndex);
                        }
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());

                        /////////////////// SET TOP AND LEFT ///////////////////////////////
                        params.leftMargin = tokenBean.getLeft();
                        params.topMargin = tokenBean.getTop() + margin;
                        // The existing view is reused, so its tint and enabled state carry over.
                        imageTokensTmp.addView(imageView, params);


                        if (tokens.size() - 1 == i && (SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && tokenBean.getTop() < 530 || (SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && tokenBean.getTop() < 710))) {

                            fixPositionButtomToken(bitmap, imageTokensTmp, activity.cPageIndex, tokenBean);

                        }
                    }
                    // The page fields are refreshed before the posted re-zoom reads them.
                    activity.quranBackground = background;
                    activity.imageTokens = imageTokensTmp;
                    activity.cPageIndex = pageIndex;
                    // Unlike zoomInScale, this leaves the touch-tracking flag and the view enabled
                    // states as they were.
                    reZoomInScale();
                    /*******************************/
                    toPrint("0000.ShowPageDONE");
                }

            }
        });
    }

    /**
     * Same fitting arithmetic as zoomInScale, including the size 750 margin changes, without
     * re-enabling touch at the end.
     */
    private void reZoomInScale() {

        /*******************************/
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {

                mainLayoutQuranPage.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (this) {


                            activity.mainLayoutQuranPage.setVisibility(View.GONE);


                            if (mainLayoutQuranPage != null && mainLayoutQuranPage.getChildCount() > 0) {
                                mainLayoutQuranPage.removeAllViews();
                            }
                            changeQuranBackground();
                            mainLayoutQuranPage.addView(activity.imageTokens);

                            FrameLayout statusBarMemorizeActivity = findViewById(R.id.statusBarMemorizeActivity);
                            RelativeLayout navigationBarMemorizeActivity = findViewById(R.id.navigationBarMemorizeActivity);

                            Log.e("###MEMORIZE", "statusBarMemorizeActivity.getHeight: " + statusBarMemorizeActivity.getHeight());
                            Log.e("###MEMORIZE", "downBarRecitationActivity.getHeight: " + navigationBarMemorizeActivity.getHeight());
                            drawerLayout.requestLayout();
                            mainLayoutQuranPage.requestLayout();
                            activity.imageTokens.requestLayout();


                            /*/////////////////////////////////////////////////////////////////////*/
                            double upperBarHeight = statusBarMemorizeActivity.getHeight();
                            double downBarHeight = navigationBarMemorizeActivity.getHeight();


                            /*/////////////////// Percent ///////////////////////*/
                            double displayWidth = drawerLayout.getWidth();
                            double displayHeight = drawerLayout.getHeight();

                            int padding_h = 0;
                            double imageDisplayWidth = activity.quranBackground.getWidth() == 0 ? SysConstants.FIX_QURAN_BACKGROUND_WIDTH() : activity.quranBackground.getWidth();
                            double imageDisplayHeight = activity.quranBackground.getHeight() == 0 ? SysConstants.FIX_QURAN_BACKGROUND_HEIGHT() : activity.quranBackground.getHeight();

                            if (displayWidth > displayHeight) {
                                //view vertical


                                activity.isLandscape = true;
                                double newDisplayHeight = (displayWidth * imageDisplayHeight) / imageDisplayWidth;

                                padding_h = (int) (newDisplayHeight - displayHeight) / 2;
                                displayHeight = newDisplayHeight;

                            } else {
                                //view horizontal
                                activity.isLandscape = false;
                                padding_h = 0;

                            }
                            displayHeight = displayHeight - (upperBarHeight + downBarHeight);
                            Log.e("###MEMORIZE", "**********************************************************");
                            Log.e("###MEMORIZE", "screenWidth: " + displayWidth);
                            Log.e("###MEMORIZE", "screenHeight: " + displayHeight);
                            Log.e("###MEMORIZE", "paddingHeight: " + padding_h);
                            Log.e("###MEMORIZE", "imageDisplayWidth: " + imageDisplayWidth);
                            Log.e("###MEMORIZE", "imageDisplayHeight: " + imageDisplayHeight);

                            float scale_w = (float) displayWidth / (float) imageDisplayWidth;
                            float scale_h = (float) displayHeight / (float) imageDisplayHeight;
                            float nWidth = (float) imageDisplayWidth * scale_w;
                            float nHeight = (float) imageDisplayHeight * scale_h;
                            Log.e("###MEMORIZE", "newImageDisplayWidth: " + nWidth);
                            Log.e("###MEMORIZE", "newImageDisplayHeight: " + nHeight);

                            Log.e("###MEMORIZE", "scaleX " + scale_w + "=== " + nWidth);
                            Log.e("###MEMORIZE", "scaleY " + scale_h + "=== " + nHeight);


                            /*****************************************/
                            activity.imageTokens.setScaleX(scale_w);
                            activity.imageTokens.setScaleY(scale_h);

                            mainLayoutQuranPage.getLayoutParams().width = (int) (nWidth);
                            mainLayoutQuranPage.getLayoutParams().height = (int) (nHeight);


                            activity.imageTokens.getLayoutParams().width = (int) (nWidth);
                            activity.imageTokens.getLayoutParams().height = (int) (nHeight);

                            ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) activity.imageTokens.getLayoutParams();

                            mainLayoutQuranPage.setGravity(Gravity.CENTER);
                            mainLayoutQuranPage.requestLayout();

                            activity.imageTokens.setGravity(Gravity.CENTER);
                            activity.imageTokens.requestLayout();

                            if (scale_w < 1 && SysConstants.get_CURRENT_QURAN_SIZE().equals("750")) {
                                margin.width = (int) (margin.width + (displayWidth / 10));

                                margin.leftMargin = (int) (margin.leftMargin - ((displayWidth / 10) / 4));
                            }

                            if (scale_h < 1 && SysConstants.get_CURRENT_QURAN_SIZE().equals("750")) {
                                margin.height = (int) (margin.height + (((displayHeight * (1 - scale_h))) * 1.25));

                                margin.topMargin = (int) (margin.topMargin - (((displayHeight * (1 - scale_h))) / 1.45));
                                margin.bottomMargin = (int) (margin.bottomMargin - (((displayHeight * (1 - scale_h))) / 1.45));
                            }

                            activity.imageTokens.requestLayout();


                            activity.imageTokens.invalidate();
                            mainLayoutQuranPage.invalidate();
                            mainLayoutQuranPage.setPadding(0, 0, 0, 0);
                            if (Build.VERSION.SDK_INT >= 17) {
                                mainLayoutQuranPage.setPaddingRelative(0, 0, 0, 0);
                            }
                            activity.imageTokens.setPadding(0, 0, 0, 0);
                            if (Build.VERSION.SDK_INT >= 17) {
                                activity.imageTokens.setPaddingRelative(0, 0, 0, 0);
                            }
                            activity.mainLayoutQuranPage.setVisibility(View.VISIBLE);
                            activity.imageTokens.invalidate();
                            mainLayoutQuranPage.invalidate();
                            activity.imageTokens.requestLayout();
                            mainLayoutQuranPage.requestLayout();

                            /*//////////////////////////////////////////////////////////////////*/
                        }
                    }
                });
            }
        });

    }


    /*************************************** TouchQuranPageLayoutAndFunctions ***************************************/


    private synchronized void setEnableImageViews(final boolean isEnable) {
        // Posted, so calls from the session's worker thread reach the views on the UI thread.
        this.mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                synchronized (activity) {
                    if (activity.tokenImageViews != null && activity.tokenImageViews.size() > 0) {
                        for (TokenImageView tokenImageView : tokenImageViews) {
                            // Only views whose state differs from the requested one are changed.
                            if ((tokenImageView.getImageView().isEnabled() && isEnable == false) || (tokenImageView.getImageView().isEnabled() == false && isEnable == true)) {
                                tokenImageView.getImageView().setEnabled(isEnable);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Saves the position under this screen's id and refreshes every label that shows it. The
     * repetition display is reset to 0 over the single-verse maximum, so it also shows the idle
     * counter.
     */
    private void updateSharedPreferencesIOSurah(int pageIndex, int surahIndex, int juzaaIndex) {

        Log.e("###MEMORIZE", "SET --SharedPreferencesIO_TMP >> pageIndex: " + pageIndex + " surahIndex: " + surahIndex + " juzaaIndex: " + juzaaIndex);

        new SharedPreferencesIO(context).setPageIndex(pageIndex, activity.activityMoedId);
        new SharedPreferencesIO(context).setSurahIndex(surahIndex, activity.activityMoedId);
        new SharedPreferencesIO(context).setJuzaaIndex(juzaaIndex, activity.activityMoedId);

        // The page number is shown as plain digits; juzaa and surah names come from the
        // translation helpers.
        pageLabel.setText(String.valueOf(pageIndex));
        juzaaLabel.setText(new JuzaaTranslate().getJuzaaName(juzaaIndex, "", resources) + "");
        surahLabel.setText(new SurahTranslate().getSurahName(surahIndex, "", resources) + "");


        // Remembered as the last good position for goToFirstPage.
        tmpPageIndex = pageIndex;
        tmpJuzaaIndex = juzaaIndex;
        tmpSurahIndex = surahIndex;

        repetitionCountLabel.setText(resources.getString(R.string.repetition) + "  ");


        updateMaxIndex("/" + new SharedPreferencesIO(context).getSingleVerseRepetitionMemorize());
        updateCurrentCountIndex( "0");

        // Keeps the drawer index on the same position as the labels.
        updateNavigateFragmentIndex(pageIndex, surahIndex, juzaaIndex);
    }


    /**
     * Called when a page load produced no tokens.
     */
    private void goToFirstPage() {

        // The user sees a timeout error before the position is restored.
        new ErrorAlert().show(activity, resources, resources.getString(R.string.connection_timed_out));

        // Returns to the last shown position when all three parts are known, otherwise to page 1,
        // surah 1, juzaa 1.
        if (activity.tmpPageIndex != 0 && activity.tmpJuzaaIndex != 0 && activity.tmpSurahIndex != 0) {
            activity.cPageIndex = activity.tmpPageIndex;
            activity.cSurahIndex = activity.tmpSurahIndex;
            activity.cJuzaaIndex = activity.tmpJuzaaIndex;
        } else {
            activity.cPageIndex = 1;
            activity.cSurahIndex = 1;
            activity.cJuzaaIndex = 1;
        }

        // Selection and search range are dropped; the next showPage rebuilds them.
        activity.cAyahFromIndex = 0;
        activity.cAyahToIndex = 0;
        activity.cTokenFromIndex = 0;
        activity.cTokenToIndex = 0;
        activity.autoSurahIndex = 0;
        activity.autoAyahFromIndex = 0;
        activity.autoAyahToIndex = 0;

        updateSharedPreferencesIOSurah(activity.cPageIndex, activity.cSurahIndex, activity.cJuzaaIndex);

        // Only the page 1 case reloads. Otherwise showPage never ran for the failed page, so the
        // previous page is still on screen and only the indices and labels go back.
        if (activity.tmpPageIndex == 0 || activity.tmpJuzaaIndex == 0 || activity.tmpSurahIndex == 0) {
            changePage(activity.cPageIndex);
        }
    }


    /**
     * Every touch reaches the gesture filter unless the drawer is open, and normal dispatch still
     * follows, so taps on views still work.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!drawerLayout.isDrawerOpen(Gravity.START)) {
            detector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }


    @Override
    public void onSwipe(int arrow) {
        Log.e("###MEMORIZE", "onSwipe");


        // Swipes do nothing while the drawer is open or a session runs.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            return;
        }


        if (isRunningService()) {
            return;
        }


        // Code 3 moves back a page and code 4 forward; any other value is ignored.
        switch (arrow) {
            case 3:
                previousPage();
                break;
            case 4:
                nextPage();
                break;
            default:
        }
    }

    @Override
    public void onDoubleTap() {
        Log.e("###MEMORIZE", "onDoubleTap");
    }

    @Override
    public void onSingleTap() {
        Log.e("###MEMORIZE", "onSingleTap");

        // During a session a tap advances one step, the same step the auto-advance timer takes.
        if (activity.isMemorizing) {
            nextStep();
        }
    }

    /**
     * Works only above page 1.
     */
    private synchronized void previousPage() {

        if (activity.cPageIndex > 1) {
            activity.cPageIndex = activity.cPageIndex - 1;
            // Surah and juzaa are zeroed, so showPage selects the first surah on the new page and
            // looks the juzaa up again. Example: page 50 goes to 51 with all selection fields
            // cleared.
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

        // Works only below the last page, QURAN_PAGES_SIZE.
        if (activity.cPageIndex < SysConstants.QURAN_PAGES_SIZE) {
            activity.cPageIndex = activity.cPageIndex + 1;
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
     * Applies a verse range picked by touch and makes it the range the next session plays.
     */
    @Override
    public void onStopTrackingVersesTouch(int surahIndex, int ayahFromIndex, int ayahToIndex) {

        Log.e("###MEMORIZE", "--onStopTrackingVersesTouch, surahIndex: " + surahIndex + " ayahFromIndex: " + ayahFromIndex + " ayahToIndex: " + ayahToIndex);
        // The page and juzaa stay as they are; only surah and ayahs change.
        activity.cSurahIndex = surahIndex;
        activity.cAyahFromIndex = ayahFromIndex;
        activity.cAyahToIndex = ayahToIndex;

        // A touch pick ends any search highlight range.
        activity.cTokenFromIndex = 0;
        activity.cTokenToIndex = 0;

        activity.autoSurahIndex = 0;
        activity.autoAyahFromIndex = 0;
        activity.autoAyahToIndex = 0;
        // Remembered so startService can restore the start of the range at each play.
        activity.latestAcceptedAyahFromIndex = ayahFromIndex;
        // Saving also resets the repetition display for the new range.
        updateSharedPreferencesIOSurah(activity.cPageIndex, activity.cSurahIndex, activity.cJuzaaIndex);

    }


    /**
     * This function is a print for testing only.
     *
     * @param pageTitle - string message
     */
    private void toPrint(String pageTitle) {

        Log.e("###MEMORIZE", "******************************:   "
                + pageTitle + "\n "
                + "******************************\n "
                + "******************************\n "
                + "******************************\n "
                + "******************************\n "
                + " cPageIndex: " + activity.cPageIndex + " cSurahIndex: " + activity.cSurahIndex + "\n"
                + " cAyahFromIndex: " + activity.cAyahFromIndex + " cAyahToIndex: " + activity.cAyahToIndex
                + " cTokenFromIndex: " + activity.cTokenFromIndex + " cTokenToIndex: " + activity.cTokenToIndex + "\n"
                + " latestAcceptedAyahFromIndex: " + activity.latestAcceptedAyahFromIndex + " currentAyahIndex: " + activity.currentAyahIndex + " singleVerseRepetition: " + activity.singleVerseRepetition + " currentSingleVerseRepetition: " + activity.currentSingleVerseRepetition + " multipleVerseRepetition: " + activity.multipleVerseRepetition + " currentMultipleVerseRepetition: " + activity.currentMultipleVerseRepetition + "\n"
                + " cJuzaaIndex: " + activity.cJuzaaIndex + "\n"
                + " autoSurahIndex: " + activity.autoSurahIndex + " autoAyahFromIndex: " + activity.autoAyahFromIndex + " autoAyahToIndex: " + activity.autoAyahToIndex + "\n "
                + "******************************\n "
                + "****************************** isForceStop: " + activity.isForceStop + "\n"
                + " isMemorizing: " + activity.isMemorizing + " isLastItem: " + activity.isLastItem + " cAyahFromIndex: " + activity.cAyahFromIndex
        );
    }


    /********************************** service **********************************/

    private boolean isRunningService() {
        // Busy means the filter exists and is not tracking. Tracking is turned off by
        // startService's worker and at the start of showPage, and back on by killService and at
        // the end of zoomInScale.
        return touchTokenFilter != null && !touchTokenFilter.isTracking();

    }

    /**
     * Starts a memorization session over the selected range. The checks run on the caller's thread
     * and the rest on a new worker thread.
     */
    private void startService() {

        // A set stop flag ends things here, which is why the play path clears it before calling.
        if (activity.isForceStop) {
            killService();
            return;
        }
        /***/

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any clip still playing from an earlier session is stopped on the UI thread.
                if (activity.player != null && activity.player.isPlaying()) {
                    activity.player.kill();
                }
            }
        });
        /***/
        activity.isForceStop = false;
        // Counters go to 0 before validation; the real limits are read on the worker thread.
        activity.isMemorizing = true;

        activity.singleVerseRepetition = 0;
        activity.currentSingleVerseRepetition = 0;
        activity.multipleVerseRepetition = 0;
        activity.currentMultipleVerseRepetition = 0;
        activity.isLastItem = false;
        // Restores the range start chosen by the last touch or page show.
        activity.cAyahFromIndex = latestAcceptedAyahFromIndex;
        toPrint("00.startupService");


        /*//////////////////////////////////////////////////*/
        if (activity.cSurahIndex == 0 || activity.cAyahToIndex == 0 || activity.cAyahFromIndex == 0) {
            // Any zero in surah, start or end aborts with a select-ayat error and starts no
            // worker.
            new AppAnalytics().sendCurrentAction(activity, context, "Memorization", "Error Memorization mode", "Error: select_ayat_first");
            new ErrorAlert().show(activity, resources, resources.getString(R.string.select_ayat_first));
            return;
        }

        // All verses fade out before the first step brings the current one back.
        new ColorizeVerses().versesAlphaTransparent(activity.tokenImageViews);

        new Thread() {
            public void run() {

                // Token touches and page actions stay locked for the whole session.
                setEnableImageViews(false);
                touchTokenFilter.setTracking(false);
                // The network check runs here, off the UI thread, because the probe can wait
                // several seconds.
                if (activity.isReciterVoiceMemorize) {
                    // Runs on the worker because the probe blocks. An offline result turns the
                    // voice off for this session, and no download or audio follows.
                    activity.isReciterVoiceMemorize = isOnline();
                }

/***********************************************************************************************************************************/
                if (activity.isReciterVoiceMemorize) {

                    toPrint("01.downloadMp3");
                    // Only one download runs at a time; a previous one is cancelled.
                    if (activity.downloadMp3Thread != null) {
                        activity.downloadMp3Thread.cancel(true);
                    }
                    activity.downloadMp3Thread = new DownloadMp3Thread(context);
                    if (Build.VERSION.SDK_INT >= 11) {
                        activity.downloadMp3Thread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        activity.downloadMp3Thread.execute();
                    }

                }

                /***/
                playBtn.post(new Runnable() {
                    public void run() {
                        // The stop icon and its tag switch the play button's next press to
                        // stopping.
                        playBtn.setImageResource(R.mipmap.ic_stop_green);
                        playBtn.setTag(R.mipmap.ic_stop_green);
                        updateMaxIndex("/" + new SharedPreferencesIO(context).getSingleVerseRepetitionMemorize());
                        updateCurrentCountIndex( "1");

                    }
                });


/***********************************************************************************************************************************/
                activity.currentAyahIndex = 0;
                // Limits come from preferences at each start, so changed settings apply to the
                // next session.
                activity.singleVerseRepetition = new SharedPreferencesIO(context).getSingleVerseRepetitionMemorize();
                activity.currentSingleVerseRepetition = 0;
                activity.multipleVerseRepetition = new SharedPreferencesIO(context).getMultipleVerseRepetitionMemorize();
                activity.currentMultipleVerseRepetition = 0;

                activity.isMemorizing = true;

                // The waiting dialog shows only when audio will play; onMp3StartPlayer or
                // onMp3ErrorPlayer hides it.
                if (activity.isReciterVoiceMemorize && activity.wDialog != null) {
                    activity.wDialog.loading();
                }

                // Plays the first verse on this worker thread.
                nextStep();

            }
        }.start();
    }


    /**
     * Ends the session and restores the idle page. It is called by the stop button, by back, by
     * onStop, and by nextStep when the range is done.
     */
    private void killService() {


        // Set first, so the download loop and any pending timer stop at their next check.
        activity.isForceStop = true;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.player != null && activity.player.isPlaying()) {
                    activity.player.kill();
                }
            }
        });

        // Zero makes the next session start at the range start.
        activity.currentAyahIndex = 0;
        activity.isMemorizing = false;
        // Hides any repetition bubble still on screen.
        removeCircular();
        playBtn.post(new Runnable() {
            public void run() {
                playBtn.setImageResource(R.mipmap.ic_play);
                playBtn.setTag(R.mipmap.ic_play);
                updateMaxIndex("/" + new SharedPreferencesIO(context).getSingleVerseRepetitionMemorize());
                updateCurrentCountIndex( "0");
            }
        });
        // Views and token touches come back, so the page can be picked from again.
        setEnableImageViews(true);
        touchTokenFilter.setTracking(true);
        // All verses are shown light, then the selected range dark, so the user sees what the next
        // play covers.
        new ColorizeVerses().versesAlphaLight(activity.tokenImageViews);
        new ColorizeVerses().verseAlphaDark(activity.cSurahIndex, activity.cAyahFromIndex, activity.cAyahToIndex, activity.tokenImageViews);

    }

    /*************************************** MemorizeActivity ***************************************/
    public void nextStep() {

        // Ignored once the session has ended, so a late timer or tap does nothing.
        if (!activity.isMemorizing) {
            return;
        }

        // The selected range is faded before the branch below highlights the part now being
        // practised.
        new ColorizeVerses().verseAlphaTransparent(activity.cSurahIndex, activity.cAyahFromIndex, activity.cAyahToIndex, activity.tokenImageViews);
        // First step: start at the range start, repetition 1, no review yet.
        if (activity.currentAyahIndex == 0) {

            Log.e("###MEMORIZE", "-nextStep 1");
            activity.currentAyahIndex = activity.cAyahFromIndex;
            initMp3(activity.currentAyahIndex);

            activity.currentSingleVerseRepetition = 1;
            activity.currentMultipleVerseRepetition = 0;

            updateMaxIndex("/" + new SharedPreferencesIO(context).getSingleVerseRepetitionMemorize());

        } else if ((activity.currentAyahIndex + 1 <= activity.cAyahToIndex || activity.currentAyahIndex == activity.cAyahToIndex)
                && activity.currentSingleVerseRepetition == activity.singleVerseRepetition
                && activity.currentMultipleVerseRepetition < activity.multipleVerseRepetition
                && activity.currentAyahIndex != activity.cAyahFromIndex) {

            // Review step: once the current verse has had all its single repetitions, and it is
            // past the range start, the range from the start to this verse is shown once more per
            // review count, with no new clip. Example: range 1 to 2, single 2, review 1: the steps
            // are 1, 1, 2, 2, then review 1 to 2, then the end.
            Log.e("###MEMORIZE", "-nextStep 2");
            updateMaxIndex("/" + new SharedPreferencesIO(context).getMultipleVerseRepetitionMemorize());
            activity.currentMultipleVerseRepetition++;
            updateUIInfo(activity.cAyahFromIndex, activity.currentAyahIndex, activity.currentMultipleVerseRepetition, activity.multipleVerseRepetition);
            return;

        } else if (activity.currentAyahIndex + 1 <= activity.cAyahToIndex && activity.currentSingleVerseRepetition == activity.singleVerseRepetition) {

            // Next verse after the current one has had all its repetitions and reviews, resetting
            // both counters.
            Log.e("###MEMORIZE", "-nextStep 3");
            activity.currentAyahIndex++;
            initMp3(activity.currentAyahIndex);
            activity.currentSingleVerseRepetition = 1;
            activity.currentMultipleVerseRepetition = 0;

            updateMaxIndex("/" + new SharedPreferencesIO(context).getSingleVerseRepetitionMemorize());

        } else if (activity.currentSingleVerseRepetition == activity.singleVerseRepetition && activity.currentAyahIndex + 1 > activity.cAyahToIndex && activity.currentMultipleVerseRepetition == activity.multipleVerseRepetition) {

            // End: last verse, all single repetitions and all reviews done.
            Log.e("###MEMORIZE", "-nextStep 5");
            killService();
            new AppAnalytics().sendCurrentAction(activity, context, "Memorization", "Session Successfully", "surah: " + activity.cSurahIndex + " ayah: " + activity.cAyahFromIndex + "-" + activity.cAyahToIndex);
            return;
        } else if (activity.currentSingleVerseRepetition == activity.singleVerseRepetition) {
            // Other end case, reached for example when the range is one verse: from 5 to 5 with 3
            // single repetitions it ends after the third play, with no review because the verse is
            // also the range start.
            Log.e("###MEMORIZE", "-nextStep 6");
            killService();
            new AppAnalytics().sendCurrentAction(activity, context, "Memorization", "Session Successfully", "surah: " + activity.cSurahIndex + " ayah: " + activity.cAyahFromIndex + "-" + activity.cAyahToIndex);
            return;

        } else {
            // Same verse again, next repetition.
            Log.e("###MEMORIZE", "-nextStep 4");
            activity.currentSingleVerseRepetition++;
            initMp3(activity.currentAyahIndex);
        }


        // The highlight and counter show only the current verse; the review step returns earlier
        // with its own range.
        updateUIInfo(activity.currentAyahIndex, activity.currentAyahIndex, activity.currentSingleVerseRepetition, activity.singleVerseRepetition);


    }



    /**
     * Plays one verse of the current surah when voice is on; otherwise the session is silent and
     * moves on by tap only.
     */
    private void initMp3(int ayahIndex) {
        if (!isReciterVoiceMemorize) {
            return;
        }
        // The previous clip is stopped on the UI thread; the new one starts from onMp3Duration
        // once its length is known.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (activity.player != null && activity.player.isPlaying()) {
                    activity.player.kill();
                }
            }
        });
        player.initPlayerVerseByReciter(context, activity.cSurahIndex, ayahIndex);

    }


    /*************************************** Circular ***************************************/
    private void removeCircular(){
        // Hidden through a post, so calls from worker threads reach the view on the UI thread.
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                numberImgAlertCircular.setVisibility(View.GONE);
            }
        });
    }
    /**
     * Shows the repetition number in a bubble that grows and then hides itself.
     */
    private void addCircular(final String value) {
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                numberImgAlertCircular.setText(value + "");
                numberImgAlertCircular.setVisibility(View.VISIBLE);
                scaleCircular(1.0f, 1.0f);
                new Thread() {
                    @Override
                    public void run() {
                        double scale = 1.0;
                        // Grows by 0.1 every 100 ms; floating-point sums make the fifth step
                        // slightly over 1.5, which ends the loop, so the bubble shows for about
                        // half a second.
                        while (scale < 1.5) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            scale += 0.1;
                            scaleCircular((float) scale, (float) scale);
                        }
                        removeCircular();
                        // Tafseer pops up after the second play of each verse, unless hidden in
                        // preferences or during a review step.
                        if (!new SharedPreferencesIO(context).isTafseerHidingMemorize() && activity.currentSingleVerseRepetition == 2 && activity.currentMultipleVerseRepetition == 0) {
                            showTafseer(activity.currentAyahIndex);
                        }

                    }
                }.start();
            }
        });
    }

    private void scaleCircular(final float scale_w, final float scale_h) {
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                // Scaling is skipped once the bubble is hidden.
                if (numberImgAlertCircular.isShown()) {
                    numberImgAlertCircular.setScaleX(scale_w);
                    numberImgAlertCircular.setScaleY(scale_h);
                }
            }
        });
    }

    /**
     * Highlights the practised range, updates the counter and shows the number bubble.
     */
    private void updateUIInfo(int ayahFromIndex, int ayahToIndex, int currentRepetition, int maxRepetition) {

        // Word hiding starts only beyond the fourth play of a verse. The level comes from the
        // review count when a review is running, otherwise from the single count; during a review
        // at count 1 that means nothing is hidden yet.
        if (new SharedPreferencesIO(context).isWordHidingMemorize() && activity.currentSingleVerseRepetition > 4) {
            int fixRep = 0;
            if (activity.currentMultipleVerseRepetition > 0) {
                fixRep = activity.currentMultipleVerseRepetition;
            } else if (activity.currentSingleVerseRepetition > 0) {
                fixRep = activity.currentSingleVerseRepetition;
            }

            new ColorizeVerses().verseAlphaDarkAndFToken(
                    getHideTokens(activity.cSurahIndex, ayahFromIndex, ayahToIndex, tokenImageViews, fixRep));
        } else {
            new ColorizeVerses().verseAlphaDarkAndFToken(activity.cSurahIndex, ayahFromIndex, ayahToIndex, tokenImageViews);
        }

        updateCurrentCountIndex( currentRepetition + "");

        addCircular( currentRepetition + "");
    }


    /**
     * Looks for a token with index 0 in the current surah and ayah that carries tafseer content,
     * and shows its text under a surah name and ayah title.
     */
    private void showTafseer(final int currentAyahIndex) {
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                String title = "", message = "";
                for (TokenImageView tokenImageView : activity.tokenImageViews) {
                    TokenBean tokenBean = tokenImageView.getTokenBean();
                    if (tokenBean.getTokenIndex() == 0 && tokenBean.getTafseerBean() != null && tokenBean.getSurahIndex() == activity.cSurahIndex && tokenBean.getAyahIndex() == currentAyahIndex) {
                        if (activity != null && tokenBean.getTafseerBean().getContent() != null) {
                            title = new SurahTranslate().getSurahName(tokenBean.getSurahIndex(), "", resources) + " - " + tokenBean.getAyahIndex();
                            message = tokenBean.getTafseerBean().getContent();
                            // Each matching token opens its own popup.
                            new TafseerAlert().buildMsgPopup(activity, title, message, false, resources, null);
                        }
                    }
                }
            }
        });


    }

    /*/////////////////////////////////// Tasmee Utilities //////////////////////////////////////////////*/
    private ArrayList<TokenImageView> getHideTokens(int surahIndex, int ayahFromIndex, int ayahToIndex, ArrayList<TokenImageView> tokenImageViewsList, int currentRepetition) {
        // Builds the token list for the practised verses with some tokens randomly left out.
        ArrayList<TokenImageView> hideTokens = new ArrayList<>();
        // Each ayah from the start to the end contributes its own tokens minus the random ones.
        for (int i = ayahFromIndex; i <= ayahToIndex; i++) {
            hideTokens.addAll(getRemoveRandomTokens(getAyahTokens(surahIndex, i, tokenImageViewsList), currentRepetition));
        }

        //add last token
        for (TokenImageView tokenImageView : activity.tokenImageViews) {
            // Token 1 of the next ayah in the same surah is added as well.
            if (tokenImageView.getTokenBean().getSurahIndex() == surahIndex && tokenImageView.getTokenBean().getAyahIndex() == ayahToIndex + 1 && tokenImageView.getTokenBean().getTokenIndex() == 1) {
                hideTokens.add(tokenImageView);
            }
        }

        return hideTokens;
    }

    /**
     * Scans activity.tokenImageViews for the given surah and ayah, in page order.
     */
    private ArrayList<TokenImageView> getAyahTokens(int surahIndex, int ayahIndex, ArrayList<TokenImageView> tokenImageViewsList) {
        ArrayList<TokenImageView> tokenImageViewsListTmp = new ArrayList<>();

        for (TokenImageView tokenImageView : activity.tokenImageViews) {

            if (tokenImageView.getTokenBean().getSurahIndex() == surahIndex && tokenImageView.getTokenBean().getAyahIndex() == ayahIndex) {
                tokenImageViewsListTmp.add(tokenImageView);
            }
        }


        return tokenImageViewsListTmp;
    }

    /**
     * Returns the ayah's tokens minus a random few; the last token is always kept.
     */
    private ArrayList<TokenImageView> getRemoveRandomTokens(ArrayList<TokenImageView> tokenImageViewsList, int currentRepetition) {
        ArrayList<TokenImageView> tokenImageViewsList_qon = new ArrayList<TokenImageView>();


        int x = 0;
        // Repetitions 5 to 9 leave out one token, 10 to 14 two, and 15 to 20 three; below 5 or
        // above 20 nothing is left out.
        if (currentRepetition >= 5) {
            if (currentRepetition > 4 && currentRepetition < 10) {
                x = 1;
            } else if (currentRepetition > 9 && currentRepetition < 15) {
                x = 2;
            } else if (currentRepetition > 14 && currentRepetition < 21) {
                x = 3;
            }
        }

        if (x == 0) {
            return tokenImageViewsList;
        }

        // Two-token ayahs are never thinned.
        if (tokenImageViewsList.size() == 2) {
            return tokenImageViewsList;
        }
        // Short ayahs are capped: three tokens leave out at most one, four tokens at most two.
        if (tokenImageViewsList.size() == 3 && x > 1) {
            x = 1;
        } else if (tokenImageViewsList.size() == 4 && x > 2) {
            x = 2;
        }

        // Draws distinct numbers from 1 to size minus 1. When fewer candidates exist than are
        // wanted, null comes back and nothing is removed; a one-token ayah is kept whole.
        ArrayList<Integer> hiddenNumbers = getRandomNumbers(tokenImageViewsList.size() - 1, x);
        boolean isFound = false;
        // Drops tokens whose token index equals a drawn number. Example: six tokens at repetition
        // 12 draw two of 1 to 5, say 2 and 5, and the tokens with those indexes are dropped.
        for (int i = 0; i < tokenImageViewsList.size() - 1; i++) {
            TokenBean tokenBean = tokenImageViewsList.get(i).getTokenBean();

            isFound = false;
            if (hiddenNumbers != null && hiddenNumbers.size() > 0) {
                for (Integer hiddenNumber : hiddenNumbers) {
                    if (hiddenNumber == tokenBean.getTokenIndex()) {
                        isFound = true;
                    }
                }
            }
            if (!isFound) {
                tokenImageViewsList_qon.add(tokenImageViewsList.get(i));
            }

        }
        // The last token is added back after the loop, since the loop stops before it.
        if (tokenImageViewsList != null && !tokenImageViewsList.isEmpty()) {
            tokenImageViewsList_qon.add(tokenImageViewsList.get(tokenImageViewsList.size() - 1));
        }

        return tokenImageViewsList_qon;
    }

    /**
     * Returns length distinct numbers from 1 to MAX_RANGE, or null when MAX_RANGE is smaller than
     * length. A length of 0 gives an empty list without drawing.
     */
    private ArrayList<Integer> getRandomNumbers(int MAX_RANGE, int length) {
        if (MAX_RANGE < length) {
            return null;
        }
        int tmpRandomNumber;

        ArrayList<Integer> randomNumbers = new ArrayList<Integer>();
        HashSet<Integer> uniqueNumbers = new HashSet<Integer>();
        while (length > 0) {
            // Duplicates are rejected by the set, and drawing goes on until enough distinct
            // numbers are found.
            tmpRandomNumber = new Random().nextInt(MAX_RANGE) + 1;
            if (uniqueNumbers.add(tmpRandomNumber)) {
                randomNumbers.add(tmpRandomNumber);
            }
            if (randomNumbers.size() == length) {
                break;
            }
        }
        return randomNumbers;

    }


    /**
     * Posted so worker threads can update the counter.
     */
    private void updateCurrentCountIndex( final String value) {
     repetitionCountCurrentValue.post(new Runnable() {
            @Override
            public void run() {
                repetitionCountCurrentValue.setText("" + value);
            }
        });

    }

    /**
     * Posts through the current-value view but writes to the max label; both share the UI queue.
     */
    private void updateMaxIndex( final String value) {
        repetitionCountCurrentValue.post(new Runnable() {
            @Override
            public void run() {
                repetitionCountMaxValue.setText("" + value);
            }
        });

    }


    /*************************************** ASYNC ***************************************/
    private Bundle bundle;


    /**
     * Loads one page in the background and shows it, or falls back through goToFirstPage when no
     * tokens came back.
     */
    private class QuranPageThread extends AsyncTask<String, Void, String> {
        private final Context mContext;
        private ProgressDialog pDialog;

        public QuranPageThread(Context context) {
            mContext = context;
        }

        @Override
        public void onPreExecute() {
            Log.e("###MEMORIZE", "-- onPreExecute QuranPageThread");

            // A non-cancelable spinner blocks input while the page loads.
            pDialog = new ProgressDialog(activity, R.style.progress_dialog_lang_style);
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.setCanceledOnTouchOutside(false);

            pDialog.setIndeterminateDrawable(ContextCompat.getDrawable(context, R.drawable.progress_dialog_lang_drawable));
            pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // If the window is gone and show fails, the task is cancelled, so onCancelled runs
            // instead of onPostExecute and nothing is drawn.
            try {
                if (!activity.isFinishing())
                    pDialog.show();
            } catch (WindowManager.BadTokenException er) {
                cancel(true);
            } catch (Exception er) {
                cancel(true);
            }
            // Set here and cleared in both onPostExecute and onCancelled.
            activity.isLoadingPage = true;
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... param) {
            Log.e("###MEMORIZE", "-- doInBackground QuranPageThreadPageIndex: " + param[0]);
            Log.e("###MEMORIZE", "-- doInBackground QuranPageThread Download Quran Page and Tokens Imgs");

            // The page index arrives as a string because the task's parameter type is String.
            int currentPageIndex = Integer.parseInt(param[0] + "");
            AssetManager assetManager = mContext.getAssets();

            // The previous page's tafseer and substantive lists are emptied before loading the new
            // ones.
            TempDataBase.setTafseerBeans(new ArrayList<TafseerBean>());
            TempDataBase.setSubstantiveBeans(new ArrayList<>());

            // A failure in tafseer or substantive loading is swallowed, and the page itself still
            // loads.
            try {
                new LoadingTafseer().loading(mContext, currentPageIndex);
                if (new SharedPreferencesIO(context).isSubstantive()) {
                    new LoadingSubstantive().loading(mContext, currentPageIndex);
                }

            } catch (Exception er) {
            }

            // onPostExecute takes the page from TempDataBase rather than from this method's
            // result, which is null.
            Bitmap background = new LoadingBackground().setTempBackground(mContext, assetManager, currentPageIndex);
            ArrayList<TokenBean> tokens = new LoadingTokens().setTmpTokens(mContext, assetManager, currentPageIndex);


            // The current page index moves only when both background and tokens exist.
            if (background != null && tokens != null && tokens.size() > 0) {
                activity.cPageIndex = currentPageIndex;
            }
            /****************************************************************************/
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            Log.e("###MEMORIZE", "-- onPostExecute QuranPageThread");
            Log.e("###MEMORIZE", "-- onPostExecute QuranPageThread Update Quran Page and Tokens UI");


            // Reads the tokens and background left in TempDataBase by the loaders.
            ArrayList<TokenBean> tokens = TempDataBase.getTokenBeans();
            Bitmap background = TempDataBase.getBackground();

            // No tokens means the load failed, and goToFirstPage restores a position.
            if (tokens != null && tokens.size() > 0) {
                showPage(activity.cPageIndex, tokens, background);
            } else {
                goToFirstPage();
            }
            // Dismissed only while shown and the activity is alive; an IllegalArgumentException on
            // dismiss is ignored.
            if (mContext != null && pDialog != null && pDialog.isShowing() && !activity.isFinishing()) {
                try {
                    pDialog.dismiss();
                } catch (IllegalArgumentException er) {

                }
            }

            activity.isLoadingPage = false;
        }


        @Override
        protected void onCancelled() {
            // Same dismissal rule as onPostExecute, so a cancelled load never leaves the spinner
            // up.
            if (mContext != null && pDialog != null && pDialog.isShowing() && !activity.isFinishing()) {
                try {
                    pDialog.dismiss();
                } catch (IllegalArgumentException er) {

                }
            }

            activity.isLoadingPage = false;
            super.onCancelled();
        }


    }

    /**
     * Fetches the MP3 of every verse in the selected range and writes each one that arrives to the
     * reciters folder.
     */
    private class DownloadMp3Thread extends AsyncTask<Void, Void, String> {
        private final Context mContext;

        public DownloadMp3Thread(Context context) {
            mContext = context;
        }

        @Override
        public void onPreExecute() {
            Log.e("###MEMORIZE", "-- onPreExecute DownloadMp3Thread");

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... param) {
            Log.e("###MEMORIZE", "-- doInBackground DownloadMp3Thread Update Juzaa Data");
            FileIO fileIO = new FileIO();

            // Creates the reciters folder before the first write.
            fileIO.mkdirs(context, "/Android/data/com.melvilix.android/data/audio/reciters");
            Log.e("@mkdirs", IO_Environment.getAppDirectory(context).concat("/Android/data/com.melvilix.android/data/audio/reciters"));


            int audioID = 10;
            // Surah and ayah are padded to three digits with US digits. Example: surah 2, ayah 5
            // and prefix 10 give 10002005-reciterId.mp3.
            String surahIndex = new DecimalFormat("000", new DecimalFormatSymbols(Locale.US)).format(activity.cSurahIndex);
            String ayahIndex;
            String fileName;

            byte[] mp3;
            String totalPath;
            String mp3URL;

            // Downloads stop as soon as the session is stopped.
            for (int i = activity.cAyahFromIndex; i <= activity.cAyahToIndex && !activity.isForceStop; i++) {

                ayahIndex = new DecimalFormat("000", new DecimalFormatSymbols(Locale.US)).format(i);
                fileName = audioID + surahIndex + ayahIndex + "-" + activity.reciterId + ".mp3";
                // The URL and the file name use the same surah, ayah and reciter.
                mp3URL = SysConstants.VERSE_MP3_URL(activity.cSurahIndex, i, activity.reciterId);


                // Blocks on the network; null means nothing came back.
                mp3 = new DataOnline().getUrl(mp3URL);

                // Checked again after the fetch, so a stop during a download skips the write.
                if (activity.isForceStop) {
                    break;
                }

                // A null fetch writes nothing and the loop moves to the next verse.
                if (mp3 != null) {
                    totalPath = "/Android/data/com.melvilix.android/data/audio/reciters".concat("/" + fileName);
                    Log.e("@write", mp3.length + "   " + totalPath);
                    new FileIO().write(MemorizeActivity.context, mp3, totalPath);
                }


                if (activity.isForceStop) {
                    break;
                }
            }


            /****************************************************************************/
            return null;
        }


        @Override
        protected void onPostExecute(String s) {
            Log.e("###MEMORIZE", "-- onPostExecute DownloadMp3Thread Update Juzaa UI");


        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }


    }

    /*************************************** MP3PLAYER ***************************************/

    @Override
    public void onMp3StartPlayer() {
        Log.e("###MEMORIZE", "--onMp3StartPlayer");
        // The waiting dialog shown at session start is hidden once sound begins.
        if (activity.wDialog != null) {
            activity.wDialog.hide();
        }
    }

    @Override
    public void onMp3CurrentPosition(int position) {

    }


    @Override
    public void onMp3Duration(int duration) {
        Log.e("###MEMORIZE", "--onMp3Duration: " + duration);
        // Kept for onMp3EndPlayer's timing.
        cMp3Duration = duration;

        // Playback begins only once the duration is known, on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (player != null) {
                    player.play();
                }
            }
        });


    }

    @Override
    public void onMp3PausePlayer() {

    }

    @Override
    public void onMp3ResumePlayer() {

    }

    @Override
    public void onMp3EndPlayer() {
        // 80 percent of the reported duration, which CountDownTimer reads as milliseconds.
        // Example: 10000 waits 8000.
        final int maxDurationS = (int) (cMp3Duration * 0.80);
        // Without auto-advance, the user taps to go on after each clip.
        if (activity.isAutoNextAyah) {
            mainLayoutQuranPage.post(new Runnable() {
                @Override
                public void run() {
                    // Any earlier timer is cancelled so only one pending advance exists.
                    if (activity.timeOutDuration != null) {
                        activity.timeOutDuration.cancel();
                    }
                    activity.timeOutDuration = new CountDownTimer(maxDurationS, 100) {

                        @Override
                        public void onTick(long millisUntilFinished) {

                        }

                        @Override
                        public void onFinish() {
                            Log.e("###MEMORIZE", "onFinish");
                            // The step runs only if the session is still live and was not stopped
                            // meanwhile.
                            if (activity.isMemorizing && !activity.isForceStop) {
                                nextStep();
                            }

                        }
                    };
                    activity.timeOutDuration.start();
                }
            });
        }


    }

    @Override
    public void onMp3ErrorPlayer(String errorMessage) {
        Log.e("###MEMORIZE", "--onMp3ErrorPlayer");
        // Only the dialog is hidden; with no end event no timer starts, so the session waits for a
        // tap.
        if (activity.wDialog != null) {
            activity.wDialog.hide();
        }


    }

    /*********************************/

    /**
     * @return Network is available or not
     */
    public boolean isOnline() {
        Log.e("@", "isOnline: ??? ");

        ConnectivityManager connectivityManager = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network, or one not connected, counts as offline without running the probe.
        boolean isOnline = connectivityManager.getActiveNetworkInfo() != null &&
                connectivityManager.getActiveNetworkInfo().isConnected();
        if (isOnline) {
            Runtime runtime = Runtime.getRuntime();
            try {
                // A connected network still counts as offline unless one ping to a public DNS
                // server answers within 5 s. Any failure to run the ping also counts as offline.
                // The system property "online.probe" replaces the probe command, as in PocketSocket.
                Process process = runtime.exec(System.getProperty("online.probe", "/system/bin/ping -c 1 -W 5 8.8.8.8"));
                // waitFor blocks until the probe exits, which is why startService calls this from
                // its worker thread.
                int exitValue = process.waitFor();
                if (exitValue == 0) {
                    isOnline = true;
                    Log.e("@", "isOnline: --------------------" + isOnline + "-------------");
                } else {
                    isOnline = false;
                    Log.e("@", "isOnline: --------------------" + isOnline + "-------------");
                }
            } catch (Exception | OutOfMemoryError | StackOverflowError | IOError io) {
                isOnline = false;
            }
        }
        return isOnline;
    }

}
