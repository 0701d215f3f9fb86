/*
 * Lets the user pick the app language from a list, then returns to the screen that opened it. The
 * list comes from the cache held by TempDataBase, rebuilt from JSON by PrepareTempDataBase when
 * empty, and is shown through a LanguageAdapter. The caller is read from the intent extras into
 * activityNumber. Choosing a language starts UpdateLangThread, which shows a blocking progress
 * dialog and stores the locale off the main thread. It then routes to the settings screen if that
 * was the caller and to the logo screen otherwise. A back press uses the same routing.
 */
package com.melvilix.android.tasmee.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDex;

import com.android.eqra.fobeid.io.bean.LanguageBean;
import com.android.eqra.fobeid.io.tmp.PrepareTempDataBase;
import com.android.eqra.fobeid.io.tmp.SharedPreferencesIO;
import com.android.eqra.fobeid.io.tmp.TempDataBase;
import com.android.eqra.fobeid.ui.adapter.LanguageAdapter;
import com.android.eqra.fobeid.ui.locale.LocaleUI;
import com.android.eqra.fobeid.utility.AppAnalytics;
import com.android.eqra.fobeid.utility.AppScreen;
import com.android.eqra.fobeid.utility.SysConstants;
import com.melvilix.android.tasmee.GOTO;
import com.melvilix.android.tasmee.R;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LanguageActivity extends AppCompatActivity
{
    //**************************************************
    //*           "LanguageActivity" VAR               *
    //**************************************************
    private LanguageActivity activity;
    private Context context;
    /**
     * Static and set in onCreate; the adapter and UpdateLangThread read it.
     */
    private static Resources resources;
    private Typeface mFont;
    private Bundle bundle;
    //**************************************************
    //*           "XML_UI" VAR                         *
    //**************************************************
    private AppCompatTextView mainTitle;
    private ListView listViewLanguage;
    //**************************************************
    //*           "Language" VAR                      *
    //**************************************************
    private ArrayList<LanguageBean> languageBeans;
    private LanguageAdapter languageAdapter;
    /**
     * Stays 0 when the intent carries no extras; only a value equal to ACTIVITY_SETTINGS_ID sends
     * the user back to settings, and anything else sends them to the logo.
     */
    private int activityNumber;
    //**************************************************
    //*           "Basic Function" FUN               *
    //**************************************************
    @Override
    protected void onStart()
    {
        super.onStart();
    }
    @Override
    protected void onStop()
    {
        super.onStop();
    }
    @Override
    public void onBackPressed() {
        // Navigation is started first; super.onBackPressed then finishes this screen.
        if(activityNumber == SysConstants.ACTIVITY_SETTINGS_ID) { new GOTO().settingsActivity(activity , context ,SysConstants.ACTIVITY_LANGUAGE_ID); }
        else                    { new GOTO().logo(activity, context);}
        super.onBackPressed();
    }
    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // Keeps only the incoming uiMode and takes the rest from the base context's configuration,
        // so the stored locale applied in attachBaseContext stays in force.
        if (overrideConfiguration != null) {
            int uiMode = overrideConfiguration.uiMode;
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }
    @Override
    protected void attachBaseContext(Context newBase)
    {
        super.attachBaseContext(new LocaleUI(newBase).UpdateConfigurationResources(newBase, new SharedPreferencesIO(newBase).getLatestLocale()));
        MultiDex.install(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.e("###LANGUAGE", "--onWindowFocusChanged");
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onResume()
    {
        Log.e("###LANGUAGE", "-onResume");
        // Reapplies the stored locale to the application context each time the screen returns,
        // before the title is redrawn.
        new LocaleUI(context).UpdateConfigurationResources(context, new SharedPreferencesIO(context).getLatestLocale());
        reLoadPage();
        super.onResume();
    }
    private void reLoadPage()
    {
        reLoadFont();
        reLoadValues();
        reLoadUI();
    }
    private void reLoadFont()
    {
        if(SysConstants.isRTLLocat(new SharedPreferencesIO(context).getLatestLocale()))
        {
            mFont = Typeface.createFromAsset(getAssets(), SysConstants.FONT_ARABIC);
        }
        else
        {
            mFont = Typeface.createFromAsset(getAssets(), SysConstants.FONT_ENGLISH);
        }
        mainTitle.setTypeface(mFont);
    }
    private void reLoadValues()
    {
        if(mainTitle != null)
        {
            mainTitle.setText(resources.getString(R.string.select_language));
        }
    }
    private void reLoadUI()
    {

    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e("###LANGUAGE", "-onCreate");
        super.onCreate(savedInstanceState);
        new AppScreen().fullScreen(this);
        setContentView(R.layout.activity_language);
//***************  BEGIN FACEBOOK **********************
        try
        {
            FacebookSdk.setApplicationId(getString(R.string.facebook_app_id));
            FacebookSdk.sdkInitialize(this);
            AppEventsLogger.activateApp(getApplication());
            FacebookSdk.setAutoLogAppEventsEnabled(true);
        }
        catch (Exception e){ }
//***************  END FACEBOOK **********************
        activity = this;
        context = getApplicationContext();
        resources = getResources();
        bundle = getIntent().getExtras();
        mFont = Typeface.createFromAsset(getAssets(), SysConstants.FONT_ARABIC);
//*************** BEGIN ANALYTICS **************
        new AppAnalytics().sendCurrentScreen(activity , context, "Language.SCREEN");
//*************** END ANALYTICS ****************
        if(bundle != null) {
            // getInt returns 0 when the key is absent from the extras.
            activityNumber = bundle.getInt(SysConstants.EXTRA_ACTIVITY_NUMBER);
            // only callers 1 and 5 are expected here
            if(activityNumber != SysConstants.ACTIVITY_LOGO_ID && activityNumber != SysConstants.ACTIVITY_SETTINGS_ID) { new GOTO().logo(activity , context); }
        }
        initialComponents();
        setActions();
    }
    private void initialComponents()
    {
        FrameLayout statusBar = (FrameLayout) findViewById(R.id.statusBarLanguagesActivity);
        if (Build.VERSION.SDK_INT < 16) { statusBar.setBackgroundDrawable(ContextCompat.getDrawable(context,R.drawable.gradient_upper_bar_brown)); }
        else { statusBar.setBackground(ContextCompat.getDrawable(context,R.drawable.gradient_upper_bar_brown));}
        mainTitle = (AppCompatTextView) findViewById(R.id.titleStatusBar1);
        listViewLanguage = (ListView) findViewById(R.id.listViewLanguageActivity);
        mainTitle.setTypeface(mFont);
        mainTitle.setText(resources.getString(R.string.select_language));
        // Languages are loaded during setup, so the list is filled before setActions attaches the
        // click listener.
        loadingLanguages();
    }
    private void loadingLanguages(){
        // Reuses the list held by TempDataBase when it has entries; null or empty triggers a
        // rebuild from the JSON.
        languageBeans = TempDataBase.getLanguageBeans();
        if(languageBeans == null || languageBeans.size() < 1){ JSONObject jsonObject = new PrepareTempDataBase().getJSONLanguages(context);
            // A JSONException leaves the list as it was, possibly null or empty; then no adapter
            // is created and the list view stays empty.
            try { TempDataBase.setLanguageBeans(jsonObject); languageBeans = TempDataBase.getLanguageBeans();
            } catch (JSONException e) { }
        }
        if(languageBeans != null && languageBeans.size() > 0){ languageAdapter = getAdapter(languageBeans); setAdapter(languageAdapter); languageAdapter.notifyDataSetChanged(); }
    }

    private void setAdapter(final LanguageAdapter languageAdapter){
        // Setting the adapter is posted to the list view's queue so it runs on the UI thread once
        // the view is attached; a NullPointerException there is swallowed.
        listViewLanguage.post(new Runnable() { @Override
               public void run() { try { listViewLanguage.setAdapter(languageAdapter); } catch (NullPointerException e)
        {  }}}); }

    private LanguageAdapter getAdapter(ArrayList<LanguageBean> languageBeans){
        return new LanguageAdapter(activity, resources, R.layout.adapter_list_language, languageBeans);
    }

    private void setActions() {

        listViewLanguage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions index the same languageBeans list the adapter was built from, so the
                // clicked row and the bean match.
                LanguageBean languageBean = languageBeans.get(position);
                String currentLocale = languageBean.getLocale();
                String currentDefaultLng = languageBean.getDefaultLng();
//**** BEGIN SEND EVENT ACTION TO ANALYTICS ****
                new AppAnalytics().sendCurrentAction(activity , context ,"Others" ,"List Language" ,languageBean.getDefaultLng() );
//**** END SEND EVENT ACTION TO ANALYTICS ******
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // On API 11 and later the task runs on the shared thread pool rather than the
                    // default serial executor; index 0 carries the locale and index 1 the default
                    // language.
                    new UpdateLangThread(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{currentLocale, currentDefaultLng});
                } else {
                    new UpdateLangThread(activity).execute(new String[]{currentLocale, currentDefaultLng});
                }

            }
        });
    }
    /**
     * A non-static inner class, so it reads activityNumber, context and resources from the
     * enclosing activity; mContext is the activity itself, so the dialog can attach to its window.
     */
    private class UpdateLangThread extends AsyncTask<String, Void, String> {

        private final Context mContext;
        private ProgressDialog pDialog;

        public UpdateLangThread(final Context context) {
            mContext = context;
        }

        @Override
        public void onPreExecute() {
            Log.e("###LANGUAGE", "-- onPreExecute UpdateLangThread");
            // The constructor receives the activity, so the cast to Activity holds; a
            // non-cancelable dialog stops the user from picking again while the task runs.
            pDialog = new ProgressDialog((Activity) mContext , R.style.progress_dialog_lang_style);
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.setIndeterminateDrawable(ContextCompat.getDrawable(context,R.drawable.progress_dialog_lang_drawable));
            // A failure to show the dialog is ignored and the task still runs.
            try { pDialog.show();
            } catch (final Exception e) { }
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(final String... currentLocale_Lng_ID) {
            Log.e("###LANGUAGE", "-- doInBackground UpdateLangThread"+"currrentLocale: " + currentLocale_Lng_ID[0]+" currrentDefaultLng:"+ currentLocale_Lng_ID[1]);
            // The choice is saved before the page caches are touched, so anything reading the
            // latest locale sees the new value.
            new SharedPreferencesIO(context).setLatestLocale(currentLocale_Lng_ID[0],currentLocale_Lng_ID[1]);
            // A JSONException from the page setters is only printed; the method still returns, and
            // onPostExecute still navigates.
            try { TempDataBase.setFullPages(null , resources); TempDataBase.setPages(null , resources); } catch (JSONException e) { e.printStackTrace(); }
            return null;
        }
        @Override
        protected void onPostExecute(final String result) {
            Log.e("###LANGUAGE", "-- onPostExecute UpdateLangThread");
            // Only a dialog that is showing is dismissed, which also covers the case where show()
            // failed in onPreExecute.
            if (mContext != null && pDialog != null && pDialog.isShowing()) { pDialog.dismiss(); }

            // Same routing as onBackPressed: back to settings with the language screen's id,
            // otherwise to the logo.
            if(activityNumber == SysConstants.ACTIVITY_SETTINGS_ID) { new GOTO().settingsActivity(activity , context ,SysConstants.ACTIVITY_LANGUAGE_ID); }
            else                    { new GOTO().logo(activity, context);}
        }
    }
}
