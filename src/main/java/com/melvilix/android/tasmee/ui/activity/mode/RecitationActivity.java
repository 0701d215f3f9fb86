/*
 * Shows one Quran page as a background bitmap overlaid with one positioned image view per token,
 * lets the user pick a verse range, and runs a continuous recognizer over that range one ayah per
 * session. Every page change goes through changePage, which stops recognition and starts
 * QuranPageThread; its onPostExecute reads TempDataBase and hands the tokens to showPage, which
 * builds the views and calls zoomInScale to fit them to the screen. The c-prefixed fields hold the
 * current page, surah, juzaa, ayah range and search-token range, and are saved through
 * SharedPreferencesIO. Recognizer callbacks count stops and results against the range length, and
 * killService resets the UI when a run ends.
 */
package com.melvilix.android.tasmee.ui.activity.mode;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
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
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.multidex.MultiDex;

import com.android.eqra.fobeid.io.FileIO;
import com.android.eqra.fobeid.io.bean.JuzaaBean;
import com.android.eqra.fobeid.io.bean.TokenBean;
import com.android.eqra.fobeid.io.bean.TokenImageView;
import com.android.eqra.fobeid.io.bean.UserBean;
import com.android.eqra.fobeid.io.bean.VerseDuration;
import com.android.eqra.fobeid.io.tmp.PrepareTempDataBase;
import com.android.eqra.fobeid.io.tmp.SharedPreferencesIO;
import com.android.eqra.fobeid.io.tmp.TempDataBase;
import com.android.eqra.fobeid.recognition.audio.SoundUtil;
import com.android.eqra.fobeid.recognition.pocket.socket.Recognizer;
import com.android.eqra.fobeid.recognition.pocket.util.RecognizerTypes;
import com.android.eqra.fobeid.recognition.pocket.util.URLBean;
import com.android.eqra.fobeid.ui.alert.ErrorAlert;
import com.android.eqra.fobeid.ui.alert.RegisterAskAlert;
import com.android.eqra.fobeid.ui.alert.WaitingDialog;
import com.android.eqra.fobeid.ui.fragment.IndexFragment;
import com.android.eqra.fobeid.ui.image.controller.Popup;
import com.android.eqra.fobeid.ui.image.io.LoadingBackground;
import com.android.eqra.fobeid.ui.image.io.LoadingTokens;
import com.android.eqra.fobeid.ui.image.processing.ImageProcessing;
import com.android.eqra.fobeid.ui.image.tokens.ColorizeTokens;
import com.android.eqra.fobeid.ui.image.tokens.ColorizeVerses;
import com.android.eqra.fobeid.ui.locale.LocaleUI;
import com.android.eqra.fobeid.ui.touch.TouchScreenFilter;
import com.android.eqra.fobeid.ui.touch.TouchTokenFilter;
import com.android.eqra.fobeid.utility.AppAnalytics;
import com.android.eqra.fobeid.utility.AppScreen;
import com.android.eqra.fobeid.utility.JuzaaTranslate;
import com.android.eqra.fobeid.utility.PermissionUtils;
import com.android.eqra.fobeid.utility.SurahTranslate;
import com.android.eqra.fobeid.utility.SysConstants;
import com.android.eqra.fobeid.utility.ThreadPolicyAndVM;
import com.melvilix.android.tasmee.GOTO;
import com.melvilix.android.tasmee.R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecitationActivity extends AppCompatActivity implements IndexFragment.OnStopTrackingNavigatePage,
																	 TouchScreenFilter.TouchScreenFilterListener, TouchTokenFilter.OnStopTrackingVersesTouch,
																	 RegisterAskAlert.RegisterAskAlertListener, Recognizer.RecognizerListener {
	/**
	 * Key for every per-mode SharedPreferencesIO read and write in this class, and the id passed
	 * to IndexFragment and GOTO, so this screen's last page and bookmark are stored apart from
	 * those of other modes.
	 */
	private int activityMoedId = SysConstants.ACTIVITY_RECITATION_MODE_ID;
	/**
	 * Self reference assigned in onCreate; the anonymous runnables, threads and recognizer
	 * callbacks read and write shared state through it, so it must be set before initialComponents
	 * runs.
	 */
	private RecitationActivity activity;
	/**
	 * Static, assigned from getResources() in onCreate; reLoadValues, the LocaleUI calls and the
	 * label updates read it, so none of them may run before onCreate.
	 */
	private static Resources resources;
	private TouchScreenFilter detector;
	private TouchTokenFilter touchTokenFilter;
	private Bundle bundle;
	/**
	 * Range derived from the loaded tokens while showPage builds a page: zeroed before the build,
	 * filled from the first token of the chosen surah, then copied into cSurahIndex,
	 * cAyahFromIndex and cAyahToIndex when the build ends.
	 */
	private int autoAyahFromIndex;
	private int autoAyahToIndex;
	private int autoSurahIndex;
	/**
	 * Copy of the last page, surah and juzaa passed to updateSharedPreferencesIOSurah;
	 * goToFirstPage restores them after a failed page load, and falls back to page 1 when any of
	 * the three is still 0.
	 */
	private int tmpPageIndex;
	private int tmpSurahIndex;
	private int tmpJuzaaIndex;
	/**
	 * Current surah and page; a cSurahIndex of 0 means no surah is chosen yet, and showPage then
	 * takes the surah of the page's first token.
	 */
	private int cSurahIndex;
	private int cPageIndex;
	/**
	 * Token range of a search hit, read from the search bundle; showPage marks matching tokens as
	 * search tokens, and colorizeSearchToknesList highlights them only when both values are
	 * non-zero.
	 */
	private int cTokenFromIndex;
	private int cTokenToIndex;
	/**
	 * Selected ayah range that a recognition run walks through; startupRecognizer refuses to start
	 * while cSurahIndex, cAyahFromIndex or cAyahToIndex is 0, and the range length is cAyahToIndex
	 * - cAyahFromIndex + 1.
	 */
	private int cAyahFromIndex;
	private int cAyahToIndex;
	/**
	 * 0 means unknown; showPage then looks the juzaa up from the page ranges in
	 * TempDataBase.getJuzaaBeans().
	 */
	private int cJuzaaIndex;
    /**
     * Ayah where the next recognition run starts. onFinalResultRecognizer moves it one past the
     * first ayah of an accepted result, so a stopped run resumes after the last accepted ayah; it
     * is reset to selectionAyahFromIndex when the last result of a run arrives.
     */
    private int latestAcceptedAyahFromIndex;
    /**
     * First ayah of the user's selection, or of the page's derived range, kept so
     * latestAcceptedAyahFromIndex can return to it after a completed run.
     */
    private int selectionAyahFromIndex;
    private DrawerLayout drawerLayout;
	private AppCompatTextView mainTitle;
	private AppCompatTextView pageLabel, juzaaLabel, surahLabel;
	private AppCompatImageButton bookmarkBtn;
	private AppCompatImageButton tutorialBtnActionBar;
	private AppCompatImageView menuBtn;
	private AppCompatImageView micBtn;
	private RelativeLayout mainLayoutQuranPage;
	private LinearLayoutCompat menuLayout;
	private RelativeLayout mianLayoutNavigationBar;
	private AppCompatSeekBar seekBar;
	/**
	 * Only one page load is kept: changePage cancels the previous task before assigning a new one.
	 */
	private QuranPageThread quranPageThread;
	private IndexFragment indexFragment;
	/**
	 * True from QuranPageThread.onPreExecute until onPostExecute or onCancelled; refreshUI
	 * restarts the load while it is set instead of reshowing cached tokens.
	 */
	private boolean isLoadingPage;
    /**
     * Background of the shown page; changeQuranBackground replaces it with a recoloured copy, and
     * zoomInScale and reZoomInScale take its width and height as the page size.
     */
    private Bitmap quranBackground;
    /**
     * Container holding one image view per token plus any spacer views; showPage and reShowPage
     * build a new one and zoomInScale adds it to mainLayoutQuranPage and scales it.
     */
    private RelativeLayout imageTokens;
    /**
     * One entry per token of the shown page, pairing the token data with its bitmap and view;
     * TouchTokenFilter, ColorizeVerses, ColorizeTokens and Popup all work on this list.
     */
    private ArrayList<TokenImageView> tokenImageViews;
	/**
	 * Static permission state set in onRequestPermissionsResult and consumed once by the next
	 * onResume: isNeverAsk with neverAskPermission opens the settings prompt, and
	 * isPermissionDenied skips one request.
	 */
	private static boolean isNeverAsk;
	private static String neverAskPermission = "";
	private static boolean isPermissionDenied = false;
    /**
     * Handed back to PermissionUtils.goToSettings and replaced by its return value on each call.
     */
    private static AlertDialog goToSettingsAlert;
    private static Context context;
    private Typeface mFont;
    private int actualAyahIndex;
	private WaitingDialog wDialog;
	/**
	 * Recognizer of the running session, stored by onStartRecognizer; stopService and killService
	 * act on it.
	 */
	private Recognizer currentRecognizerObj;
	/**
	 * Set to continuous in initialComponents and passed unchanged to every startRecognizer call.
	 */
	private RecognizerTypes recognizerTypes;
	/**
	 * Per-run counters zeroed in startupRecognizer: countStop grows in each onStopRecognizer that
	 * is not force-stopped, countResult in each final result and each skipService call that is not
	 * force-stopped. For a range of N ayahs, a run is done when they reach N.
	 */
	private int countResult, countStop;
	/**
	 * When true, the recognizer callbacks return without doing work; set by killService,
	 * onBackPressed, onStop and the mic stop button, and cleared only by startupRecognizer.
	 */
	private boolean isForceStop;
	/**
	 * True between onStartRecognizer and onStopRecognizer; while it is set, skipService counts the
	 * result but does not start the next ayah.
	 */
	private boolean isRecognizing;
	/**
	 * Set by onFinalResultRecognizer when countResult reaches the range length; the posted
	 * final-result handler then calls killService and resets the start ayah.
	 */
	private boolean isLastItem;
	private String reciterId;
	/**
	 * Duration entries of the current surah and ayah range, rebuilt by updateDurationsList after
	 * every save of the position.
	 */
	private ArrayList<VerseDuration> verseDurationBeans;
	/**
	 * Duration entry of the ayah being recited, chosen in startupMotionRecitationSeekBar; null
	 * when none matches.
	 */
	private VerseDuration userVerseDurationBean;
	/**
	 * Per-ayah countdown that drains the seek bar; its onFinish calls stopService to end the
	 * session for that ayah.
	 */
	private CountDownTimer timeOutRecitationDuration;
	/**
	 * 30 s wait after the last session of a run for missing final results; cancelled early when
	 * countStop equals countResult.
	 */
	private CountDownTimer timeOutFinalResult;
	//Refresh the page when the user unlocks the screen
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Registered in onResume with a filter for ACTION_USER_PRESENT, so only that action
			// reaches here and rebuilds the page.
			if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
				refreshUI();
			}
		}
	};
	/**
	 * Replaced by the stored user in reLoadValues; its email and user key go into every URLBean
	 * built by startService.
	 */
	private UserBean userBean = new UserBean();
	/**
	 * Ayah of the session being started, set by startService; startupMotionRecitationSeekBar,
	 * onStartRecognizer and skipService use it to find the current ayah.
	 */
	private int currentAyahIndex;
	/**
	 * Set by zoomInScale and reZoomInScale from whether the drawer layout is wider than tall.
	 */
	private boolean isLandscape;
	private boolean showVerse;

	@Override
    protected void onStart() {
        super.onStart();
    }

	/**
	 * The force-stop flag is set before stopping so recognizer callbacks still in flight are
	 * ignored; stopService asks the recognizer to stop and cancels the countdown, then killService
	 * kills it and resets the controls.
	 */
	@Override
	public void onBackPressed() {
		activity.isForceStop = true;
		stopService();
		killService();
		super.onBackPressed();
	}

    /**
     * Kills any running recognition when the screen leaves the foreground, and sets the force-stop
     * flag so late callbacks do nothing.
     */
    @Override
    protected void onStop() {
	    Log.e("###RECITATION", "-onStop");
        activity.isForceStop = true;
        killService();
        super.onStop();
    }

    @Override
	public Object onRetainCustomNonConfigurationInstance() {
		Log.e("###RECITATION", "--onRetainCustomNonConfigurationInstance");
		return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Rebuilds the page for the new configuration, because the token container was scaled for the
     * old width and height.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.e("###RECITATION", "--onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
	    refreshUI();
	}
	
	/**
	 * Keeps only the uiMode of the override and copies every other setting from the base context's
	 * resources, whose locale was set in attachBaseContext, so the override does not replace that
	 * locale.
	 */
	@Override
	public void applyOverrideConfiguration(Configuration overrideConfiguration) {
		if( overrideConfiguration != null ) {
			int uiMode = overrideConfiguration.uiMode;
			overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
			overrideConfiguration.uiMode = uiMode;
		}
		super.applyOverrideConfiguration(overrideConfiguration);
	}
	
	/**
	 * Wraps the base context with the locale saved in SharedPreferencesIO before any resource is
	 * read, then installs MultiDex.
	 */
	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(new LocaleUI(newBase).UpdateConfigurationResources(newBase, new SharedPreferencesIO(newBase).getLatestLocale()));
		MultiDex.install(this);
	}

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.e("###RECITATION", "--onWindowFocusChanged");
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Reapplies the saved locale and reloads fonts, texts and layout direction on every resume, so
     * a locale chosen on another screen shows here.
     */
    @Override
    protected void onResume() {
		String[] permissions;
	    Log.e("###RECITATION", "-onResume");
		new LocaleUI(context).UpdateConfigurationResources(context, new SharedPreferencesIO(context).getLatestLocale());
		new LocaleUI(context).UpdateTmps(context, resources);
		reLoadPage();
		if (Build.VERSION.SDK_INT >= 23) {
			// A non-null, non-empty result lists permissions still to be handled. A pending
			// never-ask result opens the settings prompt once; a pending rationale denial skips
			// one request and clears its flag so the next resume asks again; otherwise the
			// permissions are requested with code 123.
			if ((permissions = new PermissionUtils().hasPermissions(activity, SysConstants.APP_FULL_PERMISSIONS)) != null && permissions.length > 0) {
				Log.e("###LOGO", "deniedPermissions: " + permissions.toString());
				if (isNeverAsk && !TextUtils.isEmpty(neverAskPermission)) {
					isNeverAsk = false;
					goToSettingsAlert = new PermissionUtils().goToSettings(activity, goToSettingsAlert, neverAskPermission);
					neverAskPermission = "";
				} else if (isPermissionDenied) {
					isPermissionDenied = false;
				} else {
					requestPermissions(permissions, 123);
				}
				// This path returns before the receiver is registered, so the unlock refresh is
				// only active when nothing is missing.
				super.onResume();
				return;
			}
		}
		super.onResume();
		//REFRESH WHEN THE SCREEN ON
		registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
    }

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Log.e("###LOGO", "--onRequestPermissionsResult requestCode: " + requestCode + "  permissions: " + permissions.toString() + "  grantResults: " + grantResults.toString());
		if (Build.VERSION.SDK_INT >= 23) {
			// Classifies the result only when no never-ask state is pending. A permission that
			// still shows a rationale was denied this time; one that shows none and is not granted
			// counts as never ask again, and the loop stops at the first such permission, keeping
			// its name for the settings prompt.
			if (!isNeverAsk && TextUtils.isEmpty(neverAskPermission)) {
				for (String permission : permissions) {
					if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
						isPermissionDenied = true;
						Log.e("###LOGO", "denied::: " + permission);
					} else {
						if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
							//Set to never ask again
							isNeverAsk = true;
							neverAskPermission = permission;
							Log.e("###LOGO", "set to never ask again::: " + permission);
							break;
						} else {
							Log.e("###LOGO", "allowed::: " + permission);
						}
					}
				}
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

    /**
     * Order matters: fonts, then stored values and texts, then layout direction, each reading the
     * locale currently saved.
     */
    private void reLoadPage() {
        reLoadFont();
        reLoadValues();
        reLoadUI();
    }

    private void reLoadFont() {
		// RTL locales take the Arabic font and others the English one; the page number label keeps
		// the English font and the US text locale in every case.
		if (SysConstants.isRTLLocat(new SharedPreferencesIO(context).getLatestLocale()))
			mFont = Typeface.createFromAsset(getAssets(), SysConstants.FONT_ARABIC);
		else mFont = Typeface.createFromAsset(getAssets(), SysConstants.FONT_ENGLISH);

		mainTitle.setTypeface(mFont);
		if (Build.VERSION.SDK_INT >= 17) pageLabel.setTextLocale(Locale.US);
		pageLabel.setTypeface(Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ENGLISH));
		juzaaLabel.setTypeface(mFont);
		surahLabel.setTypeface(mFont);
    }

    private void reLoadValues() {
		// The user and reciter are read again so changes made on other screens apply; the
		// reciter's verse durations are parsed on a new thread and stored in TempDataBase, which
		// updateDurationsList reads.
		activity.userBean = new SharedPreferencesIO(context).getUserInfo();
		activity.reciterId = new SharedPreferencesIO(context).getReciterId();
		mainLayoutQuranPage.post(new Runnable() {
			@Override
			public void run() {
				//Temp the json into static var
				new Thread() {
					@Override
					public void run() {
						synchronized (this) {
							JSONObject jsonDurationVerses = new PrepareTempDataBase().getJSONVersesDuration(context, activity.reciterId);
							try {
								TempDataBase.setDurationVerseBeans(jsonDurationVerses);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}.start();
			}
		});
	    if (mainTitle != null) {
		    mainTitle.setText(resources.getString(R.string.recitation));
		    mainTitle.setContentDescription(resources.getString(R.string.recitation));
	    }

		bookmarkBtn.setContentDescription(resources.getString(R.string.save_bookmark));
		tutorialBtnActionBar.setContentDescription(resources.getString(R.string.help));
		menuBtn.setContentDescription(resources.getString(R.string.index));
    }

    private void reLoadUI() {
		// Mirrors the drawer and navigation bar for RTL locales and swaps the bookmark and
		// tutorial buttons between the left and right ends; the gravity changes take effect at the
		// next layout pass.
		if (SysConstants.isRTLLocat(new SharedPreferencesIO(context).getLatestLocale())) {
			if (Build.VERSION.SDK_INT >= 17) drawerLayout.setLayoutDirection(DrawerLayout.LAYOUT_DIRECTION_RTL);
			if (Build.VERSION.SDK_INT >= 17) mianLayoutNavigationBar.setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_RTL);
			((FrameLayout.LayoutParams) bookmarkBtn.getLayoutParams()).gravity = Gravity.LEFT|Gravity.CENTER_VERTICAL;
			((FrameLayout.LayoutParams) tutorialBtnActionBar.getLayoutParams()).gravity = Gravity.RIGHT|Gravity.CENTER_VERTICAL;
		} else {
			if (Build.VERSION.SDK_INT >= 17) drawerLayout.setLayoutDirection(DrawerLayout.LAYOUT_DIRECTION_LTR);
			if (Build.VERSION.SDK_INT >= 17) mianLayoutNavigationBar.setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_LTR);
			((FrameLayout.LayoutParams) bookmarkBtn.getLayoutParams()).gravity = Gravity.RIGHT|Gravity.CENTER_VERTICAL;
			((FrameLayout.LayoutParams) tutorialBtnActionBar.getLayoutParams()).gravity = Gravity.LEFT|Gravity.CENTER_VERTICAL;
		}
    }

	private void refreshUI() {
		// Clears the page views and background, reapplies the locale, then either reloads the page
		// if a load was in flight or rebuilds it from the tokens and background cached in
		// TempDataBase; nothing is shown again when the cache has no tokens.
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
								if (Build.VERSION.SDK_INT >= 16)
									mainLayoutQuranPage.setBackground(null);
								else mainLayoutQuranPage.setBackgroundDrawable(null);
								mainLayoutQuranPage.invalidate();
							}

							new LocaleUI(context).UpdateConfigurationResources(context, new SharedPreferencesIO(context).getLatestLocale());
							new LocaleUI(context).UpdateTmps(context, resources);
							reLoadPage();
							// changePage cancels the running task and starts a fresh load of the
							// same page.
							if (activity.isLoadingPage) {
								changePage(activity.cPageIndex);//Page still loading, load it again
							} else {
								ArrayList<TokenBean> tokenBeans = TempDataBase.getTokenBeans();
								Bitmap background = TempDataBase.getBackground();
								if (tokenBeans != null && tokenBeans.size() > 0)
									reShowPage(activity.cPageIndex, tokenBeans, background);
							}
						}
					}
				});
			}
		});
	}
	
	/**
	 * The context and resources statics must be set before initialComponents, which reads them,
	 * and setContentView must come before any findViewById.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		new ThreadPolicyAndVM().setThreadPolicyAndVM();
		Log.e("###RECITATION", "-onCreate");
        super.onCreate(savedInstanceState);
        new AppScreen().fullScreen(this);
		setContentView(R.layout.activity_mode_recitation);
		activity = this;
		context = getApplicationContext();
		resources = getResources();
		bundle = getIntent().getExtras();
		mFont = Typeface.createFromAsset(getAssets(), SysConstants.FONT_ARABIC);
		new AppAnalytics().sendCurrentScreen(activity, context, "Recitation.SCREEN");
		// Read before the first page load, because the size constant selects the offset tables
		// used in showPage and zoomInScale.
		SysConstants.QURAN_SIZE = new SharedPreferencesIO(context).getHighResolutionMushaf();
        initialComponents();
        setActions();
	}
	
	/**
	 * Unregistering can throw when the receiver was never registered, which happens when every
	 * onResume took the missing-permissions path.
	 */
	@Override
	protected void onDestroy() {
		try {
			if (mReceiver != null) unregisterReceiver(mReceiver);
		} catch (RuntimeException e) { }
		super.onDestroy();
	}
	
	private void initialComponents() {

	    //StatusBar2
		mainTitle = (AppCompatTextView) findViewById(R.id.titleStatusBar2);
		bookmarkBtn = (AppCompatImageButton) findViewById(R.id.btn1StatusBar2);
		tutorialBtnActionBar = (AppCompatImageButton) findViewById(R.id.btn2StatusBar2);

        //DrawerLayout
	    drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayoutRecitationActivity);
	    
	    //Center
	    mainLayoutQuranPage = (RelativeLayout) findViewById(R.id.mainLayoutQuranPageInclude);
	    
	    //DownBar0
		mianLayoutNavigationBar = (RelativeLayout) findViewById(R.id.navigationBarRecitationActivity);
		menuLayout = (LinearLayoutCompat) findViewById(R.id.menuLayoutRecognizerNavigationBarInclude);
		menuBtn = (AppCompatImageView) findViewById(R.id.menuBtnRecognizerNavigationBarInclude);
		micBtn = (AppCompatImageView) findViewById(R.id.micBtnRecognizerNavigationBarInclude);
		micBtn.setContentDescription(resources.getString(R.string.start_recognizer));
		seekBar = (AppCompatSeekBar) findViewById(R.id.seekBarRecognizerNavigationBarInclude);
		pageLabel = (AppCompatTextView) findViewById(R.id.pageLabelRecognizerNavigationBarInclude);
		juzaaLabel = (AppCompatTextView) findViewById(R.id.juzaaLabelRecognizerNavigationBarInclude);
		surahLabel = (AppCompatTextView) findViewById(R.id.surahLableRecognizerNavigationBarInclude);
		mainTitle.setTypeface(mFont);
		mainTitle.setText(resources.getString(R.string.recitation));
		if (Build.VERSION.SDK_INT >= 17) pageLabel.setTextLocale(Locale.US);
		pageLabel.setTypeface(Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ENGLISH));
		juzaaLabel.setTypeface(mFont);
		surahLabel.setTypeface(mFont);
	    // Locked closed so a swipe cannot open the index drawer; drawerMenu opens it in code.
	    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	    
	    //Set default
	    bookmarkBtn.setImageResource(R.mipmap.ic_bookmark_green);
	    bookmarkBtn.setContentDescription(resources.getString(R.string.save_bookmark));
	    
	    //setNavigateFragment
		initialNavigateFragment();
		// Screen gestures come to onSwipe, onDoubleTap and onSingleTap; token selections come to
		// onStopTrackingVersesTouch.
		detector = new TouchScreenFilter(this, this);
		touchTokenFilter = new TouchTokenFilter(activity);
		recognizerTypes = new RecognizerTypes();
		// Every session is started with this continuous setting.
		recognizerTypes.setContinuous(true);

		wDialog = new WaitingDialog(this, resources);
		// The seek bar starts empty until a recognizer session starts its countdown.
		setRecognizerProgress(0);
	    
	    Log.e("###RECITATION", "-Get SharedPreferencesIO");
		if (bundle != null) {
			int activityNumber = bundle.getInt(SysConstants.EXTRA_ACTIVITY_NUMBER);
			// The extras decide the starting position: the normal and register action types
			// restore the last saved page, the bookmark type restores the bookmark, and the search
			// type takes page, surah, ayah range and token range from the extras.
			int actionType = bundle.getInt(SysConstants.EXTRA_ACTION_TYPE);

		    // A caller other than the mode, register or search screens is sent to GOTO().logo; the
		    // rest of the setup below still runs.
		    if (activityNumber != SysConstants.ACTIVITY_MODE_ID && activityNumber != SysConstants.ACTIVITY_REGISTER_ID && activityNumber != SysConstants.ACTIVITY_SEARCH_MODE_ID) {
				new GOTO().logo(activity, context);
		    }
		    
		    //To select the page number and juzaa number, select correct cSurahIndex to get correct data surah index
		    if (actionType == SysConstants.ACTION_MODE_NORMAL_TYPE) {
				//set last page
				activity.cPageIndex = new SharedPreferencesIO(context).getPageIndex(activity.activityMoedId);
				activity.cSurahIndex = new SharedPreferencesIO(context).getSurahIndex(activity.activityMoedId);
				activity.cJuzaaIndex = new SharedPreferencesIO(context).getJuzaaIndex(activity.activityMoedId);
			} else if (actionType == SysConstants.ACTION_MODE_BOOKMARK_TYPE) {
				activity.cPageIndex = new SharedPreferencesIO(context).getBookmarkPageIndex(activity.activityMoedId);
				activity.cSurahIndex = new SharedPreferencesIO(context).getBookmarkSurahIndex(activity.activityMoedId);
				activity.cJuzaaIndex = new SharedPreferencesIO(context).getBookmarkJuzaaIndex(activity.activityMoedId);
		    } else if (actionType == SysConstants.ACTION_REGISTER_TYPE) {
				//khatma
				activity.cPageIndex = new SharedPreferencesIO(context).getPageIndex(activity.activityMoedId);
				activity.cSurahIndex = new SharedPreferencesIO(context).getSurahIndex(activity.activityMoedId);
				activity.cJuzaaIndex = new SharedPreferencesIO(context).getJuzaaIndex(activity.activityMoedId);
			} else if (actionType == SysConstants.ACTION_SEARCH_TYPE) {
		    	// The mic stays disabled for a search entry until colorizeSearchToknesList
		    	// re-enables it after highlighting the hit.
		    	micBtn.setEnabled(false);
		    	micBtn.setClickable(false);
		    	
		    	//From search activity
				activity.cPageIndex = bundle.getInt(SysConstants.EXTRA_PAGE_INDEX);
				activity.cSurahIndex = bundle.getInt(SysConstants.EXTRA_SURAH_INDEX);
		    	
				activity.cAyahFromIndex = bundle.getInt(SysConstants.EXTRA_AYAH_FROM_INDEX);
				activity.cAyahToIndex = bundle.getInt(SysConstants.EXTRA_AYAH_TO_INDEX);

				activity.cTokenFromIndex = bundle.getInt(SysConstants.EXTRA_TOKEN_FROM_INDEX);
				activity.cTokenToIndex = bundle.getInt(SysConstants.EXTRA_TOKEN_TO_INDEX);
				//highlight the origin token by search input
				toPrint("ACTION_SEARCH_TYPE");
			} else {
				new GOTO().logo(activity, context);
			}
		} else {
			new GOTO().logo(activity, context);
		}
		
		Log.e("###RECITATION", "-Get pageIndex: " + cPageIndex + " surahIndex: " + cSurahIndex + " juzaaIndex: " + cJuzaaIndex);
		// The derived range starts empty, and the labels stay blank until showPage saves the
		// position through updateSharedPreferencesIOSurah.
		activity.autoSurahIndex = 0;
		activity.autoAyahFromIndex = 0; 
		activity.autoAyahToIndex = 0; 
		pageLabel.setText("");
		juzaaLabel.setText("");
		surahLabel.setText("");
		updateNavigateFragmentIndex(activity.cPageIndex, activity.cSurahIndex, activity.cJuzaaIndex);
		changePage(activity.cPageIndex);
	}
	
	/**
	 * Most buttons do nothing while isRunningService is true, so the tutorial and the index drawer
	 * cannot interrupt recognition.
	 */
	private void setActions() {
		tutorialBtnActionBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isRunningService()) {
					new AppAnalytics().sendCurrentAction(activity, context, "Recitation", "Btn 'Tutorial'");
					new GOTO().tutorial(activity, context, activityMoedId);
				}
			}
		});
		
	    bookmarkBtn.setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		// Toggles the bookmark only when page, juzaa and surah are all known. For example,
	    		// with page 5 bookmarked, tapping on page 5 clears all three stored values to 0,
	    		// while tapping on page 7 moves the bookmark to page 7.
	    		if (activity.cPageIndex != 0 && activity.cJuzaaIndex != 0 && activity.cSurahIndex != 0) {
	    			if (activity.cPageIndex == new SharedPreferencesIO(context).getBookmarkPageIndex(activity.activityMoedId)) {	
		    			bookmarkBtn.setImageResource(R.mipmap.ic_bookmark_green);
		    			bookmarkBtn.setContentDescription(resources.getString(R.string.save_bookmark));
		    			new SharedPreferencesIO(context).setBookmarkPageIndex(0, activity.activityMoedId);
		    			new SharedPreferencesIO(context).setBookmarkJuzaaIndex(0, activity.activityMoedId);
		    			new SharedPreferencesIO(context).setBookmarkSurahIndex(0, activity.activityMoedId);
		    		} else {
		    			bookmarkBtn.setImageResource(R.mipmap.ic_bookmark_white);
		    			bookmarkBtn.setContentDescription(resources.getString(R.string.tts_ic_remove_bookmark));
		    			new SharedPreferencesIO(context).setBookmarkPageIndex(activity.cPageIndex, activity.activityMoedId);
		    			new SharedPreferencesIO(context).setBookmarkJuzaaIndex(activity.cJuzaaIndex, activity.activityMoedId);
		    			new SharedPreferencesIO(context).setBookmarkSurahIndex(activity.cSurahIndex, activity.activityMoedId);
						new AppAnalytics().sendCurrentAction(activity, context, "Recitation", "Btn 'Bookmark'", "page: " + activity.cPageIndex + " surah: " + activity.cSurahIndex);
		    		}
		    	}
	    	}
	    });
		
	    menuLayout.setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
				// The index drawer opens only while token tracking is on, that is, while no
				// recognition run holds the page.
				if (!isRunningService()) drawerMenu();
	    	}
	    });
	    
	    menuBtn.setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
				if (!isRunningService()) drawerMenu();
	    	}
	    });
	    
	    pageLabel.setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
				if (!isRunningService()) drawerMenu();
	    	}
	    });
	    
	    juzaaLabel.setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
				if (!isRunningService()) drawerMenu();
	    	}
	    });
	    
	    surahLabel.setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
				if (!isRunningService()) drawerMenu();
	    	}
	    });
	    
	    micBtn.setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		// The tag holds the icon resource id: killService sets it to ic_play and
	    		// onStartRecognizer to ic_stop_red, so a null tag or ic_play means start and
	    		// anything else means stop.
	    		if (micBtn.getTag() == null || Integer.parseInt(micBtn.getTag().toString()) == R.mipmap.ic_play) {
					activity.isForceStop = false;
					startupRecognizer();
					new AppAnalytics().sendCurrentAction(activity, context, "Recitation", "Btn 'Play Recitation mode'",
														 "surah: " + activity.cSurahIndex + " ayah: " + activity.cAyahFromIndex + "-" + activity.cAyahToIndex);
                } else {
					activity.isForceStop = true;
                    killService();
					new AppAnalytics().sendCurrentAction(activity, context, "Recitation", "Btn 'Stop Recitation mode'");
                }
	    	}
	    });
	}

	/**
	 * Toggles the index drawer on the start side; it is locked closed for gestures, so this call
	 * is the way it opens.
	 */
	private void drawerMenu() {
		new AppAnalytics().sendCurrentAction(activity, context, "Recitation", "Btn 'Fahres'");
		if (drawerLayout.isDrawerOpen(Gravity.START))
			drawerLayout.closeDrawer(Gravity.START);
		else drawerLayout.openDrawer(Gravity.START);
	}

	/**
	 * Adds IndexFragment through the framework fragment manager into the drawer container; the
	 * fragment reports page picks back through onStopTrackingNavigatePage.
	 */
	private void initialNavigateFragment() {
		getSupportFragmentManager();
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		indexFragment = new IndexFragment();
		indexFragment.setActivity(activity.activityMoedId, this);
		transaction.add(R.id.mainLayoutIndexFragment, indexFragment);
		transaction.commit();
	}

	/**
	 * The fragment may not be created yet, hence the null check.
	 */
	private void updateNavigateFragmentIndex(int page, int surah, int juzaa) {
		if (indexFragment != null) {
			indexFragment.updateIndex(page, surah, juzaa);
		}
	}
	
	/**
	 * Picking the page and surah already shown only closes the drawer. Otherwise the ayah and
	 * search ranges are cleared and the surah is kept, so showPage selects the first tokens of
	 * that surah; choosing a second surah on the same page therefore reloads the page with the new
	 * selection.
	 */
	@Override
	public void onStopTrackingNavigatePage(int pageIndex, int surahIndex, int juzaaIndex) {
		Log.e("###RECITATION", "--onStopTrackingNavigatePage >> pageIndex: " + pageIndex + " surahIndex: " + surahIndex + " juzaaIndex: " + juzaaIndex);
	    if (drawerLayout.isDrawerOpen(Gravity.START))
			drawerLayout.closeDrawer(Gravity.START);
	    if (activity.cPageIndex == pageIndex && activity.cSurahIndex == surahIndex) return;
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

	    updateSharedPreferencesIOSurah(activity.cPageIndex, activity.cSurahIndex, activity.cJuzaaIndex);
		changePage(activity.cPageIndex);
	}
	
	//Stop recognition, cancel any running page load and load the given page
	private void changePage(int pageIndex) {
		Log.e("###RECITATION", "-changePage pageIndex:" + pageIndex);
		// Recognition is killed before loading, because its state refers to the tokens of the page
		// being left.
		killService();
		if (quranPageThread != null) quranPageThread.cancel(true);
		quranPageThread = new QuranPageThread(context);
		// From API 11 the task runs on the thread-pool executor instead of the default serial one;
		// the page index travels as a string and doInBackground parses it back.
		if (Build.VERSION.SDK_INT >= 11)
			quranPageThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "" + pageIndex);
		else quranPageThread.execute("" + pageIndex);
	}
	
	/**
	 * Runs on the UI thread through post. Resets the derived range, clears the container, turns
	 * token tracking off while the page is built, creates one view per token and derives the
	 * selected surah and ayah range, then hands the container to zoomInScale and saves the new
	 * position.
	 */
	private void showPage(final int pageIndex, final ArrayList<TokenBean> tokenBeans, final Bitmap background) {
		mainLayoutQuranPage.post(new Runnable() {
			@Override
			public void run() {
			synchronized (this) {
				// The derived range and resume point restart from 0 for every page.
				activity.autoSurahIndex = 0;
				activity.autoAyahFromIndex = 0; 
				activity.autoAyahToIndex = 0; 
				activity.latestAcceptedAyahFromIndex = 0;
				if (mainLayoutQuranPage != null && mainLayoutQuranPage.getChildCount() > 0) {
				    mainLayoutQuranPage.removeAllViews();
				}
				mainLayoutQuranPage.invalidate();
			    mainLayoutQuranPage.refreshDrawableState();
	            mainLayoutQuranPage.requestLayout();
				mainLayoutQuranPage.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
				mainLayoutQuranPage.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
				if (Build.VERSION.SDK_INT >= 16)
					mainLayoutQuranPage.setBackground(null);
				else mainLayoutQuranPage.setBackgroundDrawable(null);
				mainLayoutQuranPage.invalidate();

				// With tracking off, isRunningService is true until zoomInScale turns it back on,
				// which blocks swipes and menus during the build.
				touchTokenFilter.setTracking(false);
				ImageProcessing imageProcessing = new ImageProcessing();
			    new SoundUtil().pageFlip(context);
				//Reset tokens imageViews
				RelativeLayout imageTokens = new RelativeLayout(activity);
				activity.tokenImageViews = new ArrayList<>();
				// Each token's bitmap is decoded and turned black, placed at its stored left and
				// top offsets in page pixels, and paired with its data in tokenImageViews.
				for (int index = 0; index < tokenBeans.size(); index++) {
					TokenBean tokenBean = tokenBeans.get(index);
					Bitmap bitmapOrigin = imageProcessing.toImage(tokenBean.getImageData());
					Bitmap tmpBitmap = new ColorizeTokens().bitmapBlack(bitmapOrigin);
					// A token is a search hit when its surah matches and its ayah equals either
					// end of the range and its index lies in the token range; for example, ayah
					// range 4..4 with tokens 3..5 marks tokens 3, 4 and 5 of ayah 4.
					if (tokenBean.getSurahIndex() == activity.cSurahIndex &&
						(tokenBean.getAyahIndex() == activity.cAyahFromIndex || tokenBean.getAyahIndex() == activity.cAyahToIndex) &&
						activity.cTokenFromIndex <= tokenBean.getTokenIndex() && tokenBean.getTokenIndex() <= activity.cTokenToIndex) {
						tokenBean.setSearchToken(true);
					}

					AppCompatImageView imageView  = new AppCompatImageView(activity);
					// The tag has the form surah_ayah_token, for example "2_255_3".
					imageView.setTag(tokenBean.getSurahIndex() + "_" + tokenBean.getAyahIndex() + "_" + tokenBean.getTokenIndex());
					// When the first token sits more than 100 pixels below the top, a spacer view
					// is added first at a per-page left offset.
					if (index == 0 && tokenBean.getTop() > 100) fixPositionTopToken(tmpBitmap, imageTokens, activity.cPageIndex);
					imageView.setImageBitmap(tmpBitmap);
					imageView.setAlpha(0.99f);
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(tmpBitmap.getWidth(), tmpBitmap.getHeight());
					layoutParams.leftMargin = tokenBean.getLeft();
					layoutParams.topMargin = tokenBean.getTop();
					imageTokens.addView(imageView, layoutParams);
					// Screen readers get the token text, or the verse-number label with the ayah
					// index for tokens without text.
					if (tokenBean.getContent() != null) {
						imageView.setContentDescription(tokenBean.getContent());
					} else {
						imageView.setContentDescription(resources.getString(R.string.tts_verse_number) + " " + String.valueOf(tokenBean.getAyahIndex()));
					}

					// The first token of the chosen surah, or the first token of the page when no
					// surah is chosen, starts the derived range; later tokens of that surah extend
					// the end. For example, a page with surah 2 ayahs 5..10 then surah 3 ayahs
					// 1..2 gives 2:5-10 with no surah chosen, and 3:1-2 when surah 3 is chosen.
					if ((activity.cSurahIndex != 0 && activity.cSurahIndex == tokenBean.getSurahIndex() && activity.autoSurahIndex == 0) ||
						(activity.cSurahIndex == 0 && activity.autoSurahIndex == 0)) {
						activity.cSurahIndex = tokenBean.getSurahIndex();
						activity.autoSurahIndex = tokenBean.getSurahIndex(); 
						activity.autoAyahFromIndex = tokenBean.getAyahIndex(); 
						activity.autoAyahToIndex = tokenBean.getAyahIndex();
					} 
					
					// Extends the end ayah; tokens of other surahs are skipped, so the range stays
					// inside one surah.
					if (activity.autoSurahIndex != 0 && activity.autoSurahIndex == tokenBean.getSurahIndex()) {
						activity.autoAyahToIndex = tokenBean.getAyahIndex();
					}

					//Special initial details
					if (SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && tokenBeans.size() - 1 == index &&
						tokenBean.getTop() < 530) {
						// For the "570" and "750" sizes, a last token above 530 or 710 pixels gets
						// a spacer view below it through fixPositionButtomToken.
						fixPositionButtomToken(tmpBitmap, imageTokens, activity.cPageIndex, tokenBean);
					} else if (SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && tokenBeans.size() - 1 == index &&
							   tokenBean.getTop() < 710) {
						fixPositionButtomToken(tmpBitmap, imageTokens, activity.cPageIndex, tokenBean);
					}

					TokenImageView data = new TokenImageView();
					data.setBitmap(tmpBitmap);
					data.setImageView(imageView);
					data.setTokenBean(tokenBean);
					activity.tokenImageViews.add(data);
				}
				// Shared state is replaced only after the loop, once the new container is
				// complete.
				activity.quranBackground = background;
				activity.imageTokens = imageTokens;
				activity.cPageIndex = pageIndex;
				// zoomInScale posts its work, so it runs after this runnable, by which time the
				// derived range below has already been copied into the current selection.
				zoomInScale();
				// If the chosen surah does not appear on the page, the derived values stay 0 and
				// the selection is empty, so startupRecognizer will ask for a selection.
				activity.cSurahIndex = activity.autoSurahIndex;
				activity.cAyahFromIndex = activity.autoAyahFromIndex; 
				activity.cAyahToIndex = activity.autoAyahToIndex;
				activity.latestAcceptedAyahFromIndex = activity.cAyahFromIndex;
				activity.selectionAyahFromIndex = activity.cAyahFromIndex;
				//Bookmark view
				if (cPageIndex == new SharedPreferencesIO(context).getBookmarkPageIndex(activity.activityMoedId)) {
					// The bookmark icon shows white with the remove label when this page is the
					// stored bookmark, and green with the save label otherwise.
					bookmarkBtn.setImageResource(R.mipmap.ic_bookmark_white);
					bookmarkBtn.setContentDescription(resources.getString(R.string.tts_ic_remove_bookmark));
				} else {
					bookmarkBtn.setImageResource(R.mipmap.ic_bookmark_green);
					bookmarkBtn.setContentDescription(resources.getString(R.string.save_bookmark));
				}
				//CheckjuzaaIndex
				if (activity.cJuzaaIndex == 0) {
					// Finds the juzaa whose start and end pages contain this page; when ranges
					// overlap, the last matching entry wins.
					for (JuzaaBean juzaaBean : TempDataBase.getJuzaaBeans()) {
						if (activity.cPageIndex >= juzaaBean.getStartIndex() && activity.cPageIndex <= juzaaBean.getEndIndex()) {
							activity.cJuzaaIndex = Integer.parseInt("" + juzaaBean.getJuzaaNumber());
						}
					}
				}
				//setSharedPreferencesIOJuzaa
				updateSharedPreferencesIOSurah(activity.cPageIndex, activity.cSurahIndex, activity.cJuzaaIndex);
				// Hands the new token views to the touch filter so ayah selection works on this
				// page.
				touchTokenFilter.trackingTokens(activity, context, activity.tokenImageViews, true);
				toPrint("0000.ShowPageDONE");
				//Colorize Search Result
				colorizeSearchToknesList();
				
				// The tutorial opens once per mode until SharedPreferencesIO records it as seen,
				// and not while recognition holds the page.
				if (!new SharedPreferencesIO(context).isTutorialMode(activityMoedId)) {
					if (!isRunningService()) //To prevent tutorial while recognition
						new GOTO().tutorial(activity, context, activityMoedId);
				}
			}
			}
		});		
	}

	/**
	 * Recolours the background bitmap: with the white setting the quran_background colour is
	 * swapped for white, otherwise white is swapped for quran_background, and the result replaces
	 * quranBackground before being set on the page layout.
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
				BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), activity.quranBackground);
				if (Build.VERSION.SDK_INT >= 16)
					mainLayoutQuranPage.setBackground(bitmapDrawable);//ADD quranBackground TO layout
				else mainLayoutQuranPage.setBackgroundDrawable(new BitmapDrawable(resources, activity.quranBackground));
			}
		});
	}

	/**
	 * Adds an image view with no bitmap, sized like the last token and placed below it by an
	 * offset: for size "570", 175 on pages 1 and 2 and 50 elsewhere; for "750", 230 on pages 1 and
	 * 2 and 62 elsewhere; 0 for other sizes. For example, size "570", page 10, token top 500 gives
	 * a top margin of 550.
	 */
	private void fixPositionButtomToken(Bitmap tmpBitmap, RelativeLayout imageTokens, int pageIndex, TokenBean tokenBean) {
		int fixTopMargin;
		if (SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && (pageIndex == 1 || pageIndex == 2)) {
			fixTopMargin = 175;
		} else if (SysConstants.get_CURRENT_QURAN_SIZE().equals("570")) {
			fixTopMargin = 50;
		} else {
			fixTopMargin = 0;
		}
		if (SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && (pageIndex == 1 || pageIndex == 2)) {
			fixTopMargin = 230;
		} else if (SysConstants.get_CURRENT_QURAN_SIZE().equals("750")) {
			fixTopMargin = 62;
		}
		AppCompatImageView imageView  = new AppCompatImageView(context);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(tmpBitmap.getWidth(), tmpBitmap.getHeight());
		layoutParams.leftMargin = tokenBean.getLeft();
		layoutParams.topMargin = tokenBean.getTop() + fixTopMargin;
		imageTokens.addView(imageView, layoutParams);
	}

	/**
	 * Adds an empty view sized like the first token at the top edge, with a left offset of 330 or
	 * 350 on pages 1 or 2 for size "570", 430 or 465 for "750", and 0 otherwise.
	 */
	private void fixPositionTopToken(Bitmap tmpBitmap, RelativeLayout imageTokens, int pageIndex) {
		int fixLeftMargin = 0;
		//SQ570
		if (SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && pageIndex == 1) {
			fixLeftMargin = 330;
		}
		if (SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && pageIndex == 2) {
			fixLeftMargin = 350;
		}
		//HQ750
		if (SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && pageIndex == 1) {
			fixLeftMargin = 430;
		}
		if (SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && pageIndex == 2) {
			fixLeftMargin = 465;
		}
		AppCompatImageView imageView  = new AppCompatImageView(context);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(tmpBitmap.getWidth(), tmpBitmap.getHeight());
		layoutParams.leftMargin = fixLeftMargin;
		layoutParams.topMargin = 0;
		imageTokens.addView(imageView, layoutParams);
	}

	/**
	 * Posted twice, first to the drawer and then to the page layout, so the measuring runs after
	 * layout passes already queued and the bar heights read below are set. The page is hidden,
	 * refilled and scaled so the background fills the width and the height left between the two
	 * bars.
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

						final FrameLayout statusBarRecitationActivity = (FrameLayout) findViewById(R.id.statusBarRecitationActivity);
						final RelativeLayout navigationBarRecitationActivity = (RelativeLayout) findViewById(R.id.navigationBarRecitationActivity);
						Log.e("###RECITATION", "actionBarRecitationActivity.getHeight: " + statusBarRecitationActivity.getHeight());
						Log.e("###RECITATION", "downBarRecitationActivity.getHeight: " + navigationBarRecitationActivity.getHeight());
						drawerLayout.requestLayout();
						mainLayoutQuranPage.requestLayout();
						imageTokens.requestLayout();

						// Computed for the log only; the layout does not use it.
						int containerPaddingHeight;
						//Calculate the header/footer size
						double headerFooterHeight = statusBarRecitationActivity.getHeight() + navigationBarRecitationActivity.getHeight();
						//Basic phone size
						double screenDisplayWidth = drawerLayout.getWidth();
						double screenDisplayHeight = drawerLayout.getHeight();
						//App quranBackground size
						double imageWidth = activity.quranBackground.getWidth() == 0 ? SysConstants.FIX_QURAN_BACKGROUND_WIDTH() : activity.quranBackground.getWidth();
						double imageHeight = activity.quranBackground.getHeight() == 0 ? SysConstants.FIX_QURAN_BACKGROUND_HEIGHT() : activity.quranBackground.getHeight();
						//Change picture size to sync with phone screen
						if (screenDisplayWidth > screenDisplayHeight) {
							// In landscape the height becomes the width times the image's aspect
							// ratio, so the page keeps its proportions and is taller than the
							// screen. For example, a 1920x1080 screen and a 600x900 image give
							// 1920 * 900 / 600 = 2880.
							activity.isLandscape = true;
							double scaledDisplayHeight = screenDisplayWidth * imageHeight / imageWidth;
							containerPaddingHeight = (int) (scaledDisplayHeight - screenDisplayHeight) / 2;
							screenDisplayHeight = scaledDisplayHeight;
						} else {
							activity.isLandscape = false;
							containerPaddingHeight = 0;
						}

						// The two bars are subtracted before scaling. For example, portrait
						// 1080x1920 with bars of 150 and 200 and a 600x900 image gives height
						// 1570, scaleX 1080 / 600 = 1.8 and scaleY 1570 / 900 ≈ 1.744, so the page
						// becomes 1080x1570.
						screenDisplayHeight -= headerFooterHeight;
						Log.e("###RECITATION", "**********************************************************");
						Log.e("###RECITATION", "screenWidth: " + screenDisplayWidth);
						Log.e("###RECITATION", "screenHeight: " + screenDisplayHeight);
						Log.e("###RECITATION", "paddingHeight: " + containerPaddingHeight);
						Log.e("###RECITATION", "imageDisplayWidth: " + imageWidth);
						Log.e("###RECITATION", "imageDisplayHeight: " + imageHeight);
						//Calculate Ratio of imageTokens to screen display size
						float scaleX = ((float) screenDisplayWidth) / ((float) imageWidth);
						float scaleY = ((float) screenDisplayHeight) / ((float) imageHeight);
						//Reset the display size depend on ratio
						float newImageDisplayWidth = (float) imageWidth * scaleX;
						float newImageDisplayHeight = (float) imageHeight * scaleY;
						Log.e("###RECITATION", "newImageDisplayWidth: " + newImageDisplayWidth);
						Log.e("###RECITATION", "newImageDisplayHeight: " + newImageDisplayHeight);
						Log.e("###RECITATION", "scaleX " + scaleX + "=== " + newImageDisplayWidth);
						Log.e("###RECITATION", "scaleY " + scaleY + "=== " + newImageDisplayHeight);

						// Scaling the container scales every token view with it, so the token
						// offsets stored in image pixels stay aligned with the scaled background.
						imageTokens.setScaleX(scaleX);
						imageTokens.setScaleY(scaleY);

						ViewGroup.LayoutParams params = mainLayoutQuranPage.getLayoutParams();
						params.width = (int) newImageDisplayWidth;
						params.height = (int) newImageDisplayHeight;
						ViewGroup.LayoutParams imageTokensParams = imageTokens.getLayoutParams();
						imageTokensParams.width = (int) newImageDisplayWidth;
						imageTokensParams.height = (int) newImageDisplayHeight;

						//reset the positions
						ViewGroup.MarginLayoutParams marginLayout = (ViewGroup.MarginLayoutParams) imageTokens.getLayoutParams();
						// The container was added without layout parameters, so the page layout
						// gave it RelativeLayout parameters, which are margin parameters and make
						// the cast above valid.
						mainLayoutQuranPage.setGravity(Gravity.CENTER);//CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL
						mainLayoutQuranPage.requestLayout();
						imageTokens.setGravity(Gravity.CENTER);//CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL
						imageTokens.requestLayout();

						//Horizontal
						if (scaleX < 1.0f && SysConstants.get_CURRENT_QURAN_SIZE().equals("750")) {
							// For size "750" when scaled down, the width grows by a tenth of the
							// screen and the left margin moves back a quarter of that; for
							// example, width 720 gives +72 and -18.
							marginLayout.width = (int) (marginLayout.width + ((screenDisplayWidth / 10f)));
							marginLayout.leftMargin = (int) (marginLayout.leftMargin - ((screenDisplayWidth / 10f) / 4f));
						}
						//Vertical
						if (scaleY < 1.0f && SysConstants.get_CURRENT_QURAN_SIZE().equals("750")) {//HQ750
							// Vertical version for size "750": with height 1000 and scaleY 0.8,
							// the height grows by 1000 * 0.2 * 1.25 = 250 and the top and bottom
							// margins shrink by 200 / 1.45 ≈ 137.
							marginLayout.height = (int) (marginLayout.height + ((screenDisplayHeight * (1.0f - scaleY)) * 1.25));
							marginLayout.topMargin = (int) (marginLayout.topMargin - (((screenDisplayHeight * (1.0f - scaleY)) / 1.45)));
							marginLayout.bottomMargin = (int) (marginLayout.bottomMargin - (((screenDisplayHeight * (1.0f - scaleY)) / 1.45)));
						}

						imageTokens.requestLayout();
						imageTokens.invalidate();
						mainLayoutQuranPage.invalidate();
						mainLayoutQuranPage.setPadding(0, 0, 0, 0);
						if (Build.VERSION.SDK_INT >= 17) mainLayoutQuranPage.setPaddingRelative(0, 0, 0, 0);
						imageTokens.setPadding(0, 0, 0, 0);
						if (Build.VERSION.SDK_INT >= 17) imageTokens.setPaddingRelative(0, 0, 0, 0);
						activity.mainLayoutQuranPage.setVisibility(View.VISIBLE);
						imageTokens.invalidate();
						mainLayoutQuranPage.invalidate();
						imageTokens.requestLayout();
						mainLayoutQuranPage.requestLayout();

						Log.e("###RECITATION", "imageTokens params: (" + marginLayout.leftMargin + "," + marginLayout.topMargin + "," + marginLayout.rightMargin + "," + marginLayout.bottomMargin + ")");
						// Turning tracking back on ends the build window in which isRunningService
						// reports true, and re-enables the token views.
						touchTokenFilter.setTracking(true);
						setEnableImageViews(true);
					}
					}
				});
			}
		});
	}
	
	/**
	 * Does nothing unless both ends of the token range are non-zero and the page has token views.
	 */
	private void colorizeSearchToknesList() {
		if (activity.cTokenFromIndex == 0 || activity.cTokenToIndex == 0) return;
		if (activity.tokenImageViews == null || activity.tokenImageViews.isEmpty()) return;
		// After 2 s the marked tokens get the sienna effect, and 6 s later the mic is enabled
		// again, closing the window opened when a search entry disabled it.
		mainLayoutQuranPage.postDelayed(new Runnable() {
			@Override
			public void run() {
				for (TokenImageView data : activity.tokenImageViews) {
					if (data.getTokenBean().isSearchToken()) {
						new ColorizeTokens().bitmapSiennaEffect(data);	
					}
				}
				//Re-enable micBtn once the animation is done
				micBtn.postDelayed(new Runnable() {
					@Override
					public void run() {
						micBtn.setEnabled(true);
						micBtn.setClickable(true);
					}
				}, 6000);
			}
		}, 2000); 
	}

	//==============================================================================================
	//Rebuilds the page with the existing token views when the UI is refreshed
    private void reShowPage(final int pageIndex, final ArrayList<TokenBean> tokens, final Bitmap background) {
		// Reuses the existing token views and tokenImageViews entries without recomputing the
		// selection; the bitmaps are decoded again only for their sizes, and the tokens list is
		// used only to find the last index.
		mainLayoutQuranPage.post(new Runnable() {
			@Override
			public void run() {
			synchronized (this) {
				// The views are removed from the old container first because a view cannot be
				// added to a second parent while it still has one.
				if (imageTokens != null && imageTokens.getChildCount() > 0) imageTokens.removeAllViews();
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
				if (Build.VERSION.SDK_INT >= 16)
					mainLayoutQuranPage.setBackground(null);
				else mainLayoutQuranPage.setBackgroundDrawable(null);
				mainLayoutQuranPage.invalidate();

                //Reset tokens imageViews
				ImageProcessing imageProcessing = new ImageProcessing();
				RelativeLayout imageTokens = new RelativeLayout(activity);
				for (int index = 0; index < tokenImageViews.size(); index++) {
					TokenImageView tokenImageView = activity.tokenImageViews.get(index);
					ImageView imageView = tokenImageView.getImageView();
					tokenImageView.getBitmap();
					TokenBean tokenBean = tokenImageView.getTokenBean();
					Bitmap bitmap = imageProcessing.toImage(tokenBean.getImageData());
					if (index == 0 && tokenBean.getTop() > 100) fixPositionTopToken(bitmap, imageTokens, activity.cPageIndex);
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
					layoutParams.leftMargin = tokenBean.getLeft();
					layoutParams.topMargin = tokenBean.getTop();
					imageTokens.addView(imageView, layoutParams);
					if (tokenBean.getContent() != null) {
						imageView.setContentDescription(tokenBean.getContent());
					} else {
						imageView.setContentDescription(resources.getString(R.string.tts_verse_number) + " " + String.valueOf(tokenBean.getAyahIndex()));
					}

					//Special Cases
					if (SysConstants.get_CURRENT_QURAN_SIZE().equals("570") && tokens.size() - 1 == index &&
						tokenBean.getTop() < 530) {
						fixPositionButtomToken(bitmap, imageTokens, activity.cPageIndex, tokenBean);
					} else if (SysConstants.get_CURRENT_QURAN_SIZE().equals("750") && tokens.size() - 1 == index &&
							   tokenBean.getTop() < 710) {
						fixPositionButtomToken(bitmap, imageTokens, activity.cPageIndex, tokenBean);
					}
				}

				// The selection fields are left as they were, so the current verse range survives
				// the refresh.
				activity.quranBackground = background;
   				activity.imageTokens = imageTokens;
   				activity.cPageIndex = pageIndex;
				
				// Unlike zoomInScale, the rescale does not turn token tracking back on or
				// re-enable the token views.
				reZoomInScale();
   				toPrint("0000.ShowPageDONE");
			}
			}
		});
    }
    
	/**
	 * Same measuring and scaling as zoomInScale, including the landscape and size "750"
	 * adjustments, without the final tracking and enable step.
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
							if (mainLayoutQuranPage != null && mainLayoutQuranPage.getChildCount() > 0) {
								mainLayoutQuranPage.removeAllViews();
							}
							changeQuranBackground();
							mainLayoutQuranPage.addView(imageTokens);

							final FrameLayout statusBarRecitationActivity = (FrameLayout) findViewById(R.id.statusBarRecitationActivity);
							final RelativeLayout navigationBarRecitationActivity = (RelativeLayout) findViewById(R.id.navigationBarRecitationActivity);
							Log.e("###RECITATION", "statusBarRecitationActivity.getHeight: " + statusBarRecitationActivity.getHeight());
							Log.e("###RECITATION", "navigationBarRecitationActivity.getHeight: " + navigationBarRecitationActivity.getHeight());
							drawerLayout.requestLayout();
							mainLayoutQuranPage.requestLayout();
							imageTokens.requestLayout();

							int containerPaddingHeight;
							//Calculate the header/footer size
							double headerFooterHeight = statusBarRecitationActivity.getHeight() + navigationBarRecitationActivity.getHeight();
							//Basic phone size
							double screenDisplayWidth = drawerLayout.getWidth();
							double screenDisplayHeight = drawerLayout.getHeight();
							//App quranBackground size
							double imageWidth = activity.quranBackground.getWidth() == 0 ? SysConstants.FIX_QURAN_BACKGROUND_WIDTH() : activity.quranBackground.getWidth();
							double imageHeight = activity.quranBackground.getHeight() == 0 ? SysConstants.FIX_QURAN_BACKGROUND_HEIGHT() : activity.quranBackground.getHeight();
							//Change picture size to sync with phone screen
							if (screenDisplayWidth > screenDisplayHeight) {
								activity.isLandscape = true;
								double scaledDisplayHeight = screenDisplayWidth * imageHeight / imageWidth;
								containerPaddingHeight = (int) (scaledDisplayHeight - screenDisplayHeight) / 2;
								screenDisplayHeight = scaledDisplayHeight;
							} else {
								activity.isLandscape = false;
								containerPaddingHeight = 0;
							}

							screenDisplayHeight -= headerFooterHeight;
							Log.e("###RECITATION", "**********************************************************");
							Log.e("###RECITATION", "screenWidth: " + screenDisplayWidth);
							Log.e("###RECITATION", "screenHeight: " + screenDisplayHeight);
							Log.e("###RECITATION", "paddingHeight: " + containerPaddingHeight);
							Log.e("###RECITATION", "imageDisplayWidth: " + imageWidth);
							Log.e("###RECITATION", "imageDisplayHeight: " + imageHeight);
							//Calculate Ratio of imageTokens to screen display size
							float scaleX = ((float) screenDisplayWidth) / ((float) imageWidth);
							float scaleY = ((float) screenDisplayHeight) / ((float) imageHeight);
							//Reset the display size depend on ratio
							float newImageDisplayWidth = (float) imageWidth * scaleX;
							float newImageDisplayHeight = (float) imageHeight * scaleY;
							Log.e("###RECITATION", "newImageDisplayWidth: " + newImageDisplayWidth);
							Log.e("###RECITATION", "newImageDisplayHeight: " + newImageDisplayHeight);
							Log.e("###RECITATION", "scaleX " + scaleX + "=== " + newImageDisplayWidth);
							Log.e("###RECITATION", "scaleY " + scaleY + "=== " + newImageDisplayHeight);

							imageTokens.setScaleX(scaleX);
							imageTokens.setScaleY(scaleY);

							ViewGroup.LayoutParams params = mainLayoutQuranPage.getLayoutParams();
							params.width = (int) newImageDisplayWidth;
							params.height = (int) newImageDisplayHeight;
							ViewGroup.LayoutParams imageTokensParams = imageTokens.getLayoutParams();
							imageTokensParams.width = (int) newImageDisplayWidth;
							imageTokensParams.height = (int) newImageDisplayHeight;

							//reset the positions
							ViewGroup.MarginLayoutParams marginLayout = (ViewGroup.MarginLayoutParams) imageTokens.getLayoutParams();
							mainLayoutQuranPage.setGravity(Gravity.CENTER);//CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL
							mainLayoutQuranPage.requestLayout();
							imageTokens.setGravity(Gravity.CENTER);//CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL
							imageTokens.requestLayout();

							//Horizontal
							if (scaleX < 1.0f && SysConstants.get_CURRENT_QURAN_SIZE().equals("750")) {
								marginLayout.width = (int) (marginLayout.width + ((screenDisplayWidth / 10f)));
								marginLayout.leftMargin = (int) (marginLayout.leftMargin - ((screenDisplayWidth / 10f) / 4));
							}
							//Vertical
							if (scaleY < 1.0f && SysConstants.get_CURRENT_QURAN_SIZE().equals("750")) {//HQ750
								marginLayout.height = (int) (marginLayout.height + ((screenDisplayHeight * (1.0f - scaleY)) * 1.25));
								marginLayout.topMargin = (int) (marginLayout.topMargin - (((screenDisplayHeight * (1.0f - scaleY)) / 1.45)));
								marginLayout.bottomMargin = (int) (marginLayout.bottomMargin - (((screenDisplayHeight * (1.0f - scaleY)) / 1.45)));
							}

							imageTokens.requestLayout();
							imageTokens.invalidate();
							mainLayoutQuranPage.invalidate();
							mainLayoutQuranPage.setPadding(0, 0, 0, 0);
							if (Build.VERSION.SDK_INT >= 17) mainLayoutQuranPage.setPaddingRelative(0, 0, 0, 0);
							imageTokens.setPadding(0, 0, 0, 0);
							if (Build.VERSION.SDK_INT >= 17) imageTokens.setPaddingRelative(0, 0, 0, 0);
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
	
	//To stop buttoms from press when the recitation is running
	private synchronized void setEnableImageViews(final boolean enable) {
		// Posted so it can be called from worker threads such as startupRecognizer's; only views
		// whose state differs are changed.
		mainLayoutQuranPage.post(new Runnable() {
			@Override
			public void run() {
				synchronized (activity) {
					if (activity.tokenImageViews != null && activity.tokenImageViews.size() > 0) {
						for (TokenImageView tokenImageView : tokenImageViews) {
							if (tokenImageView.getImageView().isEnabled() != enable) {
								tokenImageView.getImageView().setEnabled(enable);
							}
						}
					}
				}
			}
		});
	}
	//===============END Reshow====================================================================

	private void updateSharedPreferencesIOSurah(int pageIndex, int surahIndex, int juzaaIndex) {
	    // Central save point after a page load, a touch selection, a drawer pick or a failed load:
	    // it stores page, surah and juzaa for this mode, updates the labels and the index
	    // fragment, and rebuilds the duration list for the new range.
	    Log.e("###RECITATION", "SET --SharedPreferencesIO >> pageIndex: " + pageIndex + " surahIndex: " + surahIndex + " juzaaIndex: " + juzaaIndex);
		new SharedPreferencesIO(context).setPageIndex(pageIndex, activity.activityMoedId);
		new SharedPreferencesIO(context).setSurahIndex(surahIndex, activity.activityMoedId);
		new SharedPreferencesIO(context).setJuzaaIndex(juzaaIndex, activity.activityMoedId);
		pageLabel.setText(String.valueOf(pageIndex));
		juzaaLabel.setText("" + new JuzaaTranslate().getJuzaaName(juzaaIndex, "", resources));
		surahLabel.setText("" + new SurahTranslate().getSurahName(surahIndex, "", resources));
		pageLabel.setContentDescription(resources.getString(R.string.number_page) + " " + String.valueOf(pageIndex));
		juzaaLabel.setContentDescription(new JuzaaTranslate().getJuzaaName(juzaaIndex, "", resources));
		surahLabel.setContentDescription(resources.getString(R.string.tts_surah) + " " + new SurahTranslate().getSurahName(surahIndex, "", resources));
	    
		//setTmp for any possible error
		activity.tmpPageIndex = pageIndex;
		// Kept as the fallback position for goToFirstPage.
		activity.tmpJuzaaIndex = juzaaIndex;
		activity.tmpSurahIndex = surahIndex;
		
		updateNavigateFragmentIndex(pageIndex, surahIndex, juzaaIndex);

		// Must follow the field updates, because the filter reads cSurahIndex and the ayah range.
		updateDurationsList();
	}
	
	/**
	 * Called when a page load yields no tokens. It shows a timeout error and restores the last
	 * saved position without reloading when one exists; otherwise it loads page 1, surah 1, juzaa
	 * 1. For example, a failed first load with nothing saved leads to page 1.
	 */
	private void goToFirstPage() {
		String connectionTimedOut = resources.getString(R.string.connection_timed_out);
		new ErrorAlert().show(activity, resources, connectionTimedOut);
		if (activity.tmpPageIndex != 0 && activity.tmpJuzaaIndex != 0 && activity.tmpSurahIndex != 0) {
			activity.cPageIndex = activity.tmpPageIndex;//Last page
			activity.cSurahIndex = activity.tmpSurahIndex;//active surah index
			activity.cJuzaaIndex = activity.tmpJuzaaIndex;//active juzaa index
		} else {
			activity.cPageIndex = 1;//first page
			activity.cSurahIndex = 1;//first surah index
			activity.cJuzaaIndex = 1;//first juzaa index
		}
		
	    activity.cAyahFromIndex = 0; 
	    activity.cAyahToIndex = 0; 
	    activity.cTokenFromIndex = 0; 
	    activity.cTokenToIndex = 0;

	    activity.autoSurahIndex = 0;
	    activity.autoAyahFromIndex = 0; 
	    activity.autoAyahToIndex = 0;

		updateSharedPreferencesIOSurah(activity.cPageIndex, activity.cSurahIndex, activity.cJuzaaIndex);
		
		// A reload is started only on the page-1 fallback, which stops the failed load from
		// repeating the same page.
		if (activity.tmpPageIndex == 0 || activity.tmpJuzaaIndex == 0 || activity.tmpSurahIndex == 0) {
			changePage(activity.cPageIndex);
		}
	}
	
	/**
	 * Gestures feed the detector only while the drawer is closed, and the event is always passed
	 * on so buttons and token views still receive it.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		if (!drawerLayout.isDrawerOpen(Gravity.START)) detector.onTouchEvent(e);
		return super.dispatchTouchEvent(e);
	}
	
	@Override
	public void onSwipe(int direction) {
		Log.e("###RECITATION", "onSwipe");
		if (drawerLayout.isDrawerOpen(Gravity.START)) return;
		if (isRunningService()) return;
		// Direction 3 loads the previous page and 4 the next; other values are ignored.
		switch (direction) {
			case 3 :
				previousPage();
				break;
			case 4 :
				nextPage();
				break;
		}
	}

	@Override
	public void onDoubleTap() {
		Log.e("###RECITATION", "onDoubleTap");
	}

	@Override
	public void onSingleTap() {
		Log.e("###RECITATION", "onSingleTap");
	}
	
	/**
	 * Page 1 is the lower bound. Surah and juzaa are cleared so showPage takes the surah from the
	 * page's first token and looks up the juzaa again.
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
	 * Same reset as previousPage, bounded above by QURAN_PAGES_SIZE.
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
	 * Takes the range chosen by touch, clears the search and derived ranges, makes the new start
	 * the resume point, and saves, which also rebuilds the duration list; the juzaa stays as it
	 * was.
	 */
	@Override
	public void onStopTrackingVersesTouch(int surahIndex, int ayahFromIndex, int ayahToIndex) {
		Log.e("###RECITATION", "--onStopTrackingVersesTouch, surahIndex: " + surahIndex + " ayahFromIndex: " + ayahFromIndex + " ayahToIndex: " + ayahToIndex);
		activity.cSurahIndex = surahIndex;
		activity.cAyahFromIndex = ayahFromIndex;
		activity.cAyahToIndex = ayahToIndex;
		activity.cTokenFromIndex = 0;
		activity.cTokenToIndex = 0;

		activity.autoSurahIndex = 0;
		activity.autoAyahFromIndex = 0;
		activity.autoAyahToIndex = 0;
		activity.latestAcceptedAyahFromIndex = activity.cAyahFromIndex;
		activity.selectionAyahFromIndex = activity.cAyahFromIndex;
		updateSharedPreferencesIOSurah(activity.cPageIndex, activity.cSurahIndex, activity.cJuzaaIndex);
	}

	/**
	 * Logs the selection and recognition state under the given label; no state changes.
	 */
	private void toPrint(String printWhen) {
		Log.e("###RECITATION", "******************************:   " + printWhen +
							"\n ******************************" +
							"\n ******************************" +
							"\n ******************************" +
							"\n ******************************" +
							"\n  cPageIndex: " + activity.cPageIndex + " cSurahIndex: " + activity.cSurahIndex +
							"\n cAyahFromIndex: " + activity.cAyahFromIndex + " cAyahToIndex: " + activity.cAyahToIndex + " cTokenFromIndex: " + activity.cTokenFromIndex + " cTokenToIndex: " + activity.cTokenToIndex +
							"\n latestAcceptedAyahFromIndex: " + activity.latestAcceptedAyahFromIndex +
							" actualAyahIndex: " + activity.actualAyahIndex + " currentAyahIndex: " + activity.currentAyahIndex +
							"\n cJuzaaIndex: " + activity.cJuzaaIndex +
				            "\n autoSurahIndex: " + activity.autoSurahIndex + " autoAyahFromIndex: " + activity.autoAyahFromIndex + " autoAyahToIndex: " + activity.autoAyahToIndex +
							"\n ******************************" +
							"\n ******************************" +
				            " isForceStop: " + activity.isForceStop + " isRecognizing: " + activity.isRecognizing +
							"\n countResult: " + activity.countResult + " countStop: " + activity.countStop +
							" isLastItem: " + activity.isLastItem + " showVerse: " + activity.showVerse + " cAyahFromIndex: " + activity.cAyahFromIndex);
	}

	/**
	 * Opens the register screen for this mode and records the choice.
	 */
	@Override
	public void onConfirmRegisterAskAlert() {
		new AppAnalytics().sendCurrentAction(activity, context, "Recitation", "Alert 'Register'", "Yes");
		new GOTO().registerActivity(activity, context, activity.activityMoedId);
	}

	@Override
	public void onSkipRegisterAskAlert() {
		new AppAnalytics().sendCurrentAction(activity, context, "Recitation", "Alert 'Register'", "Skip");
	}

	//************************************** Start new recognition ********************************************
	private void startupRecognizer() {
		// Resets the per-run state; the run starts at latestAcceptedAyahFromIndex, so with a
		// selection of 3..7 and ayah 3 accepted before a stop, the next run starts at 4.
		activity.isForceStop = false;
		activity.isRecognizing = false;

		activity.isLastItem = false;
		activity.showVerse = false;
		activity.countResult = 0;
		activity.countStop = 0;
		activity.actualAyahIndex = 0;
		activity.cAyahFromIndex = activity.latestAcceptedAyahFromIndex;
		toPrint("00.StartupRecognizer");
		// A missing selection shows an error and nothing is started.
		if (activity.cSurahIndex == 0 || activity.cAyahToIndex == 0 || activity.cAyahFromIndex == 0) {
			new AppAnalytics().sendCurrentAction(activity, context, "Recitation", "Error Recitation mode", "Error: select_ayat_first");
			new ErrorAlert().show(activity, resources, resources.getString(R.string.select_ayat_first));
			return;
		}

		//Start connection
		new Thread() {
			@Override
			public void run() {
				// Tracking is turned off first so isRunningService reports a run and swipes, menus
				// and token taps are blocked; the range is drawn black, the waiting dialog shown,
				// and the first session starts at cAyahFromIndex.
				touchTokenFilter.setTracking(false);
				setEnableImageViews(false);
				new ColorizeVerses().verseBitmapBlack(activity.cSurahIndex, activity.cAyahFromIndex, activity.cAyahToIndex, activity.tokenImageViews);

				if (activity.wDialog != null) activity.wDialog.loading();
				toPrint("02.startService");
				startService(null, activity.userBean.getEmail(), activity.userBean.getUserKey(), activity.cSurahIndex, activity.cAyahFromIndex, activity.cPageIndex);
			}
		}.start();
	}

	/**
	 * Starts one recognizer session for one ayah on a new thread; callbacks return to this
	 * activity as the RecognizerListener.
	 */
	private void startService(final String apikey, final String email, final String userKey, final int surahIndex, final int ayahIndex, final int pageIndex) {
		new Thread() {
			@Override
			public void run() {
				activity.currentAyahIndex = ayahIndex;
				Log.e("###RECITATION", "starService ?? surahIndex: " + surahIndex + " ayahIndex: " + ayahIndex + " pageIndex: " + pageIndex + " reciterId: " + activity.reciterId);
				URLBean urlBean;
				// The previous ayah is lightened only when it lies inside the range, then the
				// whole range is lightened.
				if (activity.cAyahFromIndex <= ayahIndex - 1) {
					new ColorizeVerses().verseAlphaLight(activity.cSurahIndex, ayahIndex - 1, ayahIndex - 1, activity.tokenImageViews);
				}
				new ColorizeVerses().verseAlphaLight(activity.cSurahIndex, activity.cAyahFromIndex, activity.cAyahToIndex, activity.tokenImageViews);

				// A fresh URLBean and Recognizer are built for each ayah, carrying the user's
				// email and key, the surah, ayah and page; callers pass null for apikey.
				urlBean = new URLBean(context, apikey, email, userKey, surahIndex, ayahIndex, 0, pageIndex,
									  null, null, null, 0, 0, "pocket", true);
				new Recognizer(activity).startRecognizer(urlBean, activity.recognizerTypes);
			}
		}.start();
	}

	/**
	 * Handles a session that produced no usable result: a recognizer error, a stop without real
	 * recognition, or a final-result timeout. Each call counts as a result, and the next ayah
	 * starts while both counters are below the range length.
	 */
	private void skipService(final String resultResponse) {
		Log.e("###RECITATION", "-skipService...");
		if (activity.wDialog != null) activity.wDialog.hide();
		// The dialog is hidden even when force-stopped, so a stop never leaves it showing.
		if (activity.isForceStop) return;

		activity.countResult++;
		Log.e("###RECITATION", "skipService: countStop: " + countStop + " countResult : " + countResult);
		// A session still recognizing ends through onStopRecognizer, which starts the next ayah
		// itself.
		if (activity.isRecognizing) return;
		// For a range of 3..5 (length 3), an error on ayah 3 gives countResult 1 and countStop 0,
		// so ayah 4 starts.
		if (activity.cSurahIndex != 0 && !activity.isForceStop && activity.countStop < (activity.cAyahToIndex - activity.cAyahFromIndex) + 1 &&
				activity.countResult < (activity.cAyahToIndex - activity.cAyahFromIndex) + 1 && !activity.isForceStop) {
			startService(null, activity.userBean.getEmail(), activity.userBean.getUserKey(), activity.cSurahIndex, activity.currentAyahIndex + 1, activity.cPageIndex);
		} else if (activity.countResult == (activity.cAyahToIndex + 1) - activity.cAyahFromIndex) {
			// Once countResult equals the range length, the response is read as JSON and a
			// statusCode field shows the server-error alert; parse errors and a null response are
			// ignored and the run is killed.
			try {
				JSONObject errorJson = new JSONObject(resultResponse);
				if (!errorJson.isNull("statusCode")) {
					int statusCode = errorJson.getInt("statusCode");
					if (statusCode == 500) {
						JSONObject bodyJson = errorJson.getJSONObject("body");
						bodyJson.getString("message");
						new ErrorAlert().show(activity, resources, resources.getString(R.string.server_error));
					} else {
						new ErrorAlert().show(activity, resources, resources.getString(R.string.server_error));
					}
				}
			} catch (JSONException | NullPointerException ee) { }
			killService();//To make sure stop all
		}
	}

	/**
	 * Asks the recognizer to stop and cancels the countdown, but leaves isForceStop unset, so the
	 * following callbacks still advance the run.
	 */
	private void stopService() {
		//Stop recognizer
		if (activity.currentRecognizerObj != null) {
			activity.currentRecognizerObj.stopRecognizer();
		}
		//stopRecognition Duration
		if (activity.timeOutRecitationDuration != null) { activity.timeOutRecitationDuration.cancel(); }
	}

	/**
	 * Ends the run: sets the force-stop flag, cancels the countdown, kills the recognizer,
	 * re-enables touch and token views, resets the mic to play with a green empty seek bar on the
	 * UI thread, and darkens the range.
	 */
	private void killService() {
		activity.isForceStop = true;
		//stopRecognition Duration
		if (activity.timeOutRecitationDuration != null) { activity.timeOutRecitationDuration.cancel(); }
		//Kill recognizer
		if (activity.currentRecognizerObj != null) {
			activity.currentRecognizerObj.killRecognizer();
		}
		activity.touchTokenFilter.setTracking(true);
		setEnableImageViews(true);
		activity.isRecognizing = false;
		activity.isForceStop = true;

		// Posted because killService is also called from worker and callback threads.
		seekBar.post(new Runnable() {
			@Override
			public void run() {
				micBtn.setImageResource(R.mipmap.ic_play);
				micBtn.setContentDescription(resources.getString(R.string.start_recognizer));
				micBtn.setTag(R.mipmap.ic_play);
				Rect bounds = seekBar.getProgressDrawable().getBounds();
				Drawable draw = ContextCompat.getDrawable(context, R.drawable.custom_seekbar_progress_drawable_green);
				draw.setBounds(bounds);
				seekBar.setProgressDrawable(draw);
				setRecognizerProgress(0);
			}
		});

		// Darkens the range drawn during the run back to its idle look.
		new ColorizeVerses().verseAlphaDark(activity.cSurahIndex, activity.cAyahFromIndex, activity.cAyahToIndex, activity.tokenImageViews);
	}
	//****************************** End recognition ******************************************************
	
	private boolean isRunningService() {
		// True while token tracking is off, which covers a recognition run and the build window
		// from showPage to the end of zoomInScale.
		return touchTokenFilter != null && !touchTokenFilter.isTracking();	
	}
	//************************************** Start recognizer methods ********************************************
	@Override
	public void onStartRecognizer(Recognizer recognizerObj) {
		// A session that starts after a force stop is ignored. Otherwise the recognizer is stored,
		// a beep plays, the mic switches to the red stop icon, the countdown for the current ayah
		// starts and that ayah is darkened.
		Log.e("###RECITATION", "onStartRecognizer..: ");
		if (activity.isForceStop) return;
		//Start recognizing
		activity.currentRecognizerObj = recognizerObj;
		activity.isRecognizing = true;
		new SoundUtil().beep(context);
		if (activity.wDialog != null) activity.wDialog.hide();
		seekBar.post(new Runnable() {
			@Override
			public void run() {
				micBtn.setImageResource(R.mipmap.ic_stop_red);
				micBtn.setContentDescription(resources.getString(R.string.tts_stop));
				micBtn.setTag(R.mipmap.ic_stop_red);
				Rect bounds = seekBar.getProgressDrawable().getBounds();
				Drawable draw = ContextCompat.getDrawable(context, R.drawable.custom_seekbar_progress_drawable_red);
				draw.setBounds(bounds);
				seekBar.setProgressDrawable(draw);
			}
		});

		//Duration startup
		startupMotionRecitationSeekBar();

		//Update colorize ayat key
		new ColorizeVerses().verseAlphaDark(activity.cSurahIndex, activity.currentAyahIndex, activity.currentAyahIndex, activity.tokenImageViews);
	}

	/**
	 * Writes the session audio as WAV and FLAC files named by randomId on a new thread.
	 */
	private void saveAudio(final ByteArrayOutputStream bos, final String randomId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Prepares a Looper on the worker thread before the FileIO calls run.
				Looper.prepare();
				new FileIO().saveAudioToWav(context, bos, randomId);
				new FileIO().saveAudioToFlac(context, bos, randomId);
			}
		}).start();
	}

	/**
	 * Ends one session: the recognizing flag is cleared first, even when force-stopped, so
	 * skipService can move on later.
	 */
	@Override
	public void onStopRecognizer(Recognizer recognizerObj) {
		activity.isRecognizing = false;
		if (activity.isForceStop) return;
		Log.e("###RECITATION", "onStopRecognizer..: ");
		activity.countStop++;
		// A stop without real recognition counts as a skipped result.
		if (!recognizerObj.isActually) {
			skipService(null);
			return;
		}

		if (activity.cSurahIndex != 0 && !activity.isForceStop) {
			// Starts the next ayah at cAyahFromIndex + countStop. For range 3..5, the first stop
			// starts 4, the second 5, and the third waits for results.
			if (activity.countStop < (activity.cAyahToIndex - activity.cAyahFromIndex) + 1 && !activity.isForceStop) {
				//Start next
				startService(null, activity.userBean.getEmail(), activity.userBean.getUserKey(), activity.cSurahIndex, activity.cAyahFromIndex + activity.countStop, activity.cPageIndex);
			} else {
				Log.e("###RECITATION", "onStopRecognizer: countStop: " + countStop + " countResult : " + countResult);
				activity.isRecognizing = false;
				if (activity.wDialog != null) {
					activity.wDialog.loading();
					mainLayoutQuranPage.post(new Runnable() {
						@Override
						public void run() {
							// Cancels any earlier timer so only one wait runs; it ticks every 100
							// ms and ends early when every stopped session has a result.
							if (activity.timeOutFinalResult != null) activity.timeOutFinalResult.cancel();//RUN ONE TIME ONLY
							activity.timeOutFinalResult = new CountDownTimer(30000,100) {
								@Override
								public void onTick(long millisUntilFinished) {
									if (activity.countStop == activity.countResult) {//TO AVOID IN CASE THE FINAL RESULT BACK TOO SOON
										cancel();
									}
								}
								@Override
								public void onFinish() {
									Log.e("###RECITATION", "onFinish");
									// After 30 s any missing result is skipped, which counts it
									// and ends the run once countResult reaches the range length.
									if (activity.countStop != activity.countResult) {//TO AVOID IN CASE SOME RESULT NOT PROCESS THAT AUTO SKIP IT FOR FREE OFF IMMIDIATELLY
										skipService(null);
									}
								}
							};
							activity.timeOutFinalResult.start();
						}
					});
				}
			}
		} else {
			activity.isRecognizing = false;
		}
	}

	/**
	 * The error text is passed on; skipService parses it only once countResult reaches the range
	 * length.
	 */
	@Override
	public void onErrorRecognizer(Recognizer recognizerObj, String errorMessage) {
		Log.e("###RECITATION", "onErrorRecognizer..: " + errorMessage);
		skipService(errorMessage);
	}

	@Override
	public void onReadMicBufferRecognizer(byte[] data, int offsetInBytes, int sizeInBytes) { }

	@Override
	public void onPauseRecognizer() {
		Log.e("###RECITATION", "onPause..: ");
	}

	@Override
	public void onResumeRecognizer() {
		Log.e("###RECITATION", "onPause..: ");
	}

	/**
	 * Posted to the UI thread; the "tokens" array goes to Popup as a partial result with no audio
	 * id or URL.
	 */
	@Override
	public void onPartialResult(Recognizer recognizerObj, final String partialResult) {
		Log.e("###RECITATION", "Done Step 2 PartialResult Recognizer: \n" + partialResult);
		if (activity.isForceStop) return;
		mainLayoutQuranPage.post(new Runnable() {
			@Override
			public void run() {
				synchronized (activity) {
					try {
						JSONObject json = new JSONObject(partialResult);
						if (!json.isNull("tokens")) {
							JSONArray jsonArray = json.getJSONArray("tokens");
							new Popup().result(activity, context, activity.tokenImageViews, jsonArray, null, null, false, resources);
						}
					} catch (JSONException e) { }
				}
			}
		});
	}

	/**
	 * The counter update below runs on the callback thread before the posted runnable, so
	 * isLastItem is already set when the runnable checks it.
	 */
	@Override
	public void onFinalResultRecognizer(Recognizer recognizerObj, final String finalResult, final ByteArrayOutputStream bos, final String randomId) {
		Log.e("###RECITATION", "Done Step 3 FinalResult Recognizer: \n" + finalResult);
		if (activity.isForceStop) return;
		mainLayoutQuranPage.post(new Runnable() {
			@Override
			public void run() {
				synchronized (activity) {
					try {
						JSONObject json = new JSONObject(finalResult);
						if (!json.isNull("statusCode")) {
							if (json.getInt("statusCode") == 200) {
								JSONObject bodyJson = json.getJSONObject("body");
								JSONArray jsonArray = bodyJson.getJSONArray("tokens");
								String wavUrl = bodyJson.getString("wavUrl");
								Log.e("@", "resultJson: " + jsonArray.length());
								new Popup().result(activity, context, activity.tokenImageViews, jsonArray, randomId, wavUrl, true, resources);
								// The next run resumes one past the first ayah of this result, or
								// stays at the range end: with range 3..5, a result for ayah 3
								// gives 4, one for ayah 5 stays 5.
								activity.latestAcceptedAyahFromIndex = ((JSONObject) jsonArray.get(0)).getInt("ayah");
								//Move to the next ayah unless the last ayah of the range was accepted
								if (activity.latestAcceptedAyahFromIndex < activity.cAyahToIndex) activity.latestAcceptedAyahFromIndex += 1;
								//Save voice when success
								saveAudio(bos, randomId);
							}
							// After the last result the run ends and the resume point returns to
							// the start of the selection.
							if (activity.isLastItem) {
							    killService();
								new AppAnalytics().sendCurrentAction(activity, context, "Recitation", "Session Successfully", "surah: " + activity.cSurahIndex + " ayah: " + activity.cAyahFromIndex + "-" + activity.cAyahToIndex);
								activity.latestAcceptedAyahFromIndex = activity.selectionAyahFromIndex;
								if (activity.wDialog != null) activity.wDialog.hide();
							}
						}
					} catch (JSONException e) {
						if (activity.isLastItem) killService(); //Recognizer object dealing with onStopRecognizer so no issue from continuous when loading results
					}
				}
			}
		});

		// For range 3..5, the third result makes countResult 3 equal to 5 + 1 - 3, marking the
		// last item; with no surah selected the run is killed.
		activity.countResult++;
		if (activity.cSurahIndex != 0) {
			if (activity.countResult == (activity.cAyahToIndex + 1) - activity.cAyahFromIndex) {
				activity.isLastItem = true;
			}
		} else {
			killService();
		}
	}

	/**
	 * Keeps the duration entries of the current surah whose ayah lies in the range. A non-matching
	 * entry ends the scan only after two or more matches were collected; for range 2..4, entries
	 * 2, 3 and 4 are kept and the next non-matching entry stops the loop.
	 */
	private void updateDurationsList() {
		activity.verseDurationBeans = new ArrayList<>();
		if (TempDataBase.getDurationVerseBeans() != null) {
			for (VerseDuration verseDurationBean : TempDataBase.getDurationVerseBeans()) {
				if (verseDurationBean.getSurahIndex() == activity.cSurahIndex &&
					activity.cAyahFromIndex <= verseDurationBean.getAyahIndex() && activity.cAyahToIndex >= verseDurationBean.getAyahIndex()) {
					activity.verseDurationBeans.add(verseDurationBean);
					continue;
				}
				if (activity.verseDurationBeans.size() > 1) break;
			}
		}
		Log.e("###RECITATION", "--Durations" + activity.verseDurationBeans.size());
	}

	/**
	 * Posted so it can be called from timer and worker threads.
	 */
	private void setRecognizerProgress(final int progress) {
		seekBar.post(new Runnable() {
			@Override
			public void run() {
				seekBar.setProgress(progress);
			}
		});
	}

	/**
	 * Builds the duration list lazily, then picks the entry for currentAyahIndex in the current
	 * surah.
	 */
	private void startupMotionRecitationSeekBar() {
		if (activity.verseDurationBeans == null || activity.verseDurationBeans.isEmpty()) {
			updateDurationsList();
		}

		activity.userVerseDurationBean = null;
		for (VerseDuration verseDurationBean : activity.verseDurationBeans) { //Iterate for each verse key
			if (verseDurationBean.getSurahIndex() != activity.cSurahIndex) continue;//Continue for that surah only
			if (verseDurationBean.getAyahIndex() == activity.currentAyahIndex) {//Initial
				activity.userVerseDurationBean = verseDurationBean;
				break;
			}
		}
		// userVerseDurationBean stays null when no duration matches currentAyahIndex, and the
		// seekbar timer is then not started.
		if (activity.userVerseDurationBean == null) return;
		Log.e("###RECITATION", "DurationS: " + activity.userVerseDurationBean.getDurationS());
		// One second less than the verse duration, in milliseconds: a duration of 8 gives 7000.
		final int maxDurationS = (activity.userVerseDurationBean.getDurationS() - 1) * 1000;//Verse duration less one second, in milliseconds
		mainLayoutQuranPage.post(new Runnable() {
			@Override
			public void run() {
				//stopRecognition Duration
				if (activity.timeOutRecitationDuration != null) { activity.timeOutRecitationDuration.cancel(); }

				// The bar starts full and drains to 0 over the countdown.
				seekBar.setMax(maxDurationS);
				setRecognizerProgress(maxDurationS);

				// Each 100 ms tick lowers the bar by 100.
				activity.timeOutRecitationDuration = new CountDownTimer(maxDurationS, 100) {
					int count = maxDurationS;
					@Override
					public void onTick(long millisUntilFinished) { if ((count -= 100) > 0) setRecognizerProgress(count); }
					@Override
					public void onFinish() {
						// Ticks can be missed, so the rest of the count is drained on a thread in
						// 100 ms steps; for example, 300 left goes to 200 and then 100, after
						// which the bar is set to 0 and stopService ends the session for this
						// ayah.
						new Thread() {
							@Override
							public void run() {
								while (count > 100) {
									if ((count -= 100) > 0) {
										setRecognizerProgress(count);
										try { Thread.sleep(100); } catch (InterruptedException e) { e.printStackTrace(); }
									}
								}
								setRecognizerProgress(0);
								stopService();
							}
						}.start();
					}
				};
				activity.timeOutRecitationDuration.start();
			}
		});
	}
	//***************************************************************************************

    //======================================LOAD PAGE=============================================
    private class QuranPageThread extends AsyncTask<String, Void, String> {
		/**
		 * Background load of one page: onPreExecute shows a non-cancelable progress dialog and
		 * sets isLoadingPage, doInBackground fills TempDataBase with the background and tokens,
		 * and onPostExecute shows the page or falls back through goToFirstPage.
		 */
		private ProgressDialog pDialog;
		private final Context mContext;
		
		public QuranPageThread(Context context) {	    
		    mContext = context;
	    }

	    @Override
	    public void onPreExecute() {
			Log.e("###RECITATION", "-- onPreExecute QuranPageThread");
			pDialog = new ProgressDialog(activity, R.style.progress_dialog_lang_style);
			pDialog.setIndeterminate(true);
			pDialog.setCancelable(false);
			pDialog.setCanceledOnTouchOutside(false);
			pDialog.setIndeterminateDrawable(ContextCompat.getDrawable(context, R.drawable.progress_dialog_lang_drawable));
			pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			// If the window cannot show the dialog, the task cancels itself and onCancelled clears
			// the loading flag.
			try { if (!activity.isFinishing()) pDialog.show(); }
			catch(WindowManager.BadTokenException e) { cancel(true); }
			catch(Exception e) { cancel(true); }
		    activity.isLoadingPage = true;
	        super.onPreExecute();	    	
	    }

		/**
		 * The loaders' results are stored in TempDataBase for onPostExecute; the returned value is
		 * always null.
		 */
		@Override
		protected String doInBackground(String... ids) {
			Log.e("###RECITATION", "-- doInBackground QuranPageThreadPageIndex: " + ids[0]);
			Log.e("###RECITATION", "-- doInBackground QuranPageThread Download Quran Page and Tokens Imgs");
			//Get image by quran page index
			int pageIndex = Integer.parseInt("" + ids[0]);
			AssetManager assetManager = mContext.getAssets();
			boolean isBackgroundReady = false;
			boolean isTokenReady = false;
			Bitmap background = new LoadingBackground().setTempBackground(mContext, assetManager, pageIndex);
			if (background != null) {
				isBackgroundReady = true;
			}
			ArrayList<TokenBean> tokenBeans = new LoadingTokens().setTmpTokens(mContext, assetManager, pageIndex);
			if (tokenBeans != null && tokenBeans.size() > 0) {
				isTokenReady = true;
			}
			
			// The page index is accepted only when both background and tokens loaded.
			if (isBackgroundReady && isTokenReady) {
				activity.cPageIndex = pageIndex;
			}
			return null;
		}
	
		/**
		 * Reads the tokens from TempDataBase, shows them when present and otherwise falls back
		 * through goToFirstPage, then dismisses the dialog and clears the loading flag.
		 */
		@Override
		protected void onPostExecute(String mString) {
			Log.e("###RECITATION", "-- onPostExecute QuranPageThread");
			Log.e("###RECITATION", "-- onPostExecute QuranPageThread Update Quran Page and Tokens UI");
			ArrayList<TokenBean> tokenBeans = TempDataBase.getTokenBeans();
			Bitmap background = TempDataBase.getBackground();
			if (tokenBeans != null && tokenBeans.size() > 0) {
				showPage(activity.cPageIndex, tokenBeans, background);
			} else {
				goToFirstPage();
			}
			//Dismiss when done
			if (mContext != null && pDialog != null && pDialog.isShowing() && !isFinishing()) {
				try { pDialog.dismiss(); } catch (IllegalArgumentException ae) { }
			}
			activity.isLoadingPage = false;
		}	
		
		/**
		 * A load cancelled by changePage, refreshUI or a failed dialog closes its dialog and
		 * clears the loading flag.
		 */
		@Override
		protected void onCancelled() {
			//Dismiss when done
			if (mContext != null && pDialog != null && pDialog.isShowing() && !isFinishing()) {
				try { pDialog.dismiss(); } catch (IllegalArgumentException ae) { }
			}
			activity.isLoadingPage = false;
			super.onCancelled();
	    }
	}
}
