/*
 * Shows a list of reciters and saves the one the user taps. onCreate builds the views and calls
 * loadingReciters, which uses the cached list from TempDataBase when it has entries and otherwise
 * sends an asynchronous Retrofit request. A successful response is cached, and loadingReciters
 * then runs again to show it. Tapping a row stores that reciter's identifier in
 * SharedPreferencesIO and finishes the activity. The locale saved in preferences sets the base
 * context's configuration, and onResume applies it again, choosing the title font and resetting
 * the title text.
 */
package com.melvilix.android.tasmee.ui.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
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

import com.android.eqra.fobeid.api.alquran.cloud.APIClient;
import com.android.eqra.fobeid.api.alquran.cloud.APIInterface;
import com.android.eqra.fobeid.api.alquran.cloud.response.ReciterResponse;
import com.android.eqra.fobeid.io.bean.Reciter2Model;
import com.android.eqra.fobeid.io.tmp.SharedPreferencesIO;
import com.android.eqra.fobeid.io.tmp.TempDataBase;
import com.android.eqra.fobeid.ui.adapter.Reciter2Adapter;
import com.android.eqra.fobeid.ui.alert.ErrorAlert;
import com.android.eqra.fobeid.ui.locale.LocaleUI;
import com.android.eqra.fobeid.utility.AppAnalytics;
import com.android.eqra.fobeid.utility.AppScreen;
import com.android.eqra.fobeid.utility.SysConstants;
import com.melvilix.android.tasmee.R;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReciterOnlineActivity extends AppCompatActivity {

    private Context context;
    private AppCompatTextView mainTitle;
    private Bundle bundle;
    private ListView listViewReciter;
    /**
     * Static, so it holds the resources of the most recently created instance. It is set in
     * onCreate before any method here reads it, including the network callbacks and reLoadValues.
     */
    private static Resources resources; //to manage and keep all context resource
    private ReciterOnlineActivity activity;
    private Reciter2Adapter Reciter2Adapter;
    /**
     * The list given to the adapter. The click handler indexes it by row position, so it must stay
     * the same list the adapter shows.
     */
    private List<Reciter2Model> reciterBeens;

    private Typeface mFont;
    APIInterface apiInterface;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Copies the base context's full configuration but keeps the uiMode the caller asked for. For
     * example, an override requesting night mode on an Arabic-locale base ends up Arabic with
     * night mode, so only the mode survives from the override.
     */
    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        if (overrideConfiguration != null) {
            int uiMode = overrideConfiguration.uiMode;
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    /**
     * Wraps newBase in a configuration built by LocaleUI from the saved locale, so resources for
     * this activity resolve in that language. MultiDex.install follows super so that this activity
     * already has a base context to use.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        SharedPreferencesIO sharedPreferencesIO = new SharedPreferencesIO(newBase);
        super.attachBaseContext(new LocaleUI(newBase)
                .UpdateConfigurationResources(newBase, sharedPreferencesIO.getLatestLocale()));
        MultiDex.install(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.e("###RECITER", "--onWindowFocusChanged");
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Relies on context having been set in onCreate, which always runs before the first onResume.
     * Reapplying the saved locale here picks up a language change made while another screen was on
     * top.
     */
    @Override
    protected void onResume() {
        Log.e("###RECITER", "-onResume");
        LocaleUI localeUI = new LocaleUI(context);
        localeUI.UpdateConfigurationResources(context, new SharedPreferencesIO(context).getLatestLocale());
        reLoadPage();
        super.onResume();
    }

    /**
     * method reload page if back form other activity
     */
    private void reLoadPage() {
        reLoadFont();
        reLoadValues();
        reLoadUI();
    }

    /**
     * Replaces the Arabic default from onCreate: a right-to-left locale, as judged by
     * SysConstants.isRTLLocat, gets the Arabic font and any other locale gets the English one.
     * mainTitle must already be bound by initialComponents.
     */
    private void reLoadFont() {
        SharedPreferencesIO sharedPreferencesIO = new SharedPreferencesIO(context);
        if (SysConstants.isRTLLocat(sharedPreferencesIO.getLatestLocale())) {
            mFont = Typeface.createFromAsset(getAssets(), SysConstants.FONT_ARABIC);
        } else {
            mFont = Typeface.createFromAsset(getAssets(), SysConstants.FONT_ENGLISH);
        }
        mainTitle.setTypeface(mFont);
    }

    /**
     * Rereads the title through the static resources so the text follows the locale applied in
     * onResume.
     */
    private void reLoadValues() {
        if (mainTitle != null) {
            mainTitle.setText(resources.getString(R.string.select_reciter));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e("###RECITER", "-onCreate");
        super.onCreate(savedInstanceState);
        new AppScreen().fullScreen(this);
        setContentView(R.layout.activity_reciter);
        // Facebook SDK setup is wrapped so that any exception is swallowed and screen setup
        // continues.
        try {
            FacebookSdk.setApplicationId(getString(R.string.facebook_app_id));
            FacebookSdk.sdkInitialize(this);
            AppEventsLogger.activateApp(getApplication());
            FacebookSdk.setAutoLogAppEventsEnabled(true);
        } catch (Exception e) {
        }
        activity = this;
        // The application context is used for preferences and drawables, while the activity itself
        // is passed wherever a window is needed, such as the adapter and error alerts.
        context = getApplicationContext();
        resources = getResources();
        bundle = getIntent().getExtras();
        mFont = Typeface.createFromAsset(getAssets(), SysConstants.FONT_ARABIC);
        new AppAnalytics().sendCurrentScreen(activity,context,"Reciter.SCREEN");
        // Must be created before initialComponents, because loadingReciters may call
        // callEditionService right away when the cache is empty.
        apiInterface = APIClient.getClient().create(APIInterface.class);
        initialComponents();
        setActions();
    }


    private void initialComponents() {
        FrameLayout statusBarReciterActivity = (FrameLayout) findViewById(R.id.statusBarReciterActivity);
        // View.setBackground exists only from API 16, so older devices use the deprecated
        // setBackgroundDrawable with the same drawable.
        if (Build.VERSION.SDK_INT < 16) {
            statusBarReciterActivity.setBackgroundDrawable(ContextCompat.getDrawable(context,
                    R.drawable.gradient_upper_bar_brown));
        } else {
            statusBarReciterActivity.setBackground(ContextCompat.getDrawable(context,
                    R.drawable.gradient_upper_bar_brown));
        }
        mainTitle = (AppCompatTextView) findViewById(R.id.titleStatusBar1);
        listViewReciter = (ListView) findViewById(R.id.listViewReciterActivity);
        mainTitle.setTypeface(mFont);
        mainTitle.setText(resources.getString(R.string.select_reciter));
        loadingReciters();
    }

    /**
     * With five cached reciters, an adapter is built and set with no network call. With a null or
     * empty cache, the service is called instead. After a non-empty response is cached, this
     * method runs again and takes the adapter branch.
     */
    private void loadingReciters() {
        reciterBeens = TempDataBase.getReciter2Models();
        if (reciterBeens != null && reciterBeens.size() > 0) {
            Reciter2Adapter = getAdapter(reciterBeens);
            setAdapter(Reciter2Adapter);
            Reciter2Adapter.notifyDataSetChanged();
        } else {
            callEditionService();
        }
    }

    private void setAdapter(final Reciter2Adapter Reciter2Adapter) {
        // Posting queues the adapter assignment on the list view's message queue rather than
        // setting it inline, and a NullPointerException there is ignored.
        listViewReciter.post(new Runnable() {
            @Override
            public void run() {
                try {
                    listViewReciter.setAdapter(Reciter2Adapter);
                } catch (NullPointerException e) {
                }
            }
        });
    }

    private Reciter2Adapter getAdapter(List<Reciter2Model> reciterBeens) {
        return new Reciter2Adapter(activity, resources, R.layout.adapter_list_reciter, reciterBeens);
    }


    private void setActions() {
        listViewReciter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The row position is used directly as the index into reciterBeens. The screen
                // closes right after the identifier is saved.
                String Identifier = reciterBeens.get(position).getIdentifier();
                new SharedPreferencesIO(context).setReciterIdentifier(Identifier);
                finish();
            }
        });
    }

    private void callEditionService() {
        Call<ReciterResponse> call = apiInterface.GetEditionService();
        // The request runs in the background; Retrofit on Android delivers onResponse and
        // onFailure on the main thread, so the callbacks can update views and show alerts.
        call.enqueue(new Callback<ReciterResponse>() {
            @Override
            public void onResponse(Call<ReciterResponse> call, Response<ReciterResponse> response) {
                Log.e("@", "--onResponse");
                if (response != null) {
                    Log.e("@", "--response:: " + response.code());
                    Log.e("@", "--response:: " + response.message());
                    Log.e("@", "--response:: " + response.isSuccessful());
                }
                // Two checks must pass: the HTTP status must be 200, and then the body's own code
                // must also be 200. Every other outcome shows the same server_error message.
                if (response.code() == 200) {
                    ReciterResponse mResponse = response.body();
                    if (mResponse != null) {
                        int mCode = mResponse.getCode();
                        Log.e("@", "--mResponse:: " + mCode);
                        if (mCode == 200) {
                            List<Reciter2Model> data = mResponse.getData();
                            if (data != null && !data.isEmpty()) {
                                Log.e("@", "--Reciter2Model:: " + data.size());
                                // Caches the data before calling loadingReciters, which reads from
                                // the cache; reversing the two steps would send another request.
                                TempDataBase.setReciter2Models(data);
                                loadingReciters();
                            } else {
                                // Empty data leaves the cache empty, so the generic server error
                                // is shown instead of requesting the list again.
                                new ErrorAlert().show(
                                        activity, resources,
                                        resources.getString(R.string.server_error));
                            }
                        } else {
                            new ErrorAlert().show(
                                    activity, resources,
                                    resources.getString(R.string.server_error));
                        }
                    } else {
                        new ErrorAlert().show(
                                activity, resources,
                                resources.getString(R.string.server_error));
                    }
                } else {
                    new ErrorAlert().show(
                            activity, resources,
                            resources.getString(R.string.server_error));
                }
            }

            @Override
            public void onFailure(Call<ReciterResponse> call, Throwable t) {
                Log.e("@", "--onFailure");
                if (call != null) {
                    Log.e("@", "--call:: " + call.toString());
                }
                if (t != null) {
                    Log.e("@", "--Throwable:: " + t.toString());
                }
                // A transport failure shows the internet error text rather than the server error
                // used for bad responses.
                call.cancel();
                new ErrorAlert().show(
                        activity, resources,
                        resources.getString(R.string.interent_error_body_value));
            }
        });
    }


    private void reLoadUI() {

    }


}
