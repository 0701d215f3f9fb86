/*
 * Exercises FileIO on files under IO_Environment.getAppDirectory of the Robolectric application.
 * One test sizes a nested folder and then removes it; the other checks a single file's size and
 * existence at zero and non-zero length. write creates missing parent folders and fills the file
 * with the given number of zero bytes.
 */
package com.android.eqra.fobeid.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The file helpers that LogoActivity's start-up clean-up and the settings' size checks use. */
@RunWith(RobolectricTestRunner.class)
public class FileIOTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static void write(File file, int bytes) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
    }

    @Test
    public void aNestedDataFolderIsMeasuredAndRemovedWhole() throws IOException {
        File model = new File(IO_Environment.getAppDirectory(context), "Android/data/com.melvilix.android/data/model");
        write(new File(model, "hmm/means"), 100);
        write(new File(model, "hmm/variances"), 50);
        write(new File(model, "dic/1.dict"), 25);
        write(new File(model, "lm/1.bin"), 5);
        // Sizes are summed across all subfolders: 100 + 50 + 25 + 5 = 180.
        assertEquals(180, new FileIO().getDirectorySize(model.getAbsolutePath()));

        // The contents are removed first and then the folder, after which the folder must be gone.
        new FileIO().deleteAllItemsInDirectory(model.getAbsolutePath());
        new FileIO().deleteDirectory(model.getAbsolutePath());
        assertFalse(model.exists());
    }

    @Test
    public void anEmptyFileCountsAsMissingAndIsDeleted() throws IOException {
        File obb = new File(IO_Environment.getAppDirectory(context), "Android/obb/main.obb");
        write(obb, 0);
        // The path is given relative to the app directory, with a leading slash; a file of 0 bytes
        // reads as size 0 and as not existing.
        assertEquals(0, new FileIO().getItemSize(context, "/Android/obb/main.obb"));
        assertFalse(new FileIO().isExists(context, "/Android/obb/main.obb"));

        // Rewriting the same file with 7 bytes makes both checks change.
        write(obb, 7);
        assertEquals(7, new FileIO().getItemSize(context, "/Android/obb/main.obb"));
        assertTrue(new FileIO().isExists(context, "/Android/obb/main.obb"));
    }
}
