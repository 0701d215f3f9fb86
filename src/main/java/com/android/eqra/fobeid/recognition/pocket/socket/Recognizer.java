/*
 * Runs one recognition session by joining a WavRecorder and a PocketSocket, and reports to a
 * RecognizerListener. startRecognizer opens the socket, and the socket's onOpenConnection starts
 * recording. Each microphone buffer is streamed out and also passed to the listener.
 * stopRecognizer stops the recorder, whose onEndMicBuffer keeps the full audio and ends the
 * upload. The final result then goes out with that audio and a session id. isForceStop, set by
 * killRecognizer, silences most callbacks that come after it.
 */
package com.android.eqra.fobeid.recognition.pocket.socket;

import com.android.eqra.fobeid.recognition.audio.WavRecorder;
import com.android.eqra.fobeid.recognition.pocket.util.RecognizerTypes;
import com.android.eqra.fobeid.recognition.pocket.util.URLBean;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.SecureRandom;

import org.json.JSONObject;

public class Recognizer implements WavRecorder.WavRecorderListener
        , PocketSocket.RecognizerSocketListener {

    /**
     * Mirrors whether the socket opened, and is cleared on any socket or microphone error.
     */
    public boolean isActually;

    private WavRecorder recorder;
    private PocketSocket service;
    /**
     * An alias of this, so every this.recognizer field is this object's own field.
     */
    private Recognizer recognizer = this;
    private RecognizerListener listener;
    private boolean isForceStop = false;
    private ByteArrayOutputStream memoryOStream;
    private String randomId;

    public Recognizer(RecognizerListener listener) {
        LoaderRecognitionStatus(listener);
        recognizer.recorder = new WavRecorder(recognizer);
        recognizer.service = new PocketSocket(recognizer);
        recognizer.memoryOStream = new ByteArrayOutputStream();
        // 130 random bits written in base 32 give at most 26 characters. The id is made once, so
        // every session on this instance reports the same name.
        recognizer.randomId = new BigInteger(130, new SecureRandom()).toString(32);
    }

    public void startRecognizer(URLBean urlBean, RecognizerTypes recognizerTypes) {
        // Clears an earlier kill so callbacks flow again; recording only begins from
        // onOpenConnection.
        this.recognizer.isForceStop = false;
        this.recognizer.service.openConnection(urlBean, recognizerTypes);
    }

    public void stopRecognizer() {
        // After killRecognizer this does nothing.
        if (!this.recognizer.isForceStop) {
            this.recognizer.recorder.stopRecording();
            // onStop the server connection will invoked in onEndMicBuffer
        }
    }

    public void killRecognizer() {
        // Runs once per start. Recording and the socket are torn down before the flag is set, so
        // socket callbacks raised during teardown still get through.
        if (this.recognizer.isForceStop) {
            return;
        }
        this.recognizer.recorder.killRecording();
        this.recognizer.service.killConnection();
        this.recognizer.isForceStop = true;
    }

    public void pause() {
        if (this.recognizer != null && this.recognizer.recorder != null) {
            this.recognizer.recorder.pause();
        }
    }

    public void resume() {
        if (this.recognizer != null && this.recognizer.recorder != null) {
            this.recognizer.recorder.resume();
        }
    }

    //************************* Start Override Recorder Listeners Methods *****************************
    @Override
    public void onOpenConnection(boolean isOpen) {
        // isOpen is only stored in isActually; recording starts for either value unless the
        // session was killed.
        this.recognizer.isActually = isOpen;

        if (this.recognizer.isForceStop) {
            return;
        }

        this.recognizer.recorder.startRecording();
    }

    @Override
    public void onCloseConnection() {
    }

    @Override
    public void onStartRecorder() {
        if (this.recognizer.isForceStop) {
            return;
        }
        this.recognizer.listener.onStartRecognizer(recognizer);
    }

    @Override
    public void onReadMicBuffer(byte[] buff, int offset, int len) {
        if (this.recognizer.isForceStop) {
            return;
        }
        this.recognizer.service.writeStreaming(buff, offset, len);
        this.recognizer.listener.onReadMicBufferRecognizer(buff, offset, len);
    }

    @Override
    public void onStopRecorder() {
        if (this.recognizer.isForceStop) {
            return;
        }
        this.recognizer.listener.onStopRecognizer(recognizer);
    }

    @Override
    public void onEndMicBuffer(ByteArrayOutputStream oStream) {
        // The audio is kept even after a kill.
        this.recognizer.memoryOStream = oStream;
        //If socket connection force stop don't send final bytes
        if (this.recognizer.isForceStop) {
            return;
        }
        this.recognizer.service.flushOStream();
    }

    @Override
    public void onPauseRecorder() {
        // Pause and resume are forwarded even after a kill.
        this.recognizer.listener.onPauseRecognizer();
    }

    @Override
    public void onResumeRecorder() {
        this.recognizer.listener.onResumeRecognizer();
    }
    //************************* End Override Recorder Listeners Methods *****************************

    //************************* Start Override Socket Listeners Methods *****************************
    @Override
    public void onPartialResult(String segment) {
        if (this.recognizer.isForceStop) {
            return;
        }
        this.recognizer.listener.onPartialResult(recognizer, segment);
    }

    @Override
    public void onFinalResult(String strResult) {
        if (this.recognizer.isForceStop) {
            return;
        }
        // The final result carries the whole recorded audio from onEndMicBuffer, or the empty
        // initial stream if the recorder has not delivered it yet.
        this.recognizer.listener.onFinalResultRecognizer(recognizer, strResult, memoryOStream, randomId);
    }

    @Override
    public void onErrorConnection(String error) {
        if (this.recognizer.isForceStop) {
            return;
        }

        this.recognizer.isActually = false;
        // A socket error is reported as a JSON rejection and then ends the session through
        // killRecognizer, which also blocks any further socket callbacks.
        this.recognizer.listener.onErrorRecognizer(recognizer, getRejectMsg(500, "Server: " + error, "wrong_server"));
        killRecognizer();
    }
    //************************* End Override Socket Listeners Methods *****************************

    @Override
    public void onErrorRecorder(String error) {
        // Microphone errors are reported even after a kill, and they do not stop the socket.
        this.recognizer.isActually = false;
        this.recognizer.listener.onErrorRecognizer(recognizer, getRejectMsg(500, "Microphone: " + error, "wrong_microphone"));
    }

    /**
     * Builds the rejection text, shaped as
     * {"statusCode":500,"body":{"isAccepted":false,"message":"Server:
     * ...","status":"wrong_server"}}. If building the JSON fails, the bare message is returned.
     */
    private String getRejectMsg(int code, String msg, String status) {
        String strOut = msg;
        try {
            JSONObject jsonObjectFatherLv0 = new JSONObject();
            JSONObject jsonObjectFatherLv1 = new JSONObject();
            jsonObjectFatherLv1.put("isAccepted", false);
            jsonObjectFatherLv1.put("message", msg);
            jsonObjectFatherLv1.put("status", status);
            jsonObjectFatherLv0.put("statusCode", code);
            jsonObjectFatherLv0.put("body", jsonObjectFatherLv1);
            strOut = jsonObjectFatherLv0.toString();
        } catch (Exception e) {
        }
        return strOut;
    }

    //************************* Start Setup Listener *****************************
    public void LoaderRecognitionStatus(RecognizerListener listener) {
        this.recognizer.listener = listener;
    }

    /**
     * Callbacks for the caller. After killRecognizer only onPauseRecognizer, onResumeRecognizer
     * and microphone errors through onErrorRecognizer can still arrive.
     */
    public interface RecognizerListener {
        void onStartRecognizer(Recognizer recognizer);

        void onReadMicBufferRecognizer(byte[] buff, int offset, int len);

        void onStopRecognizer(Recognizer recognizer);

        void onPartialResult(Recognizer recognizer, String segment);

        void onFinalResultRecognizer(Recognizer recognizer, String strResult, ByteArrayOutputStream memoryOStream, String sessionName);

        void onErrorRecognizer(Recognizer recognizer, String error);

        void onPauseRecognizer();

        void onResumeRecognizer();
    }
    //************************* End Setup Listener *****************************
}
