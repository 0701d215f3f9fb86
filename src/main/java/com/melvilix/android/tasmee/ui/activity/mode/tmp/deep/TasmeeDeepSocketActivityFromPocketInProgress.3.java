package com.melvilix.android.tasmee.ui.activity.mode.tmp.deep;
import android.content.Context;
import android.content.res.Resources;
import android.hardware.SensorEventListener;
import android.os.AsyncTask;
import android.os.Build;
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
import androidx.drawerlayout.widget.DrawerLayout;
import com.android.eqra.fobeid.io.tmp.SharedPreferencesIO;
import com.android.eqra.fobeid.recognition.audio.MP3Player;
import com.android.eqra.fobeid.recognition.deep.socket.Recognizer;
import com.android.eqra.fobeid.ui.alert.PostAskAlert;
import com.android.eqra.fobeid.ui.alert.RegisterAskAlert;
import com.android.eqra.fobeid.ui.alert.ShareAskAlert;
import com.android.eqra.fobeid.ui.alert.UpgradeAskAlert;
import com.android.eqra.fobeid.ui.fragment.IndexFragment;
import com.android.eqra.fobeid.ui.touch.TouchScreenFilter;
import com.android.eqra.fobeid.ui.touch.TouchTokenFilter;
import com.android.eqra.fobeid.utility.AppAnalytics;
import com.melvilix.android.tasmee.R;

