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

public class TasmeeDeepSocketActivityFromVersionOneDone extends AppCompatActivity implements IndexFragment.OnStopTrackingNavigatePage, TouchScreenFilter.TouchScreenFilterListener, TouchTokenFilter.OnStopTrackingVersesTouch, MP3Player.MP3PlayerListener, SensorEventListener, RegisterAskAlert.RegisterAskAlertListener, UpgradeAskAlert.UpgradeAskAlertListener, ShareAskAlert.ShareAskAlertListener, PostAskAlert.PostAskAlertListener {

    private static final String ACCEPT_COLOR = "Green", ERROR_COLOR = "Red", SOMETHING_ERROR_COLOR = "Orange";
    private ServerInfoResponse cServerInfo;
    private Socket socket;


    private TasmeeDeepSocketActivityFromVersionOneDone activity;
    private static Context context;
    private static Resources resources;
    private UserBean userBean = new UserBean();
    private int activityMoedId = 16;

    // Refreshes the UI once the device is unlocked
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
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
    private TextView TimerText;
    private ImageView RecordingIcon;
    private TextView PartialResultText;


    private Bundle bundle;
    private Typeface mFont;
    private int cPageIndex, cSurahIndex, cAyahFromIndex, cAyahToIndex, cJuzaaIndex;
    private int cTokenFromIndex, cTokenToIndex;
    private int latestResultIndex;
    private Thread cThread;
    private String userId, reciterId;
    private boolean showVerse, isInitialRecognizer;
    private int currentAyahIndex, actualAyahIndex, totalFinalResultCount, autoAyahFromIndex, autoAyahToIndex, autoSurahIndex;
    private int selectSurahIndex;
    private TokenResultDiffBean verses;
    private int nextAyahFromIndex, nextAyahToIndex, nextSurahIndex, nextNAyahFromIndex, nextNAyahToIndex, nextNSurahIndex, tmpJuzaaIndex, countStop, countFailLatestResultIndex;
    private long oldTime;
    private boolean isPrepareMp3Plying = false;
    private boolean isPausePlayer = false;
    private boolean isReciterVoice = false;
    private boolean isLoadingPage = false;
    private boolean isLastItem = false;
    private boolean isDisableButton = false;
    private boolean isVertical = false;
    private boolean isAutoPageFlip = false;
    private boolean isMp3Pause = false;
    private boolean isMp3Plying = false;
    private boolean isAutoStartup;
    private boolean isPauseRecognizing = false;
    private boolean isRecognizing = false;
    private boolean isForceStop = false;
    private static boolean isNeverAsk = false;
    private static String neverAskPermission="";
    private boolean isAutoConnect = false;
    private boolean isSensor = false;
    private boolean isNextPage = false;
    private boolean isSearchingPort = false;
    private int duration;
    private CountDownTimer timeOutNotResponding, RecordingTimer;
    private boolean timeOutNotRespondingRunning = false;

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
    private int shakeAllowCount = 1;
    int _errRecognizer = 0;
    private AtomicBoolean isRecording = new AtomicBoolean(false);
    long deepTimeMillis = 0;


    private static long cOldRecordingTimerMillis;
    static String cResult = "";
    private int countResult, countRepeatResult, latestAcceptedAyahFromIndex, tmpLatestResultIndex, tmpSurahIndex, tmpPageIndex;
    private int CountErrorSearchingPort;
    private Runnable M_runnable;
    private Handler M_handler;
    private Thread M_thread;

    private boolean isKnocking;


    private int pocketErrorCount;
    private long tmpTimeToSkipResult;


    private TokenResultBean latestCorrectTokenResultBean;
    private TokenResultBean firstErrorTokenResultBean;


    private LinearLayoutCompat menuLayout;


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

