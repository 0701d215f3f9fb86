/*
 * Runs the launch screen that prepares the app's data before opening the language or main screen.
 * onCreate records startup state, and onResume applies the stored locale and settles runtime
 * permissions. loadData then clears old folders on a worker thread and checks whether an update
 * should be offered. goNextPage loads the search and dictionary data and calls initData. initData
 * moves on if the main data is already unpacked, extracts the expansion archive if it is on disk,
 * or starts the expansion downloader, whose callbacks drive a progress dialog and call initData
 * again when the download completes. Extraction and download errors show alerts whose skip opens
 * the next screen and whose retry restarts loadData.
 */
package com.melvilix.android.tasmee;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Messenger;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.app.ActivityCompat;
import androidx.multidex.MultiDex;

import com.android.eqra.fobeid.expansion.ExpansionFileDownloaderService;
import com.android.eqra.fobeid.expansion.ExtractZip;
import com.android.eqra.fobeid.io.FileIO;
import com.android.eqra.fobeid.io.IO_Environment;
import com.android.eqra.fobeid.io.tmp.SharedPreferencesIO;
import com.android.eqra.fobeid.recognition.deep.util.SQLiteDictionary;
import com.android.eqra.fobeid.ui.alert.ErrorAlert;
import com.android.eqra.fobeid.ui.alert.UpdateAskAlert;
import com.android.eqra.fobeid.ui.image.io.LoadingQuranSearch;
import com.android.eqra.fobeid.ui.locale.LocaleUI;
import com.android.eqra.fobeid.utility.AppAnalytics;
import com.android.eqra.fobeid.utility.AppScreen;
import com.android.eqra.fobeid.utility.Executable;
import com.android.eqra.fobeid.utility.PermissionUtils;
import com.android.eqra.fobeid.utility.SysConstants;
import com.android.eqra.fobeid.utility.ThreadPolicyAndVM;
import com.android.eqra.fobeid.utility.Version;
import com.melvilix.android.notification.receiver._KeepAliveReceiver;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

import java.io.File;

/**
 * Implements three listener interfaces so the update alert, the downloader client and the zip
 * extractor all report back into this one instance and share its fields.
 */
