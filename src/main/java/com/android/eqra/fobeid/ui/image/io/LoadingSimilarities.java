/*
 * Loads the similarity entries for one page into the shared TempDataBase cache. The page method
 * empties the cached list and makes sure the bundled Similarities database is stored at version
 * "2". It then joins each similarities_info row on the page with its similarities_tokens row and
 * builds one SimilaritiesBean per result. The list replaces the cache even when the file is
 * missing or the query fails; in that case it is empty or partial. loopCount caps how many
 * outdated copies one instance deletes and recopies.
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
import com.android.eqra.fobeid.io.bean.SimilaritiesBean;
import com.android.eqra.fobeid.io.tmp.TempDataBase;

import java.io.File;
import java.util.ArrayList;

public class LoadingSimilarities {
    private static final String DB_FOLDER = "/Android/data/com.melvilix.android/data/db/";
    private static final String DB = ".db";
    /**
     * The version table must hold exactly this value; any other value, or none, makes the stored
     * file be replaced.
     */
    private static final String DEFAULT_SIMILARITIES_DB_VERSION = "2";

    /**
     * Per-instance and never reset: once it is above five, an existing file is used without its
     * version being read.
     */
    private int loopCount = 0;
    // Copies the bundled database if missing; replaces it (at most a few times) when its version is outdated.
    public void loading(Context mContext){
        boolean isCopied;
        int similarities = R.raw.similarities;
        // Absent file: the raw resource is copied and the method returns, so the new copy's
        // version is not read on this pass.
        if(!new FileIO().isExists(mContext, DB_FOLDER +"Similarities" + DB))
        {
            isCopied= new FileIO().copyFile(
                    mContext,
                    mContext.getResources().openRawResource(similarities),
                    DB_FOLDER + "Similarities" + DB);
            Log.e("@LoadingSimilarities","---isCopied: "+isCopied);
        }else {
            Log.e("@LoadingSimilarities","--isExists");
            if(loopCount > 5)return;
            String version = getVersion(IO_Environment.getAppDirectory(mContext) +
                    DB_FOLDER +
                    "Similarities" +
                    DB);
            Log.e("@LoadingSimilarities","--version: "+version);
            // Example: version "1", or a null read, fails this check, so the file is deleted,
            // loopCount goes from 0 to 1 and the recursive call takes the copy branch.
            if(!DEFAULT_SIMILARITIES_DB_VERSION.equals(version)){
                Log.e("@LoadingSimilarities","--!DEFAULT_SIMILARITIES_DB_VERSION: "+DEFAULT_SIMILARITIES_DB_VERSION);
                new FileIO().deleteItem(mContext, DB_FOLDER + "Similarities" + DB);
                loopCount++;
                loading(mContext);
            }
        }
    }


    public void loading(Context mContext, int pageIndex){

        Log.e("@LoadingSimilarities" , "pageIndex: "+pageIndex);
        // Cleared first so entries from the last page are not shown while this one loads.
        TempDataBase.setSimilaritiesBeans(new ArrayList<SimilaritiesBean>());

        // Runs before the query so the join reads a database that is present and current.
        loading(mContext);

        ArrayList<SimilaritiesBean> beans = new ArrayList<>();
        String dbPath = IO_Environment.getAppDirectory(mContext) +
                DB_FOLDER +
                "Similarities" +
                DB;
        boolean isExists = new FileIO().isExists(mContext, DB_FOLDER +"Similarities" + DB);
        if(isExists){
            try {
                SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(dbPath), null);
                if (db.isOpen()) {
                    // The page index is bound as text, e.g. 3 becomes "3", and compared with
                    // PAGE_INDEX.
                    String[] selectionArgs = {"" + pageIndex};
                    // The inner join keeps only info rows whose tokens_id has a matching
                    // similarities_tokens id. Each result pairs a position on the page (surah,
                    // ayah, token start and end) with its token group's TOKENS_LENGTH, COUNT and
                    // text.
                    String query = "SELECT infoT.tokens_id, infoT.PAGE_INDEX, infoT.SURAH_INDEX, infoT.AYAH_INDEX, " +
                            "infoT.TOKEN_START_INDEX, infoT.TOKEN_END_INDEX, tokens.TOKENS_LENGTH, tokens.COUNT, tokens.TOKENS_QURAN_TEXT " +
                            "FROM similarities_info infoT " +
                            "INNER JOIN similarities_tokens tokens ON infoT.tokens_id = tokens.id " +
                            "WHERE infoT.PAGE_INDEX = ? ;";
                    Cursor cursor = db.rawQuery(query, selectionArgs);


                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            do {
                                SimilaritiesBean bean = new SimilaritiesBean();

                                bean.setTokens_id(cursor.getInt(cursor.getColumnIndex("tokens_id")));
                                bean.setPAGE_INDEX(cursor.getInt(cursor.getColumnIndex("PAGE_INDEX")));
                                bean.setSURAH_INDEX(cursor.getInt(cursor.getColumnIndex("SURAH_INDEX")));
                                bean.setAYAH_INDEX(cursor.getInt(cursor.getColumnIndex("AYAH_INDEX")));
                                bean.setTOKEN_START_INDEX(cursor.getInt(cursor.getColumnIndex("TOKEN_START_INDEX")));
                                bean.setTOKEN_END_INDEX(cursor.getInt(cursor.getColumnIndex("TOKEN_END_INDEX")));
                                bean.setTOKENS_LENGTH(cursor.getInt(cursor.getColumnIndex("TOKENS_LENGTH")));
                                bean.setCOUNT(cursor.getInt(cursor.getColumnIndex("COUNT")));
                                bean.setTOKENS_QURAN_TEXT(cursor.getString(cursor.getColumnIndex("TOKENS_QURAN_TEXT")));

                                beans.add(bean);
                            } while (cursor.moveToNext());
                        }
                    }
                    db.close();
                }
            } catch (SQLException e) {
                // Rows read before the error remain in beans and are stored below.
                Log.e("@SQLException", e.getMessage() + "\n" + dbPath);
            }

        }

        try {
            // Stored whatever happened above, so a missing file leaves an empty list in the cache.
            TempDataBase.setSimilaritiesBeans(beans);
        } catch (Exception e) {
        }
    }

    /**
     * Returns the last version value found, or null for an empty table, a null cursor or a
     * SQLException.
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
