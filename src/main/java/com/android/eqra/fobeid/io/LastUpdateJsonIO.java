/*
 * Stores and reads a last-modified value as Base64 text in lastModified.txt under the data folder.
 */
package com.android.eqra.fobeid.io;

import android.content.Context;

public class LastUpdateJsonIO {
    public void setLastModified(Context context, String projectLastUpdate) {
        FileIO fm = new FileIO();
        String folderPath = "/Android/data/com.melvilix.android/data".concat("/lastModified.txt");
        fm.write(context, projectLastUpdate, folderPath, true);

    }

    public long getLastModified(Context context) {
        long projectLastUpdate = 0;
        try {
            FileIO fm = new FileIO();
            String folderPath = "/Android/data/com.melvilix.android/data".concat("/lastModified.txt");
            // A missing file makes read return null, and null + "" is "null", which parseLong
            // rejects, so the result falls back to 0.
            projectLastUpdate = Long.parseLong(fm.read(context, folderPath, true) + "");
        } catch (Exception ignored) {
        }
        return projectLastUpdate;

    }


}
