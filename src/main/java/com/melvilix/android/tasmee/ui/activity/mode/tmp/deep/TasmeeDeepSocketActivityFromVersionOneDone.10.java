package com.melvilix.android.tasmee.ui.activity.mode.tmp.deep;

import android.content.Context;
import android.content.res.Resources;
import android.hardware.SensorEventListener;
import android.os.CountDownTimer;
import android.os.Looper;
import android.util.Log;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import com.android.eqra.fobeid.io.FileIO;
import com.android.eqra.fobeid.io.bean.TokenImageView;
import com.android.eqra.fobeid.io.bean.TokenResultDiffBean;
import com.android.eqra.fobeid.io.bean.UserBean;
import com.android.eqra.fobeid.recognition.audio.MP3Player;
import com.android.eqra.fobeid.recognition.audio.SoundUtil;
import com.android.eqra.fobeid.recognition.deep.util.ServerTokenResult;
import com.android.eqra.fobeid.ui.alert.PostAskAlert;
import com.android.eqra.fobeid.ui.alert.RegisterAskAlert;
import com.android.eqra.fobeid.ui.alert.ShareAskAlert;
import com.android.eqra.fobeid.ui.alert.UpgradeAskAlert;
import com.android.eqra.fobeid.ui.alert.WaitingDialog;
import com.android.eqra.fobeid.ui.fragment.IndexFragment;
import com.android.eqra.fobeid.ui.image.tokens.ColorizeVerses;
import com.android.eqra.fobeid.ui.image.tokens.PrepareMosami3Popup;
import com.android.eqra.fobeid.ui.touch.TouchScreenFilter;
import com.android.eqra.fobeid.ui.touch.TouchTokenFilter;
import com.melvilix.android.tasmee.R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Activity that drives the recitation recognizer over a socket: starting, pausing,
 * resuming and stopping recognition, the recognizer callbacks, and the
 * "not responding" countdown timer.
 */
