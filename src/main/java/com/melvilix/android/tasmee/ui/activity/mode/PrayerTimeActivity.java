/*
 * Shows a list of daily prayer times computed from the device's latest location, the current UTC
 * offset and three user-chosen options, and lets the user change those options and two
 * notification switches. onCreate binds the views and attaches listeners. Each onResume reapplies
 * the stored locale, font, texts and layout direction, then checks location permissions and GPS
 * before it restores the saved options and calls getPrayerTimes. getPrayerTimes rounds the
 * coordinates, runs PrayerTimeEngine, saves its inputs back to preferences and refills the static
 * TIMEs list the adapter shows. Permission-denial state kept in static fields carries from
 * onRequestPermissionsResult to the next onResume, where it decides between asking again and
 * opening a settings dialog.
 */
package com.melvilix.android.tasmee.ui.activity.mode;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDex;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.eqra.fobeid.gps.GPSHardware;
import com.android.eqra.fobeid.gps.tmp.GPSTracker;
import com.android.eqra.fobeid.io.tmp.SharedPreferencesIO;
import com.android.eqra.fobeid.praytime.engine.PrayerTimeEngine;
import com.android.eqra.fobeid.praytime.model.PrayerTimeModel;
import com.android.eqra.fobeid.praytime.util.SharedPreferencesIO_PrayerTime;
import com.android.eqra.fobeid.praytime.view.adapter.PrayerTimeRecyclerAdapter;
import com.android.eqra.fobeid.ui.locale.LocaleUI;
import com.android.eqra.fobeid.utility.AppAnalytics;
import com.android.eqra.fobeid.utility.AppScreen;
import com.android.eqra.fobeid.utility.PermissionUtils;
import com.android.eqra.fobeid.utility.SysConstants;
import com.android.eqra.fobeid.utility.ThreadPolicyAndVM;
import com.melvilix.android.notification.receiver._KeepAliveReceiver;
import com.melvilix.android.tasmee.GOTO;
import com.melvilix.android.tasmee.R;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static fields outlive any single instance of the screen, so the chosen options, the displayed
 * times and the pending permission state carry over when the activity is recreated.
 */
public class PrayerTimeActivity extends AppCompatActivity {
    private RelativeLayout mainLayout;
    private AppCompatTextView mainTitle;
    private PrayerTimeActivity activity;
    private Context context;
    private AppCompatImageButton ShareBtn, GPSBtn;
    /**
     * Assigned in onCreate and read by reLoadValues, initialComponents and shareMode to fetch
     * localized strings.
     */
    private static Resources resources;
    private Typeface mFont;
    private Bundle bundle;

    private AppCompatTextView Note;

    /**
     * The adapter is built with this same list object, so getPrayerTimes clears and refills it in
     * place and then notifies that adapter.
     */
    private static List<PrayerTimeModel> TIMEs = new ArrayList<>();
    private RecyclerView cRecyclerView;
    private PrayerTimeRecyclerAdapter cAdapter;

    private CardView CardViewSettings;

    // Settings Item Include
    private AppCompatTextView NotiSettingsText, NotiAlertText, NotiSoundText;
    private LinearLayoutCompat NotiAlertLayout, NotiSoundLayout;
    private SwitchCompat NotiAlertSwitch, NotiSoundSwitch;

    private AppCompatTextView Calc_Method_Text, Time_Format_Text, Juristic_Method_Text;
    private AppCompatSpinner Calc_Method_Spinner, Time_Format_Spinner, Juristic_Method_Spinner;
    /**
     * cCalc_Method is 1-based: spinner position p is stored as p + 1 and mapped back with
     * setSelection(cCalc_Method - 1). The six items give 1..6, so the third item is position 2 and
     * stores 3. The other two values are 0-based spinner positions, 0 or 1.
     */
    private static int cCalc_Method = 1, cJuristic_Method = 0, cTime_Format = 0; // 0:24h or 1:12h
    private AppCompatButton UpdateBtn;

    private AppCompatTextView SettingsBtn;

    private GPSHardware hardware;
    private GPSTracker gpsTracker;

    /**
     * Set by onRequestPermissionsResult when a location permission was refused. onResume or
     * checkGPSAllow then consume it by showing the settings dialog once and resetting both fields.
     */
    private static boolean isNeverAsk = false;
    private static String neverAskPermission = "";

