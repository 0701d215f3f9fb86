package com.melvilix.android.tasmee.ui.activity.mode.tmp.deep;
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
import com.android.eqra.fobeid.io.bean.TokenResultBean;
import com.android.eqra.fobeid.io.bean.TokenResultDiffBean;
import com.android.eqra.fobeid.io.bean.UserBean;
import com.android.eqra.fobeid.io.tmp.SharedPreferencesIO;
import com.android.eqra.fobeid.recognition.audio.MP3Player;
import com.android.eqra.fobeid.service.Facebook;
import com.android.eqra.fobeid.ui.alert.PostAskAlert;
import com.android.eqra.fobeid.ui.alert.RegisterAskAlert;
import com.android.eqra.fobeid.ui.alert.ShareAskAlert;
import com.android.eqra.fobeid.ui.alert.UpgradeAskAlert;
import com.android.eqra.fobeid.ui.fragment.IndexFragment;
import com.android.eqra.fobeid.ui.touch.TouchScreenFilter;
import com.android.eqra.fobeid.ui.touch.TouchTokenFilter;
import com.android.eqra.fobeid.utility.AppAnalytics;
import com.melvilix.android.tasmee.GOTO;
import com.melvilix.android.tasmee.R;
import java.util.ArrayList;

public class TasmeeDeepSocketActivityFromVersionOneDone extends AppCompatActivity
        implements IndexFragment.OnStopTrackingNavigatePage, TouchScreenFilter.TouchScreenFilterListener,
        TouchTokenFilter.OnStopTrackingVersesTouch, MP3Player.MP3PlayerListener, SensorEventListener,
        RegisterAskAlert.RegisterAskAlertListener, UpgradeAskAlert.UpgradeAskAlertListener,
        ShareAskAlert.ShareAskAlertListener, PostAskAlert.PostAskAlertListener {

    private TasmeeDeepSocketActivityFromVersionOneDone activity;
    private static Context context;
    private static Resources resources;
    private int activityMoedId = 16;

    private UserBean userBean = new UserBean();
    private ArrayList<TokenBean> tokensList;

    private RelativeLayout mainLayoutQuranPage;
    private ShareAskAlert shareAskAlert;

    private boolean isNextPage;
    private boolean isLoadingPage;

    private int cSurahIndex, cAyahFromIndex, cAyahToIndex; //get from current end user to display in aya fragment
    private int nextSurahIndex, nextAyahFromIndex, nextAyahToIndex, nextNSurahIndex,
            nextNAyahFromIndex, nextNAyahToIndex, currentAyahIndex; //to make check when app go to next page to start recognize

    private int latestAcceptedAyahFromIndex;
    private TokenResultBean latestCorrectTokenResultBean;
    private TokenResultBean firstErrorTokenResultBean;

    //diff ayat areable
    private int latestResultIndex; //store last exist latest result index
    private int tmpLatestResultIndex; //store last exist latest result index
    private int countFailLatestResultIndex; //get fail of latest result index
    private int countRepeatResult; //count if result repeated

    private TokenResultDiffBean verses;
    private String totalFinalResult; //to collect all recognition result before recognition has been finished
    private int totalFinalResultCount; //to collect all recognition result before recognition has been finished
    private MP3Player mPlayer;
    private boolean isSensor;
    private boolean isMp3Plying, isMp3Pause, isPrepareMp3Plying, isReciterVoice;
    private int duration;
    private long oldTime;
    private boolean isRecognizing;
    private boolean isPauseRecognizing;
    private boolean isForceStop;
    private boolean timeOutNotRespondingRunning;

    private void resetDiffVariables() {
        activity.totalFinalResult = "";
        activity.totalFinalResultCount = 0;
        // to get all verses in surah with ayahfrom and ayahto (content to compare with filter result)
        activity.verses = getVerses(this.cSurahIndex, this.cAyahFromIndex, this.cAyahToIndex);
        activity.latestResultIndex = 0;
        activity.tmpLatestResultIndex = 0;
        activity.countFailLatestResultIndex = 0;
        activity.countRepeatResult = 0;
        activity.isMp3Plying = false;
        activity.isMp3Pause = false;
        activity.isPrepareMp3Plying = false;
        activity.duration = 0;
        activity.isRecognizing = false;
        activity.isPauseRecognizing = false;
        activity.oldTime = System.currentTimeMillis();
        activity._errRecognizer = 0;
    }

    private void startRecognizerNextPage() {
        new Thread() {
            @Override
            public void run() {
                // The worker thread has no message loop of its own; a Looper is prepared so
                // helpers called from it can create Handlers, and the loop started at the end of
                // the page-turn branches keeps this thread alive afterwards.
                Looper.prepare();
                Log.e("@Done", "------------------------------------------------------------");
                UpdatePartialResultText("");

                StopTimeRecording();
                pauseService();
                stopBtnVisibility(false);
                lightBulbBtnVisibility(false);
                resumeBtnVisibility(false);

                if (activity.isReciterVoice) {
                    // With the reciter voice on, the page change waits until playback and its
                    // preparation have both ended, polling every 200 ms; if neither flag is ever
                    // cleared this thread never proceeds.
                    while (activity.isMp3Plying || activity.isPrepareMp3Plying) {
                        sleeping(200L);
                    }
                }

                resumeBtnSetIcon(false);

                // A forced stop during the wait ends the thread here, before any state is reset or
                // the player is stopped.
                if (activity.isForceStop)
                    return;

                // Counters, flags and the verse range are rebuilt from the current surah and ayah
                // indexes, so those indexes must already hold the range being recited.
                resetDiffVariables();
                if (activity.mPlayer != null)
                    activity.mPlayer.stop();

                activity.isSensor = false;
                // Surah 114 is the last surah, so there is nothing to advance to and the session
                // ends with the closing message instead.
                if (tokensList != null && cSurahIndex != 114) {
                    // Reads the last token of the displayed page; an empty but non-null list would
                    // throw here.
                    TokenBean tb = tokensList.get(tokensList.size() - 1);
                    // The last token on the page was reached in the current surah, so only the
                    // page changes and the surah range stays as it is.
                    if (tb.getSurahIndex() == cSurahIndex && cSurahIndex != 0 && tb.getAyahIndex() == latestAcceptedAyahFromIndex) {
                        Log.e("@@@@@@", "@startRecognizerNextPage : 1");
                        activity.isNextPage = true;

                        // nextPage runs on its own looper thread, started from a runnable posted
                        // to the layout, while this thread blocks until isLoadingPage drops back
                        // to false.
                        mainLayoutQuranPage.post(new Runnable() {
                            @Override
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

                        // The flag is raised after the post, so the wait relies on nextPage
                        // clearing it only after this line; if it clears earlier the loop spins
                        // forever.
                        activity.isLoadingPage = true;
                        while (activity.isLoadingPage)
                            sleeping(100L);

                        // Result markers are cleared and recognition is held paused so the diff
                        // sent next starts from the new page, and the resume button becomes the
                        // way to continue.
                        activity.latestCorrectTokenResultBean = null;
                        activity.firstErrorTokenResultBean = null;
                        activity.isPauseRecognizing = true;
                        //-------------------------------------- Send diff to Server -----------------------------
                        stopBtnVisibility(true);
                        resumeBtnVisibility(true);
                        resumeBtnSetIcon(true);

                        SendDiffInfoBySocketIO();
                        resumeService();
                    }
                    //move on to the next surah
                    else if (latestCorrectTokenResultBean != null && cSurahIndex != 0 && nextSurahIndex != 0 && latestCorrectTokenResultBean.getSurahIndex() == cSurahIndex && latestCorrectTokenResultBean.getSurahIndex() != nextSurahIndex && latestCorrectTokenResultBean.getAyahIndex() == cAyahToIndex) {
                        Log.e("@@@@@@", "@startRecognizerNextPage : 2");
                        activity.cSurahIndex = nextSurahIndex;
                        activity.cAyahFromIndex = nextAyahFromIndex;
                        //NB: when you start recitation from ayah start not 1 use this row to but 1 as here
                        activity.latestAcceptedAyahFromIndex = 1;
                        activity.cAyahToIndex = nextAyahToIndex;

                        // Reset runs after the indexes change so the verses used for comparison
                        // are those of the new surah.
                        resetDiffVariables();

                        Log.e("@", "surahIndex: " + cSurahIndex + " ayahFromIndex: " + cAyahFromIndex + " ayahToIndex: " + cAyahToIndex);

                        activity.latestCorrectTokenResultBean = null;
                        activity.firstErrorTokenResultBean = null;
                        activity.isPauseRecognizing = true;
                        //-------------------------------------- Send diff to Recognition -----------------------------
                        stopBtnVisibility(true);
                        resumeBtnVisibility(true);
                        resumeBtnSetIcon(true);

                        SendDiffInfoBySocketIO();
                        resumeService();
                    }
                    //move on to the surah after the next one
                    else if (latestCorrectTokenResultBean != null && cSurahIndex != 0 && nextSurahIndex != 0 && nextNSurahIndex != 0 && latestCorrectTokenResultBean.getSurahIndex() == nextSurahIndex && latestCorrectTokenResultBean.getSurahIndex() != nextNSurahIndex && latestCorrectTokenResultBean.getAyahIndex() == cAyahToIndex) {
                        Log.e("@@@@@@", "@startRecognizerNextPage : 3");
                        activity.cSurahIndex = nextNSurahIndex;
                        activity.cAyahFromIndex = nextNAyahFromIndex;
                        //NB: when you start recitation from ayah start not 1 use this row to but 1 as here
                        activity.latestAcceptedAyahFromIndex = 1;
                        activity.cAyahToIndex = nextNAyahToIndex;
                        // Recorded from the new start ayah before the reset so it follows the
                        // skipped-to surah.
                        activity.currentAyahIndex = cAyahFromIndex;

                        resetDiffVariables();

                        Log.e("@", "surahIndex: " + cSurahIndex + " ayahFromIndex: " + cAyahFromIndex + " ayahToIndex: " + cAyahToIndex);

                        activity.latestCorrectTokenResultBean = null;
                        activity.firstErrorTokenResultBean = null;
                        activity.isPauseRecognizing = true;
                        //-------------------------------------- Send diff to Recognition -----------------------------
                        stopBtnVisibility(true);
                        resumeBtnVisibility(true);
                        resumeBtnSetIcon(true);

                        SendDiffInfoBySocketIO();
                        resumeService();
                    } else {
                        Log.e("@@@@@@", "@startRecognizerNextPage : 4");
                        showMsg(resources.getString(R.string.good_mosami3_msg), false);
                        forceStop();
                    }
                    // Keeps this thread alive to process messages queued by the calls above; it is
                    // reached in every branch of the surah check, including the stopping one.
                    Looper.loop();

                } else {
                    showMsg(resources.getString(R.string.good_mosami3_msg), false);
                    forceStop();
                }
            }
        }.start();
    }

    int _errRecognizer = 0;

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Reacts only while the no-response timer runs and sensor handling is enabled; isSensor is
        // switched off at each page change.
        if (activity.timeOutNotRespondingRunning && activity.isSensor) {
        }
    }

    @Override
    public void onDoneUpgradeAskAlert() {
        try {
            // Opens the store page of the subscription app; with no app able to handle the market
            // scheme the exception is caught and nothing happens.
            startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=com.melvilix.android.subscription.tasmee")));
        } catch (ActivityNotFoundException e) {
        }
    }

    @Override
    public void onConfirmRegisterAskAlert() {


        new AppAnalytics().sendCurrentAction(this.activity, context, "Tasmee.Deep", "Alert 'Register'", "Yes");
        // The mode id 16 is passed along so the registration screen knows which mode it was opened
        // from.
        new GOTO().registerActivity(activity, context, this.activity.activityMoedId);
    }

    @Override
    public void onSkipRegisterAskAlert() {
        new AppAnalytics().sendCurrentAction(this.activity, context, "Tasmee.Deep", "Alert 'Register'", "Skip");
    }

    @Override
    public void onConfirmShareAskAlert() {

        //------AppAnalytics---- App Analytics - Share - Btn 'Share' - Yes -------
        new GOTO().shareApp(this.activity, resources.getString(R.string.tasmee_share_msg_ios), " \n\n Website: http://www.recitation-app.example/ \n\n Android: https://play.google.com/store/apps/details?id=com.melvilix.android.tasmee \n\n iPhone: https://itunes.apple.com/cy/app/%D8%B3%D9%85%D8%B9%D9%84%D9%8A/id1079356079?mt=8", resources.getString(R.string.mosami3));
        new AppAnalytics().sendCurrentAction(this.activity, context, "About.App", "Btn 'Share'", "Yes");

    }

    @Override
    public void onSkipShareAskAlert() {

        new AppAnalytics().sendCurrentAction(this.activity, context, "About.App", "Btn 'Share'", "No");
    }


    @Override
    public void onConfirmPostAskAlert(boolean doNotShowAgain) {
        Log.e("###MODES", "--onConfirmPostAskAlert ");
        // The checkbox choice is stored before posting so the post prompt honours it next time
        // even if the post fails.
        new SharedPreferencesIO(context).setDoNotShowPostFacebook(doNotShowAgain);
        new Facebook().post(this);
        new AppAnalytics().sendCurrentAction(this.activity, context, "Tasmee.Deep", "Alert 'Facebook Post Tasmee Deep Page '", "Post");
    }

    @Override
    public void onSkipPostAskAlert(boolean doNotShowAgain) {
        Log.e("###MODES", "--onSkipPostAskAlert : " + doNotShowAgain);
        //store the value of the checkbox
        new SharedPreferencesIO(context).setDoNotShowPostFacebook(doNotShowAgain);
        new AppAnalytics().sendCurrentAction(this.activity, context, "Tasmee.Deep", "Alert 'Facebook Post Tasmee Deep Page '", "Skip");
    }

    private void startDownloadHMM() {
        // The text "null" is treated like a missing value, and a missing email or creation time
        // causes the stored user info to be deleted.
        if (this.activity.userBean == null
                || this.userBean.getEmail() == null || this.userBean.getEmail().equals("null") || TextUtils.isEmpty(this.userBean.getEmail())
                || this.userBean.getCreatedAt() == null || this.userBean.getCreatedAt().equals("null") || TextUtils.isEmpty(this.userBean.getCreatedAt())
                ) {
            new SharedPreferencesIO(context).deleteUserInfo();
        }
        boolean isShareApp = new SharedPreferencesIO(context).isShareApp();
        // Until the app has been shared, the share prompt is shown instead of starting
        // recognition; once shared, the recognizer starts straight away.
        if (!isShareApp) {
            this.shareAskAlert.show(this.activity, resources, resources.getString(R.string.get_full_version), resources.getString(R.string.successful_registration_msg2) + " \n " + resources.getString(R.string.Hadith_dal_3la_khair));
        } else
            onInitialRecognizer(true);
    }

}
