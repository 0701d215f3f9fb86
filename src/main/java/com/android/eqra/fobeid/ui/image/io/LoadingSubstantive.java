/*
 * Loads the substantive rows for one page from a SQLite file under the app directory into the
 * shared TempDataBase holder. The public loading(context, pageIndex) first clears the holder, then
 * calls the private loading(context), which makes sure the file exists by copying the bundled raw
 * resource and replaces it when its version table differs from the expected value. The page's rows
 * are then read into SubstantiveBean objects. They are stored in the holder only when the
 * substantive preference is on and the holder is still null or empty. getVersion reads the version
 * value that check compares.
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
import com.android.eqra.fobeid.io.bean.SubstantiveBean;
import com.android.eqra.fobeid.io.tmp.SharedPreferencesIO;
import com.android.eqra.fobeid.io.tmp.TempDataBase;

import java.io.File;
import java.util.ArrayList;

public class LoadingSubstantive {
    /**
     * Expected content of the version table; a file that reports anything else, including null
     * when the table has no rows or can't be read, is deleted and copied again.
     */
    private static final String DEFAULT_SUBSTANTIVE_DB_VERSION = "1";

    /**
     * Counts delete-and-recopy rounds on this instance and is never reset, so across all calls
     * only mismatches seen while it is 0 to 5 (six at most) trigger a replacement; after that an
     * existing file is used as it is.
     */
    private int loopCount = 0;

    /**
     * Makes sure the database file exists and is current before the page query runs; a missing
     * file is copied from the raw resource, and an existing one is version-checked.
     */
    private void loading(Context context) {
        int db_substantive = R.raw.substantive;
        String substantive_file = "/Android/data/com.melvilix.android/data/db/Substantive.db";

        // FileIO takes this app-relative path, while getVersion and the query build the full path
        // by prefixing IO_Environment.getAppDirectory; both forms must point at the same file.
        if (!(new FileIO().isExists(context, substantive_file))) {
            boolean isCopied = new FileIO().copyFile(context, context.getResources().openRawResource(db_substantive), substantive_file);
            Log.e("@LoadingSubstantive", "---isCopied: " + isCopied);
        } else {
            Log.e("@LoadingSubstantive", "--isExists");
            if (loopCount <= 5) {
                String version = getVersion(IO_Environment.getAppDirectory(context) + substantive_file);
                Log.e("@LoadingSubstantive", "--version: " + version);
                if (!DEFAULT_SUBSTANTIVE_DB_VERSION.equals(version)) {
                    // Outdated database: delete it and copy the bundled one again
                    Log.e("@LoadingSubstantive", "--!DEFAULT_SUBSTANTIVE_DB_VERSION: " + DEFAULT_SUBSTANTIVE_DB_VERSION);
                    new FileIO().deleteItem(context, substantive_file);
                    loopCount++;
                    // The recursive call normally finds the file gone and takes the copy branch;
                    // if the delete did not remove it, the call re-checks the version, bounded by
                    // loopCount.
                    loading(context);
                }
            }
        }
    }

    /**
     * Reads every row whose pageIndex column equals the argument, for example pageIndex 5 binds
     * "5" as the query argument, and publishes them to TempDataBase; if the file is missing the
     * collected list stays empty.
     */
    public void loading(Context context, int pageIndex) {
        Log.e("@LoadingSubstantive", "pageIndex: " + pageIndex);
        // Resetting to an empty list first means a failure leaves no rows from the previous page,
        // and it lets the null-or-empty check at the end store the new list.
        TempDataBase.setSubstantiveBeans(new ArrayList<SubstantiveBean>());

        loading(context);

        ArrayList<SubstantiveBean> substantive_beans = new ArrayList<SubstantiveBean>();
        String substantive_db = IO_Environment.getAppDirectory(context) + "/Android/data/com.melvilix.android/data/db/Substantive.db";
        if ((new FileIO().isExists(context, "/Android/data/com.melvilix.android/data/db/Substantive.db"))) {
            try {
                SQLiteDatabase mDatabase = SQLiteDatabase.openOrCreateDatabase(new File(substantive_db), null);
                if (mDatabase.isOpen()) {
                    String[] strings = {"" + pageIndex};
                    String querySubstantive = "SELECT pageIndex, surahIndex, ayahFromIndex, ayahToIndex, detail, color " +
                            " FROM substantive " +
                            " WHERE pageIndex=?";
                    Cursor cursor = mDatabase.rawQuery(querySubstantive, strings);
                    if (cursor != null) {
                        // moveToFirst returns false when the page has no rows, which leaves the
                        // list empty.
                        if (cursor.moveToFirst()) {
                            do {
                                SubstantiveBean substantiveBean = new SubstantiveBean();

                                substantiveBean.setPageIndex(cursor.getInt(cursor.getColumnIndex("pageIndex")));
                                substantiveBean.setSurahIndex(cursor.getInt(cursor.getColumnIndex("surahIndex")));
                                substantiveBean.setAyahFromIndex(cursor.getInt(cursor.getColumnIndex("ayahFromIndex")));
                                substantiveBean.setAyahToIndex(cursor.getInt(cursor.getColumnIndex("ayahToIndex")));
                                substantiveBean.setColor(cursor.getInt(cursor.getColumnIndex("color")));
                                substantiveBean.setDetail(cursor.getString(cursor.getColumnIndex("detail")));

                                substantive_beans.add(substantiveBean);
                            } while (cursor.moveToNext());
                        }
                    }
                    mDatabase.close();
                }
            } catch (SQLException e) {
                Log.e("@SQLException", e.getMessage() + "\n" + substantive_db);
            }
        }

        try {
            // When the substantive preference is off, the holder keeps the empty list set at the
            // start; any exception here is swallowed.
            if (new SharedPreferencesIO(context).isSubstantive()) {
                if (TempDataBase.getSubstantiveBeans() == null || TempDataBase.getSubstantiveBeans().isEmpty()) {
                    TempDataBase.setSubstantiveBeans(substantive_beans);
                }
            }
        } catch (Exception ex){}
    }

    /**
     * Returns the version column of the last row in the version table, or null when the table is
     * empty or the query throws SQLException.
     */
    private String getVersion(String file) {
        String version = null;
        try {
            SQLiteDatabase mDatabase = SQLiteDatabase.openOrCreateDatabase(new File(file), null);
            if (mDatabase.isOpen()) {
                String queryVersion = "SELECT version FROM version";
                Cursor cursor = mDatabase.rawQuery(queryVersion, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            version = cursor.getString(cursor.getColumnIndex("version"));
                        } while (cursor.moveToNext());
                    }
                }

                mDatabase.close();
            }
        } catch (SQLException ignored){}
        return version;
    }
}
