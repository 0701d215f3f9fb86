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

/**
 * Screen for the deep recitation check: listens for page navigation, verse touches, MP3 playback,
 * sensor events and the register, upgrade, share and post dialogs. Lifecycle callbacks stop
 * recognition before the screen goes away.
 */
public class TasmeeDeepV9CloudActivity extends AppCompatActivity implements
		IndexFragment.OnStopTrackingNavigatePage,
		TouchScreenFilter.TouchScreenFilterListener,
		TouchTokenFilter.OnStopTrackingVersesTouch, MP3Player.MP3PlayerListener,
		SensorEventListener, RegisterAskAlert.RegisterAskAlertListener, UpgradeAskAlert.UpgradeAskAlertListener,
		ShareAskAlert.ShareAskAlertListener, PostAskAlert.PostAskAlertListener {

	/**
	 * Event names sent over the socket; they must match the names the server listens for.
	 */
	public static final String EVENT_RECOGNIZE = "recognize";
	public static final String EVENT_STREAM_DATA = "stream-data";
	public static final String EVENT_STREAM_END = "stream-end";
	public static final String EVENT_STREAM_RESET = "stream-reset";
	private static long cOldRecordingTimerMillis;
	static String cResult = "";

	private TasmeeDeepV9CloudActivity activity;
	private int activityMoedId = 16;
	/**
	 * These static fields are set in onCreate and read by onResume, refreshUI and the reload
	 * helpers, so those must only run after onCreate has assigned them.
	 */
	private static Resources resources = null;
	private static Context context = null;
	private Bundle bundle;
	
	private String userId;
	private String reciterId;
	private ServerInfoResponse cServerInfo;

	private UpgradeAskAlert upgradeAskAlert;
	private PostAskAlert postAskAlert;
	private ShareAskAlert shareAskAlert;
	
	private AtomicBoolean isRecording = new AtomicBoolean(false);

	private boolean isDisableButton;
	private boolean isKnocking;
	
	private boolean isAutoPageFlip;
	private boolean isReciterVoice;
	private boolean showVerse;

	private int CountErrorSearchingPort;
	private Handler M_handler;
	private Runnable M_runnable;
	private Thread M_thread;
	private TextView PartialResultText;
	private ImageView RecordingIcon;
	private CountDownTimer RecordingTimer;
	private TextView TimerText;
	private int actualAyahIndex;
	private int autoAyahFromIndex;
	private int autoAyahToIndex;
	private int autoSurahIndex;
	private AppCompatImageButton bookmarkBtn;
	private int cAyahFromIndex;
	private int cAyahToIndex;
	private int cJuzaaIndex;
	private int cPageIndex;
	private int cSurahIndex;
	private Thread cThread;
	private int cTokenFromIndex;
	private int cTokenToIndex;
	private int countFailLatestResultIndex;
	private int countRepeatResult;
	private int countResult;
	private int countStop;
	private int currentAyahIndex;
	private TouchScreenFilter detector;
	private DrawerLayout drawerLayout;
	private int duration;
	private TokenResultBean firstErrorTokenResultBean;
	private AppCompatImageView helpBtn;
	private RelativeLayout imageTokens;
	private IndexFragment indexFragment;
	private boolean isAutoConnect;
	private boolean isAutoStartup;
	private boolean isForceStop;
	private boolean isInitialRecognizer;
	private boolean isLastItem;
	private boolean isLoadingPage;
	private boolean isNextPage;
	private boolean isPauseRecognizing;
	private boolean isRecognizing;
	private boolean isSearchingPort;
	private boolean isSensor;
	private boolean isVertical;
	private AppCompatTextView juzaaLabelTasmeeNav;
	private int latestAcceptedAyahFromIndex;
	private TokenResultBean latestCorrectTokenResultBean;
	private int latestResultIndex;
	private MP3Player mPlayer;
	private RelativeLayout mainLayoutQuranPage;
	private AppCompatTextView mainTitle;
	private AppCompatImageView menuBtn;
	private LinearLayoutCompat menuLayout;
	private RelativeLayout mianLayoutNavigationBarOne;
	private RelativeLayout mianLayoutNavigationBarThree;
	private RelativeLayout mianLayoutNavigationBarTwo;
	private int nextAyahFromIndex;
	private int nextAyahToIndex;
	private int nextNAyahFromIndex;
	private int nextNAyahToIndex;
	private int nextNSurahIndex;
	private int nextSurahIndex;
	private long oldTime;
	private AppCompatTextView pageLabelTasmeeNav;
	private AppCompatImageView playBtn;
	private int pocketErrorCount;
	private Bitmap quranBackground;
	private ArrayList<QuranBean> quranBeans;
	private QuranPageThread quranPageThread;
	private AppCompatImageView resumeBtn;
	private int selectSurahIndex;
	private Socket socket;
	private AppCompatImageView stopBtn;
	private AppCompatTextView surahLableTasmeeNav;
	private CountDownTimer timeOutNotResponding;
	private boolean timeOutNotRespondingRunning;
	private int tmpJuzaaIndex;
	private int tmpLatestResultIndex;
	private int tmpPageIndex;
	private int tmpSurahIndex;
	private long tmpTimeToSkipResult;
	private ArrayList<TokenImageView> tokenImageViews;
	private ArrayList<TokenBean> tokensList;
	private String totalFinalResult;
	private int totalFinalResultCount;
	private TouchTokenFilter touchTokenFilter;
	private AppCompatImageButton tutorialBtnActionBar;
	private TokenResultDiffBean verses;
	private WaitingDialog wDialog;
	private UserBean userBean = new UserBean();
	private int shakeAllowCount = 1;
	int _errRecognizer = 0;
	long deepTimeMillis = 0L;

	/**
	 * Rebuilds the page when the device is unlocked, since the page may have been drawn while the
	 * screen was locked.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The receiver is registered only for ACTION_USER_PRESENT, so other actions are
			// ignored.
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
		// Recognition is stopped before the default back handling finishes the activity.
		forceStop();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		Log.e("###DEEP", "-onDestroy");
		// Stops recognition before closing the socket so no stream data is sent on a socket being
		// torn down.
		forceStop();
		killSocket();
		// The receiver is registered only when every permission is granted, so unregistering can
		// throw for a receiver that was never registered; that exception is swallowed.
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
		// Recognition stops whenever the screen is no longer visible, not only when it is
		// destroyed.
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
		// Rebuilds the page for the new orientation or locale after the framework has applied the
		// change.
		refreshUI();

	}

	// Keeps the base context's configuration, only the ui mode of the override is preserved
	@Override
	public void applyOverrideConfiguration(Configuration overrideConfiguration) {
		if (overrideConfiguration != null) {
			// The ui mode is saved first because setTo overwrites every field of the override.
			int uiMode = overrideConfiguration.uiMode;
			overrideConfiguration.setTo(getBaseContext().getResources()
					.getConfiguration());
			overrideConfiguration.uiMode = uiMode;
		}
		super.applyOverrideConfiguration(overrideConfiguration);
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// The stored locale is applied to the base context before anything reads resources.
		// MultiDex is installed right after the base context is attached.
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
		// Applies the locale again in case it was changed on another screen while this one was
		// paused.
		new LocaleUI(context).UpdateConfigurationResources(context, new SharedPreferencesIO(context).getLatestLocale());
		new LocaleUI(context).UpdateTmps(context, resources);
		// The page is reloaded before the permission check, so the labels and layout direction are
		// correct even while permissions are still being requested.
		reLoadPage();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			String[] deniedPermissions = new PermissionUtils().hasPermissions(activity, SysConstants.APP_FULL_PERMISSIONS);
			if (deniedPermissions != null && deniedPermissions.length > 0) {
				Log.e("###LOGO", "deniedPermissions: "+deniedPermissions.toString()+"");
				
				// A permission denied with "never ask again" cannot be requested again, so the
				// user is sent to the settings once. The flag and the name are then cleared, so
				// the next resume requests permissions as usual.
				if(isNeverAsk && !TextUtils.isEmpty(neverAskPermission)){
					isNeverAsk = false;
					goToSettingsAlert = new PermissionUtils().goToSettings(activity,goToSettingsAlert,neverAskPermission);
					neverAskPermission = "";
				} else
					requestPermissions(deniedPermissions, 123);
				super.onResume();
			} else {
				// The receiver and server info are set up only when no permission is denied. When
				// a permission is denied they wait for a later resume.
				super.onResume();
				registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
				// Resets the port search error count before each new server lookup.
				this.CountErrorSearchingPort = 0;
				UpdateServerInfo();
			}
		} else {
			super.onResume();
			registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
			this.CountErrorSearchingPort = 0;
			UpdateServerInfo();
		}
	}
	/**
	 * These are static, so the "never ask again" state lasts across new instances of this
	 * activity.
	 */
	private static boolean isNeverAsk = false;
	private static String neverAskPermission = "";
	private static AlertDialog goToSettingsAlert = null;

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Log.e("###LOGO", "--onRequestPermissionsResult requestCode: " + requestCode + "  permissions: " + permissions.toString()
				+ "  grantResults: " + grantResults.toString());
		// Remembers the first permission denied with "never ask again", the next resume sends the user to the settings
		if (Build.VERSION.SDK_INT >= 23 && !isNeverAsk && TextUtils.isEmpty(neverAskPermission)) {
			for (String permission : permissions) {
				// When a rationale may still be shown, the user can be asked again, so nothing is
				// remembered.
				if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
					Log.e("###LOGO", "denied::: " + permission);
				} else {
					// A value of 0 means the permission is granted. Without a rationale and
					// without a grant, the permission counts as denied for good.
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
	 * The font is loaded first, then the values, then the layout. The font must be set before the
	 * layout is reloaded.
	 */
	private void reLoadPage() {
		reLoadFont();
		reLoadValues();
		reLoadUI();
	}

	private void reLoadFont() {
		if (SysConstants.isRTLLocat(new SharedPreferencesIO(context).getLatestLocale()))
			mFont = Typeface.createFromAsset(getAssets(), SysConstants.FONT_ARABIC);
		else
			mFont = Typeface.createFromAsset(getAssets(), SysConstants.FONT_ENGLISH);

		mainTitle.setTypeface(mFont);
		// The page number label always uses the US locale and the English font, so its digits stay
		// Latin in Arabic locales too.
		if(Build.VERSION.SDK_INT >= 17)
			pageLabelTasmeeNav.setTextLocale(Locale.US);
        pageLabelTasmeeNav.setTypeface(Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ENGLISH));
		juzaaLabelTasmeeNav.setTypeface(mFont);
		surahLableTasmeeNav.setTypeface(mFont);
	}

	private void reLoadValues() {
		// The user and the reciter are read from preferences again on every reload, so changes
		// made on other screens are picked up.
		activity.userBean = new SharedPreferencesIO(context).getUserInfo();
		activity.reciterId = new SharedPreferencesIO(context).getReciterId();

		if(mainTitle != null)
			mainTitle.setText(resources.getString(R.string.tasmee_deep));
	}

	@SuppressLint("RtlHardcoded")
	@TargetApi(17) private void reLoadUI() {
		// In RTL locales the layouts are mirrored and the bookmark and tutorial buttons swap
		// sides.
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

		// The partial result text is right aligned in every locale.
		PartialResultText.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
		TimerText.setGravity(Gravity.CENTER);
		
	}

	private void refreshUI() {
		// The work is posted twice, first on the drawer and then on the page layout, so it runs
		// after both views have been laid out.
		drawerLayout.post(new Runnable() {
			public void run() {
				activity.mainLayoutQuranPage.post(new Runnable() {
					public void run() {
						synchronized (this) {
							if (activity.mainLayoutQuranPage != null) {
								// Old token views and the old background are removed before the
								// page is drawn again.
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
							
							// A page that is still loading is loaded again from its index. A page
							// that has finished is drawn again from the tokens and background
							// cached in TempDataBase. When the cache is empty nothing is drawn.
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
		// The thread policy is set before any work that could touch disk or the network.
		new ThreadPolicyAndVM().setThreadPolicyAndVM();

        Log.e("###DEEP", "-onCreate");
        super.onCreate(savedInstanceState);
		new AppScreen().fullScreen(this);
		setContentView(R.layout.activity_mode_tasmee);
		// Facebook setup errors are ignored so a failure there does not stop the screen from
		// opening.
		try {
			FacebookSdk.setApplicationId(getString(R.string.facebook_app_id));
			FacebookSdk.sdkInitialize(this);
            AppEventsLogger.activateApp(getApplication());
            FacebookSdk.setAutoLogAppEventsEnabled(true);
		} catch(Exception e) {  	}
		activity = this;
		context = getApplicationContext();
		resources = getResources();
		bundle = this.getIntent().getExtras();
		mFont = Typeface.createFromAsset(getAssets(), SysConstants.FONT_ARABIC);

		new AppAnalytics().sendCurrentScreen(activity, context, "Tasmee.Deep.SCREEN");
		// The Mushaf resolution is read into a shared constant before the components that use it
		// are built.
		SysConstants.QURAN_SIZE = new SharedPreferencesIO(context).getHighResolutionMushaf();
		// Components must exist before actions are attached to them; onResume uses both.
		initialComponents();
		setActions();

	}

	private boolean isPrepareMp3Plying;
	private boolean isMp3Plying;
	private boolean isMp3Pause;
	private boolean isPausePlayer;
	private Typeface mFont;
	
}
