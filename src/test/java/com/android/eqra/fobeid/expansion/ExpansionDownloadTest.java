/*
 * Checks DownloaderClientMarshaller.startDownloadServiceIfRequired with
 * ExpansionFileDownloaderService under Robolectric. One test puts a file with the expected
 * expansion name in place and expects no download and no service started. The other leaves the
 * file absent, takes the started intent, builds and binds that service, connects a client stub and
 * collects the download states it reports.
 */
package com.android.eqra.fobeid.expansion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.Messenger;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The expansion file LogoActivity asks for: found where the app keeps it, or a download that the licence refuses. */
@RunWith(RobolectricTestRunner.class)
public class ExpansionDownloadTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aPresentExpansionFileNeedsNoDownload() throws Exception {
        // The name comes from Helpers for the main expansion file of version 1015; the test
        // expects the check to find it at this path, and one byte is written so the file is not
        // empty.
        File obb = new File(app.getFilesDir(), "Android/obb/" + app.getPackageName() + "/" + Helpers.getExpansionAPKFileName(app, true, 1015));
        obb.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(obb)) {
            out.write(1);
        }
        assertEquals(DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED,
                DownloaderClientMarshaller.startDownloadServiceIfRequired(app, null, ExpansionFileDownloaderService.class));
        // No download was needed, so no service intent may have been started.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void aMissingExpansionFileEndsUnlicensed() throws Exception {
        assertEquals(DownloaderClientMarshaller.DOWNLOAD_REQUIRED,
                DownloaderClientMarshaller.startDownloadServiceIfRequired(app, null, ExpansionFileDownloaderService.class));
        // The intent the marshaller started, reused below to build, bind and start the same
        // service.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ExpansionFileDownloaderService.class.getName(), started.getComponent().getClassName());

        ExpansionFileDownloaderService service = Robolectric.buildService(ExpansionFileDownloaderService.class, started).create().get();
        // Registering the service's binder lets stub.connect below bind to this very instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ExpansionFileDownloaderService.class), service.onBind(started));
        // Start id 1 sets the service's work going before any client connects.
        service.onStartCommand(started, 0, 1);

        final List<Integer> states = new ArrayList<>();
        // A one-slot array lets the anonymous client reach the stub that the same statement is
        // still creating.
        final IStub[] stub = new IStub[1];
        stub[0] = DownloaderClientMarshaller.CreateStub(new IDownloaderClient() {
            public void onServiceConnected(Messenger m) {
                // The client hands its own messenger to the service, so state changes are sent
                // back to onDownloadStateChanged.
                DownloaderServiceMarshaller.CreateProxy(m).onClientUpdated(stub[0].getMessenger());
            }
            public void onDownloadStateChanged(int newState) { states.add(newState); }
            public void onDownloadProgress(DownloadProgressInfo progress) { }
        }, ExpansionFileDownloaderService.class);
        stub[0].connect(app);
        // Running the queued main-looper messages delivers the connection and the service's
        // updates before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one state must arrive, and it must be STATE_FAILED_UNLICENSED.
        assertEquals(List.of(IDownloaderClient.STATE_FAILED_UNLICENSED), states);
        assertEquals("Download failed: this copy is not licensed",
                app.getString(Helpers.getDownloaderStringResourceIDFromState(states.get(0))));
    }
}
