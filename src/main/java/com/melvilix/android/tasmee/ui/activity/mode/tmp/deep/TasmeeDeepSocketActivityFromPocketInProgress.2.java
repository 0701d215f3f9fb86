package com.melvilix.android.tasmee.ui.activity.mode.tmp.deep;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import com.android.eqra.fobeid.io.tmp.SharedPreferencesIO;
import com.android.eqra.fobeid.recognition.audio.MP3Player;
import com.android.eqra.fobeid.recognition.deep.socket.Recognizer;
import com.android.eqra.fobeid.ui.alert.PostAskAlert;
import com.android.eqra.fobeid.ui.alert.RegisterAskAlert;
import com.android.eqra.fobeid.ui.alert.ShareAskAlert;
import com.android.eqra.fobeid.ui.alert.UpgradeAskAlert;
import com.android.eqra.fobeid.ui.alert.WaitingDialog;
import com.android.eqra.fobeid.ui.fragment.IndexFragment;
import com.android.eqra.fobeid.ui.touch.TouchScreenFilter;
import com.android.eqra.fobeid.ui.touch.TouchTokenFilter;
import com.android.eqra.fobeid.utility.SysConstants;
import com.melvilix.android.tasmee.GOTO;
import com.melvilix.android.tasmee.R;
import java.util.Locale;

