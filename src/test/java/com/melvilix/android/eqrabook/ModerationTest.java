/*
 * Checks the admin's side of moderation: a member's post comes back PENDING and stays out of the
 * public feed, then the admin opens PendingFragment in a bare host activity, sees the post with
 * its accept control and accepts it. Success is read back from the server through
 * BookFixture.publicFeed.
 */
package com.melvilix.android.eqrabook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.melvilix.android.eqrabook.model.EventBean_TMP;
import com.melvilix.android.eqrabook.model.UserBean_TMP;
import com.melvilix.android.eqrabook.util.TempDataBase_TMP;
import com.melvilix.android.eqrabook.view.fragment.PendingFragment;
import com.melvilix.android.tasmee.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The admin's pending list (PendingFragment): a member's idea waits there until the admin accepts it. */
@RunWith(RobolectricTestRunner.class)
public class ModerationTest {
    private BookFixture book;

    @Before
    public void startServer() throws Exception {
        book = new BookFixture();
    }

    @After
    public void stopServer() {
        book.server.stop();
    }

    @Test
    public void theAdminAcceptsAPendingIdea() throws Exception {
        UserBean_TMP member = book.member("writer@eqra.example", "writer1");
        EventBean_TMP waiting = book.post(member, "Please publish me");
        assertEquals("PENDING", waiting.getStatus());
        // While pending, the member's public feed is empty, since this is the only post on a fresh
        // server.
        assertTrue(book.api.GetEvents(member.getAuthorization(), "POST_PUBLIC", 1, 0, 0, null, 0, 0).execute().body().getEventBeanTMP().isEmpty());
        UserBean_TMP admin = book.admin("admin@eqra.example", "moderator");
        // The admin is set before the fragment is created, so the fragment works as the admin.
        TempDataBase_TMP.setUserBean(admin);

        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PendingFragment pending = new PendingFragment();
        // commitNow attaches the fragment at once, so getView below is not null.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, pending).commitNow();
        RecyclerView list = pending.getView().findViewById(R.id.recyclerViewBookPending);
        BookFixture.await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Please publish me", BookFixture.rowText(list, 0, R.id.contentPOST));
        // The type row joins action and status with a bullet.
        assertEquals("POST \u2022 PENDING", BookFixture.rowText(list, 0, R.id.TypePOST));
        // The status area holding the accept button shows on a pending row.
        assertEquals(View.VISIBLE, BookFixture.rowView(list, 0, R.id.StatusLayoutPOST).getVisibility());

        BookFixture.rowView(list, 0, R.id.AcceptBtnPOST).performClick();
        // Acceptance reaches the server asynchronously; publicFeed throws no checked exception, so
        // it can be polled here.
        BookFixture.await(() -> !book.publicFeed(member).isEmpty());
        List<EventBean_TMP> published = book.publicFeed(member);
        assertEquals(waiting.getId(), published.get(0).getId());
        // The accepted post comes back ACTIVATED.
        assertEquals("ACTIVATED", published.get(0).getStatus());
    }
}
