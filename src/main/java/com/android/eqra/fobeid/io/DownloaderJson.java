/*
 * Polls every 2.5 seconds on a background thread how many pages are still missing and reports
 * progress through a listener; it fetches nothing itself. The loop runs while the downloading flag
 * is set and isQuranWifi3GDownloader returns true, and stopDownloadProgress clears the flag, which
 * takes effect after the current sleep.
 */
package com.android.eqra.fobeid.io;

import android.content.Context;
import android.os.Looper;

import com.android.eqra.fobeid.io.tmp.SharedPreferencesIO;
import com.android.eqra.fobeid.utility.SysConstants;
import com.android.eqra.fobeid.webservice.DataOffline;

import java.util.ArrayList;

public class DownloaderJson {
    private boolean downloading;
    private int countPages;
    /**
     * May be null, since every call checks it; callbacks run on the polling thread.
     */
    private DownloaderListener listener;

    public DownloaderJson(DownloaderListener listener) {
        this.LoaderListener(listener);
    }

    /**
     * Start progress downloader
     */
    public void download(Context context) {
        downloading = true;
        // -1 matches no real count, so the first poll always reports progress.
        countPages = -1;

        new Thread(new Runnable() {
            public void run() {
                Looper.prepare();
                while (downloading && new SharedPreferencesIO(context).isQuranWifi3GDownloader()) {
                    ArrayList<Integer> missingPagesList = (new DataOffline().getMissingPagesList(context));
                    // A null or empty list counts as complete: onEndDownloadProgress is sent once
                    // and the loop ends. If the preference turns off first, the loop ends without
                    // it.
                    if (missingPagesList == null || missingPagesList.size() == 0) {

                        //Call back
                        if (listener != null) {
                            listener.onEndDownloadProgress();
                        }

                        //finish
                        downloading = false;
                    } else {
                        // E.g. with 10 pages missing the count is QURAN_PAGES_SIZE - 10, reported
                        // only when it differs from the last poll.
                        int newCountPages = SysConstants.QURAN_PAGES_SIZE - missingPagesList.size();
                        if (countPages != newCountPages) {
                            countPages = newCountPages;
                            if (listener != null) {
                                listener.onDownloadProgress(countPages, SysConstants.QURAN_PAGES_SIZE);
                            }
                        }
                    }
                    try {
                        Thread.sleep(2500);
                    } catch (InterruptedException ignored) {
                    }
                }

            }
        }).start();
    }

    /**
     * Stop progress downloader
     */
    public void stopDownloadProgress() {
        downloading = false;
    }


    public void LoaderListener(DownloaderListener listener) {
        this.listener = listener;
    }

    public interface DownloaderListener {
        void onEndDownloadProgress();

        void onDownloadProgress(int countPages, int totalPages);
    }


}
