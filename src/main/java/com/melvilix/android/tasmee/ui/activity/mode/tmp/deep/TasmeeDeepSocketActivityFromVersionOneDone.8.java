package com.melvilix.android.tasmee.ui.activity.mode.tmp.deep;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.SensorEventListener;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import com.android.eqra.fobeid.io.bean.TokenBean;
import com.android.eqra.fobeid.io.bean.TokenImageView;
import com.android.eqra.fobeid.io.bean.TokenResultBean;
import com.android.eqra.fobeid.io.bean.TokenResultDiffBean;
import com.android.eqra.fobeid.recognition.audio.MP3Player;
import com.android.eqra.fobeid.recognition.deep.util.ServerTokenResult;
import com.android.eqra.fobeid.ui.alert.PostAskAlert;
import com.android.eqra.fobeid.ui.alert.RegisterAskAlert;
import com.android.eqra.fobeid.ui.alert.ShareAskAlert;
import com.android.eqra.fobeid.ui.alert.UpgradeAskAlert;
import com.android.eqra.fobeid.ui.fragment.IndexFragment;
import com.android.eqra.fobeid.ui.image.processing.ImageProcessing;
import com.android.eqra.fobeid.ui.image.tokens.PrepareMosami3Popup;
import com.android.eqra.fobeid.ui.touch.TouchScreenFilter;
import com.android.eqra.fobeid.ui.touch.TouchTokenFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class TasmeeDeepSocketActivityFromVersionOneDone
        extends AppCompatActivity
        implements IndexFragment.OnStopTrackingNavigatePage,
        TouchScreenFilter.TouchScreenFilterListener, TouchTokenFilter.OnStopTrackingVersesTouch,
        MP3Player.MP3PlayerListener, SensorEventListener
        , RegisterAskAlert.RegisterAskAlertListener, UpgradeAskAlert.UpgradeAskAlertListener ,ShareAskAlert.ShareAskAlertListener,PostAskAlert.PostAskAlertListener
{
    private static Context context;
    private TasmeeDeepSocketActivityFromVersionOneDone activity;
    private boolean isForceStop;
    private boolean isPauseRecognizing;
    private boolean isAutoPageFlip;
    private boolean isMp3Plying;
    private boolean isPrepareMp3Plying;
    private boolean isSensor;
    private int duration;
    private long oldTime;
    private TokenResultDiffBean verses;
    private TokenResultBean firstErrorTokenResultBean;
    private TokenResultBean latestCorrectTokenResultBean;
    private int latestAcceptedAyahFromIndex;
    // range of ayahs whose tokens can be forced red by a tap
    private int cSurahIndex;
    private int cAyahFromIndex;
    private int cAyahToIndex;
    /**
     * Start time used only for the elapsed-time log in fixPartialResult_Socket.
     */
    long deepTimeMillis = 0L;

    // وضعية تفعيل ايجاد الاية الخطأ من خلال Shift
    private int shakeAllowCount = 1;

    // مؤشر الخطأ المقبول الاخير
    private int tmpLatestResultIndex;

    // مؤشر عدد التكرار ---
    private int countRepeatResult;
    // مؤشر الخطأ السابق للتكرار
    private int countFailLatestResultIndex;
    // فيها جميع الايات داخل الصفحة
    private ArrayList<TokenImageView> tokenImageViews;
    // آخر موضع صحيح تم النطق به
    private int latestResultIndex;

    /**
     * Tap handler. It marks as errors the unsaid tokens of the given surah that come before the
     * tapped ayah, plus those in the tapped ayah up to and including the tapped token.
     */
    private void forceRedToken(int cSurahIndex,int cAyahIndex,int cTokenIndex)
    {
        Log.e("DEEP","--forceRedToken 1");
        if(activity.isForceStop) return;
        if(activity.isPauseRecognizing) return;

        if(!activity.isPauseRecognizing)
        {
            // Recognition is paused while the tokens are changed and resumed afterwards, unless
            // the page ends.
            pauseService();
        }

        if(activity.isForceStop) return;
        try
        {
            for(TokenResultBean tokenResultBean:activity.verses.getTokenResultBeans())
            {
                if(tokenResultBean.getSurahIndex() != cSurahIndex)
                    continue;
                if(!tokenResultBean.isSaying() && (cAyahIndex > tokenResultBean.getAyahIndex()))
                {
                    // A token with index 0 does not advance latestResultIndex.
                    if(tokenResultBean.getTokenIndex() != 0) activity.latestResultIndex++;
                    tokenResultBean.setCountErr(2);
                    tokenResultBean.setSaying(true);
                }
                else if(!tokenResultBean.isSaying() && (cAyahIndex == tokenResultBean.getAyahIndex()) && (cTokenIndex >= tokenResultBean.getTokenIndex()))
                {
                    if(tokenResultBean.getTokenIndex() != 0) activity.latestResultIndex++;
                    tokenResultBean.setCountErr(2);
                    tokenResultBean.setSaying(true);
                }
                else if(tokenResultBean.getAyahIndex() > cAyahIndex)
                {
                    break;
                }
            }
        }
        catch (Exception e){}


        // Resets the stall counters so that the forced position becomes the new baseline.
        activity.countFailLatestResultIndex = 0;
        activity.countRepeatResult = 0;
        activity.tmpLatestResultIndex = activity.latestResultIndex;
        activity.isSensor = false;
        activity.verses.setLatestResultIndex(activity.tmpLatestResultIndex);
        updatefirstErrorTokenResultBean();
        updateLatestCorrectTokenResultBean();

        applayUIResultIndex();

        boolean isDone = activity.verses.getTokenResultBeans().get(activity.verses.getTokenResultBeans().size()-1).isSaying();
        if(isDone)
        {
            if(activity.isAutoPageFlip) startRecognizerNextPage();
            else forceStop();
        }
        else
        {
            activity.isPauseRecognizing = true;
            resumeService();
        }

    }

    /**
     * Refreshes token images from verses. Any failure, including running out of memory, is only
     * logged, so the display may lag behind the model.
     */
    private void applayUIResultIndex()
    {
        try {
            PrepareMosami3Popup prepareMosami3Popup = new PrepareMosami3Popup();
            prepareMosami3Popup.correctUITokensInfo(activity,context, verses, tokenImageViews);
        }catch (NullPointerException nullPointerException)
        {
            Log.e("@applayUIResultIndex()","@NullPointerException");
        }catch (OutOfMemoryError outOfMemoryError){
            Log.e("@applayUIResultIndex()","@OutOfMemoryError");
        }catch (Exception exception){
            Log.e("@applayUIResultIndex()","@Exception");
        }
    }

    /**
     * Forces the current stall to end. It sets the failure count one short of shakeAllowCount and
     * clears oldTime, so the next pass forces the first unsaid token as an error.
     */
    private void forceRedToken()
    {
        Log.e("DEEP","--forceRedToken 0");
        try
        {
            if(activity.isForceStop) return;

            // This value is not read in fixPartialResult_Socket.
            activity.countRepeatResult = 3;
            activity.countFailLatestResultIndex = (shakeAllowCount - 1);

            if(activity.isForceStop) return;
            activity.oldTime = 0;// بدء عداد جديد
            fixPartialResult_Socket(null,null,null,null);
        }catch (Exception e){
        }

    }

    /**
     * Registers the tap listener only on images of cSurahIndex whose ayah lies within
     * cAyahFromIndex to cAyahToIndex, inclusive.
     */
    private void generateForceRedToken()
    {
        Log.e("@cToken","generateForceRedToken ::  "+cSurahIndex+" , "+cAyahFromIndex+" , "+cAyahToIndex);
        for(TokenImageView tokenImageView : activity.tokenImageViews)
        {
            final TokenBean tokenBean = tokenImageView.getTokenBean();
            final ImageView imageView = tokenImageView.getImageView();
            if(tokenBean.getSurahIndex() != cSurahIndex)
                continue;
            if((tokenBean.getAyahIndex() >= cAyahFromIndex) && (tokenBean.getAyahIndex() <= cAyahToIndex))
            {
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view)
                    {
                        ImageView imageView1 = (ImageView)view;
                        // Only images with alpha exactly 0 respond to a tap.
                        if(imageView1.getAlpha() != 0) return;
                        if(activity.isForceStop) return;

                        forceRedToken(tokenBean.getSurahIndex(),(tokenBean.getAyahIndex()),tokenBean.getTokenIndex());
                    }
                });
            }
        }
    }

    /**
     * Merges a server result into the page tokens by position. Both lists must be non-empty and
     * the same length, or the page is returned unchanged.
     */
    public synchronized TokenResultDiffBean diff(TokenResultDiffBean verses,List<ServerTokenResult> rTokens)
    {
        List<TokenResultBean> oTokens = verses.getTokenResultBeans();
        int latestSurahIndex = 0;
        int latestAyahIndex = 0;
        int latestTokenIndex = 0;

        Log.e("@Diff","--diff");
        Log.e("@Diff","oTokens:  "+oTokens.size());
        Log.e("@Diff","rTokens:  "+rTokens.size());

        if(verses == null) return verses;
        if(oTokens.isEmpty()) return verses;

        if(rTokens == null) return verses;
        if(rTokens.isEmpty()) return verses;

        if(oTokens.size() != rTokens.size())      return verses;

        int cnt = 0;
        int count = oTokens.size();
        for(cnt=0;cnt<count; cnt++)
        {
            TokenResultBean tokenResultBean = oTokens.get(cnt);
            ServerTokenResult serverTokenResult = rTokens.get(cnt);
            // Processing stops at the first token the server has not processed yet, so only a
            // leading run of tokens is updated.
            if(!serverTokenResult.isProcessing()) break;
            verses.setLatestResultIndex(cnt);
            tokenResultBean.setColor(serverTokenResult.getColor());
            tokenResultBean.setSaying(true);
            // Green and Orange both count as no error (countErr 0). Any other colour, including
            // null, counts as an error (countErr 2).
            if( (serverTokenResult.getColor() != null) && serverTokenResult.getColor().equals("Green"))
                tokenResultBean.setCountErr(0);
            else if( (serverTokenResult.getColor() != null) && serverTokenResult.getColor().equals("Orange"))
                tokenResultBean.setCountErr(0);
            else tokenResultBean.setCountErr(2);
            latestSurahIndex = serverTokenResult.getSurahIndex();
            latestAyahIndex = serverTokenResult.getAyahIndex();
            latestTokenIndex = serverTokenResult.getTokenIndex();
        }
        // Sends the position of the last processed token. If the first token was not processed,
        // this sends 0, 0, 0.
        SendDiffShiftInfoBySocketIO(latestSurahIndex,latestAyahIndex,latestTokenIndex);

        return verses;
    }

    /**
     * Used when no server tokens arrive. It marks only the first token not yet said as Red and
     * said, and sends that one position.
     */
    public synchronized TokenResultDiffBean shiftDiff(TokenResultDiffBean verses)
    {
        List<TokenResultBean> oTokens = verses.getTokenResultBeans();
        int latestSurahIndex = 0;
        int latestAyahIndex = 0;
        int latestTokenIndex = 0;
        int cnt=0;
        Log.e("@Diff","--shiftDiff");
        Log.e("@Diff","oTokens:  "+oTokens.size());
        if(verses == null) return verses;
        if(oTokens.isEmpty()) return verses;

        int count = oTokens.size();
        for(cnt=0;cnt<count; cnt++)
        {
            TokenResultBean tokenResultBean = oTokens.get(cnt);
            if(tokenResultBean.isSaying()) continue;
            verses.setLatestResultIndex(cnt);
            tokenResultBean.setColor("Red");
            tokenResultBean.setSaying(true);
            tokenResultBean.setCountErr(2);
            latestSurahIndex = tokenResultBean.getSurahIndex();
            latestAyahIndex = tokenResultBean.getAyahIndex();
            latestTokenIndex = tokenResultBean.getTokenIndex();
            SendDiffShiftInfoBySocketIO(latestSurahIndex,latestAyahIndex,latestTokenIndex);
            break;
        }

        return verses;
    }

    private void fixPartialResult_Socket(final String partial, final List<Set<String>>  newResults,
                                         final List<String>  newHypothesis, final List<ServerTokenResult> rTokens) {
        // Each call runs on its own thread, so fields of activity are written from several
        // threads.
        Thread th = new Thread() {
            @Override
            public void run() {
                // Gives this worker thread a Looper. The loop() at the end blocks this thread, and
                // the shown code never quits it.
                Looper.prepare();

                try
                {
                    long cTime  = System.currentTimeMillis() - deepTimeMillis;
                    Log.e("cTime","--  Call fixPartialResult_Socket :: "+" "+cTime+" "+"ms");

                    long diff = System.currentTimeMillis() - oldTime;
                    activity.oldTime = System.currentTimeMillis();
                    // While an mp3 is playing, the result is dropped. oldTime has still been
                    // updated above.
                    if(activity.isMp3Plying)
                    {
                        Log.e("isMp3Plying","pause........");
                        activity.isSensor=false;
                        return;
                    }

                    if(rTokens !=null)
                        activity.verses = diff(activity.verses,rTokens);
                    else activity.verses = shiftDiff(activity.verses);
                    activity.latestResultIndex = activity.verses.getLatestResultIndex();

                    updatefirstErrorTokenResultBean();
                    updateLatestCorrectTokenResultBean();


                    // The position has not advanced since the last accepted index, and the retry
                    // budget is not used up.
                    if((activity.latestResultIndex) == activity.tmpLatestResultIndex &&
                            activity.countFailLatestResultIndex < shakeAllowCount)
                    {
                        // Only a stall longer than 2000 ms since the previous call counts as a
                        // failure. The no-argument forceRedToken sets oldTime to 0, so its call
                        // always passes this check.
                        if(diff > 2000)
                        {
                            activity.countFailLatestResultIndex++;
                            Log.e("@","!!!!!!!!!!!!!!!!!!!!!! latestIndex: "+latestResultIndex+"   T: "+diff+"  countFail:  "+countFailLatestResultIndex);
                            if(activity.countFailLatestResultIndex == 1 || !activity.isPrepareMp3Plying)
                                applayInitMp3();
                            // Once failures reach shakeAllowCount, the first unsaid token is
                            // forced to an error and the position moves one past it. For example,
                            // with shakeAllowCount 1, forceRedToken() sets the count to 0, this
                            // call raises it to 1, and the token is forced at once.
                            if(activity.countFailLatestResultIndex == shakeAllowCount)
                            {
                                activity.firstErrorTokenResultBean.setCountErr(2);
                                activity.firstErrorTokenResultBean.setSaying(true);
                                applayPlayMp3();
                                applayUIResultIndex();

                                activity.countFailLatestResultIndex = 0;
                                activity.countRepeatResult = 0;
                                activity.latestResultIndex++;
                                activity.tmpLatestResultIndex = activity.latestResultIndex;
                                activity.isSensor = false;

                                activity.verses.setLatestResultIndex(activity.latestResultIndex);
                                updatefirstErrorTokenResultBean();
                                updateLatestCorrectTokenResultBean();
                            }
                        }
                    }
                    else
                    {
                        activity.isPrepareMp3Plying = false;
                        activity.isSensor = false;
                        activity.duration = 0;
                        activity.countFailLatestResultIndex = 0;
                        activity.countRepeatResult = 0;
                        activity.tmpLatestResultIndex = activity.latestResultIndex;
                        Log.e("@","==========================      latestIndex: "+latestResultIndex+"   T: "+diff+"  countFail:  "+countFailLatestResultIndex);

                        applayUIResultIndex();
                    }

                    // The page counts as finished when its last token is said. An empty list
                    // throws here, and the catch below absorbs it.
                    boolean isDone = activity.verses.getTokenResultBeans().get(activity.verses.getTokenResultBeans().size()-1).isSaying();
                    if(isDone)
                    {
                        if(activity.isAutoPageFlip) startRecognizerNextPage();
                        else forceStop();
                    }
                    else if(activity.verses.getTokenResultBeans().size() > 2)
                    {
                        boolean isLast2para = activity.verses.getTokenResultBeans().get(activity.verses.getTokenResultBeans().size()-2).isSaying();
                        if(isLast2para)
                        {
                            final TokenImageView test2p = tokenImageViews.get(tokenImageViews.size()-2);
                            TokenBean tokenBean = test2p.getTokenBean();
                            TokenResultBean tokenBean1 = activity.verses.getTokenResultBeans().get(activity.verses.getTokenResultBeans().size()-2);
                            if((tokenBean.getSurahIndex() == tokenBean1.getSurahIndex()) && (tokenBean.getAyahIndex() == tokenBean1.getAyahIndex()))
                            {
                                ImageView imageView = test2p.getImageView();
                                if(imageView.getAlpha() < 0.7)
                                {
                                    Bitmap bitmap = test2p.getBitmap();
                                    ImageProcessing imageProcessing = new ImageProcessing();
                                    bitmap = imageProcessing.changeColor(bitmap, 0, 0, 0);
                                    setImageBitmap(activity, imageView, bitmap, 0.99f);
                                }

                                final TokenImageView test2p1 = tokenImageViews.get(tokenImageViews.size()-1);
                                imageView = test2p1.getImageView();
                                if(imageView.getAlpha() < 0.7)
                                {
                                    Bitmap bitmap = tokenImageViews.get(tokenImageViews.size()-1).getBitmap();
                                    ImageProcessing imageProcessing = new ImageProcessing();
                                    bitmap = imageProcessing.changeColor(bitmap, 0, 0, 0);
                                    setImageBitmap(activity, imageView, bitmap, 0.99f);
                                }

                                if(activity.isAutoPageFlip) startRecognizerNextPage();
                                else forceStop();
                            }

                        }
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }

                Looper.loop();
            }
        };
        th.start();
    }

    /**
     * Callers run on worker threads. Posting moves the view update onto the view's thread.
     */
    private void setImageBitmap(Activity activity, final ImageView imageView, final Bitmap bitmap,final float alpha) {
        if (imageView == null)
            return;
        imageView.post(new Runnable() {
            @Override
            public void run() {
                imageView.setImageBitmap(bitmap);
                imageView.setAlpha(alpha);
            }
        });
    }

    /**
     * Finds the first token not yet said. If every token is said, the previous value is kept.
     */
    private void updatefirstErrorTokenResultBean()
    {
        for(TokenResultBean tokenResultBean:activity.verses.getTokenResultBeans())
        {
            if(tokenResultBean.isSaying()) continue;
            activity.firstErrorTokenResultBean = tokenResultBean;
            activity.latestAcceptedAyahFromIndex = tokenResultBean.getAyahIndex();
            break;
        }
    }

    /**
     * Ends on the last said token. Because this runs after updatefirstErrorTokenResultBean, its
     * ayah overwrites latestAcceptedAyahFromIndex whenever any token is said.
     */
    private void updateLatestCorrectTokenResultBean()
    {
        for(TokenResultBean tokenResultBean:activity.verses.getTokenResultBeans())
        {
            if(!tokenResultBean.isSaying()) continue;
            activity.latestCorrectTokenResultBean = tokenResultBean;
            activity.latestAcceptedAyahFromIndex = tokenResultBean.getAyahIndex();
        }
    }
}
