package com.android.eqra.fobeid.recognition.deep.util;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The recognizer's error for one word: the message key MsgTranslate explains and the word as it was said.
 */
public class ServerTokenError {
    /**
     * Both fields are null when absent from the JSON; msg is a key, not display text.
     */
    @Expose
    @SerializedName("msg")
    private String msg;
    @Expose
    @SerializedName("token")
    private String token;

    public String getMsg() {
        return msg;
    }

    public String getToken() {
        return token;
    }
}
