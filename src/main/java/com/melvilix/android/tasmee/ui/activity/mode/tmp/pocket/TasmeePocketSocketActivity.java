/*
 * Shows a Quran page as positioned word images over a background bitmap and checks the user's
 * recitation of it with a speech recognizer. A page load runs changePage, then QuranPageThread
 * (fills TempDataBase off the UI thread), then showPage (one view per word, up to three surah
 * segments), then zoomInScale. The mic leads through startDownloadHMM and startService to the
 * Recognizer callbacks. Partial results reach fixPartialResult, which diffs them against the words
 * from getVerses, recolors the page and handles stalls. Fields are shared by the UI thread, worker
 * threads and callbacks, and the diff step is serialized by partialResultLock.
 */
package com.melvilix.android.tasmee.ui.activity.mode.tmp.pocket;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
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
import android.os.Looper;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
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
 * Acts as the listener for the index fragment, the screen and word touch filters, the MP3 player,
 * the sensor manager, four ask dialogs and the recognizer. Every callback from those helpers lands
 * in a method below and acts on the same shared fields. Most fields are plain flags and indexes
 * that several threads read and write without a common lock.
 */
public class TasmeePocketSocketActivity extends AppCompatActivity
        implements IndexFragment.OnStopTrackingNavigatePage,
        TouchScreenFilter.TouchScreenFilterListener,
        TouchTokenFilter.OnStopTrackingVersesTouch, MP3Player.MP3PlayerListener, SensorEventListener,
        RegisterAskAlert.RegisterAskAlertListener,
        UpgradeAskAlert.UpgradeAskAlertListener,
        ShareAskAlert.ShareAskAlertListener,
        PostAskAlert.PostAskAlertListener,
        Recognizer.RecognizerListener {
    /**
     * Counts recognizer errors since the last reset. onErrorRecognizer increments it and ends the
     * session past 10, or past 3 for decoder errors. init_speechkit, resetDiffVariables, the mic
     * button and a successful retry set it back to 0.
     */
    int _errRecognizer = 0;

    private AppCompatTextView mainTitle;
    private AppCompatImageButton bookmarkBtn;
    private AppCompatImageButton tutorialBtnActionBar;
    private DrawerLayout drawerLayout;
    private RelativeLayout mainLayoutQuranPage;
    private RelativeLayout mianLayoutNavigationBarOne;
    private LinearLayoutCompat menuLayout;
    private AppCompatImageView menuBtn;
    private AppCompatImageView playBtn;
    private AppCompatTextView pageLabelTasmeeNav;
    private AppCompatTextView juzaaLabelTasmeeNav;
    private AppCompatTextView surahLableTasmeeNav;
    private IndexFragment indexFragment;
    /**
     * Holds one entry per word of the shown page, in the order the word loader returned them,
     * pairing the bean with its view and black bitmap. showPage rebuilds it. reShowPage, the diff
     * recoloring, touch tracking and the end-of-page check in fixPartialResult reuse the same
     * entries.
     */
    private ArrayList<TokenImageView> tokenImageViews;
    /**
     * Verse text rows of the current page, filtered from TempDataBase by page id in showPage.
     * getVerses splits them into the expected word list, so an empty list yields an empty
     * expectation.
     */
    private ArrayList<QuranBean> quranBeans;
    private TouchScreenFilter detector;
    private TouchTokenFilter touchTokenFilter;
    private MP3Player mPlayer;
    private WaitingDialog wDialog;
    private RecognizerTypes recognizerTypes;
    private String userId;
    private UserBean userBean = new UserBean();
    /**
     * Expected words of the selected surah and ayah range, with their said and error marks.
     * resetDiffVariables rebuilds it from the current range, Diff.diff replaces it after each
     * accepted partial result, and forceRedToken edits its entries in place.
     */
    private TokenResultDiffBean verses;
    private UpgradeAskAlert upgradeAskAlert;
    private ShareAskAlert shareAskAlert;
    private PostAskAlert postAskAlert;
    private Bundle bundle;

    private RelativeLayout mianLayoutNavigationBarTwo;
    private AppCompatImageView stopBtn;
    private AppCompatImageView resumeBtn;
    private AppCompatImageView helpBtn;

    private ArrayList<TokenBean> tokensList;
    private RelativeLayout imageTokens;
    private Bitmap quranBackground;

    /**
     * Time of the last processed partial result. fixPartialResult treats a gap over 1500 ms with
     * no progress as a stall. Start, pause, resume and the end of playback reset it so those
     * periods are not counted as silence. forceRedToken sets it to 0 so the next gap is far over
     * the limit.
     */
    private long oldTime;
    private boolean isKnocking;
    private boolean isReciterVoice;
    private boolean isAutoPageFlip;
    private boolean isAutoStartup;

    /**
     * Last page, juzaa and surah written by updateSharedPreferencesIOSurah. goToFirstPage returns
     * to them when a load fails, and treats any zero among them as there being no previous page.
     */
    private int tmpPageIndex;
    private int tmpJuzaaIndex;
    private int tmpSurahIndex;

    /**
     * Current page, surah and juzaa, plus the selected ayah and word range, where 0 means not
     * chosen. Word ranges come from search extras and only mark words to highlight. The ayah range
     * is what recognition expects.
     */
    private int cPageIndex;
    private int cSurahIndex;
    private int cJuzaaIndex;
    private int cAyahFromIndex;
    private int cAyahToIndex;
    private int cTokenFromIndex;
    private int cTokenToIndex;
    /**
     * Ayah of the most recent progress. updatefirstErrorTokenResultBean and
     * updateLatestCorrectTokenResultBean move it, and startupRecognizer restarts from it.
     * startRecognizerNextPage compares it with the ayah of the last word on the page.
     */
    private int latestAcceptedAyahFromIndex;
    private int actualAyahIndex;
    private int currentAyahIndex;
    private int selectSurahIndex;
    /**
     * First surah on the page (or the preselected one) and the ayah span it covers there. Worked
     * out while showPage walks the words, and 0 until found.
     */
    private int autoSurahIndex;
    private int autoAyahFromIndex;
    private int autoAyahToIndex;
    private boolean isMp3Pause;
    private boolean isNextPage;
    private int totalFinalResultCount;
    private String totalFinalResult;
    private int duration;
    private String reciterId;
    private boolean showVerse;
    /**
     * Second surah segment on the page, the one reading moves to when the first is finished. All
     * three stay 0 when the page holds a single surah.
     */
    private int nextAyahFromIndex;
    private int nextAyahToIndex;
    private int nextSurahIndex;
    private boolean isLandscape;
    private boolean isLoadingPage;
    private boolean isMp3Plying;
    private boolean isPrepareMp3Plying;
    private boolean isRecognizing;
    private boolean isPauseRecognizing;
    /**
     * Count of expected words already accepted. It is taken from Diff after each diffed result and
     * raised by forced-red words. tmpLatestResultIndex keeps the value at the last progress, so an
     * unchanged count can be detected as a stall.
     */
    private int latestResultIndex;
    private int firstResult;

    private Typeface mFont;
    private int countResult;
    private int countStop;
    /**
     * Stalls allowed before the first pending word is forced red. With 1, the first stall over
     * 1500 ms both prepares the reciter clip and marks the word red in the same pass. The
     * shake-only branch in fixPartialResult is reached only with larger values.
     */
    private int shakeAllowCount = 1;

    /**
     * Static copies of the application context and resources, set in onCreate. onResume, the page
     * loader and the message helpers read them, so they must not be used before onCreate has run.
     */
    private static Resources resources;
    private static Context context;

    /**
     * Self reference set in onCreate; the inner runnables and threads reach the shared fields
     * through it.
     */
    private TasmeePocketSocketActivity activity;
    private boolean timeOutNotRespondingRunning;
    private boolean isInitialRecognizer;
    private int tmpLatestResultIndex;
    /**
     * The single page load in flight. changePage cancels the previous one before starting another.
     */
    private QuranPageThread quranPageThread;

    /**
     * Set by forceStop and cleared by StartRecognizer once a new session runs. Many callbacks and
     * worker threads return early while it is true, which keeps late recognizer and player events
     * from acting after a stop.
     */
    private boolean isForceStop;
    private CountDownTimer timeOutRecitationDuration;
    private boolean isPausePlayer;
    private int countRepeatResult;
    /**
     * Recognizer that last reported start. stopService, pauseService and resumeService act on it,
     * and the pause, resume and stop callbacks are ignored while it is null.
     */
    private Recognizer currentRecognizerObj;
    private Vibrator vibrator;
    private boolean isSensor;
    private int nextNAyahFromIndex;
    private int nextNAyahToIndex;
    private int nextNSurahIndex;
    /**
     * Stalls counted for the current pending word. It is compared with shakeAllowCount and cleared
     * on progress or after a forced red.
     */
    private int countFailLatestResultIndex;
    /**
     * Consecutive blank partial results. PartialRecognizer restarts the session when it passes 6
     * while the screen is busy.
     */
    private int pocketErrorCount;

    /**
     * Time of the last recognizer start or resume, read only by the log line in onPartialResult.
     */
    private long tmpTimeToSkipResult;
    private boolean isDisableButton;

    private boolean isLastItem;
    /**
     * First expected word not yet said. A shake shows its text, and the reciter clip is prepared
     * from it.
     */
    private TokenResultBean firstErrorTokenResultBean;
    /**
     * Last expected word already said. startRecognizerNextPage reads its surah and ayah to decide
     * where reading continues, and forceStop does not clear it.
     */
    private TokenResultBean latestCorrectTokenResultBean;

    /**
     * Silence timer, restarted on every partial result by BeginningOfSpeech. If it runs out,
     * forceRedToken marks the pending word.
     */
    private CountDownTimer timeOutNotResponding;
    private CountDownTimer timeOutFinalResult;
    /**
     * Held by each fixPartialResult thread so partial results are diffed one at a time. Java
     * monitors are not fair, so the order among waiting threads is not guaranteed.
     */
    private final Object partialResultLock = new Object();
    /**
     * Redraws the page when the device is unlocked (ACTION_USER_PRESENT). It is registered only at
     * the end of onResume, after the permission check passes.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                refreshUI();
            }
        }
    };

    /**
     * Static so the permission outcome survives a recreated activity. isNeverAsk together with
     * neverAskPermission makes the next onResume open the settings dialog. isPermissionDenied
     * makes it skip one request, so a denial is not met by an immediate new prompt.
     */
    private static boolean isNeverAsk;
    private static String neverAskPermission = "";
    private static boolean isPermissionDenied = false;
    private static AlertDialog goToSettingsAlert;
    /**
     * Mode id used as the key for every saved page, surah, juzaa and bookmark value, keeping this
     * screen's position apart from other modes.
     */
    private int activityMoedId = SysConstants.ACTIVITY_TASMEE_POCKET_SOCKET_MODE_ID;

    @Override
    protected void onStart() {
        Log.e("###POCKET", "-onStart");
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        Log.e("###POCKET", "-onBackPressed");
        // Stops recognition and playback before the default back handling finishes the activity.
        forceStop();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        Log.e("###POCKET", "-onDestroy");
        // Ends any session first, so no recognizer or player work continues into teardown.
        forceStop();

        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver was never
            // registered. That happens when onResume returned early on missing permissions, and
            // the catch keeps onDestroy going.
            if (mReceiver != null)
                unregisterReceiver(mReceiver);

        } catch (RuntimeException e) {

        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        Log.e("###POCKET", "-onStop");
        // A session ends as soon as the screen stops being visible, and coming back needs a new
        // press of the mic button.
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
        // When the change is delivered here instead of recreating the activity, the page is
        // rebuilt for the new size and locale.
        refreshUI();
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // Keeps only uiMode from the requested override and copies every other value from the base
        // context. attachBaseContext already wrapped that context with the saved locale, so the
        // override cannot reset the locale.
        if (overrideConfiguration != null) {
            int uiMode = overrideConfiguration.uiMode;
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The saved locale is applied before super.attachBaseContext, so every resource this
        // activity looks up uses it. MultiDex.install runs afterwards on the wrapped context.
        final LocaleUI wrapper = new LocaleUI(base);
        final Context localeLangContextWrapper =
                wrapper.UpdateConfigurationResources(base,
                        new SharedPreferencesIO(base).getLatestLocale());
        super.attachBaseContext(localeLangContextWrapper);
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
        {
            // Reapplies the saved locale to the static application context and refreshes the
            // static resources. A language change made on another screen therefore shows when
            // returning here.
            final LocaleUI wrapper = new LocaleUI(context);
            wrapper.UpdateConfigurationResources(context, new SharedPreferencesIO(context).getLatestLocale());
            new LocaleUI(context).UpdateTmps(context, resources);
        }

        // Refreshes fonts, user, reciter and layout direction. It needs the views found by
        // initialComponents, which onCreate has already run.
        reLoadPage();

        // On API 23 and up, any missing permission from APP_FULL_PERMISSIONS stops onResume before
        // the receiver is registered. A permanent denial opens the settings dialog once, and a
        // plain denial is let through once without asking. Otherwise the missing permissions are
        // requested with code 123.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionUtils pu = new PermissionUtils();
            String[] permissions = pu.hasPermissions(activity, SysConstants.APP_FULL_PERMISSIONS);
            if (permissions != null && permissions.length > 0) {
                Log.e("###LOGO", "deniedPermissions: " + permissions.toString());
                if (isNeverAsk && !TextUtils.isEmpty(neverAskPermission)) {
                    isNeverAsk = false;
                    new PermissionUtils();
                    goToSettingsAlert = PermissionUtils.goToSettings(activity, goToSettingsAlert, neverAskPermission);
                    neverAskPermission = "";
                } else if (isPermissionDenied) {
                    isPermissionDenied = false;
                } else {
                    // The answer arrives in onRequestPermissionsResult, which sets the flags
                    // checked above for the next onResume.
                    this.requestPermissions(permissions, 123);
                }
                super.onResume();
                return;
            }
        }


        super.onResume();

        // Reached only when every permission is granted, or on API levels below 23.
        registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Classifies each returned permission, but only when no permanent denial is already
        // pending. A true shouldShowRequestPermissionRationale means a plain denial. A false
        // rationale with the permission still missing is recorded as permanent and ends the loop.
        // A false rationale with the permission held counts as granted and resets the recognizer
        // error counter.
        Log.e("###LOGO", "--onRequestPermissionsResult requestCode: " + requestCode + "  permissions: " + permissions.toString() + "  grantResults: " + grantResults.toString());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!isNeverAsk && TextUtils.isEmpty(neverAskPermission)) {
                for (String permission : permissions) {
                    boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
                    if (showRationale) {
                        isPermissionDenied = true;
                        Log.e("###LOGO", "denied::: " + permission);
                    } else {
                        if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                            // user denied flagging NEVER ASK AGAIN
                            isNeverAsk = true;
                            neverAskPermission = permission;
                            Log.e("###LOGO", "set to never ask again::: " + permission);
                            break;
                        } else {
                            // user allowed
                            Log.e("###LOGO", "allowed::: " + permission);
                            // init_speechkit only zeroes _errRecognizer, and it runs once for each
                            // granted permission in the loop.
                            init_speechkit();
                        }
                    }
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Reapplies font, saved values and layout direction. It is called from onResume and refreshUI,
     * so it reads everything fresh from preferences and touches no page content.
     */
    private void reLoadPage() {
        reLoadFont();
        reLoadValues();
        reLoadUI();
    }

    /**
     * An RTL locale gets the Arabic font for the title and the surah and juzaa labels. The page
     * number label always uses the English font with a US text locale, so page numbers render the
     * same in every language.
     */
    private void reLoadFont() {
        SharedPreferencesIO sp = new SharedPreferencesIO(context);
        if (SysConstants.isRTLLocat(sp.getLatestLocale())) {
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

    /**
     * Reloads the signed-in user and the reciter id from preferences, since either may change
     * while this screen is in the background.
     */
    private void reLoadValues() {
        activity.userBean = new SharedPreferencesIO(context).getUserInfo();
        activity.reciterId = new SharedPreferencesIO(context).getReciterId();

        if (mainTitle != null) {
            mainTitle.setText(resources.getString(R.string.tasmee_pocket));
        }
    }

    /**
     * Mirrors the drawer and both bottom bars for RTL locales. It also swaps the bookmark and
     * tutorial buttons between the left and right of the status bar, following the reading
     * direction.
     */
    private void reLoadUI() {
        SharedPreferencesIO sp = new SharedPreferencesIO(context);
        if (SysConstants.isRTLLocat(sp.getLatestLocale())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                drawerLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                mianLayoutNavigationBarOne.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                mianLayoutNavigationBarTwo.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

            ((FrameLayout.LayoutParams) bookmarkBtn.getLayoutParams()).gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            ((FrameLayout.LayoutParams) tutorialBtnActionBar.getLayoutParams()).gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                drawerLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                mianLayoutNavigationBarOne.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                mianLayoutNavigationBarTwo.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);


            ((FrameLayout.LayoutParams) bookmarkBtn.getLayoutParams()).gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            ((FrameLayout.LayoutParams) tutorialBtnActionBar.getLayoutParams()).gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        }
    }


    /**
     * Redraws the page after an unlock or a configuration change. The work is posted to
     * drawerLayout and then to mainLayoutQuranPage, so it runs behind what is already queued on
     * the UI thread. If a load is still running it restarts it with changePage. Otherwise it
     * rebuilds from the words and background cached in TempDataBase.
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
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                                    mainLayoutQuranPage.setBackground(null);
                                else
                                    mainLayoutQuranPage.setBackgroundDrawable(null);
                                mainLayoutQuranPage.invalidate();
                            }

                            // Load Resources
                            new LocaleUI(context).UpdateConfigurationResources(context, new SharedPreferencesIO(context).getLatestLocale());
                            new LocaleUI(context).UpdateTmps(context, resources);

                            reLoadPage();

                            if (activity.isLoadingPage) {
                                changePage(activity.cPageIndex);
                            } else {
                                // reShowPage reuses tokenImageViews from the last showPage, so
                                // word colors and visibility set during recitation survive the
                                // redraw.
                                ArrayList<TokenBean> tokenBeans = TempDataBase.getTokenBeans();
                                final Bitmap background = TempDataBase.getBackground();
                                if (tokenBeans != null && tokenBeans.size() > 0) {
                                    // 1- Show Quran page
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
        // The thread policy is set before anything else runs. setContentView must come before
        // initialComponents, and the static context and resources must be set before it too,
        // because initialComponents reads them.
        new ThreadPolicyAndVM().setThreadPolicyAndVM();// <strictMode>
        Log.e("###POCKET", "-onCreate");
        super.onCreate(savedInstanceState);
        new AppScreen().fullScreen(this);
        setContentView(R.layout.activity_mode_tasmee);
        AppEventsLogger.activateApp(this.getApplication());
        FacebookSdk.setAutoLogAppEventsEnabled(true);


        this.activity = this;
        this.context = getApplicationContext();
        this.resources = getResources();
        this.bundle = getIntent().getExtras();

        mFont = Typeface.createFromAsset(getAssets(), SysConstants.FONT_ARABIC);

        // Analytics
        new AppAnalytics().sendCurrentScreen(activity, context, "Tasmee.Pocket.SCREEN");

        // The stored mushaf resolution becomes a global setting. The "570" and "750" branches in
        // the layout code below depend on it.
        SysConstants.QURAN_SIZE = new SharedPreferencesIO(context).getHighResolutionMushaf();

        // Init UI components
        initialComponents();

        // Set actions
        setActions();
    }


    /**
     * Finds the views, builds the helpers and reads the launch extras to decide the first page,
     * then starts loading it. An unknown calling screen, an unknown action type or missing extras
     * send the user back through GOTO.logo.
     */
    private void initialComponents() {
        // Activity components
        FrameLayout statusBarTasmeeActivity = (FrameLayout) findViewById(R.id.statusBarTasmeeActivity);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            statusBarTasmeeActivity.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.gradient_upper_bar_brown));
        } else {
            statusBarTasmeeActivity.setBackground(ContextCompat.getDrawable(context, R.drawable.gradient_upper_bar_brown));
        }
        {
            // Status Bar
            // statusBarTasmeeActivity components
            mainTitle = (AppCompatTextView) findViewById(R.id.titleStatusBar2);

            bookmarkBtn = (AppCompatImageButton) findViewById(R.id.btn1StatusBar2);
            tutorialBtnActionBar = (AppCompatImageButton) findViewById(R.id.btn2StatusBar2);

            // Slide menu
            drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayoutTasmeeActivity);

            // Main View
            mainLayoutQuranPage = (RelativeLayout) findViewById(R.id.mainLayoutQuranPageInclude);

            // Hide Help Btn
            tutorialBtnActionBar.setVisibility(View.GONE);
        }

        {
            // Nav Bar
            // Nav bar One
            mianLayoutNavigationBarOne = (RelativeLayout) findViewById(R.id.navigationBarOneTasmeeActivity);
            // downBarRecitationActivity components
            menuLayout = (LinearLayoutCompat) findViewById(R.id.menuLayoutTasmeeNavigationBarInclude);
            menuBtn = (AppCompatImageView) findViewById(R.id.menuBtnTasmeeNavigationBarInclude);
            playBtn = (AppCompatImageView) findViewById(R.id.micBtnTasmeeNavigationBarInclude);
            pageLabelTasmeeNav = (AppCompatTextView) findViewById(R.id.pageLabelTasmeeNavigationBarInclude);
            juzaaLabelTasmeeNav = (AppCompatTextView) findViewById(R.id.juzaaLabelTasmeeNavigationBarInclude);
            surahLableTasmeeNav = (AppCompatTextView) findViewById(R.id.surahLableTasmeeNavigationBarInclude);

            // Nav bar Two
            mianLayoutNavigationBarTwo = (RelativeLayout) findViewById(R.id.navigationBarTwoTasmeeActivity);
            stopBtn = (AppCompatImageView) findViewById(R.id.stopBtnTasmeeNavigationBarInclude);
            resumeBtn = (AppCompatImageView) findViewById(R.id.resumeBtnTasmeeNavigationBarInclude);
            helpBtn = (AppCompatImageView) findViewById(R.id.helpBtnTasmeeNavigationBarInclude);
        }

        // Hide bars
        showBarDownOne();

        // Set Font
        mainTitle.setTypeface(mFont);

        // Set values
        mainTitle.setText(resources.getString(R.string.tasmee_pocket));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            pageLabelTasmeeNav.setTextLocale(Locale.US);
        }
        pageLabelTasmeeNav.setTypeface(Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ENGLISH));
        juzaaLabelTasmeeNav.setTypeface(mFont);
        surahLableTasmeeNav.setTypeface(mFont);

        // Swipes cannot open the index drawer. drawerMenu opens it when one of the bottom-bar
        // controls is pressed.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        bookmarkBtn.setImageResource(R.mipmap.ic_bookmark_green);


        // Init Navigation Fragment
        initialNavigateFragment();

        // Init touchTokenFilter Detector
        detector = new TouchScreenFilter(this, this);

        // Init touchTokenFilter
        touchTokenFilter = new TouchTokenFilter(activity);

        // Init Player
        mPlayer = new MP3Player(this.activity);

        // Init Waiting Dialog
        wDialog = new WaitingDialog(this, resources);

        // Init RecognizerTypes
        recognizerTypes = new RecognizerTypes();
        // Continuous mode reaches every recognizer through startService.
        recognizerTypes.setContinuous(true);

        // Init vibrator
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        // Init upgradeAskAlert Alert
        upgradeAskAlert = new UpgradeAskAlert(this);

        // Init shareAskAlert Alert
        shareAskAlert = new ShareAskAlert(this.activity);

        // Init postAskAlert Alert
        postAskAlert = new PostAskAlert(this.activity);


        // Init light bulb
        lightBulbBtnVisibility(false);

        // Init knocking and reciter voice
        activity.isKnocking = new SharedPreferencesIO(context).isKnockingTasmee();
        activity.isReciterVoice = new SharedPreferencesIO(context).isReciterVoiceTasmee();
        // Overrides the saved preference. The reciter playback in applayInitMp3, applayPlayMp3 and
        // PauseRecognizer, and the clip wait in startRecognizerNextPage, stay off on this screen.
        activity.isReciterVoice = false;// Fixed

        // Init Auto next ayah
        activity.isAutoPageFlip = new SharedPreferencesIO(context).isAutoPageFlipTasmee();
        // Get an instance of the SensorManager
        sensorMan = (SensorManager) getSystemService(SENSOR_SERVICE);
        accelerometer = sensorMan.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mAccel = 0.00f;
        mAccelCurrent = SensorManager.GRAVITY_EARTH;
        mAccelLast = SensorManager.GRAVITY_EARTH;


        Log.e("###POCKET", "-Get SharedPreferencesIO_TMP");
        // The calling screen and action type decide the start position. Normal and register
        // launches reuse the last saved position for this mode, and bookmark launches use the
        // saved bookmark. Search launches take page, surah, ayah and word range from the extras,
        // and cloud launches take only the page.
        if (bundle != null) {
            int activityNumber = bundle.getInt(SysConstants.EXTRA_ACTIVITY_NUMBER);
            int actionType = bundle.getInt(SysConstants.EXTRA_ACTION_TYPE);

            if (activityNumber != SysConstants.ACTIVITY_MODE_ID && activityNumber != SysConstants.ACTIVITY_REGISTER_ID && activityNumber != SysConstants.ACTIVITY_SEARCH_MODE_ID && activityNumber != SysConstants.ACTIVITY_TASMEE_POCKET_OFFLINE_MODE_ID) {
                new GOTO().logo(activity, context);
            }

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
                // The mic stays disabled while search words are highlighted. When a word range is
                // present, colorizeSearchToknesList enables it about 8 seconds after the page is
                // shown (2 s plus 6 s).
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

        Log.e("###POCKET", "-Get pageIndex: " + cPageIndex + " surahIndex: " + cSurahIndex + " juzaaIndex: " + cJuzaaIndex);
        // Cleared so showPage works out the first surah segment from the loaded words.
        activity.autoSurahIndex = 0;
        activity.autoAyahFromIndex = 0;
        activity.autoAyahToIndex = 0;

        // Labels stay empty until updateSharedPreferencesIOSurah fills them after the page is
        // shown.
        pageLabelTasmeeNav.setText("");
        juzaaLabelTasmeeNav.setText("");
        surahLableTasmeeNav.setText("");


        // View
        updateNavigateFragmentIndex(activity.cPageIndex, activity.cSurahIndex, activity.cJuzaaIndex);
        // Starts the asynchronous load; the page appears later through QuranPageThread and
        // showPage.
        changePage(activity.cPageIndex);
    }

    private void setActions() {
        // Set activty events
        {
            // Status Bar
            bookmarkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the bookmark only when page, juzaa and surah are all known. The same
                    // page as the saved bookmark clears it to zeros and shows the green icon. Any
                    // other page overwrites it and shows the white icon, which is also what
                    // showPage uses for a bookmarked page.
                    if (activity.cPageIndex != 0 && activity.cJuzaaIndex != 0 && activity.cSurahIndex != 0) {
                        if (activity.cPageIndex == //
                                new SharedPreferencesIO(context).getBookmarkPageIndex(activity.activityMoedId)) {
                            bookmarkBtn.setImageResource(R.mipmap.ic_bookmark_green);

                            new SharedPreferencesIO(context).setBookmarkPageIndex(0, activity.activityMoedId);
                            new SharedPreferencesIO(context).setBookmarkJuzaaIndex(0, activity.activityMoedId);
                            new SharedPreferencesIO(context).setBookmarkSurahIndex(0, activity.activityMoedId);
                        } else {
                            bookmarkBtn.setImageResource(R.mipmap.ic_bookmark_white);

                            new SharedPreferencesIO(context).setBookmarkPageIndex(activity.cPageIndex, activity.activityMoedId);
                            new SharedPreferencesIO(context).setBookmarkJuzaaIndex(activity.cJuzaaIndex, activity.activityMoedId);
                            new SharedPreferencesIO(context).setBookmarkSurahIndex(activity.cSurahIndex, activity.activityMoedId);

                            // Analytics
                            new AppAnalytics().sendCurrentAction(activity, context, "Tasmee.Pocket",
                                    "Btn 'Bookmark'", "page: " + activity.cPageIndex + //
                                            " surah: " + activity.cSurahIndex);

                        }
                    }
                }
            });
            // downBarRecitationActivity
            menuLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index drawer opens only when no page load, recognition or playback is
                    // running, so the page cannot change under an active session. The same guard
                    // sits on all five of these controls.
                    if (!isRunningService())
                        drawerMenu();
                }
            });
            menuBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isRunningService())
                        drawerMenu();
                }
            });
            pageLabelTasmeeNav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isRunningService())
                        drawerMenu();
                }
            });
            juzaaLabelTasmeeNav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isRunningService())
                        drawerMenu();
                }
            });
            surahLableTasmeeNav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isRunningService())
                        drawerMenu();
                }
            });
            playBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("@playBtn", "setOnClickListener");
                    Log.e("@setOnClickListener", "Play & stop  isForceStop: " + isForceStop + "   isRecognizing: " + isRecognizing + "  isMp3Plying: " + isMp3Plying + "  isPauseRecognizing: " + isPauseRecognizing);
                    // When idle, it clears the stop flag and error count, runs forceStop to reset
                    // state, then starts a session. forceStop sets isForceStop again, so it stays
                    // true until onStartRecognizer reaches StartRecognizer. When busy, it runs
                    // saveCloudResult and forceStop, and locks the button for 3 seconds so a quick
                    // second press cannot start a session while the old one winds down.
                    if (!isRunningService()) {
                        activity.isForceStop = false;
                        activity._errRecognizer = 0;
                        forceStop();
                        startDownloadHMM();
                    } else {
                        playBtn.setEnabled(false);
                        playBtn.setClickable(false);

                        saveCloudResult();
                        forceStop();

                        playBtn.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                playBtn.setEnabled(true);
                                playBtn.setClickable(true);
                            }
                        }, 3000L);
                    }
                }
            });


            // Nav Bar Two
            stopBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("@stopBtn", "setOnClickListener");
                    // Locks the mic for 3 seconds, as the mic handler does, before ending the
                    // session.
                    playBtn.setEnabled(false);
                    playBtn.setClickable(false);

                    playBtn.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playBtn.setEnabled(true);
                            playBtn.setClickable(true);
                        }
                    }, 3000L);

                    // A latestResultIndex above 3 means at least four expected words were accepted
                    // in this session. Only then, and only if the user has not turned it off, is
                    // the post prompt offered.
                    if (activity.latestResultIndex > 3 && // show facebook post when user readed more 4 token
                            !(new SharedPreferencesIO(context).isDoNotShowPostFacebook())) {
                        postAskAlert.show(activity, resources,
                                resources.getString(R.string.share_with_friends), true);
                    }
                    // forceStop resets latestResultIndex, so it comes after the test above.
                    forceStop();
                }
            });
            resumeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Four cases, tried in order. A playing, unpaused reciter clip pauses both
                    // clip and recognizer. A paused clip resumes only the clip, and onMp3EndPlayer
                    // later resumes recognition. A paused recognizer resumes, and anything else
                    // pauses the recognizer. resumeBtnSetIcon(true) shows the pause icon, false
                    // the resume icon.
                    if (mPlayer != null && activity.isMp3Plying && !activity.isMp3Pause) { // Pause
                        mPlayer.pause();
                        resumeBtnSetIcon(false);

                        pauseService();
                    } else if (mPlayer != null && activity.isMp3Pause) { // Resume
                        mPlayer.resume();
                        resumeBtnSetIcon(true);

                    } else if (activity.isPauseRecognizing) {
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
                public void onClick(View v) {
                    Log.e("@", "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF");
                    // Treats the current moment as a finished stall and forces the pending word
                    // red through forceRedToken().
                    forceRedToken();
                }
            });
        }
    }

    /**
     * True while a page loads, the recognizer runs or is paused, or a reciter clip plays. The
     * menu, swipe, mic and blank-result handlers use it to tell idle from busy.
     */
    public boolean isRunningService() {
        return activity.isLoadingPage || // Loading page
                activity.isRecognizing || // Recognizer on
                activity.isMp3Plying || // Volume on
                activity.isPauseRecognizing;// Recognizer pause
    }

    /**
     * Posted to mainLayoutQuranPage so worker threads can call it. The text view lookup assumes
     * the default toast layout. If the view is missing or of another type, the exception is
     * swallowed and the toast shows unstyled.
     */
    public void showMsg(final String msg, final boolean isLongDuration) {
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                int toastDuration = Toast.LENGTH_SHORT;
                if (isLongDuration)
                    toastDuration = Toast.LENGTH_LONG;
                Toast toast = Toast.makeText(context, msg, toastDuration);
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
     * Works like a short showMsg with red text. The shake helpers use it to show the word expected
     * next or the last word said.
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
     * Shows the accumulated partial results at the top of the screen. A thread then refreshes the
     * toast text on the UI thread and reshows it once a second for as long as isInitialRecognizer
     * stays true. The thread prepares a looper because Toast.show needs one, and Looper.loop then
     * blocks it until that looper quits.
     */
    public void showResultMsg() {
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {

                final Toast toast = Toast.makeText(context, activity.totalFinalResult, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                try {
                    final LinearLayout toastLayout = (LinearLayout) toast.getView();
                    final TextView toastTV = (TextView) toastLayout.getChildAt(0);
                    toastTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.xlarge_font_size));
                    toastTV.setTextColor(resources.getColor(R.color.black));
                    toastLayout.setBackgroundColor(resources.getColor(R.color.transparent));

                    Thread t = new Thread() {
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
                    };
                    t.start();

                } catch (OutOfMemoryError e) {
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Toggles the index drawer on the start edge; which side is the start follows the layout
     * direction set in reLoadUI.
     */
    private void drawerMenu() {
        new AppAnalytics().sendCurrentAction(activity, context, "Tasmee.Pocket", "Btn 'Fahres'");
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    /**
     * Adds IndexFragment to its container through the framework fragment manager. It registers
     * this activity with the fragment, so page picks come back through onStopTrackingNavigatePage.
     */
    private void initialNavigateFragment() {
        getSupportFragmentManager();
        Fragment fragment;
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        fragment = new IndexFragment();
        indexFragment = (IndexFragment) fragment;
        indexFragment.setActivity(activity.activityMoedId, this);
        ft.add(R.id.mainLayoutIndexFragment, fragment);
        ft.commit();
    }

    /**
     * Does nothing when the fragment has not been created yet.
     */
    private void updateNavigateFragmentIndex(int pageIndex, int surahIndex, int juzaaIndex) {
        if (indexFragment != null)
            indexFragment.updateIndex(pageIndex, surahIndex, juzaaIndex);
    }


    /**
     * Called when a page is picked in the index. The drawer closes first. The same page and surah
     * do nothing, so a change of juzaa alone is ignored. Otherwise the ayah, word and segment
     * selections are cleared so showPage chooses the range anew, the position is saved and the
     * page loads.
     */
    @Override
    public void onStopTrackingNavigatePage(int pageIndex, int surahIndex, int juzaaIndex) {
        Log.e("###POCKET", "--onStopTrackingNavigatePage >> pageIndex: " + pageIndex + " surahIndex: " + surahIndex + " juzaaIndex: " + juzaaIndex);
        // TouchScreenFilter isTouch on Slide Menu
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        if (activity.cPageIndex == pageIndex && activity.cSurahIndex == surahIndex) {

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

            updateSharedPreferencesIOSurah(pageIndex, surahIndex, juzaaIndex);

            changePage(activity.cPageIndex);
        }
    }


    /**
     * Starts loading a page. Cancelling an unfinished earlier loader makes it run onCancelled
     * instead of onPostExecute, so a stale page cannot be drawn over the newer one. The page index
     * travels to the task as a one-element string array. THREAD_POOL_EXECUTOR lets the load run
     * beside other AsyncTasks instead of waiting behind them.
     */
    private void changePage(int pageIndex) {
        Log.e("###POCKET", "-changePage pageIndex:" + pageIndex);

        if (quranPageThread != null)
            quranPageThread.cancel(true);

        int mPort = Integer.parseInt(getResources().getString(R.string.default_server_port));

        // Only resets the recognizer error counter.
        init_speechkit();

        String[] params = {"" + pageIndex};
        quranPageThread = new QuranPageThread(TasmeePocketSocketActivity.context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            quranPageThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } else {
            quranPageThread.execute(params);
        }
    }

    /**
     * Builds the page on the UI thread from the loaded words and background. It resets the segment
     * indexes, creates a black view for each word, derives up to three surah segments and hands
     * the layout to zoomInScale. Then it selects the first segment, finds the juzaa, collects the
     * page's verse rows, saves the position, enables verse touch, highlights search words and
     * builds the expected words. The last steps depend on the range and verse rows set before
     * them.
     */
    private void showPage(final int pageIndex, final ArrayList<TokenBean> tokens, final Bitmap background) {
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                synchronized (this) {
                    // Reset data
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

                    // Remove all images List
                    tokensList = tokens;

                    if (mainLayoutQuranPage != null && mainLayoutQuranPage.getChildCount() > 0) {
                        mainLayoutQuranPage.removeAllViews();
                    }

                    mainLayoutQuranPage.invalidate();
                    mainLayoutQuranPage.refreshDrawableState();
                    mainLayoutQuranPage.requestLayout();

                    // Remove background
                    mainLayoutQuranPage.getLayoutParams().width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    mainLayoutQuranPage.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        mainLayoutQuranPage.setBackground(null);
                    } else {
                        mainLayoutQuranPage.setBackgroundDrawable(null);
                    }

                    mainLayoutQuranPage.invalidate();

                    touchTokenFilter.setTracking(false);

                    // New
                    ImageProcessing im = new ImageProcessing();
                    SoundUtil s = new SoundUtil();
                    s.pageFlip(context);


                    // Start process bitmap
                    // create a new RelativeLayout
                    RelativeLayout mainLayout = new RelativeLayout(activity);
                    activity.tokenImageViews = new ArrayList<TokenImageView>();
                    // Assumes the words arrive in reading order. The first surah met becomes the
                    // auto segment, the next new one the next segment and the one after that the
                    // nextN segment, and each segment ends at the last ayah seen for it. Example:
                    // surah 2 ayat 284 to 286 followed by surah 3 ayat 1 to 5 gives auto
                    // 2:284-286, next 3:1-5 and nextN 0.
                    for (int i = 0; i < tokens.size(); i++) {
                        TokenBean bean = tokens.get(i);

                        Bitmap tmpBitmap = im.toImage(bean.getImageData());
                        // Every word starts black, and recitation later recolors these views in
                        // place.
                        tmpBitmap = new ColorizeTokens().bitmapBlack(tmpBitmap);

                        // Mark the search tokens
                        if (bean.getSurahIndex() == activity.cSurahIndex &&//
                                (bean.getAyahIndex() == activity.cAyahFromIndex || bean.getAyahIndex() == activity.cAyahToIndex) &&//
                                (activity.cTokenFromIndex <= bean.getTokenIndex() && bean.getTokenIndex() <= activity.cTokenToIndex)) {
                            // A word is flagged as a search hit when it is in the current surah,
                            // its ayah equals one end of the ayah range, and its word index lies
                            // within the word range. Only the two end ayat are compared. Example:
                            // ayat 5 to 6 with words 2 to 4 flags words 2, 3 and 4 of both ayat.
                            bean.setSearchToken(true);
                        }


                        AppCompatImageView imageView = new AppCompatImageView(activity);
                        // The tag is surah_ayah_word, so a view can be matched back to its word.
                        imageView.setTag(bean.getSurahIndex() + "_" + bean.getAyahIndex() + "_" + bean.getTokenIndex());

                        // Fix position Top Token
                        if (i == 0 && bean.getTop() > 100) {
                            // When the first word starts more than 100 px down, an empty spacer is
                            // added at the top. The wrapping layout's bounds then begin at the
                            // page top rather than at that word, and the spacer's left offset
                            // depends on page and resolution.
                            fixPositionTopToken(tmpBitmap, mainLayout, activity.cPageIndex);
                        }
                        imageView.setImageBitmap(tmpBitmap);
                        // After a flip triggered by finished recitation, every word starts fully
                        // hidden and is revealed as it is recited. Otherwise words show at 0.99
                        // alpha. Taps set up by generateForceRedToken act only on words whose
                        // alpha is exactly 0.
                        if (activity.isNextPage) {
                            imageView.setAlpha(0.0f);
                        } else {
                            imageView.setAlpha(0.99f);
                        }

                        RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(//
                                tmpBitmap.getWidth(), tmpBitmap.getHeight());
                        relParams.leftMargin = bean.getLeft();
                        relParams.topMargin = bean.getTop();
                        mainLayout.addView(imageView, relParams);

                        // A preselected surah (from search, verse touch or the saved position)
                        // becomes the auto segment at its first word on the page. With none
                        // preselected, the first word's surah is taken. A preselected surah that
                        // does not occur on the page leaves autoSurahIndex at 0, so no next
                        // segments are found either.
                        if (activity.cSurahIndex != 0 && activity.cSurahIndex == bean.getSurahIndex() && activity.autoSurahIndex == 0) {
                            activity.cSurahIndex = bean.getSurahIndex();

                            activity.autoSurahIndex = bean.getSurahIndex();
                            activity.autoAyahFromIndex = bean.getAyahIndex();
                            activity.autoAyahToIndex = bean.getAyahIndex();
                        } else if (activity.cSurahIndex == 0 && activity.autoSurahIndex == 0) {
                            activity.cSurahIndex = bean.getSurahIndex();

                            activity.autoSurahIndex = bean.getSurahIndex();
                            activity.autoAyahFromIndex = bean.getAyahIndex();
                            activity.autoAyahToIndex = bean.getAyahIndex();
                        }

                        // Keeps moving the segment end to the latest ayah seen in that surah.
                        if (activity.autoSurahIndex != 0 && activity.autoSurahIndex == bean.getSurahIndex()) {
                            activity.autoAyahToIndex = bean.getAyahIndex();
                        }

                        // The first word from a different surah opens the next segment.
                        if (autoSurahIndex != 0 && nextSurahIndex == 0 && autoSurahIndex != bean.getSurahIndex()) {
                            nextSurahIndex = bean.getSurahIndex();
                            nextAyahFromIndex = bean.getAyahIndex();
                            nextAyahToIndex = bean.getAyahIndex();
                        }

                        if (autoSurahIndex != 0 && nextSurahIndex != 0 && nextSurahIndex == bean.getSurahIndex()) {
                            nextAyahToIndex = bean.getAyahIndex();
                        }


                        // A third distinct surah opens the nextN segment, and any fourth surah on
                        // the page is ignored.
                        if (autoSurahIndex != 0 && nextSurahIndex != 0 && //
                                autoSurahIndex != bean.getSurahIndex() && nextSurahIndex != bean.getSurahIndex() && //
                                nextNSurahIndex == 0) {
                            nextNSurahIndex = bean.getSurahIndex();
                            nextNAyahFromIndex = bean.getAyahIndex();
                            nextNAyahToIndex = bean.getAyahIndex();
                        }

                        if (autoSurahIndex != 0 && nextSurahIndex != 0 && nextNSurahIndex != 0 && nextNSurahIndex == bean.getSurahIndex()) {
                            nextNAyahToIndex = bean.getAyahIndex();
                        }


                        // Fix position ButtomToken
                        if (tokens.size() - 1 == i && ((SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && bean.getTop() < 530) //
                                || (SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && bean.getTop() < 710))) {
                            // An empty spacer follows the last word when that word ends above the
                            // bottom area (top under 530 for "570", under 710 for "750"). This
                            // keeps the wrapping layout at the full page height.
                            fixPositionButtomToken(tmpBitmap, mainLayout, activity.cPageIndex, bean);
                        }

                        // instance TokenViewParam
                        TokenImageView tokenImageView = new TokenImageView();
                        tokenImageView.setBitmap(tmpBitmap);
                        tokenImageView.setImageView(imageView);
                        tokenImageView.setTokenBean(bean);

                        // The list keeps the loaded word order, and the end-of-page check in
                        // fixPartialResult relies on its last two entries.
                        activity.tokenImageViews.add(tokenImageView);
                    }// for

                    // The hidden-start mode lasts for one page only.
                    activity.isNextPage = false;
                    activity.quranBackground = background;
                    activity.imageTokens = mainLayout;
                    activity.cPageIndex = pageIndex;
                    // zoomInScale only posts its work. It therefore runs after this block, once
                    // the range, juzaa and verse rows below are set.
                    zoomInScale();

                    // END, process bitmap
                    // mark the selected label
                    activity.cSurahIndex = activity.autoSurahIndex;
                    // Together with the line above, this makes the recitation range the first
                    // surah segment. Example: auto 2:284-286 gives surah 2, ayat 284 to 286, with
                    // 284 as the restart point.
                    activity.cAyahFromIndex = activity.autoAyahFromIndex;
                    activity.cAyahToIndex = activity.autoAyahToIndex;
                    activity.latestAcceptedAyahFromIndex = activity.cAyahFromIndex;
                    activity.selectSurahIndex = 0;

                    // Bookmark icon
                    if (cPageIndex == //
                            new SharedPreferencesIO(context).getBookmarkPageIndex(activity.activityMoedId)) {
                        bookmarkBtn.setImageResource(R.mipmap.ic_bookmark_white);
                    } else {
                        bookmarkBtn.setImageResource(R.mipmap.ic_bookmark_green);
                    }

                    // Get Juzaa index
                    if (activity.cJuzaaIndex == 0) {
                        // The juzaa is looked up from its page range only when unknown. The loop
                        // does not stop at a match, so when ranges overlap the last matching entry
                        // in the list wins.
                        ArrayList<JuzaaBean> jBeans = TempDataBase.getJuzaaBeans();
                        for (JuzaaBean juzaaBean : jBeans) {
                            if (activity.cPageIndex >= juzaaBean.getStartIndex() &&//
                                    activity.cPageIndex <= juzaaBean.getEndIndex()) {
                                activity.cJuzaaIndex = Integer.parseInt("" + juzaaBean.getJuzaaNumber());
                            }
                        }
                    }

                    // Get Quran Beans init
                    activity.quranBeans = new ArrayList<QuranBean>();
                    // Keeps only this page's verse rows, which getVerses turns into the expected
                    // words.
                    if (TempDataBase.getQuranBeans() != null && TempDataBase.getQuranBeans().size() > 0) {
                        for (QuranBean quranBean : TempDataBase.getQuranBeans()) {
                            if (quranBean.getPageId() == pageIndex) {
                                activity.quranBeans.add(quranBean);
                            }
                        }
                    }

                    // Update shared pref
                    updateSharedPreferencesIOSurah(activity.cPageIndex, activity.cSurahIndex, activity.cJuzaaIndex);

                    // Set Img Tokens on touchTokenFilter
                    touchTokenFilter.trackingTokens(activity, context,//
                            activity.tokenImageViews, true);

                    // Log
                    toPrint("0000.ShowPageDONE");

                    // Applies the search highlight after a delay; without a word range it does
                    // nothing.
                    colorizeSearchToknesList();

                    // Must follow the range selection and quranBeans above, since it builds the
                    // expected words from both.
                    resetDiffVariables();
                }
            }
        });
    }

    /**
     * Switches the background between its printed color and white according to the saved
     * preference, replacing the stored bitmap, then sets it on the page. Because it is posted, it
     * runs after the zoom pass that called it.
     */
    private void changeQuranBackground() {
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                ImageProcessing im = new ImageProcessing();

                SharedPreferencesIO sp = new SharedPreferencesIO(context);
                // Change Quran Background
                if (sp.isQuranBackgroundWhiteApp()) {
                    activity.quranBackground = im.changeColor(activity.quranBackground,//
                            ContextCompat.getColor(context, R.color.quran_background),//
                            ContextCompat.getColor(context, R.color.white));
                } else {
                    activity.quranBackground = im.changeColor(activity.quranBackground, //
                            ContextCompat.getColor(context, R.color.white),//
                            ContextCompat.getColor(context, R.color.quran_background));
                }

                // SET Background
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    BitmapDrawable bd = new BitmapDrawable(getResources(), activity.quranBackground);
                    mainLayoutQuranPage.setBackground(bd);
                } else {
                    mainLayoutQuranPage.setBackgroundDrawable(new BitmapDrawable(resources, activity.quranBackground));
                }
            }
        });
    }

    private void fixPositionButtomToken(Bitmap tmpBitmap, RelativeLayout mainLayout, int pageIndex, TokenBean tokenBean) {
        int marginTop = 0;
        // Offset of the bottom spacer below the last word, by resolution. "570" uses 175 on pages
        // 1 and 2 and 50 elsewhere, and "750" uses 230 and 62. Example: "570", page 10, last word
        // top 500 puts a spacer the size of that word at top 550.
        if (SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && (pageIndex == 1 || pageIndex == 2)) {
            marginTop = 175;
        } else if (SysConstants.get_CURRENT_QURAN_SIZE().equals("570")) {
            marginTop = 50;
        }
        if (SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && (pageIndex == 1 || pageIndex == 2)) {
            marginTop = 230;
        } else if (SysConstants.get_CURRENT_QURAN_SIZE().equals("750")) {
            marginTop = 62;
        }

        AppCompatImageView imageView = new AppCompatImageView(context);
        RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(tmpBitmap.getWidth(), tmpBitmap.getHeight());
        relParams.leftMargin = tokenBean.getLeft();
        relParams.topMargin = (tokenBean.getTop() + marginTop);
        mainLayout.addView(imageView, relParams);

    }

    /**
     * Spacer for a page whose first word sits low. Only pages 1 and 2 get a left offset: 330 or
     * 350 for "570", 430 or 465 for "750". Every other page uses 0.
     */
    private void fixPositionTopToken(Bitmap tmpBitmap, RelativeLayout mainLayout, int pageIndex) {
        int leftMargin = 0;
        if (SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && pageIndex == 1) {
            leftMargin = 330;
        }
        if (SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && pageIndex == 2) {
            leftMargin = 350;
        }
        if (SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && pageIndex == 1) {
            leftMargin = 430;
        }
        if (SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && pageIndex == 2) {
            leftMargin = 465;
        }

        AppCompatImageView imageView = new AppCompatImageView(context);

        RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(tmpBitmap.getWidth(), tmpBitmap.getHeight());
        relParams.leftMargin = leftMargin;
        relParams.topMargin = 0;
        mainLayout.addView(imageView, relParams);
    }

    /**
     * Fits the word layout to the screen. It hides the page, swaps in the new word layout and
     * background, then scales so the background's width matches the drawer and its height matches
     * the drawer minus the status and bottom bars. Both posts put it behind work already queued.
     * Setting isLoadingPage to false at the end is what ends a load for isRunningService and for
     * the wait in startRecognizerNextPage.
     */
    private void zoomInScale() {
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mainLayoutQuranPage.post(new Runnable() {
                    @Override
                    public void run() {

                        synchronized (this) {
                            // Hide MainLayout of Quran Page
                            activity.mainLayoutQuranPage.setVisibility(View.GONE);

                            if (mainLayoutQuranPage != null && mainLayoutQuranPage.getChildCount() > 0) {
                                mainLayoutQuranPage.removeAllViews();
                            }

                            // Change Quran Background
                            changeQuranBackground();

                            // Set mainLayout to mainLayoutQuranPage
                            mainLayoutQuranPage.addView(activity.imageTokens);

                            // Calculate (width,height) with zoom
                            FrameLayout statusBarTasmeeActivity = (FrameLayout) findViewById(R.id.statusBarTasmeeActivity);
                            RelativeLayout downBarRecitationActivity = (RelativeLayout) findViewById(R.id.navigationBarTasmeeActivity);
                            Log.e("###POCKET", "statusBarTasmeeActivity.getHeight: " + statusBarTasmeeActivity.getHeight());
                            Log.e("###POCKET", "navigationBarTasmeeActivity.getHeight: " + downBarRecitationActivity.getHeight());

                            drawerLayout.requestLayout();
                            mainLayoutQuranPage.requestLayout();
                            activity.imageTokens.requestLayout();


                            // Measure Screen
                            double screenShowBars = statusBarTasmeeActivity.getHeight() + downBarRecitationActivity.getHeight();
                            double screenWidth = drawerLayout.getWidth();
                            double screenHeightWithBars = drawerLayout.getHeight();

                            // A zero-sized background falls back to fixed dimensions, so the scale
                            // divisions below never divide by zero.
                            double imageDisplayWidth = activity.quranBackground.getWidth() == 0 ? //
                                    SysConstants.FIX_QURAN_BACKGROUND_WIDTH() : activity.quranBackground.getWidth();
                            double imageDisplayHeight = activity.quranBackground.getHeight() == 0 ? //
                                    SysConstants.FIX_QURAN_BACKGROUND_HEIGHT() : activity.quranBackground.getHeight();

                            int paddingVal = 0;
                            // Check if landscape screen
                            if (screenWidth > screenHeightWithBars) {
                                // In landscape the height is replaced by the height the page would
                                // have at full width. The page keeps its proportion and is taller
                                // than the screen, and paddingVal is only logged. Example: 1920 x
                                // 1080 with a 570 x 800 background gives 1920 * 800 / 570 ≈ 2695.
                                activity.isLandscape = true;

                                double tmpWidth = (screenWidth * imageDisplayHeight) / imageDisplayWidth;
                                paddingVal = (int) (tmpWidth - screenHeightWithBars) / 2;
                                screenHeightWithBars = tmpWidth;
                            } else {
                                activity.isLandscape = false;
                            }

                            double screenHeight = screenHeightWithBars - screenShowBars;

                            Log.e("###POCKET", "**********************************************************");
                            Log.e("###POCKET", "screenWidth: " + screenWidth);
                            Log.e("###POCKET", "screenHeight: " + screenHeight);
                            Log.e("###POCKET", "paddingHeight: " + paddingVal);
                            Log.e("###POCKET", "imageDisplayWidth: " + imageDisplayWidth);
                            Log.e("###POCKET", "imageDisplayHeight: " + imageDisplayHeight);

                            // Calc scaleX and scaleY
                            float scaleX = (float) (screenWidth / imageDisplayWidth);
                            // Each axis is scaled on its own. Example: portrait 1080 x 1920, bars
                            // 300, background 570 x 800 give scaleX = 1080 / 570 ≈ 1.895 and
                            // scaleY = 1620 / 800 = 2.025. The scaled size is then exactly the
                            // screen width by the space between the bars.
                            float scaleY = (float) (screenHeight / imageDisplayHeight);
                            float newImageDisplayWidth = (float) imageDisplayWidth * scaleX;
                            float newImageDisplayHeight = (float) imageDisplayHeight * scaleY;

                            Log.e("###POCKET", "newImageDisplayWidth: " + newImageDisplayWidth);
                            Log.e("###POCKET", "newImageDisplayHeight: " + newImageDisplayHeight);

                            Log.e("###POCKET", "scaleX " + (scaleX) + "=== " + newImageDisplayWidth);
                            Log.e("###POCKET", "scaleY " + (scaleY) + "=== " + newImageDisplayHeight);

                            activity.imageTokens.setScaleX(scaleX);
                            activity.imageTokens.setScaleY(scaleY);

                            // Update Width & Height
                            int w = mainLayoutQuranPage.getLayoutParams().width = (int) newImageDisplayWidth;
                            // The page container and the word layout both take the scaled size.
                            int h = mainLayoutQuranPage.getLayoutParams().height = (int) newImageDisplayHeight;
                            activity.imageTokens.getLayoutParams().width = w;
                            activity.imageTokens.getLayoutParams().height = h;

                            RelativeLayout.MarginLayoutParams marginParams = (RelativeLayout.MarginLayoutParams) activity.imageTokens.getLayoutParams();

                            mainLayoutQuranPage.setGravity(Gravity.CENTER);
                            mainLayoutQuranPage.requestLayout();

                            activity.imageTokens.setGravity(Gravity.CENTER);
                            activity.imageTokens.requestLayout();

                            // Ajustment image height
                            if (scaleX < 1 && SysConstants.get_CURRENT_QURAN_SIZE().equals("750")) {
                                // For "750" pages shrunk horizontally, the word layout is widened
                                // by a tenth of the screen width and shifted left by a quarter of
                                // that. Example: width 720 adds 72 px and moves the left margin by
                                // -18.
                                marginParams.width = (int) (marginParams.width + (screenWidth / 10.0f));
                                marginParams.leftMargin = (int) (marginParams.leftMargin - ((screenWidth / 10.0f) / 4));
                            }

                            if (scaleY < 1 && SysConstants.get_CURRENT_QURAN_SIZE().equals("750")) {
                                // For "750" pages shrunk vertically, the height grows by 1.25
                                // times the lost height. The top and bottom margins each shrink by
                                // the lost height divided by 1.45. Example: screen height 1000 at
                                // scaleY 0.8 loses 200, adding 250 to the height and about -137 to
                                // each margin.
                                marginParams.height = (int) (marginParams.height + (1.25 * (screenHeight * (1 - scaleY))));
                                marginParams.topMargin = (int) (marginParams.topMargin - (1 * ((screenHeight * (1 - scaleY)) / 1.45)));
                                marginParams.bottomMargin = (int) (marginParams.bottomMargin - (1 * ((screenHeight * (1 - scaleY)) / 1.45)));
                            }


                            activity.imageTokens.requestLayout();
                            activity.imageTokens.invalidate();
                            mainLayoutQuranPage.invalidate();

                            // Fixed new UI mainLayoutQuranPage
                            mainLayoutQuranPage.setPadding(0, 0, 0, 0);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                                mainLayoutQuranPage.setPaddingRelative(0, 0, 0, 0);

                            activity.imageTokens.setPadding(0, 0, 0, 0);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                                activity.imageTokens.setPaddingRelative(0, 0, 0, 0);

                            // Show MainLayout of Quran Page
                            activity.mainLayoutQuranPage.setVisibility(View.VISIBLE);

                            activity.imageTokens.invalidate();
                            mainLayoutQuranPage.invalidate();

                            activity.imageTokens.requestLayout();
                            mainLayoutQuranPage.requestLayout();

                            Log.e("###POCKET", "imageTokens params: (" + marginParams.leftMargin + "," + marginParams.topMargin + //
                                    "," + marginParams.rightMargin + "," + marginParams.bottomMargin + ")");


                            // Word views are enabled only once the layout is final; reZoomInScale
                            // skips this step.
                            setEnableImageViews(true);

                            // loading done
                            activity.isLoadingPage = false;
                        }// synchronized
                    }
                });
            }
        });
    }

    /**
     * Colors the search hits sienna 2 seconds after the page is shown, then enables the mic 6
     * seconds later. Both happen only when a word range exists and words are loaded.
     */
    private void colorizeSearchToknesList() {
        if (activity.cTokenFromIndex != 0 && activity.cTokenToIndex != 0) {
            if (activity.tokenImageViews != null && !activity.tokenImageViews.isEmpty()) {

                mainLayoutQuranPage.postDelayed(new Runnable() {// postDelayed
                    @Override
                    public void run() {
                        // -----------------------------
                        // mark the search tokens
                        for (TokenImageView tiv : activity.tokenImageViews) {
                            if (tiv.getTokenBean().isSearchToken()) {
                                new ColorizeTokens().bitmapSiennaEffect(tiv);
                            }
                        }

                        playBtn.postDelayed(new Runnable() {// postDelayed
                            @Override
                            public void run() {
                                playBtn.setEnabled(true);
                                playBtn.setClickable(true);
                            }// run
                        }, 6000L);// postDelayed

                    }// run
                }, 2000L);// postDelayed
            }// if
        }// if
    }

    /**
     * Rebuilds the page layout from the existing word views. The old word layout and the page
     * container are emptied first, because a view can have only one parent. Each view is then
     * added to a new layout at its saved position. The bitmap decoded here only supplies the view
     * size, and the view keeps the bitmap and alpha that recitation gave it.
     */
    private void reShowPage(final int pageIndex, final ArrayList<TokenBean> tokens, final Bitmap background) {
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                synchronized (this) {

                    // Delete old elements
                    if (imageTokens != null && imageTokens.getChildCount() > 0) {
                        imageTokens.removeAllViews();
                    }

                    imageTokens.invalidate();
                    imageTokens.refreshDrawableState();
                    imageTokens.requestLayout();

                    // Remove all images List
                    if (mainLayoutQuranPage != null && mainLayoutQuranPage.getChildCount() > 0) {
                        mainLayoutQuranPage.removeAllViews();
                    }

                    mainLayoutQuranPage.invalidate();
                    mainLayoutQuranPage.refreshDrawableState();
                    mainLayoutQuranPage.requestLayout();

                    // Remove background
                    mainLayoutQuranPage.getLayoutParams().width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    mainLayoutQuranPage.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        mainLayoutQuranPage.setBackground(null);
                    } else {
                        mainLayoutQuranPage.setBackgroundDrawable(null);
                    }

                    mainLayoutQuranPage.invalidate();

                    // -------------------------------------------------------------------------------------

                    // Start process bitmap
                    // create a new RelativeLayout
                    ImageProcessing im = new ImageProcessing();
                    RelativeLayout mainLayout = new RelativeLayout(activity);
                    for (int i = 0; i < activity.tokenImageViews.size(); i++) {
                        TokenImageView tokenImageView = activity.tokenImageViews.get(i);
                        ImageView imageView = tokenImageView.getImageView();
                        Bitmap tmpBitmap = tokenImageView.getBitmap();
                        TokenBean bean = tokenImageView.getTokenBean();

                        // Create new bitmap
                        tmpBitmap = im.toImage(bean.getImageData());

                        // Fix position Top Token
                        if (i == 0 && bean.getTop() > 100) {
                            fixPositionTopToken(tmpBitmap, mainLayout, activity.cPageIndex);
                        }

                        RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(tmpBitmap.getWidth(), tmpBitmap.getHeight());
                        relParams.leftMargin = bean.getLeft();
                        relParams.topMargin = bean.getTop();
                        // Moves the existing view into the new layout; its click listener and
                        // colors stay attached.
                        mainLayout.addView(imageView, relParams);

                        // Fix position ButtomToken
                        if (tokens.size() - 1 == i && ((SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && bean.getTop() < 530) //
                                || (SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && bean.getTop() < 710))) {
                            fixPositionButtomToken(tmpBitmap, mainLayout, activity.cPageIndex, bean);
                        }
                    }// for

                    activity.quranBackground = background;
                    activity.imageTokens = mainLayout;
                    activity.cPageIndex = pageIndex;
                    reZoomInScale();

                    // Log
                    toPrint("0000.ShowPageDONE");

                }// synchronized
            }
        });
    }

    /**
     * Same sizing as zoomInScale, used after reShowPage; it does not re-enable the word views.
     */
    private void reZoomInScale() {
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mainLayoutQuranPage.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (this) {
                            // Hide MainLayout of Quran Page
                            activity.mainLayoutQuranPage.setVisibility(View.GONE);

                            if (mainLayoutQuranPage != null && mainLayoutQuranPage.getChildCount() > 0) {
                                mainLayoutQuranPage.removeAllViews();
                            }

                            // Change Quran Background
                            changeQuranBackground();

                            // Set mainLayout to mainLayoutQuranPage
                            mainLayoutQuranPage.addView(activity.imageTokens);

                            // Calculate (width,height) with zoom
                            FrameLayout statusBarTasmeeActivity = (FrameLayout) findViewById(R.id.statusBarTasmeeActivity);
                            RelativeLayout downBarRecitationActivity = (RelativeLayout) findViewById(R.id.navigationBarTasmeeActivity);
                            Log.e("###POCKET", "statusBarTasmeeActivity.getHeight: " + statusBarTasmeeActivity.getHeight());
                            Log.e("###POCKET", "downBarRecitationActivity.getHeight: " + downBarRecitationActivity.getHeight());

                            drawerLayout.requestLayout();
                            mainLayoutQuranPage.requestLayout();
                            activity.imageTokens.requestLayout();

                            // Measure Screen
                            double screenShowBars = statusBarTasmeeActivity.getHeight() + downBarRecitationActivity.getHeight();
                            double screenWidth = drawerLayout.getWidth();
                            double screenHeightWithBars = drawerLayout.getHeight();

                            double imageDisplayWidth = activity.quranBackground.getWidth() == 0 ? //
                                    SysConstants.FIX_QURAN_BACKGROUND_WIDTH() : activity.quranBackground.getWidth();
                            double imageDisplayHeight = activity.quranBackground.getHeight() == 0 ? //
                                    SysConstants.FIX_QURAN_BACKGROUND_HEIGHT() : activity.quranBackground.getHeight();

                            int paddingVal = 0;
                            // Check if landscape screen
                            if (screenWidth > screenHeightWithBars) {
                                activity.isLandscape = true;

                                double tmpWidth = (screenWidth * imageDisplayHeight) / imageDisplayWidth;
                                paddingVal = (int) (tmpWidth - screenHeightWithBars) / 2;
                                screenHeightWithBars = tmpWidth;
                            } else {
                                activity.isLandscape = false;
                            }

                            double screenHeight = screenHeightWithBars - screenShowBars;

                            Log.e("###POCKET", "**********************************************************");
                            Log.e("###POCKET", "screenWidth: " + screenWidth);
                            Log.e("###POCKET", "screenHeight: " + screenHeight);
                            Log.e("###POCKET", "paddingHeight: " + paddingVal);
                            Log.e("###POCKET", "imageDisplayWidth: " + imageDisplayWidth);
                            Log.e("###POCKET", "imageDisplayHeight: " + imageDisplayHeight);

                            // Calc scaleX and scaleY
                            float scaleX = (float) (screenWidth / imageDisplayWidth);
                            float scaleY = (float) (screenHeight / imageDisplayHeight);
                            float newImageDisplayWidth = (float) imageDisplayWidth * scaleX;
                            float newImageDisplayHeight = (float) imageDisplayHeight * scaleY;

                            Log.e("###POCKET", "newImageDisplayWidth: " + newImageDisplayWidth);
                            Log.e("###POCKET", "newImageDisplayHeight: " + newImageDisplayHeight);

                            Log.e("###POCKET", "scaleX " + (scaleX) + "=== " + newImageDisplayWidth);
                            Log.e("###POCKET", "scaleY " + (scaleY) + "=== " + newImageDisplayHeight);

                            activity.imageTokens.setScaleX(scaleX);
                            activity.imageTokens.setScaleY(scaleY);

                            // Update Width & Height
                            int w = mainLayoutQuranPage.getLayoutParams().width = (int) newImageDisplayWidth;
                            int h = mainLayoutQuranPage.getLayoutParams().height = (int) newImageDisplayHeight;
                            activity.imageTokens.getLayoutParams().width = w;
                            activity.imageTokens.getLayoutParams().height = h;

                            RelativeLayout.MarginLayoutParams marginParams = (RelativeLayout.MarginLayoutParams) activity.imageTokens.getLayoutParams();

                            mainLayoutQuranPage.setGravity(Gravity.CENTER);
                            mainLayoutQuranPage.requestLayout();

                            activity.imageTokens.setGravity(Gravity.CENTER);
                            activity.imageTokens.requestLayout();


                            // Ajustment image height
                            if (scaleX < 1 && SysConstants.get_CURRENT_QURAN_SIZE().equals("750")) {
                                marginParams.width = (int) (marginParams.width + (screenWidth / 10.0f));
                                marginParams.leftMargin = (int) (marginParams.leftMargin - ((screenWidth / 10.0f) / 4));
                            }


                            if (scaleY < 1 && SysConstants.get_CURRENT_QURAN_SIZE().equals("750")) {
                                marginParams.height = (int) (marginParams.height + (1.25 * (screenHeight * (1 - scaleY))));
                                marginParams.topMargin = (int) (marginParams.topMargin - (1 * ((screenHeight * (1 - scaleY)) / 1.45)));
                                marginParams.bottomMargin = (int) (marginParams.bottomMargin - (1 * ((screenHeight * (1 - scaleY)) / 1.45)));
                            }

                            activity.imageTokens.requestLayout();
                            activity.imageTokens.invalidate();
                            mainLayoutQuranPage.invalidate();

                            // Fixed new UI mainLayoutQuranPage
                            mainLayoutQuranPage.setPadding(0, 0, 0, 0);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                                mainLayoutQuranPage.setPaddingRelative(0, 0, 0, 0);

                            activity.imageTokens.setPadding(0, 0, 0, 0);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                                activity.imageTokens.setPaddingRelative(0, 0, 0, 0);

                            // Show MainLayout of Quran Page
                            activity.mainLayoutQuranPage.setVisibility(View.VISIBLE);

                            activity.imageTokens.invalidate();
                            mainLayoutQuranPage.invalidate();

                            activity.imageTokens.requestLayout();
                            mainLayoutQuranPage.requestLayout();

                            // loading done
                            activity.isLoadingPage = false;
                        }// synchronized
                    }
                });
            }
        });
    }


    /**
     * Enables or disables every word view on the UI thread, touching only views whose state
     * differs.
     */
    private synchronized void setEnableImageViews(final boolean isEnabled) {
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                synchronized (activity) {

                    // disable touch tokens
                    if (activity.tokenImageViews != null && activity.tokenImageViews.size() > 0) {
                        for (TokenImageView w : tokenImageViews) {
                            if (w.getImageView().isEnabled() != isEnabled)
                                w.getImageView().setEnabled(isEnabled);
                        }
                    }

                }// synchronized
            }
        });
    }

    /**
     * Saves the position for this mode and updates the page, juzaa and surah labels. It also
     * remembers the values for goToFirstPage and moves the index fragment to them. It sets view
     * text, so it needs the UI thread.
     */
    private void updateSharedPreferencesIOSurah(int pageIndex, int surahIndex, int juzaaIndex) {
        Log.e("###POCKET", "SET --SharedPreferencesIO_TMP >> pageIndex: " + pageIndex + " surahIndex: " + surahIndex + " juzaaIndex: " + juzaaIndex);
        new SharedPreferencesIO(context).setPageIndex(pageIndex, activity.activityMoedId);
        new SharedPreferencesIO(context).setSurahIndex(surahIndex, activity.activityMoedId);
        new SharedPreferencesIO(context).setJuzaaIndex(juzaaIndex, activity.activityMoedId);

        pageLabelTasmeeNav.setText(String.valueOf(pageIndex));
        String juzaaName = new JuzaaTranslate().getJuzaaName(juzaaIndex, "", resources);
        juzaaLabelTasmeeNav.setText("" + juzaaName);
        String soraName = new SurahTranslate().getSurahName(surahIndex, "", resources);
        surahLableTasmeeNav.setText("" + soraName);

        activity.tmpPageIndex = pageIndex;
        activity.tmpJuzaaIndex = juzaaIndex;
        activity.tmpSurahIndex = surahIndex;

        updateNavigateFragmentIndex(pageIndex, surahIndex, juzaaIndex);
    }

    /**
     * Runs when a load produced no words. It shows the connection error and returns to the last
     * shown position when all three remembered values are set, or to page 1, surah 1, juzaa 1
     * otherwise. Only the first case keeps the current display and just ends the loading state.
     * The second loads page 1.
     */
    private void goToFirstPage() {
        new ErrorAlert().show(activity, resources, resources.getString(R.string.interent_error_body_value));
        // Load first curst page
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
     * Swipes are detected only while the drawer is closed and the second bottom bar, shown during
     * recitation, is hidden. The event still goes on to normal dispatch either way.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // TouchScreenFilter isTouch on the ScreenPager
        if (!drawerLayout.isDrawerOpen(GravityCompat.START) && !mianLayoutNavigationBarTwo.isShown()) {
            detector.onTouchEvent(ev);
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Ignored while the drawer is open or the screen is busy. Direction 3 goes back a page and 4
     * goes forward; TouchScreenFilter defines the codes.
     */
    @Override
    public void onSwipe(int direction) {
        Log.e("###POCKET", "onSwipe");
        // TouchScreenFilter isTouch on Slide Menu
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            return;
        }

        if (isRunningService()) {
            return;
        }

        switch (direction) {
            case 3:
                previousPage();
                break;
            case 4:
                nextPage();
                break;
            default:
                break;
        }

    }

    @Override
    public void onDoubleTap() {
        Log.e("###POCKET", "onDoubleTap");
    }

    @Override
    public void onSingleTap() {
        Log.e("###POCKET", "onSingleTap");
    }

    /**
     * Stays put on page 1. Surah and juzaa go to 0, so showPage takes the first surah on the new
     * page and looks the juzaa up again.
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

            changePage(activity.cPageIndex);
        }
    }

    /**
     * Stops at QURAN_PAGES_SIZE; otherwise it resets the same fields as previousPage.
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

            changePage(activity.cPageIndex);
        }
    }


    /**
     * Receives the verse span the user touched. It becomes the recitation range, the word range is
     * cleared, and latestAcceptedAyahFromIndex is set so startupRecognizer starts at the first
     * touched ayah.
     */
    @Override
    public void onStopTrackingVersesTouch(//
                                          int surahIndex, int ayahFromIndex, int ayahToIndex) {
        Log.e("###POCKET", "--onStopTrackingVersesTouch" + ", surahIndex: " + surahIndex + " ayahFromIndex: " + ayahFromIndex + " ayahToIndex: " + ayahToIndex);
        activity.cSurahIndex = surahIndex;
        activity.cAyahFromIndex = ayahFromIndex;
        activity.cAyahToIndex = ayahToIndex;
        activity.cTokenFromIndex = 0;
        activity.cTokenToIndex = 0;

        activity.latestAcceptedAyahFromIndex = ayahFromIndex;


        updateSharedPreferencesIOSurah(activity.cPageIndex, surahIndex, activity.cJuzaaIndex);
    }


    /**
     * Logs the current position, ranges and counters under the given label.
     */
    private void toPrint(String txt) {
        Log.e("###POCKET", "******************************:   " + txt + "\n" + //
                " ******************************\n ******************************\n ******************************\n ******************************\n " + //
                " cPageIndex: " + activity.cPageIndex + " cSurahIndex: " + activity.cSurahIndex + "\n" + //
                " cAyahFromIndex: " + activity.cAyahFromIndex + " cAyahToIndex: " + activity.cAyahToIndex + " cTokenFromIndex: " + activity.cTokenFromIndex + " cTokenToIndex: " + activity.cTokenToIndex + "\n" + //
                " latestAcceptedAyahFromIndex: " + activity.latestAcceptedAyahFromIndex + " actualAyahIndex: " + activity.actualAyahIndex + " currentAyahIndex: " + activity.currentAyahIndex + "\n" + //
                " cJuzaaIndex: " + activity.cJuzaaIndex + "\n" + //
                " autoSurahIndex: " + activity.autoSurahIndex + " autoAyahFromIndex: " + activity.autoAyahFromIndex + " autoAyahToIndex: " + activity.autoAyahToIndex + "\n" + //
                " ******************************\n ******************************\n" + " countResult: " + activity.countResult + " countStop: " + activity.countStop + //
                " cAyahFromIndex: " + activity.cAyahFromIndex);
    }

    /**
     * Shows the idle bar with the green mic. It is posted, so worker threads such as
     * startRecognizerNextPage can call it.
     */
    private void showBarDownOne() {
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                mianLayoutNavigationBarOne.setVisibility(View.VISIBLE);
                mianLayoutNavigationBarTwo.setVisibility(View.GONE);

                // Init Mic icon
                playBtn.setImageResource(R.mipmap.ic_mic_green);
                playBtn.setTag(R.mipmap.ic_mic_green);
            }
        });
    }

    /**
     * Shows the recitation bar with the stop icon; posted like showBarDownOne.
     */
    private void showBarDownTwo() {
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                mianLayoutNavigationBarOne.setVisibility(View.GONE);
                mianLayoutNavigationBarTwo.setVisibility(View.VISIBLE);

                // Init Stop icon
                stopBtn.setImageResource(R.mipmap.ic_stop_green);
                stopBtn.setTag(R.mipmap.ic_stop_green);
            }
        });
    }

    /**
     * Loads one page off the UI thread. onPreExecute shows a modal spinner and marks the load as
     * running. doInBackground fills the shared page cache. onPostExecute reads that cache rather
     * than the return value, which is always null.
     */
    private class QuranPageThread extends AsyncTask<String, Void, String> {
        private final Context mContext;
        private ProgressDialog pDialog;

        public QuranPageThread(Context context) {
            this.mContext = context;
        }

        @Override
        public void onPreExecute() {
            Log.e("###POCKET", "-- onPreExecute QuranPageThread");
            pDialog = new ProgressDialog(activity, R.style.progress_dialog_lang_style);
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.setIndeterminateDrawable(ContextCompat.getDrawable(TasmeePocketSocketActivity.context, R.drawable.progress_dialog_lang_drawable));

            // Set Transparent background on Progress Dialog
            pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // If the window is gone the dialog cannot be shown, and the task cancels itself so
            // onCancelled runs instead of onPostExecute.
            try {
                if (!activity.isFinishing())
                    pDialog.show();
            } catch (WindowManager.BadTokenException ex) {
                cancel(true);
            } catch (Exception e) {
                cancel(true);
            }

            // Start Loading
            activity.isLoadingPage = true;

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {
            Log.e("###POCKET", "-- doInBackground QuranPageThreadPageIndex: " + arg0[0]);
            Log.e("###POCKET", "-- doInBackground QuranPageThread Download Quran Page and Tokens Imgs");

            // Loads the background and words for the page from assets. A failed verse text load
            // does not stop the page, but it leaves no expected words. cPageIndex moves to the
            // page only when both background and words came back.
            int pageIndex = Integer.parseInt("" + arg0[0]);
            AssetManager mgr = mContext.getAssets();

            Bitmap image = new LoadingBackground().setTempBackground(mContext, mgr, pageIndex);
            ArrayList<TokenBean> tokens = new LoadingTokens().setTmpTokens(mContext, mgr, pageIndex);
            try {
                new LoadingQuranText().loading(context, pageIndex);
            } catch (Exception e) {

            }
            if (image != null && tokens != null && tokens.size() > 0) {
                activity.cPageIndex = pageIndex;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String encodedImageData) {
            Log.e("###POCKET", "-- onPostExecute QuranPageThread");
            Log.e("###POCKET", "-- onPostExecute QuranPageThread Update Quran Page and Tokens UI");

            ArrayList<TokenBean> tokens = TempDataBase.getTokenBeans();
            Bitmap image = TempDataBase.getBackground();
            // Words in the cache mean success; an empty cache goes through goToFirstPage.
            if (tokens != null && tokens.size() > 0) {
                showPage(activity.cPageIndex, tokens, image);
            } else {
                goToFirstPage();
            }

            // Close loading dialog
            if (mContext != null && pDialog != null && pDialog.isShowing() && !activity.isFinishing()) {
                // Dismissed only while the activity is alive and the dialog is showing. A detached
                // window's IllegalArgumentException is ignored.
                try {
                    pDialog.dismiss(); //<< IllegalArgumentException
                } catch (IllegalArgumentException ex) {

                }
            }
        }

        /**
         * Closes the spinner when a newer changePage or a failed show cancelled this load.
         */
        @Override
        protected void onCancelled() {
            // Close loading dialog
            if (mContext != null && pDialog != null && pDialog.isShowing() && !activity.isFinishing()) {
                try {
                    pDialog.dismiss(); //<< IllegalArgumentException
                } catch (IllegalArgumentException ex) {

                }
            }

            super.onCancelled();
        }
    }


    /**
     * INVISIBLE rather than GONE keeps the button's space, so the bar does not shift. Posting lets
     * worker threads call this and the two methods below.
     */
    public void lightBulbBtnVisibility(Boolean b) {
        final Boolean b2 = b;
        mianLayoutNavigationBarTwo.post(new Runnable() {
            @Override
            public void run() {
                if (b2) {
                    helpBtn.setVisibility(View.VISIBLE);
                } else {
                    helpBtn.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    public void resumeBtnVisibility(Boolean b) {
        final Boolean b2 = b;
        mianLayoutNavigationBarTwo.post(new Runnable() {
            @Override
            public void run() {
                if (b2) {
                    resumeBtn.setVisibility(View.VISIBLE);
                } else {
                    resumeBtn.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    public void stopBtnVisibility(Boolean b) {
        final Boolean b2 = b;
        mianLayoutNavigationBarTwo.post(new Runnable() {
            @Override
            public void run() {
                if (b2) {
                    stopBtn.setVisibility(View.VISIBLE);
                } else {
                    stopBtn.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * true shows the pause icon while a session runs, false the resume icon; the tag records which
     * one is shown.
     */
    public void resumeBtnSetIcon(Boolean b) {
        final Boolean b2 = b;
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                if (b2) {
                    resumeBtn.setImageResource(R.mipmap.ic_pause);
                    resumeBtn.setTag(R.mipmap.ic_pause);
                } else {
                    resumeBtn.setImageResource(R.mipmap.ic_resume);
                    resumeBtn.setTag(R.mipmap.ic_resume);

                }
            }
        });
    }


    /*****************************************************************************
     * Start Sensor *
     */
    private SensorManager sensorMan;
    private Sensor accelerometer;
    private float[] mGravity;
    private float mAccel; // acceleration apart from gravity
    private float mAccelCurrent; // current acceleration including gravity
    private float mAccelLast; // last acceleration including gravity

    @Override
    public void onSensorChanged(SensorEvent event) {
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onMp3CurrentPosition(int i) {

    }

    /**
     * Pauses recognition while the clip plays. It also marks playback, so resumeService and
     * fixPartialResult hold off until the clip ends.
     */
    @Override
    public void onMp3StartPlayer() {
        Log.e("#", "onMp3StartPlayer.....");
        if (activity.isForceStop)
            return;

        if (!activity.isPauseRecognizing) {
            pauseService();
        }

        if (wDialog != null) {
            wDialog.hide();
        }

        activity.isMp3Plying = true;
    }

    /**
     * Read by the resume button to tell a paused clip from a playing one.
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
     * applayPlayMp3 waits until this is nonzero before playing.
     */
    @Override
    public void onMp3Duration(int duration) {
        Log.e("#", "onDuration: " + duration);
        activity.duration = duration;
    }

    /**
     * Clears playback state and resets the stall clock, so the clip's length does not count as
     * silence. Recognition resumes unless the session was stopped.
     */
    @Override
    public void onMp3EndPlayer() {
        Log.e("#", "onMp3EndPlayer.....");
        activity.isMp3Plying = false;
        activity.isPrepareMp3Plying = false;
        activity.duration = 0;

        // Reset old time
        activity.oldTime = System.currentTimeMillis();

        if (activity.isForceStop)
            return;

        // Reset old time
        activity.oldTime = System.currentTimeMillis();


        if (!activity.isForceStop)
            resumeService();
    }

    /**
     * A failed clip is handled like a finished one, after a 2-second pause on the calling thread.
     */
    @Override
    public void onMp3ErrorPlayer(String error) {
        Log.e("#", "onMp3ErrorPlayer error: " + error);
        // Clear old init
        if (wDialog != null) {
            wDialog.hide();
        }

        activity.isMp3Plying = false;
        activity.isPrepareMp3Plying = false;
        activity.duration = 0;

        if (!activity.isForceStop) {
            sleeping(2000L);
            resumeService();
        }
    }


    /**
     * Signals a stall without forcing red. On a new thread, because it sleeps, it pauses
     * recognition, shows the first pending word in red, knocks if enabled, vibrates for 350 ms and
     * resumes. It is skipped while stopping or while a clip plays.
     */
    private void shakeResultIndex() {
        Log.e("@", "--shakeResultIndex");
        if (activity.isForceStop || activity.isMp3Plying)
            return;

        Thread t = new Thread() {
            public void run() {
                Looper.prepare();
                if (!activity.isPauseRecognizing)
                    pauseService();

                if (activity.firstErrorTokenResultBean != null && activity.firstErrorTokenResultBean.getToken() != null) {
                    showRedMsg("" + getOriginToken(activity.firstErrorTokenResultBean));
                    Log.e("@Show First error", "Token: " + activity.firstErrorTokenResultBean.getToken());
                }
                if (activity.isKnocking) {
                    SoundUtil u = new SoundUtil();
                    u.knock(context);
                }
                // Vibrate for 350 milliseconds
                vibrator.vibrate(350);
                sleeping(350);
                // Stop vibrating
                vibrator.cancel();

                resumeService();
                Looper.loop();
            }
        };
        t.start();

    }

    /**
     * Same signal as shakeResultIndex, but it shows the last word already said.
     */
    private void shakeResultLastItemIndex() {
        Log.e("@", "--shakeResultIndex");
        if (activity.isForceStop || activity.isMp3Plying)
            return;


        Thread t = new Thread() {
            public void run() {
                Looper.prepare();
                if (!activity.isPauseRecognizing)
                    pauseService();

                if (activity.latestCorrectTokenResultBean != null && activity.latestCorrectTokenResultBean.getToken() != null) {
                    showRedMsg("" + getOriginToken(activity.latestCorrectTokenResultBean));
                    Log.e("@Show Last error", "Token: " + activity.latestCorrectTokenResultBean.getToken());
                }
                if (activity.isKnocking) {
                    SoundUtil u = new SoundUtil();
                    u.knock(context);
                }
                // Vibrate for 350 milliseconds
                vibrator.vibrate(350);
                sleeping(350);
                // Stop vibrating
                vibrator.cancel();

                resumeService();
                Looper.loop();
            }
        };
        t.start();

    }


    /**
     * Finds the word view matching the result's surah, ayah and word index and returns its display
     * content. No match, no loaded words or a null result give an empty string.
     */
    private String getOriginToken(TokenResultBean trb) {
        if (trb != null) {
            if (activity.tokenImageViews != null) {
                for (TokenImageView e : activity.tokenImageViews) {
                    TokenBean b = e.getTokenBean();
                    if (b.getSurahIndex() == trb.getSurahIndex() && //
                            b.getAyahIndex() == trb.getAyahIndex()
                            && b.getTokenIndex() == trb.getTokenIndex()) {
                        return b.getContent();
                    }
                }
            }
        } else {
            return "";
        }
        return "";
    }

    /*****************************************************************************
     * End Sensor *
     */


    private void applayPlayMp3() {
        Log.e("@try Sound", "1");
        if (!activity.isReciterVoice || !isOnline() || activity.isForceStop || activity.isMp3Plying || //
                !activity.isPrepareMp3Plying)
            return;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e("@try Sound", "2");
                while (activity.mPlayer == null)
                    sleeping(350);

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

                    Thread t = new Thread() {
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
     * Prepares the reciter clip at the first pending word, which must already be set by
     * updatefirstErrorTokenResultBean. It marks that word's error count as 1 and sets
     * isPrepareMp3Plying so later stalls do not prepare it again. With reciter voice on, it shows
     * the waiting dialog, pauses recognition and loads the clip.
     */
    private void applayInitMp3() {
        if (activity.isForceStop || activity.isMp3Plying || activity.isPrepareMp3Plying)
            return;

        // Set count error for first one
        activity.firstErrorTokenResultBean.setCountErr(1);
        activity.isPrepareMp3Plying = true;

        int sSurahIndex = activity.firstErrorTokenResultBean.getSurahIndex();
        int sAyahIndex = activity.firstErrorTokenResultBean.getAyahIndex();
        int sTokenIndex = activity.firstErrorTokenResultBean.getTokenIndex();

        if (activity.isReciterVoice && isOnline() && wDialog != null) {
            wDialog.loading();
            if (!activity.isPauseRecognizing)
                pauseService();
        }

        if (activity.isReciterVoice && isOnline()) {
            synchronized (this) {
                activity.mPlayer.initPlayerTokens(context, sSurahIndex, sAyahIndex, sTokenIndex);
            }
        }
    }

    /**
     * Splits the chosen ayat into the expected word list. Text is stripped of diacritics, cleaned
     * by SearchText and split on single spaces. index counts across all ayat, while the word index
     * restarts at 1 in each ayah. Example: ayah 1 "a b c" and ayah 2 "d e" give indexes 0 to 4
     * with word indexes 1, 2, 3, 1, 2. No verse rows give an empty list.
     */
    private TokenResultDiffBean getVerses(int surahIndex, int ayahFromIndex, int ayahToIndex) {
        TokenResultDiffBean obj = new TokenResultDiffBean();

        ArrayList<TokenResultBean> list = new ArrayList<TokenResultBean>();
        int index = 0;
        if (quranBeans != null && quranBeans.size() > 0) {
            for (QuranBean qBean : quranBeans) {
                if (qBean.getSurahIndex() == surahIndex //
                        && qBean.getAyahIndex() >= ayahFromIndex//
                        && qBean.getAyahIndex() <= ayahToIndex) {
                    String cleanText = qBean.getVerseRemoveDiacritics();
                    cleanText = SearchText.cleanup(cleanText, false);
                    String[] words = cleanText.split(" ");

                    int tokenIndex = 0;
                    for (String word : words) {
                        ++tokenIndex;
                        TokenResultBean obj2 = new TokenResultBean();
                        obj2.setIndex(index);
                        obj2.setSurahIndex(surahIndex);
                        obj2.setAyahIndex(qBean.getAyahIndex());
                        obj2.setTokenIndex(tokenIndex);
                        obj2.setToken(word);
                        obj2.setSaying(false);
                        obj2.setCountErr(0);

                        ++index;
                        list.add(obj2);
                    }
                }
            }
        }
        obj.setTokenResultBeans(list);

        obj.setLatestResultIndex(0);

        return obj;
    }

    /**
     * Recolors the word views from the said and error marks in verses. Errors, including
     * OutOfMemoryError, are logged and dropped so the calling thread carries on.
     */
    private void applayUIResultIndex() {
        try {
            PrepareMosami3Popup d = new PrepareMosami3Popup();
            d.correctUITokens(activity, context, verses, tokenImageViews);
        } catch (NullPointerException ex) {
            Log.e("@applayUIResultIndex()", "@NullPointerException");
        } catch (OutOfMemoryError ex) {
            Log.e("@applayUIResultIndex()", "@OutOfMemoryError");
        } catch (Exception ex) {
            Log.e("@applayUIResultIndex()", "@Exception");
        }
    }

    /**
     * Forces the pending word red as if a stall had run its course. countRepeatResult 3 lets an
     * empty or repeated result through, and countFailLatestResultIndex one below the allowance
     * makes the next stall the final one. oldTime 0 makes the gap far over 1500 ms. The fixed
     * literal then goes through fixPartialResult, which marks the word red if the literal brings
     * no progress. Nothing further happens while a clip plays or recognition is not running.
     */
    private void forceRedToken() {
        // UI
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
     * Marks red every pending word of the surah up to and including the tapped one, then
     * continues. Pending words in earlier ayat, and those at or before the tapped word in its
     * ayah, are set said with error 2. The loop stops at the first word of a later ayah. Example:
     * tapping ayah 3 word 2 with ayah 2 word 4 and ayah 3 words 1-2 pending marks three words and
     * adds 3 to latestResultIndex. Taps are ignored while paused.
     */
    private void forceRedToken(int surahIndex, int ayahIndex, int tokenIndex) {
        if (activity.isForceStop)
            return;

        if (activity.isPauseRecognizing)
            return;


        // Pause Recognizing
        if (!activity.isPauseRecognizing) {
            pauseService();
        }

        if (activity.isForceStop)
            return;

        {
            // force red
            try {
                for (TokenResultBean a : activity.verses.getTokenResultBeans()) {
                    if (a.getSurahIndex() == surahIndex) {
                        if (!a.isSaying() && ayahIndex > a.getAyahIndex()) {
                            if (a.getTokenIndex() != 0) {
                                ++activity.latestResultIndex;
                            }
                            a.setCountErr(2);
                            a.setSaying(true);
                        } else if (!a.isSaying() && ayahIndex == a.getAyahIndex() //
                                && tokenIndex >= a.getTokenIndex()) {
                            if (a.getTokenIndex() != 0) {
                                ++activity.latestResultIndex;
                            }
                            a.setCountErr(2);
                            a.setSaying(true);
                        } else if (a.getAyahIndex() > ayahIndex) {
                            break;
                        }
                    }
                }
            } catch (Exception e) {
            }


            // Reset variables
            activity.countFailLatestResultIndex = 0;
            activity.countRepeatResult = 0;

            int latestResultIndex = activity.latestResultIndex;
            activity.tmpLatestResultIndex = latestResultIndex;
            activity.isSensor = false;

            // update verses
            activity.verses.setLatestResultIndex(latestResultIndex);

            // *********** UI ***********
            updatefirstErrorTokenResultBean();
            updateLatestCorrectTokenResultBean();

            // Show red UI token
            applayUIResultIndex();

            // Check last item
            int index = activity.verses.getTokenResultBeans().size() - 1;
            // A said last word ends the range: auto page flip moves on, otherwise the session
            // stops.
            if (activity.verses.getTokenResultBeans().get(index).isSaying()) {// Done
                // next Page
                if (activity.isAutoPageFlip) {
                    startRecognizerNextPage();
                } else {
                    forceStop();
                }
            } else {
                // resumeService acts only when isPauseRecognizing is true, so the flag is set
                // before the call.
                activity.isPauseRecognizing = true;
                resumeService();
            }
        }
    }

    /**
     * Lets the user tap a hidden word to force it, and everything pending before it, red.
     * Listeners go only on words inside the current surah and ayah range. A tap counts only on a
     * fully hidden word, and only while no stop is under way.
     */
    private void generateForceRedToken() {
        Log.e("@cToken", "generateForceRedToken ::  " + cSurahIndex + " , " + cAyahFromIndex + " , " + cAyahToIndex);
        for (TokenImageView tiv : activity.tokenImageViews) {
            final TokenBean tokenBean = tiv.getTokenBean();
            final ImageView img = tiv.getImageView();

            if (tokenBean.getSurahIndex() == cSurahIndex && //
                    (tokenBean.getAyahIndex() >= cAyahFromIndex && tokenBean.getAyahIndex() <= cAyahToIndex)) {
                img.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ImageView webView = (ImageView) v;
                        if (webView.getAlpha() != 0.0f)// only hidden tokens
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
     * Processes one partial result on its own thread, one at a time under partialResultLock. It
     * measures the gap since the previous result, drops results while a clip plays, extracts the
     * new words and holds back empty or repeated ones until three have built up. The rest is
     * diffed against verses. Progress resets the stall counters and recolors, no progress after
     * more than 1500 ms is a stall, and reaching the last words ends or moves the range.
     */
    private void fixPartialResult(final String partialResult) {
        Thread threadFixPartialResult = new Thread() {
            public void run() {
                Looper.prepare();
                synchronized (partialResultLock) {
                try {
                    long t = (System.currentTimeMillis() - oldTime);
                    activity.oldTime = System.currentTimeMillis();

                    // Wait when volume is playing
                    if (activity.isMp3Plying) {
                        // Results heard during playback are dropped; onMp3EndPlayer resets the
                        // clock afterwards.
                        Log.e("isMp3Plying", "pause........");
                        activity.isSensor = false;
                        return;
                    }

                    if (partialResult != null) {
                        // Get externalWords
                        String externalWords = new Diff().getExternalWords(partialResult.toString());
                        Log.e("@", "*" + externalWords + "*");
                        // An empty or repeated extract adds to countRepeatResult and is emptied.
                        // Below three such results, or when recognition is not running, the method
                        // returns. From the third on, an empty extract still runs the diff, so
                        // stalls can be detected.
                        if (new Diff().isRepeatResult(activity.verses, externalWords) || externalWords.equals("")) {
                            activity.countRepeatResult++;
                            externalWords = "";
                        }
                        if (((externalWords.equals("") && activity.countRepeatResult < 3) || !activity.isRecognizing)) {
                            return;
                        }

                        Log.e("@", "?????????????????????????" //
                                + "      latestIndex: " + activity.latestResultIndex + "   T: " + t + "  countFail:  " + countFailLatestResultIndex);

                        // recognizing diff
                        activity.verses = new Diff().diff(activity.verses, externalWords);
                        // Diff returns the updated list along with the new count of accepted
                        // words.
                        activity.latestResultIndex = activity.verses.getLatestResultIndex();

                        // Update firstErrorTokenResultBean
                        updatefirstErrorTokenResultBean();

                        updateLatestCorrectTokenResultBean();

                        // No progress means the count equals the last progress value and the stall
                        // allowance is not used up. Example: tmpLatestResultIndex 5, a count still
                        // 5 after the diff and 2300 ms since the previous result count as a stall.
                        if (activity.latestResultIndex == activity.tmpLatestResultIndex && //
                                activity.countFailLatestResultIndex < shakeAllowCount) {
                            if (t > 1500) {// Shake
                                activity.countFailLatestResultIndex++;

                                // Init load
                                Log.e("@", "!!!!!!!!!!!!!!!!!!!!!! latestIndex: " + activity.latestResultIndex + "   T: " + t
                                        + "  countFail:  " + countFailLatestResultIndex);
                                // 1- start applayInitMp3
                                if (activity.countFailLatestResultIndex == 1 || !activity.isPrepareMp3Plying) {
                                    // The first stall, or any stall with no clip prepared,
                                    // prepares the reciter clip at the pending word.
                                    applayInitMp3();
                                }


                                // 2- if final shake then start applayPlayMp3
                                if (activity.countFailLatestResultIndex == shakeAllowCount) {
                                    // On the final stall, the pending word is marked said with
                                    // error 2, the clip plays and the page is recolored. Counters
                                    // are reset and the accepted count moves past the word, so
                                    // reading continues from the next one.
                                    activity.firstErrorTokenResultBean.setCountErr(2);
                                    activity.firstErrorTokenResultBean.setSaying(true);

                                    // Start Recitation method1
                                    applayPlayMp3();

                                    // Show red UI
                                    applayUIResultIndex();

                                    // Reset variables
                                    activity.countFailLatestResultIndex = 0;
                                    activity.countRepeatResult = 0;

                                    // Init Sensor
                                    activity.latestResultIndex++;
                                    activity.tmpLatestResultIndex = activity.latestResultIndex;
                                    activity.isSensor = false;
                                    activity.verses.setLatestResultIndex(activity.latestResultIndex);

                                    // *********** UI ***********
                                    updatefirstErrorTokenResultBean();
                                    updateLatestCorrectTokenResultBean();
                                } else if (tmpLatestResultIndex <= latestResultIndex) {
                                    // shake
                                    try {
                                        // Intermediate stalls only knock and vibrate, and an
                                        // OutOfMemoryError from starting that thread is ignored.
                                        shakeResultIndex();
                                    } catch (OutOfMemoryError ex) {
                                    }
                                }
                            }
                        } else {
                            // On progress, or once the allowance is used up, clip preparation and
                            // stall counters reset, the new count becomes the progress mark and
                            // the page is recolored.
                            activity.isPrepareMp3Plying = false;
                            activity.isSensor = false;
                            activity.duration = 0;

                            activity.countFailLatestResultIndex = 0;
                            activity.countRepeatResult = 0;
                            activity.tmpLatestResultIndex = activity.latestResultIndex;

                            Log.e("@", "==========================      latestIndex: " + activity.latestResultIndex + "   T: " + t + "  countFail:  " + countFailLatestResultIndex);

                            applayUIResultIndex();
                        }

                        // Set Event NextIndex when last index read
                        int lastIndex = activity.verses.getTokenResultBeans().size() - 1;
                        // When the last expected word is said, auto page flip moves on; otherwise
                        // the session stops.
                        if ((activity.verses.getTokenResultBeans().get(lastIndex)).isSaying()) {
                            // Restart Recognizer
                            if (activity.isAutoPageFlip) {
                                startRecognizerNextPage();
                            }
                            else {
                                forceStop();
                            }
                        }
                        // auto second last goes to next page if the last item is not saying
                        else if(activity.verses.getTokenResultBeans().size()>2 && activity.verses.getTokenResultBeans().get(lastIndex-1).isSaying()){
                            // Handles the second-to-last word being said but not the last, which
                            // needs more than two expected words. When the page's second-to-last
                            // view has that word's surah and ayah, both last views still under 0.7
                            // alpha are redrawn through changeColor and shown at 0.99. The range
                            // then ends as above.
                            TokenImageView tiv = tokenImageViews.get(tokenImageViews.size() - 2);
                            TokenBean tkn = tiv.getTokenBean();
                            TokenResultBean tkn2 = activity.verses.getTokenResultBeans().get(activity.verses.getTokenResultBeans().size() - 2);
                            if(tkn.getSurahIndex()==tkn2.getSurahIndex() && tkn.getAyahIndex()==tkn2.getAyahIndex()){
                                ImageView imageView = tiv.getImageView();
                                if (imageView.getAlpha() < 0.7) {
                                    Bitmap b = tiv.getBitmap();
                                    ImageProcessing im = new ImageProcessing();
                                    Bitmap drawingDeactivated;
                                    drawingDeactivated = im.changeColor(b, 0, 0, 0);
                                    setImageBitmap(activity, imageView, drawingDeactivated, 0.99f);
                                }

                                ImageView imageView1 = tokenImageViews.get(tokenImageViews.size() - 1).getImageView();
                                if (imageView1.getAlpha() < 0.7) {
                                    Bitmap b1 = tokenImageViews.get(tokenImageViews.size() - 1).getBitmap();
                                    ImageProcessing im1 = new ImageProcessing();
                                    Bitmap drawingDeactivated1;
                                    drawingDeactivated1 = im1.changeColor(b1, 0, 0, 0);
                                    setImageBitmap(activity, imageView1, drawingDeactivated1, 0.99f);
                                }

                                if (activity.isAutoPageFlip) {
                                    startRecognizerNextPage();
                                }
                                else {
                                    forceStop();
                                }
                            }
                        }

                    }// if
                } catch (Exception e) {
                    e.printStackTrace();
                }
                }
                // Quitting before loop makes Looper.loop return at once, so the thread ends after
                // one result.
                Looper.myLooper().quit();
                Looper.loop();
            }
        };
        threadFixPartialResult.start();
    }

    /**
     * Posts the bitmap and alpha to the view's thread; a null view is skipped.
     */
    private void setImageBitmap(Activity activity, final ImageView imageView, final Bitmap b, final float alpha) {
        if (imageView == null)
            return;

        imageView.post(new Runnable() {
            @Override
            public void run() {
                imageView.setImageBitmap(b);
                imageView.setAlpha(alpha);
            }
        });
    }

    /**
     * Finds the first word not yet said and moves latestAcceptedAyahFromIndex to its ayah. When
     * every word is said, the previous value is kept. updateLatestCorrectTokenResultBean runs
     * right after and overwrites latestAcceptedAyahFromIndex whenever any word is said.
     */
    private void updatefirstErrorTokenResultBean() {
        for (TokenResultBean a : activity.verses.getTokenResultBeans()) {
            if (!a.isSaying()) {
                activity.firstErrorTokenResultBean = a;
                activity.latestAcceptedAyahFromIndex = a.getAyahIndex();
                break;
            }
        }
    }

    /**
     * Scans the whole list, so the last said word wins, and moves latestAcceptedAyahFromIndex to
     * its ayah.
     */
    private void updateLatestCorrectTokenResultBean() {
        for (TokenResultBean a : activity.verses.getTokenResultBeans()) {
            if (a.isSaying()) {
                activity.latestCorrectTokenResultBean = a;
                activity.latestAcceptedAyahFromIndex = a.getAyahIndex();
            }
        }
    }

    /**
     * Rebuilds the expected words from the current range and clears every diff, playback and
     * recognition flag and counter. It runs on page display, inside every forceStop and before
     * each session start.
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
        activity.firstResult = 0;
    }

    /**
     * Decides where reading goes after the last expected word. It stops the session and, on a new
     * thread, waits for any clip. It then picks one of four cases from the page's last word and
     * latestCorrectTokenResultBean, which forceStop leaves in place: flip the page, move to the
     * second or third surah segment, or finish with a message. Surah 114, or no loaded words, goes
     * straight to the message.
     */
    private void startRecognizerNextPage() {
        if (activity.isForceStop)
            return;


        forceStop();

        // Start process
        Thread t = new Thread() {
            public void run() {
                Looper.prepare();
                Log.e("@Done", "------------------------------------------------------------");

                // 1- Sleep for a while
                sleeping(50L);
                // Hide show image btn
                lightBulbBtnVisibility(false);

                // 2- Hide mianLayoutNavigationBarTwo show mianLayoutNavigationBarOne
                showBarDownOne();

                // After Stop
                // 1- Wait for volume voice if ON
                if (activity.isReciterVoice)
                    while (activity.isMp3Plying || activity.isPrepareMp3Plying) {
                        sleeping(50L);
                    }

                activity.isSensor = false;

                // Start verification
                if (tokensList != null && cSurahIndex != 114) {
                    // Case 1: the page's last word belongs to the current surah and reading
                    // reached its ayah, so the page flips and a session starts there.
                    TokenBean lastBean = tokensList.get(tokensList.size() - 1);

                    if ((lastBean.getSurahIndex() == cSurahIndex //
                            && cSurahIndex != 0) && lastBean.getAyahIndex() == latestAcceptedAyahFromIndex) {
                        Log.e("@@@@@@", "@startRecognizerNextPage : 1");
                        // To next page
                        // Start next
                        sleeping(1000L);
                        activity.isInitialRecognizer = false;
                        // The next page's words will be built hidden.
                        activity.isNextPage = true;

                        mainLayoutQuranPage.post(new Runnable() {
                            @Override
                            public void run() {
                                Thread t = new Thread() {
                                    public void run() {
                                        Looper.prepare();
                                        nextPage();
                                        Looper.loop();
                                    }
                                };
                                t.start();
                            }
                        });

                        // Wait until loading page done
                        activity.isLoadingPage = true;
                        // isLoadingPage is set before waiting, so the loop cannot exit before the
                        // loader's onPreExecute marks the load. zoomInScale clears it once the
                        // page is laid out.
                        while (activity.isLoadingPage) {
                            sleeping(100L);
                        }
                        startDownloadHMM(); // Start recognizer Next Page
                    } else if (latestCorrectTokenResultBean != null && //
                            (cSurahIndex != 0 && nextSurahIndex != 0 && //
                                    latestCorrectTokenResultBean.getSurahIndex() == cSurahIndex//
                                    && latestCorrectTokenResultBean.getSurahIndex() != nextSurahIndex)//
                            && //
                            latestCorrectTokenResultBean.getAyahIndex() == cAyahToIndex//
                    ) {
                        // Case 2: the last said word is in the current surah at the range end, and
                        // a second segment exists, so the range moves to that segment.
                        Log.e("@@@@@@", "@startRecognizerNextPage : 2");
                        // To next ayat
                        activity.cSurahIndex = nextSurahIndex;
                        activity.cAyahFromIndex = nextAyahFromIndex;
                        activity.latestAcceptedAyahFromIndex = nextAyahFromIndex;
                        activity.cAyahToIndex = nextAyahToIndex;
                        Log.e("@", "surahIndex: " + cSurahIndex + " ayahFromIndex: " + cAyahFromIndex + " ayahToIndex: " + cAyahToIndex);

                        // Start next
                        sleeping(1000L);
                        activity.isInitialRecognizer = false;

                        startDownloadHMM();//  Start recognizer Next Page
                    } else if (latestCorrectTokenResultBean != null && (cSurahIndex != 0 && nextSurahIndex != 0 //
                            && nextNSurahIndex != 0)//
                            && latestCorrectTokenResultBean.getSurahIndex() == nextSurahIndex //
                            && latestCorrectTokenResultBean.getSurahIndex() != nextNSurahIndex //
                            && latestCorrectTokenResultBean.getAyahIndex() == cAyahToIndex //
                    ) {
                        // Case 3: the last said word is in the second segment at the current range
                        // end, and a third segment exists, so the range moves to the third.
                        Log.e("@@@@@@", "@startRecognizerNextPage : 3");

                        // To next ayat
                        activity.cSurahIndex = nextNSurahIndex;
                        activity.cAyahFromIndex = nextNAyahFromIndex;
                        activity.latestAcceptedAyahFromIndex = nextNAyahFromIndex;
                        activity.cAyahToIndex = nextNAyahToIndex;
                        Log.e("@", "surahIndex: " + cSurahIndex + " ayahFromIndex: " + cAyahFromIndex + " ayahToIndex: " + cAyahToIndex);

                        // Start next
                        sleeping(1000L);
                        activity.isInitialRecognizer = false;

                        startDownloadHMM();//  Start recognizer Next Page
                    } else {
                        // Case 4: nothing is left to read here, so the session ends with a
                        // message.
                        Log.e("@@@@@@", "@startRecognizerNextPage : 4");

                        // Finish Recite
                        showMsg(resources.getString(R.string.good_mosami3_msg), false);

                        // Forcestop
                        forceStop();
                    }

                    Looper.loop();
                } else {
                    // Finish Recite
                    showMsg(resources.getString(R.string.good_mosami3_msg), false);
                }
            }
        };
        t.start();

    }


    /**
     * Opens the store listing. Without an app that handles market links, the
     * ActivityNotFoundException is ignored.
     */
    @Override
    public void onDoneUpgradeAskAlert() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=com.example.subscription")));
        } catch (ActivityNotFoundException e) {
        }
    }


    /**
     * Logs the choice and opens registration for this mode.
     */
    @Override
    public void onConfirmRegisterAskAlert() {
        // Analytics
        new AppAnalytics().sendCurrentAction(activity, context, "Tasmee.Pocket", "Alert 'Register'", "Yes");

        new GOTO().registerActivity(activity, context, activity.activityMoedId);
    }

    @Override
    public void onSkipRegisterAskAlert() {
        // Analytics
        new AppAnalytics().sendCurrentAction(activity, context, "Tasmee.Pocket", "Alert 'Register'", "Skip");
    }


    /**
     * Shares the app message with its links, then logs the choice.
     */
    @Override
    public void onConfirmShareAskAlert() {
        new GOTO().shareApp(activity, //
                resources.getString(R.string.tasmee_share_msg_ios), //
                " \n\n Website: http://website.example/" + " \n\n Android: " + //
                        "https://play.google.com/store/apps/details?id=com.example.app" + " \n\n iPhone: " + //
                        "https://itunes.apple.com/app/id0000000000",
                resources.getString(R.string.mosami3));

        // Analytics
        new AppAnalytics().sendCurrentAction(activity, context, "About.App", "Btn 'Share'", "Yes");
    }

    @Override
    public void onSkipShareAskAlert() {
        // Analytics
        new AppAnalytics().sendCurrentAction(activity, context, "About.App", "Btn 'Share'", "No");
    }


    /**
     * Saves the don't-show choice and posts through the Facebook helper.
     */
    @Override
    public void onConfirmPostAskAlert(boolean isDoNotShowAgain) {
        Log.e("###MODES", "--onConfirmPostAskAlert ");
        new SharedPreferencesIO(context).setDoNotShowPostFacebook(isDoNotShowAgain);
        new Facebook().post(this);

        // Analytics
        new AppAnalytics().sendCurrentAction(activity, context, "Tasmee.Pocket", "Alert 'Facebook Post Tasmee Pocket Page '", "Post");
    }

    @Override
    public void onSkipPostAskAlert(boolean isDoNotShowAgain) {
        Log.e("###MODES", "--onSkipPostAskAlert : " + isDoNotShowAgain);
        new SharedPreferencesIO(context).setDoNotShowPostFacebook(isDoNotShowAgain);

        // Analytics
        new AppAnalytics().sendCurrentAction(activity, context, "Tasmee.Pocket", "Alert 'Facebook Post Tasmee Pocket Page '", "Skip");
    }


    void init_speechkit() {
        _errRecognizer = 0;
    }

    /**
     * Ends any session. isForceStop goes up first, so callbacks set off by stopping return early.
     * Then the recognizer stops, the diff state is rebuilt, and the stop and resume buttons are
     * made visible for the next session. Verse touch is enabled again and any clip stops. Errors,
     * including OutOfMemoryError, are swallowed so callers continue.
     */
    private void forceStop() {
        Log.e("@", "---forceStop");
        try {
            activity.isForceStop = true;
            activity.isSensor = false;
            stopService();
            cancelService();

            resetDiffVariables();


            // Set Btn to bar two
            stopBtnVisibility(true);
            resumeBtnVisibility(true);

            // Set Img Tokens on touchTokenFilter
            touchTokenFilter.trackingTokens(activity, context,//
                    activity.tokenImageViews, true);

            // Stop player
            if (activity.mPlayer != null) {
                activity.mPlayer.stop();
            }
        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
        }
    }

    /**
     * Always returns true, so startDownloadHMM never shows its offline error and the reciter
     * guards depend only on their other conditions.
     */
    public boolean isOnline() {
        return true;
    }

    // Cloud save
    void saveCloudResult() {
    }

    /**
     * Entry point for starting a session. Stored user data with a missing, empty or "null" email
     * or creation time is deleted from preferences. Until the app has been shared, the share
     * prompt appears and no session starts.
     */
    private void startDownloadHMM() {
        if (activity.userBean == null //
                || userBean.getEmail() == null//
                || userBean.getEmail().equals("null")//
                || TextUtils.isEmpty(userBean.getEmail())//
                || userBean.getCreatedAt() == null//
                || userBean.getCreatedAt().equals("null")//
                || TextUtils.isEmpty(userBean.getCreatedAt())//
                ) {
            new SharedPreferencesIO(context).deleteUserInfo();
        }

        // Check if shareApp
        if (!new SharedPreferencesIO(context).isShareApp()) {
            shareAskAlert.show(activity, resources, resources.getString(R.string.get_full_version), //
                    resources.getString(R.string.successful_registration_msg2) + " \n " + resources.getString(R.string.Hadith_dal_3la_khair));
            return;
        }

        if (isOnline()) {
            onInitialRecognizer(true);
        } else {
            new ErrorAlert().show(activity, resources, resources.getString(R.string.interent_error_body_value));
        }
    }

    /**
     * Restarts from the ayah reached last: cAyahFromIndex takes latestAcceptedAyahFromIndex before
     * the expected words are rebuilt. Example: range 1 to 7 with progress into ayah 4 restarts
     * with ayat 4 to 7. Without a surah, an end ayah or expected words, it asks the user to select
     * ayat.
     */
    private void startupRecognizer() {
        // in case in this page
        activity.cAyahFromIndex = latestAcceptedAyahFromIndex;

        resetDiffVariables();

        Log.e("@startupRecognizer", "#surahIndex: " + cSurahIndex + " #ayahFromIndex: " + cAyahFromIndex + " #pageIndex: " + cPageIndex + "  verses:  " + verses);
        if (activity.cSurahIndex != 0 && activity.cAyahToIndex != 0 && activity.cAyahToIndex != 0//
                && activity.verses != null) {
            startService(null, activity.userBean.getEmail(), activity.userBean.getUserKey(), activity.cSurahIndex, activity.cAyahFromIndex, activity.cAyahToIndex, activity.cPageIndex);
        } else {
            showMsg(resources.getString(R.string.select_ayat_first), true);
        }
    }


    /**
     * Starts the recognizer on a new thread. It lightens the verse range on the page and builds a
     * URLBean in "pocket" mode with the user's email, key and range. The Recognizer is constructed
     * with this activity, which implements its listener, so results come back through the
     * on...Recognizer methods. firstResult is cleared afterwards, and onPartialResult skips
     * diffing while it is 0.
     */
    private void startService(final String apikey, final String email, final String userKey, final int surahIndex, final int ayahFromIndex, final int ayahToIndex, final int pageIndex) {
        cResult = "";

        Thread t = new Thread() {
            public void run() {

                activity.currentAyahIndex = ayahFromIndex;

                Log.e("###RECITATION", "starService ?? surahIndex: " + surahIndex + " ayahFromIndex: " + ayahFromIndex + " ayahToIndex: " + ayahToIndex + " pageIndex: " + pageIndex + " reciterId: " + reciterId);

                // mark the button
                if (activity.cAyahFromIndex <= ayahFromIndex - 1) {
                    new ColorizeVerses().verseAlphaLight(activity.cSurahIndex, ayahFromIndex - 1, ayahToIndex - 1, activity.tokenImageViews);
                }

                // mark the button
                new ColorizeVerses().verseAlphaLight(activity.cSurahIndex, activity.cAyahFromIndex, activity.cAyahToIndex, activity.tokenImageViews);


                URLBean urlBean = new URLBean(context, //
                        apikey, email, userKey, //
                        surahIndex, ayahFromIndex, ayahToIndex, pageIndex, //
                        null, null, null, 0, 0, "pocket", false);

                // Start recognizer
                new Recognizer(activity).startRecognizer(//
                        urlBean, activity.recognizerTypes);

                // Clear old nBest
                activity.firstResult = 0;
            }
        };
        t.start();
    }

    /**
     * Stop and pause act only after onStartRecognizer has stored a recognizer.
     */
    private void stopService() {
        if (activity.currentRecognizerObj != null) {
            activity.currentRecognizerObj.stopRecognizer();
        }
    }

    private void cancelService() {
    }

    private void pauseService() {
        if (activity.currentRecognizerObj != null) {
            activity.currentRecognizerObj.pause();
        }
    }

    /**
     * Resumes only when not stopping, no clip plays and recognition is currently paused.
     */
    private void resumeService() {
        Log.e("@", "try resumeService :: " + isForceStop + " " + isMp3Plying + " " + isPauseRecognizing);
        if (!activity.isForceStop && !activity.isMp3Plying && activity.isPauseRecognizing) {
            if (activity.currentRecognizerObj != null) {
                activity.currentRecognizerObj.resume();
            }
        }
    }


    /**
     * With true, it hides the waiting dialog, starts the session, switches to the recitation bar
     * and shows the pause icon. isInitialRecognizer also gates ErrorRecognizer, onErrorRecognizer
     * and showResultMsg.
     */
    private void onInitialRecognizer(boolean isInitialRecognizer) {
        // Pocket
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
     * Runs when the recognizer reports start. It clears the stop, pause and playback flags, resets
     * both clocks and starts the silence timer. It also shows the hint button and start message,
     * disables verse touch and resets the range colors.
     */
    private void StartRecognizer() {
        Log.e("@onStartRecognizer", "---");

        activity.isRecognizing = true;
        activity.isPrepareMp3Plying = false;
        activity.isMp3Plying = false;
        activity.isPauseRecognizing = false;
        activity.isForceStop = false;

        // Reset old time
        activity.oldTime = System.currentTimeMillis();
        activity.tmpTimeToSkipResult = System.currentTimeMillis();

        // Start Timeout call recognizer if the stop is enable
        BeginningOfSpeech();

        // Show show image btn
        lightBulbBtnVisibility(true);

        // Show msgFinalResult
        showMsg(resources.getString(R.string.start_recognizer), false);

        // Disable touchTokenFilter
        touchTokenFilter.setTracking(false);

        // mark the button
        PrepareMosami3Popup d = new PrepareMosami3Popup();
        d.resetColorVerses(activity, cSurahIndex, cAyahFromIndex, cAyahToIndex, tokenImageViews);
    }

    /**
     * Called on start, on resume and on every partial result, so the timeout measures silence
     * since the last result.
     */
    private void BeginningOfSpeech() {
        // Start Timeout call recognizer if the stop is enable
        timeOutNotRespondingStart();
    }

    private void EndOfSpeech() {
        // Stop Timeout call recognizer if the stop is enable
        timeOutNotRespondingKill();
    }

    /**
     * Stops the silence timer and hides the hint button. Unless stopping, it marks recognition
     * paused and resets the stall clock. The listen message appears only when the reciter is on
     * and the stall allowance is used up.
     */
    private void PauseRecognizer() {
        Log.e("@", "onPauseRecognizer..: " + countFailLatestResultIndex);
        if (wDialog != null) {
            wDialog.hide();
        }
        EndOfSpeech();

        // Hide show image btn
        lightBulbBtnVisibility(false);

        if (activity.isForceStop)
            return;

        activity.isPauseRecognizing = true;
        activity.oldTime = System.currentTimeMillis();

        // mp3
        if (activity.isReciterVoice && isOnline() && countFailLatestResultIndex == shakeAllowCount) {
            showMsg(resources.getString(R.string.listen_reciter), false);

        }
    }

    /**
     * Restarts the silence timer and shows the hint button. Unless stopping, it clears the pause
     * flag and resets the stall clock.
     */
    private void ResumeRecognizer() {
        Log.e("@", "onResumeRecognizer..: ");
        activity.tmpTimeToSkipResult = System.currentTimeMillis();

        BeginningOfSpeech();
        // Show show image btn
        lightBulbBtnVisibility(true);


        activity.isSensor = false;

        if (activity.isForceStop)
            return;

        activity.isPauseRecognizing = false;
        activity.oldTime = System.currentTimeMillis();
    }

    /**
     * Returns the screen to the idle bar, clears the session flags and re-enables verse touch.
     */
    private void StopRecognizer() {
        Log.e("@onStopRecognizer", "---");

        if (wDialog != null) {
            wDialog.hide();
        }
        EndOfSpeech();
        showBarDownOne();
        // Hide show image btn
        lightBulbBtnVisibility(false);

        activity.isRecognizing = false;
        activity.isPrepareMp3Plying = false;
        activity.isMp3Plying = false;
        activity.isPauseRecognizing = false;

        // Enable touchTokenFilter
        touchTokenFilter.setTracking(true);
    }

    /**
     * UI cleanup always happens. The session ends and the error shows only when
     * isInitialRecognizer is set, and clearing that flag here means a burst of errors reports
     * once.
     */
    private void ErrorRecognizer(String errStr) {
        Log.e("@onErrorRecognizer", "---" + errStr);

        EndOfSpeech();
        showBarDownOne();
        // Hide show image btn
        lightBulbBtnVisibility(false);

        touchTokenFilter.setTracking(true);

        if (!isInitialRecognizer) {
            return;
        }

        activity.isInitialRecognizer = false;
        activity.isRecognizing = false;
        activity.isPrepareMp3Plying = false;
        activity.isMp3Plying = false;
        activity.isPauseRecognizing = false;

        forceStop();

        showMsg(errStr, true);
    }

    /**
     * Ends the session on timeout if recognition was running, and shows a timeout message.
     */
    private void TimeoutRecognizer() {
        Log.e("@onTimeoutRecognizer", "---");
        EndOfSpeech();
        playBtn.setEnabled(true);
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

    private void VoiceRecognizer(byte[] buffer) {
    }

    /**
     * Counts blank results, and more than 6 in a row while busy restarts the session. While
     * recognition is neither paused nor stopping, each result is appended to totalFinalResult and
     * diffed. Past 10 results the text is cleared before each append, so from the 11th on it holds
     * only the newest line.
     */
    private void PartialRecognizer(String apikey) {
        Log.e("@onPartialResult", "--------------------" + apikey);

        if (apikey == null || apikey.trim().equals("")) {
            pocketErrorCount++;
            if (pocketErrorCount > 6 && isRunningService()) {
                pocketErrorCount = 0;
                activity.isForceStop = false;
                forceStop();
                startDownloadHMM();
            }
        } else {
            pocketErrorCount = 0;
        }
        if (!activity.isPauseRecognizing && !activity.isForceStop) {
            activity.totalFinalResultCount++;
            if (activity.totalFinalResultCount > 10) {
                activity.totalFinalResult = "";
            }

            activity.totalFinalResult = activity.totalFinalResult + apikey + "\n";

            fixPartialResult(apikey);
        }
    }

    private void FinalRecognizer(String apikey) {
        Log.e("@onFinalResult", "---" + apikey);
        EndOfSpeech();

        touchTokenFilter.setTracking(true);

        showBarDownOne();
    }

    /**
     * Sleeps the calling thread, ignoring interruption.
     */
    public void sleeping(long time) {
        try {
            Thread.sleep(time);
        } catch (Exception e) {
        }
    }


    /**
     * Stores the recognizer for pause, resume and stop, beeps, and sets up the session state.
     */
    @Override
    public void onStartRecognizer(Recognizer recoObj) {
        // Pocket
        Log.e("###POCKET", "onStart..: ");
        activity.currentRecognizerObj = recoObj;
        activity.isRecognizing = true;
        new SoundUtil().beep(context);
        StartRecognizer();
    }


    @Override
    public void onReadMicBufferRecognizer(byte[] buffer, int bufferSize, int recordingStatus) {
        if (currentRecognizerObj != null) {
            VoiceRecognizer(buffer);

        }
    }

    @Override
    public void onStopRecognizer(Recognizer recoObj) {
        // Pocket
        Log.e("###POCKET", "onStop..: ");
        if (currentRecognizerObj != null) {
            StopRecognizer();
        }
    }

    /**
     * Counts the error, then classifies it. A null message, a stop in progress or a false
     * isInitialRecognizer end handling here. Over 10 errors ends the session, a connect failure
     * ends it with a network message, and a closed socket is ignored. Decoder, socket, SSL, EOF,
     * socket-timeout and generic exception messages wait 3 seconds and start a new session. The
     * exception is a fourth or later decoder error, which ends the session.
     */
    @Override
    public void onErrorRecognizer(Recognizer recoObj, String errStr) {
        // Pocket
        Log.e("###POCKET", "onError..: " + errStr);

        _errRecognizer++;
        cancelService();
        saveCloudResult();
        if (errStr == null) return;
        if (activity.isForceStop)
            return;

        if (!activity.isInitialRecognizer) {
            return;
        }

        if (_errRecognizer > 10) {
            ErrorRecognizer("No decoder available");
        } else if (errStr.toString().contains("java.net.ConnectException: failed to connect to")) {
            ErrorRecognizer("Network is unreachable");
        } else if (errStr.toString().contains("java.net.SocketException: Socket closed")) {
        } else if (errStr.toString().contains("No decoder available") || //
                errStr.toString().contains("SocketException:") || //
                errStr.toString().contains("SSLException:") || //
                errStr.toString().contains("EOFException:") || //
                errStr.toString().contains("SocketTimeoutException:") || //
                errStr.toString().contains("java.lang.Exception:")) {
            if (errStr.toString().contains("No decoder available")) {
                if (_errRecognizer > 3) {
                    ErrorRecognizer("No decoder available");
                    return;
                }
                sleeping(3000);
            } else {
                sleeping(3000);
            }
            if (activity.isForceStop)
                return;
            // The retry runs only while recognition is flagged as running with no clip, or in any
            // case for a generic exception message.
            if (activity.isRecognizing && !isMp3Plying) {
                activity._errRecognizer = 0;
                startDownloadHMM(); // Start recognizer(error) Next Page
            } else if (errStr.toString().contains("java.lang.Exception")) {
                // Start recognizer
                activity._errRecognizer = 0;
                startDownloadHMM(); // Start recognizer Next Page
            }
        }

    }

    //--------------------
    @Override
    public void onPauseRecognizer() {
        // Pocket
        Log.e("###POCKET", "onPause..: ");
        // Pause events that arrive before a recognizer is stored are ignored.
        if (currentRecognizerObj != null) {
            PauseRecognizer();
        }

    }

    @Override
    public void onResumeRecognizer() {
        // Pocket
        Log.e("###POCKET", "onResume..: ");
        if (currentRecognizerObj != null) {
            ResumeRecognizer();
        }

    }

    /**
     * Entry point for each partial result. During a stop it calls forceStop again and returns, and
     * a null result is dropped. Any other result restarts the silence timer. The first result
     * after firstResult is reset is not diffed.
     */
    @Override
    public void onPartialResult(final Recognizer recoObj, final String apikey) {
        // Pocket
        Log.e("@POCKET", "--onPartialResult ::: " + (System.currentTimeMillis() - tmpTimeToSkipResult));
        Log.e("@POCKET", "--onPartialResult ::: " + apikey);
        if (activity.isForceStop) {
            forceStop();
            return;
        }
        if (apikey == null)
            return;

        BeginningOfSpeech();
        if (activity.firstResult > 0) {
            PartialRecognizer(apikey);
        } //
        activity.firstResult++;

    }

    /**
     * Handles the final result. It returns the screen to idle and parses the JSON on the UI
     * thread. With statusCode 200, it shows the per-word result popup from body.tokens and
     * body.wavUrl and saves the recorded audio under randomId. Malformed JSON is ignored.
     */
    @Override
    public void onFinalResultRecognizer(final Recognizer recoObj, final String apikey,//
                                        final ByteArrayOutputStream memoryOStream,
                                        final String randomId) {
        Log.e("@POCKET", "--onFinalResultRecognizer ::: " + apikey);

        EndOfSpeech();

        touchTokenFilter.setTracking(true);

        showBarDownOne();

        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                synchronized (activity) {
                    try {
                        JSONObject resultJson = new JSONObject(apikey);

                        if (!resultJson.isNull("statusCode") &&//
                                resultJson.getInt("statusCode") == 200) {

                            JSONObject bodyJson = resultJson.getJSONObject("body");
                            JSONArray tokens = bodyJson.getJSONArray("tokens");
                            String wavUrl = bodyJson.getString("wavUrl");
                            Log.e("###REITERATION", "resultJson: " + tokens.length());

                            new Popup().result(activity, context, //
                                    activity.tokenImageViews, tokens, randomId, wavUrl, true, resources);


                            // Save to file
                            saveAudio(memoryOStream, randomId);
                        }
                    } catch (JSONException e) {
                    }


                }// synchronized
            }
        });
    }

    /**
     * Writes the recorded audio as WAV and as FLAC on a background thread, both named by randomId.
     */
    private void saveAudio(final ByteArrayOutputStream memoryOStream,//
                           final String randomId) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                // Save to Wav
                new FileIO().saveAudioToWav(context, memoryOStream, randomId);

                // Save to Flac
                new FileIO().saveAudioToFlac(context, memoryOStream, randomId);
            }
        });
        t.start();
    }

    // *******************************

    /*
     *
     * Time out call Recognition
     *
     */
    private void timeOutNotRespondingKill() {
        if (activity.timeOutNotResponding != null) {
            activity.timeOutNotResponding.cancel();
        }
        activity.timeOutNotRespondingRunning = false;
    }

    /**
     * Runs the timer's finish action at once and clears the running flag.
     */
    private void timeOutNotRespondingFinish() {
        if (activity.timeOutNotResponding != null) {
            activity.timeOutNotResponding.onFinish();
        }
        activity.timeOutNotRespondingRunning = false;
    }

    /**
     * Restarts the silence timer on the UI thread, since CountDownTimer needs a looper. Each
     * one-second tick kills the timer once the session stops, pauses or ends. If it runs for its
     * full SysConstants length, onFinish forces the pending word red.
     */
    private void timeOutNotRespondingStart() {
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                timeOutNotRespondingKill();
                activity.timeOutNotRespondingRunning = true;
                activity.isSensor = false;
                activity.timeOutNotResponding = new CountDownTimer(SysConstants.TIME_OUT_NOT_RESPONDING_S, 1000L) {
                    int count = 0;

                    public void onTick(long millisUntilFinished) {
                        activity.timeOutNotRespondingRunning = true;

                        count++;

                        if (activity.isForceStop || !activity.isRecognizing || activity.isPauseRecognizing) {
                            EndOfSpeech();
                        }
                    }

                    // forceRedToken() returns at once while a stop is under way, so a late finish
                    // after a stop does nothing.
                    public void onFinish() {
                        activity.timeOutNotRespondingRunning = false;
                        Log.e("@timeOutNotResponding", "----onFinish");

                        // Force red
                        forceRedToken();
                    }
                };
                timeOutNotResponding.start();
            }
        });

    }

    /**
     * Cleared at the start of each startService call.
     */
    static String cResult = "";

}
