/*
 * Loads the verses of one page into the shared TempDataBase cache. The page method empties the
 * cached list and makes sure the bundled Quran database is on storage at version "2". It then
 * selects the verses whose pageId matches and builds one QuranBean per row. Each bean also gets
 * two forms of the verse computed on the fly with ArabicWords and ArabicWords2. The finished list
 * always replaces the cache, so a missing file or a SQL error leaves an empty or partial list
 * there rather than the previous page's verses.
 */
package com.android.eqra.fobeid.ui.image.io;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.android.eqra.fobeid.R;
import com.android.eqra.fobeid.io.FileIO;
import com.android.eqra.fobeid.io.IO_Environment;
import com.android.eqra.fobeid.io.bean.QuranBean;
import com.android.eqra.fobeid.io.tmp.TempDataBase;
import com.android.eqra.fobeid.utility.diacritics.ArabicWords;
import com.android.eqra.fobeid.utility.diacritics.ArabicWords2;

import java.io.File;
import java.util.ArrayList;

public class LoadingQuranText {
    private static final String DB_FOLDER = "/Android/data/com.melvilix.android/data/db/";
    private static final String DB = ".db";
    private static final String DEFAULT_QURAN_TEXT_DB_VERSION = "2";

    /**
     * Counts replacements for this instance only and is never reset; after six mismatches,
     * existing files are no longer version-checked.
     */
    private int loopCount = 0;
    // Copies the bundled database if missing; replaces it (at most a few times) when its version is outdated.
    public void loading(Context mContext){
        boolean isCopied;
        int quran = R.raw.quran;
        // When the file is absent it is copied and the method returns without reading the copy's
        // version.
        if(!new FileIO().isExists(mContext, DB_FOLDER +"Quran" + DB))
        {
            isCopied= new FileIO().copyFile(
                    mContext,
                    mContext.getResources().openRawResource(quran),
                    DB_FOLDER + "Quran" + DB);
            Log.e("@LoadingQuranText","---isCopied: "+isCopied);
        }else {
            Log.e("@LoadingQuranText","--isExists");
            if(loopCount > 5)return;
            String version = getVersion(IO_Environment.getAppDirectory(mContext) +
                    DB_FOLDER +
                    "Quran" +
                    DB);
            Log.e("@LoadingQuranText","--version: "+version);
            // Example: a stored version of "1", or null, fails this check, so the file is deleted,
            // loopCount rises by one and the recursive call copies the file anew.
            if(!DEFAULT_QURAN_TEXT_DB_VERSION.equals(version)){
                Log.e("@LoadingQuranText","--!DEFAULT_QURAN_TEXT_DB_VERSION: "+DEFAULT_QURAN_TEXT_DB_VERSION);
                new FileIO().deleteItem(mContext, DB_FOLDER + "Quran" + DB);
                loopCount++;
                loading(mContext);
            }
        }
    }
    public void loading(Context mContext, int pageIndex){

        Log.e("@LoadingQuranText" , "pageIndex: "+pageIndex);
        // Emptied up front so callers never see the previous page's verses while this page loads.
        TempDataBase.setQuranBeans(new ArrayList<QuranBean>());

        // Ensures the file exists and is current before the existence check and query below.
        loading(mContext);

        ArrayList<QuranBean> beans = new ArrayList<>();
        String dbPath = IO_Environment.getAppDirectory(mContext) +
                DB_FOLDER +
                "Quran" +
                DB;
        boolean isExists = new FileIO().isExists(mContext, DB_FOLDER +"Quran"+DB);
        if(isExists){
            try {
                SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(dbPath), null);
                if (db.isOpen()) {
                    // The page number is bound as a text parameter, e.g. 7 becomes "7".
                    String[] selectionArgs = {"" + pageIndex};
                    String query = "SELECT q.pageid, q.surahIndex, q.ayahIndex, q.verse, q.verseRemoveDiacritics , q.verseHafs FROM quran q " +
                            "WHERE q.pageId = ? ;";
                    Cursor cursor = db.rawQuery(query, selectionArgs);


                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            do {
                                QuranBean bean = new QuranBean();

                                bean.setSurahIndex(cursor.getInt(cursor.getColumnIndex("surahIndex")));
                                bean.setAyahIndex(cursor.getInt(cursor.getColumnIndex("ayahIndex")));
                                bean.setPageId(cursor.getInt(cursor.getColumnIndex("pageId")));
                                bean.setVerse(cursor.getString(cursor.getColumnIndex("verse")));
                                bean.setVerseRemoveDiacritics(cursor.getString(cursor.getColumnIndex("verseRemoveDiacritics")));

                                // These two forms are derived here from the verse text rather than
                                // read from the database, so they cost work on every row loaded.
                                bean.setVerseRemoveDiacritics1(new ArabicWords(bean.getVerse()).toRemoveDiacritics());
                                bean.setVerseRemoveDiacritics2(new ArabicWords2(bean.getVerse()).toRemoveDiacritics());
                                bean.setVerseHafs(cursor.getString(cursor.getColumnIndex("verseHafs")));

                                beans.add(bean);
                            } while (cursor.moveToNext());
                        }
                    }
                    db.close();
                }
            } catch (SQLException e) {
                // Rows read before the error stay in beans and are still stored below.
                Log.e("@SQLException", e.getMessage() + "\n" + dbPath);
            }

        }

        try {
            // Stored unconditionally, so an empty page or a failed open leaves an empty list in
            // the cache.
            TempDataBase.setQuranBeans(beans);
        } catch (Exception e) {
        }
    }

    /**
     * Returns the version column of the last row, or null when there is no row or a SQLException
     * occurs.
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
