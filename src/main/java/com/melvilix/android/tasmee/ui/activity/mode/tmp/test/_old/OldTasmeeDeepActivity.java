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
import android.view.ViewGroup;
import com.android.eqra.fobeid.io.bean.JuzaaBean;
import com.android.eqra.fobeid.recognition.audio.SoundUtil;
import com.android.eqra.fobeid.ui.image.processing.ImageProcessing;
import com.android.eqra.fobeid.ui.image.tokens.ColorizeTokens;
import android.graphics.drawable.BitmapDrawable;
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
import android.view.WindowManager;
import com.android.eqra.fobeid.recognition.pocket.util.URLBean;
import com.android.eqra.fobeid.ui.image.io.LoadingBackground;
import com.android.eqra.fobeid.ui.image.io.LoadingQuranText;
import com.android.eqra.fobeid.ui.image.io.LoadingTokens;
import com.android.eqra.fobeid.ui.image.tokens.ColorizeVerses;

/**
 * The activity is its own listener for the index drawer, screen and token touch filters, the MP3
 * player, the accelerometer, the prompt dialogs and the recognizer, so every callback below lands
 * on this one object and shares its fields.
 */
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
    /**
     * Static, and assigned in onCreate from the application context. onResume, refreshUI and the
     * page loader read it, so they depend on onCreate having run first; with more than one
     * instance, the last created instance's values win.
     */
    private static Context context;
    private static Resources resources;
    /**
     * Cleared at the start of each startService call.
     */
    static String cResult = "";

    private QuranPageThread quranPageThread;
    private UpgradeAskAlert upgradeAskAlert;
    private ShareAskAlert shareAskAlert;
    private PostAskAlert postAskAlert;
    /**
     * Self reference set in onCreate. Anonymous runnables and worker threads use it to reach the
     * shared fields. Several blocks, including fixPartialResult, showResultMsg,
     * setEnableImageViews and the final-result handler, also use it as their lock.
     */
    private OldTasmeeDeepActivity activity;
    private IndexFragment indexFragment;
    private Typeface mFont;
    private RelativeLayout mianLayoutNavigationBarOne;
    private RelativeLayout mianLayoutNavigationBarTwo;
    private DrawerLayout drawerLayout;
    /**
     * The current page, juzaa and surah. A value of 0 means not yet known: showPage fills the
     * surah from the first matching token and the juzaa from the JuzaaBean page ranges.
     */
    private int cPageIndex;
    private int cJuzaaIndex;
    private int cSurahIndex;
    /**
     * The text rows of the shown page, copied out of TempDataBase by showPage. getVerses builds
     * the expected tokens from these rows, so it yields an empty list until a page has been shown.
     */
    private ArrayList<QuranBean> quranBeans;
    /**
     * The token range of a search hit, taken from the intent extras. When both ends are non-zero,
     * showPage flags the matching tokens and colorizeSearchToknesList tints them.
     */
    private int cTokenFromIndex;
    private int cTokenToIndex;
    /**
     * The token list of the shown page as loaded. startRecognizerNextPage compares its last
     * element with the current surah and ayah to decide whether to turn the page.
     */
    private ArrayList<TokenBean> tokensList;
    private RelativeLayout mainLayoutQuranPage;
    /**
     * The page background bitmap. changeQuranBackground recolours it, and its width and height are
     * the base sizes used to compute the scale in zoomInScale and reZoomInScale.
     */
    private Bitmap quranBackground;
    /**
     * The RelativeLayout holding every token view. The zoom methods add it to mainLayoutQuranPage
     * and scale it.
     */
    private RelativeLayout imageTokens;
    /**
     * The ayah range being recited. It comes from a touch selection, the search extras or, when
     * nothing is selected, the first surah span found on the page.
     */
    private int cAyahFromIndex;
    private int cAyahToIndex;
    /**
     * One entry per token, in page order, pairing the token's bitmap, its image view and its bean.
     * Touch tracking, colouring, hit lookup and the last-two-token handling in fixPartialResult
     * all index into it.
     */
    private ArrayList<TokenImageView> tokenImageViews;
    /**
     * The expected words of the current range, each with a said flag and an error count. It is
     * rebuilt by resetDiffVariables and replaced with the result of Diff.diff after each partial
     * result.
     */
    private TokenResultDiffBean verses;
    private TouchScreenFilter detector;
    /**
     * The first expected token not yet marked as said. The stall handling marks it, tints it,
     * plays audio for it and shows its text.
     */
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
    /**
     * Read from preferences on every reLoadValues call, and only written to the log when a session
     * starts.
     */
    private String reciterId;
    /**
     * The surah and ayah span of the first surah on the page that is picked for recitation, worked
     * out token by token in showPage.
     */
    private boolean isAutoStartup;
    private int autoSurahIndex;
    private int autoAyahFromIndex;
    private int autoAyahToIndex;
    /**
     * The span of the next surah after the auto surah on the same page. nextN below holds the one
     * after that. startRecognizerNextPage moves to these spans when one surah ends mid-page.
     */
    private int nextSurahIndex;
    private int nextAyahFromIndex;
    private int nextAyahToIndex;
    /**
     * Loaded from preferences. When the last expected token is said, true continues through
     * startRecognizerNextPage and false ends the session with forceStop.
     */
    private boolean isAutoPageFlip;
    private boolean isLastItem;
    /**
     * The MP3 state flags. The prepare flag is set once audio for a stalled token is being
     * initialised, the playing flag while it sounds, and the pause flag while the user has it
     * paused. While the playing flag is set, fixPartialResult drops results and resumeService will
     * not resume.
     */
    private boolean isPrepareMp3Plying;
    private boolean isMp3Plying;
    private boolean isMp3Pause;
    /**
     * Set by startRecognizerNextPage before it turns the page. showPage then creates the new
     * page's token views fully transparent and clears the flag.
     */
    private boolean isNextPage;
    private int nextNSurahIndex;
    private int nextNAyahFromIndex;
    private int nextNAyahToIndex;
    /**
     * True while recognition is paused. resumeService acts only while it is true, and
     * isRunningService counts it as busy.
     */
    private boolean isPauseRecognizing;

    private boolean isPausePlayer;

    //IndexFragment
    private int selectSurahIndex;
    /**
     * True from QuranPageThread.onPreExecute until the end of zoomInScale or reZoomInScale. While
     * it is set, page swipes and menu taps are refused, and startRecognizerNextPage polls it every
     * 100 ms.
     */
    private boolean isLoadingPage;

    //Sensor
    private SensorManager sensorMan;
    private Sensor accelerometer;
    private float mAccel; // acceleration apart from gravity
    private float mAccelCurrent; // current acceleration including gravity
    private float mAccelLast; // last acceleration including gravity
    private float[] mGravity;
    /**
     * The time of the last processed partial result. fixPartialResult subtracts it from now to get
     * the gap T. forceRedToken sets it to 0 so that the next gap is far above 2000 ms.
     */
    private long oldTime;

    /**
     * Latch set once a shake has forced a stall, so that further shake readings are ignored.
     * Resume, timer start and stall handling clear it.
     */
    private boolean isSensor;
    private int duration;

    /**
     * Read from preferences in initialComponents and then set to false there, so the knock sound
     * in the shake methods does not play.
     */
    private boolean isKnocking;
    /**
     * How many stalled results, each more than 2 s after the previous one, are allowed before the
     * first unsaid token is given up as missed. With 1, the first stall already reaches the limit.
     */
    private int shakeAllowCount = 1;

    //Recognition
    private RecognizerTypes recognizerTypes;
    /**
     * Set by onStartRecognizer. Until then it is null, so stopService, pauseService and
     * resumeService do nothing and the buffer and pause callbacks are skipped.
     */
    private Recognizer currentRecognizerObj;
    /**
     * The last expected token marked as said. startRecognizerNextPage compares its surah and ayah
     * with the page spans to choose where to continue.
     */
    private TokenResultBean latestCorrectTokenResultBean;
    private boolean isDisableButton;
    /**
     * True from onInitialRecognizer(true) until ErrorRecognizer. onErrorRecognizer ignores errors
     * while it is false, and ErrorRecognizer acts only once per start.
     */
    private boolean isInitialRecognizer;
    /**
     * Stop latch checked by every callback and worker thread before acting. forceStop sets it and
     * StartRecognizer clears it.
     */
    private boolean isForceStop;
    /**
     * The last position saved by updateSharedPreferencesIOSurah. goToFirstPage falls back to it
     * when a page fails to load.
     */
    private int tmpPageIndex;
    private int tmpJuzaaIndex;
    private int tmpSurahIndex;
    private long tmpTimeToSkipResult;
    private boolean isRecognizing;
    /**
     * Recognizer errors since the last restart. More than 10 ends the session, and for the "No
     * decoder available" error more than 3 does. Play, init_speechkit and each automatic restart
     * set it back to 0.
     */
    int _errRecognizer = 0;
    private int countResult;
    private boolean timeOutNotRespondingRunning;
    /**
     * Stalls counted against shakeAllowCount since the last progress.
     */
    private int countFailLatestResultIndex;
    /**
     * Empty or repeated results in a row. Below 3 such results are dropped; at 3 an empty result
     * is still passed to Diff, so a stall can be counted.
     */
    private int countRepeatResult;
    private WaitingDialog wDialog;
    /**
     * The match position reported by Diff, which stall handling and forced taps advance by hand.
     * Above 3 it is used as the threshold for the share and like prompts.
     */
    private int latestResultIndex;
    private boolean isLandscape;
    /**
     * latestResultIndex as it stood at the last progress. If a new result leaves the two equal, no
     * word was matched and the result counts toward a stall.
     */
    private int tmpLatestResultIndex;
    private int countStop;
    /**
     * Only timeOutNotResponding is created in this class, by timeOutNotRespondingStart.
     */
    private CountDownTimer timeOutNotResponding;
    private CountDownTimer timeOutRecitationDuration;
    private CountDownTimer timeOutFinalResult;
    /**
     * Blank partial results in a row. PartialRecognizer restarts the session when this passes 3
     * while a session is running.
     */
    private int pocketErrorCount;
    /**
     * The recent partial results joined with newlines, shown by showResultMsg. Once the count
     * passes 10, each new result clears the text before it is appended.
     */
    private String totalFinalResult;
    private int totalFinalResultCount;
    /**
     * The ayah where the next session starts. startupRecognizer copies it into cAyahFromIndex, and
     * the two update methods keep it in step with the first unsaid or last said token.
     */
    private int latestAcceptedAyahFromIndex;
    private int currentAyahIndex;
    private int actualAyahIndex;
    private boolean isReciterVoice;

    /**
     * The key under which every saved page, surah, juzaa, bookmark and like preference of this
     * screen is stored.
     */
    private int activityMoedId = SysConstants.ACTIVITY_TASMEE_CLOUD_MODE_ID;

    /**
     * Static so the permission state survives the activity being recreated.
     * onRequestPermissionsResult records it and the next onResume consumes it.
     */
    private static boolean isNeverAsk = false;
    private static String neverAskPermission = "";
    private static boolean isPermissionDenied = false;
    private static AlertDialog goToSettingsAlert;
    /**
     * On ACTION_USER_PRESENT, which is sent when the device is unlocked, the page is redrawn
     * through refreshUI. It is registered at the end of onResume and unregistered in onDestroy.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(Intent.ACTION_USER_PRESENT)){
                refreshUI();
            }
        }
    };
    /**
     * A default bean, replaced from preferences by reLoadValues on each resume. startDownloadHMM
     * checks its email and creation date, and startupRecognizer sends its email and key.
     */
    private UserBean userBean = new UserBean();

    @Override
    protected void onStart() {
        Log.e("###DEEP", "-onStart");
        super.onStart();
    }
    @Override
    public void onBackPressed() {
        Log.e("###DEEP", "-onBackPressed");
        // Stops recognition and playback before the activity is left.
        forceStop();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        Log.e("###DEEP", "-onDestroy");
        // Same stop as onStop. The receiver is then removed; if onResume returned early because
        // permissions were missing, it was never registered and unregisterReceiver throws
        // IllegalArgumentException, which the catch below absorbs.
        forceStop();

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
        // Every time the screen goes to the background, the running session is ended rather than
        // paused.
        forceStop();
        super.onStop();
    }

    @Override
    protected void onPause() {
        Log.e("###DEEP", "-onPause");
        super.onPause();

        // The accelerometer listener is dropped while the activity is paused and added again at
        // the end of a full onResume.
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
        // Redraws the page at the new size from the cached tokens, or reloads it if loading was
        // not finished.
        refreshUI();
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // The override configuration is replaced by the base context's configuration, keeping only
        // the override's uiMode. The locale chosen in attachBaseContext therefore stays in force.
        if (overrideConfiguration != null) {
            int uiMode = overrideConfiguration.uiMode;
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context with the saved locale before any resource is read, then installs
        // MultiDex for this context.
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

        // Applies the saved locale again and refreshes fonts, titles and layout direction. This
        // uses the static context and resources, so onCreate must have run.
        new LocaleUI(context).UpdateConfigurationResources(context, new SharedPreferencesIO(context).getLatestLocale());
        new LocaleUI(context).UpdateTmps(context, resources);

        reLoadPage();

        // From Android M the permissions are checked on each resume. One pending never-ask
        // permission opens the settings dialog; a denial just recorded skips a single resume;
        // otherwise the request is made. In all three cases the method returns before the receiver
        // and sensor are registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] deniedPermissions = new PermissionUtils().hasPermissions(activity, SysConstants.APP_FULL_PERMISSIONS);
            if (deniedPermissions != null && deniedPermissions.length > 0) {
                Log.e("###LOGO", "deniedPermissions: " + deniedPermissions.toString());
                if(isNeverAsk && !TextUtils.isEmpty(neverAskPermission)){
                    isNeverAsk = false;
                    goToSettingsAlert = new PermissionUtils().goToSettings(activity, goToSettingsAlert, neverAskPermission);
                    neverAskPermission = "";
                }
                else if (isPermissionDenied) {
                    isPermissionDenied = false;
                }
                else{
                    // Request code 123 is not checked in onRequestPermissionsResult, which handles
                    // every request the same way.
                    requestPermissions(deniedPermissions, 123);
                }

                super.onResume();
                return;
            }
        }

        super.onResume();


        // Reached only when every permission is granted or the device is below M.
        registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
        if (sensorMan != null) {
            sensorMan.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }


    /**
     * Sorts each returned permission while no never-ask state is pending. If a rationale should be
     * shown, it was denied. If it is granted, the error counter is reset. Otherwise it is
     * remembered as never-ask and the loop stops, so onResume opens settings for that one
     * permission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.e("###LOGO", "--onRequestPermissionsResult requestCode: " + requestCode + "  permissions: " + permissions.toString() + "  grantResults: " + grantResults.toString());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!isNeverAsk && TextUtils.isEmpty(neverAskPermission)) {
                for (String permission : permissions) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        isPermissionDenied = true;
                        Log.e("###LOGO", "denied::: " + permission);
                    }
                    else {
                        if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                            Log.e("###LOGO", "allowed::: " + permission);
                            init_speechkit();
                        }
                        else {
                            isNeverAsk = true;
                            neverAskPermission = permission;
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
     * The font, then the values, then the layout direction. reLoadFont and reLoadUI touch views
     * found in initialComponents, so this needs onCreate to have run.
     */
    private void reLoadPage(){
        reLoadFont();
        reLoadValues();
        reLoadUI();
    }
    /**
     * Picks the Arabic font for RTL locales and the English font otherwise. The page number label
     * is given the English font and the US text locale whatever the app locale is.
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
    /**
     * Re-reads the user and reciter on each resume and reload, so changes made on other screens
     * take effect without recreating the activity.
     */
    private void reLoadValues(){
        activity.userBean = new SharedPreferencesIO(context).getUserInfo();
        activity.reciterId = new SharedPreferencesIO(context).getReciterId();

        if(mainTitle != null){
            mainTitle.setText(resources.getString(R.string.tasmee_deep));
        }
    }
    /**
     * Sets the layout direction of the drawer and both navigation bars to follow the locale, and
     * swaps the bookmark and tutorial buttons: in RTL the bookmark sits left and the tutorial
     * right, in LTR the reverse.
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
     * Two nested posts let the drawer and the page container finish their pending layout first.
     * The page is then cleared and the locale and labels reloaded. A page still loading is fetched
     * again; otherwise it is redrawn from TempDataBase, and an empty cache leaves the page blank.
     */
    private void refreshUI(){
        drawerLayout.post(new Runnable(){
            @Override
            public void run() {
                mainLayoutQuranPage.post(new Runnable() {
                    @Override
                    public void run() {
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

    /**
     * Sets the thread policy before super.onCreate, then sets the content, initialises the
     * Facebook SDK and ignores any failure there. activity, context and resources are set before
     * initialComponents because nearly every later method reads them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        new ThreadPolicyAndVM().setThreadPolicyAndVM();

        Log.e("###DEEP", "-onCreate");
        super.onCreate(savedInstanceState);

        new AppScreen().fullScreen(this);
        setContentView(R.layout.activity_mode_tasmee);

        try{
            FacebookSdk.setApplicationId(getString(R.string.facebook_app_id));
            FacebookSdk.sdkInitialize(this);
            AppEventsLogger.activateApp(this.getApplication());
            FacebookSdk.setAutoLogAppEventsEnabled(true);
        }
        catch (Exception e){

        }
        activity = this;
        context = getApplicationContext();
        resources = getResources();
        bundle = getIntent().getExtras();
        mFont = Typeface.createFromAsset(getAssets(), SysConstants.FONT_ARABIC);

        new AppAnalytics().sendCurrentScreen(activity, context, "Tasmee.Deep.SCREEN");

        // Global setting read by the layout code, which compares get_CURRENT_QURAN_SIZE() with
        // "570" and "750" to choose its offsets.
        SysConstants.QURAN_SIZE = new SharedPreferencesIO(context).getHighResolutionMushaf();

        initialComponents();
        setActions();
    }

    /**
     * Finds the views, shows the idle navigation bar, creates the helpers and reads the start
     * position. It ends by loading the page, so every field used by showPage must be set before
     * the last line.
     */
    private void initialComponents(){
        FrameLayout statusBar = (FrameLayout) findViewById(R.id.statusBarTasmeeActivity);
        if( Build.VERSION.SDK_INT < 16 ){
            statusBar.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.gradient_upper_bar_brown));
        }else{
            statusBar.setBackground(ContextCompat.getDrawable(context, R.drawable.gradient_upper_bar_brown));
        }

        mainTitle = (AppCompatTextView) findViewById(R.id.titleStatusBar2);
        bookmarkBtn = (AppCompatImageButton) findViewById(R.id.btn1StatusBar2);
        tutorialBtnActionBar = (AppCompatImageButton) findViewById(R.id.btn2StatusBar2);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayoutTasmeeActivity);
        mainLayoutQuranPage = (RelativeLayout) findViewById(R.id.mainLayoutQuranPageInclude);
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

        showBarDownOne();

        mainTitle.setTypeface(mFont);
        mainTitle.setText(resources.getString(R.string.tasmee_deep));
        if( Build.VERSION.SDK_INT >= 17 ){
            pageLabelTasmeeNav.setTextLocale(Locale.US);
        }
        pageLabelTasmeeNav.setTypeface(Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ENGLISH));
        juzaaLabelTasmeeNav.setTypeface(mFont);
        surahLableTasmeeNav.setTypeface(mFont);

        // Locking the drawer closed stops it opening by edge swipe. drawerMenu and the index
        // callback still open and close it in code.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        bookmarkBtn.setImageResource(R.mipmap.ic_bookmark_green);

        initialNavigateFragment();

        detector = new TouchScreenFilter(this, this);
        touchTokenFilter = new TouchTokenFilter(activity);
        mPlayer = new MP3Player(activity);
        wDialog = new WaitingDialog(this, resources);
        // Continuous mode is set once here and passed to every Recognizer that startService
        // creates.
        recognizerTypes = new RecognizerTypes();
        recognizerTypes.setContinuous(true);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        upgradeAskAlert = new UpgradeAskAlert(this);
        shareAskAlert = new ShareAskAlert(activity);
        postAskAlert = new PostAskAlert(activity);

        lightBulbBtnVisibility(false);

        // stored settings are read, knocking and reciter voice are then kept off
        activity.isKnocking = new SharedPreferencesIO(context).isKnockingTasmee();
        activity.isKnocking = false;
        activity.isReciterVoice = new SharedPreferencesIO(context).isReciterVoiceTasmee();
        activity.isReciterVoice = false;
        activity.isAutoPageFlip = new SharedPreferencesIO(context).isAutoPageFlipTasmee();

        // The accelerometer readings feed shake detection, which only acts while the silence timer
        // runs. The filter starts at rest, with both magnitudes at standard gravity and no extra
        // acceleration.
        sensorMan = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorMan.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mAccel = 0.00f;
        mAccelCurrent = SensorManager.GRAVITY_EARTH;
        mAccelLast = SensorManager.GRAVITY_EARTH;

        Log.e("###DEEP","-Get SharedPreferencesIO_TMP");

        if( bundle != null ){
            int activityNumber = bundle.getInt(SysConstants.EXTRA_ACTIVITY_NUMBER);
            int actionType = bundle.getInt(SysConstants.EXTRA_ACTION_TYPE);

            // A caller other than the mode, register, search or pocket-offline screens is sent to
            // the logo screen, but the method still goes on to load a page.
            if( activityNumber != SysConstants.ACTIVITY_MODE_ID && activityNumber != SysConstants.ACTIVITY_REGISTER_ID && activityNumber != SysConstants.ACTIVITY_SEARCH_MODE_ID && activityNumber != SysConstants.ACTIVITY_TASMEE_POCKET_OFFLINE_MODE_ID ){
                new GOTO().logo(activity, context);
            }

            // Normal and register starts resume the last saved position for this mode, and a
            // bookmark start uses the saved bookmark. A search start takes page, surah, ayah and
            // token range from the extras. A cloud start takes only the page, and any other action
            // goes to the logo screen.
            if( actionType == SysConstants.ACTION_MODE_NORMAL_TYPE ){
                activity.cPageIndex = new SharedPreferencesIO(context).getPageIndex(activity.activityMoedId);
                activity.cSurahIndex = new SharedPreferencesIO(context).getSurahIndex(activity.activityMoedId);
                activity.cJuzaaIndex = new SharedPreferencesIO(context).getJuzaaIndex(activity.activityMoedId);
            }else if( actionType == SysConstants.ACTION_MODE_BOOKMARK_TYPE ){
                activity.cPageIndex = new SharedPreferencesIO(context).getBookmarkPageIndex(activity.activityMoedId);
                activity.cSurahIndex = new SharedPreferencesIO(context).getBookmarkSurahIndex(activity.activityMoedId);
                activity.cJuzaaIndex = new SharedPreferencesIO(context).getBookmarkJuzaaIndex(activity.activityMoedId);
            }else if( actionType == SysConstants.ACTION_REGISTER_TYPE ){
                activity.cPageIndex = new SharedPreferencesIO(context).getPageIndex(activity.activityMoedId);
                activity.cSurahIndex = new SharedPreferencesIO(context).getSurahIndex(activity.activityMoedId);
                activity.cJuzaaIndex = new SharedPreferencesIO(context).getJuzaaIndex(activity.activityMoedId);
            }else if( actionType == SysConstants.ACTION_SEARCH_TYPE ){
                // For a search start, play is disabled until colorizeSearchToknesList enables it
                // again, 2000 ms plus 6000 ms after the page is shown.
                playBtn.setEnabled(false);
                playBtn.setClickable(true);
                activity.cPageIndex = bundle.getInt(SysConstants.EXTRA_PAGE_INDEX);
                activity.cSurahIndex = bundle.getInt(SysConstants.EXTRA_SURAH_INDEX);
                activity.cAyahFromIndex = bundle.getInt(SysConstants.EXTRA_AYAH_FROM_INDEX);
                activity.cAyahToIndex = bundle.getInt(SysConstants.EXTRA_AYAH_TO_INDEX);
                activity.cTokenFromIndex = bundle.getInt(SysConstants.EXTRA_TOKEN_FROM_INDEX);
                activity.cTokenToIndex = bundle.getInt(SysConstants.EXTRA_TOKEN_TO_INDEX);
                toPrint("ACTION_SEARCH_TYPE");
            }else if( actionType == SysConstants.ACTION_CLOUD_TYPE ){
                activity.cPageIndex = bundle.getInt(SysConstants.EXTRA_PAGE_INDEX);
                toPrint("ACTION_CLOUD_TYPE");
            }else{
                new GOTO().logo(activity, context);
            }
        }else{
            new GOTO().logo(activity, context);
        }

        Log.e("###DEEP","-Get pageIndex: "+cPageIndex+" surahIndex: "+cSurahIndex+" juzaaIndex: "+cJuzaaIndex);

        activity.autoSurahIndex = 0;
        activity.autoAyahFromIndex = 0;
        activity.autoAyahToIndex = 0;

        pageLabelTasmeeNav.setText("");
        juzaaLabelTasmeeNav.setText("");
        surahLableTasmeeNav.setText("");

        // The fragment index is updated before the page loads, so the drawer shows the start
        // position even if loading fails.
        updateNavigateFragmentIndex(activity.cPageIndex, activity.cSurahIndex, activity.cJuzaaIndex);
        changePage(activity.cPageIndex);
    }

    /**
     * Attaches the click handlers. The menu, label and play handlers check isRunningService so
     * that navigation is blocked during loading, recognition, playback or a pause.
     */
    private void setActions(){
        bookmarkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A bookmark is saved only when page, juzaa and surah are all known (non-zero).
                // Pressing it on the bookmarked page clears all three to 0 and shows the green
                // icon; on any other page it stores the current position and shows the white icon,
                // the same icon showPage uses for the bookmarked page.
                if ( activity.cPageIndex != 0 && activity.cJuzaaIndex != 0 && activity.cSurahIndex != 0) {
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
                        new AppAnalytics().sendCurrentAction(activity,context,"Tasmee.Deep","Btn 'Bookmark'","page: "+activity.cPageIndex+" surah: "+activity.cSurahIndex);
                    }
                }
            }
        });
        menuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( !isRunningService() ){
                    drawerMenu();
                }
            }
        });
        menuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( !isRunningService() ){
                    drawerMenu();
                }
            }
        });
        pageLabelTasmeeNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( !isRunningService() ){
                    drawerMenu();
                }
            }
        });
        juzaaLabelTasmeeNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( !isRunningService() ){
                    drawerMenu();
                }
            }
        });
        surahLableTasmeeNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( !isRunningService() ){
                    drawerMenu();
                }
            }
        });

        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("@playBtn","setOnClickListener");
                Log.e("@setOnClickListener","Play & stop  isForceStop: "+isForceStop+"   isRecognizing: "+isRecognizing+"  isMp3Plying: "+isMp3Plying+"  isPauseRecognizing: "+isPauseRecognizing);

                // When idle, this starts a session. The forceStop call sets isForceStop again, so
                // it stays set until StartRecognizer clears it once the recognizer reports it has
                // started.
                if( !isRunningService() ){
                    activity.isForceStop = false;
                    activity._errRecognizer = 0;

                    forceStop();
                    startDownloadHMM();

                }else{

                    // When busy, it stops the session and keeps play disabled for 3000 ms, so a
                    // double tap cannot restart at once.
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
                Log.e("@stopBtn","setOnClickListener");


                // Play is disabled for 3000 ms here as well. After more than 3 matched tokens, the
                // Facebook post prompt is offered unless the user opted out; otherwise the like
                // prompt is shown unless it was already answered.
                playBtn.setEnabled(false);
                playBtn.setClickable(false);

                if( activity.latestResultIndex > 3 && !new SharedPreferencesIO(context).isDoNotShowPostFacebook() ){

                    postAskAlert.show(activity, resources, resources.getString(R.string.share_with_friends), true);

                }else if( activity.latestResultIndex > 3 && !new SharedPreferencesIO(context).isLikeThisMode(activityMoedId)){

                    showIsLikeModeAlert();
                }

                forceStop();
                playBtn.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playBtn.setEnabled(true);
                        playBtn.setClickable(true);

                    }
                }, 3000);

            }
        });

        resumeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Four cases: audio playing and not paused pauses both audio and recognition;
                // audio paused resumes only the audio; recognition paused resumes it; anything
                // else pauses recognition. The icon shows pause while running and resume while
                // paused.
                if( activity.mPlayer != null  && activity.isMp3Plying && !activity.isMp3Pause ){

                    activity.mPlayer.pause();
                    resumeBtnSetIcon(false);
                    pauseService();

                }else if( activity.mPlayer != null && activity.isMp3Pause ){
                    activity.mPlayer.resume();
                    resumeBtnSetIcon(true);

                }else if( activity.isPauseRecognizing ){
                    resumeBtnSetIcon(true);
                    resumeService();

                }else{
                    resumeBtnSetIcon(false);
                    pauseService();
                }
            }
        });


        // The help button forces the current word to count as missed, the same as a shake or
        // silence timeout.
        helpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("@","FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF");
                forceRedToken();
            }
        });
    }

    /**
     * Busy means a page is loading, recognition runs, audio plays, or recognition is paused. A
     * paused session therefore still blocks swipes and the drawer.
     */
    public boolean isRunningService() {
        if( !activity.isLoadingPage && !activity.isRecognizing && !activity.isMp3Plying && !activity.isPauseRecognizing ) {
            return false;
        }else{
            return true;
        }
    }

    /**
     * Posted to the page view's queue so that worker threads can call it.
     */
    public void showMsg(String msg,boolean isLongDuration){
        final String _msg = msg;
        final boolean _isLongDuration = isLongDuration;

        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                int toastDuration = Toast.LENGTH_SHORT;
                if( _isLongDuration ){
                    toastDuration = Toast.LENGTH_LONG;
                }
                Toast toast = Toast.makeText(context, _msg, toastDuration);
                toast.setGravity(Gravity.CENTER_HORIZONTAL,0,0);
                // Getting the toast's own text view can fail or return null on some platform
                // versions; any failure is swallowed and the toast shows at its default size.
                try {
                    LinearLayout toastLayout = (LinearLayout) toast.getView();
                    TextView toastTV = (TextView) toastLayout.getChildAt(0);
                    toastTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.xlarge_font_size));

                } catch (OutOfMemoryError oom) {} catch (Exception e) {}
                toast.show();
            }
        });
    }

    /**
     * The red version of showMsg, used by the shake handlers on worker threads to show the text of
     * the word in question.
     */
    public void showRedMsg(String message) {
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                try {
                    LinearLayout linearLayout = (LinearLayout) toast.getView();
                    TextView toastTV = (TextView) linearLayout.getChildAt(0);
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
     * Shows the collected result text at the top of the screen. A helper thread then updates and
     * re-shows the toast every 1000 ms while isInitialRecognizer is true, holding the activity
     * lock for the whole loop, so other blocks synchronized on activity wait until it ends.
     */
    public void showResultMsg() {
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                final Toast toast = Toast.makeText(context, activity.totalFinalResult, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                try {
                    LinearLayout linearLayout = (LinearLayout) toast.getView();
                    TextView toastTV = (TextView) linearLayout.getChildAt(0);
                    toastTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.xlarge_font_size));
                    toastTV.setTextColor(resources.getColor(R.color.black));
                    linearLayout.setBackgroundColor(resources.getColor(R.color.transparent));
                    // keeps re-showing the toast with the latest result while the recognizer is running
                    Thread thread = new Thread() {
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
                                        sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                Looper.loop();
                            }
                        }
                    };
                    thread.start();
                } catch (OutOfMemoryError e) {
                } catch (Exception e) {
                }
            }
        });
    }

