/*
 * Shows one page of the printed Quran as positioned token images over a page background, lets the
 * reader move between pages and pick verses, and plays those verses back one at a time.
 * QuranPageThread loads page data off the UI thread into TempDataBase, then showPage builds the
 * token views and zoomInScale scales them to fit the screen. The current page, surah, juzaa and
 * verse range live in the c-prefixed fields; they are saved through SharedPreferencesIO and
 * mirrored into the nav labels and the index fragment. Playback runs through startupService,
 * startService and the MP3Player callbacks, nextPlayer decides whether to continue with the next
 * verse, page or surah, and killService ends a run.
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
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.multidex.MultiDex;

import com.android.eqra.fobeid.io.FileIO;
import com.android.eqra.fobeid.io.IO_Environment;
import com.android.eqra.fobeid.io.bean.JuzaaBean;
import com.android.eqra.fobeid.io.bean.SemanticsBean;
import com.android.eqra.fobeid.io.bean.TafseerBean;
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
import com.android.eqra.fobeid.ui.image.io.LoadingMeaning;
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

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Receives four sets of callbacks: page choices from the index drawer, swipe and tap gestures from
 * TouchScreenFilter, verse selections from TouchTokenFilter, and player events from MP3Player.
 * Each one updates the shared c-prefixed selection fields declared below.
 */
