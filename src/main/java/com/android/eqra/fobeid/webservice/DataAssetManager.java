/*
 * Reads data bundled in the app's assets through an AssetManager: page background bitmaps, and
 * JSON text for pages, the page list, prayer times, meanings, tafseer, languages, verse durations
 * and per-verse token durations. Each JSON getter builds an asset path, wraps the opened stream in
 * a UTF-8 reader and passes it to getJson, which reads it all into one string and closes it. If
 * opening the asset fails, the getter returns null instead of throwing. getTafseerList is the one
 * getter that retries, with the Arabic file. Background paths include the current size from
 * SysConstants, so one page number can map to different image folders.
 */
package com.android.eqra.fobeid.webservice;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.android.eqra.fobeid.utility.SysConstants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class DataAssetManager {

    /**
     * get background image bitmap
     *
     * @param pageNumber the requested page
     * @return background image bitmap, or null if it can't be opened
     */
    public Bitmap getBackground(AssetManager assetManager, int pageNumber) {
        // Stays null if the open throws; BitmapFactory also returns null when the bytes cannot be
        // decoded.
        Bitmap bitmap = null;
        try {

            InputStream stream;
            // The folder name joins "background" with the size string, so page 5 resolves to
            // "background<size>/5.jpg".
            stream = assetManager.open("background" + SysConstants.get_CURRENT_QURAN_SIZE() + "/" + pageNumber + ".jpg");
            bitmap = BitmapFactory.decodeStream(stream);

        } catch (IOException e) {
        }
        return bitmap;
    }

    /**
     * Get a JSON string of page data from the app assets
     *
     * @param pageNumber the requested page
     */
    public String getPageJSON(AssetManager assetManager, int pageNumber) {

        try {

            InputStream stream;
            // The empty-string prefix turns the int into text, so page 12 opens "12.json" at the
            // asset root.
            stream = assetManager.open("" + pageNumber + ".json");
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));

            return getJson(reader);

        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Get a JSON string of full quran list
     */
    public String getPagesList(AssetManager assetManager) {

        try {

            InputStream stream;
            stream = assetManager.open("PagesFull.json");
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));

            return getJson(reader);

        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Get a JSON string of full prayer list
     */
    public String getKuwaitPrayerList(AssetManager assetManager) {

        try {

            InputStream stream;
            stream = assetManager.open("KuwaitPrayerFinal.json");
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));

            return getJson(reader);

        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Get a JSON string of full quran meaning list
     */
    public String getMeaninigList(AssetManager assetManager) {

        try {

            InputStream stream;
            stream = assetManager.open("meaning/meanings.json");
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));

            return getJson(reader);

        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Get a JSON string of full quran tafseer list
     */
    public String getTafseerList(AssetManager assetManager, String currentLang) {

        try {

            // Normalizes input such as " FR " to "fr" before matching. A null argument throws
            // NullPointerException here, and this method does not catch it.
            currentLang = currentLang.toString().toLowerCase().trim();

            // These codes are sent to the English tafseer file instead of a file named after their
            // own code.
            if (
                    currentLang.equals("da") ||
                            currentLang.equals("jv") ||
                            currentLang.equals("az") ||
                            currentLang.equals("bg") ||
                            currentLang.equals("cs") ||
                            currentLang.equals("ja") ||
                            currentLang.equals("ko") ||
                            currentLang.equals("ml") ||
                            currentLang.equals("nb") ||
                            currentLang.equals("pl") ||
                            currentLang.equals("ro") ||
                            currentLang.equals("si") ||
                            currentLang.equals("fi")) {

                currentLang = "en";
            }

            // "sd" is sent to the Arabic file.
            if (currentLang.equals("sd")) {
                currentLang = "ar";
            }

            String NODE = null;
            // For "fr" this gives "t_fr.json", opened below as "tafseer/t_fr.json".
            NODE = "t_" + currentLang + ".json";

            Log.e("@", "getTafseerList : local : " + NODE);

            InputStream stream;
            // If this open fails, the catch retries once with "ar". Its check for "ar" ends the
            // recursion when the Arabic file is also absent, and the method then returns null.
            stream = assetManager.open("tafseer/" + NODE);
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));

            String json = getJson(reader);
            // getJson handles its own read errors and returns null. Those failures skip the Arabic
            // retry and end at the final return null.
            if (json != null) {
                return json;
            }

        } catch (IOException e) {
            // fall back to the arabic tafseer
            return currentLang.equals("ar") ? null : getTafseerList(assetManager, "ar");
        }

        return null;
    }

    /**
     * Get a JSON string of availble tafseer languages
     */
    public String getLanguageList(AssetManager assetManager) {

        try {

            InputStream stream;
            stream = assetManager.open("languages.json");
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));

            return getJson(reader);

        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Get a JSON string of full quran versesId list
     */
    public String getVersesDurationList(AssetManager assetManager, String readerId) {

        try {

            InputStream stream;
            // readerId is used unchanged as the file name inside the duration folder.
            stream = assetManager.open("duration/" + readerId + ".json");
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));

            return getJson(reader);

        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Get a JSON string of the tokens duration of one verse
     */
    public String getTokensDurationList(AssetManager assetManager, String readerId, int surah, int ayah) {

        // Each number is padded to three digits, and US symbols keep the digits ASCII whatever the
        // device locale is. For surah 2, ayah 255 and reader "x", the name is "10002255-x". Values
        // above 999 come out with more than three digits.
        String sicon = "10" +
                new DecimalFormat("000", new DecimalFormatSymbols(Locale.US)).format((double) surah) +
                new DecimalFormat("000", new DecimalFormatSymbols(Locale.US)).format((double) ayah) +
                "-" +
                readerId;

        try {

            Log.e("@tokensDuration ", "tokensDuration/" + readerId + "/" + sicon + ".json");

            InputStream stream;
            // With the example above, this opens "tokensDuration/x/10002255-x.json".
            stream = assetManager.open("tokensDuration/" + readerId + "/" + sicon + ".json");
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));

            return getJson(reader);

        } catch (IOException e) {
            return null;
        }
    }

    /**
     * get Json string of raw input data
     */
    private String getJson(BufferedReader reader) {

        try {
            // declare char array for read it
            int bufferSize = SysConstants.CHAR_ARRAY_LENGTH;
            char[] cbuf = new char[bufferSize];
            StringBuffer stringBuffer = new StringBuffer();

            // get json string
            int bytesRead = -1;
            // read returns -1 at end of stream, which ends the loop. Each pass appends only the
            // chars actually filled in this round.
            while ((bytesRead = reader.read(cbuf)) > 0)
                stringBuffer.append(cbuf, 0, bytesRead);

            String json = stringBuffer.toString();
            // Closing the BufferedReader also closes the InputStreamReader and asset stream it
            // wraps. This happens only on the success path.
            reader.close();

            return json;

        } catch (IOException e) {
            Log.e("IOException", e.toString());
            return null;
        } catch (NullPointerException e) {
            Log.e("NullPointerException", "" + e.toString());
            return null;
        } catch (OutOfMemoryError e) {
            // Running out of memory on a very large asset gives a null result instead of an error
            // that ends the thread.
            Log.e("OutOfMemoryError", "" + e.toString());
            return null;
        }
    }
}
