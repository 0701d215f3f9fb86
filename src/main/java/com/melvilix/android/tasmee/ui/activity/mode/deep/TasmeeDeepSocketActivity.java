/*
 * Runs a recitation-checking screen. It loads one Quran page from assets on a background task,
 * draws each word as a positioned image over a page background, and scales that layout to the
 * screen. It then streams recitation to a socket Recognizer and matches the returned results word
 * by word against the expected verse text. Page loading runs changePage, QuranPageThread,
 * showPage, then zoomInScale, and the last of these clears isLoadingPage. Results run onResult,
 * onPartialResult_Socket, PartialRecognizer_Socket, fixPartialResult_Socket, then diff or
 * shiftDiff, and the word images are recoloured through PrepareMosami3Popup. Session state lives
 * in instance fields reached through the activity self-reference and is touched from the UI
 * thread, worker threads and timers; the selection fields cSurahIndex, cAyahFromIndex and
 * cAyahToIndex must be set before resetDiffVariables builds the expected words from them.
 */
package com.melvilix.android.tasmee.ui.activity.mode.deep;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.hardware.SensorEventListener;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.multidex.MultiDex;
import com.android.eqra.fobeid.io.bean.QuranBean;
import com.android.eqra.fobeid.io.bean.TokenBean;
import com.android.eqra.fobeid.io.bean.TokenImageView;
import com.android.eqra.fobeid.io.bean.TokenResultBean;
import com.android.eqra.fobeid.io.bean.TokenResultDiffBean;
import com.android.eqra.fobeid.io.bean.UserBean;
import com.android.eqra.fobeid.io.tmp.SharedPreferencesIO;
import com.android.eqra.fobeid.io.tmp.TempDataBase;
import com.android.eqra.fobeid.recognition.audio.MP3Player;
import com.android.eqra.fobeid.recognition.deep.socket.Recognizer;
import com.android.eqra.fobeid.ui.alert.PostAskAlert;
import com.android.eqra.fobeid.ui.alert.RegisterAskAlert;
import com.android.eqra.fobeid.ui.alert.ShareAskAlert;
import com.android.eqra.fobeid.ui.alert.UpgradeAskAlert;
import com.android.eqra.fobeid.ui.alert.WaitingDialog;
import com.android.eqra.fobeid.ui.fragment.IndexFragment;
import com.android.eqra.fobeid.ui.locale.LocaleUI;
import com.android.eqra.fobeid.ui.touch.TouchScreenFilter;
import com.android.eqra.fobeid.ui.touch.TouchTokenFilter;
import com.android.eqra.fobeid.utility.AppAnalytics;
import com.android.eqra.fobeid.utility.AppScreen;
import com.android.eqra.fobeid.utility.PermissionUtils;
import com.android.eqra.fobeid.utility.SysConstants;
import com.android.eqra.fobeid.utility.ThreadPolicyAndVM;
import com.melvilix.android.tasmee.R;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import com.melvilix.android.tasmee.GOTO;
import android.app.FragmentTransaction;
import android.os.AsyncTask;
import android.os.Looper;
import com.android.eqra.fobeid.io.bean.JuzaaBean;
import com.android.eqra.fobeid.recognition.audio.SoundUtil;
import com.android.eqra.fobeid.ui.image.processing.ImageProcessing;
import com.android.eqra.fobeid.ui.image.tokens.ColorizeTokens;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.view.MotionEvent;
import androidx.core.view.GravityCompat;
import com.android.eqra.fobeid.ui.alert.ErrorAlert;
import com.android.eqra.fobeid.utility.JuzaaTranslate;
import com.android.eqra.fobeid.utility.SurahTranslate;
import com.android.eqra.fobeid.recognition.deep.util.SearchText;
import com.android.eqra.fobeid.ui.image.tokens.PrepareMosami3Popup;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import android.app.Activity;
import com.android.eqra.fobeid.recognition.deep.util.ServerTokenResult;
import java.util.List;
import java.util.Set;
import android.content.ActivityNotFoundException;
import android.hardware.SensorEvent;
import android.net.Uri;
import com.android.eqra.fobeid.service.Facebook;
import com.android.eqra.fobeid.ui.image.tokens.ColorizeVerses;
import android.app.ProgressDialog;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.view.WindowManager;
import com.android.eqra.fobeid.io.FileIO;
import com.android.eqra.fobeid.ui.image.controller.Popup;
import com.android.eqra.fobeid.ui.image.io.LoadingBackground;
import com.android.eqra.fobeid.ui.image.io.LoadingQuranText;
import com.android.eqra.fobeid.ui.image.io.LoadingTokens;
import com.android.eqra.fobeid.utility.Executable;
import java.io.ByteArrayOutputStream;

/**
 * The activity is its own listener for page navigation, touch, swipe, MP3 playback, sensor, alert
 * and recognizer callbacks, so every event from those helpers lands in methods of this one
 * instance and shares its fields.
 */
public class TasmeeDeepSocketActivity extends AppCompatActivity implements IndexFragment.OnStopTrackingNavigatePage, TouchScreenFilter.TouchScreenFilterListener, TouchTokenFilter.OnStopTrackingVersesTouch, MP3Player.MP3PlayerListener, SensorEventListener, RegisterAskAlert.RegisterAskAlertListener, UpgradeAskAlert.UpgradeAskAlertListener, ShareAskAlert.ShareAskAlertListener, PostAskAlert.PostAskAlertListener, Recognizer.RecognizerListener {
    /**
     * Passed as the mode key to every SharedPreferencesIO page, surah, juzaa and bookmark read or
     * write in this class, and to IndexFragment and the register screen.
     */
    private int activityMoedId = SysConstants.ACTIVITY_TASMEE_DEEP_SOCKET_MODE_ID;
    // Bundle
    private Bundle bundle;
    /**
     * Drawer navigator created in initialNavigateFragment; it reports the user's choice through
     * onStopTrackingNavigatePage and is kept in step by updateNavigateFragmentIndex.
     */
    private IndexFragment indexFragment;
    // Error Color
    private static final String SOMETHING_ERROR_COLOR = "Orange";
    private static final String ERROR_COLOR = "Red";
    private static final String ACCEPT_COLOR = "Green";
    // Context
    private static Context context;
    // Resources
    private static Resources resources;
    /**
     * Self-reference set in onCreate; fields are read and written as activity.x throughout, which
     * is the same object as this.
     */
    private TasmeeDeepSocketActivity activity;
    /**
     * Tracks touches on word images to select verses and calls back onStopTrackingVersesTouch;
     * tracking is turned off while a session runs and back on when it ends.
     */
    private TouchTokenFilter touchTokenFilter;
    /**
     * Swipe and tap detector fed from dispatchTouchEvent; it calls back onSwipe, onSingleTap and
     * onDoubleTap.
     */
    private TouchScreenFilter detector;
    /**
     * Waiting dialog shown while reciter audio is being prepared and hidden when playback starts,
     * fails, or the recognizer pauses or stops.
     */
    private WaitingDialog wDialog;
    private PostAskAlert postAskAlert;
    private ShareAskAlert shareAskAlert;
    // Title
    private AppCompatTextView mainTitle;
    // Font
    private Typeface mFont;
    // Main Navigator
    private DrawerLayout drawerLayout;
    private LinearLayoutCompat menuLayout;
    private AppCompatImageView menuBtn;
    private UpgradeAskAlert upgradeAskAlert;
    // Main Navigator Bar
    private RelativeLayout mianLayoutNavigationBarOne;
    private RelativeLayout mianLayoutNavigationBarThree;
    private AppCompatTextView juzaaLabelTasmeeNav;
    private AppCompatTextView surahLableTasmeeNav;
    private AppCompatTextView pageLabelTasmeeNav;
    private RelativeLayout mianLayoutNavigationBarTwo;
    /**
     * Shows the latest recognized text; set from onResult and cleared by the bar switches.
     */
    private TextView PartialResultText;
    /**
     * Shows elapsed recording time written by the RecordingTimer ticks; its text also decides the
     * recording icon state in UpdateTimeText.
     */
    private TextView TimerText;
    private AppCompatImageButton tutorialBtnActionBar;
    private AppCompatImageButton bookmarkBtn;
    // Main Layout
    private RelativeLayout mainLayoutQuranPage;

    /**
     * Permission state is static so it survives the instance; onRequestPermissionsResult sets it
     * and the next onResume consumes it to choose between the settings alert, a silent skip, or a
     * new request.
     */
    private static boolean isNeverAsk = false;
    private static String neverAskPermission = "";
    private static boolean isPermissionDenied = false;

    /**
     * Cleared at the start of each startService call.
     */
    static String cResult = "";

    /**
     * Passed to PermissionUtils.goToSettings and replaced with the dialog it returns.
     */
    static private AlertDialog goToSettingsAlert;

    private ImageView RecordingIcon;
    private AppCompatImageView helpBtn;
    private AppCompatImageView playBtn;
    private AppCompatImageView resumeBtn;
    private AppCompatImageView stopBtn;

    /**
     * Socket recognizer built in onCreate; onResume initialises it, startService starts it,
     * pauseService and resumeService toggle it, and onDestroy kills it through killSocket.
     */
    private Recognizer currentRecognizerObj;

    // Thread
    private Thread cThread;
    private Thread M_thread;
    private Handler M_handler;
    private Runnable M_runnable;

    // Thread
    private QuranPageThread quranPageThread;
    // Beans
    private ArrayList<QuranBean> quranBeans;
    /**
     * Replaced from preferences in reLoadValues; startDownloadHMM checks its email and creation
     * date, and startupRecognizer reads the email and key from it.
     */
    private UserBean userBean = new UserBean();
    private String userId;

    private String reciterId;
    /**
     * Plays reciter audio for one word; its lifecycle is reported back through the onMp3
     * callbacks, which keep isMp3Plying, isMp3Pause and duration current.
     */
    private MP3Player mPlayer;
    /**
     * True from onMp3StartPlayer until onMp3EndPlayer or onMp3ErrorPlayer; while set,
     * fixPartialResult_Socket ignores results and resumeService does nothing.
     */
    private boolean isMp3Plying;
    private boolean isMp3Pause;
    private boolean isLastItem;
    /**
     * Set by startRecognizerNextPage before flipping; showPage then adds the new page's word
     * images with alpha 0 and clears the flag afterwards.
     */
    private boolean isNextPage = false;
    /**
     * When set, reaching the last expected word calls startRecognizerNextPage; otherwise the
     * session is stopped with forceStop.
     */
    private boolean isAutoPageFlip = false;
    /**
     * Set by applayInitMp3 while audio for the stalled word is prepared; applayPlayMp3 plays only
     * while it is true, and any progress in fixPartialResult_Socket clears it.
     */
    private boolean isPrepareMp3Plying;
    private boolean isLandscape;
    /**
     * When false, applayPlayMp3 returns at once and applayInitMp3 prepares no audio.
     */
    private boolean isReciterVoice;
    private boolean isDisableButton;
    /**
     * Playback length reported by onMp3Duration; applayPlayMp3 waits for it to become non-zero,
     * and it is reset to 0 after each playback and on progress.
     */
    private int duration;
    /**
     * How many 2-second stalls at one word index fixPartialResult_Socket allows before it moves
     * past the word; with 1, the first stall already advances.
     */
    private int shakeAllowCount = 1;

    private int countStop;

    // Quran
    private Bitmap quranBackground;
    /**
     * One entry per word on the page, in token order, pairing the TokenBean with its ImageView and
     * black bitmap; built in showPage and reused by reShowPage.
     */
    private ArrayList<TokenImageView> tokenImageViews;
    /**
     * Tokens of the shown page; startRecognizerNextPage reads the last one to decide whether the
     * recitation reached the end of the page.
     */
    private ArrayList<TokenBean> tokensList;
    /**
     * Layout holding the word images; the zoom methods add it to mainLayoutQuranPage and size and
     * scale it.
     */
    private RelativeLayout imageTokens;

    // Touch Token Result
    private TokenResultDiffBean verses;

    // Selected Form Index and To Index.
    private int cPageIndex;
    private int cSurahIndex;
    private int cJuzaaIndex;
    private int cAyahFromIndex;
    private int cTokenFromIndex;

    private int cAyahToIndex;
    private int cTokenToIndex;

    // Selected Form Index and To Index.
    private int nextSurahIndex;
    private int nextAyahFromIndex;
    private int nextNSurahIndex;
    private int nextNAyahFromIndex;

    private int nextAyahToIndex;
    private int nextNAyahToIndex;

    // Selected Sura
    private int selectSurahIndex;

    /**
     * Last position saved by updateSharedPreferencesIOSurah; goToFirstPage falls back to it when a
     * page fails to load.
     */
    private int tmpPageIndex;
    private int tmpSurahIndex;
    private int tmpJuzaaIndex;

    /**
     * True from PauseRecognizer until ResumeRecognizer; resumeService resumes only while it is
     * set, and several paths set it directly so a following resumeService call goes through.
     */
    private boolean isPauseRecognizing;
    private boolean isPausePlayer;

    /**
     * True from QuranPageThread.onPreExecute until zoomInScale finishes or goToFirstPage keeps the
     * current page; isRunningService treats it as busy and startRecognizerNextPage waits on it.
     */
    private boolean isLoadingPage;

    private int actualAyahIndex;
    /**
     * Surah and ayah span of the first surah shown on the page, or of cSurahIndex when it is set,
     * collected in showPage and then copied into the selection.
     */
    private int autoSurahIndex;
    private int autoAyahFromIndex;

    private int autoAyahToIndex;
    /**
     * Set to the starting ayah in startService.
     */
    private int currentAyahIndex;

    /**
     * Set when the recognizer starts or resumes; onPartialResult_Socket logs the time since it.
     */
    private long tmpTimeToSkipResult;

    private boolean isAutoStartup;
    private boolean isAutoConnect;

    /**
     * Set by forceStop and cleared by StartRecognizer and by the play button; most callbacks and
     * worker steps return early while it is set.
     */
    private boolean isForceStop;
    /**
     * True from startService until StopRecognizer, ErrorRecognizer or TimeoutRecognizer;
     * isRunningService treats it as busy.
     */
    private boolean isRecognizing;
    /**
     * Set by onInitialRecognizer; ErrorRecognizer only does its full stop while it is true, and
     * showResultMsg keeps refreshing while it stays true.
     */
    private boolean isInitialRecognizer;

    private boolean showVerse;
    private boolean isSensor;
    /**
     * Last said entry and first unsaid entry of verses, refreshed by
     * updateLatestCorrectTokenResultBean and updatefirstErrorTokenResultBean; the first unsaid
     * entry is the word the reciter is expected to say next.
     */
    private TokenResultBean latestCorrectTokenResultBean;
    private TokenResultBean firstErrorTokenResultBean;

    /**
     * Ayah of the last said word; startupRecognizer starts from it, so a restart picks up at the
     * ayah already reached.
     */
    private int latestAcceptedAyahFromIndex;
    /**
     * Index in verses up to which words have been handled; more than 3 makes the stop button offer
     * the share prompt.
     */
    private int latestResultIndex;

    /**
     * Value of latestResultIndex at the last handled progress; when the two are equal,
     * fixPartialResult_Socket treats the result as a stall.
     */
    private int tmpLatestResultIndex;
    /**
     * Consecutive results that arrived with no token info; on the fourth in a row during a
     * session, PartialRecognizer_Socket restarts the session.
     */
    private int pocketErrorCount;
    private int countResult;

    /**
     * Stalls counted at the current index; compared with shakeAllowCount to decide when to move
     * past the word.
     */
    private int countFailLatestResultIndex;
    private int countRepeatResult;
    /**
     * Text for showResultMsg; once more than 10 results have arrived since the last reset, each
     * further result clears it.
     */
    private String totalFinalResult;
    private int totalFinalResultCount;

    /**
     * When set, the shake methods play a knock sound after showing the expected word.
     */
    private boolean isKnocking;

    /**
     * Time of the last handled result; fixPartialResult_Socket measures the gap from it. Pause,
     * resume and audio end refresh it so those periods do not count as a stall.
     */
    private long oldTime;

    /**
     * No-response countdown restarted by BeginningOfSpeech and cancelled by EndOfSpeech; when it
     * runs out, forceRedToken moves past the expected word.
     */
    private CountDownTimer timeOutNotResponding;
    private boolean timeOutNotRespondingRunning;

    int _errRecognizer = 0;
    private AtomicBoolean isRecording = new AtomicBoolean(false);
    /**
     * Arrival time of the last onResult, used to log how long the result took to reach
     * fixPartialResult_Socket.
     */
    long deepTimeMillis = 0L;

    /**
     * Rebuilds the page through refreshUI when the device is unlocked; registered in onResume once
     * permissions are granted and unregistered in onDestroy.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String myAction = intent.getAction();
            if (myAction.equals(Intent.ACTION_USER_PRESENT)) {

                refreshUI();

            }
        }
    };

    /**
     *
     * <li>onCreate
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Sets up the screen in order: the thread policy and full-screen mode before the content
        // view, then shared fields, the font, the recognizer, the views and finally their
        // listeners.
        ThreadPolicyAndVM threadPolicyAndVM = new ThreadPolicyAndVM();
        threadPolicyAndVM.setThreadPolicyAndVM();

        Log.e("###DEEP", "-onCreate");
        super.onCreate(savedInstanceState);

        new AppScreen().fullScreen(this);

        setContentView(R.layout.activity_mode_tasmee);
        activity = this;
        context = getApplicationContext();
        resources = getResources();
        bundle = getIntent().getExtras();

        mFont = Typeface.createFromAsset(getAssets(), SysConstants.FONT_ARABIC);

        new AppAnalytics().sendCurrentScreen(activity, context, "Tasmee.Deep.SCREEN");

        // Page geometry code compares SysConstants.get_CURRENT_QURAN_SIZE() with "570" and "750";
        // the size is set from the saved preference before any page loads.
        SysConstants.QURAN_SIZE = new SharedPreferencesIO(context).getHighResolutionMushaf();

        // Device id passed to the Recognizer along with the saved locale and the network country
        // code.
        String s_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        String languageToLoad  = new SharedPreferencesIO(context).getLatestLocale();
        String countryCode = "";
        // Any failure reading the network country leaves countryCode as the empty string, which is
        // then passed on unchanged.
        try {
            countryCode = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getNetworkCountryIso().toUpperCase();
        }catch (Exception ex){

        }
        // The activity itself is handed in as the listener, so connection, start, pause, resume,
        // result and error events come back to the on* overrides below.
        currentRecognizerObj = new Recognizer(activity, s_id, "Tasmee", languageToLoad,"O",  countryCode);

        // initialComponents must run first because it finds the views that setActions attaches
        // listeners to, and it also starts the first page load.
        initialComponents();
        setActions();
    }

    /**
     *
     * <li>onStart
     */
    @Override
    protected void onStart() {

        // Only logs and calls the parent; connection and permission work happen in onResume.
        Log.e("###DEEP", "-onStart");
        super.onStart();

    }

