/*
 * Declares the Retrofit endpoints for user accounts, events, idea status and likes on the server's
 * /BOOK/api paths. Each method only builds a Call. Nothing is sent until a caller executes or
 * enqueues it, and the reply body is converted into the named response type by the converter the
 * Retrofit instance was built with. Token parameters go into the Authorization header unchanged,
 * so any scheme prefix must already be on the string. The event read puts its filters in request
 * headers, while the event and like writes put theirs in the query string.
 */
package com.melvilix.android.eqrabook.api;

import com.melvilix.android.eqrabook.api.response.ErrorResponse;
import com.melvilix.android.eqrabook.api.response.EventResponse;
import com.melvilix.android.eqrabook.api.response.UserResponse;
import com.melvilix.android.eqrabook.model.UserBean_TMP;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

/**
 * use Retrofit to send request to server
 */
public interface APIInterface {

    /**
     * The leading slash makes Retrofit resolve this path against the host root, so any path
     * segment in the base URL is dropped, and the same holds for every endpoint here.
     */
    @Headers({"Content-Type: application/json; charset=utf-8;"})
    @POST("/BOOK/api/User")
    Call<UserResponse> LoginOrRegister(@Body UserBean_TMP user);

    /**
     * Sends the same UserBean_TMP body as LoginOrRegister but adds the caller's token; the reply
     * message may be one of the verify-email texts that APITranslateError maps.
     */
    @Headers({"Content-Type: application/json; charset=utf-8;"})
    @POST("/BOOK/api/UserAuth")
    Call<UserResponse> RequestVerifyEmail(@Header("Authorization") String token,
                                          @Body UserBean_TMP user);

    @Headers({"Content-Type: application/json; charset=utf-8;"})
    @PUT("/BOOK/api/User")
    Call<UserResponse> UpdateUserInfo(@Header("Authorization") String token,
                                      @Body UserBean_TMP user);

    /**
     * The email travels as a request header, not a query parameter, and this GET carries no body
     * despite the declared content type.
     */
    @Headers({"Content-Type: application/x-www-form-urlencoded; charset=utf-8;"})
    @GET("/BOOK/api/User")
    Call<UserResponse> CheckIsAdmin(@Header("Email") String email);

    /**
     * All filters are headers. Int values are sent as their decimal text, and Retrofit omits a
     * header whose String value is null, so passing null for type or searchText drops that header
     * entirely.
     */
    @Headers({"Content-Type: application/x-www-form-urlencoded; charset=utf-8;"})
    @GET("/BOOK/api/Event")
    Call<EventResponse> GetEvents(@Header("Authorization") String token,
                                  @Header("Type") String type,
                                  @Header("Page") int page,
                                  @Header("UserId") int userId,
                                  @Header("AdminId") int adminId,
                                  @Header("SearchText") String searchText,
                                  @Header("PostId") int postId,
                                  @Header("CommentId") int commentId);

    /**
     * Same path as GetEvents but POST, with every field in the URL query string rather than a
     * body, so long content or URL lists lengthen the URL; Retrofit leaves out a query parameter
     * whose String value is null.
     */
    @Headers({"Content-Type: application/x-www-form-urlencoded; charset=utf-8;"})
    @POST("/BOOK/api/Event")
    Call<EventResponse> SetEvents(@Header("Authorization") String token,
                                  @Query("Action") String action,
                                  @Query("UserId") int userId,
                                  @Query("PostId") int postId,
                                  @Query("CommentId") int commentId,
                                  @Query("id") int id,
                                  @Query("imageURLs") String imageURLs,
                                  @Query("videoURLs") String videoURLs,
                                  @Query("audioURLs") String audioURLs,
                                  @Query("content") String content);

    /**
     * Callers read the outcome from an ErrorResponse, not event data, even though the path is the
     * event endpoint.
     */
    @Headers({"Content-Type: application/x-www-form-urlencoded; charset=utf-8;"})
    @PUT("/BOOK/api/Event")
    Call<ErrorResponse> UpdateStatusIdea(@Header("Authorization") String token,
                                         @Query("Action") String action,
                                         @Query("Status") String status,
                                         @Query("Note") String note,
                                         @Query("AdminId") int adminId,
                                         @Query("UserId") int userId,
                                         @Query("EventId") int eventId,
                                         @Query("IdeaId") int ideaId,
                                         @Query("id") int id,
                                         @Query("imageURLs") String imageURLs,
                                         @Query("videoURLs") String videoURLs,
                                         @Query("audioURLs") String audioURLs,
                                         @Query("content") String content);

    /**
     * The Action value tells the server whether this is a like or a dislike; this interface passes
     * it through as given.
     */
    @Headers({"Content-Type: application/x-www-form-urlencoded; charset=utf-8;"})
    @POST("/BOOK/api/Like")
    Call<ErrorResponse> LikeOrDislikeIdea(@Header("Authorization") String token,
                                          @Query("Action") String action,
                                          @Query("UserId") int userId,
                                          @Query("IdeaId") int ideaId);

}
