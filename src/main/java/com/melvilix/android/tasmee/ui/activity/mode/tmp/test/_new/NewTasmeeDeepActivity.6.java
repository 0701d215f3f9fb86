package com.melvilix.android.tasmee.ui.activity.mode.tmp.test._new;
import android.content.Context;
import android.hardware.SensorEventListener;
import android.os.CountDownTimer;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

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
import com.android.eqra.fobeid.ui.image.tokens.ColorizeTokens;
import com.android.eqra.fobeid.ui.image.tokens.PrepareMosami3Popup;
import com.android.eqra.fobeid.ui.touch.TouchScreenFilter;
import com.android.eqra.fobeid.ui.touch.TouchTokenFilter;
import com.android.eqra.fobeid.utility.SearchText;
import java.util.ArrayList;

public class NewTasmeeDeepActivity extends AppCompatActivity implements IndexFragment.OnStopTrackingNavigatePage,
        TouchScreenFilter.TouchScreenFilterListener,
        TouchTokenFilter.OnStopTrackingVersesTouch,
        MP3Player.MP3PlayerListener, SensorEventListener,
        RegisterAskAlert.RegisterAskAlertListener,
        UpgradeAskAlert.UpgradeAskAlertListener,
        ShareAskAlert.ShareAskAlertListener,
        PostAskAlert.PostAskAlertListener,
        Recognizer.RecognizerListener {


    private static Context context;
    private NewTasmeeDeepActivity activity;

    private MP3Player mPlayer;

    private WaitingDialog wDialog;
    //new token recognizer---------------------------------------------------------
    private long oldTime;
    private int countRepeatResult;
    private int latestResultIndex;
    private int tmpLatestResultIndex;
    private int countFailLatestResultIndex;

    private int shakeAllowCount = 1;

    private boolean isPauseRecognizing;
    private boolean isKnocking;
    private boolean isReciterVoice;

    private TokenResultDiffBean verses;
    private TokenResultBean firstErrorTokenResultBean;
    private TokenResultBean latestCorrectTokenResultBean;

    private ArrayList<TokenImageView> tokenImageViews;

    private RelativeLayout mainLayoutQuranPage;
    private CountDownTimer timerHintAlphaTokens;
    private int duration = 0;
    private boolean isMp3Plying;
    private boolean isPrepareMp3Plying;

    //for Generate Force Token
    private int cSurahIndex;
    private int cAyahFromIndex;
    private int cAyahToIndex;
    private boolean isForceStop;
    private ArrayList<QuranBean> quranBeans;
    private boolean isSensor;
    private boolean isAutoPageFlip;

    @Override
    public void onMp3StartPlayer() {
        Log.e("#", "onMp3StartPlayer.....");
        if (activity.isForceStop)
            return;


        // Recognition is paused while the recitation audio plays, and the waiting dialog is
        // closed.
        if (!activity.isPauseRecognizing)
            pauseService();

        if (activity.wDialog != null)
            activity.wDialog.hide();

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
        Log.e("#", "onDuration: " + duration);
        activity.duration = duration;

    }

    @Override
    public void onMp3EndPlayer() {
        Log.e("#", "onMp3EndPlayer.....");
        activity.isMp3Plying = false;
        activity.isPrepareMp3Plying = false;
        activity.duration = 0;
        // The timing reference is reset when playback ends, even after a forced stop, before
        // recognition resumes.
        activity.activity.oldTime = System.currentTimeMillis();
        if (activity.isForceStop)
            return;

        activity.oldTime = System.currentTimeMillis();

        if (!activity.isForceStop)
            resumeService();

    }

    @Override
    public void onMp3ErrorPlayer(final String error) {
        Log.e("#", "onMp3ErrorPlayer error: " + error);
        if (activity.wDialog != null)
            activity.wDialog.hide();

        activity.isMp3Plying = false;
        activity.isPrepareMp3Plying = false;
        activity.duration = 0;

        if (!activity.isForceStop) {
            // After a playback error, the method waits two seconds before recognition resumes. The
            // sleep blocks whichever thread delivers the callback.
            sleeping(2000);
            resumeService();
        }
    }


    //----------shake and hint new
    private void shakeResultIndex() {
        Log.e("@", "--shakeResultIndex");
        if (!activity.isForceStop && !activity.isMp3Plying) {

            new Thread() {
                @Override
                public void run() {
                    // The thread gets its own Looper so that the message and the sound can run off
                    // the main thread. Looper.loop blocks, so the thread keeps running after
                    // recognition resumes.
                    Looper.prepare();
                    if (!activity.isPauseRecognizing)
                        pauseService();

                    if (activity.firstErrorTokenResultBean != null && activity.firstErrorTokenResultBean.getToken() != null) {
                        NewTasmeeDeepActivity.this.showRedMsg("" + getOriginToken(activity.firstErrorTokenResultBean));
                        Log.e("@Show First error", "Token: " + activity.firstErrorTokenResultBean.getToken());
                    }

                    if (activity.isKnocking)
                        new SoundUtil().knock(NewTasmeeDeepActivity.context);

                    // Recognition stays paused for 350 ms while the red word is shown and the
                    // knock plays, and only then resumes.
                    sleeping(350);
                    resumeService();

                    Looper.loop();
                }
            }.start();
        }
    }

    private void shakeResultLastItemIndex() {
        Log.e("@", "--shakeResultIndex");
        if (!activity.isForceStop && !activity.isMp3Plying) {

            new Thread() {
                @Override
                public void run() {
                    Looper.prepare();
                    if (!activity.isPauseRecognizing)
                        pauseService();

                    // The last correct token is shown here, not the first error.
                    if (activity.latestCorrectTokenResultBean != null && activity.latestCorrectTokenResultBean.getToken() != null) {
                        NewTasmeeDeepActivity.this.showRedMsg("" + getOriginToken(activity.latestCorrectTokenResultBean));
                        Log.e("@Show Last error", "Token: " + activity.latestCorrectTokenResultBean.getToken());
                    }

                    if (activity.isKnocking)
                        new SoundUtil().knock(NewTasmeeDeepActivity.context);

                    sleeping(350);
                    resumeService();

                    Looper.loop();
                }
            }.start();
        }
    }


    /**
     * The displayed word is found by matching surah, ayah and token index against the page's
     * views. The method returns "" when the bean is null, the views are null, or nothing matches.
     */
    private String getOriginToken(TokenResultBean tokenResultBean) {

        if (tokenResultBean == null)
            return "";

        ArrayList<TokenImageView> tokenImageViews = activity.tokenImageViews;
        if (tokenImageViews != null)
            for (TokenImageView tokenImageView : tokenImageViews) {
                TokenBean tokenBean = tokenImageView.getTokenBean();
                if (tokenBean.getSurahIndex() == tokenResultBean.getSurahIndex() &&
                        tokenBean.getAyahIndex() == tokenResultBean.getAyahIndex() &&
                        tokenBean.getTokenIndex() == tokenResultBean.getTokenIndex()) {
                    return tokenBean.getContent();
                }

            }

        return "";
    }

    private void applayPlayMp3() {
        Log.e("@try Sound", "1");
        if (!activity.isReciterVoice)
            return;

        if (!activity.isForceStop && !activity.isMp3Plying && activity.isPrepareMp3Plying) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("@try Sound", "2");
                    // This waits on the UI thread until a player exists and onMp3Duration has
                    // reported a non-zero duration. Until both are true, the UI thread is blocked.
                    while (activity.mPlayer == null) {
                        sleeping(350);
                    }

                    if (activity.mPlayer != null) {
                        Log.e("@try Sound", "3");
                        if (!activity.isPauseRecognizing) {
                            Log.e("@try Sound", "4");
                            pauseService();
                        }

                        while (activity.duration == 0)
                            sleeping(350);


                        Log.e("@try Sound", "5");
                        // play() runs on a separate thread that has its own Looper.
                        new Thread() {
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

    private void applayInitMp3() {
        // The prepare flag is set before the player is initialised, so repeated calls do not
        // initialise it again until the audio ends or fails. It also lets applayPlayMp3 go ahead.
        if (!activity.isForceStop && !activity.isMp3Plying && !activity.isPrepareMp3Plying) {


            // The first error token is given an error count of 1 when its audio is prepared.
            // firstErrorTokenResultBean must not be null here.
            activity.firstErrorTokenResultBean.setCountErr(1);
            activity.isPrepareMp3Plying = true;


            int surahIndex = firstErrorTokenResultBean.getSurahIndex();
            int ayahIndex = firstErrorTokenResultBean.getAyahIndex();
            int tokenIndex = firstErrorTokenResultBean.getTokenIndex();


            if (activity.isReciterVoice) {
                if (activity.wDialog != null) {
                    activity.wDialog.loading();
                    // Recognition is paused here only when a waiting dialog exists.
                    if (!activity.isPauseRecognizing) {
                        pauseService();
                    }
                }

                // Player initialisation is serialised on this activity instance.
                synchronized (this) {
                    activity.mPlayer.initPlayerTokens(NewTasmeeDeepActivity.context, surahIndex, ayahIndex, tokenIndex);
                }
            }
        }
    }

    private TokenResultDiffBean getVerses(int surahIndex, int from_ayahIndex, int to_ayahIndex) {
        TokenResultDiffBean tokenResultDiffBean = new TokenResultDiffBean();
        ArrayList<TokenResultBean> tokenResultBeans = new ArrayList<>();
        // The index runs across all matching ayahs, while the token index restarts at 1 in each
        // ayah. For example, ayahs of 4 and 3 words give indexes 0 to 6 and token indexes 1 to 4,
        // then 1 to 3. With no beans the list is empty and the result index is 0.
        if (quranBeans != null && quranBeans.size() > 0) {
            int index = 0;
            for (QuranBean q : quranBeans)
                if (q.getSurahIndex() == surahIndex &&
                        q.getAyahIndex() >= from_ayahIndex &&
                        q.getAyahIndex() <= to_ayahIndex) {
                    // Words are split on single spaces after the verse has been cleaned of
                    // diacritics.
                    String tokens[] = SearchText.cleanup(q.getVerseRemoveDiacritics(), false).split(" ");
                    int tokenIndex = 0;
                    for (String token : tokens) {
                        tokenIndex++;

                        TokenResultBean bean = new TokenResultBean();
                        bean.setIndex(index);
                        bean.setSurahIndex(surahIndex);
                        bean.setAyahIndex(q.getAyahIndex());
                        bean.setTokenIndex(tokenIndex);
                        bean.setToken(token);
                        bean.setSaying(false);
                        bean.setCountErr(0);
                        index++;
                        tokenResultBeans.add(bean);
                    }
                }
        }

        tokenResultDiffBean.setTokenResultBeans(tokenResultBeans);
        tokenResultDiffBean.setLatestResultIndex(0);

        return tokenResultDiffBean;
    }


    private void applayUIResultIndex() {

        // Any failure while colouring tokens, including running out of memory, is logged and
        // otherwise ignored.
        try {

            new PrepareMosami3Popup().correctUITokens(activity, NewTasmeeDeepActivity.context, verses, tokenImageViews);


        } catch (NullPointerException e) {
            Log.e("@applayUIResultIndex()", "@NullPointerException");
        } catch (OutOfMemoryError e) {
            Log.e("@applayUIResultIndex()", "@OutOfMemoryError");
        } catch (Exception e) {
            Log.e("@applayUIResultIndex()", "@Exception");
        }
    }

    private void forceRedToken() {
        try {
            if (!activity.isForceStop) {
                // The repeat and fail counters are set to their limits, and oldTime is zeroed,
                // before a partial result is passed to fixPartialResult.
                activity.countRepeatResult = 3;
                activity.countFailLatestResultIndex = shakeAllowCount - 1;

                if (!activity.isForceStop) {
                    activity.oldTime = 0;
                    fixPartialResult("\u00d8\u00a7");
                }
            }
        } catch (Exception e) {

        }
    }

    private void forceRedToken(final int surahIndex, final int ayahIndex, final int tokenIndex) {
        if (activity.isForceStop)
            return;

        // Nothing is marked while recognition is paused.
        if (activity.isPauseRecognizing)
            return;

        if (!activity.isPauseRecognizing)
            pauseService();

        if (!activity.isForceStop) {
            try {
                // Tokens of the surah are marked as said, with error count 2, up to and including
                // the tapped one. Earlier ayahs are marked in full; the tapped ayah is marked only
                // up to the tapped token. The loop stops at the first token of a later ayah, so
                // the beans must be ordered by ayah.
                for (TokenResultBean tokenResultBean : activity.verses.getTokenResultBeans()) {
                    if (tokenResultBean.getSurahIndex() == surahIndex) {

                        if (!tokenResultBean.isSaying() && ayahIndex > tokenResultBean.getAyahIndex()) {
                            // Each newly marked token moves the result index forward by one.
                            // Tokens already said are skipped, so they are not counted twice.
                            if (tokenResultBean.getTokenIndex() != 0)
                                activity.latestResultIndex++;

                            tokenResultBean.setCountErr(2);
                            tokenResultBean.setSaying(true);
                        } else if (!tokenResultBean.isSaying() && ayahIndex == tokenResultBean.getAyahIndex() && tokenIndex >= tokenResultBean.getTokenIndex()) {
                            if (tokenResultBean.getTokenIndex() != 0)
                                activity.latestResultIndex++;

                            tokenResultBean.setCountErr(2);
                            tokenResultBean.setSaying(true);
                        } else if (tokenResultBean.getAyahIndex() > ayahIndex) {
                            break;
                        }

                    }
                }

            } catch (Exception e) {

            }


            // The repeat and fail counters are reset, and the temporary index is kept in step with
            // the new position.
            activity.countFailLatestResultIndex = 0;
            activity.countRepeatResult = 0;

            activity.tmpLatestResultIndex = activity.latestResultIndex;

            activity.isSensor = false;
            activity.verses.setLatestResultIndex(activity.latestResultIndex);

            updatefirstErrorTokenResultBean();
            updateLatestCorrectTokenResultBean();

            applayUIResultIndex();

            // If the last token of the verses is now said, the range is finished. The activity
            // then either moves to the next page or stops, depending on the auto page flip
            // setting.
            if (activity.verses.getTokenResultBeans().get(activity.verses.getTokenResultBeans().size() - 1).isSaying()) {

                if (activity.isAutoPageFlip)
                    startRecognizerNextPage();
                else
                    forceStop();

            } else {
                activity.isPauseRecognizing = true;
                resumeService();
            }

        }
    }

    private void generateForceRedToken() {
        Log.e("@cToken", "generateForceRedToken :: " + " " +
                cSurahIndex + " , " +
                cAyahFromIndex + " , " +
                cAyahToIndex);

        for (TokenImageView tokenImageView : activity.tokenImageViews) {
            final TokenBean tokenBean = tokenImageView.getTokenBean();
            ImageView imageView = tokenImageView.getImageView();

            // Click handlers are attached only to views inside the current surah and ayah range.
            if (tokenBean.getSurahIndex() == cSurahIndex &&
                    tokenBean.getAyahIndex() >= cAyahFromIndex &&
                    tokenBean.getAyahIndex() <= cAyahToIndex) {

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ImageView imageView = (ImageView) view;
                        // A tap only counts on a token that is fully transparent, that is, one the
                        // reader has not been shown yet.
                        if (imageView.getAlpha() != 0.0f)
                            return;

                        if (activity.isForceStop)
                            return;

                        forceRedToken(tokenBean.getSurahIndex(), tokenBean.getAyahIndex(), tokenBean.getTokenIndex());
                    }
                });
            }
        }
    }

    private void StartHintAlphaTokens() {
        Log.e("@T", "StartHintAlphaTokens :: " + " " +
                cSurahIndex + " , " +
                cAyahFromIndex + " , " +
                cAyahToIndex);

        // Any earlier hint timer stored in the field is cancelled before a new one is built, so
        // only the newest one keeps ticking.
        CancelHintAlphaTokens();
        // The first timer only starts two seconds after this call.
        mainLayoutQuranPage.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The timer runs for two seconds per token view and ticks every two seconds, so 30
                // views give 60000 ms and about 30 ticks, one hint per tick.
                activity.timerHintAlphaTokens = new CountDownTimer(tokenImageViews.size() * 2000, 2000) {
                    TokenResultBean cTokenResultBean;
                    int count = -1;

                    @Override
                    public void onTick(long millisUntilFinished) {
                        Log.e("@T", "");
                        Log.e("@T", "");
                        Log.e("@T", ":: ----onTick");


                        if (activity.isForceStop)
                            return;

                        // A count of -1 means no hint is in progress. The timer then picks the
                        // first token in the verses that has not been said yet.
                        if (count == -1 || cTokenResultBean == null) {
                            if (activity.verses.getTokenResultBeans() != null) {
                                for (TokenResultBean tokenResultBean : activity.verses.getTokenResultBeans()) {
                                    if (!tokenResultBean.isSaying()) {
                                        cTokenResultBean = tokenResultBean;
                                        count = -1;
                                        Log.e("@T", " :: ----!isSaying:: " + tokenResultBean.getToken());
                                        break;
                                    }
                                }

                            } else
                                Log.e("@T", " :: ----!cTokenResultBean:: no data");
                        }


                        if (activity.isForceStop)
                            return;

                        if (tokenImageViews == null)
                            return;

                        // This looks up the on-page view whose surah, ayah and token index match
                        // the chosen token. If none matches, count stays -1 and nothing is shown
                        // on this tick.
                        if (cTokenResultBean != null && count == -1) {
                            Log.e("@T", ":: ----cTokenResultBean:: " + cTokenResultBean.getToken());
                            for (int i = 0; i < tokenImageViews.size(); i++) {
                                TokenImageView tokenImageView = tokenImageViews.get(i);
                                TokenBean tokenBean = tokenImageView.getTokenBean();

                                if (cTokenResultBean.getSurahIndex() == tokenBean.getSurahIndex() &&
                                        cTokenResultBean.getAyahIndex() == tokenBean.getAyahIndex() &&
                                        cTokenResultBean.getTokenIndex() == tokenBean.getTokenIndex()) {
                                    count = i;
                                    Log.e("@T", ":: ----count:: " + count);
                                    break;
                                }
                            }
                        } else
                            Log.e("@T", ":: ----count:: " + count);

                        // Once count has a value it is reused on later ticks without a new lookup,
                        // so the hint keeps moving forward through the views.
                        if (cTokenResultBean != null && tokenImageViews != null && count < tokenImageViews.size() && count != -1) {

                            final TokenImageView hintTokenImageView = tokenImageViews.get(count);
                            // A missing view resets the hint state, so the next tick starts over
                            // from the first unsaid token.
                            if (hintTokenImageView == null) {
                                count = -1;
                                cTokenResultBean = null;
                                return;
                            }

                            Log.e("@T", ":: ----show hint token:: " +
                                    hintTokenImageView.getTokenBean().getWordId());

                            ImageView imageView = hintTokenImageView.getImageView();
                            new ColorizeTokens().alphaLight(imageView);


                            // The pre-increment moves count past the hinted view, so the next tick
                            // hints the view after it. Every later view of the current surah that
                            // is still visible is made transparent.
                            for (int i = ++count; i < tokenImageViews.size(); i++) {
                                if (i < tokenImageViews.size()) {
                                    TokenImageView tokenImageView = tokenImageViews.get(i);
                                    TokenBean tokenBean = tokenImageView.getTokenBean();

                                    if (tokenBean.getSurahIndex() == cSurahIndex) {
                                        imageView = tokenImageView.getImageView();
                                        if (imageView.getAlpha() > 0) {
                                            Log.e("@T", ":: ----hide hint token:: " +
                                                    tokenBean.getWordId() + tokenBean.getContent());
                                            new ColorizeTokens().alphaTransparent(imageView);
                                        }
                                    }
                                }
                            }

                        }
                    }

                    @Override
                    public void onFinish() {
                        Log.e("@T", ":: ----onFinish");
                    }
                };

                activity.timerHintAlphaTokens.start();
            }
        }, 2000);

    }

    private void CancelHintAlphaTokens() {
        if (activity.timerHintAlphaTokens != null)
            activity.timerHintAlphaTokens.cancel();
    }


}