public class TasmeeDeepSocketActivityFromPocketInProgress extends AppCompatActivity
        implements IndexFragment.OnStopTrackingNavigatePage,
        TouchScreenFilter.TouchScreenFilterListener,
        TouchTokenFilter.OnStopTrackingVersesTouch,
        MP3Player.MP3PlayerListener,
        SensorEventListener,
        RegisterAskAlert.RegisterAskAlertListener,
        UpgradeAskAlert.UpgradeAskAlertListener,
        ShareAskAlert.ShareAskAlertListener,
        PostAskAlert.PostAskAlertListener,
        Recognizer.RecognizerListener {
    private DrawerLayout drawerLayout;
    private RelativeLayout mainLayoutQuranPage;
    private LinearLayoutCompat menuLayout;
    private AppCompatImageView menuBtn;
    private AppCompatTextView pageLabelTasmeeNav;
    private AppCompatTextView juzaaLabelTasmeeNav;
    private AppCompatTextView surahLableTasmeeNav;
    private AppCompatImageView playBtn;
    private AppCompatImageView stopBtn;
    private AppCompatImageView resumeBtn;
    private AppCompatImageButton bookmarkBtn;
    private AppCompatImageView helpBtn;
    private TasmeeDeepSocketActivityFromPocketInProgress activity;
    /**
     * These are static, so they outlive a single instance and hold the most recently set context
     * and resources.
     */
    private static Context context;
    private static Resources resources;
    private IndexFragment indexFragment;
    private String totalFinalResult;
    private QuranPageThread quranPageThread;
    private boolean isLoadingPage;
    private PostAskAlert postAskAlert;
    private boolean isRecognizing;
    private boolean isPauseRecognizing;
    private boolean isMp3Plying;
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
    private boolean isMp3Pause;
    private int latestResultIndex;
    private MP3Player mPlayer;
    private boolean isInitialRecognizer;
    private boolean isForceStop;
    /**
     * Mode id used as the key for bookmarks, stored indices and the index fragment.
     */
    private int activityMoedId = 17;

    /**
     * Error counter for the recognizer. It is reset to 0 each time a new session starts from the
     * play button.
     */
    int _errRecognizer = 0;

    private void setActions() {
        bookmarkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Bookmarking needs a page, juz and surah that are all non-zero, so 0 acts as
                // "nothing selected". Tapping again on the already bookmarked page clears it by
                // writing 0 to all three values. Every value is keyed by activityMoedId, so each
                // mode keeps its own bookmark.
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
                        new AppAnalytics().sendCurrentAction(activity, context,
                                "Tasmee.Pocket",
                                "Btn 'Bookmark'",
                                "page: " + activity.cPageIndex + " surah: " + activity.cSurahIndex);
                    }
                }
            }
        });

        menuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isRunningService()) drawerMenu();
            }
        });

        menuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isRunningService()) drawerMenu();
            }
        });

        pageLabelTasmeeNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isRunningService()) drawerMenu();
            }
        });

        juzaaLabelTasmeeNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isRunningService()) drawerMenu();
            }
        });

        surahLableTasmeeNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isRunningService()) drawerMenu();
            }
        });

        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("@playBtn", "setOnClickListener");
                Log.e("@setOnClickListener", "Play & stop  isForceStop: " + isForceStop + "   isRecognizing: " + isRecognizing + "  isMp3Plying: " + isMp3Plying + "  isPauseRecognizing: " + isPauseRecognizing);
                // When nothing is running, state is reset and forceStop() runs first. This clears
                // any leftover session before startDownloadHMM() begins a new one. When something
                // is running, the cloud result is saved before forceStop(), so the result is read
                // before the session ends.
                if (!isRunningService()) {
                    activity.isForceStop = false;
                    activity._errRecognizer = 0;
                    forceStop();
                    startDownloadHMM();
                } else {
                    playBtn.setEnabled(false);
                    playBtn.setClickable(false);
                    saveCloudResult();
                    forceStop();
                    // The play button is re-enabled 3000 ms after a stop, so a second tap during
                    // that window cannot restart recognition while the stop is still settling.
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
                Log.e("@stopBtn", "setOnClickListener");
                playBtn.setEnabled(false);
                playBtn.setClickable(false);
                forceStop();
                playBtn.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playBtn.setEnabled(true);
                        playBtn.setClickable(true);
                    }
                }, 3000);
                // The share prompt appears only after more than three results, and only when the
                // user has not opted out.
                if (activity.latestResultIndex > 3) {
                    if (!new SharedPreferencesIO(context).isDoNotShowPostFacebook()) {
                        postAskAlert.show(activity, resources, resources.getString(R.string.share_with_friends), true);
                    }
                }
            }
        });

        resumeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button toggles state with the following precedence: pause a playing MP3,
                // resume a paused MP3, resume a paused recognition, and otherwise pause
                // recognition. Pausing the MP3 also calls pauseService().
                if (activity.mPlayer != null && activity.isMp3Plying && !activity.isMp3Pause) {
                    activity.mPlayer.pause();
                    resumeBtnSetIcon(false);
                    pauseService();
                } else if (activity.mPlayer != null && activity.isMp3Pause) {
                    activity.mPlayer.resume();
                    resumeBtnSetIcon(true);
                } else if (activity.isPauseRecognizing) {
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
            public void onClick(View v) {
                Log.e("@", "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF");
                forceRedToken();
            }
        });
    }

    /**
     * Counts as running while a page loads, recognition runs or is paused, or the MP3 plays.
     * Navigation taps are ignored during any of these.
     */
    public boolean isRunningService() {
        return activity.isLoadingPage || activity.isRecognizing || activity.isMp3Plying || activity.isPauseRecognizing;
    }

    /**
     * The toast is posted to the main layout, so callers on any thread end up showing it on the UI
     * thread. isLongDuration picks Toast.LENGTH_LONG; otherwise Toast.LENGTH_SHORT is used.
     */
    public void showMsg(final String msg, final boolean isLongDuration) {
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                int duration;
                if (isLongDuration) duration = Toast.LENGTH_LONG;
                else duration = Toast.LENGTH_SHORT;
                Toast toast = Toast.makeText(context, msg, duration);
                toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                // Restyling the toast relies on its default view being a LinearLayout whose first
                // child is a TextView. Any failure of the cast, including OutOfMemoryError, is
                // swallowed so the toast still shows unstyled.
                try {
                    TextView view = (TextView) ((LinearLayout) toast.getView()).getChildAt(0);
                    view.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.xlarge_font_size));
                } catch (OutOfMemoryError oom) {
                } catch (Exception e) {
                }
                toast.show();
            }
        });
    }

    public void showRedMsg(final String msg) {
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                // This uses the same restyling as showMsg, and also turns the text red. A failure
                // here still leaves a default short toast.
                try {
                    TextView view = (TextView) ((LinearLayout) toast.getView()).getChildAt(0);
                    view.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.xlarge_font_size));
                    view.setTextColor(resources.getColor(R.color.red));
                } catch (OutOfMemoryError oom) {
                } catch (Exception e) {
                }
                toast.show();
            }
        });
    }

    public void showResultMsg() {
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                // The same Toast instance is reused by the refresh loop below, which is why it is
                // final.
                final Toast toast = Toast.makeText(context, activity.totalFinalResult, Toast.LENGTH_SHORT);
                // Result toasts show at the top centre, unlike the centred status messages.
                toast.setGravity(Gravity.CENTER | Gravity.TOP, 0, 0);
                try {
                    LinearLayout layout = (LinearLayout) toast.getView();
                    TextView view = (TextView) layout.getChildAt(0);
                    view.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.xlarge_font_size));
                    view.setTextColor(resources.getColor(R.color.black));
                    toast.getView().setBackgroundColor(resources.getColor(R.color.transparent));

                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            // The loop holds the activity's monitor for its whole life, so any
                            // other code that synchronizes on the activity waits until
                            // isInitialRecognizer turns false. The toast text is refreshed from
                            // totalFinalResult about once a second, and that update is posted back
                            // to the UI thread.
                            synchronized (activity) {
                                // A Looper is prepared on this worker thread before toast.show()
                                // is called from it.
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
                    thread.start();
                } catch (OutOfMemoryError oom) {
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Opens or closes the start drawer, whichever is the opposite of its current state. Every tap
     * is reported to analytics, including taps that close the drawer.
     */
    private void drawerMenu() {
        new AppAnalytics().sendCurrentAction(activity, context, "Tasmee.Pocket", "Btn 'Fahres'");
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            drawerLayout.openDrawer(Gravity.START);
        }
    }

    /***************** Navigate Fragment *****************/

    private void initialNavigateFragment() {
        getSupportFragmentManager();
        android.app.FragmentManager fragmentManager = getFragmentManager();
        android.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        indexFragment = new IndexFragment();
        // activityMoedId tells the fragment which mode's stored indices it belongs to.
        indexFragment.setActivity(activity.activityMoedId, this);
        fragmentTransaction.add(R.id.mainLayoutIndexFragment, indexFragment);

        fragmentTransaction.commit();
    }

    private void updateNavigateFragmentIndex(int pageIndex, int surahIndex, int juzaaIndex) {
        // Updates made before initialNavigateFragment() has run are dropped.
        if (indexFragment != null) {
            indexFragment.updateIndex(pageIndex, surahIndex, juzaaIndex);
        }
    }

    @Override
    public void onStopTrackingNavigatePage(int pageIndex, int surahIndex, int juzaaIndex) {
        Log.e("###POCKET", "--onStopTrackingNavigatePage >> pageIndex: " + pageIndex + " surahIndex: " + surahIndex + " juzaaIndex: " + juzaaIndex);
        // The drawer is closed whether or not the page changes.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        }
        // The session state is reset only when the page or surah actually changes, so picking the
        // current page again keeps the ayah and token ranges. A change clears the ranges and the
        // auto indices to 0 before saving and loading the page.
        if (!(activity.cPageIndex == pageIndex && activity.cSurahIndex == surahIndex)) {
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

            updateSharedPreferencesIOSurah(pageIndex, surahIndex, juzaaIndex);

            changePage(activity.cPageIndex);
        }
    }

    /***************** QuranPageThread *****************/
    private void changePage(int pageIndex) {
        Log.e("###POCKET", "-changePage pageIndex:" + pageIndex);
        // Any page load still in flight is cancelled first, so a slower earlier load cannot
        // overwrite the page that was just chosen.
        if (quranPageThread != null) {
            quranPageThread.cancel(true);
        }
        Integer.parseInt(getResources().getString(R.string.default_server_port));
        init_speechkit();
        quranPageThread = new QuranPageThread(context);
        // On Honeycomb and later, the load runs on the thread-pool executor, so it does not queue
        // behind other AsyncTasks on the serial executor. The page index is passed as a string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            quranPageThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "" + pageIndex);
        } else {
            quranPageThread.execute("" + pageIndex);
        }
    }

}
