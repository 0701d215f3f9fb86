/*
 * Drives Diff.diff with a verse of space-split words and a recognised phrase, then reads the
 * per-word isSaying and countErr flags and getLatestResultIndex for how far the recitation got.
 * isRepeatResult is asked of the same Diff and bean, and getExternalWords cleans recogniser output
 * before matching.
 */
package com.android.eqra.fobeid.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.eqra.fobeid.io.bean.TokenResultBean;
import com.android.eqra.fobeid.io.bean.TokenResultDiffBean;

import org.junit.Test;

import java.util.ArrayList;

/** The word diff that colours the recited words right (count 0) or skipped (count 2). */
public class DiffTest {

    /**
     * Each word becomes a token indexed from 0; splitting on one space means two spaces in a row
     * would add an empty token.
     */
    private static TokenResultDiffBean verse(String text) {
        ArrayList<TokenResultBean> tokens = new ArrayList<>();
        String[] words = text.split(" ");
        for (int i = 0; i < words.length; i++) {
            TokenResultBean token = new TokenResultBean();
            token.setIndex(i);
            token.setToken(words[i]);
            tokens.add(token);
        }
        TokenResultDiffBean bean = new TokenResultDiffBean();
        bean.setTokenResultBeans(tokens);
        return bean;
    }

    @Test
    public void wordsSaidInOrderAdvanceAndTheRestWait() {
        TokenResultDiffBean bean = new Diff().diff(verse("بسم الله الرحمن الرحيم"), "بسم الله الرحمن");
        // Three words matched in order put the index at 3, the first word still waiting.
        assertEquals(3, bean.getLatestResultIndex());
        for (int i = 0; i < 3; i++) {
            assertTrue(bean.getTokenResultBeans().get(i).isSaying());
            assertEquals(0, bean.getTokenResultBeans().get(i).getCountErr());
        }
        assertFalse(bean.getTokenResultBeans().get(3).isSaying());
    }

    @Test
    public void aSkippedWordIsMarkedWrongWhenTheNextWordsFollow() {
        TokenResultDiffBean bean = new Diff().diff(verse("الحمد لله رب العالمين"), "الحمد رب العالمين");
        // Words 0, 2 and 3 matched carry the index to 4, past the end; word 1 is skipped and gets
        // countErr 2, while word 2 stays at 0.
        assertEquals(4, bean.getLatestResultIndex());
        assertEquals(2, bean.getTokenResultBeans().get(1).getCountErr());
        assertEquals(0, bean.getTokenResultBeans().get(2).getCountErr());
    }

    @Test
    public void aLoneWordFarAheadDoesNotAdvance() {
        TokenResultDiffBean bean = new Diff().diff(verse("الحمد لله رب العالمين"), "العالمين");
        // The last word alone, with three unsaid words before it, matches nothing.
        assertEquals(0, bean.getLatestResultIndex());
        for (TokenResultBean token : bean.getTokenResultBeans()) {
            assertFalse(token.isSaying());
        }
    }

    @Test
    public void repeatingWordsAlreadySaidIsARepeat() {
        Diff diff = new Diff();
        TokenResultDiffBean bean = diff.diff(verse("الحمد لله رب العالمين"), "الحمد لله");
        assertTrue(diff.isRepeatResult(bean, "الحمد لله"));
        // رب is not yet said, so this pair is new text and not a repeat.
        assertFalse(diff.isRepeatResult(bean, "لله رب"));
    }

    @Test
    public void recognisedTextLosesNoiseAndSpellingVariants() {
        // The sentence markers are dropped and the underscore joining two words becomes a space.
        assertEquals("الحمد لله", new Diff().getExternalWords("<s> الحمد_لله </s>"));
    }
}