public class TasmeeDeepSocketActivityFromVersionOneDone extends AppCompatActivity implements
        IndexFragment.OnStopTrackingNavigatePage, TouchScreenFilter.TouchScreenFilterListener,
        TouchTokenFilter.OnStopTrackingVersesTouch, MP3Player.MP3PlayerListener, SensorEventListener,
        RegisterAskAlert.RegisterAskAlertListener, UpgradeAskAlert.UpgradeAskAlertListener, ShareAskAlert.ShareAskAlertListener, PostAskAlert.PostAskAlertListener {

    private static long cOldRecordingTimerMillis;
    private TasmeeDeepSocketActivityFromVersionOneDone activity;
    private RelativeLayout mainLayoutQuranPage;
    private ArrayList<TokenImageView> tokenImageViews;
    private static Context context;
    private static Resources resources;

    private boolean isMp3Plying;
    private boolean isPrepareMp3Plying;

    private long oldTime;
    private boolean isSensor;

    private int cSurahIndex;
    private int cAyahFromIndex;
    private int cAyahToIndex;
    private int cPageIndex;
    private int latestAcceptedAyahFromIndex;
    private TokenResultDiffBean verses;

    static String cResult = "";

    private int countFailLatestResultIndex;
    private String totalFinalResult;
    private int totalFinalResultCount;
    private int currentAyahIndex;

    private long tmpTimeToSkipResult;
    private boolean isAutoConnect;
    private boolean isForceStop;
    private boolean isRecognizing;

    private CountDownTimer timeOutNotResponding;
    private boolean timeOutNotRespondingRunning;

    private TouchTokenFilter touchTokenFilter;

    private WaitingDialog wDialog;
    private UserBean userBean = new UserBean();

    private AppCompatImageView playBtn;

    private String reciterId;


    int _errRecognizer = 0;
    private boolean isInitialRecognizer;
    private int pocketErrorCount;


    private boolean isPauseRecognizing;


    private AtomicBoolean isRecording = new AtomicBoolean(false);


    private void startupRecognizer() {
        // Recognition restarts from the last accepted ayah, not from the ayah first selected.
        activity.cAyahFromIndex = latestAcceptedAyahFromIndex;
        resetDiffVariables();

        Log.e("@startupRecognizer","#surahIndex: "+cSurahIndex+" #ayahFromIndex: "+cAyahFromIndex+" #pageIndex: "+cPageIndex +"  verses:  "+verses);

        // Starts only when a surah, an end ayah and the verse data are all set; otherwise the user
        // is asked to select ayat first.
        if((activity.cSurahIndex != 0) &&  (activity.cAyahToIndex != 0)  && ( activity.cAyahToIndex != 0)  && ( activity.verses != null)){
            startService(null, activity.userBean.getEmail(), activity.userBean.getUserKey(),
                    activity.cSurahIndex, activity.cAyahFromIndex, activity.cAyahToIndex, activity.cPageIndex);
        }else{
            showMsg(resources.getString(R.string.select_ayat_first),true);
        }
    }

    private void forceStop() {
        Log.e("@", "---forceStop");

        // Any Exception or OutOfMemoryError during teardown is swallowed, so later steps may be
        // skipped without notice.
        try {

            // Set first so that callbacks fired during the stop see the forced state and bail out.
            activity.isForceStop = true;
            activity.isSensor =false;

            stopService();
            cancelService();

            resetDiffVariables();

            stopBtnVisibility(true);
            resumeBtnVisibility(true);

            touchTokenFilter.trackingTokens(activity, context, activity.tokenImageViews, true);

            if (activity.mPlayer!=null) {
                activity.mPlayer.stop();
            }

        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
        }
    }

    private void startService(String extra, String email, String userKey, int surahIndex, int currentAyahIndex, int ayahToIndex, int pageIndex) {
        cResult = "";
        activity.currentAyahIndex = currentAyahIndex;

        Log.e("###RECITATION", "starService ?? surahIndex: " + surahIndex + " ayahFromIndex: " + currentAyahIndex
                + " ayahToIndex: " + ayahToIndex + " pageIndex: " + pageIndex + " reciterId: " + reciterId);

        int previousAyahIndex = currentAyahIndex - 1;
        // The previous ayah is lit as well only when it still lies inside the selected range, so
        // the first ayah of the range has no predecessor lit.
        if (activity.cAyahFromIndex <= previousAyahIndex) {
            new ColorizeVerses().verseAlphaLight(activity.cSurahIndex, previousAyahIndex, ayahToIndex - 1, activity.tokenImageViews);
        }
        new ColorizeVerses().verseAlphaLight(activity.cSurahIndex, activity.cAyahFromIndex, activity.cAyahToIndex, activity.tokenImageViews);

        activity.isRecognizing = true;
        new SoundUtil().beep(context);
        StartRecognizer();
    }

    private void stopService() {
        StopRecognizer();
    }

    private void pauseService() {
        PauseRecognizer();
    }

    private void resumeService() {
        Log.e("@", "try resumeService :: " + isForceStop + " " + isMp3Plying + " " + isPauseRecognizing);

        // Resumes only from a real pause, and never while audio plays or after a force stop.
        if (!activity.isForceStop && !activity.isMp3Plying && activity.isPauseRecognizing) {
            ResumeRecognizer();
        }
    }

    private void onInitialRecognizer(boolean _initialRecognizer) {
        _errRecognizer = 0;
        activity.isInitialRecognizer = _initialRecognizer;

        Log.e("@onInitialRecognizer", "---" + _initialRecognizer);

        if (_initialRecognizer) {
            if (activity.wDialog!=null) {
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
        lightBulbBtnVisibility(true);
        showMsg(resources.getString(R.string.start_recognizer), false);

        touchTokenFilter.setTracking(false);
        new PrepareMosami3Popup().resetColorVerses(this.activity, this.cSurahIndex, this.cAyahFromIndex, this.cAyahToIndex, this.tokenImageViews);

        // Stops any recording still running before a new one starts, so two listeners never
        // capture at once.
        if (isRecording.get()) {
            stopListening();
        }

        // Resets the recording timer so the new session's elapsed time starts from zero.
        cOldRecordingTimerMillis = 0;

        StartTimeRecording();
        startListening();

    }

    private void BeginningOfSpeech() {
        timeOutNotRespondingStart();
    }

    private void PauseRecognizer() {
        Log.e("@", "onPauseRecognizer..: "+countFailLatestResultIndex);
        if (activity.wDialog!=null) {
            activity.wDialog.hide();
        }

        EndOfSpeech();

        lightBulbBtnVisibility(false);

        // A pause arriving after forceStop() only stops the timer and hides the bulb; the paused
        // flag is not set, so resumeService() will not resume.
        if (activity.isForceStop) return;

        activity.isPauseRecognizing = true;
        activity.oldTime = System.currentTimeMillis();

        UpdateRecordingIcon(false);

    }

    private void EndOfSpeech() {
        timeOutNotRespondingKill();
    }

    private void ResumeRecognizer() {
        Log.e("@", "onResumeRecognizer..: ");

        activity.tmpTimeToSkipResult = System.currentTimeMillis();
        BeginningOfSpeech();

        lightBulbBtnVisibility(true);

        activity.isSensor=false;

        // Resume does nothing further after a force stop; the user must start again.
        if (activity.isForceStop) return;

        activity.isRecognizing = true;
        activity.isPauseRecognizing = false;
        activity.oldTime = System.currentTimeMillis();

        UpdateRecordingIcon(true);
        StartTimeRecording();

        // Starts listening only if nothing is recording, so a resume never opens a second capture.
        if (!isRecording.get()) {
            startListening();
        }
    }

    private void StopRecognizer() {
        Log.e("@onStopRecognizer", "---");

        if (activity.wDialog!=null) {
            activity.wDialog.hide();
        }

        stopListening();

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

    private void ErrorRecognizer(String _errMsg) {
        Log.e("@onErrorRecognizer", "---" + _errMsg);

        EndOfSpeech();

        showBarDownOne();

        lightBulbBtnVisibility(false);
        touchTokenFilter.setTracking(true);

        // Errors before the recognizer has initialised only reset the UI; the full stop and
        // message happen only once initialisation succeeded.
        if (!isInitialRecognizer)
            return;

        activity.isInitialRecognizer = false;
        activity.isRecognizing = false;
        activity.isPrepareMp3Plying = false;
        activity.isMp3Plying = false;
        activity.isPauseRecognizing = false;

        forceStop();
        showMsg(_errMsg, true);
    }

    private void TimeoutRecognizer() {
        Log.e("@onTimeoutRecognizer", "---");

        EndOfSpeech();

        playBtn.setEnabled(true);
        touchTokenFilter.setTracking(true);

        // A timeout that arrives when recognition is already stopped only re-enables the controls.
        if (!isRecognizing)
            return;

        activity.isRecognizing = false;
        activity.isPrepareMp3Plying = false;
        activity.isMp3Plying = false;
        activity.isPauseRecognizing = false;

        forceStop();
        showMsg("TIME OUT", true);
    }

    public void sleeping(long t){
        try {
            Thread.sleep(t);
        } catch (Exception e) {
        }
    }



    private void PartialRecognizer_Socket(final String _hypothesis, List<Set<String>> individualWords
            ,List<String> origin,List<ServerTokenResult> rTokens) {

        Log.e("@", "--PartialRecognizer_Socket");

        // Restart after more than three empty results in a row
        if (individualWords==null || individualWords.isEmpty()){
            pocketErrorCount+=1;
            if (pocketErrorCount>3){
                if (isRunningService()) {
                    pocketErrorCount=0;
                    // Cleared so that forceStop() starts from a not-stopped state; forceStop()
                    // sets it back to true.
                    activity.isForceStop = false;
                    forceStop();
                    startDownloadHMM();
                }
            }
        }else{
            pocketErrorCount=0;
        }

        // Empty results still count toward the restart above, but no result reaches the diff while
        // paused or force-stopped.
        if (activity.isPauseRecognizing || activity.isForceStop)
            return;

        activity.totalFinalResultCount += 1;
        // After more than 10 partial results the accumulated final result is cleared on every
        // call, because the count is never reset here.
        if (activity.totalFinalResultCount > 10) {
            activity.totalFinalResult = "";
        }

        fixPartialResult_Socket(_hypothesis,individualWords,origin,rTokens);
    }

    private void FinalRecognizer(String _hypothesis) {
        Log.e("@onFinalResult", "---" + _hypothesis);

        EndOfSpeech();
        touchTokenFilter.setTracking(true);
        showBarDownOne();
    }

    private void saveAudio(final ByteArrayOutputStream _memoryOStream,final String _randomId){
        new Thread(new Runnable() {
            public void run() {
                // The Looper is prepared in case FileIO posts to a handler from this worker
                // thread; the loop is never run, so such messages are not processed.
                Looper.prepare(); //For Preparing Message Pool for the child Thread
                new FileIO().saveAudioToWav(context,_memoryOStream,_randomId);
                new FileIO().saveAudioToFlac(context,_memoryOStream,_randomId);
            }
        }).start();
    }

    private void timeOutNotRespondingKill() {
        if (activity.timeOutNotResponding != null) {
            activity.timeOutNotResponding.cancel();
        }
        activity.timeOutNotRespondingRunning = false;
    }

    private void timeOutNotRespondingFinish() {
        if (activity.timeOutNotResponding != null) {
            // Calls onFinish() directly rather than waiting, so forceRedToken() runs at once; the
            // timer itself is not cancelled and may still tick.
            activity.timeOutNotResponding.onFinish();
        }
        activity.timeOutNotRespondingRunning = false;
    }

    // Calls forceRedToken() when no result arrives within 25 seconds
    private void timeOutNotRespondingStart() {
        // Posted to the page layout so the CountDownTimer is built and started on the main thread,
        // whose Looper it needs, even when a recognizer callback calls this from another thread.
        mainLayoutQuranPage.post(new Runnable() {
            public void run() {
                // Cancels any running timer first, so repeated starts never leave two timers that
                // would each call forceRedToken().
                timeOutNotRespondingKill();

                activity.timeOutNotRespondingRunning = true;
                activity.isSensor = false;

                // Counts down 25000 ms in 1000 ms ticks, so onTick runs about 25 times before
                // onFinish calls forceRedToken().
                activity.timeOutNotResponding = new CountDownTimer(25000, 1000) {
                    int count = 0;

                    @Override
                    public void onTick(long l) {
                        activity.timeOutNotRespondingRunning = true;
                        count += 1;
                        // Once recognition is force-stopped, stopped or paused, the next tick
                        // cancels this timer, so onFinish and forceRedToken() only run while
                        // recognition is active.
                        if (activity.isForceStop || !activity.isRecognizing || activity.isPauseRecognizing) {
                            EndOfSpeech();
                        }
                    }

                    @Override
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


}
