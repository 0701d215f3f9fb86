/*
 * Runs only a licence check and reports each state to registered clients. It never fetches a file,
 * so an allowed licence stops at STATE_CONNECTING, whereas the Play downloader goes on to download
 * and report progress.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.licensing.LicenseChecker;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Play expansion-file download service: before any download it asks the licence server, and
 * tells its clients each state it reaches. A refused licence ends in STATE_FAILED_UNLICENSED.
 */
public abstract class DownloaderService extends Service {
    public static final String EXTRA_PENDING_INTENT = "EPI";
    // A download paused by request: the app knows this state by its number.
    private static final int STATE_PAUSED_BY_REQUEST = 7;

    private final List<Messenger> clients = new ArrayList<>();
    private int state;

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE:
                    clients.add(msg.replyTo);
                    if (state != 0) {
                        tell(msg.replyTo);
                    }
                    break;
                case DownloaderServiceMarshaller.MSG_REQUEST_PAUSE_DOWNLOAD:
                    // Only a running download pauses; a refused one stays refused.
                    if (state == IDownloaderClient.STATE_CONNECTING || state == IDownloaderClient.STATE_DOWNLOADING) {
                        setState(STATE_PAUSED_BY_REQUEST);
                    }
                    break;
                case DownloaderServiceMarshaller.MSG_REQUEST_CONTINUE_DOWNLOAD:
                    checkLicence();
                    break;
            }
        }
    });

    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    public abstract String getAlarmReceiverClassName();

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        checkLicence();
        return START_NOT_STICKY;
    }

    private void checkLicence() {
        setState(IDownloaderClient.STATE_FETCHING_URL);
        new LicenseChecker(this, getPublicKey(), getSALT()).checkAccess(new LicenseChecker.Callback() {
            @Override
            public void allow() {
                setState(IDownloaderClient.STATE_CONNECTING);
            }

            @Override
            public void dontAllow() {
                setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
            }
        });
    }

    private void setState(int newState) {
        state = newState;
        for (Messenger client : clients) {
            tell(client);
        }
    }

    private void tell(Messenger client) {
        try {
            // The state travels in arg1, whereas the Play service puts it in the message's Bundle.
            client.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, state, 0));
        } catch (RemoteException e) {
            clients.remove(client);
        }
    }
}
