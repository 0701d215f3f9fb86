/*
 * Holds one search hit's verse data and turns its search text into a marked-up copy of the verse.
 * updateSearchInfo finds the matching span as 1-based token positions over the cleaned
 * diacritic-free text and stores them in searchStartTokenIndex and searchEndTokenIndex. The three
 * getSearchVerse* builders read those fields, call updateSearchInfo while either is still 0, and
 * wrap the span in asterisks. getSearchVerse and getSearchVerseHafs may lower both indices in
 * place to line up with their own token lists, so the order of calls changes what later builders
 * mark. Each builder caches its string on first call, and no setter clears it.
 */
package com.android.eqra.fobeid.io.bean;

import com.android.eqra.fobeid.utility.SearchText;

public class SearchBean {
  private int pageId;
  private int surahIndex;
  private int ayahIndex;
  /**
   * verseCount and tokenCount are only stored; the matching and marking code counts tokens by
   * splitting text itself and never reads them.
   */
  private int verseCount;
  private int tokenCount;
  private String verse;
  private String verseHafs;
  private String verseRemoveDiacritics;
  private String surahName;
  /**
   * updateSearchInfo trims this field in place, so after a successful run it holds the trimmed
   * text.
   */
  private String searchTokensText;
  /**
   * 1-based index of the first matched token; 0 means not found or not yet computed, which makes
   * each builder call updateSearchInfo.
   */
  private int searchStartTokenIndex;
  /**
   * 1-based index of the last matched token, equal to the start for a one-word search; 0 means no
   * end was found.
   */
  private int searchEndTokenIndex;
  /**
   * Cached results, null until the matching builder runs; each of the three is filled
   * independently.
   */
  private String searchVerse;
  private String searchVerseHafs;
  private String searchVerseRemoveDiacritics;

  public SearchBean() {
  }

  public int getPageId() {
    return pageId;
  }

  public void setPageId(int page_id) {
    this.pageId = page_id;
  }

  public int getSurahIndex() {
    return surahIndex;
  }

  public void setSurahIndex(int surah_index) {
    this.surahIndex = surah_index;
  }

  public int getAyahIndex() {
    return ayahIndex;
  }

  public void setAyahIndex(int ayah_index) {
    this.ayahIndex = ayah_index;
  }

  public int getVerseCount() {
    return verseCount;
  }

  public void setVerseCount(int verse_count) {
    this.verseCount = verse_count;
  }

  public int getTokenCount() {
    return tokenCount;
  }

  public void setTokenCount(int token_count) {
    this.tokenCount = token_count;
  }

  public String getVerse() {
    return verse;
  }

  public void setVerse(String verse) {
    this.verse = verse;
  }

  public String getVerseRemoveDiacritics() {
    return verseRemoveDiacritics;
  }

  public void setVerseRemoveDiacritics(String verse_remove_diacritics) {
    this.verseRemoveDiacritics = verse_remove_diacritics;
  }

  public String getSurahName() {
    return surahName;
  }

  public void setSurahName(String surah_name) {
    this.surahName = surah_name;
  }

  public String getVerseHafs() {
    return verseHafs;
  }

  public void setVerseHafs(String verseHafs) {
    this.verseHafs = verseHafs;
  }

  /**
   * Resets neither the indices nor the cached strings, so the search text must be set before the
   * first getSearchVerse* call.
   */
  public void setSearchTokensText(String searchTokensText) {
    this.searchTokensText = searchTokensText;
  }

  public String getSearchTokensText() {
    return this.searchTokensText;
  }

