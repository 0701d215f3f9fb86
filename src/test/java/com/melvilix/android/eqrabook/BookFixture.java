/*
 * Gives the book tests a local BookServer and an APIInterface aimed at it, with helpers that
 * create accounts and posts through that interface and drive Robolectric views. The constructor
 * runs first: it points the API and S3 addresses, AWS region data and default TLS trust at the
 * server. member and admin go through the app's sign-up and activation; the static helpers need no
 * fixture.
 */
package com.melvilix.android.eqrabook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvilix.android.eqrabook.api.APIClient;
import com.melvilix.android.eqrabook.api.APIInterface;
import com.melvilix.android.eqrabook.api.response.EventResponse;
import com.melvilix.android.eqrabook.model.EventBean_TMP;
import com.melvilix.android.eqrabook.model.UserBean_TMP;
import com.melvilix.android.eqrabook.server.BookServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Test helper: the stand-in server on this machine, members signed up through APIInterface, waiting on the UI. */
final class BookFixture {
    final BookServer server;
    final APIInterface api;

    BookFixture() throws Exception {
        server = BookServer.start();
        System.setProperty("eqrabook.api.url", server.url());
        System.setProperty("eqrabook.s3.url", server.url());
        // The region override is read by RegionUtils.init, so the property is set before that
        // call.
        System.setProperty("com.amazonaws.regions.RegionUtils.fileOverride", server.awsRegionsFile());
        com.amazonaws.regions.RegionUtils.init();
        // HttpsURLConnection connections now trust the server's certificate.
        javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(server.awsTrust().getSocketFactory());
        api = APIClient.getClient().create(APIInterface.class);
    }

    /** Signs up as the app does, activates the account through the link the server "mailed", signs in again. */
    UserBean_TMP member(String email, String username) throws Exception {
        UserBean_TMP u = new UserBean_TMP();
        u.setEmail(email);
        u.setUsername(username);
        u.setType("USER");
        u.setResource("ANDROID");
        // The first call registers the account; a non-success reply leaves body() null, and the
        // test fails with a NullPointerException.
        UserBean_TMP joined = api.LoginOrRegister(u).execute().body().getcUserBeanTMP();
        api.RequestVerifyEmail(joined.getAuthorization(), joined).execute();
        // Fetching the link the server recorded for this email activates the account; the response
        // is closed at once.
        new OkHttpClient().newCall(new Request.Builder().url(server.mailTo(email)).build()).execute().close();
        return api.LoginOrRegister(u).execute().body().getcUserBeanTMP();
    }

    UserBean_TMP admin(String email, String username) throws Exception {
        // Builds on member; the server then grants admin rights with a password, and signing in
        // again with it returns the admin session.
        member(email, username);
        server.makeAdmin(email, "secret1");
        UserBean_TMP u = new UserBean_TMP();
        u.setEmail(email);
        u.setUsername(username);
        u.setPassword("secret1");
        u.setResource("ANDROID");
        return api.LoginOrRegister(u).execute().body().getcUserBeanTMP();
    }

    EventBean_TMP post(UserBean_TMP by, String text) throws Exception {
        // A "POST" event with zero ids and no media; the reply's first event is the new post.
        EventResponse r = api.SetEvents(by.getAuthorization(), "POST", by.getId(), 0, 0, 0, null, null, null, text).execute().body();
        return r.getEventBeanTMP().get(0);
    }

    /** The first page of the public feed as the given member sees it. */
    java.util.List<EventBean_TMP> publicFeed(UserBean_TMP as) {
        try {
            // IOException becomes AssertionError so this can run inside a BooleanSupplier passed
            // to await.
            return api.GetEvents(as.getAuthorization(), "POST_PUBLIC", 1, 0, 0, null, 0, 0).execute().body().getEventBeanTMP();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Gives up after 15 seconds; each round runs 50 ms of main-looper work, then sleeps 10 ms
        // for background threads.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** A view of the given row of a list, once the list is laid out. */
    static View rowView(RecyclerView list, int position, int viewId) {
        // An exact 480 by 4000 layout makes the list bind the rows that fit; a row below that has
        // no holder and yields null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        return row == null ? null : row.itemView.findViewById(viewId);
    }

    static String rowText(RecyclerView list, int position, int viewId) {
        View v = rowView(list, position, viewId);
        return v == null ? null : ((TextView) v).getText().toString();
    }

    /** Types a text and taps the send icon at the right end of the field, as a user does. */
    static void typeAndSend(EditText field, String text) {
        field.setText(text);
        field.layout(0, 0, 400, 60);
        // Index 2 is the right drawable, the send icon.
        assertEquals(true, field.getCompoundDrawables()[2] != null);
        long t = SystemClock.uptimeMillis();
        // A lone ACTION_UP at x 399, y 30 lands on the right end, mid-height, of the 400 by 60
        // field.
        field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 399, 30, 0));
    }
}
