package com.melvilix.android.tasmee.ui.activity.mode.tmp.deep;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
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
import com.android.eqra.fobeid.io.tmp.TempDataBase;
import com.android.eqra.fobeid.recognition.audio.MP3Player;
import com.android.eqra.fobeid.recognition.deep.socket.Recognizer;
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
import com.melvilix.android.tasmee.R;

import java.util.ArrayList;

public class TasmeeDeepSocketActivityFromPocketInProgress extends AppCompatActivity implements
                IndexFragment.OnStopTrackingNavigatePage,
                TouchScreenFilter.TouchScreenFilterListener,
                TouchTokenFilter.OnStopTrackingVersesTouch, MP3Player.MP3PlayerListener,
                SensorEventListener, RegisterAskAlert.RegisterAskAlertListener,
                UpgradeAskAlert.UpgradeAskAlertListener, ShareAskAlert.ShareAskAlertListener,
                PostAskAlert.PostAskAlertListener, Recognizer.RecognizerListener {

    private static Context context;
    private static Resources resources;
    private UserBean userBean = new UserBean();
    private TasmeeDeepSocketActivityFromPocketInProgress activity;
    private RelativeLayout mainLayoutQuranPage;
    private WaitingDialog wDialog;
    private TouchTokenFilter touchTokenFilter;

    private int cSurahIndex;
    private int cAyahFromIndex;
    private int cAyahToIndex;
    private int cPageIndex;
    private TokenResultDiffBean verses;
    private ArrayList<TokenImageView> tokenImageViews;
    private long oldTime;

    private CountDownTimer timeOutNotResponding;
    private boolean timeOutNotRespondingRunning;

    private int latestAcceptedAyahFromIndex;
    private boolean isInitialRecognizer;
    private boolean isRecognizing;
    private boolean isPrepareMp3Plying;
    private boolean isMp3Plying;
    private boolean isPauseRecognizing;
    private boolean isForceStop;
    private boolean isReciterVoice;
    private boolean isSensor;
    private boolean isLoadingPage;
    private String totalFinalResult;
    private int totalFinalResultCount;
    private int pocketErrorCount;
    private Recognizer currentRecognizerObj;
    private int firstResult;
    private long tmpTimeToSkipResult;
    private int currentAyahIndex;
    private String reciterId;

    private int shakeAllowCount = 1;
    private int countFailLatestResultIndex;


    static String cResult = "";

    private AppCompatImageView playBtn;

    private void startupRecognizer() {
        // Restarting always begins from the last accepted ayah, so a restart after a stop or error
        // resumes where recitation was last accepted rather than at the original selection.
        activity.cAyahFromIndex = latestAcceptedAyahFromIndex;
        resetDiffVariables();
        Log.e("@startupRecognizer", "#surahIndex: " + cSurahIndex + " #ayahFromIndex: " + cAyahFromIndex + " #pageIndex: " + cPageIndex + "  verses:  " + verses);

        // Nothing is started until a surah, an end ayah and the verse tokens exist. The user is
        // told to select ayat first instead.
        if (activity.cSurahIndex == 0 || activity.cAyahToIndex == 0 || activity.cAyahToIndex == 0 || activity.verses == null) {
            showMsg(resources.getString(R.string.select_ayat_first), true);
            return;
        }

        startService(null, activity.userBean.getEmail(), activity.userBean.getUserKey(), activity.cSurahIndex, activity.cAyahFromIndex, activity.cAyahToIndex, activity.cPageIndex);

    }

    private void forceStop() {
        Log.e("@", "---forceStop");
        // Any failure, including OutOfMemoryError, is swallowed. The steps after a failing one are
        // skipped silently.
        try {
            activity.isForceStop = true;
            activity.isSensor = false;

            stopService();
            cancelService();
            resetDiffVariables();

            stopBtnVisibility(true);
            resumeBtnVisibility(true);

            // The final true re-enables touch tracking of the verse tokens once recognition is
            // stopped.
            touchTokenFilter.trackingTokens(activity, context, activity.tokenImageViews, true);
            if (activity.mPlayer != null) {
                activity.mPlayer.stop();
            }
        } catch (OutOfMemoryError | Exception ignored) {
        }
    }

    private void startService(final String bandName, final String email, final String userBeanUserKey, final int surahIndex, final int ayahFromIndex, final int ayahToIndex, final int pageIndex) {
        cResult = "";
        // The colouring and the recognizer start run on a worker thread, so these fields are
        // written off the UI thread while the UI thread may still read them.
        new Thread() {
            public void run() {
                activity.currentAyahIndex = ayahFromIndex;
                Log.e("###RECITATION", "starService ?? surahIndex: " + surahIndex + " ayahFromIndex: " + ayahFromIndex + " ayahToIndex: " + ayahToIndex + " pageIndex: " + pageIndex + " reciterId: " + reciterId);

                // The range before the passed start ayah is dimmed only when the current start
                // index lies at or before it. Both ranges are shifted back by one ayah.
                if (activity.cAyahFromIndex <= (ayahFromIndex - 1)) {
                    new ColorizeVerses().verseAlphaLight(activity.cSurahIndex, (ayahFromIndex - 1), (ayahToIndex - 1), activity.tokenImageViews);
                }
                new ColorizeVerses().verseAlphaLight(activity.cSurahIndex, activity.cAyahFromIndex, activity.cAyahToIndex, activity.tokenImageViews);

                if (currentRecognizerObj != null) {
                    currentRecognizerObj.startRecognizer();
                    currentRecognizerObj.updateSurahInfo(activity.cSurahIndex, activity.cAyahFromIndex, activity.cAyahToIndex);
                }

                // Cleared after the recognizer is started, so a result that arrives during startup
                // can still see the old value.
                activity.firstResult = 0;
            }
        }.start();
    }

    private void stopService() {
        if (activity.currentRecognizerObj != null) {
            activity.currentRecognizerObj.stopRecognizer();
        }
    }

    private void pauseService() {
        if (activity.currentRecognizerObj != null) {
            activity.currentRecognizerObj.pause();
        }
    }

    private void resumeService() {
        Log.e("@", "try resumeService :: " + isForceStop + " " + isMp3Plying + " " + isPauseRecognizing);
        // Resume happens only after an actual pause, and never while the reciter audio plays or
        // after a forced stop.
        if (!activity.isForceStop && !activity.isMp3Plying && activity.isPauseRecognizing) {
            if (activity.currentRecognizerObj != null) {
                activity.currentRecognizerObj.resume();
            }
        }
    }

    private void cancelService() {}

    public boolean isOnline() { return true; }

    @Override
    public void onSensorChanged(SensorEvent event) {}

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {}

    @Override
    public void onMp3CurrentPosition(int i) {}

    void saveCloudResult() {}

    private void onInitialRecognizer(boolean visibility) {
        // False only records the flag. True hides the waiting dialog and starts recognition.
        activity.isInitialRecognizer = visibility;
        Log.e("@onInitialRecognizer", "---" + visibility);

        if (visibility) {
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

        // Both timestamps start at the same moment. tmpTimeToSkipResult is refreshed on resume,
        // while oldTime is refreshed on pause and resume.
        activity.oldTime = System.currentTimeMillis();
        activity.tmpTimeToSkipResult = System.currentTimeMillis();

        BeginningOfSpeech();
        lightBulbBtnVisibility(true);
        showMsg(resources.getString(R.string.start_recognizer), false);
        touchTokenFilter.setTracking(false);
        new PrepareMosami3Popup().resetColorVerses(this.activity, cSurahIndex, cAyahFromIndex, cAyahToIndex, tokenImageViews);
    }

    private void BeginningOfSpeech() {
        timeOutNotRespondingStart();
    }

    public void sleeping(long milSec) {
        try {
            Thread.sleep(milSec);
        } catch (Exception ignored) {}
    }

    private void EndOfSpeech() {
        timeOutNotRespondingKill();
    }

    private void PauseRecognizer() {
        Log.e("@", "onPauseRecognizer..: " + countFailLatestResultIndex);

        if (activity.wDialog != null) {
            activity.wDialog.hide();
        }
        EndOfSpeech();

        lightBulbBtnVisibility(false);
        // A forced stop leaves the pause flag untouched, so resumeService stays blocked.
        if (activity.isForceStop) {
            return;
        }

        activity.isPauseRecognizing = true;
        activity.oldTime = System.currentTimeMillis();
        // The prompt to listen to the reciter shows only when the failure count equals
        // shakeAllowCount, which is 1 by default.
        if (activity.isReciterVoice && isOnline() && countFailLatestResultIndex == shakeAllowCount)
        {
            showMsg(resources.getString(R.string.listen_reciter), false);
        }
    }

    private void ResumeRecognizer() {
        Log.e("@", "onResumeRecognizer..: ");
        activity.tmpTimeToSkipResult = System.currentTimeMillis();
        BeginningOfSpeech();

        lightBulbBtnVisibility(true);
        activity.isSensor = false;
        // The timeout has already restarted above even when force-stopped. The ticks then end it
        // at once.
        if (activity.isForceStop) {
            return;
        }
        activity.isPauseRecognizing = false;
        activity.oldTime = System.currentTimeMillis();
    }

    private void StopRecognizer() {
        Log.e("@onStopRecognizer", "---");
        if (activity.wDialog != null) {
            activity.wDialog.hide();
        }

        EndOfSpeech();

        showBarDownOne();
        lightBulbBtnVisibility(false);

        activity.isRecognizing = false;
        activity.isPrepareMp3Plying = false;
        activity.isMp3Plying = false;
        activity.isPauseRecognizing = false;

        touchTokenFilter.setTracking(true);
    }

    private void ErrorRecognizer(String msg) {
        Log.e("@onErrorRecognizer", "---" + msg);
        EndOfSpeech();

        showBarDownOne();

        lightBulbBtnVisibility(false);
        touchTokenFilter.setTracking(true);

        // Errors before the recognizer is initialised only reset the UI. Only after initialisation
        // do they force a stop and show the message.
        if (!isInitialRecognizer) {
            return;
        }

        activity.isInitialRecognizer = false;
        activity.isRecognizing = false;
        activity.isPrepareMp3Plying = false;
        activity.isMp3Plying = false;
        activity.isPauseRecognizing = false;

        forceStop();
        showMsg(msg, true);
    }

    private void TimeoutRecognizer() {
        Log.e("@onTimeoutRecognizer", "---");
        EndOfSpeech();

        playBtn.setEnabled(true);
        touchTokenFilter.setTracking(true);

        // A timeout when not recognizing only re-enables the controls.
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

    private void VoiceRecognizer(byte[] buf) {
    }

    private void PartialRecognizer(String hypothesis) {
        Log.e("@onPartialResult", "--------------------" + hypothesis);
        if (hypothesis != null && !hypothesis.trim().equals("")) {
            pocketErrorCount = 0;
        } else {
            pocketErrorCount++;
            // A non-empty partial resets the counter. The 7th empty or blank partial in a row,
            // while the service runs, forces a stop and downloads a new HMM.
            if (pocketErrorCount > 6 && isRunningService()) {
                pocketErrorCount = 0;
                // Cleared so forceStop starts from a known state. forceStop sets it back to true.
                activity.isForceStop = false;
                forceStop();
                startDownloadHMM(); //download new HMM
            }
        }

        // Empty partials still count toward the error limit above even while paused or stopped,
        // but they are not accumulated or fixed.
        if (activity.isPauseRecognizing || activity.isForceStop) {
            return;
        }

        activity.totalFinalResultCount++;
        // The counter is never reset here. From the 11th partial on, the buffer is cleared on
        // every call and holds only the latest hypothesis.
        if (activity.totalFinalResultCount > 10) {
            activity.totalFinalResult = "";
        }

        // A null hypothesis is appended as the text "null".
        activity.totalFinalResult = activity.totalFinalResult + hypothesis + "\n";

        fixPartialResult(hypothesis);
    }

    private void FinalRecognizer(String hypothesis) {
        Log.e("@onFinalResult", "---" + hypothesis);
        EndOfSpeech();

        touchTokenFilter.setTracking(true);
        showBarDownOne();
    }

    private void timeOutNotRespondingKill() {
        if (activity.timeOutNotResponding != null) {
            activity.timeOutNotResponding.cancel();
        }
        activity.timeOutNotRespondingRunning = false;
    }

    private void timeOutNotRespondingFinish() {
        if (activity.timeOutNotResponding != null) {
            // This runs the finish action at once, which marks the token red, without waiting for
            // the countdown.
            activity.timeOutNotResponding.onFinish();
        }
        activity.timeOutNotRespondingRunning = false;
    }

    private void timeOutNotRespondingStart() {
        // Posted to the page layout's thread so the CountDownTimer is created and ticks on the UI
        // looper. Killing the old timer first keeps only one timeout alive.
        mainLayoutQuranPage.post(new Runnable() {
            public void run() {
                timeOutNotRespondingKill();

                activity.timeOutNotRespondingRunning = true;
                activity.isSensor = false;
                // 25000 ms with 1000 ms ticks gives about 25 ticks. If speech is not ended before
                // then, onFinish marks the token red.
                activity.timeOutNotResponding = new CountDownTimer(25000, 1000) {
                    int count = 0;

                    public void onTick(long millisUntilFinished) {
                        activity.timeOutNotRespondingRunning = true;
                        count++;
                        // A tick cancels this same timer once recognition is stopped,
                        // force-stopped or paused. So the red-token timeout only fires while
                        // actively listening.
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

    private class QuranPageThread extends AsyncTask<String, Void, String> {

        private ProgressDialog pDialog;
        private final Context mContext;

        public QuranPageThread(Context context) {
            mContext = context;
        }

        @Override
        public void onPreExecute() {
            Log.e("###POCKET", "-- onPreExecute QuranPageThread");
            // show uiLoading
            pDialog = new ProgressDialog(activity, R.style.progress_dialog_lang_style);
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.setIndeterminateDrawable(ContextCompat.getDrawable(context, R.drawable.progress_dialog_lang_drawable));
            pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // If the window is gone (BadTokenException) or the activity is finishing, the task is
            // cancelled, so the page is not loaded behind a missing dialog.
            try {
                if (!activity.isFinishing()) {
                    pDialog.show();
                }
            } catch (WindowManager.BadTokenException ignored) {
                cancel(true);
            } catch (Exception ignored) {
                cancel(true);
            }

            // Set even when the task was cancelled above.
            activity.isLoadingPage = true;
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... pageIndex) {
            Log.e("###POCKET", "-- doInBackground QuranPageThreadPageIndex: " + pageIndex[0]);
            Log.e("###POCKET", "-- doInBackground QuranPageThread Download Quran Page and Tokens Imgs");
            // The first argument must be a decimal page number, or parseInt throws
            // NumberFormatException.
            int page = Integer.parseInt("" + pageIndex[0]);
            AssetManager assetManager = mContext.getAssets();
            Bitmap bmp = new LoadingBackground().setTempBackground(mContext, assetManager, page);
            ArrayList<TokenBean> tmpTokens = new LoadingTokens().setTmpTokens(mContext, assetManager, page);
            // A failure loading the Quran text is ignored, so the background and tokens still
            // load.
            try {
                new LoadingQuranText().loading(context, page);
            } catch (Exception ignored) {}

            // The page index moves only when both the background and at least one token loaded.
            // Otherwise the previous page index stays.
            if (bmp != null && tmpTokens != null && tmpTokens.size() > 0) {
                activity.cPageIndex = page;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("###POCKET", "-- onPostExecute QuranPageThread");
            Log.e("###POCKET", "-- onPostExecute QuranPageThread Update Quran Page and Tokens UI");
            // The UI is built from TempDataBase, not from the locals in doInBackground. With no
            // tokens there it falls back to the first page.
            ArrayList<TokenBean> tokenBeans = TempDataBase.getTokenBeans();
            Bitmap bmp = TempDataBase.getBackground();
            if (tokenBeans != null && tokenBeans.size() > 0) {
                showPage(activity.cPageIndex, tokenBeans, bmp);
            } else {
                goToFirstPage();
            }

            if (mContext != null && pDialog != null) {
                if (pDialog.isShowing()) {
                    // Dismissing while the activity finishes can throw. The dialog is left to
                    // close with the window.
                    if (!isFinishing()) {
                        try {
                            pDialog.dismiss();
                        } catch (IllegalArgumentException ignored) {
                        }
                    }
                }
            }
        }

        @Override
        protected void onCancelled() {
            if (mContext != null && pDialog != null) {
                if (pDialog.isShowing()) {
                    if (!isFinishing()) {
                        try {
                            pDialog.dismiss();
                        } catch (IllegalArgumentException ignored) {
                        }
                    }
                }
            }
            super.onCancelled();
        }
    }

}
