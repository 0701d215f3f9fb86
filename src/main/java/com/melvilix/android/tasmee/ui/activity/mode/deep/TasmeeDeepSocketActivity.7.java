package com.melvilix.android.tasmee.ui.activity.mode.deep;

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
import com.android.eqra.fobeid.recognition.deep.util.ServerTokenResult;
import com.android.eqra.fobeid.ui.alert.PostAskAlert;
import com.android.eqra.fobeid.ui.alert.RegisterAskAlert;
import com.android.eqra.fobeid.ui.alert.ShareAskAlert;
import com.android.eqra.fobeid.ui.alert.UpgradeAskAlert;
import com.android.eqra.fobeid.ui.fragment.IndexFragment;
import com.android.eqra.fobeid.ui.image.processing.ImageProcessing;
import com.android.eqra.fobeid.ui.touch.TouchScreenFilter;
import com.android.eqra.fobeid.ui.touch.TouchTokenFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class TasmeeDeepSocketActivity extends AppCompatActivity implements IndexFragment.OnStopTrackingNavigatePage,
        TouchScreenFilter.TouchScreenFilterListener, TouchTokenFilter.OnStopTrackingVersesTouch,
        MP3Player.MP3PlayerListener, SensorEventListener, RegisterAskAlert.RegisterAskAlertListener,
        UpgradeAskAlert.UpgradeAskAlertListener, ShareAskAlert.ShareAskAlertListener, PostAskAlert.PostAskAlertListener,
        Recognizer.RecognizerListener {

    private int cSurahIndex, cAyahFromIndex, cAyahToIndex;
    
    private int countFailLatestResultIndex;
    private TokenResultDiffBean verses;
    private int latestResultIndex, tmpLatestResultIndex;
    private int shakeAllowCount = 1;
    private int countRepeatResult;
    private String totalFinalResult;
    private int totalFinalResultCount;
    private boolean isAutoPageFlip;
    private boolean isRecognizing = false;
    private TasmeeDeepSocketActivity activity;
    
    private boolean isPauseRecognizing;
    private ArrayList<TokenImageView> tokenImageViews;

    int _errRecognizer = 0;

    /**
     * Restores the per-page recognition state. oldTime is reset here so the first stall gap is
     * measured from the reset, not from an earlier page.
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
     * Both diff methods are synchronized on this activity because each partial result runs on its
     * own new thread, so results can arrive concurrently.
     */
    public synchronized TokenResultDiffBean diff(TokenResultDiffBean oVerses, final List<ServerTokenResult> rTokens) {
        ArrayList<TokenResultBean> oTokens = oVerses.getTokenResultBeans();
        Log.e("@Diff", "--diff");
        Log.e("@Diff", "oTokens:  " + oTokens.size());
        Log.e("@Diff", "rTokens:  " + rTokens.size());
        // The server list must line up index-for-index with the page tokens. Any size mismatch or
        // empty list leaves the tokens untouched and sends nothing.
        if (oVerses == null || oTokens.isEmpty() || rTokens == null || rTokens.isEmpty() || oTokens.size() != rTokens.size()) {
            return oVerses;
        } else{

            int rSurahId = 0;
            int rAyahId = 0;
            int rWordId = 0;

            // Walks in order and stops at the first token the server has not processed yet, so
            // only a leading run of tokens is ever updated.
            for (int orIndex = 0; orIndex < oTokens.size(); orIndex++) {
                TokenResultBean oT = oTokens.get(orIndex);
                ServerTokenResult rT = rTokens.get(orIndex);
                if (!rT.isProcessing()) {
                    break;
                }

                oVerses.setLatestResultIndex(orIndex);
                oT.setColor(rT.getColor());
                oT.setSaying(true);
                // Green and Orange both count as accepted (error count 0). Any other or missing
                // colour is stored as an error count of 2.
                if (rT.getColor() != null && rT.getColor().equals("Green")) {
                    oT.setCountErr(0);
                } else if (rT.getColor() != null && rT.getColor().equals("Orange")) {
                    oT.setCountErr(0);
                } else {
                    oT.setCountErr(2);
                }

                rSurahId = rT.getSurahIndex();
                rAyahId = rT.getAyahIndex();
                rWordId = rT.getTokenIndex();
            }
            // Sends the position of the last processed token. If the very first token is
            // unprocessed, the loop breaks at once and 0, 0, 0 is sent.
            SendDiffShiftInfoBySocketIO(rSurahId, rAyahId, rWordId);
        }
        return oVerses;
    }

    /**
     * Used when no server tokens came back. It marks only the first not-yet-said token as Red with
     * error count 2 and sends its position.
     */
    public synchronized TokenResultDiffBean shiftDiff(TokenResultDiffBean oVerses) {
        ArrayList<TokenResultBean> oTokens = oVerses.getTokenResultBeans();
        Log.e("@Diff", "--shiftDiff");
        Log.e("@Diff", "oTokens:  " + oTokens.size());

        if (oVerses == null || oTokens.isEmpty()) {
            return oVerses;
        } else{

            int rSurahId = 0;
            int rAyahId = 0;
            int rWordId = 0;

            // If every token is already said, nothing changes and no position is sent.
            for (int orIndex = 0; orIndex < oTokens.size(); orIndex++) {
                TokenResultBean oT = oTokens.get(orIndex);
                if (!oT.isSaying()) {
                    oVerses.setLatestResultIndex(orIndex);
                    oT.setColor("Red");
                    oT.setSaying(true);
                    oT.setCountErr(2);//red


                    rSurahId = oT.getSurahIndex();
                    rAyahId = oT.getAyahIndex();
                    rWordId = oT.getTokenIndex();
                    SendDiffShiftInfoBySocketIO(rSurahId, rAyahId, rWordId);

                    break;
                }
            }

        }
        return oVerses;
    }

    private long oldTime;
    long deepTimeMillis = 0L;
    private boolean isSensor, isMp3Pause, isMp3Plying, isPrepareMp3Plying;

    private void fixPartialResult_Socket(String result, final List<Set<String>> cSets, final List<String> strSets, final List<ServerTokenResult> verses) {
        new Thread() {
            @Override
            public void run() {
                // Looper.prepare lets code run on this worker thread that needs a Looper.
                // Looper.loop at the end keeps the thread alive after the work is done.
                Looper.prepare();
                try {
                    Log.e("cTime", "--  Call fixPartialResult_Socket ::  " + (System.currentTimeMillis() - deepTimeMillis) + " ms");

                    // t is the gap since the previous partial result. oldTime is updated before
                    // the MP3 check, so results ignored during playback still restart the gap.
                    long t = System.currentTimeMillis() - oldTime;
                    activity.oldTime = System.currentTimeMillis();
                    // While the expected audio plays, results are dropped. The return leaves run()
                    // before Looper.loop is reached.
                    if (activity.isMp3Plying) {
                        Log.e("isMp3Plying", "pause........");
                        activity.isSensor = false;
                        return;
                    }
                    if (verses != null)
                        activity.verses = diff(activity.verses, verses);
                    else
                        activity.verses = shiftDiff(activity.verses);

                    // latestResultIndex follows whatever index the diff last set. With no new
                    // progress, it equals tmpLatestResultIndex, which the stall branch below
                    // depends on.
                    activity.latestResultIndex = activity.verses.getLatestResultIndex();

                    updatefirstErrorTokenResultBean();
                    updateLatestCorrectTokenResultBean();

                    // No progress since the last result: after more than 2 s, play the expected audio and move past the stalled token
                    if (activity.latestResultIndex == activity.tmpLatestResultIndex
                            && activity.countFailLatestResultIndex < shakeAllowCount) {
                        // Example: with shakeAllowCount = 1, the first stalled result arriving
                        // more than 2000 ms after the previous one both prepares and plays the
                        // audio. It then advances latestResultIndex by one.
                        if (t > 2000) {
                            activity.countFailLatestResultIndex++;
                            Log.e("@", "!!!!!!!!!!!!!!!!!!!!!! latestIndex: " + latestResultIndex + "   T: " + t + "  countFail:  " + countFailLatestResultIndex);
                            // Audio is prepared on the first failed attempt, or again whenever it
                            // is not already prepared.
                            if (activity.countFailLatestResultIndex == 1 || !activity.isPrepareMp3Plying) {
                                applayInitMp3();
                            }

                            if (activity.countFailLatestResultIndex == shakeAllowCount) {
                                if (activity.tmpLatestResultIndex != activity.latestResultIndex) {
                                    activity.firstErrorTokenResultBean.setCountErr(2);
                                    activity.firstErrorTokenResultBean.setSaying(true);
                                }

                                applayPlayMp3();
                                applayUIResultIndex();
                                activity.countFailLatestResultIndex = 0;
                                activity.countRepeatResult = 0;
                                // Skips the stalled token so recognition resumes one position
                                // further. tmpLatestResultIndex follows, so the next result is
                                // compared against the new index.
                                activity.latestResultIndex++;
                                activity.tmpLatestResultIndex = activity.latestResultIndex;
                                activity.isSensor = false;

                                // The skipped position is pushed back into verses so the
                                // first-error and latest-correct lookups below see it.
                                activity.verses.setLatestResultIndex(activity.latestResultIndex);
                                updatefirstErrorTokenResultBean();
                                updateLatestCorrectTokenResultBean();

                            }
                        }
                    } else {
                        // Progress was made, so the stall counters and audio preparation are
                        // cleared and the new index becomes the comparison baseline.
                        activity.isPrepareMp3Plying = false;
                        activity.isSensor = false;
                        activity.duration = 0;
                        activity.countFailLatestResultIndex = 0;
                        activity.countRepeatResult = 0;
                        activity.tmpLatestResultIndex = activity.latestResultIndex;
                        Log.e("@", "==========================      latestIndex: " + latestResultIndex + "   T: " + t + "  countFail:  " + countFailLatestResultIndex);

                        applayUIResultIndex();
                    }


                    // The page is finished once its last token is said. It then either flips to
                    // the next page or stops, depending on isAutoPageFlip.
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

                        if (tokenBean.getSurahIndex() == tokenResultBean.getSurahIndex()
                                && tokenBean.getAyahIndex() == tokenResultBean.getAyahIndex()) {

                            ImageView nextBtn$ImageView = tokenImageView.getImageView();
                            // Only views still dimmed below alpha 0.7 are recoloured to black and
                            // shown at 0.99. Views that are already visible are left as they are.
                            if (nextBtn$ImageView.getAlpha() < 0.7) {

                                Bitmap bitmap = tokenImageView.getBitmap();
                                Bitmap btnNextBitmap = new ImageProcessing().changeColor(bitmap, 0, 0, 0);
                                setImageBitmap(activity, nextBtn$ImageView, btnNextBitmap, .99f);
                            }


                            ImageView nextBtn$ImageView2 = tokenImageViews.get(tokenImageViews.size() - 1).getImageView();
                            if (nextBtn$ImageView2.getAlpha() < 0.7) {
                                Bitmap bitmap = tokenImageViews.get(tokenImageViews.size() - 1).getBitmap();
                                Bitmap btnNextBitmap = new ImageProcessing().changeColor(bitmap, 0, 0, 0);
                                setImageBitmap(activity, nextBtn$ImageView2, btnNextBitmap, .99f);
                            }

                            if (activity.isAutoPageFlip) {
                                startRecognizerNextPage();
                            } else {
                                forceStop();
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

    private int duration;

    private int latestAcceptedAyahFromIndex;
    private TokenResultBean firstErrorTokenResultBean;
    private TokenResultBean latestCorrectTokenResultBean;

    /**
     * This runs from the recognition worker thread, so the bitmap and alpha are posted to the
     * view's UI thread instead of being set directly. A null view is ignored.
     */
    private void setImageBitmap(Activity activity, ImageView imageView, final Bitmap bitmap, final float alpha) {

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
     * Picks the first token not yet said. If all tokens are said, the previous
     * firstErrorTokenResultBean and ayah index stay unchanged.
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
     * Picks the last said token. It runs after updatefirstErrorTokenResultBean, so whenever any
     * token is said, its ayah overwrites latestAcceptedAyahFromIndex.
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