  /**
   * Does nothing for null, empty or single-space search text, or when verse or
   * verseRemoveDiacritics is null, leaving both indices as they were. It never zeroes the indices
   * first, so values left by the setters or an earlier run steer the multi-word branch, which
   * looks for a start only while the start is 0.
   */
  public void updateSearchInfo() {
    if (this.searchTokensText == null ||
            this.searchTokensText.equals("") ||
            this.searchTokensText.equals(" ") ||
            getVerseRemoveDiacritics() == null ||
            getVerse() == null) {
      return;
    }
    this.searchTokensText += "";
    this.searchTokensText = this.searchTokensText.trim();
    // Matching runs over the cleaned diacritic-free tokens, so the stored indices count positions
    // in that list, not in verse or verseHafs.
    String verseRemoveDiacriticsCleanedUp = SearchText.cleanup(getVerseRemoveDiacritics() + "", true);
    // Splitting on one space means doubled spaces give empty tokens, while String.split drops
    // trailing empty strings.
    String[] verseTokensArray = verseRemoveDiacriticsCleanedUp.split(" ");
    String[] searchTokensArray = this.searchTokensText.split(" ");
    // One search word: the first verse token containing it anywhere sets both indices, e.g. search
    // "ab" over ["x","cabd"] gives start = end = 2; with no match both stay untouched.
    if (searchTokensArray.length == 1) {
      for (int index = 0; index < verseTokensArray.length; index++) {
        if (verseTokensArray[index].contains(searchTokensArray[0])) {
          this.searchStartTokenIndex = index + 1;
          this.searchEndTokenIndex = this.searchStartTokenIndex;
          break;
        }
      }
    } else {
      // Several words: the start is the first token ending with the first search word, and the end
      // is the first later token starting with the last word; the words between are never
      // compared.
      int searchTokensLastIndex = searchTokensArray.length - 1;
      for (int index = 0; index < verseTokensArray.length; index++) {
        // The else-if keeps the token that sets the start from also setting the end in the same
        // pass.
        if (this.searchStartTokenIndex == 0 &&
                verseTokensArray[index].endsWith(searchTokensArray[0])) {
          this.searchStartTokenIndex = index + 1;
        } else if (this.searchStartTokenIndex != 0 && this.searchEndTokenIndex == 0 &&
                verseTokensArray[index].startsWith(searchTokensArray[searchTokensLastIndex])) {
          //if ended in last token on last index
          this.searchEndTokenIndex = index + 1;
          // When the span holds more tokens than the search, scan back from the token just before
          // the end for a nearer token ending with the first word, pulling the start toward the
          // end. E.g. search "a b" over ["xa","q","xa","b"]: start 1, end 4, 3 > 1, subIndex 2
          // matches, so the start becomes 3.
          if ((this.searchEndTokenIndex - this.searchStartTokenIndex) > (searchTokensLastIndex)) {
            //going to minus 1 start index and check for start text
            for (int subIndex = this.searchEndTokenIndex - 2;
                 subIndex > this.searchStartTokenIndex; subIndex--) {
              if(subIndex<verseTokensArray.length && verseTokensArray[subIndex].endsWith(searchTokensArray[0])){
                this.searchStartTokenIndex = subIndex + 1;
                break;
              }
            }
          }
          // Stops at the first end found; if none turns up, the start stays set and the end stays
          // 0.
          break;
        }
      }//end for index
    }
  }

  public void setSearchStartTokenIndex(int searchStartTokenIndex) {
    this.searchStartTokenIndex = searchStartTokenIndex;
  }

  public int getSearchStartTokenIndex() {
    return searchStartTokenIndex;
  }

  public void setSearchEndTokenIndex(int searchEndTokenIndex) {
    this.searchEndTokenIndex = searchEndTokenIndex;
  }

  public int getSearchEndTokenIndex() {
    return searchEndTokenIndex;
  }

