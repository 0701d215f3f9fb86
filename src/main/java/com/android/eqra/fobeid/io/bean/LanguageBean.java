package com.android.eqra.fobeid.io.bean;

/**
 * One entry of languages.json: its name, locale and the name shown in the list.
 */
public class LanguageBean {
    /**
     * Fields stay null, or 0 for id, until their setters run.
     */
    private String language;
    private String locale;
    /**
     * The text shown in the list, apart from the language name.
     */
    private String defaultLng;
    private int id;

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getDefaultLng() {
        return defaultLng;
    }

    public void setDefaultLng(String defaultLng) {
        this.defaultLng = defaultLng;
    }

    public void setId(int id) {
        this.id = id;
    }
}
