/*
 * A mutable holder of one word's timing in a recitation, keyed by surah, ayah and word position.
 * It has no logic and checks nothing, so an end time before the start time, or a null word, is
 * kept exactly as given.
 */
package com.android.eqra.fobeid.io.bean;

/**
 * When one word of a verse is recited in the reciter's audio, and whether it is shown yet.
 */
public class TokenDuration {
    private int surahIndex;
    private int ayahIndex;
    private int tokenIndex;
    /**
     * Neither time is converted or bounded here. Their unit is whatever the code that sets them
     * uses.
     */
    private int startTime;
    private int endTime;
    private String word;
    /**
     * show starts false, so a new entry counts as not yet shown until setShow(true) is called.
     */
    private boolean show;

    public int getSurahIndex() {
        return surahIndex;
    }

    public void setSurahIndex(int surahIndex) {
        this.surahIndex = surahIndex;
    }

    public int getAyahIndex() {
        return ayahIndex;
    }

    public void setAyahIndex(int ayahIndex) {
        this.ayahIndex = ayahIndex;
    }

    public int getTokenIndex() {
        return tokenIndex;
    }

    public void setTokenIndex(int tokenIndex) {
        this.tokenIndex = tokenIndex;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }
}
