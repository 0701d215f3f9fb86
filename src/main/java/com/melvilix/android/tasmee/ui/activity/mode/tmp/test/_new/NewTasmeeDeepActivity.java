/*
 * Shows one mushaf page as word images over a background and checks a recitation against those
 * words through a speech recognizer. QuranPageThread loads a page, showPage builds the word views
 * and the range to recite, and zoomInScale fits them to the screen. The play button leads through
 * startDownloadHMM and startService to a Recognizer whose callbacks return to this instance.
 * Partial results are diffed against the expected words on a handler thread, which colors, hints
 * or reveals words and moves on to later surahs or pages. Shared flags coordinate the UI, worker
 * and handler threads.
 */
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
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import com.melvilix.android.tasmee.GOTO;
import android.app.FragmentTransaction;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Handler;
import android.os.HandlerThread;
import com.android.eqra.fobeid.io.bean.JuzaaBean;
import com.android.eqra.fobeid.recognition.audio.SoundUtil;
import com.android.eqra.fobeid.ui.image.processing.ImageProcessing;
import com.android.eqra.fobeid.ui.image.tokens.ColorizeTokens;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.view.MotionEvent;
import com.android.eqra.fobeid.ui.alert.ErrorAlert;
import com.android.eqra.fobeid.utility.JuzaaTranslate;
import com.android.eqra.fobeid.utility.SurahTranslate;
import com.android.eqra.fobeid.ui.image.tokens.PrepareMosami3Popup;
import com.android.eqra.fobeid.utility.SearchText;
import android.app.Activity;
import com.android.eqra.fobeid.utility.Diff;
import java.util.List;
import android.content.ActivityNotFoundException;
import android.hardware.SensorEvent;
import android.net.Uri;
import com.android.eqra.fobeid.io.FileIO;
import com.android.eqra.fobeid.service.Facebook;
import com.android.eqra.fobeid.ui.image.controller.Popup;
import java.io.ByteArrayOutputStream;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.view.WindowManager;
import com.android.eqra.fobeid.recognition.pocket.util.URLBean;
import com.android.eqra.fobeid.ui.image.io.LoadingBackground;
import com.android.eqra.fobeid.ui.image.io.LoadingQuranText;
import com.android.eqra.fobeid.ui.image.io.LoadingTokens;
import com.android.eqra.fobeid.ui.image.tokens.ColorizeVerses;

