/*
 * Holds one displayed word of the text: its content, word id, image data, surah, ayah and token
 * indices, a box given by height, width, left and top, the semantics, similarities and tafseer
 * beans attached to it, and a search flag. Fields start at Java defaults and are filled through
 * setters; setWordId is the only setter that also changes another field, deriving tokenIndex from
 * the id.
 */
package com.android.eqra.fobeid.io.bean;

public class TokenBean {
   private String content;
   private String wordId;
   private String imageData;
   private int surahIndex;
   private int ayahIndex;
   private int tokenIndex;
   private int height;
   private int width;
   private int left;
   private int top;
   private SemanticsBean semanticsBean;
   private SimilaritiesBean similaritiesBean;
   private TafseerBean tafseerBean;
   private boolean isSearchToken;

    public String getImageData() {
        return imageData;
    }
    public void setImageData(String imageData) {
        this.imageData = imageData;
    }
    public String getWordId() {
        return wordId;
    }
    /**
     * Splits the id on underscores and, only when it has exactly three parts, parses the third as
     * the token index: "2_255_7" sets tokenIndex to 7, while "2_255" leaves tokenIndex as it was.
     * The surah and ayah indices are never taken from the id. A null id throws
     * NullPointerException, and a non-numeric third part such as "2_255_x" throws
     * NumberFormatException after wordId has already been stored.
     */
    public void setWordId(String wordId) {
        this.wordId = wordId;
        String[] temp=wordId.split("_");
        if(temp.length==3)
            setTokenIndex(Integer.parseInt(temp[2]+""));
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
    public int getTokenIndex() {
        return tokenIndex;
    }
    public void setTokenIndex(int tokenIndex) {
        this.tokenIndex = tokenIndex;
    }
    public int getHeight() {
        return height;
    }
    public void setHeight(int height) {
        this.height = height;
    }
    public int getWidth() {
        return width;
    }
    public void setWidth(int width) {
        this.width = width;
    }
    public int getLeft() {
        return left;
    }
    public void setLeft(int left) {
        this.left = left;
    }
    public int getTop() {
        return top;
    }
    public void setTop(int top) {
        this.top = top;
    }
    public String getContent() {
        return content;
    }
    public void setContent(String content) {
        this.content = content;
    }
    public SemanticsBean getSemanticsBean() {
        return semanticsBean;
    }
    public void setSemanticsBean(SemanticsBean semanticsBean) {
        this.semanticsBean = semanticsBean;
    }
    public SimilaritiesBean getSimilaritiesBean() {
        return similaritiesBean;
    }
    public void setSimilaritiesBean(SimilaritiesBean similaritiesBean) {
        this.similaritiesBean = similaritiesBean;
    }
    public TafseerBean getTafseerBean() {
        return tafseerBean;
    }
    public void setTafseerBean(TafseerBean tafseerBean) {
        this.tafseerBean = tafseerBean;
    }
    public boolean isSearchToken() {
        return isSearchToken;
    }
    public void setSearchToken(boolean searchToken) {
        isSearchToken = searchToken;
    }
}
