package com.melvilix.android.tasmee.ui.activity.mode.deep;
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
import com.android.eqra.fobeid.utility.AppAnalytics;
import com.android.eqra.fobeid.utility.SysConstants;
import com.melvilix.android.tasmee.GOTO;
import com.melvilix.android.tasmee.R;
import java.util.Locale;

public class TasmeeDeepSocketActivity extends AppCompatActivity implements IndexFragment.OnStopTrackingNavigatePage
        , TouchScreenFilter.TouchScreenFilterListener, TouchTokenFilter.OnStopTrackingVersesTouch
        , MP3Player.MP3PlayerListener, SensorEventListener, RegisterAskAlert.RegisterAskAlertListener
        , UpgradeAskAlert.UpgradeAskAlertListener, ShareAskAlert.ShareAskAlertListener, PostAskAlert.PostAskAlertListener
        , Recognizer.RecognizerListener {
    private ImageView RecordingIcon;
    private TextView PartialResultText;
    private TextView TimerText;

    private WaitingDialog wDialog;

    private RelativeLayout mianLayoutNavigationBarOne;
    private LinearLayoutCompat menuLayout;
    private AppCompatImageView menuBtn;
    private AppCompatImageView playBtn;
    private AppCompatTextView juzaaLabelTasmeeNav;
    private AppCompatTextView pageLabelTasmeeNav;
    private AppCompatTextView surahLableTasmeeNav;

    private RelativeLayout mianLayoutNavigationBarTwo;
    private AppCompatImageView stopBtn;
    private AppCompatImageView resumeBtn;
    private AppCompatImageView helpBtn;

    private RelativeLayout mianLayoutNavigationBarThree;

    private RelativeLayout mainLayoutQuranPage;
    private DrawerLayout drawerLayout;

    private AppCompatTextView mainTitle;
    private AppCompatImageButton bookmarkBtn;
    private AppCompatImageButton tutorialBtnActionBar;

    private TouchScreenFilter detector;
    private TouchTokenFilter touchTokenFilter;

    private Typeface mFont;
    /**
     * These are static, so they keep whichever context and resources were assigned last, across
     * all instances.
     */
    private static Resources resources;
    private static Context context;
    private int cPageIndex;
    private int cSurahIndex;
    private int cJuzaaIndex;

    private int cAyahFromIndex;
    private int cAyahToIndex;
    private int cTokenFromIndex;
    private int cTokenToIndex;

    private boolean isLoadingPage;
    private boolean isRecognizing;
    private boolean isPauseRecognizing;
    private boolean isMp3Plying;
    private boolean isMp3Pause;
    private boolean isReciterVoice;
    private boolean isForceStop;
    private boolean isKnocking;
    private boolean isAutoPageFlip;

    private int autoSurahIndex;
    private int autoAyahFromIndex;
    private int autoAyahToIndex;

    /**
     * This mode id keys every stored page, surah, juzaa and bookmark value for this screen.
     */
    private int activityMoedId = 16;

    private MP3Player mPlayer;

    private int latestResultIndex;

    private Bundle bundle;
    private TasmeeDeepSocketActivity activity;

    private UpgradeAskAlert upgradeAskAlert;
    private ShareAskAlert shareAskAlert;
    private PostAskAlert postAskAlert;

    /**
     * This counts recognizer errors within one session and is reset to 0 whenever a new session
     * starts from the play button.
     */
    int _errRecognizer = 0;

    private void initialComponents() {
        FrameLayout statusBarInclude = (FrameLayout) findViewById(R.id.statusBarTasmeeActivity);
        // setBackgroundDrawable is used below API 16, where setBackground is not available.
        if (Build.VERSION.SDK_INT < 16) {
            statusBarInclude.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.gradient_upper_bar_brown));
        } else {
            statusBarInclude.setBackground(ContextCompat.getDrawable(context, R.drawable.gradient_upper_bar_brown));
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

        mianLayoutNavigationBarThree = (RelativeLayout) findViewById(R.id.navigationBarThreeTasmeeActivity);
        PartialResultText = (TextView) findViewById(R.id.PartialResultTextTasmeeNavigationBarInclude);
        TimerText = (TextView) findViewById(R.id.TimerTextTasmeeNavigationBarInclude);
        RecordingIcon = (ImageView) findViewById(R.id.RecordingIconTasmeeNavigationBarInclude);

        showBarDownOne();

        mainTitle.setTypeface(mFont);
        mainTitle.setText(resources.getString(R.string.tasmee_deep));
        // setTextLocale exists only from API 17. The US locale, together with the English font,
        // keeps page numbers in Western digits.
        if (Build.VERSION.SDK_INT >= 17) {
            pageLabelTasmeeNav.setTextLocale(Locale.US);
        }
        pageLabelTasmeeNav.setTypeface(Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ENGLISH));
        juzaaLabelTasmeeNav.setTypeface(mFont);
        surahLableTasmeeNav.setTypeface(mFont);
        // The drawer is locked closed, so it cannot be swiped open. It opens only through
        // drawerMenu from the nav bar clicks.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        bookmarkBtn.setImageResource(R.mipmap.ic_bookmark_green);

        initialNavigateFragment();

        // The filters, player, dialog and alerts are created here, after the views are found and
        // before the bundle is read, because changePage at the end may need them.
        detector = new TouchScreenFilter(this, this);
        touchTokenFilter = new TouchTokenFilter(activity);
        mPlayer = new MP3Player(activity);
        wDialog = new WaitingDialog(this, resources);

        upgradeAskAlert = new UpgradeAskAlert(this);
        shareAskAlert = new ShareAskAlert(activity);
        postAskAlert = new PostAskAlert(activity);

        lightBulbBtnVisibility(false);

        activity.isKnocking = new SharedPreferencesIO(context).isKnockingTasmee();
        activity.isKnocking = false;

        activity.isReciterVoice = new SharedPreferencesIO(context).isReciterVoiceTasmee();
        activity.isReciterVoice = false;

        activity.isAutoPageFlip = new SharedPreferencesIO(context).isAutoPageFlipTasmee();
        
        Log.e("###DEEP", "-Get SharedPreferencesIO_TMP");
        
        // A missing bundle, an unknown action type, or an activity number other than 6, 3, 7 or 12
        // all lead to GOTO().logo. The page setup below still runs with whatever indexes were set.
        if (bundle != null) {
            int activityNumber = bundle.getInt("EXTRA.ACTIVITY.NUMBER");
            int actionType = bundle.getInt("EXTRA.ACTION.TYPE");
            
            if (activityNumber != 6
                    && activityNumber != 3
                    && activityNumber != 7
                    && activityNumber != 12
                    ) {
                new GOTO().logo(activity, context);
            }
            
            // Action types 2 and 4 both restore the last position saved for this mode. Type 3
            // restores the bookmarked position instead.
            if (actionType == 2) {
                activity.cPageIndex = new SharedPreferencesIO(context).getPageIndex(activity.activityMoedId);
                activity.cSurahIndex = new SharedPreferencesIO(context).getSurahIndex(activity.activityMoedId);
                activity.cJuzaaIndex = new SharedPreferencesIO(context).getJuzaaIndex(activity.activityMoedId);

            } else if (actionType == 3) {
                activity.cPageIndex = new SharedPreferencesIO(context).getBookmarkPageIndex(activity.activityMoedId);
                activity.cSurahIndex = new SharedPreferencesIO(context).getBookmarkSurahIndex(activity.activityMoedId);
                activity.cJuzaaIndex = new SharedPreferencesIO(context).getBookmarkJuzaaIndex(activity.activityMoedId);

            } else if (actionType == 4) {
                activity.cPageIndex = new SharedPreferencesIO(context).getPageIndex(activity.activityMoedId);
                activity.cSurahIndex = new SharedPreferencesIO(context).getSurahIndex(activity.activityMoedId);
                activity.cJuzaaIndex = new SharedPreferencesIO(context).getJuzaaIndex(activity.activityMoedId);

            } else if (actionType == 1) {
                playBtn.setEnabled(false);
                playBtn.setClickable(true);

                activity.cPageIndex = bundle.getInt("EXTRA.PAGE.INDEX");
                activity.cSurahIndex = bundle.getInt("EXTRA.SURAH.INDEX");
                activity.cAyahFromIndex = bundle.getInt("EXTRA.AYAH.FROM.INDEX");
                activity.cAyahToIndex = bundle.getInt("EXTRA.AYAH.TO.INDEX");
                activity.cTokenFromIndex = bundle.getInt("EXTRA.TOKEN.FROM.INDEX");
                activity.cTokenToIndex = bundle.getInt("EXTRA.TOKEN.TO.INDEX");

                toPrint("ACTION_SEARCH_TYPE");

            } else if (actionType == 5) {

                activity.cPageIndex = bundle.getInt("EXTRA.PAGE.INDEX");
                toPrint("ACTION_CLOUD_TYPE");

            } else {
                new GOTO().logo(activity, context);
            }
            
        } else {
            new GOTO().logo(activity, context);
        }
        
        Log.e("###DEEP", "-Get pageIndex: " + cPageIndex + " surahIndex: " + cSurahIndex + " juzaaIndex: " + cJuzaaIndex);

        // The auto indexes and nav labels are reset before updateNavigateFragmentIndex and
        // changePage run, so nothing from an earlier page shows while the new one loads.
        activity.autoSurahIndex = 0;
        activity.autoAyahFromIndex = 0;
        activity.autoAyahToIndex = 0;
        pageLabelTasmeeNav.setText("");
        juzaaLabelTasmeeNav.setText("");
        surahLableTasmeeNav.setText("");
        updateNavigateFragmentIndex(activity.cPageIndex, activity.cSurahIndex, activity.cJuzaaIndex);
        changePage(activity.cPageIndex);
    }

    private void setActions() {
        bookmarkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A bookmark is toggled only when page, juzaa and surah are all nonzero. Zero is
                // also the value written to clear a bookmark.
                if (activity.cPageIndex != 0 && activity.cJuzaaIndex != 0 && activity.cSurahIndex != 0) {
                    // Tapping on the page that is already bookmarked clears all three stored
                    // indexes to 0. Any other page replaces the stored bookmark, so there is at
                    // most one bookmark per activityMoedId.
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
                        new AppAnalytics().sendCurrentAction(activity, context, "Tasmee.Deep", "Btn \'Bookmark\'", "page: " + activity.cPageIndex + " surah: " + activity.cSurahIndex);
                    }
                }
            }
        });
        menuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isRunningService()) {
                    drawerMenu();
                }
            }
        });
        menuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isRunningService()) {
                    drawerMenu();
                }
            }
        });
        pageLabelTasmeeNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isRunningService()) {
                    drawerMenu();
                }
            }
        });
        juzaaLabelTasmeeNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isRunningService()) {
                    drawerMenu();
                }
            }
        });
        surahLableTasmeeNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isRunningService()) {
                    drawerMenu();
                }
            }
        });

        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("@playBtn", "setOnClickListener");

                Log.e("@setOnClickListener", "Play & stop  "
                        + "isForceStop: " + isForceStop
                        + "   isRecognizing: " + isRecognizing
                        + "  isMp3Plying: " + isMp3Plying
                        + "  isPauseRecognizing: " + isPauseRecognizing
                );

                // A press while any session is active stops everything and locks the button for
                // 1500 ms, so a quick second tap cannot start a new session while the stop is
                // still settling.
                if (!!isRunningService()) {

                    playBtn.setEnabled(false);
                    playBtn.setClickable(false);

                    forceStop();
                    playBtn.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playBtn.setEnabled(true);
                            playBtn.setClickable(true);
                        }
                    }, 1500L);
                } else {
                    // Starting fresh clears the force-stop flag and the recognizer error count
                    // before anything runs, so a new session does not inherit the outcome of the
                    // last one.
                    activity.isForceStop = false;
                    activity._errRecognizer = 0;
                    // forceStop runs even when nothing appears active, so any leftover player or
                    // recognizer state is torn down before startDownloadHMM begins a new session.
                    forceStop();
                    startDownloadHMM();
                }
            }
        });

        stopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("@stopBtn", "setOnClickListener");

                playBtn.setEnabled(false);
                playBtn.setClickable(false);

                // The share prompt appears only after more than three results, i.e.
                // latestResultIndex of 4 or more, and only if the user has not turned it off.
                if (activity.latestResultIndex > 3) {
                    if (!new SharedPreferencesIO(context).isDoNotShowPostFacebook()) {
                        postAskAlert.show(activity, resources, resources.getString(R.string.share_with_friends), true);
                    }
                }

                forceStop();

                // The play button stays locked for 3000 ms after a stop, twice the 1500 ms used on
                // the play toggle, so a restart cannot overlap the stop and the prompt it may
                // open.
                playBtn.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playBtn.setEnabled(true);
                        playBtn.setClickable(true);
                    }
                }, 3000L);
            }
        });
        resumeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The order of these checks matters. A playing, unpaused MP3 is paused first. A
                // paused MP3 is resumed. Only then does a paused recognition resume. Any other
                // state falls through to pausing the service.
                if (!!(activity.mPlayer != null && activity.isMp3Plying && !activity.isMp3Pause)) {
                    activity.mPlayer.pause();
                    resumeBtnSetIcon(false);
                    pauseService();
                } else if (!!(activity.mPlayer != null) && !!activity.isMp3Pause) {
                    activity.mPlayer.resume();
                    resumeBtnSetIcon(true);
                } else if (!!activity.isPauseRecognizing) {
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
            public void onClick(View view) {
                Log.e("@", "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF");
                forceRedToken();
            }
        });
    }

    /**
     * A session counts as running while a page loads, recognition runs or is paused, or an MP3
     * plays. Every menu and label click is ignored in that case, so the drawer never opens over a
     * live session.
     */
    public boolean isRunningService() {

        if (!!activity.isLoadingPage
                || !!activity.isRecognizing
                || !!activity.isMp3Plying
                || !!activity.isPauseRecognizing) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The toast is posted to the page layout's view queue, so this can be called from a non-UI
     * thread.
     */
    public void showMsg(final String msg, final boolean isLongDuration) {
        mainLayoutQuranPage.post(new Runnable() {
            public void run() {
                int duration = isLongDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
                Toast toast = Toast.makeText(context, msg, duration);
                toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                // Enlarging the text depends on the toast's default view being a LinearLayout with
                // a TextView child. If that cast or lookup fails, the error is swallowed and the
                // toast shows at its default size.
                try {
                    LinearLayout linearLayout = (LinearLayout) toast.getView();
                    View child = linearLayout.getChildAt(0);
                    TextView messageTextView = (TextView) child;
                    messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.xlarge_font_size));
                } catch (OutOfMemoryError e) {
                } catch (Exception e) {
                }
                toast.show();
            }
        });

    }

}
