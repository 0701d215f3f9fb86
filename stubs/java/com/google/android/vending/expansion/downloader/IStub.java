package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

/**
 * Stand-in for the Play expansion-file downloader: the client's end of the connection to the download service.
 */
public interface IStub {
    Messenger getMessenger();

    void connect(Context c);
}
