/*
 * Builds a prayer-times request from latitude, longitude, date and method name, and fetches it
 * with a blocking OkHttp call, returning the response text or null when the call fails. getMethods
 * returns fixed labels, each starting with a short code before a colon; DEFAULT_METHOD matches the
 * fourth code.
 */
package com.android.eqra.fobeid.service;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PrayerTimesService {


    private static final String SECRET_KEY="YOUR_API_KEY";
    private static final String DOMAN="https://api.islamhouse.com/";
    private static final String CONTENT_TYPE="application/x-www-form-urlencoded";
    public static final String DEFAULT_METHOD="Makkah";



    public PrayerTimesService() {

    }

    public List<String> getMethods() {
        List<String> list = new ArrayList<>();
        list.add("MWL: Muslim World League");
        list.add("ISNA: Islamic Society of North America");
        list.add("Egypt: Egyptian General Authority of Survey");
        list.add("Makkah: Umm al-Qura University, Makkah");
        list.add("Karachi: University of Islamic Sciences, Karachi");
        list.add("Tehran: Institute of Geophysics, University of Tehran");
        return list;
    }

    public String getTimes( String latitude , String   longitude , String date , String  method ) {

        String responseBody="";
        String GET_TIMES_URL = DOMAN+"v1/"+SECRET_KEY+"/services/praytime/get-times/";
        // The four arguments go into the path as given and in this order, without URL encoding,
        // followed by "json".
        GET_TIMES_URL+=latitude+"/"+longitude+"/"+date+"/"+method+"/";
        GET_TIMES_URL+="json";

        // The key is replaced with asterisks so the logged URL does not show it.
        Log.e("@URL",GET_TIMES_URL.replace(SECRET_KEY, "***"));

        responseBody=GET(GET_TIMES_URL);
        return responseBody;
    }



    /**
     * Blocks until the response arrives or a timeout hits, so it must be called off the main
     * thread; a new client is built on each call.
     */
    protected String GET(String urlFromDate ) {

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();

        MediaType mediaType = MediaType.parse(CONTENT_TYPE);


        Request request = new Request.Builder()
                .url(urlFromDate)
                .get()
                .addHeader("content-type", CONTENT_TYPE)
                .addHeader("cache-control", "no-cache")

                .build();


        // Fetching the data from the server
        try {

            Response response = null;
            // OkHttp returns error statuses as normal responses, so an error page body comes back
            // as text; only exceptions, such as timeouts or lost connections, lead to null.
            response = client.newCall(request).execute();
            String res = response.body().string();

            return res;
        } catch (Exception e) {

            return null;
        }

    }


}
