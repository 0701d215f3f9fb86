/*
 * Robolectric tests of screens outside the modes: the about screen's share, mail and video links,
 * the size of the khatm prayer page image, and the tutorial pager's paging and back handling.
 * Native graphics mode renders real bitmaps, so the page image's pixel size can be compared with
 * the laid-out views. tap() clicks a view and returns the intent that click started, and
 * tutorial() opens the pager with a mode number as its caller extra.
 */
package com.melvilix.android.tasmee.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.android.eqra.fobeid.io.tmp.SharedPreferencesIO;
import com.android.eqra.fobeid.utility.SysConstants;
import com.melvilix.android.tasmee.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The about screen and the video it opens, the khatm prayer page and a mode's tutorial. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShellScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static Intent tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // The recorded intent is removed as it is read, so each tap yields the intent of that
        // click only.
        return shadowOf(screen).getNextStartedActivity();
    }

    private TutorialViewPager tutorial(int mode) {
        return Robolectric.buildActivity(TutorialViewPager.class,
                new Intent(app, TutorialViewPager.class).putExtra(SysConstants.EXTRA_ACTIVITY_NUMBER, mode)).setup().get();
    }

    @Test
    public void theAboutScreenSharesMailsAndOpensTheVideoWhichWithoutAPlayerShowsItsErrorAndCloses() {
        AboutAppActivity about = Robolectric.buildActivity(AboutAppActivity.class).setup().get();
        // The share click starts a chooser whose EXTRA_INTENT carries the actual text intent.
        Intent text = tap(about, R.id.shareLableAboutAppActivity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).startsWith(app.getString(R.string.tasmee_share_msg_ios)));
        // The contact link is a mailto URI with the support address and a fixed subject.
        assertEquals("mailto:" + SysConstants.EQRA_E_MAIL + "?subject=Tasmee", tap(about, R.id.contactUsLableAboutAppActivity).getDataString());
        Intent video = tap(about, R.id.youtubeLableAboutAppActivity);
        assertEquals("v94vL6EL8gM", video.getStringExtra(SysConstants.EXTRA_YOUTUBE_ID));

        // The player fails to initialise in the test environment, shows that message as a toast
        // and finishes itself. The test polls for the finish because the failure arrives after
        // setup.
        YouTubePlayerActivity player = Robolectric.buildActivity(YouTubePlayerActivity.class, video).setup().get();
        Wait.until(player::isFinishing);
        assertEquals("Error while initializing YouTubePlayer.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theKhatmPrayerPageFillsTheScreenBelowTheBar() {
        DuaaKhatmActivity duaa = Robolectric.buildActivity(DuaaKhatmActivity.class).setup().get();
        View page = duaa.findViewById(R.id.mainLayoutQuranPageInclude);
        // The background bitmap is set once the page has been rendered, so the test waits for both
        // the visibility and a BitmapDrawable.
        Wait.until(() -> page.getVisibility() == View.VISIBLE && page.getBackground() instanceof BitmapDrawable);
        android.graphics.Bitmap shown = ((BitmapDrawable) page.getBackground()).getBitmap();
        View screen = duaa.findViewById(R.id.mainLayoutDuaaKhatemActivity);
        assertEquals(screen.getWidth(), shown.getWidth());
        // The bitmap is as wide as the screen and as tall as the screen minus the status bar, so
        // the page is rendered to fill exactly the area below the bar.
        assertEquals(screen.getHeight() - duaa.findViewById(R.id.statusBarDuaaKhatemActivity).getHeight(), shown.getHeight());
    }

    @Test
    public void aTutorialIsPagedToItsEndAndFinishingItRecordsItAndFreesBack() {
        TutorialViewPager first = tutorial(SysConstants.ACTIVITY_MUSHAF_MODE_ID);
        ViewPager pages = first.findViewById(R.id.pagerTutorialViewPager);
        assertEquals(SysConstants.TUTORIAL_MUSHAF_MODE.length, pages.getAdapter().getCount());
        // On a first viewing, back is ignored until the tutorial is finished.
        first.onBackPressed();
        assertFalse(first.isFinishing());
        View next = first.findViewById(R.id.nextBtnTutorialViewPager);
        while (next.getVisibility() == View.VISIBLE) next.performClick();
        assertEquals(SysConstants.TUTORIAL_MUSHAF_MODE.length - 1, pages.getCurrentItem());
        first.findViewById(R.id.finishBtnTutorialViewPager).performClick();
        // Finishing records the tutorial as seen for this mode id and closes the pager.
        assertTrue(new SharedPreferencesIO(app).isTutorialMode(SysConstants.ACTIVITY_MUSHAF_MODE_ID) && first.isFinishing());

        TutorialViewPager again = tutorial(SysConstants.ACTIVITY_MUSHAF_MODE_ID);
        // Once the tutorial is recorded, back closes it.
        again.onBackPressed();
        assertTrue(again.isFinishing());
        // The similarities tutorial finishes as soon as it is built.
        assertTrue(tutorial(SysConstants.ACTIVITY_SIMILARITIES_MODE_ID).isFinishing());
    }
}
