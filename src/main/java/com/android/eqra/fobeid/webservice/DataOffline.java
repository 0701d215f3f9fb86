package com.android.eqra.fobeid.webservice;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.android.eqra.fobeid.io.FileIO;
import com.android.eqra.fobeid.io.IO_Environment;
import com.android.eqra.fobeid.utility.SysConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Reads and writes page data, ETAGs and lists on the device's app directory, keyed by the current
 * Quran size.
 */
public class DataOffline {

    /**
     * get background image bitmap
     *
     * @param pageNumber the requested page
     * @return background image bitmap
     */
    public Bitmap getBackground(Context context, int pageNumber) {

        File bck = new File(IO_Environment.getAppDirectory(context)
                .concat(SysConstants.APP_JPG_DIR)
                .concat(SysConstants.get_CURRENT_QURAN_SIZE() + "/" + pageNumber + ".jpg"));

        // Returns null when the file is absent or cannot be decoded.
        return BitmapFactory.decodeFile(bck.getAbsolutePath());
    }

    /**
     * Get a JSON string of page data from local disk
     *
     * @param pageNumber the requested page
     */
    public String getPageJSON(Context context, int pageNumber) {

        try {

            //delete other page resolution which is stored before
            deleteOtherResolutionPageJSON(context, pageNumber);


            BufferedReader reader = new BufferedReader(new FileReader(new File(IO_Environment.getAppDirectory(context)
                    .concat(SysConstants.APP_JSON_DIR)
                    .concat(SysConstants.get_CURRENT_QURAN_SIZE() + "/" + pageNumber + ".json"))));

            return getJson(reader);

        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Writes a JSON string of page data to local disk
     */
    public boolean setPageJSON(Context context, String jo, int pageNumber) {

        // Page 0 and a null payload are rejected so no "0.json" or empty entry is written; the
        // text is trimmed before writing.
        if (jo != null && pageNumber != 0) {

            // The size folder is created before writing so the first page saved for a size does
            // not fail.
            new FileIO().mkdirs(context, SysConstants.APP_JSON_DIR + SysConstants.get_CURRENT_QURAN_SIZE());
            return new FileIO().write(context, jo.toString().trim(), SysConstants.APP_JSON_DIR.concat(
                    SysConstants.get_CURRENT_QURAN_SIZE() + "/" + pageNumber + ".json"), false);
        }
        return false;
    }

    /**
     * delete other page resolution which is stored before
     *
     * @param pageNumber number of page
     */
    private boolean deleteOtherResolutionPageJSON(Context context, int pageNumber) {

        // Only the sizes "570" and "750" are handled; any size other than "570" deletes the "570"
        // copy.
        String size = SysConstants.get_CURRENT_QURAN_SIZE().equals("570") ? "750" : "570";

        String path = SysConstants.APP_JSON_DIR.concat(
                size + "/" + pageNumber + ".json");

        return new FileIO().deleteItem(context, path);
    }

    /**
     * Get a ETAG string of page data from local disk
     *
     * @param pageNumber the requested page
     */
    public String getETAGJSON(Context context, int pageNumber) {

        // Reading the ETAG also deletes the ETAG of the other size, matching getPageJSON, so the
        // ETAG and page JSON kept stay the same size.
        deleteOtherResolutionETAGJSON(context, pageNumber);

        return new FileIO().read(context, SysConstants.APP_ETAG_DIR.concat(
                SysConstants.get_CURRENT_QURAN_SIZE() + "/" + pageNumber + ".json"), false);
    }

    /**
     * Writes a ETAG string to local disk
     */
    public boolean setETAGJSON(Context context, String etag, int pageNumber) {

        // Same guard as setPageJSON: null ETAGs and page 0 are never stored.
        if (etag != null && pageNumber != 0) {

            new FileIO().mkdirs(context, SysConstants.APP_ETAG_DIR + SysConstants.get_CURRENT_QURAN_SIZE());
            return new FileIO().write(context, etag.toString().trim(), SysConstants.APP_ETAG_DIR.concat(
                    SysConstants.get_CURRENT_QURAN_SIZE() + "/" + pageNumber + ".json"), false);
        }
        return false;
    }

    /**
     * delete other etag resolution which is stored before
     *
     * @param pageNumber number of page
     */
    private boolean deleteOtherResolutionETAGJSON(Context context, int pageNumber) {

        String size = SysConstants.get_CURRENT_QURAN_SIZE().equals("570") ? "750" : "570";

        String path = SysConstants.APP_ETAG_DIR.concat(
                size + "/" + pageNumber + ".json");

        return new FileIO().deleteItem(context, path);
    }

    /**
     * Get the pages whose ETAG or JSON file is missing on local disk
     *
     * @param context external activity context
     */
    public ArrayList<Integer> getMissingPagesList(Context context) {

        // A page missing both files is checked twice; the set keeps it listed once, and the list
        // keeps ascending page order.
        HashSet<Integer> h = new HashSet<>();
        ArrayList<Integer> list = new ArrayList<Integer>();

        // Pages run 1 to 604 inclusive, one ETAG and one JSON file expected per page.
        for (int i = 1; i <= SysConstants.QURAN_PAGES_SIZE; i++) {

            if (!new FileIO().isExists(context, SysConstants.APP_ETAG_DIR.concat(
                    SysConstants.get_CURRENT_QURAN_SIZE() + "/" + i + ".json"))) {

                if (h.add(i))
                    list.add(i);
            }

            if (!new FileIO().isExists(context, SysConstants.APP_JSON_DIR.concat(
                    SysConstants.get_CURRENT_QURAN_SIZE() + "/" + i + ".json"))) {

                if (h.add(i))
                    list.add(i);
            }
        }

        Log.e("@", "getMissingPagesList: " + list.size());
        return list;
    }

    /**
     * Get a JSON string of full quran list
     */
    public String getPagesList(Context context) {

        try {

            BufferedReader reader = new BufferedReader(
                    new FileReader(
                            new File(IO_Environment.getAppDirectory(context)
                                    .concat("/Android/data/com.melvilix.android/data")
                                    .concat("/PagesFull.json"))));

            return getJson(reader);

        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Get a JSON string of full quran meaning list
     */
    public String getMeaninigList(Context context) {

        try {

            BufferedReader reader = new BufferedReader(
                    new FileReader(
                            new File(IO_Environment.getAppDirectory(context)
                                    .concat("/Android/data/com.melvilix.android/data")
                                    .concat("/meanings.json"))));

            return getJson(reader);

        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Get a JSON string of full quran tafseer list
     */
    public String getTafseerList(Context context) {

        try {

            BufferedReader reader = new BufferedReader(
                    new FileReader(
                            new File(IO_Environment.getAppDirectory(context)
                                    .concat("/Android/data/com.melvilix.android/data")
                                    .concat("/t_ar.json"))));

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
            // Reads until end of stream; an empty file gives an empty string, and null only comes
            // from a failure.
            while ((bytesRead = reader.read(cbuf)) > 0)
                stringBuffer.append(cbuf, 0, bytesRead);

            String json = stringBuffer.toString();
            // The reader is closed only when reading succeeds.
            reader.close();

            return json;

        } catch (IOException e) {
            Log.e("IOException", e.toString());
            return null;
        } catch (NullPointerException e) {
            Log.e("NullPointerException", "" + e.toString());
            return null;
        } catch (OutOfMemoryError e) {
            Log.e("OutOfMemoryError", "" + e.toString());
            return null;
        }
    }
}
