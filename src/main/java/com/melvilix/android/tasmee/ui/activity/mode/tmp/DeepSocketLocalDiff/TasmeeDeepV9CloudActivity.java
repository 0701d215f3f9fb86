/*
 * Runs a recitation-checking screen: it loads one Quran page as a background image plus word
 * images placed at fixed page coordinates, lets the user pick verses, and streams 16 kHz mono PCM
 * microphone audio over a Socket.IO connection whose recognized text is matched against the
 * expected words. onResume looks up a server on a worker thread and opens the socket. The mic
 * button goes through startDownloadHMM, startupRecognizer, startService and StartRecognizer, which
 * starts the transcription thread. Each "recognize" event then passes through findPronounce,
 * onPartialResult_V2 and fixPartialResult_V2, which update the shared verses state and recolor
 * words. State lives in many flags (isRecognizing, isPauseRecognizing, isForceStop, isMp3Plying,
 * isLoadingPage) that the main thread and several worker threads read and write, and forceStop
 * resets them. When the last expected word is reached, startRecognizerNextPage flips to the next
 * page, moves on to the next surah on the same page, or stops.
 */
package com.melvilix.android.tasmee.ui.activity.mode.tmp.DeepSocketLocalDiff;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.hardware.SensorEventListener;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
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
import com.android.eqra.fobeid.recognition.deep.util.ServerInfoResponse;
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
import io.socket.client.Socket;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import com.melvilix.android.tasmee.GOTO;
import android.app.FragmentTransaction;
import android.os.AsyncTask;
import android.os.Looper;
import com.android.eqra.fobeid.io.bean.JuzaaBean;
import com.android.eqra.fobeid.recognition.audio.SoundUtil;
import com.android.eqra.fobeid.ui.image.processing.ImageProcessing;
import com.android.eqra.fobeid.ui.image.tokens.ColorizeTokens;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.view.MotionEvent;
import androidx.core.view.GravityCompat;
import com.android.eqra.fobeid.ui.alert.ErrorAlert;
import com.android.eqra.fobeid.utility.JuzaaTranslate;
import com.android.eqra.fobeid.utility.SurahTranslate;
import com.android.eqra.fobeid.recognition.deep.util.SearchText;
import com.android.eqra.fobeid.ui.image.tokens.PrepareMosami3Popup;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import android.app.Activity;
import com.android.eqra.fobeid.utility.Diff;
import java.util.List;
import java.util.Set;
import android.content.ActivityNotFoundException;
import android.hardware.SensorEvent;
import android.net.Uri;
import com.android.eqra.fobeid.service.Facebook;
import com.android.eqra.fobeid.ui.image.tokens.ColorizeVerses;
import android.hardware.Sensor;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import com.android.eqra.fobeid.io.FileIO;
import com.android.eqra.fobeid.recognition.deep.util.SQLiteDictionary;
import com.android.eqra.fobeid.recognition.deep.util.ServerInfoWebService;
import io.socket.client.IO;
import io.socket.emitter.Emitter;
import java.io.ByteArrayOutputStream;
import java.net.URISyntaxException;
import org.json.JSONException;
import org.json.JSONObject;
import android.app.ProgressDialog;
import android.content.res.AssetManager;
import android.graphics.drawable.ColorDrawable;
import android.view.WindowManager;
import com.android.eqra.fobeid.ui.image.io.LoadingBackground;
import com.android.eqra.fobeid.ui.image.io.LoadingQuranText;
import com.android.eqra.fobeid.ui.image.io.LoadingTokens;

