/*
 * Plain mutable record for one verse row: surah, ayah and page numbers plus five text forms, each
 * read and written through a matching getter and setter with no checks and no derived values.
 */
package com.android.eqra.fobeid.io.bean;

public class QuranBean {
  private int surahIndex;
  private int ayahIndex;
  private int pageId;
  private String verse;
  /**
   * verseRemoveDiacritics, verseRemoveDiacritics1, verseRemoveDiacritics2 and verseHafs are stored
   * independently; setting one never updates another, so a caller must fill each form it later
   * reads.
   */
  private String verseRemoveDiacritics;
  private String verseRemoveDiacritics1;
  private String verseRemoveDiacritics2;
  private String verseHafs;
  /**
   * Leaves the ints at 0 and every string null until setters run, so getters for unset text return
   * null.
   */
  public QuranBean() {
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

  public int getPageId() {
    return pageId;
  }

  public void setPageId(int pageId) {
    this.pageId = pageId;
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

  public void setVerseRemoveDiacritics(String verseRemoveDiacritics) {
    this.verseRemoveDiacritics = verseRemoveDiacritics;
  }

  public String getVerseRemoveDiacritics1() {
    return verseRemoveDiacritics1;
  }

  public void setVerseRemoveDiacritics1(String verseRemoveDiacritics1) {
    this.verseRemoveDiacritics1 = verseRemoveDiacritics1;
  }

  public String getVerseRemoveDiacritics2() {
    return verseRemoveDiacritics2;
  }

  public void setVerseRemoveDiacritics2(String verseRemoveDiacritics2) {
    this.verseRemoveDiacritics2 = verseRemoveDiacritics2;
  }

  public String getVerseHafs() {
    return verseHafs;
  }

  public void setVerseHafs(String verseHafs) {
    this.verseHafs = verseHafs;
  }
}
