package com.melvilix.android.tasmee.ui.activity.mode.deep;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.multidex.MultiDex;

import com.android.eqra.fobeid.io.bean.JuzaaBean;
import com.android.eqra.fobeid.io.bean.QuranBean;
import com.android.eqra.fobeid.io.bean.TokenBean;
import com.android.eqra.fobeid.io.bean.TokenImageView;
import com.android.eqra.fobeid.io.bean.TokenResultBean;
import com.android.eqra.fobeid.io.bean.TokenResultDiffBean;
import com.android.eqra.fobeid.io.bean.UserBean;
import com.android.eqra.fobeid.io.tmp.SharedPreferencesIO;
import com.android.eqra.fobeid.io.tmp.TempDataBase;
import com.android.eqra.fobeid.recognition.audio.MP3Player;
import com.android.eqra.fobeid.recognition.audio.SoundUtil;
import com.android.eqra.fobeid.recognition.deep.offline.DownloadModels;
import com.android.eqra.fobeid.recognition.deep.offline.Recognizer;
import com.android.eqra.fobeid.recognition.deep.util.SQLiteDictionary;
import com.android.eqra.fobeid.recognition.deep.util.SearchText;
import com.android.eqra.fobeid.service.Facebook;
import com.android.eqra.fobeid.ui.alert.ErrorAlert;
import com.android.eqra.fobeid.ui.alert.PostAskAlert;
import com.android.eqra.fobeid.ui.alert.RegisterAskAlert;
import com.android.eqra.fobeid.ui.alert.ShareAskAlert;
import com.android.eqra.fobeid.ui.alert.UpgradeAskAlert;
import com.android.eqra.fobeid.ui.alert.WaitingDialog;
import com.android.eqra.fobeid.ui.fragment.IndexFragment;
import com.android.eqra.fobeid.ui.image.io.LoadingBackground;
import com.android.eqra.fobeid.ui.image.io.LoadingQuranText;
import com.android.eqra.fobeid.ui.image.io.LoadingTokens;
import com.android.eqra.fobeid.ui.image.processing.ImageProcessing;
import com.android.eqra.fobeid.ui.image.tokens.ColorizeTokens;
import com.android.eqra.fobeid.ui.image.tokens.PrepareMosami3Popup;
import com.android.eqra.fobeid.ui.locale.LocaleUI;
import com.android.eqra.fobeid.ui.touch.TouchScreenFilter;
import com.android.eqra.fobeid.ui.touch.TouchTokenFilter;
import com.android.eqra.fobeid.utility.AppAnalytics;
import com.android.eqra.fobeid.utility.AppScreen;
import com.android.eqra.fobeid.utility.Diff;
import com.android.eqra.fobeid.utility.JuzaaTranslate;
import com.android.eqra.fobeid.utility.PermissionUtils;
import com.android.eqra.fobeid.utility.SurahTranslate;
import com.android.eqra.fobeid.utility.SysConstants;
import com.android.eqra.fobeid.utility.ThreadPolicyAndVM;
import com.melvilix.android.tasmee.GOTO;
import com.melvilix.android.tasmee.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the listener interfaces of the index drawer, both touch filters, the MP3 player, the
 * recognizer, the accelerometer, the model loader and several alert dialogs. Their callbacks are
 * what move the flags below between idle, loading, recognizing, paused and playing.
 */
