package com.melvilix.android.tasmee.ui.activity.mode.tmp.test._old;
import android.content.Context;
import android.hardware.SensorEventListener;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import com.android.eqra.fobeid.io.bean.QuranBean;
import com.android.eqra.fobeid.io.bean.TokenBean;
import com.android.eqra.fobeid.io.bean.TokenImageView;
import com.android.eqra.fobeid.io.bean.TokenResultBean;
import com.android.eqra.fobeid.io.bean.TokenResultDiffBean;
import com.android.eqra.fobeid.recognition.audio.MP3Player;
import com.android.eqra.fobeid.recognition.audio.SoundUtil;
import com.android.eqra.fobeid.recognition.pocket.socket.Recognizer;
import com.android.eqra.fobeid.ui.alert.PostAskAlert;
import com.android.eqra.fobeid.ui.alert.RegisterAskAlert;
import com.android.eqra.fobeid.ui.alert.ShareAskAlert;
import com.android.eqra.fobeid.ui.alert.UpgradeAskAlert;
import com.android.eqra.fobeid.ui.alert.WaitingDialog;
import com.android.eqra.fobeid.ui.fragment.IndexFragment;
import com.android.eqra.fobeid.ui.image.tokens.PrepareMosami3Popup;
import com.android.eqra.fobeid.ui.touch.TouchScreenFilter;
import com.android.eqra.fobeid.ui.touch.TouchTokenFilter;
import com.android.eqra.fobeid.utility.SearchText;
import java.util.ArrayList;

