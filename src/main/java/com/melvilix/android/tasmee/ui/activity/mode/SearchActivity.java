/*
 * Runs a search screen that matches typed text or a spoken phrase against a local SQLite store and
 * lists the matches. Tapping a match opens a dialog that passes its page, surah, ayah and token
 * range on to one of several modes. Each text change cancels the running SearchResultThread,
 * clears the list and starts a background lookup. That lookup stores its matches in the shared
 * quranSearchBeens field, and loadingQuranSearchBeans then draws them on the UI thread. Voice
 * input runs through a GoogleSpeechRecognition object that initService rebuilds and that onPause,
 * onStop and onDestroy kill; its first match is written into the SearchView, which re-enters the
 * typed path. The big mic button's drawable id, stored as its tag, decides whether a tap starts or
 * stops recognition, while static flags carry permission state from one resume to the next.
 */
package com.melvilix.android.tasmee.ui.activity.mode;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDex;

import com.android.eqra.fobeid.io.bean.SearchBean;
import com.android.eqra.fobeid.io.db.SQLiteDB;
import com.android.eqra.fobeid.io.tmp.SharedPreferencesIO;
import com.android.eqra.fobeid.recognition.goolge.GoogleSpeechRecognition;
import com.android.eqra.fobeid.ui.adapter.SearchAdapter;
import com.android.eqra.fobeid.ui.locale.LocaleUI;
import com.android.eqra.fobeid.utility.AppAnalytics;
import com.android.eqra.fobeid.utility.AppScreen;
import com.android.eqra.fobeid.utility.PermissionUtils;
import com.android.eqra.fobeid.utility.SearchText;
import com.android.eqra.fobeid.utility.SysConstants;
import com.melvilix.android.tasmee.GOTO;
import com.melvilix.android.tasmee.R;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Serves as both the SearchView text listener and the speech listener, so typed and spoken input
 * feed the same result list and the same mic-button state.
 */
