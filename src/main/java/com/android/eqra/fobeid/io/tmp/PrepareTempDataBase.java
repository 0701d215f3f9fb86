/*
 * Reads JSON text from the app's assets through DataAssetManager and parses it into JSONObjects
 * for languages, pages, meanings, tafseer, verse durations and token durations. Every JSON getter
 * returns null when the text is missing, cannot be parsed, or lacks that getter's expected
 * top-level key, so callers only need a null check. getJSONJuzaa reads no assets: it computes the
 * page range of each of the 30 juzaa and returns them sorted by number.
 */
package com.android.eqra.fobeid.io.tmp;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.Log;

import com.android.eqra.fobeid.io.bean.JuzaaBean;
import com.android.eqra.fobeid.utility.SysConstants;
import com.android.eqra.fobeid.webservice.DataAssetManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class PrepareTempDataBase {
    public JSONObject getJSONLanguages(Context context) {
        AssetManager assetManager = context.getAssets();
        DataAssetManager assetMgr = new DataAssetManager();
        String jsonString = assetMgr.getLanguageList(assetManager);

        if (jsonString == null)
            return null;

        try {
            JSONObject json = new JSONObject(jsonString);

            // isNull is true both when the key is absent and when it maps to JSON null, so either
            // case counts as invalid data.
            if (json.isNull("Languages"))
                return null;

            return json;
        } catch (JSONException e1) {
            return null;
        } catch (NullPointerException e2) {
            return null;
        }

    }

    public ArrayList<JuzaaBean> getJSONJuzaa(Resources res) {

        ArrayList<JuzaaBean> list = new ArrayList<JuzaaBean>();
        JuzaaBean juzaaBean;

        // The last juzaa ends on the final page, and each earlier juzaa ends one page before the
        // next one starts.
        int beforeStart = SysConstants.QURAN_PAGES_SIZE;
        int juzaaStart = 1;

        // The loop walks backwards so beforeStart always holds the end page for the current juzaa.
        // For i=30 the start is parseInt("58"+"2")=582 and the end is QURAN_PAGES_SIZE. For i=29
        // the start is 562 and the end is 581. For i=2 the start is 22 and the end is 41. For i=1
        // the start is 1 and the end is 21.
        for (int i = 30; i >= 1; --i) {

            juzaaBean = new JuzaaBean();

            // Juzaa i (i > 1) starts at page "(i - 1) * 2" followed by digit "2", e.g. 22, 42, ...
            if (i == 1)
                juzaaStart = 1;
            else
                juzaaStart = Integer
                        .parseInt((i - 1)
                                * 2
                                + ""
                                + 2);

            juzaaBean.setJuzaaNumber(i);
            juzaaBean.setStartIndex(juzaaStart);
            juzaaBean.setEndIndex(beforeStart);

            beforeStart = juzaaStart - 1;

            list.add(juzaaBean);
        }

        // The list was built from 30 down to 1, so this sort reverses it into ascending juzaa
        // order. The subtraction cannot overflow for numbers between 1 and 30.
        Collections.sort(list, new Comparator<JuzaaBean>() {

            @Override
            public int compare(JuzaaBean lhs, JuzaaBean rhs) {

                int l1 = Integer.parseInt(lhs.getJuzaaNumber() + "");
                int r1 = Integer.parseInt(rhs.getJuzaaNumber() + "");

                return l1 - r1;
            }
        });

        return list;
    }

    /**
     * return null if not valid data or not found, else return the json obj.
     */
    public JSONObject getJSONPages(Context context) {
        AssetManager assetManager = context.getAssets();
        DataAssetManager assetMgr = new DataAssetManager();
        String jsonString = assetMgr.getPagesList(assetManager);

        if (jsonString == null)
            return null;

        try {
            JSONObject json = new JSONObject(jsonString);

            if (json.isNull("pages"))
                return null;

            return json;
        } catch (JSONException e1) {
            return null;
        } catch (NullPointerException e2) {
            return null;
        }

    }

    /**
     * return null if not valid data or not found, else return the json obj.
     */
    public JSONObject getJSONMeaninig(Context context) {
        AssetManager assetManager = context.getAssets();
        DataAssetManager assetMgr = new DataAssetManager();
        String jsonString = assetMgr.getMeaninigList(assetManager);

        if (jsonString == null)
            return null;

        try {
            JSONObject json = new JSONObject(jsonString);

            if (json.isNull("Meaninig"))
                return null;

            return json;
        } catch (JSONException e1) {
            return null;
        } catch (NullPointerException e2) {
            return null;
        }

    }

    /**
     * return null if not valid data or not found, else return the json obj.
     */
    public JSONObject getJSONTafseer(Context context, String lng) {
        AssetManager assetManager = context.getAssets();
        DataAssetManager assetMgr = new DataAssetManager();

        // The tafseer asset is chosen by the language code, and a null string (no asset found)
        // yields null.
        String jsonString = assetMgr.getTafseerList(assetManager, lng);

        if (jsonString == null)
            return null;

        try {
            JSONObject json = new JSONObject(jsonString);

            if (json.isNull("Tafseer"))
                return null;

            return json;
        } catch (JSONException e1) {
            return null;
        } catch (NullPointerException e2) {
            return null;
        }

    }

    public JSONObject getJSONVersesDuration(Context context,String reciterId) {
        Log.e("@getJSONVersesDuration","old reciterId: "+reciterId);
        // Reciter ids at indices 6 through 10 of RECITERS_LIST are replaced by the id at index 0,
        // so those reciters use that reciter's duration data. The id is logged before and after
        // this substitution.
        if(reciterId!=null
                && (reciterId.equals(SysConstants.RECITERS_LIST[6])
                || reciterId.equals(SysConstants.RECITERS_LIST[7])
                || reciterId.equals(SysConstants.RECITERS_LIST[8])
                || reciterId.equals(SysConstants.RECITERS_LIST[9])
                || reciterId.equals(SysConstants.RECITERS_LIST[10])))
        {
            reciterId = SysConstants.RECITERS_LIST[0];
        }

        Log.e("@getJSONVersesDuration","new reciterId: "+reciterId);

        AssetManager assetManager = context.getAssets();
        DataAssetManager assetMgr = new DataAssetManager();
        String jsonString = assetMgr.getVersesDurationList(assetManager,reciterId);

        if (jsonString == null)
            return null;

        try {
            JSONObject json = new JSONObject(jsonString);

            // The result is valid only if it holds the MP3Durations key.
            if (json.isNull("MP3Durations"))
                return null;

            return json;
        } catch (JSONException e1) {
            return null;
        } catch (NullPointerException e2) {
            return null;
        }

    }

    /**
     * Reads the per-word timing data for one verse of one reciter, selected by rid, sura and
     * verse. The result is valid only if it contains the Statment key.
     */
    public JSONObject getJSONTokensDuration(Context context,
                                            String rid, int sura, int verse) {
        AssetManager assetManager = context.getAssets();
        DataAssetManager assetMgr = new DataAssetManager();

        String jsonString = assetMgr.getTokensDurationList(assetManager, rid, sura,
                verse);

        if (jsonString == null)
            return null;

        try {
            JSONObject json = new JSONObject(jsonString);

            if (json.isNull("Statment"))
                return null;

            return json;
        } catch (JSONException e1) {
            return null;
        } catch (NullPointerException e2) {
            return null;
        }

    }

}
