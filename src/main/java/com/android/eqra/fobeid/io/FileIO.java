/*
 * File helpers for the app's data. Most methods take a path relative to
 * IO_Environment.getAppDirectory, joined by plain string concatenation, so relative paths must
 * start with "/"; deleteAllItemsInDirectory, deleteDirectory and getDirectorySize take absolute
 * paths instead. Failures are caught and turned into false, 0 or null rather than thrown. Text is
 * written and read as UTF-8, optionally wrapped in Base64, and recordings are saved as raw bytes
 * before WavHeader converts them.
 */
package com.android.eqra.fobeid.io;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.android.eqra.fobeid.recognition.audio.WavHeader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOError;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class FileIO {

    /**
     * Check is file or directory is exists (path relative to app directory)
     *
     * @param fullPath
     * @return
     */
    public boolean isExists(Context context, String fullPath) {
        // Any exception or error while resolving or checking the path yields false.
        boolean res = false;
        try {
            fullPath = (IO_Environment.getAppDirectory(context).concat(fullPath));
            res = new File(fullPath).exists();
        } catch (Exception ignored) {
        } catch (OutOfMemoryError e) {
        } catch (IOError ignored) {
        }
        return res;
    }


    /**
     * Create a new directory if not exist
     *
     * @param folderPath
     * @return
     */
    public boolean mkdirs(Context context, String folderPath) {
        folderPath = (IO_Environment.getAppDirectory(context).concat(folderPath));
        // Returns true only when this call created the folder; false means it already existed or
        // creation failed, so the result cannot be used to test for existence.
        if (!new File(folderPath).exists()) {
            return new File(folderPath)
                    .mkdirs();
        }
        return false;
    }

    /**
     * Delete all children items by full path
     *
     * @param folderPath
     * @return
     */
    public boolean deleteAllItemsInDirectory(String folderPath) {
        File dir = new File(folderPath);
        if (!dir.exists()) {
            return false;
        }
        // Empties the folder but keeps it: subfolders go through deleteDirectory and files are
        // deleted one by one. Returns true whenever the path exists, even if a delete failed, and
        // deletes nothing when the path is a plain file.
        if (dir.isDirectory()) {
            try {
                if (dir.listFiles() != null && dir.listFiles().length > 0) {
                    for (File di : dir.listFiles()) {
                        if (di.isDirectory()) {
                            Log.e("@FileIO", "isDirectory reload");
                            deleteDirectory(di.getAbsolutePath());
                        } else if (di.isFile()) {
                            Log.e("@FileIO", "isFile Deleted: " + di.getAbsolutePath());
                            di.delete();
                        }
                    }
                }
            } catch (NullPointerException ignored) {
            } catch (OutOfMemoryError ignored) {
            }
        }

        return true;
    }

    /**
     * Delete all folder-items by relative path
     *
     * @param relativePath
     * @param extension
     * @return
     */
    public boolean deleteItems(Context context, String relativePath, String extension) {
        String folderPath = (IO_Environment.getAppDirectory(context).concat(relativePath));
        File dir = new File(folderPath);
        // Non-recursive and case-insensitive on the end of the whole path, e.g. extension ".wav"
        // removes a.WAV but nothing in subfolders. Returns true even when the folder is missing.
        if (dir.isDirectory()) {
            try {
                if (dir.listFiles() != null && dir.listFiles().length > 0) {
                    for (File file : dir.listFiles()) {

                        if (file != null) {
                            if (file.getAbsolutePath().toString().toLowerCase().endsWith(extension.toLowerCase())) {
                                file.delete();
                            }
                        }
                    }
                }
            } catch (NullPointerException ignored) {
            } catch (OutOfMemoryError ignored) {
            }
        }

        return true;
    }

    /**
     * Delete a directory (folder and all items) item by full path
     *
     * @param folderPath
     * @return
     */
    public boolean deleteDirectory(String folderPath) {
        File dir = new File(folderPath);
        if (!dir.exists()) {
            return false;
        }
        if (dir.isDirectory()) {
            try {
                if (dir.listFiles() != null && dir.listFiles().length > 0) {
                    // Depth-first: children are removed before dir.delete() below, which fails on
                    // a non-empty folder; on a plain file it simply deletes the file.
                    for (File file : dir.listFiles()) {
                        deleteDirectory(file.getAbsolutePath());
                    }
                }
            } catch (NullPointerException ignored) {
            } catch (OutOfMemoryError ignored) {
            }
        }
        return dir.delete();
    }

    /**
     * Delete a item (folder/file) by path relative to app directory
     *
     * @param folderPath
     * @return
     */
    public boolean deleteItem(Context context, String folderPath) {
        folderPath = (IO_Environment.getAppDirectory(context).concat(folderPath));
        File dir = new File(folderPath);
        if (!dir.exists()) {
            return false;
        }

        // File.delete removes only a file or an empty folder, so a non-empty folder gives false.
        return dir.delete();
    }

    /**
     * Write data in a file by path relative to app directory (data could be encoded by base64)
     *
     * @param folderPath
     * @return
     */
    public boolean write(Context context, String content, String folderPath, boolean toBase64) {
        boolean res;

        FileIO fm = new FileIO();
        // Only the base data folder is created; any deeper parent of folderPath must already
        // exist, or FileOutputStream throws and the result is false.
        fm.mkdirs(context, "/Android/data/com.melvilix.android/data");
        try {
            // Opening the stream without append truncates an existing file.
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(new File(IO_Environment.getAppDirectory(context).concat(folderPath))), "utf-8"));

            // Null content throws here and gives false; leading and trailing whitespace is never
            // stored.
            content = content.trim();
            res = true;
            if (toBase64) {
                // getBytes uses the platform default charset, and Base64.DEFAULT wraps the output
                // into lines, which read joins back together.
                writer.write(Base64.encodeToString(content.getBytes(), Base64.DEFAULT));
            } else {
                writer.write(content);
            }
            writer.close();
        } catch (NullPointerException ignored) {
            res = false;
        } catch (IOException ignored) {
            res = false;
        } catch (OutOfMemoryError ignored) {
            res = false;
        }
        return res;
    }

    /**
     * Write data in a file by path relative to app directory
     *
     * @param content
     * @param folderPath
     * @return
     */
    public boolean write(Context context, byte[] content, String folderPath) {
        boolean res;
        FileIO fm = new FileIO();
        fm.mkdirs(context, "/Android/data/com.melvilix.android/data");
        try {
            FileOutputStream outputStream = new FileOutputStream(new File(IO_Environment.getAppDirectory(context).concat(folderPath)));
            res = true;

            // A null array throws NullPointerException, which is caught and gives false.
            outputStream.write(content);

            outputStream.flush();
            outputStream.close();
        } catch (NullPointerException ignored) {
            res = false;
        } catch (IOException ignored) {
            res = false;
        } catch (OutOfMemoryError ignored) {
            res = false;
        }
        return res;
    }

    /**
     * Read data in a file by path relative to app directory (data could be decoded by base64)
     *
     * @param folderPath
     * @return
     */
    public String read(Context context, String folderPath, boolean fromBase64) {
        String buffer = null;
        try {
            // A missing file throws here and the method returns null.
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(new File(IO_Environment.getAppDirectory(context).concat(folderPath))), "utf-8"));

            String mLine;
            buffer = "";
            // readLine drops line breaks, so "ab\ncd" reads back as "abcd"; this is what lets
            // wrapped Base64 decode.
            while ((mLine = reader.readLine()) != null) {
                buffer = (buffer + mLine);
            }
            buffer = buffer.trim();
            if (fromBase64) {
                // Decoding with the default charset mirrors getBytes in write.
                buffer = (new String(Base64.decode(buffer, Base64.DEFAULT)));
            }
            reader.close();

        } catch (NullPointerException ignored) {
            return null;
        } catch (IOException ignored) {
            return null;
        } catch (OutOfMemoryError ignored) {
            return null;
        }

        return buffer;
    }


    /**
     * Get path size
     *
     * @param folderPath
     * @return
     */
    public long getDirectorySize(String folderPath) {
        File dir = new File(folderPath);
        long length = 0;
        if (!dir.exists()) {
            return 0;
        }
        if (dir.isDirectory()) {
            try {
                // Recurses into subfolders and sums file lengths; a missing path or unreadable
                // folder adds 0.
                if (dir.listFiles() != null && dir.listFiles().length > 0) {
                    for (File file : dir.listFiles()) {
                        length += (getDirectorySize(file.getAbsolutePath()));
                    }
                }
            } catch (NullPointerException ignored) {
            } catch (OutOfMemoryError ignored) {
            }
        } else {
            length = (dir.length());
        }

        return length;
    }

    /**
     * Return file size (empty files are deleted)
     *
     * @param folderPath
     * @return
     */
    public long getItemSize(Context context, String folderPath) {
        folderPath = (IO_Environment.getAppDirectory(context).concat(folderPath));
        File dir = new File(folderPath);
        if (!dir.exists()) {
            return 0;
        }
        long length = dir.length();
        // Deleting a zero-length file here lets callers treat 0 as missing and write the file
        // again.
        if (length == 0) {
            //Cleaner
            dir.delete();
        }

        return length;
    }

    /**
     * Copies a stream into a file at a path relative to the app directory in 1444-byte chunks and
     * closes both streams after a full copy; the parent folder must exist, and any exception is
     * logged and gives false.
     */
    public boolean copyFile(Context context, InputStream from, String saveTo) {
        boolean res;

        Log.e("@copyFile", "to: " + saveTo);

        saveTo = (IO_Environment.getAppDirectory(context).concat(saveTo));

        try {
            FileOutputStream outputStream = new FileOutputStream(saveTo);
            int size = 1444;
            byte[] buffer = new byte[size];
            int read;
            while ((read = from.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
            res = true;
            from.close();
            outputStream.close();

        } catch (Exception ex) {
            Log.e("@", ex.toString());
            res = false;
        }
        return res;
    }

    /**
     * Writes the recording to fileName + ".raw" in the audio/me folder, then has WavHeader build
     * fileName + ".wav" from it; fileName should carry no extension, and failures are only
     * printed.
     */
    public void saveAudioToWav(Context context, ByteArrayOutputStream recording, String fileName) {
        mkdirs(context, "/Android/data/com.melvilix.android/data/audio/me");
        fileName = (IO_Environment.getAppDirectory(context).concat("/Android/data/com.melvilix.android/data/audio/me").concat("/" + fileName));
        Log.e("@saveAudio", "" + fileName);
        try {
            FileOutputStream audio = new FileOutputStream(fileName + ".raw");
            recording.writeTo(audio);
            audio.close();

            //to wav
            new WavHeader().convertRawToWav(fileName + ".raw", fileName + ".wav");

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same steps as saveAudioToWav, but WavHeader produces fileName + ".flac".
     */
    public void saveAudioToFlac(Context context, ByteArrayOutputStream recording, String fileName) {
        mkdirs(context, "/Android/data/com.melvilix.android/data/audio/me");
        fileName = (IO_Environment.getAppDirectory(context).concat("/Android/data/com.melvilix.android/data/audio/me").concat("/" + fileName));
        Log.e("@saveAudio", "" + fileName);
        try {
            FileOutputStream audio = new FileOutputStream(fileName + ".raw");
            recording.writeTo(audio);
            audio.close();

            //to Flac
            new WavHeader().convertRawToFlac(fileName + ".raw", fileName + ".flac");

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
