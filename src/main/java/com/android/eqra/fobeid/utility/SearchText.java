/*
 * Normalizes Arabic text for matching. It folds the alif variants U+0622, U+0623 and U+0625 into
 * U+0627, and folds U+0624, U+0626 and tatweel followed by U+0654 into U+0621. It then rewrites
 * the ending of each word. A null or empty input is returned unchanged.
 */
package com.android.eqra.fobeid.utility;

public class SearchText {

    public static String cleanup(String s, Boolean bSearch){

        if (s == null){
            return s;
        }

        if (s.equals("")){
            return s;
        }

        String temp = s;
        s = s.replaceAll("\u0622","\u0627");
        s = s.replaceAll("\u0623","\u0627");
        s = s.replaceAll("\u0625","\u0627");
        s = s.replaceAll("\u0624","\u0621");
        s = s.replaceAll("\u0626","\u0621");
        s = s.replaceAll("\u0640\u0654","\u0621");
        s = s.trim().trim();

        // Splitting on single spaces turns doubled spaces into empty words, so "a  b" still
        // rejoins as "a  b" after the final trim.
        String [] strWords = s.split(" ");
        s = "";

        for (String w : strWords){
            // A final U+064A becomes U+0649 only when another letter precedes it; a final U+0629
            // always becomes U+0647.
            if (w.endsWith("\u064a") && w.length() > 1){
                w = w.substring(0,w.length()-1) + "\u0649";
            }
            if  (w.endsWith("\u0629")){
                w = w.substring(0,w.length()-1) + "\u0647";
            }
            s += " " + w.trim();
        }

        s = s.trim();

        // outside of search mode, keep the leading and trailing space of the input
        if (bSearch == false){
            if (temp.startsWith(" ")){
                s = " " + s;
            }

            if (bSearch == false){
                if (temp.endsWith(" ")){
                    s = s + " ";
                }
            }
        }

        return s;

    }

}
