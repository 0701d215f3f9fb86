package com.melvilix.android.tasmee.ui.activity.mode.deep;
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
import com.android.eqra.fobeid.recognition.deep.socket.Recognizer;
import com.android.eqra.fobeid.service.Facebook;
import com.android.eqra.fobeid.ui.alert.PostAskAlert;
import com.android.eqra.fobeid.ui.alert.RegisterAskAlert;
import com.android.eqra.fobeid.ui.alert.ShareAskAlert;
import com.android.eqra.fobeid.ui.alert.UpgradeAskAlert;
import com.android.eqra.fobeid.ui.alert.WaitingDialog;
import com.android.eqra.fobeid.ui.fragment.IndexFragment;
import com.android.eqra.fobeid.ui.image.tokens.ColorizeVerses;
import com.android.eqra.fobeid.ui.touch.TouchScreenFilter;
import com.android.eqra.fobeid.ui.touch.TouchTokenFilter;
import com.android.eqra.fobeid.utility.AppAnalytics;
import com.melvilix.android.tasmee.GOTO;
import com.melvilix.android.tasmee.R;
import java.util.ArrayList;

public class TasmeeDeepSocketActivity extends AppCompatActivity implements IndexFragment.OnStopTrackingNavigatePage, TouchScreenFilter.TouchScreenFilterListener,
        TouchTokenFilter.OnStopTrackingVersesTouch, MP3Player.MP3PlayerListener,
        SensorEventListener, RegisterAskAlert.RegisterAskAlertListener,
        UpgradeAskAlert.UpgradeAskAlertListener, ShareAskAlert.ShareAskAlertListener, PostAskAlert.PostAskAlertListener, Recognizer.RecognizerListener {

    static String cResult = "";

    private TasmeeDeepSocketActivity activity;

    private Recognizer currentRecognizerObj;
    private boolean isRecognizing, isForceStop;

    private RelativeLayout mainLayoutQuranPage;

    private boolean isLoadingPage, isNextPage;

    private int nextSurahIndex, nextAyahFromIndex, nextAyahToIndex;
    private int nextNSurahIndex, nextNAyahFromIndex, nextNAyahToIndex;


    private boolean isPauseRecognizing;
    private int currentAyahIndex;

    private boolean isSensor, timeOutNotRespondingRunning;

    private int latestAcceptedAyahFromIndex;
    private TokenResultBean latestCorrectTokenResultBean, firstErrorTokenResultBean;

    private TouchTokenFilter touchTokenFilter;

    private static Context context;
    private static Resources resources;

    private MP3Player mPlayer;


    private int cSurahIndex, cAyahFromIndex, cAyahToIndex, cPageIndex;
    private boolean isMp3Plying, isReciterVoice, isPrepareMp3Plying;
    private String reciterId;

    private UserBean userBean = new UserBean();

    private ArrayList<TokenBean> tokensList;
    private ArrayList<TokenImageView> tokenImageViews;

    private TokenResultDiffBean verses;

    private ShareAskAlert shareAskAlert;

    private int activityMoedId = 16;
    private WaitingDialog wDialog;

    private void startRecognizerNextPage() {
        // Runs on a background thread because it busy-waits on flags below; Looper.prepare lets
        // code that needs a Looper run here, and the Looper.loop at the end of the matched branch
        // keeps this thread alive after that branch finishes.
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                Log.e("@Done", "------------------------------------------------------------");

                UpdatePartialResultText("");
                StopTimeRecording();
                pauseService();

                stopBtnVisibility(false);
                lightBulbBtnVisibility(false);
                resumeBtnVisibility(false);

                // wait until the reciter audio has finished playing
                if (activity.isReciterVoice) {
                    // Polled every 200 ms; both flags must clear before continuing, so a player
                    // that never resets them keeps this thread waiting forever.
                    while (activity.isMp3Plying || activity.isPrepareMp3Plying) {
                        sleeping(200L);
                    }
                }

                resumeBtnSetIcon(false);

                // Checked after the wait so a forceStop issued while audio was playing ends the
                // page advance here.
                if (activity.isForceStop) return;

                resetDiffVariables();

                if (activity.mPlayer != null) activity.mPlayer.stop();

                activity.isSensor = false;

                // Surah 114 is treated as the end, so no page advance is tried and the session
                // ends below. An empty tokensList would throw on get(size - 1), so it is assumed
                // non-empty when set.
                if (tokensList != null && cSurahIndex != 114) {
                    TokenBean bean = tokensList.get(tokensList.size() - 1);

                    // Case 1: the last token on the page is the last accepted ayah of the current
                    // surah, so the reader finished the page and the next page is loaded.
                    if (bean.getSurahIndex() == cSurahIndex && cSurahIndex != 0 && bean.getAyahIndex() == latestAcceptedAyahFromIndex) {
                        Log.e("@@@@@@", "@startRecognizerNextPage : 1");

                        activity.isNextPage = true;

                        // nextPage runs on its own Looper thread, started from the layout's
                        // message queue, while this thread waits for isLoadingPage to drop.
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

                        // wait for the next page to be loaded
                        activity.isLoadingPage = true;
                        while (activity.isLoadingPage) {
                            sleeping(100L);
                        }

                        // Clearing the result beans and setting isPauseRecognizing before
                        // resumeService matters, because resumeService resumes the recognizer only
                        // while isPauseRecognizing is true.
                        activity.latestCorrectTokenResultBean = null;
                        activity.firstErrorTokenResultBean = null;
                        activity.isPauseRecognizing = true;

                        stopBtnVisibility(true);
                        resumeBtnVisibility(true);
                        resumeBtnSetIcon(true);

                        SendDiffInfoBySocketIO();
                        resumeService();
                        setEnableImageViews(false);

                    } else if (latestCorrectTokenResultBean != null && cSurahIndex != 0 && nextSurahIndex != 0
                            && latestCorrectTokenResultBean.getSurahIndex() == cSurahIndex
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

                        SendDiffInfoBySocketIO();
                        resumeService();
                        setEnableImageViews(false);

                    } else if (latestCorrectTokenResultBean != null && cSurahIndex != 0 && nextSurahIndex != 0 && nextNSurahIndex != 0
                            && latestCorrectTokenResultBean.getSurahIndex() == nextSurahIndex
                            && latestCorrectTokenResultBean.getSurahIndex() != nextNSurahIndex
                            && latestCorrectTokenResultBean.getAyahIndex() == cAyahToIndex) {
                        Log.e("@@@@@@", "@startRecognizerNextPage : 3");

                        activity.cSurahIndex = nextNSurahIndex;
                        activity.cAyahFromIndex = nextNAyahFromIndex;
                        activity.latestAcceptedAyahFromIndex = 1;
                        activity.cAyahToIndex = nextNAyahToIndex;
                        // Only this case resets currentAyahIndex; case 2 leaves it to startService
                        // or the recognizer.
                        activity.currentAyahIndex = cAyahFromIndex;

                        resetDiffVariables();

                        Log.e("@", "surahIndex: " + cSurahIndex + " ayahFromIndex: " + cAyahFromIndex + " ayahToIndex: " + cAyahToIndex);

                        activity.latestCorrectTokenResultBean = null;
                        activity.firstErrorTokenResultBean = null;
                        activity.isPauseRecognizing = true;

                        stopBtnVisibility(true);
                        resumeBtnVisibility(true);
                        resumeBtnSetIcon(true);

                        SendDiffInfoBySocketIO();
                        resumeService();
                        setEnableImageViews(false);

                    } else {
                        // Case 4: no advance condition matched, so the session ends with the
                        // completion message.
                        Log.e("@@@@@@", "@startRecognizerNextPage : 4");

                        showMsg(resources.getString(R.string.good_mosami3_msg), false);
                        forceStop();
                    }

                    // Only matched branches reach loop(); the fall-through path below ends the
                    // thread without looping.
                    Looper.loop();
                    return;
                }

                showMsg(resources.getString(R.string.good_mosami3_msg), false);
                forceStop();
            }
        }.start();
    }

    @Override
    public void onDoneUpgradeAskAlert() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(("market://details?id=com.example.app.subscription"))));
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
        new GOTO().shareApp(activity, resources.getString(R.string.tasmee_share_msg_ios), " \n\n Website: http://www.app.example/ \n\n Android: https://play.google.com/store/apps/details?id=com.example.app \n\n iPhone: https://itunes.apple.com/app/id0000000000", resources.getString(R.string.mosami3));
        new AppAnalytics().sendCurrentAction(activity, context, "About.App", "Btn 'Share'", "Yes");
    }

    @Override
    public void onSkipShareAskAlert() {
        new AppAnalytics().sendCurrentAction(activity, context, "About.App", "Btn 'Share'", "No");
    }

    @Override
    public void onConfirmPostAskAlert(boolean isDoNotShow) {
        Log.e("###MODES", "--onConfirmPostAskAlert ");
        new SharedPreferencesIO(context).setDoNotShowPostFacebook(isDoNotShow);
        new Facebook().post(this);
        new AppAnalytics().sendCurrentAction(activity, context, "Tasmee.Deep", "Alert 'Facebook Post Tasmee Deep Page '", "Post");
    }

    @Override
    public void onSkipPostAskAlert(boolean isDoNotShow) {
        Log.e("###MODES", "--onSkipPostAskAlert : " + isDoNotShow);
        new SharedPreferencesIO(context).setDoNotShowPostFacebook(isDoNotShow);
        new AppAnalytics().sendCurrentAction(activity, context, "Tasmee.Deep", "Alert 'Facebook Post Tasmee Deep Page '", "Skip");
    }


    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {

        if (activity.timeOutNotRespondingRunning && activity.isSensor) {
        }
    }


    private void startDownloadHMM() {
        // User info counts as missing when email or creation date is null, empty, or the literal
        // string "null", and stored info is then deleted.
        if (activity.userBean == null || userBean.getEmail() == null || userBean.getEmail().equals("null") || TextUtils.isEmpty(userBean.getEmail()) || userBean.getCreatedAt() == null || userBean.getCreatedAt().equals("null") || TextUtils.isEmpty(userBean.getCreatedAt()))
            new SharedPreferencesIO(context).deleteUserInfo();

        // Recognition starts only once sharing has been done; otherwise the share prompt is shown,
        // and its confirm callback does not start recognition itself.
        if (new SharedPreferencesIO(context).isShareApp())
            onInitialRecognizer(true);
        else
            shareAskAlert.show(activity, resources, resources.getString(R.string.get_full_version), resources.getString(R.string.successful_registration_msg2) + " \n " + resources.getString(R.string.Hadith_dal_3la_khair));
    }


    private void startupRecognizer() {
        // Recognition restarts from the last accepted ayah, not from the original range start.
        activity.cAyahFromIndex = latestAcceptedAyahFromIndex;

        resetDiffVariables();

        Log.e("@startupRecognizer", "#surahIndex: " + cSurahIndex + " #ayahFromIndex: " + cAyahFromIndex + " #pageIndex: " + cPageIndex + "  verses:  " + verses);

        // Needs a surah, an end ayah and loaded verses; cAyahToIndex is tested twice, and
        // cAyahFromIndex is not checked.
        if (activity.cSurahIndex != 0 && activity.cAyahToIndex != 0 && activity.cAyahToIndex != 0 && activity.verses != null) {
            startService(null, activity.userBean.getEmail(), activity.userBean.getUserKey(), activity.cSurahIndex, activity.cAyahFromIndex, activity.cAyahToIndex, activity.cPageIndex);
        } else {
            showMsg(resources.getString(R.string.select_ayat_first), true);
        }
    }


    private void forceStop() {
        Log.e("@", "---forceStop");
        // Every error, including OutOfMemoryError, is swallowed, so a failure part way leaves
        // later steps (player stop, FinalRecognizer) not run.
        try {
            // Set first so the page advance thread and resumeService see it and stop resuming.
            activity.isForceStop = true;
            activity.isSensor = false;

            stopService();
            cancelService();

            resetDiffVariables();

            stopBtnVisibility(true);
            resumeBtnVisibility(true);
            touchTokenFilter.trackingTokens(activity, context, activity.tokenImageViews, true);

            if (activity.mPlayer != null) activity.mPlayer.stop();

            FinalRecognizer();

        } catch (OutOfMemoryError | Exception f) {
        }

    }


    private void startService(final String req, final String email, final String userKey, final int surahIndex, final int ayahFromIndex, final int ayahToIndex, final int pageIndex) {

        // Clears the shared static result text before a new session.
        cResult = "";

        activity.currentAyahIndex = ayahFromIndex;

        Log.e("###RECITATION", "starService ?? surahIndex: " + surahIndex + " ayahFromIndex: " + ayahFromIndex + " ayahToIndex: " + ayahToIndex + " pageIndex: " + pageIndex + " reciterId: " + reciterId);

        // When restarting past the range start, the ayahs before it (start shifted back by one)
        // are lightened too. Example: cAyahFromIndex 3 and ayahFromIndex 5 give a call for ayahs 4
        // to 4 of ayahToIndex 5's shifted range.
        if (activity.cAyahFromIndex <= ayahFromIndex - 1)
            new ColorizeVerses().verseAlphaLight(activity.cSurahIndex, ayahFromIndex - 1, ayahToIndex - 1, activity.tokenImageViews);

        new ColorizeVerses().verseAlphaLight(activity.cSurahIndex, activity.cAyahFromIndex, activity.cAyahToIndex, activity.tokenImageViews);

        activity.isRecognizing = true;

        new SoundUtil().beep(context);

        // Without a recognizer object the beep and highlighting still happen, but nothing is
        // recognised or sent.
        if (currentRecognizerObj != null) {
            currentRecognizerObj.startRecognizer();

            SendDiffInfoBySocketIO();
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


    private void resumeService() {

        Log.e("@", "try resumeService :: " + isForceStop + " " + isMp3Plying + " " + isPauseRecognizing);

        // Resumes only when not force-stopped, no audio playing, and the paused flag is set; any
        // other state leaves the recognizer paused.
        if (!activity.isForceStop && !activity.isMp3Plying && activity.isPauseRecognizing) {
            if (activity.currentRecognizerObj != null) activity.currentRecognizerObj.resume();
        }

    }


    /**
     * Error counter for the recognizer, reset at each initialisation.
     */
    int _errRecognizer = 0;


    private void onInitialRecognizer(boolean isInitialRecognizer) {
        _errRecognizer = 0;
        activity.isInitialRecognizer = isInitialRecognizer;

        Log.e("@onInitialRecognizer", "---" + isInitialRecognizer);

        if (isInitialRecognizer) {
            if (activity.wDialog != null) activity.wDialog.hide();

            // A recognizer that exists but is not connected gets the retry alert rather than a
            // start.
            if (activity.currentRecognizerObj != null && activity.currentRecognizerObj.isConnected()) {
                startupRecognizer();
                showBarDownTwo();
                resumeBtnSetIcon(true);

            } else {
                TryAgainAlert();
            }
        }
    }


}
