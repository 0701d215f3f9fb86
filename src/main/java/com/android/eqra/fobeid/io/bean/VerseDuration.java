/*
 * Plain holder linking one verse, given by surah and ayah index, and one reciter id to a url and a
 * durationS value. Each field has a getter and setter that store and return it as is, with no
 * range check.
 */
package com.android.eqra.fobeid.io.bean;

public class VerseDuration {
    private String url;
    private int surahIndex;
    private int ayahIndex;
    private int reciterId;
    private int durationS;

    public int getDurationS() {
        return durationS;
    }

    public void setDurationS(int durationS) {
        this.durationS = durationS;
    }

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

    public int getReciterId() {
        return reciterId;
    }

    public void setReciterId(int reciterId) {
        this.reciterId = reciterId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
