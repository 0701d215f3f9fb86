package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

/**
 * Stand-in for the Play expansion-file downloader: file names, the place the app keeps the file, and state texts.
 */
public class Helpers {

    public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
        return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
    }

    /**
     * The expansion file folder, under the same root the app reads it from: its files folder from API 29 on.
     */
    static File getSaveFilePath(Context c) {
        File root = Build.VERSION.SDK_INT >= 29 ? c.getFilesDir() : Environment.getExternalStorageDirectory();
        return new File(root, "Android/obb/" + c.getPackageName());
    }

    public static int getDownloaderStringResourceIDFromState(int state) {
        switch (state) {
            case IDownloaderClient.STATE_FETCHING_URL:
                return R.string.state_fetching_url;
            case IDownloaderClient.STATE_CONNECTING:
                return R.string.state_connecting;
            case IDownloaderClient.STATE_DOWNLOADING:
                return R.string.state_downloading;
            case IDownloaderClient.STATE_COMPLETED:
                return R.string.state_completed;
            case IDownloaderClient.STATE_FAILED_UNLICENSED:
                return R.string.state_failed_unlicensed;
            // Unlike the real helper, the paused and the other failed states all land here.
            default:
                return R.string.state_unknown;
        }
    }
}
