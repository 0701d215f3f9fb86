/*
 * Loads the semantic notes for one page into the shared TempDataBase cache. The page method first
 * empties the cache and makes sure a current copy of the bundled Semantics database exists on
 * storage. It then queries that database's rows for the page and, when the MEANING_LOAD switch is
 * on, stores the resulting beans. A second entry point fills the same cache from
 * PrepareTempDataBase instead, and only when the cache holds nothing. The per-instance loopCount
 * limits how many times an outdated database is deleted and recopied.
 */
package com.android.eqra.fobeid.ui.image.io;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.android.eqra.fobeid.R;
import com.android.eqra.fobeid.io.FileIO;
import com.android.eqra.fobeid.io.IO_Environment;
import com.android.eqra.fobeid.io.bean.SemanticsBean;
import com.android.eqra.fobeid.io.tmp.PrepareTempDataBase;
import com.android.eqra.fobeid.io.tmp.TempDataBase;
import com.android.eqra.fobeid.utility.SysConstants;

import java.io.File;
import java.util.ArrayList;

public class LoadingMeaning {
    private static final String DB_FOLDER = "/Android/data/com.melvilix.android/data/db/";
    private static final String DB = ".db";
    /**
     * Any other value read from the version table, including none at all, causes a delete and
     * recopy.
     */
    private static final String DEFAULT_SEMANTICS_DB_VERSION = "3";

    /**
     * Counts replacements made through this instance and is never reset, so after six version
     * mismatches the version check is skipped for the life of the object.
     */
    private int loopCount = 0;
    /**
     * Fills the cache from PrepareTempDataBase.getJSONMeaninig only when MEANING_LOAD is set and
     * the cache is null or empty; any exception leaves the cache as it was.
     */
    public void loading(Context mContext, AssetManager mAsset, int pageIndex){
        try {
            if (SysConstants.MEANING_LOAD) {
                if (TempDataBase.getSemanticsBeans() == null || TempDataBase.getSemanticsBeans().isEmpty()) {
                    PrepareTempDataBase prepareTempDataBase = new PrepareTempDataBase();
                    TempDataBase.setSemanticsBeans(prepareTempDataBase.getJSONMeaninig(mContext));
                }
            }
        } catch (Exception e) {
        }
    }

    // Copies the bundled database if missing; replaces it (at most a few times) when its version is outdated.
    private void loading(Context mContext){
        boolean isCopied;
        int semantics = R.raw.semantics;
        // A missing file is copied from the raw resource once and the method stops, without
        // reading the copied file's version.
        if(!new FileIO().isExists(mContext, DB_FOLDER +"Semantics" + DB))
        {
            isCopied= new FileIO().copyFile(
                    mContext,
                    mContext.getResources().openRawResource(semantics),
                    DB_FOLDER + "Semantics" + DB);
            Log.e("@LoadingMeaning","---isCopied: "+isCopied);
        }else {
            Log.e("@LoadingMeaning","--isExists");
            // Stops the recursion below when fresh copies keep reporting a different version.
            if(loopCount > 5)return;
            String version = getVersion(IO_Environment.getAppDirectory(mContext) +
                    DB_FOLDER +
                    "Semantics" +
                    DB);
            Log.e("@LoadingMeaning","--version: "+version);
            // Example: a stored version of "2", or a null result, differs from "3", so the file is
            // deleted, loopCount goes from 0 to 1 and the recursive call takes the copy branch
            // above.
            if(!DEFAULT_SEMANTICS_DB_VERSION.equals(version)){
                Log.e("@LoadingMeaning","--!DEFAULT_SEMANTICS_DB_VERSION: "+DEFAULT_SEMANTICS_DB_VERSION);
                new FileIO().deleteItem(mContext, DB_FOLDER + "Semantics" + DB);
                loopCount++;
                loading(mContext);
            }
        }
    }

    public void loading(Context mContext, int pageIndex){

        Log.e("@LoadingMeaning" , "pageIndex: "+pageIndex);
        // Cleared before the lookup, so readers see an empty list rather than the previous page's
        // notes while this page loads or if it fails.
        TempDataBase.setSemanticsBeans(new ArrayList<SemanticsBean>());

        // Must run before the query so that the file opened below exists and has the expected
        // version.
        loading(mContext);

        ArrayList<SemanticsBean> beans = new ArrayList<>();
        String dbPath = IO_Environment.getAppDirectory(mContext) +
                DB_FOLDER +
                "Semantics" +
                DB;
        boolean isExists = new FileIO().isExists(mContext, DB_FOLDER +"Semantics" + DB);
        if(isExists){
            try {
                SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(dbPath), null);
                if (db.isOpen()) {
                    // The page number is bound as text, e.g. page 12 becomes "12", and is matched
                    // against the pageIndex column.
                    String[] selectionargs = {"" + pageIndex};
                    String query = "SELECT tokens, content, surahIndex, ayahIndex, tokenFromIndex, tokenToIndex FROM semantics WHERE pageIndex=?";
                    Cursor cursor = db.rawQuery(query, selectionargs);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            // Each row becomes one bean carrying its token text, note content,
                            // surah and ayah numbers and token range.
                            do {
                                SemanticsBean bean = new SemanticsBean();
                                bean.setTokens(cursor.getString(cursor.getColumnIndex("tokens")));
                                bean.setContent(cursor.getString(cursor.getColumnIndex("content")));
                                bean.setSurahIndex(cursor.getInt(cursor.getColumnIndex("surahIndex")));
                                bean.setAyahIndex(cursor.getInt(cursor.getColumnIndex("ayahIndex")));
                                bean.setTokenFromIndex(cursor.getInt(cursor.getColumnIndex("tokenFromIndex")));
                                bean.setTokenToIndex(cursor.getInt(cursor.getColumnIndex("tokenToIndex")));

                                beans.add(bean);
                            } while (cursor.moveToNext());
                        }
                    }
                    db.close();
                }
            } catch (SQLException e) {
                // On a SQL error, the beans gathered before the failure are still passed on below.
                Log.e("@SQLException", e.getMessage() + "\n" + dbPath);
            }

        }

        try {
            if (SysConstants.MEANING_LOAD) {
                // The cache was just set to an empty list, so this normally stores the page's
                // beans; with MEANING_LOAD off, the cache stays empty.
                if (TempDataBase.getSemanticsBeans() == null || TempDataBase.getSemanticsBeans().isEmpty()) {
                    TempDataBase.setSemanticsBeans(beans);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads the version table and returns the value in its last row, or null when the table is
     * empty, the cursor is null or a SQLException occurs.
     */
    private String getVersion(String dbPath){
        String version = null;
        try {
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(dbPath), null);
            if (db.isOpen()) {
                String query = "SELECT version FROM version";
                Cursor cursor = db.rawQuery(query, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            version = cursor.getString(cursor.getColumnIndex("version"));

                        } while (cursor.moveToNext());
                    }
                }
                db.close();
            }
        } catch (SQLException e) {
        }
        return version;
    }
}
