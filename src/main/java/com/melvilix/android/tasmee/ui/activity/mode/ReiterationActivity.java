/*
 * Runs a listen-then-recite session: a Quran page is drawn as a background bitmap with one image
 * view per token, the user picks an ayah range by touch, and for each ayah the reciter's MP3 plays
 * and then a Recognizer listens to the user. changePage runs QuranPageThread, which fills
 * TempDataBase; showPage and zoomInScale then build and scale the token views. The mic button
 * calls startupRecognizer, and each ayah passes through startService, the MP3Player callbacks and
 * the Recognizer callbacks until countStop and countResult reach the range size. killService ends
 * a session, and isForceStop makes late callbacks return early.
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
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Looper;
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
import com.android.eqra.fobeid.io.bean.TokenBean;
import com.android.eqra.fobeid.io.bean.TokenDuration;
import com.android.eqra.fobeid.io.bean.TokenImageView;
import com.android.eqra.fobeid.io.bean.UserBean;
import com.android.eqra.fobeid.io.bean.VerseDuration;
import com.android.eqra.fobeid.io.tmp.PrepareTempDataBase;
import com.android.eqra.fobeid.io.tmp.SharedPreferencesIO;
import com.android.eqra.fobeid.io.tmp.TempDataBase;
import com.android.eqra.fobeid.recognition.audio.MP3Player;
import com.android.eqra.fobeid.recognition.audio.SoundUtil;
import com.android.eqra.fobeid.recognition.pocket.socket.Recognizer;
import com.android.eqra.fobeid.recognition.pocket.util.RecognizerTypes;
import com.android.eqra.fobeid.recognition.pocket.util.URLBean;
import com.android.eqra.fobeid.ui.alert.ErrorAlert;
import com.android.eqra.fobeid.ui.alert.RegisterAskAlert;
import com.android.eqra.fobeid.ui.alert.WaitingDialog;
import com.android.eqra.fobeid.ui.fragment.IndexFragment;
import com.android.eqra.fobeid.ui.image.controller.Popup;
import com.android.eqra.fobeid.ui.image.io.LoadingBackground;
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

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides being the screen, the activity is the listener for every helper it creates.
 * IndexFragment reports page picks from the drawer, TouchScreenFilter reports swipes,
 * TouchTokenFilter reports ayah ranges selected on the page, and RegisterAskAlert reports the
 * register choice. MP3Player and Recognizer report playback and recognition events, and together
 * these drive the per-ayah loop.
 */
