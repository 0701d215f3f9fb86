package com.melvilix.android.tasmee.ui.activity.mode.tmp.test._new;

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
import com.android.eqra.fobeid.recognition.pocket.socket.Recognizer;
import com.android.eqra.fobeid.recognition.pocket.util.RecognizerTypes;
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

public class NewTasmeeDeepActivity extends AppCompatActivity
        implements IndexFragment.OnStopTrackingNavigatePage,
        TouchScreenFilter.TouchScreenFilterListener,
        TouchTokenFilter.OnStopTrackingVersesTouch,
        MP3Player.MP3PlayerListener,
        SensorEventListener,
        RegisterAskAlert.RegisterAskAlertListener ,
        UpgradeAskAlert.UpgradeAskAlertListener,
        ShareAskAlert.ShareAskAlertListener,
        PostAskAlert.PostAskAlertListener, Recognizer.RecognizerListener {

    /**
     * Holds this instance so that the nested Runnables and the receiver can reach its fields and
     * pass it as the Activity argument.
     */
    private NewTasmeeDeepActivity activity;
    /**
     * Static and set from the application context in onCreate; every Context-based helper in this
     * class reads it, so it must be assigned before onResume runs.
     */
    private static Context context;
    private static Resources resources;
    private Bundle bundle;
    /**
     * Static so that a never-ask result survives a recreation of the activity between the
     * permission callback and the next onResume.
     */
    private static boolean isNeverAsk = false;
    private static String neverAskPermission = "";
    private static AlertDialog goToSettingsAlert;
    private Typeface mFont;

    /**
     * Not read by any code in this class.
     */
    private int activityMoedId = 14;

    @Override
    protected void onStart() {
        Log.e("###DEEP", "-onStart");
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        Log.e("###DEEP","-onBackPressed");
        // forceStop is also called from onStop and onDestroy, so it runs more than once while
        // leaving the screen and must tolerate repeated calls.
        forceStop();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        Log.e("###DEEP","-onDestroy");
        forceStop();
        try{
            // unregisterReceiver throws IllegalArgumentException when onResume returned before
            // registering; the exception is ignored on purpose so that teardown can go on.
            if (mReceiver!=null) unregisterReceiver(mReceiver);
        }catch (RuntimeException e){
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        Log.e("###DEEP", "-onStop");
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

        // Rebuilds the page in place, because configuration changes handled here do not recreate
        // the activity.
        refreshUI();

    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        if (overrideConfiguration != null) {
            int uiMode = overrideConfiguration.uiMode;
            // Keeps only the incoming uiMode and resets every other field to the base context's
            // configuration, so an override pushed by the support library cannot replace the
            // locale that attachBaseContext applied.
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The base context is wrapped with the last saved locale before the activity uses any
        // resources, so every string and layout loaded afterwards follows that locale rather than
        // the system one.
        super.attachBaseContext(new LocaleUI(base).UpdateConfigurationResources(base, new SharedPreferencesIO(base).getLatestLocale()));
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

        // Runs on every resume so that a locale chosen elsewhere in the app while this screen was
        // in the background is applied before the page is rebuilt.
        new LocaleUI(context).UpdateConfigurationResources(context, new SharedPreferencesIO(context).getLatestLocale());
        new LocaleUI(context).UpdateTmps(context, resources);

        // Fonts, values and layout direction are reapplied here, after the locale update, so that
        // they match the current locale.
        reLoadPage();

        if (Build.VERSION.SDK_INT >= 23) {
            //Permission Code
            String[] deniedPermissions = new PermissionUtils().hasPermissions(activity, SysConstants.APP_FULL_PERMISSIONS);
            // While any permission from the full list is still denied, the method returns early
            // and the screen-unlock receiver is not registered during this resume.
            if (deniedPermissions != null && deniedPermissions.length > 0) {
                Log.e("###LOGO", "deniedPermissions: " + deniedPermissions.toString());
                // The settings alert is shown only once per never-ask result: both flags are
                // cleared at once, so the next resume falls back to a normal permission request.
                if (isNeverAsk && !TextUtils.isEmpty(neverAskPermission)) {
                    isNeverAsk = false;
                    goToSettingsAlert = new PermissionUtils().goToSettings(activity, goToSettingsAlert, neverAskPermission);
                    neverAskPermission = "";
                } else {
                    // Request code 123 is not checked in onRequestPermissionsResult, which handles
                    // every result the same way.
                    requestPermissions(deniedPermissions, 123);
                }
                super.onResume();
                return;
            }}
        super.onResume();
        // Registered only when all permissions are granted; onDestroy swallows the
        // RuntimeException thrown when it was never registered.
        registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.e("###LOGO", "--onRequestPermissionsResult requestCode: " + requestCode + "  permissions: " + permissions.toString() + "  grantResults: " + grantResults.toString());

        boolean isCheckedPermission;
        if (Build.VERSION.SDK_INT >= 23) {
            // The scan is skipped while a never-ask permission is still pending, so the first one
            // found stays recorded until onResume handles it.
            if (!isNeverAsk && TextUtils.isEmpty(neverAskPermission)) {
                for (String permission : permissions) {
                    // A false rationale together with a missing grant means the user chose "don't
                    // ask again"; that permission is recorded and the loop stops at the first such
                    // case.
                    isCheckedPermission = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
                    if (isCheckedPermission) {
                        Log.e("###LOGO", "denied::: " + permission);
                    } else {
                        if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                            isNeverAsk = true;
                            neverAskPermission = permission;
                            Log.e("###LOGO", "set to never ask again::: " + permission);
                            break;
                        } else {
                            Log.e("###LOGO", "allowed::: " + permission);
                            // Runs once for each granted permission that has no pending rationale,
                            // so a single result can start the speech kit several times.
                            init_speechkit();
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
        // Called from onResume, so mainTitle and the navigation labels must already be bound by
        // initialComponents in onCreate.
        mainTitle.setTypeface(mFont);
        if (Build.VERSION.SDK_INT >= 17) {
            // The page number is always set in the US locale with the English font, so its digits
            // stay Western whatever the UI language is.
            pageLabelTasmeeNav.setTextLocale(Locale.US);
        }
        pageLabelTasmeeNav.setTypeface(Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ENGLISH));
        juzaaLabelTasmeeNav.setTypeface(mFont);
        surahLableTasmeeNav.setTypeface(mFont);
    }

    private void reLoadValues() {
        // Reloaded on every resume so that a changed account or reciter chosen elsewhere takes
        // effect when the user returns to this screen.
        activity.userBean = new SharedPreferencesIO(context).getUserInfo();
        activity.reciterId = new SharedPreferencesIO(context).getReciterId();
        if (mainTitle != null) {
            mainTitle.setText(resources.getString(R.string.tasmee_deep));
        }
    }

    private void reLoadUI() {
        if (SysConstants.isRTLLocat(new SharedPreferencesIO(context).getLatestLocale())) {
            if (Build.VERSION.SDK_INT >= 17)
                drawerLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            if (Build.VERSION.SDK_INT >= 17)
                mianLayoutNavigationBarOne.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            if (Build.VERSION.SDK_INT >= 17)
                mianLayoutNavigationBarTwo.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

            ((FrameLayout.LayoutParams)bookmarkBtn.getLayoutParams()).gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            ((FrameLayout.LayoutParams)tutorialBtnActionBar.getLayoutParams()).gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        } else {
            if (Build.VERSION.SDK_INT >= 17)
                drawerLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            if (Build.VERSION.SDK_INT >= 17)
                mianLayoutNavigationBarOne.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            if (Build.VERSION.SDK_INT >= 17)
                mianLayoutNavigationBarTwo.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

            ((FrameLayout.LayoutParams)bookmarkBtn.getLayoutParams()).gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            ((FrameLayout.LayoutParams)tutorialBtnActionBar.getLayoutParams()).gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        }
    }

    /**
     * Rebuilds the page when the user unlocks the device, since the views may have been laid out
     * under a different configuration while locked.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                refreshUI();
            }
        }
    };

    private void refreshUI() {
        // The nested posts delay the rebuild until both the drawer and the page layout have a
        // pending layout pass, so the work runs after their current layout.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mainLayoutQuranPage.post(new Runnable() {
                    @Override public void run() {
                        // Locks on the Runnable itself, which is a new object on each call, so it
                        // does not serialise separate refreshes.
                        synchronized (this) {
                            if (activity.mainLayoutQuranPage != null) {
                                if (mainLayoutQuranPage != null && mainLayoutQuranPage.getChildCount() > 0) {
                                    // Old token views and the background are cleared first;
                                    // otherwise the redraw below would stack a second page on top
                                    // of the first.
                                    mainLayoutQuranPage.removeAllViews();
                                }
                                if (Build.VERSION.SDK_INT >= 16)
                                    ((RelativeLayout)activity.mainLayoutQuranPage).setBackground(null);
                                else
                                    ((RelativeLayout)activity.mainLayoutQuranPage).setBackgroundDrawable(null);
                                activity.mainLayoutQuranPage.invalidate();
                            }
                            new LocaleUI(context).UpdateConfigurationResources(context, new SharedPreferencesIO(context).getLatestLocale());
                            new LocaleUI(context).UpdateTmps(context, resources);

                            reLoadPage();
                            // When a page load is still in progress the whole page is loaded
                            // again; otherwise the cached tokens and background are reused, and
                            // nothing is redrawn if the token cache is null or empty.
                            if (isLoadingPage) {
                                changePage(cPageIndex);
                            } else {
                                ArrayList<TokenBean> tmpTokenBeans = TempDataBase.getTokenBeans();
                                Bitmap tmpQuranBackground = TempDataBase.getBackground();
                                if (tmpTokenBeans != null && tmpTokenBeans.size() > 0) {
                                    reShowPage(cPageIndex,tmpTokenBeans,tmpQuranBackground);
                                }
                            }
                        }
                    }});
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate so that the thread and VM policies cover everything the
        // activity does during creation.
        new ThreadPolicyAndVM().setThreadPolicyAndVM();
        Log.e("###DEEP", "-onCreate");
        super.onCreate(savedInstanceState);
        new AppScreen().fullScreen(this);
        setContentView(R.layout.activity_mode_tasmee);

        // Failures during Facebook SDK setup are ignored so that analytics problems can never
        // block the screen from opening.
        try{
            FacebookSdk.setApplicationId(getString(R.string.facebook_app_id));
            FacebookSdk.sdkInitialize(this);
            AppEventsLogger.activateApp(getApplication());
            FacebookSdk.setAutoLogAppEventsEnabled(true);
        }catch (Exception e){}


        activity = this;
        // The application context is used for the static field so that it does not hold this
        // activity after it is destroyed.
        context = getApplicationContext();
        resources = getResources();
        bundle = getIntent().getExtras();
        mFont = Typeface.createFromAsset(getAssets(), SysConstants.FONT_ARABIC);
        new AppAnalytics().sendCurrentScreen(activity, context, "Tasmee.Deep.SCREEN");

        // Sets a global shared by other screens: the mushaf resolution is read from preferences
        // each time this activity is created.
        SysConstants.QURAN_SIZE = new SharedPreferencesIO(context).getHighResolutionMushaf();

        // Views must be bound here, before onResume, since reLoadPage uses them without null
        // checks, apart from mainTitle in reLoadValues.
        initialComponents();
        setActions();

    }

    /*--------------------------------------------------------------------------------------------*/
    static String cResult = "";
    private int countResult;
    private int duration;
    private boolean isLastItem;
    private int countStop;
    private long oldTime;

    private boolean isAutoStartup;

    private int selectSurahIndex;
    private int currentAyahIndex;
    private int latestAcceptedAyahFromIndex;

    private boolean isNextPage;
    private boolean isInitialRecognizer;
    private boolean isRecognizing;
    private boolean isPauseRecognizing;
    private int tmpLatestResultIndex;
    private int countFailLatestResultIndex;
    private int tmpPageIndex;
    private int tmpSurahIndex;
    private int tmpJuzaaIndex;
    private TokenResultBean latestCorrectTokenResultBean;
    private TokenResultBean firstErrorTokenResultBean;

    private int cAyahFromIndex;
    private int cAyahToIndex;
    private int cTokenFromIndex;
    private int cTokenToIndex;
    private ArrayList<TokenBean> tokensList;
    private int countRepeatResult;

    private boolean isPausePlayer;
    private boolean isDisableButton;
    private boolean isVertical;
    private boolean isKnocking;
    private boolean isSensor;
    private boolean isForceStop;

    private MP3Player mPlayer;
    private boolean isMp3Plying;
    private boolean isMp3Pause;
    private boolean isPrepareMp3Plying;

    private int totalFinalResultCount;
    private String totalFinalResult;

    private int actualAyahIndex;
    private int cPageIndex;
    private int cJuzaaIndex;
    private int cSurahIndex;

    private int nextAyahFromIndex;
    private int nextAyahToIndex;
    private int nextNAyahFromIndex;
    private int nextNAyahToIndex;
    private int autoAyahFromIndex;
    private int autoAyahToIndex;
    private int nextSurahIndex;
    private int nextNSurahIndex;

    private int autoSurahIndex;
    private long tmpTimeToSkipResult;
    private boolean isAutoPageFlip;

    /**
     * ************************************************************************************************
     * Begin  .:: Initial Components ::.
     * ***********************************************************************************************
     */
    private AppCompatTextView mainTitle;
    private DrawerLayout drawerLayout;
    private AppCompatImageView menuBtn;
    private TouchScreenFilter detector;
    private IndexFragment indexFragment;

    /*--------------------------------------------------------------------------------------------*/
    private LinearLayoutCompat menuLayout;
    private AppCompatImageView helpBtn;


    private RelativeLayout mianLayoutNavigationBarOne;
    private AppCompatTextView pageLabelTasmeeNav;
    private AppCompatTextView juzaaLabelTasmeeNav;
    private AppCompatTextView surahLableTasmeeNav;
    private RelativeLayout imageTokens;
    private TokenResultDiffBean verses;

    private ArrayList<QuranBean> quranBeans;
    private Bitmap quranBackground;
    private RelativeLayout mainLayoutQuranPage;
    private ArrayList<TokenImageView> tokenImageViews;
    private TouchTokenFilter touchTokenFilter;

    private RelativeLayout mianLayoutNavigationBarTwo;
    private AppCompatImageView playBtn;
    private AppCompatImageView stopBtn;
    private AppCompatImageButton bookmarkBtn;
    private AppCompatImageButton tutorialBtnActionBar;

    private AppCompatImageView resumeBtn;

    private boolean isReciterVoice;

    private boolean isLoadingPage;

    //Recognizer PocketSpeech
    private Recognizer currentRecognizerObj;
    private RecognizerTypes recognizerTypes;
    private String reciterId;
    private int pocketErrorCount;

    private PostAskAlert postAskAlert;

    private UpgradeAskAlert upgradeAskAlert;

    private ShareAskAlert shareAskAlert;

    private WaitingDialog wDialog;

    private boolean showVerse;

    private CountDownTimer timerHintAlphaTokens;
    private QuranPageThread quranPageThread;

    private UserBean userBean = new UserBean();

    private String userId;

    /**
     * Starts at 1.
     */
    private int shakeAllowCount = 1;
    private CountDownTimer timeOutNotResponding;
    private CountDownTimer timeOutFinalResult;
    private CountDownTimer timeOutRecitationDuration;
    private boolean timeOutNotRespondingRunning;
    private int latestResultIndex;

    int _errRecognizer = 0;

}