/**
 * Implements every listener this screen registers with, so the index fragment, the touch filters,
 * the MP3 player, the alert dialogs and the Recognizer all call back into this one instance and
 * work directly on its fields.
 */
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
     * Set to this in onCreate and used as the owner of nearly all state, so activity.x and a bare
     * x name the same field; nothing may read it before onCreate has run.
     */
    private NewTasmeeDeepActivity activity;
    /**
     * Holds the application context from onCreate; being static, it is shared by every instance,
     * and the toast helpers below read it by class name from inside posted runnables.
     */
    private static Context context;
    /**
     * Resources captured in onCreate; LocaleUI.UpdateTmps receives this object in onResume and in
     * refreshUI.
     */
    private static Resources resources;
    private Bundle bundle;
    /**
     * The next three flags are static so a permission outcome recorded in
     * onRequestPermissionsResult is still there when the following onResume decides what to do.
     */
    private static boolean isNeverAsk = false;
    private static String neverAskPermission = "";
    private static boolean isPermissionDenied = false;
    /**
     * Kept across calls so PermissionUtils.goToSettings receives the dialog it built the previous
     * time.
     */
    private static AlertDialog goToSettingsAlert;
    private Typeface mFont;

    /**
     * Key for every stored page, surah, juzaa, bookmark and like-mode value this screen reads or
     * writes, so it shares its stored position with any screen that uses the same constant.
     */
    private int activityMoedId = SysConstants.ACTIVITY_TASMEE_CLOUD_MODE_ID;

    @Override
    protected void onStart() {
        Log.e("###DEEP", "-onStart");
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        Log.e("###DEEP","-onBackPressed");
        // Stops recognition, timers and the MP3 player before the back action finishes the screen.
        forceStop();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        Log.e("###DEEP","-onDestroy");
        forceStop();
        // Ending the handler thread drops any fixPartialResult work still queued after forceStop.
        if (partialResultThread != null)
            partialResultThread.quit();
        // The receiver is registered only when onResume gets past the permission check;
        // unregistering one that was never registered throws IllegalArgumentException, a
        // RuntimeException, which is swallowed here.
        try{
            if (mReceiver!=null) unregisterReceiver(mReceiver);
        }catch (RuntimeException e){
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        Log.e("###DEEP", "-onStop");
        // Leaving the screen stops recognition; onPause does not, so a dialog covering the
        // activity leaves the session running.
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

        // Rebuilds the page for the new size or orientation, since the scale math in zoomInScale
        // and reZoomInScale reads the drawer's current width and height.
        refreshUI();

    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // Keeps only uiMode from the requested override and copies everything else from the base
        // context, so the locale applied in attachBaseContext is not replaced by the override
        // configuration.
        if (overrideConfiguration != null) {
            int uiMode = overrideConfiguration.uiMode;
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context in one whose resources use the last saved locale before anything
        // is inflated; MultiDex is installed afterwards.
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

        // Re-applies the saved locale on every resume, then reLoadPage refreshes fonts, title,
        // user info and layout direction to match it.
        new LocaleUI(context).UpdateConfigurationResources(context, new SharedPreferencesIO(context).getLatestLocale());
        new LocaleUI(context).UpdateTmps(context, resources);

        reLoadPage();

        // On API 23 and above, when any of APP_FULL_PERMISSIONS is missing, exactly one of three
        // things happens: a pending never-ask permission opens the settings prompt once, a fresh
        // denial is only cleared so the dialog is not shown again at once, or the system request
        // dialog opens with code 123.
        if (Build.VERSION.SDK_INT >= 23) {
            //Permission Code
            String[] deniedPermissions = new PermissionUtils().hasPermissions(activity, SysConstants.APP_FULL_PERMISSIONS);
            // Example: first launch with a permission missing and no flags set takes the last
            // branch; if the user denies with rationale, the next resume only clears
            // isPermissionDenied, and the resume after that asks again.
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
                // Returning here skips registerReceiver, so while any permission is missing the
                // unlock receiver stays unregistered.
                super.onResume();
                return;
            }}
        super.onResume();
        // Unlocking the device then triggers refreshUI through mReceiver.
        registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.e("###LOGO", "--onRequestPermissionsResult requestCode: " + requestCode + "  permissions: " + permissions.toString() + "  grantResults: " + grantResults.toString());

        boolean isCheckedPermission;
        if (Build.VERSION.SDK_INT >= 23) {
            // Classifies the result only when no never-ask permission is already pending;
            // permissions are checked in order and the loop ends at the first one found in the
            // never-ask state.
            if (!isNeverAsk && TextUtils.isEmpty(neverAskPermission)) {
                for (String permission : permissions) {
                    // A true rationale means the user denied without choosing never ask, so the
                    // next onResume skips asking once.
                    isCheckedPermission = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
                    if (isCheckedPermission) {
                        isPermissionDenied = true;
                        Log.e("###LOGO", "denied::: " + permission);
                    } else {
                        // No rationale and still not granted is the never-ask case; the permission
                        // name is stored so onResume can open the settings prompt for it.
                        if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                            isNeverAsk = true;
                            neverAskPermission = permission;
                            Log.e("###LOGO", "set to never ask again::: " + permission);
                            break;
                        } else {
                            Log.e("###LOGO", "allowed::: " + permission);
                            // A granted permission resets the recognizer error counter; with
                            // several granted permissions this runs once per permission.
                            init_speechkit();
                        }
                    }
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The font must exist before labels are restyled, and reLoadValues refreshes the userBean that
     * startDownloadHMM and startupRecognizer read later.
     */
    private void reLoadPage() {
        reLoadFont();
        reLoadValues();
        reLoadUI();
    }

    private void reLoadFont() {
        // Right-to-left locales get the Arabic font for the title and the juzaa and surah labels;
        // the page number label always uses the English font and the US text locale.
        if (SysConstants.isRTLLocat(new SharedPreferencesIO(context).getLatestLocale())) {
            mFont = Typeface.createFromAsset(getAssets(), SysConstants.FONT_ARABIC);
        } else {
            mFont = Typeface.createFromAsset(getAssets(), SysConstants.FONT_ENGLISH);
        }
        mainTitle.setTypeface(mFont);
        if (Build.VERSION.SDK_INT >= 17) {
            pageLabelTasmeeNav.setTextLocale(Locale.US);
        }
        pageLabelTasmeeNav.setTypeface(Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ENGLISH));
        juzaaLabelTasmeeNav.setTypeface(mFont);
        surahLableTasmeeNav.setTypeface(mFont);
    }

    private void reLoadValues() {
        // Re-read on every resume so values saved while this screen was in the background are
        // picked up; userBean supplies the email and key sent with each recognition request.
        activity.userBean = new SharedPreferencesIO(context).getUserInfo();
        activity.reciterId = new SharedPreferencesIO(context).getReciterId();
        if (mainTitle != null) {
            mainTitle.setText(resources.getString(R.string.tasmee_deep));
        }
    }

    /**
     * Mirrors the screen for the locale: the drawer and both navigation bars take its layout
     * direction, and the bookmark and tutorial buttons swap sides; the casts need both buttons to
     * sit inside a FrameLayout.
     */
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
     * Unlock broadcasts rebuild the page through refreshUI.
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
        // The two nested posts run the rebuild only after the drawer and the page container have
        // handled work already queued on them, so the sizes read later are current.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mainLayoutQuranPage.post(new Runnable() {
                    @Override public void run() {
                        synchronized (this) {
                            if (activity.mainLayoutQuranPage != null) {
                                // Clears the old word views and background before rebuilding.
                                if (mainLayoutQuranPage != null && mainLayoutQuranPage.getChildCount() > 0) {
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
                            // A page still loading is requested again, which cancels the running
                            // load; otherwise the page is redrawn from the cached TempDataBase
                            // words without reading assets, and an empty cache leaves the page
                            // blank.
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
        // The thread policy is set before super.onCreate so it already applies while the content
        // view is inflated.
        new ThreadPolicyAndVM().setThreadPolicyAndVM();
        Log.e("###DEEP", "-onCreate");
        super.onCreate(savedInstanceState);
        new AppScreen().fullScreen(this);
        setContentView(R.layout.activity_mode_tasmee);

        // Any failure while starting the Facebook SDK is ignored so the screen still opens.
        try{
            FacebookSdk.setApplicationId(getString(R.string.facebook_app_id));
            FacebookSdk.sdkInitialize(this);
            AppEventsLogger.activateApp(getApplication());
            FacebookSdk.setAutoLogAppEventsEnabled(true);
        }catch (Exception e){}


        // These must be set before initialComponents, which reads activity, context, resources and
        // bundle.
        activity = this;
        context = getApplicationContext();
        resources = getResources();
        bundle = getIntent().getExtras();
        mFont = Typeface.createFromAsset(getAssets(), SysConstants.FONT_ARABIC);
        new AppAnalytics().sendCurrentScreen(activity, context, "Tasmee.Deep.SCREEN");

        // Copies the saved resolution choice into static shared state before the first page is
        // loaded and positioned.
        SysConstants.QURAN_SIZE = new SharedPreferencesIO(context).getHighResolutionMushaf();

        // fixPartialResult posts every diff to this single background thread, so results are
        // processed one at a time, in arrival order and off the UI thread; onDestroy quits it.
        partialResultThread = new HandlerThread("PartialResult");
        partialResultThread.start();
        partialResultHandler = new Handler(partialResultThread.getLooper());

        // initialComponents finds the views and starts the first page load; setActions must follow
        // because it attaches listeners to those views.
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
    /**
     * Ayah where the next session starts: set from the page or a touch selection, moved forward by
     * updatefirstErrorTokenResultBean and updateLatestCorrectTokenResultBean, and copied into
     * cAyahFromIndex by startupRecognizer.
     */
    private int latestAcceptedAyahFromIndex;

    /**
     * When true, showPage builds the page's words fully transparent so they appear only as they
     * are recited or revealed.
     */
    private boolean isNextPage;
    /**
     * True from onInitialRecognizer until ErrorRecognizer clears it; onErrorRecognizer ignores
     * errors while it is false, and showResultMsg loops while it is true.
     */
    private boolean isInitialRecognizer;
    private boolean isRecognizing;
    /**
     * Set while the recognizer is paused; resumeService does nothing unless it is true.
     */
    private boolean isPauseRecognizing;
    /**
     * latestResultIndex at the last observed progress; fixPartialResult compares against it to
     * tell progress from a stall.
     */
    private int tmpLatestResultIndex;
    /**
     * Consecutive stalls longer than 2 seconds; reaching shakeAllowCount reveals the first missing
     * word.
     */
    private int countFailLatestResultIndex;
    private int tmpPageIndex;
    private int tmpSurahIndex;
    private int tmpJuzaaIndex;
    /**
     * Last expected word marked as said and first one not yet said; both are refreshed after every
     * diff and read by the red hints and the next-page logic.
     */
    private TokenResultBean latestCorrectTokenResultBean;
    private TokenResultBean firstErrorTokenResultBean;

    /**
     * Current selection: the surah and ayah range to recite, plus a word range used only to
     * highlight search hits.
     */
    private int cAyahFromIndex;
    private int cAyahToIndex;
    private int cTokenFromIndex;
    private int cTokenToIndex;
    private ArrayList<TokenBean> tokensList;
    /**
     * Counts partial results that repeat earlier text or add no words; at 3 an empty comparison
     * still goes through the diff.
     */
    private int countRepeatResult;

    private boolean isPausePlayer;
    private boolean isDisableButton;
    private boolean isLandscape;
    private boolean isKnocking;
    /**
     * Cleared whenever results arrive or sessions change; onSensorChanged reads it together with
     * timeOutNotRespondingRunning.
     */
    private boolean isSensor;
    /**
     * Set by forceStop and cleared by StartRecognizer; most callbacks and timers check it so
     * events arriving after a stop are ignored.
     */
    private boolean isForceStop;

    /**
     * Created once in initialComponents; forceStop and startRecognizerNextPage stop it.
     */
    private MP3Player mPlayer;
    private boolean isMp3Plying;
    private boolean isMp3Pause;
    /**
     * True from applayInitMp3 until playback ends, fails or the state is reset; while it is set,
     * applayInitMp3 does not run again.
     */
    private boolean isPrepareMp3Plying;

    /**
     * Partial result count and accumulated text for the session; PartialRecognizer clears the text
     * once the count passes 10.
     */
    private int totalFinalResultCount;
    private String totalFinalResult;

    private int actualAyahIndex;
    private int cPageIndex;
    private int cJuzaaIndex;
    private int cSurahIndex;

    /**
     * Range of the surah that follows the current one on the page, and of the one after that;
     * showPage fills them and startRecognizerNextPage switches to them.
     */
    private int nextAyahFromIndex;
    private int nextAyahToIndex;
    private int nextNAyahFromIndex;
    private int nextNAyahToIndex;
    /**
     * First surah found on the page, or the requested one, and its ayah range, gathered while
     * showPage walks the words.
     */
    private int autoAyahFromIndex;
    private int autoAyahToIndex;
    private int nextSurahIndex;
    private int nextNSurahIndex;

    private int autoSurahIndex;
    /**
     * Stamped when recognition starts or resumes; only logged with each partial result.
     */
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
    /**
     * Swipe detector fed from dispatchTouchEvent.
     */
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
    /**
     * Expected words for the current session with their said and error marks; resetDiffVariables
     * rebuilds it and each diff replaces it.
     */
    private TokenResultDiffBean verses;

    /**
     * Verse records of the displayed page only, filtered in showPage; getVerses reads them.
     */
    private ArrayList<QuranBean> quranBeans;
    private Bitmap quranBackground;
    private RelativeLayout mainLayoutQuranPage;
    /**
     * One entry per word in page order, holding the view, its black bitmap and its TokenBean;
     * hint, reveal and result code map results back to views through it.
     */
    private ArrayList<TokenImageView> tokenImageViews;
    /**
     * Selects verses by touch; tracking is switched off while recognition runs and back on when it
     * stops.
     */
    private TouchTokenFilter touchTokenFilter;

    private RelativeLayout mianLayoutNavigationBarTwo;
    private AppCompatImageView playBtn;
    private AppCompatImageView stopBtn;
    private AppCompatImageButton bookmarkBtn;
    private AppCompatImageButton tutorialBtnActionBar;

    private AppCompatImageView resumeBtn;

    /**
     * Forced to false in initialComponents.
     */
    private boolean isReciterVoice;

    /**
     * True from QuranPageThread.onPreExecute until zoomInScale or reZoomInScale finishes or
     * goToFirstPage gives up; startRecognizerNextPage waits on it and isRunningService reports it.
     */
    private boolean isLoadingPage;

    //Recognizer PocketSpeech
    private Recognizer currentRecognizerObj;
    private RecognizerTypes recognizerTypes;
    private String reciterId;
    /**
     * Consecutive empty partial results; PartialRecognizer restarts the session after more than 3.
     */
    private int pocketErrorCount;

    private PostAskAlert postAskAlert;

    private UpgradeAskAlert upgradeAskAlert;

    private ShareAskAlert shareAskAlert;

    private WaitingDialog wDialog;

    private boolean showVerse;

    /**
     * Word hint timer; StartHintAlphaTokens replaces it and CancelHintAlphaTokens cancels it.
     */
    private CountDownTimer timerHintAlphaTokens;
    /**
     * Pending delayed start of the hint timer, kept so CancelHintAlphaTokens can remove it before
     * it fires.
     */
    private Runnable hintAlphaTokensStarter;
    private QuranPageThread quranPageThread;

    private UserBean userBean = new UserBean();

    private String userId;

    /**
     * Stalls allowed before the first missing word is revealed. With 1, the first stall over 2
     * seconds both prepares the hint and reveals the word.
     */
    private int shakeAllowCount = 1;
    /**
     * Restarted with every processed result; when it runs out, the next word is revealed through
     * forceRedToken().
     */
    private CountDownTimer timeOutNotResponding;
    private CountDownTimer timeOutFinalResult;
    private CountDownTimer timeOutRecitationDuration;
    /**
     * True while the not-responding timer runs.
     */
    private boolean timeOutNotRespondingRunning;
    /**
     * Number of expected words accepted so far; more than 3 enables the share and rating prompts
     * on stop.
     */
    private int latestResultIndex;
    /**
     * Serial worker for fixPartialResult, created in onCreate.
     */
    private HandlerThread partialResultThread;
    private Handler partialResultHandler;

    /**
     * Recognizer error count; init_speechkit, the play button, resetDiffVariables and both restart
     * paths in onErrorRecognizer set it back to 0.
     */
    int _errRecognizer = 0;

    private void initialComponents()
    {


        FrameLayout statusLayout = (FrameLayout)findViewById(R.id.statusBarTasmeeActivity);
        // setBackground exists only from API 16, so older devices use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < 16)
            statusLayout.setBackgroundDrawable(ContextCompat.getDrawable(context,R.drawable.gradient_upper_bar_brown));
        else
            statusLayout.setBackground(ContextCompat.getDrawable(context,R.drawable.gradient_upper_bar_brown));


        mainTitle = (AppCompatTextView)findViewById(R.id.titleStatusBar2);

        bookmarkBtn = (AppCompatImageButton) findViewById(R.id.btn1StatusBar2);
        tutorialBtnActionBar = (AppCompatImageButton) findViewById(R.id.btn2StatusBar2);
        drawerLayout = (DrawerLayout)findViewById(R.id.drawerLayoutTasmeeActivity);
        mainLayoutQuranPage = (RelativeLayout)findViewById(R.id.mainLayoutQuranPageInclude);

        // =========================================== //
        // Navigation bar
        // =========================================== //
        tutorialBtnActionBar.setVisibility(View.GONE);

        mianLayoutNavigationBarOne = (RelativeLayout)findViewById(R.id.navigationBarOneTasmeeActivity);
        menuLayout = (LinearLayoutCompat)findViewById(R.id.menuLayoutTasmeeNavigationBarInclude);
        menuBtn = (AppCompatImageView)findViewById(R.id.menuBtnTasmeeNavigationBarInclude);
        playBtn = (AppCompatImageView)findViewById(R.id.micBtnTasmeeNavigationBarInclude);


        pageLabelTasmeeNav = (AppCompatTextView)findViewById(R.id.pageLabelTasmeeNavigationBarInclude);
        juzaaLabelTasmeeNav = (AppCompatTextView)findViewById(R.id.juzaaLabelTasmeeNavigationBarInclude);
        surahLableTasmeeNav = (AppCompatTextView)findViewById(R.id.surahLableTasmeeNavigationBarInclude);


        mianLayoutNavigationBarTwo = (RelativeLayout)findViewById(R.id.navigationBarTwoTasmeeActivity);

        stopBtn = (AppCompatImageView)findViewById(R.id.stopBtnTasmeeNavigationBarInclude);
        resumeBtn = (AppCompatImageView)findViewById(R.id.resumeBtnTasmeeNavigationBarInclude);
        helpBtn = (AppCompatImageView)findViewById(R.id.helpBtnTasmeeNavigationBarInclude);

        // Starts with the idle bar showing the mic; the recitation bar appears when a session
        // starts.
        showBarDownOne();

        mainTitle.setTypeface(mFont);
        mainTitle.setText(resources.getString(R.string.tasmee_deep));


        if (android.os.Build.VERSION.SDK_INT >= 17)
            pageLabelTasmeeNav.setTextLocale(Locale.US);

        pageLabelTasmeeNav.setTypeface(Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ENGLISH));
        juzaaLabelTasmeeNav.setTypeface(mFont);
        surahLableTasmeeNav.setTypeface(mFont);

        // Lock nav bar swipe
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // =========================================== //
        bookmarkBtn.setImageResource(R.mipmap.ic_bookmark_green);
        // Adds the index fragment, which reports page picks through onStopTrackingNavigatePage.
        initialNavigateFragment();


        // Touch filters, player, waiting dialog and continuous recognizer settings are built once
        // here and reused for every page and session.
        detector = new TouchScreenFilter(this,this);
        touchTokenFilter = new TouchTokenFilter(activity);
        mPlayer = new MP3Player(activity);
        wDialog = new WaitingDialog(this,resources);
        recognizerTypes = new RecognizerTypes();
        recognizerTypes.setContinuous(true);


        upgradeAskAlert = new UpgradeAskAlert(this);
        shareAskAlert = new ShareAskAlert(activity);
        postAskAlert = new PostAskAlert(activity);


        // The hint button starts hidden.
        lightBulbBtnVisibility(false);

        // Knocking and reciter voice are read from preferences and then set to false, so in this
        // screen applayPlayMp3 returns at once, applayInitMp3 loads no audio and the stall hints
        // do not knock.
        activity.isKnocking = new SharedPreferencesIO(context).isKnockingTasmee();
        activity.isKnocking = false;
        activity.isReciterVoice = new SharedPreferencesIO(context).isReciterVoiceTasmee();
        activity.isReciterVoice = false;

        // When on, finishing the last word of the selection continues on the next surah or page
        // instead of stopping.
        activity.isAutoPageFlip = new SharedPreferencesIO(context).isAutoPageFlipTasmee();

        Log.e("###DEEP", "-Get SharedPreferencesIO_TMP");


        if(bundle != null)
        {
            // An activity number outside the four allowed callers sends the user to the logo
            // screen, though the rest of this method still runs.
            int activityNumber = bundle.getInt(SysConstants.EXTRA_ACTIVITY_NUMBER);
            int actionType = bundle.getInt(SysConstants.EXTRA_ACTION_TYPE);

            if(activityNumber != SysConstants.ACTIVITY_MODE_ID &&
                    activityNumber != SysConstants.ACTIVITY_REGISTER_ID &&
                    activityNumber != SysConstants.ACTIVITY_SEARCH_MODE_ID &&
                    activityNumber != SysConstants.ACTIVITY_TASMEE_POCKET_OFFLINE_MODE_ID)
            {
                (new GOTO()).logo(activity,context);
            }

            // Normal and register starts resume the saved position, bookmark starts use the saved
            // bookmark, cloud starts take only the page, and search starts take page, surah, ayah
            // range and word range; any other action type goes to the logo screen.
            if(actionType == SysConstants.ACTION_MODE_NORMAL_TYPE)
            {
                activity.cPageIndex = new SharedPreferencesIO(context).getPageIndex(activity.activityMoedId);
                activity.cSurahIndex = new SharedPreferencesIO(context).getSurahIndex(activity.activityMoedId);
                activity.cJuzaaIndex = new SharedPreferencesIO(context).getJuzaaIndex(activity.activityMoedId);
            }
            else if(actionType == SysConstants.ACTION_MODE_BOOKMARK_TYPE)
            {
                activity.cPageIndex = new SharedPreferencesIO(context).getBookmarkPageIndex(activity.activityMoedId);
                activity.cSurahIndex = new SharedPreferencesIO(context).getBookmarkSurahIndex(activity.activityMoedId);
                activity.cJuzaaIndex = new SharedPreferencesIO(context).getBookmarkJuzaaIndex(activity.activityMoedId);
            }
            else if(actionType == SysConstants.ACTION_REGISTER_TYPE)
            {
                activity.cPageIndex = new SharedPreferencesIO(context).getPageIndex(activity.activityMoedId);
                activity.cSurahIndex = new SharedPreferencesIO(context).getSurahIndex(activity.activityMoedId);
                activity.cJuzaaIndex = new SharedPreferencesIO(context).getJuzaaIndex(activity.activityMoedId);
            }
            else if(actionType == SysConstants.ACTION_CLOUD_TYPE) // Cloud
            {
                // Surah and juzaa keep their default 0, so showPage derives them from the page's
                // first word and the juzaa table.
                activity.cPageIndex = bundle.getInt(SysConstants.EXTRA_PAGE_INDEX);


                toPrint("ACTION_CLOUD_TYPE");
            }
            else if (actionType == SysConstants.ACTION_SEARCH_TYPE) // Search
            {
                // Play stays disabled until colorizeSearchToknesList re-enables it 8 seconds after
                // the page is shown, when the search carries a word range.
                playBtn.setEnabled(false);
                playBtn.setClickable(true);

                activity.cPageIndex = bundle.getInt(SysConstants.EXTRA_PAGE_INDEX);
                activity.cSurahIndex = bundle.getInt(SysConstants.EXTRA_SURAH_INDEX);
                activity.cAyahFromIndex = bundle.getInt(SysConstants.EXTRA_AYAH_FROM_INDEX);
                activity.cAyahToIndex = bundle.getInt(SysConstants.EXTRA_AYAH_TO_INDEX);
                activity.cTokenFromIndex = bundle.getInt(SysConstants.EXTRA_TOKEN_FROM_INDEX);
                activity.cTokenToIndex = bundle.getInt(SysConstants.EXTRA_TOKEN_TO_INDEX);

                toPrint("ACTION_SEARCH_TYPE");
            }
            else
                (new GOTO()).logo(activity,context);
        }
        else{
            (new GOTO()).logo(activity,context);
        }


        /////
        Log.e("###DEEP","-Get pageIndex: "+cPageIndex + " surahIndex: "+cSurahIndex+ " juzaaIndex: "+cJuzaaIndex);
        /////


        //// Reset
        activity.autoSurahIndex  = 0;
        activity.autoAyahFromIndex = 0;
        activity.autoAyahToIndex = 0;
        ////

        pageLabelTasmeeNav.setText("");
        juzaaLabelTasmeeNav.setText("");
        surahLableTasmeeNav.setText("");

        /// Navigate index set
        updateNavigateFragmentIndex(activity.cPageIndex,activity.cSurahIndex,activity.cJuzaaIndex);
        ///

        changePage(activity.cPageIndex);

    }

    //SetActions
    private void setActions()
    {

        // Ignored until page, juzaa and surah are all known; the stored position is per mode, so
        // one bookmark exists per mode.
        bookmarkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(activity.cPageIndex == 0 || activity.cJuzaaIndex == 0 || activity.cSurahIndex == 0)
                    return;

                // Tapping on the bookmarked page clears the bookmark to zeros; tapping on any
                // other page moves the bookmark here. A white icon marks the bookmarked page,
                // matching showPage.
                if(activity.cPageIndex == new SharedPreferencesIO(context).getBookmarkPageIndex(activity.activityMoedId))
                {
                    bookmarkBtn.setImageResource(R.mipmap.ic_bookmark_green);

                    // Clear bookmark indexes
                    new SharedPreferencesIO(context).setBookmarkPageIndex(0,activity.activityMoedId);
                    new SharedPreferencesIO(context).setBookmarkJuzaaIndex(0,activity.activityMoedId);
                    new SharedPreferencesIO(context).setBookmarkSurahIndex(0,activity.activityMoedId);
                }
                else
                {
                    bookmarkBtn.setImageResource(R.mipmap.ic_bookmark_white);

                    // Save bookmark indexes
                    new SharedPreferencesIO(context).setBookmarkPageIndex(activity.cPageIndex,activity.activityMoedId);
                    new SharedPreferencesIO(context).setBookmarkJuzaaIndex(activity.cJuzaaIndex,activity.activityMoedId);
                    new SharedPreferencesIO(context).setBookmarkSurahIndex(activity.cSurahIndex,activity.activityMoedId);


                    // Report the bookmark action
                    new AppAnalytics().sendCurrentAction(activity,context,"Tasmee.Deep","Btn 'Bookmark'",
                            "page: "+activity.cPageIndex + " surah: "+activity.cSurahIndex);

                }

            }
        });

        menuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // The index drawer opens only when no page load, recitation, playback or pause is
                // in progress.
                if(! isRunningService())
                    drawerMenu();
            }
        });
        menuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(! isRunningService())
                    drawerMenu();
            }
        });


        pageLabelTasmeeNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(! isRunningService())
                    drawerMenu();
            }
        });

        juzaaLabelTasmeeNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(! isRunningService())
                    drawerMenu();
            }
        });

        surahLableTasmeeNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(! isRunningService())
                    drawerMenu();
            }
        });


        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Log.e("@playBtn","setOnClickListener");

                Log.e("@setOnClickListener","Play & stop " +
                        " isForceStop: "+isForceStop +"   isRecognizing: "+isRecognizing +"  isMp3Plying: "
                        +isMp3Plying+ "  isPauseRecognizing: "+ isPauseRecognizing
                  );


                // Start path: forceStop clears leftovers and sets isForceStop back to true, which
                // stays set until StartRecognizer clears it; startDownloadHMM then decides whether
                // the session actually starts.
                if(! isRunningService()) // Play
                {
                    activity.isForceStop = false;
                    activity._errRecognizer = 0;
                    forceStop();
                    startDownloadHMM();

                }

                else // Stop
                {
                    // Stop path: play is disabled for 3 seconds while the session stops, so a new
                    // start cannot overlap it.
                    playBtn.setEnabled(false);
                    playBtn.setClickable(false);
                    // Save current result
                    saveCloudResult();
                    forceStop();
                    // Re-enable playBtn after a delay
                    playBtn.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playBtn.setEnabled(true);
                            playBtn.setClickable(true);
                        }
                    },3000);

                }

            }
        });

        stopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("@stopBtn","setOnClickListener");
                // The prompts below read latestResultIndex before forceStop, whose
                // resetDiffVariables sets it to 0; the share prompt takes priority, and the rating
                // prompt shows only if it has never been answered.
                playBtn.setEnabled(false);
                playBtn.setClickable(false);

                // if recognized, then share post
                if(activity.latestResultIndex > 3 && !new SharedPreferencesIO(context).isDoNotShowPostFacebook())
                    postAskAlert.show(activity,resources,resources.getString(R.string.share_with_friends),true);

                // if recognized, then display rating
                else if(activity.latestResultIndex > 3 && !new SharedPreferencesIO(context).isLikeThisMode(activityMoedId))
                    showIsLikeModeAlert();


                // Stop
                forceStop();
                // Re-enable playBtn after a delay
                playBtn.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playBtn.setEnabled(true);
                        playBtn.setClickable(true);
                    }
                },3000);

            }
        });

        // Four cases, checked in order: audio playing is paused along with recognition, paused
        // audio resumes, paused recognition resumes, and otherwise recognition is paused. The icon
        // shows pause while something runs and resume while paused.
        resumeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Stop playing

                if( activity.mPlayer != null && activity.isMp3Plying && ! activity.isMp3Pause)
                {
                    activity.mPlayer.pause();
                    resumeBtnSetIcon(false);
                    pauseService();
                }

                // Start playing again
                else if(activity.mPlayer != null && activity.isMp3Pause == true)
                {
                    activity.mPlayer.resume();
                    resumeBtnSetIcon(true);
                }
                else if(activity.isPauseRecognizing == true)
                {
                    resumeBtnSetIcon(true);
                    resumeService();
                }
                else
                {
                    resumeBtnSetIcon(false);
                    pauseService();
                }

            }
        });

        helpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("@","FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF");
                // Reveals the next expected word on demand.
                forceRedToken();
            }
        });

    }


    /**
     * Treats a page load, an active or paused recognition session and audio playback as running;
     * navigation, drawer and swipes are refused meanwhile.
     */
    public boolean isRunningService()
    {
        if(activity.isLoadingPage || activity.isRecognizing  || activity.isMp3Plying || activity.isPauseRecognizing)
            return true;
        return false;

    }

    /**
     * Posts to the page view because callers include worker threads; the cast enlarges the text
     * where Toast.getView returns a LinearLayout, and where it returns something else or null the
     * exception is swallowed and a default toast shows.
     */
    public void showMsg(final String msg,final boolean isLongDuration)
    {
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                int length = Toast.LENGTH_SHORT;
                if(isLongDuration)
                    length = Toast.LENGTH_LONG;

                Toast toast = Toast.makeText(context,msg,length);
                toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                try
                {
                    LinearLayout layout = (LinearLayout) toast.getView();
                    TextView toastTV = (TextView) layout.getChildAt(0);

                    toastTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.xlarge_font_size));
                }
                catch (OutOfMemoryError ex){}
                catch (Exception ex1){}


                toast.show();
            }
        });

    }

    //Show message
    public void showRedMsg(String msg) {
        // Same as showMsg with short duration and red text; used to show the word the reader
        // should say next.
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(NewTasmeeDeepActivity.context, msg, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                try {
                    TextView v = (TextView) ((LinearLayout) toast.getView()).getChildAt(0);
                    v.setTextSize(TypedValue.COMPLEX_UNIT_PX, NewTasmeeDeepActivity.context.getResources().getDimension(R.dimen.xlarge_font_size));
                    v.setTextColor(NewTasmeeDeepActivity.resources.getColor(R.color.red));
                } catch (OutOfMemoryError e) {
                } catch (Exception e) {
                }
                toast.show();
            }
        });
    }

    /**
     * Starts a background thread that re-shows the toast every second with the latest
     * totalFinalResult for as long as isInitialRecognizer stays true; that thread holds the
     * activity's monitor while it runs.
     */
    public void showResultMsg() {
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                final Toast toast = Toast.makeText(NewTasmeeDeepActivity.context, NewTasmeeDeepActivity.this.activity.totalFinalResult, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                try {
                    LinearLayout lay = (LinearLayout) toast.getView();
                    TextView v = (TextView) lay.getChildAt(0);
                    v.setTextSize(TypedValue.COMPLEX_UNIT_PX, NewTasmeeDeepActivity.context.getResources().getDimension(R.dimen.xlarge_font_size));
                    v.setTextColor(NewTasmeeDeepActivity.resources.getColor(R.color.black));
                    lay.setBackgroundColor(NewTasmeeDeepActivity.resources.getColor(R.color.transparent));
                    Thread t = new Thread() {
                        public void run() {
                            synchronized (NewTasmeeDeepActivity.this.activity) {
                                Looper.prepare();
                                while (NewTasmeeDeepActivity.this.activity.isInitialRecognizer) {
                                    mainLayoutQuranPage.post(new Runnable() {
                                        public void run() {
                                            toast.setText(NewTasmeeDeepActivity.this.activity.totalFinalResult);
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
                    t.start();
                } catch (OutOfMemoryError e) {
                } catch (Exception e) {
                }
            }
        });
    }

    //Drawer Menu
    private void drawerMenu() {
        AppAnalytics appAnalytics = new AppAnalytics();
        appAnalytics.sendCurrentAction(activity, context, "Tasmee.Deep", "Btn 'Fahres'");
        // The drawer is locked closed in initialComponents, so swipes turn pages and only these
        // buttons open it; openDrawer still works on a locked drawer.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            drawerLayout.openDrawer(Gravity.START);
        }
    }

    //Initial index fragments
    private void initialNavigateFragment() {
        getSupportFragmentManager();
        // Uses the platform FragmentManager, so IndexFragment is added as an android.app fragment;
        // setActivity hands it the mode id and this listener.
        FragmentTransaction ft = getFragmentManager().beginTransaction();

        indexFragment = new IndexFragment();
        indexFragment.setActivity(activity.activityMoedId, this);
        ft.add(R.id.mainLayoutIndexFragment, indexFragment);
        ft.commit();
    }

    /**
     * The second argument receives the surah index at every call in this class.
     */
    private void updateNavigateFragmentIndex(int tmpPageIndex, int tmpAyahIndex, int tmpJuzaaIndex) {
        if (indexFragment != null) {
            indexFragment.updateIndex(tmpPageIndex, tmpAyahIndex, tmpJuzaaIndex);
        }
    }

    //Stop Tracking Navigate Page
    @Override
    public void onStopTrackingNavigatePage(int pageIndex, int surahIndex, int juzaaIndex) {
        Log.e("###DEEP", "--onStopTrackingNavigatePage >> pageIndex: " + pageIndex + " surahIndex: " + surahIndex + " juzaaIndex: " + juzaaIndex);
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        }
        // Picks that repeat the current page and surah only close the drawer; otherwise the
        // selection, search range and auto range are cleared, the position is saved and the page
        // loads.
        if (activity.cPageIndex != pageIndex || activity.cSurahIndex != surahIndex) {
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
    }

    /**
     * Cancels any load still running, so the older task's onPostExecute never runs and only the
     * newest page is drawn; the thread pool executor lets the new task start without queuing
     * behind it.
     */
    private void changePage(final int pageIndex) {
        Log.e("###DEEP", "-changePage pageIndex:" + pageIndex);
        if (quranPageThread != null) {
            quranPageThread.cancel(true);
        }
        Integer.parseInt(getResources().getString(R.string.default_server_port));
        // Resets the recognizer error counter for the new page.
        init_speechkit();

        quranPageThread = new QuranPageThread(NewTasmeeDeepActivity.context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            quranPageThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(pageIndex));
        } else {
            quranPageThread.execute(String.valueOf(pageIndex));
        }
    }

    /**
     * Runs on the UI thread via post. Builds one image view per word, flags search hits, works out
     * which surahs and ayah ranges the page holds, then hands the new container to zoomInScale and
     * prepares the expected words for the selection.
     */
    @SuppressWarnings("deprecation")
    private void showPage(final int tmpPageIndex, final ArrayList<TokenBean> tmpTokensList, final Bitmap tmpBackgroundBitmap) {
        mainLayoutQuranPage.post(new Runnable() {
            public void run() {
                synchronized (this) {
                    // Cleared so the loop below recomputes the current, next and following surah
                    // ranges from this page alone.
                    NewTasmeeDeepActivity.this.activity.autoSurahIndex = 0;
                    NewTasmeeDeepActivity.this.activity.autoAyahFromIndex = 0;
                    NewTasmeeDeepActivity.this.activity.autoAyahToIndex = 0;
                    NewTasmeeDeepActivity.this.activity.latestAcceptedAyahFromIndex = 0;

                    NewTasmeeDeepActivity.this.activity.nextSurahIndex = 0;
                    NewTasmeeDeepActivity.this.activity.nextAyahFromIndex = 0;
                    NewTasmeeDeepActivity.this.activity.nextAyahToIndex = 0;

                    NewTasmeeDeepActivity.this.activity.nextNSurahIndex = 0;
                    NewTasmeeDeepActivity.this.activity.nextNAyahFromIndex = 0;
                    NewTasmeeDeepActivity.this.activity.nextNAyahToIndex = 0;

                    // Kept for startRecognizerNextPage, which checks the page's last word.
                    NewTasmeeDeepActivity.this.activity.tokensList = tmpTokensList;
                    //clear all views
                    if (mainLayoutQuranPage != null) {
                        if (mainLayoutQuranPage.getChildCount() > 0) {
                            mainLayoutQuranPage.removeAllViews();
                        }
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

                    // Touch selection is off while views are replaced; trackingTokens re-enables
                    // it at the end.
                    touchTokenFilter.setTracking(false);

                    //Play Slide..
                    ImageProcessing imageProcessing = new ImageProcessing();
                    SoundUtil sndUtil = new SoundUtil();
                    // Plays the page flip sound each time a page is drawn, auto flips included.
                    sndUtil.pageFlip(NewTasmeeDeepActivity.context);

                    // Words go into a fresh container that replaces imageTokens only once it is
                    // complete.
                    RelativeLayout imageTokens = new RelativeLayout(NewTasmeeDeepActivity.this.activity);
                    NewTasmeeDeepActivity.this.activity.tokenImageViews = new ArrayList<>();
                    for (int i = 0; i < tmpTokensList.size(); i++) {
                        TokenBean tokenBean = (TokenBean) tmpTokensList.get(i);
                        // Each word image is decoded from its stored data and recolored black
                        // before it is shown.
                        Bitmap newbitmap = imageProcessing.toImage(tokenBean.getImageData());
                        //Color token image..
                        Bitmap bitmap = new ColorizeTokens().bitmapBlack(newbitmap);

                        // Search hit rule: same surah, ayah equal to either end of the search
                        // range, and word index within the word range. Example: surah 2, ayahs 5
                        // to 5, words 3 to 4 flags words 3 and 4 of ayah 5 only.
                        if (tokenBean.getSurahIndex() == NewTasmeeDeepActivity.this.activity.cSurahIndex && ((tokenBean.getAyahIndex() == NewTasmeeDeepActivity.this.activity.cAyahFromIndex || tokenBean.getAyahIndex() == NewTasmeeDeepActivity.this.activity.cAyahToIndex) && NewTasmeeDeepActivity.this.activity.cTokenFromIndex <= tokenBean.getTokenIndex() && tokenBean.getTokenIndex() <= NewTasmeeDeepActivity.this.activity.cTokenToIndex)) {
                            tokenBean.setSearchToken(true);
                        }
                        AppCompatImageView imgToken = new AppCompatImageView(NewTasmeeDeepActivity.this.activity);
                        // Tag format is surah_ayah_word.
                        imgToken.setTag(tokenBean.getSurahIndex() + "_" + tokenBean.getAyahIndex() + "_" + tokenBean.getTokenIndex());

                        //--Fix Position Top token
                        if (i == 0) {
                            // When the first word starts more than 100 pixels down, an empty view
                            // the size of that word is added at the top edge; on pages 1 and 2 it
                            // is shifted right by a size-specific offset.
                            if (tokenBean.getTop() > 100) {
                                NewTasmeeDeepActivity.this.fixPositionTopToken(bitmap, imageTokens, NewTasmeeDeepActivity.this.activity.cPageIndex);
                            }
                        }
                        //--

                        imgToken.setImageBitmap(bitmap);
                        // Words on a page reached by auto flip start invisible and are revealed as
                        // recitation proceeds.
                        if (NewTasmeeDeepActivity.this.activity.isNextPage) {
                            imgToken.setAlpha(0.0f);
                        } else {
                            imgToken.setAlpha(0.99f);
                        }
                        // Each word sits at its stored left and top in unscaled page coordinates.
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
                        params.leftMargin = tokenBean.getLeft();
                        params.topMargin = tokenBean.getTop();
                        imageTokens.addView(imgToken, params);
                        // The first word of the requested surah, or of any surah when none is
                        // requested, starts the auto range. Example: a page holding surah 2 ayahs
                        // 5 to 16 then surah 3 ayahs 1 to 4, with no surah requested, gives auto
                        // surah 2 with ayahs 5 to 16 and next surah 3 with ayahs 1 to 4.
                        if (((NewTasmeeDeepActivity.this.activity.cSurahIndex != 0 && NewTasmeeDeepActivity.this.activity.cSurahIndex == tokenBean.getSurahIndex() && NewTasmeeDeepActivity.this.activity.autoSurahIndex == 0) || (NewTasmeeDeepActivity.this.activity.cSurahIndex == 0 && NewTasmeeDeepActivity.this.activity.autoSurahIndex == 0))) {
                            NewTasmeeDeepActivity.this.activity.cSurahIndex = tokenBean.getSurahIndex();
                            NewTasmeeDeepActivity.this.activity.autoSurahIndex = tokenBean.getSurahIndex();
                            NewTasmeeDeepActivity.this.activity.autoAyahFromIndex = tokenBean.getAyahIndex();
                            NewTasmeeDeepActivity.this.activity.autoAyahToIndex = tokenBean.getAyahIndex();
                        }
                        // Each later word of the same surah pushes the range end to its ayah, so
                        // the end becomes that surah's last ayah on the page.
                        if (NewTasmeeDeepActivity.this.activity.autoSurahIndex != 0 && NewTasmeeDeepActivity.this.activity.autoSurahIndex == tokenBean.getSurahIndex()) {
                            NewTasmeeDeepActivity.this.activity.autoAyahToIndex = tokenBean.getAyahIndex();
                        }

                        //Next Surah
                        if (NewTasmeeDeepActivity.this.autoSurahIndex != 0 && NewTasmeeDeepActivity.this.nextSurahIndex == 0 && NewTasmeeDeepActivity.this.autoSurahIndex != tokenBean.getSurahIndex()) {
                            NewTasmeeDeepActivity.this.nextSurahIndex = tokenBean.getSurahIndex();
                            NewTasmeeDeepActivity.this.nextAyahFromIndex = tokenBean.getAyahIndex();
                            NewTasmeeDeepActivity.this.nextAyahToIndex = tokenBean.getAyahIndex();
                        }
                        if (NewTasmeeDeepActivity.this.autoSurahIndex != 0 && NewTasmeeDeepActivity.this.nextSurahIndex != 0 && NewTasmeeDeepActivity.this.nextSurahIndex == tokenBean.getSurahIndex()) {
                            NewTasmeeDeepActivity.this.nextAyahToIndex = tokenBean.getAyahIndex();
                        }

                        //Next N Surah
                        if (NewTasmeeDeepActivity.this.autoSurahIndex != 0 && NewTasmeeDeepActivity.this.nextSurahIndex != 0 && NewTasmeeDeepActivity.this.autoSurahIndex != tokenBean.getSurahIndex() && NewTasmeeDeepActivity.this.nextSurahIndex != tokenBean.getSurahIndex() && NewTasmeeDeepActivity.this.nextNSurahIndex == 0) {
                            NewTasmeeDeepActivity.this.nextNSurahIndex = tokenBean.getSurahIndex();
                            NewTasmeeDeepActivity.this.nextNAyahFromIndex = tokenBean.getAyahIndex();
                            NewTasmeeDeepActivity.this.nextNAyahToIndex = tokenBean.getAyahIndex();
                        }
                        if (NewTasmeeDeepActivity.this.autoSurahIndex != 0 && NewTasmeeDeepActivity.this.nextSurahIndex != 0 && NewTasmeeDeepActivity.this.nextNSurahIndex != 0 && NewTasmeeDeepActivity.this.nextNSurahIndex == tokenBean.getSurahIndex()) {
                            NewTasmeeDeepActivity.this.nextNAyahToIndex = tokenBean.getAyahIndex();
                        }
                        //--Fix Position Bottom token
                        if (tmpTokensList.size() - 1 == i) {
                            if (SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && tokenBean.getTop() < 530 || SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && tokenBean.getTop() < 710) {
                                NewTasmeeDeepActivity.this.fixPositionButtomToken(bitmap, imageTokens, NewTasmeeDeepActivity.this.activity.cPageIndex, tokenBean);
                            }
                        }
                        //--

                        TokenImageView tImageView = new TokenImageView();
                        tImageView.setBitmap(bitmap);
                        tImageView.setImageView(imgToken);
                        tImageView.setTokenBean(tokenBean);
                        NewTasmeeDeepActivity.this.activity.tokenImageViews.add(tImageView);
                    }
                    // Cleared once used so a later manual page change shows all words.
                    NewTasmeeDeepActivity.this.activity.isNextPage = false;
                    NewTasmeeDeepActivity.this.activity.quranBackground = tmpBackgroundBitmap;
                    NewTasmeeDeepActivity.this.activity.imageTokens = imageTokens;

                    NewTasmeeDeepActivity.this.activity.cPageIndex = tmpPageIndex;
                    // zoomInScale posts its work, so the assignments below run before it measures
                    // and attaches imageTokens.
                    NewTasmeeDeepActivity.this.zoomInScale();
                    // The page's auto range becomes the selection to recite, and the next session
                    // starts from its first ayah.
                    NewTasmeeDeepActivity.this.activity.cSurahIndex = NewTasmeeDeepActivity.this.activity.autoSurahIndex;
                    NewTasmeeDeepActivity.this.activity.cAyahFromIndex = NewTasmeeDeepActivity.this.activity.autoAyahFromIndex;
                    NewTasmeeDeepActivity.this.activity.cAyahToIndex = NewTasmeeDeepActivity.this.activity.autoAyahToIndex;
                    NewTasmeeDeepActivity.this.activity.latestAcceptedAyahFromIndex = NewTasmeeDeepActivity.this.activity.cAyahFromIndex;
                    NewTasmeeDeepActivity.this.activity.selectSurahIndex = 0;

                    //Bookmark image
                    SharedPreferencesIO sharedPreferencesIO = new SharedPreferencesIO(NewTasmeeDeepActivity.context);
                    int bookmarkPageIndex = sharedPreferencesIO.getBookmarkPageIndex(NewTasmeeDeepActivity.this.activity.activityMoedId);
                    if (NewTasmeeDeepActivity.this.cPageIndex == bookmarkPageIndex) {
                        NewTasmeeDeepActivity.this.bookmarkBtn.setImageResource(R.mipmap.ic_bookmark_white);
                    } else {
                        NewTasmeeDeepActivity.this.bookmarkBtn.setImageResource(R.mipmap.ic_bookmark_green);
                    }
                    // A page reached by swiping has juzaa 0; it is taken from the juzaa whose page
                    // range contains this page, and if two ranges share the page the later entry
                    // wins because the loop does not stop.
                    if (NewTasmeeDeepActivity.this.activity.cJuzaaIndex == 0) {
                        for (JuzaaBean juzaaBean : TempDataBase.getJuzaaBeans()) {
                            if (NewTasmeeDeepActivity.this.activity.cPageIndex >= juzaaBean.getStartIndex() && NewTasmeeDeepActivity.this.activity.cPageIndex <= juzaaBean.getEndIndex()) {
                                NewTasmeeDeepActivity.this.activity.cJuzaaIndex = Integer.parseInt("" + juzaaBean.getJuzaaNumber());
                            }
                        }
                    }
                    // Only this page's verses are kept, so getVerses builds words solely for
                    // verses on screen.
                    NewTasmeeDeepActivity.this.activity.quranBeans = new ArrayList<>();
                    if (TempDataBase.getQuranBeans() != null && TempDataBase.getQuranBeans().size() > 0) {
                        for (QuranBean quranBean : TempDataBase.getQuranBeans()) {
                            if (quranBean.getPageId() == tmpPageIndex) {
                                NewTasmeeDeepActivity.this.quranBeans.add(quranBean);
                            }
                        }
                    }
                    updateSharedPreferencesIOSurah(NewTasmeeDeepActivity.this.activity.cPageIndex, NewTasmeeDeepActivity.this.activity.cSurahIndex, NewTasmeeDeepActivity.this.activity.cJuzaaIndex);

                    // Re-enables touch selection of verses over the new views.
                    NewTasmeeDeepActivity.this.touchTokenFilter.trackingTokens(NewTasmeeDeepActivity.this.activity, NewTasmeeDeepActivity.context, NewTasmeeDeepActivity.this.activity.tokenImageViews, true);
                    NewTasmeeDeepActivity.this.toPrint("0000.ShowPageDONE");
                    // Highlighting uses the flags set above; resetDiffVariables must come after
                    // the selection is set because it builds verses from it.
                    NewTasmeeDeepActivity.this.colorizeSearchToknesList();
                    NewTasmeeDeepActivity.this.resetDiffVariables();
                }
            }
        });
    }

    /**
     * The saved preference decides the order in which white and the quran_background color are
     * handed to changeColor; the result replaces quranBackground, so later calls start from the
     * recolored bitmap.
     */
    private void changeQuranBackground () {

        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {

                if (new SharedPreferencesIO(context).isQuranBackgroundWhiteApp()) {
                     activity.quranBackground = new ImageProcessing().changeColor(activity.quranBackground, ContextCompat.getColor(context, R.color.quran_background), ContextCompat.getColor(context, R.color.white));
                } else {
                    activity.quranBackground = new ImageProcessing().changeColor(activity.quranBackground, ContextCompat.getColor(context, R.color.white), ContextCompat.getColor(context, R.color.quran_background));
                }

                // setBackground exists only from API 16, so older devices use
                // setBackgroundDrawable.
                BitmapDrawable d = new BitmapDrawable(getResources(), activity.quranBackground);

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    mainLayoutQuranPage.setBackground(d);
                } else {
                    mainLayoutQuranPage.setBackgroundDrawable(new BitmapDrawable(resources, activity.quranBackground));
                }

            }
        });

    }

    /**
     * Adds an empty view below the last word. Offsets: size "570" gives 50, or 175 on pages 1 and
     * 2; "750" gives 62, or 230 on pages 1 and 2; any other size gives 0. Example: size "750",
     * page 10, last word top 600 gives a view at top 662 with the word's left margin and bitmap
     * size.
     */
    private void fixPositionButtomToken (Bitmap bitmap, RelativeLayout linearLayout, int cPageIndex, TokenBean tokenBean) {

            AppCompatImageView tokenImageView =  new AppCompatImageView(context);

            int c000 = 0;
            if (SysConstants.get_CURRENT_QURAN_SIZE().equals("570")) {
                c000 = 50;
            }
            if (SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && (cPageIndex == 1 || cPageIndex == 2)) {
                c000 = 175;
            }
            if (SysConstants.get_CURRENT_QURAN_SIZE().equals("750")) {
                c000 = 62;
            }
            if (SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && (cPageIndex == 1 || cPageIndex == 2)) {
                c000 = 230;
            }

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
            layoutParams.leftMargin = tokenBean.getLeft();
            layoutParams.topMargin = tokenBean.getTop() + c000;

            linearLayout.addView(tokenImageView, layoutParams);

    }

    /**
     * Adds an empty view at the top edge with the first word's size. Its left margin is 330 or 350
     * on pages 1 and 2 for "570", 430 or 465 for "750", and 0 on every other page.
     */
    private void fixPositionTopToken (Bitmap bitmap, RelativeLayout linearLayout, int cPageIndex) {

        AppCompatImageView tokenImageView =  new AppCompatImageView(context);

        int c000 = 0;
        if (SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && cPageIndex == 1) {
            c000 = 330;
        }
        if (SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && cPageIndex == 2) {
            c000 = 350;
        }

        if (SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && cPageIndex == 1) {
            c000 = 430;
        }
        if (SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && cPageIndex == 2) {
            c000 = 465;
        }

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
        layoutParams.leftMargin = c000;
        layoutParams.topMargin = 0;

        linearLayout.addView(tokenImageView, layoutParams);

    }



    /**
     * Two nested posts let pending layout finish so bar and drawer sizes are measured. The
     * background bitmap's size is the page's logical size, and each axis gets its own scale, so
     * proportions hold only when the available area happens to match the bitmap's.
     */
    private void zoomInScale () {

        drawerLayout.post(new Runnable() {
            @Override
            public void run() {

                mainLayoutQuranPage.post(new Runnable() {
                    @Override
                    public void run() {

                synchronized (this) {

                    // Hidden while it is rebuilt and shown again at the end.
                    activity.mainLayoutQuranPage.setVisibility(View.GONE);

                    if (mainLayoutQuranPage != null && mainLayoutQuranPage.getChildCount() > 0) {
                        mainLayoutQuranPage.removeAllViews();
                    }

                    changeQuranBackground();
                    mainLayoutQuranPage.addView(imageTokens);

                    final FrameLayout statusBarTasmeeActivity = (FrameLayout) findViewById(R.id.statusBarTasmeeActivity);
                    final RelativeLayout navigationBar = (RelativeLayout) findViewById(R.id.navigationBarTasmeeActivity);
                    
                    Log.e("###DEEP", "statusBarTasmeeActivity.getHeight: "+statusBarTasmeeActivity.getHeight());
                    Log.e("###DEEP", "navigationBarTasmeeActivity.getHeight: "+navigationBar.getHeight());

                    drawerLayout.requestLayout();
                    mainLayoutQuranPage.requestLayout();
                    imageTokens.requestLayout();

                    // Portrait example: a drawer of 1080 by 1920, bars of 300 in total and a
                    // bitmap of 600 by 900 give an available height of 1620, scaleX 1.8, scaleY
                    // 1.8 and a page of 1080 by 1620.
                    double barsHeight = (statusBarTasmeeActivity.getHeight() +  navigationBar.getHeight());

                    double screenWidth = drawerLayout.getWidth();
                    double screenHeight = drawerLayout.getHeight();

                    // A zero-sized bitmap falls back to fixed sizes so the divisions below never
                    // divide by zero.
                    double imageDisplayWidth  = activity.quranBackground.getWidth() == 0 ? SysConstants.FIX_QURAN_BACKGROUND_WIDTH() : activity.quranBackground.getWidth();
                    double imageDisplayHeight  = activity.quranBackground.getHeight() == 0 ? SysConstants.FIX_QURAN_BACKGROUND_HEIGHT() : activity.quranBackground.getHeight();

                    int paddingHeight = 0;

                    // Landscape example: a drawer of 1920 by 1080 with the same bitmap gives a
                    // proportional height of 2880 and padding 900, which is only logged; minus 300
                    // for the bars leaves 2580, so scaleX is 3.2, scaleY about 2.87, and the page
                    // extends below the screen.
                    if (screenWidth > screenHeight) {
                        activity.isLandscape = true;
                        // landscape: stretch the height to keep the page's aspect ratio
                        double newScreenHeight = screenWidth * imageDisplayHeight / imageDisplayWidth;
                        paddingHeight = (int) (newScreenHeight - screenHeight) / 2;
                        screenHeight = newScreenHeight;
                    } else {
                        activity.isLandscape = false;
                    }

                    // Bars are subtracted after the landscape stretch, so they shorten the target
                    // height in both orientations.
                    screenHeight = screenHeight - barsHeight;

                    Log.e("###DEEP", "**********************************************************");
                    Log.e("###DEEP", "screenWidth: " + screenWidth);
                    Log.e("###DEEP", "screenHeight: " + screenHeight);
                    Log.e("###DEEP", "paddingHeight: " + paddingHeight);
                    Log.e("###DEEP", "imageDisplayWidth: " + imageDisplayWidth);
                    Log.e("###DEEP", "imageDisplayHeight: " + imageDisplayHeight);


                    float scaleX = (float) ((float) screenWidth / (float) imageDisplayWidth);
                    float scaleY = (float) ((float) screenHeight / (float) imageDisplayHeight);

                    float newImageDisplayWidth = (float) ((float) imageDisplayWidth * scaleX);
                    float newImageDisplayHeight = (float) ((float) imageDisplayHeight * scaleY);

                    Log.e("###DEEP", "newImageDisplayWidth: " + newImageDisplayWidth);
                    Log.e("###DEEP", "newImageDisplayHeight: " + newImageDisplayHeight);

                    Log.e("###DEEP", "scaleX " + scaleX + "=== " + newImageDisplayWidth);
                    Log.e("###DEEP", "scaleY " + scaleY +  "=== " + newImageDisplayHeight);

                    // The container is both resized to the target size and scaled, while its
                    // children keep their unscaled word coordinates.
                    imageTokens.setScaleX(scaleX);
                    imageTokens.setScaleY(scaleY);

                    mainLayoutQuranPage.getLayoutParams().width = (int) (newImageDisplayWidth);
                    mainLayoutQuranPage.getLayoutParams().height = (int) (newImageDisplayHeight);

                    imageTokens.getLayoutParams().width = (int) (newImageDisplayWidth);
                    imageTokens.getLayoutParams().height = (int) (newImageDisplayHeight);
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) imageTokens.getLayoutParams();

                    // Centers the container within the page layout.
                    mainLayoutQuranPage.setGravity(Gravity.CENTER);
                    mainLayoutQuranPage.requestLayout();

                    imageTokens.setGravity(Gravity.CENTER);
                    imageTokens.requestLayout();
                    


                    // For size "750" only, a shrunk axis enlarges the container and pulls its
                    // margins back; example: a screen width of 1000 with scaleX below 1 adds 100
                    // to the width and moves the left margin by 25.
                    if (scaleX < 1 && SysConstants.get_CURRENT_QURAN_SIZE().equals("750")) {
                        params.width = (int) (params.width + (screenWidth / 10));
                        params.leftMargin = (int) (params.leftMargin - ((screenWidth / 10) / 4));
                    }

                    if (scaleY < 1 && SysConstants.get_CURRENT_QURAN_SIZE().equals("750")) {
                        params.height = (int) (params.height + ((screenHeight * (1-scaleY)) * 1.25));
                        params.topMargin = (int) (params.topMargin - ((screenHeight * (1-scaleY)) / 1.45));
                        params.bottomMargin = (int) (params.bottomMargin - ((screenHeight * (1-scaleY)) / 1.45));
                    }

                    imageTokens.requestLayout();
                    imageTokens.invalidate();
                    mainLayoutQuranPage.invalidate();

                    // Paddings are cleared so the computed size is the whole drawing area.
                    mainLayoutQuranPage.setPadding(0, 0, 0, 0);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        mainLayoutQuranPage.setPaddingRelative(0, 0, 0, 0);
                    }

                    imageTokens.setPadding(0, 0, 0, 0);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        imageTokens.setPaddingRelative(0, 0, 0, 0);
                    }

                    activity.mainLayoutQuranPage.setVisibility(View.VISIBLE);

                    imageTokens.invalidate();
                    mainLayoutQuranPage.invalidate();

                    imageTokens.requestLayout();
                    mainLayoutQuranPage.requestLayout();

                    Log.e("###DEEP", "imageTokens params: (" + params.leftMargin+","+params.topMargin+","+params.rightMargin+","+params.bottomMargin+")");

                    // Enables the word views, then clearing isLoadingPage releases
                    // startRecognizerNextPage and lets isRunningService report idle.
                    setEnableImageViews(true);

                    activity.isLoadingPage = false;

                }
            }
        });

            }
        });

    }


    /**
     * Runs only when both word indices of a search are nonzero. After 2 seconds the flagged words
     * get the sienna effect, and play is re-enabled 6 seconds after that.
     */
    private void colorizeSearchToknesList () {

        if (!(activity.cTokenFromIndex == 0 || activity.cTokenToIndex == 0)) {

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
     * Redraws the page from the views already in tokenImageViews, keeping their current colors and
     * alpha; bitmaps are decoded again only to size the layout, and the list argument is used only
     * for its size.
     */
    private void reShowPage (int pageIndex, ArrayList<TokenBean> tokenBeanArrayList, Bitmap backgroundImage) {

        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {

                synchronized (this) {

                    // The word views are detached from the old container first, because a view
                    // that still has a parent cannot be added to another.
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

                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        mainLayoutQuranPage.setBackground(null);
                    } else {
                        mainLayoutQuranPage.setBackgroundDrawable(null);
                    }

                    mainLayoutQuranPage.invalidate();

                    ImageProcessing imageProcessing = new ImageProcessing();

                    RelativeLayout imageRelativeLayout = new RelativeLayout(activity);
                    for (int i = 0; i < tokenImageViews.size(); i++) {

                        // Reuses the existing view together with its current look.
                        TokenImageView tokenImageView = activity.tokenImageViews.get(i);
                        ImageView imageView = tokenImageView.getImageView();
                        tokenImageView.getBitmap();

                        TokenBean tokenBean = tokenImageView.getTokenBean();
                        Bitmap tokenImage = imageProcessing.toImage(tokenBean.getImageData());

                        if (i == 0 && tokenBean.getTop() > 100) {
                            fixPositionTopToken(tokenImage, imageRelativeLayout, activity.cPageIndex);
                        }

                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(tokenImage.getWidth(), tokenImage.getHeight());
                        layoutParams.leftMargin = tokenBean.getLeft();
                        layoutParams.topMargin = tokenBean.getTop();

                        imageRelativeLayout.addView(imageView, layoutParams);

                        // The bottom placeholder is added only where the loop index equals the
                        // passed list's last index.
                        if (tokenBeanArrayList.size()-1 == i) {
                            if ((SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && tokenBean.getTop() < 530) || (SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && tokenBean.getTop() < 710)) {
                                    fixPositionButtomToken(tokenImage, imageRelativeLayout, activity.cPageIndex, tokenBean);
                            }

                        }

                    }

                    // Only once all views are placed does the new container become imageTokens.
                    activity.quranBackground = backgroundImage;
                    activity.imageTokens = imageRelativeLayout;
                    activity.cPageIndex = pageIndex;

                    // Rescales as zoomInScale does, but leaves the enabled state of the word views
                    // as it is.
                    reZoomInScale();

                    toPrint("0000.ShowPageDONE");

                }

            }
        });

    }

    /**
     * Same scaling steps and examples as zoomInScale.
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


                            FrameLayout statusBarTasmeeActivity = findViewById(R.id.statusBarTasmeeActivity);
                            RelativeLayout downBarRecitationActivity = findViewById(R.id.navigationBarTasmeeActivity);

                            Log.e("###DEEP", "statusBarTasmeeActivity.getHeight: " + statusBarTasmeeActivity.getHeight());
                            Log.e("###DEEP", "downBarRecitationActivity.getHeight: " + downBarRecitationActivity.getHeight());


                            drawerLayout.requestLayout();
                            mainLayoutQuranPage.requestLayout();
                            imageTokens.requestLayout();


                            double barsHeight = statusBarTasmeeActivity.getHeight()
                                    + downBarRecitationActivity.getHeight();
                            double screenWidth = drawerLayout.getWidth();
                            double screenHeight = drawerLayout.getHeight();

                            double imageDisplayWidth
                                    = activity.quranBackground.getWidth()
                                    == 0 ? SysConstants.FIX_QURAN_BACKGROUND_WIDTH() : activity.quranBackground.getWidth();
                            double imageDisplayHeight
                                    = activity.quranBackground.getHeight()
                                    == 0 ? SysConstants.FIX_QURAN_BACKGROUND_HEIGHT() : activity.quranBackground.getHeight();

                            int padding = 0;
                            if (screenWidth > screenHeight) {
                                activity.isLandscape = true;
                                double d1 = imageDisplayHeight * screenWidth;
                                double d2 = d1 / imageDisplayWidth;
                                double dPadding = d2 - screenHeight;
                                padding = (int) dPadding / 2;
                                screenHeight = d2;

                            } else
                                activity.isLandscape = false;

                            screenHeight -= barsHeight;
                            float scaleX = 0.0f;
                            float scaleY = 0.0f;

                            Log.e("###DEEP", "**********************************************************");
                            Log.e("###DEEP", "screenWidth: " + screenWidth);
                            Log.e("###DEEP", "screenHeight: " + screenHeight);
                            Log.e("###DEEP", "paddingHeight: " + padding);
                            Log.e("###DEEP", "imageDisplayWidth: " + imageDisplayWidth);
                            Log.e("###DEEP", "imageDisplayHeight: " + imageDisplayHeight);

                            scaleX = (float) screenWidth / (float) imageDisplayWidth;
                            scaleY = (float) screenHeight / (float) imageDisplayHeight;

                            /***************** Calculate the Scale Ratio ********************/
                            float newImageDisplayWidth = (float) imageDisplayWidth * scaleX;
                            float newImageDisplayHeight = (float) imageDisplayHeight * scaleY;

                            Log.e("###DEEP", "newImageDisplayWidth: " + newImageDisplayWidth);
                            Log.e("###DEEP", "newImageDisplayHeight: " + newImageDisplayHeight);
                            Log.e("###DEEP", "scaleX " + scaleX + "=== " + newImageDisplayWidth);
                            Log.e("###DEEP", "scaleY " + scaleY + "=== " + newImageDisplayHeight);


                            imageTokens.setScaleX(scaleX);
                            imageTokens.setScaleY(scaleY);

                            int withWidth = mainLayoutQuranPage.getLayoutParams().width = (int) newImageDisplayWidth;
                            int withHeight = mainLayoutQuranPage.getLayoutParams().height = (int) newImageDisplayHeight;
                            imageTokens.getLayoutParams().width = withWidth;
                            imageTokens.getLayoutParams().height = withHeight;
                            /***************** Calculate the Scale Ratio ********************/


                            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) imageTokens.getLayoutParams();


                            mainLayoutQuranPage.setGravity(Gravity.CENTER);
                            mainLayoutQuranPage.requestLayout();

                            imageTokens.setGravity(Gravity.CENTER);
                            imageTokens.requestLayout();

                            if (scaleX < 1.0f && SysConstants.get_CURRENT_QURAN_SIZE().equals("750")) {
                                layoutParams.width += screenWidth / 10;

                                layoutParams.leftMargin -= (screenWidth / 10) / 4;
                            }


                            if (scaleY < 1.0f && SysConstants.get_CURRENT_QURAN_SIZE().equals("750")) {
                                double d = (screenHeight * (1.0f - scaleY));
                                layoutParams.height += d * 1.25f;
                                layoutParams.topMargin -= d / 1.45;

                                layoutParams.bottomMargin -= d / 1.45;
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
                            activity.isLoadingPage = false;

                        }
                    }
                });

            }
        });

    }

    /**
     * Posts the change to the UI thread and touches only views whose state differs.
     */
    private synchronized void setEnableImageViews(boolean enable) {
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                synchronized (activity) {
                    if (activity.tokenImageViews != null && activity.tokenImageViews.size() > 0)
                        for (TokenImageView tokenImageView : tokenImageViews) {
                            if (tokenImageView.getImageView().isEnabled() != enable) {
                                tokenImageView.getImageView().setEnabled(enable);
                            }
                        }
                }
            }
        });
    }

    /**
     * Persists the position, updates the three labels and the index fragment, and keeps the values
     * in the tmp fields as the last position goToFirstPage can fall back to.
     */
    private void updateSharedPreferencesIOSurah(int pageIndex, int surahIndex, int juzaaIndex) {

        Log.e("###DEEP", "SET --SharedPreferencesIO_TMP >> pageIndex: " + pageIndex
                + " surahIndex: " + surahIndex + " juzaaIndex: " + juzaaIndex);

        new SharedPreferencesIO(context).setPageIndex(pageIndex, activity.activityMoedId);
        new SharedPreferencesIO(context).setSurahIndex(surahIndex, activity.activityMoedId);
        new SharedPreferencesIO(context).setJuzaaIndex(juzaaIndex, activity.activityMoedId);

        pageLabelTasmeeNav.setText(String.valueOf(pageIndex));
        juzaaLabelTasmeeNav.setText("" + new JuzaaTranslate().getJuzaaName(juzaaIndex, "", resources));
        surahLableTasmeeNav.setText("" + new SurahTranslate().getSurahName(surahIndex, "", resources));

        activity.tmpPageIndex = pageIndex;
        activity.tmpJuzaaIndex = juzaaIndex;
        activity.tmpSurahIndex = surahIndex;



        updateNavigateFragmentIndex(pageIndex, surahIndex, juzaaIndex);

    }

    /**
     * Called when a page load produced no words: shows a timeout error and restores the last saved
     * position, or page, surah and juzaa 1 when none exists. updateSharedPreferencesIOSurah copies
     * the chosen indices into the tmp fields before the final check, so that check passes in both
     * cases: loading ends and no further load is started.
     */
    private void goToFirstPage() {
        ErrorAlert e = new ErrorAlert();
        e.show(activity, resources, resources.getString(R.string.connection_timed_out));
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
        if (activity.tmpPageIndex != 0 && activity.tmpJuzaaIndex != 0 && activity.tmpSurahIndex != 0) {
            activity.isLoadingPage = false;
            return;
        } else
            changePage(activity.cPageIndex);

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // Swipes are detected only while the drawer is closed and the recitation bar is hidden;
        // the event always continues to the normal dispatch as well.
        if (!drawerLayout.isDrawerOpen(Gravity.START)
                && !(mianLayoutNavigationBarTwo.isShown()))
            this.detector.onTouchEvent(e);

        return super.dispatchTouchEvent(e);
    }

    /**************************  Touch and swip event listener ***************************************/
    @Override
    public void onSwipe(int direction) {

        Log.e("###DEEP", "onSwipe");
        // Ignored while the drawer is open or any load, recitation or playback runs. Direction 3
        // goes to the previous page and 4 to the next.
        if (drawerLayout.isDrawerOpen(Gravity.START))
            return;
        if (isRunningService())
            return;

        // 3: swipe right, 4: swipe left
        switch (direction) {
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
        Log.e("###DEEP", "onDoubleTap");
    }

    @Override
    public void onSingleTap() {
        Log.e("###DEEP", "onSingleTap");
    }

    /**
     * Stays within page 1 to QURAN_PAGES_SIZE; surah and juzaa are reset to 0 so showPage derives
     * them from the new page.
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

    /**************************  Touch and swip event listener ***************************************/


    /************************** onStopTracking Touch event listener **********************************/
    @Override
    public void onStopTrackingVersesTouch(int surahIndex, int ayahFromIndex, int ayahToIndex) {
        Log.e("###DEEP", "--onStopTrackingVersesTouch, surahIndex: " + surahIndex + " ayahFromIndex: " + ayahFromIndex
                + " ayahToIndex: " + ayahToIndex);

        // A touch selection replaces the verse range, clears any search word range and becomes the
        // start point of the next session.
        activity.cSurahIndex = surahIndex;
        activity.cAyahFromIndex = ayahFromIndex;
        activity.cAyahToIndex = ayahToIndex;
        activity.cTokenFromIndex = 0;
        activity.cTokenToIndex = 0;
        activity.latestAcceptedAyahFromIndex = ayahFromIndex;


        updateSharedPreferencesIOSurah(activity.cPageIndex, surahIndex, activity.cJuzaaIndex);
    }
    /************************ END - onStopTracking Touch event listener ******************************/


    /****************************************************************************************************/
    private void toPrint(String title) {
        Log.e("###DEEP", "******************************: " + "  " + title + "\n"


                + " ******************************\n" +
                " ******************************\n" +
                " ******************************\n" +
                " ******************************\n" +

                "  cPageIndex: " + activity.cPageIndex +
                " cSurahIndex: " + activity.cSurahIndex + "\n" +
                " cAyahFromIndex: " + activity.cAyahFromIndex +
                " cAyahToIndex: " + activity.cAyahToIndex +
                " cTokenFromIndex: " + activity.cTokenFromIndex +
                " cTokenToIndex: " + activity.cTokenToIndex + "\n" +

                " latestAcceptedAyahFromIndex: " + activity.latestAcceptedAyahFromIndex +
                " actualAyahIndex: " + activity.actualAyahIndex +
                " currentAyahIndex: " + activity.currentAyahIndex + '\n' +



                " cJuzaaIndex: " + activity.cJuzaaIndex + "\n" +
                " autoSurahIndex: " + activity.autoSurahIndex +
                " autoAyahFromIndex: " + activity.autoAyahFromIndex +
                " autoAyahToIndex: " + activity.autoAyahToIndex + "\n" +



                " ******************************\n" +
                " ******************************\n" +
                " countResult: " + activity.countResult
                + " countStop: " + activity.countStop
                + " cAyahFromIndex: " + activity.cAyahFromIndex

        );
    }


    /**
     * Shows the idle bar with the mic; the icon id is stored as the tag so the state can be read
     * back. dispatchTouchEvent allows swipes while this bar is up.
     */
    private void showBarDownOne() {
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                mianLayoutNavigationBarOne.setVisibility(View.VISIBLE);
                mianLayoutNavigationBarTwo.setVisibility(View.GONE);

                /***************** update the play button state *****************/
                playBtn.setImageResource(R.mipmap.ic_mic_green);
                playBtn.setTag(R.mipmap.ic_mic_green);
                /***************** end update the play button state *****************/
            }
        });
    }

    /**
     * Shows the recitation bar with stop and resume, which also stops swipe detection.
     */
    private void showBarDownTwo() {
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                mianLayoutNavigationBarOne.setVisibility(View.GONE);
                mianLayoutNavigationBarTwo.setVisibility(View.VISIBLE);
            /***************** update the state *****************/
                stopBtn.setImageResource(R.mipmap.ic_stop_green);
                stopBtn.setTag(R.mipmap.ic_stop_green);
            /***************** End update the state ****************/
            }
        });
    }

    // Running Recitation Controls State
    public void lightBulbBtnVisibility(Boolean visibility) {
        // Posted because callers include worker threads; INVISIBLE keeps the button's space so the
        // bar layout does not shift.
        mianLayoutNavigationBarTwo.post(new Runnable() {
            @Override
            public void run() {
                if (visibility)
                    helpBtn.setVisibility(View.VISIBLE);
                else
                    helpBtn.setVisibility(View.INVISIBLE);
            }
        });
    }

    public void resumeBtnVisibility(Boolean visibility) {
        mianLayoutNavigationBarTwo.post(new Runnable() {
            @Override
            public void run() {
                if (visibility)
                    resumeBtn.setVisibility(View.VISIBLE);
                else
                    resumeBtn.setVisibility(View.INVISIBLE);
            }
        });
    }

    public void stopBtnVisibility(Boolean visibility) {
        mianLayoutNavigationBarTwo.post(new Runnable() {
            @Override
            public void run() {
                if (visibility)
                    stopBtn.setVisibility(View.VISIBLE);
                else
                    stopBtn.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * True shows the pause icon while something runs, false the resume icon while paused.
     */
    public void resumeBtnSetIcon(Boolean resume) {
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                if (resume) {
                    resumeBtn.setImageResource(R.mipmap.ic_pause);
                    resumeBtn.setTag(R.mipmap.ic_pause);
                } else {
                    resumeBtn.setImageResource(R.mipmap.ic_resume);
                    resumeBtn.setTag(R.mipmap.ic_resume);
                }
            }
        });
    }

    @Override
    public void onMp3StartPlayer() {
        Log.e("#", "onMp3StartPlayer.....");
        // Playback starting after a stop is ignored; otherwise recognition is paused for the
        // length of the audio.
        if (activity.isForceStop)
            return;


        if (!activity.isPauseRecognizing)
            pauseService();

        if (activity.wDialog != null)
            activity.wDialog.hide();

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
        Log.e("#", "onDuration: " + duration);
        // Duration stays 0 until reported; applayPlayMp3 waits for a nonzero value.
        activity.duration = duration;

    }

    @Override
    public void onMp3EndPlayer() {
        Log.e("#", "onMp3EndPlayer.....");
        // Playback state is cleared before the stop check, so a stopped session still ends up
        // idle.
        activity.isMp3Plying = false;
        activity.isPrepareMp3Plying = false;
        activity.duration = 0;
        activity.activity.oldTime = System.currentTimeMillis();
        if (activity.isForceStop)
            return;

        // Resetting oldTime makes the next stall interval start at the end of playback.
        activity.oldTime = System.currentTimeMillis();

        // Recognition resumes only if it was paused; resumeService checks that.
        if (!activity.isForceStop)
            resumeService();

    }

    @Override
    public void onMp3ErrorPlayer(final String error) {
        Log.e("#", "onMp3ErrorPlayer error: " + error);
        if (activity.wDialog != null)
            activity.wDialog.hide();

        activity.isMp3Plying = false;
        activity.isPrepareMp3Plying = false;
        activity.duration = 0;

        // After a playback error the callback thread waits 2 seconds before resuming recognition.
        if (!activity.isForceStop) {
            sleeping(2000);
            resumeService();
        }
    }


    //----------shake and hint new
    private void shakeResultIndex() {
        Log.e("@", "--shakeResultIndex");
        // Runs on a new thread: pauses recognition, shows the first word not yet said in red,
        // knocks if enabled, waits 350 ms and resumes.
        if (!activity.isForceStop && !activity.isMp3Plying) {

            new Thread() {
                @Override
                public void run() {
                    Looper.prepare();
                    if (!activity.isPauseRecognizing)
                        pauseService();

                    if (activity.firstErrorTokenResultBean != null && activity.firstErrorTokenResultBean.getToken() != null) {
                        NewTasmeeDeepActivity.this.showRedMsg("" + getOriginToken(activity.firstErrorTokenResultBean));
                        Log.e("@Show First error", "Token: " + activity.firstErrorTokenResultBean.getToken());
                    }

                    if (activity.isKnocking)
                        new SoundUtil().knock(NewTasmeeDeepActivity.context);

                    sleeping(350);
                    resumeService();

                    Looper.loop();
                }
            }.start();
        }
    }

    /**
     * Same as shakeResultIndex but shows the last word already said.
     */
    private void shakeResultLastItemIndex() {
        Log.e("@", "--shakeResultIndex");
        if (!activity.isForceStop && !activity.isMp3Plying) {

            new Thread() {
                @Override
                public void run() {
                    Looper.prepare();
                    if (!activity.isPauseRecognizing)
                        pauseService();

                    if (activity.latestCorrectTokenResultBean != null && activity.latestCorrectTokenResultBean.getToken() != null) {
                        NewTasmeeDeepActivity.this.showRedMsg("" + getOriginToken(activity.latestCorrectTokenResultBean));
                        Log.e("@Show Last error", "Token: " + activity.latestCorrectTokenResultBean.getToken());
                    }

                    if (activity.isKnocking)
                        new SoundUtil().knock(NewTasmeeDeepActivity.context);

                    sleeping(350);
                    resumeService();

                    Looper.loop();
                }
            }.start();
        }
    }


    /**
     * Finds the displayed word with the same surah, ayah and word index; the expected words come
     * from diacritic-free text, so this returns the page's own wording. Null input or no match
     * gives an empty string.
     */
    private String getOriginToken(TokenResultBean tokenResultBean) {

        if (tokenResultBean == null)
            return "";

        ArrayList<TokenImageView> tokenImageViews = activity.tokenImageViews;
        if (tokenImageViews != null)
            for (TokenImageView tokenImageView : tokenImageViews) {
                TokenBean tokenBean = tokenImageView.getTokenBean();
                if (tokenBean.getSurahIndex() == tokenResultBean.getSurahIndex() &&
                        tokenBean.getAyahIndex() == tokenResultBean.getAyahIndex() &&
                        tokenBean.getTokenIndex() == tokenResultBean.getTokenIndex()) {
                    return tokenBean.getContent();
                }

            }

        return "";
    }

    /**
     * Does nothing unless reciter voice is on. Otherwise it waits until a player exists and a
     * duration has been reported, pauses recognition and starts playback on a new thread.
     */
    private void applayPlayMp3() {
        Log.e("@try Sound", "1");
        if (!activity.isReciterVoice)
            return;

        if (!activity.isForceStop && !activity.isMp3Plying && activity.isPrepareMp3Plying) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("@try Sound", "2");
                    while (activity.mPlayer == null) {
                        sleeping(350);
                    }

                    if (activity.mPlayer != null) {
                        Log.e("@try Sound", "3");
                        if (!activity.isPauseRecognizing) {
                            Log.e("@try Sound", "4");
                            pauseService();
                        }

                        while (activity.duration == 0)
                            sleeping(350);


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

                }
            });
        }
    }

    private void applayInitMp3() {
        // Runs only when nothing is playing or being prepared.
        if (!activity.isForceStop && !activity.isMp3Plying && !activity.isPrepareMp3Plying) {


            // Marks the first missing word with error level 1 and sets isPrepareMp3Plying even
            // when reciter voice is off; only loading the word's audio depends on that setting.
            activity.firstErrorTokenResultBean.setCountErr(1);
            activity.isPrepareMp3Plying = true;


            int surahIndex = firstErrorTokenResultBean.getSurahIndex();
            int ayahIndex = firstErrorTokenResultBean.getAyahIndex();
            int tokenIndex = firstErrorTokenResultBean.getTokenIndex();


            if (activity.isReciterVoice) {
                if (activity.wDialog != null) {
                    activity.wDialog.loading();
                    if (!activity.isPauseRecognizing) {
                        pauseService();
                    }
                }

                synchronized (this) {
                    // Loads the audio of the first missing word by surah, ayah and word index.
                    activity.mPlayer.initPlayerTokens(NewTasmeeDeepActivity.context, surahIndex, ayahIndex, tokenIndex);
                }
            }
        }
    }

    /**
     * Builds the expected words for one surah and ayah range from the page's verses. Text is
     * cleaned of diacritics and split on single spaces; word indices restart at 1 for each ayah
     * while index runs from 0 across the range. Example: ayah 5 with two words then ayah 6 with
     * one gives indexes 0, 1, 2 and word indices 1, 2, 1. No matching verses gives an empty list.
     */
    private TokenResultDiffBean getVerses(int surahIndex, int from_ayahIndex, int to_ayahIndex) {
        TokenResultDiffBean tokenResultDiffBean = new TokenResultDiffBean();
        ArrayList<TokenResultBean> tokenResultBeans = new ArrayList<>();
        if (quranBeans != null && quranBeans.size() > 0) {
            int index = 0;
            for (QuranBean q : quranBeans)
                if (q.getSurahIndex() == surahIndex &&
                        q.getAyahIndex() >= from_ayahIndex &&
                        q.getAyahIndex() <= to_ayahIndex) {
                    String tokens[] = SearchText.cleanup(q.getVerseRemoveDiacritics(), false).split(" ");
                    int tokenIndex = 0;
                    for (String token : tokens) {
                        tokenIndex++;

                        TokenResultBean bean = new TokenResultBean();
                        bean.setIndex(index);
                        bean.setSurahIndex(surahIndex);
                        bean.setAyahIndex(q.getAyahIndex());
                        bean.setTokenIndex(tokenIndex);
                        bean.setToken(token);
                        bean.setSaying(false);
                        bean.setCountErr(0);
                        index++;
                        tokenResultBeans.add(bean);
                    }
                }
        }

        tokenResultDiffBean.setTokenResultBeans(tokenResultBeans);
        tokenResultDiffBean.setLatestResultIndex(0);

        return tokenResultDiffBean;
    }


    /**
     * Repaints words from verses; any failure is only logged so the diff loop continues.
     */
    private void applayUIResultIndex() {

        try {

            new PrepareMosami3Popup().correctUITokens(activity, NewTasmeeDeepActivity.context, verses, tokenImageViews);


        } catch (NullPointerException e) {
            Log.e("@applayUIResultIndex()", "@NullPointerException");
        } catch (OutOfMemoryError e) {
            Log.e("@applayUIResultIndex()", "@OutOfMemoryError");
        } catch (Exception e) {
            Log.e("@applayUIResultIndex()", "@Exception");
        }
    }

    /**
     * Forces the stall path: countRepeatResult 3 lets even an empty comparison through, the stall
     * count is set one below the limit, and oldTime 0 makes the elapsed time huge. With
     * shakeAllowCount 1 and no progress in the diff, fixPartialResult counts one stall, reaches
     * the limit and reveals the next word. Nothing happens unless recognition is active.
     */
    private void forceRedToken() {
        try {
            if (!activity.isForceStop) {
                activity.countRepeatResult = 3;
                activity.countFailLatestResultIndex = shakeAllowCount - 1;

                if (!activity.isForceStop) {
                    activity.oldTime = 0;
                    fixPartialResult("\u00d8\u00a7");
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Handles a tap on a hidden word: every word of that surah not yet said, up to and including
     * the tapped one, is marked said with error level 2 and counted. Example: unsaid ayah 5 words
     * 1 to 3 and ayah 6 words 1 to 4, tap on ayah 6 word 2: five words are marked and
     * latestResultIndex grows by 5. Ignored while stopped or paused.
     */
    private void forceRedToken(final int surahIndex, final int ayahIndex, final int tokenIndex) {
        if (activity.isForceStop)
            return;

        if (activity.isPauseRecognizing)
            return;

        if (!activity.isPauseRecognizing)
            pauseService();

        if (!activity.isForceStop) {
            try {
                for (TokenResultBean tokenResultBean : activity.verses.getTokenResultBeans()) {
                    if (tokenResultBean.getSurahIndex() == surahIndex) {

                        if (!tokenResultBean.isSaying() && ayahIndex > tokenResultBean.getAyahIndex()) {
                            // getVerses numbers words from 1, so every marked word is counted.
                            if (tokenResultBean.getTokenIndex() != 0)
                                activity.latestResultIndex++;

                            tokenResultBean.setCountErr(2);
                            tokenResultBean.setSaying(true);
                        } else if (!tokenResultBean.isSaying() && ayahIndex == tokenResultBean.getAyahIndex() && tokenIndex >= tokenResultBean.getTokenIndex()) {
                            if (tokenResultBean.getTokenIndex() != 0)
                                activity.latestResultIndex++;

                            tokenResultBean.setCountErr(2);
                            tokenResultBean.setSaying(true);
                        } else if (tokenResultBean.getAyahIndex() > ayahIndex) {
                            // Words are in ayah order, so the first later ayah ends the scan.
                            break;
                        }

                    }
                }

            } catch (Exception e) {

            }


            // Counters restart from the new position, so the next stall is measured from here.
            activity.countFailLatestResultIndex = 0;
            activity.countRepeatResult = 0;

            activity.tmpLatestResultIndex = activity.latestResultIndex;

            activity.isSensor = false;
            activity.verses.setLatestResultIndex(activity.latestResultIndex);

            // Refreshing the first missing and last said words also moves the resume point.
            updatefirstErrorTokenResultBean();
            updateLatestCorrectTokenResultBean();

            applayUIResultIndex();

            // Marking the final word ends the selection; otherwise isPauseRecognizing is set so
            // resumeService passes its check after the pause above.
            if (activity.verses.getTokenResultBeans().get(activity.verses.getTokenResultBeans().size() - 1).isSaying()) {

                if (activity.isAutoPageFlip)
                    startRecognizerNextPage();
                else
                    forceStop();

            } else {
                activity.isPauseRecognizing = true;
                resumeService();
            }

        }
    }

    /**
     * Attaches tap handlers to the words of the current range; a tap acts only on a fully
     * transparent word and only while not stopped.
     */
    private void generateForceRedToken() {
        Log.e("@cToken", "generateForceRedToken :: " + " " +
                cSurahIndex + " , " +
                cAyahFromIndex + " , " +
                cAyahToIndex);

        for (TokenImageView tokenImageView : activity.tokenImageViews) {
            final TokenBean tokenBean = tokenImageView.getTokenBean();
            ImageView imageView = tokenImageView.getImageView();

            if (tokenBean.getSurahIndex() == cSurahIndex &&
                    tokenBean.getAyahIndex() >= cAyahFromIndex &&
                    tokenBean.getAyahIndex() <= cAyahToIndex) {

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ImageView imageView = (ImageView) view;
                        if (imageView.getAlpha() != 0.0f)
                            return;

                        if (activity.isForceStop)
                            return;

                        forceRedToken(tokenBean.getSurahIndex(), tokenBean.getAyahIndex(), tokenBean.getTokenIndex());
                    }
                });
            }
        }
    }

    /**
     * After 2 quiet seconds, starts a timer that ticks every 2 seconds for twice the word count in
     * seconds. The first tick finds the first unsaid word, lights its view and hides every visible
     * later word of the current surah; each later tick lights the next view in page order. Since
     * fixPartialResult calls BeginningOfSpeech after every processed result, hints appear only
     * while the reader is silent.
     */
    private void StartHintAlphaTokens() {
        Log.e("@T", "StartHintAlphaTokens :: " + " " +
                cSurahIndex + " , " +
                cAyahFromIndex + " , " +
                cAyahToIndex);

        CancelHintAlphaTokens();
        // CountDownTimer needs a thread with a Looper; building it inside a runnable posted to the
        // page view puts it on the main thread, although this method is also reached from the
        // partial-result thread.
        final Runnable starter = new Runnable() {
            @Override
            public void run() {
                if (activity.timerHintAlphaTokens != null)
                    activity.timerHintAlphaTokens.cancel();
                activity.timerHintAlphaTokens = new CountDownTimer(tokenImageViews.size() * 2000, 2000) {
                    TokenResultBean cTokenResultBean;
                    int count = -1;

                    @Override
                    public void onTick(long millisUntilFinished) {
                        Log.e("@T", "");
                        Log.e("@T", "");
                        Log.e("@T", ":: ----onTick");


                        if (activity.isForceStop)
                            return;

                        // A new search happens only before the first hint or after a missing view
                        // reset the state.
                        if (count == -1 || cTokenResultBean == null) {
                            if (activity.verses.getTokenResultBeans() != null) {
                                for (TokenResultBean tokenResultBean : activity.verses.getTokenResultBeans()) {
                                    if (!tokenResultBean.isSaying()) {
                                        cTokenResultBean = tokenResultBean;
                                        count = -1;
                                        Log.e("@T", " :: ----!isSaying:: " + tokenResultBean.getToken());
                                        break;
                                    }
                                }

                            } else
                                Log.e("@T", " :: ----!cTokenResultBean:: no data");
                        }


                        if (activity.isForceStop)
                            return;

                        if (tokenImageViews == null)
                            return;

                        if (cTokenResultBean != null && count == -1) {
                            Log.e("@T", ":: ----cTokenResultBean:: " + cTokenResultBean.getToken());
                            for (int i = 0; i < tokenImageViews.size(); i++) {
                                TokenImageView tokenImageView = tokenImageViews.get(i);
                                TokenBean tokenBean = tokenImageView.getTokenBean();

                                if (cTokenResultBean.getSurahIndex() == tokenBean.getSurahIndex() &&
                                        cTokenResultBean.getAyahIndex() == tokenBean.getAyahIndex() &&
                                        cTokenResultBean.getTokenIndex() == tokenBean.getTokenIndex()) {
                                    count = i;
                                    Log.e("@T", ":: ----count:: " + count);
                                    break;
                                }
                            }
                        } else
                            Log.e("@T", ":: ----count:: " + count);

                        // Once count reaches the end of the views, ticks do nothing.
                        if (cTokenResultBean != null && tokenImageViews != null && count < tokenImageViews.size() && count != -1) {

                            final TokenImageView hintTokenImageView = tokenImageViews.get(count);
                            if (hintTokenImageView == null) {
                                count = -1;
                                cTokenResultBean = null;
                                return;
                            }

                            Log.e("@T", ":: ----show hint token:: " +
                                    hintTokenImageView.getTokenBean().getWordId());

                            ImageView imageView = hintTokenImageView.getImageView();
                            new ColorizeTokens().alphaLight(imageView);


                            // count advances past the lit view here, so the next tick lights the
                            // following word. Example: a first unsaid word at view 10 lights 10
                            // and hides 11 onward; the next tick lights 11.
                            for (int i = ++count; i < tokenImageViews.size(); i++) {
                                if (i < tokenImageViews.size()) {
                                    TokenImageView tokenImageView = tokenImageViews.get(i);
                                    TokenBean tokenBean = tokenImageView.getTokenBean();

                                    if (tokenBean.getSurahIndex() == cSurahIndex) {
                                        imageView = tokenImageView.getImageView();
                                        if (imageView.getAlpha() > 0) {
                                            Log.e("@T", ":: ----hide hint token:: " +
                                                    tokenBean.getWordId() + tokenBean.getContent());
                                            new ColorizeTokens().alphaTransparent(imageView);
                                        }
                                    }
                                }
                            }

                        }
                    }

                    @Override
                    public void onFinish() {
                        Log.e("@T", ":: ----onFinish");
                    }
                };

                activity.timerHintAlphaTokens.start();
            }
        };
        activity.hintAlphaTokensStarter = starter;
        mainLayoutQuranPage.postDelayed(starter, 2000);

    }

    /**
     * Removes the pending start as well as any running timer, so no hint fires after speech
     * resumes or stops.
     */
    private void CancelHintAlphaTokens() {
        if (activity.hintAlphaTokensStarter != null)
            mainLayoutQuranPage.removeCallbacks(activity.hintAlphaTokensStarter);
        if (activity.timerHintAlphaTokens != null)
            activity.timerHintAlphaTokens.cancel();
    }

    /**
     * Diffs one recognized text against verses on the partial-result thread; T is the time since
     * the previous call. Progress, or a stall count at the limit, resets the counters and
     * repaints. More than 2 seconds without progress counts a stall, and at shakeAllowCount the
     * first missing word is marked said. Example with limit 1: a result with unmatched new text
     * 2.5 seconds after the last counts 1 stall, prepares the hint and reveals the word.
     */
    private void fixPartialResult(final String cTotalResult) {
        partialResultHandler.post(new Runnable() {
            public void run() {
                try {
                    long timeNew = System.currentTimeMillis();
                    long T = timeNew - oldTime;
                    activity.oldTime = System.currentTimeMillis();

                    // Results arriving during playback are dropped.
                    if (activity.isMp3Plying) {
                        Log.e("isMp3Plying", "pause........");
                        activity.isSensor = false;
                        return;
                    }

                    if (cTotalResult != null) {
                        String compareString = new Diff().getExternalWords(cTotalResult);
                        Log.e("@", "*" + compareString + "*");
                        // Text already matched or adding no words counts only as a repeat; fewer
                        // than 3 repeats, or recognition no longer running, ends processing here.
                        if (new Diff().isRepeatResult(activity.verses, compareString) || compareString.equals("")) {
                            activity.countRepeatResult++;
                            compareString = "";
                        }

                        if (compareString.equals("") && activity.countRepeatResult < 3 || !activity.isRecognizing) {
                            return;
                        }
                        Log.e("@", "?????????????????????????      latestIndex: " + latestResultIndex + "   T: " + T + "  countFail:  " + countFailLatestResultIndex);
                        // The diff returns a verses object with said marks and latestResultIndex
                        // updated.
                        activity.verses = new Diff().diff(activity.verses, compareString);
                        activity.latestResultIndex = activity.verses.getLatestResultIndex();
                        updatefirstErrorTokenResultBean();
                        updateLatestCorrectTokenResultBean();

                        // Any change in latestResultIndex counts as progress and becomes the new
                        // reference; hint preparation and both counters are cleared.
                        if (latestResultIndex != tmpLatestResultIndex || countFailLatestResultIndex >= shakeAllowCount) {
                            activity.isPrepareMp3Plying = false;
                            activity.isSensor = false;
                            activity.duration = 0;
                            activity.countFailLatestResultIndex = 0;
                            activity.countRepeatResult = 0;
                            activity.tmpLatestResultIndex = latestResultIndex;
                            Log.e("@", "==========================      latestIndex: " + latestResultIndex + "   T: " + T + "  countFail:  " + countFailLatestResultIndex);
                            applayUIResultIndex();
                        } else if (T > 2000) {
                            activity.countFailLatestResultIndex++;
                            Log.e("@", "!!!!!!!!!!!!!!!!!!!!!! latestIndex: " + latestResultIndex + "   T: " + T + "  countFail:  " + countFailLatestResultIndex);
                            // Prepares the hint on the first stall, or whenever nothing is being
                            // prepared.
                            if (activity.countFailLatestResultIndex == 1 || !activity.isPrepareMp3Plying) {
                                applayInitMp3();
                            }
                            // The word is marked said with error level 2 and repainted.
                            if (activity.countFailLatestResultIndex == shakeAllowCount) {
                                // The reader is stuck: mark the first missing token as said and play it.
                                activity.firstErrorTokenResultBean.setCountErr(2);
                                activity.firstErrorTokenResultBean.setSaying(true);
                                applayPlayMp3();
                                applayUIResultIndex();
                                activity.countFailLatestResultIndex = 0;
                                activity.countRepeatResult = 0;
                                // The revealed word counts as accepted, becomes the reference for
                                // the next stall check, and the diff object receives the new
                                // index.
                                activity.latestResultIndex++;
                                activity.tmpLatestResultIndex = latestResultIndex;
                                activity.isSensor = false;
                                activity.verses.setLatestResultIndex(activity.latestResultIndex);
                                updatefirstErrorTokenResultBean();
                                updateLatestCorrectTokenResultBean();
                            }
                        }


                        // An empty token list would throw in b.get(-1); the catch below only logs
                        // it.
                        List<TokenResultBean> b = activity.verses.getTokenResultBeans();
                        // If the last token has been said.
                        if (b.get(b.size() - 1).isSaying()) {
                            // Finishing the selection continues with the next surah or page when
                            // auto flip is on, and stops otherwise.
                            if (activity.isAutoPageFlip)
                                startRecognizerNextPage();
                            else
                                forceStop();
                        }
                        // Else if the second last token has been said.
                        else if (b.size() > 2 && b.get(b.size() - 2).isSaying()) {
                            // When the selection ends with the page's last two words and the
                            // second last is said, both are redrawn at 0.99 alpha if still faint
                            // and the session moves on, so the final word alone does not hold up
                            // the end.
                            TokenImageView tiv = tokenImageViews.get(
                                    tokenImageViews.size() - 2);
                            TokenBean tb = tiv.getTokenBean();
                            TokenResultBean trb = activity.verses.getTokenResultBeans().get(
                                    activity.verses.getTokenResultBeans().size() - 2);
                            // Proceeds only when the page's second last word and the selection's
                            // second last word share surah and ayah.
                            if (tb.getSurahIndex() == trb.getSurahIndex() && tb.getAyahIndex() == trb.getAyahIndex()) {
                                ImageView iv = tiv.getImageView();
                                if (iv.getAlpha() < 0.7) {
                                    Bitmap bz = tiv.getBitmap();
                                    Bitmap bt = new ImageProcessing().changeColor(bz, 0, 0, 0);
                                    setImageBitmap(activity, iv, bt, 0.99f);
                                }
                                ImageView ivLast = tokenImageViews.get(
                                        tokenImageViews.size() - 1).getImageView();
                                if (ivLast.getAlpha() < 0.7) {
                                    Bitmap bz = tokenImageViews.get(
                                            tokenImageViews.size() - 1).getBitmap();
                                    Bitmap bt = new ImageProcessing().changeColor(bz, 0, 0, 0);
                                    setImageBitmap(activity, ivLast, bt, 0.99f);
                                }
                                if (activity.isAutoPageFlip)
                                    startRecognizerNextPage();
                                else
                                    forceStop();
                            }
                        }

                        // Restarts the not-responding timer and the hint delay, measuring silence
                        // from this result.
                        BeginningOfSpeech();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // Sets bitmap to imageView on UI thread
    private void setImageBitmap(Activity activity,
                                final ImageView imageView,
                                final Bitmap bitmap,
                                final float alpha) {
        // Posted so callers on worker threads can update the view.
        if (imageView == null) return;
        imageView.post(new Runnable() {
            @Override
            public void run() {
                imageView.setImageBitmap(bitmap);
                imageView.setAlpha(alpha);
            }
        });
    }

    // Update the first token not said yet
    private void updatefirstErrorTokenResultBean() {
        // Picks the first word not yet said; when all are said, the previous value stays. Its ayah
        // becomes the resume point unless updateLatestCorrectTokenResultBean moves it afterwards.
        for (TokenResultBean tb : activity.verses.getTokenResultBeans()) {
            if (tb.isSaying() == false) {
                activity.firstErrorTokenResultBean = tb;
                activity.latestAcceptedAyahFromIndex = tb.getAyahIndex();
                break;
            }
        }
    }

    // Update the last token already said
    private void updateLatestCorrectTokenResultBean() {
        // Scans all words and keeps the last one said; callers run this after
        // updatefirstErrorTokenResultBean, so the resume point ends at the ayah of the last said
        // word whenever any word is said.
        for (TokenResultBean tb : activity.verses.getTokenResultBeans()) {
            if (tb.isSaying() == true) {
                activity.latestCorrectTokenResultBean = tb;
                activity.latestAcceptedAyahFromIndex = tb.getAyahIndex();
            }
        }
    }

    // Reset the state variables needed for computing the results
    private void resetDiffVariables() {
        // Rebuilds verses from the current selection and clears counters, playback and recognition
        // flags; the selection must be set before calling.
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

    /*
    Start Recognizer next Page
     */
    private void startRecognizerNextPage() {
        // Runs on a new thread once the selection is finished. It hides the controls, waits for
        // any playback, pauses and waits 1 second, then either flips to the next page, moves to
        // the next or the following surah on this page, or ends with a message. Each continuing
        // case sets isPauseRecognizing so resumeService can resume, then StartRecognizer resets
        // the session.
        new Thread() {
            public void run() {
                Looper.prepare();

                Log.e("@Done", "------------------------------------------------------------");

                // Each visibility change is posted to the UI thread.
                stopBtnVisibility(false);
                lightBulbBtnVisibility(false);
                resumeBtnVisibility(false);

                if (activity.isReciterVoice) {
                    while (activity.isMp3Plying || activity.isPrepareMp3Plying) {
                        sleeping(200);
                    }
                }
                saveCloudResult();
                pauseService();

                sleeping(1000); // wait for everything to stop

                resumeBtnSetIcon(false);

                // A stop during the wait ends here without moving on.
                if(activity.isForceStop){
                    return;
                }
                resetDiffVariables();

                if(activity.mPlayer != null){
                    activity.mPlayer.stop();
                }

                activity.isSensor = false;

                // With no page words, or when the current surah is 114, the run ends with the
                // completion message.
                if(tokensList == null || cSurahIndex == 114) {
                    showMsg(resources.getString(R.string.good_mosami3_msg),false);

                    if(activity.latestResultIndex > 3 && !new SharedPreferencesIO(context).isLikeThisMode(activityMoedId)){
                        showIsLikeModeAlert();
                    }
                    forceStop();
                    return;
                }
                TokenBean lastToken = tokensList.get(tokensList.size() - 1);
                // Page flip case: the current surah is the last on the page and the resume point
                // has reached the page's last ayah.
                if(lastToken.getSurahIndex() == cSurahIndex && cSurahIndex != 0 && lastToken.getAyahIndex() == latestAcceptedAyahFromIndex) {
                    Log.e("@@@@@@","@startRecognizerNextPage : 1");
                    activity.isNextPage = true;
                    mainLayoutQuranPage.post(new Runnable() {
                        @Override
                        public void run() {
                            new Thread() {
                                public void run() {
                                    Looper.prepare();
                                    nextPage();
                                    Looper.loop();
                                }
                            }.start();
                        }
                    });
                    // Set here before waiting because the posted nextPage starts the load later;
                    // without it the loop could see false before loading begins. The new page's
                    // layout clears it when done.
                    activity.isLoadingPage = true;
                    while(activity.isLoadingPage){
                        sleeping(100);
                    }

                    // Marks from the old words do not carry over to the new page or surah.
                    activity.latestCorrectTokenResultBean = null;
                    activity.firstErrorTokenResultBean = null;
                    activity.isPauseRecognizing = true;
                    stopBtnVisibility(true);
                    resumeBtnVisibility(true);
                    resumeBtnSetIcon(true);
                    resumeService();
                    StartRecognizer();
                }else if(latestCorrectTokenResultBean != null && cSurahIndex != 0
                        && nextSurahIndex != 0 && latestCorrectTokenResultBean.getSurahIndex() == cSurahIndex
                        && latestCorrectTokenResultBean.getSurahIndex() != nextSurahIndex
                        && latestCorrectTokenResultBean.getAyahIndex() == cAyahToIndex){
                    // Next surah case: the last said word is in the current surah at the end of
                    // its range, and another surah follows on this page. Example: surah A ends at
                    // ayah 7 and surah B holds ayahs 1 to 5 on the page; saying A's ayah 7 moves
                    // the selection to B, ayahs 1 to 5.
                    Log.e("@@@@@@","@startRecognizerNextPage : 2");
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
                    resumeService();
                    StartRecognizer();
                }else if(latestCorrectTokenResultBean != null && cSurahIndex != 0
                        && nextSurahIndex != 0 && nextNSurahIndex != 0 && latestCorrectTokenResultBean.getSurahIndex() == nextSurahIndex
                        && latestCorrectTokenResultBean.getSurahIndex() != nextNSurahIndex
                        && latestCorrectTokenResultBean.getAyahIndex() == cAyahToIndex){
                    // Following surah case: after a switch to the next surah, finishing it moves
                    // to the third surah on the page; the cAyahToIndex check uses the range of the
                    // surah being recited.
                    Log.e("@@@@@@","@startRecognizerNextPage : 3");
                    activity.cSurahIndex = nextNSurahIndex;
                    activity.cAyahFromIndex = nextNAyahFromIndex;
                    activity.latestAcceptedAyahFromIndex = 1;
                    activity.cAyahToIndex = nextNAyahToIndex;

                    resetDiffVariables();

                    Log.e("@", "surahIndex: " + cSurahIndex + " ayahFromIndex: " + cAyahFromIndex + " ayahToIndex: " + cAyahToIndex);

                    activity.latestCorrectTokenResultBean = null;
                    activity.firstErrorTokenResultBean = null;
                    activity.isPauseRecognizing = true;
                    stopBtnVisibility(true);
                    resumeBtnVisibility(true);
                    resumeBtnSetIcon(true);
                    resumeService();
                    StartRecognizer();
                }else{
                    // No continuation applies, so the run ends with the completion message.
                    Log.e("@@@@@@","@startRecognizerNextPage : 4");
                    showMsg(resources.getString(R.string.good_mosami3_msg),false);
                    if(activity.latestResultIndex > 3 && !new SharedPreferencesIO(context).isLikeThisMode(activityMoedId)){
                        showIsLikeModeAlert();
                    }
                    forceStop();
                }
                Looper.loop();
            }
        }.start();
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        if(activity.timeOutNotRespondingRunning && activity.isSensor){
        }
    }

    /**
     * Opens the store listing through an ACTION_VIEW intent; a device without an app to handle it
     * is ignored.
     */
    @Override
    public void onDoneUpgradeAskAlert() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+ "com.melvilix.android.subscription.tasmee")));
        } catch (ActivityNotFoundException e) {}
    }
    @Override
    public void onConfirmRegisterAskAlert() {
        new AppAnalytics().sendCurrentAction(activity, context,"Tasmee.Deep","Alert 'Register'","Yes");
    }
    @Override
    public void onSkipRegisterAskAlert() {
        new AppAnalytics().sendCurrentAction(activity, context,"Tasmee.Deep","Alert 'Register'","Skip");
    }
    @Override
    public void onConfirmShareAskAlert() {
        // Shares a resource message together with fixed site and store addresses.
        new GOTO().shareApp(activity,resources.getString(R.string.tasmee_share_msg_ios)," \n\n Website: http://website.example/ \n\n Android: https://play.google.com/store/apps/details?id=com.melvilix.android.tasmee \n\n iPhone: https://itunes.apple.com/cy/app/%D8%B3%D9%85%D8%B9%D9%84%D9%8A/id1079356079?mt=8",resources.getString(R.string.mosami3));
        new AppAnalytics().sendCurrentAction(activity, context,"About.App","Btn 'Share'","Yes");
    }
    @Override
    public void onSkipShareAskAlert() {
        new AppAnalytics().sendCurrentAction(activity, context,"About.App","Btn 'Share'","No");
    }
    @Override
    public void onConfirmPostAskAlert(boolean doNotShowAgainPost) {
        Log.e("###MODES", "--onConfirmPostAskAlert ");
        // Stores the opt-out choice before posting, so the stop button respects it next time.
        new SharedPreferencesIO(context).setDoNotShowPostFacebook(doNotShowAgainPost);
        new Facebook().post(this);
        new AppAnalytics().sendCurrentAction(activity, context,"Tasmee.Deep","Alert 'Facebook Post Tasmee Deep Page '","Post");
    }
    @Override
    public void onSkipPostAskAlert(boolean doNotShowAgainPost) {
        Log.e("###MODES", "--onSkipPostAskAlert : "+ doNotShowAgainPost);
        new SharedPreferencesIO(context).setDoNotShowPostFacebook(doNotShowAgainPost);
        new AppAnalytics().sendCurrentAction(activity, context,"Tasmee.Deep","Alert 'Facebook Post Tasmee Deep Page '","Skip");
    }

    /*
    Reset the recognizer error counter
     */
    void init_speechkit()
    {
        _errRecognizer = 0;
    }

    /*
    Recognizer: Start Listener
     */
    @Override
    public void onStartRecognizer(Recognizer currentRecognizerObj) {
        Log.e("###Deep", "onStart..: ");
        // The recognizer is kept so pause, resume and stop calls reach it; they do nothing while
        // it is null.
        activity.currentRecognizerObj = currentRecognizerObj;
        activity.isRecognizing = true;
        new SoundUtil().beep(context);

        StartRecognizer();
    }

    /*
    Recognizer: Read mic buffer
     */
    @Override
    public void onReadMicBufferRecognizer(byte[] microphone_buffer, int offset, int length) {
        if(currentRecognizerObj != null)
            VoiceRecognizer(microphone_buffer);
    }

    /*
    Recognizer: Stop Listener
     */
    @Override
    public void onStopRecognizer(Recognizer recognizer) {
        Log.e("###Deep", "onStop..: ");
        if(currentRecognizerObj != null)
            StopRecognizer();
    }

    /*
    Recognizer: Error Listener
     */
    @Override
    public void onErrorRecognizer(Recognizer currentRecognizerObj, String _error) {
        // Counts the error, then decides: no message, a stop or no initialized session ends here;
        // more than 10 errors or a connect failure is fatal; socket, SSL, EOF, timeout, no-decoder
        // and generic errors, apart from a closed socket, wait 3 seconds on the callback thread
        // and restart. Because restarts and resetDiffVariables set the counter to 0, it grows only
        // across errors that did not restart.
        Log.e("###Deep", "onError..: " + _error);

        _errRecognizer++;

        cancelService();
        saveCloudResult();

        if (_error == null || activity.isForceStop || !activity.isInitialRecognizer)
            return;

        if(_errRecognizer > 10){
            ErrorRecognizer("No decoder available");
        }else if(_error.toString().contains("java.net.ConnectException: failed to connect to")){
            ErrorRecognizer("Network is unreachable");
        }else if(!_error.toString().contains("java.net.SocketException: Socket closed")
                && (_error.toString().contains("No decoder available")
                || _error.toString().contains("SocketException:")
                || _error.toString().contains("SSLException:")
                || _error.toString().contains("EOFException:")
                || _error.toString().contains("SocketTimeoutException:")
                || _error.toString().contains("java.lang.Exception:"))){
            if(_error.toString().contains("No decoder available")){
                // No-decoder errors become fatal after more than 3 counted errors.
                if(_errRecognizer > 3) {
                    ErrorRecognizer("No decoder available");
                    return;
                }else{
                    sleeping(3000);
                }
            }else {
                sleeping(3000);
            }
            if (activity.isForceStop)
                return;
            // Restarts while recognition was running and no audio plays, or for any error
            // containing java.lang.Exception.
            if(activity.isRecognizing && !isMp3Plying) {
                activity._errRecognizer = 0;
                startDownloadHMM();
            }else if(_error.toString().contains("java.lang.Exception")){
                activity._errRecognizer = 0;
                startDownloadHMM();
            }
        }
    }

    /*
    Recognizer: Pause Listener
     */
    @Override
    public void onPauseRecognizer() {
        Log.e("###Deep", "onPause..: ");
        if(currentRecognizerObj != null)
            PauseRecognizer();
    }

    /*
    Recognizer: Resume Listener
     */
    @Override
    public void onResumeRecognizer() {
        Log.e("###Deep", "onResume..: ");
        if(currentRecognizerObj != null)
            ResumeRecognizer();
    }

    /*
    Recognizer: Partial Result Listener
     */
    @Override
    public void onPartialResult(Recognizer currentRecognizerObj, String partialResultJson) {
        Log.e("@DEEP", "--onPartialResult ::: " + (System.currentTimeMillis() - tmpTimeToSkipResult));
        Log.e("@DEEP", "--onPartialResult ::: " + partialResultJson);
        // Results after a stop call forceStop again so the recognizer is shut down, and are
        // otherwise dropped.
        if(activity.isForceStop){
            forceStop();
            return;
        };
        if (partialResultJson == null){
            return;
        }
        PartialRecognizer(partialResultJson);
    }

    /*
    Recognizer: Final Result Listener
     */
    @Override
    public void onFinalResultRecognizer(Recognizer currentRecognizerObj, final String resultJson, final ByteArrayOutputStream memoryOStream, final String randomId) {
        Log.e("@DEEP", "--onFinalResultRecognizer ::: " + resultJson);
        // The final result ends the session's timers and restores touch selection and the idle bar
        // before the response is parsed on the UI thread.
        EndOfSpeech();
        touchTokenFilter.setTracking(true);
        showBarDownOne();
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                synchronized(activity) {
                    try {
                        final JSONObject jsonObject = new JSONObject(resultJson);
                        // Only a statusCode of 200 shows the result popup with body.tokens and
                        // body.wavUrl and then saves the audio; a missing field raises
                        // JSONException, which is ignored, so neither happens.
                        if (!jsonObject.isNull("statusCode") && jsonObject.getInt("statusCode") == 200) {
                            final JSONArray resultJson = jsonObject.getJSONObject("body").getJSONArray("tokens");
                            String wavUrl = jsonObject.getJSONObject("body").getString("wavUrl");

                            Log.e("###REITERATION", "resultJson: " + resultJson.length());
                            new Popup().result(activity, context, activity.tokenImageViews, resultJson, randomId, wavUrl, true, resources);

                            saveAudio(memoryOStream, randomId);
                        }
                    }catch (JSONException e) {

                    }
                }
            }
        });
    }

    /**
     * Writes the captured audio as WAV and FLAC, keyed by randomId, on a new thread.
     */
    private void saveAudio(ByteArrayOutputStream memoryOStream, String randomId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                new FileIO().saveAudioToWav(context, memoryOStream, randomId);
                new FileIO().saveAudioToFlac(context, memoryOStream, randomId);
            }
        }).start();
    }

    private void startDownloadHMM(){
        // Stored user info is deleted when the email or creation date is missing, empty or the
        // text null; the in-memory userBean is left as it is.
        if(activity.userBean == null || userBean.getEmail() == null || userBean.getEmail().equals("null") || TextUtils.isEmpty(userBean.getEmail()) ||
                userBean.getCreatedAt() == null || userBean.getCreatedAt().equals("null") || TextUtils.isEmpty(userBean.getCreatedAt())) {
            new SharedPreferencesIO(context).deleteUserInfo();
        }
        // Sessions start only after the app has been shared; otherwise the share prompt appears
        // and nothing starts.
        if(!new SharedPreferencesIO(context).isShareApp()){
            shareAskAlert.show(activity,resources,resources.getString(R.string.get_full_version),resources.getString(R.string.successful_registration_msg2)+" \n "+ resources.getString(R.string.Hadith_dal_3la_khair));
        }else{
            onInitialRecognizer(true);
        }
    }

    private void startupRecognizer() {
        // Resumes from the last accepted ayah rather than the start of the range, then rebuilds
        // verses for it.
        activity.cAyahFromIndex = latestAcceptedAyahFromIndex;

        resetDiffVariables();

        Log.e("@startupRecognizer", "#surahIndex: " + cSurahIndex + " #ayahFromIndex: " + cAyahFromIndex
                + " #pageIndex: " + cPageIndex + "  verses:  " + verses);
        // Refuses to start without a surah, without a range end or without verses, and asks the
        // user to select ayat first.
        if (activity.cSurahIndex == 0 || (activity.cAyahToIndex == 0 && activity.cAyahToIndex == 0) || activity.verses == null) {
            showMsg(resources.getString(R.string.select_ayat_first), true);
            return;
        }

        // apikey stays null; the user's email and key go with the request.
        String email = activity.userBean.getEmail();
        String userKey = activity.userBean.getUserKey();
        startService(null, email, userKey, activity.cSurahIndex, activity.cAyahFromIndex, activity.cAyahToIndex, activity.cPageIndex);

    }

    private void forceStop() {
        Log.e("@", "---forceStop");
        try {
            // The flag is set first so callbacks racing with the stop already see it.
            // OutOfMemoryError or Exception here is swallowed so lifecycle methods continue.
            activity.isForceStop = true;
            activity.isSensor = false;
            stopService();
            cancelService();
            resetDiffVariables();

            stopBtnVisibility(true);
            resumeBtnVisibility(true);

            // Touch selection over the current words is re-enabled, and the stop and resume
            // buttons above are visible again after startRecognizerNextPage may have hidden them.
            touchTokenFilter.trackingTokens(activity, context, activity.tokenImageViews, true);

            if (activity.mPlayer != null)
                activity.mPlayer.stop();

        } catch (OutOfMemoryError | Exception e) {
        }
    }

    private void resumeService() {
        Log.e("@", "try resumeService :: " + isForceStop + " " + isMp3Plying + " " + isPauseRecognizing);

        // Resumes only a paused session that is neither stopped nor playing audio.
        if (!activity.isForceStop && !activity.isMp3Plying && activity.isPauseRecognizing) {
            if (activity.currentRecognizerObj != null)
                activity.currentRecognizerObj.resume();
        }

    }

    private void stopService() {
        if (activity.currentRecognizerObj != null)
            activity.currentRecognizerObj.stopRecognizer();
    }

    private void pauseService() {
        if (activity.currentRecognizerObj != null)
            activity.currentRecognizerObj.pause();
    }

    private void cancelService() {

    }

    /**
     * Runs on a new thread: lights the selected verses, builds the request with mode deep and
     * hands it to a Recognizer created with this activity, whose listener methods then receive
     * start, results, errors and stop.
     */
    private void startService(final String apikey, final String email, final String userKey, final int surahIndex, final int ayahFromIndex, final int ayahToIndex, final int pageIndex) {
        cResult = "";
        new Thread() {
            @Override
            public void run() {
                activity.currentAyahIndex = ayahFromIndex;
                Log.e("###RECITATION", "starService ?? surahIndex: " + surahIndex + " ayahFromIndex: " + ayahFromIndex + " ayahToIndex: " + ayahToIndex + " pageIndex: " + pageIndex + " reciterId: " + reciterId);
                if (activity.cAyahFromIndex <= (ayahFromIndex - 1)) {
                    ColorizeVerses cv = new ColorizeVerses();
                    cv.verseAlphaLight(activity.cSurahIndex, (ayahFromIndex - 1), (ayahToIndex - 1), activity.tokenImageViews);
                }
                ColorizeVerses cv = new ColorizeVerses();
                cv.verseAlphaLight(activity.cSurahIndex, activity.cAyahFromIndex, activity.cAyahToIndex, activity.tokenImageViews);
                URLBean urlBean = new URLBean(context, apikey, email, userKey, surahIndex, ayahFromIndex,
                        ayahToIndex, pageIndex, null, null, null,
                        0, 0, "deep", false);
                new Recognizer(activity).startRecognizer(urlBean, activity.recognizerTypes);
            }
        }.start();
    }

    private void onInitialRecognizer(boolean initialRecognizer) {
        // Marks the session as initialized for error handling, then starts it, shows the
        // recitation bar and sets the pause icon.
        activity.isInitialRecognizer = initialRecognizer;
        Log.e("@onInitialRecognizer", "---" + initialRecognizer);

        if (initialRecognizer) {
            if (activity.wDialog != null) {
                activity.wDialog.hide();
            }

            startupRecognizer();
            showBarDownTwo();

            resumeBtnSetIcon(true);
        }
    }

    /**
     * Reached when the recognizer reports start or when startRecognizerNextPage continues: resets
     * all session flags, restarts the silence watchers, disables touch selection and resets the
     * colors of the selected verses.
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
        showMsg(resources.getString(R.string.start_recognizer), false);

        touchTokenFilter.setTracking(false);
        PrepareMosami3Popup pm3p = new PrepareMosami3Popup();
        pm3p.resetColorVerses(activity, cSurahIndex, cAyahFromIndex, cAyahToIndex, tokenImageViews);
    }

    /**
     * Starts both silence watchers: the not-responding timeout and the delayed word hint.
     */
    private void BeginningOfSpeech() {
        Log.e("@T", "-- BeginningOfSpeech..: ");
        timeOutNotRespondingStart();
        StartHintAlphaTokens();
    }

    /**
     * Stops both silence watchers.
     */
    private void EndOfSpeech() {
        Log.e("@T", "-- EndOfSpeech..: ");
        timeOutNotRespondingKill();
        CancelHintAlphaTokens();
    }

    /**
     * Stops the watchers on pause; unless stopped, marks the session paused and resets oldTime so
     * the pause is not counted as a stall.
     */
    private void PauseRecognizer() {
        Log.e("@", "onPauseRecognizer..: " + countFailLatestResultIndex);
        if (activity.wDialog != null) {
            activity.wDialog.hide();
        }

        EndOfSpeech();

        lightBulbBtnVisibility(false);

        if (activity.isForceStop)
            return;

        activity.isPauseRecognizing = true;
        activity.oldTime = System.currentTimeMillis();

        if (activity.isReciterVoice) {
            // The listen message shows only when reciter voice is on and the stall count sits at
            // the limit.
            if (countFailLatestResultIndex == shakeAllowCount) {
                showMsg(resources.getString(R.string.listen_reciter), false);
            }
        }
    }

    private void ResumeRecognizer() {
        Log.e("@", "onResumeRecognizer..: ");

        // Watchers restart before the stop check, so they start even after a stop; their handlers
        // check isForceStop themselves.
        activity.tmpTimeToSkipResult = System.currentTimeMillis();
        BeginningOfSpeech();
        activity.isSensor = false;

        if (activity.isForceStop)
            return;

        activity.isPauseRecognizing = false;
        activity.oldTime = System.currentTimeMillis();
    }

    /**
     * Returns the screen to idle: watchers stopped, idle bar shown, session flags cleared and
     * touch selection on.
     */
    private void StopRecognizer() {
        Log.e("@onStopRecognizer", "---");
        if (activity.wDialog != null)
            activity.wDialog.hide();

        EndOfSpeech();

        showBarDownOne();

        lightBulbBtnVisibility(false);

        activity.isRecognizing = false;
        activity.isPrepareMp3Plying = false;
        activity.isMp3Plying = false;
        activity.isPauseRecognizing = false;

        // Enable Tokens
        touchTokenFilter.setTracking(true);
    }

    private void ErrorRecognizer(String error) {
        Log.e("@onErrorRecognizer", "---" + error);

        EndOfSpeech();

        showBarDownOne();

        lightBulbBtnVisibility(false);

        // Enable Tokens
        touchTokenFilter.setTracking(true);

        // The idle UI is restored on every error, but the state reset, forceStop and message
        // happen once per initialized session, since isInitialRecognizer is cleared here.
        if (!isInitialRecognizer) {
            return;
        }

        activity.isInitialRecognizer = false;
        activity.isRecognizing = false;
        activity.isPrepareMp3Plying = false;
        activity.isMp3Plying = false;
        activity.isPauseRecognizing = false;
        forceStop();

        showMsg(error, true);
    }

    /**
     * Restores the idle UI; if still recognizing, clears the flags, stops and shows a timeout
     * message.
     */
    private void TimeoutRecognizer() {
        Log.e("@onTimeoutRecognizer", "---");
        EndOfSpeech();

        playBtn.setEnabled(true);

        // Enable Tokens
        touchTokenFilter.setTracking(true);

        if (!isRecognizing) {
            return;
        }

        activity.isRecognizing = false;
        activity.isPrepareMp3Plying = false;
        activity.isMp3Plying = false;
        activity.isPauseRecognizing = false;
        forceStop();

        showMsg("TIME OUT", true);
    }

    private void PartialRecognizer(String text) {
        Log.e("@onPartialResult", "--------------------" + text);

        // Empty results are counted; more than 3 in a row while running restarts the session
        // through startDownloadHMM. Example: the fourth empty result in a row resets the count and
        // restarts.
        if (text == null || text.trim().equals("")) {
            pocketErrorCount++;

            // Too many empty results in a row: stop and download the recognition model again
            if (pocketErrorCount > 3 && isRunningService()) {
                pocketErrorCount = 0;
                activity.isForceStop = false;
                forceStop();
                startDownloadHMM();
            }
        } else {
            pocketErrorCount = 0;
        }

        // Nothing is processed while paused or stopped.
        if (activity.isPauseRecognizing || activity.isForceStop)
            return;

        // Texts accumulate until the count passes 10; from the 11th result on, until
        // resetDiffVariables resets the count, the text is cleared each time and holds only the
        // newest line.
        activity.totalFinalResultCount++;
        if (activity.totalFinalResultCount > 10) {
            activity.totalFinalResult = "";
        }
        activity.totalFinalResult += text + "\n";

        fixPartialResult(text);
    }

    /**
     * Ends the watchers, restores touch selection and shows the idle bar.
     */
    private void FinalRecognizer(String text) {
        Log.e("@onFinalResult", "---" + text);

        EndOfSpeech();

        // Enable Tokens
        touchTokenFilter.setTracking(true);

        showBarDownOne();
    }

    private void VoiceRecognizer(byte[] value) {

    }

    private void timeOutNotRespondingKill() {
        if (activity.timeOutNotResponding != null) {
            activity.timeOutNotResponding.cancel();
        }

        activity.timeOutNotRespondingRunning = false;
    }

    /**
     * Calls the timer's onFinish directly, which reveals the next word through forceRedToken()
     * without waiting for the timeout.
     */
    private void timeOutNotRespondingFinish() {
        if (activity.timeOutNotResponding != null) {
            activity.timeOutNotResponding.onFinish();
        }
        activity.timeOutNotRespondingRunning = false;
    }

    private void timeOutNotRespondingStart() {
        // Posted because this is reached from the partial-result thread and the timer needs the
        // main Looper. Each processed result cancels and recreates the timer, so it finishes only
        // after TIME_OUT_NOT_RESPONDING_S milliseconds with no processed result.
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                timeOutNotRespondingKill();

                activity.timeOutNotRespondingRunning = true;
                activity.isSensor = false;
                // Ticks each second; a tick that finds the session stopped, idle or paused cancels
                // both watchers, and count is only incremented.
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
                        // The timeout reveals the next word as the help button would.
                        forceRedToken();
                    }
                };

                timeOutNotResponding.start();
            }
        });
    }

    /**
     * Blocks the calling thread; an interruption is swallowed.
     */
    public void sleeping(long millis) {
        try {
            Thread.sleep(millis);
        } catch (Exception e) {

        }
    }

    @Override
    public void onMp3CurrentPosition(final int currentPosition) {

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Loads one page off the UI thread behind a non-cancelable progress dialog. The loaders
     * receive only the page index; onPostExecute reads the words and background back from
     * TempDataBase, not from the locals in doInBackground.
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

            // The dialog is built on the activity because it needs a window token.
            pDialog = new ProgressDialog(activity, R.style.progress_dialog_lang_style);
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.setIndeterminateDrawable(ContextCompat.getDrawable(context, R.drawable.progress_dialog_lang_drawable));
            pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            try {
                // A failure to show the dialog cancels the task, so onCancelled runs instead of
                // onPostExecute.
                if (!activity.isFinishing()) {
                    pDialog.show();
                }
            } catch (WindowManager.BadTokenException e) {
                this.cancel(true);
            } catch (Exception e) {
                this.cancel(true);
            }

            // Marks loading, which blocks navigation until the new page's scaling finishes.
            activity.isLoadingPage = true;
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... v_pageIndex) {
            Log.e("###DEEP", "-- doInBackground QuranPageThreadPageIndex: " + v_pageIndex[0]);
            Log.e("###DEEP", "-- doInBackground QuranPageThread Download Quran Page and Tokens Imgs");

            int pageIndex = Integer.parseInt(v_pageIndex[0] + "");

            AssetManager assetManager = mContext.getAssets();

            Bitmap background = new LoadingBackground().setTempBackground(mContext, assetManager, pageIndex);
            ArrayList<TokenBean> tokenbeans = new LoadingTokens().setTmpTokens(mContext, assetManager, pageIndex);

            // A failure loading verse text is ignored; getVerses then works with whatever
            // quranBeans showPage finds for this page.
            try {
                new LoadingQuranText().loading(context ,pageIndex);
            } catch (Exception e) {

            }

            // cPageIndex moves to the page only when both background and words loaded.
            if (background != null && tokenbeans != null && tokenbeans.size() > 0) {
                activity.cPageIndex = pageIndex;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("###DEEP", "-- onPostExecute QuranPageThread");
            Log.e("###DEEP", "-- onPostExecute QuranPageThread Update Quran Page and Tokens UI");
            // Reads whatever the loaders left in TempDataBase.
            ArrayList<TokenBean> tokenbeans = TempDataBase.getTokenBeans();
            Bitmap background = TempDataBase.getBackground();

            // No words sends control to goToFirstPage; otherwise the page is drawn.
            if (tokenbeans == null || tokenbeans.size() == 0) {
                goToFirstPage();
            } else {
                showPage(activity.cPageIndex, tokenbeans, background);
            }

            if (mContext != null && pDialog != null && pDialog.isShowing() && !isFinishing()) {
                pDialog.dismiss();
            }
        }

        @Override
        protected void onCancelled() {
            if (mContext != null && pDialog != null && pDialog.isShowing() && !isFinishing()) {
                pDialog.dismiss();
            }

            super.onCancelled();
        }
    }

    /**
     * Asks once whether the user likes this mode: both answers store true, so it never shows
     * again, and only the analytics value differs. The dialog is created and shown on the UI
     * thread because callers include worker threads.
     */
    private void showIsLikeModeAlert() {
        if (activity == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false);
        builder.setMessage(resources.getString(R.string.is_like_this_mode));
        builder.setPositiveButton(resources.getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferencesIO sharedPreferencesIO = new SharedPreferencesIO(context);
                sharedPreferencesIO.setLikeThisMode(true, activityMoedId);

                // Send the current action event to analytics
                AppAnalytics appAnalytics = new AppAnalytics();
                appAnalytics.sendCurrentAction(activity, context, "Tasmee.Deep", "Alert 'Like Tasmee Deep Mode'", "Yes");

                dialog.dismiss();
            }
        });
        builder.setNegativeButton(resources.getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferencesIO sharedPreferencesIO = new SharedPreferencesIO(context);
                sharedPreferencesIO.setLikeThisMode(true, activityMoedId);

                // Send the current action event to analytics
                AppAnalytics appAnalytics = new AppAnalytics();
                appAnalytics.sendCurrentAction(activity, context, "Tasmee.Deep", "Alert 'Like Tasmee Deep Mode'", "No");

                dialog.dismiss();
            }
        });

        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final AlertDialog dialog = builder.create();
                    if (dialog != null && !dialog.isShowing() && !activity.isFinishing()) {
                        try {
                            dialog.show();
                        } catch (WindowManager.BadTokenException e) {

                        }
                    }
                }
            });
        }
    }

    void saveCloudResult() {

    }
}
