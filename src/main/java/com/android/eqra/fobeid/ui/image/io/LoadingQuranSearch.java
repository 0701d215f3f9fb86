/*
 * Makes sure the bundled QuranSearch database is present on storage at the expected version. It
 * copies the file from the raw resources when it is missing. When the version table reports
 * anything other than "2", it deletes the file and copies it again. The class only prepares the
 * file; it returns nothing and runs no queries against it beyond reading the version.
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

import java.io.File;

public class LoadingQuranSearch {
    private static final String DB_FOLDER = "/Android/data/com.melvilix.android/data/db/";
    private static final String DB = ".db";
    private static final String DEFAULT_SEARCH_DB_VERSION = "2";

    /**
     * Shared by all calls on this instance and never reset; once it passes five, an existing file
     * is left alone whatever its version.
     */
    private int loopCount = 0;
    // Copies the bundled database if missing; replaces it (at most a few times) when its version is outdated.
    public void loading(Context mContext){
        boolean isCopied;
        int quransearch = R.raw.quransearch;
        // When the file is absent it is copied and the method returns without reading the new
        // copy's version.
        if(!new FileIO().isExists(mContext, DB_FOLDER + "QuranSearch" + DB))
        {
            isCopied= new FileIO().copyFile(
                    mContext,
                    mContext.getResources().openRawResource(quransearch),
                    DB_FOLDER + "QuranSearch" + DB);
            Log.e("@LoadingQuranSearch","---isCopied: "+isCopied);
        }else {
            Log.e("@LoadingQuranSearch","--isExists");
            if(loopCount > 5)return;
            String version = getVersion(IO_Environment.getAppDirectory(mContext) +
                    DB_FOLDER +
                    "QuranSearch" +
                    DB);
            Log.e("@LoadingQuranSearch","--version: "+version);
            // A null version, from an empty table or a failed read, also fails this check and
            // forces a recopy.
            if(!DEFAULT_SEARCH_DB_VERSION.equals(version)){
                Log.e("@LoadingQuranSearch","--!DEFAULT_SEARCH_DB_VERSION: "+DEFAULT_SEARCH_DB_VERSION);
                new FileIO().deleteItem(mContext, DB_FOLDER + "QuranSearch" + DB);
                loopCount++;
                loading(mContext);
            }
        }
    }

    /**
     * Returns the version in the last row read, or null for an empty table, a null cursor or a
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
