/*
 * Runs a Quran page screen in which a timer pushes the selected verses' words, step by step, into
 * the said state, and can carry on into the next surah or page once a selection is done.
 * QuranPageThread loads a page into TempDataBase. showPage turns its tokens into positioned word
 * image views, and zoomInScale scales them to the screen. The surah and ayah range found on the
 * page becomes the selection, which getVerses turns into TokenResultBean entries. Pressing play
 * goes through startDownloadHMM, startupRecognizer and StartRecognizer. These start a
 * CountDownTimer whose ticks call forceRedToken and then fixPartialResult_V1, which moves the diff
 * state held in verses forward. Swipes, the index drawer and verse touches act only while
 * isRunningService is false, and position and settings are kept in SharedPreferencesIO under this
 * mode's id.
 */
package com.melvilix.android.tasmee.ui.activity.mode;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.multidex.MultiDex;

import com.android.eqra.fobeid.io.bean.JuzaaBean;
import com.android.eqra.fobeid.io.bean.QuranBean;
import com.android.eqra.fobeid.io.bean.TokenBean;
import com.android.eqra.fobeid.io.bean.TokenImageView;
import com.android.eqra.fobeid.io.bean.TokenResultBean;
import com.android.eqra.fobeid.io.bean.TokenResultDiffBean;
import com.android.eqra.fobeid.io.bean.UserBean;
import com.android.eqra.fobeid.io.tmp.SharedPreferencesIO;
import com.android.eqra.fobeid.io.tmp.TempDataBase;
import com.android.eqra.fobeid.recognition.audio.SoundUtil;
import com.android.eqra.fobeid.service.Facebook;
import com.android.eqra.fobeid.ui.alert.ErrorAlert;
import com.android.eqra.fobeid.ui.alert.PostAskAlert;
import com.android.eqra.fobeid.ui.alert.RegisterAskAlert;
import com.android.eqra.fobeid.ui.alert.ShareAskAlert;
import com.android.eqra.fobeid.ui.alert.UpgradeAskAlert;
import com.android.eqra.fobeid.ui.alert.WaitingDialog;
import com.android.eqra.fobeid.ui.fragment.IndexFragment;
import com.android.eqra.fobeid.ui.image.io.LoadingBackground;
import com.android.eqra.fobeid.ui.image.io.LoadingQuranText;
import com.android.eqra.fobeid.ui.image.io.LoadingTokens;
import com.android.eqra.fobeid.ui.image.processing.ImageProcessing;
import com.android.eqra.fobeid.ui.image.tokens.ColorizeTokens;
import com.android.eqra.fobeid.ui.image.tokens.ColorizeVerses;
import com.android.eqra.fobeid.ui.image.tokens.PrepareMosami3Popup;
import com.android.eqra.fobeid.ui.locale.LocaleUI;
import com.android.eqra.fobeid.ui.touch.TouchScreenFilter;
import com.android.eqra.fobeid.ui.touch.TouchTokenFilter;
import com.android.eqra.fobeid.utility.AppAnalytics;
import com.android.eqra.fobeid.utility.AppScreen;
import com.android.eqra.fobeid.utility.Diff;
import com.android.eqra.fobeid.utility.JuzaaTranslate;
import com.android.eqra.fobeid.utility.PermissionUtils;
import com.android.eqra.fobeid.utility.SearchText;
import com.android.eqra.fobeid.utility.SurahTranslate;
import com.android.eqra.fobeid.utility.SysConstants;
import com.android.eqra.fobeid.utility.ThreadPolicyAndVM;
import com.melvilix.android.tasmee.GOTO;
import com.melvilix.android.tasmee.R;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Activity for the timed auto mode; it is also its own listener for the index drawer, screen
 * swipes, verse touches and the register, upgrade, share and post alerts. Most state sits in
 * instance fields reached through activity, which onCreate sets to this, so activity.x and x name
 * the same field.
 */
