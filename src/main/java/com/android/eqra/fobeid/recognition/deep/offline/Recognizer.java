/*
 * Couples a WAV recorder to the offline DeepSpeech decoder and forwards their events to one
 * RecognizerListener. Each event passes this instance, so a listener can tell recognizers apart by
 * their surah, ayah and page indices. initRecognizer loads the model and startRecognizer records;
 * stopRecognizer, pause and resume control recording after that. Each microphone buffer is handed
 * to DeepOffline.decode, and its text comes back through onDecode. killRecognizer stops recording,
 * frees the model and sets isForceStop, which mutes listener events until initRecognizer clears
 * it.
 */
package com.android.eqra.fobeid.recognition.deep.offline;

import android.content.Context;

import com.android.eqra.fobeid.io.bean.TokenResultDiffBean;
import com.android.eqra.fobeid.recognition.audio.WavRecorderHighLevel;

public class Recognizer implements DeepOffline.DeepRecognitionListener, WavRecorderHighLevel.WavRecorderListener {

    private WavRecorderHighLevel recorder;

    private DeepOffline service;

    /**
     * Set by killRecognizer and cleared by initRecognizer. While true, stop and kill do nothing
     * and no event reaches the listener.
     */
    private boolean isForceStop = false;

    /**
     * Always this instance; members are reached through it, and it is the object passed to every
     * listener call.
     */
    private Recognizer recognizer = this;

    private Context context;

    /**
     * Stored as given and only returned by the getters, for the listener's use.
     */
    private int surahIndex;
    private int ayahFromIndex;
    private int ayahToIndex;
    private int pageIndex;

    /**
     * Held for callers through the getter and setter; nothing in this class reads it.
     */
    private TokenResultDiffBean cTokenResultDiffBean;

    /*Listener*/
    private RecognizerListener callback;
    /*Listener*/

    public Recognizer(RecognizerListener listener,
                      Context context,
                      int surahIndex,
                      int ayahFromIndex,
                      int ayahToIndex,
                      int pageIndex) {

        // The recorder and decoder created below both report back to this instance; no model is
        // loaded until initRecognizer.
        this.context = context;

        this.surahIndex = surahIndex;
        this.ayahFromIndex = ayahFromIndex;
        this.ayahToIndex = ayahToIndex;
        this.pageIndex = pageIndex;

        LoaderListener(listener);

        /*Recorder*/
        recognizer.recorder = new WavRecorderHighLevel(recognizer);

        /*DeepSpeech*/
        recognizer.service = new DeepOffline(recognizer, context);

    }

    public void initRecognizer() {
        // Cleared first so a recognizer killed earlier can be reused: initModel reloads the freed
        // model, and its onReadyDecode is forwarded again.
        recognizer.isForceStop = false;
        if (recognizer == null) {
            return;
        }
        if (recognizer.service == null) {
            return;
        }
        recognizer.service.initModel();
    }


    public void startRecognizer() {
        if (recognizer == null) {
            return;
        }
        if (recognizer.recorder == null) {
            return;
        }
        // Recording events come back through onStartRecorder and the other recorder callbacks, and
        // audio comes back through onMicBuffer.
        recognizer.recorder.startRecording();
    }

    /**
     * After killRecognizer, stop is ignored, since the kill has stopped the recorder already.
     */
    public void stopRecognizer() {
        if (recognizer.isForceStop) {
            return;
        }
        recognizer.recorder.stopRecording();
    }

    /**
     * Stops the recorder and frees the model once; later calls do nothing until initRecognizer
     * resets the flag.
     */
    public void killRecognizer() {
        if (recognizer.isForceStop) {
            return;
        }
        recognizer.recorder.killRecording();
        recognizer.service.freeModel();
        recognizer.isForceStop = true;
    }

    public void pause() {
        if (recognizer == null) {
            return;
        }
        if (recognizer.recorder == null) {
            return;
        }
        // pause and resume skip silently when there is no recorder; the listener learns of them
        // through onPauseRecorder and onResumeRecorder.
        recognizer.recorder.pause();
    }

    public void resume() {
        if (recognizer == null) {
            return;
        }
        if (recognizer.recorder == null) {
            return;
        }
        recognizer.recorder.resume();
    }


    /**
     * @return the stored TokenResultDiffBean for this recognizer
     */
    public TokenResultDiffBean getTokenResultDiffBean() {
        return cTokenResultDiffBean;
    }

    public void setTokenResultDiffBean(TokenResultDiffBean cTokenResultDiffBean) {
        this.cTokenResultDiffBean = cTokenResultDiffBean;
    }

    public int getSurahIndex() {
        return surahIndex;
    }

    public int getAyahFromIndex() {
        return ayahFromIndex;
    }

