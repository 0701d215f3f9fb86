/*
 * Displays one mushaf page as per-word token images placed over a scaled page background, and
 * follows the user's recitation of a selected surah and ayah range through the Recognizer listener
 * callbacks. A page load runs changePage, then QuranPageThread, whose onPostExecute reads
 * TempDataBase, then showPage, which builds the token views and derives surah and ayah ranges,
 * then zoomInScale, which fits the page to the drawer layout and clears isLoadingPage. Recognition
 * runs startDownloadHMM, onInitialRecognizer, startupRecognizer and startService; the recognizer
 * callbacks then drive StartRecognizer, PauseRecognizer, ResumeRecognizer and StopRecognizer.
 * Partial text is matched in fixPartialResult against the expected-word list that getVerses
 * builds. Almost all state lives in instance fields reached through the activity self-reference
 * and is read and written from the UI thread, the AsyncTask and short-lived worker threads.
 * forceStop followed by resetDiffVariables is the common reset point.
 */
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
import androidx.core.content.ContextCompat;
import com.melvilix.android.tasmee.GOTO;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.graphics.drawable.BitmapDrawable;
import com.android.eqra.fobeid.io.bean.JuzaaBean;
import com.android.eqra.fobeid.recognition.audio.SoundUtil;
import com.android.eqra.fobeid.ui.image.processing.ImageProcessing;
import com.android.eqra.fobeid.ui.image.tokens.ColorizeTokens;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.view.MotionEvent;
import androidx.core.view.GravityCompat;
import com.android.eqra.fobeid.ui.alert.ErrorAlert;
import com.android.eqra.fobeid.utility.JuzaaTranslate;
import com.android.eqra.fobeid.utility.SurahTranslate;
import com.android.eqra.fobeid.ui.image.tokens.PrepareMosami3Popup;
import com.android.eqra.fobeid.utility.SearchText;
import android.app.Activity;
import com.android.eqra.fobeid.utility.Diff;
import android.content.ActivityNotFoundException;
import android.net.Uri;
import com.android.eqra.fobeid.recognition.deep.util.ServerTokenResult;
import com.android.eqra.fobeid.service.Facebook;
import com.android.eqra.fobeid.utility.Executable;
import java.util.List;
import java.util.Set;
import android.app.ProgressDialog;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.SensorEvent;
import android.view.WindowManager;
import com.android.eqra.fobeid.ui.image.io.LoadingBackground;
import com.android.eqra.fobeid.ui.image.io.LoadingQuranText;
import com.android.eqra.fobeid.ui.image.io.LoadingTokens;
import com.android.eqra.fobeid.ui.image.tokens.ColorizeVerses;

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

    /**
     * Key under which the page, surah, juzaa and bookmark positions are stored in
     * SharedPreferencesIO and handed to IndexFragment, so this screen keeps its own saved position
     * apart from other modes that use the same preference helpers.
     */
    private int activityMoedId = SysConstants.ACTIVITY_TASMEE_POCKET_SOCKET_MODE_ID;

    /**
     * Static, so the settings dialog and the permission flags below outlive a single instance;
     * onRequestPermissionsResult sets the flags and the next onResume reads and clears them.
     */
    private static AlertDialog goToSettingsAlert;
    /**
     * Set together with neverAskPermission when a permission is refused and no rationale should be
     * shown; the next onResume opens the settings dialog once for that permission and clears both.
     */
    private static boolean isNeverAsk;
    private static String neverAskPermission = "";
    /**
     * Set after a plain refusal; the next onResume only clears it instead of asking again, so the
     * user is not prompted twice in a row, and the resume after that asks again.
     */
    private static boolean isPermissionDenied;

    @Override
    protected void onStart() {
        Log.e("###POCKET", "-onStart");
        super.onStart();

    }

    /**
     * Stops the recognizer, timers and player before the framework finishes the activity, so no
     * callback reaches a screen that is going away.
     */
    @Override
    public void onBackPressed() {
        Log.e("###POCKET", "-onBackPressed");

        forceStop();
        super.onBackPressed();
    }

    /**
     * forceStop runs again even if onStop already ran; it only resets flags and stops components,
     * so calling it twice is harmless. The receiver is registered only on the full onResume path,
     * so it may never have been registered, and unregisterReceiver then throws
     * IllegalArgumentException, which the RuntimeException catch absorbs.
     */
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

    /**
     * Recognition stops whenever the screen leaves view. onResume only calls initRecognizer and
     * never restarts a session, so the user has to press play again after coming back.
     */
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


    /**
     * The activity handles configuration changes itself, so instead of being recreated it rebuilds
     * the page through refreshUI with the new width and height, locale and layout direction.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.e("###POCKET", "--onConfigurationChanged");
        super.onConfigurationChanged(newConfig);

        refreshUI();
    }

    /**
     * Copies the base context's full configuration into the override and keeps only the requested
     * uiMode, so the day or night mode comes from the override while locale and everything else
     * come from the context built in attachBaseContext.
     */
    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        if (overrideConfiguration != null) {
            int uiMode = overrideConfiguration.uiMode;
            overrideConfiguration.setTo(getBaseContext().getResources()
                    .getConfiguration());
            overrideConfiguration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    /**
     * Wraps the new base context in one whose resources use the last saved locale before any
     * resource is read, so every string and layout direction follows the user's chosen language.
     * MultiDex.install runs after the context is attached.
     */
    protected void attachBaseContext(Context newBase) {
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

    /**
     * Order matters: the locale is re-applied and the page texts and fonts reloaded first, so
     * labels are correct even when permissions are missing. If any permission is still denied the
     * method returns early, skipping the receiver registration and initRecognizer; those run only
     * once every permission is granted.
     */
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
                // The settings dialog is shown at most once for each never-ask result, because
                // both fields are cleared right here.
                if (isNeverAsk && !TextUtils.isEmpty(neverAskPermission)) {
                    isNeverAsk = false;
                    goToSettingsAlert = new PermissionUtils()
                            .goToSettings(activity, goToSettingsAlert, neverAskPermission);
                    neverAskPermission = "";

                } else if (isPermissionDenied) {
                    isPermissionDenied = false;
                } else {
                    // The request code is not checked in onRequestPermissionsResult; every result
                    // is handled the same way.
                    requestPermissions(deniedPermissions,
                            123);
                }
                // super.onResume must run on the early-return path too, otherwise the framework
                // raises SuperNotCalledException.
                super.onResume();
                return;
            }
        }

        super.onResume();

        // ACTION_USER_PRESENT is broadcast when the device is unlocked; the receiver then rebuilds
        // the page through refreshUI.
        registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));

        // Prepares the recognizer connection on every full resume; a session starts only when the
        // user presses play.
        if (currentRecognizerObj != null) {
            currentRecognizerObj.initRecognizer();
        }
    }

    /**
     * Runs only when no never-ask result is pending. For each permission: if a rationale should be
     * shown it is recorded as a plain denial; if it is granted the recognizer error counter is
     * reset; otherwise it is stored as never-ask and the loop stops, so only the first such
     * permission is remembered.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        Log.e("###LOGO", "--onRequestPermissionsResult requestCode: " + requestCode + "  permissions: " + permissions.toString() + "  grantResults: " + grantResults.toString());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!isNeverAsk && TextUtils.isEmpty(neverAskPermission)) {
                for (String permission : permissions) {
                    // Returns true only when the user denied the permission without choosing never
                    // ask again. In that case only the denial is stored, so the next resume skips
                    // one request and a later resume requests it again.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                        //denied
                        isPermissionDenied = true;
                        Log.e("###LOGO", "denied::: " + permission);
                    } else {
                        if (ActivityCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                            //allowed
                            Log.e("###LOGO", "allowed::: " + permission);
                            init_speechkit();
                        } else {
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
     * Fonts first, then stored values and title, then layout direction; each step reads the locale
     * saved in SharedPreferencesIO.
     */
    private void reLoadPage() {
        reLoadFont();
        reLoadValues();
        reLoadUI();
    }

    /**
     * RTL locales get the Arabic font, all others the English one. The page number label always
     * uses the English font and, on API 17+, the US text locale, so page numbers look the same in
     * every UI language.
     */
    private void reLoadFont() {
        if (SysConstants.isRTLLocat(new SharedPreferencesIO(context).getLatestLocale())) {
            mFont = Typeface.createFromAsset(activity.getAssets(), SysConstants.FONT_ARABIC);
        } else {
            mFont = Typeface.createFromAsset(activity.getAssets(), SysConstants.FONT_ENGLISH);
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
     * Re-reads the user record and reciter id on every resume and refresh, so changes made on
     * other screens take effect here. The title null check guards calls made before
     * initialComponents has run.
     */
    private void reLoadValues() {
        activity.userBean = new SharedPreferencesIO(context).getUserInfo();
        activity.reciterId = new SharedPreferencesIO(context).getReciterId();
        if(mainTitle != null) mainTitle.setText(resources.getString(R.string.tasmee_pocket));
    }

    /**
     * Sets RTL or LTR on the drawer and both navigation bars (setLayoutDirection needs API 17) and
     * mirrors the status bar buttons by hand: RTL puts the bookmark on the left and the tutorial
     * button on the right, LTR swaps them.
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

    /**
     * Refreshes the page when the device is unlocked; registered in onResume and unregistered in
     * onDestroy.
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
     * Posts to drawerLayout and then again to mainLayoutQuranPage, so the work runs on the UI
     * thread behind anything already queued for either view. It clears the page, re-applies the
     * locale, reloads texts, then either restarts the page load or rebuilds the page from the
     * cached tokens and background without reading assets again.
     */
    private void refreshUI() {

        // run some code that needs to execute on UI thread
        drawerLayout.post(new Runnable() {
            public void run() {
                mainLayoutQuranPage.post(new Runnable() {
                    public void run() {
                        synchronized (this) {
                            if (activity.mainLayoutQuranPage != null) {
                                // remove children
                                if (mainLayoutQuranPage != null
                                        && mainLayoutQuranPage.getChildCount() > 0) {
                                    // remove images
                                    mainLayoutQuranPage.removeAllViews();
                                }

                                // clean background image from ram
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    // Dropping the background drawable releases this view's
                                    // reference to the old page bitmap before a new one is set.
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
                            // While a load is in flight the page is loaded again from scratch;
                            // otherwise TempDataBase still holds the last loaded page and
                            // reShowPage rebuilds from it. A null or empty token list leaves the
                            // page blank.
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

    /**
     * Waiting dialog: shown by applayInitMp3 while the player prepares, hidden when playback
     * starts or fails and on recognizer pause, stop and initial start.
     */
    private WaitingDialog wDialog;

    //------------------------------workSpaceTS
    private Bundle bundle;
    /**
     * True between recognizer start and stop, timeout or error; fixPartialResult discards results
     * unless it is set.
     */
    private boolean isRecognizing;
    private int firstResult;
    /**
     * Counter printed by toPrint; nothing in this class changes it.
     */
    private int countResult;
    /**
     * Number of stalls of more than 1.5 s counted at the same progress index; when it reaches
     * shakeAllowCount the stalled word is marked and progress moves on.
     */
    private int countFailLatestResultIndex;
    /**
     * Progress index into the verses token list, taken from Diff after each result. The stop
     * button offers the share-post dialog only when it is above 3.
     */
    private int latestResultIndex;
    /**
     * Hypothesis history, one per line, shown by showResultMsg; after ten entries each new
     * hypothesis replaces the history (see PartialRecognizer).
     */
    private String totalFinalResult;
    private int totalFinalResultCount;
    /**
     * Counts results that are empty or repeat earlier text; at 3 an empty result may still pass
     * into the stall check.
     */
    private int countRepeatResult;
    /**
     * Consecutive empty hypotheses; more than 6 while a session runs restart the session.
     */
    private int pocketErrorCount;
    private boolean isLastItem;
    private int countStop;
    /**
     * Set in QuranPageThread.onPreExecute and cleared at the end of zoomInScale or reZoomInScale,
     * or by goToFirstPage. While set, swipes and the drawer are blocked through isRunningService,
     * and startRecognizerNextPage polls it to wait for the next page.
     */
    private boolean isLoadingPage;
    /**
     * Set by forceStop and cleared by StartRecognizer; most player and recognizer callbacks return
     * early while it is set, so a stopped session does not restart itself.
     */
    private boolean isForceStop;
    /**
     * Current 1-based page; 0 means no page is known yet, which also blocks the bookmark button.
     */
    private int cPageIndex;
    /**
     * Last position written by updateSharedPreferencesIOSurah, used by goToFirstPage as the
     * fallback when a page fails to load.
     */
    private int tmpPageIndex;

    /**
     * Length reported by onMp3Duration; applayPlayMp3 waits until it is non-zero before playing.
     */
    private int duration;
    /**
     * Time of the previous partial result or state change; fixPartialResult treats a gap of more
     * than 1500 ms without progress as a stall. forceRedToken sets it to 0 so the next gap is
     * certainly long enough.
     */
    private long oldTime;
    /**
     * Set just before an automatic page flip; showPage then adds every token image fully
     * transparent and clears the flag.
     */
    private boolean isNextPage;
    private int tmpLatestResultIndex;
    private int tmpJuzaaIndex;
    private int tmpSurahIndex;
    /**
     * Last token marked as said; shown by shakeResultLastItemIndex and compared by
     * startRecognizerNextPage to decide whether to move to the next surah.
     */
    private TokenResultBean latestCorrectTokenResultBean;
    private boolean isDisableButton;
    private boolean isMp3Pause;
    private boolean isMp3Plying;
    private boolean isPausePlayer;
    private boolean isReciterVoice;
    private boolean showVerse;
    /**
     * Only one page load runs at a time; changePage cancels the previous task before starting a
     * new one.
     */
    private QuranPageThread quranPageThread;
    private int cJuzaaIndex;
    private int cSurahIndex;
    private boolean timeOutNotRespondingRunning;
    /**
     * When the last expected word is said, recognition continues on the next page or surah instead
     * of stopping.
     */
    private boolean isAutoPageFlip;
    private int selectSurahIndex;
    private boolean isAutoStartup;
    /**
     * Set by applayInitMp3 when the player is prepared for the first error word; applayPlayMp3
     * plays only while it is set, and progress, end or error of playback clear it.
     */
    private boolean isPrepareMp3Plying;
    /**
     * True from onInitialRecognizer(true) until an error or a page or surah switch; showResultMsg
     * loops while it is set, and ErrorRecognizer acts only while it is set.
     */
    private boolean isInitialRecognizer;
    /**
     * Ayah where the next session starts, since startupRecognizer copies it into cAyahFromIndex.
     * Touch selection, server results and the first-error and last-correct scans all update it.
     */
    private int latestAcceptedAyahFromIndex;
    private long tmpTimeToSkipResult;
    /**
     * Selected range: surah, ayah from and to, and a token range that only a search launch sets;
     * showPage tints tokens inside it.
     */
    private int cAyahFromIndex;
    private int cAyahToIndex;
    private int cTokenFromIndex;
    private int cTokenToIndex;
    /**
     * Surah that showPage chose on the current page, with the first and last of its ayahs there;
     * it becomes the selection once the page is shown.
     */
    private int autoSurahIndex;
    private int autoAyahFromIndex;
    private int autoAyahToIndex;

    private int currentAyahIndex;
    /**
     * Second and third surahs appearing on the page after the chosen one, with their ayah ranges,
     * so recognition can move to them without a page change.
     */
    private int nextAyahFromIndex;
    private int nextAyahToIndex;
    private int nextNSurahIndex;
    private int nextNAyahFromIndex;
    private int nextNAyahToIndex;

    private int actualAyahIndex;
    // For update timeout of recognize
    private CountDownTimer timeOutFinalResult;
    /**
     * Restarted at each recognizer start or resume; when it expires it calls forceRedToken to push
     * a stalled session forward.
     */
    private CountDownTimer timeOutNotResponding;
    private CountDownTimer timeOutRecitationDuration;
    /**
     * Serializes the fixPartialResult threads so that Diff updates of verses and the counters
     * happen one result at a time.
     */
    private final Object partialResultLock = new Object();
    /**
     * Static, so every instance shares them and they outlive this one; context holds the
     * application context, not the activity.
     */
    private static Resources resources;
    private static Context context;
    private String userId;
    private Vibrator vibrator;
    private IndexFragment indexFragment;
    private TouchScreenFilter detector;
    /**
     * Lets the user pick verses by touching tokens; tracking is switched off while a session runs
     * and back on after stop, error or a final result.
     */
    private TouchTokenFilter touchTokenFilter;
    /**
     * When true, a stall also plays a knock sound.
     */
    private boolean isKnocking;
    private boolean isPauseRecognizing;
    /**
     * -----------------------------------------------
     * QuranPage
     * -----------------------------------------------
     */
    //----------------------------Page
    private RelativeLayout mainLayoutQuranPage;
    /**
     * Token beans of the shown page in display order; startRecognizerNextPage reads its last
     * element to detect the end of the page.
     */
    private ArrayList<TokenBean> tokensList;
    /**
     * Pairs each token bean with its view and bitmap in page order; every recognition colour
     * change goes through this list.
     */
    private ArrayList<TokenImageView> tokenImageViews;
    private String reciterId;
    private boolean isSensor;
    static String cResult = "";
    /**
     * Created once in onCreate and replaced by the instance reported in onStartRecognizer.
     */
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

    private boolean isLandscape;
    /**
     * Flat list of expected words for the selected range, built by getVerses and advanced by Diff;
     * when its last element is said the range is finished.
     */
    private TokenResultDiffBean verses;

    private float mAccel;
    private float mAccelCurrent;
    private float mAccelLast;

    //Mp3 Player
    private MP3Player mPlayer;

    private float[] mGravity;

    private Sensor accelerometer;
    /**
     * One stall at the same word is enough to mark that word and move on.
     */
    private int shakeAllowCount = 1;
    /**
     * Self reference that the many inner classes use to reach the fields.
     */
    private TasmeeDeepSocketActivityFromPocketInProgress activity;
    /**
     * First expected word not yet said; target of the red hint toast, the reciter audio and the
     * forced marking.
     */
    private TokenResultBean firstErrorTokenResultBean;
    private SensorManager sensorMan;
    /**
     * Verse text rows of the shown page, filtered from TempDataBase in showPage; getVerses reads
     * only these, so a range cannot reach beyond the page.
     */
    private ArrayList<QuranBean> quranBeans;
    /**
     * Page background bitmap; its width and height drive the scale in zoomInScale, and
     * changeQuranBackground recolours it.
     */
    private Bitmap quranBackground;
    private int nextSurahIndex;

    private UserBean userBean = new UserBean();
    private Typeface mFont;
    int _errRecognizer = 0;

    /**
     * Sets up full screen and the layout, analytics and the Facebook SDK, the self and context
     * references, then builds the recognizer from the device id, saved locale and network country.
     * initialComponents then starts the first page load, and setActions wires the buttons.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        new ThreadPolicyAndVM().setThreadPolicyAndVM();
        Log.e("###POCKET", "-onCreate");
        super.onCreate(savedInstanceState);
        new AppScreen().fullScreen(this);
        setContentView(R.layout.activity_mode_tasmee);

        AppEventsLogger.activateApp(getApplication());
        FacebookSdk.setAutoLogAppEventsEnabled(true);

        activity = TasmeeDeepSocketActivityFromPocketInProgress.this;
        context = activity.getApplicationContext();
        resources = activity.getResources();
        bundle = getIntent().getExtras();
        mFont = Typeface.createFromAsset(activity.getAssets(), SysConstants.FONT_ARABIC);

        new AppAnalytics().sendCurrentScreen(activity, context, "Tasmee.Pocket.SCREEN");
        //quran size
        SysConstants.QURAN_SIZE = new SharedPreferencesIO(context).getHighResolutionMushaf();
        //----------------------------------------------------------------
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        String locale = new SharedPreferencesIO(context).getLatestLocale();
        String localCountryCode = "";
        // getNetworkCountryIso can fail or return null, for example without a SIM; any exception,
        // including the NullPointerException from toUpperCase, leaves the code empty.
        try {
            localCountryCode = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getNetworkCountryIso().toUpperCase();
        } catch (Exception e) {
        }
        // This activity is the listener, so every recognizer event arrives through the
        // on...Recognizer callbacks below.
        currentRecognizerObj = new Recognizer(activity, deviceId, "Tasmee", locale, "O", localCountryCode);

        initialComponents();
        setActions();
    }

    /**
     * Binds views, applies fonts, creates helpers, reads the user's preferences, decides the start
     * position from the launch extras, and finally shows the index and loads the page.
     */
    private void initialComponents() {

        FrameLayout frame = (FrameLayout) findViewById(R.id.statusBarTasmeeActivity);

        // setBackground exists from API 16; older devices use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < 16) {
            frame.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.gradient_upper_bar_brown));
        } else {
            frame.setBackground(ContextCompat.getDrawable(context, R.drawable.gradient_upper_bar_brown));
        }

        mainTitle = (AppCompatTextView) findViewById(R.id.titleStatusBar2);

        bookmarkBtn = (AppCompatImageButton) findViewById(R.id.btn1StatusBar2);
        tutorialBtnActionBar = (AppCompatImageButton) findViewById(R.id.btn2StatusBar2);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayoutTasmeeActivity);
        mainLayoutQuranPage = findViewById(R.id.mainLayoutQuranPageInclude);

        tutorialBtnActionBar.setVisibility(View.GONE);

        // first bar
        mianLayoutNavigationBarOne = (RelativeLayout) findViewById(R.id.navigationBarOneTasmeeActivity);

        // nav bar
        menuLayout = (LinearLayoutCompat) findViewById(R.id.menuLayoutTasmeeNavigationBarInclude);
        menuBtn = (AppCompatImageView) findViewById(R.id.menuBtnTasmeeNavigationBarInclude);
        playBtn = (AppCompatImageView) findViewById(R.id.micBtnTasmeeNavigationBarInclude);
        pageLabelTasmeeNav = (AppCompatTextView) findViewById(R.id.pageLabelTasmeeNavigationBarInclude);
        juzaaLabelTasmeeNav = (AppCompatTextView) findViewById(R.id.juzaaLabelTasmeeNavigationBarInclude);
        surahLableTasmeeNav = (AppCompatTextView) findViewById(R.id.surahLableTasmeeNavigationBarInclude);

        // second bar
        mianLayoutNavigationBarTwo = (RelativeLayout) findViewById(R.id.navigationBarTwoTasmeeActivity);
        stopBtn = (AppCompatImageView) findViewById(R.id.stopBtnTasmeeNavigationBarInclude);
        resumeBtn = (AppCompatImageView) findViewById(R.id.resumeBtnTasmeeNavigationBarInclude);
        helpBtn = (AppCompatImageView) findViewById(R.id.helpBtnTasmeeNavigationBarInclude);


        // Starts in idle state: first bar with the microphone icon, second bar hidden.
        showBarDownOne();
// change font
        mainTitle.setTypeface(mFont);
        mainTitle.setText(resources.getString(R.string.tasmee_pocket));

        if (Build.VERSION.SDK_INT >= 17) {
            pageLabelTasmeeNav.setTextLocale(Locale.US);
        }
        pageLabelTasmeeNav.setTypeface(Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ENGLISH));
        juzaaLabelTasmeeNav.setTypeface(mFont);
        surahLableTasmeeNav.setTypeface(mFont);
        // Locked closed so the drawer opens only through drawerMenu and an edge swipe is never
        // taken by the drawer instead of the page swipe detector.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        bookmarkBtn.setImageResource(R.mipmap.ic_bookmark_green);

// initial navbar
        initialNavigateFragment();

// listener
        detector = new TouchScreenFilter(this, this);
        touchTokenFilter = new TouchTokenFilter(this.activity);
        mPlayer = new MP3Player(this.activity);
        wDialog = new WaitingDialog(this, resources);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        upgradeAskAlert = new UpgradeAskAlert(this);
        shareAskAlert = new ShareAskAlert(this.activity);
        postAskAlert = new PostAskAlert(this.activity);

// hide light bulb
        lightBulbBtnVisibility(false);

// set knocking
        this.activity.isKnocking = new SharedPreferencesIO(context).isKnockingTasmee();
        this.activity.isReciterVoice = new SharedPreferencesIO(context).isReciterVoiceTasmee();
// Forces reciter voice off whatever the preference says, so applayInitMp3 never initialises the
// player and applayPlayMp3 returns at its first check.
this.activity.isReciterVoice = false;
        this.activity.isAutoPageFlip = new SharedPreferencesIO(context).isAutoPageFlipTasmee();

        sensorMan = (SensorManager) getSystemService(SENSOR_SERVICE);
        accelerometer = sensorMan.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        mAccel = 0.00f;
        mAccelCurrent = SensorManager.GRAVITY_EARTH;
        mAccelLast = SensorManager.GRAVITY_EARTH;

        Log.e("###POCKET", "-Get SharedPreferencesIO_TMP");

        // The caller must be one of four known screens; any other caller, an unknown action type
        // or a missing bundle leads to GOTO.logo, and the position fields then stay 0.
        if (bundle != null) {
            // extract saved data;
            int activityId = bundle.getInt(SysConstants.EXTRA_ACTIVITY_NUMBER);
            int actionType = bundle.getInt(SysConstants.EXTRA_ACTION_TYPE);

            if (activityId == SysConstants.ACTIVITY_MODE_ID
                    || activityId == SysConstants.ACTIVITY_REGISTER_ID
                    || activityId == SysConstants.ACTIVITY_SEARCH_MODE_ID
                    || activityId == SysConstants.ACTIVITY_TASMEE_POCKET_OFFLINE_MODE_ID) {
                // do nothing
            } else {
                new GOTO().logo(activity, context);
            }

            // Normal and register launches resume the saved position, bookmark launches open the
            // bookmarked one, search launches bring an exact surah, ayah and token range, and
            // cloud launches bring only a page.
            if (actionType == SysConstants.ACTION_MODE_NORMAL_TYPE) {
                this.activity.cPageIndex = new SharedPreferencesIO(context).getPageIndex(activityMoedId);
                this.activity.cSurahIndex = new SharedPreferencesIO(context).getSurahIndex(activityMoedId);
                this.activity.cJuzaaIndex = new SharedPreferencesIO(context).getJuzaaIndex(activityMoedId);

            } else if (actionType == SysConstants.ACTION_MODE_BOOKMARK_TYPE) {
                this.activity.cPageIndex = new SharedPreferencesIO(context).getBookmarkPageIndex(activityMoedId);
                this.activity.cSurahIndex = new SharedPreferencesIO(context).getBookmarkSurahIndex(activityMoedId);
                this.activity.cJuzaaIndex = new SharedPreferencesIO(context).getBookmarkJuzaaIndex(activityMoedId);

            } else if (actionType == SysConstants.ACTION_REGISTER_TYPE) {
                this.activity.cPageIndex = new SharedPreferencesIO(context).getPageIndex(activityMoedId);
                this.activity.cSurahIndex = new SharedPreferencesIO(context).getSurahIndex(activityMoedId);
                this.activity.cJuzaaIndex = new SharedPreferencesIO(context).getJuzaaIndex(activityMoedId);

            } else if (actionType == SysConstants.ACTION_SEARCH_TYPE) {

                // Play stays disabled while the search result is shown; colorizeSearchToknesList
                // enables it again about 8 s after the page appears.
                playBtn.setEnabled(false);
                playBtn.setClickable(true);

                this.activity.cPageIndex = bundle.getInt(SysConstants.EXTRA_PAGE_INDEX);
                this.activity.cSurahIndex = bundle.getInt(SysConstants.EXTRA_SURAH_INDEX);
                this.activity.cAyahFromIndex = bundle.getInt(SysConstants.EXTRA_AYAH_FROM_INDEX);
                this.activity.cAyahToIndex = bundle.getInt(SysConstants.EXTRA_AYAH_TO_INDEX);
                this.activity.cTokenFromIndex = bundle.getInt(SysConstants.EXTRA_TOKEN_FROM_INDEX);
                this.activity.cTokenToIndex = bundle.getInt(SysConstants.EXTRA_TOKEN_TO_INDEX);


                toPrint("ACTION_SEARCH_TYPE");

            } else if (actionType == SysConstants.ACTION_CLOUD_TYPE) {

                this.activity.cPageIndex = bundle.getInt(SysConstants.EXTRA_PAGE_INDEX);

                toPrint("ACTION_CLOUD_TYPE");

            } else {
                new GOTO().logo(activity, context);
            }

        } else {
            new GOTO().logo(activity, context);
        }

        Log.e("###POCKET", "-Get pageIndex: " + cPageIndex + " surahIndex: " + cSurahIndex + " juzaaIndex: " + cJuzaaIndex);

        // Cleared so that showPage recomputes the auto range from the tokens of this page.
        this.activity.autoSurahIndex = 0;
        this.activity.autoAyahFromIndex = 0;
        this.activity.autoAyahToIndex = 0;

// dummy set
        pageLabelTasmeeNav.setText("");
        juzaaLabelTasmeeNav.setText("");
        surahLableTasmeeNav.setText("");

// set index nav
        updateNavigateFragmentIndex(this.activity.cPageIndex, this.activity.cSurahIndex, this.activity.cJuzaaIndex);
// set new page
        changePage(this.activity.cPageIndex);
    }

    /**
     * Wires the status bar and both navigation bars. Every control that opens the index is blocked
     * while a page loads or a session runs.
     */
    private void setActions() {
        bookmarkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when page, juzaa and surah are all known. It toggles: if this page is
                // the bookmark, the bookmark is cleared by storing zeros; otherwise the current
                // position is stored. The white icon means bookmarked, matching the check in
                // showPage.
                if (activity.cPageIndex != 0 && activity.cJuzaaIndex != 0 && activity.cSurahIndex != 0) {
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
                        new AppAnalytics().sendCurrentAction(activity, context,
                                "Tasmee.Pocket",
                                "Btn 'Bookmark'",
                                "page: " + activity.cPageIndex + " surah: " + activity.cSurahIndex);
                    }
                }
            }
        });

        menuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index drawer cannot open while loading, recognizing, playing or paused,
                // because changing page would break the running session.
                if (!isRunningService()) drawerMenu();
            }
        });

        menuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isRunningService()) drawerMenu();
            }
        });

        pageLabelTasmeeNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isRunningService()) drawerMenu();
            }
        });

        juzaaLabelTasmeeNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isRunningService()) drawerMenu();
            }
        });

        surahLableTasmeeNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isRunningService()) drawerMenu();
            }
        });

        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("@playBtn", "setOnClickListener");
                Log.e("@setOnClickListener", "Play & stop  isForceStop: " + isForceStop + "   isRecognizing: " + isRecognizing + "  isMp3Plying: " + isMp3Plying + "  isPauseRecognizing: " + isPauseRecognizing);
                // Idle case: forceStop resets every session field and sets isForceStop again;
                // StartRecognizer clears it once the recognizer reports it has started. Running
                // case: the session stops and play is disabled for 3 s so a double tap cannot
                // restart it at once.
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
                    }, 3000);
                }
            }
        });

        stopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("@stopBtn", "setOnClickListener");
                playBtn.setEnabled(false);
                playBtn.setClickable(false);
                forceStop();
                playBtn.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playBtn.setEnabled(true);
                        playBtn.setClickable(true);
                    }
                }, 3000);
                // After more than three words of progress, offers to post about the session unless
                // the user opted out.
                if (activity.latestResultIndex > 3) {
                    if (!new SharedPreferencesIO(context).isDoNotShowPostFacebook()) {
                        postAskAlert.show(activity, resources, resources.getString(R.string.share_with_friends), true);
                    }
                }
            }
        });

        resumeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Four cases in order: reciter audio playing, so pause it and the recognizer;
                // audio paused, so resume it; recognizer paused, so resume it; otherwise pause the
                // recognizer. The pause icon means running, as set by resumeBtnSetIcon(true).
                if (activity.mPlayer != null && activity.isMp3Plying && !activity.isMp3Pause) {
                    activity.mPlayer.pause();
                    resumeBtnSetIcon(false);
                    pauseService();
                } else if (activity.mPlayer != null && activity.isMp3Pause) {
                    activity.mPlayer.resume();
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
                // Treats the current word as stalled on request, the same path the not-responding
                // timer takes when it expires.
                forceRedToken();
            }
        });
    }

    /**
     * True when any of loading, recognizing, playing reciter audio or a paused session is in
     * progress; it gates navigation, the drawer and the play button's start path.
     */
    public boolean isRunningService() {
        return activity.isLoadingPage || activity.isRecognizing || activity.isMp3Plying || activity.isPauseRecognizing;
    }

    /**
     * Posted through a view, so it may be called from worker threads. The enlarged text depends on
     * the toast view being a LinearLayout whose first child is a TextView; if the view is null or
     * shaped differently the exception is swallowed and the toast keeps its default style.
     */
    public void showMsg(final String msg, final boolean isLongDuration) {
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                int duration;
                if (isLongDuration) duration = Toast.LENGTH_LONG;
                else duration = Toast.LENGTH_SHORT;
                Toast toast = Toast.makeText(context, msg, duration);
                toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                try {
                    TextView view = (TextView) ((LinearLayout) toast.getView()).getChildAt(0);
                    view.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.xlarge_font_size));
                } catch (OutOfMemoryError oom) {
                } catch (Exception e) {
                }
                toast.show();
            }
        });
    }

    /**
     * Same as showMsg but always short and with red text; used for the word hint after a stall.
     */
    public void showRedMsg(final String msg) {
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                try {
                    TextView view = (TextView) ((LinearLayout) toast.getView()).getChildAt(0);
                    view.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.xlarge_font_size));
                    view.setTextColor(resources.getColor(R.color.red));
                } catch (OutOfMemoryError oom) {
                } catch (Exception e) {
                }
                toast.show();
            }
        });
    }

    /**
     * Shows the hypothesis history at the top, then starts a thread that, while
     * isInitialRecognizer is true, updates the text on the UI thread and shows the toast again
     * every second. Looper.prepare is needed because the thread calls Toast.show.
     */
    public void showResultMsg() {
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                final Toast toast = Toast.makeText(context, activity.totalFinalResult, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER | Gravity.TOP, 0, 0);
                try {
                    LinearLayout layout = (LinearLayout) toast.getView();
                    TextView view = (TextView) layout.getChildAt(0);
                    view.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.xlarge_font_size));
                    view.setTextColor(resources.getColor(R.color.black));
                    toast.getView().setBackgroundColor(resources.getColor(R.color.transparent));

                    Thread thread = new Thread() {
                        @Override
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
                    thread.start();
                } catch (OutOfMemoryError oom) {
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Toggles the index drawer from the start edge and logs the action.
     */
    private void drawerMenu() {
        new AppAnalytics().sendCurrentAction(activity, context, "Tasmee.Pocket", "Btn 'Fahres'");
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            drawerLayout.openDrawer(Gravity.START);
        }
    }

    /***************** Navigate Fragment *****************/

    private void initialNavigateFragment() {
        getSupportFragmentManager();
        android.app.FragmentManager fragmentManager = getFragmentManager();
        android.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        indexFragment = new IndexFragment();
        indexFragment.setActivity(activity.activityMoedId, this);
        fragmentTransaction.add(R.id.mainLayoutIndexFragment, indexFragment);

        fragmentTransaction.commit();
    }

    /**
     * Null check for calls made before the fragment exists.
     */
    private void updateNavigateFragmentIndex(int pageIndex, int surahIndex, int juzaaIndex) {
        if (indexFragment != null) {
            indexFragment.updateIndex(pageIndex, surahIndex, juzaaIndex);
        }
    }

    /**
     * Closes the drawer and reloads only when page or surah differ, so choosing only a different
     * juzaa on the same page changes nothing. Ayah, token and auto fields are cleared, so showPage
     * starts the selection at the first ayah of the chosen surah found on that page.
     */
    @Override
    public void onStopTrackingNavigatePage(int pageIndex, int surahIndex, int juzaaIndex) {
        Log.e("###POCKET", "--onStopTrackingNavigatePage >> pageIndex: " + pageIndex + " surahIndex: " + surahIndex + " juzaaIndex: " + juzaaIndex);
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        }
        if (!(activity.cPageIndex == pageIndex && activity.cSurahIndex == surahIndex)) {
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

    /***************** QuranPageThread *****************/
    private void changePage(int pageIndex) {
        Log.e("###POCKET", "-changePage pageIndex:" + pageIndex);
        if (quranPageThread != null) {
            quranPageThread.cancel(true);
        }
        Integer.parseInt(getResources().getString(R.string.default_server_port));
        init_speechkit();
        quranPageThread = new QuranPageThread(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            quranPageThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "" + pageIndex);
        } else {
            quranPageThread.execute("" + pageIndex);
        }
    }

    /**
     * Runs on the UI thread. It resets the surah tracking, clears the page, builds a fresh
     * RelativeLayout with one image per token at its left and top, derives the auto, next and
     * nextN ranges, swaps the layout in and scales it, then updates the selection, bookmark, juzaa
     * and verse text and resets the diff state. The range logic assumes tokens arrive in reading
     * order.
     */
    private void showPage(final int pageIndex, final ArrayList<TokenBean> tokens, final Bitmap background){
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
                    mainLayoutQuranPage.getLayoutParams().width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    mainLayoutQuranPage.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    // clear background
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        mainLayoutQuranPage.setBackground(null);
                    } else {
                        mainLayoutQuranPage.setBackgroundDrawable(null);
                    }
                    mainLayoutQuranPage.invalidate();
                    // Touch selection is off while views are rebuilt; the trackingTokens call at
                    // the end hands the new views to the filter.
                    touchTokenFilter.setTracking(false);
                    ImageProcessing imageProcessing = new ImageProcessing();
                    SoundUtil soundUtil = new SoundUtil();
                    soundUtil.pageFlip(context);
                    RelativeLayout imageTokens = new RelativeLayout(activity);
                    activity.tokenImageViews = new ArrayList<>();
                    for (int i = 0; i < tokens.size(); i++) {
                        TokenBean tokenBean = tokens.get(i);
                        Bitmap bitmap = imageProcessing.toImage(tokenBean.getImageData());
                        // Every token starts black; recognition and search tinting recolour it
                        // later through tokenImageViews.
                        bitmap = new ColorizeTokens().bitmapBlack(bitmap);
                        // set as search token
                        if ((tokenBean.getSurahIndex() == activity.cSurahIndex) && (tokenBean.getAyahIndex() == activity.cAyahFromIndex || tokenBean.getAyahIndex() == activity.cAyahToIndex) && (activity.cTokenFromIndex <= tokenBean.getTokenIndex() && tokenBean.getTokenIndex() <= activity.cTokenToIndex)) {
                            tokenBean.setSearchToken(true);
                        }
                        // end set
                        AppCompatImageView image = new AppCompatImageView(activity);
                        // Tag "surah_ayah_token", for example "2_5_3", identifies the view.
                        image.setTag(tokenBean.getSurahIndex() + "_" + tokenBean.getAyahIndex() + "_" + tokenBean.getTokenIndex());
                        // When the first token sits more than 100 px below the top, an empty
                        // spacer is added at top 0 so the layout keeps the page's upper margin
                        // instead of starting at the first line.
                        if (i == 0 && tokenBean.getTop() > 100) {
                            fixPositionTopToken(bitmap, imageTokens, activity.cPageIndex);
                        }
                        image.setImageBitmap(bitmap);
                        // After an automatic flip the tokens start fully transparent; the
                        // forced-marking click handler reacts only to alpha 0, and
                        // fixPartialResult treats alpha below 0.7 as not yet revealed.
                        if (activity.isNextPage) {
                            image.setAlpha(0f);
                        } else {
                            image.setAlpha(0.99f);
                        }
                        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
                        param.leftMargin = tokenBean.getLeft();
                        param.topMargin = tokenBean.getTop();
                        imageTokens.addView(image, param);
                        // The first token of the selected surah, or simply the first token when no
                        // surah is selected, starts the auto range. Example: page tokens from
                        // surah 2, ayahs 6 to 16, with no selection give auto surah 2 and ayahs 6
                        // to 6, which the next check extends to 16.
                        if ((activity.cSurahIndex != 0 && activity.cSurahIndex == tokenBean.getSurahIndex() && activity.autoSurahIndex == 0) || (activity.cSurahIndex == 0 && activity.autoSurahIndex == 0)) {
                            activity.cSurahIndex = tokenBean.getSurahIndex();
                            activity.autoSurahIndex = tokenBean.getSurahIndex();
                            activity.autoAyahFromIndex = tokenBean.getAyahIndex();
                            activity.autoAyahToIndex = tokenBean.getAyahIndex();
                        }
                        if (activity.autoSurahIndex != 0 && activity.autoSurahIndex == tokenBean.getSurahIndex()) {
                            activity.autoAyahToIndex = tokenBean.getAyahIndex();
                        }
                        // The first token of another surah after the auto surah starts the next
                        // range; a third distinct surah starts nextN. Example: a page with the end
                        // of surah 112, all of 113 and the start of 114 and no selection gives
                        // auto 112, next 113, nextN 114. Tokens before the selected surah are
                        // skipped because autoSurahIndex is still 0.
                        if (autoSurahIndex != 0 && nextSurahIndex == 0 && autoSurahIndex != tokenBean.getSurahIndex()) {
                            nextSurahIndex = tokenBean.getSurahIndex();
                            nextAyahFromIndex = tokenBean.getAyahIndex();
                            nextAyahToIndex = tokenBean.getAyahIndex();
                        }
                        if (autoSurahIndex != 0 && nextSurahIndex != 0 && nextSurahIndex == tokenBean.getSurahIndex()) {
                            nextAyahToIndex = tokenBean.getAyahIndex();
                        }
                        if (autoSurahIndex != 0 && nextSurahIndex != 0 && (autoSurahIndex != tokenBean.getSurahIndex() && nextSurahIndex != tokenBean.getSurahIndex()) && nextNSurahIndex == 0) {
                            nextNSurahIndex = tokenBean.getSurahIndex();
                            nextNAyahFromIndex = tokenBean.getAyahIndex();
                            nextNAyahToIndex = tokenBean.getAyahIndex();
                        }
                        if (autoSurahIndex != 0 && nextSurahIndex != 0 && nextNSurahIndex != 0 && nextNSurahIndex == tokenBean.getSurahIndex()) {
                            nextNAyahToIndex = tokenBean.getAyahIndex();
                        }
                        // A last token that ends high on the page (top below 530 for size 570,
                        // below 710 for size 750) gets an empty spacer under it so the layout
                        // still spans the page height; other sizes never get one.
                        if (tokens.size() - 1 == i &&
                                ((SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && tokenBean.getTop() < 530) ||
                                        (SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && tokenBean.getTop() < 710))
                                ) {
                            fixPositionButtomToken(bitmap, imageTokens, activity.cPageIndex, tokenBean);
                        }
                        TokenImageView tIV = new TokenImageView();
                        tIV.setBitmap(bitmap);
                        tIV.setImageView(image);
                        tIV.setTokenBean(tokenBean);
                        activity.tokenImageViews.add(tIV);
                    }
                    activity.isNextPage = false;
                    activity.quranBackground = background;
                    activity.imageTokens = imageTokens;
                    // Sets the page index to the page just built, after the flags that shaped the
                    // views are cleared.
                    activity.cPageIndex = pageIndex;
                    // zoomInScale posts its work, so the scaling runs after this block has
                    // finished.
                    zoomInScale();
                    // update the current index
                    activity.cSurahIndex = activity.autoSurahIndex;
                    activity.cAyahFromIndex = activity.autoAyahFromIndex;
                    activity.cAyahToIndex = activity.autoAyahToIndex;
                    activity.latestAcceptedAyahFromIndex = activity.cAyahFromIndex;
                    activity.selectSurahIndex = 0;
                    // BOOKMARK attribute
                    SharedPreferencesIO sharedPreferencesIO = new SharedPreferencesIO(context);
                    int bookmarkPage = sharedPreferencesIO.getBookmarkPageIndex(activity.activityMoedId);
                    if (cPageIndex == bookmarkPage) {
                        bookmarkBtn.setImageResource(R.mipmap.ic_bookmark_white);
                    } else {
                        bookmarkBtn.setImageResource(R.mipmap.ic_bookmark_green);
                    }
                    // END BOOKMARK
                    if (activity.cJuzaaIndex == 0) {
                        for (JuzaaBean juzaaBean : TempDataBase.getJuzaaBeans()) {
                            if (activity.cPageIndex >= juzaaBean.getStartIndex() && activity.cPageIndex <= juzaaBean.getEndIndex()) {
                                activity.cJuzaaIndex = Integer.parseInt(juzaaBean.getJuzaaNumber() + "");
                            }
                        }
                    }
                    // Keeps only the verse rows of this page, which getVerses then turns into
                    // expected words.
                    activity.quranBeans = new ArrayList<>();
                    if (TempDataBase.getQuranBeans() != null && TempDataBase.getQuranBeans().size() > 0) {
                        for (QuranBean quranBean : TempDataBase.getQuranBeans()) {
                            if (quranBean.getPageId() == pageIndex) {
                                quranBeans.add(quranBean);
                            }
                        }
                    }

                    updateSharedPreferencesIOSurah(activity.cPageIndex, activity.cSurahIndex, activity.cJuzaaIndex);
                    touchTokenFilter.trackingTokens(activity, context, activity.tokenImageViews, true);
                    toPrint("0000.ShowPageDONE");
                    // Tints search tokens after 2 s, then resetDiffVariables builds a new verses
                    // list for the new selection.
                    colorizeSearchToknesList();
                    resetDiffVariables();
                }
            }
        });
    }

    /**
     * Recolours the cached background with the two theme colours in one order or the other
     * depending on the white-background preference, replaces the field with the result and sets it
     * as the page background; it runs on every scale pass.
     */
    private void changeQuranBackground() {
        mainLayoutQuranPage.post(new Runnable() {
            public void run() {
                SharedPreferencesIO sharedPreferencesIO = new SharedPreferencesIO(context);
                boolean whiteApp = sharedPreferencesIO.isQuranBackgroundWhiteApp();
                if (whiteApp) {
                    activity.quranBackground = new ImageProcessing().changeColor(activity.quranBackground, ContextCompat.getColor(context, R.color.quran_background), ContextCompat.getColor(context, R.color.white));
                } else {
                    activity.quranBackground = new ImageProcessing().changeColor(activity.quranBackground, ContextCompat.getColor(context, R.color.white), ContextCompat.getColor(context, R.color.quran_background));
                }
                BitmapDrawable ob = new BitmapDrawable(getResources(), activity.quranBackground);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mainLayoutQuranPage.setBackground(ob);
                } else {
                    mainLayoutQuranPage.setBackgroundDrawable(new BitmapDrawable(resources, activity.quranBackground));
                }
            }
        });
    }

    // adds an empty view below the last token so the page keeps its full height
    private void fixPositionButtomToken(Bitmap bitmap, RelativeLayout imageTokens, int pageIndex, TokenBean tokenBean) {
        AppCompatImageView image = new AppCompatImageView(context);
        // Offset below the last token: 175 for size 570 on pages 1 and 2, otherwise 50; 230 for
        // size 750 on pages 1 and 2, otherwise 62; 0 for other sizes. Example: size 750, page 3,
        // last token top 650 gives a spacer at top 712 with the token's bitmap size.
        int fixTop = SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && (pageIndex == 1 || pageIndex == 2) ? 175 : SysConstants.get_CURRENT_QURAN_SIZE().equals("570") ? 50 : 0;
        fixTop = (SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && (pageIndex == 1 || pageIndex == 2)) ? 230 : SysConstants.get_CURRENT_QURAN_SIZE().equals("750") ? 62 : fixTop;
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
        param.leftMargin = tokenBean.getLeft();
        param.topMargin = tokenBean.getTop() + fixTop;
        imageTokens.addView(image, param);
    }

    /**
     * Adds an empty spacer the size of the first token at top 0. Its left offset is 330 or 350 for
     * size 570 and 430 or 465 for size 750 on pages 1 and 2, and 0 on every other page.
     */
    private void fixPositionTopToken(Bitmap bmp, RelativeLayout rl, int pgIndex) {
        int leftX = 0;

        if (SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && pgIndex == 1) {
            leftX = 330;
        }else if(SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && pgIndex == 2){
            leftX = 350;
        }else if(SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && pgIndex == 1){
            leftX = 430;
        }else if(SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && pgIndex == 2){
            leftX = 465;
        }

        AppCompatImageView iv = new AppCompatImageView(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                bmp.getWidth(), bmp.getHeight());
        layoutParams.leftMargin = leftX;
        layoutParams.topMargin = 0;
        rl.addView(iv, layoutParams);
    }

    //region ZoomInScale
    private void zoomInScale() {
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mainLayoutQuranPage.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (this) {
                            activity.mainLayoutQuranPage.setVisibility(View.GONE);
                            if (mainLayoutQuranPage != null && mainLayoutQuranPage.getChildCount() > 0) {
                                mainLayoutQuranPage.removeAllViews();
                            }
                            changeQuranBackground();

                            mainLayoutQuranPage.addView(imageTokens);
                            FrameLayout statusBar = findViewById(R.id.statusBarTasmeeActivity);
                            int statusHeight = statusBar.getHeight();
                            RelativeLayout navigationBar = findViewById(R.id.navigationBarTasmeeActivity);
                            int navHeight = navigationBar.getHeight();
                            Log.e("###POCKET", "statusBarTasmeeActivity.getHeight: " + statusHeight);
                            Log.e("###POCKET", "navigationBarTasmeeActivity.getHeight: " + navHeight);

                            drawerLayout.requestLayout();
                            mainLayoutQuranPage.requestLayout();
                            imageTokens.requestLayout();

                            double barsAll = statusHeight + navHeight;//Android system bars

                            double screenWidth = drawerLayout.getWidth();
                            double screenHeight = drawerLayout.getHeight();

                            // A background with zero width or height falls back to the fixed size
                            // constants so the scale never divides by zero.
                            double imageDisplayWidth = (activity.quranBackground.getWidth() == 0) ? SysConstants.FIX_QURAN_BACKGROUND_WIDTH() : activity.quranBackground.getWidth();
                            double imageDisplayHeight = (activity.quranBackground.getHeight() == 0) ? SysConstants.FIX_QURAN_BACKGROUND_HEIGHT() : activity.quranBackground.getHeight();

                            int paddingHeightByScaling = 0;
                            double newScreenHeight = screenHeight;

                            // Wider than tall: the page is first fitted to the full width.
                            // Example: width 2000 and height 1000 with a 1000x1600 image give a
                            // height of 3200 and a logged padding of 1100. Portrait keeps the
                            // screen height.
                            if(screenWidth > screenHeight){//Pocket
                                activity.isLandscape = true;
                                newScreenHeight = screenWidth * imageDisplayHeight / imageDisplayWidth;
                                paddingHeightByScaling = (int) (newScreenHeight - screenHeight) / 2;
                            }else{
                                activity.isLandscape = false;
                                paddingHeightByScaling = 0;
                            }


                            // Bar heights are removed from the available height. Example in
                            // portrait: layout 1080x2000, bars 300, image 1000x1600 give 1700,
                            // scaleX 1.08, scaleY 1.0625 and a 1080x1700 page.
                            screenHeight = newScreenHeight - barsAll;
                            Log.e("###POCKET", "**********************************************************");
                            Log.e("###POCKET", "screenWidth: " + screenWidth);
                            Log.e("###POCKET", "screenHeight: " + screenHeight);
                            Log.e("###POCKET", "paddingHeight: " + paddingHeightByScaling);
                            Log.e("###POCKET", "imageDisplayWidth: " + imageDisplayWidth);
                            Log.e("###POCKET", "imageDisplayHeight: " + imageDisplayHeight);

                            float scaleX = (float) screenWidth / (float) imageDisplayWidth;
                            float scaleY = (float) screenHeight / (float) imageDisplayHeight;

                            float newImageDisplayWidth = (float) imageDisplayWidth * scaleX;
                            float newImageDisplayHeight = (float) imageDisplayHeight * scaleY;

                            Log.e("###POCKET", "newImageDisplayWidth: " + newImageDisplayWidth);
                            Log.e("###POCKET", "newImageDisplayHeight: " + newImageDisplayHeight);

                            Log.e("###POCKET", "scaleX " + scaleX + "=== " + newImageDisplayWidth);
                            Log.e("###POCKET", "scaleY " + scaleY + "=== " + newImageDisplayHeight);

                            imageTokens.setScaleX(scaleX);
                            imageTokens.setScaleY(scaleY);

                            int width = (int) newImageDisplayWidth;
                            mainLayoutQuranPage.getLayoutParams().width = width;

                            int height = (int) newImageDisplayHeight;
                            mainLayoutQuranPage.getLayoutParams().height = height;

                            imageTokens.getLayoutParams().width = width;
                            imageTokens.getLayoutParams().height = height;
                            ViewGroup.MarginLayoutParams params;
                            params = (ViewGroup.MarginLayoutParams) imageTokens.getLayoutParams();

                            mainLayoutQuranPage.setGravity(Gravity.CENTER);
                            mainLayoutQuranPage.requestLayout();
                            imageTokens.setGravity(Gravity.CENTER);
                            imageTokens.requestLayout();

                            //region [Cut over]
                            if(scaleX< 1 && SysConstants.get_CURRENT_QURAN_SIZE().equals("750")){
                                params.width += screenWidth / 10;
                                params.leftMargin -= (screenWidth / 10) / 4;
                            }

                            if(scaleY < 1 && SysConstants.get_CURRENT_QURAN_SIZE().equals("750")){

                                params.height += screenHeight*(1-scaleY) * 1.25;
                                params.topMargin -= (screenHeight*(1-scaleY) / 1.45);
                                params.bottomMargin -= (screenHeight*(1-scaleY) / 1.45);
                            }
                            //endregion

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
                            Log.e("###POCKET", "imageTokens params: ("
                                    + params.leftMargin + ","
                                    + params.topMargin + ","
                                    + params.rightMargin + ","
                                    + params.bottomMargin + ")");
                            // Enabling the views and clearing the loading flag come last so
                            // nothing reacts to a page that is not yet laid out.
                            setEnableImageViews(true);
                            activity.isLoadingPage = false;
                        }
                    }
                });
            }
        });
    }
    //endregion

    private void colorizeSearchToknesList(){

        if(activity.cTokenFromIndex == 0 || activity.cTokenToIndex == 0)return;
        if(activity.tokenImageViews == null || activity.tokenImageViews.isEmpty())return;

        mainLayoutQuranPage.postDelayed(new Runnable() {
            @Override
            public void run() {
                for(TokenImageView ti: activity.tokenImageViews){
                    TokenBean bean = ti.getTokenBean();
                    if(bean.isSearchToken()){
                        ColorizeTokens c = new ColorizeTokens();
                        c.bitmapSiennaEffect(ti);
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

    /**
     * Rebuild after a configuration change or unlock. It reuses the existing token views, keeping
     * their recognition colours, and moves them into a new layout; each token image is decoded
     * only to size its layout params. Selection, verses and bookmark are left untouched.
     */
    private void reShowPage(final int cPageIndex, ArrayList<TokenBean> tokensList, Bitmap background) {

        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                synchronized (this) {
                    // A view can have only one parent, so the reused token views must leave the
                    // old layout before rl.addView takes them.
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

                    //region ResetMainLayoutQuranPage
                    mainLayoutQuranPage.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    mainLayoutQuranPage.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        mainLayoutQuranPage.setBackground(null);
                    } else {
                        mainLayoutQuranPage.setBackgroundDrawable(null);
                    }
                    mainLayoutQuranPage.invalidate();
                    //endregion

                    ImageProcessing ip = new ImageProcessing();
                    RelativeLayout.LayoutParams layoutParams;
                    ImageView iv = null;
                    TokenBean tokenBean = null;
                    RelativeLayout rl = new RelativeLayout(activity);
                    Bitmap testBmp = null;
                    for (int i = 0; i < tokenImageViews.size(); i++) {
                        TokenImageView v = activity.tokenImageViews.get(i);
                        iv = v.getImageView();
                        v.getBitmap();
                        tokenBean = v.getTokenBean();

                        testBmp = ip.toImage(tokenBean.getImageData());

                        if(i == 0 && tokenBean.getTop() > 100){
                            fixPositionTopToken(testBmp, rl, activity.cPageIndex);
                        }

                        layoutParams = new RelativeLayout.LayoutParams(
                                testBmp.getWidth(), testBmp.getHeight());
                        layoutParams.leftMargin = tokenBean.getLeft();
                        layoutParams.topMargin = tokenBean.getTop();

                        rl.addView(iv, layoutParams);

                        if(tokensList.size() - 1 == i && (SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && tokenBean.getTop() < 530 || SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && tokenBean.getTop() < 710)){
                            fixPositionButtomToken(testBmp, rl, activity.cPageIndex, tokenBean);
                        }
                    }

                    activity.quranBackground = background;
                    activity.imageTokens = rl;
                    activity.cPageIndex = cPageIndex;
                    reZoomInScale();
                    toPrint("0000.ShowPageDONE");
                }
            }
        });
    }

    /**
     * Same scaling as zoomInScale, without enabling the token views; it also clears isLoadingPage
     * at the end.
     */
    private void reZoomInScale() {
        this.drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mainLayoutQuranPage.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (this) {
                            activity.mainLayoutQuranPage.setVisibility(View.GONE);
                            if (mainLayoutQuranPage != null && mainLayoutQuranPage.getChildCount() > 0) {
                                mainLayoutQuranPage.removeAllViews();
                            }

                            changeQuranBackground();

                            mainLayoutQuranPage.addView(imageTokens);

                            FrameLayout statusBarTasmeeActivity = (FrameLayout) findViewById(R.id.statusBarTasmeeActivity);
                            RelativeLayout downBarTasmeeActivity = (RelativeLayout) findViewById(R.id.navigationBarTasmeeActivity);

                            Log.e("###POCKET", "statusBarTasmeeActivity.getHeight: " + statusBarTasmeeActivity.getHeight());
                            Log.e("###POCKET", "downBarRecitationActivity.getHeight: " + downBarTasmeeActivity.getHeight());

                            drawerLayout.requestLayout();
                            mainLayoutQuranPage.requestLayout();
                            imageTokens.requestLayout();

                            double barHeights = (statusBarTasmeeActivity.getHeight() + downBarTasmeeActivity.getHeight());

                            double screenWidth = drawerLayout.getWidth();
                            double screenHeight = drawerLayout.getHeight();

                            double imageDisplayWidth = (activity.quranBackground.getWidth() == 0) ? SysConstants.FIX_QURAN_BACKGROUND_WIDTH() : activity.quranBackground.getWidth();
                            double imageDisplayHeight = (activity.quranBackground.getHeight() == 0) ? SysConstants.FIX_QURAN_BACKGROUND_HEIGHT() : activity.quranBackground.getHeight();

                            int paddingHeight = 0;

                            // A view wider than tall counts as landscape here and sets isLandscape
                            // to true. The page is then fitted to the full width, so its height
                            // can exceed the screen. Example: width 1920, image 1000x1600 gives a
                            // scaled height of 3072; on a 1080-tall screen the padding is
                            // (3072-1080)/2 = 996.
                            if (screenWidth > screenHeight) {
                                activity.isLandscape = true;
                                double scaledScreenHeight = (screenWidth * imageDisplayHeight) / imageDisplayWidth;
                                paddingHeight = (int) (scaledScreenHeight - screenHeight) / 2;
                                screenHeight = scaledScreenHeight;
                            } else {
                                activity.isLandscape = false;
                            }

                            /**
                             * screenHeight = screenHeight - bar heights
                             */
                            screenHeight = screenHeight - barHeights;

                            Log.e("###POCKET", "**********************************************************");
                            Log.e("###POCKET", "screenWidth: " + screenWidth);
                            Log.e("###POCKET", "screenHeight: " + screenHeight);
                            Log.e("###POCKET", "paddingHeight: " + paddingHeight);
                            Log.e("###POCKET", "imageDisplayWidth: " + imageDisplayWidth);
                            Log.e("###POCKET", "imageDisplayHeight: " + imageDisplayHeight);

                            float scaleX = (float) ((float) screenWidth / (float) imageDisplayWidth);
                            float scaleY = (float) ((float) screenHeight / (float) imageDisplayHeight);

                            float newImageDisplayWidth = ((float) imageDisplayWidth * scaleX);
                            float newImageDisplayHeight = ((float) imageDisplayHeight * scaleY);

                            Log.e("###POCKET", "newImageDisplayWidth: " + newImageDisplayWidth);
                            Log.e("###POCKET", "newImageDisplayHeight: " + newImageDisplayHeight);

                            Log.e("###POCKET", "scaleX " + scaleX + "=== " + newImageDisplayWidth);
                            Log.e("###POCKET", "scaleY " + scaleY + "=== " + newImageDisplayHeight);

                            imageTokens.setScaleX(scaleX);
                            imageTokens.setScaleY(scaleY);

                            mainLayoutQuranPage.getLayoutParams().width = (int) newImageDisplayWidth;
                            mainLayoutQuranPage.getLayoutParams().height = (int) newImageDisplayHeight;


                            imageTokens.getLayoutParams().width = (int) newImageDisplayWidth;
                            imageTokens.getLayoutParams().height = (int) newImageDisplayHeight;

                            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) imageTokens.getLayoutParams();

                            mainLayoutQuranPage.setGravity(Gravity.CENTER);
                            mainLayoutQuranPage.requestLayout();
                            imageTokens.setGravity(Gravity.CENTER);
                            imageTokens.requestLayout();

                            if (scaleX < 1 && SysConstants.get_CURRENT_QURAN_SIZE().equals("750")) {
                                // increase width by increasing both (width, left margin)
                                mlp.width = (int) (mlp.width + (screenWidth / 10.0));
                                mlp.leftMargin = (int) (mlp.leftMargin - ((screenWidth / 10.0) / 4.0));
                            }

                            if (scaleY < 1 && SysConstants.get_CURRENT_QURAN_SIZE().equals("750")) {
                                // increase height by increasing both (height, top margin, bottom margin)
                                mlp.height = (int) (mlp.height + ((screenHeight * (1 - scaleY)) * (5.0 / 4.0)));
                                mlp.topMargin = (int) (mlp.topMargin - ((screenHeight * (1 - scaleY)) / 1.45));
                                mlp.bottomMargin = (int) (mlp.bottomMargin - ((screenHeight * (1 - scaleY)) / 1.45));
                            }

                            imageTokens.requestLayout();
                            imageTokens.invalidate();
                            mainLayoutQuranPage.invalidate();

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
                            activity.isLoadingPage = false;
                        }
                    }
                });
            }
        });
    }

    /**
     * Posted to the UI thread; only views whose enabled state differs are changed.
     */
    private synchronized void setEnableImageViews(final boolean enable) {
        this.mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                synchronized (activity) {
                    if (activity.tokenImageViews != null && activity.tokenImageViews.size() > 0) {
                        for (TokenImageView imageView : tokenImageViews) {
                            if (imageView.getImageView().isEnabled() != enable) {
                                imageView.getImageView().setEnabled(enable);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Persists the position under this mode's id, refreshes the three labels, keeps the values as
     * the fallback position for goToFirstPage and moves the index fragment to the same place.
     */
    private void updateSharedPreferencesIOSurah(int pageIndex, int surahIndex, int juzaaIndex) {
        Log.e("###POCKET", "SET --SharedPreferencesIO_TMP >> pageIndex: " + pageIndex + " surahIndex: " + surahIndex + " juzaaIndex: " + juzaaIndex);
        new SharedPreferencesIO(context).setPageIndex(pageIndex, activity.activityMoedId);
        new SharedPreferencesIO(context).setSurahIndex(surahIndex, activity.activityMoedId);
        new SharedPreferencesIO(context).setJuzaaIndex(juzaaIndex, activity.activityMoedId);
        pageLabelTasmeeNav.setText(String.valueOf(pageIndex));
        juzaaLabelTasmeeNav.setText("" + new JuzaaTranslate().getJuzaaName(juzaaIndex, "", resources));
        surahLableTasmeeNav.setText("" + new SurahTranslate().getSurahName(surahIndex, "", resources));
        this.activity.tmpPageIndex = pageIndex;
        this.activity.tmpJuzaaIndex = juzaaIndex;
        this.activity.tmpSurahIndex = surahIndex;
        updateNavigateFragmentIndex(pageIndex, surahIndex, juzaaIndex);
    }

    /**
     * Runs when a page load yields no tokens. It shows the connection error and falls back to the
     * last good position, or to page 1, surah 1, juzaa 1 when none is known, clearing the ayah,
     * token and auto ranges.
     */
    private void goToFirstPage() {
        new ErrorAlert().show(activity, TasmeeDeepSocketActivityFromPocketInProgress.resources, TasmeeDeepSocketActivityFromPocketInProgress.resources.getString(R.string.interent_error_body_value));

        if (this.activity.tmpPageIndex != 0 && this.activity.tmpJuzaaIndex != 0 && this.activity.tmpSurahIndex != 0) {
            this.activity.cPageIndex = this.activity.tmpPageIndex;
            this.activity.cSurahIndex = this.activity.tmpSurahIndex;
            this.activity.cJuzaaIndex = this.activity.tmpJuzaaIndex;
        } else {
            this.activity.cPageIndex = 1;
            this.activity.cSurahIndex = 1;
            this.activity.cJuzaaIndex = 1;
        }

        this.activity.cAyahFromIndex = 0;
        this.activity.cAyahToIndex = 0;

        this.activity.cTokenFromIndex = 0;
        this.activity.cTokenToIndex = 0;

        this.activity.autoSurahIndex = 0;
        this.activity.autoAyahFromIndex = 0;
        this.activity.autoAyahToIndex = 0;

        updateSharedPreferencesIOSurah(this.activity.cPageIndex, this.activity.cSurahIndex, this.activity.cJuzaaIndex);

        // changePage runs only on the fallback path. When a saved position is restored, the page
        // is not reloaded here, so the loading flag is cleared.
        if (this.activity.tmpPageIndex == 0 || this.activity.tmpJuzaaIndex == 0 || this.activity.tmpSurahIndex == 0) {
            changePage(this.activity.cPageIndex);
        } else {
            this.activity.isLoadingPage = false;
        }

    }

    /**
     * The swipe detector only sees touches when the drawer is closed and the session bar is
     * hidden; the event always continues to super so buttons and tokens still get it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (drawerLayout.isDrawerOpen(GravityCompat.START) || mianLayoutNavigationBarTwo.isShown())
            return super.dispatchTouchEvent(event);
        detector.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * Direction codes come from TouchScreenFilter: 4 moves to the next page and 3 to the previous
     * one. Swipes are ignored while the drawer is open or a page or session is running.
     */
    @Override
    public void onSwipe(int direction) {
        Log.e("###POCKET", "onSwipe");
        if (drawerLayout.isDrawerOpen(GravityCompat.START))
            return;
        if (this.isRunningService())
            return;
        switch (direction) {
            case 4:
                this.nextPage();
                break;
            case 3:
                this.previousPage();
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
     * Stops at page 1. Surah and juzaa are cleared so showPage picks the first surah on the new
     * page and derives the juzaa from the page number.
     */
    private synchronized void previousPage() {
        if (this.activity.cPageIndex <= 1)
            return;
        this.activity.cPageIndex -= 1;
        this.activity.cSurahIndex = 0;
        this.activity.cJuzaaIndex = 0;

        this.activity.cAyahFromIndex = 0;
        this.activity.cAyahToIndex = 0;

        this.activity.cTokenFromIndex = 0;
        this.activity.cTokenToIndex = 0;

        this.activity.autoSurahIndex = 0;
        this.activity.autoAyahFromIndex = 0;
        this.activity.autoAyahToIndex = 0;

        changePage(this.activity.cPageIndex);
    }

    /**
     * Same as previousPage in the other direction, bounded by QURAN_PAGES_SIZE.
     */
    private synchronized void nextPage() {
        // 604 is the last page of the mushaf
        if (this.activity.cPageIndex >= SysConstants.QURAN_PAGES_SIZE)
            return;
        this.activity.cPageIndex += 1;
        this.activity.cSurahIndex = 0;
        this.activity.cJuzaaIndex = 0;

        this.activity.cAyahFromIndex = 0;
        this.activity.cAyahToIndex = 0;

        this.activity.cTokenFromIndex = 0;
        this.activity.cTokenToIndex = 0;

        this.activity.autoSurahIndex = 0;
        this.activity.autoAyahFromIndex = 0;
        this.activity.autoAyahToIndex = 0;

        changePage(this.activity.cPageIndex);
    }

    /**
     * A touch selection replaces the range and clears the token range so no search tint applies.
     * The next session starts at the touched from-ayah; the verses list is rebuilt later by
     * resetDiffVariables.
     */
    @Override
    public void onStopTrackingVersesTouch(int surahIndex, int ayahFromIndex, int ayahToIndex) {
        Log.e("###POCKET", "--onStopTrackingVersesTouch, surahIndex: " + surahIndex + " ayahFromIndex: " + ayahFromIndex + " ayahToIndex: " + ayahToIndex);
        this.activity.cSurahIndex = surahIndex;
        this.activity.cAyahFromIndex = ayahFromIndex;
        this.activity.cAyahToIndex = ayahToIndex;

        this.activity.cTokenFromIndex = 0;
        this.activity.cTokenToIndex = 0;

        this.activity.latestAcceptedAyahFromIndex = ayahFromIndex;

        updateSharedPreferencesIOSurah(this.activity.cPageIndex, surahIndex, this.activity.cJuzaaIndex);
    }

    /**
     * Logging only; dumps the position and counters with a label.
     */
    private void toPrint(String type) {
        Log.e("###POCKET", "******************************:   " + type
                + "\n ******************************\n ******************************\n ******************************\n ******************************\n "
                + " cPageIndex: " + this.activity.cPageIndex
                + " cSurahIndex: " + this.activity.cSurahIndex
                + "\n cAyahFromIndex: " + this.activity.cAyahFromIndex
                + " cAyahToIndex: " + this.activity.cAyahToIndex
                + " cTokenFromIndex: " + this.activity.cTokenFromIndex
                + " cTokenToIndex: " + this.activity.cTokenToIndex
                + "\n latestAcceptedAyahFromIndex: " + this.activity.latestAcceptedAyahFromIndex
                + " actualAyahIndex: " + this.activity.actualAyahIndex
                + " currentAyahIndex: " + this.activity.currentAyahIndex
                + "\n cJuzaaIndex: " + this.activity.cJuzaaIndex
                + "\n autoSurahIndex: " + this.activity.autoSurahIndex + " autoAyahFromIndex: " + this.activity.autoAyahFromIndex + " autoAyahToIndex: " + this.activity.autoAyahToIndex
                + "\n ******************************" +
                "\n ******************************" +
                "\n countResult: " + this.activity.countResult +
                " countStop: " + this.activity.countStop +
                " cAyahFromIndex: " + this.activity.cAyahFromIndex);
    }

    /**
     * Idle bar: the first bar with the microphone. The icon's resource id is stored as the tag so
     * other code can tell which icon is showing.
     */
    private void showBarDownOne() {
        this.mainLayoutQuranPage.post(new Runnable() {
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
     * Session bar: the second bar with the stop button. Showing it also stops page swipes in
     * dispatchTouchEvent.
     */
    private void showBarDownTwo() {
        this.mainLayoutQuranPage.post(new Runnable() {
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
     * INVISIBLE keeps the button's space, so the bar layout does not shift when the hint appears.
     */
    public void lightBulbBtnVisibility(Boolean isVisibility) {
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

    public void resumeBtnVisibility(Boolean isVisibility) {
        mianLayoutNavigationBarTwo.post(new Runnable() {
            @Override
            public void run() {
                if (isVisibility) {
                    resumeBtn.setVisibility(View.VISIBLE);
                } else {
                    resumeBtn.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    public void stopBtnVisibility(Boolean isVisibility) {
        mianLayoutNavigationBarTwo.post(new Runnable() {
            @Override
            public void run() {
                if (isVisibility) {
                    stopBtn.setVisibility(View.VISIBLE);
                } else {
                    stopBtn.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * true shows the pause icon (the session is running and a tap pauses it); false shows the
     * resume icon.
     */
    public void resumeBtnSetIcon(Boolean isResume) {
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                if (isResume) {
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
        if (activity.isForceStop) return;//กด stop อยู่ ไม่ต้องสน ให้ทำงานจบ
        // Recognition is paused for the whole playback; onMp3EndPlayer resumes it.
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
        activity.duration = duration;
    }

    /**
     * Resets the player flags and sets oldTime to now, so time spent listening is not counted as a
     * stall; recognition resumes only when the session was not stopped.
     */
    @Override
    public void onMp3EndPlayer() {
        Log.e("#", "onMp3EndPlayer.....");
        activity.isMp3Plying = false;
        activity.isPrepareMp3Plying = false;
        activity.duration = 0;
        activity.activity.oldTime = System.currentTimeMillis();
        if (activity.isForceStop) return; //force ให้ทำงานจบ โดยไม่ต้องไป recognizer
        activity.oldTime = System.currentTimeMillis();
        if (!activity.isForceStop)
            resumeService();
    }

    /**
     * Clears the player state and, unless stopped, waits 2 s before resuming recognition.
     */
    @Override
    public void onMp3ErrorPlayer(String error) {
        Log.e("#", "onMp3ErrorPlayer error: " + error);
        if (activity.wDialog != null)
            activity.wDialog.hide();
        activity.isMp3Plying = false;
        activity.isPrepareMp3Plying = false;
        activity.duration = 0;
        if (!activity.isForceStop) {
            sleeping(2000);
            resumeService();
        }
    }

    /**
     * Stall feedback on a new thread: pauses recognition, shows the first unsaid word in red,
     * optionally knocks, vibrates for 350 ms and resumes. Nothing happens after a stop or during
     * playback.
     */
    private void shakeResultIndex() {
        Log.e("@", "--shakeResultIndex");
        if (activity.isForceStop) return;
        if (activity.isMp3Plying) return;
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                if (!activity.isPauseRecognizing)
                    pauseService();
                if (activity.firstErrorTokenResultBean != null && activity.firstErrorTokenResultBean.getToken() != null) {
                    showRedMsg("" + getOriginToken(activity.firstErrorTokenResultBean));
                    Log.e("@Show First error", "Token: " + activity.firstErrorTokenResultBean.getToken());
                }
                if (activity.isKnocking) {
                    final SoundUtil soundUtil = new SoundUtil();
                    soundUtil.knock(context);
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
     * Same feedback, but it shows the last correctly said word instead of the first missing one.
     */
    private void shakeResultLastItemIndex() {
        Log.e("@", "--shakeResultIndex");
        if (activity.isForceStop) return;
        if (activity.isMp3Plying) return;
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                if (!activity.isPauseRecognizing)
                    pauseService();
                if (activity.latestCorrectTokenResultBean != null && activity.latestCorrectTokenResultBean.getToken() != null) {
                    showRedMsg("" + getOriginToken(activity.latestCorrectTokenResultBean));
                    Log.e("@Show Last error", "Token: " + activity.latestCorrectTokenResultBean.getToken());
                }
                if (activity.isKnocking) {
                    final SoundUtil soundUtil = new SoundUtil();
                    soundUtil.knock(context);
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
     * Maps a result token back to the displayed token with the same surah, ayah and token index
     * and returns its content, giving the page's own text for the hint rather than the cleaned
     * word from getVerses; returns "" when the input is null or the word is not on the page.
     */
    private String getOriginToken(TokenResultBean tokenResultBean) {
        if (tokenResultBean == null)
            return "";
        if (activity.tokenImageViews != null) {
            for (TokenImageView tokenImageView : activity.tokenImageViews) {
                TokenBean tokenBean = tokenImageView.getTokenBean();
                if (tokenBean.getSurahIndex() == tokenResultBean.getSurahIndex() && tokenBean.getAyahIndex() == tokenResultBean.getAyahIndex() && tokenBean.getTokenIndex() == tokenResultBean.getTokenIndex())
                    return tokenBean.getContent();
            }
        }
        return "";
    }

    /**
     * Plays only when reciter voice is on, the session is not stopped, audio is not already
     * playing and applayInitMp3 prepared it. The UI-thread block waits in 350 ms steps for the
     * player and then for a known duration before starting playback on a new thread.
     */
    private void applayPlayMp3() {
        Log.e("@try Sound", "1");
        if (!activity.isReciterVoice) return;
        if (!isOnline()) return;
        if (activity.isForceStop) return;
        if (activity.isMp3Plying) return;
        if (!activity.isPrepareMp3Plying) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e("@try Sound", "2");
                // wait until the player exists and its duration is known
                while (activity.mPlayer == null)
                    sleeping(350);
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

    /**
     * Marks the first error with countErr 1 and flags preparation even when no audio will play;
     * the player is prepared for that word only when reciter voice is on and isOnline is true.
     */
    private void applayInitMp3() {
        if (activity.isForceStop) return;
        if (activity.isMp3Plying) return;
        if (activity.isPrepareMp3Plying) return;
        activity.firstErrorTokenResultBean.setCountErr(1);
        activity.isPrepareMp3Plying = true;
        int surahIndex = firstErrorTokenResultBean.getSurahIndex();
        int ayahIndex = firstErrorTokenResultBean.getAyahIndex();
        int tokenIndex = firstErrorTokenResultBean.getTokenIndex();
        if (activity.isReciterVoice && isOnline()) {
            if (activity.wDialog != null) {
                activity.wDialog.loading();
                if (!activity.isPauseRecognizing)
                    pauseService();
            }
            synchronized (this) {
                activity.mPlayer.initPlayerTokens(context, surahIndex, ayahIndex, tokenIndex);
            }
        }
    }

    /**
     * Builds the flat list of expected words for the range from this page's verse rows: each verse
     * is cleaned with SearchText and split on spaces. index counts across the whole list from 0,
     * tokenIndex restarts at 1 for each ayah. Example: ayahs 1 and 2 with 4 and 3 words give index
     * 0 to 6 and token indices 1 to 4, then 1 to 3. No matching rows give an empty list.
     */
    private TokenResultDiffBean getVerses(int mSurahIndex, int mFromAyahIndex, int mToAyahIndex) {
        TokenResultDiffBean tmpRootTokenResultDiffBean = new TokenResultDiffBean();

        ArrayList<TokenResultBean> tokenResultBeans = new ArrayList<>();

        if (quranBeans != null && quranBeans.size() > 0) {
            int index = 0;
            for (QuranBean quranBean : quranBeans) {
                if (quranBean.getSurahIndex() == mSurahIndex && quranBean.getAyahIndex() >= mFromAyahIndex && quranBean.getAyahIndex() <= mToAyahIndex) {
                    String[] verseWords = SearchText.cleanup(quranBean.getVerseRemoveDiacritics(), false).split(" ");
                    int _tokenIndex = 0;
                    for (String verseWord : verseWords) {
                        _tokenIndex++;
                        TokenResultBean tmpTokenResultBean = new TokenResultBean();
                        tmpTokenResultBean.setIndex(index);
                        tmpTokenResultBean.setSurahIndex(mSurahIndex);
                        tmpTokenResultBean.setAyahIndex(quranBean.getAyahIndex());
                        tmpTokenResultBean.setTokenIndex(_tokenIndex);
                        tmpTokenResultBean.setToken(verseWord);
                        tmpTokenResultBean.setSaying(false);
                        tmpTokenResultBean.setCountErr(0);
                        tokenResultBeans.add(tmpTokenResultBean);
                        index++;
                    }
                }
            }
        }

        tmpRootTokenResultDiffBean.setTokenResultBeans(tokenResultBeans);
        tmpRootTokenResultDiffBean.setLatestResultIndex(0);
        return tmpRootTokenResultDiffBean;
    }

    /**
     * Repaints every token from the verses state; errors are logged and swallowed so a failed
     * repaint never stops the recognition flow.
     */
    private void applayUIResultIndex() {
        // Update the UI accordingly
        try {
            PrepareMosami3Popup prepareMosami3Popup = new PrepareMosami3Popup();
            prepareMosami3Popup.correctUITokens(activity, context, verses, tokenImageViews);
        } catch (NullPointerException e) {
            Log.e("@applayUIResultIndex()", "@NullPointerException");
        } catch (OutOfMemoryError oom) {
            Log.e("@applayUIResultIndex()", "@OutOfMemoryError");
        } catch (Exception e) {
            Log.e("@applayUIResultIndex()", "@Exception");
        }
    }

    /**
     * Sets countRepeatResult to 3 so an empty result passes the repeat filter, sets the stall
     * count to shakeAllowCount minus 1 (0) and oldTime to 0 so the gap exceeds 1500 ms. If Diff
     * leaves progress unchanged, the stall branch marks the first error word at once.
     */
    private void forceRedToken() {
        try {
            if (activity.isForceStop) return;
            activity.countRepeatResult = 3;
            activity.countFailLatestResultIndex = shakeAllowCount - 1;
            if (activity.isForceStop) return;
            activity.oldTime = 0;
            String err = "\u00d8\u00a7";
            // A fixed text is fed as a partial result so the normal stall path runs on its own
            // thread.
            fixPartialResult(err);
        } catch (Exception e) {
        }
    }

    /**
     * A tap on a hidden token during a session pauses recognition and marks every unsaid token of
     * that surah before the tapped one (earlier ayahs, or the same ayah up to the tapped token
     * index) as said with countErr 2. It stops at the first later ayah, then refreshes the UI and
     * either finishes the range or resumes.
     */
    private void forceRedToken(int surahIndex, int ayahIndex, int tokenIndex) {
        if (activity.isForceStop) return;
        if (activity.isPauseRecognizing) return;
        if (!activity.isPauseRecognizing)
            pauseService();
        if (activity.isForceStop) return;
        try {
            for (TokenResultBean tokenResultBean : activity.verses.getTokenResultBeans()) {
                if (tokenResultBean.getSurahIndex() == surahIndex) {
                    if (!tokenResultBean.isSaying() && ayahIndex > tokenResultBean.getAyahIndex()) {
                        // getVerses numbers tokens from 1, so every token marked here advances
                        // latestResultIndex by one.
                        if (tokenResultBean.getTokenIndex() != 0) {//add latestResultIndex+=1 : is not first token of verse
                            activity.latestResultIndex++;//update index result
                        }
                        tokenResultBean.setCountErr(2);
                        tokenResultBean.setSaying(true);
                    } else if (!tokenResultBean.isSaying() && ayahIndex == tokenResultBean.getAyahIndex() && tokenIndex >= tokenResultBean.getTokenIndex()) {
                        if (tokenResultBean.getTokenIndex() != 0) {//add latestResultIndex+=1 : is not first token of verse
                            activity.latestResultIndex++;//update index result
                        }
                        tokenResultBean.setCountErr(2);
                        tokenResultBean.setSaying(true);
                    } else if (tokenResultBean.getAyahIndex() > ayahIndex)
                        break;
                }
            }
        } catch (Exception e) {
        }
        activity.countFailLatestResultIndex = 0;
        activity.countRepeatResult = 0;
        activity.tmpLatestResultIndex = activity.latestResultIndex;
        activity.isSensor = false;
        activity.verses.setLatestResultIndex(activity.tmpLatestResultIndex);
        updatefirstErrorTokenResultBean();
        updateLatestCorrectTokenResultBean();
        applayUIResultIndex();
        if (activity.verses.getTokenResultBeans().get(activity.verses.getTokenResultBeans().size() - 1).isSaying()) {
            if (activity.isAutoPageFlip)
                startRecognizerNextPage();
            else
                forceStop();
        } else {
            // resumeService resumes only while paused, so the flag is set first to let the call
            // through.
            activity.isPauseRecognizing = true;
            resumeService();
        }
    }

    /**
     * Attaches the tap-to-mark handler to every token of the selected range; it reacts only to
     * views that are fully transparent.
     */
    private void generateForceRedToken() {
        Log.e("@cToken", "generateForceRedToken ::  " + cSurahIndex + " , " + cAyahFromIndex + " , " + cAyahToIndex);
        for (final TokenImageView tokenImageView : activity.tokenImageViews) {
            final TokenBean tokenBean = tokenImageView.getTokenBean();
            ImageView iV = tokenImageView.getImageView();
            if (tokenBean.getSurahIndex() == cSurahIndex && tokenBean.getAyahIndex() >= cAyahFromIndex && tokenBean.getAyahIndex() <= cAyahToIndex) {
                iV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getAlpha() != 0.0f) return;
                        if (activity.isForceStop) return;
                        forceRedToken(tokenBean.getSurahIndex(), tokenBean.getAyahIndex(), tokenBean.getTokenIndex());
                    }
                });
            }
        }
    }

    /**
     * Handles one partial recognizer result on a fresh thread that prepares its own Looper and
     * quits it after the body runs, so the thread ends. Every early return skips the quit, and
     * those threads end at once as well.
     */
    private void fixPartialResult(String partialResult) {
        new Thread() {
            @Override
            public void run() {

                Looper.prepare();
                // The Looper is prepared before the lock so Toast or Handler code reached from
                // here has one; the lock keeps results in order.
                synchronized (partialResultLock) {
                try {
                    // Gap since the previous result; oldTime is updated at once, so each gap is
                    // measured from the previous call. Example: results at 10 000 ms and 12 000 ms
                    // give t = 2000, counted as a stall if progress did not move.
                    long t = System.currentTimeMillis() - oldTime;
                    activity.oldTime = System.currentTimeMillis();

                    // Results are dropped while reciter audio plays, so the recording of the
                    // reciter is never matched.
                    if (activity.isMp3Plying) {
                        Log.e("isMp3Plying", "pause........");
                        activity.isSensor = false;
                        return;
                    }

                    String results = partialResult;

                    if (results != null) {
                        String result = new Diff().getExternalWords(results);

                        Log.e("@", "*" + result + "*");

                        // Repeated or empty text counts toward countRepeatResult and is then
                        // treated as empty.
                        if (new Diff().isRepeatResult(activity.verses, result) || result.equals("")) {
                            activity.countRepeatResult++;
                            result = "";
                        }

                        // Nothing new recognized (unless repeated three times) or not recognizing: stop here
                        if ((!result.equals("") || activity.countRepeatResult >= 3) && activity.isRecognizing) {

                            Log.e("@", "?????????????????????????      latestIndex: " + latestResultIndex + "   T: " + t + "  countFail:  " + countFailLatestResultIndex);
                            // Diff marks the words it matched and returns the new progress index.
                            activity.verses = new Diff().diff(activity.verses, result);
                            activity.latestResultIndex = activity.verses.getLatestResultIndex();

                            updatefirstErrorTokenResultBean();

                            updateLatestCorrectTokenResultBean();

                            // Stall check: no progress since the last accepted index and fewer
                            // than shakeAllowCount stalls so far. A gap over 1500 ms counts one
                            // stall; the first one prepares reciter audio, and reaching
                            // shakeAllowCount marks the first error word as said (countErr 2),
                            // advances progress by one and resets the counters. Below that count
                            // the user gets the shake feedback.
                            if (activity.latestResultIndex == activity.tmpLatestResultIndex && activity.countFailLatestResultIndex < shakeAllowCount) {

                                if (t > 1500) {
                                    activity.countFailLatestResultIndex++;

                                    Log.e("@", "!!!!!!!!!!!!!!!!!!!!!! latestIndex: " + latestResultIndex + "   T: " + t + "  countFail:  " + countFailLatestResultIndex);

                                    if (activity.countFailLatestResultIndex == 1 || !activity.isPrepareMp3Plying) {
                                        applayInitMp3();
                                    }

                                    if (activity.countFailLatestResultIndex == shakeAllowCount) {
                                        activity.firstErrorTokenResultBean.setCountErr(2);
                                        activity.firstErrorTokenResultBean.setSaying(true);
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
                                    } else if (tmpLatestResultIndex <= latestResultIndex) {
                                        try {
                                            shakeResultIndex();
                                        } catch (OutOfMemoryError e) {

                                        }
                                    }

                                }

                            } else {
                                // Progress moved: all stall state is cleared and the tokens
                                // repainted.
                                activity.isPrepareMp3Plying = false;
                                activity.isSensor = false;
                                activity.duration = 0;
                                activity.countFailLatestResultIndex = 0;
                                activity.countRepeatResult = 0;
                                activity.tmpLatestResultIndex = activity.latestResultIndex;
                                Log.e("@", "==========================      latestIndex: " + latestResultIndex + "   T: " + t + "  countFail:  " + countFailLatestResultIndex);
                                applayUIResultIndex();
                            }

                        } else {
                            return;
                        }

                        // Finished range: the last expected word is said, so flip onward or stop.
                        // When only the last word is left (the second to last is said and its view
                        // belongs to the same surah and ayah), the last two token views are
                        // redrawn at alpha 0.99 if still faint and the range is treated as
                        // finished.
                        if (activity.verses.getTokenResultBeans().get(activity.verses.getTokenResultBeans().size() - 1).isSaying()) {
                            if (activity.isAutoPageFlip) {
                                startRecognizerNextPage();
                            } else {
                                forceStop();
                            }

                        } else if (activity.verses.getTokenResultBeans().size() > 2 && activity.verses.getTokenResultBeans().get(activity.verses.getTokenResultBeans().size() - 2).isSaying()) {

                            TokenImageView tokenImageView = tokenImageViews.get(tokenImageViews.size() - 2);
                            TokenBean tokenBean = tokenImageView.getTokenBean();
                            TokenResultBean tokenResultBean = activity.verses.getTokenResultBeans().get(activity.verses.getTokenResultBeans().size() - 2);

                            if (tokenBean.getSurahIndex() == tokenResultBean.getSurahIndex() && tokenBean.getAyahIndex() == tokenResultBean.getAyahIndex()) {
                                ImageView imageView = tokenImageView.getImageView();
                                if (imageView.getAlpha() < 0.7) {
                                    {
                                        Bitmap bitmap = tokenImageView.getBitmap();
                                        bitmap = new ImageProcessing().changeColor(bitmap, 0, 0, 0);
                                        setImageBitmap(activity, imageView, bitmap, (float) 0.99);
                                    }
                                }

                                imageView = tokenImageViews.get(tokenImageViews.size() - 1).getImageView();
                                if (imageView.getAlpha() < 0.7) {
                                    Bitmap bitmap = tokenImageViews.get(tokenImageViews.size() - 1).getBitmap();
                                    bitmap = new ImageProcessing().changeColor(bitmap, 0, 0, 0);
                                    setImageBitmap(activity, imageView, bitmap, (float) 0.99);
                                }

                                if (activity.isAutoPageFlip) {
                                    startRecognizerNextPage();
                                } else {
                                    forceStop();
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                }
                // Ends the Looper prepared above so the thread can end after a full pass.
                Looper.myLooper().quit();
            }
        }.start();
    }


    /**
     * Posts the bitmap and alpha to the view's own thread, so callers on worker threads may use
     * it.
     */
    private void setImageBitmap(Activity activity, final ImageView imageView, final Bitmap bitmap, final float alpha) {
        if (imageView == null)
            return;

        imageView.post(new Runnable() {
            public void run() {
                imageView.setImageBitmap(bitmap);
                imageView.setAlpha(alpha);
            }
        });
    }

    /**
     * First unsaid word becomes the error target and moves the next start ayah to its ayah; when
     * every word is said both keep their previous values.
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
     * Scans the whole list, so the last said word wins. It runs after
     * updatefirstErrorTokenResultBean, so its ayah overrides. Example: said through the last word
     * of ayah 5 and first unsaid word in ayah 6 leaves the start ayah at 5.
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
     * Rebuilds the expected words from the current selection and zeroes progress, counters,
     * history and player flags; oldTime is set to now so the first gap is measured from here.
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
     * Opens the store listing through a market URI; without an app that handles it, nothing
     * happens.
     */
    @Override
    public void onDoneUpgradeAskAlert() {
        try {
            // open the Play Store page
            startActivity(new Intent(Intent.ACTION_VIEW)
                    .setData(Uri.parse("market://details?id=com.melvilix.android.subscription.tasmee")));
        } catch (ActivityNotFoundException e) {
        }
    }

    @Override
    public void onConfirmRegisterAskAlert() {
        new AppAnalytics().sendCurrentAction(activity, context, "Tasmee.Pocket", "Alert 'Register'", "Yes");
        new GOTO().registerActivity(activity, context, activity.activityMoedId);
    }


    @Override
    public void onSkipRegisterAskAlert() {
        new AppAnalytics().sendCurrentAction(activity, context, "Tasmee.Pocket", "Alert 'Register'", "Skip");
    }

    @Override
    public void onConfirmShareAskAlert() {
        new GOTO().shareApp(activity, resources.getString(R.string.tasmee_share_msg_ios),

                " \n\n Website: http://www.recitation.example/ \n\n Android: https://play.google.com/store/apps/details?id=com.melvilix.android.tasmee \n\n iPhone: https://itunes.apple.com/cy/app/%D8%B3%D9%85%D8%B9%D9%84%D9%8A/id1079356079?mt=8",

                resources.getString(R.string.mosami3));
        new AppAnalytics().sendCurrentAction(activity, context, "About.App", "Btn 'Share'", "Yes");
    }

    @Override
    public void onSkipShareAskAlert() {
        new AppAnalytics().sendCurrentAction(activity, context, "About.App", "Btn 'Share'", "No");
    }

    /**
     * Stores the opt-out choice before posting, so the dialog follows it from then on.
     */
    @Override
    public void onConfirmPostAskAlert(boolean doNotShowPost) {
        Log.e("###MODES", "--onConfirmPostAskAlert ");
        new SharedPreferencesIO(context).setDoNotShowPostFacebook(doNotShowPost);
        new Facebook().post(this);
        new AppAnalytics().sendCurrentAction(activity, context, "Tasmee.Pocket", "Alert 'Facebook Post Tasmee Pocket Page '", "Post");
    }

    @Override
    public void onSkipPostAskAlert(boolean doNotShowPost) {
        Log.e("###MODES", "--onSkipPostAskAlert : " + doNotShowPost);
        new SharedPreferencesIO(context).setDoNotShowPostFacebook(doNotShowPost);
        new AppAnalytics().sendCurrentAction(activity, context, "Tasmee.Pocket", "Alert 'Facebook Post Tasmee Pocket Page '", "Skip");
    }

    /**
     * Only clears the recognizer error counter.
     */
    void init_speechkit() {
        _errRecognizer = 0;
    }

    /**
     * A failed connection stops the session, reinitialises the recognizer and shows a server
     * error.
     */
    @Override
    public void onConnected(Recognizer recognizer, final boolean isOk) {
        Log.e("####IO", "--<<onConnected :: isOk :: " + isOk);
        if (!isOk) {
            forceStop();
            currentRecognizerObj.initRecognizer();
            new ErrorAlert().show(activity, resources, resources.getString(R.string.server_error));
        }
    }

    /**
     * Stops the session and offers a retry that reinitialises the recognizer; the dialog is built
     * on the UI thread and skipped while the activity is finishing.
     */
    @Override
    public void onDisconnected(Recognizer recognizer) {
        Log.e("####IO", "--<<onDisconnected");
        forceStop();
        final Executable reTryEx = new Executable() {
            @Override
            public void execute() {
                currentRecognizerObj.initRecognizer();
            }
        };

        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing())
                        new ErrorAlert().show(activity, resources.getString(R.string.call_session_has_expired), resources.getString(R.string.call_connecting), resources.getString(R.string.retry), reTryEx).show();
                }
            });
        } catch (RuntimeException e) {
        }
    }

    /**
     * Adopts the recognizer instance reported here, beeps, then sets up the session state through
     * StartRecognizer.
     */
    @Override
    public void onStartRecognizer(Recognizer recognizer) {
        Log.e("####IO", "--<<onStartRecognizer");
        activity.currentRecognizerObj = recognizer;
        activity.isRecognizing = true;
        new SoundUtil().beep(context);
        StartRecognizer();
    }

    @Override
    public void onReadMicBufferRecognizer(byte[] buffer, int samplesRead, int bufferLength) {
        if (currentRecognizerObj != null) {
            VoiceRecognizer(buffer);
        }
    }

    @Override
    public void onStopRecognizer(Recognizer recognizer) {
        Log.e("####IO", "--<<onStopRecognizer");
        if (currentRecognizerObj != null) {
            StopRecognizer();
        }
    }

    @Override
    public void onErrorRecognizer(Recognizer recognizer, String msg) {
        Log.e("####IO", "--<<onStopRecognizer");
        ErrorRecognizer(msg);
    }

    @Override
    public void onPauseRecognizer() {
        Log.e("####IO", "--<<onPauseRecognizer");
        if (currentRecognizerObj != null) {
            PauseRecognizer();
        }
    }

    @Override
    public void onResumeRecognizer() {
        Log.e("####IO", "--<<onResumeRecognizer");
        if (currentRecognizerObj != null) {
            ResumeRecognizer();
        }
    }

    /**
     * Two UI posts. The first takes the leading run of tokens the server marks as processing and
     * uses the last one's position. Example: flags true, true, false with positions (2,5,3) and
     * (2,5,4) give (2,5,4), which is sent as shift info and becomes the next start ayah; ayah 0
     * changes nothing. The second recolours the page tokens.
     */
    @Override
    public void onResult(Recognizer recognizer, String text, List<Set<String>> voiceHints, final List<String> result, final List<ServerTokenResult> rTokens) {
        Log.e("####IO", "--<<onResult");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (rTokens != null && !rTokens.isEmpty()) {
                    int rSurahIndex = cSurahIndex;
                    int rAyahIndex = 0;
                    int rTokenIndex = 0;
                    // position of the last token in the leading run of processed tokens
                    for (ServerTokenResult sTR : rTokens) {
                        if (!sTR.isProcessing()) {
                            break;
                        } else {
                            rSurahIndex = sTR.getSurahIndex();
                            rAyahIndex = sTR.getAyahIndex();
                            rTokenIndex = sTR.getTokenIndex();
                        }
                    }
                    if (rAyahIndex != 0) {
                        if (currentRecognizerObj != null) {
                            currentRecognizerObj.updateShiftSurahInfo(rSurahIndex, rAyahIndex, rTokenIndex);
                        }

                        activity.latestAcceptedAyahFromIndex = rAyahIndex;
                    }
                }
            }
        });

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    PrepareMosami3Popup mosami3Manger = new PrepareMosami3Popup();
                    mosami3Manger.correctUITokensInfoTasmee(activity, context, tokenImageViews, rTokens);
                } catch (OutOfMemoryError | Exception e) {
                }
            }
        });

    }

    /**
     * The recognizer asked for the range again, so the current surah and ayah range is resent.
     */
    @Override
    public void onMissingInfo(Recognizer recognizer) {
        Log.e("####IO", "--<<onMissingInfo");
        if (currentRecognizerObj != null)
            currentRecognizerObj.updateSurahInfo(activity.cSurahIndex, activity.cAyahFromIndex, activity.cAyahToIndex);
    }

    /**
     * Continues after a finished range. It stops the session, then on a worker thread resets the
     * bars, waits for any reciter audio and decides: flip to the next page, switch to the next or
     * third surah on this page, or congratulate and stop. Surah 114 is the last, so only the
     * message is shown.
     */
    private void startRecognizerNextPage() {
        if (activity.isForceStop) {
            return;
        }

        forceStop();
        new Thread() {
            public void run() {
                Looper.prepare();
                Log.e("@Done", "------------------------------------------------------------");

                sleeping(50);

                // hide light bulb button
                lightBulbBtnVisibility(false);
                // hide bar down button
                showBarDownOne();

                if (activity.isReciterVoice) {
                    // make sure mp3 is done
                    while (activity.isMp3Plying || activity.isPrepareMp3Plying) {
                        sleeping(50);
                    }
                }

                // reset sensor
                activity.isSensor = false;
                if (tokensList != null && cSurahIndex != 114) {
                    TokenBean lastTokenBeanResult = tokensList.get(tokensList.size() - 1);
                    // Page case: the current surah runs to the page's last token and the last
                    // accepted ayah is that token's ayah.
                    if (lastTokenBeanResult.getSurahIndex() == cSurahIndex && cSurahIndex != 0 && lastTokenBeanResult.getAyahIndex() == latestAcceptedAyahFromIndex) {
                        Log.e("@@@@@@", "@startRecognizerNextPage : 1");
                        // get & process next page
                        sleeping(1000);
                        activity.isInitialRecognizer = false;
                        activity.isNextPage = true;
                        // nextPage runs on another thread; isLoadingPage is set right after
                        // posting so the polling loop cannot exit before QuranPageThread sets it,
                        // and zoomInScale clears it once the page is shown.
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
                        while (activity.isLoadingPage) {
                            sleeping(100);
                        }

                        startDownloadHMM();
                    } else if (latestCorrectTokenResultBean != null && cSurahIndex != 0 && nextSurahIndex != 0 && latestCorrectTokenResultBean.getSurahIndex() == cSurahIndex && latestCorrectTokenResultBean.getSurahIndex() != nextSurahIndex && latestCorrectTokenResultBean.getAyahIndex() == cAyahToIndex) {
                        Log.e("@@@@@@", "@startRecognizerNextPage : 2");
                        // switch to next surah
                        activity.cSurahIndex = nextSurahIndex;
                        activity.cAyahFromIndex = nextAyahFromIndex;
                        activity.latestAcceptedAyahFromIndex = nextAyahFromIndex;
                        activity.cAyahToIndex = nextAyahToIndex;

                        Log.e("@", "surahIndex: " + cSurahIndex + " ayahFromIndex: " + cAyahFromIndex + " ayahToIndex: " + cAyahToIndex);
                        sleeping(1000);
                        activity.isInitialRecognizer = false;
                        startDownloadHMM();
                    } else if (latestCorrectTokenResultBean != null && cSurahIndex != 0 && nextSurahIndex != 0 && nextNSurahIndex != 0 && latestCorrectTokenResultBean.getSurahIndex() == nextSurahIndex && latestCorrectTokenResultBean.getSurahIndex() != nextNSurahIndex && latestCorrectTokenResultBean.getAyahIndex() == cAyahToIndex) {
                        Log.e("@@@@@@", "@startRecognizerNextPage : 3");
                        // switch to the surah after next
                        activity.cSurahIndex = nextNSurahIndex;
                        activity.cAyahFromIndex = nextNAyahFromIndex;
                        activity.latestAcceptedAyahFromIndex = nextNAyahFromIndex;
                        activity.cAyahToIndex = nextNAyahToIndex;

                        Log.e("@", "surahIndex: " + cSurahIndex + " ayahFromIndex: " + cAyahFromIndex + " ayahToIndex: " + cAyahToIndex);
                        sleeping(1000);
                        activity.isInitialRecognizer = false;
                        startDownloadHMM();
                    } else {
                        Log.e("@@@@@@", "@startRecognizerNextPage : 4");
                        showMsg(resources.getString(R.string.good_mosami3_msg), false);
                        forceStop();
                    }
                    Looper.loop();
                } else {
                    showMsg(resources.getString(R.string.good_mosami3_msg), false);
                }

            }
        }.start();


    }

    /**
     * Clears the stored user record when its email or creation date is null, empty or the text
     * "null". The session starts only after the app has been shared; otherwise the share prompt
     * appears instead.
     */
    private void startDownloadHMM() {
        if (activity.userBean == null || userBean.getEmail() == null || userBean.getEmail().equals("null") || TextUtils.isEmpty(userBean.getEmail()) || userBean.getCreatedAt() == null || userBean.getCreatedAt().equals("null") || TextUtils.isEmpty(userBean.getCreatedAt())) {
            new SharedPreferencesIO(context).deleteUserInfo();
        }

        if (!new SharedPreferencesIO(context).isShareApp()) {
            shareAskAlert.show(activity, resources, resources.getString(R.string.get_full_version), resources.getString(R.string.successful_registration_msg2) + " \n " + resources.getString(R.string.Hadith_dal_3la_khair));
        } else {
            if (isOnline()) {
                onInitialRecognizer(true);
            } else {
                new ErrorAlert().show(activity, resources, resources.getString(R.string.interent_error_body_value));
            }
        }
    }

    /**
     * Starts from the last accepted ayah and rebuilds verses for the new range. It refuses with a
     * message when the surah or end ayah is unknown or verses is null.
     */
    private void startupRecognizer() {
        activity.cAyahFromIndex = latestAcceptedAyahFromIndex;
        resetDiffVariables();
        Log.e("@startupRecognizer", "#surahIndex: " + cSurahIndex + " #ayahFromIndex: " + cAyahFromIndex + " #pageIndex: " + cPageIndex + "  verses:  " + verses);

        if (activity.cSurahIndex == 0 || activity.cAyahToIndex == 0 || activity.cAyahToIndex == 0 || activity.verses == null) {
            showMsg(resources.getString(R.string.select_ayat_first), true);
            return;
        }

        startService(null, activity.userBean.getEmail(), activity.userBean.getUserKey(), activity.cSurahIndex, activity.cAyahFromIndex, activity.cAyahToIndex, activity.cPageIndex);

    }

    /**
     * Sets the stop flag first so callbacks fired by the teardown return early, then stops the
     * recognizer, resets the diff state, shows the stop and resume buttons, hands the token views
     * back to touch selection and stops the player. Exceptions are swallowed so lifecycle
     * callbacks never fail here.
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
        } catch (OutOfMemoryError | Exception ignored) {
        }
    }

    /**
     * On a worker thread: lights the selected verses through ColorizeVerses, starts the recognizer
     * and sends it the surah and ayah range.
     */
    private void startService(final String bandName, final String email, final String userBeanUserKey, final int surahIndex, final int ayahFromIndex, final int ayahToIndex, final int pageIndex) {
        cResult = "";
        new Thread() {
            public void run() {
                activity.currentAyahIndex = ayahFromIndex;
                Log.e("###RECITATION", "starService ?? surahIndex: " + surahIndex + " ayahFromIndex: " + ayahFromIndex + " ayahToIndex: " + ayahToIndex + " pageIndex: " + pageIndex + " reciterId: " + reciterId);

                if (activity.cAyahFromIndex <= (ayahFromIndex - 1)) {
                    new ColorizeVerses().verseAlphaLight(activity.cSurahIndex, (ayahFromIndex - 1), (ayahToIndex - 1), activity.tokenImageViews);
                }
                new ColorizeVerses().verseAlphaLight(activity.cSurahIndex, activity.cAyahFromIndex, activity.cAyahToIndex, activity.tokenImageViews);

                if (currentRecognizerObj != null) {
                    currentRecognizerObj.startRecognizer();
                    currentRecognizerObj.updateSurahInfo(activity.cSurahIndex, activity.cAyahFromIndex, activity.cAyahToIndex);
                }

                activity.firstResult = 0;
            }
        }.start();
    }

    private void stopService() {
        if (activity.currentRecognizerObj != null) {
            activity.currentRecognizerObj.stopRecognizer();
        }
    }

    private void pauseService() {
        if (activity.currentRecognizerObj != null) {
            activity.currentRecognizerObj.pause();
        }
    }

    /**
     * Resumes only while not stopped, not playing reciter audio and actually paused.
     */
    private void resumeService() {
        Log.e("@", "try resumeService :: " + isForceStop + " " + isMp3Plying + " " + isPauseRecognizing);
        if (!activity.isForceStop && !activity.isMp3Plying && activity.isPauseRecognizing) {
            if (activity.currentRecognizerObj != null) {
                activity.currentRecognizerObj.resume();
            }
        }
    }

    private void cancelService() {}

    public boolean isOnline() { return true; }

    @Override
    public void onSensorChanged(SensorEvent event) {}

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {}

    @Override
    public void onMp3CurrentPosition(int i) {}

    void saveCloudResult() {}

    /**
     * true hides the waiting dialog, starts the session, shows the session bar and the pause icon;
     * false only stores the flag.
     */
    private void onInitialRecognizer(boolean visibility) {
        activity.isInitialRecognizer = visibility;
        Log.e("@onInitialRecognizer", "---" + visibility);

        if (visibility) {
            if (activity.wDialog != null) {
                activity.wDialog.hide();
            }
            startupRecognizer();
            showBarDownTwo();
            resumeBtnSetIcon(true);
        }
    }

    /**
     * Clears every session flag including isForceStop, sets the time baselines, starts the
     * not-responding timer, shows the hint button, turns touch selection off and resets the verse
     * colours.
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
        new PrepareMosami3Popup().resetColorVerses(this.activity, cSurahIndex, cAyahFromIndex, cAyahToIndex, tokenImageViews);
    }

    private void BeginningOfSpeech() {
        timeOutNotRespondingStart();
    }

    /**
     * Interruption is ignored, so an interrupted thread simply continues early.
     */
    public void sleeping(long milSec) {
        try {
            Thread.sleep(milSec);
        } catch (Exception ignored) {}
    }

    private void EndOfSpeech() {
        timeOutNotRespondingKill();
    }

    /**
     * The timer is stopped and the hint hidden before the stop check, so a stopped session leaves
     * no timer behind. The listen message appears only when a stall triggered the pause with
     * reciter voice on.
     */
    private void PauseRecognizer() {
        Log.e("@", "onPauseRecognizer..: " + countFailLatestResultIndex);

        if (activity.wDialog != null) {
            activity.wDialog.hide();
        }
        EndOfSpeech();

        lightBulbBtnVisibility(false);
        if (activity.isForceStop) {
            return;
        }

        activity.isPauseRecognizing = true;
        activity.oldTime = System.currentTimeMillis();
        if (activity.isReciterVoice && isOnline() && countFailLatestResultIndex == shakeAllowCount)
        {
            showMsg(resources.getString(R.string.listen_reciter), false);
        }
    }

    /**
     * The timer restarts even after a stop; its onTick ends it again when the session is stopped,
     * paused or not recognizing.
     */
    private void ResumeRecognizer() {
        Log.e("@", "onResumeRecognizer..: ");
        activity.tmpTimeToSkipResult = System.currentTimeMillis();
        BeginningOfSpeech();

        lightBulbBtnVisibility(true);
        activity.isSensor = false;
        if (activity.isForceStop) {
            return;
        }
        activity.isPauseRecognizing = false;
        activity.oldTime = System.currentTimeMillis();
    }

    /**
     * Back to idle: timer off, first bar shown, hint hidden, all session flags cleared, touch
     * selection on.
     */
    private void StopRecognizer() {
        Log.e("@onStopRecognizer", "---");
        if (activity.wDialog != null) {
            activity.wDialog.hide();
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
     * The UI is reset on every error, but state reset, forceStop and the message happen only while
     * the initial session flag is set, so a burst of errors shows one message.
     */
    private void ErrorRecognizer(String msg) {
        Log.e("@onErrorRecognizer", "---" + msg);
        EndOfSpeech();

        showBarDownOne();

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
        showMsg(msg, true);
    }

    /**
     * Re-enables play and touch selection; the session is stopped and "TIME OUT" shown only while
     * recognizing.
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

    private void VoiceRecognizer(byte[] buf) {
    }

    /**
     * Counts consecutive empty hypotheses; the seventh while a session runs restarts it. History:
     * the counter keeps rising, so from the eleventh call on the history is cleared before each
     * append and holds only the latest hypothesis.
     */
    private void PartialRecognizer(String hypothesis) {
        Log.e("@onPartialResult", "--------------------" + hypothesis);
        if (hypothesis != null && !hypothesis.trim().equals("")) {
            pocketErrorCount = 0;
        } else {
            pocketErrorCount++;
            if (pocketErrorCount > 6 && isRunningService()) {
                pocketErrorCount = 0;
                activity.isForceStop = false;
                forceStop();
                startDownloadHMM(); //download new HMM
            }
        }

        if (activity.isPauseRecognizing || activity.isForceStop) {
            return;
        }

        activity.totalFinalResultCount++;
        if (activity.totalFinalResultCount > 10) {
            activity.totalFinalResult = "";
        }

        activity.totalFinalResult = activity.totalFinalResult + hypothesis + "\n";

        fixPartialResult(hypothesis);
    }

    /**
     * Ends the timer and returns the screen to idle controls with touch selection on.
     */
    private void FinalRecognizer(String hypothesis) {
        Log.e("@onFinalResult", "---" + hypothesis);
        EndOfSpeech();

        touchTokenFilter.setTracking(true);
        showBarDownOne();
    }

    /**
     * Stops the timer and marks it not running.
     */
    private void timeOutNotRespondingKill() {
        if (activity.timeOutNotResponding != null) {
            activity.timeOutNotResponding.cancel();
        }
        activity.timeOutNotRespondingRunning = false;
    }

    /**
     * Calls onFinish directly, so the stall handling runs at once without waiting for expiry.
     */
    private void timeOutNotRespondingFinish() {
        if (activity.timeOutNotResponding != null) {
            activity.timeOutNotResponding.onFinish();
        }
        activity.timeOutNotRespondingRunning = false;
    }

    /**
     * Posted to the UI thread because CountDownTimer delivers its ticks on the looper of the
     * thread that created it. Each start cancels the previous timer. Every 1 s tick ends the timer
     * when the session is stopped, paused or not recognizing; on expiry it forces a stall.
     */
    private void timeOutNotRespondingStart() {
        mainLayoutQuranPage.post(new Runnable() {
            public void run() {
                timeOutNotRespondingKill();

                activity.timeOutNotRespondingRunning = true;
                activity.isSensor = false;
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
                        forceRedToken();
                    }
                };
                timeOutNotResponding.start();
            }
        });
    }

    /**
     * Loads one page in the background. onPreExecute shows a non-cancelable dialog and sets
     * isLoadingPage; doInBackground loads background, tokens and verse text from assets;
     * onPostExecute shows the page or falls back through goToFirstPage.
     */
    private class QuranPageThread extends AsyncTask<String, Void, String> {

        private ProgressDialog pDialog;
        private final Context mContext;

        public QuranPageThread(Context context) {
            mContext = context;
        }

        @Override
        public void onPreExecute() {
            Log.e("###POCKET", "-- onPreExecute QuranPageThread");
            // show uiLoading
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
            } catch (WindowManager.BadTokenException ignored) {
                // The activity window is gone, so the load is cancelled instead of running without
                // a dialog.
                cancel(true);
            } catch (Exception ignored) {
                cancel(true);
            }

            activity.isLoadingPage = true;
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... pageIndex) {
            Log.e("###POCKET", "-- doInBackground QuranPageThreadPageIndex: " + pageIndex[0]);
            Log.e("###POCKET", "-- doInBackground QuranPageThread Download Quran Page and Tokens Imgs");
            int page = Integer.parseInt("" + pageIndex[0]);
            AssetManager assetManager = mContext.getAssets();
            Bitmap bmp = new LoadingBackground().setTempBackground(mContext, assetManager, page);
            ArrayList<TokenBean> tmpTokens = new LoadingTokens().setTmpTokens(mContext, assetManager, page);
            try {
                // Verse text failures are ignored; the page still shows, but getVerses may then
                // find no rows.
                new LoadingQuranText().loading(context, page);
            } catch (Exception ignored) {}

            // The page index is adopted only when both background and tokens loaded.
            if (bmp != null && tmpTokens != null && tmpTokens.size() > 0) {
                activity.cPageIndex = page;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("###POCKET", "-- onPostExecute QuranPageThread");
            Log.e("###POCKET", "-- onPostExecute QuranPageThread Update Quran Page and Tokens UI");
            // Reads the page from TempDataBase, not from doInBackground's locals, so it shows
            // whatever that store holds at this moment; an empty token list falls back through
            // goToFirstPage.
            ArrayList<TokenBean> tokenBeans = TempDataBase.getTokenBeans();
            Bitmap bmp = TempDataBase.getBackground();
            if (tokenBeans != null && tokenBeans.size() > 0) {
                showPage(activity.cPageIndex, tokenBeans, bmp);
            } else {
                goToFirstPage();
            }

            // Dismissed only while showing and the activity is alive; IllegalArgumentException
            // from a detached window is ignored.
            if (mContext != null && pDialog != null) {
                if (pDialog.isShowing()) {
                    if (!isFinishing()) {
                        try {
                            pDialog.dismiss();
                        } catch (IllegalArgumentException ignored) {
                        }
                    }
                }
            }
        }

        /**
         * A cancelled load still closes its dialog.
         */
        @Override
        protected void onCancelled() {
            if (mContext != null && pDialog != null) {
                if (pDialog.isShowing()) {
                    if (!isFinishing()) {
                        try {
                            pDialog.dismiss();
                        } catch (IllegalArgumentException ignored) {
                        }
                    }
                }
            }
            super.onCancelled();
        }
    }
}
