package com.melvilix.android.tasmee.ui.activity.mode.tmp.test._new;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.hardware.SensorEventListener;
import android.os.Build;
import android.os.Bundle;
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

public class NewTasmeeDeepActivity extends AppCompatActivity implements IndexFragment.OnStopTrackingNavigatePage,
        TouchScreenFilter.TouchScreenFilterListener,
        TouchTokenFilter.OnStopTrackingVersesTouch,
        MP3Player.MP3PlayerListener,
        SensorEventListener,
        RegisterAskAlert.RegisterAskAlertListener,
        UpgradeAskAlert.UpgradeAskAlertListener,
        ShareAskAlert.ShareAskAlertListener,PostAskAlert.PostAskAlertListener,
        Recognizer.RecognizerListener
{

    private NewTasmeeDeepActivity activity;
    private static Context context;
    private static Resources resources;


    private int activityMoedId = 14;

    //// UI
    private AppCompatTextView mainTitle;
    private RelativeLayout mianLayoutNavigationBarOne;
    private RelativeLayout mianLayoutNavigationBarTwo;
    private RelativeLayout mainLayoutQuranPage;
    private AppCompatImageButton bookmarkBtn;
    private LinearLayoutCompat menuLayout;
    private AppCompatImageView menuBtn;
    private AppCompatTextView pageLabelTasmeeNav;
    private AppCompatTextView juzaaLabelTasmeeNav;
    private AppCompatTextView surahLableTasmeeNav;
    // bar one
    private AppCompatImageView playBtn;
    // bar two
    private AppCompatImageView stopBtn;
    private AppCompatImageView resumeBtn;
    private AppCompatImageView helpBtn;

    private AppCompatImageButton tutorialBtnActionBar;

    //// Components
    private WaitingDialog wDialog;
    // navigation
    private DrawerLayout drawerLayout;
    private MP3Player mPlayer;


    private boolean isForceStop;
    private boolean isMp3Plying;
    private boolean isMp3Pause;
    private boolean isKnocking;
    private boolean isAutoPageFlip;
    private boolean isReciterVoice;


    //// FILTER
    private TouchScreenFilter detector;

    private TouchTokenFilter touchTokenFilter;

    private int cPageIndex,cJuzaaIndex,cSurahIndex;
    private int autoAyahFromIndex,autoAyahToIndex,autoSurahIndex;
    private int latestResultIndex;

    ////// Recognizer
    private int cTokenFromIndex,cTokenToIndex,cAyahFromIndex,cAyahToIndex;
    private boolean isPauseRecognizing;
    private boolean isRecognizing;
    private boolean isLoadingPage;
    int _errRecognizer = 0;

    private Bundle bundle;

    private Typeface mFont;
    private PostAskAlert postAskAlert;
    private UpgradeAskAlert upgradeAskAlert;
    private ShareAskAlert shareAskAlert;
    ///
    private RecognizerTypes recognizerTypes;


    private void initialComponents()
    {


        FrameLayout statusLayout = (FrameLayout)findViewById(R.id.statusBarTasmeeActivity);
        // Before API 16 View.setBackground does not exist, so the deprecated setBackgroundDrawable
        // is used there; calling setBackground on those devices would throw NoSuchMethodError.
        if (Build.VERSION.SDK_INT < 16)
            statusLayout.setBackgroundDrawable(ContextCompat.getDrawable(context,R.drawable.gradient_upper_bar_brown));
        else
            statusLayout.setBackground(ContextCompat.getDrawable(context,R.drawable.gradient_upper_bar_brown));


        mainTitle = (AppCompatTextView)findViewById(R.id.titleStatusBar2);

        bookmarkBtn = (AppCompatImageButton) findViewById(R.id.btn1StatusBar2);
        tutorialBtnActionBar = (AppCompatImageButton) findViewById(R.id.btn2StatusBar2);
        drawerLayout = (DrawerLayout)findViewById(R.id.drawerLayoutTasmeeActivity);
        mainLayoutQuranPage = (RelativeLayout)findViewById(R.id.mainLayoutQuranPageInclude);

        // =========================================== //
        // Navigation bar
        // =========================================== //
        tutorialBtnActionBar.setVisibility(View.GONE);

        mianLayoutNavigationBarOne = (RelativeLayout)findViewById(R.id.navigationBarOneTasmeeActivity);
        menuLayout = (LinearLayoutCompat)findViewById(R.id.menuLayoutTasmeeNavigationBarInclude);
        menuBtn = (AppCompatImageView)findViewById(R.id.menuBtnTasmeeNavigationBarInclude);
        playBtn = (AppCompatImageView)findViewById(R.id.micBtnTasmeeNavigationBarInclude);


        pageLabelTasmeeNav = (AppCompatTextView)findViewById(R.id.pageLabelTasmeeNavigationBarInclude);
        juzaaLabelTasmeeNav = (AppCompatTextView)findViewById(R.id.juzaaLabelTasmeeNavigationBarInclude);
        surahLableTasmeeNav = (AppCompatTextView)findViewById(R.id.surahLableTasmeeNavigationBarInclude);


        mianLayoutNavigationBarTwo = (RelativeLayout)findViewById(R.id.navigationBarTwoTasmeeActivity);

        stopBtn = (AppCompatImageView)findViewById(R.id.stopBtnTasmeeNavigationBarInclude);
        resumeBtn = (AppCompatImageView)findViewById(R.id.resumeBtnTasmeeNavigationBarInclude);
        helpBtn = (AppCompatImageView)findViewById(R.id.helpBtnTasmeeNavigationBarInclude);

        showBarDownOne();

        mainTitle.setTypeface(mFont);
        mainTitle.setText(resources.getString(R.string.tasmee_deep));


        // setTextLocale exists only from API 17; pinning the page label to Locale.US keeps its
        // digits in the Western form that matches the English font set below.
        if (android.os.Build.VERSION.SDK_INT >= 17)
            pageLabelTasmeeNav.setTextLocale(Locale.US);

        pageLabelTasmeeNav.setTypeface(Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ENGLISH));
        juzaaLabelTasmeeNav.setTypeface(mFont);
        surahLableTasmeeNav.setTypeface(mFont);

        // Lock nav bar swipe
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // =========================================== //
        bookmarkBtn.setImageResource(R.mipmap.ic_bookmark_green);
        initialNavigateFragment();


        detector = new TouchScreenFilter(this,this);
        touchTokenFilter = new TouchTokenFilter(activity);
        mPlayer = new MP3Player(activity);
        wDialog = new WaitingDialog(this,resources);
        recognizerTypes = new RecognizerTypes();
        recognizerTypes.setContinuous(true);


        upgradeAskAlert = new UpgradeAskAlert(this);
        shareAskAlert = new ShareAskAlert(activity);
        postAskAlert = new PostAskAlert(activity);


        lightBulbBtnVisibility(false);

        activity.isKnocking = new SharedPreferencesIO(context).isKnockingTasmee();
        // The stored knocking preference is read and then overridden, so knocking always starts
        // off in this activity whatever was saved.
        activity.isKnocking = false;
        activity.isReciterVoice = new SharedPreferencesIO(context).isReciterVoiceTasmee();
        // Same as above: the stored reciter-voice preference is discarded and the flag always
        // starts false.
        activity.isReciterVoice = false;

        activity.isAutoPageFlip = new SharedPreferencesIO(context).isAutoPageFlipTasmee();

        Log.e("###DEEP", "-Get SharedPreferencesIO_TMP");


        if(bundle != null)
        {
            int activityNumber = bundle.getInt("EXTRA.ACTIVITY.NUMBER");
            int actionType = bundle.getInt("EXTRA.ACTION.TYPE");

            // Only callers numbered 6, 3, 7 or 12 skip the GOTO logo call; any other activity
            // number reaching here triggers it, even though the action type below is still
            // processed.
            if(activityNumber != 6 &&
                    activityNumber != 3 &&
                    activityNumber != 7 &&
                    activityNumber != 12)
            {
                (new GOTO()).logo(activity,context);
            }

            if(actionType == 2)
            {
                // Action types 2 and 4 both resume from the last saved page, surah and juzaa for
                // this mode id; type 3 instead restores the saved bookmark.
                activity.cPageIndex = new SharedPreferencesIO(context).getPageIndex(activity.activityMoedId);
                activity.cSurahIndex = new SharedPreferencesIO(context).getSurahIndex(activity.activityMoedId);
                activity.cJuzaaIndex = new SharedPreferencesIO(context).getJuzaaIndex(activity.activityMoedId);
            }
            else if(actionType == 3)
            {
                activity.cPageIndex = new SharedPreferencesIO(context).getBookmarkPageIndex(activity.activityMoedId);
                activity.cSurahIndex = new SharedPreferencesIO(context).getBookmarkSurahIndex(activity.activityMoedId);
                activity.cJuzaaIndex = new SharedPreferencesIO(context).getBookmarkJuzaaIndex(activity.activityMoedId);
            }
            else if(actionType == 4)
            {
                activity.cPageIndex = new SharedPreferencesIO(context).getPageIndex(activity.activityMoedId);
                activity.cSurahIndex = new SharedPreferencesIO(context).getSurahIndex(activity.activityMoedId);
                activity.cJuzaaIndex = new SharedPreferencesIO(context).getJuzaaIndex(activity.activityMoedId);
            }
            else if(actionType == 5) // Cloud
            {
                // A cloud launch supplies only the page index; surah and juzaa keep whatever
                // values they already hold, which are zero on a fresh activity.
                activity.cPageIndex = bundle.getInt("EXTRA.PAGE.INDEX");


                toPrint("ACTION_CLOUD_TYPE");
            }
            else if (actionType == 1) // Search
            {
                // The play button is disabled for search launches, yet left clickable; re-enabling
                // it is left to other code.
                playBtn.setEnabled(false);
                playBtn.setClickable(true);

                // A search launch carries the exact ayah and token range, so the recognizer range
                // fields are filled only on this path.
                activity.cPageIndex = bundle.getInt("EXTRA.PAGE.INDEX");
                activity.cSurahIndex = bundle.getInt("EXTRA.SURAH.INDEX");
                activity.cAyahFromIndex = bundle.getInt("EXTRA.AYAH.FROM.INDEX");
                activity.cAyahToIndex = bundle.getInt("EXTRA.AYAH.TO.INDEX");
                activity.cTokenFromIndex = bundle.getInt("EXTRA.TOKEN.FROM.INDEX");
                activity.cTokenToIndex = bundle.getInt("EXTRA.TOKEN.TO.INDEX");

                toPrint("ACTION_SEARCH_TYPE");
            }
            else
                (new GOTO()).logo(activity,context);
        }
        else{
            (new GOTO()).logo(activity,context);
        }


        /////
        Log.e("###DEEP","-Get pageIndex: "+cPageIndex + " surahIndex: "+cSurahIndex+ " juzaaIndex: "+cJuzaaIndex);
        /////


        //// Reset
        activity.autoSurahIndex  = 0;
        // The auto ranges are cleared on every start so a previous session's automatic surah or
        // ayah range is not reused.
        activity.autoAyahFromIndex = 0;
        activity.autoAyahToIndex = 0;
        ////

        pageLabelTasmeeNav.setText("");
        // Labels are blanked here and filled again once the navigation fragment and page load
        // report the new indexes.
        juzaaLabelTasmeeNav.setText("");
        surahLableTasmeeNav.setText("");

        /// Navigate index set
        updateNavigateFragmentIndex(activity.cPageIndex,activity.cSurahIndex,activity.cJuzaaIndex);
        ///

        changePage(activity.cPageIndex);

    }

    //SetActions
    private void setActions()
    {

        bookmarkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A zero in any index means no valid page is loaded yet, so no bookmark is saved
                // or cleared.
                if(activity.cPageIndex == 0 || activity.cJuzaaIndex == 0 || activity.cSurahIndex == 0)
                    return;

                // The bookmark acts as a toggle: pressing it on the page already bookmarked clears
                // all three saved indexes to zero, which the check above treats as no bookmark.
                if(activity.cPageIndex == new SharedPreferencesIO(context).getBookmarkPageIndex(activity.activityMoedId))
                {
                    bookmarkBtn.setImageResource(R.mipmap.ic_bookmark_green);

                    // Clear bookmark indexes
                    new SharedPreferencesIO(context).setBookmarkPageIndex(0,activity.activityMoedId);
                    new SharedPreferencesIO(context).setBookmarkJuzaaIndex(0,activity.activityMoedId);
                    new SharedPreferencesIO(context).setBookmarkSurahIndex(0,activity.activityMoedId);
                }
                else
                {
                    bookmarkBtn.setImageResource(R.mipmap.ic_bookmark_white);

                    // Save bookmark indexes
                    new SharedPreferencesIO(context).setBookmarkPageIndex(activity.cPageIndex,activity.activityMoedId);
                    new SharedPreferencesIO(context).setBookmarkJuzaaIndex(activity.cJuzaaIndex,activity.activityMoedId);
                    new SharedPreferencesIO(context).setBookmarkSurahIndex(activity.cSurahIndex,activity.activityMoedId);


                    // Report the bookmark action
                    new AppAnalytics().sendCurrentAction(activity,context,"Tasmee.Deep","Btn 'Bookmark'",
                            "page: "+activity.cPageIndex + " surah: "+activity.cSurahIndex);

                }

            }
        });

        menuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // The drawer stays shut while loading, recognizing, playing or paused, so the page
                // cannot change under a running session.
                if(! isRunningService())
                    drawerMenu();
            }
        });
        menuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(! isRunningService())
                    drawerMenu();
            }
        });


        pageLabelTasmeeNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(! isRunningService())
                    drawerMenu();
            }
        });

        juzaaLabelTasmeeNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(! isRunningService())
                    drawerMenu();
            }
        });

        surahLableTasmeeNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(! isRunningService())
                    drawerMenu();
            }
        });


        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Log.e("@playBtn","setOnClickListener");

                Log.e("@setOnClickListener","Play & stop " +
                        " isForceStop: "+isForceStop +"   isRecognizing: "+isRecognizing +"  isMp3Plying: "
                        +isMp3Plying+ "  isPauseRecognizing: "+ isPauseRecognizing
                  );


                // Play runs forceStop first, with isForceStop cleared and the error counter reset,
                // so a new session never inherits state from the previous one.
                if(! isRunningService()) // Play
                {
                    activity.isForceStop = false;
                    activity._errRecognizer = 0;
                    forceStop();
                    startDownloadHMM();

                }

                else // Stop
                {
                    // The button is locked for 3000 ms after stopping so a quick second tap cannot
                    // start a new session while the stop is still settling.
                    playBtn.setEnabled(false);
                    playBtn.setClickable(false);
                    // Save current result
                    saveCloudResult();
                    forceStop();
                    // Re-enable playBtn after a delay
                    playBtn.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playBtn.setEnabled(true);
                            playBtn.setClickable(true);
                        }
                    },3000);

                }

            }
        });

        stopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("@stopBtn","setOnClickListener");
                playBtn.setEnabled(false);
                playBtn.setClickable(false);

                // if recognized, then share post
                if(activity.latestResultIndex > 3 && !new SharedPreferencesIO(context).isDoNotShowPostFacebook())
                    postAskAlert.show(activity,resources,resources.getString(R.string.share_with_friends),true);

                // if recognized, then display rating
                else if(activity.latestResultIndex > 3 && !new SharedPreferencesIO(context).isLikeThisMode(activityMoedId))
                    showIsLikeModeAlert();


                // Stop
                forceStop();
                // Re-enable playBtn after a delay
                playBtn.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playBtn.setEnabled(true);
                        playBtn.setClickable(true);
                    }
                },3000);

            }
        });

        resumeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Stop playing

                if( activity.mPlayer != null && activity.isMp3Plying && ! activity.isMp3Pause)
                {
                    activity.mPlayer.pause();
                    resumeBtnSetIcon(false);
                    pauseService();
                }

                // Start playing again
                else if(activity.mPlayer != null && activity.isMp3Pause == true)
                {
                    activity.mPlayer.resume();
                    resumeBtnSetIcon(true);
                }
                else if(activity.isPauseRecognizing == true)
                {
                    resumeBtnSetIcon(true);
                    resumeService();
                }
                else
                {
                    resumeBtnSetIcon(false);
                    pauseService();
                }

            }
        });

        helpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("@","FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF");
                forceRedToken();
            }
        });

    }


    /**
     * A session counts as running while a page loads, recognition runs, an MP3 plays, or
     * recognition is paused; many controls check this to lock navigation.
     */
    public boolean isRunningService()
    {
        if(activity.isLoadingPage || activity.isRecognizing  || activity.isMp3Plying || activity.isPauseRecognizing)
            return true;
        return false;

    }

    public void showMsg(final String msg,final boolean isLongDuration)
    {
        // The toast is posted to the page layout's view queue, so showMsg can be called from any
        // thread.
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                int length = Toast.LENGTH_SHORT;
                if(isLongDuration)
                    length = Toast.LENGTH_LONG;

                Toast toast = Toast.makeText(context,msg,length);
                toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                // Toast.getView may return null or a non-LinearLayout on newer platforms; the
                // resulting exceptions, including OutOfMemoryError, are swallowed so the toast
                // still shows at default size.
                try
                {
                    LinearLayout layout = (LinearLayout) toast.getView();
                    TextView toastTV = (TextView) layout.getChildAt(0);

                    toastTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.xlarge_font_size));
                }
                catch (OutOfMemoryError ex){}
                catch (Exception ex1){}


                toast.show();
            }
        });

    }

}
