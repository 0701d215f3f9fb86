/*
 * Reads text data from several SQLite files under the app directory: verse search, word meanings,
 * tafseer, per-page substantive entries and similarities. Each method builds the file path,
 * returns early when the file is missing, opens it with openOrCreateDatabase, runs one rawQuery,
 * copies rows into beans, then closes the database. Every method is synchronized on the SQLiteDB
 * instance, so calls through one instance run one at a time. An android.database.SQLException is
 * logged with the file path and whatever was built so far is returned; other exceptions reach the
 * caller.
 */
package com.android.eqra.fobeid.io.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.android.eqra.fobeid.io.FileIO;
import com.android.eqra.fobeid.io.IO_Environment;
import com.android.eqra.fobeid.io.bean.SearchBean;
import com.android.eqra.fobeid.io.bean.SemanticsBean;
import com.android.eqra.fobeid.io.bean.SimilaritiesBean;
import com.android.eqra.fobeid.io.bean.SubstantiveBean;
import com.android.eqra.fobeid.io.bean.TafseerBean;
import com.android.eqra.fobeid.io.tmp.SharedPreferencesIO;
import com.android.eqra.fobeid.io.tmp.TempDataBase;

import java.io.File;
import java.util.ArrayList;

public class SQLiteDB {
    /**
     * Returns one SearchBean per row of the quran table whose verseRemoveDiacritics column matches
     * the input, in the order SQLite yields them since no ORDER BY is given, or an empty list when
     * the database file is missing. Leading and trailing spaces in the raw input choose the match
     * mode, while the trimmed, quote-escaped text is what goes into the patterns. Only quotes are
     * escaped, so a % or _ in the input still acts as a LIKE wildcard. A null input throws
     * NullPointerException at trim.
     */
    public synchronized ArrayList<SearchBean> getSearchData(Context context, String searchInput) {
        ArrayList<SearchBean> arrayListPage = new ArrayList<>();
        // The four branches below cover every combination of leading and trailing space, so this
        // empty default is always replaced.
        String queryCondition = "";
        // quotes are doubled so the input stays inside the SQL string literal
        String escapedInput = searchInput.trim().replace("'", "''");

        // No surrounding spaces gives a plain substring match, so "abc" becomes LIKE '%abc%'. An
        // empty input gives '%%', which matches every row whose column is not null.
        if (!searchInput.startsWith(" ") && !searchInput.endsWith(" ")) {
            queryCondition = " verseRemoveDiacritics LIKE '%" + escapedInput + "%'";
        } else if (searchInput.startsWith(" ") && searchInput.endsWith(" ")) {
            // Spaces on both sides ask for a whole word: " abc " matches "abc" between two spaces,
            // at the start followed by a space, or at the end after a space.
            queryCondition = "      verseRemoveDiacritics LIKE '% " + escapedInput + " %'" +
                    " OR verseRemoveDiacritics LIKE '" + escapedInput + " %'" +
                    " OR verseRemoveDiacritics LIKE '% " + escapedInput + "'";
        } else if (searchInput.startsWith(" ") && !searchInput.endsWith(" ")) {
            // A leading space only asks for a word that starts with the text: " abc" matches "abc"
            // after a space or at the very start, with anything following.
            queryCondition = "verseRemoveDiacritics LIKE '% " + escapedInput + "%'" +
                    " OR verseRemoveDiacritics LIKE '" + escapedInput + "%'";

        } else if (!searchInput.startsWith(" ") && searchInput.endsWith(" ")) {
            // A trailing space only asks for a word that ends with the text: "abc " matches "abc"
            // followed by a space, or at the very end of the column.
            queryCondition = "verseRemoveDiacritics LIKE '%" + escapedInput + " %'" +
                    " OR verseRemoveDiacritics LIKE '%" + escapedInput + "'";
        }
        String dbFilePath = IO_Environment.getAppDirectory(context) + "/Android/data/com.melvilix.android/data/db/QuranSearch.db";
        if (!new FileIO().isExists(context, "/Android/data/com.melvilix.android/data/db/QuranSearch.db"))
            return arrayListPage;
        try {
            SQLiteDatabase sqLiteDatabase = SQLiteDatabase.openOrCreateDatabase(
                    new File(dbFilePath), null);
            if (sqLiteDatabase.isOpen()) {
                Cursor cursor = sqLiteDatabase.rawQuery(
                        "SELECT " +
                                "pageId, " +
                                "surahIndex, " +
                                "ayahIndex, " +
                                "verseCount, " +
                                "tokenCount, " +
                                "verse, " +
                                "verseRemoveDiacritics, " +
                                "surahName, " +
                                "verseHafs " +
                                " FROM quran" +
                                " WHERE " + queryCondition,
                        new String[]{});
                // moveToFirst is false on an empty result, so no bean is built and the list stays
                // empty.
                if (cursor != null && cursor.moveToFirst()) {

                    do {
                        SearchBean searchBean = new SearchBean();

                        searchBean.setPageId(cursor.getInt(cursor.getColumnIndex("pageId")));
                        searchBean.setSurahIndex(cursor.getInt(cursor.getColumnIndex("surahIndex")));
                        searchBean.setAyahIndex(cursor.getInt(cursor.getColumnIndex("ayahIndex")));
                        searchBean.setVerseCount(cursor.getInt(cursor.getColumnIndex("verseCount")));
                        searchBean.setTokenCount(cursor.getInt(cursor.getColumnIndex("tokenCount")));
                        searchBean.setVerse(cursor.getString(cursor.getColumnIndex("verse")));
                        searchBean.setVerseHafs(cursor.getString(cursor.getColumnIndex("verseHafs")));
                        searchBean.setVerseRemoveDiacritics(cursor.getString(cursor.getColumnIndex("verseRemoveDiacritics")));
                        searchBean.setSurahName(cursor.getString(cursor.getColumnIndex("surahName")));

                        // Stores the raw input with its spaces, not the trimmed, escaped text used
                        // in the query.
                        searchBean.setSearchTokensText(searchInput);

                        arrayListPage.add(searchBean);

                    } while (cursor.moveToNext());
                }
                sqLiteDatabase.close();
            }
        } catch (SQLException sqlException) {
            // Only the message and file path are logged; the list keeps whatever rows were added
            // before the failure.
            Log.e("@SQLException", sqlException.getMessage() + "\n" + dbFilePath);
        }
        return arrayListPage;
    }

