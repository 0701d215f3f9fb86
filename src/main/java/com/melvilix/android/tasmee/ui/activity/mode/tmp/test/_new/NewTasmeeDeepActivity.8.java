package com.melvilix.android.tasmee.ui.activity.mode.tmp.test._new;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.android.eqra.fobeid.io.FileIO;
import com.android.eqra.fobeid.io.bean.TokenBean;
import com.android.eqra.fobeid.io.bean.TokenImageView;
import com.android.eqra.fobeid.io.bean.TokenResultBean;
import com.android.eqra.fobeid.io.bean.UserBean;
import com.android.eqra.fobeid.io.tmp.SharedPreferencesIO;
import com.android.eqra.fobeid.recognition.audio.MP3Player;
import com.android.eqra.fobeid.recognition.audio.SoundUtil;
import com.android.eqra.fobeid.recognition.pocket.socket.Recognizer;
import com.android.eqra.fobeid.service.Facebook;
import com.android.eqra.fobeid.ui.alert.PostAskAlert;
import com.android.eqra.fobeid.ui.alert.RegisterAskAlert;
import com.android.eqra.fobeid.ui.alert.ShareAskAlert;
import com.android.eqra.fobeid.ui.alert.UpgradeAskAlert;
import com.android.eqra.fobeid.ui.fragment.IndexFragment;
import com.android.eqra.fobeid.ui.image.controller.Popup;
import com.android.eqra.fobeid.ui.touch.TouchScreenFilter;
import com.android.eqra.fobeid.ui.touch.TouchTokenFilter;
import com.android.eqra.fobeid.utility.AppAnalytics;
import com.melvilix.android.tasmee.GOTO;
import com.melvilix.android.tasmee.R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewTasmeeDeepActivity extends AppCompatActivity
        implements
        IndexFragment.OnStopTrackingNavigatePage,
        TouchScreenFilter.TouchScreenFilterListener, TouchTokenFilter.OnStopTrackingVersesTouch,
        MP3Player.MP3PlayerListener,
        SensorEventListener, RegisterAskAlert.RegisterAskAlertListener,
        UpgradeAskAlert.UpgradeAskAlertListener, ShareAskAlert.ShareAskAlertListener, PostAskAlert.PostAskAlertListener,
        Recognizer.RecognizerListener{

    /**
     * Static fields outlive any single activity instance; every use below reads them as the
     * current context and resources.
     */
    private static Context context;
    private static Resources resources;

    private ArrayList<TokenImageView> tokenImageViews;
    private ArrayList<TokenBean> tokensList;
    private boolean isLoadingPage;

    private RelativeLayout mainLayoutQuranPage;

    private TouchTokenFilter touchTokenFilter;

    private boolean isReciterVoice;
    private MP3Player mPlayer;
    private boolean isMp3Plying;
    private boolean isPrepareMp3Plying;

    private NewTasmeeDeepActivity activity;

    private int cSurahIndex, cAyahFromIndex, cAyahToIndex;
    private int nextSurahIndex, nextAyahFromIndex, nextAyahToIndex;
    private int nextNSurahIndex, nextNAyahFromIndex, nextNAyahToIndex;

    private ShareAskAlert shareAskAlert;
    private Recognizer currentRecognizerObj;


    private boolean isForceStop;
    private boolean isInitialRecognizer;
    private boolean isNextPage;
    private boolean isPauseRecognizing;
    private boolean isRecognizing;

    private int latestAcceptedAyahFromIndex;
    private TokenResultBean latestCorrectTokenResultBean;
    private TokenResultBean firstErrorTokenResultBean;
    private int latestResultIndex;

    private boolean timeOutNotRespondingRunning;
    private boolean isSensor;
    private long tmpTimeToSkipResult;

    /**
     * The mode id under which "like this mode" is stored in shared preferences.
     */
    private int activityMoedId = 14;
    private UserBean userBean = new UserBean();

    /**
     * Consecutive recognizer errors; compared against 3 and 10 in onErrorRecognizer.
     */
    int _errRecognizer = 0;

    /*
    Start Recognizer next Page
     */
    private void startRecognizerNextPage() {
        // All of this blocks and sleeps, so it runs on its own thread; Looper.prepare() lets the
        // helpers it calls create handlers there.
        new Thread() {
            public void run() {
                Looper.prepare();

                Log.e("@Done", "------------------------------------------------------------");

                stopBtnVisibility(false);
                lightBulbBtnVisibility(false);
                resumeBtnVisibility(false);

                // While the reciter's audio is preparing or playing, this thread polls every 200
                // ms so the next page does not start over the playback.
                if (activity.isReciterVoice) {
                    while (activity.isMp3Plying || activity.isPrepareMp3Plying) {
                        sleeping(200);
                    }
                }
                saveCloudResult();
                pauseService();

                // Saving and pausing are given one second to settle before state is reset or the
                // session is stopped.
                sleeping(1000); // wait for everything to stop

                resumeBtnSetIcon(false);

                // A forced stop during the wait abandons the transition before any counters or
                // indexes are changed.
                if(activity.isForceStop){
                    return;
                }
                resetDiffVariables();

                if(activity.mPlayer != null){
                    activity.mPlayer.stop();
                }

                activity.isSensor = false;

                // A null token list or surah 114 ends the session: there is nothing further to
                // advance to, so the session congratulates, may ask for a rating and force-stops.
                if(tokensList == null || cSurahIndex == 114) {
                    showMsg(resources.getString(R.string.good_mosami3_msg),false);

                    // The "like this mode" prompt appears only after more than 3 results, and only
                    // if this mode id has not already been marked as liked.
                    if(activity.latestResultIndex > 3 && !new SharedPreferencesIO(context).isLikeThisMode(activityMoedId)){
                        showIsLikeModeAlert();
                    }
                    forceStop();
                    return;
                }
                TokenBean lastToken = tokensList.get(tokensList.size() - 1);
                // The last token of the loaded page has been accepted in the current surah, so the
                // next page is loaded before recognition restarts.
                if(lastToken.getSurahIndex() == cSurahIndex && cSurahIndex != 0 && lastToken.getAyahIndex() == latestAcceptedAyahFromIndex) {
                    Log.e("@@@@@@","@startRecognizerNextPage : 1");
                    activity.isNextPage = true;
                    // nextPage() is started from the UI thread's queue but runs on a fresh Looper
                    // thread; this thread then spins until isLoadingPage is cleared.
                    mainLayoutQuranPage.post(new Runnable() {
                        @Override
                        public void run() {
                            new Thread() {
                                public void run() {
                                    Looper.prepare();
                                    nextPage();
                                    Looper.loop();
                                }
                            }.start();
                        }
                    });
                    // isLoadingPage is set after posting; the loop relies on nextPage() clearing
                    // it when loading finishes, otherwise this thread waits forever.
                    activity.isLoadingPage = true;
                    while(activity.isLoadingPage){
                        sleeping(100);
                    }

                    activity.latestCorrectTokenResultBean = null;
                    activity.firstErrorTokenResultBean = null;
                    activity.isPauseRecognizing = true;
                    stopBtnVisibility(true);
                    resumeBtnVisibility(true);
                    resumeBtnSetIcon(true);
                    resumeService();
                    StartRecognizer();
                }else if(latestCorrectTokenResultBean != null && cSurahIndex != 0
                        && nextSurahIndex != 0 && latestCorrectTokenResultBean.getSurahIndex() == cSurahIndex
                        && latestCorrectTokenResultBean.getSurahIndex() != nextSurahIndex
                        && latestCorrectTokenResultBean.getAyahIndex() == cAyahToIndex){
                    Log.e("@@@@@@","@startRecognizerNextPage : 2");
                    activity.cSurahIndex = nextSurahIndex;
                    activity.cAyahFromIndex = nextAyahFromIndex;
                    activity.latestAcceptedAyahFromIndex = 1;
                    activity.cAyahToIndex = nextAyahToIndex;

                    resetDiffVariables();

                    Log.e("@", "surahIndex: " + cSurahIndex + " ayahFromIndex: " + cAyahFromIndex + " ayahToIndex: " + cAyahToIndex);

                    activity.latestCorrectTokenResultBean = null;
                    activity.firstErrorTokenResultBean = null;
                    activity.isPauseRecognizing = true;
                    stopBtnVisibility(true);
                    resumeBtnVisibility(true);
                    resumeBtnSetIcon(true);
                    resumeService();
                    StartRecognizer();
                }else if(latestCorrectTokenResultBean != null && cSurahIndex != 0
                        && nextSurahIndex != 0 && nextNSurahIndex != 0 && latestCorrectTokenResultBean.getSurahIndex() == nextSurahIndex
                        && latestCorrectTokenResultBean.getSurahIndex() != nextNSurahIndex
                        && latestCorrectTokenResultBean.getAyahIndex() == cAyahToIndex){
                    Log.e("@@@@@@","@startRecognizerNextPage : 3");
                    activity.cSurahIndex = nextNSurahIndex;
                    activity.cAyahFromIndex = nextNAyahFromIndex;
                    activity.latestAcceptedAyahFromIndex = 1;
                    activity.cAyahToIndex = nextNAyahToIndex;

                    resetDiffVariables();

                    Log.e("@", "surahIndex: " + cSurahIndex + " ayahFromIndex: " + cAyahFromIndex + " ayahToIndex: " + cAyahToIndex);

                    activity.latestCorrectTokenResultBean = null;
                    activity.firstErrorTokenResultBean = null;
                    activity.isPauseRecognizing = true;
                    stopBtnVisibility(true);
                    resumeBtnVisibility(true);
                    resumeBtnSetIcon(true);
                    resumeService();
                    StartRecognizer();
                }else{
                    Log.e("@@@@@@","@startRecognizerNextPage : 4");
                    showMsg(resources.getString(R.string.good_mosami3_msg),false);
                    if(activity.latestResultIndex > 3 && !new SharedPreferencesIO(context).isLikeThisMode(activityMoedId)){
                        showIsLikeModeAlert();
                    }
                    forceStop();
                }
                Looper.loop();
            }
        }.start();
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        if(activity.timeOutNotRespondingRunning && activity.isSensor){
        }
    }

    @Override
    public void onDoneUpgradeAskAlert() {
        try {
            // If no market handler is installed, the upgrade request is silently ignored.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+ "com.melvilix.android.subscription.tasmee")));
        } catch (ActivityNotFoundException e) {}
    }
    @Override
    public void onConfirmRegisterAskAlert() {
        new AppAnalytics().sendCurrentAction(activity, context,"Tasmee.Deep","Alert 'Register'","Yes");
    }
    @Override
    public void onSkipRegisterAskAlert() {
        new AppAnalytics().sendCurrentAction(activity, context,"Tasmee.Deep","Alert 'Register'","Skip");
    }
    @Override
    public void onConfirmShareAskAlert() {
        new GOTO().shareApp(activity,resources.getString(R.string.tasmee_share_msg_ios)," \n\n Website: http://website.example/ \n\n Android: https://play.google.com/store/apps/details?id=com.melvilix.android.tasmee \n\n iPhone: https://itunes.apple.com/cy/app/%D8%B3%D9%85%D8%B9%D9%84%D9%8A/id1079356079?mt=8",resources.getString(R.string.mosami3));
        new AppAnalytics().sendCurrentAction(activity, context,"About.App","Btn 'Share'","Yes");
    }
    @Override
    public void onSkipShareAskAlert() {
        new AppAnalytics().sendCurrentAction(activity, context,"About.App","Btn 'Share'","No");
    }
    @Override
    public void onConfirmPostAskAlert(boolean doNotShowAgainPost) {
        Log.e("###MODES", "--onConfirmPostAskAlert ");
        new SharedPreferencesIO(context).setDoNotShowPostFacebook(doNotShowAgainPost);
        new Facebook().post(this);
        new AppAnalytics().sendCurrentAction(activity, context,"Tasmee.Deep","Alert 'Facebook Post Tasmee Deep Page '","Post");
    }
    @Override
    public void onSkipPostAskAlert(boolean doNotShowAgainPost) {
        Log.e("###MODES", "--onSkipPostAskAlert : "+ doNotShowAgainPost);
        new SharedPreferencesIO(context).setDoNotShowPostFacebook(doNotShowAgainPost);
        new AppAnalytics().sendCurrentAction(activity, context,"Tasmee.Deep","Alert 'Facebook Post Tasmee Deep Page '","Skip");
    }

    /*
    Reset the recognizer error counter
     */
    void init_speechkit()
    {
        _errRecognizer = 0;
    }

    /*
    Recognizer: Start Listener
     */
    @Override
    public void onStartRecognizer(Recognizer currentRecognizerObj) {
        Log.e("###Deep", "onStart..: ");
        activity.currentRecognizerObj = currentRecognizerObj;
        activity.isRecognizing = true;
        new SoundUtil().beep(context);

        StartRecognizer();
    }

    /*
    Recognizer: Read mic buffer
     */
    @Override
    public void onReadMicBufferRecognizer(byte[] microphone_buffer, int offset, int length) {
        // Buffers that arrive before onStartRecognizer has stored a recognizer are dropped.
        if(currentRecognizerObj != null)
            VoiceRecognizer(microphone_buffer);
    }

    /*
    Recognizer: Stop Listener
     */
    @Override
    public void onStopRecognizer(Recognizer recognizer) {
        Log.e("###Deep", "onStop..: ");
        if(currentRecognizerObj != null)
            StopRecognizer();
    }

    /*
    Recognizer: Error Listener
     */
    @Override
    public void onErrorRecognizer(Recognizer currentRecognizerObj, String _error) {
        Log.e("###Deep", "onError..: " + _error);

        // Every error counts toward _errRecognizer, including those that return early below; only
        // a successful retry or init_speechkit() resets it.
        _errRecognizer++;

        cancelService();
        saveCloudResult();

        // A null error, a forced stop, or a recognizer that was never initialised only cancels and
        // saves, with no retry.
        if (_error == null || activity.isForceStop || !activity.isInitialRecognizer)
            return;

        // After more than 10 accumulated errors the session gives up, whatever the message says.
        if(_errRecognizer > 10){
            ErrorRecognizer("No decoder available");
        }else if(_error.toString().contains("java.net.ConnectException: failed to connect to")){
            ErrorRecognizer("Network is unreachable");
        }else if(!_error.toString().contains("java.net.SocketException: Socket closed")
                && (_error.toString().contains("No decoder available")
                || _error.toString().contains("SocketException:")
                || _error.toString().contains("SSLException:")
                || _error.toString().contains("EOFException:")
                || _error.toString().contains("SocketTimeoutException:")
                || _error.toString().contains("java.lang.Exception:"))){
            if(_error.toString().contains("No decoder available")){
                // A missing decoder is retried at most 3 times before being reported. Example: the
                // 4th consecutive such error gives _errRecognizer = 4 > 3.
                if(_errRecognizer > 3) {
                    ErrorRecognizer("No decoder available");
                    return;
                }else{
                    sleeping(3000);
                }
            }else {
                sleeping(3000);
            }
            // Checked again because the 3 s sleep may have overlapped a user stop.
            if (activity.isForceStop)
                return;
            // The retry resets the counter and restarts only while recognition is active and no
            // MP3 is playing; a plain "java.lang.Exception" retries regardless.
            if(activity.isRecognizing && !isMp3Plying) {
                activity._errRecognizer = 0;
                startDownloadHMM();
            }else if(_error.toString().contains("java.lang.Exception")){
                activity._errRecognizer = 0;
                startDownloadHMM();
            }
        }
    }

    /*
    Recognizer: Pause Listener
     */
    @Override
    public void onPauseRecognizer() {
        Log.e("###Deep", "onPause..: ");
        if(currentRecognizerObj != null)
            PauseRecognizer();
    }

    /*
    Recognizer: Resume Listener
     */
    @Override
    public void onResumeRecognizer() {
        Log.e("###Deep", "onResume..: ");
        if(currentRecognizerObj != null)
            ResumeRecognizer();
    }

    /*
    Recognizer: Partial Result Listener
     */
    @Override
    public void onPartialResult(Recognizer currentRecognizerObj, String partialResultJson) {
        Log.e("@DEEP", "--onPartialResult ::: " + (System.currentTimeMillis() - tmpTimeToSkipResult));
        Log.e("@DEEP", "--onPartialResult ::: " + partialResultJson);
        // A forced stop seen during partial results stops the session again rather than processing
        // the result.
        if(activity.isForceStop){
            forceStop();
            return;
        };
        if (partialResultJson == null){
            return;
        }
        PartialRecognizer(partialResultJson);
    }

    /*
    Recognizer: Final Result Listener
     */
    @Override
    public void onFinalResultRecognizer(Recognizer currentRecognizerObj, final String resultJson, final ByteArrayOutputStream memoryOStream, final String randomId) {
        Log.e("@DEEP", "--onFinalResultRecognizer ::: " + resultJson);
        EndOfSpeech();
        // Token touch tracking is turned back on once speech ends, so verses can be tapped while
        // the result is shown.
        touchTokenFilter.setTracking(true);
        showBarDownOne();
        // The JSON parsing and Popup rendering run through post() so they execute on the UI
        // thread, since this callback can arrive on another thread.
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                // Locking on the activity keeps result rendering from interleaving with other
                // blocks that synchronize on the same activity object.
                synchronized(activity) {
                    try {
                        final JSONObject jsonObject = new JSONObject(resultJson);
                        // Only a response whose "statusCode" is present and equals 200 is shown
                        // and saved; any other status, or a JSON parse failure, leaves the page
                        // without a result popup.
                        if (!jsonObject.isNull("statusCode") && jsonObject.getInt("statusCode") == 200) {
                            final JSONArray resultJson = jsonObject.getJSONObject("body").getJSONArray("tokens");
                            String wavUrl = jsonObject.getJSONObject("body").getString("wavUrl");

                            Log.e("###REITERATION", "resultJson: " + resultJson.length());
                            new Popup().result(activity, context, activity.tokenImageViews, resultJson, randomId, wavUrl, true, resources);

                            saveAudio(memoryOStream, randomId);
                        }
                    }catch (JSONException e) {

                    }
                }
            }
        });
    }

    /**
     * The WAV and FLAC files are written from the same in-memory stream on a background thread, so
     * the UI is not held up by file I/O.
     */
    private void saveAudio(ByteArrayOutputStream memoryOStream, String randomId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                new FileIO().saveAudioToWav(context, memoryOStream, randomId);
                new FileIO().saveAudioToFlac(context, memoryOStream, randomId);
            }
        }).start();
    }

    private void startDownloadHMM(){
        // User info is deleted when the email or creation date is missing, empty, or the literal
        // text "null".
        if(activity.userBean == null || userBean.getEmail() == null || userBean.getEmail().equals("null") || TextUtils.isEmpty(userBean.getEmail()) ||
                userBean.getCreatedAt() == null || userBean.getCreatedAt().equals("null") || TextUtils.isEmpty(userBean.getCreatedAt())) {
            new SharedPreferencesIO(context).deleteUserInfo();
        }
        // Until the app has been shared, the share prompt is shown instead of starting the
        // recognizer; the recognizer is initialised only once sharing is recorded.
        if(!new SharedPreferencesIO(context).isShareApp()){
            shareAskAlert.show(activity,resources,resources.getString(R.string.get_full_version),resources.getString(R.string.successful_registration_msg2)+" \n "+ resources.getString(R.string.Hadith_dal_3la_khair));
        }else{
            onInitialRecognizer(true);
        }
    }

}
