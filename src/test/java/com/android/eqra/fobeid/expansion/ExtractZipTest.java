/*
 * Runs ExtractZip.extractFile on a zip built in a temporary folder and records every listener
 * callback as a string in events. extract drains the main looper, then waits up to ten seconds on
 * a latch that both onDoneExtractZip and onErrorExtractZip release. The tests then compare the
 * event sequence and the files written.
 */
package com.android.eqra.fobeid.expansion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The expansion file unpacked into the app's data folder, as LogoActivity starts it. */
@RunWith(RobolectricTestRunner.class)
public class ExtractZipTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private final List<String> events = new ArrayList<>();
    /**
     * One count, released by done or error, so extract returns on either outcome.
     */
    private final CountDownLatch ended = new CountDownLatch(1);

    private final ExtractZip.ExtractZipListener listener = new ExtractZip.ExtractZipListener() {
        public void onStartExtractZip() { events.add("start"); }
        public void onStopExtractZip() { events.add("stop"); }
        // Only the second argument is recorded, giving "progress 1", "progress 2" for the two
        // files below.
        public void onExtractZipProgress(String target, int zipSize) { events.add("progress " + zipSize); }
        public void onDoneExtractZip() { events.add("done"); ended.countDown(); }
        public void onErrorExtractZip(String error) { events.add("error"); ended.countDown(); }
    };

    private void extract(File zip, File into) throws InterruptedException {
        new ExtractZip(listener).extractFile(zip, into);
        // Runs whatever is queued on the main looper before waiting.
        shadowOf(Looper.getMainLooper()).idle();
        // Fails the test if neither done nor error arrives within ten seconds.
        assertTrue(ended.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void unpacksFoldersAndFilesAndReportsEachFile() throws Exception {
        File zip = folder.newFile("main.obb");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // A directory entry carries no data and adds no progress event.
            out.putNextEntry(new ZipEntry("json750/"));
            out.putNextEntry(new ZipEntry("json750/1.json"));
            out.write("{\"tokens\":[]}".getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("audio/tokens/001001001.mp3"));
            // 3000 zero bytes, checked only by length after unpacking.
            out.write(new byte[3000]);
        }
        File data = folder.newFolder("data");
        extract(zip, data);

        // Two file entries give two progress events between start and stop, then done; the
        // directory entry is not counted.
        assertEquals(List.of("start", "progress 1", "progress 2", "stop", "done"), events);
        assertEquals("{\"tokens\":[]}", new String(Files.readAllBytes(new File(data, "json750/1.json").toPath()), StandardCharsets.UTF_8));
        assertEquals(3000, new File(data, "audio/tokens/001001001.mp3").length());
    }

    @Test
    public void aMissingFileIsReportedAsAnError() throws Exception {
        // The zip does not exist, so only an error is expected, with no start or stop.
        extract(new File(folder.getRoot(), "absent.obb"), folder.newFolder("data"));
        assertEquals(List.of("error"), events);
    }
}
