package com.melvilix.android.tasmee.ui.activity.mode.tmp.DeepSocketLocalDiff;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.hardware.SensorEventListener;
import android.os.AsyncTask;
import android.util.Log;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import com.android.eqra.fobeid.io.bean.TokenBean;
import com.android.eqra.fobeid.io.tmp.TempDataBase;
import com.android.eqra.fobeid.recognition.audio.MP3Player;
import com.android.eqra.fobeid.ui.alert.PostAskAlert;
import com.android.eqra.fobeid.ui.alert.RegisterAskAlert;
import com.android.eqra.fobeid.ui.alert.ShareAskAlert;
import com.android.eqra.fobeid.ui.alert.UpgradeAskAlert;
import com.android.eqra.fobeid.ui.fragment.IndexFragment;
import com.android.eqra.fobeid.ui.image.io.LoadingBackground;
import com.android.eqra.fobeid.ui.image.io.LoadingQuranText;
import com.android.eqra.fobeid.ui.image.io.LoadingTokens;
import com.android.eqra.fobeid.ui.touch.TouchScreenFilter;
import com.android.eqra.fobeid.ui.touch.TouchTokenFilter;
import com.melvilix.android.tasmee.R;
import java.util.ArrayList;

public class TasmeeDeepV9CloudActivity extends AppCompatActivity  implements IndexFragment.OnStopTrackingNavigatePage, TouchScreenFilter.TouchScreenFilterListener,
        TouchTokenFilter.OnStopTrackingVersesTouch, MP3Player.MP3PlayerListener, SensorEventListener, RegisterAskAlert.RegisterAskAlertListener,
        UpgradeAskAlert.UpgradeAskAlertListener, ShareAskAlert.ShareAskAlertListener, PostAskAlert.PostAskAlertListener {

    private static Context context;
    private TasmeeDeepV9CloudActivity activity;
    private int cPageIndex;
    private boolean isLoadingPage;

    /**
     * Loads one page's background and tokens off the UI thread, then shows that page, or the first
     * page if no tokens were loaded.
     */
    private class QuranPageThread extends AsyncTask<String, Void, String> {
        private final Context mContext;
        private ProgressDialog pDialog;

        public QuranPageThread(Context context) {
            this.mContext = context ;
        }

        @Override
        public void onPreExecute() {
            Log.e("###DEEP","-- onPreExecute QuranPageThread");
            pDialog = new ProgressDialog(activity, R.style.progress_dialog_lang_style);
            pDialog.setIndeterminate(true);

            // The user cannot dismiss the dialog while a page is loading.
            pDialog.setCancelable(false);
            pDialog.setCanceledOnTouchOutside(false);

            pDialog.setIndeterminateDrawable(ContextCompat.getDrawable(context, R.drawable.progress_dialog_lang_drawable));
            // Color 0 is fully transparent, so only the indeterminate drawable is visible.
            pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            try{
                // If the window can no longer take a dialog, the task is cancelled, so onCancelled
                // runs instead of onPostExecute and no page is shown.
                if (!activity.isFinishing()) pDialog.show(); } catch (WindowManager.BadTokenException e) {cancel(true);} catch (Exception e) {cancel(true);}
            activity.isLoadingPage = true ;
            super.onPreExecute(); }

        @Override
        protected String doInBackground(String... args) {

            Log.e("###DEEP","-- doInBackground QuranPageThreadPageIndex: "+args[0]);
            Log.e("###DEEP","-- doInBackground QuranPageThread Download Quran Page and Tokens Imgs");
            // args[0] must be a decimal page number; anything else throws NumberFormatException on
            // the background thread.
            int pageIndex = Integer.parseInt(""+args[0]);
            AssetManager aM = mContext.getAssets();
            Bitmap bmp = new LoadingBackground().setTempBackground(mContext, aM, pageIndex);
            ArrayList<TokenBean> list = new LoadingTokens().setTmpTokens(mContext,aM,pageIndex);
            // A failure to load the text is ignored, so the page can still show with only its
            // background and tokens.
            try{new LoadingQuranText().loading(context, pageIndex); }catch (Exception e){}
            // The current page index changes only when both the bitmap and a non-empty token list
            // loaded; otherwise the previous index is kept. The result is always null.
            if(bmp != null && list != null && list.size() > 0){activity.cPageIndex = pageIndex; } return null; }

        @Override
        protected void onPostExecute(String file_url) {//UPDATE UI
            Log.e("###DEEP","-- onPostExecute QuranPageThread");
            Log.e("###DEEP","-- onPostExecute QuranPageThread Update Quran Page and Tokens UI");
            ArrayList<TokenBean> list = TempDataBase.getTokenBeans();
            Bitmap bmp = TempDataBase.getBackground();
            // This reads what the loaders left in TempDataBase, not the local results, and falls
            // back to the first page when that list is null or empty.
            if(list != null && list.size() > 0){ showPage(activity.cPageIndex, list, bmp); }else{ goToFirstPage(); }
            // Dismissing a dialog whose window is already detached throws
            // IllegalArgumentException, so that case is ignored.
            if (mContext != null && pDialog != null && pDialog.isShowing() && !TasmeeDeepV9CloudActivity.this.isFinishing())try{
                pDialog.dismiss(); }catch(java.lang.IllegalArgumentException e) {}}

        @Override
        protected void onCancelled() {
            if (mContext != null && pDialog != null && pDialog.isShowing() && !TasmeeDeepV9CloudActivity.this.isFinishing()) try{
                pDialog.dismiss(); } catch(IllegalArgumentException e) {}
            super.onCancelled(); }}
}
