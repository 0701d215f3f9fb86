/*
 * Ties microphone recording in WavRecorder to a DeepSocket connection, acting as listener for both
 * and reporting to one RecognizerListener. The expected order is: construct, call initRecognizer,
 * wait for onConnected with true, then call startRecognizer. initRecognizer makes a fresh
 * DeepSocket and runs the server lookup on a new thread. Each microphone chunk is streamed to the
 * server and then handed to the listener, and the end of the recording closes the server stream.
 * Recognize events are parsed into text, token sets, pronunciations and a diff list and delivered
 * through onResult. The isForceStop flag blocks most calls after a kill, reconnect failure or
 * disconnect, until initRecognizer or a new connection clears it.
 */
package com.android.eqra.fobeid.recognition.deep.socket;

import android.util.Log;

import com.android.eqra.fobeid.recognition.audio.WavRecorder;
import com.android.eqra.fobeid.recognition.deep.util.ServerTokenResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"InstantiationOfUtilityClass", "Duplicates"})
public class Recognizer implements
        WavRecorder.WavRecorderListener,
        DeepSocket.DeepRecognitionListener {

    // Always refers to this instance. It is set first in the constructor, and the methods reach
    // state through it.
    private Recognizer recognizer;

    // Replaced by a new DeepSocket on each initRecognizer call.
    private DeepSocket socket;
    public String cDeviceId;
    private String cApp;
    private String cLocale;
    private String cGender;
    private String cCountryKey;

    // While true, nearly every public and recorder-callback method returns without acting. Set by
    // killRecognizer(true), onReconnecting and onDisconnected. Cleared by initRecognizer and
    // onConnected.
    private boolean isForceStop = false;

    public interface RecognizerListener {
        void onConnected(Recognizer obj, boolean isConnected);

        void onDisconnected(Recognizer obj);

        void onReadMicBufferRecognizer(byte[] mBuffer, int mBytesRead, int BUFFER_SIZE);

        void onStartRecognizer(Recognizer obj);

        void onStopRecognizer(Recognizer obj);

        void onPauseRecognizer();

        void onResumeRecognizer();

        void onMissingInfo(Recognizer obj);

        void onResult(
                Recognizer obj,
                String text,
                List<Set<String>> arTokens,
                List<String> pronounce,
                List<ServerTokenResult> diff);

        void onErrorRecognizer(Recognizer obj, String msg);
    }

    private RecognizerListener callback;
    private WavRecorder recorder;

    public Recognizer(
            RecognizerListener listener,
            String deviceId,
            String app,
            String locale,
            String gender,
            String countryKey
    ) {

        Log.e("####IO", "-->>Recognizer");

        // Must come before LoaderRecognitionStatus, which writes through recognizer and would fail
        // on a null field.
        recognizer = this;

        cDeviceId = deviceId;
        cApp = app;
        cLocale = locale;
        cGender = gender;
        cCountryKey = countryKey;

        LoaderRecognitionStatus(listener);
        // The recorder and this first DeepSocket both report back to this object. No connection is
        // attempted here.
        recognizer.recorder = new WavRecorder(recognizer);
        recognizer.socket = new DeepSocket(
                recognizer,
                deviceId,
                app,
                locale,
                gender,
                countryKey
        );
    }

    // Clears isForceStop and builds a fresh DeepSocket from the stored values, so its lookup
    // counter starts at zero. The lookup and connect run on a new thread, so this returns at once.
    // The outcome arrives later as onConnected or onReconnecting.
    public void initRecognizer() {
        Log.e("####IO", "-->>initRecognizer");

        recognizer.isForceStop = false;

        if (recognizer == null) return;
        if (socket == null) return;

        recognizer.socket = new DeepSocket(
                recognizer,
                cDeviceId,
                cApp,
                cLocale,
                cGender,
                cCountryKey
        );

        new Thread() {
            @Override
            public void run() {
                recognizer.socket.UpdateServerInfo();
            }
        }.start();
    }

    // With false, it stops recording and leaves the socket and flag as they are. With true, it
    // kills recording, closes the socket and sets isForceStop. Later calls are then ignored until
    // initRecognizer or a new connection.
    public void killRecognizer(boolean isKillSocket) {
        Log.e("####IO", "-->>killRecognizer :: isForceKill :: " + isKillSocket);

        if (recorder == null) return;
        if (socket == null) return;

        if (isKillSocket) {
            recognizer.recorder.killRecording();
        } else {
            recognizer.recorder.stopRecording();
        }

        if (isKillSocket) {
            recognizer.socket.killSocket();
        }

        if (isKillSocket) {
            recognizer.isForceStop = true;
        }
    }

    // Starts recording only when the socket reports a connection. Otherwise it reports onConnected
    // with false instead. While force-stopped it does nothing at all.
    public void startRecognizer() {
        Log.e("####IO", "-->>startRecognizer");

        if (recorder == null) return;
        if (socket == null) return;
        if (callback == null) return;

        if (recognizer.isForceStop) return;

        if (socket.isConnected()) {
            recognizer.recorder.startRecording();
        } else {
            recognizer.callback.onConnected(recognizer, false);
        }
    }

    // Stopping the recorder leads to onEndMicBuffer, which is where the server stream is ended.
    public void stopRecognizer() {
        Log.e("####IO", "-->>stopRecognizer");

        if (recorder == null) return;
        if (recognizer.isForceStop) return;
        recognizer.recorder.stopRecording();
    }

    public void pause() {
        Log.e("####IO", "-->>pause");

        if (recorder == null) return;
        if (recognizer.isForceStop) return;
        recognizer.recorder.pause();
    }

    public void resume() {
        Log.e("####IO", "-->>resume");

        if (recorder == null) return;
        if (recognizer.isForceStop) return;
        recognizer.recorder.resume();
    }

    // Returns false when there is no listener or while force-stopped, even if the socket itself is
    // still connected.
    public boolean isConnected() {
        if (socket == null) return false;
        if (callback == null) return false;
        if (recognizer.isForceStop) return false;
        return socket.isConnected();
    }

    @Override
    public void onStartRecorder() {
        if (recognizer == null) return;
        if (callback == null) return;
        if (recognizer.isForceStop) return;
        // Recorder state changes are relayed to the listener only while it exists and the
        // recognizer is not force-stopped.
        recognizer.callback.onStartRecognizer(recognizer);
    }

    @Override
    public void onStopRecorder() {
        if (recognizer == null) return;
        if (callback == null) return;
        if (recognizer.isForceStop) return;
        recognizer.callback.onStopRecognizer(recognizer);
    }

    @Override
    public void onPauseRecorder() {
        if (callback == null) return;
        if (recognizer.isForceStop) return;
        recognizer.callback.onPauseRecognizer();
    }

    @Override
    public void onResumeRecorder() {
        if (callback == null) return;
        if (recognizer.isForceStop) return;
        recognizer.callback.onResumeRecognizer();
    }

    @Override
    public void onReadMicBuffer(byte[] mBuffer, int mBytesRead, int BUFFER_SIZE) {
        if (callback == null) return;
        if (socket == null) return;
        if (mBuffer == null) return;
        if (recognizer.isForceStop) return;
        // The chunk goes to the server before the listener sees it. mBytesRead and BUFFER_SIZE
        // pass through as flushOStream's offset and length.
        recognizer.socket.flushOStream(mBuffer, mBytesRead, BUFFER_SIZE);
        recognizer.callback.onReadMicBufferRecognizer(mBuffer, mBytesRead, BUFFER_SIZE);
    }

    @Override
    public void onEndMicBuffer(ByteArrayOutputStream mBaos) {
        if (socket == null) return;
        if (recognizer.isForceStop) return;
        // Ends and resets the server stream. The collected bytes in mBaos are not sent here.
        recognizer.socket.endOStream();
    }

    @Override
    public void onErrorRecorder(String msg) {
        if (recognizer == null) return;
        if (callback == null) return;
        if (recognizer.isForceStop) return;
        // Recorder errors reach the listener through the same onErrorRecognizer path as connection
        // errors.
        recognizer.callback.onErrorRecognizer(recognizer, msg);
    }

    public void updateSurahInfo(
            int cSurahIndex,
            int cAyahFromIndex,
            int cAyahToIndex
    ) {
        if (socket == null) return;
        if (recognizer.isForceStop) return;
        // Dropped while force-stopped; DeepSocket also drops the update when the socket is not
        // connected.
        recognizer.socket.updateSurahInfo(cSurahIndex, cAyahFromIndex, cAyahToIndex);
    }

    public void updateShiftSurahInfo(
            int nSurahIndex,
            int nAyahIndex,
            int nTokenIndex
    ) {
        if (socket == null) return;
        if (recognizer.isForceStop) return;
        recognizer.socket.updateShiftSurahInfo(nSurahIndex, nAyahIndex, nTokenIndex);
    }

    @Override
    public void onConnected() {
        if (recognizer == null) return;
        if (callback == null) return;
        recognizer.isForceStop = false;
        // Clearing isForceStop here lets startRecognizer proceed after a later reconnect without
        // another initRecognizer.
        recognizer.callback.onConnected(recognizer, true);
    }

    @Override
    public void onReconnecting() {
        if (recognizer == null) return;
        if (callback == null) return;
        // Reached after the server lookups fail. Setting the flag blocks recording, and reporting
        // false tells the listener no connection exists.
        recognizer.isForceStop = true;
        recognizer.callback.onConnected(recognizer, false);
    }

    @Override
    public void onDisconnected() {
        if (recognizer == null) return;
        if (callback == null) return;
        // Sets the flag so microphone chunks and surah updates stop flowing to a dead socket.
        recognizer.isForceStop = true;
        recognizer.callback.onDisconnected(recognizer);
    }


    @Override
    public void onRecognize(Object... args) {
        // Each result stays null when its key is missing or JSON null. For example, a payload
        // holding only text gives onResult the text and three nulls.
        String rText = null;
        List<Set<String>> rArTokens = null;
        List<String> rPronounce = null;
        List<ServerTokenResult> rDiff = null;

        Log.e("####IO", "On Result ??");

        if (recognizer == null) return;
        if (callback == null) return;
        if (args == null) return;

        for (int iLoop = 0; iLoop < args.length; iLoop++) {

            Log.e("####IO", "On Result " + iLoop + " , " + args[0].toString());

            // The payload is expected to be a JSONObject. A null first argument ends handling
            // without any callback.
            JSONObject mDataJson = (JSONObject) args[0];

            if (mDataJson == null) {
                return;
            }

            Log.e("####IO", "Handling call");
            Log.e("####IO", "On Result >> **************** ");

            try {

                if (!mDataJson.isNull(DeepSocket.JSON_SOCKET_TEXT)) {
                    rText = mDataJson.getString(DeepSocket.JSON_SOCKET_TEXT);
                    Log.e("####IO", "On Result >> rText:: " + rText);
                }

                if (!mDataJson.isNull(DeepSocket.JSON_SOCKET_ARTOKENS)) {
                    rArTokens = new ArrayList<>();
                    JSONArray mData = mDataJson.getJSONArray(DeepSocket.JSON_SOCKET_ARTOKENS);
                    Log.e("####IO", "On Result >> rArTokens:: " + mData.toString());
                    // Each inner array becomes a set, so repeated tokens collapse and empty arrays
                    // are skipped. For example, [["a","a"],[],["b"]] yields [{a},{b}], so
                    // positions can shift against the server's list.
                    for (int iLoopRecognize = 0; iLoopRecognize < mData.length(); iLoopRecognize++) {
                        JSONArray mDataInfo = mData.getJSONArray(iLoopRecognize);

                        Set<String> mTempArr = new HashSet<>();
                        for (int iToken = 0; iToken < mDataInfo.length(); iToken++) {
                            mTempArr.add(mDataInfo.getString(iToken));
                        }
                        if (!mTempArr.isEmpty()) {
                            rArTokens.add(mTempArr);
                        }
                    }
                }

                if (!mDataJson.isNull(DeepSocket.JSON_SOCKET_PRONOUNCE)) {
                    rPronounce = new ArrayList<>();
                    JSONArray mData = mDataJson.getJSONArray(DeepSocket.JSON_SOCKET_PRONOUNCE);
                    Log.e("####IO", "On Result >> rPronounce" + mData.toString());
                    for (int iLoopRecognize = 0; iLoopRecognize < mData.length(); iLoopRecognize++) {
                        rPronounce.add(mData.getString(iLoopRecognize));
                    }
                }

                if (!mDataJson.isNull(DeepSocket.JSON_SOCKET_DIFF)) {
                    // The diff value is taken as text and parsed by Gson into a list of
                    // ServerTokenResult.
                    String rDiffJson = mDataJson.getString(DeepSocket.JSON_SOCKET_DIFF);
                    Type collectionType = new TypeToken<ArrayList<ServerTokenResult>>() {
                    }.getType();
                    rDiff = new Gson().fromJson(rDiffJson, collectionType);
                }

                if (callback != null) {
                    // Called only after every present field parsed. A JSONException in any field
                    // skips this and is only logged.
                    callback.onResult(recognizer, rText, rArTokens, rPronounce, rDiff);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("IO.ERROR", e.getMessage() + "  , " + e.toString());
            }
        }
    }

    @Override
    public void onMissingInfo() {
        if (recognizer == null) return;
        if (callback == null) return;
        if (recognizer.isForceStop) return;
        recognizer.callback.onMissingInfo(recognizer);
    }

    @Override
    public void onErrorConnection(Object... args) {
        if (recognizer == null) return;
        if (callback == null) return;
        if (args == null) return;
        if (recognizer.isForceStop) return;
        // The argument array's own toString becomes the message text given to onErrorRecognizer.
        recognizer.callback.onErrorRecognizer(recognizer, args.toString());
    }

    public void LoaderRecognitionStatus(RecognizerListener listener) {
        // Writes through recognizer, so this depends on recognizer already pointing at this
        // instance.
        recognizer.callback = listener;
    }
}
