package com.android.eqra.fobeid.io.bean;

/**
 * One reciter of the fixed list, with its translated name and whether it is the stored choice.
 */
public class ReciterBean {
    /**
     * Fields stay null or 0 until their setters run.
     */
    private int id;
    private String name;
    /**
     * False until setSelected runs.
     */
    private boolean selected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