public class TasmeeDeepV9CloudActivity extends AppCompatActivity implements
		IndexFragment.OnStopTrackingNavigatePage,
		TouchScreenFilter.TouchScreenFilterListener,
		TouchTokenFilter.OnStopTrackingVersesTouch, MP3Player.MP3PlayerListener,
		SensorEventListener, RegisterAskAlert.RegisterAskAlertListener, UpgradeAskAlert.UpgradeAskAlertListener,
		ShareAskAlert.ShareAskAlertListener, PostAskAlert.PostAskAlertListener {

	/**
	 * Event names of the socket protocol; the listeners in UpdateServerInfo and the emits in
	 * transcribe spell these same strings out as literals.
	 */
	public static final String EVENT_RECOGNIZE = "recognize";
	public static final String EVENT_STREAM_DATA = "stream-data";
	public static final String EVENT_STREAM_END = "stream-end";
	public static final String EVENT_STREAM_RESET = "stream-reset";
	/**
	 * Recording time banked when the timer stops on a pause and added to the next timer's count,
	 * so the shown time carries on after a resume; StartRecognizer and StopRecognizer reset it to
	 * 0. Static, so one value is shared by every instance.
	 */
	private static long cOldRecordingTimerMillis;
	/**
	 * Cleared by startService at each start of recognition.
	 */
	static String cResult = "";

	/**
	 * Self reference set in onCreate; the many anonymous runnables and threads reach the
	 * activity's fields through it.
	 */
	private TasmeeDeepV9CloudActivity activity;
	/**
	 * Mode key passed to every SharedPreferencesIO page, surah, juzaa and bookmark call, so this
	 * screen keeps its own saved position apart from other modes.
	 */
	private int activityMoedId = SysConstants.ACTIVITY_TASMEE_DEEP_SOCKET_MODE_ID;
	/**
	 * Set in onCreate; static, so the values persist after this instance ends and a later instance
	 * overwrites them.
	 */
	private static Resources resources = null;
	/**
	 * Holds the application context, not the activity, so it is used for preferences, assets,
	 * toasts and colors but never for dialogs.
	 */
	private static Context context = null;
	private Bundle bundle;
	
	private String userId;
	/**
	 * Reread from preferences on every resume by reLoadValues; startService only writes it to the
	 * log.
	 */
	private String reciterId;
	/**
	 * Last answer from ServerInfoWebService; null, a null IP or port 0 counts as a failed lookup
	 * in UpdateServerInfo.
	 */
	private ServerInfoResponse cServerInfo;

	private UpgradeAskAlert upgradeAskAlert;
	private PostAskAlert postAskAlert;
	private ShareAskAlert shareAskAlert;
	
	/**
	 * True while the transcription thread should keep reading the microphone. Atomic because
	 * startListening uses compareAndSet so only one thread starts, while stopListening and the
	 * error path clear it from other threads.
	 */
	private AtomicBoolean isRecording = new AtomicBoolean(false);

	private boolean isDisableButton;
	/**
	 * Read from preferences in initialComponents and then set to false there, so shakeResultIndex
	 * and shakeResultLastItemIndex never play the knock sound.
	 */
	private boolean isKnocking;
	
	/**
	 * When true, finishing the last expected word continues on the next page or surah through
	 * startRecognizerNextPage; when false it calls forceStop.
	 */
	private boolean isAutoPageFlip;
	/**
	 * Also forced to false in initialComponents, which makes applayInitMp3 skip preparing a clip
	 * and applayPlayMp3 return at once.
	 */
	private boolean isReciterVoice;
	private boolean showVerse;

	/**
	 * Server lookups since the last onResume reset; UpdateServerInfo retries itself only while
	 * this is below 3.
	 */
	private int CountErrorSearchingPort;
	/**
	 * Main-thread handler, its pending task and the newest worker thread from findPronounce, kept
	 * so a fresh result can remove the pending task and interrupt the previous worker.
	 */
	private Handler M_handler;
	private Runnable M_runnable;
	private Thread M_thread;
	/**
	 * Monitor held by the fixPartialResult worker threads so results arriving close together
	 * update verses and the counters one at a time.
	 */
	private final Object partialResultLock = new Object();
	private TextView PartialResultText;
	private ImageView RecordingIcon;
	/**
	 * One-second ticker that drives the elapsed time label; StopTimeRecording cancels it.
	 */
	private CountDownTimer RecordingTimer;
	private TextView TimerText;
	private int actualAyahIndex;
	/**
	 * Surah met first on the loaded page (or the selected one when it is on the page) and the
	 * first and last ayah of it seen there; filled by showPage and copied into the current
	 * selection.
	 */
	private int autoAyahFromIndex;
	private int autoAyahToIndex;
	private int autoSurahIndex;
	private AppCompatImageButton bookmarkBtn;
	/**
	 * Current selection: surah and ayah range to recite. getVerses builds the expected words from
	 * these, so change them before resetDiffVariables runs.
	 */
	private int cAyahFromIndex;
	private int cAyahToIndex;
	private int cJuzaaIndex;
	private int cPageIndex;
	private int cSurahIndex;
	private Thread cThread;
	/**
	 * Word range of a search hit inside the selected ayah; nonzero values make showPage and
	 * colorizeSearchToknesList highlight those words.
	 */
	private int cTokenFromIndex;
	private int cTokenToIndex;
	/**
	 * Stalls (gaps over 2 s with no progress) counted for the current expected word; when it
	 * reaches shakeAllowCount the word is marked as an error and skipped.
	 */
	private int countFailLatestResultIndex;
	/**
	 * Repeated or empty results counted since the last progress; while below 3, an empty result is
	 * ignored without running the diff.
	 */
	private int countRepeatResult;
	private int countResult;
	private int countStop;
	/**
	 * Set to the starting ayah by startService and to the new range start when
	 * startRecognizerNextPage switches surah.
	 */
	private int currentAyahIndex;
	private TouchScreenFilter detector;
	private DrawerLayout drawerLayout;
	private int duration;
	/**
	 * First expected word not yet said, chosen by updatefirstErrorTokenResultBean; it is the word
	 * a stall marks and the word whose clip applayInitMp3 prepares.
	 */
	private TokenResultBean firstErrorTokenResultBean;
	private AppCompatImageView helpBtn;
	private RelativeLayout imageTokens;
	private IndexFragment indexFragment;
	private boolean isAutoConnect;
	private boolean isAutoStartup;
	/**
	 * Set by forceStop and cleared by StartRecognizer; callbacks, timers and worker threads check
	 * it to drop their work after a stop.
	 */
	private boolean isForceStop;
	/**
	 * Set by onInitialRecognizer; ErrorRecognizer does its full reset only while it is true, and
	 * showResultMsg loops while it stays true.
	 */
	private boolean isInitialRecognizer;
	private boolean isLastItem;
	/**
	 * True from QuranPageThread.onPreExecute until zoomInScale finishes; while true,
	 * isRunningService reports busy, and startRecognizerNextPage polls it to know the new page is
	 * ready.
	 */
	private boolean isLoadingPage;
	/**
	 * Makes showPage draw every word fully transparent after an automatic page flip, so words
	 * appear only as they are recited; showPage clears it afterwards.
	 */
	private boolean isNextPage;
	/**
	 * True while recognition is paused: transcribe keeps reading the microphone but sends nothing,
	 * the partial handlers drop results, and resumeService only acts when it is true.
	 */
	private boolean isPauseRecognizing;
	/**
	 * True from startService or StartRecognizer until a stop, error or timeout; results arriving
	 * while it is false are ignored by the fixPartialResult threads.
	 */
	private boolean isRecognizing;
	private boolean isSearchingPort;
	/**
	 * Cleared at many points; the only read is the empty check in onSensorChanged.
	 */
	private boolean isSensor;
	private boolean isLandscape;
	private AppCompatTextView juzaaLabelTasmeeNav;
	/**
	 * Ayah of the latest word tracked by the update methods; startupRecognizer starts recognition
	 * from this ayah, and startRecognizerNextPage compares it with the page's last ayah.
	 */
	private int latestAcceptedAyahFromIndex;
	/**
	 * Last expected word already said, chosen by updateLatestCorrectTokenResultBean;
	 * startRecognizerNextPage uses its surah and ayah to decide where to continue.
	 */
	private TokenResultBean latestCorrectTokenResultBean;
	/**
	 * Progress index into verses, taken from each diff result and bumped by one for each forced
	 * word; more than 3 at stop time offers the share prompt.
	 */
	private int latestResultIndex;
	private MP3Player mPlayer;
	private RelativeLayout mainLayoutQuranPage;
	private AppCompatTextView mainTitle;
	private AppCompatImageView menuBtn;
	private LinearLayoutCompat menuLayout;
	private RelativeLayout mianLayoutNavigationBarOne;
	private RelativeLayout mianLayoutNavigationBarThree;
	private RelativeLayout mianLayoutNavigationBarTwo;
	/**
	 * Second and third surahs found on the page, each with the first and last ayah seen;
	 * startRecognizerNextPage switches to them when the current surah ends on this page.
	 */
	private int nextAyahFromIndex;
	private int nextAyahToIndex;
	private int nextNAyahFromIndex;
	private int nextNAyahToIndex;
	private int nextNSurahIndex;
	private int nextSurahIndex;
	/**
	 * Time of the last result, start, pause, resume or clip end; the result threads measure the
	 * gap T from it and count a stall when T exceeds 2000 ms.
	 */
	private long oldTime;
	private AppCompatTextView pageLabelTasmeeNav;
	private AppCompatImageView playBtn;
	/**
	 * Consecutive empty recognition results; more than 3 in a row while running restart
	 * recognition through forceStop and startDownloadHMM.
	 */
	private int pocketErrorCount;
	/**
	 * Background bitmap of the current page; zoomInScale takes the page size from it and
	 * changeQuranBackground replaces it with a recolored copy.
	 */
	private Bitmap quranBackground;
	/**
	 * Text rows of the shown page from TempDataBase, filtered by page id in showPage; getVerses
	 * reads them to build the expected words.
	 */
	private ArrayList<QuranBean> quranBeans;
	private QuranPageThread quranPageThread;
	private AppCompatImageView resumeBtn;
	private int selectSurahIndex;
	/**
	 * Current Socket.IO connection, replaced on every server lookup; transcribe sends audio
	 * through it only while it reports connected.
	 */
	private Socket socket;
	private AppCompatImageView stopBtn;
	private AppCompatTextView surahLableTasmeeNav;
	/**
	 * Timer restarted by every result; if it runs out with no new result, the current expected
	 * word is forced as an error.
	 */
	private CountDownTimer timeOutNotResponding;
	private boolean timeOutNotRespondingRunning;
	/**
	 * Last values written by updateSharedPreferencesIOSurah; goToFirstPage falls back to them
	 * after a failed load.
	 */
	private int tmpJuzaaIndex;
	/**
	 * Value of latestResultIndex after the previous result; equality with the new value means the
	 * recitation did not advance.
	 */
	private int tmpLatestResultIndex;
	private int tmpPageIndex;
	private int tmpSurahIndex;
	/**
	 * Stamped at start and resume; the partial result callbacks only log the time since it.
	 */
	private long tmpTimeToSkipResult;
	/**
	 * One entry per word on the shown page, in the page's token order, pairing the token data with
	 * its view and colored bitmap; rebuilt by showPage.
	 */
	private ArrayList<TokenImageView> tokenImageViews;
	private ArrayList<TokenBean> tokensList;
	/**
	 * Recent result text lines, joined with newlines; once more than 10 results have been counted,
	 * each new result clears it first, so it then holds just the newest line.
	 */
	private String totalFinalResult;
	private int totalFinalResultCount;
	private TouchTokenFilter touchTokenFilter;
	private AppCompatImageButton tutorialBtnActionBar;
	/**
	 * Expected words of the selected range with their said and error marks; rebuilt by
	 * resetDiffVariables and replaced by each diff result.
	 */
	private TokenResultDiffBean verses;
	private WaitingDialog wDialog;
	private UserBean userBean = new UserBean();
	/**
	 * Stalls allowed before the expected word is forced; with 1, the first gap over 2 s without
	 * progress marks the word and moves on.
	 */
	private int shakeAllowCount = 1;
	int _errRecognizer = 0;
	/**
	 * Time of the latest "recognize" event from the server.
	 */
	long deepTimeMillis = 0L;

	/**
	 * Redraws the page when the user unlocks the device; registered in onResume only on the path
	 * where all permissions are granted.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
				refreshUI();
			}
		}
	};

	@Override
	protected void onStart() {
		Log.e("###DEEP", "-onStart");
		super.onStart();
	}

	@Override
	public void onBackPressed() {
		Log.e("###DEEP", "-onBackPressed");
		// Stops recognition, the microphone thread and the player before the activity is left.
		forceStop();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		Log.e("###DEEP", "-onDestroy");
		// Stops recognition and closes the socket before teardown; unregisterReceiver throws when
		// the receiver was never registered, as on the resume path with missing permissions, so
		// that exception is swallowed.
		forceStop();
		killSocket();
		try {
			if (mReceiver != null)
				unregisterReceiver(mReceiver);
		} catch (RuntimeException e) {
		}
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		Log.e("###DEEP", "-onStop");
		// Recognition never continues in the background: every stop of the activity ends the
		// session and resets its state.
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
		// Rebuilds the page for the new size or orientation, since zoomInScale computes its scale
		// from the current screen width and height.
		refreshUI();

	}

	// Keeps the base context's configuration, only the ui mode of the override is preserved
	@Override
	public void applyOverrideConfiguration(Configuration overrideConfiguration) {
		if (overrideConfiguration != null) {
			int uiMode = overrideConfiguration.uiMode;
			// setTo copies every field of the base configuration, so the override's uiMode is
			// saved first and written back after.
			overrideConfiguration.setTo(getBaseContext().getResources()
					.getConfiguration());
			overrideConfiguration.uiMode = uiMode;
		}
		super.applyOverrideConfiguration(overrideConfiguration);
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the base context with the last saved locale before any resource is read, so
		// strings and layout direction follow the app's language setting.
		super.attachBaseContext(new LocaleUI(newBase).UpdateConfigurationResources(newBase, new SharedPreferencesIO(newBase).getLatestLocale()));
		MultiDex.install(this);
	};
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		Log.e("###DEEP", "--onWindowFocusChanged");
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onResume() {
		Log.e("###DEEP", "-onResume");
		// Reapplies the saved locale and reloads fonts, texts and layout direction each resume, in
		// case the language changed while another screen was shown.
		new LocaleUI(context).UpdateConfigurationResources(context, new SharedPreferencesIO(context).getLatestLocale());
		new LocaleUI(context).UpdateTmps(context, resources);
		reLoadPage();
		// On API 23 and up, the receiver and the server lookup start only when every permission in
		// APP_FULL_PERMISSIONS is granted; otherwise one of three paths runs, chosen by flags set
		// in onRequestPermissionsResult.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			String[] deniedPermissions = new PermissionUtils().hasPermissions(activity, SysConstants.APP_FULL_PERMISSIONS);
			if (deniedPermissions != null && deniedPermissions.length > 0) {
				Log.e("###LOGO", "deniedPermissions: "+deniedPermissions.toString()+"");
				
				// A permission denied with "never ask again" sends the user to the settings once
				// through goToSettings; both flags are then cleared so the next resume asks
				// normally.
				if(isNeverAsk && !TextUtils.isEmpty(neverAskPermission)){
					isNeverAsk = false;
					goToSettingsAlert = new PermissionUtils().goToSettings(activity,goToSettingsAlert,neverAskPermission);
					neverAskPermission = "";
				} else if (isPermissionDenied) {
					isPermissionDenied = false;
				} else
					requestPermissions(deniedPermissions, 123);
				super.onResume();
			} else {
				super.onResume();
				registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
				// The lookup counter restarts here so UpdateServerInfo gets three tries again on
				// each resume.
				this.CountErrorSearchingPort = 0;
				// UpdateServerInfo does network I/O and recurses on failure, so it runs on a new
				// thread instead of the main thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						UpdateServerInfo();
					}
				}).start();
			}
		} else {
			super.onResume();
			registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
			this.CountErrorSearchingPort = 0;
			new Thread(new Runnable() {
				@Override
				public void run() {
					UpdateServerInfo();
				}
			}).start();
		}
	}
	/**
	 * Static, so the denial state survives the activity being recreated between the request and
	 * the next resume.
	 */
	private static boolean isNeverAsk = false;
	private static String neverAskPermission = "";
	private static boolean isPermissionDenied = false;
	private static AlertDialog goToSettingsAlert = null;

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Log.e("###LOGO", "--onRequestPermissionsResult requestCode: " + requestCode + "  permissions: " + permissions.toString()
				+ "  grantResults: " + grantResults.toString());
		// Remembers the first permission denied with "never ask again", the next resume sends the user to the settings
		if (Build.VERSION.SDK_INT >= 23 && !isNeverAsk && TextUtils.isEmpty(neverAskPermission)) {
			for (String permission : permissions) {
				// When a rationale may still be shown, the user can be asked again, so only the
				// denial is remembered, and the next resume skips one request.
				if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
					isPermissionDenied = true;
					Log.e("###LOGO", "denied::: " + permission);
				} else {
					// checkSelfPermission returns 0 for granted; no rationale together with not
					// granted is taken as "never ask again", and the loop stops at the first such
					// permission.
					if (ActivityCompat.checkSelfPermission(this, permission) != 0) {
						isNeverAsk = true;
						neverAskPermission = permission;
						Log.e("###LOGO", "set to never ask again::: " + permission);
						break;
					}
					Log.e("###LOGO", "allowed::: " + permission);
				}
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Order: the font first, then texts from preferences, then layout direction, since the texts
	 * are shown in the font just chosen.
	 */
	private void reLoadPage() {
		reLoadFont();
		reLoadValues();
		reLoadUI();
	}

	private void reLoadFont() {
		// RTL locales get the Arabic font and the others the English font for the title, juzaa and
		// surah labels.
		if (SysConstants.isRTLLocat(new SharedPreferencesIO(context).getLatestLocale()))
			mFont = Typeface.createFromAsset(getAssets(), SysConstants.FONT_ARABIC);
		else
			mFont = Typeface.createFromAsset(getAssets(), SysConstants.FONT_ENGLISH);

		mainTitle.setTypeface(mFont);
		// The page number always uses US digits and the English font, whatever the app locale.
		if(Build.VERSION.SDK_INT >= 17)
			pageLabelTasmeeNav.setTextLocale(Locale.US);
        pageLabelTasmeeNav.setTypeface(Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ENGLISH));
		juzaaLabelTasmeeNav.setTypeface(mFont);
		surahLableTasmeeNav.setTypeface(mFont);
	}

	private void reLoadValues() {
		// User info and reciter id are reread on every resume, since other screens may change
		// them; startDownloadHMM checks the user info before starting.
		activity.userBean = new SharedPreferencesIO(context).getUserInfo();
		activity.reciterId = new SharedPreferencesIO(context).getReciterId();

		if(mainTitle != null)
			mainTitle.setText(resources.getString(R.string.tasmee_deep));
	}

	@SuppressLint("RtlHardcoded")
	@TargetApi(17) private void reLoadUI() {
		// RTL locales mirror the drawer and the three bottom bars and swap the bookmark and
		// tutorial buttons to opposite sides of the title bar.
		if(SysConstants.isRTLLocat(new SharedPreferencesIO(context).getLatestLocale())) {
			if (Build.VERSION.SDK_INT >= 17)
				drawerLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
			if (Build.VERSION.SDK_INT >= 17)
				mianLayoutNavigationBarOne.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
			if (Build.VERSION.SDK_INT >= 17)
				mianLayoutNavigationBarTwo.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
			if (Build.VERSION.SDK_INT >= 17)
				mianLayoutNavigationBarThree.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
			((FrameLayout.LayoutParams) bookmarkBtn.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL|Gravity.LEFT;
			((FrameLayout.LayoutParams) tutorialBtnActionBar.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL|Gravity.RIGHT;
		} else {
			if (Build.VERSION.SDK_INT >= 17)
				drawerLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
			if (Build.VERSION.SDK_INT >= 17)
				mianLayoutNavigationBarOne.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
			if (Build.VERSION.SDK_INT >= 17)
				mianLayoutNavigationBarTwo.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
			if (Build.VERSION.SDK_INT >= 17)
				mianLayoutNavigationBarThree.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
			((FrameLayout.LayoutParams) bookmarkBtn.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL|Gravity.RIGHT;
			((FrameLayout.LayoutParams) tutorialBtnActionBar.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL|Gravity.LEFT;
		}

		// The recognized text stays right-aligned in both directions.
		PartialResultText.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
		TimerText.setGravity(Gravity.CENTER);
		
	}

	/**
	 * Posts to the drawer and then to the page layout, so the work runs on the main thread after
	 * the messages already queued there. It clears the page and its background, reapplies the
	 * locale, and then either restarts a page load or redraws the cached page from TempDataBase.
	 */
	private void refreshUI() {
		drawerLayout.post(new Runnable() {
			public void run() {
				activity.mainLayoutQuranPage.post(new Runnable() {
					public void run() {
						synchronized (this) {
							if (activity.mainLayoutQuranPage != null) {
								if(activity.mainLayoutQuranPage != null && activity.mainLayoutQuranPage.getChildCount() > 0)
									activity.mainLayoutQuranPage.removeAllViews();
								
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

									activity.mainLayoutQuranPage.setBackground(null);

								} else {

									activity.mainLayoutQuranPage.setBackgroundDrawable(null);

								}
								activity.mainLayoutQuranPage.invalidate();
							}
							new LocaleUI(context).UpdateConfigurationResources(context, new SharedPreferencesIO(context).getLatestLocale());
							new LocaleUI(context).UpdateTmps(context, resources);
							reLoadPage();
							
							// A load in progress is restarted through changePage; otherwise the
							// tokens and background cached in TempDataBase are redrawn by
							// reShowPage without reading the assets again.
							if(activity.isLoadingPage)
								changePage(activity.cPageIndex);
							else {
								ArrayList<TokenBean> tokenBeans = TempDataBase.getTokenBeans();
								Bitmap background = TempDataBase.getBackground();
								
								if(tokenBeans!=null && tokenBeans.size() >0)
									reShowPage(activity.cPageIndex, tokenBeans, background);
							}
						}}});
			}});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The thread policy is set before anything else runs in this activity.
		new ThreadPolicyAndVM().setThreadPolicyAndVM();

        Log.e("###DEEP", "-onCreate");
        super.onCreate(savedInstanceState);
		new AppScreen().fullScreen(this);
		setContentView(R.layout.activity_mode_tasmee);
		// Failures of the analytics SDK setup are swallowed so the screen still opens.
		try {
			FacebookSdk.setApplicationId(getString(R.string.facebook_app_id));
			FacebookSdk.sdkInitialize(this);
            AppEventsLogger.activateApp(getApplication());
            FacebookSdk.setAutoLogAppEventsEnabled(true);
		} catch(Exception e) {  	}
		// activity, context and resources must be set before initialComponents, which uses all
		// three.
		activity = this;
		context = getApplicationContext();
		resources = getResources();
		bundle = this.getIntent().getExtras();
		// Default font used by initialComponents; reLoadFont replaces it according to the locale
		// on each resume.
		mFont = Typeface.createFromAsset(getAssets(), SysConstants.FONT_ARABIC);

		new AppAnalytics().sendCurrentScreen(activity, context, "Tasmee.Deep.SCREEN");
		// The mushaf resolution choice is stored globally before the page is laid out.
		SysConstants.QURAN_SIZE = new SharedPreferencesIO(context).getHighResolutionMushaf();
		initialComponents();
		setActions();

	}

	private boolean isPrepareMp3Plying;
	private boolean isMp3Plying;
	private boolean isMp3Pause;
	private boolean isPausePlayer;
	private Typeface mFont;

    /**
     * Binds the views, builds the touch filters, player and dialogs, reads preferences and the
     * launch extras to choose the starting page, and finally starts loading it; changePage comes
     * last because the page code uses every view bound here.
     */
    private void initialComponents() {
        FrameLayout statusBarFrameLayout = (FrameLayout) findViewById(R.id.statusBarTasmeeActivity);
        if (Build.VERSION.SDK_INT < 16) {
            statusBarFrameLayout.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.gradient_upper_bar_brown));
        } else {
            statusBarFrameLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.gradient_upper_bar_brown));
        }


        mainTitle = (AppCompatTextView) findViewById(R.id.titleStatusBar2);

        bookmarkBtn = (AppCompatImageButton) findViewById(R.id.btn1StatusBar2);
        tutorialBtnActionBar = (AppCompatImageButton) findViewById(R.id.btn2StatusBar2);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayoutTasmeeActivity);
        mainLayoutQuranPage = (RelativeLayout) findViewById(R.id.mainLayoutQuranPageInclude);

        // The tutorial button is hidden on this screen.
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

        mianLayoutNavigationBarThree = (RelativeLayout) findViewById(R.id.navigationBarThreeTasmeeActivity);
        PartialResultText = (TextView) findViewById(R.id.PartialResultTextTasmeeNavigationBarInclude);
        TimerText = (TextView) findViewById(R.id.TimerTextTasmeeNavigationBarInclude);
        RecordingIcon = (ImageView) findViewById(R.id.RecordingIconTasmeeNavigationBarInclude);



        // Starts with the idle bar showing the mic button; showBarDownOne posts its changes, so
        // the views must already be bound.
        showBarDownOne();

        mainTitle.setTypeface(mFont);
        mainTitle.setText(resources.getString(R.string.tasmee_deep));


        if (Build.VERSION.SDK_INT >= 17) {
            pageLabelTasmeeNav.setTextLocale(Locale.US);
        }
        pageLabelTasmeeNav.setTypeface(Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ENGLISH));
        juzaaLabelTasmeeNav.setTypeface(mFont);
        surahLableTasmeeNav.setTypeface(mFont);
        // lock swipe for drawer navigation
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        bookmarkBtn.setImageResource(R.mipmap.ic_bookmark_green);
        initialNavigateFragment();

        // TouchScreenFilter reports swipes and taps back to this activity, and TouchTokenFilter
        // reports verse selections through onStopTrackingVersesTouch.
        detector = new TouchScreenFilter(this, this);
        touchTokenFilter = new TouchTokenFilter(activity);
        mPlayer = new MP3Player(activity);

        wDialog = new WaitingDialog(this, resources);
        upgradeAskAlert = new UpgradeAskAlert(this);
        shareAskAlert = new ShareAskAlert(activity);
        postAskAlert = new PostAskAlert(activity);
        // The help button stays hidden until StartRecognizer shows it.
        lightBulbBtnVisibility(false);
        // The saved knocking preference is read and then replaced with false on the next line.
        activity.isKnocking = new SharedPreferencesIO(context).isKnockingTasmee();
        activity.isKnocking = false;

        // The saved reciter voice preference is read and then replaced with false on the next
        // line.
        activity.isReciterVoice = new SharedPreferencesIO(context).isReciterVoiceTasmee();
        activity.isReciterVoice = false;

        activity.isAutoPageFlip = new SharedPreferencesIO(context).isAutoPageFlipTasmee();
        Log.e("###DEEP", "-Get SharedPreferencesIO_TMP");
        // The extras decide the starting position; a missing bundle, an unknown action type or an
        // unknown caller leads to GOTO().logo.
        if (bundle != null) {
            int activityNumber = bundle.getInt(SysConstants.EXTRA_ACTIVITY_NUMBER);
            int actionType = bundle.getInt(SysConstants.EXTRA_ACTION_TYPE);

            // Accepted callers are the mode list, registration, search and pocket offline mode
            // screens.
            if (activityNumber != SysConstants.ACTIVITY_MODE_ID && activityNumber != SysConstants.ACTIVITY_REGISTER_ID && activityNumber != SysConstants.ACTIVITY_SEARCH_MODE_ID && activityNumber!= SysConstants.ACTIVITY_TASMEE_POCKET_OFFLINE_MODE_ID) {
                new GOTO().logo(activity, context);
            }


            // Normal start: the last position saved for this mode.
            if (actionType == SysConstants.ACTION_MODE_NORMAL_TYPE) {
                activity.cPageIndex = new SharedPreferencesIO(context).getPageIndex(activity.activityMoedId);
                activity.cSurahIndex = new SharedPreferencesIO(context).getSurahIndex(activity.activityMoedId);
                activity.cJuzaaIndex = new SharedPreferencesIO(context).getJuzaaIndex(activity.activityMoedId);

            } else if (actionType == SysConstants.ACTION_MODE_BOOKMARK_TYPE) {
                // Bookmark start: the page, surah and juzaa saved by the bookmark button.
                activity.cPageIndex = new SharedPreferencesIO(context).getBookmarkPageIndex(activity.activityMoedId);
                activity.cSurahIndex = new SharedPreferencesIO(context).getBookmarkSurahIndex(activity.activityMoedId);
                activity.cJuzaaIndex = new SharedPreferencesIO(context).getBookmarkJuzaaIndex(activity.activityMoedId);

            } else if (actionType == SysConstants.ACTION_REGISTER_TYPE) {
                activity.cPageIndex = new SharedPreferencesIO(context).getPageIndex(activity.activityMoedId);
                activity.cSurahIndex = new SharedPreferencesIO(context).getSurahIndex(activity.activityMoedId);
                activity.cJuzaaIndex = new SharedPreferencesIO(context).getJuzaaIndex(activity.activityMoedId);

            } else if (actionType == SysConstants.ACTION_SEARCH_TYPE) {
                // Search start: the exact ayah and word range come from the extras. The mic stays
                // disabled until colorizeSearchToknesList enables it again, which is 2 s plus 6 s
                // after the page shows when a word range is set.
                playBtn.setEnabled(false); // disable button
                playBtn.setClickable(true);
                activity.cPageIndex = bundle.getInt(SysConstants.EXTRA_PAGE_INDEX);
                activity.cSurahIndex = bundle.getInt(SysConstants.EXTRA_SURAH_INDEX);
                activity.cAyahFromIndex = bundle.getInt(SysConstants.EXTRA_AYAH_FROM_INDEX);
                activity.cAyahToIndex = bundle.getInt(SysConstants.EXTRA_AYAH_TO_INDEX);
                activity.cTokenFromIndex = bundle.getInt(SysConstants.EXTRA_TOKEN_FROM_INDEX);
                activity.cTokenToIndex = bundle.getInt(SysConstants.EXTRA_TOKEN_TO_INDEX);


                toPrint("ACTION_SEARCH_TYPE");
            } else if (actionType == SysConstants.ACTION_CLOUD_TYPE) {
                // Cloud start: only the page is given; showPage then picks the first surah found
                // on it.
                activity.cPageIndex = bundle.getInt(SysConstants.EXTRA_PAGE_INDEX);

                toPrint("ACTION_CLOUD_TYPE");
            } else {

                new GOTO().logo(activity, context);
            }
        } else {

            new GOTO().logo(activity, context);
        }
        Log.e("###DEEP", "-Get pageIndex: " + cPageIndex + " surahIndex: " + cSurahIndex + " juzaaIndex: " + cJuzaaIndex);

        // The auto range is cleared so showPage derives it from the new page.
        activity.autoSurahIndex = activity.autoAyahFromIndex = activity.autoAyahToIndex = 0;

        // The labels stay blank until updateSharedPreferencesIOSurah fills them.
        pageLabelTasmeeNav.setText("");
        juzaaLabelTasmeeNav.setText("");
        surahLableTasmeeNav.setText("");
        updateNavigateFragmentIndex(activity.cPageIndex, activity.cSurahIndex, activity.cJuzaaIndex);

        changePage(activity.cPageIndex);


    }

    /**
     * Wires the buttons. The menu, page, juzaa and surah views all open the index drawer, but only
     * while isRunningService reports idle.
     */
    private void setActions() {
        bookmarkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Needs a known page, juzaa and surah. On the bookmarked page the tap clears the
                // bookmark by saving zeros; otherwise it saves this page. A white icon marks a
                // bookmarked page and green an unbookmarked one.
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

                        // send for Analytics
                        new AppAnalytics().sendCurrentAction(activity, context,
                                "Tasmee.Deep",
                                "Btn 'Bookmark'",
                                "page: " + activity.cPageIndex + " surah: " + activity.cSurahIndex
                        );
                    }
                }
            }
        });

        menuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isRunningService() == false) {
                    drawerMenu();
                }
            }
        });

        menuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isRunningService() == false) {
                    drawerMenu();
                }
            }
        });

        pageLabelTasmeeNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isRunningService() == false) {
                    drawerMenu();
                }
            }
        });

        juzaaLabelTasmeeNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isRunningService() == false) {
                    drawerMenu();
                }
            }
        });

        surahLableTasmeeNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isRunningService() == false) {
                    drawerMenu();
                }
            }
        });


        // While idle, the tap resets the error count, runs forceStop to clear any leftover state,
        // and starts through startDownloadHMM. While busy, it stops and disables the button for 3
        // s, so taps during that time are ignored.
        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Log.e("@playBtn", "setOnClickListener");
                Log.e("@setOnClickListener", "Play & stop  isForceStop: " + isForceStop +
                        "   isRecognizing: " + isRecognizing +
                        "  isMp3Plying: " + isMp3Plying +
                        "  isPauseRecognizing: " + isPauseRecognizing);
                if (!isRunningService()) {

                    // forceStop sets isForceStop to true again; StartRecognizer clears it when
                    // recognition starts.
                    activity.isForceStop = false;
                    activity._errRecognizer = 0;
                    forceStop();

                    startDownloadHMM();

                } else {
                    playBtn.setEnabled(false);
                    playBtn.setClickable(false);
                    forceStop();
                    // re-enable the play button after 3 seconds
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
            public void onClick(final View view) {
                Log.e("@stopBtn", "setOnClickListener");
                playBtn.setEnabled(false);
                playBtn.setClickable(false);
                // More than 3 counted words offers the share prompt, unless the user chose not to
                // see it again.
                if (activity.latestResultIndex > 3) {
                    if (new SharedPreferencesIO(context).isDoNotShowPostFacebook() == false) {
                        postAskAlert.show(activity, resources, resources.getString(R.string.share_with_friends), true);
                    }
                }

                forceStop();

                // re-enable the play button after 3 seconds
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
            public void onClick(final View view) {
                // The checks go from the player to the recognizer: pause a playing clip together
                // with recognition, resume a paused clip, resume paused recognition, or else pause
                // recognition. The pause icon means recognition is running.
                if (activity.mPlayer != null && activity.isMp3Plying == true && activity.isMp3Pause == false) {
                    activity.mPlayer.pause();
                    resumeBtnSetIcon(false);
                    pauseService();
                } else if (activity.mPlayer != null && activity.isMp3Pause == true) {
                    activity.mPlayer.resume();
                    resumeBtnSetIcon(true);
                } else if (activity.isPauseRecognizing == true) {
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
            public void onClick(final View view) {
                Log.e("@", "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF");

                // Forces the current expected word to be counted as missed and moves past it, as a
                // stall would.
                forceRedToken();
            }
        });

    }

    /**
     * Busy means a page is loading, recognition is running or paused, or a clip is playing; menus
     * and swipes are blocked while busy.
     */
    public boolean isRunningService() {

        if (activity.isLoadingPage == true ||
                activity.isRecognizing == true ||
                activity.isMp3Plying == true ||
                activity.isPauseRecognizing == true) {

            return true;
        } else {
            return false;
        }
    }

    /**
     * Posted to the page layout, since callers include worker threads. The text size is enlarged
     * by casting the toast's default view to a LinearLayout whose first child is the TextView;
     * when the view is null or shaped differently, the exception is caught and the toast shows
     * unstyled.
     */
    public void showMsg(final String msg, final boolean isLongDuration) {
        mainLayoutQuranPage.post(new Runnable() {
            public void run() {
                int duration = isLongDuration == true ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
                Toast toast = Toast.makeText(context, msg, duration);


                toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                try {
                    LinearLayout linearLayout = (LinearLayout) toast.getView();

                    View child = linearLayout.getChildAt(0);

                    float textSize = context.getResources().getDimension(R.dimen.xlarge_font_size);

                    TextView messageTextView = (TextView) child;
                    messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);


                } catch (OutOfMemoryError | Exception ignored) {


                }

                toast.show();
            }
        });


    }

    /** Red Msg */
    public void showRedMsg(final String msg) {

        // Same as showMsg with red text; gravity 1 is Gravity.CENTER_HORIZONTAL.
        mainLayoutQuranPage.post(new Runnable() {

            @Override
            public void run() {

                Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
                toast.setGravity(1, 0, 0);
                try {
                    LinearLayout layout = (LinearLayout) toast.getView();
                    TextView v = (TextView) layout.getChildAt(0);
                    v.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.xlarge_font_size));
                    v.setTextColor(resources.getColor(R.color.red));
                }
                catch (OutOfMemoryError oEx){}
                catch (Exception ex){}
                toast.show();
            }
        });
    }

    public void showResultMsg() {
        // Starts a thread that, while isInitialRecognizer stays true, sets the toast text to
        // totalFinalResult and shows it again every second. The thread holds the activity's
        // monitor for the whole loop, and Looper.loop keeps it alive after the loop ends.
        mainLayoutQuranPage.post(new Runnable() {

            @Override
            public void run() {
                final Toast toast = Toast.makeText(context, activity.totalFinalResult, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                try {
                    LinearLayout layout = (LinearLayout) toast.getView();
                    TextView v = (TextView) layout.getChildAt(0);
                    v.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.xlarge_font_size));
                    v.setTextColor(resources.getColor(R.color.black));
                    layout.setBackgroundColor(resources.getColor(R.color.transparent));
                    Thread t = new Thread(){
                        public void run(){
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
                }
                catch (OutOfMemoryError oEx){}
                catch (Exception ex){}

            }
        });
    }
    /**
     * Toggles the index drawer; the drawer cannot be swiped open because initialComponents locks
     * it closed.
     */
    private void drawerMenu(){
        new AppAnalytics().sendCurrentAction(activity, context, "Tasmee.Deep", "Btn 'Fahres'");
        if (drawerLayout.isDrawerOpen(Gravity.START))
            drawerLayout.closeDrawer(Gravity.START);
        else
            drawerLayout.openDrawer(Gravity.START);
    }

    /**
     * Adds the index fragment that lets the user pick a page, surah or juzaa; its choices come
     * back through onStopTrackingNavigatePage.
     */
    private void initialNavigateFragment(){
            getSupportFragmentManager();
            FragmentTransaction fTransaction = getFragmentManager().beginTransaction();
            indexFragment = new IndexFragment();
            indexFragment.setActivity(activity.activityMoedId, this);
            fTransaction.add(R.id.mainLayoutIndexFragment, indexFragment);
            fTransaction.commit();



    }

    /**
     * The fragment may not exist yet when the first page is saved, hence the null check.
     */
    private void updateNavigateFragmentIndex(int pageIndex, int surahIndex, int juzaaIndex){
        if (indexFragment != null){
            indexFragment.updateIndex(pageIndex, surahIndex, juzaaIndex);
        }
    }

    @Override
    public void onStopTrackingNavigatePage(int pageIndex, int surahIndex, int juzaaIndex) {
        Log.e("###DEEP", "--onStopTrackingNavigatePage >> pageIndex: "+pageIndex+" surahIndex: "+surahIndex+" juzaaIndex: "+juzaaIndex);

        if (drawerLayout.isDrawerOpen(Gravity.START))
            drawerLayout.closeDrawer(Gravity.START);

        if (activity.cPageIndex == pageIndex && activity.cSurahIndex == surahIndex)
            return;

        activity.cPageIndex = pageIndex;
        activity.cSurahIndex = surahIndex;
        activity.cJuzaaIndex = juzaaIndex;

        // auto set empty
        activity.cAyahFromIndex = 0;
        // The ayah, word and auto ranges are cleared so showPage derives them from the new page.
        activity.cAyahToIndex = 0;

        activity.cTokenFromIndex = 0;
        activity.cTokenToIndex = 0;

        activity.autoSurahIndex = 0;
        activity.autoAyahFromIndex = 0;
        activity.autoAyahToIndex = 0;


        updateSharedPreferencesIOSurah(pageIndex, surahIndex, juzaaIndex);


        /** Change Page */
        changePage(activity.cPageIndex);


    }




    /**
     * Cancels a load still in flight, so a late result cannot replace the newer page, then loads
     * the page with executeOnExecutor on the thread pool instead of the serial default that
     * execute uses on newer platforms.
     */
    private void changePage(int pageIndex) {

        Log.e("###DEEP", "-changePage pageIndex:"+pageIndex);
        if (quranPageThread != null) quranPageThread.cancel(true);
        Integer.parseInt(getResources().getString(R.string.default_server_port));
        quranPageThread = new QuranPageThread(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            quranPageThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    ""+pageIndex);
        } else {
            quranPageThread.execute(""+pageIndex);
        }
    }

    /**
     * Runs on the main thread. It builds one image view per word at its page position inside a new
     * RelativeLayout, and in the same pass finds the surahs on the page: the first becomes the
     * auto range (the selected surah when it is on the page), and the next two become next and
     * nextN, each with the first and last ayah seen in list order.
     */
    private void showPage(final int pageIndex, final ArrayList<TokenBean> tokens, final Bitmap background) {


        mainLayoutQuranPage.post(new Runnable() {

            @Override
            public void run() {

                synchronized (this) {

                    // The derived ranges are cleared before the loop, because each one is filled
                    // only while still 0.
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
                    // The page layout goes back to wrap_content; zoomInScale sets the real size
                    // afterwards.
                    mainLayoutQuranPage.getLayoutParams().width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    mainLayoutQuranPage.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        mainLayoutQuranPage.setBackground(null);
                    } else {
                        //noinspection deprecation
                        mainLayoutQuranPage.setBackgroundDrawable(null);
                    }
                    mainLayoutQuranPage.invalidate();

                    // Touch tracking is off while the views are replaced; trackingTokens near the
                    // end turns it back on.
                    touchTokenFilter.setTracking(false);

                    ImageProcessing imgProc = new ImageProcessing();
                    SoundUtil soundUtil = new SoundUtil();
                    soundUtil.pageFlip(context);

                    RelativeLayout tokensLayout = new RelativeLayout(activity);

                    activity.tokenImageViews = new ArrayList<TokenImageView>();
                    for (int i = 0; i < tokens.size(); i++) {
                        TokenBean tokenBean = tokens.get(i);
                        Bitmap tokenBmp = imgProc.toImage(tokenBean.getImageData());
                        Bitmap coloredTokenBmp = new ColorizeTokens().bitmapBlack(tokenBmp);
                        // A search hit is a word in the selected surah whose ayah equals either
                        // end of the selected ayah range and whose token index lies in the word
                        // range; e.g. surah 2, ayahs 5 to 5 and words 3 to 6 mark words 3 to 6 of
                        // 2:5.
                        if (tokenBean.getSurahIndex() == activity.cSurahIndex
                                && (tokenBean.getAyahIndex() == activity.cAyahFromIndex || tokenBean.getAyahIndex() == activity.cAyahToIndex)
                                && (activity.cTokenFromIndex <= tokenBean.getTokenIndex() && tokenBean.getTokenIndex() <= activity.cTokenToIndex))
                            tokenBean.setSearchToken(true);
                        AppCompatImageView tempImgView = new AppCompatImageView(activity);
                        // The tag is "surah_ayah_token", e.g. "2_5_3".
                        tempImgView.setTag(tokenBean.getSurahIndex()+"_"+tokenBean.getAyahIndex()+"_"+tokenBean.getTokenIndex());

                        // A first word placed lower than 100 px gets an empty view of its size at
                        // the top edge, which extends the layout's content up to the page top.
                        if (i == 0 && tokenBean.getTop() > 100){
                            fixPositionTopToken(coloredTokenBmp, tokensLayout, activity.cPageIndex);
                        }

                        tempImgView.setImageBitmap(coloredTokenBmp);
                        // After an automatic flip the words start fully transparent and are
                        // revealed as they are recited; otherwise they show at 0.99.
                        if (activity.isNextPage) tempImgView.setAlpha(0.0f);
                        else tempImgView.setAlpha(0.99f);

                        RelativeLayout.LayoutParams relLayOutParam = new RelativeLayout.LayoutParams(coloredTokenBmp.getWidth(),
                                coloredTokenBmp.getHeight());
                        relLayOutParam.leftMargin = tokenBean.getLeft();
                        relLayOutParam.topMargin = tokenBean.getTop();

                        tokensLayout.addView(tempImgView, relLayOutParam);

                        // Picks the auto surah from the first word of the selected surah, or from
                        // the very first word when nothing is selected; e.g. no selection and a
                        // first word 2:142 give auto surah 2 with ayahs 142 to 142.
                        if ((activity.cSurahIndex != 0 && activity.cSurahIndex == tokenBean.getSurahIndex() && activity.autoSurahIndex == 0) ||
                                (activity.cSurahIndex == 0 && activity.autoSurahIndex == 0) ) {
                            activity.cSurahIndex = tokenBean.getSurahIndex();
                            activity.autoSurahIndex = tokenBean.getSurahIndex();
                            activity.autoAyahFromIndex = tokenBean.getAyahIndex();
                            activity.autoAyahToIndex = tokenBean.getAyahIndex();
                        }
                        // Each later word of the auto surah pushes the range end, so it ends at
                        // the last ayah of that surah on the page.
                        if (activity.autoSurahIndex != 0 && activity.autoSurahIndex == tokenBean.getSurahIndex()){
                            activity.autoAyahToIndex = tokenBean.getAyahIndex();
                        }

                        // The first word from another surah starts the next range; e.g. words
                        // 2:280 to 2:286 followed by 3:1 to 3:5 give auto surah 2 (280 to 286) and
                        // next surah 3 (1 to 5).
                        if (autoSurahIndex != 0 && nextSurahIndex == 0 && autoSurahIndex != tokenBean.getSurahIndex()){
                            nextSurahIndex = tokenBean.getSurahIndex();
                            nextAyahFromIndex = tokenBean.getAyahIndex();
                            nextAyahToIndex = tokenBean.getAyahIndex();
                        }
                        if (autoSurahIndex != 0 && nextSurahIndex != 0 && nextSurahIndex == tokenBean.getSurahIndex()){
                            nextAyahToIndex = tokenBean.getAyahIndex();
                        }
                        if (autoSurahIndex != 0 && nextSurahIndex != 0
                                && autoSurahIndex != tokenBean.getSurahIndex() && nextSurahIndex != tokenBean.getSurahIndex()
                                && nextNSurahIndex == 0){
                            // A third surah on the page fills the nextN range in the same way.
                            nextNSurahIndex = tokenBean.getSurahIndex();
                            nextNAyahFromIndex = tokenBean.getAyahIndex();
                            nextNAyahToIndex = tokenBean.getAyahIndex();
                        }
                        if (autoSurahIndex != 0 && nextSurahIndex != 0  && nextNSurahIndex != 0 &&  nextNSurahIndex == tokenBean.getSurahIndex()){
                            nextNAyahToIndex = tokenBean.getAyahIndex();
                        }


                        // A last word above 530 px (size "570") or 710 px (size "750") gets an
                        // empty view below it, so the layout's content reaches the page bottom.
                        if (tokens.size()-1 == i && ((SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && tokenBean.getTop() < 530)
                                || (SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && tokenBean.getTop() < 710))) {
                            fixPositionButtomToken(coloredTokenBmp, tokensLayout, activity.cPageIndex, tokenBean);
                        }
                        TokenImageView tokenImageView = new TokenImageView();
                        tokenImageView.setBitmap(coloredTokenBmp);
                        tokenImageView.setImageView(tempImgView);
                        tokenImageView.setTokenBean(tokenBean);
                        activity.tokenImageViews.add(tokenImageView);
                    }
                    // The transparency for an automatic flip applies to this one page only.
                    activity.isNextPage = false;
                    activity.quranBackground = background;

                    activity.imageTokens = tokensLayout;


                    activity.cPageIndex = pageIndex;
                    // zoomInScale posts its work, so it runs after this runnable has set the
                    // fields below.
                    zoomInScale();

                    // The selection becomes the auto range: the first surah found and its first to
                    // last ayah on the page.
                    activity.cSurahIndex = activity.autoSurahIndex;

                    activity.cAyahFromIndex = activity.autoAyahFromIndex;
                    activity.cAyahToIndex = activity.autoAyahToIndex;
                    activity.latestAcceptedAyahFromIndex = activity.cAyahFromIndex;

                    activity.selectSurahIndex = 0;



                    // The icon shows whether this page is the bookmarked one.
                    int savedPageIndex = new SharedPreferencesIO(context).getBookmarkPageIndex(activity.activityMoedId);
                    if (cPageIndex == savedPageIndex)
                        bookmarkBtn.setImageResource(R.mipmap.ic_bookmark_white);
                    else
                        bookmarkBtn.setImageResource(R.mipmap.ic_bookmark_green);

                    /** Juzaa Index */
                    if (activity.cJuzaaIndex == 0){
                        // An unknown juzaa is found from the page range of each juzaa, start and
                        // end included; when ranges overlap, the last match wins.
                        for (JuzaaBean juzaaBean : TempDataBase.getJuzaaBeans()){
                            if (activity.cPageIndex >= juzaaBean.getStartIndex() && activity.cPageIndex <= juzaaBean.getEndIndex())
                                activity.cJuzaaIndex = Integer.parseInt(juzaaBean.getJuzaaNumber()+"");
                        }
                    }
                    // Only this page's rows are kept, since getVerses builds the expected words
                    // from them.
                    activity.quranBeans = new ArrayList<QuranBean>();
                    if (TempDataBase.getQuranBeans() != null && TempDataBase.getQuranBeans().size() > 0){
                        for (QuranBean quranBean : TempDataBase.getQuranBeans()){
                            if (quranBean.getPageId() == pageIndex){
                                quranBeans.add(quranBean);
                            }
                        }
                    }

                    updateSharedPreferencesIOSurah(activity.cPageIndex, activity.cSurahIndex, activity.cJuzaaIndex);

                    // Verse touch selection works again once the new views are in place.
                    touchTokenFilter.trackingTokens(activity, context, activity.tokenImageViews, true);
                    toPrint("0000.ShowPageDONE");

                    // The highlight needs the search word range, which is still set;
                    // resetDiffVariables then rebuilds verses for the new selection.
                    colorizeSearchToknesList();
                    resetDiffVariables();
                }
            }
        });
    }

    /**
     * Swaps one page color for another according to the white background setting and draws the
     * result as the page background; the recolored bitmap replaces quranBackground, so later calls
     * start from it.
     */
    private void changeQuranBackground() {
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                SharedPreferencesIO io = new SharedPreferencesIO(context);
                if (io.isQuranBackgroundWhiteApp()) {
                    activity.quranBackground = new ImageProcessing().changeColor(activity.quranBackground,
                            ContextCompat.getColor(context, R.color.quran_background),
                            ContextCompat.getColor(context, R.color.white));
                } else {
                    activity.quranBackground = new ImageProcessing().changeColor(activity.quranBackground,
                            ContextCompat.getColor(context, R.color.white),
                            ContextCompat.getColor(context, R.color.quran_background));
                }

                BitmapDrawable ob =
                        new BitmapDrawable(getResources(), activity.quranBackground);
                if (Build.VERSION.SDK_INT >= 16) {
                    mainLayoutQuranPage.setBackground(ob);
                } else {
                    mainLayoutQuranPage.setBackgroundDrawable(new BitmapDrawable(resources, activity.quranBackground));
                }
            }
        });
    }

    /**
     * Adds an empty view at the last word's left position, pushed down by a fixed offset: 175 or
     * 50 for size "570", 230 or 62 for "750", the larger on pages 1 and 2 and 0 for other sizes.
     * E.g. size "570", page 10, last word top 400 gives a view at top 450.
     */
    private void fixPositionButtomToken(Bitmap bitmap, RelativeLayout layout, int i, TokenBean tokenBean) {
        AppCompatImageView itemImgView = new AppCompatImageView(context);
        RelativeLayout.LayoutParams imageParams = null;
        int marginUpperFix = 0;
        if (SysConstants.get_CURRENT_QURAN_SIZE().equals("570")) {
            if(i == 1 || i == 2){
                marginUpperFix = 175;
            }else{
                marginUpperFix = 50;
            }
        }
        if (SysConstants.get_CURRENT_QURAN_SIZE().equals("750")) {
            if(i == 1 || i == 2){
                marginUpperFix = 230;
            }else{
                marginUpperFix = 62;
            }
        }

        imageParams = new
                RelativeLayout.LayoutParams(
                bitmap.getWidth(),
                bitmap.getHeight());
        imageParams.leftMargin = tokenBean.getLeft();
        imageParams.topMargin = tokenBean.getTop()+marginUpperFix;
        layout.addView(itemImgView, imageParams);
    }

    /**
     * Adds an empty view at the top edge with the bitmap's size; its left margin is 330 or 350 for
     * size "570" and 430 or 465 for "750" on pages 1 and 2 respectively, and 0 on every other
     * page.
     */
    private void fixPositionTopToken(Bitmap bitmap, RelativeLayout layout, int i) {
        int marginLeft = 0;
        int marginEndFix = 0;
        if (SysConstants.get_CURRENT_QURAN_SIZE().equals("570")) {
            if(i == 1){
                marginEndFix = 330;
            }
        }
        if (SysConstants.get_CURRENT_QURAN_SIZE().equals("570")) {
            if(i == 2){
                marginEndFix = 350;
            }
        }
        if (SysConstants.get_CURRENT_QURAN_SIZE().equals("750")) {
            if(i == 1){
                marginEndFix = 430;
            }
        }
        if (SysConstants.get_CURRENT_QURAN_SIZE().equals("750")) {
            if(i == 2){
                marginEndFix = 465;
            }
        }
        marginLeft = marginEndFix;

        AppCompatImageView itemImgView = new AppCompatImageView(context);
        RelativeLayout.LayoutParams imageParams = new
                RelativeLayout.LayoutParams(
                bitmap.getWidth(),
                bitmap.getHeight());
        imageParams.leftMargin = marginLeft;
        imageParams.topMargin = 0;
        layout.addView(itemImgView, imageParams);
    }

    /**
     * Posted twice so it runs after the page layout is queued. It scales the word layer to fill
     * the screen width and the height left after the status bar and bottom bar, sizes the layouts
     * to match, and at the end enables the word views and clears isLoadingPage.
     */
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

                            FrameLayout statusBarTasmeeActivity = findViewById(R.id.statusBarTasmeeActivity);
                            RelativeLayout navigationBarTasmeeActivity = findViewById(R.id.navigationBarTasmeeActivity);

                            Log.e("###DEEP", "statusBarTasmeeActivity.getHeight: " + statusBarTasmeeActivity.getHeight());
                            Log.e("###DEEP", "navigationBarTasmeeActivity.getHeight: " + navigationBarTasmeeActivity.getHeight());

                            drawerLayout.requestLayout();
                            mainLayoutQuranPage.requestLayout();
                            imageTokens.requestLayout();

                            double statusBarNavigationBarHeight = statusBarTasmeeActivity.getHeight() + navigationBarTasmeeActivity.getHeight();
                            double screenWidth = drawerLayout.getWidth();
                            double screenHeight = drawerLayout.getHeight();
                            // A background bitmap with zero width or height falls back to fixed
                            // sizes, so the scales below never divide by zero.
                            double imageDisplayWidth = activity.quranBackground.getWidth() == 0 ? SysConstants.FIX_QURAN_BACKGROUND_WIDTH() : activity.quranBackground.getWidth();
                            double imageDisplayHeight = activity.quranBackground.getHeight() == 0 ? SysConstants.FIX_QURAN_BACKGROUND_HEIGHT() : activity.quranBackground.getHeight();

                            int paddingHeight = 0;

                            // In landscape the height becomes the image height fitted to the
                            // screen width; e.g. 1920x1080 with a 570x900 image gives 1920*900/570
                            // = 3031.6, so the page is taller than the screen. paddingHeight is
                            // only logged.
                            if(screenWidth > screenHeight){
                                activity.isLandscape = true;
                                double fittedScreenHeight = (screenWidth * imageDisplayHeight) / imageDisplayWidth;
                                paddingHeight = (int) (fittedScreenHeight - screenHeight) / 2;
                                screenHeight = fittedScreenHeight;

                            }else{
                                activity.isLandscape = false;
                                paddingHeight = 0;
                            }

                            screenHeight = screenHeight - statusBarNavigationBarHeight;

                            Log.e("###DEEP", "**********************************************************");
                            Log.e("###DEEP", "screenWidth: " + screenWidth);
                            Log.e("###DEEP", "screenHeight: " + screenHeight);
                            Log.e("###DEEP", "paddingHeight: " + paddingHeight);
                            Log.e("###DEEP", "imageDisplayWidth: " + imageDisplayWidth);
                            Log.e("###DEEP", "imageDisplayHeight: " + imageDisplayHeight);

                            // The scales map the image onto the available area, so the new sizes
                            // equal it; e.g. a 1080x1920 portrait screen with 350 px of bars and a
                            // 570x900 image gives scaleX 1.895, scaleY 1570/900 = 1.744, and sizes
                            // 1080 by 1570.
                            float scaleX = (float) screenWidth / (float) imageDisplayWidth;
                            float scaleY = (float) screenHeight / (float) imageDisplayHeight;
                            float newImageDisplayWidth = (float) imageDisplayWidth * scaleX;
                            float newImageDisplayHeight = (float) imageDisplayHeight * scaleY;

                            Log.e("###DEEP", "newImageDisplayWidth: " + newImageDisplayWidth);
                            Log.e("###DEEP", "newImageDisplayHeight: " + newImageDisplayHeight);
                            Log.e("###DEEP", "scaleX "+scaleX + "=== "+ newImageDisplayWidth);
                            Log.e("###DEEP", "scaleY "+scaleY + "=== "+ newImageDisplayHeight);

                            // setScaleX and setScaleY scale around the view's pivot, which
                            // defaults to its center, so the layout is centered in the page layout
                            // below.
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

                            // Only for size "750" when the page shrinks: widen by a tenth of the
                            // screen width and shift left by a quarter of that, e.g. a 720 px
                            // screen adds 72 px and moves 18 px left.
                            if (scaleX < 1 && SysConstants.get_CURRENT_QURAN_SIZE().equals("750")) {
                                imageTokensParams.width = (int) (imageTokensParams.width + (screenWidth / 10));
                                imageTokensParams.leftMargin = (int) (imageTokensParams.leftMargin - ((screenWidth / 10) / 4.0));
                            }
                            // For size "750" when shrinking vertically: height grows by 1.25 x
                            // screenHeight x (1 - scaleY) and both vertical margins drop by
                            // screenHeight x (1 - scaleY) / 1.45, e.g. 1000 and 0.8 give +250 and
                            // -137.
                            if (scaleY < 1 && SysConstants.get_CURRENT_QURAN_SIZE().equals("750")) {
                                imageTokensParams.height = (int) (imageTokensParams.height + ((screenHeight * (1 - scaleY) * (1.25)) / 1));
                                imageTokensParams.topMargin = (int) (imageTokensParams.topMargin - ((screenHeight * (1 - scaleY)) / 1.45));
                                imageTokensParams.bottomMargin = (int) (imageTokensParams.bottomMargin - ((screenHeight * (1 - scaleY)) / 1.45));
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

                            // The page stays hidden from the start of this runnable until here, so
                            // the resize steps are not drawn.
                            activity.mainLayoutQuranPage.setVisibility(View.VISIBLE);

                            imageTokens.invalidate();
                            mainLayoutQuranPage.invalidate();
                            imageTokens.requestLayout();
                            mainLayoutQuranPage.requestLayout();

                            Log.e("###DEEP", "imageTokens params: (" + imageTokensParams.leftMargin + "," + imageTokensParams.topMargin + "," + imageTokensParams.rightMargin + "," + imageTokensParams.bottomMargin + ")");

                            // Ending the load here unlocks swipes and menus and ends the wait loop
                            // in startRecognizerNextPage.
                            setEnableImageViews(true);

                            activity.isLoadingPage = false;

                            return;
                        }
                    }
                });
            }
        });
    }

    private void colorizeSearchToknesList() {
        // Only when a search word range is set: after 2 s the hit words get the sienna effect, and
        // 6 s after that the mic button is enabled again.
        if (activity.cTokenFromIndex != 0 && activity.cTokenToIndex != 0 && activity.tokenImageViews != null && !activity.tokenImageViews.isEmpty()) {
            mainLayoutQuranPage.postDelayed(new Runnable() {
                @Override
                public void run() {
                    for (TokenImageView timg : activity.tokenImageViews) {
                        if (timg.getTokenBean().isSearchToken()) {
                            new ColorizeTokens().bitmapSiennaEffect(timg);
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

    /**
     * Redraws the cached page without reloading. It reuses the existing word views, keeping their
     * current colors, in a new layout; the old layout is emptied first because a view can have
     * only one parent and addView would otherwise throw.
     */
    private void reShowPage(int i, final ArrayList<TokenBean> tks, Bitmap qb) {

        mainLayoutQuranPage.post(new Runnable() {
            @Override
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

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        mainLayoutQuranPage.setBackground(null);
                    } else {
                        mainLayoutQuranPage.setBackgroundDrawable(null);
                    }

                    mainLayoutQuranPage.invalidate();

                    ImageProcessing ip = new ImageProcessing();
                    TokenImageView timg;
                    RelativeLayout tImageRelativeLayout = new RelativeLayout(activity);

                    for (int ti = 0; ti < tokenImageViews.size(); ti++) {
                        timg = activity.tokenImageViews.get(ti);
                        ImageView iv = timg.getImageView();
                        timg.getBitmap();
                        TokenBean tkb = timg.getTokenBean();
                        // The bitmap is decoded again only for the view size and the spacer
                        // positions.
                        Bitmap bmp = ip.toImage(tkb.getImageData());

                        if(ti == 0 && tkb.getTop() > 100){
                            fixPositionTopToken(bmp, tImageRelativeLayout, activity.cPageIndex);
                        }

                        RelativeLayout.LayoutParams imageParams = new
                                RelativeLayout.LayoutParams(
                                bmp.getWidth(),
                                bmp.getHeight());
                        imageParams.leftMargin = tkb.getLeft();
                        imageParams.topMargin = tkb.getTop();
                        tImageRelativeLayout.addView(iv, imageParams);

                        if(tks.size()-1 == ti) {
                            if((SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && tkb.getTop() < 530) || (SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && tkb.getTop() < 710)) {
                                fixPositionButtomToken(bmp, tImageRelativeLayout, activity.cPageIndex, tkb);
                            }
                        }
                    }

                    activity.quranBackground = qb;
                    activity.imageTokens = tImageRelativeLayout;
                    activity.cPageIndex = i;

                    // reZoomInScale leaves isLoadingPage and the views' enabled state unchanged.
                    reZoomInScale();

                    toPrint("0000.ShowPageDONE");
                }
            }
        });
    }

    /**
     * Same sizing as zoomInScale for a page that is already loaded; unlike zoomInScale it does not
     * enable the word views or clear isLoadingPage.
     */
    private void reZoomInScale() {
        /*
           reset the quran image width and hight,
           and scale the page to fit the screen.
       */
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mainLayoutQuranPage.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (this) {
                        activity.mainLayoutQuranPage.setVisibility(View.GONE);
                        if (mainLayoutQuranPage != null && mainLayoutQuranPage.getChildCount() > 0)mainLayoutQuranPage.removeAllViews();

                        //set new background part
                        changeQuranBackground();
                        /////////////////////////////////////////////////////////////////////////

                        mainLayoutQuranPage.addView(imageTokens);

                        //assgin and calculate the dimints
                        //***********
                        ViewGroup.MarginLayoutParams layoutParams;
                        FrameLayout statusBarTasmeeActivity = findViewById(R.id.statusBarTasmeeActivity);
                        RelativeLayout downBarRecitationActivity = findViewById(R.id.navigationBarTasmeeActivity);

                        android.util.Log.e("###DEEP", "statusBarTasmeeActivity.getHeight: " + statusBarTasmeeActivity.getHeight());
                        android.util.Log.e("###DEEP", "downBarRecitationActivity.getHeight: " + downBarRecitationActivity.getHeight());

                        drawerLayout.requestLayout();
                        mainLayoutQuranPage.requestLayout();
                        imageTokens.requestLayout();
                        double totalUpDownBarHeight = statusBarTasmeeActivity.getHeight() + downBarRecitationActivity.getHeight();
                        int paddingHeight;
                        double screenWidth = drawerLayout.getWidth();
                        double screenHeight = drawerLayout.getHeight();
                        double imageDisplayWidth = (activity.quranBackground.getWidth()) == 0 ? SysConstants.FIX_QURAN_BACKGROUND_WIDTH() : activity.quranBackground.getWidth();
                        double imageDisplayHeight = (activity.quranBackground.getHeight()) == 0 ? SysConstants.FIX_QURAN_BACKGROUND_HEIGHT() : activity.quranBackground.getHeight();
                        if (screenWidth > screenHeight) {
                            activity.isLandscape = true;
                            double scaledImageHeight = (screenWidth * imageDisplayHeight) / imageDisplayWidth;
                            paddingHeight = (int) (scaledImageHeight - screenHeight) / 2;
                            screenHeight = scaledImageHeight;
                        } else {
                            activity.isLandscape = false;
                            paddingHeight = 0;
                        }
                        screenHeight = screenHeight - totalUpDownBarHeight;
                        android.util.Log.e("###DEEP", "**********************************************************");
                        android.util.Log.e("###DEEP", "screenWidth: " + screenWidth);
                        android.util.Log.e("###DEEP", "screenHeight: " + screenHeight);
                        android.util.Log.e("###DEEP", "paddingHeight: " + paddingHeight);
                        android.util.Log.e("###DEEP", "imageDisplayWidth: " + imageDisplayWidth);
                        android.util.Log.e("###DEEP", "imageDisplayHeight: " + imageDisplayHeight);
                        float scaleX = (float) screenWidth / (float) imageDisplayWidth;
                        float scaleY = (float) screenHeight / (float) imageDisplayHeight;
                        float newImageDisplayWidth = ((float) imageDisplayWidth * scaleX);
                        float newImageDisplayHeight = ((float) imageDisplayHeight * scaleY);
                        android.util.Log.e("###DEEP", "newImageDisplayWidth: " + newImageDisplayWidth);
                        android.util.Log.e("###DEEP", "newImageDisplayHeight: " + newImageDisplayHeight);
                        android.util.Log.e("###DEEP", "scaleX " + scaleX + "=== " + newImageDisplayWidth);
                        android.util.Log.e("###DEEP", "scaleY " + scaleY + "=== " + newImageDisplayHeight);
                        imageTokens.setScaleX(scaleX);
                        imageTokens.setScaleY(scaleY);
                        mainLayoutQuranPage.getLayoutParams().width = (int) newImageDisplayWidth;
                        mainLayoutQuranPage.getLayoutParams().height = (int) newImageDisplayHeight;
                        imageTokens.getLayoutParams().width = (int) newImageDisplayWidth;
                        imageTokens.getLayoutParams().height = (int) newImageDisplayHeight;
                        layoutParams = (ViewGroup.MarginLayoutParams) imageTokens.getLayoutParams();
                        //center the page
                        mainLayoutQuranPage.setGravity(Gravity.CENTER);
                        mainLayoutQuranPage.requestLayout();
                        imageTokens.setGravity(Gravity.CENTER);
                        imageTokens.requestLayout();
                        //***********
                        // when resize the layout and still below the screen width and height
                        if (scaleX < 1 && SysConstants.get_CURRENT_QURAN_SIZE().equals("750")) {
                            layoutParams.width = (int) (layoutParams.width + (screenWidth / 10));
                            layoutParams.leftMargin = (int) (layoutParams.leftMargin - ((screenWidth / 10) / 4));
                        }

                        if (scaleY < 1 && SysConstants.get_CURRENT_QURAN_SIZE().equals("750")) {
                            layoutParams.height = (int) (layoutParams.height + ((screenHeight * (double) (1 - scaleY)) * (double) 1.25));
                            layoutParams.topMargin = (int) (layoutParams.topMargin - ((screenHeight * (double) (1 - scaleY)) / 1.45));
                            layoutParams.bottomMargin = (int) (layoutParams.bottomMargin - ((screenHeight * (double) (1 - scaleY)) / 1.45));

                        }
                        imageTokens.requestLayout();
                        imageTokens.invalidate();
                        mainLayoutQuranPage.invalidate();
                        ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
                        mainLayoutQuranPage.setPadding(0, 0, 0, 0);
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                            mainLayoutQuranPage.setPaddingRelative(0, 0, 0, 0);
                        imageTokens.setPadding(0, 0, 0, 0);
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                            imageTokens.setPaddingRelative(0, 0, 0, 0);
                        ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
                       activity.mainLayoutQuranPage.setVisibility(View.VISIBLE);

                        ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
                        imageTokens.invalidate();
                        mainLayoutQuranPage.invalidate();
                        imageTokens.requestLayout();
                        mainLayoutQuranPage.requestLayout();
                        return;
                    }
                    }
                });
            }
        });
    }

    /**
     * Posted to the main thread; only views whose state differs are changed.
     */
    private synchronized void setEnableImageViews(final boolean isEnable) {
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                synchronized (activity) {
                    if (activity.tokenImageViews != null && activity.tokenImageViews.size() > 0) {
                        for (TokenImageView tk : tokenImageViews) {
                            if (tk.getImageView().isEnabled() != isEnable) {
                                tk.getImageView().setEnabled(isEnable);
                            }
                        }
                    }
                    return;
                }
            }
        });
    }

    /**
     * Saves the position for this mode, updates the three labels, keeps the values for
     * goToFirstPage and moves the index fragment to match.
     */
    private void updateSharedPreferencesIOSurah(int pageIndex, int surahIndex, int juzaaIndex) {
        android.util.Log.e("###DEEP", "SET --SharedPreferencesIO_TMP >> pageIndex: " + pageIndex + " surahIndex: " + surahIndex + " juzaaIndex: " + juzaaIndex);
        new SharedPreferencesIO(context).setPageIndex(pageIndex,activity.activityMoedId);
        new SharedPreferencesIO(context).setSurahIndex(surahIndex, activity.activityMoedId);
        new SharedPreferencesIO(context).setJuzaaIndex(juzaaIndex, activity.activityMoedId);
        // Update the UI
        pageLabelTasmeeNav.setText(String.valueOf(pageIndex));
        juzaaLabelTasmeeNav.setText("" + new JuzaaTranslate().getJuzaaName(juzaaIndex, "", resources));
        surahLableTasmeeNav.setText("" + new SurahTranslate().getSurahName(surahIndex, "", resources));
        activity.tmpPageIndex = pageIndex;
        activity.tmpJuzaaIndex = juzaaIndex;
        activity.tmpSurahIndex = surahIndex;
        //update navigation fragment.
        updateNavigateFragmentIndex(pageIndex, surahIndex, juzaaIndex);
    }

    /**
     * Shows a timeout error and goes back to the saved page, or to the first page
     * if one of (tmpPageIndex, tmpJuzaaIndex, tmpSurahIndex) is 0(zero).
     */
    private void goToFirstPage(){
        // Shown when a page load returns no words.
        new ErrorAlert().show(activity, resources, resources.getString(R.string.connection_timed_out));
        if(activity.tmpPageIndex != 0 & activity.tmpJuzaaIndex != 0 &  activity.tmpSurahIndex != 0){
            activity.cPageIndex = activity.tmpPageIndex;
            activity.cSurahIndex = activity.tmpSurahIndex;
            activity.cJuzaaIndex = activity.tmpJuzaaIndex;
        }else {
            activity.cPageIndex = 1;
            activity.cSurahIndex = 1;
            activity.cJuzaaIndex = 1;
        }
        //clear all recitation record.
        activity.cAyahFromIndex = 0;
        activity.cAyahToIndex = 0;
        activity.cTokenFromIndex = 0;
        activity.cTokenToIndex = 0;
        activity.autoSurahIndex = 0;
        activity.autoAyahFromIndex = 0;
        activity.autoAyahToIndex = 0;
        updateSharedPreferencesIOSurah(activity.cPageIndex, activity.cSurahIndex, activity.cJuzaaIndex);
        // A new load starts only for the fallback page 1; with saved values the selection is
        // restored without a new load, and isLoadingPage is cleared so the screen is usable.
        if(activity.tmpPageIndex == 0 | activity.tmpJuzaaIndex == 0 |  activity.tmpSurahIndex == 0){
            changePage(activity.cPageIndex);
        } else {
            activity.isLoadingPage = false;
        }
    }

    //region ///////////////// Touch filter Listeners///////////////////
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Gestures go to the swipe detector only while the drawer is closed and the second bar
        // (shown while recognizing) is hidden; the event always continues to super.
        android.util.Log.e("###DEEP","--dispatchTouchEvent");
        // disable the swipe gesture when the navigation view is opend
        if (!drawerLayout.isDrawerOpen(GravityCompat.START) && !mianLayoutNavigationBarTwo.isShown()) {
            this.detector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);

    }

    @Override
    public void onSwipe(int swipeDirection) {
        android.util.Log.e("###DEEP","onSwipe");
        //disable swipe gesture wenver  diawer opend
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) return;
        //disable the gesture while the service is running
        if (isRunningService() == true) return;
        // Direction code 4 moves to the next page and 3 to the previous one; other codes are
        // ignored.
        switch (swipeDirection) {
            case 4:
                nextPage();
                break;
            case 3:
                previousPage();
                break;
            default:// do nothing
        }
    }

    @Override
    public void onDoubleTap() {
        android.util.Log.e("###DEEP","onDoubleTap");
    }

    @Override
    public void onSingleTap() {
        android.util.Log.e("###DEEP","onSingleTap");
    }

    /**
     * Stops at page 1. The selection is cleared to 0 so showPage picks the first surah on the new
     * page as the range.
     */
    private synchronized void previousPage() {
        //check if the current page number greater than the first page
        if (activity.cPageIndex > 1) activity.cPageIndex = activity.cPageIndex - 1;
        else return;
        //reset any recitation history records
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

    /**
     * Stops at SysConstants.QURAN_PAGES_SIZE and clears the selection like previousPage;
     * startRecognizerNextPage also calls it for automatic flips.
     */
    private synchronized void nextPage() {
        //check if the current page number less than total page numbers
        if (activity.cPageIndex < SysConstants.QURAN_PAGES_SIZE) activity.cPageIndex = activity.cPageIndex + 1;
        else return;
        //reset any recitation history records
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

    //endregion

    //region ///////////////// OnStopTrackingVersesTouch Listeners///////////////////
    @Override
    public void onStopTrackingVersesTouch(int newSurahIndex, int newAyahFromIndex, int newAyahToIndex) {
        // A verse picked by touch becomes the range to recite, drops any search word range, and
        // becomes the ayah recognition starts from.
        android.util.Log.e("###DEEP","--onStopTrackingVersesTouch, surahIndex: " + newSurahIndex + " ayahFromIndex: " + newAyahFromIndex + " ayahToIndex: " + newAyahToIndex);
        this.activity.cSurahIndex = newSurahIndex;
        this.activity.cAyahFromIndex = newAyahFromIndex;
        this.activity.cAyahToIndex = newAyahToIndex;
        this.activity.cTokenFromIndex = 0;
        this.activity.cTokenToIndex = 0;
        this.activity.latestAcceptedAyahFromIndex = newAyahFromIndex;
        updateSharedPreferencesIOSurah(this.activity.cPageIndex,
                newSurahIndex,
                this.activity.cJuzaaIndex);

    }

    /**
     * Logs the whole selection state at key points for debugging.
     */
    private void toPrint(String msg) {
        android.util.Log.e("###DEEP", "******************************:   " + msg
                + "\n ******************************"
                + "\n ******************************"
                + "\n ******************************"
                + "\n ******************************"
                + "\n  cPageIndex: " + activity.cPageIndex
                + " cSurahIndex: " + activity.cSurahIndex
                + "\n cAyahFromIndex: " + activity.cAyahFromIndex
                + " cAyahToIndex: " + activity.cAyahToIndex
                + " cTokenFromIndex: " + activity.cTokenFromIndex
                + " cTokenToIndex: " + activity.cTokenToIndex
                + "\n latestAcceptedAyahFromIndex: " + activity.latestAcceptedAyahFromIndex
                + " actualAyahIndex: " + activity.actualAyahIndex
                + " currentAyahIndex: " + activity.currentAyahIndex
                + "\n cJuzaaIndex: " + activity.cJuzaaIndex
                + "\n autoSurahIndex: " + activity.autoSurahIndex
                + " autoAyahFromIndex: " + activity.autoAyahFromIndex
                + " autoAyahToIndex: " + activity.autoAyahToIndex
                + "\n ******************************"
                + "\n ******************************"
                + "\n countResult: " + activity.countResult
                + " countStop: " + activity.countStop
                + " cAyahFromIndex: " + activity.cAyahFromIndex
        );
    }

    //endregion

    ///////////////////help function section///////////////////

    //region ////////////////////navigation bar down////////////////////

    /**
     * Show BarDownOne with the mic button.
     */
    private void showBarDownOne() {
        // The idle bar: the mic button shows, the control bar hides, and the result and timer
        // texts are cleared, which also hides the recording icon.
        UpdatePartialResultText("");
        UpdateTimeText("");
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                mianLayoutNavigationBarThree.setVisibility(View.VISIBLE);
                mianLayoutNavigationBarOne.setVisibility(View.VISIBLE);
                mianLayoutNavigationBarTwo.setVisibility(View.GONE);
                playBtn.setImageResource(R.mipmap.ic_mic_green);
                playBtn.setTag(R.mipmap.ic_mic_green);
            }
        });
    }

    /**
     * Show BarDownTwo.
     */
    private void showBarDownTwo() {
        // The recording bar: stop, resume and help buttons; "00:00" shows the recording icon in
        // black until the timer ticks.
        UpdatePartialResultText("");
        UpdateTimeText("00:00");
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                mianLayoutNavigationBarThree.setVisibility(View.VISIBLE);
                mianLayoutNavigationBarOne.setVisibility(View.GONE);
                mianLayoutNavigationBarTwo.setVisibility(View.VISIBLE);
                stopBtn.setImageResource(R.mipmap.ic_stop_green);
                stopBtn.setTag(R.mipmap.ic_stop_green);
            }
        });
    }

    //endregion

    //region ///////////// UI buttons visibility meathods////////////////

    public void lightBulbBtnVisibility(final Boolean stat) {
        // INVISIBLE keeps the button's space in the bar, so the other buttons do not move.
        mianLayoutNavigationBarTwo.post(new Runnable() {
            @Override
            public void run() {
                if (stat) helpBtn.setVisibility(View.VISIBLE);
                else helpBtn.setVisibility(View.INVISIBLE);
            }
        });
    }

    public void resumeBtnVisibility(final Boolean stat) {
        mianLayoutNavigationBarTwo.post(new Runnable() {
            @Override
            public void run() {
                if (stat) resumeBtn.setVisibility(View.VISIBLE);
                else resumeBtn.setVisibility(View.INVISIBLE);
            }
        });
    }

    public void stopBtnVisibility(final Boolean stat) {
        mianLayoutNavigationBarTwo.post(new Runnable() {
            @Override
            public void run() {
                if (stat) stopBtn.setVisibility(View.VISIBLE);
                else stopBtn.setVisibility(View.INVISIBLE);
            }
        });
    }
    //endregion

    public void resumeBtnSetIcon(Boolean isResume) {
        // true shows the pause icon, meaning recognition or the clip is running; false shows the
        // resume icon. The tag records which icon is set.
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

    /**
     * Posted, since results arrive on worker threads.
     */
    public void UpdatePartialResultText(String cResult) {
        mianLayoutNavigationBarThree.post(new Runnable() {
            @Override
            public void run() {
                PartialResultText.setText(String.valueOf(cResult));
            }
        });
    }

    /**
     * An empty text hides the recording icon, "00:00" shows it black, and any other time shows it
     * red as recording.
     */
    public void UpdateTimeText(String cTime) {
        mianLayoutNavigationBarThree.post(new Runnable() {
            @Override
            public void run() {
                TimerText.setText(String.valueOf(cTime));
                if (cTime != null && !cTime.trim().equals("")) {
                    if (cTime.trim().equals("00:00")) {
                        RecordingIcon.setVisibility(View.VISIBLE);
                        UpdateRecordingIcon(false);
                    } else {
                        RecordingIcon.setVisibility(View.VISIBLE);
                        UpdateRecordingIcon(true);
                    }
                } else {
                    RecordingIcon.setVisibility(View.GONE);
                    UpdateRecordingIcon(false);
                }
            }
        });

    }

    public void UpdateRecordingIcon(boolean isRecording) {
        mianLayoutNavigationBarThree.post(new Runnable() {
            @Override
            public void run() {
                if (isRecording) {
                    RecordingIcon.setColorFilter(ContextCompat.getColor(context, R.color.red));
                } else {
                    RecordingIcon.setColorFilter(ContextCompat.getColor(context, R.color.black));
                }
            }
        });
    }

    private void StopTimeRecording() {
        if (activity.RecordingTimer != null) {
            activity.RecordingTimer.cancel();
        }
    }

    /**
     * Posted so the timer is created on the main thread. A one-hour countdown with 1 s ticks
     * serves only as a ticker; elapsed time is the time since this timer was created plus the
     * banked time.
     */
    private void StartTimeRecording() {
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                StopTimeRecording();
                // If recording runs past the hour the countdown ends and onFinish only logs, so
                // the label stops changing.
                activity.RecordingTimer = new CountDownTimer(3600000L, 1000) {
                    long cStartTimeMillis = System.currentTimeMillis();

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // E.g. 65 000 ms banked and 10 s since creation give 75 000 ms, shown as
                        // "01:15".
                        long cRecordingTimer = System.currentTimeMillis() - cStartTimeMillis + cOldRecordingTimerMillis;
                        if (!activity.isForceStop && activity.isRecognizing) {
                            if (activity.isPauseRecognizing) {
                                // On a pause, the elapsed time is banked and the timer stops;
                                // ResumeRecognizer starts a new one that continues from the banked
                                // value.
                                cOldRecordingTimerMillis = cRecordingTimer;
                                cancel();
                            } else {
                                if (cRecordingTimer > 0) {
                                    int second = (int) (cRecordingTimer / 1000) % 60;
                                    int minine = (int) ((cRecordingTimer / (1000 * 60)) % 60);
                                    // Hours appear only when above 0 and wrap at 24; e.g. 3 725
                                    // 000 ms shows "01:02:05".
                                    int hour = (int) ((cRecordingTimer / (1000 * 60 * 60)) % 24);
                                    UpdateTimeText(
                                            (new StringBuilder().append(hour > 0 ? new DecimalFormat("00", new DecimalFormatSymbols(Locale.US)).format(hour) + ":" : "")
                                                    .append(new DecimalFormat("00", new DecimalFormatSymbols(Locale.US)).format(minine)).append(":")
                                                    .append(new DecimalFormat("00", new DecimalFormatSymbols(Locale.US)).format(second)).toString()
                                            ));
                                }
                            }
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        Log.e("@RecordingTimer", "----onFinish");
                    }
                };
                RecordingTimer.start();
            }
        });
    }

    @Override
    public void onMp3StartPlayer() {
        Log.e("#", "onMp3StartPlayer.....");
        // Playback after a stop does not pause anything.
        if(activity.isForceStop) return;
        if (!activity.isPauseRecognizing) {
            // Recognition pauses while the clip plays; resumeService refuses while isMp3Plying is
            // true, so it stays paused until onMp3EndPlayer.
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
        Log.e("#", "onDuration: " + duration);
        activity.duration = duration;
    }

    @Override
    public void onMp3EndPlayer() {
        Log.e("#", "onMp3EndPlayer.....");
        activity.isMp3Plying = false;
        activity.isPrepareMp3Plying = false;
        activity.duration = 0;
        // oldTime restarts at the clip end, so the next result's gap does not include the clip's
        // length and no stall is counted for it.
        activity.activity.oldTime = System.currentTimeMillis();
        if(activity.isForceStop) return;
        activity.oldTime = System.currentTimeMillis();
        if(!activity.isForceStop) resumeService();
    }

    @Override
    public void onMp3ErrorPlayer(String error) {
        Log.e("#", "onMp3ErrorPlayer error: " + error);
        if (activity.wDialog != null) {
            activity.wDialog.hide();
        }
        activity.isMp3Plying = false;
        activity.isPrepareMp3Plying = false;
        activity.duration = 0;
        if(!activity.isForceStop) {
            // Blocks the calling thread for 2 s before resuming recognition.
            sleeping(2000);
            resumeService();
        }
    }

    /**
     * Pauses recognition, shows the first unsaid word in red, optionally knocks and resumes, on a
     * new thread with its own Looper; Looper.loop at the end keeps that thread alive.
     */
    private void shakeResultIndex() {
        Log.e("@", "--shakeResultIndex");
        if (activity.isForceStop) {
            return;
        }
        if (activity.isMp3Plying) {
            return;
        }
        new Thread() {
            public void run() {
                Looper.prepare();
                if (!activity.isPauseRecognizing) {
                    pauseService();
                }
                if (activity.firstErrorTokenResultBean != null && activity.firstErrorTokenResultBean.getToken() != null) {
                    showRedMsg(getOriginToken(activity.firstErrorTokenResultBean) + "");
                    Log.e("@Show First error", "Token: " + activity.firstErrorTokenResultBean.getToken());
                }
                if (activity.isKnocking)
                    new SoundUtil().knock(context);
                resumeService();
                Looper.loop();
            }
        }.start();

    }

    /**
     * Same as shakeResultIndex but shows the last correctly said word.
     */
    private void shakeResultLastItemIndex() {
        Log.e("@", "--shakeResultIndex");
        if (activity.isForceStop) {
            return;
        }
        if (activity.isMp3Plying) {
            return;
        }
        new Thread() {
            public void run() {
                Looper.prepare();
                if (!activity.isPauseRecognizing) {
                    pauseService();
                }
                if (activity.latestCorrectTokenResultBean != null && activity.latestCorrectTokenResultBean.getToken() != null) {
                    showRedMsg(getOriginToken(activity.latestCorrectTokenResultBean) + "");
                    Log.e("@Show Last error", "Token: " + activity.latestCorrectTokenResultBean.getToken());
                }
                if (activity.isKnocking)
                    new SoundUtil().knock(context);
                resumeService();
                Looper.loop();
            }
        }.start();

    }

    /**
     * Finds the word text on the page for a result by surah, ayah and token index; returns "" for
     * null or when no word matches.
     */
    private String getOriginToken(TokenResultBean tokenResultBean) {
        if (tokenResultBean == null) return "";
        if (activity.tokenImageViews != null) {
            for (TokenImageView tokenImageView : activity.tokenImageViews) {
                TokenBean tokenBean = tokenImageView.getTokenBean();
                if (tokenBean.getSurahIndex() == tokenResultBean.getSurahIndex() &&
                        tokenBean.getAyahIndex() == tokenResultBean.getAyahIndex() &&
                        tokenBean.getTokenIndex() == tokenResultBean.getTokenIndex()) {
                    return tokenBean.getContent();
                }
            }
        }
        return "";
    }

    /**
     * The guards run in order: reciter voice off, stopped, already playing, or no clip prepared
     * each return. The rest runs on the main thread, which waits in 350 ms steps for the player
     * and then for onMp3Duration to report a nonzero length before playing on a new Looper thread.
     */
    private void applayPlayMp3() {
        Log.e("@try Sound", "1");
        if (!activity.isReciterVoice) return;
        if (activity.isForceStop) {
            return;
        }
        if (activity.isMp3Plying) {
            return;
        }
        if (!activity.isPrepareMp3Plying) {
            return;
        }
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

    private void applayInitMp3() {
        if (activity.isForceStop) {
            return;
        }
        if (activity.isMp3Plying) {
            return;
        }
        if (activity.isPrepareMp3Plying) {
            return;
        }
        // Marks the word as under its first error and sets the prepare flag even when no clip is
        // prepared, which keeps applayInitMp3 from running again until the flag is cleared.
        this.activity.firstErrorTokenResultBean.setCountErr(1);
        activity.isPrepareMp3Plying = true;
        int surah_num = firstErrorTokenResultBean.getSurahIndex();
        int verse_num = firstErrorTokenResultBean.getAyahIndex();
        int token_num = firstErrorTokenResultBean.getTokenIndex();
        // With reciter voice off, only the flag and the error count change.
        if (activity.isReciterVoice) {
            if (activity.wDialog != null) {
                activity.wDialog.loading();
                if (!activity.isPauseRecognizing) {
                    pauseService();
                }
            }
            synchronized (this) {
                activity.mPlayer.initPlayerTokens(context, surah_num, verse_num, token_num);
            }
        }
    }

    /**
     * Builds the expected words of a surah and ayah range from this page's rows: each verse
     * without diacritics is cleaned and split on spaces. index runs across the whole range while
     * tokenIndex restarts at 1 per ayah; e.g. ayahs of 3 and 2 words give indexes 0 to 4 and
     * tokenIndex 1,2,3,1,2. An empty list results when nothing matches.
     */
    private TokenResultDiffBean getVerses(int surah, int ayah_from, int ayah_to) {
        TokenResultDiffBean _TokenResultDiffBean = new TokenResultDiffBean();
        ArrayList<TokenResultBean> tokenResultBeans = new ArrayList<TokenResultBean>();
        int tokenIndex = 0;
        if (quranBeans != null && quranBeans.size() > 0) {
            for (QuranBean _QuranBean : quranBeans) {
                if (_QuranBean.getSurahIndex() == surah && (_QuranBean.getAyahIndex() >= ayah_from && _QuranBean.getAyahIndex() <= ayah_to)) {
                    String sentence = _QuranBean.getVerseRemoveDiacritics();
                    sentence = SearchText.cleanup(sentence, false);
                    String[] token = sentence.split(" ");
                    int _verseIndex = 0;
                    for (String tokenText : token) {
                        _verseIndex++;
                        TokenResultBean _TokenResultBean = new TokenResultBean();
                        _TokenResultBean.setIndex(tokenIndex);
                        _TokenResultBean.setSurahIndex(surah);
                        _TokenResultBean.setAyahIndex(_QuranBean.getAyahIndex());
                        _TokenResultBean.setTokenIndex(_verseIndex);
                        _TokenResultBean.setToken(tokenText);
                        _TokenResultBean.setSaying(false);
                        _TokenResultBean.setCountErr(0);
                        tokenIndex++;
                        tokenResultBeans.add(_TokenResultBean);
                    }
                }
            }
        }
        _TokenResultDiffBean.setTokenResultBeans(tokenResultBeans);
        _TokenResultDiffBean.setLatestResultIndex(0);
        return _TokenResultDiffBean;
    }

    /**
     * Recolors the page words from verses; any failure is logged and ignored, so a failed redraw
     * does not end the result thread.
     */
    private void applayUIResultIndex() {
        try {
            new PrepareMosami3Popup().correctUITokens(activity, context, verses, tokenImageViews);
        } catch (NullPointerException ex) {
            Log.e("@applayUIResultIndex()", "@NullPointerException");
        } catch (OutOfMemoryError ex) {
            Log.e("@applayUIResultIndex()", "@OutOfMemoryError");
        } catch (Exception ex) {
            Log.e("@applayUIResultIndex()", "@Exception");
        }
    }

    /**
     * Simulates a stall: countRepeatResult 3 lets an empty diff through,
     * countFailLatestResultIndex one below the limit means the next stall reaches it, and oldTime
     * 0 makes the gap far above 2000 ms. A fixed string then goes through fixPartialResult_V1, so
     * with shakeAllowCount 1 the current word is forced.
     */
    private void forceRedToken() {
        Log.e("DEEP", "--forceRedToken 0");
        try {
            if (activity.isForceStop) return;
            activity.countRepeatResult = 3;
            activity.countFailLatestResultIndex = shakeAllowCount - 1;
            if (activity.isForceStop) return;
            activity.oldTime = 0;
            fixPartialResult_V1("\u00d8\u00a7");
        } catch (Exception ex) {
        }
    }

    /**
     * A tap on a hidden word marks every unsaid word up to it in the same surah as said with error
     * 2 and advances the progress index by one for each; e.g. a tap on 2:5 word 3 marks unsaid
     * words of earlier ayahs and words 1 to 3 of ayah 5, then stops at ayah 6.
     */
    private void forceRedToken(int surah, int ayah, int token) {
        Log.e("DEEP", "--forceRedToken 1");
        if (activity.isForceStop) return;
        // Taps while paused do nothing, and the pause check comes before the call to pauseService.
        if (activity.isPauseRecognizing) return;
        if (!activity.isPauseRecognizing) {
            pauseService();
        }
        if (activity.isForceStop) return;

        // Force Red Token
        try {
            for (TokenResultBean tokenResultBean : activity.verses.getTokenResultBeans()) {
                if (tokenResultBean.getSurahIndex() == surah) {
                    if (!tokenResultBean.isSaying() && ayah > tokenResultBean.getAyahIndex()) {
                        if (tokenResultBean.getTokenIndex() != 0) activity.latestResultIndex++;
                        tokenResultBean.setCountErr(2);
                        tokenResultBean.setSaying(true);
                    } else if (!tokenResultBean.isSaying() && ayah == tokenResultBean.getAyahIndex() && token >= tokenResultBean.getTokenIndex()) {
                        if (tokenResultBean.getTokenIndex() != 0) activity.latestResultIndex++;
                        tokenResultBean.setCountErr(2);
                        tokenResultBean.setSaying(true);
                    } else if (tokenResultBean.getAyahIndex() > ayah) {
                        break;
                    }
                }
            }
        } catch (Exception ex) {
        }
        activity.countFailLatestResultIndex = 0;
        activity.countRepeatResult = 0;
        int cIndex = activity.latestResultIndex;
        activity.tmpLatestResultIndex = cIndex;
        activity.isSensor = false;
        activity.verses.setLatestResultIndex(cIndex);

        updatefirstErrorTokenResultBean(); // update red first token
        updateLatestCorrectTokenResultBean(); // update last correct token
        applayUIResultIndex();


        // The last word said ends the range: flip onward or stop, as in the result threads.
        if (activity.verses.getTokenResultBeans().get(activity.verses.getTokenResultBeans().size() - 1).isSaying()) {//Check is Last shown ?
            if (activity.isAutoPageFlip) startRecognizerNextPage();
            else {
                forceStop();
            }
        } else {
            // resumeService acts only when isPauseRecognizing is true, so it is set before the
            // call.
            activity.isPauseRecognizing = true;
            resumeService();
        }
    }

    /**
     * Gives the selected range's word views a click handler; only a word whose alpha is exactly 0
     * (hidden after an automatic flip) reacts, forcing the words up to it.
     */
    private void generateForceRedToken() {
        Log.e("@cToken", "generateForceRedToken :: " + " " + cSurahIndex + " " + "," + " " + cAyahFromIndex + " " + "," + " " + cAyahToIndex);
        for (TokenImageView tokenImageView : activity.tokenImageViews) {
            TokenBean tokenBean = tokenImageView.getTokenBean();
            ImageView img = tokenImageView.getImageView();
            if (tokenBean.getSurahIndex() == cSurahIndex && (tokenBean.getAyahIndex() >= cAyahFromIndex && tokenBean.getAyahIndex() <= cAyahToIndex)) {
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImageView c_img = (ImageView) v;
                        if (c_img.getAlpha() != 0) // check Is not show?
                            return;
                        if (activity.isForceStop) return;
                        forceRedToken(tokenBean.getSurahIndex(), tokenBean.getAyahIndex(), tokenBean.getTokenIndex());
                    }//End onClick
                });
            }
        }// End loop
    }

    /**
     * Rebuilds verses from the current selection and resets progress, counters, the clip flags and
     * the recognition flags; callers set the selection first, since getVerses reads it here.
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
     * Each call runs on a new thread that shares the activity fields with other such threads, so
     * the body holds partialResultLock and results arriving close together run one at a time.
     * Looper.prepare lets code called from here create handlers on this thread.
     */
    private void fixPartialResult_V2(List<Set<String>> partialResultTokens) {
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                synchronized (partialResultLock) {
                try {
                    // T is the gap since the previous result or since the last start, pause,
                    // resume or clip end, all of which also set oldTime.
                    long T = System.currentTimeMillis() - oldTime;
                    activity.oldTime = System.currentTimeMillis();
                    // Results arriving while a clip plays are dropped.
                    if (activity.isMp3Plying) {
                        Log.e("isMp3Plying", "pause........");
                        activity.isSensor = false;
                        return;
                    }

                    if (partialResultTokens != null) {
                        // Repeated or empty results are counted, so an empty result is ignored
                        // only until the third one.
                        if (new Diff().isRepeatResult(activity.verses, partialResultTokens) || partialResultTokens.isEmpty()) {
                            activity.countRepeatResult++;
                        }
                        if (partialResultTokens.isEmpty()
                                && activity.countRepeatResult < 3) {
                            return;
                        }
                        if (!activity.isRecognizing) {
                            return;
                        }

                        Log.e("@", "?????????????????????????      latestIndex: " + latestResultIndex
                                + "   T: " + T
                                + "  countFail:  " + countFailLatestResultIndex);
                        // The diff returns a new verses object with said and error marks; the
                        // progress index and the first-unsaid and last-said words are taken from
                        // it.
                        activity.verses = new Diff().diff(activity.verses, partialResultTokens);
                        activity.latestResultIndex = activity.verses.getLatestResultIndex();
                        updatefirstErrorTokenResultBean();
                        updateLatestCorrectTokenResultBean();

                        // No progress since the last result: after a pause of more than 2s count a failure,
                        // and once the allowed count is reached prompt the expected word and move past it.
                        if (activity.latestResultIndex == activity.tmpLatestResultIndex
                                && (activity.countFailLatestResultIndex < shakeAllowCount)) {
                            // Only gaps longer than 2 s count as a stall; shorter gaps without
                            // progress change nothing.
                            if (T > 2000) {
                                activity.countFailLatestResultIndex++;
                                Log.e("@", "!!!!!!!!!!!!!!!!!!!!!! latestIndex: " + latestResultIndex
                                        + "   T: " + T
                                        + "  countFail:  " + countFailLatestResultIndex);
                                // The clip for the stalled word is prepared on the first stall, or
                                // whenever none is prepared yet; applayInitMp3 checks its own
                                // guards.
                                if (activity.countFailLatestResultIndex == 1
                                        || (!activity.isPrepareMp3Plying)) {
                                    applayInitMp3();
                                }
                                // At the limit the word is marked as an error and said, and
                                // progress moves one word on; e.g. with shakeAllowCount 1 and
                                // index 7, the first stall over 2 s makes it 8, and the next
                                // expected word is the following one.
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
                                }
                            }

                        } else {
                            // Reached when the index moved, or when the failure count is already
                            // at the limit: the counters and the clip flag are cleared and the
                            // words recolored.
                            activity.isPrepareMp3Plying = false;
                            activity.isSensor = false;
                            activity.duration = 0;
                            activity.countFailLatestResultIndex = 0;
                            activity.countRepeatResult = 0;
                            activity.tmpLatestResultIndex = activity.latestResultIndex;
                            Log.e("@", "==========================      latestIndex: " + latestResultIndex
                                    + "   T: " + T
                                    + "  countFail:  " + countFailLatestResultIndex);
                            applayUIResultIndex();
                        }

                        // The last expected word said ends the range: continue on the next page or
                        // surah when auto flip is on, else stop.
                        if (activity.verses.getTokenResultBeans().get(activity.verses.getTokenResultBeans().size() - 1)
                                .isSaying()) {
                            if (activity.isAutoPageFlip) {
                                startRecognizerNextPage();
                            } else {
                                forceStop();
                            }
                        } else if (activity.verses.getTokenResultBeans().size() > 2
                                && activity.verses.getTokenResultBeans().get(activity.verses.getTokenResultBeans().size() - 2)
                                .isSaying()) {
                            // When the second-to-last word is said and the page's second-to-last
                            // view is in the same surah and ayah, the last two views are shown
                            // (redrawn through changeColor at alpha 0.99 when below 0.7) and the
                            // range ends as above.
                            TokenImageView tokenImageView = tokenImageViews.get(tokenImageViews.size() - 2);
                            TokenBean tokenBeanEndColored = tokenImageView.getTokenBean();
                            TokenResultBean tokenResultBeanEndColored = activity.verses.getTokenResultBeans().get(activity.verses.getTokenResultBeans().size() - 2);
                            if (tokenBeanEndColored.getSurahIndex() == tokenResultBeanEndColored.getSurahIndex()
                                    && tokenBeanEndColored.getAyahIndex() == tokenResultBeanEndColored.getAyahIndex()
                            ) {
                                ImageView imageView = tokenImageView.getImageView();
                                if (imageView.getAlpha() < 0.7) {
                                    Bitmap bitmap = tokenImageView.getBitmap();
                                    Bitmap changedBitmap = new ImageProcessing().changeColor(bitmap, 0, 0, 0);
                                    setImageBitmap(activity, imageView, changedBitmap, 0.99f);
                                }
                                ImageView lastToken = tokenImageViews.get(tokenImageViews.size() - 1).getImageView();
                                if (lastToken.getAlpha() < 0.7) {
                                    Bitmap bitmap = tokenImageViews.get(tokenImageViews.size() - 1).getBitmap();
                                    Bitmap changedBitmap = new ImageProcessing().changeColor(bitmap, 0, 0, 0);
                                    setImageBitmap(activity, lastToken, changedBitmap, 0.99f);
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
                // Quitting the Looper before Looper.loop makes loop return at once, so the thread
                // ends; quitSafely exists from API 18.
                if (Build.VERSION.SDK_INT >= 18) Looper.myLooper().quitSafely();
                else Looper.myLooper().quit();
                Looper.loop();
            }
        }.start();
    }
    /**
     * Same flow as fixPartialResult_V2 for a text result: getExternalWords filters the text first,
     * and a repeated or empty filter result becomes "" before the diff.
     */
    private void fixPartialResult_V1(String partialResult) {
        new Thread() {
            @Override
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

                    if (partialResult != null) {
                        String externalWords = new Diff().getExternalWords(partialResult);
                        Log.e("@", "*" + externalWords + "*");
                        if (new Diff().isRepeatResult(activity.verses, externalWords)
                                || externalWords.equals("")) {
                            activity.countRepeatResult++;
                            externalWords = "";
                        }
                        if (externalWords.equals("")
                                && activity.countRepeatResult < 3) {
                            return;
                        }
                        if (!activity.isRecognizing) {
                            return;
                        }

                        Log.e("@", "?????????????????????????      latestIndex: " + latestResultIndex
                                + "   T: " + T
                                + "  countFail:  " + countFailLatestResultIndex);
                        activity.verses = new Diff().diff(activity.verses, externalWords);
                        activity.latestResultIndex = activity.verses.getLatestResultIndex();
                        updatefirstErrorTokenResultBean();
                        updateLatestCorrectTokenResultBean();

                        if (activity.latestResultIndex == activity.tmpLatestResultIndex
                                && (activity.countFailLatestResultIndex < shakeAllowCount)) {
                            if (T > 2000) {
                                activity.countFailLatestResultIndex++;
                                Log.e("@", "!!!!!!!!!!!!!!!!!!!!!! latestIndex: " + latestResultIndex
                                        + "   T: " + T
                                        + "  countFail:  " + countFailLatestResultIndex);
                                if (activity.countFailLatestResultIndex == 1
                                        || (!activity.isPrepareMp3Plying)) {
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
                                }
                            }

                        } else {
                            activity.isPrepareMp3Plying = false;
                            activity.isSensor = false;
                            activity.duration = 0;
                            activity.countFailLatestResultIndex = 0;
                            activity.countRepeatResult = 0;
                            activity.tmpLatestResultIndex = activity.latestResultIndex;
                            Log.e("@", "==========================      latestIndex: " + latestResultIndex
                                    + "   T: " + T
                                    + "  countFail:  " + countFailLatestResultIndex);
                            applayUIResultIndex();
                        }

                        if (activity.verses.getTokenResultBeans().get(activity.verses.getTokenResultBeans().size() - 1)
                                .isSaying()) {
                            if (activity.isAutoPageFlip) {
                                startRecognizerNextPage();
                            } else {
                                forceStop();
                            }
                        } else if (activity.verses.getTokenResultBeans().size() > 2
                                && activity.verses.getTokenResultBeans().get(activity.verses.getTokenResultBeans().size() - 2)
                                .isSaying()) {
                            TokenImageView tokenImageView = tokenImageViews.get(tokenImageViews.size() - 2);
                            TokenBean tokenBeanEndColored = tokenImageView.getTokenBean();
                            TokenResultBean tokenResultBeanEndColored = activity.verses.getTokenResultBeans().get(activity.verses.getTokenResultBeans().size() - 2);
                            if (tokenBeanEndColored.getSurahIndex() == tokenResultBeanEndColored.getSurahIndex()
                                    && tokenBeanEndColored.getAyahIndex() == tokenResultBeanEndColored.getAyahIndex()
                            ) {
                                ImageView imageView = tokenImageView.getImageView();
                                if (imageView.getAlpha() < 0.7) {
                                    Bitmap bitmap = tokenImageView.getBitmap();
                                    Bitmap changedBitmap = new ImageProcessing().changeColor(bitmap, 0, 0, 0);
                                    setImageBitmap(activity, imageView, changedBitmap, 0.99f);
                                }
                                ImageView lastToken = tokenImageViews.get(tokenImageViews.size() - 1).getImageView();
                                if (lastToken.getAlpha() < 0.7) {
                                    Bitmap bitmap = tokenImageViews.get(tokenImageViews.size() - 1).getBitmap();
                                    Bitmap changedBitmap = new ImageProcessing().changeColor(bitmap, 0, 0, 0);
                                    setImageBitmap(activity, lastToken, changedBitmap, 0.99f);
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
                // quit before loop makes Looper.loop return at once, so the thread ends.
                Looper.myLooper().quit();
                Looper.loop();
            }
        }.start();
    }

    private void setImageBitmap(Activity activity,
                                ImageView imageView,
                                Bitmap bitmap,
                                float alpha) {
        // Posted to the view's thread, since callers are result threads; a null view is ignored.
        if (imageView == null) {
            return;
        }
        imageView.post(new Runnable() {
            @Override
            public void run() {
                imageView.setImageBitmap(bitmap);
                imageView.setAlpha(alpha);
            }
        });
    }

    /**
     * Picks the first unsaid word; when every word is said the previous value stays.
     * updateLatestCorrectTokenResultBean runs right after and overwrites
     * latestAcceptedAyahFromIndex when any word is said.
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
     * Scans the whole list, so the last said word wins; its ayah becomes the point recognition
     * resumes from.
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
     * Runs on a new thread because it waits in sleep loops. It stops the timer and pauses, hides
     * the controls, resets the diff state, and then continues on the next page, on the next or
     * third surah of this page, or ends with a success message.
     */
    private void startRecognizerNextPage() {

        new Thread() {
            @Override
            public void run() {
                Looper.prepare();

                Log.e("@Done", "------------------------------------------------------------");

                UpdatePartialResultText("");

                StopTimeRecording();
                pauseService();
                stopBtnVisibility(false);
                lightBulbBtnVisibility(false);
                resumeBtnVisibility(false);
                // Waits for a clip to finish only when reciter voice is on.
                if(activity.isReciterVoice)
                {
                    while (activity.isMp3Plying || activity.isPrepareMp3Plying) {
                        sleeping(200L);
                    }
                }
                resumeBtnSetIcon(false);

                // A stop during the wait ends the thread here, before anything is reset.
                if (activity.isForceStop)
                    return;

                resetDiffVariables();

                if (activity.mPlayer != null)
                    activity.mPlayer.stop();

                activity.isSensor = false;


                // Surah 114 or no word list ends the session with the success message.
                if (tokensList != null && cSurahIndex != 114) {

                    TokenBean endTokenBean = tokensList.get(tokensList.size() - 1);

                    // When the page's last word is in the current surah and its ayah equals the
                    // last accepted ayah, the recitation reached the page end, so the next page is
                    // loaded.
                    if (endTokenBean.getSurahIndex() == cSurahIndex && cSurahIndex != 0 && endTokenBean.getAyahIndex() == latestAcceptedAyahFromIndex) {

                        Log.e("@@@@@@", "@startRecognizerNextPage : 1");
                        activity.isNextPage = true;
                        mainLayoutQuranPage.post(new Runnable() {
                            public void run() {
                                new Thread() {
                                    @Override
                                    public void run() {
                                        Looper.prepare();

                                        nextPage();

                                        Looper.loop();
                                    }
                                }.start();
                            }
                        });

                        // wait until the next page has finished loading
                        activity.isLoadingPage = true;
                        // isLoadingPage is set to true just above, before the loop, so the wait
                        // cannot end before QuranPageThread.onPreExecute runs; zoomInScale clears
                        // it, checked every 100 ms.
                        while (activity.isLoadingPage) {
                            sleeping(100L);
                        }

                        activity.latestCorrectTokenResultBean = null;
                        activity.firstErrorTokenResultBean = null;
                        // resetDiffVariables cleared the pause flag, so it is set again to let
                        // resumeService restart recognition on the new page.
                        activity.isPauseRecognizing = true;
                        stopBtnVisibility(true);
                        resumeBtnVisibility(true);
                        resumeBtnSetIcon(true);
                        resumeService();

                    } else {

                        if (latestCorrectTokenResultBean != null && cSurahIndex != 0 && nextSurahIndex != 0 && latestCorrectTokenResultBean.getSurahIndex() == cSurahIndex
                                && latestCorrectTokenResultBean.getSurahIndex() != nextSurahIndex
                                && latestCorrectTokenResultBean.getAyahIndex() == cAyahToIndex) {

                            // The last correct word ended the current surah's range on this page
                            // and another surah follows on it: that surah becomes the range,
                            // starting from ayah 1 as the resume point.
                            Log.e("@@@@@@", "@startRecognizerNextPage : 2");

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

                        } else if (latestCorrectTokenResultBean != null && cSurahIndex != 0 && nextSurahIndex != 0 && nextNSurahIndex != 0 && latestCorrectTokenResultBean.getSurahIndex() == nextSurahIndex
                                && latestCorrectTokenResultBean.getSurahIndex() != nextNSurahIndex
                                && latestCorrectTokenResultBean.getAyahIndex() == cAyahToIndex) {

                            // The last correct word was in the second surah and a third follows on
                            // the page: the third becomes the range in the same way.
                            Log.e("@@@@@@", "@startRecognizerNextPage : 3");

                            activity.cSurahIndex = nextNSurahIndex;
                            activity.cAyahFromIndex = nextNAyahFromIndex;
                            activity.latestAcceptedAyahFromIndex = 1;
                            activity.cAyahToIndex = nextNAyahToIndex;
                            activity.currentAyahIndex = cAyahFromIndex;

                            resetDiffVariables();
                            Log.e("@", "surahIndex: " + cSurahIndex + " ayahFromIndex: " + cAyahFromIndex + " ayahToIndex: " + cAyahToIndex);

                            activity.latestCorrectTokenResultBean = null;
                            activity.firstErrorTokenResultBean = null;
                            activity.isPauseRecognizing = true;
                            stopBtnVisibility(true);
                            resumeBtnVisibility(true);
                            resumeBtnSetIcon(true);
                            resumeService();

                        } else {
                            // No continuation fits: the session ends with the success message.
                            Log.e("@@@@@@", "@startRecognizerNextPage : 4");

                            showMsg(resources.getString(R.string.good_mosami3_msg), false);
                            forceStop();
                        }

                    }

                    // Only the continuing branches reach Looper.loop, which keeps this thread
                    // alive; the other branches let the thread end.
                    Looper.loop();

                } else {
                    showMsg(resources.getString(R.string.good_mosami3_msg), false);
                    forceStop();
                }
            }
        }.start();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (activity.timeOutNotRespondingRunning && activity.isSensor) {
        }
    }

    @Override
    public void onDoneUpgradeAskAlert() {
        try {
            // Opens the store page of the subscription app; when no app can open it, the exception
            // is ignored.
            startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + "com.melvilix.android.subscription.tasmee")));
        } catch (ActivityNotFoundException e) {
        }
    }

    @Override
    public void onConfirmRegisterAskAlert() {
        new AppAnalytics().sendCurrentAction(activity, context, "Tasmee.Deep", "Alert 'Register'", "Yes");
        new GOTO().registerActivity(activity, context, activity.activityMoedId);
    }

    @Override
    public void onSkipRegisterAskAlert() {
        new AppAnalytics().sendCurrentAction(activity, context, "Tasmee.Deep", "Alert 'Register'", "Skip");
    }

    @Override
    public void onConfirmShareAskAlert() {
        new GOTO().shareApp(activity, resources.getString(R.string.tasmee_share_msg_ios),
                " \n\n Website: http://app-website.example/ \n\n Android: https://play.google.com/store/apps/details?id=com.melvilix.android.tasmee \n\n iPhone: https://itunes.apple.com/cy/app/%D8%B3%D9%85%D8%B9%D9%84%D9%8A/id1079356079?mt=8",
                resources.getString(R.string.mosami3));

        new AppAnalytics().sendCurrentAction(activity, context, "About.App", "Btn 'Share'", "Yes");
    }

    @Override
    public void onSkipShareAskAlert() {
        new AppAnalytics().sendCurrentAction(activity, context, "About.App", "Btn 'Share'", "No");
    }

    @Override
    public void onConfirmPostAskAlert(boolean doNotShowAgain) {
        Log.e("###MODES", "--onConfirmPostAskAlert ");
        // The opt-out is saved first, so the stop button stops offering the prompt.
        new SharedPreferencesIO(context).setDoNotShowPostFacebook(doNotShowAgain);

        new Facebook().post(this);

        new AppAnalytics().sendCurrentAction(activity, context, "Tasmee.Deep", "Alert 'Facebook Post Tasmee Deep Page '", "Post");
    }

    @Override
    public void onSkipPostAskAlert(boolean doNotShowAgain) {
        Log.e("###MODES", "--onSkipPostAskAlert : " + doNotShowAgain);
        new SharedPreferencesIO(context).setDoNotShowPostFacebook(doNotShowAgain);

        new AppAnalytics().sendCurrentAction(activity, context, "Tasmee.Deep", "Alert 'Facebook Post Tasmee Deep Page '", "Skip");

    }


    /**
     * Clears saved user info when the email or creation date is null, the string "null" or empty.
     * Until the app has been shared, the share prompt shows and recognition does not start;
     * afterwards onInitialRecognizer starts it.
     */
    private void startDownloadHMM() {

        if (activity.userBean == null || userBean.getEmail() == null || userBean.getEmail().equals("null") || TextUtils.isEmpty(userBean.getEmail()) || userBean.getCreatedAt() == null || userBean.getCreatedAt().equals("null") || TextUtils.isEmpty(userBean.getCreatedAt())) {
            new SharedPreferencesIO(context).deleteUserInfo();
        }

        if (!new SharedPreferencesIO(context).isShareApp()) {
            shareAskAlert.show(activity, resources,
                    resources.getString(R.string.get_full_version),
                    resources.getString(R.string.successful_registration_msg2) + " \n " + resources.getString(R.string.Hadith_dal_3la_khair)
            );
        } else {
            onInitialRecognizer(true);
        }
    }


    private void startupRecognizer() {

        // Recognition starts from the ayah of the last accepted word, not from the start of the
        // range, so a resumed session continues where it stopped.
        activity.cAyahFromIndex = latestAcceptedAyahFromIndex;
        resetDiffVariables();
        Log.e("@startupRecognizer", "#surahIndex: " + cSurahIndex + " #ayahFromIndex: " + cAyahFromIndex + " #pageIndex: " + cPageIndex+"  verses:  "+verses);


        // Needs a surah and an ayah range end; otherwise the user is asked to select verses first.
        if (activity.cSurahIndex != 0 && activity.cAyahToIndex != 0 && activity.cAyahToIndex != 0 && activity.verses != null) {


            startService(null,activity.userBean.getEmail(), activity.userBean.getUserKey(), activity.cSurahIndex, activity.cAyahFromIndex, activity.cAyahToIndex, activity.cPageIndex);

        } else {
            showMsg(resources.getString(R.string.select_ayat_first), true);
        }

    }


    /**
     * The flag is set first so timers, callbacks and worker threads see the stop; then the
     * recognizer and microphone stop, state resets, the buttons show, touch selection returns and
     * the player stops. Any error is swallowed, since lifecycle callbacks call this.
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

            if (activity.mPlayer != null)
                activity.mPlayer.stop();
        } catch (OutOfMemoryError | Exception e) {

        }
    }


    private void startService(final String reciter, final String _email, final String _key, final int surahIndex, final int ayahFromIndex, final int ayahToIndex, final int pageIndex) {
        cResult = "";

        activity.currentAyahIndex = ayahFromIndex;

        Log.e("###RECITATION", "starService ?? surahIndex: " + surahIndex + " ayahFromIndex: " + ayahFromIndex + " ayahToIndex: " + ayahToIndex + " pageIndex: " + pageIndex + " reciterId: " + reciterId);

        // Lights the range through ColorizeVerses, with the preceding ayahs lit too when the
        // current start lies at or before ayahFromIndex - 1.
        if (activity.cAyahFromIndex <= ayahFromIndex - 1)
            new ColorizeVerses().verseAlphaLight(activity.cSurahIndex, ayahFromIndex - 1, ayahToIndex - 1, activity.tokenImageViews);

        new ColorizeVerses().verseAlphaLight(activity.cSurahIndex, activity.cAyahFromIndex, activity.cAyahToIndex, activity.tokenImageViews);

        // Start Recognizer
        activity.isRecognizing = true;
        // A beep marks the start before the recognizer begins listening.
        new SoundUtil().beep(context);
        StartRecognizer();

    }

    private void stopService() {
        StopRecognizer();
    }

    private void pauseService() {
       PauseRecognizer();
    }

    private void resumeService() {

        Log.e("@", "try resumeService :: " + isForceStop + " " + isMp3Plying + " " + isPauseRecognizing);
        // Resumes only when not stopped, no clip is playing and recognition is paused, so callers
        // can call it without checking.
        if (!activity.isForceStop && !activity.isMp3Plying && activity.isPauseRecognizing)
            ResumeRecognizer();
    }

    private void onInitialRecognizer(boolean _isInitialRecognizer) {

        _errRecognizer = 0;

        activity.isInitialRecognizer = _isInitialRecognizer;
        Log.e("@onInitialRecognizer", "---" + _isInitialRecognizer);

        // false only records the flag; true hides the waiting dialog, starts recognition and shows
        // the recording bar with the pause icon.
        if (_isInitialRecognizer) {
            if (activity.wDialog != null)
                activity.wDialog.hide();

            startupRecognizer();

            showBarDownTwo();
            resumeBtnSetIcon(true);
        }

    }

    private void StartRecognizer() {
        Log.e("@onStartRecognizer", "---");

        // Clears every pause, clip and stop flag so the result threads accept results again.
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

        // Resets the colors of the range before new results color it.
        new PrepareMosami3Popup().resetColorVerses(activity, cSurahIndex, cAyahFromIndex, cAyahToIndex, tokenImageViews);

        // A microphone thread still running is stopped first, so only one thread reads the
        // microphone.
        if(isRecording.get())
            stopListening();

        // A new session starts the timer from zero.
        cOldRecordingTimerMillis = 0;

        StartTimeRecording();
        startListening();
    }



    private void BeginningOfSpeech() {

        timeOutNotRespondingStart();
    }

    private void EndOfSpeech() {

        timeOutNotRespondingKill();
    }

    /**
     * The microphone keeps running while paused; transcribe only stops sending audio while
     * isPauseRecognizing is true.
     */
    private void PauseRecognizer() {
        Log.e("@", "onPauseRecognizer..: " + countFailLatestResultIndex);
        if (activity.wDialog != null)
            activity.wDialog.hide();

        EndOfSpeech();

        lightBulbBtnVisibility(false);

        // After a stop, only the timeout, the dialog and the help button are handled; the pause
        // flag is left as forceStop set it.
        if (activity.isForceStop)
            return;

        activity.isPauseRecognizing = true;

        activity.oldTime = System.currentTimeMillis();

        UpdateRecordingIcon(false);

    }

    /**
     * The timeout and help button are restarted before the stop check, so a resume after a stop
     * still starts them; the timeout's first tick then ends itself.
     */
    private void ResumeRecognizer() {
        Log.e("@", "onResumeRecognizer..: ");

        activity.tmpTimeToSkipResult = System.currentTimeMillis();

        BeginningOfSpeech();

        lightBulbBtnVisibility(true);

        activity.isSensor=false;

        if (activity.isForceStop)
            return;

        activity.isRecognizing = true;
        activity.isPauseRecognizing = false;
        activity.oldTime = System.currentTimeMillis();

        UpdateRecordingIcon(true);
        StartTimeRecording();

        // The microphone thread is started again only if it ended, e.g. after a disconnect or a
        // recording error.
        if (!isRecording.get()) startListening();
    }

    /**
     * stopListening joins the transcription thread, so the caller waits until the microphone is
     * released.
     */
    private void StopRecognizer() {
        Log.e("@onStopRecognizer", "---");

        if (activity.wDialog != null)
            activity.wDialog.hide();


        stopListening();

        EndOfSpeech();

        showBarDownOne();

        lightBulbBtnVisibility(false);

        activity.isRecognizing = false;
        activity.isPrepareMp3Plying = false;
        activity.isMp3Plying = false;
        activity.isPauseRecognizing = false;
        // A manual stop also cancels the automatic resume on the next socket connect.
        activity.isAutoConnect=false;

        cOldRecordingTimerMillis = 0;

        touchTokenFilter.setTracking(true);
    }

    private void ErrorRecognizer(String msg) {

        Log.e("@onErrorRecognizer", "---" + msg);
        EndOfSpeech();

        showBarDownOne();

        lightBulbBtnVisibility(false);

        touchTokenFilter.setTracking(true);

        // Before the recognizer was initialized, only the screen is reset; the full reset and
        // message need isInitialRecognizer.
        if (!isInitialRecognizer)
            return;

        activity.isInitialRecognizer = false;
        activity.isRecognizing = false;
        activity.isPrepareMp3Plying = false;
        activity.isMp3Plying = false;
        activity.isPauseRecognizing = false;

        forceStop();

        showMsg(msg, true);
    }

    private void TimeoutRecognizer() {
        Log.e("@onTimeoutRecognizer", "---");

        EndOfSpeech();

        playBtn.setEnabled(true);

        touchTokenFilter.setTracking(true);

        // Only a running session is reset and reported.
        if (!isRecognizing)
            return;

        activity.isRecognizing = false;
        activity.isPrepareMp3Plying = false;
        activity.isMp3Plying = false;
        activity.isPauseRecognizing = false;

        forceStop();

        showMsg("TIME OUT", true);
    }

    private void PartialRecognizer_V1(String msg) {
        Log.e("@PartialRecognizer_V1", "--------------------" + msg);

        // More than 3 empty results in a row while busy restart recognition; e.g. the fourth empty
        // result calls forceStop and startDownloadHMM and resets the count.
        if (msg == null || msg.trim().equals("")) {
            pocketErrorCount++;

            if (pocketErrorCount > 3) {
                if (isRunningService()) {
                    pocketErrorCount = 0;

                    activity.isForceStop = false;

                    forceStop();
                    startDownloadHMM();
                }

            }
        } else {
            pocketErrorCount = 0;
        }

        // Results while paused or stopped are not added to the text or the diff.
        if (activity.isPauseRecognizing || activity.isForceStop)
            return;

        activity.totalFinalResultCount++;
        // Once the count passes 10 it is not reset here, so every later result clears the text
        // first.
        if (activity.totalFinalResultCount > 10) {
            activity.totalFinalResult = "";
        }
        activity.totalFinalResult = activity.totalFinalResult + msg + "\n";


        fixPartialResult_V1(msg);
    }

    /**
     * Same as PartialRecognizer_V1 for word sets, without adding to the result text.
     */
    private void PartialRecognizer_V2(List<Set<String>> cTokens) {
        Log.e("@PartialRecognizer_V2", "--------------------");

        if (cTokens == null || cTokens.isEmpty()) {
            pocketErrorCount++;

            if (pocketErrorCount > 3) {
                if (isRunningService()) {
                    pocketErrorCount = 0;

                    activity.isForceStop = false;

                    forceStop();
                    startDownloadHMM();
                }

            }
        } else {
            pocketErrorCount = 0;
        }

        if (activity.isPauseRecognizing || activity.isForceStop)
            return;

        activity.totalFinalResultCount++;
        if (activity.totalFinalResultCount > 10) {
            activity.totalFinalResult = "";
        }

        fixPartialResult_V2(cTokens);
    }

    /**
     * Ends the timeout and returns the idle bar with touch selection on.
     */
    private void FinalRecognizer(String msg) {
        Log.e("@onFinalResult", "---" + msg);

        EndOfSpeech();

        touchTokenFilter.setTracking(true);

        showBarDownOne();
    }

    /**
     * Writes the audio as WAV and as FLAC on a worker thread.
     */
    private void saveAudio(final ByteArrayOutputStream finalByteOStream, final String randomId) {

        Thread cThread = new Thread(new Runnable() {
            @Override
            public void run() {

                Looper.prepare();

                new FileIO().saveAudioToWav(context, finalByteOStream, randomId);
                new FileIO().saveAudioToFlac(context, finalByteOStream, randomId);

            }
        });

        cThread.start();

    }


    /**
     * Cancels the timer without running onFinish.
     */
    private void timeOutNotRespondingKill() {
        if (activity.timeOutNotResponding != null)
            activity.timeOutNotResponding.cancel();

        activity.timeOutNotRespondingRunning = false;
    }

    /**
     * Calls onFinish directly, which forces the current word as if the timeout had expired.
     */
    private void timeOutNotRespondingFinish() {
        if (activity.timeOutNotResponding != null)
            activity.timeOutNotResponding.onFinish();

        activity.timeOutNotRespondingRunning = false;
    }

    /**
     * Posted so the timer is created on the main thread, since callers include worker threads and
     * the timer delivers its ticks through the creating thread's Looper. Any running timer is
     * cancelled first, so each result restarts the count.
     */
    private void timeOutNotRespondingStart() {
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                timeOutNotRespondingKill();

                activity.timeOutNotRespondingRunning = true;

                activity.isSensor=false;

                // Each tick ends the timer once recognition is stopped, not running or paused.
                // Otherwise it runs for TIME_OUT_NOT_RESPONDING_S ms without a new result, then
                // onFinish forces the current word through forceRedToken.
                activity.timeOutNotResponding = new CountDownTimer(SysConstants.TIME_OUT_NOT_RESPONDING_S, 1000) {
                    int count = 0;
                    public void onTick(long millisUntilFinished) {
                        activity.timeOutNotRespondingRunning = true;

                        count++;

                        if (activity.isForceStop)
                        {
                            EndOfSpeech();

                        } else if (!activity.isRecognizing) {
                            EndOfSpeech();

                        } else if (activity.isPauseRecognizing) {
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
     * Interruptions are ignored, so the sleep may end early.
     */
    public void sleeping(long sTime) {
        try {
            Thread.sleep(sTime);
        } catch (Exception ignored) {
        }
    }


    @Override
    public void onMp3CurrentPosition(int position) {

    }

    /**
     * Runs on a worker thread. It closes the old socket, asks ServerInfoWebService for a server,
     * opens a Socket.IO connection to its IP and port, and registers the listeners. A failed
     * lookup retries itself while the counter is below 3, then stops the microphone unless paused.
     */
    private void UpdateServerInfo() {
        killSocket();

        Log.e("####IO", "--UpdateServerInfo" + " :: " + CountErrorSearchingPort);

        // The counter is reset only in onResume; disconnects call this method again, so after
        // three failures since the last resume a failed lookup no longer retries.
        CountErrorSearchingPort++;

        isSearchingPort = true;

        // The device's ANDROID_ID is sent as the device identifier.
        String cIMEI = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);

        String cLocale = new SharedPreferencesIO(context).getLatestLocale();

        String cCountryCode = "";
        try {
            // The network country code is uppercased; any failure leaves it empty.
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            cCountryCode = tm.getNetworkCountryIso().toUpperCase();
        } catch (Exception ignored) {
        }

        String cNetworkType = "O";

        ServerInfoWebService serverInfoWebService = new ServerInfoWebService();
        cServerInfo = serverInfoWebService.getAvailableServerInfo(cIMEI, "Tasmee", cLocale, cNetworkType, cCountryCode);

        // E.g. after onResume the counter reaches 1, 2 and 3 in three failed calls; the third
        // stops the microphone instead of retrying.
        if (cServerInfo == null || cServerInfo.getIp() == null || cServerInfo.getPort() == 0) {

            if (CountErrorSearchingPort < 3) {
                UpdateServerInfo();
            } else {
                if (!isPauseRecognizing)
                    stopListening();
            }
            return;
        }

        isSearchingPort = false;

        Log.e("####IO", "cServerInfo :: " + cServerInfo.toString());

        try {
            socket = IO.socket("http://" + cServerInfo.getIp() + ":" + cServerInfo.getPort() + "/");
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        if (cServerInfo.getIp() == null || cServerInfo.getPort() == 0) {

            UpdateServerInfo();

        }

        Log.e("####IO", "onCreate");

        socket
                .on("connect", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        Log.e("####IO", "Client connected");

                        // resume recognition that was paused by a lost connection
                        if (isPauseRecognizing && isAutoConnect) {
                            Log.e("####IO", "Call resumeService");
                            resumeService();
                        }
                        isAutoConnect = false;
                    }
                })
                .on("disconnect", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        Log.e("####IO", "Client Disconnected");

                        // The connect listener is removed, so the old socket does not trigger an
                        // automatic resume if it reconnects.
                        if (socket != null) {
                            socket.off("connect");
                        }


                        stopListening();
                        // A running session is paused and marked for automatic resume; the connect
                        // listener of the new socket resumes it.
                        if (isRecognizing && !isPauseRecognizing) {
                            Log.e("####IO", "Call pauseService");
                            isAutoConnect = true;
                            pauseService();
                        }


                        // look up a server again and reconnect
                        UpdateServerInfo();

                    }
                })
                .on("error", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        Log.e("####IO", "Client On ERROR");

                        if (args == null)
                            return;

                        int i = 0;
                        for (Object object : args) {
                            Log.e("####IO", "Client On ERROR :: " + i + " , " + object);
                            i++;
                        }
                    }
                })
                .on("message", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        Log.e("####IO", "Client On MSG");

                    }
                })
                .on("stream-data", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        Log.e("####IO", "Client On stream-data");

                    }
                })
                .on("stream-end", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        Log.e("####IO", "Client On stream-end");

                    }
                })
                .on("stream-reset", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        Log.e("####IO", "Client On stream-reset");

                    }
                })
                .on("recognize", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        Log.e("####IO", "Client On recognize");

                        // The server's recognized text arrives on the socket's thread; each
                        // non-empty "text" value goes to findPronounce.
                        deepTimeMillis=System.currentTimeMillis();

                        if (args == null)
                            return;

                        int i = 0;
                        for (Object object : args) {
                            Log.e("####IO", "Client On Result " + i + " , " + args[0].toString());
                            i++;


                            final JSONObject cObject = (JSONObject) args[0];
                            if (cObject == null)
                                return;

                            Log.e("####IO", "Handling friendcall");

                            try {
                                if (!cObject.isNull("text")) {
                                    String cPartialResult = cObject.getString("text");

                                    Log.e("NNNNN", " cPartialResult : " + cPartialResult);
                                    if (cPartialResult != null && !TextUtils.isEmpty(cPartialResult)) {
                                        findPronounce(cPartialResult);
                                    }

                                }
                            } catch (JSONException e) {
                                Log.e("IO.ERROR", e.getMessage() + "  , " + e.toString());
                            }


                        }

                    }
                })
        ;


        // Connecting after the listeners are registered, so no early event is missed.
        if (socket != null && !socket.connected()) {
            socket.connect();
        }


        // Cleared again on the success path.
        isSearchingPort = false;
    }

    private void killSocket() {
        Log.e("####IO", "--killSocket");
        try {
            if (socket != null) {
                // Listeners are removed before disconnecting, so the disconnect event fired here
                // does not start another server lookup.
                socket.off("connect");
                socket.off("disconnect");
                socket.off("error");
                socket.off("message");

                socket.off("stream-data");
                socket.off("stream-end");
                socket.off("stream-reset");
                socket.off("recognize");

                socket.disconnect();
                socket.close();
            }
        } catch (Exception ignored) {
        }
    }

    private void transcribe() {
        Log.e("####IO", "--transcribe");

        try {
            // Records 16 kHz mono 16-bit PCM into a buffer of the minimum size the platform
            // reports for that format.
            int sampleRate = 16000;
            int channels = AudioFormat.CHANNEL_IN_MONO; //mono
            int audioFormat = AudioFormat.ENCODING_PCM_16BIT; //linear pcm
            int buffSize = AudioRecord.getMinBufferSize(sampleRate, channels, audioFormat);

            byte[] bytes = new byte[buffSize]; //variable to store the buffer
            int read = 0; //variable to store the read data
            AudioRecord mic = new AudioRecord(
                    MediaRecorder.AudioSource.MIC, //recording from a Microphone
                    sampleRate, //sample rate
                    channels, //channel
                    audioFormat, //encoding
                    buffSize //size of the recording
            );


            mic.startRecording();

            // stream microphone audio to the server while recording
            while (isRecording.get()) {
                // Each chunk is sent as "stream-data" with offset 0 and the byte count read, only
                // while connected and not paused; while paused, audio is read and dropped.
                read = mic.read(bytes, 0, bytes.length);

                if (AudioRecord.ERROR_INVALID_OPERATION != read) {
                    if (socket != null && socket.connected() && !isPauseRecognizing) {
                        socket.emit("stream-data", bytes, 0, read);
                    }

                }
            }

            // After the loop the server is told to reset its stream, and the microphone is
            // released.
            if (socket != null && socket.connected()) {
                socket.emit("stream-reset");
            }
            Log.e("@", "-- finishStream" + " :: ");

            mic.stop();
            mic.release();

        } catch (Exception e) {
            Log.e("####IO", "transcribe failed: " + e);
            // A failure clears the flag so startListening can start a new thread later.
            isRecording.set(false);
        }
    }

    private void startListening() {
        Log.e("####IO", "--startListening");

        // compareAndSet lets only one caller start the thread while the flag is clear.
        if (isRecording.compareAndSet(false, true)) {
            cThread = new Thread(() -> TasmeeDeepV9CloudActivity.this.transcribe(), "Transcription Thread");

            if (cThread != null) cThread.start();
        }
    }

    /**
     * Clears the flag that transcribe checks between reads.
     */
    private void stopListening() {
        Log.e("####IO", "--stopListening");
        isRecording.set(false);
        // Waits for the transcription thread to release the microphone, so a start right after
        // this one does not find the old thread still recording.
        try {
            if (cThread != null) cThread.join();
        } catch (InterruptedException ignored) {
        }
    }

    /**
     * Called on the socket's thread. Any pending task is removed and the previous worker
     * interrupted, so a burst of results leaves only the newest one waiting. On the main thread a
     * new worker shows the raw text, maps it to word sets through SQLiteDictionary and passes them
     * to onPartialResult_V2.
     */
    private void findPronounce(final String cPartialResult) {

        if (M_thread != null)
            M_thread.interrupt();

        if (M_handler != null && M_runnable != null)
            M_handler.removeCallbacks(M_runnable);

        M_handler = new Handler(Looper.getMainLooper());        // main thread handler
        M_runnable = new Runnable() {                       // task

            @Override
            public void run() {
                activity.M_thread = new Thread(new Runnable() {        // background thread
                    @Override                                       // task
                    public void run() {

                        Looper.prepare();


                        UpdatePartialResultText(cPartialResult);

                        List<Set<String>> pTokens = SQLiteDictionary.replacePronounceToToken_V2(activity, cPartialResult);

                        if (pTokens != null && !pTokens.isEmpty())
                            Log.e("NNNNN", "pTokens >>  :: "+pTokens.toString());

                        onPartialResult_V2(pTokens);


                        // Quitting before Looper.loop makes loop return at once, so the worker
                        // ends.
                        Looper.myLooper().quit();
                        Looper.loop();

                    }
                });

                if (M_thread != null)
                    M_thread.start(); // start background thread
            }
        };
        M_handler.post(M_runnable);    // running the task
    }


    public void onPartialResult_V1(String msg) {
        Log.e("@DEEP", "--onPartialResult_V1 ::: " + (System.currentTimeMillis()-tmpTimeToSkipResult));
        Log.e("@DEEP", "--onPartialResult_V1 ::: " + msg);

        // A result after a stop runs forceStop again and is dropped.
        if (activity.isForceStop) {
            forceStop();
            return;
        }

        if (msg == null)
            return;

        // Each result restarts the no-response timeout.
        BeginningOfSpeech();

        PartialRecognizer_V1(msg);

    }

    public void onPartialResult_V2(List<Set<String>> cTokens) {
        Log.e("@DEEP", "--onPartialResult_V2 ::: " + (System.currentTimeMillis()-tmpTimeToSkipResult));

        if (activity.isForceStop) {
            forceStop();
            return;
        }

        // Empty word sets are dropped here, before PartialRecognizer_V2 counts empty results.
        if (cTokens == null || cTokens.isEmpty())
            return;

        BeginningOfSpeech();

        PartialRecognizer_V2(cTokens);
    }

    /**
     * Ends the timeout and returns the idle bar with touch selection on; the audio arguments are
     * not used here.
     */
    public void onFinalResultRecognizer(String msg, ByteArrayOutputStream finalByteOStream, String randomId) {
        Log.e("@DEEP", "--onFinalResultRecognizer ::: " + msg);

        EndOfSpeech();

        touchTokenFilter.setTracking(true);

        showBarDownOne();
    }

    private void cancelService() {
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Loads one page off the main thread. onPreExecute shows a blocking spinner and sets
     * isLoadingPage; doInBackground loads the background, words and text for the page;
     * onPostExecute reads the words and background from TempDataBase, not from the values loaded
     * here, and hands them to showPage.
     */
    private class QuranPageThread extends AsyncTask<String, Void, String> {
        private final Context mContext;
        private ProgressDialog pDialog;

        public QuranPageThread(Context context) {
            this.mContext = context ;
        }

        @Override
        public void onPreExecute() {
            Log.e("###DEEP","-- onPreExecute QuranPageThread");
            pDialog = new ProgressDialog(activity, R.style.progress_dialog_lang_style);
            pDialog.setIndeterminate(true);

            pDialog.setCancelable(false);
            pDialog.setCanceledOnTouchOutside(false);

            pDialog.setIndeterminateDrawable(ContextCompat.getDrawable(context, R.drawable.progress_dialog_lang_drawable));
            pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            try{
                // The dialog shows only while the activity is not finishing; a failure to show it
                // cancels the task.
                if (!activity.isFinishing()) pDialog.show(); } catch (WindowManager.BadTokenException e) {cancel(true);} catch (Exception e) {cancel(true);}
            // Set on the main thread before the background work, so isRunningService reports busy
            // for the whole load.
            activity.isLoadingPage = true ;
            super.onPreExecute(); }

        @Override
        protected String doInBackground(String... args) {

            Log.e("###DEEP","-- doInBackground QuranPageThreadPageIndex: "+args[0]);
            Log.e("###DEEP","-- doInBackground QuranPageThread Download Quran Page and Tokens Imgs");
            int pageIndex = Integer.parseInt(""+args[0]);
            AssetManager aM = mContext.getAssets();
            Bitmap bmp = new LoadingBackground().setTempBackground(mContext, aM, pageIndex);
            ArrayList<TokenBean> list = new LoadingTokens().setTmpTokens(mContext,aM,pageIndex);
            // A failure to load the page text is ignored; getVerses then finds no rows and builds
            // an empty word list.
            try{new LoadingQuranText().loading(context, pageIndex); }catch (Exception e){}
            // cPageIndex moves to the new page only when both the background and a non-empty word
            // list were loaded.
            if(bmp != null && list != null && list.size() > 0){activity.cPageIndex = pageIndex; } return null; }

        @Override
        protected void onPostExecute(String file_url) {//UPDATE UI
            Log.e("###DEEP","-- onPostExecute QuranPageThread");
            Log.e("###DEEP","-- onPostExecute QuranPageThread Update Quran Page and Tokens UI");
            ArrayList<TokenBean> list = TempDataBase.getTokenBeans();
            Bitmap bmp = TempDataBase.getBackground();
            // An empty word list shows the timeout error and falls back through goToFirstPage.
            if(list != null && list.size() > 0){ showPage(activity.cPageIndex, list, bmp); }else{ goToFirstPage(); }
            // The dismiss runs only while the dialog shows and the activity is alive; the
            // exception from a window that is already gone is ignored.
            if (mContext != null && pDialog != null && pDialog.isShowing() && !TasmeeDeepV9CloudActivity.this.isFinishing())try{
                pDialog.dismiss(); }catch(java.lang.IllegalArgumentException e) {}}

        @Override
        protected void onCancelled() {
            // A cancelled load, e.g. one replaced by changePage, still removes its spinner.
            if (mContext != null && pDialog != null && pDialog.isShowing() && !TasmeeDeepV9CloudActivity.this.isFinishing()) try{
                pDialog.dismiss(); } catch(IllegalArgumentException e) {}
            super.onCancelled(); }}
}
