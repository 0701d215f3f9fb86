/*
 * Shows one Quran page as a background bitmap overlaid with one image view per word, and checks
 * the user's live recitation of a verse range against it. QuranPageThread loads a page, showPage
 * builds the word views and the surah ranges, and zoomInScale fits them to the screen. Play leads
 * through startDownloadHMM, startupRecognizer and startService to a Recognizer whose partial
 * results reach fixPartialResult, which diffs them against verses, advances progress, and on
 * stalls marks, shakes and recolors words. Many boolean flags are shared between the UI thread and
 * worker threads; forceStop ends a session, and finishing a range continues through
 * startRecognizerNextPage.
 */
package com.melvilix.android.tasmee.ui.activity.mode.tmp.EqraSpeech_API;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
import android.os.Looper;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.multidex.MultiDex;

import com.android.eqra.fobeid.io.FileIO;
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
import com.android.eqra.fobeid.recognition.pocket.socket.Recognizer;
import com.android.eqra.fobeid.recognition.pocket.util.RecognizerTypes;
import com.android.eqra.fobeid.recognition.pocket.util.URLBean;
import com.android.eqra.fobeid.service.Facebook;
import com.android.eqra.fobeid.ui.alert.ErrorAlert;
import com.android.eqra.fobeid.ui.alert.PostAskAlert;
import com.android.eqra.fobeid.ui.alert.RegisterAskAlert;
import com.android.eqra.fobeid.ui.alert.ShareAskAlert;
import com.android.eqra.fobeid.ui.alert.UpgradeAskAlert;
import com.android.eqra.fobeid.ui.alert.WaitingDialog;
import com.android.eqra.fobeid.ui.fragment.IndexFragment;
import com.android.eqra.fobeid.ui.image.controller.Popup;
import com.android.eqra.fobeid.ui.image.io.LoadingBackground;
import com.android.eqra.fobeid.ui.image.io.LoadingQuranText;
import com.android.eqra.fobeid.ui.image.io.LoadingTokens;
import com.android.eqra.fobeid.ui.image.processing.ImageProcessing;
import com.android.eqra.fobeid.ui.image.tokens.ColorizeTokens;
import com.android.eqra.fobeid.ui.image.tokens.ColorizeVerses;
import com.android.eqra.fobeid.ui.image.tokens.PrepareMosami3Popup;
import com.android.eqra.fobeid.ui.locale.LocaleUI;
import com.android.eqra.fobeid.ui.touch.TouchScreenFilter;
import com.android.eqra.fobeid.ui.touch.TouchTokenFilter;
import com.android.eqra.fobeid.utility.AppAnalytics;
import com.android.eqra.fobeid.utility.AppScreen;
import com.android.eqra.fobeid.utility.Diff;
import com.android.eqra.fobeid.utility.JuzaaTranslate;
import com.android.eqra.fobeid.utility.PermissionUtils;
import com.android.eqra.fobeid.utility.SearchText;
import com.android.eqra.fobeid.utility.SurahTranslate;
import com.android.eqra.fobeid.utility.SysConstants;
import com.android.eqra.fobeid.utility.ThreadPolicyAndVM;
import com.melvilix.android.tasmee.GOTO;
import com.melvilix.android.tasmee.R;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the callback interfaces of the index fragment, the swipe and verse-touch filters, the
 * MP3 player, the accelerometer, the four ask alerts and the Recognizer, so each of them reports
 * back into this instance. Many methods below are also called from threads started in this class,
 * which is why the UI work inside them is posted to a view rather than done directly.
 */
public class TasmeeDeepActivity extends AppCompatActivity implements IndexFragment.OnStopTrackingNavigatePage, TouchScreenFilter.TouchScreenFilterListener, TouchTokenFilter.OnStopTrackingVersesTouch, MP3Player.MP3PlayerListener, SensorEventListener, RegisterAskAlert.RegisterAskAlertListener, UpgradeAskAlert.UpgradeAskAlertListener, ShareAskAlert.ShareAskAlertListener, PostAskAlert.PostAskAlertListener, Recognizer.RecognizerListener {
    /**
     * Counts partial results that brought no new words or only repeated ones; fixPartialResult
     * ignores an empty word set until this reaches 3, and forceRedToken sets it to 3 to push a
     * diff through at once.
     */
    private int countRepeatResult;
    /**
     * Consecutive stalls longer than two seconds at the same latestResultIndex; when it equals
     * shakeAllowCount, the first unsaid word is marked said as an error and progress moves on by
     * one word.
     */
    private int countFailLatestResultIndex;

    /**
     * Clip length reported by onMp3Duration; 0 means no clip is ready, and applayPlayMp3 waits in
     * a loop while it stays 0.
     */
    private int duration;
    private WaitingDialog wDialog;
    /**
     * The page load in flight; changePage cancels it before starting another, so a late result
     * from an older page goes to onCancelled instead of onPostExecute.
     */
    private QuranPageThread quranPageThread;

    private DrawerLayout drawerLayout;
    private IndexFragment indexFragment;
    /**
     * Container of the word views for the shown page; showPage and reShowPage build a new one each
     * time, and zoomInScale or reZoomInScale attach and scale it inside mainLayoutQuranPage.
     */
    private RelativeLayout imageTokens;
    private RelativeLayout mainLayoutQuranPage;
    /**
     * Verse text rows of the shown page alone, filtered from TempDataBase in showPage; getVerses
     * builds the expected word list from them.
     */
    private ArrayList<QuranBean> quranBeans;
    /**
     * Word beans of the shown page in layout order; startRecognizerNextPage compares its last
     * element with the recitation position to decide whether to flip the page.
     */
    private ArrayList<TokenBean> tokensList;
    private Bitmap quranBackground;
    private AppCompatTextView mainTitle;
    private AppCompatImageButton bookmarkBtn, tutorialBtnActionBar;
    private LinearLayoutCompat menuLayout;
    private AppCompatImageView helpBtn, menuBtn, playBtn, stopBtn, resumeBtn;
    private RelativeLayout mianLayoutNavigationBarOne;
    private RelativeLayout mianLayoutNavigationBarTwo;
    private AppCompatTextView pageLabelTasmeeNav, juzaaLabelTasmeeNav, surahLableTasmeeNav;
    private TouchTokenFilter touchTokenFilter;
    /**
     * Expected words of the active range, each with a said flag and an error count; rebuilt by
     * resetDiffVariables and replaced by every Diff.diff call in fixPartialResult.
     */
    private TokenResultDiffBean verses;
    private Bundle bundle;
    private Vibrator vibrator;
    private RecognizerTypes recognizerTypes;
    private TouchScreenFilter detector;
    /**
     * State flags read and written from the UI thread and from the worker threads of this class;
     * isRunningService counts loading, recognizing, clip playing and paused recognition as busy
     * and blocks navigation while any of them holds.
     */
    private boolean isLoadingPage, isPausePlayer, isForceStop, isPauseRecognizing, isRecognizing, isInitialRecognizer, isMp3Plying, isMp3Pause, isPrepareMp3Plying, isReciterVoice, isAutoPageFlip, isKnocking, isLastItem;
    private ArrayList<TokenImageView> tokenImageViews;
    private String reciterId;
    private String userId;
    /**
     * Current position: page, juzaa and surah, the active ayah range, and for search launches the
     * word range to highlight; 0 marks a value as unset and lets showPage derive it from the page.
     */
    private int cPageIndex, cJuzaaIndex, cSurahIndex, cAyahFromIndex, cAyahToIndex, cTokenFromIndex, cTokenToIndex;
    /**
     * First surah met while building the page's word views, with its first and last ayah on the
     * page; showPage copies these into the active range.
     */
    private int autoSurahIndex, autoAyahFromIndex, autoAyahToIndex;
    private int currentAyahIndex, actualAyahIndex;
    /**
     * Number of partial results appended to totalFinalResult since the last reset; above 10 the
     * text is cleared before each append.
     */
    private int totalFinalResultCount;
    private String totalFinalResult;
    /**
     * Ayah recognition starts from; startupRecognizer copies it into cAyahFromIndex, and the
     * first-error and latest-correct scans move it as words are said.
     */
    private int latestAcceptedAyahFromIndex, selectSurahIndex;
    /**
     * Second surah on the same page and its ayah span, filled by showPage, so a finished range can
     * continue into it without flipping the page.
     */
    private int nextSurahIndex, nextAyahFromIndex, nextAyahToIndex;
    /**
     * Third surah on the same page and its ayah span, used the same way when recitation reaches
     * the end of the second.
     */
    private int nextNSurahIndex, nextNAyahFromIndex, nextNAyahToIndex;

    /**
     * latestResultIndex is the number of words matched so far; tmpLatestResultIndex holds its
     * value at the previous check, so equality means the last result brought no progress.
     */
    private int latestResultIndex, tmpLatestResultIndex;
    /**
     * Last position written to preferences; goToFirstPage falls back to it when a page load
     * returns no words.
     */
    private int tmpJuzaaIndex, tmpSurahIndex, tmpPageIndex;
    /**
     * Time of the last handled partial result or of the last start, pause, resume or clip end;
     * fixPartialResult takes the gap since it to judge a stall, and forceRedToken sets it to 0 so
     * the gap always exceeds the two second limit.
     */
    private long oldTime;
    /**
     * isLandscape is set from the container's width and height in the zoom methods; isSensor is
     * raised when a shake forces a word, so further shakes are ignored until a resume, a new timer
     * or a later result clears it.
     */
    private boolean isLandscape, isSensor;
    private int countStop;
    /**
     * timeOutNotResponding is restarted on each partial result, start and resume; if it runs out,
     * the current word is forced as missed.
     */
    private CountDownTimer timeOutNotResponding, timeOutRecitationDuration, timeOutFinalResult;

    /**
     * Time of the last start or resume; onPartialResult only logs the gap since it.
     */
    private long tmpTimeToSkipResult;
    /**
     * Consecutive empty partial results; a nonempty one resets it, and the fourth empty one in a
     * row while busy restarts recognition.
     */
    private int pocketErrorCount;
    /**
     * First word not yet said and last word said, recomputed from verses after every diff; the
     * shake methods show their text and applayInitMp3 works on the first.
     */
    private TokenResultBean firstErrorTokenResultBean, latestCorrectTokenResultBean;
    private SensorManager sensorMan;
    private Sensor accelerometer;
    /**
     * Shake detection state: mGravity holds the last accelerometer sample, mAccelCurrent and
     * mAccelLast its magnitudes, and mAccel a decaying sum of their differences.
     */
    private float[] mGravity;
    private float mAccel;
    private float mAccelCurrent;
    private float mAccelLast;
    /**
     * True while the not-responding timer counts; onSensorChanged reacts to shakes only in this
     * window.
     */
    private boolean timeOutNotRespondingRunning;
    /**
     * Recognizer handed over in onStartRecognizer; pause, resume and stop act through it, and the
     * recognizer callbacks return early while it is null.
     */
    private Recognizer currentRecognizerObj;
    private int countResult;
    private Typeface mFont;
    static String cResult = "";
    private PostAskAlert postAskAlert;
    private UpgradeAskAlert upgradeAskAlert;
    private ShareAskAlert shareAskAlert;
    private UserBean userBean = new UserBean();
    private static Context context;
    private static Resources resources;
    private static AlertDialog goToSettingsAlert;
    /**
     * Reference to this instance, used so anonymous classes and worker threads can write fields as
     * activity.x.
     */
    private TasmeeDeepActivity activity;
    /**
     * Monitor held by each fixPartialResult thread, so two of those threads do not diff and count
     * results at the same time.
     */
    private final Object partialResultLock = new Object();
    /**
     * Key under which page, bookmark and like-mode preferences are stored for this screen, and the
     * mode passed to the index fragment and the register screen.
     */
    private int activityMoedId = SysConstants.ACTIVITY_TASMEE_CLOUD_MODE_ID;
    /**
     * Set by startRecognizerNextPage before an automatic flip; showPage then creates the new word
     * views fully transparent and clears it after its loop.
     */
    private boolean isNextPage;

