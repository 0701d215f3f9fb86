package com.melvilix.android.tasmee.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.android.eqra.fobeid.io.tmp.SharedPreferencesIO;
import com.android.eqra.fobeid.utility.SysConstants;
import com.melvilix.android.tasmee.R;
import com.melvilix.android.tasmee.ShamelAppActivity;
import com.melvilix.android.tasmee.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The about screen's links, the khatm prayer page, the sister-app page and the video screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InfoScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static Intent tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void theAboutScreenSharesRatesMailsAndPlaysTheVideo() {
        AboutAppActivity about = Robolectric.buildActivity(AboutAppActivity.class).setup().get();

        Intent share = tap(about, R.id.shareLableAboutAppActivity);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent text = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, text.getAction());
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).startsWith(app.getString(R.string.tasmee_share_msg_ios)));
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.melvilix.android.tasmee"));

        assertEquals("market://details?id=com.melvilix.android.tasmee", tap(about, R.id.rateIconAboutAppActivity).getDataString());
        assertEquals(SysConstants.EQRA_OTHER_APPS_URL, tap(about, R.id.otherLableAboutAppActivity).getDataString());
        assertEquals("mailto:" + SysConstants.EQRA_E_MAIL + "?subject=Tasmee", tap(about, R.id.contactUsLableAboutAppActivity).getDataString());

        Intent video = tap(about, R.id.youtubeLableAboutAppActivity);
        assertEquals(YouTubePlayerActivity.class.getName(), Wait.screen(video));
        assertEquals("v94vL6EL8gM", video.getStringExtra(SysConstants.EXTRA_YOUTUBE_ID));
        assertTrue(new SharedPreferencesIO(app).isDisplayYoutube());
    }

    @Test
    public void theVideoScreenWithoutAPlayerShowsItsErrorAndClosesAndWithoutAVideoCloses() {
        YouTubePlayerActivity player = Robolectric.buildActivity(YouTubePlayerActivity.class,
                new Intent(app, YouTubePlayerActivity.class).putExtra(SysConstants.EXTRA_YOUTUBE_ID, "v94vL6EL8gM")).setup().get();
        Wait.until(player::isFinishing);
        assertEquals("Error while initializing YouTubePlayer.", ShadowToast.getTextOfLatestToast());

        YouTubePlayerActivity.VIDEO_ID = null;
        assertTrue(Robolectric.buildActivity(YouTubePlayerActivity.class).setup().get().isFinishing());
    }

    @Test
    public void theKhatmPrayerPageFillsTheScreenBelowTheBar() {
        DuaaKhatmActivity duaa = Robolectric.buildActivity(DuaaKhatmActivity.class).setup().get();
        View page = duaa.findViewById(R.id.mainLayoutQuranPageInclude);
        Wait.until(() -> page.getVisibility() == View.VISIBLE && page.getBackground() instanceof BitmapDrawable);
        Bitmap shown = ((BitmapDrawable) page.getBackground()).getBitmap();
        View screen = duaa.findViewById(R.id.mainLayoutDuaaKhatemActivity);
        assertEquals(screen.getWidth(), shown.getWidth());
        assertEquals(screen.getHeight() - duaa.findViewById(R.id.statusBarDuaaKhatemActivity).getHeight(), shown.getHeight());
        assertEquals(app.getString(R.string.duaa_khatm_alquran_2), ((android.widget.TextView) duaa.findViewById(R.id.titleStatusBar1)).getText().toString());
    }

    @Test
    public void theSisterAppPageOpensItInTheStore() {
        ShamelAppActivity shamel = Robolectric.buildActivity(ShamelAppActivity.class).setup().get();
        assertEquals("market://details?id=com.melvilix.android.shamel", tap(shamel, R.id.ShamelAppAndroidLayout).getDataString());
    }
}