    /**
     *
     * <li>onBackPressed
     */
    @Override
    public void onBackPressed() {
        // Stops recognition, the timers and any audio before the parent finishes the screen.
        Log.e("###DEEP", "-onBackPressed");

        forceStop();

        super.onBackPressed();
    }

    /**
     *
     * <li>onStop
     */
    @Override
    protected void onStop() {
        // Leaving the screen stops the session; the socket itself stays open until onDestroy calls
        // killSocket.
        Log.e("###DEEP", "-onStop");
        forceStop();
        super.onStop();
    }

    /**
     *
     * <li>onPause
     */
    @Override
    protected void onPause() {
        Log.e("###DEEP", "-onPause");
        super.onPause();
    }

    /**
     *
     * <li>onDestroy
     */
    @Override
    protected void onDestroy() {

        // Stops the session before killing the socket so pending recognizer callbacks find
        // isForceStop already set.
        Log.e("###DEEP", "-onDestroy");

        forceStop();

        killSocket();

        // The receiver is only registered on the onResume path that passes the permission check,
        // so it may never have been registered; unregisterReceiver then throws
        // IllegalArgumentException, a RuntimeException, which is caught here.
        try {
            if(mReceiver != null) {
                unregisterReceiver(mReceiver);
            }
        } catch (RuntimeException e) {
            // already unregistered
        }

        super.onDestroy();
    }

    /**
     *
     * <li>onRetainCustomNonConfigurationInstance
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        Log.e("###DEEP", "--onRetainCustomNonConfigurationInstance");
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     *
     * <li>onConfigurationChanged
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.e("###DEEP", "--onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        refreshUI();
    }

    /**
     *
     * <li>applyOverrideConfiguration
     */
    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // Keeps only uiMode from the requested override and copies everything else from the base
        // context's configuration, so the locale attached in attachBaseContext is carried into the
        // override.
        if (overrideConfiguration != null) {
            int uiMode = overrideConfiguration.uiMode;
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
        }

