package com.melvilix.android.tasmee.ui.activity.mode.tmp.deep;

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
import com.android.eqra.fobeid.recognition.deep.socket.Recognizer;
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

public class TasmeeDeepSocketActivityFromPocketInProgress extends AppCompatActivity implements IndexFragment.OnStopTrackingNavigatePage,
        TouchScreenFilter.TouchScreenFilterListener,
        TouchTokenFilter.OnStopTrackingVersesTouch,
        MP3Player.MP3PlayerListener,
        SensorEventListener,
        RegisterAskAlert.RegisterAskAlertListener,
        UpgradeAskAlert.UpgradeAskAlertListener,
        ShareAskAlert.ShareAskAlertListener,
        PostAskAlert.PostAskAlertListener,
        Recognizer.RecognizerListener {

    private TasmeeDeepSocketActivityFromPocketInProgress activity;
    private boolean isSensor;
    private boolean isAutoPageFlip;
    private long oldTime;
    private boolean isMp3Plying;
    private boolean isMp3Pause;
    private boolean isRecognizing;
    private boolean isPauseRecognizing;

    private TokenResultBean latestCorrectTokenResultBean;
    private int latestAcceptedAyahFromIndex;
    private TokenResultBean firstErrorTokenResultBean;
    private ArrayList<TokenImageView> tokenImageViews;
    private String totalFinalResult;
    private int totalFinalResultCount;
    private TokenResultDiffBean verses;
    private int latestResultIndex;
    private int tmpLatestResultIndex;

    private int countFailLatestResultIndex;
    private int countRepeatResult;
    private int shakeAllowCount = 1;
    private boolean isPrepareMp3Plying;
    private int duration;
    private int cSurahIndex;
    private int cAyahFromIndex;
    private int cAyahToIndex;
    int _errRecognizer = 0;
    private int firstResult = 0;

    /**
     * Handles one partial recognizer result on a fresh thread that prepares its own Looper, so
     * each call leaves a thread blocked in Looper.loop() after the body runs. Every early return
     * skips the loop, and those threads end at once.
     */
    private void fixPartialResult(String partialResult) {
        new Thread() {
            @Override
            public void run() {

                Looper.prepare();
                try {
                    // t is the gap since the previous partial result. It is taken before oldTime
                    // is reset, so it measures the pause between two calls, not the length of this
                    // call.
                    long t = System.currentTimeMillis() - oldTime;
                    activity.oldTime = System.currentTimeMillis();

                    // While audio plays, incoming text is dropped entirely rather than diffed, so
                    // the app's own playback is not scored as recitation.
                    if (activity.isMp3Plying) {
                        Log.e("isMp3Plying", "pause........");
                        activity.isSensor = false;
                        return;
                    }

                    String results = partialResult;

                    if (results != null) {
                        String result = new Diff().getExternalWords(results);

                        Log.e("@", "*" + result + "*");

                        // An empty or repeated result only advances the repeat counter. After
                        // three of these the diff still runs below with an empty string, so a
                        // silent reader can still trigger the stall handling.
                        if (new Diff().isRepeatResult(activity.verses, result) || result.equals("")) {
                            activity.countRepeatResult++;
                            result = "";
                        }

                        // Nothing new recognized (unless repeated three times) or not recognizing: stop here
                        if ((!result.equals("") || activity.countRepeatResult >= 3) && activity.isRecognizing) {

                            Log.e("@", "?????????????????????????      latestIndex: " + latestResultIndex + "   T: " + t + "  countFail:  " + countFailLatestResultIndex);
                            // The diff replaces verses and reports how far the reader got.
                            // latestResultIndex is the token position that the stall logic
                            // compares against tmpLatestResultIndex.
                            activity.verses = new Diff().diff(activity.verses, result);
                            activity.latestResultIndex = activity.verses.getLatestResultIndex();

                            updatefirstErrorTokenResultBean();

                            updateLatestCorrectTokenResultBean();

                            // No progress since the last accepted index and the stall budget not
                            // yet used up. With shakeAllowCount at 1, one stall longer than 1500
                            // ms is enough to reveal the next token.
                            if (activity.latestResultIndex == activity.tmpLatestResultIndex && activity.countFailLatestResultIndex < shakeAllowCount) {

                                if (t > 1500) {
                                    activity.countFailLatestResultIndex++;

                                    Log.e("@", "!!!!!!!!!!!!!!!!!!!!!! latestIndex: " + latestResultIndex + "   T: " + t + "  countFail:  " + countFailLatestResultIndex);

                                    // Audio for the stuck token is prepared on the first stall, or
                                    // again if an earlier preparation was cleared by progress.
                                    if (activity.countFailLatestResultIndex == 1 || !activity.isPrepareMp3Plying) {
                                        applayInitMp3();
                                    }

                                    // Stall budget reached: the first unsaid token is marked as
                                    // said with error count 2 and its audio played.
                                    // latestResultIndex is then advanced by one and written back
                                    // into verses, so the next diff starts after the revealed
                                    // token. The order matters: the beans are refreshed only after
                                    // setLatestResultIndex.
                                    if (activity.countFailLatestResultIndex == shakeAllowCount) {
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
                                    } else if (tmpLatestResultIndex <= latestResultIndex) {
                                        try {
                                            shakeResultIndex();
                                        } catch (OutOfMemoryError e) {

                                        }
                                    }

                                }

                            } else {
                                // Progress was made, so all stall and repeat state is cleared and
                                // the new index becomes the baseline for the next stall check.
                                activity.isPrepareMp3Plying = false;
                                activity.isSensor = false;
                                activity.duration = 0;
                                activity.countFailLatestResultIndex = 0;
                                activity.countRepeatResult = 0;
                                activity.tmpLatestResultIndex = activity.latestResultIndex;
                                Log.e("@", "==========================      latestIndex: " + latestResultIndex + "   T: " + t + "  countFail:  " + countFailLatestResultIndex);
                                applayUIResultIndex();
                            }

                        } else {
                            return;
                        }

                        // Reaching the last token ends the page. With auto page flip on,
                        // recognition moves to the next page; otherwise it stops.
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
                                // Images below 0.7 alpha are still hidden or faded. They are
                                // recoloured black and shown at 0.99 alpha so the end of the page
                                // is fully visible before moving on.
                                if (imageView.getAlpha() < 0.7) {
                                    {
                                        Bitmap bitmap = tokenImageView.getBitmap();
                                        bitmap = new ImageProcessing().changeColor(bitmap, 0, 0, 0);
                                        setImageBitmap(activity, imageView, bitmap, (float) 0.99);
                                    }
                                }

                                imageView = tokenImageViews.get(tokenImageViews.size() - 1).getImageView();
                                if (imageView.getAlpha() < 0.7) {
                                    Bitmap bitmap = tokenImageViews.get(tokenImageViews.size() - 1).getBitmap();
                                    bitmap = new ImageProcessing().changeColor(bitmap, 0, 0, 0);
                                    setImageBitmap(activity, imageView, bitmap, (float) 0.99);
                                }

                                if (activity.isAutoPageFlip) {
                                    startRecognizerNextPage();
                                } else {
                                    forceStop();
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                Looper.loop();
            }
        }.start();
    }


    /**
     * View changes are posted to the view's own thread, because this is called from the worker
     * thread. A null view is ignored. The activity argument is not used.
     */
    private void setImageBitmap(Activity activity, final ImageView imageView, final Bitmap bitmap, final float alpha) {
        if (imageView == null)
            return;

        imageView.post(new Runnable() {
            public void run() {
                imageView.setImageBitmap(bitmap);
                imageView.setAlpha(alpha);
            }
        });
    }

    /**
     * Finds the first token not yet said and records its ayah. If every token is said, the
     * previous first error bean is kept unchanged.
     */
    private void updatefirstErrorTokenResultBean() {
        for (TokenResultBean tokenResultBean : activity.verses.getTokenResultBeans()) {
            if (!tokenResultBean.isSaying()) {
                activity.firstErrorTokenResultBean = tokenResultBean;
                activity.latestAcceptedAyahFromIndex = tokenResultBean.getAyahIndex();
                break;
            }
        }
    }

    /**
     * Keeps the last said token in list order, not the first. Its ayah overwrites what
     * updatefirstErrorTokenResultBean set, so calling it second decides
     * latestAcceptedAyahFromIndex.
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
     * Restores all per-session state for the current surah and ayah range. oldTime is reset so the
     * first gap measured after a restart does not count as a stall.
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
        activity.firstResult = 0;
    }
}
