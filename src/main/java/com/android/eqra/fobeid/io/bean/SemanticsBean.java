/*
 * Mutable holder for one content item tied to a page, surah, ayah and token range, with plain
 * accessors and a toString that prints every field.
 */
package com.android.eqra.fobeid.io.bean;

public class SemanticsBean {
  private int pageIndex;
  private int surahIndex;
  private int ayahIndex;
  /**
   * tokenFromIndex and tokenToIndex are stored as given; nothing checks that from is not past to,
   * or that either fits the tokens text.
   */
  private int tokenFromIndex;
  private int tokenToIndex;
  /**
   * content and tokens stay null until their setters run.
   */
  private String content;
  private String tokens;

  public int getPageIndex() {
    return pageIndex;
  }

  public void setPageIndex(int pageIndex) {
    this.pageIndex = pageIndex;
  }

  public int getSurahIndex() {
    return surahIndex;
  }

  public void setSurahIndex(int surahIndex) {
    this.surahIndex = surahIndex;
  }

  public int getAyahIndex() {
    return ayahIndex;
  }

  public void setAyahIndex(int ayahIndex) {
    this.ayahIndex = ayahIndex;
  }

  public int getTokenFromIndex() {
    return tokenFromIndex;
  }

  public void setTokenFromIndex(int tokenFromIndex) {
    this.tokenFromIndex = tokenFromIndex;
  }

  public int getTokenToIndex() {
    return tokenToIndex;
  }

  public void setTokenToIndex(int tokenToIndex) {
    this.tokenToIndex = tokenToIndex;
  }

  public String getContent() {
    return content;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public String getTokens() {
    return tokens;
  }

  public void setTokens(String tokens) {
    this.tokens = tokens;
  }

  /**
   * Only formats stored values; null strings print as null inside the quotes.
   */
  @Override
  public String toString() {
    return "SemanticsBean{" +
            "pageIndex=" + pageIndex +
            ", surahIndex=" + surahIndex +
            ", ayahIndex=" + ayahIndex +
            ", tokenFromIndex=" + tokenFromIndex +
            ", tokenToIndex=" + tokenToIndex +
            ", content='" + content + '\'' +
            ", tokens='" + tokens + '\'' +
            '}';
  }
}
