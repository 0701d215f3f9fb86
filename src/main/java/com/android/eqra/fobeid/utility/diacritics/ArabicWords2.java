/*
 * Normalizes Quranic-annotated Arabic text into a plain searchable form through a fixed pipeline
 * in toRemoveDiacritics. The stages are the small yaa fix, mark removal, the khanjarya fix after
 * U+0644, ordered string substitutions, single-character mappings and the middle alif maksora fix.
 * Each stage takes the string the previous stage returned, and several rely on characters that
 * earlier stages left in place. The constructor's text stays untouched and is what toString
 * returns.
 */
package com.android.eqra.fobeid.utility.diacritics;

import java.io.IOException;

/**
 * Try to remove Diacritics from a Quranic Verses to be match one of the quranic entities.
 */
public class ArabicWords2 {

    private static final char   SYMBOL_CHAR_REMOVE_LIST[] ={ '\u064e','\u064f','\u0650','\u06d7', '\u0651','\u0652', '\u0653' ,'\u064b','\u06df', '\u064c','\u06e2','\u06e5', '\u064d', '\u06e6', '\u06ed','\u06dc','\u06e0','\u06ea', '\u06eb', '\u06e8', '\u06ec', '\u06e3', '\u06db', '\u06d6', '\u06da'};
    private static final char   SYMBOL_CHAR_REPLACE_LIST[] ={'\u0671', '\u0670', '\u0654'};
    private static final char   SYMBOL_CHAR_REPLACE_LIST_TO[] ={'\u0627', '\u0627', '\u0621'};
    /**
     * Paired with SYMBOL_STRING_REPLACE_LIST_TO by index and applied in this order. For example,
     * U+0648 U+0670 U+0629 first becomes U+0627 U+0629, and the later standalone U+0629 entry then
     * turns it into U+0627 U+0647.
     */
    private static final String SYMBOL_STRING_REPLACE_LIST[] ={"\u0627\u0627","\u0640\u0654\u0627","\u0648\u0670\u0629", "\u0629","\u0649\u0670", "\u0648\u0670","\u0645\u0670\u0646","\u0630\u0670\u0644\u0643"," \u0621\u0623"," \u0621\u0627","\u0623", "\u0625", "\u0624","\u0626","\u0640\u0654","\u064a ","  "};
    private static final String SYMBOL_STRING_REPLACE_LIST_TO[] ={"\u0627", "\u0627", "\u0627\u0629","\u0647",  "\u0649"  , "\u0648\u0627", "\u0645\u0646", "\u0630\u0644\u0643"," \u0627\u0627"," \u0627","\u0627","\u0627", "\u0621","\u0621","\u0621","\u0649 ", " "};

    private String words;

    public ArabicWords2(String words){
        this.words = words;
    }

    public static void main(String [] args) throws IOException {
        System.out.println("Start");
        ArabicWords2 arabicWords = new ArabicWords2("\u0671\u0644\u0631\u0651\u064e\u062d\u0652\u0645\u064e\u0670\u0646\u0650 \u0671\u0644\u0631\u0651\u064e\u062d\u0650\u064a\u0645\u0650");
        System.out.println(arabicWords.toRemoveDiacritics());
    }

    public synchronized String toRemoveDiacritics() {
        // Order matters here. U+06E6 is in the removal list, so the small yaa stage must run
        // before removal. U+0670 and U+0654 are not removed, so the khanjarya, string and
        // character stages can still see them.
        return replaceMiddleAlifMaksora(replaceSpecialChar(replaceSpecialString(replaceMiddleAlifKhanjarya(removeExtraChar(replaceSpecialSmallYaa(words)))).trim()));
    }

    public synchronized String toString(){
        return words;
    }

    // a small yaa inside a word (not at its end) becomes a regular yaa
    private synchronized String replaceSpecialSmallYaa(String text){
        String splitText ="";
        for (String word: text.split(" ")) {
            // The last-character test is reached only when the word contains U+06E6, so empty
            // words from doubled spaces never call charAt on an empty string.
            if(word.contains("\u06e6") && !word.contains("\u06e6 ") && !word.contains("\u06e6\u0653") && !("" + word.charAt(word.length()-1)).equals("\u06e6")) {
                word = word.replaceAll("\u06e6", "\u064a");
            }
            splitText +=" "+word;
        }
        // The result starts with a space; later stages trim it.
        return splitText;
    }

    private String replaceMiddleAlifKhanjarya(String text){
        String _loop_word[] = text.trim().split(" ");
        String newText = "";
        for (String word:_loop_word) {
            // Only the first U+0644 U+0670 in a word is rewritten. Before U+062A the mark becomes
            // U+0627; otherwise it is dropped.
            if(word.contains("\u0644\u0670")) {
                if(word.contains("\u0644\u0670\u062a"))
                    word = word.replaceFirst("\u0644\u0670\u062a", "\u0644\u0627\u062a");
                else
                    word = word.replaceFirst("\u0644\u0670", "\u0644");
            }
            newText += " "+word;
        }
            return newText.trim();
    }

    // an alif maksora inside a word (not first or last) becomes an alif
    private String replaceMiddleAlifMaksora(String text){
        String _loop_words[] =text.trim().split(" ");
        String newText ="";
        for (String word : _loop_words) {
            int lastPosition = word.length() -1;
            int maksoraPosition = word.indexOf("\u0649");
            // Only the first U+0649 is checked. In a five-letter word with it at index 2, it
            // becomes U+0627; at index 0 or 4 it is left alone, so the word-final ones made by
            // replaceSpecialString stay.
            if(maksoraPosition >0 &&maksoraPosition < lastPosition )
                word = word.replaceFirst("\u0649","\u0627");
            newText += " " + word;
        }
        return newText.trim();
    }

    private synchronized String removeExtraChar(String text){
        for (int i=0; i<SYMBOL_CHAR_REMOVE_LIST.length; i++) {
            text = removeChar(text, "" + SYMBOL_CHAR_REMOVE_LIST[i]);
        }
        return text;
    }

    private synchronized String replaceSpecialString(String text){
        // Padding with spaces lets the entries that begin with a space match the first word, and
        // the entry ending in U+064A and a space match the last word. The caller trims the padding
        // off afterwards.
        text = " " + text.trim() + " ";
        for (int i=0; i<SYMBOL_STRING_REPLACE_LIST.length; i++) {
            text = removeChar(text, SYMBOL_STRING_REPLACE_LIST[i], SYMBOL_STRING_REPLACE_LIST_TO[i]);
        }
        return text;
    }


    private String replaceSpecialChar(String text) {
        for (int i=0; i<SYMBOL_CHAR_REPLACE_LIST.length; i++) {
            text = removeChar(text, "" + SYMBOL_CHAR_REPLACE_LIST[i], "" + SYMBOL_CHAR_REPLACE_LIST_TO[i]);
        }

        return text;
    }


    private synchronized String removeChar(String text, String to){
        // replaceAll treats the pattern as a regex, but every list entry holds only Arabic
        // letters, marks and spaces, so each matches literally.
        return text.replaceAll(to, "");
    }

    private synchronized String removeChar(String text, String to,String newChar){
        return text.replaceAll(to, newChar);
    }

}
