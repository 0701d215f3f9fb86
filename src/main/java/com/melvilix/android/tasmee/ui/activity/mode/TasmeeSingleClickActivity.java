/*
 * Shows one Mushaf page as token images laid over a background bitmap and runs a recitation
 * session in which each tap marks the next unsaid word of the chosen verses as said. A page load
 * runs changePage, then QuranPageThread, which fills TempDataBase off the main thread, then
 * showPage, which builds the token views and derives the page's surah and ayah spans, then
 * zoomInScale, which fits the layout to the window. A session runs startDownloadHMM,
 * onInitialRecognizer, startupRecognizer and startService. Taps reach forceRedToken and
 * fixPartialResult_V1, and forceStop ends the session. State lives in activity fields, and
 * isLoadingPage and isRecognizing block navigation while either is set.
 */
package com.melvilix.android.tasmee.ui.activity.mode;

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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import com.android.eqra.fobeid.recognition.audio.SoundUtil;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the listener for the index fragment, both touch filters and four ask alerts, so all
 * those callbacks read and write the same fields as the page and session code. Several of them
 * first check isRunningService or isForceStop, because they can arrive while a load or session is
 * under way.
 */
public class TasmeeSingleClickActivity extends AppCompatActivity implements IndexFragment.OnStopTrackingNavigatePage
        , TouchScreenFilter.TouchScreenFilterListener
        , TouchTokenFilter.OnStopTrackingVersesTouch
        , RegisterAskAlert.RegisterAskAlertListener
        , UpgradeAskAlert.UpgradeAskAlertListener
        , ShareAskAlert.ShareAskAlertListener
        , PostAskAlert.PostAskAlertListener {
    /**
     * Static so that the dialog handed back by PermissionUtils.goToSettings survives into the next
     * call and into later instances of this activity. onResume passes the old value in each time
     * it needs the settings prompt.
     */
    private static AlertDialog goToSettingsAlert;
    /**
     * Raised by onRequestPermissionsResult when a permission is still denied and the system will
     * no longer show a rationale for it. The next onResume consumes it together with
     * neverAskPermission and clears both.
     */
    private static boolean isNeverAsk;
    /**
     * Name of the permission behind isNeverAsk. The empty string means none is pending, and
     * onResume acts only when the flag is set and this is non-empty.
     */
    private static String neverAskPermission = "";
    /**
     * Set when the user denied a permission that can still be asked for again. The next onResume
     * clears it and skips one request, so the system dialog does not reappear straight after the
     * user dismissed it.
     */
    private static boolean isPermissionDenied;
    /**
     * Points at this instance once onCreate runs. The posted runnables and worker threads read and
     * write nearly every field through it, so it must not be used before onCreate.
     */
    private TasmeeSingleClickActivity activity;

    /**
     * Application context captured in onCreate and shared by the preference, asset, toast and
     * sound calls. Because it is static, it holds the value from the most recently created
     * instance.
     */
    private static Context context;
    /**
     * Resources of the activity, captured in onCreate and used for every string and dimension
     * lookup. It is static like context, so the last created instance sets it.
     */
    private static Resources resources;

    private AppCompatImageButton bookmarkBtn;
    private AppCompatImageButton tutorialBtnActionBar;

    private AppCompatTextView mainTitle;
    private Bitmap quranBackground;
    private Typeface mFont;
    /**
     * Tokens of the page last shown. startRecognizerNextPage reads its final element to decide
     * whether recitation reached the end of the page and the page should turn.
     */
    private ArrayList<TokenBean> tokensList;
    /**
     * Verse texts of the current page only, filtered by page id from TempDataBase in showPage.
     * getVerses builds the diff words from it, so it must be filled before a session starts.
     */
    private ArrayList<QuranBean> quranBeans;
    /**
     * Receives every touch from dispatchTouchEvent while the drawer is closed and reports back
     * through onSwipe, onSingleTap and onDoubleTap.
     */
    private TouchScreenFilter detector;

    private int currentAyahIndex;
    private int actualAyahIndex;
    /**
     * Ayah that a new session starts from, because startupRecognizer copies it into
     * cAyahFromIndex. showPage and a verse touch set it to the start of the range, and the result
     * scans move it to the ayah of the last said word. Stopping and pressing play again therefore
     * continues from there.
     */
    private int latestAcceptedAyahFromIndex;
    private int countStop;

    private RelativeLayout mianLayoutNavigationBarOne;
    private RelativeLayout mianLayoutNavigationBarTwo;

    private LinearLayoutCompat menuLayout;
    private AppCompatImageView menuBtn;
    private AppCompatTextView pageLabelTasmeeNav;
    private AppCompatTextView juzaaLabelTasmeeNav;
    private AppCompatTextView surahLableTasmeeNav;

    private AppCompatImageView playBtn;

    private AppCompatImageView resumeBtn;
    private AppCompatImageView stopBtn;
    private AppCompatImageView helpBtn;

    private Bundle bundle;

    /**
     * Current position. A zero surah, juzaa or ayah means not chosen yet: showPage then takes the
     * surah and ayahs from the page's tokens and the juzaa from the juzaa table. The token bounds
     * are non-zero only after a search, where they select the words to tint.
     */
    private int cPageIndex;
    private int cSurahIndex;
    private int cAyahFromIndex;
    private int cAyahToIndex;
    private int cTokenFromIndex;
    private int cTokenToIndex;
    private int cJuzaaIndex;
    /**
     * Last position written by updateSharedPreferencesIOSurah. goToFirstPage returns to it after a
     * failed load when all three values are non-zero.
     */
    private int tmpPageIndex;
    private int tmpSurahIndex;
    private int tmpJuzaaIndex;
    /**
     * Surah and ayah span that showPage derives for the page. The surah is taken from the first
     * token that matches a preset cSurahIndex, or from the first token when none is preset. The
     * span runs from that surah's first ayah on the page to its last.
     */
    private int autoSurahIndex;
    private int autoAyahFromIndex;
    private int autoAyahToIndex;

    /**
     * Second surah on the page and its ayah span. startRecognizerNextPage switches to it when the
     * current surah is finished but the page is not.
     */
    private int nextSurahIndex;
    private int nextAyahFromIndex;
    private int nextAyahToIndex;

    /**
     * Third surah on the page and its ayah span, used like the next* fields for a page that holds
     * three surahs.
     */
    private int nextNSurahIndex;
    private int nextNAyahFromIndex;
    private int nextNAyahToIndex;

    private int selectSurahIndex;

    /**
     * Progress index that Diff reports into verses. tmpLatestResultIndex keeps the value from the
     * last result that moved it, so equal values mean the latest result made no progress.
     */
    private int latestResultIndex;
    private int tmpLatestResultIndex;
    private int duration;
    /**
     * Time of the previous partial result; fixPartialResult_V1 measures the gap against it.
     * forceRedToken sets it to 0 so that the gap lands far above the 2000 ms stall threshold.
     */
    private long oldTime;
    private String reciterId;

    /**
     * One entry per token, pairing its bean, its view and its black bitmap. showPage builds it,
     * reShowPage reuses it, and it is passed to the colorizers and the token touch filter.
     */
    private ArrayList<TokenImageView> tokenImageViews;

    /**
     * True from QuranPageThread.onPreExecute until zoomInScale finishes the layout.
     * startRecognizerNextPage busy-waits on it, and together with isRecognizing it blocks swipes,
     * the menu and play restarts.
     */
    private boolean isLoadingPage;
    /**
     * True while a session runs. startService and onStartRecognizer set it; resetDiffVariables and
     * onStopRecognizer clear it. fixPartialResult_V1 drops results while it is false.
     */
    private boolean isRecognizing;
    /**
     * Set by forceStop and cleared by onStartRecognizer. The forced-word paths and
     * startRecognizerNextPage return early while it is set, so a stopped session ignores late
     * taps.
     */
    private boolean isForceStop;
    /**
     * Set just before an automatic page turn. showPage then creates the new token views with alpha
     * 0 instead of 0.99, and clears the flag once all views are built.
     */
    private boolean isNextPage;
    private DrawerLayout drawerLayout;
    private RelativeLayout mainLayoutQuranPage;
    private IndexFragment indexFragment;
    /**
     * Layout holding the token views. showPage and reShowPage rebuild it, and the zoom methods
     * attach it to mainLayoutQuranPage and scale it as a whole.
     */
    private RelativeLayout imageTokens;
    private boolean isDisableButton;

    /**
     * Count of consecutive stalled results that arrived more than 2000 ms apart. When it reaches
     * shakeAllowCount, fixPartialResult_V1 marks the first unsaid word as said and resets the
     * count.
     */
    private int countFailLatestResultIndex;
    /**
     * Count of empty or repeated partial texts since the last progress. fixPartialResult_V1
     * ignores such results until this reaches 3.
     */
    private int countRepeatResult;
    private String userId;
    private int countResult;
    private WaitingDialog wDialog;
    private UpgradeAskAlert upgradeAskAlert;
    private ShareAskAlert shareAskAlert;
    private PostAskAlert postAskAlert;
    private UserBean userBean;

    private boolean isInitialRecognizer;
    /**
     * Diff state for the selected ayahs: every word in order, with its said flag and error count.
     * resetDiffVariables rebuilds it from the current range.
     */
    private TokenResultDiffBean verses;
    /**
     * First unsaid word; it keeps its last value once every word is said. fixPartialResult_V1
     * marks it as said when a stall is forced.
     */
    private TokenResultBean firstErrorTokenResultBean;
    private TokenResultBean latestCorrectTokenResultBean;

    private TouchTokenFilter touchTokenFilter;

    private long tmpTimeToSkipResult;

    /**
     * Key under which SharedPreferencesIO keeps this mode's page, surah, juzaa and bookmark
     * separate from other modes.
     */
    private int activityMoedId = SysConstants.ACTIVITY_TASMEE_SINGLE_CLICK_MODE_ID;
    private boolean isLandscape;
    /**
     * Read from preferences in initialComponents. When the last word of the range is said, true
     * continues through startRecognizerNextPage and false stops the session.
     */
    private boolean isAutoPageFlip;

    /**
     * Redraws the page through refreshUI when the user unlocks the screen. It is registered in
     * onResume only when no permission is missing, which is why onDestroy wraps the unregister:
     * unregistering a receiver that was never registered throws IllegalArgumentException.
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
     * A fresh UserBean stands in until reLoadValues reads the stored user on resume. A
     * shakeAllowCount of 1 means a single stalled result arriving more than 2000 ms after the
     * previous one forces the next word.
     */
    public TasmeeSingleClickActivity() {
        this.userBean = new UserBean();

        this.shakeAllowCount = 1;
    }

    @Override
    protected void onStart() {
        Log.e("###SINGLE_CLICK", "-onStart");
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        Log.e("###SINGLE_CLICK", "-onBackPressed");
        // Ends any session and re-arms verse tracking before the default back handling finishes
        // the activity.
        forceStop();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        Log.e("###SINGLE_CLICK", "-onDestroy");
        // Stops the session before the receiver is removed. Any RuntimeException from
        // unregistering is swallowed so that super.onDestroy still runs.
        forceStop();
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
        Log.e("###SINGLE_CLICK", "-onStop");
        // Every trip off screen ends a running session. onResume does not restart it, so the user
        // has to press play again.
        forceStop();
        super.onStop();
    }

    @Override
    protected void onPause() {
        Log.e("###SINGLE_CLICK", "-onPause");
        super.onPause();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        Log.e("###SINGLE_CLICK", "--onRetainCustomNonConfigurationInstance");
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.e("###SINGLE_CLICK", "--onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        // The page is rebuilt on the posted path of refreshUI, after the new configuration has
        // been applied.
        refreshUI();
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // Keeps only the uiMode of the override and copies everything else from the base context's
        // configuration. This stops the override from replacing the locale applied in
        // attachBaseContext.
        if (overrideConfiguration != null) {
            int uiMode = overrideConfiguration.uiMode;
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context in the stored locale before any resource is read.
        // MultiDex.install then loads the secondary dex files.
        super.attachBaseContext(new LocaleUI(newBase).UpdateConfigurationResources(newBase, new SharedPreferencesIO(newBase).getLatestLocale()));
        MultiDex.install(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.e("###SINGLE_CLICK", "--onWindowFocusChanged");
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onResume() {
        Log.e("###SINGLE_CLICK", "-onResume");
        // Reapplies the stored locale and reloads fonts, texts and layout direction on every
        // resume, so a language changed on another screen shows up here.
        new LocaleUI(context).UpdateConfigurationResources(context, new SharedPreferencesIO(context).getLatestLocale());
        new LocaleUI(context).UpdateTmps(context, resources);
        reLoadPage();
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            PermissionUtils permissionUtils = new PermissionUtils();
            // hasPermissions returns the denied subset of the permissions the app needs. Null or
            // empty means all are granted, and the normal resume path runs.
            String[] deniedPermissions = permissionUtils.hasPermissions(activity, SysConstants.APP_SOME_PERMISSIONS);
            if (deniedPermissions != null && deniedPermissions.length > 0) {
                Log.e("###LOGO", "deniedPermissions: " + deniedPermissions.toString());
                // Three outcomes. A permission the system will no longer ask about opens the
                // settings prompt once. A permission that was just denied skips this round.
                // Otherwise the denied set is requested again with code 123, which
                // onRequestPermissionsResult does not check.
                if (isNeverAsk && !TextUtils.isEmpty(neverAskPermission)) {
                    isNeverAsk = false;
                    goToSettingsAlert = PermissionUtils.goToSettings(activity, goToSettingsAlert, neverAskPermission);
                    neverAskPermission = "";
                } else if (isPermissionDenied) {
                    isPermissionDenied = false;
                } else {
                    activity.requestPermissions(deniedPermissions, 123);
                }
                // super.onResume must still run on this early path, because the framework throws
                // if it is skipped. The receiver stays unregistered until a resume with all
                // permissions granted.
                super.onResume();
                return;
            }
        }
        super.onResume();
        activity.registerReceiver(mReceiver, new IntentFilter("android.intent.action.USER_PRESENT"));
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String permissions[], final int[] grantResults) {
        Log.e("###LOGO", "--onRequestPermissionsResult requestCode: " + requestCode + "  permissions: " + permissions.toString() + "  grantResults: " + grantResults.toString());
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            // Runs only when no never-ask state is pending. shouldShowRequestPermissionRationale
            // returns false both for a granted permission and for one denied with never ask again,
            // so the self-check tells the two apart. The first never-ask permission found ends the
            // loop.
            if (!isNeverAsk && TextUtils.isEmpty(neverAskPermission)) {
                for (String per : permissions) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, per)) {
                        if (ActivityCompat.checkSelfPermission(this, per) != PackageManager.PERMISSION_GRANTED) {
                            isNeverAsk = true;
                            neverAskPermission = per;
                            Log.e("###LOGO", "set to never ask again::: " + per);
                            break;
                        } else {
                            Log.e("###LOGO", "allowed::: " + per);
                        }
                    } else {
                        isPermissionDenied = true;
                        Log.e("###LOGO", "denied::: " + per);
                    }
                }
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Order is font, then stored values, then layout direction. reLoadUI reads the same stored
     * locale that reLoadFont used.
     */
    private void reLoadPage() {
        reLoadFont();
        reLoadValues();
        reLoadUI();
    }

    private void reLoadFont() {
        // RTL locales get the Arabic font and all others get the English font, applied to the
        // title, juzaa and surah labels.
        if (SysConstants.isRTLLocat(new SharedPreferencesIO(context).getLatestLocale())) {
            this.mFont = Typeface.createFromAsset(getAssets(), SysConstants.FONT_ARABIC);
        } else {
            this.mFont = Typeface.createFromAsset(getAssets(), SysConstants.FONT_ENGLISH);
        }
        this.mainTitle.setTypeface(this.mFont);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // The page number label keeps the English font and the US text locale in every UI
            // language.
            this.pageLabelTasmeeNav.setTextLocale(Locale.US);
        }
        this.pageLabelTasmeeNav.setTypeface(Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ENGLISH));
        this.juzaaLabelTasmeeNav.setTypeface(this.mFont);
        this.surahLableTasmeeNav.setTypeface(this.mFont);
    }

    private void reLoadValues() {
        // The user and reciter are reread from preferences on each resume. startDownloadHMM checks
        // this user before a session.
        this.activity.userBean = new SharedPreferencesIO(context).getUserInfo();
        this.activity.reciterId = new SharedPreferencesIO(context).getReciterId();
        if (this.mainTitle != null) {
            this.mainTitle.setText(resources.getString(R.string.tasmee_SingleClick));
        }
    }

    private void reLoadUI() {
        // RTL puts the bookmark button on the left and the tutorial button on the right; LTR
        // mirrors that. The casts require both buttons to sit inside FrameLayouts.
        if (SysConstants.isRTLLocat(new SharedPreferencesIO(context).getLatestLocale())) {
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                this.drawerLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                this.mianLayoutNavigationBarOne.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                this.mianLayoutNavigationBarTwo.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
            ((FrameLayout.LayoutParams) this.bookmarkBtn.getLayoutParams()).gravity = Gravity.LEFT | Gravity.CENTER;
            ((FrameLayout.LayoutParams) this.tutorialBtnActionBar.getLayoutParams()).gravity = Gravity.RIGHT | Gravity.CENTER;
        } else {
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                this.drawerLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            }
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                this.mianLayoutNavigationBarOne.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            }
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                this.mianLayoutNavigationBarTwo.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            }
            ((FrameLayout.LayoutParams) this.bookmarkBtn.getLayoutParams()).gravity = Gravity.RIGHT | Gravity.CENTER;
            ((FrameLayout.LayoutParams) this.tutorialBtnActionBar.getLayoutParams()).gravity = Gravity.LEFT | Gravity.CENTER;
        }
    }

    private void refreshUI() {
        // Posting to the drawer and then to the page layout lets pending layout work finish on
        // both before the rebuild runs. A load in progress is restarted through changePage, which
        // cancels the running task. Otherwise reShowPage reuses the tokens and background cached
        // in TempDataBase without reading the assets again.
        drawerLayout.post(new Runnable() {
            public void run() {
                mainLayoutQuranPage.post(new Runnable() {
                    public void run() {
                        synchronized (this) {
                            if (activity.mainLayoutQuranPage != null) {
                                if (mainLayoutQuranPage != null && mainLayoutQuranPage.getChildCount() > 0) {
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
        // The thread policy is set before super.onCreate, and full screen before setContentView so
        // the window flags apply to the first layout.
        new ThreadPolicyAndVM().setThreadPolicyAndVM();
        Log.e("###SINGLE_CLICK", "-onCreate");
        super.onCreate(savedInstanceState);
        new AppScreen().fullScreen(this);
        setContentView(R.layout.activity_mode_tasmee);
        try {
            // SDK setup failures are swallowed so that the screen still opens.
            FacebookSdk.setApplicationId(this.getString(R.string.facebook_app_id));
            FacebookSdk.sdkInitialize(this);
            AppEventsLogger.activateApp(this.getApplication());
            FacebookSdk.setAutoLogAppEventsEnabled(true);
        } catch (Exception e) {
        }
        activity = this;
        // context and resources must be set here, because initialComponents and every later helper
        // read them.
        context = this.getApplicationContext();
        resources = this.getResources();
        bundle = this.getIntent().getExtras();
        this.mFont = Typeface.createFromAsset(getAssets(), SysConstants.FONT_ARABIC);
        new AppAnalytics().sendCurrentScreen(activity, context, "Tasmee.SingleClick.SCREEN");
        // The chosen Mushaf size is stored before the first load, since the spacer and zoom code
        // branch on the current size.
        SysConstants.QURAN_SIZE = new SharedPreferencesIO(context).getHighResolutionMushaf();

        this.initialComponents();
        this.setActions();
    }

    private void initialComponents() {
        // The gradient uses setBackground from API 16 on and setBackgroundDrawable below that.
        FrameLayout statusLayout = findViewById(R.id.statusBarTasmeeActivity);
        if (Build.VERSION.SDK_INT < 16) {
            statusLayout.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.gradient_upper_bar_brown));
        } else {
            statusLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.gradient_upper_bar_brown));
        }
        this.mainTitle = findViewById(R.id.titleStatusBar2);
        this.bookmarkBtn = findViewById(R.id.btn1StatusBar2);
        this.tutorialBtnActionBar = findViewById(R.id.btn2StatusBar2);
        this.drawerLayout = findViewById(R.id.drawerLayoutTasmeeActivity);
        this.mainLayoutQuranPage = findViewById(R.id.mainLayoutQuranPageInclude);
        this.tutorialBtnActionBar.setVisibility(View.GONE);
        this.mianLayoutNavigationBarOne = findViewById(R.id.navigationBarOneTasmeeActivity);
        this.menuLayout = findViewById(R.id.menuLayoutTasmeeNavigationBarInclude);
        this.menuBtn = findViewById(R.id.menuBtnTasmeeNavigationBarInclude);
        this.playBtn = findViewById(R.id.micBtnTasmeeNavigationBarInclude);
        this.pageLabelTasmeeNav = findViewById(R.id.pageLabelTasmeeNavigationBarInclude);
        this.juzaaLabelTasmeeNav = findViewById(R.id.juzaaLabelTasmeeNavigationBarInclude);
        this.surahLableTasmeeNav = findViewById(R.id.surahLableTasmeeNavigationBarInclude);
        this.mianLayoutNavigationBarTwo = findViewById(R.id.navigationBarTwoTasmeeActivity);
        this.stopBtn = findViewById(R.id.stopBtnTasmeeNavigationBarInclude);
        this.resumeBtn = findViewById(R.id.resumeBtnTasmeeNavigationBarInclude);
        this.helpBtn = findViewById(R.id.helpBtnTasmeeNavigationBarInclude);
        // showBarDownOne posts to mainLayoutQuranPage, so that view must already have been found.
        showBarDownOne();
        this.mainTitle.setTypeface(this.mFont);
        this.mainTitle.setText(resources.getString(R.string.tasmee_SingleClick));

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            this.pageLabelTasmeeNav.setTextLocale(Locale.US);
        }
        this.pageLabelTasmeeNav.setTypeface(Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ENGLISH));
        this.juzaaLabelTasmeeNav.setTypeface(this.mFont);
        this.surahLableTasmeeNav.setTypeface(this.mFont);

        // Locked closed so the drawer opens only through drawerMenu, and edge swipes go to the
        // page-turn detector instead.
        this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        this.bookmarkBtn.setImageResource(R.mipmap.ic_bookmark_green);

        // The fragment is added before the first page load, because updateNavigateFragmentIndex
        // only updates it when it exists.
        this.initialNavigateFragment();
        this.detector = new TouchScreenFilter(this, this);

        this.touchTokenFilter = new TouchTokenFilter(this.activity);

        this.wDialog = new WaitingDialog(this, resources);

        this.upgradeAskAlert = new UpgradeAskAlert(this);

        this.shareAskAlert = new ShareAskAlert(this.activity);

        this.postAskAlert = new PostAskAlert(this.activity);

        this.lightBulbBtnVisibility(false);
        this.activity.isAutoPageFlip = new SharedPreferencesIO(context).isAutoPageFlipTasmee();
        Log.e("###SINGLE_CLICK", "-Get SharedPreferencesIO_TMP");
        if (bundle != null) {
            int activityNumber = bundle.getInt(SysConstants.EXTRA_ACTIVITY_NUMBER);
            int actionType = bundle.getInt(SysConstants.EXTRA_ACTION_TYPE);
            // When the launching screen is none of the four listed, the logo screen is started,
            // but this method still goes on to load a page.
            if (activityNumber != SysConstants.ACTIVITY_MODE_ID
                    && activityNumber != SysConstants.ACTIVITY_REGISTER_ID
                    && activityNumber != SysConstants.ACTIVITY_SEARCH_MODE_ID
                    && activityNumber != SysConstants.ACTIVITY_TASMEE_POCKET_OFFLINE_MODE_ID) {
                new GOTO().logo(activity, context);
            }
            // Normal and register launches restore this mode's saved position, and bookmark
            // launches restore its bookmark. A search launch takes the page, surah, ayah range and
            // token range from the extras and disables play; a cloud launch takes only the page.
            // Any other action type, or missing extras, sends the user to the logo screen.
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
                // Play stays disabled until colorizeSearchToknesList enables it again, 2000 ms
                // plus 6000 ms after the page shows.
                this.playBtn.setEnabled(false);
                this.playBtn.setClickable(true);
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
        Log.e("###SINGLE_CLICK", "-Get pageIndex: " + cPageIndex + " surahIndex: " + cSurahIndex + " juzaaIndex: " + cJuzaaIndex);
        this.autoSurahIndex = 0;
        this.autoAyahFromIndex = 0;
        this.autoAyahToIndex = 0;
        // The labels stay blank until showPage saves the resolved position through
        // updateSharedPreferencesIOSurah.
        this.pageLabelTasmeeNav.setText("");
        this.juzaaLabelTasmeeNav.setText("");
        this.surahLableTasmeeNav.setText("");
        updateNavigateFragmentIndex(activity.cPageIndex, activity.cSurahIndex, activity.cJuzaaIndex);
        changePage(activity.cPageIndex);
    }

    private void setActions() {

        this.bookmarkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A bookmark needs the page, juzaa and surah all known, so taps are ignored until
                // showPage has filled them.
                if (activity.cPageIndex == 0 || activity.cJuzaaIndex == 0 || activity.cSurahIndex == 0)
                    return;
                // On the bookmarked page, a tap clears the bookmark by storing zeros and shows the
                // green icon. On any other page it stores the current position and shows the white
                // icon, the same mapping showPage uses.
                if (activity.cPageIndex == new SharedPreferencesIO(context).getBookmarkPageIndex(activity.activityMoedId)) {
                    bookmarkBtn.setImageResource(R.mipmap.ic_bookmark_green);
                    new SharedPreferencesIO(context).setBookmarkPageIndex(0, activity.activityMoedId);
                    new SharedPreferencesIO(context).setBookmarkJuzaaIndex(0, activity.activityMoedId);
                    new SharedPreferencesIO(context).setBookmarkSurahIndex(0, activity.activityMoedId);
                } else {
                    bookmarkBtn.setImageResource(R.mipmap.ic_bookmark_white);
                    new SharedPreferencesIO(context).setBookmarkPageIndex(activity.cPageIndex, activity.activityMoedId);
                    new SharedPreferencesIO(context).setBookmarkJuzaaIndex(activity.cJuzaaIndex, activity.activityMoedId);
                    new SharedPreferencesIO(context).setBookmarkSurahIndex(activity.cSurahIndex, activity.activityMoedId);
                    new AppAnalytics().sendCurrentAction(activity, context, "Tasmee.SingleClick"
                            , "Btn 'Bookmark'"
                            , "page: " + activity.cPageIndex + " surah: " + activity.cSurahIndex);
                }

            }
        });


        // The menu row and each label open the drawer only while no load or session runs.
        this.menuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isRunningService()) {
                    drawerMenu();
                }
            }
        });
        this.menuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isRunningService()) {
                    drawerMenu();
                }
            }
        });
        this.pageLabelTasmeeNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isRunningService()) {
                    drawerMenu();
                }
            }
        });
        this.juzaaLabelTasmeeNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isRunningService()) {
                    drawerMenu();
                }
            }
        });
        this.surahLableTasmeeNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isRunningService()) {
                    drawerMenu();
                }

            }
        });

        this.playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("@playBtn", "setOnClickListener");
                Log.e("@setOnClickListener", "Play & stop  isForceStop: " + isForceStop + "   isRecognizing: " + isRecognizing);
                // From idle, forceStop resets the diff state and the bars, then startDownloadHMM
                // begins a session. forceStop sets isForceStop again, and onStartRecognizer clears
                // it when the session actually starts. While a session runs, the tap stops it and
                // locks the button for 1000 ms so a second tap does not restart it at once.
                if (!isRunningService()) {
                    activity.isForceStop = false;
                    forceStop();
                    startDownloadHMM();
                } else {
                    playBtn.setEnabled(false);
                    playBtn.setClickable(false);
                    forceStop();
                    playBtn.postDelayed(new Runnable() {
                        public void run() {
                            playBtn.setEnabled(true);
                            playBtn.setClickable(true);
                        }
                    }, 1000);
                }
            }
        });
        this.stopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("@stopBtn", "setOnClickListener");
                // Play is locked for 3000 ms after a stop.
                playBtn.setEnabled(false);
                playBtn.setClickable(false);
                forceStop();
                playBtn.postDelayed(new Runnable() {
                    public void run() {
                        playBtn.setEnabled(true);
                        playBtn.setClickable(true);
                    }
                }, 3000);
            }
        });

    }

    /**
     * True while a page is loading or a session is running. Callers use it to block navigation and
     * to turn taps into forced words.
     */
    public boolean isRunningService() {
        return (activity.isLoadingPage || activity.isRecognizing) ? true : false;
    }

    public void showMsg(final String msg, final boolean islongDuration) {
        // Posted to the page layout so it can be called from the worker threads. The larger text
        // needs the default toast view to be a LinearLayout whose first child is a TextView. If
        // that view is null or built differently, the exception is caught and the toast shows
        // unstyled.
        mainLayoutQuranPage.post(new Runnable() {
            public void run() {
                Toast toast = Toast.makeText(context, msg, islongDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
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

    public void showRedMsg(final String msg) {
        // Same as showMsg, but with red text and a short duration.
        mainLayoutQuranPage.post(new Runnable() {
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


    private void drawerMenu() {
        new AppAnalytics().sendCurrentAction(activity, context, "Tasmee.SingleClick", "Btn 'Fahres'");
        // Toggles the start drawer and logs the tap to analytics.
        if (this.drawerLayout.isDrawerOpen(Gravity.START)) {
            this.drawerLayout.closeDrawer(Gravity.START);
        } else {
            this.drawerLayout.openDrawer(Gravity.START);
        }
    }

    private void initialNavigateFragment() {
        this.getSupportFragmentManager();
        // The fragment goes into the framework FragmentManager. setActivity passes the mode id and
        // this activity as the listener for onStopTrackingNavigatePage.
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        this.indexFragment = new IndexFragment();
        this.indexFragment.setActivity(activity.activityMoedId, this);
        fragmentTransaction.add(R.id.mainLayoutIndexFragment, indexFragment);
        fragmentTransaction.commit();
    }

    private void updateNavigateFragmentIndex(int pageIndex, int surahIndex, int juzaaIndex) {
        if (this.indexFragment != null) {
            this.indexFragment.updateIndex(pageIndex, surahIndex, juzaaIndex);
        }
    }


    @Override
    public void onStopTrackingNavigatePage(int pageIndex, int surahIndex, int juzaaIndex) {
        Log.e("###SINGLE_CLICK", "--onStopTrackingNavigatePage >> pageIndex: " + pageIndex + " surahIndex: " + surahIndex + " juzaaIndex: " + juzaaIndex);
        // The drawer closes first. Choosing the page and surah already shown does nothing else.
        if (this.drawerLayout.isDrawerOpen(Gravity.START)) {
            this.drawerLayout.closeDrawer(Gravity.START);
        }
        if ((activity.cPageIndex == pageIndex) && (activity.cSurahIndex == surahIndex)) {
            return;
        }
        // All ayah, token and derived ranges are cleared so that showPage derives them from the
        // new surah. For example, choosing surah 2 on a page shown for surah 1 reloads the same
        // page with cSurahIndex 2, and showPage picks surah 2's ayahs.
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


    /**
     * The most recently started page load. changePage cancels it before starting another, and a
     * cancelled AsyncTask runs onCancelled instead of onPostExecute.
     */
    private QuranPageThread quranPageThread;

    private void changePage(int pageIndex) {
        Log.e("###SINGLE_CLICK", "-changePage pageIndex:" + pageIndex);
        if (this.quranPageThread != null) {
            this.quranPageThread.cancel(true);
        }
        Integer.parseInt(getResources().getString(R.string.default_server_port));
        this.quranPageThread = new QuranPageThread(context);
        // THREAD_POOL_EXECUTOR lets a new load run while a cancelled one is still finishing. Plain
        // execute runs tasks one after another from Honeycomb on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.quranPageThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"" + pageIndex});
        } else {
            this.quranPageThread.execute(new String[]{"" + pageIndex});
        }
    }

    /**
     * Loads one page. onPreExecute shows a spinner and sets isLoadingPage, and doInBackground
     * loads the background, tokens and verse text. onPostExecute then reads the results from
     * TempDataBase rather than from doInBackground's locals, and either shows the page or falls
     * back.
     */
    private class QuranPageThread extends AsyncTask<String, Void, String> {
        private ProgressDialog pDialog;
        private final Context mContext;

        public QuranPageThread(Context context) {
            this.mContext = context;
        }

        @Override
        public void onPreExecute() {
            Log.e("###SINGLE_CLICK", "-- onPreExecute QuranPageThread");
            this.pDialog = new ProgressDialog(((TasmeeSingleClickActivity) activity), R.style.progress_dialog_lang_style);
            this.pDialog.setIndeterminate(true);
            this.pDialog.setCancelable(false);
            this.pDialog.setCanceledOnTouchOutside(false);
            this.pDialog.setIndeterminateDrawable(ContextCompat.getDrawable(context, R.drawable.progress_dialog_lang_drawable));
            this.pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            try {
                // The dialog is shown only while the activity is not finishing. A window that is
                // already gone raises BadTokenException, and the task then cancels itself.
                if (!((TasmeeSingleClickActivity) activity).isFinishing()) {
                    this.pDialog.show();
                }
            } catch (WindowManager.BadTokenException BE) {
                this.cancel(true);
            } catch (Exception e) {
                this.cancel(true);
            }
            // Set even when the dialog could not be shown, so navigation stays blocked until
            // zoomInScale clears it.
            activity.isLoadingPage = true;
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            Log.e("###SINGLE_CLICK", "-- doInBackground QuranPageThreadPageIndex: " + params[0]);
            Log.e("###SINGLE_CLICK", "-- doInBackground QuranPageThread Download Quran Page and Tokens Imgs");
            int pageIndex = Integer.parseInt("" + params[0]);
            AssetManager assetManager = this.mContext.getAssets();
            Bitmap background = new LoadingBackground().setTempBackground(this.mContext, assetManager, pageIndex);
            ArrayList<TokenBean> tokens = new LoadingTokens().setTmpTokens(this.mContext, assetManager, pageIndex);
            // A failure loading the verse text is ignored. The page still shows, but quranBeans
            // may then be empty.
            try {
                new LoadingQuranText().loading(context, pageIndex);
            } catch (Exception e) {
            }
            // Written from the worker thread, and only when both the background and at least one
            // token loaded.
            if (background != null && tokens != null && tokens.size() > 0) {
                activity.cPageIndex = pageIndex;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String filePath) {
            Log.e("###SINGLE_CLICK", "-- onPostExecute QuranPageThread");
            Log.e("###SINGLE_CLICK", "-- onPostExecute QuranPageThread Update Quran Page and Tokens UI");
            ArrayList<TokenBean> tokenBeans = TempDataBase.getTokenBeans();
            Bitmap background = TempDataBase.getBackground();
            // No tokens in TempDataBase means the load failed; goToFirstPage then shows an error
            // and restores a fallback position.
            if (tokenBeans != null && tokenBeans.size() > 0) {
                showPage(activity.cPageIndex, tokenBeans, background);
            } else {
                goToFirstPage();
            }
            // Dismissed only while it is showing and the activity is alive.
            // IllegalArgumentException from a detached window is swallowed.
            if (this.mContext != null && this.pDialog != null && this.pDialog.isShowing() && !((TasmeeSingleClickActivity) activity).isFinishing()) {
                try {
                    this.pDialog.dismiss();
                } catch (IllegalArgumentException exeption) {
                }
            }
        }

        @Override
        protected void onCancelled() {
            if (this.mContext != null && this.pDialog != null && this.pDialog.isShowing() && !((TasmeeSingleClickActivity) activity).isFinishing()) {
                try {
                    this.pDialog.dismiss();
                } catch (IllegalArgumentException exeption) {
                }
            }
            super.onCancelled();
        }

    }

    private void showPage(int pageIndex, final ArrayList<TokenBean> tokens, final Bitmap background) {
        // Runs on the UI thread. Derived ranges are cleared first so that the token loop below can
        // detect the first token of each surah by a zero field.
        mainLayoutQuranPage.post(new Runnable() {
            public void run() {
                synchronized (this) {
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

                    activity.tokensList = tokens;
                    if (mainLayoutQuranPage != null && mainLayoutQuranPage.getChildCount() > 0) {
                        mainLayoutQuranPage.removeAllViews();
                    }
                    mainLayoutQuranPage.invalidate();
                    mainLayoutQuranPage.refreshDrawableState();
                    mainLayoutQuranPage.requestLayout();
                    mainLayoutQuranPage.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    mainLayoutQuranPage.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    if (Build.VERSION.SDK_INT >= 16) {
                        mainLayoutQuranPage.setBackground(null);
                    } else {
                        mainLayoutQuranPage.setBackgroundDrawable(null);
                    }
                    mainLayoutQuranPage.invalidate();

                    // Verse tracking is off while the views are rebuilt; trackingTokens turns it
                    // back on at the end.
                    touchTokenFilter.setTracking(false);

                    ImageProcessing imageProcessing = new ImageProcessing();
                    new SoundUtil().pageFlip(context);
                    RelativeLayout quranImageLayout = new RelativeLayout(activity);
                    activity.tokenImageViews = new ArrayList<TokenImageView>();
                    for (int i = 0; i < tokens.size(); i++) {
                        TokenBean tokenBean = tokens.get(i);
                        Bitmap bitmap = imageProcessing.toImage(tokenBean.getImageData());
                        // Every token starts as a black bitmap. Later colouring works on the views
                        // through tokenImageViews.
                        Bitmap tmpBitmap = new ColorizeTokens().bitmapBlack(bitmap);
                        // Marks search hits: same surah, ayah equal to either end of the ayah
                        // range, and token index between the token bounds. For surah 2, ayahs 255
                        // to 255 and tokens 3 to 5, tokens 3, 4 and 5 of ayah 255 are marked. With
                        // both bounds at 0, only token 0 could match.
                        if ((tokenBean.getSurahIndex() == activity.cSurahIndex)
                                && ((tokenBean.getAyahIndex() == activity.cAyahFromIndex || tokenBean.getAyahIndex() == activity.cAyahToIndex))
                                && ((activity.cTokenFromIndex <= tokenBean.getTokenIndex() && tokenBean.getTokenIndex() <= activity.cTokenToIndex))) {
                            tokenBean.setSearchToken(true);
                        }
                        AppCompatImageView tokenImageView = new AppCompatImageView(activity);
                        // Tag in the form "surah_ayah_token", for example "2_255_3".
                        tokenImageView.setTag(tokenBean.getSurahIndex() + "_" + tokenBean.getAyahIndex() + "_" + tokenBean.getTokenIndex());

                        // A first token placed lower than 100 px gets the top spacer, so the
                        // layout does not start at that token.
                        if (i == 0) {
                            if (tokenBean.getTop() > 100) {
                                fixPositionTopToken(tmpBitmap, quranImageLayout, activity.cPageIndex);
                            }
                        }

                        tokenImageView.setImageBitmap(tmpBitmap);
                        // An automatic page turn creates the views invisible; otherwise they get
                        // alpha 0.99.
                        if (activity.isNextPage) {
                            tokenImageView.setAlpha(0f);
                        } else {
                            tokenImageView.setAlpha(0.99f);
                        }
                        // Each view is sized to its bitmap and placed at the token's page
                        // coordinates. zoomInScale later scales the whole layout rather than each
                        // view.
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(tmpBitmap.getWidth(), tmpBitmap.getHeight());
                        params.leftMargin = tokenBean.getLeft();
                        params.topMargin = tokenBean.getTop();

                        quranImageLayout.addView(tokenImageView, params);
                        // && binds tighter than ||, so this takes the first token of the preset
                        // surah, or the very first token when no surah is preset, and starts the
                        // span there. The next check extends autoAyahToIndex with each later token
                        // of that surah. With surah 1 ayah 7 followed by surah 2 ayahs 1 to 5 and
                        // no preset, auto becomes surah 1, ayahs 7 to 7, and next becomes surah 2,
                        // ayahs 1 to 5.
                        if (activity.cSurahIndex != 0 && activity.cSurahIndex == tokenBean.getSurahIndex() && activity.autoSurahIndex == 0
                                || activity.cSurahIndex == 0 && activity.autoSurahIndex == 0) {
                            activity.cSurahIndex = tokenBean.getSurahIndex();
                            activity.autoSurahIndex = tokenBean.getSurahIndex();
                            activity.autoAyahFromIndex = tokenBean.getAyahIndex();
                            activity.autoAyahToIndex = tokenBean.getAyahIndex();
                        }
                        if (activity.autoSurahIndex != 0 && activity.autoSurahIndex == tokenBean.getSurahIndex()) {
                            activity.autoAyahToIndex = tokenBean.getAyahIndex();
                        }

                        // The first token of another surah after the auto surah opens the next
                        // span, and later tokens of that surah extend it.
                        if (autoSurahIndex != 0 && nextSurahIndex == 0 && autoSurahIndex != tokenBean.getSurahIndex()) {
                            nextSurahIndex = tokenBean.getSurahIndex();
                            nextAyahFromIndex = tokenBean.getAyahIndex();
                            nextAyahToIndex = tokenBean.getAyahIndex();
                        }
                        if (autoSurahIndex != 0 && nextSurahIndex != 0 && nextSurahIndex == tokenBean.getSurahIndex()) {
                            nextAyahToIndex = tokenBean.getAyahIndex();
                        }

                        // A token in neither the auto nor the next surah opens the third span.
                        if (autoSurahIndex != 0 && nextSurahIndex != 0 && (autoSurahIndex != tokenBean.getSurahIndex()) && (nextSurahIndex != tokenBean.getSurahIndex())
                                && nextNSurahIndex == 0) {
                            nextNSurahIndex = tokenBean.getSurahIndex();
                            nextNAyahFromIndex = tokenBean.getAyahIndex();
                            nextNAyahToIndex = tokenBean.getAyahIndex();
                        }
                        if (autoSurahIndex != 0 && nextSurahIndex != 0 && nextNSurahIndex != 0 && nextNSurahIndex == tokenBean.getSurahIndex()) {
                            nextNAyahToIndex = tokenBean.getAyahIndex();
                        }
                        // The bottom spacer is added when the last token sits higher than 40 px
                        // short of the current Mushaf size, which keeps the layout at full height.
                        if (tokens.size() - 1 == i) {
                            if (SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && tokenBean.getTop() < 530
                                    || SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && tokenBean.getTop() < 710) {
                                fixPositionButtomToken(tmpBitmap, quranImageLayout, activity.cPageIndex, tokenBean);
                            }
                        }
                        TokenImageView tokenImageView1 = new TokenImageView();
                        tokenImageView1.setBitmap(tmpBitmap);
                        tokenImageView1.setImageView(tokenImageView);
                        tokenImageView1.setTokenBean(tokenBean);

                        activity.tokenImageViews.add(tokenImageView1);

                    }
                    // Cleared only after the loop, so every view of this page was created with the
                    // same alpha.
                    activity.isNextPage = false;

                    activity.quranBackground = background;
                    activity.imageTokens = quranImageLayout;

                    // zoomInScale posts its work, so it runs after this runnable has finished
                    // setting the fields below.
                    activity.cPageIndex = pageIndex;
                    zoomInScale();
                    // The derived span becomes the selection, so a session started without
                    // touching a verse covers the chosen surah's part of this page.
                    activity.cSurahIndex = activity.autoSurahIndex;
                    activity.cAyahFromIndex = activity.autoAyahFromIndex;
                    activity.cAyahToIndex = activity.autoAyahToIndex;
                    activity.latestAcceptedAyahFromIndex = activity.cAyahFromIndex;
                    activity.selectSurahIndex = 0;
                    // White means this page is bookmarked and green means it is not, matching the
                    // bookmark button.
                    if (cPageIndex == new SharedPreferencesIO(context).getBookmarkPageIndex(activity.activityMoedId)) {
                        bookmarkBtn.setImageResource(R.mipmap.ic_bookmark_white);
                    } else {
                        bookmarkBtn.setImageResource(R.mipmap.ic_bookmark_green);
                    }
                    // A zero juzaa, as after a swipe, is looked up in the juzaa table. The loop
                    // does not break, so when ranges overlap the later entry wins.
                    if (activity.cJuzaaIndex == 0) {
                        for (JuzaaBean juzaaBean : TempDataBase.getJuzaaBeans()) {
                            if ((activity.cPageIndex >= juzaaBean.getStartIndex()) && (activity.cPageIndex <= juzaaBean.getEndIndex())) {
                                activity.cJuzaaIndex = Integer.parseInt("" + juzaaBean.getJuzaaNumber());
                            }
                        }
                    }
                    activity.quranBeans = new ArrayList<QuranBean>();
                    if (TempDataBase.getQuranBeans() != null && TempDataBase.getQuranBeans().size() > 0) {
                        for (QuranBean quranBean : TempDataBase.getQuranBeans()) {
                            if (quranBean.getPageId() == pageIndex) {
                                activity.quranBeans.add(quranBean);
                            }
                        }
                    }
                    // Saves the resolved position and fills the labels and the index fragment.
                    updateSharedPreferencesIOSurah(activity.cPageIndex, activity.cSurahIndex, activity.cJuzaaIndex);
                    touchTokenFilter.trackingTokens(activity, context, activity.tokenImageViews, true);
                    toPrint("0000.ShowPageDONE");
                    // Only a search launch has non-zero token bounds, so words are tinted only
                    // then.
                    colorizeSearchToknesList();
                    // Builds verses from the range set above, so it must run after quranBeans and
                    // the c* fields are filled.
                    resetDiffVariables();
                }
            }
        });
    }

    private void changeQuranBackground() {
        // Replaces one colour with the other in the background bitmap. With the white preference,
        // the quran_background colour becomes white; otherwise white becomes the quran_background
        // colour. A later toggle of the preference therefore reverses the swap.
        mainLayoutQuranPage.post(new Runnable() {
            public void run() {
                BitmapDrawable bitmapDrawable = null;
                if (new SharedPreferencesIO(context).isQuranBackgroundWhiteApp()) {
                    activity.quranBackground = new ImageProcessing().changeColor(activity.quranBackground
                            , ContextCompat.getColor(context, R.color.quran_background)
                            , ContextCompat.getColor(context, R.color.white));
                } else {
                    activity.quranBackground = new ImageProcessing().changeColor(activity.quranBackground
                            , ContextCompat.getColor(context, R.color.white)
                            , ContextCompat.getColor(context, R.color.quran_background));
                }
                bitmapDrawable = new BitmapDrawable(getResources(), activity.quranBackground);
                if (Build.VERSION.SDK_INT >= 16) {
                    mainLayoutQuranPage.setBackground(bitmapDrawable);
                } else {
                    mainLayoutQuranPage.setBackgroundDrawable(new BitmapDrawable(resources, activity.quranBackground));
                }
            }
        });
    }

    // Adds an empty spacer view below the last token so the layout keeps the page's full height
    private void fixPositionButtomToken(Bitmap tmpBitmap, RelativeLayout quranImageLayout, int pageIndex, TokenBean tokenBean) {
        AppCompatImageView fixImageTokenView = new AppCompatImageView(context);
        // Offsets depend on size and page. Size "750" on page 5 gives 62, so the spacer starts 62
        // px below the last token's top, while pages 1 and 2 get 175 or 230. Any other size leaves
        // 0, and the spacer overlaps the last token.
        int fix = 0;
        if (SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && (pageIndex == 1 || pageIndex == 2)) {
            fix = 175;
        } else if (SysConstants.get_CURRENT_QURAN_SIZE().equals("570")) {
            fix = 50;
        }
        if (SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && (pageIndex == 1 || pageIndex == 2)) {
            fix = 230;
        } else if (SysConstants.get_CURRENT_QURAN_SIZE().equals("750")) {
            fix = 62;
        }
        RelativeLayout.LayoutParams fixParams = new RelativeLayout.LayoutParams(tmpBitmap.getWidth(), tmpBitmap.getHeight());
        fixParams.leftMargin = tokenBean.getLeft();
        fixParams.topMargin = tokenBean.getTop() + fix;
        quranImageLayout.addView(fixImageTokenView, fixParams);
    }

    // Adds an empty spacer view at the top so the first line keeps its offset on the opening pages
    private void fixPositionTopToken(Bitmap tmpBitmap, RelativeLayout quranImageLayout, int pageIndex) {
        // Only pages 1 and 2 get a non-zero offset, for example 350 for size "570" on page 2. The
        // offset becomes the spacer's left margin, and its top stays 0, which anchors the layout's
        // content at the top edge.
        int fix = 0;
        if (SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && pageIndex == 1) {
            fix = 330;
        }
        if (SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && pageIndex == 2) {
            fix = 350;
        }
        if (SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && pageIndex == 1) {
            fix = 430;
        }
        if (SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && pageIndex == 2) {
            fix = 465;
        }
        AppCompatImageView fixImageTokenView = new AppCompatImageView(context);
        RelativeLayout.LayoutParams fixParams = new RelativeLayout.LayoutParams(tmpBitmap.getWidth(), tmpBitmap.getHeight());
        fixParams.leftMargin = fix;
        fixParams.topMargin = 0;
        quranImageLayout.addView(fixImageTokenView, fixParams);
    }

    private void zoomInScale() {
        // Double posting lets pending layout finish so the drawer and bars report real sizes. The
        // page is hidden while the token layout is attached and measured, then shown again at the
        // end.
        drawerLayout.post(new Runnable() {
            public void run() {
                mainLayoutQuranPage.post(new Runnable() {
                    public void run() {
                        synchronized (this) {
                            activity.mainLayoutQuranPage.setVisibility(View.GONE);
                            if (mainLayoutQuranPage != null && mainLayoutQuranPage.getChildCount() > 0) {
                                mainLayoutQuranPage.removeAllViews();
                            }
                            changeQuranBackground();
                            mainLayoutQuranPage.addView(imageTokens);
                            FrameLayout upperBarLayout = findViewById(R.id.statusBarTasmeeActivity);
                            RelativeLayout downBarLayout = findViewById(R.id.navigationBarTasmeeActivity);
                            Log.e("###SINGLE_CLICK", "statusBarTasmeeActivity.getHeight: " + upperBarLayout.getHeight());
                            Log.e("###SINGLE_CLICK", "navigationBarTasmeeActivity.getHeight: " + downBarLayout.getHeight());
                            drawerLayout.requestLayout();
                            mainLayoutQuranPage.requestLayout();
                            imageTokens.requestLayout();
                            // The heights of both bars are subtracted from the height left for the
                            // page.
                            double heightOfBars = (upperBarLayout.getHeight() + downBarLayout.getHeight()) ;
                            double screenWidth = drawerLayout.getWidth();
                            double screenHeight = drawerLayout.getHeight();
                            // A zero-sized background falls back to fixed constants, so the scale
                            // divisors are never zero.
                            double imageDisplayWidth = (activity.quranBackground.getWidth() == 0) ? SysConstants.FIX_QURAN_BACKGROUND_WIDTH() : activity.quranBackground.getWidth();
                            double imageDisplayHeight = (activity.quranBackground.getHeight() == 0) ? SysConstants.FIX_QURAN_BACKGROUND_HEIGHT() : activity.quranBackground.getHeight();
                            int paddingHeight = 0;
                            // In landscape, the page height comes from the width and the image's
                            // aspect ratio, so the page fills the width and runs taller than the
                            // window. With a 1920x1080 window, a 750x1200 image and 300 px of
                            // bars, screenHeight becomes 3072 and then 2772. paddingHeight is only
                            // logged.
                            if (screenWidth > screenHeight) {
                                activity.isLandscape = true;
                                screenHeight = screenWidth * imageDisplayHeight / imageDisplayWidth;
                                paddingHeight = (int) (screenHeight - drawerLayout.getHeight()) / 2;
                            } else {
                                activity.isLandscape = false;
                            }
                            screenHeight = screenHeight - heightOfBars;
                            Log.e("###SINGLE_CLICK", "**********************************************************");
                            Log.e("###SINGLE_CLICK", "screenWidth: " + screenWidth);
                            Log.e("###SINGLE_CLICK", "screenHeight: " + screenHeight);
                            Log.e("###SINGLE_CLICK", "paddingHeight: " + paddingHeight);
                            Log.e("###SINGLE_CLICK", "imageDisplayWidth: " + imageDisplayWidth);
                            Log.e("###SINGLE_CLICK", "imageDisplayHeight: " + imageDisplayHeight);
                            // Width and height are scaled separately to fill the space exactly, so
                            // the aspect ratio is not kept. Portrait example: a 1080x1920 window,
                            // 300 px of bars and a 750x1200 image give scaleX 1.44, scaleY 1.35
                            // and a 1080x1620 page.
                            float scaleX = (float) screenWidth / (float) imageDisplayWidth;
                            float scaleY = (float) screenHeight / (float) imageDisplayHeight;
                            float newImageDisplayWidth = (float) imageDisplayWidth * scaleX;
                            float newImageDisplayHeight = (float) imageDisplayHeight * scaleY;
                            Log.e("###SINGLE_CLICK", "newImageDisplayWidth: " + newImageDisplayWidth);
                            Log.e("###SINGLE_CLICK", "newImageDisplayHeight: " + newImageDisplayHeight);
                            Log.e("###SINGLE_CLICK", "scaleX " + scaleX + "=== " + newImageDisplayWidth);
                            Log.e("###SINGLE_CLICK", "scaleY " + scaleY + "=== " + newImageDisplayHeight);
                            // The scale is applied to the token layout, whose children stay in
                            // image pixels. The layout params are also set to the scaled size.
                            imageTokens.setScaleX(scaleX);
                            imageTokens.setScaleY(scaleY);
                            mainLayoutQuranPage.getLayoutParams().width = (int) newImageDisplayWidth;
                            mainLayoutQuranPage.getLayoutParams().height = (int) newImageDisplayHeight;
                            imageTokens.getLayoutParams().width = (int) newImageDisplayWidth;
                            imageTokens.getLayoutParams().height = (int) newImageDisplayHeight;
                            ViewGroup.MarginLayoutParams imageTokensParams = (ViewGroup.MarginLayoutParams) imageTokens.getLayoutParams();
                            mainLayoutQuranPage.setGravity(Gravity.CENTER);
                            mainLayoutQuranPage.requestLayout();
                            imageTokens.setGravity(Gravity.CENTER);
                            imageTokens.requestLayout();
                            // Corrections for size "750" when shrinking. A 720 px wide screen adds
                            // 72 px of width and moves the left margin by -18. For height,
                            // screenHeight 1000 with scaleY 0.8 gives fixHeight 200, which adds
                            // 250 to the height and sets the top and bottom margins to -137, since
                            // the int cast truncates toward zero.
                            if (scaleX < 1 && SysConstants.get_CURRENT_QURAN_SIZE().equals("750")) {
                                imageTokensParams.width = (int) (imageTokensParams.width + (screenWidth / 10));
                                imageTokensParams.leftMargin = (int) (imageTokensParams.leftMargin - ((screenWidth / 10) / 4));
                            }

                            if (scaleY < 1 && SysConstants.get_CURRENT_QURAN_SIZE().equals("750")) {
                                double fixHeight = (screenHeight * (1 - scaleY));
                                imageTokensParams.height = (int) (imageTokensParams.height + (fixHeight * 1.25));
                                imageTokensParams.topMargin = (int) (imageTokensParams.topMargin - (fixHeight / 1.45));
                                imageTokensParams.bottomMargin = (int) (imageTokensParams.bottomMargin - (fixHeight / 1.45));
                            }
                            imageTokens.requestLayout();
                            imageTokens.invalidate();
                            mainLayoutQuranPage.invalidate();
                            mainLayoutQuranPage.setPadding(0, 0, 0, 0);
                            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                mainLayoutQuranPage.setPaddingRelative(0, 0, 0, 0);
                            }
                            imageTokens.setPadding(0, 0, 0, 0);
                            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                imageTokens.setPaddingRelative(0, 0, 0, 0);
                            }
                            activity.mainLayoutQuranPage.setVisibility(View.VISIBLE);
                            imageTokens.invalidate();
                            mainLayoutQuranPage.invalidate();
                            imageTokens.requestLayout();
                            mainLayoutQuranPage.requestLayout();
                            Log.e("###SINGLE_CLICK", "imageTokens params: ("
                                    + imageTokensParams.leftMargin + "," + imageTokensParams.topMargin
                                    + "," + imageTokensParams.rightMargin + "," + imageTokensParams.bottomMargin + ")");
                            // Cleared only here, after layout. This ends the wait in
                            // startRecognizerNextPage and unblocks navigation.
                            activity.isLoadingPage = false;
                        }
                    }
                });
            }
        });
    }

    private void colorizeSearchToknesList() {
        // Runs only when both token bounds are non-zero and views exist. The tint waits 2000 ms
        // for the page, and play is enabled 6000 ms after that, undoing the disable from a search
        // launch.
        if (activity.cTokenFromIndex != 0 && activity.cTokenToIndex != 0 && (activity.tokenImageViews != null && !activity.tokenImageViews.isEmpty())) {
            mainLayoutQuranPage.postDelayed(new Runnable() {
                @Override
                public void run() {
                    for (TokenImageView imageView : activity.tokenImageViews) {
                        if (imageView.getTokenBean().isSearchToken()) {
                            new ColorizeTokens().bitmapSiennaEffect(imageView);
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

    private void reShowPage(int pageIndex, final ArrayList<TokenBean> tokens, final Bitmap background) {
        // Reuses the existing token views instead of building new ones, so ranges and colours are
        // kept. Clearing the old token layout first detaches each view; adding a view that still
        // has a parent throws IllegalStateException.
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
                    mainLayoutQuranPage.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    mainLayoutQuranPage.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    if (Build.VERSION.SDK_INT >= 16) {
                        mainLayoutQuranPage.setBackground(null);
                    } else {
                        mainLayoutQuranPage.setBackgroundDrawable(null);
                    }
                    mainLayoutQuranPage.invalidate();
                    ImageProcessing imageProcessing = new ImageProcessing();
                    RelativeLayout quranImageLayout = new RelativeLayout(activity);
                    for (int i = 0; i < activity.tokenImageViews.size(); i++) {
                        TokenImageView tokenImageViewTemp = activity.tokenImageViews.get(i);
                        ImageView imageView = tokenImageViewTemp.getImageView();
                        tokenImageViewTemp.getBitmap();
                        TokenBean tokenBean = tokenImageViewTemp.getTokenBean();
                        // The bitmap is decoded only to size the layout params and the spacers.
                        Bitmap bitmap = imageProcessing.toImage(tokenBean.getImageData());
                        if (i == 0) {
                            if (tokenBean.getTop() > 100) {
                                fixPositionTopToken(bitmap, quranImageLayout, activity.cPageIndex);
                            }
                        }
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
                        params.leftMargin = tokenBean.getLeft();
                        params.topMargin = tokenBean.getTop();
                        quranImageLayout.addView(imageView, params);
                        if (tokens.size() - 1 == i) {
                            if (SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && tokenBean.getTop() < 530
                                    || SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && tokenBean.getTop() < 710) {
                                fixPositionButtomToken(bitmap, quranImageLayout, activity.cPageIndex, tokenBean);
                            }
                        }
                    }

                    // reZoomInScale then fits the layout the same way zoomInScale does.
                    activity.quranBackground = background;
                    activity.imageTokens = quranImageLayout;
                    activity.cPageIndex = pageIndex;
                    reZoomInScale();
                    toPrint("0000.ShowPageDONE");
                }
            }
        });
    }

    private void reZoomInScale() {
        // Same fitting as zoomInScale, except that isLoadingPage is left unchanged, since
        // refreshUI reaches this path only when no load is running.
        drawerLayout.post(new Runnable() {
            public void run() {
                mainLayoutQuranPage.post(new Runnable() {
                    public void run() {
                        synchronized (this) {
                            activity.mainLayoutQuranPage.setVisibility(View.GONE);
                            if (mainLayoutQuranPage != null && mainLayoutQuranPage.getChildCount() > 0) {
                                mainLayoutQuranPage.removeAllViews();
                            }
                            changeQuranBackground();
                            mainLayoutQuranPage.addView(imageTokens);
                            FrameLayout upperBarLayout = findViewById(R.id.statusBarTasmeeActivity);
                            RelativeLayout downBarLayout = findViewById(R.id.navigationBarTasmeeActivity);
                            Log.e("###SINGLE_CLICK", "statusBarTasmeeActivity.getHeight: " + upperBarLayout.getHeight());
                            Log.e("###SINGLE_CLICK", "downBarRecitationActivity.getHeight: " + downBarLayout.getHeight());
                            drawerLayout.requestLayout();
                            mainLayoutQuranPage.requestLayout();
                            imageTokens.requestLayout();
                            double heightOfBars = (upperBarLayout.getHeight() + downBarLayout.getHeight());
                            double screenWidth = drawerLayout.getWidth();
                            double screenHeight = drawerLayout.getHeight();
                            double imageDisplayWidth = (activity.quranBackground.getWidth() == 0) ? SysConstants.FIX_QURAN_BACKGROUND_WIDTH() : activity.quranBackground.getWidth();
                            double imageDisplayHeight = (activity.quranBackground.getHeight() == 0) ? SysConstants.FIX_QURAN_BACKGROUND_HEIGHT() : activity.quranBackground.getHeight();
                            int paddingHeight = 0;
                            if (screenWidth > screenHeight) {
                                activity.isLandscape = true;
                                screenHeight = screenWidth * imageDisplayHeight / imageDisplayWidth;
                                paddingHeight = (int) (screenHeight - drawerLayout.getHeight()) / 2;
                            } else {
                                activity.isLandscape = false;
                            }
                            screenHeight = screenHeight - heightOfBars;
                            Log.e("###SINGLE_CLICK", "**********************************************************");
                            Log.e("###SINGLE_CLICK", "screenWidth: " + screenWidth);
                            Log.e("###SINGLE_CLICK", "screenHeight: " + screenHeight);
                            Log.e("###SINGLE_CLICK", "paddingHeight: " + paddingHeight);
                            Log.e("###SINGLE_CLICK", "imageDisplayWidth: " + imageDisplayWidth);
                            Log.e("###SINGLE_CLICK", "imageDisplayHeight: " + imageDisplayHeight);
                            float scaleX = (float) screenWidth / (float) imageDisplayWidth;
                            float scaleY = (float) screenHeight / (float) imageDisplayHeight;
                            float newImageDisplayWidth = (float) imageDisplayWidth * scaleX;
                            float newImageDisplayHeight = (float) imageDisplayHeight * scaleY;
                            Log.e("###SINGLE_CLICK", "newImageDisplayWidth: " + newImageDisplayWidth);
                            Log.e("###SINGLE_CLICK", "newImageDisplayHeight: " + newImageDisplayHeight);
                            Log.e("###SINGLE_CLICK", "scaleX " + scaleX + "=== " + newImageDisplayWidth);
                            Log.e("###SINGLE_CLICK", "scaleY " + scaleY + "=== " + newImageDisplayHeight);
                            imageTokens.setScaleX(scaleX);
                            imageTokens.setScaleY(scaleY);
                            mainLayoutQuranPage.getLayoutParams().width = (int) newImageDisplayWidth;
                            mainLayoutQuranPage.getLayoutParams().height = (int) newImageDisplayHeight;
                            imageTokens.getLayoutParams().width = (int) newImageDisplayWidth;
                            imageTokens.getLayoutParams().height = (int) newImageDisplayHeight;
                            ViewGroup.MarginLayoutParams imageTokensParams = (ViewGroup.MarginLayoutParams) imageTokens.getLayoutParams();
                            mainLayoutQuranPage.setGravity(Gravity.CENTER);
                            mainLayoutQuranPage.requestLayout();
                            imageTokens.setGravity(Gravity.CENTER);
                            imageTokens.requestLayout();
                            if (scaleX < 1 && SysConstants.get_CURRENT_QURAN_SIZE().equals("750")) {
                                imageTokensParams.width = (int) (imageTokensParams.width + (screenWidth / 10));
                                imageTokensParams.leftMargin = (int) (imageTokensParams.leftMargin - ((screenWidth / 10) / 4));
                            }

                            if (scaleY < 1 && SysConstants.get_CURRENT_QURAN_SIZE().equals("750")) {
                                double fixHeight = (screenHeight * (1 - scaleY));
                                imageTokensParams.height = (int) (imageTokensParams.height + (fixHeight * 1.25));
                                imageTokensParams.topMargin = (int) (imageTokensParams.topMargin - (fixHeight / 1.45));
                                imageTokensParams.bottomMargin = (int) (imageTokensParams.bottomMargin - (fixHeight / 1.45));
                            }
                            imageTokens.requestLayout();
                            imageTokens.invalidate();
                            mainLayoutQuranPage.invalidate();
                            mainLayoutQuranPage.setPadding(0, 0, 0, 0);
                            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                mainLayoutQuranPage.setPaddingRelative(0, 0, 0, 0);
                            }
                            imageTokens.setPadding(0, 0, 0, 0);
                            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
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

    private void updateSharedPreferencesIOSurah(int pageIndex, int surahIndex, int juzaaIndex) {
        // Writes the position under this mode's key, sets the three labels, records the tmp
        // fallback and syncs the index fragment. It sets TextViews, so callers must be on the UI
        // thread.
        Log.e("###SINGLE_CLICK", "SET --SharedPreferencesIO_TMP >> pageIndex: " + pageIndex + " surahIndex: " + surahIndex + " juzaaIndex: " + juzaaIndex);
        new SharedPreferencesIO(context).setPageIndex(pageIndex, activity.activityMoedId);
        new SharedPreferencesIO(context).setSurahIndex(surahIndex, activity.activityMoedId);
        new SharedPreferencesIO(context).setJuzaaIndex(juzaaIndex, activity.activityMoedId);
        this.pageLabelTasmeeNav.setText(String.valueOf(pageIndex));
        this.juzaaLabelTasmeeNav.setText("" + new JuzaaTranslate().getJuzaaName(juzaaIndex, "", resources));
        this.surahLableTasmeeNav.setText("" + new SurahTranslate().getSurahName(surahIndex, "", resources));
        activity.tmpPageIndex = pageIndex;
        activity.tmpJuzaaIndex = juzaaIndex;
        activity.tmpSurahIndex = surahIndex;
        updateNavigateFragmentIndex(pageIndex, surahIndex, juzaaIndex);
    }


    private void goToFirstPage() {
        // Shows the timeout error, then takes the last good position when all three values are
        // known, or else page 1, surah 1, juzaa 1. All ranges are cleared either way.
        new ErrorAlert().show(activity, resources, resources.getString(R.string.connection_timed_out));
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
        if (activity.tmpPageIndex == 0 || activity.tmpJuzaaIndex == 0 || activity.tmpSurahIndex == 0)
            changePage(activity.cPageIndex);
        else
            activity.isLoadingPage = false;
    }



    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Touches go to the swipe and tap detector unless the drawer is open. super still
        // dispatches them, so views keep receiving taps.
        if (!this.drawerLayout.isDrawerOpen(Gravity.START)) {
            this.detector.onTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onSwipe(int iGesturePosition) {
        Log.e("###SINGLE_CLICK", "onSwipe");
        // Swipes are ignored while the drawer is open or a load or session runs. Gesture 3 goes
        // back a page and gesture 4 goes forward.
        if (this.drawerLayout.isDrawerOpen(Gravity.START)) {
            return;
        }
        if (this.isRunningService()) {
            return;
        }
        switch (iGesturePosition) {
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
        Log.e("###SINGLE_CLICK", "onDoubleTap");
    }

    @Override
    public void onSingleTap() {
        Log.e("###SINGLE_CLICK", "onSingleTap");
        // During a session, a tap anywhere forces the next word. During a load, the tap reaches
        // fixPartialResult_V1, which drops it because no session is running.
        if (isRunningService()) {
            forceRedToken();
        }
    }

    private synchronized void previousPage() {
        // Page 1 has no previous page. Surah, juzaa and every range are cleared so that showPage
        // derives them from the new page.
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

    private synchronized void nextPage() {
        // Stops at QURAN_PAGES_SIZE; fields are cleared as in previousPage.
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

    @Override
    public void onStopTrackingVersesTouch(int surahIndex, int ayahFromIndex, int ayahToIndex) {
        Log.e("###SINGLE_CLICK", "--onStopTrackingVersesTouch, surahIndex: " + surahIndex + " ayahFromIndex: " + ayahFromIndex + " ayahToIndex: " + ayahToIndex);
        // While a load or session runs, a verse touch counts as a tap and forces the next word
        // instead of changing the selection.
        if (isRunningService()) {
            forceRedToken();
            return;
        }
        // The touched span becomes the selection and the start of the next session. The token
        // bounds are cleared, so search tinting does not come back.
        activity.cSurahIndex = surahIndex;
        activity.cAyahFromIndex = ayahFromIndex;
        activity.cAyahToIndex = ayahToIndex;
        activity.cTokenFromIndex = 0;
        activity.cTokenToIndex = 0;
        activity.latestAcceptedAyahFromIndex = ayahFromIndex;
        updateSharedPreferencesIOSurah(activity.cPageIndex, surahIndex, activity.cJuzaaIndex);
    }

    private void toPrint(String tag) {
        Log.e("###SINGLE_CLICK", "******************************: " +
                "  " + tag +
                "\n ******************************" +
                "\n ******************************" +
                "\n ******************************" +
                "\n ******************************" +
                "\n  cPageIndex: " + activity.cPageIndex +
                " cSurahIndex: " + activity.cSurahIndex + "\n" +
                " cAyahFromIndex: " + activity.cAyahFromIndex + " cAyahToIndex: " + activity.cAyahToIndex +
                " cTokenFromIndex: " + activity.cTokenFromIndex + " cTokenToIndex: " + activity.cTokenToIndex +
                "\n latestAcceptedAyahFromIndex: " + activity.latestAcceptedAyahFromIndex +
                " actualAyahIndex: " + activity.actualAyahIndex +
                " currentAyahIndex: " + activity.currentAyahIndex +
                "\n cJuzaaIndex: " + activity.cJuzaaIndex +
                "\n autoSurahIndex: " + activity.autoSurahIndex +
                " autoAyahFromIndex: " + activity.autoAyahFromIndex +
                " autoAyahToIndex: " + activity.autoAyahToIndex +
                "\n ******************************" +
                "\n ******************************" +
                "\n countResult: " + activity.countResult +
                " countStop: " + activity.countStop +
                " cAyahFromIndex: " + activity.cAyahFromIndex
        );
    }


    private void showBarDownOne() {
        // Idle bar: the mic button is visible and the session bar is gone. The tag holds the
        // resource id of the icon now shown.
        mainLayoutQuranPage.post(new Runnable() {
            public void run() {
                mianLayoutNavigationBarOne.setVisibility(View.VISIBLE);
                mianLayoutNavigationBarTwo.setVisibility(View.GONE);
                playBtn.setImageResource(R.mipmap.ic_mic_green);
                playBtn.setTag(Integer.valueOf(R.mipmap.ic_mic_green));
            }
        });
    }

    private void showBarDownTwo() {
        // Session bar with the stop button; the tag records the stop icon's resource id.
        mainLayoutQuranPage.post(new Runnable() {
            public void run() {
                mianLayoutNavigationBarOne.setVisibility(View.GONE);
                mianLayoutNavigationBarTwo.setVisibility(View.VISIBLE);
                stopBtn.setImageResource(R.mipmap.ic_stop_green);
                stopBtn.setTag(Integer.valueOf(R.mipmap.ic_stop_green));
            }
        });
    }

    public void lightBulbBtnVisibility(final Boolean isVisibility) {
        // Posted so it can be called from worker threads.
        mianLayoutNavigationBarTwo.post(new Runnable() {
            public void run() {
                if (isVisibility) {
                    helpBtn.setVisibility(View.INVISIBLE);
                } else {
                    helpBtn.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    public void resumeBtnVisibility(final Boolean isVisibility) {
        mianLayoutNavigationBarTwo.post(new Runnable() {
            public void run() {
                if (isVisibility) {
                    resumeBtn.setVisibility(View.INVISIBLE);
                } else {
                    resumeBtn.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    public void stopBtnVisibility(final Boolean isVisibility) {
        mianLayoutNavigationBarTwo.post(new Runnable() {
            public void run() {
                if (isVisibility) {
                    stopBtn.setVisibility(View.VISIBLE);
                } else {
                    stopBtn.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    public void resumeBtnSetIcon(final Boolean isResume) {
        // true shows the pause icon and false shows the resume icon, each with its resource id
        // stored in the tag.
        mainLayoutQuranPage.post(new Runnable() {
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



    /**
     * Splits each verse of the given surah within the ayah range into words, in page order. The
     * index runs across all verses, while the token index restarts at 1 for each verse. For
     * example, verses "a b c" and "d e" give indices 0 to 4 and token indices 1, 2, 3, 1, 2. With
     * no verses loaded the list is empty, and progress starts at 0.
     */
    private TokenResultDiffBean getVerses(int surahIndex, int ayahFormIndex, int ayahToIndex) {
        TokenResultDiffBean tokenResultDiffBean = new TokenResultDiffBean();
        ArrayList<TokenResultBean> DiffTokens = new ArrayList<TokenResultBean>();
        if (this.quranBeans != null && this.quranBeans.size() > 0) {
            int tmpIndex = 0;
            for (QuranBean quranBean : quranBeans) {
                if (quranBean.getSurahIndex() == surahIndex) {
                    if (quranBean.getAyahIndex() >= ayahFormIndex && quranBean.getAyahIndex() <= ayahToIndex) {
                        String verseWithoutDiacritics = quranBean.getVerseRemoveDiacritics();
                        String cleanText = SearchText.cleanup(verseWithoutDiacritics, false);
                        String[] tokens = cleanText.split(" ");
                        // token numbering restarts for each verse
                        int tmpToken = 0;
                        for (String token : tokens) {
                            tmpToken++;
                            TokenResultBean diffToken = new TokenResultBean();
                            diffToken.setIndex(tmpIndex);
                            diffToken.setSurahIndex(surahIndex);
                            diffToken.setAyahIndex(quranBean.getAyahIndex());
                            diffToken.setTokenIndex(tmpToken);
                            diffToken.setToken(token);
                            diffToken.setSaying(false);
                            diffToken.setCountErr(0);
                            tmpIndex++;
                            DiffTokens.add(diffToken);
                        }
                    }
                }
            }
        }
        tokenResultDiffBean.setTokenResultBeans(DiffTokens);
        tokenResultDiffBean.setLatestResultIndex(0);
        return tokenResultDiffBean;
    }

    private void applayUIResultIndex() {
        // Repaints the token views from the diff. Null pointers, out-of-memory errors and other
        // exceptions are logged and swallowed, so the calling thread continues.
        try {
            new PrepareMosami3Popup().correctUITokens(activity, context, this.verses, this.tokenImageViews);
        } catch (NullPointerException npe) {
            Log.e("@applayUIResultIndex()", "@NullPointerException");
        } catch (OutOfMemoryError e1) {
            Log.e("@applayUIResultIndex()", "@OutOfMemoryError");
        } catch (Exception exception) {
            Log.e("@applayUIResultIndex()", "@Exception");
        }
    }

    private void forceRedToken() {
        if (activity.isForceStop) {
            return;
        }
        try {
            // Primes fixPartialResult_V1 to force one word. countRepeatResult 3 passes the ignore
            // rule for empty or repeated text, and a stall count one below shakeAllowCount lets a
            // single stall reach the limit. oldTime 0 makes the gap far exceed 2000 ms. Unless the
            // diff itself advances, the first unsaid word becomes said with zero errors.
            activity.countRepeatResult = 3;
            activity.countFailLatestResultIndex = shakeAllowCount - 1;
            if (!activity.isForceStop) {
                activity.oldTime = 0;
                // Feeds a fixed short text in place of recognized speech.
                fixPartialResult_V1("\u00d8\u00a7");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Marks as said, with error count 2, every unsaid word before the given position, plus the
     * given ayah's words up to the given token, adding one to progress each time. For ayah 3 token
     * 2, that covers the unsaid words of ayahs 1 and 2 and tokens 1 and 2 of ayah 3. The first
     * word of a later ayah ends the loop.
     */
    private void forceRedToken(int surahIndex, int ayatIndex, int tokenIndex) {
        if (activity.isForceStop) {
            return;
        }
        if (!activity.isForceStop) {
            try {
                for (TokenResultBean item : activity.verses.getTokenResultBeans()) {
                    if (item.getSurahIndex() == surahIndex) {
                        if (!item.isSaying() && ayatIndex > item.getAyahIndex()) {
                            if (item.getTokenIndex() != 0) {
                                activity.latestResultIndex += 1;
                            }
                            item.setCountErr(2);
                            item.setSaying(true);
                        } else if (!item.isSaying() && ayatIndex == item.getAyahIndex() && tokenIndex >= item.getTokenIndex()) {
                            if (item.getTokenIndex() != 0) {
                                activity.latestResultIndex += 1;
                            }
                            item.setCountErr(2);
                            item.setSaying(true);
                        } else if (item.getAyahIndex() > ayatIndex) {
                            break;
                        }
                    }
                }
            } catch (Exception e) {
            }
            // Counters restart and progress is written back into verses before the scans and the
            // repaint.
            activity.countFailLatestResultIndex = 0;
            activity.countRepeatResult = 0;
            activity.tmpLatestResultIndex = activity.latestResultIndex;
            activity.verses.setLatestResultIndex(activity.tmpLatestResultIndex);
            updatefirstErrorTokenResultBean();
            updateLatestCorrectTokenResultBean();
            applayUIResultIndex();

            // The session ends here unless the whole range is said and automatic page flipping is
            // on.
            if (this.activity.verses.getTokenResultBeans().get(this.activity.verses.getTokenResultBeans().size() - 1).isSaying()) {
                if (this.activity.isAutoPageFlip) {
                    startRecognizerNextPage();
                } else {
                    forceStop();
                }
            } else {
                forceStop();
            }
        }
    }

    /**
     * Each view in the current ayah span gets a click listener that forces the next word, but only
     * while the view is fully transparent and the session has not been stopped.
     */
    private void generateForceRedToken() {
        Log.e("@cToken", "generateForceRedToken :: " + " " + cSurahIndex + " , " + cAyahFromIndex + " , " + cAyahToIndex);
        for (TokenImageView tokenImageView : activity.tokenImageViews) {
            TokenBean tokenBean = tokenImageView.getTokenBean();
            ImageView imageView = tokenImageView.getImageView();
            if ((tokenBean.getSurahIndex() == cSurahIndex) && (tokenBean.getAyahIndex() >= cAyahFromIndex && tokenBean.getAyahIndex() <= cAyahToIndex)) {
                imageView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View imageView) {
                        if (imageView.getAlpha() != 0.0f) {
                            return;
                        }
                        if (activity.isForceStop) {
                            return;
                        }

                        forceRedToken();


                    }
                });
            }
        }
    }

    private void setImageBitmap(final Activity activity, final ImageView imageView, final Bitmap bitmap, final float alpha) {
        // Posted to the view's own thread; a null view is skipped.
        if (imageView == null) return;
        imageView.post(new Runnable() {
            public void run() {
                imageView.setImageBitmap(bitmap);
                imageView.setAlpha(alpha);
            }
        });
    }

    /**
     * Takes the first unsaid word and its ayah. When every word is said, both fields keep their
     * previous values.
     */
    private void updatefirstErrorTokenResultBean() {
        for (TokenResultBean item : this.activity.verses.getTokenResultBeans()) {
            if (!item.isSaying()) {
                activity.firstErrorTokenResultBean = item;
                activity.latestAcceptedAyahFromIndex = item.getAyahIndex();
                break;
            }
        }
    }

    /**
     * Takes the last said word. It runs after updatefirstErrorTokenResultBean, so
     * latestAcceptedAyahFromIndex ends on the ayah of the last said word whenever any word is
     * said.
     */
    private void updateLatestCorrectTokenResultBean() {
        for (TokenResultBean item : this.activity.verses.getTokenResultBeans()) {
            if (item.isSaying()) {
                activity.latestCorrectTokenResultBean = item;
                activity.latestAcceptedAyahFromIndex = item.getAyahIndex();
            }
        }
    }

    private void resetDiffVariables() {
        // Rebuilds verses from the current range and zeroes progress. It also clears
        // isRecognizing, so callers that start a session, such as startupRecognizer, must set it
        // again afterwards, which startService does.
        activity.verses = getVerses(cSurahIndex, cAyahFromIndex, cAyahToIndex);
        activity.latestResultIndex = 0;
        activity.tmpLatestResultIndex = 0;
        activity.countFailLatestResultIndex = 0;
        activity.countRepeatResult = 0;
        activity.duration = 0;
        activity.isRecognizing = false;
        activity.oldTime = System.currentTimeMillis();
    }

    private void startRecognizerNextPage() {
        // Runs on its own Looper thread because it waits for a page load. The session UI is shut
        // first, and a forced stop ends the method here.
        new Thread() {
            public void run() {
                Looper.prepare();
                Log.e("@Done", "------------------------------------------------------------");

                stopService();
                stopBtnVisibility(false);
                lightBulbBtnVisibility(false);
                resumeBtnVisibility(false);
                resumeBtnSetIcon(false);
                if (activity.isForceStop) {
                    return;
                }
                resetDiffVariables();
                // Surah 114 is the last surah, so there is nothing to continue into.
                if (tokensList != null && cSurahIndex != 114) {
                    TokenBean lastTokenOfThisPageIndex = tokensList.get(tokensList.size() - 1);
                    toPrint("startRecognizerNextPage");
                    // Case 1: the page ends in the current surah and recitation reached its last
                    // ayah, so the page turns. isLoadingPage is set before the wait so the loop
                    // does not pass at once. nextPage clears the surah and ranges, so showPage
                    // picks the new page's first surah, and the session restarts after zoomInScale
                    // clears the flag.
                    if (lastTokenOfThisPageIndex.getSurahIndex() == cSurahIndex && cSurahIndex != 0 && lastTokenOfThisPageIndex.getAyahIndex() == latestAcceptedAyahFromIndex) {
                        Log.e("@@@@@@", "@startRecognizerNextPage : 1");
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
                        activity.isLoadingPage = true;
                        activity.latestCorrectTokenResultBean = null;
                        activity.firstErrorTokenResultBean = null;
                        stopBtnVisibility(true);
                        resumeBtnVisibility(true);
                        resumeBtnSetIcon(true);
                        // Polls every 100 ms until zoomInScale clears the flag.
                        while (activity.isLoadingPage) {
                            sleeping(100);
                        }
                        startDownloadHMM();

                    } else if (latestCorrectTokenResultBean != null && cSurahIndex != 0 && nextSurahIndex != 0 && (latestCorrectTokenResultBean.getSurahIndex() == cSurahIndex && latestCorrectTokenResultBean.getSurahIndex() != nextSurahIndex && latestCorrectTokenResultBean.getAyahIndex() == cAyahToIndex)) {
                        Log.e("@@@@@@", "@startRecognizerNextPage : 2");
                        activity.cSurahIndex = nextSurahIndex;
                        activity.cAyahFromIndex = nextAyahFromIndex;
                        activity.latestAcceptedAyahFromIndex = 1;
                        activity.cAyahToIndex = nextAyahToIndex;
                        resetDiffVariables();
                        Log.e("@", "surahIndex: " + cSurahIndex + " ayahFromIndex: " + cAyahFromIndex + " ayahToIndex: " + cAyahToIndex);

                        activity.latestCorrectTokenResultBean = null;
                        activity.firstErrorTokenResultBean = null;
                        stopBtnVisibility(true);
                        resumeBtnVisibility(true);
                        resumeBtnSetIcon(true);
                        startDownloadHMM();

                    } else if (latestCorrectTokenResultBean != null && cSurahIndex != 0 && nextSurahIndex != 0 && nextNSurahIndex != 0 && (latestCorrectTokenResultBean.getSurahIndex() == nextSurahIndex && latestCorrectTokenResultBean.getSurahIndex() != nextNSurahIndex && latestCorrectTokenResultBean.getAyahIndex() == cAyahToIndex)) {
                        Log.e("@@@@@@", "@startRecognizerNextPage : 3");
                        activity.cSurahIndex = nextNSurahIndex;
                        activity.cAyahFromIndex = nextNAyahFromIndex;
                        activity.latestAcceptedAyahFromIndex = 1;
                        activity.cAyahToIndex = nextNAyahToIndex;
                        resetDiffVariables();
                        Log.e("@", "surahIndex: " + cSurahIndex + " ayahFromIndex: " + cAyahFromIndex + " ayahToIndex: " + cAyahToIndex);

                        activity.latestCorrectTokenResultBean = null;
                        activity.firstErrorTokenResultBean = null;
                        stopBtnVisibility(true);
                        resumeBtnVisibility(true);
                        resumeBtnSetIcon(true);
                        startDownloadHMM();
                    } else {
                        // Case 4: nothing is left to continue, so the user is congratulated and
                        // the session stops.
                        Log.e("@@@@@@", "@startRecognizerNextPage : 4");
                        showMsg(resources.getString(R.string.good_mosami3_msg), false);
                        forceStop();
                    }
                    Looper.loop();
                } else {
                    // No page tokens, or the current surah is the last surah: congratulate and
                    // stop.
                    showMsg(resources.getString(R.string.good_mosami3_msg), false);
                    forceStop();
                }


            }
        }.start();
    }


    @Override
    public void onDoneUpgradeAskAlert() {
        // Opens the store listing of the subscription app. When no app handles the intent, the
        // exception is swallowed.
        try {
            Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=com.melvilix.android.subscription.tasmee"));
            startActivity(goToMarket);
        } catch (ActivityNotFoundException anfe) {
        }
    }

    @Override
    public void onConfirmRegisterAskAlert() {
        // Logs the answer and opens registration for this mode.
        new AppAnalytics().sendCurrentAction(activity, context, "Tasmee.SingleClick", "Alert 'Register'", "Yes");
        new GOTO().registerActivity(activity, context, activity.activityMoedId);
    }

    @Override
    public void onSkipRegisterAskAlert() {
        new AppAnalytics().sendCurrentAction(activity, context, "Tasmee.SingleClick", "Alert 'Register'", "Skip");
    }

    @Override
    public void onConfirmShareAskAlert() {
        // Shares a fixed promotional text and logs it under the About screen's analytics label.
        new GOTO().shareApp(activity, resources.getString(R.string.tasmee_share_msg_ios),
                " \n\n Website: http://website.example/ \n\n Android: https://play.google.com/store/apps/details?id=com.melvilix.android.tasmee \n\n iPhone: https://itunes.apple.com/cy/app/%D8%B3%D9%85%D8%B9%D9%84%D9%8A/id1079356079?mt=8",
                resources.getString(R.string.mosami3));
        new AppAnalytics().sendCurrentAction(activity, context, "About.App", "Btn 'Share'", "Yes");
    }

    @Override
    public void onSkipShareAskAlert() {
        new AppAnalytics().sendCurrentAction(activity, context, "About.App", "Btn 'Share'", "No");
    }


    @Override
    public void onConfirmPostAskAlert(boolean doNotShowPostFacebook) {
        Log.e("###MODES", "--onConfirmPostAskAlert ");
        // The do-not-show choice is stored before posting, in both the confirm and the skip
        // callbacks.
        new SharedPreferencesIO(context).setDoNotShowPostFacebook(doNotShowPostFacebook);
        new Facebook().post(this);
        new AppAnalytics().sendCurrentAction(activity, context, "Tasmee.SingleClick", "Alert 'Facebook Post Tasmee SingleClick Page '", "Post");
    }

    @Override
    public void onSkipPostAskAlert(boolean doNotShowPostFacebook) {
        Log.e("###MODES", "--onSkipPostAskAlert : " + doNotShowPostFacebook);
        new SharedPreferencesIO(context).setDoNotShowPostFacebook(doNotShowPostFacebook);
        new AppAnalytics().sendCurrentAction(activity, context, "Tasmee.SingleClick", "Alert 'Facebook Post Tasmee SingleClick Page '", "Skip");
    }


    /**
     * Number of stalled results allowed before a word is forced; the constructor sets it to 1.
     */
    private int shakeAllowCount;

    private void startDownloadHMM() {

        // A stored user without a real email or creation date (null, empty or the text "null") is
        // deleted. This does not block the session.
        if (activity.userBean == null
                || userBean.getEmail() == null || userBean.getEmail().equals("null") || TextUtils.isEmpty(userBean.getEmail())
                || userBean.getCreatedAt() == null || userBean.getCreatedAt().equals("null") || TextUtils.isEmpty(userBean.getCreatedAt())) {
            new SharedPreferencesIO(context).deleteUserInfo();
        }
        // Until the app has been shared, play shows the share prompt instead of starting. After
        // that, play starts the session at once.
        if (!new SharedPreferencesIO(context).isShareApp()) {
            this.shareAskAlert.show(activity, resources, resources.getString(R.string.get_full_version)
                    , resources.getString(R.string.successful_registration_msg2) + " \n " + resources.getString(R.string.Hadith_dal_3la_khair));
        } else {
            onInitialRecognizer(true);
        }



    }

    private void startupRecognizer() {
        // The resume point is copied before the reset so that verses are rebuilt from it. With
        // range 1 to 7 and recitation having reached ayah 3, the next start covers ayahs 3 to 7.
        activity.cAyahFromIndex = latestAcceptedAyahFromIndex;
        resetDiffVariables();
        Log.e("@startupRecognizer", "#surahIndex: " + cSurahIndex + " #ayahFromIndex: " + cAyahFromIndex + " #pageIndex: " + cPageIndex + "  verses:  " + this.verses);
        // A session needs a known surah and end ayah; otherwise the user is asked to select verses
        // first.
        if (activity.cSurahIndex != 0 && activity.cAyahToIndex != 0 && activity.cAyahToIndex != 0 && activity.verses != null) {
            startService(null, activity.userBean.getEmail(), activity.userBean.getUserKey()
                    , activity.cSurahIndex, activity.cAyahFromIndex, activity.cAyahToIndex, activity.cPageIndex);
        } else {
            showMsg(resources.getString(R.string.select_ayat_first), true);
        }
    }

    private void forceStop() {
        Log.e("@", "---forceStop");
        try {
            // The flag is raised first so worker threads and late taps bail out. Then the session
            // UI closes, progress is dropped and verse tracking is re-armed. Errors are swallowed
            // so the lifecycle callbacks and click handlers that call this carry on.
            activity.isForceStop = true;
            stopService();
            resetDiffVariables();
            stopBtnVisibility(true);
            resumeBtnVisibility(true);
            touchTokenFilter.trackingTokens(activity, context, activity.tokenImageViews, true);
        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
        }
    }

    private void startService(String serviceReciterId, final String userId, String userKey, final int surahIndex
            , final int currentAyahIndex, final int ayahToIndex, int pageIndex) {
        activity.currentAyahIndex = currentAyahIndex;
        Log.e("###RECITATION", "starService ?? surahIndex: " + surahIndex + " ayahFromIndex: " + currentAyahIndex + " ayahToIndex: " + ayahToIndex + " pageIndex: " + pageIndex + " reciterId: " + reciterId);
        if (this.activity.cAyahFromIndex <= (currentAyahIndex - 1)) {
            new ColorizeVerses().verseAlphaLight(activity.cSurahIndex, (currentAyahIndex - 1), (ayahToIndex - 1), activity.tokenImageViews);
        }
        // Resets the lighting of the whole selected range before the session begins.
        new ColorizeVerses().verseAlphaLight(activity.cSurahIndex, activity.cAyahFromIndex, activity.cAyahToIndex, activity.tokenImageViews);

        // Set here because startupRecognizer's reset cleared it, so that results are accepted.
        activity.isRecognizing = true;
        new SoundUtil().beep(context);
        onStartRecognizer();
    }

    private void stopService() {
        onStopRecognizer();
    }

    private void onInitialRecognizer(boolean isInitail) {
        activity.isInitialRecognizer = isInitail;
        Log.e("@onInitialRecognizer", "---" + isInitail);
        // Only the true path does anything: it hides the waiting dialog, starts the session, and
        // shows the session bar with the pause icon.
        if (isInitail) {
            if (activity.wDialog != null) {
                activity.wDialog.hide();
            }
            startupRecognizer();
            showBarDownTwo();
            resumeBtnSetIcon(true);
        }
    }

    private void onStartRecognizer() {
        Log.e("@onStartRecognizer", "---");
        activity.isRecognizing = true;
        activity.isForceStop = false;
        // Both timestamps start now, so the first result's gap is measured from the start of the
        // session.
        activity.oldTime = System.currentTimeMillis();
        tmpTimeToSkipResult = System.currentTimeMillis();
        lightBulbBtnVisibility(true);
        // Verse tracking is off during a session so that token touches do not change the
        // selection. The colours of the range are then reset.
        touchTokenFilter.setTracking(false);
        new PrepareMosami3Popup().resetColorVerses(activity, cSurahIndex, cAyahFromIndex, cAyahToIndex, this.tokenImageViews);
    }

    private void onStopRecognizer() {
        Log.e("@onStopRecognizer", "---");
        // Returns to the idle bar, with verse tracking on.
        if (activity.wDialog != null) {
            activity.wDialog.hide();
        }
        showBarDownOne();
        lightBulbBtnVisibility(false);
        activity.isRecognizing = false;
        touchTokenFilter.setTracking(true);
    }

    /**
     * Runs one partial result through the diff on a fresh Looper thread; the Looper is prepared so
     * toasts and handlers created here have a queue, and Looper.loop() at the end runs the queued
     * messages and then ends.
     */
    private void fixPartialResult_V1(final String text) {
        new Thread() {
            public void run() {
                Looper.prepare();
                try {
                    // c is the gap in ms since the previous result. oldTime moves on at once, so
                    // the next gap is measured from here.
                    long c = (System.currentTimeMillis() - activity.oldTime);
                    activity.oldTime = System.currentTimeMillis();
                    if (text != null) {
                        String partialText = new Diff().getExternalWords(text);
                        Log.e("@", "*" + partialText + "*");
                        // Repeats and empty text both count toward countRepeatResult and are
                        // blanked. Below 3 such results they are dropped, and every result is
                        // dropped while no session runs. That early return skips the Looper quit
                        // and loop, so the thread simply ends.
                        if (new Diff().isRepeatResult(activity.verses, partialText) || partialText.equals("")) {
                            activity.countRepeatResult += 1;
                            partialText = "";
                        }
                        if ((partialText.equals("") && activity.countRepeatResult < 3) || (!activity.isRecognizing)) {
                            return;
                        }
                        Log.e("@", "?????????????????????????" + "      latestIndex: " + activity.latestResultIndex + "   T: " + c + "  countFail:  " + activity.countFailLatestResultIndex);

                        // Diff returns the updated state and its progress index. Both scans then
                        // refresh the first unsaid and the last said words.
                        activity.verses = new Diff().diff(activity.verses, partialText);
                        activity.latestResultIndex = activity.verses.getLatestResultIndex();
                        updatefirstErrorTokenResultBean();
                        updateLatestCorrectTokenResultBean();
                        // No progress and still under the limit: a gap over 2000 ms counts as a
                        // stall. With shakeAllowCount 1, the first stall forces the first unsaid
                        // word to said with zero errors, moves progress on by one and clears the
                        // counters.
                        if ((activity.latestResultIndex == activity.tmpLatestResultIndex) && (activity.countFailLatestResultIndex < activity.shakeAllowCount)) {
                            if (c > 2000) {
                                activity.countFailLatestResultIndex += 1;
                                Log.e("@", "!!!!!!!!!!!!!!!!!!!!!!" + " latestIndex: " + activity.latestResultIndex + "   T: " + c + "  countFail:  " + activity.countFailLatestResultIndex);
                                if (activity.countFailLatestResultIndex == shakeAllowCount) {
                                    activity.firstErrorTokenResultBean.setCountErr(0);
                                    activity.firstErrorTokenResultBean.setSaying(true);
                                    applayUIResultIndex();
                                    activity.countFailLatestResultIndex = 0;
                                    activity.countRepeatResult = 0;
                                    activity.latestResultIndex += 1;
                                    activity.tmpLatestResultIndex = activity.latestResultIndex;
                                    activity.verses.setLatestResultIndex(activity.latestResultIndex);
                                    updatefirstErrorTokenResultBean();
                                    updateLatestCorrectTokenResultBean();
                                }
                            }
                        } else {
                            // Progress was made, or the stall count is already at the limit: the
                            // counters reset, the index is remembered and the views are repainted.
                            activity.duration = 0;
                            activity.countFailLatestResultIndex = 0;
                            activity.countRepeatResult = 0;
                            activity.tmpLatestResultIndex = activity.latestResultIndex;
                            Log.e("@", "==========================" + "      latestIndex: " + activity.latestResultIndex + "   T: " + c + "  countFail:  " + activity.countFailLatestResultIndex);
                            applayUIResultIndex();
                        }
                        List<TokenResultBean> verses = activity.verses.getTokenResultBeans();
                        TokenResultBean lastDiffTokenResultBean = verses.get(verses.size() - 1);

                        // Once the last word is said, automatic page flip continues the session;
                        // otherwise the session stops.
                        if (lastDiffTokenResultBean.isSaying()) {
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
                new Handler().post(new Runnable() {
                    public void run() {
                        Looper.myLooper().quit();
                    }
                });
                Looper.loop();
            }
        }.start();
    }

    /**
     * An interrupt ends the wait early and is ignored.
     */
    public void sleeping(long time) {
        try {
            Thread.sleep(time);
        } catch (Exception e2) {
        }
    }

}
