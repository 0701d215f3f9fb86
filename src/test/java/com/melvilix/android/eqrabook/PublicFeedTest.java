package com.melvilix.android.eqrabook;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.melvilix.android.eqrabook.model.EventBean_TMP;
import com.melvilix.android.eqrabook.model.UserBean_TMP;
import com.melvilix.android.eqrabook.util.TempDataBase_TMP;
import com.melvilix.android.eqrabook.view.fragment.PublicFragment;
import com.melvilix.android.tasmee.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The public feed (PublicFragment) against the stand-in server: what it holds, a new post, a like. */
@RunWith(RobolectricTestRunner.class)
public class PublicFeedTest {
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
    public void feedShowsTheServersPostsPutsANewPostFirstAndCountsALike() throws Exception {
        UserBean_TMP admin = book.admin("admin@eqra.example", "moderator");
        book.post(admin, "First idea");
        EventBean_TMP second = book.post(admin, "Second idea");
        UserBean_TMP me = book.member("reader@eqra.example", "reader1");
        TempDataBase_TMP.setUserBean(me);

        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PublicFragment feed = new PublicFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, feed).commitNow();
        RecyclerView list = feed.getView().findViewById(R.id.recyclerViewBookPublic);

        // the server's posts, newest first
        BookFixture.await(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Second idea", BookFixture.rowText(list, 0, R.id.contentPOST));
        assertEquals("First idea", BookFixture.rowText(list, 1, R.id.contentPOST));
        assertEquals("moderator", BookFixture.rowText(list, 0, R.id.usernamePOST));

        // a post written in the feed, with a photo from the camera, goes to the server and comes first
        android.graphics.Bitmap photo = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        feed.onActivityResult(902, android.app.Activity.RESULT_OK, new android.content.Intent().putExtra("data", photo));
        BookFixture.typeAndSend((EditText) feed.getView().findViewById(R.id.ContentEditAddPostInclude), "My own idea");
        BookFixture.await(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("My own idea", BookFixture.rowText(list, 0, R.id.contentPOST));
        List<EventBean_TMP> mine = book.api.GetEvents(me.getAuthorization(), "POST_MINE", 1, me.getId(), 0, null, 0, 0).execute().body().getEventBeanTMP();
        assertEquals("My own idea", mine.get(0).getIdeaBean().getContent());
        String image = mine.get(0).getIdeaBean().getImageURLs();
        BookFixture.await(() -> book.server.object(image.substring(image.indexOf("eqrabook-upload-images/"))) != null);

        // a like shows a count of one, and the server counts it
        assertEquals(View.GONE, BookFixture.rowView(list, 1, R.id.countLikeValuePOST).getVisibility());
        BookFixture.rowView(list, 1, R.id.likeBtnPOST).performClick();
        BookFixture.await(() -> "1".equals(BookFixture.rowText(list, 1, R.id.countLikeValuePOST)));
        assertEquals(View.VISIBLE, BookFixture.rowView(list, 1, R.id.countLikeValuePOST).getVisibility());
        EventBean_TMP seen = book.api.GetEvents(me.getAuthorization(), "POST_PUBLIC", 1, 0, 0, null, 0, 0).execute().body().getEventBeanTMP().get(0);
        assertEquals(second.getId(), seen.getId());
        assertEquals(1, seen.getIdeaBean().getCountLikes());
        assertEquals(true, seen.getIdeaBean().isLiked());
    }
}
