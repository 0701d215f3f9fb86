/*
 * Runs a recitation-checking screen. It loads one page's background bitmap and word-token images
 * off the main thread, lays them out scaled to the screen, then streams 16 kHz mono microphone
 * audio over a Socket.IO connection and colors tokens from the per-token diff the server sends
 * back. A page load runs changePage, QuranPageThread, showPage and then zoomInScale. A session
 * runs startDownloadHMM, onInitialRecognizer, startupRecognizer, startService, StartRecognizer,
 * startListening and then transcribe. Server results come in through the recognize event,
 * onPartialResult_Socket and fixPartialResult_Socket, which advance the expected-token list and
 * may flip the page or move to the next surah. The start, pause, resume and stop paths share state
 * through flags such as isRecognizing, isPauseRecognizing, isForceStop, isMp3Plying and
 * isLoadingPage.
 */
package com.melvilix.android.tasmee.ui.activity.mode.tmp.deep;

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
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import com.android.eqra.fobeid.recognition.deep.util.ServerInfoResponse;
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
import io.socket.client.Socket;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import androidx.core.content.ContextCompat;
import com.melvilix.android.tasmee.GOTO;
import android.app.FragmentTransaction;
import android.os.Looper;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.Toast;
import androidx.core.view.GravityCompat;
import com.android.eqra.fobeid.ui.alert.ErrorAlert;
import android.os.AsyncTask;
import com.android.eqra.fobeid.io.bean.JuzaaBean;
import com.android.eqra.fobeid.recognition.audio.SoundUtil;
import com.android.eqra.fobeid.ui.image.processing.ImageProcessing;
import com.android.eqra.fobeid.ui.image.tokens.ColorizeTokens;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.view.MotionEvent;
import com.android.eqra.fobeid.utility.JuzaaTranslate;
import com.android.eqra.fobeid.utility.SurahTranslate;
import com.android.eqra.fobeid.recognition.deep.util.SearchText;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import android.app.Activity;
import com.android.eqra.fobeid.recognition.deep.util.ServerTokenResult;
import com.android.eqra.fobeid.ui.image.tokens.PrepareMosami3Popup;
import java.util.List;
import java.util.Set;
import android.content.ActivityNotFoundException;
import android.hardware.SensorEvent;
import android.net.Uri;
import com.android.eqra.fobeid.service.Facebook;
import com.android.eqra.fobeid.io.FileIO;
import com.android.eqra.fobeid.ui.image.tokens.ColorizeVerses;
import java.io.ByteArrayOutputStream;
import android.app.ProgressDialog;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.WindowManager;
import com.android.eqra.fobeid.recognition.deep.util.ServerInfoWebService;
import com.android.eqra.fobeid.ui.image.io.LoadingBackground;
import com.android.eqra.fobeid.ui.image.io.LoadingQuranText;
import com.android.eqra.fobeid.ui.image.io.LoadingTokens;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import io.socket.client.IO;
import io.socket.emitter.Emitter;
import java.lang.reflect.Type;
import java.net.URISyntaxException;
import java.util.HashSet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every listener interface here calls back into this one object. Index-fragment navigation, swipe
 * gestures, verse touches, audio-player events, sensor events and alert buttons therefore all read
 * and write the same instance fields. The transcription thread, the socket listener threads and
 * the short-lived worker threads below use those same fields.
 */
public class TasmeeDeepSocketActivityFromVersionOneDone extends AppCompatActivity implements IndexFragment.OnStopTrackingNavigatePage, TouchScreenFilter.TouchScreenFilterListener, TouchTokenFilter.OnStopTrackingVersesTouch, MP3Player.MP3PlayerListener, SensorEventListener, RegisterAskAlert.RegisterAskAlertListener, UpgradeAskAlert.UpgradeAskAlertListener, ShareAskAlert.ShareAskAlertListener, PostAskAlert.PostAskAlertListener {

    /**
     * diff() compares the server's colors against its own "Green" and "Orange" literals, and
     * shiftDiff writes "Red" directly. Changing these constants alone therefore changes neither
     * scoring nor marking.
     */
    private static final String ACCEPT_COLOR = "Green", ERROR_COLOR = "Red", SOMETHING_ERROR_COLOR = "Orange";
    /**
     * Host and port from the last lookup in UpdateServerInfo. A null value, a null IP or port 0
     * counts as a failed lookup and leads to a retry or to giving up.
     */
    private ServerInfoResponse cServerInfo;
    /**
     * Socket.IO client built in UpdateServerInfo and torn down by killSocket. The play button
     * refuses to start a session unless it exists and is connected. transcribe and both Send
     * methods emit only while it is connected.
     */
    private Socket socket;


    /**
     * Set to this in onCreate. Inner classes and worker threads reach the shared fields through
     * it, so activity.x and x name the same field throughout the class.
     */
    private TasmeeDeepSocketActivityFromVersionOneDone activity;
    /**
     * Application context set in onCreate. Because it is static, every instance of this class
     * shares it, and onResume, the loaders and the toasts read it.
     */
    private static Context context;
    /**
     * Resources of the instance created most recently. It is static and used for every string,
     * color and dimension lookup in the class.
     */
    private static Resources resources;
    private UserBean userBean = new UserBean();
    /**
     * Mode key under which page, surah, juzaa and bookmark indices are saved and read in
     * SharedPreferencesIO. It keeps this screen's saved positions apart from other modes'
     * positions.
     */
    private int activityMoedId = SysConstants.ACTIVITY_TASMEE_DEEP_SOCKET_MODE_ID;

