package com.melvilix.android.tasmee.ui.activity.mode.deep;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Looper;
import android.util.Log;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.android.eqra.fobeid.io.FileIO;
import com.android.eqra.fobeid.io.bean.TokenBean;
import com.android.eqra.fobeid.io.bean.TokenImageView;
import com.android.eqra.fobeid.io.tmp.TempDataBase;
import com.android.eqra.fobeid.recognition.audio.MP3Player;
import com.android.eqra.fobeid.recognition.deep.socket.Recognizer;
import com.android.eqra.fobeid.recognition.deep.util.ServerTokenResult;
import com.android.eqra.fobeid.ui.alert.ErrorAlert;
import com.android.eqra.fobeid.ui.alert.PostAskAlert;
import com.android.eqra.fobeid.ui.alert.RegisterAskAlert;
import com.android.eqra.fobeid.ui.alert.ShareAskAlert;
import com.android.eqra.fobeid.ui.alert.UpgradeAskAlert;
import com.android.eqra.fobeid.ui.alert.WaitingDialog;
import com.android.eqra.fobeid.ui.fragment.IndexFragment;
import com.android.eqra.fobeid.ui.image.controller.Popup;
import com.android.eqra.fobeid.ui.image.io.LoadingBackground;
import com.android.eqra.fobeid.ui.image.io.LoadingQuranText;
import com.android.eqra.fobeid.ui.image.io.LoadingTokens;
import com.android.eqra.fobeid.ui.image.tokens.PrepareMosami3Popup;
import com.android.eqra.fobeid.ui.touch.TouchScreenFilter;
import com.android.eqra.fobeid.ui.touch.TouchTokenFilter;
import com.android.eqra.fobeid.utility.Executable;
import com.melvilix.android.tasmee.R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class TasmeeDeepSocketActivity extends AppCompatActivity implements IndexFragment.OnStopTrackingNavigatePage,
        TouchScreenFilter.TouchScreenFilterListener,
        TouchTokenFilter.OnStopTrackingVersesTouch,
        MP3Player.MP3PlayerListener, SensorEventListener,
        RegisterAskAlert.RegisterAskAlertListener,
        UpgradeAskAlert.UpgradeAskAlertListener,
        ShareAskAlert.ShareAskAlertListener,
        PostAskAlert.PostAskAlertListener,
        Recognizer.RecognizerListener {

    private static long cOldRecordingTimerMillis = 0;
    private static Context context;
    private static Resources resources;
    /**
     *  variables  for App Controllers
     */
    private Recognizer currentRecognizerObj;
    private boolean isPrepareMp3Plying = false;
    private boolean isInitialRecognizer = false;
    private boolean isAutoConnect = false;
    private boolean isRecognizing = false;
    private boolean isPauseRecognizing = false;
    private boolean isMp3Plying = false;
    private boolean isSensor = false;
    private WaitingDialog wDialog;
    private RelativeLayout mainLayoutQuranPage;
    private AppCompatImageView playBtn;
    private ArrayList<TokenImageView> tokenImageViews;
    private boolean isForceStop = false;
    private TasmeeDeepSocketActivity activity;
    private boolean isLoadingPage = false;
    private long tmpTimeToSkipResult = 0;

    /**
     * variables  for Recognition
     */
    private CountDownTimer timeOutNotResponding;
    private boolean timeOutNotRespondingRunning = false;
    private long oldTime = 0;
    private String totalFinalResult;
    private int totalFinalResultCount = 0;
    private int pocketErrorCount = 0;
    private TouchTokenFilter touchTokenFilter;
    private int cSurahIndex = 0;
    private int cAyahFromIndex = 0;
    private int cAyahToIndex = 0;
    private int cPageIndex = 0;
    private int countFailLatestResultIndex = 0;
    long deepTimeMillis = 0;

    private void saveAudio(ByteArrayOutputStream byteOStream, String stored) {

        // Writing the files runs off the UI thread. Looper.prepare lets the FileIO calls create
        // handlers on this thread. The WAV and FLAC files are written one after the other from the
        // same stream.
        new Thread(new Runnable() {
            public void run() {
                Looper.prepare();
                new FileIO().saveAudioToWav(context, byteOStream, stored);
                new FileIO().saveAudioToFlac(context, byteOStream, stored);

            }
        }).start();
    }

    private void SendDiffInfoBySocketIO() {

        Log.e("@", "-- SendDiffInfoBySocketIO ::: " +
                ", nSurahIndex : " + activity.cSurahIndex +
                ", nAyahFromIndex : " + activity.cAyahFromIndex +
                ", nAyahToIndex : " + activity.cAyahToIndex
        );
        // This sends the activity's current surah and ayah range. It does nothing until a
        // recognizer exists.
        if (currentRecognizerObj != null) {
            currentRecognizerObj.updateSurahInfo(
                    activity.cSurahIndex,
                    activity.cAyahFromIndex,
                    activity.cAyahToIndex);
        }
    }

    private void SendDiffShiftInfoBySocketIO(int nSurahIndex, int nAyahIndex, int nTokenIndex) {

        Log.e("@", "-- SendDiffShiftInfoBySocketIO ::: " +
                ", nSurahIndex : " + nSurahIndex +
                ", nAyahIndex : " + nAyahIndex +
                ", nTokenIndex : " + nTokenIndex
        );
        if (currentRecognizerObj != null) {
            currentRecognizerObj.updateShiftSurahInfo(
                    nSurahIndex,
                    nAyahIndex,
                    nTokenIndex
            );
        }
    }

    private void BeginningOfSpeech() {
        timeOutNotRespondingStart();
    }

    private void EndOfSpeech() {
        timeOutNotRespondingKill();
    }

    private void FinalRecognizer() {
        EndOfSpeech();
        touchTokenFilter.setTracking(true);
        showBarDownOne();
    }

    private void StartRecognizer() {
        Log.e("@onStartRecognizer", "---");
        activity.isRecognizing = true;
        activity.isPrepareMp3Plying = false;
        activity.isMp3Plying = false;
        activity.isPauseRecognizing = false;
        activity.isForceStop = false;
        activity.oldTime = System.currentTimeMillis();
        // Both timestamps are reset so that the elapsed time logged in onPartialResult_Socket is
        // measured from this start.
        activity.tmpTimeToSkipResult = System.currentTimeMillis();

        BeginningOfSpeech();
        lightBulbBtnVisibility(true);
        showMsg(resources.getString(R.string.start_recognizer),false);

        // Touch tracking of verses is disabled while recognizing. Each stop, error, timeout or
        // final path turns it back on.
        touchTokenFilter.setTracking(false);

        new PrepareMosami3Popup().resetColorVerses(activity,
                cSurahIndex,
                cAyahFromIndex,
                cAyahToIndex,
                tokenImageViews
        );

        // The static recording timer is shared by all instances and restarts from zero for every
        // session.
        cOldRecordingTimerMillis = 0;

        StartTimeRecording();
    }

    private void PauseRecognizer() {
        Log.e("@", "onPauseRecognizer..: "+countFailLatestResultIndex);
        if (activity.wDialog!=null)
        activity.wDialog.hide();

        EndOfSpeech();
        lightBulbBtnVisibility(false);

        // A force stop ends the session without marking it paused, so a later resume is not
        // treated as a continuation.
        if (activity.isForceStop) {
            return;
        }
        activity.isPauseRecognizing = true;
        activity.oldTime = System.currentTimeMillis();

        UpdateRecordingIcon(false);
    }

    private void ResumeRecognizer() {
        Log.e("@", "onResumeRecognizer..: ");


        activity.tmpTimeToSkipResult = System.currentTimeMillis();

        BeginningOfSpeech();
        lightBulbBtnVisibility(true);
        activity.isSensor = false;

        // The UI timer and light bulb restart even during a force stop. Only the recognizing state
        // and the recording timer stay stopped.
        if (activity.isForceStop) {
            return;
        }
        activity.isRecognizing = true;
        activity.isPauseRecognizing = false;
        activity.oldTime = System.currentTimeMillis();

        UpdateRecordingIcon(true);
        StartTimeRecording();
    }

    private void StopRecognizer() {
        Log.e("@onStopRecognizer", "---");

        if (activity.wDialog!=null)
        activity.wDialog.hide();

        EndOfSpeech();
        showBarDownOne();
        lightBulbBtnVisibility(false);

        activity.isRecognizing = false;
        activity.isPrepareMp3Plying = false;
        activity.isMp3Plying = false;
        activity.isPauseRecognizing = false;
        activity.isAutoConnect = false;
        cOldRecordingTimerMillis = 0;
        touchTokenFilter.setTracking(true);
    }

    private void ErrorRecognizer(String nError) {
        Log.e("@onErrorRecognizer", "---"+nError);
        EndOfSpeech();
        showBarDownOne();
        lightBulbBtnVisibility(false);

        touchTokenFilter.setTracking(true);

        // The error message and the state reset happen only for an initialised recognizer.
        // Repeated errors after the first one only reset the UI.
        if (!isInitialRecognizer) return;

        activity.isInitialRecognizer = false;
        activity.isRecognizing = false;
        activity.isPrepareMp3Plying = false;
        activity.isMp3Plying = false;
        activity.isPauseRecognizing = false;
        forceStop();

        showMsg(nError, true);
    }

    private void TimeoutRecognizer() {
        Log.e("@onTimeoutRecognizer", "---");
        EndOfSpeech();
        playBtn.setEnabled(true);


        touchTokenFilter.setTracking(true);

        // A timeout that arrives after recognition has already stopped just re-enables the
        // controls and shows no message.
        if(!isRecognizing) return;

        activity.isRecognizing = false;
        activity.isPrepareMp3Plying = false;
        activity.isMp3Plying = false;
        activity.isPauseRecognizing = false;
        forceStop();
        showMsg("TIME OUT", true);
    }

    private void PartialRecognizer_Socket(String cResult, List<Set<String>> tokenInfoList, List<String> wavAddressList,
                                          List<ServerTokenResult> oTokens) {
        Log.e("@", "--PartialRecognizer_Socket");

        if (tokenInfoList == null || tokenInfoList.isEmpty()) {
            // Only the fourth consecutive result with no token info, counted after the increment,
            // triggers a reset. The counter is cleared only if the service is running; otherwise
            // it keeps growing and every later empty result retries the check.
            if (++pocketErrorCount > 3) {
                if (isRunningService()) {
                    pocketErrorCount = 0;
                    // isForceStop is cleared before forceStop() so that the recognizer restart
                    // from startDownloadHMM is not blocked by the force-stop guards below.
                    activity.isForceStop = false;
                    forceStop();
                    startDownloadHMM();
                }
            }
        } else {
            // Any result carrying token info clears the counter, so only an unbroken run of empty
            // results can trigger the reset.
            pocketErrorCount = 0;
        }

        // The empty-token counting above happens even while paused or force-stopped. Only the
        // result processing below is skipped.
        if (activity.isPauseRecognizing) {
            return;
        }

        if (activity.isForceStop) {
            return;
        }

        // After more than 10 results the accumulated final text is cleared. The count is never
        // reset here, so every later result clears it again.
        if (++activity.totalFinalResultCount > 10) {
            activity.totalFinalResult = "";
        }

        fixPartialResult_Socket(cResult, tokenInfoList, wavAddressList, oTokens);
    }

    public void onPartialResult_Socket(String cResult, List<Set<String>> tokenInfoList, List<String> wavAddressList,
                                       List<ServerTokenResult> oTokens) {
        Log.e("@DEEP", "--onPartialResult_Socket ::: " + (System.currentTimeMillis() - tmpTimeToSkipResult));

        // Once a force stop is requested, any late result from the socket repeats forceStop() and
        // is dropped instead of being shown.
        if (activity.isForceStop) {
            forceStop();
            return;
        }

        // Results with no server tokens or no text are ignored and do not restart the
        // not-responding timeout.
        if (oTokens == null || oTokens.isEmpty() || cResult == null) {
            return;
        }

        // A usable result counts as speech activity and restarts the 25-second timeout.
        BeginningOfSpeech();

        PartialRecognizer_Socket(cResult, tokenInfoList, wavAddressList, oTokens);
    }

    public void onFinalResultRecognizer(final String cResult, ByteArrayOutputStream byteArrayOutputStream, String stored) {
        Log.e("@DEEP", "--onFinalResultRecognizer ::: " + cResult);
        EndOfSpeech();

        touchTokenFilter.setTracking(true);

        showBarDownOne();

    }

    @Override
    public void onReadMicBufferRecognizer(byte[] nBuffer, int nSampleRate, int nBitRate) {
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }


    private void timeOutNotRespondingKill() {
        if (activity.timeOutNotResponding != null)
            activity.timeOutNotResponding.cancel();
        activity.timeOutNotRespondingRunning = false;
    }

    /**
     * This calls onFinish directly rather than cancelling. The red-token handling runs at once,
     * but the timer itself is not cancelled here.
     */
    private void timeOutNotRespondingFinish() {
        if (activity.timeOutNotResponding != null)
            activity.timeOutNotResponding.onFinish();
        activity.timeOutNotRespondingRunning = false;
    }

    private void timeOutNotRespondingStart() {
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                timeOutNotRespondingKill();

                activity.timeOutNotRespondingRunning = true;
                activity.isSensor = false;

                // Each start posts to the page layout, so the CountDownTimer is always built and
                // started on the UI thread. Any previous timer is cancelled first, so only one
                // 25-second timeout runs at a time. With a 1000 ms interval it ticks about 24
                // times before onFinish.
                activity.timeOutNotResponding = new CountDownTimer(25000, 1000) {

                    int count = 0;

                    public void onTick(long millisUntilFinished) {
                        activity.timeOutNotRespondingRunning = true;
                        count++;
                        // On each tick the timer stops itself once recognition is force-stopped,
                        // stopped or paused. This keeps a stale timeout from marking tokens red
                        // after the session has ended.
                        if (activity.isForceStop || !activity.isRecognizing || activity.isPauseRecognizing) {
                            EndOfSpeech();
                        }
                    }

                    // This is reached only when 25 seconds pass with no new partial result. Each
                    // result calls BeginningOfSpeech, which restarts the countdown from the full
                    // 25 seconds.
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

    public void sleeping(long nLong) {
        try {
            Thread.sleep(nLong);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onConnected(Recognizer recognizer, boolean isOk) {
        Log.e("####IO", "--<<onConnected :: isOk :: "+isOk);
        if (!isOk) {
            TryAgainAlert();
        }
    }

    @Override
    public void onDisconnected(Recognizer recognizer) {
        Log.e("####IO", "--<<onDisconnected");
        TryAgainAlert();
    }

    @Override
    public void onStartRecognizer(Recognizer recognizer) {
        Log.e("####IO", "--<<onStartRecognizer");
        if (currentRecognizerObj != null) {
            StartRecognizer();
        }
    }

    @Override
    public void onStopRecognizer(Recognizer recognizer) {
        Log.e("####IO", "--<<onStopRecognizer");
        if (currentRecognizerObj != null) {
            StopRecognizer();
        }
    }

    @Override
    public void onPauseRecognizer() {
        Log.e("####IO", "--<<onPauseRecognizer");
        if (currentRecognizerObj != null) {
            PauseRecognizer();
        }
    }

    @Override
    public void onResumeRecognizer() {
        Log.e("####IO", "--<<onResumeRecognizer");
        if (currentRecognizerObj != null) {
            ResumeRecognizer();
        }
    }

    @Override
    public void onResult(Recognizer recognizer, String cResult, List<Set<String>> tokenInfoList, List<String> keys, final List<ServerTokenResult> oTokens) {
        Log.e("####IO", "--<<onResult");
        deepTimeMillis = System.currentTimeMillis();

        UpdatePartialResultText(cResult);

        // The result is handled on the socket's callback thread. Only the popup colouring is
        // posted to the UI thread, so the two can run in either order relative to other UI work.
        onPartialResult_Socket(cResult, tokenInfoList, keys, oTokens);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new Popup().resultError(activity, context, resources, activity.tokenImageViews, oTokens);
            }
        });
    }

    @Override
    public void onErrorRecognizer(Recognizer recognizer, String nError) {
    }

    /**
     * The server reports that it lacks the surah context, so the current range is sent again.
     */
    @Override
    public void onMissingInfo(Recognizer recognizer) {
        Log.e("####IO", "--<<onMissingInfo");
        SendDiffInfoBySocketIO();
    }

    private void killSocket() {
        Log.e("####IO", "--killSocket");
        if (currentRecognizerObj != null) {
            currentRecognizerObj.killRecognizer(true);
        }
    }

    private void cancelService() {

    }

    /**
     * The socket is killed and recognition force-stopped before the dialog is shown, so a retry
     * starts a fresh initRecognizer on the same object.
     */
    private void TryAgainAlert() {
        killSocket();
        forceStop();
        showBarDownOne();
        Executable reTryEx = new Executable() {
            @Override
            public void execute() {
                currentRecognizerObj.initRecognizer();
            }
        };

        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Offer to skip or to reconnect the recognizer session
                    if (!isFinishing()) {

                        new ErrorAlert().show(
                                activity,
                                resources.getString(R.string.call_session_has_expired),
                                resources.getString(R.string.call_connecting),
                                resources.getString(R.string.skip),
                                resources.getString(R.string.retry),
                                null,
                                reTryEx
                        ).show();
                    }
                }
            });
        } catch (RuntimeException e) {
        }

    }

    @Override
    public void onMp3CurrentPosition(int nCurrentPosition) {
    }

    private class QuranPageThread extends AsyncTask<String, Void, String> {

        private final Context mContext;
        private ProgressDialog pDialog;

        public QuranPageThread(Context context) {
            mContext = context;
        }

        @Override
        public void onPreExecute() {
            Log.e("###DEEP", "-- onPreExecute QuranPageThread");

            // The dialog is non-cancelable so the user cannot interact with the page until loading
            // ends.
            pDialog = new ProgressDialog(activity, R.style.progress_dialog_lang_style);
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.setIndeterminateDrawable(ContextCompat.getDrawable(TasmeeDeepSocketActivity.context, R.drawable.progress_dialog_lang_drawable));
            pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            try {
                if (!activity.isFinishing()) {
                    pDialog.show();
                }
            } catch (WindowManager.BadTokenException e) {
                // If the window token is gone, the load is cancelled; onCancelled then dismisses
                // the dialog instead of onPostExecute.
                this.cancel(true);
            } catch (Exception e) {
                this.cancel(true);
            }
            activity.isLoadingPage = true;
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            Log.e("###DEEP", "-- doInBackground QuranPageThreadPageIndex: "+params[0]);
            Log.e("###DEEP", "-- doInBackground QuranPageThread Download Quran Page and Tokens Imgs");
            // params[0] must be a decimal page index; any other value throws NumberFormatException
            // on the background thread.
            int nPageIndex = Integer.parseInt("" + params[0]);

            AssetManager assets = mContext.getAssets();

            Bitmap img = new LoadingBackground().setTempBackground(mContext, assets, nPageIndex);
            ArrayList<TokenBean> tokenBeans = new LoadingTokens().setTmpTokens(mContext, assets, nPageIndex);
            try {
                new LoadingQuranText().loading(TasmeeDeepSocketActivity.context, nPageIndex);
            } catch (Exception ignored) {
            }

            // The page index changes only when both the background and at least one token loaded.
            // On failure the previous index is kept.
            if (img != null && tokenBeans != null && tokenBeans.size() > 0) {
                activity.cPageIndex = nPageIndex;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("###DEEP", "-- onPostExecute QuranPageThread");
            Log.e("###DEEP", "-- onPostExecute QuranPageThread Update Quran Page and Tokens UI");

            // The results are read back from TempDataBase, which the loaders filled, rather than
            // from doInBackground's return value, which is always null.
            ArrayList<TokenBean> tokenBeans = TempDataBase.getTokenBeans();
            Bitmap img = TempDataBase.getBackground();

            if (tokenBeans != null && tokenBeans.size() > 0) {
                showPage(activity.cPageIndex, tokenBeans, img);
            } else {
                // go to Fatiha
                goToFirstPage();
            }
            // Dismiss is guarded by isShowing and isFinishing. IllegalArgumentException is
            // swallowed for the case where the dialog's window is already detached.
            if (mContext != null && pDialog != null && pDialog.isShowing()) {
                if (!TasmeeDeepSocketActivity.this.isFinishing()) {
                    try {
                        pDialog.dismiss();
                    } catch (IllegalArgumentException ignored) {
                    }
                }
            }
        }

        @Override
        protected void onCancelled() {
            if (mContext != null && pDialog != null && pDialog.isShowing()) {
                if (!TasmeeDeepSocketActivity.this.isFinishing())
                    try {
                        pDialog.dismiss();
                    } catch (IllegalArgumentException ignored) {
                    }
            }
            super.onCancelled();
        }

    }

}
