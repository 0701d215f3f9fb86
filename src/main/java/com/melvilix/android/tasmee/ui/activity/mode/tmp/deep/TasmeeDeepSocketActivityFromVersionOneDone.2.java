package com.melvilix.android.tasmee.ui.activity.mode.tmp.deep;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.hardware.SensorEventListener;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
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
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import com.android.eqra.fobeid.io.tmp.SharedPreferencesIO;
import com.android.eqra.fobeid.recognition.audio.MP3Player;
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

public class TasmeeDeepSocketActivityFromVersionOneDone extends AppCompatActivity implements IndexFragment.OnStopTrackingNavigatePage, TouchScreenFilter.TouchScreenFilterListener, TouchTokenFilter.OnStopTrackingVersesTouch,
        MP3Player.MP3PlayerListener, SensorEventListener,
        RegisterAskAlert.RegisterAskAlertListener,
        UpgradeAskAlert.UpgradeAskAlertListener,
        ShareAskAlert.ShareAskAlertListener, PostAskAlert.PostAskAlertListener {
    private static Resources resources;
    private static Context context;
    private TasmeeDeepSocketActivityFromVersionOneDone activity;
    private int activityMoedId=16;

    private DrawerLayout drawerLayout;
    private RelativeLayout mainLayoutQuranPage;
    private RelativeLayout mianLayoutNavigationBarOne;
    private RelativeLayout mianLayoutNavigationBarTwo;
    private RelativeLayout mianLayoutNavigationBarThree;
    private LinearLayoutCompat menuLayout;
    private AppCompatTextView juzaaLabelTasmeeNav;
    private AppCompatTextView pageLabelTasmeeNav;
    private AppCompatTextView surahLableTasmeeNav;
    private AppCompatImageView playBtn;
    private AppCompatImageView stopBtn;
    private AppCompatImageView helpBtn;
    private AppCompatImageView resumeBtn;
    private AppCompatTextView mainTitle;
    private AppCompatImageView menuBtn;
    private AppCompatImageButton bookmarkBtn;
    private AppCompatImageButton tutorialBtnActionBar;
    private TextView PartialResultText;
    private TextView TimerText;
    private ImageView RecordingIcon;


    private int cPageIndex;
    private int cSurahIndex;
    private int cJuzaaIndex;
    private int cAyahFromIndex;
    private int cAyahToIndex;
    private int cTokenFromIndex;
    private int cTokenToIndex;

    private int autoSurahIndex;
    private int autoAyahFromIndex;
    private int autoAyahToIndex;

    private Bundle bundle;

    private WaitingDialog wDialog;
    private ShareAskAlert shareAskAlert;
    private PostAskAlert postAskAlert;
    private UpgradeAskAlert upgradeAskAlert;


    private boolean isReciterVoice,isAutoPageFlip,isKnocking;

    private TouchScreenFilter detector;
    private TouchTokenFilter touchTokenFilter;


    private MP3Player mPlayer;
    private Typeface mFont;



    /**
     * Binds the views, builds the helpers and dialogs, and picks the starting page from the launch
     * bundle. It must run after activity, context, resources, mFont and bundle are set, since
     * every step below reads them.
     */
    private void initialComponents(){
        FrameLayout l = (FrameLayout) findViewById(R.id.statusBarTasmeeActivity);
        // setBackground exists only from API 16, so older devices use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < 16)
            l.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.gradient_upper_bar_brown));
        else
            l.setBackground(ContextCompat.getDrawable(context, R.drawable.gradient_upper_bar_brown));
        mainTitle = (AppCompatTextView) findViewById(R.id.titleStatusBar2);
        bookmarkBtn = (AppCompatImageButton) findViewById(R.id.btn1StatusBar2);
        tutorialBtnActionBar = (AppCompatImageButton) findViewById(R.id.btn2StatusBar2);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayoutTasmeeActivity);
        mainLayoutQuranPage = (RelativeLayout) findViewById(R.id. mainLayoutQuranPageInclude);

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
        PartialResultText = (TextView)findViewById(R.id.PartialResultTextTasmeeNavigationBarInclude);
        TimerText = (TextView) findViewById(R.id.TimerTextTasmeeNavigationBarInclude);
        RecordingIcon = (ImageView) findViewById(R.id.RecordingIconTasmeeNavigationBarInclude);

        showBarDownOne();
        mainTitle.setTypeface(mFont);
        mainTitle.setText(resources.getString(R.string.tasmee_deep));
        // setTextLocale exists only from API 17; the page number label uses the US locale so its
        // digits are Western with the English font.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            pageLabelTasmeeNav.setTextLocale(Locale.US);
        }
        pageLabelTasmeeNav.setTypeface(Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ENGLISH));
        juzaaLabelTasmeeNav.setTypeface(mFont);
        surahLableTasmeeNav.setTypeface(mFont);
        // Lock the drawerLayout
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        bookmarkBtn.setImageResource(R.mipmap.ic_bookmark_green);

        // Index Fragment
        initialNavigateFragment();
        detector = new TouchScreenFilter(this,this);
        touchTokenFilter = new TouchTokenFilter(activity);
        mPlayer = new MP3Player(activity);
        wDialog = new WaitingDialog(this,resources);
        upgradeAskAlert = new UpgradeAskAlert(this);
        shareAskAlert = new ShareAskAlert(activity);
        postAskAlert = new PostAskAlert(activity);
        // The light bulb button starts hidden.
        lightBulbBtnVisibility(false);

        activity.isKnocking = new SharedPreferencesIO(context).isKnockingTasmee();
        // The stored knocking preference is read and then always overridden with false, so the
        // saved setting never takes effect here.
        activity.isKnocking=false;
        activity.isReciterVoice = new SharedPreferencesIO(context).isReciterVoiceTasmee();
        // The reciter-voice preference is likewise read and then forced to false; only the auto
        // page flip preference keeps its stored value.
        activity.isReciterVoice=false;
        activity.isAutoPageFlip = new SharedPreferencesIO(context).isAutoPageFlipTasmee();

        Log.e("###DEEP","-Get SharedPreferencesIO_TMP");
            if (bundle != null ){
                int activityNumber = bundle.getInt("EXTRA.ACTIVITY.NUMBER");
                int actionType = bundle.getInt("EXTRA.ACTION.TYPE");
                // Launching from any activity number other than 6, 3, 7 or 12 sends the user to
                // the logo screen, yet setup below still runs with whatever indices the action
                // type supplies.
                if (activityNumber!=6 && activityNumber!=3&& activityNumber!=7&& activityNumber!=12 ){
                    new GOTO().logo(activity, context);
                }
                // Action type selects where the starting position comes from: 2 and 4 read the
                // last saved page, surah and juzaa for this mode, 3 reads the bookmark for this
                // mode, 1 and 5 take values from the launching intent.
                if (actionType==2 ){
                    // All saved-position reads are keyed by activityMoedId (16), so this mode
                    // keeps its own last page and bookmark apart from other modes.
                    activity.cPageIndex = new SharedPreferencesIO(context).getPageIndex(activity.activityMoedId);
                    activity.cSurahIndex = new SharedPreferencesIO(context).getSurahIndex(activity.activityMoedId);
                    activity.cJuzaaIndex = new SharedPreferencesIO(context).getJuzaaIndex(activity.activityMoedId);
                } else if (actionType==3 ){
                    activity.cPageIndex = new SharedPreferencesIO(context).getBookmarkPageIndex(activity.activityMoedId);
                    activity.cSurahIndex = new SharedPreferencesIO(context).getBookmarkSurahIndex(activity.activityMoedId);
                    activity.cJuzaaIndex = new SharedPreferencesIO(context).getBookmarkJuzaaIndex(activity.activityMoedId);

                } else if (actionType==4) {
                    activity.cPageIndex = new SharedPreferencesIO(context).getPageIndex(activity.activityMoedId);
                    activity.cSurahIndex = new SharedPreferencesIO(context).getSurahIndex(activity.activityMoedId);
                    activity.cJuzaaIndex = new SharedPreferencesIO(context).getJuzaaIndex(activity.activityMoedId);

                } else if (actionType==1) {
                    // Search launches start with the play button disabled while still marked
                    // clickable.
                    playBtn.setEnabled(false);
                    playBtn.setClickable(true);
                    // Search supplies page, surah, ayah range and token range, but no juzaa index,
                    // so cJuzaaIndex keeps its field default of 0 here.
                    activity.cPageIndex = bundle.getInt("EXTRA.PAGE.INDEX");
                    activity.cSurahIndex = bundle.getInt("EXTRA.SURAH.INDEX");
                    activity.cAyahFromIndex = bundle.getInt("EXTRA.AYAH.FROM.INDEX");
                    activity.cAyahToIndex = bundle.getInt("EXTRA.AYAH.TO.INDEX");
                    activity.cTokenFromIndex = bundle.getInt("EXTRA.TOKEN.FROM.INDEX");
                    activity.cTokenToIndex = bundle.getInt("EXTRA.TOKEN.TO.INDEX");
                    toPrint("ACTION_SEARCH_TYPE");
                } else if (actionType==5) {
                    // Cloud launches supply only the page index; surah and juzaa stay at 0.
                    activity.cPageIndex = bundle.getInt("EXTRA.PAGE.INDEX");
                    toPrint("ACTION_CLOUD_TYPE");
                } else{
                    new GOTO().logo(activity, context);
                }
            }else{
                // Without extras there is no position to restore, so the user is sent to the logo
                // screen.
                new GOTO().logo(activity, context);
            }
        Log.e("###DEEP","-Get pageIndex: "+cPageIndex +" surahIndex: "+cSurahIndex+" juzaaIndex: "+cJuzaaIndex);
        // Autocomplete Parameters
            activity.autoSurahIndex=0;
            activity.autoAyahFromIndex=0;
            activity.autoAyahToIndex=0;

        // Labels are cleared before the fragment index update and page change so no stale text
        // shows until they are refilled.
        pageLabelTasmeeNav.setText("");
        juzaaLabelTasmeeNav.setText("");
        surahLableTasmeeNav.setText("");
        // The navigation fragment must be updated before changePage so both use the same page,
        // surah and juzaa indices.
        updateNavigateFragmentIndex(activity.cPageIndex, activity.cSurahIndex, activity.cJuzaaIndex);
        changePage(activity.cPageIndex);
    }

}
