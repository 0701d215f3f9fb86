/*
 * Gson-mapped data holder for one token in a server result. It carries surah, ayah and token
 * indices, plain and ar spellings, a display color and two flags, pronunciation arrays, nested
 * rule lists and an optional error. Every field has a matching get and set method, and there is no
 * other logic besides toString.
 */
package com.android.eqra.fobeid.recognition.deep.util;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.List;

public class ServerTokenResult {
    @Expose
    @SerializedName("surahIndex")
    private int surahIndex;
    /**
     * If the key is absent, Gson leaves int fields at 0, so a missing index looks the same as
     * index 0.
     */
    @Expose
    @SerializedName("ayahIndex")
    private int ayahIndex;
    @Expose
    @SerializedName("tokenIndex")
    private int tokenIndex;
    @Expose
    @SerializedName("token")
    private String token;
    @Expose
    @SerializedName("arToken")
    private String arToken;
    @Expose
    @SerializedName("color")
    private String color;
    /**
     * Both booleans stay false when their keys are missing.
     */
    @Expose
    @SerializedName("isProcessing")
    private boolean isProcessing;
    @Expose
    @SerializedName("isShown")
    private boolean isShown;
    /**
     * pronounceTokenIds, pronounceTokenTypes and pronounce are separate arrays, and nothing here
     * checks that their lengths match.
     */
    @Expose
    @SerializedName("pronounceTokenIds")
    private int[] pronounceTokenIds;
    @Expose
    @SerializedName("pronounceTokenTypes")
    private int[] pronounceTokenTypes;
    @Expose
    @SerializedName("pronounce")
    private String[] pronounce;
    /**
     * Parsed as a list of lists of ServerTokenRule. It is null when the key is absent.
     */
    @Expose
    @SerializedName("rules")
    private List<List<ServerTokenRule>> rules;
    /**
     * Stays null unless the JSON contains an err object.
     */
    @Expose
    @SerializedName("err")
    private ServerTokenError err;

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

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getArToken() {
        return arToken;
    }

    public void setArToken(String arToken) {
        this.arToken = arToken;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public boolean isProcessing() {
        return isProcessing;
    }

    public void setProcessing(boolean processing) {
        isProcessing = processing;
    }

    public boolean isShown() {
        return isShown;
    }

    public void setShown(boolean shown) {
        isShown = shown;
    }

    /**
     * The getters return the stored arrays and list themselves, so a caller's changes to them show
     * up in this object.
     */
    public int[] getPronounceTokenIds() {
        return pronounceTokenIds;
    }

    public void setPronounceTokenIds(int[] pronounceTokenIds) {
        this.pronounceTokenIds = pronounceTokenIds;
    }

    public int[] getPronounceTokenTypes() {
        return pronounceTokenTypes;
    }

    public void setPronounceTokenTypes(int[] pronounceTokenTypes) {
        this.pronounceTokenTypes = pronounceTokenTypes;
    }

    public String[] getPronounce() {
        return pronounce;
    }

    public void setPronounce(String[] pronounce) {
        this.pronounce = pronounce;
    }

    public List<List<ServerTokenRule>> getRules() {
        return rules;
    }

    public void setRules(List<List<ServerTokenRule>> rules) {
        this.rules = rules;
    }

    public ServerTokenError getErr() {
        return err;
    }

    public void setErr(ServerTokenError err) {
        this.err = err;
    }

    /**
     * rules and err are left out of the string.
     */
    @Override
    public String toString() {
        return "ServerTokenResult{" +
                "surahIndex=" + surahIndex +
                ", ayahIndex=" + ayahIndex +
                ", tokenIndex=" + tokenIndex +
                ", token='" + token + '\'' +
                ", arToken='" + arToken + '\'' +
                ", color='" + color + '\'' +
                ", isProcessing=" + isProcessing +
                ", isShown=" + isShown +
                ", pronounceTokenIds=" + Arrays.toString(pronounceTokenIds) +
                ", pronounceTokenTypes=" + Arrays.toString(pronounceTokenTypes) +
                ", pronounce=" + Arrays.toString(pronounce) +
                '}';
    }
}
