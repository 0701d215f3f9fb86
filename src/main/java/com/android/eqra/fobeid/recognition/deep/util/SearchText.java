/*
 * Normalizes Arabic spelling so tokens compare consistently. Alef and hamza-bearing letters are
 * rewritten first. Then, in each word, a final yeh becomes alef maksura (unless the word is that
 * one letter) and a final teh marbuta becomes heh.
 */
package com.android.eqra.fobeid.recognition.deep.util;

public class SearchText {

   /**
    * A null or empty kw is returned unchanged. Words are rejoined with single spaces, so inner
    * runs of spaces collapse. When hasSpace is false, one leading and one trailing space are
    * restored. hasSpace must be non-null because it is unboxed.
    */
   public static String cleanup(String kw, Boolean hasSpace) {
        String ssTem = "";
        if (kw != null && !kw.equals("")) {
            ssTem = kw
                    .replaceAll("آ", "ا")
                    .replaceAll("أ", "ءا")
                    .replaceAll("إ", "ءا")
                    .replaceAll("يء", "ىء")
                    .replaceAll("ؤ", "ء")
                    .replaceAll("ئ", "ء")
                    .replaceAll("ـٔ", "ء");

            String[] ssProcess = ssTem.trim().trim().split(" ");

            String out = "";
            for (String s : ssProcess) {
                String lastWord = s;
                if (s.endsWith("ي")) {
                    if (s.length() > 1) {
                        lastWord = s.substring(0, (s.length() - 1)) + "ى";
                    }
                }

                if (s.endsWith("ة")) {
                    lastWord = s.substring(0, (s.length() - 1)) + "ه";
                }

                out = out + " " + lastWord.trim();
            }
            out = out.trim();
            if (!hasSpace && ssTem.startsWith(" ")) out = " " + out;
            if (!hasSpace && ssTem.endsWith(" ")) out = out + " ";
            return out;
        }
        return kw;
    }
}
