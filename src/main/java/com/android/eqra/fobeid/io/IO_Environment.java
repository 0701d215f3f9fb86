/*
 * Resolves the root folder that every relative path in this package is appended to.
 */
package com.android.eqra.fobeid.io;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

public class IO_Environment {
    public static String getAppDirectory(Context context) {
        String folderPath = null;
        if(context != null) {
            // From API 29 the internal files folder is used; otherwise, or without a context, the
            // external storage root.
            if (Build.VERSION.SDK_INT >= 29) {
                folderPath = context.getFilesDir().getAbsolutePath();
            }
        }
        if (folderPath == null) {
            folderPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return folderPath;
    }
}
