/*
 * Gson binds the JSON "ayahs" array to a list of VerseModel; @Expose matters only when Gson
 * requires exposed fields.
 */
package com.android.eqra.fobeid.api.alquran.cloud.response;

import com.android.eqra.fobeid.io.bean.VerseModel;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AyahsResponse {
    @SerializedName("ayahs")
    @Expose
    private List<VerseModel> ayahs;

    public List<VerseModel> getAyahs() {
        // Null when the JSON had no "ayahs" key, since nothing initialises the field.
        return ayahs;
    }

    public void setAyahs(List<VerseModel> ayahs) {
        this.ayahs = ayahs;
    }

    @Override
    public String toString() {
        return "AyahsResponse{" +
                "ayahs=" + ayahs +
                '}';
    }
}
