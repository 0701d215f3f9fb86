package com.melvilix.android.tasmee.ui.activity.mode.tmp.test._old;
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

/**
  * This file holds one section of a larger activity class. The section covers the
  * recognizer callbacks, the not-responding timer, the service start and stop helpers,
  * the "like this mode" dialog, and the page-loading task. It uses these members,
  * which are declared in the other sections:
  *
  * public boolean isRunningService()
  * public void showMsg(String msg, boolean isLongDuration)
  * private void showPage(int pageIndex, ArrayList<TokenBean> tokens, Bitmap background)
  * private void goToFirstPage()
  * private void showBarDownOne()
  * private void showBarDownTwo()
  * public void lightBulbBtnVisibility(Boolean isVisibility)
  * public void resumeBtnVisibility(Boolean isVisibility)
  * public void stopBtnVisibility(Boolean isVisibility)
  * public void resumeBtnSetIcon(Boolean isResume)
  * private void forceRedToken()
  * private void generateForceRedToken()
  * private void fixPartialResult(String partialResult)
  * private void resetDiffVariables()
  * private void startDownloadHMM()
  */
public class OldTasmeeDeepActivity extends AppCompatActivity
        implements IndexFragment.OnStopTrackingNavigatePage, TouchScreenFilter.TouchScreenFilterListener,
        TouchTokenFilter.OnStopTrackingVersesTouch
            , MP3Player.MP3PlayerListener, SensorEventListener
            , RegisterAskAlert.RegisterAskAlertListener, UpgradeAskAlert.UpgradeAskAlertListener
            , ShareAskAlert.ShareAskAlertListener, PostAskAlert.PostAskAlertListener
            , Recognizer.RecognizerListener {

    private static Context context;
    private static Resources resources;

    private RelativeLayout mainLayoutQuranPage;
    private AppCompatImageView playBtn;
    private WaitingDialog wDialog;

    private Recognizer currentRecognizerObj;
    private int currentAyahIndex;
    private RecognizerTypes recognizerTypes;
    private CountDownTimer timeOutNotResponding;

    private TokenResultDiffBean verses;
    private TouchTokenFilter touchTokenFilter;
    private int pocketErrorCount;
    private boolean isInitialRecognizer;
    private boolean isReciterVoice;
    private boolean isRecognizing;
    private boolean isPauseRecognizing;
    private boolean isSensor;
    private boolean isForceStop;

    private boolean isMp3Plying;
    private boolean isPrepareMp3Plying;
    private boolean isLoadingPage;

    private long oldTime;
    private long tmpTimeToSkipResult;
    private boolean timeOutNotRespondingRunning;

    private ArrayList<TokenImageView> tokenImageViews;

    private String reciterId;

    private String totalFinalResult;
    private int totalFinalResultCount;

    private int countFailLatestResultIndex;
    private int shakeAllowCount = 1;
    static String cResult = "";

    private int cSurahIndex;
    private int cAyahFromIndex;
    private int cAyahToIndex;
    private int cPageIndex;
    private int latestAcceptedAyahFromIndex;

    private int activityMoedId = 14;
    private UserBean userBean = new UserBean();

    private OldTasmeeDeepActivity activity;

    private void startupRecognizer() {
        // A new session restarts from the latest accepted start ayah, not from whatever start ayah
        // was last selected.
        activity.cAyahFromIndex = latestAcceptedAyahFromIndex;
        resetDiffVariables();
        Log.e("@startupRecognizer", "#surahIndex: "+ cSurahIndex +" #ayahFromIndex: "+ cAyahFromIndex +" #pageIndex: "+ cPageIndex + "  verses:  "+verses);
        // A zero surah or end ayah, or no loaded verses, means no selection has been made, so the
        // recognizer is not started and the user is asked to pick ayahs.
        if (activity.cSurahIndex == 0 || activity.cAyahToIndex == 0 || activity.cAyahToIndex == 0 || activity.verses == null) {
            showMsg(resources.getString(R.string.select_ayat_first), true);
        } else {
            startService(null, activity.userBean.getEmail(), activity.userBean.getUserKey(),
                    activity.cSurahIndex, activity.cAyahFromIndex, activity.cAyahToIndex, activity.cPageIndex);
        }
    }

    private void forceStop() {
        Log.e("@", "---forceStop");
        try {
            // The flag is set before stopping. Callbacks that arrive during the stop, such as
            // pause, partial results and timer ticks, then treat the session as stopped.
            activity.isForceStop = true;
            activity.isSensor = false;
            stopService();
            cancelService();
            resetDiffVariables();
            stopBtnVisibility(true);
            resumeBtnVisibility(true);
            touchTokenFilter.trackingTokens(activity, context, activity.tokenImageViews, true);

            if (activity.mPlayer != null) {
                activity.mPlayer.stop();
            }
        } catch (OutOfMemoryError | Exception e) {
        }
    }

    private void startService(final String apikey, final String email, final String userKey, final int surahIndex,
                              final int ayahFromIndex, final int ayahToIndex, final int pageIndex) {
        // The shared result is cleared before the thread starts, so the new session does not begin
        // with text left over from the previous one.
        cResult = "";

        // Colouring the verses and starting the recognizer run off the UI thread, so this method
        // returns at once. Session state is changed later by the recognizer callbacks.
        Thread s = new Thread() {
            @Override
            public void run() {
                activity.currentAyahIndex = ayahFromIndex;

                Log.e("###RECITATION", "starService ?? surahIndex: "+surahIndex+" ayahFromIndex: "+ayahFromIndex+" ayahToIndex: "+ayahToIndex+" pageIndex: "+pageIndex+" reciterId: "+ reciterId);
                // When the session starts after the selection's start ayah, the range is also
                // passed shifted down by one. For example, from 5 to 9 also dims 4 to 8.
                if (activity.cAyahFromIndex <= ayahFromIndex - 1) {
                    new ColorizeVerses().verseAlphaLight(activity.cSurahIndex, ayahFromIndex - 1, ayahToIndex - 1, activity.tokenImageViews);
                }
                new ColorizeVerses().verseAlphaLight(activity.cSurahIndex, activity.cAyahFromIndex, activity.cAyahToIndex, activity.tokenImageViews);

                // The apikey here is the value passed in; startupRecognizer always passes null.
                URLBean urlb = new URLBean(context, apikey, email, userKey, surahIndex, ayahFromIndex, ayahToIndex,
                        pageIndex,null, null, null, 0, 0
                        , "deep", false);
                new Recognizer(activity).startRecognizer(urlb, activity.recognizerTypes);
            }
        };

        s.start();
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
        Log.e("@", "try resumeService :: "+isForceStop +" "+isMp3Plying +" "+isPauseRecognizing);
        // Resuming is allowed only from a real pause. It is skipped after a force stop and while
        // the reciter audio is playing.
        if (activity.isForceStop || activity.isMp3Plying || activity.isPauseRecognizing == false) return;
        if (activity.currentRecognizerObj != null) {
            activity.currentRecognizerObj.resume();
        }
    }

    private void cancelService() {
    }

    //////////////////  RECOGNIZING PROCESS
    private void onInitialRecognizer(boolean isInitial) {
        // The flag is stored before anything else. ErrorRecognizer reads it so that it acts only
        // on the first error after initialisation.
        activity.isInitialRecognizer = isInitial;
        Log.e("@onInitialRecognizer", "---" + isInitial);
        if (isInitial) {
            if (activity.wDialog != null) activity.wDialog.hide();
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

        // Both timestamps restart with the session, so later timing compares against this start
        // and not a previous run.
        activity.oldTime = System.currentTimeMillis();
        activity.tmpTimeToSkipResult = System.currentTimeMillis();

        BeginningOfSpeech();
        lightBulbBtnVisibility(true);
        showMsg(resources.getString(R.string.start_recognizer), false);

        // stop tracking verses touch
        touchTokenFilter.setTracking(false);

        // Verse colours from an earlier session are reset before new results colour them again.
        new PrepareMosami3Popup().resetColorVerses(activity, cSurahIndex,
                cAyahFromIndex, cAyahToIndex, tokenImageViews);
        generateForceRedToken();
    }

    private void VoiceRecognizer(byte[] data) {
    }

    private void BeginningOfSpeech() {
        // timer to redToken if there is no voice for a while
        timeOutNotRespondingStart();
    }

    private void EndOfSpeech() {
        // kill timer
        timeOutNotRespondingKill();
    }

    private void PauseRecognizer() {
        Log.e("@", "onPauseRecognizer..: "+ countFailLatestResultIndex);
        if (activity.wDialog != null) activity.wDialog.hide();
        EndOfSpeech();
        lightBulbBtnVisibility(false);
        // The timer and the lamp are cleared first, even after a force stop. Only the pause
        // bookkeeping below is skipped.
        if (activity.isForceStop) return;
        activity.isPauseRecognizing = true;
        activity.oldTime = System.currentTimeMillis();

        if (activity.isReciterVoice) {
            // The "listen to the reciter" hint is shown only when the fail count equals
            // shakeAllowCount, which is 1 here.
            if (countFailLatestResultIndex == shakeAllowCount) {
                showMsg(resources.getString(R.string.listen_reciter), false);
            }
        }
    }

    private void ResumeRecognizer() {
        Log.e("@", "onResumeRecognizer..: ");
        activity.tmpTimeToSkipResult = System.currentTimeMillis();

        BeginningOfSpeech();
        lightBulbBtnVisibility(true);
        // isSensor is cleared even when force-stopped. Only the pause flag and timestamp depend on
        // the stop state.
        activity.isSensor = false;
        if (activity.isForceStop) return;
        activity.isPauseRecognizing = false;
        activity.oldTime = System.currentTimeMillis();
    }

    private void StopRecognizer() {
        Log.e("@onStopRecognizer", "---");
        if (activity.wDialog != null) activity.wDialog.hide();
        EndOfSpeech();
        showBarDownOne();
        lightBulbBtnVisibility(false);

        activity.isRecognizing = false;
        activity.isPrepareMp3Plying = false;
        activity.isMp3Plying = false;
        activity.isPauseRecognizing = false;

        // start tracking verses touch
        touchTokenFilter.setTracking(true);
    }

    private void ErrorRecognizer(String error) {
        Log.e("@onErrorRecognizer", "---" + error);
        EndOfSpeech();
        showBarDownOne();
        lightBulbBtnVisibility(false);
        // start tracking verses touch
        touchTokenFilter.setTracking(true);
        // Only the first error after initialisation stops the session and shows the message. Later
        // errors only reset the UI.
        if (isInitialRecognizer == false) return;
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
        // enable playBtn
        playBtn.setEnabled(true);
        // start tracking verses touch
        touchTokenFilter.setTracking(true);
        // A timeout stops the session only while recognizing. The isRecognizing flag is cleared
        // here, so a second timeout does nothing more.
        if (isRecognizing == false) return;
        activity.isRecognizing = false;
        activity.isPrepareMp3Plying = false;
        activity.isMp3Plying = false;
        activity.isPauseRecognizing = false;
        forceStop();
        showMsg("TIME OUT", true);
    }

    private void PartialRecognizer(String tokenIndexes) {
        Log.e("@onPartialResult", "--------------------"+ tokenIndexes);

        // Null or blank results both count as empty.
        boolean isRealtimeResult = tokenIndexes != null && !tokenIndexes.trim().equals("");
        // restart when the recognizer keeps returning empty results
        if (isRealtimeResult) {
            pocketErrorCount = 0;
        } else {
            pocketErrorCount++;
            // After four empty results in a row while the service runs, the session is stopped and
            // the model download is started again. The counter restarts from zero.
            if (pocketErrorCount > 3 && isRunningService()) {
                pocketErrorCount = 0;
                activity.isForceStop = false;
                forceStop();
                startDownloadHMM();
            }
        }
        // Results arriving while paused or stopped are dropped. Empty results are still counted
        // above.
        if (activity.isPauseRecognizing || activity.isForceStop) {

        } else {
            activity.totalFinalResultCount++;
            // The count is never reset here. Calls 1 to 10 accumulate lines, and from the 11th
            // call on the buffer holds only the newest line.
            if (activity.totalFinalResultCount > 10) {
                activity.totalFinalResult = "";
            }
            activity.totalFinalResult += tokenIndexes + "\n";
            fixPartialResult(tokenIndexes);
        }
    }

    private void FinalRecognizer(String tokenIndexes) {
        Log.e("@onFinalResult", "---" + tokenIndexes);
        EndOfSpeech();
        // start tracking verses touch
        touchTokenFilter.setTracking(true);
        showBarDownOne();
    }
    ////////////////////// END RECOGNIZING PROCESS

    @Override
    public void onMp3CurrentPosition(int curPos) {}

    private void timeOutNotRespondingKill() {
        if (activity.timeOutNotResponding != null) {
            activity.timeOutNotResponding.cancel();
        }
        activity.timeOutNotRespondingRunning = false;
    }
    /**
     * This runs onFinish directly and does not cancel the timer, so the tokens are forced red now.
     * A running timer can still finish later.
     */
    private void timeOutNotRespondingFinish() {
        if (activity.timeOutNotResponding != null) {
            activity.timeOutNotResponding.onFinish();
        }
        activity.timeOutNotRespondingRunning = false;
    }
    private void timeOutNotRespondingStart() {
        // The timer is created inside a post to the layout, so it is built and ticks on the UI
        // thread whatever thread called this.
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {

                // Any previous timer is cancelled first, so only one countdown runs at a time.
                timeOutNotRespondingKill();

                activity.timeOutNotRespondingRunning = true;
                activity.isSensor = false;
                // 25 second timer; on finish the tokens are forced red
                activity.timeOutNotResponding = new CountDownTimer(25000, 1000) {
                    int count = 0;
                    public void onTick(long millisUntilFinished) {
                        activity.timeOutNotRespondingRunning = true;
                        count++;
                        // Each tick cancels the timer once the session is stopped, finished or
                        // paused. Tokens are forced red only after 25 s of active listening
                        // without speech.
                        if (activity.isForceStop || activity.isRecognizing == false || activity.isPauseRecognizing) {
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

    /**
     * This blocks the calling thread, so it must not be called on the UI thread. An interruption
     * just ends the sleep early.
     */
    public void sleeping(long mSecond) {
        try {
            Thread.sleep(mSecond);
        } catch(Exception exp) {}
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    void saveCloudResult() {
    }

    private void showIsLikeModeAlert() {
        // The builder needs the activity as its context, so nothing is shown without one.
        if (activity == null) return;
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setCancelable(false);
        alertDialog.setMessage(resources.getString(R.string.is_like_this_mode));
        alertDialog.setPositiveButton(resources.getString(R.string.yes), new AlertDialog.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which) {
                new SharedPreferencesIO(context).setLikeThisMode(true, activityMoedId);
                new AppAnalytics().sendCurrentAction(activity, context, "Tasmee.Deep", "Alert 'Like Tasmee Deep Mode'", "Yes");
                dialog.dismiss();
            }
        });
        alertDialog.setNegativeButton(resources.getString(R.string.no), new AlertDialog.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which) {
                new SharedPreferencesIO(context).setLikeThisMode(true, activityMoedId);
                new AppAnalytics().sendCurrentAction(activity, context, "Tasmee.Deep", "Alert 'Like Tasmee Deep Mode'", "No");
                dialog.dismiss();
            }
        });
        // The dialog is created and shown on the UI thread only while the activity is alive. A
        // BadTokenException from a window that is already gone is ignored.
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog dialog = alertDialog.create();
                    if(dialog != null && !dialog.isShowing() && !activity.isFinishing()  )
                        try {
                            dialog.show();
                        } catch (WindowManager.BadTokenException e) {

                        }
                }
            });
        }
    }

    /**
     * Loads the page background, tokens and text from the assets, then shows the page.
     */
    private class QuranPageThread extends AsyncTask<String, Void, String> {

        private ProgressDialog pDialog;
        private final Context mContext;

        public QuranPageThread(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        public void onPreExecute() {
            Log.e("###DEEP", "-- onPreExecute QuranPageThread");

            // The dialog is tied to the activity window. If showing it fails, the task is
            // cancelled, and onCancelled runs instead of onPostExecute.
            pDialog = new ProgressDialog(activity, R.style.progress_dialog_lang_style);
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.setIndeterminateDrawable(ContextCompat.getDrawable(context, R.drawable.progress_dialog_lang_drawable));
            pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            try {
                if (!activity.isFinishing()) {
                    pDialog.show();
                }
            } catch (WindowManager.BadTokenException e) {
                this.cancel(true);
            } catch (Exception e) {
                this.cancel(true);
            }
            // The page counts as loading from here until showPage or goToFirstPage runs.
            activity.isLoadingPage = true;
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {
            Log.e("###DEEP", "-- doInBackground QuranPageThread"+"PageIndex: "+arg0[0]);
            Log.e("###DEEP", "-- doInBackground QuranPageThread Download Quran Page and Tokens Imgs");

            // The first argument must be a numeric page index string. Anything else throws
            // NumberFormatException on the background thread.
            int pageIndex = Integer.parseInt("" + arg0[0]);

            AssetManager am = mContext.getAssets();
            Bitmap background = new LoadingBackground().setTempBackground(mContext, am, pageIndex);
            ArrayList<TokenBean> tokens = new LoadingTokens().setTmpTokens(mContext, am, pageIndex);

            try {
                // A failure loading the text is ignored, so the page can still show with its
                // background and tokens.
                new LoadingQuranText().loading(context, pageIndex);
            } catch (Exception e) {
            }
            // cPageIndex moves to the new page only when both the background and at least one
            // token loaded. Otherwise it keeps the previous page.
            if (background != null && tokens != null && tokens.size() > 0) {
                activity.cPageIndex = pageIndex;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("###DEEP", "-- onPostExecute QuranPageThread");
            Log.e("###DEEP", "-- onPostExecute QuranPageThread Update Quran Page and Tokens UI");

            // The page is built from what TempDataBase holds, not from the locals of
            // doInBackground.
            ArrayList<TokenBean> tokens = TempDataBase.getTokenBeans();
            Bitmap bitmap = TempDataBase.getBackground();

            // No tokens means the page could not be loaded, so the first page is shown instead.
            if (tokens != null && tokens.size() > 0) {
                showPage(activity.cPageIndex, tokens, bitmap);
            } else {
                goToFirstPage();
            }

            // The dialog is dismissed only if it is showing and the activity is not finishing,
            // which avoids touching a window that is going away.
            if (mContext != null && pDialog != null && pDialog.isShowing()) {
                if (isFinishing() == false) pDialog.dismiss();
            }
        }

        @Override
        protected void onCancelled() {
            // The same dismissal as onPostExecute, so a cancelled load does not leave the spinner
            // on screen.
            if (mContext != null && pDialog != null && pDialog.isShowing()) {
                if (isFinishing() == false) pDialog.dismiss();
            }
            super.onCancelled();
        }

    }

}
