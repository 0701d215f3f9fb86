package com.melvilix.android.tasmee.ui.activity.mode.tmp.DeepSocketLocalDiff;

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
import com.android.eqra.fobeid.ui.image.tokens.PrepareMosami3Popup;
import com.android.eqra.fobeid.ui.touch.TouchScreenFilter;
import com.android.eqra.fobeid.ui.touch.TouchTokenFilter;
import com.melvilix.android.tasmee.R;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class TasmeeDeepV9CloudActivity extends AppCompatActivity implements IndexFragment.OnStopTrackingNavigatePage,
        TouchScreenFilter.TouchScreenFilterListener,
        TouchTokenFilter.OnStopTrackingVersesTouch,
        MP3Player.MP3PlayerListener,
        SensorEventListener,
        RegisterAskAlert.RegisterAskAlertListener,
        UpgradeAskAlert.UpgradeAskAlertListener,
        ShareAskAlert.ShareAskAlertListener,
        PostAskAlert.PostAskAlertListener {

    private TasmeeDeepV9CloudActivity activity;
    private static Context context;

    private int cSurahIndex, cAyahFromIndex, cAyahToIndex;
    private TokenResultDiffBean verses;
    private ArrayList<TokenImageView> tokenImageViews;
    private static long cOldRecordingTimerMillis = 0;
    private boolean isRecognizing, isPauseRecognizing, isForceStop, isReciterVoice;
    private ArrayList<QuranBean> quranBeans;
    private boolean isSensor, isMp3Plying, isPrepareMp3Plying;
    private int countRepeatResult, countFailLatestResultIndex;
    private int latestResultIndex, tmpLatestResultIndex;
    private TokenResultBean firstErrorTokenResultBean, latestCorrectTokenResultBean;
    private int shakeAllowCount = 1;
    private CountDownTimer RecordingTimer;
    private int duration;
    private WaitingDialog wDialog;
    private RelativeLayout mainLayoutQuranPage, mianLayoutNavigationBarThree;
    private AppCompatImageView resumeBtn;
    private long oldTime;
    private MP3Player mPlayer;
    private ImageView RecordingIcon;
    private TextView PartialResultText;
    private TextView TimerText;
    private boolean isAutoPageFlip, isKnocking;

    public void resumeBtnSetIcon(Boolean isResume) {
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                if (isResume) {
                    resumeBtn.setImageResource(R.mipmap.ic_pause);
                    // The tag records which icon is shown, so its state can be read back from the
                    // view.
                    resumeBtn.setTag(R.mipmap.ic_pause);
                } else {
                    resumeBtn.setImageResource(R.mipmap.ic_resume);
                    resumeBtn.setTag(R.mipmap.ic_resume);
                }
            }
        });
    }

    public void UpdatePartialResultText(String cResult) {
        mianLayoutNavigationBarThree.post(new Runnable() {
            @Override
            public void run() {
                PartialResultText.setText(String.valueOf(cResult));
            }
        });
    }

    public void UpdateTimeText(String cTime) {
        mianLayoutNavigationBarThree.post(new Runnable() {
            @Override
            public void run() {
                TimerText.setText(String.valueOf(cTime));
                // A non-empty "00:00" keeps the icon visible but black. Any other non-empty time
                // turns it red. An empty or null text hides the icon.
                if (cTime != null && !cTime.trim().equals("")) {
                    if (cTime.trim().equals("00:00")) {
                        RecordingIcon.setVisibility(View.VISIBLE);
                        UpdateRecordingIcon(false);
                    } else {
                        RecordingIcon.setVisibility(View.VISIBLE);
                        UpdateRecordingIcon(true);
                    }
                } else {
                    RecordingIcon.setVisibility(View.GONE);
                    UpdateRecordingIcon(false);
                }
            }
        });

    }

    public void UpdateRecordingIcon(boolean isRecording) {
        mianLayoutNavigationBarThree.post(new Runnable() {
            @Override
            public void run() {
                if (isRecording) {
                    RecordingIcon.setColorFilter(ContextCompat.getColor(context, R.color.red));
                } else {
                    RecordingIcon.setColorFilter(ContextCompat.getColor(context, R.color.black));
                }
            }
        });
    }

    private void StopTimeRecording() {
        if (activity.RecordingTimer != null) {
            activity.RecordingTimer.cancel();
        }
    }

    private void StartTimeRecording() {
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                StopTimeRecording();
                // The countdown is only a one-hour, one-second tick source. The displayed time
                // comes from the wall clock plus cOldRecordingTimerMillis, so it keeps counting up
                // across pauses.
                activity.RecordingTimer = new CountDownTimer(3600000L, 1000) {
                    // Captured when the timer object is built. Each restart measures only its own
                    // stretch and adds the total saved from earlier stretches.
                    long cStartTimeMillis = System.currentTimeMillis();

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // For example, a 40 000 ms earlier stretch plus 50 500 ms now gives 90 500
                        // ms, shown as "01:30".
                        long cRecordingTimer = System.currentTimeMillis() - cStartTimeMillis + cOldRecordingTimerMillis;
                        if (!activity.isForceStop && activity.isRecognizing) {
                            // On pause, the running total is saved into the static field before
                            // cancelling, so the next StartTimeRecording continues from it.
                            if (activity.isPauseRecognizing) {
                                cOldRecordingTimerMillis = cRecordingTimer;
                                cancel();
                            } else {
                                if (cRecordingTimer > 0) {
                                    int second = (int) (cRecordingTimer / 1000) % 60;
                                    int minine = (int) ((cRecordingTimer / (1000 * 60)) % 60);
                                    // Hours show only when non-zero. For example, 3 725 000 ms
                                    // gives hour 1, minute 2, second 5, shown as "01:02:05".
                                    int hour = (int) ((cRecordingTimer / (1000 * 60 * 60)) % 24);
                                    UpdateTimeText(
                                            (new StringBuilder().append(hour > 0 ? new DecimalFormat("00", new DecimalFormatSymbols(Locale.US)).format(hour) + ":" : "")
                                                    .append(new DecimalFormat("00", new DecimalFormatSymbols(Locale.US)).format(minine)).append(":")
                                                    .append(new DecimalFormat("00", new DecimalFormatSymbols(Locale.US)).format(second)).toString()
                                            ));
                                }
                            }
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        Log.e("@RecordingTimer", "----onFinish");
                    }
                };
                RecordingTimer.start();
            }
        });
    }

    @Override
    public void onMp3StartPlayer() {
        Log.e("#", "onMp3StartPlayer.....");
        if(activity.isForceStop) return;
        // Recognition is paused while the reciter audio plays. The matching resume happens in
        // onMp3EndPlayer or onMp3ErrorPlayer.
        if (!activity.isPauseRecognizing) {
            pauseService();
        }
        if (activity.wDialog != null) {
            activity.wDialog.hide();
        }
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
        // Playback flags and duration are cleared before the force-stop check, so the state resets
        // even when the session has stopped.
        activity.isMp3Plying = false;
        activity.isPrepareMp3Plying = false;
        activity.duration = 0;
        activity.activity.oldTime = System.currentTimeMillis();
        if(activity.isForceStop) return;
        // The reference time is taken when playback ends, so the time spent on audio does not
        // count toward recognition.
        activity.oldTime = System.currentTimeMillis();
        if(!activity.isForceStop) resumeService();
    }

    @Override
    public void onMp3ErrorPlayer(String error) {
        Log.e("#", "onMp3ErrorPlayer error: " + error);
        if (activity.wDialog != null) {
            activity.wDialog.hide();
        }
        activity.isMp3Plying = false;
        activity.isPrepareMp3Plying = false;
        activity.duration = 0;
        if(!activity.isForceStop) {
            // Waits 2000 ms after a playback error before recognition resumes.
            sleeping(2000);
            resumeService();
        }
    }

    private void shakeResultIndex() {
        Log.e("@", "--shakeResultIndex");
        if (activity.isForceStop) {
            return;
        }
        if (activity.isMp3Plying) {
            return;
        }
        new Thread() {
            public void run() {
                // This background thread gets its own Looper, so calls made on it that need one
                // can run here. Looper.loop() keeps the thread alive afterward.
                Looper.prepare();
                if (!activity.isPauseRecognizing) {
                    pauseService();
                }
                // Shows the text of the first unmatched token, looked up from the page images,
                // then resumes recognition.
                if (activity.firstErrorTokenResultBean != null && activity.firstErrorTokenResultBean.getToken() != null) {
                    showRedMsg(getOriginToken(activity.firstErrorTokenResultBean) + "");
                    Log.e("@Show First error", "Token: " + activity.firstErrorTokenResultBean.getToken());
                }
                if (activity.isKnocking)
                    new SoundUtil().knock(context);
                resumeService();
                Looper.loop();
            }
        }.start();

    }

    private void shakeResultLastItemIndex() {
        Log.e("@", "--shakeResultIndex");
        if (activity.isForceStop) {
            return;
        }
        if (activity.isMp3Plying) {
            return;
        }
        new Thread() {
            public void run() {
                Looper.prepare();
                if (!activity.isPauseRecognizing) {
                    pauseService();
                }
                // Shows the last correctly matched token instead of the first error.
                if (activity.latestCorrectTokenResultBean != null && activity.latestCorrectTokenResultBean.getToken() != null) {
                    showRedMsg(getOriginToken(activity.latestCorrectTokenResultBean) + "");
                    Log.e("@Show Last error", "Token: " + activity.latestCorrectTokenResultBean.getToken());
                }
                if (activity.isKnocking)
                    new SoundUtil().knock(context);
                resumeService();
                Looper.loop();
            }
        }.start();

    }

    /**
     * Matches a result token to its page image by surah, ayah and token index. Returns "" for null
     * or when no image matches.
     */
    private String getOriginToken(TokenResultBean tokenResultBean) {
        if (tokenResultBean == null) return "";
        if (activity.tokenImageViews != null) {
            for (TokenImageView tokenImageView : activity.tokenImageViews) {
                TokenBean tokenBean = tokenImageView.getTokenBean();
                if (tokenBean.getSurahIndex() == tokenResultBean.getSurahIndex() &&
                        tokenBean.getAyahIndex() == tokenResultBean.getAyahIndex() &&
                        tokenBean.getTokenIndex() == tokenResultBean.getTokenIndex()) {
                    return tokenBean.getContent();
                }
            }
        }
        return "";
    }

    private void applayPlayMp3() {
        Log.e("@try Sound", "1");
        if (!activity.isReciterVoice) return;
        if (activity.isForceStop) {
            return;
        }
        if (activity.isMp3Plying) {
            return;
        }
        // Playback runs only after applayInitMp3 has set isPrepareMp3Plying, so a player must have
        // been initialised first.
        if (!activity.isPrepareMp3Plying) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e("@try Sound", "2");
                // Waits until a player exists and onMp3Duration has reported a non-zero length,
                // which means the audio is loaded.
                while (activity.mPlayer == null) {
                    sleeping(350);
                }
                if (activity.mPlayer != null) {
                    Log.e("@try Sound", "3");
                    if (!activity.isPauseRecognizing) {
                        Log.e("@try Sound", "4");
                        pauseService();
                    }
                    while (activity.duration == 0) {
                        sleeping(350);
                    }
                    Log.e("@try Sound", "5");
                    new Thread() {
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

    private void applayInitMp3() {
        if (activity.isForceStop) {
            return;
        }
        if (activity.isMp3Plying) {
            return;
        }
        if (activity.isPrepareMp3Plying) {
            return;
        }
        // The first error token is marked with error count 1 before its audio is requested.
        this.activity.firstErrorTokenResultBean.setCountErr(1);
        // Set before initialisation so that repeated calls return early instead of initialising
        // twice.
        activity.isPrepareMp3Plying = true;
        int surah_num = firstErrorTokenResultBean.getSurahIndex();
        int verse_num = firstErrorTokenResultBean.getAyahIndex();
        int token_num = firstErrorTokenResultBean.getTokenIndex();
        if (activity.isReciterVoice) {
            if (activity.wDialog != null) {
                activity.wDialog.loading();
                if (!activity.isPauseRecognizing) {
                    pauseService();
                }
            }
            // Serialises player initialisation on this instance.
            synchronized (this) {
                activity.mPlayer.initPlayerTokens(context, surah_num, verse_num, token_num);
            }
        }
    }

    /**
     * Builds one result entry per space-separated word of the cleaned verses in the ayah range.
     * Index runs across the whole range, while TokenIndex restarts at 1 in each ayah. For example,
     * ayahs of 3 and 2 words give indexes 0–4 and token indexes 1,2,3,1,2.
     */
    private TokenResultDiffBean getVerses(int surah, int ayah_from, int ayah_to) {
        TokenResultDiffBean _TokenResultDiffBean = new TokenResultDiffBean();
        ArrayList<TokenResultBean> tokenResultBeans = new ArrayList<TokenResultBean>();
        int tokenIndex = 0;
        if (quranBeans != null && quranBeans.size() > 0) {
            for (QuranBean _QuranBean : quranBeans) {
                if (_QuranBean.getSurahIndex() == surah && (_QuranBean.getAyahIndex() >= ayah_from && _QuranBean.getAyahIndex() <= ayah_to)) {
                    String sentence = _QuranBean.getVerseRemoveDiacritics();
                    sentence = SearchText.cleanup(sentence, false);
                    String[] token = sentence.split(" ");
                    int _verseIndex = 0;
                    for (String tokenText : token) {
                        _verseIndex++;
                        TokenResultBean _TokenResultBean = new TokenResultBean();
                        _TokenResultBean.setIndex(tokenIndex);
                        _TokenResultBean.setSurahIndex(surah);
                        _TokenResultBean.setAyahIndex(_QuranBean.getAyahIndex());
                        _TokenResultBean.setTokenIndex(_verseIndex);
                        _TokenResultBean.setToken(tokenText);
                        _TokenResultBean.setSaying(false);
                        _TokenResultBean.setCountErr(0);
                        tokenIndex++;
                        tokenResultBeans.add(_TokenResultBean);
                    }
                }
            }
        }
        _TokenResultDiffBean.setTokenResultBeans(tokenResultBeans);
        // The progress pointer always starts at the first token.
        _TokenResultDiffBean.setLatestResultIndex(0);
        return _TokenResultDiffBean;
    }

    private void applayUIResultIndex() {
        // Any failure while repainting the tokens is only logged, so recognition keeps going.
        try {
            new PrepareMosami3Popup().correctUITokens(activity, context, verses, tokenImageViews);
        } catch (NullPointerException ex) {
            Log.e("@applayUIResultIndex()", "@NullPointerException");
        } catch (OutOfMemoryError ex) {
            Log.e("@applayUIResultIndex()", "@OutOfMemoryError");
        } catch (Exception ex) {
            Log.e("@applayUIResultIndex()", "@Exception");
        }
    }

    private void forceRedToken() {
        Log.e("DEEP", "--forceRedToken 0");
        try {
            if (activity.isForceStop) return;
            // Puts the repeat and failure counters at their limits: failures sit one below
            // shakeAllowCount, and the repeat count is 3.
            activity.countRepeatResult = 3;
            activity.countFailLatestResultIndex = shakeAllowCount - 1;
            if (activity.isForceStop) return;
            // Resetting oldTime to 0 makes the elapsed time since the last result appear very
            // large.
            activity.oldTime = 0;
            fixPartialResult_V1("\u00d8\u00a7");
        } catch (Exception ex) {
        }
    }

    /**
     * Reveals every unsaid token from the start of the range up to the tapped word as errors, then
     * moves progress past it.
     */
    private void forceRedToken(int surah, int ayah, int token) {
        Log.e("DEEP", "--forceRedToken 1");
        if (activity.isForceStop) return;
        if (activity.isPauseRecognizing) return;
        if (!activity.isPauseRecognizing) {
            pauseService();
        }
        if (activity.isForceStop) return;

        // Force Red Token
        try {
            for (TokenResultBean tokenResultBean : activity.verses.getTokenResultBeans()) {
                if (tokenResultBean.getSurahIndex() == surah) {
                    // Earlier ayahs are taken whole. In the tapped ayah, only tokens up to and
                    // including the tapped index are taken.
                    if (!tokenResultBean.isSaying() && ayah > tokenResultBean.getAyahIndex()) {
                        // Tokens with index 0 are marked but not counted toward latestResultIndex.
                        if (tokenResultBean.getTokenIndex() != 0) activity.latestResultIndex++;
                        // Error count 2 marks a token that was revealed by a tap rather than
                        // recited.
                        tokenResultBean.setCountErr(2);
                        tokenResultBean.setSaying(true);
                    } else if (!tokenResultBean.isSaying() && ayah == tokenResultBean.getAyahIndex() && token >= tokenResultBean.getTokenIndex()) {
                        if (tokenResultBean.getTokenIndex() != 0) activity.latestResultIndex++;
                        tokenResultBean.setCountErr(2);
                        tokenResultBean.setSaying(true);
                    } else if (tokenResultBean.getAyahIndex() > ayah) {
                        break;
                    }
                }
            }
        } catch (Exception ex) {
        }
        // Counters restart from the new position, and the temporary index is kept equal to it.
        activity.countFailLatestResultIndex = 0;
        activity.countRepeatResult = 0;
        int cIndex = activity.latestResultIndex;
        activity.tmpLatestResultIndex = cIndex;
        activity.isSensor = false;
        activity.verses.setLatestResultIndex(cIndex);

        updatefirstErrorTokenResultBean(); // update red first token
        updateLatestCorrectTokenResultBean(); // update last correct token
        applayUIResultIndex();


        // If the last token of the range is now revealed, the page is complete. It flips to the
        // next page or stops, depending on isAutoPageFlip.
        if (activity.verses.getTokenResultBeans().get(activity.verses.getTokenResultBeans().size() - 1).isSaying()) {//Check is Last shown ?
            if (activity.isAutoPageFlip) startRecognizerNextPage();
            else {
                forceStop();
            }
        } else {
            // The flag is set before resumeService, matching the paused state that pauseService
            // left.
            activity.isPauseRecognizing = true;
            resumeService();
        }
    }

    private void generateForceRedToken() {
        Log.e("@cToken", "generateForceRedToken :: " + " " + cSurahIndex + " " + "," + " " + cAyahFromIndex + " " + "," + " " + cAyahToIndex);
        for (TokenImageView tokenImageView : activity.tokenImageViews) {
            TokenBean tokenBean = tokenImageView.getTokenBean();
            ImageView img = tokenImageView.getImageView();
            // Tap handlers are attached only to images inside the current surah and ayah range.
            if (tokenBean.getSurahIndex() == cSurahIndex && (tokenBean.getAyahIndex() >= cAyahFromIndex && tokenBean.getAyahIndex() <= cAyahToIndex)) {
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImageView c_img = (ImageView) v;
                        // Only a hidden token, with alpha 0, reacts to a tap. Tokens already shown
                        // ignore it.
                        if (c_img.getAlpha() != 0) // check Is not show?
                            return;
                        if (activity.isForceStop) return;
                        forceRedToken(tokenBean.getSurahIndex(), tokenBean.getAyahIndex(), tokenBean.getTokenIndex());
                    }//End onClick
                });
            }
        }// End loop
    }


}
