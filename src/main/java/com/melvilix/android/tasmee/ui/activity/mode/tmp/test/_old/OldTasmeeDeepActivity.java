package com.melvilix.android.tasmee.ui.activity.mode.tmp.test._old;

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

public class OldTasmeeDeepActivity extends AppCompatActivity implements
    IndexFragment.OnStopTrackingNavigatePage,
    TouchScreenFilter.TouchScreenFilterListener,
    TouchTokenFilter.OnStopTrackingVersesTouch,
    MP3Player.MP3PlayerListener, SensorEventListener,
    RegisterAskAlert.RegisterAskAlertListener,
    UpgradeAskAlert.UpgradeAskAlertListener,
    ShareAskAlert.ShareAskAlertListener,
    PostAskAlert.PostAskAlertListener, Recognizer.RecognizerListener
{
    private static Context context;
    private static Resources resources;
    static String cResult = "";

    private QuranPageThread quranPageThread;
    private UpgradeAskAlert upgradeAskAlert;
    private ShareAskAlert shareAskAlert;
    private PostAskAlert postAskAlert;
    private OldTasmeeDeepActivity activity;
    private IndexFragment indexFragment;
    private Typeface mFont;
    private RelativeLayout mianLayoutNavigationBarOne;
    private RelativeLayout mianLayoutNavigationBarTwo;
    private DrawerLayout drawerLayout;
    private int cPageIndex;
    private int cJuzaaIndex;
    private int cSurahIndex;
    private ArrayList<QuranBean> quranBeans;
    private int cTokenFromIndex;
    private int cTokenToIndex;
    private ArrayList<TokenBean> tokensList;
    private RelativeLayout mainLayoutQuranPage;
    private Bitmap quranBackground;
    private RelativeLayout imageTokens;
    private int cAyahFromIndex;
    private int cAyahToIndex;
    private ArrayList<TokenImageView> tokenImageViews;
    private TokenResultDiffBean verses;
    private TouchScreenFilter detector;
    private TokenResultBean firstErrorTokenResultBean;
    private boolean showVerse;
    private TouchTokenFilter touchTokenFilter;
    private LinearLayoutCompat menuLayout;
    private AppCompatImageButton tutorialBtnActionBar;
    private AppCompatImageView menuBtn;
    private AppCompatTextView mainTitle;
    private AppCompatTextView pageLabelTasmeeNav;
    private AppCompatTextView surahLableTasmeeNav;
    private AppCompatTextView juzaaLabelTasmeeNav;
    private Bundle bundle;
    private AppCompatImageView playBtn;
    private AppCompatImageView stopBtn;
    private AppCompatImageView resumeBtn;
    private AppCompatImageButton bookmarkBtn;
    private AppCompatImageView helpBtn;
    private String userId;
    private Vibrator vibrator;

    //AudioTrack & MP3
    private MP3Player mPlayer;
    private String reciterId;
    private boolean isAutoStartup;
    private int autoSurahIndex;
    private int autoAyahFromIndex;
    private int autoAyahToIndex;
    private int nextSurahIndex;
    private int nextAyahFromIndex;
    private int nextAyahToIndex;
    private boolean isAutoPageFlip;
    private boolean isLastItem;
    private boolean isPrepareMp3Plying;
    private boolean isMp3Plying;
    private boolean isMp3Pause;
    private boolean isNextPage;
    private int nextNSurahIndex;
    private int nextNAyahFromIndex;
    private int nextNAyahToIndex;
    private boolean isPauseRecognizing;

    private boolean isPausePlayer;

    //IndexFragment
    private int selectSurahIndex;
    private boolean isLoadingPage;

    //Sensor
    private SensorManager sensorMan;
    private Sensor accelerometer;
    private float mAccel; // acceleration apart from gravity
    private float mAccelCurrent; // current acceleration including gravity
    private float mAccelLast; // last acceleration including gravity
    private float[] mGravity;
    private long oldTime;

    private boolean isSensor;
    private int duration;

    private boolean isKnocking;
    private int shakeAllowCount = 1;

    //Recognition
    private RecognizerTypes recognizerTypes;
    private Recognizer currentRecognizerObj;
    private TokenResultBean latestCorrectTokenResultBean;
    private boolean isDisableButton;
    private boolean isInitialRecognizer;
    private boolean isForceStop;
    private int tmpPageIndex;
    private int tmpJuzaaIndex;
    private int tmpSurahIndex;
    private long tmpTimeToSkipResult;
    private boolean isRecognizing;
    int _errRecognizer = 0;
    private int countResult;
    private boolean timeOutNotRespondingRunning;
    private int countFailLatestResultIndex;
    private int countRepeatResult;
    private WaitingDialog wDialog;
    private int latestResultIndex;
    private boolean isVertical;
    private int tmpLatestResultIndex;
    private int countStop;
    private CountDownTimer timeOutNotResponding;
    private CountDownTimer timeOutRecitationDuration;
    private CountDownTimer timeOutFinalResult;
    private int pocketErrorCount;
    private String totalFinalResult;
    private int totalFinalResultCount;
    private int latestAcceptedAyahFromIndex;
    private int currentAyahIndex;
    private int actualAyahIndex;
    private boolean isReciterVoice;

    private int activityMoedId = 14;

    private static boolean isNeverAsk = false;
    private static String neverAskPermission = "";
    private static AlertDialog goToSettingsAlert;
    /**
     * Redraws the page when the user unlocks the screen, because the page content may have been
     * cleared or changed while the device was locked.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(Intent.ACTION_USER_PRESENT)){
                refreshUI();
            }
        }
    };
    private UserBean userBean = new UserBean();

    @Override
    protected void onStart() {
        Log.e("###DEEP", "-onStart");
        super.onStart();
    }
    @Override
    public void onBackPressed() {
        Log.e("###DEEP", "-onBackPressed");
        forceStop();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        Log.e("###DEEP", "-onDestroy");
        forceStop();

        // unregisterReceiver throws IllegalArgumentException when the receiver was never
        // registered, which happens when onResume returned early over denied permissions; the
        // exception is ignored here.
        try{
            if(mReceiver != null){
                unregisterReceiver(mReceiver);
            }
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

        // The accelerometer listener is released on every pause and registered again in onResume,
        // so sensor events never arrive while the activity is in the background.
        if (sensorMan != null) {
            sensorMan.unregisterListener(this);
        }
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
        refreshUI();
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        if (overrideConfiguration != null) {
            int uiMode = overrideConfiguration.uiMode;
            // The override configuration is replaced by the base context's current configuration,
            // keeping only its uiMode, so a library-supplied override cannot undo the locale
            // applied in attachBaseContext.
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The base context is wrapped with the last saved locale before anything else reads
        // resources, so every string and layout this activity loads uses that locale rather than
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

        // The locale is applied again on each resume because the saved locale may have changed
        // while another screen was in front; the static context and resources set in onCreate are
        // updated in place.
        new LocaleUI(context).UpdateConfigurationResources(context, new SharedPreferencesIO(context).getLatestLocale());
        new LocaleUI(context).UpdateTmps(context, resources);

        reLoadPage();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On Android 6.0 and later, any permission still denied stops the resume early: the
            // receiver and the accelerometer listener are not registered until every permission in
            // APP_FULL_PERMISSIONS is granted.
            String[] deniedPermissions = new PermissionUtils().hasPermissions(activity, SysConstants.APP_FULL_PERMISSIONS);
            if (deniedPermissions != null && deniedPermissions.length > 0) {
                Log.e("###LOGO", "deniedPermissions: " + deniedPermissions.toString());
                // After a permission was marked as never-ask-again, the user is sent to the
                // settings dialog once instead of being asked again, and the flag and name are
                // cleared so the next resume asks normally.
                if(isNeverAsk && !TextUtils.isEmpty(neverAskPermission)){
                    isNeverAsk = false;
                    goToSettingsAlert = new PermissionUtils().goToSettings(activity, goToSettingsAlert, neverAskPermission);
                    neverAskPermission = "";
                }
                else{
                    requestPermissions(deniedPermissions, 123);
                }

                // super.onResume must still run on this early-return path, since the framework
                // requires it on every resume.
                super.onResume();
                return;
            }
        }

        super.onResume();


        registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
        if (sensorMan != null) {
            sensorMan.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.e("###LOGO", "--onRequestPermissionsResult requestCode: " + requestCode + "  permissions: " + permissions.toString() + "  grantResults: " + grantResults.toString());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Permission results are only examined while no never-ask-again permission is pending,
            // so one recorded permission is not overwritten before the settings dialog has shown
            // it.
            if (!isNeverAsk && TextUtils.isEmpty(neverAskPermission)) {
                for (String permission : permissions) {
                    // When no rationale is to be shown, the permission is either granted or
                    // permanently refused; checking the grant tells the two apart.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        Log.e("###LOGO", "denied::: " + permission);
                    }
                    else {
                        if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                            Log.e("###LOGO", "allowed::: " + permission);
                            // init_speechkit runs once for each granted permission in the result,
                            // so a single result holding several granted permissions calls it
                            // several times.
                            init_speechkit();
                        }
                        else {
                            isNeverAsk = true;
                            neverAskPermission = permission;
                            Log.e("###LOGO", "set to never ask again::: " + permission);
                            // The loop stops at the first permanently refused permission, so only
                            // that one is remembered for the settings dialog.
                            break;
                        }
                    }
                }

            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Order matters: the font is loaded before values and layout direction, and all three read the
     * locale saved in SharedPreferencesIO.
     */
    private void reLoadPage(){
        reLoadFont();
        reLoadValues();
        reLoadUI();
    }
    /**
     * RTL locales use the Arabic font and others the English font; the page label always uses the
     * English font with a US text locale, so page numbers are shown in Western digits whatever the
     * UI language.
     */
    private void reLoadFont() {
        if(SysConstants.isRTLLocat(new SharedPreferencesIO(context).getLatestLocale())){
            mFont = Typeface.createFromAsset(getAssets(), SysConstants.FONT_ARABIC);
        }
        else{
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
    private void reLoadValues(){
        activity.userBean = new SharedPreferencesIO(context).getUserInfo();
        activity.reciterId = new SharedPreferencesIO(context).getReciterId();

        if(mainTitle != null){
            mainTitle.setText(resources.getString(R.string.tasmee_deep));
        }
    }
    /**
     * In RTL the bookmark button sits on the left and the tutorial button on the right; in LTR the
     * two swap sides, mirroring the layout direction set on the drawer and both navigation bars.
     */
    private void reLoadUI(){
        if(SysConstants.isRTLLocat(new SharedPreferencesIO(context).getLatestLocale())){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                drawerLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                mianLayoutNavigationBarOne.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                mianLayoutNavigationBarTwo.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }

            ((FrameLayout.LayoutParams) bookmarkBtn.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
            ((FrameLayout.LayoutParams) tutorialBtnActionBar.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;

        }
        else{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                drawerLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                mianLayoutNavigationBarOne.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                mianLayoutNavigationBarTwo.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            }

            ((FrameLayout.LayoutParams) bookmarkBtn.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            ((FrameLayout.LayoutParams) tutorialBtnActionBar.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;

        }
    }
    /**
     * The work is posted to the drawer and then to the page layout so it runs on the UI thread
     * after both views have been laid out; the page views and background are cleared before the
     * locale and page are reloaded.
     */
    private void refreshUI(){
        drawerLayout.post(new Runnable(){
            @Override
            public void run() {
                mainLayoutQuranPage.post(new Runnable() {
                    @Override
                    public void run() {
                        // This locks the inner Runnable itself, so it does not exclude other
                        // callers of refreshUI; each posted Runnable gets its own lock.
                        synchronized (this) {
                            if(activity.mainLayoutQuranPage != null){
                                if(mainLayoutQuranPage != null && mainLayoutQuranPage.getChildCount() > 0){
                                    mainLayoutQuranPage.removeAllViews();
                                }

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    mainLayoutQuranPage.setBackground(null);
                                }
                                else{
                                    mainLayoutQuranPage.setBackgroundDrawable(null);
                                }

                                mainLayoutQuranPage.invalidate();
                            }

                            new LocaleUI(context).UpdateConfigurationResources(context, new SharedPreferencesIO(context).getLatestLocale());
                            new LocaleUI(context).UpdateTmps(context, resources);

                            reLoadPage();

                            // Reload the page if it was still loading, otherwise redraw from the cached tokens
                            if(activity.isLoadingPage){
                                changePage(activity.cPageIndex);
                            }
                            else{
                                ArrayList<TokenBean> tokenBeans = TempDataBase.getTokenBeans();
                                Bitmap background = TempDataBase.getBackground();
                                // When no tokens are cached, the cleared page is left empty rather
                                // than redrawn.
                                if(tokenBeans != null && tokenBeans.size() > 0){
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
        // The thread policy is set before super.onCreate so it already applies to work done during
        // creation.
        new ThreadPolicyAndVM().setThreadPolicyAndVM();

        Log.e("###DEEP", "-onCreate");
        super.onCreate(savedInstanceState);

        new AppScreen().fullScreen(this);
        setContentView(R.layout.activity_mode_tasmee);

        // Facebook SDK setup failures are swallowed so analytics problems never stop the activity
        // from opening.
        try{
            FacebookSdk.setApplicationId(getString(R.string.facebook_app_id));
            FacebookSdk.sdkInitialize(this);
            AppEventsLogger.activateApp(this.getApplication());
            FacebookSdk.setAutoLogAppEventsEnabled(true);
        }
        catch (Exception e){

        }
        // The static context and resources are assigned here and read in onResume and refreshUI;
        // both rely on onCreate having run first.
        activity = this;
        context = getApplicationContext();
        resources = getResources();
        bundle = getIntent().getExtras();
        mFont = Typeface.createFromAsset(getAssets(), SysConstants.FONT_ARABIC);

        new AppAnalytics().sendCurrentScreen(activity, context, "Tasmee.Deep.SCREEN");

        // The mushaf resolution preference is copied into the shared SysConstants.QURAN_SIZE
        // before the components are built, so page loading uses it from the first page.
        SysConstants.QURAN_SIZE = new SharedPreferencesIO(context).getHighResolutionMushaf();

        initialComponents();
        setActions();
    }

}
