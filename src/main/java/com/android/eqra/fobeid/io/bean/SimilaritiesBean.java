/*
 * Mutable holder for one repeated-token hit: its page, surah and ayah, a token span, a length, a
 * count, the token and verse text and the surah name. Fields and accessors keep the same
 * upper-snake spellings, such as getPAGE_INDEX and setTokens_id, so callers must use those exact
 * names.
 */
package com.android.eqra.fobeid.io.bean;

public class SimilaritiesBean {
  /**
   * Stored as given; nothing here assigns it or checks it for uniqueness.
   */
  private int tokens_id;
  private int PAGE_INDEX;
  private int SURAH_INDEX;
  private int AYAH_INDEX;
  /**
   * TOKEN_START_INDEX, TOKEN_END_INDEX, TOKENS_LENGTH and COUNT are independent: none is computed
   * from another or from TOKENS_QURAN_TEXT, so a caller that changes the span must update the
   * length itself.
   */
  private int TOKEN_START_INDEX;
  private int TOKEN_END_INDEX;
  private int TOKENS_LENGTH;
  private int COUNT;
  private String TOKENS_QURAN_TEXT;
  private String VERSE_QURAN_TEXT;
  private String SURAH_NAME;

  /**
   * Leaves every int 0 and every string null; setters then fill the record one field at a time.
   */
  public SimilaritiesBean() {
  }

  public int getTokens_id() {
    return tokens_id;
  }

  public void setTokens_id(int tokens_id) {
    this.tokens_id = tokens_id;
  }

  public int getPAGE_INDEX() {
    return PAGE_INDEX;
  }

  public void setPAGE_INDEX(int PAGE_INDEX) {
    this.PAGE_INDEX = PAGE_INDEX;
  }

  public int getSURAH_INDEX() {
    return SURAH_INDEX;
  }

  public void setSURAH_INDEX(int SURAH_INDEX) {
    this.SURAH_INDEX = SURAH_INDEX;
  }

  public int getAYAH_INDEX() {
    return AYAH_INDEX;
  }

  public void setAYAH_INDEX(int AYAH_INDEX) {
    this.AYAH_INDEX = AYAH_INDEX;
  }

  public int getTOKEN_START_INDEX() {
    return TOKEN_START_INDEX;
  }

  public void setTOKEN_START_INDEX(int TOKEN_START_INDEX) {
    this.TOKEN_START_INDEX = TOKEN_START_INDEX;
  }

  public int getTOKEN_END_INDEX() {
    return TOKEN_END_INDEX;
  }

  public void setTOKEN_END_INDEX(int TOKEN_END_INDEX) {
    this.TOKEN_END_INDEX = TOKEN_END_INDEX;
  }

  public int getTOKENS_LENGTH() {
    return TOKENS_LENGTH;
  }

  public void setTOKENS_LENGTH(int TOKENS_LENGTH) {
    this.TOKENS_LENGTH = TOKENS_LENGTH;
  }

  public int getCOUNT() {
    return COUNT;
  }

  public void setCOUNT(int COUNT) {
    this.COUNT = COUNT;
  }

  public String getTOKENS_QURAN_TEXT() {
    return TOKENS_QURAN_TEXT;
  }

  public void setTOKENS_QURAN_TEXT(String TOKENS_QURAN_TEXT) {
    this.TOKENS_QURAN_TEXT = TOKENS_QURAN_TEXT;
  }

  public String getVERSE_QURAN_TEXT() {
    return VERSE_QURAN_TEXT;
  }

  public void setVERSE_QURAN_TEXT(String VERSE_QURAN_TEXT) {
    this.VERSE_QURAN_TEXT = VERSE_QURAN_TEXT;
  }

  public String getSURAH_NAME() {
    return SURAH_NAME;
  }

  public void setSURAH_NAME(String SURAH_NAME) {
    this.SURAH_NAME = SURAH_NAME;
  }

  /**
   * Prints all eleven fields under their own names with strings quoted, and triggers no lookup or
   * computation.
   */
  @Override
  public String toString() {
    return "SimilaritiesBean{" +
            "tokens_id=" + tokens_id +
            ", PAGE_INDEX=" + PAGE_INDEX +
            ", SURAH_INDEX=" + SURAH_INDEX +
            ", AYAH_INDEX=" + AYAH_INDEX +
            ", TOKEN_START_INDEX=" + TOKEN_START_INDEX +
            ", TOKEN_END_INDEX=" + TOKEN_END_INDEX +
            ", TOKENS_LENGTH=" + TOKENS_LENGTH +
            ", COUNT=" + COUNT +
            ", TOKENS_QURAN_TEXT='" + TOKENS_QURAN_TEXT + '\'' +
            ", VERSE_QURAN_TEXT='" + VERSE_QURAN_TEXT + '\'' +
            ", SURAH_NAME='" + SURAH_NAME + '\'' +
            '}';
  }
}
