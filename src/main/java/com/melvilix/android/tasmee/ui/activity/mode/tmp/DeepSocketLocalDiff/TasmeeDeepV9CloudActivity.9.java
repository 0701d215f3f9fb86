package com.melvilix.android.tasmee.ui.activity.mode.tmp.DeepSocketLocalDiff;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import com.android.eqra.fobeid.io.FileIO;
import com.android.eqra.fobeid.io.tmp.SharedPreferencesIO;
import com.android.eqra.fobeid.recognition.audio.MP3Player;
import com.android.eqra.fobeid.recognition.deep.util.SQLiteDictionary;
import com.android.eqra.fobeid.recognition.deep.util.ServerInfoResponse;
import com.android.eqra.fobeid.recognition.deep.util.ServerInfoWebService;
import com.android.eqra.fobeid.ui.alert.PostAskAlert;
import com.android.eqra.fobeid.ui.alert.RegisterAskAlert;
import com.android.eqra.fobeid.ui.alert.ShareAskAlert;
import com.android.eqra.fobeid.ui.alert.UpgradeAskAlert;
import com.android.eqra.fobeid.ui.alert.WaitingDialog;
import com.android.eqra.fobeid.ui.fragment.IndexFragment;
import com.android.eqra.fobeid.ui.touch.TouchScreenFilter;
import com.android.eqra.fobeid.ui.touch.TouchTokenFilter;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.io.ByteArrayOutputStream;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class TasmeeDeepV9CloudActivity extends AppCompatActivity implements IndexFragment.OnStopTrackingNavigatePage, TouchScreenFilter.TouchScreenFilterListener, TouchTokenFilter.OnStopTrackingVersesTouch, MP3Player.MP3PlayerListener
        , SensorEventListener
        , RegisterAskAlert.RegisterAskAlertListener
        , UpgradeAskAlert.UpgradeAskAlertListener
        , ShareAskAlert.ShareAskAlertListener
        , PostAskAlert.PostAskAlertListener {

    private TasmeeDeepV9CloudActivity activity;
    private AppCompatImageView playBtn;
    private boolean isAutoConnect;
    private boolean isRecognizing;
    private boolean isInitialRecognizer;
    private boolean isPauseRecognizing;
    private boolean isMp3Plying;
    private boolean isPrepareMp3Plying;
    private boolean isForceStop;
    private boolean isSensor;
    private boolean timeOutNotRespondingRunning;

    private WaitingDialog wDialog;

    private static Context context;
    private static long cOldRecordingTimerMillis;
    private long oldTime;
    private String totalFinalResult;
    private int totalFinalResultCount;
    private int countFailLatestResultIndex;
    private TouchTokenFilter touchTokenFilter;

    private Handler M_handler;
    private Runnable M_runnable;
    private Thread M_thread;

    private Thread cThread;

    private int pocketErrorCount;

    private CountDownTimer timeOutNotResponding;

    private Socket socket;
    private boolean isSearchingPort;
    private int CountErrorSearchingPort;

    private ServerInfoResponse cServerInfo;
    private AtomicBoolean isRecording = new AtomicBoolean(false);

    private long tmpTimeToSkipResult;

    private RelativeLayout mainLayoutQuranPage;

    long deepTimeMillis = 0L;



    private void PauseRecognizer() {
        Log.e("@", "onPauseRecognizer..: " + countFailLatestResultIndex);
        if (activity.wDialog != null)
            activity.wDialog.hide();

        EndOfSpeech();

        lightBulbBtnVisibility(false);

        if (activity.isForceStop)
            return;

        activity.isPauseRecognizing = true;

        activity.oldTime = System.currentTimeMillis();

        UpdateRecordingIcon(false);

    }

    private void ResumeRecognizer() {
        Log.e("@", "onResumeRecognizer..: ");

        activity.tmpTimeToSkipResult = System.currentTimeMillis();

        BeginningOfSpeech();

        lightBulbBtnVisibility(true);

        activity.isSensor=false;

        if (activity.isForceStop)
            return;

        activity.isRecognizing = true;
        activity.isPauseRecognizing = false;
        activity.oldTime = System.currentTimeMillis();

        UpdateRecordingIcon(true);
        StartTimeRecording();

        if (!isRecording.get()) startListening();
    }

    private void StopRecognizer() {
        Log.e("@onStopRecognizer", "---");

        if (activity.wDialog != null)
            activity.wDialog.hide();


        stopListening();

        EndOfSpeech();

        showBarDownOne();

        lightBulbBtnVisibility(false);

        activity.isRecognizing = false;
        activity.isPrepareMp3Plying = false;
        activity.isMp3Plying = false;
        activity.isPauseRecognizing = false;
        activity.isAutoConnect=false;

        cOldRecordingTimerMillis = 0;

        touchTokenFilter.setTracking(true);
    }

    private void ErrorRecognizer(String msg) {

        Log.e("@onErrorRecognizer", "---" + msg);
        EndOfSpeech();

        showBarDownOne();

        lightBulbBtnVisibility(false);

        touchTokenFilter.setTracking(true);

        if (!isInitialRecognizer)
            return;

        activity.isInitialRecognizer = false;
        activity.isRecognizing = false;
        activity.isPrepareMp3Plying = false;
        activity.isMp3Plying = false;
        activity.isPauseRecognizing = false;

        forceStop();

        showMsg(msg, true);
    }

    private void TimeoutRecognizer() {
        Log.e("@onTimeoutRecognizer", "---");

        EndOfSpeech();

        playBtn.setEnabled(true);

        touchTokenFilter.setTracking(true);

        if (!isRecognizing)
            return;

        activity.isRecognizing = false;
        activity.isPrepareMp3Plying = false;
        activity.isMp3Plying = false;
        activity.isPauseRecognizing = false;

        forceStop();

        showMsg("TIME OUT", true);
    }

    private void PartialRecognizer_V1(String msg) {
        Log.e("@PartialRecognizer_V1", "--------------------" + msg);

        if (msg == null || msg.trim().equals("")) {
            pocketErrorCount++;

            if (pocketErrorCount > 3) {
                if (isRunningService()) {
                    pocketErrorCount = 0;

                    activity.isForceStop = false;

                    forceStop();
                    startDownloadHMM();
                }

            }
        } else {
            pocketErrorCount = 0;
        }

        if (activity.isPauseRecognizing || activity.isForceStop)
            return;

        activity.totalFinalResultCount++;
        if (activity.totalFinalResultCount > 10) {
            activity.totalFinalResult = "";
        }
        activity.totalFinalResult = activity.totalFinalResult + msg + "\n";


        fixPartialResult_V1(msg);
    }

    private void PartialRecognizer_V2(List<Set<String>> cTokens) {
        Log.e("@PartialRecognizer_V2", "--------------------");

        if (cTokens == null || cTokens.isEmpty()) {
            pocketErrorCount++;

            if (pocketErrorCount > 3) {
                if (isRunningService()) {
                    pocketErrorCount = 0;

                    activity.isForceStop = false;

                    forceStop();
                    startDownloadHMM();
                }

            }
        } else {
            pocketErrorCount = 0;
        }

        if (activity.isPauseRecognizing || activity.isForceStop)
            return;

        activity.totalFinalResultCount++;
        if (activity.totalFinalResultCount > 10) {
            activity.totalFinalResult = "";
        }

        fixPartialResult_V2(cTokens);
    }

    private void FinalRecognizer(String msg) {
        Log.e("@onFinalResult", "---" + msg);

        EndOfSpeech();

        touchTokenFilter.setTracking(true);

        showBarDownOne();
    }

    private void saveAudio(final ByteArrayOutputStream finalByteOStream, final String randomId) {

        Thread cThread = new Thread(new Runnable() {
            @Override
            public void run() {

                Looper.prepare();

                new FileIO().saveAudioToWav(context, finalByteOStream, randomId);
                new FileIO().saveAudioToFlac(context, finalByteOStream, randomId);

            }
        });

        cThread.start();

    }


    private void timeOutNotRespondingKill() {
        if (activity.timeOutNotResponding != null)
            activity.timeOutNotResponding.cancel();

        activity.timeOutNotRespondingRunning = false;
    }

    private void timeOutNotRespondingFinish() {
        if (activity.timeOutNotResponding != null)
            activity.timeOutNotResponding.onFinish();

        activity.timeOutNotRespondingRunning = false;
    }

    private void timeOutNotRespondingStart() {
        mainLayoutQuranPage.post(new Runnable() {
            @Override
            public void run() {
                timeOutNotRespondingKill();

                activity.timeOutNotRespondingRunning = true;

                activity.isSensor=false;

                activity.timeOutNotResponding = new CountDownTimer(25000, 1000) {
                    int count = 0;
                    public void onTick(long millisUntilFinished) {
                        activity.timeOutNotRespondingRunning = true;

                        count++;

                        if (activity.isForceStop)
                        {
                            EndOfSpeech();

                        } else if (!activity.isRecognizing) {
                            EndOfSpeech();

                        } else if (activity.isPauseRecognizing) {
                            EndOfSpeech();

                        }

                    }

                    public void onFinish() {
                        activity.timeOutNotRespondingRunning = false;

                        Log.e("@timeOutNotResponding", "----onFinish");
                        forceRedToken();
                    }
                };
                timeOutNotResponding.start();
            }
        });
    }

    public void sleeping(long sTime) {
        try {
            Thread.sleep(sTime);
        } catch (Exception ignored) {
        }
    }


    @Override
    public void onMp3CurrentPosition(int position) {

    }

    private void UpdateServerInfo() {
        killSocket();

        Log.e("####IO", "--UpdateServerInfo" + " :: " + CountErrorSearchingPort);

        CountErrorSearchingPort++;

        isSearchingPort = true;

        String cIMEI = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);

        String cLocale = new SharedPreferencesIO(context).getLatestLocale();

        String cCountryCode = "";
        try {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            cCountryCode = tm.getNetworkCountryIso().toUpperCase();
        } catch (Exception ignored) {
        }

        String cNetworkType = "O";

        ServerInfoWebService serverInfoWebService = new ServerInfoWebService();
        cServerInfo = serverInfoWebService.getAvailableServerInfo(cIMEI, "Tasmee", cLocale, cNetworkType, cCountryCode);

        if (cServerInfo == null || cServerInfo.getIp() == null || cServerInfo.getPort() == 0) {

            if (CountErrorSearchingPort < 3) {
                UpdateServerInfo();
            } else {
                if (!isPauseRecognizing)
                    stopListening();
            }
            return;
        }

        isSearchingPort = false;

        Log.e("####IO", "cServerInfo :: " + cServerInfo.toString());

        try {
            socket = IO.socket("http://" + cServerInfo.getIp() + ":" + cServerInfo.getPort() + "/");
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        if (cServerInfo.getIp() == null || cServerInfo.getPort() == 0) {

            UpdateServerInfo();

        }

        Log.e("####IO", "onCreate");

        socket
                .on("connect", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        Log.e("####IO", "Client connected");

                        // resume recognition that was paused by a lost connection
                        if (isPauseRecognizing && isAutoConnect) {
                            Log.e("####IO", "Call resumeService");
                            resumeService();
                        }
                        isAutoConnect = false;
                    }
                })
                .on("disconnect", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        Log.e("####IO", "Client Disconnected");

                        if (socket != null) {
                            socket.off("connect");
                        }


                        stopListening();
                        if (isRecognizing && !isPauseRecognizing) {
                            Log.e("####IO", "Call pauseService");
                            isAutoConnect = true;
                            pauseService();
                        }


                        // look up a server again and reconnect
                        UpdateServerInfo();

                    }
                })
                .on("error", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        Log.e("####IO", "Client On ERROR");

                        if (args == null)
                            return;

                        int i = 0;
                        for (Object object : args) {
                            Log.e("####IO", "Client On ERROR :: " + i + " , " + object);
                            i++;
                        }
                    }
                })
                .on("message", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        Log.e("####IO", "Client On MSG");

                    }
                })
                .on("stream-data", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        Log.e("####IO", "Client On stream-data");

                    }
                })
                .on("stream-end", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        Log.e("####IO", "Client On stream-end");

                    }
                })
                .on("stream-reset", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        Log.e("####IO", "Client On stream-reset");

                    }
                })
                .on("recognize", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        Log.e("####IO", "Client On recognize");

                        deepTimeMillis=System.currentTimeMillis();

                        if (args == null)
                            return;

                        int i = 0;
                        for (Object object : args) {
                            Log.e("####IO", "Client On Result " + i + " , " + args[0].toString());
                            i++;


                            final JSONObject cObject = (JSONObject) args[0];
                            if (cObject == null)
                                return;

                            Log.e("####IO", "Handling friendcall");

                            try {
                                if (!cObject.isNull("text")) {
                                    String cPartialResult = cObject.getString("text");

                                    Log.e("NNNNN", " cPartialResult : " + cPartialResult);
                                    if (cPartialResult != null && !TextUtils.isEmpty(cPartialResult)) {
                                        findPronounce(cPartialResult);
                                    }

                                }
                            } catch (JSONException e) {
                                Log.e("IO.ERROR", e.getMessage() + "  , " + e.toString());
                            }


                        }

                    }
                })
        ;


        if (socket != null && !socket.connected()) {
            socket.connect();
        }


        isSearchingPort = false;
    }

    private void killSocket() {
        Log.e("####IO", "--killSocket");
        try {
            if (socket != null) {
                socket.off("connect");
                socket.off("disconnect");
                socket.off("error");
                socket.off("message");

                socket.off("stream-data");
                socket.off("stream-end");
                socket.off("stream-reset");
                socket.off("recognize");

                socket.disconnect();
                socket.close();
            }
        } catch (Exception ignored) {
        }
    }

    private void transcribe() {
        Log.e("####IO", "--transcribe");

        try {
            int sampleRate = 16000;
            int channels = AudioFormat.CHANNEL_IN_MONO; //mono
            int audioFormat = AudioFormat.ENCODING_PCM_16BIT; //linear pcm
            int buffSize = AudioRecord.getMinBufferSize(sampleRate, channels, audioFormat);

            byte[] bytes = new byte[buffSize]; //variable to store the buffer
            int read = 0; //variable to store the read data
            AudioRecord mic = new AudioRecord(
                    MediaRecorder.AudioSource.MIC, //recording from a Microphone
                    sampleRate, //sample rate
                    channels, //channel
                    audioFormat, //encoding
                    buffSize //size of the recording
            );


            mic.startRecording();

            // stream microphone audio to the server while recording
            while (isRecording.get()) {
                read = mic.read(bytes, 0, bytes.length);

                if (AudioRecord.ERROR_INVALID_OPERATION != read) {
                    if (socket != null && socket.connected() && !isPauseRecognizing) {
                        socket.emit("stream-data", bytes, 0, read);
                    }

                }
            }

            if (socket != null && socket.connected()) {
                socket.emit("stream-reset");
            }
            Log.e("@", "-- finishStream" + " :: ");

            mic.stop();
            mic.release();

        } catch (Exception unused) {
        }
    }

    private void startListening() {
        Log.e("####IO", "--startListening");

        if (isRecording.compareAndSet(false, true)) {
            cThread = new Thread(() -> TasmeeDeepV9CloudActivity.this.transcribe(), "Transcription Thread");

            if (cThread != null) cThread.start();
        }
    }

    private void stopListening() {
        Log.e("####IO", "--stopListening");
        isRecording.set(false);
    }

    private void findPronounce(final String cPartialResult) {

        if (M_thread != null)
            M_thread.interrupt();

        if (M_handler != null && M_runnable != null)
            M_handler.removeCallbacks(M_runnable);

        M_handler = new Handler(Looper.getMainLooper());        // main thread handler
        M_runnable = new Runnable() {                       // task

            @Override
            public void run() {
                activity.M_thread = new Thread(new Runnable() {        // background thread
                    @Override                                       // task
                    public void run() {

                        Looper.prepare();


                        UpdatePartialResultText(cPartialResult);

                        List<Set<String>> pTokens = SQLiteDictionary.replacePronounceToToken_V2(activity, cPartialResult);

                        if (pTokens != null && !pTokens.isEmpty())
                            Log.e("NNNNN", "pTokens >>  :: "+pTokens.toString());

                        onPartialResult_V2(pTokens);


                        Looper.loop();

                    }
                });

                if (M_thread != null)
                    M_thread.start(); // start background thread
            }
        };
        M_handler.post(M_runnable);    // running the task
    }


    public void onPartialResult_V1(String msg) {
        Log.e("@DEEP", "--onPartialResult_V1 ::: " + (System.currentTimeMillis()-tmpTimeToSkipResult));
        Log.e("@DEEP", "--onPartialResult_V1 ::: " + msg);

        if (activity.isForceStop) {
            forceStop();
            return;
        }

        if (msg == null)
            return;

        BeginningOfSpeech();

        PartialRecognizer_V1(msg);

    }

    public void onPartialResult_V2(List<Set<String>> cTokens) {
        Log.e("@DEEP", "--onPartialResult_V2 ::: " + (System.currentTimeMillis()-tmpTimeToSkipResult));

        if (activity.isForceStop) {
            forceStop();
            return;
        }

        if (cTokens == null || cTokens.isEmpty())
            return;

        BeginningOfSpeech();

        PartialRecognizer_V2(cTokens);
    }

    public void onFinalResultRecognizer(String msg, ByteArrayOutputStream finalByteOStream, String randomId) {
        Log.e("@DEEP", "--onFinalResultRecognizer ::: " + msg);

        EndOfSpeech();

        touchTokenFilter.setTracking(true);

        showBarDownOne();
    }

    private void cancelService() {
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

}
