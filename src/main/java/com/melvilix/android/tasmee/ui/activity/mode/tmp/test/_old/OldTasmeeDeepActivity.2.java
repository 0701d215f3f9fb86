package com.melvilix.android.tasmee.ui.activity.mode.tmp.test._old;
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
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import com.android.eqra.fobeid.io.tmp.SharedPreferencesIO;
import com.android.eqra.fobeid.recognition.audio.MP3Player;
import com.android.eqra.fobeid.recognition.pocket.socket.Recognizer;
import com.android.eqra.fobeid.recognition.pocket.util.RecognizerTypes;
import com.android.eqra.fobeid.ui.alert.PostAskAlert;
import com.android.eqra.fobeid.ui.alert.RegisterAskAlert;
import com.android.eqra.fobeid.ui.alert.ShareAskAlert;
import com.android.eqra.fobeid.ui.alert.UpgradeAskAlert;
import com.android.eqra.fobeid.ui.alert.WaitingDialog;
import com.android.eqra.fobeid.ui.fragment.IndexFragment;
import com.android.eqra.fobeid.ui.touch.TouchScreenFilter;
import com.android.eqra.fobeid.ui.touch.TouchTokenFilter;
import com.android.eqra.fobeid.utility.AppAnalytics;
import com.android.eqra.fobeid.utility.SysConstants;
import com.melvilix.android.tasmee.GOTO;
import com.melvilix.android.tasmee.R;
import java.util.Locale;

/**
 * OLD TASMEE DEEP
 */