  /**
   * Cached after the first call; the Hafs variant below keeps its own separate cache.
   */
  public String getSearchVerse() {
    if (this.searchVerse != null) {
      return this.searchVerse;
    }

    // The indices may still be 0 after this call; then index == -1 never holds in the marking loop
    // and that side gets no asterisk.
    if (this.searchStartTokenIndex == 0 || this.searchEndTokenIndex == 0) {
      updateSearchInfo();
    }

    this.searchVerse = "";
    String verseText = this.verse.trim();
    String[] verseTokensArray = verseText.split(" ");
    String verseRemoveDiacriticsStrip = this.verseRemoveDiacritics.trim();
    String[] verseRemoveDiacriticsTokensArray = verseRemoveDiacriticsStrip.split(" ");
    // Positive when the diacritic-free text splits into more tokens than verse; only then are the
    // indices shifted.
    int numberOfUnexpectedTokens = verseRemoveDiacriticsTokensArray.length - verseTokensArray.length;

    // Each verse token at or before the start that begins with an isStartsWithSpecialCase prefix
    // counts as one surplus token and moves the span left by one, until the surplus is used up;
    // comparisons use the start as already lowered in this loop.
    if (verseTokensArray.length != verseRemoveDiacriticsTokensArray.length && numberOfUnexpectedTokens>0) {
      //diamonds possible cases are in starting
      for (int index = 0; index < verseTokensArray.length; index++) {
        String currentToken = verseTokensArray[index];
        if (this.searchStartTokenIndex > 0 &&
                numberOfUnexpectedTokens > 0 && (this.searchStartTokenIndex - 1) == index &&
                isStartsWithSpecialCase(currentToken)) {
          // On the start token itself, a multi-token span keeps its start and only the end moves
          // in, while a one-token span moves both so start equals end. E.g. start 3, end 3,
          // surplus 1, special token at index 2: both become 2.
          if ((this.searchEndTokenIndex - this.searchStartTokenIndex) > 0) {
            numberOfUnexpectedTokens--;
            this.searchEndTokenIndex--;
          } else {
            numberOfUnexpectedTokens--;
            this.searchStartTokenIndex--;
            this.searchEndTokenIndex--;
          }
        } else if (this.searchStartTokenIndex > 0 && numberOfUnexpectedTokens > 0 && (this.searchStartTokenIndex - 1) >= index) {
          if (isStartsWithSpecialCase(currentToken)) {
            numberOfUnexpectedTokens--;
            this.searchStartTokenIndex--;
            this.searchEndTokenIndex--;
          }
        }
      }//end for
    }
    // Marks the span by inserting " *" before the start token and "* " after the end token, each
    // token followed by a space; e.g. tokens [A,B,C] with start = end = 2 give "A  *B * C ",
    // trailing space kept.
    for (int index = 0; index < verseTokensArray.length; index++) {
      if (index == this.searchStartTokenIndex - 1) {
        this.searchVerse += " *";
      }
      this.searchVerse += verseTokensArray[index] + " ";
      if (index == this.searchEndTokenIndex - 1) {
        this.searchVerse += "* ";
      }
    }//end for
    return this.searchVerse;
  }

  /**
   * Same shift and marking as getSearchVerse, but over verseHafs with its last space-separated
   * token removed, e.g. "A B C" becomes tokens [A,B], and the surplus is counted against that
   * shorter list. It starts from the index fields as getSearchVerse may already have lowered them
   * and can lower them again.
   */
  public String getSearchVerseHafs() {
    if (this.searchVerseHafs != null) {
      return this.searchVerseHafs;
    }

    if (this.searchStartTokenIndex == 0 || this.searchEndTokenIndex == 0) {
      updateSearchInfo();
    }

    this.searchVerseHafs = "";
    int verseHafsLastIndex = verseHafs.trim().lastIndexOf(" ");
    String verseText = verseHafs.trim().substring(0, verseHafsLastIndex);
    verseText = verseText.trim();
    String[] verseTokensArray = verseText.split(" ");
    String verseRemoveDiacriticsStrip = this.verseRemoveDiacritics.trim();
    String[] verseRemoveDiacriticsTokensArray = verseRemoveDiacriticsStrip.split(" ");
    int numberOfUnexpectedTokens = verseRemoveDiacriticsTokensArray.length - verseTokensArray.length;

    if (verseTokensArray.length != verseRemoveDiacriticsTokensArray.length && numberOfUnexpectedTokens>0) {
      //diamonds possible cases are in starting
      for (int index = 0; index < verseTokensArray.length; index++) {
        String currentToken = verseTokensArray[index];
        if (this.searchStartTokenIndex > 0 &&
                numberOfUnexpectedTokens > 0 && (this.searchStartTokenIndex - 1) == index &&
                isStartsWithSpecialCase(currentToken)) {
          if ((this.searchEndTokenIndex - this.searchStartTokenIndex) > 0) {
            numberOfUnexpectedTokens--;
            this.searchEndTokenIndex--;
          } else {
            numberOfUnexpectedTokens--;
            this.searchStartTokenIndex--;
            this.searchEndTokenIndex--;
          }
        } else if (this.searchStartTokenIndex > 0 && numberOfUnexpectedTokens > 0 && (this.searchStartTokenIndex - 1) >= index) {
          if (isStartsWithSpecialCase(currentToken)) {
            numberOfUnexpectedTokens--;
            this.searchStartTokenIndex--;
            this.searchEndTokenIndex--;
          }
        }
      }//end for
    }

    for (int index = 0; index < verseTokensArray.length; index++) {
      if (index == this.searchStartTokenIndex - 1) {
        this.searchVerseHafs += " *";
      }
      this.searchVerseHafs += verseTokensArray[index] + " ";
      if (index == this.searchEndTokenIndex - 1) {
        this.searchVerseHafs += "* ";
      }
    }//end for
    return this.searchVerseHafs;
  }

