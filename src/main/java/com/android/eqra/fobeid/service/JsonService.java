/*
 * Downloads page JSON and ETag data for every page reported missing and shows the progress in one
 * status-bar notification. onCreate first runs notifyInit, which builds the shared mNotifyManager
 * and mBuilder, and then starts a Downloader task; the notify methods depend on that setup. Every
 * notify call reuses the same id, so each one replaces the previous notification. The Downloader
 * gets missing page indexes from DataOffline, fetches each page's ETag and JSON through DataOnline
 * and saves them. After the loop it rechecks what is still missing to show a complete, stopped or
 * error message, and onPostExecute then ends the service with stopSelf.
 */
package com.android.eqra.fobeid.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.android.eqra.fobeid.R;
import com.android.eqra.fobeid.io.tmp.SharedPreferencesIO;
import com.android.eqra.fobeid.utility.SysConstants;
import com.android.eqra.fobeid.webservice.DataOffline;
import com.android.eqra.fobeid.webservice.DataOnline;

import java.util.ArrayList;

public class JsonService extends Service {


    private NotificationManager mNotifyManager;
    private NotificationCompat.Builder mBuilder;
    /**
     * Every notify call posts under this id, so each update overwrites the one notification
     * instead of adding a new one.
     */
    int id = 1;



    public JsonService() {

    }

