package com.melvilix.android.tasmee.ui.activity.mode.tmp.deep;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.Resources;
import android.hardware.SensorEventListener;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import com.android.eqra.fobeid.io.tmp.SharedPreferencesIO;
import com.android.eqra.fobeid.recognition.audio.MP3Player;
import com.android.eqra.fobeid.ui.alert.ErrorAlert;
import com.android.eqra.fobeid.ui.alert.PostAskAlert;
import com.android.eqra.fobeid.ui.alert.RegisterAskAlert;
import com.android.eqra.fobeid.ui.alert.ShareAskAlert;
import com.android.eqra.fobeid.ui.alert.UpgradeAskAlert;
import com.android.eqra.fobeid.ui.fragment.IndexFragment;
import com.android.eqra.fobeid.ui.touch.TouchScreenFilter;
import com.android.eqra.fobeid.ui.touch.TouchTokenFilter;
import com.android.eqra.fobeid.utility.AppAnalytics;
import com.melvilix.android.tasmee.R;
import io.socket.client.Socket;

public class TasmeeDeepSocketActivityFromVersionOneDone extends AppCompatActivity
                implements IndexFragment.OnStopTrackingNavigatePage,
                TouchScreenFilter.TouchScreenFilterListener, TouchTokenFilter.OnStopTrackingVersesTouch,
                MP3Player.MP3PlayerListener, SensorEventListener,
                RegisterAskAlert.RegisterAskAlertListener, UpgradeAskAlert.UpgradeAskAlertListener,
                ShareAskAlert.ShareAskAlertListener, PostAskAlert.PostAskAlertListener {

    private Socket socket;

    private static Context context;
    private static Resources resources;

    private TasmeeDeepSocketActivityFromVersionOneDone activity;
    private int activityMoedId = 16;
    private MP3Player mPlayer;
    private boolean isMp3Plying = false, isMp3Pause = false;
    private boolean isRecognizing = false, isPauseRecognizing = false;
    private boolean isLoadingPage = false;
    private boolean isInitialRecognizer = false;
    private boolean isForceStop = false; //false by default
    int _errRecognizer = 0;
    private PostAskAlert postAskAlert;
    private int latestResultIndex;
    private String totalFinalResult;
    /* Navigation Drawer */
    private LinearLayoutCompat menuLayout;
    private AppCompatImageView menuBtn;
    private RelativeLayout mainLayoutQuranPage;

    private DrawerLayout drawerLayout;
    private IndexFragment indexFragment;

    private AppCompatTextView pageLabelTasmeeNav, juzaaLabelTasmeeNav, surahLableTasmeeNav;
    private AppCompatImageView stopBtn, playBtn, helpBtn, resumeBtn;
    private AppCompatImageButton bookmarkBtn;
    private int cPageIndex;
    private int cJuzaaIndex;
    private int cSurahIndex;
    private int cAyahFromIndex;
    private int cAyahToIndex;
    private int autoSurahIndex;
    private int autoAyahFromIndex;
    private int autoAyahToIndex;
    private int cTokenFromIndex;
    private int cTokenToIndex;

    private void setActions() {
        bookmarkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A zero page, juzaa or surah means no page is loaded yet, so there is nothing to
                // bookmark.
                if (activity.cPageIndex == 0 || activity.cJuzaaIndex == 0 || activity.cSurahIndex == 0)
                    return;

                //If bookmarked -> remove it
                if (activity.cPageIndex == new SharedPreferencesIO(context).getBookmarkPageIndex(activity.activityMoedId)) {
                    bookmarkBtn.setImageResource(R.mipmap.ic_bookmark_green);
                    // Each bookmark value is stored under activityMoedId, so every mode keeps its
                    // own bookmark.
                    new SharedPreferencesIO(context).setBookmarkPageIndex(0, activity.activityMoedId);
                    new SharedPreferencesIO(context).setBookmarkJuzaaIndex(0, activity.activityMoedId);
                    new SharedPreferencesIO(context).setBookmarkSurahIndex(0, activity.activityMoedId);
                } else { //Add new bookmark page
                    bookmarkBtn.setImageResource(R.mipmap.ic_bookmark_white);
                    new SharedPreferencesIO(context).setBookmarkPageIndex(activity.cPageIndex, activity.activityMoedId);
                    new SharedPreferencesIO(context).setBookmarkJuzaaIndex(activity.cJuzaaIndex, activity.activityMoedId);
                    new SharedPreferencesIO(context).setBookmarkSurahIndex(activity.cSurahIndex, activity.activityMoedId);

                    new AppAnalytics().sendCurrentAction(activity, context, "Tasmee.Deep", "Btn 'Bookmark'", "page: " + activity.cPageIndex + " surah: " + activity.cSurahIndex);
                }
            }
        });

        menuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isRunningService())
                    drawerMenu();
            }
        });
        menuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isRunningService())
                    drawerMenu();
            }
        });
        pageLabelTasmeeNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isRunningService())
                    drawerMenu();
            }
        });
        juzaaLabelTasmeeNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isRunningService())
                    drawerMenu();
            }
        });
        surahLableTasmeeNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isRunningService())
                    drawerMenu();
            }
        });

        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.e("@playBtn", "setOnClickListener");
                Log.e("@setOnClickListener", "Play & stop  isForceStop: " + isForceStop + "   isRecognizing: " + isRecognizing + "  isMp3Plying: " + isMp3Plying + "  isPauseRecognizing: " + isPauseRecognizing);


                // When idle, Play starts a session. When busy, the same button acts as a stop.
                if (!isRunningService()) {

                    // A session is only started with a live socket connection. Otherwise an error
                    // is shown and nothing changes.
                    if (socket == null || !socket.connected()) {
                        new ErrorAlert().show(activity, resources, resources.getString(R.string.server_error));
                        return;
                    }

                    // Flags are reset before forceStop() so the new session does not inherit a
                    // forced stop or an earlier error count.
                    activity.isForceStop = false;
                    activity._errRecognizer = 0;

                    //Stop recognition first
                    forceStop();
                    //Start download model ASAP
                    startDownloadHMM();

                } else {
                    // Play is disabled for 3 seconds after a stop so a quick second tap cannot
                    // start a new session while the stop is still in progress. The stop button
                    // does the same.
                    playBtn.setEnabled(false);
                    playBtn.setClickable(false);

                    forceStop();

                    playBtn.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playBtn.setEnabled(true);
                            playBtn.setClickable(true);
                        }
                    }, 3 * 1000);
                }
            }
        });

        stopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("@stopBtn", "setOnClickListener");

                playBtn.setEnabled(false);
                playBtn.setClickable(false);

                //Ask to share only after more than three results
                if(activity.latestResultIndex > 3){
                    if(!new SharedPreferencesIO(context).isDoNotShowPostFacebook())
                        postAskAlert.show(activity, resources, resources.getString(R.string.share_with_friends), true);
                }
                forceStop();

                playBtn.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playBtn.setEnabled(true);
                        playBtn.setClickable(true);
                    }
                }, 3 * 1000);
            }
        });

        resumeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order matters. An MP3 that is playing is paused first, then a paused MP3 is
                // resumed, and only after that is the recognition state toggled. With a player
                // present, playback takes priority over recognition.
                if (activity.mPlayer != null && activity.isMp3Plying && !activity.isMp3Pause) { //مع تلاوة
                    activity.mPlayer.pause();
                    resumeBtnSetIcon(false);
                    pauseService();
                } else if (activity.mPlayer != null && activity.isMp3Pause) { //مع تلاوة مؤقت
                    activity.mPlayer.resume();
                    resumeBtnSetIcon(true);
                } else if (activity.isPauseRecognizing) { //مع ديس موقوف مؤقت
                    resumeBtnSetIcon(true);
                    resumeService();
                } else { //مع ديس شغال
                    resumeBtnSetIcon(false);
                    pauseService();
                }
            }
        });

        helpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("@", "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF");
                forceRedToken();
            }
        });

    }

    /**
     * A session counts as busy while a page loads, recognition runs or is paused, or an MP3 plays.
     * The drawer and Play's start path are blocked while this is true.
     */
    public boolean isRunningService() {
        return (activity.isLoadingPage || activity.isRecognizing || activity.isMp3Plying || activity.isPauseRecognizing);
    }

    public void showMsg(final String msg, final boolean isLongDuration) {
        // Posting to the main layout runs the toast on the UI thread, so callers on any thread can
        // use these helpers.
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                int duration = (isLongDuration) ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
                Toast toast = Toast.makeText(context, msg, duration);
                toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                try {
                    // Casting the toast's view to a LinearLayout with a TextView child depends on
                    // the platform's default toast layout. getView() may return null or another
                    // layout, so any failure is swallowed and the toast is shown unstyled.
                    LinearLayout toastLayout = (LinearLayout) toast.getView();
                    TextView toastTV = (TextView) toastLayout.getChildAt(0);
                    toastTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.xlarge_font_size));
                } catch (OutOfMemoryError | Exception e) {}
                toast.show();
            }
        });
    }
    public void showRedMsg(final String msg) {
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                int duration = Toast.LENGTH_SHORT;
                Toast toast = Toast.makeText(context, msg, duration);
                toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                try {
                    LinearLayout toastLayout = (LinearLayout) toast.getView();
                    TextView toastTV = (TextView) toastLayout.getChildAt(0);
                    toastTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.xlarge_font_size));
                    toastTV.setTextColor(resources.getColor(R.color.red));
                } catch (OutOfMemoryError | Exception e) {}
                toast.show();
            }
        });
    }

    public void showResultMsg() {
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                final Toast toast = Toast.makeText(context, activity.totalFinalResult, Toast.LENGTH_SHORT);
                // The result toast is placed at the top, clear of the centred status toasts, and
                // has a transparent background so only the text shows.
                toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 0);
                try {
                    LinearLayout toastLayout = (LinearLayout) toast.getView();
                    TextView toastTV = (TextView) toastLayout.getChildAt(0);
                    toastTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.xlarge_font_size));
                    toastTV.setTextColor(resources.getColor(R.color.black));
                    toastLayout.setBackgroundColor(resources.getColor(R.color.transparent));

                    // Worker thread holds the activity monitor for its whole life and never
                    // returns, because Looper.loop() does not exit on its own. Any other code that
                    // synchronizes on the activity blocks while this thread lives.
                    new Thread() {
                        @Override
                        public void run() {
                            synchronized (activity) {
                                // Looper.prepare() lets toast.show() be called from this worker
                                // thread. It is called once per thread, and each showResultMsg()
                                // call starts a new thread.
                                Looper.prepare();
                                // Re-shows the toast once a second while isInitialRecognizer stays
                                // true, so the result text keeps refreshing. If the flag is
                                // already false the loop body never runs and the thread goes
                                // straight to Looper.loop().
                                while (activity.isInitialRecognizer) {
                                    // setText is posted to the UI thread, so the text may update
                                    // after the show() below. That show() can briefly display the
                                    // previous result.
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
                    }.start();
                } catch (OutOfMemoryError | Exception e) {}
            }
        });
    }

    /**
     * Toggles the drawer on the start edge: it opens the drawer if closed and closes it if open.
     */
    private void drawerMenu() {
        new AppAnalytics().sendCurrentAction(activity, context, "Tasmee.Deep", "Btn 'Fahres'");
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    //-----Navigate Fragment
    private void initialNavigateFragment() {
        getSupportFragmentManager();
        // Uses the platform FragmentManager, matching the android.app.FragmentTransaction import.
        // The support manager fetched just above is not used.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        indexFragment = new IndexFragment();
        // The fragment is given this mode's id and this activity as its listener, which is how
        // page picks come back to onStopTrackingNavigatePage.
        indexFragment.setActivity(activity.activityMoedId, this);
        ft.add(R.id.mainLayoutIndexFragment, indexFragment);
        ft.commit();
    }

    private void updateNavigateFragmentIndex(int pageIndex, int surahIndex, int juzaaIndex) {
        // The fragment may not be created yet, in which case the update is skipped.
        if (indexFragment != null) {
            indexFragment.updateIndex(pageIndex, surahIndex, juzaaIndex);
        }
    }

    @Override
    public void onStopTrackingNavigatePage(int pageIndex, int surahIndex, int juzaaIndex) {
        Log.e("###DEEP", "--onStopTrackingNavigatePage >> pageIndex: " + pageIndex
                + " surahIndex: " + surahIndex + " juzaaIndex: " + juzaaIndex);

        // Closes the drawer on every pick, even one that is ignored just below.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }

        // Picking the same page and surah again is ignored, so the ayah, token and auto ranges
        // below are only reset when the selection really changes. A change of juzaa alone with the
        // same page and surah is ignored as well.
        if(activity.cPageIndex == pageIndex && activity.cSurahIndex == surahIndex)
            return;


        activity.cPageIndex = pageIndex;
        activity.cSurahIndex = surahIndex;
        activity.cJuzaaIndex = juzaaIndex;
        // Ranges from the previous page are zeroed before the page is persisted and reloaded, so
        // stale ayah or token bounds never carry over to the new page.
        activity.cAyahFromIndex = 0;
        activity.cAyahToIndex = 0;
        activity.cTokenFromIndex = 0;
        activity.cTokenToIndex = 0;
        activity.autoSurahIndex = 0;
        activity.autoAyahFromIndex = 0;
        activity.autoAyahToIndex = 0;
        updateSharedPreferencesIOSurah(pageIndex, surahIndex, juzaaIndex);
        // changePage runs last, after every index field and the preferences are updated, so it
        // reads the new page state.
        changePage(activity.cPageIndex);
    }
}