    /**
     * Returns the semantics row for one token: a row matches when it has the given surah and ayah
     * and its tokenFromIndex to tokenToIndex range includes the token. For token 4, a row spanning
     * 3 to 5 matches and one spanning 5 to 6 does not. Every matching row is copied into the same
     * bean, so when ranges overlap the last row wins; with no match the bean is returned as
     * freshly constructed. Returns null, not an empty bean, when the database file is missing.
     */
    public synchronized SemanticsBean getMeaning(Context context, int surahIndex_Semantics, int ayahIndex_Semantics, int tokenIndex_Semantics) {
        Log.e("@getMeaning", "surahIndex: " + surahIndex_Semantics + " ayahIndex: " + ayahIndex_Semantics + " tokenIndex: " + tokenIndex_Semantics);

        SemanticsBean semanticsBean = new SemanticsBean();

        String dbFilePath = IO_Environment.getAppDirectory(context) + "/Android/data/com.melvilix.android/data/db/Semantics.db";
        if (!new FileIO().isExists(context, dbFilePath))
            return null;

        try {
            SQLiteDatabase sqLiteDatabase = SQLiteDatabase.openOrCreateDatabase(new File(dbFilePath), null);
            if (sqLiteDatabase.isOpen()) {
                // The token index fills both the lower-bound and the upper-bound placeholders, in
                // that order.
                Cursor cursor = sqLiteDatabase.rawQuery
                        ("SELECT " +
                                        "tokens, " +
                                        "content, " +
                                        "surahIndex, " +
                                        "ayahIndex, " +
                                        "tokenFromIndex, " +
                                        "tokenToIndex " +
                                        "FROM semantics " +
                                        "WHERE surahIndex=? " +
                                        "AND ayahIndex=? " +
                                        "AND tokenFromIndex<=? " +
                                        "AND tokenToIndex>=?",
                                new String[]{surahIndex_Semantics + "", ayahIndex_Semantics + "", tokenIndex_Semantics + "", tokenIndex_Semantics + ""});
                if (cursor != null && cursor.moveToFirst()) {

                    do {
                        semanticsBean.setTokens(cursor.getString(cursor.getColumnIndex("tokens")));
                        semanticsBean.setContent(cursor.getString(cursor.getColumnIndex("content")));
                        semanticsBean.setSurahIndex(cursor.getInt(cursor.getColumnIndex("surahIndex")));
                        semanticsBean.setAyahIndex(cursor.getInt(cursor.getColumnIndex("ayahIndex")));
                        semanticsBean.setTokenFromIndex(cursor.getInt(cursor.getColumnIndex("tokenFromIndex")));
                        semanticsBean.setTokenToIndex(cursor.getInt(cursor.getColumnIndex("tokenToIndex")));
                    } while (cursor.moveToNext());
                }
                sqLiteDatabase.close();
            }
        } catch (SQLException sqlException) {
            Log.e("@SQLException", sqlException.getMessage() + "\n" + dbFilePath);
        }
        return semanticsBean;
    }

