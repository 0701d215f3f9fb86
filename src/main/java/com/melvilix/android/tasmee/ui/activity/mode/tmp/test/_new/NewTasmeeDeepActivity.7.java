package com.melvilix.android.tasmee.ui.activity.mode.tmp.test._new;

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
import java.util.List;

public class NewTasmeeDeepActivity extends AppCompatActivity implements
        IndexFragment.OnStopTrackingNavigatePage,
        TouchScreenFilter.TouchScreenFilterListener,
        TouchTokenFilter.OnStopTrackingVersesTouch,
        MP3Player.MP3PlayerListener,
        SensorEventListener,
        RegisterAskAlert.RegisterAskAlertListener,
        UpgradeAskAlert.UpgradeAskAlertListener,
        ShareAskAlert.ShareAskAlertListener,
        PostAskAlert.PostAskAlertListener,
        Recognizer.RecognizerListener {

    // Activity handle used by the recognition threads.
    private NewTasmeeDeepActivity activity;
    // Surah and ayah range of the current page.
    private int cAyahFromIndex;
    private int cAyahToIndex;
    private int cSurahIndex;
    // First token that has not been said yet.
    private TokenResultBean firstErrorTokenResultBean;
    // Last token that has been said.
    private TokenResultBean latestCorrectTokenResultBean;
    private int latestAcceptedAyahFromIndex;
    // Diff between expected tokens and recognized words.
    private TokenResultDiffBean verses;
    private int latestResultIndex;
    // Previous latest index, to detect whether the reader moved on.
    private int tmpLatestResultIndex;
    private String totalFinalResult;
    private int totalFinalResultCount;
    private boolean isMp3Plying;
    private boolean isMp3Pause;
    private boolean isPrepareMp3Plying;
    private long oldTime;
    private boolean isRecognizing, isPauseRecognizing;
    private boolean isSensor;
    private boolean isAutoPageFlip;
    private int countFailLatestResultIndex;
    private int duration;
    private int shakeAllowCount = 1;
    // Counts repeated or empty partial results.
    private int countRepeatResult;
    private ArrayList<TokenImageView> tokenImageViews;
    // Recognition error counter.
    int _errRecognizer = 0;

    private void fixPartialResult(final String cTotalResult) {
        new Thread() {
            public void run() {
                Looper.prepare();
                try {
                    long timeNew = System.currentTimeMillis();
                    // Milliseconds since the previous partial result; measured before oldTime is
                    // reset below, so a gap over 2000 ms counts as the reader being stuck.
                    long T = timeNew - oldTime;
                    activity.oldTime = System.currentTimeMillis();

                    // While the hint audio plays, partial results are dropped so the played word
                    // is not matched as recitation.
                    if (activity.isMp3Plying) {
                        Log.e("isMp3Plying", "pause........");
                        activity.isSensor = false;
                        return;
                    }

                    if (cTotalResult != null) {
                        String cBpTotalResult = cTotalResult;
                        String compareString = new Diff().getExternalWords(cBpTotalResult);
                        Log.e("@", "*" + compareString + "*");
                        // A result that only repeats already matched text, or that has no new
                        // words, is turned into an empty string and counted.
                        if (new Diff().isRepeatResult(activity.verses, compareString) || compareString.equals("")) {
                            activity.countRepeatResult++;
                            compareString = "";
                        }

                        // Empty results are ignored until three in a row have piled up; from then
                        // on they fall through and run the diff. Because && binds tighter than ||,
                        // a stopped recognizer always returns here whatever the string holds.
                        if (compareString.equals("") && activity.countRepeatResult < 3 || !activity.isRecognizing) {
                            return;
                        }
                        Log.e("@", "?????????????????????????      latestIndex: " + latestResultIndex + "   T: " + T + "  countFail:  " + countFailLatestResultIndex);
                        // The diff replaces verses, so the first-missing and last-said tokens must
                        // be looked up again right after it.
                        activity.verses = new Diff().diff(activity.verses, compareString);
                        activity.latestResultIndex = activity.verses.getLatestResultIndex();
                        updatefirstErrorTokenResultBean();
                        updateLatestCorrectTokenResultBean();

                        // Progress happens when the latest index moved since the last pass. With
                        // shakeAllowCount at 1, a single earlier miss is also taken as enough to
                        // redraw and clear all counters.
                        if (latestResultIndex != tmpLatestResultIndex || countFailLatestResultIndex >= shakeAllowCount) {
                            activity.isPrepareMp3Plying = false;
                            activity.isSensor = false;
                            activity.duration = 0;
                            activity.countFailLatestResultIndex = 0;
                            activity.countRepeatResult = 0;
                            activity.tmpLatestResultIndex = latestResultIndex;
                            Log.e("@", "==========================      latestIndex: " + latestResultIndex + "   T: " + T + "  countFail:  " + countFailLatestResultIndex);
                            applayUIResultIndex();
                        } else if (T > 2000) {
                            activity.countFailLatestResultIndex++;
                            Log.e("@", "!!!!!!!!!!!!!!!!!!!!!! latestIndex: " + latestResultIndex + "   T: " + T + "  countFail:  " + countFailLatestResultIndex);
                            // The hint audio is prepared on the first miss, or again whenever it
                            // is not already prepared.
                            if (activity.countFailLatestResultIndex == 1 || !activity.isPrepareMp3Plying) {
                                applayInitMp3();
                            }
                            // With shakeAllowCount at 1 this branch runs on the first miss, so
                            // after two seconds without progress the word is played and skipped.
                            if (activity.countFailLatestResultIndex == shakeAllowCount) {
                                // The reader is stuck: mark the first missing token as said and play it.
                                activity.firstErrorTokenResultBean.setCountErr(2);
                                activity.firstErrorTokenResultBean.setSaying(true);
                                applayPlayMp3();
                                applayUIResultIndex();
                                activity.countFailLatestResultIndex = 0;
                                activity.countRepeatResult = 0;
                                // The index moves past the forced token by hand.
                                // tmpLatestResultIndex and verses get the same value, so the next
                                // pass does not read this as new progress.
                                activity.latestResultIndex++;
                                activity.tmpLatestResultIndex = latestResultIndex;
                                activity.isSensor = false;
                                activity.verses.setLatestResultIndex(activity.latestResultIndex);
                                updatefirstErrorTokenResultBean();
                                updateLatestCorrectTokenResultBean();
                            }
                        }


                        // An empty token list would throw in b.get(-1); the catch below only logs
                        // it and the thread still enters its loop.
                        List<TokenResultBean> b = activity.verses.getTokenResultBeans();
                        // If the last token has been said.
                        if (b.get(b.size() - 1).isSaying()) {
                            if (activity.isAutoPageFlip)
                                startRecognizerNextPage();
                            else
                                forceStop();
                        }
                        // Else if the second last token has been said.
                        else if (b.size() > 2 && b.get(b.size() - 2).isSaying()) {
                            TokenImageView tiv = tokenImageViews.get(
                                    tokenImageViews.size() - 2);
                            TokenBean tb = tiv.getTokenBean();
                            TokenResultBean trb = activity.verses.getTokenResultBeans().get(
                                    activity.verses.getTokenResultBeans().size() - 2);
                            // The view list and the token list are matched from the end. The two
                            // ends are taken to be the same word only if surah and ayah agree.
                            if (tb.getSurahIndex() == trb.getSurahIndex() && tb.getAyahIndex() == trb.getAyahIndex()) {
                                ImageView iv = tiv.getImageView();
                                // An alpha under 0.7 means the word is still drawn faded; it is
                                // redrawn black at 0.99 so the end of the page looks fully read.
                                if (iv.getAlpha() < 0.7) {
                                    Bitmap bz = tiv.getBitmap();
                                    Bitmap bt = new ImageProcessing().changeColor(bz, 0, 0, 0);
                                    setImageBitmap(activity, iv, bt, 0.99f);
                                }
                                ImageView ivLast = tokenImageViews.get(
                                        tokenImageViews.size() - 1).getImageView();
                                if (ivLast.getAlpha() < 0.7) {
                                    Bitmap bz = tokenImageViews.get(
                                            tokenImageViews.size() - 1).getBitmap();
                                    Bitmap bt = new ImageProcessing().changeColor(bz, 0, 0, 0);
                                    setImageBitmap(activity, ivLast, bt, 0.99f);
                                }
                                if (activity.isAutoPageFlip)
                                    startRecognizerNextPage();
                                else
                                    forceStop();
                            }
                        }

                        // Runs after every result that got this far, including the one that just
                        // stopped or flipped the page.
                        BeginningOfSpeech();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Looper.prepare above lets code on this thread use Handlers. loop() never returns
                // until the looper quits, so each partial result leaves one more thread parked
                // here.
                Looper.loop();
            }
        }.start();
    }

    // Sets bitmap to imageView on UI thread
    private void setImageBitmap(Activity activity,
                                final ImageView imageView,
                                final Bitmap bitmap,
                                final float alpha) {
        // A missing view is skipped without error. The bitmap is set through post because this
        // method is called from the recognition thread.
        if (imageView == null) return;
        imageView.post(new Runnable() {
            @Override
            public void run() {
                imageView.setImageBitmap(bitmap);
                imageView.setAlpha(alpha);
            }
        });
    }

    // Update the first token not said yet
    private void updatefirstErrorTokenResultBean() {
        // Takes the first token not yet said. If every token is said, the old bean and ayah stay
        // as they were.
        for (TokenResultBean tb : activity.verses.getTokenResultBeans()) {
            if (tb.isSaying() == false) {
                activity.firstErrorTokenResultBean = tb;
                // updateLatestCorrectTokenResultBean is called right after this one and overwrites
                // this ayah value whenever any token has been said.
                activity.latestAcceptedAyahFromIndex = tb.getAyahIndex();
                break;
            }
        }
    }

    // Update the last token already said
    private void updateLatestCorrectTokenResultBean() {
        // There is no break, so the last said token in list order wins, not the first.
        for (TokenResultBean tb : activity.verses.getTokenResultBeans()) {
            if (tb.isSaying() == true) {
                activity.latestCorrectTokenResultBean = tb;
                activity.latestAcceptedAyahFromIndex = tb.getAyahIndex();
            }
        }
    }

    // Reset the state variables needed for computing the results
    private void resetDiffVariables() {
        activity.totalFinalResult = "";
        activity.totalFinalResultCount = 0;
        // The token list is built again for the current surah and ayah range, so all index fields
        // below start from 0 against the fresh list.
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
        // Setting oldTime to now keeps the first result after a reset from looking like a long
        // silence.
        activity.oldTime = System.currentTimeMillis();
        activity._errRecognizer = 0;
    }


}