public class TasmeeDeepOfflineActivity extends AppCompatActivity implements

        IndexFragment.OnStopTrackingNavigatePage,

        TouchScreenFilter.TouchScreenFilterListener,

        TouchTokenFilter.OnStopTrackingVersesTouch,

        MP3Player.MP3PlayerListener,
        Recognizer.RecognizerListener,

        SensorEventListener,

        RegisterAskAlert.RegisterAskAlertListener,
        DownloadModels.DownloadModelsListener,

        UpgradeAskAlert.UpgradeAskAlertListener,
        ShareAskAlert.ShareAskAlertListener,

        PostAskAlert.PostAskAlertListener
{

    /** UI */
    private static Context context;
    /**
     * Static and assigned in onCreate from getResources(), so a newer instance of this activity
     * replaces it for all code that reads strings, dimensions or colours through it.
     */
    private static Resources resources;

    /**
     * Always this, assigned in onCreate. Anonymous classes and worker threads reach the shared
     * fields through it, so activity.x and plain x name the same field.
     */
    private TasmeeDeepOfflineActivity activity;

    /**
     * Gets raw touch events only from dispatchTouchEvent, and only while the drawer is closed and
     * the recording bar is hidden. Its swipe callback flips pages.
     */
    private TouchScreenFilter detector;

    private Bundle bundle;
    /**
     * Id of the screen that launched this one, read from the extras. When it equals the Kaldi mode
     * id, changePage hands the page straight back to that mode instead of loading it here.
     */
    private int activityNumber;

    /**
     * Arabic or English typeface chosen by reLoadFont from the stored locale; the page-number
     * label always gets the English font instead.
     */
    private Typeface mFont;

    private DrawerLayout drawerLayout;

//    frame action bar
    private AppCompatTextView mainTitle;
    /**
     * Its icon shows whether the current page is the stored bookmark: white when it is, green when
     * it is not.
     */
    private AppCompatImageButton bookmarkBtn;
    /**
     * Hidden in initialComponents; reLoadUI still moves it to the side opposite the bookmark
     * button.
     */
    private AppCompatImageButton tutorialBtnActionBar;

//    layot down one
    private RelativeLayout mianLayoutNavigationBarOne;
    /**
     * The idle bar, with the menu, the page, juzaa and surah labels, and the mic button;
     * showBarDownOne shows it and hides the second bar.
     */
    private LinearLayoutCompat menuLayout;
    private AppCompatImageView menuBtn;
    /**
     * Starts a session when idle and stops one when busy. For a search launch it stays disabled
     * until colorizeSearchToknesList enables it again.
     */
    private AppCompatImageView playBtn;
    private AppCompatTextView juzaaLabelTasmeeNav;
    private AppCompatTextView pageLabelTasmeeNav;
    private AppCompatTextView surahLableTasmeeNav;

//  layot down Two
    private RelativeLayout mianLayoutNavigationBarTwo;
    /**
     * The recording bar shown by showBarDownTwo during a session. While it is visible,
     * dispatchTouchEvent stops feeding swipes, so pages cannot flip mid-recitation.
     */
    private AppCompatImageView stopBtn;
    /**
     * Toggles pause and resume for both the reciter audio and the recognizer; its icon and tag are
     * set through resumeBtnSetIcon.
     */
    private AppCompatImageView resumeBtn;
    /**
     * The light-bulb button, visible only while the recognizer is listening. A tap marks the
     * current first unsaid token as missed through forceRedToken().
     */
    private AppCompatImageView helpBtn;

    private IndexFragment indexFragment;

    /**
     * Host of the page. Besides holding imageTokens, its post() is the usual way worker threads
     * hop onto the main thread in this class.
     */
    private RelativeLayout mainLayoutQuranPage;
    /**
     * Container whose children are positioned at each token's pixel left and top. It is rebuilt
     * for every page and then scaled as a whole by zoomInScale or reZoomInScale.
     */
    private RelativeLayout imageTokens;

    private UpgradeAskAlert upgradeAskAlert;
    private ShareAskAlert shareAskAlert;
    private PostAskAlert postAskAlert;

    /** Token page*/

    private ArrayList<TokenImageView> tokenImageViews;
    /**
     * Lets the user pick an ayah range by touching tokens and reports it through
     * onStopTrackingVersesTouch. Tracking is turned off while the recognizer runs and turned back
     * on by stop, error and forceStop.
     */
    private TouchTokenFilter touchTokenFilter;

    /** Global Variable*/

    private boolean isAutoPageFlip;
    /**
     * Set by the scaling code when the drawer layout is wider than it is tall.
     */
    private boolean isLandscape;

    /**
     * Never assigned in this class, so it keeps its default false.
     */
    private boolean isAutoStartup;
    private boolean isPausePlayer;
    private boolean isLastItem;

    /**
     * True from onStartRecognizer until stop, error or resetDiffVariables. fixPartialResult and
     * onPartialRecognizer ignore results while it is false.
     */
    private boolean isRecognizing;

    /**
     * Set in onInitialRecognizer and cleared before each automatic restart. startService starts
     * the recognizer only while it is true, and showResultMsg keeps re-showing its toast while it
     * stays true.
     */
    private boolean isInitialRecognizer;
    /**
     * Set first thing in forceStop and at the start of an automatic restart; cleared in
     * onStartRecognizer. Most callbacks return early while it is true, so late events from a
     * stopped session change nothing.
     */
    private boolean isForceStop;
    /**
     * True while the recognizer is paused, set by onPauseRecognizer or by a token tap.
     * resumeService resumes only when it is true.
     */
    private boolean isPauseRecognizing;
    /**
     * True from applayInitMp3 asking the player to prepare a token until the track ends, fails or
     * a result moves forward. applayPlayMp3 plays only while it is true.
     */
    private boolean isPrepareMp3Plying;
    /**
     * Set in onMp3StartPlayer and cleared when the track ends or fails. While true,
     * fixPartialResult drops results and resumeService does nothing.
     */
    private boolean isMp3Plying;
    /**
     * Mirrors the player's pause and resume callbacks; the resume button uses it to tell a paused
     * track from a paused recognizer.
     */
    private boolean isMp3Pause;
    private boolean isDisableButton;
    /**
     * Set just before an automatic flip so showPage draws the new page's tokens fully transparent;
     * showPage clears it once the page is built.
     */
    private boolean isNextPage;

    /**
     * Current page number. Surah and juzaa use 0 for not yet known; showPage fills them from the
     * page tokens and the juzaa table.
     */
    private int cPageIndex;
    private int cSurahIndex;
    private int cJuzaaIndex;

    /**
     * Ayah range checked in the current session; getVerses builds the expected tokens from it.
     * showPage sets it to the range of the chosen surah on the page.
     */
    private int cAyahFromIndex;
    private int cAyahToIndex;

    /**
     * Token range of a search hit, used only to mark search tokens in showPage. A 0 at either end
     * means nothing is highlighted.
     */
    private int cTokenFromIndex;
    private int cTokenToIndex;

    /**
     * Filled while showPage walks the tokens: the first surah on the page, or the preset surah if
     * the page contains it, together with its first and last ayah on the page.
     */
    private int autoSurahIndex;
    private int autoAyahFromIndex;
    private int autoAyahToIndex;

    /**
     * Copies of the last values passed to updateSharedPreferencesIOSurah. goToFirstPage returns to
     * them when a page fails to load.
     */
    private int tmpPageIndex;
    private int tmpSurahIndex;
    private int tmpJuzaaIndex;

    private int selectSurahIndex;
    /**
     * Ayah to restart recitation from. It is updated by the token walks after each result and by
     * verse selection; startupRecognizer copies it into cAyahFromIndex.
     */
    private int latestAcceptedAyahFromIndex;

    /**
     * True while the silence timer runs. The timer forces the current token red when it finishes.
     */
    private boolean timeOutRunning;
    private CountDownTimer timeOutResult;

    /** Meleaage Handler*/
    private Handler M_handler;
    /**
     * The latest pending hypothesis work. findPronounce removes the runnable that has not run yet
     * and interrupts the thread before queuing a new one, so a burst of results is not all
     * processed.
     */
    private Runnable M_runnable;
    private Thread M_thread;
    /**
     * Every body of fixPartialResult runs under this lock, so two diffs never update verses and
     * the counters at the same time.
     */
    private final Object diffLock = new Object();
    /**
     * Looper of the thread that last asked the player to prepare. That thread keeps looping so the
     * player's callbacks can reach it; the looper it replaces is quit.
     */
    private Looper mp3Looper;

    /** HandlerDialog UI*/

    private WaitingDialog wDialog;

    /** Global Variable*/
    private boolean showVerse;

    /**
     * Key under which page, surah, juzaa and bookmark are stored, so this mode keeps its own
     * reading position.
     */
    private int activityMoedId = SysConstants.ACTIVITY_TASMEE_POCKET_OFFLINE_MODE_ID;

    /**
     * Replaced from preferences on every reLoadValues. startDownloadHMM checks its email and
     * creation time before surahs 2 to 77.
     */
    private UserBean userBean = new UserBean();
    private String userId;
    private String reciterId;
    /**
     * Tokens of the shown page in page order. startRecognizerNextPage reads the last one to decide
     * whether the recited surah runs off the page.
     */
    private ArrayList<TokenBean> tokensList;

    /** Recognition*/
    private Recognizer sRecognition;
    /**
     * The first surah on the page after the auto surah, with its ayah range on the page.
     * startRecognizerNextPage moves to it when the current surah is finished.
     */
    private int nextSurahIndex;
    private int nextAyahFromIndex;
    private int nextAyahToIndex;

    /**
     * The surah after that one on the same page, used for a second hop within the page.
     */
    private int nextNSurahIndex;
    private int nextNAyahFromIndex;
    private int nextNAyahToIndex;

    /**
     * Counts consecutive empty hypotheses. After seven in a row while a session is busy, the
     * recognizer is torn down and started again.
     */
    private int pocketErrorCount;
    private int currentAyahIndex;
    private int actualAyahIndex;

    /** Result Diff*/

    private String totalFinalResult;
    /**
     * Number of hypotheses added to totalFinalResult. Once it passes 10, the text is cleared
     * before each append.
     */
    private int totalFinalResultCount;

    /**
     * Expected tokens of the current range, each with a said flag and an error count, plus the
     * index of the last accepted token. Diff, shiftDiff and forceRedToken update it.
     */
    private TokenResultDiffBean verses;
    /**
     * Consecutive checks in which the accepted index did not move. At shakeAllowCount, the first
     * unsaid token is marked as missed.
     */
    private int countFailLatestResultIndex;

    private int countStop;
    private int countResult;
    /**
     * Counts results that Diff calls repeats, or that map to no tokens. Below 3, an empty token
     * result is ignored.
     */
    private int countRepeatResult;

    private Vibrator vibrator;
    /**
     * When set, a stalled token is also played in the reciter's voice.
     */
    private boolean isReciterVoice;

    /**
     * First token not yet said, and last token already said. Both are recomputed by walking verses
     * after every change.
     */
    private TokenResultBean firstErrorTokenResultBean;
    private TokenResultBean latestCorrectTokenResultBean;

    /** Recognition Sensor*/
    private SensorManager sensorMan;
    private float[] mGravity;
    private float mAccel; // acceleration apart from gravity
    private float mAccelCurrent; // current acceleration including gravity
    private float mAccelLast; // last acceleration including gravity

    /**
     * When set, shakeResultIndex also plays a knock sound.
     */
    private boolean isKnocking;
    private boolean isSensor;
    private Sensor accelerometer;
    /**
     * Time of the previous processed result. fixPartialResult counts a stall only when more than
     * 1500 ms have passed; forceRedToken() sets it to 0 so that test always passes.
     */
    private long oldTime;

    /** Global Constant*/
    private ArrayList<QuranBean> quranBeans;

    private Bitmap quranBackground;

    /**
     * Track length reported by the player; 0 means not yet known, and applayPlayMp3 waits until it
     * is non-zero.
     */
    private int duration;
    /**
     * Number of stalled checks before a token counts as missed; the first stall shakes the phone
     * and the second marks the token.
     */
    private int shakeAllowCount =2;

    /**
     * True from QuranPageThread.onPreExecute until onPostExecute or onCancelled. It counts as busy
     * in isRunningService, and startRecognizerNextPage waits on it.
     */
    private boolean isLoadingPage;
    /**
     * Accepted-token index after the latest diff, and the value it had at the last change. When
     * they are equal the recitation has stalled.
     */
    private int latestResultIndex;
    private int tmpLatestResultIndex;

    private MP3Player mPlayer;
    /**
     * The page load in flight; changePage cancels it before starting another.
     */
    private QuranPageThread quranPageThread;

    /** Android-Override Method*/
    @Override
    protected void onStart() {
        Log.e("###TASMEE","-onStart");
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        Log.e("###TASMEE","-onBackPressed");
        super.onBackPressed();
    }

    /**
     * The receiver is registered only at the end of a full onResume. unregisterReceiver throws
     * when it is not registered, so the RuntimeException is caught.
     */
    @Override
    protected void onDestroy() {
        Log.e("###TASMEE","-onDestroy");
        try {
            if (mReceiver != null) {
                unregisterReceiver(mReceiver);
            }
        } catch (RuntimeException ignored) {
            //ignored
        }
        super.onDestroy();

    }

    @Override
    protected void onStop() {
        Log.e("###TASMEE","-onStop");
        // Stops the recognizer, the player and the timer and resets the session, so nothing keeps
        // listening while the screen is not visible.
        forceStop();
        super.onStop();
    }

    @Override
    protected void onPause() {
        Log.e("###TASMEE","-onPause");
        super.onPause();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        Log.e("###TASMEE","--onRetainCustomNonConfigurationInstance");
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.e("###TASMEE","--onConfigurationChanged");
        super.onConfigurationChanged(newConfig);

        // Rebuilds the page for the new window size, because every token position and scale is
        // computed from the current layout.
        refreshUI();
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // Keeps only the night-mode bits of the requested configuration and takes the rest,
        // including the locale, from the base context's resources, so the locale applied in
        // attachBaseContext survives the override.
        if(overrideConfiguration != null){
            int uiMode = overrideConfiguration.uiMode;
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context in one whose resources use the stored locale before super
        // attaches it, so every later getResources() call returns strings for that locale.
        SharedPreferencesIO tmpPref = new SharedPreferencesIO(newBase);
        String newLocale = tmpPref.getLatestLocale();
        LocaleUI localeUI = new LocaleUI(newBase);
        Context v_context = localeUI.UpdateConfigurationResources(newBase,newLocale);
        super.attachBaseContext(v_context);
        // Installs MultiDex after the base context is attached, because install needs it.
        MultiDex.install(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.e("###TASMEE","--onWindowFocusChanged");
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onResume() {
        Log.e("###TASMEE","-onResume");
        // Reapplies the stored locale to the shared context and resources, so texts changed on
        // another screen show here when the user returns.
        LocaleUI localeUI = new LocaleUI(context);
        SharedPreferencesIO tmpPref = new SharedPreferencesIO(context);
        localeUI.UpdateConfigurationResources(context,tmpPref.getLatestLocale());
        localeUI.UpdateTmps(context,resources);

        reLoadPage();

        // From Android M on, dangerous permissions are checked at runtime; hasPermissions returns
        // the ones not yet granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionUtils permissionUtils = new PermissionUtils();
            String[] deniedPermissions = permissionUtils.hasPermissions(activity, SysConstants.APP_FULL_PERMISSIONS);
            if (deniedPermissions != null && deniedPermissions.length > 0) {
                Log.e("###LOGO", "deniedPermissions: " + deniedPermissions.toString());

                // After a "never ask again" answer, the settings alert is shown only once per such
                // answer, because both the flag and the permission name are cleared here.
                if (isNeverAsk && !TextUtils.isEmpty(neverAskPermission)) {
                    isNeverAsk = false;
                    PermissionUtils permissionUtil = new PermissionUtils();
                    goToSettingsAlert = permissionUtil.goToSettings(activity, goToSettingsAlert, neverAskPermission);
                    neverAskPermission = "";
                } else if (isPermissionDenied) {
                    isPermissionDenied = false;
                } else
                    requestPermissions(deniedPermissions, 123);

                // The early return skips registering the unlock receiver whenever a permission is
                // missing.
                super.onResume();
                return;
            }
        }
        super.onResume();
        // Receives screen unlocks so the page can be rebuilt through refreshUI.
        registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
    }

    /** Permissions*/

    private static boolean isNeverAsk;
    /**
     * Static permission state written by onRequestPermissionsResult and read by the next onResume,
     * because the system dialog pauses and resumes the activity.
     */
    private static String neverAskPermission = "";
    private static boolean isPermissionDenied;
    private static AlertDialog goToSettingsAlert;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        Log.e("###LOGO", "--onRequestPermissionsResult requestCode: " + requestCode + "  permissions: " + permissions.toString() + "  grantResults: " + grantResults.toString());

        // Evaluated only when no "never ask again" case is pending, so a pending one is not
        // overwritten before onResume handles it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !isNeverAsk && TextUtils.isEmpty(neverAskPermission)) {
            for (String permission: permissions) {
                // A permission that was refused but can still be explained was plainly denied and
                // may be asked for again.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    //denied
                    isPermissionDenied = true;
                    Log.e("###LOGO", "denied::: " + permission);
                } else {
                    // No rationale and still not granted means the system will not ask again. The
                    // loop stops at the first such permission and keeps it for the settings alert.
                    if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                        //allowed
                        Log.e("###LOGO", "allowed::: " + permission);
                    } else {
                        //set to never ask again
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
     * Font first, then strings and user values, then layout direction; each step only touches
     * views created in initialComponents, so it must not run before onCreate.
     */
    private void reLoadPage() {
        /** Re Load Font*/
        reLoadFont();
        /** Re Load Strings & Any Values*/
        reLoadValues();
        /** Re Load UI*/
        reLoadUI();
    }
    private void reLoadFont(){
        SharedPreferencesIO tmpPref = new SharedPreferencesIO(context);
        Boolean isRTL = SysConstants.isRTLLocat(tmpPref.getLatestLocale());

        // Right-to-left locales get the Arabic font and the others the English one; the
        // page-number label gets the English font in both cases.
        if (isRTL) {
            mFont = Typeface.createFromAsset(getAssets(), SysConstants.FONT_ARABIC);
        } else {
            mFont = Typeface.createFromAsset(getAssets(), SysConstants.FONT_ENGLISH);
        }
        mainTitle.setTypeface(mFont);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Formats the page number with US locale rules whatever the app locale is.
            pageLabelTasmeeNav.setTextLocale(Locale.US);
        }

        pageLabelTasmeeNav.setTypeface(Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ENGLISH ));
        juzaaLabelTasmeeNav.setTypeface(mFont);
        surahLableTasmeeNav.setTypeface(mFont);
    }
    private void reLoadValues() {
        // Reread on every resume, because another screen may have changed the user details or the
        // reciter.
        activity.userBean = new SharedPreferencesIO(context).getUserInfo();
        activity.reciterId = new SharedPreferencesIO(context).getReciterId();

        if (mainTitle != null){
            mainTitle.setText(resources.getString(R.string.tasmee));
        }
    }
    private void reLoadUI() {
        SharedPreferencesIO tmpPref = new SharedPreferencesIO(context);
        Boolean isRTL = SysConstants.isRTLLocat(tmpPref.getLatestLocale());

        // Mirrors the drawer and both bars to match the locale's reading direction, and puts the
        // bookmark and tutorial buttons on opposite sides.
        if (isRTL) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                drawerLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                mianLayoutNavigationBarOne.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                mianLayoutNavigationBarTwo.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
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
            ((FrameLayout.LayoutParams) bookmarkBtn.getLayoutParams()).gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;

            ((FrameLayout.LayoutParams) tutorialBtnActionBar.getLayoutParams()).gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;

        }
    }

    private void refreshUI() {
        // Posted to the drawer and then again to the page host, so the rebuild runs after the work
        // already queued, including the layout pass that gives the views their new sizes.
        this.drawerLayout.post(new Runnable() {
            public void run() {
                TasmeeDeepOfflineActivity.this.mainLayoutQuranPage.post(new Runnable() {
                    public void run() {
                        synchronized (this) {

                            /** Remove Holder to Set Bg*/
                            if (activity.mainLayoutQuranPage != null) {
                                // The background is cleared as well as the children, because
                                // zoomInScale and reShowPage set both again from the current page.
                                if (mainLayoutQuranPage != null && mainLayoutQuranPage.getChildCount() > 0) {
                                    mainLayoutQuranPage.removeAllViews();
                                }
                                if (Build.VERSION.SDK_INT >= 16) {
                                    mainLayoutQuranPage.setBackground(null);
                                } else
                                    mainLayoutQuranPage.setBackgroundDrawable(null);

                                mainLayoutQuranPage.invalidate();
                            }

                            LocaleUI localeUI = new LocaleUI(context);
                            SharedPreferencesIO tmpPref = new SharedPreferencesIO(context);
                            localeUI.UpdateConfigurationResources(context, tmpPref.getLatestLocale());
                            localeUI.UpdateTmps(context, resources);

                            /** Re Load UI After refresh*/
                            reLoadPage();

                            // If a page load is still running it is started again; otherwise the
                            // tokens and background cached in TempDataBase are laid out again
                            // without reloading.
                            if (activity.isLoadingPage) {
                                changePage(activity.cPageIndex);
                            } else {
                                ArrayList<TokenBean> tmpTokenBeans = TempDataBase.getTokenBeans();
                                Bitmap tempBackground = TempDataBase.getBackground();

                                if (tmpTokenBeans != null && tmpTokenBeans.size() > 0) {
                                    reShowPage(activity.cPageIndex, tmpTokenBeans, tempBackground);
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    /** Refreshes the page when the user unlocks the screen*/
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Only the unlock action triggers a rebuild, because the page may have been laid out
            // while the screen was locked.
            if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {

                refreshUI();
            }
        }
    };

    /** Android-LifeCycle Method*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The thread and VM policy is set before super.onCreate so it is in force for everything
        // that follows.
        new ThreadPolicyAndVM().setThreadPolicyAndVM();
        Log.e("###TASMEE","-onCreate");
        super.onCreate(savedInstanceState);
        // Full screen is requested before setContentView, so the first layout already uses the
        // whole screen.
        new AppScreen().fullScreen(this);
        setContentView(R.layout.activity_mode_tasmee);
        /** UI */
        activity = this;
        // The static context is the application context, which outlives this activity; the
        // preference reads and toasts use it.
        context = getApplicationContext();
        resources = getResources();
        // Launch extras; initialComponents reads from them which page to open and how.
        this.bundle = getIntent().getExtras();

        mFont = Typeface.createFromAsset(getAssets(), SysConstants.FONT_ARABIC);

        new AppAnalytics().sendCurrentScreen(activity,context,"Tasmee.SCREEN");


        // The stored resolution choice is set before initialComponents starts the first page load.
        SysConstants.QURAN_SIZE = new SharedPreferencesIO(context).getHighResolutionMushaf();

        // Components are created first because setActions attaches listeners to the views found
        // there.
        initialComponents();
        setActions();

    }

    private void initialComponents() {

        FrameLayout statusBar = (FrameLayout) findViewById(R.id.statusBarTasmeeActivity);
        if (Build.VERSION.SDK_INT < 16) {
            statusBar.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.gradient_upper_bar_brown));
        } else {
            statusBar.setBackground(ContextCompat.getDrawable(context, R.drawable.gradient_upper_bar_brown));
        }

        mainTitle = (AppCompatTextView) findViewById(R.id.titleStatusBar2);

        bookmarkBtn = (AppCompatImageButton) findViewById(R.id.btn1StatusBar2);
        tutorialBtnActionBar = (AppCompatImageButton) findViewById(R.id.btn2StatusBar2);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayoutTasmeeActivity);
        mainLayoutQuranPage = (RelativeLayout) findViewById(R.id.mainLayoutQuranPageInclude);
        // The tutorial button starts hidden and is not shown again anywhere in this class.
        tutorialBtnActionBar.setVisibility(View.GONE);

        mianLayoutNavigationBarOne = (RelativeLayout)findViewById(R.id.navigationBarOneTasmeeActivity);
        menuLayout = (LinearLayoutCompat) findViewById(R.id.menuLayoutTasmeeNavigationBarInclude);
        menuBtn = (AppCompatImageView) findViewById(R.id.menuBtnTasmeeNavigationBarInclude);
        playBtn = (AppCompatImageView) findViewById(R.id.micBtnTasmeeNavigationBarInclude);

        pageLabelTasmeeNav = (AppCompatTextView) findViewById(R.id.pageLabelTasmeeNavigationBarInclude);
        juzaaLabelTasmeeNav = (AppCompatTextView) findViewById(R.id.juzaaLabelTasmeeNavigationBarInclude);
        surahLableTasmeeNav = (AppCompatTextView) findViewById(R.id.surahLableTasmeeNavigationBarInclude);

        mianLayoutNavigationBarTwo = (RelativeLayout)findViewById(R.id.navigationBarTwoTasmeeActivity);

        stopBtn = (AppCompatImageView) findViewById(R.id.stopBtnTasmeeNavigationBarInclude);
        resumeBtn = (AppCompatImageView) findViewById(R.id.resumeBtnTasmeeNavigationBarInclude);
        helpBtn = (AppCompatImageView) findViewById(R.id.helpBtnTasmeeNavigationBarInclude);

        // The idle bar is shown first; the recording bar appears only once the recognizer is
        // ready.
        showBarDownOne();


        mainTitle.setTypeface(mFont);
        mainTitle.setText(resources.getString(R.string.tasmee));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            pageLabelTasmeeNav.setTextLocale(Locale.US);
        }

        pageLabelTasmeeNav.setTypeface(Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ENGLISH ));
        juzaaLabelTasmeeNav.setTypeface(mFont);
        surahLableTasmeeNav.setTypeface(mFont);

        // Locked closed, so the drawer cannot be swiped open; drawerMenu opens and closes it by
        // code.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        bookmarkBtn.setImageResource(R.mipmap.ic_bookmark_green);

        /* Prepare the Navigate drawer fragment */
        initialNavigateFragment();
        /** UI */
        detector = new TouchScreenFilter(this, this);
        // One token filter serves all pages; showPage and forceStop give it the current token
        // views.
        touchTokenFilter = new TouchTokenFilter(activity);

        mPlayer = new MP3Player(activity);

        /* Prepare Waiting Dialog */
        wDialog = new WaitingDialog(this, resources);

        vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);

        upgradeAskAlert = new UpgradeAskAlert(this);
        shareAskAlert = new ShareAskAlert(activity);
        postAskAlert = new PostAskAlert(activity);

        // The help button stays hidden until onStartRecognizer.
        lightBulbBtnVisibility(false);

        // The knock, reciter-voice and auto-flip settings are read once per creation, so changes
        // made elsewhere take effect only on the next creation.
        activity.isKnocking = new SharedPreferencesIO(context).isKnockingTasmee();
        activity.isReciterVoice = new SharedPreferencesIO(context).isReciterVoiceTasmee();
        activity.isAutoPageFlip = new SharedPreferencesIO(context).isAutoPageFlipTasmee();

        /** Recognition Sensors*/
        sensorMan = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is looked up here, but this class never registers a listener with it.
        accelerometer = sensorMan
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Starts both readings at standard gravity with no extra acceleration.
        mAccel = 0.00f;
        mAccelCurrent = SensorManager.GRAVITY_EARTH;
        mAccelLast = SensorManager.GRAVITY_EARTH;

        Log.e("###TASMEE","-Get SharedPreferencesIO_TMP");

        // Without extras, or from a caller not in the accepted list, the screen hands off through
        // GOTO().logo.
        if (bundle != null) {

            this.activityNumber = bundle.getInt(SysConstants.EXTRA_ACTIVITY_NUMBER);
            int actionType = bundle.getInt(SysConstants.EXTRA_ACTION_TYPE);

            if (activityNumber != SysConstants.ACTIVITY_MODE_ID && activityNumber != SysConstants.ACTIVITY_REGISTER_ID &&
                    activityNumber != SysConstants.ACTIVITY_SEARCH_MODE_ID && activityNumber != SysConstants.ACTIVITY_TASMEE_KALDI_MODE_ID){
                new GOTO().logo(activity,context);
            }

            // The start position depends on the action type: normal and register use the last
            // stored position of this mode, bookmark uses the stored bookmark, and search and
            // cloud take the page, surah and ayah range from the extras.
            if (actionType == SysConstants.ACTION_MODE_NORMAL_TYPE) {

                this.activity.cPageIndex = new SharedPreferencesIO(context).getPageIndex(activity.activityMoedId);
                this.activity.cSurahIndex = new SharedPreferencesIO(context).getSurahIndex(activity.activityMoedId);
                this.activity.cJuzaaIndex = new SharedPreferencesIO(context).getJuzaaIndex(activity.activityMoedId);

            }
            else if (actionType == SysConstants.ACTION_MODE_BOOKMARK_TYPE) {

                this.activity.cPageIndex = new SharedPreferencesIO(context).getBookmarkPageIndex(activity.activityMoedId);
                this.activity.cSurahIndex = new SharedPreferencesIO(context).getBookmarkSurahIndex(activity.activityMoedId);
                this.activity.cJuzaaIndex = new SharedPreferencesIO(context).getBookmarkJuzaaIndex(activity.activityMoedId);

            }
            else if (actionType == SysConstants.ACTION_REGISTER_TYPE) {

                this.activity.cPageIndex = new SharedPreferencesIO(context).getPageIndex(activity.activityMoedId);
                this.activity.cSurahIndex = new SharedPreferencesIO(context).getSurahIndex(activity.activityMoedId);
                this.activity.cJuzaaIndex = new SharedPreferencesIO(context).getJuzaaIndex(activity.activityMoedId);

            }
            else if (actionType == SysConstants.ACTION_SEARCH_TYPE) {

                // For a search launch, play stays disabled until the hit tokens have been tinted.
                playBtn.setEnabled(false);
                playBtn.setClickable(false);

                this.activity.cPageIndex = bundle.getInt(SysConstants.EXTRA_PAGE_INDEX);
                this.activity.cSurahIndex = bundle.getInt(SysConstants.EXTRA_SURAH_INDEX);

                this.activity.cAyahFromIndex = bundle.getInt(SysConstants.EXTRA_AYAH_FROM_INDEX);
                this.activity.cAyahToIndex = bundle.getInt(SysConstants.EXTRA_AYAH_TO_INDEX);

                // Only search passes a token range, which showPage uses to mark the hit tokens.
                this.activity.cTokenFromIndex = bundle.getInt(SysConstants.EXTRA_TOKEN_FROM_INDEX);
                this.activity.cTokenToIndex = bundle.getInt(SysConstants.EXTRA_TOKEN_TO_INDEX);

                toPrint("ACTION_SEARCH_TYPE");
            }
            else if (actionType == SysConstants.ACTION_CLOUD_TYPE) {

                this.activity.cPageIndex = bundle.getInt(SysConstants.EXTRA_PAGE_INDEX);
                this.activity.cSurahIndex = bundle.getInt(SysConstants.EXTRA_SURAH_INDEX);

                this.activity.cAyahFromIndex = bundle.getInt(SysConstants.EXTRA_AYAH_FROM_INDEX);
                this.activity.cAyahToIndex = bundle.getInt(SysConstants.EXTRA_AYAH_TO_INDEX);

                toPrint("ACTION_CLOUD_TYPE");
            }else {
                new GOTO().logo(activity,context);
            }


        } else {
            new GOTO().logo(activity,context);
        }

        Log.e("###TASMEE","-Get pageIndex: " + cPageIndex + " surahIndex: " + cSurahIndex + " juzaaIndex: " + cJuzaaIndex );

        // The auto range is cleared so showPage computes it again for the opening page.
        this.activity.autoSurahIndex = 0;
        this.activity.autoAyahFromIndex = 0;
        this.activity.autoAyahToIndex = 0;


        this.pageLabelTasmeeNav.setText("");
        this.juzaaLabelTasmeeNav.setText("");
        this.surahLableTasmeeNav.setText("");


        /** Pagination*/
        updateNavigateFragmentIndex(activity.cPageIndex,activity.cSurahIndex,activity.cJuzaaIndex);
        // The drawer index is set before the load starts, so it shows the target page while the
        // page loads.
        changePage(activity.cPageIndex);
    }
    private void setActions() {

        bookmarkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A bookmark needs page, juzaa and surah all known; 0 in any of them means the
                // page is not fully shown yet.
                if (activity.cPageIndex == 0 || activity.cJuzaaIndex == 0 || activity.cSurahIndex == 0) {
                    return;
                }

                // Tapping on the bookmarked page removes the bookmark by storing 0 for all three;
                // tapping on any other page moves the bookmark here.
                if (activity.cPageIndex == new SharedPreferencesIO(context).getBookmarkPageIndex(activity.activityMoedId) ){
                    bookmarkBtn.setImageResource(R.mipmap.ic_bookmark_green);
                    new SharedPreferencesIO(context).setBookmarkPageIndex(0,activity.activityMoedId);
                    new SharedPreferencesIO(context).setBookmarkJuzaaIndex(0,activity.activityMoedId);
                    new SharedPreferencesIO(context).setBookmarkSurahIndex(0,activity.activityMoedId);
                } else {
                    bookmarkBtn.setImageResource(R.mipmap.ic_bookmark_white);
                    new SharedPreferencesIO(context).setBookmarkPageIndex(activity.cPageIndex,activity.activityMoedId);
                    new SharedPreferencesIO(context).setBookmarkJuzaaIndex(activity.cJuzaaIndex,activity.activityMoedId);
                    new SharedPreferencesIO(context).setBookmarkSurahIndex(activity.cSurahIndex,activity.activityMoedId);

                    new AppAnalytics().sendCurrentAction(activity,context,"Tasmee","Btn 'Bookmark'","page: "+activity.cPageIndex+" surah: "+activity.cSurahIndex);
                }
            }
        });

        menuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The index is locked while a page loads or a session runs, because opening
                // another page then would leave recognition on a stale page.
                if (isRunningService()) {
                    return;
                } else {
                    drawerMenu();
                }
            }
        });

        menuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRunningService()) {
                    return;
                } else {
                    drawerMenu();
                }
            }
        });

        pageLabelTasmeeNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isRunningService()) {
                    return;
                } else {
                    drawerMenu();
                }
            }
        });
        juzaaLabelTasmeeNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRunningService()) {
                    return;
                } else {
                    drawerMenu();
                }
            }
        });
        surahLableTasmeeNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isRunningService()) {
                    return;
                } else {
                    drawerMenu();
                }
            }
        });

        /** Recitation*/
        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Log.e("@setOnClickListener","Play & stop"+"  isForceStop: "+isForceStop+"   isRecognizing: "+isRecognizing+"  isMp3Plying: "+isMp3Plying+"  isPauseRecognizing: "+isPauseRecognizing);

                // forceStop resets the session and leaves isForceStop true. onStartRecognizer
                // clears it only once the recognizer has really started, so callbacks that arrive
                // before then return early.
                if (!isRunningService()){
                    activity.isForceStop =false;
                    forceStop();
                    startDownloadHMM();
                }
                else {
                    forceStop();
                }
            }
        });

        stopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // More than three accepted tokens counts as a real attempt, so only then is the
                // share prompt offered, unless the user chose not to see it again.
                if (activity.latestResultIndex > 3) {
                    if (!new SharedPreferencesIO(context).isDoNotShowPostFacebook()) {
                        postAskAlert.show(activity,resources,resources.getString(R.string.share_with_friends),true);
                    }
                }
                forceStop();
            }
        });

        resumeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Four cases, checked in order: audio playing and not paused pauses both audio and
                // recognition; paused audio resumes the audio only; a paused recognizer resumes;
                // any other state pauses the recognizer.
                if (activity.mPlayer != null && activity.isMp3Plying && !activity.isMp3Pause) {

                    /** Pause Mp3*/
                    activity.mPlayer.pause();
                    resumeBtnSetIcon(false);

                    /** Pause Recognition*/
                    pauseService();

                } else if (activity.mPlayer != null && activity.isMp3Pause) {
                    /** Resume Mp3*/
                    activity.mPlayer.resume();
                    // Only the audio resumes here; onMp3EndPlayer resumes recognition when the
                    // track ends.
                    resumeBtnSetIcon(true);


                } else if (activity.isPauseRecognizing) {
                    /** Resume Recognition*/
                    resumeBtnSetIcon(true);
                    // resumeService acts only while isPauseRecognizing is true and no audio is
                    // playing.
                    resumeService();

                } else {
                    /** Pause Recognition*/
                    resumeBtnSetIcon(false);
                    pauseService();
                }
            }
        });
        helpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("@","FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF");
                // Marks the first unsaid token as missed at once, the same way a timeout does.
                forceRedToken();
            }
        });
    }

    public boolean isRunningService() {

        // Busy covers a page load, an active or paused session, and reciter audio; the menu,
        // swipes and the play button test it.
        return activity.isLoadingPage ||activity.isRecognizing || activity.isMp3Plying || activity.isPauseRecognizing;
    }

    /**
     * Posted to the page host so worker threads can call it. If the toast view cannot be cast and
     * resized, the exception is swallowed and the default toast is shown.
     */
    public void showMsg(final String msg, final boolean isLongDuration) {
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {

                // The caller chooses between long and short display time.
                int duration = isLongDuration?Toast.LENGTH_LONG:Toast.LENGTH_SHORT;
                Toast toast = Toast.makeText(context, msg,duration);

                toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                try {
                    LinearLayout toastLayout = (LinearLayout) toast.getView();
                    TextView toastTV = (TextView) toastLayout.getChildAt(0);
                    toastTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.xlarge_font_size));
                } catch (OutOfMemoryError e) {
                } catch (Exception e) {
                }
                toast.show();
            }
        });
    }

    /**
     * Same as showMsg but always short, with red text; shakeResultIndex uses it to show the missed
     * word.
     */
    public void showRedMsg(final String msg) {
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(context, msg,Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                try {
                    LinearLayout toastLayout = (LinearLayout) toast.getView();
                    TextView toastTV = (TextView) toastLayout.getChildAt(0);
                    toastTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.xlarge_font_size));
                    toastTV.setTextColor(resources.getColor(R.color.red));
                } catch (OutOfMemoryError e) {
                } catch (Exception e) {
                }

                toast.show();
            }
        });
    }

    /**
     * Shows the collected hypotheses at the top of the screen, on a transparent background.
     */
    public void showResultMsg() {
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                final Toast toast = Toast.makeText(context, activity.totalFinalResult,Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);
                try {
                final LinearLayout toastLayout = (LinearLayout) toast.getView();
                final TextView toastTV = (TextView) toastLayout.getChildAt(0);
                toastTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.xlarge_font_size));
                toastTV.setTextColor(resources.getColor(R.color.black));
                toastLayout.setBackgroundColor(resources.getColor(R.color.transparent));

                    // The worker thread re-shows the same toast every 500 ms while
                    // isInitialRecognizer is true; the text is refreshed on the main thread before
                    // each show.
                    new Thread() {
                        public void run() {
                            synchronized (activity) {
                                Looper.prepare();
                                // The loop holds the monitor of the activity for its whole run,
                                // and ends only when isInitialRecognizer becomes false.
                                while (activity.isInitialRecognizer) {
                                    mainLayoutQuranPage.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            toast.setText(activity.totalFinalResult);
                                        }
                                    });
                                    toast.show();
                                    try {
                                        Thread.sleep(500);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // After the loop the thread stays in its looper.
                                Looper.loop();
                            }
                        }

                    }.start();
                } catch (OutOfMemoryError e) {
                } catch (Exception e) {
                }
            }
    });

    }

    /**
     * Private & Protected & Public & override helper method
     */

    private void drawerMenu() {
        /** Open Drawer Menu*/
        new AppAnalytics().sendCurrentAction(activity,context,"Tasmee","Btn 'Fahres'");

        // The drawer is always driven from the start edge, which follows the layout direction set
        // in reLoadUI.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            drawerLayout.openDrawer(Gravity.START);
        }
    }

    private void initialNavigateFragment() {
        // The index fragment uses the platform fragment manager, so it is added through
        // getFragmentManager, not the support one.
        getSupportFragmentManager();
        final FragmentTransaction mFragmentTransaction = getFragmentManager().beginTransaction();

        indexFragment = new IndexFragment();
        // Passes the mode id and this activity, which receives onStopTrackingNavigatePage when the
        // user picks a page.
        indexFragment.setActivity(activity.activityMoedId,TasmeeDeepOfflineActivity.this);

        // Inflate into the layout
        mFragmentTransaction.add(R.id.mainLayoutIndexFragment, indexFragment);
        mFragmentTransaction.commit();
    }

    /**
     * Does nothing before the fragment exists.
     */
    private void updateNavigateFragmentIndex(int pageIndex, int surahIndex, int juzaaIndex) {
        if (indexFragment != null)
            indexFragment.updateIndex(pageIndex, surahIndex, juzaaIndex);
    }

    //IndexFragment
    @Override
    public void onStopTrackingNavigatePage(int curPageIndex, int curSurahIndex, int curJuzaaIndex) {
        // The drawer is closed first, so it is closed even when the pick is ignored below.
        Log.e("###TASMEE","--onStopTrackingNavigatePage >> pageIndex: " + curPageIndex + " surahIndex: " + curSurahIndex + " juzaaIndex: " + curJuzaaIndex);
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        }

        // Picking the page and surah already shown does nothing, so the page is not reloaded.
        if (activity.cPageIndex == curPageIndex && activity.cSurahIndex == curSurahIndex){
            return;
        }

        activity.cPageIndex = curPageIndex;
        activity.cSurahIndex = curSurahIndex;
        activity.cJuzaaIndex = curJuzaaIndex;

        // Ayah, token and auto ranges are cleared so showPage derives them again from the new page
        // and surah.
        activity.cAyahFromIndex = 0;
        activity.cAyahToIndex = 0;

        activity.cTokenFromIndex = 0;
        activity.cTokenToIndex = 0;

        activity.autoSurahIndex = 0;
        activity.autoAyahFromIndex = 0;
        activity.autoAyahToIndex = 0;

        updateSharedPreferencesIOSurah(activity.cPageIndex,activity.cSurahIndex,activity.cJuzaaIndex);
        changePage(activity.cPageIndex);
    }

    private void changePage(int pageIndex) {

        Log.e("###TASMEE","-changePage pageIndex:" + pageIndex);


        // Coming from Kaldi mode, a page between 2 and 581 is stored for that mode and opened
        // there instead, and this screen finishes. The test reads the field cPageIndex, not the
        // argument.
        if (activityNumber == SysConstants.ACTIVITY_TASMEE_KALDI_MODE_ID && cPageIndex > 1 && cPageIndex < 582){
            new SharedPreferencesIO(context).setPageIndex(cPageIndex,SysConstants.ACTIVITY_TASMEE_KALDI_MODE_ID);
            new GOTO().mode(activity,context,cPageIndex,0,0,0,0,0,0, SysConstants.ACTIVITY_TASMEE_POCKET_OFFLINE_MODE_ID, SysConstants.ACTIVITY_TASMEE_KALDI_MODE_ID, SysConstants.ACTION_CLOUD_TYPE);
            finish();
            return;
        }

        /** Load Quran Page, PageIndex */
        if (quranPageThread != null) {
            // The previous load is cancelled, so its onPostExecute never runs and only the newest
            // page is shown.
            quranPageThread.cancel(true);
        }
        quranPageThread = new QuranPageThread(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The thread-pool executor lets this load start at once instead of queuing behind
            // other tasks on the default serial executor. The page number is passed as a string
            // and parsed back in doInBackground.
            quranPageThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pageIndex+"");
        } else {
            quranPageThread.execute(pageIndex+"");
        }
    }
    /**
     * Loads one page off the main thread and then shows it. onPreExecute marks loading,
     * doInBackground loads the page background, tokens and verse text, and onPostExecute reads the
     * page back from TempDataBase and hands it to showPage.
     */
    private class QuranPageThread extends AsyncTask<String, Void, String> {
        private final Context mContext;
        private ProgressDialog pDialog;
        public QuranPageThread(Context context) {
            this.mContext = context;
        }
        @Override
        public void onPreExecute() {

            Log.e("###TASMEE","-- onPreExecute QuranPageThread");

            // The dialog is configured here and dismissed later only if it is showing.
            pDialog = new ProgressDialog(activity,R.style.progress_dialog_lang_style);
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.setIndeterminateDrawable(ContextCompat.getDrawable(context,R.drawable.progress_dialog_lang_drawable));
            pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // Set on the main thread before the background work starts, so isRunningService
            // reports busy at once.
            activity.isLoadingPage =true;

            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... params) {

            Log.e("###TASMEE","-- doInBackground QuranPageThreadPageIndex: " + params[0]);

            Log.e("###TASMEE","-- doInBackground QuranPageThread Download Quran Page and Tokens Imgs");

            // Parses the page number back from the string passed to execute.
            int pageIndex = Integer.parseInt(params[0]+"");
            AssetManager assetManager = mContext.getAssets();

            /** Load Quran Page, PageIndex */
            Bitmap tempBackground = new LoadingBackground().setTempBackground(mContext, assetManager, pageIndex);

            /** Load Quran Tokens, PageIndex */
            ArrayList<TokenBean> tmpTokenBeans = new LoadingTokens().setTmpTokens(mContext, assetManager, pageIndex);

            /** Load Quran Verses, PageIndex */
            try {
                // A failure to load the verse text is ignored; quranBeans for the page will then
                // be empty, and getVerses returns no expected tokens.
                new LoadingQuranText().loading(context,pageIndex);
            } catch (Exception e) {

            }

            // The current page moves only when both the background and at least one token loaded.
            if (tempBackground != null && tmpTokenBeans != null && tmpTokenBeans.size() > 0) {
                activity.cPageIndex = pageIndex;
            }
            return null;
        }
        @Override
        protected void onPostExecute(String message) {

            Log.e("###TASMEE","-- onPostExecute QuranPageThread");

            /** Update UI, Quran Page and Tokens */
            Log.e("###TASMEE","-- onPostExecute QuranPageThread Update Quran Page and Tokens UI");

            // The page is read from TempDataBase, not from the values returned in doInBackground.
            ArrayList<TokenBean> tmpTokenBeans = TempDataBase.getTokenBeans();
            Bitmap tempBackground = TempDataBase.getBackground();

            // No tokens means the load failed; goToFirstPage shows an error and picks a fallback
            // page.
            if (tmpTokenBeans != null && tmpTokenBeans.size() > 0) {
                showPage(activity.cPageIndex, tmpTokenBeans, tempBackground);
            } else {
                goToFirstPage();
            }

            /** Utility, DismessDialog*/
            if (mContext != null && pDialog != null && pDialog.isShowing() && !isFinishing()) {
                // Dismissing can throw IllegalArgumentException if the dialog's window is already
                // gone; that is ignored.
                try {
                    pDialog.dismiss();
                } catch (IllegalArgumentException ignored) {

                }
            }

            // Cleared before the showPage work posted above has run. Work posted later to the main
            // queue, such as the model load in startDownloadHMM, still runs after it.
            activity.isLoadingPage =false;
        }

        @Override
        protected void onCancelled() {

            // A cancelled load must clear the loading flag too, or isRunningService would report
            // busy for good.
            if (mContext != null && pDialog != null && pDialog.isShowing() && !isFinishing()) {
                try {
                    pDialog.dismiss();
                } catch (IllegalArgumentException ignored) {

                }
            }

            activity.isLoadingPage =false;
            super.onCancelled();
        }
    }
    /**
     * Runs on the main thread. It rebuilds the token views of a freshly loaded page, works out
     * which surah and ayah range to check and which surahs follow on the page, then persists the
     * position, enables verse touch and resets the session.
     */
    private void showPage(int pageIndex, ArrayList<TokenBean> mTokens, Bitmap mBackgroundImg) {
        mainLayoutQuranPage.post(new Runnable() {
            public void run() {
                synchronized (this) {

                    // The auto and next ranges are cleared because the token walk below fills each
                    // one only while it is still 0.
                    activity.autoSurahIndex =0;
                    activity.autoAyahFromIndex =0;
                    activity.autoAyahToIndex =0;
                    activity.latestAcceptedAyahFromIndex =0;

                    activity.nextSurahIndex=0;
                    activity.nextAyahFromIndex=0;
                    activity.nextAyahToIndex=0;
                    activity.nextNSurahIndex=0;
                    activity.nextNAyahFromIndex=0;
                    activity.nextNAyahToIndex=0;

                    // Kept so startRecognizerNextPage can inspect the page's last token.
                    activity.tokensList = mTokens;

                    if (mainLayoutQuranPage != null && mainLayoutQuranPage.getChildCount() > 0) {
                        mainLayoutQuranPage.removeAllViews();
                    }

                    mainLayoutQuranPage.invalidate();
                    mainLayoutQuranPage.refreshDrawableState();
                    mainLayoutQuranPage.requestLayout();

                    // The host returns to wrap-content; zoomInScale sets its final size
                    // afterwards.
                    mainLayoutQuranPage.getLayoutParams().width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    mainLayoutQuranPage.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;

                    if (Build.VERSION.SDK_INT >= 16) {
                        mainLayoutQuranPage.setBackground(null);
                    } else {
                        mainLayoutQuranPage.setBackgroundDrawable(null);
                    }

                    mainLayoutQuranPage.invalidate();

                    /** Disable Touch OnImage*/
                    touchTokenFilter.setTracking(false);
                    // Touch on tokens stays off until every view exists and the token filter has
                    // the new list.
                    ImageProcessing imageProcessing = new ImageProcessing();

                    // Plays the page-flip sound.
                    new SoundUtil().pageFlip(context);
                    /** Load Images & Set Margin form 0,0*/
                    RelativeLayout imageTokens = new RelativeLayout(activity);
                    // One entry per token, pairing the recoloured bitmap, its view and its bean;
                    // colouring and touch code work from this list.
                    activity.tokenImageViews = new ArrayList<TokenImageView>();
                    for (int i = 0; i < mTokens.size(); i++) {
                        TokenBean token = mTokens.get(i);
                        /* Load byte[] > Bitmap */
                        Bitmap bitmap = imageProcessing.toImage(token.getImageData());

                        /* Token change attributes */
                        Bitmap diacriticsBitmap = new ColorizeTokens().bitmapBlack(bitmap);

                        /* Check Coloring Searching*/
                        if (token.getSurahIndex() == activity.cSurahIndex &&
                                (token.getAyahIndex() == activity.cAyahFromIndex || token.getAyahIndex() == activity.cAyahToIndex) &&
                                activity.cTokenFromIndex <= token.getTokenIndex() && token.getTokenIndex() <= activity.cTokenToIndex) {
                            // A token is a search hit when it is in the current surah, in either
                            // end ayah, and its index is inside the token range.
                            token.setSearchToken(true);
                        }

                        /* Set Tag */
                        ImageView imageView = new AppCompatImageView(activity);
                        imageView.setTag(token.getSurahIndex() + "_" + token.getAyahIndex() + "_" + token.getTokenIndex());

                        // When the first token sits more than 100 px down, an empty spacer the
                        // size of that token is added at top 0. Its left margin is a page-specific
                        // value from fixPositionTopToken.
                        if (i == 0 && token.getTop() > 100) {
                            fixPositionTopToken(diacriticsBitmap,imageTokens,activity.cPageIndex);
                        }

                        imageView.setImageBitmap(diacriticsBitmap);

                        // During an automatic flip, new tokens start fully transparent, so the
                        // page is revealed only as it is recited.
                        if (activity.isNextPage)
                            imageView.setAlpha(0.0F);
                        else
                            imageView.setAlpha(0.99F);

                        //set Position
                        RelativeLayout.LayoutParams tmpParams = new RelativeLayout.LayoutParams(diacriticsBitmap.getWidth(), diacriticsBitmap.getHeight());
                        tmpParams.leftMargin = token.getLeft();
                        tmpParams.topMargin = token.getTop();
                        imageTokens.addView(imageView, tmpParams);

                        /** Prepair Auto Index*/

                        if (autoSurahIndex == 0 && cSurahIndex != 0 && cSurahIndex == token.getSurahIndex() || cSurahIndex == 0 && autoSurahIndex == 0) {
                            // && binds tighter than ||, so this fires for the first token of the
                            // preset surah, or for the very first token when no surah is preset.
                            // For example, a page holding surah 2 ayahs 280 to 286 and then surah
                            // 3 ayahs 1 to 9, with no preset, gives auto surah 2, ayahs 280 to
                            // 286.
                            activity.cSurahIndex = token.getSurahIndex();
                            activity.autoSurahIndex = token.getSurahIndex();
                            activity.autoAyahFromIndex = token.getAyahIndex();
                            activity.autoAyahToIndex = token.getAyahIndex();

                        }

                        // Each later token of the auto surah pushes the end ayah forward, because
                        // tokens come in page order.
                        if (autoSurahIndex != 0 && autoSurahIndex == token.getSurahIndex()) {
                            activity.autoAyahToIndex = token.getAyahIndex();
                        }
                        /** Save next SurahIndex Index ON Page*/
                        if (autoSurahIndex != 0 && nextSurahIndex == 0 && autoSurahIndex != token.getSurahIndex()) {
                            // The first token of a different surah after the auto surah starts the
                            // next range. In the example above that is surah 3, ayahs 1 to 9.
                            nextSurahIndex = token.getSurahIndex();
                            nextAyahFromIndex = token.getAyahIndex();
                            nextAyahToIndex = token.getAyahIndex();
                        }
                        // Each later token of that next surah extends its end ayah.
                        if (autoSurahIndex != 0 && nextSurahIndex != 0  && nextSurahIndex == token.getSurahIndex()) {
                            nextAyahToIndex = token.getAyahIndex();
                        }
                        /** Save the surah after the next one ON Page*/
                        if (autoSurahIndex != 0 &&  nextSurahIndex != 0 && autoSurahIndex != token.getSurahIndex() && nextSurahIndex != token.getSurahIndex() &&  nextNSurahIndex == 0) {
                            // A third surah on the same page gets its own range. Tokens of a surah
                            // that comes before the preset surah are also caught here.
                            nextNSurahIndex = token.getSurahIndex();
                            nextNAyahFromIndex = token.getAyahIndex();
                            nextNAyahToIndex = token.getAyahIndex();
                        }
                        if (autoSurahIndex != 0 && nextSurahIndex != 0 && nextNSurahIndex != 0 && nextNSurahIndex == token.getSurahIndex()) {
                            nextNAyahToIndex = token.getAyahIndex();
                        }

                        /** Check New Page...Fix not correct top */
                        if ( (mTokens.size() - 1 == i && ((SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && token.getTop() < 530  ) || (SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && token.getTop() < 710  ))) ) {
                            // When the last token ends above the bottom band for the resolution,
                            // with top below 530 for "570" or below 710 for "750", a spacer is
                            // added below it, so the layout spans the full page height.
                            fixPositionButtomToken(diacriticsBitmap,imageTokens,activity.cPageIndex,token);
                        }

                        /** Create New TokenImageView*/
                        TokenImageView tokenImageView = new TokenImageView();
                        // The bitmap is kept with the view, so later code can recolour it from the
                        // original pixels.
                        tokenImageView.setBitmap(diacriticsBitmap);
                        tokenImageView.setImageView(imageView);
                        tokenImageView.setTokenBean(token);

                        activity.tokenImageViews.add(tokenImageView);
                    }

                    // Cleared so the next ordinary page load shows its tokens fully opaque again.
                    activity.isNextPage = false;
                    activity.quranBackground = mBackgroundImg;
                    activity.imageTokens = imageTokens;
                    activity.cPageIndex = pageIndex;

                    // The background and the container are attached and scaled in a posted step,
                    // after this walk and the layout pass.
                    zoomInScale();


                    // The checked range becomes the auto range just computed, which replaces any
                    // ayah range set before the load.
                    activity.cSurahIndex = activity.autoSurahIndex;
                    activity.cAyahFromIndex = activity.autoAyahFromIndex;
                    activity.cAyahToIndex = activity.autoAyahToIndex;

                    activity.latestAcceptedAyahFromIndex = activity.cAyahFromIndex;
                    activity.selectSurahIndex = 0;
                    /** Populate UI*/
                    if (cPageIndex == new SharedPreferencesIO(context).getBookmarkPageIndex(activity.activityMoedId)) {
                        // Bookmark icon: white when this page is the stored bookmark, green
                        // otherwise.
                        bookmarkBtn.setImageResource(R.mipmap.ic_bookmark_white);
                    } else {
                        bookmarkBtn.setImageResource(R.mipmap.ic_bookmark_green);
                    }

                    // When the juzaa is unknown it is looked up from the page ranges; the loop
                    // does not stop at a match, so the last matching juzaa wins.
                    if (activity.cJuzaaIndex == 0) {
                        ArrayList<JuzaaBean> juzaaBeans = TempDataBase.getJuzaaBeans();
                        for (JuzaaBean juzaaBean : juzaaBeans) {
                            if (activity.cPageIndex >= juzaaBean.getStartIndex() && activity.cPageIndex <= juzaaBean.getEndIndex()) {
                                activity.cJuzaaIndex = Integer.parseInt(juzaaBean.getJuzaaNumber() + "");
                            }
                        }
                    }
                    // Only the verses of this page are kept, and getVerses builds the expected
                    // tokens from them alone.
                    activity.quranBeans = new ArrayList<QuranBean>();
                    if (TempDataBase.getQuranBeans() != null && TempDataBase.getQuranBeans().size() > 0) {
                        for (QuranBean bean : TempDataBase.getQuranBeans()) {
                            if (bean.getPageId() == pageIndex) {
                                activity.quranBeans.add(bean);
                            }
                        }
                    }
                    // Persists the position and refreshes the labels and the drawer index with the
                    // derived surah and juzaa.
                    updateSharedPreferencesIOSurah(activity.cPageIndex, activity.cSurahIndex, activity.cJuzaaIndex);

                    /** Enable Touch OnImage*/
                    touchTokenFilter.trackingTokens(activity, context, tokenImageViews, true);

                    toPrint("0000.ShowPageDONE");
                    /** prepare list of Colorize tokens */
                    colorizeSearchToknesList();
                    /** Diff Reset Result*/
                    resetDiffVariables();
                }
            }
        });
    }

    /**
     * Swaps one colour for the other in the current background bitmap. With the white option on,
     * the Quran background colour becomes white; with it off, white becomes the background colour.
     * Either way the result is stored back, so repeated calls keep it in the chosen colour.
     */
    private void changeQuranBackground() {
        mainLayoutQuranPage.post(new Runnable() {
            public void run() {
                /** Switch the page background between white and the Quran background colour */
                SharedPreferencesIO pref = new SharedPreferencesIO(context);
                boolean isQuranBackground = pref.isQuranBackgroundWhiteApp();

                if (isQuranBackground) {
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
     * Adds an empty spacer the size of the last token, below it. The gap is 175 px on pages 1 and
     * 2 or 50 px elsewhere at "570", and 230 px or 62 px at "750". For example, at "570" on page
     * 10 with the last token at top 400, the spacer goes at top 450.
     */
    private void fixPositionButtomToken(Bitmap tokenBitmap, RelativeLayout imageTokens, int cPageIndex, TokenBean token) {

        final AppCompatImageView borderImage = new AppCompatImageView(context);

        int paddingTopLastTokenBottomPage = 0;
        if (SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && (cPageIndex == 1 || cPageIndex == 2)) {
            paddingTopLastTokenBottomPage += 175;
        } else if (SysConstants.get_CURRENT_QURAN_SIZE().equals("570") ) {
            paddingTopLastTokenBottomPage += 50;
        }

        if (SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && (cPageIndex == 1 || cPageIndex == 2)) {
            paddingTopLastTokenBottomPage += 230;
        } else if (SysConstants.get_CURRENT_QURAN_SIZE().equals("750") ) {
            paddingTopLastTokenBottomPage += 62;
        }

        RelativeLayout.LayoutParams tmpParams = new RelativeLayout.LayoutParams(tokenBitmap.getWidth(), tokenBitmap.getHeight());
        tmpParams.leftMargin = token.getLeft();
        tmpParams.topMargin = token.getTop() + paddingTopLastTokenBottomPage;
        imageTokens.addView(borderImage, tmpParams);
    }

    /**
     * Adds an empty spacer the size of the first token at top 0. Its left margin is 330 or 350 px
     * for pages 1 and 2 at "570", 430 or 465 px at "750", and 0 on every other page.
     */
    private void fixPositionTopToken(Bitmap tokenBitmap, RelativeLayout imageTokens, int cPageIndex) {

        int paddingTopNewPage = 0;

        final AppCompatImageView borderImage = new AppCompatImageView(context);

        if (SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && cPageIndex == 1) {
            paddingTopNewPage +=330;
        }
        if (SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && cPageIndex == 2) {
            paddingTopNewPage +=350;
        }
        if (SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && cPageIndex == 1) {
            paddingTopNewPage +=430;
        }
        if (SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && cPageIndex == 2) {
            paddingTopNewPage +=465;
        }

        RelativeLayout.LayoutParams tmpParams = new RelativeLayout.LayoutParams(tokenBitmap.getWidth(), tokenBitmap.getHeight());
        tmpParams.leftMargin = paddingTopNewPage;
        tmpParams.topMargin = 0;
        imageTokens.addView(borderImage, tmpParams);
    }

    /**
     * Attaches the background and token container, then scales the container so the page fills the
     * screen area between the status bar and the bottom bar. It is posted twice so it runs after
     * the current layout pass has measured the drawer and the bars.
     */
    private void zoomInScale() {
        drawerLayout.post(new Runnable() {
            public void run() {
                TasmeeDeepOfflineActivity.this.mainLayoutQuranPage.post(new Runnable() {
                    public void run() {
                        synchronized (this) {
                            activity.mainLayoutQuranPage.setVisibility(View.GONE);
                            if (mainLayoutQuranPage != null && mainLayoutQuranPage.getChildCount() > 0) {
                                mainLayoutQuranPage.removeAllViews();
                            }
                            changeQuranBackground();

                            mainLayoutQuranPage.addView(activity.imageTokens);

                            FrameLayout statusBar = (FrameLayout) findViewById(R.id.statusBarTasmeeActivity);
                            RelativeLayout downBar = (RelativeLayout) findViewById(R.id.navigationBarTasmeeActivity);

                            Log.e("###TASMEE", "statusBarTasmeeActivity.getHeight: " + statusBar.getHeight());
                            Log.e("###TASMEE", "navigationBarTasmeeActivity.getHeight: " + downBar.getHeight());

                            drawerLayout.requestLayout();
                            mainLayoutQuranPage.requestLayout();
                            imageTokens.requestLayout();

                            // The bars' measured heights are taken off the usable height, so this
                            // has to run after layout.
                            double footerAndHeaderHight = statusBar.getHeight() + downBar.getHeight();
                            double screenWidth = drawerLayout.getWidth();
                            double scrrenHeight = drawerLayout.getHeight();

                            double imageDisplayWidth;
                            // A bitmap that reports 0 width or height falls back to the fixed page
                            // size for the current resolution.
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

                            /**
                             * Check Orientation; wider than high keeps the image aspect ratio over the full width
                             */
                            int paddingHeight;
                            // In landscape the height is taken as the one that keeps the page's
                            // aspect ratio at full width, so the page runs past the screen. For
                            // example, a 1920x1080 drawer with a 600x900 background gives
                            // 900x1920/600 = 2880; paddingHeight is (2880-1080)/2 = 900 and is
                            // only logged.
                            if (screenWidth > scrrenHeight) {
                                activity.isLandscape = true;
                                double screenLargerDecm;
                                screenLargerDecm = ( imageDisplayHeight * screenWidth) / imageDisplayWidth;
                                paddingHeight = (int) (screenLargerDecm - scrrenHeight) / 2;
                                scrrenHeight = screenLargerDecm;
                            } else {
                                activity.isLandscape = false;
                                paddingHeight = 0;
                            }
                            scrrenHeight = scrrenHeight - footerAndHeaderHight;


                            /**
                             * Start Scale;
                             */

                            Log.e("###TASMEE","**********************************************************");

                            Log.e("###TASMEE","screenWidth: " + screenWidth);
                            Log.e("###TASMEE","screenHeight: " + scrrenHeight);
                            Log.e("###TASMEE","paddingHeight: " + paddingHeight);

                            Log.e("###TASMEE","imageDisplayWidth: " + imageDisplayWidth);
                            Log.e("###TASMEE","imageDisplayHeight: " + imageDisplayHeight);

                            // Width and height are scaled separately. Portrait example: a
                            // 1080x1920 drawer, 350 px of bars and a 600x900 background give
                            // scaleX 1080/600 = 1.8 and scaleY 1570/900 ≈ 1.744, so the page is
                            // 1080x1570.
                            float scaleX = (float) screenWidth / (float) imageDisplayWidth;
                            float scaleY = (float) scrrenHeight / (float) imageDisplayHeight;

                            float newImageDisplayWidth = (float) imageDisplayWidth * scaleX;
                            float newImageDisplayHeight = (float) imageDisplayHeight * scaleY;

                            Log.e("###TASMEE","newImageDisplayWidth: " + newImageDisplayWidth);
                            Log.e("###TASMEE","newImageDisplayHeight: " + newImageDisplayHeight);

                            Log.e("###TASMEE","scaleX " + scaleX +"=== " + newImageDisplayWidth);
                            Log.e("###TASMEE","scaleY " + scaleY +"=== " + newImageDisplayHeight);


                            // The view scale is applied around the container's pivot, while the
                            // layout size below is set to the scaled size.
                            imageTokens.setScaleX(scaleX);
                            imageTokens.setScaleY(scaleY);

                            // Host and container both get exactly the scaled page size.
                            mainLayoutQuranPage.getLayoutParams().width = (int) newImageDisplayWidth;
                            mainLayoutQuranPage.getLayoutParams().height = (int) newImageDisplayHeight;

                            imageTokens.getLayoutParams().width = (int) newImageDisplayWidth;
                            imageTokens.getLayoutParams().height = (int) newImageDisplayHeight;

                            ViewGroup.MarginLayoutParams paramsMainLayout = (ViewGroup.MarginLayoutParams) imageTokens.getLayoutParams();

                            mainLayoutQuranPage.setGravity(Gravity.CENTER);
                            mainLayoutQuranPage.requestLayout();
                            imageTokens.setGravity(Gravity.CENTER);
                            imageTokens.requestLayout();

                            if (scaleX < 1 && SysConstants.get_CURRENT_QURAN_SIZE().equals("750")) {
                                /** Object Width*/
                                paramsMainLayout.width = (int) (paramsMainLayout.width + (screenWidth / 10));

                                // At "750" with a horizontal shrink, the container is widened by a
                                // tenth of the screen width and shifted left by a quarter of that.
                                // For example, a 720 px wide screen adds 72 px and moves 18 px
                                // left.
                                paramsMainLayout.leftMargin = (int) (paramsMainLayout.leftMargin - ((screenWidth / 10) / 4));

                            }
                            // At "750" with a vertical shrink, height grows by usable height x (1
                            // - scaleY) x 1.25 and both vertical margins shrink by usable height x
                            // (1 - scaleY) / 1.45. For example, 900 px and scaleY 0.9 add 112 px
                            // and take 62 px off each margin.
                            if (scaleY < 1 && SysConstants.get_CURRENT_QURAN_SIZE().equals("750")) {

                                paramsMainLayout.height = (int) (paramsMainLayout.height + ((scrrenHeight * (1 - scaleY)*1.25)));

                                paramsMainLayout.topMargin = (int) (paramsMainLayout.topMargin - ((scrrenHeight * (1 - scaleY)) / 1.45) );

                                paramsMainLayout.bottomMargin = (int) (paramsMainLayout.bottomMargin - ((scrrenHeight * (1 - scaleY)) / 1.45) );

                            }

                            imageTokens.requestLayout();
                            imageTokens.invalidate();
                            mainLayoutQuranPage.invalidate();

                            /** Remove padding*/
                            mainLayoutQuranPage.setPadding(0, 0, 0, 0);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                mainLayoutQuranPage.setPaddingRelative(0, 0, 0, 0);
                            }
                            imageTokens.setPadding(0, 0, 0, 0);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                imageTokens.setPaddingRelative(0, 0, 0, 0);
                            }
                            // The host stays hidden from the start of this step until here, so the
                            // user never sees the page half scaled.
                            activity.mainLayoutQuranPage.setVisibility(View.VISIBLE);
                            imageTokens.invalidate();
                            mainLayoutQuranPage.invalidate();

                            imageTokens.requestLayout();
                            mainLayoutQuranPage.requestLayout();
                            Log.e("###TASMEE","imageTokens params: (" + paramsMainLayout.leftMargin+ "," + paramsMainLayout.topMargin + "," + paramsMainLayout.rightMargin + "," + paramsMainLayout.bottomMargin +  ")" );

                            // Token views are enabled only after scaling, so touches map to the
                            // scaled positions.
                            setEnableImageViews(true);
                        }
                    }
                });
            }
        });
    }

    /**
     * Search hits are tinted 2 s after the page is shown. The play button, disabled for search
     * opens, is enabled 6 s after that, or at once when there are no hits to tint.
     */
    private void colorizeSearchToknesList() {

        // With no token range or no token views there is nothing to tint, so play is enabled at
        // once.
        if (activity.cTokenFromIndex == 0 || activity.cTokenToIndex == 0 || activity.tokenImageViews == null || activity.tokenImageViews.isEmpty()) {
            playBtn.setEnabled(true);
            playBtn.setClickable(true);
            return;
        }

        // Tints each token that showPage marked as a search hit.
        mainLayoutQuranPage.postDelayed(new Runnable() {
            public void run() {
                for (TokenImageView tokenImageView : activity.tokenImageViews) {

                    if (tokenImageView.getTokenBean().isSearchToken()) {
                        new ColorizeTokens().bitmapSiennaEffect(tokenImageView);
                    }
                }

                playBtn.postDelayed(new Runnable() {
                    public void run() {
                        playBtn.setEnabled(true);
                        playBtn.setClickable(true);
                    }
                }, 6000);
            }
        }, 2000);
    }

    /**
     * Lays out the existing token views again after a rotation or unlock without reloading the
     * page. Their current bitmaps and transparency, and so the session's colouring, are kept. Auto
     * ranges and the session itself are not touched.
     */
    private void reShowPage(int pageIndex, ArrayList<TokenBean> mTokens, Bitmap mBackgroundImg) {
        mainLayoutQuranPage.post(new Runnable() {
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

                    // to make the canvas transperent
                    if (Build.VERSION.SDK_INT >= 16) {
                        mainLayoutQuranPage.setBackground(null);
                    } else {
                        mainLayoutQuranPage.setBackgroundDrawable(null);
                    }
                    mainLayoutQuranPage.invalidate();
                    ImageProcessing imageProcessing = new ImageProcessing();

                    /** Load Images & Set Margin form 0,0*/
                    RelativeLayout imageTokens = new RelativeLayout(activity);

                    // Each view is moved from the old container to a new one. The old container
                    // was emptied above because a view can have only one parent, and addView would
                    // throw if it still had one.
                    for (int i = 0; i < activity.tokenImageViews.size(); i++) {
                        TokenImageView tokenImageView = activity.tokenImageViews.get(i);
                        final ImageView tmpView = tokenImageView.getImageView();
                        final TokenBean token = tokenImageView.getTokenBean();

                        /** Load byte[] > Bitmap */
                        Bitmap bitmap = imageProcessing.toImage(token.getImageData());

                        if (i == 0 && token.getTop() > 100) {
                            fixPositionTopToken(bitmap,imageTokens,activity.cPageIndex);
                        }

                        //set Position
                        RelativeLayout.LayoutParams tmpParams = new RelativeLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());

                        tmpParams.leftMargin = token.getLeft();
                        tmpParams.topMargin = token.getTop();

                        // The views are placed again at the same pixel coordinates; the bitmap is
                        // decoded only to get their size.
                        imageTokens.addView(tmpView, tmpParams);

                        /** Check New Page...Fix not correct top */
                        if ( (mTokens.size() - 1 == i && ((SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && token.getTop() < 530 ) || (SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && token.getTop() < 710))) ) {
                            fixPositionButtomToken(bitmap,imageTokens,activity.cPageIndex,token);
                        }

                    }

                    activity.quranBackground = mBackgroundImg;
                    activity.imageTokens = imageTokens;
                    activity.cPageIndex = pageIndex;
                    reZoomInScale();

                    toPrint("0000.ShowPageDONE");
                }
            }
        });
    }

    /**
     * Same scaling as zoomInScale, but it does not re-enable the token views afterwards.
     */
    private void reZoomInScale() {
        drawerLayout.post(new Runnable() {
            public void run() {
                TasmeeDeepOfflineActivity.this.mainLayoutQuranPage.post(new Runnable() {
                    public void run() {
                        synchronized (this) {
                            activity.mainLayoutQuranPage.setVisibility(View.GONE);
                            if (mainLayoutQuranPage != null && mainLayoutQuranPage.getChildCount() > 0) {
                                mainLayoutQuranPage.removeAllViews();
                            }
                            changeQuranBackground();

                            mainLayoutQuranPage.addView(activity.imageTokens);

                            FrameLayout statusBar = (FrameLayout) findViewById(R.id.statusBarTasmeeActivity);
                            RelativeLayout downBar = (RelativeLayout) findViewById(R.id.navigationBarTasmeeActivity);

                            Log.e("###TASMEE", "statusBarTasmeeActivity.getHeight: " + statusBar.getHeight());
                            Log.e("###TASMEE", "downBarRecitationActivity.getHeight: " + downBar.getHeight());

                            drawerLayout.requestLayout();
                            mainLayoutQuranPage.requestLayout();
                            imageTokens.requestLayout();

                            double footerAndHeaderHight = (statusBar.getHeight() + downBar.getHeight());
                            double screenWidth = drawerLayout.getWidth();
                            double scrrenHeight = drawerLayout.getHeight();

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

                            /**
                             * Check Orientation; wider than high keeps the image aspect ratio over the full width
                             */
                            int paddingHeight;
                            if (screenWidth > scrrenHeight) {
                                activity.isLandscape = true;
                                double screenLargerDecm;
                                screenLargerDecm = ( imageDisplayHeight * screenWidth) / imageDisplayWidth;
                                paddingHeight = (int) (screenLargerDecm - scrrenHeight) / 2;
                                scrrenHeight = screenLargerDecm;
                            } else {
                                activity.isLandscape = false;
                                paddingHeight = 0;
                            }
                            scrrenHeight = scrrenHeight - footerAndHeaderHight;


                            /**
                             * Start Scale;
                             */

                            Log.e("###TASMEE","**********************************************************");

                            Log.e("###TASMEE","screenWidth: " + screenWidth);
                            Log.e("###TASMEE","screenHeight: " + scrrenHeight);
                            Log.e("###TASMEE","paddingHeight: " + paddingHeight);

                            Log.e("###TASMEE","imageDisplayWidth: " + imageDisplayWidth);
                            Log.e("###TASMEE","imageDisplayHeight: " + imageDisplayHeight);

                            float scaleX = (float) screenWidth / (float) imageDisplayWidth;
                            float scaleY = (float) scrrenHeight / (float) imageDisplayHeight;

                            float newImageDisplayWidth = (float) imageDisplayWidth * scaleX;
                            float newImageDisplayHeight = (float) imageDisplayHeight * scaleY;

                            Log.e("###TASMEE","newImageDisplayWidth: " + newImageDisplayWidth);
                            Log.e("###TASMEE","newImageDisplayHeight: " + newImageDisplayHeight);

                            Log.e("###TASMEE","scaleX " + scaleX +"=== " + newImageDisplayWidth);
                            Log.e("###TASMEE","scaleY " + scaleY +"=== " + newImageDisplayHeight);


                            imageTokens.setScaleX(scaleX);
                            imageTokens.setScaleY(scaleY);


                            mainLayoutQuranPage.getLayoutParams().width = (int) newImageDisplayWidth;
                            mainLayoutQuranPage.getLayoutParams().height = (int) newImageDisplayHeight;

                            imageTokens.getLayoutParams().width = (int) newImageDisplayWidth;
                            imageTokens.getLayoutParams().height = (int) newImageDisplayHeight;

                            ViewGroup.MarginLayoutParams paramsMainLayout = (ViewGroup.MarginLayoutParams) imageTokens.getLayoutParams();

                            mainLayoutQuranPage.setGravity(Gravity.CENTER);
                            mainLayoutQuranPage.requestLayout();
                            imageTokens.setGravity(Gravity.CENTER);
                            imageTokens.requestLayout();

                            if (scaleX < 1 && SysConstants.get_CURRENT_QURAN_SIZE().equals("750")) {

                                paramsMainLayout.width = (int) (paramsMainLayout.width + (screenWidth / 10));

                                paramsMainLayout.leftMargin = (int) (paramsMainLayout.leftMargin - ((screenWidth / 10) / 4));

                            }
                            if (scaleY < 1 && SysConstants.get_CURRENT_QURAN_SIZE().equals("750")) {

                                paramsMainLayout.height = (int) (paramsMainLayout.height + ((scrrenHeight * (1 - scaleY)*1.25)));

                                paramsMainLayout.topMargin = (int) (paramsMainLayout.topMargin - ((scrrenHeight * (1 - scaleY)) / 1.45) );

                                paramsMainLayout.bottomMargin = (int) (paramsMainLayout.bottomMargin - ((scrrenHeight * (1 - scaleY)) / 1.45) );

                            }

                            imageTokens.requestLayout();
                            imageTokens.invalidate();
                            mainLayoutQuranPage.invalidate();

                            /** Remove padding*/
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
                        }
                    }
                });
            }
        });
    }

    /**
     * Enable or disable the token image views
     */
    private synchronized void setEnableImageViews(final boolean isEnabled) {

        // Posted to the main thread, and each view is changed only when its enabled state differs
        // from the requested one.
        mainLayoutQuranPage.post(new Runnable() {
            public void run() {
                synchronized (activity) {

                    if (activity.tokenImageViews != null && activity.tokenImageViews.size() > 0) {
                        for (TokenImageView tokenImageView : tokenImageViews) {
                            if (tokenImageView.getImageView().isEnabled()!= isEnabled) {
                                tokenImageView.getImageView().setEnabled(isEnabled);
                            }
                        }
                    }
                }
            }
        });

    }

    /**
     * Stores the current page, surah and juzaa and updates the navigation labels.
     * @param pageIndex
     * @param surahIndex
     * @param juzaaIndex
     */
    private void updateSharedPreferencesIOSurah(int pageIndex, int surahIndex, int juzaaIndex) {
        // Called on the main thread after a load, a verse selection or a fallback. The stored
        // position is per mode, and the tmp copies let goToFirstPage return here after a failed
        // load.
        Log.e("###TASMEE","SET --SharedPreferencesIO_TMP >> pageIndex: " + pageIndex + " surahIndex: " + surahIndex + " juzaaIndex: " + juzaaIndex);

        new SharedPreferencesIO(context).setPageIndex(pageIndex,activity.activityMoedId);
        new SharedPreferencesIO(context).setSurahIndex(surahIndex,activity.activityMoedId);
        new SharedPreferencesIO(context).setJuzaaIndex(juzaaIndex,activity.activityMoedId);

        pageLabelTasmeeNav.setText(String.valueOf(pageIndex));
        juzaaLabelTasmeeNav.setText("" + new JuzaaTranslate().getJuzaaName(juzaaIndex,"",resources));
        surahLableTasmeeNav.setText("" + new SurahTranslate().getSurahName(surahIndex,"",resources));

        activity.tmpPageIndex = pageIndex;
        activity.tmpJuzaaIndex = juzaaIndex;
        activity.tmpSurahIndex = surahIndex;

        updateNavigateFragmentIndex(pageIndex,surahIndex,juzaaIndex);
    }

    /**
     * Shows the load error, then returns to the last fully known position if there is one, and
     * otherwise to page 1, surah 1, juzaa 1. Only the second case loads a page, because the views
     * still hold the last shown page.
     */
    private void goToFirstPage() {
        new ErrorAlert().show(activity,resources,resources.getString(R.string.interent_error_body_value));

        if (activity.tmpPageIndex != 0 && activity.tmpJuzaaIndex != 0 && activity.tmpSurahIndex != 0) {
            activity.cPageIndex =  activity.tmpPageIndex;
            activity.cSurahIndex = activity.tmpSurahIndex;
            activity.cJuzaaIndex = activity.tmpJuzaaIndex;
        } else {
            activity.cPageIndex = 1;
            activity.cSurahIndex = 1;
            activity.cJuzaaIndex = 1;
        }

        activity.cAyahFromIndex =0;
        activity.cAyahToIndex =0;
        activity.cTokenFromIndex =0;
        activity.cTokenToIndex =0;

        activity.autoSurahIndex =0;
        activity.autoAyahFromIndex =0;
        activity.autoAyahToIndex =0;

        updateSharedPreferencesIOSurah(activity.cPageIndex,activity.cSurahIndex,activity.cJuzaaIndex);

        // The tmp fields are unchanged by the update above, so this is the same test as the
        // fallback choice.
        if (activity.tmpPageIndex == 0 || activity.tmpJuzaaIndex == 0 || activity.tmpSurahIndex == 0) {
            changePage(activity.cPageIndex);
        }
    }

    //TouchScreenFilters
    @Override
    public boolean dispatchTouchEvent(MotionEvent me)
    {
        // Swipes are detected only while the drawer is closed and the recording bar is hidden; the
        // event is still passed on to the normal dispatch.
        if (!drawerLayout.isDrawerOpen(Gravity.START) && !mianLayoutNavigationBarTwo.isShown()) {
            detector.onTouchEvent(me);
        }

        return super.dispatchTouchEvent(me);
    }
    /**
     * Swipes are ignored while the drawer is open or the screen is busy.
     */
    @Override
    public void onSwipe(int swipeType) {
        Log.e("###TASMEE","onSwipe");

        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            return;
        } else if (isRunningService()){
            return;
        }

        // Swipe type 3 goes back one page and type 4 goes forward one page; other types are
        // ignored.
        switch (swipeType) {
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
        Log.e("###TASMEE","onDoubleTap");
    }
    @Override
    public void onSingleTap() {
        Log.e("###TASMEE","onSingleTap");
    }
    //TouchTokenFilters
    private synchronized void previousPage() {
        // Never goes below page 1. Surah and juzaa are cleared, so showPage derives them from the
        // new page's first tokens.
        if (activity.cPageIndex > 1) {

            activity.cPageIndex--;

            activity.cSurahIndex = 0;
            activity.cJuzaaIndex = 0;

            activity.cAyahFromIndex =0;
            activity.cAyahToIndex =0;
            activity.cTokenFromIndex =0;
            activity.cTokenToIndex =0;

            activity.autoSurahIndex =0;
            activity.autoAyahFromIndex =0;
            activity.autoAyahToIndex =0;

            changePage(activity.cPageIndex);
        }
    }
    /**
     * Never goes past QURAN_PAGES_SIZE; it is also called from a worker thread during an automatic
     * flip.
     */
    private synchronized void nextPage() {
        if (activity.cPageIndex < SysConstants.QURAN_PAGES_SIZE) {

            activity.cPageIndex++;

            activity.cSurahIndex = 0;
            activity.cJuzaaIndex = 0;

            activity.cAyahFromIndex =0;
            activity.cAyahToIndex =0;
            activity.cTokenFromIndex =0;
            activity.cTokenToIndex =0;

            activity.autoSurahIndex =0;
            activity.autoAyahFromIndex =0;
            activity.autoAyahToIndex =0;

            changePage(activity.cPageIndex);
        }
    }
    //TouchTokenListener
    @Override
    public void onStopTrackingVersesTouch(int surahIndex, int ayahFromIndex, int ayahToIndex) {

        // The touched range becomes the checked range and the restart point, and the search token
        // range is cleared.
        Log.e("###TASMEE","--onStopTrackingVersesTouch, surahIndex: " + surahIndex + " ayahFromIndex: " + ayahFromIndex + " ayahToIndex: "+ ayahToIndex );

        activity.cSurahIndex = surahIndex;
        activity.cAyahFromIndex = ayahFromIndex;
        activity.cAyahToIndex = ayahToIndex;
        activity.cTokenFromIndex =0;
        activity.cTokenToIndex =0;

        activity.latestAcceptedAyahFromIndex = ayahFromIndex;

        updateSharedPreferencesIOSurah(activity.cPageIndex,surahIndex,activity.cJuzaaIndex);
    }

    /**
     * Dumps the whole position and session state to the log.
     */
    private void toPrint(String message) {
        Log.e("###TASMEE","******************************:   " + message +"\n "
                        + "******************************\n "
                        + "******************************\n "
                        + "******************************\n "
                        + "******************************\n  "
                        + "cPageIndex: " + activity.cPageIndex + " cSurahIndex: "  + activity.cSurahIndex +"\n "
                        + "cAyahFromIndex: " + activity.cAyahFromIndex + " cAyahToIndex: " + activity.cAyahToIndex + " cTokenFromIndex: " + activity.cTokenFromIndex + " cTokenToIndex: " + activity.cTokenToIndex + "\n "
                        + "latestAcceptedAyahFromIndex: " + activity.latestAcceptedAyahFromIndex +" actualAyahIndex: " + activity.actualAyahIndex + " currentAyahIndex: " + activity.currentAyahIndex +"\n "
                        + "cJuzaaIndex: "  + activity.cJuzaaIndex +"\n "
                        + "autoSurahIndex: " + activity.autoSurahIndex + " autoAyahFromIndex: " + activity.autoAyahFromIndex + " autoAyahToIndex: " + activity.autoAyahToIndex +"\n "
                        + "******************************\n "
                        + "******************************\n "

                        + "countResult: " + activity.countResult + " countStop: " + activity.countStop + " cAyahFromIndex: " +activity.cAyahFromIndex

        );
    }

    /**
     * Recognition==========================================================================================
     */

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * UpgradeAskAlert - Done
     */
    @Override
    public void onDoneUpgradeAskAlert() {
        // Opens the store listing through an ACTION_VIEW intent; with no app to handle it,
        // ActivityNotFoundException is caught and nothing happens.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=com.melvilix.android.subscription.tasmee"));
            startActivity(intent);

        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * Opens registration with this mode's id.
     */
    @Override
    public void onConfirmRegisterAskAlert() {
        new AppAnalytics().sendCurrentAction(activity,context,"Tasmee","Alert 'Register'","Yes");
        new GOTO().registerActivity(activity,context, activityMoedId);
    }

    @Override
    public void onSkipRegisterAskAlert() {
        new AppAnalytics().sendCurrentAction(activity,context,"Tasmee","Alert 'Register'","Skip");
    }

    /**
     * Opens the share chooser with the share message, the links text and a title, and logs the
     * choice.
     */
    @Override
    public void onConfirmShareAskAlert() {
        new GOTO().shareApp(activity,resources.getString(R.string.tasmee_share_msg_ios)," \n\n Website: http://recitation.example/ \n\n Android: https://play.google.com/store/apps/details?id=com.melvilix.android.tasmee \n\n iPhone: https://itunes.apple.com/app/idYOUR_APP_STORE_ID", resources.getString(R.string.mosami3));
        new AppAnalytics().sendCurrentAction(activity,context,"About.App","Btn 'Share'","Yes");
    }

    @Override
    public void onSkipShareAskAlert() {
        new AppAnalytics().sendCurrentAction(activity,context,"About.App","Btn 'Share'","No");
    }

    /**
     * Stores the "do not show again" choice first, so it is kept even if posting fails, then
     * posts.
     */
    @Override
    public void onConfirmPostAskAlert(boolean doNotShowChecked) {
        Log.e("###MODES","--onConfirmPostAskAlert ");

        new SharedPreferencesIO(context).setDoNotShowPostFacebook(doNotShowChecked);

        new Facebook().post(this);
        new AppAnalytics().sendCurrentAction(activity,context,"Tasmee","Alert 'Facebook Post Tasmee Page '","Post");
    }

    @Override
    public void onSkipPostAskAlert(boolean doNotShowChecked) {
        Log.e("###MODES","--onSkipPostAskAlert : " + doNotShowChecked);

        new SharedPreferencesIO(context).setDoNotShowPostFacebook(doNotShowChecked);

        new AppAnalytics().sendCurrentAction(activity,context,"Tasmee","Alert 'Facebook Post Tasmee Page '","Skip");
    }

    /**
     * Mp3Player
     */
    @Override
    public void onMp3StartPlayer() {
        // Ignored after a stop. Otherwise recognition is paused while the reciter plays and the
        // loading dialog is hidden; onMp3EndPlayer resumes recognition.
        Log.e("#","onMp3StartPlayer.....");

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
        Log.e("#","onDuration: " + duration);

        activity.duration = duration;
    }

    @Override
    public void onMp3CurrentPosition(int currentPosition) {
    }

    /**
     * oldTime is reset at the end of the track, so the next stall is measured from when the audio
     * stopped, not from before it.
     */
    @Override
    public void onMp3EndPlayer() {
        Log.e("#","onMp3EndPlayer.....");
        activity.isMp3Plying = false;
        activity.isPrepareMp3Plying = false;
        activity.duration =0;

        activity.oldTime = System.currentTimeMillis();

        if (activity.isForceStop) {
            return;
        }
        activity.oldTime = System.currentTimeMillis();
        if (!activity.isForceStop) {
            resumeService();
        }
    }

    /**
     * After a playback error the flags are cleared and, unless stopped, the thread waits 2 s and
     * then resumes recognition.
     */
    @Override
    public void onMp3ErrorPlayer(String error) {
        Log.e("#","onMp3ErrorPlayer error: "+ error);
        if (activity.wDialog != null) {
            activity.wDialog.hide();
        }
        activity.isMp3Plying = false;
        activity.isPrepareMp3Plying = false;
        activity.duration =0;

        if (!activity.isForceStop) {
            sleeping(2000);
            resumeService();
        }

    }
    /**
     * SensorView===========================================================
     */

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {

    }
    /**
     * The first stall. On a worker thread it pauses recognition, shows the first unsaid word in
     * red, optionally knocks, vibrates for 350 ms, waits the same 350 ms and resumes. It does
     * nothing after a stop or while audio plays.
     */
    private void shakeResultIndex() {

        Log.e("@","--shakeResultIndex");

        if (activity.isForceStop || activity.isMp3Plying) {
            return;
        }

        new Thread() {
            public void run() {
                Looper.prepare();
                pauseService();
                if (activity.firstErrorTokenResultBean != null && activity.firstErrorTokenResultBean.getToken() != null) {
                    showRedMsg("" + getOriginToken(activity.firstErrorTokenResultBean));
                    Log.e("@Show First error", "Token: " + activity.firstErrorTokenResultBean.getToken());
                }
                if (activity.isKnocking) {
                    new SoundUtil().knock(context);
                }
                vibrator.vibrate(350);
                sleeping(350);
                vibrator.cancel();
                resumeService();
                Looper.loop();
            }
        }.start();
    }
    /**
     * Maps a recognition-side token back to the page token with the same surah, ayah and token
     * index, so the red toast shows the page's own text. It returns "" when there is none.
     */
    private String getOriginToken(final TokenResultBean tokenResultBean) {

        if (tokenResultBean == null) {
            return "";
        }

        if (activity.tokenImageViews != null) {
            for (TokenImageView tokenImageView : activity.tokenImageViews) {
                TokenBean tmpToken = tokenImageView.getTokenBean();

                if (tmpToken.getSurahIndex() == tokenResultBean.getSurahIndex() && tmpToken.getAyahIndex() == tokenResultBean.getAyahIndex() && tmpToken.getTokenIndex() == tokenResultBean.getTokenIndex()) {
                    return tmpToken.getContent();
                }
            }
        }
        return "";
    }

    /**
     * TokenObject
     */

    private void applayPlayMp3() {
        // Plays the token prepared by applayInitMp3. It runs only with reciter voice on, no stop,
        // nothing playing, and a track marked as preparing.
        Log.e("@try Sound","1");
        if (activity.isReciterVoice && isOnline() && !activity.isForceStop && !activity.isMp3Plying && activity.isPrepareMp3Plying) {
            new Thread(new Runnable() {
                public void run() {
                    Log.e("@try Sound","2");
                    /** Wait for the player*/
                    while (activity.mPlayer == null) {
                        sleeping(350);
                    }

                    if (activity.mPlayer != null) {
                        Log.e("@try Sound","3");
                        if (!activity.isPauseRecognizing) {
                            Log.e("@try Sound","4");
                            pauseService();
                        }

                        /** Wait for the track duration*/
                        while (activity.duration == 0) {
                            sleeping(350);
                        }

                        Log.e("@try Sound","5");
                        /** Start Player*/
                        new Thread() {
                            public void run() {
                                Looper.prepare();
                                activity.mPlayer.play();
                                Looper.loop();
                            }
                        }.start();
                    }
                }
            }).start();
        }
    }
    /**
     * Prepares reciter audio for the first unsaid token and marks it with error count 1. It
     * returns without acting after a stop or while audio plays or is already preparing.
     */
    private void applayInitMp3() {
        if (activity.isForceStop || activity.isMp3Plying || activity.isPrepareMp3Plying) {
            return;
        }

        // Needs firstErrorTokenResultBean set; fixPartialResult updates it just before calling
        // here.
        activity.firstErrorTokenResultBean.setCountErr(1);
        activity.isPrepareMp3Plying = true;

        /** Start Mp3*/
        int surahIndex = firstErrorTokenResultBean.getSurahIndex();
        int ayahIndex = firstErrorTokenResultBean.getAyahIndex();
        int tokenIndex = firstErrorTokenResultBean.getTokenIndex();

        if (activity.isReciterVoice && isOnline()) {

            if (activity.wDialog != null) {
                activity.wDialog.loading();
                if (!activity.isPauseRecognizing) {
                    pauseService();
                }
            }
            // Called from a fixPartialResult thread. That thread's looper becomes mp3Looper, and
            // fixPartialResult keeps it looping afterwards so the player's callbacks can be
            // delivered.
            synchronized (this) {
                // The player's callbacks come on the Looper of the thread that creates it, so that
                // thread keeps looping; the Looper of the previous player's thread is quit.
                if (activity.mp3Looper != null && activity.mp3Looper != Looper.myLooper())
                    activity.mp3Looper.quit();
                activity.mp3Looper = Looper.myLooper();
                activity.mPlayer.initPlayerTokens(context, surahIndex, ayahIndex, tokenIndex);
            }
        }
    }

    /**
     * ResultVersesObject
     */

    private TokenResultDiffBean getVerses(int surahIndex, int ayahFromIndex, int ayahToIndex) {
        // Flattens the verses of the current page in the given surah and ayah range into the
        // expected-token list.
        TokenResultDiffBean tokenResultDiffBean = new TokenResultDiffBean();
        ArrayList<TokenResultBean> tokenResultBeans = new ArrayList<>();

        /** Generate Index*/

        int index = 0 ;
        if (quranBeans != null && quranBeans.size() > 0) {
            for (QuranBean bean : quranBeans) {
                if (bean.getSurahIndex() == surahIndex && bean.getAyahIndex() >= ayahFromIndex && bean.getAyahIndex() <= ayahToIndex) {
                    String verseRemoveDiacritics = bean.getVerseRemoveDiacritics();
                    verseRemoveDiacritics = SearchText.cleanup(verseRemoveDiacritics, false);
                    // Splits on single spaces after cleanup; two spaces in a row would give an
                    // empty token.
                    String[] verseTokens = verseRemoveDiacritics.split(" ");

                    // index counts across the whole range from 0, while tokenIndex restarts at 1
                    // in each ayah. For example, ayah 5 "a b" and ayah 6 "c" give index 0,1,2 and
                    // tokenIndex 1,2,1.
                    int myTokenIndex = 0;
                    for (String token : verseTokens) {
                        myTokenIndex++;
                        TokenResultBean tokens = new TokenResultBean();
                        tokens.setIndex(index);
                        tokens.setSurahIndex(surahIndex);
                        tokens.setAyahIndex(bean.getAyahIndex());
                        tokens.setTokenIndex(myTokenIndex);
                        tokens.setToken(token);
                        tokens.setSaying(false);
                        tokens.setCountErr(0);
                        index ++;
                        tokenResultBeans.add(tokens);
                    }
                }
            }
        }

        tokenResultDiffBean.setTokenResultBeans(tokenResultBeans);
        tokenResultDiffBean.setLatestResultIndex(0);
        return tokenResultDiffBean;
    }

    /**
     * Recolours the page from verses; any failure is logged and swallowed, so the calling
     * recognition thread carries on.
     */
    private void applayUIResultIndex() {
        try {
            new PrepareMosami3Popup().correctUITokens(activity,context,verses,tokenImageViews);
        } catch (NullPointerException e) {
            Log.e("@applayUIResultIndex()","@NullPointerException");
        } catch (OutOfMemoryError e) {
            Log.e("@applayUIResultIndex()","@OutOfMemoryError");
        } catch (Exception e) {
            Log.e("@applayUIResultIndex()","@Exception");
        }
    }

    /**
     * Butoon Acteions
     */
    private void forceRedToken() {
        // Sets both counters one below shakeAllowCount and oldTime to 0, so the next pass treats
        // the token as stalled. fixPartialResult(null) then runs shiftDiff, which marks the first
        // unsaid token said with error count 2.
        try {
            if (!activity.isForceStop) {
                // With shakeAllowCount 2 both counters become 1, one stall short of the limit.
                activity.countRepeatResult =shakeAllowCount-1;
                activity.countFailLatestResultIndex = shakeAllowCount-1;
                if (!activity.isForceStop) {
                    activity.oldTime =0;
                    fixPartialResult(null);
                }
            }
        } catch (Exception e) {

        }
    }
    /**
     * Handles a tap on a token: every unsaid token of the tapped surah from the start up to the
     * tapped one is marked said with error count 2, then the session goes on or ends. It does
     * nothing after a stop or while paused.
     */
    private void forceRedToken(int surahIndex, int ayahIndex, int tokenIndex) {

        /** Stop*/
        if (activity.isForceStop) {
            return;
        }

        if (activity.isPauseRecognizing) {
            return;
        }

        if (!activity.isPauseRecognizing) {
            pauseService();
        }

        if (!activity.isForceStop) {
            try {
                // Tokens are in page order, so the walk stops at the first token of a later ayah
                // than the tapped one.
                for (TokenResultBean tmpTokenResultBean : activity.verses.getTokenResultBeans()) {
                    if (tmpTokenResultBean.getSurahIndex() == surahIndex) {
                        if (!tmpTokenResultBean.isSaying() && ayahIndex > tmpTokenResultBean.getAyahIndex()) {
                            if (tmpTokenResultBean.getTokenIndex() != 0) {
                                activity.latestResultIndex +=1;
                            }
                            tmpTokenResultBean.setCountErr(2);
                            tmpTokenResultBean.setSaying(true);
                        } else  if (!tmpTokenResultBean.isSaying() && ayahIndex == tmpTokenResultBean.getAyahIndex() && tokenIndex >= tmpTokenResultBean.getTokenIndex()) {
                            if (tmpTokenResultBean.getTokenIndex() != 0) {
                                activity.latestResultIndex +=1;
                            }
                            tmpTokenResultBean.setCountErr(2);
                            tmpTokenResultBean.setSaying(true);
                        } else if (tmpTokenResultBean.getAyahIndex() > ayahIndex){
                            break;
                        }
                    }
                }
            } catch (Exception e) {

            }

            // The stall counters restart and the new accepted index becomes the baseline for the
            // next stall.
            activity.countFailLatestResultIndex =0;
            activity.countRepeatResult =0;
            activity.tmpLatestResultIndex =activity.latestResultIndex;

            activity.isSensor = false;

            activity.verses.setLatestResultIndex(activity.latestResultIndex);
            updatefirstErrorTokenResultBean();
            updateLatestCorrectTokenResultBean();
            applayUIResultIndex();

            // If the last expected token is now said, the range is finished: continue on the next
            // surah or page with auto-flip, otherwise stop.
            if (activity.verses.getTokenResultBeans().get(activity.verses.getTokenResultBeans().size()-1).isSaying()) {
                if (activity.isAutoPageFlip) {
                    startRecognizerNextPage();
                } else {
                    forceStop();
                }

            } else {
                /** Start Timer*/
                activity.isPauseRecognizing = true;
                // The paused flag is set so that resumeService actually resumes and restarts the
                // silence timer.
                resumeService();
            }

        }
    }
    /**
     * Gives each token view of the current range a click handler that calls the three-argument
     * forceRedToken. Only taps on fully transparent tokens act, which are the hidden tokens of an
     * automatic flip.
     */
    private void generateForceRedToken() {

      Log.e("@cToken","generateForceRedToken :: " + " " + cSurahIndex  + " , " + cAyahFromIndex + " , " + cAyahToIndex);
        for (TokenImageView tokenImageView : activity.tokenImageViews) {
            final TokenBean tokenBean = tokenImageView.getTokenBean();
            final ImageView iv = tokenImageView.getImageView();

            if (tokenBean.getSurahIndex() == cSurahIndex) {
                if (tokenBean.getAyahIndex() >= cAyahFromIndex && tokenBean.getAyahIndex() <= cAyahToIndex) {

                    iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            if (view.getAlpha() != 0.0f) {
                                return;
                            }

                            /** Stop*/
                            if (activity.isForceStop) {
                                return;
                            }

                            forceRedToken(tokenBean.getSurahIndex(),tokenBean.getAyahIndex(),tokenBean.getTokenIndex());
                        }
                    });
                }
            }
        }
    }

    /**
     * Posts the bitmap and alpha change to the view's own thread, so worker threads can call it.
     */
    private void setImageBitmap(final Activity _activity, final ImageView iv, final Bitmap bitmap, final float alpha) {
        if (iv == null)
            return;

        iv.post(new Runnable() {
            @Override
            public void run() {
                iv.setImageBitmap(bitmap);
                iv.setAlpha(alpha);
            }
        });
    }

    /**
     * Takes the first unsaid token. If every token is said, the previous value stays.
     * latestAcceptedAyahFromIndex moves to that token's ayah.
     */
    private void updatefirstErrorTokenResultBean() {
        for (TokenResultBean tokenResultBean : activity.verses.getTokenResultBeans()) {
            if (!tokenResultBean.isSaying()) {
                activity.firstErrorTokenResultBean = tokenResultBean;
                activity.latestAcceptedAyahFromIndex =tokenResultBean.getAyahIndex();
                break;
            }
        }
    }

    /**
     * Takes the last said token. Because it runs after updatefirstErrorTokenResultBean,
     * latestAcceptedAyahFromIndex ends at the last said token's ayah when any token is said, and
     * at the first unsaid token's ayah otherwise.
     */
    private void updateLatestCorrectTokenResultBean() {
        for (TokenResultBean tokenResultBean : activity.verses.getTokenResultBeans()) {
            if (tokenResultBean.isSaying()) {
                activity.latestCorrectTokenResultBean = tokenResultBean;
                activity.latestAcceptedAyahFromIndex =tokenResultBean.getAyahIndex();
            }
        }
    }

    /**
     * Rebuilds the expected tokens from the current surah and ayah range and clears every counter,
     * audio flag and session flag, so a new session starts clean.
     */
    private void resetDiffVariables() {
        activity.totalFinalResult ="";
        activity.totalFinalResultCount =0;

        activity.verses = getVerses(activity.cSurahIndex,activity.cAyahFromIndex,activity.cAyahToIndex);
        activity.latestResultIndex =0;
        activity.tmpLatestResultIndex =0;

        activity.countFailLatestResultIndex =0;
        activity.countRepeatResult =0;

        activity.isMp3Plying = false;
        activity.isMp3Pause = false;
        activity.isPrepareMp3Plying = false;
        activity.duration =0;

        activity.isRecognizing = false;
        activity.isPauseRecognizing = false;

        activity.oldTime = System.currentTimeMillis();

        activity.latestCorrectTokenResultBean = null;
        activity.firstErrorTokenResultBean = null;
    }

    /**
     * Continue recognition on the next surah of the page or on the next page
     */
    private void startRecognizerNextPage() {
        // Runs on a worker thread after a range is finished. It stops the session, waits for
        // reciter audio to finish, then either flips to the next page, moves to the next surah on
        // this page, or ends with a message.
        new Thread() {
            public void run() {
                Looper.prepare();
                Log.e("@Done","------------------------------------------------------------");
                sleeping(50);
                // Set first, so callbacks arriving during the handover return early.
                activity.isForceStop = true;
                lightBulbBtnVisibility(false);
                showBarDownOne();
                Log.e("@@@@@@","@startRecognizerNextPage : " + " , autoSurahIndex : "+ autoSurahIndex  + " , cSurahIndex : " + cSurahIndex + " , nextSurahIndex : " + nextSurahIndex + " , nextNSurahIndex : " + nextNSurahIndex);



                if (activity.isReciterVoice) {
                    // Waits for reciter audio to finish before stopping, so the last missed word
                    // is heard.
                    while (activity.isMp3Plying || activity.isPrepareMp3Plying) {
                        sleeping(50);
                    }
                }

                stopService();
                activity.isSensor = false;

                // Surah 114 and a missing token list end the session with the well-done message.
                if  (tokensList != null && cSurahIndex != 114) {

                    TokenBean tmpToken = tokensList.get(tokensList.size()-1);

                    // First case: the page's last token is in the current surah and the restart
                    // ayah is that token's ayah, so the recitation reached the page end and
                    // continues on the next page.
                    if (tmpToken.getSurahIndex() == cSurahIndex && cSurahIndex != 0 && tmpToken.getAyahIndex() == latestAcceptedAyahFromIndex) {
                        Log.e("@@@@@@","@startRecognizerNextPage : 1");
                        forceStop();
                        sleeping(1000);
                        activity.isInitialRecognizer = false;
                        activity.isNextPage = true;
                        mainLayoutQuranPage.post(new Runnable() {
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

                        // Set before the wait begins, because the page load is started on another
                        // thread and might not have set it yet; without this the loop could exit
                        // before loading starts.
                        activity.isLoadingPage =true;
                        /** Wait for the next page*/
                        while (activity.isLoadingPage) {
                            sleeping(100);
                        }
                        startDownloadHMM();

                    } else if (latestCorrectTokenResultBean != null && cSurahIndex != 0 && nextSurahIndex != 0 && latestCorrectTokenResultBean.getSurahIndex() == cSurahIndex && latestCorrectTokenResultBean.getSurahIndex() != nextSurahIndex && latestCorrectTokenResultBean.getAyahIndex() == cAyahToIndex) {
                        Log.e("@@@@@@","@startRecognizerNextPage : 2");
                        // Second case: the last said token closes the current surah's range and
                        // another surah follows on the page, so recognition restarts on that
                        // surah. In the surah 2 and 3 example, ayah 286 of surah 2 leads to surah
                        // 3, ayahs 1 to 9.
                        activity.cSurahIndex = nextSurahIndex;
                        activity.cAyahFromIndex = nextAyahFromIndex;
                        activity.latestAcceptedAyahFromIndex =nextAyahFromIndex;
                        activity.cAyahToIndex = nextAyahToIndex;

                        Log.e("@","surahIndex: "+ cSurahIndex + " ayahFromIndex: "+ cAyahFromIndex +" ayahToIndex: "+ cAyahToIndex );

                        forceStop();
                        sleeping(1000);
                        activity.isInitialRecognizer = false;
                        startDownloadHMM();

                    } else if (latestCorrectTokenResultBean != null && cSurahIndex != 0 && nextSurahIndex != 0 && nextNSurahIndex != 0 && latestCorrectTokenResultBean.getSurahIndex() == nextSurahIndex && latestCorrectTokenResultBean.getSurahIndex() != nextNSurahIndex && latestCorrectTokenResultBean.getAyahIndex() == cAyahToIndex) {
                        Log.e("@@@@@@","@startRecognizerNextPage : 3");
                        // Third case: the same hop once more, from the next surah to the one after
                        // it on the page.
                        activity.cSurahIndex = nextNSurahIndex;
                        activity.cAyahFromIndex = nextNAyahFromIndex;
                        activity.latestAcceptedAyahFromIndex =nextNAyahFromIndex;
                        activity.cAyahToIndex = nextNAyahToIndex;

                        Log.e("@","surahIndex: "+ cSurahIndex + " ayahFromIndex: "+ cAyahFromIndex +" ayahToIndex: "+ cAyahToIndex );

                        forceStop();
                        sleeping(1000);
                        activity.isInitialRecognizer = false;
                        startDownloadHMM();

                    } else {
                        // None of the cases apply, so the session ends with the well-done message.
                        showMsg(resources.getString(R.string.good_mosami3_msg),false);
                        forceStop();
                    }
                    Looper.loop();

                } else {
                    showMsg(resources.getString(R.string.good_mosami3_msg),false);
                }
            }
        }.start();
    }

    /**
     * startDownloadHMM()
     * startInitialRecognizer()
     */

    private void startDownloadHMM() {

        // For surahs 2 to 77, incomplete user details are deleted from storage, and the session
        // starts only once the app has been shared; otherwise the share prompt is shown and
        // nothing starts.
        boolean isAccessToken = true;

        // Surah 1 and surahs 78 to 114 skip both checks.
        if (activity.cSurahIndex > 1 && activity.cSurahIndex < 78) {
            if (activity.userBean == null || userBean.getEmail() == null || userBean.getEmail().equals("null") || TextUtils.isEmpty(userBean.getEmail()) || userBean.getCreatedAt() == null || userBean.getCreatedAt().equals("null") || TextUtils.isEmpty(userBean.getCreatedAt())) {
                new SharedPreferencesIO(context).deleteUserInfo();
                isAccessToken = false;
            }

            if (isAccessToken) {
                try {
                    long timeMilliseconds = System.currentTimeMillis();
                    String createdAt = userBean.getCreatedAt();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
                    Date mDate = sdf.parse(createdAt);
                    long timeInMilliseconds = mDate.getTime();

                    if (timeInMilliseconds > 0) {
                        if (timeInMilliseconds < 1532593164533L) {
                        } else if (timeInMilliseconds == 1532593164533L) {
                        }
                    }
                } catch (Exception e) {
                }
            }

            if (!new SharedPreferencesIO(context).isShareApp()) {
                shareAskAlert.show(activity,resources,resources.getString(R.string.get_full_version),resources.getString(R.string.successful_registration_msg2)+" \n "+resources.getString(R.string.Hadith_dal_3la_khair));
                return;
            }
        }

        // Model loading starts on the main thread; its progress arrives in onStartLoadingHMM,
        // onLoadedHMM or onErrorLoadingHMM.
        mainLayoutQuranPage.post(new Runnable() {
            public void run() {
                /** Load the recognition models*/
                DownloadModels downloadModels = new DownloadModels(activity);
                downloadModels.startLoadingOnline(activity);
            }
        });
    }
    /**
     * Creates a new recognizer each time and initialises it; readiness comes back in
     * onInitialRecognizer.
     */
    private void startInitialRecognizer() {

        mainLayoutQuranPage.post(new Runnable() {
            public void run() {
                /** Start Recognitioner*/
                activity.sRecognition = new Recognizer(activity,context,0,0,0,0);
                activity.sRecognition.initRecognizer();
            }
        });
    }

    /**
     * Restarts from the last accepted ayah, so a resumed or restarted session skips ayahs already
     * recited. For example, after stopping inside ayah 7 of 3 to 9, the new expected list covers
     * ayahs 7 to 9.
     */
    private void startupRecognizer() {

        activity.cAyahFromIndex = latestAcceptedAyahFromIndex;
        resetDiffVariables();

        Log.e("@startupRecognizer","#surahIndex: "+ cSurahIndex + " #ayahFromIndex: "+ cAyahFromIndex + " #pageIndex: "+ cPageIndex + "  verses:  " + verses);


        // Without a surah, an end ayah or expected tokens, the user is asked to select ayahs first
        // and nothing starts.
        if (activity.cSurahIndex == 0 || activity.cAyahToIndex == 0 || activity.cAyahToIndex == 0 || activity.verses == null) {

            showMsg(resources.getString(R.string.select_ayat_first),true);

        } else {
            /** Start Recognition*/
            startService(null, null,null,cSurahIndex,cAyahFromIndex, cPageIndex);
        }
    }

    /**
     * Only logs its arguments, then starts the recognizer on a new looper thread if it has been
     * initialised.
     */
    private void startService(String _search, String currentAyahIndex,String latestAyahIndex,int surahIndex, int ayahIndex, int pageIndex) {

        new Thread() {

            public void run() {
                Looper.prepare();
                Log.e("@starService","?? surahIndex: " +surahIndex+" ayahIndex: " +ayahIndex+" pageIndex: " +pageIndex);

                // The thread enters Looper.loop after starting the recognizer and stays alive.
                if (isInitialRecognizer) {
                    activity.sRecognition.startRecognizer();
                }
                Looper.loop();
            }
        }.start();
    }
    /**
     * Stops the recognizer and the player, returns the bars to idle and cancels the silence timer;
     * the flags are left to onStopRecognizer and resetDiffVariables.
     */
    private void stopService() {
        if (activity.sRecognition != null) {
            activity.sRecognition.stopRecognizer();
        }

        if (activity.mPlayer != null || activity.isMp3Plying || activity.isMp3Pause) {
            activity.mPlayer.kill();
        }

        lightBulbBtnVisibility(false);
        showBarDownOne();

        timeOutResultKill();
    }

    private void killService() {

        timeOutResultKill();

        if (sRecognition != null) {
            sRecognition.stopRecognizer();
        }

        if (mPlayer != null || isMp3Plying) {
            mPlayer.stop();
        }
    }

    /**
     * Full reset: the flag is raised first so callbacks fired by the stop return early. The
     * session is then cleared and verse touch re-enabled. Any exception or OutOfMemoryError is
     * swallowed, so lifecycle callers always continue.
     */
    private void forceStop() {
        Log.e("@","---forceStop");
        try {
            activity.isForceStop = true;
            activity.isSensor = false;

            stopService();
            resetDiffVariables();

            touchTokenFilter.trackingTokens(activity, context, tokenImageViews, true);
        } catch (OutOfMemoryError e) {

        } catch (Exception e) {

        }
    }

    /**
     * Cancels the silence timer first, so a pause cannot end in a forced red token.
     * isPauseRecognizing is set later by onPauseRecognizer, not here.
     */
    public void pauseService() {

        /// kill timer Start
        timeOutResultKill();

        if (activity.sRecognition != null) {
            activity.sRecognition.pause();
        }
    }

    /**
     * Resumes only when there is no stop, no audio playing, and the recognizer is paused. The
     * silence timer restarts with it.
     */
    public void resumeService() {
        Log.e("@","try resumeService");

        if (!activity.isForceStop && !activity.isMp3Plying && activity.isPauseRecognizing) {
            if (activity.sRecognition != null) {
                /** Start Timer*/
                timeOutResultStart();
                activity.sRecognition.resume();
            }
        }
    }

    /**
     * DownloadModels
     */

    @Override
    public void onStartLoadingHMM() {
        // Shows the loading dialog while models load.
        Log.e("@onStartLoadingHMM","---");
        if (activity.wDialog != null) {
            activity.wDialog.loading();
        }
    }
    /**
     * Models are ready, so the recognizer is created and initialised.
     */
    @Override
    public void onLoadedHMM() {
        Log.e("@onLoadedHMM","---");
        if (activity.wDialog != null) {
            activity.wDialog.hide();
        }

        startInitialRecognizer();
    }
    /**
     * A failed model load shows the network error and resets the screen.
     */
    @Override
    public void onErrorLoadingHMM() {
        Log.e("@onErrorLoadingHMM","---");
        showMsg(resources.getString(R.string.interent_error_body_value),true);
        if (activity.wDialog != null) {
            activity.wDialog.hide();
        }

        forceStop();
    }

    /**
     * Blocks the calling thread, so it must not run on the main thread. An interruption ends the
     * wait early without further action.
     */
    public void sleeping(long timeFix) {
        try {
            Thread.sleep(timeFix);
        } catch (Exception e) {
        }
    }

    /**
     * Returns true on every call, so every reciter-voice check that includes it depends only on
     * the other conditions.
     */
    public boolean isOnline() {
        return true;
    }

    /**
     * RecognizerListener
     */

    @Override
    public void onErrorRecognizer(Recognizer recognizer,final String hypothesis) {
        // The timer and the bars are reset on every error. The screen is finished and handed off
        // only if a session was running.
        Log.e("@onErrorRecognizer","---" + hypothesis);
        timeOutResultKill();
        /** stopService and reset configration*/
        showBarDownOne();
        lightBulbBtnVisibility(false);

        touchTokenFilter.setTracking(true);
        // An error after the session already ended stops here.
        if (!isRecognizing) {
            return;
        }

        activity.isRecognizing = false;
        activity.isPrepareMp3Plying = false;
        activity.isMp3Plying = false;
        activity.isPauseRecognizing = false;
        forceStop();
        finish();
        new GOTO().logo(activity,context);

        // The error text may be JSON. A missing status code shows nothing; 500 maps the body
        // message to a server or microphone message; any other status, or text that is not JSON,
        // is shown as it is.
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(hypothesis);
            if (jsonObject.isNull("statusCode")) {
                return;
            }

            if (jsonObject.getInt("statusCode") == 500) {

                JSONObject bodyObject = jsonObject.getJSONObject("body");
                String errorMessage = bodyObject.getString("message");

                if (errorMessage.contains("Force Stop")) {

                    showMsg(getResources().getString(R.string.server_error),true);
                } else if (errorMessage.contains("Microphone:")) {

                    showMsg(getResources().getString(R.string.microphone_error),true);
                } else {

                    showMsg(getResources().getString(R.string.server_error),true);
                }
            } else {

                showMsg(hypothesis,true);
            }
        } catch (JSONException e) {
            showMsg(hypothesis,true);
        }
    }
    /**
     * Marks the recognizer as ready, hides the dialog, builds the expected tokens and starts
     * listening, then beeps and shows the recording bar with the pause icon.
     */
    @Override
    public void onInitialRecognizer(Recognizer recognizer) {
        activity.isInitialRecognizer = true;
        Log.e("@onInitialRecognizer","---" + isInitialRecognizer);
        if (isInitialRecognizer) {

             if (activity.wDialog != null) {
                  activity.wDialog.hide();
             }
             startupRecognizer();
             new SoundUtil().beep(context);
             showBarDownTwo();
             resumeBtnSetIcon(true);
        } else {
            if (activity.wDialog != null) {
                activity.wDialog.loading();
            }
        }
    }
    /**
     * The recognizer is listening. Session flags are set for active recognition, the help button
     * appears, verse touch is turned off, and the colours of the checked range are reset.
     */
    @Override
    public void onStartRecognizer(Recognizer recognizer) {
        Log.e("@onStartRecognizer","---");
        activity.isRecognizing = true;
        activity.isPrepareMp3Plying = false;
        activity.isMp3Plying = false;
        activity.isPauseRecognizing = false;

        // The stop flag raised when play was pressed is cleared only here.
        activity.isForceStop = false;

        activity.oldTime = System.currentTimeMillis();
        /** Light Bulb*/
        lightBulbBtnVisibility(true);

        showMsg(resources.getString(R.string.start_recognizer),false);
        touchTokenFilter.setTracking(false);

        new PrepareMosami3Popup().resetColorVerses(activity,cSurahIndex,cAyahFromIndex,cAyahToIndex,tokenImageViews);
    }

    /**
     * Speech started, so the silence timer is cancelled.
     */
    @Override
    public void onBeginningOfSpeech(final Recognizer recognizer) {
        timeOutResultKill();
    }

    /**
     * Speech ended, so the 20 s silence timer starts; if nothing new arrives, the current token is
     * forced red.
     */
    @Override
    public void onEndOfSpeech(final Recognizer recognizer) {
        timeOutResultStart();
    }

    /**
     * The timer and help button are cleared even after a stop. Otherwise the paused state and time
     * are recorded, and when the stall limit was reached the user is told to listen to the
     * reciter.
     */
    @Override
    public void onPauseRecognizer(Recognizer recognizer) {
        Log.e("@","onPauseRecognizer..: " + countFailLatestResultIndex);
        if (activity.wDialog !=null) {
            activity.wDialog.hide();
        }
        timeOutResultKill();

        lightBulbBtnVisibility(false);

        if (activity.isForceStop) {
            return;
        }

        activity.isPauseRecognizing = true;
        activity.oldTime = System.currentTimeMillis();

        if (activity.isReciterVoice && isOnline()) {
            if (countFailLatestResultIndex == shakeAllowCount) {

                showMsg(resources.getString(R.string.listen_reciter),false);
            }
        }
    }
    /**
     * Recognition is listening again; the stall clock restarts from now, unless the session was
     * stopped.
     */
    @Override
    public void onResumeRecognizer(Recognizer recognizer) {
        Log.e("@","onResumeRecognizer..: ");
        /// kill timer Start
        timeOutResultKill();

        lightBulbBtnVisibility(true);
        activity.isSensor = false;

        if (activity.isForceStop) {
            return;
        }

        activity.isPauseRecognizing = false;

        activity.oldTime = System.currentTimeMillis();
    }
    /**
     * Recognizer fully stopped: every session flag is cleared, the idle bar is shown and verse
     * touch comes back.
     */
    @Override
    public void onStopRecognizer(Recognizer recognizer) {
        Log.e("@onStopRecognizer","---");

        if (activity.wDialog !=null) {
            activity.wDialog.hide();
        }

        /// kill timer Start
        timeOutResultKill();
        showBarDownOne();

        lightBulbBtnVisibility(false);

        activity.isRecognizing = false;
        activity.isPrepareMp3Plying = false;
        activity.isMp3Plying = false;
        activity.isPauseRecognizing = false;

        touchTokenFilter.setTracking(true);
    }
    /**
     * Each hypothesis is counted for emptiness first, then added to the result text and sent for
     * token matching, unless the session is paused, stopped or not recognizing.
     */
    @Override
    public void onPartialRecognizer(Recognizer recognizer, final String hypothesis, final String uuid) {

        Log.e("@onPartialResult","--------------------"+hypothesis);

        if (hypothesis == null || hypothesis.trim().equals("")) {
            // Seven empty hypotheses in a row while busy restart the recognizer from model
            // loading; one non-empty hypothesis resets the count.
            pocketErrorCount+=1;

            if (pocketErrorCount > 6 && isRunningService()) {
                pocketErrorCount =0;
                activity.isForceStop =false;
                forceStop();
                startDownloadHMM();
            }
        } else {
            pocketErrorCount =0;
        }

        // Results during a pause, after a stop, or before onStartRecognizer are dropped.
        if (activity.isPauseRecognizing || activity.isForceStop || !isRecognizing) {
                return;
        }

        activity.totalFinalResultCount +=1;
        // The count is never reset here, so from the eleventh result on the text holds only the
        // newest hypothesis.
        if (activity.totalFinalResultCount > 10) {
            activity.totalFinalResult = "";
        }

        activity.totalFinalResult = activity.totalFinalResult +""+ hypothesis + "\n";
        findPronounce(hypothesis);
    }

    /**
     * TimeOut Result Timer
     */
    private void timeOutResultKill() {
        // Cancels the countdown and marks it as not running; this is called before every start, so
        // only one timer is active.
        if (activity.timeOutResult != null) {
            activity.timeOutResult.cancel();
        }

        activity.timeOutRunning =false;
    }

    /**
     * Runs the timer's finish handler at once, which forces the current token red.
     */
    private void timeOutResultFinish() {
        if (activity.timeOutResult != null) {
            activity.timeOutResult.onFinish();
        }

        activity.timeOutRunning =false;
    }

    /**
     * Built on the main thread so its ticks run there. It lasts 20 s with 1 s ticks, and each tick
     * cancels it if the session has stopped, stopped recognizing or paused.
     */
    private void timeOutResultStart() {
        mainLayoutQuranPage.post(new Runnable() {
            public void run() {
                timeOutResultKill();
                activity.timeOutRunning =true;
                activity.isSensor = false;
                activity.timeOutResult = new CountDownTimer(20000,1000) {

                    int count =0;
                    @Override
                    public void onTick(long millisUntilFinished) {

                        activity.timeOutRunning =true;

                        count++;

                        if (activity.isForceStop || !activity.isRecognizing || activity.isPauseRecognizing) {
                            timeOutResultKill();
                        }
                    }
                    @Override
                    public void onFinish() {

                        activity.timeOutRunning =false;

                        Log.e("@TimeOut", "----onFinish");

                        // 20 s without speech ending counts as a missed token.
                        forceRedToken();
                    }
                };

                activity.timeOutResult.start();
            }
        });

    }

    /**
     * onPartialResult
     */

    private void findPronounce(final String cPartialResult) {

        // Work queued for an earlier result is removed and its thread interrupted, so only the
        // newest result is matched.
        if (M_thread != null) {
            M_thread.interrupt();
        }

        if (M_handler != null && M_runnable != null) {
            M_handler.removeCallbacks(M_runnable);
        }

        // The main-thread post only starts a worker thread, so dictionary matching never blocks
        // the UI.
        M_handler = new Handler(Looper.getMainLooper());
        M_runnable = new Runnable() {
            @Override
            public void run() {
                activity.M_thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Looper.prepare();

                        // Maps the spoken form in the hypothesis to sets of candidate written
                        // tokens, one set per word.
                        List<Set<String>> pTokens = SQLiteDictionary.replacePronounceToToken_V2(activity,cPartialResult);
                        if (pTokens != null && !pTokens.isEmpty()) {
                            Log.e("NNNNN","pTokens >>  :: " + pTokens.toString());
                        }

                        fixPartialResult(pTokens);
                    }
                });

                if (activity.M_thread != null) {
                    activity.M_thread.start();
                }
            }
        };

        M_handler.post(M_runnable);
    }

    /**
     * Advances the expected tokens from one result, or, when given null, marks the next token as
     * missed. It then runs the stall logic and the end-of-range check. Each call runs on its own
     * thread under diffLock.
     */
    private void fixPartialResult(final List<Set<String>> pTokens) {

        new Thread() {
            public void run() {

                Looper.prepare();

                synchronized (diffLock) {
                try {
                    // T is the gap since the previous processed result, measured before oldTime is
                    // moved to now.
                    long T = System.currentTimeMillis() - activity.oldTime;
                    activity.oldTime = System.currentTimeMillis();
                    // Results are dropped while reciter audio plays, so the reciter's voice is not
                    // matched as the user's.
                    if (activity.isMp3Plying) {
                        Log.e("isMp3Plying","pause........");
                        activity.isSensor = false;
                        return;
                    }

                    /** Latest Result*/
                    if (pTokens != null) {

                        // check repeter
                        if (new Diff().isRepeatResult(activity.verses, pTokens) || pTokens.isEmpty()) {
                            // A repeat result, or one with no tokens, increases the repeat count.
                            activity.countRepeatResult +=1;
                        }

                        if (pTokens.isEmpty() && activity.countRepeatResult < 3) {
                            return;
                        } else if (!activity.isRecognizing){
                            return;
                        }

                        Log.e("@","?????????????????????????      " + "latestIndex: " + latestResultIndex + "   T: " + T + "  countFail:  " + activity.countFailLatestResultIndex);
                        /** Diff*/
                        if (activity.isRecognizing) {
                            // Diff matches the candidate tokens against verses and returns the
                            // updated list with its accepted index.
                            activity.verses = new Diff().diff(activity.verses, pTokens);
                        }
                    } else {
                        // null comes from forceRedToken(), so the first unsaid token is marked
                        // missed.
                        activity.verses = shiftDiff(activity.verses);
                    }

                    activity.latestResultIndex = activity.verses.getLatestResultIndex();

                    /** Get first uncorect token.. firstErrorTokenResultBean*/
                    updatefirstErrorTokenResultBean();
                    updateLatestCorrectTokenResultBean();

                    // Stall handling: the accepted index has not moved and the limit is not yet
                    // reached. With shakeAllowCount 2, the first stall of more than 1500 ms
                    // prepares audio and shakes, and the second marks the token missed.
                    if (activity.latestResultIndex == activity.tmpLatestResultIndex && activity.countFailLatestResultIndex < shakeAllowCount) {
                        // Results less than 1.5 s apart do not count as a stall.
                        if (T > 1500) {

                            activity.countFailLatestResultIndex += 1;
                            Log.e("@","!!!!!!!!!!!!!!!!!!!!!! " + "latestIndex: " + latestResultIndex + "   T: " + T + "  countFail:  " + activity.countFailLatestResultIndex);

                            // Audio is prepared on the first stall, or again whenever none is
                            // preparing; applayInitMp3 itself returns while a track is preparing
                            // or playing.
                            if (activity.countFailLatestResultIndex == 1 || !activity.isPrepareMp3Plying) {
                                applayInitMp3();
                            }

                            // Second stall: the first unsaid token counts as said with error count
                            // 2, its audio plays, the page is recoloured, and the accepted index
                            // moves on by one.
                            if (activity.countFailLatestResultIndex == shakeAllowCount) {

                                firstErrorTokenResultBean.setCountErr(2);

                                /** Play Mp3 Token*/
                                firstErrorTokenResultBean.setSaying(true);
                                applayPlayMp3();

                                /** color UI token*/
                                applayUIResultIndex();
                                /**  Set latestResult to Zero*/
                                activity.countFailLatestResultIndex = 0;
                                activity.countRepeatResult = 0;
                                activity.latestResultIndex += 1;
                                activity.tmpLatestResultIndex = activity.latestResultIndex;

                                activity.isSensor = false;

                                /** updating Correct token*/
                                activity.verses.setLatestResultIndex(activity.latestResultIndex);
                                updatefirstErrorTokenResultBean();
                                updateLatestCorrectTokenResultBean();
                            } else {

                                // First stall: shake and show the missed word, then keep
                                // listening.
                                if (activity.tmpLatestResultIndex <= activity.latestResultIndex) {
                                    try {
                                        shakeResultIndex();
                                    } catch (OutOfMemoryError e) {
                                    }
                                }
                            }

                        }
                    } else {

                        /** Play Mp3 Token reset 0*/
                        activity.isPrepareMp3Plying = false;
                        // Progress was made, so the audio preparation and stall counters are
                        // cleared and the page recoloured.
                        activity.isSensor = false;
                        activity.duration =0;

                        activity.countFailLatestResultIndex = 0;
                        activity.countRepeatResult = 0;
                        activity.tmpLatestResultIndex = activity.latestResultIndex;
                        Log.e("@","==========================      " + "latestIndex: " + latestResultIndex + "   T: " + T + "  countFail:  " + activity.countFailLatestResultIndex);

                        /** color UI token*/
                        applayUIResultIndex();
                    }

                    /** If end token*/
                    int lastIndex = activity.verses.getTokenResultBeans().size() - 1;
                    // If the last expected token is said, the range is done.
                    if (activity.verses.getTokenResultBeans().get(lastIndex).isSaying()) {
                        if (activity.isAutoPageFlip) {
                            startRecognizerNextPage();
                        } else {
                            forceStop();
                        }
                    } else if (activity.verses.getTokenResultBeans().size() > 2 && activity.verses.getTokenResultBeans().get(lastIndex - 1).isSaying()) {
                        /** Next to last token said: show the last two page tokens and finish*/
                        TokenImageView tokenImageView = tokenImageViews.get(tokenImageViews.size() - 2);
                        // If only the second-to-last expected token is said, and the page's
                        // second-to-last token view has the same surah and ayah, both last views
                        // are shown black and opaque and the range counts as done.
                        TokenBean tokenBean = tokenImageView.getTokenBean();
                        TokenResultBean tokenResultBean = activity.verses.getTokenResultBeans().get(lastIndex - 1);
                        if (tokenBean.getSurahIndex() == tokenResultBean.getSurahIndex() && tokenBean.getAyahIndex() == tokenResultBean.getAyahIndex()) {
                            ImageView imageView = tokenImageView.getImageView();
                            // Only views still mostly transparent are revealed, which is what an
                            // automatic flip leaves hidden.
                            if (imageView.getAlpha() < 0.7) {
                                Bitmap bitmap = tokenImageView.getBitmap();
                                Bitmap blackBitmap = new ImageProcessing().changeColor(bitmap, 0, 0, 0);
                                setImageBitmap(activity, imageView, blackBitmap, 0.99F);
                            }
                            ImageView lastImageView = tokenImageViews.get(tokenImageViews.size() - 1).getImageView();
                            if (lastImageView.getAlpha() < 0.7) {
                                Bitmap bitmap = tokenImageViews.get(tokenImageViews.size() - 1).getBitmap();
                                Bitmap blackBitmap = new ImageProcessing().changeColor(bitmap, 0, 0, 0);
                                setImageBitmap(activity, lastImageView, blackBitmap, 0.99F);
                            }
                            // Auto-flip continues on the next surah or page; without it the
                            // session stops.
                            if (activity.isAutoPageFlip) {
                                startRecognizerNextPage();
                            } else {
                                forceStop();
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                }
                // Only the thread whose looper became mp3Looper in applayInitMp3 keeps looping, so
                // the player's callbacks can reach it; every other thread ends here.
                if (Looper.myLooper() == activity.mp3Looper)
                    Looper.loop();
            }
        }.start();
    }

    /**
     * Marks the first unsaid token said with error count 2 and sets the accepted index to its
     * position. For example, with tokens 0 to 2 said, token 3 is marked and the index becomes 3.
     * With every token said, nothing changes.
     */
    public synchronized TokenResultDiffBean shiftDiff(TokenResultDiffBean fts) {
        ArrayList<TokenResultBean> oTokens = fts.getTokenResultBeans();

        Log.e("@Diff","--shiftDiff");
        Log.e("@Diff","oTokens:  " + oTokens.size());

        if (fts != null && !oTokens.isEmpty()) {
            TokenResultBean tokenResultBean;
            for (int i = 0; i < oTokens.size(); i++) {

                tokenResultBean = oTokens.get(i);

                // The first unsaid token ends the walk, so only one token is marked per call.
                if (!tokenResultBean.isSaying()) {

                    fts.setLatestResultIndex(i);
                    tokenResultBean.setSaying(true);
                    tokenResultBean.setCountErr(2);
                    break;
                }
            }
        }
        return fts;
    }

    /**
     * Idle bar: the mic icon is set, and its resource id is stored as the button tag.
     */
    private void showBarDownOne() {
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                mianLayoutNavigationBarOne.setVisibility(View.VISIBLE);
                mianLayoutNavigationBarTwo.setVisibility(View.GONE);
                playBtn.setImageResource(R.mipmap.ic_mic_green);
                playBtn.setTag(Integer.valueOf(R.mipmap.ic_mic_green));
            }
        });
    }

    /**
     * Recording bar: the stop icon is set, and its resource id is stored as the tag.
     */
    private void showBarDownTwo() {
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                mianLayoutNavigationBarOne.setVisibility(View.GONE);
                mianLayoutNavigationBarTwo.setVisibility(View.VISIBLE);
                stopBtn.setImageResource(R.mipmap.ic_stop_green);
                stopBtn.setTag(Integer.valueOf(R.mipmap.ic_stop_green));
            }
        });
    }

    /**
     * Hidden as INVISIBLE rather than GONE, so the bar layout keeps its place.
     */
    public void lightBulbBtnVisibility(final Boolean isVisibility) {
        mianLayoutNavigationBarTwo.post(new Runnable() {
            @Override
            public void run() {
                if (isVisibility) {
                    helpBtn.setVisibility(View.VISIBLE);
                } else {
                    helpBtn.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * true shows the pause icon, meaning the session is running and a tap pauses it; false shows
     * the resume icon. The tag follows the icon.
     */
    public void resumeBtnSetIcon(final Boolean isResume) {
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                if (isResume) {
                    resumeBtn.setImageResource(R.mipmap.ic_pause);
                    resumeBtn.setTag(Integer.valueOf(R.mipmap.ic_pause));
                } else {
                    resumeBtn.setImageResource(R.mipmap.ic_resume);
                    resumeBtn.setTag(Integer.valueOf(R.mipmap.ic_resume));
                }
            }
        });
    }

}
