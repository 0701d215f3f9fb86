/*
 * Makes sure the speech model and scorer files exist in the app directory, downloads whichever is
 * missing or too small, and reports the outcome through DownloadModelsListener. onStartLoadingHMM
 * fires on the calling thread. The file work runs on a new background thread, so onLoadedHMM or
 * onErrorLoadingHMM arrive off the main thread.
 */
package com.android.eqra.fobeid.recognition.deep.offline;

import android.app.Activity;

import com.android.eqra.fobeid.io.FileIO;
import com.android.eqra.fobeid.webservice.DataOnline;

public class DownloadModels {

    /**
     * Paths are relative to the app directory and match the paths DeepOffline loads from and saves
     * to.
     */
    public static final String DEEP_MODELS_DIR = "/Android/data/com.melvilix.android/data/stt.model";
    public static final String DEEP_AUDIOS_DIR = "/Android/data/com.melvilix.android/data/stt.audios/";
    private static final String MODELS_URL = "https://deep-models.example/stt/";
    public static final String TFLITE_URL = MODELS_URL + "deepspeech-0.8.0-models.tflite";
    public static final String SCORER_URL = MODELS_URL + "deepspeech-0.8.0-models.scorer";
    public static final String TFLITE_SD = "/Android/data/com.melvilix.android/data/stt.model/deepspeech-0.8.0-models.tflite";
    public static final String SCORER_SD = "/Android/data/com.melvilix.android/data/stt.model/deepspeech-0.8.0-models.scorer";

    private DownloadModelsListener listener;

    public DownloadModels(DownloadModelsListener listener) {
        LoaderListener(listener);
    }

    public void startLoadingOnline(Activity activity) {
        listener.onStartLoadingHMM();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The runnable is posted to the UI thread, but the downloads run on this separate
                // thread, which keeps the network and disk work off the UI thread.
                new Thread() {
                    @Override
                    public void run() {
                        new FileIO().mkdirs(activity, DEEP_MODELS_DIR);
                        new FileIO().mkdirs(activity, DEEP_AUDIOS_DIR);
                        // A file counts as present only above a byte threshold, 45000000 for the
                        // model and 26000000 for the scorer, so a partial download is fetched
                        // again.
                        boolean isDownloadedTFLite = new FileIO().getItemSize(activity, TFLITE_SD) > 45000000;
                        boolean isDownloadedFullModels = new FileIO().getItemSize(activity, SCORER_SD) > 26000000;

                        byte[] binTFLite = null;
                        if (!isDownloadedTFLite) {
                            // Any existing undersized file is removed before the fresh download is
                            // written.
                            new FileIO().deleteItem(activity, TFLITE_SD);
                            binTFLite = new DataOnline().getBinary(url(TFLITE_URL));
                            // The result of the write becomes the presence flag checked below.
                            isDownloadedTFLite = new FileIO().write(activity, binTFLite, TFLITE_SD);
                        }

                        byte[] binDeepVoiceWordsPS = null;
                        if (!isDownloadedFullModels) {
                            new FileIO().deleteItem(activity, SCORER_SD);
                            binDeepVoiceWordsPS = new DataOnline().getBinary(url(SCORER_URL));
                            isDownloadedFullModels = new FileIO().write(activity, binDeepVoiceWordsPS, SCORER_SD);
                        }

                        // Both files are attempted before any failure is reported, so one failed
                        // download does not stop the other.
                        if (!isDownloadedTFLite) {
                            listener.onErrorLoadingHMM();
                            return;
                        }

                        if (!isDownloadedFullModels) {
                            listener.onErrorLoadingHMM();
                            return;
                        }
                        listener.onLoadedHMM();
                    }
                }.start();
            }
        });
    }

    /**
     * The system property "deep.models.url" replaces the MODELS_URL part, e.g. with a server on this machine.
     */
    private static String url(String modelUrl) {
        // Cuts MODELS_URL's length off the front and keeps the file name, so modelUrl must begin
        // with MODELS_URL. With the property unset, the URL comes back unchanged.
        return System.getProperty("deep.models.url", MODELS_URL) + modelUrl.substring(MODELS_URL.length());
    }

    public void LoaderListener(DownloadModelsListener listener) {
        this.listener = listener;
    }

    public interface DownloadModelsListener {
        void onStartLoadingHMM();

        void onLoadedHMM();

        void onErrorLoadingHMM();
    }
}
