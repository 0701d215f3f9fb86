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

public class TasmeeDeepSocketActivity extends AppCompatActivity implements IndexFragment.OnStopTrackingNavigatePage, TouchScreenFilter.TouchScreenFilterListener, TouchTokenFilter.OnStopTrackingVersesTouch, MP3Player.MP3PlayerListener, SensorEventListener, RegisterAskAlert.RegisterAskAlertListener, UpgradeAskAlert.UpgradeAskAlertListener, ShareAskAlert.ShareAskAlertListener, PostAskAlert.PostAskAlertListener, Recognizer.RecognizerListener {
    private int activityMoedId = 16;
    // Bundle
    private Bundle bundle;
    private IndexFragment indexFragment;
    // Error Color
    private static final String SOMETHING_ERROR_COLOR = "Orange";
    private static final String ERROR_COLOR = "Red";
    private static final String ACCEPT_COLOR = "Green";
    // Context
    private static Context context;
    // Resources
    private static Resources resources;
    private TasmeeDeepSocketActivity activity;
    private TouchTokenFilter touchTokenFilter;
    private TouchScreenFilter detector;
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
    private TextView PartialResultText;
    private TextView TimerText;
    private AppCompatImageButton tutorialBtnActionBar;
    private AppCompatImageButton bookmarkBtn;
    // Main Layout
    private RelativeLayout mainLayoutQuranPage;

    /**
     * These are static so the never-ask state survives the recreation of the activity between the
     * permission result and the next onResume.
     */
    private static boolean isNeverAsk = false;
    private static String neverAskPermission = "";

    static String cResult = "";

    static private AlertDialog goToSettingsAlert;

    private ImageView RecordingIcon;
    private AppCompatImageView helpBtn;
    private AppCompatImageView playBtn;
    private AppCompatImageView resumeBtn;
    private AppCompatImageView stopBtn;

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
    private UserBean userBean = new UserBean();
    private String userId;

    private String reciterId;
    private MP3Player mPlayer;
    private boolean isMp3Plying;
    private boolean isMp3Pause;
    private boolean isLastItem;
    private boolean isNextPage = false;
    private boolean isAutoPageFlip = false;
    private boolean isPrepareMp3Plying;
    private boolean isVertical;
    private boolean isReciterVoice;
    private boolean isDisableButton;
    private int duration;
    private int shakeAllowCount = 1;

    private int countStop;

    // Quran
    private Bitmap quranBackground;
    private ArrayList<TokenImageView> tokenImageViews;
    private ArrayList<TokenBean> tokensList;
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

    private int tmpPageIndex;
    private int tmpSurahIndex;
    private int tmpJuzaaIndex;

    private boolean isPauseRecognizing;
    private boolean isPausePlayer;

    private boolean isLoadingPage;

    private int actualAyahIndex;
    private int autoSurahIndex;
    private int autoAyahFromIndex;

    private int autoAyahToIndex;
    private int currentAyahIndex;

    private long tmpTimeToSkipResult;

    private boolean isAutoStartup;
    private boolean isAutoConnect;

    private boolean isForceStop;
    private boolean isRecognizing;
    private boolean isInitialRecognizer;

    private boolean showVerse;
    private boolean isSensor;
    private TokenResultBean latestCorrectTokenResultBean;
    private TokenResultBean firstErrorTokenResultBean;

    private int latestAcceptedAyahFromIndex;
    private int latestResultIndex;

    private int tmpLatestResultIndex;
    private int pocketErrorCount;
    private int countResult;

    private int countFailLatestResultIndex;
    private int countRepeatResult;
    private String totalFinalResult;
    private int totalFinalResultCount;

    private boolean isKnocking;

    private long oldTime;

    private CountDownTimer timeOutNotResponding;
    private boolean timeOutNotRespondingRunning;

    int _errRecognizer = 0;
    private AtomicBoolean isRecording = new AtomicBoolean(false);
    long deepTimeMillis = 0L;

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String myAction = intent.getAction();
            // Only ACTION_USER_PRESENT is registered, so this handles the device being unlocked.
            // getAction is assumed to be non-null.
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

        // The thread policy is set before super.onCreate so that it already applies to work done
        // during creation.
        ThreadPolicyAndVM threadPolicyAndVM = new ThreadPolicyAndVM();
        threadPolicyAndVM.setThreadPolicyAndVM();

        Log.e("###DEEP", "-onCreate");
        super.onCreate(savedInstanceState);

        new AppScreen().fullScreen(this);

        setContentView(R.layout.activity_mode_tasmee);
        activity = this;
        // Static fields hold the application context and resources, so they outlive this activity
        // instance and are replaced by each new instance.
        context = getApplicationContext();
        resources = getResources();
        bundle = getIntent().getExtras();

        mFont = Typeface.createFromAsset(getAssets(), SysConstants.FONT_ARABIC);

        new AppAnalytics().sendCurrentScreen(activity, context, "Tasmee.Deep.SCREEN");

        // Reads the preference into a global constant. Every screen that uses QURAN_SIZE sees the
        // value from the last activity that set it.
        SysConstants.QURAN_SIZE = new SharedPreferencesIO(context).getHighResolutionMushaf();

        String s_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        String languageToLoad  = new SharedPreferencesIO(context).getLatestLocale();
        String network_name = "";
        try {
            // getNetworkCountryIso can fail, or the service can be missing. In either case the
            // empty default is kept and the recognizer is still created.
            network_name = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getNetworkCountryIso().toUpperCase();
        }catch (Exception ex){

        }
        // The recognizer is created once per activity instance and is reused. onResume calls
        // initRecognizer on it each time it passes the permission check.
        currentRecognizerObj = new Recognizer(activity, s_id, "Tasmee", languageToLoad,"O",  network_name);

