package com.melvilix.android.tasmee.ui.activity.mode.tmp.test._old;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.hardware.Sensor;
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

public class OldTasmeeDeepActivity extends AppCompatActivity implements IndexFragment.OnStopTrackingNavigatePage,
    TouchScreenFilter.TouchScreenFilterListener,
    TouchTokenFilter.OnStopTrackingVersesTouch,
    MP3Player.MP3PlayerListener,
    SensorEventListener,
    RegisterAskAlert.RegisterAskAlertListener,
    UpgradeAskAlert.UpgradeAskAlertListener,
    ShareAskAlert.ShareAskAlertListener,
    PostAskAlert.PostAskAlertListener,
    Recognizer.RecognizerListener {

    private static Context context;
    private static Resources resources;

    private int activityMoedId = 14;

    private OldTasmeeDeepActivity activity;
    private boolean isInitialRecognizer;

    private ArrayList<TokenBean> tokensList;
    private ArrayList<TokenImageView> tokenImageViews;
    private TouchTokenFilter touchTokenFilter;
    private boolean timeOutNotRespondingRunning;

    private MP3Player mPlayer;
    private boolean isMp3Plying;
    private TokenResultBean firstErrorTokenResultBean;
    private TokenResultBean latestCorrectTokenResultBean;
    private int latestAcceptedAyahFromIndex;
    private int latestResultIndex;
    private boolean isNextPage;
    private boolean isLoadingPage;
    private boolean isPauseRecognizing;

    private boolean isForceStop;

    private ShareAskAlert shareAskAlert;

    private RelativeLayout mainLayoutQuranPage;

    private boolean isPrepareMp3Plying;
    private boolean isReciterVoice;
    private int cSurahIndex;
    private int cAyahFromIndex;
    private int cAyahToIndex;

    private int nextSurahIndex;
    private int nextAyahFromIndex;
    private int nextAyahToIndex;

    private int nextNSurahIndex;
    private int nextNAyahFromIndex;
    private int nextNAyahToIndex;
    private boolean isSensor;
    private long tmpTimeToSkipResult;
    private UserBean userBean = new UserBean();

    /**
     * Runs the end-of-page sequence off the UI thread because it busy-waits with sleeps;
     * Looper.prepare lets Android calls that need a Looper work on this worker thread.
     */
    private void startRecognizerNextPage() {

        new Thread() {
            public void run() {
                Looper.prepare();
                Log.e("@Done", "------------------------------------------------------------");
                stopBtnVisibility(false);
                lightBulbBtnVisibility(false);
                resumeBtnVisibility(false);

                if (activity.isReciterVoice) {
                    // With the reciter voice on, the page switch waits in 200 ms steps until the
                    // MP3 has finished preparing and playing, so the audio is not cut off by the
                    // stop below.
                    while (activity.isMp3Plying || activity.isPrepareMp3Plying) {
                        sleeping(200);
                    }
                }

                // The cloud result is saved before the service pauses, so results from the page
                // just finished are stored before any state is reset.
                saveCloudResult();
                pauseService();

                sleeping(1000);
                resumeBtnSetIcon(false);

                // A force stop during the one-second pause above ends the sequence here, before
                // any variables are reset or a new page is loaded.
                if (activity.isForceStop) {
                    return;
                }
                resetDiffVariables();

                if (activity.mPlayer != null) {
                    activity.mPlayer.stop();
                }
                activity.isSensor = false;


                // Surah 114 is the last one, so there is no page after it; in that case, or when
                // no tokens are loaded, the session ends in the final else branch.
                if (tokensList != null && cSurahIndex != 114) {
                    // Assumes tokensList is not empty; an empty list throws
                    // IndexOutOfBoundsException here.
                    TokenBean tokenBean = tokensList.get(tokensList.size() - 1);
                    // Case 1: the last token on the page belongs to the current surah and its ayah
                    // is the last one accepted, so the whole page has been read and the next page
                    // is loaded.
                    if (tokenBean.getSurahIndex() == cSurahIndex && cSurahIndex != 0
                            && tokenBean.getAyahIndex() == latestAcceptedAyahFromIndex) {

                        Log.e("@@@@@@", "@startRecognizerNextPage : 1");
                        activity.isNextPage = true;

                        // nextPage is posted through the layout's handler and then run on its own
                        // Looper thread, so this worker never blocks the UI thread while it polls
                        // below.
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

                        // Wait until the next page has finished loading
                        activity.isLoadingPage = true;
                        while (activity.isLoadingPage) {
                            sleeping(100);
                        }
                        // Progress markers are cleared so results from the old page are not
                        // matched against the new one; recognition then starts again in the paused
                        // state.
                        activity.latestCorrectTokenResultBean = null;
                        activity.firstErrorTokenResultBean = null;
                        activity.isPauseRecognizing = true;

                        stopBtnVisibility(true);
                        resumeBtnVisibility(true);
                        resumeBtnSetIcon(true);
                        resumeService();
                        StartRecognizer();

                    } else if (latestCorrectTokenResultBean != null && cSurahIndex != 0
                            && nextSurahIndex != 0
                            && latestCorrectTokenResultBean.getSurahIndex() == cSurahIndex
                            && latestCorrectTokenResultBean.getSurahIndex() != nextSurahIndex
                            && latestCorrectTokenResultBean.getAyahIndex() == cAyahToIndex) {

                        Log.e("@@@@@@", "@startRecognizerNextPage : 2");
                        activity.cSurahIndex = nextSurahIndex;
                        activity.cAyahFromIndex = nextAyahFromIndex;
                        // Reading of the new surah begins at ayah 1.
                        activity.latestAcceptedAyahFromIndex = 1;
                        activity.cAyahToIndex = nextAyahToIndex;
                        resetDiffVariables();

                        Log.e("@", "surahIndex: " + cSurahIndex
                                + " ayahFromIndex: " + cAyahFromIndex + " ayahToIndex: " + cAyahToIndex);

                        activity.latestCorrectTokenResultBean = null;
                        activity.firstErrorTokenResultBean = null;
                        activity.isPauseRecognizing = true;

                        stopBtnVisibility(true);
                        resumeBtnVisibility(true);
                        resumeBtnSetIcon(true);
                        resumeService();
                        StartRecognizer();

                    } else if (latestCorrectTokenResultBean != null && cSurahIndex != 0
                            && nextSurahIndex != 0 && nextNSurahIndex != 0
                            && latestCorrectTokenResultBean.getSurahIndex() == nextSurahIndex
                            && latestCorrectTokenResultBean.getSurahIndex() != nextNSurahIndex
                            && latestCorrectTokenResultBean.getAyahIndex() == cAyahToIndex) {

                        Log.e("@@@@@@", "@startRecognizerNextPage : 3");
                        activity.cSurahIndex = nextNSurahIndex;
                        activity.cAyahFromIndex = nextNAyahFromIndex;
                        activity.latestAcceptedAyahFromIndex = 1;
                        activity.cAyahToIndex = nextNAyahToIndex;
                        resetDiffVariables();

                        Log.e("@", "surahIndex: " + cSurahIndex
                                + " ayahFromIndex: " + cAyahFromIndex + " ayahToIndex: " + cAyahToIndex);

                        activity.latestCorrectTokenResultBean = null;
                        activity.firstErrorTokenResultBean = null;
                        activity.isPauseRecognizing = true;

                        stopBtnVisibility(true);
                        resumeBtnVisibility(true);
                        resumeBtnSetIcon(true);
                        resumeService();
                        StartRecognizer();

                    } else {
                        Log.e("@@@@@@", "@startRecognizerNextPage : 4");
                        showMsg(resources.getString(R.string.good_mosami3_msg), false);

                        if (activity.latestResultIndex > 3) {
                            if (!new SharedPreferencesIO(context).isLikeThisMode(activityMoedId)) {
                                showIsLikeModeAlert();
                            }
                        }

                        forceStop();
                    }
                    // Keeps this worker's Looper running after a continue or stop branch; it
                    // returns only when the Looper is quit, so this thread stays alive.
                    Looper.loop();
                } else {
                    showMsg(resources.getString(R.string.good_mosami3_msg), false);
                    if (activity.latestResultIndex > 3) {
                        if (!new SharedPreferencesIO(context).isLikeThisMode(activityMoedId)) {
                            showIsLikeModeAlert();
                        }
                    }
                    forceStop();
                }

            }
        }.start();
    }


    @Override
    public void onSensorChanged(SensorEvent event) {
        // Shake input counts only while the not-responding timeout is running and only once per
        // page; isSensor is reset to false when the next page starts.
        if (activity.timeOutNotRespondingRunning) {
            if (!activity.isSensor) {
                if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                    mGravity = event.values.clone();
                    // Shake detection
                    float x = mGravity[0];
                    float y = mGravity[1];
                    float z = mGravity[2];
                    mAccelLast = mAccelCurrent;
                    // Magnitude of the acceleration vector; at rest it is about gravity (about
                    // 9.8), so the change between samples is what matters.
                    mAccelCurrent = (float) Math.sqrt(x * x + y * y + z * z);
                    float delta = mAccelCurrent - mAccelLast;
                    // Exponential filter: 90% of the old value is kept and the new change is
                    // added, so a steady tilt fades out while a sharp jolt pushes mAccel above 3.
                    mAccel = mAccel * 0.9f + delta; // perform low-cut filter
                    if (mAccel > 3) {
                        // isSensor is checked again and set right after EndOfSpeech, so one shake
                        // makes only one forced red token.
                        if (!activity.isForceStop && !activity.isSensor) {
                            EndOfSpeech();
                            activity.isSensor = true;
                            Log.e("@", "SSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSS");
                            forceRedToken();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onDoneUpgradeAskAlert() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + "com.example.subscription")));
        } catch (ActivityNotFoundException e) {
        }

    }

    @Override
    public void onConfirmRegisterAskAlert() {
        new AppAnalytics().sendCurrentAction(activity, context, "Tasmee.Deep", "Alert 'Register'", "Yes");

    }

    @Override
    public void onSkipRegisterAskAlert() {
        new AppAnalytics().sendCurrentAction(activity, context, "Tasmee.Deep", "Alert 'Register'", "Skip");

    }

    @Override
    public void onConfirmShareAskAlert() {
        String msg = " \n\n Website: http://www.app-site.example/" +
                " \n\n Android: https://play.google.com/store/apps/details?id=com.example.app" +
                " \n\n iPhone: https://itunes.apple.com/cy/app/app/id0000000000?mt=8";

        new GOTO().shareApp(activity, resources.getString(R.string.tasmee_share_msg_ios),
                msg,
                resources.getString(R.string.mosami3));

        new AppAnalytics().sendCurrentAction(activity, context, "About.App", "Btn 'Share'", "Yes");
    }

    @Override
    public void onSkipShareAskAlert() {
        new AppAnalytics().sendCurrentAction(activity, context, "About.App", "Btn 'Share'", "No");

    }

    @Override
    public void onConfirmPostAskAlert(boolean isDoNotShowAgain) {
        Log.e("###MODES", "--onConfirmPostAskAlert ");
        new SharedPreferencesIO(context).setDoNotShowPostFacebook(isDoNotShowAgain);

        new Facebook().post(this);

        new AppAnalytics().sendCurrentAction(activity, context, "Tasmee.Deep", "Alert 'Facebook Post Tasmee Deep Page '", "Post");

    }

    @Override
    public void onSkipPostAskAlert(boolean isDoNotShowAgain) {
        Log.e("###MODES", "--onSkipPostAskAlert : " + isDoNotShowAgain);
        new SharedPreferencesIO(context).setDoNotShowPostFacebook(isDoNotShowAgain);

        new AppAnalytics().sendCurrentAction(activity, context, "Tasmee.Deep", "Alert 'Facebook Post Tasmee Deep Page '", "Skip");

    }



    /**
     * Counts recognizer errors in a row; it is reset when the recognizer restarts after a retry.
     */
    int _errRecognizer = 0;

    void init_speechkit() {
        _errRecognizer = 0;

    }

    @Override
    public void onStartRecognizer(Recognizer recognizer) {
        Log.e("###Deep", "onStart..: ");
        activity.currentRecognizerObj = recognizer;
        activity.isRecognizing = true;
        new SoundUtil().beep(context);
        StartRecognizer();

    }

    @Override
    public void onReadMicBufferRecognizer(byte[] buffer, int size, int readSize) {
        if (currentRecognizerObj != null) {
            VoiceRecognizer(buffer);
        }
    }

    @Override
    public void onStopRecognizer(Recognizer recognizer) {
        Log.e("###Deep", "onStop..: ");
        if (currentRecognizerObj != null) {
            StopRecognizer();
        }
    }

    @Override
    public void onErrorRecognizer(Recognizer recognizer, final String err) {
        Log.e("###Deep", "onError..: " + err);
        // The counter goes up and the service is cancelled and the result saved before any early
        // return, so every error is counted and stored even when nothing else happens.
        _errRecognizer++;

        cancelService();
        saveCloudResult();
        if (err == null) {
            return;
        }
        if (activity.isForceStop) {
            return;
        }
        if (!activity.isInitialRecognizer) {
            return;
        }

        // Hard limit: after more than 10 errors the error is reported and no more retries are
        // made, whatever the message says.
        if (_errRecognizer > 10) {
            ErrorRecognizer("No decoder available");
            return;
        }


        // Error kinds are told apart by matching the error text, so a change in the exception
        // message wording changes which branch runs.
        if (err.toString().contains("java.net.ConnectException: failed to connect to")) {
            ErrorRecognizer("Network is unreachable");
            return;
        }

        // A closed socket is taken as a normal shutdown and is neither retried nor reported.
        if (err.toString().contains("java.net.SocketException: Socket closed")) {
            return;
        }

        if (err.toString().contains("No decoder available") || err.toString().contains("SocketException:")
                || err.toString().contains("SSLException:") || err.toString().contains("EOFException:")
                || err.toString().contains("SocketTimeoutException:") || err.toString().contains("java.lang.Exception:")) {

            if (err.toString().contains("No decoder available")) {
                // "No decoder available" is retried with a 3 s wait at most three times; the
                // fourth time it is reported. Other listed errors always wait 3 s and retry.
                if (_errRecognizer > 3) {
                    ErrorRecognizer("No decoder available");
                    return;
                } else {
                    // This sleep blocks whichever thread delivered the error callback.
                    sleeping(3000);
                }
            } else {
                sleeping(3000);
            }

            if (activity.isForceStop) {
                return;
            }
            // A restart happens only while recognition is active and no MP3 is playing, except for
            // generic java.lang.Exception errors, which always restart.
            if (activity.isRecognizing && !isMp3Plying) {
                activity._errRecognizer = 0;
                startDownloadHMM();
            } else {
                if (err.toString().contains("java.lang.Exception")) {
                    activity._errRecognizer = 0;
                    startDownloadHMM();
                }
            }

        }

    }

    @Override
    public void onPauseRecognizer() {
        Log.e("###Deep", "onPause..: ");
        if (currentRecognizerObj != null) {
            PauseRecognizer();
        }
    }

    @Override
    public void onResumeRecognizer() {
        Log.e("###Deep", "onResume..: ");
        if (currentRecognizerObj != null) {
            ResumeRecognizer();
        }
    }


    @Override
    public void onPartialResult(Recognizer recognizer, String result) {
        Log.e("@DEEP", "--onPartialResult ::: " + (System.currentTimeMillis() - tmpTimeToSkipResult));
        Log.e("@DEEP", "--onPartialResult ::: " + result);

        if (activity.isForceStop) {
            // A partial result that arrives after a force stop runs the stop again instead of
            // being processed.
            forceStop();
            return;
        }
        if (result == null) {
            return;
        }

        BeginningOfSpeech();
        PartialRecognizer(result);

    }

    @Override
    public void onFinalResultRecognizer(Recognizer recognizer, final String result, final ByteArrayOutputStream memoryOStream, final String randomId) {

        Log.e("@DEEP", "--onFinalResultRecognizer ::: " + result);
        EndOfSpeech();
        touchTokenFilter.setTracking(true);
        showBarDownOne();

        // JSON parsing and popup building run on the UI thread. Locking on the activity keeps two
        // final results from building popups at the same time.
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                synchronized (activity) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Only a statusCode of 200 shows the popup and saves audio; other codes
                        // and bad JSON are ignored with no message.
                        if (!jsonObject.isNull("statusCode") && jsonObject.getInt("statusCode") == 200) {
                            JSONObject jsonObjectBody = jsonObject.getJSONObject("body");
                            JSONArray resultJson = jsonObjectBody.getJSONArray("tokens");
                            String cloudLinkAudio = jsonObjectBody.getString("wavUrl");
                            Log.e("###REITERATION", "resultJson: " + resultJson.length());
                            new Popup().result(activity, context, activity.tokenImageViews, resultJson, randomId
                                    , cloudLinkAudio, true, resources);
                            saveAudio(memoryOStream, randomId);
                        }
                    } catch (JSONException e) {
                    }
                }
            }
        });

    }

    private void saveAudio(final ByteArrayOutputStream memoryOStream, final String randomId) {
        // WAV and FLAC files are written on a background thread from the same buffer; the Looper
        // is prepared but never looped, so the thread ends after both writes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                new FileIO().saveAudioToWav(context, memoryOStream, randomId);
                new FileIO().saveAudioToFlac(context, memoryOStream, randomId);
            }
        }).start();
    }

    private boolean isRecognizing;
    private float mAccel;
    private float mAccelCurrent;
    private float mAccelLast;
    private float[] mGravity;
    private Recognizer currentRecognizerObj;


    private void startDownloadHMM() {


        // User info in preferences is deleted when the email or creation date is missing, empty,
        // or the literal text "null".
        if (activity.userBean == null || userBean.getEmail() == null || userBean.getEmail().equals("null")
                || TextUtils.isEmpty(userBean.getEmail()) || userBean.getCreatedAt() == null || userBean.getCreatedAt().equals("null")
                || TextUtils.isEmpty(userBean.getCreatedAt())) {
            new SharedPreferencesIO(context).deleteUserInfo();
        }
        // The recognizer starts only after the app has been shared; until then the share prompt is
        // shown and the method returns without starting.
        if (!new SharedPreferencesIO(context).isShareApp()) {

            shareAskAlert.show(activity
                    , resources,
                    resources.getString(R.string.get_full_version)
                    , resources.getString(R.string.successful_registration_msg2) + " \n " + resources.getString(R.string.Hadith_dal_3la_khair));
            return;
        }

        onInitialRecognizer(true);

    }


}
