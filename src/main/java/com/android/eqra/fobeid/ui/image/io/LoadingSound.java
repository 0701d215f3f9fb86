/*
 * Resolves the sound id for one token, given by surah, ayah and token index, and returns it as a
 * nine-digit string. It first makes sure the bundled Sound database is stored at version "1". It
 * then builds a fallback id by zero-padding the three indexes and replaces it with the sound_id
 * from the sounds table when a matching row exists. The result is padded to nine digits either
 * way.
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
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class LoadingSound {
    private static final String DB_FOLDER = "/Android/data/com.melvilix.android/data/db/";
    private static final String DB = ".db";
    private static final String DEFAULT_SOUND_DB_VERSION = "1";

    /**
     * Never reset for this instance; after six version mismatches, an existing file is used
     * without a version check.
     */
    private int loopCount = 0;
    // Copies the bundled database if missing; replaces it (at most a few times) when its version is outdated.
    private void loading(Context mContext){
        boolean isCopied;
        int sound = R.raw.sound;
        // A missing file is copied and the method returns without reading the copy's version.
        if(!new FileIO().isExists(mContext, DB_FOLDER + "Sound" + DB))
        {
            isCopied= new FileIO().copyFile(
                    mContext,
                    mContext.getResources().openRawResource(sound),
                    DB_FOLDER + "Sound" + DB);
            Log.e("@LoadingSound","---isCopied: "+isCopied);
        }else {
            Log.e("@LoadingSound","--isExists");
            if(loopCount > 5)return;
            String version = getVersion(IO_Environment.getAppDirectory(mContext) +
                    DB_FOLDER +
                    "Sound" +
                    DB);
            Log.e("@LoadingSound","--version: "+version);
            // A null from getVersion also differs from "1" and forces a delete and recopy.
            if(!DEFAULT_SOUND_DB_VERSION.equals(version)){
                Log.e("@LoadingSound","--!DEFAULT_SOUND_DB_VERSION: "+DEFAULT_SOUND_DB_VERSION);
                new FileIO().deleteItem(mContext, DB_FOLDER + "Sound" + DB);
                loopCount++;
                loading(mContext);
            }
        }
    }

    public String loading(Context mContext, int surahIndex, int ayahIndex, int tokenIndex){

        Log.e("@LoadingSound" , "surahIndex: "+surahIndex+"" +
                "  , ayahIndex: "+ayahIndex+"" +
                "  , tokenIndex: "+tokenIndex);

        // Must run before the lookup so the query reads a database that is present and current.
        loading(mContext);
        // Default id: surah, ayah and token index, each padded to three digits.
        String value = "";
        // Locale.US symbols keep the digits ASCII whatever the device locale, so Integer.parseInt
        // below can read them; e.g. surah 2, ayah 15, token 4 gives "002015004".
        value = value.concat(new DecimalFormat("000", new DecimalFormatSymbols(Locale.US)).format(surahIndex))
                .concat(new DecimalFormat("000", new DecimalFormatSymbols(Locale.US)).format(ayahIndex))
                .concat(new DecimalFormat("000", new DecimalFormatSymbols(Locale.US)).format(tokenIndex));

        String dbPath = IO_Environment.getAppDirectory(mContext) +
                DB_FOLDER +
                "Sound" +
                DB;
        boolean isExists = new FileIO().isExists(mContext, DB_FOLDER +"Sound" + DB);
        if(isExists){
            try {
                SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(dbPath), null);
                if (db.isOpen()) {
                    String query = "SELECT sound_id FROM sounds " +
                            "WHERE surahIndex=? AND ayahIndex=? AND tokenIndex=?;";
                    // All three indexes are bound as text parameters in the same order as the
                    // placeholders.
                    String[] selectionArgs = {""+surahIndex, ""+ayahIndex, ""+tokenIndex};
                    Cursor cursor = db.rawQuery(query, selectionArgs);

                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            do {
                                // If several rows match, the last one read wins.
                                value =  cursor.getString(cursor.getColumnIndex("sound_id"));

                            } while (cursor.moveToNext());
                        }
                    }
                    db.close();
                }
            } catch (SQLException e) {
                Log.e("@SQLException", e.getMessage() + "\n" + dbPath);
            }

        }

        // Parsing drops leading zeros and the format restores nine digits: the fallback
        // "002015004" comes back unchanged, and a sound_id of "1234" becomes "000001234". A null
        // or non-numeric sound_id makes parseInt throw NumberFormatException, which this method
        // does not catch.
        return new DecimalFormat("000000000", new DecimalFormatSymbols(Locale.US)).format(Integer.parseInt(value));
    }

    /**
     * Returns the last version value read, or null when there is none or a SQLException occurs.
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
