/*
 * Gson target for one verse entry: the JSON key numberInSurah fills ayahIndex and the key audio
 * fills audio.
 */
package com.android.eqra.fobeid.io.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VerseModel {
    @SerializedName("numberInSurah")
    @Expose
    private int ayahIndex;

    @SerializedName("audio")
    @Expose
    private String audio;


    public int getAyahIndex() {
        return ayahIndex;
    }

    public void setAyahIndex(int ayahIndex) {
        this.ayahIndex = ayahIndex;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }


    @Override
    public String toString() {
        return "VerseModel{" +
                "ayahIndex=" + ayahIndex +
                ", audio='" + audio + '\'' +
                '}';
    }
}