/**
 * Toggles the index drawer from the start edge and logs the tap to analytics.
 */
private void drawerMenu() {
	// send analytics
    AppAnalytics appAnalytics = new AppAnalytics();
    appAnalytics.sendCurrentAction(activity, context, "Tasmee.Deep", "Btn 'Fahres'");
    if (drawerLayout.isDrawerOpen(Gravity.START)) {
	    drawerLayout.closeDrawer(Gravity.START);
	} else {
	    drawerLayout.openDrawer(Gravity.START);
	}
}

	/**
	 * The fragment is added through the platform FragmentManager into mainLayoutIndexFragment. It
	 * receives the mode id and this activity, and reports picks through
	 * onStopTrackingNavigatePage.
	 */
	private void initialNavigateFragment() {
	    getSupportFragmentManager();
	    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
	    indexFragment = new IndexFragment();
        indexFragment.setActivity(activity.activityMoedId, this);
	    fragmentTransaction.add(R.id.mainLayoutIndexFragment, indexFragment);
	    fragmentTransaction.commit();
	}
	
	private void updateNavigateFragmentIndex(int cPageIndex, int cSurahIndex, int cJuzaaIndex) {
	    if (indexFragment != null) {
            indexFragment.updateIndex(cPageIndex, cSurahIndex, cJuzaaIndex);
	    }
	}
	
	/**
	 * Closes the drawer on every pick. Choosing the page and surah already shown does nothing
	 * more; otherwise the selection, search range and auto span are cleared, the new position is
	 * saved and the page is loaded.
	 */
	@Override
	public void onStopTrackingNavigatePage(int pageIndex, int suraIndex, int juzaaIndex) {
        Log.e("###DEEP", "--onStopTrackingNavigatePage >> pageIndex: " + pageIndex + " surahIndex: " + suraIndex + " juzaaIndex: " + juzaaIndex);
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        }
		if (activity.cPageIndex == pageIndex && activity.cSurahIndex == suraIndex) {
			return;
		}
		activity.cPageIndex = pageIndex;
        activity.cSurahIndex = suraIndex;
        activity.cJuzaaIndex = juzaaIndex;

		activity.cAyahFromIndex = 0;
        activity.cAyahToIndex = 0;
        activity.cTokenFromIndex = 0;
        activity.cTokenToIndex = 0;
		
		activity.autoSurahIndex = 0;
        activity.autoAyahFromIndex = 0;
        activity.autoAyahToIndex = 0;

        updateSharedPreferencesIOSurah(activity.cPageIndex, activity.cSurahIndex, activity.cJuzaaIndex);
        changePage(activity.cPageIndex);
	}
	
	/**
	 * Cancels a load still in progress so that only the most recent request reaches onPostExecute;
	 * a cancelled AsyncTask does not call it. The page id is passed as a string and parsed back in
	 * doInBackground.
	 */
	private void changePage(int pageId) {
        Log.e("###DEEP", "-changePage pageIndex:" + pageId);
		if (quranPageThread != null) {
			quranPageThread.cancel(true);
		}
		Integer.parseInt(getResources().getString(R.string.default_server_port));
		this.init_speechkit();
		quranPageThread = new QuranPageThread(context);
		// From Honeycomb the thread-pool executor is used, so the load does not queue behind other
		// AsyncTasks on the default serial executor.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			quranPageThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "" + pageId);
		} else {
			quranPageThread.execute("" + pageId);
		}
	}

    /**
     * Runs on the UI thread. It resets the surah spans, rebuilds every token view from the loaded
     * list, and only at the end commits the page index, the ayah range, the bookmark icon, the
     * juzaa, the text rows and the expected word list.
     */
    private void showPage(final int tmpPageIndex, final ArrayList<TokenBean> tokenList, final Bitmap qBgr) {
        mainLayoutQuranPage.post(new Runnable() {
            @Override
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

                    activity.tokensList = tokenList;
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

                    // Token touch selection is off while the views are rebuilt; trackingTokens
                    // near the end attaches it to the new views.
                    touchTokenFilter.setTracking(false);

                    ImageProcessing util = new ImageProcessing();
                    SoundUtil soundUtil = new SoundUtil();
                    soundUtil.pageFlip(context);

                    RelativeLayout imageTokens = new RelativeLayout(activity);
                    activity.tokenImageViews = new ArrayList<TokenImageView>();

                    // Works out the spans from page order. Example, arriving by swipe with
                    // cSurahIndex 0 and tokens (2,285),(2,286),(3,1),(3,2): the first token sets
                    // surah 2 with ayahs 285 to 285, the second extends it to 286, the third opens
                    // next surah 3 at ayah 1, and the fourth extends that to 2.
                    for (int i = 0; i < tokenList.size(); i++) {
                        TokenBean row = tokenList.get(i);
                        Bitmap original = util.toImage(row.getImageData());
                        ColorizeTokens toBlack = new ColorizeTokens();
                        Bitmap bitmapBlack = toBlack.bitmapBlack(original);
                        // A token is flagged as a search hit when its surah matches, its ayah
                        // equals either end of the search range, and its token index lies within
                        // the search token range.
                        if (row.getSurahIndex() == activity.cSurahIndex && (row.getAyahIndex() == activity.cAyahFromIndex || row.getAyahIndex() == activity.cAyahToIndex) && activity.cTokenFromIndex <= row.getTokenIndex() && row.getTokenIndex() <= activity.cTokenToIndex) {
                            row.setSearchToken(true);
                        }
                        AppCompatImageView newImageView = new AppCompatImageView(activity);
                        // The tag "surah_ayah_token" identifies each view.
                        newImageView.setTag(row.getSurahIndex() + "_" + row.getAyahIndex() + "_" + row.getTokenIndex());
                        // When the first token starts more than 100 px down, an empty view is
                        // added at the top so the layout does not shrink to fit the text; its left
                        // margin depends on page 1 or 2 and the size setting.
                        if (i == 0 && row.getTop() > 100) {// fix 1st top
                            fixPositionTopToken(bitmapBlack, imageTokens, activity.cPageIndex);
                        }
                        newImageView.setImageBitmap(bitmapBlack);
                        // A page reached by automatic flip starts with every word hidden (alpha
                        // 0); otherwise words are shown at 0.99.
                        if (activity.isNextPage) {
                            newImageView.setAlpha(0.0f);
                        } else {
                            newImageView.setAlpha(0.99f);
                        }
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(bitmapBlack.getWidth(), bitmapBlack.getHeight());
                        params.leftMargin = row.getLeft();
                        params.topMargin = row.getTop();
                        imageTokens.addView(newImageView, params);
                        // The auto span opens at the first token of the chosen surah, or at the
                        // first token when no surah is chosen. If the index picked surah 3 on a
                        // page starting in surah 2, the surah 2 tokens are skipped, the span opens
                        // at the first surah 3 token, and the next surah is the first one after
                        // it.
                        if ((activity.cSurahIndex != 0 && activity.cSurahIndex == row.getSurahIndex() && activity.autoSurahIndex == 0) || (activity.cSurahIndex == 0 && activity.autoSurahIndex == 0)) {// update
                            // surah
                            // and
                            // ayahs
                            activity.cSurahIndex = row.getSurahIndex();
                            activity.autoSurahIndex = row.getSurahIndex();
                            activity.autoAyahFromIndex = row.getAyahIndex();
                            activity.autoAyahToIndex = row.getAyahIndex();
                        }
                        if (activity.autoSurahIndex != 0 && activity.autoSurahIndex == row.getSurahIndex()) {
                            activity.autoAyahToIndex = row.getAyahIndex();
                        }
                        if (autoSurahIndex != 0 && nextSurahIndex == 0 && (autoSurahIndex != row.getSurahIndex())) {
                            nextSurahIndex = row.getSurahIndex();
                            nextAyahFromIndex = row.getAyahIndex();
                            nextAyahToIndex = row.getAyahIndex();
                        }
                        if (autoSurahIndex != 0 && nextSurahIndex != 0 && nextSurahIndex == row.getSurahIndex()) {
                            nextAyahToIndex = row.getAyahIndex();
                        }
                        if (autoSurahIndex != 0 && nextSurahIndex != 0 && (autoSurahIndex != row.getSurahIndex()) && (nextSurahIndex != row.getSurahIndex()) && nextNSurahIndex == 0) {
                            nextNSurahIndex = row.getSurahIndex();
                            nextNAyahFromIndex = row.getAyahIndex();
                            nextNAyahToIndex = row.getAyahIndex();
                        }
                        if (autoSurahIndex != 0 && nextSurahIndex != 0 && nextNSurahIndex != 0 && nextNSurahIndex == row.getSurahIndex()) {
                            nextNAyahToIndex = row.getAyahIndex();
                        }

                        // When the last token sits above the bottom limit (530 for "570", 710 for
                        // "750"), an empty view is added below it so the layout keeps the full
                        // page height.
                        if ((tokenList.size() - 1) == i && ((SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && row.getTop() < 530) || (SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && row.getTop() < 710))) {// fix last bottom
                            fixPositionButtomToken(bitmapBlack, imageTokens, activity.cPageIndex, row);
                        }
                        TokenImageView tokenImageView = new TokenImageView();
                        tokenImageView.setBitmap(bitmapBlack);
                        tokenImageView.setImageView(newImageView);
                        tokenImageView.setTokenBean(row);
                        activity.tokenImageViews.add(tokenImageView);
                    }
                    activity.isNextPage = false;
                    activity.quranBackground = qBgr;
                    activity.imageTokens = imageTokens;
                    // The page index comes from the loader, and the chosen surah and ayah span
                    // become the recitation range.
                    activity.cPageIndex = tmpPageIndex;
                    zoomInScale();
                    activity.cSurahIndex = activity.autoSurahIndex;
                    activity.cAyahFromIndex = activity.autoAyahFromIndex;
                    activity.cAyahToIndex = activity.autoAyahToIndex;
                    activity.latestAcceptedAyahFromIndex = activity.cAyahFromIndex;
                    activity.selectSurahIndex = 0;
                    SharedPreferencesIO sharedPreferencesIO = new SharedPreferencesIO(context);
                    // White marks this page as the bookmarked one and green marks any other.
                    int bookmarkPageIndex = sharedPreferencesIO.getBookmarkPageIndex(activity.activityMoedId);
                    if (cPageIndex == bookmarkPageIndex) {
                        bookmarkBtn.setImageResource(R.mipmap.ic_bookmark_white);
                    } else {
                        bookmarkBtn.setImageResource(R.mipmap.ic_bookmark_green);
                    }
                    // prepare juzaa and quran lists
                    if (activity.cJuzaaIndex == 0) {
                        // Runs only when the juzaa is unknown. Every JuzaaBean whose page range
                        // contains the page is checked, and the last match wins.
                        for (JuzaaBean row : TempDataBase.getJuzaaBeans()) {
                            if (activity.cPageIndex >= row.getStartIndex() && activity.cPageIndex <= row.getEndIndex()) {
                                activity.cJuzaaIndex = Integer.parseInt(row.getJuzaaNumber() + "");
                            }
                        }
                    }
                    // Keeps only the text rows of this page; getVerses reads them when
                    // resetDiffVariables runs two lines later.
                    activity.quranBeans = new ArrayList<QuranBean>();
                    if (TempDataBase.getQuranBeans() != null && TempDataBase.getQuranBeans().size() > 0) {
                        for (QuranBean row : TempDataBase.getQuranBeans()) {
                            if (row.getPageId() == tmpPageIndex) {
                                quranBeans.add(row);
                            }
                        }
                    }
                    // Saves the position and updates the labels and drawer index, then attaches
                    // touch selection to the new views, tints any search hit and rebuilds the
                    // expected word list for the new range.
                    updateSharedPreferencesIOSurah(activity.cPageIndex, activity.cSurahIndex, activity.cJuzaaIndex);
                    touchTokenFilter.trackingTokens(activity, context, activity.tokenImageViews, true);
                    toPrint("0000.ShowPageDONE");
                    colorizeSearchToknesList();
                    resetDiffVariables();
                }
            }
        });
    }

    /**
     * Posted to the page view. When the white-background preference is on, the page colour is
     * swapped to white; otherwise white is swapped back to the page colour. The recoloured bitmap
     * replaces quranBackground and becomes the container background.
     */
    private void changeQuranBackground(){

        mainLayoutQuranPage.post(
                new Runnable() {
                    @Override
                    public void run() {
                        if(new SharedPreferencesIO(context).isQuranBackgroundWhiteApp()){
                            activity.quranBackground = new ImageProcessing().changeColor(activity.quranBackground, ContextCompat.getColor(context, R.color.quran_background), ContextCompat.getColor(context, R.color.white));
                        }else{
                            activity.quranBackground = new ImageProcessing().changeColor(activity.quranBackground, ContextCompat.getColor(context, R.color.white), ContextCompat.getColor(context, R.color.quran_background));
                        }
                        BitmapDrawable newBackground = new BitmapDrawable(getResources(), activity.quranBackground);
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                            mainLayoutQuranPage.setBackground(newBackground);
                        } else {
                            mainLayoutQuranPage.setBackgroundDrawable(new BitmapDrawable(resources, activity.quranBackground));
                        }
                    }
                }
        );
    }

    /**
     * Adds an empty view the size of the last token at its left and at its top plus an offset.
     * Pages 1 and 2 use 175 ("570") or 230 ("750"), other pages 50 or 62. Example: size "750",
     * page 10, token top 700 gives a view at top 762.
     */
    private void fixPositionButtomToken(Bitmap tokenBitmap, RelativeLayout relativeLayout, int pageIndex, TokenBean tokenBean){
        int fixTop = 0;
        if(SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && (pageIndex == 1 || pageIndex == 2 ) ){
            fixTop = 175;
        }else if(SysConstants.get_CURRENT_QURAN_SIZE().equals("570")){
            fixTop = 50;
        }
        if(SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && (pageIndex == 1 || pageIndex == 2 ) ){
            fixTop = 230;
        }else if(SysConstants.get_CURRENT_QURAN_SIZE().equals("750")){
            fixTop = 62;
        }
        AppCompatImageView child = new AppCompatImageView(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(tokenBitmap.getWidth(), tokenBitmap.getHeight());
        int left = tokenBean.getLeft();
        int top = tokenBean.getTop()+fixTop;
        layoutParams.leftMargin = left;
        layoutParams.topMargin = top;
        relativeLayout.addView(child, layoutParams);
    }

    /**
     * Adds an empty view the size of the first token at top 0. Its left margin is 330 or 350 for
     * pages 1 and 2 at "570", 430 or 465 at "750", and 0 otherwise.
     */
    private void fixPositionTopToken(Bitmap tokenBitmap, RelativeLayout relativeLayout, int pageIndex){
        int leftMargin = 0;
        int topMargin = 0;
        if(SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && (pageIndex == 1 )){
            leftMargin = 330;
        }
        if(SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && (pageIndex == 2 )){
            leftMargin = 350;
        }

        if(SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && (pageIndex == 1 )){
            leftMargin = 430;
        }

        if(SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && (pageIndex == 2 )){
            leftMargin = 465;
        }

        AppCompatImageView child = new AppCompatImageView(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(tokenBitmap.getWidth(), tokenBitmap.getHeight());

        int left = leftMargin;
        int top = topMargin;

        layoutParams.leftMargin = left;
        layoutParams.topMargin = top;
        relativeLayout.addView(child, layoutParams);
    }

    /**
     * The nested posts wait for the drawer and the page container to be laid out, so getWidth and
     * getHeight below hold real sizes. The page is hidden while it is rebuilt and scaled, then
     * shown again.
     */
    private void zoomInScale() {
        drawerLayout.post(
                new Runnable() {
                    @Override
                    public void run() {
                        mainLayoutQuranPage.post(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        synchronized (this){
                                            activity.mainLayoutQuranPage.setVisibility(View.GONE);

                                            if(mainLayoutQuranPage != null && mainLayoutQuranPage.getChildCount() > 0){
                                                mainLayoutQuranPage.removeAllViews();
                                            }

                                            changeQuranBackground();

                                            // Adding the layout here means it must have no parent;
                                            // the container was emptied just above.
                                            mainLayoutQuranPage.addView(imageTokens);

                                            FrameLayout statusBarTasmeeActivity = findViewById(R.id.statusBarTasmeeActivity);
                                            RelativeLayout navigationBarTasmeeActivity = findViewById(R.id.navigationBarTasmeeActivity);

                                            Log.e("###DEEP", "statusBarTasmeeActivity.getHeight: "+statusBarTasmeeActivity.getHeight());
                                            Log.e("###DEEP", "navigationBarTasmeeActivity.getHeight: "+navigationBarTasmeeActivity.getHeight());

                                            drawerLayout.requestLayout();
                                            mainLayoutQuranPage.requestLayout();
                                            imageTokens.requestLayout();

                                            // Both bars' heights are taken off the usable height
                                            // before the vertical scale is computed.
                                            double heightDiff =  statusBarTasmeeActivity.getHeight() +  navigationBarTasmeeActivity.getHeight();
                                            double screenWidth = drawerLayout.getWidth();
                                            double screenHeight = drawerLayout.getHeight();
                                            int paddingHeight = 0;
                                            double imageDisplayWidth = 0;
                                            double imageDisplayHeight = 0;

                                            // A bitmap reporting width or height 0 is replaced by
                                            // the fixed size from SysConstants, so the scale
                                            // division never uses 0.
                                            if(activity.quranBackground.getWidth() == 0){
                                                imageDisplayWidth = SysConstants.FIX_QURAN_BACKGROUND_WIDTH();
                                            }else{
                                                imageDisplayWidth = activity.quranBackground.getWidth();
                                            }

                                            if(activity.quranBackground.getHeight() == 0){
                                                imageDisplayHeight = SysConstants.FIX_QURAN_BACKGROUND_HEIGHT();
                                            }else{
                                                imageDisplayHeight = activity.quranBackground.getHeight();
                                            }

                                            // Wider-than-tall drawer: the page height is stretched
                                            // to keep the image aspect ratio at full screen width.
                                            // For example, screen 1920x1080 with an image of
                                            // 1000x1500 gives fixHeight = 1920*1500/1000 = 2880
                                            // and paddingHeight = (2880-1080)/2 = 900. isLandscape
                                            // is set true in this case.
                                            if(screenWidth > screenHeight){
                                                activity.isLandscape = true;
                                                double fixHeight = (screenWidth*imageDisplayHeight)/imageDisplayWidth;
                                                paddingHeight = (int)(fixHeight-screenHeight)/2;
                                                screenHeight = fixHeight;
                                            }else{
                                                activity.isLandscape = false;
                                            }

                                            // Portrait example: drawer 1080 by 1920, bars 200
                                            // high, image 1000 by 1500. The height becomes 1720,
                                            // dx is 1.08 and dy 1720/1500, about 1.147.
                                            screenHeight = (screenHeight-heightDiff);

                                            Log.e("###DEEP", "**********************************************************" );

                                            Log.e("###DEEP", "screenWidth: "+screenWidth);
                                            Log.e("###DEEP", "screenHeight: "+screenHeight);
                                            Log.e("###DEEP", "paddingHeight: "+paddingHeight);
                                            Log.e("###DEEP", "imageDisplayWidth: "+imageDisplayWidth);
                                            Log.e("###DEEP", "imageDisplayHeight: "+imageDisplayHeight);

                                            // The scales are taken separately, so the page fills
                                            // both directions and does not keep its aspect ratio;
                                            // width times dx equals the screen width and height
                                            // times dy equals the usable height.
                                            float dx = (float)screenWidth/(float)imageDisplayWidth;
                                            float dy = (float)screenHeight/(float)imageDisplayHeight;

                                            float newDispalyWidth = ((float)imageDisplayWidth*dx);
                                            float newDispalyHeight = ((float)imageDisplayHeight*dy);

                                            Log.e("###DEEP", "newImageDisplayWidth: "+newDispalyWidth);
                                            Log.e("###DEEP", "newImageDisplayHeight: "+newDispalyHeight);

                                            Log.e("###DEEP", "scaleX "+dx+"=== "+newDispalyWidth);
                                            Log.e("###DEEP", "scaleY "+dy+"=== "+newDispalyHeight);

                                            // The token layout is scaled visually, and both the
                                            // container and the layout are sized to the scaled
                                            // dimensions.
                                            imageTokens.setScaleX(dx);
                                            imageTokens.setScaleY(dy);

                                            int newWidth = mainLayoutQuranPage.getLayoutParams().width = (int)(newDispalyWidth);
                                            int newHeight = mainLayoutQuranPage.getLayoutParams().height =  (int)(newDispalyHeight);

                                            imageTokens.getLayoutParams().width = newWidth;
                                            imageTokens.getLayoutParams().height = newHeight;

                                            // Set new position
                                            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) imageTokens.getLayoutParams();

                                            mainLayoutQuranPage.setGravity(Gravity.CENTER);
                                            mainLayoutQuranPage.requestLayout();

                                            imageTokens.setGravity(Gravity.CENTER);
                                            imageTokens.requestLayout();

                                            // For size "750" with a scale below 1, the layout is
                                            // widened by a tenth of the screen width and moved
                                            // left by a quarter of that. Example: screen width 720
                                            // widens by 72 and moves left by 18.
                                            if(dx < 1f && SysConstants.get_CURRENT_QURAN_SIZE().equals("750") ){
                                                marginLayoutParams.width = (int)(marginLayoutParams.width+(screenWidth/10d));
                                                marginLayoutParams.leftMargin = (int)((marginLayoutParams.leftMargin-((screenWidth/10d)/4d)));
                                            }
                                            // For size "750" with a vertical scale below 1, lost =
                                            // usable height times (1 - dy). The height grows by
                                            // 1.25 times lost, and the top and bottom margins
                                            // shrink by lost / 1.45. Example: height 900 and dy
                                            // 0.8 give lost 180, height +225, margins -124.
                                            if(dy < 1f && SysConstants.get_CURRENT_QURAN_SIZE().equals("750")){
                                                marginLayoutParams.height = (int)((marginLayoutParams.height+(1.25d*(screenHeight*(1f-dy)))));
                                                marginLayoutParams.topMargin = (int)((marginLayoutParams.topMargin-(((screenHeight*(1f-dy))/1.45d))));
                                                marginLayoutParams.bottomMargin = (int)((marginLayoutParams.bottomMargin-(((screenHeight*(1f-dy))/1.45d))));
                                            }

                                            imageTokens.requestLayout();
                                            imageTokens.invalidate();

                                            mainLayoutQuranPage.invalidate();

                                            mainLayoutQuranPage.setPadding(0,0,0,0);
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                                mainLayoutQuranPage.setPaddingRelative(0, 0, 0, 0);
                                            }

                                            imageTokens.setPadding(0,0,0,0);
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                                imageTokens.setPaddingRelative(0, 0, 0, 0);
                                            }

                                            activity.mainLayoutQuranPage.setVisibility(View.VISIBLE);

                                            imageTokens.invalidate();
                                            mainLayoutQuranPage.invalidate();

                                            imageTokens.requestLayout();
                                            mainLayoutQuranPage.requestLayout();

                                            Log.e("###DEEP", "imageTokens params: ("+marginLayoutParams.leftMargin+","+marginLayoutParams.topMargin+","+marginLayoutParams.rightMargin+","+marginLayoutParams.bottomMargin+")");

                                            // The token views are enabled and the loading flag
                                            // cleared last; that ends the startRecognizerNextPage
                                            // wait and lets swipes and menu taps through again.
                                            setEnableImageViews(true);
                                            activity.isLoadingPage = false;

                                        }
                                    }
                                }
                        );
                    }
                }
        );
    }

    private void colorizeSearchToknesList(){

        // Runs only for a search start with a non-zero token range and a built page.
        if(activity.cTokenFromIndex != 0 && activity.cTokenToIndex != 0 && activity.tokenImageViews != null && !activity.tokenImageViews.isEmpty()){
            // After 2000 ms each flagged token is tinted, and play is enabled again 6000 ms after
            // that.
            mainLayoutQuranPage.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            for(TokenImageView token : activity.tokenImageViews){
                                if(token.getTokenBean().isSearchToken()){
                                    new ColorizeTokens().bitmapSiennaEffect(token);
                                }
                            }
                            playBtn.postDelayed(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            playBtn.setEnabled(true);
                                            playBtn.setClickable(true);
                                        }
                                    }
                                    ,6000
                            );
                        }
                    }
                    ,2000
            );
        }
    }

    /**
     * Redraws from existing views without rebuilding state. It re-parents each stored image view
     * into a new layout and decodes each token's bitmap only for its size, so spans, ranges and
     * the expected words stay as they were.
     */
    private void reShowPage(int pageIndex, ArrayList<TokenBean> pageTokens, Bitmap bitmap) {
        mainLayoutQuranPage.post(
                new Runnable() {
                    @Override
                    public void run() {
                        synchronized (this) {

                            // Removing the views from the old layout first is required: a view
                            // with a parent cannot be added to another, and addView would throw
                            // IllegalStateException.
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
                            RelativeLayout relativeLayout = new RelativeLayout(activity);

                            TokenImageView token;
                            ImageView finalImageView;
                            Bitmap bmp;
                            TokenBean tokenBean;

                            for (int i = 0; i < tokenImageViews.size(); i++) {
                                token = activity.tokenImageViews.get(i);
                                finalImageView = token.getImageView();
                                token.getBitmap();
                                tokenBean = token.getTokenBean();
                                bmp = imageProcessing.toImage(tokenBean.getImageData());

                                if (i == 0 && tokenBean.getTop() > 100) {
                                    fixPositionTopToken(bmp, relativeLayout, activity.cPageIndex);
                                }

                                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(bmp.getWidth(), bmp.getHeight());

                                int left = tokenBean.getLeft();
                                int top = tokenBean.getTop();

                                layoutParams.leftMargin = left;
                                layoutParams.topMargin = top;
                                relativeLayout.addView(finalImageView, layoutParams);

                                // The last-token test compares against pageTokens' size while the
                                // loop runs over tokenImageViews, so the bottom view is added only
                                // when both lists have the same length.
                                if ((pageTokens.size() - 1 == i) && (
                                        (SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && tokenBean.getTop() < 530)
                                                ||
                                                (SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && tokenBean.getTop() < 710)
                                )
                                ) {
                                    fixPositionButtomToken(bmp, relativeLayout, activity.cPageIndex, tokenBean);
                                }

                            }

                            activity.quranBackground = bitmap;
                            activity.imageTokens = relativeLayout;
                            activity.cPageIndex = pageIndex;

                            // Same fitting as zoomInScale, but it leaves the token views' enabled
                            // state as it is.
                            reZoomInScale();
                            toPrint("0000.ShowPageDONE");
                        }
                    }
                }
        );
    }

    private void reZoomInScale() {
        drawerLayout.post(new Runnable() {
            public void run() {
                mainLayoutQuranPage.post(new Runnable() {
                    public void run() {
                        synchronized (this) {

                            activity.mainLayoutQuranPage.setVisibility(View.GONE);
                            if (mainLayoutQuranPage != null) {
                                if (mainLayoutQuranPage.getChildCount() > 0) {
                                    mainLayoutQuranPage.removeAllViews();
                                }
                            }
                            changeQuranBackground();          // change quran background image to the desired size

                            mainLayoutQuranPage.addView(imageTokens);

                            FrameLayout statusBarTasmeeActivity = findViewById(R.id.statusBarTasmeeActivity);
                            RelativeLayout navigationBarTasmeeActivity = findViewById(R.id.navigationBarTasmeeActivity);
                            Log.e("###DEEP", "statusBarTasmeeActivity.getHeight: " + statusBarTasmeeActivity.getHeight());
                            Log.e("###DEEP", "downBarRecitationActivity.getHeight: " + navigationBarTasmeeActivity.getHeight());

                            drawerLayout.requestLayout();
                            mainLayoutQuranPage.requestLayout();
                            imageTokens.requestLayout();

                            double menuBarHeight = statusBarTasmeeActivity.getHeight() + navigationBarTasmeeActivity.getHeight();
                            double screenWidth = drawerLayout.getWidth();
                            double screenHeight = drawerLayout.getHeight();
                            double viewsToScrenRatio;


                            double imageDisplayWidth = activity.quranBackground.getWidth();
                            if (imageDisplayWidth == 0) {
                                imageDisplayWidth = SysConstants.FIX_QURAN_BACKGROUND_WIDTH();
                            } else {
                                imageDisplayWidth = activity.quranBackground.getWidth();
                            }
                            double imageDisplayHeight = activity.quranBackground.getHeight();
                            if (imageDisplayHeight == 0) {
                                imageDisplayHeight = SysConstants.FIX_QURAN_BACKGROUND_HEIGHT();
                            } else {
                                imageDisplayHeight = activity.quranBackground.getHeight();
                            }

                            int paddingHeight = 0;
                            // In landscape the height is stretched to keep the image ratio at full
                            // width, and the padding is half of the excess over the drawer height.
                            if (screenWidth > screenHeight) {
                                activity.isLandscape = true;
                                screenHeight = (screenWidth * imageDisplayHeight) / imageDisplayWidth;
                                viewsToScrenRatio = (int) (screenHeight - drawerLayout.getHeight()) / 2;
                                paddingHeight = (int) viewsToScrenRatio;
                            } else {
                                activity.isLandscape = false;
                            }
                            screenHeight = screenHeight - menuBarHeight;

                            Log.e("###DEEP", "**********************************************************");
                            Log.e("###DEEP", "screenWidth: " + screenWidth);
                            Log.e("###DEEP", "screenHeight: " + screenHeight);
                            Log.e("###DEEP", "paddingHeight: " + paddingHeight);
                            Log.e("###DEEP", "imageDisplayWidth: " + imageDisplayWidth);
                            Log.e("###DEEP", "imageDisplayHeight: " + imageDisplayHeight);

                            float scaleRatioWidth = (float) ((float) screenWidth / (float) imageDisplayWidth);
                            float scaleRatioHeight = (float) ((float) screenHeight / (float) imageDisplayHeight);


                            float newImageDisplayWidth = scaleRatioWidth * (float) imageDisplayWidth;
                            float newImageDisplayHeight = scaleRatioHeight * (float) imageDisplayHeight;
                            Log.e("###DEEP", "newImageDisplayWidth: " + newImageDisplayWidth);
                            Log.e("###DEEP", "newImageDisplayHeight: " + newImageDisplayHeight);
                            Log.e("###DEEP", "scaleX " + scaleRatioWidth + "=== " + newImageDisplayWidth);
                            Log.e("###DEEP", "scaleY " + scaleRatioHeight + "=== " + newImageDisplayHeight);


                            // --------------------------------------------------------------------    scaleX/scaleY
                            imageTokens.setScaleX(scaleRatioWidth);
                            imageTokens.setScaleY(scaleRatioHeight);


                            int finalImageDisplayWidth = mainLayoutQuranPage.getLayoutParams().width = (int) newImageDisplayWidth;
                            int finalImageDisplayHeight = mainLayoutQuranPage.getLayoutParams().height = (int) newImageDisplayHeight;

                            imageTokens.getLayoutParams().width = finalImageDisplayWidth;
                            imageTokens.getLayoutParams().height = finalImageDisplayHeight;

                            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) imageTokens.getLayoutParams();


                            mainLayoutQuranPage.setGravity(Gravity.CENTER);
                            mainLayoutQuranPage.requestLayout();

                            imageTokens.setGravity(Gravity.CENTER);
                            imageTokens.requestLayout();

                            // -------------------------------------------------------------------------------------------
                            if (scaleRatioWidth < 1 && SysConstants.get_CURRENT_QURAN_SIZE().equals("750")) {
                                // Same "750" widening and margin changes as zoomInScale; see the
                                // worked numbers there.
                                p.width = (int) (p.width + (screenWidth / 10.0));
                                p.leftMargin = (int) (p.leftMargin - ((screenWidth / 10.0) / 4.0));
                            }

                            if (scaleRatioHeight < 1 && SysConstants.get_CURRENT_QURAN_SIZE().equals("750")) {
                                p.height = (int) (p.height + (1.25 * ((1 - scaleRatioHeight) * screenHeight)));
                                p.topMargin = (int) (p.topMargin - ((1 - scaleRatioHeight) * screenHeight) / 1.45);
                                p.bottomMargin = (int) (p.bottomMargin - ((1 - scaleRatioHeight) * screenHeight) / 1.45);
                            }

                            // -------------------------------------------------------------------------------------------
                            imageTokens.requestLayout();


                            imageTokens.invalidate();
                            mainLayoutQuranPage.invalidate();

                            mainLayoutQuranPage.setPadding(0, 0, 0, 0);
                            if (android.os.Build.VERSION.SDK_INT >= 17) {
                                mainLayoutQuranPage.setPaddingRelative(0, 0, 0, 0);
                            }

                            imageTokens.setPadding(0, 0, 0, 0);
                            if (android.os.Build.VERSION.SDK_INT >= 17) {
                                imageTokens.setPaddingRelative(0, 0, 0, 0);
                            }
                            activity.mainLayoutQuranPage.setVisibility(View.VISIBLE);
                            imageTokens.invalidate();
                            mainLayoutQuranPage.invalidate();

                            imageTokens.requestLayout();
                            mainLayoutQuranPage.requestLayout();

                            // Clearing the flag here ends the busy state for a page redrawn from
                            // the cache.
                            activity.isLoadingPage = false;
                        }
                    }
                });
            }
        });
    }


    /**
     * Posted and synchronized on activity, so it does not run at the same time as a partial result
     * being processed. Only views whose enabled state differs are changed.
     */
    private synchronized void setEnableImageViews(final boolean isEnabled) {
        mainLayoutQuranPage.post(new Runnable() {
            public void run() {
                synchronized (activity) {
                    if (activity.tokenImageViews != null && activity.tokenImageViews.size() > 0) {
                        for (TokenImageView tokenImageViewTMP : tokenImageViews) {
                            if (tokenImageViewTMP.getImageView().isEnabled() != isEnabled) {
                                tokenImageViewTMP.getImageView().setEnabled(isEnabled);
                            }
                        }
                    }
                }
            }
        });
    }


    /**
     * Saves page, surah and juzaa under this mode's key, updates the three labels and the drawer
     * index, and copies the values to tmp* for goToFirstPage. It sets view text, so it must run on
     * the UI thread.
     */
    private void updateSharedPreferencesIOSurah(int pageIndex, int surahIndex, int juzaaIndex) {
        Log.e("###DEEP", "SET --SharedPreferencesIO_TMP >> pageIndex: " + pageIndex + " surahIndex: " + surahIndex + " juzaaIndex: " + juzaaIndex);
        new SharedPreferencesIO(context).setPageIndex(pageIndex, activity.activityMoedId);
        new SharedPreferencesIO(context).setSurahIndex(surahIndex, activity.activityMoedId);
        new SharedPreferencesIO(context).setJuzaaIndex(juzaaIndex, activity.activityMoedId);

        pageLabelTasmeeNav.setText(String.valueOf(pageIndex));
        String juzaaLabel = new JuzaaTranslate().getJuzaaName(juzaaIndex, "", resources);
        juzaaLabelTasmeeNav.setText("" + juzaaLabel);
        String surahLable = new SurahTranslate().getSurahName(surahIndex, "", resources);
        surahLableTasmeeNav.setText("" + surahLable);

        activity.tmpPageIndex = pageIndex;
        activity.tmpJuzaaIndex = juzaaIndex;
        activity.tmpSurahIndex = surahIndex;

        updateNavigateFragmentIndex(pageIndex, surahIndex, juzaaIndex);
    }


    /**
     * Called when loading returned no tokens. It shows a timeout error and restores the last saved
     * position when all three tmp values are non-zero, otherwise page 1, surah 1, juzaa 1. The
     * selection, search range and auto span are cleared either way.
     */
    private void goToFirstPage() {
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

        // changePage runs only on the reset path. Restoring a tmp position keeps the page that is
        // already shown, so the loading flag is cleared.
        if (activity.tmpPageIndex == 0 || activity.tmpJuzaaIndex == 0 || activity.tmpSurahIndex == 0) {
            changePage(activity.cPageIndex);
        } else {
            activity.isLoadingPage = false;
        }
    }

    /**
     * Gestures reach the swipe detector only while the drawer is closed and the recording bar is
     * hidden. The event is still passed to the normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (!drawerLayout.isDrawerOpen(GravityCompat.START) && !mianLayoutNavigationBarTwo.isShown())
            this.detector.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }


    /**
     * Ignored while the drawer is open or a session is busy.
     */
    @Override
    public void onSwipe(int direction) {
        Log.e("###DEEP", "onSwipe");

        if (drawerLayout.isDrawerOpen(GravityCompat.START))
            return;

        if (isRunningService()) {
            return;
        }


        // Direction 4 goes to the next page and 3 to the previous one; other directions do
        // nothing.
        switch (direction) {
            case 4:
                nextPage();
                break;
            case 3:
                previousPage();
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
     * Stays at page 1 or above. Surah and juzaa are set to 0 so that showPage works them out from
     * the new page.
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
     * The upper bound is QURAN_PAGES_SIZE, with the same reset as previousPage.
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
     * A touch selection becomes the recitation range and the start ayah, and clears any search
     * highlight range. The position is saved with the current page and juzaa.
     */
    @Override
    public void onStopTrackingVersesTouch(int selectedSurahIndex, int selectedAyahFromIndex, int selectedAyahToIndex) {

        Log.e("###DEEP", "--onStopTrackingVersesTouch, surahIndex: " + selectedSurahIndex + " ayahFromIndex: " + selectedAyahFromIndex + " ayahToIndex: " + selectedAyahToIndex);
        activity.cSurahIndex = selectedSurahIndex;
        activity.cAyahFromIndex = selectedAyahFromIndex;
        activity.cAyahToIndex = selectedAyahToIndex;
        activity.cTokenFromIndex = 0;
        activity.cTokenToIndex = 0;
        activity.latestAcceptedAyahFromIndex = selectedAyahFromIndex;

        updateSharedPreferencesIOSurah(activity.cPageIndex, selectedSurahIndex, activity.cJuzaaIndex);
    }









    // -----------------------------------------------------------------------------------------------------------------------------
    private void toPrint(String tag) {
        // Writes the current position, range and counters to the log under the given tag.
        Log.e("###DEEP", "******************************: " +
                "  " + tag + "\n" +
                " ******************************\n" +
                " ******************************\n" +
                " ******************************\n" +
                " ******************************\n" +
                "" +
                "  cPageIndex: " + activity.cPageIndex + " cSurahIndex: " + activity.cSurahIndex + "\n" +
                " cAyahFromIndex: " + activity.cAyahFromIndex + "" +
                " cAyahToIndex: " + activity.cAyahToIndex + "" +
                " cTokenFromIndex: " + activity.cTokenFromIndex + "" +
                " cTokenToIndex: " + activity.cTokenToIndex + "\n" +
                " latestAcceptedAyahFromIndex: " + activity.latestAcceptedAyahFromIndex + "" +
                " actualAyahIndex: " + activity.actualAyahIndex + "" +
                " currentAyahIndex: " + activity.currentAyahIndex + "\n"
                + " cJuzaaIndex: " + activity.cJuzaaIndex + "\n"
                + " autoSurahIndex: " + activity.autoSurahIndex + "" +
                " autoAyahFromIndex: " + activity.autoAyahFromIndex + "" +
                " autoAyahToIndex: " + activity.autoAyahToIndex + "\n" +
                " ******************************\n" +
                " ******************************\n" +
                " countResult: " + activity.countResult + " countStop: " + activity.countStop + " cAyahFromIndex: " + activity.cAyahFromIndex);
    }

    /**
     * The idle bar with the green microphone. Posted, so worker threads can call it.
     */
    private void showBarDownOne() {
        mainLayoutQuranPage.post(new Runnable() {
            public void run() {
                mianLayoutNavigationBarOne.setVisibility(View.VISIBLE);
                mianLayoutNavigationBarTwo.setVisibility(View.GONE);

                playBtn.setImageResource(R.mipmap.ic_mic_green);
                playBtn.setTag(R.mipmap.ic_mic_green);
            }
        });
    }

    /**
     * The recording bar with the stop control. dispatchTouchEvent stops sending swipes while it is
     * visible.
     */
    private void showBarDownTwo() {
        mainLayoutQuranPage.post(new Runnable() {
            public void run() {
                mianLayoutNavigationBarOne.setVisibility(View.GONE);
                mianLayoutNavigationBarTwo.setVisibility(View.VISIBLE);

                stopBtn.setImageResource(R.mipmap.ic_stop_green);
                stopBtn.setTag(R.mipmap.ic_stop_green);
            }
        });
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space, so the other controls do not move when
     * it is hidden.
     */
    public void lightBulbBtnVisibility(final Boolean isVisibility) {
        mianLayoutNavigationBarTwo.post(new Runnable() {
            public void run() {
                if (isVisibility) {
                    helpBtn.setVisibility(View.VISIBLE);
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
                    resumeBtn.setVisibility(View.VISIBLE);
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

    /**
     * True shows the pause icon, used while running; false shows the resume icon, used while
     * paused. The icon id is also stored as the view's tag.
     */
    public void resumeBtnSetIcon(final Boolean isResume) {
        mainLayoutQuranPage.post(new Runnable() {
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


    /**
     * A forced stop ignores the start. Otherwise recognition is paused while audio plays so the
     * reciter's voice is not recognised, and the waiting dialog is closed.
     */
    @Override
    public void onMp3StartPlayer() {
        Log.e("#", "onMp3StartPlayer.....");
        if (activity.isForceStop)
            return;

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

    /**
     * applayPlayMp3 waits for this value to become non-zero before it plays.
     */
    @Override
    public void onMp3Duration(int duration) {
        Log.e("#", "onDuration: " + duration);
        activity.duration = duration;
    }

    /**
     * Clears the audio flags and resumes recognition unless stopped. resumeService acts only while
     * isPauseRecognizing is still true from the pause made when playback started.
     */
    @Override
    public void onMp3EndPlayer() {
        Log.e("#","onMp3EndPlayer.....");
        activity.isMp3Plying = false;
        activity.isPrepareMp3Plying = false;
        activity.duration = 0;
        activity.activity.oldTime = System.currentTimeMillis();
        if(activity.isForceStop){
            return;
        }
        activity.oldTime = System.currentTimeMillis();
        if(!activity.isForceStop){
            resumeService();
        }

    }

    /**
     * Also waits 2000 ms on the calling thread before trying to resume.
     */
    @Override
    public void onMp3ErrorPlayer(String message) {
        Log.e("#","onMp3ErrorPlayer error: "+message);
        if(activity.wDialog!=null){
            activity.wDialog.hide();
        }
        activity.isMp3Plying = false;
        activity.isPrepareMp3Plying = false;
        activity.duration = 0;

        if(!activity.isForceStop){
            sleeping(2000);
            resumeService();
        }
    }

    /**
     * Skipped when stopped or while audio plays. A worker thread pauses recognition, shows the
     * first unsaid word in red, plays the knock if enabled, vibrates for 350 ms and resumes.
     */
    private void shakeResultIndex(){
       Log.e("@","--shakeResultIndex");
        if(!activity.isForceStop){
            if(!activity.isMp3Plying){

                new Thread() {
                    @Override
                    public void run() {
                        // The worker thread needs a Looper before the message and sound calls
                        // below. The Looper is quit before Looper.loop() at the end, so the thread
                        // then finishes.
                        Looper.prepare();

                        if(!activity.isPauseRecognizing){
                            pauseService();
                        }

                        if(activity.firstErrorTokenResultBean!=null){
                            if(activity.firstErrorTokenResultBean.getToken()!=null){
                                showRedMsg(""+getOriginToken(activity.firstErrorTokenResultBean));
                                Log.e("@Show First error","Token: "+activity.firstErrorTokenResultBean.getToken());
                            }

                        }
                        if(activity.isKnocking){
                            SoundUtil soundUtil = new SoundUtil();
                            soundUtil.knock(context);
                        }
                        vibrator.vibrate(350);

                        sleeping(350);
                        vibrator.cancel();
                        resumeService();
                        Looper.myLooper().quit();
                        Looper.loop();

                    }

                }.start();

            }
        }
    }



    /**
     * Same as shakeResultIndex, but the red message shows the last said word instead of the first
     * unsaid one.
     */
    private void shakeResultLastItemIndex(){
       Log.e("@","--shakeResultIndex");
        if(!activity.isForceStop){
            if(!activity.isMp3Plying){

                new Thread() {
                    @Override
                    public void run() {
                        Looper.prepare();
                        if(!activity.isPauseRecognizing){
                            pauseService();
                        }


                        if(activity.latestCorrectTokenResultBean!=null){

                            if(activity.latestCorrectTokenResultBean.getToken()!=null){
                                showRedMsg(""+getOriginToken(activity.latestCorrectTokenResultBean));
                                Log.e("@Show Last error","Token: "+activity.latestCorrectTokenResultBean.getToken());
                            }


                        }



                        if(activity.isKnocking){
                            SoundUtil soundUtil = new SoundUtil();
                            soundUtil.knock(context);
                        }
                        vibrator.vibrate(350);
                        sleeping(350);
                        vibrator.cancel();
                        resumeService();
                        Looper.myLooper().quit();
                        Looper.loop();

                    }


                }.start();

            }

        }
    }

    /**
     * Finds the page token with the same surah, ayah and token index and returns its text. If
     * there is none, or the argument is null, it returns an empty string.
     */
    private String getOriginToken(TokenResultBean tokenResultBean){
        if(tokenResultBean==null){
            return "";
        }
        if(activity.tokenImageViews!=null){
            for(TokenImageView tokenImageView:activity.tokenImageViews){
                TokenBean tokenBean = tokenImageView.getTokenBean();
                if(tokenBean.getSurahIndex()==tokenResultBean.getSurahIndex()&&
                        tokenBean.getAyahIndex()==tokenResultBean.getAyahIndex()
                        &&tokenBean.getTokenIndex()==tokenResultBean.getTokenIndex()){
                    return tokenBean.getContent();
                }
            }
        }
        return "";
    }

    /**
     * Acts only with the reciter voice on, no stop, no audio playing and audio already prepared by
     * applayInitMp3. The block posted to the UI thread waits in 350 ms sleeps for the player and
     * then for onMp3Duration, and finally plays on a new Looper thread.
     */
    private void applayPlayMp3(){
        Log.e("@try Sound","1");
        if(!activity.isReciterVoice){
            return;
        }

        if (!activity.isForceStop){



            if(! activity.isMp3Plying){

                if(activity.isPrepareMp3Plying){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("@try Sound","2");

                            while (activity.mPlayer==null){
                                sleeping(350);

                            }
                            if(activity.mPlayer!=null){
                                Log.e("@try Sound","3");
                                //pausing service
                                if(!activity.isPauseRecognizing){
                                    Log.e("@try Sound","4");
                                    pauseService();
                                }

                                //waiting MP3Player duration ready
                                while (activity.duration==0){
                                    sleeping(350);
                                }

                                Log.e("@try Sound","5");

                                new Thread(){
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

        }

    }

    /**
     * Prepares audio once per stall. The first unsaid token gets error count 1 and the prepare
     * flag is set. With the reciter voice on, a loading dialog shows, recognition pauses and the
     * player is set up for that token. firstErrorTokenResultBean must not be null, and the caller
     * catches any exception.
     */
    private void applayInitMp3(){
        if (!activity.isForceStop){
            if(! activity.isMp3Plying){
                if(! activity.isPrepareMp3Plying){
                    activity.firstErrorTokenResultBean.setCountErr(1);
                    activity.isPrepareMp3Plying = true;
                    int cSurahIndex = firstErrorTokenResultBean.getSurahIndex();
                    int cAyahIndex = firstErrorTokenResultBean.getAyahIndex();
                    int cTokenIndex = firstErrorTokenResultBean.getTokenIndex();
                    if(activity.isReciterVoice){
                        if(activity.wDialog!=null){
                            activity.wDialog.loading();

                            //pausing service
                            if(!activity.isPauseRecognizing){
                                pauseService();
                            }
                        }
                            synchronized (this){
                                activity.mPlayer.initPlayerTokens(context,cSurahIndex,cAyahIndex,cTokenIndex);
                            }

                    }
                }
            }

        }

    }

    /**
     * Builds the expected words for one surah and ayah range from the page's text rows. Each
     * ayah's text has its diacritics removed, is passed through SearchText.cleanup and is split on
     * single spaces. Example: ayah 1 with 3 words and ayah 2 with 2 give indexes 0 to 4 and token
     * indexes 1,2,3,1,2. No matching row gives an empty list.
     */
    private  TokenResultDiffBean getVerses(int cSurahIndex,int cAyahFromIndex,int cAyahToIndex){
        TokenResultDiffBean dto = new TokenResultDiffBean();
        ArrayList<TokenResultBean> tokenResultBeans = new ArrayList<>();
        if(quranBeans!=null){
            if(quranBeans.size()>0){
                int index = 0;
                for(QuranBean aya:quranBeans){
                    if(aya.getSurahIndex()==cSurahIndex)
                        if(aya.getAyahIndex()>=cAyahFromIndex&&aya.getAyahIndex()<=cAyahToIndex){
                            String verse = SearchText.cleanup(aya.getVerseRemoveDiacritics(),false);
                            String[] tokens = verse.split(" ");
                            int token_index = 0;
                            for(String str:tokens)
                            {
                                token_index++;
                                TokenResultBean tokenResultBean = new TokenResultBean();

                                tokenResultBean.setIndex(index);
                                tokenResultBean.setSurahIndex(cSurahIndex);
                                tokenResultBean.setAyahIndex(aya.getAyahIndex());
                                tokenResultBean.setTokenIndex(token_index);
                                tokenResultBean.setToken(str);
                                tokenResultBean.setSaying(false);
                                tokenResultBean.setCountErr(0);

                                index++;
                                tokenResultBeans.add(tokenResultBean);
                            }
                        }
                }
            }
        }

        dto.setTokenResultBeans(tokenResultBeans);
        dto.setLatestResultIndex(0);

        return dto;
    }

  ///UI

    private void applayUIResultIndex(){
        // Redraws the token colours from verses. Null, out-of-memory and other errors are logged
        // and dropped, so a failed redraw does not stop the session.
        try {
            new PrepareMosami3Popup().correctUITokens(activity,context,verses,tokenImageViews);
        }catch (NullPointerException ex){
            Log.e("@applayUIResultIndex()","@NullPointerException");
        }catch (OutOfMemoryError ex2){
            Log.e("@applayUIResultIndex()","@OutOfMemoryError");
        }catch (Exception ex3){
            Log.e("@applayUIResultIndex()","@Exception");
        }

    }


    /**
     * Simulates a stall on the current word. Three repeats let an empty result through, the stall
     * count is set one below the limit, and oldTime 0 makes the gap T far above 2000 ms, so
     * fixPartialResult's next pass reaches the limit and marks the first unsaid word as missed.
     */
    private void forceRedToken(){
        try{


            if(!activity.isForceStop){

                activity.countRepeatResult = 3;
                activity.countFailLatestResultIndex = shakeAllowCount-1;
                if(!activity.isForceStop){
                    activity.oldTime = 0;
                    fixPartialResult("\u00d8\u00a7");

                }

            }
        }catch (Exception ex){

        }

    }


    /**
     * Handles a tap on a hidden word. It returns if stopped or paused, then pauses. Every unsaid
     * word of the same surah before or at the tapped position is marked said with error count 2.
     * Later ayahs end the loop.
     */
    private void forceRedToken(int cSurahIndex,int cAyahIndex,int cTokenIndex){
        if(activity.isForceStop)
            return;
        if(activity.isPauseRecognizing)
            return;
        if(!activity.isPauseRecognizing){
            pauseService();
        }

        if(activity.isForceStop)
            return;
        try{




            for(TokenResultBean bean:activity.verses.getTokenResultBeans()){

                if(bean.getSurahIndex()==cSurahIndex){

                    if(!bean.isSaying()&&cAyahIndex>bean.getAyahIndex()){
                        // Every token passed over also moves the match position on, except ones
                        // with token index 0.
                        if(bean.getTokenIndex()!=0){
                            activity.latestResultIndex++;
                        }
                        bean.setCountErr(2);
                        bean.setSaying(true);
                    }else if(!bean.isSaying()&&cAyahIndex==bean.getAyahIndex()&&cTokenIndex>=bean.getTokenIndex()){
                        if(bean.getTokenIndex()!=0){
                            activity.latestResultIndex++;
                        }
                        bean.setCountErr(2);
                        bean.setSaying(true);
                    }else if(bean.getAyahIndex()>cAyahIndex){
                        break;
                    }
                }
            }




        }catch (Exception ex){

        }

        // The stall counters are reset and the new position becomes the baseline, so the next
        // result is measured from the tapped word.
        activity.countFailLatestResultIndex = 0;
        activity.countRepeatResult = 0;
        activity.tmpLatestResultIndex = activity.latestResultIndex;
        activity.isSensor = false;
        activity.verses.setLatestResultIndex(activity.tmpLatestResultIndex);

        updatefirstErrorTokenResultBean();
        updateLatestCorrectTokenResultBean();

        applayUIResultIndex();

        // When words remain, the pause flag is set so that resumeService accepts the resume. When
        // the last word was covered, the session moves to the next span or stops, as in
        // fixPartialResult.
        if(! activity.verses.getTokenResultBeans().get(activity.verses.getTokenResultBeans().size()-1).isSaying()){
            activity.isPauseRecognizing = true;
            resumeService();
        }else if(activity.isAutoPageFlip){
            startRecognizerNextPage();
        }else{
            forceStop();
        }

    }

    /**
     * Gives each token of the current range a click handler. A click acts only when the view's
     * alpha is exactly 0 and the session is not stopped, and then marks everything up to that word
     * through forceRedToken.
     */
    private void generateForceRedToken(){
        Log.e("@cToken","generateForceRedToken ::  "+cSurahIndex+" , "+cAyahFromIndex+" , "+cAyahToIndex);
        for(TokenImageView tokenImageView:activity.tokenImageViews){
            TokenBean tokenBean = tokenImageView.getTokenBean();
            ImageView imageView = tokenImageView.getImageView();
            if(tokenBean.getSurahIndex()==cSurahIndex){
                if(tokenBean.getAyahIndex()>=cAyahFromIndex&&tokenBean.getAyahIndex()<=cAyahToIndex){
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            float alpha = view.getAlpha();
                            if(alpha!=0){
                                return;
                            }

                            if(!activity.isForceStop){
                                forceRedToken(tokenBean.getSurahIndex(),tokenBean.getAyahIndex(),tokenBean.getTokenIndex());
                            }

                        }
                    });
                }


            }
        }

    }

    /**
     * Each call starts its own thread; the threads lock the activity, so results are processed
     * one at a time against the same fields.
     */
    private void fixPartialResult(final String result) {

        // The lock on activity makes concurrent result threads take turns, so each reads the
        // verses left by the one before.
        Thread thread = new Thread(){

            @Override
            public void run() {
                // Looper.prepare lets code run on this thread that needs a looper; the looper is
                // quit before Looper.loop at the end, so the thread then finishes.
                Looper.prepare();
                synchronized (activity) {
                try {
                    // The gap since the previous result. Example: results at 10,000 ms and 12,500
                    // ms give T 2500, enough to count as a stall if no word was matched.
                    long T = (System.currentTimeMillis() - oldTime);
                    activity.oldTime = System.currentTimeMillis();

                    // While audio plays the result is dropped and the shake latch is released.
                    if (activity.isMp3Plying) {
                        // results are ignored while the audio is playing
                        Log.e("isMp3Plying", "pause........");
                        activity.isSensor = false;
                        return;
                    }

                    if (result != null) {

                        // Diff first reduces the raw result to its words. A result equal to the
                        // last one, or an empty one, counts as a repeat and is treated as empty
                        // from here on.
                        String _result = new Diff().getExternalWords(result);

                        Log.e("@", "*" + _result + "*");

                        if (new Diff().isRepeatResult(activity.verses, _result) || _result.equals("")) {
                            activity.countRepeatResult++;

                            _result = "";
                        }

                        // Read as (empty and fewer than 3 repeats) or not recognizing. The third
                        // empty result in a row therefore still goes to Diff, which lets a stall
                        // be counted.
                        if (_result.equals("") && activity.countRepeatResult < 3 || !activity.isRecognizing) {
                            return;
                        }

                        Log.e("@", "?????????????????????????      " + "latestIndex: " + latestResultIndex + "   T: " + T + "  countFail:  " + countFailLatestResultIndex);
                        // Diff matches the words against verses and reports the new match
                        // position. The first-unsaid and last-said references are then refreshed.
                        activity.verses = new Diff().diff(activity.verses, _result);
                        activity.latestResultIndex = activity.verses.getLatestResultIndex();

                        updatefirstErrorTokenResultBean();
                        updateLatestCorrectTokenResultBean();

                        // No progress and the stall limit not yet reached. Only a gap over 2000 ms
                        // counts: the first stall prepares audio, and reaching shakeAllowCount
                        // gives the word up.
                        if (activity.latestResultIndex == activity.tmpLatestResultIndex && activity.countFailLatestResultIndex < shakeAllowCount) {
                            if (T > 2000) {

                                activity.countFailLatestResultIndex++;
                                Log.e("@", "!!!!!!!!!!!!!!!!!!!!!! " + "latestIndex: " + latestResultIndex + "   T: " + T + "  countFail:  " + countFailLatestResultIndex);

                                if (activity.countFailLatestResultIndex == 1 || !activity.isPrepareMp3Plying) {
                                    applayInitMp3();
                                }

                                // At the limit the first unsaid word is marked said with error
                                // count 2. Then comes the shake and red message, the audio, the
                                // redraw, a reset of the counters, and the match position moves
                                // one word on.
                                if (activity.countFailLatestResultIndex == shakeAllowCount) {
                                    activity.firstErrorTokenResultBean.setCountErr(2);
                                    activity.firstErrorTokenResultBean.setSaying(true);

                                    try {
                                        shakeResultLastItemIndex();
                                    }catch (OutOfMemoryError e){}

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

                                } else if(tmpLatestResultIndex <= latestResultIndex){
                                    // Below the limit the user is only warned by a shake. With
                                    // shakeAllowCount 1 this branch is not reached, because the
                                    // first stall already hits the limit.
                                    try {
                                        shakeResultIndex();
                                    }catch (OutOfMemoryError e){}
                                }
                            }

                        } else {
                            // Progress was made: audio and stall state are cleared, the new
                            // position becomes the baseline and the colours are redrawn.
                            activity.isPrepareMp3Plying = false;
                            activity.isSensor = false;
                            activity.duration = 0;

                            activity.countFailLatestResultIndex = 0;
                            activity.countRepeatResult = 0;
                            activity.tmpLatestResultIndex = activity.latestResultIndex;
                            Log.e("@", "==========================      " + "latestIndex: " + latestResultIndex + "   T: " + T + "  countFail:  " + countFailLatestResultIndex);

                            applayUIResultIndex();

                        }

                        // has the last token been said?
                        if (activity.verses.getTokenResultBeans().get(activity.verses.getTokenResultBeans().size() - 1).isSaying()) {
                            if (activity.isAutoPageFlip) {
                                startRecognizerNextPage();
                            } else {
                                forceStop();
                            }
                        } else if (activity.verses.getTokenResultBeans().size() > 2 && activity.verses.getTokenResultBeans().get(activity.verses.getTokenResultBeans().size() - 2).isSaying()) {

                            // When the second-to-last expected word is said, the page's last two
                            // token views are painted black and made opaque if still faded below
                            // 0.7, and the session finishes as if the last word had been said.
                            // This relies on the expected words and the page tokens ending on the
                            // same ayah.
                            TokenImageView tokenImageView = tokenImageViews.get(tokenImageViews.size() - 2);
                            TokenBean tokenBean = tokenImageView.getTokenBean();
                            TokenResultBean tokenResultBean = activity.verses.getTokenResultBeans().get(activity.verses.getTokenResultBeans().size() - 2);
                            if (tokenBean.getSurahIndex() == tokenResultBean.getSurahIndex() && tokenBean.getAyahIndex() == tokenResultBean.getAyahIndex()) {
                                ImageView imageView = tokenImageView.getImageView();
                                if (imageView.getAlpha() < 0.7) {
                                    Bitmap bitmap = tokenImageView.getBitmap();
                                    Bitmap cBitmap = new ImageProcessing().changeColor(bitmap, 0, 0, 0);
                                    setImageBitmap(activity, imageView, cBitmap, 0.99f);
                                }


                                ImageView iv = tokenImageViews.get(tokenImageViews.size() - 1).getImageView();
                                if (iv.getAlpha() < 0.7) {
                                    Bitmap bitmap = tokenImageViews.get(tokenImageViews.size() - 1).getBitmap();
                                    Bitmap cBitmap = new ImageProcessing().changeColor(bitmap, 0, 0, 0);
                                    setImageBitmap(activity, iv, cBitmap, 0.99f);
                                }


                                if (activity.isAutoPageFlip) {
                                    startRecognizerNextPage();
                                } else {
                                    forceStop();
                                }
                            }


                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                }
                Looper.myLooper().quit();
                Looper.loop();
            }
        };

        thread.start();

    }
    /**
     * Posts to the target view's queue so worker threads can change the image and alpha.
     */
    private void setImageBitmap(final Activity activity, final ImageView targetView, final Bitmap bitmap, final float alpha){
        if(null == targetView){
            return;
        }
        targetView.post(new Runnable() {
            @Override
            public void run() {
                targetView.setImageBitmap(bitmap);
                targetView.setAlpha(alpha);
            }
        });
    }

    /**
     * Takes the first unsaid word and its ayah. When every word is said, the previous reference is
     * kept.
     */
    private void updatefirstErrorTokenResultBean(){
        for (TokenResultBean tokenResultBean : activity.verses.getTokenResultBeans()) {
            if (!tokenResultBean.isSaying()) {
                activity.firstErrorTokenResultBean = tokenResultBean;
                activity.latestAcceptedAyahFromIndex = tokenResultBean.getAyahIndex();
                break;
            }
        }
    }

    /**
     * Scans the whole list for the last said word. Because it runs after
     * updatefirstErrorTokenResultBean, the start ayah it sets wins whenever any word has been
     * said.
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
     * Rebuilds the expected words from the current surah and ayah range and clears all match,
     * stall, audio and recognizing flags. The gap timer starts from now.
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

    /**
     * Runs on a worker thread after the last word. It hides the controls, waits for any reciter
     * audio, pauses, waits 1000 ms and then resets. It next picks one of three continuations, or
     * ends the session when the shown surah is 114 or no tokens are loaded.
     */
    private void startRecognizerNextPage() {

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

                if (activity.isForceStop) {
                    return;
                }
                resetDiffVariables();

                if (activity.mPlayer != null) {
                    activity.mPlayer.stop();
                }
                activity.isSensor = false;


                // First case: the page's last token is in the current surah and its ayah is the
                // start ayah, so the page is turned and recitation restarts there.
                if (tokensList != null && cSurahIndex != 114) {
                    TokenBean tokenBean = tokensList.get(tokensList.size() - 1);
                    if (tokenBean.getSurahIndex() == cSurahIndex && cSurahIndex != 0
                            && tokenBean.getAyahIndex() == latestAcceptedAyahFromIndex) {

                        Log.e("@@@@@@", "@startRecognizerNextPage : 1");
                        // Makes the next page's words start hidden, so the user recites them from
                        // memory.
                        activity.isNextPage = true;

                        mainLayoutQuranPage.post(new Runnable() {
                            @Override
                            public void run() {
                                new Thread() {
                                    public void run() {
                                        Looper.prepare();
                                        // nextPage runs on its own Looper thread. A handler there
                                        // checks isLoadingPage every 100 ms and quits the Looper
                                        // once loading ends.
                                        nextPage();
                                        // The Looper runs while the page loads, then is quit
                                        // after the messages already queued on it.
                                        final Handler loadingHandler = new Handler();
                                        loadingHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (activity.isLoadingPage) {
                                                    loadingHandler.postDelayed(this, 100);
                                                } else {
                                                    loadingHandler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Looper.myLooper().quit();
                                                        }
                                                    });
                                                }
                                            }
                                        });
                                        Looper.loop();
                                    }
                                }.start();
                            }
                        });

                        // Wait until the next page has finished loading
                        activity.isLoadingPage = true;
                        // The flag is set just before waiting, so the wait cannot end before the
                        // page thread has set it.
                        while (activity.isLoadingPage) {
                            sleeping(100);
                        }
                        activity.latestCorrectTokenResultBean = null;
                        activity.firstErrorTokenResultBean = null;
                        // Set true so that resumeService passes its check; StartRecognizer then
                        // clears it.
                        activity.isPauseRecognizing = true;

                        stopBtnVisibility(true);
                        resumeBtnVisibility(true);
                        resumeBtnSetIcon(true);
                        resumeService();
                        StartRecognizer();

                    } else if (latestCorrectTokenResultBean != null && cSurahIndex != 0
                            && nextSurahIndex != 0
                            && latestCorrectTokenResultBean.getSurahIndex() == cSurahIndex
                            && latestCorrectTokenResultBean.getSurahIndex() != nextSurahIndex
                            && latestCorrectTokenResultBean.getAyahIndex() == cAyahToIndex) {

                        Log.e("@@@@@@", "@startRecognizerNextPage : 2");
                        activity.cSurahIndex = nextSurahIndex;
                        activity.cAyahFromIndex = nextAyahFromIndex;
                        activity.latestAcceptedAyahFromIndex = 1;
                        activity.cAyahToIndex = nextAyahToIndex;
                        resetDiffVariables();

                        Log.e("@", "surahIndex: " + cSurahIndex
                                + " ayahFromIndex: " + cAyahFromIndex + " ayahToIndex: " + cAyahToIndex);

                        activity.latestCorrectTokenResultBean = null;
                        activity.firstErrorTokenResultBean = null;
                        activity.isPauseRecognizing = true;

                        stopBtnVisibility(true);
                        resumeBtnVisibility(true);
                        resumeBtnSetIcon(true);
                        resumeService();
                        StartRecognizer();

                    } else if (latestCorrectTokenResultBean != null && cSurahIndex != 0
                            && nextSurahIndex != 0 && nextNSurahIndex != 0
                            && latestCorrectTokenResultBean.getSurahIndex() == nextSurahIndex
                            && latestCorrectTokenResultBean.getSurahIndex() != nextNSurahIndex
                            && latestCorrectTokenResultBean.getAyahIndex() == cAyahToIndex) {

                        Log.e("@@@@@@", "@startRecognizerNextPage : 3");
                        activity.cSurahIndex = nextNSurahIndex;
                        activity.cAyahFromIndex = nextNAyahFromIndex;
                        activity.latestAcceptedAyahFromIndex = 1;
                        activity.cAyahToIndex = nextNAyahToIndex;
                        resetDiffVariables();

                        Log.e("@", "surahIndex: " + cSurahIndex
                                + " ayahFromIndex: " + cAyahFromIndex + " ayahToIndex: " + cAyahToIndex);

                        activity.latestCorrectTokenResultBean = null;
                        activity.firstErrorTokenResultBean = null;
                        activity.isPauseRecognizing = true;

                        stopBtnVisibility(true);
                        resumeBtnVisibility(true);
                        resumeBtnSetIcon(true);
                        resumeService();
                        StartRecognizer();

                    } else {
                        Log.e("@@@@@@", "@startRecognizerNextPage : 4");
                        // No continuation: the success message shows, the like prompt appears
                        // after more than 3 matched words if not yet answered, and the session
                        // stops.
                        showMsg(resources.getString(R.string.good_mosami3_msg), false);

                        if (activity.latestResultIndex > 3) {
                            if (!new SharedPreferencesIO(context).isLikeThisMode(activityMoedId)) {
                                showIsLikeModeAlert();
                            }
                        }

                        forceStop();
                    }
                    // The worker's Looper is quit before Looper.loop, so loop returns at once and
                    // this thread ends after a continue or stop branch.
                    Looper.myLooper().quit();
                    Looper.loop();
                } else {
                    showMsg(resources.getString(R.string.good_mosami3_msg), false);
                    if (activity.latestResultIndex > 3) {
                        if (!new SharedPreferencesIO(context).isLikeThisMode(activityMoedId)) {
                            showIsLikeModeAlert();
                        }
                    }
                    forceStop();
                }

            }
        }.start();
    }


    /**
     * Acts only while the silence timer runs and the shake latch is clear. Each reading multiplies
     * the filtered value by 0.9 and adds the change in magnitude. Example: a jump from 9.81 to 14
     * adds 4.19, over 3, so the timer stops, the latch is set and the current word is given up.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (activity.timeOutNotRespondingRunning) {
            if (!activity.isSensor) {
                if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                    mGravity = event.values.clone();
                    // Shake detection
                    float x = mGravity[0];
                    float y = mGravity[1];
                    float z = mGravity[2];
                    mAccelLast = mAccelCurrent;
                    mAccelCurrent = (float) Math.sqrt(x * x + y * y + z * z);
                    float delta = mAccelCurrent - mAccelLast;
                    mAccel = mAccel * 0.9f + delta; // perform low-cut filter
                    if (mAccel > 3) {
                        if (!activity.isForceStop && !activity.isSensor) {
                            EndOfSpeech();
                            activity.isSensor = true;
                            Log.e("@", "SSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSS");
                            forceRedToken();
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens a store details page through a market URI. Without an app that handles it, the
     * ActivityNotFoundException is ignored.
     */
    @Override
    public void onDoneUpgradeAskAlert() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + "com.example.subscription")));
        } catch (ActivityNotFoundException e) {
        }

    }

    @Override
    public void onConfirmRegisterAskAlert() {
        new AppAnalytics().sendCurrentAction(activity, context, "Tasmee.Deep", "Alert 'Register'", "Yes");

    }

    @Override
    public void onSkipRegisterAskAlert() {
        new AppAnalytics().sendCurrentAction(activity, context, "Tasmee.Deep", "Alert 'Register'", "Skip");

    }

    /**
     * Builds a message with three download lines and hands it to GOTO.shareApp, then logs the
     * share.
     */
    @Override
    public void onConfirmShareAskAlert() {
        String msg = " \n\n Website: http://www.app-site.example/" +
                " \n\n Android: https://play.google.com/store/apps/details?id=com.example.app" +
                " \n\n iPhone: https://itunes.apple.com/cy/app/app/id0000000000?mt=8";

        new GOTO().shareApp(activity, resources.getString(R.string.tasmee_share_msg_ios),
                msg,
                resources.getString(R.string.mosami3));

        new AppAnalytics().sendCurrentAction(activity, context, "About.App", "Btn 'Share'", "Yes");
    }

    @Override
    public void onSkipShareAskAlert() {
        new AppAnalytics().sendCurrentAction(activity, context, "About.App", "Btn 'Share'", "No");

    }

    /**
     * Saves the opt-out choice, posts through the Facebook helper and logs the answer.
     */
    @Override
    public void onConfirmPostAskAlert(boolean isDoNotShowAgain) {
        Log.e("###MODES", "--onConfirmPostAskAlert ");
        new SharedPreferencesIO(context).setDoNotShowPostFacebook(isDoNotShowAgain);

        new Facebook().post(this);

        new AppAnalytics().sendCurrentAction(activity, context, "Tasmee.Deep", "Alert 'Facebook Post Tasmee Deep Page '", "Post");

    }

    @Override
    public void onSkipPostAskAlert(boolean isDoNotShowAgain) {
        Log.e("###MODES", "--onSkipPostAskAlert : " + isDoNotShowAgain);
        new SharedPreferencesIO(context).setDoNotShowPostFacebook(isDoNotShowAgain);

        new AppAnalytics().sendCurrentAction(activity, context, "Tasmee.Deep", "Alert 'Facebook Post Tasmee Deep Page '", "Skip");

    }

    /**
     * Sets the error count back to 0 so retries start fresh; changePage and the granted-permission
     * path call it.
     */
    void init_speechkit() {
        _errRecognizer = 0;

    }

    /**
     * Keeps the recognizer for later stop, pause and resume calls, marks recognition as running,
     * beeps and applies the start state.
     */
    @Override
    public void onStartRecognizer(Recognizer recognizer) {
        Log.e("###Deep", "onStart..: ");
        activity.currentRecognizerObj = recognizer;
        activity.isRecognizing = true;
        new SoundUtil().beep(context);
        StartRecognizer();

    }

    /**
     * Audio buffers are forwarded only once a recognizer is known.
     */
    @Override
    public void onReadMicBufferRecognizer(byte[] buffer, int size, int readSize) {
        if (currentRecognizerObj != null) {
            VoiceRecognizer(buffer);
        }
    }

    @Override
    public void onStopRecognizer(Recognizer recognizer) {
        Log.e("###Deep", "onStop..: ");
        if (currentRecognizerObj != null) {
            StopRecognizer();
        }
    }

    /**
     * Each error counts toward _errRecognizer and ends the current service. Errors are ignored
     * when null, after a forced stop, or before an initial start.
     */
    @Override
    public void onErrorRecognizer(Recognizer recognizer, final String err) {
        Log.e("###Deep", "onError..: " + err);
        _errRecognizer++;

        cancelService();
        saveCloudResult();
        if (err == null) {
            return;
        }
        if (activity.isForceStop) {
            return;
        }
        if (!activity.isInitialRecognizer) {
            return;
        }

        // More than 10 errors in a row end the session with an error message.
        if (_errRecognizer > 10) {
            ErrorRecognizer("No decoder available");
            return;
        }


        // A failed connection ends the session with a network message, and a closed socket is
        // ignored.
        if (err.toString().contains("java.net.ConnectException: failed to connect to")) {
            ErrorRecognizer("Network is unreachable");
            return;
        }

        if (err.toString().contains("java.net.SocketException: Socket closed")) {
            return;
        }

        if (err.toString().contains("No decoder available") || err.toString().contains("SocketException:")
                || err.toString().contains("SSLException:") || err.toString().contains("EOFException:")
                || err.toString().contains("SocketTimeoutException:") || err.toString().contains("java.lang.Exception:")) {

            // For "No decoder available", the first three errors wait 3000 ms and retry, and the
            // fourth ends the session. The other listed errors also wait 3000 ms. The waits sleep
            // on the calling thread.
            if (err.toString().contains("No decoder available")) {
                if (_errRecognizer > 3) {
                    ErrorRecognizer("No decoder available");
                    return;
                } else {
                    sleeping(3000);
                }
            } else {
                sleeping(3000);
            }

            if (activity.isForceStop) {
                return;
            }
            // After the wait, the session restarts if recognition is still marked running and no
            // audio plays, or whenever the error text contains java.lang.Exception.
            if (activity.isRecognizing && !isMp3Plying) {
                activity._errRecognizer = 0;
                startDownloadHMM();
            } else {
                if (err.toString().contains("java.lang.Exception")) {
                    activity._errRecognizer = 0;
                    startDownloadHMM();
                }
            }

        }

    }

    @Override
    public void onPauseRecognizer() {
        Log.e("###Deep", "onPause..: ");
        if (currentRecognizerObj != null) {
            PauseRecognizer();
        }
    }

    @Override
    public void onResumeRecognizer() {
        Log.e("###Deep", "onResume..: ");
        if (currentRecognizerObj != null) {
            ResumeRecognizer();
        }
    }


    /**
     * A forced stop stops again and drops the result. Otherwise any non-null result restarts the
     * silence timer before it is processed.
     */
    @Override
    public void onPartialResult(Recognizer recognizer, String result) {
        Log.e("@DEEP", "--onPartialResult ::: " + (System.currentTimeMillis() - tmpTimeToSkipResult));
        Log.e("@DEEP", "--onPartialResult ::: " + result);

        if (activity.isForceStop) {
            forceStop();
            return;
        }
        if (result == null) {
            return;
        }

        BeginningOfSpeech();
        PartialRecognizer(result);

    }

    /**
     * Stops the silence timer, turns touch selection back on and shows the idle bar.
     */
    @Override
    public void onFinalResultRecognizer(Recognizer recognizer, final String result, final ByteArrayOutputStream memoryOStream, final String randomId) {

        Log.e("@DEEP", "--onFinalResultRecognizer ::: " + result);
        EndOfSpeech();
        touchTokenFilter.setTracking(true);
        showBarDownOne();

        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                synchronized (activity) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Only a JSON reply with statusCode 200 is used: its body's tokens array
                        // and wavUrl go to Popup.result together with the token views. The
                        // recorded audio is then saved. Parse errors are ignored.
                        if (!jsonObject.isNull("statusCode") && jsonObject.getInt("statusCode") == 200) {
                            JSONObject jsonObjectBody = jsonObject.getJSONObject("body");
                            JSONArray resultJson = jsonObjectBody.getJSONArray("tokens");
                            String cloudLinkAudio = jsonObjectBody.getString("wavUrl");
                            Log.e("###REITERATION", "resultJson: " + resultJson.length());
                            new Popup().result(activity, context, activity.tokenImageViews, resultJson, randomId
                                    , cloudLinkAudio, true, resources);
                            saveAudio(memoryOStream, randomId);
                        }
                    } catch (JSONException e) {
                    }
                }
            }
        });

    }

    /**
     * Writes the recording as WAV and then FLAC under randomId on a background thread.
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


    /**
     * Stored user info is deleted when the in-memory user lacks a usable email or creation date,
     * meaning null, the text "null" or empty. The in-memory bean is kept.
     */
    private void startDownloadHMM() {


        if (activity.userBean == null || userBean.getEmail() == null || userBean.getEmail().equals("null")
                || TextUtils.isEmpty(userBean.getEmail()) || userBean.getCreatedAt() == null || userBean.getCreatedAt().equals("null")
                || TextUtils.isEmpty(userBean.getCreatedAt())) {
            new SharedPreferencesIO(context).deleteUserInfo();
        }
        // Until the app has been shared, play opens the share dialog instead of starting.
        if (!new SharedPreferencesIO(context).isShareApp()) {

            shareAskAlert.show(activity
                    , resources,
                    resources.getString(R.string.get_full_version)
                    , resources.getString(R.string.successful_registration_msg2) + " \n " + resources.getString(R.string.Hadith_dal_3la_khair));
            return;
        }

        onInitialRecognizer(true);

    }

    /**
     * Starts from the resume ayah and rebuilds the expected words. With no surah or end ayah, or
     * no word list, it asks the user to select ayahs.
     */
    private void startupRecognizer() {
        activity.cAyahFromIndex = latestAcceptedAyahFromIndex;
        resetDiffVariables();
        Log.e("@startupRecognizer", "#surahIndex: "+ cSurahIndex +" #ayahFromIndex: "+ cAyahFromIndex +" #pageIndex: "+ cPageIndex + "  verses:  "+verses);
        if (activity.cSurahIndex == 0 || activity.cAyahToIndex == 0 || activity.cAyahToIndex == 0 || activity.verses == null) {
            showMsg(resources.getString(R.string.select_ayat_first), true);
        } else {
            startService(null, activity.userBean.getEmail(), activity.userBean.getUserKey(),
                    activity.cSurahIndex, activity.cAyahFromIndex, activity.cAyahToIndex, activity.cPageIndex);
        }
    }

    /**
     * The stop flag is set first so that callbacks and worker threads bail out. Then the
     * recognizer is stopped, all match state reset, the stop and resume controls shown and touch
     * selection attached again. Audio stops last, and any error, even out-of-memory, is swallowed.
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
     * The recognizer starts on a new thread. It first sets the current ayah and shades the verses
     * through ColorizeVerses; the previous range is shaded only when the current start is at or
     * before ayahFromIndex - 1. Recognizer callbacks then arrive through the listener methods
     * above.
     */
    private void startService(final String apikey, final String email, final String userKey, final int surahIndex,
                              final int ayahFromIndex, final int ayahToIndex, final int pageIndex) {
        cResult = "";

        Thread s = new Thread() {
            @Override
            public void run() {
                activity.currentAyahIndex = ayahFromIndex;

                Log.e("###RECITATION", "starService ?? surahIndex: "+surahIndex+" ayahFromIndex: "+ayahFromIndex+" ayahToIndex: "+ayahToIndex+" pageIndex: "+pageIndex+" reciterId: "+ reciterId);
                if (activity.cAyahFromIndex <= ayahFromIndex - 1) {
                    new ColorizeVerses().verseAlphaLight(activity.cSurahIndex, ayahFromIndex - 1, ayahToIndex - 1, activity.tokenImageViews);
                }
                new ColorizeVerses().verseAlphaLight(activity.cSurahIndex, activity.cAyahFromIndex, activity.cAyahToIndex, activity.tokenImageViews);

                // The request carries the user details, the range, the page and the mode text
                // "deep".
                URLBean urlb = new URLBean(context, apikey, email, userKey, surahIndex, ayahFromIndex, ayahToIndex,
                        pageIndex,null, null, null, 0, 0
                        , "deep", false);
                new Recognizer(activity).startRecognizer(urlb, activity.recognizerTypes);
            }
        };

        s.start();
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
     * Resumes only when not stopped, no audio plays and recognition is paused.
     */
    private void resumeService() {
        Log.e("@", "try resumeService :: "+isForceStop +" "+isMp3Plying +" "+isPauseRecognizing);
        if (activity.isForceStop || activity.isMp3Plying || activity.isPauseRecognizing == false) return;
        if (activity.currentRecognizerObj != null) {
            activity.currentRecognizerObj.resume();
        }
    }

    private void cancelService() {
    }

    //////////////////  RECOGNIZING PROCESS
    private void onInitialRecognizer(boolean isInitial) {
        activity.isInitialRecognizer = isInitial;
        Log.e("@onInitialRecognizer", "---" + isInitial);
        if (isInitial) {
            if (activity.wDialog != null) activity.wDialog.hide();
            startupRecognizer();

            showBarDownTwo();
            resumeBtnSetIcon(true);
        }
    }

    /**
     * Marks recognition running and clears the pause, audio and stop flags. The gap timer starts,
     * the silence timer runs and the help button appears. Touch selection of verses is turned off,
     * the range colours are reset, and hidden words can now be tapped through
     * generateForceRedToken.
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

        // stop tracking verses touch
        touchTokenFilter.setTracking(false);

        new PrepareMosami3Popup().resetColorVerses(activity, cSurahIndex,
                cAyahFromIndex, cAyahToIndex, tokenImageViews);
        generateForceRedToken();
    }

    private void VoiceRecognizer(byte[] data) {
    }

    private void BeginningOfSpeech() {
        // timer to redToken if there is no voice for a while
        timeOutNotRespondingStart();
    }

    private void EndOfSpeech() {
        // kill timer
        timeOutNotRespondingKill();
    }

    /**
     * Stops the silence timer and hides the help button. Unless stopped, it marks the pause and
     * restarts the gap timer. With the reciter voice on and the stall limit reached, it tells the
     * user to listen to the reciter.
     */
    private void PauseRecognizer() {
        Log.e("@", "onPauseRecognizer..: "+ countFailLatestResultIndex);
        if (activity.wDialog != null) activity.wDialog.hide();
        EndOfSpeech();
        lightBulbBtnVisibility(false);
        if (activity.isForceStop) return;
        activity.isPauseRecognizing = true;
        activity.oldTime = System.currentTimeMillis();

        if (activity.isReciterVoice) {
            if (countFailLatestResultIndex == shakeAllowCount) {
                showMsg(resources.getString(R.string.listen_reciter), false);
            }
        }
    }

    /**
     * The silence timer and help button restart before the stop check, so they also do so after a
     * forced stop; the pause flag is cleared only without one.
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
     * Returns to the idle bar, clears the running, audio and pause flags, and turns touch
     * selection of verses back on.
     */
    private void StopRecognizer() {
        Log.e("@onStopRecognizer", "---");
        if (activity.wDialog != null) activity.wDialog.hide();
        EndOfSpeech();
        showBarDownOne();
        lightBulbBtnVisibility(false);

        activity.isRecognizing = false;
        activity.isPrepareMp3Plying = false;
        activity.isMp3Plying = false;
        activity.isPauseRecognizing = false;

        // start tracking verses touch
        touchTokenFilter.setTracking(true);
    }

    /**
     * The UI goes back to idle every time, but the initial-start flag lets only the first error
     * after a start end the session and show its message.
     */
    private void ErrorRecognizer(String error) {
        Log.e("@onErrorRecognizer", "---" + error);
        EndOfSpeech();
        showBarDownOne();
        lightBulbBtnVisibility(false);
        // start tracking verses touch
        touchTokenFilter.setTracking(true);
        if (isInitialRecognizer == false) return;
        activity.isInitialRecognizer = false;

        activity.isRecognizing = false;
        activity.isPrepareMp3Plying = false;
        activity.isMp3Plying = false;

        activity.isPauseRecognizing = false;
        forceStop();
        showMsg(error, true);
    }

    /**
     * Ends a running session with a "TIME OUT" message and enables play again; when no session
     * runs it only resets the UI.
     */
    private void TimeoutRecognizer() {
        Log.e("@onTimeoutRecognizer", "---");
        EndOfSpeech();
        // enable playBtn
        playBtn.setEnabled(true);
        // start tracking verses touch
        touchTokenFilter.setTracking(true);
        if (isRecognizing == false) return;
        activity.isRecognizing = false;
        activity.isPrepareMp3Plying = false;
        activity.isMp3Plying = false;
        activity.isPauseRecognizing = false;
        forceStop();
        showMsg("TIME OUT", true);
    }

    /**
     * Non-blank results reset the blank count. Example: four blank results in a row while busy
     * bring the count to 4 and restart the session. A result while paused or stopped is not
     * processed. The count of collected results is cleared only by resetDiffVariables, so from the
     * 11th result on the text holds just the newest one.
     */
    private void PartialRecognizer(String tokenIndexes) {
        Log.e("@onPartialResult", "--------------------"+ tokenIndexes);

        boolean isRealtimeResult = tokenIndexes != null && !tokenIndexes.trim().equals("");
        // restart when the recognizer keeps returning empty results
        if (isRealtimeResult) {
            pocketErrorCount = 0;
        } else {
            pocketErrorCount++;
            if (pocketErrorCount > 3 && isRunningService()) {
                pocketErrorCount = 0;
                activity.isForceStop = false;
                forceStop();
                startDownloadHMM();
            }
        }
        if (activity.isPauseRecognizing || activity.isForceStop) {

        } else {
            activity.totalFinalResultCount++;
            if (activity.totalFinalResultCount > 10) {
                activity.totalFinalResult = "";
            }
            activity.totalFinalResult += tokenIndexes + "\n";
            fixPartialResult(tokenIndexes);
        }
    }

    /**
     * Resets the UI the same way onFinalResultRecognizer does.
     */
    private void FinalRecognizer(String tokenIndexes) {
        Log.e("@onFinalResult", "---" + tokenIndexes);
        EndOfSpeech();
        // start tracking verses touch
        touchTokenFilter.setTracking(true);
        showBarDownOne();
    }
    ////////////////////// END RECOGNIZING PROCESS

    @Override
    public void onMp3CurrentPosition(int curPos) {}

    /**
     * Cancels the silence timer and clears its running flag, which disables shake detection.
     */
    private void timeOutNotRespondingKill() {
        if (activity.timeOutNotResponding != null) {
            activity.timeOutNotResponding.cancel();
        }
        activity.timeOutNotRespondingRunning = false;
    }
    /**
     * Calls onFinish directly, so forceRedToken runs at once without waiting for the timer.
     */
    private void timeOutNotRespondingFinish() {
        if (activity.timeOutNotResponding != null) {
            activity.timeOutNotResponding.onFinish();
        }
        activity.timeOutNotRespondingRunning = false;
    }
    /**
     * Posted to the page view because CountDownTimer delivers ticks through a Handler on the
     * thread that starts it, which must have a Looper. Any earlier timer is cancelled first, so
     * only one runs.
     */
    private void timeOutNotRespondingStart() {
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {

                timeOutNotRespondingKill();

                activity.timeOutNotRespondingRunning = true;
                activity.isSensor = false;
                // 25 second timer; on finish the tokens are forced red
                activity.timeOutNotResponding = new CountDownTimer(SysConstants.TIME_OUT_NOT_RESPONDING_S, 1000) {
                    int count = 0;
                    public void onTick(long millisUntilFinished) {
                        activity.timeOutNotRespondingRunning = true;
                        count++;
                        // Each 1000 ms tick checks the session, and a stopped, non-running or
                        // paused session ends the timer.
                        if (activity.isForceStop || activity.isRecognizing == false || activity.isPauseRecognizing) {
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
     * Blocks the calling thread for the given time; interruption is swallowed and ends the wait
     * early.
     */
    public void sleeping(long mSecond) {
        try {
            Thread.sleep(mSecond);
        } catch(Exception exp) {}
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    void saveCloudResult() {
    }

    /**
     * Asks whether the user likes this mode. Both answers store true for this mode, so the
     * question is not asked again; only the analytics label differs. The dialog is built here and
     * shown on the UI thread unless the activity is finishing, and a bad window token is ignored.
     */
    private void showIsLikeModeAlert() {
        if (activity == null) return;
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setCancelable(false);
        alertDialog.setMessage(resources.getString(R.string.is_like_this_mode));
        alertDialog.setPositiveButton(resources.getString(R.string.yes), new AlertDialog.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which) {
                new SharedPreferencesIO(context).setLikeThisMode(true, activityMoedId);
                new AppAnalytics().sendCurrentAction(activity, context, "Tasmee.Deep", "Alert 'Like Tasmee Deep Mode'", "Yes");
                dialog.dismiss();
            }
        });
        alertDialog.setNegativeButton(resources.getString(R.string.no), new AlertDialog.OnClickListener()
        {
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
                    AlertDialog dialog = alertDialog.create();
                    if(dialog != null && !dialog.isShowing() && !activity.isFinishing()  )
                        try {
                            dialog.show();
                        } catch (WindowManager.BadTokenException e) {

                        }
                }
            });
        }
    }

    /**
     * Loads the page background, tokens and text from the assets, then shows the page.
     */
    private class QuranPageThread extends AsyncTask<String, Void, String> {

        /**
         * Loads one page off the UI thread. The progress dialog covers the load, and the page is
         * shown in onPostExecute from TempDataBase.
         */
        private ProgressDialog pDialog;
        private final Context mContext;

        public QuranPageThread(Context mContext) {
            this.mContext = mContext;
        }

        /**
         * If the dialog cannot be shown, the task cancels itself, so onPostExecute will not run.
         * The loading flag is set either way.
         */
        @Override
        public void onPreExecute() {
            Log.e("###DEEP", "-- onPreExecute QuranPageThread");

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
                this.cancel(true);
            } catch (Exception e) {
                this.cancel(true);
            }
            activity.isLoadingPage = true;
            super.onPreExecute();
        }

        /**
         * Parses the page id, loads the background, tokens and page text from the assets, and
         * ignores any text loading failure. The page index is updated only when both background
         * and tokens came back.
         */
        @Override
        protected String doInBackground(String... arg0) {
            Log.e("###DEEP", "-- doInBackground QuranPageThread"+"PageIndex: "+arg0[0]);
            Log.e("###DEEP", "-- doInBackground QuranPageThread Download Quran Page and Tokens Imgs");

            int pageIndex = Integer.parseInt("" + arg0[0]);

            AssetManager am = mContext.getAssets();
            Bitmap background = new LoadingBackground().setTempBackground(mContext, am, pageIndex);
            ArrayList<TokenBean> tokens = new LoadingTokens().setTmpTokens(mContext, am, pageIndex);

            try {
                new LoadingQuranText().loading(context, pageIndex);
            } catch (Exception e) {
            }
            if (background != null && tokens != null && tokens.size() > 0) {
                activity.cPageIndex = pageIndex;
            }
            return null;
        }

        /**
         * onPostExecute reads the tokens and background from TempDataBase, not from the locals
         * above. With tokens the page is shown; otherwise goToFirstPage restores a page. The
         * dialog is closed unless the activity is finishing.
         */
        @Override
        protected void onPostExecute(String result) {
            Log.e("###DEEP", "-- onPostExecute QuranPageThread");
            Log.e("###DEEP", "-- onPostExecute QuranPageThread Update Quran Page and Tokens UI");

            ArrayList<TokenBean> tokens = TempDataBase.getTokenBeans();
            Bitmap bitmap = TempDataBase.getBackground();

            if (tokens != null && tokens.size() > 0) {
                showPage(activity.cPageIndex, tokens, bitmap);
            } else {
                goToFirstPage();
            }

            if (mContext != null && pDialog != null && pDialog.isShowing()) {
                if (isFinishing() == false) pDialog.dismiss();
            }
        }

        /**
         * Called instead of onPostExecute when changePage cancels this load; it only closes the
         * dialog.
         */
        @Override
        protected void onCancelled() {
            if (mContext != null && pDialog != null && pDialog.isShowing()) {
                if (isFinishing() == false) pDialog.dismiss();
            }
            super.onCancelled();
        }

    }
}
