package com.melvilix.android.tasmee.ui.activity.mode.tmp.deep;

import android.content.Context;
import android.hardware.SensorEventListener;
import android.os.CountDownTimer;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import com.android.eqra.fobeid.io.bean.QuranBean;
import com.android.eqra.fobeid.io.bean.TokenBean;
import com.android.eqra.fobeid.io.bean.TokenImageView;
import com.android.eqra.fobeid.io.bean.TokenResultBean;
import com.android.eqra.fobeid.io.bean.TokenResultDiffBean;
import com.android.eqra.fobeid.recognition.audio.MP3Player;
import com.android.eqra.fobeid.recognition.audio.SoundUtil;
import com.android.eqra.fobeid.recognition.deep.util.SearchText;
import com.android.eqra.fobeid.ui.alert.PostAskAlert;
import com.android.eqra.fobeid.ui.alert.RegisterAskAlert;
import com.android.eqra.fobeid.ui.alert.ShareAskAlert;
import com.android.eqra.fobeid.ui.alert.UpgradeAskAlert;
import com.android.eqra.fobeid.ui.alert.WaitingDialog;
import com.android.eqra.fobeid.ui.fragment.IndexFragment;
import com.android.eqra.fobeid.ui.touch.TouchScreenFilter;
import com.android.eqra.fobeid.ui.touch.TouchTokenFilter;
import com.melvilix.android.tasmee.R;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class TasmeeDeepSocketActivityFromVersionOneDone extends AppCompatActivity implements

        IndexFragment.OnStopTrackingNavigatePage,
        TouchScreenFilter.TouchScreenFilterListener,
        TouchTokenFilter.OnStopTrackingVersesTouch,
        MP3Player.MP3PlayerListener,
        SensorEventListener,
        RegisterAskAlert.RegisterAskAlertListener,
        UpgradeAskAlert.UpgradeAskAlertListener,
        ShareAskAlert.ShareAskAlertListener,
        PostAskAlert.PostAskAlertListener
{

    // Elapsed recording time kept across pauses of the recording timer
    private static long cOldRecordingTimerMillis;
    /**
     * The context is held in a static field and is used for colors and the knock sound.
     */
    static private Context context;
    private TasmeeDeepSocketActivityFromVersionOneDone activity;

    private WaitingDialog wDialog;
    private ArrayList<QuranBean> quranBeans;
    private ArrayList<TokenImageView> tokenImageViews;
    private TokenResultBean firstErrorTokenResultBean;
    private TokenResultBean latestCorrectTokenResultBean;
    private TextView TimerText,PartialResultText;
    private ImageView RecordingIcon;
    private AppCompatImageView stopBtn,helpBtn;
    private RelativeLayout mianLayoutNavigationBarOne;


    private RelativeLayout mianLayoutNavigationBarTwo;
    private RelativeLayout mainLayoutQuranPage;
    private AppCompatImageView resumeBtn;


    private void showBarDownTwo(){
        UpdatePartialResultText("");
        UpdateTimeText("00:00");
        // The bar changes are posted to the UI thread; the text updates above post their own work
        // the same way.
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                mianLayoutNavigationBarThree.setVisibility(View.VISIBLE);
                mianLayoutNavigationBarOne.setVisibility(View.GONE);
                mianLayoutNavigationBarTwo.setVisibility(View.VISIBLE);
                stopBtn.setImageResource(R.mipmap.ic_stop_green);
                // The tag stores the current icon id, so the button's state can be read back from
                // the tag.
                stopBtn.setTag(R.mipmap.ic_stop_green);
            }
        });
    }
    private RelativeLayout mianLayoutNavigationBarThree;
    public void lightBulbBtnVisibility(Boolean isVisibility){
        mianLayoutNavigationBarTwo.post(new Runnable() {
            @Override
            public void run() {
                // Hidden buttons are set to INVISIBLE rather than GONE, so they keep their place
                // in the navigation bar layout.
                if(isVisibility){
                    helpBtn.setVisibility(View.VISIBLE);
                }else{
                    helpBtn.setVisibility(View.INVISIBLE);
                }
            }
        });

    }

    public void resumeBtnVisibility(Boolean isVisibility){
        mianLayoutNavigationBarTwo.post(new Runnable() {
            @Override
            public void run() {
                if(isVisibility){
                    resumeBtn.setVisibility(View.VISIBLE);
                }else{
                    resumeBtn.setVisibility(View.INVISIBLE);
                }
            }
        });

    }
    public void stopBtnVisibility(Boolean isVisibility){
        mianLayoutNavigationBarTwo.post(new Runnable() {
            @Override
            public void run() {
                if(isVisibility){
                    stopBtn.setVisibility(View.VISIBLE);
                }else{
                    stopBtn.setVisibility(View.INVISIBLE);
                }
            }
        });

    }
    public void resumeBtnSetIcon(Boolean isResume){
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                if(isResume){
                    resumeBtn.setImageResource(R.mipmap.ic_pause);
                    resumeBtn.setTag(R.mipmap.ic_pause);
                }else{
                    resumeBtn.setImageResource(R.mipmap.ic_resume);
                    resumeBtn.setTag(R.mipmap.ic_resume);
                }
            }
        });

    }

    private boolean isRecognizing;
    private boolean isForceStop;
    private boolean isKnocking;
    private boolean isReciterVoice;
    private boolean isPauseRecognizing;

    private boolean isMp3Plying;
    private boolean isPrepareMp3Plying;
    private int duration;
    private long oldTime;
    private MP3Player mPlayer;

    public void UpdatePartialResultText(String cResult){
        mianLayoutNavigationBarThree.post(new Runnable() {
            @Override
            public void run() {
                PartialResultText.setText(String.valueOf(cResult));
            }
        });

    }
    public void UpdateTimeText(String cTime){
        mianLayoutNavigationBarThree.post(new Runnable() {
            @Override
            public void run() {
                TimerText.setText(String.valueOf(cTime));

                if(cTime != null && !cTime.trim().equals("")){
                    // "00:00" shows the recording icon in black, any other time shows it in red,
                    // and a null or blank time hides it.
                    if(cTime.trim().equals("00:00")){
                        RecordingIcon.setVisibility(View.VISIBLE);
                        UpdateRecordingIcon(false);
                    }else{
                        RecordingIcon.setVisibility(View.VISIBLE);
                        UpdateRecordingIcon(true);
                    }

                }else{
                    RecordingIcon.setVisibility(View.GONE);
                    UpdateRecordingIcon(false);
                }

            }
        });

    }
    public void UpdateRecordingIcon(boolean isRecording){
        mianLayoutNavigationBarThree.post(new Runnable() {
            @Override
            public void run() {
                if(isRecording){
                    RecordingIcon.setColorFilter(ContextCompat.getColor(context, R.color.red));
                }else{
                    RecordingIcon.setColorFilter(ContextCompat.getColor(context, R.color.black));
                }
            }
        });

    }

    ////////////////////////////////////////////////////////////////////

    @Override
    public void onMp3StartPlayer() {
        Log.e("#","onMp3StartPlayer.....");
        // Once a force stop is set, a starting playback no longer pauses recognition, closes the
        // waiting dialog or marks audio as playing.
        if(activity.isForceStop){return;}
        // Recognition is paused while the reciter audio plays; onMp3EndPlayer and onMp3ErrorPlayer
        // resume it.
        if(!activity.isPauseRecognizing){
            pauseService();
        }

        if(activity.wDialog != null){ activity.wDialog.hide(); }
        activity.isMp3Plying = true;

    }
    @Override
    public void onMp3PausePlayer() {
        activity.isMp3Pause = true;
    }
    @Override
    public void onMp3ResumePlayer() {
        activity.isMp3Pause = false;
    }
    @Override
    public void onMp3Duration(int duration) {
        Log.e("#","onDuration: "+duration);
        activity.duration = duration;
    }
    @Override
    public void onMp3EndPlayer() {
        Log.e("#","onMp3EndPlayer.....");
        activity.isMp3Plying = false;
        activity.isPrepareMp3Plying = false;
        activity.duration = 0;
        // Both writes set the same oldTime field on the activity, and the first runs before the
        // force-stop check, so oldTime is updated even when a stop is pending.
        activity.activity.oldTime = System.currentTimeMillis();
        if(activity.isForceStop){return;}
        activity.oldTime = System.currentTimeMillis();
        // Recognition resumes only when no force stop has been requested; the early return above
        // already covers that case.
        if(!activity.isForceStop) {
            resumeService();
        }
    }
    @Override
    public void onMp3ErrorPlayer(String error) {
        Log.e("#","onMp3ErrorPlayer error: "+error);
        if(activity.wDialog != null){ activity.wDialog.hide(); }
        activity.isMp3Plying = false;
        activity.isPrepareMp3Plying = false;
        activity.duration = 0;
        if(!activity.isForceStop) {
            // After a playback error, recognition resumes after a two-second pause, and only if no
            // force stop has been requested.
            sleeping(2000);
            resumeService();
        }
    }


    ////////////////////////////////////////////////////////////////////

    private CountDownTimer RecordingTimer;
    private void StopTimeRecording(){
        if(activity.RecordingTimer != null){
            activity.RecordingTimer.cancel();
        }
    }
    private void StartTimeRecording(){
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                // Any running timer is cancelled first, so only one timer ever writes the elapsed
                // time.
                StopTimeRecording();

                // The countdown lasts one hour and ticks every second, but the display is worked
                // out from wall-clock time, not from the remaining millis passed to onTick.
                activity.RecordingTimer = new CountDownTimer(3600000,1000) {
                    long cStartTimeMillis = System.currentTimeMillis();

                    @Override
                    public void onTick(long l) {

                        // Elapsed time is the run time of this timer plus the time saved at the
                        // last pause, so the display keeps counting across a pause instead of
                        // restarting at zero.
                        long cMills =  (System.currentTimeMillis() - cStartTimeMillis) + cOldRecordingTimerMillis;
                        // A stop or the end of recognition cancels the timer without saving the
                        // elapsed time.
                        if(activity.isForceStop || !activity.isRecognizing){
                          cancel();
                          return;
                        }
                        if(activity.isPauseRecognizing){
                            // When paused, the elapsed total goes into the static field and this
                            // timer stops; the next timer started by StartTimeRecording adds the
                            // saved total back in.
                            cOldRecordingTimerMillis=cMills;
                            cancel();
                        }else{
                            if(cMills > 0){
                                // Worked example: cMills = 3,725,000 gives 3725 seconds, so second
                                // 5, minute 2, hour 1, shown as "01:02:05"; below one hour the
                                // hour part is left out, giving "02:05".
                                int second = (int) (cMills / 1000) % 60;
                                int minute = (int) ((cMills / (1000 * 60)) % 60);
                                int hour = (int) ((cMills / (1000 * 60 * 60)) % 24);
                                String timer = "";
                                // A US locale is used so the digits come out as ASCII whatever the
                                // device locale is; UpdateTimeText compares the text against
                                // "00:00".
                                timer = (hour > 0 ? new DecimalFormat("00",new DecimalFormatSymbols(Locale.US)).format(hour) + ":" : "") + new DecimalFormat("00",new DecimalFormatSymbols(Locale.US)).format(minute) + ":"
                                        + new DecimalFormat("00",new DecimalFormatSymbols(Locale.US)).format(second);
                                UpdateTimeText(timer);
                            }
                        }

                    }
                    @Override
                    public void onFinish() {
                        Log.e("@RecordingTimer","----onFinish");
                    }
                };
                RecordingTimer.start();
            }
        });
    }

    ////////////////////////////////////////////////////////////////////

    private void shakeResultIndex(){
        Log.e("@","--shakeResultIndex");
        if(activity.isForceStop){ return;}
        if(activity.isMp3Plying) return;

        Thread t = new Thread(){
            @Override
            public void run() {
                // Each call starts a new thread with its own Looper. Looper.loop() never returns
                // unless the looper is quit, so that thread stays alive after the message is
                // shown.
                Looper.prepare();
                if(!activity.isPauseRecognizing){
                    pauseService();
                }
                // The message shows the page text of the first wrong token, not the recognised
                // text.
                if(activity.firstErrorTokenResultBean!=null && activity.firstErrorTokenResultBean.getToken()!= null){
                    showRedMsg(""+getOriginToken(activity.firstErrorTokenResultBean));
                    Log.e("@Show First error","Token: "+activity.firstErrorTokenResultBean.getToken());
                }

                if(activity.isKnocking){
                  new SoundUtil().knock(context);
                }
                resumeService();
                Looper.loop();
            }
        };
        t.start();
    }
    private void shakeResultLastItemIndex(){
        Log.e("@","--shakeResultIndex");
        if(activity.isForceStop){ return;}
        if(activity.isMp3Plying) return;

        Thread t = new Thread(){
            @Override
            public void run() {
                Looper.prepare();
                if(!activity.isPauseRecognizing){
                    pauseService();
                }
                // The message shows the page text of the last correct token, which is where the
                // reciter should pick up again.
                if(activity.latestCorrectTokenResultBean!=null && activity.latestCorrectTokenResultBean.getToken()!= null){
                    showRedMsg(""+getOriginToken(activity.latestCorrectTokenResultBean));
                    Log.e("@Show Last error","Token: "+activity.latestCorrectTokenResultBean.getToken());
                }

                if(activity.isKnocking){
                    new SoundUtil().knock(context);
                }
                resumeService();
                Looper.loop();
            }
        };
        t.start();
    }

    private String getOriginToken(TokenResultBean tokenResultBean){
        if(tokenResultBean == null){return "";}
        if (activity.tokenImageViews != null) {
            for (TokenImageView tokenImageView : activity.tokenImageViews) {
                TokenBean tokenBean = tokenImageView.getTokenBean();
                // A token is matched by its surah, ayah and token number together; if nothing
                // matches, or the bean is null, the result is an empty string.
                if (tokenBean.getSurahIndex() == tokenResultBean.getSurahIndex() && tokenBean.getAyahIndex() == tokenResultBean.getAyahIndex() && tokenBean.getTokenIndex() == tokenResultBean.getTokenIndex()) {
                    return tokenBean.getContent();
                }
            }
        }
        return "";
    }

    ////////////////////////////////////////////////////////////////////

    private void applayPlayMp3(){
        Log.e("@try Sound","1");
        // Playback goes ahead only when the reciter voice is on, no force stop is set, nothing is
        // playing yet, and applayInitMp3 has already marked a clip as being prepared.
        if(!activity.isReciterVoice)return;
        if(activity.isForceStop){ return;}
        if(activity.isMp3Plying) return;
        if(!activity.isPrepareMp3Plying) return;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e("@try Sound","2");
                // This loop runs inside runOnUiThread, so the UI thread blocks until a player
                // exists and its duration is reported through onMp3Duration.
                while(activity.mPlayer == null){
                    sleeping(350);
                }
                if(activity.mPlayer != null) {
                    Log.e("@try Sound","3");
                    if (!activity.isPauseRecognizing) {
                        Log.e("@try Sound","4");
                        pauseService();
                    }
                    while( activity.duration == 0 ) {
                        sleeping(350);
                    }
                    Log.e("@try Sound","5");
                    // play() runs on its own thread that has a Looper, so the player can post its
                    // callbacks from that thread.
                    Thread t = new Thread(){
                        @Override
                        public void run() {
                            Looper.prepare();
                            activity.mPlayer.play();
                            Looper.loop();
                        }
                    };
                    t.start();
                }
            }
        });
    }
    private void applayInitMp3(){
        if(activity.isForceStop){ return;}
        if(activity.isMp3Plying) return;
        if(activity.isPrepareMp3Plying) return;


        // This marks the first wrong token as having one error before its audio is prepared.
        // firstErrorTokenResultBean must not be null here.
        activity.firstErrorTokenResultBean.setCountErr(1);
        // This flag is set before the player starts loading, so repeated calls return early until
        // onMp3EndPlayer or onMp3ErrorPlayer clears it.
        activity.isPrepareMp3Plying = true;

        int cSurahIndex =  firstErrorTokenResultBean.getSurahIndex();
        int cAyahIndex =  firstErrorTokenResultBean.getAyahIndex();
        int cTokenNumber =  firstErrorTokenResultBean.getTokenIndex();
        if(activity.isReciterVoice) {
            // The waiting dialog and the pause of recognition happen only when a dialog exists.
            if(activity.wDialog != null){ activity.wDialog.loading(); if(!activity.isPauseRecognizing) {pauseService();} }
            synchronized (this){
                activity.mPlayer.initPlayerTokens(context, cSurahIndex, cAyahIndex,cTokenNumber);
            }
        }


    }
    ////////////////////////////////////////////////////////////////////

    private TokenResultDiffBean getVerses(final int cSurahIndex,final int cFirstAyahIndex,final int cSecondAyahIndex){

        TokenResultDiffBean results=new TokenResultDiffBean();
        ArrayList<TokenResultBean> tokenResultBeans = new ArrayList<TokenResultBean>();
        if(quranBeans != null && quranBeans.size() > 0){
            int index=0;
            for (QuranBean quranBean : quranBeans) {
                // Only ayahs of the given surah from cFirstAyahIndex to cSecondAyahIndex, both
                // ends included, are taken, in the order of quranBeans.
                if(quranBean.getSurahIndex() == cSurahIndex && (quranBean.getAyahIndex() >= cFirstAyahIndex && quranBean.getAyahIndex() <= cSecondAyahIndex)){
                    String verse= SearchText.cleanup(quranBean.getVerseRemoveDiacritics(),false);
                    // Tokens come from the cleaned verse split on single spaces, so two spaces in
                    // a row would give an empty token.
                    String[] tokens= verse.split(" ");
                    int localTokenIndex=0;
                    for(String token : tokens) {
                        // The token number starts at 1 within each ayah, while index runs from 0
                        // across the whole range and is never reset between ayahs.
                        localTokenIndex++;
                        TokenResultBean tokenResultBean = new TokenResultBean();
                        tokenResultBean.setIndex(index);
                        tokenResultBean.setSurahIndex(cSurahIndex);
                        tokenResultBean.setAyahIndex(quranBean.getAyahIndex());
                        tokenResultBean.setTokenIndex(localTokenIndex);
                        tokenResultBean.setToken(token);
                        tokenResultBean.setSaying(false);
                        tokenResultBean.setCountErr(0);
                        tokenResultBeans.add(tokenResultBean);
                        index+=1;

                    }
                }
            }
        }
        results.setTokenResultBeans(tokenResultBeans);
        // The result always starts at index 0, and an empty or null quranBeans gives an empty
        // list.
        results.setLatestResultIndex(0);
        return results;
    }

}