public class TasmeeAutoClickActivity extends AppCompatActivity implements IndexFragment.OnStopTrackingNavigatePage,
        TouchScreenFilter.TouchScreenFilterListener,
        TouchTokenFilter.OnStopTrackingVersesTouch, RegisterAskAlert.RegisterAskAlertListener
        , UpgradeAskAlert.UpgradeAskAlertListener
        , ShareAskAlert.ShareAskAlertListener
        , PostAskAlert.PostAskAlertListener {
    //**************************************************************//
    private TasmeeAutoClickActivity activity;
    /**
     * Mode id used as the key for every saved page, surah, juz and bookmark read or written here,
     * so this mode's position is stored apart from other modes.
     */
    private int activityMoedId = SysConstants.ACTIVITY_TASMEE_AUTO_CLICK_MODE_ID;
    /**
     * Current position: page, surah and juz on screen. Zero means not known yet; the navigation
     * methods zero surah and juz before a reload so that showPage and the juz lookup decide them
     * from the loaded page.
     */
    private int cPageIndex, cSurahIndex, cJuzaaIndex, actualAyahIndex, currentAyahIndex;
    /**
     * cAyahFromIndex and cAyahToIndex bound the verses that getVerses turns into the word list;
     * cTokenFromIndex and cTokenToIndex are non-zero only after a search and drive the
     * highlighting in colorizeSearchToknesList.
     */
    private int cAyahFromIndex, cAyahToIndex, cTokenFromIndex, cTokenToIndex;
    //**************************************************************//
    private boolean isRecognizing;
    /**
     * Progress of the word matching: latestResultIndex is the diff position, tmpLatestResultIndex
     * the position last accepted, countFailLatestResultIndex the steps without progress and
     * countRepeatResult the repeated or empty results; resetDiffVariables sets all four to 0.
     */
    private int latestResultIndex = 0, tmpLatestResultIndex = 0, countFailLatestResultIndex = 0, countRepeatResult = 0;
    //**************************************************************//
    private String reciterId, userId;
    //**************************************************************//
    private boolean isInitialRecognizer;
    //**************************************************************//
    private WaitingDialog wDialog;
    /**
     * isForceStop tells queued work to quit once forceStop ran; isLoadingPage is true from
     * QuranPageThread.onPreExecute until zoomInScale finishes, and blocks navigation and play
     * through isRunningService.
     */
    private boolean isForceStop, isLoadingPage;
    /**
     * oldTime is when fixPartialResult_V1 last handled a result and is used to measure the gap to
     * the next one; forceRedToken sets it to 0, so on that path the gap is always above two
     * seconds.
     */
    private long oldTime, tmpTimeToSkipResult;
    private int duration;
    //**************************************************************//
    private PostAskAlert postAskAlert;
    //**************************************************************//
    private UpgradeAskAlert upgradeAskAlert;
    private ShareAskAlert shareAskAlert;
    private TokenResultDiffBean verses;
    private AppCompatTextView mainTitle;
    /**
     * These permission flags are static, so they outlive a recreated activity and are shared by
     * every instance; onRequestPermissionsResult sets them and the next onResume reads and clears
     * them.
     */
    private static boolean isNeverAsk = false;
    private static String neverAskPermission = "";
    private static boolean isPermissionDenied = false;
    private static AlertDialog goToSettingsAlert;
    private static long cOldRecordingTimerMillis;
    private AppCompatImageView menuBtn, playBtn, stopBtn, resumeBtn, helpBtn;
    private AppCompatTextView pageLabelTasmeeNav, juzaaLabelTasmeeNav, surahLableTasmeeNav;
    private AppCompatImageButton bookmarkBtn, tutorialBtnActionBar;
    private LinearLayoutCompat menuLayout;
    private RelativeLayout mainLayoutQuranPage, imageTokens;
    /**
     * The first and second surahs that follow the current surah on the loaded page, each with its
     * first and last ayah. showPage finds them, and startRecognizerNextPage uses them to carry on
     * within the same page.
     */
    private int nextSurahIndex, nextAyahFromIndex, nextAyahToIndex, nextNSurahIndex, nextNAyahFromIndex, nextNAyahToIndex;
    /**
     * isAutoPageFlip comes from preferences and makes a finished selection continue instead of
     * stopping. isRecordingTimerRunning is true while the CountDownTimer ticks. isNextPage makes
     * the next showPage create its word views with alpha 0.
     */
    private boolean isAutoPageFlip, isRecordingTimerRunning, isDisableButton, isNextPage;
    /**
     * The page loading task in flight; changePage cancels it before starting another, so a
     * cancelled load never reaches onPostExecute.
     */
    private QuranPageThread quranPageThread;
    /**
     * Rebuilds the page when the user unlocks the device; registered in onResume once permissions
     * are granted and unregistered in onDestroy.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any other action is ignored.
            if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                refreshUI();
            }
        }
    };
    /**
     * True while the seek bar is touched and for 2.5 seconds after release, so dispatchTouchEvent
     * does not pass the drag to the swipe detector and turn the page.
     */
    private boolean StopSwipeBySeekBar = false;
    /**
     * Number of stalled steps after which fixPartialResult_V1 marks the first pending word as
     * said; with 1, a single stalled step is enough.
     */
    private int shakeAllowCount = 1;
    // auto-click time range and default value, in milliseconds
    private int MAX_SeekBarValue = 300000, MIN_SeekBarValue = 30000, c_SeekBarValue = SysConstants.DEFAULT_AUTO_CLICK_TIME_TASMEE;
    /**
     * Timer created in StartTimeRecording; only one is kept, since StopTimeRecording cancels the
     * previous one before a new one starts.
     */
    private CountDownTimer RecordingTimer;
    /**
     * Surah and ayah range that showPage derives from the loaded page's tokens; it becomes the
     * current selection once the page is built.
     */
    private int autoSurahIndex, autoAyahFromIndex, autoAyahToIndex;
    /**
     * Text entries of the loaded page only, filtered from TempDataBase in showPage; getVerses
     * reads its words from here, so this must be filled before resetDiffVariables runs.
     */
    private ArrayList<QuranBean> quranBeans;
    /**
     * One entry per word image on the page, pairing the TokenBean, its bitmap and its view;
     * reShowPage reuses these views instead of creating new ones.
     */
    private ArrayList<TokenImageView> tokenImageViews;
    private TouchScreenFilter detector;
    private TouchTokenFilter touchTokenFilter;
    private Typeface mFont;
    /**
     * The tmp indices hold the last position written by updateSharedPreferencesIOSurah, which
     * goToFirstPage restores after a failed load; latestAcceptedAyahFromIndex is the ayah the next
     * start of matching begins from.
     */
    private int tmpPageIndex, tmpJuzaaIndex, tmpSurahIndex, latestAcceptedAyahFromIndex, countStop, countResult;
    private int selectSurahIndex;
    private Bundle bundle;
    /**
     * firstErrorTokenResultBean is the first word of verses not yet said and
     * latestCorrectTokenResultBean the last word said; both are recomputed after every change to
     * verses.
     */
    private TokenResultBean firstErrorTokenResultBean, latestCorrectTokenResultBean;
    private SeekBar SeekBarValue;
    private TextView SeekBarLabel;
    private UserBean userBean = new UserBean();
    /**
     * Static application context and resources, set in onCreate and used by the helpers; because
     * they are static, a later instance overwrites them for all.
     */
    private static Context context;
    private static Resources resources;
    private ArrayList<TokenBean> tokensList;
    private boolean isLandscape;
    private Bitmap quranBackground;
    private RelativeLayout mianLayoutNavigationBarOne, mianLayoutNavigationBarTwo, mianLayoutNavigationBarFour;
    private DrawerLayout drawerLayout;
    private IndexFragment indexFragment;
    @Override
    protected void onStart() {
        Log.e("###SINGLE_CLICK","-"+"onStart");
        super.onStart();
    }
    /**
     * Stops any running timer and matching before leaving; the number passed to forceStop only
     * tells the log which caller stopped it.
     */
    @Override
    public void onBackPressed() {
        Log.e("###SINGLE_CLICK","-"+"onBackPressed");
        forceStop(1);
        super.onBackPressed();
    }
    @Override
    protected void onDestroy() {
        Log.e("###SINGLE_CLICK","-"+"onDestroy");
        forceStop(2);
        // Unregistering throws IllegalArgumentException when the receiver was never registered, as
        // when missing permissions made onResume return early; catching RuntimeException absorbs
        // that.
        try {
            if (mReceiver != null)
                this.unregisterReceiver(mReceiver);
        } catch (RuntimeException Ex) {
        }
        super.onDestroy();
    }
    /**
     * Stopping here keeps the timer and matching from running while the screen is hidden; onPause
     * leaves them running.
     */
    @Override
    protected void onStop() {
        Log.e("###SINGLE_CLICK","-"+"onStop");
        forceStop(3);
        super.onStop();
    }
    @Override
    protected void onPause() {
        Log.e("###SINGLE_CLICK","-"+"onPause");
        super.onPause();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        Log.e("###SINGLE_CLICK","--"+"onRetainCustomNonConfigurationInstance");
        return super.onRetainCustomNonConfigurationInstance();
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.e("###SINGLE_CLICK","--"+"onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        refreshUI();
    }
    /**
     * Keeps only the uiMode of the requested override and copies every other setting from the base
     * context, so the locale applied in attachBaseContext is not replaced.
     */
    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        if (overrideConfiguration != null) {
            int uiMode = overrideConfiguration.uiMode;
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }
    /**
     * Wraps the base context in the locale saved in preferences before anything is inflated, so
     * resources load in the user's chosen language; MultiDex.install then sets up the extra dex
     * files on devices that need it.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(new LocaleUI(newBase).UpdateConfigurationResources(newBase, new SharedPreferencesIO(newBase).getLatestLocale()));
        MultiDex.install(this);
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.e("###SINGLE_CLICK","--"+"onWindowFocusChanged");
        super.onWindowFocusChanged(hasFocus);
    }
    /**
     * On every resume the locale, fonts, user values and layout direction are applied again; the
     * unlock receiver is registered only when all required permissions are granted.
     */
    @Override
    protected void onResume() {
        Log.e("###SINGLE_CLICK","-"+"onResume");
        //**************************************************************//
        new LocaleUI(context).UpdateConfigurationResources(context, new SharedPreferencesIO(context).getLatestLocale());
        // With the line above, re-applies the locale from preferences to the shared context and
        // hands the resources to LocaleUI.UpdateTmps, so a language picked on another screen is
        // used on return.
        new LocaleUI(context).UpdateTmps(context, resources);
        //**************************************************************//
        reLoadPage();
        //**************************************************************//
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // While any required permission is denied, the receiver is not registered, and the
            // user is asked again or sent to settings, except on the resume right after a plain
            // denial.
            String[] deniedPermissions = new PermissionUtils().hasPermissions(activity, SysConstants.APP_SOME_PERMISSIONS);
            // A null or empty list means everything is granted and the normal path below runs.
            if (deniedPermissions != null && deniedPermissions.length > 0) {
                Log.e("###LOGO", "deniedPermissions: " + deniedPermissions.toString());
                // Set only when the last request showed the user blocked further asking; the
                // settings alert is shown once and both values are cleared.
                if (isNeverAsk && !TextUtils.isEmpty(neverAskPermission)) {
                    isNeverAsk = false;
                    goToSettingsAlert = new PermissionUtils().goToSettings(activity, goToSettingsAlert, neverAskPermission);
                    neverAskPermission = "";
                } else if (isPermissionDenied) {
                    // The flag is cleared here, so only one resume is skipped and the next one
                    // asks again.
                    isPermissionDenied = false;
                } else {
                    // The answer comes to onRequestPermissionsResult with request code 123, which
                    // that method does not check.
                    requestPermissions(deniedPermissions, 123);
                }
                // super.onResume must still run before returning, as the framework requires it
                // from every onResume.
                super.onResume();
                return;
            }
        }
        //**************************************************************//
        super.onResume();
        //**************************************************************//
        IntentFilter screenOnFilter = new IntentFilter(Intent.ACTION_USER_PRESENT);
        // Listens for ACTION_USER_PRESENT so mReceiver can rebuild the page after unlock.
        this.registerReceiver(mReceiver, screenOnFilter);
    }
    /**
     * Sorts the outcome into the static flags read by the next onResume. A permission that needs
     * no rationale yet is still denied counts as never-ask and ends the scan; one that needs a
     * rationale marks a plain denial. Nothing is recorded while a never-ask permission is already
     * pending.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        Log.e("###LOGO", "--onRequestPermissionsResult requestCode: " + requestCode + "  permissions: " + permissions.toString() + "  grantResults: " + grantResults.toString());
        //**************************************************************//
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !isNeverAsk && TextUtils.isEmpty(neverAskPermission)) {
            for (String permission : permissions) {
                // shouldShowRequestPermissionRationale is false both for a granted permission and
                // for one denied with never-ask, so the grant check below tells the two apart.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                        isNeverAsk = true;
                        neverAskPermission = permission;
                        Log.e("###LOGO", "set to never ask again::: " + permission);
                        break;
                    } else {
                        Log.e("###LOGO", "allowed::: " + permission);
                    }
                } else {
                    isPermissionDenied = true;
                    Log.e("###LOGO", "denied::: " + permission);
                }
            }
        }
        //**************************************************************//
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Re-applies everything that depends on the saved locale or user: fonts, user info, reciter
     * id, title and layout direction. Called from onResume and refreshUI, once the views exist.
     */
    private void reLoadPage() {
        reLoadFont();
        reLoadValues();
        reLoadUI();
    }

    /**
     * Arabic font for right-to-left locales and the English one otherwise; the page number label
     * keeps the English font in every language.
     */
    private void reLoadFont() {
        if (SysConstants.isRTLLocat(new SharedPreferencesIO(context).getLatestLocale())) {
            mFont = Typeface.createFromAsset(this.getAssets(), SysConstants.FONT_ARABIC);
        } else {
            mFont = Typeface.createFromAsset(this.getAssets(), SysConstants.FONT_ENGLISH);
        }
        mainTitle.setTypeface(mFont);
        // setTextLocale exists only from API 17, so older devices keep the default text locale for
        // the page number.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            pageLabelTasmeeNav.setTextLocale(Locale.US);
        }
        pageLabelTasmeeNav.setTypeface(Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ENGLISH));
        juzaaLabelTasmeeNav.setTypeface(mFont);
        surahLableTasmeeNav.setTypeface(mFont);

    }

    /**
     * Reloads user and reciter from preferences, since another screen may have changed them;
     * startService reads reciterId again.
     */
    private void reLoadValues() {
        //**************************************************************//
        activity.userBean = new SharedPreferencesIO(context).getUserInfo();
        activity.reciterId = new SharedPreferencesIO(context).getReciterId();
        //**************************************************************//
        if (mainTitle != null) {
            mainTitle.setText(resources.getString(R.string.tasmee_AutoClick));
        }
    }

    /**
     * Mirrors the drawer and the two navigation bars for right-to-left locales and swaps the sides
     * of the bookmark and tutorial buttons; setLayoutDirection needs API 17, so older devices keep
     * the default direction.
     */
    private void reLoadUI() {
        //**************************************************************//
        if (SysConstants.isRTLLocat(new SharedPreferencesIO(context).getLatestLocale())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                drawerLayout.setLayoutDirection(drawerLayout.LAYOUT_DIRECTION_RTL);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                mianLayoutNavigationBarOne.setLayoutDirection(drawerLayout.LAYOUT_DIRECTION_RTL);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                mianLayoutNavigationBarTwo.setLayoutDirection(drawerLayout.LAYOUT_DIRECTION_RTL);
            ((FrameLayout.LayoutParams) bookmarkBtn.getLayoutParams()).gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            ((FrameLayout.LayoutParams) tutorialBtnActionBar.getLayoutParams()).gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                drawerLayout.setLayoutDirection(drawerLayout.LAYOUT_DIRECTION_LTR);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                mianLayoutNavigationBarOne.setLayoutDirection(drawerLayout.LAYOUT_DIRECTION_LTR);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                mianLayoutNavigationBarTwo.setLayoutDirection(drawerLayout.LAYOUT_DIRECTION_LTR);
            ((FrameLayout.LayoutParams) bookmarkBtn.getLayoutParams()).gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            ((FrameLayout.LayoutParams) tutorialBtnActionBar.getLayoutParams()).gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        }
        //**************************************************************//
    }

    /**
     * Rebuilds the page after a configuration change or unlock. The work is posted to the drawer
     * and then to the page layout, so it runs after messages already queued on the main thread. It
     * clears the page and re-applies the locale, then either restarts the load of the current page
     * or rebuilds it from the tokens cached in TempDataBase.
     */
    private void refreshUI() {
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mainLayoutQuranPage.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (this) {
                            //**************************************************************//

                            if (activity.mainLayoutQuranPage != null) {
                                if (mainLayoutQuranPage != null && mainLayoutQuranPage.getChildCount() > 0) {
                                    mainLayoutQuranPage.removeAllViews();
                                }
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                                    mainLayoutQuranPage.setBackground(null);
                                else
                                    mainLayoutQuranPage.setBackgroundDrawable(null);
                                mainLayoutQuranPage.invalidate();
                            }

                            //**************************************************************//
                            new LocaleUI(context).UpdateConfigurationResources(context, new SharedPreferencesIO(context).getLatestLocale());
                            new LocaleUI(context).UpdateTmps(context, resources);
                            //**************************************************************//
                            reLoadPage();
                            //**************************************************************//
                            if (activity.isLoadingPage)
                                changePage(activity.cPageIndex);
                            else {
                                // With no load in progress, the cached tokens and background of
                                // the last page go to reShowPage, which reuses the existing word
                                // views; an empty cache leaves the page blank.
                                ArrayList<TokenBean> cTokenBeans = TempDataBase.getTokenBeans();
                                Bitmap cQuranBackground = TempDataBase.getBackground();
                                if (cTokenBeans != null && cTokenBeans.size() > 0) {
                                    reShowPage(activity.cPageIndex, cTokenBeans, cQuranBackground);
                                }
                            }
                            //**************************************************************//
                        }
                    }
                });
            }
        });
    }

    /**
     * Order matters: the layout must be set before initialComponents finds views, and the static
     * context and resources must be set before any helper reads them. initialComponents also
     * starts loading the first page.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //**************************************************************//
        new ThreadPolicyAndVM().setThreadPolicyAndVM();
        //**************************************************************//
        Log.e("###SINGLE_CLICK","-"+"onCreate");
        super.onCreate(savedInstanceState);
        //**************************************************************//
        //1-hide statusBar and Navigation Bar
        new AppScreen().fullScreen(this);
        //**************************************************************//
        setContentView(R.layout.activity_mode_tasmee);
        //**************************************************************//
        try {
            // Facebook SDK set-up; any failure is ignored, so the screen still opens without it.
            FacebookSdk.setApplicationId(getString(R.string.facebook_app_id));
            FacebookSdk.sdkInitialize(this);
            AppEventsLogger.activateApp(getApplication());
            FacebookSdk.setAutoLogAppEventsEnabled(true);
        } catch (Exception ex) {
        }
        //**************************************************************//
        activity = this;
        // Stored in static fields so helpers and posted tasks can reach them without an activity
        // reference.
        context = getApplicationContext();
        resources = getResources();
        //**************************************************************//
        bundle = getIntent().getExtras();
        //**************************************************************//
        mFont = Typeface.createFromAsset(getAssets(), SysConstants.FONT_ARABIC);
        //**************************************************************//
        new AppAnalytics().sendCurrentScreen(activity, context, "Tasmee.SingleClick.SCREEN");
        //**************************************************************//
        SysConstants.QURAN_SIZE = new SharedPreferencesIO(context).getHighResolutionMushaf();
        //**************************************************************//
        this.initialComponents();
        this.setActions();
    }

    /**
     * Finds the views, restores the saved auto-click time, creates the helpers and alerts, then
     * picks the starting page from the launch extras and starts loading it.
     */
    private void initialComponents() {
        //**************************************************************//
        FrameLayout statusBar = (FrameLayout) findViewById(R.id.statusBarTasmeeActivity);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            statusBar.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.gradient_upper_bar_brown));
        else
            statusBar.setBackground(ContextCompat.getDrawable(context, R.drawable.gradient_upper_bar_brown));
        //**************************************************************//
        mainTitle = (AppCompatTextView) findViewById(R.id.titleStatusBar2);
        bookmarkBtn = (AppCompatImageButton) findViewById(R.id.btn1StatusBar2);
        tutorialBtnActionBar = (AppCompatImageButton) findViewById(R.id.btn2StatusBar2);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayoutTasmeeActivity);
        mainLayoutQuranPage = (RelativeLayout) findViewById(R.id.mainLayoutQuranPageInclude);
        tutorialBtnActionBar.setVisibility(View.GONE);
        mianLayoutNavigationBarOne = (RelativeLayout) findViewById(R.id.navigationBarOneTasmeeActivity);
        menuLayout = (LinearLayoutCompat) findViewById(R.id.menuLayoutTasmeeNavigationBarInclude);
        menuBtn = (AppCompatImageView) findViewById(R.id.menuBtnTasmeeNavigationBarInclude);
        playBtn = (AppCompatImageView) findViewById(R.id.micBtnTasmeeNavigationBarInclude);
        pageLabelTasmeeNav = (AppCompatTextView) findViewById(R.id.pageLabelTasmeeNavigationBarInclude);
        juzaaLabelTasmeeNav = (AppCompatTextView) findViewById(R.id.juzaaLabelTasmeeNavigationBarInclude);
        surahLableTasmeeNav = (AppCompatTextView) findViewById(R.id.surahLableTasmeeNavigationBarInclude);
        mianLayoutNavigationBarTwo = (RelativeLayout) findViewById(R.id.navigationBarTwoTasmeeActivity);
        stopBtn = (AppCompatImageView) findViewById(R.id.stopBtnTasmeeNavigationBarInclude);
        resumeBtn = (AppCompatImageView) findViewById(R.id.resumeBtnTasmeeNavigationBarInclude);
        helpBtn = (AppCompatImageView) findViewById(R.id.helpBtnTasmeeNavigationBarInclude);
        mianLayoutNavigationBarFour = (RelativeLayout) findViewById(R.id.navigationBarFourTasmeeActivity);
        SeekBarValue = (SeekBar) findViewById(R.id.SeekBarValueTasmeeNavigationBarInclude);
        SeekBarLabel = (TextView) findViewById(R.id.SeekBarLabelTasmeeNavigationBarInclude);
        //**************************************************************//
        activity.c_SeekBarValue = new SharedPreferencesIO(context).getAutoClickTimeTasmee();
        // setMin exists only from API 26, so on older devices the bar can be dragged below 30 s;
        // onStopTrackingTouch clamps that case.
        SeekBarValue.setMax(MAX_SeekBarValue);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            SeekBarValue.setMin(MIN_SeekBarValue);
        }
        SeekBarValue.setProgress(c_SeekBarValue);
        // Also saves the value back to preferences, since UpdateTimeText stores every value it
        // shows.
        UpdateTimeText(c_SeekBarValue);
        showBarDownOne();
        //**************************************************************//
        mainTitle.setTypeface(mFont);
        mainTitle.setText(resources.getString(R.string.tasmee_AutoClick));
        //**************************************************************//
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            pageLabelTasmeeNav.setTextLocale(Locale.US);
        }
        pageLabelTasmeeNav.setTypeface(Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ENGLISH));
        juzaaLabelTasmeeNav.setTypeface(mFont);
        surahLableTasmeeNav.setTypeface(mFont);
        //**************************************************************//
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        //**************************************************************//
        bookmarkBtn.setImageResource(R.mipmap.ic_bookmark_green);
        //**************************************************************//
        initialNavigateFragment();
        //**************************************************************//
        detector = new TouchScreenFilter(this, this);
        // touchTokenFilter turns touches on word views into onStopTrackingVersesTouch calls;
        // detector reports swipes and taps fed to it by dispatchTouchEvent.
        touchTokenFilter = new TouchTokenFilter(activity);
        //**************************************************************//
        this.wDialog = new WaitingDialog(this, resources);
        upgradeAskAlert = new UpgradeAskAlert(this);
        shareAskAlert = new ShareAskAlert(activity);
        postAskAlert = new PostAskAlert(activity);
        //**************************************************************//

        lightBulbBtnVisibility(false);

        //**************************************************************//
        activity.isAutoPageFlip = new SharedPreferencesIO(context).isAutoPageFlipTasmee();
        Log.e("###SINGLE_CLICK","-"+"Get SharedPreferencesIO_TMP");

        //**************************************************************//
        if (bundle != null) {
            // Caller and action come from the launch extras; a missing bundle or an unknown action
            // calls GOTO().logo, yet set-up still continues below.
            int activityNumber = bundle.getInt(SysConstants.EXTRA_ACTIVITY_NUMBER);
            int actionType = bundle.getInt(SysConstants.EXTRA_ACTION_TYPE);
            // Callers other than these four also call GOTO().logo; the switch below still runs, so
            // a position is still set.
            if (activityNumber != SysConstants.ACTIVITY_MODE_ID
                    && activityNumber != SysConstants.ACTIVITY_REGISTER_ID
                    && activityNumber != SysConstants.ACTIVITY_SEARCH_MODE_ID
                    && activityNumber != SysConstants.ACTIVITY_TASMEE_POCKET_OFFLINE_MODE_ID) {
                new GOTO().logo(activity, context);
            }
            switch (actionType) {
                case SysConstants.ACTION_MODE_NORMAL_TYPE:
                    // saved position of this mode
                    activity.cPageIndex = new SharedPreferencesIO(context).getPageIndex(activity.activityMoedId);
                    activity.cSurahIndex = new SharedPreferencesIO(context).getSurahIndex(activity.activityMoedId);
                    activity.cJuzaaIndex = new SharedPreferencesIO(context).getJuzaaIndex(activity.activityMoedId);
                    break;
                case SysConstants.ACTION_MODE_BOOKMARK_TYPE:
                    // bookmarked position of this mode
                    activity.cPageIndex = new SharedPreferencesIO(context).getBookmarkPageIndex(activity.activityMoedId);
                    activity.cSurahIndex = new SharedPreferencesIO(context).getBookmarkSurahIndex(activity.activityMoedId);
                    activity.cJuzaaIndex = new SharedPreferencesIO(context).getBookmarkJuzaaIndex(activity.activityMoedId);
                    break;
                case SysConstants.ACTION_REGISTER_TYPE:
                    // saved position of this mode
                    activity.cPageIndex = new SharedPreferencesIO(context).getPageIndex(activity.activityMoedId);
                    activity.cSurahIndex = new SharedPreferencesIO(context).getSurahIndex(activity.activityMoedId);
                    activity.cJuzaaIndex = new SharedPreferencesIO(context).getJuzaaIndex(activity.activityMoedId);
                    break;
                // A search opens the found page with the matched ayah and token range. Play stays
                // disabled until colorizeSearchToknesList re-enables it about 8 seconds after the
                // page shows, which happens only when both token indices are non-zero.
                case SysConstants.ACTION_SEARCH_TYPE:
                    //**************************************************************//
                    playBtn.setEnabled(false);
                    playBtn.setClickable(true);
                    //**************************************************************//
                    activity.cPageIndex = bundle.getInt(SysConstants.EXTRA_PAGE_INDEX);
                    activity.cSurahIndex = bundle.getInt(SysConstants.EXTRA_SURAH_INDEX);
                    activity.cAyahFromIndex = bundle.getInt(SysConstants.EXTRA_AYAH_FROM_INDEX);
                    activity.cAyahToIndex = bundle.getInt(SysConstants.EXTRA_AYAH_TO_INDEX);
                    activity.cTokenFromIndex = bundle.getInt(SysConstants.EXTRA_TOKEN_FROM_INDEX);
                    activity.cTokenToIndex = bundle.getInt(SysConstants.EXTRA_TOKEN_TO_INDEX);

                    this.toPrint("ACTION_SEARCH_TYPE");

                    break;
                // A cloud action gives only the page; surah and juz keep their 0 defaults, so
                // showPage and the juz lookup derive them.
                case SysConstants.ACTION_CLOUD_TYPE:
                    activity.cPageIndex = bundle.getInt(SysConstants.EXTRA_PAGE_INDEX);
                    this.toPrint("ACTION_CLOUD_TYPE");
                    break;
                default:
                    new GOTO().logo(activity, context);
                    break;
            }
        } else {
            new GOTO().logo(activity, context);
        }

        Log.e("###SINGLE_CLICK","-"+"Get pageIndex: " + cPageIndex + " surahIndex: " + cSurahIndex + " juzaaIndex: " + cJuzaaIndex);

        //**************************************************************//
        this.autoSurahIndex = 0;
        this.autoAyahFromIndex = 0;
        this.autoAyahToIndex = 0;
        this.pageLabelTasmeeNav.setText("");
        this.juzaaLabelTasmeeNav.setText("");
        this.surahLableTasmeeNav.setText("");

        // Labels were emptied above and are filled by updateSharedPreferencesIOSurah once showPage
        // finishes; the drawer index is updated first so it shows the restored position during
        // loading.
        this.updateNavigateFragmentIndex(activity.cPageIndex, activity.cSurahIndex, activity.cJuzaaIndex);
        this.changePage(activity.cPageIndex);
    }

    /**
     * Wires the buttons and the seek bar. The menu button, menu area and labels open the drawer
     * only while isRunningService is false, so the page cannot change during loading or matching.
     */
    private void setActions() {
        // Toggles this mode's bookmark. If the current page is the bookmarked one it is cleared by
        // storing zeros; otherwise page, juz and surah are stored. Nothing happens while any of
        // the three indices is still 0. A white icon means this page is bookmarked.
        bookmarkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //**************************************************************//
                if (activity.cPageIndex != 0 && activity.cJuzaaIndex != 0 && activity.cSurahIndex != 0) {
                    if (activity.cPageIndex == new SharedPreferencesIO(context).getBookmarkPageIndex(activity.activityMoedId)) {
                        //**************************************************************//
                        bookmarkBtn.setImageResource(R.mipmap.ic_bookmark_green);
                        //**************************************************************//
                        new SharedPreferencesIO(context).setBookmarkPageIndex(0, activity.activityMoedId);
                        new SharedPreferencesIO(context).setBookmarkJuzaaIndex(0, activity.activityMoedId);
                        new SharedPreferencesIO(context).setBookmarkSurahIndex(0, activity.activityMoedId);
                    } else {
                        //**************************************************************//
                        bookmarkBtn.setImageResource(R.mipmap.ic_bookmark_white);
                        //**************************************************************//
                        new SharedPreferencesIO(context).setBookmarkPageIndex(activity.cPageIndex, activity.activityMoedId);
                        new SharedPreferencesIO(context).setBookmarkJuzaaIndex(activity.cJuzaaIndex, activity.activityMoedId);
                        new SharedPreferencesIO(context).setBookmarkSurahIndex(activity.cSurahIndex, activity.activityMoedId);
                        //**************************************************************//
                        new AppAnalytics().sendCurrentAction(activity, context, "Tasmee.SingleClick", "Btn 'Bookmark'", "page: " + activity.cPageIndex + " surah: " + activity.cSurahIndex);
                    }
                }
            }
        });
        // LOCK_MODE_LOCKED_CLOSED only blocks the drawer's own swipe, so these clicks, through
        // drawerMenu, are how it opens.
        menuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isRunningService())
                    drawerMenu();
            }
        });
        menuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isRunningService())
                    drawerMenu();
            }
        });
        pageLabelTasmeeNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isRunningService())
                    drawerMenu();
            }
        });
        juzaaLabelTasmeeNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isRunningService())
                    drawerMenu();
            }
        });
        surahLableTasmeeNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isRunningService())
                    drawerMenu();
            }
        });
        // One button both starts and stops, depending on isRunningService.
        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("@" + "playBtn", "setOnClickListener");
                Log.e("@setOnClickListener", "Play & stop  isForceStop: " + isForceStop + "   isRecognizing: " + isRecognizing);
                // forceStop(4) clears leftover state first and leaves isForceStop true;
                // StartRecognizer sets it false again when matching starts. startDownloadHMM may
                // show the share alert instead of starting.
                if (!isRunningService()) {
                    activity.isForceStop = false;
                    forceStop(4);
                    startDownloadHMM();
                } else {
                    // Disabling the button for one second keeps a quick second tap from starting a
                    // new run while the stop is being applied.
                    playBtn.setEnabled(false);
                    playBtn.setClickable(false);
                    forceStop(5);
                    playBtn.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playBtn.setEnabled(true);
                            playBtn.setClickable(true);
                        }
                    }, 1000);
                }
            }
        });
        // Stops matching and blocks the play button for three seconds.
        stopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("@" + "stopBtn", "setOnClickListener");
                playBtn.setEnabled(false);
                playBtn.setClickable(false);
                forceStop(6);
                playBtn.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playBtn.setEnabled(true);
                        playBtn.setClickable(true);
                    }
                }, 3000);

            }
        });
        // Any change or touch marks the bar as being dragged; the new time is applied and saved
        // only on release.
        SeekBarValue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
                StopSwipeBySeekBar = true;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seek) {
                StopSwipeBySeekBar = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seek) {
                int cTime = seek.getProgress();
                // Clamps to the 30 s minimum for devices without setMin; the bar itself keeps
                // showing the lower position.
                if (cTime < MIN_SeekBarValue) {
                    cTime = MIN_SeekBarValue;
                }
                UpdateTimeText(cTime);
                //**************************************************************//
                if (isRecordingTimerRunning) {
                    // A running timer is restarted so the new time per word applies at once; its
                    // length is computed again from the whole of verses.
                    StartTimeRecording();
                }
                // The swipe guard stays on for 2.5 seconds after release, covering the last touch
                // events of the drag.
                SeekBarValue.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        StopSwipeBySeekBar = false;
                    }
                }, 2500);
            }
        });
    }

    /**
     * True while a page loads or matching runs; it guards the drawer, swipes, verse selection and
     * the timer ticks.
     */
    public boolean isRunningService() {
        return activity.isLoadingPage || activity.isRecognizing;
    }

    /**
     * Shows a centered toast from any thread by posting to the page layout. The larger text is set
     * by casting the toast's default view; any failure there, such as getView returning null, just
     * keeps the default size.
     */
    public void showMsg(final String msg, final boolean isLongDuration) {
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                int d = isLongDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
                Toast toast = Toast.makeText(context, msg, d);
                toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                try {
                    LinearLayout group = (LinearLayout) toast.getView();
                    TextView messageTextView = (TextView) group.getChildAt(0);
                    messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.xlarge_font_size));
                } catch (OutOfMemoryError e) {
                } catch (Exception ex) {
                }
                toast.show();
            }
        });
    }

    /**
     * Same as showMsg with the short duration and red text.
     */
    public void showRedMsg(final String msg) {
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                int d = Toast.LENGTH_SHORT;
                Toast toast = Toast.makeText(context, msg, d);
                toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                try {
                    LinearLayout group = (LinearLayout) toast.getView();
                    TextView messageTextView = (TextView) group.getChildAt(0);
                    messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.xlarge_font_size));
                    messageTextView.setTextColor(resources.getColor(R.color.red));
                } catch (OutOfMemoryError e) {
                } catch (Exception ex) {
                }
                toast.show();
            }
        });
    }

    /**
     * Logs the tap to analytics and toggles the index drawer on the start side.
     */
    private void drawerMenu() {
        //**************************************************************//
        new AppAnalytics().sendCurrentAction(activity, context, "Tasmee.SingleClick", "Btn 'Fahres'");
        //**************************************************************//
        if ((drawerLayout.isDrawerOpen(Gravity.START))) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            drawerLayout.openDrawer(Gravity.START);
        }
        //**************************************************************//
    }

    /**
     * Adds the IndexFragment to the drawer container with this mode's id and this activity as
     * listener; the commit runs asynchronously.
     */
    private void initialNavigateFragment() {
        getSupportFragmentManager();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        this.indexFragment = new IndexFragment();
        this.indexFragment.setActivity(activity.activityMoedId, this);
        ft.add(R.id.mainLayoutIndexFragment, indexFragment);
        ft.commit();
    }

    /**
     * Keeps the drawer's page, surah and juz selectors in step with the screen; skipped until
     * initialNavigateFragment has created the fragment.
     */
    private void updateNavigateFragmentIndex(int pageIndex, int surahIndex, int juzaaIndex) {
        if (indexFragment != null)
            indexFragment.updateIndex(pageIndex, surahIndex, juzaaIndex);
    }

    /**
     * Called by IndexFragment when the user picks a position. The drawer closes in every case, but
     * the page reloads only when page or surah differ, so a new juz with the same page and surah
     * is ignored. Ayah and token ranges are cleared, so showPage takes the chosen surah's part of
     * the page.
     */
    @Override
    public void onStopTrackingNavigatePage(int pageIndex, int surahIndex, int juzaaIndex) {
        Log.e("###SINGLE_CLICK","--"+"onStopTrackingNavigatePage >> pageIndex: " + pageIndex + " surahIndex: " + surahIndex + " juzaaIndex: " + juzaaIndex);
        //**************************************************************//
        if ((drawerLayout.isDrawerOpen(Gravity.START))) {
            drawerLayout.closeDrawer(Gravity.START);
        }
        //**************************************************************//
        if (activity.cPageIndex != pageIndex || activity.cSurahIndex != surahIndex) {
            //**************************************************************//
            activity.cPageIndex = pageIndex;
            activity.cSurahIndex = surahIndex;
            activity.cJuzaaIndex = juzaaIndex;
            //**************************************************************//
            activity.cAyahFromIndex = 0;
            activity.cAyahToIndex = 0;
            activity.cTokenFromIndex = 0;
            activity.cTokenToIndex = 0;
            //**************************************************************//
            this.autoSurahIndex = 0;
            this.autoAyahFromIndex = 0;
            this.autoAyahToIndex = 0;
            //**************************************************************//
            this.updateSharedPreferencesIOSurah(activity.cPageIndex, activity.cSurahIndex, activity.cJuzaaIndex);
            changePage(activity.cPageIndex);
        }
    }

    /**
     * Starts loading a page in the background; any earlier load is cancelled first, so only its
     * onCancelled runs.
     */
    private void changePage(int pageIndex) {
        Log.e("###SINGLE_CLICK","-"+"changePage pageIndex:" + pageIndex);
        if (quranPageThread != null) {
            quranPageThread.cancel(true);
        }
        //**************************************************************//
        Integer.parseInt(getResources().getString(R.string.default_server_port));

        this.quranPageThread = new QuranPageThread(context);
        // THREAD_POOL_EXECUTOR lets the new load start without waiting behind a cancelled one,
        // since plain execute runs AsyncTasks one after another from API 11.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            this.quranPageThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "" + pageIndex);
        else
            this.quranPageThread.execute("" + pageIndex);
    }
    /**
     * Async Task to show page in background
     */
    private class QuranPageThread extends AsyncTask<String, Void, String> {
        /**
         * Loader used by changePage; mContext is the application context passed in. The page index
         * travels as a string and is parsed back in doInBackground.
         */
        private final Context mContext;
        private ProgressDialog pDialog;

        public QuranPageThread(Context context) {
            mContext = context;
        }

        /**
         * Shows a progress dialog the user cannot dismiss and sets isLoadingPage, blocking
         * navigation and play until zoomInScale clears it. If the dialog cannot be shown the task
         * is cancelled, so onPostExecute will not run.
         */
        @Override
        public void onPreExecute() {
            //**************************************************************//
            Log.e("###SINGLE_CLICK","-- "+"onPreExecute QuranPageThread");
            //**************************************************************//
            pDialog = new ProgressDialog(activity, R.style.progress_dialog_lang_style);
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.setIndeterminateDrawable(ContextCompat.getDrawable(context, R.drawable.progress_dialog_lang_drawable));
            pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            try {
                // Showing a dialog for a finishing activity throws BadTokenException; this check
                // avoids it and the catches handle the remaining cases.
                if (!activity.isFinishing()) {
                    pDialog.show();
                }
            } catch (WindowManager.BadTokenException e) {
                //**************************************************************//
                cancel(true);
                //**************************************************************//
            } catch (Exception e) {
                //**************************************************************//
                cancel(true);
                //**************************************************************//
            }
            //**************************************************************//
            activity.isLoadingPage = true;
            //**************************************************************//
            super.onPreExecute();
        }

        /**
         * Load the page background, tokens and text in background thread
         */
        @Override
        protected String doInBackground(String... pageIndex) {
            //**************************************************************//
            Log.e("###SINGLE_CLICK","-- "+"doInBackground QuranPageThread" + "PageIndex: " + pageIndex[0]);
            //**************************************************************//
            Log.e("###SINGLE_CLICK","-- "+"doInBackground QuranPageThread Download Quran Page and Tokens Imgs");
            //**************************************************************//
            int cIndex = Integer.parseInt("" + pageIndex[0]);
            //**************************************************************//
            AssetManager assetManager = mContext.getAssets();
            // Both loaders read from assets for page cIndex; onPostExecute reads the results back
            // from TempDataBase, not from these locals.
            Bitmap cQuranBackground = new LoadingBackground().setTempBackground(mContext, assetManager, cIndex);
            ArrayList<TokenBean> cTokenBeans = new LoadingTokens().setTmpTokens(mContext, assetManager, cIndex);
            // A failure here is ignored and only affects the page text that getVerses reads.
            try {
                new LoadingQuranText().loading(context, cIndex);
            } catch (Exception ex) {
            }
            //**************************************************************//
            if (cQuranBackground != null && cTokenBeans != null && cTokenBeans.size() > 0) {
                // cPageIndex moves to the new page only when both background and tokens loaded.
                activity.cPageIndex = cIndex;
            }
            return null;
        }

        /**
         * Once QuranPageThread Done, update UI
         */
        @Override
        protected void onPostExecute(String json) {
            Log.e("###SINGLE_CLICK","-- "+"onPostExecute QuranPageThread");
            //**************************************************************//
            Log.e("###SINGLE_CLICK", "-- "+"onPostExecute QuranPageThread Update Quran Page and Tokens UI");
            //**************************************************************//
            ArrayList<TokenBean> cTokenBeans = TempDataBase.getTokenBeans();
            Bitmap cQuranBackground = TempDataBase.getBackground();
            //**************************************************************//
            if (cTokenBeans != null && cTokenBeans.size() > 0) {
                showPage(activity.cPageIndex, cTokenBeans, cQuranBackground);
            } else {
                goToFirstPage();
            }
            // Dismissed only while the activity is alive; dismissing a dialog whose window is gone
            // throws IllegalArgumentException, which is ignored.
            if (mContext != null)
                if (pDialog != null && pDialog.isShowing() && !isFinishing())
                    try {
                        pDialog.dismiss();
                    } catch (IllegalArgumentException e) {
                    }
        }

        /**
         * Runs instead of onPostExecute after cancel, so the dialog must be dismissed here too;
         * isLoadingPage is not changed.
         */
        @Override
        protected void onCancelled() {
            //**************************************************************//
            if (mContext != null)
                if (pDialog != null && pDialog.isShowing() && !isFinishing())
                    try {
                        pDialog.dismiss();
                    } catch (IllegalArgumentException e) {
                    }
            super.onCancelled();
        }
    }

    /**
     * Builds the page from freshly loaded tokens: one image view per word, placed at its left and
     * top inside a new RelativeLayout that zoomInScale later scales. While looping it also works
     * out the current surah's ayah range and up to two following surahs. It then sets the
     * selection, finds the juz if unknown, filters the page text and rebuilds verses.
     * resetDiffVariables must come after quranBeans is filled, since getVerses reads it.
     */
    private void showPage(int pageIndex, ArrayList<TokenBean> tokenBeans, Bitmap pageBackground) {
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                synchronized (this) {
                    //**************************************************************//
                    activity.autoSurahIndex = 0;
                    // The derived ranges start empty; the loop below fills them.
                    activity.autoAyahFromIndex = 0;
                    activity.autoAyahToIndex = 0;
                    activity.latestAcceptedAyahFromIndex = 0;
                    //**************************************************************//
                    activity.nextSurahIndex = 0;
                    activity.nextAyahFromIndex = 0;
                    activity.nextAyahToIndex = 0;
                    activity.nextNSurahIndex = 0;
                    activity.nextNAyahFromIndex = 0;
                    activity.nextNAyahToIndex = 0;
                    //**************************************************************//
                    activity.tokensList = tokenBeans;
                    //**************************************************************//
                    if (mainLayoutQuranPage != null && mainLayoutQuranPage.getChildCount() > 0) {
                        // Old views go before new ones are added; the size is reset to wrap
                        // content until zoomInScale sets the scaled size.
                        mainLayoutQuranPage.removeAllViews();
                    }
                    mainLayoutQuranPage.invalidate();
                    mainLayoutQuranPage.refreshDrawableState();
                    mainLayoutQuranPage.requestLayout();
                    //**************************************************************//
                    mainLayoutQuranPage.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
                    mainLayoutQuranPage.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    //**************************************************************//
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        mainLayoutQuranPage.setBackground(null);
                    else
                        mainLayoutQuranPage.setBackgroundDrawable(null);
                    //**************************************************************//
                    mainLayoutQuranPage.invalidate();
                    //**************************************************************//
                    touchTokenFilter.setTracking(false);
                    //**************************************************************//
                    ImageProcessing imageProcessing = new ImageProcessing();
                    //**************************************************************//
                    new SoundUtil().pageFlip(context);
                    //**************************************************************//
                    RelativeLayout finalImageTokens = new RelativeLayout(activity);
                    //**************************************************************//
                    activity.tokenImageViews = new ArrayList<TokenImageView>();
                    // Example with cSurahIndex 0 and a page holding surah 2 ayahs 5 to 10, then
                    // surah 3 ayahs 1 to 4. The first token sets cSurah and autoSurah to 2 and the
                    // range to 5..5, and later surah 2 tokens stretch it to 5..10. The first surah
                    // 3 token sets nextSurah 3 with 1..1, and the rest stretch that to 1..4.
                    for (int t = 0; t < tokenBeans.size(); ++t) {
                        //**************************************************************//
                        TokenBean tokenBean = tokenBeans.get(t);
                        // Each token carries its own image data; the black version is what the
                        // page shows first.
                        Bitmap tokenImageBitmap = imageProcessing.toImage(tokenBean.getImageData());
                        Bitmap blackTokenBitmap = new ColorizeTokens().bitmapBlack(tokenImageBitmap);
                        //**************************************************************//
                        if (tokenBean.getSurahIndex() == activity.cSurahIndex
                                && (tokenBean.getAyahIndex() == activity.cAyahFromIndex || tokenBean.getAyahIndex() == activity.cAyahToIndex)
                                && activity.cTokenFromIndex <= tokenBean.getTokenIndex() && tokenBean.getTokenIndex() <= activity.cTokenToIndex) {
                            // Flags the words of a search hit: same surah, an ayah equal to the
                            // hit's start or end ayah, and a token index inside the range. This
                            // reads the range from the launch extras before the selection is
                            // replaced after the loop.
                            tokenBean.setSearchToken(true);
                        }
                        //**************************************************************//
                        AppCompatImageView finalTokenImageView = new AppCompatImageView(activity);
                        // The tag surah_ayah_token identifies the word a view shows.
                        finalTokenImageView.setTag(tokenBean.getSurahIndex() + "_" + tokenBean.getAyahIndex() + "_" + tokenBean.getTokenIndex());
                        // When the first word's top is greater than 100, an empty view is put at
                        // the top first; see fixPositionTopToken.
                        if (t == 0 && tokenBean.getTop() > 100) {
                            fixPositionTopToken(blackTokenBitmap, finalImageTokens, activity.cPageIndex);
                        }
                        finalTokenImageView.setImageBitmap(blackTokenBitmap);
                        // After an automatic page flip the words start invisible; otherwise they
                        // show at alpha 0.99.
                        if (activity.isNextPage) {
                            finalTokenImageView.setAlpha(0f);
                        } else {
                            finalTokenImageView.setAlpha(.99f);
                        }
                        //**************************************************************//
                        RelativeLayout.LayoutParams rel_btn2 = new RelativeLayout.LayoutParams(blackTokenBitmap.getWidth(), blackTokenBitmap.getHeight());
                        // Margins inside the RelativeLayout place the word at its page
                        // coordinates, sized to its bitmap.
                        rel_btn2.leftMargin = tokenBean.getLeft();
                        rel_btn2.topMargin = tokenBean.getTop();
                        finalImageTokens.addView(finalTokenImageView, rel_btn2);
                        //**************************************************************//
                        if (activity.cSurahIndex != 0 && activity.cSurahIndex == tokenBean.getSurahIndex() && activity.autoSurahIndex == 0
                                || activity.cSurahIndex == 0 && activity.autoSurahIndex == 0) {
                            // Starts the range at the first token of the current surah, or of the
                            // first surah on the page when none is set; once autoSurahIndex is
                            // non-zero this no longer fires. Tokens of surahs before a preset
                            // surah are left out of every derived range.
                            activity.cSurahIndex = tokenBean.getSurahIndex();
                            activity.autoSurahIndex = tokenBean.getSurahIndex();
                            activity.autoAyahFromIndex = tokenBean.getAyahIndex();
                            activity.autoAyahToIndex = tokenBean.getAyahIndex();
                        }
                        // Each later token of the same surah moves the end, so the range ends at
                        // the last such token in list order.
                        if (activity.autoSurahIndex != 0 && activity.autoSurahIndex == tokenBean.getSurahIndex()) {
                            activity.autoAyahToIndex = tokenBean.getAyahIndex();
                        }
                        //**************************************************************//
                        if (autoSurahIndex != 0 && nextSurahIndex == 0 && autoSurahIndex != tokenBean.getSurahIndex()) {
                            // The first token of a different surah, after the current one has been
                            // found, starts the next surah's range.
                            nextSurahIndex = tokenBean.getSurahIndex();
                            nextAyahFromIndex = tokenBean.getAyahIndex();
                            nextAyahToIndex = tokenBean.getAyahIndex();
                        }
                        // Later tokens of that surah extend its end.
                        if (autoSurahIndex != 0 && nextSurahIndex != 0 && nextSurahIndex == tokenBean.getSurahIndex()) {
                            nextAyahToIndex = tokenBean.getAyahIndex();
                        }
                        //**************************************************************//
                        if (autoSurahIndex != 0 && nextSurahIndex != 0
                                && autoSurahIndex != tokenBean.getSurahIndex()
                                && nextSurahIndex != tokenBean.getSurahIndex() && nextNSurahIndex == 0) {
                            // A third surah, different from both the current and the next, fills
                            // the second follow-up range; a fourth one is not tracked.
                            nextNSurahIndex = tokenBean.getSurahIndex();
                            nextNAyahFromIndex = tokenBean.getAyahIndex();
                            nextNAyahToIndex = tokenBean.getAyahIndex();
                        }
                        if (autoSurahIndex != 0 && nextSurahIndex != 0 && nextNSurahIndex != 0 && nextNSurahIndex == tokenBean.getSurahIndex()) {
                            nextNAyahToIndex = tokenBean.getAyahIndex();
                        }

                        // For the last word, if its top is below 530 with size "570" or below 710
                        // with size "750", an empty view is added beneath it; see
                        // fixPositionButtomToken.
                        if (tokenBeans.size() - 1 == t && (
                                ((SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && tokenBean.getTop() < 530))
                                        || (SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && tokenBean.getTop() < 710))) {
                            fixPositionButtomToken(blackTokenBitmap, finalImageTokens, activity.cPageIndex, tokenBean);
                        }

                        // The timer, the coloring and the touch handling later walk this list.
                        TokenImageView micTokenaImageView = new TokenImageView();
                        micTokenaImageView.setBitmap(blackTokenBitmap);
                        micTokenaImageView.setImageView(finalTokenImageView);
                        micTokenaImageView.setTokenBean(tokenBean);
                        activity.tokenImageViews.add(micTokenaImageView);
                    }
                    //**************************************************************//
                    activity.isNextPage = false;
                    // Kept in fields for zoomInScale, which runs later on the main thread and
                    // attaches imageTokens to the page.
                    activity.quranBackground = pageBackground;
                    activity.imageTokens = finalImageTokens;
                    //**************************************************************//
                    activity.cPageIndex = pageIndex;
                    // zoomInScale only posts its work, so the selection below is set before the
                    // scaling runs.
                    zoomInScale();
                    //**************************************************************//
                    activity.cSurahIndex = activity.autoSurahIndex;
                    // The current surah's part of the page becomes the selection, replacing an
                    // ayah range chosen before the reload.
                    activity.cAyahFromIndex = activity.autoAyahFromIndex;
                    activity.cAyahToIndex = activity.autoAyahToIndex;
                    activity.latestAcceptedAyahFromIndex = activity.cAyahFromIndex;
                    activity.selectSurahIndex = 0;
                    //**************************************************************//
                    if (cPageIndex == new SharedPreferencesIO(context).getBookmarkPageIndex(activity.activityMoedId)) {
                        //**************************************************************//
                        bookmarkBtn.setImageResource(R.mipmap.ic_bookmark_white);
                        //**************************************************************//
                    } else {
                        //**************************************************************//
                        bookmarkBtn.setImageResource(R.mipmap.ic_bookmark_green);
                        //**************************************************************//
                    }
                    //**************************************************************//
                    if (activity.cJuzaaIndex == 0) {
                        // With no juz known, the juz is the one whose page range holds this page;
                        // if several ranges match, the last one wins. Example: page 22 inside a
                        // juz spanning pages 22 to 41 takes that juz's number.
                        ArrayList<JuzaaBean> juzaaBeans = TempDataBase.getJuzaaBeans();
                        for (JuzaaBean juzaaBean : juzaaBeans) {
                            if ((activity.cPageIndex >= juzaaBean.getStartIndex() && activity.cPageIndex <= juzaaBean.getEndIndex())) {
                                activity.cJuzaaIndex = Integer.parseInt("" + juzaaBean.getJuzaaNumber());
                            }
                        }
                    }
                    //**************************************************************//
                    activity.quranBeans = new ArrayList<QuranBean>();
                    // Only this page's text is kept, so getVerses can build words only for ayahs
                    // on the page.
                    if (TempDataBase.getQuranBeans() != null && TempDataBase.getQuranBeans().size() > 0) {
                        for (QuranBean quranBean : TempDataBase.getQuranBeans()) {
                            if (quranBean.getPageId() == pageIndex) {
                                activity.quranBeans.add(quranBean);
                            }
                        }
                    }
                    //**************************************************************//
                    updateSharedPreferencesIOSurah(activity.cPageIndex, activity.cSurahIndex, activity.cJuzaaIndex);
                    //**************************************************************//
                    touchTokenFilter.trackingTokens(activity, context, activity.tokenImageViews, true);
                    //**************************************************************//
                    toPrint("0000.ShowPageDONE");
                    //**************************************************************//
                    colorizeSearchToknesList();
                    //**************************************************************//
                    resetDiffVariables();
                    //**************************************************************//
                }
            }
        });
    }
    /**
     * Recolors the stored background to match the white-background preference and sets it on the
     * page layout. White mode replaces the standard background color with white, and the other
     * mode does the reverse.
     */
    private void changeQuranBackground() {
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                //**************************************************************//
                if (new SharedPreferencesIO(context).isQuranBackgroundWhiteApp()) {
                    activity.quranBackground = new ImageProcessing().changeColor(quranBackground, ContextCompat.getColor(context, R.color.quran_background), ContextCompat.getColor(context, R.color.white));
                } else {
                    activity.quranBackground = new ImageProcessing().changeColor(quranBackground, ContextCompat.getColor(context, R.color.white), ContextCompat.getColor(context, R.color.quran_background));
                }
                // The bitmap is wrapped for the page layout; setBackground needs API 16, older
                // devices use setBackgroundDrawable.
                BitmapDrawable ob = new BitmapDrawable(getResources(), activity.quranBackground);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mainLayoutQuranPage.setBackground(ob);
                } else {
                    mainLayoutQuranPage.setBackgroundDrawable(new BitmapDrawable(resources, activity.quranBackground));
                }
                //**************************************************************//
            }
        });
    }
    /**
     * Adds an empty view below the last word so the token layout reaches further down the page.
     * Example: size "570" on page 5 with the last word's top at 500 puts it at top 550; pages 1
     * and 2 use a shift of 175, or 230 with size "750".
     */
    private void fixPositionButtomToken(Bitmap blackTokenBitmap, RelativeLayout finalImageTokens, int pageIndex, TokenBean tokenBean) {
        AppCompatImageView emptyView = new AppCompatImageView(context);
        int changeY = 0;
        if (SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && (pageIndex == 1 || pageIndex == 2)) {
            changeY = 175;
        } else if (SysConstants.get_CURRENT_QURAN_SIZE().equals("570")) {
            changeY = 50;
        }
        if (SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && (pageIndex == 1 || pageIndex == 2)) {
            changeY = 230;
        } else if (SysConstants.get_CURRENT_QURAN_SIZE().equals("750")) {
            changeY = 62;
        }
        RelativeLayout.LayoutParams rel_btn2 = new RelativeLayout.LayoutParams(blackTokenBitmap.getWidth(), blackTokenBitmap.getHeight());
        rel_btn2.leftMargin = tokenBean.getLeft();
        rel_btn2.topMargin = tokenBean.getTop() + changeY;
        finalImageTokens.addView(emptyView, rel_btn2);
    }

    /**
     * Adds an empty view of the first word's size at the top edge, shifted right by a fixed amount
     * only on pages 1 and 2, so the token layout starts at the top of the page. Example: size
     * "750" on page 2 puts it at (465, 0); other pages put it at (0, 0).
     */
    private void fixPositionTopToken(Bitmap blackTokenBitmap, RelativeLayout finalImageTokens, int pageIndex) {
        int changeX = 0;
        int changeY = 0;
        if (SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && pageIndex == 1) {
            changeX = 330;
        }
        if (SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && pageIndex == 2) {
            changeX = 350;
        }
        if (SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && pageIndex == 1) {
            changeX = 430;
        }
        if (SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && pageIndex == 2) {
            changeX = 465;
        }
        AppCompatImageView emptyView = new AppCompatImageView(context);
        RelativeLayout.LayoutParams rel_btn2 = new RelativeLayout.LayoutParams(blackTokenBitmap.getWidth(), blackTokenBitmap.getHeight());
        rel_btn2.leftMargin = changeX;
        rel_btn2.topMargin = changeY;
        finalImageTokens.addView(emptyView, rel_btn2);
    }

    /**
     * Scales the word layout to the screen, after two posts so the drawer and bars have their
     * measured sizes. In portrait the page fills the drawer's width and its height minus the
     * status and navigation bars; in landscape the height follows the page's aspect ratio. It ends
     * by showing the page and clearing isLoadingPage, which ends startRecognizerNextPage's wait.
     */
    private void zoomInScale() {
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mainLayoutQuranPage.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (this) {
                            //**************************************************************//
                            activity.mainLayoutQuranPage.setVisibility(View.GONE);
                            //**************************************************************//
                            if (mainLayoutQuranPage != null && mainLayoutQuranPage.getChildCount() > 0) {
                                // The page is hidden and emptied so the old scale is not seen
                                // while the new one is applied.
                                mainLayoutQuranPage.removeAllViews();
                            }
                            //**************************************************************//
                            changeQuranBackground();
                            //**************************************************************//
                            mainLayoutQuranPage.addView(imageTokens);
                            //**************************************************************//
                            FrameLayout statusBar = findViewById(R.id.statusBarTasmeeActivity);
                            // The heights of this bar and the status bar are subtracted from the
                            // available height below.
                            RelativeLayout downBar = findViewById(R.id.navigationBarTasmeeActivity);
                            Log.e("###SINGLE_CLICK","statusBarTasmeeActivity.getHeight: " + statusBar.getHeight());
                            Log.e("###SINGLE_CLICK","navigationBarTasmeeActivity.getHeight: " + downBar.getHeight());
                            //**************************************************************//
                            drawerLayout.requestLayout();
                            mainLayoutQuranPage.requestLayout();
                            imageTokens.requestLayout();
                            //**************************************************************//
                            double topBarHeight = (statusBar.getHeight() + downBar.getHeight());
                            double screenWidth = drawerLayout.getWidth();
                            double screenHeight = drawerLayout.getHeight();
                            // A zero-size background falls back to the fixed size from
                            // SysConstants.
                            double imageDisplayWidth = activity.quranBackground.getWidth() == 0 ? SysConstants.FIX_QURAN_BACKGROUND_WIDTH() : activity.quranBackground.getWidth();
                            double imageDisplayHeight = activity.quranBackground.getHeight() == 0 ? SysConstants.FIX_QURAN_BACKGROUND_HEIGHT() : activity.quranBackground.getHeight();
                            double ratio;
                            int paddingHeight = 0;
                            // Example, landscape: a 1920 x 1080 drawer and a 600 x 1000 page give
                            // a ratio of 1.667, so screenHeight becomes 3200 before the bars are
                            // taken off; paddingHeight, (3200 - 1080) / 2 = 1060, is only logged.
                            if (screenWidth > screenHeight) {
                                //**************************************************************//
                                activity.isLandscape = true;
                                //**************************************************************//
                                ratio = imageDisplayHeight / imageDisplayWidth;
                                screenHeight = screenWidth * ratio;
                                paddingHeight = (int) (screenHeight - drawerLayout.getHeight()) / 2;
                                //**************************************************************//
                            } else {
                                //**************************************************************//
                                activity.isLandscape = false;
                                //**************************************************************//
                            }
                            // Example, portrait: a 1080 x 1920 drawer with 300 pixels of bars and
                            // a 600 x 1000 page gives 1620 here, so scaleX is 1.8, scaleY 1.62 and
                            // the page ends at 1080 x 1620.
                            screenHeight = screenHeight - topBarHeight;
                            //**************************************************************//
                            Log.e("###SINGLE_CLICK","**********************************************************");
                            Log.e("###SINGLE_CLICK","screenWidth: " + screenWidth);
                            Log.e("###SINGLE_CLICK","screenHeight: " + screenHeight);
                            Log.e("###SINGLE_CLICK","paddingHeight: " + paddingHeight);
                            Log.e("###SINGLE_CLICK","imageDisplayWidth: " + imageDisplayWidth);
                            Log.e("###SINGLE_CLICK","imageDisplayHeight: " + imageDisplayHeight);
                            //**************************************************************//
                            float scaleX = (float) (screenWidth / imageDisplayWidth);
                            float scaleY = (float) (screenHeight / imageDisplayHeight);
                            // Multiplying back by the scale gives the target size itself,
                            // screenWidth by screenHeight, up to float rounding.
                            float newImageDisplayWidth = (float) (imageDisplayWidth * scaleX);
                            float newImageDisplayHeight = (float) (imageDisplayHeight * scaleY);
                            Log.e("###SINGLE_CLICK","newImageDisplayWidth: " + newImageDisplayWidth);
                            Log.e("###SINGLE_CLICK","newImageDisplayHeight: " + newImageDisplayHeight);
                            //**************************************************************//
                            Log.e("###SINGLE_CLICK","scaleX " + scaleX + "=== " + newImageDisplayWidth);
                            Log.e("###SINGLE_CLICK","scaleY " + scaleY + "=== " + newImageDisplayHeight);
                            //**************************************************************//
                            imageTokens.setScaleX(scaleX);
                            imageTokens.setScaleY(scaleY);
                            //**************************************************************//
                            int finalImageDisplayWidth = mainLayoutQuranPage.getLayoutParams().width = (int) newImageDisplayWidth;
                            int finalImageDisplayHeight = mainLayoutQuranPage.getLayoutParams().height = (int) newImageDisplayHeight;
                            //**************************************************************//
                            imageTokens.getLayoutParams().width = finalImageDisplayWidth;
                            imageTokens.getLayoutParams().height = finalImageDisplayHeight;
                            //**************************************************************//
                            ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) imageTokens.getLayoutParams();
                            //**************************************************************//
                            mainLayoutQuranPage.setGravity(Gravity.CENTER);
                            mainLayoutQuranPage.requestLayout();
                            //**************************************************************//
                            imageTokens.setGravity(Gravity.CENTER);
                            imageTokens.requestLayout();
                            //**************************************************************//
                            if (scaleX < 1 && SysConstants.get_CURRENT_QURAN_SIZE().equals("750")) {
                                // For size "750" pages shrunk horizontally, the token layout is
                                // widened by a tenth of the screen width and moved left by a
                                // quarter of that; a 720 pixel screen gives +72 width and -18 left
                                // margin.
                                margin.width = (int) ((margin.width) + (screenWidth / 10));
                                margin.leftMargin = (int) ((margin.leftMargin - ((screenWidth / 10) / 4)));
                            }
                            if (scaleY < 1 && SysConstants.get_CURRENT_QURAN_SIZE().equals("750")) {
                                // For size "750" pages shrunk vertically, height grows by 1.25
                                // times the lost share of the screen height, and top and bottom
                                // margins shrink by that share divided by 1.45. With screenHeight
                                // 1000 and scaleY 0.8 the share is 200, giving height +250 and
                                // margins -137.
                                margin.height = (int) ((margin.height) + ((screenHeight * (1 - scaleY)) * 1.25));
                                margin.topMargin = (int) ((margin.topMargin - ((screenHeight * (1 - scaleY)) / 1.45)));
                                margin.bottomMargin = (int) ((margin.bottomMargin - ((screenHeight * (1 - scaleY)) / 1.45)));
                            }
                            //**************************************************************//
                            imageTokens.requestLayout();
                            imageTokens.invalidate();
                            mainLayoutQuranPage.invalidate();
                            //**************************************************************//
                            mainLayoutQuranPage.setPadding(0, 0, 0, 0);
                            // Padding is zeroed in both absolute and relative form so nothing
                            // offsets the scaled page.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                mainLayoutQuranPage.setPaddingRelative(0, 0, 0, 0);
                            }
                            //**************************************************************//
                            imageTokens.setPadding(0, 0, 0, 0);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                imageTokens.setPaddingRelative(0, 0, 0, 0);
                            }
                            //**************************************************************//
                            activity.mainLayoutQuranPage.setVisibility(View.VISIBLE);
                            //**************************************************************//
                            imageTokens.invalidate();
                            mainLayoutQuranPage.invalidate();
                            //**************************************************************//
                            imageTokens.requestLayout();
                            mainLayoutQuranPage.requestLayout();
                            //**************************************************************//
                            Log.e("###SINGLE_CLICK","imageTokens params: (" + margin.leftMargin + "," + margin.topMargin + "," + margin.rightMargin + "," + margin.bottomMargin + ")");
                            //**************************************************************//
                            activity.isLoadingPage = false;
                            //**************************************************************//
                        }
                    }
                });
            }
        });
    }


    //***********************************************
    private void colorizeSearchToknesList() {
        // Runs only for a search with a token range and a built page. After 2 seconds it colors
        // the flagged words, and 6 seconds later it re-enables the play button that
        // initialComponents disabled.
        if (activity.cTokenFromIndex != 0 && activity.cTokenToIndex != 0 && activity.tokenImageViews != null && !activity.tokenImageViews.isEmpty()) {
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

        }
    }

    //**************************************************************//
    private void reShowPage(int pageIndex, ArrayList<TokenBean> tokenBeans, Bitmap pageBackground) {
        // Rebuilds the layout from the existing TokenImageView list without reloading: the same
        // views move into a new RelativeLayout and reZoomInScale rescales it. Selection and verses
        // are left as they were, and the views keep their current image and alpha.
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                synchronized (this) {
                    //**************************************************************//
                    if (imageTokens != null && imageTokens.getChildCount() > 0) {
                        // The old container must give up its views first, since addView throws
                        // IllegalStateException for a view that still has a parent.
                        imageTokens.removeAllViews();
                    }
                    imageTokens.invalidate();
                    imageTokens.refreshDrawableState();
                    imageTokens.requestLayout();
                    //**************************************************************//
                    if (mainLayoutQuranPage != null && mainLayoutQuranPage.getChildCount() > 0) {
                        mainLayoutQuranPage.removeAllViews();
                    }
                    mainLayoutQuranPage.invalidate();
                    mainLayoutQuranPage.refreshDrawableState();
                    mainLayoutQuranPage.requestLayout();
                    //**************************************************************//
                    mainLayoutQuranPage.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
                    mainLayoutQuranPage.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    //**************************************************************//
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        mainLayoutQuranPage.setBackground(null);
                    else
                        mainLayoutQuranPage.setBackgroundDrawable(null);
                    //**************************************************************//
                    mainLayoutQuranPage.invalidate();
                    //**************************************************************//
                    ImageProcessing imageProcessing = new ImageProcessing();
                    //**************************************************************//
                    RelativeLayout finalImageTokens = new RelativeLayout(activity);
                    //**************************************************************//
                    for (int t = 0; t < tokenImageViews.size(); ++t) {
                        //**************************************************************//
                        TokenImageView tokenImageView = activity.tokenImageViews.get(t);
                        ImageView finalTokenImageView = tokenImageView.getImageView();
                        tokenImageView.getBitmap();
                        TokenBean tokenBean = tokenImageView.getTokenBean();
                        // The bitmap is decoded again only for its size, which sets the layout
                        // size and the placeholders.
                        Bitmap tokenBitmap = imageProcessing.toImage(tokenBean.getImageData());
                        //**************************************************************//
                        if (t == 0 && tokenBean.getTop() > 100) {
                            fixPositionTopToken(tokenBitmap, finalImageTokens, activity.cPageIndex);
                        }
                        //**************************************************************//
                        RelativeLayout.LayoutParams rel_btn2 = new RelativeLayout.LayoutParams(tokenBitmap.getWidth(), tokenBitmap.getHeight());
                        rel_btn2.leftMargin = tokenBean.getLeft();
                        rel_btn2.topMargin = tokenBean.getTop();
                        //**************************************************************//
                        finalImageTokens.addView(finalTokenImageView, rel_btn2);
                        // Same bottom placeholder rule as in showPage.
                        if (tokenBeans.size() - 1 == t && (
                                ((SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && tokenBean.getTop() < 530))
                                        || (SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && tokenBean.getTop() < 710))) {
                            fixPositionButtomToken(tokenBitmap, finalImageTokens, activity.cPageIndex, tokenBean);
                        }
                        //**************************************************************//
                    }
                    //**************************************************************//
                    activity.quranBackground = pageBackground;
                    activity.imageTokens = finalImageTokens;
                    //**************************************************************//
                    activity.cPageIndex = pageIndex;
                    // Unlike the showPage path, this rescale does not clear isLoadingPage.
                    reZoomInScale();
                    //**************************************************************//
                    toPrint("0000.ShowPageDONE");
                    //**************************************************************//
                }
            }
        });
    }

    /**
     * Same scaling steps as zoomInScale, used by reShowPage; it differs only in not clearing
     * isLoadingPage at the end.
     */
    private void reZoomInScale() {
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mainLayoutQuranPage.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (this) {
                            //**************************************************************//
                            activity.mainLayoutQuranPage.setVisibility(View.GONE);
                            //**************************************************************//
                            if (mainLayoutQuranPage != null && mainLayoutQuranPage.getChildCount() > 0) {
                                mainLayoutQuranPage.removeAllViews();
                            }
                            //**************************************************************//
                            changeQuranBackground();
                            //**************************************************************//
                            mainLayoutQuranPage.addView(imageTokens);
                            //**************************************************************//
                            FrameLayout statusBar = findViewById(R.id.statusBarTasmeeActivity);
                            RelativeLayout downBar = findViewById(R.id.navigationBarTasmeeActivity);
                            Log.e("###SINGLE_CLICK","statusBarTasmeeActivity.getHeight: " + statusBar.getHeight());
                            Log.e("###SINGLE_CLICK","downBarRecitationActivity.getHeight: " + downBar.getHeight());
                            //**************************************************************//
                            drawerLayout.requestLayout();
                            mainLayoutQuranPage.requestLayout();
                            imageTokens.requestLayout();
                            //**************************************************************//
                            double topBarHeight = (statusBar.getHeight() + downBar.getHeight());
                            double screenWidth = drawerLayout.getWidth();
                            double screenHeight = drawerLayout.getHeight();
                            double imageDisplayWidth = activity.quranBackground.getWidth() == 0 ? SysConstants.FIX_QURAN_BACKGROUND_WIDTH() : activity.quranBackground.getWidth();
                            double imageDisplayHeight = activity.quranBackground.getHeight() == 0 ? SysConstants.FIX_QURAN_BACKGROUND_HEIGHT() : activity.quranBackground.getHeight();
                            double ratio;
                            int paddingHeight = 0;
                            if (screenWidth > screenHeight) {
                                //**************************************************************//
                                activity.isLandscape = true;
                                //**************************************************************//
                                ratio = imageDisplayHeight / imageDisplayWidth;
                                screenHeight = screenWidth * ratio;
                                paddingHeight = (int) (screenHeight - drawerLayout.getHeight()) / 2;
                                //**************************************************************//
                            } else {
                                //**************************************************************//
                                activity.isLandscape = false;
                                //**************************************************************//
                            }
                            screenHeight = screenHeight - topBarHeight;
                            //**************************************************************//
                            Log.e("###SINGLE_CLICK","**********************************************************");
                            Log.e("###SINGLE_CLICK","screenWidth: " + screenWidth);
                            Log.e("###SINGLE_CLICK","screenHeight: " + screenHeight);
                            Log.e("###SINGLE_CLICK","paddingHeight: " + paddingHeight);
                            Log.e("###SINGLE_CLICK","imageDisplayWidth: " + imageDisplayWidth);
                            Log.e("###SINGLE_CLICK","imageDisplayHeight: " + imageDisplayHeight);
                            //**************************************************************//
                            float scaleX = (float) (screenWidth / imageDisplayWidth);
                            float scaleY = (float) (screenHeight / imageDisplayHeight);
                            float newImageDisplayWidth = (float) (imageDisplayWidth * scaleX);
                            float newImageDisplayHeight = (float) (imageDisplayHeight * scaleY);
                            Log.e("###SINGLE_CLICK","newImageDisplayWidth: " + newImageDisplayWidth);
                            Log.e("###SINGLE_CLICK","newImageDisplayHeight: " + newImageDisplayHeight);
                            //**************************************************************//
                            Log.e("###SINGLE_CLICK","scaleX " + scaleX + "=== " + newImageDisplayWidth);
                            Log.e("###SINGLE_CLICK","scaleY " + scaleY + "=== " + newImageDisplayHeight);
                            //**************************************************************//
                            imageTokens.setScaleX(scaleX);
                            imageTokens.setScaleY(scaleY);
                            //**************************************************************//
                            int finalImageDisplayWidth = mainLayoutQuranPage.getLayoutParams().width = (int) newImageDisplayWidth;
                            int finalImageDisplayHeight = mainLayoutQuranPage.getLayoutParams().height = (int) newImageDisplayHeight;
                            //**************************************************************//
                            imageTokens.getLayoutParams().width = finalImageDisplayWidth;
                            imageTokens.getLayoutParams().height = finalImageDisplayHeight;
                            //**************************************************************//
                            ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) imageTokens.getLayoutParams();
                            //**************************************************************//
                            mainLayoutQuranPage.setGravity(Gravity.CENTER);
                            mainLayoutQuranPage.requestLayout();
                            //**************************************************************//
                            imageTokens.setGravity(Gravity.CENTER);
                            imageTokens.requestLayout();
                            //**************************************************************//
                            if (scaleX < 1 && SysConstants.get_CURRENT_QURAN_SIZE().equals("750")) {
                                margin.width = (int) ((margin.width) + (screenWidth / 10));
                                margin.leftMargin = (int) ((margin.leftMargin - ((screenWidth / 10) / 4)));
                            }
                            if (scaleY < 1 && SysConstants.get_CURRENT_QURAN_SIZE().equals("750")) {
                                margin.height = (int) ((margin.height) + ((screenHeight * (1 - scaleY)) * 1.25));
                                margin.topMargin = (int) ((margin.topMargin - ((screenHeight * (1 - scaleY)) / 1.45)));
                                margin.bottomMargin = (int) ((margin.bottomMargin - ((screenHeight * (1 - scaleY)) / 1.45)));
                            }
                            //**************************************************************//
                            imageTokens.requestLayout();
                            imageTokens.invalidate();
                            mainLayoutQuranPage.invalidate();
                            //**************************************************************//
                            mainLayoutQuranPage.setPadding(0, 0, 0, 0);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                mainLayoutQuranPage.setPaddingRelative(0, 0, 0, 0);
                            }
                            //**************************************************************//
                            imageTokens.setPadding(0, 0, 0, 0);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                imageTokens.setPaddingRelative(0, 0, 0, 0);
                            }
                            //**************************************************************//
                            activity.mainLayoutQuranPage.setVisibility(View.VISIBLE);
                            //**************************************************************//
                            imageTokens.invalidate();
                            mainLayoutQuranPage.invalidate();
                            //**************************************************************//
                            imageTokens.requestLayout();
                            mainLayoutQuranPage.requestLayout();
                            //**************************************************************//
                        }
                    }
                });
            }
        });
    }

    /**
     * Saves the position for this mode, updates the three labels and the drawer index, and keeps
     * the position in the tmp fields as the fallback for goToFirstPage.
     */
    private void updateSharedPreferencesIOSurah(int pageIndex, int surahIndex, int juzaaIndex) {
        //**************************************************************//
        Log.e("###SINGLE_CLICK","SET --"+"SharedPreferencesIO_TMP >> pageIndex: " + pageIndex + " surahIndex: " + surahIndex + " juzaaIndex: " + juzaaIndex);
        //**************************************************************//
        new SharedPreferencesIO(context).setPageIndex(pageIndex, activity.activityMoedId);
        new SharedPreferencesIO(context).setSurahIndex(surahIndex, activity.activityMoedId);
        new SharedPreferencesIO(context).setJuzaaIndex(juzaaIndex, activity.activityMoedId);
        //**************************************************************//
        pageLabelTasmeeNav.setText(String.valueOf(pageIndex));
        // Juz and surah names come from their translate helpers with the current resources, so
        // they follow the active language.
        juzaaLabelTasmeeNav.setText("" + new JuzaaTranslate().getJuzaaName(juzaaIndex, "", resources));
        surahLableTasmeeNav.setText("" + new SurahTranslate().getSurahName(surahIndex, "", resources));
        //**************************************************************//
        activity.tmpPageIndex = pageIndex;
        // These are the values goToFirstPage falls back to.
        activity.tmpJuzaaIndex = juzaaIndex;
        activity.tmpSurahIndex = surahIndex;
        //**************************************************************//
        updateNavigateFragmentIndex(pageIndex, surahIndex, juzaaIndex);
    }

    /**
     * Example: after page 50 showed fine, a failed load of page 51 leaves tmpPageIndex at 50, so
     * cPageIndex returns to 50 and the page on screen stays. On a first launch the tmp fields are
     * still 0, so page 1 is requested. The error text is the timed-out string whatever the cause.
     */
    private void goToFirstPage() {
        //**************************************************************//
        (new ErrorAlert()).show(activity, resources, resources.getString(R.string.connection_timed_out));
        // If no good position was recorded, the app falls back to page 1, surah 1, juz 1 and
        // reloads. Otherwise it only restores the labels to the last shown page and clears the
        // loading flag.
        if (activity.tmpPageIndex == 0 || activity.tmpJuzaaIndex == 0 || activity.tmpSurahIndex == 0) {
            activity.cPageIndex = 1;
            activity.cSurahIndex = 1;
            activity.cJuzaaIndex = 1;
        } else {
            activity.cPageIndex = activity.tmpPageIndex;
            activity.cSurahIndex = activity.tmpSurahIndex;
            activity.cJuzaaIndex = activity.tmpJuzaaIndex;
        }
        activity.cAyahFromIndex = 0;
        activity.cAyahToIndex = 0;
        activity.cTokenFromIndex = 0;
        activity.cTokenToIndex = 0;
        //**************************************************************//
        this.autoSurahIndex = 0;
        this.autoAyahFromIndex = 0;
        this.autoAyahToIndex = 0;
        //**************************************************************//
        this.updateSharedPreferencesIOSurah(activity.cPageIndex, activity.cSurahIndex, activity.cJuzaaIndex);
        //**************************************************************//
        if (activity.tmpPageIndex == 0 || activity.tmpJuzaaIndex == 0 || activity.tmpSurahIndex == 0) {
            changePage(activity.cPageIndex);
        } else {
            // The old page stays on screen, so only the loading flag is cleared.
            activity.isLoadingPage = false;
        }
        //**************************************************************//
    }

    /**
     * Every event still reaches the views; a copy goes to the swipe detector only when the seek
     * bar is not being dragged and the drawer is closed.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (StopSwipeBySeekBar) {
            return super.dispatchTouchEvent(ev);
        } else if (!drawerLayout.isDrawerOpen(Gravity.START)) {
            this.detector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onSwipe(int direction) {
        Log.e("###SINGLE_CLICK","onSwipe");
        //**************************************************************//
        if ((drawerLayout.isDrawerOpen(Gravity.START))) {
            return;
        }
        // No page turns while loading or matching.
        if (isRunningService()) {
            return;
        }
        //**************************************************************//
        // direction 3 goes to the previous page, direction 4 to the next one
        switch (direction) {
            case 3:
                previousPage();
                break;
            case 4:
                nextPage();
                break;
        }
    }

    /**
     * Taps are only logged in this mode.
     */
    @Override
    public void onDoubleTap() {
        Log.e("###SINGLE_CLICK","onDoubleTap");
    }

    @Override
    public void onSingleTap() {
        Log.e("###SINGLE_CLICK","onSingleTap");
    }


    /**
     * Moves back one page unless on page 1. Surah, juz and every range are zeroed so showPage on
     * the new page picks its first surah and the juz is looked up again.
     */
    private synchronized void previousPage() {
        //**************************************************************//
        if (activity.cPageIndex > 1) {
            //**************************************************************//
            activity.cPageIndex = activity.cPageIndex - 1;
            //**************************************************************//
            activity.cSurahIndex = 0;
            activity.cJuzaaIndex = 0;
            //**************************************************************//
            activity.cAyahFromIndex = 0;
            activity.cAyahToIndex = 0;
            activity.cTokenFromIndex = 0;
            activity.cTokenToIndex = 0;
            //**************************************************************//
            this.autoSurahIndex = 0;
            this.autoAyahFromIndex = 0;
            this.autoAyahToIndex = 0;
            //**************************************************************//
            changePage(activity.cPageIndex);
            //**************************************************************//
        }
    }

    /**
     * Moves forward one page up to QURAN_PAGES_SIZE with the same resets; on the last page nothing
     * happens.
     */
    private synchronized void nextPage() {
        //**************************************************************//
        if (activity.cPageIndex < SysConstants.QURAN_PAGES_SIZE) {
            //**************************************************************//
            activity.cPageIndex = activity.cPageIndex + 1;
            //**************************************************************//
            activity.cSurahIndex = 0;
            activity.cJuzaaIndex = 0;
            //**************************************************************//
            activity.cAyahFromIndex = 0;
            activity.cAyahToIndex = 0;
            activity.cTokenFromIndex = 0;
            activity.cTokenToIndex = 0;
            //**************************************************************//
            this.autoSurahIndex = 0;
            this.autoAyahFromIndex = 0;
            this.autoAyahToIndex = 0;
            //**************************************************************//
            changePage(activity.cPageIndex);
            //**************************************************************//
        }
    }

    /**
     * Called when the user touches verses. It is ignored while loading or matching. Otherwise the
     * touched surah and ayah range become the selection, and the next start of matching begins at
     * its first ayah; juz and page stay as they were.
     */
    @Override
    public void onStopTrackingVersesTouch(int surahIndex, int ayahFromIndex, int ayahToIndex) {
        Log.e("###SINGLE_CLICK","--"+"onStopTrackingVersesTouch, surahIndex: " + surahIndex + " ayahFromIndex: " + ayahFromIndex + " ayahToIndex: " + ayahToIndex);
        //**************************************************************//
        if (isRunningService()) {
            return;
        }
        //**************************************************************//
        activity.cSurahIndex = surahIndex;
        activity.cAyahFromIndex = ayahFromIndex;
        activity.cAyahToIndex = ayahToIndex;
        activity.cTokenFromIndex = 0;
        activity.cTokenToIndex = 0;
        //**************************************************************//
        activity.latestAcceptedAyahFromIndex = activity.cAyahFromIndex;
        //**************************************************************//
        updateSharedPreferencesIOSurah(activity.cPageIndex, activity.cSurahIndex, activity.cJuzaaIndex);
        //**************************************************************//
    }

    /**
     * Debug log of the full selection and matching state; the label names the step that called it.
     */
    private void toPrint(String from) {
        Log.e("###SINGLE_CLICK","******************************:" + "   " + from + "\n "
                + "******************************\n "
                + "******************************\n "
                + "******************************\n "
                + "******************************\n "
                + " cPageIndex: " + activity.cPageIndex
                + " cSurahIndex: " + activity.cSurahIndex
                + "\n cAyahFromIndex: " + activity.cAyahFromIndex
                + " cAyahToIndex: " + activity.cAyahToIndex
                + " cTokenFromIndex: " + activity.cTokenFromIndex
                + " cTokenToIndex: " + activity.cTokenToIndex
                + "\n latestAcceptedAyahFromIndex: " + activity.latestAcceptedAyahFromIndex
                + " actualAyahIndex: " + activity.actualAyahIndex
                + " currentAyahIndex: " + activity.currentAyahIndex
                + "\n cJuzaaIndex: " + activity.cJuzaaIndex
                + "\n autoSurahIndex: " + activity.autoSurahIndex
                + " autoAyahFromIndex: " + activity.autoAyahFromIndex
                + " autoAyahToIndex: " + activity.autoAyahToIndex
                + "\n ******************************\n "
                + "******************************\n "
                + "countResult: " + activity.countResult
                + " countStop: " + activity.countStop
                + " cAyahFromIndex: " + activity.cAyahFromIndex
        );
    }


    //==============================================================
    private void showBarDownOne() {
        // Idle bars: the seek bar and play bar show and the stop bar hides; the icon id is also
        // stored as the view's tag.
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                mianLayoutNavigationBarFour.setVisibility(View.VISIBLE);
                mianLayoutNavigationBarOne.setVisibility(View.VISIBLE);
                mianLayoutNavigationBarTwo.setVisibility(View.GONE);
                playBtn.setImageResource(R.mipmap.ic_mic_green);
                playBtn.setTag(R.mipmap.ic_mic_green);
            }
        });
    }

    /**
     * Running bars: the play bar is swapped for the stop bar while the seek bar stays visible.
     */
    private void showBarDownTwo() {
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                mianLayoutNavigationBarFour.setVisibility(View.VISIBLE);
                mianLayoutNavigationBarOne.setVisibility(View.GONE);
                mianLayoutNavigationBarTwo.setVisibility(View.VISIBLE);
                stopBtn.setImageResource(R.mipmap.ic_stop_green);
                stopBtn.setTag(R.mipmap.ic_stop_green);
            }
        });
    }

    // the help button stays hidden in this mode either way
    public void lightBulbBtnVisibility(final Boolean isResume) {
        mianLayoutNavigationBarTwo.post(new Runnable() {
            @Override
            public void run() {
                if (isResume) {
                    helpBtn.setVisibility(View.INVISIBLE);
                } else {
                    helpBtn.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    public void resumeBtnVisibility(final Boolean isResume) {
        mianLayoutNavigationBarTwo.post(new Runnable() {
            @Override
            public void run() {
                if (isResume) {
                    resumeBtn.setVisibility(View.INVISIBLE);
                } else {
                    resumeBtn.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Posted to the main thread, since startRecognizerNextPage also calls it from its worker
     * thread.
     */
    public void stopBtnVisibility(final Boolean isStop) {
        mianLayoutNavigationBarTwo.post(new Runnable() {
            @Override
            public void run() {
                if (isStop) {
                    stopBtn.setVisibility(View.VISIBLE);
                } else {
                    stopBtn.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Pause icon while running and resume icon otherwise, with the icon id stored in the tag.
     */
    public void resumeBtnSetIcon(final Boolean isResume) {
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                if (isResume) {
                    resumeBtn.setImageResource(R.mipmap.ic_pause);
                    resumeBtn.setTag(R.mipmap.ic_pause);
                } else {
                    resumeBtn.setImageResource(R.mipmap.ic_resume);
                    resumeBtn.setTag(R.mipmap.ic_resume);
                }
            }
        });
    }

    //===========================Mosami3 Popup=======================
    private TokenResultDiffBean getVerses(int surahIndex, int ayahFromIndex, int ayahToIndex) {
        // Turns the selected ayahs of the loaded page into one TokenResultBean per word, none said
        // yet. Example: ayah 5 with three words and ayah 6 with two give indexes 0 to 4 and token
        // numbers 1, 2, 3, 1, 2. Words come from the diacritic-free text after SearchText.cleanup,
        // split on single spaces.
        TokenResultDiffBean tokenResultDiffBean = new TokenResultDiffBean();
        ArrayList<TokenResultBean> versesTokenResultBeans = new ArrayList<>();
        // With no page text the result holds an empty list.
        if (this.quranBeans != null && this.quranBeans.size() > 0) {
            int wordIndex = 0;
            for (QuranBean quranBean : this.quranBeans) {
                if (quranBean.getSurahIndex() == surahIndex && quranBean.getAyahIndex() >= ayahFromIndex && quranBean.getAyahIndex() <= ayahToIndex) {
                    String[] words = SearchText.cleanup(quranBean.getVerseRemoveDiacritics(), false).split(" ");
                    int tokenIndex = 0;
                    for (String word : words) {
                        ++tokenIndex;
                        TokenResultBean tokenResultBean = new TokenResultBean();
                        tokenResultBean.setIndex(wordIndex);
                        tokenResultBean.setSurahIndex(surahIndex);
                        tokenResultBean.setAyahIndex(quranBean.getAyahIndex());
                        tokenResultBean.setTokenIndex(tokenIndex);
                        tokenResultBean.setToken(word);
                        //**************************************************************//
                        tokenResultBean.setSaying(false);
                        tokenResultBean.setCountErr(0);
                        //**************************************************************//
                        ++wordIndex;
                        //**************************************************************//
                        versesTokenResultBeans.add(tokenResultBean);
                        //**************************************************************//
                    }
                }
            }
        }
        tokenResultDiffBean.setTokenResultBeans(versesTokenResultBeans);
        // Matching starts at the first word.
        tokenResultDiffBean.setLatestResultIndex(0);
        return tokenResultDiffBean;
    }

    //Change the Background of a tokens when correct token is sayed and call from diff or forceRedToken()
    private void applayUIResultIndex() {
        // Always posts to the main looper, so any thread may call it; the coloring itself is in
        // PrepareMosami3Popup.correctUITokens, and its errors are only logged.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    new PrepareMosami3Popup().correctUITokens(activity, context, verses, tokenImageViews);
                } catch (NullPointerException e) {
                    Log.e("@" + "applayUIResultIndex()", "@NullPointerException");
                } catch (OutOfMemoryError e) {
                    Log.e("@" + "applayUIResultIndex()", "@OutOfMemoryError");
                } catch (Exception ex) {
                    Log.e("@" + "applayUIResultIndex()", "@Exception");
                }
            }
        });
    }

    //============Force Red Token==========================
    private void forceRedToken() {
        // One timer step. The counters are set so fixPartialResult_V1 treats the call as a stalled
        // result: countRepeatResult 3 lets it reach the diff, a miss count one below
        // shakeAllowCount makes one more miss enough, and oldTime 0 makes the gap exceed two
        // seconds. If the diff does not move on its own, the first unsaid word is then marked
        // said.
        try {
            //**************************************************************//
            if (!activity.isForceStop) {
                //**************************************************************//
                activity.countRepeatResult = 3;
                activity.countFailLatestResultIndex = this.shakeAllowCount - 1;
                //**************************************************************//
                if (!activity.isForceStop) {
                    activity.oldTime = 0;
                    // The posted task handles this on the main thread later, not within this call.
                    fixPartialResult_V1("\u00d8\u00a7");
                }
            }
        } catch (OutOfMemoryError e) {
        } catch (Exception ex) {
        }
    }

    /**
     * Marks as said, with error count 2, every unsaid word of surah cSurah before ayah cAyah, and
     * those in cAyah up to token cToken. Each marked word with a non-zero token index moves
     * latestResultIndex by one. Counters are then reset and the words recolored, and the run ends:
     * it moves ahead only if the last word is said and visible and auto flip is on.
     */
    private void forceRedToken(final int cSurah, final int cAyah, final int cToken) {
        //**************************************************************//
        if (activity.isForceStop) {
            return;
        }
        //**************************************************************//
        if (!activity.isForceStop) {
            try {
                //**************************************************************//
                for (TokenResultBean tokenResultBean : activity.verses.getTokenResultBeans()) {
                    if (tokenResultBean.getSurahIndex() == cSurah) {
                        if (!tokenResultBean.isSaying() && cAyah > tokenResultBean.getAyahIndex()) {
                            if (tokenResultBean.getTokenIndex() != 0)
                                ++activity.latestResultIndex;
                            tokenResultBean.setCountErr(2);
                            tokenResultBean.setSaying(true);
                        } else if (!tokenResultBean.isSaying() && cAyah == tokenResultBean.getAyahIndex() && cToken >= tokenResultBean.getTokenIndex()) {
                            if (tokenResultBean.getTokenIndex() != 0)
                                ++activity.latestResultIndex;
                            tokenResultBean.setCountErr(2);
                            tokenResultBean.setSaying(true);
                        } else if (tokenResultBean.getAyahIndex() > cAyah) {
                            // Stops at the first word of the surah that lies past cAyah.
                            break;
                        }
                    }
                }
            } catch (Exception ex) {
            }
            //**************************************************************//
            activity.countFailLatestResultIndex = 0;
            activity.countRepeatResult = 0;

            activity.tmpLatestResultIndex = activity.latestResultIndex;
            // verses takes the same position as the counters, so the next diff goes on after the
            // marked words.
            activity.verses.setLatestResultIndex(activity.tmpLatestResultIndex);

            // First the pending word, then the last said word; the second call decides
            // latestAcceptedAyahFromIndex.
            updatefirstErrorTokenResultBean();
            updateLatestCorrectTokenResultBean();

            //**************************************************************//
            applayUIResultIndex();
            //**************************************************************//
            if (isRealSayingLastSelectedToken(this.activity.verses.getTokenResultBeans().get(this.activity.verses.getTokenResultBeans().size() - 1))) {
                // Reached only when the selection's last word is said and visible; otherwise the
                // run stops.
                if (this.activity.isAutoPageFlip) {
                    startRecognizerNextPage();
                } else {
                    forceStop(8);
                }
            } else {
                forceStop(9);
            }
        }
    }

    /**
     * Makes each word view of the selection clickable. A click does one forced step like a timer
     * tick, but only while the view is fully transparent and matching was not force-stopped.
     */
    private void generateForceRedToken() {
        //**************************************************************//
        Log.e("@" + "cToken", "generateForceRedToken :: " + " " + cSurahIndex + " , " + cAyahFromIndex + " , " + cAyahToIndex);
        //**************************************************************//
        for (TokenImageView tokenImageView : activity.tokenImageViews) {
            final TokenBean tokenBean = tokenImageView.getTokenBean();
            final ImageView imageView = tokenImageView.getImageView();
            if (tokenBean.getSurahIndex() == cSurahIndex && tokenBean.getAyahIndex() >= cAyahFromIndex && tokenBean.getAyahIndex() <= cAyahToIndex) {
                //**************************************************************//
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getAlpha() != 0.0f) {
                            return;
                        }
                        //**************************************************************//
                        if (activity.isForceStop) {
                            return;
                        }
                        //**************************************************************//
                        forceRedToken();
                        //**************************************************************//
                    }
                });
            }
        }
    }

    /**
     * Sets image and alpha through the view's own post, so the call may come from any thread; a
     * null view is ignored.
     */
    private void setImageBitmap(final Activity activity, final ImageView imageView, final Bitmap bitmap, final float alpha) {
        //**************************************************************//
        if (imageView == null) {
            return;
        }
        //**************************************************************//
        imageView.post(new Runnable() {
            @Override
            public void run() {
                imageView.setImageBitmap(bitmap);
                imageView.setAlpha(alpha);
            }
        });
    }
//=========================================================================================

    private boolean HasTokenResultNotShowing() {
        //**************************************************************//
        for (TokenResultBean tokenResultBean : activity.verses.getTokenResultBeans()) {
            // True while any word with a non-zero token index is still unsaid.
            if (tokenResultBean.getTokenIndex() != 0 && !tokenResultBean.isSaying()) {
                return true;
            }
        }
        //**************************************************************//
        return false;
    }

    /**
     * Finds the first unsaid word and moves latestAcceptedAyahFromIndex to its ayah; if every word
     * is said, both fields keep their earlier values.
     */
    private void updatefirstErrorTokenResultBean() {
        //**************************************************************//
        for (TokenResultBean tokenResultBean : this.activity.verses.getTokenResultBeans()) {
            if (!tokenResultBean.isSaying()) {
                //**************************************************************//
                activity.firstErrorTokenResultBean = tokenResultBean;
                activity.latestAcceptedAyahFromIndex = activity.firstErrorTokenResultBean.getAyahIndex();
                //**************************************************************//
                break;
            }
        }
    }

    /**
     * Finds the last said word; run after updatefirstErrorTokenResultBean, its ayah wins. Example:
     * all words of ayah 5 said and ayah 6 pending give 6 from the first call, then 5 from this
     * one.
     */
    private void updateLatestCorrectTokenResultBean() {
        //**************************************************************//
        for (TokenResultBean tokenResultBean : this.activity.verses.getTokenResultBeans()) {
            if (tokenResultBean.isSaying()) {
                //**************************************************************//
                activity.latestCorrectTokenResultBean = tokenResultBean;
                activity.latestAcceptedAyahFromIndex = activity.latestCorrectTokenResultBean.getAyahIndex();
                //**************************************************************//
            }
        }
    }
    //==================================================================================

    private void resetDiffVariables() {
        //**************************************************************//
        activity.verses = getVerses(cSurahIndex, cAyahFromIndex, cAyahToIndex);
        // The word list is rebuilt from the current selection and all progress is zeroed;
        // isRecognizing is cleared too, so fixPartialResult_V1 drops any pending result.
        activity.latestResultIndex = 0;
        activity.tmpLatestResultIndex = 0;
        activity.countFailLatestResultIndex = 0;
        activity.countRepeatResult = 0;
        activity.duration = 0;
        activity.isRecognizing = false;
        activity.oldTime = System.currentTimeMillis();
    }
    //==================================================================================

    private void startRecognizerNextPage() {
        // Decides what follows a finished selection, on a new thread because it may wait for the
        // next page to load.
        new Thread() {
            public void run() {
                // Looper.prepare gives this thread a message queue, so code called from here that
                // creates a Handler on the current thread works; Looper.loop at the end keeps the
                // thread serving that queue. The early returns end the thread without looping.
                Looper.prepare();
                Log.e("@" + "Done", "------------------------------------------------------------");
                //**************************************************************//
                stopService();
                stopBtnVisibility(false);
                lightBulbBtnVisibility(false);
                resumeBtnVisibility(false);
                resumeBtnSetIcon(false);
                //**************************************************************//
                if (activity.isForceStop) {
                    return;
                }
                //**************************************************************//
                resetDiffVariables();
                //**************************************************************//
                if (tokensList == null || cSurahIndex == 114) {
                    // Surah 114 or a missing token list ends the run with the success message.
                    showMsg(resources.getString(R.string.good_mosami3_msg), false);
                    forceStop(10);
                    return;
                }
                TokenBean lastToken = tokensList.get(tokensList.size() - 1);
                toPrint("startRecognizerNextPage");
                // Case 1: the page ends inside the current surah and the last accepted ayah is the
                // page's last ayah, so the next page is loaded and matching restarts there.
                if (lastToken.getSurahIndex() == cSurahIndex && cSurahIndex != 0 && lastToken.getAyahIndex() == latestAcceptedAyahFromIndex) {
                    Log.e("@" + "@@@@@@", "@startRecognizerNextPage : 1");
                    //**************************************************************//
                    activity.isNextPage = true;
                    // nextPage runs on the main thread. isLoadingPage is set here at once, so the
                    // wait below does not end before the new load starts.
                    mainLayoutQuranPage.post(new Runnable() {
                        @Override
                        public void run() {
                            nextPage();
                        }
                    });
                    activity.isLoadingPage = true;
                    //**************************************************************//
                    activity.latestCorrectTokenResultBean = null;
                    activity.firstErrorTokenResultBean = null;
                    //**************************************************************//
                    stopBtnVisibility(true);
                    resumeBtnVisibility(true);
                    resumeBtnSetIcon(true);
                    //**************************************************************//
                    while (activity.isLoadingPage) {
                        // Polls every 100 ms until zoomInScale clears isLoadingPage, blocking only
                        // this worker thread.
                        sleeping(100);
                    }
                    //**************************************************************//
                    startDownloadHMM();
                    //**************************************************************//
                } else if (activity.latestCorrectTokenResultBean != null && cSurahIndex != 0
                        && nextSurahIndex != 0 && activity.latestCorrectTokenResultBean.getSurahIndex() == cSurahIndex
                        && activity.latestCorrectTokenResultBean.getSurahIndex() != nextSurahIndex
                        && activity.latestCorrectTokenResultBean.getAyahIndex() == cAyahToIndex) {
                    // Case 2: the last said word closes the current surah's range and another
                    // surah follows on this page, so matching moves to that surah.
                    Log.e("@" + "@@@@@@", "@startRecognizerNextPage : 2");
                    activity.cSurahIndex = nextSurahIndex;
                    activity.cAyahFromIndex = nextAyahFromIndex;
                    // startupRecognizer starts from latestAcceptedAyahFromIndex, so the new surah
                    // is matched from ayah 1.
                    activity.latestAcceptedAyahFromIndex = 1;
                    activity.cAyahToIndex = nextAyahToIndex;
                    resetDiffVariables();
                    Log.e("@",
                            "surahIndex: " + cSurahIndex +
                                    " ayahFromIndex: " + cAyahFromIndex +
                                    " ayahToIndex: " + cAyahToIndex
                    );
                    //**************************************************************//
                    activity.latestCorrectTokenResultBean = null;
                    activity.firstErrorTokenResultBean = null;
                    //**************************************************************//
                    stopBtnVisibility(true);
                    resumeBtnVisibility(true);
                    resumeBtnSetIcon(true);
                    //**************************************************************//
                    startDownloadHMM();
                    //**************************************************************//
                } else if (activity.latestCorrectTokenResultBean != null
                        && cSurahIndex != 0
                        && nextSurahIndex != 0
                        && nextNSurahIndex != 0
                        && activity.latestCorrectTokenResultBean.getSurahIndex() == nextSurahIndex
                        && activity.latestCorrectTokenResultBean.getSurahIndex() != nextNSurahIndex
                        && activity.latestCorrectTokenResultBean.getAyahIndex() == cAyahToIndex) {
                    // Case 3: after case 2 moved to the next surah, finishing that one moves on to
                    // the third surah found on the page.
                    Log.e("@" + "@@@@@@", "@startRecognizerNextPage : 3");
                    activity.cSurahIndex = nextNSurahIndex;
                    activity.cAyahFromIndex = nextNAyahFromIndex;
                    activity.latestAcceptedAyahFromIndex = 1;
                    activity.cAyahToIndex = nextNAyahToIndex;
                    resetDiffVariables();
                    Log.e("@",
                            "surahIndex: " + cSurahIndex +
                                    " ayahFromIndex: " + cAyahFromIndex +
                                    " ayahToIndex: " + cAyahToIndex
                    );
                    //**************************************************************//
                    activity.latestCorrectTokenResultBean = null;
                    activity.firstErrorTokenResultBean = null;
                    //**************************************************************//
                    stopBtnVisibility(true);
                    resumeBtnVisibility(true);
                    resumeBtnSetIcon(true);
                    //**************************************************************//
                    startDownloadHMM();
                    //**************************************************************//
                } else {
                    // Case 4: nothing more follows on this page, so the run ends with the success
                    // message.
                    Log.e("@" + "@@@@@@", "@startRecognizerNextPage : 4");
                    showMsg(resources.getString(R.string.good_mosami3_msg), false);
                    forceStop(11);
                }
                //**************************************************************//
                Looper.loop();
                //**************************************************************//
            }
        }.start();
    }

    //==================================================================================
    @Override
    public void onDoneUpgradeAskAlert() {
        //**************************************************************//
        try {
            // Opens the store listing through a market: URI; if no app handles it, the exception
            // is ignored and nothing happens.
            startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=com.melvilix.android.subscription.tasmee")));
        } catch (ActivityNotFoundException e) {
        }
        //**************************************************************//
    }

    /**
     * Logs the choice and opens registration for this mode.
     */
    @Override
    public void onConfirmRegisterAskAlert() {
        //**************************************************************//
        new AppAnalytics().sendCurrentAction(activity, context, "Tasmee.SingleClick", "Alert 'Register'", "Yes");
        //**************************************************************//
        new GOTO().registerActivity(activity, context, activity.activityMoedId);
        //**************************************************************//
    }

    /**
     * Only logs the skip.
     */
    @Override
    public void onSkipRegisterAskAlert() {
        //**************************************************************//
        new AppAnalytics().sendCurrentAction(activity, context, "Tasmee.SingleClick", "Alert 'Register'", "Skip");
        //**************************************************************//
    }
    //==================================================================================

    @Override
    public void onConfirmShareAskAlert() {
        //**************************************************************//
        new GOTO().shareApp(activity, resources.getString(R.string.tasmee_share_msg_ios), " \n\n " + "Website: http://www.recitation.example/ \n\n Android: https://play.google.com/store/apps/details?id=com.melvilix.android.tasmee \n\n iPhone: https://itunes.apple.com/cy/app/%D8%B3%D9%85%D8%B9%D9%84%D9%8A/id1079356079?mt=8", resources.getString(R.string.mosami3));
        //**************************************************************//
        new AppAnalytics().sendCurrentAction(activity, context, "About.App", "Btn 'Share'", "Yes");
    }


    /**
     * Only logs the refusal.
     */
    @Override
    public void onSkipShareAskAlert() {
        //**************************************************************//
        new AppAnalytics().sendCurrentAction(activity, context, "About.App", "Btn 'Share'", "No");
        //**************************************************************//
    }
//---------------------- CONFIRM Facebook POST----------------------------------------------------------------------------

    @Override
    public void onConfirmPostAskAlert(boolean doNotShowPostFacebook) {
        // Saves the do-not-show choice, then posts through Facebook and logs it.
        Log.e("###MODES", "--onConfirmPostAskAlert ");
        //**************************************************************//
        new SharedPreferencesIO(context).setDoNotShowPostFacebook(doNotShowPostFacebook);
        //**************************************************************//
        new Facebook().post(this);
        //**************************************************************//
        new AppAnalytics().sendCurrentAction(activity, context, "Tasmee.SingleClick", "Alert 'Facebook Post Tasmee SingleClick Page '", "Post");
        //**************************************************************//
    }

    /**
     * Saves the do-not-show choice and logs the skip; nothing is posted.
     */
    @Override
    public void onSkipPostAskAlert(boolean doNotShowPostFacebook) {
        Log.e("###MODES", "--onSkipPostAskAlert : " + doNotShowPostFacebook);
        //**************************************************************//
        new SharedPreferencesIO(context).setDoNotShowPostFacebook(doNotShowPostFacebook);
        //**************************************************************//
        new AppAnalytics().sendCurrentAction(activity, context, "Tasmee.SingleClick", "Alert 'Facebook Post Tasmee SingleClick Page '", "Skip");
        //**************************************************************//
    }
//---------------------- FINISH Facebook POST------------------------------------------------------------------------------

    //**************************************************************//
    private void startDownloadHMM() {
        //**************************************************************//
        if (activity.userBean == null || userBean.getEmail() == null || (userBean.getEmail().equals("null")) || TextUtils.isEmpty((userBean.getEmail())) || userBean.getCreatedAt() == null || userBean.getCreatedAt().equals("null") || TextUtils.isEmpty(userBean.getCreatedAt())) {
            // Stored user info is deleted when email or creation date is null, empty or the text
            // "null"; the run continues either way. Matching starts only once the app has been
            // shared; until then the share alert shows instead.
            new SharedPreferencesIO(context).deleteUserInfo();
        }
        //**************************************************************//
        if (new SharedPreferencesIO(context).isShareApp()) {
            //**************************************************************//
            onInitialRecognizer(true);
        } else {
            //**************************************************************//
            this.shareAskAlert.show(activity, resources, resources.getString(R.string.get_full_version), resources.getString(R.string.successful_registration_msg2) + " \n " + resources.getString(R.string.Hadith_dal_3la_khair));
            //**************************************************************//
        }
        //**************************************************************//
    }

    /**
     * Restarts matching from latestAcceptedAyahFromIndex and rebuilds verses for that range. It
     * needs a surah and an end ayah; without them the user is asked to select verses first.
     */
    private void startupRecognizer() {
        //**************************************************************//
        activity.cAyahFromIndex = latestAcceptedAyahFromIndex;
        // Rebuilding verses here means words already said before a restart count as unsaid again.
        resetDiffVariables();
        //**************************************************************//
        Log.e("@" + "startupRecognizer",
                "#surahIndex: " + cSurahIndex +
                        " #ayahFromIndex: " + cAyahFromIndex +
                        " #pageIndex: " + cPageIndex +
                        "  verses:  " + verses
        );
        //**************************************************************//
        if (activity.cSurahIndex != 0 && activity.cAyahToIndex != 0 && activity.cAyahToIndex != 0 && activity.verses != null) {
            //**************************************************************//

            String userEmail = activity.userBean.getEmail();
            // Email and key are passed on together with the range and page.
            String userKey = activity.userBean.getUserKey();
            //**************************************************************//
            startService(null, userEmail, userKey, activity.cSurahIndex, activity.cAyahFromIndex, activity.cAyahToIndex, activity.cPageIndex);
            //**************************************************************//
        } else {
            //**************************************************************//
            showMsg(resources.getString(R.string.select_ayat_first), true);
            //**************************************************************//
        }
        //**************************************************************//
    }
    //==================================================================================

    //************************************************************************
    private void forceStop(int from_point) {
        //**************************************************************//
        Log.e("@", "---forceStop :: " + from_point);
        // Sets isForceStop first so queued ticks and results quit, then stops the timer and bars,
        // rebuilds verses, updates the button visibility and turns verse touch back on. Errors are
        // swallowed so a failure here does not reach the lifecycle callback.
        try {
            //**************************************************************//
            activity.isForceStop = true;
            //**************************************************************//
            stopService();
            resetDiffVariables();
            stopBtnVisibility(true);
            resumeBtnVisibility(true);
            // Touch tracking is set up again on the page's word views, so a new selection can be
            // made.
            touchTokenFilter.trackingTokens(activity, context, activity.tokenImageViews, true);
            //**************************************************************//
        } catch (OutOfMemoryError e) {
        } catch (Exception ex) {
        }
        //**************************************************************//
    }

    //************************************************************************
    private void startService(String bufferedMp3FullFileName, String email, String userKey, int surahIndex, int currentAyahIndex, int latestAyahIndex, int pageIndex) {
        //**************************************************************//
        String from_reciterId = reciterId;
        // Logs the request; the reciter id comes from the values reloaded on resume.
        int from_surahIndex = surahIndex;
        // Kept for the debug log in toPrint.
        this.activity.currentAyahIndex = currentAyahIndex;
        int from_currentAyahIndex = currentAyahIndex;
        int from_latestAyahIndex = latestAyahIndex;
        int from_pageIndex = pageIndex;
        //**************************************************************//
        Log.e("###RECITATION", "starService ?? " +
                        "surahIndex: " + from_surahIndex +
                        " ayahFromIndex: " + from_currentAyahIndex +
                        " ayahToIndex: " + from_latestAyahIndex +
                        " pageIndex: " + from_pageIndex +
                        " reciterId: " + from_reciterId
        );

        //**************************************************************//
        if (activity.cAyahFromIndex <= from_currentAyahIndex - 1) {
            new ColorizeVerses().verseAlphaLight(activity.cSurahIndex, from_currentAyahIndex - 1, from_latestAyahIndex - 1, activity.tokenImageViews);
        }
        // ColorizeVerses.verseAlphaLight receives the selected surah and ayah range together with
        // the page's word views.
        new ColorizeVerses().verseAlphaLight(activity.cSurahIndex, activity.cAyahFromIndex, activity.cAyahToIndex, activity.tokenImageViews);

        //**************************************************************//
        activity.isRecognizing = true;
        //**************************************************************//
        new SoundUtil().beep(context);
        //**************************************************************//
        StartRecognizer();
        //**************************************************************//
    }

    /**
     * Stopping means ending the timer and restoring the idle bars; see StopRecognizer.
     */
    private void stopService() {
        //**************************************************************//
        StopRecognizer();
        //**************************************************************//
    }

    //************************************************************************
    private void onInitialRecognizer(boolean onInit) {
        //**************************************************************//
        activity.isInitialRecognizer = onInit;
        // With true it hides the waiting dialog, starts matching and shows the running bar with
        // the pause icon; with false it only records the flag.
        Log.e("@" + "onInitialRecognizer", "---" + onInit);
        //**************************************************************//
        if (onInit) {
            //**************************************************************//
            if (wDialog != null) {
                wDialog.hide();
            }
            //**************************************************************//
            startupRecognizer();
            //**************************************************************//
            showBarDownTwo();
            resumeBtnSetIcon(true);
            //**************************************************************//
        }
        //**************************************************************//
    }

    /**
     * Marks matching as running, clears isForceStop and resets both time bases. It also turns off
     * verse touch so the selection cannot change, resets the verse colors and starts the timer.
     */
    private void StartRecognizer() {
        //**************************************************************//
        Log.e("@" + "onStartRecognizer", "---");
        //**************************************************************//
        activity.isRecognizing = true;
        activity.isForceStop = false;
        //**************************************************************//
        activity.oldTime = System.currentTimeMillis();
        activity.tmpTimeToSkipResult = System.currentTimeMillis();
        //**************************************************************//
        lightBulbBtnVisibility(true);
        //**************************************************************//
        touchTokenFilter.setTracking(false);
        //**************************************************************//
        new PrepareMosami3Popup().resetColorVerses(activity, cSurahIndex, cAyahFromIndex, cAyahToIndex, tokenImageViews);
        //**************************************************************//

        StartTimeRecording();
    }

    /**
     * Reverse of StartRecognizer: timer cancelled, idle bar back, isRecognizing cleared and verse
     * touch on again.
     */
    private void StopRecognizer() {
        //**************************************************************//
        Log.e("@" + "onStopRecognizer", "---");
        //**************************************************************//
        if (wDialog != null) {
            wDialog.hide();
        }
        //**************************************************************//
        StopTimeRecording();

        //**************************************************************//
        showBarDownOne();
        //**************************************************************//
        lightBulbBtnVisibility(false);
        //**************************************************************//
        activity.isRecognizing = false;
        //**************************************************************//
        touchTokenFilter.setTracking(true);
        //**************************************************************//
    }

    // ***************************************************************
    private void fixPartialResult_V1(final String message) {
        // Handles one result on the main thread. Empty or repeated results only count up; the diff
        // runs once a real result arrives or three repeats pile up. If the position did not move
        // and over two seconds passed, the first unsaid word is forced to said after
        // shakeAllowCount such misses. After any diff, the run stops or moves ahead when the last
        // word is said and visible.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    //**************************************************************//
                    long newTime = System.currentTimeMillis();
                    // Gap since the previous result; oldTime moves to now for the next one.
                    long duration = newTime - oldTime;
                    activity.oldTime = newTime;
                    //**************************************************************//
                    if (message != null) {
                        //**************************************************************//
                        String partialResult = new Diff().getExternalWords(message);
                        //**************************************************************//
                        if (new Diff().isRepeatResult(activity.verses, partialResult) || partialResult.equals("")) {
                            // A repeated or empty result is cleared, so the diff below gets an
                            // empty string.
                            activity.countRepeatResult += 1;
                            partialResult = "";
                        }
                        //**************************************************************//
                        if (!partialResult.equals("") || activity.countRepeatResult >= 3) {
                            //**************************************************************//
                            if (!activity.isRecognizing) {
                                // Results arriving after a stop are dropped.
                                return;
                            }
                            //**************************************************************//
                            activity.verses = new Diff().diff(activity.verses, partialResult);
                            //**************************************************************//
                            activity.latestResultIndex = activity.verses.getLatestResultIndex();
                            updatefirstErrorTokenResultBean();
                            updateLatestCorrectTokenResultBean();
                            //**************************************************************//
                            if (activity.latestResultIndex == activity.tmpLatestResultIndex && activity.countFailLatestResultIndex < shakeAllowCount) {
                                //**************************************************************//
                                if (duration > 2 * 1000) {
                                    //**************************************************************//
                                    activity.countFailLatestResultIndex += 1;
                                    // Example with shakeAllowCount 1: position 7 twice with a 3
                                    // second gap raises the miss count to 1, so the first unsaid
                                    // word is set said with error 0 and the position becomes 8.
                                    if (activity.countFailLatestResultIndex == shakeAllowCount) {
                                        //**************************************************************//
                                        activity.firstErrorTokenResultBean.setCountErr(0);
                                        activity.firstErrorTokenResultBean.setSaying(true);
                                        //**************************************************************//
                                        applayUIResultIndex();
                                        //**************************************************************//
                                        activity.countFailLatestResultIndex = 0;
                                        activity.countRepeatResult = 0;
                                        //**************************************************************//
                                        activity.latestResultIndex += 1;
                                        activity.tmpLatestResultIndex = activity.latestResultIndex;
                                        activity.verses.setLatestResultIndex(activity.tmpLatestResultIndex);
                                        //**************************************************************//
                                        updatefirstErrorTokenResultBean();
                                        updateLatestCorrectTokenResultBean();
                                        //**************************************************************//
                                    }
                                    //**************************************************************//
                                }
                                //**************************************************************//
                            } else {
                                //**************************************************************//
                                activity.duration = 0;
                                // The position moved, so the miss counters start over.
                                activity.countFailLatestResultIndex = 0;
                                activity.countRepeatResult = 0;
                                activity.tmpLatestResultIndex = activity.latestResultIndex;
                                //**************************************************************//
                                applayUIResultIndex();
                                //**************************************************************//
                            }
                            //**************************************************************//
                            TokenResultBean lastSelectedToken = activity.verses.getTokenResultBeans().get(activity.verses.getTokenResultBeans().size() - 1);
                            // The selection's last word decides the end: when it is said and its
                            // ayah's index-0 word is visible, matching stops or moves ahead.
                            if (isRealSayingLastSelectedToken(lastSelectedToken)) {
                                if (activity.isAutoPageFlip) {
                                    startRecognizerNextPage();
                                } else {
                                    forceStop(12);
                                }
                            }
                            //**************************************************************//
                        }
                        //**************************************************************//
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    //************************************************************************

    public void sleeping(long sleepTime) {
        // Sleeps the calling thread; the page-flip wait is its caller here, and interruptions are
        // ignored.
        try {
            Thread.sleep(sleepTime);
        } catch (Exception ex) {
        }
    }


    //==================================================================================
    private void StopTimeRecording() {
        // Cancels the current timer if any and clears the running flag.
        Log.e("@" + "onTimer", "----StopTimeRecording");
        //**************************************************************//
        if (activity.RecordingTimer != null) {
            activity.RecordingTimer.cancel();
        }
        //**************************************************************//
        isRecordingTimerRunning = false;
        //**************************************************************//
    }

    /**
     * Example: a 60000 ms setting with 121 word views gives 500 ms per word. With 20 words in
     * verses the length is 19 x 500 + 5 x 500 = 12000 ms, about 24 ticks. The time per word comes
     * from the page's word count, not the selection's. At least two word views are needed, since
     * the divisor is the count minus one.
     */
    private void StartTimeRecording() {
        Log.e("@" + "onTimer", "----StartTimeRecording");
        //**************************************************************//
        final int cTimeOfOneToken = activity.c_SeekBarValue / (tokenImageViews.size() - 1);
        final int NumberOfSelectedTokensNotCorrect = activity.verses.getTokenResultBeans().size() - 1;
        // Five extra intervals are added, so the timer keeps ticking a little past the last word.
        final int totalTokens = (int) ((NumberOfSelectedTokensNotCorrect * cTimeOfOneToken) + (5 * cTimeOfOneToken));
        Log.e("@" + "onTimer", "----cTimeOfOneToken :: " + cTimeOfOneToken);
        Log.e("@" + "onTimer", "----NumberOfSelectedTokens :: " + NumberOfSelectedTokensNotCorrect);
        Log.e("@" + "onTimer", "----totalTokens :: " + totalTokens);

        //**************************************************************//
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                //**************************************************************//
                StopTimeRecording();
                //**************************************************************//
                if (activity.verses.getTokenResultBeans() != null && !activity.verses.getTokenResultBeans().isEmpty()) {
                    //**************************************************************//
                    activity.RecordingTimer = new CountDownTimer(totalTokens, cTimeOfOneToken) {
                        // Each tick does one forced step while a page loads or matching runs; once
                        // neither does, the timer cancels itself.
                        @Override
                        public void onTick(long millisUntilFinished) {
                            //**************************************************************//
                            isRecordingTimerRunning = true;
                            //**************************************************************//
                            if (isRunningService()) {
                                forceRedToken();
                            } else {
                                Log.e("@" + "onTimer", "----onCancel");
                                cancel();
                                //**************************************************************//
                                if (isRunningService() && HasTokenResultNotShowing()) {
                                    Log.e("@" + "onTimer", "----onHasTokenResultNotShowing");
                                    StartTimeRecording();
                                }
                                //**************************************************************//
                            }
                        }

                        //**************************************************************//
                        @Override
                        public void onFinish() {
                            Log.e("@" + "onTimer", "----onFinish");
                            // onFinish only clears the flag and does not stop matching.
                            isRecordingTimerRunning = false;
                        }
                        //**************************************************************//
                    };
                    //**************************************************************//
                    activity.RecordingTimer.start();
                    //**************************************************************//
                }
            }
        });
        //**************************************************************//
    }
    //==================================================================================

    public void UpdateTimeText(final int cTime) {
        //**************************************************************//
        new SharedPreferencesIO(context).setAutoClickTimeTasmee(cTime);
        // Saved before the label updates, so the next StartTimeRecording and the next launch use
        // this value.
        activity.c_SeekBarValue = cTime;
        //**************************************************************//
        mianLayoutNavigationBarFour.post(new Runnable() {
            @Override
            public void run() {
                // Example: 90000 ms is 90 s, so minutes 1 and seconds 30 show as "01:30"; the
                // maximum 300000 shows "05:00". US symbols keep ASCII digits in every locale.
                final int minutes = (cTime / 1000) / 60 % 60;
                final int seconds = (cTime / 1000) % 60;
                SeekBarLabel.setText(String.valueOf(new DecimalFormat("00", new DecimalFormatSymbols(Locale.US)).format(minutes) + ":" + new DecimalFormat("00", new DecimalFormatSymbols(Locale.US)).format(seconds)));
            }
        });
        //**************************************************************//
    }

    //==================================================================================

    private boolean isRealSayingLastSelectedToken(TokenResultBean selectedToken) {
        // True only if the word is said and the page word with the same surah and ayah and token
        // index 0 has alpha above 0.7; with no such word on the page the result is false.
        if (selectedToken == null) {
            return false;
        }
        if (selectedToken.isSaying() == true) {
            for (int x = 0; x < tokenImageViews.size(); ++x) {
                TokenImageView tokenImageView = tokenImageViews.get(x);
                TokenBean tokenBean = tokenImageView.getTokenBean();
                if (tokenBean.getSurahIndex() == selectedToken.getSurahIndex() && tokenBean.getAyahIndex() == selectedToken.getAyahIndex() && tokenBean.getTokenIndex() == 0) {
                    if (tokenImageView.getImageView().getAlpha() > 0.7) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }
        return false;
    }

}
