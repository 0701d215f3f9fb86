/*
 * Checks the similar-phrases screen on page 1. A word that belongs to a repeated phrase is drawn
 * in its own colour and the others black. A long press lists the word's phrases in a dialog, and
 * picking one lists its places. Picking a place closes the dialog and marks that place's words as
 * search tokens. shownList waits on the dialog shown last, so each step reads the dialog its own
 * click opened.
 */
package com.melvilix.android.tasmee.ui.activity.mode;

import static com.melvilix.android.tasmee.ui.activity.mode.MushafActivityTest.bean;
import static com.melvilix.android.tasmee.ui.activity.mode.MushafActivityTest.colour;
import static com.melvilix.android.tasmee.ui.activity.mode.MushafActivityTest.modeIntent;
import static com.melvilix.android.tasmee.ui.activity.mode.MushafActivityTest.open;
import static com.melvilix.android.tasmee.ui.activity.mode.MushafActivityTest.waitFor;
import static com.melvilix.android.tasmee.ui.activity.mode.MushafActivityTest.word;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melvilix.android.tasmee.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Similar phrases: words repeated elsewhere in the Quran shown blue, their other places listed and one of them opened. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SimilaritiesActivityTest {

    private static ListView shownList() throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.CustomSimilaritiesListView);
        // Waits for min(1, count - 1) + 1 rows: a count of 4 needs two rows, since a caller reads
        // the second, and a count of 1 needs one; a count of 0 passes as soon as the adapter is
        // set.
        waitFor("the list", () -> list.getAdapter() != null && list.getChildCount() > Math.min(1, list.getAdapter().getCount() - 1));
        return list;
    }

    @Test
    public void aRepeatedPhraseLeadsToItsOtherPlaceOnThePage() throws Exception {
        MushafActivityTest.pagesOnDevice();
        SimilaritiesActivity similarities = open(SimilaritiesActivity.class, modeIntent(1, 1, 0, 0, 0, 6, 13, 2));
        View rahman = word(similarities, "1_1_3");
        // The word of a repeated phrase gets the asserted colour, while 1:1's first word stays
        // black.
        assertEquals(Color.rgb(0x00, 0x2D, 0x99), colour(rahman));
        assertEquals(Color.BLACK, colour(word(similarities, "1_1_1")));

        // Holding "ar-Rahman ar-Rahim" of 1:1 lists the one phrase it belongs to, then the phrase's four places.
        rahman.performLongClick();
        ListView phrases = shownList();
        // The first dialog lists exactly one phrase for this word.
        assertEquals(1, phrases.getCount());
        phrases.performItemClick(phrases.getChildAt(0), 0, 0);
        ListView places = shownList();
        // The second dialog's count shows four places for the phrase.
        assertEquals("4", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.CustomSimilaritiesCountResultValue)).getText().toString());
        // The second place is ayah 3, the one picked below.
        assertEquals("3", ((TextView) places.getChildAt(1).findViewById(R.id.ayahNumberSearchAdapter)).getText().toString());

        // Clicks the second row, with position 1 and id 1.
        places.performItemClick(places.getChildAt(1), 1, 1);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        similarities.onWindowFocusChanged(true); // the screen has the focus back
        // The first two words of 1:3 become search tokens, while the pressed word of 1:1 is not
        // one.
        waitFor("the place marked", () -> bean("1_3_1").isSearchToken());
        assertTrue(bean("1_3_2").isSearchToken());
        assertFalse(bean("1_1_3").isSearchToken());
    }
}
