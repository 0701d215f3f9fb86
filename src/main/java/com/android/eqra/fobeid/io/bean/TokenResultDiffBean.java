/*
 * Pairs a list of token results with a latestResultIndex; nothing here ties the index to the
 * list's bounds.
 */
package com.android.eqra.fobeid.io.bean;

import java.util.ArrayList;

public class TokenResultDiffBean {
    private ArrayList<TokenResultBean> tokenResultBeans;
    private int latestResultIndex;

    /**
     * Returns the stored list itself, so changes made through it are seen by every holder of this
     * bean.
     */
    public ArrayList<TokenResultBean> getTokenResultBeans() {
        return tokenResultBeans;
    }

    public void setTokenResultBeans(ArrayList<TokenResultBean> tokenResultBeans) {
        this.tokenResultBeans = tokenResultBeans;
    }

    public int getLatestResultIndex() {
        return latestResultIndex;
    }

    public void setLatestResultIndex(int latestResultIndex) {
        this.latestResultIndex = latestResultIndex;
    }
}
