/*
 * Strips Arabic diacritic and annotation marks from the string given at construction.
 * toRemoveDiacritics first deletes every character in SYMBOL, then maps each SPECIAL_SYMBOL
 * character to the SPECIAL_SYMBOL_TO character at the same index. The stored text is never
 * modified, so each call recomputes the result from the original.
 */
package com.android.eqra.fobeid.utility.diacritics;

import java.io.IOException;

/**
 * Try to remove Diacritics from a Quranic Verses to be match one of the quranic entities.
 */
public class ArabicWords {

    private static final char   SYMBOL[] ={ '\u064e','\u064f','\u0650','\u0651','\u0652', '\u0653' ,'\u064b','\u06df','\u064c','\u06e2','\u06e5', '\u064d', '\u06e6' ,'\u0640','\u0654', '\u06ed','\u06dc','\u06e0','\u06ea', '\u06eb', '\u06e8', '\u06ec', '\u06e3'};
    /**
     * Parallel to SPECIAL_SYMBOL_TO: entry i of one maps to entry i of the other, so both arrays
     * must keep the same length.
     */
    private static final char   SPECIAL_SYMBOL[] ={'\u0671', '\u0670'};
    private static final char   SPECIAL_SYMBOL_TO[] ={'\u0627', '\u0627'};

    private String words;

    public ArabicWords(String words){
        this.words = words;
    }

    public static void main(String [] args) throws IOException {
        System.out.println("Start");
        ArabicWords arabicWords = new ArabicWords( "\u0671\u0644\u0631\u0651\u064e\u062d\u0652\u0645\u064e\u0670\u0646\u0650 \u0671\u0644\u0631\u0651\u064e\u062d\u0650\u064a\u0645\u0650");
        System.out.println(arabicWords.toRemoveDiacritics());
    }

    public synchronized String toRemoveDiacritics() {
        // Deletion runs before mapping. U+0670 is not in SYMBOL, so it survives deletion and is
        // then turned into U+0627. For the main sample, the first word loses its five marks, and
        // then both U+0671 and U+0670 become U+0627.
        return removeSpecialChar(removeExtraChar(words));
    }

    public synchronized String toString(){
        return words;
    }

    private synchronized String removeSpecialChar(String text){
        for (int i=0; i<SPECIAL_SYMBOL.length; i++) {
            text = removeChar(text, ""+ SPECIAL_SYMBOL[i], ""+ SPECIAL_SYMBOL_TO[i]);
        }
        return text;
    }

    private synchronized String removeExtraChar(String text){
        for (int i=0; i<SYMBOL.length; i++) {
            text = removeChar(text, "" + SYMBOL[i]);
        }
        return text;
    }

    private synchronized String removeChar(String text, String to){
        // String.replace matches the text literally and replaces every occurrence.
        return text.replace(to, "");
    }

    private synchronized String removeChar(String text, String to,String newChar){
        return text.replace(to, newChar);
    }
}
