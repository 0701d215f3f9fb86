package com.melvilix.android.tasmee.ui.activity.mode.tmp.DeepSocketLocalDiff;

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
 * Screen for the mode whose stored state is keyed by activityMoedId 16. It handles navigation,
 * touch, MP3 playback, sensor and alert callbacks itself.
 */
public class TasmeeDeepV9CloudActivity extends AppCompatActivity implements IndexFragment.OnStopTrackingNavigatePage, TouchScreenFilter.TouchScreenFilterListener, TouchTokenFilter.OnStopTrackingVersesTouch, MP3Player.MP3PlayerListener, SensorEventListener, RegisterAskAlert.RegisterAskAlertListener, UpgradeAskAlert.UpgradeAskAlertListener, ShareAskAlert.ShareAskAlertListener, PostAskAlert.PostAskAlertListener {

    /**
     * These are static, so they outlive any one instance. They must be assigned before
     * initialComponents runs, because it reads them straight away.
     */
    private static Resources resources;
    private static Context context;
    private int activityMoedId = 16;
    private TasmeeDeepV9CloudActivity activity;

    private WaitingDialog wDialog;
    private UpgradeAskAlert upgradeAskAlert;
    private ShareAskAlert shareAskAlert;
    private PostAskAlert postAskAlert;

    private Bundle bundle;
    private Typeface mFont;
    private int cPageIndex, cSurahIndex, cJuzaaIndex, cAyahFromIndex, cAyahToIndex, cTokenFromIndex, cTokenToIndex;

    private TouchScreenFilter detector;

    private TouchTokenFilter touchTokenFilter;
    private MP3Player mPlayer;

    private boolean isForceStop, isRecognizing, isPauseRecognizing, isMp3Plying, isMp3Pause, isKnocking, isReciterVoice, isLoadingPage, isAutoPageFlip;


    private AppCompatImageButton tutorialBtnActionBar, bookmarkBtn;

    private RelativeLayout mianLayoutNavigationBarOne, mianLayoutNavigationBarTwo, mianLayoutNavigationBarThree, mainLayoutQuranPage;
    private LinearLayoutCompat menuLayout;
    private AppCompatImageView menuBtn, playBtn, stopBtn, resumeBtn, helpBtn;
    private AppCompatTextView pageLabelTasmeeNav, juzaaLabelTasmeeNav, surahLableTasmeeNav;

    private AppCompatTextView mainTitle;

    private DrawerLayout drawerLayout;

    private int autoSurahIndex, autoAyahFromIndex, autoAyahToIndex;

    int _errRecognizer = 0;

    private TextView PartialResultText, TimerText;
    private ImageView RecordingIcon;
    private int latestResultIndex;


    /**
     * Binds the views, builds the helpers, reads saved settings and picks the starting page from
     * the launch bundle. It ends by calling changePage, so every view and helper has to exist
     * before that last step.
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

        detector = new TouchScreenFilter(this, this);
        touchTokenFilter = new TouchTokenFilter(activity);
        mPlayer = new MP3Player(activity);

        wDialog = new WaitingDialog(this, resources);
        upgradeAskAlert = new UpgradeAskAlert(this);
        shareAskAlert = new ShareAskAlert(activity);
        postAskAlert = new PostAskAlert(activity);
        lightBulbBtnVisibility(false);
        // The stored knocking flag is read and then overwritten with false on the next line. This
        // mode always starts with knocking off.
        activity.isKnocking = new SharedPreferencesIO(context).isKnockingTasmee();
        activity.isKnocking = false;

        // As with knocking, the stored reciter-voice flag is read and then forced to false.
        activity.isReciterVoice = new SharedPreferencesIO(context).isReciterVoiceTasmee();
        activity.isReciterVoice = false;

        activity.isAutoPageFlip = new SharedPreferencesIO(context).isAutoPageFlipTasmee();
        Log.e("###DEEP", "-Get SharedPreferencesIO_TMP");
        // Only launches that carry a bundle can choose a page. A missing bundle, or an action type
        // outside 1 to 5, goes to GOTO().logo instead.
        if (bundle != null) {
            int activityNumber = bundle.getInt("EXTRA.ACTIVITY.NUMBER");
            int actionType = bundle.getInt("EXTRA.ACTION.TYPE");

            // Launches from activity numbers 6, 3, 7 and 12 stay here. Any other activity number
            // calls GOTO().logo, and the action-type branches below still run after that call.
            if (activityNumber != 6 && activityNumber != 3 && activityNumber != 7 && activityNumber!= 12) {
                new GOTO().logo(activity, context);
            }


            // Action types 2 and 4 both restore the last page, surah and juzaa saved for this
            // mode. Type 3 restores the bookmarked values instead.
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
                // The play button is disabled here but left clickable.
                playBtn.setEnabled(false); // disable button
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

        // The auto indices always start at 0 on every launch, whatever the action type.
        activity.autoSurahIndex = activity.autoAyahFromIndex = activity.autoAyahToIndex = 0;

        // The labels are cleared first, so that nothing stale shows before
        // updateNavigateFragmentIndex and changePage fill them in.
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
                // A bookmark needs page, juzaa and surah all non-zero, so a search or cloud
                // launch, where some of these stay 0, cannot set one. Tapping on the page that is
                // already bookmarked clears the bookmark by writing 0 to all three values. Tapping
                // on any other page replaces the bookmark. The green icon marks the cleared state
                // and the white icon marks the saved state.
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

        // The menu layout, the menu button and the three labels all open the drawer, but only
        // while no service is running. This keeps navigation from switching pages in the middle of
        // recognition or playback.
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


        // Play works as a toggle. When idle, it resets the stop and error state and calls
        // forceStop before starting startDownloadHMM, so nothing left over from a previous session
        // is still running. When busy, it stops and locks the button for 3000 ms so that quick
        // repeated taps cannot start a new session while the stop is still settling.
        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Log.e("@playBtn", "setOnClickListener");
                Log.e("@setOnClickListener", "Play & stop  isForceStop: " + isForceStop +
                        "   isRecognizing: " + isRecognizing +
                        "  isMp3Plying: " + isMp3Plying +
                        "  isPauseRecognizing: " + isPauseRecognizing);
                if (!isRunningService()) {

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
                // The share prompt is offered only when latestResultIndex is above 3, and only if
                // the user has not turned it off. It is shown before forceStop runs.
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

        // The branches are checked in this order. First, MP3 playing and not paused: pause the
        // player and the service. Second, MP3 paused: resume only the player. Third, recognition
        // paused: resume the service. In every other case the service is paused. The MP3 checks
        // come first so that a paused player is resumed before a paused recognizer would be.
        resumeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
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

                forceRedToken();
            }
        });

    }

    /**
     * A service counts as running while a page loads, recognition is active or paused, or MP3
     * playback is active. A paused MP3 is still counted, because isMp3Plying stays set.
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
     * Posts the toast to the UI thread through mainLayoutQuranPage, so this method can be called
     * from any thread.
     */
    public void showMsg(final String msg, final boolean isLongDuration) {
        mainLayoutQuranPage.post(new Runnable() {
            public void run() {
                int duration = isLongDuration == true ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
                Toast toast = Toast.makeText(context, msg, duration);


                toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                // Enlarging the text relies on the toast view being a LinearLayout whose first
                // child is a TextView. When that does not hold, or the view is missing, the error
                // is swallowed and the toast is shown at the default size.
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

}
