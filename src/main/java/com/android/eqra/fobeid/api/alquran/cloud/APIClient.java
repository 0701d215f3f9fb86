package com.android.eqra.fobeid.api.alquran.cloud;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit client of the Quran cloud REST service. The system property "alquran.cloud.url" points
 * it at another address, such as a server on this machine.
 */
public class APIClient {
    public static final String BASE_URL = "https://api.alquran.cloud/";

    /**
     * Builds a new Retrofit on each call, so the property is read every time. Retrofit rejects a
     * base URL that does not end in '/'.
     */
    public static Retrofit getClient() {
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("alquran.cloud.url", BASE_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
