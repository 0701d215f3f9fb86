package com.android.eqra.fobeid.api.alquran.cloud.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The service's answer to a surah of one reciter: its own status code and the verses' audio.
 */
public class VerseResponse {
    /**
     * The service's own status code, apart from the HTTP status.
     */
    @SerializedName("code")
    @Expose
    private int code;

    @SerializedName("data")
    @Expose
    private AyahsResponse data;

    public int getCode() {
        return code;
    }

    /**
     * Null when the body has no data field, since Gson leaves it unset.
     */
    public AyahsResponse getData() {
        return data;
    }
}
