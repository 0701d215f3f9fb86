package com.melvilix.android.tasmee.ui.activity.mode.tmp.test._old;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.SensorEventListener;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import com.android.eqra.fobeid.io.bean.TokenBean;
import com.android.eqra.fobeid.io.bean.TokenImageView;
import com.android.eqra.fobeid.io.bean.TokenResultBean;
import com.android.eqra.fobeid.io.bean.TokenResultDiffBean;
import com.android.eqra.fobeid.recognition.audio.MP3Player;
import com.android.eqra.fobeid.recognition.pocket.socket.Recognizer;
import com.android.eqra.fobeid.ui.alert.PostAskAlert;
import com.android.eqra.fobeid.ui.alert.RegisterAskAlert;
import com.android.eqra.fobeid.ui.alert.ShareAskAlert;
import com.android.eqra.fobeid.ui.alert.UpgradeAskAlert;
import com.android.eqra.fobeid.ui.fragment.IndexFragment;
import com.android.eqra.fobeid.ui.image.processing.ImageProcessing;
import com.android.eqra.fobeid.ui.touch.TouchScreenFilter;
import com.android.eqra.fobeid.ui.touch.TouchTokenFilter;
import com.android.eqra.fobeid.utility.Diff;
import java.util.ArrayList;

public class OldTasmeeDeepActivity extends AppCompatActivity implements
        IndexFragment.OnStopTrackingNavigatePage,
        TouchScreenFilter.TouchScreenFilterListener,
        TouchTokenFilter.OnStopTrackingVersesTouch,
        MP3Player.MP3PlayerListener,
        SensorEventListener,
        RegisterAskAlert.RegisterAskAlertListener,
        UpgradeAskAlert.UpgradeAskAlertListener,
        ShareAskAlert.ShareAskAlertListener,
        PostAskAlert.PostAskAlertListener, Recognizer.RecognizerListener {


    private OldTasmeeDeepActivity activity;

    private int         cSurahIndex;

    private int         cAyahFromIndex;

    private int         cAyahToIndex;
    private long        oldTime;


    private TokenResultBean         firstErrorTokenResultBean;

    private TokenResultBean         latestCorrectTokenResultBean;

    private TokenResultDiffBean     verses;

    private int                     latestResultIndex;

    private int                     tmpLatestResultIndex;

    private int                     countFailLatestResultIndex;

    private int                     countRepeatResult;

    private String                  totalFinalResult;

    private int                     totalFinalResultCount;

    private boolean                 isMp3Plying;

    private boolean                 isMp3Pause;

    private boolean                 isPrepareMp3Plying;

    private boolean                 isSensor;

    private int                     latestAcceptedAyahFromIndex;

    private int                     duration;

    private boolean                 isRecognizing;

    private boolean                 isPauseRecognizing;

    private boolean                 isAutoPageFlip;

    private ArrayList<TokenImageView>   tokenImageViews;


    /**
     * Each call starts its own thread, so several results can be processed at once against the
     * same fields; nothing here orders or locks them.
     */
    private void fixPartialResult(final String result) {

        Thread thread = new Thread(){

            @Override
            public void run() {
                // Looper.prepare lets code run on this thread that needs a looper; Looper.loop at
                // the end then blocks, so the thread never finishes on its own.
                Looper.prepare();
                try {
                    // T is the time since the previous result, measured before oldTime is reset,
                    // so it always covers one gap between two results.
                    long T = (System.currentTimeMillis() - oldTime);
                    activity.oldTime = System.currentTimeMillis();

                    if (activity.isMp3Plying) {
                        // results are ignored while the audio is playing
                        Log.e("isMp3Plying", "pause........");
                        activity.isSensor = false;
                        return;
                    }

                    if (result != null) {

                        String _result = new Diff().getExternalWords(result);

                        Log.e("@", "*" + _result + "*");

                        // A repeated or empty result counts as no new speech; with fewer than
                        // three such results in a row the call returns without touching the diff.
                        if (new Diff().isRepeatResult(activity.verses, _result) || _result.equals("")) {
                            activity.countRepeatResult++;

                            _result = "";
                        }

                        // && binds tighter than ||, so a stopped recognizer returns here even when
                        // the result is new.
                        if (_result.equals("") && activity.countRepeatResult < 3 || !activity.isRecognizing) {
                            return;
                        }

                        Log.e("@", "?????????????????????????      " + "latestIndex: " + latestResultIndex + "   T: " + T + "  countFail:  " + countFailLatestResultIndex);
                        // The diff replaces verses with a new object, and the latest index is read
                        // back from it before the error and correct markers are recomputed.
                        activity.verses = new Diff().diff(activity.verses, _result);
                        activity.latestResultIndex = activity.verses.getLatestResultIndex();

                        updatefirstErrorTokenResultBean();
                        updateLatestCorrectTokenResultBean();

                        // The words stall when the index has not moved since the last accepted
                        // step; with shakeAllowCount at 1, one stall longer than 2000 ms is enough
                        // to give the awaited word.
                        if (activity.latestResultIndex == activity.tmpLatestResultIndex && activity.countFailLatestResultIndex < shakeAllowCount) {
                            if (T > 2000) {

                                activity.countFailLatestResultIndex++;
                                Log.e("@", "!!!!!!!!!!!!!!!!!!!!!! " + "latestIndex: " + latestResultIndex + "   T: " + T + "  countFail:  " + countFailLatestResultIndex);

                                // The first stall starts the audio setup; later stalls start it
                                // again only if that setup flag has been cleared.
                                if (activity.countFailLatestResultIndex == 1 || !activity.isPrepareMp3Plying) {
                                    applayInitMp3();
                                }

                                // On the last allowed stall the first unsaid token is marked as
                                // said with two errors, the audio is played, and the index steps
                                // past it, so recitation goes on from the next word.
                                if (activity.countFailLatestResultIndex == shakeAllowCount) {
                                    activity.firstErrorTokenResultBean.setCountErr(2);
                                    activity.firstErrorTokenResultBean.setSaying(true);

                                    try {
                                        shakeResultLastItemIndex();
                                    }catch (OutOfMemoryError e){}

                                    applayPlayMp3();

                                    applayUIResultIndex();

                                    activity.countFailLatestResultIndex = 0;
                                    activity.countRepeatResult = 0;

                                    // tmpLatestResultIndex is set equal to the new index, so the
                                    // next stall is counted from the word that follows.
                                    activity.latestResultIndex++;
                                    activity.tmpLatestResultIndex = activity.latestResultIndex;
                                    activity.isSensor = false;
                                    activity.verses.setLatestResultIndex(activity.latestResultIndex);

                                    updatefirstErrorTokenResultBean();
                                    updateLatestCorrectTokenResultBean();

                                } else if(tmpLatestResultIndex <= latestResultIndex){
                                    try {
                                        shakeResultIndex();
                                    }catch (OutOfMemoryError e){}
                                }
                            }

                        } else {
                            // Progress was made, so the stall and repeat counters and the audio
                            // setup are reset.
                            activity.isPrepareMp3Plying = false;
                            activity.isSensor = false;
                            activity.duration = 0;

                            activity.countFailLatestResultIndex = 0;
                            activity.countRepeatResult = 0;
                            activity.tmpLatestResultIndex = activity.latestResultIndex;
                            Log.e("@", "==========================      " + "latestIndex: " + latestResultIndex + "   T: " + T + "  countFail:  " + countFailLatestResultIndex);

                            applayUIResultIndex();

                        }

                        // has the last token been said?
                        if (activity.verses.getTokenResultBeans().get(activity.verses.getTokenResultBeans().size() - 1).isSaying()) {
                            if (activity.isAutoPageFlip) {
                                startRecognizerNextPage();
                            } else {
                                forceStop();
                            }
                        } else if (activity.verses.getTokenResultBeans().size() > 2 && activity.verses.getTokenResultBeans().get(activity.verses.getTokenResultBeans().size() - 2).isSaying()) {

                            TokenImageView tokenImageView = tokenImageViews.get(tokenImageViews.size() - 2);
                            TokenBean tokenBean = tokenImageView.getTokenBean();
                            TokenResultBean tokenResultBean = activity.verses.getTokenResultBeans().get(activity.verses.getTokenResultBeans().size() - 2);
                            if (tokenBean.getSurahIndex() == tokenResultBean.getSurahIndex() && tokenBean.getAyahIndex() == tokenResultBean.getAyahIndex()) {
                                ImageView imageView = tokenImageView.getImageView();
                                // Only faint images, with alpha below 0.7, are repainted black at
                                // alpha 0.99, so images already drawn are left as they are.
                                if (imageView.getAlpha() < 0.7) {
                                    Bitmap bitmap = tokenImageView.getBitmap();
                                    Bitmap cBitmap = new ImageProcessing().changeColor(bitmap, 0, 0, 0);
                                    setImageBitmap(activity, imageView, cBitmap, 0.99f);
                                }


                                ImageView iv = tokenImageViews.get(tokenImageViews.size() - 1).getImageView();
                                if (iv.getAlpha() < 0.7) {
                                    Bitmap bitmap = tokenImageViews.get(tokenImageViews.size() - 1).getBitmap();
                                    Bitmap cBitmap = new ImageProcessing().changeColor(bitmap, 0, 0, 0);
                                    setImageBitmap(activity, iv, cBitmap, 0.99f);
                                }


                                if (activity.isAutoPageFlip) {
                                    startRecognizerNextPage();
                                } else {
                                    forceStop();
                                }
                            }


                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                Looper.loop();
            }
        };

        thread.start();

    }
    /**
     * The bitmap and alpha are set through post because this runs on a worker thread and views may
     * only be changed on the UI thread; a null view is skipped.
     */
    private void setImageBitmap(final Activity activity, final ImageView targetView, final Bitmap bitmap, final float alpha){
        if(null == targetView){
            return;
        }
        targetView.post(new Runnable() {
            @Override
            public void run() {
                targetView.setImageBitmap(bitmap);
                targetView.setAlpha(alpha);
            }
        });
    }

    /**
     * The marker is the first unsaid token; if every token is said, the old marker stays in place.
     */
    private void updatefirstErrorTokenResultBean(){
        for (TokenResultBean tokenResultBean : activity.verses.getTokenResultBeans()) {
            if (!tokenResultBean.isSaying()) {
                activity.firstErrorTokenResultBean = tokenResultBean;
                activity.latestAcceptedAyahFromIndex = tokenResultBean.getAyahIndex();
                break;
            }
        }
    }

    /**
     * The loop keeps the last said token, so latestAcceptedAyahFromIndex ends up at the ayah of
     * the last said token, overriding the value set by updatefirstErrorTokenResultBean when both
     * run.
     */
    private void updateLatestCorrectTokenResultBean() {
        for (TokenResultBean tokenResultBean : activity.verses.getTokenResultBeans()) {
            if (tokenResultBean.isSaying()) {
                activity.latestCorrectTokenResultBean = tokenResultBean;
                activity.latestAcceptedAyahFromIndex = tokenResultBean.getAyahIndex();
            }
        }
    }

    /**
     * The token list is rebuilt from the current surah and ayah range, and every counter and flag
     * returns to its start value; oldTime is set to now so the first result does not look like a
     * long stall.
     */
    private void resetDiffVariables() {
        activity.totalFinalResult = "";
        activity.totalFinalResultCount = 0;
        activity.verses = getVerses(cSurahIndex, cAyahFromIndex, cAyahToIndex);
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

    // number of stalls of more than 2 seconds before the awaited word is given
    private int                     shakeAllowCount = 1;

    int _errRecognizer = 0;
}
