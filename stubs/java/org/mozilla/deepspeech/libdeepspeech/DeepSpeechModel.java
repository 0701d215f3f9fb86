package org.mozilla.deepspeech.libdeepspeech;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Stand-in for DeepSpeech's model (its native library cannot load on the JVM): it opens the model file it is given
 * and recognizes nothing, so every call returns empty text.
 */
public class DeepSpeechModel {
    private boolean scorer;

    public DeepSpeechModel(String modelPath) throws FileNotFoundException {
        if (!new File(modelPath).isFile()) {
            throw new FileNotFoundException(modelPath);
        }
    }

    /**
     * Ignored here; DeepSpeech sets the decoder's beam width.
     */
    public void setBeamWidth(long beamWidth) {
    }

    public void enableExternalScorer(String scorerPath) throws FileNotFoundException {
        if (!new File(scorerPath).isFile()) {
            throw new FileNotFoundException(scorerPath);
        }
        scorer = true;
    }

    public String stt(short[] buffer, int bufferSize) {
        return "";
    }

    public void freeModel() {
        scorer = false;
    }
}
