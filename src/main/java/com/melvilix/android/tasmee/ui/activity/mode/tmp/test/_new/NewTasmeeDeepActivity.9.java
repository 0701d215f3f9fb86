package com.melvilix.android.tasmee.ui.activity.mode.tmp.test._new;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import com.android.eqra.fobeid.io.bean.TokenBean;
import com.android.eqra.fobeid.io.bean.TokenImageView;
import com.android.eqra.fobeid.io.bean.TokenResultDiffBean;
import com.android.eqra.fobeid.io.bean.UserBean;
import com.android.eqra.fobeid.io.tmp.SharedPreferencesIO;
import com.android.eqra.fobeid.io.tmp.TempDataBase;
import com.android.eqra.fobeid.recognition.audio.MP3Player;
import com.android.eqra.fobeid.recognition.pocket.socket.Recognizer;
import com.android.eqra.fobeid.recognition.pocket.util.RecognizerTypes;
import com.android.eqra.fobeid.recognition.pocket.util.URLBean;
import com.android.eqra.fobeid.ui.alert.PostAskAlert;
import com.android.eqra.fobeid.ui.alert.RegisterAskAlert;
import com.android.eqra.fobeid.ui.alert.ShareAskAlert;
import com.android.eqra.fobeid.ui.alert.UpgradeAskAlert;
import com.android.eqra.fobeid.ui.alert.WaitingDialog;
import com.android.eqra.fobeid.ui.fragment.IndexFragment;
import com.android.eqra.fobeid.ui.image.io.LoadingBackground;
import com.android.eqra.fobeid.ui.image.io.LoadingQuranText;
import com.android.eqra.fobeid.ui.image.io.LoadingTokens;
import com.android.eqra.fobeid.ui.image.tokens.ColorizeVerses;
import com.android.eqra.fobeid.ui.image.tokens.PrepareMosami3Popup;
import com.android.eqra.fobeid.ui.touch.TouchScreenFilter;
import com.android.eqra.fobeid.ui.touch.TouchTokenFilter;
import com.android.eqra.fobeid.utility.AppAnalytics;
import com.melvilix.android.tasmee.R;
import java.util.ArrayList;

