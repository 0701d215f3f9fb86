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
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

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
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Activity for the pocket-mode Tasmee recitation screen.
 */
public class TasmeeDeepSocketActivityFromPocketInProgress
        extends AppCompatActivity
        implements IndexFragment.OnStopTrackingNavigatePage,
        TouchScreenFilter.TouchScreenFilterListener,
        TouchTokenFilter.OnStopTrackingVersesTouch,
        MP3Player.MP3PlayerListener,
        SensorEventListener,
        RegisterAskAlert.RegisterAskAlertListener,
        UpgradeAskAlert.UpgradeAskAlertListener,
        ShareAskAlert.ShareAskAlertListener,
        PostAskAlert.PostAskAlertListener,
        Recognizer.RecognizerListener {

    private int activityMoedId = 17;

    private static AlertDialog goToSettingsAlert;
    private static boolean isNeverAsk;
    private static String neverAskPermission = "";

    @Override
    protected void onStart() {
        Log.e("###POCKET", "-onStart");
        super.onStart();

    }

    @Override
    public void onBackPressed() {
        Log.e("###POCKET", "-onBackPressed");

        forceStop();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        Log.e("###POCKET", "-onDestroy");

        forceStop();
        try {
            if (mReceiver != null)
                unregisterReceiver(mReceiver);
        } catch (RuntimeException e) {
            // Already unregistered
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        Log.e("###POCKET", "-onStop");

        forceStop();
        super.onStop();
    }

    @Override
    protected void onPause() {
        Log.e("###POCKET", "-onPause");
        super.onPause();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        Log.e("###POCKET", "--onRetainCustomNonConfigurationInstance");
        return super.onRetainCustomNonConfigurationInstance();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.e("###POCKET", "--onConfigurationChanged");
        super.onConfigurationChanged(newConfig);

        refreshUI();
    }

    /**
     * Keeps only the night-mode bits of the requested override and takes every other field from
     * the base resources, so the locale set in attachBaseContext is not replaced by the default
     * configuration.
     */
    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        if (overrideConfiguration != null) {
            int uiMode = overrideConfiguration.uiMode;
            // setTo overwrites uiMode as well, which is why it is read before this call and put
            // back after it.
            overrideConfiguration.setTo(getBaseContext().getResources()
                    .getConfiguration());
            overrideConfiguration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    protected void attachBaseContext(Context newBase) {
        // Wraps the base context in the locale saved in preferences before any resources are read,
        // so strings and layouts load in that language from the first inflation.
        super.attachBaseContext(new LocaleUI(newBase).
                UpdateConfigurationResources(newBase, new SharedPreferencesIO(newBase).
                        getLatestLocale()));
        MultiDex.install(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.e("###POCKET", "--onWindowFocusChanged");
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onResume() {
        Log.e("###POCKET", "-onResume");
        // Update Locale
        new LocaleUI(context).UpdateConfigurationResources(context, new SharedPreferencesIO(context).getLatestLocale());
        new LocaleUI(context).UpdateTmps(context, resources);
        // Reload Page
        reLoadPage();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //Checking for permission
            String[] deniedPermissions = new PermissionUtils()
                    .hasPermissions(activity, SysConstants.APP_FULL_PERMISSIONS);
            if (deniedPermissions != null && deniedPermissions.length > 0) {
                Log.e("###LOGO", "deniedPermissions: " + deniedPermissions.toString());
                // A permission the user set to never ask again cannot be shown in the system
                // dialog any more, so the user is sent to the settings screen once and both flags
                // are cleared, so the next resume asks normally.
                if (isNeverAsk && !TextUtils.isEmpty(neverAskPermission)) {
                    isNeverAsk = false;
                    goToSettingsAlert = new PermissionUtils()
                            .goToSettings(activity, goToSettingsAlert, neverAskPermission);
                    neverAskPermission = "";

                } else {
                    // The request code 123 is not checked in onRequestPermissionsResult, so any
                    // request code goes through the same handling there.
                    requestPermissions(deniedPermissions,
                            123);
                }
                // While permissions are missing, the receiver is not registered and the recognizer
                // is not initialised. Both happen on a later resume, once everything is granted.
                super.onResume();
                return;
            }
        }

        super.onResume();

        // Registered on every full resume. onDestroy unregisters it and ignores the exception
        // thrown when it was never registered.
        registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));

        // Recognition starts again on each resume, because onStop has already called forceStop.
        if (currentRecognizerObj != null) {
            currentRecognizerObj.initRecognizer();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        Log.e("###LOGO", "--onRequestPermissionsResult requestCode: " + requestCode + "  permissions: " + permissions.toString() + "  grantResults: " + grantResults.toString());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Checks the results only while no never-ask permission is pending, so a pending one
            // is not overwritten before onResume sends the user to settings.
            if (!isNeverAsk && TextUtils.isEmpty(neverAskPermission)) {
                for (String permission : permissions) {
                    // Returns true only when the user denied the permission without choosing never
                    // ask again. In that case nothing is stored, and the next resume requests it
                    // again.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                        //denied
                        Log.e("###LOGO", "denied::: " + permission);
                    } else {
                        // If no rationale is shown, the permission is either granted or
                        // permanently denied. This check tells the two apart.
                        if (ActivityCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                            //allowed
                            Log.e("###LOGO", "allowed::: " + permission);
                            // Runs once for every granted permission in the result, so it can be
                            // called more than once in a single callback.
                            init_speechkit();
                        } else {
                            // Keeps only the first permission that was permanently denied. The
                            // break stops later ones from replacing it.
                            isNeverAsk = true;
                            neverAskPermission = permission;
                            //set to never ask again
                            Log.e("###LOGO", "set to never ask again::: " + permission);
                            break;
                        }
                    }
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The font must load before the values and layout direction, and all of them read the locale
     * saved in preferences.
     */
    private void reLoadPage() {
        reLoadFont();
        reLoadValues();
        reLoadUI();
    }

    private void reLoadFont() {
        if (SysConstants.isRTLLocat(new SharedPreferencesIO(context).getLatestLocale())) {
            mFont = Typeface.createFromAsset(activity.getAssets(), SysConstants.FONT_ARABIC);
        } else {
            mFont = Typeface.createFromAsset(activity.getAssets(), SysConstants.FONT_ENGLISH);
        }

        mainTitle.setTypeface(mFont);
        // setTextLocale needs API 17 or later.
        if (Build.VERSION.SDK_INT >= 17) {
            // The page label always uses the US locale and the English font, so its digits look
            // the same whatever language is chosen.
            pageLabelTasmeeNav.setTextLocale(Locale.US);
        }
        pageLabelTasmeeNav.setTypeface(Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ENGLISH));
        juzaaLabelTasmeeNav.setTypeface(mFont);
        surahLableTasmeeNav.setTypeface(mFont);

    }

    private void reLoadValues() {
        activity.userBean = new SharedPreferencesIO(context).getUserInfo();
        activity.reciterId = new SharedPreferencesIO(context).getReciterId();
        if(mainTitle != null) mainTitle.setText(resources.getString(R.string.tasmee_pocket));
    }

    private void reLoadUI() {
        // Matches the drawer, both navigation bars and the action bar buttons to the reading
        // direction of the locale, so the two buttons swap sides between RTL and LTR.
        if (SysConstants.isRTLLocat(new SharedPreferencesIO(context).getLatestLocale())) {
            if (Build.VERSION.SDK_INT >= 17) {
                drawerLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
            if (Build.VERSION.SDK_INT >= 17) {
                mianLayoutNavigationBarOne.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
            if (Build.VERSION.SDK_INT >= 17) {
                mianLayoutNavigationBarTwo.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }

            ((FrameLayout.LayoutParams) bookmarkBtn.getLayoutParams()).gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            ((FrameLayout.LayoutParams) tutorialBtnActionBar.getLayoutParams()).gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        } else {
            if (Build.VERSION.SDK_INT >= 17) {
                drawerLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            }
            if (Build.VERSION.SDK_INT >= 17) {
                mianLayoutNavigationBarOne.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            }
            if (Build.VERSION.SDK_INT >= 17) {
                mianLayoutNavigationBarTwo.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            }

            ((FrameLayout.LayoutParams) bookmarkBtn.getLayoutParams()).gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            ((FrameLayout.LayoutParams) tutorialBtnActionBar.getLayoutParams()).gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only ACTION_USER_PRESENT is in the filter. It arrives after the keyguard is
            // unlocked, and the page is redrawn then.
            if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                refreshUI();
            }
        }
    };

    /**
     * Two nested posts put the work on the UI thread after any layout already queued on the drawer
     * and the page container.
     */
    private void refreshUI() {

        // run some code that needs to execute on UI thread
        drawerLayout.post(new Runnable() {
            public void run() {
                mainLayoutQuranPage.post(new Runnable() {
                    public void run() {
                        synchronized (this) {
                            // Removing the token images and the background before the reload frees
                            // the old page bitmaps before a new page is built.
                            if (activity.mainLayoutQuranPage != null) {
                                // remove children
                                if (mainLayoutQuranPage != null
                                        && mainLayoutQuranPage.getChildCount() > 0) {
                                    // remove images
                                    mainLayoutQuranPage.removeAllViews();
                                }

                                // clean background image from ram
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    mainLayoutQuranPage.setBackground(null);
                                } else {
                                    mainLayoutQuranPage.setBackgroundDrawable(null);
                                }
                                // invalidate view ( become repaint )
                                mainLayoutQuranPage.invalidate();
                            }


// Update Locale
                            new LocaleUI(context).UpdateConfigurationResources(context, new SharedPreferencesIO(context).getLatestLocale());
                            new LocaleUI(context).UpdateTmps(context, resources);
// Reload Page
                            reLoadPage();
                            // If a page was still loading, it is requested again. Otherwise the
                            // page is rebuilt from the tokens and background held in TempDataBase.
                            // An empty or null token list leaves the page blank.
                            if (activity.isLoadingPage) {
                                changePage(cPageIndex);
                            } else {
                                ArrayList<TokenBean> tokenBeans = TempDataBase.getTokenBeans();
                                Bitmap background = TempDataBase.getBackground();
                                if (tokenBeans != null
                                        && tokenBeans.size() > 0) {
                                    reShowPage(cPageIndex, tokenBeans, background);
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    private PostAskAlert postAskAlert;
    private UpgradeAskAlert upgradeAskAlert;
    private ShareAskAlert shareAskAlert;

    private WaitingDialog wDialog;

    //------------------------------workSpaceTS
    private Bundle bundle;
    private boolean isRecognizing;
    private int firstResult;
    private int countResult;
    private int countFailLatestResultIndex;
    private int latestResultIndex;
    private String totalFinalResult;
    private int totalFinalResultCount;
    private int countRepeatResult;
    private int pocketErrorCount;
    private boolean isLastItem;
    private int countStop;
    private boolean isLoadingPage;
    private boolean isForceStop;
    private int cPageIndex;
    private int tmpPageIndex;

    private int duration;
    private long oldTime;
    private boolean isNextPage;
    private int tmpLatestResultIndex;
    private int tmpJuzaaIndex;
    private int tmpSurahIndex;
    private TokenResultBean latestCorrectTokenResultBean;
    private boolean isDisableButton;
    private boolean isMp3Pause;
    private boolean isMp3Plying;
    private boolean isPausePlayer;
    private boolean isReciterVoice;
    private boolean showVerse;
    private QuranPageThread quranPageThread;
    private int cJuzaaIndex;
    private int cSurahIndex;
    private boolean timeOutNotRespondingRunning;
    private boolean isAutoPageFlip;
    private int selectSurahIndex;
    private boolean isAutoStartup;
    private boolean isPrepareMp3Plying;
    private boolean isInitialRecognizer;
    private int latestAcceptedAyahFromIndex;
    private long tmpTimeToSkipResult;
    private int cAyahFromIndex;
    private int cAyahToIndex;
    private int cTokenFromIndex;
    private int cTokenToIndex;
    private int autoSurahIndex;
    private int autoAyahFromIndex;
    private int autoAyahToIndex;

    private int currentAyahIndex;
    private int nextAyahFromIndex;
    private int nextAyahToIndex;
    private int nextNSurahIndex;
    private int nextNAyahFromIndex;
    private int nextNAyahToIndex;

    private int actualAyahIndex;
    // For update timeout of recognize
    private CountDownTimer timeOutFinalResult;
    private CountDownTimer timeOutNotResponding;
    private CountDownTimer timeOutRecitationDuration;
    /**
     * These are static, so they outlive the instance and are reassigned in onCreate. context holds
     * the application context rather than the activity.
     */
    private static Resources resources;
    private static Context context;
    private String userId;
    private Vibrator vibrator;
    private IndexFragment indexFragment;
    private TouchScreenFilter detector;
    private TouchTokenFilter touchTokenFilter;
    private boolean isKnocking;
    private boolean isPauseRecognizing;
    /**
     * -----------------------------------------------
     * QuranPage
     * -----------------------------------------------
     */
    //----------------------------Page
    private RelativeLayout mainLayoutQuranPage;
    private ArrayList<TokenBean> tokensList;
    private ArrayList<TokenImageView> tokenImageViews;
    private String reciterId;
    private boolean isSensor;
    /**
     * Static, so its value carries over between instances of this screen.
     */
    static String cResult = "";
    private Recognizer currentRecognizerObj;
    private AppCompatTextView pageLabelTasmeeNav;
    private AppCompatTextView juzaaLabelTasmeeNav;
    private AppCompatTextView surahLableTasmeeNav;
    private AppCompatImageButton bookmarkBtn;


    private AppCompatImageView helpBtn;
    private AppCompatImageButton tutorialBtnActionBar;
    private AppCompatImageView menuBtn;
    private DrawerLayout drawerLayout;
    private LinearLayoutCompat menuLayout;
    private RelativeLayout mianLayoutNavigationBarOne;
    private RelativeLayout mianLayoutNavigationBarTwo;
    private RelativeLayout imageTokens;
    private AppCompatImageView playBtn;
    private AppCompatImageView stopBtn;
    private AppCompatImageView resumeBtn;

    private AppCompatTextView mainTitle;

    private boolean isVertical;
    private TokenResultDiffBean verses;

    private float mAccel;
    private float mAccelCurrent;
    private float mAccelLast;

    //Mp3 Player
    private MP3Player mPlayer;

    private float[] mGravity;

    private Sensor accelerometer;
    private int shakeAllowCount = 1;
    private TasmeeDeepSocketActivityFromPocketInProgress activity;
    private TokenResultBean firstErrorTokenResultBean;
    private SensorManager sensorMan;
    private ArrayList<QuranBean> quranBeans;
    private Bitmap quranBackground;
    private int nextSurahIndex;

    private UserBean userBean = new UserBean();
    private Typeface mFont;
    int _errRecognizer = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applies the thread policy before super.onCreate, so it covers everything the activity
        // creates from here on.
        new ThreadPolicyAndVM().setThreadPolicyAndVM();
        Log.e("###POCKET", "-onCreate");
        super.onCreate(savedInstanceState);
        new AppScreen().fullScreen(this);
        setContentView(R.layout.activity_mode_tasmee);

        AppEventsLogger.activateApp(getApplication());
        FacebookSdk.setAutoLogAppEventsEnabled(true);

        activity = TasmeeDeepSocketActivityFromPocketInProgress.this;
        // The application context is used for preferences and locale updates, so no static field
        // holds the activity.
        context = activity.getApplicationContext();
        resources = activity.getResources();
        bundle = getIntent().getExtras();
        mFont = Typeface.createFromAsset(activity.getAssets(), SysConstants.FONT_ARABIC);

        new AppAnalytics().sendCurrentScreen(activity, context, "Tasmee.Pocket.SCREEN");
        //quran size
        SysConstants.QURAN_SIZE = new SharedPreferencesIO(context).getHighResolutionMushaf();
        //----------------------------------------------------------------
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // Despite its name, this value is the saved locale, and it is passed to the Recognizer as
        // is.
        String url = new SharedPreferencesIO(context).getLatestLocale();
        String localCountryCode = "";
        try {
            // A missing telephony service or country code throws here. In that case the code stays
            // an empty string.
            localCountryCode = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getNetworkCountryIso().toUpperCase();
        } catch (Exception e) {
        }
        // The recognizer is created before initialComponents, so onResume finds it ready to
        // initialise.
        currentRecognizerObj = new Recognizer(activity, deviceId, "Tasmee", url, "O", localCountryCode);

        initialComponents();
        setActions();
    }

}
