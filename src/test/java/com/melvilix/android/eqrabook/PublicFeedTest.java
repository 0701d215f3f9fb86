/*
 * Exercises PublicFragment and ShowVideoActivity against a local BookServer: accounts and posts
 * are made through BookFixture, the fragment is attached to a plain AppCompatActivity, and media
 * reach it through onActivityResult as camera and gallery results. The tests then read list rows,
 * the API's view of the same events, the objects the server stored and ExoPlayer's playback state.
 * Each test starts its own server and stops it afterwards.
 */
package com.melvilix.android.eqrabook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.melvilix.android.eqrabook.model.EventBean_TMP;
import com.melvilix.android.eqrabook.model.UserBean_TMP;
import com.melvilix.android.eqrabook.util.TempDataBase_TMP;
import com.melvilix.android.eqrabook.view.activity.ShowVideoActivity;
import com.melvilix.android.eqrabook.view.fragment.PublicFragment;
import com.melvilix.android.tasmee.R;
import com.melvilix.android.tasmee.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** The public feed (PublicFragment) against the stand-in server: what it holds, a new post, a like, its picture and video. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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

    private static RecyclerView openFeed(AppCompatActivity host, PublicFragment feed) {
        // replace lets a second PublicFragment take the first one's place; commitNow makes its
        // view available at once.
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, feed).commitNow();
        return feed.getView().findViewById(R.id.recyclerViewBookPublic);
    }

    private static Player player(ShowVideoActivity screen) {
        return ((PlayerView) screen.findViewById(R.id.cPlayerViewShowVideo)).getPlayer();
    }

    @Test
    public void feedShowsTheServersPostsPutsANewPostFirstAndCountsALike() throws Exception {
        UserBean_TMP admin = book.admin("admin@eqra.example", "moderator");
        book.post(admin, "First idea");
        EventBean_TMP second = book.post(admin, "Second idea");
        UserBean_TMP me = book.member("reader@eqra.example", "reader1");
        // The member reads the admin's two posts; "Second idea" is the newer.
        TempDataBase_TMP.setUserBean(me);

        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PublicFragment feed = new PublicFragment();
        RecyclerView list = openFeed(host, feed);

        // the server's posts, newest first
        BookFixture.await(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Second idea", BookFixture.rowText(list, 0, R.id.contentPOST));
        assertEquals("First idea", BookFixture.rowText(list, 1, R.id.contentPOST));
        assertEquals("moderator", BookFixture.rowText(list, 0, R.id.usernamePOST));

        // a post written in the feed, with a photo from the camera and a clip from the gallery, goes to the server and comes first
        android.graphics.Bitmap photo = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        // A solid green fill can still be recognised after the upload and download.
        photo.eraseColor(Color.GREEN);
        feed.onActivityResult(902, android.app.Activity.RESULT_OK, new Intent().putExtra("data", photo));
        File clip = new File(host.getCacheDir(), "clip.mp4");
        // 50000 zero bytes give the upload a file of fixed size in the cache.
        Files.write(clip.toPath(), new byte[50000]);
        Uri picked = Uri.parse("content://gallery.example/video/7");
        // Any query on the picked URI gets this cursor: column 0 for any name, a first row always
        // present, and the clip's path for any column, so the pick resolves to the cached file.
        shadowOf(host.getContentResolver()).setCursor(picked, new BaseCursor() {
            @Override public int getColumnIndexOrThrow(String column) { return 0; }
            @Override public boolean moveToFirst() { return true; }
            @Override public String getString(int column) { return clip.getPath(); }
        });
        // Request 903 carries the picked URI as the intent's data.
        feed.onActivityResult(903, android.app.Activity.RESULT_OK, new Intent().setData(picked));
        BookFixture.typeAndSend((EditText) feed.getView().findViewById(R.id.ContentEditAddPostInclude), "My own idea");
        // The new post joins the two loaded ones and is row 0.
        BookFixture.await(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("My own idea", BookFixture.rowText(list, 0, R.id.contentPOST));
        // POST_MINE with the member's id lists the member's own posts, only one here.
        List<EventBean_TMP> mine = book.api.GetEvents(me.getAuthorization(), "POST_MINE", 1, me.getId(), 0, null, 0, 0).execute().body().getEventBeanTMP();
        EventBean_TMP own = mine.get(0);
        assertEquals("My own idea", own.getIdeaBean().getContent());
        String image = own.getIdeaBean().getImageURLs(), video = own.getIdeaBean().getVideoURLs();
        // Both stored URLs start with the server address; the rest is the object key the server
        // holds once the upload is done.
        BookFixture.await(() -> book.server.object(image.substring(book.server.url().length())) != null
                && book.server.object(video.substring(book.server.url().length())) != null);

        // a like shows a count of one, and the server counts it
        assertEquals(View.GONE, BookFixture.rowView(list, 1, R.id.countLikeValuePOST).getVisibility());
        BookFixture.rowView(list, 1, R.id.likeBtnPOST).performClick();
        BookFixture.await(() -> "1".equals(BookFixture.rowText(list, 1, R.id.countLikeValuePOST)));
        assertEquals(View.VISIBLE, BookFixture.rowView(list, 1, R.id.countLikeValuePOST).getVisibility());
        // The member's own post is still pending, so the first public post is "Second idea", with
        // the like counted and flagged for this member.
        EventBean_TMP seen = book.api.GetEvents(me.getAuthorization(), "POST_PUBLIC", 1, 0, 0, null, 0, 0).execute().body().getEventBeanTMP().get(0);
        assertEquals(second.getId(), seen.getId());
        assertEquals(1, seen.getIdeaBean().getCountLikes());
        assertEquals(true, seen.getIdeaBean().isLiked());

        // once the admin accepts it, the feed loads the post's picture back from the stand-in, and its video plays to the end
        book.api.UpdateStatusIdea(admin.getAuthorization(), "POST", "ACTIVATED", null, admin.getId(), me.getId(),
                own.getId(), own.getIdeaId(), 0, null, null, null, null).execute();
        // A fresh fragment reloads the feed, with the activated post now in row 0 of three.
        RecyclerView again = openFeed(host, new PublicFragment());
        BookFixture.await(() -> again.getAdapter().getItemCount() == 3);
        BookFixture.await(() -> {
            ImageView picture = (ImageView) BookFixture.rowView(again, 0, R.id.imgOnePOST);
            if (!(picture.getDrawable() instanceof BitmapDrawable)) return false;
            // Pixel 4,4 is the centre of the 8 by 8 photo; the thresholds leave room for JPEG
            // rounding.
            int shown = ((BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(4, 4);
            return Color.green(shown) > 240 && Color.red(shown) + Color.blue(shown) < 16; // the photo's green, through JPEG
        });
        BookFixture.rowView(again, 0, R.id.videoOnePOST).performClick();
        // Tapping the video starts ShowVideoActivity, built here from the intent Wait.started
        // takes from the host.
        ShowVideoActivity screen = Robolectric.buildActivity(ShowVideoActivity.class, Wait.started(host)).setup().get();
        Wait.until(() -> player(screen).getPlaybackState() == Player.STATE_ENDED); // ready once the stand-in answered, then played through
    }

    @Test
    public void theVideoScreenShowsItsErrorWhereNoVideoAnswers() {
        // The upload-videos path names an object the server does not hold.
        Intent open = new Intent().putExtra(".EXTRA_VIDEO_URL", book.server.url() + "eqrabook-upload-videos/none.mp4");
        ShowVideoActivity screen = Robolectric.buildActivity(ShowVideoActivity.class, open).setup().get();
        // Waits for an onPlayerError entry logged under the mExo tag.
        Wait.until(() -> ShadowLog.getLogsForTag("mExo").stream().anyMatch(log -> log.msg.equals("onPlayerError")));
        // After a playback error the player stays idle.
        assertEquals(Player.STATE_IDLE, player(screen).getPlaybackState());
    }

    @Test
    public void theVideoPlaysAgainWhenTheUserComesBackToItsScreen() throws Exception {
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        Files.write(clip.toPath(), new byte[50000]);
        // A file URI plays straight from the cache, without the server.
        Intent open = new Intent().putExtra(".EXTRA_VIDEO_URL", Uri.fromFile(clip).toString());
        ActivityController<ShowVideoActivity> screen = Robolectric.buildActivity(ShowVideoActivity.class, open).setup();
        Wait.until(() -> player(screen.get()).getPlaybackState() == Player.STATE_ENDED);
        screen.pause().stop().restart().resume(); // away to another app and back
        // player is read again on each poll, so whatever player the screen holds after resuming
        // must reach the end.
        Wait.until(() -> player(screen.get()).getPlaybackState() == Player.STATE_ENDED);
    }
}
