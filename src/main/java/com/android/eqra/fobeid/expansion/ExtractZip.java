/*
 * Unpacks a zip archive into a directory on a background thread and reports to one
 * ExtractZipListener. Both entry points post a Runnable to the main looper, which then starts a
 * worker thread, so extraction begins only after the main thread handles that message, and every
 * listener callback runs on the worker thread. extractRaw streams entries from an InputStream,
 * while extractFile opens a ZipFile and walks its entry enumeration. Each entry path is checked
 * with isInside before anything is written, and a successful run ends with onStopExtractZip
 * followed by onDoneExtractZip.
 */
package com.android.eqra.fobeid.expansion;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class ExtractZip {
    private ExtractZipListener listener;
    public interface ExtractZipListener {
        void onStartExtractZip();
        void onStopExtractZip();
        void onExtractZipProgress(String target, int zipSize);
        void onDoneExtractZip();
        void onErrorExtractZip(String error);
    }

    public ExtractZip(ExtractZipListener listener){
        LoaderExtractData(listener);
    }

    /**
     * A null stream is reported through onErrorExtractZip without onStartExtractZip being called.
     */
    public void extractRaw(final InputStream inputStream, final String extractAppPath) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Thread t = new Thread(){
                    @Override
                    public void run() {
                        try {
                            if (inputStream != null) {
                                ZipInputStream zin = new ZipInputStream(inputStream);

                                listener.onStartExtractZip();

                                ZipEntry ze = null;
                                int count = 0;
                                while ((ze = zin.getNextEntry()) != null) {
                                    // Names are joined to the base with a slash, so entry
                                    // "a/b.mp3" under "/sdcard/app" targets "/sdcard/app/a/b.mp3".
                                    String target = extractAppPath.concat("/") + ze.getName();
                                    // A rejected entry aborts the whole extraction through the
                                    // IOException handler, and entries already written stay on
                                    // disk.
                                    if (!isInside(new File(extractAppPath), new File(target))) {
                                        throw new IOException("Invalid zip entry: " + ze.getName());
                                    }
                                    // Progress is sent before the entry is written, counts
                                    // directories as well as files, and carries the full target
                                    // path.
                                    listener.onExtractZipProgress(target, ++count);
                                    // Directory entries are created as folders
                                    if (ze.isDirectory()) {
                                        new File(target).mkdirs();
                                    } else {
                                        new File(target).getParentFile().mkdirs();
                                        FileOutputStream fout = new FileOutputStream(new File(target));
                                        final int dataSize = 1024;
                                        byte[] buffer = new byte[dataSize];
                                        int len;
                                        // ZipInputStream.read returns -1 at the end of the current
                                        // entry, not of the archive, so this loop copies exactly
                                        // one entry.
                                        while ((len = zin.read(buffer)) >= 0) {
                                            fout.write(buffer, 0, len);
                                        }
                                        fout.close();
                                    }
                                }

                                listener.onStopExtractZip();
                                listener.onDoneExtractZip();
                            } else {
                                listener.onErrorExtractZip("Zip File not Found");
                            }
                        } catch (IOException e) {
                            Log.e("IOException", "" + e.toString());
                            listener.onErrorExtractZip(e.toString());
                        }
                    }
                };
                t.start();
            }
        });
    }

    public void extractFile(final File zipPath, final File extractPath) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Thread t = new Thread(){
                    @Override
                    public void run() {
                        // Gives the worker thread a looper so that a Handler created on it from a
                        // callback does not throw; loop() is not called here, so messages queued
                        // to it are not processed.
                        Looper.prepare();

                        try {
                            ZipFile zipFile = new ZipFile(zipPath);
                            Enumeration<? extends ZipEntry> entries = zipFile.entries();

                            listener.onStartExtractZip();

                            int count = 0;
                            do{
                                ZipEntry entry = entries.nextElement();
                                String entryName = entry.getName();
                                File entryPath = new File(extractPath+"/"+entryName);
                                if (!isInside(extractPath, entryPath)) {
                                    throw new IOException("Invalid zip entry: " + entryName);
                                }

                                // A trailing slash marks a directory entry, the same test
                                // ZipEntry.isDirectory applies.
                                if(entryName.endsWith("/")) {
                                    entryPath.mkdirs();
                                }
                                else {
                                    File parent = entryPath.getParentFile();

                                    if(parent != null) {
                                        parent.mkdirs();
                                    }

                                    InputStream iStream = zipFile.getInputStream(entry);
                                    FileOutputStream fStream = new FileOutputStream(entryPath);
                                    final int dataSize = 1024;
                                    byte[] buff = new byte[dataSize];
                                    int numRead;
                                    while ((numRead = iStream.read(buff)) >= 0) {
                                        fStream.write(buff, 0, numRead);
                                    }
                                    iStream.close();
                                    fStream.close();

                                    // Unlike extractRaw, only file entries are counted and the
                                    // reported path is the containing folder, so two files in
                                    // "/x/a" report "/x/a" with counts 1 and 2.
                                    listener.onExtractZipProgress(parent.getAbsolutePath(), ++count);
                                }
                            }while(entries.hasMoreElements());

                            zipFile.close();

                            listener.onStopExtractZip();
                            listener.onDoneExtractZip();
                        }
                        catch (NullPointerException e){
                            listener.onErrorExtractZip("1 : "+e.getMessage());
                        }
                        catch (IOException e){
                            listener.onErrorExtractZip("2 : "+e.getMessage());
                        }
                        catch (OutOfMemoryError e){
                            listener.onErrorExtractZip("3 :"+e.getMessage());
                        }
                    }
                };
                t.start();
            }
        });
    }

    /**
     * Both paths are canonicalised, resolving "..", before the prefix test; the appended separator
     * keeps "/data/appx/f" from matching base "/data/app", and entry "../f" under "/data/app"
     * resolves to "/data/f" and is rejected.
     */
    private static boolean isInside(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
    }

    /**
     * Can also swap the listener seen by callbacks of an extraction already running.
     */
    public void LoaderExtractData(ExtractZipListener list){
        listener = list;
    }

}