public class OldTasmeeDeepActivity extends AppCompatActivity implements  IndexFragment.OnStopTrackingNavigatePage, TouchScreenFilter.TouchScreenFilterListener
        , TouchTokenFilter.OnStopTrackingVersesTouch, MP3Player.MP3PlayerListener, SensorEventListener, RegisterAskAlert.RegisterAskAlertListener, UpgradeAskAlert.UpgradeAskAlertListener, ShareAskAlert.ShareAskAlertListener, PostAskAlert.PostAskAlertListener, Recognizer.RecognizerListener {
    private OldTasmeeDeepActivity activity;
    private static Context context;
    private int cSurahIndex;
    private int cAyahFromIndex;
    private int cAyahToIndex;
    private ArrayList<TokenImageView> tokenImageViews;
    private ArrayList<QuranBean> quranBeans;
    private boolean isPauseRecognizing;
    private MP3Player mPlayer;
    private TokenResultBean firstErrorTokenResultBean;
    private TokenResultBean latestCorrectTokenResultBean;
    private boolean isMp3Plying;
    private boolean isPrepareMp3Plying;
    private boolean isForceStop;
    private WaitingDialog wDialog;
    private long oldTime;
    private Vibrator vibrator;
    private int duration;
    private boolean isKnocking;
    private boolean isReciterVoice;
    private boolean isSensor;

    private int shakeAllowCount = 1;
    private int countFailLatestResultIndex;
    private int countRepeatResult;
    private int latestResultIndex;
    private int tmpLatestResultIndex;
    private boolean isAutoPageFlip;


    @Override
    public void onMp3EndPlayer() {
        Log.e("#","onMp3EndPlayer.....");
        activity.isMp3Plying = false;
        activity.isPrepareMp3Plying = false;
        activity.duration = 0;
        // Both timestamp writes record the end of playback, so the silence timing restarts from
        // here even when a force stop returns early.
        activity.activity.oldTime = System.currentTimeMillis();
        if(activity.isForceStop){
            return;
        }
        activity.oldTime = System.currentTimeMillis();
        if(!activity.isForceStop){
            resumeService();
        }

    }

    @Override
    public void onMp3ErrorPlayer(String message) {
        Log.e("#","onMp3ErrorPlayer error: "+message);
        if(activity.wDialog!=null){
            activity.wDialog.hide();
        }
        activity.isMp3Plying = false;
        activity.isPrepareMp3Plying = false;
        activity.duration = 0;

        if(!activity.isForceStop){
            // Waits 2 s on the calling thread after a playback error before recognition resumes.
            sleeping(2000);
            resumeService();
        }
    }

    /**
     * Flags the first wrong token. It pauses recognition, shows the original text, knocks if
     * enabled, and vibrates for 350 ms, then resumes. It does nothing while a force stop is set or
     * an MP3 is playing.
     */
    private void shakeResultIndex(){
       Log.e("@","--shakeResultIndex");
        if(!activity.isForceStop){
            if(!activity.isMp3Plying){

                new Thread() {
                    @Override
                    public void run() {
                        // The worker thread needs a Looper before the message and sound calls
                        // below. Looper.loop() at the end blocks this thread for good afterwards.
                        Looper.prepare();

                        if(!activity.isPauseRecognizing){
                            pauseService();
                        }

                        if(activity.firstErrorTokenResultBean!=null){
                            if(activity.firstErrorTokenResultBean.getToken()!=null){
                                showRedMsg(""+getOriginToken(activity.firstErrorTokenResultBean));
                                Log.e("@Show First error","Token: "+activity.firstErrorTokenResultBean.getToken());
                            }

                        }
                        if(activity.isKnocking){
                            SoundUtil soundUtil = new SoundUtil();
                            soundUtil.knock(context);
                        }
                        vibrator.vibrate(350);

                        sleeping(350);
                        vibrator.cancel();
                        resumeService();
                        Looper.loop();

                    }

                }.start();

            }
        }
    }



    /**
     * Does the same as shakeResultIndex, but shows the latest correct token instead of the first
     * error.
     */
    private void shakeResultLastItemIndex(){
       Log.e("@","--shakeResultIndex");
        if(!activity.isForceStop){
            if(!activity.isMp3Plying){

                new Thread() {
                    @Override
                    public void run() {
                        Looper.prepare();
                        if(!activity.isPauseRecognizing){
                            pauseService();
                        }


                        if(activity.latestCorrectTokenResultBean!=null){

                            if(activity.latestCorrectTokenResultBean.getToken()!=null){
                                showRedMsg(""+getOriginToken(activity.latestCorrectTokenResultBean));
                                Log.e("@Show Last error","Token: "+activity.latestCorrectTokenResultBean.getToken());
                            }


                        }



                        if(activity.isKnocking){
                            SoundUtil soundUtil = new SoundUtil();
                            soundUtil.knock(context);
                        }
                        vibrator.vibrate(350);
                        sleeping(350);
                        vibrator.cancel();
                        resumeService();
                        Looper.loop();

                    }


                }.start();

            }

        }
    }

    /**
     * Matches the result token to its on-screen token by surah, ayah and token index, and returns
     * the original text of that token. It returns "" for a null bean, a missing view list, or no
     * match.
     */
    private String getOriginToken(TokenResultBean tokenResultBean){
        if(tokenResultBean==null){
            return "";
        }
        if(activity.tokenImageViews!=null){
            for(TokenImageView tokenImageView:activity.tokenImageViews){
                TokenBean tokenBean = tokenImageView.getTokenBean();
                if(tokenBean.getSurahIndex()==tokenResultBean.getSurahIndex()&&
                        tokenBean.getAyahIndex()==tokenResultBean.getAyahIndex()
                        &&tokenBean.getTokenIndex()==tokenResultBean.getTokenIndex()){
                    return tokenBean.getContent();
                }
            }
        }
        return "";
    }

    private void applayPlayMp3(){
        Log.e("@try Sound","1");
        if(!activity.isReciterVoice){
            return;
        }

        if (!activity.isForceStop){



            if(! activity.isMp3Plying){

                if(activity.isPrepareMp3Plying){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("@try Sound","2");

                            // Blocks until another thread assigns mPlayer, polling every 350 ms.
                            // Because this Runnable runs on the UI thread, the UI thread cannot do
                            // anything else while it waits.
                            while (activity.mPlayer==null){
                                sleeping(350);

                            }
                            if(activity.mPlayer!=null){
                                Log.e("@try Sound","3");
                                //pausing service
                                if(!activity.isPauseRecognizing){
                                    Log.e("@try Sound","4");
                                    pauseService();
                                }

                                //waiting MP3Player duration ready
                                while (activity.duration==0){
                                    sleeping(350);
                                }

                                Log.e("@try Sound","5");

                                // play() runs on its own Looper thread. The thread ends only when
                                // that Looper is quit, so each playback leaves a thread behind.
                                new Thread(){
                                    @Override
                                    public void run() {
                                        Looper.prepare();
                                        activity.mPlayer.play();
                                        Looper.loop();
                                    }
                                }.start();
                            }

                        }
                    });

                }


            }

        }

    }

    /**
     * Loads the audio for the first wrong token only once per cycle. isPrepareMp3Plying stays true
     * until the player ends or fails. firstErrorTokenResultBean and mPlayer must be non-null here.
     */
    private void applayInitMp3(){
        if (!activity.isForceStop){
            if(! activity.isMp3Plying){
                if(! activity.isPrepareMp3Plying){
                    // Setting the error count to 1 marks that this token's recitation has been
                    // triggered.
                    activity.firstErrorTokenResultBean.setCountErr(1);
                    activity.isPrepareMp3Plying = true;
                    int cSurahIndex = firstErrorTokenResultBean.getSurahIndex();
                    int cAyahIndex = firstErrorTokenResultBean.getAyahIndex();
                    int cTokenIndex = firstErrorTokenResultBean.getTokenIndex();
                    if(activity.isReciterVoice){
                        if(activity.wDialog!=null){
                            activity.wDialog.loading();

                            //pausing service
                            if(!activity.isPauseRecognizing){
                                pauseService();
                            }
                        }
                            // Initialisation is serialised on this activity. applayPlayMp3 then
                            // waits for the duration that this call produces.
                            synchronized (this){
                                activity.mPlayer.initPlayerTokens(context,cSurahIndex,cAyahIndex,cTokenIndex);
                            }

                    }
                }
            }

        }

    }
  /// verses

    private TokenResultDiffBean verses;

    /**
     * Flattens the ayahs of one surah in the range [cAyahFromIndex, cAyahToIndex] into one token
     * list. index counts across all of these ayahs, while token_index restarts at 1 for each ayah.
     * For example, two ayahs of 3 and 2 words give indexes 0 to 4 and token indexes 1,2,3 then
     * 1,2. An empty or null quranBeans gives an empty list.
     */
    private  TokenResultDiffBean getVerses(int cSurahIndex,int cAyahFromIndex,int cAyahToIndex){
        TokenResultDiffBean dto = new TokenResultDiffBean();
        ArrayList<TokenResultBean> tokenResultBeans = new ArrayList<>();
        if(quranBeans!=null){
            if(quranBeans.size()>0){
                int index = 0;
                for(QuranBean aya:quranBeans){
                    if(aya.getSurahIndex()==cSurahIndex)
                        if(aya.getAyahIndex()>=cAyahFromIndex&&aya.getAyahIndex()<=cAyahToIndex){
                            String verse = SearchText.cleanup(aya.getVerseRemoveDiacritics(),false);
                            // Splitting on single spaces makes each double space produce an empty
                            // token. Diacritics are removed before cleanup, so token text differs
                            // from the on-screen content returned by getOriginToken.
                            String[] tokens = verse.split(" ");
                            int token_index = 0;
                            for(String str:tokens)
                            {
                                token_index++;
                                TokenResultBean tokenResultBean = new TokenResultBean();

                                tokenResultBean.setIndex(index);
                                tokenResultBean.setSurahIndex(cSurahIndex);
                                tokenResultBean.setAyahIndex(aya.getAyahIndex());
                                tokenResultBean.setTokenIndex(token_index);
                                tokenResultBean.setToken(str);
                                tokenResultBean.setSaying(false);
                                tokenResultBean.setCountErr(0);

                                index++;
                                tokenResultBeans.add(tokenResultBean);
                            }
                        }
                }
            }
        }

        dto.setTokenResultBeans(tokenResultBeans);
        dto.setLatestResultIndex(0);

        return dto;
    }

  ///UI

    private void applayUIResultIndex(){
        try {
            new PrepareMosami3Popup().correctUITokens(activity,context,verses,tokenImageViews);
        }catch (NullPointerException ex){
            Log.e("@applayUIResultIndex()","@NullPointerException");
        }catch (OutOfMemoryError ex2){
            Log.e("@applayUIResultIndex()","@OutOfMemoryError");
        }catch (Exception ex3){
            Log.e("@applayUIResultIndex()","@Exception");
        }

    }


    private void forceRedToken(){
        try{


            if(!activity.isForceStop){

                // Pushes the repeat and failure counters to their limits and clears oldTime, so
                // that the next partial result is treated as a failed match and turns the current
                // token red.
                activity.countRepeatResult = 3;
                activity.countFailLatestResultIndex = shakeAllowCount-1;
                if(!activity.isForceStop){
                    activity.oldTime = 0;
                    fixPartialResult("\u00d8\u00a7");

                }

            }
        }catch (Exception ex){

        }

    }


    /**
     * Marks every unsaid token up to the given position as spoken with error count 2. That covers
     * all tokens of earlier ayahs, plus tokens of the same ayah up to cTokenIndex. It returns at
     * once if recognition is already paused or a force stop is set.
     */
    private void forceRedToken(int cSurahIndex,int cAyahIndex,int cTokenIndex){
        if(activity.isForceStop)
            return;
        if(activity.isPauseRecognizing)
            return;
        if(!activity.isPauseRecognizing){
            pauseService();
        }

        if(activity.isForceStop)
            return;
        try{




            // The loop relies on the list being ordered by ayah. The first later-ayah token ends
            // the scan.
            for(TokenResultBean bean:activity.verses.getTokenResultBeans()){

                if(bean.getSurahIndex()==cSurahIndex){

                    if(!bean.isSaying()&&cAyahIndex>bean.getAyahIndex()){
                        // Token indexes start at 1, so this check always passes and every marked
                        // token advances latestResultIndex.
                        if(bean.getTokenIndex()!=0){
                            activity.latestResultIndex++;
                        }
                        bean.setCountErr(2);
                        bean.setSaying(true);
                    }else if(!bean.isSaying()&&cAyahIndex==bean.getAyahIndex()&&cTokenIndex>=bean.getTokenIndex()){
                        if(bean.getTokenIndex()!=0){
                            activity.latestResultIndex++;
                        }
                        bean.setCountErr(2);
                        bean.setSaying(true);
                    }else if(bean.getAyahIndex()>cAyahIndex){
                        break;
                    }
                }
            }




        }catch (Exception ex){

        }

        // Resets the failure counters and keeps the temporary and stored result indexes in step
        // with latestResultIndex, before the first-error and latest-correct markers are
        // recomputed.
        activity.countFailLatestResultIndex = 0;
        activity.countRepeatResult = 0;
        activity.tmpLatestResultIndex = activity.latestResultIndex;
        activity.isSensor = false;
        activity.verses.setLatestResultIndex(activity.tmpLatestResultIndex);

        updatefirstErrorTokenResultBean();
        updateLatestCorrectTokenResultBean();

        applayUIResultIndex();

        // Assumes verses is non-empty. If its last token is unsaid, recognition resumes. Otherwise
        // the page is done, and it either flips to the next page or stops.
        if(! activity.verses.getTokenResultBeans().get(activity.verses.getTokenResultBeans().size()-1).isSaying()){
            activity.isPauseRecognizing = true;
            resumeService();
        }else if(activity.isAutoPageFlip){
            startRecognizerNextPage();
        }else{
            forceStop();
        }

    }

    /**
     * Attaches a tap handler to every token in the current range. A tap force-marks everything up
     * to that token.
     */
    private void generateForceRedToken(){
        Log.e("@cToken","generateForceRedToken ::  "+cSurahIndex+" , "+cAyahFromIndex+" , "+cAyahToIndex);
        for(TokenImageView tokenImageView:activity.tokenImageViews){
            TokenBean tokenBean = tokenImageView.getTokenBean();
            ImageView imageView = tokenImageView.getImageView();
            if(tokenBean.getSurahIndex()==cSurahIndex){
                if(tokenBean.getAyahIndex()>=cAyahFromIndex&&tokenBean.getAyahIndex()<=cAyahToIndex){
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            float alpha = ((ImageView)view).getAlpha();
                            // Only fully transparent tokens react to a tap. Any other alpha value
                            // means the token has already been shown, so the tap is ignored.
                            if(alpha!=0){
                                return;
                            }

                            if(!activity.isForceStop){
                                forceRedToken(tokenBean.getSurahIndex(),tokenBean.getAyahIndex(),tokenBean.getTokenIndex());
                            }

                        }
                    });
                }


            }
        }

    }

}