public class LogoActivity extends AppCompatActivity implements
        UpdateAskAlert.UpdateAskAlertListener, IDownloaderClient, ExtractZip.ExtractZipListener {
    /**
     * Relaunches this same activity class; it is built in initialComponents and read only by
     * reLoadLogo.
     */
    private Intent logoIntent;

    /**
     * Expansion file name set by initData; cObbDir below is its path relative to the app
     * directory, so initData must run before extraction or archive cleanup reads them.
     */
    private String cObbName;
    private String cObbDir;

    /**
     * These four are static, so they survive the activity being recreated and carry the outcome of
     * a permission request from onRequestPermissionsResult into the next onResume.
     */
    private static String neverAskPermission = "";
    private static boolean isNeverAsk = false;
    private static boolean isPermissionDenied = false;
    /**
     * Kept so PermissionUtils.goToSettings receives the alert it returned on the previous call.
     */
    private static AlertDialog goToSettingsAlert = null;

    private Bundle bundle;
    private UpdateAskAlert updateAskAlert;

    private LinearLayoutCompat mainlayout;
    private TextView percentageLogo;
    private LogoActivity activity;
    private Context context;
    private Resources resources;
    private ProgressDialog mProgressDialog;
    private Typeface mFont;
    /**
     * Created only when a download is required and null otherwise, which is why every connect call
     * checks it first.
     */
    private IStub mDownloaderClientStub;
    /**
     * Proxy to the download service, set in onServiceConnected and null until the service binds.
     */
    private IDownloaderService mRemoteService;
    /**
     * While true, state 7 in onDownloadStateChanged does not ask the service to continue; it is
     * reset to false before each loadData from onResume.
     */
    private boolean stopDownload = false;
    /**
     * Set by onStartExtractZip and cleared by the stop, done and error callbacks; while it is
     * true, initData starts neither an extraction nor a download.
     */
    private boolean startExtractZip = false;


    @Override
    protected void onStart() {
        // Reconnects the downloader stub when the screen returns to the foreground so progress
        // callbacks resume; the stub exists only after startDownloadOBB found a download was
        // needed.
        if (null != mDownloaderClientStub) {
            mDownloaderClientStub.connect(activity);
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("###LOGO", "--onActivityResult " +
                " requestCode: " + requestCode +
                "  resultCode: " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // Keeps only the incoming uiMode and copies every other setting from the base context,
        // whose locale attachBaseContext already set, so the override cannot undo the chosen
        // language. For example, a night-mode uiMode passes through while the locale stays the
        // stored one.
        if (overrideConfiguration != null) {
            int uiMode = overrideConfiguration.uiMode;
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The stored locale is applied to the new base context before super receives it, so every
        // resource lookup in this activity uses that language; MultiDex is installed only after
        // the base is attached.
        LocaleUI localeUI = new LocaleUI(newBase);
        String lang = new SharedPreferencesIO(newBase).getLatestLocale();
        super.attachBaseContext(localeUI.UpdateConfigurationResources(newBase, lang));
        MultiDex.install(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.e("###LOGO", "--onWindowFocusChanged");
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onResume() {
        Log.e("###LOGO", "-onResume");

        // Applies the stored locale to the application context again on each resume, in case it
        // changed while another screen was in front.
        LocaleUI _localeUI = new LocaleUI(context);
        String _lang = new SharedPreferencesIO(context).getLatestLocale();
        _localeUI.UpdateConfigurationResources(context, _lang);

        this.reloadLang();

        // If the stored locale is not marked as the latest, the language screen opens instead, and
        // no permission or data work starts here.
        if (!new SharedPreferencesIO(context).isLatestLocale()) {
            (new GOTO()).languageActivity(activity, context, SysConstants.ACTIVITY_LOGO_ID);
        } else {
            // Runtime permissions exist only from API 23, so older devices go straight to loading.
            if (Build.VERSION.SDK_INT >= 23) {

                // REQUEST OWN PERMISSIONS
                String[] deniedPermissions = (new PermissionUtils()).hasPermissions(activity, SysConstants.APP_SOME_PERMISSIONS);

                if (null != deniedPermissions && deniedPermissions.length > 0) {
                    Log.e("###LOGO", "deniedPermissions: " + deniedPermissions.toString());

                    // A permission the user blocked for good cannot be requested again, so the
                    // settings alert is shown once and both never-ask fields are cleared for the
                    // next round.
                    if (isNeverAsk && !TextUtils.isEmpty(neverAskPermission)) {
                        isNeverAsk = false;
                        goToSettingsAlert = (new PermissionUtils())
                                .goToSettings(activity, goToSettingsAlert, neverAskPermission);
                        neverAskPermission = "";
                    } else if (isPermissionDenied) {
                        // After a one-time denial, this resume skips the request and clears the
                        // flag, so the following resume asks again.
                        isPermissionDenied = false;
                    } else {
                        // 123 is the request code, which onRequestPermissionsResult does not
                        // check.
                        requestPermissions(deniedPermissions, 123);
                    }
                } else {
                    // With every permission granted, the stop flag is reset, the download stub (if
                    // any) reconnects, and loading begins.
                    this.stopDownload = false;
                    if (null != mDownloaderClientStub) {
                        mDownloaderClientStub.connect(activity);
                    }
                    this.loadData();
                }
            } else {
                this.stopDownload = false;
                if (null != mDownloaderClientStub) {
                    mDownloaderClientStub.connect(activity);
                }
                this.loadData();
            }
        }
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        Log.e("###LOGO",
                "--onRequestPermissionsResult requestCode: " + requestCode +
                        "  permissions: " + permissions.toString() +
                        "  grantResults: " + grantResults.toString());

        if (Build.VERSION.SDK_INT >= 23) {
            // REQUEST OWN PERMISSIONS
            if ( !isNeverAsk && TextUtils.isEmpty(neverAskPermission) ) {
                // The loop runs only when no never-ask case is waiting, because onResume must
                // consume that one first.
                for (String permission : permissions) {
                    // A permission with a rationale to show was denied only this time, so it is
                    // not asked on the next resume, only on a later one.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        isPermissionDenied = true;
                        Log.e("###LOGO", "denied::: " + permission);
                    } else  {
                        // No rationale and still not granted means the system will not show the
                        // dialog again; the first such permission is stored and the loop stops
                        // there.
                        if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                            isNeverAsk = true;
                            neverAskPermission = permission;
                            Log.e("###LOGO", "set to never ask again::: " + permission);
                            break;
                        } else {
                            Log.e("###LOGO", "allowed::: " + permission);
                            // A granted permission only reconnects the downloader stub; loading
                            // starts from onResume, which follows this callback.
                            if (null != mDownloaderClientStub) {
                                mDownloaderClientStub.connect(activity);
                            }
                        }
                    }
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        (new ThreadPolicyAndVM()).setThreadPolicyAndVM();

        // The thread policy is set before super.onCreate so it covers everything that runs
        // afterwards.
        super.onCreate(savedInstanceState);

        Log.e("###LOGO", "-onCreate");

        (new AppScreen()).fullScreen(this);

        setContentView(R.layout.activity_logo);


        // Any exception during SDK setup is ignored, so it cannot stop the launch.
        try {
            FacebookSdk.setApplicationId(getString(R.string.facebook_app_id));
            FacebookSdk.sdkInitialize(this);
            AppEventsLogger.activateApp(getApplication());
            FacebookSdk.setAutoLogAppEventsEnabled(true);

        } catch (Exception ignore) { }


        String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        Log.e("###LOGO", "-androidId :: " + android_id);

        // Context
        activity = this;
        // These references are later read from worker threads; the application context outlives
        // this activity.
        context = getApplicationContext();
        resources = getResources();

        // BUNDLE
        bundle = getIntent().getExtras();

        // FONT
        mFont = Typeface.createFromAsset(getAssets(), SysConstants.FONT_ARABIC);

        // Analytics
        (new AppAnalytics()).sendCurrentScreen(activity, context, "Logo.SCREEN");

        // Must come after setContentView, because it looks up views in the logo layout.
        this.initialComponents();

        // CLEAN LOGIN
        (new SharedPreferencesIO(context)).deleteUserInfo();

        // ITERATION
        int _iterationRunningApp = (new SharedPreferencesIO(context)).getIterationRunningApp();
        (new SharedPreferencesIO(context)).setIterationRunningApp(_iterationRunningApp + 1);

        // Get Device Screen
        (new SharedPreferencesIO(context)).initHighResolutionMushaf(Resources.getSystem().getDisplayMetrics().widthPixels);
        // The resolution setting is first stored from the physical screen width, then read back
        // into the shared SysConstants.QURAN_SIZE for other screens.
        SysConstants.QURAN_SIZE = (new SharedPreferencesIO(context)).getHighResolutionMushaf();

        // KEEP_ALIVE_NOTIFICATION
        Intent keepAliveBroadCast = new Intent(context, _KeepAliveReceiver.class);
        // Sends an explicit broadcast to the keep-alive receiver each time this screen is created.
        sendBroadcast(keepAliveBroadCast);

    }

    /**
     * Besides finding views, resets the download stop flag and sets the TAFSEER_LOAD and
     * MEANING_LOAD globals to false on each creation.
     */
    private void initialComponents() {
        updateAskAlert = new UpdateAskAlert(activity);
        mainlayout = findViewById(R.id.mainLayoutLogo);
        percentageLogo = (TextView) findViewById(R.id.percentageLogo);

        logoIntent = new Intent(activity, LogoActivity.class);


        this.stopDownload = false;
        SysConstants.TAFSEER_LOAD = false;
        SysConstants.MEANING_LOAD = false;
    }

    /**
     * Posting to the layout defers the work until the view can run it; the file work then runs on
     * a new background thread, so none of it blocks the main thread.
     */
    private void loadData() {
        mainlayout.post(new Runnable() {
            @Override
            public void run() {
                synchronized (this) {
                    Thread t = new Thread() {
                        @Override
                        public void run() {
                            // mkdire /Android/data/com.melvilix.android/data
                            (new FileIO()).mkdirs(context, "/Android/data/com.melvilix.android/data");

                            // mkdirs /Android/obb/
                            (new FileIO()).mkdirs(context, "/Android/obb/");

                            // Base directory that each relative path below is appended to before
                            // deletion.
                            String _directory = IO_Environment.getAppDirectory(context);

                            // /Android/data/com.melvilix.android/data/QuranSearch.db
                            (new FileIO()).deleteItem(context,
                                     "/Android/data/com.melvilix.android/data/QuranSearch.db");
                            // _directory + json dir
                            (new FileIO()).deleteAllItemsInDirectory(
                                    _directory.concat(SysConstants.APP_JSON_DIR));
                            (new FileIO()).deleteDirectory(
                                    _directory.concat(SysConstants.APP_JSON_DIR));
                            // _directory + etag dir
                            (new FileIO()).deleteAllItemsInDirectory(
                                    _directory.concat(SysConstants.APP_ETAG_DIR));
                            (new FileIO()).deleteDirectory(
                                    _directory.concat(SysConstants.APP_ETAG_DIR));
                            // _directory + jpg dir
                            (new FileIO()).deleteAllItemsInDirectory(
                                    _directory.concat(SysConstants.APP_JPG_DIR));
                            (new FileIO()).deleteDirectory(
                                    _directory.concat(SysConstants.APP_JPG_DIR));
                            // _directory + /SCREENSHOTS/
                            (new FileIO()).deleteAllItemsInDirectory(
                                    _directory.concat("/Android/data/com.melvilix.android/data/SCREENSHOTS"));
                            (new FileIO()).deleteDirectory(
                                    _directory.concat("/Android/data/com.melvilix.android/data/SCREENSHOTS"));
                            // _directory + /hmm/
                            (new FileIO()).deleteAllItemsInDirectory(
                                    _directory.concat("/Android/data/com.melvilix.android/data/model/hmm"));
                            (new FileIO()).deleteDirectory(
                                    _directory.concat("/Android/data/com.melvilix.android/data/model/hmm"));
                            // _directory + /dic/
                            (new FileIO()).deleteAllItemsInDirectory(
                                    _directory.concat("/Android/data/com.melvilix.android/data/model/dic"));
                            (new FileIO()).deleteDirectory(
                                    _directory.concat("/Android/data/com.melvilix.android/data/model/dic"));
                            // _directory + /lm/
                            (new FileIO()).deleteAllItemsInDirectory(
                                    _directory.concat("/Android/data/com.melvilix.android/data/model/lm"));
                            (new FileIO()).deleteDirectory(
                                    _directory.concat("/Android/data/com.melvilix.android/data/model/lm"));
                            // _directory + /model/
                            (new FileIO()).deleteDirectory(
                                    _directory.concat("/Android/data/com.melvilix.android/data/model"));
                            // /Android/data/com.melvilix.android/data/audio/me/
                            (new FileIO()).deleteAllItemsInDirectory(
                                    _directory.concat("/Android/data/com.melvilix.android/data/audio/me"));
                            (new FileIO()).deleteDirectory(
                                    _directory.concat("/Android/data/com.melvilix.android/data/audio/me"));
                            // /Android/data/com.melvilix.android/data/stt.audios/
                            (new FileIO()).deleteAllItemsInDirectory(
                                    _directory.concat("/Android/data/com.melvilix.android/data/stt.audios/"));
                            (new FileIO()).deleteDirectory(
                                    _directory.concat("/Android/data/com.melvilix.android/data/stt.audios/"));

                            // mkdire /Android/data/com.melvilix.android/data/db
                            (new FileIO()).mkdirs(context, "/Android/data/com.melvilix.android/data/db");

                            // mkdire /Android/data/com.melvilix.android/data/audio/me
                            (new FileIO()).mkdirs(context, "/Android/data/com.melvilix.android/data/audio/me");
                            (new FileIO()).mkdirs(context, "/Android/data/com.melvilix.android/data/audio/reciters");
                            (new FileIO()).mkdirs(context, "/Android/data/com.melvilix.android/data/helpMe");

                            // mkdire /Android/data/com.melvilix.android/data/SCREENSHOTS
                            (new FileIO()).mkdirs(context, "/Android/data/com.melvilix.android/data/SCREENSHOTS");

                            // Refreshes the locale temp data from resources on this worker thread,
                            // after the folders above have been removed and recreated empty.
                            new LocaleUI(context)
                                    .UpdateTmps(context, resources);
                            reloadLang();

                            boolean isLatestUpdate = (new Version()).isLatestUpdate(context);
                            Log.e("###LOGO", "isLatestUpdate: " + isLatestUpdate);
                            // When the installed version is not the latest, the update alert is
                            // shown and the flow waits for its accept or skip callback; otherwise
                            // loading continues at once.
                            if (!isLatestUpdate &&
                                    Build.VERSION.SDK_INT > 14) {
                                updateAskAlert.show(activity, resources,
                                        resources.getString(R.string.update_title_tasmee),
                                        resources.getString(R.string.update_msg_tasmee));

                            } else {
                                goNextPage();
                            }

                        }
                    };
                    t.start();
                }
            }
        });
    }

    /**
     * Loads the data on another background thread; reached either directly from loadData or from
     * onSkipUpdateAskAlert.
     */
    private void goNextPage() {
        mainlayout.post(new Runnable() {
            @Override
            public void run() {
                synchronized (this) {
                    Thread t = new Thread() {
                        @Override
                        public void run() {

                            new LocaleUI(context)
                                    .UpdateTmps(context, resources);

                            // QURAN SEARCH
                            (new LoadingQuranSearch()).loading(context);

                            // DICTIONARY
                            SQLiteDictionary.loading(context);
                            // The dictionary is loaded and then opened, in that order, before
                            // initData looks for the expansion data.
                            SQLiteDictionary.opne(context);

                            // initData runs on this worker thread, so its UI work goes through
                            // post.
                            initData();
                        }
                    };
                    t.start();
                }
            }
        });
    }

    /**
     * Rechecks the locale flag, so a pending language change still leads to the language screen
     * instead of the main one.
     */
    private void goToModeActivity() {
        if (!new SharedPreferencesIO(context).isLatestLocale()) {
            Log.e("###LOGO", "go to language");
            (new GOTO()).languageActivity(activity, context, SysConstants.ACTIVITY_LOGO_ID);
        } else {
            (new GOTO()).mainActivity(activity, context, SysConstants.ACTIVITY_LOGO_ID);
        }
    }

    /**
     * Accepting hands the store URI to GOTO.updateApp and does not continue loading on this
     * screen.
     */
    @Override
    public void onAcceptUpdateAskAlert() {
        (new AppAnalytics()).sendCurrentAction(activity, context, "Others", "Alert 'Update App'", "Yes");
        (new GOTO()).updateApp(activity, "market://details?id=com.melvilix.android.tasmee");
    }

    /**
     * Skipping resumes the same path taken when no update is pending.
     */
    @Override
    public void onSkipUpdateAskAlert() {
        (new AppAnalytics()).sendCurrentAction(activity, context, "Others", "Alert 'Update App'", "Skip");
        goNextPage();
    }


    /**
     * Has three outcomes: leave when the main data already exists, extract the archive when it is
     * on disk, or download it. It runs again after a download completes, and then finds the
     * archive and extracts it.
     */
    private void initData() {
        Log.e("@", "initData..");

        // Clears any percentage left on the label by an earlier extraction.
        changePercentageExtractValue(null);

        String cPackageName = getPackageName();

        Log.e("@LOGO","cPackageName :: " + cPackageName);
        // main expansion file version depends on the app variant
        if (SysConstants.isTasmeePaidApp(cPackageName)) {
            // Helpers builds the main expansion file name from the package name and the given
            // number, so each app variant looks for a file with a different name.
            this.cObbName = Helpers.getExpansionAPKFileName(context, true, 805);
        } else if (SysConstants.isMoallemApp(cPackageName)) {
            this.cObbName = Helpers.getExpansionAPKFileName(context, true, 200802);
        } else {
            this.cObbName = Helpers.getExpansionAPKFileName(context, true, 1015);
        }
        // For a name N this yields /Android/obb/<package>/N, which later calls append to the app
        // directory.
        this.cObbDir = "/Android/obb/".concat(context.getPackageName() + "/" + this.cObbName);

        boolean isMainDataExists = SysConstants.isMainDataExists(context, true);
        boolean isObbFileExists = SysConstants.isObbFileExists(context, this.cObbDir, cPackageName);

        Log.e("@", "cObbName: " + this.cObbName);
        Log.e("@", "isMainDataExists: " + isMainDataExists);
        Log.e("@", "isObbFileExists: " + isObbFileExists);

        // Existing main data ends the work here, with no extraction or download.
        if (isMainDataExists) {
            goToModeActivity();
            return;
        }

        // No new extraction or download starts while an extraction reports that it is running.
        if (!this.startExtractZip) {
            if (isObbFileExists) {
                startExtractZip();
            } else {
                // The downloader's client stub needs the main thread's looper.
                mainlayout.post(new Runnable() {
                    @Override
                    public void run() {
                        startDownloadOBB();
                    }
                });
            }
        }
    }

    private void reLoadLogo() {
        Log.e("@", "reLoadLogo..");
        startActivity(logoIntent);
        finish();
    }

    /**
     * Asks the downloader library whether the expansion file must be fetched; any exception,
     * including a missing own package, falls back to opening the next screen without the data.
     */
    private void startDownloadOBB() {
        Log.e("@", "startDownloadOBB..");

        (new FileIO()).mkdirs(context, "/Android/obb/");

        try {
            // Build an Intent to start this activity from the Notification
            Intent intent = activity.getIntent();
            // A tap on the download notification reopens this activity class with the launch
            // intent's action and categories; NEW_TASK with CLEAR_TOP brings back a single
            // instance.
            Intent notifierIntent = new Intent(activity, activity.getClass());
            notifierIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            notifierIntent.setAction(intent.getAction());
            if (intent.getCategories() != null) {
                for (String category : intent.getCategories()) {
                    notifierIntent.addCategory(category);
                }
            }
            // FLAG_UPDATE_CURRENT updates an existing pending intent with request code 0 instead
            // of creating a second one.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                    notifierIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Start the download service (if required)
            int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(activity,
                    pendingIntent, ExpansionFileDownloaderService.class);

            Log.e("@", "startResult :: " + startResult);

            // If download has started, initialize this activity to show
            // download status
            if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {

                // The stub is created only when a download is needed; connecting it leads to
                // onServiceConnected.
                mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(activity,
                        ExpansionFileDownloaderService.class);

                if (null != mDownloaderClientStub) {
                    mDownloaderClientStub.connect(activity);
                }

                // download is required, show the download UI
                showsDownloadProgress();

            } else {
                Log.e("@", "No download required");

                // The library found nothing to download, so the flow moves on.
                goToModeActivity();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.e("@", "Cannot find own package! MAYDAY!");

            goToModeActivity();

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("@", String.valueOf(e.getMessage()));

            goToModeActivity();

        }

    }

    /**
     * Builds and shows the download dialog on the main thread; setCancelable(false) stops the back
     * button from dismissing it.
     */
    private void showsDownloadProgress() {
        Log.e("@", "showsDownloadProgress..");


        mainlayout.post(new Runnable() {
            @Override
            public void run() {

                // 3 is passed as the dialog's theme argument.
                mProgressDialog = new ProgressDialog(activity, 3);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mProgressDialog.setMessage(
                        getResources().getText(R.string.downloading_value)
                );
                mProgressDialog.setCancelable(false);

                Button button = mProgressDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                if (null != button) {
                    button.setTextSize(24);
                    button.setTextAppearance(context, android.R.attr.textAppearanceLargeInverse);
                    button.setBackgroundColor(getResources().getColor(R.color.silver));
                }
                // A BadTokenException from show, thrown when the activity window is gone, is
                // ignored, and the dialog is then simply not shown.
                if (null != mProgressDialog && !mProgressDialog.isShowing()) {
                    try {
                        mProgressDialog.show();
                    } catch (WindowManager.BadTokenException ignore) {
                    }
                }
            }
        });
    }


    /**
     * Create the proxy to the downloader service and register this client with it.
     */
    @Override
    public void onServiceConnected(Messenger m) {
        Log.e("@", "onServiceConnected..");


        // Allows cellular downloads and registers the stub's messenger, so the service sends
        // progress and state changes to this activity. The stub is created before connect, so it
        // is set when this runs.
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        mRemoteService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
        mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
    }

    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) {
        // Integer percent of the overall bytes; for example, 250 of 1000 gives 25000 / 1000 = 25.
        // Multiplying before dividing keeps the result from truncating to zero.
        long progres = (progress.mOverallProgress*100 / progress.mOverallTotal);
        Log.e("@onDownloadProgress", "Progress: " + progres);
        changeDownloadPercentageValue((int) progres);
    }

    @Override
    public void onDownloadStateChanged(int newState) {
        Log.e("@", "onDownloadStateChanged : " +
                newState + " : " +
                getString(Helpers.getDownloaderStringResourceIDFromState(newState)));
        try {
            // Shared alert actions: skip opens the next screen, and retry runs the whole loadData
            // path again.
            Executable goToModeEx = new Executable() {
                @Override
                public void execute() {
                    goToModeActivity();
                }
            };
            Executable reTryEx = new Executable() {
                @Override
                public void execute() {
                    loadData();
                }
            };

            // The switch sits inside a try block whose exceptions are ignored, so an error while
            // handling one state does not escape this callback.
            switch (newState) {
                // Waiting for Wi-Fi needs no action here.
                case IDownloaderClient.STATE_PAUSED_NEED_WIFI:
                    break;
                // Network loss closes the dialog, pauses the download and offers skip or retry
                // with the internet error text, unless the activity is finishing.
                case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED:
                case IDownloaderClient.STATE_PAUSED_NETWORK_UNAVAILABLE:
                    if (null != mProgressDialog) {
                        mProgressDialog.dismiss();
                    }
                    if (null != mRemoteService) {
                        mRemoteService.requestPauseDownload();
                    }
                    if (!activity.isFinishing()) {
                        new ErrorAlert()
                                .show(activity,
                                        resources.getString(R.string.downloading_error_title_value),
                                        resources.getString(R.string.interent_error_body_value),
                                        resources.getString(R.string.skip),
                                        resources.getString(R.string.retry),
                                        goToModeEx,
                                        reTryEx).show();
                    }

                    break;
                // These failures use the same internet error text and actions as network loss.
                case IDownloaderClient.STATE_FAILED_CANCELED:
                case IDownloaderClient.STATE_PAUSED_NETWORK_SETUP_FAILURE:
                case IDownloaderClient.STATE_FAILED_FETCHING_URL:
                case IDownloaderClient.STATE_FAILED_UNLICENSED:
                case IDownloaderClient.STATE_FAILED:
                    if (null != mProgressDialog) {
                        mProgressDialog.dismiss();
                    }
                    if (null != mRemoteService) {
                        mRemoteService.requestPauseDownload();
                    }
                    if (!activity.isFinishing()) {
                        new ErrorAlert()
                                .show(activity,
                                        resources.getString(R.string.downloading_error_title_value),
                                        resources.getString(R.string.interent_error_body_value),
                                        resources.getString(R.string.skip),
                                        resources.getString(R.string.retry),
                                        goToModeEx,
                                        reTryEx).show();
                    }
                    break;
                // Storage problems show the storage error text instead.
                case IDownloaderClient.STATE_FAILED_SDCARD_FULL:
                case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
                    if (null != mProgressDialog) {
                        mProgressDialog.dismiss();
                    }
                    if (null != mRemoteService) {
                        mRemoteService.requestPauseDownload();
                    }
                    if (!activity.isFinishing()) {
                        new ErrorAlert()
                                .show(activity,
                                        resources.getString(R.string.downloading_error_title_value),
                                        resources.getString(R.string.failed_sdcard_body_value),
                                        resources.getString(R.string.skip),
                                        resources.getString(R.string.retry),
                                        goToModeEx,
                                        reTryEx).show();
                    }
                    break;
                case IDownloaderClient.STATE_DOWNLOADING:
                    Log.e("@", "STATE_DOWNLOADING");
                    break;
                case IDownloaderClient.STATE_CONNECTING:
                    break;
                case IDownloaderClient.STATE_FETCHING_URL:
                    break;
                // The file is now on disk, so calling initData again takes the extraction branch
                // unless the main data already exists.
                case IDownloaderClient.STATE_COMPLETED:
                    Log.e("@", "STATE_COMPLETED");

                    mProgressDialog.setMessage("preparing_assets");
                    mProgressDialog.dismiss();

                    this.initData();
                    break;
                // State value 7 asks the service to continue the download unless stopDownload is
                // set.
                case 7:
                    Log.e("@", "stopDownload: " + activity.stopDownload);
                    if (null != mRemoteService && !this.stopDownload) {
                        Log.e("@", "requestContinueDownload");
                        mRemoteService.requestContinueDownload();
                    }
                    break;
                // These pause states, and any state not listed, are left alone.
                case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
                case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
                case IDownloaderClient.STATE_PAUSED_ROAMING:
                default:
                    break;
            }
        } catch (Exception ignore) { }


    }

    /**
     * Progress arrives off the UI thread; posting moves setProgress onto the main thread. It needs
     * mProgressDialog to have been created by showsDownloadProgress.
     */
    private void changeDownloadPercentageValue(final int percents) {
        mainlayout.post(new Runnable() {
            @Override
            public void run() {
                mProgressDialog.setProgress(percents);
            }
        });
    }

    /**
     * Posts to the label's own view; passing null clears its text.
     */
    private void changePercentageExtractValue(final String vlaue) {
        percentageLogo.post(new Runnable() {
                @Override
                public void run() {
                    percentageLogo.setText(vlaue);
                }
        });
    }

    /**
     * Removes older data folders first so files absent from the new archive do not linger, then
     * extracts the archive into the data folder. Progress and completion come back through the
     * ExtractZip listener callbacks below.
     */
    private void startExtractZip() {
        Log.e("@", "startExtractZip...");
        // delete old data files
        String _directory = IO_Environment.getAppDirectory(context);
        (new FileIO()).deleteDirectory(_directory.concat("/Android/data/com.melvilix.android/data/model/hmm"));
        (new FileIO()).deleteDirectory(_directory.concat("/Android/data/com.melvilix.android/data/model/dic"));
        (new FileIO()).deleteDirectory(_directory.concat("/Android/data/com.melvilix.android/data/model/lm"));
        (new FileIO()).deleteDirectory(_directory.concat("/Android/data/com.melvilix.android/data/json750"));
        (new FileIO()).deleteDirectory(_directory.concat("/Android/data/com.melvilix.android/data/etag750"));
        (new FileIO()).deleteDirectory(_directory.concat("/Android/data/com.melvilix.android/data/audio/tokens"));
        (new FileIO()).deleteDirectory(_directory.concat("/Android/data/com.melvilix.android/data/audio/reciters"));

        // create a data dir
        (new FileIO()).mkdirs(context, "/Android/data/com.melvilix.android/data");

        // extract zip file
        String cObb = _directory.concat(this.cObbDir);
        String cDirData = _directory.concat("/Android/data/com.melvilix.android/data");
        (new ExtractZip(activity))
                .extractFile(new File(cObb),
                             new File(cDirData));
    }

    /**
     * Marks an extraction as running so initData does not begin another.
     */
    @Override
    public void onStartExtractZip() {
        Log.e("@", "-onStartExtractZip");
        this.startExtractZip = true;
        changePercentageExtractValue(null);
    }

    /**
     * Clears the running flag, so a later initData may start again.
     */
    @Override
    public void onStopExtractZip() {
        Log.e("@", "-onStopExtractZip");
        this.startExtractZip = false;
        changePercentageExtractValue(null);
    }

    /**
     * Shows 100 %, deletes the archive on a background thread and opens the next screen, unless
     * the activity is already finishing.
     */
    @Override
    public void onDoneExtractZip() {
        Log.e("@","-onDoneExtractZip");
        changePercentageExtractValue("100 %");
        this.startExtractZip = false;
        // The archive is deleted only here, after a successful extraction; the error path keeps it
        // on disk for a retry.
        Thread t = new Thread() {
            public void run() {
                Log.e("@", "-deleteDirectory...");
                String _directory = IO_Environment.getAppDirectory(context);
                Log.e("@","-cObbNameDir: " + cObbDir);
                Log.e("@","-deleteDirectory: " + (new FileIO()).deleteDirectory(_directory.concat(cObbDir)));
            }
        };
        t.start();
        if (!activity.isFinishing()) {
            goToModeActivity();
        }
    }

    @Override
    public void onExtractZipProgress(String item, int currentPosition) {
        Log.e("@","-onExtractZipProgress :: " + currentPosition + "  ,item:  " + item);

        // Expected entry count for each app variant, used as the denominator. For example, the
        // free variant at position 976 gives 976 * 100 / 1952 = 50 %.
        int fileCount = 0;
        String cPackageName = getPackageName();
        if (SysConstants.isTasmeeFreeApp(cPackageName)) {
            fileCount = 1952;
        } else if (SysConstants.isTasmeePaidApp(cPackageName)) {
            fileCount = 3166;
        } else if (SysConstants.isMoallemApp(cPackageName)) {
            fileCount = 1213;
        }

        currentPosition = (currentPosition * 100)/ fileCount;
        changePercentageExtractValue(((long) currentPosition) + " %");
    }

    /**
     * Resets the running flag and label, then posts a storage error alert to the main thread
     * offering skip or retry.
     */
    @Override
    public void onErrorExtractZip(String msg) {
        Log.e("@","-onErrorExtractZip" + msg);
        this.startExtractZip = false;
        changePercentageExtractValue(null);

        final Executable goToModeEx = new Executable() {
            @Override
            public void execute() {
                goToModeActivity();
            }
        };
        final Executable reTryEx = new Executable() {
            @Override
            public void execute() {
                loadData();
            }
        };

        try {
            mainlayout.post(new Runnable() {
                @Override
                public void run() {
                    if (!activity.isFinishing()) {
                        new ErrorAlert()
                                .show(activity,
                                        "",
                                        resources.getString(R.string.failed_sdcard_body_value),
                                        resources.getString(R.string.skip),
                                        resources.getString(R.string.retry),
                                        goToModeEx,
                                        reTryEx).show();
                    }
                }
            });
        } catch (WindowManager.BadTokenException ignore) {}
    }

    /**
     * Has no body, so the calls from onResume and loadData do nothing.
     */
    private void reloadLang() {}
}
