/*
 * Declares two Retrofit GET endpoints, typed as VerseResponse and ReciterResponse; each method
 * only builds a Call, which the caller must execute or enqueue.
 */
package com.android.eqra.fobeid.api.alquran.cloud;

import com.android.eqra.fobeid.api.alquran.cloud.response.ReciterResponse;
import com.android.eqra.fobeid.api.alquran.cloud.response.VerseResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;

public interface APIInterface {

    /**
     * Both path values are substituted into the URL as given, so SurahIndex "2" produces a request
     * to /v1/surah/2/ followed by the edition.
     */
    @GET("/v1/surah/{SurahIndex}/{ReciterIdentifier}")
    @Headers("Content-Type: application/json")
    Call<VerseResponse> GetVersesURLService(@Path("SurahIndex") String SurahIndex, @Path("ReciterIdentifier") String ReciterEdition);

    @GET("/v1/edition?format=audio&language=ar")
    @Headers("Content-Type: application/json")
    Call<ReciterResponse> GetEditionService();

}
