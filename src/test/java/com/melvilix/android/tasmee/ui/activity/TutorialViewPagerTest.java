package com.melvilix.android.tasmee.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.android.eqra.fobeid.io.tmp.SharedPreferencesIO;
import com.android.eqra.fobeid.utility.SysConstants;
import com.melvilix.android.tasmee.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A mode's tutorial, as GOTO.tutorial opens it with the mode's id. */
@RunWith(RobolectricTestRunner.class)
public class TutorialViewPagerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private TutorialViewPager open(int mode) {
        return Robolectric.buildActivity(TutorialViewPager.class,
                new Intent(app, TutorialViewPager.class).putExtra(SysConstants.EXTRA_ACTIVITY_NUMBER, mode)).setup().get();
    }

    @Test
    public void theTutorialIsPagedToItsEndAndFinishingItRecordsItAndFreesBack() {
        TutorialViewPager tutorial = open(11);
        ViewPager pages = tutorial.findViewById(R.id.pagerTutorialViewPager);
        assertEquals(SysConstants.TUTORIAL_MUSHAF_MODE.length, pages.getAdapter().getCount());
        assertEquals(View.GONE, tutorial.findViewById(R.id.exitBtnTutorialViewPager).getVisibility());
        tutorial.onBackPressed();
        assertFalse(tutorial.isFinishing());

        View next = tutorial.findViewById(R.id.nextBtnTutorialViewPager);
        while (next.getVisibility() == View.VISIBLE) next.performClick();
        assertEquals(pages.getAdapter().getCount() - 1, pages.getCurrentItem());
        tutorial.findViewById(R.id.finishBtnTutorialViewPager).performClick();
        assertTrue(new SharedPreferencesIO(app).isTutorialMode(11));
        assertTrue(tutorial.isFinishing());

        TutorialViewPager again = open(11);
        assertEquals(View.VISIBLE, again.findViewById(R.id.exitBtnTutorialViewPager).getVisibility());
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }

    @Test
    public void aModeWithoutATutorialClosesIt() {
        assertTrue(open(13).isFinishing());
        assertFalse(new SharedPreferencesIO(app).isTutorialMode(13));
    }
}
