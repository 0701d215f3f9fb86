package com.android.eqra.fobeid.api.alquran.cloud.response;

import com.android.eqra.fobeid.io.bean.Reciter2Model;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The service's answer to the audio edition list: its own status code and the editions.
 */
public class ReciterResponse {
    /**
     * The service's own status code in the body, apart from the HTTP status.
     */
    @SerializedName("code")
    @Expose
    private int code;

    @SerializedName("data")
    @Expose
    private List<Reciter2Model> data;

    public int getCode() {
        return code;
    }

    /**
     * Null when the body has no data field, since Gson leaves a missing field unset.
     */
    public List<Reciter2Model> getData() {
        return data;
    }
}
