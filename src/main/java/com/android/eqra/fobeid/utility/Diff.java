/*
 * Tracks how far a recitation has got through a list of expected tokens by matching recognizer
 * output against it. Both `diff` overloads take a TokenResultDiffBean that holds the tokens and a
 * resume index. Each walks forward from that index, marks tokens found in the input as said, and
 * moves the index past them. It then marks every token it skipped below the new index as said with
 * error count 2. One overload works on a space-separated sentence, the other on a list of word
 * sets; `isSay` and `isSayNextToken` have a matching overload for each. `isRepeatResult` reports
 * whether new input adds nothing past the current index, and `removeNoise` and `getExternalWords`
 * normalize raw text before it is split.
 */
package com.android.eqra.fobeid.utility;

import com.android.eqra.fobeid.io.bean.TokenResultBean;
import com.android.eqra.fobeid.io.bean.TokenResultDiffBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public class Diff {
    /**
     * Replaces each entry of noisyChars with a space in array order and trims after every pass, so
     * each entry acts on the output of the ones before it. A null sentence throws.
     */
    private String removeNoise(String sentence) {
        // The six trailing double-space entries each turn every pair of spaces into one, halving
        // runs: 4 spaces become 2, then 1, so any run of up to 64 spaces ends as a single space.
        String noisyChars[] = {"/", "s", "S", "i", "I", "e", "E", "l", "L", "<", ">", "(", ")",
                "NULL", "NOISE", ".", "+", "!", "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "\u0643\u0627\u0632",
                "\u0646\u0648\u064a\u0632\u0632\u0632\u0632\u0632\u0632", "\u0646\u0648\u064a\u0632\u0632\u0632\u0632\u0632",
                "\u0646\u0648\u064a\u0632\u0632\u0632\u0632", "\u0646\u0648\u064a\u0632\u0632\u0632", "\u0646\u0648\u064a\u0632\u0632",
                "\u0646\u0648\u064a\u0632", "UNK", "\"", "[", "]", "\u00d8\u00a7",
                "  ", "  ", "  ", "  ", "  ", "  "};
        String returnedValue = sentence.replace((Pattern.quote("\\")), "/") ;
        for (int i = 0; i < noisyChars.length; i++){
            // Pattern.quote makes entries such as ".", "+", "(" and "[" match literally instead of
            // as regex syntax.
            returnedValue =  returnedValue.replaceAll(Pattern.quote(noisyChars[i]), " ").trim(); // replace each noise token with a single space
        }
        return returnedValue.toString().trim();
    }

    /**
     * Runs noise removal first, then turns underscores into spaces, then calls SearchText.cleanup
     * with its flag set. Because underscores are replaced after removeNoise, the spaces they
     * produce are not collapsed by its double-space passes.
     */
    public String getExternalWords(String matchedSentence) {

        String cleaned = removeNoise(matchedSentence);
        String remove_underlining = cleaned.replaceAll(Pattern.quote("_"), " ");

        String lastCleaned = SearchText.cleanup(remove_underlining, true).trim();

        return lastCleaned;
    }

    /**
     * Synchronized on this Diff instance, so calls that share one instance run one at a time.
     * j_old holds the sentence position of the last accepted match, and isSay only returns
     * positions after it, so accepted tokens map to strictly increasing positions in the sentence.
     * latestIndex and lastSay always move together to i + 1, so i is never below lastSay inside
     * the loop.
     */
    public synchronized TokenResultDiffBean diff(TokenResultDiffBean lastBeanTokens, String matchedSentence) {
        boolean find = false;
        ArrayList<TokenResultBean> lastTokens = lastBeanTokens.getTokenResultBeans();
        int latestIndex = lastBeanTokens.getLatestResultIndex();
        int lastSay = latestIndex;

        String[] lastMatchedSentence = matchedSentence.split(" ");

        int j_old = -1;
        // Example with tokens a,b,c,d from index 0 and sentence "a c d": a is accepted at i 0 and
        // b is not found. c at i 2 is one past lastSay 1, and the next token d is in the sentence,
        // so c is accepted. d is accepted at i 3, the index ends at 4, and b is marked later by
        // updateTokenResultDiffBean.
        for (int i = latestIndex; i < lastTokens.size(); i++) {
            int j = isSay(lastTokens.get(i).getToken(), lastMatchedSentence, j_old);

            if (j > -1) {
                if (j > j_old) {

                    // The token at the expected position is accepted on any forward match.
                    if ((latestIndex == i || lastSay == i) && lastSay < i + 1) {
                        latestIndex = i + 1;
                        lastBeanTokens.setLatestResultIndex(latestIndex);
                        lastTokens.get(i).setSaying(true);
                        lastTokens.get(i).setCountErr(0);
                        j_old = j;
                        find = true;
                        lastSay = latestIndex;
                    } else if (lastSay+1==i && isSayNextToken(i, lastTokens, lastMatchedSentence, 1)>-1 && lastSay < i + 1){
                        // Exactly one token was skipped here, and this one is accepted only if the
                        // token after i also appears somewhere in the sentence.
                        latestIndex = i + 1;
                        lastBeanTokens.setLatestResultIndex(latestIndex);
                        lastTokens.get(i).setSaying(true);
                        lastTokens.get(i).setCountErr(0);
                        j_old = j;
                        find = true;
                        lastSay = latestIndex;
                    }
                    else if (lastSay+2==i){
                        // Two tokens were skipped, and this one needs the following token to be in
                        // the sentence too.
                        int j_last = isSayNextToken(i, lastTokens, lastMatchedSentence, 1);
                        if (j_last>-1 && lastSay < i + 1) {
                            latestIndex = i + 1;
                            lastBeanTokens.setLatestResultIndex(latestIndex);
                            lastTokens.get(i).setSaying(true);
                            lastTokens.get(i).setCountErr(0);
                            j_old = j;
                            find = true;
                            lastSay = latestIndex;
                        }
                    }
                    else if (lastSay+3==i){
                        // Three skipped tokens get the same next-token check; a token four or more
                        // past lastSay is never accepted.
                        int j_last = isSayNextToken(i, lastTokens, lastMatchedSentence, 1);
                        if (j_last>-1 && lastSay < i + 1) {
                            latestIndex = i + 1;
                            lastBeanTokens.setLatestResultIndex(latestIndex);
                            lastTokens.get(i).setSaying(true);
                            lastTokens.get(i).setCountErr(0);
                            j_old = j;
                            find = true;
                            lastSay = latestIndex;
                        }
                    }
                    else
                    if (j>j_old&&j_old>j-2&&i>lastSay&&lastSay>i-2){
                        find = true;
                        latestIndex = i + 1;
                        lastSay = latestIndex;
                        lastBeanTokens.setLatestResultIndex(latestIndex);
                        lastTokens.get(i).setSaying(true);
                        lastTokens.get(i).setCountErr(0);
                        j_old = j;
                    }
                }
            }
        }

        // find is true only after an acceptance, and each acceptance sets latestIndex and lastSay
        // to the same value, so this keeps the last accepted position or the starting index.
        latestIndex = find ? lastSay : latestIndex;

        lastBeanTokens.setTokenResultBeans(lastTokens);
        // Tokens passed over by the walk are marked said with error count 2 here. Accepted tokens
        // already carry count 0 and are left alone because they are already said.
        updateTokenResultDiffBean(lastBeanTokens, latestIndex);
        return lastBeanTokens;
    }

    /**
     * Same walk as the sentence overload, except that each position of arabicWordsCloud is a set
     * of accepted forms. isSay returns the first set after j_old that contains the token. Unlike
     * the sentence overload, a single skipped token is accepted without checking the following
     * token, while two or three skipped tokens still need the next token in some set.
     */
    public synchronized TokenResultDiffBean diff(TokenResultDiffBean lastBeanTokens, List<Set<String>> arabicWordsCloud) {
        boolean find = false;
        ArrayList<TokenResultBean> lastTokens = lastBeanTokens.getTokenResultBeans();
        int latestIndex = lastBeanTokens.getLatestResultIndex();
        int lastSay = latestIndex;

        int j_old = -1;
        for (int i = latestIndex; i < lastTokens.size(); i++) {
            int j = isSay(lastTokens.get(i).getToken(),arabicWordsCloud, j_old);

            if (j > -1) {
                if (j > j_old) {

                    if ((latestIndex == i || lastSay == i) && lastSay < i + 1) {
                        latestIndex = i + 1;
                        lastBeanTokens.setLatestResultIndex(latestIndex);
                        lastTokens.get(i).setSaying(true);
                        lastTokens.get(i).setCountErr(0);
                        j_old = j;
                        find = true;
                        lastSay = latestIndex;
                    } else if (lastSay+1==i){
                        // lastSay is at most i here, so a single skipped token is always accepted.
                        if (lastSay < i + 1) {
                            latestIndex = i + 1;
                            lastBeanTokens.setLatestResultIndex(latestIndex);
                            lastTokens.get(i).setSaying(true);
                            lastTokens.get(i).setCountErr(0);
                            j_old = j;
                            find = true;
                            lastSay = latestIndex;
                        }
                    }
                    else if (lastSay+2==i){
                        int j_last = isSayNextToken(i, lastTokens, arabicWordsCloud, 1);
                        if (j_last>-1 && lastSay < i + 1) {
                            latestIndex = i + 1;
                            lastBeanTokens.setLatestResultIndex(latestIndex);
                            lastTokens.get(i).setSaying(true);
                            lastTokens.get(i).setCountErr(0);
                            j_old = j;
                            find = true;
                            lastSay = latestIndex;
                        }
                    }
                    else if (lastSay+3==i){
                        int j_last = isSayNextToken(i, lastTokens, arabicWordsCloud, 1);
                        if (j_last>-1 && lastSay < i + 1) {
                            latestIndex = i + 1;
                            lastBeanTokens.setLatestResultIndex(latestIndex);
                            lastTokens.get(i).setSaying(true);
                            lastTokens.get(i).setCountErr(0);
                            j_old = j;
                            find = true;
                            lastSay = latestIndex;
                        }
                    }
                    else
                    if (j>j_old&&j_old>j-2&&i>lastSay&&lastSay>i-2){
                        find = true;
                        latestIndex = i + 1;
                        lastSay = latestIndex;
                        lastBeanTokens.setLatestResultIndex(latestIndex);
                        lastTokens.get(i).setSaying(true);
                        lastTokens.get(i).setCountErr(0);
                        j_old = j;
                    }
                }
            }
        }

        latestIndex = find ? lastSay : latestIndex;

        lastBeanTokens.setTokenResultBeans(lastTokens);
        updateTokenResultDiffBean(lastBeanTokens, latestIndex);
        return lastBeanTokens;
    }

    /**
     * Uses each bean's getIndex(), not its position in the list. Returns at once when latestIndex
     * is 0 or below. Tokens already said keep their error count, which separates skipped tokens
     * (2) from matched ones (0).
     */
    private void updateTokenResultDiffBean(TokenResultDiffBean lastBeanTokens, int latestIndex) {
        if (latestIndex - 1 < 0) {
            return;
        }
        ArrayList<TokenResultBean> originalTokens = lastBeanTokens.getTokenResultBeans();
        for (TokenResultBean thisTokenResultBean : originalTokens) {
            if (thisTokenResultBean.getIndex() <= (latestIndex - 1) && !thisTokenResultBean.isSaying()) {

                thisTokenResultBean.setSaying(true);
                thisTokenResultBean.setCountErr(2);
            }
        }
    }

    /**
     * Returns the first set position containing the token nextWordGap places after
     * currentWordIndex, with no ordering constraint against earlier matches. Returns -1 when that
     * index is past the end of the list or no set contains the token.
     */
    private int isSayNextToken(int currentWordIndex, ArrayList<TokenResultBean> lastTokenResultBeans, List<Set<String>> arabicWordsCloud, int nextWordGap) {
        int ret = -1;
        int indexNeedToCheck = currentWordIndex+nextWordGap;
        if (indexNeedToCheck<lastTokenResultBeans.size()) {
            String wordNeedToCheck = lastTokenResultBeans.get(indexNeedToCheck).getToken();
            for (int i = 0; i < arabicWordsCloud.size(); i++) {
                if (arabicWordsCloud.get(i).contains(wordNeedToCheck)) return i;
            }
        }
        return ret;
    }
    /**
     * Same as the set overload but uses exact equality against the sentence words.
     */
    private int isSayNextToken(int currentWordIndex, ArrayList<TokenResultBean> lastTokenResultBeans, String[] lastMatchedSentence, int nextWordGap) {
        int ret = -1;
        int indexNeedToCheck = currentWordIndex+nextWordGap;
        if (indexNeedToCheck<lastTokenResultBeans.size()) {
            String wordNeedToCheck = lastTokenResultBeans.get(indexNeedToCheck).getToken();
            for (int i = 0; i < lastMatchedSentence.length; i++) {
                if (lastMatchedSentence[i].equals(wordNeedToCheck)) return i;
            }
        }
        return ret;
    }

    /**
     * @return index of the first entry containing word that lies after j_old, or -1 if there is none
     */
    private int isSay(String word, List<Set<String>> arabicWordsCloud, int j_old) {
        int ret = -1;
        for (int i = 0; i < arabicWordsCloud.size(); i++) {
            if (arabicWordsCloud.get(i).contains(word)) {
                if (j_old==-1){ // first word need to start
                    return i;
                }
                // Positions at or before j_old are skipped, so a place already matched is not
                // returned again for a repeated word.
                if (i > j_old) {
                    return i;
                }
            }
        }
        return ret;
    }

    /**
     * @return index of word in matchedSentence that lies after j_old, or -1 if there is none
     */
    private int isSay(String word, String[] matchedSentence, int j_old) {
        int ret = -1;
        for (int i = 0; i < matchedSentence.length; i++) {
            // The comparison is exact and case-sensitive, so sentence words must be normalized the
            // same way as the tokens.
            if (matchedSentence[i].equals(word)) {
                if (j_old==-1){ // first word need to start
                    return i;
                }
                if (i > j_old) {
                    return i;
                }
            }
        }
        return ret;
    }

    /**
     * Returns true only when every space-separated word of text equals some token before the
     * latest index and none equals a token at or after it. An empty text splits into one empty
     * word, which counts as new unless some token is empty.
     */
    public boolean isRepeatResult(TokenResultDiffBean lastBeanTokens, String text) {
        ArrayList<TokenResultBean> lastTokens = lastBeanTokens.getTokenResultBeans();
        int latestIndex = lastBeanTokens.getLatestResultIndex();

        String[] words = text.split(" ");
        for (String word : words){
            boolean isNewWord = true;

            for (int i = 0; i < latestIndex; i++) {
                if (lastTokens.get(i).getToken().toString().equals(word)){
                    isNewWord = false;
                    break;
                }
            }
            if (isNewWord){
                return false;
            }
        }

        // A word already seen before the index still makes this false if it also occurs later in
        // the list, so a word that repeats ahead is not treated as a repeat.
        if (latestIndex<lastTokens.size()) {
            for (String word : words) {
                for (int j = latestIndex; j < lastTokens.size(); j++) {
                    if (lastTokens.get(j).getToken().toString().equals(word)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }
    /**
     * Each set must contain some token before the index, and no set may contain a token at or
     * after it. An empty list passes both loops and returns true.
     */
    public boolean isRepeatResult(TokenResultDiffBean lastBeanTokens, List<Set<String>> arabicWordsCloud) {
        ArrayList<TokenResultBean> lastTokens = lastBeanTokens.getTokenResultBeans();
        int latestIndex = lastBeanTokens.getLatestResultIndex();

        for (Set<String> words : arabicWordsCloud){
            boolean isNewWord = true;

            for (int i = 0; i < latestIndex; i++) {
                if (words.contains(lastTokens.get(i).getToken().toString())){
                    isNewWord = false;
                    break;
                }
            }
            if (isNewWord){
                return false;
            }
        }

        if (latestIndex<lastTokens.size()) {
            for (Set<String> words : arabicWordsCloud) {
                for (int j = latestIndex; j < lastTokens.size(); j++) {
                    if (words.contains(lastTokens.get(j).getToken().toString())) {
                        return false;
                    }
                }
            }
        }
        return true;
    }
}
