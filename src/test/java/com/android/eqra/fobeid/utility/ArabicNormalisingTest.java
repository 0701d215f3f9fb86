/*
 * Pins the Arabic normalising: SearchText.cleanup folds letter variants (أ to ا, ي to ى, ة to ه, ؤ
 * to ء) and keeps outer spaces when its flag is false, while ArabicWords.toRemoveDiacritics strips
 * the vowel marks.
 */
package com.android.eqra.fobeid.utility;

import static org.junit.Assert.assertEquals;

import com.android.eqra.fobeid.utility.diacritics.ArabicWords;

import org.junit.Test;

/** The Arabic normalising that search and the recitation check compare words with. */
public class ArabicNormalisingTest {

    @Test
    public void letterVariantsCollapseForSearch() {
        assertEquals("اكرم فى الجنه", SearchText.cleanup("أكرم في الجنة", true));
        assertEquals("ءامن", SearchText.cleanup("ؤامن", true));
    }

    @Test
    public void outsideSearchTheOuterSpacesStay() {
        assertEquals(" فى الجنه ", SearchText.cleanup(" في الجنة ", false));
    }

    @Test
    public void diacriticsAreRemovedAndWaslaAlifBecomesAlif() {
        // Besides the wasla alif, the small alif written above mim comes out as a full ا, which
        // gives الرحمان.
        assertEquals("الرحمان الرحيم", new ArabicWords("ٱلرَّحْمَٰنِ ٱلرَّحِيمِ").toRemoveDiacritics());
    }
}