public class ReiterationActivity extends AppCompatActivity implements IndexFragment.OnStopTrackingNavigatePage, TouchScreenFilter.TouchScreenFilterListener,
        TouchTokenFilter.OnStopTrackingVersesTouch, RegisterAskAlert.RegisterAskAlertListener, MP3Player.MP3PlayerListener, Recognizer.RecognizerListener {
    private static final String TAG = "###REITERATION";
    /**
     * Static and assigned in onCreate, so every instance and every inner class reads the same
     * Resources; the same holds for the application context below, which onResume and the
     * background tasks use before any view work.
     */
    private static Resources resources;
    private static Context context;
    /**
     * Permission state is kept in statics so it survives between onRequestPermissionsResult, which
     * sets it, and the next onResume, which consumes it and clears it. neverAskPermission holds
     * the first permission that was refused with "don't ask again", and it is empty when there is
     * none.
     */
    private static String neverAskPermission = "";
    private static boolean isPermissionDenied = false;
    private static boolean isNeverAsk = false;

    /**
     * Handed back into PermissionUtils.goToSettings on each call and replaced by the dialog it
     * returns, so the same dialog reference is reused across resumes.
     */
    private static AlertDialog goToSettingsAlert;
    /**
     * Self reference assigned in onCreate; the anonymous runnables, threads and AsyncTasks reach
     * the shared state through it.
     */
    private ReiterationActivity activity;

    private Bundle bundle;

    /**
     * Key under which SharedPreferencesIO stores this screen's page, surah, juzaa and bookmark; it
     * is also passed to IndexFragment, the tutorial and the register screen.
     */
    private int activityMoedId = SysConstants.ACTIVITY_REITERATION_MODE_ID;

    private DrawerLayout drawerLayout;
    private AppCompatImageButton tutorialBtnActionBar;
    private AppCompatImageButton bookmarkBtn;
    private AppCompatTextView mainTitle;
    private RelativeLayout mainLayoutQuranPage;
    private RelativeLayout mianLayoutNavigationBar;
    private LinearLayoutCompat menuLayout;
    private AppCompatImageView menuBtn;
    private AppCompatImageView micBtn;
    private AppCompatSeekBar seekBar;
    private AppCompatTextView pageLabel;
    private AppCompatTextView juzaaLabel;
    private AppCompatTextView surahLabel;


    /**
     * The current selection. Zero means "not set" throughout: the bookmark button needs all three
     * page, juzaa and surah values non-zero, showPage picks the first surah on the page when
     * cSurahIndex is 0, and startupRecognizer refuses to start unless surah, first ayah and last
     * ayah are all non-zero.
     */
    private int cPageIndex;
    private int cJuzaaIndex;
    private int cSurahIndex;
    private int cAyahFromIndex;
    private int cAyahToIndex;
    /**
     * The token range comes only from a search launch; every other path sets both ends to 0, which
     * turns off search highlighting in showPage and colorizeSearchToknesList.
     */
    private int cTokenFromIndex;
    private int cTokenToIndex;

    private Typeface mFont;
    /**
     * The page background as loaded into TempDataBase. changeQuranBackground recolours it in
     * place, and its width and height decide the scale factors in zoomInScale and reZoomInScale.
     */
    private Bitmap quranBackground;
    /**
     * The container of token views built by showPage or reShowPage; the zoom methods place it
     * inside mainLayoutQuranPage and scale it.
     */
    private RelativeLayout imageTokens;
    /**
     * One entry per token, in the same order as the token beans, pairing the bean with its view
     * and black bitmap. ColorizeVerses, ColorizeTokens, Popup and TouchTokenFilter all read this
     * list to find views by surah, ayah and token.
     */
    private ArrayList<TokenImageView> tokenImageViews;

    private TouchScreenFilter detector;
    private MP3Player player;

    private RecognizerTypes recognizerTypes;
    private Recognizer currentRecognizerObj;

    /**
     * At most one task of each kind is kept: changePage and startupRecognizer cancel the previous
     * task before they start a new one.
     */
    private QuranPageThread quranPageThread;
    private DownloadMp3Thread downloadMp3Thread;

    private WaitingDialog wDialog;
    private IndexFragment indexFragment;

    /**
     * Last values written by updateSharedPreferencesIOSurah; goToFirstPage falls back to them when
     * a page fails to load.
     */
    private int tmpPageIndex;
    private int tmpSurahIndex;
    private int tmpJuzaaIndex;
    /**
     * Derived in showPage from the tokens on the page: the surah that gets selected and the first
     * and last ayah of that surah on the page. Navigation clears them so the next showPage derives
     * them again.
     */
    private int autoSurahIndex;
    private int autoAyahFromIndex;
    private int autoAyahToIndex;

    /**
     * Set by killService, the mic stop button, onBackPressed and onStop, and cleared only by the
     * mic start button and startupRecognizer. Every player and recognizer callback checks it so
     * that events arriving after a stop do not start the next ayah.
     */
    private boolean isForceStop;
    private boolean isPlaying;
    private boolean isLoadingPage;
    private boolean isRecognizing;
    /**
     * Set in onFinalResultRecognizer once countResult reaches the size of the range; the posted
     * final-result block then ends the session.
     */
    private boolean isLastItem;
    /**
     * Makes the whole-verse fallback in showToken run at most once per ayah; onMp3Duration clears
     * it for each new ayah.
     */
    private boolean showVerse;
    private boolean isLandscape;

    /**
     * Both counters run from 0 up to cAyahToIndex - cAyahFromIndex + 1, the number of ayahs in the
     * range. countResult counts final results and skipped ayahs, countStop counts recognizer
     * stops, and the session waits until they agree.
     */
    private int countResult;
    private int countStop;
    /**
     * currentAyahIndex is the ayah being played or recognized. latestAcceptedAyahFromIndex is
     * where the next session starts: a successful final result advances it, and a completed
     * session resets it to the first ayah of the range.
     */
    private int actualAyahIndex;
    private int currentAyahIndex;
    private int latestAcceptedAyahFromIndex;
    /**
     * Up to 30 seconds of waiting for outstanding final results after the last ayah's recognizer
     * has stopped.
     */
    private CountDownTimer timeOutFinalResult;

    /**
     * Verse durations for the current surah and ayah range, filtered from TempDataBase by
     * updateDurationsList.
     */
    private ArrayList<VerseDuration> verseDurationBeans;
    /**
     * Duration entry for the ayah now being recognized; it sets the length of the recognition
     * countdown.
     */
    private VerseDuration userVerseDurationBean;
    private UserBean userBean;
    /**
     * Built in onMp3Duration for the ayah being played; its duration holds the player's value
     * multiplied by 1000.
     */
    private VerseDuration playerVerseDurationBean;
    /**
     * Countdown that moves the seek bar during recognition and calls stopService when it ends.
     */
    private CountDownTimer timeOutRecitationDuration;
    /**
     * Read from preferences in reLoadValues; it selects the verse and token timing data and the
     * MP3 URLs and file names.
     */
    private String reciterId;
    /**
     * Rebuilds the page when the device is unlocked. onResume registers it only when no permission
     * is missing, and onDestroy unregisters it.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // ACTION_USER_PRESENT is the only action in the filter, so this check passes for every
            // broadcast that reaches the receiver.
            if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                refreshUI();
            }
        }
    };

    /**
     * Starts with an empty UserBean so the field is never null before reLoadValues replaces it
     * with the stored user.
     */
    public ReiterationActivity() {
        userBean = new UserBean();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        // Flags the stop first so that callbacks already in flight return early, then asks the
        // recognizer to stop and kills the recognizer and the player before the activity finishes.
        activity.isForceStop = true;
        stopService();
        killService();
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        Log.e(TAG, "-onStop");
        // Any move to the background ends a running session; a new one starts only from the mic
        // button.
        activity.isForceStop = true;
        killService();
        super.onStop();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        Log.e(TAG, "--onRetainCustomNonConfigurationInstance");
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.e(TAG, "--onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        refreshUI();
    }

    /**
     * Keeps only the night-mode bits (uiMode) of the requested override and takes everything else
     * from the base context, so the locale set in attachBaseContext is not replaced.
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

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with resources set to the locale saved in preferences, so every
        // string loaded by this activity uses that language; MultiDex is installed on the same
        // context.
        super.attachBaseContext(new LocaleUI(newBase).UpdateConfigurationResources(newBase, new SharedPreferencesIO(newBase).getLatestLocale()));
        MultiDex.install(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.e(TAG, "--onWindowFocusChanged");
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onResume() {
        Log.e(TAG, "-onResume");
        // The locale is applied again on every resume because it may have been changed in another
        // screen while this one was stopped.
        new LocaleUI(context).UpdateConfigurationResources(context, new SharedPreferencesIO(context).getLatestLocale());
        new LocaleUI(context).UpdateTmps(context, resources);
        // Reloads fonts, titles and layout direction before the permission check, so the UI
        // matches the locale even when the method returns early below.
        reLoadPage();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A null or empty result means every permission in APP_FULL_PERMISSIONS is granted,
            // and the code falls through to register the unlock receiver.
            String[] deniedPermissions = new PermissionUtils().hasPermissions(activity, SysConstants.APP_FULL_PERMISSIONS);
            if (deniedPermissions != null && deniedPermissions.length > 0) {
                Log.e("###LOGO", "deniedPermissions: " + deniedPermissions.toString());
                // Three outcomes: a "never ask" refusal opens the settings dialog once; an
                // ordinary refusal just clears its flag, so the user is not asked again on the
                // same resume; otherwise the missing permissions are requested with code 123, and
                // the answer arrives in onRequestPermissionsResult.
                if (isNeverAsk && !TextUtils.isEmpty(neverAskPermission)) {
                    isNeverAsk = false;
                    goToSettingsAlert = new PermissionUtils().goToSettings(activity, goToSettingsAlert, neverAskPermission);
                    neverAskPermission = "";
                } else if (isPermissionDenied) {
                    isPermissionDenied = false;
                } else {
                    requestPermissions(deniedPermissions, 123);
                }
                // Returns before registerReceiver, so while any permission is missing the unlock
                // receiver stays unregistered.
                super.onResume();
                return;
            }
        }
        super.onResume();
        registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.e("###LOGO", "--onRequestPermissionsResult requestCode: " + requestCode + "  permissions: " + permissions.toString() + "  grantResults: " + grantResults.toString());
        // Skipped below API 23, and also while a "never ask" refusal is still waiting for onResume
        // to show the settings dialog.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || isNeverAsk || !TextUtils.isEmpty(neverAskPermission)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        for (String permission : permissions) {
            // shouldShowRequestPermissionRationale is true after an ordinary refusal and false
            // both when the permission is granted and when "don't ask again" was chosen; the grant
            // check below tells the last two apart.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                //denied
                isPermissionDenied = true;
                Log.e("###LOGO", "denied::: " + permission);
            } else {
                if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                    //allowed
                    Log.e("###LOGO", "allowed::: " + permission);
                } else {
                    //set to never ask again
                    isNeverAsk = true;
                    // Only the first permission found refused for good is kept, because of the
                    // break, and onResume opens the settings dialog for that one permission.
                    neverAskPermission = permission;
                    Log.e("###LOGO", "set to never ask again::: " + permission);
                    break;
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Fonts, then values and titles, then layout direction; each step reads the saved locale
     * again.
     */
    private void reLoadPage() {
        reLoadFont();
        reLoadValues();
        reLoadUI();
    }

    private void reLoadFont() {
        // Right-to-left locales use the Arabic font, and all others use the English font.
        if (SysConstants.isRTLLocat(new SharedPreferencesIO(context).getLatestLocale())) {
            mFont = Typeface.createFromAsset(getAssets(), SysConstants.FONT_ARABIC);
        } else {
            mFont = Typeface.createFromAsset(getAssets(), SysConstants.FONT_ENGLISH);
        }
        mainTitle.setTypeface(mFont);
        // The page number always uses the US locale and the English font, whatever the UI
        // language, so it shows Western digits.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            pageLabel.setTextLocale(Locale.US);
        pageLabel.setTypeface(Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ENGLISH));
        juzaaLabel.setTypeface(mFont);
        surahLabel.setTypeface(mFont);
    }

    private void reLoadValues() {
        activity.userBean = new SharedPreferencesIO(context).getUserInfo();
        activity.reciterId = new SharedPreferencesIO(context).getReciterId();
        // Loading the verse durations is posted to the page layout's queue and then moved to a
        // worker thread. TempDataBase is filled asynchronously, so updateDurationsList can find it
        // still empty if it runs first.
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                new Thread() {
                    @Override
                    public void run() {
                        synchronized (this) {
                            JSONObject verseBeans = new PrepareTempDataBase().getJSONVersesDuration(context, activity.reciterId);
                            try {
                                TempDataBase.setDurationVerseBeans(verseBeans);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }.start();
            }
        });

        // Titles and content descriptions are set again here so a changed locale shows up in the
        // new language and in screen-reader output.
        if (mainTitle != null) {
            mainTitle.setText(resources.getString(R.string.tardeed));
            mainTitle.setContentDescription(resources.getString(R.string.tardeed));
        }
        bookmarkBtn.setContentDescription(resources.getString(R.string.save_bookmark));
        tutorialBtnActionBar.setContentDescription(resources.getString(R.string.help));
        menuBtn.setContentDescription(resources.getString(R.string.index));
    }

    private void reLoadUI() {
        // Mirrors the drawer and the navigation bar for right-to-left locales and swaps the sides
        // of the bookmark and tutorial buttons: bookmark goes left and tutorial right in RTL, the
        // reverse in LTR.
        if (SysConstants.isRTLLocat(new SharedPreferencesIO(context).getLatestLocale())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                drawerLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                mianLayoutNavigationBar.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
            ((FrameLayout.LayoutParams) bookmarkBtn.getLayoutParams()).gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            ((FrameLayout.LayoutParams) tutorialBtnActionBar.getLayoutParams()).gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                drawerLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                mianLayoutNavigationBar.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            }
            ((FrameLayout.LayoutParams) bookmarkBtn.getLayoutParams()).gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            ((FrameLayout.LayoutParams) tutorialBtnActionBar.getLayoutParams()).gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        }
    }

    private void refreshUI() {
        // The nested posts run the rebuild only after the drawer's and the page's pending layout
        // work, so the sizes read later by reZoomInScale come from the new configuration.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mainLayoutQuranPage.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (this) {
                            if (activity.mainLayoutQuranPage != null) {

                                // Empties the page and removes its background before the rebuild,
                                // so no scaled page from the old configuration stays visible.
                                if (mainLayoutQuranPage != null && mainLayoutQuranPage.getChildCount() > 0)
                                    mainLayoutQuranPage.removeAllViews();
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                                    mainLayoutQuranPage.setBackground(null);
                                else
                                    mainLayoutQuranPage.setBackgroundDrawable(null);
                                mainLayoutQuranPage.invalidate();
                            }
                            // Applies the locale and reloads fonts, titles and layout direction,
                            // the same steps as onResume.
                            new LocaleUI(context).UpdateConfigurationResources(context, new SharedPreferencesIO(context).getLatestLocale());
                            new LocaleUI(context).UpdateTmps(context, resources);
                            reLoadPage();
                            // If a page load is still running, the page is loaded again from
                            // scratch; otherwise the cached tokens are laid out again with
                            // reShowPage, which keeps the current views and their colours.
                            if (activity.isLoadingPage) {
                                changePage(activity.cPageIndex);
                            } else {

                                ArrayList<TokenBean> tokenBeans = TempDataBase.getTokenBeans();
                                Bitmap background = TempDataBase.getBackground();
                                if (tokenBeans != null && tokenBeans.size() > 0)
                                    reShowPage(activity.cPageIndex, tokenBeans, background);
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The thread policy is set before anything else. The static context and resources must be
        // assigned before initialComponents, which uses them for strings, fonts and preferences.
        new ThreadPolicyAndVM().setThreadPolicyAndVM();
        Log.e(TAG, "-onCreate");
        super.onCreate(savedInstanceState);
        new AppScreen().fullScreen(this);
        setContentView(R.layout.activity_mode_reiteration);
        activity = this;
        context = getApplicationContext();
        resources = getResources();
        bundle = this.getIntent().getExtras();
        mFont = Typeface.createFromAsset(getAssets(), SysConstants.FONT_ARABIC);
        new AppAnalytics().sendCurrentScreen(activity, context, "Reiteration.SCREEN");

        // The page resolution preference must be in SysConstants before the first page load,
        // because loading, spacer offsets and zoom all read the current size from it.
        SysConstants.QURAN_SIZE = new SharedPreferencesIO(context).getHighResolutionMushaf();
        initialComponents();
        setActions();

    }

    @Override
    protected void onDestroy() {
        try {
            // unregisterReceiver throws when the receiver was never registered, which happens
            // whenever onResume returned early for missing permissions, so the exception is caught
            // and ignored.
            if (mReceiver != null)
                unregisterReceiver(mReceiver);
        } catch (RuntimeException e) {
        }

        super.onDestroy();

    }

    /**
     * Finds the views and creates the helpers, then takes the starting page, surah and juzaa from
     * the launch extras or from preferences, and starts loading that page.
     */
    private void initialComponents() {
        mainTitle = (AppCompatTextView) findViewById(R.id.titleStatusBar2);
        bookmarkBtn = (AppCompatImageButton) findViewById(R.id.btn1StatusBar2);
        tutorialBtnActionBar = (AppCompatImageButton) findViewById(R.id.btn2StatusBar2);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayoutReiterationActivity);
        mainLayoutQuranPage = (RelativeLayout) findViewById(R.id.mainLayoutQuranPageInclude);
        mianLayoutNavigationBar = (RelativeLayout) findViewById(R.id.navigationBarReiterationActivity);
        menuLayout = (LinearLayoutCompat) findViewById(R.id.menuLayoutRecognizerNavigationBarInclude);
        menuBtn = (AppCompatImageView) findViewById(R.id.menuBtnRecognizerNavigationBarInclude);
        micBtn = (AppCompatImageView) findViewById(R.id.micBtnRecognizerNavigationBarInclude);
        micBtn.setContentDescription(resources.getString(R.string.listen_reciter));
        seekBar = (AppCompatSeekBar) findViewById(R.id.seekBarRecognizerNavigationBarInclude);
        pageLabel = (AppCompatTextView) findViewById(R.id.pageLabelRecognizerNavigationBarInclude);
        juzaaLabel = (AppCompatTextView) findViewById(R.id.juzaaLabelRecognizerNavigationBarInclude);
        surahLabel = (AppCompatTextView) findViewById(R.id.surahLableRecognizerNavigationBarInclude);

        mainTitle.setTypeface(mFont);
        mainTitle.setText(resources.getString(R.string.tardeed));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            pageLabel.setTextLocale(Locale.US);
        pageLabel.setTypeface(Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ENGLISH));
        juzaaLabel.setTypeface(mFont);
        surahLabel.setTypeface(mFont);
        // Locked closed so that swiping cannot open the index drawer; drawerMenu still opens and
        // closes it from code.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        bookmarkBtn.setImageResource(R.mipmap.ic_bookmark_green);
        bookmarkBtn.setContentDescription(resources.getString(R.string.save_bookmark));
        initialNavigateFragment();
        // The swipe detector receives every touch through dispatchTouchEvent. The token filter
        // follows touches on the token views and reports the selected ayah range through
        // onStopTrackingVersesTouch.
        detector = new TouchScreenFilter(this, this);
        touchTokenFilter = new TouchTokenFilter(activity);
        player = new MP3Player(activity);
        recognizerTypes = new RecognizerTypes();
        // Continuous mode is set once here and applies to every Recognizer that onMp3EndPlayer
        // starts.
        recognizerTypes.setContinuous(true);
        wDialog = new WaitingDialog(this, resources);
        // The seek bar starts empty; from here on it shows player position or remaining
        // recognition time.
        setRecognizerProgress(0);
        Log.e(TAG, "-Get SharedPreferencesIO");
        if (bundle != null) {
            int activityNumber = bundle.getInt(SysConstants.EXTRA_ACTIVITY_NUMBER);
            int actionType = bundle.getInt(SysConstants.EXTRA_ACTION_TYPE);
            // A launch from any screen other than the mode list, register or search screen goes to
            // the logo screen. This method still goes on to load a page afterwards.
            if (activityNumber != SysConstants.ACTIVITY_MODE_ID && activityNumber != SysConstants.ACTIVITY_REGISTER_ID && activityNumber != SysConstants.ACTIVITY_SEARCH_MODE_ID) {
                new GOTO().logo(activity, context);
            }

            // The normal and register launches restore the last page for this mode, and the
            // bookmark launch restores the saved bookmark.
            if (actionType == SysConstants.ACTION_MODE_NORMAL_TYPE) {
                activity.cPageIndex = new SharedPreferencesIO(context).getPageIndex(activity.activityMoedId);
                activity.cSurahIndex = new SharedPreferencesIO(context).getSurahIndex(activity.activityMoedId);
                activity.cJuzaaIndex = new SharedPreferencesIO(context).getJuzaaIndex(activity.activityMoedId);
            } else if (actionType == SysConstants.ACTION_MODE_BOOKMARK_TYPE) {
                activity.cPageIndex = new SharedPreferencesIO(context).getBookmarkPageIndex(activity.activityMoedId);
                activity.cSurahIndex = new SharedPreferencesIO(context).getBookmarkSurahIndex(activity.activityMoedId);
                activity.cJuzaaIndex = new SharedPreferencesIO(context).getBookmarkJuzaaIndex(activity.activityMoedId);
            } else if (actionType == SysConstants.ACTION_REGISTER_TYPE) {
                activity.cPageIndex = new SharedPreferencesIO(context).getPageIndex(activity.activityMoedId);
                activity.cSurahIndex = new SharedPreferencesIO(context).getSurahIndex(activity.activityMoedId);
                activity.cJuzaaIndex = new SharedPreferencesIO(context).getJuzaaIndex(activity.activityMoedId);
            } else if (actionType == SysConstants.ACTION_SEARCH_TYPE) {
                micBtn.setEnabled(false);
                micBtn.setClickable(false);
                activity.cPageIndex = bundle.getInt(SysConstants.EXTRA_PAGE_INDEX);
                activity.cSurahIndex = bundle.getInt(SysConstants.EXTRA_SURAH_INDEX);
                activity.cAyahFromIndex = bundle.getInt(SysConstants.EXTRA_AYAH_FROM_INDEX);
                activity.cAyahToIndex = bundle.getInt(SysConstants.EXTRA_AYAH_TO_INDEX);
                activity.cTokenFromIndex = bundle.getInt(SysConstants.EXTRA_TOKEN_FROM_INDEX);
                activity.cTokenToIndex = bundle.getInt(SysConstants.EXTRA_TOKEN_TO_INDEX);
                toPrint("ACTION_SEARCH_TYPE");
            } else {
                // Unknown action types and missing extras both go to the logo screen, and the
                // indices stay at their defaults of 0.
                new GOTO().logo(activity, context);
            }
        } else {
            new GOTO().logo(activity, context);
        }
        Log.e(TAG, "-Get pageIndex: " + cPageIndex + " surahIndex: " + cSurahIndex + " juzaaIndex: " + cJuzaaIndex);

        // Labels are cleared until showPage writes the real values through
        // updateSharedPreferencesIOSurah.
        activity.autoSurahIndex = 0;
        activity.autoAyahFromIndex = 0;
        activity.autoAyahToIndex = 0;
        pageLabel.setText("");
        juzaaLabel.setText("");
        surahLabel.setText("");
        // The drawer index is updated before the load, so it already shows the requested position
        // while the page loads.
        updateNavigateFragmentIndex(activity.cPageIndex, activity.cSurahIndex, activity.cJuzaaIndex);
        changePage(activity.cPageIndex);
    }

    private void setActions() {
        tutorialBtnActionBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like the menu and label buttons below, this does nothing while a session is
                // running, which isRunningService detects from the token touch filter.
                if (!isRunningService()) {
                    new AppAnalytics().sendCurrentAction(activity, context, "Reiteration", "Btn 'Tutorial'");
                    new GOTO().tutorial(activity, context, activityMoedId);
                }
            }
        });
        bookmarkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works only once page, juzaa and surah are all known. It toggles: if this page is
                // the saved bookmark, the bookmark is cleared to zeros and the green "save" icon
                // returns; otherwise the current position is saved and the white "remove" icon is
                // shown.
                if (activity.cPageIndex != 0 && activity.cJuzaaIndex != 0 && activity.cSurahIndex != 0) {
                    if (activity.cPageIndex == new SharedPreferencesIO(context).getBookmarkPageIndex(activity.activityMoedId)) {
                        bookmarkBtn.setImageResource(R.mipmap.ic_bookmark_green);
                        bookmarkBtn.setContentDescription(resources.getString(R.string.save_bookmark));
                        new SharedPreferencesIO(context).setBookmarkPageIndex(0, activity.activityMoedId);
                        new SharedPreferencesIO(context).setBookmarkJuzaaIndex(0, activity.activityMoedId);
                        new SharedPreferencesIO(context).setBookmarkSurahIndex(0, activity.activityMoedId);
                    } else {
                        bookmarkBtn.setImageResource(R.mipmap.ic_bookmark_white);
                        bookmarkBtn.setContentDescription(resources.getString(R.string.tts_ic_remove_bookmark));
                        new SharedPreferencesIO(context).setBookmarkPageIndex(activity.cPageIndex, activity.activityMoedId);
                        new SharedPreferencesIO(context).setBookmarkJuzaaIndex(activity.cJuzaaIndex, activity.activityMoedId);
                        new SharedPreferencesIO(context).setBookmarkSurahIndex(activity.cSurahIndex, activity.activityMoedId);
                        new AppAnalytics().sendCurrentAction(activity, context, "Reiteration", "Btn 'Bookmark'", "page: " + activity.cPageIndex + " surah: " + activity.cSurahIndex);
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
        pageLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isRunningService()) {
                    drawerMenu();
                }
            }
        });
        juzaaLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isRunningService()) {
                    drawerMenu();
                }
            }
        });
        surahLabel.setOnClickListener(new View.OnClickListener() {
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
                // The tag holds the resource id of the mic's current icon, set by killService,
                // onMp3StartPlayer and onStartRecognizer. A missing tag or the play icon starts a
                // session, and either stop icon ends it.
                if (micBtn.getTag() == null || Integer.parseInt(micBtn.getTag().toString()) == R.mipmap.ic_play) {
                    activity.isForceStop = false;
                    startupRecognizer();
                    new AppAnalytics().sendCurrentAction(activity, context, "Reiteration", "Btn 'Play Reiteration mode'", "surah: " + activity.cSurahIndex + " ayah: " + activity.cAyahFromIndex + "-" + activity.cAyahToIndex);
                } else {
                    activity.isForceStop = true;
                    killService();
                    new AppAnalytics().sendCurrentAction(activity, context, "Reiteration", "Btn 'Stop Reiteration mode'");
                }


            }
        });
    }

    private void drawerMenu() {
        new AppAnalytics().sendCurrentAction(activity, context, "Reiteration", "Btn 'Fahres'");
        // Toggles the index drawer from the start edge, which is the right side under RTL layout
        // direction.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            drawerLayout.openDrawer(Gravity.START);
        }
    }

    private void initialNavigateFragment() {
        //////////////////////initial Navigate Fragment////////////
        getSupportFragmentManager();
        // The fragment goes through the framework FragmentManager into the drawer's container; it
        // reports page picks back through onStopTrackingNavigatePage.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        indexFragment = new IndexFragment();
        indexFragment.setActivity(activity.activityMoedId, activity);
        ft.add(R.id.mainLayoutIndexFragment, indexFragment);
        ft.commit();
        //////////////////////Navigate Fragment////////////
    }

    private void updateNavigateFragmentIndex(int cPageIndex, int cSurahIndex, int cJuzaaIndex) {
        // The fragment may not exist yet, so the update is skipped when it is null.
        if (indexFragment != null)
            indexFragment.updateIndex(cPageIndex, cSurahIndex, cJuzaaIndex);
    }

    @Override
    public void onStopTrackingNavigatePage(int pageIndex, int surahIndex, int juzaaIndex) {
        Log.e(TAG, "--onStopTrackingNavigatePage >> pageIndex: " + pageIndex + " surahIndex: " + surahIndex + " juzaaIndex: " + juzaaIndex);
        // The drawer closes even when the pick is ignored below.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        }

        // Picking the page and surah already shown does nothing, so the current selection and any
        // session are kept.
        if (activity.cPageIndex == pageIndex && activity.cSurahIndex == surahIndex) {
            return;
        }
        activity.cPageIndex = pageIndex;
        activity.cSurahIndex = surahIndex;
        activity.cJuzaaIndex = juzaaIndex;
        // A new page drops the ayah and token selection, and the auto values are cleared so
        // showPage derives them from the new page.
        activity.cAyahFromIndex = 0;
        activity.cAyahToIndex = 0;
        activity.cTokenFromIndex = 0;
        activity.cTokenToIndex = 0;

        activity.autoSurahIndex = 0;
        activity.autoAyahFromIndex = 0;
        activity.autoAyahToIndex = 0;
        // The position is saved before the load starts, so leaving the screen during the load
        // still restores this page.
        updateSharedPreferencesIOSurah(pageIndex, surahIndex, juzaaIndex);
        changePage(activity.cPageIndex);
    }

    private void changePage(int pageIndex) {
        Log.e(TAG, "-changePage pageIndex:" + pageIndex);
        // Loading a page always ends any running session first.
        killService();
        // Cancels the previous load so that two loads cannot finish out of order and show the
        // older page last.
        if (quranPageThread != null)
            quranPageThread.cancel(true);
        quranPageThread = new QuranPageThread(context);
        // executeOnExecutor on the thread pool lets the load run at the same time as a
        // DownloadMp3Thread, where plain execute would queue the two tasks one after the other.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            quranPageThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pageIndex + "");
        else
            quranPageThread.execute(pageIndex + "");
    }

    /**
     * Shows a blocking progress dialog and loads the page background and tokens off the UI thread.
     * The loaders store their results in TempDataBase, and onPostExecute reads them back from
     * there rather than from the return value, which is always null.
     */
    private class QuranPageThread extends AsyncTask<String, Void, String> {
        private final Context mContext;
        private ProgressDialog pDialog;

        public QuranPageThread(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        public void onPreExecute() {
            Log.e(TAG, "-- onPreExecute QuranPageThread");
            // Not cancelable by the user: the dialog closes only in onPostExecute or onCancelled.
            pDialog = new ProgressDialog(activity, R.style.progress_dialog_lang_style);
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.setIndeterminateDrawable(ContextCompat.getDrawable(context, R.drawable.progress_dialog_lang_drawable));
            pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            // When the dialog cannot be shown, for example because the window is gone, the task
            // cancels itself; the load may still run but onPostExecute is replaced by onCancelled.
            try {
                if (!activity.isFinishing()) {
                    pDialog.show();
                }
            }catch (WindowManager.BadTokenException e){
                cancel(true);
            }catch (Exception e){
                cancel(true);
            }


            // refreshUI checks this flag to decide between starting the load again and reusing the
            // cached tokens.
            activity.isLoadingPage = true;
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            Log.e(TAG, "-- doInBackground QuranPageThreadPageIndex: " + params[0]);
            Log.e(TAG, "-- doInBackground QuranPageThread Download Quran Page and Tokens Imgs");
            // The page index arrives as a string, so "12" becomes 12.
            int pageIndex = Integer.parseInt(params[0] + "");
            AssetManager assets = mContext.getAssets();
            Bitmap tempBackground = new LoadingBackground().setTempBackground(mContext, assets, pageIndex);
            ArrayList<TokenBean> tokenBeans = new LoadingTokens().setTmpTokens(mContext, assets, pageIndex);
            // cPageIndex moves to the new page only when both the background and at least one
            // token loaded.
            if (tempBackground != null && tokenBeans != null && tokenBeans.size() > 0) {
                activity.cPageIndex = pageIndex;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e(TAG, "-- onPostExecute QuranPageThread");
            Log.e(TAG, "-- onPostExecute QuranPageThread Update Quran Page and Tokens UI");
            ArrayList<TokenBean> tokenBeans = TempDataBase.getTokenBeans();
            Bitmap background = TempDataBase.getBackground();
            // With no tokens the load counts as failed and goToFirstPage shows an error and picks
            // a fallback page; otherwise the page is built from the tokens.
            if (tokenBeans != null && tokenBeans.size() > 0) {
                showPage(activity.cPageIndex, tokenBeans, background);
            } else {
                goToFirstPage();
            }
            // Dismissed only while the activity is alive and the dialog is still showing, and an
            // IllegalArgumentException from a detached window is ignored.
            if (mContext != null && pDialog != null && pDialog.isShowing() && !isFinishing()) {
                try {
                    pDialog.dismiss();
                } catch (IllegalArgumentException e) {
                }
            }
            // Cleared on every outcome so refreshUI does not keep restarting a load that has
            // already finished.
            activity.isLoadingPage = false;
        }

        @Override
        protected void onCancelled() {
            // Same cleanup as onPostExecute, but no page is shown.
            if (mContext != null && pDialog != null && pDialog.isShowing() && !isFinishing()) {
                try {
                    pDialog.dismiss();
                } catch (IllegalArgumentException e) {
                }
            }
            activity.isLoadingPage = false;
            super.onCancelled();
        }
    }

    /**
     * Builds the page on the UI thread. For each token bean it makes a black token image view,
     * marks search hits, and works out which surah and ayah range to select; it then hands the
     * views to zoomInScale, saves the position and turns touch tracking back on.
     */
    private void showPage(int pageIndex, ArrayList<TokenBean> tokenBeans, Bitmap quranBackground) {
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                synchronized (this) {
                    // The auto values and the resume point are cleared so that only the tokens of
                    // this page decide the selection.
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
                    // Touch tracking stays off while the views are replaced, which also makes
                    // isRunningService report true until zoomInScale turns it back on.
                    touchTokenFilter.setTracking(false);
                    ImageProcessing processing = new ImageProcessing();
                    SoundUtil soundUtil = new SoundUtil();
                    soundUtil.pageFlip(context);
                    RelativeLayout imageTokensRL = new RelativeLayout(activity);
                    activity.tokenImageViews = new ArrayList<>();
                    for (int t = 0; t < tokenBeans.size(); t++) {
                        TokenBean tokenBean = tokenBeans.get(t);
                        Bitmap bitmap = processing.toImage(tokenBean.getImageData());
                        Bitmap blackBitmap = new ColorizeTokens().bitmapBlack(bitmap);
                        // Search hit rule: the token's surah matches, its ayah is either the first
                        // or the last searched ayah, and its token index lies within
                        // cTokenFromIndex..cTokenToIndex. Example: surah 2, ayahs 5..5, tokens
                        // 3..6 marks tokens 3, 4, 5 and 6 of ayah 5.
                        if (tokenBean.getSurahIndex() == activity.cSurahIndex) {
                            if (tokenBean.getAyahIndex() == activity.cAyahFromIndex
                                    || tokenBean.getAyahIndex() == activity.cAyahToIndex) {
                                if (activity.cTokenFromIndex <= tokenBean.getTokenIndex() && tokenBean.getTokenIndex() <= activity.cTokenToIndex)
                                    tokenBean.setSearchToken(true);
                            }
                        }
                        AppCompatImageView tokenImageView = new AppCompatImageView(activity);
                        // The tag has the form "surah_ayah_token", for example "2_255_3".
                        tokenImageView.setTag(tokenBean.getSurahIndex() + "_" + tokenBean.getAyahIndex() + "_" + tokenBean.getTokenIndex());
                        // When the first token starts more than 100 pixels down, an empty view is
                        // added at the top edge as well; see fixPositionTopToken.
                        if (t == 0) {
                            if (tokenBean.getTop() > 100)
                                fixPositionTopToken(blackBitmap, imageTokensRL, activity.cPageIndex);
                        }
                        tokenImageView.setImageBitmap(blackBitmap);
                        tokenImageView.setAlpha(0.99f);
                        // Each view is sized to its bitmap and placed by the token's own left and
                        // top margins, in unscaled page pixels; zoomInScale later scales the whole
                        // container.
                        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(blackBitmap.getWidth(), blackBitmap.getHeight());
                        relativeLayoutParams.leftMargin = tokenBean.getLeft();
                        relativeLayoutParams.topMargin = tokenBean.getTop();
                        imageTokensRL.addView(tokenImageView, relativeLayoutParams);
                        // Screen readers read the token's text; tokens without text are read as
                        // the verse-number string followed by the ayah index.
                        if (tokenBean.getContent() != null) {
                            tokenImageView.setContentDescription(tokenBean.getContent());
                        } else {
                            tokenImageView.setContentDescription(resources.getString(R.string.tts_verse_number) + " " + String.valueOf(tokenBean.getAyahIndex()));
                        }

                        // The first token of the selected surah, or the first token at all when no
                        // surah is selected, sets the auto surah and both auto ayah bounds; each
                        // later token of that surah moves the end bound. Example: no selection on
                        // a page that starts with ayahs 6..16 of surah 2 gives surah 2, ayahs
                        // 6..16.
                        if ((activity.cSurahIndex != 0
                                && activity.cSurahIndex == tokenBean.getSurahIndex()
                                && activity.autoSurahIndex == 0)
                                || (activity.cSurahIndex == 0
                                && activity.autoSurahIndex == 0)) {
                            activity.cSurahIndex = tokenBean.getSurahIndex();
                            activity.autoSurahIndex = tokenBean.getSurahIndex();
                            activity.autoAyahFromIndex = tokenBean.getAyahIndex();
                            activity.autoAyahToIndex = tokenBean.getAyahIndex();
                        }
                        if (activity.autoSurahIndex != 0
                                && activity.autoSurahIndex == tokenBean.getSurahIndex()) {
                            activity.autoAyahToIndex = tokenBean.getAyahIndex();
                        }
                        // True only for the last token (t == size - 1). When that token sits above
                        // the bottom limit for the current resolution (530 for "570", 710 for
                        // "750"), an empty view is added below it through fixPositionButtomToken.
                        if ((tokenBeans.size() - 2) < t) {
                            if (SysConstants.get_CURRENT_QURAN_SIZE().equals("570")
                                    && tokenBean.getTop() < 530) {
                                fixPositionButtomToken(blackBitmap, imageTokensRL, activity.cPageIndex, tokenBean);
                            } else if (SysConstants.get_CURRENT_QURAN_SIZE().equals("750")
                                    && tokenBean.getTop() < 710) {
                                fixPositionButtomToken(blackBitmap, imageTokensRL, activity.cPageIndex, tokenBean);
                            }
                        }
                        TokenImageView tokenImageViewOBJ = new TokenImageView();
                        tokenImageViewOBJ.setBitmap(blackBitmap);
                        tokenImageViewOBJ.setImageView(tokenImageView);
                        tokenImageViewOBJ.setTokenBean(tokenBean);
                        activity.tokenImageViews.add(tokenImageViewOBJ);
                    }

                    // These fields are written before zoomInScale because its posted runnable
                    // reads imageTokens and quranBackground when it runs.
                    activity.quranBackground = quranBackground;
                    activity.imageTokens = imageTokensRL;
                    activity.cPageIndex = pageIndex;
                    zoomInScale();
                    // The selection always becomes the derived one: the selected surah with every
                    // one of its ayahs that appears on the page.
                    activity.cSurahIndex = activity.autoSurahIndex;
                    activity.cAyahFromIndex = activity.autoAyahFromIndex;
                    activity.cAyahToIndex = activity.autoAyahToIndex;
                    // A new session on this page starts from the first ayah of that range.
                    activity.latestAcceptedAyahFromIndex = cAyahFromIndex;
                    // The icon shows whether this page is the saved bookmark: white with a
                    // "remove" description if it is, green with a "save" description if not.
                    if (cPageIndex == new SharedPreferencesIO(context).getBookmarkPageIndex(activity.activityMoedId)) {
                        bookmarkBtn.setImageResource(R.mipmap.ic_bookmark_white);
                        bookmarkBtn.setContentDescription(resources.getString(R.string.tts_ic_remove_bookmark));
                    } else {
                        bookmarkBtn.setImageResource(R.mipmap.ic_bookmark_green);
                        bookmarkBtn.setContentDescription(resources.getString(R.string.save_bookmark));
                    }

                    // After a swipe the juzaa is 0, so it is looked up from each juzaa's page
                    // range; when ranges overlap, the last matching juzaa in the list wins.
                    if (activity.cJuzaaIndex == 0) {
                        for (JuzaaBean jBean : TempDataBase.getJuzaaBeans()) {
                            if (activity.cPageIndex >= jBean.getStartIndex() && activity.cPageIndex <= jBean.getEndIndex()) {
                                activity.cJuzaaIndex = Integer.parseInt("" + jBean.getJuzaaNumber());
                            }
                        }
                    }
                    // Saves the position, refreshes the labels and the drawer index, and rebuilds
                    // the duration list for the new selection.
                    updateSharedPreferencesIOSurah(activity.cPageIndex, activity.cSurahIndex, activity.cJuzaaIndex);
                    // Gives the new views to the token filter, so touches on them select ayah
                    // ranges again.
                    touchTokenFilter.trackingTokens(activity, context, activity.tokenImageViews, true);
                    toPrint("0000.ShowPageDONE");
                    colorizeSearchToknesList();
                    // Opens the tutorial on the first visit to this mode, but not while a session
                    // runs.
                    if (!new SharedPreferencesIO(context).isTutorialMode(activityMoedId)) {
                        if (!isRunningService())
                            new GOTO().tutorial(activity, context, activityMoedId);
                    }
                }
            }
        });
    }

    /**
     * Recolours the background bitmap to match the preference, turning the quran_background colour
     * into white or white into quran_background, and sets the result as the page background. The
     * field is overwritten, so each call converts the current bitmap rather than the loaded
     * original.
     */
    private void changeQuranBackground() {
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                if (new SharedPreferencesIO(context).isQuranBackgroundWhiteApp()) {
                    activity.quranBackground = new ImageProcessing().changeColor(activity.quranBackground, ContextCompat.getColor(context, R.color.quran_background), ContextCompat.getColor(context, R.color.white));
                } else {
                    activity.quranBackground = new ImageProcessing().changeColor(activity.quranBackground, ContextCompat.getColor(context, R.color.white), ContextCompat.getColor(context, R.color.quran_background));
                }
                // The drawable wraps the recoloured bitmap, so changes take effect when the page
                // is next drawn.
                BitmapDrawable d = new BitmapDrawable(getResources(), activity.quranBackground);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mainLayoutQuranPage.setBackground(d);
                }else {
                    mainLayoutQuranPage.setBackgroundDrawable(new BitmapDrawable(resources, activity.quranBackground));
                }
            }
        });
    }

    /**
     * Adds an empty view at the last token's left position, shifted down by an offset that depends
     * on the resolution and is larger on pages 1 and 2; other resolutions give an offset of 0.
     * Example: size "570", page 10, last token top 480 puts the empty view at top 530.
     */
    private void fixPositionButtomToken(Bitmap blackBitmap, RelativeLayout imageTokensRL, int pageIndex, TokenBean tokenBean) {
        AppCompatImageView toToken = new AppCompatImageView(context);
        int fixPixel = 0;
        if(SysConstants.get_CURRENT_QURAN_SIZE().equals("570")){
            if (pageIndex == 1 || pageIndex == 2) {
                fixPixel = 175;
            }else{
                fixPixel = 50;
            }
        }
        if(SysConstants.get_CURRENT_QURAN_SIZE().equals("750")){
            if (pageIndex == 1 || pageIndex == 2) {
                fixPixel = 230;
            }else{
                fixPixel = 62;
            }

        }

        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(blackBitmap.getWidth(), blackBitmap.getHeight());
        relativeLayoutParams.leftMargin = tokenBean.getLeft();
        relativeLayoutParams.topMargin = tokenBean.getTop() + fixPixel;
        imageTokensRL.addView(toToken, relativeLayoutParams);
    }

    /**
     * Adds an empty view at top 0 as wide and tall as the first token's bitmap. Its left margin is
     * non-zero only on pages 1 and 2, with values depending on the resolution, and is 0 on every
     * other page.
     */
    private void fixPositionTopToken(Bitmap blackBitmap, RelativeLayout imageTokensRL, int pageIndex) {
        int fixPixel = 0;
        if(SysConstants.get_CURRENT_QURAN_SIZE().equals("570")){
            if (pageIndex == 1) {
                fixPixel = 330;
            }
            if (pageIndex == 2) {
                fixPixel = 350;
            }
        }
        if(SysConstants.get_CURRENT_QURAN_SIZE().equals("750")){
            if (pageIndex == 1) {
                fixPixel = 430;
            }
            if (pageIndex == 2) {
                fixPixel = 465;
            }
        }
        AppCompatImageView fromToken = new AppCompatImageView(context);
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(blackBitmap.getWidth(), blackBitmap.getHeight());
        relativeLayoutParams.leftMargin = fixPixel;
        relativeLayoutParams.topMargin = 0;
        imageTokensRL.addView(fromToken, relativeLayoutParams);
    }

    /**
     * Places the token container in the page layout and scales it so the page fills the drawer's
     * width and the height left between the two bars. Hiding the layout during the change avoids
     * showing an unscaled frame; touch and the token views are turned back on at the end.
     */
    private void zoomInScale() {
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mainLayoutQuranPage.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (this) {
                            // Hidden until the sizes below are set, and made visible again near
                            // the end of this block.
                            activity.mainLayoutQuranPage.setVisibility(View.GONE);
                            if (mainLayoutQuranPage != null && mainLayoutQuranPage.getChildCount() > 0)
                                mainLayoutQuranPage.removeAllViews();
                            // changeQuranBackground posts its own runnable, so the recoloured
                            // background is applied after this block finishes.
                            changeQuranBackground();
                            mainLayoutQuranPage.addView(imageTokens);
                            FrameLayout actionBarReiterationActivity = (FrameLayout) (findViewById(R.id.statusBarReiterationActivity));
                            RelativeLayout downBarReiterationActivity = (RelativeLayout) (findViewById(R.id.navigationBarReiterationActivity));
                            Log.e("###REITERATION", "actionBarReiterationActivity.getHeight: " + actionBarReiterationActivity.getHeight());
                            Log.e("###REITERATION", "downBarReiterationActivity.getHeight: " + downBarReiterationActivity.getHeight());

                            drawerLayout.requestLayout();
                            mainLayoutQuranPage.requestLayout();
                            imageTokens.requestLayout();

                            // The status bar and the navigation bar heights together are taken
                            // away from the usable page height.
                            double barsHeight = actionBarReiterationActivity.getHeight() + downBarReiterationActivity.getHeight();

                            double screenWidth = drawerLayout.getWidth();
                            double screenHeight = drawerLayout.getHeight();

                            double imageDisplayWidth = 0;
                            // A zero-sized background bitmap falls back to fixed dimensions from
                            // SysConstants, so the divisions below never divide by zero.
                            if(activity.quranBackground.getWidth() == 0){
                                imageDisplayWidth = SysConstants.FIX_QURAN_BACKGROUND_WIDTH();
                            }else{
                                imageDisplayWidth = activity.quranBackground.getWidth();
                            }
                            double imageDisplayHeight = 0;
                            if(activity.quranBackground.getHeight() == 0) {
                                imageDisplayHeight = SysConstants.FIX_QURAN_BACKGROUND_HEIGHT();
                            }else{
                                imageDisplayHeight = activity.quranBackground.getHeight();
                            }

                            int paddingHeight = 0;
                            // Landscape (drawer wider than tall): the target height comes from the
                            // width and the page's aspect ratio, so the page is fitted to the
                            // width. Example: drawer 2000x1200, image 600x900 gives 2000 * 900 /
                            // 600 = 3000. paddingHeight, here (3000 - 1200) / 2 = 900, is only
                            // logged.
                            if (screenWidth > screenHeight) {
                                activity.isLandscape = true;

                                screenHeight = screenWidth * imageDisplayHeight / imageDisplayWidth;
                                paddingHeight = (int) (screenHeight - drawerLayout.getHeight()) / 2;
                            } else {
                                activity.isLandscape = false;

                            }
                            // Portrait example: drawer 1200x2000, bars 200, image 600x900 gives
                            // screenHeight 1800, scaleX 2.0 and scaleY 2.0.
                            screenHeight = screenHeight - barsHeight;
                            Log.e(TAG, "**********************************************************");
                            Log.e(TAG, "screenWidth: " + screenWidth);
                            Log.e(TAG, "screenHeight: " + screenHeight);
                            Log.e(TAG, "paddingHeight: " + paddingHeight);
                            Log.e(TAG, "imageDisplayWidth: " + imageDisplayWidth);
                            Log.e(TAG, "imageDisplayHeight: " + imageDisplayHeight);

                            float scaleX = 1.0f;
                            float scaleY = 1.0f;

                            scaleX = (float) screenWidth / (float) imageDisplayWidth;

                            scaleY = (float) screenHeight / (float) imageDisplayHeight;

                            // newWith always equals screenWidth and newHeight equals screenHeight,
                            // because each one is the image size times the ratio of screen to
                            // image.
                            float newWith = (float) imageDisplayWidth * scaleX;
                            float newHeight = (float) imageDisplayHeight * scaleY;
                            Log.e(TAG, "newImageDisplayWidth: " + newWith);
                            Log.e(TAG, "newImageDisplayHeight: " + newHeight);
                            Log.e(TAG, "scaleX " + scaleX + "=== " + newWith);
                            Log.e(TAG, "scaleY " + scaleY + "=== " + newHeight);

                            // View scaling keeps the layout size and scales drawing around the
                            // view's pivot, which defaults to its centre, so the token margins
                            // stay in unscaled page pixels.
                            imageTokens.setScaleX(scaleX);
                            imageTokens.setScaleY(scaleY);

                            mainLayoutQuranPage.getLayoutParams().width = (int) newWith;
                            mainLayoutQuranPage.getLayoutParams().height = (int) newHeight;
                            imageTokens.getLayoutParams().width = (int) newWith;
                            imageTokens.getLayoutParams().height = (int) newHeight;
                            // This is the same params object that imageTokens uses, so the changes
                            // below act on the live layout without a new setLayoutParams call.
                            ViewGroup.MarginLayoutParams imageTokensParams = (ViewGroup.MarginLayoutParams) imageTokens.getLayoutParams();

                            mainLayoutQuranPage.setGravity(Gravity.CENTER);
                            mainLayoutQuranPage.requestLayout();
                            imageTokens.setGravity(Gravity.CENTER);
                            imageTokens.requestLayout();

                            // high resolution pages need extra room when shrunk
                            if (scaleX < 1 && SysConstants.get_CURRENT_QURAN_SIZE().equals("750")) {
                                // Example: screenWidth 1000 adds 100 pixels of width and moves the
                                // left margin 25 pixels to the left.
                                imageTokensParams.width = (int) (imageTokensParams.width + (screenWidth / 10));

                                imageTokensParams.leftMargin = (int) (imageTokensParams.leftMargin - ((screenWidth / 10) / 4.0));

                            }

                            if (scaleY < 1 && SysConstants.get_CURRENT_QURAN_SIZE().equals("750")) {
                                // Example: screenHeight 1800 and scaleY 0.9 give 180; the height
                                // grows by 225, and the top and bottom margins each move by about
                                // 124 (180 / 1.45).
                                imageTokensParams.height = (int) (imageTokensParams.height + (1.25f * (screenHeight * (1 - scaleY))));

                                imageTokensParams.topMargin = (int) (imageTokensParams.topMargin - (screenHeight * (1 - scaleY) / 1.45));
                                imageTokensParams.bottomMargin = (int) (imageTokensParams.bottomMargin - (screenHeight * (1 - scaleY) / 1.45));
                            }

                            imageTokens.requestLayout();
                            imageTokens.invalidate();
                            mainLayoutQuranPage.invalidate();
                            // Padding is set to zero in both absolute and relative forms, so under
                            // RTL the start and end padding are cleared as well.
                            mainLayoutQuranPage.setPadding(0, 0, 0, 0);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                                mainLayoutQuranPage.setPaddingRelative(0, 0, 0, 0);

                            imageTokens.setPadding(0, 0, 0, 0);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                                imageTokens.setPaddingRelative(0, 0, 0, 0);

                            activity.mainLayoutQuranPage.setVisibility(View.VISIBLE);


                            imageTokens.invalidate();
                            mainLayoutQuranPage.invalidate();

                            imageTokens.requestLayout();
                            mainLayoutQuranPage.requestLayout();

                            Log.e("###REITERATION", "imageTokens params: (" + imageTokensParams.leftMargin + "," + imageTokensParams.topMargin + "," + imageTokensParams.rightMargin + "," + imageTokensParams.bottomMargin + ")");
                            // Turning tracking on both enables verse selection and makes
                            // isRunningService report that no session is running.
                            touchTokenFilter.setTracking(true);
                            setEnableImageViews(true);
                        }
                    }
                });
            }
        });
    }

    private void colorizeSearchToknesList() {
        // Runs only for a search launch, where both token bounds are non-zero.
        if (activity.cTokenFromIndex != 0 && activity.cTokenToIndex != 0) {
            if (activity.tokenImageViews != null && !activity.tokenImageViews.isEmpty()) {
                // After 2 seconds, tokens that showPage marked as search hits get the sienna
                // effect; 6 seconds after that the mic, turned off for search launches in
                // initialComponents, is turned back on.
                mainLayoutQuranPage.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        for (TokenImageView tv : activity.tokenImageViews) {
                            if (tv.getTokenBean().isSearchToken()) {
                                new ColorizeTokens().bitmapSiennaEffect(tv);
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
        }
    }

    /**
     * Rebuilds the page after a configuration change from the existing token views, so their
     * current colours are kept; the auto selection, the bookmark icon and the saved position are
     * left as they are. Each bitmap is decoded again only to size its view.
     */
    private void reShowPage(int pageIndex, ArrayList<TokenBean> tokenBeans, Bitmap quranBackground) {
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                synchronized (this) {
                    // The old container releases its token views first, because a view that still
                    // has a parent cannot be added to the new container.
                    if (imageTokens != null && imageTokens.getChildCount() > 0)
                        imageTokens.removeAllViews();
                    imageTokens.invalidate();
                    imageTokens.refreshDrawableState();
                    imageTokens.requestLayout();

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
                    ImageProcessing processing = new ImageProcessing();
                    RelativeLayout imageTokensRL = new RelativeLayout(activity);
                    for (int t = 0; t < tokenImageViews.size(); t++) {
                        TokenImageView tv = activity.tokenImageViews.get(t);
                        ImageView tokenImageView = tv.getImageView();
                        tv.getBitmap();
                        TokenBean tokenBean = tv.getTokenBean();
                        Bitmap bitmap = processing.toImage(tokenBean.getImageData());
                        if (t == 0) {
                            if (tokenBean.getTop() > 100)
                                fixPositionTopToken(bitmap, imageTokensRL, activity.cPageIndex);
                        }

                        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
                        relativeLayoutParams.leftMargin = tokenBean.getLeft();
                        relativeLayoutParams.topMargin = tokenBean.getTop();
                        imageTokensRL.addView(tokenImageView, relativeLayoutParams);
                        if (tokenBean.getContent() != null) {
                            tokenImageView.setContentDescription(tokenBean.getContent());
                        } else {
                            tokenImageView.setContentDescription(resources.getString(R.string.tts_verse_number) + " " + String.valueOf(tokenBean.getAyahIndex()));
                        }

                        // Bottom check for the last entry; the same spacer rule as in showPage,
                        // using the undarkened bitmap for the size.
                        if (tokenBeans.size() - 1 == t) {
                            if (SysConstants.get_CURRENT_QURAN_SIZE().equals("570")
                                    && tokenBean.getTop() < 530) {
                                fixPositionButtomToken(bitmap, imageTokensRL, activity.cPageIndex, tokenBean);
                            } else if (SysConstants.get_CURRENT_QURAN_SIZE().equals("750")
                                    && tokenBean.getTop() < 710) {
                                fixPositionButtomToken(bitmap, imageTokensRL, activity.cPageIndex, tokenBean);
                            }
                        }
                    }
                    activity.quranBackground = quranBackground;
                    activity.imageTokens = imageTokensRL;
                    activity.cPageIndex = pageIndex;
                    // The same scaling as zoomInScale, except that touch tracking and view
                    // enabling are not changed afterwards.
                    reZoomInScale();
                    toPrint("0000.ShowPageDONE");
                }
            }
        });
    }

    /**
     * Same size and margin arithmetic as zoomInScale; see the worked numbers there.
     */
    private void reZoomInScale() {
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mainLayoutQuranPage.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (this) {
                            activity.mainLayoutQuranPage.setVisibility(View.GONE);
                            if (mainLayoutQuranPage != null && mainLayoutQuranPage.getChildCount() > 0)
                                mainLayoutQuranPage.removeAllViews();

                            changeQuranBackground();

                            mainLayoutQuranPage.addView(imageTokens);
                            FrameLayout statusBarReiterationActivity = (FrameLayout) (findViewById(R.id.statusBarReiterationActivity));
                            RelativeLayout navigationBarReiterationActivity = (RelativeLayout) (findViewById(R.id.navigationBarReiterationActivity));
                            Log.e("###REITERATION", "statusBarReiterationActivity.getHeight: " + statusBarReiterationActivity.getHeight());
                            Log.e("###REITERATION", "navigationBarReiterationActivity.getHeight: " + navigationBarReiterationActivity.getHeight());

                            drawerLayout.requestLayout();
                            mainLayoutQuranPage.requestLayout();
                            imageTokens.requestLayout();

                            double barsHeight = statusBarReiterationActivity.getHeight() + navigationBarReiterationActivity.getHeight();

                            double screenWidth = drawerLayout.getWidth();
                            double screenHeight = drawerLayout.getHeight();

                            double imageDisplayWidth = 0;
                            if(activity.quranBackground.getWidth() == 0){
                                imageDisplayWidth = SysConstants.FIX_QURAN_BACKGROUND_WIDTH();
                            }else{
                                imageDisplayWidth = activity.quranBackground.getWidth();
                            }

                            double imageDisplayHeight = 0;
                            if(activity.quranBackground.getHeight() == 0)
                                imageDisplayHeight = SysConstants.FIX_QURAN_BACKGROUND_HEIGHT();
                            else
                                imageDisplayHeight = activity.quranBackground.getHeight();

                            int paddingHeight = 0;
                            if (screenWidth > screenHeight) {
                                activity.isLandscape = true;
                                screenHeight = screenWidth * imageDisplayHeight / imageDisplayWidth;
                                paddingHeight = (int) (screenHeight - drawerLayout.getHeight()) / 2;
                            } else {
                                activity.isLandscape = false;
                            }
                            screenHeight = screenHeight - barsHeight;
                            Log.e(TAG, "**********************************************************");
                            Log.e(TAG, "screenWidth: " + screenWidth);
                            Log.e(TAG, "screenHeight: " + screenHeight);
                            Log.e(TAG, "paddingHeight: " + paddingHeight);
                            Log.e(TAG, "imageDisplayWidth: " + imageDisplayWidth);
                            Log.e(TAG, "imageDisplayHeight: " + imageDisplayHeight);

                            float scaleX = 1.0f;
                            float scaleY = 1.0f;

                            scaleX = (float) screenWidth / (float) imageDisplayWidth;

                            scaleY = (float) screenHeight / (float) imageDisplayHeight;

                            float newWith = (float) imageDisplayWidth * scaleX;
                            float newHeight = (float) imageDisplayHeight * scaleY;
                            Log.e(TAG, "newImageDisplayWidth: " + newWith);
                            Log.e(TAG, "newImageDisplayHeight: " + newHeight);
                            Log.e(TAG, "scaleX " + scaleX + "=== " + newWith);
                            Log.e(TAG, "scaleY " + scaleY + "=== " + newHeight);

                            imageTokens.setScaleX(scaleX);
                            imageTokens.setScaleY(scaleY);

                            mainLayoutQuranPage.getLayoutParams().width = (int) newWith;
                            mainLayoutQuranPage.getLayoutParams().height = (int) newHeight;
                            imageTokens.getLayoutParams().width = (int) newWith;
                            imageTokens.getLayoutParams().height = (int) newHeight;
                            ViewGroup.MarginLayoutParams imageTokensParams = (ViewGroup.MarginLayoutParams) imageTokens.getLayoutParams();

                            mainLayoutQuranPage.setGravity(Gravity.CENTER);
                            mainLayoutQuranPage.requestLayout();
                            imageTokens.setGravity(Gravity.CENTER);
                            imageTokens.requestLayout();

                            // high resolution pages need extra room when shrunk
                            if (scaleX < 1 && SysConstants.get_CURRENT_QURAN_SIZE().equals("750")) {
                                imageTokensParams.width = (int) (imageTokensParams.width + (screenWidth / 10));

                                imageTokensParams.leftMargin = (int) (imageTokensParams.leftMargin - ((screenWidth / 10) / 4.0));

                            }

                            if (scaleY < 1 && SysConstants.get_CURRENT_QURAN_SIZE().equals("750")) {
                                imageTokensParams.height = (int) (imageTokensParams.height + (1.25f * (screenHeight * (1 - scaleY))));

                                imageTokensParams.topMargin = (int) (imageTokensParams.topMargin - (screenHeight * (1 - scaleY) / 1.45));
                                imageTokensParams.bottomMargin = (int) (imageTokensParams.bottomMargin - (screenHeight * (1 - scaleY) / 1.45));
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

                            activity.mainLayoutQuranPage.setVisibility(View.VISIBLE);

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
     * Posted to the UI thread so it can be called from the worker thread in startupRecognizer;
     * only views whose enabled state differs are changed.
     */
    private synchronized void setEnableImageViews(final boolean isEnabled) {
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                synchronized (activity) {
                    if (activity.tokenImageViews != null && activity.tokenImageViews.size() > 0) {
                        for (TokenImageView tv : tokenImageViews) {
                            if (tv.getImageView().isEnabled() != isEnabled)
                                tv.getImageView().setEnabled(isEnabled);
                        }
                    }
                }
            }
        });
    }

    /**
     * Saves page, surah and juzaa for this mode, refreshes the three labels and their
     * screen-reader text, keeps the tmp copies for goToFirstPage, and updates the drawer index.
     */
    private void updateSharedPreferencesIOSurah(int pageIndex, int surahIndex, int juzaaIndex) {
        Log.e(TAG, "SET --SharedPreferencesIO >> pageIndex: " + pageIndex + " surahIndex: " + surahIndex + " juzaaIndex: " + juzaaIndex);

        new SharedPreferencesIO(context).setPageIndex(pageIndex, activity.activityMoedId);
        new SharedPreferencesIO(context).setSurahIndex(surahIndex, activity.activityMoedId);
        new SharedPreferencesIO(context).setJuzaaIndex(juzaaIndex, activity.activityMoedId);

        pageLabel.setText(String.valueOf(pageIndex));
        juzaaLabel.setText("" + new JuzaaTranslate().getJuzaaName(juzaaIndex, "", resources));
        surahLabel.setText("" + new SurahTranslate().getSurahName(surahIndex, "", resources));

        pageLabel.setContentDescription(resources.getString(R.string.number_page) + " " + String.valueOf(pageIndex));
        juzaaLabel.setContentDescription(new JuzaaTranslate().getJuzaaName(juzaaIndex, "", resources));
        surahLabel.setContentDescription(resources.getString(R.string.tts_surah) + " " + new SurahTranslate().getSurahName(surahIndex, "", resources));

        activity.tmpPageIndex = pageIndex;
        activity.tmpJuzaaIndex = juzaaIndex;
        activity.tmpSurahIndex = surahIndex;
        updateNavigateFragmentIndex(pageIndex, surahIndex, juzaaIndex);
        // updateDurationsList filters by the activity's current surah and ayah range, not by these
        // parameters, so those fields must already hold the new selection.
        updateDurationsList();
    }

    /**
     * Handles a page that failed to load. It shows a timeout error and falls back to the last
     * saved position if all three tmp values are set, otherwise to page 1, surah 1, juzaa 1. Only
     * the page-1 case starts a new load; the other case just saves the position and updates the
     * labels.
     */
    private void goToFirstPage() {
        new ErrorAlert().show(activity, resources, resources.getString(R.string.connection_timed_out));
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
        if (!(activity.tmpPageIndex != 0 && activity.tmpJuzaaIndex != 0 && activity.tmpSurahIndex != 0)) {
            changePage(activity.cPageIndex);
        }
    }


    /////////////TOUCH///////////////
    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // Touches go to the swipe detector only while the drawer is closed, and they always reach
        // the views through super as well.
        if (!drawerLayout.isDrawerOpen(Gravity.START)) {
            detector.onTouchEvent(e);
        }
        return super.dispatchTouchEvent(e);
    }

    @Override
    public void onSwipe(int swipeDirection) {
        Log.e(TAG, "onSwipe");
        // Swipes are ignored while the drawer is open or a session runs.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            return;
        }
        if (isRunningService()) {
            return;
        }
        // Direction codes come from TouchScreenFilter: 3 goes to the previous page and 4 to the
        // next; other codes do nothing.
        switch (swipeDirection) {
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
        Log.e(TAG, "onDoubleTap");
    }


    @Override
    public void onSingleTap() {
        Log.e(TAG, "onSingleTap");
    }

    private synchronized void previousPage() {
        // Page 1 is the lower bound. Surah and juzaa are cleared as well, so showPage selects the
        // first surah on the new page and the juzaa is looked up from its page range.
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

    private synchronized void nextPage() {

        // QURAN_PAGES_SIZE is the upper bound; the reset matches previousPage.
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

    @Override
    public void onStopTrackingVersesTouch(int surahIndex, int ayahFromIndex, int ayahToIndex) {
        Log.e(TAG, "--onStopTrackingVersesTouch, surahIndex: " + surahIndex + " ayahFromIndex: " + ayahFromIndex + " ayahToIndex: " + ayahToIndex);
        // The user's touch selection replaces the auto range, drops any search token range and
        // sets where the next session starts.
        activity.cSurahIndex = surahIndex;
        activity.cAyahFromIndex = ayahFromIndex;
        activity.cAyahToIndex = ayahToIndex;
        activity.cTokenFromIndex = 0;
        activity.cTokenToIndex = 0;

        activity.autoSurahIndex = 0;
        activity.autoAyahFromIndex = 0;
        activity.autoAyahToIndex = 0;
        activity.latestAcceptedAyahFromIndex = cAyahFromIndex;
        // Saving also rebuilds the duration list for the new ayah range.
        updateSharedPreferencesIOSurah(activity.cPageIndex, activity.cSurahIndex, activity.cJuzaaIndex);
    }

    /////////////TOUCH///////////////
    ////////////////////////////////////DEBUG/////////////////////////////////////////////
    private void toPrint(String probe) {
        // Debug dump of all selection, counter and flag state in a single log entry.
        Log.e(TAG, "******************************:   " + probe +
                "\n ******************************" +
                "\n ******************************" +
                "\n ******************************" +
                "\n ******************************" +
                "\n  cPageIndex: " + activity.cPageIndex + " cSurahIndex: " + activity.cSurahIndex + "" +
                "\n cAyahFromIndex: " + activity.cAyahFromIndex + " cAyahToIndex: " + activity.cAyahToIndex + " cTokenFromIndex: " + activity.cTokenFromIndex + " cTokenToIndex: " + activity.cTokenToIndex +
                "\n latestAcceptedAyahFromIndex: " + activity.latestAcceptedAyahFromIndex + " actualAyahIndex: " + activity.actualAyahIndex + " currentAyahIndex: " + activity.currentAyahIndex +
                "\n cJuzaaIndex: " + activity.cJuzaaIndex +
                "\n autoSurahIndex: " + activity.autoSurahIndex + " autoAyahFromIndex: " + activity.autoAyahFromIndex + " autoAyahToIndex: " + activity.autoAyahToIndex +
                "\n ******************************" +
                "\n ****************************** isForceStop: " + activity.isForceStop + " isPlaying: " + activity.isPlaying + " isRecognizing: " + activity.isRecognizing +
                "\n countResult: " + activity.countResult + " countStop: " + activity.countStop + " isLastItem: " + activity.isLastItem + " showVerse: " + activity.showVerse + " cAyahFromIndex: " + activity.cAyahFromIndex);
    }

    @Override
    public void onConfirmRegisterAskAlert() {
        new AppAnalytics().sendCurrentAction(activity, context, "Reiteration", "Alert 'Register'", "Yes");
        // Opens registration for this mode; the mode id goes along to the register screen.
        new GOTO().registerActivity(activity, context, activityMoedId);
    }

    @Override
    public void onSkipRegisterAskAlert() {
        new AppAnalytics().sendCurrentAction(activity, context, "Reiteration", "Alert 'Register'", "Skip");
    }

////////////////////////////////RECOGNIZER///////////////////////////////////

    private TouchTokenFilter touchTokenFilter;

    /////////////PROCESSING///////////
    private void startupRecognizer() {

        // Clears the counters and flags of any earlier session.
        activity.isForceStop = false;
        activity.isPlaying = false;
        activity.isRecognizing = false;
        activity.isLastItem = false;
        activity.showVerse = false;
        activity.countResult = 0;
        activity.countStop = 0;
        activity.actualAyahIndex = 0;
        // The session starts at the resume point. Example: range 3..7 where a final result for
        // ayah 4 was accepted gives 5, so cAyahFromIndex becomes 5 and the counters now compare
        // against 7 - 5 + 1 = 3 ayahs.
        activity.cAyahFromIndex = activity.latestAcceptedAyahFromIndex;

        toPrint("00.StartupRecognizer");
        // All three values must be non-zero; otherwise an analytics error is sent and the "select
        // ayat first" alert is shown.
        if (activity.cSurahIndex != 0 && activity.cAyahToIndex != 0 && activity.cAyahFromIndex != 0) {
            new Thread() {
                public void run() {
                    // Turning tracking off blocks verse selection and makes isRunningService true,
                    // which locks the menu, the tutorial and swipes for the session.
                    activity.touchTokenFilter.setTracking(false);
                    activity.setEnableImageViews(false);
                    toPrint("01.downloadMp3");
                    // Starts downloading the MP3 for every ayah in the range, after cancelling any
                    // earlier download.
                    if (downloadMp3Thread != null) {
                        downloadMp3Thread.cancel(true);
                    }
                    downloadMp3Thread = new DownloadMp3Thread(context);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                        downloadMp3Thread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    else
                        downloadMp3Thread.execute();
                    // The selected ayahs are set to black and transparent before the first ayah
                    // starts.
                    new ColorizeVerses().verseBitmapBlack(activity.cSurahIndex, activity.cAyahFromIndex, activity.cAyahToIndex, activity.tokenImageViews);
                    new ColorizeVerses().verseAlphaTransparent(activity.cSurahIndex, activity.cAyahFromIndex, activity.cAyahToIndex, activity.tokenImageViews);
                    if (activity.wDialog != null)
                        activity.wDialog.loading();
                    toPrint("02.startService");
                    // The first ayah is cAyahFromIndex; later ayahs are started from
                    // onStopRecognizer and skipService.
                    startService(null, activity.userBean.getEmail(), activity.userBean.getUserKey(), activity.cSurahIndex, activity.cAyahFromIndex, activity.cPageIndex);
                }
            }.start();
        } else {
            new AppAnalytics().sendCurrentAction(activity, context, "Reiteration", "Error Reiteration mode", "Error: select_ayat_first");
            new ErrorAlert().show(activity, resources, resources.getString(R.string.select_ayat_first));
        }
    }

    /**
     * Starts one ayah on a worker thread. The ayah becomes current, the previous ayah is
     * lightened, this ayah is made transparent, any playing audio is killed on the UI thread, and
     * the reciter's audio for the ayah is prepared; onMp3Duration takes over from there.
     */
    private void startService(final String bookId, final String email, final String userKey, final int surahIndex, final int ayahIndex, final int pageIndex) {
        new Thread() {
            public void run() {
                activity.currentAyahIndex = ayahIndex;
                Log.e(TAG, "starService ?? surahIndex: " + surahIndex + " ayahIndex: " + ayahIndex + " pageIndex: " + pageIndex + " reciterId: " + activity.reciterId);
                // The previous ayah is lightened only when it lies inside the range. Example:
                // range 3..5 while starting ayah 3 leaves ayah 2 alone.
                if (activity.cAyahFromIndex <= ayahIndex - 1) {
                    new ColorizeVerses().verseAlphaLight(activity.cSurahIndex, ayahIndex - 1, ayahIndex - 1, activity.tokenImageViews);
                }
                new ColorizeVerses().verseAlphaTransparent(activity.cSurahIndex, ayahIndex, ayahIndex, activity.tokenImageViews);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Kill is posted to the UI thread, while the next line prepares the new
                        // audio at once on this worker thread.
                        if (activity.player != null && activity.player.isPlaying())
                            activity.player.kill();
                    }
                });
                player.initPlayerVerseByReciter(context, surahIndex, ayahIndex);
            }
        }.start();
    }

    /**
     * Moves past an ayah without a usable result: called on recognizer errors, on stops that were
     * not real (isActually false) and when the final-result wait runs out. The ayah counts as a
     * result; when nothing is playing or listening the next ayah starts, and once every ayah is
     * counted the session ends.
     */
    private void skipService(String finalResult) {
        Log.e(TAG, "-skipService...");
        if (wDialog != null)
            wDialog.hide();
        if (activity.isForceStop)
            return;
        activity.countResult++;
        Log.e(TAG, "skipService: countStop: " + countStop + " countResult : " + countResult);
        // While the player or recognizer is active nothing happens here. Otherwise, while both
        // counters are below the range size, the ayah after the current one starts. Example: range
        // 3..5, current ayah 3, countResult 1, countStop 0 starts ayah 4.
        if (activity.isRecognizing || activity.isPlaying) {

        } else if (activity.cSurahIndex != 0 && !activity.isForceStop && countStop < activity.cAyahToIndex - activity.cAyahFromIndex + 1 && countResult < activity.cAyahToIndex - activity.cAyahFromIndex + 1 && !activity.isForceStop) {
            startService(null, activity.userBean.getEmail(), activity.userBean.getUserKey(), activity.cSurahIndex, activity.currentAyahIndex + 1, activity.cPageIndex);
        } else if (activity.countResult == activity.cAyahToIndex + 1 - activity.cAyahFromIndex) {
            try {
                JSONObject result = new JSONObject(finalResult);
                if (!result.isNull("statusCode")) {
                    int statusCode = result.getInt("statusCode");
                    if (statusCode == 500) {
                        JSONObject body = result.getJSONObject("body");
                        String errorMessage = body.getString("message");
                        new ErrorAlert().show(activity, resources, resources.getString(R.string.server_error));
                    } else {
                        new ErrorAlert().show(activity, resources, resources.getString(R.string.server_error));
                    }
                }
            } catch (JSONException | NullPointerException e) {
            }
            killService();
        }
    }

    /**
     * Asks the recognizer to stop instead of killing it and cancels the countdown. Unlike
     * killService it leaves isForceStop, the player, the icons and the colours alone.
     */
    private void stopService() {
        if (activity.currentRecognizerObj != null)
            activity.currentRecognizerObj.stopRecognizer();
        if (activity.timeOutRecitationDuration != null)
            activity.timeOutRecitationDuration.cancel();
    }

    /**
     * Ends any session completely: it sets isForceStop, cancels the countdown, kills the
     * recognizer and the player, turns touch back on, resets the mic icon and the seek bar, and
     * darkens the selected ayah range. changePage calls it too, so loading a page always stops a
     * session.
     */
    private void killService() {
        activity.isForceStop = true;
        if (activity.timeOutRecitationDuration != null)
            activity.timeOutRecitationDuration.cancel();
        if (activity.currentRecognizerObj != null)
            activity.currentRecognizerObj.killRecognizer();

        if (activity.player != null) {
            activity.player.kill();
        }
        // Turning tracking back on makes isRunningService false, which unlocks the menu, the
        // tutorial and swipes.
        activity.touchTokenFilter.setTracking(true);
        setEnableImageViews(true);
        activity.isRecognizing = false;
        activity.isPlaying = false;
        activity.isForceStop = true;
        // Icon and progress changes are posted through the seek bar because this method is also
        // called from worker threads.
        seekBar.post(new Runnable() {
            @Override
            public void run() {
                micBtn.setImageResource(R.mipmap.ic_play);
                micBtn.setContentDescription(resources.getString(R.string.listen_reciter));
                // The tag is set to the play icon so the next mic click starts a session.
                micBtn.setTag(R.mipmap.ic_play);
                Rect bounds = seekBar.getProgressDrawable().getBounds();
                Drawable progressBarColor = ContextCompat.getDrawable(context, R.drawable.custom_seekbar_progress_drawable_green);
                progressBarColor.setBounds(bounds);
                seekBar.setProgressDrawable(progressBarColor);
                setRecognizerProgress(0);
            }
        });
        // The whole selected range is darkened, including ayahs that were never reached.
        new ColorizeVerses().verseAlphaDark(activity.cSurahIndex, activity.cAyahFromIndex, activity.cAyahToIndex, activity.tokenImageViews);
    }

    /**
     * There is no separate session flag: a session counts as running whenever the token filter is
     * not tracking. startupRecognizer and showPage turn tracking off, and zoomInScale and
     * killService turn it back on.
     */
    private boolean isRunningService() {//Recognition//Listening//Playing
        if (touchTokenFilter != null && !touchTokenFilter.isTracking())
            return true;
        return false;
    }

    /////////////PLAYER///////////
    @Override
    public void onMp3StartPlayer() {
        // Playback has started, so the loading dialog closes and the mic shows the green stop
        // icon; the tag change makes the next click stop the session.
        if (activity.wDialog != null)
            activity.wDialog.hide();
        Log.e(TAG, "--onMp3StartPlayer");
        activity.isPlaying = true;
        seekBar.post(new Runnable() {
            @Override
            public void run() {
                micBtn.setImageResource(R.mipmap.ic_stop_green);
                micBtn.setContentDescription(resources.getString(R.string.tts_stop));
                micBtn.setTag(R.mipmap.ic_stop_green);
                Rect bounds = seekBar.getProgressDrawable().getBounds();
                Drawable progressBarColor = ContextCompat.getDrawable(context, R.drawable.custom_seekbar_progress_drawable_green);
                progressBarColor.setBounds(bounds);
                seekBar.setProgressDrawable(progressBarColor);
            }
        });
    }

    @Override
    public void onMp3CurrentPosition(int currentPosition) {
        // Progress uses the same ×1000 scale as the maximum set in onMp3Duration, while showToken
        // gets the unscaled position for comparison with token start times.
        synchronized (this) {
            seekBar.post(new Runnable() {
                @Override
                public void run() {
                    setRecognizerProgress(currentPosition * 1000);
                }
            });
            mainLayoutQuranPage.post(new Runnable() {
                @Override
                public void run() {
                    showToken(currentPosition);
                }
            });
        }
    }

    @Override
    public void onMp3Duration(int duration_comment_s) {
        // Called once per ayah before playback. It records this ayah's length, loads its token
        // timings into TempDataBase for showToken, sets the seek bar's maximum and then starts the
        // player.
        Log.e(TAG, "--onMp3Duration: " + duration_comment_s);
        activity.playerVerseDurationBean = new VerseDuration();
        // Cleared so that the whole-verse fallback in showToken can run once for this ayah.
        activity.showVerse = false;
        playerVerseDurationBean.setDurationS(duration_comment_s * 1000);
        playerVerseDurationBean.setSurahIndex(activity.cSurahIndex);
        playerVerseDurationBean.setAyahIndex(activity.currentAyahIndex);
        Log.e(TAG, "-- DurationS: " + activity.playerVerseDurationBean.getDurationS());

        //Get a duration of a specific ayah & token
        JSONObject tokenBeans = new PrepareTempDataBase().getJSONTokensDuration(context, activity.reciterId, playerVerseDurationBean.getSurahIndex(), playerVerseDurationBean.getAyahIndex());
        try {
            TempDataBase.setDurationTokenBeans(tokenBeans);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final int maxDurationS = activity.playerVerseDurationBean.getDurationS();
        seekBar.post(new Runnable() {
            @Override
            public void run() {
                seekBar.setMax(maxDurationS);
                setRecognizerProgress(0);
            }
        });
        // Playback starts only after the token timings are loaded, so showToken sees the timings
        // for this ayah from the first position update.
        if (player != null) {
            player.play();
        }
    }

    @Override
    public void onMp3PausePlayer() {
        Log.e(TAG, "--onMp3PausePlayer");
    }

    @Override
    public void onMp3ResumePlayer() {
        Log.e(TAG, "--onMp3ResumePlayer");
    }

    @Override
    public void onMp3EndPlayer() {
        // The reciter has finished the ayah. After a stop the ayah is just darkened; otherwise a
        // Recognizer starts listening to the user on the same ayah.
        Log.e(TAG, "--onMp3EndPlayer");
        if (wDialog != null)
            wDialog.hide();
        activity.isPlaying = false;
        seekBar.post(new Runnable() {
            @Override
            public void run() {
                // The bar fills completely only when the session was not stopped.
                if (playerVerseDurationBean != null && !activity.isForceStop) {
                    setRecognizerProgress(playerVerseDurationBean.getDurationS());
                }
            }
        });
        if (activity.isForceStop) {
            new ColorizeVerses().verseAlphaDark(activity.cSurahIndex, activity.currentAyahIndex, activity.currentAyahIndex, activity.tokenImageViews);
        } else {

            // The request is built for the current surah, ayah and page with the stored user's
            // email and key; Recognizer callbacks then come back to this activity.
            URLBean urlBean = new URLBean(context, null, activity.userBean.getEmail(), activity.userBean.getUserKey(), activity.cSurahIndex, activity.currentAyahIndex, 0, activity.cPageIndex, null, null, null, 0, 0, "pocket", true);
            Recognizer r = new Recognizer(activity);
            r.startRecognizer(urlBean, recognizerTypes);
        }
    }

    @Override
    public void onMp3ErrorPlayer(String error) {
        // A playback failure during a session ends it and shows the internet error; after a stop
        // it only darkens the ayah.
        Log.e(TAG, "--onMp3ErrorPlayer " + error.toString());
        if (wDialog != null)
            wDialog.hide();
        activity.isPlaying = false;
        if (activity.isForceStop) {
            new ColorizeVerses().verseAlphaDark(activity.cSurahIndex, activity.currentAyahIndex, activity.currentAyahIndex, activity.tokenImageViews);
        } else {
            activity.isForceStop = true;
            killService();
            ErrorAlert error_alert = new ErrorAlert();
            error_alert.show(activity, resources, resources.getString(R.string.interent_error_body_value));
        }
    }

    /////////////RECOGNIZER///////////
    @Override
    public void onStartRecognizer(Recognizer r) {
        // Ignored after a stop. Otherwise the recognizer is stored so that stopService and
        // killService can reach it, a beep marks the start of listening, the mic turns to the red
        // stop icon, and the recognition countdown starts.
        Log.e(TAG, "onStartRecognizer..: ");
        if (activity.isForceStop)
            return;
        activity.currentRecognizerObj = r;
        activity.isRecognizing = true;


        new SoundUtil().beep(context);
        if (wDialog != null)
            wDialog.hide();
        seekBar.post(new Runnable() {
            @Override
            public void run() {
                micBtn.setImageResource(R.mipmap.ic_stop_red);
                micBtn.setContentDescription(resources.getString(R.string.tts_stop));
                micBtn.setTag(R.mipmap.ic_stop_red);
                Rect bounds = seekBar.getProgressDrawable().getBounds();
                Drawable progressBarColor = ContextCompat.getDrawable(context, R.drawable.custom_seekbar_progress_drawable_red);
                progressBarColor.setBounds(bounds);
                seekBar.setProgressDrawable(progressBarColor);
            }
        });
        startupMotionRecitationSeekBar();
    }

    @Override
    public void onPauseRecognizer() {
        Log.e(TAG, "onPause..: ");
    }

    @Override
    public void onResumeRecognizer() {
        Log.e(TAG, "onPause..: ");
    }

    @Override
    public void onStopRecognizer(Recognizer recognizer) {
        // Cleared even after a stop, so the flag never stays set.
        activity.isRecognizing = false;
        if (activity.isForceStop)
            return;
        Log.e(TAG, "onStopRecognizer..: ");
        // Each stop counts one ayah as finished listening.
        activity.countStop++;
        // A real stop moves to the next ayah at cAyahFromIndex + countStop while stops remain.
        // Example: range 3..5 starts ayah 4 after the first stop and ayah 5 after the second;
        // after the third stop countStop is 3, not below 3, so the code waits for the final
        // results.
        if (recognizer.isActually) {
            if (activity.cSurahIndex != 0 && !activity.isForceStop) {
                if (activity.countStop < activity.cAyahToIndex - activity.cAyahFromIndex + 1) {
                    startService(null, activity.userBean.getEmail(), activity.userBean.getUserKey(), activity.cSurahIndex, activity.cAyahFromIndex + activity.countStop, activity.cPageIndex);
                } else {
                    Log.e(TAG, "onStopRecognizer: countStop: " + countStop + " countResult : " + countResult);
                    activity.isRecognizing = false;
                    if (wDialog != null) {
                        wDialog.loading();
                        mainLayoutQuranPage.post(new Runnable() {
                            @Override
                            public void run() {
                                if (activity.timeOutFinalResult != null) {
                                    activity.timeOutFinalResult.cancel();
                                }
                                // Checks every 100 ms for up to 30 seconds and cancels itself once
                                // every stop has a matching result. If they still differ at the
                                // end, skipService counts the missing result and can end the
                                // session.
                                activity.timeOutFinalResult = new CountDownTimer(30000, 100) {

                                    public void onTick(long millisUntilFinished) {
                                        if (activity.countStop == countResult) {
                                            cancel();
                                        }
                                    }

                                    public void onFinish() {
                                        Log.e(TAG, "onFinish");
                                        if (activity.countStop != countResult) {
                                            skipService(null);
                                        }
                                    }
                                };
                                activity.timeOutFinalResult.start();
                            }
                        });
                        // The wait runs only when the loading dialog exists; without it no timer
                        // is started.
                        return;
                    }
                }
            } else {
                activity.isRecognizing = false;
            }
        } else {
            // A stop that was not real skips the ayah, so the loop does not stall waiting for a
            // result.
            skipService(null);
        }
    }

    @Override
    public void onReadMicBufferRecognizer(byte[] buffer, int offset, int length) {
    }

    @Override
    public void onErrorRecognizer(Recognizer recognizer, String error) {
        Log.e(TAG, "onErrorRecognizer..: " + error);
        // The error string goes to skipService, which parses it as JSON only when this was the
        // last ayah.
        skipService(error);
    }

    @Override
    public void onPartialResult(Recognizer recognizer, final String partialResult) {
        Log.e(TAG, "Done Step 2 PartialResult Recognizer: \n" + partialResult);
        if (activity.isForceStop)
            return;
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                synchronized (activity) {
                    try {
                        JSONObject result = new JSONObject(partialResult);
                        if (!result.isNull("tokens")) {
                            JSONArray resultJson = result.getJSONArray("tokens");
                            new Popup().result(activity, context, activity.tokenImageViews, resultJson, null, null, false, resources);
                        }
                    } catch (JSONException e) {
                    }
                }
            }
        });
    }

    @Override
    public void onFinalResultRecognizer(Recognizer recognizer, final String finalResult, final ByteArrayOutputStream memoryOStream, final String randomId) {
        // UI work is posted, while the counting below runs at once on the calling thread; when
        // this callback runs on the UI thread, the posted block reads isLastItem after the count
        // below has already set it.
        Log.e(TAG, "Done Step 3 FinalResult Recognizer: \n" + finalResult);
        if (activity.isForceStop)
            return;
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                synchronized (activity) {
                    try {
                        JSONObject result = new JSONObject(finalResult);
                        if (!result.isNull("statusCode")) {
                            int statusCode = result.getInt("statusCode");
                            // A 200 result shows the tokens and the recording URL through Popup
                            // and moves the resume point to the ayah after the first token's ayah,
                            // capped at cAyahToIndex. Example: ayah 4 with range ending at 7 gives
                            // 5; ayah 7 stays 7.
                            if (statusCode == 200) {
                                JSONObject body = result.getJSONObject("body");
                                JSONArray resultJson = body.getJSONArray("tokens");
                                String wavUrl = body.getString("wavUrl");
                                Log.e(TAG, "resultJson: " + resultJson.length());
                                new Popup().result(activity, context, activity.tokenImageViews, resultJson, randomId, wavUrl, true, resources);
                                activity.latestAcceptedAyahFromIndex = ((JSONObject) resultJson.get(0)).getInt("ayah");
                                if (activity.latestAcceptedAyahFromIndex < cAyahToIndex) {
                                    activity.latestAcceptedAyahFromIndex++;
                                }
                                // Only accepted recordings are saved, under the same random id
                                // that Popup received.
                                saveAudio(memoryOStream, randomId);

                            }
                            // After the last ayah's result the session ends and the resume point
                            // goes back to the first ayah of the range.
                            if ((activity.isLastItem)) {
                                activity.killService();
                                new AppAnalytics().sendCurrentAction(activity, context, "Reiteration", "Session Successfully", "surah: " + activity.cSurahIndex + " ayah: " + activity.cAyahFromIndex + "-" + activity.cAyahToIndex);
                                activity.latestAcceptedAyahFromIndex = activity.cAyahFromIndex;
                                if (activity.wDialog != null)
                                    activity.wDialog.hide();
                            }
                        }
                    } catch (JSONException e) {
                        // Malformed JSON for the last ayah still ends the session.
                        if ((activity.isLastItem)) {
                            activity.killService();
                        }
                    }
                }
            }
        });
        // Results are counted whatever their status code, so a failed recognition still moves the
        // session toward its end.
        countResult++;
        if (activity.cSurahIndex != 0) {
            if (countResult == activity.cAyahToIndex + 1 - activity.cAyahFromIndex) {
                activity.isLastItem = true;
            }
        } else {
            // Without a selected surah there is nothing to continue, so the session is killed.
            killService();
        }
    }

    /**
     * Writes the same in-memory recording as both WAV and FLAC on a worker thread. Looper.prepare
     * gives the thread a Looper, which Android requires before a Handler can be created on it.
     */
    private void saveAudio(final ByteArrayOutputStream memoryOStream, final String randomId) {
        new Thread(new Runnable() {
            public void run() {
                Looper.prepare();
                new FileIO().saveAudioToWav(context, memoryOStream, randomId);
                new FileIO().saveAudioToFlac(context, memoryOStream, randomId);
            }
        }).start();


    }

    /**
     * Downloads the reciter's MP3 for each ayah of the selected range into the reciters audio
     * folder. isForceStop is checked before each ayah, after the download and after the write, so
     * a stop ends the loop at the next check.
     */
    private class DownloadMp3Thread extends AsyncTask<Void, Void, String> {
        private final Context mContext;

        public DownloadMp3Thread(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        public void onPreExecute() {
            Log.e(TAG, "-- onPreExecute DownloadMp3Thread");
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            Log.e(TAG, "-- doInBackground DownloadMp3Thread Update Juzaa Data");

            // The target folder is created before the first write.
            new FileIO().mkdirs(context, "/Android/data/com.melvilix.android/data/audio/reciters");
            Log.e("@mkdirs", IO_Environment.getAppDirectory(context).concat("/Android/data/com.melvilix.android/data/audio/reciters"));
            // The range is read from the activity fields while the loop runs, not copied at start.
            for (int t = activity.cAyahFromIndex; t <= activity.cAyahToIndex; t++) {
                if (activity.isForceStop)
                    break;
                // US symbols keep the digits ASCII in every locale, and the three-digit pattern
                // pads with zeros: 7 becomes "007".
                String surahIndex = "" + new DecimalFormat("000", new DecimalFormatSymbols(Locale.US)).format(activity.cSurahIndex);
                String ayahIndex = "" + new DecimalFormat("000", new DecimalFormatSymbols(Locale.US)).format(t);
                // The name is "10", then the padded surah and ayah, then "-", the reciter id and
                // ".mp3". Example: surah 2, ayah 5, reciter id R gives "10002005-R.mp3".
                String zipFileName = "10" + surahIndex + ayahIndex + "-" + activity.reciterId + ".mp3";
                String urlMp3 = SysConstants.VERSE_MP3_URL(activity.cSurahIndex, t, activity.reciterId);
                byte[] songBytes = new DataOnline().getUrl(urlMp3);
                if (activity.isForceStop)
                    break;
                // A failed download (null bytes) skips only that ayah; it is not retried.
                if (songBytes != null) {
                    String fileName = "/Android/data/com.melvilix.android/data/audio/reciters" + "/" + zipFileName;
                    Log.e("@write", songBytes.length + "   " + fileName);
                    new FileIO().write(context, songBytes, fileName);
                }
                if (activity.isForceStop)
                    break;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e(TAG, "-- onPostExecute DownloadMp3Thread Update Juzaa UI");
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * Darkens at most one token per position update: the first token in the list not yet shown
     * whose start time is at or before the position minus 1000. Example: at 3500 with unshown
     * tokens starting at 2000 and 2400, only the 2000 token darkens now, and the 2400 token on the
     * next update.
     */
    private void showToken(int currentPosition) {
        ArrayList<TokenDuration> tokenBeans = TempDataBase.getDurationTokenBeans();
        if (tokenBeans != null && tokenBeans.size() > 0) {
            for (TokenDuration tokenBean : tokenBeans) {
                if (!tokenBean.isShow() && (currentPosition - 1000) >= tokenBean.getStartTime()) {
                    tokenBean.setShow(true);
                    Log.e("@TTTTTTTTTTTTTT", currentPosition + "  ===== " + tokenBean.getStartTime() + "  " + tokenBean.getEndTime());
                    new ColorizeVerses().tokenAlphaDark(tokenBean.getSurahIndex(), tokenBean.getAyahIndex(), tokenBean.getTokenIndex(), activity.tokenImageViews);
                    break;
                }
            }
        } else {
            // Without token timings, the whole verse is darkened once, on the first position
            // update.
            if (!activity.showVerse) {
                new ColorizeVerses().verseAlphaDark(playerVerseDurationBean.getSurahIndex(), playerVerseDurationBean.getAyahIndex(), playerVerseDurationBean.getAyahIndex(), activity.tokenImageViews);
                activity.showVerse = true;
            }
        }
    }

    /**
     * Makes the seek bar count down the expected length of the user's recitation and calls
     * stopService when time runs out. The length comes from the stored verse duration when there
     * is one, otherwise from the reciter's audio length.
     */
    private void startupMotionRecitationSeekBar() {
        // The list is built on demand, in case no position update has built it yet.
        if (activity.verseDurationBeans == null || activity.verseDurationBeans.isEmpty()) {
            updateDurationsList();
        }
        for (VerseDuration verseDurationBean : activity.verseDurationBeans) {
            // Only entries of the current surah are checked, and the first entry for the current
            // ayah is used.
            if (verseDurationBean.getSurahIndex() != activity.cSurahIndex) {
                continue;
            }
            if (verseDurationBean.getAyahIndex() == activity.currentAyahIndex) {
                activity.userVerseDurationBean = verseDurationBean;
                break;
            }
        }
        final int maxDurationS;
        if (activity.userVerseDurationBean != null) {
            Log.e(TAG, "DurationS: " + activity.userVerseDurationBean.getDurationS());
            // Stored durations are multiplied by 1000 after taking one off. Example: 8 gives (8 -
            // 1) * 1000 = 7000.
            maxDurationS = (activity.userVerseDurationBean.getDurationS() - 1) * 1000;
        } else if (activity.playerVerseDurationBean != null) {
            // Without a stored duration, the reference recitation length (already in
            // milliseconds) minus one second is used instead.
            maxDurationS = activity.playerVerseDurationBean.getDurationS() - 1000;
        } else {
            // With neither duration, no countdown starts, and the recognizer must stop by some
            // other path.
            return;
        }
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                // The countdown from the previous ayah is cancelled first, so only one timer moves
                // the bar.
                if (activity.timeOutRecitationDuration != null) {
                    activity.timeOutRecitationDuration.cancel();
                }
                seekBar.setMax(maxDurationS);
                setRecognizerProgress(maxDurationS);
                activity.timeOutRecitationDuration = new CountDownTimer(maxDurationS, 100) {
                    // count goes down 100 per tick on its own, not from millisUntilFinished. Ticks
                    // can be skipped, so count can still be above zero when the timer finishes.
                    int count = maxDurationS;

                    public void onTick(long millisUntilFinished) {
                        count = count - 100;
                        if (count > 0) {
                            setRecognizerProgress(count);
                        }
                    }


                    // The rest of count is run down on a worker thread in 100 ms steps, then the
                    // bar is zeroed and the recognizer asked to stop. Example: count 500 shows
                    // 400, 300, 200 and 100 before 0.
                    public void onFinish() {
                        new Thread() {
                            public void run() {
                                while (count > 100) {
                                    count = count - 100;
                                    if (count > 0) {
                                        setRecognizerProgress(count);
                                        try {
                                            Thread.sleep(100);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                setRecognizerProgress(0);
                                stopService();
                            }

                        }.start();
                    }
                };
                activity.timeOutRecitationDuration.start();
            }
        });
    }

    /**
     * Keeps the stored verse durations of the current surah whose ayah lies within the selected
     * range. The scan stops at the first non-matching entry after more than one match, which
     * relies on the stored list being in order. With a single-ayah range the size never passes 1,
     * so the whole list is scanned.
     */
    private void updateDurationsList() {
        activity.verseDurationBeans = new ArrayList<>();
        if (TempDataBase.getDurationVerseBeans() != null) {
            for (VerseDuration verseDurationBean : TempDataBase.getDurationVerseBeans()) {
                if (verseDurationBean.getSurahIndex() == activity.cSurahIndex
                        && activity.cAyahFromIndex <= verseDurationBean.getAyahIndex() && activity.cAyahToIndex >= verseDurationBean.getAyahIndex()) {
                    activity.verseDurationBeans.add(verseDurationBean);
                } else if (activity.verseDurationBeans.size() > 1) {
                    break;
                }
            }
        }
        // An empty result is possible when TempDataBase has no durations yet, since they load on a
        // background thread in reLoadValues.
        Log.e(TAG, "--Durations" + activity.verseDurationBeans.size());
    }

    /**
     * Posting to the seek bar lets callers on any thread, such as the countdown's drain thread,
     * update the progress.
     */
    private void setRecognizerProgress(final int lastProgress) {
        seekBar.post(new Runnable() {
            @Override
            public void run() {
                seekBar.setProgress(lastProgress);
            }
        });
    }

}
