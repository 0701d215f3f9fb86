package com.melvilix.android.tasmee.ui.activity.mode.tmp.deep;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import com.android.eqra.fobeid.io.bean.TokenBean;
import com.android.eqra.fobeid.io.tmp.SharedPreferencesIO;
import com.android.eqra.fobeid.io.tmp.TempDataBase;
import com.android.eqra.fobeid.recognition.audio.MP3Player;
import com.android.eqra.fobeid.recognition.deep.util.ServerInfoResponse;
import com.android.eqra.fobeid.recognition.deep.util.ServerInfoWebService;
import com.android.eqra.fobeid.recognition.deep.util.ServerTokenResult;
import com.android.eqra.fobeid.ui.alert.PostAskAlert;
import com.android.eqra.fobeid.ui.alert.RegisterAskAlert;
import com.android.eqra.fobeid.ui.alert.ShareAskAlert;
import com.android.eqra.fobeid.ui.alert.UpgradeAskAlert;
import com.android.eqra.fobeid.ui.fragment.IndexFragment;
import com.android.eqra.fobeid.ui.image.io.LoadingBackground;
import com.android.eqra.fobeid.ui.image.io.LoadingQuranText;
import com.android.eqra.fobeid.ui.image.io.LoadingTokens;
import com.android.eqra.fobeid.ui.touch.TouchScreenFilter;
import com.android.eqra.fobeid.ui.touch.TouchTokenFilter;
import com.melvilix.android.tasmee.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Type;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TasmeeDeepSocketActivityFromVersionOneDone extends AppCompatActivity
        implements IndexFragment.OnStopTrackingNavigatePage, TouchScreenFilter.TouchScreenFilterListener,
        TouchTokenFilter.OnStopTrackingVersesTouch, MP3Player.MP3PlayerListener, SensorEventListener,
        RegisterAskAlert.RegisterAskAlertListener, UpgradeAskAlert.UpgradeAskAlertListener,
        ShareAskAlert.ShareAskAlertListener, PostAskAlert.PostAskAlertListener {
    private static Context context;

    private TasmeeDeepSocketActivityFromVersionOneDone activity;
    private Socket socket;
    private int CountErrorSearchingPort;
    private ServerInfoResponse cServerInfo;
    private boolean isSearchingPort;
    private Thread cThread;
    private AtomicBoolean isRecording = new AtomicBoolean(false);
    private boolean isPauseRecognizing;
    private boolean isRecognizing;
    private boolean isAutoConnect;
    private boolean isLoadingPage;
    private int cPageIndex;

    private long tmpTimeToSkipResult;
    private TouchTokenFilter touchTokenFilter;
    long deepTimeMillis = 0;

    private void UpdateServerInfo() {
        killSocket();
        Log.e("####IO", "--UpdateServerInfo :: " + CountErrorSearchingPort);
        CountErrorSearchingPort++;

        isSearchingPort = true;

        String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        String cLang = new SharedPreferencesIO(context).getLatestLocale();

        String cCountry = "";
        try {
            TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            cCountry = manager.getNetworkCountryIso();
            cCountry = cCountry.toUpperCase();
        } catch (Exception ignored) {
        }

        ServerInfoWebService cWebService = new ServerInfoWebService();
        cServerInfo = cWebService.getAvailableServerInfo(android_id, "Tasmee", cLang, "O", cCountry);
        if (cServerInfo == null || cServerInfo.getIp() == null || cServerInfo.getPort() == 0) {
            if (CountErrorSearchingPort < 3) {
                UpdateServerInfo();
                return;
            } else {
                if (!isPauseRecognizing) {
                    stopListening();
                }
                return;
            }
        }

        isSearchingPort = false;

        Log.e("####IO", "cServerInfo :: " + cServerInfo.toString());
        try {
            socket = IO.socket("http://" + cServerInfo.getIp() + ":" + cServerInfo.getPort() + "/");
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        if (cServerInfo == null || cServerInfo.getIp() == null || cServerInfo.getPort() == 0) {
            UpdateServerInfo();
        }
        Log.e("####IO", "onCreate");

        socket.on(io.socket.client.Socket.EVENT_CONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.e("####IO", "Client connected");

                if (isPauseRecognizing && isAutoConnect) {
                    Log.e("####IO", "Call resumeService");
                    resumeService();
                }
                isAutoConnect = false;


            }
        }).on(io.socket.client.Socket.EVENT_DISCONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {

                Log.e("####IO", "Client Disconnected");
                if (socket != null) {
                    socket.off(io.socket.client.Socket.EVENT_CONNECT);
                }
                stopListening();
                if (isRecognizing && !isPauseRecognizing) {
                    Log.e("####IO", "Call pauseService");

                    isAutoConnect = true;
                    pauseService();
                }
                UpdateServerInfo();
            }
        }).on("error", new Emitter.Listener() {
            @Override
            public void call(Object... args) {

                Log.e("####IO", "Client On ERROR");

                if (args == null) {
                    return;
                }
                for (int i = 0; i < args.length; i++) {
                    Log.e("####IO", "Client On ERROR :: " + i + " , " + args[i]);
                }

            }
        }).on("message", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.e("####IO", "Client On MSG");
            }
        }).on("stream-data", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.e("####IO", "Client On stream-data");
            }
        }).on("stream-end", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.e("####IO", "Client On stream-end");
            }
        }).on("stream-reset", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.e("####IO", "Client On stream-reset");
            }
        }).on("missing-surah-info", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.e("####IO", "Client On Missing Surah Information");
                SendDiffInfoBySocketIO();
            }
        }).on("recognize", new Emitter.Listener() {
            @Override
            public void call(Object... args) {

                Log.e("####IO", "Client On recognize");
                deepTimeMillis = System.currentTimeMillis();
                if (args == null) {
                    return;
                }

                for (int i = 0; i < args.length; i++) {

                    Log.e("####IO", "On Result " + i + " , " + args[0].toString());

                    JSONObject rData = (JSONObject) args[0];
                    if (rData == null) {
                        return;
                    }
                    Log.e("####IO", "Handling call");
                    Log.e("####IO", "On Result >> **************** ");

                    try {
                        String rText = null;
                        List<Set<String>> arTokens = null;
                        List<String> pronounces = null;
                        List<ServerTokenResult> diffServerTokens = null;

                        if (!rData.isNull("text")) {
                            rText = rData.getString("text");
                            Log.e("####IO", "On Result >> rText:: " + rText);
                            UpdatePartialResultText(rText);
                        }
                        if (!rData.isNull("arTokens")) {
                            arTokens = new ArrayList();
                            JSONArray rArTokens = rData.getJSONArray("arTokens");
                            Log.e("####IO", "On Result >> rArTokens:: " + rArTokens.toString());

                            for (int k = 0; k < rArTokens.length(); k++) {
                                JSONArray rArTokenItems = rArTokens.getJSONArray(k);
                                Set<String> item = new HashSet<String>();
                                for (int j = 0; j < rArTokenItems.length(); j++) {
                                    String rArTokenS = rArTokenItems.getString(j);
                                    item.add(rArTokenS);
                                }
                                if (!item.isEmpty()) {
                                    arTokens.add(item);
                                }
                            }
                        }
                        if (!rData.isNull("pronounce")) {
                            pronounces = new ArrayList();
                            JSONArray rPronounce = rData.getJSONArray("pronounce");
                            Log.e("####IO", "On Result >> rPronounce" + rPronounce.toString());

                            for (int k = 0; k < rPronounce.length(); k++) {
                                pronounces.add(rPronounce.getString(k));
                            }
                        }
                        if (!rData.isNull("diff")) {
                            String diff = rData.getString("diff");
                            Type type = new TypeToken<ArrayList<ServerTokenResult>>() {
                            }.getType();
                            diffServerTokens = new Gson().fromJson(diff, type);
                        }


                        onPartialResult_Socket(rText, arTokens, pronounces, diffServerTokens);

                    } catch (JSONException e) {
                        Log.e("IO.ERROR", e.getMessage() + "  , " + e.toString());
                    }
                }

            }
        });


        if (socket != null && !socket.connected()) {
            socket.connect();
        }

        isSearchingPort = false;
    }

    private void killSocket() {
        Log.e("####IO", "--killSocket");
        try {
            if (socket != null) {
                socket.off(io.socket.client.Socket.EVENT_CONNECT);
                socket.off(io.socket.client.Socket.EVENT_DISCONNECT);
                socket.off("error");
                socket.off("message");
                socket.off("stream-data");
                socket.off("stream-end");
                socket.off("stream-reset");
                socket.off("recognize");

                socket.disconnect();
                socket.close();
            }
        } catch (Exception e) {
        }
    }

    private void transcribe() {
        Log.e("####IO", "--transcribe");

        try {
            int bufferSize = AudioRecord.getMinBufferSize(16000, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            byte[] buffer = new byte[bufferSize];


            AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, 16000,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);

            record.startRecording();

            // Loop, gathering audio data and sending it to the server.
            int read = 0;
            while (isRecording.get()) {
                read = record.read(buffer, 0, buffer.length);  // loads buffer with audio, returns length

                if (AudioRecord.ERROR_INVALID_OPERATION != read) {
                    if (socket != null && socket.connected() && !isPauseRecognizing) {
                        // Send this buffer to the server
                        socket.emit("stream-data", buffer, 0, read);
                    }
                }
            }

            // Finished recording.
            if (socket != null && socket.connected()) {
                socket.emit("stream-reset");
            }
            Log.e("@", "-- finishStream ::: ");

            // Clean up
            record.stop();
            record.release();

        } catch (Exception e) {

        }
    }

    private void SendDiffInfoBySocketIO() {
        Log.e("@", "-- SendDiffInfoBySocketIO ::: " +
                ", nSurahIndex : " + activity.cSurahIndex +
                ", nAyahFromIndex : " + activity.cAyahFromIndex +
                ", nAyahToIndex : " + activity.cAyahToIndex
        );
        if (socket != null && socket.connected()) {
            socket.emit("update-surah-info", activity.cSurahIndex, activity.cAyahFromIndex, activity.cAyahToIndex);
        }
    }

    private void SendDiffShiftInfoBySocketIO(int nSurahIndex, int nAyahIndex, int nTokenIndex) {
        Log.e("@", "-- SendDiffShiftInfoBySocketIO ::: " +
                ", nSurahIndex : " + nSurahIndex +
                ", nAyahIndex : " + nAyahIndex +
                ", nTokenIndex : " + nTokenIndex
        );
        if (socket != null && socket.connected()) {
            socket.emit("update-shift-surah-info", nSurahIndex, nAyahIndex, nTokenIndex);
        }
    }

    // Transcription

    private void startListening() {
        Log.e("####IO", "--startListening");


        if (isRecording.compareAndSet(false, true)) {
            // Start thread.
            cThread = new Thread(new Runnable() {
                public void run() {
                    SendDiffInfoBySocketIO();
                    transcribe();
                }
            }, "Transcription Thread");

            if (cThread != null) {
                cThread.start();
            }
        }
    }

    private void stopListening() {
        Log.e("####IO", "--stopListening");
        isRecording.set(false);


    }

    public void onPartialResult_Socket(String text,
                                       List<Set<String>> arTokens, List<String> pronounces, List<ServerTokenResult> diffs) {

        Log.e("@DEEP", "--onPartialResult_Socket ::: " + (System.currentTimeMillis() - tmpTimeToSkipResult));

        if (activity.isForceStop) {
            forceStop();
        } else {

            if (diffs != null && !diffs.isEmpty() && text != null) {
                BeginningOfSpeech();
                PartialRecognizer_Socket(text, arTokens, pronounces, diffs);
            }
        }
    }

    public void onFinalResultRecognizer(String finalText, ByteArrayOutputStream stream, String file_Path) {
        Log.e("@DEEP", "--onFinalResultRecognizer ::: " + finalText);
        EndOfSpeech();
        touchTokenFilter.setTracking(true);
        showBarDownOne();

    }

    private class QuranPageThread extends AsyncTask<String, Void, String> {

        private final Context mContext;
        private ProgressDialog pDialog;

        public QuranPageThread(Context context) {
            mContext = context;
        }

        @Override
        public void onPreExecute() {
            Log.e("###DEEP", "-- onPreExecute QuranPageThread");

            pDialog = new ProgressDialog(activity, R.style.progress_dialog_lang_style);
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.setIndeterminateDrawable(ContextCompat.getDrawable(context, R.drawable.progress_dialog_lang_drawable));
            pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            try {
                if (!activity.isFinishing()) {
                    pDialog.show();
                }
            } catch (WindowManager.BadTokenException e) {
                cancel(true);
            } catch (Exception e) {
                cancel(true);
            }

            activity.isLoadingPage = true;
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            Log.e("###DEEP", "-- doInBackground QuranPageThreadPageIndex: " + params[0]);
            Log.e("###DEEP", "-- doInBackground QuranPageThread Download Quran Page and Tokens Imgs");

            int pageIndex = Integer.parseInt(params[0] + "");

            AssetManager am = mContext.getAssets();
            Bitmap b = new LoadingBackground().setTempBackground(mContext, am, pageIndex);
            ArrayList<TokenBean> t = new LoadingTokens().setTmpTokens(mContext, am, pageIndex);

            try {
                new LoadingQuranText().loading(context, pageIndex);
            } catch (Exception e) {
            }

            if (b != null && t != null && t.size() > 0) {
                activity.cPageIndex = pageIndex;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String server) {
            Log.e("###DEEP", "-- onPostExecute QuranPageThread");
            Log.e("###DEEP", "-- onPostExecute QuranPageThread Update Quran Page and Tokens UI");

            ArrayList<TokenBean> cTokenBeans = TempDataBase.getTokenBeans();
            Bitmap cBackground = TempDataBase.getBackground();

            if (cTokenBeans != null && cTokenBeans.size() > 0) {

                // Update Page
                showPage(activity.cPageIndex, cTokenBeans, cBackground);
            } else {
                // No tokens loaded for this page
                goToFirstPage();
            }

            if (mContext != null && pDialog != null && pDialog.isShowing() && !TasmeeDeepSocketActivityFromVersionOneDone.this.isFinishing()) {
                try {
                    pDialog.dismiss();
                } catch (IllegalArgumentException ignored) {
                }
            }
        }

        @Override
        protected void onCancelled() {
            if (mContext != null && pDialog != null && pDialog.isShowing() && !TasmeeDeepSocketActivityFromVersionOneDone.this.isFinishing()) {
                try {
                    pDialog.dismiss();
                } catch (IllegalArgumentException ignored) {
                }
            }

            super.onCancelled();
        }
    }

    private void cancelService() {
    }

    @Override
    public void onMp3CurrentPosition(int currentPosition) {

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
