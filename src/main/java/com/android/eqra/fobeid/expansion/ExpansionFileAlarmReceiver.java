/*
 * Handles the download service's alarm broadcast by asking the downloader library to start
 * ExpansionFileDownloaderService. It passes on the PendingIntent that the alarm carries under
 * DownloaderService.EXTRA_PENDING_INTENT.
 */
package com.android.eqra.fobeid.expansion;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * Wakes on the download service's alarms and starts the expansion file download again when it is still needed.
 */
public class ExpansionFileAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // The library decides whether a download is still required. If the alarm has no such
            // extra, getParcelableExtra gives null and that null is passed on.
            DownloaderClientMarshaller.startDownloadServiceIfRequired(context,
                    (PendingIntent) intent.getParcelableExtra(DownloaderService.EXTRA_PENDING_INTENT),
                    ExpansionFileDownloaderService.class);
        } catch (PackageManager.NameNotFoundException e) {
            // A NameNotFoundException only prints its trace, so no download starts from this
            // alarm.
            e.printStackTrace();
        }
    }
}
