/*
 * Hosts IndexFragment in a minimal activity that records the page, surah and juz passed to
 * onStopTrackingNavigatePage, then taps rows of the fragment's surah and juz lists. The fragment
 * is attached through the framework FragmentManager with commitNow during onCreate. The main
 * looper is idled after each step so queued UI work finishes before the asserts. A first tap on a
 * row only previews it; a second tap on the same row navigates.
 */
package com.android.eqra.fobeid.ui.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.eqra.fobeid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The index drawer of the mode screens: its surah and juz lists and the page it hands back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IndexFragmentTest {

    public static class Host extends AppCompatActivity implements IndexFragment.OnStopTrackingNavigatePage {
        int[] navigated;
        IndexFragment index = new IndexFragment();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The host registers itself with setActivity before the fragment is added, so taps
            // have somewhere to report.
            index.setActivity(11, this);
            getFragmentManager().beginTransaction().add(android.R.id.content, index).commitNow();
        }

        @Override
        public void onStopTrackingNavigatePage(int page, int surah, int juzaa) {
            navigated = new int[]{page, surah, juzaa};
        }
    }

    private static void tap(ListView list, int position) {
        // The first visible child is passed as the clicked view whatever the position, so a row
        // such as 29 can be tapped even when it is not laid out.
        list.performItemClick(list.getChildAt(0), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aSurahOrJuzPreviewedThenTappedAgainOpensItsFirstPage() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.index.updateIndex(1, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();

        ListView surahs = host.findViewById(R.id.surahListViewIndexFragment);
        ListView juz = host.findViewById(R.id.juzaaListViewIndexFragment);
        assertEquals(114, surahs.getAdapter().getCount());
        assertEquals(30, juz.getAdapter().getCount());

        tap(surahs, 1);
        assertNull(host.navigated);
        tap(surahs, 1);
        // Position 1 is the second surah. The host receives page 2, surah 2 and juz 1, and only on
        // the second tap.
        assertArrayEquals(new int[]{2, 2, 1}, host.navigated);

        tap(juz, 29);
        tap(juz, 29);
        // Position 29, the last juz, opens at page 582, the start index LocaleUITest checks for
        // that juz.
        assertEquals(582, host.navigated[0]);
    }
}
