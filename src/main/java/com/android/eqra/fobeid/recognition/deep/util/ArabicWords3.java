/*
 * Strips Arabic diacritics, Quranic annotation marks and the other listed characters from a stored
 * string, then folds a few special letter forms into plain letters. toRemoveDiacritics passes the
 * text through removeExtraChar, which deletes every character in SYMBOL. It then passes the result
 * through removeSpecialChar, which replaces each SPECIAL_SYMBOL character with the character at
 * the same index in SPECIAL_SYMBOL_TO. Every step returns a new string, so the stored words never
 * change.
 */
package com.android.eqra.fobeid.recognition.deep.util;

import java.io.IOException;

public class ArabicWords3 {

    /**
     * Each character here is deleted wherever it occurs. Because ASCII.Space is listed, the words
     * of a phrase end up joined with no separator.
     */
    private static final char[] SYMBOL = {
            ASCII.Tatweel, // kashida
            ASCII.Hizb,
            ASCII.Sajdah,
            ASCII.Space,
            ASCII.SmallWaw,
            ASCII.SmallYa,
            ASCII.SmallHighMaddah,
            ASCII.Fathatan, //Tanwin Arrangement
            ASCII.Dammatan, //Tanwin Arrangement
            ASCII.Kasratan, //Tanwin Arrangement
            ASCII.Fatha,    //Arabic Diaresis
            ASCII.Damma,    //Arabic Diaresis
            ASCII.Kasra,    //Arabic Diaresis
            ASCII.Shadda,    //Arabic Diaresis
            ASCII.Sukun,     // Arabic Diaresis
            ASCII.Maddah,
            ASCII.SmallHighSely, // Quranic marks
            ASCII.SmallHighQely,
            ASCII.SmallHighJeem,
            ASCII.SmallHighThreeDots,
            ASCII.SmallHighSeen,
            ASCII.SmallHighShortMeem,
            ASCII.SmallHighMeem,
            ASCII.SmallLowMeem,
            ASCII.SmallHighNoon,
            ASCII.SmallHighUprightRectangularZero,
            ASCII.SmallHighShortHHa,
            ASCII.SmallHighYa,
            ASCII.SmallRoundedHighStopWithFilledCentre,
            ASCII.SmallRoundedLowStopWithFilledRight,
            ASCII.SmallDotBelow,
            ASCII.SmallHightPercentage,
            ASCII.SmallLowAlifKhanjareeya,
            ASCII.SmallHighInvertedDamma
    };


    /**
     * Paired by index with SPECIAL_SYMBOL_TO, so both arrays must keep the same length and order.
     * If the target array is shorter, removeSpecialChar throws ArrayIndexOutOfBoundsException.
     */
    private static final char[] SPECIAL_SYMBOL = {
            ASCII.AlifWithHamzatWasl,
            ASCII.SmallHightAlifKhanjareeya,
            ASCII.HamzaAbove,
            ASCII.HamzaBelow
    };

    private static final char[] SPECIAL_SYMBOL_TO = {
            ASCII.Alif,
            ASCII.Alif,
            ASCII.Hamza,
            ASCII.Hamza
    };

    private String words;

    public ArabicWords3(String words) {
        this.words = words;
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Start");
        ArabicWords3 words = new ArabicWords3("\u0671\u0644\u0631\u0651\u064e\u062d\u0652\u0645\u064e\u0670\u0646\u0650 \u0671\u0644\u0631\u0651\u064e\u062d\u0650\u064a\u0645\u0650");
        System.out.println(words.toRemoveDiacritics());
    }

    /**
     * Removes diacritics, Quranic marks and spaces, and maps special letters to their plain forms.
     *
     * @return the cleaned text
     */
    synchronized public String toRemoveDiacritics() {
        // Deletion runs before mapping, so a letter produced by the mapping is never stripped,
        // even if it were also added to SYMBOL. If words is null, the first replace throws
        // NullPointerException.
        return removeSpecialChar(removeExtraChar(words));
    }

    @Override
    synchronized public String toString() {
        return words;
    }

    synchronized private String removeSpecialChar(String str) {
        for (int i = 0; i < SPECIAL_SYMBOL.length; i++) {
            // Concatenating with "" turns the char into a one-character String, so String.replace
            // swaps every occurrence, not just the first.
            str = removeChar(str, "" + SPECIAL_SYMBOL[i], "" + SPECIAL_SYMBOL_TO[i]);
        }
        return str;
    }

    synchronized private String removeExtraChar(String str) {
        for (int i = 0; i < SYMBOL.length; i++) {
            str = removeChar(str, "" + SYMBOL[i]);
        }
        return str;
    }

    synchronized private String removeChar(String str, String rem) {
        return str.replace(rem, "");
    }

    synchronized private String removeChar(String str, String rem, String to) {
        return str.replace(rem, to);
    }


}
