/*
 * Mutable holder for one text entry keyed by page, surah and ayah, with plain getters and setters
 * and a toString listing all four fields; content stays null until set.
 */
package com.android.eqra.fobeid.io.bean;

public class TafseerBean {
  private int pageIndex;
  private int surahIndex;
  private int ayahIndex;
  private String content;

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

  public String getContent() {
    return content;
  }

  public void setContent(String content) {
    this.content = content;
  }

  /**
   * Only formats stored values; a null content prints as 'null'.
   */
  @Override
  public String toString() {
    return "TafseerBean{" +
            "pageIndex=" + pageIndex +
            ", surahIndex=" + surahIndex +
            ", ayahIndex=" + ayahIndex +
            ", content='" + content + '\'' +
            '}';
  }
}
