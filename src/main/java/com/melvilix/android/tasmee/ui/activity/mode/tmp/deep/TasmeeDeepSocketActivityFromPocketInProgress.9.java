package com.melvilix.android.tasmee.ui.activity.mode.tmp.deep;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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
import com.android.eqra.fobeid.io.bean.UserBean;
import com.android.eqra.fobeid.io.tmp.SharedPreferencesIO;
import com.android.eqra.fobeid.recognition.audio.MP3Player;
import com.android.eqra.fobeid.recognition.audio.SoundUtil;
import com.android.eqra.fobeid.recognition.deep.socket.Recognizer;
import com.android.eqra.fobeid.recognition.deep.util.ServerTokenResult;
import com.android.eqra.fobeid.service.Facebook;
import com.android.eqra.fobeid.ui.alert.ErrorAlert;
import com.android.eqra.fobeid.ui.alert.PostAskAlert;
import com.android.eqra.fobeid.ui.alert.RegisterAskAlert;
import com.android.eqra.fobeid.ui.alert.ShareAskAlert;
import com.android.eqra.fobeid.ui.alert.UpgradeAskAlert;
import com.android.eqra.fobeid.ui.fragment.IndexFragment;
import com.android.eqra.fobeid.ui.image.tokens.PrepareMosami3Popup;
import com.android.eqra.fobeid.ui.touch.TouchScreenFilter;
import com.android.eqra.fobeid.ui.touch.TouchTokenFilter;
import com.android.eqra.fobeid.utility.AppAnalytics;
import com.android.eqra.fobeid.utility.Executable;
import com.melvilix.android.tasmee.GOTO;
import com.melvilix.android.tasmee.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class TasmeeDeepSocketActivityFromPocketInProgress extends AppCompatActivity implements IndexFragment.OnStopTrackingNavigatePage, TouchScreenFilter.TouchScreenFilterListener, TouchTokenFilter.OnStopTrackingVersesTouch, MP3Player.MP3PlayerListener, SensorEventListener, RegisterAskAlert.RegisterAskAlertListener, UpgradeAskAlert.UpgradeAskAlertListener, ShareAskAlert.ShareAskAlertListener, PostAskAlert.PostAskAlertListener, Recognizer.RecognizerListener {

    private TasmeeDeepSocketActivityFromPocketInProgress activity;
    private static Context context;
    private static Resources resources;
    private RelativeLayout mainLayoutQuranPage;
    private ArrayList<TokenImageView> tokenImageViews;
    private ArrayList<TokenBean> tokensList;
    private int cSurahIndex, cAyahFromIndex, cAyahToIndex, latestAcceptedAyahFromIndex;
    private int nextSurahIndex, nextAyahFromIndex, nextAyahToIndex;
    private int nextNSurahIndex, nextNAyahFromIndex, nextNAyahToIndex;
    private TokenResultBean latestCorrectTokenResultBean;
    private ShareAskAlert shareAskAlert;
    private int activityMoedId = 17;
    private UserBean userBean = new UserBean();
    private boolean isInitialRecognizer, isForceStop, isRecognizing, isNextPage, isMp3Plying, isPrepareMp3Plying, isLoadingPage, isReciterVoice, isSensor;
    private Recognizer currentRecognizerObj;

    @Override
    public void onDoneUpgradeAskAlert() {
        // ActivityNotFoundException, thrown when no app can open market links, is swallowed, so
        // the tap simply does nothing.
        try {
            // open the Play Store page
            startActivity(new Intent(Intent.ACTION_VIEW)
                    .setData(Uri.parse("market://details?id=com.melvilix.android.subscription.tasmee")));
        } catch (ActivityNotFoundException e) {
        }
    }

    @Override
    public void onConfirmRegisterAskAlert() {
        new AppAnalytics().sendCurrentAction(activity, context, "Tasmee.Pocket", "Alert 'Register'", "Yes");
        new GOTO().registerActivity(activity, context, activity.activityMoedId);
    }


    @Override
    public void onSkipRegisterAskAlert() {
        new AppAnalytics().sendCurrentAction(activity, context, "Tasmee.Pocket", "Alert 'Register'", "Skip");
    }

    @Override
    public void onConfirmShareAskAlert() {
        new GOTO().shareApp(activity, resources.getString(R.string.tasmee_share_msg_ios),

                " \n\n Website: http://www.recitation.example/ \n\n Android: https://play.google.com/store/apps/details?id=com.melvilix.android.tasmee \n\n iPhone: https://itunes.apple.com/cy/app/%D8%B3%D9%85%D8%B9%D9%84%D9%8A/id1079356079?mt=8",

                resources.getString(R.string.mosami3));
        new AppAnalytics().sendCurrentAction(activity, context, "About.App", "Btn 'Share'", "Yes");
    }

    @Override
    public void onSkipShareAskAlert() {
        new AppAnalytics().sendCurrentAction(activity, context, "About.App", "Btn 'Share'", "No");
    }

    @Override
    public void onConfirmPostAskAlert(boolean doNotShowPost) {
        Log.e("###MODES", "--onConfirmPostAskAlert ");
        // The "do not show" choice is saved whether the user posts or skips.
        new SharedPreferencesIO(context).setDoNotShowPostFacebook(doNotShowPost);
        new Facebook().post(this);
        new AppAnalytics().sendCurrentAction(activity, context, "Tasmee.Pocket", "Alert 'Facebook Post Tasmee Pocket Page '", "Post");
    }

    @Override
    public void onSkipPostAskAlert(boolean doNotShowPost) {
        Log.e("###MODES", "--onSkipPostAskAlert : " + doNotShowPost);
        new SharedPreferencesIO(context).setDoNotShowPostFacebook(doNotShowPost);
        new AppAnalytics().sendCurrentAction(activity, context, "Tasmee.Pocket", "Alert 'Facebook Post Tasmee Pocket Page '", "Skip");
    }

    int _errRecognizer = 0;

    void init_speechkit() {
        _errRecognizer = 0;
    }

    @Override
    public void onConnected(Recognizer recognizer, final boolean isOk) {
        Log.e("####IO", "--<<onConnected :: isOk :: " + isOk);
        // On a failed connection the session stops and the recognizer is reinitialised before the
        // error is shown, so a later attempt starts from a fresh connection.
        if (!isOk) {
            forceStop();
            currentRecognizerObj.initRecognizer();
            new ErrorAlert().show(activity, resources, resources.getString(R.string.server_error));
        }
    }

    @Override
    public void onDisconnected(Recognizer recognizer) {
        Log.e("####IO", "--<<onDisconnected");
        // Stops recognition at once; reconnection waits until the user presses retry in the alert.
        forceStop();
        final Executable reTryEx = new Executable() {
            @Override
            public void execute() {
                currentRecognizerObj.initRecognizer();
            }
        };

        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Skips the alert while the activity is finishing, because showing a dialog on
                    // a finishing activity can fail.
                    if (!isFinishing())
                        new ErrorAlert().show(activity, resources.getString(R.string.call_session_has_expired), resources.getString(R.string.call_connecting), resources.getString(R.string.retry), reTryEx).show();
                }
            });
        } catch (RuntimeException e) {
        }
    }

    @Override
    public void onStartRecognizer(Recognizer recognizer) {
        Log.e("####IO", "--<<onStartRecognizer");
        // Keeps the recognizer that started; the mic-buffer, stop, pause and resume callbacks do
        // nothing while it is null.
        activity.currentRecognizerObj = recognizer;
        activity.isRecognizing = true;
        new SoundUtil().beep(context);
        StartRecognizer();
    }

    @Override
    public void onReadMicBufferRecognizer(byte[] buffer, int samplesRead, int bufferLength) {
        if (currentRecognizerObj != null) {
            VoiceRecognizer(buffer);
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
    public void onErrorRecognizer(Recognizer recognizer, String msg) {
        Log.e("####IO", "--<<onStopRecognizer");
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
    public void onResult(Recognizer recognizer, String text, List<Set<String>> voiceHints, final List<String> result, final List<ServerTokenResult> rTokens) {
        Log.e("####IO", "--<<onResult");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (rTokens != null && !rTokens.isEmpty()) {
                    int rSurahIndex = cSurahIndex;
                    int rAyahIndex = 0;
                    int rTokenIndex = 0;
                    // position of the last token in the leading run of processed tokens
                    for (ServerTokenResult sTR : rTokens) {
                        if (!sTR.isProcessing()) {
                            break;
                        } else {
                            rSurahIndex = sTR.getSurahIndex();
                            rAyahIndex = sTR.getAyahIndex();
                            rTokenIndex = sTR.getTokenIndex();
                        }
                    }
                    // Ayah index 0 means no processed token was found, so the shift position and
                    // the accepted ayah stay as they were.
                    if (rAyahIndex != 0) {
                        if (currentRecognizerObj != null) {
                            currentRecognizerObj.updateShiftSurahInfo(rSurahIndex, rAyahIndex, rTokenIndex);
                        }

                        // startRecognizerNextPage compares this value with the last token on the
                        // page to decide whether to turn the page.
                        activity.latestAcceptedAyahFromIndex = rAyahIndex;
                    }
                }
            }
        });

        // Posted after the index update above, so both UI runnables run in this order on the main
        // thread; token marking failures, including out-of-memory, are swallowed so that
        // recognition is not interrupted.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    PrepareMosami3Popup mosami3Manger = new PrepareMosami3Popup();
                    mosami3Manger.correctUITokensInfoTasmee(activity, context, tokenImageViews, rTokens);
                } catch (OutOfMemoryError | Exception e) {
                }
            }
        });

    }

    @Override
    public void onMissingInfo(Recognizer recognizer) {
        Log.e("####IO", "--<<onMissingInfo");
        // The recognizer asked for position data, so the current surah and ayah range is sent
        // again.
        if (currentRecognizerObj != null)
            currentRecognizerObj.updateSurahInfo(activity.cSurahIndex, activity.cAyahFromIndex, activity.cAyahToIndex);
    }

    /**
     * Does nothing once a forced stop is already in effect; otherwise it stops the current
     * recognition and then decides, on a background thread, whether to load the next page, switch
     * surah, or finish.
     */
    private void startRecognizerNextPage() {
        if (activity.isForceStop) {
            return;
        }

        forceStop();
        new Thread() {
            public void run() {
                Looper.prepare();
                Log.e("@Done", "------------------------------------------------------------");

                sleeping(50);

                // hide light bulb button
                lightBulbBtnVisibility(false);
                // hide bar down button
                showBarDownOne();

                // The next recognition must not start while reciter audio is still preparing or
                // playing, so this polls every 50 ms until both flags clear.
                if (activity.isReciterVoice) {
                    // make sure mp3 is done
                    while (activity.isMp3Plying || activity.isPrepareMp3Plying) {
                        sleeping(50);
                    }
                }

                // reset sensor
                activity.isSensor = false;
                // Without the 114 guard the branches below would try to advance past the final
                // surah; reaching it always ends the session with the congratulation message.
                if (tokensList != null && cSurahIndex != 114) {
                    // Assumes tokensList is non-empty; an empty list would throw here on the
                    // worker thread.
                    TokenBean lastTokenBeanResult = tokensList.get(tokensList.size() - 1);
                    // Branch 1 applies only when the last accepted ayah is the last ayah shown on
                    // this page, so the recitation has reached the page end and the next page must
                    // be loaded.
                    if (lastTokenBeanResult.getSurahIndex() == cSurahIndex && cSurahIndex != 0 && lastTokenBeanResult.getAyahIndex() == latestAcceptedAyahFromIndex) {
                        Log.e("@@@@@@", "@startRecognizerNextPage : 1");
                        // get & process next page
                        sleeping(1000);
                        activity.isInitialRecognizer = false;
                        activity.isNextPage = true;
                        mainLayoutQuranPage.post(new Runnable() {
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

                        // The flag is set after the post, and the wait loop spins until nextPage,
                        // running on its own looper thread, clears it; startDownloadHMM must not
                        // run before the new page's indices exist.
                        activity.isLoadingPage = true;
                        while (activity.isLoadingPage) {
                            sleeping(100);
                        }

                        startDownloadHMM();
                    } else if (latestCorrectTokenResultBean != null && cSurahIndex != 0 && nextSurahIndex != 0 && latestCorrectTokenResultBean.getSurahIndex() == cSurahIndex && latestCorrectTokenResultBean.getSurahIndex() != nextSurahIndex && latestCorrectTokenResultBean.getAyahIndex() == cAyahToIndex) {
                        Log.e("@@@@@@", "@startRecognizerNextPage : 2");
                        // switch to next surah
                        activity.cSurahIndex = nextSurahIndex;
                        activity.cAyahFromIndex = nextAyahFromIndex;
                        activity.latestAcceptedAyahFromIndex = nextAyahFromIndex;
                        activity.cAyahToIndex = nextAyahToIndex;

                        Log.e("@", "surahIndex: " + cSurahIndex + " ayahFromIndex: " + cAyahFromIndex + " ayahToIndex: " + cAyahToIndex);
                        sleeping(1000);
                        activity.isInitialRecognizer = false;
                        startDownloadHMM();
                    } else if (latestCorrectTokenResultBean != null && cSurahIndex != 0 && nextSurahIndex != 0 && nextNSurahIndex != 0 && latestCorrectTokenResultBean.getSurahIndex() == nextSurahIndex && latestCorrectTokenResultBean.getSurahIndex() != nextNSurahIndex && latestCorrectTokenResultBean.getAyahIndex() == cAyahToIndex) {
                        Log.e("@@@@@@", "@startRecognizerNextPage : 3");
                        // switch to the surah after next
                        activity.cSurahIndex = nextNSurahIndex;
                        activity.cAyahFromIndex = nextNAyahFromIndex;
                        activity.latestAcceptedAyahFromIndex = nextNAyahFromIndex;
                        activity.cAyahToIndex = nextNAyahToIndex;

                        Log.e("@", "surahIndex: " + cSurahIndex + " ayahFromIndex: " + cAyahFromIndex + " ayahToIndex: " + cAyahToIndex);
                        sleeping(1000);
                        activity.isInitialRecognizer = false;
                        startDownloadHMM();
                    } else {
                        Log.e("@@@@@@", "@startRecognizerNextPage : 4");
                        showMsg(resources.getString(R.string.good_mosami3_msg), false);
                        forceStop();
                    }
                    // Runs only on the branches above; the looper keeps this thread alive for work
                    // posted to it, and the end-of-Quran path skips it.
                    Looper.loop();
                } else {
                    showMsg(resources.getString(R.string.good_mosami3_msg), false);
                }

            }
        }.start();


    }

    private void startDownloadHMM() {
        // User data counts as missing when the email or creation date is null, empty, or the
        // literal text "null"; in that case the stored user info is deleted.
        if (activity.userBean == null || userBean.getEmail() == null || userBean.getEmail().equals("null") || TextUtils.isEmpty(userBean.getEmail()) || userBean.getCreatedAt() == null || userBean.getCreatedAt().equals("null") || TextUtils.isEmpty(userBean.getCreatedAt())) {
            new SharedPreferencesIO(context).deleteUserInfo();
        }

        // Recognition goes on only after the app has been shared; otherwise the share prompt is
        // shown and the session does not continue here.
        if (!new SharedPreferencesIO(context).isShareApp()) {
            shareAskAlert.show(activity, resources, resources.getString(R.string.get_full_version), resources.getString(R.string.successful_registration_msg2) + " \n " + resources.getString(R.string.Hadith_dal_3la_khair));
        } else {
            // Starting the recognizer needs a connection; when offline only the internet error is
            // shown.
            if (isOnline()) {
                onInitialRecognizer(true);
            } else {
                new ErrorAlert().show(activity, resources, resources.getString(R.string.interent_error_body_value));
            }
        }
    }

}