    @Override
    public void onCreate() {
        Log.e("####JsonService","--onCreate  @JsonService");
        // Must run before the Downloader starts, because its onPreExecute calls
        // notifyStartProgress, which uses mBuilder and mNotifyManager.
        notifyInit(getApplicationContext());


        // From Honeycomb on, the thread-pool executor lets this task run alongside other
        // AsyncTasks instead of waiting in the serial queue.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            new Downloader(getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }else{
            new Downloader(getApplicationContext()).execute();
        }



    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("####JsonService","--onStartCommand  @JsonService");
        // Sticky: if the system kills the process it recreates the service, and onCreate then
        // starts a fresh download of whatever is still missing.
        return START_STICKY;

    }


    @Override
    public IBinder onBind(Intent intent) {
        Log.e("####JsonService","--onBind  @JsonService");

        // Returning null means clients cannot bind; the service only works when started.
        return null;
    }

    @Override
    public void onDestroy() {
        Log.e("####JsonService","--onDestroy  @JsonService");
        super.onDestroy();
    }



    public void notifyInit(Context context){
        Log.e("####JsonService","notifyInit..");
        mNotifyManager = (NotificationManager)	getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setContentTitle(context.getResources().getString(R.string.download_quran_pages))
                .setContentText(context.getResources().getString(R.string.downloading))
                .setSmallIcon(SysConstants.getAppIcon(context));
    }

    public void notifyStartProgress() {
        Log.e("####JsonService","notifyShowProgress..");


        mBuilder.setProgress(100, 0, false);
// Displays the progress bar for the first time.
        mNotifyManager.notify(id, mBuilder.build());


    }
    public void notifyUpdateProgress(Context context, int progress ) {
        Log.e("####JsonService","notifyUpdateProgress: "+progress);



        // Title and text are set again on each update because the end, stop and error methods
        // overwrite the text; with progress 75 the text reads the downloading string followed by "
        // 75%".
        mBuilder.setProgress(100, progress, false);
        mBuilder.setContentTitle(context.getResources().getString(R.string.download_quran_pages));
        mBuilder.setContentText(context.getResources().getString(R.string.downloading)+" "+progress+"%");
        mNotifyManager.notify(id, mBuilder.build());


    }

    public void notifyEndProgress(Context context ) {
        Log.e("####JsonService","notifyHideProgress..");



        mBuilder.setContentText(context.getResources().getString(R.string.download_complete));
        // A maximum of 0 removes the progress bar, leaving only the final text.
        mBuilder.setProgress(0, 0, false);
        mNotifyManager.notify(id, mBuilder.build());


    }

    public void notifyStopProgress(Context context) {
        Log.e("####JsonService","notifyHideProgress..");

        mBuilder.setContentText(context.getResources().getString(R.string.download_stopped));
        mBuilder.setProgress(0, 0, false);
        mNotifyManager.notify(id, mBuilder.build());


    }

    public void notifyErrorProgress(Context context,String error) {
        Log.e("####JsonService","notifyErrorProgress : "+error);


        mBuilder.setContentText(context.getResources().getString(R.string.downloading_error_title_value));
        mBuilder.setProgress(0, 0, false);
        mNotifyManager.notify(id, mBuilder.build());


    }

    private class Downloader extends AsyncTask<Void,Integer,Integer> {



        private final Context mContext;
        /**
         * Total page count; every progress value is a percentage of it.
         */
        int pages=SysConstants.QURAN_PAGES_SIZE;
        /**
         * Number of pages counted as present: it starts at pages minus the missing count and grows
         * by one for each stored page.
         */
        int actualIndex=0;
        /**
         * Cleared on the first failed page, which ends the loop at its next condition check.
         */
        boolean downloading=true;
        /**
         * Stays null while no page has failed; the final status uses it to pick the error message.
         */
        String error=null;





        public Downloader(Context context) {
            mContext = context;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, so the bar appears at 0 before any
            // network work.
            notifyStartProgress();



        }



        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);


        }

        @Override
        protected Integer doInBackground(Void... params) {
            ArrayList<Integer> pagesIndex = new ArrayList<Integer>();
            // Copies the saved high-resolution setting into the static SysConstants.QURAN_SIZE
            // before the missing-page list is read.
            SysConstants.QURAN_SIZE=new SharedPreferencesIO(mContext).getHighResolutionMushaf();
            pagesIndex=new DataOffline().getMissingPagesList(mContext);

            // If no missing-page list is available, the task returns at once and this method posts
            // no final status.
            if(pagesIndex==null)
                return null;

            // Worked example: with pages at 600 and 150 missing, actualIndex starts at 450 and the
            // first update shows 450*100/600 = 75; multiplying before dividing keeps integer
            // division from truncating the result to 0.
            actualIndex=pages-pagesIndex.size();
            notifyUpdateProgress(mContext,(actualIndex*100)/pages);
            // The download preference is read again before each page, so switching it off stops
            // the loop before the next page. The loop also stops once actualIndex reaches pages,
            // when the list is exhausted, or after a page fails.
            for(int i=0; ( pagesIndex!=null)
                    &&new SharedPreferencesIO(mContext).isQuranWifi3GDownloader()
                    &&(actualIndex<pages)
                    && (i<pagesIndex.size())
                    && downloading
                    ;i++){

                synchronized (this) {
                    String etag = null;
                    String json = null;

                    int indexPage = pagesIndex.get(i);
                    if(downloading)
                        etag = new DataOnline().getEtagPageJSON( indexPage);

                    if(downloading)
                        json= new DataOnline().getPageJSON(indexPage);

                    // A page counts only when both its ETag and its JSON came back; it is then
                    // stored and the bar advances by one page.
                    if(!downloading || (etag!=null) && (json!=null)){
                        actualIndex++;
                        notifyUpdateProgress(mContext,(actualIndex*100)/pages);
                        //Store File JSON
                        if (json != null)
                            new DataOffline().setPageJSON(mContext, json, indexPage);

                        //Store File ETAG
                        if (etag != null)
                            new DataOffline().setETAGJSON(mContext, etag, indexPage);
                    }
                    else{
                        // Ending the loop on the first failure leaves the later pages missing, so
                        // the next missing-page lookup still lists them.
                        downloading=false;
                        error=mContext.getResources().getString( R.string.interent_error_body_value);
                        notifyErrorProgress(mContext,error);
                    }

                }
            }
            // Status is chosen from what is still missing after the loop: pages left with no error
            // means the loop was stopped, for example by the preference, and none left means the
            // download is complete.
            ArrayList<Integer> pagesIndexAfter = new DataOffline().getMissingPagesList(mContext);

            if(error==null  && (pagesIndexAfter!=null) && (pagesIndexAfter.size()>0))
                notifyStopProgress(mContext);
            else if(error==null && (pagesIndexAfter!=null) &&  (pagesIndexAfter.size()==0))
                notifyEndProgress(mContext);
            else if(error!=null)
                notifyErrorProgress(mContext,error);

            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // The same status check runs again on the main thread once the background work
            // returns, and then the service stops itself; this also happens after the early return
            // for an unavailable list.
            ArrayList<Integer> pagesIndexAfter = new DataOffline().getMissingPagesList(mContext);

            if(error==null  && (pagesIndexAfter!=null) && (pagesIndexAfter.size()>0))
                notifyStopProgress(mContext);
            else if(error==null && (pagesIndexAfter!=null) &&  (pagesIndexAfter.size()==0))
                notifyEndProgress(mContext);
            else if(error!=null)
                notifyErrorProgress(mContext,error);




            stopSelf();
        }


    }
}
