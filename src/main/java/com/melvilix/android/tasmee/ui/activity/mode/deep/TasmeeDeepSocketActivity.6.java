package com.melvilix.android.tasmee.ui.activity.mode.deep;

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
import com.android.eqra.fobeid.recognition.deep.socket.Recognizer;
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

public class TasmeeDeepSocketActivity extends AppCompatActivity implements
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

    // define activity
    private static Context context;
    private TasmeeDeepSocketActivity activity;
    private static long cOldRecordingTimerMillis;
    private CountDownTimer RecordingTimer;


    // Text
    private TextView PartialResultText;
    private ImageView RecordingIcon;
    private TextView TimerText;
    private AppCompatImageView resumeBtn;

    // others
    private int duration;
    private int shakeAllowCount = 1;
    private int countFailLatestResultIndex;
    private int countRepeatResult;
    private TokenResultBean firstErrorTokenResultBean;
    private TokenResultBean latestCorrectTokenResultBean;
    private boolean isAutoPageFlip;
    private boolean isForceStop;
    private boolean isKnocking;
    private boolean isMp3Plying;
    private boolean isPauseRecognizing;
    private boolean isPrepareMp3Plying;
    private boolean isReciterVoice;
    private boolean isRecognizing;
    private boolean isSensor;
    private int latestResultIndex;
    private int tmpLatestResultIndex;
    private MP3Player mPlayer;
    private long oldTime;
    private ArrayList<QuranBean> quranBeans;
    private ArrayList<TokenImageView> tokenImageViews;
    private TokenResultDiffBean verses;
    private WaitingDialog wDialog;

    private RelativeLayout mianLayoutNavigationBarThree;
    private RelativeLayout mainLayoutQuranPage;


    // current
    private int cSurahIndex;
    private int cAyahFromIndex;
    private int cAyahToIndex;


    /**
     * The tag records which icon is shown, so other code can read the button state from the view
     * rather than from the image.
     */
    public void resumeBtnSetIcon(Boolean isResume) {

        this.mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                if (isResume) {
                    TasmeeDeepSocketActivity.this.resumeBtn.setImageResource(R.mipmap.ic_pause);
                    resumeBtn.setTag(R.mipmap.ic_pause);
                } else {
                    TasmeeDeepSocketActivity.this.resumeBtn.setImageResource(R.mipmap.ic_resume);
                    resumeBtn.setTag(R.mipmap.ic_resume);
                }
            }
        });
    }

    /**
     * update PartialResultText
     */
    public void UpdatePartialResultText(final String cResult) {
        // Text updates are posted to the layout because callers may run on background threads, and
        // views may only be changed on the UI thread.
        this.mianLayoutNavigationBarThree.post(new Runnable() {
            @Override
            public void run() {
                PartialResultText.setText(String.valueOf(cResult));
            }
        });
    }

    /**
     * update TimerText
     */
    public void UpdateTimeText(final String cTime) {
        this.mianLayoutNavigationBarThree.post(new Runnable() {
            @Override
            public void run() {
                TimerText.setText(String.valueOf(cTime));
                // An empty or null time hides the icon; "00:00" shows it in black; any other time
                // shows it in red to signal that recording is running.
                if (cTime == null || cTime.trim().equals("")) {
                    RecordingIcon.setVisibility(View.GONE);
                    UpdateRecordingIcon(false);
                } else if (cTime.trim().equals("00:00")) {
                    RecordingIcon.setVisibility(View.VISIBLE);
                    UpdateRecordingIcon(false);
                } else {
                    RecordingIcon.setVisibility(View.VISIBLE);
                    UpdateRecordingIcon(true);
                }
            }
        });
    }

    public void UpdateRecordingIcon(final boolean isStartRecording) {
        this.mianLayoutNavigationBarThree.post(new Runnable() {
            @Override
            public void run() {
                if (isStartRecording) {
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
        this.mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                // Any running timer is cancelled first, so two timers never update the same text
                // at once.
                StopTimeRecording();

                // The timer is a one-hour countdown ticking each second, but the shown time is
                // computed from wall-clock elapsed time plus cOldRecordingTimerMillis, so the
                // countdown value itself is never used for display.
                activity.RecordingTimer = new CountDownTimer(60 * 60 * 1000, 1 * 1000) {
                    final long cStartTimeMillis = System.currentTimeMillis();

                    @Override
                    public void onTick(long millisUntilFinished) {
                        long old = cStartTimeMillis;
                        long now = System.currentTimeMillis();
                        // Adding cOldRecordingTimerMillis carries time over from an earlier run
                        // that was paused, so a resumed session continues counting instead of
                        // restarting at zero. Example: 30000 ms saved plus 5000 ms elapsed gives
                        // 35000 ms, shown as "00:35".
                        long passedMills = (now - old) + cOldRecordingTimerMillis;

                        if (!activity.isForceStop && activity.isRecognizing) {
                            // On pause, the total so far is saved into the static field and the
                            // timer stops itself; the next StartTimeRecording picks up from that
                            // total.
                            if (activity.isPauseRecognizing) {
                                cOldRecordingTimerMillis = passedMills;
                                cancel();
                                return;
                            }

                            // Hours appear only when at least one hour has passed, so 3725000 ms
                            // shows "01:02:05" and 125000 ms shows "02:05". Locale.US keeps the
                            // digits Western whatever the device locale.
                            if (passedMills > 0) {
                                long seconds = (passedMills / 1000) % 60;
                                long minutes = (passedMills / (1000 * 60) % 60);
                                long hours = (passedMills / (1000 * 60 * 60) % 24);
                                String passedTime = new StringBuilder()
                                        .append((hours > 0) ? new DecimalFormat("00", new DecimalFormatSymbols(Locale.US)).format(hours) + ":" : "")
                                        .append(new DecimalFormat("00", new DecimalFormatSymbols(Locale.US)).format(minutes))
                                        .append(":")
                                        .append(new DecimalFormat("00", new DecimalFormatSymbols(Locale.US)).format(seconds))
                                        .toString();
                                UpdateTimeText(String.valueOf(passedTime));
                            }
                        } else {
                            // Any force stop, or recognition no longer running, ends the timer
                            // without saving the elapsed time.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        Log.e("@RecordingTimer", "----onFinish");
                    }
                };

                activity.RecordingTimer.start();
            }
        });
    }


    /**
     * mp3 callback function override
     */
    @Override
    public void onMp3StartPlayer() {
        Log.e("#", "onMp3StartPlayer.....");

        // IS Force STOP
        if (activity.isForceStop) {
            return;
        }

        // Recognition is paused while the reciter audio plays; the check avoids pausing a service
        // that is already paused.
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
        activity.isMp3Plying = false;
        activity.isPrepareMp3Plying = false;
        activity.duration = 0;
        // oldTime is stamped before the force-stop check, so it is updated even when recognition
        // will not resume.
        activity.activity.oldTime = System.currentTimeMillis();

        if (activity.isForceStop) {
            return;
        }


        activity.oldTime = System.currentTimeMillis();

        // Recognition resumes only after the reciter audio ends, so the microphone does not pick
        // up the playback.
        if (!activity.isForceStop) {
            resumeService();
        }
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

        // After a playback error the method waits two seconds before resuming recognition.
        if (!activity.isForceStop) {
            sleeping(2000);
            resumeService();
        }
    }


    /**
     * Applay UI
     */
    private void shakeResultIndex() {

        Log.e("@", "--shakeResultIndex");

        if (activity.isForceStop || activity.isMp3Plying) {
            return;
        }

        new Thread() {
            @Override
            public void run() {
                // Each shake runs on its own thread with a Looper, so the message, knock sound and
                // pause/resume of the service happen off the UI thread. Looper.loop() keeps that
                // thread alive afterwards.
                Looper.prepare();

                if (!activity.isPauseRecognizing) {
                    TasmeeDeepSocketActivity.this.pauseService();
                }

                // The first wrong token is shown in red text, looked up by its surah, ayah and
                // token indexes in the page images.
                if (activity.firstErrorTokenResultBean != null && activity.firstErrorTokenResultBean.getToken() != null) {
                    showRedMsg("" + getOriginToken(activity.firstErrorTokenResultBean));
                    Log.e("@Show First error", "Token: " + activity.firstErrorTokenResultBean.getToken());
                }

                if (activity.isKnocking) {
                    new SoundUtil().knock(context); // KNOCK KNOCK SOUND
                }

                resumeService();

                Looper.loop();
            }
        }.start();
    }

    /**
     * Applay UI
     */
    private void shakeResultLastItemIndex() {

        Log.e("@", "--shakeResultIndex");

        if (activity.isForceStop || activity.isMp3Plying) {
            return;
        }

        new Thread() {
            @Override
            public void run() {
                Looper.prepare();

                if (!activity.isPauseRecognizing) {
                    TasmeeDeepSocketActivity.this.pauseService();
                }

                // This variant shows the latest correct token instead of the first error.
                if (activity.latestCorrectTokenResultBean != null && activity.latestCorrectTokenResultBean.getToken() != null) {
                    showRedMsg("" + getOriginToken(activity.latestCorrectTokenResultBean));
                    Log.e("@Show Last error", "Token: " + activity.latestCorrectTokenResultBean.getToken());
                }

                if (activity.isKnocking) {
                    new SoundUtil().knock(context); // KNOCK KNOCK SOUND
                }

                resumeService();

                Looper.loop();
            }
        }.start();
    }


    /**
     * Returns the token text as drawn on the page, matched by surah, ayah and token index; returns
     * an empty string for a null bean or when no image matches.
     */
    private String getOriginToken(TokenResultBean bean) {

        if (bean == null) {
            return "";
        }

        if (activity.tokenImageViews != null) {
            for (TokenImageView tokenImageView : activity.tokenImageViews) {

                TokenBean tokenBean = tokenImageView.getTokenBean();

                if (tokenBean.getSurahIndex() == bean.getSurahIndex()
                        && tokenBean.getAyahIndex() == bean.getAyahIndex()
                        && tokenBean.getTokenIndex() == bean.getTokenIndex()
                ) {
                    return tokenBean.getContent();
                }
            }
        }

        return "";

    }

    /**
     * Applay Play Reciter Voice
     */
    private void applayPlayMp3() {

        Log.e("@try Sound", "1");

        // Playback needs reciter voice on, no force stop, nothing already playing, and a prior
        // call to applayInitMp3 that set isPrepareMp3Plying.
        if (!activity.isReciterVoice) {
            return;
        }

        if (activity.isForceStop || activity.isMp3Plying || !activity.isPrepareMp3Plying) {
            return;

        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e("@try Sound", "2");

                // Waits until the player exists and until onMp3Duration reports a non-zero length,
                // which marks the audio as loaded.
                while (activity.mPlayer == null) {
                    sleeping(350);
                }
                if (activity.mPlayer == null) {
                    return;
                }

                Log.e("@try Sound", "3");

                if (!activity.isPauseRecognizing) {
                    Log.e("@try Sound", "4");
                    pauseService();
                }

                while (activity.duration == 0) {
                    sleeping(350);
                }


                Log.e("@try Sound", "5");
                // play() runs on a separate Looper thread, so the player's callbacks do not depend
                // on the UI thread.
                new Thread() {
                    @Override
                    public void run() {
                        Looper.prepare();
                        activity.mPlayer.play();
                        Looper.loop();
                    }
                }.start();

            }

        });


    }

    /**
     * Applay Init MP3
     */
    private void applayInitMp3() {

        // Only one preparation may be in progress; isPrepareMp3Plying is cleared again in
        // onMp3EndPlayer and onMp3ErrorPlayer.
        if (activity.isForceStop || activity.isMp3Plying || activity.isPrepareMp3Plying) {
            return;
        }

        // The first error bean must be set before this call; its error count is set to 1 before
        // the reciter audio for that token is loaded.
        activity.firstErrorTokenResultBean.setCountErr(1);

        activity.isPrepareMp3Plying = true;

        int SurahIndex = firstErrorTokenResultBean.getSurahIndex();
        int AyahIndex = firstErrorTokenResultBean.getAyahIndex();
        int TokenIndex = firstErrorTokenResultBean.getTokenIndex();


        if (activity.isReciterVoice) {
            if (activity.wDialog != null) {
                activity.wDialog.loading();

                if (!activity.isPauseRecognizing) {
                    pauseService();
                }
            }

            synchronized (this) {
                activity.mPlayer.initPlayerTokens(TasmeeDeepSocketActivity.context, SurahIndex, AyahIndex, TokenIndex);
            }
        }
    }


    /**
     * Builds the expected token list for ayahs aFrom to aTo, inclusive, of one surah. Index counts
     * across all selected ayahs from 0, while tokenIndex restarts at 1 in each ayah. Example: two
     * ayahs of three words give indexes 0 to 5 and tokenIndex 1 to 3 twice. No match gives an
     * empty list.
     */
    private TokenResultDiffBean getVerses(int sIndex, int aFrom, int aTo) {

        TokenResultDiffBean result = new TokenResultDiffBean();
        ArrayList<TokenResultBean> tokenResultBeans = new ArrayList<TokenResultBean>();

        int indexVerseCount = 0;
        if (quranBeans != null && quranBeans.size() > 0) {
            for (QuranBean quranBean : quranBeans) {
                if (quranBean.getSurahIndex() == sIndex &&
                        quranBean.getAyahIndex() >= aFrom && quranBean.getAyahIndex() <= aTo) {

                    String vText = quranBean.getVerseRemoveDiacritics();
                    // Diacritics are removed and the text is cleaned up so the tokens can be
                    // matched against recognized speech.
                    vText = SearchText.cleanup(vText, false);

                    int indexTokenCount = 0;
                    for (String vToken : vText.split(" ")) {
                        indexTokenCount++;
                        TokenResultBean tokenResultBean = new TokenResultBean();
                        tokenResultBean.setIndex(indexVerseCount);
                        tokenResultBean.setSurahIndex(sIndex);
                        tokenResultBean.setAyahIndex(quranBean.getAyahIndex());
                        tokenResultBean.setTokenIndex(indexTokenCount);
                        tokenResultBean.setToken(vToken);
                        tokenResultBean.setSaying(false);
                        tokenResultBean.setCountErr(0);

                        indexVerseCount++;
                        tokenResultBeans.add(tokenResultBean);
                    }
                }
            }
        }

        result.setTokenResultBeans(tokenResultBeans);
        result.setLatestResultIndex(0);
        return result;
    }

    /**
     * A failure while updating the token images is logged and does not interrupt recognition.
     */
    private void applayUIResultIndex() {
        try {
            (new PrepareMosami3Popup()).correctUITokensInfo(activity, context, verses, tokenImageViews);
        } catch (NullPointerException e) {
            Log.e("@applayUIResultIndex()", "@NullPointerException");
        } catch (OutOfMemoryError e) {
            Log.e("@applayUIResultIndex()", "@OutOfMemoryError");

        } catch (Exception e) {
            Log.e("@applayUIResultIndex()", "@Exception");
        }
    }

    private void forceRedToken() {
        Log.e("DEEP", "--forceRedToken 0");

        try {

            if (activity.isForceStop) {
                return;
            }

            // These counters are set so that the next fixPartialResult_Socket call, with no new
            // result, treats the current token as failed.
            activity.countRepeatResult = 3;
            activity.countFailLatestResultIndex = shakeAllowCount - 1;


            if (activity.isForceStop) {
                return;
            }


            // oldTime is reset to 0 before the call.
            activity.oldTime = 0;
            fixPartialResult_Socket(null, null, null, null);
        } catch (Exception e) {

        }
    }

    /**
     * RED SPEC TOKEN
     */
    private void forceRedToken(int surahIndex, int ayahIndex, int tokenIndex) {
        Log.e("DEEP", "--forceRedToken 1");

        // A tap is ignored while stopped or paused; otherwise recognition is paused while the
        // tokens are marked.
        if (activity.isForceStop || activity.isPauseRecognizing) {
            return;
        }
        if (!activity.isPauseRecognizing) {
            pauseService();
        }

        if (activity.isForceStop) {
            return;
        }

        try{
            // mark every unsaid token up to the tapped one as red
            for (TokenResultBean tokenResultBean : activity.verses.getTokenResultBeans()) {
                if (tokenResultBean.getSurahIndex() == surahIndex) {
                    if (!tokenResultBean.isSaying() && ayahIndex > tokenResultBean.getAyahIndex()) {
                        if (tokenResultBean.getTokenIndex() != 0) {
                            activity.latestResultIndex++;
                        }
                    } else if (!tokenResultBean.isSaying() && ayahIndex == tokenResultBean.getAyahIndex() && tokenIndex >= tokenResultBean.getTokenIndex()) {
                        if (tokenResultBean.getTokenIndex() != 0) {
                            activity.latestResultIndex++;
                        }
                    } else if (tokenResultBean.getAyahIndex() > ayahIndex) {
                        break;
                    } else {
                        continue;
                    }

                    tokenResultBean.setCountErr(2);
                    tokenResultBean.setSaying(true);

                }
            }
        }catch (Exception e){

        };

        // Failure and repeat counters restart from the new position, and the temporary index
        // follows the latest index.
        activity.countFailLatestResultIndex = 0;
        activity.countRepeatResult = 0;
        activity.tmpLatestResultIndex = activity.latestResultIndex;
        activity.isSensor = false;

        activity.verses.setLatestResultIndex(activity.latestResultIndex);

        updatefirstErrorTokenResultBean();
        updateLatestCorrectTokenResultBean();
        applayUIResultIndex();

        // START APPLAY PAGE
        if (activity.verses.getTokenResultBeans().get(activity.verses.getTokenResultBeans().size() - 1).isSaying()) {

            if (activity.isAutoPageFlip) {
                startRecognizerNextPage();
            } else {
                forceStop();
            }

        } else {

            // The flag is set to true before resumeService().
            activity.isPauseRecognizing = true;
            resumeService();
        }

    }

    /**
     * RED SPEC TOKEN
     */
    private void generateForceRedToken() {

        Log.e("@cToken", "generateForceRedToken :: " + " " + cSurahIndex + " , " + cAyahFromIndex + " , " + cAyahToIndex);

        for (TokenImageView tokenImageView : activity.tokenImageViews) {
            final TokenBean tokenBean = tokenImageView.getTokenBean();
            final ImageView imageView = tokenImageView.getImageView();

            // Tap handlers are attached only to tokens in the current surah and ayah range.
            if ((tokenBean.getSurahIndex() == cSurahIndex)
                    && (tokenBean.getAyahIndex() >= cAyahFromIndex && tokenBean.getAyahIndex() <= cAyahToIndex)
            ) {
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Only a token image with alpha 0 reacts to a tap; any other alpha means
                        // it is already marked.
                        if (imageView.getAlpha() != 0) {
                            return;
                        }

                        if (activity.isForceStop) {
                            return;
                        }

                        int surahIndex = tokenBean.getSurahIndex();
                        int ayahIndex = tokenBean.getAyahIndex();
                        int tokenIndex = tokenBean.getTokenIndex();
                        forceRedToken(surahIndex, ayahIndex, tokenIndex);
                    }
                });
            }
        }
    }

}
