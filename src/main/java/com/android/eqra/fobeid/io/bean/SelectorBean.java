/*
 * Mutable holder for one selectable surah entry: its index and name, an ayah range, a page number
 * and a selection flag, with no checks tying the values together.
 */
package com.android.eqra.fobeid.io.bean;

public class SelectorBean {
  private int surahIndex;
  private int ayahFrom;
  private int ayahTo;
  private int pagesId;
  private String surah;
  /**
   * Read through isSelected() and written through setSelected, the usual boolean property pair; it
   * starts false.
   */
  private boolean isSelected;

  public int getSurahIndex() {
    return surahIndex;
  }

  public void setSurahIndex(int surahIndex) {
    this.surahIndex = surahIndex;
  }

  public int getAyahFrom() {
    return ayahFrom;
  }

  public void setAyahFrom(int ayahfrom) {
    this.ayahFrom = ayahfrom;
  }

  public int getAyahTo() {
    return ayahTo;
  }

  public void setAyahTo(int ayahTo) {
    this.ayahTo = ayahTo;
  }

  public int getPagesId() {
    return pagesId;
  }

  public void setPagesId(int pagesId) {
    this.pagesId = pagesId;
  }

  public String getSurah() {
    return surah;
  }

  public void setSurah(String surah) {
    this.surah = surah;
  }

  public boolean isSelected() {
    return isSelected;
  }

  public void setSelected(boolean selected) {
    isSelected = selected;
  }
}
