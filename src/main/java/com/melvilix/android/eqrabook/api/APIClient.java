package com.melvilix.android.eqrabook.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit client of the eqrabook REST server. Every path of APIInterface is absolute under
 * /BOOK/api/, so only scheme, host and port come from here: the system property "eqrabook.api.url"
 * gives them (for example the stand-in server on this machine), else this machine's port 80.
 * Answers come back on the main thread, where the callers touch their views.
 */
public class APIClient {
    public static final String BASE_URL = "http://localhost/";

    private static final Executor MAIN_THREAD = new Executor() {
        @Override
        public void execute(Runnable command) {
            // The answer is posted to the main looper, so a callback runs after the current
            // main-thread work and never inline.
            new Handler(Looper.getMainLooper()).post(command);
        }
    };

    public static Retrofit getClient() {
        // A new Retrofit is built on every call. The property value must end in "/", or Retrofit
        // rejects it as a base URL.
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("eqrabook.api.url", BASE_URL))
                .callbackExecutor(MAIN_THREAD)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
