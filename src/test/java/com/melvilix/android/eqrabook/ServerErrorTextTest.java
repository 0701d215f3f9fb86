/*
 * Checks that APITranslateError turns each server answer's message into the user-facing text. A
 * new BookFixture is made before each test and its server is stopped after it, so accounts made in
 * one test stay in that test. The error helper reads an error body as JSON into ErrorResponse and
 * passes its message, with the app's Resources, to getError. Success answers skip the JSON step:
 * their body's message goes straight to getError.
 */
package com.melvilix.android.eqrabook;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import com.google.gson.Gson;
import com.melvilix.android.eqrabook.api.APITranslateError;
import com.melvilix.android.eqrabook.api.response.ErrorResponse;
import com.melvilix.android.eqrabook.api.response.UserResponse;
import com.melvilix.android.eqrabook.model.UserBean_TMP;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Response;

/** The texts APITranslateError gives for the stand-in server's answers, read as the screens read them. */
@RunWith(RobolectricTestRunner.class)
public class ServerErrorTextTest {
    /**
     * These are the Robolectric application's resources, so getError resolves the app's own
     * strings in the test's default configuration.
     */
    private final Resources res = RuntimeEnvironment.getApplication().getResources();
    private BookFixture book;

    @Before
    public void startServer() throws Exception {
        book = new BookFixture();
    }

    @After
    public void stopServer() {
        book.server.stop();
    }

    /** The message of an error answer, parsed from its body as the screens do. */
    private String error(Response<?> r) throws Exception {
        // Only valid for an unsuccessful response: Retrofit gives a null errorBody for a
        // successful one, and this line would then throw.
        return APITranslateError.getError(new Gson().fromJson(r.errorBody().string(), ErrorResponse.class).getMessage(), res);
    }

    @Test
    public void authorizationAndRightsErrors() throws Exception {
        UserBean_TMP me = book.member("reader@eqra.example", "reader1");
        // A missing token gives the sign-in text, while the malformed token on the next call gives
        // the rights text, so the two cases map to different messages.
        assertEquals("Please sign in again.", error(book.api.GetEvents(null, "POST_PUBLIC", 1, 0, 0, null, 0, 0).execute()));
        assertEquals("You are not allowed to do this.", error(book.api.GetEvents("not-a-token", "POST_PUBLIC", 1, 0, 0, null, 0, 0).execute()));
        // The token is valid here, but a plain member asking for EVENT_PENDING still gets the
        // rights text.
        assertEquals("You are not allowed to do this.", error(book.api.GetEvents(me.getAuthorization(), "EVENT_PENDING", 1, 0, me.getId(), null, 0, 0).execute()));
        // me.getId() + 1 is a user id no call in this test created. The next call keeps the real
        // id and asks for idea 999 instead, which gives the not-found text.
        assertEquals("Unknown user.", error(book.api.LikeOrDislikeIdea(me.getAuthorization(), "LIKE", me.getId() + 1, 1).execute()));
        assertEquals("It was not found.", error(book.api.LikeOrDislikeIdea(me.getAuthorization(), "LIKE", me.getId(), 999).execute()));
        // A post whose text is one blank space counts as missing data.
        assertEquals("Some data is missing or wrong.", error(book.api.SetEvents(me.getAuthorization(), "POST", me.getId(), 0, 0, 0, null, null, null, " ").execute()));
        // A photo URL on another host gives the photo text rather than the data text.
        assertEquals("The photo could not be used.", error(book.api.SetEvents(me.getAuthorization(), "POST", me.getId(), 0, 0, 0, "http://elsewhere/a.jpg", null, null, "hi").execute()));
    }

    @Test
    public void signUpAndActivationMessages() throws Exception {
        // The same bean is changed step by step through the test, so the order of the setters and
        // calls below matters.
        UserBean_TMP u = new UserBean_TMP();
        u.setEmail("not-an-email");
        u.setUsername("reader1");
        u.setResource("ANDROID");
        assertEquals("Enter a valid email.", error(book.api.LoginOrRegister(u).execute()));
        u.setEmail("reader@eqra.example");
        u.setUsername("abc");
        // "abc" has three letters, under the five the message asks for, while the email is now
        // valid.
        assertEquals("The username needs 5 letters or more.", error(book.api.LoginOrRegister(u).execute()));

        u.setUsername("reader1");
        // With both fields valid, the same call registers the account, and the new member comes
        // back unverified.
        UserBean_TMP joined = book.api.LoginOrRegister(u).execute().body().getcUserBeanTMP();
        assertEquals(false, joined.isVerified());
        u.setUsername("someone");
        // The email is now registered, and pairing it with another username is refused.
        assertEquals("Wrong email or username.", error(book.api.LoginOrRegister(u).execute()));

        UserResponse sent = book.api.RequestVerifyEmail(joined.getAuthorization(), joined).execute().body();
        assertEquals("We sent you a mail to confirm your account.", APITranslateError.getError(sent.getMessage(), res));
        // Fetching the URL that server.mailTo returns for this address plays the click on the
        // mailed link. After that, a resend reports the email as already confirmed and the user
        // comes back verified.
        new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(book.server.mailTo("reader@eqra.example")).build()).execute().close();
        UserResponse again = book.api.RequestVerifyEmail(joined.getAuthorization(), joined).execute().body();
        assertEquals("Your email is already confirmed.", APITranslateError.getError(again.getMessage(), res));
        assertEquals(true, again.getcUserBeanTMP().isVerified());

        // Once makeAdmin gives the account a password, a wrong one gets the text that names the
        // password, and CheckIsAdmin by email reports type ADMIN.
        book.server.makeAdmin("reader@eqra.example", "secret1");
        u.setUsername("reader1");
        u.setPassword("wrong-pass");
        assertEquals("Wrong email, username or password.", error(book.api.LoginOrRegister(u).execute()));
        assertEquals("ADMIN", book.api.CheckIsAdmin("reader@eqra.example").execute().body().getcUserBeanTMP().getType());
    }
}
