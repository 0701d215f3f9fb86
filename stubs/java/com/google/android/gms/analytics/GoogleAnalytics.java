package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Analytics (its implementation is not served): the one instance the app asks for.
 */
public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }
}
