/*
 * Wraps the platform SpeechRecognizer for Arabic as spoken in Jordan and passes its events to one
 * GoogleSpeechRecognitionListener. The listener comes in through the constructor.
 * createSpeechRecognizer must run before startRecognizer, because it builds the recognizer and the
 * intent that start passes on; until then, start, stop and kill do nothing. This object is itself
 * the RecognitionListener: it forwards start, end, volume, result and error events, and turns
 * platform error codes into strings from the app's resources.
 */
package com.android.eqra.fobeid.recognition.goolge;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;

import com.android.eqra.fobeid.R;

import java.util.ArrayList;

public class GoogleSpeechRecognition implements RecognitionListener {

    /**
     * Null until createSpeechRecognizer runs, and every public control method checks it first.
     */
    private SpeechRecognizer speech = null;
    private Intent recognizerIntent;
    private GoogleSpeechRecognitionListener listener;
    /**
     * Kept from createSpeechRecognizer only for the resource lookups in onError; the recognizer
     * itself is built on the application context.
     */
    private Context context;

    private String LOG_TAG = "GoogleSpeechRecognition";

    public GoogleSpeechRecognition(GoogleSpeechRecognitionListener listener) {
        LoaderListener(listener);
    }

    public void createSpeechRecognizer(Context context) {
        this.context = context;
        speech = SpeechRecognizer.createSpeechRecognizer(context.getApplicationContext());
        speech.setRecognitionListener(this);
        recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // "ar" is the preferred language and "ar-JO" is the language tag for Arabic as used in
        // Jordan.
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, "ar");
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ar-JO");
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
        // Only one candidate is requested, so each results list normally holds a single sentence.
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
        // Both silence limits are 7000 ms, so the service waits about 7 s of quiet before it
        // treats the input as complete.
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, 7000);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS, 7000);
    }

    public void startRecognizer() {
        // Any RuntimeException raised by the platform or the listener is dropped here, and the
        // listener gets no callback for it.
        try {
            if (speech != null) {
                speech.startListening(recognizerIntent);
                // The same start callback is sent again from onBeginningOfSpeech, so the listener
                // can get it twice per session: once when listening is requested and once when
                // speech is heard.
                listener.onStartGoogleRecognizer();
            }
        } catch (RuntimeException npe) {
        }
    }

    public void stopRecognizer() {
        try {
            // Stop and kill also need a listener; with none set they leave the recognizer as it
            // is.
            if (speech != null && listener != null) {
                speech.stopListening();
            }
        } catch (RuntimeException e) {
        }
    }

    public void killRecognizer() {
        try {
            if (speech != null && listener != null) {
                // speech is not cleared after destroy, so createSpeechRecognizer must run again
                // before the next startRecognizer.
                speech.destroy();
            }
        } catch (RuntimeException e) {
        }
    }

    private boolean isConnected() {
        Runtime runtime = Runtime.getRuntime();
        try {
            Process ipProcess = runtime.exec("/system/bin/ping -c 1 8.8.8.8");
            int     exitValue = ipProcess.waitFor();

            if (exitValue==0){
                Log.e("@", "isOnline: --------------------true-------------");
            }else{
                Log.e("@", "isOnline: --------------------false-------------");
            }
            return (exitValue == 0);
        } catch (Exception e) {
        }

        return false;
    }

    //************************* Start Override Methods *****************************
    @Override
    public void onReadyForSpeech(Bundle bundle) {

    }

    @Override
    public void onBeginningOfSpeech() {
        if (listener != null) {
            listener.onStartGoogleRecognizer();
        }
    }

    @Override
    public void onRmsChanged(float v) {
        if (listener != null) {
            listener.onRmsChanged(v);
        }
    }

    @Override
    public void onBufferReceived(byte[] bytes) {
        Log.e(LOG_TAG, "onBufferReceived: " + bytes);
    }

    @Override
    public void onEndOfSpeech() {
        if (listener != null) {
            listener.onStopGoogleRecognizer();
        }
    }

    @Override
    public void onError(int error) {
        Log.e(LOG_TAG, "onError :: " + error);
        // Errors are only forwarded after createSpeechRecognizer has stored a context, because the
        // message text comes from its resources.
        if (context != null && listener != null) {
            String errorStr = getErrorText(error, context);
            listener.onErrorGoogleRecognizer(errorStr);
        }
    }

    @Override
    public void onResults(Bundle results) {
        Log.e(LOG_TAG, "onResults");
        //getting all the matches
        ArrayList<String> matches = results
                .getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);

        // When the bundle has no RESULTS_RECOGNITION list, no callback is made at all.
        if (matches != null) {
            for (String line: matches) {
                Log.e(LOG_TAG, "onResults line:: " + line);
            }
            if(listener!=null) {
                listener.onResultsGoogleRecognizer(matches);
            }
        }
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
        Log.e(LOG_TAG, "onPartialResults");
        //getting all the matches
        ArrayList<String> matches = partialResults
                .getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);

        if (matches != null) {
            for (String line: matches) {
                Log.e(LOG_TAG, "onPartialResults line:: " + line);
            }

            if(listener!=null) {
                // Partial matches go to the same onResultsGoogleRecognizer callback as final ones,
                // so the listener cannot tell them apart.
                listener.onResultsGoogleRecognizer(matches);
            }
        }
    }

    @Override
    public void onEvent(int eventType, Bundle bundle) {

    }

    /**
     * Maps a SpeechRecognizer error code to a resource string. Network, network timeout and server
     * errors all share server_error, and any code not listed here gets didnt_understand_error.
     */
    private static String getErrorText(int errorCode, Context context) {
        String message;
        Resources resources = context.getResources();
        switch (errorCode) {
            case SpeechRecognizer.ERROR_AUDIO:
                message = resources.getString(R.string.audio_recording_error);
                break;
            case SpeechRecognizer.ERROR_CLIENT:
                message = resources.getString(R.string.client_side_error);
                break;
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                message = resources.getString(R.string.insufficient_permissions_error);
                break;
            case SpeechRecognizer.ERROR_NETWORK:
                message = resources.getString(R.string.server_error);
                break;
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                message = resources.getString(R.string.server_error);
                break;
            case SpeechRecognizer.ERROR_NO_MATCH:
                message = resources.getString(R.string.no_result_found_error);
                break;
            case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                message = resources.getString(R.string.recognition_service_busy_error);
                break;
            case SpeechRecognizer.ERROR_SERVER:
                message = resources.getString(R.string.server_error);
                break;
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                message = resources.getString(R.string.no_speech_input_error);
                break;
            default:
                message = resources.getString(R.string.didnt_understand_error);
                break;
        }
        return message;
    }
    //************************* End Override Methods *****************************

    //************************* Setup Listener *****************************
    public void LoaderListener(GoogleSpeechRecognitionListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks the caller implements; onRmsChanged carries the raw level the platform reports,
     * and results arrive as the platform's match list.
     */
    public interface GoogleSpeechRecognitionListener {
        public void onStartGoogleRecognizer();
        public void onRmsChanged(float rmsSH);
        public void onResultsGoogleRecognizer(ArrayList<String> sentences);
        public void onStopGoogleRecognizer();
        public void onErrorGoogleRecognizer(String errorStr);
    }
}
