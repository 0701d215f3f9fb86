/*
 * Carries one per-token result record: a running index, the token text, its surah, ayah and token
 * indices, an error count, an isSaying flag and a color string. Only plain getters and setters are
 * defined, so no value is validated or derived here.
 */
package com.android.eqra.fobeid.io.bean;

public class TokenResultBean {

    private int index;
    private String token;
    private int surahIndex;
    private int ayahIndex;
    private int tokenIndex;
    private int countErr;
    private boolean isSaying;
    /**
     * Kept as a String with no format check, so whatever text the caller stores is returned
     * unchanged.
     */
    private String color;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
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

    public int getTokenIndex() {
        return tokenIndex;
    }

    public void setTokenIndex(int tokenIndex) {
        this.tokenIndex = tokenIndex;
    }

    public int getCountErr() {
        return countErr;
    }

    public void setCountErr(int countErr) {
        this.countErr = countErr;
    }

    public boolean isSaying() {
        return isSaying;
    }

    public void setSaying(boolean saying) {
        isSaying = saying;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
