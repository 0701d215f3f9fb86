/*
 * Runs offline speech-to-text on recorded audio and keeps each recording as a WAV file. initModel
 * loads the model and scorer from the app directory and reports readiness or failure through
 * DeepRecognitionListener; decode gives no text until then. Each decode call starts two AsyncTasks
 * that share one timestamp name: one decodes the samples and one saves the bytes, so a decoded
 * result can be matched to its saved audio. After freeModel, decoder tasks return nothing until
 * initModel loads the model again.
 */
package com.android.eqra.fobeid.recognition.deep.offline;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.android.eqra.fobeid.io.IO_Environment;
import com.android.eqra.fobeid.recognition.audio.WavHeader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.mozilla.deepspeech.libdeepspeech.DeepSpeechModel;

public class DeepOffline {

    /**
     * Paths are appended to IO_Environment.getAppDirectory and match the directory and files that
     * DownloadModels creates and downloads.
     */
    private static final String AUDIOS_DIR = "/Android/data/com.melvilix.android/data/stt.audios/";
    private static final String TFLITE_SD = "/Android/data/com.melvilix.android/data/stt.model/deepspeech-0.8.0-models.tflite";
    private static final String SCORER_SD = "/Android/data/com.melvilix.android/data/stt.model/deepspeech-0.8.0-models.scorer";

    /**
     * Null until initModel loads it and again after freeModel; decoder tasks read it on a
     * background thread.
     */
    private DeepSpeechModel cSTTModel = null;

    /**
     * Number of candidate transcriptions the decoder keeps while searching; set once when the
     * model is loaded.
     */
    private final int BEAM_WIDTH = 50;

    private Context cContext;

    private DeepRecognitionListener callback;

    /**
     * Last decoded text, used to skip repeated results
     */
    private String tmpResult = "";

    public DeepOffline(DeepRecognitionListener listener, Context cContext) {
        this.cContext = cContext;
        LoaderListener(listener);
    }

    public void initModel() {
        if (cContext == null) {
            callback.onErrorDecode("Sorry, Context is not defined");
            return;
        }
        try {
            if (cSTTModel == null) {
                // Loaded only when absent, so repeated initModel calls reuse the loaded model and
                // still report onReadyDecode.
                cSTTModel = new DeepSpeechModel(IO_Environment.getAppDirectory(cContext).concat(TFLITE_SD));
                if (cSTTModel == null && callback != null) {
                    callback.onErrorDecode("Sorry, can't prepare models 001");
                    return;
                }
                cSTTModel.setBeamWidth(BEAM_WIDTH);
                // The scorer is attached after the acoustic model is created; a failure in either
                // step is caught below and reported with the same message.
                cSTTModel.enableExternalScorer(IO_Environment.getAppDirectory(cContext).concat(SCORER_SD));
            }
            if (callback != null)
                callback.onReadyDecode();
        } catch (IllegalStateException e) {
            callback.onErrorDecode("Sorry, can't prepare models 001");
        } catch (NullPointerException e) {
            callback.onErrorDecode("Sorry, can't prepare models 001");
        } catch (RuntimeException e) {
            callback.onErrorDecode("Sorry, can't prepare models 001");
        } catch (Exception e) {
            callback.onErrorDecode("Sorry, can't prepare models 001");
        }
    }

    /**
     * Errors while freeing are swallowed. The model reference is cleared, so initModel will
     * reload it after this.
     */
    public void freeModel() {
        try {
            if (cSTTModel != null) {
                DeepSpeechModel model = cSTTModel;
                // Cleared before the native free, so a decoder task started afterwards finds null
                // and returns nothing instead of using the freed model.
                cSTTModel = null;
                model.freeModel();
            }
        } catch (Exception e) {

        }
    }

    public void decode(short[] samples, byte[] recorder) {
        // The millisecond timestamp names both the saved audio and the decoded result passed to
        // onDecode. Both tasks use AsyncTask's default serial executor, so they run one after
        // another in the order queued.
        String itemName = String.valueOf(System.currentTimeMillis());
        new _DecoderTask(itemName).execute(samples);
        new _SaveTask(itemName).execute(recorder);
    }

    private class _SaveTask extends AsyncTask<byte[], Void, Void> {

        String itemName;

        public _SaveTask(String itemName) {
            this.itemName = itemName;
        }

        @Override
        protected Void doInBackground(byte[]... record) {
            Log.e("@", "_SaveTask ::: -- doInBackground ");
            if (cContext == null) {
                return null;
            }
            if (record == null || record.length == 0) {
                return null;
            }
            byte[] buffer = record[0];
            if (buffer == null || buffer.length == 0) {
                return null;
            }

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(buffer, 0, buffer.length);

            try {
                // The raw PCM bytes are written to itemName.raw, WavHeader converts them to
                // itemName.wav beside it, and the raw file is then deleted. An IOException skips
                // the remaining steps, which can leave the raw file behind.
                String rawFileName = IO_Environment.getAppDirectory(cContext).concat(AUDIOS_DIR.concat(String.format("%s.raw", itemName)));
                File file = new File(rawFileName);
                FileOutputStream fos = new FileOutputStream(file);
                out.writeTo(fos);
                fos.close();

                String wavFileName = IO_Environment.getAppDirectory(cContext).concat(AUDIOS_DIR.concat(String.format("%s.wav", itemName)));
                Log.e("@", "_SaveTask ::: -- wavFile :: " + wavFileName);
                WavHeader wavHeader = new WavHeader();
                wavHeader.convertRawToWav(rawFileName, wavFileName);

                file.delete();
            } catch (IOException ignored) {

            }
            return null;
        }
    }

    private class _DecoderTask extends AsyncTask<short[], Void, String> {

        String cItemName;

        public _DecoderTask(String itemName) {
            this.cItemName = itemName;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(short[]... samples) {
            Log.e("@", "_DecodedTask ::: -- doInBackground ");
            short[] buffer = samples[0];
            if (buffer == null || buffer.length == 0) {
                return null;
            }
            if (cSTTModel == null) {
                return null;
            }
            // The whole buffer is decoded in one call; the length passed is a sample count, not a
            // byte count.
            String decoded_new = cSTTModel.stt(buffer, buffer.length);
            Log.e("@", "-- decoded_new ::: " + decoded_new);
            // A result equal to the previous text after trimming is dropped: with previous
            // "hello", a new "hello " returns null. Any other text replaces tmpResult and is
            // returned.
            if (!tmpResult.equals(decoded_new.trim())) {
                tmpResult = decoded_new;
                return decoded_new;

            }
            return null;
        }

        @Override
        protected void onPostExecute(String param) {
            // Runs on the main thread. A null result, from empty input, a missing model or a
            // repeated text, never reaches the listener.
            super.onPostExecute(param);
            Log.e("@", "_DecodedTask ::: -- onPostExecute ");
            if (param == null) {
                return;
            }
            if (callback != null)
                callback.onDecode(param, cItemName);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }


    private void LoaderListener(DeepRecognitionListener listener) {
        this.callback = listener;
    }

    /**
     * Callback Listener from recognizer
     */
    public interface DeepRecognitionListener {

        void onReadyDecode();

        /**
         * Receives new decoded text and the timestamp name shared with the saved WAV file.
         */
        void onDecode(String param, String itemName);

        /**
         * Receives a fixed message when loading fails or no context is set.
         */
        void onErrorDecode(String param);

    }
}
