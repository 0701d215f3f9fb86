/*
 * Makes sure the speech model files for one page exist under the app directory, downloading any
 * that are missing and reporting through a listener. startLoadingOnline signals start on the
 * calling thread, then starts a worker thread that creates the model folders and fetches the
 * page's dictionary and language-model files, then the four shared hmm files. It stops with an
 * error callback at the first failure. After success it prefetches the neighbouring pages on
 * separate threads without reporting.
 */
package com.android.eqra.fobeid.io;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.android.eqra.fobeid.utility.SysConstants;
import com.android.eqra.fobeid.webservice.DataOnline;

public class DownloadHMM {

    /**
     * Receives every callback; it is set through the constructor or LoaderListener and is called
     * with no null check, so it must be set before loading.
     */
    private DownloadHMMListener listener;


    public DownloadHMM(DownloadHMMListener listener) {
        this.LoaderListener(listener);
    }

    /**
     * Load page data from web service
     *
     * @param pageIndex
     */
    public void startLoadingOnline(Activity activity, int pageIndex) {
        // Runs on the caller's thread before any work; onErrorLoadingHMM and onLoadedHMM come
        // later from the worker thread, so a listener that updates views must switch to the UI
        // thread itself.
        listener.onStartLoadingHMM();

        // The Runnable only starts a plain Thread, so the file and network work below never runs
        // on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                new Thread() {
                    @Override
                    public void run() {

                        // mkdirs returns false when the folder already exists, so its result is
                        // ignored; these folders must exist before write, which only creates the
                        // base data folder.
                        new FileIO().mkdirs(activity, "/Android/data/com.melvilix.android/data/model/hmm");
                        new FileIO().mkdirs(activity, "/Android/data/com.melvilix.android/data/model/dic");
                        new FileIO().mkdirs(activity, "/Android/data/com.melvilix.android/data/model/lm");

                        /**
                         * @Download: DIC & BIN
                         */
                        String filePathDIC = "/Android/data/com.melvilix.android/data/model/dic".concat("/" + pageIndex + ".dict");
                        // Files are keyed by page number, e.g. page 12 gives dic/12.dict and
                        // lm/12.bin under the app directory.
                        String filePathBIN = "/Android/data/com.melvilix.android/data/model/lm".concat("/" + pageIndex + ".bin");

                        //if file exists --> skip download
                        boolean downloadedDIC = new FileIO().getItemSize(activity, filePathDIC) > 0;
                        // getItemSize deletes a zero-length file and returns 0, so an empty
                        // leftover counts as missing and is fetched again.
                        boolean downloadedBIN = new FileIO().getItemSize(activity, filePathBIN) > 0;
                        String dic = null;
                        byte[] bin = null;

                        if (!downloadedDIC) {
                            dic = (new DataOnline().getDic(pageIndex));
                            // write returns false for a null dic (its trim throws and is caught)
                            // or any IO failure, which becomes the error callback below.
                            downloadedDIC = new FileIO().write(activity, dic, filePathDIC, false);
                        }
                        if (!downloadedBIN) {
                            bin = (new DataOnline().getBIN(pageIndex));
                            // The byte-array write likewise returns false when bin is null or the
                            // stream fails.
                            downloadedBIN = new FileIO().write(activity, bin, filePathBIN);
                        }
                        // downloadedDIC is true when the file was already on disk or was written,
                        // so this fails only when the file was missing and writing it did not succeed.
                        if (!downloadedDIC) {
                            listener.onErrorLoadingHMM();
                            return;
                        }
                        if (!downloadedBIN) {
                            listener.onErrorLoadingHMM();
                            return;
                        }

                        /**
                         * @Download: HMM
                         */
                        if (new FileIO().isExists(activity, "/Android/data/com.melvilix.android/data/model/hmm/means") == false) {
                            byte[] means = (new DataOnline().getMeans());
                            // A null response is reported as an error before any write;
                            // downloadedDIC is reused to hold each write result.
                            if (means != null) {
                                downloadedDIC = new FileIO().write(activity, means, "/Android/data/com.melvilix.android/data/model/hmm/means");

                            } else {
                                listener.onErrorLoadingHMM();
                                return;
                            }
                            if (downloadedDIC == false) {
                                listener.onErrorLoadingHMM();
                                return;
                            }

                        }
                        if (new FileIO().isExists(activity, "/Android/data/com.melvilix.android/data/model/hmm/noisedict") == false) {
                            String noisedict = (new DataOnline().getNoiseDict());
                            if (noisedict != null) {
                                downloadedDIC = (new FileIO().write(activity, noisedict, "/Android/data/com.melvilix.android/data/model/hmm/noisedict", false));
                            } else {
                                listener.onErrorLoadingHMM();
                                return;
                            }
                            if (downloadedDIC == false) {
                                listener.onErrorLoadingHMM();
                                return;
                            }

                        }
                        if (new FileIO().isExists(activity, "/Android/data/com.melvilix.android/data/model/hmm/transition_matrices") == false) {
                            byte[] transition_matrices = (new DataOnline().getTransitionMatrices());
                            if (transition_matrices != null) {
                                downloadedDIC = (new FileIO().write(activity, transition_matrices, "/Android/data/com.melvilix.android/data/model/hmm/transition_matrices"));
                            } else {
                                listener.onErrorLoadingHMM();
                                return;
                            }
                            if (downloadedDIC == false) {
                                listener.onErrorLoadingHMM();
                                return;
                            }

                        }
                        if (new FileIO().isExists(activity, "/Android/data/com.melvilix.android/data/model/hmm/variances") == false) {
                            byte[] variances = (new DataOnline().getVariances());
                            if (variances != null) {
                                downloadedDIC = (new FileIO().write(activity, variances, "//Android/data/com.melvilix.android/data/model/hmm/variances"));
                            } else {
                                listener.onErrorLoadingHMM();
                                return;
                            }
                            if (downloadedDIC == false) {
                                listener.onErrorLoadingHMM();
                                return;
                            }

                        }
                        // Reached only when the page files and all four hmm files are present; the
                        // prefetches below do not delay this callback.
                        listener.onLoadedHMM();

                        /**
                         * @Download: next page
                         */
                        downloadPageInBackground(activity, pageIndex + 1);

                        /**
                         * @Download: previous page
                         */
                        downloadPageInBackground(activity, pageIndex - 1);

                    }
                }.start();
            }
        });
    }

    /**
     * Replaces the listener; a load already running uses the new one for its remaining callbacks.
     */
    public void LoaderListener(DownloadHMMListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks for one load: start, then onErrorLoadingHMM or onLoadedHMM.
     */
    public interface DownloadHMMListener {
        void onErrorLoadingHMM();

        void onStartLoadingHMM();

        void onLoadedHMM();
    }


    /**
     * Fetches one page's dictionary and language-model files on its own thread, with no callbacks
     * and write results ignored. Pages outside 1..QURAN_PAGES_SIZE are skipped, e.g. loading page
     * 1 prefetches page 2 while page 0 returns at once. synchronized only covers starting the
     * thread. Presence is checked with isExists, so a zero-length file counts as present here.
     */
    private synchronized void downloadPageInBackground(final Context context, int pageIndex) {
        new Thread() {
            @Override
            public void run() {
                // The looper is quit before Looper.loop() at the end, so the loop returns and the
                // prefetch thread ends; the early return for a bad index skips it.
                Looper.prepare();
                if (pageIndex > SysConstants.QURAN_PAGES_SIZE || pageIndex < 1) {
                    return;
                }

                /**
                 * @Download: DIC & BIN
                 */
                String filePathDIC = "/Android/data/com.melvilix.android/data/model/dic".concat("/" + pageIndex + ".dict");
                String filePathBIN = "/Android/data/com.melvilix.android/data/model/lm".concat("/" + pageIndex + ".bin");

                //if file exists --> skip download
                String dic = null;
                byte[] bin = null;

                boolean downloadedDIC = new FileIO().isExists(context, filePathDIC);
                boolean downloadedBIN = new FileIO().isExists(context, filePathBIN);

                if (!downloadedDIC) {
                    dic = (new DataOnline().getDic(pageIndex));
                }
                if (!downloadedBIN) {
                    bin = (new DataOnline().getBIN(pageIndex));
                }

                // Only non-null responses are written, so a failed fetch leaves no file and the
                // page is tried again on a later load.
                if (dic != null) {
                    new FileIO().write(context, dic, filePathDIC, false);
                }
                if (bin != null) {
                    new FileIO().write(context, bin, filePathBIN);
                }
                Looper.myLooper().quit();
                Looper.loop();
            }
        }.start();

    }
}
