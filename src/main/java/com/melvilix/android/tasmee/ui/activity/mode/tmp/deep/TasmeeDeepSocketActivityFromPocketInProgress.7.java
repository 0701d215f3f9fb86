package com.melvilix.android.tasmee.ui.activity.mode.tmp.deep;

import android.content.Context;
import android.hardware.SensorEventListener;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import com.android.eqra.fobeid.io.bean.QuranBean;
import com.android.eqra.fobeid.io.bean.TokenBean;
import com.android.eqra.fobeid.io.bean.TokenImageView;
import com.android.eqra.fobeid.io.bean.TokenResultBean;
import com.android.eqra.fobeid.io.bean.TokenResultDiffBean;
import com.android.eqra.fobeid.recognition.audio.MP3Player;
import com.android.eqra.fobeid.recognition.audio.SoundUtil;
import com.android.eqra.fobeid.recognition.deep.socket.Recognizer;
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
import com.melvilix.android.tasmee.R;

import java.util.ArrayList;

public class TasmeeDeepSocketActivityFromPocketInProgress extends AppCompatActivity implements IndexFragment.OnStopTrackingNavigatePage, TouchScreenFilter.TouchScreenFilterListener, TouchTokenFilter.OnStopTrackingVersesTouch,
        MP3Player.MP3PlayerListener, SensorEventListener, RegisterAskAlert.RegisterAskAlertListener, UpgradeAskAlert.UpgradeAskAlertListener, ShareAskAlert.ShareAskAlertListener, PostAskAlert.PostAskAlertListener, Recognizer.RecognizerListener {

    private TasmeeDeepSocketActivityFromPocketInProgress activity;

    private TokenResultBean firstErrorTokenResultBean;
    private TokenResultBean latestCorrectTokenResultBean;
    private TokenResultDiffBean verses;
    private ArrayList<QuranBean> quranBeans;
    private ArrayList<TokenImageView> tokenImageViews;

    private WaitingDialog wDialog;
    private MP3Player mPlayer;
    private Vibrator vibrator;

    private AppCompatImageView resumeBtn, stopBtn, helpBtn;
    private RelativeLayout mainLayoutQuranPage, mianLayoutNavigationBarTwo;

    private int countFailLatestResultIndex;
    private int countRepeatResult;
    private int latestResultIndex;
    private int tmpLatestResultIndex;

    /**
     * Default 1 makes forceRedToken set countFailLatestResultIndex to 0.
     */
    private int shakeAllowCount = 1;
    private boolean isForceStop;
    private boolean isPauseRecognizing;
    private boolean isMp3Plying;
    private boolean isPrepareMp3Plying;
    private boolean isAutoPageFlip;
    private boolean isReciterVoice;
    private boolean isKnocking;

    private long oldTime;
    private int duration;

    private int cAyahFromIndex, cAyahToIndex;
    private int cSurahIndex;
    private boolean isSensor;

    private static Context context;

    /**
     * Posted to the view so it can be called from recognizer or player threads. INVISIBLE keeps
     * the button's layout space.
     */
    public void lightBulbBtnVisibility(Boolean isVisibility) {
        mianLayoutNavigationBarTwo.post(new Runnable() {
            @Override
            public void run() {
                if (isVisibility) {
                    helpBtn.setVisibility(View.VISIBLE);
                } else {
                    helpBtn.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    public void resumeBtnVisibility(Boolean isVisibility) {
        mianLayoutNavigationBarTwo.post(new Runnable() {
            @Override
            public void run() {
                if (isVisibility) {
                    resumeBtn.setVisibility(View.VISIBLE);
                } else {
                    resumeBtn.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    public void stopBtnVisibility(Boolean isVisibility) {
        mianLayoutNavigationBarTwo.post(new Runnable() {
            @Override
            public void run() {
                if (isVisibility) {
                    stopBtn.setVisibility(View.VISIBLE);
                } else {
                    stopBtn.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * The tag mirrors the shown icon id, so the current pause/resume state can be read back from
     * the button.
     */
    public void resumeBtnSetIcon(Boolean isResume) {
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                if (isResume) {
                    resumeBtn.setImageResource(R.mipmap.ic_pause);
                    resumeBtn.setTag(R.mipmap.ic_pause);
                } else {
                    resumeBtn.setImageResource(R.mipmap.ic_resume);
                    resumeBtn.setTag(R.mipmap.ic_resume);
                }
            }
        });
    }

    /**
     * Under force stop this callback is ignored. Otherwise recognition is paused for the clip and
     * the loading dialog is hidden.
     */
    @Override
    public void onMp3StartPlayer() {
        Log.e("#", "onMp3StartPlayer.....");
        if (activity.isForceStop) return;//กด stop อยู่ ไม่ต้องสน ให้ทำงานจบ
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

    /**
     * Clears all playback state and timestamps the end in oldTime. Under force stop it returns
     * before resuming recognition.
     */
    @Override
    public void onMp3EndPlayer() {
        Log.e("#", "onMp3EndPlayer.....");
        activity.isMp3Plying = false;
        activity.isPrepareMp3Plying = false;
        activity.duration = 0;
        activity.activity.oldTime = System.currentTimeMillis();
        if (activity.isForceStop) return; //force ให้ทำงานจบ โดยไม่ต้องไป recognizer
        activity.oldTime = System.currentTimeMillis();
        if (!activity.isForceStop)
            resumeService();
    }

    /**
     * On a playback error, waits 2 seconds before resuming recognition unless force-stopped.
     */
    @Override
    public void onMp3ErrorPlayer(String error) {
        Log.e("#", "onMp3ErrorPlayer error: " + error);
        if (activity.wDialog != null)
            activity.wDialog.hide();
        activity.isMp3Plying = false;
        activity.isPrepareMp3Plying = false;
        activity.duration = 0;
        if (!activity.isForceStop) {
            sleeping(2000);
            resumeService();
        }
    }

    /**
     * Error cue for the first wrong token. It shows that token's text, knocks if enabled, vibrates
     * for 350 ms, then resumes recognition. It is skipped while force-stopped or while a clip is
     * playing. The work runs on a new thread with its own Looper.
     */
    private void shakeResultIndex() {
        Log.e("@", "--shakeResultIndex");
        if (activity.isForceStop) return;
        if (activity.isMp3Plying) return;
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                if (!activity.isPauseRecognizing)
                    pauseService();
                if (activity.firstErrorTokenResultBean != null && activity.firstErrorTokenResultBean.getToken() != null) {
                    showRedMsg("" + getOriginToken(activity.firstErrorTokenResultBean));
                    Log.e("@Show First error", "Token: " + activity.firstErrorTokenResultBean.getToken());
                }
                if (activity.isKnocking) {
                    final SoundUtil soundUtil = new SoundUtil();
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

    /**
     * Same cue as shakeResultIndex, but it shows the latest correct token instead of the first
     * error.
     */
    private void shakeResultLastItemIndex() {
        Log.e("@", "--shakeResultIndex");
        if (activity.isForceStop) return;
        if (activity.isMp3Plying) return;
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                if (!activity.isPauseRecognizing)
                    pauseService();
                if (activity.latestCorrectTokenResultBean != null && activity.latestCorrectTokenResultBean.getToken() != null) {
                    showRedMsg("" + getOriginToken(activity.latestCorrectTokenResultBean));
                    Log.e("@Show Last error", "Token: " + activity.latestCorrectTokenResultBean.getToken());
                }
                if (activity.isKnocking) {
                    final SoundUtil soundUtil = new SoundUtil();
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

    /**
     * Finds the displayed word text by matching surah, ayah and token index against the page's
     * token views. Returns "" for a null bean or when nothing matches.
     */
    private String getOriginToken(TokenResultBean tokenResultBean) {
        if (tokenResultBean == null)
            return "";
        if (activity.tokenImageViews != null) {
            for (TokenImageView tokenImageView : activity.tokenImageViews) {
                TokenBean tokenBean = tokenImageView.getTokenBean();
                if (tokenBean.getSurahIndex() == tokenResultBean.getSurahIndex() && tokenBean.getAyahIndex() == tokenResultBean.getAyahIndex() && tokenBean.getTokenIndex() == tokenResultBean.getTokenIndex())
                    return tokenBean.getContent();
            }
        }
        return "";
    }

    /**
     * Plays only after applayInitMp3 has set isPrepareMp3Plying, while online, with reciter voice
     * on, not force-stopped and not already playing.
     */
    private void applayPlayMp3() {
        Log.e("@try Sound", "1");
        if (!activity.isReciterVoice) return;
        if (!isOnline()) return;
        if (activity.isForceStop) return;
        if (activity.isMp3Plying) return;
        if (!activity.isPrepareMp3Plying) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e("@try Sound", "2");
                // wait until the player exists and its duration is known
                while (activity.mPlayer == null)
                    sleeping(350);
                if (activity.mPlayer != null) {
                    Log.e("@try Sound", "3");
                    if (!activity.isPauseRecognizing) {
                        Log.e("@try Sound", "4");
                        pauseService();
                    }
                    while (activity.duration == 0)
                        sleeping(350);
                    Log.e("@try Sound", "5");
                    // play() runs on its own thread, which has a Looper prepared for the player's
                    // callbacks.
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

    /**
     * Precondition: firstErrorTokenResultBean is not null. It is marked with error count 1 and the
     * reciter clip for that token is loaded. isPrepareMp3Plying stays true until the player ends
     * or fails, so repeated calls are skipped until then.
     */
    private void applayInitMp3() {
        if (activity.isForceStop) return;
        if (activity.isMp3Plying) return;
        if (activity.isPrepareMp3Plying) return;
        activity.firstErrorTokenResultBean.setCountErr(1);
        activity.isPrepareMp3Plying = true;
        int surahIndex = firstErrorTokenResultBean.getSurahIndex();
        int ayahIndex = firstErrorTokenResultBean.getAyahIndex();
        int tokenIndex = firstErrorTokenResultBean.getTokenIndex();
        if (activity.isReciterVoice && isOnline()) {
            // Recognition is paused here only when a waiting dialog exists.
            if (activity.wDialog != null) {
                activity.wDialog.loading();
                if (!activity.isPauseRecognizing)
                    pauseService();
            }
            synchronized (this) {
                activity.mPlayer.initPlayerTokens(context, surahIndex, ayahIndex, tokenIndex);
            }
        }
    }

    /**
     * Builds one result entry per word for the ayahs mFromAyahIndex..mToAyahIndex of a surah.
     * index runs across the whole range from 0, and tokenIndex restarts at 1 in each ayah.
     * Example: ayahs of 3 and 2 words give index 0..4 and tokenIndex 1,2,3,1,2. If quranBeans is
     * null or empty, the list is empty.
     */
    private TokenResultDiffBean getVerses(int mSurahIndex, int mFromAyahIndex, int mToAyahIndex) {
        TokenResultDiffBean tmpRootTokenResultDiffBean = new TokenResultDiffBean();

        ArrayList<TokenResultBean> tokenResultBeans = new ArrayList<>();

        if (quranBeans != null && quranBeans.size() > 0) {
            int index = 0;
            for (QuranBean quranBean : quranBeans) {
                if (quranBean.getSurahIndex() == mSurahIndex && quranBean.getAyahIndex() >= mFromAyahIndex && quranBean.getAyahIndex() <= mToAyahIndex) {
                    // Words come from the verse text with diacritics removed, cleaned, and split
                    // on single spaces.
                    String[] verseWords = SearchText.cleanup(quranBean.getVerseRemoveDiacritics(), false).split(" ");
                    int _tokenIndex = 0;
                    for (String verseWord : verseWords) {
                        _tokenIndex++;
                        TokenResultBean tmpTokenResultBean = new TokenResultBean();
                        tmpTokenResultBean.setIndex(index);
                        tmpTokenResultBean.setSurahIndex(mSurahIndex);
                        tmpTokenResultBean.setAyahIndex(quranBean.getAyahIndex());
                        tmpTokenResultBean.setTokenIndex(_tokenIndex);
                        tmpTokenResultBean.setToken(verseWord);
                        tmpTokenResultBean.setSaying(false);
                        tmpTokenResultBean.setCountErr(0);
                        tokenResultBeans.add(tmpTokenResultBean);
                        index++;
                    }
                }
            }
        }

        tmpRootTokenResultDiffBean.setTokenResultBeans(tokenResultBeans);
        tmpRootTokenResultDiffBean.setLatestResultIndex(0);
        return tmpRootTokenResultDiffBean;
    }

    /**
     * Any exception or OutOfMemoryError while redrawing tokens is logged and swallowed, so
     * recognition keeps running.
     */
    private void applayUIResultIndex() {
        // Update the UI accordingly
        try {
            PrepareMosami3Popup prepareMosami3Popup = new PrepareMosami3Popup();
            prepareMosami3Popup.correctUITokens(activity, context, verses, tokenImageViews);
        } catch (NullPointerException e) {
            Log.e("@applayUIResultIndex()", "@NullPointerException");
        } catch (OutOfMemoryError oom) {
            Log.e("@applayUIResultIndex()", "@OutOfMemoryError");
        } catch (Exception e) {
            Log.e("@applayUIResultIndex()", "@Exception");
        }
    }

    /**
     * Pushes the recognizer into a failure on the current token. countRepeatResult 3 and
     * countFailLatestResultIndex set to shakeAllowCount - 1 (0 with the default of 1) put the
     * counters at their limit. oldTime 0 makes the last result look old, then a fixed string is
     * fed in as a partial result. Any exception is ignored.
     */
    private void forceRedToken() {
        try {
            if (activity.isForceStop) return;
            activity.countRepeatResult = 3;
            activity.countFailLatestResultIndex = shakeAllowCount - 1;
            if (activity.isForceStop) return;
            activity.oldTime = 0;
            String err = "\u00d8\u00a7";
            fixPartialResult(err);
        } catch (Exception e) {
        }
    }

    /**
     * Marks every unsaid token from the start of the range up to and including the tapped one as
     * said with error count 2, then moves on as if recognition had reached it. It does nothing
     * while force-stopped or already paused.
     */
    private void forceRedToken(int surahIndex, int ayahIndex, int tokenIndex) {
        if (activity.isForceStop) return;
        if (activity.isPauseRecognizing) return;
        if (!activity.isPauseRecognizing)
            pauseService();
        if (activity.isForceStop) return;
        try {
            for (TokenResultBean tokenResultBean : activity.verses.getTokenResultBeans()) {
                if (tokenResultBean.getSurahIndex() == surahIndex) {
                    // Tokens in earlier ayahs of the same surah are all marked. In the tapped
                    // ayah, only tokens up to tokenIndex are marked.
                    if (!tokenResultBean.isSaying() && ayahIndex > tokenResultBean.getAyahIndex()) {
                        // Token indices built by getVerses start at 1, so for those tokens this
                        // always advances latestResultIndex.
                        if (tokenResultBean.getTokenIndex() != 0) {//add latestResultIndex+=1 : is not first token of verse
                            activity.latestResultIndex++;//update index result
                        }
                        tokenResultBean.setCountErr(2);
                        tokenResultBean.setSaying(true);
                    } else if (!tokenResultBean.isSaying() && ayahIndex == tokenResultBean.getAyahIndex() && tokenIndex >= tokenResultBean.getTokenIndex()) {
                        if (tokenResultBean.getTokenIndex() != 0) {//add latestResultIndex+=1 : is not first token of verse
                            activity.latestResultIndex++;//update index result
                        }
                        tokenResultBean.setCountErr(2);
                        tokenResultBean.setSaying(true);
                    } else if (tokenResultBean.getAyahIndex() > ayahIndex)
                        break;
                }
            }
        } catch (Exception e) {
        }
        // Resets the retry counters so the next partial result starts counting from zero at the
        // new position.
        activity.countFailLatestResultIndex = 0;
        activity.countRepeatResult = 0;
        activity.tmpLatestResultIndex = activity.latestResultIndex;
        activity.isSensor = false;
        activity.verses.setLatestResultIndex(activity.tmpLatestResultIndex);
        updatefirstErrorTokenResultBean();
        updateLatestCorrectTokenResultBean();
        applayUIResultIndex();
        // If the final token of the range is now said, the range is done: flip to the next page or
        // stop. This assumes the token list is not empty.
        if (activity.verses.getTokenResultBeans().get(activity.verses.getTokenResultBeans().size() - 1).isSaying()) {
            if (activity.isAutoPageFlip)
                startRecognizerNextPage();
            else
                forceStop();
        } else {
            // The flag is set to true before resumeService so that it sees recognition as paused.
            activity.isPauseRecognizing = true;
            resumeService();
        }
    }

    private void generateForceRedToken() {
        Log.e("@cToken", "generateForceRedToken ::  " + cSurahIndex + " , " + cAyahFromIndex + " , " + cAyahToIndex);
        for (final TokenImageView tokenImageView : activity.tokenImageViews) {
            final TokenBean tokenBean = tokenImageView.getTokenBean();
            ImageView iV = tokenImageView.getImageView();
            // Listeners are attached only to tokens of the current surah whose ayah lies between
            // cAyahFromIndex and cAyahToIndex inclusive.
            if (tokenBean.getSurahIndex() == cSurahIndex && tokenBean.getAyahIndex() >= cAyahFromIndex && tokenBean.getAyahIndex() <= cAyahToIndex) {
                iV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only a token image with alpha exactly 0, meaning not yet revealed,
                        // reacts to a tap. Revealed tokens ignore clicks.
                        if (((ImageView) v).getAlpha() != 0.0f) return;
                        if (activity.isForceStop) return;
                        forceRedToken(tokenBean.getSurahIndex(), tokenBean.getAyahIndex(), tokenBean.getTokenIndex());
                    }
                });
            }
        }
    }


}