    /* rebuilds the page once the screen is unlocked */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                refreshUI();
            }
        }
    };

    /**
     * Stalls tolerated on one word before it is marked as an error. With 1, the first stall over
     * two seconds already does so: countFailLatestResultIndex goes from 0 to 1, equals this value,
     * and latestResultIndex moves on by one.
     */
    private int shakeAllowCount = 1;
    /**
     * Recognizer errors since the last restart; onErrorRecognizer ends the session after more than
     * 3 missing-decoder errors or more than 10 errors of any kind with no restart between them.
     */
    int _errRecognizer = 0;

    @Override
    protected void onStart() {
        Log.e("###DEEP", "-onStart");
        super.onStart();
    }

    /**
     * Ends recognition and audio before the screen is left.
     */
    @Override
    public void onBackPressed() {
        Log.e("###DEEP", "-onBackPressed");
        forceStop();
        super.onBackPressed();
    }

    /**
     * Stops the session first so recognizer and player callbacks have no running session to act
     * on, then drops the unlock receiver.
     */
    @Override
    protected void onDestroy() {
        Log.e("###DEEP", "-onDestroy");
        forceStop();
        // Wrapped because the receiver is registered in onResume only after the permission check
        // passes; unregistering one that was never registered throws an IllegalArgumentException,
        // which is a RuntimeException.
        try {
            if (mReceiver != null) {
                unregisterReceiver(mReceiver);
            }
        } catch (RuntimeException ex) {
        }
        super.onDestroy();
    }

    /**
     * Any stop of the screen ends the session; onResume does not start it again, the user has to
     * press play.
     */
    @Override
    protected void onStop() {
        Log.e("###DEEP", "-onStop");
        forceStop();
        super.onStop();
    }

    /**
     * Shake detection stops while the screen is not in front; onResume registers the listener
     * again once permissions are in place.
     */
    @Override
    protected void onPause() {
        Log.e("###DEEP", "-onPause");
        super.onPause();
        if (sensorMan != null) sensorMan.unregisterListener(this);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        Log.e("###DEEP", "--onRetainCustomNonConfigurationInstance");
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Rebuilds the page for the new configuration, reusing the word views when no load is running.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.e("###DEEP", "--onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        refreshUI();
    }

    /**
     * Keeps only the ui mode of the override and takes everything else from the base context, so
     * the locale applied in attachBaseContext is not replaced.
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

    /**
     * Wraps the base context with the locale last stored in preferences before any resource is
     * read, so all strings and layouts of the screen use it.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(new LocaleUI(newBase).UpdateConfigurationResources(newBase, new SharedPreferencesIO(newBase).getLatestLocale()));
        MultiDex.install(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.e("###DEEP", "--onWindowFocusChanged");
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Applies the stored locale again on each resume and reloads fonts, user data and layout
     * direction, so a locale stored while this screen was in the background takes effect.
     */
    @Override
    protected void onResume() {
        Log.e("###DEEP", "-onResume");
        LocaleUI localeUI = new LocaleUI(context);
        localeUI.UpdateConfigurationResources(context, new SharedPreferencesIO(context).getLatestLocale());
        new LocaleUI(context).UpdateTmps(context, resources);
        reLoadPage();
        if (Build.VERSION.SDK_INT >= 23) {
            // On API 23 and above, any permission in the app's list that is not granted stops
            // onResume early: no unlock receiver and no shake listener are registered until a
            // later resume finds every permission granted.
            String[] permissionsToRequest = new PermissionUtils().hasPermissions(activity, SysConstants.APP_FULL_PERMISSIONS);
            if (permissionsToRequest != null && permissionsToRequest.length > 0) {
                Log.e("###LOGO", "deniedPermissions: " + permissionsToRequest.toString());
                // A permission marked never ask again by onRequestPermissionsResult leads once to
                // an alert pointing to the system settings; both markers are then cleared.
                if (isNeverAsk && !TextUtils.isEmpty(neverAskPermission)) {
                    isNeverAsk = false;
                    goToSettingsAlert = new PermissionUtils().goToSettings(activity, goToSettingsAlert, neverAskPermission);
                    neverAskPermission = "";
                } else if (isPermissionDenied) {
                    isPermissionDenied = false;
                } else {
                    // The answer arrives in onRequestPermissionsResult, which sets the markers
                    // checked above.
                    requestPermissions(permissionsToRequest, REQUEST_CODE_PERMISSIONS);
                }
                super.onResume();
                return;
            }
        }
        super.onResume();
        // Refreshes the page when the device is unlocked; onDestroy unregisters it.
        registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
        if (sensorMan != null) {
            sensorMan.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * Static so the permission markers outlive a recreated instance of the screen.
     */
    private static boolean isNeverAsk = false;
    private static final int REQUEST_CODE_PERMISSIONS = 123;
    private static String neverAskPermission = "";
    private static boolean isPermissionDenied = false;

    /**
     * For each answered permission: one the system would explain again is noted as denied; a
     * granted one resets the recognizer error count; otherwise the user chose never ask again,
     * which is remembered for the settings alert on the next resume and ends the scan.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.e("###LOGO", "--onRequestPermissionsResult requestCode: " + requestCode + "  permissions: " + permissions.toString() + "  grantResults: " + grantResults.toString());
        // Skipped while a never-ask permission is still pending, so that marker is not overwritten
        // before onResume uses it.
        if (Build.VERSION.SDK_INT >= 23 && !isNeverAsk && TextUtils.isEmpty(neverAskPermission)) {
            for (String permission : permissions) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    isPermissionDenied = true;
                    // Denied
                    Log.e("###LOGO", "denied::: " + permission);
                } else {
                    if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                        // Allowed
                        Log.e("###LOGO", "allowed::: " + permission);
                        init_speechkit();
                    } else {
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
     * Order is font, then texts and user data, then layout direction.
     */
    private void reLoadPage() {
        reLoadFont();
        reLoadValues();
        reLoadUI();
    }

    /**
     * An RTL locale gets the Arabic font and any other locale the English one; the page number
     * label keeps the English font and the US text locale whatever the app locale is.
     */
    private void reLoadFont() {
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

    /**
     * User and reciter are read fresh on each reload; startDownloadHMM and startupRecognizer use
     * this user's email and key.
     */
    private void reLoadValues() {
        activity.userBean = new SharedPreferencesIO(context).getUserInfo();
        activity.reciterId = new SharedPreferencesIO(context).getReciterId();
        if (mainTitle != null) {
            mainTitle.setText(resources.getString(R.string.tasmee_deep));
        }
    }

    /**
     * Mirrors the drawer and both bottom bars for RTL locales and swaps the bookmark and tutorial
     * buttons between the left and right sides.
     */
    private void reLoadUI() {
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
            ((FrameLayout.LayoutParams) bookmarkBtn.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
            ((FrameLayout.LayoutParams) tutorialBtnActionBar.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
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
            ((FrameLayout.LayoutParams) bookmarkBtn.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            ((FrameLayout.LayoutParams) tutorialBtnActionBar.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        }
    }

    /**
     * Posted on the drawer and then on the page container, so the work runs after messages already
     * queued on the UI thread, such as the layout for the new configuration.
     */
    private void refreshUI() {
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mainLayoutQuranPage.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (this) {
                            // Clears the old word views and background before locale and texts are
                            // reloaded.
                            if (activity.mainLayoutQuranPage != null) {
                                if ((mainLayoutQuranPage != null) && (mainLayoutQuranPage.getChildCount() > 0)) {
                                    mainLayoutQuranPage.removeAllViews();
                                }
                                if (Build.VERSION.SDK_INT >= 16) {
                                    mainLayoutQuranPage.setBackground(null);
                                } else {
                                    mainLayoutQuranPage.setBackgroundDrawable(null);
                                }
                                mainLayoutQuranPage.invalidate();
                            }
                            new LocaleUI(context).UpdateConfigurationResources(context, new SharedPreferencesIO(context).getLatestLocale());
                            new LocaleUI(context).UpdateTmps(context, resources);
                            reLoadPage();
                            // A page still loading is loaded again from the start; otherwise the
                            // cached words are redrawn by reShowPage, which keeps the existing
                            // word views and their colors.
                            if (activity.isLoadingPage) {
                                changePage(activity.cPageIndex);
                            } else {
                                ArrayList<TokenBean> tokens = TempDataBase.getTokenBeans();
                                Bitmap background = TempDataBase.getBackground();
                                if (tokens != null && tokens.size() > 0) {
                                    reShowPage(activity.cPageIndex, tokens, background);
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Sets the thread policy before anything else, wraps the SDK setup so a failure there does not
     * stop the screen from opening, stores the static context and resources, then builds the
     * screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        new ThreadPolicyAndVM().setThreadPolicyAndVM();
        Log.e("###DEEP", "-onCreate");
        super.onCreate(savedInstanceState);
        new AppScreen().fullScreen(this);
        setContentView(R.layout.activity_mode_tasmee);
        try {
            FacebookSdk.setApplicationId(getString(R.string.facebook_app_id));
            FacebookSdk.sdkInitialize(this);
            AppEventsLogger.activateApp(getApplication());
            FacebookSdk.setAutoLogAppEventsEnabled(true);
        } catch (Exception e) {
        }
        // The static context and resources set here are used by almost every method, so nothing
        // may call those methods before onCreate.
        activity = this;
        context = getApplicationContext();
        resources = getResources();
        bundle = getIntent().getExtras();
        mFont = Typeface.createFromAsset(getAssets(), SysConstants.FONT_ARABIC);
        new AppAnalytics().sendCurrentScreen(activity, context, "Tasmee.Deep.SCREEN");
        // Page image resolution is read before the first page load starts in initialComponents.
        SysConstants.QURAN_SIZE = new SharedPreferencesIO(context).getHighResolutionMushaf();
        // initialComponents also starts loading the first page, so the actions are wired while
        // that load runs.
        initialComponents();
        setActions();
    }

    /**
     * Binds the views, creates the helpers, reads the session flags, then picks the start position
     * from the launch extras and starts loading that page.
     */
    private void initialComponents() {
        /* statusBarTasmeeActivity */
        FrameLayout statusBarRecitationActivity = (FrameLayout) findViewById(R.id.statusBarTasmeeActivity);
        if (Build.VERSION.SDK_INT < 16) {
            statusBarRecitationActivity.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.gradient_upper_bar_brown));
        } else {
            statusBarRecitationActivity.setBackground(ContextCompat.getDrawable(context, R.drawable.gradient_upper_bar_brown));
        }
        mainTitle = (AppCompatTextView) findViewById(R.id.titleStatusBar2);
        bookmarkBtn = (AppCompatImageButton) findViewById(R.id.btn1StatusBar2);
        tutorialBtnActionBar = (AppCompatImageButton) findViewById(R.id.btn2StatusBar2);
        /* drawerLayoutTasmeeActivity */
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayoutTasmeeActivity);
        mainLayoutQuranPage = (RelativeLayout) findViewById(R.id.mainLayoutQuranPageInclude);
        /* navigationBarTasmeeActivity */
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
        // Starts with the idle bar showing the mic button.
        showBarDownOne();

        mainTitle.setTypeface(mFont);
        mainTitle.setText(resources.getString(R.string.tasmee_deep));
        if (Build.VERSION.SDK_INT >= 17) {
            pageLabelTasmeeNav.setTextLocale(Locale.US);
        }
        pageLabelTasmeeNav.setTypeface(Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ENGLISH));
        juzaaLabelTasmeeNav.setTypeface(mFont);
        surahLableTasmeeNav.setTypeface(mFont);
        // Locked closed so the index drawer is not opened by an edge swipe; drawerMenu still opens
        // it from code.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        bookmarkBtn.setImageResource(R.mipmap.ic_bookmark_green);
        initialNavigateFragment();
        // The screen filter reports swipes to onSwipe, the word filter reports a touched verse
        // range to onStopTrackingVersesTouch, and the player reports to the onMp3 callbacks.
        detector = new TouchScreenFilter(this, this);
        touchTokenFilter = new TouchTokenFilter(activity);
        mPlayer = new MP3Player(activity);
        wDialog = new WaitingDialog(this, resources);
        recognizerTypes = new RecognizerTypes();
        // Continuous mode is set once here and passed to every Recognizer started by startService.
        recognizerTypes.setContinuous(true);
        vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        upgradeAskAlert = new UpgradeAskAlert(this);
        shareAskAlert = new ShareAskAlert(activity);
        postAskAlert = new PostAskAlert(activity);
        // Help button stays hidden until a session starts.
        lightBulbBtnVisibility(false);

        // Knocking and reciter voice preferences are read and then set to false, so in this screen
        // no knock is played and applayPlayMp3 returns at once while applayInitMp3 loads no clip.
        activity.isKnocking = new SharedPreferencesIO(context).isKnockingTasmee();
        activity.isKnocking = false;
        activity.isReciterVoice = new SharedPreferencesIO(context).isReciterVoiceTasmee();
        activity.isReciterVoice = false;
        // Decides whether finishing the range continues on the next part or page, or stops the
        // session.
        activity.isAutoPageFlip = new SharedPreferencesIO(context).isAutoPageFlipTasmee();
        sensorMan = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorMan.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Current and last magnitudes start at Earth gravity, so a device at rest gives a
        // difference near zero from the first sample.
        mAccel = 0.00f;
        mAccelCurrent = SensorManager.GRAVITY_EARTH;
        mAccelLast = SensorManager.GRAVITY_EARTH;
        Log.e("###DEEP", "-Get SharedPreferencesIO_TMP");
        // Any caller other than the four listed sends the user to the logo screen; the method
        // itself continues and loads a page anyway.
        if (bundle != null) {
            int activityNumber = bundle.getInt(SysConstants.EXTRA_ACTIVITY_NUMBER);
            int actionType = bundle.getInt(SysConstants.EXTRA_ACTION_TYPE);
            if (activityNumber != SysConstants.ACTIVITY_MODE_ID && activityNumber != SysConstants.ACTIVITY_REGISTER_ID && activityNumber != SysConstants.ACTIVITY_SEARCH_MODE_ID && activityNumber != SysConstants.ACTIVITY_TASMEE_POCKET_OFFLINE_MODE_ID) {
                new GOTO().logo(activity, context);
            }
            // Start position by action: normal and register launches resume the saved position,
            // bookmark launches the bookmark, search launches the page, verse and word range from
            // the extras, cloud launches a page only; any other action, or no extras, goes to the
            // logo screen.
            if (actionType == SysConstants.ACTION_MODE_NORMAL_TYPE) {
                activity.cPageIndex = new SharedPreferencesIO(context).getPageIndex(activityMoedId);
                activity.cSurahIndex = new SharedPreferencesIO(context).getSurahIndex(activityMoedId);
                activity.cJuzaaIndex = new SharedPreferencesIO(context).getJuzaaIndex(activityMoedId);
            } else if (actionType == SysConstants.ACTION_MODE_BOOKMARK_TYPE) {
                activity.cPageIndex = new SharedPreferencesIO(context).getBookmarkPageIndex(activityMoedId);
                activity.cSurahIndex = new SharedPreferencesIO(context).getBookmarkSurahIndex(activityMoedId);
                activity.cJuzaaIndex = new SharedPreferencesIO(context).getBookmarkJuzaaIndex(activityMoedId);
            } else if (actionType == SysConstants.ACTION_REGISTER_TYPE) {
                activity.cPageIndex = new SharedPreferencesIO(context).getPageIndex(activityMoedId);
                activity.cSurahIndex = new SharedPreferencesIO(context).getSurahIndex(activityMoedId);
                activity.cJuzaaIndex = new SharedPreferencesIO(context).getJuzaaIndex(activityMoedId);
            } else if (actionType == SysConstants.ACTION_SEARCH_TYPE) {
                // Play is disabled while the searched words are highlighted;
                // colorizeSearchToknesList enables it again about eight seconds after the page is
                // shown.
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
        // Labels stay blank until showPage fills them from the loaded page.
        activity.autoSurahIndex = 0;
        activity.autoAyahFromIndex = 0;
        activity.autoAyahToIndex = 0;
        pageLabelTasmeeNav.setText("");
        juzaaLabelTasmeeNav.setText("");
        surahLableTasmeeNav.setText("");
        // The index fragment gets the start position before the load finishes.
        updateNavigateFragmentIndex(activity.cPageIndex, activity.cSurahIndex, activity.cJuzaaIndex);
        changePage(activity.cPageIndex);
    }

    /**
     * Wires every button; the menu, the menu layout and the three labels all toggle the index
     * drawer.
     */
    private void setActions() {
        bookmarkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the bookmark when page, juzaa and surah are all known: on the bookmarked
                // page it stores 0 for all three and shows the green icon, elsewhere it stores the
                // current position and shows the white icon, which showPage also uses to mark a
                // bookmarked page.
                if (cPageIndex != 0 && cJuzaaIndex != 0 && cSurahIndex != 0) {
                    if (cPageIndex == new SharedPreferencesIO(context).getBookmarkPageIndex(activityMoedId)) {
                        bookmarkBtn.setImageResource(R.mipmap.ic_bookmark_green);
                        new SharedPreferencesIO(context).setBookmarkPageIndex(0, activityMoedId);
                        new SharedPreferencesIO(context).setBookmarkJuzaaIndex(0, activityMoedId);
                        new SharedPreferencesIO(context).setBookmarkSurahIndex(0, activityMoedId);
                    } else {
                        bookmarkBtn.setImageResource(R.mipmap.ic_bookmark_white);
                        new SharedPreferencesIO(context).setBookmarkPageIndex(cPageIndex, activityMoedId);
                        new SharedPreferencesIO(context).setBookmarkJuzaaIndex(cJuzaaIndex, activityMoedId);
                        new SharedPreferencesIO(context).setBookmarkSurahIndex(cSurahIndex, activityMoedId);
                        /* google analytic */
                        new AppAnalytics().sendCurrentAction(activity, context, "Tasmee.Deep", "Btn 'Bookmark'", "page: " + cPageIndex + " surah: " + cSurahIndex);
                    }
                }
            }
        });
        /* Menu Button */
        menuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The index drawer cannot be opened during a load, recognition or playback.
                if (isRunningService()) return;
                drawerMenu();
            }
        });
        menuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isRunningService()) return;
                drawerMenu();
            }
        });
        pageLabelTasmeeNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isRunningService()) return;
                drawerMenu();
            }
        });
        juzaaLabelTasmeeNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isRunningService()) return;
                drawerMenu();
            }
        });
        surahLableTasmeeNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isRunningService()) return;
                drawerMenu();
            }
        });
        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("@playBtn", "setOnClickListener");
                Log.e("@setOnClickListener", "Play & stop  isForceStop: " + isForceStop + "   isRecognizing: " + isRecognizing + "  isMp3Plying: " + isMp3Plying + "  isPauseRecognizing: " + isPauseRecognizing);
                // When idle: the stop flag and error count are cleared, forceStop resets leftovers
                // of an earlier session (raising the stop flag again), then startDownloadHMM
                // starts a new one; StartRecognizer clears the flag once the recognizer reports
                // its start.
                if (!isRunningService()) {
                    activity.isForceStop = false;
                    activity._errRecognizer = 0;
                    forceStop();
                    startDownloadHMM();
                } else {
                    // When busy the button stops the session and is disabled for three seconds, so
                    // a quick second tap does not start a new session at once.
                    playBtn.setEnabled(false);
                    playBtn.setClickable(false);
                    saveCloudResult();
                    forceStop();
                    playBtn.postDelayed(new Runnable() {
                        public void run() {
                            playBtn.setEnabled(true);
                            playBtn.setClickable(true);
                        }
                    }, 3000);
                }
            }
        });
        stopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("@stopBtn", "setOnClickListener");
                playBtn.setEnabled(false);
                playBtn.setClickable(false);
                // After more than three matched words the user is asked to post, unless they chose
                // not to be asked again; otherwise, with the same word count, the like-this-mode
                // question appears until it has been answered.
                if (activity.latestResultIndex > 3 && !new SharedPreferencesIO(context).isDoNotShowPostFacebook()) {
                    postAskAlert.show(activity, resources, resources.getString(R.string.share_with_friends), true);
                } else if (activity.latestResultIndex > 3 && !new SharedPreferencesIO(context).isLikeThisMode(activityMoedId)) {
                    showIsLikeModeAlert();
                }
                forceStop();
                playBtn.postDelayed(new Runnable() {
                    public void run() {
                        playBtn.setEnabled(true);
                        playBtn.setClickable(true);
                    }
                }, 3000);

            }
        });
        resumeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Four cases, in order: a playing clip is paused along with the recognizer; a
                // paused clip resumes; paused recognition resumes; anything else pauses
                // recognition. The pause icon means running and the resume icon means paused.
                if (mPlayer != null && isMp3Plying && !isMp3Pause) {
                    mPlayer.pause();
                    resumeBtnSetIcon(false);
                    pauseService();
                } else if (mPlayer != null && isMp3Pause) {
                    mPlayer.resume();
                    resumeBtnSetIcon(true);
                } else if (isPauseRecognizing) {
                    resumeBtnSetIcon(true);
                    resumeService();
                } else {
                    resumeBtnSetIcon(false);
                    pauseService();
                }
            }
        });
        helpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("@", "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF");
                // Treats the current word as missed, the same path the shake and the
                // not-responding timeout take.
                forceRedToken();
            }
        });
    }

    /**
     * Busy means a page is loading, recognition runs or is paused, or a clip plays; navigation and
     * swipes are ignored then.
     */
    public boolean isRunningService() {
        if (activity.isLoadingPage || activity.isRecognizing || activity.isMp3Plying || activity.isPauseRecognizing) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Posted so worker threads can call it; the larger text reaches into the toast's default
     * layout, and any failure there, such as no default view being available, leaves the toast at
     * its normal size.
     */
    public void showMsg(final String msg, final boolean isLongDuration) {
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                final int duration = isLongDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
                final Toast toast = Toast.makeText(context, msg, duration);
                toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                try {
                    LinearLayout toastLayout = (LinearLayout) toast.getView();
                    TextView toastTV = (TextView) toastLayout.getChildAt(0);
                    toastTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.xlarge_font_size));
                } catch (OutOfMemoryError | Exception e) {
                }
                toast.show();
            }
        });
    }

    /**
     * Same as showMsg with short duration and red text; the shake methods use it to show a word.
     */
    public void showRedMsg(final String msg) {
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                final Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                try {
                    LinearLayout toastLayout = (LinearLayout) toast.getView();
                    TextView toastTV = (TextView) toastLayout.getChildAt(0);
                    toastTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.xlarge_font_size));
                    toastTV.setTextColor(resources.getColor(R.color.red));
                } catch (OutOfMemoryError | Exception e) {
                }
                toast.show();
            }
        });
    }

    /**
     * Shows the accumulated recognized text at the top, then a worker thread shows it again each
     * second with the latest text for as long as isInitialRecognizer stays true; that worker holds
     * the activity monitor while it loops.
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
                    toastTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.xlarge_font_size));
                    toastTV.setTextColor(resources.getColor(R.color.black));
                    toastLayout.setBackgroundColor(resources.getColor(R.color.transparent));
                    new Thread() {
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
                } catch (OutOfMemoryError | Exception e) {
                }
            }
        });
    }

    /**
     * Opens the index drawer when closed and closes it when open.
     */
    private void drawerMenu() {
        /* google analytic */
        new AppAnalytics().sendCurrentAction(activity, context, "Tasmee.Deep", "Btn 'Fahres'");
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            drawerLayout.openDrawer(Gravity.START);
        }
    }

    /**
     * Adds the index fragment into the drawer through the framework fragment manager; it reports a
     * chosen page through onStopTrackingNavigatePage.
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
     * Ignored until the fragment exists.
     */
    private void updateNavigateFragmentIndex(int pageIndex, int surahIndex, int juzaaIndex) {
        if (indexFragment != null) indexFragment.updateIndex(pageIndex, surahIndex, juzaaIndex);
    }

    /**
     * Chosen position from the index: the same page and surah does nothing; otherwise the ayah,
     * word and auto ranges are cleared so showPage derives them from the new page, the position is
     * stored and the page is loaded.
     */
    @Override
    public void onStopTrackingNavigatePage(final int pageIndex, final int surahIndex, final int juzaaIndex) {
        Log.e("###DEEP", "--onStopTrackingNavigatePage >> pageIndex: " + pageIndex + " " + "surahIndex: " + surahIndex + " " + "juzaaIndex: " + juzaaIndex);
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        if (activity.cPageIndex == pageIndex && activity.cSurahIndex == surahIndex) {
            return;
        } else {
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
            /* update */
            updateSharedPreferencesIOSurah(activity.cPageIndex, activity.cSurahIndex, activity.cJuzaaIndex);
            /* change page */
            changePage(activity.cPageIndex);
        }
    }

    /**
     * Starts a page load for the given index. A running load is cancelled first; the index travels
     * as a string and is parsed back in doInBackground. On API 11 and above the task uses the
     * thread pool executor, otherwise the default one.
     */
    private void changePage(int pageIndex) {
        Log.e("###DEEP", "-changePage pageIndex:" + pageIndex);
        if (quranPageThread != null) {
            quranPageThread.cancel(true);
        }
        Integer.parseInt(getResources().getString(R.string.default_server_port));
        // Resets the recognizer error count for the new page.
        init_speechkit();
        quranPageThread = new QuranPageThread(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            quranPageThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pageIndex + "");
        } else {
            quranPageThread.execute(pageIndex + "");
        }
    }

    /**
     * Posted to the UI thread. Clears the previous ranges, builds one image view per word at the
     * word's stored left and top offsets, derives the first, second and third surah ranges on the
     * page, then scales the page, sets position, juzaa and labels, and rebuilds the expected word
     * list for the derived range.
     */
    private void showPage(final int pageIndex, final ArrayList<TokenBean> tokenBeans, final Bitmap quranPageBitmap) {
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                synchronized (this) {
                    int margingLeft;
                    int margingTop;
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
                    activity.tokensList = tokenBeans;
                    if ((mainLayoutQuranPage != null) && (mainLayoutQuranPage.getChildCount() > 0)) {
                        mainLayoutQuranPage.removeAllViews();
                    }
                    mainLayoutQuranPage.invalidate();
                    mainLayoutQuranPage.refreshDrawableState();
                    mainLayoutQuranPage.requestLayout();
                    mainLayoutQuranPage.getLayoutParams().width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    mainLayoutQuranPage.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    if (Build.VERSION.SDK_INT >= 16) {
                        mainLayoutQuranPage.setBackground(null);
                    } else {
                        mainLayoutQuranPage.setBackgroundDrawable(null);
                    }
                    mainLayoutQuranPage.invalidate();
                    touchTokenFilter.setTracking(false);
                    ImageProcessing imageProcessing = new ImageProcessing();
                    new SoundUtil().pageFlip(context);
                    RelativeLayout imageTokens = new RelativeLayout(activity);
                    /* get tokens images */
                    activity.tokenImageViews = new ArrayList<TokenImageView>();
                    for (int i = 0; i < tokenBeans.size(); i++) {
                        TokenBean tokenBean = tokenBeans.get(i);
                        Bitmap bitmapGray = imageProcessing.toImage(tokenBean.getImageData());
                        Bitmap bitmapToken = new ColorizeTokens().bitmapBlack(bitmapGray);
                        /* mark the searched tokens */
                        if (tokenBean.getSurahIndex() == activity.cSurahIndex && tokenBean.getAyahIndex() == activity.cAyahFromIndex || tokenBean.getSurahIndex() == activity.cSurahIndex && tokenBean.getAyahIndex() == activity.cAyahToIndex) {
                            if (activity.cTokenFromIndex <= tokenBean.getTokenIndex() && tokenBean.getTokenIndex() <= activity.cTokenToIndex) {
                                tokenBean.setSearchToken(true);
                            }
                        }
                        AppCompatImageView imageView1 = new AppCompatImageView(activity);
                        // Tag has the form surah_ayah_word, for example 2_5_3.
                        imageView1.setTag(tokenBean.getSurahIndex() + "_" + tokenBean.getAyahIndex() + "_" + tokenBean.getTokenIndex());
                        // If the first word starts more than 100 px down, an empty view of the
                        // same size is added at the top edge, so the container's laid-out area
                        // reaches the top of the page.
                        if (i == 0 && tokenBean.getTop() > 100) {
                            fixPositionTopToken(bitmapToken, imageTokens, activity.cPageIndex);
                        }
                        imageView1.setImageBitmap(bitmapToken);
                        // Words of a page reached by an automatic flip start fully transparent;
                        // the tap handler from generateForceRedToken acts only on views whose
                        // alpha is exactly 0.
                        if (isNextPage) {
                            imageView1.setAlpha(0.0f);
                        } else {
                            imageView1.setAlpha(0.99f);
                        }
                        // 0.0f Transparent   0.99f Opaque
                        margingLeft = tokenBean.getLeft();
                        margingTop = tokenBean.getTop();
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(bitmapToken.getWidth(), bitmapToken.getHeight());
                        lp.leftMargin = margingLeft;
                        lp.topMargin = margingTop;
                        imageTokens.addView(imageView1, lp);
                        // Range derivation, example with cSurahIndex 0: words of surah 2 ayahs 5
                        // to 7, then surah 3 ayahs 1 to 4, give auto range 2, 5 to 7 and next
                        // range 3, 1 to 4; a third surah fills the nextN range and any later one
                        // is ignored. With cSurahIndex preset to 3, the surah 2 words are skipped,
                        // 3 becomes the auto range and surah 4 the next one.
                        if (activity.autoSurahIndex == 0 && (tokenBean.getSurahIndex() == activity.cSurahIndex || activity.cSurahIndex == 0)) {
                            activity.cSurahIndex = tokenBean.getSurahIndex();
                            activity.autoSurahIndex = tokenBean.getSurahIndex();
                            activity.autoAyahFromIndex = tokenBean.getAyahIndex();
                            activity.autoAyahToIndex = tokenBean.getAyahIndex();
                        }
                        if (activity.autoSurahIndex != 0 && activity.autoSurahIndex == tokenBean.getSurahIndex()) {
                            activity.autoAyahToIndex = tokenBean.getAyahIndex();
                        }
                        if (autoSurahIndex != 0 && nextSurahIndex == 0 && autoSurahIndex != tokenBean.getSurahIndex()) {
                            nextSurahIndex = tokenBean.getSurahIndex();
                            nextAyahFromIndex = tokenBean.getAyahIndex();
                            nextAyahToIndex = tokenBean.getAyahIndex();
                        }
                        if (autoSurahIndex != 0 && nextSurahIndex != 0 && nextSurahIndex == tokenBean.getSurahIndex()) {
                            nextAyahToIndex = tokenBean.getAyahIndex();
                        }
                        if (autoSurahIndex != 0 && nextSurahIndex != 0 && autoSurahIndex != tokenBean.getSurahIndex() && nextSurahIndex != tokenBean.getSurahIndex() && nextNSurahIndex == 0) {
                            nextNSurahIndex = tokenBean.getSurahIndex();
                            nextNAyahFromIndex = tokenBean.getAyahIndex();
                            nextNAyahToIndex = tokenBean.getAyahIndex();
                        }
                        if (autoSurahIndex != 0 && nextSurahIndex != 0 && nextNSurahIndex != 0 && nextNSurahIndex == tokenBean.getSurahIndex()) {
                            nextNAyahToIndex = tokenBean.getAyahIndex();
                        }
                        // The page image variants 570 and 750 get a bottom spacer when the last
                        // word sits above 530 or 710 px; fixPositionButtomToken places it below
                        // that word.
                        if (tokenBeans.size() - 1 == i && ((SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && tokenBean.getTop() < 530) || (SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && tokenBean.getTop() < 710))) {
                            fixPositionButtomToken(bitmapToken, imageTokens, activity.cPageIndex, tokenBean);
                        }
                        TokenImageView tokenImageView = new TokenImageView();
                        tokenImageView.setBitmap(bitmapToken);
                        tokenImageView.setImageView(imageView1);
                        tokenImageView.setTokenBean(tokenBean);
                        activity.tokenImageViews.add(tokenImageView);
                    }
                    // Cleared after the loop so the next ordinary load shows its words opaque.
                    isNextPage = false;
                    activity.quranBackground = quranPageBitmap;
                    activity.imageTokens = imageTokens;
                    // The page index is committed here, once the views exist.
                    activity.cPageIndex = pageIndex;
                    // zoomInScale posts its work, so it runs after this runnable has set the
                    // fields below.
                    zoomInScale();
                    // The active range becomes the derived first surah range, replacing any ayah
                    // range from a search launch; the searched words stay marked through their
                    // beans.
                    activity.cSurahIndex = activity.autoSurahIndex;
                    activity.cAyahFromIndex = activity.autoAyahFromIndex;
                    activity.cAyahToIndex = activity.autoAyahToIndex;
                    activity.latestAcceptedAyahFromIndex = activity.cAyahFromIndex;
                    activity.selectSurahIndex = 0;
                    // White icon marks the bookmarked page.
                    if (cPageIndex == new SharedPreferencesIO(context).getBookmarkPageIndex(activityMoedId)) {
                        bookmarkBtn.setImageResource(R.mipmap.ic_bookmark_white);
                    } else {
                        bookmarkBtn.setImageResource(R.mipmap.ic_bookmark_green);
                    }
                    // A juzaa left unknown after a flip is found from the juzaa page ranges; if
                    // several ranges contain this page, the later one in the list wins.
                    if (activity.cJuzaaIndex == 0) {
                        for (JuzaaBean juzaaBean : TempDataBase.getJuzaaBeans()) {
                            if (activity.cPageIndex >= juzaaBean.getStartIndex() && activity.cPageIndex <= juzaaBean.getEndIndex()) {
                                activity.cJuzaaIndex = Integer.parseInt("" + juzaaBean.getJuzaaNumber());
                            }
                        }
                    }
                    // Keeps the verse rows of this page for getVerses.
                    activity.quranBeans = new ArrayList<QuranBean>();
                    if (TempDataBase.getQuranBeans() != null && TempDataBase.getQuranBeans().size() > 0) {
                        for (QuranBean quranBean : TempDataBase.getQuranBeans()) {
                            if (quranBean.getPageId() == pageIndex) {
                                activity.quranBeans.add(quranBean);
                            }
                        }
                    }
                    updateSharedPreferencesIOSurah(activity.cPageIndex, activity.cSurahIndex, activity.cJuzaaIndex);
                    // Touch selection of verses is on between sessions; StartRecognizer turns it
                    // off.
                    touchTokenFilter.trackingTokens(activity, context, activity.tokenImageViews, true);
                    toPrint("0000.ShowPageDONE");
                    colorizeSearchToknesList();
                    // Rebuilds verses for the derived range and clears all session counters.
                    resetDiffVariables();
                }
            }
        });
    }

    /**
     * Recolors the background one way or the other according to the white-background preference,
     * then sets it as the container background on the UI thread.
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
                BitmapDrawable backdrop = new BitmapDrawable(getResources(), activity.quranBackground);
                if (Build.VERSION.SDK_INT >= 16) {
                    mainLayoutQuranPage.setBackground(backdrop);
                } else {
                    mainLayoutQuranPage.setBackgroundDrawable(new BitmapDrawable(resources, activity.quranBackground));
                }
            }
        });
    }

    /**
     * Spacer offset below the last word: variant 570 adds 175 px on pages 1 and 2 and 50 px
     * elsewhere, variant 750 adds 230 and 62, any other variant 0. Example: variant 750, page 10,
     * last word top 600 puts the spacer at 662.
     */
    private void fixPositionButtomToken(Bitmap temp, RelativeLayout imageTokens, int pageIndex, TokenBean tokenBean) {
        AppCompatImageView imageView1 = new AppCompatImageView(context);
        int topFixOffset = SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && (pageIndex == 1 || pageIndex == 2) ? 175 : SysConstants.get_CURRENT_QURAN_SIZE().equals("570") ? 50 : 0;
        topFixOffset = SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && (pageIndex == 1 || pageIndex == 2) ? 230 : SysConstants.get_CURRENT_QURAN_SIZE().equals("750") ? 62 : topFixOffset;
        int margingLeft = tokenBean.getLeft();
        int margingTop = tokenBean.getTop() + topFixOffset;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(temp.getWidth(), temp.getHeight());
        lp.leftMargin = margingLeft;
        lp.topMargin = margingTop;
        imageTokens.addView(imageView1, lp);
    }

    /**
     * Left offset of the top spacer: pages 1 and 2 get 330 and 350 px in variant 570 and 430 and
     * 465 px in variant 750; any other page gets 0.
     */
    private void fixPositionTopToken(Bitmap temp, RelativeLayout imageTokens, int pageIndex) {
        int margingLeft = SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && pageIndex == 1 ? 330 : 0;
        margingLeft = SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && pageIndex == 2 ? 350 : margingLeft;
        margingLeft = SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && pageIndex == 1 ? 430 : margingLeft;
        margingLeft = SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && pageIndex == 2 ? 465 : margingLeft;
        AppCompatImageView imageView1 = new AppCompatImageView(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(temp.getWidth(), temp.getHeight());
        lp.leftMargin = margingLeft;
        lp.topMargin = 0;
        imageTokens.addView(imageView1, lp);
    }

    /**
     * Posted on the drawer and again on the container, so the bar and container sizes read below
     * come from a finished layout.
     */
    private void zoomInScale() {
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mainLayoutQuranPage.post(new Runnable() {
                    public void run() {
                        synchronized (this) {
                            // Hidden while rebuilt so the unscaled page is not drawn.
                            activity.mainLayoutQuranPage.setVisibility(View.GONE);
                            if ((mainLayoutQuranPage != null) && (mainLayoutQuranPage.getChildCount() > 0)) {
                                mainLayoutQuranPage.removeAllViews();
                            }
                            changeQuranBackground();
                            mainLayoutQuranPage.addView(imageTokens);
                            FrameLayout statusBarTasmeeActivity = (FrameLayout) findViewById(R.id.statusBarTasmeeActivity);
                            RelativeLayout navigationBarTasmeeActivity = (RelativeLayout) findViewById(R.id.navigationBarTasmeeActivity);
                            Log.e("###DEEP", "statusBarTasmeeActivity.getHeight: " + statusBarTasmeeActivity.getHeight());
                            Log.e("###DEEP", "navigationBarTasmeeActivity.getHeight: " + navigationBarTasmeeActivity.getHeight());
                            drawerLayout.requestLayout();
                            mainLayoutQuranPage.requestLayout();
                            imageTokens.requestLayout();

                            // Status bar and bottom bar heights are taken off the height available
                            // to the page.
                            double quranTopBottomMargin = statusBarTasmeeActivity.getHeight() + navigationBarTasmeeActivity.getHeight();
                            int paddingHeight = 0;
                            double screenWidth = drawerLayout.getWidth();
                            double screenHeight = drawerLayout.getHeight();
                            // A zero-sized background falls back to fixed size constants, so the
                            // scales below never divide by zero.
                            double imageDisplayWidth = activity.quranBackground.getWidth() == 0 ? SysConstants.FIX_QURAN_BACKGROUND_WIDTH() : activity.quranBackground.getWidth();
                            double imageDisplayHeight = activity.quranBackground.getHeight() == 0 ? SysConstants.FIX_QURAN_BACKGROUND_HEIGHT() : activity.quranBackground.getHeight();

                            // Landscape: the height is replaced by the one that keeps the image's
                            // aspect at full width, so the page is taller than the screen;
                            // paddingHeight is computed from it but only logged.
                            if (screenWidth > screenHeight) {
                                activity.isLandscape = true;
                                screenHeight = (screenWidth * imageDisplayHeight) / imageDisplayWidth;
                                paddingHeight = (int) (screenHeight - drawerLayout.getHeight()) / 2;
                            } else {
                                activity.isLandscape = false;
                            }

                            screenHeight = screenHeight - quranTopBottomMargin;
                            Log.e("###DEEP", "**********************************************************");
                            Log.e("###DEEP", "screenWidth: " + screenWidth);
                            Log.e("###DEEP", "screenHeight: " + screenHeight);
                            Log.e("###DEEP", "paddingHeight: " + paddingHeight);
                            Log.e("###DEEP", "imageDisplayWidth: " + imageDisplayWidth);
                            Log.e("###DEEP", "imageDisplayHeight: " + imageDisplayHeight);
                            // ADJUST
                            float scaleX = (float) ((float) screenWidth / (float) imageDisplayWidth);
                            // Width and height are scaled independently. Example: a 1080 by 1920
                            // container, bars totalling 350 px and a 750 by 1100 background give
                            // scaleX 1.44 and scaleY 1570 / 1100, about 1.43; in landscape at 1920
                            // by 1080 the height becomes 2816 - 350 = 2466 and scaleY about 2.24.
                            float scaleY = (float) ((float) screenHeight / (float) imageDisplayHeight);
                            float newImageDisplayWidth = ((float) imageDisplayWidth) * scaleX;
                            float newImageDisplayHeight = ((float) imageDisplayHeight) * scaleY;

                            Log.e("###DEEP", "newImageDisplayWidth: " + newImageDisplayWidth);
                            Log.e("###DEEP", "newImageDisplayHeight: " + newImageDisplayHeight);
                            Log.e("###DEEP", "scaleX " + scaleX + "=== " + newImageDisplayWidth);
                            Log.e("###DEEP", "scaleY " + scaleY + "=== " + newImageDisplayHeight);

                            // Scaling happens around the view's pivot, by default its center,
                            // while the layout params give both containers the scaled size.
                            imageTokens.setScaleX(scaleX);
                            imageTokens.setScaleY(scaleY);
                            mainLayoutQuranPage.getLayoutParams().width = (int) newImageDisplayWidth;
                            mainLayoutQuranPage.getLayoutParams().height = (int) newImageDisplayHeight;
                            imageTokens.getLayoutParams().width = (int) newImageDisplayWidth;
                            imageTokens.getLayoutParams().height = (int) newImageDisplayHeight;
                            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) imageTokens.getLayoutParams();
                            mainLayoutQuranPage.setGravity(Gravity.CENTER);
                            mainLayoutQuranPage.requestLayout();
                            imageTokens.setGravity(Gravity.CENTER);
                            imageTokens.requestLayout();
                            // Variant 750 when shrunk: the width grows by a tenth of the screen
                            // width and the left margin moves left by a quarter of that; the
                            // height grows by 1.25 times the shrunk amount and the top and bottom
                            // margins move up by it divided by 1.45. Example: height 1200 and
                            // scaleY 0.8 shrink by 240, adding 300 to the height and setting the
                            // top margin to -165.
                            if (scaleX < 1.0f && SysConstants.get_CURRENT_QURAN_SIZE().equals("750")) {
                                marginLayoutParams.width = (int) (marginLayoutParams.width + (screenWidth / 10));
                                marginLayoutParams.leftMargin = (int) (marginLayoutParams.leftMargin - ((screenWidth / 10) / 4));
                            }
                            if (scaleY < 1.0f && SysConstants.get_CURRENT_QURAN_SIZE().equals("750")) {
                                marginLayoutParams.height = (int) (marginLayoutParams.height + (1.25 * (screenHeight * (1.0f - scaleY))));
                                marginLayoutParams.topMargin = (int) (marginLayoutParams.topMargin - ((screenHeight * (1.0f - scaleY)) / 1.45));
                                marginLayoutParams.bottomMargin = (int) (marginLayoutParams.bottomMargin - ((screenHeight * (1.0f - scaleY)) / 1.45));
                            }
                            imageTokens.requestLayout();
                            imageTokens.invalidate();
                            mainLayoutQuranPage.invalidate();
                            mainLayoutQuranPage.setPadding(0, 0, 0, 0);
                            if (Build.VERSION.SDK_INT >= 17) {
                                mainLayoutQuranPage.setPaddingRelative(0, 0, 0, 0);
                            }
                            imageTokens.setPadding(0, 0, 0, 0);
                            if (Build.VERSION.SDK_INT >= 17) {
                                imageTokens.setPaddingRelative(0, 0, 0, 0);
                            }
                            activity.mainLayoutQuranPage.setVisibility(View.VISIBLE);
                            imageTokens.invalidate();
                            mainLayoutQuranPage.invalidate();
                            imageTokens.requestLayout();
                            mainLayoutQuranPage.requestLayout();
                            Log.e("###DEEP", "imageTokens params: " + "(" + marginLayoutParams.leftMargin + "," + marginLayoutParams.topMargin + "," + marginLayoutParams.rightMargin + "," + marginLayoutParams.bottomMargin + ")");
                            // Word views are enabled and the loading flag cleared last;
                            // startRecognizerNextPage waits for this flag before restarting
                            // recognition.
                            setEnableImageViews(true);
                            activity.isLoadingPage = false;
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs only for a search launch with a word range; marked words are colored after two seconds
     * and play is enabled six seconds after that.
     */
    private void colorizeSearchToknesList() {
        if (activity.cTokenFromIndex != 0 && activity.cTokenToIndex != 0 && activity.tokenImageViews != null && !activity.tokenImageViews.isEmpty()) {
            mainLayoutQuranPage.postDelayed(new Runnable() {
                public void run() {
                    for (TokenImageView token1 : activity.tokenImageViews) {
                        if (token1.getTokenBean().isSearchToken()) {
                            new ColorizeTokens().bitmapSiennaEffect(token1);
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
    }

    /**
     * Redraw after a configuration change: the existing word views, with their current colors, are
     * moved into a new container at the positions stored in their beans. Ranges, verses and
     * counters stay as they are, so a running session keeps its progress.
     */
    private void reShowPage(final int pageIndex, final ArrayList<TokenBean> tokenBeans, final Bitmap quranPageBitmap) {
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                synchronized (this) {
                    int margingLeft;
                    int margingTop;
                    // Views are detached from the old container first, because a view that still
                    // has a parent cannot be added to another.
                    if ((imageTokens != null) && (imageTokens.getChildCount() > 0)) {
                        imageTokens.removeAllViews();
                    }
                    imageTokens.invalidate();
                    imageTokens.refreshDrawableState();
                    imageTokens.requestLayout();
                    if ((mainLayoutQuranPage != null) && (mainLayoutQuranPage.getChildCount() > 0)) {
                        mainLayoutQuranPage.removeAllViews();
                    }
                    mainLayoutQuranPage.invalidate();
                    mainLayoutQuranPage.refreshDrawableState();
                    mainLayoutQuranPage.requestLayout();

                    mainLayoutQuranPage.getLayoutParams().width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    mainLayoutQuranPage.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    if (Build.VERSION.SDK_INT >= 16) {
                        mainLayoutQuranPage.setBackground(null);
                    } else {
                        mainLayoutQuranPage.setBackgroundDrawable(null);
                    }
                    mainLayoutQuranPage.invalidate();
                    ImageProcessing imageProcessing = new ImageProcessing();
                    RelativeLayout imageTokens = new RelativeLayout(activity);

                    /* get tokens images */
                    for (int i = 0; i < tokenImageViews.size(); i++) {
                        TokenImageView tokenImageView = activity.tokenImageViews.get(i);
                        ImageView imageView1 = tokenImageView.getImageView();
                        tokenImageView.getBitmap();
                        TokenBean tokenBean = tokenImageView.getTokenBean();
                        Bitmap bitmapGray = imageProcessing.toImage(tokenBean.getImageData());
                        // Spacers are sized from the decoded word bitmap here.
                        if (i == 0 && tokenBean.getTop() > 100) {
                            fixPositionTopToken(bitmapGray, imageTokens, activity.cPageIndex);
                        }
                        margingLeft = tokenBean.getLeft();
                        margingTop = tokenBean.getTop();
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(bitmapGray.getWidth(), bitmapGray.getHeight());
                        lp.leftMargin = margingLeft;
                        lp.topMargin = margingTop;
                        imageTokens.addView(imageView1, lp);
                        if (tokenBeans.size() - 1 == i && ((SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && tokenBean.getTop() < 530) || (SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && tokenBean.getTop() < 710))) {
                            fixPositionButtomToken(bitmapGray, imageTokens, activity.cPageIndex, tokenBean);
                        }
                    }

                    activity.quranBackground = quranPageBitmap;
                    activity.imageTokens = imageTokens;
                    activity.cPageIndex = pageIndex;
                    // Same fit as zoomInScale but leaves the enabled state of the word views
                    // unchanged.
                    reZoomInScale();
                    toPrint("0000.ShowPageDONE");
                }
            }
        });
    }

    /**
     * Same sizing as zoomInScale without enabling word views; clears isLoadingPage when done.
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
                            if ((mainLayoutQuranPage != null) && (mainLayoutQuranPage.getChildCount() > 0)) {
                                mainLayoutQuranPage.removeAllViews();
                            }
                            changeQuranBackground();
                            mainLayoutQuranPage.addView(imageTokens);
                            FrameLayout statusBarTasmeeActivity = (FrameLayout) findViewById(R.id.statusBarTasmeeActivity);
                            RelativeLayout downBarRecitationActivity = (RelativeLayout) findViewById(R.id.navigationBarTasmeeActivity);
                            Log.e("###DEEP", "statusBarTasmeeActivity.getHeight: " + statusBarTasmeeActivity.getHeight());
                            Log.e("###DEEP", "downBarRecitationActivity.getHeight: " + downBarRecitationActivity.getHeight());
                            drawerLayout.requestLayout();
                            mainLayoutQuranPage.requestLayout();
                            imageTokens.requestLayout();

                            // Same height budget, landscape rule and variant 750 margin
                            // corrections as zoomInScale, so both paths size the page alike.
                            double quranTopBottomMargin = statusBarTasmeeActivity.getHeight() + downBarRecitationActivity.getHeight();
                            int paddingHeight = 0;
                            double screenWidth = drawerLayout.getWidth();
                            double screenHeight = drawerLayout.getHeight();
                            double imageDisplayWidth = activity.quranBackground.getWidth() == 0 ? SysConstants.FIX_QURAN_BACKGROUND_WIDTH() : activity.quranBackground.getWidth();
                            double imageDisplayHeight = activity.quranBackground.getHeight() == 0 ? SysConstants.FIX_QURAN_BACKGROUND_HEIGHT() : activity.quranBackground.getHeight();

                            if (screenWidth > screenHeight) {
                                activity.isLandscape = true;
                                screenHeight = (screenWidth * imageDisplayHeight) / imageDisplayWidth;
                                paddingHeight = (int) (screenHeight - drawerLayout.getHeight()) / 2;
                            } else {
                                activity.isLandscape = false;
                            }

                            screenHeight = screenHeight - quranTopBottomMargin;
                            Log.e("###DEEP", "**********************************************************");
                            Log.e("###DEEP", "screenWidth: " + screenWidth);
                            Log.e("###DEEP", "screenHeight: " + screenHeight);
                            Log.e("###DEEP", "paddingHeight: " + paddingHeight);
                            Log.e("###DEEP", "imageDisplayWidth: " + imageDisplayWidth);
                            Log.e("###DEEP", "imageDisplayHeight: " + imageDisplayHeight);
                            // ADJUST
                            float scaleX = (float) ((float) screenWidth / (float) imageDisplayWidth);
                            float scaleY = (float) ((float) screenHeight / (float) imageDisplayHeight);
                            float newImageDisplayWidth = ((float) imageDisplayWidth) * scaleX;
                            float newImageDisplayHeight = ((float) imageDisplayHeight) * scaleY;

                            Log.e("###DEEP", "newImageDisplayWidth: " + newImageDisplayWidth);
                            Log.e("###DEEP", "newImageDisplayHeight: " + newImageDisplayHeight);
                            Log.e("###DEEP", "scaleX " + scaleX + "=== " + newImageDisplayWidth);
                            Log.e("###DEEP", "scaleY " + scaleY + "=== " + newImageDisplayHeight);
                            imageTokens.setScaleX(scaleX);
                            imageTokens.setScaleY(scaleY);
                            mainLayoutQuranPage.getLayoutParams().width = (int) newImageDisplayWidth;
                            mainLayoutQuranPage.getLayoutParams().height = (int) newImageDisplayHeight;
                            imageTokens.getLayoutParams().width = (int) newImageDisplayWidth;
                            imageTokens.getLayoutParams().height = (int) newImageDisplayHeight;
                            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) imageTokens.getLayoutParams();
                            mainLayoutQuranPage.setGravity(Gravity.CENTER);
                            mainLayoutQuranPage.requestLayout();
                            imageTokens.setGravity(Gravity.CENTER);
                            imageTokens.requestLayout();
                            if (scaleX < 1.0f && SysConstants.get_CURRENT_QURAN_SIZE().equals("750")) {
                                marginLayoutParams.width = (int) (marginLayoutParams.width + (screenWidth / 10));
                                marginLayoutParams.leftMargin = (int) (marginLayoutParams.leftMargin - ((screenWidth / 10) / 4));
                            }
                            if (scaleY < 1.0f && SysConstants.get_CURRENT_QURAN_SIZE().equals("750")) {
                                marginLayoutParams.height = (int) (marginLayoutParams.height + (1.25 * (screenHeight * (1.0f - scaleY))));
                                marginLayoutParams.topMargin = (int) (marginLayoutParams.topMargin - ((screenHeight * (1.0f - scaleY)) / 1.45));
                                marginLayoutParams.bottomMargin = (int) (marginLayoutParams.bottomMargin - ((screenHeight * (1.0f - scaleY)) / 1.45));
                            }
                            imageTokens.requestLayout();
                            imageTokens.invalidate();
                            mainLayoutQuranPage.invalidate();
                            mainLayoutQuranPage.setPadding(0, 0, 0, 0);
                            if (Build.VERSION.SDK_INT >= 17) {
                                mainLayoutQuranPage.setPaddingRelative(0, 0, 0, 0);
                            }
                            imageTokens.setPadding(0, 0, 0, 0);
                            if (Build.VERSION.SDK_INT >= 17) {
                                imageTokens.setPaddingRelative(0, 0, 0, 0);
                            }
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
     * Sets every word view to the given enabled state on the UI thread, touching only views that
     * differ.
     */
    private synchronized void setEnableImageViews(final boolean isEnabled) {
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                synchronized (activity) {
                    if (activity.tokenImageViews != null && activity.tokenImageViews.size() > 0) {
                        for (TokenImageView tokenImageView : tokenImageViews) {
                            if (tokenImageView.getImageView().isEnabled() != isEnabled) {
                                tokenImageView.getImageView().setEnabled(isEnabled);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Stores page, surah and juzaa for this mode, updates the three labels and the index fragment,
     * and remembers them as the fallback for goToFirstPage.
     */
    private void updateSharedPreferencesIOSurah(int pageIndex, int surahIndex, int juzaaIndex) {
        Log.e("###DEEP", "SET --SharedPreferencesIO_TMP >>" + " pageIndex: " + pageIndex + " surahIndex: " + surahIndex + " juzaaIndex: " + juzaaIndex);
        new SharedPreferencesIO(context).setPageIndex(pageIndex, activityMoedId);
        new SharedPreferencesIO(context).setSurahIndex(surahIndex, activityMoedId);
        new SharedPreferencesIO(context).setJuzaaIndex(juzaaIndex, activityMoedId);
        pageLabelTasmeeNav.setText(String.valueOf(pageIndex));
        juzaaLabelTasmeeNav.setText("" + new JuzaaTranslate().getJuzaaName(juzaaIndex, "", resources));
        surahLableTasmeeNav.setText("" + new SurahTranslate().getSurahName(surahIndex, "", resources));
        activity.tmpPageIndex = pageIndex;
        activity.tmpJuzaaIndex = juzaaIndex;
        activity.tmpSurahIndex = surahIndex;
        updateNavigateFragmentIndex(pageIndex, surahIndex, juzaaIndex);
    }

    /**
     * Called when a load returned no words: shows a timeout alert and returns to the last stored
     * position if page, juzaa and surah are all known, or else to page 1, surah 1, juzaa 1. Only
     * the page 1 fallback is loaded; otherwise the flag is cleared and the current view stays.
     */
    private void goToFirstPage() {
        ErrorAlert errorAlert = new ErrorAlert();
        errorAlert.show(activity, resources, resources.getString(R.string.connection_timed_out));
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
        if (activity.tmpPageIndex == 0 || activity.tmpJuzaaIndex == 0 || activity.tmpSurahIndex == 0) {
            changePage(activity.cPageIndex);
        } else {
            activity.isLoadingPage = false;
        }
    }

    /**
     * Swipes are detected only when the drawer is closed and the session bar is hidden; the event
     * is always passed on normally.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (drawerLayout.isDrawerOpen(Gravity.START) || mianLayoutNavigationBarTwo.isShown()) {
        } else {
            detector.onTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Ignored while the index is open or a session or load is busy; direction 4 moves to the next
     * page and 3 to the previous one.
     */
    @Override
    public void onSwipe(int direction) {
        Log.e("###DEEP", "onSwipe");
        if (drawerLayout.isDrawerOpen(Gravity.START)) return; // fahres
        if (isRunningService()) return;
        switch (direction) {
            case 4:
                nextPage();
                break;
            case 3:
                previousPage();
                break;
            default:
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
     * Stops at page 1. Surah, juzaa and all ranges are cleared so showPage takes them from the
     * first surah on the new page.
     */
    private synchronized void previousPage() {
        if (activity.cPageIndex > 1) {
            activity.cPageIndex--;
            /* reset values */
            activity.cSurahIndex = 0;
            activity.cJuzaaIndex = 0;
            activity.cAyahFromIndex = 0;
            activity.cAyahToIndex = 0;
            activity.cTokenFromIndex = 0;
            activity.cTokenToIndex = 0;
            activity.autoSurahIndex = 0;
            activity.autoAyahFromIndex = 0;
            activity.autoAyahToIndex = 0;
            /* change page */
            changePage(activity.cPageIndex);
        }
    }

    /**
     * Stops at SysConstants.QURAN_PAGES_SIZE, with the same resets as previousPage.
     */
    private synchronized void nextPage() {
        if (activity.cPageIndex < SysConstants.QURAN_PAGES_SIZE) {
            activity.cPageIndex++;
            /* reset values */
            activity.cSurahIndex = 0;
            activity.cJuzaaIndex = 0;
            activity.cAyahFromIndex = 0;
            activity.cAyahToIndex = 0;
            activity.cTokenFromIndex = 0;
            activity.cTokenToIndex = 0;
            activity.autoSurahIndex = 0;
            activity.autoAyahFromIndex = 0;
            activity.autoAyahToIndex = 0;
            /* change page */
            changePage(activity.cPageIndex);
        }
    }

    /**
     * A touched verse range becomes the active range and the start point of the next session; the
     * search word range is cleared.
     */
    @Override
    public void onStopTrackingVersesTouch(int surahIndex, int ayahFromIndex, int ayahToIndex) {
        Log.e("###DEEP", "--onStopTrackingVersesTouch, surahIndex: " + surahIndex + " ayahFromIndex: " + ayahFromIndex + " ayahToIndex: " + ayahToIndex);
        activity.cSurahIndex = surahIndex;
        activity.cAyahFromIndex = ayahFromIndex;
        activity.cAyahToIndex = ayahToIndex;
        activity.cTokenFromIndex = 0;
        activity.cTokenToIndex = 0;
        activity.latestAcceptedAyahFromIndex = ayahFromIndex;
        updateSharedPreferencesIOSurah(activity.cPageIndex, surahIndex, activity.cJuzaaIndex);
    }

    private void toPrint(String test) {
        Log.e("###DEEP", "******************************:   " + test + "\n ******************************\n ******************************\n ******************************\n ******************************\n " + " cPageIndex: " + activity.cPageIndex + " cSurahIndex: " + activity.cSurahIndex + "\n " + "cAyahFromIndex: " + activity.cAyahFromIndex + " cAyahToIndex: " + activity.cAyahToIndex + " " + "cTokenFromIndex: " + activity.cTokenFromIndex + " cTokenToIndex: " + activity.cTokenToIndex + "\n " + "latestAcceptedAyahFromIndex: " + activity.latestAcceptedAyahFromIndex + " actualAyahIndex: " + activity.actualAyahIndex + " currentAyahIndex: " + activity.currentAyahIndex + "\n " + "cJuzaaIndex: " + activity.cJuzaaIndex + "\n autoSurahIndex: " + activity.autoSurahIndex + " autoAyahFromIndex: " + activity.autoAyahFromIndex + " autoAyahToIndex: " + activity.autoAyahToIndex + "\n ******************************\n ******************************\n countResult: " + activity.countResult + " countStop: " + activity.countStop + " cAyahFromIndex: " + activity.cAyahFromIndex);
    }

    private MP3Player mPlayer;

    /**
     * Ignored after forceStop. Recognition is paused while the clip plays and the loading dialog
     * is closed.
     */
    @Override
    public void onMp3StartPlayer() {
        Log.e("#", "onMp3StartPlayer.....");
        if (isForceStop) return;
        if (!isPauseRecognizing) {
            pauseService();
        }
        if (wDialog != null) {
            wDialog.hide();
        }
        isMp3Plying = true;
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
    public void onMp3CurrentPosition(int currentPosition) {
    }

    @Override
    public void onMp3Duration(int duration) {
        Log.e("#", "onDuration: " + duration);
        activity.duration = duration;
    }

    /**
     * Clears the playing flags and restarts the stall clock, so the time the clip played is not
     * counted as silence, then resumes recognition unless stopped.
     */
    @Override
    public void onMp3EndPlayer() {
        Log.e("#", "onMp3EndPlayer.....");
        activity.isMp3Plying = false;
        activity.isPrepareMp3Plying = false;
        activity.duration = 0;
        activity.oldTime = System.currentTimeMillis();
        if (isForceStop) return;
        activity.oldTime = System.currentTimeMillis();
        if (!isForceStop) {
            resumeService();
        }
    }

    /**
     * After a player error, waits two seconds on the calling thread and resumes recognition unless
     * stopped.
     */
    @Override
    public void onMp3ErrorPlayer(String error) {
        Log.e("#", "onMp3ErrorPlayer error: " + error);
        if (wDialog != null) {
            wDialog.hide();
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
     * Stall feedback on a new Looper thread: pauses recognition, shows the first unsaid word in
     * red, knocks if enabled, vibrates 350 ms, then resumes. Skipped when stopped or while a clip
     * plays.
     */
    private void shakeResultIndex() {
        Log.e("@", "--shakeResultIndex");
        if (isForceStop || activity.isMp3Plying) return;
        new Thread() {
            public void run() {
                Looper.prepare();
                if (!activity.isPauseRecognizing) {
                    pauseService();
                }
                if (activity.firstErrorTokenResultBean != null && activity.firstErrorTokenResultBean.getToken() != null) {
                    showRedMsg(getOriginToken(activity.firstErrorTokenResultBean) + "");
                    Log.e("@Show First error", "Token: " + activity.firstErrorTokenResultBean.getToken() + "");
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
     * Same as shakeResultIndex but shows the word held in latestCorrectTokenResultBean.
     */
    private void shakeResultLastItemIndex() {
        Log.e("@", "--shakeResultIndex");
        if (isForceStop || activity.isMp3Plying) return;
        new Thread() {
            public void run() {
                Looper.prepare();
                if (!activity.isPauseRecognizing) {
                    pauseService();
                }
                if (activity.latestCorrectTokenResultBean != null && activity.latestCorrectTokenResultBean.getToken() != null) {
                    showRedMsg(getOriginToken(activity.latestCorrectTokenResultBean) + "");
                    Log.e("@Show Last error", "Token: " + activity.latestCorrectTokenResultBean.getToken() + "");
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
     * Builds the expected words of one surah between two ayahs, inclusive, from the page's verse
     * rows: diacritics removed, cleaned and split on spaces. The index runs on across ayahs while
     * the word index restarts at 1 per ayah; example: ayah 3 with three words and ayah 4 with two
     * give indices 0 to 4 and word indices 1, 2, 3, 1, 2. No rows give an empty list.
     */
    private TokenResultDiffBean getVerses(int surahId, int fromAyahId, int toAyahId) {
        ArrayList<TokenResultBean> tokenResultBeans = new ArrayList<TokenResultBean>();
        int resultIndex = 0;
        if (quranBeans != null && quranBeans.size() > 0) {
            for (QuranBean ayahBean : quranBeans) {
                if (ayahBean.getSurahIndex() == surahId) {
                    if (ayahBean.getAyahIndex() >= fromAyahId && ayahBean.getAyahIndex() <= toAyahId) {
                        String tmp = SearchText.cleanup(ayahBean.getVerseRemoveDiacritics(), false);
                        String[] tokens = tmp.split(" ");
                        int tokenIndex = 0;
                        for (String token : tokens) {
                            tokenIndex++;
                            TokenResultBean tokenResultBean = new TokenResultBean();
                            tokenResultBean.setIndex(resultIndex);
                            tokenResultBean.setSurahIndex(surahId);
                            tokenResultBean.setAyahIndex(ayahBean.getAyahIndex());
                            tokenResultBean.setTokenIndex(tokenIndex);
                            tokenResultBean.setToken(token);
                            tokenResultBean.setSaying(false);
                            tokenResultBean.setCountErr(0);
                            resultIndex++;
                            tokenResultBeans.add(tokenResultBean);
                        }
                    }
                }
            }
        }
        TokenResultDiffBean diff = new TokenResultDiffBean();
        diff.setTokenResultBeans(tokenResultBeans);
        diff.setLatestResultIndex(0);
        return diff;
    }

    /**
     * Looks up the displayed text of a result word by surah, ayah and word index; returns empty
     * text for null or no match.
     */
    private String getOriginToken(TokenResultBean tokenBeanSect) {
        if (tokenBeanSect == null) {
            return "";
        }
        String resultToken = "";
        if (activity.tokenImageViews != null) {
            for (TokenImageView item : activity.tokenImageViews) {
                TokenBean tokenBean = item.getTokenBean();
                if (tokenBean.getSurahIndex() == tokenBeanSect.getSurahIndex() && tokenBean.getAyahIndex() == tokenBeanSect.getAyahIndex() && tokenBean.getTokenIndex() == tokenBeanSect.getTokenIndex()) {
                    resultToken = tokenBean.getContent();
                    break;
                }
            }
        }
        return resultToken;
    }

    /**
     * Plays the prepared clip of the first error word. Returns at once unless reciter voice is on;
     * otherwise waits on the UI thread until a player exists and a duration is known, pauses
     * recognition and plays on a separate Looper thread.
     */
    private void applayPlayMp3() {
        Log.e("@try Sound", "1");
        if (!activity.isReciterVoice) return;
        if (!activity.isForceStop && !activity.isMp3Plying && activity.isPrepareMp3Plying) {
            runOnUiThread(new Runnable() {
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
                        while (activity.duration == 0) {
                            sleeping(350);
                        }
                        Log.e("@try Sound", "5");
                        new Thread() {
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

    /**
     * Once per stall: marks the first unsaid word with error count 1 and raises the preparing flag
     * so later stalls do not prepare again; with reciter voice on it also opens the loading
     * dialog, pauses recognition and loads the word's clip. Requires firstErrorTokenResultBean,
     * which fixPartialResult sets just before calling this.
     */
    private void applayInitMp3() {
        if (!activity.isForceStop && !activity.isMp3Plying && !activity.isPrepareMp3Plying) {
            activity.firstErrorTokenResultBean.setCountErr(1);
            activity.isPrepareMp3Plying = true;
            final int surah = firstErrorTokenResultBean.getSurahIndex();
            final int ayah = firstErrorTokenResultBean.getAyahIndex();
            final int token = firstErrorTokenResultBean.getTokenIndex();
            if (activity.isReciterVoice) {
                if (wDialog != null) {
                    wDialog.loading();
                    if (!activity.isPauseRecognizing) {
                        pauseService();
                    }
                }
                synchronized (this) {
                    activity.mPlayer.initPlayerTokens(context, surah, ayah, token);
                }
            }
        }
    }

    /**
     * Recolors the word views from verses; any failure is logged and dropped so a coloring problem
     * does not end the session.
     */
    private void applayUIResultIndex() {
        try {
            PrepareMosami3Popup tmp = new PrepareMosami3Popup();
            tmp.correctUITokens(activity, context, verses, tokenImageViews);
        } catch (NullPointerException e) {
            Log.e("@applayUIResultIndex()", "@NullPointerException");
        } catch (OutOfMemoryError e) {
            Log.e("@applayUIResultIndex()", "@OutOfMemoryError");
        } catch (Exception e) {
            Log.e("@applayUIResultIndex()", "@Exception");
        }
    }

    /**
     * Simulates a stall: the repeat count 3 lets an empty word set through the gate in
     * fixPartialResult, a fail count of shakeAllowCount - 1 makes the next stall hit the limit,
     * and oldTime 0 makes the gap exceed two seconds. A fixed short string is passed as the
     * result, so when it brings no progress the first unsaid word is marked as an error and
     * progress moves on by one.
     */
    private void forceRedToken() {
        try {
            if (!activity.isForceStop) {
                activity.countRepeatResult = 3;
                this.countFailLatestResultIndex = shakeAllowCount - 1;
                if (!activity.isForceStop) {
                    activity.oldTime = 0;
                    fixPartialResult("\u00d8\u00a7");
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Tapped hidden word: every unsaid word of the surah before the tapped one, and the tapped one
     * itself, is marked said with error count 2 and counted. Example: words said up to ayah 5 word
     * 1, tapping ayah 5 word 3 marks words 2 and 3 and adds 2 to latestResultIndex.
     */
    private void forceRedToken(int surahIndex, int ayahIndex, int tokenIndex) {
        if (activity.isForceStop) return;
        if (activity.isPauseRecognizing) return;
        if (!activity.isPauseRecognizing) {
            pauseService();
        }
        if (!activity.isForceStop) {
            try {
                for (TokenResultBean tokenResultBean : activity.verses.getTokenResultBeans()) {
                    if (tokenResultBean.getSurahIndex() == surahIndex) {
                        if (!tokenResultBean.isSaying() && ayahIndex > tokenResultBean.getAyahIndex()) {
                            // Entries with word index 0 are marked but not counted; getVerses
                            // numbers words from 1, so its words are all counted.
                            if (tokenResultBean.getTokenIndex() != 0) {
                                activity.latestResultIndex++;
                            }
                            tokenResultBean.setCountErr(2);
                            tokenResultBean.setSaying(true);
                        } else if (!tokenResultBean.isSaying() && ayahIndex == tokenResultBean.getAyahIndex() && tokenIndex >= tokenResultBean.getTokenIndex()) {
                            if (tokenResultBean.getTokenIndex() != 0) {
                                activity.latestResultIndex++;
                            }
                            tokenResultBean.setCountErr(2);
                            tokenResultBean.setSaying(true);
                        }
                        // The scan stops at the first word past the tapped ayah.
                        if (tokenResultBean.getAyahIndex() > ayahIndex) {
                            break;
                        }
                    }
                }
            } catch (Exception e) {
            }
            activity.countFailLatestResultIndex = 0;
            activity.countRepeatResult = 0;
            int latestIndex = activity.latestResultIndex;
            activity.tmpLatestResultIndex = activity.latestResultIndex;
            activity.isSensor = false;
            activity.verses.setLatestResultIndex(latestIndex);
            updatefirstErrorTokenResultBean();
            updateLatestCorrectTokenResultBean();
            applayUIResultIndex();
            // Last expected word said: continue on the next part or page when auto flip is on,
            // otherwise stop.
            if (activity.verses.getTokenResultBeans().get(activity.verses.getTokenResultBeans().size() - 1).isSaying()) {
                if (activity.isAutoPageFlip) {
                    startRecognizerNextPage();
                } else {
                    forceStop();
                }
            } else {
                // pauseService ran at the top, so the paused flag is raised here for resumeService
                // to pass its guard.
                activity.isPauseRecognizing = true;
                resumeService();
            }
        }
    }

    /**
     * Attaches a tap handler to every word view in the active range; taps on views whose alpha is
     * not exactly 0, and taps after a stop, are ignored.
     */
    private void generateForceRedToken() {
        Log.e("@cToken", "generateForceRedToken ::  " + cSurahIndex + " , " + cAyahFromIndex + " , " + cAyahToIndex);
        for (TokenImageView tokenImageView : activity.tokenImageViews) {
            final TokenBean tokenBean = tokenImageView.getTokenBean();
            final ImageView imageView = tokenImageView.getImageView();
            if (tokenBean.getSurahIndex() == cSurahIndex && tokenBean.getAyahIndex() >= cAyahFromIndex && tokenBean.getAyahIndex() <= cAyahToIndex) {
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (view.getAlpha() != 0.0f) {
                            return;
                        }
                        if (activity.isForceStop) return;
                        forceRedToken(tokenBean.getSurahIndex(), tokenBean.getAyahIndex(), tokenBean.getTokenIndex());
                    }
                });
            }
        }
    }

    /**
     * Core step for each partial result, on its own Looper thread under partialResultLock. It
     * measures the gap since the previous result, drops results while a clip plays, extracts new
     * words, diffs them into verses and updates the first-error and latest-correct words. No
     * progress with a gap over two seconds counts a stall; reaching shakeAllowCount marks the
     * first unsaid word as an error and moves on. Progress clears the counters. Finally it checks
     * whether the range is finished.
     */
    private void fixPartialResult(final String finalResult) {
        new Thread() {
            public void run() {
                Looper.prepare();
                synchronized (partialResultLock) {
                try {
                    long T = System.currentTimeMillis() - oldTime;
                    activity.oldTime = System.currentTimeMillis();
                    if (activity.isMp3Plying) {
                        Log.e("isMp3Plying", "pause........");
                        activity.isSensor = false;
                        return;
                    }
                    if (finalResult != null) {
                        String externalWords = new Diff().getExternalWords(finalResult);
                        Log.e("@", "*" + externalWords + "*");
                        // A result that repeats recognized words or has none adds to the repeat
                        // count and is treated as empty.
                        if (new Diff().isRepeatResult(activity.verses, externalWords) || externalWords.equals("")) {
                            activity.countRepeatResult++;
                            externalWords = "";
                        }
                        // Stops here while the result is empty and fewer than three repeats have
                        // piled up, or when recognition is not running.
                        if (externalWords.equals("") && activity.countRepeatResult < 3 || !activity.isRecognizing) {
                            return;
                        }
                        Log.e("@", "?????????????????????????      latestIndex: " + latestResultIndex + "   T: " + T + "  countFail:  " + countFailLatestResultIndex);
                        activity.verses = new Diff().diff(activity.verses, externalWords);
                        activity.latestResultIndex = activity.verses.getLatestResultIndex();
                        updatefirstErrorTokenResultBean();
                        updateLatestCorrectTokenResultBean();
                        // Stall: no new word since the previous check and the fail count below the
                        // limit; only a gap over 2000 ms counts. Example: latestResultIndex stays
                        // 7 and the result comes 2500 ms after the last one, so the fail count
                        // reaches 1, the first unsaid word is marked as an error and
                        // latestResultIndex becomes 8.
                        if (latestResultIndex == tmpLatestResultIndex && countFailLatestResultIndex < shakeAllowCount) {
                            int T1 = 2000;
                            if (T > T1) {
                                activity.countFailLatestResultIndex++;
                                Log.e("@", "!!!!!!!!!!!!!!!!!!!!!! latestIndex: " + latestResultIndex + "   T: " + T + "  countFail:  " + countFailLatestResultIndex);
                                // The clip is prepared on the first stall, or whenever none is
                                // being prepared.
                                if (countFailLatestResultIndex == 1 || !isPrepareMp3Plying) {
                                    applayInitMp3();
                                }
                                if (countFailLatestResultIndex == shakeAllowCount) {
                                    activity.firstErrorTokenResultBean.setCountErr(2);
                                    activity.firstErrorTokenResultBean.setSaying(true);
                                    try {
                                        shakeResultLastItemIndex();
                                    } catch (OutOfMemoryError e) {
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
                                } else {
                                    // With a limit above 1, the earlier stalls only shake without
                                    // advancing.
                                    if (tmpLatestResultIndex <= latestResultIndex) {
                                        try {
                                            shakeResultIndex();
                                        } catch (OutOfMemoryError e) {
                                        }
                                    }
                                }
                            }
                        } else {
                            // Progress: stall counters and clip state are cleared and the new
                            // progress is colored.
                            activity.isPrepareMp3Plying = false;
                            activity.isSensor = false;
                            activity.duration = 0;
                            activity.countFailLatestResultIndex = 0;
                            activity.countRepeatResult = 0;
                            activity.tmpLatestResultIndex = activity.latestResultIndex;
                            Log.e("@", "==========================      latestIndex: " + latestResultIndex + "   T: " + T + "  countFail:  " + countFailLatestResultIndex);
                            applayUIResultIndex();
                        }
                        // Last expected word said: next part or page with auto flip, otherwise
                        // stop.
                        if (activity.verses.getTokenResultBeans().get(activity.verses.getTokenResultBeans().size() - 1).isSaying()) {
                            if (activity.isAutoPageFlip) {
                                startRecognizerNextPage();
                            } else {
                                forceStop();
                            }
                        } else if (activity.verses.getTokenResultBeans().size() > 2 && activity.verses.getTokenResultBeans().get(activity.verses.getTokenResultBeans().size() - 2).isSaying()) {
                            TokenImageView tokenImageView1 = activity.tokenImageViews.get(activity.tokenImageViews.size() - 2);
                            TokenBean tokenBean1 = tokenImageView1.getTokenBean();
                            TokenResultBean tokenResultBean = activity.verses.getTokenResultBeans().get(activity.verses.getTokenResultBeans().size() - 2);
                            if (tokenBean1.getSurahIndex() == tokenResultBean.getSurahIndex() && tokenBean1.getAyahIndex() == tokenResultBean.getAyahIndex()) {
                                ImageView imageView = tokenImageView1.getImageView();
                                if (imageView.getAlpha() < 0.7) {
                                    Bitmap bitmap = tokenImageView1.getBitmap();
                                    Bitmap imageBitmap = new ImageProcessing().changeColor(bitmap, 0, 0, 0);
                                    setImageBitmap(activity, imageView, imageBitmap, 0.99f);
                                }
                                ImageView imageView1 = activity.tokenImageViews.get(activity.tokenImageViews.size() - 1).getImageView();
                                if (imageView1.getAlpha() < 0.7) {
                                    Bitmap bitmap = activity.tokenImageViews.get(activity.tokenImageViews.size() - 1).getBitmap();
                                    Bitmap imageBitmap = new ImageProcessing().changeColor(bitmap, 0, 0, 0);
                                    setImageBitmap(activity, imageView1, imageBitmap, 0.99f);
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
                }
                // The Looper prepared at the start is quit, so Looper.loop returns at once and the
                // thread ends.
                if (Build.VERSION.SDK_INT >= 18) {
                    Looper.myLooper().quitSafely();
                } else {
                    Looper.myLooper().quit();
                }
                Looper.loop();
            }
        }.start();
    }

    /**
     * Sets bitmap and alpha on the view's own thread; a null view is ignored.
     */
    private void setImageBitmap(Activity context, final ImageView imageView, final Bitmap imageBitmap, final float alpha) {
        if (imageView == null) return;
        imageView.post(new Runnable() {
            @Override
            public void run() {
                imageView.setImageBitmap(imageBitmap);
                imageView.setAlpha(alpha);
            }
        });
    }

    /**
     * Finds the first word not yet said and moves the restart ayah to it. Callers run
     * updateLatestCorrectTokenResultBean right after, which moves the restart ayah again to the
     * last said word when there is one.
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
     * Scans the whole list so the last said word wins, and sets the restart ayah to its ayah.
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
     * Rebuilds verses from the current surah and ayah range and clears every session counter and
     * every playback and recognition flag; callers set the range first.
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

    /* continues with the next page or the next surah once the current range is recited */
    private void startRecognizerNextPage() {
        // On a worker thread: hides the session buttons, waits for any clip, pauses, waits one
        // second, and returns if stopped meanwhile. Then it continues in one of three ways or ends
        // the session with a message and the like-mode question.
        new Thread() {
            public void run() {
                Looper.prepare();
                Log.e("@Done", "------------------------------------------------------------");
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
                sleeping(1000);
                resumeBtnSetIcon(false);
                if (activity.isForceStop) return;
                resetDiffVariables();
                if (activity.mPlayer != null) {
                    activity.mPlayer.stop();
                }
                activity.isSensor = false;
                // No continuation after surah 114, the last surah, or without page words.
                if (tokensList != null && cSurahIndex != 114) {
                    TokenBean lastTokenBean = tokensList.get(tokensList.size() - 1);
                    // Case 1: the page's last word belongs to the current surah and the restart
                    // ayah equals its ayah, for example a last word in surah 2 ayah 24 with
                    // restart ayah 24; the page flips and the session restarts on the new page's
                    // first range.
                    if (lastTokenBean.getSurahIndex() == cSurahIndex && cSurahIndex != 0 && lastTokenBean.getAyahIndex() == latestAcceptedAyahFromIndex) {
                        Log.e("@@@@@@", "@startRecognizerNextPage : 1");
                        activity.isNextPage = true;
                        // nextPage runs on another thread started from a UI-thread post; it starts
                        // a page load whose result is shown by showPage.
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
                        // Raised here as well as in onPreExecute, so the wait does not end before
                        // the load has begun; zoomInScale clears it.
                        activity.isLoadingPage = true;
                        while (activity.isLoadingPage) {
                            sleeping(100);
                        }
                        activity.latestCorrectTokenResultBean = null;
                        activity.firstErrorTokenResultBean = null;
                        // Marked paused so resumeService passes its guard, then StartRecognizer
                        // clears all session flags for the new range.
                        activity.isPauseRecognizing = true;
                        stopBtnVisibility(true);
                        resumeBtnVisibility(true);
                        resumeBtnSetIcon(true);
                        resumeService();
                        StartRecognizer();
                    } else if (latestCorrectTokenResultBean != null && cSurahIndex != 0 && nextSurahIndex != 0 && latestCorrectTokenResultBean.getSurahIndex() == cSurahIndex && latestCorrectTokenResultBean.getSurahIndex() != nextSurahIndex && latestCorrectTokenResultBean.getAyahIndex() == cAyahToIndex) {
                        Log.e("@@@@@@", "@startRecognizerNextPage : 2");
                        activity.cSurahIndex = nextSurahIndex;
                        activity.cAyahFromIndex = nextAyahFromIndex;
                        // The restart ayah is set to 1 for the new surah.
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
                    } else if (latestCorrectTokenResultBean != null && cSurahIndex != 0 && nextSurahIndex != 0 && nextNSurahIndex != 0 && latestCorrectTokenResultBean.getSurahIndex() == nextSurahIndex && latestCorrectTokenResultBean.getSurahIndex() != nextNSurahIndex && latestCorrectTokenResultBean.getAyahIndex() == cAyahToIndex) {
                        Log.e("@@@@@@", "@startRecognizerNextPage : 3");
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
                    } else {
                        // No continuation: congratulates, asks the like-mode question after more
                        // than three matched words if it has not been answered, and stops.
                        Log.e("@@@@@@", "@startRecognizerNextPage : 4");
                        showMsg(resources.getString(R.string.good_mosami3_msg), false);
                        if (activity.latestResultIndex > 3 && !new SharedPreferencesIO(context).isLikeThisMode(activityMoedId)) {
                            showIsLikeModeAlert();
                        }
                        forceStop();
                    }
                    // Keeps the thread in its Looper after handling a continuation.
                    Looper.loop();
                    return;
                }
                // Same ending for surah 114 or a page without words.
                showMsg(resources.getString(R.string.good_mosami3_msg), false);
                if (activity.latestResultIndex > 3 && !new SharedPreferencesIO(context).isLikeThisMode(activityMoedId)) {
                    showIsLikeModeAlert();
                }
                forceStop();
            }
        }.start();
    }

    /**
     * Idle bar with the mic button; dispatchTouchEvent allows swipes again.
     */
    private void showBarDownOne() {
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                mianLayoutNavigationBarOne.setVisibility(View.VISIBLE);
                mianLayoutNavigationBarTwo.setVisibility(View.GONE);
                playBtn.setImageResource(R.mipmap.ic_mic_green);
                playBtn.setTag(R.mipmap.ic_mic_green);
            }
        });
    }

    /**
     * Session bar with stop, resume and help; swipes are ignored while it shows.
     */
    private void showBarDownTwo() {
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                mianLayoutNavigationBarOne.setVisibility(View.GONE);
                mianLayoutNavigationBarTwo.setVisibility(View.VISIBLE);
                stopBtn.setImageResource(R.mipmap.ic_stop_green);
                stopBtn.setTag(R.mipmap.ic_stop_green);
            }
        });
    }

    /**
     * INVISIBLE keeps the button's space, so the bar layout does not shift.
     */
    public void lightBulbBtnVisibility(final Boolean check) {
        mianLayoutNavigationBarTwo.post(new Runnable() {
            @Override
            public void run() {
                if (check) {
                    helpBtn.setVisibility(View.VISIBLE);
                } else {
                    helpBtn.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    public void resumeBtnVisibility(final Boolean check) {
        mianLayoutNavigationBarTwo.post(new Runnable() {
            @Override
            public void run() {
                if (check) {
                    resumeBtn.setVisibility(View.VISIBLE);
                } else {
                    resumeBtn.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    public void stopBtnVisibility(final Boolean check) {
        mianLayoutNavigationBarTwo.post(new Runnable() {
            @Override
            public void run() {
                if (check) {
                    stopBtn.setVisibility(View.VISIBLE);
                } else {
                    stopBtn.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * true shows the pause icon for a running session, false the resume icon; the tag records
     * which one is set.
     */
    public void resumeBtnSetIcon(final Boolean check) {
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                if (check) {
                    resumeBtn.setImageResource(R.mipmap.ic_pause);
                    resumeBtn.setTag(R.mipmap.ic_pause);
                } else {
                    resumeBtn.setImageResource(R.mipmap.ic_resume);
                    resumeBtn.setTag(R.mipmap.ic_resume);
                }
            }
        });
    }

    /**
     * Shakes count only while the not-responding timer runs and no shake is being handled.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (activity.timeOutNotRespondingRunning && !activity.isSensor) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                mGravity = event.values.clone();
                // Shake detection
                float x = mGravity[0];
                float y = mGravity[1];
                float z = mGravity[2];
                mAccelLast = mAccelCurrent;
                mAccelCurrent = (float) Math.sqrt((double) (x * x + y * y + z * z));
                float delta = mAccelCurrent - mAccelLast;
                // Decaying sum of magnitude changes. Example: at rest the magnitude stays near
                // 9.81 and mAccel near 0; a jolt to 14 gives a change of about 4.2, lifting mAccel
                // above 3 and triggering.
                mAccel = mAccel * 0.9f + delta;
                if (mAccel > 3 && !activity.isForceStop && !activity.isSensor) {
                    // Stops the timer, blocks further shakes and forces the current word as
                    // missed.
                    EndOfSpeech();
                    activity.isSensor = true;
                    Log.e("@", "SSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSS");
                    forceRedToken();
                }
            }
        }
    }

    /**
     * Opens the store listing; without an app to handle it the request is dropped.
     */
    @Override
    public void onDoneUpgradeAskAlert() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=com.melvilix.android.subscription.tasmee")));
        } catch (ActivityNotFoundException exp) {
        }
    }

    //RegisterAskAlertListener
    @Override
    public void onConfirmRegisterAskAlert() {
        /* google analytic */
        new AppAnalytics().sendCurrentAction(activity, context, "Tasmee.Deep", "Alert 'Register'", "Yes");
        // Opens registration for this mode.
        new GOTO().registerActivity(activity, context, activityMoedId);
    }

    @Override
    public void onSkipRegisterAskAlert() {
        /* google analytic */
        new AppAnalytics().sendCurrentAction(activity, context, "Tasmee.Deep", "Alert 'Register'", "Skip");
    }

    //ShareAskAlertListener
    @Override
    public void onConfirmShareAskAlert() {
        // Shares the app message with the store links, then logs the choice.
        new GOTO().shareApp(activity, resources.getString(R.string.tasmee_share_msg_ios), " \n\n Website: http://site.example/ \n\n Android: https://play.google.com/store/apps/details?id=com.melvilix.android.tasmee \n\n iPhone: https://itunes.apple.com/cy/app/%D8%B3%D9%85%D8%B9%D9%84%D9%8A/id1079356079?mt=8", resources.getString(R.string.mosami3));
        new AppAnalytics().sendCurrentAction(activity, context, "About.App", "Btn 'Share'", "Yes");
    }

    @Override
    public void onSkipShareAskAlert() {
        new AppAnalytics().sendCurrentAction(activity, context, "About.App", "Btn 'Share'", "No");
    }

    //PostAskAlertListener
    @Override
    public void onConfirmPostAskAlert(boolean checked) {
        Log.e("###MODES", "--onConfirmPostAskAlert ");
        // Stores the do-not-ask choice before posting.
        new SharedPreferencesIO(context).setDoNotShowPostFacebook(checked);
        new Facebook().post(this);
        new AppAnalytics().sendCurrentAction(activity, context, "Tasmee.Deep", "Alert 'Facebook Post Tasmee Deep Page '", "Post");
    }

    @Override
    public void onSkipPostAskAlert(boolean checked) {
        Log.e("###MODES", "--onSkipPostAskAlert : " + checked);
        new SharedPreferencesIO(context).setDoNotShowPostFacebook(checked);
        new AppAnalytics().sendCurrentAction(activity, context, "Tasmee.Deep", "Alert 'Facebook Post Tasmee Deep Page '", "Skip");
    }

    @Override
    public void onAccuracyChanged(final Sensor sensor, int accuracy) {
    }

    /**
     * Resets the recognizer error count.
     */
    void init_speechkit() {
        _errRecognizer = 0;
    }

    /**
     * The recognizer reports its start: its handle is kept for pause, resume and stop, a beep
     * plays, and the session flags and word colors are set up.
     */
    @Override
    public void onStartRecognizer(Recognizer currentRecognizer) {
        Log.e("###Deep", "onStart..: ");
        activity.currentRecognizerObj = currentRecognizer;
        activity.isRecognizing = true;
        new SoundUtil().beep(context);
        StartRecognizer();
    }

    @Override
    public void onReadMicBufferRecognizer(byte[] buffer, int error, int length) {
        if (currentRecognizerObj == null)
            return;
        VoiceRecognizer(buffer);
    }

    @Override
    public void onStopRecognizer(Recognizer recognizer) {
        Log.e("###Deep", "onStop..: ");
        if (currentRecognizerObj == null)
            return;
        StopRecognizer();
    }

    /**
     * Each error counts and runs the result handlers; null errors and errors after a stop or
     * outside an initialized session end here. More than 10 errors, or a failed connection, end
     * the session with a message; a closed socket is ignored. Missing decoder, socket, TLS,
     * end-of-stream and timeout errors and plain exceptions wait three seconds on the calling
     * thread and restart, except a fourth missing-decoder error, which ends the session.
     * Restarting clears the count, so the limits count errors with no restart between them.
     */
    @Override
    public void onErrorRecognizer(Recognizer currentRecognizer, String tmpError) {
        Log.e("###Deep", "onError..: " + tmpError);
        _errRecognizer++;
        cancelService();
        saveCloudResult();
        if (tmpError == null || activity.isForceStop || !activity.isInitialRecognizer) {
            return;
        }
        if (_errRecognizer > 10) {
            ErrorRecognizer("No decoder available");
        } else if (tmpError.toString().contains("java.net.ConnectException: failed to connect to")) {
            ErrorRecognizer("Network is unreachable");
        } else if (tmpError.toString().contains("java.net.SocketException: Socket closed")) {
            // a closed socket is ignored
        } else if (tmpError.toString().contains("No decoder available") || tmpError.toString().contains("SocketException:") || tmpError.toString().contains("SSLException:") || tmpError.toString().contains("EOFException:") || tmpError.toString().contains("SocketTimeoutException:") || tmpError.toString().contains("java.lang.Exception:")) {
            if (tmpError.toString().contains("No decoder available")) {
                if (_errRecognizer > 3) {
                    ErrorRecognizer("No decoder available");
                    return;
                }
                sleeping(3000);
            } else {
                sleeping(3000);
            }
            if (activity.isForceStop) return;
            // Restarts while recognition still runs and no clip plays; a plain exception restarts
            // in any case.
            if (activity.isRecognizing && !isMp3Plying) {
                activity._errRecognizer = 0;
                startDownloadHMM();
            } else if (tmpError.toString().contains("java.lang.Exception")) {
                activity._errRecognizer = 0;
                startDownloadHMM();
            }
        }
    }

    @Override
    public void onPauseRecognizer() {
        Log.e("###Deep", "onPause..: ");
        if (currentRecognizerObj == null) {
            return;
        }
        PauseRecognizer();
    }

    @Override
    public void onResumeRecognizer() {
        Log.e("###Deep", "onResume..: ");
        if (currentRecognizerObj == null) {
            return;
        }
        ResumeRecognizer();
    }

    /**
     * After a stop, a late result stops again and is dropped; otherwise the not-responding timer
     * restarts and the result is processed.
     */
    @Override
    public void onPartialResult(Recognizer currentRecognizer, String currentPartialResult) {
        Log.e("@DEEP", "--onPartialResult ::: " + (System.currentTimeMillis() - tmpTimeToSkipResult));
        Log.e("@DEEP", "--onPartialResult ::: " + currentPartialResult);
        if (activity.isForceStop) {
            forceStop();
            return;
        }
        if (currentPartialResult == null)
            return;
        BeginningOfSpeech();
        PartialRecognizer(currentPartialResult);
    }

    /**
     * The final result is JSON with statusCode and a body holding tokens and wavUrl; on status 200
     * the result popup shows the words and the recording is saved under randomId. Other statuses
     * and unparsable text are ignored; the bar returns to idle and verse touch is on again in
     * every case.
     */
    @Override
    public void onFinalResultRecognizer(Recognizer currentRecognizer, final String finalResult, final ByteArrayOutputStream memoryOStream, final String randomId) {
        Log.e("@DEEP", "--onFinalResultRecognizer ::: " + finalResult);
        EndOfSpeech();
        touchTokenFilter.setTracking(true);
        showBarDownOne();
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                synchronized (activity) {
                    try {
                        JSONObject jsonObject = new JSONObject(finalResult);
                        if (!jsonObject.isNull("statusCode")) {
                            int statusCode = jsonObject.getInt("statusCode");
                            if (statusCode == 200) {
                                jsonObject = jsonObject.getJSONObject("body");
                                JSONArray resultJson = jsonObject.getJSONArray("tokens");
                                String url = jsonObject.getString("wavUrl");
                                Log.e("###REITERATION", "resultJson: " + resultJson.length());
                                new Popup().result(activity, context, activity.tokenImageViews, resultJson, randomId, url, true, resources);
                                saveAudio(memoryOStream, randomId);
                            }
                        }
                    } catch (JSONException e) {
                    }
                }
            }
        });
    }

    /**
     * Writes the recording as WAV and as FLAC on a background thread.
     */
    private void saveAudio(final ByteArrayOutputStream memoryOStream, final String randomId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                new FileIO().saveAudioToWav(context, memoryOStream, randomId);
                new FileIO().saveAudioToFlac(context, memoryOStream, randomId);
            }
        }).start();
    }

    private void startDownloadHMM() {
        // A stored user without email or creation date, including the text null, is deleted.
        if (activity.userBean == null || userBean.getEmail() == null || userBean.getEmail().equals("null") || TextUtils.isEmpty(userBean.getEmail()) || userBean.getCreatedAt() == null || userBean.getCreatedAt().equals("null") || TextUtils.isEmpty(userBean.getCreatedAt())) {
            new SharedPreferencesIO(context).deleteUserInfo();
        }

        // A session starts only after the app has been shared; otherwise the share prompt appears
        // and nothing starts.
        if (!new SharedPreferencesIO(context).isShareApp()) {
            shareAskAlert.show(activity, resources, resources.getString(R.string.get_full_version), resources.getString(R.string.successful_registration_msg2) + " \n " + resources.getString(R.string.Hadith_dal_3la_khair));
            return;
        }
        onInitialRecognizer(true);
    }

    /**
     * Starts from the restart ayah with a fresh word list. Needs a surah, a last ayah and verses;
     * otherwise the user is asked to pick verses first.
     */
    private void startupRecognizer() {
        activity.cAyahFromIndex = latestAcceptedAyahFromIndex;
        resetDiffVariables();
        Log.e("@startupRecognizer", "#surahIndex: " + cSurahIndex + " #ayahFromIndex: " + cAyahFromIndex + " #pageIndex: " + cPageIndex + "  verses:  " + verses);
        if (activity.cSurahIndex != 0 && activity.cAyahToIndex != 0 && activity.cAyahToIndex != 0 && activity.verses != null) {
            String email = activity.userBean.getEmail();
            String userKey = activity.userBean.getUserKey();
            startService(null, email, userKey, activity.cSurahIndex, activity.cAyahFromIndex, activity.cAyahToIndex, activity.cPageIndex);
        } else {
            showMsg(resources.getString(R.string.select_ayat_first), true);
        }
    }

    /**
     * Raises the stop flag first, so callbacks arriving during teardown return early, then stops
     * the recognizer, clears the session, shows the stop and resume buttons, turns verse touch
     * back on and stops the player. Failures are dropped so lifecycle methods can call it at any
     * point.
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
            if (activity.mPlayer != null) {
                activity.mPlayer.stop();
            }
        } catch (OutOfMemoryError | Exception e) {
        }
    }

    /**
     * On a worker thread: lights the active verses, then starts a new Recognizer in deep mode with
     * this screen as listener; it answers through onStartRecognizer and the other callbacks. No
     * API key is passed.
     */
    private void startService(final String apikey, final String email, final String userKey, final int surahIndex, final int ayahFromIndex, final int ayahToIndex, final int pageIndex) {
        cResult = "";
        new Thread() {
            public void run() {
                activity.currentAyahIndex = ayahFromIndex;
                Log.e("###RECITATION", "starService ?? surahIndex: " + surahIndex + " ayahFromIndex: " + ayahFromIndex + " ayahToIndex: " + ayahToIndex + " pageIndex: " + pageIndex + " reciterId: " + reciterId);
                if (activity.cAyahFromIndex <= (ayahFromIndex - 1)) {
                    new ColorizeVerses().verseAlphaLight(activity.cSurahIndex, (ayahFromIndex - 1), (ayahToIndex - 1), activity.tokenImageViews);
                }
                new ColorizeVerses().verseAlphaLight(activity.cSurahIndex, activity.cAyahFromIndex, activity.cAyahToIndex, activity.tokenImageViews);
                URLBean urlBean = new URLBean(context, apikey, email, userKey, surahIndex, ayahFromIndex, ayahToIndex, pageIndex, null, null, null, 0, 0, "deep", false);
                new Recognizer(activity).startRecognizer(urlBean, activity.recognizerTypes);
            }
        }.start();
    }

    private void stopService() {
        if (currentRecognizerObj != null) {
            currentRecognizerObj.stopRecognizer();
        }
    }

    private void pauseService() {
        if (currentRecognizerObj != null) {
            currentRecognizerObj.pause();
        }
    }

    /**
     * Resumes only when paused, not stopped and no clip plays.
     */
    private void resumeService() {
        Log.e("@", "try resumeService :: " + activity.isForceStop + " " + activity.isMp3Plying + " " + activity.isPauseRecognizing);
        if (!activity.isForceStop && !activity.isMp3Plying && activity.isPauseRecognizing) {
            if (currentRecognizerObj != null) {
                currentRecognizerObj.resume();
            }
        }
    }

    private void cancelService() {
    }

    /**
     * With true: closes the dialog, starts the recognizer, shows the session bar and the pause
     * icon.
     */
    private void onInitialRecognizer(boolean isInitialRecognizer) {
        activity.isInitialRecognizer = isInitialRecognizer;
        Log.e("@onInitialRecognizer", "---" + isInitialRecognizer);
        if (isInitialRecognizer) {
            if (wDialog != null) {
                wDialog.hide();
            }
            startupRecognizer();
            showBarDownTwo();
            resumeBtnSetIcon(true);
        }
    }

    /**
     * Fresh session state: flags cleared including the stop flag, stall clocks reset, timer
     * started, help shown, verse touch off, active verses recolored and tap handlers attached.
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
        new PrepareMosami3Popup().resetColorVerses(activity, cSurahIndex, cAyahFromIndex, cAyahToIndex, tokenImageViews);
        generateForceRedToken();
    }

    private void BeginningOfSpeech() {
        timeOutNotRespondingStart();
    }

    private void EndOfSpeech() {
        timeOutNotRespondingKill();
    }

    /**
     * Stops the timer and hides help; unless stopped, marks the session paused and restarts the
     * stall clock so the pause is not counted as a stall.
     */
    private void PauseRecognizer() {
        Log.e("@", "onPauseRecognizer..: " + countFailLatestResultIndex);
        if (wDialog != null) {
            wDialog.hide();
        }
        EndOfSpeech();
        lightBulbBtnVisibility(false);
        if (activity.isForceStop) return;
        activity.isPauseRecognizing = true;
        activity.oldTime = System.currentTimeMillis();
        if (activity.isReciterVoice && countFailLatestResultIndex == shakeAllowCount) {
            showMsg(resources.getString(R.string.listen_reciter), false);
        }
    }

    /**
     * Restarts the timer, shows help and allows shakes again; unless stopped, clears the paused
     * flag and restarts the stall clock.
     */
    private void ResumeRecognizer() {
        Log.e("@", "onResumeRecognizer..: ");
        activity.tmpTimeToSkipResult = System.currentTimeMillis();
        BeginningOfSpeech();
        lightBulbBtnVisibility(true);
        activity.isSensor = false;
        if (activity.isForceStop) return;
        activity.isPauseRecognizing = false;
        activity.oldTime = System.currentTimeMillis();

    }

    /**
     * Recognizer stopped: timer off, idle bar, all session flags cleared, verse touch on.
     */
    private void StopRecognizer() {
        Log.e("@onStopRecognizer", "---");
        if (wDialog != null) {
            wDialog.hide();
        }
        EndOfSpeech();
        showBarDownOne();
        lightBulbBtnVisibility(false);
        activity.isRecognizing = false;
        activity.isPrepareMp3Plying = false;
        activity.isMp3Plying = false;
        activity.isPauseRecognizing = false;
        touchTokenFilter.setTracking(true);
    }

    /**
     * The UI is reset every time; state is reset and the message shown once per initialized
     * session, because isInitialRecognizer is cleared here.
     */
    private void ErrorRecognizer(String msg) {
        Log.e("@onErrorRecognizer", "---" + msg);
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
        showMsg(msg, true);
    }

    /**
     * A timeout ends a running session with a message; play is enabled again in any case.
     */
    private void TimeoutRecognizer() {
        Log.e("@onTimeoutRecognizer", "---");
        EndOfSpeech();
        playBtn.setEnabled(true);
        touchTokenFilter.setTracking(true);
        if (!isRecognizing) return;
        activity.isRecognizing = false;
        activity.isPrepareMp3Plying = false;
        activity.isMp3Plying = false;
        activity.isPauseRecognizing = false;
        forceStop();
        showMsg("TIME OUT", true);
    }

    /**
     * Empty results count, and the fourth in a row while busy restarts recognition. Unless paused
     * or stopped, the text is added to totalFinalResult and diffed. Example: after ten results the
     * eleventh clears the text before appending, and so does each later one until
     * resetDiffVariables resets the count, so the text holds just the latest result.
     */
    private void PartialRecognizer(String partialResult) {
        Log.e("@onPartialResult", "--------------------" + partialResult);
        if (partialResult != null && !partialResult.trim().equals("")) {
            pocketErrorCount = 0;
        } else if (++pocketErrorCount > 3 && isRunningService()) {
            // restart after too many empty results
            pocketErrorCount = 0;
            activity.isForceStop = false;
            forceStop();
            startDownloadHMM();
        }
        if (!activity.isPauseRecognizing && !activity.isForceStop) {
            if (++activity.totalFinalResultCount > 10) {
                activity.totalFinalResult = "";
            }
            activity.totalFinalResult = activity.totalFinalResult + partialResult + "\n";
            fixPartialResult(partialResult);
        }
    }

    private void FinalRecognizer(String finalResult) {
        Log.e("@onFinalResult", "---" + finalResult);
        EndOfSpeech();
        touchTokenFilter.setTracking(true);
        showBarDownOne();
    }

    void saveCloudResult() {
    }

    /**
     * Cancels the timer and clears its running flag.
     */
    private void timeOutNotRespondingKill() {
        if (timeOutNotResponding != null) {
            timeOutNotResponding.cancel();
        }
        activity.timeOutNotRespondingRunning = false;
    }

    private void timeOutNotRespondingFinish() {
        if (timeOutNotResponding != null) {
            timeOutNotResponding.onFinish();
        }
        activity.timeOutNotRespondingRunning = false;
    }

    /**
     * Posted so the CountDownTimer is created on the UI thread, whose Looper delivers its ticks.
     * Any earlier timer is cancelled and shakes are allowed again. Each tick ends the timer once
     * the session stops, pauses or stops recognizing; running out forces the current word as
     * missed.
     */
    private void timeOutNotRespondingStart() {
        mainLayoutQuranPage.post(new Runnable() {
            public void run() {
                timeOutNotRespondingKill();
                activity.timeOutNotRespondingRunning = true;
                activity.isSensor = false;
                activity.timeOutNotResponding = new CountDownTimer(SysConstants.TIME_OUT_NOT_RESPONDING_S, 1000) {
                    int count = 0;

                    @Override
                    public void onTick(long mills) {
                        activity.timeOutNotRespondingRunning = true;
                        count++;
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
                }.start();
            }
        });
    }

    /**
     * Blocks the calling thread; interruption is ignored.
     */
    public void sleeping(long mills) {
        try {
            Thread.sleep(mills);
        } catch (Exception e) {

        }
    }

    /**
     * Both answers store true, so the question is asked once per mode. Shown on the UI thread
     * because worker threads call this; a window that is already gone is ignored.
     */
    private void showIsLikeModeAlert() {
        if (activity == null) return;
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false);
        builder.setMessage(resources.getString(R.string.is_like_this_mode));
        builder.setPositiveButton(resources.getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new SharedPreferencesIO(context).setLikeThisMode(true, activityMoedId);
                new AppAnalytics().sendCurrentAction(activity, context, "Tasmee.Deep", "Alert 'Like Tasmee Deep Mode'", "Yes");
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(resources.getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new SharedPreferencesIO(context).setLikeThisMode(true, activityMoedId);
                new AppAnalytics().sendCurrentAction(activity, context, "Tasmee.Deep", "Alert 'Like Tasmee Deep Mode'", "No");
                dialog.dismiss();
            }
        });
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog dialog = builder.create();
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

    private void VoiceRecognizer(byte[] buffer) {
    }

    /**
     * Loads one page: onPreExecute shows a progress dialog and raises isLoadingPage,
     * doInBackground loads the background, words and verse text by index, and onPostExecute shows
     * the page from TempDataBase or falls back through goToFirstPage.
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
            // The dialog cannot be cancelled by the user; if showing it fails, the task cancels
            // itself.
            pDialog = new ProgressDialog(activity, R.style.progress_dialog_lang_style);
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.setIndeterminateDrawable(ContextCompat.getDrawable(context, R.drawable.progress_dialog_lang_drawable));
            pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            try {
                if (!activity.isFinishing()) {
                    pDialog.show();
                }
            } catch (WindowManager.BadTokenException e) {
                cancel(true);
            } catch (Exception ex) {
                cancel(true);
            }
            activity.isLoadingPage = true;
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            Log.e("###DEEP", "-- doInBackground QuranPageThreadPageIndex: " + params[0]);
            Log.e("###DEEP", "-- doInBackground QuranPageThread Download Quran Page and Tokens Imgs");
            int index = Integer.parseInt("" + params[0]);
            AssetManager assetManager = mContext.getAssets();
            Bitmap background = new LoadingBackground().setTempBackground(mContext, assetManager, index);
            ArrayList<TokenBean> tokens = new LoadingTokens().setTmpTokens(mContext, assetManager, index);
            try {
                // A failure loading the verse text does not stop the page load.
                new LoadingQuranText().loading(context, index);
            } catch (Exception e) {
            }
            if (background != null && tokens != null && tokens.size() > 0) {
                // The position is set only when both the background and the words loaded.
                activity.cPageIndex = index;
            }
            return null;
        }

        /**
         * Reads the result from TempDataBase rather than the values loaded in doInBackground; no
         * words leads to goToFirstPage.
         */
        @Override
        protected void onPostExecute(final String file_url) {
            Log.e("###DEEP", "-- onPostExecute QuranPageThread");
            Log.e("###DEEP", "-- onPostExecute QuranPageThread Update Quran Page and Tokens UI");
            ArrayList<TokenBean> tokens = TempDataBase.getTokenBeans();
            Bitmap background = TempDataBase.getBackground();
            if (tokens != null && tokens.size() > 0) {
                showPage(activity.cPageIndex, tokens, background);
            } else {
                goToFirstPage();
            }
            // Dismissed only while the screen is alive; a dialog already detached from its window
            // is ignored.
            if (mContext != null && pDialog != null && pDialog.isShowing() && !activity.isFinishing())
                try {
                    pDialog.dismiss();
                } catch (final IllegalArgumentException e) {
                }
        }

        /**
         * A cancelled load, such as one replaced by changePage, only closes its dialog.
         */
        @Override
        protected void onCancelled() {
            if (mContext != null && pDialog != null && pDialog.isShowing() && !activity.isFinishing())
                try {
                    pDialog.dismiss();
                } catch (final IllegalArgumentException e) {
                }
            super.onCancelled();
        }
    }
}
