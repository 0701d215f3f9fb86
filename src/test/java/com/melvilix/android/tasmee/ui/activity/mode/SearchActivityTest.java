/*
 * Exercises the search screen as opened from the mode list. A typed query and a spoken one must
 * each give one hit at ayah 4, and a query with no match must hide the list and show the no-result
 * hint. Before each test the pages and the search database are put on the device, and the screen
 * is built from the Intent GOTO.searchMode recorded. The first test follows a hit through its
 * dialog into the Mushaf. There it checks the extras the Intent carries and which words that
 * screen marks as search tokens.
 */
package com.melvilix.android.tasmee.ui.activity.mode;

import static com.melvilix.android.tasmee.ui.activity.mode.MushafActivityTest.app;
import static com.melvilix.android.tasmee.ui.activity.mode.MushafActivityTest.bean;
import static com.melvilix.android.tasmee.ui.activity.mode.MushafActivityTest.open;
import static com.melvilix.android.tasmee.ui.activity.mode.MushafActivityTest.waitFor;
import static com.melvilix.android.tasmee.ui.activity.mode.MushafActivityTest.word;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.android.eqra.fobeid.ui.image.io.LoadingQuranSearch;
import com.android.eqra.fobeid.utility.SysConstants;
import com.melvilix.android.tasmee.GOTO;
import com.melvilix.android.tasmee.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;

/** The search screen: a verse found from words typed or said without diacritics, and its hit opened in a mode. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchActivityTest {
    /**
     * Both set in openFromTheModeList before each test.
     */
    private SearchActivity search;
    private ListView hits;

    @Before
    public void openFromTheModeList() throws Exception {
        MushafActivityTest.pagesOnDevice();
        // Must run before the screen opens, so the search has its database to query.
        new LoadingQuranSearch().loading(app()); // the search database, as LogoActivity's start copies it
        Activity modes = Robolectric.buildActivity(Activity.class).setup().get();
        new GOTO().searchMode(modes);
        search = open(SearchActivity.class, shadowOf(modes).getNextStartedActivity());
        hits = search.findViewById(R.id.listViewSearchActivity);
    }

    private String text(int id) {
        return ((TextView) search.findViewById(id)).getText().toString();
    }

    private String firstHitsAyah() {
        // Reads the first attached row only, which waitForHits makes sure exists.
        return ((TextView) hits.getChildAt(0).findViewById(R.id.ayahNumberSearchAdapter)).getText().toString();
    }

    private void waitForHits(int count) throws Exception {
        // All three must hold: an adapter, exactly the expected number of hits, and at least one
        // laid-out row so firstHitsAyah has a child to read.
        waitFor(count + " hits", () -> hits.getAdapter() != null && hits.getAdapter().getCount() == count && hits.getChildCount() > 0);
    }

    @Test
    public void aVerseTypedWithoutDiacriticsIsFoundAndOpensInTheMushafOnItsPage() throws Exception {
        ((SearchView) search.findViewById(R.id.searchTextSearchActivity)).setQuery("بالآخرة", false);
        // The query has no diacritics, yet exactly one verse must be found.
        waitForHits(1);
        assertEquals("1", text(R.id.countResultValueSearchActivity));
        // The row shows ayah 4 as the hit's ayah number.
        assertEquals("4", firstHitsAyah());

        // Clicking the hit opens a dialog of modes; its Mushaf button must close it and start the
        // Mushaf.
        hits.performItemClick(hits.getChildAt(0), 0, 0);
        Dialog modes = ShadowDialog.getLatestDialog();
        modes.findViewById(R.id.mushafBtnCustomAlertSearch).performClick();
        assertFalse(modes.isShowing());

        Intent opened = shadowOf(search).getNextStartedActivity();
        assertEquals(MushafActivity.class.getName(), opened.getComponent().getClassName());
        // From the search screen (7), a search hit (1), on page 2 at 2:4.
        assertEquals(Arrays.asList(SysConstants.ACTIVITY_SEARCH_MODE_ID, SysConstants.ACTION_SEARCH_TYPE, 2, 2, 4), Arrays.asList(opened.getIntExtra(SysConstants.EXTRA_ACTIVITY_NUMBER, 0),
                opened.getIntExtra(SysConstants.EXTRA_ACTION_TYPE, 0), opened.getIntExtra(SysConstants.EXTRA_PAGE_INDEX, 0),
                opened.getIntExtra(SysConstants.EXTRA_SURAH_INDEX, 0), opened.getIntExtra(SysConstants.EXTRA_AYAH_FROM_INDEX, 0)));
        // The index of the first found word is taken from the Intent rather than assumed, and
        // builds the word id checked below.
        int firstWord = opened.getIntExtra(SysConstants.EXTRA_TOKEN_FROM_INDEX, 0);

        // The Mushaf shows the hit's page with the found words marked and the reciter held back.
        MushafActivity mushaf = open(MushafActivity.class, opened);
        // word() must find the view for the found word on that page.
        word(mushaf, "2_4_" + firstWord);
        // Only found words are search tokens; since word 1 of 2:4 is not one, the hit cannot start
        // at the ayah's first word.
        assertTrue(bean("2_4_" + firstWord).isSearchToken());
        assertFalse(bean("2_4_1").isSearchToken());
        // Opened from a search hit, the Mushaf's mic is disabled.
        assertFalse(mushaf.findViewById(R.id.micBtnRecognizerNavigationBarInclude).isEnabled());
    }

    @Test
    public void wordsSaidToTheMicrophoneAreSearchedLikeTypedOnes() throws Exception {
        // Pressing the mic starts a SpeechRecognizer, whose shadow then delivers a result as if
        // the words had been said.
        search.findViewById(R.id.micBtnSearchActivity).performClick();
        Bundle said = new Bundle();
        // One recognised phrase is delivered, and it must give the same single hit at ayah 4 as
        // the typed query.
        said.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("يؤمنون بما أنزل إليك")));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(said);
        waitForHits(1);
        assertEquals("4", firstHitsAyah());
    }

    @Test
    public void wordsFoundNowhereSayNoResult() throws Exception {
        ((SearchView) search.findViewById(R.id.searchTextSearchActivity)).setQuery("زخرف", false);
        // The hint view switches to the no-result string.
        waitFor("the no-result hint", () -> text(R.id.micHintSearchActivity).equals(search.getString(R.string.no_result_found_error)));
        // With no result the list is hidden, not just left empty.
        assertEquals(View.GONE, hits.getVisibility());
    }
}
