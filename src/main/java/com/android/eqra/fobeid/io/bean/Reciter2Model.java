package com.android.eqra.fobeid.io.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One audio edition of the Quran cloud service, read from JSON by Gson.
 */
public class Reciter2Model {
    /**
     * Only the identifier is read from each edition; Gson skips the other JSON fields.
     */
    @SerializedName("identifier")
    @Expose
    private String identifier;

    public String getIdentifier() {
        return identifier;
    }
}
