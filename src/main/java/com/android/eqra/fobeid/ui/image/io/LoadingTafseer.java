/*
 * Loads tafseer entries (content with surah and ayah index) for one page from a per-language
 * SQLite file into the shared TempDataBase holder. loading(context) maps the saved locale to a
 * bundled raw resource and a file name t_<locale>.db, copies the file when absent and replaces it
 * when its version differs from the expected one. loading(context, pageIndex) clears the holder,
 * runs that step, derives the file name again with its own locale mapping, queries the page's rows
 * and stores them when SysConstants.TAFSEER_LOAD is set and the holder is still empty. The
 * AssetManager overload fills the holder from a JSON object built by PrepareTempDataBase instead.
 * getVersion supplies the version for the check.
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
import com.android.eqra.fobeid.io.bean.TafseerBean;
import com.android.eqra.fobeid.io.tmp.PrepareTempDataBase;
import com.android.eqra.fobeid.io.tmp.SharedPreferencesIO;
import com.android.eqra.fobeid.io.tmp.TempDataBase;
import com.android.eqra.fobeid.utility.SysConstants;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class LoadingTafseer {
    /**
     * Expected content of the version table; any other value, or null, causes the language file to
     * be deleted and copied again.
     */
    private static final String DEFAULT_TAFSEER_DB_VERSION = "1";

    /**
     * Shared by every language on this instance and never reset, so the version check can replace
     * files at most six times in total (while it is 0 to 5), not six times per language.
     */
    private int loopCount = 0;

    /**
     * Prepares the database file for the saved locale; the switch sets both the raw resource to
     * copy and the locale code used in the file name, so the two always name the same language.
     */
    public void loading(Context context) {
        SharedPreferencesIO sharedPreferencesIO = new SharedPreferencesIO(context);
        String latestLocale = sharedPreferencesIO.getLatestLocale();
        Log.e("@", "LoadingTafseer :: " + latestLocale);

        int tafseer_lang;
        // The saved locale must not be null, because switching on a null String throws
        // NullPointerException.
        switch (latestLocale) {
            case "ar":
                tafseer_lang = R.raw.t_ar;
                break;
            case "bn":
                tafseer_lang = R.raw.t_bn;
                break;
            case "bs":
                tafseer_lang = R.raw.t_bs;
                break;
            case "de":
                tafseer_lang = R.raw.t_de;
                break;
            case "en":
                tafseer_lang = R.raw.t_en;
                break;
            case "es":
                tafseer_lang = R.raw.t_es;
                break;
            case "fa":
                tafseer_lang = R.raw.t_fa;
                break;
            case "fr":
                tafseer_lang = R.raw.t_fr;
                break;
            case "hi":
                tafseer_lang = R.raw.t_hi;
                break;
            case "in":
                tafseer_lang = R.raw.t_in;
                break;
            case "it":
                tafseer_lang = R.raw.t_it;
                break;
            case "ku":
                tafseer_lang = R.raw.t_ku;
                break;
            case "ms":
                tafseer_lang = R.raw.t_ms;
                break;
            case "pt":
                tafseer_lang = R.raw.t_pt;
                break;
            case "ru":
                tafseer_lang = R.raw.t_ru;
                break;
            case "sd":
                // Sindhi uses the Arabic resource and file name, as the page query below does.
                tafseer_lang = R.raw.t_ar;
                latestLocale = "ar";
                break;
            case "so":
                tafseer_lang = R.raw.t_so;
                break;
            case "sv":
                tafseer_lang = R.raw.t_sv;
                break;
            case "sw":
                tafseer_lang = R.raw.t_sw;
                break;
            case "ta":
                tafseer_lang = R.raw.t_ta;
                break;
            case "te":
                tafseer_lang = R.raw.t_te;
                break;
            case "th":
                tafseer_lang = R.raw.t_th;
                break;
            case "tl":
                tafseer_lang = R.raw.t_tl;
                break;
            case "tr":
                tafseer_lang = R.raw.t_tr;
                break;
            case "ur":
                tafseer_lang = R.raw.t_ur;
                break;
            case "uz":
                tafseer_lang = R.raw.t_uz;
                break;
            case "zh":
                tafseer_lang = R.raw.t_zh;
                break;
            case "uk":
                tafseer_lang = R.raw.t_uk;
                break;
            case "vi":
                tafseer_lang = R.raw.t_vi;
                break;
            case "am":
                tafseer_lang = R.raw.t_am;
                break;
            case "kk":
                tafseer_lang = R.raw.t_kk;
                break;
            case "km":
                tafseer_lang = R.raw.t_km;
                break;
            case "ne":
                tafseer_lang = R.raw.t_ne;
                break;
            case "nl":
                tafseer_lang = R.raw.t_nl;
                break;
            case "sq":
                tafseer_lang = R.raw.t_sq;
                break;
            case "tg":
                tafseer_lang = R.raw.t_tg;
                break;
            case "yo":
                tafseer_lang = R.raw.t_yo;
                break;
            case "ha":
                tafseer_lang = R.raw.t_ha;
                break;
            // Any locale not listed falls back to the English resource and file name, for example
            // "da" gives R.raw.t_en and t_en.db.
            default:
                tafseer_lang = R.raw.t_en;
                latestLocale = "en";
                break;
        }
        // For example locale "fr" gives /Android/data/com.melvilix.android/data/db/t_fr.db
        // relative to the app directory.
        String tafseer_db_file = "/Android/data/com.melvilix.android/data/db/t_" + latestLocale + ".db";

        if (!(new FileIO().isExists(context, tafseer_db_file))) {
            boolean isCopied = new FileIO().copyFile(context, context.getResources().openRawResource(tafseer_lang), tafseer_db_file);
            Log.e("@LoadingTafseer", "---isCopied: " + isCopied);
        } else {
            Log.e("@LoadingTafseer", "--isExists");
            // The version is read through the full path built with IO_Environment.getAppDirectory,
            // while FileIO receives the relative one.
            if (loopCount <= 5) {
                String version = getVersion(IO_Environment.getAppDirectory(context) + tafseer_db_file);
                Log.e("@LoadingTafseer", "--version: " + version);
                if (!DEFAULT_TAFSEER_DB_VERSION.equals(version)) {
                    // Outdated database: delete it and copy the bundled one again
                    Log.e("@LoadingTafseer", "--!DEFAULT_TAFSEER_DB_VERSION: " + DEFAULT_TAFSEER_DB_VERSION);
                    new FileIO().deleteItem(context, tafseer_db_file);
                    loopCount++;
                    // After the delete, the recursive call finds no file and copies the resource
                    // again; if the delete did not remove it, the call re-checks, bounded by
                    // loopCount.
                    loading(context);
                }
            }
        }
    }

    /**
     * Ignores assetManager and pageIndex: when TAFSEER_LOAD is set and the holder is null or
     * empty, it fills the holder from PrepareTempDataBase's JSON for the saved locale; any
     * exception is swallowed and leaves the holder unchanged.
     */
    public void loading(Context context, AssetManager assetManager, int pageIndex) {
        try {
            if (SysConstants.TAFSEER_LOAD) {
                if (TempDataBase.getTafseerBeans() == null || TempDataBase.getTafseerBeans().isEmpty()) {
                    SharedPreferencesIO sharedPreferencesIO = new SharedPreferencesIO(context);
                    String latestLocale = sharedPreferencesIO.getLatestLocale();

                    PrepareTempDataBase initConfig = new PrepareTempDataBase();
                    JSONObject tafseer_jSON = initConfig.getJSONTafseer(context, latestLocale);
                    TempDataBase.setTafseerBeans(tafseer_jSON);
                }
            }
        } catch (Exception ignored){}
    }

    /**
     * Reads every row of the language table whose pageIndex equals the argument and publishes
     * them; with no file or no rows the stored list is empty.
     */
    public void loading(Context context, int pageIndex) {
        Log.e("@LoadingTafseer", "pageIndex: " + pageIndex);
        // Clearing first keeps rows from an earlier page out of a failed load and allows the
        // null-or-empty check at the end to store this page's list.
        TempDataBase.setTafseerBeans(new ArrayList<TafseerBean>());

        loading(context);

        String content;
        int surahIndex;
        int ayahIndex;

        String dbName;

        ArrayList<TafseerBean> tafseer_beans = new ArrayList<TafseerBean>();
        SharedPreferencesIO sharedPreferencesIO = new SharedPreferencesIO(context);
        String latestLocale = sharedPreferencesIO.getLatestLocale();

        // This mapping is separate from the switch in loading(context) and must produce the same
        // file name that method prepared, or the existence check below finds no file and the list
        // stays empty.
        if (latestLocale.equals("da") || latestLocale.equals("jv") || latestLocale.equals("az") || latestLocale.equals("bg") || latestLocale.equals("cs") || latestLocale.equals("ja") || latestLocale.equals("ko") || latestLocale.equals("ml") || latestLocale.equals("nb") || latestLocale.equals("pl") || latestLocale.equals("ro") || latestLocale.equals("si") || latestLocale.equals("fi")) {
            latestLocale = "en";
        }

        // Sindhi reads the Arabic file, as the switch in loading(context) also copies it.
        if ("sd".equals(latestLocale)) {
            latestLocale = "ar";
        }

        dbName = "t_" + latestLocale;
        String tafseer_db = IO_Environment.getAppDirectory(context) + "/Android/data/com.melvilix.android/data/db/" + dbName + ".db";

        if ((new FileIO().isExists(context, "/Android/data/com.melvilix.android/data/db/" + dbName + ".db"))) {
            try {
                SQLiteDatabase mDatabase = SQLiteDatabase.openOrCreateDatabase(new File(tafseer_db), null);
                if (mDatabase.isOpen()) {

                    String[] strings = {"" + pageIndex};
                    String queryTafseer = "SELECT content, surahIndex, ayahIndex " +
                            " FROM " + dbName +
                            " WHERE pageIndex=?";

                    Cursor cursor = mDatabase.rawQuery(queryTafseer, strings);

                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            do {
                                TafseerBean tafseerBean = new TafseerBean();
                                content = cursor.getString(cursor.getColumnIndex("content"));
                                surahIndex = cursor.getInt(cursor.getColumnIndex("surahIndex"));
                                ayahIndex = cursor.getInt(cursor.getColumnIndex("ayahIndex"));

                                tafseerBean.setContent(content);
                                tafseerBean.setSurahIndex(surahIndex);
                                tafseerBean.setAyahIndex(ayahIndex);

                                tafseer_beans.add(tafseerBean);
                            } while (cursor.moveToNext());
                        }
                    }
                    mDatabase.close();
                }

            } catch (SQLException e) {
                // Rows read before an SQLException stay in tafseer_beans and are still stored
                // below.
                Log.e("@SQLException", e.getMessage() + "\n" + tafseer_db);
            }
        }

        try {
            // When TAFSEER_LOAD is off, the holder keeps the empty list set at the start.
            if (SysConstants.TAFSEER_LOAD) {
                if (TempDataBase.getTafseerBeans() == null || TempDataBase.getTafseerBeans().isEmpty()) {
                    TempDataBase.setTafseerBeans(tafseer_beans);
                }
            }
        } catch (Exception ignored){}
    }

    /**
     * Returns the version column of the last row in the version table, or null when the table is
     * empty or an SQLException occurs.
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