public class SearchActivity extends AppCompatActivity implements SearchView.OnQueryTextListener,
        GoogleSpeechRecognition.GoogleSpeechRecognitionListener {
    /**
     * Always this activity once onCreate has run. Inner listeners and the background task reach
     * shared fields such as quranSearchBeens and searchResultThread through it.
     */
    private SearchActivity activity;
    /**
     * The application context, assigned in onCreate. onResume, the font loaders and the database
     * lookup all use it, so onCreate must have run before any of them.
     */
    private Context context;
    /**
     * Static, so it is shared by every instance of this screen. Each onCreate replaces it with
     * that instance's resources.
     */
    private static Resources resources;

    private RelativeLayout mainLayout;

    /**
     * Screen Components
     */
    private AppCompatTextView mainTitle;
    private SearchView searchText;
    private AppCompatTextView countResultLable;
    private AppCompatTextView countResultValue;
    private ListView listViewSearch;

    private AppCompatTextView micHint;
    private AppCompatImageButton micBtn;
    private AppCompatImageButton micBtnActionBar;
    private AppCompatImageButton tutorialBtnActionBar;

    private Bundle bundle;


    private Typeface mFont;
    /**
     * Current matches. restSearchList replaces it with a new empty list, and a finished lookup
     * replaces it with a copy of its rows. List clicks read it by row position, so it must hold
     * the list the adapter shows.
     */
    private ArrayList<SearchBean> quranSearchBeens;
    private SearchAdapter searchAdapter;
    private GoogleSpeechRecognition gSpeechRecognition;
    /**
     * The most recent lookup task. It is cancelled before a new one starts, and whether it is null
     * or cancelled decides if the big mic button may be shown.
     */
    private SearchResultThread searchResultThread;
    /**
     * These four static fields outlive a single instance. onRequestPermissionsResult sets the
     * flags and onResume reads and resets them, which spaces permission prompts across resumes.
     */
    private static AlertDialog goToSettingsAlert = null;
    private static boolean isNeverAsk = false;
    private static String neverAskPermission = "";
    private static boolean isPermissionDenied = false;

    //----------------------------------------------------------------------------------------------------


    /**
     * onStart
     */
    @Override
    protected void onStart() {
        super.onStart();
    }


    /**
     * onStop
     */
    @Override
    protected void onStop() {
        // Releases the speech recognizer before the activity stops, so no recognition callbacks
        // reach a hidden screen.
        killService();
        super.onStop();
    }

    /**
     * applyOverrideConfiguration
     */
    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // Keeps only the override's uiMode and copies every other setting from the base context's
        // configuration. The locale applied in attachBaseContext therefore survives the override,
        // and the night-mode setting is still honoured.
        if (overrideConfiguration != null) {
            int uiMode = overrideConfiguration.uiMode;
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }


    /**
     * attachBaseContext
     *
     * @param base
     */
    @Override
    protected void attachBaseContext(Context base) {
        Context newBase;
        // Wraps the incoming context in the locale saved in preferences before handing it to the
        // superclass, so every resource this activity loads resolves in the chosen language.
        newBase = new LocaleUI(base).UpdateConfigurationResources(base, new SharedPreferencesIO(base).getLatestLocale());
        super.attachBaseContext(newBase);

        // Runs only after super.attachBaseContext, because MultiDex.install needs this context's
        // base to be attached.
        MultiDex.install(this);
    }


    /**
     * onWindowFocusChanged
     *
     * @param hasFocus
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.e("###SEARCH", "--onWindowFocusChanged");
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * onResume
     */
    @Override
    protected void onResume() {
        // Each resume reapplies the saved locale, rebuilds the recognizer and refreshes fonts,
        // texts and layout direction, so a language change made elsewhere shows up on return.
        Log.e("###SEARCH", "-onResume");
        /** Change app language to current language*/
        new LocaleUI(context).UpdateConfigurationResources(context, new SharedPreferencesIO(context).getLatestLocale());

        /**Init Service*/
        initService();

        /**Reload page*/
        reLoadPage();

        /**
         * Check if Permission Not allowed then..
         * Display RequestPermission popup again if Permission allowed for first time
         * Display Setting popup if user select never ask again option
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Receives the permissions still missing. Example: on the first resume with no flags
            // set, it asks again with request code 123. If the user then denies and a rationale is
            // still allowed, the next resume only clears isPermissionDenied. If the user picked
            // never ask again, the next resume shows the settings alert for that permission and
            // resets both never-ask fields.
            String[] deniedPermission = new PermissionUtils().hasPermissions(activity, SysConstants.APP_FULL_PERMISSIONS);
            if (deniedPermission != null && deniedPermission.length > 0) {
                Log.e("###LOGO", "deniedPermissions: " + deniedPermission.toString());
                if (isNeverAsk && !TextUtils.isEmpty(neverAskPermission)) {
                    isNeverAsk = false;
                    goToSettingsAlert = PermissionUtils.goToSettings(activity, goToSettingsAlert, neverAskPermission);
                    neverAskPermission = "";
                } else if (isPermissionDenied) {
                    isPermissionDenied = false;
                } else {
                    requestPermissions(deniedPermission, 123);
                }
                // Each branch still calls super.onResume before returning early, as the activity
                // lifecycle requires.
                super.onResume();
                return;
            }
        }

        super.onResume();
    }


    /**
     * onRequestPermissionsResult
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.e("###LOGO", "--onRequestPermissionsResult requestCode: " + requestCode + "  permissions: " + permissions.toString() + "  grantResults: " + grantResults.toString());
        /**
         * Check if user selected never ask again option
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && !isNeverAsk && TextUtils.isEmpty(neverAskPermission)) {
            for (String p : permissions) {
                // A permission that may still show a rationale was denied but can be asked for
                // again.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, p)) {
                    isPermissionDenied = true;
                    Log.e("###LOGO", "denied::: " + p);
                } else {
                    // With no rationale allowed, a granted permission is just logged. A refused
                    // one is treated as never-ask-again, and the loop stops there, so only the
                    // first such permission is remembered.
                    if (ActivityCompat.checkSelfPermission(this, p) == PackageManager.PERMISSION_GRANTED) {
                        Log.e("###LOGO", "allowed::: " + p);
                    } else {
                        isNeverAsk = true;
                        neverAskPermission = p;
                        Log.e("###LOGO", "set to never ask again::: " + p);
                        break;
                    }
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * reLoadPage
     */
    private void reLoadPage() {
        // Font first, then texts, then layout state, so the text and icons set in the later steps
        // use the new typeface.
        reLoadFont();
        reLoadValues();
        reLoadUI();
    }

    /**
     * reLoadFont
     */
    private void reLoadFont() {
        // An RTL locale selects the Arabic font asset and any other locale selects the English
        // one. The count value always gets the US text locale and the English font, whatever the
        // interface language.
        if (SysConstants.isRTLLocat(new SharedPreferencesIO(context).getLatestLocale())) {
            mFont = Typeface.createFromAsset(this.getAssets(), SysConstants.FONT_ARABIC);
        } else {
            mFont = Typeface.createFromAsset(this.getAssets(), SysConstants.FONT_ENGLISH);
        }
        this.mainTitle.setTypeface(mFont);
        this.countResultLable.setTypeface(mFont);
        this.micHint.setTypeface(mFont);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            this.countResultValue.setTextLocale(Locale.US);
        }
        this.countResultValue.setTypeface(Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ENGLISH));


    }

    /**
     * reLoadValues
     */
    private void reLoadValues() {
        // Each view is null-checked before its localized string is set.
        if (this.mainTitle != null) {
            this.mainTitle.setText(resources.getString(R.string.search_value));
        }
        if (this.countResultLable != null) {
            this.countResultLable.setText(resources.getString(R.string.count_of_results));
        }
        if (this.searchText != null) {
            this.searchText.setQueryHint(resources.getString(R.string.write_search_word));
        }
    }


    /**
     * reLoadUI
     */
    private void reLoadUI() {
        // In an RTL locale the layout is mirrored and the action-bar mic is placed on the left.
        // Otherwise it sits on the right, vertically centred in both cases.
        if (SysConstants.isRTLLocat(new SharedPreferencesIO(context).getLatestLocale())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                mainLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) micBtnActionBar.getLayoutParams();
            params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;

        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                mainLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            }
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) micBtnActionBar.getLayoutParams();
            params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        }

        // Rebuilds the big mic look from the flags set by the show*Icon methods. Activated means
        // error, selected alone means recording, and neither means idle. The error case always
        // shows the voice_not_captured text, not the message that caused it.
        if (micBtn != null && micHint != null) {
            if (micBtn.isActivated()) {
                showErrorIcon(resources.getString(R.string.voice_not_captured));
            } else {
                if (micBtn.isSelected()) {
                    showStopIcon();
                } else {
                    showMicIcon();
                }
            }
        }

        // The small action-bar mic is visible only while there are matches on screen.
        if (quranSearchBeens != null && quranSearchBeens.size() > 0) {
            micBtnActionBar.setVisibility(View.VISIBLE);
        } else {
            micBtnActionBar.setVisibility(View.GONE);
        }
    }


    /**
     * onCreate
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e("###SEARCH", "-onCreate");
        // Goes full screen before setContentView, then sets up the SDK, then the fields.
        // initialComponents needs context and resources, and setActions needs the views that
        // initialComponents finds.
        super.onCreate(savedInstanceState);

        /**
         * Make Full Screen app
         */
        new AppScreen().fullScreen(this);

        /**
         * Bind Screen UI.
         */
        setContentView(R.layout.activity_search);


        // Any exception from the Facebook SDK setup is swallowed, so the search screen still opens
        // when that setup fails.
        try {

            FacebookSdk.setApplicationId(getString(R.string.facebook_app_id));
            FacebookSdk.sdkInitialize(this);
            AppEventsLogger.activateApp(getApplication());
            FacebookSdk.setAutoLogAppEventsEnabled(true);

        } catch (Exception e) {

        }
        /**
         * Initial Components
         */
        this.activity = this;
        this.context = getApplicationContext();
        resources = getResources();
        this.bundle = getIntent().getExtras();
        // Starts with the Arabic font; reLoadFont in onResume switches it to match the saved
        // locale.
        this.mFont = Typeface.createFromAsset(this.getAssets(), SysConstants.FONT_ARABIC);

        //------Send Analytics----------//
        AppAnalytics appAnalytics = new AppAnalytics();
        appAnalytics.sendCurrentScreen(this.activity, context, "Search.SCREEN");
        initialComponents();
        setActions();
    }


    /**
     * Initial Components
     */

    private void initialComponents() {
        // Below API 16 View.setBackground does not exist, so the older setBackgroundDrawable call
        // is used there.
        FrameLayout statusBarView = (FrameLayout) findViewById(R.id.statusBarSearchActivity);
        if (Build.VERSION.SDK_INT < 16) {
            statusBarView.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.gradient_upper_bar_brown));
        } else {
            statusBarView.setBackground(ContextCompat.getDrawable(context, R.drawable.gradient_upper_bar_brown));
        }
        this.mainTitle = (AppCompatTextView) findViewById(R.id.titleStatusBar2);

        this.mainLayout = (RelativeLayout) findViewById(R.id.mainLayoutSearchActivity);
        this.searchText = (SearchView) findViewById(R.id.searchTextSearchActivity);
        this.countResultLable = (AppCompatTextView) findViewById(R.id.countResultLableSearchActivity);
        this.countResultValue = (AppCompatTextView) findViewById(R.id.countResultValueSearchActivity);
        this.listViewSearch = (ListView) findViewById(R.id.listViewSearchActivity);

        this.micHint = (AppCompatTextView) findViewById(R.id.micHintSearchActivity);
        this.micBtn = (AppCompatImageButton) findViewById(R.id.micBtnSearchActivity);
        this.micBtnActionBar = (AppCompatImageButton) findViewById(R.id.btn1StatusBar2);
        this.tutorialBtnActionBar = (AppCompatImageButton) findViewById(R.id.btn2StatusBar2);
        // The status bar's second button is hidden and its first is reused as the small mic.
        this.tutorialBtnActionBar.setVisibility(View.GONE);

        this.micBtnActionBar.setImageResource(R.drawable.ic_mic_white);

        // The tag holds the current drawable id and is the state the click and RMS handlers read
        // back. Example: the tag ic_stop_white means a tap stops recording.
        this.micBtn.setTag(R.mipmap.ic_mic_white);
        // Starts with the count label and value hidden.
        setCountResult(0);

        // set searchview text typeface
        int searchTextId = searchText.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        TextView searchPlate = (TextView) searchText.findViewById(searchTextId);
        if (searchPlate != null) {
            searchPlate.setTypeface(Typeface.createFromAsset(this.getAssets(), SysConstants.FONT_ARABIC));
        }
        this.mainTitle.setTypeface(mFont);
        this.countResultLable.setTypeface(mFont);
        this.micHint.setTypeface(mFont);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            this.countResultValue.setTextLocale(Locale.US);
        }
        this.countResultValue.setTypeface(Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ENGLISH));

        this.mainTitle.setText(resources.getString(R.string.search_value));


        // search text
        searchText.setImeOptions(2); // 2 equ. IME_ACTION_GO
        // Sets the listener, expands the SearchView with setIconified(false) so the field stays
        // visible, then clears focus and hides the keyboard so it does not pop up on entry.
        searchText.setIconifiedByDefault(true);
        searchText.setFocusable(true);
        searchText.requestFocusFromTouch();
        searchText.setOnQueryTextListener(this);
        searchText.setIconified(false);
        searchText.clearFocus();

        hideKeyboard();
        // Opens with an empty list, which also shows the big mic through setAdapter(null).
        restSearchList();
    }


    /**
     * setActions
     */
    private void setActions() {
        /**
         * OnResult Click
         */
        listViewSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes quranSearchBeens directly. That is correct only while
                // the adapter shown is built over this same list, which loadingQuranSearchBeans
                // ensures.
                if (activity.quranSearchBeens != null && !activity.quranSearchBeens.isEmpty()) {
                    Log.e("#####SEARCH", "listViewSearch, setOnItemClickListener: quranSearchBeens.size " + activity.quranSearchBeens.size() + "  position: " + position);
                    SearchBean item = activity.quranSearchBeens.get(position);
                    goTOPopup(item);
                }
            }
        });


        /**
         * Micro Button Clicks
         */
        this.micBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any press first hides the keyboard and clears the current results.
                hideKeyboard();
                restSearchList();

                // The tag is an Integer set with setTag, read back through its string form. The
                // stop id stops recording and shows the mic, while the mic or exclamation id
                // starts a new recording; any other tag does nothing.
                if (micBtn != null && micBtn.getTag() != null && Integer.parseInt(micBtn.getTag().toString()) == R.mipmap.ic_stop_white) {
                    Log.e("#####", "Convert Stop to Mic");
                    //------------- stop service ------------------//
                    stopService();
                    showMicIcon();
                    //------Send Analytics----------//
                    AppAnalytics appAnalytics = new AppAnalytics();
                    appAnalytics.sendCurrentAction(activity, context, "Search", "Btn 'Icon Stop Mic'");
                } else if (micBtn != null && micBtn.getTag() != null && (Integer.parseInt(micBtn.getTag().toString()) == R.mipmap.ic_mic_white || Integer.parseInt(micBtn.getTag().toString()) == R.mipmap.ic_exclamation_white)) {
                    Log.e("#####", "Convert Mic to Stop");
                    // initService kills and recreates the recognizer, so each recording starts
                    // from a fresh instance even after an error.
                    initService();
                    //------------- start service ------------------//
                    starService();
                    showStopIcon();
                    //------Send Analytics----------//
                    AppAnalytics appAnalytics = new AppAnalytics();
                    appAnalytics.sendCurrentAction(activity, context, "Search", "Btn 'Icon Start Mic'");
                }
            }
        });

        /**
         * Micro Button Clicks
         */
        this.micBtnActionBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Works only while results are shown. It cancels any pending lookup, empties the
                // query without submitting it, and then starts a fresh recording.
                if (quranSearchBeens != null && quranSearchBeens.size() > 0) {
                    if (activity.searchResultThread != null) {
                        searchResultThread.cancel(true);
                    }

                    searchText.setQuery("", false);
                    searchText.setQueryHint(resources.getString(R.string.write_search_word));
                    searchText.clearFocus();

                    hideKeyboard();
                    restSearchList();
                    Log.e("#####", "Convert Small Mic to Stop");
                    // The stop icon is posted first, then the old recognizer is stopped, rebuilt
                    // and started.
                    showStopIcon();
                    stopService();
                    initService();
                    starService();

                    //------Send Analytics----------//
                    AppAnalytics appAnalytics = new AppAnalytics();
                    appAnalytics.sendCurrentAction(activity, context, "Search", "Btn 'Bar Icon Start Mic'");

                }
            }
        });
    }


    /**
     * onQueryTextSubmit
     *
     * @param query
     * @return
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting only hides the keyboard and logs analytics, because the lookup already runs
        // on every text change. Returning true tells the SearchView the submit was handled.
        hideKeyboard();
        // Only null, empty or a single space is skipped. Two spaces would still be logged.
        if (query != null && !query.equals("") && !query.equals(" ")) {
            //------Send Analytics----------//
            AppAnalytics appAnalytics = new AppAnalytics();
            appAnalytics.sendCurrentAction(activity, context, "Search", "By Text, Result", query);
        }
        return true;
    }

    /**
     * onQueryTextChange
     *
     * @param newText
     * @return
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        Log.e("###SEARCH", "--onQueryTextChange" + newText);
        // Cancels the previous lookup. The task checks isCancelled before storing its rows, so a
        // stale result does not replace newer ones.
        if (activity.searchResultThread != null) {
            searchResultThread.cancel(true);
        }

        restSearchList();
        if (newText != null && !TextUtils.isEmpty(newText)) {
            // Uses View.isDirty, carried to the task as the string "true" or "false" and turned
            // back into a boolean in onPostExecute. When it is true and nothing matches, the query
            // is cleared.
            boolean isDraty = searchText.isDirty();
            activity.searchResultThread = new SearchResultThread(activity);
            String[] params = {"" + newText, "" + isDraty};
            // From API 11 on, the thread-pool executor is used, so consecutive lookups may
            // overlap. Only those not cancelled write their rows.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                searchResultThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
            } else {
                searchResultThread.execute(params);
            }
        } else {
            // The mic is shown only if no lookup is running. A lookup that had already finished
            // cannot be cancelled, so isCancelled stays false and the icon is left as it is.
            if (activity.searchResultThread == null || (activity.searchResultThread != null && activity.searchResultThread.isCancelled())) {
                showMicIcon();
            }
        }
        // Returning false leaves the SearchView free to show any suggestions it has.
        return false;
    }

    /**
     * hideKeyboard
     */
    private void hideKeyboard() {
        // Returns without acting when no view has focus or the view has no window token.
        InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focuedView = this.getCurrentFocus();
        if (focuedView == null) {
            return;
        }
        IBinder binder = focuedView.getWindowToken();
        if (binder == null) {
            return;
        }
        inputManager.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
    }


    /**
     * restSearchList
     */
    private void restSearchList() {
        // Clears the display through two posted updates and swaps in a new empty list, so an
        // adapter still bound to the old list is not changed under it.
        setAdapter(null);
        setCountResult(0);
        this.quranSearchBeens = new ArrayList<SearchBean>();
    }

    /**
     * loadingQuranSearchBeans
     */
    private void loadingQuranSearchBeans(boolean isDirty) {
        // Posts an empty state first, then, if there are rows, the count and a new adapter. Posted
        // runnables run in order, so the adapter wins.
        setAdapter(null);
        setCountResult(0);
        if (quranSearchBeens != null && quranSearchBeens.size() > 0) {
            synchronized (this) {
                setCountResult(quranSearchBeens.size());
                searchAdapter = getAdapter(quranSearchBeens);
                setAdapter(searchAdapter);
                if (searchAdapter != null) {
                    searchAdapter.notifyDataSetChanged();
                }
            }
        } else {
            // With no rows and the dirty flag set, the query is cleared. That re-enters
            // onQueryTextChange with empty text, and then the no-result message is shown.
            if (isDirty) {
                searchText.setQuery("", true);
            }
            showErrorIcon(resources.getString(R.string.no_result_found_error));
        }
    }


    /**
     * setAdapter
     *
     * @param adapter
     */

    private void setAdapter(final SearchAdapter adapter) {
        // All view changes are posted to the UI thread, so this may be called from any thread. A
        // null adapter selects the empty state and a non-null one selects the results state.
        mainLayout.post(new Runnable() {
            @Override
            public void run() {
                synchronized (this) {
                    try {
                        listViewSearch.setAdapter(adapter);
                        if (searchAdapter != null) {
                            searchAdapter.notifyDataSetChanged();
                        }
                        listViewSearch.invalidate();
                        listViewSearch.requestLayout();

                        if (adapter == null) {
                            countResultLable.setVisibility(View.VISIBLE);
                            countResultValue.setVisibility(View.VISIBLE);
                            listViewSearch.setVisibility(View.GONE);
                            // In the empty state the big mic returns only when no lookup is in
                            // flight, so it does not flash up while results are still loading.
                            if (activity.searchResultThread == null || (activity.searchResultThread != null && activity.searchResultThread.isCancelled())) {
                                micBtn.setVisibility(View.VISIBLE);
                                micHint.setVisibility(View.VISIBLE);
                            }
                            micBtnActionBar.setVisibility(View.GONE);
                        } else {
                            countResultLable.setVisibility(View.VISIBLE);
                            countResultValue.setVisibility(View.VISIBLE);
                            listViewSearch.setVisibility(View.VISIBLE);
                            micBtn.setVisibility(View.GONE);
                            micHint.setVisibility(View.GONE);
                            micBtnActionBar.setVisibility(View.VISIBLE);
                            // Each new result set turns on fast scroll and scrolls back to the
                            // first row.
                            listViewSearch.setFastScrollEnabled(true);
                            listViewSearch.smoothScrollToPosition(0);
                        }

                        mainLayout.invalidate();
                        mainLayout.requestLayout();
                    } catch (NullPointerException e) {
                    }
                }
            }
        });


    }

    /**
     * getAdapter
     *
     * @param list
     * @return
     */
    private SearchAdapter getAdapter(ArrayList<SearchBean> list) {
        // Builds a new adapter on each call over the given list, using the adapter_list_search row
        // layout.
        return new SearchAdapter(activity, resources, R.layout.adapter_list_search, list, true);
    }

    /**
     * setCountResult
     */
    private void setCountResult(final int count) {
        // Posted to the UI thread. A count of zero or less hides both views and sets the value to
        // "0"; a positive count shows both with that number.
        countResultLable.post(new Runnable() {
            @Override
            public void run() {
                if (count > 0) {
                    countResultLable.setVisibility(View.VISIBLE);
                    countResultValue.setVisibility(View.VISIBLE);
                    countResultValue.setText(String.valueOf(count));
                } else {
                    countResultLable.setVisibility(View.GONE);
                    countResultValue.setVisibility(View.GONE);
                    countResultValue.setText(String.valueOf(0));
                }
            }
        });


    }


    /**
     * onStartGoogleRecognizer
     */
    @Override
    public void onStartGoogleRecognizer() {
        Log.e("###SEARCH", "---onStartGoogleRecognizer");
        // Clears any previous results when a recognition session begins.
        restSearchList();
    }

    /**
     * onStopGoogleRecognizer
     */
    @Override
    public void onStopGoogleRecognizer() {
        Log.e("###SEARCH", "---onStopGoogleRecognizer");
        showMicIcon();
    }


    /**
     * onResultsGoogleRecognizer
     *
     * @param results
     */
    @Override
    public void onResultsGoogleRecognizer(ArrayList<String> results) {
        Log.e("###SEARCH", "---onResultsGoogleRecognizer");
        // If there is at least one match, the recognizer is killed and the first match, trimmed,
        // goes into the SearchView with submit set. That fires onQueryTextChange for the lookup
        // and then onQueryTextSubmit for analytics. A match that is blank after trimming leads to
        // the no-result path. A null or empty list shows the internet error instead.
        if (results != null && results.size() > 0) {
            killService();
            String matche = results.get(0).toString().trim();
            restSearchList();

            if (matche != null && !TextUtils.isEmpty(matche)) {
                //------Send Analytics----------//
                AppAnalytics appAnalytics = new AppAnalytics();
                appAnalytics.sendCurrentAction(activity, context, "Search", "By Voice, Result", matche);
                searchText.setQuery(matche, true);
                searchText.clearFocus();
            } else {
                loadingQuranSearchBeans(true);
            }
        } else {
            showErrorIcon(resources.getString(R.string.interent_error_body_value));
            //------Send Analytics----------//
            AppAnalytics appAnalytics = new AppAnalytics();
            appAnalytics.sendCurrentAction(activity, context, "Search", "Error ", "Error: interent_error");

        }

    }


    /**
     * onErrorGoogleRecognizer
     *
     * @param error
     */
    @Override
    public void onErrorGoogleRecognizer(String error) {
        Log.e("###SEARCH", "---onErrorGoogleRecognizer" + error);
        // Clears the results and runs the empty-result path, which clears the query. The later
        // showErrorIcon post then overrides the no-result message with the recognizer's error, or
        // with voice_not_captured when the error is null.
        restSearchList();
        loadingQuranSearchBeans(true);
        if (error == null) {
            showErrorIcon(resources.getString(R.string.voice_not_captured));
        } else {
            showErrorIcon(error);
            // The no-result error stops here. Any other error rebuilds the recognizer with
            // initService so the next tap can record again, and is logged.
            if (error.equals(resources.getString(R.string.no_result_found_error))) return;
            Log.e("###SEARCH", "---onErrorGoogleRecognizer" + error);
            //---------- fire service
            initService();
            //------Send Analytics----------//
            AppAnalytics appAnalytics = new AppAnalytics();
            appAnalytics.sendCurrentAction(activity, context, "Search", "Error ", "Error: " + error);
        }
    }

    /**
     * onRmsChanged
     *
     * @param rmsdB
     */
    @Override
    public void onRmsChanged(final float rmsdB) {
        // Reacts only to positive levels while the button shows stop. The level is treated as dp
        // for the stroke width; for example rmsdB 4 at density 2.0 gives 8 px. The fractional part
        // is dropped by the int cast.
        if (rmsdB > 0 && micBtn != null && micBtn.getTag() != null && Integer.parseInt(micBtn.getTag().toString()) == R.mipmap.ic_stop_white) {
            LayerDrawable circle = (LayerDrawable) ContextCompat.getDrawable(context, R.drawable.circle_red_background_button);
            GradientDrawable gradientDrawable = (GradientDrawable) circle.findDrawableByLayerId(R.id.card_background);
            // Leaves the button unchanged if the layer drawable has no card_background layer.
            if (gradientDrawable == null) return;
            gradientDrawable.setStroke((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rmsdB, resources.getDisplayMetrics()), ContextCompat.getColor(context, R.color.grey2));
            // The stop state is checked again just before the background is set.
            if (micBtn != null && micBtn.getTag() != null && Integer.parseInt(micBtn.getTag().toString()) == R.mipmap.ic_stop_white) {
                micBtn.setBackgroundDrawable(gradientDrawable);
            }
        }
    }


    /**
     * initService
     */
    private void initService() {
        // Kills any existing recognizer before making a new one, and creates its platform
        // recognizer with the application context. starService, stopService and killService do
        // nothing while no recognizer exists.
        killService();
        if (activity != null) {
            this.activity.gSpeechRecognition = new GoogleSpeechRecognition(activity);
        }

        if (context != null && gSpeechRecognition != null) {
            this.gSpeechRecognition.createSpeechRecognizer(context);
        }
    }

    /**
     * starService
     */
    private void starService() {
        if (activity.gSpeechRecognition != null) {
            this.activity.gSpeechRecognition.startRecognizer();
        }
    }

    /**
     * stopService
     */
    private void stopService() {
        if (activity.gSpeechRecognition != null) {
            activity.gSpeechRecognition.stopRecognizer();
        }
    }

    /**
     * killService
     */
    private void killService() {
        if (activity.gSpeechRecognition != null) {
            activity.gSpeechRecognition.killRecognizer();
        }
    }


    /**
     * showMicIcon
     */
    private void showMicIcon() {
        // Posted to the UI thread because recognizer callbacks may call it. Clearing both flags
        // and setting the mic tag marks the idle state that the click handler and reLoadUI read.
        micBtn.post(new Runnable() {
            @Override
            public void run() {
                micBtn.setSelected(false);
                micBtn.setActivated(false);
                micHint.setText(resources.getString(R.string.search_by_voice));
                micHint.setTextColor(ContextCompat.getColor(context, R.color.black));
                micBtn.setImageResource(R.mipmap.ic_mic_white);

                micBtn.setTag(R.mipmap.ic_mic_white);
                micBtn.setBackgroundResource(R.drawable.microphone_custom_background_button);
                micBtn.invalidate();
                micBtn.requestLayout();
            }
        });


    }

    /**
     * showStopIcon
     */
    private void showStopIcon() {
        // Selected with activated cleared marks the recording state. The stop tag makes the next
        // tap stop recording and lets onRmsChanged draw the level ring.
        micBtn.post(new Runnable() {
            @Override
            public void run() {
                micBtn.setSelected(true);
                micBtn.setActivated(false);
                micHint.setText(resources.getString(R.string.recording));
                micHint.setTextColor(ContextCompat.getColor(context, R.color.black));
                micBtn.setImageResource(R.mipmap.ic_stop_white);
                micBtn.setTag(R.mipmap.ic_stop_white);
                micBtn.setBackgroundResource(R.drawable.microphone_custom_background_button);
                micBtn.invalidate();
                micBtn.requestLayout();
            }
        });

    }

    /**
     * showErrorIcon
     */
    private void showErrorIcon(final String error) {
        // Both selected and activated mark the error state, and the big mic and hint are made
        // visible even if the results view had hidden them. The exclamation tag lets the next tap
        // start a new recording.
        micBtn.post(new Runnable() {
            @Override
            public void run() {
                micBtn.setVisibility(View.VISIBLE);
                micHint.setVisibility(View.VISIBLE);

                micBtn.setSelected(true);
                micBtn.setActivated(true);
                micHint.setText(error);
                micHint.setTextColor(ContextCompat.getColor(context, R.color.red));
                micBtn.setImageResource(R.mipmap.ic_exclamation_white);
                micBtn.setTag(R.mipmap.ic_exclamation_white);

                micBtn.setBackgroundResource(R.drawable.microphone_custom_background_button);
                micBtn.invalidate();
                micBtn.requestLayout();
            }
        });


    }

    /**
     * onPause
     */
    @Override
    protected void onPause() {
        // The recognizer is released on pause, and onResume builds a new one through initService.
        killService();
        super.onPause();
    }


    /**
     * onDestroy
     */
    @Override
    protected void onDestroy() {
        killService();
        super.onDestroy();
    }


    /**
     * goTOPopup
     */
    public void goTOPopup(SearchBean searchBean) {
        // A null match or one with page id 0 opens no dialog.
        if (searchBean == null || searchBean.getPageId() == 0) return;
        Log.e("###SEARCH", "--GoTOPopup");


        final AppCompatButton tasmeeBtn;
        final AppCompatButton tasmeeofflineBtn;
        final AppCompatButton memorizeBtn;
        final AppCompatButton mushafBtn;
        final AppCompatButton similaritiesBtn;
        AppCompatButton cancelBtn;
        final AppCompatTextView titleLabel;
        // Create custom dialog object
        final Dialog dialog = new Dialog(activity);
        // Include dialog layout
        dialog.setContentView(R.layout.custom_alert_dialog_search);

        // Only the dialog's own buttons can close it; outside touches and the back key do not.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        cancelBtn = (AppCompatButton) dialog.findViewById(R.id.cancelBtnCustomAlertSearch);
        cancelBtn.setTypeface(mFont);
        cancelBtn.setText(context.getString(R.string.cancel_value));

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //------Send Analytics----------//
                AppAnalytics appAnalytics = new AppAnalytics();
                appAnalytics.sendCurrentAction(activity, context, "Search", "Alert 'Go to Mode'", "Skip");
                dialog.dismiss();
            }
        });
        // Looks up the platform titleDivider by name and makes it transparent when it exists.
        View divider = dialog.findViewById(dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null));
        if (divider != null) {
            divider.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
        }
        titleLabel = (AppCompatTextView) dialog.findViewById(R.id.titleLabelCustomAlertSearch);
        titleLabel.setTypeface(mFont);
        titleLabel.setText(context.getString(R.string.go_to_verse));

        // pop data
        final int pageIndex = searchBean.getPageId();
        final int surahIndex = searchBean.getSurahIndex();
        final int ayahFromIndex = searchBean.getAyahIndex();
        final int tokenFromIndex = searchBean.getSearchStartTokenIndex();
        final int tokenToIndex = searchBean.getSearchEndTokenIndex();

        tasmeeBtn = (AppCompatButton) dialog.findViewById(R.id.tasmeeBtnCustomAlertSearch);
        tasmeeBtn.setTypeface(mFont);
        tasmeeBtn.setText(context.getString(R.string.tasmee));
        tasmeeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //------Send Analytics----------//
                AppAnalytics appAnalytics = new AppAnalytics();
                appAnalytics.sendCurrentAction(activity, context, "Search", "Alert 'Go to Mode'", "mode:  Tasmee");
                // Each mode button follows the same pattern: it logs the choice, calls GOTO.mode
                // with this screen's search mode id as the source and its own target mode id, then
                // dismisses the dialog.
                new GOTO().mode(activity, context, pageIndex, 0, surahIndex, ayahFromIndex, ayahFromIndex, tokenFromIndex, tokenToIndex, SysConstants.ACTIVITY_SEARCH_MODE_ID, SysConstants.ACTIVITY_TASMEE_DEEP_OFFLINE_MODE_ID, SysConstants.ACTION_SEARCH_TYPE);
                dialog.dismiss();
            }
        });

        tasmeeofflineBtn = (AppCompatButton) dialog.findViewById(R.id.tasmeeofflineBtnCustomAlertSearch);
        tasmeeofflineBtn.setTypeface(mFont);
        tasmeeofflineBtn.setText(context.getString(R.string.tasmee_pocket));
        tasmeeofflineBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //------Send Analytics----------//
                AppAnalytics appAnalytics = new AppAnalytics();
                appAnalytics.sendCurrentAction(activity, context, "Search", "Alert 'Go to Mode'", "mode:  Tasmee Pocket");
                new GOTO().mode(activity, context, pageIndex, 0, surahIndex, ayahFromIndex, ayahFromIndex, tokenFromIndex, tokenToIndex, SysConstants.ACTIVITY_SEARCH_MODE_ID, SysConstants.ACTIVITY_TASMEE_DEEP_SOCKET_MODE_ID, SysConstants.ACTION_SEARCH_TYPE);
                dialog.dismiss();
            }
        });

        similaritiesBtn = (AppCompatButton) dialog.findViewById(R.id.similaritiesBtnCustomAlertSearch);
        similaritiesBtn.setTypeface(mFont);
        similaritiesBtn.setText(context.getString(R.string.similarities_mode));
        similaritiesBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //------Send Analytics----------//
                AppAnalytics appAnalytics = new AppAnalytics();
                appAnalytics.sendCurrentAction(activity, context, "Search", "Alert 'Go to Mode'", "mode:  Similarities");
                new GOTO().mode(activity, context, pageIndex, 0, surahIndex, ayahFromIndex, ayahFromIndex, tokenFromIndex, tokenToIndex, SysConstants.ACTIVITY_SEARCH_MODE_ID, SysConstants.ACTIVITY_SIMILARITIES_MODE_ID, SysConstants.ACTION_SEARCH_TYPE);
                dialog.dismiss();
            }
        });


        memorizeBtn = (AppCompatButton) dialog.findViewById(R.id.memorizeBtnCustomAlertSearch);
        memorizeBtn.setTypeface(mFont);
        memorizeBtn.setText(context.getString(R.string.memorize));
        memorizeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //------Send Analytics----------//
                AppAnalytics appAnalytics = new AppAnalytics();
                appAnalytics.sendCurrentAction(activity, context, "Search", "Alert 'Go to Mode'", "mode:  Mus-haf");
                new GOTO().mode(activity, context, pageIndex, 0, surahIndex, ayahFromIndex, ayahFromIndex, tokenFromIndex, tokenToIndex, SysConstants.ACTIVITY_SEARCH_MODE_ID, SysConstants.ACTIVITY_MEMORIZE_MODE_ID, SysConstants.ACTION_SEARCH_TYPE);
                dialog.dismiss();
            }
        });


        mushafBtn = (AppCompatButton) dialog.findViewById(R.id.mushafBtnCustomAlertSearch);
        mushafBtn.setTypeface(mFont);
        mushafBtn.setText(context.getString(R.string.mushaf));
        mushafBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //------Send Analytics----------//
                AppAnalytics appAnalytics = new AppAnalytics();
                appAnalytics.sendCurrentAction(activity, context, "Search", "Alert 'Go to Mode'", "mode:  Memorize");
                new GOTO().mode(activity, context, pageIndex, 0, surahIndex, ayahFromIndex, ayahFromIndex, tokenFromIndex, tokenToIndex, SysConstants.ACTIVITY_SEARCH_MODE_ID, SysConstants.ACTIVITY_MUSHAF_MODE_ID, SysConstants.ACTION_SEARCH_TYPE);
                dialog.dismiss();
            }
        });


        // remove background color
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        // If the activity's window is no longer valid, show throws BadTokenException; it is caught
        // and the dialog is simply not shown.
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
        }
    }

    //----------------------------------------------------------------------------------------------------


    private class SearchResultThread extends AsyncTask<String, Void, String> {
        private final Context mContext;

        public SearchResultThread(Context context) {
            this.mContext = context;
        }

        @Override
        public void onPreExecute() {
            Log.e("###SEARCH", "-- onPreExecute SearchResultThread");
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            Log.e("###SEARCH", "-- doInBackground SearchResultThread");
            // Normalises the query with SearchText.cleanup before the database call. The rows are
            // stored only if the task was not cancelled meanwhile, and the dirty flag string is
            // returned unchanged for onPostExecute.
            ArrayList<SearchBean> searchBeens = new SQLiteDB().getSearchData(context, SearchText.cleanup(params[0], false));
            if (!isCancelled()) {
                // Stores a copy in the field the UI thread reads, replacing the list rather than
                // changing it in place.
                activity.quranSearchBeens = new ArrayList<>(searchBeens);
            }
            return params[1];

        }

        @Override
        protected void onPostExecute(final String result) {
            Log.e("###SEARCH", "-- onPostExecute SearchResultThread");
            // AsyncTask does not normally call onPostExecute after a cancel; the extra check
            // guards it. The drawing is posted to mainLayout so it runs after updates already
            // queued. Any non-null result other than "false" counts as dirty.
            if (!isCancelled()) {
                mainLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        boolean isDirty = ((result != null && !result.equals("false")) ? true : false);
                        loadingQuranSearchBeans(isDirty);
                    }
                });
            }
        }

    }

    //----------------------------------------------------------------------------------------------------
}
