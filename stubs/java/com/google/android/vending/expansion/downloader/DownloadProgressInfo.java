package com.google.android.vending.expansion.downloader;

/**
 * Stand-in for the Play expansion-file downloader: how far a download has come, in bytes.
 */
public class DownloadProgressInfo {
    public long mOverallTotal;
    public long mOverallProgress;
}
