/*
 * Walks comments end to end through the activities and the local BookServer: accounts and a post
 * are made through BookFixture, TempDataBase_TMP.setUserBean sets the member the screens act as,
 * and each screen is built by Robolectric from the intent it would receive. Each test gets a fresh
 * server in startServer and stops it in stopServer. After each UI step the test waits with
 * BookFixture.await, then checks both the list rows and what the API returns.
 */
package com.melvilix.android.eqrabook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.TextView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.melvilix.android.eqrabook.model.EventBean_TMP;
import com.melvilix.android.eqrabook.model.UserBean_TMP;
import com.melvilix.android.eqrabook.util.TempDataBase_TMP;
import com.melvilix.android.eqrabook.view.activity.CommentActivity;
import com.melvilix.android.eqrabook.view.activity.SpamActivity;
import com.melvilix.android.eqrabook.view.activity.SubCommentActivity;
import com.melvilix.android.tasmee.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Comments (CommentActivity), replies (SubCommentActivity) and a spam report (SpamActivity) on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {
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
    public void aCommentAReplyAndASpamReport() throws Exception {
        // An admin writes the post, so it needs no acceptance before members can comment.
        UserBean_TMP admin = book.admin("admin@eqra.example", "moderator");
        EventBean_TMP post = book.post(admin, "An idea to discuss");
        UserBean_TMP me = book.member("reader@eqra.example", "reader1");
        TempDataBase_TMP.setUserBean(me);

        // a comment written under the post is shown in the post's comments
        Intent open = new Intent().putExtra(".EXTRA_POST_ID", post.getId());
        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, open).setup().get();
        RecyclerView commentList = comments.findViewById(R.id.recyclerViewCOMMENT);
        // The hidden progress bar marks the first load as done, so the count checked below holds
        // only the new comment.
        BookFixture.await(() -> comments.findViewById(R.id.progressBarAddCommentInclude).getVisibility() != android.view.View.VISIBLE);
        BookFixture.typeAndSend((EditText) comments.findViewById(R.id.ContentEditAddCommentInclude), "Well said");
        BookFixture.await(() -> commentList.getAdapter().getItemCount() == 1);
        assertEquals("Well said", BookFixture.rowText(commentList, 0, R.id.contentCOMMENT));
        assertEquals("reader1", BookFixture.rowText(commentList, 0, R.id.usernameCOMMENT));

        // "reply" opens the replies of that comment, where a reply is written and shown
        BookFixture.rowView(commentList, 0, R.id.replyBtnCOMMENT).performClick();
        Intent reply = shadowOf(comments).getNextStartedActivity();
        assertEquals(SubCommentActivity.class.getName(), reply.getComponent().getClassName());
        SubCommentActivity replies = Robolectric.buildActivity(SubCommentActivity.class, reply).setup().get();
        RecyclerView replyList = replies.findViewById(R.id.recyclerViewSUBCOMMENT);
        // The same wait for the first load, on the reply screen.
        BookFixture.await(() -> replies.findViewById(R.id.progressBarAddCommentInclude).getVisibility() != android.view.View.VISIBLE);
        BookFixture.typeAndSend((EditText) replies.findViewById(R.id.ContentEditAddCommentInclude), "Thank you");
        BookFixture.await(() -> replyList.getAdapter().getItemCount() == 1);
        assertEquals("Thank you", BookFixture.rowText(replyList, 0, R.id.contentSUBCOMMENT));
        // COMMENT_PUBLIC with the post id lists the post's comments; countNextEvents 1 on the
        // comment's idea shows the reply reached the server.
        List<EventBean_TMP> onServer = book.api.GetEvents(me.getAuthorization(), "COMMENT_PUBLIC", 1, 0, 0, null, post.getId(), 0).execute().body().getEventBeanTMP();
        assertEquals(1, onServer.get(0).getIdeaBean().getCountNextEvents());

        // the admin's post is reported as spam with a reason, as the row menu's spam item starts it
        Intent spam = new Intent().putExtra(".EXTRA_ACTION", post.getAction()).putExtra(".EXTRA_USER_ID", post.getUserId())
                .putExtra(".EXTRA_EVENT_ID", post.getId()).putExtra(".EXTRA_IDEA_ID", post.getIdeaId());
        SpamActivity report = Robolectric.buildActivity(SpamActivity.class, spam).setup().get();
        ((EditText) report.findViewById(R.id.TextSPAM)).setText("Advertising");
        report.findViewById(R.id.SendBtnSPAM).performClick();
        // Sending closes the screen, so isFinishing marks the report as sent.
        BookFixture.await(report::isFinishing);
        // The typed reason is the only spam note the server holds for the post.
        assertEquals(List.of("Advertising"), book.server.spamNotes(post.getId()));
        // The admin's EVENT_SPAMMING list has the reported post first.
        List<EventBean_TMP> reported = book.api.GetEvents(admin.getAuthorization(), "EVENT_SPAMMING", 1, 0, admin.getId(), null, 0, 0).execute().body().getEventBeanTMP();
        assertEquals(post.getId(), reported.get(0).getId());
        // The reported post leaves the member's public feed, which is empty since it was the only
        // post.
        assertTrue(book.api.GetEvents(me.getAuthorization(), "POST_PUBLIC", 1, 0, 0, null, 0, 0).execute().body().getEventBeanTMP().isEmpty());
    }

    @Test
    public void aCameraThatReturnsNoVideoOrPhotoIsIgnoredAndTheCommentIsStillSent() throws Exception {
        EventBean_TMP post = book.post(book.admin("admin@eqra.example", "moderator"), "An idea to discuss");
        // The member is set before the screen opens, after the admin's post exists.
        TempDataBase_TMP.setUserBean(book.member("reader@eqra.example", "reader1"));
        Intent open = new Intent().putExtra(".EXTRA_POST_ID", post.getId());
        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, open).setup().get();
        RecyclerView commentList = comments.findViewById(R.id.recyclerViewCOMMENT);
        BookFixture.await(() -> comments.findViewById(R.id.progressBarAddCommentInclude).getVisibility() != android.view.View.VISIBLE);
        comments.onActivityResult(904, Activity.RESULT_OK, null); // the video camera, with no data
        comments.onActivityResult(902, Activity.RESULT_OK, new Intent()); // the photo camera, with no thumbnail
        BookFixture.typeAndSend((EditText) comments.findViewById(R.id.ContentEditAddCommentInclude), "Nice point");
        // The row count is not fixed here, so the last row is read; the comment showing there
        // means the two empty results did not stop the send.
        BookFixture.await(() -> "Nice point".equals(BookFixture.rowText(commentList, commentList.getAdapter().getItemCount() - 1, R.id.contentCOMMENT)));
        comments.onBackPressed(); // the comment list is kept across screens until the user leaves
    }

    @Test
    public void aReplyWhosePhotoCannotBeUploadedTellsTheUser() throws Exception {
        EventBean_TMP post = book.post(book.admin("admin@eqra.example", "moderator"), "An idea to discuss");
        UserBean_TMP me = book.member("reader@eqra.example", "reader1");
        TempDataBase_TMP.setUserBean(me);
        // The comment is made directly through the API with the post id as its parent, so only the
        // reply screen is opened.
        EventBean_TMP comment = book.api.SetEvents(me.getAuthorization(), "COMMENT", me.getId(), post.getId(), 0, 0, null, null, null, "Well said").execute().body().getEventBeanTMP().get(0);
        SubCommentActivity replies = Robolectric.buildActivity(SubCommentActivity.class,
                new Intent().putExtra(".EXTRA_POST_ID", post.getId()).putExtra(".EXTRA_COMMENT_ID", comment.getId())).setup().get();
        RecyclerView replyList = replies.findViewById(R.id.recyclerViewSUBCOMMENT);
        BookFixture.await(() -> replies.findViewById(R.id.progressBarAddCommentInclude).getVisibility() != android.view.View.VISIBLE);
        // Set after the first load, so only the photo upload is refused.
        book.server.refuseUploads = true;
        // An 8 by 8 bitmap under "data" plays the camera's thumbnail.
        replies.onActivityResult(902, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        BookFixture.typeAndSend((EditText) replies.findViewById(R.id.ContentEditAddCommentInclude), "With a photo");
        // The reply text still appears although its photo upload fails.
        BookFixture.await(() -> "With a photo".equals(BookFixture.rowText(replyList, replyList.getAdapter().getItemCount() - 1, R.id.contentSUBCOMMENT)));
        // The failure shows as a dialog whose message is the app's server_error string.
        BookFixture.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.server_error),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        replies.onBackPressed();
    }
}