        initialComponents();
        setActions();
    }

    /**
     *
     * <li>onStart
     */
    @Override
    protected void onStart() {

        Log.e("###DEEP", "-onStart");
        super.onStart();

    }

    /**
     *
     * <li>onBackPressed
     */
    @Override
    public void onBackPressed() {
        Log.e("###DEEP", "-onBackPressed");

        // Recognition and playback are stopped before the default back handling finishes the
        // activity.
        forceStop();

        super.onBackPressed();
    }

    /**
     *
     * <li>onStop
     */
    @Override
    protected void onStop() {
        Log.e("###DEEP", "-onStop");
        // Everything is stopped whenever the activity leaves the foreground. onDestroy calls
        // forceStop again, so forceStop has to be safe to call twice.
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

        Log.e("###DEEP", "-onDestroy");

        forceStop();

        // The socket is closed only here, after forceStop, so a stop followed by a restart keeps
        // the same connection.
        killSocket();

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
        // Keeps only the caller's uiMode and resets every other field to the base context's
        // configuration, so the locale applied in attachBaseContext is not overwritten by the
        // override. A null override is passed through unchanged.
        if (overrideConfiguration != null) {
            int uiMode = overrideConfiguration.uiMode;
            // setTo replaces the whole configuration, so uiMode must be read before this call and
            // written back after it.
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
        }

        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The locale is applied here, before the base context is attached, so resources loaded
        // later in onCreate already use the saved language. onResume and refreshUI reapply it in
        // case it has changed since.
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

        Log.e("###DEEP", "-onResume");

        new LocaleUI(context).UpdateConfigurationResources(context, new SharedPreferencesIO(context).getLatestLocale());
        new LocaleUI(context).UpdateTmps(context, resources);

        reLoadPage();

        // The permission check comes before the receiver is registered and before the recognizer
        // is initialised. While any permission is denied, this method returns early and neither of
        // those steps runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] deniedPermissions = new PermissionUtils().hasPermissions(activity, SysConstants.APP_FULL_PERMISSIONS);
            if (deniedPermissions != null && deniedPermissions.length > 0) {
                Log.e("###LOGO", "deniedPermissions: " + deniedPermissions.toString());

                // When the previous permission result marked a permission as never-ask-again, a
                // settings dialog is shown instead of a second request. The flag and the
                // permission name are cleared here so the dialog appears once per denial.
                if (isNeverAsk && !TextUtils.isEmpty(neverAskPermission)) {
                    isNeverAsk = false;
                    goToSettingsAlert = PermissionUtils.goToSettings(activity, goToSettingsAlert, neverAskPermission);
                    neverAskPermission = "";
                } else {
                    // The result of this request is handled in onRequestPermissionsResult. It can
                    // set isNeverAsk, which the next onResume acts on.
                    requestPermissions(deniedPermissions, 123);
                }
                // super.onResume must still run on this early-return path, because the framework
                // throws if an activity's onResume does not call through to super.
                super.onResume();
                return;
            }
        }

        super.onResume();

        // onResume registers this receiver every time it gets past the permission check. onDestroy
        // is the only place that unregisters it, and it ignores the RuntimeException thrown when
        // the receiver is not registered.
        registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));

        if(currentRecognizerObj!= null) {
            currentRecognizerObj.initRecognizer();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.e("###LOGO", "--onRequestPermissionsResult requestCode: " + requestCode + "  permissions: " + permissions.toString() + "  grantResults: " + grantResults.toString());

        // The loop stops at the first permission that is not granted and has no rationale to show,
        // which is treated as never-ask-again. Only one permission name is kept, and nothing more
        // is recorded until onResume clears the pending one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !isNeverAsk && TextUtils.isEmpty(neverAskPermission)) {
            for (String p : permissions) {

                // Returns true when the user denied the permission but may still be asked again,
                // so that case does not set the never-ask state.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, p)) {
                    Log.e("###LOGO", "denied::: " + p);
                } else {
                    // No rationale also happens for a permission that was granted, so the grant is
                    // checked before the permission is marked as never-ask-again.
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

        reLoadFont();
        reLoadValues();
        reLoadUI();
    }

    /**
     *
     * <li>reLoadFont
     */
    private void reLoadFont() {

        // The title and the surah and juz labels take the Arabic or English font from the saved
        // locale. The page label always uses the English font with the US locale, so page numbers
        // show Western digits.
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

        // Both branches must set the same views, otherwise switching language would leave some
        // bars in the old direction. The bookmark and tutorial buttons swap sides for
        // right-to-left and left-to-right.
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

            // This cast assumes the buttons sit inside a FrameLayout. Changing the parent layout
            // would throw ClassCastException here.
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
        // The partial result text stays right-aligned in every locale.
        PartialResultText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        TimerText.setGravity(Gravity.CENTER);
    }

    /**
     * Rebuilds the page after the screen is unlocked or the configuration changes. The nested
     * posts run the work after pending layout passes of the drawer and the page container have
     * finished.
     */
    private void refreshUI() {

        drawerLayout.post(new Runnable() {
            @Override
            public void run() {

                mainLayoutQuranPage.post(new Runnable() {
                    @Override
                    public void run() {
                        // This locks on the anonymous Runnable, not on the activity.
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

                            // While a page is still loading, the page is requested again.
                            // Otherwise it is redrawn from the cached tokens and background, and
                            // nothing is drawn when there are no cached tokens.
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

    private static long cOldRecordingTimerMillis;
    private CountDownTimer RecordingTimer;
}