    /**
     * Returns the tafseer for one verse from a per-locale database, or null when that locale's
     * file is missing. The last stored locale picks both the file and the table: "fr" reads table
     * t_fr from t_fr.db, while da, hi, jv and sd fall back to t_ar. As in getMeaning, each row
     * overwrites the same bean, so the last row wins, and no row leaves the bean as freshly
     * constructed.
     */
    public synchronized TafseerBean getTafseer(Context context, int surahIndex_Tafseer, int ayahIndex_Tafseer) {
        Log.e("@getTafseer", "surahIndex: " + surahIndex_Tafseer + " ayahIndex: " + ayahIndex_Tafseer);

        TafseerBean tafseerBean = new TafseerBean();

        SharedPreferencesIO sharedPreferencesIO = new SharedPreferencesIO(context);
        String localeTafseer = sharedPreferencesIO.getLatestLocale();
        if (localeTafseer.equals("da")||localeTafseer.equals("hi")||localeTafseer.equals("jv")||localeTafseer.equals("sd"))
            localeTafseer = "ar";
        // The table name is concatenated into the SQL because identifiers cannot be bound as ?
        // parameters; only the surah and ayah values are bound.
        String TABLE_Name = "t_" + localeTafseer;

        String dbFilePath = IO_Environment.getAppDirectory(context) + "/Android/data/com.melvilix.android/data/db/" + TABLE_Name + ".db";
        if (!new FileIO().isExists(context, dbFilePath))
            return null;
        try {
            SQLiteDatabase sqLiteDatabase = SQLiteDatabase.openOrCreateDatabase(new File(dbFilePath), null);
            if (sqLiteDatabase.isOpen()) {
                Cursor cursor = sqLiteDatabase.rawQuery
                        ("SELECT " +
                                        "content, " +
                                        "surahIndex, " +
                                        "ayahIndex " +
                                        "FROM " + TABLE_Name + " " +
                                        "WHERE surahIndex=? " +
                                        "AND ayahIndex=?",
                                new String[]{surahIndex_Tafseer + "", ayahIndex_Tafseer + ""});
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        tafseerBean.setContent(cursor.getString(cursor.getColumnIndex("content")));
                        tafseerBean.setSurahIndex(cursor.getInt(cursor.getColumnIndex("surahIndex")));
                        tafseerBean.setAyahIndex(cursor.getInt(cursor.getColumnIndex("ayahIndex")));
                    } while (cursor.moveToNext());
                }
                sqLiteDatabase.close();
            }
        } catch (SQLException sqlException) {
            Log.e("@SQLException", sqlException.getMessage() + "\n" + dbFilePath);
        }
        return tafseerBean;
    }

    /**
     * Returns the substantive entry for one page from Substantive.db, or null when the file is
     * missing. When several rows share the page index, each overwrites the same bean and the last
     * one returned is kept; with none, the bean is returned as freshly constructed rather than
     * carrying the requested page.
     */
    public synchronized SubstantiveBean getSubstantive(Context context, int pageIndex_Substantive) {
        Log.e("@getSubstantive", "pageIndex: " + pageIndex_Substantive);

        SubstantiveBean substantiveBean = new SubstantiveBean();

        SharedPreferencesIO sharedPreferencesIO = new SharedPreferencesIO(context);
        String localeSubstantive = sharedPreferencesIO.getLatestLocale();

        String dbFilePath = IO_Environment.getAppDirectory(context) + "/Android/data/com.melvilix.android/data/db/Substantive.db";
        if (!new FileIO().isExists(context, dbFilePath))
            return null;
        try {
            SQLiteDatabase sqLiteDatabase = SQLiteDatabase.openOrCreateDatabase(new File(dbFilePath), null);
            if (sqLiteDatabase.isOpen()) {
                Cursor cursor = sqLiteDatabase.rawQuery
                        ("SELECT pageIndex, " +
                                        "surahIndex, " +
                                        "ayahFromIndex, " +
                                        "ayahToIndex, " +
                                        "detail, " +
                                        "color " +
                                        " FROM substantive " +
                                        "WHERE pageIndex=?",
                                new String[]{pageIndex_Substantive + ""});
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        //set value
                        substantiveBean.setPageIndex(cursor.getInt(cursor.getColumnIndex("pageIndex")));
                        substantiveBean.setSurahIndex(cursor.getInt(cursor.getColumnIndex("surahIndex")));
                        substantiveBean.setAyahFromIndex(cursor.getInt(cursor.getColumnIndex("ayahFromIndex")));
                        substantiveBean.setAyahToIndex(cursor.getInt(cursor.getColumnIndex("ayahToIndex")));
                        substantiveBean.setColor(cursor.getInt(cursor.getColumnIndex("color")));
                        substantiveBean.setDetail(cursor.getString(cursor.getColumnIndex("detail")));
                    } while (cursor.moveToNext());
                }
                sqLiteDatabase.close();
            }
        } catch (SQLException sqlException) {
            Log.e("@SQLException", sqlException.getMessage() + "\n" + dbFilePath);
        }
        return substantiveBean;
    }


    /**
     * Returns every place recorded for one similarities token group, ordered by surah, then ayah,
     * then starting token, or an empty list when the file is missing. The inner joins drop an info
     * row when its tokens_id has no similarities_tokens row or its surah and ayah have no quran
     * row. Each result bean combines the position from similarities_info, the length, count and
     * text from similarities_tokens, and the verse text and surah name from quran.
     */
    public synchronized ArrayList<SimilaritiesBean> getSimilaritiesInfo(Context context, int mToken_Id) {
        Log.e("@getSimilaritiesInfo", "tokensID: " + mToken_Id);
        // The shared list in TempDataBase is replaced with a new empty one on every call, before
        // the file check, so it is empty even when the method returns early; the rows found here
        // go only into the returned list.
        TempDataBase.setSimilaritiesInfoBeans (new ArrayList<>());


        ArrayList<SimilaritiesBean> arrayListPageGlobal = new ArrayList<>();

        String dbFilePath = IO_Environment.getAppDirectory(context) + "/Android/data/com.melvilix.android/data/db/Similarities.db";
        if (!new FileIO().isExists(context, "/Android/data/com.melvilix.android/data/db/Similarities.db"))
            return arrayListPageGlobal;
        try {
            SQLiteDatabase sqLiteDatabase = SQLiteDatabase.openOrCreateDatabase(new File(dbFilePath), null);
            if (sqLiteDatabase.isOpen()) {
                Cursor cursor = sqLiteDatabase.rawQuery
                        ("SELECT infoT.tokens_id, " +
                                        "infoT.PAGE_INDEX, " +
                                        "infoT.SURAH_INDEX, " +
                                        "infoT.AYAH_INDEX, " +
                                        "infoT.TOKEN_START_INDEX, " +
                                        "infoT.TOKEN_END_INDEX, " +
                                        "tokens.TOKENS_LENGTH, " +
                                        "tokens.COUNT, " +
                                        "tokens.TOKENS_QURAN_TEXT, " +
                                        "quran.VERSE_QURAN_TEXT, " +
                                        "quran.SURAH_NAME " +
                                        "FROM similarities_info infoT " +
                                        "INNER JOIN similarities_tokens tokens ON infoT.tokens_id = tokens.id " +
                                        "INNER JOIN quran ON infoT.SURAH_INDEX = quran.SURAH_INDEX AND infoT.AYAH_INDEX = quran.AYAH_INDEX " +
                                        "WHERE infoT.tokens_id = ? " +
                                        "ORDER BY infoT.SURAH_INDEX ASC, infoT.AYAH_INDEX ASC, infoT.TOKEN_START_INDEX ASC;",
                                new String[]{String.valueOf(mToken_Id)});
                if (cursor != null && cursor.moveToFirst()) {

                    do {

                        SimilaritiesBean similaritiesBean = new SimilaritiesBean();

                        similaritiesBean.setTokens_id(cursor.getInt(cursor.getColumnIndex("tokens_id")));

                        similaritiesBean.setPAGE_INDEX(cursor.getInt(cursor.getColumnIndex("PAGE_INDEX")));
                        similaritiesBean.setSURAH_INDEX(cursor.getInt(cursor.getColumnIndex("SURAH_INDEX")));
                        similaritiesBean.setAYAH_INDEX(cursor.getInt(cursor.getColumnIndex("AYAH_INDEX")));
                        similaritiesBean.setTOKEN_START_INDEX(cursor.getInt(cursor.getColumnIndex("TOKEN_START_INDEX")));
                        similaritiesBean.setTOKEN_END_INDEX(cursor.getInt(cursor.getColumnIndex("TOKEN_END_INDEX")));

                        similaritiesBean.setTOKENS_LENGTH(cursor.getInt(cursor.getColumnIndex("TOKENS_LENGTH")));
                        similaritiesBean.setCOUNT(cursor.getInt(cursor.getColumnIndex("COUNT")));

                        similaritiesBean.setTOKENS_QURAN_TEXT(cursor.getString(cursor.getColumnIndex("TOKENS_QURAN_TEXT")));
                        similaritiesBean.setVERSE_QURAN_TEXT(cursor.getString(cursor.getColumnIndex("VERSE_QURAN_TEXT")));
                        similaritiesBean.setSURAH_NAME(cursor.getString(cursor.getColumnIndex("SURAH_NAME")));


                        arrayListPageGlobal.add(similaritiesBean);

                    } while (cursor.moveToNext());
                }
                sqLiteDatabase.close();
            }
        } catch (SQLException sqlException) {
            Log.e("@SQLException", sqlException.getMessage() + "\n" + dbFilePath);
        }
        return arrayListPageGlobal;
    }

}
