package com.melvilix.android.tasmee.ui.activity.mode.tmp.DeepSocketLocalDiff;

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
import com.android.eqra.fobeid.io.bean.TokenBean;
import com.android.eqra.fobeid.io.bean.TokenImageView;
import com.android.eqra.fobeid.io.bean.TokenResultBean;
import com.android.eqra.fobeid.io.bean.TokenResultDiffBean;
import com.android.eqra.fobeid.io.bean.UserBean;
import com.android.eqra.fobeid.io.tmp.SharedPreferencesIO;
import com.android.eqra.fobeid.recognition.audio.MP3Player;
import com.android.eqra.fobeid.recognition.audio.SoundUtil;
import com.android.eqra.fobeid.service.Facebook;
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
import com.android.eqra.fobeid.utility.AppAnalytics;
import com.melvilix.android.tasmee.GOTO;
import com.melvilix.android.tasmee.R;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class TasmeeDeepV9CloudActivity extends AppCompatActivity implements IndexFragment.OnStopTrackingNavigatePage, TouchScreenFilter.TouchScreenFilterListener, TouchTokenFilter.OnStopTrackingVersesTouch, MP3Player.MP3PlayerListener, SensorEventListener, RegisterAskAlert.RegisterAskAlertListener, UpgradeAskAlert.UpgradeAskAlertListener, ShareAskAlert.ShareAskAlertListener, PostAskAlert.PostAskAlertListener {

    private long oldTime;
    private long tmpTimeToSkipResult;
    private static long cOldRecordingTimerMillis;
    private boolean isSensor;

    private int cSurahIndex;
    private int cAyahFromIndex;
    private int latestAcceptedAyahFromIndex;
    private int cAyahToIndex;
    private int currentAyahIndex;

    private int cPageIndex;

    private boolean isMp3Plying;
    private boolean isPrepareMp3Plying;
    private boolean isReciterVoice;
    private String reciterId;

    private boolean isRecognizing;
    private boolean isPauseRecognizing;
    private boolean isForceStop;

    private int activityMoedId = 16;
    private UserBean userBean = new UserBean();
    int _errRecognizer = 0;

    private static Resources resources;
    private static Context context;

    private boolean isLoadingPage;
    private boolean isNextPage;

    private RelativeLayout mainLayoutQuranPage;
    private WaitingDialog wDialog;
    private MP3Player mPlayer;

    private boolean timeOutNotRespondingRunning;

    private TokenResultDiffBean verses;

    private ArrayList<TokenBean> tokensList;
    private ArrayList<TokenImageView> tokenImageViews;
    private TouchTokenFilter touchTokenFilter;

    private TasmeeDeepV9CloudActivity activity;
    private ShareAskAlert shareAskAlert;
    private int nextSurahIndex = 0;
    private int nextAyahFromIndex = 0;
    private int nextAyahToIndex = 0;
    private TokenResultBean latestCorrectTokenResultBean;
    private TokenResultBean firstErrorTokenResultBean;
    private int nextNSurahIndex = 0;
    private int nextNAyahFromIndex = 0;
    private int nextNAyahToIndex = 0;
    private AtomicBoolean isRecording = new AtomicBoolean(false);


    static String cResult = "";

    private void startRecognizerNextPage() {

        // Runs on a worker thread because the loops below block with sleeps; running this on the
        // main thread would freeze the UI until playback and page loading finish.
        new Thread() {
            @Override
            public void run() {
                // A Looper is prepared so code on this thread that needs one can run;
                // Looper.loop() further down keeps the thread alive afterwards.
                Looper.prepare();

                Log.e("@Done", "------------------------------------------------------------");

                UpdatePartialResultText("");

                StopTimeRecording();
                pauseService();
                stopBtnVisibility(false);
                lightBulbBtnVisibility(false);
                resumeBtnVisibility(false);
                // When the reciter's voice is in use, advancing waits until both preparing and
                // playing the MP3 are over, polling every 200 ms, so recognition never resumes
                // over the audio.
                if(activity.isReciterVoice)
                {
                    while (activity.isMp3Plying || activity.isPrepareMp3Plying) {
                        sleeping(200L);
                    }
                }
                resumeBtnSetIcon(false);

                // A force stop raised while waiting ends the thread here, before any state is
                // reset or the page moves on.
                if (activity.isForceStop)
                    return;

                resetDiffVariables();

                if (activity.mPlayer != null)
                    activity.mPlayer.stop();

                activity.isSensor = false;


                // Surah 114 is the last one, so past it there is nothing to advance to and the
                // session ends with the closing message.
                if (tokensList != null && cSurahIndex != 114) {

                    // Assumes tokensList is not empty; an empty list would throw here.
                    TokenBean endTokenBean = tokensList.get(tokensList.size() - 1);

                    // Branch 1: the last token on the page sits in the current surah at the last
                    // accepted ayah, so the recitation continues onto the next page.
                    if (endTokenBean.getSurahIndex() == cSurahIndex && cSurahIndex != 0 && endTokenBean.getAyahIndex() == latestAcceptedAyahFromIndex) {

                        Log.e("@@@@@@", "@startRecognizerNextPage : 1");
                        activity.isNextPage = true;
                        // The page load is posted to the layout's thread and then handed to its
                        // own thread with a Looper, so nextPage() does not run on this polling
                        // thread.
                        mainLayoutQuranPage.post(new Runnable() {
                            public void run() {
                                new Thread() {
                                    @Override
                                    public void run() {
                                        Looper.prepare();

                                        nextPage();

                                        Looper.loop();
                                    }
                                }.start();
                            }
                        });

                        // wait until the next page has finished loading
                        activity.isLoadingPage = true;
                        // Blocks until isLoadingPage turns false, polling every 100 ms; nothing
                        // here limits how long it waits.
                        while (activity.isLoadingPage) {
                            sleeping(100L);
                        }

                        activity.latestCorrectTokenResultBean = null;
                        activity.firstErrorTokenResultBean = null;
                        // isPauseRecognizing must be true or resumeService() does nothing.
                        activity.isPauseRecognizing = true;
                        stopBtnVisibility(true);
                        resumeBtnVisibility(true);
                        resumeBtnSetIcon(true);
                        resumeService();

                    } else {

                        // Branch 2: the last correct result reached cAyahToIndex of the current
                        // surah, so the range moves to the queued next surah, starting from ayah
                        // 1.
                        if (latestCorrectTokenResultBean != null && cSurahIndex != 0 && nextSurahIndex != 0 && latestCorrectTokenResultBean.getSurahIndex() == cSurahIndex
                                && latestCorrectTokenResultBean.getSurahIndex() != nextSurahIndex
                                && latestCorrectTokenResultBean.getAyahIndex() == cAyahToIndex) {

                            Log.e("@@@@@@", "@startRecognizerNextPage : 2");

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

                        } else if (latestCorrectTokenResultBean != null && cSurahIndex != 0 && nextSurahIndex != 0 && nextNSurahIndex != 0 && latestCorrectTokenResultBean.getSurahIndex() == nextSurahIndex
                                && latestCorrectTokenResultBean.getSurahIndex() != nextNSurahIndex
                                && latestCorrectTokenResultBean.getAyahIndex() == cAyahToIndex) {

                            Log.e("@@@@@@", "@startRecognizerNextPage : 3");

                            activity.cSurahIndex = nextNSurahIndex;
                            activity.cAyahFromIndex = nextNAyahFromIndex;
                            activity.latestAcceptedAyahFromIndex = 1;
                            activity.cAyahToIndex = nextNAyahToIndex;
                            // Reads cAyahFromIndex after it was set just above, so
                            // currentAyahIndex takes the new starting ayah.
                            activity.currentAyahIndex = cAyahFromIndex;

                            resetDiffVariables();
                            Log.e("@", "surahIndex: " + cSurahIndex + " ayahFromIndex: " + cAyahFromIndex + " ayahToIndex: " + cAyahToIndex);

                            activity.latestCorrectTokenResultBean = null;
                            activity.firstErrorTokenResultBean = null;
                            activity.isPauseRecognizing = true;
                            stopBtnVisibility(true);
                            resumeBtnVisibility(true);
                            resumeBtnSetIcon(true);
                            resumeService();

                        } else {
                            Log.e("@@@@@@", "@startRecognizerNextPage : 4");

                            showMsg(resources.getString(R.string.good_mosami3_msg), false);
                            forceStop();
                        }

                    }

                    // Keeps this thread's Looper running after one of the branches has finished.
                    Looper.loop();

                } else {
                    showMsg(resources.getString(R.string.good_mosami3_msg), false);
                    forceStop();
                }
            }
        }.start();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (activity.timeOutNotRespondingRunning && activity.isSensor) {
        }
    }

    @Override
    public void onDoneUpgradeAskAlert() {
        try {
            // Opens the store page through the market: scheme; when no app can handle it, the
            // exception is swallowed and nothing happens.
            startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + "com.melvilix.android.subscription.tasmee")));
        } catch (ActivityNotFoundException e) {
        }
    }

    @Override
    public void onConfirmRegisterAskAlert() {
        new AppAnalytics().sendCurrentAction(activity, context, "Tasmee.Deep", "Alert 'Register'", "Yes");
        new GOTO().registerActivity(activity, context, activity.activityMoedId);
    }

    @Override
    public void onSkipRegisterAskAlert() {
        new AppAnalytics().sendCurrentAction(activity, context, "Tasmee.Deep", "Alert 'Register'", "Skip");
    }

    @Override
    public void onConfirmShareAskAlert() {
        new GOTO().shareApp(activity, resources.getString(R.string.tasmee_share_msg_ios),
                " \n\n Website: http://app-website.example/ \n\n Android: https://play.google.com/store/apps/details?id=com.melvilix.android.tasmee \n\n iPhone: https://itunes.apple.com/cy/app/%D8%B3%D9%85%D8%B9%D9%84%D9%8A/id1079356079?mt=8",
                resources.getString(R.string.mosami3));

        new AppAnalytics().sendCurrentAction(activity, context, "About.App", "Btn 'Share'", "Yes");
    }

    @Override
    public void onSkipShareAskAlert() {
        new AppAnalytics().sendCurrentAction(activity, context, "About.App", "Btn 'Share'", "No");
    }

    @Override
    public void onConfirmPostAskAlert(boolean doNotShowAgain) {
        Log.e("###MODES", "--onConfirmPostAskAlert ");
        new SharedPreferencesIO(context).setDoNotShowPostFacebook(doNotShowAgain);

        new Facebook().post(this);

        new AppAnalytics().sendCurrentAction(activity, context, "Tasmee.Deep", "Alert 'Facebook Post Tasmee Deep Page '", "Post");
    }

    @Override
    public void onSkipPostAskAlert(boolean doNotShowAgain) {
        Log.e("###MODES", "--onSkipPostAskAlert : " + doNotShowAgain);
        new SharedPreferencesIO(context).setDoNotShowPostFacebook(doNotShowAgain);

        new AppAnalytics().sendCurrentAction(activity, context, "Tasmee.Deep", "Alert 'Facebook Post Tasmee Deep Page '", "Skip");

    }


    private void startDownloadHMM() {

        // Stored user info is deleted when the email or the creation date is null, the text "null"
        // or empty, which marks the user as not registered.
        if (activity.userBean == null || userBean.getEmail() == null || userBean.getEmail().equals("null") || TextUtils.isEmpty(userBean.getEmail()) || userBean.getCreatedAt() == null || userBean.getCreatedAt().equals("null") || TextUtils.isEmpty(userBean.getCreatedAt())) {
            new SharedPreferencesIO(context).deleteUserInfo();
        }

        // Until the app has been shared, the share prompt is shown in place of starting
        // recognition.
        if (!new SharedPreferencesIO(context).isShareApp()) {
            shareAskAlert.show(activity, resources,
                    resources.getString(R.string.get_full_version),
                    resources.getString(R.string.successful_registration_msg2) + " \n " + resources.getString(R.string.Hadith_dal_3la_khair)
            );
        } else {
            onInitialRecognizer(true);
        }
    }


    private void startupRecognizer() {

        // Recognition restarts from the last accepted ayah rather than the first one chosen.
        activity.cAyahFromIndex = latestAcceptedAyahFromIndex;
        resetDiffVariables();
        Log.e("@startupRecognizer", "#surahIndex: " + cSurahIndex + " #ayahFromIndex: " + cAyahFromIndex + " #pageIndex: " + cPageIndex+"  verses:  "+verses);


        // A surah, an end ayah and loaded verses are all required; otherwise the user is asked to
        // choose ayat first.
        if (activity.cSurahIndex != 0 && activity.cAyahToIndex != 0 && activity.cAyahToIndex != 0 && activity.verses != null) {


            startService(null,activity.userBean.getEmail(), activity.userBean.getUserKey(), activity.cSurahIndex, activity.cAyahFromIndex, activity.cAyahToIndex, activity.cPageIndex);

        } else {
            showMsg(resources.getString(R.string.select_ayat_first), true);
        }

    }


    /**
     * isForceStop is set first so worker threads that check it stop before the rest of the
     * teardown runs.
     */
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

            touchTokenFilter.trackingTokens(activity, context, activity.tokenImageViews, true);

            if (activity.mPlayer != null)
                activity.mPlayer.stop();
        } catch (OutOfMemoryError | Exception e) {

        }
    }


    private void startService(final String reciter, final String _email, final String _key, final int surahIndex, final int ayahFromIndex, final int ayahToIndex, final int pageIndex) {
        cResult = "";

        activity.currentAyahIndex = ayahFromIndex;

        Log.e("###RECITATION", "starService ?? surahIndex: " + surahIndex + " ayahFromIndex: " + ayahFromIndex + " ayahToIndex: " + ayahToIndex + " pageIndex: " + pageIndex + " reciterId: " + reciterId);

        // When the start ayah is past cAyahFromIndex, the ayat before it are also lightened, using
        // indices shifted down by one.
        if (activity.cAyahFromIndex <= ayahFromIndex - 1)
            new ColorizeVerses().verseAlphaLight(activity.cSurahIndex, ayahFromIndex - 1, ayahToIndex - 1, activity.tokenImageViews);

        new ColorizeVerses().verseAlphaLight(activity.cSurahIndex, activity.cAyahFromIndex, activity.cAyahToIndex, activity.tokenImageViews);

        // Start Recognizer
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
        // Resumes only when not force-stopped, no MP3 is playing, and recognition was paused; if
        // any of these fails the call does nothing.
        if (!activity.isForceStop && !activity.isMp3Plying && activity.isPauseRecognizing)
            ResumeRecognizer();
    }

    private void onInitialRecognizer(boolean _isInitialRecognizer) {

        _errRecognizer = 0;

        activity.isInitialRecognizer = _isInitialRecognizer;
        Log.e("@onInitialRecognizer", "---" + _isInitialRecognizer);

        if (_isInitialRecognizer) {
            if (activity.wDialog != null)
                activity.wDialog.hide();

            startupRecognizer();

            showBarDownTwo();
            resumeBtnSetIcon(true);
        }

    }

    private void StartRecognizer() {
        Log.e("@onStartRecognizer", "---");

        // Clears every playback and pause flag so that leftover state from an earlier session
        // cannot block resumeService().
        activity.isRecognizing = true;
        activity.isPrepareMp3Plying = false;
        activity.isMp3Plying = false;
        activity.isPauseRecognizing = false;
        activity.isForceStop = false;

        // Both timestamps start at now, so elapsed-time checks count from this start.
        activity.oldTime = System.currentTimeMillis();
        activity.tmpTimeToSkipResult = System.currentTimeMillis();
        BeginningOfSpeech();

        lightBulbBtnVisibility(true);

        showMsg(resources.getString(R.string.start_recognizer), false);

        touchTokenFilter.setTracking(false);

        new PrepareMosami3Popup().resetColorVerses(activity, cSurahIndex, cAyahFromIndex, cAyahToIndex, tokenImageViews);

        // A recording still in progress is stopped before listening starts again, so two sessions
        // never overlap.
        if(isRecording.get())
            stopListening();

        // The static recording timer is reset, which shares it across instances of this activity.
        cOldRecordingTimerMillis = 0;

        StartTimeRecording();
        startListening();
    }



    private void BeginningOfSpeech() {

        timeOutNotRespondingStart();
    }

    private void EndOfSpeech() {

        timeOutNotRespondingKill();
    }

}
