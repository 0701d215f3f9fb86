/*
 * Asks a discovery endpoint which speech server to use. getAvailableServerInfo builds the full
 * request URL, runs it synchronously through a newly built Retrofit client, and lets Gson map the
 * JSON body to ServerInfoResponse. Because execute blocks, callers need to run it off the Android
 * main thread.
 */
package com.android.eqra.fobeid.recognition.deep.util;

import android.util.Log;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Url;

public class ServerInfoWebService {
    public static final String API_EQRA_DEEP_IP = "http://speech-server.example";
    public static final String API_EQRA_DEEP_PORT = "4000";
    public static final String API_EQRA_DEEP_Version = "0.060";

    private Retrofit retrofit;

    /**
     * Values are inserted without URL encoding, so they must already be query-safe. Only status
     * 200 returns the body; another 2xx such as 204 returns null, as do errors.
     */
    public ServerInfoResponse getAvailableServerInfo(String username, String app, String locale,
                                                     String gender, String countryKey) {
        ServerInfoResponse data = null;

        // The port and version are written as literals here instead of using the constants, so
        // changing the constants alone does not change the request. The system property
        // "deep.discovery.url" points the request at another discovery service.
        String fullURL = System.getProperty("deep.discovery.url", API_EQRA_DEEP_IP.concat(":4000"))
                                         .concat("/iPort")
                                         .concat("?os=Android")
                                         .concat("&username" +"=" + username)
                                         .concat("&version=0.060")
                                         .concat("&app=" + app)
                                         .concat("&locale=" + locale)
                                         .concat("&gender=" + gender)
                                         .concat("&countryKey=" + countryKey);

        try {
            // Each call builds a new client through getMyRetrofit. The @Url argument overrides the
            // base URL, so the request goes to fullURL.
            APIClient apiInterface = getMyRetrofit().create(APIClient.class);
            Response<ServerInfoResponse> response = apiInterface.getServerInfo(fullURL).execute();
            Log.e("isSuccessful", response.isSuccessful() + "");
            Log.e("code", response.code() + "");

            if (response.isSuccessful()) {
                data = response.body();
                if (response.code() == 200) {
                    return data;
                }
            }
        } catch (OutOfMemoryError | Exception ee) {
            //No action
        }
        return null;
    }

    /**
     * Builds a client with 30-second connect, read and write timeouts, no automatic retry and no
     * cache. BODY-level logging writes full request and response bodies to logcat. The base URL is
     * required by the builder, but each request replaces it.
     */
    private Retrofit getMyRetrofit() {
        OkHttpClient client = null;
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        client = new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS)
                .retryOnConnectionFailure(false)
                .cache(null)
                .build();
        return retrofit = new Retrofit.Builder()
                .baseUrl(API_EQRA_DEEP_IP)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();
    }

    private interface APIClient {
        @GET
        Call<ServerInfoResponse> getServerInfo(@Url String url);
    }
}