    public int getAyahToIndex() {
        return ayahToIndex;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    private void LoaderListener(RecognizerListener listener) {
        this.callback = listener;
    }

    @Override
    public void onErrorDecode(String param) {
        if (recognizer == null) {
            return;
        }
        if (callback == null) {
            return;
        }
        if (recognizer.service == null) {
            return;
        }
        if (recognizer.isForceStop) {
            return;
        }

        // The decoder's own message is not passed on; the listener always gets this fixed text.
        callback.onErrorRecognizer(recognizer, "Sorry, Error in Deep Models");
    }

    @Override
    public void onReadyDecode() {
        if (recognizer.isForceStop) {
            return;
        }
        if (callback == null) {
            return;
        }
        // Reached synchronously from initModel, both when the model is newly loaded and when it
        // was already loaded.
        callback.onInitialRecognizer(recognizer);
    }

    @Override
    public void onDecode(String param, String itemName) {
        if (recognizer == null) {
            return;
        }
        if (callback == null) {
            return;
        }
        if (recognizer.service == null) {
            return;
        }
        if (recognizer.isForceStop) {
            return;
        }

        // itemName is the timestamp DeepOffline used to name the saved WAV file of the same
        // buffer.
        callback.onPartialRecognizer(recognizer, param, itemName);
    }

    @Override
    public void onErrorRecorder(String param) {
        if (recognizer == null) {
            return;
        }
        if (callback == null) {
            return;
        }
        if (recognizer.recorder == null) {
            return;
        }
        if (recognizer.isForceStop) {
            return;
        }

        // As with decoder errors, the recorder's message is replaced by fixed text.
        callback.onErrorRecognizer(recognizer, "Sorry, Error in microphone");
    }

    @Override
    public void onStartRecorder() {
        if (recognizer == null) {
            return;
        }
        if (callback == null) {
            return;
        }
        if (recognizer.recorder == null) {
            return;
        }
        if (recognizer.isForceStop) {
            return;
        }

        callback.onStartRecognizer(recognizer);
    }

    @Override
    public void onStopRecorder() {
        if (recognizer == null) {
            return;
        }
        if (callback == null) {
            return;
        }
        if (recognizer.recorder == null) {
            return;
        }
        if (recognizer.isForceStop) {
            return;
        }
        // Stop, pause, resume and speech-boundary events are forwarded only while a listener and
        // recorder exist and the recognizer has not been killed.
        callback.onStopRecognizer(recognizer);
    }

    @Override
    public void onPauseRecorder() {
        if (recognizer == null) {
            return;
        }
        if (callback == null) {
            return;
        }
        if (recognizer.recorder == null) {
            return;
        }
        if (recognizer.isForceStop) {
            return;
        }
        callback.onPauseRecognizer(recognizer);
    }

    @Override
    public void onResumeRecorder() {
        if (recognizer == null) {
            return;
        }
        if (callback == null) {
            return;
        }
        if (recognizer.recorder == null) {
            return;
        }
        if (recognizer.isForceStop) {
            return;
        }

        callback.onResumeRecognizer(recognizer);
    }

    @Override
    public void onBeginningOfSpeech() {
        if (recognizer == null) {
            return;
        }
        if (callback == null) {
            return;
        }
        if (recognizer.recorder == null) {
            return;
        }
        if (recognizer.isForceStop) {
            return;
        }
        callback.onBeginningOfSpeech(recognizer);
    }

    @Override
    public void onEndOfSpeech() {
        if (recognizer == null) {
            return;
        }
        if (callback == null) {
            return;
        }
        if (recognizer.recorder == null) {
            return;
        }
        if (recognizer.isForceStop) {
            return;
        }

        callback.onEndOfSpeech(recognizer);
    }

    @Override
    public void onMicBuffer(short[] samples, byte[] bytes) {
        if (recognizer == null) {
            return;
        }
        if (callback == null) {
            return;
        }
        if (recognizer.recorder == null) {
            return;
        }
        if (recognizer.service == null) {
            return;
        }

        // Buffers are dropped while no listener is set. Otherwise each goes to decode, which
        // decodes the samples and saves the bytes under one timestamp name.
        recognizer.service.decode(samples,bytes);
    }


    /**
     * Receives every recognizer event with the recognizer that raised it. Errors and partial
     * results also carry text, and partial results carry the saved audio's name.
     */
    public interface RecognizerListener {
        void onInitialRecognizer(Recognizer recognizer);

        void onErrorRecognizer(Recognizer recognizer, String param);

        void onStartRecognizer(Recognizer recognizer);

        void onPartialRecognizer(Recognizer recognizer, String param, String itemName);

        void onStopRecognizer(Recognizer recognizer);

        void onBeginningOfSpeech(Recognizer recognizer);

        void onEndOfSpeech(Recognizer recognizer);

        void onPauseRecognizer(Recognizer recognizer);

        void onResumeRecognizer(Recognizer recognizer);

    }
}