    // Refreshes the UI once the device is unlocked
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver is registered only for ACTION_USER_PRESENT in onResume. The check
            // passes on unlock, and refreshUI then rebuilds the page view.
            if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                refreshUI();
            }
        }
    };


    private AppCompatImageView helpBtn;
    private AppCompatTextView mainTitle;

    private AppCompatImageButton bookmarkBtn;

    private AppCompatImageButton tutorialBtnActionBar;
    private DrawerLayout drawerLayout;
    private RelativeLayout mainLayoutQuranPage;
    private RelativeLayout mianLayoutNavigationBarOne;
    private RelativeLayout mianLayoutNavigationBarTwo;
    private RelativeLayout mianLayoutNavigationBarThree;


    private WaitingDialog wDialog;
    private IndexFragment indexFragment;

    private AppCompatTextView pageLabelTasmeeNav;
    private AppCompatTextView juzaaLabelTasmeeNav;
    private AppCompatTextView surahLableTasmeeNav;
    /**
     * Bottom bar three widgets: the elapsed-time label, the recording dot (tinted red or black by
     * UpdateRecordingIcon), and the last recognized text from the server.
     */
    private TextView TimerText;
    private ImageView RecordingIcon;
    private TextView PartialResultText;


    private Bundle bundle;
    private Typeface mFont;
    /**
     * Current position. Zero means unknown: showPage fills surah and ayah range from the page's
     * tokens, and fills juzaa from the juzaa table when it is still 0. The bookmark button ignores
     * clicks while page, surah or juzaa is 0.
     */
    private int cPageIndex, cSurahIndex, cAyahFromIndex, cAyahToIndex, cJuzaaIndex;
    /**
     * Token range of a search hit taken from the intent extras. When both values are nonzero,
     * showPage flags the matching tokens and colorizeSearchToknesList tints them.
     */
    private int cTokenFromIndex, cTokenToIndex;
    /**
     * Index in verses of the latest token the server or a forced step has judged.
     * fixPartialResult_Socket compares it with tmpLatestResultIndex to detect that the reciter has
     * stalled. The stop button offers the share prompt only when it is above 3.
     */
    private int latestResultIndex;
    /**
     * Transcription thread started by startListening. stopListening joins it so that the
     * microphone is released before another thread starts recording.
     */
    private Thread cThread;
    /**
     * Lets only one fixPartialResult_Socket worker at a time update verses and the progress
     * counters. Each result spawns its own thread, and those threads can overlap.
     */
    private final Object partialResultLock = new Object();
    private String userId, reciterId;
    private boolean showVerse, isInitialRecognizer;
    private int currentAyahIndex, actualAyahIndex, totalFinalResultCount, autoAyahFromIndex, autoAyahToIndex, autoSurahIndex;
    private int selectSurahIndex;
    /**
     * Expected tokens for the selected surah and ayah range, rebuilt by getVerses in
     * resetDiffVariables. Each entry's saying flag marks it as judged. The entry at
     * latestResultIndex is the most recent one judged.
     */
    private TokenResultDiffBean verses;
    /**
     * Ayah ranges of the second and third surah that appear on the current page. showPage finds
     * them, and startRecognizerNextPage uses them to continue into the following surah on the same
     * page.
     */
    private int nextAyahFromIndex, nextAyahToIndex, nextSurahIndex, nextNAyahFromIndex, nextNAyahToIndex, nextNSurahIndex, tmpJuzaaIndex, countStop, countFailLatestResultIndex;
    /**
     * Time of the last processed result or state change. fixPartialResult_Socket measures the gap
     * from it, and a gap above 2000 ms with no progress counts as one stall.
     */
    private long oldTime;
    /**
     * Set by applayInitMp3 after it asks the player to load the expected token's clip.
     * applayPlayMp3 plays only while it is set, and a progressing result clears it.
     */
    private boolean isPrepareMp3Plying = false;
    private boolean isPausePlayer = false;
    /**
     * Loaded from preferences and then overwritten with false in initialComponents. Every player
     * branch guarded by this flag therefore stays off on this screen.
     */
    private boolean isReciterVoice = false;
    /**
     * True from QuranPageThread.onPreExecute until zoomInScale or goToFirstPage clears it. It
     * counts as a running service, so the drawer, swipes and play stay blocked.
     * startRecognizerNextPage polls it to wait for the new page.
     */
    private boolean isLoadingPage = false;
    private boolean isLastItem = false;
    private boolean isDisableButton = false;
    private boolean isLandscape = false;
    /**
     * From preferences. When set, judging the last expected token calls startRecognizerNextPage
     * instead of forceStop.
     */
    private boolean isAutoPageFlip = false;
    private boolean isMp3Pause = false;
    private boolean isMp3Plying = false;
    private boolean isAutoStartup;
    /**
     * isPauseRecognizing is true while audio is withheld from the server; transcribe keeps reading
     * the microphone but drops the chunks. resumeService acts only when this flag is set.
     */
    private boolean isPauseRecognizing = false;
    /**
     * True between StartRecognizer and StopRecognizer. The recording timer and the no-response
     * timer cancel themselves once it is false.
     */
    private boolean isRecognizing = false;
    /**
     * Set by forceStop and cleared by StartRecognizer. Most result, timer and playback paths
     * return early once it is set, so it is the main way to stop worker threads that are still
     * running.
     */
    private boolean isForceStop = false;
    /**
     * These permission flags are static so that they survive recreation of the activity.
     * onRequestPermissionsResult records the outcome, and the next onResume consumes it: it either
     * opens the settings dialog for a never-ask permission or skips one request after a plain
     * denial.
     */
    private static boolean isNeverAsk = false;
    private static String neverAskPermission="";
    private static boolean isPermissionDenied = false;
    /**
     * Set when a disconnect paused a running session. The next EVENT_CONNECT then resumes that
     * session and clears the flag.
     */
    private boolean isAutoConnect = false;
    private boolean isSensor = false;
    private boolean isNextPage = false;
    private boolean isSearchingPort = false;
    private int duration;
    /**
     * timeOutNotResponding calls forceRedToken when no result arrives before it runs out.
     * RecordingTimer updates the elapsed-time label once per second.
     */
    private CountDownTimer timeOutNotResponding, RecordingTimer;
    private boolean timeOutNotRespondingRunning = false;

    /**
     * Per-page data. tokenImageViews pairs each token's view, bitmap and bean in page order.
     * tokensList holds the beans. quranBeans holds the text rows whose page id equals the page
     * shown.
     */
    private ArrayList<TokenImageView> tokenImageViews;
    private ArrayList<TokenBean> tokensList;
    private ArrayList<QuranBean> quranBeans;
    private Bitmap quranBackground;
    private PostAskAlert postAskAlert;
    private ShareAskAlert shareAskAlert;
    private UpgradeAskAlert upgradeAskAlert;
    private QuranPageThread quranPageThread;

    // Audio
    private MP3Player mPlayer;


    private AppCompatImageView menuBtn;
    private AppCompatImageView stopBtn;
    private AppCompatImageView playBtn;
    private AppCompatImageView resumeBtn;


    private static AlertDialog goToSettingsAlert;


    private RelativeLayout imageTokens;
    private TouchScreenFilter detector;

    private String totalFinalResult;
    private TouchTokenFilter touchTokenFilter;
    /**
     * Number of counted stalls (gaps over 2000 ms with no progress) before the expected token is
     * forced red. With the value 1, the first counted stall both prepares the clip and forces the
     * token.
     */
    private int shakeAllowCount = 1;
    int _errRecognizer = 0;
    /**
     * Loop flag for transcribe. startListening flips it from false to true with compareAndSet, so
     * only one transcription thread starts per change.
     */
    private AtomicBoolean isRecording = new AtomicBoolean(false);
    /**
     * Arrival time of the last recognize event. fixPartialResult_Socket logs how long after that
     * moment it processes the result.
     */
    long deepTimeMillis = 0;


    /**
     * Elapsed recording milliseconds carried over a pause, so the label resumes from where it
     * stopped. It is static, and StartRecognizer and StopRecognizer reset it to 0.
     */
    private static long cOldRecordingTimerMillis;
    static String cResult = "";
    private int countResult, countRepeatResult, latestAcceptedAyahFromIndex, tmpLatestResultIndex, tmpSurahIndex, tmpPageIndex;
    private int CountErrorSearchingPort;
    private Runnable M_runnable;
    private Handler M_handler;
    private Thread M_thread;

    private boolean isKnocking;


    /**
     * Number of results in a row that carried no word sets. When it passes 3 during a running
     * session, PartialRecognizer_Socket restarts the session.
     */
    private int pocketErrorCount;
    private long tmpTimeToSkipResult;


    /**
     * latestCorrectTokenResultBean is the last judged entry in verses. firstErrorTokenResultBean
     * is the first entry not yet judged, meaning the token the reciter is expected to say next.
     * Both are refreshed after every change to verses.
     */
    private TokenResultBean latestCorrectTokenResultBean;
    private TokenResultBean firstErrorTokenResultBean;


    private LinearLayoutCompat menuLayout;


    /**
     * JSON field and Socket.IO event names. The listeners and emits below spell the same strings
     * inline, so renaming a constant here does not change the protocol.
     */
    public static final String JSON_SOCKET_RECOGTIME = "recogTime";
    public static final String JSON_SOCKET_PRONOUNCE = "pronounce";
    public static final String JSON_SOCKET_TEXT = "text";
    public static final String JSON_SOCKET_DIFF = "diff";
    public static final String JSON_SOCKET_ARTOKENS = "arTokens";
    public static final String JSON_SOCKET_CID = "cId";

    public static final String EVENT_MISSING_SURAH_INFO = "missing-surah-info";
    public static final String EVENT_UPDATE_SURAH_INFO = "update-surah-info";
    public static final String EVENT_UPDATE_SHIFT_SURAH_INFO = "update-shift-surah-info";
    public static final String EVENT_RECOGNIZE = "recognize";
    public static final String EVENT_STREAM_RESET = "stream-reset";
    public static final String EVENT_STREAM_DATA = "stream-data";
    public static final String EVENT_STREAM_END = "stream-end";


    @Override
    protected void onStart() {
        Log.e("###DEEP", "-onStart");
        super.onStart();
    }


    @Override
    public void onBackPressed() {
        Log.e("###DEEP", "-onBackPressed");

        // Stops the session before leaving. The microphone thread is joined and recording flags
        // are cleared while the views still exist.
        forceStop();
        super.onBackPressed();

    }


    @Override
    protected void onDestroy() {
        Log.e("###DEEP", "-onDestroy");

        // forceStop runs first so that stopListening has joined the transcription thread before
        // killSocket closes the socket that thread emits on.
        forceStop();
        killSocket();


        // The receiver is registered only when onResume got past the permission check. When that
        // check returned early, unregisterReceiver throws, and the exception is ignored here.
        try {
            if (mReceiver != null) {
                unregisterReceiver(mReceiver);
            }
        } catch (RuntimeException e) {

        }

        super.onDestroy();
    }


    @Override
    protected void onStop() {
        Log.e("###DEEP", "-onStop");

        // Every stop ends the session, so recording does not continue while the screen is in the
        // background. onResume then fetches a fresh server connection.
        forceStop();
        super.onStop();
    }


    @Override
    protected void onPause() {
        Log.e("###DEEP", "-onPause");

        super.onPause();
    }


    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        Log.e("###DEEP", "--onRetainCustomNonConfigurationInstance");

        return super.onRetainCustomNonConfigurationInstance();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.e("###DEEP", "--onConfigurationChanged");

        super.onConfigurationChanged(newConfig);
        // Rebuilds the page view after rotation or other changes so that zoomInScale measures the
        // new drawer size.
        refreshUI();
    }


    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // Copies the base context's full configuration into the override and keeps only the uiMode
        // the override asked for. The locale set in attachBaseContext therefore stays in place.
        if (overrideConfiguration != null) {
            int uiMode = overrideConfiguration.uiMode;
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the saved locale before any resource is read, so strings and
        // layout direction come out in that language.
        super.attachBaseContext(new LocaleUI(newBase).UpdateConfigurationResources(newBase, new SharedPreferencesIO(newBase).getLatestLocale()));
        MultiDex.install(this);
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.e("###DEEP", "--onWindowFocusChanged");

        super.onWindowFocusChanged(hasFocus);
    }


    @Override
    protected void onResume() {
        Log.e("###DEEP", "-onResume");
        // Reapplies the saved locale and reloads fonts, texts and layout direction on every
        // resume, so a language change made on another screen shows on return.
        new LocaleUI(context).UpdateConfigurationResources(context, new SharedPreferencesIO(context).getLatestLocale());
        new LocaleUI(context).UpdateTmps(context, resources);
        reLoadPage();


        // On API 23 and later, missing permissions lead to one of three actions. A recorded
        // never-ask permission opens the settings dialog. A recorded plain denial is consumed
        // without asking again. Otherwise the system prompt is shown. In every one of these cases
        // the receiver and the server lookup below are skipped until a later resume.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionUtils permissionUtils = new PermissionUtils();
            String[] requestPermissions = permissionUtils.hasPermissions(activity, SysConstants.APP_FULL_PERMISSIONS);
            if (requestPermissions != null && requestPermissions.length > 0) {//No Permission(s)

                Log.e("###LOGO", "deniedPermissions: "+requestPermissions.toString());
                if(isNeverAsk && !TextUtils.isEmpty(neverAskPermission)){
                    isNeverAsk=false;
                    //open dialog to settings
                    permissionUtils = new PermissionUtils();
                    goToSettingsAlert = PermissionUtils.goToSettings(activity, goToSettingsAlert, neverAskPermission);
                    neverAskPermission="";

                } else if (isPermissionDenied) {
                    isPermissionDenied = false;
                } else {
                    requestPermissions(requestPermissions, 123);
                }
                // super.onResume must still run before the early return, because the framework
                // throws if an override skips it.
                super.onResume();
                return;
            }
        }
        super.onResume();
        registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
        // Resets the lookup counter before the first attempt. UpdateServerInfo gives up once the
        // counter reaches 3, so this allows three lookups per resume.
        CountErrorSearchingPort = 0;
        // The server lookup is a blocking network call, so it runs on a new thread. It also closes
        // any earlier socket and builds a new one.
        new Thread(new Runnable() {
            @Override
            public void run() {
                UpdateServerInfo();
            }
        }).start();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.e("###LOGO", "--onRequestPermissionsResult requestCode: "+requestCode+"  permissions: "+permissions.toString()+"  grantResults: "+grantResults.toString());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Permissions are evaluated only while no never-ask permission is pending. A recorded
            // never-ask permission is kept until onResume turns it into the settings dialog.
            if(!isNeverAsk && TextUtils.isEmpty(neverAskPermission)){
                for (String permission : permissions) {
                    // A rationale of true means the user denied once but can still be asked, so
                    // only the denial is recorded and the next resume skips one request.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        isPermissionDenied = true;
                        Log.e("###LOGO", "denied::: " + permission);
                    } else {
                        if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                            // Denied with no rationale to show: treated as "never ask again"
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
        }
        // Hands the result to the superclass after recording it, so fragments and other listeners
        // still receive it.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Order matters: fonts come first, then user and reciter values and the title, then layout
     * direction. All three read views that initialComponents found.
     */
    private void reLoadPage() {
        reLoadFont();
        reLoadValues();
        reLoadUI();
    }


    private void reLoadFont() {
        // RTL locales get the Arabic font for the title and labels. The page number uses the
        // English font and the US text locale in both branches, so its digits do not change with
        // the language.
        if (SysConstants.isRTLLocat(new SharedPreferencesIO(context).getLatestLocale())) {
            mFont = Typeface.createFromAsset(getAssets(), SysConstants.FONT_ARABIC);
        } else {
            mFont = Typeface.createFromAsset(getAssets(), SysConstants.FONT_ENGLISH);
        }
        mainTitle.setTypeface(mFont);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            pageLabelTasmeeNav.setTextLocale(Locale.US);
        }
        pageLabelTasmeeNav.setTypeface(Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ENGLISH));
        juzaaLabelTasmeeNav.setTypeface(mFont);
        surahLableTasmeeNav.setTypeface(mFont);
    }


    private void reLoadValues() {
        // User and reciter are re-read on each resume, so a login on another screen applies here.
        // startDownloadHMM later checks this user's email and creation date.
        activity.userBean = new SharedPreferencesIO(context).getUserInfo();
        activity.reciterId = new SharedPreferencesIO(context).getReciterId();
        if (mainTitle != null) {
            mainTitle.setText(resources.getString(R.string.tasmee_deep));
        }
    }


    private void reLoadUI() {
        // For RTL the drawer and the three bars are mirrored, the bookmark moves to the left and
        // the tutorial button to the right. The LTR branch swaps them back. The partial text stays
        // right-aligned in both cases.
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
            ((FrameLayout.LayoutParams) bookmarkBtn.getLayoutParams()).gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            ((FrameLayout.LayoutParams) tutorialBtnActionBar.getLayoutParams()).gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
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
            ((FrameLayout.LayoutParams) bookmarkBtn.getLayoutParams()).gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            ((FrameLayout.LayoutParams) tutorialBtnActionBar.getLayoutParams()).gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        }
        PartialResultText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        TimerText.setGravity(Gravity.CENTER);
    }


    /**
     * The double post runs after work already queued on both views. The runnable then clears the
     * page, reapplies the locale, and either restarts a load that was in progress or rebuilds the
     * shown page from the TempDataBase cache without reading assets again.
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
                            // While a load is running, its views may not exist yet, so the page is
                            // loaded again from the start instead of reusing cached views.
                            if (activity.isLoadingPage) {
                                changePage(activity.cPageIndex);
                            } else {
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
        // Applies the thread policy before anything else runs on the main thread, including the
        // content view inflation and the first page load below.
        new ThreadPolicyAndVM().setThreadPolicyAndVM();
        Log.e("###DEEP", "-onCreate");
        super.onCreate(savedInstanceState);

        new AppScreen().fullScreen(this);

        setContentView(R.layout.activity_mode_tasmee);

        activity = this;
        // The static context and resources are set before initialComponents, because nearly every
        // helper called from there reads them.
        context = getApplicationContext();
        resources = getResources();


        bundle = getIntent().getExtras();
        mFont = Typeface.createFromAsset(getAssets(), SysConstants.FONT_ARABIC);

        AppAnalytics aa = new AppAnalytics();
        aa.sendCurrentScreen(activity, context, "Tasmee.Deep.SCREEN");


        // Read before initialComponents, which starts the first page load and picks token offsets
        // by the current size string.
        SysConstants.QURAN_SIZE = new SharedPreferencesIO(context).getHighResolutionMushaf();
        initialComponents();
        setActions();
    }

    /**
     * Binds views, applies fonts, creates helpers and the index fragment, then picks the starting
     * position from the intent extras and starts loading that page.
     */
    private void initialComponents(){
        FrameLayout l = (FrameLayout) findViewById(R.id.statusBarTasmeeActivity);
        // API levels below 16 only offer the older setBackgroundDrawable call.
        if (Build.VERSION.SDK_INT < 16)
            l.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.gradient_upper_bar_brown));
        else
            l.setBackground(ContextCompat.getDrawable(context, R.drawable.gradient_upper_bar_brown));
        mainTitle = (AppCompatTextView) findViewById(R.id.titleStatusBar2);
        bookmarkBtn = (AppCompatImageButton) findViewById(R.id.btn1StatusBar2);
        tutorialBtnActionBar = (AppCompatImageButton) findViewById(R.id.btn2StatusBar2);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayoutTasmeeActivity);
        mainLayoutQuranPage = (RelativeLayout) findViewById(R.id. mainLayoutQuranPageInclude);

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
        PartialResultText = (TextView)findViewById(R.id.PartialResultTextTasmeeNavigationBarInclude);
        TimerText = (TextView) findViewById(R.id.TimerTextTasmeeNavigationBarInclude);
        RecordingIcon = (ImageView) findViewById(R.id.RecordingIconTasmeeNavigationBarInclude);

        showBarDownOne();
        mainTitle.setTypeface(mFont);
        mainTitle.setText(resources.getString(R.string.tasmee_deep));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            pageLabelTasmeeNav.setTextLocale(Locale.US);
        }
        pageLabelTasmeeNav.setTypeface(Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ENGLISH));
        juzaaLabelTasmeeNav.setTypeface(mFont);
        surahLableTasmeeNav.setTypeface(mFont);
        // Lock the drawerLayout
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        bookmarkBtn.setImageResource(R.mipmap.ic_bookmark_green);

        // Index Fragment
        initialNavigateFragment();
        detector = new TouchScreenFilter(this,this);
        touchTokenFilter = new TouchTokenFilter(activity);
        mPlayer = new MP3Player(activity);
        wDialog = new WaitingDialog(this,resources);
        upgradeAskAlert = new UpgradeAskAlert(this);
        shareAskAlert = new ShareAskAlert(activity);
        postAskAlert = new PostAskAlert(activity);
        lightBulbBtnVisibility(false);

        // Knocking and reciter voice are read from preferences and then overwritten with false, so
        // the knock sound and the clip player stay off here whatever the settings say.
        activity.isKnocking = new SharedPreferencesIO(context).isKnockingTasmee();
        activity.isKnocking=false;
        activity.isReciterVoice = new SharedPreferencesIO(context).isReciterVoiceTasmee();
        activity.isReciterVoice=false;
        activity.isAutoPageFlip = new SharedPreferencesIO(context).isAutoPageFlipTasmee();

        Log.e("###DEEP","-Get SharedPreferencesIO_TMP");
            // A missing bundle, an unknown action type, or a caller outside the four listed
            // activities leads to the logo screen. Execution still continues below, and the load
            // uses whatever indices were set.
            if (bundle != null ){
                int activityNumber = bundle.getInt(SysConstants.EXTRA_ACTIVITY_NUMBER);
                int actionType = bundle.getInt(SysConstants.EXTRA_ACTION_TYPE);
                if (activityNumber!=SysConstants.ACTIVITY_MODE_ID && activityNumber!=SysConstants.ACTIVITY_REGISTER_ID&& activityNumber!=SysConstants.ACTIVITY_SEARCH_MODE_ID&& activityNumber!=SysConstants.ACTIVITY_TASMEE_POCKET_OFFLINE_MODE_ID ){
                    new GOTO().logo(activity, context);
                }
                // Normal and register actions restore the last saved position for this mode.
                // Bookmark restores the bookmarked one. Search takes page, ayah and token ranges
                // from the extras. Cloud takes only the page.
                if (actionType==SysConstants.ACTION_MODE_NORMAL_TYPE ){
                    activity.cPageIndex = new SharedPreferencesIO(context).getPageIndex(activity.activityMoedId);
                    activity.cSurahIndex = new SharedPreferencesIO(context).getSurahIndex(activity.activityMoedId);
                    activity.cJuzaaIndex = new SharedPreferencesIO(context).getJuzaaIndex(activity.activityMoedId);
                } else if (actionType==SysConstants.ACTION_MODE_BOOKMARK_TYPE ){
                    activity.cPageIndex = new SharedPreferencesIO(context).getBookmarkPageIndex(activity.activityMoedId);
                    activity.cSurahIndex = new SharedPreferencesIO(context).getBookmarkSurahIndex(activity.activityMoedId);
                    activity.cJuzaaIndex = new SharedPreferencesIO(context).getBookmarkJuzaaIndex(activity.activityMoedId);

                } else if (actionType==SysConstants.ACTION_REGISTER_TYPE) {
                    activity.cPageIndex = new SharedPreferencesIO(context).getPageIndex(activity.activityMoedId);
                    activity.cSurahIndex = new SharedPreferencesIO(context).getSurahIndex(activity.activityMoedId);
                    activity.cJuzaaIndex = new SharedPreferencesIO(context).getJuzaaIndex(activity.activityMoedId);

                } else if (actionType==SysConstants.ACTION_SEARCH_TYPE) {
                    // setEnabled(false) blocks taps even though clickable stays true.
                    // colorizeSearchToknesList re-enables play 2000 ms plus 6000 ms after the page
                    // shows, that is 8 s.
                    playBtn.setEnabled(false);
                    playBtn.setClickable(true);
                    activity.cPageIndex = bundle.getInt(SysConstants.EXTRA_PAGE_INDEX);
                    activity.cSurahIndex = bundle.getInt(SysConstants.EXTRA_SURAH_INDEX);
                    activity.cAyahFromIndex = bundle.getInt(SysConstants.EXTRA_AYAH_FROM_INDEX);
                    activity.cAyahToIndex = bundle.getInt(SysConstants.EXTRA_AYAH_TO_INDEX);
                    activity.cTokenFromIndex = bundle.getInt(SysConstants.EXTRA_TOKEN_FROM_INDEX);
                    activity.cTokenToIndex = bundle.getInt(SysConstants.EXTRA_TOKEN_TO_INDEX);
                    toPrint("ACTION_SEARCH_TYPE");
                } else if (actionType==SysConstants.ACTION_CLOUD_TYPE) {
                    activity.cPageIndex = bundle.getInt(SysConstants.EXTRA_PAGE_INDEX);
                    toPrint("ACTION_CLOUD_TYPE");
                } else{
                    new GOTO().logo(activity, context);
                }
            }else{
                new GOTO().logo(activity, context);
            }
        // The auto range is zeroed so that showPage derives it from the tokens of the loaded page.
        Log.e("###DEEP","-Get pageIndex: "+cPageIndex +" surahIndex: "+cSurahIndex+" juzaaIndex: "+cJuzaaIndex);
        // Autocomplete Parameters
            activity.autoSurahIndex=0;
            activity.autoAyahFromIndex=0;
            activity.autoAyahToIndex=0;

        pageLabelTasmeeNav.setText("");
        juzaaLabelTasmeeNav.setText("");
        surahLableTasmeeNav.setText("");
        // The index fragment gets the starting position before the load. showPage later calls
        // updateSharedPreferencesIOSurah, which updates it again with the resolved surah and
        // juzaa.
        updateNavigateFragmentIndex(activity.cPageIndex, activity.cSurahIndex, activity.cJuzaaIndex);
        changePage(activity.cPageIndex);
    }

    /**
     * Wires the bar buttons. Menu, labels and the drawer respond only when isRunningService is
     * false, and play toggles between starting and stopping a session.
     */
    private void setActions() {
        bookmarkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A 0 in page, juzaa or surah means the position has not been resolved, so no
                // bookmark is saved for it.
                if (activity.cPageIndex == 0 || activity.cJuzaaIndex == 0 || activity.cSurahIndex == 0)
                    return;

                //If bookmarked -> remove it
                if (activity.cPageIndex == new SharedPreferencesIO(context).getBookmarkPageIndex(activity.activityMoedId)) {
                    bookmarkBtn.setImageResource(R.mipmap.ic_bookmark_green);
                    new SharedPreferencesIO(context).setBookmarkPageIndex(0, activity.activityMoedId);
                    new SharedPreferencesIO(context).setBookmarkJuzaaIndex(0, activity.activityMoedId);
                    new SharedPreferencesIO(context).setBookmarkSurahIndex(0, activity.activityMoedId);
                } else { //Add new bookmark page
                    bookmarkBtn.setImageResource(R.mipmap.ic_bookmark_white);
                    new SharedPreferencesIO(context).setBookmarkPageIndex(activity.cPageIndex, activity.activityMoedId);
                    new SharedPreferencesIO(context).setBookmarkJuzaaIndex(activity.cJuzaaIndex, activity.activityMoedId);
                    new SharedPreferencesIO(context).setBookmarkSurahIndex(activity.cSurahIndex, activity.activityMoedId);

                    new AppAnalytics().sendCurrentAction(activity, context, "Tasmee.Deep", "Btn 'Bookmark'", "page: " + activity.cPageIndex + " surah: " + activity.cSurahIndex);
                }
            }
        });

        menuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawer opens only when nothing is loading, recognizing, playing or paused,
                // so the page cannot change during a session.
                if(!isRunningService())
                    drawerMenu();
            }
        });
        menuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isRunningService())
                    drawerMenu();
            }
        });
        pageLabelTasmeeNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isRunningService())
                    drawerMenu();
            }
        });
        juzaaLabelTasmeeNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isRunningService())
                    drawerMenu();
            }
        });
        surahLableTasmeeNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isRunningService())
                    drawerMenu();
            }
        });

        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.e("@playBtn", "setOnClickListener");
                Log.e("@setOnClickListener", "Play & stop  isForceStop: " + isForceStop + "   isRecognizing: " + isRecognizing + "  isMp3Plying: " + isMp3Plying + "  isPauseRecognizing: " + isPauseRecognizing);


                // When idle, a session starts only with a connected socket. forceStop sets
                // isForceStop again right after the reset above, and StartRecognizer clears it
                // once the session actually starts. When the share prompt is shown instead, no
                // session starts.
                if (!isRunningService()) {

                    if (socket == null || !socket.connected()) {
                        new ErrorAlert().show(activity, resources, resources.getString(R.string.server_error));
                        return;
                    }

                    activity.isForceStop = false;
                    activity._errRecognizer = 0;

                    //Stop recognition first
                    forceStop();
                    //Start download model ASAP
                    startDownloadHMM();

                } else {
                    // While a session runs, a tap stops it and disables play for 3 * 1000 = 3000
                    // ms, so a second quick tap is not taken as a new start.
                    playBtn.setEnabled(false);
                    playBtn.setClickable(false);

                    forceStop();

                    playBtn.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playBtn.setEnabled(true);
                            playBtn.setClickable(true);
                        }
                    }, 3 * 1000);
                }
            }
        });

        stopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("@stopBtn", "setOnClickListener");

                playBtn.setEnabled(false);
                playBtn.setClickable(false);

                //Ask to share only after more than three results
                if(activity.latestResultIndex > 3){
                    // Skipped once the user has ticked do-not-show in the post prompt. Both prompt
                    // buttons store that checkbox.
                    if(!new SharedPreferencesIO(context).isDoNotShowPostFacebook())
                        postAskAlert.show(activity, resources, resources.getString(R.string.share_with_friends), true);
                }
                forceStop();

                playBtn.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playBtn.setEnabled(true);
                        playBtn.setClickable(true);
                    }
                }, 3 * 1000);
            }
        });

        resumeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cases are checked in order. A playing clip pauses itself and recognition. A
                // paused clip resumes only the clip. Paused recognition resumes. Running
                // recognition pauses. resumeBtnSetIcon(true) shows the pause icon and false shows
                // the resume icon.
                if (activity.mPlayer != null && activity.isMp3Plying && !activity.isMp3Pause) { //مع تلاوة
                    activity.mPlayer.pause();
                    resumeBtnSetIcon(false);
                    pauseService();
                } else if (activity.mPlayer != null && activity.isMp3Pause) { //مع تلاوة مؤقت
                    activity.mPlayer.resume();
                    resumeBtnSetIcon(true);
                } else if (activity.isPauseRecognizing) { //مع ديس موقوف مؤقت
                    resumeBtnSetIcon(true);
                    resumeService();
                } else { //مع ديس شغال
                    resumeBtnSetIcon(false);
                    pauseService();
                }
            }
        });

        helpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("@", "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF");
                // Treats the expected token as missed right away, through the same path the
                // no-response timer uses.
                forceRedToken();
            }
        });

    }

    /**
     * Any of the four flags means a page load or session is busy. Swipes, the drawer and the menu
     * labels check it to block navigation.
     */
    public boolean isRunningService() {
        return (activity.isLoadingPage || activity.isRecognizing || activity.isMp3Plying || activity.isPauseRecognizing);
    }

    public void showMsg(final String msg, final boolean isLongDuration) {
        // Posted to the page view so that callers on worker threads can use it.
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                int duration = (isLongDuration) ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
                Toast toast = Toast.makeText(context, msg, duration);
                toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                // Enlarging the text reaches into the toast's own view as a LinearLayout with a
                // TextView first. When getView returns null or a different layout, the cast
                // throws, and the toast is shown at its default size.
                try {
                    LinearLayout toastLayout = (LinearLayout) toast.getView();
                    TextView toastTV = (TextView) toastLayout.getChildAt(0);
                    toastTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.xlarge_font_size));
                } catch (OutOfMemoryError | Exception e) {}
                toast.show();
            }
        });
    }
    /**
     * Same as showMsg, but always short and with red text. The shake methods use it to show the
     * expected word.
     */
    public void showRedMsg(final String msg) {
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                int duration = Toast.LENGTH_SHORT;
                Toast toast = Toast.makeText(context, msg, duration);
                toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                try {
                    LinearLayout toastLayout = (LinearLayout) toast.getView();
                    TextView toastTV = (TextView) toastLayout.getChildAt(0);
                    toastTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.xlarge_font_size));
                    toastTV.setTextColor(resources.getColor(R.color.red));
                } catch (OutOfMemoryError | Exception e) {}
                toast.show();
            }
        });
    }

    /**
     * Shows the accumulated result text near the top of the screen. A helper thread re-shows the
     * toast with the current totalFinalResult once per second for as long as isInitialRecognizer
     * stays true.
     */
    public void showResultMsg() {
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                final Toast toast = Toast.makeText(context, activity.totalFinalResult, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 0);
                try {
                    LinearLayout toastLayout = (LinearLayout) toast.getView();
                    TextView toastTV = (TextView) toastLayout.getChildAt(0);
                    toastTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.xlarge_font_size));
                    toastTV.setTextColor(resources.getColor(R.color.black));
                    toastLayout.setBackgroundColor(resources.getColor(R.color.transparent));

                    // The text update is posted to the UI thread. The thread holds the activity's
                    // monitor for as long as its loop runs.
                    new Thread() {
                        @Override
                        public void run() {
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
                    }.start();
                } catch (OutOfMemoryError | Exception e) {}
            }
        });
    }

    /**
     * Toggles the start drawer and logs an analytics action on each open or close.
     */
    private void drawerMenu() {
        new AppAnalytics().sendCurrentAction(activity, context, "Tasmee.Deep", "Btn 'Fahres'");
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    //-----Navigate Fragment
    private void initialNavigateFragment() {
        // Adds the index fragment to the framework fragment manager and registers this activity
        // under its mode id. Selections then arrive in onStopTrackingNavigatePage.
        getSupportFragmentManager();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        indexFragment = new IndexFragment();
        indexFragment.setActivity(activity.activityMoedId, this);
        ft.add(R.id.mainLayoutIndexFragment, indexFragment);
        ft.commit();
    }

    /**
     * Ignored before initialNavigateFragment has created the fragment.
     */
    private void updateNavigateFragmentIndex(int pageIndex, int surahIndex, int juzaaIndex) {
        if (indexFragment != null) {
            indexFragment.updateIndex(pageIndex, surahIndex, juzaaIndex);
        }
    }

    @Override
    public void onStopTrackingNavigatePage(int pageIndex, int surahIndex, int juzaaIndex) {
        Log.e("###DEEP", "--onStopTrackingNavigatePage >> pageIndex: " + pageIndex
                + " surahIndex: " + surahIndex + " juzaaIndex: " + juzaaIndex);

        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }

        // Choosing the same page and surah does nothing, so reselecting the current position
        // neither reloads the page nor resets progress.
        if(activity.cPageIndex == pageIndex && activity.cSurahIndex == surahIndex)
            return;


        // Ayah, token and auto ranges are cleared so that showPage picks the chosen surah's range
        // on the new page from its tokens.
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
        // The choice is saved before the load, so the labels and saved state change at once even
        // if the load then fails.
        updateSharedPreferencesIOSurah(pageIndex, surahIndex, juzaaIndex);
        changePage(activity.cPageIndex);
    }

    /**
     * Starts an asynchronous load of the given page. The result appears later through
     * onPostExecute and showPage.
     */
    private void changePage(int newIndex) {

        Log.e("###DEEP", "-changePage pageIndex:" + newIndex);


        // Cancels a load still in progress. A cancelled task skips onPostExecute, so only the
        // latest request shows its page, and onCancelled closes its dialog.
        if (quranPageThread != null) {
            quranPageThread.cancel(true);
        }

        int tmpServerPort = Integer.parseInt(getResources().getString(R.string.default_server_port));
        quranPageThread = new QuranPageThread(context);
        // Uses the shared thread pool so that loads do not queue behind other serial tasks. The
        // index travels as a string and is parsed back in doInBackground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            quranPageThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, newIndex + "");
        else
            quranPageThread.execute(newIndex + "");

    }

    /**
     * Replaces the page with new token views, derives the current, next and next-next surah ranges
     * from the token order, saves the position, rebuilds verses and hands the container to
     * zoomInScale.
     */
    private void showPage(int pageIndex, ArrayList<TokenBean> tokenBeans, Bitmap quranBackground) {

        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {

                synchronized (this) {

                    // Clears every derived range. The loop below rebuilds them from this page's
                    // tokens in page order.
                    activity.autoSurahIndex = activity.autoAyahFromIndex = activity.autoAyahToIndex = activity.latestAcceptedAyahFromIndex = activity.nextSurahIndex = activity.nextAyahFromIndex = activity.nextAyahToIndex = activity.nextNSurahIndex = activity.nextNAyahFromIndex = activity.nextNAyahToIndex = 0;

                    activity.tokensList = tokenBeans;

                    if (mainLayoutQuranPage != null && mainLayoutQuranPage.getChildCount() > 0)
                        mainLayoutQuranPage.removeAllViews();

                    mainLayoutQuranPage.invalidate();
                    mainLayoutQuranPage.refreshDrawableState();
                    mainLayoutQuranPage.requestLayout();
                    mainLayoutQuranPage.getLayoutParams().width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    mainLayoutQuranPage.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        mainLayoutQuranPage.setBackground(null);
                    else
                        mainLayoutQuranPage.setBackgroundDrawable(null);

                    mainLayoutQuranPage.invalidate();

                    // Verse touches are off while the views are replaced. trackingTokens near the
                    // end registers the new views again.
                    touchTokenFilter.setTracking(false);

                    ImageProcessing imageProcessing = new ImageProcessing();
                    SoundUtil mSoundUtil = new SoundUtil();
                    mSoundUtil.pageFlip(context);

                    RelativeLayout imageTokens = new RelativeLayout(activity);
                    activity.tokenImageViews = new ArrayList<TokenImageView>();


                    for (int i = 0; i < tokenBeans.size(); i++) {

                        TokenBean tempToken = tokenBeans.get(i);

                        Bitmap tokenBitmap = imageProcessing.toImage(tempToken.getImageData());


                        // Every token starts drawn in black. Search hits and recognition results
                        // are recolored later.
                        Bitmap coloredBitmap = (new ColorizeTokens()).bitmapBlack(tokenBitmap);


                        // A token is a search hit when its surah matches, its ayah equals either
                        // end of the ayah range (not ayahs strictly between them), and its index
                        // lies within the token range. For example, surah 2, ayahs 5 to 5, tokens
                        // 3 to 4 flags tokens 3 and 4 of ayah 5.
                        if (tempToken.getSurahIndex() == activity.cSurahIndex && ((tempToken.getAyahIndex() == activity.cAyahFromIndex || tempToken.getAyahIndex() == activity.cAyahToIndex)) && activity.cTokenFromIndex <= tempToken.getTokenIndex() && tempToken.getTokenIndex() <= activity.cTokenToIndex)
                            tempToken.setSearchToken(true);



                        AppCompatImageView tokenImage = new AppCompatImageView(activity);
                        // The tag has the form surah_ayah_token, for example "2_5_3".
                        tokenImage.setTag(tempToken.getSurahIndex() + "_" + tempToken.getAyahIndex() + "_" + tempToken.getTokenIndex());


                        // When the first token starts more than 100 px down, a spacer view goes in
                        // first. See fixPositionTopToken for its offsets.
                        if (i == 0 && tempToken.getTop() > 100)
                            fixPositionTopToken(coloredBitmap, imageTokens, activity.cPageIndex);

                        tokenImage.setImageBitmap(coloredBitmap);

                        // During an automatic page flip the new tokens start fully transparent.
                        // Otherwise they are drawn at 0.99 alpha.
                        if (activity.isNextPage)
                            tokenImage.setAlpha(0f);
                        else {
                            tokenImage.setAlpha(0.99f);
                        }

                        // Each token is placed at its own pixel size and offset in page
                        // coordinates. zoomInScale later scales the whole container to the screen.
                        RelativeLayout.LayoutParams mInnerLayout = new RelativeLayout.LayoutParams(coloredBitmap.getWidth(), coloredBitmap.getHeight());
                        mInnerLayout.leftMargin = tempToken.getLeft();
                        mInnerLayout.topMargin = tempToken.getTop();
                        imageTokens.addView(tokenImage, mInnerLayout);


                        // The && clauses bind before ||. The first token of the chosen surah, or
                        // the first token of the page when no surah is chosen, starts the current
                        // range. If the chosen surah has no token on this page, the auto fields
                        // stay 0, and cSurahIndex is set to 0 further down.
                        if ((activity.cSurahIndex != 0 && (activity.cSurahIndex == tempToken.getSurahIndex())) && (activity.autoSurahIndex == 0) || (activity.cSurahIndex == 0 && activity.autoSurahIndex == 0)) {
                            activity.cSurahIndex = tempToken.getSurahIndex();
                            activity.autoSurahIndex = tempToken.getSurahIndex();
                            activity.autoAyahFromIndex = tempToken.getAyahIndex();
                            activity.autoAyahToIndex = tempToken.getAyahIndex();
                        }

                        // Every later token of the current surah moves the range end, so the range
                        // ends at the last ayah of that surah on the page.
                        if (activity.autoSurahIndex != 0 && activity.autoSurahIndex == tempToken.getSurahIndex()) {
                            activity.autoAyahToIndex = tempToken.getAyahIndex();
                        }


                        //show next surah
                        if (autoSurahIndex != 0 && nextSurahIndex == 0 && autoSurahIndex != tempToken.getSurahIndex()) {
                            // The first token after the current range that belongs to another
                            // surah starts the next range. For example, tokens for surah 2 ayahs 5
                            // to 10 followed by surah 3 ayahs 1 to 3 give a current range of 2:5
                            // to 10 and a next range of 3:1 to 3.
                            nextSurahIndex = tempToken.getSurahIndex();
                            nextAyahFromIndex = nextAyahToIndex = tempToken.getAyahIndex();
                        }

                        // Later tokens of that surah move the next range's end.
                        if (autoSurahIndex != 0 && nextSurahIndex != 0 && nextSurahIndex == tempToken.getSurahIndex()) {
                            nextAyahToIndex = tempToken.getAyahIndex();
                        }


                        //show next next surah
                        if (autoSurahIndex != 0 && nextSurahIndex != 0 && autoSurahIndex != tempToken.getSurahIndex() && nextSurahIndex != tempToken.getSurahIndex() && nextNSurahIndex == 0) {
                            // A third surah that differs from both earlier ones starts the
                            // next-next range. Its end is extended in the same way.
                            nextNSurahIndex = tempToken.getSurahIndex();
                            nextNAyahFromIndex = nextNAyahToIndex = tempToken.getAyahIndex();
                        }

                        if (autoSurahIndex != 0 && nextSurahIndex != 0 && nextNSurahIndex != 0 && nextNSurahIndex == tempToken.getSurahIndex()) {
                            nextNAyahToIndex = tempToken.getAyahIndex();
                        }


                        // When the last token sits above 530 px (size "570") or 710 px (size
                        // "750"), a spacer view goes below it. See fixPositionButtomToken.
                        if (tokenBeans.size() - 1 == i && ((SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && tempToken.getTop() < 530) || (SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && tempToken.getTop() < 710)))
                            fixPositionButtomToken(coloredBitmap, imageTokens, activity.cPageIndex, tempToken);


                        TokenImageView tokenImageViewObj = new TokenImageView();
                        tokenImageViewObj.setBitmap(coloredBitmap);
                        tokenImageViewObj.setImageView(tokenImage);
                        tokenImageViewObj.setTokenBean(tempToken);
                        activity.tokenImageViews.add(tokenImageViewObj);


                    }

                    // Only the page drawn right after a flip starts transparent.
                    activity.isNextPage = false;

                    activity.quranBackground = quranBackground;


                    activity.imageTokens = imageTokens;


                    activity.cPageIndex = pageIndex;
                    // zoomInScale only posts work. The assignments below therefore run before the
                    // container is attached and scaled.
                    zoomInScale();
                    // The position becomes the derived range, so recitation covers the current
                    // surah's ayahs on this page.
                    activity.cSurahIndex = activity.autoSurahIndex;
                    activity.cAyahFromIndex = activity.autoAyahFromIndex;
                    activity.cAyahToIndex = activity.autoAyahToIndex;

                    // Recitation starts from the first ayah of the range until a result or a verse
                    // touch moves it.
                    activity.latestAcceptedAyahFromIndex = activity.cAyahFromIndex;

                    activity.selectSurahIndex = 0;

                    if (cPageIndex == (new SharedPreferencesIO(context)).getBookmarkPageIndex(activity.activityMoedId))
                        bookmarkBtn.setImageResource(R.mipmap.ic_bookmark_white);
                    else
                        bookmarkBtn.setImageResource(R.mipmap.ic_bookmark_green);


                    //fix Juzaa
                    if (activity.cJuzaaIndex == 0) {
                        ArrayList<JuzaaBean> juzaResource = TempDataBase.getJuzaaBeans();
                        for (JuzaaBean eachJuz : juzaResource) {
                            if (activity.cPageIndex >= eachJuz.getStartIndex() && activity.cPageIndex <= eachJuz.getEndIndex())
                                activity.cJuzaaIndex = Integer.parseInt(eachJuz.getJuzaaNumber() + "");
                        }
                    }


                    // Keeps only this page's text rows. getVerses reads them to build the expected
                    // tokens.
                    activity.quranBeans = new ArrayList<>();

                    if (TempDataBase.getQuranBeans() != null && TempDataBase.getQuranBeans().size() > 0) {
                        for (QuranBean eachQuranBean : TempDataBase.getQuranBeans()) {
                            if (eachQuranBean.getPageId() == pageIndex) {
                                quranBeans.add(eachQuranBean);
                            }
                        }
                    }

                    updateSharedPreferencesIOSurah(activity.cPageIndex, activity.cSurahIndex, activity.cJuzaaIndex);


                    // Registers the new views for verse touches and turns tracking back on.
                    touchTokenFilter.trackingTokens(activity, context, activity.tokenImageViews, true);

                    toPrint("0000.ShowPageDONE");


                    colorizeSearchToknesList();


                    // Must run after the range and quranBeans are set above, because getVerses
                    // reads both to build verses.
                    resetDiffVariables();


                }
            }
        });


    }

    /**
     * Swaps one color for another in the background bitmap according to the preference: the page
     * color becomes white, or white becomes the page color. The result is set as the page layout's
     * background.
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
                BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), activity.quranBackground);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mainLayoutQuranPage.setBackground(bitmapDrawable);
                } else {
                    mainLayoutQuranPage.setBackgroundDrawable(new BitmapDrawable(resources, activity.quranBackground));
                }
            }
        });
    }

    //fix position the bottom token with an empty spacer view
    private void fixPositionButtomToken(Bitmap bitmap, RelativeLayout relativeLayout, int pageIndex, TokenBean tokenBean) {
        // Adds an empty view below the last token, offset down by a size- and page-dependent
        // amount. Size "570" uses 175 px on pages 1 and 2 and 50 px elsewhere. Size "750" uses 230
        // px and 62 px. Other sizes use 0. For example, size "750", page 10 and token top 600 put
        // the spacer at top 662.
        AppCompatImageView imageView = new AppCompatImageView(context);
        final int fix = SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && (pageIndex == 1 || pageIndex == 2) ? (175) : SysConstants.get_CURRENT_QURAN_SIZE().equals("570") ? (50) : 0;
        final int fix2 = (SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && (pageIndex == 1 || pageIndex == 2)) ? (230) : (SysConstants.get_CURRENT_QURAN_SIZE().equals("750") ? (50 + 12) : fix);

        final RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
        params.leftMargin = tokenBean.getLeft();
        params.topMargin = tokenBean.getTop() + fix2;
        relativeLayout.addView(imageView, params);
    }


    //fix position the top token with an empty spacer view
    private void fixPositionTopToken(Bitmap bitmap, RelativeLayout relativeLayout, int pageIndex) {
        // Adds an empty view at top 0 with a left margin chosen by size and page. Size "570" uses
        // 330 px on page 1 and 350 px on page 2. Size "750" uses 430 px and 465 px. Every other
        // case uses 0.
        final int fix1 = SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && pageIndex == 1 ? 330 : 0;
        final int fix2 = SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && pageIndex == 2 ? 350 : fix1;

        final int fix3 = SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && pageIndex == 1 ? (420 + 10) : fix2;
        final int fix4 = SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && pageIndex == 2 ? (450 + 15) : fix3;

        AppCompatImageView imageView = new AppCompatImageView(context);
        final RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
        params.leftMargin = fix4;
        params.topMargin = 0;
        relativeLayout.addView(imageView, params);

    }


    /**
     * Attaches the token container and scales it so that the page fills the drawer width and the
     * height left after the two bars. It then enables the token views and ends the page load.
     */
    private void zoomInScale() {
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mainLayoutQuranPage.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (this) {
                            // Hidden while it is rebuilt and measured, then shown again near the
                            // end.
                            activity.mainLayoutQuranPage.setVisibility(View.GONE);
                            if (mainLayoutQuranPage != null && mainLayoutQuranPage.getChildCount() > 0) {
                                mainLayoutQuranPage.removeAllViews();
                            }
                            changeQuranBackground();
                            // The earlier removeAllViews detaches the old container, so the new
                            // one has no parent when it is added.
                            mainLayoutQuranPage.addView(imageTokens);

                            final FrameLayout statusBarLayout = findViewById(R.id.statusBarTasmeeActivity);
                            final RelativeLayout navigationBarLayout = findViewById(R.id.navigationBarTasmeeActivity);

                            Log.e("###DEEP", "statusBarTasmeeActivity.getHeight: " + statusBarLayout.getHeight());
                            Log.e("###DEEP", "navigationBarTasmeeActivity.getHeight: " + navigationBarLayout.getHeight());

                            drawerLayout.requestLayout();
                            mainLayoutQuranPage.requestLayout();
                            imageTokens.requestLayout();

                            // The bar heights are read after layout has run, because the double
                            // post places this after pending layout. Zero heights would leave the
                            // page overlapping the bars.
                            final double barsHeight = statusBarLayout.getHeight() + navigationBarLayout.getHeight();

                            double dmWidth = drawerLayout.getWidth(); //screen width
                            double dmHeight = drawerLayout.getHeight(); //screen height

                            // A bitmap that reports width or height 0 is replaced by the fixed
                            // background size. That avoids dividing by zero in the scales.
                            double imageWidth = activity.quranBackground.getWidth() == 0 ? SysConstants.FIX_QURAN_BACKGROUND_WIDTH() : activity.quranBackground.getWidth();
                            final double imageHeight = activity.quranBackground.getHeight() == 0 ? SysConstants.FIX_QURAN_BACKGROUND_HEIGHT() : activity.quranBackground.getHeight();
                            final int paddingHeight;
                            // In landscape the page keeps its image ratio at full width, so its
                            // height exceeds the screen. For example, width 1920 and image
                            // 750×1200 give 1920×1200/750 = 3072, and with height 1080 the padding
                            // is (3072-1080)/2 = 996.
                            if (dmWidth > dmHeight) {
                                activity.isLandscape = true;
                                final double newImageHight = (dmWidth * imageHeight) / imageWidth;
                                paddingHeight = (int) (newImageHight - dmHeight) / 2;
                                dmHeight = newImageHight;
                            } else {
                                activity.isLandscape = false;
                                paddingHeight = 0;
                            }

                            // Height available to the page after both bars are subtracted.
                            double lHeight = dmHeight - barsHeight;

                            Log.e("###DEEP", "**********************************************************");
                            Log.e("###DEEP", "screenWidth: " + dmWidth);
                            Log.e("###DEEP", "screenHeight: " + lHeight);
                            Log.e("###DEEP", "paddingHeight: " + paddingHeight);
                            Log.e("###DEEP", "imageDisplayWidth: " + imageWidth);
                            Log.e("###DEEP", "imageDisplayHeight: " + imageHeight);

                            // The two scales are independent, so in portrait the page stretches to
                            // fill width and height exactly without keeping its ratio. For
                            // example, width 1080, available height 1620 and image 750×1200 give
                            // scaleX 1.44 and scaleY 1.35.
                            final float scaleX = (float) ((float) dmWidth / (float) imageWidth);
                            final float scaleY = (float) ((float) lHeight / (float) imageHeight);

                            final float newImageDisplayWidth = (float) imageWidth * scaleX;
                            final float newImageDisplayHeight = (float) imageHeight * scaleY;

                            Log.e("###DEEP", "newImageDisplayWidth: " + newImageDisplayWidth);
                            Log.e("###DEEP", "newImageDisplayHeight: " + newImageDisplayHeight);
                            Log.e("###DEEP", "scaleX " + scaleX + "=== " + newImageDisplayWidth);
                            Log.e("###DEEP", "scaleY " + scaleY + "=== " + newImageDisplayHeight);

                            imageTokens.setScaleX(scaleX);
                            imageTokens.setScaleY(scaleY);

                            // The container is sized to the scaled page (here equal to the width
                            // and available height). setScale only changes drawing, so layout
                            // needs this size as well.
                            final int mridth = mainLayoutQuranPage.getLayoutParams().width = (int) newImageDisplayWidth;
                            final int mrheight = mainLayoutQuranPage.getLayoutParams().height = (int) newImageDisplayHeight;

                            imageTokens.getLayoutParams().width = mridth;
                            imageTokens.getLayoutParams().height = mrheight;

                            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) imageTokens.getLayoutParams();

                            mainLayoutQuranPage.setGravity(Gravity.CENTER);
                            mainLayoutQuranPage.requestLayout();

                            imageTokens.setGravity(Gravity.CENTER);
                            imageTokens.requestLayout();

                            // For size "750" when shrinking, the container is widened by a tenth
                            // of the screen width and shifted left by a quarter of that. Width
                            // 1080 gives 108 px wider and 27 px further left.
                            if (scaleX < 1 && SysConstants.get_CURRENT_QURAN_SIZE().equals("750")) {
                                params.width = (int) (params.width + dmWidth / 10.0);
                                params.leftMargin = (int) (params.leftMargin - dmWidth / 10.0 / 4.0);
                            }
                            // For size "750" when shrinking vertically, the lost height is added
                            // back. For example, available height 1000 and scaleY 0.8 give a loss
                            // of 200, so the height grows by 250 and the top and bottom margins
                            // each drop by 137.
                            if (scaleY < 1 && SysConstants.get_CURRENT_QURAN_SIZE().equals("750")) {
                                final double heightLoss = lHeight * (1.0F - scaleY);
                                params.height = (int) (params.height + 1.25 * heightLoss);
                                params.topMargin = (int) (params.topMargin - heightLoss / 1.45);
                                params.bottomMargin = (int) (params.bottomMargin - heightLoss / 1.45);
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
                            Log.e("###DEEP", "imageTokens params: (" + params.leftMargin + "," + params.topMargin + "," + params.rightMargin + "," + params.bottomMargin + ")");
                            // The token views are enabled once the page is visible.
                            setEnableImageViews(true);
                            // Clearing this ends the load. startRecognizerNextPage is polling it
                            // while it waits for a flipped page.
                            activity.isLoadingPage = false;
                        }
                    }
                });
            }
        });
    }
    /**
     * Runs only for a search hit. After 2000 ms it tints the flagged tokens, and 6000 ms later it
     * re-enables the play button that the search branch disabled.
     */
    private void colorizeSearchToknesList() {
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
                        }, 6000);
                    }
                }, 2000);
            }
        }
    }

    /**
     * Rebuilds the page from the existing token views without reading assets again. The old
     * container is emptied first, because each ImageView can have only one parent before it moves
     * into the new container.
     */
    private void reShowPage(final int pageIndex, final ArrayList<TokenBean> tokenList, final Bitmap background) {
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

                    mainLayoutQuranPage.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    mainLayoutQuranPage.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        mainLayoutQuranPage.setBackground(null);
                    } else {
                        mainLayoutQuranPage.setBackgroundDrawable(null);
                    }
                    mainLayoutQuranPage.invalidate();

                    final ImageProcessing imageProcessing = new ImageProcessing();
                    final RelativeLayout tokenImageView = new RelativeLayout(activity);
                    // Each view keeps its current image and alpha. A fresh bitmap is decoded only
                    // to get the view's size.
                    for (int tIndex = 0; tIndex < tokenImageViews.size(); tIndex++) {
                        final TokenImageView tokenImageView1 = activity.tokenImageViews.get(tIndex);

                        final ImageView imageView = tokenImageView1.getImageView();
                        tokenImageView1.getBitmap();
                        final TokenBean data = tokenImageView1.getTokenBean();
                        final Bitmap bitmap = imageProcessing.toImage(data.getImageData());
                        if (tIndex == 0 && data.getTop() > 100) {
                            fixPositionTopToken(bitmap, tokenImageView, activity.cPageIndex);
                        }

                        final RelativeLayout.LayoutParams params =
                                new RelativeLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
                        params.leftMargin = data.getLeft();
                        params.topMargin = data.getTop();
                        tokenImageView.addView(imageView, params);

                        // The bottom threshold 686 + 24 = 710 matches the one in showPage. This
                        // loop iterates the current views but compares against the size of the
                        // cached list.
                        if (tokenList.size() - 1 == tIndex && (
                                (SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && data.getTop() < 530) ||
                                        (SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && data.getTop() < 686 + 24))) {
                            fixPositionButtomToken(bitmap, tokenImageView, activity.cPageIndex, data);
                        }
                    }
                    activity.quranBackground = background;
                    activity.imageTokens = tokenImageView;
                    activity.cPageIndex = pageIndex;
                    // Unlike showPage, this path neither re-enables token views nor clears
                    // isLoadingPage, and verses and progress are left unchanged.
                    reZoomInScale();
                    toPrint("0000.ShowPageDONE");
                }
            }
        });
    }

    /**
     * Same sizing steps as zoomInScale. It does not enable the token views or end a page load.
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
                            if (mainLayoutQuranPage != null && mainLayoutQuranPage.getChildCount() > 0) {
                                mainLayoutQuranPage.removeAllViews();
                            }
                            changeQuranBackground();
                            mainLayoutQuranPage.addView(imageTokens);

                            FrameLayout statusBar = findViewById(R.id.statusBarTasmeeActivity);
                            RelativeLayout downBar = findViewById(R.id.navigationBarTasmeeActivity);
                            Log.e("###DEEP", "statusBarTasmeeActivity.getHeight: " + statusBar.getHeight());
                            Log.e("###DEEP", "downBarRecitationActivity.getHeight: " + downBar.getHeight());

                            drawerLayout.requestLayout();
                            mainLayoutQuranPage.requestLayout();
                            imageTokens.requestLayout();

                            double topPadding = (statusBar.getHeight() + downBar.getHeight());
                            double screenWidth = drawerLayout.getWidth();
                            double screenHeight = drawerLayout.getHeight();

                            int paddingHeight = 0;

                            // Fall back to the fixed background size when the bitmap reports no size
                            double imageDisplayWidth;
                            if (activity.quranBackground.getWidth() == 0) {
                                imageDisplayWidth = SysConstants.FIX_QURAN_BACKGROUND_WIDTH();
                            } else {
                                imageDisplayWidth = activity.quranBackground.getWidth();
                            }

                            double imageDisplayHeight;
                            if (activity.quranBackground.getHeight() == 0) {
                                imageDisplayHeight = SysConstants.FIX_QURAN_BACKGROUND_HEIGHT();
                            } else {
                                imageDisplayHeight = activity.quranBackground.getHeight();
                            }


                            // In landscape the page keeps its ratio at full width. With screen
                            // width 1920 and an image of 750×1200, the height becomes 3072.
                            if (screenWidth > screenHeight) {
                                activity.isLandscape = true;
                                //INFO: Image increase its width by the same percentage of screen width increase percentage
                                double ratio = (screenWidth * imageDisplayHeight / imageDisplayWidth);
                                paddingHeight = (int) (ratio - screenHeight);
                                paddingHeight = paddingHeight / 2;
                                screenHeight = ratio;
                            } else {
                                activity.isLandscape = false;
                                paddingHeight = 0;
                            }

                            screenHeight = screenHeight - (topPadding);
                            Log.e("###DEEP", "**********************************************************");
                            Log.e("###DEEP", "screenWidth: " + screenWidth);
                            Log.e("###DEEP", "screenHeight: " + screenHeight);
                            Log.e("###DEEP", "paddingHeight: " + paddingHeight);
                            Log.e("###DEEP", "imageDisplayWidth: " + imageDisplayWidth);
                            Log.e("###DEEP", "imageDisplayHeight: " + imageDisplayHeight);

                            float scaleX = (((float) screenWidth / (float) imageDisplayWidth));
                            float scaleY = (((float) screenHeight / (float) imageDisplayHeight));

                            float ratioX = (float) imageDisplayWidth * scaleX;
                            float ratioY = (float) imageDisplayHeight * scaleY;
                            Log.e("###DEEP", "newImageDisplayWidth: " + ratioX);
                            Log.e("###DEEP", "newImageDisplayHeight: " + ratioY);
                            Log.e("###DEEP", "scaleX " + scaleX + "=== " + ratioX);
                            Log.e("###DEEP", "scaleY " + scaleY + "=== " + ratioY);

                            imageTokens.setScaleX(scaleX);
                            imageTokens.setScaleY(scaleY);

                            mainLayoutQuranPage.getLayoutParams().width = (int) ratioX;
                            mainLayoutQuranPage.getLayoutParams().height = (int) ratioY;
                            imageTokens.getLayoutParams().width = mainLayoutQuranPage.getLayoutParams().width;
                            imageTokens.getLayoutParams().height = mainLayoutQuranPage.getLayoutParams().height;
                            ViewGroup.MarginLayoutParams imageTokensLayoutParams = (ViewGroup.MarginLayoutParams) imageTokens.getLayoutParams();

                            mainLayoutQuranPage.setGravity(Gravity.CENTER);
                            mainLayoutQuranPage.requestLayout();

                            imageTokens.setGravity(Gravity.CENTER);
                            imageTokens.requestLayout();

                            //INFO: try to fix quran 750px
                            if (scaleX < 1 && SysConstants.get_CURRENT_QURAN_SIZE().equals("750")) {
                                // Same size "750" corrections as in zoomInScale. The height loss
                                // here is computed from the screen height after the bars are
                                // subtracted.
                                imageTokensLayoutParams.width += (screenWidth / 10);
                                imageTokensLayoutParams.leftMargin -= ((screenWidth / 10) / 4);
                            }
                            if (scaleY < 1 && SysConstants.get_CURRENT_QURAN_SIZE().equals("750")) {
                                imageTokensLayoutParams.height += (1.25 * (screenHeight * (1 - scaleY)));
                                imageTokensLayoutParams.topMargin -= ((screenHeight * (1 - scaleY)) / 1.45);
                                imageTokensLayoutParams.bottomMargin -= ((screenHeight * (1 - scaleY)) / 1.45);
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
                            return;
                        }
                    }
                });
            }
        });
    }
    /**
     * Posted to the UI thread. Views already in the requested state are left untouched, and an
     * empty or missing list is ignored.
     */
    private synchronized void setEnableImageViews(final boolean enabled) {
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                synchronized (activity) {
                    if (activity.tokenImageViews == null || activity.tokenImageViews.size() <= 0)
                        return;
                    for (TokenImageView im : tokenImageViews) {
                        if (im.getImageView().isEnabled() != enabled) {
                            im.getImageView().setEnabled(enabled);
                        }
                    }
                }
            }
        });
    }
    /**
     * Saves the position under this mode's key and updates the three bar labels with localized
     * juzaa and surah names. It also records the position as the last good one for goToFirstPage
     * and syncs the index fragment. It sets view text, so callers are on the UI thread.
     */
    private void updateSharedPreferencesIOSurah(int pageIndex, int surahIndex, int juzaaIndex) {
        Log.e("###DEEP", "SET --SharedPreferencesIO_TMP >> pageIndex: " + pageIndex + " surahIndex: " + surahIndex + " juzaaIndex: " + juzaaIndex);
        SharedPreferencesIO io;
        io = new SharedPreferencesIO(context);
        io.setPageIndex(pageIndex, activity.activityMoedId);

        io = new SharedPreferencesIO(context);
        io.setSurahIndex(surahIndex, activity.activityMoedId);

        io = new SharedPreferencesIO(context);
        io.setJuzaaIndex(juzaaIndex, activity.activityMoedId);

        this.pageLabelTasmeeNav.setText(String.valueOf(pageIndex));
        JuzaaTranslate juzaaTranslate = new JuzaaTranslate();
        String juzaaCurrent = juzaaTranslate.getJuzaaName(juzaaIndex, "", resources);
        this.juzaaLabelTasmeeNav.setText("" + juzaaCurrent);
        SurahTranslate surahTranslate = new SurahTranslate();
        String surahCurrent = surahTranslate.getSurahName(surahIndex, "", resources);
        this.surahLableTasmeeNav.setText("" + surahCurrent);

        activity.tmpPageIndex = pageIndex;
        activity.tmpJuzaaIndex = juzaaIndex;
        activity.tmpSurahIndex = surahIndex;
        this.updateNavigateFragmentIndex(pageIndex, surahIndex, juzaaIndex);
    }

    /**
     * Runs when a page load produced no tokens. It shows a timeout error, then falls back to the
     * last recorded position, or to page, surah and juzaa 1 when any recorded value is 0.
     */
    private void goToFirstPage() {
        ErrorAlert errorAlert = new ErrorAlert();
        errorAlert.show(activity, resources, resources.getString(R.string.connection_timed_out));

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
        activity.autoSurahIndex = 0;
        activity.autoAyahFromIndex = 0;
        activity.autoAyahToIndex = 0;
        // This also overwrites the tmp fields with the c values, so after this call the condition
        // below is always false and the else clears the loading flag; tmpPageIndex can no longer
        // be 0.
        updateSharedPreferencesIOSurah(activity.cPageIndex, activity.cSurahIndex, activity.cJuzaaIndex);
        if (activity.tmpPageIndex == 0 || activity.tmpJuzaaIndex == 0 || activity.tmpSurahIndex == 0) {

            changePage(activity.cPageIndex);
        } else {
            activity.isLoadingPage = false;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        Log.e("###DEEP", "--dispatchTouchEvent");
        // Gestures reach the swipe detector only while the drawer is closed and the recording bar
        // is hidden. Every event still continues to normal dispatch, so buttons keep working.
        if (!drawerLayout.isDrawerOpen(Gravity.START) && !mianLayoutNavigationBarTwo.isShown()) {
            this.detector.onTouchEvent(event);
        }
        // Be sure to call the superclass implementation
        return super.dispatchTouchEvent(event);
    }

    /**
     * Ignored while the drawer is open or a service runs. Code 3 goes back one page and code 4
     * goes forward. Other codes do nothing.
     */
    @Override
    public void onSwipe(int direction) {
        Log.e("###DEEP", "onSwipe");
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            return;
        }
        if (isRunningService()) {
            return;
        }
        switch (direction) {
            case 3: {
                previousPage();
                break;
            }
            case 4: {
                nextPage();
                break;
            }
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
     * Stays within pages 1 to QURAN_PAGES_SIZE. It clears surah, juzaa and all ranges so that
     * showPage derives them from the new page's tokens.
     */
    private synchronized void previousPage() {
        if (activity.cPageIndex > 1) {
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
        if (activity.cPageIndex < SysConstants.QURAN_PAGES_SIZE) {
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

    @Override
    public void onStopTrackingVersesTouch(int touchedSurahIndex, int touchedAyahFromIndex, int touchedAyahToIndex) {
        Log.e("###DEEP", "--onStopTrackingVersesTouch, " +
                "surahIndex: " + touchedSurahIndex + " ayahFromIndex: " + touchedAyahFromIndex +
                " ayahToIndex: " + touchedAyahToIndex);
        // The touched verse range becomes the recitation range. Clearing the token range drops any
        // search hit. verses is rebuilt from this range when startupRecognizer calls
        // resetDiffVariables.
        activity.cSurahIndex = touchedSurahIndex;
        activity.cAyahFromIndex = touchedAyahFromIndex;
        activity.cAyahToIndex = touchedAyahToIndex;
        activity.cTokenFromIndex = 0;
        activity.cTokenToIndex = 0;

        activity.latestAcceptedAyahFromIndex = touchedAyahFromIndex;
        updateSharedPreferencesIOSurah(activity.cPageIndex, activity.cSurahIndex, activity.cJuzaaIndex);
    }

    /**
     * Logs the current position, ranges and counters with the given label, for tracing page loads
     * and searches.
     */
    private void toPrint(String label) {
        Log.e("###DEEP", "******************************:   " + label + "\n " +
                "******************************\n " +
                "******************************\n " +
                "******************************\n " +
                "******************************\n " +
                " cPageIndex: " + activity.cPageIndex + " cSurahIndex: " + activity.cSurahIndex + "\n " +
                "cAyahFromIndex: " + activity.cAyahFromIndex + " cAyahToIndex: " + activity.cAyahToIndex + " cTokenFromIndex: " + activity.cTokenFromIndex + " cTokenToIndex: " + activity.cTokenToIndex + "\n " +
                "latestAcceptedAyahFromIndex: " + activity.latestAcceptedAyahFromIndex + " actualAyahIndex: " + activity.actualAyahIndex + " currentAyahIndex: " + activity.currentAyahIndex + "\n " +
                "cJuzaaIndex: " + activity.cJuzaaIndex + "\n " +
                "autoSurahIndex: " + activity.autoSurahIndex + " autoAyahFromIndex: " + activity.autoAyahFromIndex + " autoAyahToIndex: " + activity.autoAyahToIndex + "\n " +
                "******************************\n " +
                "******************************\n " +
                "countResult: " + activity.countResult + " countStop: " + activity.countStop + " cAyahFromIndex: " + activity.cAyahFromIndex);
    }




    /**
     * Idle bar: bar one with the microphone icon is shown, the recording bar is hidden, and the
     * result and time texts are cleared. The tag stores the icon resource id.
     */
    private void showBarDownOne() {
        UpdatePartialResultText("");
        UpdateTimeText("");
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                mianLayoutNavigationBarThree.setVisibility(View.VISIBLE);
                mianLayoutNavigationBarOne.setVisibility(View.VISIBLE);
                mianLayoutNavigationBarTwo.setVisibility(View.GONE);

                playBtn.setImageResource(R.mipmap.ic_mic_green);
                playBtn.setTag(R.mipmap.ic_mic_green);
            }
        });
    }

    /**
     * Recording bar: bar two with stop is shown in place of bar one, and the timer starts at
     * "00:00".
     */
    private void showBarDownTwo(){
        UpdatePartialResultText("");
        UpdateTimeText("00:00");
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                mianLayoutNavigationBarThree.setVisibility(View.VISIBLE);
                mianLayoutNavigationBarOne.setVisibility(View.GONE);
                mianLayoutNavigationBarTwo.setVisibility(View.VISIBLE);
                stopBtn.setImageResource(R.mipmap.ic_stop_green);
                stopBtn.setTag(R.mipmap.ic_stop_green);
            }
        });
    }
    /**
     * INVISIBLE keeps the button's space in the layout, so the other bar buttons do not move when
     * it hides.
     */
    public void lightBulbBtnVisibility(Boolean isVisibility){
        mianLayoutNavigationBarTwo.post(new Runnable() {
            @Override
            public void run() {
                if(isVisibility){
                    helpBtn.setVisibility(View.VISIBLE);
                }else{
                    helpBtn.setVisibility(View.INVISIBLE);
                }
            }
        });

    }

    public void resumeBtnVisibility(Boolean isVisibility){
        mianLayoutNavigationBarTwo.post(new Runnable() {
            @Override
            public void run() {
                if(isVisibility){
                    resumeBtn.setVisibility(View.VISIBLE);
                }else{
                    resumeBtn.setVisibility(View.INVISIBLE);
                }
            }
        });

    }
    public void stopBtnVisibility(Boolean isVisibility){
        mianLayoutNavigationBarTwo.post(new Runnable() {
            @Override
            public void run() {
                if(isVisibility){
                    stopBtn.setVisibility(View.VISIBLE);
                }else{
                    stopBtn.setVisibility(View.INVISIBLE);
                }
            }
        });

    }
    /**
     * true shows the pause icon while recognizing; false shows the resume icon while paused. The
     * tag mirrors the icon id.
     */
    public void resumeBtnSetIcon(Boolean isResume){
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                if(isResume){
                    resumeBtn.setImageResource(R.mipmap.ic_pause);
                    resumeBtn.setTag(R.mipmap.ic_pause);
                }else{
                    resumeBtn.setImageResource(R.mipmap.ic_resume);
                    resumeBtn.setTag(R.mipmap.ic_resume);
                }
            }
        });

    }

    public void UpdatePartialResultText(String cResult){
        mianLayoutNavigationBarThree.post(new Runnable() {
            @Override
            public void run() {
                PartialResultText.setText(String.valueOf(cResult));
            }
        });

    }
    /**
     * Empty time hides the recording dot. "00:00" shows it black, and any other value shows it
     * red, so it turns red once the timer passes the first second.
     */
    public void UpdateTimeText(String cTime){
        mianLayoutNavigationBarThree.post(new Runnable() {
            @Override
            public void run() {
                TimerText.setText(String.valueOf(cTime));

                if(cTime != null && !cTime.trim().equals("")){
                    if(cTime.trim().equals("00:00")){
                        RecordingIcon.setVisibility(View.VISIBLE);
                        UpdateRecordingIcon(false);
                    }else{
                        RecordingIcon.setVisibility(View.VISIBLE);
                        UpdateRecordingIcon(true);
                    }

                }else{
                    RecordingIcon.setVisibility(View.GONE);
                    UpdateRecordingIcon(false);
                }

            }
        });

    }
    public void UpdateRecordingIcon(boolean isRecording){
        mianLayoutNavigationBarThree.post(new Runnable() {
            @Override
            public void run() {
                if(isRecording){
                    RecordingIcon.setColorFilter(ContextCompat.getColor(context, R.color.red));
                }else{
                    RecordingIcon.setColorFilter(ContextCompat.getColor(context, R.color.black));
                }
            }
        });

    }

    ////////////////////////////////////////////////////////////////////

    @Override
    public void onMp3StartPlayer() {
        // Playback pauses recognition, so transcribe stops sending audio while the clip plays.
        // isForceStop returns early so that a clip ending after a stop cannot restart anything.
        Log.e("#","onMp3StartPlayer.....");
        if(activity.isForceStop){return;}
        if(!activity.isPauseRecognizing){
            pauseService();
        }

        if(activity.wDialog != null){ activity.wDialog.hide(); }
        activity.isMp3Plying = true;

    }
    @Override
    public void onMp3PausePlayer() {
        activity.isMp3Pause = true;
    }
    @Override
    public void onMp3ResumePlayer() {
        activity.isMp3Pause = false;
    }
    @Override
    public void onMp3Duration(int duration) {
        Log.e("#","onDuration: "+duration);
        activity.duration = duration;
    }
    @Override
    public void onMp3EndPlayer() {
        Log.e("#","onMp3EndPlayer.....");
        // Play flags are cleared first, so the resume check in resumeService passes. oldTime
        // restarts so that the playback time is not counted as a stall.
        activity.isMp3Plying = false;
        activity.isPrepareMp3Plying = false;
        activity.duration = 0;
        activity.activity.oldTime = System.currentTimeMillis();
        if(activity.isForceStop){return;}
        activity.oldTime = System.currentTimeMillis();
        if(!activity.isForceStop) {
            resumeService();
        }
    }
    @Override
    public void onMp3ErrorPlayer(String error) {
        Log.e("#","onMp3ErrorPlayer error: "+error);
        if(activity.wDialog != null){ activity.wDialog.hide(); }
        activity.isMp3Plying = false;
        activity.isPrepareMp3Plying = false;
        activity.duration = 0;
        if(!activity.isForceStop) {
            // Waits 2000 ms on the calling thread before resuming recognition after a player
            // error.
            sleeping(2000);
            resumeService();
        }
    }
    private void StopTimeRecording(){
        if(activity.RecordingTimer != null){
            activity.RecordingTimer.cancel();
        }
    }
    /**
     * Posted so that the CountDownTimer is built on the main thread. It runs for 3600000 ms (one
     * hour) and ticks every 1000 ms, and any older timer is cancelled first.
     */
    private void StartTimeRecording(){
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                StopTimeRecording();

                activity.RecordingTimer = new CountDownTimer(3600000,1000) {
                    long cStartTimeMillis = System.currentTimeMillis();

                    @Override
                    public void onTick(long l) {

                        // Elapsed time is the time since this timer started plus the time carried
                        // over from before the last pause.
                        long cMills =  (System.currentTimeMillis() - cStartTimeMillis) + cOldRecordingTimerMillis;
                        if(activity.isForceStop || !activity.isRecognizing){
                          cancel();
                          return;
                        }
                        // On pause the total is saved and the timer stops. ResumeRecognizer starts
                        // a new timer that adds the saved total back.
                        if(activity.isPauseRecognizing){
                            cOldRecordingTimerMillis=cMills;
                            cancel();
                        }else{
                            if(cMills > 0){
                                // For example, 3725000 ms is 3725 s, which gives hour 1, minute 2
                                // and second 5, shown as "01:02:05". Under an hour the hour part
                                // is left out, as in "02:05".
                                int second = (int) (cMills / 1000) % 60;
                                int minute = (int) ((cMills / (1000 * 60)) % 60);
                                int hour = (int) ((cMills / (1000 * 60 * 60)) % 24);
                                String timer = "";
                                timer = (hour > 0 ? new DecimalFormat("00",new DecimalFormatSymbols(Locale.US)).format(hour) + ":" : "") + new DecimalFormat("00",new DecimalFormatSymbols(Locale.US)).format(minute) + ":"
                                        + new DecimalFormat("00",new DecimalFormatSymbols(Locale.US)).format(second);
                                UpdateTimeText(timer);
                            }
                        }

                    }
                    @Override
                    public void onFinish() {
                        Log.e("@RecordingTimer","----onFinish");
                    }
                };
                RecordingTimer.start();
            }
        });
    }

    ////////////////////////////////////////////////////////////////////

    private void shakeResultIndex(){
        // Pauses recognition, shows the expected word in red, knocks when enabled, then resumes,
        // all on a new thread that prepares a Looper. It returns at once when stopped or while a
        // clip plays.
        Log.e("@","--shakeResultIndex");
        if(activity.isForceStop){ return;}
        if(activity.isMp3Plying) return;

        Thread t = new Thread(){
            @Override
            public void run() {
                Looper.prepare();
                if(!activity.isPauseRecognizing){
                    pauseService();
                }
                if(activity.firstErrorTokenResultBean!=null && activity.firstErrorTokenResultBean.getToken()!= null){
                    showRedMsg(""+getOriginToken(activity.firstErrorTokenResultBean));
                    Log.e("@Show First error","Token: "+activity.firstErrorTokenResultBean.getToken());
                }

                if(activity.isKnocking){
                  new SoundUtil().knock(context);
                }
                resumeService();
                Looper.loop();
            }
        };
        t.start();
    }
    /**
     * Same as shakeResultIndex, but shows the last judged word instead of the expected one.
     */
    private void shakeResultLastItemIndex(){
        Log.e("@","--shakeResultIndex");
        if(activity.isForceStop){ return;}
        if(activity.isMp3Plying) return;

        Thread t = new Thread(){
            @Override
            public void run() {
                Looper.prepare();
                if(!activity.isPauseRecognizing){
                    pauseService();
                }
                if(activity.latestCorrectTokenResultBean!=null && activity.latestCorrectTokenResultBean.getToken()!= null){
                    showRedMsg(""+getOriginToken(activity.latestCorrectTokenResultBean));
                    Log.e("@Show Last error","Token: "+activity.latestCorrectTokenResultBean.getToken());
                }

                if(activity.isKnocking){
                    new SoundUtil().knock(context);
                }
                resumeService();
                Looper.loop();
            }
        };
        t.start();
    }

    /**
     * Finds the shown token with the same surah, ayah and token index and returns its text. It
     * returns "" for null input or when no view matches.
     */
    private String getOriginToken(TokenResultBean tokenResultBean){
        if(tokenResultBean == null){return "";}
        if (activity.tokenImageViews != null) {
            for (TokenImageView tokenImageView : activity.tokenImageViews) {
                TokenBean tokenBean = tokenImageView.getTokenBean();
                if (tokenBean.getSurahIndex() == tokenResultBean.getSurahIndex() && tokenBean.getAyahIndex() == tokenResultBean.getAyahIndex() && tokenBean.getTokenIndex() == tokenResultBean.getTokenIndex()) {
                    return tokenBean.getContent();
                }
            }
        }
        return "";
    }

    ////////////////////////////////////////////////////////////////////

    private void applayPlayMp3(){
        // Guards in order: reciter voice on, not stopped, nothing playing, and a clip prepared by
        // applayInitMp3. The waits below sleep in 350 ms steps until the player exists and
        // onMp3Duration has reported a nonzero duration.
        Log.e("@try Sound","1");
        if(!activity.isReciterVoice)return;
        if(activity.isForceStop){ return;}
        if(activity.isMp3Plying) return;
        if(!activity.isPrepareMp3Plying) return;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e("@try Sound","2");
                while(activity.mPlayer == null){
                    sleeping(350);
                }
                if(activity.mPlayer != null) {
                    Log.e("@try Sound","3");
                    if (!activity.isPauseRecognizing) {
                        Log.e("@try Sound","4");
                        pauseService();
                    }
                    while( activity.duration == 0 ) {
                        sleeping(350);
                    }
                    Log.e("@try Sound","5");
                    Thread t = new Thread(){
                        @Override
                        public void run() {
                            Looper.prepare();
                            activity.mPlayer.play();
                            Looper.loop();
                        }
                    };
                    t.start();
                }
            }
        });
    }
    /**
     * Marks the expected token as having one error and asks the player to load that token's clip.
     * firstErrorTokenResultBean must be set before this runs. The later play step checks
     * isPrepareMp3Plying.
     */
    private void applayInitMp3(){
        if(activity.isForceStop){ return;}
        if(activity.isMp3Plying) return;
        if(activity.isPrepareMp3Plying) return;


        activity.firstErrorTokenResultBean.setCountErr(1);
        activity.isPrepareMp3Plying = true;

        int cSurahIndex =  firstErrorTokenResultBean.getSurahIndex();
        int cAyahIndex =  firstErrorTokenResultBean.getAyahIndex();
        int cTokenNumber =  firstErrorTokenResultBean.getTokenIndex();
        if(activity.isReciterVoice) {
            if(activity.wDialog != null){ activity.wDialog.loading(); if(!activity.isPauseRecognizing) {pauseService();} }
            synchronized (this){
                activity.mPlayer.initPlayerTokens(context, cSurahIndex, cAyahIndex,cTokenNumber);
            }
        }


    }
    ////////////////////////////////////////////////////////////////////

    private TokenResultDiffBean getVerses(final int cSurahIndex,final int cFirstAyahIndex,final int cSecondAyahIndex){

        // Builds the expected token list from this page's text rows in the surah with ayah between
        // the two bounds. Each verse without diacritics is cleaned and split on single spaces. The
        // result is empty when no row matches.
        TokenResultDiffBean results=new TokenResultDiffBean();
        ArrayList<TokenResultBean> tokenResultBeans = new ArrayList<TokenResultBean>();
        if(quranBeans != null && quranBeans.size() > 0){
            int index=0;
            for (QuranBean quranBean : quranBeans) {
                if(quranBean.getSurahIndex() == cSurahIndex && (quranBean.getAyahIndex() >= cFirstAyahIndex && quranBean.getAyahIndex() <= cSecondAyahIndex)){
                    // Each word gets a running index across the range and a 1-based index within
                    // its ayah. For example, ayah 5 "a b" followed by ayah 6 "c" gives indices 0,
                    // 1, 2 with token indexes 1, 2, 1.
                    String verse= SearchText.cleanup(quranBean.getVerseRemoveDiacritics(),false);
                    String[] tokens= verse.split(" ");
                    int localTokenIndex=0;
                    for(String token : tokens) {
                        localTokenIndex++;
                        TokenResultBean tokenResultBean = new TokenResultBean();
                        tokenResultBean.setIndex(index);
                        tokenResultBean.setSurahIndex(cSurahIndex);
                        tokenResultBean.setAyahIndex(quranBean.getAyahIndex());
                        tokenResultBean.setTokenIndex(localTokenIndex);
                        tokenResultBean.setToken(token);
                        tokenResultBean.setSaying(false);
                        tokenResultBean.setCountErr(0);
                        tokenResultBeans.add(tokenResultBean);
                        index+=1;

                    }
                }
            }
        }
        results.setTokenResultBeans(tokenResultBeans);
        results.setLatestResultIndex(0);
        return results;
    }

    /**
     * Reached by tapping a fully transparent token. Every unjudged token before the tapped one is
     * marked as an error with count 2, and recognition then goes on from after it. It returns when
     * stopped or already paused.
     */
    private void forceRedToken(int cSurahIndex,int cAyahIndex,int cTokenIndex)
    {
        Log.e("DEEP","--forceRedToken 1");
        if(activity.isForceStop) return;
        if(activity.isPauseRecognizing) return;

        if(!activity.isPauseRecognizing)
        {
            pauseService();
        }

        if(activity.isForceStop) return;
        try
        {
            for(TokenResultBean tokenResultBean:activity.verses.getTokenResultBeans())
            {
                if(tokenResultBean.getSurahIndex() != cSurahIndex)
                    continue;
                // Earlier ayahs, and the tapped ayah up to and including the tapped token, are
                // marked. The loop breaks at the first later ayah, which relies on verses being in
                // ayah order.
                if(!tokenResultBean.isSaying() && (cAyahIndex > tokenResultBean.getAyahIndex()))
                {
                    // Each marked token moves latestResultIndex by one. For example, tapping ayah
                    // 5 token 2 with ayah 4 (3 words) and ayah 5 still unjudged marks 5 tokens and
                    // adds 5.
                    if(tokenResultBean.getTokenIndex() != 0) activity.latestResultIndex++;
                    tokenResultBean.setCountErr(2);
                    tokenResultBean.setSaying(true);
                }
                else if(!tokenResultBean.isSaying() && (cAyahIndex == tokenResultBean.getAyahIndex()) && (cTokenIndex >= tokenResultBean.getTokenIndex()))
                {
                    if(tokenResultBean.getTokenIndex() != 0) activity.latestResultIndex++;
                    tokenResultBean.setCountErr(2);
                    tokenResultBean.setSaying(true);
                }
                else if(tokenResultBean.getAyahIndex() > cAyahIndex)
                {
                    break;
                }
            }
        }
        catch (Exception e){}


        // The stall counters restart and the new index becomes the baseline for the next stall
        // check.
        activity.countFailLatestResultIndex = 0;
        activity.countRepeatResult = 0;
        activity.tmpLatestResultIndex = activity.latestResultIndex;
        activity.isSensor = false;
        activity.verses.setLatestResultIndex(activity.tmpLatestResultIndex);
        updatefirstErrorTokenResultBean();
        updateLatestCorrectTokenResultBean();

        applayUIResultIndex();

        // When the last expected token is judged, the session flips or stops. Otherwise it
        // resumes.
        boolean isDone = activity.verses.getTokenResultBeans().get(activity.verses.getTokenResultBeans().size()-1).isSaying();
        if(isDone)
        {
            if(activity.isAutoPageFlip) startRecognizerNextPage();
            else forceStop();
        }
        else
        {
            // resumeService acts only when this flag is true, so setting it here lets the resume
            // below proceed.
            activity.isPauseRecognizing = true;
            resumeService();
        }

    }

    /**
     * Recolors the token views from the saying, color and error fields in verses. Null,
     * out-of-memory and other failures are logged and the views are left as they were.
     */
    private void applayUIResultIndex()
    {
        try {
            PrepareMosami3Popup prepareMosami3Popup = new PrepareMosami3Popup();
            prepareMosami3Popup.correctUITokensInfo(activity,context, verses, tokenImageViews);
        }catch (NullPointerException nullPointerException)
        {
            Log.e("@applayUIResultIndex()","@NullPointerException");
        }catch (OutOfMemoryError outOfMemoryError){
            Log.e("@applayUIResultIndex()","@OutOfMemoryError");
        }catch (Exception exception){
            Log.e("@applayUIResultIndex()","@Exception");
        }
    }

    /**
     * Makes the next result check count as the last allowed stall. countRepeatResult becomes 3 and
     * countFailLatestResultIndex becomes shakeAllowCount-1, which is 0 with the default of 1.
     * oldTime 0 makes the measured gap far above 2000 ms. The call with no server tokens takes the
     * shiftDiff path.
     */
    private void forceRedToken()
    {
        Log.e("DEEP","--forceRedToken 0");
        try
        {
            if(activity.isForceStop) return;

            activity.countRepeatResult = 3;
            activity.countFailLatestResultIndex = (shakeAllowCount - 1);

            if(activity.isForceStop) return;
            activity.oldTime = 0;// بدء عداد جديد
            fixPartialResult_Socket(null,null,null,null);
        }catch (Exception e){
        }

    }

    /**
     * Attaches click handlers to tokens in the current surah and ayah range. A click counts only
     * on a view whose alpha is exactly 0, and it marks everything up to that token through
     * forceRedToken.
     */
    private void generateForceRedToken()
    {
        Log.e("@cToken","generateForceRedToken ::  "+cSurahIndex+" , "+cAyahFromIndex+" , "+cAyahToIndex);
        for(TokenImageView tokenImageView : activity.tokenImageViews)
        {
            final TokenBean tokenBean = tokenImageView.getTokenBean();
            final ImageView imageView = tokenImageView.getImageView();
            if(tokenBean.getSurahIndex() != cSurahIndex)
                continue;
            if((tokenBean.getAyahIndex() >= cAyahFromIndex) && (tokenBean.getAyahIndex() <= cAyahToIndex))
            {
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view)
                    {
                        ImageView imageView1 = (ImageView)view;
                        if(imageView1.getAlpha() != 0) return;
                        if(activity.isForceStop) return;

                        forceRedToken(tokenBean.getSurahIndex(),(tokenBean.getAyahIndex()),tokenBean.getTokenIndex());
                    }
                });
            }
        }
    }

    /**
     * Copies server verdicts onto the expected tokens index by index and stops at the first token
     * the server has not processed. Green and Orange count as 0 errors; any other color, null
     * included, counts as 2. The position of the last processed token is sent back, or 0,0,0 when
     * none was processed.
     */
    public synchronized TokenResultDiffBean diff(TokenResultDiffBean verses,List<ServerTokenResult> rTokens)
    {
        List<TokenResultBean> oTokens = verses.getTokenResultBeans();
        int latestSurahIndex = 0;
        int latestAyahIndex = 0;
        int latestTokenIndex = 0;

        Log.e("@Diff","--diff");
        Log.e("@Diff","oTokens:  "+oTokens.size());
        Log.e("@Diff","rTokens:  "+rTokens.size());

        if(verses == null) return verses;
        if(oTokens.isEmpty()) return verses;

        if(rTokens == null) return verses;
        if(rTokens.isEmpty()) return verses;

        // The lists are matched by index only, so any length difference leaves verses unchanged
        // for this result.
        if(oTokens.size() != rTokens.size())      return verses;

        int cnt = 0;
        int count = oTokens.size();
        for(cnt=0;cnt<count; cnt++)
        {
            TokenResultBean tokenResultBean = oTokens.get(cnt);
            ServerTokenResult serverTokenResult = rTokens.get(cnt);
            // For example, 5 tokens whose first 3 server entries are processed as Green, Red and
            // Green give errors 0, 2, 0 on tokens 0 to 2 and latestResultIndex 2.
            if(!serverTokenResult.isProcessing()) break;
            verses.setLatestResultIndex(cnt);
            tokenResultBean.setColor(serverTokenResult.getColor());
            tokenResultBean.setSaying(true);
            if( (serverTokenResult.getColor() != null) && serverTokenResult.getColor().equals("Green"))
                tokenResultBean.setCountErr(0);
            else if( (serverTokenResult.getColor() != null) && serverTokenResult.getColor().equals("Orange"))
                tokenResultBean.setCountErr(0);
            else tokenResultBean.setCountErr(2);
            latestSurahIndex = serverTokenResult.getSurahIndex();
            latestAyahIndex = serverTokenResult.getAyahIndex();
            latestTokenIndex = serverTokenResult.getTokenIndex();
        }
        SendDiffShiftInfoBySocketIO(latestSurahIndex,latestAyahIndex,latestTokenIndex);

        return verses;
    }

    /**
     * Marks only the first unjudged token red with 2 errors, points latestResultIndex at it and
     * tells the server to shift past it. Nothing changes when every token is already judged.
     */
    public synchronized TokenResultDiffBean shiftDiff(TokenResultDiffBean verses)
    {
        List<TokenResultBean> oTokens = verses.getTokenResultBeans();
        int latestSurahIndex = 0;
        int latestAyahIndex = 0;
        int latestTokenIndex = 0;
        int cnt=0;
        Log.e("@Diff","--shiftDiff");
        Log.e("@Diff","oTokens:  "+oTokens.size());
        if(verses == null) return verses;
        if(oTokens.isEmpty()) return verses;

        int count = oTokens.size();
        for(cnt=0;cnt<count; cnt++)
        {
            TokenResultBean tokenResultBean = oTokens.get(cnt);
            if(tokenResultBean.isSaying()) continue;
            verses.setLatestResultIndex(cnt);
            tokenResultBean.setColor("Red");
            tokenResultBean.setSaying(true);
            tokenResultBean.setCountErr(2);
            latestSurahIndex = tokenResultBean.getSurahIndex();
            latestAyahIndex = tokenResultBean.getAyahIndex();
            latestTokenIndex = tokenResultBean.getTokenIndex();
            SendDiffShiftInfoBySocketIO(latestSurahIndex,latestAyahIndex,latestTokenIndex);
            break;
        }

        return verses;
    }

    /**
     * Processes one result on a new thread. It applies diff or shiftDiff to verses, counts stalls,
     * may prepare a clip and force the expected token red, repaints, and then either ends the page
     * or keeps going.
     */
    private void fixPartialResult_Socket(final String partial, final List<Set<String>>  newResults,
                                         final List<String>  newHypothesis, final List<ServerTokenResult> rTokens) {
        Thread th = new Thread() {
            @Override
            public void run() {
                // Gives this worker thread a Looper. The loop() at the end runs until the quit
                // message posted just before it.
                Looper.prepare();

                // Two results arriving close together are processed one after the other, so verses
                // and the counters change in a single order.
                synchronized (partialResultLock) {
                try
                {
                    long cTime  = System.currentTimeMillis() - deepTimeMillis;
                    Log.e("cTime","--  Call fixPartialResult_Socket :: "+" "+cTime+" "+"ms");

                    // The gap is measured before oldTime is reset, so it is the time since the
                    // previous result or state change.
                    long diff = System.currentTimeMillis() - oldTime;
                    activity.oldTime = System.currentTimeMillis();
                    // Results that arrive while a clip plays are dropped, and oldTime has already
                    // restarted.
                    if(activity.isMp3Plying)
                    {
                        Log.e("isMp3Plying","pause........");
                        activity.isSensor=false;
                        return;
                    }

                    // Server results carry per-token verdicts. A null list comes from
                    // forceRedToken and only marks the next expected token red.
                    if(rTokens !=null)
                        activity.verses = diff(activity.verses,rTokens);
                    else activity.verses = shiftDiff(activity.verses);
                    activity.latestResultIndex = activity.verses.getLatestResultIndex();

                    updatefirstErrorTokenResultBean();
                    updateLatestCorrectTokenResultBean();


                    // No progress since the last check and fewer than shakeAllowCount counted
                    // stalls. Only gaps above 2000 ms count as a stall.
                    if((activity.latestResultIndex) == activity.tmpLatestResultIndex &&
                            activity.countFailLatestResultIndex < shakeAllowCount)
                    {
                        if(diff > 2000)
                        {
                            activity.countFailLatestResultIndex++;
                            Log.e("@","!!!!!!!!!!!!!!!!!!!!!! latestIndex: "+latestResultIndex+"   T: "+diff+"  countFail:  "+countFailLatestResultIndex);
                            // The first counted stall, or any stall with no clip prepared,
                            // prepares the expected token's clip.
                            if(activity.countFailLatestResultIndex == 1 || !activity.isPrepareMp3Plying)
                                applayInitMp3();
                            // At shakeAllowCount stalls the expected token is judged with 2 errors
                            // and the index moves one past it. With shakeAllowCount 1 this happens
                            // on the first gap above 2000 ms.
                            if(activity.countFailLatestResultIndex == shakeAllowCount)
                            {
                                activity.firstErrorTokenResultBean.setCountErr(2);
                                activity.firstErrorTokenResultBean.setSaying(true);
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
                    }
                    else
                    {
                        // Progress, or a stall count already at the limit, clears the clip and
                        // stall state and takes the current index as the new baseline.
                        activity.isPrepareMp3Plying = false;
                        activity.isSensor = false;
                        activity.duration = 0;
                        activity.countFailLatestResultIndex = 0;
                        activity.countRepeatResult = 0;
                        activity.tmpLatestResultIndex = activity.latestResultIndex;
                        Log.e("@","==========================      latestIndex: "+latestResultIndex+"   T: "+diff+"  countFail:  "+countFailLatestResultIndex);

                        applayUIResultIndex();
                    }

                    // Assumes verses is not empty. An empty list throws here, and the catch below
                    // only logs it.
                    boolean isDone = activity.verses.getTokenResultBeans().get(activity.verses.getTokenResultBeans().size()-1).isSaying();
                    if(isDone)
                    {
                        if(activity.isAutoPageFlip) startRecognizerNextPage();
                        else forceStop();
                    }
                    else if(activity.verses.getTokenResultBeans().size() > 2)
                    {
                        // When the second-to-last expected token is judged and matches the page's
                        // second-to-last view by surah and ayah, the last two views are drawn
                        // black at 0.99 alpha if they are dimmed below 0.7. The session then ends
                        // or flips as if it were done.
                        boolean isLast2para = activity.verses.getTokenResultBeans().get(activity.verses.getTokenResultBeans().size()-2).isSaying();
                        if(isLast2para)
                        {
                            final TokenImageView test2p = tokenImageViews.get(tokenImageViews.size()-2);
                            TokenBean tokenBean = test2p.getTokenBean();
                            TokenResultBean tokenBean1 = activity.verses.getTokenResultBeans().get(activity.verses.getTokenResultBeans().size()-2);
                            if((tokenBean.getSurahIndex() == tokenBean1.getSurahIndex()) && (tokenBean.getAyahIndex() == tokenBean1.getAyahIndex()))
                            {
                                ImageView imageView = test2p.getImageView();
                                if(imageView.getAlpha() < 0.7)
                                {
                                    Bitmap bitmap = test2p.getBitmap();
                                    ImageProcessing imageProcessing = new ImageProcessing();
                                    bitmap = imageProcessing.changeColor(bitmap, 0, 0, 0);
                                    setImageBitmap(activity, imageView, bitmap, 0.99f);
                                }

                                final TokenImageView test2p1 = tokenImageViews.get(tokenImageViews.size()-1);
                                imageView = test2p1.getImageView();
                                if(imageView.getAlpha() < 0.7)
                                {
                                    Bitmap bitmap = tokenImageViews.get(tokenImageViews.size()-1).getBitmap();
                                    ImageProcessing imageProcessing = new ImageProcessing();
                                    bitmap = imageProcessing.changeColor(bitmap, 0, 0, 0);
                                    setImageBitmap(activity, imageView, bitmap, 0.99f);
                                }

                                if(activity.isAutoPageFlip) startRecognizerNextPage();
                                else forceStop();
                            }

                        }
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }
                }

                new Handler(Looper.myLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Looper.myLooper().quit();
                    }
                });
                Looper.loop();
            }
        };
        th.start();
    }

    /**
     * Posted to the view's own thread so that worker threads can call it. A null view is ignored.
     */
    private void setImageBitmap(Activity activity, final ImageView imageView, final Bitmap bitmap,final float alpha) {
        if (imageView == null)
            return;
        imageView.post(new Runnable() {
            @Override
            public void run() {
                imageView.setImageBitmap(bitmap);
                imageView.setAlpha(alpha);
            }
        });
    }

    /**
     * The first unjudged token becomes the expected one, and its ayah becomes the resume point.
     * When all tokens are judged, both keep their previous values.
     */
    private void updatefirstErrorTokenResultBean()
    {
        for(TokenResultBean tokenResultBean:activity.verses.getTokenResultBeans())
        {
            if(tokenResultBean.isSaying()) continue;
            activity.firstErrorTokenResultBean = tokenResultBean;
            activity.latestAcceptedAyahFromIndex = tokenResultBean.getAyahIndex();
            break;
        }
    }

    /**
     * Callers run this after updatefirstErrorTokenResultBean. When any token is judged, the resume
     * ayah therefore ends up as the ayah of the last judged token.
     */
    private void updateLatestCorrectTokenResultBean()
    {
        for(TokenResultBean tokenResultBean:activity.verses.getTokenResultBeans())
        {
            if(!tokenResultBean.isSaying()) continue;
            activity.latestCorrectTokenResultBean = tokenResultBean;
            activity.latestAcceptedAyahFromIndex = tokenResultBean.getAyahIndex();
        }
    }

    /**
     * Clears progress, counters and every session flag, including isRecognizing and
     * isPauseRecognizing. It rebuilds verses from the current range, so callers set the surah and
     * ayah range first.
     */
    private void resetDiffVariables() {
        activity.totalFinalResult = "";
        activity.totalFinalResultCount = 0;
        // to get all verses in surah with ayahfrom and ayahto (content to compare with filter result)
        activity.verses = getVerses(this.cSurahIndex, this.cAyahFromIndex, this.cAyahToIndex);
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
        // oldTime restarts, so the first check after a reset measures from here.
        activity.oldTime = System.currentTimeMillis();
        activity._errRecognizer = 0;
    }

    /**
     * Runs on a new thread once the last expected token is judged. It flips to the next page,
     * moves to the next or next-next surah on this page, or ends with a message. In every
     * continuing case it sends the new range and resumes.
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

                // Waits for a clip being prepared or played to finish before moving on. Only the
                // reciter voice setting can start one.
                if (activity.isReciterVoice) {
                    while (activity.isMp3Plying || activity.isPrepareMp3Plying) {
                        sleeping(200L);
                    }
                }

                resumeBtnSetIcon(false);

                // A stop during the wait ends here without starting the Looper.
                if (activity.isForceStop)
                    return;

                resetDiffVariables();
                if (activity.mPlayer != null)
                    activity.mPlayer.stop();

                activity.isSensor = false;
                // Surah 114, or a missing token list, ends the session with a message.
                if (tokensList != null && cSurahIndex != 114) {
                    TokenBean tb = tokensList.get(tokensList.size() - 1);
                    // The page's last token is in the current surah and its ayah is the last
                    // accepted one, so the page is finished and the next page holds the rest.
                    if (tb.getSurahIndex() == cSurahIndex && cSurahIndex != 0 && tb.getAyahIndex() == latestAcceptedAyahFromIndex) {
                        Log.e("@@@@@@", "@startRecognizerNextPage : 1");
                        // Makes the next page's tokens start transparent. showPage clears the flag
                        // after drawing.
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

                        // Set before polling so the loop cannot see a stale false before the load
                        // has begun. zoomInScale, or goToFirstPage when the load fails, clears it.
                        activity.isLoadingPage = true;
                        while (activity.isLoadingPage)
                            sleeping(100L);

                        activity.latestCorrectTokenResultBean = null;
                        activity.firstErrorTokenResultBean = null;
                        // resumeService resumes only while paused, so the flag is set before the
                        // new range is sent.
                        activity.isPauseRecognizing = true;
                        //-------------------------------------- Send diff to Server -----------------------------
                        stopBtnVisibility(true);
                        resumeBtnVisibility(true);
                        resumeBtnSetIcon(true);

                        // The server gets the new range before audio resumes.
                        SendDiffInfoBySocketIO();
                        resumeService();
                    }
                    //move on to the next surah
                    else if (latestCorrectTokenResultBean != null && cSurahIndex != 0 && nextSurahIndex != 0 && latestCorrectTokenResultBean.getSurahIndex() == cSurahIndex && latestCorrectTokenResultBean.getSurahIndex() != nextSurahIndex && latestCorrectTokenResultBean.getAyahIndex() == cAyahToIndex) {
                        // The last judged token ends the current surah's range on this page and a
                        // different surah follows, so the next surah's range on this page becomes
                        // current.
                        Log.e("@@@@@@", "@startRecognizerNextPage : 2");
                        activity.cSurahIndex = nextSurahIndex;
                        activity.cAyahFromIndex = nextAyahFromIndex;
                        //NB: when you start recitation from ayah start not 1 use this row to but 1 as here
                        activity.latestAcceptedAyahFromIndex = 1;
                        activity.cAyahToIndex = nextAyahToIndex;

                        resetDiffVariables();

                        Log.e("@", "surahIndex: " + cSurahIndex + " ayahFromIndex: " + cAyahFromIndex + " ayahToIndex: " + cAyahToIndex);

                        activity.latestCorrectTokenResultBean = null;
                        activity.firstErrorTokenResultBean = null;
                        activity.isPauseRecognizing = true;
                        //-------------------------------------- Send diff to Recognition -----------------------------
                        stopBtnVisibility(true);
                        resumeBtnVisibility(true);
                        resumeBtnSetIcon(true);

                        SendDiffInfoBySocketIO();
                        resumeService();
                    }
                    //move on to the surah after the next one
                    else if (latestCorrectTokenResultBean != null && cSurahIndex != 0 && nextSurahIndex != 0 && nextNSurahIndex != 0 && latestCorrectTokenResultBean.getSurahIndex() == nextSurahIndex && latestCorrectTokenResultBean.getSurahIndex() != nextNSurahIndex && latestCorrectTokenResultBean.getAyahIndex() == cAyahToIndex) {
                        // The same step for the third surah on the page, taken after the second
                        // has been finished.
                        Log.e("@@@@@@", "@startRecognizerNextPage : 3");
                        activity.cSurahIndex = nextNSurahIndex;
                        activity.cAyahFromIndex = nextNAyahFromIndex;
                        //NB: when you start recitation from ayah start not 1 use this row to but 1 as here
                        activity.latestAcceptedAyahFromIndex = 1;
                        activity.cAyahToIndex = nextNAyahToIndex;
                        activity.currentAyahIndex = cAyahFromIndex;

                        resetDiffVariables();

                        Log.e("@", "surahIndex: " + cSurahIndex + " ayahFromIndex: " + cAyahFromIndex + " ayahToIndex: " + cAyahToIndex);

                        activity.latestCorrectTokenResultBean = null;
                        activity.firstErrorTokenResultBean = null;
                        activity.isPauseRecognizing = true;
                        //-------------------------------------- Send diff to Recognition -----------------------------
                        stopBtnVisibility(true);
                        resumeBtnVisibility(true);
                        resumeBtnSetIcon(true);

                        SendDiffInfoBySocketIO();
                        resumeService();
                    } else {
                        // No continuation matched: a message is shown and the session ends.
                        Log.e("@@@@@@", "@startRecognizerNextPage : 4");
                        showMsg(resources.getString(R.string.good_mosami3_msg), false);
                        forceStop();
                    }
                    // Keeps this thread's Looper running after the handoff, so the thread does not
                    // exit here.
                    Looper.loop();

                } else {
                    showMsg(resources.getString(R.string.good_mosami3_msg), false);
                    forceStop();
                }
            }
        }.start();
    }

    /**
     * No action is taken on sensor events here.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (activity.timeOutNotRespondingRunning && activity.isSensor) {
        }
    }

    /**
     * Opens a store listing through a market-scheme intent. When no app can handle it,
     * ActivityNotFoundException is ignored and nothing happens.
     */
    @Override
    public void onDoneUpgradeAskAlert() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=com.melvilix.android.subscription.tasmee")));
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * Logs the choice and opens registration for this mode.
     */
    @Override
    public void onConfirmRegisterAskAlert() {


        new AppAnalytics().sendCurrentAction(this.activity, context, "Tasmee.Deep", "Alert 'Register'", "Yes");
        new GOTO().registerActivity(activity, context, this.activity.activityMoedId);
    }

    @Override
    public void onSkipRegisterAskAlert() {
        new AppAnalytics().sendCurrentAction(this.activity, context, "Tasmee.Deep", "Alert 'Register'", "Skip");
    }

    @Override
    public void onConfirmShareAskAlert() {

        //------AppAnalytics---- App Analytics - Share - Btn 'Share' - Yes -------
        new GOTO().shareApp(this.activity, resources.getString(R.string.tasmee_share_msg_ios), " \n\n Website: http://www.recitation-app.example/ \n\n Android: https://play.google.com/store/apps/details?id=com.melvilix.android.tasmee \n\n iPhone: https://itunes.apple.com/cy/app/%D8%B3%D9%85%D8%B9%D9%84%D9%8A/id1079356079?mt=8", resources.getString(R.string.mosami3));
        new AppAnalytics().sendCurrentAction(this.activity, context, "About.App", "Btn 'Share'", "Yes");

    }

    @Override
    public void onSkipShareAskAlert() {

        new AppAnalytics().sendCurrentAction(this.activity, context, "About.App", "Btn 'Share'", "No");
    }


    /**
     * The do-not-show choice is saved before posting, so the stop button honors it next time.
     */
    @Override
    public void onConfirmPostAskAlert(boolean doNotShowAgain) {
        Log.e("###MODES", "--onConfirmPostAskAlert ");
        new SharedPreferencesIO(context).setDoNotShowPostFacebook(doNotShowAgain);
        new Facebook().post(this);
        new AppAnalytics().sendCurrentAction(this.activity, context, "Tasmee.Deep", "Alert 'Facebook Post Tasmee Deep Page '", "Post");
    }

    @Override
    public void onSkipPostAskAlert(boolean doNotShowAgain) {
        Log.e("###MODES", "--onSkipPostAskAlert : " + doNotShowAgain);
        //store the value of the checkbox
        new SharedPreferencesIO(context).setDoNotShowPostFacebook(doNotShowAgain);
        new AppAnalytics().sendCurrentAction(this.activity, context, "Tasmee.Deep", "Alert 'Facebook Post Tasmee Deep Page '", "Skip");
    }

    /**
     * Clears the saved user info when the email or creation date is missing, empty or the text
     * "null". It then shows the share prompt when the app has not been shared, and otherwise
     * starts recognition.
     */
    private void startDownloadHMM() {
        if (this.activity.userBean == null
                || this.userBean.getEmail() == null || this.userBean.getEmail().equals("null") || TextUtils.isEmpty(this.userBean.getEmail())
                || this.userBean.getCreatedAt() == null || this.userBean.getCreatedAt().equals("null") || TextUtils.isEmpty(this.userBean.getCreatedAt())
                ) {
            new SharedPreferencesIO(context).deleteUserInfo();
        }
        boolean isShareApp = new SharedPreferencesIO(context).isShareApp();
        if (!isShareApp) {
            this.shareAskAlert.show(this.activity, resources, resources.getString(R.string.get_full_version), resources.getString(R.string.successful_registration_msg2) + " \n " + resources.getString(R.string.Hadith_dal_3la_khair));
        } else
            onInitialRecognizer(true);
    }

    /**
     * Restarts from the last accepted ayah. For example, range 5 to 12 with last accepted ayah 7
     * builds verses for 7 to 12. The session starts only with a surah, an end ayah and a verses
     * list; otherwise a hint asks the user to select ayahs.
     */
    private void startupRecognizer() {
        activity.cAyahFromIndex = latestAcceptedAyahFromIndex;
        resetDiffVariables();

        Log.e("@startupRecognizer","#surahIndex: "+cSurahIndex+" #ayahFromIndex: "+cAyahFromIndex+" #pageIndex: "+cPageIndex +"  verses:  "+verses);

        if((activity.cSurahIndex != 0) &&  (activity.cAyahToIndex != 0)  && ( activity.cAyahToIndex != 0)  && ( activity.verses != null)){
            startService(null, activity.userBean.getEmail(), activity.userBean.getUserKey(),
                    activity.cSurahIndex, activity.cAyahFromIndex, activity.cAyahToIndex, activity.cPageIndex);
        }else{
            showMsg(resources.getString(R.string.select_ayat_first),true);
        }
    }

    /**
     * Sets isForceStop first so that worker paths checking it stop. It stops the microphone and
     * joins its thread, clears progress, shows the bar buttons, re-enables verse touches and stops
     * the player. Errors are swallowed so lifecycle callers still reach their super call.
     */
    private void forceStop() {
        Log.e("@", "---forceStop");

        try {

            activity.isForceStop = true;
            activity.isSensor =false;

            stopService();
            cancelService();

            resetDiffVariables();

            stopBtnVisibility(true);
            resumeBtnVisibility(true);

            touchTokenFilter.trackingTokens(activity, context, activity.tokenImageViews, true);

            if (activity.mPlayer!=null) {
                activity.mPlayer.stop();
            }

        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
        }
    }

    /**
     * Starts a session from currentAyahIndex within the range. It dims the verses, beeps and
     * starts recognition.
     */
    private void startService(String extra, String email, String userKey, int surahIndex, int currentAyahIndex, int ayahToIndex, int pageIndex) {
        cResult = "";
        activity.currentAyahIndex = currentAyahIndex;

        Log.e("###RECITATION", "starService ?? surahIndex: " + surahIndex + " ayahFromIndex: " + currentAyahIndex
                + " ayahToIndex: " + ayahToIndex + " pageIndex: " + pageIndex + " reciterId: " + reciterId);

        // When starting past the range start, verseAlphaLight is first applied from the previous
        // ayah to the end minus one, then to the full range. For example, range 5 to 12 starting
        // at 7 gives calls for 6 to 11 and then 5 to 12.
        int previousAyahIndex = currentAyahIndex - 1;
        if (activity.cAyahFromIndex <= previousAyahIndex) {
            new ColorizeVerses().verseAlphaLight(activity.cSurahIndex, previousAyahIndex, ayahToIndex - 1, activity.tokenImageViews);
        }
        new ColorizeVerses().verseAlphaLight(activity.cSurahIndex, activity.cAyahFromIndex, activity.cAyahToIndex, activity.tokenImageViews);

        activity.isRecognizing = true;
        new SoundUtil().beep(context);
        StartRecognizer();
    }

    private void stopService() {
        StopRecognizer();
    }

    private void pauseService() {
        PauseRecognizer();
    }

    /**
     * Resumes only when not stopped, no clip is playing and recognition is paused, so a stray call
     * during playback or after a stop does nothing.
     */
    private void resumeService() {
        Log.e("@", "try resumeService :: " + isForceStop + " " + isMp3Plying + " " + isPauseRecognizing);

        if (!activity.isForceStop && !activity.isMp3Plying && activity.isPauseRecognizing) {
            ResumeRecognizer();
        }
    }

    /**
     * Only true starts a session: it hides the waiting dialog, starts the recognizer and switches
     * to the recording bar.
     */
    private void onInitialRecognizer(boolean _initialRecognizer) {
        _errRecognizer = 0;
        activity.isInitialRecognizer = _initialRecognizer;

        Log.e("@onInitialRecognizer", "---" + _initialRecognizer);

        if (_initialRecognizer) {
            if (activity.wDialog!=null) {
                activity.wDialog.hide();
            }

            startupRecognizer();

            showBarDownTwo();
            resumeBtnSetIcon(true);
        }
    }

    /**
     * Clears every session flag, restarts the no-response timer, resets verse colors for the range
     * and starts the timer and the microphone thread. Verse touches stay off until the session
     * stops.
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
        showMsg(resources.getString(R.string.start_recognizer), false);

        touchTokenFilter.setTracking(false);
        new PrepareMosami3Popup().resetColorVerses(this.activity, this.cSurahIndex, this.cAyahFromIndex, this.cAyahToIndex, this.tokenImageViews);

        // The old transcription thread is stopped and joined first, so compareAndSet in
        // startListening succeeds.
        if (isRecording.get()) {
            stopListening();
        }

        cOldRecordingTimerMillis = 0;

        StartTimeRecording();
        startListening();

    }

    private void BeginningOfSpeech() {
        timeOutNotRespondingStart();
    }

    /**
     * Stops the no-response timer and marks the session paused. The microphone thread keeps
     * reading, but transcribe drops the audio while paused. After a stop the flag is left
     * unchanged.
     */
    private void PauseRecognizer() {
        Log.e("@", "onPauseRecognizer..: "+countFailLatestResultIndex);
        if (activity.wDialog!=null) {
            activity.wDialog.hide();
        }

        EndOfSpeech();

        lightBulbBtnVisibility(false);

        if (activity.isForceStop) return;

        activity.isPauseRecognizing = true;
        activity.oldTime = System.currentTimeMillis();

        UpdateRecordingIcon(false);

    }

    private void EndOfSpeech() {
        timeOutNotRespondingKill();
    }

    /**
     * Restarts the no-response timer and the elapsed-time timer and unpauses. A new microphone
     * thread starts only when the old one has ended, for example after a disconnect.
     */
    private void ResumeRecognizer() {
        Log.e("@", "onResumeRecognizer..: ");

        activity.tmpTimeToSkipResult = System.currentTimeMillis();
        BeginningOfSpeech();

        lightBulbBtnVisibility(true);

        activity.isSensor=false;

        if (activity.isForceStop) return;

        activity.isRecognizing = true;
        activity.isPauseRecognizing = false;
        activity.oldTime = System.currentTimeMillis();

        UpdateRecordingIcon(true);
        StartTimeRecording();

        if (!isRecording.get()) {
            startListening();
        }
    }

    /**
     * Joins the microphone thread, stops the no-response timer, shows the idle bar, clears the
     * session flags and turns verse touches back on.
     */
    private void StopRecognizer() {
        Log.e("@onStopRecognizer", "---");

        if (activity.wDialog!=null) {
            activity.wDialog.hide();
        }

        stopListening();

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
     * The UI resets in every case. The session is stopped and the error shown only while the
     * recognizer is in its initialized state.
     */
    private void ErrorRecognizer(String _errMsg) {
        Log.e("@onErrorRecognizer", "---" + _errMsg);

        EndOfSpeech();

        showBarDownOne();

        lightBulbBtnVisibility(false);
        touchTokenFilter.setTracking(true);

        if (!isInitialRecognizer)
            return;

        activity.isInitialRecognizer = false;
        activity.isRecognizing = false;
        activity.isPrepareMp3Plying = false;
        activity.isMp3Plying = false;
        activity.isPauseRecognizing = false;

        forceStop();
        showMsg(_errMsg, true);
    }

    /**
     * Re-enables play and touches. The session stops with a "TIME OUT" message only when
     * recognition was running.
     */
    private void TimeoutRecognizer() {
        Log.e("@onTimeoutRecognizer", "---");

        EndOfSpeech();

        playBtn.setEnabled(true);
        touchTokenFilter.setTracking(true);

        if (!isRecognizing)
            return;

        activity.isRecognizing = false;
        activity.isPrepareMp3Plying = false;
        activity.isMp3Plying = false;
        activity.isPauseRecognizing = false;

        forceStop();
        showMsg("TIME OUT", true);
    }

    /**
     * Interruptions are ignored, so the sleep can end early without any sign.
     */
    public void sleeping(long t){
        try {
            Thread.sleep(t);
        } catch (Exception e) {
        }
    }



    /**
     * Counts empty results, then processes the result only while the session is running and not
     * paused.
     */
    private void PartialRecognizer_Socket(final String _hypothesis, List<Set<String>> individualWords
            ,List<String> origin,List<ServerTokenResult> rTokens) {

        Log.e("@", "--PartialRecognizer_Socket");

        // Restart after more than three empty results in a row
        if (individualWords==null || individualWords.isEmpty()){
            pocketErrorCount+=1;
            if (pocketErrorCount>3){
                if (isRunningService()) {
                    pocketErrorCount=0;
                    activity.isForceStop = false;
                    forceStop();
                    startDownloadHMM();
                }
            }
        }else{
            pocketErrorCount=0;
        }

        // Empty results count even while paused, but only a running session processes a result.
        if (activity.isPauseRecognizing || activity.isForceStop)
            return;

        // After more than 10 results the accumulated text is cleared on each further result,
        // because the count is not reset here.
        activity.totalFinalResultCount += 1;
        if (activity.totalFinalResultCount > 10) {
            activity.totalFinalResult = "";
        }

        fixPartialResult_Socket(_hypothesis,individualWords,origin,rTokens);
    }

    /**
     * Ends speech handling and returns to the idle bar with verse touches on.
     */
    private void FinalRecognizer(String _hypothesis) {
        Log.e("@onFinalResult", "---" + _hypothesis);

        EndOfSpeech();
        touchTokenFilter.setTracking(true);
        showBarDownOne();
    }

    /**
     * Writes WAV and FLAC copies of the recorded stream under the given id on a background thread.
     */
    private void saveAudio(final ByteArrayOutputStream _memoryOStream,final String _randomId){
        new Thread(new Runnable() {
            public void run() {
                Looper.prepare(); //For Preparing Message Pool for the child Thread
                new FileIO().saveAudioToWav(context,_memoryOStream,_randomId);
                new FileIO().saveAudioToFlac(context,_memoryOStream,_randomId);
            }
        }).start();
    }

    /**
     * Cancels the no-response timer if one exists and marks it not running.
     */
    private void timeOutNotRespondingKill() {
        if (activity.timeOutNotResponding != null) {
            activity.timeOutNotResponding.cancel();
        }
        activity.timeOutNotRespondingRunning = false;
    }

    /**
     * Runs the timer's finish step immediately, which calls forceRedToken.
     */
    private void timeOutNotRespondingFinish() {
        if (activity.timeOutNotResponding != null) {
            activity.timeOutNotResponding.onFinish();
        }
        activity.timeOutNotRespondingRunning = false;
    }

    // Calls forceRedToken() when no result arrives within 25 seconds
    private void timeOutNotRespondingStart() {
        // Each nonempty result passes through BeginningOfSpeech, which restarts this timer, so it
        // measures the time since the last result. The old timer is cancelled first so that only
        // one runs.
        mainLayoutQuranPage.post(new Runnable() {
            public void run() {
                timeOutNotRespondingKill();

                activity.timeOutNotRespondingRunning = true;
                activity.isSensor = false;

                activity.timeOutNotResponding = new CountDownTimer(SysConstants.TIME_OUT_NOT_RESPONDING_S, 1000) {
                    int count = 0;

                    @Override
                    public void onTick(long l) {
                        activity.timeOutNotRespondingRunning = true;
                        count += 1;
                        // The countdown is cancelled from inside onTick once the session stops or
                        // pauses, so onFinish does not fire for it.
                        if (activity.isForceStop || !activity.isRecognizing || activity.isPauseRecognizing) {
                            EndOfSpeech();
                        }
                    }

                    @Override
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
     * Closes the current socket and asks the lookup service for a host and port, sending the
     * device id, locale and network country. On success it builds the socket, wires the events and
     * connects.
     */
    private void UpdateServerInfo() {
        killSocket();
        Log.e("####IO", "--UpdateServerInfo :: " + CountErrorSearchingPort);
        CountErrorSearchingPort++;

        isSearchingPort = true;

        String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        String cLang = new SharedPreferencesIO(context).getLatestLocale();

        String cCountry = "";
        try {
            TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // The country stays "" when no telephony service or network country is available.
            cCountry = manager.getNetworkCountryIso();
            cCountry = cCountry.toUpperCase();
        } catch (Exception ignored) {
        }

        ServerInfoWebService cWebService = new ServerInfoWebService();
        cServerInfo = cWebService.getAvailableServerInfo(android_id, "Tasmee", cLang, "O", cCountry);
        // Retries while the counter is below 3. The counter is reset only in onResume, so after
        // three failures, later calls (for example from a disconnect) try only once each.
        if (cServerInfo == null || cServerInfo.getIp() == null || cServerInfo.getPort() == 0) {
            if (CountErrorSearchingPort < 3) {
                UpdateServerInfo();
                return;
            } else {
                // On the final failure the microphone thread is stopped unless the session is
                // paused.
                if (!isPauseRecognizing) {
                    stopListening();
                }
                return;
            }
        }

        isSearchingPort = false;

        Log.e("####IO", "cServerInfo :: " + cServerInfo.toString());
        try {
            socket = IO.socket("http://" + cServerInfo.getIp() + ":" + cServerInfo.getPort() + "/");
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        if (cServerInfo == null || cServerInfo.getIp() == null || cServerInfo.getPort() == 0) {
            UpdateServerInfo();
        }
        Log.e("####IO", "onCreate");

        // When a disconnect paused the session, the reconnect resumes it and clears the
        // auto-connect flag.
        socket.on(io.socket.client.Socket.EVENT_CONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.e("####IO", "Client connected");

                if (isPauseRecognizing && isAutoConnect) {
                    Log.e("####IO", "Call resumeService");
                    resumeService();
                }
                isAutoConnect = false;


            }
        }).on(io.socket.client.Socket.EVENT_DISCONNECT, new Emitter.Listener() {
            // Removes the connect handler, stops the microphone, pauses a running session and
            // marks it for resume, then looks up a server again and builds a new socket.
            @Override
            public void call(Object... args) {

                Log.e("####IO", "Client Disconnected");
                if (socket != null) {
                    socket.off(io.socket.client.Socket.EVENT_CONNECT);
                }
                stopListening();
                if (isRecognizing && !isPauseRecognizing) {
                    Log.e("####IO", "Call pauseService");

                    isAutoConnect = true;
                    pauseService();
                }
                UpdateServerInfo();
            }
        }).on("error", new Emitter.Listener() {
            @Override
            public void call(Object... args) {

                Log.e("####IO", "Client On ERROR");

                if (args == null) {
                    return;
                }
                for (int i = 0; i < args.length; i++) {
                    Log.e("####IO", "Client On ERROR :: " + i + " , " + args[i]);
                }

            }
        }).on("message", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.e("####IO", "Client On MSG");
            }
        }).on("stream-data", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.e("####IO", "Client On stream-data");
            }
        }).on("stream-end", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.e("####IO", "Client On stream-end");
            }
        }).on("stream-reset", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.e("####IO", "Client On stream-reset");
            }
        }).on("missing-surah-info", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // The server asked for the current range, so it is sent again.
                Log.e("####IO", "Client On Missing Surah Information");
                SendDiffInfoBySocketIO();
            }
        }).on("recognize", new Emitter.Listener() {
            @Override
            public void call(Object... args) {

                Log.e("####IO", "Client On recognize");
                // The arrival time is stored for the timing log in fixPartialResult_Socket.
                deepTimeMillis = System.currentTimeMillis();
                if (args == null) {
                    return;
                }

                for (int i = 0; i < args.length; i++) {

                    Log.e("####IO", "On Result " + i + " , " + args[0].toString());

                    // The result is read from the first argument as a JSONObject with optional
                    // text, arTokens, pronounce and diff fields.
                    JSONObject rData = (JSONObject) args[0];
                    if (rData == null) {
                        return;
                    }
                    Log.e("####IO", "Handling call");
                    Log.e("####IO", "On Result >> **************** ");

                    try {
                        String rText = null;
                        List<Set<String>> arTokens = null;
                        List<String> pronounces = null;
                        List<ServerTokenResult> diffServerTokens = null;

                        if (!rData.isNull("text")) {
                            rText = rData.getString("text");
                            Log.e("####IO", "On Result >> rText:: " + rText);
                            UpdatePartialResultText(rText);
                        }
                        // arTokens is a list of lists of alternative words. Each inner list
                        // becomes a set, and empty sets are dropped.
                        if (!rData.isNull("arTokens")) {
                            arTokens = new ArrayList();
                            JSONArray rArTokens = rData.getJSONArray("arTokens");
                            Log.e("####IO", "On Result >> rArTokens:: " + rArTokens.toString());

                            for (int k = 0; k < rArTokens.length(); k++) {
                                JSONArray rArTokenItems = rArTokens.getJSONArray(k);
                                Set<String> item = new HashSet<String>();
                                for (int j = 0; j < rArTokenItems.length(); j++) {
                                    String rArTokenS = rArTokenItems.getString(j);
                                    item.add(rArTokenS);
                                }
                                if (!item.isEmpty()) {
                                    arTokens.add(item);
                                }
                            }
                        }
                        if (!rData.isNull("pronounce")) {
                            pronounces = new ArrayList();
                            JSONArray rPronounce = rData.getJSONArray("pronounce");
                            Log.e("####IO", "On Result >> rPronounce" + rPronounce.toString());

                            for (int k = 0; k < rPronounce.length(); k++) {
                                pronounces.add(rPronounce.getString(k));
                            }
                        }
                        if (!rData.isNull("diff")) {
                            String diff = rData.getString("diff");
                            Type type = new TypeToken<ArrayList<ServerTokenResult>>() {
                            }.getType();
                            // diff is a JSON string parsed separately with Gson into per-token
                            // results with surah, ayah, token, color and a processing flag.
                            diffServerTokens = new Gson().fromJson(diff, type);
                        }


                        // Passed on even when some fields are null. onPartialResult_Socket
                        // processes it only when diff is nonempty and text is present.
                        onPartialResult_Socket(rText, arTokens, pronounces, diffServerTokens);

                    } catch (JSONException e) {
                        Log.e("IO.ERROR", e.getMessage() + "  , " + e.toString());
                    }
                }

            }
        });


        // Connects once all handlers are attached, so no early event is missed.
        if (socket != null && !socket.connected()) {
            socket.connect();
        }

        isSearchingPort = false;
    }

    /**
     * Removes the handlers, then disconnects and closes. Errors are ignored so that lifecycle
     * callers keep going.
     */
    private void killSocket() {
        Log.e("####IO", "--killSocket");
        try {
            if (socket != null) {
                socket.off(io.socket.client.Socket.EVENT_CONNECT);
                socket.off(io.socket.client.Socket.EVENT_DISCONNECT);
                socket.off("error");
                socket.off("message");
                socket.off("stream-data");
                socket.off("stream-end");
                socket.off("stream-reset");
                socket.off("recognize");

                socket.disconnect();
                socket.close();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Records 16 kHz mono 16-bit PCM with the minimum buffer size and streams each chunk to the
     * server. It exits when isRecording turns false, then sends stream-reset and releases the
     * recorder.
     */
    private void transcribe() {
        Log.e("####IO", "--transcribe");

        try {
            int bufferSize = AudioRecord.getMinBufferSize(16000, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            byte[] buffer = new byte[bufferSize];


            AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, 16000,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);

            record.startRecording();

            // Loop, gathering audio data and sending it to the server.
            int read = 0;
            while (isRecording.get()) {
                read = record.read(buffer, 0, buffer.length);  // loads buffer with audio, returns length

                if (AudioRecord.ERROR_INVALID_OPERATION != read) {
                    // Chunks are sent only while connected and not paused, so pausing drops audio
                    // instead of queueing it. The whole buffer is emitted with 0 and the read
                    // count as separate arguments.
                    if (socket != null && socket.connected() && !isPauseRecognizing) {
                        // Send this buffer to the server
                        socket.emit("stream-data", buffer, 0, read);
                    }
                }
            }

            // Finished recording.
            if (socket != null && socket.connected()) {
                // Tells the server the stream has ended, so its recognizer can restart for the
                // next session.
                socket.emit("stream-reset");
            }
            Log.e("@", "-- finishStream ::: ");

            // Clean up
            record.stop();
            record.release();

        } catch (Exception e) {
            Log.e("####IO", "transcribe failed: " + e);
            // A failure clears the flag so that startListening can start a new thread later.
            isRecording.set(false);
        }
    }

    /**
     * Sends the current surah and ayah range. The server uses it to build the expected tokens it
     * compares against.
     */
    private void SendDiffInfoBySocketIO() {
        Log.e("@", "-- SendDiffInfoBySocketIO ::: " +
                ", nSurahIndex : " + activity.cSurahIndex +
                ", nAyahFromIndex : " + activity.cAyahFromIndex +
                ", nAyahToIndex : " + activity.cAyahToIndex
        );
        if (socket != null && socket.connected()) {
            socket.emit("update-surah-info", activity.cSurahIndex, activity.cAyahFromIndex, activity.cAyahToIndex);
        }
    }

    /**
     * Sends the position the server should continue from after a diff or a forced red token.
     */
    private void SendDiffShiftInfoBySocketIO(int nSurahIndex, int nAyahIndex, int nTokenIndex) {
        Log.e("@", "-- SendDiffShiftInfoBySocketIO ::: " +
                ", nSurahIndex : " + nSurahIndex +
                ", nAyahIndex : " + nAyahIndex +
                ", nTokenIndex : " + nTokenIndex
        );
        if (socket != null && socket.connected()) {
            socket.emit("update-shift-surah-info", nSurahIndex, nAyahIndex, nTokenIndex);
        }
    }

    // Transcription

    private void startListening() {
        Log.e("####IO", "--startListening");


        // Only the false-to-true change starts a thread, so repeated calls cannot open the
        // microphone twice.
        if (isRecording.compareAndSet(false, true)) {
            // Start thread.
            cThread = new Thread(new Runnable() {
                public void run() {
                    // The range is sent before any audio, so the server can judge the first chunk.
                    SendDiffInfoBySocketIO();
                    transcribe();
                }
            }, "Transcription Thread");

            if (cThread != null) {
                cThread.start();
            }
        }
    }

    private void stopListening() {
        Log.e("####IO", "--stopListening");
        isRecording.set(false);
        // Waits for the transcription thread to release the microphone, so a start right after
        // this one does not find the old thread still recording.
        try {
            if (cThread != null) cThread.join();
        } catch (InterruptedException ignored) {
        }
    }

    /**
     * Results that arrive after a force stop call forceStop again. Otherwise only results with a
     * nonempty diff and text restart the no-response timer and are processed.
     */
    public void onPartialResult_Socket(String text,
                                       List<Set<String>> arTokens, List<String> pronounces, List<ServerTokenResult> diffs) {

        Log.e("@DEEP", "--onPartialResult_Socket ::: " + (System.currentTimeMillis() - tmpTimeToSkipResult));

        if (activity.isForceStop) {
            forceStop();
        } else {

            if (diffs != null && !diffs.isEmpty() && text != null) {
                BeginningOfSpeech();
                PartialRecognizer_Socket(text, arTokens, pronounces, diffs);
            }
        }
    }

    /**
     * Ends speech handling and returns to the idle bar with verse touches on.
     */
    public void onFinalResultRecognizer(String finalText, ByteArrayOutputStream stream, String file_Path) {
        Log.e("@DEEP", "--onFinalResultRecognizer ::: " + finalText);
        EndOfSpeech();
        touchTokenFilter.setTracking(true);
        showBarDownOne();

    }

    /**
     * Loads one page in the background: background bitmap, token images and text rows. It shows a
     * progress dialog until the page is handed to showPage, or to goToFirstPage when no tokens
     * were found.
     */
    private class QuranPageThread extends AsyncTask<String, Void, String> {

        private final Context mContext;
        private ProgressDialog pDialog;

        public QuranPageThread(Context context) {
            mContext = context;
        }

        @Override
        public void onPreExecute() {
            Log.e("###DEEP", "-- onPreExecute QuranPageThread");

            pDialog = new ProgressDialog(activity, R.style.progress_dialog_lang_style);
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.setIndeterminateDrawable(ContextCompat.getDrawable(context, R.drawable.progress_dialog_lang_drawable));
            pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // A window-token failure while showing the dialog cancels the load, so onCancelled
            // runs in place of onPostExecute.
            try {
                if (!activity.isFinishing()) {
                    pDialog.show();
                }
            } catch (WindowManager.BadTokenException e) {
                cancel(true);
            } catch (Exception e) {
                cancel(true);
            }

            // Marks the load as running before the background work begins. isRunningService and
            // startRecognizerNextPage check it.
            activity.isLoadingPage = true;
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            Log.e("###DEEP", "-- doInBackground QuranPageThreadPageIndex: " + params[0]);
            Log.e("###DEEP", "-- doInBackground QuranPageThread Download Quran Page and Tokens Imgs");

            int pageIndex = Integer.parseInt(params[0] + "");

            AssetManager am = mContext.getAssets();
            // onPostExecute reads the page from TempDataBase, not from these return values. b and
            // t here only decide whether cPageIndex moves to the requested page.
            Bitmap b = new LoadingBackground().setTempBackground(mContext, am, pageIndex);
            ArrayList<TokenBean> t = new LoadingTokens().setTmpTokens(mContext, am, pageIndex);

            try {
                new LoadingQuranText().loading(context, pageIndex);
            } catch (Exception e) {
            }

            // A failed load leaves cPageIndex on the previous page.
            if (b != null && t != null && t.size() > 0) {
                activity.cPageIndex = pageIndex;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String server) {
            Log.e("###DEEP", "-- onPostExecute QuranPageThread");
            Log.e("###DEEP", "-- onPostExecute QuranPageThread Update Quran Page and Tokens UI");

            ArrayList<TokenBean> cTokenBeans = TempDataBase.getTokenBeans();
            Bitmap cBackground = TempDataBase.getBackground();

            // Tokens present means the page is shown at cPageIndex. No tokens falls back to the
            // last good position.
            if (cTokenBeans != null && cTokenBeans.size() > 0) {

                // Update Page
                showPage(activity.cPageIndex, cTokenBeans, cBackground);
            } else {
                // No tokens loaded for this page
                goToFirstPage();
            }

            // The dialog is dismissed only while it is showing and the activity is not finishing.
            // A dismiss after the window is gone throws IllegalArgumentException, which is
            // ignored.
            if (mContext != null && pDialog != null && pDialog.isShowing() && !TasmeeDeepSocketActivityFromVersionOneDone.this.isFinishing()) {
                try {
                    pDialog.dismiss();
                } catch (IllegalArgumentException ignored) {
                }
            }
        }

        /**
         * A cancelled load closes its dialog here, since onPostExecute does not run after cancel.
         */
        @Override
        protected void onCancelled() {
            if (mContext != null && pDialog != null && pDialog.isShowing() && !TasmeeDeepSocketActivityFromVersionOneDone.this.isFinishing()) {
                try {
                    pDialog.dismiss();
                } catch (IllegalArgumentException ignored) {
                }
            }

            super.onCancelled();
        }
    }

    private void cancelService() {
    }

    @Override
    public void onMp3CurrentPosition(int currentPosition) {

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