  /**
   * Splits the same cleaned text updateSearchInfo matched against and applies no shift of its own,
   * using the index fields as they stand, including any lowering done by the other two builders.
   */
  public String getSearchVerseRemoveDiacritics() {
    if (this.searchVerseRemoveDiacritics != null) {
      return this.searchVerseRemoveDiacritics;
    }

    if (this.searchStartTokenIndex == 0 || this.searchEndTokenIndex == 0) {
      updateSearchInfo();
    }

    this.searchVerseRemoveDiacritics = "";
    String verseRemoveDiacriticsCleanedUp = SearchText.cleanup(this.verseRemoveDiacritics, true);
    String[] verseTokensArray = verseRemoveDiacriticsCleanedUp.split(" ");
    for (int index = 0; index < verseTokensArray.length; index++) {
      if (index == this.searchStartTokenIndex - 1) {
        this.searchVerseRemoveDiacritics += " *";
      }
      this.searchVerseRemoveDiacritics += verseTokensArray[index] + " ";
      if (index == this.searchEndTokenIndex - 1) {
        this.searchVerseRemoveDiacritics += "* ";
      }
    }//end for
    return this.searchVerseRemoveDiacritics;
  }

  /**
   * True when the token begins with any of six fixed character sequences, false for null or any
   * other token; only the prefix is tested, so longer tokens that start with one also count.
   */
  private boolean isStartsWithSpecialCase(String currentToken) {
    if (currentToken == null) {
      return false;
    } else if (currentToken.startsWith("\u0648\u064e\u064a\u064e\u0670\u0653") || currentToken.startsWith("\u064a\u064e\u0670\u0653") ||
            currentToken.startsWith("\u0648\u064e\u064a\u064e\u0670") || currentToken.startsWith("\u064a\u064e\u0670") ||
            currentToken.startsWith("\u0647\u064e\u0670\u0653") || currentToken.startsWith("\u0623\u064e\u0647\u064e\u0670\u0653")) {
      return true;
    }
    return false;
  }

  /**
   * Formats stored values without triggering matching, so the cached strings print as null until
   * built.
   */
  @Override
  public String toString() {
    return "SearchBean{" +
            "pageId=" + pageId +
            ", surahIndex=" + surahIndex +
            ", ayahIndex=" + ayahIndex +
            ", verseCount=" + verseCount +
            ", tokenCount=" + tokenCount +
            ", verse='" + verse + '\'' +
            ", verseHafs='" + verseHafs + '\'' +
            ", verseRemoveDiacritics='" + verseRemoveDiacritics + '\'' +
            ", surahName='" + surahName + '\'' +
            ", searchTokensText='" + searchTokensText + '\'' +
            ", searchStartTokenIndex=" + searchStartTokenIndex +
            ", searchEndTokenIndex=" + searchEndTokenIndex +
            ", searchVerse='" + searchVerse + '\'' +
            ", searchVerseRemoveDiacritics='" + searchVerseRemoveDiacritics + '\'' +
            '}';
  }
}