public class OldTasmeeDeepActivity extends  AppCompatActivity
        implements
        IndexFragment.OnStopTrackingNavigatePage,
        TouchScreenFilter.TouchScreenFilterListener,
        TouchTokenFilter.OnStopTrackingVersesTouch,
        MP3Player.MP3PlayerListener,
        SensorEventListener,
        RegisterAskAlert.RegisterAskAlertListener,
        UpgradeAskAlert.UpgradeAskAlertListener,
        ShareAskAlert.ShareAskAlertListener,
        PostAskAlert.PostAskAlertListener,
        Recognizer.RecognizerListener {

    /* const */
    private static Context context;
    private static Resources resources;

    /* temp */
    private Bundle bundle;

    /* objects */
    private OldTasmeeDeepActivity activity;
    private WaitingDialog wDialog;
    private UpgradeAskAlert upgradeAskAlert;
    private ShareAskAlert shareAskAlert;
    private PostAskAlert postAskAlert;

    /* variable */

    private int activityMoedId = 14;

    int _errRecognizer = 0;

    // current
    private int cPageIndex;
    private int cJuzaaIndex;
    private int cSurahIndex;
    private int cAyahFromIndex;
    private int cAyahToIndex;
    private int cTokenFromIndex;
    private int cTokenToIndex;

    private int autoSurahIndex;
    private int autoAyahFromIndex;
    private int autoAyahToIndex;

    private int latestResultIndex;

    /* font */
    private Typeface mFont;

    /* boolean */
    private boolean isReciterVoice;
    private boolean isAutoPageFlip;
    private boolean isKnocking;

    private boolean isPauseRecognizing;

    private boolean isMp3Plying;
    private boolean isMp3Pause;
    private boolean isLoadingPage;
    private boolean isRecognizing;
    private boolean isForceStop;

    /* screen */
    private RelativeLayout mianLayoutNavigationBarOne;
    private RelativeLayout mianLayoutNavigationBarTwo;

    /* layout */
    private RelativeLayout mainLayoutQuranPage;
    private DrawerLayout drawerLayout;
    private LinearLayoutCompat menuLayout;

    /* button */
    private AppCompatImageButton bookmarkBtn;
    private AppCompatImageButton tutorialBtnActionBar;
    private AppCompatImageView playBtn;
    private AppCompatImageView stopBtn;
    private AppCompatImageView resumeBtn;
    private AppCompatImageView helpBtn;
    private AppCompatImageView menuBtn;

    // shake
    private float mAccel; // acceleration apart from gravity
    private float mAccelCurrent; // current acceleration including gravity
    private float mAccelLast; // last acceleration including gravity

    /* touch */
    private TouchScreenFilter detector;
    private TouchTokenFilter touchTokenFilter;

    /* setter text */
    private AppCompatTextView mainTitle;
    private AppCompatTextView pageLabelTasmeeNav;
    private AppCompatTextView juzaaLabelTasmeeNav;
    private AppCompatTextView surahLableTasmeeNav;

    /* other */
    private MP3Player mPlayer;
    private RecognizerTypes recognizerTypes;
    private SensorManager sensorMan;
    private Sensor accelerometer;
    private Vibrator vibrator;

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

        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        bookmarkBtn.setImageResource(R.mipmap.ic_bookmark_green);

        initialNavigateFragment();

        // TouchScreenFilter receives both this context and this listener, while the other helpers
        // receive the activity field; that field must already be set before this method runs.
        detector = new TouchScreenFilter(this, this);
        touchTokenFilter = new TouchTokenFilter(activity);
        mPlayer = new MP3Player(activity);
        wDialog = new WaitingDialog(this, resources);
        recognizerTypes = new RecognizerTypes();
        recognizerTypes.setContinuous(true);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        upgradeAskAlert = new UpgradeAskAlert(this);
        shareAskAlert = new ShareAskAlert(activity);
        postAskAlert = new PostAskAlert(activity);

        lightBulbBtnVisibility(false);

        // stored settings are read, knocking and reciter voice are then kept off
        activity.isKnocking = new SharedPreferencesIO(context).isKnockingTasmee();
        // The stored knocking value is read and then overwritten, so knocking always starts off
        // here regardless of the saved setting.
        activity.isKnocking = false;
        activity.isReciterVoice = new SharedPreferencesIO(context).isReciterVoiceTasmee();
        // Same pattern as knocking: the reciter voice setting is read but forced to false, so only
        // auto page flip keeps its stored value.
        activity.isReciterVoice = false;
        activity.isAutoPageFlip = new SharedPreferencesIO(context).isAutoPageFlipTasmee();

        sensorMan = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorMan.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mAccel = 0.00f;
        // Both readings start at standard gravity so the first sensor delta is measured from rest
        // rather than from zero.
        mAccelCurrent = SensorManager.GRAVITY_EARTH;
        mAccelLast = SensorManager.GRAVITY_EARTH;

        Log.e("###DEEP","-Get SharedPreferencesIO_TMP");

        if( bundle != null ){
            int activityNumber = bundle.getInt("EXTRA.ACTIVITY.NUMBER");
            int actionType = bundle.getInt("EXTRA.ACTION.TYPE");

            // Any caller other than activity numbers 6, 3, 7 or 12 sends the user to the logo
            // screen, but the code below still runs and loads a page.
            if( activityNumber != 6 && activityNumber != 3 && activityNumber != 7 && activityNumber != 12 ){
                new GOTO().logo(activity, context);
            }

            // Action types 2 and 4 both restore the last page, surah and juzaa saved under this
            // mode id; type 3 restores the bookmark instead.
            if( actionType == 2 ){
                activity.cPageIndex = new SharedPreferencesIO(context).getPageIndex(activity.activityMoedId);
                activity.cSurahIndex = new SharedPreferencesIO(context).getSurahIndex(activity.activityMoedId);
                activity.cJuzaaIndex = new SharedPreferencesIO(context).getJuzaaIndex(activity.activityMoedId);
            }else if( actionType == 3 ){
                activity.cPageIndex = new SharedPreferencesIO(context).getBookmarkPageIndex(activity.activityMoedId);
                activity.cSurahIndex = new SharedPreferencesIO(context).getBookmarkSurahIndex(activity.activityMoedId);
                activity.cJuzaaIndex = new SharedPreferencesIO(context).getBookmarkJuzaaIndex(activity.activityMoedId);
            }else if( actionType == 4 ){
                activity.cPageIndex = new SharedPreferencesIO(context).getPageIndex(activity.activityMoedId);
                activity.cSurahIndex = new SharedPreferencesIO(context).getSurahIndex(activity.activityMoedId);
                activity.cJuzaaIndex = new SharedPreferencesIO(context).getJuzaaIndex(activity.activityMoedId);
            }else if( actionType == 1 ){
                // A search entry starts with the play button disabled but still clickable, and it
                // sets ayah and token ranges that the other action types leave untouched.
                playBtn.setEnabled(false);
                playBtn.setClickable(true);
                activity.cPageIndex = bundle.getInt("EXTRA.PAGE.INDEX");
                activity.cSurahIndex = bundle.getInt("EXTRA.SURAH.INDEX");
                activity.cAyahFromIndex = bundle.getInt("EXTRA.AYAH.FROM.INDEX");
                activity.cAyahToIndex = bundle.getInt("EXTRA.AYAH.TO.INDEX");
                activity.cTokenFromIndex = bundle.getInt("EXTRA.TOKEN.FROM.INDEX");
                activity.cTokenToIndex = bundle.getInt("EXTRA.TOKEN.TO.INDEX");
                toPrint("ACTION_SEARCH_TYPE");
            }else if( actionType == 5 ){
                activity.cPageIndex = bundle.getInt("EXTRA.PAGE.INDEX");
                toPrint("ACTION_CLOUD_TYPE");
            }else{
                new GOTO().logo(activity, context);
            }
        }else{
            new GOTO().logo(activity, context);
        }

        Log.e("###DEEP","-Get pageIndex: "+cPageIndex+" surahIndex: "+cSurahIndex+" juzaaIndex: "+cJuzaaIndex);

        // Auto indexes are reset on every initialisation, so a previous automatic position is
        // never carried into a new page load.
        activity.autoSurahIndex = 0;
        activity.autoAyahFromIndex = 0;
        activity.autoAyahToIndex = 0;

        // Labels are cleared before the fragment index and page are updated, so stale text is not
        // shown while the page loads.
        pageLabelTasmeeNav.setText("");
        juzaaLabelTasmeeNav.setText("");
        surahLableTasmeeNav.setText("");

        // The navigation fragment is updated before changePage so both use the same page, surah
        // and juzaa values.
        updateNavigateFragmentIndex(activity.cPageIndex, activity.cSurahIndex, activity.cJuzaaIndex);
        changePage(activity.cPageIndex);
    }

    private void setActions(){
        bookmarkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A zero page, juzaa or surah means no valid position yet, so bookmarking does
                // nothing in that state.
                if ( activity.cPageIndex != 0 && activity.cJuzaaIndex != 0 && activity.cSurahIndex != 0) {
                    // Tapping on the page that is already bookmarked clears the bookmark by
                    // storing zeros; tapping on any other page replaces the bookmark.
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
                        // Analytics is sent only when a bookmark is added, never when one is
                        // removed.
                        new AppAnalytics().sendCurrentAction(activity,context,"Tasmee.Deep","Btn 'Bookmark'","page: "+activity.cPageIndex+" surah: "+activity.cSurahIndex);
                    }
                }
            }
        });
        menuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawer opens only when no page load, recognition, playback or paused
                // recognition is active. The same rule holds for each navigation control below.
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

                // When idle, play clears the force stop flag and the error count and stops any
                // leftovers before starting the download step.
                if( !isRunningService() ){
                    activity.isForceStop = false;
                    activity._errRecognizer = 0;

                    forceStop();
                    startDownloadHMM();

                }else{

                    // While a session runs, the button is locked before the result is saved and
                    // the session is stopped, so a double tap cannot start a new session during
                    // shutdown.
                    playBtn.setEnabled(false);
                    playBtn.setClickable(false);

                    saveCloudResult();
                    forceStop();

                    // The button is unlocked three seconds after a stop; a tap sooner than that is
                    // ignored.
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


                playBtn.setEnabled(false);
                playBtn.setClickable(false);

                // After more than three results, the share prompt takes priority; the mode rating
                // alert is shown only when sharing is turned off for good and the mode has not
                // been rated yet.
                if( activity.latestResultIndex > 3 && !new SharedPreferencesIO(context).isDoNotShowPostFacebook() ){

                    postAskAlert.show(activity, resources, resources.getString(R.string.share_with_friends), true);

                }else if( activity.latestResultIndex > 3 && !new SharedPreferencesIO(context).isLikeThisMode(activityMoedId)){

                    showIsLikeModeAlert();
                }

                // Stopping happens whether or not an alert was shown, and the play button follows
                // the same three second lock as the play path.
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

                // Playing audio is checked first, so the resume button pauses MP3 playback and
                // also pauses recognition.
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


        helpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("@","FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF");
                forceRedToken();
            }
        });
    }

    public boolean isRunningService() {
        // A session counts as running if any of the four flags is set; with all four false, user
        // navigation is allowed.
        if( !activity.isLoadingPage && !activity.isRecognizing && !activity.isMp3Plying && !activity.isPauseRecognizing ) {
            return false;
        }else{
            return true;
        }
    }

    /**
     * The toast is posted to the page layout, so it is shown on the UI thread even when called
     * from recognizer or player callbacks.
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
                // Enlarging the toast text depends on the default toast view being a LinearLayout
                // with a TextView first. If that view is absent or shaped differently, the error
                // is swallowed and the toast shows at its normal size.
                try {
                    LinearLayout toastLayout = (LinearLayout) toast.getView();
                    TextView toastTV = (TextView) toastLayout.getChildAt(0);
                    toastTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.xlarge_font_size));

                } catch (OutOfMemoryError oom) {} catch (Exception e) {}
                toast.show();
            }
        });
    }

}