        // Recognition and playback are stopped before the activity finishes, so no audio work goes
        // on after the screen closes.
        forceStop();
        super.onBackPressed();

    }


    @Override
    protected void onDestroy() {
        Log.e("###DEEP", "-onDestroy");

        // Stopped before the socket is torn down, so the recording path does not keep writing to a
        // closed socket.
        forceStop();
        killSocket();


        try {
            // unregisterReceiver throws if the receiver was never registered, which happens when
            // onResume returned early for permissions; the exception is ignored on purpose.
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

        // Any recognition in progress ends whenever the activity is no longer visible, not only
        // when it is destroyed.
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
        // The page is rebuilt after every handled configuration change, since layout direction and
        // fonts depend on the locale.
        refreshUI();
    }


    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // Keeps only the night-mode bits from the override and resets everything else to the base
        // context's configuration, so the locale applied in attachBaseContext is not replaced by
        // the override.
        if (overrideConfiguration != null) {
            int uiMode = overrideConfiguration.uiMode;
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped with the locale last saved in preferences, so every resource
        // looked up by this activity resolves in that language from the first inflation.
        super.attachBaseContext(new LocaleUI(newBase).UpdateConfigurationResources(newBase, new SharedPreferencesIO(newBase).getLatestLocale()));
        // MultiDex is installed here, before onCreate runs, so classes in secondary dex files can
        // be loaded on older runtimes.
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
        // context and resources are static and are set in onCreate; onResume relies on onCreate
        // having run first, or these calls get null.
        new LocaleUI(context).UpdateConfigurationResources(context, new SharedPreferencesIO(context).getLatestLocale());
        new LocaleUI(context).UpdateTmps(context, resources);
        // Font, user values and layout direction are reloaded on every resume, so a locale change
        // made on another screen shows here without recreating the activity.
        reLoadPage();


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionUtils permissionUtils = new PermissionUtils();
            String[] requestPermissions = permissionUtils.hasPermissions(activity, SysConstants.APP_FULL_PERMISSIONS);
            // A non-empty array means at least one permission in APP_FULL_PERMISSIONS is still
            // missing; the resume then ends early, without registering the receiver or calling
            // UpdateServerInfo.
            if (requestPermissions != null && requestPermissions.length > 0) {//No Permission(s)

                Log.e("###LOGO", "deniedPermissions: "+requestPermissions.toString());
                // The settings dialog is shown only once per "never ask" flag: both the flag and
                // the permission name are cleared right after, so the next resume asks again
                // through requestPermissions.
                if(isNeverAsk && !TextUtils.isEmpty(neverAskPermission)){
                    isNeverAsk=false;
                    //open dialog to settings
                    permissionUtils = new PermissionUtils();
                    goToSettingsAlert = PermissionUtils.goToSettings(activity, goToSettingsAlert, neverAskPermission);
                    neverAskPermission="";

                } else {
                    // Request code 123 is not checked in onRequestPermissionsResult, which handles
                    // every result in the same way.
                    requestPermissions(requestPermissions, 123);
                }
                // super.onResume must still be called on the early-return path, or the framework
                // throws for a missing super call.
                super.onResume();
                return;
            }
        }
        super.onResume();
        // Registered only after permissions pass; onDestroy unregisters it inside a catch, because
        // the receiver may never have been registered.
        registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
        // The port-search error counter restarts at zero on each successful resume, before the
        // server info is refreshed.
        CountErrorSearchingPort = 0;
        UpdateServerInfo();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.e("###LOGO", "--onRequestPermissionsResult requestCode: "+requestCode+"  permissions: "+permissions.toString()+"  grantResults: "+grantResults.toString());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only the first permission found denied without a rationale is recorded; while a flag
            // is still pending, later results are not checked.
            if(!isNeverAsk && TextUtils.isEmpty(neverAskPermission)){
                for (String permission : permissions) {
                    // A rationale of true means the user denied once but can still be asked, so
                    // nothing is recorded.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        Log.e("###LOGO", "denied::: " + permission);
                    } else {
                        // No rationale and not granted is taken as "never ask again"; no rationale
                        // because it was granted is only logged.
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
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    private void reLoadPage() {
        reLoadFont();
        reLoadValues();
        reLoadUI();
    }


    private void reLoadFont() {
        if (SysConstants.isRTLLocat(new SharedPreferencesIO(context).getLatestLocale())) {
            mFont = Typeface.createFromAsset(getAssets(), SysConstants.FONT_ARABIC);
        } else {
            mFont = Typeface.createFromAsset(getAssets(), SysConstants.FONT_ENGLISH);
        }
        mainTitle.setTypeface(mFont);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // The page label always uses the English font with the US locale, so page numbers keep
            // Western digits even in an RTL locale.
            pageLabelTasmeeNav.setTextLocale(Locale.US);
        }
        pageLabelTasmeeNav.setTypeface(Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ENGLISH));
        juzaaLabelTasmeeNav.setTypeface(mFont);
        surahLableTasmeeNav.setTypeface(mFont);
    }


    private void reLoadValues() {
        activity.userBean = new SharedPreferencesIO(context).getUserInfo();
        activity.reciterId = new SharedPreferencesIO(context).getReciterId();
        if (mainTitle != null) {
            mainTitle.setText(resources.getString(R.string.tasmee_deep));
        }
    }


    private void reLoadUI() {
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
        // Partial recognition text is right-aligned whatever the locale, because recognized text
        // is Arabic.
        PartialResultText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        TimerText.setGravity(Gravity.CENTER);
    }


    private void refreshUI() {
        // The double post waits for both the drawer and the page layout to be attached and laid
        // out before the page is cleared and drawn again.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mainLayoutQuranPage.post(new Runnable() {
                    @Override
                    public void run() {
                        // This lock is on the inner Runnable, which is a new object each time, so
                        // it does not keep two refreshes from overlapping; both run on the UI
                        // thread anyway.
                        synchronized (this) {
                            if (activity.mainLayoutQuranPage != null) {
                                if (mainLayoutQuranPage != null && mainLayoutQuranPage.getChildCount() > 0) {
                                    // Old token views and the background are removed first, so the
                                    // page drawn next does not stack on top of the previous one.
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
                            // If a page load was in progress, the load is started again; otherwise
                            // the cached tokens and background from TempDataBase are reused, and
                            // nothing is drawn when the token list is null or empty.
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
        // The thread policy is set before super.onCreate, so it also covers the work done during
        // the framework's creation.
        new ThreadPolicyAndVM().setThreadPolicyAndVM();
        Log.e("###DEEP", "-onCreate");
        super.onCreate(savedInstanceState);

        new AppScreen().fullScreen(this);

        setContentView(R.layout.activity_mode_tasmee);

        activity = this;
        // The application context is kept in the static field, so the static reference does not
        // hold on to this activity; resources, however, comes from the activity.
        context = getApplicationContext();
        resources = getResources();


        bundle = getIntent().getExtras();
        mFont = Typeface.createFromAsset(getAssets(), SysConstants.FONT_ARABIC);

        AppAnalytics aa = new AppAnalytics();
        aa.sendCurrentScreen(activity, context, "Tasmee.Deep.SCREEN");


        // The Mushaf size setting is read before initialComponents, which presumably uses it while
        // building the page views.
        SysConstants.QURAN_SIZE = new SharedPreferencesIO(context).getHighResolutionMushaf();
        initialComponents();
        setActions();
    }
}
