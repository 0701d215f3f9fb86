/*
 * A plain mutable holder with no checks: nothing ties startIndex to endIndex. A new instance has
 * every number at 0 and selected false until its setters run.
 */
package com.android.eqra.fobeid.io.bean;

/**
 * One juz: its number, its first and last page, and whether the index marks it.
 */
public class JuzaaBean {
    private int juzaaNumber;
    private int startIndex;
    private int endIndex;
    /**
     * Only the index sets this flag, and it is independent of the page range.
     */
    private boolean selected;

    public int getJuzaaNumber() {
        return juzaaNumber;
    }

    public void setJuzaaNumber(int juzaaNumber) {
        this.juzaaNumber = juzaaNumber;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
