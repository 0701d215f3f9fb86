/*
 * Fetches one page's JSON, trying the offline store first and the online service second, fills the
 * shared token holder from it and returns the holder's list, or null when no tokens could be
 * loaded.
 */
package com.android.eqra.fobeid.ui.image.io;

import android.content.Context;
import android.content.res.AssetManager;

import com.android.eqra.fobeid.io.bean.TokenBean;
import com.android.eqra.fobeid.io.tmp.TempDataBase;
import com.android.eqra.fobeid.webservice.DataOffline;
import com.android.eqra.fobeid.webservice.DataOnline;

import java.util.ArrayList;

import org.json.JSONObject;

public class LoadingTokens {

    public ArrayList<TokenBean> setTmpTokens(Context context, AssetManager assetManager, int pageIndex) {

        String pageJSON = null;
        try {
            // Clearing first means any failure leaves the holder null, matching the null return.
            TempDataBase.setTokenBeans(null);

            JSONObject jSONObject_page;
            String _pageJSON;

            pageJSON = new DataOffline().getPageJSON(context, pageIndex);
            if (pageJSON == null) {
                _pageJSON = new DataOnline().getPageJSON(pageIndex);
            } else {
                _pageJSON = pageJSON;
            }
            // Any exception here or below, including null or unparsable page text, is caught and
            // turns into a null return.
            jSONObject_page = new JSONObject(_pageJSON);

            if ((!jSONObject_page.isNull("tokens"))) {
                TempDataBase.setTokenBeans(jSONObject_page);
                // Cache the page fetched online for offline use
                if (pageJSON == null) {
                    // Only a page fetched online, and only one that has tokens, is written to the
                    // offline store, so later loads of it skip the network.
                    new DataOffline().setPageJSON(context, _pageJSON, pageIndex);
                }
                return TempDataBase.getTokenBeans();
            }

        } catch (Exception e) {
            return null;
        }
        return null;
    }
}
