package com.melvilix.android.tasmee.ui.activity.mode.tmp.DeepSocketLocalDiff;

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
import java.util.Set;

/**
 * Recitation-checking screen: recognizer results are diffed against the expected verses, progress
 * is tracked by token index, and a stalled reader is prompted with audio before being moved past
 * the word.
 */
public class TasmeeDeepV9CloudActivity extends AppCompatActivity implements IndexFragment.OnStopTrackingNavigatePage,
        TouchScreenFilter.TouchScreenFilterListener, TouchTokenFilter.OnStopTrackingVersesTouch,
        MP3Player.MP3PlayerListener, SensorEventListener, RegisterAskAlert.RegisterAskAlertListener,
        UpgradeAskAlert.UpgradeAskAlertListener, ShareAskAlert.ShareAskAlertListener, PostAskAlert.PostAskAlertListener {

    int _errRecognizer = 0;
    private TasmeeDeepV9CloudActivity activity;

    private int cSurahIndex, cAyahFromIndex, cAyahToIndex;
    private int shakeAllowCount = 1;
    private int latestResultIndex, tmpLatestResultIndex, countFailLatestResultIndex;
    private int latestAcceptedAyahFromIndex;
    private int countRepeatResult;
    private int totalFinalResultCount;

    private String totalFinalResult;
    private long oldTime;
    private int duration;
    private boolean isAutoPageFlip;
    private boolean isRecognizing, isPauseRecognizing, isPrepareMp3Plying, isMp3Plying, isMp3Pause;
    private boolean isSensor;

    private ArrayList<TokenImageView> tokenImageViews;

    private TokenResultDiffBean verses;

    private TokenResultBean firstErrorTokenResultBean;
    private TokenResultBean latestCorrectTokenResultBean;
    /**
     * Restores per-session diff state for the current surah and ayah range. oldTime is reset so
     * the first result's elapsed time is measured from here, not from a previous session.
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

    /**
     * Each call runs on a new thread that shares the activity fields with other such threads and
     * with no lock, so results arriving close together can interleave their updates.
     * Looper.prepare lets code called from here create handlers on this thread.
     */
    private void fixPartialResult_V2(List<Set<String>> partialResultTokens) {
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                try {
                    // Elapsed time since the previous result. It drives the stall check below,
                    // which needs more than 2000 ms, for example two results 2500 ms apart.
                    long T = System.currentTimeMillis() - oldTime;
                    activity.oldTime = System.currentTimeMillis();
                    // While the prompt audio plays, results are dropped so the played word is not
                    // diffed as the reader's speech. Returning here skips Looper.loop, so the
                    // thread ends.
                    if (activity.isMp3Plying) {
                        Log.e("isMp3Plying", "pause........");
                        activity.isSensor = false;
                        return;
                    }

                    if (partialResultTokens != null) {
                        // An empty result counts as a repeat, so silence and repeated text feed
                        // the same counter.
                        if (new Diff().isRepeatResult(activity.verses, partialResultTokens) || partialResultTokens.isEmpty()) {
                            activity.countRepeatResult++;
                        }
                        // The first two empty or repeated results are ignored. From the third one
                        // on, processing goes ahead, so a stall can still be detected while the
                        // reader says nothing new.
                        if (partialResultTokens.isEmpty()
                                && activity.countRepeatResult < 3) {
                            return;
                        }
                        // Checked only after the repeat counter is updated, so results that arrive
                        // while recognition is off still add to it.
                        if (!activity.isRecognizing) {
                            return;
                        }

                        Log.e("@", "?????????????????????????      latestIndex: " + latestResultIndex
                                + "   T: " + T
                                + "  countFail:  " + countFailLatestResultIndex);
                        // Diff returns the updated verses. Its latest result index marks how far
                        // the reader has got, and both tracked beans are refreshed from it.
                        activity.verses = new Diff().diff(activity.verses, partialResultTokens);
                        activity.latestResultIndex = activity.verses.getLatestResultIndex();
                        updatefirstErrorTokenResultBean();
                        updateLatestCorrectTokenResultBean();

                        // No progress since the last result: after a pause of more than 2s count a failure,
                        // and once the allowed count is reached prompt the expected word and move past it.
                        if (activity.latestResultIndex == activity.tmpLatestResultIndex
                                && (activity.countFailLatestResultIndex < shakeAllowCount)) {
                            if (T > 2000) {
                                activity.countFailLatestResultIndex++;
                                Log.e("@", "!!!!!!!!!!!!!!!!!!!!!! latestIndex: " + latestResultIndex
                                        + "   T: " + T
                                        + "  countFail:  " + countFailLatestResultIndex);
                                // Initialize the audio on the first failure, or again whenever it
                                // is not already being prepared.
                                if (activity.countFailLatestResultIndex == 1
                                        || (!activity.isPrepareMp3Plying)) {
                                    applayInitMp3();
                                }
                                if (activity.countFailLatestResultIndex == shakeAllowCount) {
                                    // Mark the stuck word as said, with an error count of 2, so
                                    // progress moves past it. This needs a not-yet-said token to
                                    // exist. If every token is already said,
                                    // firstErrorTokenResultBean keeps its previous value or is
                                    // null.
                                    activity.firstErrorTokenResultBean.setCountErr(2);
                                    activity.firstErrorTokenResultBean.setSaying(true);
                                    applayPlayMp3();
                                    applayUIResultIndex();
                                    activity.countFailLatestResultIndex = 0;
                                    activity.countRepeatResult = 0;
                                    // Advance past the prompted word and record the new index as
                                    // the baseline. Without this, the next result would be seen as
                                    // another stall on the same word.
                                    activity.latestResultIndex++;
                                    activity.tmpLatestResultIndex = activity.latestResultIndex;
                                    activity.isSensor = false;
                                    // Write the advanced index back into verses, so the next diff
                                    // starts after the prompted word.
                                    activity.verses.setLatestResultIndex(activity.latestResultIndex);
                                    updatefirstErrorTokenResultBean();
                                    updateLatestCorrectTokenResultBean();
                                }
                            }

                        } else {
                            // Progress was made, or the failure budget is used up, so every stall
                            // counter resets and the current index becomes the new baseline.
                            activity.isPrepareMp3Plying = false;
                            activity.isSensor = false;
                            activity.duration = 0;
                            activity.countFailLatestResultIndex = 0;
                            activity.countRepeatResult = 0;
                            activity.tmpLatestResultIndex = activity.latestResultIndex;
                            Log.e("@", "==========================      latestIndex: " + latestResultIndex
                                    + "   T: " + T
                                    + "  countFail:  " + countFailLatestResultIndex);
                            applayUIResultIndex();
                        }

                        // Once the last token has been said, the page is done: continue onto the
                        // next page when auto page flip is on, otherwise stop.
                        if (activity.verses.getTokenResultBeans().get(activity.verses.getTokenResultBeans().size() - 1)
                                .isSaying()) {
                            if (activity.isAutoPageFlip) {
                                startRecognizerNextPage();
                            } else {
                                forceStop();
                            }
                        } else if (activity.verses.getTokenResultBeans().size() > 2
                                && activity.verses.getTokenResultBeans().get(activity.verses.getTokenResultBeans().size() - 2)
                                .isSaying()) {
                            TokenImageView tokenImageView = tokenImageViews.get(tokenImageViews.size() - 2);
                            TokenBean tokenBeanEndColored = tokenImageView.getTokenBean();
                            TokenResultBean tokenResultBeanEndColored = activity.verses.getTokenResultBeans().get(activity.verses.getTokenResultBeans().size() - 2);
                            // Act only when the view list and the result list line up on the same
                            // surah and ayah at the second-to-last position. This check assumes
                            // both lists end with the same tokens.
                            if (tokenBeanEndColored.getSurahIndex() == tokenResultBeanEndColored.getSurahIndex()
                                    && tokenBeanEndColored.getAyahIndex() == tokenResultBeanEndColored.getAyahIndex()
                            ) {
                                ImageView imageView = tokenImageView.getImageView();
                                // Views still dimmed below 0.7 alpha get recolored to black and
                                // made nearly opaque, so the last two words show as read.
                                if (imageView.getAlpha() < 0.7) {
                                    Bitmap bitmap = tokenImageView.getBitmap();
                                    Bitmap changedBitmap = new ImageProcessing().changeColor(bitmap, 0, 0, 0);
                                    setImageBitmap(activity, imageView, changedBitmap, 0.99f);
                                }
                                ImageView lastToken = tokenImageViews.get(tokenImageViews.size() - 1).getImageView();
                                if (lastToken.getAlpha() < 0.7) {
                                    Bitmap bitmap = tokenImageViews.get(tokenImageViews.size() - 1).getBitmap();
                                    Bitmap changedBitmap = new ImageProcessing().changeColor(bitmap, 0, 0, 0);
                                    setImageBitmap(activity, lastToken, changedBitmap, 0.99f);
                                }
                                if (activity.isAutoPageFlip) {
                                    startRecognizerNextPage();
                                } else {
                                    forceStop();
                                }
                            }
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Looper.loop();
            }
        }.start();
    }
    /**
     * Same flow as fixPartialResult_V2, but it takes raw text. Only the words the Diff extracts
     * from it are compared. A repeated result is blanked to "", so it passes on as an empty
     * result.
     */
    private void fixPartialResult_V1(String partialResult) {
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                try {
                    long T = System.currentTimeMillis() - oldTime;
                    activity.oldTime = System.currentTimeMillis();
                    if (activity.isMp3Plying) {
                        Log.e("isMp3Plying", "pause........");
                        activity.isSensor = false;
                        return;
                    }

                    if (partialResult != null) {
                        String externalWords = new Diff().getExternalWords(partialResult);
                        Log.e("@", "*" + externalWords + "*");
                        // A repeat is turned into an empty string. After three of them, the diff
                        // runs on "", which lets the stall timer move forward without any new
                        // words.
                        if (new Diff().isRepeatResult(activity.verses, externalWords)
                                || externalWords.equals("")) {
                            activity.countRepeatResult++;
                            externalWords = "";
                        }
                        if (externalWords.equals("")
                                && activity.countRepeatResult < 3) {
                            return;
                        }
                        if (!activity.isRecognizing) {
                            return;
                        }

                        Log.e("@", "?????????????????????????      latestIndex: " + latestResultIndex
                                + "   T: " + T
                                + "  countFail:  " + countFailLatestResultIndex);
                        activity.verses = new Diff().diff(activity.verses, externalWords);
                        activity.latestResultIndex = activity.verses.getLatestResultIndex();
                        updatefirstErrorTokenResultBean();
                        updateLatestCorrectTokenResultBean();

                        if (activity.latestResultIndex == activity.tmpLatestResultIndex
                                && (activity.countFailLatestResultIndex < shakeAllowCount)) {
                            if (T > 2000) {
                                activity.countFailLatestResultIndex++;
                                Log.e("@", "!!!!!!!!!!!!!!!!!!!!!! latestIndex: " + latestResultIndex
                                        + "   T: " + T
                                        + "  countFail:  " + countFailLatestResultIndex);
                                if (activity.countFailLatestResultIndex == 1
                                        || (!activity.isPrepareMp3Plying)) {
                                    applayInitMp3();
                                }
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
                                }
                            }

                        } else {
                            activity.isPrepareMp3Plying = false;
                            activity.isSensor = false;
                            activity.duration = 0;
                            activity.countFailLatestResultIndex = 0;
                            activity.countRepeatResult = 0;
                            activity.tmpLatestResultIndex = activity.latestResultIndex;
                            Log.e("@", "==========================      latestIndex: " + latestResultIndex
                                    + "   T: " + T
                                    + "  countFail:  " + countFailLatestResultIndex);
                            applayUIResultIndex();
                        }

                        if (activity.verses.getTokenResultBeans().get(activity.verses.getTokenResultBeans().size() - 1)
                                .isSaying()) {
                            if (activity.isAutoPageFlip) {
                                startRecognizerNextPage();
                            } else {
                                forceStop();
                            }
                        } else if (activity.verses.getTokenResultBeans().size() > 2
                                && activity.verses.getTokenResultBeans().get(activity.verses.getTokenResultBeans().size() - 2)
                                .isSaying()) {
                            TokenImageView tokenImageView = tokenImageViews.get(tokenImageViews.size() - 2);
                            TokenBean tokenBeanEndColored = tokenImageView.getTokenBean();
                            TokenResultBean tokenResultBeanEndColored = activity.verses.getTokenResultBeans().get(activity.verses.getTokenResultBeans().size() - 2);
                            if (tokenBeanEndColored.getSurahIndex() == tokenResultBeanEndColored.getSurahIndex()
                                    && tokenBeanEndColored.getAyahIndex() == tokenResultBeanEndColored.getAyahIndex()
                            ) {
                                ImageView imageView = tokenImageView.getImageView();
                                if (imageView.getAlpha() < 0.7) {
                                    Bitmap bitmap = tokenImageView.getBitmap();
                                    Bitmap changedBitmap = new ImageProcessing().changeColor(bitmap, 0, 0, 0);
                                    setImageBitmap(activity, imageView, changedBitmap, 0.99f);
                                }
                                ImageView lastToken = tokenImageViews.get(tokenImageViews.size() - 1).getImageView();
                                if (lastToken.getAlpha() < 0.7) {
                                    Bitmap bitmap = tokenImageViews.get(tokenImageViews.size() - 1).getBitmap();
                                    Bitmap changedBitmap = new ImageProcessing().changeColor(bitmap, 0, 0, 0);
                                    setImageBitmap(activity, lastToken, changedBitmap, 0.99f);
                                }
                                if (activity.isAutoPageFlip) {
                                    startRecognizerNextPage();
                                } else {
                                    forceStop();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Looper.loop();
            }
        }.start();
    }

    /**
     * Posts the change to the view's UI thread, because this is called from worker threads. The
     * activity argument is not used here. A null view is skipped.
     */
    private void setImageBitmap(Activity activity,
                                ImageView imageView,
                                Bitmap bitmap,
                                float alpha) {
        if (imageView == null) {
            return;
        }
        imageView.post(new Runnable() {
            @Override
            public void run() {
                imageView.setImageBitmap(bitmap);
                imageView.setAlpha(alpha);
            }
        });
    }

    /**
     * Finds the first token not yet said, which is the word the reader should say next. If every
     * token is said, the fields keep their previous values.
     */
    private void updatefirstErrorTokenResultBean() {
        for (TokenResultBean tokenResultBean : activity.verses.getTokenResultBeans()) {
            if (!tokenResultBean.isSaying()) {
                activity.firstErrorTokenResultBean = tokenResultBean;
                // Both update methods write latestAcceptedAyahFromIndex.
                // updateLatestCorrectTokenResultBean runs second at each call site, so its value
                // is the one that stays.
                activity.latestAcceptedAyahFromIndex = tokenResultBean.getAyahIndex();
                break;
            }
        }
    }

    /**
     * Walks the whole list and keeps the last said token. Said tokens need not be contiguous, so
     * this is the furthest said token, not the end of an unbroken run.
     */
    private void updateLatestCorrectTokenResultBean() {
        for (TokenResultBean tokenResultBean : activity.verses.getTokenResultBeans()) {
            if (tokenResultBean.isSaying()) {
                activity.latestCorrectTokenResultBean = tokenResultBean;
                activity.latestAcceptedAyahFromIndex = tokenResultBean.getAyahIndex();
            }
        }
    }
}