    public PrayerTimeActivity() {
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Broadcasts to the keep-alive receiver when the screen leaves view, so any switch changes
        // made here are picked up by the notification side.
        reStartNotifServic(context);
        super.onStop();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        Log.e("###TIME", "--onRetainCustomNonConfigurationInstance");
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.e("###TIME", "--onWindowFocusChanged");
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.e("###TIME", "--onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        // Reapplies only layout direction and text gravity. Fonts and texts are refreshed in
        // onResume through reLoadPage.
        reLoadUI();
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // Copies every field of the base context's configuration, which is the one LocaleUI
        // returned in attachBaseContext, and then restores only the requested uiMode. Only the ui
        // mode of the override takes effect, and the stored locale is kept. A null override is
        // passed through unchanged.
        if(overrideConfiguration != null) {
            int uiMode = overrideConfiguration.uiMode;
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the incoming context with the stored locale before any resources are read, so
        // strings and layout direction follow the app's chosen language rather than the system
        // one.
        super.attachBaseContext(new LocaleUI(newBase).UpdateConfigurationResources(newBase, new SharedPreferencesIO(newBase).getLatestLocale()));
        MultiDex.install(this);
    }

    @Override
    protected void onResume() {
        Log.e("###TIME", "-onResume");

        // Reapplies the stored locale to the application context on every resume, so a language
        // change made on another screen shows up in the strings that reLoadPage reads next.
        new LocaleUI(context).UpdateConfigurationResources(context, new SharedPreferencesIO(context).getLatestLocale());

        reLoadPage();

        Log.e("###@", "-onResume");
        // Runtime permissions exist only from Android 6. The array returned here is what gets
        // requested, so a non-empty result means location permissions are still needed and no
        // times are computed on this pass.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] mustHAvePermissions = new PermissionUtils().hasPermissions(activity, SysConstants.APP_GPS_PERMISSIONS);
            if (null != mustHAvePermissions && mustHAvePermissions.length > 0) {
                // When the last result recorded a refused permission, the settings dialog is shown
                // once and the flags are reset. Otherwise the request is made again with code 123.
                // The permission dialog pauses the screen, so onResume runs again after the user
                // answers.
                if (isNeverAsk && !TextUtils.isEmpty(neverAskPermission)) {
                    isNeverAsk = false;
                    goToSettingsAlert = new PermissionUtils().goToSettings(activity, goToSettingsAlert, neverAskPermission);
                    neverAskPermission = "";
                } else {
                    requestPermissions(mustHAvePermissions, 123);
                }
                // super.onResume must still run on every early return, or Android aborts the
                // activity.
                super.onResume();
                return;
            }
        }

        // When the hardware helper returns false, the resume ends here and the list keeps its
        // previous contents.
        if (null != hardware && !hardware.forceActivationGPS()) {
            super.onResume();
            return;
        }

        gpsTracker = new GPSTracker(this);
        if(gpsTracker.isOff()){
            gpsTracker = new GPSTracker(this); // to active GPS option after Granted!
        }else {
            Log.e("###TENANT","-locationXY != null");
        }

        // Saved options override the static defaults before spinners are set and times are
        // computed. The calculation method is stored 1-based, hence the minus one. Setting a
        // selection can fire the spinner listeners, which write the same values back.
        PrayerTimeModel timeModelInfo = new SharedPreferencesIO_PrayerTime(context).getPrayerTimeModelInfo();
        cCalc_Method = timeModelInfo.getCalcMethod();
        cJuristic_Method = timeModelInfo.getAsrJuristic();
        cTime_Format = timeModelInfo.getTimeFormat();

        Calc_Method_Spinner.setSelection((cCalc_Method - 1));
        Juristic_Method_Spinner.setSelection(cJuristic_Method);
        Time_Format_Spinner.setSelection(cTime_Format);

        getPrayerTimes();

        super.onResume();
    }

    /**
     * Detection runs only while no refusal is pending, so an earlier result is not overwritten
     * before onResume consumes it. A permission with a rationale counts only if it is one of the
     * GPS permissions. A permission without a rationale that is still not granted is treated as
     * blocked. The loop stops at the first permission it records.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
            String permissions[], int[] grantResults) {
        Log.e("###@", "--onRequestPermissionsResult"
            + " requestCode: " + requestCode + "  permissions: " + permissions.toString() + "  grantResults: " + grantResults.toString());

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!isNeverAsk && TextUtils.isEmpty(neverAskPermission)) {
                for (String permsi : permissions) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permsi)) {
                        Log.e("###@", "denied::: " + permsi);

                        if(Arrays.asList(SysConstants.APP_GPS_PERMISSIONS).contains(permsi.trim())){
                            isNeverAsk = true;
                            neverAskPermission = permsi;
                            break;
                        }
                    } else {
                        if (ActivityCompat.checkSelfPermission(this, permsi) != PackageManager.PERMISSION_GRANTED) {
                            isNeverAsk = true;
                            neverAskPermission = permsi;
                            Log.e("###@", "set to never ask again::: " + permsi);

                            // For the audio-recording permission the flags just set are consumed
                            // at once by checkGPSAllow, which shows the settings dialog if GPS
                            // permissions are still missing.
                            if(permsi.trim().equals("android.permission.RECORD_AUDIO")){
                                isNeverAsk = true;
                                neverAskPermission = permsi;
                                checkGPSAllow();
                            }

                            break;
                        } else {
                            Log.e("###@", "allowed::: " + permsi);
                        }
                    }
                }
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Same permission step as the top of onResume, but with no early return and no time
     * computation afterwards.
     */
    private void checkGPSAllow(){
        final int PERMISSION_REQUEST_CODE = 123;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] mustHAvePermissions = new PermissionUtils().hasPermissions(activity, SysConstants.APP_GPS_PERMISSIONS);
            if (null != mustHAvePermissions && mustHAvePermissions.length > 0) {
                if (isNeverAsk && !TextUtils.isEmpty(neverAskPermission)) {
                    isNeverAsk = false;
                    goToSettingsAlert = new PermissionUtils().goToSettings(activity, goToSettingsAlert, neverAskPermission);
                    neverAskPermission = "";
                } else {
                    requestPermissions(mustHAvePermissions, PERMISSION_REQUEST_CODE);
                }
            }
        }
    }

    /**
     * Order matters only in that all three read the locale stored in preferences: font first, then
     * localized texts and switch states, then direction and gravity.
     */
    private void reLoadPage() {
        reLoadFont();
        reLoadValues();
        reLoadUI();
    }

    private void reLoadFont() {
        // Right-to-left locales get the Arabic asset font and all others the English one. The
        // chosen font is applied to every label and button that shows text.
        if (SysConstants.isRTLLocat(
            new SharedPreferencesIO(context).getLatestLocale()
        )) {
            mFont = Typeface.createFromAsset(getAssets(), SysConstants.FONT_ARABIC);
        } else {
            mFont = Typeface.createFromAsset(getAssets(), SysConstants.FONT_ENGLISH);
        }

        mainTitle.setTypeface(mFont);
        Note.setTypeface(mFont);

        Calc_Method_Text.setTypeface(mFont);
        Time_Format_Text.setTypeface(mFont);
        Juristic_Method_Text.setTypeface(mFont);
        UpdateBtn.setTypeface(mFont);

        SettingsBtn.setTypeface(mFont);

        NotiSettingsText.setTypeface(mFont);
        NotiAlertText.setTypeface(mFont);
        NotiSoundText.setTypeface(mFont);
    }

    private void reLoadValues() {
        // Only the title is null-checked. The other views are bound in initialComponents, which
        // onCreate runs before any onResume.
        if (null != mainTitle) {
            mainTitle.setText(resources.getString(R.string.prayertimes));
        }

        Note.setText(resources.getString(R.string.prayertimes_note));

        Calc_Method_Text.setText(resources.getString(R.string.Calc_Method));
        Time_Format_Text.setText(resources.getString(R.string.Time_Format));
        Juristic_Method_Text.setText(resources.getString(R.string.Juristic_Method));
        UpdateBtn.setText(resources.getString(R.string.done_value));

        SettingsBtn.setText(resources.getString(R.string.settings));

        NotiSettingsText.setText(resources.getString(R.string.Notification_settings));
        NotiAlertText.setText(resources.getString(R.string.Activate_msg_alert));
        NotiSoundText.setText(resources.getString(R.string.Activate_voice_alert));
        // Switch states follow the stored flags. CompoundButton calls its listener only when the
        // state actually changes, so the save-and-broadcast path runs only if the preferences
        // changed while the screen was away.
        NotiAlertSwitch.setChecked(new SharedPreferencesIO_PrayerTime(context).isActivateMSGAlert());
        NotiSoundSwitch.setChecked(new SharedPreferencesIO_PrayerTime(context).isActivateAthanAlert());
    }

    private void reLoadUI() {
        // In a right-to-left locale the page is mirrored, but the spinners and switch rows are
        // forced left-to-right and the labels are right-aligned. The left-to-right branch is the
        // exact opposite. Layout direction needs Android 4.2, while gravity is applied on every
        // version.
        if (SysConstants.isRTLLocat(
            new SharedPreferencesIO(context).getLatestLocale()
        )) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                mainLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                Calc_Method_Spinner.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                Juristic_Method_Spinner.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                Time_Format_Spinner.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                NotiAlertLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                NotiSoundLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            }
            Calc_Method_Text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            Juristic_Method_Text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            Time_Format_Text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            NotiSettingsText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            NotiAlertText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            NotiSoundText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        } else {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                mainLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                Calc_Method_Spinner.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                Juristic_Method_Spinner.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                Time_Format_Spinner.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                NotiAlertLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                NotiSoundLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
            Calc_Method_Text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            Juristic_Method_Text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            Time_Format_Text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            NotiSettingsText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            NotiAlertText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            NotiSoundText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Thread policy is set before super.onCreate so it already applies while the layout
        // inflates.
        new ThreadPolicyAndVM().setThreadPolicyAndVM();

        Log.e("###TIME", "-onCreate");

        super.onCreate(savedInstanceState);
        new AppScreen().fullScreen(this);
        setContentView(R.layout.activity_prayer_time);

        // Any exception from the analytics SDK setup is swallowed so that the screen still opens.
        try {
            FacebookSdk.setApplicationId(getString(R.string.facebook_app_id));
            FacebookSdk.sdkInitialize(this);
            AppEventsLogger.activateApp(getApplication());
            FacebookSdk.setAutoLogAppEventsEnabled(true);
        } catch (Exception ignored) {
        }

        activity = this;
        // The application context is used for preferences, analytics and drawable lookups, while
        // the activity itself is used for views, adapters and dialogs.
        context = getApplicationContext();
        resources = getResources();
        bundle = getIntent().getExtras();
        // Starting font only; reLoadFont replaces it according to the locale on each resume.
        mFont = Typeface.createFromAsset(getAssets(), SysConstants.FONT_ARABIC);
        new AppAnalytics().sendCurrentScreen(activity, context, "PrayerTime.SCREEN");

        hardware = new GPSHardware(activity);
        gpsTracker = new GPSTracker(activity);

        // Views must be bound before setActions attaches listeners to them.
        initialComponents();
        setActions();
    }

    private void initialComponents() {
        FrameLayout statusBarContainer = findViewById(R.id.statusBarPrayerTimeActivity);
        // setBackground exists only from Android 4.1; older versions use the deprecated setter.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            statusBarContainer.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.gradient_upper_bar_brown));
        } else {
            statusBarContainer.setBackground(ContextCompat.getDrawable(context, R.drawable.gradient_upper_bar_brown));
        }

        mainLayout = findViewById(R.id.mainLayoutPrayerTimeActivity);
        mainTitle = findViewById(R.id.titleStatusBar2);
        ShareBtn = findViewById(R.id.btn1StatusBar2);
        GPSBtn = findViewById(R.id.btn2StatusBar2);
        ShareBtn.setVisibility(View.VISIBLE);
        ShareBtn.setImageResource(R.drawable.ic_share_audio_white);
        ShareBtn.setColorFilter(ContextCompat.getColor(context, R.color.white));

        GPSBtn.setVisibility(View.VISIBLE);
        GPSBtn.setImageResource(R.drawable.ic_q_gps_off);

        Note = findViewById(R.id.NotePrayTime);

        mainTitle.setTypeface(mFont);
        mainTitle.setText(resources.getString(R.string.prayertimes));

        Note.setText(resources.getString(R.string.prayertimes_note));

        cRecyclerView = findViewById(R.id.recyclerViewPrayerTimeActivity);
        cRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        cRecyclerView.setItemAnimator(new DefaultItemAnimator());
        cAdapter = new PrayerTimeRecyclerAdapter(TIMEs);
        cRecyclerView.setAdapter(cAdapter);

        CardViewSettings = findViewById(R.id.SettingsPrayerTimeActivity);
        // Starts hidden; SettingsBtn toggles it and UpdateBtn hides it again.
        CardViewSettings.setVisibility(View.GONE);

        // Settings Item Includes
        NotiSettingsText = findViewById(R.id.NotiSettingsTextSettingsPrayerTimeInclude);
        NotiAlertLayout = findViewById(R.id.NotiAlertLayoutSettingsPrayerTimeInclude);
        NotiAlertText = findViewById(R.id.NotiAlertTextSettingsPrayerTimeInclude);
        NotiAlertSwitch = findViewById(R.id.NotiAlertSwitchSettingsPrayerTimeInclude);
        NotiSoundLayout = findViewById(R.id.NotiSoundLayoutSettingsPrayerTimeInclude);
        NotiSoundText = findViewById(R.id.NotiSoundTextSettingsPrayerTimeInclude);
        NotiSoundSwitch = findViewById(R.id.NotiSoundSwitchSettingsPrayerTimeInclude);

        Calc_Method_Text = findViewById(R.id.Calc_Method_TextSettingsPrayerTimeInclude);
        Calc_Method_Spinner = findViewById(R.id.Calc_Method_SpinnerSettingsPrayerTimeInclude);
        Calc_Method_Text.setTypeface(mFont);
        Calc_Method_Text.setText(resources.getString(R.string.Calc_Method));
        // Item order must match the 1-based method number passed to PrayerTimeEngine: position p
        // means method p + 1.
        String[] calcMethodItems = new String[]{
            resources.getString(R.string.Calc_Method_2),
            resources.getString(R.string.Calc_Method_3),
            resources.getString(R.string.Calc_Method_4),
            resources.getString(R.string.Calc_Method_5),
            resources.getString(R.string.Calc_Method_6),
            resources.getString(R.string.Calc_Method_7)
        };
        ArrayAdapter<String> calcMethodAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, calcMethodItems);
        calcMethodAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Calc_Method_Spinner.setAdapter(calcMethodAdapter);
        // Shows the current static value. The saved value is loaded later in onResume and
        // overwrites it.
        Calc_Method_Spinner.setSelection((cCalc_Method - 1));

        Juristic_Method_Text = findViewById(R.id.Juristic_Method_TextSettingsPrayerTimeInclude);
        Juristic_Method_Spinner = findViewById(R.id.Juristic_Method_SpinnerSettingsPrayerTimeInclude);
        Juristic_Method_Text.setTypeface(mFont);
        Juristic_Method_Text.setText(resources.getString(R.string.Juristic_Method));
        String[] juristicMethodItems = new String[]{
            resources.getString(R.string.Juristic_Method_1),
            resources.getString(R.string.Juristic_Method_2)
        };
        ArrayAdapter<String> juristicMethodAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, juristicMethodItems);
        juristicMethodAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Juristic_Method_Spinner.setAdapter(juristicMethodAdapter);
        Juristic_Method_Spinner.setSelection(cJuristic_Method);

        Time_Format_Text = findViewById(R.id.Time_Format_TextSettingsPrayerTimeInclude);
        Time_Format_Spinner = findViewById(R.id.Time_Format_SpinnerSettingsPrayerTimeInclude);
        Time_Format_Text.setTypeface(mFont);
        Time_Format_Text.setText(resources.getString(R.string.Time_Format));
        String[] timeFormatItems = new String[]{
            resources.getString(R.string.Time_Format_24),
            resources.getString(R.string.Time_Format_12)
        };
        ArrayAdapter<String> timeFormatAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, timeFormatItems);
        timeFormatAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Time_Format_Spinner.setAdapter(timeFormatAdapter);
        Time_Format_Spinner.setSelection(cTime_Format);

        SettingsBtn = findViewById(R.id.SettingsBtnPrayTime);
        SettingsBtn.setTypeface(mFont);
        SettingsBtn.setText(resources.getString(R.string.settings));

        UpdateBtn = findViewById(R.id.UpdateBtnSettingsPrayerTimeInclude);
        UpdateBtn.setTypeface(mFont);
        UpdateBtn.setText(resources.getString(R.string.done_value));

        NotiAlertSwitch.setChecked(new SharedPreferencesIO_PrayerTime(context).isActivateMSGAlert());
        NotiSoundSwitch.setChecked(new SharedPreferencesIO_PrayerTime(context).isActivateAthanAlert());
    }

    private void setActions() {
        // The spinner listeners only update the static options. Nothing is recomputed or saved
        // until UpdateBtn is pressed.
        Calc_Method_Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                Log.e("###TIME", "-cCalc_Method:: " + adapterView.getItemAtPosition(position).toString());
                cCalc_Method = position + 1;

                new AppAnalytics().sendCurrentAction(activity, context, "PrayerTime", "Select 'Calculation method'",adapterView.getItemAtPosition(position).toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        Juristic_Method_Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                Log.e("###TIME", "-cJuristic_Method:: " + adapterView.getItemAtPosition(position).toString());
                cJuristic_Method = position;

                new AppAnalytics().sendCurrentAction(activity, context, "PrayerTime", "Select 'Juristic method for Asr'",adapterView.getItemAtPosition(position).toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        Time_Format_Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                Log.e("###TIME", "-cTime_Format:: " + adapterView.getItemAtPosition(position).toString());
                cTime_Format = position;

                new AppAnalytics().sendCurrentAction(activity, context, "PrayerTime", "Select 'Time format'",adapterView.getItemAtPosition(position).toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Hides the settings card and recomputes. getPrayerTimes also saves the options, so a
        // choice that is never confirmed here is not stored unless another path calls
        // getPrayerTimes.
        UpdateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("###TIME", "-setOnClickListener:: cCalc_Method:: " + cCalc_Method + ", cJuristic_Method:: " + cJuristic_Method + ", cTime_Format:: " + cTime_Format);

                CardViewSettings.setVisibility(View.GONE);
                getPrayerTimes();

                new AppAnalytics().sendCurrentAction(activity, context, "PrayerTime", "Btn 'Save Settings'");
            }
        });

        SettingsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CardViewSettings.isShown()) {
                    CardViewSettings.setVisibility(View.GONE);
                } else {
                    CardViewSettings.setVisibility(View.VISIBLE);
                }

                new AppAnalytics().sendCurrentAction(activity, context, "PrayerTime", "Btn 'Show Settings'");
            }
        });

        NotiAlertSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                changeMsgAlertSwitch(b);

                new AppAnalytics().sendCurrentAction(activity, context, "PrayerTime", "Switch 'Show Notification'", b+"");
            }
        });

        NotiSoundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                changeAthanAlertSwitch(b);

                new AppAnalytics().sendCurrentAction(activity, context, "PrayerTime", "Switch 'Activate Athan Sound'", b+"");
            }
        });

        // Re-reads the location and recomputes with the current options. The GPS icon is switched
        // inside getPrayerTimes.
        GPSBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AppAnalytics().sendCurrentAction(activity, context, "PrayerTime", "Btn 'Update GPS Location'");
                getPrayerTimes();
            }
        });

        ShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AppAnalytics().sendCurrentAction(activity, context, "PrayerTime", "Btn 'Share PrayerTimes Mode'");
                shareMode();
            }
        });
    }

    /**
     * Keeps the rule that sound alerts need message alerts: turning messages off also unchecks
     * sound. That fires the sound listener, which saves false and broadcasts a second time.
     */
    private void changeMsgAlertSwitch(boolean isCheck) {
        new SharedPreferencesIO_PrayerTime(context).setActivateMSGAlert(isCheck);
        if(!isCheck && NotiSoundSwitch.isChecked()) {
            NotiSoundSwitch.setChecked(false);
        }
        reStartNotifServic(context);
    }

    /**
     * The reverse rule: turning sound on also checks the message switch, whose listener saves it
     * and broadcasts.
     */
    private void changeAthanAlertSwitch(boolean isCheck) {
        new SharedPreferencesIO_PrayerTime(context).setActivateAthanAlert(isCheck);
        if(isCheck && !NotiAlertSwitch.isChecked()) {
            NotiAlertSwitch.setChecked(true);
        }
        reStartNotifServic(context);
    }

    /**
     * Holds the settings dialog across instances. It is passed to goToSettings and replaced with
     * what that call returns.
     */
    private static AlertDialog goToSettingsAlert;

    // get and show Prayer times based on selected location and option
    private void getPrayerTimes() {
        // A fresh tracker is built on each call. If it reports GPS off, the settings alert is
        // shown, the icon is set to off, and the current list stays as it is.
        gpsTracker = new GPSTracker(activity);
        if(gpsTracker.isOff()){
            gpsTracker.showSettingsAlert(18);
            if (null != this.GPSBtn) {
                this.GPSBtn.setImageResource(R.drawable.ic_q_gps_off);
            }
            return;
        }

        Location location = gpsTracker.getLatestLocation();

        double cLat = location.getLatitude();
        double cLng = location.getLongitude();

        // Locale.US keeps a dot as decimal separator
        DecimalFormat df9 = new DecimalFormat("000.000000", new DecimalFormatSymbols(Locale.US));
        // Rounds to six decimals with the default half-even mode and parses the result back. For
        // example, 21.4224779 formats as "021.422478" and yields 21.422478; a negative value such
        // as -0.5 becomes "-000.500000".
        double cLat_9 = Double.parseDouble(df9.format(cLat));
        double cLng_9 = Double.parseDouble(df9.format(cLng));
        Log.e("@UpdateGPS", "lon: " + cLng_9 + " ,lat: " + cLat_9);
        // A rounded latitude or longitude of exactly zero is handled like GPS being off: the alert
        // is shown and the icon is switched off.
        if (0 != cLat_9 && 0 != cLng_9) {
            if (null != this.GPSBtn) {
                this.GPSBtn.setImageResource(R.drawable.ic_q_gps_on);
            }

            Calendar calendar = Calendar.getInstance(Locale.US);
            // Offset of the default time zone in hours at the current instant, daylight saving
            // included. For example, 10800000 ms gives 3.0 and 19800000 ms gives 5.5.
            double cTimeZone = (TimeZone.getTimeZone(calendar.getTimeZone().getID()).getOffset(calendar.getTimeInMillis()) / (double) (60 * 60 * 1000));
            Log.e("@TimeZone", "cTimeZone :: " + cTimeZone);

            PrayerTimeEngine browse = new PrayerTimeEngine();
            // Arguments are latitude, longitude, UTC offset in hours, time format, 1-based
            // calculation method and juristic method.
            List<PrayerTimeModel> mTIMEs = browse.GET(
                cLat_9, cLng_9, cTimeZone,
                cTime_Format,       // 0:24h or 1:12h
                cCalc_Method,
                cJuristic_Method
            );

            // Saving exactly the inputs used lets onResume restore the same options next time.
            PrayerTimeModel timeModelInfo = new PrayerTimeModel();
            timeModelInfo.setLat(cLat_9);
            timeModelInfo.setLng(cLng_9);
            timeModelInfo.setTimeZone(cTimeZone);
            timeModelInfo.setTimeFormat(cTime_Format);
            timeModelInfo.setCalcMethod(cCalc_Method);
            timeModelInfo.setAsrJuristic(cJuristic_Method);
            new SharedPreferencesIO_PrayerTime(context).setPrayerTimeModelInfo(timeModelInfo);

            for (PrayerTimeModel cTIMEs : mTIMEs) {
                System.out.println(cTIMEs.getNamesEn() + " :: " + cTIMEs.getPrayerTime());
            }

            // An empty result leaves the previous times on screen instead of clearing the list.
            if (!mTIMEs.isEmpty()) {
                TIMEs.clear();
                TIMEs.addAll(mTIMEs);
                Log.e("@", "--cTIME:: " + mTIMEs.size());
                cAdapter.notifyDataSetChanged();
            }
        } else {
            gpsTracker.showSettingsAlert(18);
            if (null != this.GPSBtn) {
                this.GPSBtn.setImageResource(R.drawable.ic_q_gps_off);
            }
        }
    }

    /**
     * Sends an explicit broadcast addressed to _KeepAliveReceiver by class. Any exception from
     * sending is ignored, so callers such as onStop and the switch handlers never fail because of
     * it.
     */
    public void reStartNotifServic(Context mContext){
        try{
           sendBroadcast(new Intent(this, _KeepAliveReceiver.class));
          }
        catch (Exception ex){ }
    }
    /**
     * Builds the share text from two localized strings and a block of store and website links, and
     * uses a third localized string as the last argument.
     */
    private void shareMode() {
        new GOTO().shareApp(
            activity,
            resources.getString(R.string.share_app_by_prayertimes_mode) + " \n\n " + resources.getString(R.string.tasmee_share_msg_ios)
            ," \n\n Website: http://app.example/"
            + " \n\n Android: https://play.google.com/store/apps/details?id=com.melvilix.android.tasmee"
            + " \n\n iPhone: https://itunes.apple.com/cy/app/%D8%B3%D9%85%D8%B9%D9%84%D9%8A/id1079356079?mt=8",
            resources.getString(R.string.mosami3)
        );
        new AppAnalytics().sendCurrentAction(activity, context, "PrayerTime", "Btn 'Share PrayerTimes Mode'");
    }
}
