/*
 * Mutable holder for one note tied to a page, a surah and an ayah range, carrying a detail text
 * and a color, with plain accessors and a toString.
 */
package com.android.eqra.fobeid.io.bean;

public class SubstantiveBean {
  private int pageIndex;
  private int surahIndex;
  /**
   * Nothing checks that ayahFromIndex is not past ayahToIndex.
   */
  private int ayahFromIndex;
  private int ayahToIndex;
  private String detail;
  /**
   * Stored as a plain int with no range check; how it is read as a color is left to the code that
   * uses it.
   */
  private int color;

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

  public int getAyahFromIndex() {
    return ayahFromIndex;
  }

  public void setAyahFromIndex(int ayahFromIndex) {
    this.ayahFromIndex = ayahFromIndex;
  }

  public int getAyahToIndex() {
    return ayahToIndex;
  }

  public void setAyahToIndex(int ayahToIndex) {
    this.ayahToIndex = ayahToIndex;
  }

  public String getDetail() {
    return detail;
  }

  public void setDetail(String detail) {
    this.detail = detail;
  }

  public int getColor() {
    return color;
  }

  public void setColor(int color) {
    this.color = color;
  }

  /**
   * Prints color as a decimal int and detail quoted.
   */
  @Override
  public String toString() {
    return "SubstantiveBean{" +
            "pageIndex=" + pageIndex +
            ", surahIndex=" + surahIndex +
            ", ayahFromIndex=" + ayahFromIndex +
            ", ayahToIndex=" + ayahToIndex +
            ", detail='" + detail + '\'' +
            ", color=" + color +
            '}';
  }
}