        super.applyOverrideConfiguration(overrideConfiguration);
    }

    /**
     * Wraps the base context in the saved locale before the parent attaches it, so resources
     * resolve in the chosen language from the start; MultiDex is installed afterwards.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(new LocaleUI(base).UpdateConfigurationResources(base, new SharedPreferencesIO(base).getLatestLocale()));
        MultiDex.install(this);
    }

    /**
     *
     * <li>onWindowFocusChanged
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.e("###DEEP", "--onWindowFocusChanged");
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     *
     * <li>onResume
     */
    @Override
    protected void onResume() {

        // Reapplies the saved locale and reloads fonts, values and layout direction on every
        // resume, so a language change made elsewhere shows here.
        Log.e("###DEEP", "-onResume");

        new LocaleUI(context).UpdateConfigurationResources(context, new SharedPreferencesIO(context).getLatestLocale());
        new LocaleUI(context).UpdateTmps(context, resources);

        reLoadPage();

        // When any required permission is missing, the method returns after super.onResume without
        // registering the receiver or initialising the recognizer; the parent call is still needed
        // on that path because skipping it makes the platform throw.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] deniedPermissions = new PermissionUtils().hasPermissions(activity, SysConstants.APP_FULL_PERMISSIONS);
            if (deniedPermissions != null && deniedPermissions.length > 0) {
                Log.e("###LOGO", "deniedPermissions: " + deniedPermissions.toString());

                // A permission marked never-ask-again by the last result opens the settings alert
                // once; a plain denial skips one request; otherwise the missing permissions are
                // requested with code 123.
                if (isNeverAsk && !TextUtils.isEmpty(neverAskPermission)) {
                    isNeverAsk = false;
                    goToSettingsAlert = PermissionUtils.goToSettings(activity, goToSettingsAlert, neverAskPermission);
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

        if(currentRecognizerObj!= null) {
            currentRecognizerObj.initRecognizer();
        }

    }

    /**
     * Sorts each returned permission: one that still shows a rationale counts as denied, one that
     * is granted is only logged, and one that is neither is remembered as never-ask-again, which
     * stops the loop. Nothing is sorted while such a permission is already pending.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.e("###LOGO", "--onRequestPermissionsResult requestCode: " + requestCode + "  permissions: " + permissions.toString() + "  grantResults: " + grantResults.toString());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !isNeverAsk && TextUtils.isEmpty(neverAskPermission)) {
            for (String p : permissions) {

                if (ActivityCompat.shouldShowRequestPermissionRationale(this, p)) {
                    isPermissionDenied = true;
                    Log.e("###LOGO", "denied::: " + p);
                } else {
                    if (ActivityCompat.checkSelfPermission(this, p) == PackageManager.PERMISSION_GRANTED) {
                        Log.e("###LOGO", "allowed::: " + p);
                    } else {
                        isNeverAsk = true;
                        neverAskPermission = p;
                        Log.e("###LOGO", "set to never ask again::: " + p);
                        break;
                    }
                }

            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     *
     * <li>reLoadPage
     */
    private void reLoadPage() {

        // Font first, then values, then layout, so reLoadUI sees labels that already carry the new
        // typeface.
        reLoadFont();
        reLoadValues();
        reLoadUI();
    }

    /**
     *
     * <li>reLoadFont
     */
    private void reLoadFont() {

        // Picks the Arabic font for right-to-left locales and the English font otherwise; the page
        // number label always gets the English font and US text locale.
        if (SysConstants.isRTLLocat(new SharedPreferencesIO(context).getLatestLocale())) {
            mFont = Typeface.createFromAsset(getAssets(), SysConstants.FONT_ARABIC);

        } else {
            mFont = Typeface.createFromAsset(getAssets(), SysConstants.FONT_ENGLISH);
        }
        mainTitle.setTypeface(mFont);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            pageLabelTasmeeNav.setTextLocale(Locale.US);
        }

        Typeface tmpfont = Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ENGLISH);
        pageLabelTasmeeNav.setTypeface(tmpfont);
        juzaaLabelTasmeeNav.setTypeface(mFont);
        surahLableTasmeeNav.setTypeface(mFont);

    }

    /**
     *
     * <li>reLoadValues
     */
    private void reLoadValues() {

        // User and reciter are re-read on every resume, so changes made on other screens apply
        // here.
        activity.userBean = new SharedPreferencesIO(context).getUserInfo();
        activity.reciterId = new SharedPreferencesIO(context).getReciterId();
        if (mainTitle != null) {
            mainTitle.setText(resources.getString(R.string.tasmee_deep));
        }

    }

    /**
     *
     * <li>reLoadUI
     */
    private void reLoadUI() {

        // Mirrors the drawer and the three bars for right-to-left locales and swaps the bookmark
        // and tutorial buttons to opposite sides; the partial result text stays right-aligned in
        // both cases.
        if (SysConstants.isRTLLocat(new SharedPreferencesIO(context).getLatestLocale())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                drawerLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                mianLayoutNavigationBarOne.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                mianLayoutNavigationBarTwo.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                mianLayoutNavigationBarThree.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bookmarkBtn.getLayoutParams();
            params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;

            FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) tutorialBtnActionBar.getLayoutParams();
            params1.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                drawerLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                mianLayoutNavigationBarOne.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                mianLayoutNavigationBarTwo.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                mianLayoutNavigationBarThree.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            }

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bookmarkBtn.getLayoutParams();
            params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;

            FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) tutorialBtnActionBar.getLayoutParams();
            params1.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        }
        PartialResultText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        TimerText.setGravity(Gravity.CENTER);
    }

    /**
     * Runs after the drawer and page container have handled their pending work, which is why it
     * posts twice. It clears the page, reapplies locale and layout, and then either restarts an
     * unfinished load or rebuilds the shown page from the TempDataBase cache.
     */
    private void refreshUI() {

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

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    mainLayoutQuranPage.setBackground(null);
                                } else {
                                    mainLayoutQuranPage.setBackgroundDrawable(null);
                                }
                                mainLayoutQuranPage.invalidate();

                            }
                            new LocaleUI(context).UpdateConfigurationResources(context, new SharedPreferencesIO(context).getLatestLocale());
                            new LocaleUI(context).UpdateTmps(context, resources);

                            reLoadPage();

                            // A page still loading is started again from scratch; a page already
                            // shown is rebuilt by reShowPage, which keeps the existing word views
                            // and their colours.
                            if (activity.isLoadingPage) {
                                changePage(activity.cPageIndex);
                            } else {
                                ArrayList<TokenBean> tempTokens = TempDataBase.getTokenBeans();
                                Bitmap tempBg = TempDataBase.getBackground();
                                if (tempTokens != null && tempTokens.size() > 0) {
                                    reShowPage(activity.cPageIndex, tempTokens, tempBg);
                                }
                            }
                        }
                    }
                });
            }
        });

    }

    /**
     * Elapsed recording time carried across pauses: a tick that sees a pause stores the elapsed
     * time here, and the next timer adds it to its own count. StartRecognizer and StopRecognizer
     * reset it to 0.
     */
    private static long cOldRecordingTimerMillis;
    private CountDownTimer RecordingTimer;

    /**
     * Binds the views, builds the helpers, reads settings, chooses the starting page from the
     * launch extras, and starts the first page load.
     */
    private void initialComponents() {
        FrameLayout statusBarInclude = (FrameLayout) findViewById(R.id.statusBarTasmeeActivity);
        if (Build.VERSION.SDK_INT < 16) {
            statusBarInclude.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.gradient_upper_bar_brown));
        } else {
            statusBarInclude.setBackground(ContextCompat.getDrawable(context, R.drawable.gradient_upper_bar_brown));
        }
        mainTitle = (AppCompatTextView) findViewById(R.id.titleStatusBar2);
        bookmarkBtn = (AppCompatImageButton) findViewById(R.id.btn1StatusBar2);
        tutorialBtnActionBar = (AppCompatImageButton) findViewById(R.id.btn2StatusBar2);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayoutTasmeeActivity);
        mainLayoutQuranPage = (RelativeLayout) findViewById(R.id.mainLayoutQuranPageInclude);
        // The tutorial button is hidden on this screen.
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

        mianLayoutNavigationBarThree = (RelativeLayout) findViewById(R.id.navigationBarThreeTasmeeActivity);
        PartialResultText = (TextView) findViewById(R.id.PartialResultTextTasmeeNavigationBarInclude);
        TimerText = (TextView) findViewById(R.id.TimerTextTasmeeNavigationBarInclude);
        RecordingIcon = (ImageView) findViewById(R.id.RecordingIconTasmeeNavigationBarInclude);

        showBarDownOne();

        mainTitle.setTypeface(mFont);
        mainTitle.setText(resources.getString(R.string.tasmee_deep));
        if (Build.VERSION.SDK_INT >= 17) {
            pageLabelTasmeeNav.setTextLocale(Locale.US);
        }
        pageLabelTasmeeNav.setTypeface(Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ENGLISH));
        juzaaLabelTasmeeNav.setTypeface(mFont);
        surahLableTasmeeNav.setTypeface(mFont);
        // Locks the drawer closed so it cannot be opened by a swipe; drawerMenu still opens it in
        // code.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        bookmarkBtn.setImageResource(R.mipmap.ic_bookmark_green);

        initialNavigateFragment();

        detector = new TouchScreenFilter(this, this);
        touchTokenFilter = new TouchTokenFilter(activity);
        mPlayer = new MP3Player(activity);
        wDialog = new WaitingDialog(this, resources);

        upgradeAskAlert = new UpgradeAskAlert(this);
        shareAskAlert = new ShareAskAlert(activity);
        postAskAlert = new PostAskAlert(activity);

        // The help button stays hidden until StartRecognizer shows it.
        lightBulbBtnVisibility(false);

        activity.isKnocking = new SharedPreferencesIO(context).isKnockingTasmee();
        activity.isKnocking = false;

        activity.isReciterVoice = new SharedPreferencesIO(context).isReciterVoiceTasmee();
        activity.isReciterVoice = false;

        activity.isAutoPageFlip = new SharedPreferencesIO(context).isAutoPageFlipTasmee();
        
        Log.e("###DEEP", "-Get SharedPreferencesIO_TMP");
        
        // The caller must be one of the four listed screens, otherwise GOTO.logo is called; the
        // action type then picks where the starting page comes from. A missing bundle or unknown
        // action also calls GOTO.logo, and the method still goes on to load the page below.
        if (bundle != null) {
            int activityNumber = bundle.getInt(SysConstants.EXTRA_ACTIVITY_NUMBER);
            int actionType = bundle.getInt(SysConstants.EXTRA_ACTION_TYPE);
            
            if (activityNumber != SysConstants.ACTIVITY_MODE_ID
                    && activityNumber != SysConstants.ACTIVITY_REGISTER_ID
                    && activityNumber != SysConstants.ACTIVITY_SEARCH_MODE_ID
                    && activityNumber != SysConstants.ACTIVITY_TASMEE_POCKET_OFFLINE_MODE_ID
                    ) {
                new GOTO().logo(activity, context);
            }
            
            // Normal and register launches resume the saved position of this mode, and bookmark
            // launches use the saved bookmark.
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
                // A search launch disables the play button and takes the page, surah, ayah range
                // and token range from the extras; colorizeSearchToknesList enables the button
                // again after highlighting the hits.
                playBtn.setEnabled(false);
                playBtn.setClickable(true);

                activity.cPageIndex = bundle.getInt(SysConstants.EXTRA_PAGE_INDEX);
                activity.cSurahIndex = bundle.getInt(SysConstants.EXTRA_SURAH_INDEX);
                activity.cAyahFromIndex = bundle.getInt(SysConstants.EXTRA_AYAH_FROM_INDEX);
                activity.cAyahToIndex = bundle.getInt(SysConstants.EXTRA_AYAH_TO_INDEX);
                activity.cTokenFromIndex = bundle.getInt(SysConstants.EXTRA_TOKEN_FROM_INDEX);
                activity.cTokenToIndex = bundle.getInt(SysConstants.EXTRA_TOKEN_TO_INDEX);

                toPrint("ACTION_SEARCH_TYPE");

            } else if (actionType == SysConstants.ACTION_CLOUD_TYPE) {

                activity.cPageIndex = bundle.getInt(SysConstants.EXTRA_PAGE_INDEX);
                toPrint("ACTION_CLOUD_TYPE");

            } else {
                new GOTO().logo(activity, context);
            }
            
        } else {
            new GOTO().logo(activity, context);
        }
        
        Log.e("###DEEP", "-Get pageIndex: " + cPageIndex + " surahIndex: " + cSurahIndex + " juzaaIndex: " + cJuzaaIndex);

        // The labels are cleared here and filled once showPage saves the position through
        // updateSharedPreferencesIOSurah.
        activity.autoSurahIndex = 0;
        activity.autoAyahFromIndex = 0;
        activity.autoAyahToIndex = 0;
        pageLabelTasmeeNav.setText("");
        juzaaLabelTasmeeNav.setText("");
        surahLableTasmeeNav.setText("");
        updateNavigateFragmentIndex(activity.cPageIndex, activity.cSurahIndex, activity.cJuzaaIndex);
        changePage(activity.cPageIndex);
    }

    /**
     * Wires every button; the drawer openers do nothing while a session or page load is running.
     */
    private void setActions() {
        bookmarkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the bookmark only when page, juzaa and surah are all known. If this page
                // is already bookmarked, the bookmark is cleared to 0 and the green icon shown;
                // otherwise it is saved and the white icon shown, the same icons showPage uses.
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
                        new AppAnalytics().sendCurrentAction(activity, context, "Tasmee.Deep", "Btn \'Bookmark\'", "page: " + activity.cPageIndex + " surah: " + activity.cSurahIndex);
                    }
                }
            }
        });
        menuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isRunningService()) {
                    drawerMenu();
                }
            }
        });
        menuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isRunningService()) {
                    drawerMenu();
                }
            }
        });
        pageLabelTasmeeNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isRunningService()) {
                    drawerMenu();
                }
            }
        });
        juzaaLabelTasmeeNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isRunningService()) {
                    drawerMenu();
                }
            }
        });
        surahLableTasmeeNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isRunningService()) {
                    drawerMenu();
                }
            }
        });

        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("@playBtn", "setOnClickListener");

                Log.e("@setOnClickListener", "Play & stop  "
                        + "isForceStop: " + isForceStop
                        + "   isRecognizing: " + isRecognizing
                        + "  isMp3Plying: " + isMp3Plying
                        + "  isPauseRecognizing: " + isPauseRecognizing
                );

                // While busy, the press stops everything and disables the button for 1.5 s.
                // Otherwise forceStop resets flags, timers and views before startDownloadHMM;
                // forceStop sets isForceStop again, and it is cleared only when onStartRecognizer
                // arrives.
                if (!!isRunningService()) {

                    playBtn.setEnabled(false);
                    playBtn.setClickable(false);

                    forceStop();
                    playBtn.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playBtn.setEnabled(true);
                            playBtn.setClickable(true);
                        }
                    }, 1500L);
                } else {
                    activity.isForceStop = false;
                    activity._errRecognizer = 0;
                    forceStop();
                    startDownloadHMM();
                }
            }
        });

        stopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("@stopBtn", "setOnClickListener");

                playBtn.setEnabled(false);
                playBtn.setClickable(false);

                // Offers the share prompt only when more than 3 words have been handled and the
                // user has not opted out; play is then disabled for 3 s after the stop.
                if (activity.latestResultIndex > 3) {
                    if (!new SharedPreferencesIO(context).isDoNotShowPostFacebook()) {
                        postAskAlert.show(activity, resources, resources.getString(R.string.share_with_friends), true);
                    }
                }

                forceStop();

                playBtn.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playBtn.setEnabled(true);
                        playBtn.setClickable(true);
                    }
                }, 3000L);
            }
        });
        resumeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Four cases in order: audio playing and not paused pauses both audio and
                // recognizer; paused audio resumes only the audio; a paused recognizer resumes it;
                // anything else pauses the recognizer.
                if (!!(activity.mPlayer != null && activity.isMp3Plying && !activity.isMp3Pause)) {
                    activity.mPlayer.pause();
                    resumeBtnSetIcon(false);
                    pauseService();
                } else if (!!(activity.mPlayer != null) && !!activity.isMp3Pause) {
                    activity.mPlayer.resume();
                    resumeBtnSetIcon(true);
                } else if (!!activity.isPauseRecognizing) {
                    resumeBtnSetIcon(true);
                    resumeService();
                } else {
                    resumeBtnSetIcon(false);
                    pauseService();
                }
            }
        });

        // Forces the current expected word to be passed through forceRedToken().
        helpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("@", "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF");
                forceRedToken();
            }
        });
    }

    /**
     * Busy means a page is loading, recognition is running or paused, or reciter audio is playing;
     * navigation, swipes and the drawer buttons check this first.
     */
    public boolean isRunningService() {

        if (!!activity.isLoadingPage
                || !!activity.isRecognizing
                || !!activity.isMp3Plying
                || !!activity.isPauseRecognizing) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Posts to the page container so it can be called from worker threads. The enlarged text
     * relies on the toast's default view being a LinearLayout; getView can return null or another
     * type, and that failure is caught, leaving the default style.
     */
    public void showMsg(final String msg, final boolean isLongDuration) {
        mainLayoutQuranPage.post(new Runnable() {
            public void run() {
                int duration = isLongDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
                Toast toast = Toast.makeText(context, msg, duration);
                toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                try {
                    LinearLayout linearLayout = (LinearLayout) toast.getView();
                    View child = linearLayout.getChildAt(0);
                    TextView messageTextView = (TextView) child;
                    messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.xlarge_font_size));
                } catch (OutOfMemoryError e) {
                } catch (Exception e) {
                }
                toast.show();
            }
        });

    }

					/**
					 * Same toast handling with red text; the shake methods use it to show the word
					 * expected next.
					 */
					public void showRedMsg(final String msg) {
						mainLayoutQuranPage.post(new Runnable() {
							@Override
							public void run() {
								Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
								try {
									LinearLayout toastLayout = (LinearLayout) toast.getView();
									TextView toastTV = (TextView) toastLayout.getChildAt(0);
									toastTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,
											context.getResources().getDimension(R.dimen.xlarge_font_size));
									toastTV.setTextColor(resources.getColor(R.color.red));
								} catch (OutOfMemoryError | Exception e) {
								}
								toast.show();
							}
						});
					}

					/**
					 * After showing the toast, a separate thread re-sets its text to
					 * totalFinalResult and shows it again every second for as long as
					 * isInitialRecognizer stays true.
					 */
					public void showResultMsg() {
						mainLayoutQuranPage.post(new Runnable() {
							@Override
							public void run() {
								final Toast toast = Toast.makeText(context, activity.totalFinalResult, Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
								try {
									LinearLayout toastLayout = (LinearLayout) toast.getView();
									TextView toastTV = (TextView) toastLayout.getChildAt(0);
									toastTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,
											context.getResources().getDimension(R.dimen.xlarge_font_size));
									toastTV.setTextColor(resources.getColor(R.color.black));
									toastLayout.setBackgroundColor(resources.getColor(R.color.transparent));
									// Keeps re-showing the live result while the recognizer is running
									Thread thread = new Thread() {
										@Override
										public void run() {
											// Looper.prepare gives this worker thread the Looper
											// that Toast.show needs when called off the UI thread;
											// the text itself is changed on the UI thread through
											// post.
											synchronized (activity) {
												Looper.prepare();
												while (activity.isInitialRecognizer) {
													mainLayoutQuranPage.post(new Runnable() {
														@Override
														public void run() {
															toast.setText(activity.totalFinalResult);
														}
													});
													toast.show();
													try {
														Thread.sleep(1000);
													} catch (InterruptedException e) {
														e.printStackTrace();
													}
												}
												Looper.loop();
											}
										}
									};
									thread.start();
								} catch (OutOfMemoryError | Exception e) {
								}
							}
						});
					}

					/**
					 * Toggles the start-side drawer and logs the action.
					 */
					private void drawerMenu() {
						new AppAnalytics().sendCurrentAction(activity, context, "Tasmee.Deep", "Btn 'Fahres'");
						if (drawerLayout.isDrawerOpen(Gravity.START)) {
							drawerLayout.closeDrawer(Gravity.START);
						} else {
							drawerLayout.openDrawer(Gravity.START);
						}
					}

					/**
					 * Adds the index fragment through the framework fragment manager and gives it
					 * this mode's id and this activity as its listener.
					 */
					private void initialNavigateFragment() {
						getSupportFragmentManager();
						FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
						indexFragment = new IndexFragment();
						indexFragment.setActivity(activity.activityMoedId, this);
						fragmentTransaction.add(R.id.mainLayoutIndexFragment, indexFragment);
						fragmentTransaction.commit();
					}

					/**
					 * The fragment may not exist yet, so the call is skipped when it is null.
					 */
					private void updateNavigateFragmentIndex(int pageId, int suraId, int juzaaIndex) {
						if (indexFragment != null) {
							indexFragment.updateIndex(pageId, suraId, juzaaIndex);
						}
					}

					/**
					 * Closes the drawer, ignores a choice of the same page and surah, and
					 * otherwise clears the ayah, token and auto selections before saving and
					 * loading. Juzaa alone changing does not count as a new choice.
					 */
					@Override
					public void onStopTrackingNavigatePage(int tmpPageIndex, int tmpSurahIndex, int tmpJuzaaIndex) {
						Log.e("###DEEP", "--onStopTrackingNavigatePage >> pageIndex: " + tmpPageIndex + " surahIndex: " + tmpSurahIndex + " juzaaIndex: " + tmpJuzaaIndex);
						if (drawerLayout.isDrawerOpen(Gravity.START)) {
							drawerLayout.closeDrawer(Gravity.START);
						}
						if (activity.cPageIndex == tmpPageIndex && activity.cSurahIndex == tmpSurahIndex)
							return;
						activity.cPageIndex = tmpPageIndex;
						activity.cSurahIndex = tmpSurahIndex;
						activity.cJuzaaIndex = tmpJuzaaIndex;
						activity.cAyahFromIndex = 0;
						activity.cAyahToIndex = 0;
						activity.cTokenFromIndex = 0;
						activity.cTokenToIndex = 0;

						activity.autoSurahIndex = 0;
						activity.autoAyahFromIndex = 0;
						activity.autoAyahToIndex = 0;
						updateSharedPreferencesIOSurah(tmpPageIndex, tmpSurahIndex, tmpJuzaaIndex);
						changePage(activity.cPageIndex);
					}

					// LOAD................................................
					private void changePage(int tmpPageId) {
						// Cancels the running load with interruption, whose onCancelled dismisses
						// its dialog, then starts a new QuranPageThread on the thread-pool
						// executor so it does not queue behind other AsyncTasks. The page index
						// travels as a string and is parsed back in doInBackground.
						Log.e("###DEEP", "-changePage pageIndex:" + tmpPageId);
						if (quranPageThread != null) {
							quranPageThread.cancel(true);
						}
						String serverPort = getResources().getString(R.string.default_server_port);
						Integer.parseInt(serverPort);
						quranPageThread = new QuranPageThread(context);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							quranPageThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"" + tmpPageId});
						} else {
							quranPageThread.execute(new String[]{"" + tmpPageId});
						}
					}

					/**
					 * Runs on the UI thread and builds a fresh word layout for the page. While
					 * adding each word image it marks search hits and finds the auto, next and
					 * nextN surah spans; it then sets the selection from them, saves the position,
					 * loads the verse records and rebuilds the expected words.
					 */
					private void showPage(final int pageId, final ArrayList<TokenBean> tmpTokens, final Bitmap background) {
						mainLayoutQuranPage.post(new Runnable() {
							@Override
							public void run() {
								synchronized (this) {
									// All span pointers must be zero before the scan, because each
									// one is filled only from the first token that finds its slot
									// still at zero.
									activity.autoSurahIndex = 0;
									activity.autoAyahFromIndex = 0;
									activity.autoAyahToIndex = 0;
									activity.latestAcceptedAyahFromIndex = 0;
									activity.nextSurahIndex = 0;
									activity.nextAyahFromIndex = 0;
									activity.nextAyahToIndex = 0;
									activity.nextNSurahIndex = 0;
									activity.nextNAyahFromIndex = 0;
									activity.nextNAyahToIndex = 0;

									activity.tokensList = tmpTokens;
									if (mainLayoutQuranPage != null && mainLayoutQuranPage.getChildCount() > 0) {
										mainLayoutQuranPage.removeAllViews();
									}

									mainLayoutQuranPage.invalidate();
									mainLayoutQuranPage.refreshDrawableState();
									mainLayoutQuranPage.requestLayout();

									mainLayoutQuranPage.getLayoutParams().width = RelativeLayout.LayoutParams.WRAP_CONTENT;
									mainLayoutQuranPage.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;

									if (android.os.Build.VERSION.SDK_INT >= 16) {
										mainLayoutQuranPage.setBackground(null);
									} else {
										mainLayoutQuranPage.setBackgroundDrawable(null);
									}
									mainLayoutQuranPage.invalidate();
									// Touch selection is off while the views are rebuilt and is
									// turned back on by trackingTokens at the end.
									touchTokenFilter.setTracking(false);
									ImageProcessing imageProcessing = new ImageProcessing();
									SoundUtil soundUtil = new SoundUtil();
									// The page-flip sound plays on every page drawn, including the
									// first.
									soundUtil.pageFlip(context);
									int numToken = tmpTokens.size();
									RelativeLayout.LayoutParams params = null;
									RelativeLayout imagesLayout = new RelativeLayout(activity);
									activity.tokenImageViews = new ArrayList<TokenImageView>();
									for (int t = 0; t < numToken; t++) {
										TokenBean bean = (TokenBean) tmpTokens.get(t);
										Bitmap temBitmap = imageProcessing.toImage(bean.getImageData());
										ColorizeTokens colorizeTokens = new ColorizeTokens();
										Bitmap blackBitmap = colorizeTokens.bitmapBlack(temBitmap);
										// Search marking needs the same surah, an ayah equal to
										// the from or to ayah (not one in between), and a token
										// index inside the token range; it happens before the
										// selection is overwritten from the auto span.
										if (bean.getSurahIndex() == activity.cSurahIndex && (bean.getAyahIndex() == activity.cAyahFromIndex || bean.getAyahIndex() == activity.cAyahToIndex)) {
											if (activity.cTokenFromIndex <= bean.getTokenIndex() && bean.getTokenIndex() <= activity.cTokenToIndex) {
												bean.setSearchToken(true);
											}
										}
										AppCompatImageView tmpImageView = new AppCompatImageView(activity);
										// Tag format is surah_ayah_token, for example "2_255_3".
										tmpImageView.setTag(bean.getSurahIndex() + "_" + bean.getAyahIndex() + "_" + bean.getTokenIndex());
										int tmpPageIndex = activity.cPageIndex;
										// When the first word sits lower than 100,
										// fixPositionTopToken adds an empty spacer at the top of
										// the layout first.
										if (t == 0 && bean.getTop() > 100) {
											fixPositionTopToken(blackBitmap, imagesLayout, tmpPageIndex);
										}
										tmpImageView.setImageBitmap(blackBitmap);
										// Words of a page reached by an automatic flip start fully
										// transparent; others start at 0.99 alpha.
										if (activity.isNextPage) {
											tmpImageView.setAlpha(0f);
										} else {
											tmpImageView.setAlpha(0.99f);
										}
										params = new RelativeLayout.LayoutParams(blackBitmap.getWidth(), blackBitmap.getHeight());
										params.leftMargin = bean.getLeft();
										params.topMargin = bean.getTop();

										imagesLayout.addView(tmpImageView, params);

										//	setup auto pointer token................
										if (activity.cSurahIndex != 0 && activity.cSurahIndex == bean.getSurahIndex() && activity.autoSurahIndex == 0 || activity.cSurahIndex == 0 && activity.autoSurahIndex == 0) {
											// The condition reads (cSurahIndex set and equal to
											// this token's surah and no auto surah yet) or (no
											// cSurahIndex and no auto surah yet), since && binds
											// tighter than ||. Example: tokens of surah 2 ayahs 5
											// to 10, then surah 3 ayahs 1 to 3, with cSurahIndex
											// 0: the first token sets auto to surah 2, ayahs 5 to
											// 5, and later surah 2 tokens stretch the end to 10.
											activity.cSurahIndex = bean.getSurahIndex();
											activity.autoSurahIndex = bean.getSurahIndex();
											activity.autoAyahFromIndex = bean.getAyahIndex();
											activity.autoAyahToIndex = bean.getAyahIndex();
										}
										if (activity.autoSurahIndex != 0 && activity.autoSurahIndex == bean.getSurahIndex()) {
											activity.autoAyahToIndex = bean.getAyahIndex();
										}
										//	setup next auto pointer token................
										if (autoSurahIndex != 0 && nextSurahIndex == 0) {
											// In the same example the first surah 3 token makes
											// next surah 3 with ayahs 1 to 1, and later surah 3
											// tokens stretch it to 3; nextN stays 0 because no
											// third surah appears.
											if (autoSurahIndex != bean.getSurahIndex()) {
												nextSurahIndex = bean.getSurahIndex();
												nextAyahFromIndex = bean.getAyahIndex();
												nextAyahToIndex = bean.getAyahIndex();
											}
										}
										if (autoSurahIndex != 0 && nextSurahIndex != 0 && nextSurahIndex == bean.getSurahIndex()) {
											nextAyahToIndex = bean.getAyahIndex();
										}

										//	setup next[N] auto pointer token................
										if (autoSurahIndex != 0 && nextSurahIndex != 0 && nextNSurahIndex == 0) {
											// nextN takes the first token belonging to neither the
											// auto surah nor the next surah.
											if (autoSurahIndex != bean.getSurahIndex() && nextSurahIndex != bean.getSurahIndex()) {
												nextNSurahIndex = bean.getSurahIndex();
												nextNAyahFromIndex = bean.getAyahIndex();
												nextNAyahToIndex = bean.getAyahIndex();
											}
										}
										if (autoSurahIndex != 0 && nextSurahIndex != 0 && nextNSurahIndex != 0 && nextNSurahIndex == bean.getSurahIndex()) {
											nextNAyahToIndex = bean.getAyahIndex();
										}
										// When the last word sits above 530 on size "570" or above
										// 710 on size "750", fixPositionButtomToken adds an empty
										// spacer below it.
										if (tmpTokens.size() - 1 == t) {
											if (SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && bean.getTop() < 530 || SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && bean.getTop() < 710) {
												fixPositionButtomToken(blackBitmap, imagesLayout, activity.cPageIndex, bean);
											}
										}
										TokenImageView tokenImageView = new TokenImageView();
										tokenImageView.setBitmap(blackBitmap);
										tokenImageView.setImageView(tmpImageView);
										tokenImageView.setTokenBean(bean);
										activity.tokenImageViews.add(tokenImageView);
									}
									// zoomInScale only posts its work, so the span values copied
									// into the selection below are already set when the layout is
									// sized.
									activity.isNextPage = false;
									activity.quranBackground = background;
									activity.imageTokens = imagesLayout;
									activity.cPageIndex = pageId;
									zoomInScale();
									activity.cSurahIndex = activity.autoSurahIndex;
									activity.cAyahFromIndex = activity.autoAyahFromIndex;
									activity.cAyahToIndex = activity.autoAyahToIndex;
									activity.latestAcceptedAyahFromIndex = activity.cAyahFromIndex;
									activity.selectSurahIndex = 0;
									if (cPageIndex == new SharedPreferencesIO(context).getBookmarkPageIndex(activity.activityMoedId)) {
										bookmarkBtn.setImageResource(R.mipmap.ic_bookmark_white);
									} else {
										bookmarkBtn.setImageResource(R.mipmap.ic_bookmark_green);
									}
									//	initial Juzaa................
									if (activity.cJuzaaIndex == 0) {
										for (JuzaaBean juzaaBean : TempDataBase.getJuzaaBeans()) {
											if (activity.cPageIndex >= juzaaBean.getStartIndex() && activity.cPageIndex <= juzaaBean.getEndIndex()) {
												activity.cJuzaaIndex = Integer.parseInt("" + juzaaBean.getJuzaaNumber());
											}
										}
									}
									//	initial quran beans................
									activity.quranBeans = new ArrayList<QuranBean>();
									if (TempDataBase.getQuranBeans() != null && TempDataBase.getQuranBeans().size() > 0) {
										for (QuranBean quranBeanIn : TempDataBase.getQuranBeans()) {
											if (quranBeanIn.getPageId() == pageId) {
												quranBeans.add(quranBeanIn);
											}
										}
									}
									// resetDiffVariables must come after the selection is set from
									// the auto span, because it builds the expected words from
									// cSurahIndex, cAyahFromIndex and cAyahToIndex.
									updateSharedPreferencesIOSurah(activity.cPageIndex, activity.cSurahIndex, activity.cJuzaaIndex);
									touchTokenFilter.trackingTokens(activity, context, activity.tokenImageViews, true);
									toPrint("0000.ShowPageDONE");
									colorizeSearchToknesList();
									resetDiffVariables();
								}
							}
						});
					}

    /**
     * Recolours the page bitmap and sets it as the container background: with the white
     * preference, pixels of the quran_background colour become white; otherwise white pixels
     * become quran_background. The result replaces quranBackground, so each later call starts from
     * the already changed bitmap.
     */
    private void changeQuranBackground() {

        mainLayoutQuranPage.post(new Runnable() {

            @Override
            public void run() {

                SharedPreferencesIO sio = new SharedPreferencesIO(context);
                if (sio.isQuranBackgroundWhiteApp()) {
                    activity.quranBackground = new ImageProcessing().changeColor(activity.quranBackground, ContextCompat.getColor(context, R.color.quran_background), ContextCompat.getColor(context, R.color.white));
                } else {
                    activity.quranBackground = new ImageProcessing().changeColor(activity.quranBackground, ContextCompat.getColor(context, R.color.white), ContextCompat.getColor(context, R.color.quran_background));
                }

                BitmapDrawable drawable = new BitmapDrawable(getResources(), activity.quranBackground);
                if (Build.VERSION.SDK_INT >= 16) {
                    mainLayoutQuranPage.setBackground(drawable);
                } else {
                    mainLayoutQuranPage.setBackgroundDrawable(new BitmapDrawable(resources, activity.quranBackground));
                }
            }
        });

    }

    /**
     * Adds an empty image view sized like the last word, placed at that word's left edge and at
     * its top plus bottomFix, so the layout reaches further down. bottomFix is 175 on pages 1 and
     * 2 and 50 elsewhere for size "570", and 230 and 62 for size "750". Example: size "750", page
     * 10, last word top 650 gives a spacer top of 712.
     */
    private void fixPositionButtomToken(Bitmap mBitmap, RelativeLayout layout, int pageIndex, TokenBean tokenBean) {

        AppCompatImageView imgView = new AppCompatImageView(context);
        int bottomFix = 0;
        if (SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && ( pageIndex == 1 || pageIndex == 2)) {
            bottomFix = 175;
        } else if (SysConstants.get_CURRENT_QURAN_SIZE().equals("570")) {
            bottomFix = 50;
        }

        if (SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && ( pageIndex == 1 || pageIndex == 2)) {
            bottomFix = 230;
        } else if (SysConstants.get_CURRENT_QURAN_SIZE().equals("750")) {
            bottomFix = 62;
        }

        RelativeLayout.LayoutParams tokenLayoutParams = new RelativeLayout.LayoutParams(mBitmap.getWidth(), mBitmap.getHeight());
        tokenLayoutParams.leftMargin = tokenBean.getLeft();
        tokenLayoutParams.topMargin = tokenBean.getTop() + bottomFix;

        layout.addView(imgView, tokenLayoutParams);

    }

    /**
     * Adds an empty image view at the top of the layout, sized like the first word. Its left
     * margin is 330 or 350 on pages 1 and 2 for size "570", and 430 or 465 for size "750"; it is 0
     * on every other page and size.
     */
    private void fixPositionTopToken(Bitmap mBitmap, RelativeLayout layout, int pageIndex) {

        int topFixMargin = 0;

        if (SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && pageIndex == 1) {
            topFixMargin = 330;
        }

        if (SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && pageIndex == 2) {
            topFixMargin = 350;
        }

        if (SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && pageIndex == 1) {
            topFixMargin = 430;
        }

        if (SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && pageIndex == 2) {
            topFixMargin = 465;
        }

        AppCompatImageView imgView = new AppCompatImageView(context);
        RelativeLayout.LayoutParams tokenLayoutParams = new RelativeLayout.LayoutParams(mBitmap.getWidth(), mBitmap.getHeight());
        tokenLayoutParams.leftMargin = topFixMargin;

        tokenLayoutParams.topMargin = 0;
        layout.addView(imgView, tokenLayoutParams);

    }

    /**
     * Runs after pending drawer and container work, which is why it posts twice. It puts
     * imageTokens in the container and scales it to the drawer width and to the height left after
     * the status and navigation bars. It ends by enabling the word images and clearing
     * isLoadingPage.
     */
    private void zoomInScale() {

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

                            // changeQuranBackground only posts, so the new background is applied
                            // after this runnable finishes.
                            changeQuranBackground();

                            mainLayoutQuranPage.addView(imageTokens);

                            FrameLayout statusBarTasmeeActivity = (FrameLayout) TasmeeDeepSocketActivity.this.findViewById(R.id.statusBarTasmeeActivity);
                            RelativeLayout navigationBarTasmeeActivity = (RelativeLayout) TasmeeDeepSocketActivity.this.findViewById(R.id.navigationBarTasmeeActivity);
                            Log.e("###DEEP", "statusBarTasmeeActivity.getHeight: " + statusBarTasmeeActivity.getHeight());
                            Log.e("###DEEP", "navigationBarTasmeeActivity.getHeight: " + navigationBarTasmeeActivity.getHeight());

                            drawerLayout.requestLayout();
                            mainLayoutQuranPage.requestLayout();

                            imageTokens.requestLayout();

                            double heightFixOffset = statusBarTasmeeActivity.getHeight() +
                                    navigationBarTasmeeActivity.getHeight();

                            double screenWidth = drawerLayout.getWidth();
                            double screenHeight = drawerLayout.getHeight();

                            int paddingHeight = 0;
                            double imageDisplayWidth = 0.0d;
                            // A zero bitmap dimension falls back to the fixed page size from
                            // SysConstants.
                            if (activity.quranBackground.getWidth() == 0) {
                                imageDisplayWidth = SysConstants.FIX_QURAN_BACKGROUND_WIDTH();
                            } else {
                                imageDisplayWidth = activity.quranBackground.getWidth();
                            }

                            double imageDisplayHeight = 0.0d;
                            if (activity.quranBackground.getHeight() == 0) {
                                imageDisplayHeight = SysConstants.FIX_QURAN_BACKGROUND_HEIGHT();
                            } else {
                                imageDisplayHeight = activity.quranBackground.getHeight();
                            }

                            // Portrait example: drawer 1080x1920, bars 300 in total, image
                            // 1000x1500: heightFix = 1620, scaleX = 1.08, scaleY = 1.08, and the
                            // page becomes 1080x1620.
                            if (screenWidth > screenHeight) {

                                activity.isLandscape = true;

                                // Height of the page image when stretched to the full screen width
                                double scaledHeight = screenWidth * imageDisplayHeight / imageDisplayWidth;
                                // Landscape example: drawer 1920x1080, image 1000x1500:
                                // scaledHeight = 2880, paddingHeight = 900, and screenHeight
                                // becomes 2880, so heightFix with 300 of bars is 2580.
                                paddingHeight = (int) (scaledHeight - (screenHeight)) / 2;

                                screenHeight = scaledHeight;

                            } else {

                                activity.isLandscape = false;

                            }
                            double heightFix = screenHeight - heightFixOffset;
                            Log.e("###DEEP", "**********************************************************");
                            Log.e("###DEEP", "screenWidth: " + screenWidth);
                            Log.e("###DEEP", "screenHeight: " + (heightFix));
                            Log.e("###DEEP", "paddingHeight: " + paddingHeight);
                            Log.e("###DEEP", "imageDisplayWidth: " + imageDisplayWidth);
                            Log.e("###DEEP", "imageDisplayHeight: " + imageDisplayHeight);

                            // Scaling each axis separately makes the page fill the width and the
                            // height left after the bars, so its aspect ratio is not kept; the
                            // same size is also written into both layouts' params.
                            float fixScaleX = (float) screenWidth / (float) imageDisplayWidth;
                            float fixScaleY = (float) heightFix / (float) imageDisplayHeight;
                            float newImageDisplayWidth = (float) imageDisplayWidth * fixScaleX;
                            float newImageDisplayHeight = (float) imageDisplayHeight * fixScaleY;

                            Log.e("###DEEP", "newImageDisplayWidth: " + newImageDisplayWidth);
                            Log.e("###DEEP", "newImageDisplayHeight: " + newImageDisplayHeight);

                            Log.e("###DEEP", "scaleX " + fixScaleX + "=== " + newImageDisplayWidth);
                            Log.e("###DEEP", "scaleY " + fixScaleY + "=== " + newImageDisplayHeight);

                            imageTokens.setScaleX(fixScaleX);
                            imageTokens.setScaleY(fixScaleY);

                            mainLayoutQuranPage.getLayoutParams().width = (int) newImageDisplayWidth;
                            mainLayoutQuranPage.getLayoutParams().height = (int) newImageDisplayHeight;

                            imageTokens.getLayoutParams().width = (int) newImageDisplayWidth;
                            imageTokens.getLayoutParams().height = (int) newImageDisplayHeight;
                            ViewGroup.MarginLayoutParams tuneImageTokens = (ViewGroup.MarginLayoutParams) imageTokens.getLayoutParams();

                            mainLayoutQuranPage.setGravity(Gravity.CENTER);
                            mainLayoutQuranPage.requestLayout();

                            imageTokens.setGravity(Gravity.CENTER);
                            imageTokens.requestLayout();

                            // Size "750" only: a shrunk width is widened by a tenth of the screen
                            // width and shifted left by a quarter of that. Example: screen width
                            // 720 adds 72 to the width and subtracts 18 from the left margin.
                            if (fixScaleX < 1) {

                                if (SysConstants.get_CURRENT_QURAN_SIZE().equals("750")) {
                                    tuneImageTokens.width = (int) (tuneImageTokens.width + (screenWidth / 10));
                                    tuneImageTokens.leftMargin = (int) (tuneImageTokens.leftMargin - ((screenWidth / 10) / 4));
                                }

                            }

                            // Size "750" only: with extra = heightFix * (1 - scaleY), the height
                            // grows by 1.25 * extra and the top and bottom margins shrink by extra
                            // / 1.45. Example: heightFix 1000 and scaleY 0.8 give extra 200,
                            // height +250, and margins 0 becoming -137 after the int cast.
                            if (fixScaleY < 1) {

                                if (SysConstants.get_CURRENT_QURAN_SIZE().equals("750")) {
                                    tuneImageTokens.height = (int) (tuneImageTokens.height + (1.25 * (heightFix * (1.0F - fixScaleY))));
                                    tuneImageTokens.topMargin = (int) (tuneImageTokens.topMargin - ((heightFix * (1.0F - fixScaleY)) / 1.45));
                                    tuneImageTokens.bottomMargin = (int) (tuneImageTokens.bottomMargin - ((heightFix * (1.0F - fixScaleY)) / 1.45));

                                }
                            }

                            imageTokens.requestLayout();
                            imageTokens.invalidate();
                            mainLayoutQuranPage.invalidate();

                            mainLayoutQuranPage.setPadding(0, 0, 0, 0);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                mainLayoutQuranPage.setPaddingRelative(0, 0, 0, 0);
                            }

                            imageTokens.setPadding(0, 0, 0, 0);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                imageTokens.setPaddingRelative(0, 0, 0, 0);
                            }

                            activity.mainLayoutQuranPage.setVisibility(View.VISIBLE);
                            imageTokens.invalidate();
                            mainLayoutQuranPage.invalidate();
                            imageTokens.requestLayout();
                            mainLayoutQuranPage.requestLayout();

                            Log.e("###DEEP", "imageTokens params: ("
                                    + tuneImageTokens.leftMargin + ","
                                    + tuneImageTokens.topMargin + ","
                                    + tuneImageTokens.rightMargin + ","
                                    + tuneImageTokens.bottomMargin + ")");

                            // Word images are enabled before the loading flag is cleared, which
                            // startRecognizerNextPage waits on before it resumes a session.
                            setEnableImageViews(true);

                            // A loaded page clears the loading flag only here, after the views are
                            // enabled and the layout is final.
                            activity.isLoadingPage = false;

                        }

                    }
                });

            }
        });

    }

    /**
     * Marks search tokens only when both range indexes are non-zero, so a range starting at index
     * 0 is never coloured. The play button is turned back on about 8 seconds after the call, 2
     * seconds plus 6 seconds, or at once when there is no range to colour.
     */
    private void colorizeSearchToknesList() {

        // Only a launch that carried a token range gets highlighting; the sienna effect goes to
        // the words showPage flagged as search tokens.
        if (activity.cTokenFromIndex != 0 && activity.cTokenToIndex != 0) {

            if (activity.tokenImageViews != null && !activity.tokenImageViews.isEmpty()) {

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
                        }, 6000L);


                    }
                }, 2000L);

            }

        } else {
            playBtn.setEnabled(true);
            playBtn.setClickable(true);
        }

    }

    /**
     * Rebuilds the layout from the existing TokenImageView entries, reusing their ImageViews so
     * colours and alpha stay as they were; the bitmaps are decoded again only to size the params.
     * The old imageTokens is emptied first, since a view that still has a parent cannot be added
     * to another layout.
     */
    private void reShowPage(final int pageIndex, final ArrayList<TokenBean> tokenBeans, final Bitmap background) {

        mainLayoutQuranPage.post(new Runnable() {

            @Override
            public void run() {

                synchronized (this) {

                    if (imageTokens != null && imageTokens.getChildCount() > 0) {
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

                    mainLayoutQuranPage.getLayoutParams().width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    mainLayoutQuranPage.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;


                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        mainLayoutQuranPage.setBackground(null);
                    } else {
                        mainLayoutQuranPage.setBackgroundDrawable(null);
                    }

                    mainLayoutQuranPage.invalidate();

                    ImageProcessing improc = new ImageProcessing();

                    final RelativeLayout layout = new RelativeLayout(activity);


                    for (int i = 0; i < tokenImageViews.size(); i++) {

                        TokenImageView tokenImageView = activity.tokenImageViews.get(i);
                        ImageView imageView = tokenImageView.getImageView();
                        tokenImageView.getBitmap();

                        TokenBean tokenBean = tokenImageView.getTokenBean();
                        Bitmap changedBitmap = improc.toImage(tokenBean.getImageData());

                        if (i == 0 && tokenBean.getTop() > 100) {
                            fixPositionTopToken(changedBitmap, layout, activity.cPageIndex);
                        }

                        RelativeLayout.LayoutParams tokenLayoutParams = new RelativeLayout.LayoutParams(changedBitmap.getWidth(), changedBitmap.getHeight());
                        tokenLayoutParams.leftMargin = tokenBean.getLeft();
                        tokenLayoutParams.topMargin = tokenBean.getTop();
                        layout.addView(imageView, tokenLayoutParams);

                        if (tokenBeans.size() - 1 == i) {
                            if ( (SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && tokenBean.getTop() < 530)
                                || (SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && tokenBean.getTop() < 710) ) {
                                fixPositionButtomToken(changedBitmap, layout, activity.cPageIndex, tokenBean);
                            }
                        }

                    }

                    // Unlike showPage, the selection, expected words and search marks are left as
                    // they are.
                    activity.quranBackground = background;
                    activity.imageTokens = layout;
                    activity.cPageIndex = pageIndex;

                    reZoomInScale();

                    toPrint("0000.ShowPageDONE");

                }

            }
        });

    }

    /**
     * Same sizing as zoomInScale, with the same two "750" corrections, but it neither enables the
     * word images nor clears isLoadingPage, because refreshUI only takes this path when no load is
     * pending.
     */
    private void reZoomInScale(){
        this.drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                TasmeeDeepSocketActivity.this.mainLayoutQuranPage.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (this) {
                            TasmeeDeepSocketActivity.this.activity.mainLayoutQuranPage.setVisibility(View.GONE);
                            if (TasmeeDeepSocketActivity.this.mainLayoutQuranPage != null) {
                                if (TasmeeDeepSocketActivity.this.mainLayoutQuranPage.getChildCount() > 0) {
                                    TasmeeDeepSocketActivity.this.mainLayoutQuranPage.removeAllViews();
                                }
                            }
                            TasmeeDeepSocketActivity.this.changeQuranBackground();
                            TasmeeDeepSocketActivity.this.mainLayoutQuranPage.addView(TasmeeDeepSocketActivity.this.imageTokens);

                            FrameLayout statusBarTasmeeActivity = (FrameLayout) TasmeeDeepSocketActivity.this.findViewById(R.id.statusBarTasmeeActivity);
                            RelativeLayout navigationBarTasmeeActivity = (RelativeLayout) TasmeeDeepSocketActivity.this.findViewById(R.id.navigationBarTasmeeActivity);

                            Log.e("###DEEP", "statusBarTasmeeActivity.getHeight: " + statusBarTasmeeActivity.getHeight());
                            Log.e("###DEEP", "downBarRecitationActivity.getHeight: " + navigationBarTasmeeActivity.getHeight());

                            TasmeeDeepSocketActivity.this.drawerLayout.requestLayout();
                            TasmeeDeepSocketActivity.this.mainLayoutQuranPage.requestLayout();
                            TasmeeDeepSocketActivity.this.imageTokens.requestLayout();

                            double barHeight = (statusBarTasmeeActivity.getHeight() + navigationBarTasmeeActivity.getHeight());
                            double screenWidth = TasmeeDeepSocketActivity.this.drawerLayout.getWidth();
                            double screenHeight = TasmeeDeepSocketActivity.this.drawerLayout.getHeight();

                            double imageDisplayWidth = (TasmeeDeepSocketActivity.this.activity.quranBackground.getWidth() == 0) ? SysConstants.FIX_QURAN_BACKGROUND_WIDTH() : TasmeeDeepSocketActivity.this.activity.quranBackground.getWidth();
                            double imageDisplayHeight = (TasmeeDeepSocketActivity.this.activity.quranBackground.getHeight() == 0) ? SysConstants.FIX_QURAN_BACKGROUND_HEIGHT() : TasmeeDeepSocketActivity.this.activity.quranBackground.getHeight();

                            /** To Maintain Screen Ratio*/
                            int paddingHeight = 0;

                            // Landscape branch, taken when the drawer is wider than tall. The page
                            // height is recomputed from the width so the page keeps its aspect
                            // ratio and can be taller than the screen. Example: drawer 1920x1080
                            // and image 1000x1500 give tmp = 1920*1500/1000 = 2880, paddingHeight
                            // = (2880-1080)/2 = 900, and screenHeight becomes 2880. isLandscape is
                            // set true on this branch and false otherwise.
                            if (screenWidth > screenHeight) {
                                TasmeeDeepSocketActivity.this.activity.isLandscape = true;
                                double tmp = screenWidth * imageDisplayHeight / imageDisplayWidth;
                                paddingHeight = (int) (tmp - screenHeight) / 2;
                                screenHeight = tmp;
                            } else {
                                TasmeeDeepSocketActivity.this.activity.isLandscape = false;
                            }

                            screenHeight = screenHeight - barHeight;

                            Log.e("###DEEP", "**********************************************************");
                            Log.e("###DEEP", "screenWidth: " + screenWidth);
                            Log.e("###DEEP", "screenHeight: " + screenHeight);
                            Log.e("###DEEP", "paddingHeight: " + paddingHeight);

                            Log.e("###DEEP", "imageDisplayWidth: " + imageDisplayWidth);
                            Log.e("###DEEP", "imageDisplayHeight: " + imageDisplayHeight);

                            float newImageDisplayWidth = 0F,
                                  newImageDisplayHeight = 0F,
                                  scaleX = (float) screenWidth / (float) imageDisplayWidth,
                                  scaleY = (float) screenHeight / (float) imageDisplayHeight;

                            newImageDisplayWidth = (float) imageDisplayWidth * scaleX;
                            newImageDisplayHeight = (float) imageDisplayHeight * scaleY;

                            Log.e("###DEEP", "newImageDisplayWidth: " + newImageDisplayWidth);
                            Log.e("###DEEP", "newImageDisplayHeight: " + newImageDisplayHeight);

                            Log.e("###DEEP", "scaleX " + scaleX + "=== " + newImageDisplayWidth);
                            Log.e("###DEEP", "scaleY " + scaleY + "=== " + newImageDisplayHeight);
                            TasmeeDeepSocketActivity.this.imageTokens.setScaleX(scaleX);
                            TasmeeDeepSocketActivity.this.imageTokens.setScaleY(scaleY);

                            // The chained assignments write the new size into the container's
                            // params and keep it in the locals for imageTokens.
                            int TABLE_WIDTH = TasmeeDeepSocketActivity.this.mainLayoutQuranPage.getLayoutParams().width = (int) newImageDisplayWidth;
                            int TABLE_HEIGHT = TasmeeDeepSocketActivity.this.mainLayoutQuranPage.getLayoutParams().height = (int) newImageDisplayHeight;

                            TasmeeDeepSocketActivity.this.imageTokens.getLayoutParams().width = TABLE_WIDTH;
                            TasmeeDeepSocketActivity.this.imageTokens.getLayoutParams().height = TABLE_HEIGHT;

                            ViewGroup.MarginLayoutParams marParam = (ViewGroup.MarginLayoutParams) TasmeeDeepSocketActivity.this.imageTokens.getLayoutParams();

                            TasmeeDeepSocketActivity.this.mainLayoutQuranPage.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
                            TasmeeDeepSocketActivity.this.mainLayoutQuranPage.requestLayout();

                            TasmeeDeepSocketActivity.this.imageTokens.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
                            TasmeeDeepSocketActivity.this.imageTokens.requestLayout();

                            if (scaleX < 1 && SysConstants.get_CURRENT_QURAN_SIZE().equals("750")) {
                                marParam.width += screenWidth / 10;
                                marParam.leftMargin -= (screenWidth / 10) / 4;
                            }
                            if (scaleY < 1 && SysConstants.get_CURRENT_QURAN_SIZE().equals("750")) {
                                marParam.height += (screenHeight * (1 - scaleY)) * 1.25;
                                marParam.topMargin -= ((screenHeight * (1 - scaleY)) / 1.45);
                                marParam.bottomMargin -= ((screenHeight * (1 - scaleY)) / 1.45);
                            }

                            TasmeeDeepSocketActivity.this.imageTokens.requestLayout();
                            TasmeeDeepSocketActivity.this.imageTokens.invalidate();
                            TasmeeDeepSocketActivity.this.mainLayoutQuranPage.invalidate();

                            TasmeeDeepSocketActivity.this.mainLayoutQuranPage.setPadding(0, 0, 0, 0);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                TasmeeDeepSocketActivity.this.mainLayoutQuranPage.setPaddingRelative(0, 0, 0, 0);
                            }

                            TasmeeDeepSocketActivity.this.imageTokens.setPadding(0, 0, 0, 0);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                TasmeeDeepSocketActivity.this.imageTokens.setPaddingRelative(0, 0, 0, 0);
                            }

                            TasmeeDeepSocketActivity.this.activity.mainLayoutQuranPage.setVisibility(View.VISIBLE);

                            TasmeeDeepSocketActivity.this.imageTokens.invalidate();
                            TasmeeDeepSocketActivity.this.mainLayoutQuranPage.invalidate();
                            TasmeeDeepSocketActivity.this.imageTokens.requestLayout();
                            TasmeeDeepSocketActivity.this.mainLayoutQuranPage.requestLayout();
                        }
                    }
                });
            }
        });
    }

    /**
     * The synchronized method only posts; the real work runs later on the UI thread under the lock
     * on activity. Only views whose enabled state differs are changed, and a null or empty list
     * does nothing.
     */
    private synchronized void setEnableImageViews(boolean decision) {
        this.mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                synchronized (TasmeeDeepSocketActivity.this.activity) {
                    if (TasmeeDeepSocketActivity.this.activity.tokenImageViews != null) {
                        if (TasmeeDeepSocketActivity.this.activity.tokenImageViews.size() > 0) {
                            for (TokenImageView view : TasmeeDeepSocketActivity.this.tokenImageViews) {
                                if (view.getImageView().isEnabled() != decision) {
                                    view.getImageView().setEnabled(decision);
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Saves the position under this mode's key, writes the three labels directly, and records the
     * tmp fallback values; it calls setText itself, so every caller must be on the UI thread.
     */
    private void updateSharedPreferencesIOSurah(int pageIndex, int surahIndex, int juzaaIndex) {
        Log.e("###DEEP", "SET --SharedPreferencesIO_TMP >> pageIndex: " + pageIndex + " surahIndex: " + surahIndex + " juzaaIndex: " + juzaaIndex);
        new SharedPreferencesIO(TasmeeDeepSocketActivity.context).setPageIndex(pageIndex, activity.activityMoedId);
        new SharedPreferencesIO(TasmeeDeepSocketActivity.context).setSurahIndex(surahIndex, activity.activityMoedId);
        new SharedPreferencesIO(TasmeeDeepSocketActivity.context).setJuzaaIndex(juzaaIndex, activity.activityMoedId);
        pageLabelTasmeeNav.setText(String.valueOf(pageIndex));
        juzaaLabelTasmeeNav.setText("" + new JuzaaTranslate().getJuzaaName(juzaaIndex, "", resources));
        surahLableTasmeeNav.setText("" + new SurahTranslate().getSurahName(surahIndex, "", resources));

        activity.tmpPageIndex = pageIndex;
        activity.tmpJuzaaIndex = juzaaIndex;
        activity.tmpSurahIndex = surahIndex;
        this.updateNavigateFragmentIndex(activity.tmpPageIndex,
                                         activity.tmpSurahIndex,
                                         activity.tmpJuzaaIndex);
    }

    /**
     * Called when a load produced no tokens. It shows the timed-out alert, then returns to the
     * last saved position, or to page 1, surah 1, juzaa 1 when any part of that position is 0.
     */
    private void goToFirstPage() {
        new ErrorAlert().show(this.activity, TasmeeDeepSocketActivity.resources, resources.getString(R.string.connection_timed_out));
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

        // The page is reloaded only when the fallback to 1 was used. When the saved position was
        // restored, the page is assumed to already be showing, so the loading flag is cleared.
        if (activity.tmpPageIndex == 0 || activity.tmpJuzaaIndex == 0 || activity.tmpSurahIndex == 0) {
            changePage(activity.cPageIndex);
        } else {
            activity.isLoadingPage = false;
        }
    }

    /**
     * The swipe detector only sees events while the drawer is closed and the session bar is
     * hidden; every event still goes on to the views through the parent call.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        Log.e("###DEEP", "--dispatchTouchEvent");
        if (!drawerLayout.isDrawerOpen(GravityCompat.START)) {
            if (!mianLayoutNavigationBarTwo.isShown()) {
                detector.onTouchEvent(event);
            }
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * Ignored while the drawer is open or anything is running; direction 4 calls nextPage and
     * direction 3 calls previousPage.
     */
    @Override
    public void onSwipe(int direction) {
        Log.e("###DEEP", "onSwipe");
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            return;
        }
        if (isRunningService())
            return;
        switch (direction) {
            case 4:
                nextPage();
                break;
            case 3:
                previousPage();
                break;
        }
    }

    @Override
    public void onDoubleTap() {
        Log.e("###DEEP", "onDoubleTap");
    }

    @Override
    public void onSingleTap() {
        Log.e("###DEEP", "onSingleTap");
    }

    /**
     * Stops at page 1. Clearing the surah and juzaa lets showPage pick the first surah on the new
     * page and look the juzaa up from its page ranges.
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
            this.changePage(activity.cPageIndex);
        }
    }

    /**
     * Stops at SysConstants.QURAN_PAGES_SIZE; it resets the selection the same way as
     * previousPage.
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
            this.changePage(activity.cPageIndex);
        }
    }

    //When user touch screen to select a surah
    @Override
    public void onStopTrackingVersesTouch(int surahIndex, int ayahFromIndex, int ayahToIndex) {
        // The touched range becomes the selection, and latestAcceptedAyahFromIndex is set so the
        // next startupRecognizer starts at the touched first ayah; the search token range is
        // cleared and the juzaa is kept.
        Log.e("###DEEP", "--onStopTrackingVersesTouch, surahIndex: " + surahIndex + " ayahFromIndex: " + ayahFromIndex + " ayahToIndex: " + ayahToIndex);

        activity.cSurahIndex = surahIndex;
        activity.cAyahFromIndex = ayahFromIndex;
        activity.cAyahToIndex = ayahToIndex;
        activity.cTokenFromIndex = 0;
        activity.cTokenToIndex = 0;

        activity.latestAcceptedAyahFromIndex = ayahFromIndex;

        updateSharedPreferencesIOSurah(activity.cPageIndex, surahIndex, activity.cJuzaaIndex);
    }

    //to print
    private void toPrint(String title) {
        // Dumps the selection, auto span and counters to the log under the given title.
        Log.e("###DEEP", "******************************:   " + title + "\n ******************************\n " +
                "******************************\n ******************************\n ******************************\n " +
                " cPageIndex: " + activity.cPageIndex + " cSurahIndex: " + activity.cSurahIndex + "\n cAyahFromIndex: " + activity.cAyahFromIndex + " cAyahToIndex: " + activity.cAyahToIndex + " cTokenFromIndex: " + activity.cTokenFromIndex + " cTokenToIndex: " + activity.cTokenToIndex + "\n latestAcceptedAyahFromIndex: " + activity.latestAcceptedAyahFromIndex + " actualAyahIndex: " + activity.actualAyahIndex + " currentAyahIndex: " + activity.currentAyahIndex + "\n cJuzaaIndex: " + activity.cJuzaaIndex +
                "\n autoSurahIndex: " + activity.autoSurahIndex + " autoAyahFromIndex: " + activity.autoAyahFromIndex + " autoAyahToIndex: " + activity.autoAyahToIndex +
                "\n ******************************\n ******************************\n " +
                "countResult: " + activity.countResult + " countStop: " + activity.countStop + " cAyahFromIndex: " + activity.cAyahFromIndex);
    }

    /**
     * Idle bar: the navigation and status bars show, the session bar hides, word images are
     * enabled, and the mic icon is set, with its resource id stored as the tag.
     */
    private void showBarDownOne() {
        this.UpdatePartialResultText("");
        this.UpdateTimeText("");
        this.setEnableImageViews(true);
        this.mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                TasmeeDeepSocketActivity.this.mianLayoutNavigationBarThree.setVisibility(View.VISIBLE);
                TasmeeDeepSocketActivity.this.mianLayoutNavigationBarOne.setVisibility(View.VISIBLE);
                TasmeeDeepSocketActivity.this.mianLayoutNavigationBarTwo.setVisibility(View.GONE);
                TasmeeDeepSocketActivity.this.playBtn.setImageResource(R.mipmap.ic_mic_green);
                TasmeeDeepSocketActivity.this.playBtn.setTag(R.mipmap.ic_mic_green);
            }
        });
    }

    /**
     * Session bar: the timer shows "00:00", which puts the recording icon in its black idle
     * colour, and word images are disabled while recitation is checked.
     */
    private void showBarDownTwo() {
        this.UpdatePartialResultText("");
        this.UpdateTimeText("00:00");
        this.setEnableImageViews(false);
        this.mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                TasmeeDeepSocketActivity.this.mianLayoutNavigationBarThree.setVisibility(View.VISIBLE);
                TasmeeDeepSocketActivity.this.mianLayoutNavigationBarOne.setVisibility(View.GONE);
                TasmeeDeepSocketActivity.this.mianLayoutNavigationBarTwo.setVisibility(View.VISIBLE);
                TasmeeDeepSocketActivity.this.stopBtn.setImageResource(R.mipmap.ic_stop_green);
                TasmeeDeepSocketActivity.this.stopBtn.setTag(R.mipmap.ic_stop_green);
            }
        });
    }

    /**
     * INVISIBLE keeps the button's space in the bar, so the other buttons do not move.
     */
    public void lightBulbBtnVisibility(Boolean b) {
        this.mianLayoutNavigationBarTwo.post(new Runnable() {
            @Override
            public void run() {
                if (b) {
                    TasmeeDeepSocketActivity.this.helpBtn.setVisibility(View.VISIBLE);
                } else {
                    TasmeeDeepSocketActivity.this.helpBtn.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    public void resumeBtnVisibility(Boolean b) {
        this.mianLayoutNavigationBarTwo.post(new Runnable() {
            @Override
            public void run() {
                if (b) {
                    TasmeeDeepSocketActivity.this.resumeBtn.setVisibility(View.VISIBLE);
                } else {
                    TasmeeDeepSocketActivity.this.resumeBtn.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    public void stopBtnVisibility(Boolean b) {
        this.mianLayoutNavigationBarTwo.post(new Runnable() {
            @Override
            public void run() {
                if (b) {
                    TasmeeDeepSocketActivity.this.stopBtn.setVisibility(View.VISIBLE);
                } else {
                    TasmeeDeepSocketActivity.this.stopBtn.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * True shows the pause icon, meaning recognition is running; false shows the resume icon.
     */
    public void resumeBtnSetIcon(Boolean isResume) {

        this.mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                if (isResume) {
                    TasmeeDeepSocketActivity.this.resumeBtn.setImageResource(R.mipmap.ic_pause);
                    resumeBtn.setTag(R.mipmap.ic_pause);
                } else {
                    TasmeeDeepSocketActivity.this.resumeBtn.setImageResource(R.mipmap.ic_resume);
                    resumeBtn.setTag(R.mipmap.ic_resume);
                }
            }
        });
    }

    /**
     * update PartialResultText
     */
    public void UpdatePartialResultText(final String cResult) {
        this.mianLayoutNavigationBarThree.post(new Runnable() {
            @Override
            public void run() {
                PartialResultText.setText(String.valueOf(cResult));
            }
        });
    }

    /**
     * update TimerText
     */
    public void UpdateTimeText(final String cTime) {
        // Blank text hides the recording icon, "00:00" shows it black, and any other time shows it
        // red.
        this.mianLayoutNavigationBarThree.post(new Runnable() {
            @Override
            public void run() {
                TimerText.setText(String.valueOf(cTime));
                if (cTime == null || cTime.trim().equals("")) {
                    RecordingIcon.setVisibility(View.GONE);
                    UpdateRecordingIcon(false);
                } else if (cTime.trim().equals("00:00")) {
                    RecordingIcon.setVisibility(View.VISIBLE);
                    UpdateRecordingIcon(false);
                } else {
                    RecordingIcon.setVisibility(View.VISIBLE);
                    UpdateRecordingIcon(true);
                }
            }
        });
    }

    public void UpdateRecordingIcon(final boolean isStartRecording) {
        this.mianLayoutNavigationBarThree.post(new Runnable() {
            @Override
            public void run() {
                if (isStartRecording) {
                    RecordingIcon.setColorFilter(ContextCompat.getColor(context, R.color.red));
                } else {
                    RecordingIcon.setColorFilter(ContextCompat.getColor(context, R.color.black));
                }
            }
        });

    }


    /**
     * Cancels the recording timer if one exists; the carried time in cOldRecordingTimerMillis is
     * left alone.
     */
    private void StopTimeRecording() {
        if (activity.RecordingTimer != null) {
            activity.RecordingTimer.cancel();
        }
    }

    /**
     * Built inside a post so the CountDownTimer is created on the UI thread and its ticks arrive
     * there. It runs for at most one hour with one tick per second. Example: 65000 ms carried plus
     * 10 s gives 75000 ms and "01:15"; hours appear only when above 0, so 3725000 ms gives
     * "01:02:05".
     */
    private void StartTimeRecording() {
        this.mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                StopTimeRecording();

                activity.RecordingTimer = new CountDownTimer(60 * 60 * 1000, 1 * 1000) {
                    final long cStartTimeMillis = System.currentTimeMillis();

                    @Override
                    public void onTick(long millisUntilFinished) {
                        long old = cStartTimeMillis;
                        long now = System.currentTimeMillis();
                        long passedMills = (now - old) + cOldRecordingTimerMillis;

                        // A tick during a pause stores the elapsed time and cancels, so
                        // ResumeRecognizer's new timer carries on from it; a stopped or
                        // non-recognizing session just cancels.
                        if (!activity.isForceStop && activity.isRecognizing) {
                            if (activity.isPauseRecognizing) {
                                cOldRecordingTimerMillis = passedMills;
                                cancel();
                                return;
                            }

                            if (passedMills > 0) {
                                long seconds = (passedMills / 1000) % 60;
                                long minutes = (passedMills / (1000 * 60) % 60);
                                long hours = (passedMills / (1000 * 60 * 60) % 24);
                                String passedTime = new StringBuilder()
                                        .append((hours > 0) ? new DecimalFormat("00", new DecimalFormatSymbols(Locale.US)).format(hours) + ":" : "")
                                        .append(new DecimalFormat("00", new DecimalFormatSymbols(Locale.US)).format(minutes))
                                        .append(":")
                                        .append(new DecimalFormat("00", new DecimalFormatSymbols(Locale.US)).format(seconds))
                                        .toString();
                                UpdateTimeText(String.valueOf(passedTime));
                            }
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        Log.e("@RecordingTimer", "----onFinish");
                    }
                };

                activity.RecordingTimer.start();
            }
        });
    }


    /**
     * mp3 callback function override
     */
    @Override
    public void onMp3StartPlayer() {
        // Ignored after a force stop. Otherwise the recognizer is paused unless it already is, the
        // waiting dialog closes, and isMp3Plying blocks result handling until playback ends.
        Log.e("#", "onMp3StartPlayer.....");

        // IS Force STOP
        if (activity.isForceStop) {
            return;
        }

        if (!activity.isPauseRecognizing) {
            pauseService();
        }
        if (activity.wDialog != null) {
            activity.wDialog.hide();
        }
        activity.isMp3Plying = true;
    }

    /**
     * Pause and resume only flip isMp3Pause, which the resume button reads to choose its action.
     */
    @Override
    public void onMp3PausePlayer() {
        activity.isMp3Pause = true;
    }

    @Override
    public void onMp3ResumePlayer() {
        activity.isMp3Pause = false;
    }


    /**
     * Stores the reported playback length; applayPlayMp3 waits for it to become non-zero before
     * playing.
     */
    @Override
    public void onMp3Duration(int duration) {
        Log.e("#", "onDuration: " + duration);
        activity.duration = duration;
    }

    /**
     * Clears the playback flags and refreshes oldTime, so the playback period is not counted as a
     * stall by the next result; the recognizer resumes unless the session was force stopped.
     */
    @Override
    public void onMp3EndPlayer() {
        Log.e("#", "onMp3EndPlayer.....");
        activity.isMp3Plying = false;
        activity.isPrepareMp3Plying = false;
        activity.duration = 0;
        activity.activity.oldTime = System.currentTimeMillis();

        if (activity.isForceStop) {
            return;
        }


        activity.oldTime = System.currentTimeMillis();

        if (!activity.isForceStop) {
            resumeService();
        }
    }

    /**
     * Clears the playback flags like a normal end, then blocks the calling thread for 2 s before
     * resuming the recognizer, unless the session was force stopped.
     */
    @Override
    public void onMp3ErrorPlayer(String error) {
        Log.e("#", "onMp3ErrorPlayer error: " + error);

        if (activity.wDialog != null) {
            activity.wDialog.hide();
        }

        activity.isMp3Plying = false;
        activity.isPrepareMp3Plying = false;
        activity.duration = 0;

        if (!activity.isForceStop) {
            sleeping(2000);
            resumeService();
        }
    }


    /**
     * Applay UI
     */
    private void shakeResultIndex() {

        // On a worker thread with a Looper: pauses the recognizer, shows the expected word in red,
        // knocks if enabled, and resumes. Nothing happens after a force stop or while audio plays.
        Log.e("@", "--shakeResultIndex");

        if (activity.isForceStop || activity.isMp3Plying) {
            return;
        }

        new Thread() {
            @Override
            public void run() {
                Looper.prepare();

                if (!activity.isPauseRecognizing) {
                    TasmeeDeepSocketActivity.this.pauseService();
                }

                if (activity.firstErrorTokenResultBean != null && activity.firstErrorTokenResultBean.getToken() != null) {
                    showRedMsg("" + getOriginToken(activity.firstErrorTokenResultBean));
                    Log.e("@Show First error", "Token: " + activity.firstErrorTokenResultBean.getToken());
                }

                if (activity.isKnocking) {
                    new SoundUtil().knock(context); // KNOCK KNOCK SOUND
                }

                resumeService();

                Looper.loop();
            }
        }.start();
    }

    /**
     * Applay UI
     */
    private void shakeResultLastItemIndex() {

        // Same sequence as shakeResultIndex, but shows the last said word instead of the first
        // unsaid one.
        Log.e("@", "--shakeResultIndex");

        if (activity.isForceStop || activity.isMp3Plying) {
            return;
        }

        new Thread() {
            @Override
            public void run() {
                Looper.prepare();

                if (!activity.isPauseRecognizing) {
                    TasmeeDeepSocketActivity.this.pauseService();
                }

                if (activity.latestCorrectTokenResultBean != null && activity.latestCorrectTokenResultBean.getToken() != null) {
                    showRedMsg("" + getOriginToken(activity.latestCorrectTokenResultBean));
                    Log.e("@Show Last error", "Token: " + activity.latestCorrectTokenResultBean.getToken());
                }

                if (activity.isKnocking) {
                    new SoundUtil().knock(context); // KNOCK KNOCK SOUND
                }

                resumeService();

                Looper.loop();
            }
        }.start();
    }


    /**
     * Finds the page token with the same surah, ayah and token index and returns its display
     * content, so the toast shows the word as printed rather than the diacritic-free text held in
     * verses; no match or a null bean gives "".
     */
    private String getOriginToken(TokenResultBean bean) {

        if (bean == null) {
            return "";
        }

        if (activity.tokenImageViews != null) {
            for (TokenImageView tokenImageView : activity.tokenImageViews) {

                TokenBean tokenBean = tokenImageView.getTokenBean();

                if (tokenBean.getSurahIndex() == bean.getSurahIndex()
                        && tokenBean.getAyahIndex() == bean.getAyahIndex()
                        && tokenBean.getTokenIndex() == bean.getTokenIndex()
                ) {
                    return tokenBean.getContent();
                }
            }
        }

        return "";

    }

    /**
     * Applay Play Reciter Voice
     */
    private void applayPlayMp3() {

        // Plays only with reciter voice on, no force stop, no audio already playing, and audio
        // prepared by applayInitMp3. The runnable waits in 350 ms steps for the player and the
        // duration, pauses the recognizer, and starts playback on a new thread with its own
        // Looper.
        Log.e("@try Sound", "1");

        if (!activity.isReciterVoice) {
            return;
        }

        if (activity.isForceStop || activity.isMp3Plying || !activity.isPrepareMp3Plying) {
            return;

        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e("@try Sound", "2");

                while (activity.mPlayer == null) {
                    sleeping(350);
                }
                if (activity.mPlayer == null) {
                    return;
                }

                Log.e("@try Sound", "3");

                if (!activity.isPauseRecognizing) {
                    Log.e("@try Sound", "4");
                    pauseService();
                }

                while (activity.duration == 0) {
                    sleeping(350);
                }


                Log.e("@try Sound", "5");
                new Thread() {
                    @Override
                    public void run() {
                        Looper.prepare();
                        activity.mPlayer.play();
                        Looper.loop();
                    }
                }.start();

            }

        });


    }

    /**
     * Applay Init MP3
     */
    private void applayInitMp3() {

        // Requires firstErrorTokenResultBean to be set. Marks it with error count 1 and sets
        // isPrepareMp3Plying even when reciter voice is off; with voice on, it shows the loading
        // dialog, pauses the recognizer and prepares audio for that word.
        if (activity.isForceStop || activity.isMp3Plying || activity.isPrepareMp3Plying) {
            return;
        }

        activity.firstErrorTokenResultBean.setCountErr(1);

        activity.isPrepareMp3Plying = true;

        int SurahIndex = firstErrorTokenResultBean.getSurahIndex();
        int AyahIndex = firstErrorTokenResultBean.getAyahIndex();
        int TokenIndex = firstErrorTokenResultBean.getTokenIndex();


        if (activity.isReciterVoice) {
            if (activity.wDialog != null) {
                activity.wDialog.loading();

                if (!activity.isPauseRecognizing) {
                    pauseService();
                }
            }

            synchronized (this) {
                activity.mPlayer.initPlayerTokens(TasmeeDeepSocketActivity.context, SurahIndex, AyahIndex, TokenIndex);
            }
        }
    }


    /**
     * Splits each verse of the surah within the ayah range, after removing diacritics and
     * cleaning, into one entry per word. Example: ayah 5 "a b c" and ayah 6 "d e" give indexes 0
     * to 4 with token indexes 1, 2, 3, then 1, 2, so token indexes restart at 1 in each ayah. No
     * matching verses give an empty list.
     */
    private TokenResultDiffBean getVerses(int sIndex, int aFrom, int aTo) {

        TokenResultDiffBean result = new TokenResultDiffBean();
        ArrayList<TokenResultBean> tokenResultBeans = new ArrayList<TokenResultBean>();

        int indexVerseCount = 0;
        if (quranBeans != null && quranBeans.size() > 0) {
            for (QuranBean quranBean : quranBeans) {
                if (quranBean.getSurahIndex() == sIndex &&
                        quranBean.getAyahIndex() >= aFrom && quranBean.getAyahIndex() <= aTo) {

                    String vText = quranBean.getVerseRemoveDiacritics();
                    vText = SearchText.cleanup(vText, false);

                    int indexTokenCount = 0;
                    for (String vToken : vText.split(" ")) {
                        indexTokenCount++;
                        TokenResultBean tokenResultBean = new TokenResultBean();
                        tokenResultBean.setIndex(indexVerseCount);
                        tokenResultBean.setSurahIndex(sIndex);
                        tokenResultBean.setAyahIndex(quranBean.getAyahIndex());
                        tokenResultBean.setTokenIndex(indexTokenCount);
                        tokenResultBean.setToken(vToken);
                        tokenResultBean.setSaying(false);
                        tokenResultBean.setCountErr(0);

                        indexVerseCount++;
                        tokenResultBeans.add(tokenResultBean);
                    }
                }
            }
        }

        result.setTokenResultBeans(tokenResultBeans);
        result.setLatestResultIndex(0);
        return result;
    }

    /**
     * Colours the word images from verses; null, memory and other failures are logged and dropped
     * so a colouring error does not end the result thread.
     */
    private void applayUIResultIndex() {
        try {
            (new PrepareMosami3Popup()).correctUITokensInfo(activity, context, verses, tokenImageViews);
        } catch (NullPointerException e) {
            Log.e("@applayUIResultIndex()", "@NullPointerException");
        } catch (OutOfMemoryError e) {
            Log.e("@applayUIResultIndex()", "@OutOfMemoryError");

        } catch (Exception e) {
            Log.e("@applayUIResultIndex()", "@Exception");
        }
    }

    /**
     * Called by the help button and when the no-response timer runs out. Setting
     * countFailLatestResultIndex one below shakeAllowCount and oldTime to 0 makes the next pass
     * treat any lack of progress as a final stall, and passing null verses sends it through
     * shiftDiff, which marks the next unsaid word red.
     */
    private void forceRedToken() {
        Log.e("DEEP", "--forceRedToken 0");

        try {

            if (activity.isForceStop) {
                return;
            }

            activity.countRepeatResult = 3;
            activity.countFailLatestResultIndex = shakeAllowCount - 1;


            if (activity.isForceStop) {
                return;
            }


            activity.oldTime = 0;
            fixPartialResult_Socket(null, null, null, null);
        } catch (Exception e) {

        }
    }

    /**
     * RED SPEC TOKEN
     */
    private void forceRedToken(int surahIndex, int ayahIndex, int tokenIndex) {
        // Marks as red every unsaid word of the surah from the start up to the tapped word,
        // counting each into latestResultIndex; the loop stops at the first later ayah. It then
        // resets the stall counters, refreshes the first and last beans and the colours, and
        // either finishes the range or resumes.
        Log.e("DEEP", "--forceRedToken 1");

        if (activity.isForceStop || activity.isPauseRecognizing) {
            return;
        }
        if (!activity.isPauseRecognizing) {
            pauseService();
        }

        if (activity.isForceStop) {
            return;
        }

        try{
            // mark every unsaid token up to the tapped one as red
            for (TokenResultBean tokenResultBean : activity.verses.getTokenResultBeans()) {
                if (tokenResultBean.getSurahIndex() == surahIndex) {
                    if (!tokenResultBean.isSaying() && ayahIndex > tokenResultBean.getAyahIndex()) {
                        if (tokenResultBean.getTokenIndex() != 0) {
                            activity.latestResultIndex++;
                        }
                    } else if (!tokenResultBean.isSaying() && ayahIndex == tokenResultBean.getAyahIndex() && tokenIndex >= tokenResultBean.getTokenIndex()) {
                        if (tokenResultBean.getTokenIndex() != 0) {
                            activity.latestResultIndex++;
                        }
                    } else if (tokenResultBean.getAyahIndex() > ayahIndex) {
                        break;
                    } else {
                        continue;
                    }

                    tokenResultBean.setCountErr(2);
                    tokenResultBean.setSaying(true);

                }
            }
        }catch (Exception e){

        };

        activity.countFailLatestResultIndex = 0;
        activity.countRepeatResult = 0;
        activity.tmpLatestResultIndex = activity.latestResultIndex;
        activity.isSensor = false;

        activity.verses.setLatestResultIndex(activity.latestResultIndex);

        updatefirstErrorTokenResultBean();
        updateLatestCorrectTokenResultBean();
        applayUIResultIndex();

        // START APPLAY PAGE
        if (activity.verses.getTokenResultBeans().get(activity.verses.getTokenResultBeans().size() - 1).isSaying()) {

            // isPauseRecognizing is set before resumeService because resumeService only acts while
            // that flag is true, whether or not onPauseRecognizer has already arrived.
            if (activity.isAutoPageFlip) {
                startRecognizerNextPage();
            } else {
                forceStop();
            }

        } else {

            activity.isPauseRecognizing = true;
            resumeService();
        }

    }

    /**
     * RED SPEC TOKEN
     */
    private void generateForceRedToken() {

        // Gives each word image in the selected range a click handler that calls forceRedToken for
        // that word, but only while the image is fully transparent and no force stop is set.
        Log.e("@cToken", "generateForceRedToken :: " + " " + cSurahIndex + " , " + cAyahFromIndex + " , " + cAyahToIndex);

        for (TokenImageView tokenImageView : activity.tokenImageViews) {
            final TokenBean tokenBean = tokenImageView.getTokenBean();
            final ImageView imageView = tokenImageView.getImageView();

            if ((tokenBean.getSurahIndex() == cSurahIndex)
                    && (tokenBean.getAyahIndex() >= cAyahFromIndex && tokenBean.getAyahIndex() <= cAyahToIndex)
            ) {
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (imageView.getAlpha() != 0) {
                            return;
                        }

                        if (activity.isForceStop) {
                            return;
                        }

                        int surahIndex = tokenBean.getSurahIndex();
                        int ayahIndex = tokenBean.getAyahIndex();
                        int tokenIndex = tokenBean.getTokenIndex();
                        forceRedToken(surahIndex, ayahIndex, tokenIndex);
                    }
                });
            }
        }
    }

    /**
     * Rebuilds verses from the current selection, so the selection must already be final; it also
     * clears the progress counters, the playback and recognition flags, and the result text, and
     * restarts the stall clock.
     */
    private void resetDiffVariables() {
        activity.totalFinalResult = "";
        activity.totalFinalResultCount = 0;

        activity.verses = getVerses(cSurahIndex, cAyahFromIndex, cAyahToIndex);
        activity.latestResultIndex = 0;
        activity.tmpLatestResultIndex = 0;
        activity.countFailLatestResultIndex = 0;
        activity.countRepeatResult = 0;
        activity.isMp3Plying = false;
        activity.isMp3Pause = false;
        activity.isPrepareMp3Plying = false;
        activity.duration = 0;
        activity.isRecognizing = false;
        activity.isPauseRecognizing = false;
        activity.oldTime = System.currentTimeMillis();
        activity._errRecognizer = 0;
    }

    /**
     * Needs the server list to match the expected list in length; otherwise verses comes back
     * unchanged. Both lists are walked in step until the first server token not yet processing.
     * Example: server [Green, Red, not processing] marks entries 0 and 1 as said with error counts
     * 0 and 2, sets the latest index to 1, and reports the position of entry 1 back through the
     * socket.
     */
    public synchronized TokenResultDiffBean diff(TokenResultDiffBean oVerses, final List<ServerTokenResult> rTokens) {
        ArrayList<TokenResultBean> oTokens = oVerses.getTokenResultBeans();
        Log.e("@Diff", "--diff");
        Log.e("@Diff", "oTokens:  " + oTokens.size());
        Log.e("@Diff", "rTokens:  " + rTokens.size());
        if (oVerses == null || oTokens.isEmpty() || rTokens == null || rTokens.isEmpty() || oTokens.size() != rTokens.size()) {
            return oVerses;
        } else{

            int rSurahId = 0;
            int rAyahId = 0;
            int rWordId = 0;

            for (int orIndex = 0; orIndex < oTokens.size(); orIndex++) {
                TokenResultBean oT = oTokens.get(orIndex);
                ServerTokenResult rT = rTokens.get(orIndex);
                if (!rT.isProcessing()) {
                    break;
                }

                oVerses.setLatestResultIndex(orIndex);
                oT.setColor(rT.getColor());
                oT.setSaying(true);
                // Green and Orange both count as accepted with error count 0; any other colour,
                // including null, counts as an error with 2.
                if (rT.getColor() != null && rT.getColor().equals("Green")) {
                    oT.setCountErr(0);
                } else if (rT.getColor() != null && rT.getColor().equals("Orange")) {
                    oT.setCountErr(0);
                } else {
                    oT.setCountErr(2);
                }

                rSurahId = rT.getSurahIndex();
                rAyahId = rT.getAyahIndex();
                rWordId = rT.getTokenIndex();
            }
            // When the very first server token is not processing, surah, ayah and word all stay 0
            // and are still sent.
            SendDiffShiftInfoBySocketIO(rSurahId, rAyahId, rWordId);
        }
        return oVerses;
    }

    /**
     * Marks only the first unsaid word as said, coloured red with error count 2, sets it as the
     * latest index and reports its position to the recognizer; when every word is already said,
     * nothing changes.
     */
    public synchronized TokenResultDiffBean shiftDiff(TokenResultDiffBean oVerses) {
        ArrayList<TokenResultBean> oTokens = oVerses.getTokenResultBeans();
        Log.e("@Diff", "--shiftDiff");
        Log.e("@Diff", "oTokens:  " + oTokens.size());

        if (oVerses == null || oTokens.isEmpty()) {
            return oVerses;
        } else{

            int rSurahId = 0;
            int rAyahId = 0;
            int rWordId = 0;

            for (int orIndex = 0; orIndex < oTokens.size(); orIndex++) {
                TokenResultBean oT = oTokens.get(orIndex);
                if (!oT.isSaying()) {
                    oVerses.setLatestResultIndex(orIndex);
                    oT.setColor("Red");
                    oT.setSaying(true);
                    oT.setCountErr(2);//red


                    rSurahId = oT.getSurahIndex();
                    rAyahId = oT.getAyahIndex();
                    rWordId = oT.getTokenIndex();
                    SendDiffShiftInfoBySocketIO(rSurahId, rAyahId, rWordId);

                    break;
                }
            }

        }
        return oVerses;
    }

    /**
     * Handles one result on its own worker thread, with the lock on activity making results run
     * one at a time. It measures the gap since the last result, applies diff or shiftDiff, and
     * either handles a stall or records progress; then it checks whether the range is finished.
     */
    private void fixPartialResult_Socket(String result, final List<Set<String>> cSets, final List<String> strSets, final List<ServerTokenResult> verses) {
        new Thread() {
            @Override
            public void run() {
                // Looper.prepare lets code run on this worker thread that needs a Looper.
                // The Looper is quit before Looper.loop at the end, so the thread ends.
                Looper.prepare();
                try {
                    synchronized (activity) {
                    Log.e("cTime", "--  Call fixPartialResult_Socket ::  " + (System.currentTimeMillis() - deepTimeMillis) + " ms");

                    // t is the gap since the previous handled result; oldTime is updated at once,
                    // so each gap is measured result to result.
                    long t = System.currentTimeMillis() - oldTime;
                    activity.oldTime = System.currentTimeMillis();
                    // Results that arrive while reciter audio plays are dropped, because the
                    // recognizer may be hearing that audio.
                    if (activity.isMp3Plying) {
                        Log.e("isMp3Plying", "pause........");
                        activity.isSensor = false;
                        return;
                    }
                    if (verses != null)
                        activity.verses = diff(activity.verses, verses);
                    else
                        activity.verses = shiftDiff(activity.verses);

                    activity.latestResultIndex = activity.verses.getLatestResultIndex();

                    updatefirstErrorTokenResultBean();
                    updateLatestCorrectTokenResultBean();

                    // No progress since the last result: after more than 2 s, play the expected audio and move past the stalled token
                    if (activity.latestResultIndex == activity.tmpLatestResultIndex
                            && activity.countFailLatestResultIndex < shakeAllowCount) {
                        // A stall needs the same index as last time, fewer than shakeAllowCount
                        // stalls, and a gap over 2 s. Example with shakeAllowCount 1: index 4
                        // twice and t = 2500 count one stall, prepare and play audio for the word,
                        // colour, and move latestResultIndex and the tmp value to 5.
                        if (t > 2000) {
                            activity.countFailLatestResultIndex++;
                            Log.e("@", "!!!!!!!!!!!!!!!!!!!!!! latestIndex: " + latestResultIndex + "   T: " + t + "  countFail:  " + countFailLatestResultIndex);
                            if (activity.countFailLatestResultIndex == 1 || !activity.isPrepareMp3Plying) {
                                applayInitMp3();
                            }

                            if (activity.countFailLatestResultIndex == shakeAllowCount) {
                                if (activity.tmpLatestResultIndex != activity.latestResultIndex) {
                                    activity.firstErrorTokenResultBean.setCountErr(2);
                                    activity.firstErrorTokenResultBean.setSaying(true);
                                }

                                applayPlayMp3();
                                applayUIResultIndex();
                                activity.countFailLatestResultIndex = 0;
                                activity.countRepeatResult = 0;
                                activity.latestResultIndex++;
                                activity.tmpLatestResultIndex = activity.latestResultIndex;
                                activity.isSensor = false;

                                activity.verses.setLatestResultIndex(activity.latestResultIndex);
                                updatefirstErrorTokenResultBean();
                                updateLatestCorrectTokenResultBean();

                            }
                        }
                    } else {
                        // Any change of index counts as progress: the stall counters and audio
                        // preparation are cleared and the colours redrawn.
                        activity.isPrepareMp3Plying = false;
                        activity.isSensor = false;
                        activity.duration = 0;
                        activity.countFailLatestResultIndex = 0;
                        activity.countRepeatResult = 0;
                        activity.tmpLatestResultIndex = activity.latestResultIndex;
                        Log.e("@", "==========================      latestIndex: " + latestResultIndex + "   T: " + t + "  countFail:  " + countFailLatestResultIndex);

                        applayUIResultIndex();
                    }


                    // Once the last expected word is said, the session either moves on through
                    // startRecognizerNextPage or stops, depending on isAutoPageFlip.
                    if (activity.verses.getTokenResultBeans().get(activity.verses.getTokenResultBeans().size() - 1).isSaying()) {
                        if (activity.isAutoPageFlip) {
                            startRecognizerNextPage();
                        } else {
                            forceStop();
                        }
                    } else if (activity.verses.getTokenResultBeans().size() > 2 && activity.verses.getTokenResultBeans().get(activity.verses.getTokenResultBeans().size() - 2).isSaying()) {

                        // When the second-to-last expected word is said and the page's
                        // second-to-last word image is in the same ayah, the last two images are
                        // recoloured and shown at 0.99 alpha if they were below 0.7, and the range
                        // is treated as finished.
                        TokenImageView tokenImageView = tokenImageViews.get(tokenImageViews.size() - 2);
                        TokenBean tokenBean = tokenImageView.getTokenBean();
                        TokenResultBean tokenResultBean = activity.verses.getTokenResultBeans().get(activity.verses.getTokenResultBeans().size() - 2);

                        if (tokenBean.getSurahIndex() == tokenResultBean.getSurahIndex()
                                && tokenBean.getAyahIndex() == tokenResultBean.getAyahIndex()) {

                            ImageView nextBtn$ImageView = tokenImageView.getImageView();
                            if (nextBtn$ImageView.getAlpha() < 0.7) {

                                Bitmap bitmap = tokenImageView.getBitmap();
                                Bitmap btnNextBitmap = new ImageProcessing().changeColor(bitmap, 0, 0, 0);
                                setImageBitmap(activity, nextBtn$ImageView, btnNextBitmap, .99f);
                            }


                            ImageView nextBtn$ImageView2 = tokenImageViews.get(tokenImageViews.size() - 1).getImageView();
                            if (nextBtn$ImageView2.getAlpha() < 0.7) {
                                Bitmap bitmap = tokenImageViews.get(tokenImageViews.size() - 1).getBitmap();
                                Bitmap btnNextBitmap = new ImageProcessing().changeColor(bitmap, 0, 0, 0);
                                setImageBitmap(activity, nextBtn$ImageView2, btnNextBitmap, .99f);
                            }

                            if (activity.isAutoPageFlip) {
                                startRecognizerNextPage();
                            } else {
                                forceStop();
                            }
                        }


                    }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Looper.myLooper().quit();
                Looper.loop();
            }
        }.start();
    }

    /**
     * Posts the change to the view's thread so worker threads can call it; a null view does
     * nothing.
     */
    private void setImageBitmap(Activity activity, ImageView imageView, final Bitmap bitmap, final float alpha) {

        if (imageView == null) {
            return;
        }
        imageView.post(new Runnable() {
            @Override
            public void run() {
                imageView.setImageBitmap(bitmap);
                imageView.setAlpha(alpha);
            }
        });

    }

    /**
     * Stops at the first unsaid entry; when every entry is said, the previous bean and ayah stay
     * as they were.
     */
    private void updatefirstErrorTokenResultBean() {
        for (TokenResultBean tokenResultBean : activity.verses.getTokenResultBeans()) {
            if (!tokenResultBean.isSaying()) {
                activity.firstErrorTokenResultBean = tokenResultBean;
                activity.latestAcceptedAyahFromIndex = tokenResultBean.getAyahIndex();
                break;
            }
        }
    }

    /**
     * Keeps the last said entry. Since it runs after updatefirstErrorTokenResultBean, its ayah is
     * what ends up in latestAcceptedAyahFromIndex.
     */
    private void updateLatestCorrectTokenResultBean() {
        for (TokenResultBean tokenResultBean : activity.verses.getTokenResultBeans()) {
            if (tokenResultBean.isSaying()) {
                activity.latestCorrectTokenResultBean = tokenResultBean;
                activity.latestAcceptedAyahFromIndex = tokenResultBean.getAyahIndex();
            }
        }
    }

    /**
     * On a worker thread, pauses the session, hides the session buttons, waits for any reciter
     * audio to finish, and resets the expected words. It then picks one of four paths: flip to the
     * next page, move to the next or the nextN surah on the same page, or congratulate and stop.
     */
    private void startRecognizerNextPage() {
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                Log.e("@Done", "------------------------------------------------------------");

                UpdatePartialResultText("");
                StopTimeRecording();
                pauseService();

                stopBtnVisibility(false);
                lightBulbBtnVisibility(false);
                resumeBtnVisibility(false);

                // wait until the reciter audio has finished playing
                if (activity.isReciterVoice) {
                    // Waits in 200 ms steps while reciter audio plays or is being prepared.
                    while (activity.isMp3Plying || activity.isPrepareMp3Plying) {
                        sleeping(200L);
                    }
                }

                resumeBtnSetIcon(false);

                if (activity.isForceStop) return;

                resetDiffVariables();

                if (activity.mPlayer != null) activity.mPlayer.stop();

                activity.isSensor = false;

                // Surah 114, or no tokens on the page, goes straight to the congratulation and
                // stop at the end.
                if (tokensList != null && cSurahIndex != 114) {
                    TokenBean bean = tokensList.get(tokensList.size() - 1);

                    // Path 1: the last word on the page is in the current surah and its ayah is
                    // the ayah last reached, so the page is flipped. Example: the page ends at
                    // surah 2 ayah 24 and the reciter reached ayah 24.
                    if (bean.getSurahIndex() == cSurahIndex && cSurahIndex != 0 && bean.getAyahIndex() == latestAcceptedAyahFromIndex) {
                        Log.e("@@@@@@", "@startRecognizerNextPage : 1");

                        activity.isNextPage = true;

                        mainLayoutQuranPage.post(new Runnable() {
                            @Override
                            public void run() {
                                new Thread() {
                                    @Override
                                    public void run() {
                                        Looper.prepare();
                                        nextPage();
                                        Looper.loop();
                                    }
                                }.start();
                            }
                        });

                        // wait for the next page to be loaded
                        activity.isLoadingPage = true;
                        // The flag is set after nextPage has been posted, and this thread sleeps
                        // in 100 ms steps until zoomInScale clears it; showPage has by then set
                        // the new selection that SendDiffInfoBySocketIO sends below.
                        while (activity.isLoadingPage) {
                            sleeping(100L);
                        }

                        activity.latestCorrectTokenResultBean = null;
                        activity.firstErrorTokenResultBean = null;
                        activity.isPauseRecognizing = true;

                        stopBtnVisibility(true);
                        resumeBtnVisibility(true);
                        resumeBtnSetIcon(true);

                        SendDiffInfoBySocketIO();
                        resumeService();
                        setEnableImageViews(false);

                    } else if (latestCorrectTokenResultBean != null && cSurahIndex != 0 && nextSurahIndex != 0
                            && latestCorrectTokenResultBean.getSurahIndex() == cSurahIndex
                            && latestCorrectTokenResultBean.getSurahIndex() != nextSurahIndex
                            && latestCorrectTokenResultBean.getAyahIndex() == cAyahToIndex) {
                        // Path 2: the last said word is at the final ayah of the current surah and
                        // another surah follows on the page, so the selection moves to that
                        // surah's span and the recognizer resumes.
                        Log.e("@@@@@@", "@startRecognizerNextPage : 2");

                        activity.cSurahIndex = nextSurahIndex;
                        activity.cAyahFromIndex = nextAyahFromIndex;
                        activity.latestAcceptedAyahFromIndex = 1;
                        activity.cAyahToIndex = nextAyahToIndex;

                        resetDiffVariables();

                        Log.e("@", "surahIndex: " + cSurahIndex + " ayahFromIndex: " + cAyahFromIndex + " ayahToIndex: " + cAyahToIndex);

                        activity.latestCorrectTokenResultBean = null;
                        activity.firstErrorTokenResultBean = null;
                        activity.isPauseRecognizing = true;

                        stopBtnVisibility(true);
                        resumeBtnVisibility(true);
                        resumeBtnSetIcon(true);

                        SendDiffInfoBySocketIO();
                        resumeService();
                        setEnableImageViews(false);

                    } else if (latestCorrectTokenResultBean != null && cSurahIndex != 0 && nextSurahIndex != 0 && nextNSurahIndex != 0
                            && latestCorrectTokenResultBean.getSurahIndex() == nextSurahIndex
                            && latestCorrectTokenResultBean.getSurahIndex() != nextNSurahIndex
                            && latestCorrectTokenResultBean.getAyahIndex() == cAyahToIndex) {
                        // Path 3: the surah reached through path 2 has ended and a third surah
                        // follows on the page, so the selection moves to the nextN span.
                        Log.e("@@@@@@", "@startRecognizerNextPage : 3");

                        activity.cSurahIndex = nextNSurahIndex;
                        activity.cAyahFromIndex = nextNAyahFromIndex;
                        activity.latestAcceptedAyahFromIndex = 1;
                        activity.cAyahToIndex = nextNAyahToIndex;
                        activity.currentAyahIndex = cAyahFromIndex;

                        resetDiffVariables();

                        Log.e("@", "surahIndex: " + cSurahIndex + " ayahFromIndex: " + cAyahFromIndex + " ayahToIndex: " + cAyahToIndex);

                        activity.latestCorrectTokenResultBean = null;
                        activity.firstErrorTokenResultBean = null;
                        activity.isPauseRecognizing = true;

                        stopBtnVisibility(true);
                        resumeBtnVisibility(true);
                        resumeBtnSetIcon(true);

                        SendDiffInfoBySocketIO();
                        resumeService();
                        setEnableImageViews(false);

                    } else {
                        // Path 4: none of the continuations applies, so the recitation is
                        // complete.
                        Log.e("@@@@@@", "@startRecognizerNextPage : 4");

                        showMsg(resources.getString(R.string.good_mosami3_msg), false);
                        forceStop();
                    }

                    Looper.loop();
                    return;
                }

                showMsg(resources.getString(R.string.good_mosami3_msg), false);
                forceStop();
            }
        }.start();
    }

    /**
     * Opens the upgrade page through a market: URI with ACTION_VIEW; when no app can handle it,
     * the exception is dropped.
     */
    @Override
    public void onDoneUpgradeAskAlert() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(("market://details?id=com.example.app.subscription"))));
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * Logs the choice and opens the register screen with this mode's id.
     */
    @Override
    public void onConfirmRegisterAskAlert() {
        new AppAnalytics().sendCurrentAction(activity, context, "Tasmee.Deep", "Alert 'Register'", "Yes");
        new GOTO().registerActivity(activity, context, activity.activityMoedId);
    }

    @Override
    public void onSkipRegisterAskAlert() {
        new AppAnalytics().sendCurrentAction(activity, context, "Tasmee.Deep", "Alert 'Register'", "Skip");

    }

    /**
     * Shares the app with the fixed text and logs the choice.
     */
    @Override
    public void onConfirmShareAskAlert() {
        new GOTO().shareApp(activity, resources.getString(R.string.tasmee_share_msg_ios), " \n\n Website: http://www.app.example/ \n\n Android: https://play.google.com/store/apps/details?id=com.example.app \n\n iPhone: https://itunes.apple.com/app/id0000000000", resources.getString(R.string.mosami3));
        new AppAnalytics().sendCurrentAction(activity, context, "About.App", "Btn 'Share'", "Yes");
    }

    @Override
    public void onSkipShareAskAlert() {
        new AppAnalytics().sendCurrentAction(activity, context, "About.App", "Btn 'Share'", "No");
    }

    /**
     * Stores the do-not-show choice before posting through the post service class and logging.
     */
    @Override
    public void onConfirmPostAskAlert(boolean isDoNotShow) {
        Log.e("###MODES", "--onConfirmPostAskAlert ");
        new SharedPreferencesIO(context).setDoNotShowPostFacebook(isDoNotShow);
        new Facebook().post(this);
        new AppAnalytics().sendCurrentAction(activity, context, "Tasmee.Deep", "Alert 'Facebook Post Tasmee Deep Page '", "Post");
    }

    /**
     * Stores the do-not-show choice so the stop button can skip the prompt next time.
     */
    @Override
    public void onSkipPostAskAlert(boolean isDoNotShow) {
        Log.e("###MODES", "--onSkipPostAskAlert : " + isDoNotShow);
        new SharedPreferencesIO(context).setDoNotShowPostFacebook(isDoNotShow);
        new AppAnalytics().sendCurrentAction(activity, context, "Tasmee.Deep", "Alert 'Facebook Post Tasmee Deep Page '", "Skip");
    }


    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {

        if (activity.timeOutNotRespondingRunning && activity.isSensor) {
        }
    }


    /**
     * Clears the stored user when the email or creation date is null, the text "null", or empty.
     * Recognition starts at once only when the share flag is set; otherwise the share alert is
     * shown and no session starts from this call.
     */
    private void startDownloadHMM() {
        if (activity.userBean == null || userBean.getEmail() == null || userBean.getEmail().equals("null") || TextUtils.isEmpty(userBean.getEmail()) || userBean.getCreatedAt() == null || userBean.getCreatedAt().equals("null") || TextUtils.isEmpty(userBean.getCreatedAt()))
            new SharedPreferencesIO(context).deleteUserInfo();

        if (new SharedPreferencesIO(context).isShareApp())
            onInitialRecognizer(true);
        else
            shareAskAlert.show(activity, resources, resources.getString(R.string.get_full_version), resources.getString(R.string.successful_registration_msg2) + " \n " + resources.getString(R.string.Hadith_dal_3la_khair));
    }


    /**
     * Starts from latestAcceptedAyahFromIndex, so a restart resumes at the ayah reached, and
     * rebuilds the expected words for that range. Without a surah and final ayah it only asks the
     * user to select verses.
     */
    private void startupRecognizer() {
        activity.cAyahFromIndex = latestAcceptedAyahFromIndex;

        resetDiffVariables();

        Log.e("@startupRecognizer", "#surahIndex: " + cSurahIndex + " #ayahFromIndex: " + cAyahFromIndex + " #pageIndex: " + cPageIndex + "  verses:  " + verses);

        if (activity.cSurahIndex != 0 && activity.cAyahToIndex != 0 && activity.cAyahToIndex != 0 && activity.verses != null) {
            startService(null, activity.userBean.getEmail(), activity.userBean.getUserKey(), activity.cSurahIndex, activity.cAyahFromIndex, activity.cAyahToIndex, activity.cPageIndex);
        } else {
            showMsg(resources.getString(R.string.select_ayat_first), true);
        }
    }


    /**
     * Sets isForceStop first so callbacks already in flight return early, then stops the
     * recognizer, resets state, shows the session buttons, re-enables touch selection, stops audio
     * and returns to the idle bar. Any failure is caught so it can be called in any state.
     */
    private void forceStop() {
        Log.e("@", "---forceStop");
        try {
            activity.isForceStop = true;
            activity.isSensor = false;

            stopService();
            cancelService();

            resetDiffVariables();

            stopBtnVisibility(true);
            resumeBtnVisibility(true);
            touchTokenFilter.trackingTokens(activity, context, activity.tokenImageViews, true);

            if (activity.mPlayer != null) activity.mPlayer.stop();

            FinalRecognizer();

        } catch (OutOfMemoryError | Exception f) {
        }

    }


    /**
     * Applies ColorizeVerses.verseAlphaLight to the selected range, marks recognition as running,
     * beeps, starts the recognizer and then sends it the range to check.
     */
    private void startService(final String req, final String email, final String userKey, final int surahIndex, final int ayahFromIndex, final int ayahToIndex, final int pageIndex) {

        cResult = "";

        activity.currentAyahIndex = ayahFromIndex;

        Log.e("###RECITATION", "starService ?? surahIndex: " + surahIndex + " ayahFromIndex: " + ayahFromIndex + " ayahToIndex: " + ayahToIndex + " pageIndex: " + pageIndex + " reciterId: " + reciterId);

        if (activity.cAyahFromIndex <= ayahFromIndex - 1)
            new ColorizeVerses().verseAlphaLight(activity.cSurahIndex, ayahFromIndex - 1, ayahToIndex - 1, activity.tokenImageViews);

        new ColorizeVerses().verseAlphaLight(activity.cSurahIndex, activity.cAyahFromIndex, activity.cAyahToIndex, activity.tokenImageViews);

        activity.isRecognizing = true;

        new SoundUtil().beep(context);

        if (currentRecognizerObj != null) {
            currentRecognizerObj.startRecognizer();

            SendDiffInfoBySocketIO();
        }
    }


    /**
     * Each of these three only forwards to the recognizer; the flag changes arrive later through
     * its callbacks.
     */
    private void stopService() {
        if (activity.currentRecognizerObj != null)
            activity.currentRecognizerObj.stopRecognizer();
    }


    private void pauseService() {
        if (activity.currentRecognizerObj != null)
            activity.currentRecognizerObj.pause();
    }


    /**
     * Resumes only when there is no force stop, no audio playing, and the session is marked
     * paused.
     */
    private void resumeService() {

        Log.e("@", "try resumeService :: " + isForceStop + " " + isMp3Plying + " " + isPauseRecognizing);

        if (!activity.isForceStop && !activity.isMp3Plying && activity.isPauseRecognizing) {
            if (activity.currentRecognizerObj != null) activity.currentRecognizerObj.resume();
        }

    }


    /**
     * Only acts when called with true. A connected recognizer starts the session and shows the
     * session bar; otherwise the retry alert is offered.
     */
    private void onInitialRecognizer(boolean isInitialRecognizer) {
        _errRecognizer = 0;
        activity.isInitialRecognizer = isInitialRecognizer;

        Log.e("@onInitialRecognizer", "---" + isInitialRecognizer);

        if (isInitialRecognizer) {
            if (activity.wDialog != null) activity.wDialog.hide();

            if (activity.currentRecognizerObj != null && activity.currentRecognizerObj.isConnected()) {
                startupRecognizer();
                showBarDownTwo();
                resumeBtnSetIcon(true);

            } else {
                TryAgainAlert();
            }
        }
    }

    /**
     * Writes the recording as WAV and FLAC through FileIO on a worker thread.
     */
    private void saveAudio(ByteArrayOutputStream byteOStream, String stored) {

        new Thread(new Runnable() {
            public void run() {
                Looper.prepare();
                new FileIO().saveAudioToWav(context, byteOStream, stored);
                new FileIO().saveAudioToFlac(context, byteOStream, stored);

            }
        }).start();
    }

    /**
     * Sends the current surah and ayah range to the recognizer; also sent again when the
     * recognizer reports missing info.
     */
    private void SendDiffInfoBySocketIO() {

        Log.e("@", "-- SendDiffInfoBySocketIO ::: " +
                ", nSurahIndex : " + activity.cSurahIndex +
                ", nAyahFromIndex : " + activity.cAyahFromIndex +
                ", nAyahToIndex : " + activity.cAyahToIndex
        );
        if (currentRecognizerObj != null) {
            currentRecognizerObj.updateSurahInfo(
                    activity.cSurahIndex,
                    activity.cAyahFromIndex,
                    activity.cAyahToIndex);
        }
    }

    /**
     * Sends the position of the last handled word so the recognizer continues from there.
     */
    private void SendDiffShiftInfoBySocketIO(int nSurahIndex, int nAyahIndex, int nTokenIndex) {

        Log.e("@", "-- SendDiffShiftInfoBySocketIO ::: " +
                ", nSurahIndex : " + nSurahIndex +
                ", nAyahIndex : " + nAyahIndex +
                ", nTokenIndex : " + nTokenIndex
        );
        if (currentRecognizerObj != null) {
            currentRecognizerObj.updateShiftSurahInfo(
                    nSurahIndex,
                    nAyahIndex,
                    nTokenIndex
            );
        }
    }

    /**
     * Restarts the no-response countdown; each result calls this, so the timeout counts from the
     * last result.
     */
    private void BeginningOfSpeech() {
        timeOutNotRespondingStart();
    }

    private void EndOfSpeech() {
        timeOutNotRespondingKill();
    }

    /**
     * Ends the session UI: cancels the countdown, re-enables touch selection and returns to the
     * idle bar.
     */
    private void FinalRecognizer() {
        EndOfSpeech();
        touchTokenFilter.setTracking(true);
        showBarDownOne();
    }

    /**
     * Runs when the recognizer reports it has started: sets the session flags, restarts the stall
     * clock and the no-response countdown, shows the help button, resets the colours of the range,
     * and starts the timer from 0.
     */
    private void StartRecognizer() {
        Log.e("@onStartRecognizer", "---");
        activity.isRecognizing = true;
        activity.isPrepareMp3Plying = false;
        activity.isMp3Plying = false;
        activity.isPauseRecognizing = false;
        activity.isForceStop = false;
        activity.oldTime = System.currentTimeMillis();
        activity.tmpTimeToSkipResult = System.currentTimeMillis();

        BeginningOfSpeech();
        lightBulbBtnVisibility(true);
        showMsg(resources.getString(R.string.start_recognizer),false);

        touchTokenFilter.setTracking(false);

        new PrepareMosami3Popup().resetColorVerses(activity,
                cSurahIndex,
                cAyahFromIndex,
                cAyahToIndex,
                tokenImageViews
        );

        cOldRecordingTimerMillis = 0;

        StartTimeRecording();
    }

    /**
     * Cancels the countdown and hides the help button even after a force stop; otherwise marks the
     * session paused and restarts the stall clock so the pause is not counted as a stall.
     */
    private void PauseRecognizer() {
        Log.e("@", "onPauseRecognizer..: "+countFailLatestResultIndex);
        if (activity.wDialog!=null)
        activity.wDialog.hide();

        EndOfSpeech();
        lightBulbBtnVisibility(false);

        if (activity.isForceStop) {
            return;
        }
        activity.isPauseRecognizing = true;
        activity.oldTime = System.currentTimeMillis();

        UpdateRecordingIcon(false);
    }

    /**
     * Restarts the countdown and the stall clock; the new recording timer continues from the time
     * stored at the pause.
     */
    private void ResumeRecognizer() {
        Log.e("@", "onResumeRecognizer..: ");


        activity.tmpTimeToSkipResult = System.currentTimeMillis();

        BeginningOfSpeech();
        lightBulbBtnVisibility(true);
        activity.isSensor = false;

        if (activity.isForceStop) {
            return;
        }
        activity.isRecognizing = true;
        activity.isPauseRecognizing = false;
        activity.oldTime = System.currentTimeMillis();

        UpdateRecordingIcon(true);
        StartTimeRecording();
    }

    /**
     * Returns to the idle bar and clears every session flag and the carried timer time.
     */
    private void StopRecognizer() {
        Log.e("@onStopRecognizer", "---");

        if (activity.wDialog!=null)
        activity.wDialog.hide();

        EndOfSpeech();
        showBarDownOne();
        lightBulbBtnVisibility(false);

        activity.isRecognizing = false;
        activity.isPrepareMp3Plying = false;
        activity.isMp3Plying = false;
        activity.isPauseRecognizing = false;
        activity.isAutoConnect = false;
        cOldRecordingTimerMillis = 0;
        touchTokenFilter.setTracking(true);
    }

    /**
     * The UI is always reset; the full stop and message happen only while isInitialRecognizer is
     * true, and clearing it means repeated errors show the message once.
     */
    private void ErrorRecognizer(String nError) {
        Log.e("@onErrorRecognizer", "---"+nError);
        EndOfSpeech();
        showBarDownOne();
        lightBulbBtnVisibility(false);

        touchTokenFilter.setTracking(true);

        if (!isInitialRecognizer) return;

        activity.isInitialRecognizer = false;
        activity.isRecognizing = false;
        activity.isPrepareMp3Plying = false;
        activity.isMp3Plying = false;
        activity.isPauseRecognizing = false;
        forceStop();

        showMsg(nError, true);
    }

    /**
     * Re-enables the play button and touch selection; the stop and "TIME OUT" message only happen
     * while recognition was running.
     */
    private void TimeoutRecognizer() {
        Log.e("@onTimeoutRecognizer", "---");
        EndOfSpeech();
        playBtn.setEnabled(true);


        touchTokenFilter.setTracking(true);

        if(!isRecognizing) return;

        activity.isRecognizing = false;
        activity.isPrepareMp3Plying = false;
        activity.isMp3Plying = false;
        activity.isPauseRecognizing = false;
        forceStop();
        showMsg("TIME OUT", true);
    }

    /**
     * Counts results that arrive with no token info; the fourth in a row while busy restarts the
     * session through forceStop and startDownloadHMM. Results during a pause or after a force stop
     * are then dropped before fixPartialResult_Socket.
     */
    private void PartialRecognizer_Socket(String cResult, List<Set<String>> tokenInfoList, List<String> wavAddressList,
                                          List<ServerTokenResult> oTokens) {
        Log.e("@", "--PartialRecognizer_Socket");

        if (tokenInfoList == null || tokenInfoList.isEmpty()) {
            if (++pocketErrorCount > 3) {
                if (isRunningService()) {
                    pocketErrorCount = 0;
                    activity.isForceStop = false;
                    forceStop();
                    startDownloadHMM();
                }
            }
        } else {
            pocketErrorCount = 0;
        }

        if (activity.isPauseRecognizing) {
            return;
        }

        if (activity.isForceStop) {
            return;
        }

        if (++activity.totalFinalResultCount > 10) {
            activity.totalFinalResult = "";
        }

        fixPartialResult_Socket(cResult, tokenInfoList, wavAddressList, oTokens);
    }

    /**
     * A result after a force stop calls forceStop again, which stops a recognizer that is still
     * sending. Empty results are dropped, and valid ones restart the no-response countdown before
     * processing.
     */
    public void onPartialResult_Socket(String cResult, List<Set<String>> tokenInfoList, List<String> wavAddressList,
                                       List<ServerTokenResult> oTokens) {
        Log.e("@DEEP", "--onPartialResult_Socket ::: " + (System.currentTimeMillis() - tmpTimeToSkipResult));

        if (activity.isForceStop) {
            forceStop();
            return;
        }

        if (oTokens == null || oTokens.isEmpty() || cResult == null) {
            return;
        }

        BeginningOfSpeech();

        PartialRecognizer_Socket(cResult, tokenInfoList, wavAddressList, oTokens);
    }

    /**
     * Only ends the session UI; the recorded audio passed in is not stored here.
     */
    public void onFinalResultRecognizer(final String cResult, ByteArrayOutputStream byteArrayOutputStream, String stored) {
        Log.e("@DEEP", "--onFinalResultRecognizer ::: " + cResult);
        EndOfSpeech();

        touchTokenFilter.setTracking(true);

        showBarDownOne();

    }

    @Override
    public void onReadMicBufferRecognizer(byte[] nBuffer, int nSampleRate, int nBitRate) {
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }


    /**
     * Cancels the countdown if one exists and marks it not running.
     */
    private void timeOutNotRespondingKill() {
        if (activity.timeOutNotResponding != null)
            activity.timeOutNotResponding.cancel();
        activity.timeOutNotRespondingRunning = false;
    }

    /**
     * Runs the countdown's finish action at once, which calls forceRedToken, and marks it not
     * running.
     */
    private void timeOutNotRespondingFinish() {
        if (activity.timeOutNotResponding != null)
            activity.timeOutNotResponding.onFinish();
        activity.timeOutNotRespondingRunning = false;
    }

    /**
     * Built inside a post so the CountDownTimer is created on the UI thread. Any previous
     * countdown is cancelled first so only one runs. Each 1 s tick ends it when the session is
     * stopped, not recognizing or paused; running out calls forceRedToken.
     */
    private void timeOutNotRespondingStart() {
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                timeOutNotRespondingKill();

                activity.timeOutNotRespondingRunning = true;
                activity.isSensor = false;

                activity.timeOutNotResponding = new CountDownTimer(SysConstants.TIME_OUT_NOT_RESPONDING_S, 1000) {

                    int count = 0;

                    public void onTick(long millisUntilFinished) {
                        activity.timeOutNotRespondingRunning = true;
                        count++;
                        if (activity.isForceStop || !activity.isRecognizing || activity.isPauseRecognizing) {
                            EndOfSpeech();
                        }
                    }

                    public void onFinish() {
                        activity.timeOutNotRespondingRunning = false;
                        Log.e("@timeOutNotResponding", "----onFinish");
                        forceRedToken();
                    }
                };
                timeOutNotResponding.start();
            }
        });
    }

    /**
     * Sleeps the calling thread and drops any interruption.
     */
    public void sleeping(long nLong) {
        try {
            Thread.sleep(nLong);
        } catch (Exception ignored) {
        }
    }

    /**
     * A failed connection goes to the retry alert; a good one waits for the user to press play.
     */
    @Override
    public void onConnected(Recognizer recognizer, boolean isOk) {
        Log.e("####IO", "--<<onConnected :: isOk :: "+isOk);
        if (!isOk) {
            TryAgainAlert();
        }
    }

    /**
     * Any disconnect ends the session and offers a retry.
     */
    @Override
    public void onDisconnected(Recognizer recognizer) {
        Log.e("####IO", "--<<onDisconnected");
        TryAgainAlert();
    }

    /**
     * The recognizer events below go to the private handlers only while a recognizer object
     * exists.
     */
    @Override
    public void onStartRecognizer(Recognizer recognizer) {
        Log.e("####IO", "--<<onStartRecognizer");
        if (currentRecognizerObj != null) {
            StartRecognizer();
        }
    }

    @Override
    public void onStopRecognizer(Recognizer recognizer) {
        Log.e("####IO", "--<<onStopRecognizer");
        if (currentRecognizerObj != null) {
            StopRecognizer();
        }
    }

    @Override
    public void onPauseRecognizer() {
        Log.e("####IO", "--<<onPauseRecognizer");
        if (currentRecognizerObj != null) {
            PauseRecognizer();
        }
    }

    @Override
    public void onResumeRecognizer() {
        Log.e("####IO", "--<<onResumeRecognizer");
        if (currentRecognizerObj != null) {
            ResumeRecognizer();
        }
    }

    /**
     * Stamps the arrival time, shows the text, processes the result, and then shows the server's
     * error popup on the UI thread.
     */
    @Override
    public void onResult(Recognizer recognizer, String cResult, List<Set<String>> tokenInfoList, List<String> keys, final List<ServerTokenResult> oTokens) {
        Log.e("####IO", "--<<onResult");
        deepTimeMillis = System.currentTimeMillis();

        UpdatePartialResultText(cResult);

        onPartialResult_Socket(cResult, tokenInfoList, keys, oTokens);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new Popup().resultError(activity, context, resources, activity.tokenImageViews, oTokens);
            }
        });
    }

    @Override
    public void onErrorRecognizer(Recognizer recognizer, String nError) {
        ErrorRecognizer(nError);
    }

    /**
     * The recognizer asked for the range again, so the current one is resent.
     */
    @Override
    public void onMissingInfo(Recognizer recognizer) {
        Log.e("####IO", "--<<onMissingInfo");
        SendDiffInfoBySocketIO();
    }

    /**
     * Kills the recognizer connection; the true argument is passed through as is.
     */
    private void killSocket() {
        Log.e("####IO", "--killSocket");
        if (currentRecognizerObj != null) {
            currentRecognizerObj.killRecognizer(true);
        }
    }

    private void cancelService() {

    }

    /**
     * Kills the socket and stops the session, then on the UI thread shows an alert whose skip does
     * nothing and whose retry calls initRecognizer again; no alert is shown once the activity is
     * finishing.
     */
    private void TryAgainAlert() {
        killSocket();
        forceStop();
        showBarDownOne();
        Executable reTryEx = new Executable() {
            @Override
            public void execute() {
                currentRecognizerObj.initRecognizer();
            }
        };

        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Offer to skip or to reconnect the recognizer session
                    if (!isFinishing()) {

                        new ErrorAlert().show(
                                activity,
                                resources.getString(R.string.call_session_has_expired),
                                resources.getString(R.string.call_connecting),
                                resources.getString(R.string.skip),
                                resources.getString(R.string.retry),
                                null,
                                reTryEx
                        ).show();
                    }
                }
            });
        } catch (RuntimeException e) {
        }

    }

    @Override
    public void onMp3CurrentPosition(int nCurrentPosition) {
    }

    /**
     * Loads one page from assets off the UI thread between a blocking progress dialog and the UI
     * update. onPostExecute reads the page from TempDataBase rather than from the values computed
     * in doInBackground.
     */
    private class QuranPageThread extends AsyncTask<String, Void, String> {

        private final Context mContext;
        private ProgressDialog pDialog;

        public QuranPageThread(Context context) {
            mContext = context;
        }

        /**
         * Shows a non-cancellable dialog unless the activity is finishing; if showing fails, the
         * task cancels itself. isLoadingPage is set in every case.
         */
        @Override
        public void onPreExecute() {
            Log.e("###DEEP", "-- onPreExecute QuranPageThread");

            pDialog = new ProgressDialog(activity, R.style.progress_dialog_lang_style);
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.setIndeterminateDrawable(ContextCompat.getDrawable(TasmeeDeepSocketActivity.context, R.drawable.progress_dialog_lang_drawable));
            pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            try {
                if (!activity.isFinishing()) {
                    pDialog.show();
                }
            } catch (WindowManager.BadTokenException e) {
                this.cancel(true);
            } catch (Exception e) {
                this.cancel(true);
            }
            activity.isLoadingPage = true;
            super.onPreExecute();
        }

        /**
         * Loads the background, tokens and verse text for the page; a failure while loading the
         * text is ignored. cPageIndex changes only when both the background and at least one token
         * loaded.
         */
        @Override
        protected String doInBackground(String... params) {
            Log.e("###DEEP", "-- doInBackground QuranPageThreadPageIndex: "+params[0]);
            Log.e("###DEEP", "-- doInBackground QuranPageThread Download Quran Page and Tokens Imgs");
            int nPageIndex = Integer.parseInt("" + params[0]);

            AssetManager assets = mContext.getAssets();

            Bitmap img = new LoadingBackground().setTempBackground(mContext, assets, nPageIndex);
            ArrayList<TokenBean> tokenBeans = new LoadingTokens().setTmpTokens(mContext, assets, nPageIndex);
            try {
                new LoadingQuranText().loading(TasmeeDeepSocketActivity.context, nPageIndex);
            } catch (Exception ignored) {
            }

            if (img != null && tokenBeans != null && tokenBeans.size() > 0) {
                activity.cPageIndex = nPageIndex;
            }
            return null;
        }

        /**
         * Shows the page when the cache holds tokens, otherwise falls back through goToFirstPage,
         * then dismisses the dialog if the activity is still alive.
         */
        @Override
        protected void onPostExecute(String result) {
            Log.e("###DEEP", "-- onPostExecute QuranPageThread");
            Log.e("###DEEP", "-- onPostExecute QuranPageThread Update Quran Page and Tokens UI");

            ArrayList<TokenBean> tokenBeans = TempDataBase.getTokenBeans();
            Bitmap img = TempDataBase.getBackground();

            if (tokenBeans != null && tokenBeans.size() > 0) {
                showPage(activity.cPageIndex, tokenBeans, img);
            } else {
                // go to Fatiha
                goToFirstPage();
            }
            if (mContext != null && pDialog != null && pDialog.isShowing()) {
                if (!TasmeeDeepSocketActivity.this.isFinishing()) {
                    try {
                        pDialog.dismiss();
                    } catch (IllegalArgumentException ignored) {
                    }
                }
            }
        }

        /**
         * Dismisses the dialog when changePage cancels this load in favour of a new one.
         */
        @Override
        protected void onCancelled() {
            if (mContext != null && pDialog != null && pDialog.isShowing()) {
                if (!TasmeeDeepSocketActivity.this.isFinishing())
                    try {
                        pDialog.dismiss();
                    } catch (IllegalArgumentException ignored) {
                    }
            }
            super.onCancelled();
        }

    }
}