public class MushafActivity extends AppCompatActivity implements IndexFragment.OnStopTrackingNavigatePage,
        TouchScreenFilter.TouchScreenFilterListener,
        TouchTokenFilter.OnStopTrackingVersesTouch,
        MP3Player.MP3PlayerListener {
    /**
     * Self-reference assigned in onCreate. The posted runnables and AsyncTasks read and write
     * state through it, so it is null until onCreate has run.
     */
    private MushafActivity activity;
    /**
     * Set by zoomInScale when the drawer is wider than it is tall. onSwipe reads it and ignores
     * the meaning toggle in landscape.
     */
    private boolean isLandscape;
    /**
     * Set by killService and onMp3ErrorPlayer, and cleared by startupService. startService,
     * nextPlayer, the verse steppers and DownloadMp3Thread all check it, so work already in flight
     * stops after a stop request.
     */
    private boolean isForceStop;

    /**
     * Static, so the anonymous runnables and helper calls share one Resources. Each onCreate
     * reassigns it, so it carries the locale of the newest instance.
     */
    private static Resources resources;
    private Bundle bundle;

    /**
     * Current selection. Zero means not chosen. previousPage and nextPage zero the surah and juzaa
     * so that showPage fills them in from the tokens on the page and from the TempDataBase juzaa
     * ranges.
     */
    private int cPageIndex;
    private int cSurahIndex;
    private int cJuzaaIndex;
    /**
     * Token range, used only to mark search hits in showPage. colorizeSearchToknesList tests
     * cTokenToIndex against zero to decide whether a search highlight is pending.
     */
    private int cTokenFromIndex;
    private int cTokenToIndex;
    /**
     * Verse range for playback. startupService refuses to start while either end of the range, or
     * cSurahIndex, is zero.
     */
    private int cAyahFromIndex;
    private int cAyahToIndex;
    /**
     * Range taken from the page itself: the first surah matched on the page, with its first and
     * last verse there. showPage and nextSurah compute it, and updateMeeningTafseerUI copies it
     * back into the current range.
     */
    private int autoSurahIndex;
    private int autoAyahFromIndex;
    private int autoAyahToIndex;

    /**
     * Key under which every SharedPreferencesIO page, surah, juzaa, bookmark and tutorial value
     * for this screen is stored.
     */
    private int activityMoedId = SysConstants.ACTIVITY_MUSHAF_MODE_ID;
    /**
     * Holds the application context set in onCreate, not the activity. It is used for preferences,
     * assets, colours and the page and audio tasks.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context context;

    /**
     * Background of the shown page. changeQuranBackground replaces it with a recoloured copy, and
     * the zoom methods read its size to compute the scale.
     */
    private Bitmap quranBackground;
    /**
     * One entry per token view on the shown page, in token order. Touch tracking, verse shading,
     * the popups, nextPlayer and getNextBean all walk this list.
     */
    private ArrayList<TokenImageView> tokenImageViews;

    /**
     * True from QuranPageThread.onPreExecute until the task finishes or is cancelled. While it is
     * true, refreshUI restarts the load instead of redrawing from TempDataBase.
     */
    private boolean isLoadingPage;
    /**
     * Kept so that changePage can cancel the previous page load before starting a new one.
     */
    private QuranPageThread quranPageThread;
    private DownloadMp3Thread downloadMp3Thread;
    /**
     * Last indices passed to updateSharedPreferencesIOSurah. goToFirstPage falls back to them when
     * a page fails to load.
     */
    private int tmpSurahIndex;
    private int tmpJuzaaIndex;
    private int tmpPageIndex;

    /**
     * Container of token views for the shown page. showPage and reShowPage rebuild it, and the
     * zoom methods add it to mainLayoutQuranPage and scale it.
     */
    private RelativeLayout imageTokens;
    private Typeface mFont;

    private LinearLayoutCompat fahresLayoutNavigationBarTwo;
    private AppCompatImageView stopBtn;
    private AppCompatImageView playBtn;
    private AppCompatImageView previousBtn;
    private AppCompatImageView nextBtn;

    private DrawerLayout drawerLayout;
    private IndexFragment indexFragment;
    private RelativeLayout mainLayoutQuranPage;
    private RelativeLayout mianLayoutNavigationBarOne;
    private RelativeLayout mianLayoutNavigationBarTwo;
    private LinearLayoutCompat menuLayout;
    private AppCompatImageView menuBtn;
    private AppCompatImageView micBtn;
    private AppCompatSeekBar seekBar;

    private AppCompatTextView pageLabelRecognizerNav;
    private AppCompatTextView juzaaLabelRecognizerNav;
    private AppCompatTextView surahLableRecognizerNav;

    private AppCompatTextView pageLabelMushafNav;
    private AppCompatTextView juzaaLabelMushafNav;
    private AppCompatTextView surahLableMushafNav;

    private AppCompatTextView mainTitle;
    private AppCompatImageButton bookmarkBtn;
    private AppCompatImageButton tutorialBtnActionBar;

    private TouchScreenFilter detector;
    private TouchTokenFilter touchTokenFilter;
    private UserBean userBean;
    /**
     * True while the meaning and tafseer popups are shown. Touch tracking of verses is turned on
     * only when this is false.
     */
    private boolean isShowMenning = true;
    private WaitingDialog wDialog;
    /**
     * Created in initialComponents with this activity as its listener, so the onMp3 callbacks
     * below drive playback.
     */
    private MP3Player player;
    /**
     * Reloaded from preferences in reLoadValues. DownloadMp3Thread uses it in each verse audio URL
     * and file name, and startService logs it.
     */
    private String reciterId;

    /**
     * Set just before nextPage or nextSurah when a played range reaches its end. The next
     * zoomInScale pass, or the nextSurah runnable, then calls startupService so playback continues
     * by itself.
     */
    private boolean isAutoStartup;
    /**
     * Set by the player callbacks. The play button handler reads these flags together with the
     * button tag to choose between pause and resume.
     */
    private boolean isPlaying;
    private boolean isPausePlayer;
    private boolean showVerse;
    /**
     * Verse now playing. startService sets it, and nextPlayer and the verse steppers read it to
     * pick the neighbouring verse.
     */
    private int currentAyahIndex;
    /**
     * Debounce flag for the prev/next buttons. A click sets it; nextVersePlayer or
     * previousVersePlayer clears it one second later, and startupService and killService also
     * clear it.
     */
    private boolean isDisableButton;
    private boolean isLastItem;
    /**
     * Start verse of the latest accepted selection. startupService copies it into cAyahFromIndex
     * before it checks the range.
     */
    private int latestAcceptedAyahFromIndex;
    private int countResult;
    private int countStop;
    private int actualAyahIndex;

    /**
     * Static, so the permission state handed from onRequestPermissionsResult to the next onResume
     * survives recreation of the activity. neverAskPermission holds the one permission found
     * refused without a rationale.
     */
    private static AlertDialog goToSettingsAlert = null;
    private static boolean isNeverAsk = false;
    private static String neverAskPermission = "";
    private static boolean isPermissionDenied = false;

    /*******************************************************/
    /*                  START SCREEN REFRESH                /
    /*******************************************************/
    public MushafActivity() {
        super();
        // userBean starts as an empty bean so it is non-null before reLoadValues replaces it from
        // preferences on resume.
        userBean = new UserBean();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    // Called when the user presses the Back
    @Override
    public void onBackPressed() {
        Log.e("###MUSHAF", "-onBackPressed");
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        Log.e("###MUSHAF", "-onStop");
        super.onStop();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        Log.e("###MUSHAF", "--onRetainCustomNonConfigurationInstance");
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * The activity is not recreated here. Instead refreshUI redraws the current page, and it waits
     * for the next layout passes before measuring anything.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        Log.e("###MUSHAF", "--onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        refreshUI();
    }

    /**
     * Everything except uiMode is replaced by the base context's configuration, which
     * attachBaseContext built with the saved locale. An override can therefore change night mode
     * but cannot undo the chosen language.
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
     * Wraps the base context in one whose resources use the locale saved in preferences, before
     * any resource is read. MultiDex.install follows so secondary dex files are available.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(new LocaleUI(newBase).UpdateConfigurationResources(newBase, new SharedPreferencesIO(newBase).getLatestLocale()));
        MultiDex.install(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.e("###MUSHAF", "--onWindowFocusChanged");
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Redraws the page when the user unlocks the device. It is registered in onResume only after
     * every permission checked there is granted, and unregistered in onDestroy.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                refreshUI();
            }
        }
    };

    /**
     * Reapplies the saved locale, fonts, values and layout direction on each resume, then checks
     * runtime permissions on API 23 and up. If any are denied: a permission flagged never-ask
     * opens the settings prompt once; a permission just refused with a rationale is not asked
     * again this time; otherwise the denied set is requested with code 123. Each of those branches
     * returns before the unlock receiver is registered.
     */
    @Override
    protected void onResume() {
        Log.e("###MUSHAF", "-onResume");
        new LocaleUI(context).UpdateConfigurationResources(context, new SharedPreferencesIO(context).getLatestLocale());
        new LocaleUI(context).UpdateTmps(context, resources);
        // reLoadPage dereferences views bound in initialComponents, so it relies on onCreate
        // having finished first.
        reLoadPage();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] deniedPermissions = new PermissionUtils().hasPermissions(activity, SysConstants.APP_SOME_PERMISSIONS);
            if (deniedPermissions != null && deniedPermissions.length > 0) {
                Log.e("###LOGO", "deniedPermissions: " + deniedPermissions.toString());
                if (isNeverAsk && !TextUtils.isEmpty(neverAskPermission)) {
                    isNeverAsk = false;
                    goToSettingsAlert = new PermissionUtils().goToSettings(activity, goToSettingsAlert, neverAskPermission);
                    neverAskPermission = "";
                } else if (isPermissionDenied) {
                    isPermissionDenied = false;
                } else {
                    requestPermissions(deniedPermissions, 123);
                }
                super.onResume();
                return;
            }
        }
        super.onResume();
        registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
    }

    /**
     * Sorts each result so that the next onResume knows what to do. A permission that still has a
     * rationale sets isPermissionDenied. A refused one without a rationale is treated as
     * never-ask, is recorded, and ends the loop. The whole check is skipped while a never-ask
     * permission is still waiting to be handled.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.e("###LOGO", "--onRequestPermissionsResult requestCode: " + requestCode + "  permissions: " + permissions.toString() + "  grantResults: " + grantResults.toString());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !isNeverAsk && (TextUtils.isEmpty(neverAskPermission))) {
            for (String permission : permissions) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    isPermissionDenied = true;
                    Log.e("###LOGO", "denied::: " + permission);
                } else {
                    if (ActivityCompat.checkSelfPermission(this, permission)
                            == PackageManager.PERMISSION_GRANTED) {
                        Log.e("###LOGO", "allowed::: " + permission);
                    } else {
                        isNeverAsk = true;
                        neverAskPermission = permission;
                        Log.e("###LOGO", "set to never ask again::: " + permission);
                        break;
                    }
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Refreshes the font, the stored user and reciter values, and the layout direction, each from
     * current preferences. All three steps touch views, so it runs on the UI thread.
     */
    private void reLoadPage() {
        reLoadFont();
        reLoadValues();
        reLoadUI();
    }

    /**
     * Uses the Arabic font for RTL locales and the English font otherwise. Page numbers always use
     * the English font and the US text locale, so digits look the same whatever the UI language.
     */
    private void reLoadFont() {
        if (SysConstants.isRTLLocat(new SharedPreferencesIO(context).getLatestLocale())) {
            mFont = Typeface.createFromAsset(getAssets(), SysConstants.FONT_ARABIC);
        } else {
            mFont = Typeface.createFromAsset(getAssets(), SysConstants.FONT_ENGLISH);
        }
        mainTitle.setTypeface(mFont);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            pageLabelRecognizerNav.setTextLocale(Locale.US);
        }
        pageLabelRecognizerNav.setTypeface(Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ENGLISH));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            pageLabelMushafNav.setTextLocale(Locale.US);
        }
        pageLabelMushafNav.setTypeface(Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ENGLISH));
        juzaaLabelRecognizerNav.setTypeface(mFont);
        surahLableRecognizerNav.setTypeface(mFont);

        surahLableMushafNav.setTypeface(mFont);
        juzaaLabelMushafNav.setTypeface(mFont);
    }

    /**
     * Reloads the user and reciter from preferences so that a reciter chosen on another screen is
     * used for the next download. The title is read again because resources may now carry a new
     * locale.
     */
    private void reLoadValues() {
        activity.userBean = new SharedPreferencesIO(context).getUserInfo();
        activity.reciterId = new SharedPreferencesIO(context).getReciterId();
        if (mainTitle != null) {
            mainTitle.setText(resources.getString(R.string.mushaf));
        }
    }

    /**
     * Mirrors the drawer and both nav bars for RTL locales, and swaps the bookmark and tutorial
     * buttons between left and right so they stay on opposite sides. Their layout params are cast
     * to FrameLayout.LayoutParams, so both buttons must sit directly inside a FrameLayout.
     */
    private void reLoadUI() {
        if (SysConstants.isRTLLocat(new SharedPreferencesIO(context).getLatestLocale())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                drawerLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                mianLayoutNavigationBarOne.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                fahresLayoutNavigationBarTwo.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                mianLayoutNavigationBarTwo.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

            ((FrameLayout.LayoutParams) bookmarkBtn.getLayoutParams()).gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            ((FrameLayout.LayoutParams) tutorialBtnActionBar.getLayoutParams()).gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                drawerLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                mianLayoutNavigationBarOne.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                fahresLayoutNavigationBarTwo.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                mianLayoutNavigationBarTwo.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);


            ((FrameLayout.LayoutParams) bookmarkBtn.getLayoutParams()).gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            ((FrameLayout.LayoutParams) tutorialBtnActionBar.getLayoutParams()).gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        }
    }

    /**
     * Posts to the drawer and then to the page layout so the work runs after pending layout
     * passes, when sizes are current. It clears the page, reapplies locale and fonts, and then
     * either restarts an in-progress load or rebuilds the views from the tokens and background
     * cached in TempDataBase. It does nothing more when no tokens are cached.
     */
    private void refreshUI() {
        // Activity refresh after the activity is created
        drawerLayout.post(new Runnable() {
            public void run() {
                // Then refresh the page layout
                mainLayoutQuranPage.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (this) {
                            if (activity.mainLayoutQuranPage != null) {
                                if (mainLayoutQuranPage != null && mainLayoutQuranPage.getChildCount() > 0)
                                    mainLayoutQuranPage.removeAllViews();
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                                    mainLayoutQuranPage.setBackground(null);
                                else
                                    mainLayoutQuranPage.setBackgroundDrawable(null);
                                mainLayoutQuranPage.invalidate();
                            }

                            new LocaleUI(context).UpdateConfigurationResources(context, new SharedPreferencesIO(context).getLatestLocale());
                            new LocaleUI(context).UpdateTmps(context, resources);
                            reLoadPage();
                            // A running load would deliver its own result, but the view has just
                            // been cleared, so the load is started again from cPageIndex.
                            if (activity.isLoadingPage) {
                                changePage(activity.cPageIndex);
                            } else {
                                ArrayList<TokenBean> tokenBeans = TempDataBase.getTokenBeans();
                                Bitmap bitmap = TempDataBase.getBackground();
                                if (tokenBeans != null && tokenBeans.size() > 0)
                                    reShowPage(activity.cPageIndex, tokenBeans, bitmap);
                            }
                        }
                    }
                });
            }
        });
    }

    /*******************************************************/
    /*                  END SCREEN REFRESH                  /
    /*******************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Runs before super.onCreate so the thread and VM policies apply to everything after it.
        // The rest of onCreate keeps its order: activity, context and resources are set before
        // initialComponents reads them, and setActions comes last because it attaches listeners to
        // views that initialComponents binds.
        new ThreadPolicyAndVM().setThreadPolicyAndVM();

        Log.e("###MUSHAF", "-onCreate");
        super.onCreate(savedInstanceState);
        new AppScreen().fullScreen(this);

        setContentView(R.layout.activity_mode_mushaf);

        // Exceptions from the SDK setup are caught and dropped, so they do not stop the screen
        // from opening.
        try {
            // FaceBook Start
            FacebookSdk.setApplicationId(getString(R.string.facebook_app_id));
            FacebookSdk.sdkInitialize(this);
            AppEventsLogger.activateApp(getApplication());
            FacebookSdk.setAutoLogAppEventsEnabled(true);
        } catch (Exception e) {
        }

        activity = this;
        context = getApplicationContext();
        resources = getResources();
        bundle = getIntent().getExtras();
        mFont = Typeface.createFromAsset(getAssets(), SysConstants.FONT_ARABIC);
        new AppAnalytics().sendCurrentScreen(activity, context, "Mushaf.SCREEN");
        // These flags are static and process-wide. TAFSEER_LOAD and MEANING_LOAD are switched off
        // again in onDestroy.
        SysConstants.QURAN_SIZE = new SharedPreferencesIO(context).getHighResolutionMushaf();
        SysConstants.TAFSEER_LOAD = true;
        SysConstants.MEANING_LOAD = true;
        activity.isShowMenning = true;
        initialComponents();
        setActions();
    }

    /**
     * Stops playback first, then clears the process-wide meaning and tafseer flags and the cached
     * beans. The receiver is registered only when onResume got past the permission check, so
     * unregistering can throw, and the catch absorbs that.
     */
    @Override
    protected void onDestroy() {
        Log.e("###MUSHAF", "-onDestroy");

        killService();
        SysConstants.TAFSEER_LOAD = false;
        SysConstants.MEANING_LOAD = false;
        TempDataBase.setTafseerBeans(new ArrayList<TafseerBean>());
        TempDataBase.setSemanticsBeans(new ArrayList<SemanticsBean>());
        try {
            if (mReceiver != null) {
                unregisterReceiver(mReceiver);
            }
        } catch (RuntimeException s) {
        }
        super.onDestroy();
    }

    /*******************************************************/
    /*                  START UI AND ACTION                 /
    /*******************************************************/
    @SuppressLint("NewApi")
    private void initialComponents() {

        //Status Bar
        FrameLayout statusBarDownBar = (FrameLayout) findViewById(R.id.statusBarMushafActivity);
        // The background is set per API level because setBackground exists only from API 16.
        if (Build.VERSION.SDK_INT < 16) {
            statusBarDownBar.setBackgroundDrawable(ContextCompat.getDrawable(context,
                    R.drawable.gradient_upper_bar_brown));
        } else {
            statusBarDownBar.setBackground(ContextCompat.getDrawable(context,
                    R.drawable.gradient_upper_bar_brown));
        }
        mainTitle = (AppCompatTextView) findViewById(R.id.titleStatusBar2);
        bookmarkBtn = (AppCompatImageButton) findViewById(R.id.btn1StatusBar2);
        tutorialBtnActionBar = (AppCompatImageButton) findViewById(R.id.btn2StatusBar2);

        //Main Layout
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayoutMushafActivity);
        mainLayoutQuranPage = (RelativeLayout) findViewById(R.id.mainLayoutQuranPageInclude);

        //Navigation Bar
        mianLayoutNavigationBarOne = (RelativeLayout) findViewById(R.id.navigationBarOneMushafActivity);
        menuLayout = (LinearLayoutCompat) findViewById(R.id.menuLayoutRecognizerNavigationBarInclude);
        menuBtn = (AppCompatImageView) findViewById(R.id.menuBtnRecognizerNavigationBarInclude);
        micBtn = (AppCompatImageView) findViewById(R.id.micBtnRecognizerNavigationBarInclude);
        seekBar = (AppCompatSeekBar) findViewById(R.id.seekBarRecognizerNavigationBarInclude);
        pageLabelRecognizerNav = (AppCompatTextView) findViewById(R.id.pageLabelRecognizerNavigationBarInclude);
        juzaaLabelRecognizerNav = (AppCompatTextView) findViewById(R.id.juzaaLabelRecognizerNavigationBarInclude);
        surahLableRecognizerNav = (AppCompatTextView) findViewById(R.id.surahLableRecognizerNavigationBarInclude);

        //Navigation Bar Two
        mianLayoutNavigationBarTwo = (RelativeLayout) findViewById(R.id.navigationBarTwoMushafActivity);
        fahresLayoutNavigationBarTwo = (LinearLayoutCompat) findViewById(R.id.fahresLayoutMushafNavigationBarInclude);
        previousBtn = (AppCompatImageView) findViewById(R.id.previousBtnMushafNavigationBarInclude);
        playBtn = (AppCompatImageView) findViewById(R.id.playBtnMushafNavigationBarInclude);
        stopBtn = (AppCompatImageView) findViewById(R.id.stopBtnMushafNavigationBarInclude);
        nextBtn = (AppCompatImageView) findViewById(R.id.nextBtnMushafNavigationBarInclude);
        pageLabelMushafNav = (AppCompatTextView) findViewById(R.id.pageLabelMushafNavigationBarInclude);
        juzaaLabelMushafNav = (AppCompatTextView) findViewById(R.id.juzaaLabelMushafNavigationBarInclude);
        surahLableMushafNav = (AppCompatTextView) findViewById(R.id.surahLableMushafNavigationBarInclude);


        // Starts in browse mode: bar one is visible and the playback bar is hidden, so
        // isRunningService is false once the post runs. The seek bar in the shared navigation
        // layout is hidden on this screen.
        showBarDownOne();
        seekBar.setVisibility(View.GONE);

        //font
        mainTitle.setTypeface(mFont);
        mainTitle.setText(resources.getString(R.string.mushaf));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            pageLabelRecognizerNav.setTextLocale(Locale.US);
        }
        pageLabelRecognizerNav.setTypeface(Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ENGLISH));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            pageLabelMushafNav.setTextLocale(Locale.US);
        }
        pageLabelMushafNav.setTypeface(Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ENGLISH));
        juzaaLabelRecognizerNav.setTypeface(mFont);
        surahLableRecognizerNav.setTypeface(mFont);

        surahLableMushafNav.setTypeface(mFont);
        juzaaLabelMushafNav.setTypeface(mFont);

        // The drawer cannot be swiped open; drawerMenu opens and closes it from the buttons.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        bookmarkBtn.setImageResource(R.mipmap.ic_bookmark_green);
        initialNavigateFragment();

        // These helpers are created before the page loads, because showPage and the zoom code call
        // touchTokenFilter and the player must exist before any playback.
        detector = new TouchScreenFilter(this, this);
        touchTokenFilter = new TouchTokenFilter(activity);
        wDialog = new WaitingDialog(this, resources);
        player = new MP3Player(activity);

        Log.e("###MUSHAF", "-Get SharedPreferencesIO_TMP");
        // Picks the starting page from the launch extras. A launch from any screen other than the
        // three listed goes to the logo screen, and so does a missing bundle or an unknown action
        // type; execution continues after those calls. Normal and register launches resume the
        // last saved position, bookmark launches use the saved bookmark, and search launches take
        // the page, verse and token ranges straight from the extras.
        if (bundle != null)// Kill Activity and Route To Logo Page
        {
            int activityNumber = bundle.getInt(SysConstants.EXTRA_ACTIVITY_NUMBER);
            int actionType = bundle.getInt(SysConstants.EXTRA_ACTION_TYPE);

            if (activityNumber != SysConstants.ACTIVITY_MODE_ID
                    && activityNumber != SysConstants.ACTIVITY_REGISTER_ID
                    && activityNumber != SysConstants.ACTIVITY_SEARCH_MODE_ID) {
                new GOTO().logo(activity, context);
            }

            if (actionType == SysConstants.ACTION_MODE_NORMAL_TYPE) {
                cPageIndex = new SharedPreferencesIO(context).getPageIndex(activityMoedId);
                cSurahIndex = new SharedPreferencesIO(context).getSurahIndex(activityMoedId);
                cJuzaaIndex = new SharedPreferencesIO(context).getJuzaaIndex(activityMoedId);
            } else if (actionType == SysConstants.ACTION_MODE_BOOKMARK_TYPE) {
                cPageIndex = new SharedPreferencesIO(context).getBookmarkPageIndex(activityMoedId);
                cSurahIndex = new SharedPreferencesIO(context).getBookmarkSurahIndex(activityMoedId);
                cJuzaaIndex = new SharedPreferencesIO(context).getBookmarkJuzaaIndex(activityMoedId);
            } else if (actionType == SysConstants.ACTION_REGISTER_TYPE) {
                cPageIndex = new SharedPreferencesIO(context).getPageIndex(activityMoedId);
                cSurahIndex = new SharedPreferencesIO(context).getSurahIndex(activityMoedId);
                cJuzaaIndex = new SharedPreferencesIO(context).getJuzaaIndex(activityMoedId);
            } else if (actionType == SysConstants.ACTION_SEARCH_TYPE) {
                cPageIndex = bundle.getInt(SysConstants.EXTRA_PAGE_INDEX);
                cSurahIndex = bundle.getInt(SysConstants.EXTRA_SURAH_INDEX);
                cAyahFromIndex = bundle.getInt(SysConstants.EXTRA_AYAH_FROM_INDEX);
                cAyahToIndex = bundle.getInt(SysConstants.EXTRA_AYAH_TO_INDEX);
                cTokenFromIndex = bundle.getInt(SysConstants.EXTRA_TOKEN_FROM_INDEX);
                cTokenToIndex = bundle.getInt(SysConstants.EXTRA_TOKEN_TO_INDEX);
                // When a search hit is present, the mic stays disabled until
                // colorizeSearchToknesList enables it again after its delays.
                if (cAyahFromIndex != 0 && cTokenToIndex != 0) {
                    micBtn.setEnabled(false);
                    micBtn.setClickable(false);
                }
                toPrint("ACTION_SEARCH_TYPE");
            } else {
                new GOTO().logo(activity, context);
            }
        } else {
            new GOTO().logo(activity, context);
        }
        Log.e("###MUSHAF", "-Get" +
                " pageIndex: " + cPageIndex +
                " surahIndex: " + cSurahIndex +
                " juzaaIndex: " + cJuzaaIndex);

        // Clears the auto range and all labels so nothing stale shows until showPage fills them.
        activity.autoSurahIndex = 0;
        activity.autoAyahFromIndex = 0;
        activity.autoAyahToIndex = 0;
        pageLabelRecognizerNav.setText("");
        juzaaLabelRecognizerNav.setText("");
        surahLableRecognizerNav.setText("");

        pageLabelMushafNav.setText("");
        surahLableMushafNav.setText("");
        juzaaLabelMushafNav.setText("");

        // The fragment is updated before the load so the index already points at the requested
        // page.
        updateNavigateFragmentIndex(activity.cPageIndex, activity.cSurahIndex, activity.cJuzaaIndex);
        changePage(activity.cPageIndex);

    }

    /**
     * Wires the buttons. The tutorial and drawer buttons are ignored while playback runs
     * (isRunningService). The mic button starts or stops playback. Play, stop and the prev/next
     * pair sit on the playback bar and act on the current run.
     */
    private void setActions() {
        tutorialBtnActionBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isRunningService()) {
                    new AppAnalytics().sendCurrentAction(activity, context, "Mus-haf", "Btn 'Tutorial'");
                    new GOTO().tutorial(activity, context, activityMoedId);
                }
            }
        });
        bookmarkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A bookmark needs a known page, surah and juzaa. A click on the bookmarked page
                // clears all three stored values to zero; a click on any other page replaces the
                // bookmark. The white icon marks a bookmarked page, matching what showPage sets.
                if (activity.cPageIndex != 0 && activity.cJuzaaIndex != 0 && activity.cSurahIndex != 0) {
                    if (activity.cPageIndex == new SharedPreferencesIO(context).getBookmarkPageIndex(activity.activityMoedId)) {
                        bookmarkBtn.setImageResource(R.mipmap.ic_bookmark_green);
                        new SharedPreferencesIO(context).setBookmarkPageIndex(0, activity.activityMoedId);
                        new SharedPreferencesIO(context).setBookmarkJuzaaIndex(0, activity.activityMoedId);
                        new SharedPreferencesIO(context).setBookmarkSurahIndex(0, activity.activityMoedId);
                    } else {
                        bookmarkBtn.setImageResource(R.mipmap.ic_bookmark_white);
                        new SharedPreferencesIO(context).setBookmarkPageIndex(activity.cPageIndex, activity.activityMoedId);
                        new SharedPreferencesIO(context).setBookmarkJuzaaIndex(activity.cJuzaaIndex, activity.activityMoedId);
                        new SharedPreferencesIO(context).setBookmarkSurahIndex(activity.cSurahIndex, activity.activityMoedId);
                        new AppAnalytics().sendCurrentAction(activity, context, "Mus-haf", "Btn 'Bookmark'", "page: " + activity.cPageIndex + " " + "surah: " + activity.cSurahIndex);
                    }
                }
            }
        });

        menuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isRunningService()) {
                    drawerMenu();
                }
            }
        });
        menuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isRunningService()) {
                    drawerMenu();
                }
            }
        });

        pageLabelRecognizerNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isRunningService()) {
                    drawerMenu();
                }
            }
        });
        juzaaLabelRecognizerNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isRunningService()) {
                    drawerMenu();
                }
            }
        });
        surahLableRecognizerNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isRunningService()) {
                    drawerMenu();
                }
            }
        });

        micBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isRunningService()) {
                    new AppAnalytics().sendCurrentAction(activity, context, "Mus-haf", "Btn 'Play Memorization mode'",
                            "surah: " + activity.cSurahIndex + " " + "ayah: " + activity.cAyahFromIndex + "-" + activity.cAyahToIndex);
                    startupService();
                } else {
                    killService();
                }
            }
        });
        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button tag holds the icon resource id as an Integer, set together with the
                // image. A click therefore pauses only while the pause icon shows and resumes only
                // while the play icon shows, and does nothing in other states. A forced stop takes
                // priority and goes through killService.
                synchronized (activity) {
                    if (activity.isForceStop) {
                        killService();
                    } else if (activity.isPlaying && !activity.isPausePlayer
                            && player != null
                            && playBtn.getTag() != null && (Integer.parseInt(playBtn.getTag().toString())) == R.mipmap.ic_pause) {
                        Log.e("@playBtn", "pause: 1");
                        player.pause();
                        new AppAnalytics().sendCurrentAction(activity, context, "Mus-haf", "Btn 'Pause Memorization mode'");
                    } else if (!activity.isPlaying && activity.isPausePlayer
                            && player != null
                            && playBtn.getTag() != null && (Integer.parseInt(playBtn.getTag().toString())) == R.mipmap.ic_play) {
                        Log.e("@playBtn", "resume: 2");
                        player.resume();
                        new AppAnalytics().sendCurrentAction(activity, context, "Mus-haf", "Btn 'Resume Memorization mode'");
                    }
                }
            }
        });
        stopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                synchronized (activity) {
                    killService();
                    new AppAnalytics().sendCurrentAction(activity, context, "Mus-haf", "Btn 'Stop Memorization mode'");
                }
            }
        });
        // isDisableButton blocks repeat clicks until the one-second timer in the verse stepper
        // clears it. Any clip that is playing is killed before the step. This button steps back
        // through previousVersePlayer, and setNextPlayerBtn disables it on the first verse of the
        // range.
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDisableButton) return;
                activity.isDisableButton = true;
                if (activity.isForceStop) {
                    killService();
                } else {
                    if (activity.player != null && activity.player.isPlaying()) {
                        activity.player.kill();
                    }
                    previousVersePlayer();
                    new AppAnalytics().sendCurrentAction(activity, context, "Mus-haf", "Btn 'Previous Memorization mode'");
                }
            }
        });
        // Uses the same debounce as nextBtn. This button steps forward through nextVersePlayer and
        // is disabled on the last verse of the range.
        previousBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDisableButton) return;
                activity.isDisableButton = true;
                if (activity.isForceStop) {
                    killService();
                } else {
                    if (activity.player != null && activity.player.isPlaying()) {
                        activity.player.kill();
                    }
                    nextVersePlayer();
                    new AppAnalytics().sendCurrentAction(activity, context, "Mus-haf", "Btn 'Next Memorization mode'");
                }
            }
        });
    }

    /**
     * Toggles the start drawer that holds the index fragment. The drawer is locked closed, so the
     * buttons wired to this method are the way to open it.
     */
    private void drawerMenu() {
        new AppAnalytics().sendCurrentAction(activity, context, "Mus-haf", "Btn 'Fahres'");

        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    /**
     * Adds the index fragment to the drawer container through the platform FragmentManager. It
     * hands the fragment this screen's id and this activity, so page choices come back through
     * onStopTrackingNavigatePage.
     */
    private void initialNavigateFragment() {
        getSupportFragmentManager();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        indexFragment = new IndexFragment();
        indexFragment.setActivity(activity.activityMoedId, activity);
        ft.add(R.id.mainLayoutIndexFragment, indexFragment);
        ft.commit();
    }

    /**
     * Does nothing until the index fragment exists.
     */
    private void updateNavigateFragmentIndex(int pageIndex,
                                             int surahIndex,
                                             int juzaaIndex) {
        if (indexFragment != null) {
            indexFragment.updateIndex(pageIndex, surahIndex, juzaaIndex);
        }
    }

    // Index chosen from the navigation fragment
    @Override
    public void onStopTrackingNavigatePage(int pageIndex,
                                           int surahIndex,
                                           int juzaaIndex) {
        // Closes the drawer, then ignores a choice of the page and surah already shown. Otherwise
        // it clears the verse, token and auto ranges so showPage derives them for the chosen
        // surah, saves the position, and reloads the page.
        Log.e("###MUSHAF", "--onStopTrackingNavigatePage >> pageIndex: " + pageIndex + " surahIndex: " + surahIndex + " juzaaIndex: " + juzaaIndex);
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }

        if (activity.cPageIndex == pageIndex && activity.cSurahIndex == surahIndex) {
            return;
        }

        activity.cPageIndex = pageIndex;
        activity.cSurahIndex = surahIndex;
        activity.cJuzaaIndex = juzaaIndex;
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

    //Load Page TextView Labels Data, Make Page Background Bitmap, Make Page Tokens Bitmap
    private void changePage(int pageIndex) {
        // Cancelling the previous load means its onPostExecute will not run, so only the latest
        // request draws the page. The pool executor lets page loads run alongside
        // DownloadMp3Thread instead of waiting in the serial queue. The page index travels as a
        // String and is parsed back in doInBackground.
        Log.e("###MUSHAF", "-changePage" + " pageIndex:" + pageIndex);
        if (quranPageThread != null) quranPageThread.cancel(true);

        quranPageThread = new QuranPageThread(context);
        if (Build.VERSION.SDK_INT >= 11) {
            quranPageThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "" + pageIndex);
        } else {
            quranPageThread.execute("" + pageIndex);
        }
    }

    //Show Page (Background Bitmap, Token Bitmap)
    private void showPage(final int pageIndex,
                          final ArrayList<TokenBean> tBeans,
                          final Bitmap background) {
        // Runs on the UI thread through post and rebuilds the page from the loaded tokens. Each
        // token image is turned black, tagged, placed at its stored left and top margins in a new
        // RelativeLayout, and wrapped in a TokenImageView. While walking the tokens it derives the
        // auto range. It then hands the layout to zoomInScale, saves the position, restarts touch
        // tracking and popups, applies search colours, and opens the tutorial the first time.
        mainLayoutQuranPage.post(new Runnable() {
            public void run() {
                synchronized (this) {
                    activity.autoSurahIndex = 0;
                    activity.autoAyahFromIndex = 0;
                    activity.autoAyahToIndex = 0;
                    activity.latestAcceptedAyahFromIndex = 0;

                    if (mainLayoutQuranPage != null && mainLayoutQuranPage.getChildCount() > 0)
                        mainLayoutQuranPage.removeAllViews();

                    mainLayoutQuranPage.invalidate();
                    mainLayoutQuranPage.refreshDrawableState();
                    mainLayoutQuranPage.requestLayout();
                    mainLayoutQuranPage.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    mainLayoutQuranPage.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        mainLayoutQuranPage.setBackground(null);
                    else
                        mainLayoutQuranPage.setBackgroundDrawable(null);
                    mainLayoutQuranPage.invalidate();

                    touchTokenFilter.setTracking(false);
                    ImageProcessing imageProcessing = new ImageProcessing();

                    new SoundUtil().pageFlip(context);
                    RelativeLayout imageTokens = new RelativeLayout(activity);
                    activity.tokenImageViews = new ArrayList<>();
                    for (int i = 0; i < tBeans.size(); i++) {
                        TokenBean oBean = tBeans.get(i);
                        Bitmap bitmapToken = imageProcessing.toImage(oBean.getImageData());
                        Bitmap bitmapTokenBlack = new ColorizeTokens().bitmapBlack(bitmapToken);
                        // A token is marked as a search hit when it is in the searched surah, in
                        // the first or last verse of the searched range, and its token index lies
                        // inside the token range. Example: surah 2, verses 5 to 5, tokens 3 to 4
                        // marks tokens 3 and 4 of verse 5.
                        if (oBean.getSurahIndex() == activity.cSurahIndex
                                && (oBean.getAyahIndex() == activity.cAyahFromIndex || oBean.getAyahIndex() == activity.cAyahToIndex)
                                && (activity.cTokenFromIndex <= oBean.getTokenIndex() && oBean.getTokenIndex() <= activity.cTokenToIndex)) {
                            oBean.setSearchToken(true);
                        }
                        AppCompatImageView imageView = new AppCompatImageView(activity);
                        // Tag format is surah_ayah_token; for example surah 2, verse 255, token 3
                        // gives "2_255_3".
                        String imageViewId = "" + oBean.getSurahIndex() + "_" + oBean.getAyahIndex() + "_" + oBean.getTokenIndex();
                        imageView.setTag(imageViewId);

                        // When the first token's top margin is above 100, an empty spacer is added
                        // before it so the spacer becomes child zero of the layout; see
                        // fixPositionTopToken.
                        if (i == 0 && oBean.getTop() > 100)
                            fixPositionTopToken(bitmapTokenBlack, imageTokens, activity.cPageIndex);

                        imageView.setImageBitmap(bitmapTokenBlack);
                        imageView.setAlpha(0.99f);
                        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
                                bitmapTokenBlack.getWidth(),
                                bitmapTokenBlack.getHeight());
                        imageParams.leftMargin = oBean.getLeft();
                        imageParams.topMargin = oBean.getTop();
                        imageTokens.addView(imageView, imageParams);

                        // Auto range: the first token whose surah matches cSurahIndex (or the very
                        // first token when cSurahIndex is 0) fixes autoSurahIndex and starts both
                        // ends at its verse; each later token of that surah moves autoAyahToIndex.
                        // Example: tokens of surah 1 verses 5 to 7, then surah 2 verses 1 to 3,
                        // with cSurahIndex 2, give auto surah 2 and verses 1 to 3. If the
                        // requested surah is not on the page, the auto fields stay 0.
                        if ((activity.cSurahIndex != 0 && activity.cSurahIndex == oBean.getSurahIndex() && activity.autoSurahIndex == 0) ||
                                (activity.cSurahIndex == 0 && activity.autoSurahIndex == 0)) {
                            activity.cSurahIndex = oBean.getSurahIndex();
                            activity.autoSurahIndex = oBean.getSurahIndex();
                            activity.autoAyahFromIndex = oBean.getAyahIndex();
                            activity.autoAyahToIndex = oBean.getAyahIndex();
                        }
                        if (activity.autoSurahIndex != 0 && activity.autoSurahIndex == oBean.getSurahIndex()) {
                            activity.autoAyahToIndex = oBean.getAyahIndex();
                        }

                        // After the last token, a bottom spacer is added when that token's top is
                        // under 530 at size "570" or under 710 at size "750"; see
                        // fixPositionButtomToken.
                        if (((tBeans.size() - 1) == i) &&
                                ((SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && oBean.getTop() < 530) ||
                                        (SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && oBean.getTop() < 710))
                                ) {
                            fixPositionButtomToken(bitmapTokenBlack, imageTokens, activity.cPageIndex, oBean);
                        }

                        TokenImageView tImageView = new TokenImageView();
                        tImageView.setBitmap(bitmapTokenBlack);
                        tImageView.setImageView(imageView);
                        tImageView.setTokenBean(oBean);
                        activity.tokenImageViews.add(tImageView);
                    }

                    // zoomInScale only posts its work, so it runs after this runnable ends and
                    // sees the fields set here and just below.
                    activity.quranBackground = background;
                    activity.imageTokens = imageTokens;
                    activity.cPageIndex = pageIndex;
                    zoomInScale();

                    // The current range becomes the auto range. If the requested surah was absent,
                    // the surah and verses become 0, and startupService will refuse to play until
                    // verses are selected.
                    activity.cSurahIndex = activity.autoSurahIndex;
                    activity.cAyahFromIndex = activity.autoAyahFromIndex;
                    activity.cAyahToIndex = activity.autoAyahToIndex;
                    activity.latestAcceptedAyahFromIndex = activity.cAyahFromIndex;

                    if (cPageIndex == new SharedPreferencesIO(context).getBookmarkPageIndex(activity.activityMoedId)) {
                        bookmarkBtn.setImageResource(R.mipmap.ic_bookmark_white);
                    } else {
                        bookmarkBtn.setImageResource(R.mipmap.ic_bookmark_green);
                    }

                    // When the juzaa is unknown it is looked up from the page. Example: for page
                    // 30, a bean with start 22, end 41 and number 2 gives juzaa 2. If several
                    // ranges match, the last matching bean wins.
                    if (activity.cJuzaaIndex == 0) {
                        ArrayList<JuzaaBean> juzaaBeans = TempDataBase.getJuzaaBeans();
                        for (JuzaaBean bean : juzaaBeans) {
                            if (activity.cPageIndex >= bean.getStartIndex() && activity.cPageIndex <= bean.getEndIndex()) {
                                activity.cJuzaaIndex = Integer.parseInt("" + bean.getJuzaaNumber());
                            }
                        }
                    }
                    updateSharedPreferencesIOSurah(activity.cPageIndex, activity.cSurahIndex, activity.cJuzaaIndex);

                    // Tracking is set up on the fresh views first; updateMeeningTafseerUI then
                    // decides whether touches are active.
                    touchTokenFilter.trackingTokens(activity, context, activity.tokenImageViews, true);
                    toPrint("0000.ShowPageDONE");

                    updateMeeningTafseerUI();
                    colorizeSearchToknesList();

                    // The tutorial opens on each page shown until the tutorial flag for this
                    // screen is set, but not while playback is running.
                    if (!new SharedPreferencesIO(context).isTutorialMode(activityMoedId)) {
                        if (!isRunningService()) new GOTO().tutorial(activity, context, activityMoedId);
                    }
                }
            }
        });

    }

    /**
     * Recolours the stored background. With the white-background preference on, quran_background
     * pixels become white; otherwise white becomes quran_background. The recoloured bitmap
     * replaces the stored one and is set as the page layout's background.
     */
    private void changeQuranBackground() {
        mainLayoutQuranPage.post(new Runnable() {
            public void run() {
                if (new SharedPreferencesIO(context).isQuranBackgroundWhiteApp()) {
                    activity.quranBackground = new ImageProcessing().changeColor(activity.quranBackground, ContextCompat.getColor(context, R.color.quran_background), ContextCompat.getColor(context, R.color.white));
                } else {
                    activity.quranBackground = new ImageProcessing().changeColor(activity.quranBackground, ContextCompat.getColor(context, R.color.white), ContextCompat.getColor(context, R.color.quran_background));
                }
                BitmapDrawable background = new BitmapDrawable(getResources(), activity.quranBackground);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mainLayoutQuranPage.setBackground(background);
                } else {
                    mainLayoutQuranPage.setBackgroundDrawable(new BitmapDrawable(resources, activity.quranBackground));
                }
            }
        });
    }

    /**
     * Adds an empty view, the size of the last token, below it at the token's top margin plus an
     * offset, so the token layout reaches further down. Offsets: size "570" uses 50, or 175 on
     * pages 1 and 2; size "750" uses 62, or 230 on pages 1 and 2; any other size uses 0. Example:
     * size "570", page 10, last token top 400 puts the spacer at 450.
     */
    private void fixPositionButtomToken(Bitmap bitmapTokenBlack, RelativeLayout imageTokens, int pageIndex, TokenBean oBean) {
        AppCompatImageView imageView = new AppCompatImageView(context);
        int topFixValue = SysConstants.get_CURRENT_QURAN_SIZE().equals("570") ? 50 : 0;
        if (SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && (pageIndex == 1 || pageIndex == 2))
            topFixValue = 175;

        if (SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && (pageIndex == 1 || pageIndex == 2))
            topFixValue = 230;
        else if (SysConstants.get_CURRENT_QURAN_SIZE().equals("750"))
            topFixValue = 62;

        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(bitmapTokenBlack.getWidth(),
                bitmapTokenBlack.getHeight());
        imageParams.leftMargin = oBean.getLeft();
        imageParams.topMargin = oBean.getTop() + topFixValue;

        imageTokens.addView(imageView, imageParams);
    }

    /**
     * Adds an empty view, the size of the first token, at the top edge so the layout's content
     * starts at 0 rather than at the first token. Its left margin is 330 or 350 on pages 1 and 2
     * at size "570", 430 or 465 on those pages at size "750", and 0 elsewhere.
     */
    private void fixPositionTopToken(Bitmap bitmapTokenBlack, RelativeLayout imageTokens, int pageIndex) {
        int leftFixValue = 0;
        if (SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && pageIndex == 1)
            leftFixValue = 330;
        if (SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && pageIndex == 2)
            leftFixValue = 350;
        if (SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && pageIndex == 1)
            leftFixValue = 430;
        if (SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && pageIndex == 2)
            leftFixValue = 465;

        AppCompatImageView imageView = new AppCompatImageView(context);

        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(bitmapTokenBlack.getWidth(),
                bitmapTokenBlack.getHeight());

        imageParams.leftMargin = leftFixValue;
        imageParams.topMargin = 0;
        imageTokens.addView(imageView, imageParams);
    }

    /**
     * Posted twice so it runs after pending layout passes, when the drawer and bars report real
     * sizes. It swaps in the new token layout and applies the background. It then scales the
     * layout so the background-sized content fills the drawer width and the height left over by
     * the status and navigation bars. Afterwards it restores touch tracking and the token views,
     * and if isAutoStartup is set it continues playback through startupService.
     */
    private void zoomInScale() {
        drawerLayout.post(new Runnable() {
            // Activity refresh after the activity is created
            @Override
            public void run() {
                // Then refresh the page layout
                mainLayoutQuranPage.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (this) {
                            ViewGroup.MarginLayoutParams marginParams;
                            // The page is hidden while it is rebuilt and resized, and made visible
                            // again near the end of this pass.
                            activity.mainLayoutQuranPage.setVisibility(View.GONE);

                            if (mainLayoutQuranPage != null && mainLayoutQuranPage.getChildCount() > 0)
                                mainLayoutQuranPage.removeAllViews();


                            changeQuranBackground();

                            mainLayoutQuranPage.addView(activity.imageTokens);

                            FrameLayout statusBarDownBar = (FrameLayout) findViewById(R.id.statusBarMushafActivity);
                            RelativeLayout downBarRecitationActivity = (RelativeLayout) findViewById(R.id.navigationBarMushafActivity);
                            Log.e("###MUSHAF", "statusBarMushafActivity.getHeight: " + statusBarDownBar.getHeight());
                            Log.e("###MUSHAF", "navigationBarMushafActivity.getHeight: " + downBarRecitationActivity.getHeight());

                            drawerLayout.requestLayout();
                            mainLayoutQuranPage.requestLayout();
                            activity.imageTokens.requestLayout();

                            // The status bar and navigation bar heights are added together and
                            // later subtracted from the available height.
                            double downBarHeight = statusBarDownBar.getHeight() + downBarRecitationActivity.getHeight();
                            double screenWidth = drawerLayout.getWidth();
                            double screenHeight = drawerLayout.getHeight();

                            double quranBackgroundWidth;
                            double quranBackgroundHeight;
                            // A zero-sized bitmap falls back to the fixed background size from
                            // SysConstants, so the scale divisions below never divide by zero.
                            if (activity.quranBackground.getWidth() == 0) {
                                quranBackgroundWidth = (double) (SysConstants.FIX_QURAN_BACKGROUND_WIDTH());
                            } else {
                                quranBackgroundWidth = (double) (activity.quranBackground.getWidth());
                            }
                            if (activity.quranBackground.getHeight() == 0) {
                                quranBackgroundHeight = (double) (SysConstants.FIX_QURAN_BACKGROUND_HEIGHT());
                            } else {
                                quranBackgroundHeight = (double) (activity.quranBackground.getHeight());
                            }

                            int paddingVertical = 0;
                            double fixScreenHeight = 0;
                            // In landscape, the target height is the one that keeps the page's
                            // aspect ratio at full screen width, so the page runs past the screen
                            // vertically. Example: drawer 2000 by 1200 and background 600 by 900
                            // give fixScreenHeight 3000, paddingVertical 900, and screenHeight
                            // 3000.
                            if (screenWidth > screenHeight) {
                                activity.isLandscape = true;
                                //n** -ضبط ارتفاع الشاشة
                                fixScreenHeight = (screenWidth * quranBackgroundHeight) / quranBackgroundWidth;
                                paddingVertical = (int) (fixScreenHeight - screenHeight) / 2;
                                screenHeight = fixScreenHeight;
                            } else {
                                activity.isLandscape = false;
                            }

                            //n** ضبط ارتفاع الشاشة (- التنقل و الحالة )
                            screenHeight = screenHeight - downBarHeight;

                            Log.e("###MUSHAF", "**********************************************************");
                            Log.e("###MUSHAF", "screenWidth: " + screenWidth);
                            Log.e("###MUSHAF", "screenHeight: " + screenHeight);
                            Log.e("###MUSHAF", "paddingHeight: " + paddingVertical);
                            Log.e("###MUSHAF", "imageDisplayWidth: " + quranBackgroundWidth);
                            Log.e("###MUSHAF", "imageDisplayHeight: " + quranBackgroundHeight);
                            // The scale is set per axis, so the page stretches to fit rather than
                            // keeping its ratio, and the display size equals the target size up to
                            // float rounding. Portrait example: drawer 1200 by 2000, bars 200 in
                            // total, background 600 by 900 give scaleX 2.0 and scaleY 1800/900 =
                            // 2.0, so the layout is 1200 by 1800. In the landscape example,
                            // screenHeight 3000 - 200 = 2800 gives scaleX 3.33 and scaleY 3.11.
                            float scaleX = (float) screenWidth / (float) quranBackgroundWidth;
                            float scaleY = (float) screenHeight / (float) quranBackgroundHeight;
                            float newImageDisplayWidth = ((float) quranBackgroundWidth) * (scaleX);
                            float newImageDisplayHeight = ((float) quranBackgroundHeight) * (scaleY);
                            Log.e("###MUSHAF", "newImageDisplayWidth: " + newImageDisplayWidth);
                            Log.e("###MUSHAF", "newImageDisplayHeight: " + newImageDisplayHeight);
                            Log.e("###MUSHAF", "scaleX " + scaleX + "=== " + newImageDisplayWidth);
                            Log.e("###MUSHAF", "scaleY " + scaleY + "=== " + newImageDisplayHeight);
                            // setScaleX and setScaleY scale around the view's pivot, which
                            // defaults to its centre, while the layout params set its box; both
                            // views get the target size.
                            activity.imageTokens.setScaleX(scaleX);
                            activity.imageTokens.setScaleY(scaleY);
                            int width = (int) newImageDisplayWidth;
                            int height = (int) newImageDisplayHeight;
                            mainLayoutQuranPage.getLayoutParams().width = width;
                            mainLayoutQuranPage.getLayoutParams().height = height;

                            activity.imageTokens.getLayoutParams().width = width;
                            activity.imageTokens.getLayoutParams().height = height;

                            marginParams = (ViewGroup.MarginLayoutParams) activity.imageTokens.getLayoutParams();

                            mainLayoutQuranPage.setGravity(Gravity.CENTER);
                            mainLayoutQuranPage.requestLayout();
                            activity.imageTokens.setGravity(Gravity.CENTER);
                            activity.imageTokens.requestLayout();

                            // Pages at size "750" that are scaled down get extra width and height
                            // and negative margins. Example: screenWidth 720 adds 72 to the width
                            // and moves the view left by 18. screenHeight 700 with scaleY 0.7
                            // gives a shortfall of 210, which adds 262 to the height and sets the
                            // top and bottom margins to -144 when they started at 0.
                            if (scaleX < 1 && SysConstants.get_CURRENT_QURAN_SIZE().equals("750")) {
                                marginParams.width = (int) (marginParams.width + (screenWidth / 10));
                                marginParams.leftMargin = (int) (marginParams.leftMargin - ((screenWidth / 10) / 4));
                            }
                            if (scaleY < 1 && SysConstants.get_CURRENT_QURAN_SIZE().equals("750")) {
                                marginParams.height = (int) (marginParams.height + (1.25 * (screenHeight * (1 - scaleY))));
                                marginParams.topMargin = (int) (marginParams.topMargin - ((screenHeight * (1 - scaleY)) / 1.45));
                                marginParams.bottomMargin = (int) (marginParams.bottomMargin - ((screenHeight * (1 - scaleY)) / 1.45));
                            }
                            activity.imageTokens.requestLayout();
                            activity.imageTokens.invalidate();
                            mainLayoutQuranPage.invalidate();
                            // Padding is cleared on both the absolute and relative sides so no
                            // inset shifts the scaled tokens away from the background.
                            mainLayoutQuranPage.setPadding(0, 0, 0, 0);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                                mainLayoutQuranPage.setPaddingRelative(0, 0, 0, 0);

                            activity.imageTokens.setPadding(0, 0, 0, 0);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                                activity.imageTokens.setPaddingRelative(0, 0, 0, 0);

                            activity.mainLayoutQuranPage.setVisibility(View.VISIBLE);
                            activity.imageTokens.invalidate();
                            mainLayoutQuranPage.invalidate();
                            activity.imageTokens.requestLayout();
                            mainLayoutQuranPage.requestLayout();
                            Log.e("###MUSHAF", "imageTokens params: (" + marginParams.leftMargin + "," + marginParams.topMargin + "," + marginParams.rightMargin + "," + marginParams.bottomMargin + ")");

                            // Touch selection of verses is on only while the meaning popups are
                            // hidden.
                            touchTokenFilter.setTracking(activity.isShowMenning ? false : true);
                            setEnableImageViews(true);

                            // nextPlayer sets isAutoStartup before nextPage, so a range that
                            // played to the end of a page carries on from the new page's auto
                            // range.
                            if (activity.isAutoStartup) {
                                new AppAnalytics().sendCurrentAction(activity, context, "Mus-haf", "Btn 'Auto Play Memorization mode'",
                                        "surah: " + activity.cSurahIndex + " " + "ayah: " + activity.cAyahFromIndex + "-" + activity.cAyahToIndex);
                                startupService();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Search hits were flagged in showPage; here they get the sienna effect. The token list is
     * read when the delayed runnable fires, so if another page is shown by then, that page's
     * tokens are the ones checked.
     */
    private void colorizeSearchToknesList() {

        // Search hits are coloured 2 s after the page shows, and the mic is enabled 6 s after
        // that; without a search range it is enabled at once.
        if (activity.cTokenToIndex != 0) {
            if (activity.tokenImageViews != null && !activity.tokenImageViews.isEmpty()) {
                mainLayoutQuranPage.postDelayed(new Runnable() {
                    public void run() {
                        for (TokenImageView tkn : activity.tokenImageViews) {
                            if (tkn.getTokenBean().isSearchToken()) {
                                new ColorizeTokens().bitmapSiennaEffect(tkn);
                            }
                        }
                        micBtn.postDelayed(new Runnable() {
                            public void run() {
                                micBtn.setEnabled(true);
                                micBtn.setClickable(true);
                            }
                        }, 6000);
                    }
                }, 2000);
            }
        } else {
            micBtn.setEnabled(true);
            micBtn.setClickable(true);
        }
    }

    //Re--Show Page (Background Bitmap, Token Bitmap)
    private void reShowPage(final int pageIndex, final ArrayList<TokenBean> tBeans, final Bitmap background) {
        // Redraws the cached page after a configuration change or unlock without loading it again.
        // It reuses the existing token ImageViews, which keep their current colouring, and moves
        // them into a new RelativeLayout. The old container is emptied first because a view can
        // have only one parent. Sizes come from freshly decoded token bitmaps, and the spacers
        // follow the same rules as in showPage. Unlike showPage, it leaves the selection, the auto
        // range and tracking as they are.
        mainLayoutQuranPage.post(new Runnable() {
            public void run() {
                synchronized (this) {
                    // remove all tokens
                    if (imageTokens != null && imageTokens.getChildCount() > 0)
                        imageTokens.removeAllViews();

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

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        mainLayoutQuranPage.setBackground(null);
                    else
                        mainLayoutQuranPage.setBackgroundDrawable(null);
                    mainLayoutQuranPage.invalidate();
                    ImageProcessing imageProcessing = new ImageProcessing();

                    RelativeLayout imageTokens = new RelativeLayout(activity);
                    for (int i = 0; i < activity.tokenImageViews.size(); i++) {
                        TokenImageView tokenImgView = activity.tokenImageViews.get(i);
                        ImageView imgView = tokenImgView.getImageView();
                        tokenImgView.getBitmap();
                        TokenBean tBean = tokenImgView.getTokenBean();
                        Bitmap oBitmap = imageProcessing.toImage(tBean.getImageData());

                        if (i == 0 && tBean.getTop() > 100)
                            fixPositionTopToken(oBitmap, imageTokens, activity.cPageIndex);

                        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(oBitmap.getWidth(),
                                oBitmap.getHeight());
                        imageParams.leftMargin = tBean.getLeft();
                        imageParams.topMargin = tBean.getTop();
                        imageTokens.addView(imgView, imageParams);

                        if (((tBeans.size() - 1) == i) &&
                                ((SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && tBean.getTop() < 530) ||
                                        (SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && tBean.getTop() < 710))
                                ) {
                            fixPositionButtomToken(oBitmap, imageTokens, activity.cPageIndex, tBean);
                        }
                    }

                    activity.quranBackground = background;
                    activity.imageTokens = imageTokens;
                    activity.cPageIndex = pageIndex;
                    reZoomInScale();
                    toPrint("0000.ShowPageDONE");
                }
            }
        });
    }

    /**
     * Sizes the page the same way as zoomInScale and is used after reShowPage. It does not change
     * touch tracking, token enablement or auto-start.
     */
    private void reZoomInScale() {
        drawerLayout.post(new Runnable() {
            // Activity refresh after the activity is created
            @Override
            public void run() {
                // Then refresh the page layout
                mainLayoutQuranPage.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (this) {
                            ViewGroup.MarginLayoutParams marginParams;
                            activity.mainLayoutQuranPage.setVisibility(View.GONE);

                            if (mainLayoutQuranPage != null && mainLayoutQuranPage.getChildCount() > 0)
                                mainLayoutQuranPage.removeAllViews();


                            changeQuranBackground();

                            mainLayoutQuranPage.addView(activity.imageTokens);

                            FrameLayout statusBarDownBar = (FrameLayout) findViewById(R.id.statusBarMushafActivity);
                            RelativeLayout downBarRecitationActivity = (RelativeLayout) findViewById(R.id.navigationBarMushafActivity);
                            Log.e("###MUSHAF", "statusBarMushafActivity.getHeight: " + statusBarDownBar.getHeight());
                            Log.e("###MUSHAF", "downBarRecitationActivity.getHeight: " + downBarRecitationActivity.getHeight());

                            drawerLayout.requestLayout();
                            mainLayoutQuranPage.requestLayout();
                            activity.imageTokens.requestLayout();

                            double downBarHeight = statusBarDownBar.getHeight() + downBarRecitationActivity.getHeight();
                            double screenWidth = drawerLayout.getWidth();
                            double screenHeight = drawerLayout.getHeight();

                            double quranBackgroundWidth;
                            double quranBackgroundHeight;
                            if (activity.quranBackground.getWidth() == 0) {
                                quranBackgroundWidth = (double) (SysConstants.FIX_QURAN_BACKGROUND_WIDTH());
                            } else {
                                quranBackgroundWidth = (double) (activity.quranBackground.getWidth());
                            }
                            if (activity.quranBackground.getHeight() == 0) {
                                quranBackgroundHeight = (double) (SysConstants.FIX_QURAN_BACKGROUND_HEIGHT());
                            } else {
                                quranBackgroundHeight = (double) (activity.quranBackground.getHeight());
                            }

                            int paddingVertical = 0;
                            double fixScreenHeight = 0;
                            if (screenWidth > screenHeight) {
                                activity.isLandscape = true;
                                //n** -ضبط ارتفاع الشاشة
                                fixScreenHeight = (screenWidth * quranBackgroundHeight) / quranBackgroundWidth;
                                paddingVertical = (int) (fixScreenHeight - screenHeight) / 2;
                                screenHeight = fixScreenHeight;
                            } else {
                                activity.isLandscape = false;
                            }

                            //n** ضبط ارتفاع الشاشة (- التنقل و الحالة )
                            screenHeight = screenHeight - downBarHeight;

                            Log.e("###MUSHAF", "**********************************************************");
                            Log.e("###MUSHAF", "screenWidth: " + screenWidth);
                            Log.e("###MUSHAF", "screenHeight: " + screenHeight);
                            Log.e("###MUSHAF", "paddingHeight: " + paddingVertical);
                            Log.e("###MUSHAF", "imageDisplayWidth: " + quranBackgroundWidth);
                            Log.e("###MUSHAF", "imageDisplayHeight: " + quranBackgroundHeight);
                            float scaleX = (float) screenWidth / (float) quranBackgroundWidth;
                            float scaleY = (float) screenHeight / (float) quranBackgroundHeight;
                            float newImageDisplayWidth = ((float) quranBackgroundWidth) * (scaleX);
                            float newImageDisplayHeight = ((float) quranBackgroundHeight) * (scaleY);
                            Log.e("###MUSHAF", "newImageDisplayWidth: " + newImageDisplayWidth);
                            Log.e("###MUSHAF", "newImageDisplayHeight: " + newImageDisplayHeight);
                            Log.e("###MUSHAF", "scaleX " + scaleX + "=== " + newImageDisplayWidth);
                            Log.e("###MUSHAF", "scaleY " + scaleY + "=== " + newImageDisplayHeight);
                            activity.imageTokens.setScaleX(scaleX);
                            activity.imageTokens.setScaleY(scaleY);
                            int width = (int) newImageDisplayWidth;
                            int height = (int) newImageDisplayHeight;
                            mainLayoutQuranPage.getLayoutParams().width = width;
                            mainLayoutQuranPage.getLayoutParams().height = height;

                            activity.imageTokens.getLayoutParams().width = width;
                            activity.imageTokens.getLayoutParams().height = height;

                            marginParams = (ViewGroup.MarginLayoutParams) activity.imageTokens.getLayoutParams();

                            mainLayoutQuranPage.setGravity(Gravity.CENTER);
                            mainLayoutQuranPage.requestLayout();
                            activity.imageTokens.setGravity(Gravity.CENTER);
                            activity.imageTokens.requestLayout();

                            if (scaleX < 1 && SysConstants.get_CURRENT_QURAN_SIZE().equals("750")) {
                                marginParams.width = (int) (marginParams.width + (screenWidth / 10));
                                marginParams.leftMargin = (int) (marginParams.leftMargin - ((screenWidth / 10) / 4));
                            }
                            if (scaleY < 1 && SysConstants.get_CURRENT_QURAN_SIZE().equals("750")) {
                                marginParams.height = (int) (marginParams.height + (1.25 * (screenHeight * (1 - scaleY))));
                                marginParams.topMargin = (int) (marginParams.topMargin - ((screenHeight * (1 - scaleY)) / 1.45));
                                marginParams.bottomMargin = (int) (marginParams.bottomMargin - ((screenHeight * (1 - scaleY)) / 1.45));
                            }
                            activity.imageTokens.requestLayout();
                            activity.imageTokens.invalidate();
                            mainLayoutQuranPage.invalidate();
                            mainLayoutQuranPage.setPadding(0, 0, 0, 0);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                                mainLayoutQuranPage.setPaddingRelative(0, 0, 0, 0);

                            activity.imageTokens.setPadding(0, 0, 0, 0);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                                activity.imageTokens.setPaddingRelative(0, 0, 0, 0);

                            activity.mainLayoutQuranPage.setVisibility(View.VISIBLE);
                            activity.imageTokens.invalidate();
                            mainLayoutQuranPage.invalidate();
                            activity.imageTokens.requestLayout();
                            mainLayoutQuranPage.requestLayout();
                        }
                    }
                });
            }
        });
    }

    //  ========================== Token Imgs ==========================
    private synchronized void setEnableImageViews(final boolean isVision) {
        // Posted so the playback worker threads can call it, and it changes only the views whose
        // enabled state differs. startupService disables the token views for a run, and
        // killService and the zoom pass enable them again.
        mainLayoutQuranPage.post(new Runnable() {
            public void run() {
                synchronized (activity) {
                    if (activity.tokenImageViews != null && activity.tokenImageViews.size() > 0) {
                        for (TokenImageView tkn : tokenImageViews) {
                            if (tkn.getImageView().isEnabled() != isVision) {
                                tkn.getImageView().setEnabled(isVision);
                            }
                        }
                    }
                }
            }
        });
    }

    //  ========================== Update Database Objects ==========================
    private void updateSharedPreferencesIOSurah(int cPageIndex, int cSurahIndex, int cJuzaaIndex) {
        // Saves the position under this screen's key, shows the page number and the juzaa and
        // surah names on both nav bars, keeps a copy in the tmp fields for goToFirstPage, and
        // updates the index fragment. It sets TextView text, so callers must be on the UI thread.
        Log.e("###MUSHAF", "SET --SharedPreferencesIO_TMP >> pageIndex: " + cPageIndex + " surahIndex: " + cSurahIndex + " juzaaIndex: " + cJuzaaIndex);
        new SharedPreferencesIO(context).setPageIndex(cPageIndex, activity.activityMoedId);
        new SharedPreferencesIO(context).setSurahIndex(cSurahIndex, activity.activityMoedId);
        new SharedPreferencesIO(context).setJuzaaIndex(cJuzaaIndex, activity.activityMoedId);

        pageLabelRecognizerNav.setText(String.valueOf(cPageIndex));
        juzaaLabelRecognizerNav.setText("" + new JuzaaTranslate().getJuzaaName(cJuzaaIndex, "", resources));
        surahLableRecognizerNav.setText("" + new SurahTranslate().getSurahName(cSurahIndex, "", resources));
        pageLabelMushafNav.setText(String.valueOf(cPageIndex));

        surahLableMushafNav.setText("" + new SurahTranslate().getSurahName(cSurahIndex, "", resources));
        juzaaLabelMushafNav.setText("" + new JuzaaTranslate().getJuzaaName(cJuzaaIndex, "", resources));

        activity.tmpPageIndex = cPageIndex;
        activity.tmpJuzaaIndex = cJuzaaIndex;
        activity.tmpSurahIndex = cSurahIndex;
        updateNavigateFragmentIndex(cPageIndex, cSurahIndex, cJuzaaIndex);
    }

    /**
     * Runs when a page load yields no tokens. It shows a time-out error. If an earlier page was
     * shown and saved, it restores that position without reloading, and the views already on
     * screen stay. Only when nothing was shown yet does it fall back to page 1, surah 1, juzaa 1
     * and load that page. If that load also fails, the tmp fields already hold page 1, so no
     * further reload starts.
     */
    private void goToFirstPage() {
        new ErrorAlert().show(activity, resources, resources.getString(R.string.connection_timed_out));
        //اذا لم يحدث التهيئة من قبل
        //يا تروح للي كان فيه ادا كان في
        //يا للأول ادا لم يديخل للمصحف اصلا
        if (activity.tmpPageIndex != 0 && activity.tmpJuzaaIndex != 0 && activity.tmpSurahIndex != 0) {
            activity.cPageIndex = activity.tmpPageIndex;
            activity.cSurahIndex = activity.tmpSurahIndex;
            activity.cJuzaaIndex = activity.tmpJuzaaIndex;
        } else {
            activity.cPageIndex = 1;
            activity.cSurahIndex = 1;
            activity.cJuzaaIndex = 1;
        }
        activity.cAyahFromIndex = 0;
        activity.cAyahToIndex = 0;
        activity.cTokenFromIndex = 0;
        activity.cTokenToIndex = 0;
        activity.autoSurahIndex = 0;
        activity.autoAyahFromIndex = 0;
        activity.autoAyahToIndex = 0;
        updateSharedPreferencesIOSurah(activity.cPageIndex, activity.cSurahIndex, activity.cJuzaaIndex);
        if (activity.tmpPageIndex == 0 || activity.tmpJuzaaIndex == 0 || activity.tmpSurahIndex == 0) {
            changePage(activity.cPageIndex);
        }
    }

    //  ========================== Listeners ==========================
    // Touch Page Controller
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Gestures go to the page detector only while the drawer is closed and the playback bar is
        // hidden. The event is always passed on to normal view handling as well.
        if (!drawerLayout.isDrawerOpen(GravityCompat.START)
                && !mianLayoutNavigationBarTwo.isShown()) {
            detector.onTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);

    }

    /**
     * Ignored while the drawer is open or playback runs. Direction codes 1 and 2 toggle the
     * meaning popups, in portrait only; 3 goes back a page and 4 goes forward.
     */
    @Override
    public void onSwipe(int direction) {
        Log.e("###MUSHAF", "onSwipe");
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            return;
        }
        if (isRunningService()) {
            return;
        }
        switch (direction) {
            case 1:
                if (!activity.isLandscape) showOrHideMeeningUI();
                break;
            case 2:
                if (!activity.isLandscape) showOrHideMeeningUI();
                break;
            case 3:
                previousPage();
                break;
            case 4:
                nextPage();
                break;
        }
    }

    @Override
    public void onDoubleTap() {
        Log.e("###MUSHAF", "onDoubleTap");
    }

    @Override
    public void onSingleTap() {
        Log.e("###MUSHAF", "onSingleTap");
    }

    /**
     * Stops at page 1. The surah and juzaa are zeroed so that showPage takes the first surah on
     * the new page and looks the juzaa up from its page range.
     */
    private synchronized void previousPage() {
        if (activity.cPageIndex > 1) {
            activity.cPageIndex = activity.cPageIndex - 1;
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
     * Stops at QURAN_PAGES_SIZE; otherwise it resets the same fields as previousPage. nextPlayer
     * calls it when playback carries on to the next page.
     */
    private synchronized void nextPage() {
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
     * Verse range chosen by touch. The token range is cleared so no search highlight applies, and
     * latestAcceptedAyahFromIndex is updated because startupService starts from it.
     */
    @Override
    public void onStopTrackingVersesTouch(int surahIndex, int ayahFromIndex, int ayahToIndex) {
        Log.e("###MUSHAF", "--onStopTrackingVersesTouch, surahIndex: " + surahIndex + " ayahFromIndex: " + ayahFromIndex + " ayahToIndex: " + ayahToIndex);
        activity.cSurahIndex = surahIndex;
        activity.cAyahFromIndex = ayahFromIndex;
        activity.cAyahToIndex = ayahToIndex;
        activity.cTokenFromIndex = 0;
        activity.cTokenToIndex = 0;
        activity.latestAcceptedAyahFromIndex = ayahFromIndex;
        updateSharedPreferencesIOSurah(activity.cPageIndex, activity.cSurahIndex, activity.cJuzaaIndex);
    }


    /**
     * Logs the whole selection and playback state under one label, for tracing.
     */
    private void toPrint(String name) {
        Log.e("###MUSHAF", "******************************:   "
                + name +
                "\n ******************************"
                + "\n ******************************"
                + "\n ******************************"
                + "\n ******************************"
                + "\n  cPageIndex: "
                + activity.cPageIndex + " cSurahIndex: "
                + activity.cSurahIndex
                + "\n cAyahFromIndex: " +
                activity.cAyahFromIndex + " cAyahToIndex: "
                + activity.cAyahToIndex + " cTokenFromIndex: "
                + activity.cTokenFromIndex + " cTokenToIndex: "
                + activity.cTokenToIndex +
                "\n latestAcceptedAyahFromIndex: "
                + activity.latestAcceptedAyahFromIndex + " actualAyahIndex: "
                + activity.actualAyahIndex + " currentAyahIndex: "
                + activity.currentAyahIndex + "\n cJuzaaIndex: "
                + activity.cJuzaaIndex
                + "\n autoSurahIndex: " +
                activity.autoSurahIndex + " autoAyahFromIndex: "
                + activity.autoAyahFromIndex + " autoAyahToIndex: "
                + activity.autoAyahToIndex
                + "\n ******************************"
                + "\n ****************************** isForceStop: "
                + activity.isForceStop + "\n countResult: " + activity.countResult
                + " countStop: " + activity.countStop + " isLastItem: "
                + activity.isLastItem + " showVerse: " + activity.showVerse
                + " cAyahFromIndex: " + activity.cAyahFromIndex);
    }

    /**
     * Flips the popups on or off and reapplies everything that depends on that mode.
     */
    private void showOrHideMeeningUI() {
        activity.isShowMenning = !isShowMenning;
        updateMeeningTafseerUI();
    }

    /**
     * With popups on, touch tracking stops and the selection resets to the page's auto range, so
     * playback covers the whole surah section on the page. With popups off, tracking restarts so
     * verses can be picked by touch. Both paths return to bar one and reapply verse shading.
     */
    private void updateMeeningTafseerUI() {
        if (activity.isShowMenning) {
            touchTokenFilter.trackingTokens(activity, context, activity.tokenImageViews, false);
            touchTokenFilter.setTracking(false);
            new Popup().meaning(activity, activity.tokenImageViews, true, resources);
            new Popup().tafsser(activity, activity.tokenImageViews, true, resources);
            Log.e("@updateMeeningTafseerUI", "autoSurahIndex: " + activity.autoSurahIndex + " autoAyahFromIndex: " + activity.autoAyahFromIndex + " autoAyahToIndex: " + activity.autoAyahToIndex);
            activity.cSurahIndex = activity.autoSurahIndex;
            activity.cAyahFromIndex = activity.autoAyahFromIndex;
            activity.cAyahToIndex = activity.autoAyahToIndex;
            activity.latestAcceptedAyahFromIndex = activity.cAyahFromIndex;
            showBarDownOne();
        } else {
            new Popup().meaning(activity, activity.tokenImageViews, false, resources);
            new Popup().tafsser(activity, activity.tokenImageViews, false, resources);
            touchTokenFilter.trackingTokens(activity, context, activity.tokenImageViews, true);
            touchTokenFilter.setTracking(true);
            showBarDownOne();
        }
        new ColorizeVerses().verseAlphaDarkAndFToken(activity.tokenImageViews);

    }

    /**
     * Playback counts as running while the second nav bar is shown; isShown also requires its
     * ancestors to be visible. The bars are switched in posted runnables, so the result changes
     * only after those run.
     */
    private boolean isRunningService() {
        if (mianLayoutNavigationBarTwo == null)
            return false;
        else
            return mianLayoutNavigationBarTwo.isShown();
    }

    /**
     * Starts a playback run. It resets the flags and begins from latestAcceptedAyahFromIndex; a
     * missing surah or a zero at either end of the range aborts with an error. Otherwise the rest
     * happens on a new thread: verse downloads start, the waiting dialog shows, the playback bar
     * appears, the range's verses are shaded, and startService plays the first verse.
     */
    private void startupService() {
        activity.isForceStop = false;
        activity.isPlaying = false;
        activity.isPausePlayer = false;
        activity.isAutoStartup = false;
        activity.isLastItem = false;
        activity.showVerse = false;
        activity.isDisableButton = false;
        activity.cAyahFromIndex = latestAcceptedAyahFromIndex;

        toPrint("00.startupService");

        if (activity.cSurahIndex == 0 || activity.cAyahToIndex == 0 || activity.cAyahFromIndex == 0) {
            new AppAnalytics().sendCurrentAction(activity, context, "Mus-haf", "Error Memorization mode", "Error: select_ayat_first");
            new ErrorAlert().show(activity, resources, resources.getString(R.string.select_ayat_first));
            return;
        } else {
            // If popups are on, this replaces the range just checked with the page's auto range
            // before playback begins.
            updateMeeningTafseerUI();
            new Thread() {
                public void run() {
                    touchTokenFilter.setTracking(false);
                    setEnableImageViews(false);
                    toPrint("01.downloadMp3");
                    if (activity.downloadMp3Thread != null)
                        activity.downloadMp3Thread.cancel(true);
                    activity.downloadMp3Thread = new DownloadMp3Thread(context);
                    if (Build.VERSION.SDK_INT >= 11) {
                        activity.downloadMp3Thread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        activity.downloadMp3Thread.execute();
                    }
                    if (activity.wDialog != null) {
                        activity.wDialog.loading();
                    }

                    // Waits 2 s when the range starts at the page's first token. tokenImageViews
                    // must hold at least one entry at this point.
                    TokenBean tknBean = activity.tokenImageViews.get(0).getTokenBean();
                    if (tknBean != null && (tknBean.getSurahIndex() == activity.cSurahIndex && tknBean.getAyahIndex() == activity.cAyahFromIndex)) {
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // showBarDownTwo is posted, so isRunningService turns true only once the UI
                    // thread runs it.
                    showBarDownTwo();
                    new ColorizeVerses().versesAlphaLightAndBlack(activity.tokenImageViews);
                    toPrint("02.startService");

                    // Any exception or out-of-memory error while starting the first verse ends the
                    // run through killService.
                    try {
                        startService(null, null, null, activity.cSurahIndex, activity.cAyahFromIndex, activity.cPageIndex);
                    } catch (OutOfMemoryError e) {
                        killService();
                    } catch (Exception ee) {
                        killService();
                    }
                }
            }.start();
        }
    }

    /**
     * Plays one verse on its own thread. It stops any clip that is playing, records
     * currentAyahIndex, lightens the neighbouring verses that fall inside the range, and asks the
     * player to load the verse. onMp3Duration later starts playback.
     */
    private void startService(String fileMp3,
                              String reciterId,
                              String pageLang,
                              int surahIndex,
                              int currentAyahIndex,
                              int pageIndex) {
        new Thread() {
            public void run() {
                if (activity.isForceStop) {
                    killService();
                } else {
                    if (activity.player != null && activity.player.isPlaying()) {
                        activity.player.kill();
                    }
                    activity.currentAyahIndex = currentAyahIndex;
                    Log.e("###MUSHAF", "starService ?? surahIndex: " + surahIndex + " ayahIndex: " + currentAyahIndex + " pageIndex: " + pageIndex + " reciterId: " + activity.reciterId);
                    // Only neighbours inside cAyahFromIndex..cAyahToIndex are lightened. For range
                    // 3 to 7 and verse 3, verse 4 is lightened but verse 2 is not.
                    if (activity.cAyahFromIndex <= (currentAyahIndex - 1)) {
                        new ColorizeVerses().verseAlphaLight(activity.cSurahIndex, currentAyahIndex - 1, currentAyahIndex - 1, activity.tokenImageViews);
                    }
                    if (activity.cAyahToIndex >= (currentAyahIndex + 1)) {
                        new ColorizeVerses().verseAlphaLight(activity.cSurahIndex, currentAyahIndex + 1, currentAyahIndex + 1, activity.tokenImageViews);
                    }
                    player.initPlayerVerseByReciter(context, surahIndex, currentAyahIndex);
                    // nextBtn is disabled on the first verse and previousBtn on the last. This
                    // matches the handlers: nextBtn steps back and previousBtn steps forward.
                    if (activity.currentAyahIndex == activity.cAyahFromIndex)
                        setNextPlayerBtn(false);
                    else
                        setNextPlayerBtn(true);
                    if (activity.currentAyahIndex == activity.cAyahToIndex)
                        setPreviousPlayerBtn(false);
                    else
                        setPreviousPlayerBtn(true);
                }
            }
        }.start();
    }

    /**
     * Ends playback and returns to browse mode. It sets isForceStop so worker threads and the
     * download loop stop, restores tracking and the token views, clears the playback flags,
     * darkens the range, shows bar one, and reapplies the popup mode. It resets isAutoStartup, so
     * callers that want playback to continue set it afterwards.
     */
    private void killService() {
        activity.isForceStop = true;
        if (player != null) {
            player.kill();
        }
        touchTokenFilter.setTracking(activity.isShowMenning ? false : true);
        setEnableImageViews(true);
        activity.isPlaying = false;
        activity.isPausePlayer = false;
        activity.isAutoStartup = false;
        activity.isDisableButton = false;
        new ColorizeVerses().verseAlphaDark(activity.cSurahIndex, activity.cAyahFromIndex, activity.cAyahToIndex, activity.tokenImageViews);
        // The icon change is posted because killService is also called from worker threads.
        mainLayoutQuranPage.post(new Runnable() {
            public void run() {
                micBtn.setImageResource(R.mipmap.ic_play);
                micBtn.setTag(R.mipmap.ic_play);
                previousBtn.setVisibility(View.VISIBLE);
                nextBtn.setVisibility(View.VISIBLE);
            }
        });
        showBarDownOne();
        if (activity.isLandscape)
            updateMeeningTafseerUI();
        else
            updateMeeningTafseerUI();
    }

    private void stopService() {
        if (player != null) {
            player.stop();
        }
    }

    @Override
    public void onMp3CurrentPosition(int currentPosition) {
    }

    /**
     * A verse has started playing. The waiting dialog closes, the play button turns into pause,
     * and the current verse is darkened as the one being recited.
     */
    @Override
    public void onMp3StartPlayer() {
        if (activity.wDialog != null) activity.wDialog.hide();
        Log.e("###MUSHAF", "--onMp3StartPlayer");
        activity.isPlaying = true;
        mainLayoutQuranPage.post(new Runnable() {
            public void run() {
                playBtn.setImageResource(R.mipmap.ic_pause);
                playBtn.setTag(R.mipmap.ic_pause);
                new ColorizeVerses().verseAlphaDark(activity.cSurahIndex, activity.currentAyahIndex, activity.currentAyahIndex, activity.tokenImageViews);
                activity.showVerse = true;
            }
        });
    }

    /**
     * Clears showVerse and starts playback on the UI thread once the clip's duration is reported.
     */
    @Override
    public void onMp3Duration(int duration) {
        Log.e("###MUSHAF", "--onMp3Duration: " + duration);
        activity.showVerse = false;
        runOnUiThread(new Runnable() {
            public void run() {
                if (player != null) {
                    player.play();
                }
            }
        });
    }

    /**
     * Prev/next are hidden while paused and shown again by onMp3ResumePlayer. The play icon and
     * tag let the play button's next click resume.
     */
    @Override
    public void onMp3PausePlayer() {
        Log.e("###MUSHAF", "--onMp3PausePlayer");
        activity.isPlaying = false;
        activity.isPausePlayer = true;
        playBtn.post(new Runnable() {
            public void run() {
                playBtn.setImageResource(R.mipmap.ic_play);
                playBtn.setTag(R.mipmap.ic_play);
                previousBtn.setVisibility(View.GONE);
                nextBtn.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onMp3ResumePlayer() {
        Log.e("###MUSHAF", "--onMp3ResumePlayer");
        activity.isPlaying = true;
        activity.isPausePlayer = false;
        playBtn.post(new Runnable() {
            public void run() {
                playBtn.setImageResource(R.mipmap.ic_pause);
                playBtn.setTag(R.mipmap.ic_pause);
                previousBtn.setVisibility(View.VISIBLE);
                nextBtn.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Each finished verse moves on through nextPlayer unless a stop was requested.
     */
    @Override
    public void onMp3EndPlayer() {
        Log.e("###MUSHAF", "--onMp3EndPlayer");
        if (activity.wDialog != null) activity.wDialog.hide();
        if (activity.isForceStop) {
            return;
        } else {
            activity.isPlaying = false;
            nextPlayer();
        }
    }

    /**
     * Stops the run, shows the connection error and records it.
     */
    @Override
    public void onMp3ErrorPlayer(String log) {
        Log.e("###MUSHAF", "--onMp3ErrorPlayer: " + log);
        if (activity.wDialog != null) activity.wDialog.hide();
        activity.isForceStop = true;
        killService();
        new ErrorAlert().show(activity, resources, resources.getString(R.string.interent_error_body_value));
        new AppAnalytics().sendCurrentAction(activity, context, "Mus-haf", "Error Memorization mode", "Error: mp3 interent_error");
    }

    /**
     * Decides what follows a finished verse. Inside the range, it plays the next verse. At the end
     * of the range it compares against the last token on the page and the token that follows the
     * current verse's first token. If more of the same surah follows on the page, the run ends. If
     * the verse was the page's last and this is not the last page, playback continues on the next
     * page. If the next token starts the following surah, and this is not surah 114, playback
     * continues with that surah. Otherwise the run ends.
     */
    private void nextPlayer() {
        if (activity.isForceStop) {
            return;
        }
        if (activity.cSurahIndex != 0 && !activity.isForceStop) {
            /******نفس السورة و مازال يوجد المزيد من آيات لنفس الصورة******/
            if ((activity.currentAyahIndex + 1) <= activity.cAyahToIndex) {
                try {
                    startService(null, null, null, activity.cSurahIndex, activity.currentAyahIndex + 1, activity.cPageIndex);
                } catch (OutOfMemoryError e) {
                    killService();
                } catch (Exception ee) {
                    killService();
                }
                return;
            }
            if (activity.tokenImageViews == null) {
                killService();
            } else {
                //خذل اخر رمز من اخر صورة رمزية
                TokenBean tknBean = activity.tokenImageViews.get(activity.tokenImageViews.size() - 1).getTokenBean();

                TokenBean tokesnBestNextBean = getNextBean();
                // Example: range 3 to 7 of a surah whose verses on this page run to 9. After verse
                // 7 the next token is still that surah and the page's last token is verse 9, so
                // the run ends here.
                if (tokesnBestNextBean != null && tokesnBestNextBean.getSurahIndex()== activity.cSurahIndex &&
                        tknBean.getAyahIndex() > activity.currentAyahIndex){
                    Log.e("###MUSHAF", "-- killService Same Surah but not latest verse");
                    killService();
                }else
                if ((activity.cPageIndex != SysConstants.QURAN_PAGES_SIZE)
                        && ((tknBean != null && activity.cSurahIndex == tknBean.getSurahIndex() && activity.currentAyahIndex == tknBean.getAyahIndex()))) {
                    Log.e("###MUSHAF", "-- killService next Page");
                    killService();

                    new AppAnalytics().sendCurrentAction(activity, context, "Mus-haf", "Session Successfully", "surah: " + activity.cSurahIndex + " " + "ayah: " + activity.cAyahFromIndex + "-" + activity.cAyahToIndex);

                    // Set after killService, which clears it. The zoomInScale pass for the new
                    // page then calls startupService.
                    activity.isAutoStartup = true;
                    nextPage();
                }else{
                    if ((activity.cSurahIndex == 114)
                            || !((tokesnBestNextBean != null) &&(tokesnBestNextBean.getSurahIndex()== activity.cSurahIndex+1))) {
                        killService();
                        new AppAnalytics().sendCurrentAction(activity, context, "Mus-haf", "Session Successfully", "surah: " + activity.cSurahIndex + " " + "ayah: " + activity.cAyahFromIndex + "-" + activity.cAyahToIndex);
                    } else {
                        Log.e("###MUSHAF", "-- killService next Surah");
                        killService();
                        new AppAnalytics().sendCurrentAction(activity, context, "Mus-haf", "Session Successfully", "surah: " + activity.cSurahIndex + " " + "ayah: " + activity.cAyahFromIndex + "-" + activity.cAyahToIndex);

                        // Same order as for the next page. nextSurah stays on this page and takes
                        // the next surah's verses from the cached tokens.
                        activity.isAutoStartup = true;
                        nextSurah(activity.cPageIndex, activity.cSurahIndex + 1, activity.cJuzaaIndex);
                    }
                }
            }
        }
    }

    /**
     * Switches the selection to another surah on the page already loaded, without reloading. After
     * saving the position it posts a pass over the cached TempDataBase tokens. That pass sets the
     * auto range to the surah's first and last verse on the page, copies it into the current
     * range, restarts tracking and popups, and starts playback again if isAutoStartup is set.
     */
    private void nextSurah(int pageIndex, int surahIndex, int juzaaIndex) {
        Log.e("###MUSHAF", "--nextSurah >> pageIndex: " + pageIndex + " surahIndex: " + surahIndex + " juzaaIndex: " + juzaaIndex);
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        activity.cPageIndex = pageIndex;
        activity.cSurahIndex = surahIndex;
        activity.cJuzaaIndex = juzaaIndex;
        activity.cAyahFromIndex = 0;
        activity.cAyahToIndex = 0;
        activity.cTokenFromIndex = 0;
        activity.cTokenToIndex = 0;
        activity.autoSurahIndex = 0;
        activity.autoAyahFromIndex = 0;
        activity.autoAyahToIndex = 0;
        updateSharedPreferencesIOSurah(pageIndex, surahIndex, juzaaIndex);

        mainLayoutQuranPage.post(new Runnable() {
            public void run() {
                synchronized (this) {
                    activity.autoSurahIndex = 0;
                    activity.autoAyahFromIndex = 0;
                    activity.autoAyahToIndex = 0;
                    activity.latestAcceptedAyahFromIndex = 0;
                    ArrayList<TokenBean> tBeans = TempDataBase.getTokenBeans();
                    touchTokenFilter.setTracking(false);
                    // Example: on a page with surah 1 verses 5 to 7 followed by surah 2 verses 1
                    // to 3, asking for surah 2 gives the range 1 to 3.
                    for (int i = 0; i < tBeans.size(); i++) {
                        TokenBean oBean = tBeans.get(i);
                        if ((activity.cSurahIndex != 0 && activity.cSurahIndex == oBean.getSurahIndex() && activity.autoSurahIndex == 0) ||
                                (activity.cSurahIndex == 0 && activity.autoSurahIndex == 0)) {
                            activity.cSurahIndex = oBean.getSurahIndex();
                            activity.autoSurahIndex = oBean.getSurahIndex();
                            activity.autoAyahFromIndex = oBean.getAyahIndex();
                            activity.autoAyahToIndex = oBean.getAyahIndex();
                        }
                        if (activity.autoSurahIndex != 0 && activity.autoSurahIndex == oBean.getSurahIndex()) {
                            activity.autoAyahToIndex = oBean.getAyahIndex();
                        }
                    }
                    activity.cSurahIndex = activity.autoSurahIndex;
                    activity.cAyahFromIndex = activity.autoAyahFromIndex;
                    activity.cAyahToIndex = activity.autoAyahToIndex;
                    activity.latestAcceptedAyahFromIndex = activity.cAyahFromIndex;
                    touchTokenFilter.trackingTokens(activity, context, activity.tokenImageViews, true);
                    updateMeeningTafseerUI();
                    touchTokenFilter.setTracking(activity.isShowMenning ? false : true);
                    setEnableImageViews(true);
                    if (activity.isAutoStartup) {
                        new AppAnalytics().sendCurrentAction(activity, context, "Mus-haf", "Btn 'Auto Play Memorization mode'",
                                "surah: " + activity.cSurahIndex + " " + "ayah: " + activity.cAyahFromIndex + "-" + activity.cAyahToIndex);
                        startupService();
                    }
                }
            }
        });
    }

    /**
     * Finds the bean with token index 0 for the current surah and verse and returns the bean right
     * after it in page order. Returns null when the list is missing, when no such bean exists, or
     * when it is the last bean.
     */
    private TokenBean getNextBean() {
        if (activity.tokenImageViews == null) return null;
        else {
            for (int i = 0; i < activity.tokenImageViews.size(); i++) {
                TokenBean tknBean = activity.tokenImageViews.get(i).getTokenBean();
                if (tknBean.getTokenIndex() == 0 && (tknBean.getSurahIndex() == activity.cSurahIndex && tknBean.getAyahIndex() == activity.currentAyahIndex)) {
                    if (++i < activity.tokenImageViews.size()) {
                        return activity.tokenImageViews.get(i).getTokenBean();
                    } else return null;
                }
            }
            return null;
        }
    }
    /**
     * Steps to the following verse when it is inside the range, and re-enables the prev/next
     * buttons one second later on a separate thread. With no active run (surah 0 or stopped) it
     * does nothing, and isDisableButton stays set until startupService or killService clears it.
     */
    private void nextVersePlayer() {
        if (activity.cSurahIndex != 0 && !activity.isForceStop) {
            /******نفس السورة و مازال يوجد المزيد من آيات لنفس الصورة******/
            if ((activity.currentAyahIndex + 1) <= activity.cAyahToIndex) {
                try {
                    startService(null, null, null, activity.cSurahIndex, activity.currentAyahIndex + 1, activity.cPageIndex);
                } catch (OutOfMemoryError e) {
                    killService();
                } catch (Exception ee) {
                    killService();
                }
            }
            new Thread() {
                public void run() {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    activity.isDisableButton = false;
                }
            }.start();
        }
    }

    /**
     * Mirrors nextVersePlayer, going back one verse but not below cAyahFromIndex.
     */
    private void previousVersePlayer() {
        if (activity.cSurahIndex != 0 && !activity.isForceStop) {
            if ((activity.currentAyahIndex - 1) >= activity.cAyahFromIndex) {
                try {
                    startService(null, null, null, activity.cSurahIndex, activity.currentAyahIndex - 1, activity.cPageIndex);
                } catch (OutOfMemoryError e) {
                    killService();
                } catch (Exception ee) {
                    killService();
                }
            }
            new Thread() {
                public void run() {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    activity.isDisableButton = false;
                }
            }.start();
        }
    }

    /**
     * Loads one page off the UI thread while a modal progress dialog covers the screen, and
     * isLoadingPage records that the load is in flight. onPostExecute reads the page's tokens and
     * background from TempDataBase, not from the loaders' return values, to draw the page or to
     * fall back through goToFirstPage.
     */
    private class QuranPageThread extends AsyncTask<String, Void, String> {
        private final Context mContext;
        private ProgressDialog pDialog;

        public QuranPageThread(Context context) {
            super();
            this.mContext = context;
        }

        @Override
        public void onPreExecute() {
            Log.e("###MUSHAF", "-- onPreExecute QuranPageThread");
            pDialog = new ProgressDialog(activity, R.style.progress_dialog_lang_style);
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.setIndeterminateDrawable(ContextCompat.getDrawable(context, R.drawable.progress_dialog_lang_drawable));
            pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            // If the dialog cannot be shown, for example when the window token is gone, the whole
            // load is cancelled.
            try {
                if (!activity.isFinishing()) pDialog.show();
            } catch (WindowManager.BadTokenException ex) {
                this.cancel(true);
            } catch (Exception ex) {
                this.cancel(true);
            }
            activity.isLoadingPage = true;
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... imgIndexs) {
            Log.e("###MUSHAF", "-- doInBackground QuranPageThreadPageIndex: " + imgIndexs[0]);
            Log.e("###MUSHAF", "-- doInBackground QuranPageThread Download Quran Page and Tokens Imgs");
            int pageIndex = Integer.parseInt("" + imgIndexs[0]);
            AssetManager assetManager = mContext.getAssets();

            // The previous page's tafseer and meaning beans are cleared first. Errors while
            // loading them are caught, so they do not stop the background and tokens from loading.
            TempDataBase.setTafseerBeans(new ArrayList<TafseerBean>());
            TempDataBase.setSemanticsBeans(new ArrayList<SemanticsBean>());
            try{
                new LoadingMeaning().loading(mContext, pageIndex);
                new LoadingTafseer().loading(mContext, pageIndex);
            } catch (Exception e){}


            Bitmap tmpBackground = new LoadingBackground().setTempBackground(mContext, assetManager, pageIndex);

            final ArrayList<TokenBean> tmpTokens = new LoadingTokens().setTmpTokens(mContext, assetManager, pageIndex);
            // cPageIndex changes only when both the background and the tokens loaded.
            if (tmpBackground != null && tmpTokens != null && tmpTokens.size() > 0) {
                activity.cPageIndex = pageIndex;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("###MUSHAF", "-- onPostExecute QuranPageThread");
            Log.e("###MUSHAF", "-- onPostExecute QuranPageThread Update Quran Page and Tokens UI");

            ArrayList<TokenBean> tokenBeans = TempDataBase.getTokenBeans();
            Bitmap background = TempDataBase.getBackground();
            // No tokens means the load failed, which goToFirstPage handles. The dialog is
            // dismissed only while the activity is not finishing.
            if (tokenBeans != null && tokenBeans.size() > 0) {
                showPage(activity.cPageIndex, tokenBeans, background);
            } else {
                goToFirstPage();
            }
            if (mContext != null) {
                if (pDialog != null && pDialog.isShowing()) {
                    if (!activity.isFinishing()) {
                        try {
                            pDialog.dismiss();
                        } catch (IllegalArgumentException ignore) {
                        }
                    }
                }
            }
            activity.isLoadingPage = false;
        }

        /**
         * Runs instead of onPostExecute after cancel(true), so the dialog and the loading flag are
         * tidied here as well.
         */
        @Override
        protected void onCancelled() {
            if (mContext != null) {
                if (pDialog != null && pDialog.isShowing()) {
                    if (!activity.isFinishing()) {
                        try {
                            pDialog.dismiss();
                        } catch (IllegalArgumentException ignore) {
                        }
                    }
                }
            }
            activity.isLoadingPage = false;
            super.onCancelled();
        }
    }

    /**
     * Browse mode: shows the reader bar and hides the playback bar, which makes isRunningService
     * false once this runs. The mic icon and tag reset to play.
     */
    private void showBarDownOne() {
        mainLayoutQuranPage.post(new Runnable() {
            public void run() {
                mianLayoutNavigationBarOne.setVisibility(View.VISIBLE);
                mianLayoutNavigationBarTwo.setVisibility(View.GONE);
                micBtn.setImageResource(R.mipmap.ic_play);
                micBtn.setTag(R.mipmap.ic_play);
            }
        });
    }

    /**
     * Playback mode, the reverse of showBarDownOne. The play button starts on the play icon and
     * tag until onMp3StartPlayer switches it to pause.
     */
    private void showBarDownTwo() {
        mainLayoutQuranPage.post(new Runnable() {
            public void run() {
                mianLayoutNavigationBarOne.setVisibility(View.GONE);
                mianLayoutNavigationBarTwo.setVisibility(View.VISIBLE);
                playBtn.setImageResource(R.mipmap.ic_play);
                playBtn.setTag(R.mipmap.ic_play);
            }
        });
    }

    //  ==================start btn icon handle====================
    private void setPreviousPlayerBtn(final boolean enable) {
        // Tints the button brown_dark when enabled and white when disabled. The change is posted
        // because startService calls this from a worker thread.
        previousBtn.post(new Runnable() {
            public void run() {
                previousBtn.setEnabled(enable);
                if (enable) {
                    previousBtn.setColorFilter(ContextCompat.getColor(context, R.color.brown_dark));
                } else {
                    previousBtn.setColorFilter(ContextCompat.getColor(context, R.color.white));
                }
            }
        });
    }

    private void setNextPlayerBtn(final boolean enable) {
        nextBtn.post(new Runnable() {
            public void run() {
                nextBtn.setEnabled(enable);
                if (enable) {
                    nextBtn.setColorFilter(ContextCompat.getColor(context, R.color.brown_dark));
                } else {
                    nextBtn.setColorFilter(ContextCompat.getColor(context, R.color.white));
                }
            }
        });
    }
    //  ==================end btn icon handle====================

    private class DownloadMp3Thread extends AsyncTask<Void, Void, String> {
        /**
         * Downloads the range's verse audio into the app's reciters folder, one verse at a time
         * from cAyahFromIndex to cAyahToIndex, reading the live selection fields as it goes.
         * startupService starts it alongside playback.
         */
        private final Context mContext;


        public DownloadMp3Thread(Context context) {
            super();
            this.mContext = context;
        }

        @Override
        public void onPreExecute() {
            Log.e("###MUSHAF", "-- onPreExecute DownloadMp3Thread");
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            Log.e("###MUSHAF", "-- doInBackground DownloadMp3Thread Update Juzaa Data");

            // Creates the audio folder first so the writes below have a place to go.
            new FileIO().mkdirs(context, "" + "/Android/data/com.melvilix.android/data/audio/reciters");
            Log.e("@mkdirs", "" + IO_Environment.getAppDirectory(context).concat("/Android/data/com.melvilix.android/data/audio/reciters"));

            byte[] dataAudio = null;
            String fileName = "";
            String filePth = "";
            String fileUrl = "";
            for (int vI = activity.cAyahFromIndex ; vI <= activity.cAyahToIndex; vI++) {
                if (!activity.isForceStop) {
                    // File name: "10", then the surah and the verse each padded to three digits
                    // with US digits, a dash, the reciter id and ".mp3". Example: surah 2, verse 5
                    // gives "10002005-" followed by the reciter id and ".mp3".
                    fileName = "10" + new DecimalFormat("000", new DecimalFormatSymbols(Locale.US)).format(activity.cSurahIndex) + new DecimalFormat("000", new DecimalFormatSymbols(Locale.US)).format(vI) + "-" + activity.reciterId + ".mp3";
                    fileUrl = SysConstants.VERSE_MP3_URL(activity.cSurahIndex, vI, activity.reciterId);
                    dataAudio = new DataOnline().getUrl(fileUrl);
                } else {
                    break;
                }
                // isForceStop is checked before and after each fetch and write, so killService
                // stops the loop within one file.
                if (activity.isForceStop) break;
                // A fetch that returns no data skips that verse, and the loop carries on with the
                // next one.
                if (dataAudio != null) {
                    filePth = "/Android/data/com.melvilix.android/data/audio/reciters".concat("/" + fileName);
                    Log.e("@write", dataAudio.length + "   " + filePth);
                    new FileIO().write(mContext, dataAudio, filePth);
                }
                if (activity.isForceStop) break;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("###MUSHAF", "-- onPostExecute DownloadMp3Thread Update Juzaa UI");
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }
}