public class NewTasmeeDeepActivity extends AppCompatActivity implements
        IndexFragment.OnStopTrackingNavigatePage, TouchScreenFilter.TouchScreenFilterListener,
        TouchTokenFilter.OnStopTrackingVersesTouch, MP3Player.MP3PlayerListener,
        SensorEventListener, RegisterAskAlert.RegisterAskAlertListener, UpgradeAskAlert.UpgradeAskAlertListener,
        ShareAskAlert.ShareAskAlertListener, PostAskAlert.PostAskAlertListener, Recognizer.RecognizerListener {

    static String cResult = "";
    private boolean isSensor;
    private NewTasmeeDeepActivity activity;
    private TokenResultDiffBean verses;
    private int activityMoedId = 14;
    private AppCompatImageView playBtn;
    private RecognizerTypes recognizerTypes;
    private Recognizer currentRecognizerObj;
    private long tmpTimeToSkipResult;
    private long oldTime;
    private String reciterId;
    private boolean isReciterVoice;
    private boolean isInitialRecognizer;
    private TouchTokenFilter touchTokenFilter;
    private WaitingDialog wDialog;
    private int pocketErrorCount;
    private int totalFinalResultCount;
    private String totalFinalResult;
    private boolean isRecognizing;
    private boolean isPrepareMp3Plying;
    private boolean isMp3Plying;
    private boolean isPauseRecognizing;
    private boolean isForceStop;
    private RelativeLayout mainLayoutQuranPage;
    private boolean timeOutNotRespondingRunning;
    private CountDownTimer timeOutNotResponding;
    private int cSurahIndex;
    private int cAyahFromIndex;
    private int cAyahToIndex;
    private int cPageIndex;
    private boolean isLoadingPage;
    private int latestAcceptedAyahFromIndex;
    private int currentAyahIndex;
    private int countFailLatestResultIndex;
    private int shakeAllowCount = 1;
    private static Context context;
    private static Resources resources;
    private UserBean userBean = new UserBean();

    private ArrayList<TokenImageView> tokenImageViews;

    private void startupRecognizer() {
        // Restarts always resume from the last accepted ayah, so any progress kept there survives
        // a force stop or restart.
        activity.cAyahFromIndex = latestAcceptedAyahFromIndex;

        resetDiffVariables();

        Log.e("@startupRecognizer", "#surahIndex: " + cSurahIndex + " #ayahFromIndex: " + cAyahFromIndex
                + " #pageIndex: " + cPageIndex + "  verses:  " + verses);
        // The recognizer cannot start without a surah, a non-zero end ayah and loaded verses; in
        // that case a message is shown and nothing else runs.
        if (activity.cSurahIndex == 0 || (activity.cAyahToIndex == 0 && activity.cAyahToIndex == 0) || activity.verses == null) {
            showMsg(resources.getString(R.string.select_ayat_first), true);
            return;
        }

        String email = activity.userBean.getEmail();
        String userKey = activity.userBean.getUserKey();
        // The API key argument is passed as null here; only the user's email and key identify the
        // session.
        startService(null, email, userKey, activity.cSurahIndex, activity.cAyahFromIndex, activity.cAyahToIndex, activity.cPageIndex);

    }

    private void forceStop() {
        Log.e("@", "---forceStop");
        try {
            activity.isForceStop = true;
            activity.isSensor = false;
            stopService();
            cancelService();
            resetDiffVariables();

            stopBtnVisibility(true);
            resumeBtnVisibility(true);

            // Touch tracking on tokens is turned back on so the user can pick a new start point
            // after a stop.
            touchTokenFilter.trackingTokens(activity, context, activity.tokenImageViews, true);

            if (activity.mPlayer != null)
                activity.mPlayer.stop();

        } catch (OutOfMemoryError | Exception e) {
        }
    }

    private void resumeService() {
        Log.e("@", "try resumeService :: " + isForceStop + " " + isMp3Plying + " " + isPauseRecognizing);

        // Resuming is allowed only after a pause, and never while an MP3 is playing or after a
        // force stop, so playback and listening don't overlap.
        if (!activity.isForceStop && !activity.isMp3Plying && activity.isPauseRecognizing) {
            if (activity.currentRecognizerObj != null)
                activity.currentRecognizerObj.resume();
        }

    }

    private void stopService() {
        if (activity.currentRecognizerObj != null)
            activity.currentRecognizerObj.stopRecognizer();
    }

    private void pauseService() {
        if (activity.currentRecognizerObj != null)
            activity.currentRecognizerObj.pause();
    }

    private void cancelService() {

    }

    private void startService(final String apikey, final String email, final String userKey, final int surahIndex, final int ayahFromIndex, final int ayahToIndex, final int pageIndex) {
        cResult = "";
        // Colouring and recognizer setup run off the UI thread; fields of the activity are written
        // from this thread without synchronisation.
        new Thread() {
            @Override
            public void run() {
                activity.currentAyahIndex = ayahFromIndex;
                Log.e("###RECITATION", "starService ?? surahIndex: " + surahIndex + " ayahFromIndex: " + ayahFromIndex + " ayahToIndex: " + ayahToIndex + " pageIndex: " + pageIndex + " reciterId: " + reciterId);
                // When the start ayah is past the selected start, the ayahs before it are
                // lightened first, one index lower, so the earlier part of the range is marked
                // before the whole range is reset.
                if (activity.cAyahFromIndex <= (ayahFromIndex - 1)) {
                    ColorizeVerses cv = new ColorizeVerses();
                    cv.verseAlphaLight(activity.cSurahIndex, (ayahFromIndex - 1), (ayahToIndex - 1), activity.tokenImageViews);
                }
                ColorizeVerses cv = new ColorizeVerses();
                cv.verseAlphaLight(activity.cSurahIndex, activity.cAyahFromIndex, activity.cAyahToIndex, activity.tokenImageViews);
                URLBean urlBean = new URLBean(context, apikey, email, userKey, surahIndex, ayahFromIndex,
                        ayahToIndex, pageIndex, null, null, null,
                        0, 0, "deep", false);
                new Recognizer(activity).startRecognizer(urlBean, activity.recognizerTypes);
            }
        }.start();
    }

    private void onInitialRecognizer(boolean initialRecognizer) {
        activity.isInitialRecognizer = initialRecognizer;
        Log.e("@onInitialRecognizer", "---" + initialRecognizer);

        if (initialRecognizer) {
            if (activity.wDialog != null) {
                activity.wDialog.hide();
            }

            startupRecognizer();
            showBarDownTwo();

            resumeBtnSetIcon(true);
        }
    }

    private void StartRecognizer() {
        Log.e("@onStartRecognizer", "---");
        activity.isRecognizing = true;
        activity.isPrepareMp3Plying = false;
        activity.isMp3Plying = false;
        activity.isPauseRecognizing = false;
        activity.isForceStop = false;
        activity.oldTime = System.currentTimeMillis();
        activity.tmpTimeToSkipResult = System.currentTimeMillis();

        BeginningOfSpeech();
        showMsg(resources.getString(R.string.start_recognizer), false);

        touchTokenFilter.setTracking(false);
        PrepareMosami3Popup pm3p = new PrepareMosami3Popup();
        pm3p.resetColorVerses(activity, cSurahIndex, cAyahFromIndex, cAyahToIndex, tokenImageViews);
    }

    private void BeginningOfSpeech() {
        Log.e("@T", "-- BeginningOfSpeech..: ");
        timeOutNotRespondingStart();
        StartHintAlphaTokens();
    }

    private void EndOfSpeech() {
        Log.e("@T", "-- EndOfSpeech..: ");
        timeOutNotRespondingKill();
        CancelHintAlphaTokens();
    }

    private void PauseRecognizer() {
        Log.e("@", "onPauseRecognizer..: " + countFailLatestResultIndex);
        if (activity.wDialog != null) {
            activity.wDialog.hide();
        }

        EndOfSpeech();

        lightBulbBtnVisibility(false);

        // The bulb and speech timers are cleared even on a force stop; only the pause flag and
        // timestamp are skipped.
        if (activity.isForceStop)
            return;

        activity.isPauseRecognizing = true;
        activity.oldTime = System.currentTimeMillis();

        if (activity.isReciterVoice) {
            // The hint to listen to the reciter appears only when the failure count equals the
            // allowed count exactly, so it shows once instead of on every later pause.
            if (countFailLatestResultIndex == shakeAllowCount) {
                showMsg(resources.getString(R.string.listen_reciter), false);
            }
        }
    }

    private void ResumeRecognizer() {
        Log.e("@", "onResumeRecognizer..: ");

        activity.tmpTimeToSkipResult = System.currentTimeMillis();
        BeginningOfSpeech();
        // Any sensor trigger left over from the pause is cleared when listening starts again.
        activity.isSensor = false;

        if (activity.isForceStop)
            return;

        activity.isPauseRecognizing = false;
        activity.oldTime = System.currentTimeMillis();
    }

    private void StopRecognizer() {
        Log.e("@onStopRecognizer", "---");
        if (activity.wDialog != null)
            activity.wDialog.hide();

        EndOfSpeech();

        showBarDownOne();

        lightBulbBtnVisibility(false);

        activity.isRecognizing = false;
        activity.isPrepareMp3Plying = false;
        activity.isMp3Plying = false;
        activity.isPauseRecognizing = false;

        // Enable Tokens
        touchTokenFilter.setTracking(true);
    }

    private void ErrorRecognizer(String error) {
        Log.e("@onErrorRecognizer", "---" + error);

        EndOfSpeech();

        showBarDownOne();

        lightBulbBtnVisibility(false);

        // Enable Tokens
        touchTokenFilter.setTracking(true);

        // Errors before the recognizer has been initialised only restore the UI; the full reset
        // and the error message happen just once, after initialisation.
        if (!isInitialRecognizer) {
            return;
        }

        activity.isInitialRecognizer = false;
        activity.isRecognizing = false;
        activity.isPrepareMp3Plying = false;
        activity.isMp3Plying = false;
        activity.isPauseRecognizing = false;
        forceStop();

        showMsg(error, true);
    }

    private void TimeoutRecognizer() {
        Log.e("@onTimeoutRecognizer", "---");
        EndOfSpeech();

        playBtn.setEnabled(true);

        // Enable Tokens
        touchTokenFilter.setTracking(true);

        // A timeout that arrives when nothing is recognising only restores the UI, so a late timer
        // can't show "TIME OUT" twice.
        if (!isRecognizing) {
            return;
        }

        activity.isRecognizing = false;
        activity.isPrepareMp3Plying = false;
        activity.isMp3Plying = false;
        activity.isPauseRecognizing = false;
        forceStop();

        showMsg("TIME OUT", true);
    }

    private void PartialRecognizer(String text) {
        Log.e("@onPartialResult", "--------------------" + text);

        if (text == null || text.trim().equals("")) {
            // Empty or blank partial results are counted; any non-empty result resets the count to
            // zero.
            pocketErrorCount++;

            // Too many empty results in a row: stop and download the recognition model again
            if (pocketErrorCount > 3 && isRunningService()) {
                pocketErrorCount = 0;
                activity.isForceStop = false;
                forceStop();
                startDownloadHMM();
            }
        } else {
            pocketErrorCount = 0;
        }

        // Partial results heard while paused or after a force stop are dropped and don't touch the
        // running transcript.
        if (activity.isPauseRecognizing || activity.isForceStop)
            return;

        activity.totalFinalResultCount++;
        // Once more than ten results have arrived the transcript is cleared before each new
        // append, so it keeps only the latest result from then on; the counter is never reset
        // here.
        if (activity.totalFinalResultCount > 10) {
            activity.totalFinalResult = "";
        }
        activity.totalFinalResult += text + "\n";

        fixPartialResult(text);
    }

    private void FinalRecognizer(String text) {
        Log.e("@onFinalResult", "---" + text);

        EndOfSpeech();

        // Enable Tokens
        touchTokenFilter.setTracking(true);

        showBarDownOne();
    }

    private void VoiceRecognizer(byte[] value) {

    }

    private void timeOutNotRespondingKill() {
        if (activity.timeOutNotResponding != null) {
            activity.timeOutNotResponding.cancel();
        }

        activity.timeOutNotRespondingRunning = false;
    }

    /**
     * This calls the timer's finish handler directly without cancelling it, so the timer can still
     * fire on its own afterwards.
     */
    private void timeOutNotRespondingFinish() {
        if (activity.timeOutNotResponding != null) {
            activity.timeOutNotResponding.onFinish();
        }
        activity.timeOutNotRespondingRunning = false;
    }

    private void timeOutNotRespondingStart() {
        // The timer is built on the UI thread through a post, since CountDownTimer needs a looper
        // and this may be called from the recognizer thread.
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                // Any earlier timer is cancelled first so only one countdown runs at a time.
                timeOutNotRespondingKill();

                activity.timeOutNotRespondingRunning = true;
                activity.isSensor = false;
                // The timer runs 25 seconds with a tick each second, which gives 25 ticks before
                // the finish handler marks the token red.
                activity.timeOutNotResponding = new CountDownTimer(25000, 1000) {
                    int count = 0;

                    public void onTick(long millisUntilFinished) {
                        activity.timeOutNotRespondingRunning = true;
                        count++;
                        // Each tick ends the speech timers as soon as recognition is stopped,
                        // paused or forced off, so an idle session never reaches the red-token
                        // timeout.
                        if (activity.isForceStop || !activity.isRecognizing || activity.isPauseRecognizing) {
                            EndOfSpeech();
                        }
                    }

                    public void onFinish() {
                        activity.timeOutNotRespondingRunning = false;
                        Log.e("@timeOutNotResponding", "----onFinish");
                        forceRedToken();
                    }
                };

                timeOutNotResponding.start();
            }
        });
    }

    public void sleeping(long millis) {
        try {
            Thread.sleep(millis);
        } catch (Exception e) {

        }
    }

    @Override
    public void onMp3CurrentPosition(final int currentPosition) {

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Loads one page's background, tokens and text in the background, then draws it on the UI
     * thread behind a progress dialog.
     */
    private class QuranPageThread extends AsyncTask<String, Void, String> {

        private final Context mContext;
        private ProgressDialog pDialog;

        public QuranPageThread(Context context) {
            mContext = context;
        }

        @Override
        public void onPreExecute() {
            Log.e("###DEEP", "-- onPreExecute QuranPageThread");

            pDialog = new ProgressDialog(activity, R.style.progress_dialog_lang_style);
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.setIndeterminateDrawable(ContextCompat.getDrawable(context, R.drawable.progress_dialog_lang_drawable));
            pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Showing the dialog can fail if the window token is gone; the task is then cancelled
            // rather than crashing.
            try {
                if (!activity.isFinishing()) {
                    pDialog.show();
                }
            } catch (WindowManager.BadTokenException e) {
                this.cancel(true);
            } catch (Exception e) {
                this.cancel(true);
            }

            activity.isLoadingPage = true;
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... v_pageIndex) {
            Log.e("###DEEP", "-- doInBackground QuranPageThreadPageIndex: " + v_pageIndex[0]);
            Log.e("###DEEP", "-- doInBackground QuranPageThread Download Quran Page and Tokens Imgs");

            // The page index arrives as the first string argument; a value that isn't a number
            // throws here.
            int pageIndex = Integer.parseInt(v_pageIndex[0] + "");

            AssetManager assetManager = mContext.getAssets();

            Bitmap background = new LoadingBackground().setTempBackground(mContext, assetManager, pageIndex);
            ArrayList<TokenBean> tokenbeans = new LoadingTokens().setTmpTokens(mContext, assetManager, pageIndex);

            try {
                new LoadingQuranText().loading(context ,pageIndex);
            } catch (Exception e) {

            }

            // The current page index changes only when both the background and at least one token
            // loaded; otherwise the old page index stays.
            if (background != null && tokenbeans != null && tokenbeans.size() > 0) {
                activity.cPageIndex = pageIndex;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("###DEEP", "-- onPostExecute QuranPageThread");
            Log.e("###DEEP", "-- onPostExecute QuranPageThread Update Quran Page and Tokens UI");
            // The UI reads the page from the shared temp store, not from the values loaded in the
            // background.
            ArrayList<TokenBean> tokenbeans = TempDataBase.getTokenBeans();
            Bitmap background = TempDataBase.getBackground();

            // When no tokens were stored the activity falls back to the first page instead of
            // drawing an empty one.
            if (tokenbeans == null || tokenbeans.size() == 0) {
                goToFirstPage();
            } else {
                showPage(activity.cPageIndex, tokenbeans, background);
            }

            // The dialog is dismissed only while the activity is alive, to avoid a leaked window.
            if (mContext != null && pDialog != null && pDialog.isShowing() && !isFinishing()) {
                pDialog.dismiss();
            }
        }

        @Override
        protected void onCancelled() {
            if (mContext != null && pDialog != null && pDialog.isShowing() && !isFinishing()) {
                pDialog.dismiss();
            }

            super.onCancelled();
        }
    }

    private void showIsLikeModeAlert() {
        if (activity == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false);
        builder.setMessage(resources.getString(R.string.is_like_this_mode));
        builder.setPositiveButton(resources.getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferencesIO sharedPreferencesIO = new SharedPreferencesIO(context);
                // Both answers store true with this mode id; only the analytics label tells Yes
                // and No apart, so the question isn't asked again either way.
                sharedPreferencesIO.setLikeThisMode(true, activityMoedId);

                // Send the current action event to analytics
                AppAnalytics appAnalytics = new AppAnalytics();
                appAnalytics.sendCurrentAction(activity, context, "Tasmee.Deep", "Alert 'Like Tasmee Deep Mode'", "Yes");

                dialog.dismiss();
            }
        });
        builder.setNegativeButton(resources.getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferencesIO sharedPreferencesIO = new SharedPreferencesIO(context);
                sharedPreferencesIO.setLikeThisMode(true, activityMoedId);

                // Send the current action event to analytics
                AppAnalytics appAnalytics = new AppAnalytics();
                appAnalytics.sendCurrentAction(activity, context, "Tasmee.Deep", "Alert 'Like Tasmee Deep Mode'", "No");

                dialog.dismiss();
            }
        });

        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The dialog is built and shown on the UI thread, and a stale window token is
                    // ignored, since the activity may be closing.
                    final AlertDialog dialog = builder.create();
                    if (dialog != null && !dialog.isShowing() && !activity.isFinishing()) {
                        try {
                            dialog.show();
                        } catch (WindowManager.BadTokenException e) {

                        }
                    }
                }
            });
        }
    }

    void saveCloudResult() {

    }
}
