/*
 * Installs a bundled read-only SQLite dictionary in the app directory and uses it to turn
 * space-separated pronunciation words into candidate tokens. loading copies the raw resource when
 * the file is absent. When the file exists, loading compares the value in its version table with
 * DEFAULT_MAIN_DICTIONARY_DB_VERSION and deletes and re-copies the file on a mismatch. All lookups
 * share one static db handle, which opne or the first token query opens, and each word is matched
 * against the pronounce column of the dictionary table. V1 expands the per-word candidates into
 * full-sentence combinations, while V2 returns the per-word candidate sets as they are.
 */
package com.android.eqra.fobeid.recognition.deep.util;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.android.eqra.fobeid.R;
import com.android.eqra.fobeid.io.FileIO;
import com.android.eqra.fobeid.io.IO_Environment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SQLiteDictionary {
    /**
     * Expected value of the version column. Any other stored value, including a null from an
     * unreadable file, makes loading delete the file.
     */
    public static final String DEFAULT_MAIN_DICTIONARY_DB_VERSION = "0.02";
    /**
     * Relative path that is prepended with IO_Environment.getAppDirectory before each direct
     * SQLite open. The FileIO calls take it together with the Context.
     */
    public static final String MIAN_DICTIONARY_DB_DIR = "/Android/data/com.melvilix.android/data/db/an4_v0_02.db";

    /**
     * Shared by opne and both getTokens methods. The lookups open it only while it is null, so a
     * handle set by opne is reused.
     */
    private static SQLiteDatabase db;
    /**
     * Counts delete-and-recopy rounds and is never reset. Once it passes 5, an existing file is
     * accepted without a version check for the rest of the process.
     */
    private static int loopCount = 0;

    /**
     * Example: a stored version "0.01" gets the file deleted and loopCount set to 1, and the
     * recursive call then finds no file and copies the bundled one back. A matching version leaves
     * the file untouched.
     */
    public static void loading(Context context) {
        int rawDb = R.raw.an4_v0_02;
        if (!new FileIO().isExists(context, MIAN_DICTIONARY_DB_DIR)) {
            // Creates the parent directory before copyFile writes the file into it.
            new FileIO().mkdirs(context, "/Android/data/com.melvilix.android/data/db");
            new FileIO().copyFile(context, context.getResources().openRawResource(rawDb), MIAN_DICTIONARY_DB_DIR);
        } else if (loopCount > 5) {
            // stop re-copying after repeated version mismatches
            return;
        } else {
            // getVersion opens the file directly, so it needs the absolute path built here.
            String dbVersion = getVersion(IO_Environment.getAppDirectory(context) + MIAN_DICTIONARY_DB_DIR);
            if (!(DEFAULT_MAIN_DICTIONARY_DB_VERSION.equals(dbVersion))) {
                new FileIO().deleteItem(context, MIAN_DICTIONARY_DB_DIR);
                loopCount++;
                // The recursive call takes the copy branch and does not check the version of the
                // fresh copy.
                loading(context);
            }
        }
    }

    /**
     * Returns whether the read-only open succeeded. An SQLiteException leaves db unchanged and
     * yields false.
     */
    public static boolean opne(Context context) {
        try {
            String mPath = IO_Environment.getAppDirectory(context) + MIAN_DICTIONARY_DB_DIR;
            db = SQLiteDatabase.openDatabase(mPath, null, SQLiteDatabase.OPEN_READONLY);
            return true;
        } catch (SQLiteException ignored) {
        }
        return false;
    }

    /**
     * @param dataBasePath {String Ex. "/Users/username/Desktop/appName/app-release"}
     * @return DataBase version {Ex. 0.01}
     */
    private static String getVersion(String dataBasePath) {
        // Reads every row of the version table and keeps the last row's value. The result stays
        // null when the table is empty or the open or query throws.
        String version = null;
        try {
            SQLiteDatabase database = SQLiteDatabase.openDatabase(dataBasePath, null, SQLiteDatabase.OPEN_READONLY);
            if (database.isOpen()) {
                Cursor cursor = database.rawQuery("SELECT version FROM version", null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            version = cursor.getString(cursor.getColumnIndex("version"));

                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                    database.close();
                }
            }
        } catch (SQLException | IllegalStateException e) {
        }
        return version;
    }

    /**
     * Looks up each word, drops words that have no match, and then builds the cross product of the
     * remaining candidate lists from left to right, one space-joined string per combination.
     * Example: candidates [a] and [b, c] give "a b" and "a c". Null or blank text gives an empty
     * list.
     */
    public static List<String> replacePronounceToToken_V1(Context context, String text) {
        List<String> mReturn = new ArrayList<>(); // safe return

        List<String> secondColumnData = new ArrayList<>();
        List<List<String>> twoDDeeps = new ArrayList<>(); // To hold [ [a,b,c], [d,e], [f] ... ]

        if (text == null) return mReturn;
        else if (text.trim().equals("")) return mReturn;

        // Splitting on a single space turns repeated spaces into empty strings. getTokens_V1
        // returns an empty list for those, so they are skipped.
        String[] split = text.trim().split(" ");

        for (int c = 0; c < split.length; c++) {
            String s = split[c];
            secondColumnData = getTokens_V1(context, s);
            // getTokens_V1 returns null when the dictionary file is missing. Null and empty both
            // skip the word, so the word count used below only counts matched words.
            if (secondColumnData != null && !secondColumnData.isEmpty()) {
                twoDDeeps.add(secondColumnData);
            }
        }

        // After round i, every string left in mReturn has exactly i+1 words.
        for (int firstColumnIndex = 0; firstColumnIndex < twoDDeeps.size(); firstColumnIndex++) {
            secondColumnData = twoDDeeps.get(firstColumnIndex);
            // A single candidate is appended to each existing combination in place, so the number
            // of combinations does not grow.
            if (secondColumnData.size() == 1) { // [a]
                if (mReturn.isEmpty()) {
                    mReturn.add(secondColumnData.get(0));
                } else {
                    for (int row = 0; row < mReturn.size(); row++) {
                        mReturn.set(row, mReturn.get(row) + " " + secondColumnData.get(0));
                    }
                }


            } else if (secondColumnData.size() > 1) { //{ [a,b,c] , [a,b,c] }
                if (mReturn.isEmpty()) {
                    for (int row = 0; row < secondColumnData.size(); row++) {
                        mReturn.add(secondColumnData.get(row));
                    }
                } else {
                    // mold snapshots the current combinations, and each candidate is appended to
                    // each of them. Trace: mReturn ["a"] with candidates [b, c] gives neW ["a b",
                    // "a c"], and after addAll mReturn is ["a", "a b", "a c"]. Filtering with 2
                    // then leaves ["a b", "a c"].
                    List<String> mold = new ArrayList<>();
                    List<String> neW = new ArrayList<>();
                    mold.addAll(mReturn);

                    for (int row = 0; row < secondColumnData.size(); row++) {
                        for (int row1 = 0; row1 < mold.size(); row1++) {
                            neW.add(mold.get(row1) + " " + secondColumnData.get(row)); // newMember = mold + colRow
                        }
                    }
                    mReturn.addAll(neW);
                }
            }
            // keep only combinations that have exactly one token per processed word
            mReturn = removeTmpData(mReturn, firstColumnIndex + 1);
        }

        int c = 0;
        if (!mReturn.isEmpty()) {
            for (c = 0; c < mReturn.size(); c++) {
                String str = mReturn.get(c);
            }
        }
        return mReturn;
    }

    /**
     * Trims each string and keeps those whose single-space split has exactly numberFillter parts.
     * The HashSet drops later duplicates while keeping first-seen order. A candidate token that
     * itself contains a space counts as several words, so its combinations are removed.
     */
    private static List<String> removeTmpData(List<String> mReturn, int numberFillter) {
        List<String> newArray = new ArrayList<>();

        HashSet<String> newlangs = new HashSet<>();
        for (String str : mReturn) {
            str = str.trim();

            String[] sp = str.split(" ");
            if (sp.length == numberFillter) {
                if (newlangs.add(str)) {
                    newArray.add(str);
                }
            }
        }

        return newArray;
    }

    /**
     * Returns the arToken value of each dictionary row whose pronounce equals the trimmed word,
     * passed through SearchText.cleanup. Blank input gives an empty list, a missing file gives
     * null, and an SQLException or IllegalStateException returns whatever rows were collected
     * before it.
     */
    private static List<String> getTokens_V1(Context context, String text) {
        List<String> mReturn = new ArrayList<>();

        if (text == null) return mReturn;
        else if (text.trim().equals("")) return mReturn;


        if (!new FileIO().isExists(context, MIAN_DICTIONARY_DB_DIR)) {
            // dictionary file not found
            return null;
        } else {
            String mPath = IO_Environment.getAppDirectory(context) + MIAN_DICTIONARY_DB_DIR;
            try {
                // Lazily opens the shared handle, so lookups work even if opne was never called.
                if (db == null) {
                    db = SQLiteDatabase.openDatabase(mPath, null, SQLiteDatabase.OPEN_READONLY);
                }
                if (db.isOpen()) {
                    // The word is bound as a parameter rather than concatenated into the SQL text.
                    String sql = "SELECT * FROM dictionary WHERE pronounce = ? ;";
                    String value = String.valueOf(text.trim());
                    Cursor cursor = db.rawQuery(sql, new String[]{value});
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            String arWord = cursor.getString(cursor.getColumnIndex("arToken"));
                            mReturn.add(SearchText.cleanup(arWord, false));

                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
            } catch (SQLException | IllegalStateException e) {
            }
        }
        return mReturn;
    }

    /**
     * Returns one candidate set per matched word, in input order, without combining them. Words
     * with no match add no entry, so list positions need not line up with input words.
     */
    public static List<Set<String>> replacePronounceToToken_V2(Context context, String text) {
        List<Set<String>> mReturn = new ArrayList<>(); // safe return
        if (text == null) return mReturn;
        else if (text.trim().equals("")) return mReturn;

        String[] split = text.trim().split(" ");
        for (String s : split) {
            Set<String> secondColumnData = getTokens_V2(context, s);
            if (secondColumnData != null && !secondColumnData.isEmpty()) {
                mReturn.add(secondColumnData);
            }
        }
        return mReturn;
    }

    /**
     * Same lookup as getTokens_V1, with these differences: it reads the token column, skips null
     * values and strips diacritics before cleanup. Results go into a HashSet, so duplicate
     * candidates collapse and order is not kept.
     */
    private static Set<String> getTokens_V2(Context context, String text) {
        Set<String> mReturn = new HashSet<>();

        if (text == null) return mReturn;
        else if (text.trim().equals("")) return mReturn;

        if (!new FileIO().isExists(context, MIAN_DICTIONARY_DB_DIR)) {
            // dictionary file not found
            return null;
        } else {
            String mPath = IO_Environment.getAppDirectory(context) + MIAN_DICTIONARY_DB_DIR;

            try {
                if (db == null) {
                    db = SQLiteDatabase.openDatabase(mPath, null, SQLiteDatabase.OPEN_READONLY);
                    Log.e("cTime", "--  re-open SQLite");
                }
                if (db.isOpen()) {
                    String sql = "SELECT * FROM dictionary WHERE pronounce = ? ;";
                    String value = String.valueOf(text.trim());
                    Cursor cursor = db.rawQuery(sql, new String[]{value});
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            String arWord = cursor.getString(cursor.getColumnIndex("token"));
                            if (arWord != null) {
                                ArabicWords3 it = new ArabicWords3(arWord); // To Remove any tashkeel
                                mReturn.add(SearchText.cleanup(it.toRemoveDiacritics(), false));
                            }
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
            } catch (SQLException | IllegalStateException e) {
            }
        }
        return mReturn;
    }
}