public class TasmeeDeepSocketActivityFromPocketInProgress extends AppCompatActivity implements
        IndexFragment.OnStopTrackingNavigatePage, TouchScreenFilter.TouchScreenFilterListener,
        TouchTokenFilter.OnStopTrackingVersesTouch, MP3Player.MP3PlayerListener, SensorEventListener,
        RegisterAskAlert.RegisterAskAlertListener, UpgradeAskAlert.UpgradeAskAlertListener, ShareAskAlert.ShareAskAlertListener, PostAskAlert.PostAskAlertListener, Recognizer.RecognizerListener {

    private AppCompatTextView mainTitle;
    private DrawerLayout drawerLayout;
    private AppCompatImageButton tutorialBtnActionBar, bookmarkBtn;
    private RelativeLayout mianLayoutNavigationBarOne;
    private LinearLayoutCompat menuLayout;
    private AppCompatImageView menuBtn, playBtn;
    private AppCompatTextView pageLabelTasmeeNav;
    private AppCompatTextView juzaaLabelTasmeeNav;
    private AppCompatTextView surahLableTasmeeNav;
    private RelativeLayout mianLayoutNavigationBarTwo;
    private AppCompatImageView stopBtn;
    private AppCompatImageView resumeBtn;
    private AppCompatImageView helpBtn;
    private RelativeLayout mainLayoutQuranPage;


    private int activityMoedId = 17;
    private static Resources resources;
    private MP3Player mPlayer;
    private TouchScreenFilter detector;
    private TouchTokenFilter touchTokenFilter;
    private Bundle bundle;
    private WaitingDialog wDialog;
    private int cPageIndex;
    private int cSurahIndex;
    private int cJuzaaIndex;
    private int cAyahFromIndex;
    private int cAyahToIndex;
    private int cTokenFromIndex;
    private int cTokenToIndex;
    private TasmeeDeepSocketActivityFromPocketInProgress activity;
    private boolean isAutoPageFlip, isKnocking, isReciterVoice;
    private Typeface mFont;
    private int autoSurahIndex;
    private int autoAyahFromIndex;
    private int autoAyahToIndex;
    private Vibrator vibrator;
    private static Context context;
    private UpgradeAskAlert upgradeAskAlert;
    private ShareAskAlert shareAskAlert;
    private PostAskAlert postAskAlert;

    private SensorManager sensorMan;
    private Sensor accelerometer;
    private float mAccel; // acceleration apart from gravity
    private float mAccelCurrent; // current acceleration including gravity
    private float mAccelLast; // last acceleration including gravity

    private void initialComponents() {

        FrameLayout frame = (FrameLayout) findViewById(R.id.statusBarTasmeeActivity);

        // setBackground only exists from API 16; older devices need the deprecated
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


        showBarDownOne();
// change font
        mainTitle.setTypeface(mFont);
        // resources and context are static fields and must be set before this method is called, or
        // these lookups fail.
        mainTitle.setText(resources.getString(R.string.tasmee_pocket));

        // setTextLocale needs API 17; the page number is forced to US locale so its digits match
        // the English font set next.
        if (Build.VERSION.SDK_INT >= 17) {
            pageLabelTasmeeNav.setTextLocale(Locale.US);
        }
        pageLabelTasmeeNav.setTypeface(Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ENGLISH));
        juzaaLabelTasmeeNav.setTypeface(mFont);
        surahLableTasmeeNav.setTypeface(mFont);
        // The drawer is locked closed so a swipe cannot open it during recitation; it can only be
        // opened from code.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        bookmarkBtn.setImageResource(R.mipmap.ic_bookmark_green);

// initial navbar
        initialNavigateFragment();

// listener
        detector = new TouchScreenFilter(this, this);
        // These helpers take this.activity rather than this, so that field must be assigned before
        // initialComponents runs or they receive null.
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
// The stored reciter-voice preference read on the line above is overwritten here, so in this
// activity it is always false whatever the user saved.
this.activity.isReciterVoice = false;
        this.activity.isAutoPageFlip = new SharedPreferencesIO(context).isAutoPageFlipTasmee();

        sensorMan = (SensorManager) getSystemService(SENSOR_SERVICE);
        accelerometer = sensorMan.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        mAccel = 0.00f;
        // Both readings start at standard gravity and mAccel at 0, so the first sensor event
        // measures change relative to a device at rest rather than producing a spike from 0.
        mAccelCurrent = SensorManager.GRAVITY_EARTH;
        mAccelLast = SensorManager.GRAVITY_EARTH;

        Log.e("###POCKET", "-Get SharedPreferencesIO_TMP");

        if (bundle != null) {
            // extract saved data;
            int activityId = bundle.getInt("EXTRA.ACTIVITY.NUMBER");
            int actionType = bundle.getInt("EXTRA.ACTION.TYPE");

            // Only launches from activities 6, 3, 7 or 12 are accepted; from anywhere else the
            // logo screen is opened. The action type is still processed afterwards, so the page
            // below is set up even on that path.
            if (activityId == 6
                    || activityId == 3
                    || activityId == 7
                    || activityId == 12) {
                // do nothing
            } else {
                new GOTO().logo(activity, context);
            }

            // Action types pick where the starting position comes from: 2 and 4 read the last
            // saved position, 3 reads the bookmark, 1 and 5 take it from the launching intent. Any
            // other value sends the user to the logo screen.
            if (actionType == 2) {
                // Saved positions are keyed by activityMoedId (17), so this mode keeps its own
                // page, surah and juzaa apart from other modes.
                this.activity.cPageIndex = new SharedPreferencesIO(context).getPageIndex(activityMoedId);
                this.activity.cSurahIndex = new SharedPreferencesIO(context).getSurahIndex(activityMoedId);
                this.activity.cJuzaaIndex = new SharedPreferencesIO(context).getJuzaaIndex(activityMoedId);

            } else if (actionType == 3) {
                this.activity.cPageIndex = new SharedPreferencesIO(context).getBookmarkPageIndex(activityMoedId);
                this.activity.cSurahIndex = new SharedPreferencesIO(context).getBookmarkSurahIndex(activityMoedId);
                this.activity.cJuzaaIndex = new SharedPreferencesIO(context).getBookmarkJuzaaIndex(activityMoedId);

            } else if (actionType == 4) {
                this.activity.cPageIndex = new SharedPreferencesIO(context).getPageIndex(activityMoedId);
                this.activity.cSurahIndex = new SharedPreferencesIO(context).getSurahIndex(activityMoedId);
                this.activity.cJuzaaIndex = new SharedPreferencesIO(context).getJuzaaIndex(activityMoedId);

            } else if (actionType == 1) {

                // The mic button is disabled but left clickable, so taps still reach it while it
                // shows as disabled.
                playBtn.setEnabled(false);
                playBtn.setClickable(true);

                // For a search launch, page, surah, ayah range and token range all come from the
                // bundle, but the juzaa index is not set and keeps its previous value (0 on a
                // fresh instance).
                this.activity.cPageIndex = bundle.getInt("EXTRA.PAGE.INDEX");
                this.activity.cSurahIndex = bundle.getInt("EXTRA.SURAH.INDEX");
                this.activity.cAyahFromIndex = bundle.getInt("EXTRA.AYAH.FROM.INDEX");
                this.activity.cAyahToIndex = bundle.getInt("EXTRA.AYAH.TO.INDEX");
                this.activity.cTokenFromIndex = bundle.getInt("EXTRA.TOKEN.FROM.INDEX");
                this.activity.cTokenToIndex = bundle.getInt("EXTRA.TOKEN.TO.INDEX");


                toPrint("ACTION_SEARCH_TYPE");

            } else if (actionType == 5) {

                // For a cloud launch only the page index is taken; surah and juzaa stay at
                // whatever the fields already held.
                this.activity.cPageIndex = bundle.getInt("EXTRA.PAGE.INDEX");

                toPrint("ACTION_CLOUD_TYPE");

            } else {
                new GOTO().logo(activity, context);
            }

        } else {
            new GOTO().logo(activity, context);
        }

        Log.e("###POCKET", "-Get pageIndex: " + cPageIndex + " surahIndex: " + cSurahIndex + " juzaaIndex: " + cJuzaaIndex);

        // The auto-flip surah and ayah range start at 0 on every init and are not restored from
        // preferences.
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

}
