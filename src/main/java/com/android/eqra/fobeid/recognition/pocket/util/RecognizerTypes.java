/*
 * Holds four independent boolean flags behind plain getters and setters; nothing here validates or
 * links them, so any combination can be set.
 */
package com.android.eqra.fobeid.recognition.pocket.util;

public class RecognizerTypes {
    /**
     * Each flag stays false in a new instance until its setter is called.
     */
    private boolean isBatch;
    private boolean isContinuous;
    private boolean isFreeRecognizer;
    private boolean isAdaptAudio;

    public boolean isBatch() {
        return isBatch;
    }

    public void setBatch(boolean batch) {
        isBatch = batch;
    }

    public boolean isContinuous() {
        return isContinuous;
    }

    public void setContinuous(boolean continuous) {
        isContinuous = continuous;
    }

    public boolean isFreeRecognizer() {
        return isFreeRecognizer;
    }

    public void setFreeRecognizer(boolean freeRecognizer) {
        isFreeRecognizer = freeRecognizer;
    }

    public boolean isAdaptAudio() {
        return isAdaptAudio;
    }

    public void setAdaptAudio(boolean adaptAudio) {
        isAdaptAudio = adaptAudio;
    }
}
