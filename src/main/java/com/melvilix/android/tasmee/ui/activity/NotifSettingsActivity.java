/*
 * Shows and edits the on/off state and alert time of a set of reminder notifications, stored
 * through SharedPreferencesIO_NOTIF. onCreate finds the views, fills them from the stored values
 * and only then attaches listeners; onResume reapplies the saved locale, font, texts and text
 * direction. Flipping a switch stores its flag, then UpdateUISwitchs re-reads every flag and time,
 * enables or greys each time row and broadcasts to _KeepAliveReceiver. Tapping an enabled time row
 * opens a 24-hour TimePickerDialog whose choice is stored as HH:mm:00 and shown under the row's
 * label. onStop sends the broadcast again.
 */
package com.melvilix.android.tasmee.ui.activity;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDex;

import com.android.eqra.fobeid.io.tmp.SharedPreferencesIO;
import com.android.eqra.fobeid.ui.locale.LocaleUI;
import com.android.eqra.fobeid.utility.AppAnalytics;
import com.android.eqra.fobeid.utility.AppScreen;
import com.android.eqra.fobeid.utility.SysConstants;
import com.melvilix.android.notification.receiver._KeepAliveReceiver;
import com.melvilix.android.notification.util.SharedPreferencesIO_NOTIF;
import com.melvilix.android.tasmee.R;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

/**
 * The view fields are filled by initialComponents in onCreate, and onResume relies on them, so the
 * onCreate, onStart, onResume order of the platform must hold before any reload method runs.
 */
public class NotifSettingsActivity extends AppCompatActivity {
    /*****************************************************************/
    private Context context;
    /**
     * Static, so it is shared by every instance of this activity; each onCreate overwrites it with
     * that activity's resources, whose strings follow the locale set in attachBaseContext.
     */
    private static Resources resources;
    private Bundle bundle;
    /**
     * Set to the Arabic font in onCreate, then replaced in reLoadFont on every resume according to
     * the stored locale, so the onCreate value is never the one applied to views.
     */
    private Typeface mFont;
    /**
     * Root layout whose layout direction reLoadUI flips between right-to-left and left-to-right on
     * API 17 and later.
     */
    private RelativeLayout mainLayout;
    private AppCompatTextView mainTitle;
    /*****************************************************************/
    private SwitchCompat ActivateVoiceAlertSwitch;
    /**
     * Each switch mirrors one boolean in SharedPreferencesIO_NOTIF; the voice alert switch is the
     * only one with no matching time row below.
     */
    private SwitchCompat CitationForMorningAndEveningSwitch;
    private SwitchCompat CitationForSleepSwitch;
    private SwitchCompat ReadAlKahfSwitch;
    private SwitchCompat ReadSurahAlMulkSwitch;
    private SwitchCompat ReadSurahAlWaqiahSwitch;
    private SwitchCompat DuhaPrayerSwitch;
    private SwitchCompat PrayerOnMuhammadSwitch;
    private SwitchCompat FridayPrayerReminderSwitch;
    private SwitchCompat DailyQuranSwitch;
    private SwitchCompat NightPrayerSwitch;
    /*****************************************************************/
    private AppCompatTextView CitationForMorningTime;
    /**
     * The morning and evening rows both depend on the single morning-and-evening flag, so one
     * switch enables or greys both of them at once.
     */
    private AppCompatTextView CitationForEveningTime;
    private AppCompatTextView CitationForSleepTime;
    private AppCompatTextView ReadAlKahfTime;
    private AppCompatTextView ReadSurahAlMulkTime;
    private AppCompatTextView ReadSurahAlWaqiahTime;
    private AppCompatTextView DuhaPrayerTime;
    private AppCompatTextView PrayerOnMuhammadTime;
    private AppCompatTextView FridayPrayerReminderTime;
    private AppCompatTextView DailyQuranTime;
    private AppCompatTextView NightPrayerTime;
    /*****************************************************************/
    private NotifSettingsActivity activity;
    /*****************************************************************/
    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    protected void onStop() {
        // The broadcast is sent before super.onStop, so it also follows time edits made in the
        // pickers, which send no broadcast of their own.
        reStartNotifServic(context);
        super.onStop();
    }
/*************************************************************************************************************************/
/************** Start Code Section of applying the local language****************************************************************/
    @Override
    public void applyOverrideConfiguration(Configuration newConfig) {
        // A null override is passed through untouched to the superclass.
        if (newConfig != null) {
            int uiMode = newConfig.uiMode;
            // setTo copies every field of the base context configuration, including the locale set
            // up in attachBaseContext, so only uiMode survives from the incoming override.
            newConfig.setTo(getBaseContext().getResources().getConfiguration());
            // Restoring uiMode keeps the night or day mode requested by the override while the
            // rest comes from the base configuration.
            newConfig.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(newConfig);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped before the activity uses it, so resources, strings and
        // layout inflation all see the locale last stored in SharedPreferencesIO.
        super.attachBaseContext(new LocaleUI(newBase).UpdateConfigurationResources(newBase, new SharedPreferencesIO(newBase).getLatestLocale()));
        // MultiDex is installed after the base context is attached, since installation needs a
        // usable context.
        MultiDex.install(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Only logs the focus change; focus is not used to refresh anything.
        Log.e("###NotifSettings", "--onWindowFocusChanged");
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onResume() {
        Log.e("###NotifSettings", "-onResume");
        // Updates the application context held in context, not only the activity, so strings and
        // colours read through it also follow the stored locale when the user returns from another
        // screen.
        new LocaleUI(context).UpdateConfigurationResources(context, new SharedPreferencesIO(context).getLatestLocale());
        /********/
        reLoadPage();
        /********/
        super.onResume();
    }
    /**
     * Runs on every resume, so a locale changed on another screen is picked up here without
     * recreating the activity.
     */
    private void reLoadPage() {
        // The font comes first so the texts set next are drawn in it; direction and gravity come
        // last because they depend only on the locale check.
        reLoadFont();
        reLoadValues();
        // reLoadValues also calls UpdateUISwitchs, so each resume ends with a broadcast to
        // _KeepAliveReceiver.
        reLoadUI();
    }
    private void reLoadFont() {
        // A right-to-left locale selects the Arabic asset font; every other locale selects the
        // English one.
        if(SysConstants.isRTLLocat(new SharedPreferencesIO(context).getLatestLocale()))
            mFont = Typeface.createFromAsset(getAssets(), SysConstants.FONT_ARABIC);
        else
            mFont = Typeface.createFromAsset(getAssets(), SysConstants.FONT_ENGLISH);
        // The same Typeface instance is applied to the title, all eleven switches and all eleven
        // time rows.
        mainTitle.setTypeface(mFont);
        ActivateVoiceAlertSwitch.setTypeface(mFont);
        CitationForMorningAndEveningSwitch.setTypeface(mFont);
        CitationForSleepSwitch.setTypeface(mFont);
        ReadAlKahfSwitch.setTypeface(mFont);
        ReadSurahAlMulkSwitch.setTypeface(mFont);
        ReadSurahAlWaqiahSwitch.setTypeface(mFont);
        DuhaPrayerSwitch.setTypeface(mFont);
        PrayerOnMuhammadSwitch.setTypeface(mFont);
        FridayPrayerReminderSwitch.setTypeface(mFont);
        DailyQuranSwitch.setTypeface(mFont);
        NightPrayerSwitch.setTypeface(mFont);
        /*****************************************************************/
        CitationForMorningTime.setTypeface(mFont);
        // The time rows get the same font as the switches so the label and time lines match their
        // switch text.
        CitationForEveningTime.setTypeface(mFont);
        CitationForSleepTime.setTypeface(mFont);
        ReadAlKahfTime.setTypeface(mFont);
        ReadSurahAlMulkTime.setTypeface(mFont);
        ReadSurahAlWaqiahTime.setTypeface(mFont);
        DuhaPrayerTime.setTypeface(mFont);
        PrayerOnMuhammadTime.setTypeface(mFont);
        FridayPrayerReminderTime.setTypeface(mFont);
        DailyQuranTime.setTypeface(mFont);
        NightPrayerTime.setTypeface(mFont);
    }
    private void reLoadValues() {
        // Only the title is null-checked; every switch below is expected to exist after
        // initialComponents.
        if(mainTitle!=null)
            mainTitle.setText(resources.getString(R.string.Notification_settings));
        // Texts are set again on each resume so a locale change made elsewhere replaces the labels
        // without recreating the activity.
        ActivateVoiceAlertSwitch.setText(resources.getString(R.string.Activate_voice_alert));
        CitationForMorningAndEveningSwitch.setText(resources.getString(R.string.Citation_for_morning_and_evening));
        CitationForSleepSwitch.setText(resources.getString(R.string.Citation_for_sleep));
        // Some labels join two strings with a space, for example the Read_Al_Kahf text followed by
        // the Friday text.
        ReadAlKahfSwitch.setText(resources.getString(R.string.Read_Al_Kahf) + " " + resources.getString(R.string.Friday));
        ReadSurahAlMulkSwitch.setText(resources.getString(R.string.Read_Surah_Al_Mulk) + " " + resources.getString(R.string.every_night));
        ReadSurahAlWaqiahSwitch.setText(resources.getString(R.string.Read_Surah_Al_Waqiah) + " " + resources.getString(R.string.every_night));
        DuhaPrayerSwitch.setText(resources.getString(R.string.Duha_Prayer));
        PrayerOnMuhammadSwitch.setText(resources.getString(R.string.Prayer_on_Muhammad) + " " + resources.getString(R.string.Friday));
        FridayPrayerReminderSwitch.setText(resources.getString(R.string.Friday_prayer_reminder));
        DailyQuranSwitch.setText(resources.getString(R.string.Daily_Quran));
        NightPrayerSwitch.setText(resources.getString(R.string.Night_prayer));
        // By now the listeners are attached, so any stored flag that differs from its switch fires
        // that listener, which writes the same value back, logs an analytics action and runs
        // UpdateUISwitchs again.
        UpdateUISwitchs();
    }

    private void reLoadUI() {
        // The locale check is repeated here rather than shared with reLoadFont, so both read the
        // stored locale at the time each runs.
        if(SysConstants.isRTLLocat(new SharedPreferencesIO(context).getLatestLocale())) {
            // setLayoutDirection exists only from API 17, so older devices keep the layout's own
            // direction and rely on gravity alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                mainLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            // Gravity uses absolute RIGHT rather than END, so text aligns right regardless of the
            // layout direction that was or was not applied above.
            ActivateVoiceAlertSwitch.setGravity(Gravity.RIGHT);
            CitationForMorningAndEveningSwitch.setGravity(Gravity.RIGHT);
            CitationForSleepSwitch.setGravity(Gravity.RIGHT);
            ReadAlKahfSwitch.setGravity(Gravity.RIGHT);
            ReadSurahAlMulkSwitch.setGravity(Gravity.RIGHT);
            ReadSurahAlWaqiahSwitch.setGravity(Gravity.RIGHT);
            DuhaPrayerSwitch.setGravity(Gravity.RIGHT);
            PrayerOnMuhammadSwitch.setGravity(Gravity.RIGHT);
            FridayPrayerReminderSwitch.setGravity(Gravity.RIGHT);
            DailyQuranSwitch.setGravity(Gravity.RIGHT);
            NightPrayerSwitch.setGravity(Gravity.RIGHT);
            /*****************************************************************/
            CitationForMorningTime.setGravity(Gravity.RIGHT);
            CitationForEveningTime.setGravity(Gravity.RIGHT);
            CitationForSleepTime.setGravity(Gravity.RIGHT);
            ReadAlKahfTime.setGravity(Gravity.RIGHT);
            ReadSurahAlMulkTime.setGravity(Gravity.RIGHT);
            ReadSurahAlWaqiahTime.setGravity(Gravity.RIGHT);
            DuhaPrayerTime.setGravity(Gravity.RIGHT);
            PrayerOnMuhammadTime.setGravity(Gravity.RIGHT);
            FridayPrayerReminderTime.setGravity(Gravity.RIGHT);
            DailyQuranTime.setGravity(Gravity.RIGHT);
            NightPrayerTime.setGravity(Gravity.RIGHT);
        }
        else{
            // Same version guard as the right-to-left branch, resetting the direction to
            // left-to-right when the locale is not right-to-left.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                mainLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            // Absolute LEFT is set explicitly because a previous resume may have left these views
            // right-aligned.
            ActivateVoiceAlertSwitch.setGravity(Gravity.LEFT);
            CitationForMorningAndEveningSwitch.setGravity(Gravity.LEFT);
            CitationForSleepSwitch.setGravity(Gravity.LEFT);
            ReadAlKahfSwitch.setGravity(Gravity.LEFT);
            ReadSurahAlMulkSwitch.setGravity(Gravity.LEFT);
            ReadSurahAlWaqiahSwitch.setGravity(Gravity.LEFT);
            DuhaPrayerSwitch.setGravity(Gravity.LEFT);
            PrayerOnMuhammadSwitch.setGravity(Gravity.LEFT);
            FridayPrayerReminderSwitch.setGravity(Gravity.LEFT);
            DailyQuranSwitch.setGravity(Gravity.LEFT);
            NightPrayerSwitch.setGravity(Gravity.LEFT);
            /*****************************************************************/
            CitationForMorningTime.setGravity(Gravity.LEFT);
            CitationForEveningTime.setGravity(Gravity.LEFT);
            CitationForSleepTime.setGravity(Gravity.LEFT);
            ReadAlKahfTime.setGravity(Gravity.LEFT);
            ReadSurahAlMulkTime.setGravity(Gravity.LEFT);
            ReadSurahAlWaqiahTime.setGravity(Gravity.LEFT);
            DuhaPrayerTime.setGravity(Gravity.LEFT);
            PrayerOnMuhammadTime.setGravity(Gravity.LEFT);
            FridayPrayerReminderTime.setGravity(Gravity.LEFT);
            DailyQuranTime.setGravity(Gravity.LEFT);
            NightPrayerTime.setGravity(Gravity.LEFT);
        }
    }
/************** End Code Section of applying the local language****************************************************************/
/*************************************************************************************************************************/
/**************************************************************************************************************************/
/************** Start Code Section to initialize the Activity
     *
     *Create instance of:   AppAnalytics( ) ***************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only logs the lifecycle step.
        Log.e("###NotifSettings", "-onCreate");
        super.onCreate(savedInstanceState);
        // Full-screen setup runs before setContentView, so it applies before the layout is
        // inflated.
        new AppScreen().fullScreen(this);
        // The layout must be set before initialComponents, which looks up every view by id and
        // casts it.
        setContentView(R.layout.activity_notification_settings);
        /************************************************/
        try {
            // The application id is set before sdkInitialize so initialisation has it; any
            // exception in this block is caught and ignored, so the screen still loads.
            FacebookSdk.setApplicationId(getString(R.string.facebook_app_id));
            FacebookSdk.sdkInitialize(this);
            AppEventsLogger.activateApp(getApplication());
            FacebookSdk.setAutoLogAppEventsEnabled(true);
        }catch (Exception e){}
        /************************************************/
        activity = NotifSettingsActivity.this;
        // The application context is used for preferences and colours; the activity itself is kept
        // in activity because dialogs need an activity window.
        context = getApplicationContext();
        // Resources are taken after attachBaseContext, so strings come from the locale-wrapped
        // configuration.
        resources = getResources();
        bundle = getIntent().getExtras();
        // Initial font only; reLoadFont in onResume chooses the real one.
        mFont = Typeface.createFromAsset(getAssets(), SysConstants.FONT_ARABIC);
        /************************************************/
        new AppAnalytics().sendCurrentScreen(activity, context, "Athekar.SCREEN");
        /************************************************/
        initialComponents();
        // Listeners are attached after initialComponents has already set the switch states, so
        // filling the switches does not write preferences or send analytics.
        setActions();
    }
/************** End Code Section to initialize the Activity***********************************************************************************************/
/*************************************************************************************************************************/
/*************************************************************************************************************************/
/************** Start Code Section to Initial Components***************************************************************/
    private void initialComponents(){
        // The status bar frame gets a gradient background drawable.
        FrameLayout top =(FrameLayout) findViewById(R.id.statusBarNotifSettingsActivity);
        // setBackground only exists from API 16, so earlier versions use the older
        // setBackgroundDrawable with the same drawable.
        if(Build.VERSION.SDK_INT < 16)
            top.setBackgroundDrawable(ContextCompat.getDrawable(context,R.drawable.gradient_upper_bar_brown));
        else
            top.setBackground(ContextCompat.getDrawable(context,R.drawable.gradient_upper_bar_brown));
        /*****************************************************************/
        mainTitle = (AppCompatTextView) findViewById(R.id.titleStatusBar1);
        // All later methods dereference these fields without null checks, so each id must exist in
        // the layout and be of the cast type.
        mainLayout =(RelativeLayout) findViewById(R.id.mainLayoutNotifSettingsActivity);
        ActivateVoiceAlertSwitch = (SwitchCompat) findViewById(R.id.ActivateVoiceAlertSwitchNotifSettingsActivity);
        CitationForMorningAndEveningSwitch = (SwitchCompat) findViewById(R.id.CitationForMorningAndEveningSwitchNotifSettingsActivity);
        CitationForSleepSwitch = (SwitchCompat) findViewById(R.id.CitationForSleepSwitchNotifSettingsActivity);
        ReadAlKahfSwitch = (SwitchCompat) findViewById(R.id.ReadAlKahfSwitchNotifSettingsActivity);
        ReadSurahAlMulkSwitch = (SwitchCompat) findViewById(R.id.ReadSurahAlMulkSwitchNotifSettingsActivity);
        ReadSurahAlWaqiahSwitch = (SwitchCompat) findViewById(R.id.ReadSurahAlWaqiahSwitchNotifSettingsActivity);
        DuhaPrayerSwitch = (SwitchCompat) findViewById(R.id.DuhaPrayerSwitchNotifSettingsActivity);
        PrayerOnMuhammadSwitch = (SwitchCompat) findViewById(R.id.PrayerOnMuhammadSwitchNotifSettingsActivity);
        FridayPrayerReminderSwitch = (SwitchCompat) findViewById(R.id.FridayPrayerReminderSwitchNotifSettingsActivity);
        DailyQuranSwitch = (SwitchCompat) findViewById(R.id.DailyQuranSwitchNotifSettingsActivity);
        NightPrayerSwitch = (SwitchCompat) findViewById(R.id.NightPrayerSwitchNotifSettingsActivity);
        /*****************************************************************/
        CitationForMorningTime = (AppCompatTextView)findViewById(R.id.CitationForMorningTimeNotifSettingsActivity);
        CitationForEveningTime = (AppCompatTextView)findViewById(R.id.CitationForEveningTimeNotifSettingsActivity);
        CitationForSleepTime = (AppCompatTextView)findViewById(R.id.CitationForSleepTimeNotifSettingsActivity);
        ReadAlKahfTime = (AppCompatTextView)findViewById(R.id.ReadAlKahfTimeNotifSettingsActivity);
        ReadSurahAlMulkTime = (AppCompatTextView)findViewById(R.id.ReadSurahAlMulkTimeNotifSettingsActivity);
        ReadSurahAlWaqiahTime = (AppCompatTextView)findViewById(R.id.ReadSurahAlWaqiahTimeNotifSettingsActivity);
        DuhaPrayerTime = (AppCompatTextView)findViewById(R.id.DuhaPrayerTimeNotifSettingsActivity);
        PrayerOnMuhammadTime = (AppCompatTextView)findViewById(R.id.PrayerOnMuhammadTimeNotifSettingsActivity);
        FridayPrayerReminderTime = (AppCompatTextView)findViewById(R.id.FridayPrayerReminderTimeNotifSettingsActivity);
        DailyQuranTime = (AppCompatTextView)findViewById(R.id.DailyQuranTimeNotifSettingsActivity);
        NightPrayerTime = (AppCompatTextView)findViewById(R.id.NightPrayerTimeNotifSettingsActivity);

        // Called before setActions, so setChecked here fires no listener; it also enables or greys
        // the time rows and sends the first broadcast to _KeepAliveReceiver.
        UpdateUISwitchs();
    }
    /**
     * Re-reads every flag and time from SharedPreferencesIO_NOTIF and rewrites the whole screen,
     * so the views always match stored state after any switch change; it ends by broadcasting to
     * _KeepAliveReceiver.
     */
    private void UpdateUISwitchs(){
        // Each row shows two lines, the Time_alert text and the item's name, then the stored time;
        // a stored "05:30:00" appears unchanged on the second line.
        CitationForMorningTime.setText(resources.getString(R.string.Time_alert) + " " + resources.getString(R.string.Citation_for_morning) + "\n" + new SharedPreferencesIO_NOTIF(context).getCitationForMorningTime());
        CitationForEveningTime.setText(resources.getString(R.string.Time_alert) + " " + resources.getString(R.string.Citation_for_evening) + "\n" + new SharedPreferencesIO_NOTIF(context).getCitationForEveningTime());
        CitationForSleepTime.setText(resources.getString(R.string.Time_alert) + " " + resources.getString(R.string.Citation_for_sleep) + "\n" + new SharedPreferencesIO_NOTIF(context).getCitationForSleepTime());
        ReadAlKahfTime.setText(resources.getString(R.string.Time_alert) + " " + resources.getString(R.string.Read_Al_Kahf) + "\n" + new SharedPreferencesIO_NOTIF(context).getReadAlKahfTime());
        ReadSurahAlMulkTime.setText(resources.getString(R.string.Time_alert) + " " + resources.getString(R.string.Read_Surah_Al_Mulk) + "\n" + new SharedPreferencesIO_NOTIF(context).getReadSurahAlMulkTime());
        ReadSurahAlWaqiahTime.setText(resources.getString(R.string.Time_alert) + " " + resources.getString(R.string.Read_Surah_Al_Waqiah) + "\n" + new SharedPreferencesIO_NOTIF(context).getReadSurahAlWaqiahTime());
        DuhaPrayerTime.setText(resources.getString(R.string.Time_alert) + " " + resources.getString(R.string.Duha_Prayer) + "\n" + new SharedPreferencesIO_NOTIF(context).getDuhaPrayerTime());
        PrayerOnMuhammadTime.setText(resources.getString(R.string.Time_alert) + " " + resources.getString(R.string.Prayer_on_Muhammad) + "\n" + new SharedPreferencesIO_NOTIF(context).getPrayerOnMuhammadTime());
        FridayPrayerReminderTime.setText(resources.getString(R.string.Time_alert) + " " + resources.getString(R.string.Friday_prayer_reminder) + "\n" + new SharedPreferencesIO_NOTIF(context).getFridayPrayerReminderTime());
        DailyQuranTime.setText(resources.getString(R.string.Time_alert) + " " + resources.getString(R.string.Daily_Quran) + "\n" + new SharedPreferencesIO_NOTIF(context).getDailyQuranTime());
        NightPrayerTime.setText(resources.getString(R.string.Time_alert) + " " + resources.getString(R.string.Night_prayer) + "\n" + new SharedPreferencesIO_NOTIF(context).getNightPrayerTime());
        /*******************/
        ActivateVoiceAlertSwitch.setChecked(new SharedPreferencesIO_NOTIF(context).isActivateVoiceAlert());
        // setChecked only notifies listeners when the state actually changes, so re-applying the
        // value just stored by a change method does not loop back into it.
        CitationForMorningAndEveningSwitch.setChecked(new SharedPreferencesIO_NOTIF(context).isCitationForMorningAndEvening());
        CitationForSleepSwitch.setChecked(new SharedPreferencesIO_NOTIF(context).isCitationForSleep());
        ReadAlKahfSwitch.setChecked(new SharedPreferencesIO_NOTIF(context).isReadAlKahf());
        ReadSurahAlMulkSwitch.setChecked(new SharedPreferencesIO_NOTIF(context).isReadSurahAlMulk());
        ReadSurahAlWaqiahSwitch.setChecked(new SharedPreferencesIO_NOTIF(context).isReadSurahAlWaqiah());
        DuhaPrayerSwitch.setChecked(new SharedPreferencesIO_NOTIF(context).isDuhaPrayer());
        PrayerOnMuhammadSwitch.setChecked(new SharedPreferencesIO_NOTIF(context).isPrayerOnMuhammad());
        FridayPrayerReminderSwitch.setChecked(new SharedPreferencesIO_NOTIF(context).isFridayPrayerReminder());
        DailyQuranSwitch.setChecked(new SharedPreferencesIO_NOTIF(context).isDailyQuran());
        // After this point every switch matches its stored flag.
        NightPrayerSwitch.setChecked(new SharedPreferencesIO_NOTIF(context).isNightPrayer());
        /*******************/
        enableTimeView(CitationForMorningTime, new SharedPreferencesIO_NOTIF(context).isCitationForMorningAndEvening());
        // The evening row takes the morning-and-evening flag too, so turning that switch off greys
        // both the morning and evening rows.
        enableTimeView(CitationForEveningTime, new SharedPreferencesIO_NOTIF(context).isCitationForMorningAndEvening());
        enableTimeView(CitationForSleepTime, new SharedPreferencesIO_NOTIF(context).isCitationForSleep());
        enableTimeView(ReadAlKahfTime, new SharedPreferencesIO_NOTIF(context).isReadAlKahf());
        enableTimeView(ReadSurahAlMulkTime, new SharedPreferencesIO_NOTIF(context).isReadSurahAlMulk());
        enableTimeView(ReadSurahAlWaqiahTime, new SharedPreferencesIO_NOTIF(context).isReadSurahAlWaqiah());
        enableTimeView(DuhaPrayerTime, new SharedPreferencesIO_NOTIF(context).isDuhaPrayer());
        enableTimeView(PrayerOnMuhammadTime, new SharedPreferencesIO_NOTIF(context).isPrayerOnMuhammad());
        enableTimeView(FridayPrayerReminderTime, new SharedPreferencesIO_NOTIF(context).isFridayPrayerReminder());
        enableTimeView(DailyQuranTime, new SharedPreferencesIO_NOTIF(context).isDailyQuran());
        // The voice alert flag controls no row, so only ten time rows are toggled here.
        enableTimeView(NightPrayerTime, new SharedPreferencesIO_NOTIF(context).isNightPrayer());
        /*******************/
        reStartNotifServic(context);
    }
    /**
     * Enables the row and sets its text colour to black when active or silver when not; a disabled
     * view does not deliver clicks, so a greyed row cannot open its time picker.
     */
    private void enableTimeView(final AppCompatTextView cView, final boolean isActivate){
        // The change is posted to the view's message queue and so runs after the current call
        // returns; isEnabled still shows the old value right after enableTimeView.
        cView.post ( new Runnable() {
            public void run () {
                cView.setEnabled(isActivate);
                // Colour is read through the application context, which onResume has updated to
                // the stored locale.
                if(isActivate)
                    cView.setTextColor(ContextCompat.getColor(context, R.color.black));
                else
                    cView.setTextColor(ContextCompat.getColor(context, R.color.silver));
            }
        });
    }
/************** End Code Section to Initial Component*****************************************************************/
/*************************************************************************************************************************/
/************** Start Code Section to Set Actions Event***************************************************************/
    private void setActions(){
            // Every switch listener has the same shape: store the new flag and refresh the screen,
            // then log the change to analytics under the Athekar category.
            ActivateVoiceAlertSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                    // The change runs before analytics, so the preference is saved and the screen
                    // refreshed even if logging fails.
                    changeActivateVoiceAlertSwitch(isChecked);
                    // The analytics value is the new state as text, "true" or "false".
                    new AppAnalytics().sendCurrentAction(activity, context, "Athekar", "Switch 'Activate Voice Alert'", ""+isChecked);
                }
            });
            CitationForMorningAndEveningSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                    // Storing this flag also enables or greys both the morning and evening time
                    // rows in the refresh that follows.
                    changeCitationForMorningAndEveningSwitch(isChecked);
                    new AppAnalytics().sendCurrentAction(activity, context, "Athekar", "Switch 'Morning and Evening Athkar'", ""+isChecked);
                }
            });
            CitationForSleepSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                    // Same store-then-refresh path; it controls only the sleep time row.
                    changeCitationForSleepSwitch(isChecked);
                    new AppAnalytics().sendCurrentAction(activity, context, "Athekar", "Switch 'Sleeping Athkar'", ""+isChecked);
                }
            });
            ReadAlKahfSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                    // Controls the Al Kahf time row only.
                    changeReadAlKahfSwitch(isChecked);
                    new AppAnalytics().sendCurrentAction(activity, context, "Athekar", "Switch 'Read Surah AlKahf'", ""+isChecked);
                }
            });
            ReadSurahAlMulkSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                    // Controls the Al Mulk time row only.
                    changeReadSurahAlMulkSwitch(isChecked);
                    new AppAnalytics().sendCurrentAction(activity, context, "Athekar", "Switch 'Read Surah AlMulk'", ""+isChecked);
                }
            });
            ReadSurahAlWaqiahSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                    // Controls the Al Waqiah time row only.
                    changeReadSurahAlWaqiahSwitch(isChecked);
                    new AppAnalytics().sendCurrentAction(activity, context, "Athekar", "Switch 'Read Surah AlWaqiah'", ""+isChecked);
                }
            });
            DuhaPrayerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                    // Controls the Duha prayer time row only.
                    changeDuhaPrayerSwitch(isChecked);
                    new AppAnalytics().sendCurrentAction(activity, context, "Athekar", "Switch 'Duha Prayer'", ""+isChecked);
                }
            });
            PrayerOnMuhammadSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                    // Controls the Prayer on Muhammad time row only.
                    changePrayerOnMuhammadSwitch(isChecked);
                    new AppAnalytics().sendCurrentAction(activity, context, "Athekar", "Switch 'Prayer On Muhammad'", ""+isChecked);
                }
            });
            FridayPrayerReminderSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                    // Controls the Friday prayer reminder time row only.
                    changeFridayPrayerReminderSwitch(isChecked);
                    new AppAnalytics().sendCurrentAction(activity, context, "Athekar", "Switch 'Friday Prayer Reminder'", ""+isChecked);
                }
            });
            DailyQuranSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                    // Controls the Daily Quran time row only.
                    changeDailyQuranSwitch(isChecked);
                    new AppAnalytics().sendCurrentAction(activity, context, "Athekar", "Switch 'Daily Quran'", ""+isChecked);
                }
            });
            NightPrayerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                    // Controls the night prayer time row only; this is the last switch listener.
                    changeNightPrayerSwitch(isChecked);
                    new AppAnalytics().sendCurrentAction(activity, context, "Athekar", "Switch 'Night Prayer'", ""+isChecked);
                }
            });
            /************************************************************************************/
            CitationForMorningTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each time row handler follows the same steps: read the stored time, open a
                    // 24-hour picker at it, and on confirmation store, show and log the new time.
                    Log.e("###setOnClickListener", "-CitationForMorningTime");
                    // The stored time must begin with two colon-separated integers; "06:15:00"
                    // gives hour 6 and minute 15, and a value without them throws before any
                    // dialog is shown.
                    int mHour=Integer.parseInt(new SharedPreferencesIO_NOTIF(context).getCitationForMorningTime().split(":")[0]);
                    int mMinute=Integer.parseInt(new SharedPreferencesIO_NOTIF(context).getCitationForMorningTime().split(":")[1]);
                    final TimePickerDialog mTimePicker;
                    // The dialog is built on the activity, not the application context, because a
                    // dialog needs an activity window token.
                    mTimePicker = new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
                        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                            // Hour and minute are zero-padded to two digits and seconds are always
                            // ":00"; picking 7 and 5 stores "07:05:00", which the parsing above
                            // reads back as 7 and 5.
                            String cTime = ((selectedHour<10)?"0"+selectedHour:""+selectedHour) + ":" + ((selectedMinute<10)?"0"+selectedMinute:""+selectedMinute) + ":00";
                            Log.e("###cTime", cTime);
                            /****************************************************************************/
                            new SharedPreferencesIO_NOTIF(context).setCitationForMorningTime(cTime);
                            // The row text is rebuilt from the value just stored rather than from
                            // cTime, so it shows exactly what the preferences hold.
                            CitationForMorningTime.setText(resources.getString(R.string.Time_alert) + " " + resources.getString(R.string.Citation_for_morning) + "\n" + new SharedPreferencesIO_NOTIF(context).getCitationForMorningTime());
                            new AppAnalytics().sendCurrentAction(activity, context, "Athekar", "Time 'Morning Athkar'", ""+cTime);
                        }
                    }, mHour, mMinute, true);//Yes 24 hour time
                    // The dialog title reuses the row's label text.
                    mTimePicker.setTitle(resources.getString(R.string.Time_alert) + " " + resources.getString(R.string.Citation_for_morning));
                    try {
                        // If the activity window is no longer valid, show throws
                        // BadTokenException; it is swallowed and the tap simply does nothing.
                        mTimePicker.show();
                    } catch (WindowManager.BadTokenException e) {
                    }
                }
            });

            CitationForEveningTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("###setOnClickListener", "-CitationForEveningTime");
                    // Reads the evening time the same way; both hour and minute come from the
                    // first two colon-separated parts and the seconds part is ignored.
                    int mHour=Integer.parseInt(new SharedPreferencesIO_NOTIF(context).getCitationForEveningTime().split(":")[0]);
                    int mMinute=Integer.parseInt(new SharedPreferencesIO_NOTIF(context).getCitationForEveningTime().split(":")[1]);
                    final TimePickerDialog mTimePicker;
                    mTimePicker = new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
                        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                            // Same HH:mm:00 format as the other rows, so every stored time can be
                            // parsed again by these handlers.
                            String cTime = ((selectedHour<10)?"0"+selectedHour:""+selectedHour) + ":" + ((selectedMinute<10)?"0"+selectedMinute:""+selectedMinute) + ":00";
                            Log.e("###cTime", cTime);
                            /****************************************************************************/
                            new SharedPreferencesIO_NOTIF(context).setCitationForEveningTime(cTime);
                            // Only this row is refreshed; switch states are untouched and no
                            // broadcast is sent until a switch changes or the activity stops.
                            CitationForEveningTime.setText(resources.getString(R.string.Time_alert) + " " + resources.getString(R.string.Citation_for_evening) + "\n" + new SharedPreferencesIO_NOTIF(context).getCitationForEveningTime());
                            new AppAnalytics().sendCurrentAction(activity, context, "Athekar", "Time 'Evening Athkar'", ""+cTime);
                        }
                    }, mHour, mMinute, true);//Yes 24 hour time
                    // The title names the evening item, matching the row's first line.
                    mTimePicker.setTitle(resources.getString(R.string.Time_alert) + " " + resources.getString(R.string.Citation_for_evening));
                    try {
                        mTimePicker.show();
                    } catch (WindowManager.BadTokenException e) {
                    }
                }
            });

            CitationForSleepTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("###setOnClickListener", "-CitationForSleepTime");
                    // The sleep time is parsed twice, once per part, each time through a new
                    // preferences reader.
                    int mHour=Integer.parseInt(new SharedPreferencesIO_NOTIF(context).getCitationForSleepTime().split(":")[0]);
                    int mMinute=Integer.parseInt(new SharedPreferencesIO_NOTIF(context).getCitationForSleepTime().split(":")[1]);
                    final TimePickerDialog mTimePicker;
                    mTimePicker = new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
                        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                            // The 24-hour picker delivers hours 0 to 23, so "00" through "23" are
                            // the only hour prefixes stored.
                            String cTime = ((selectedHour<10)?"0"+selectedHour:""+selectedHour) + ":" + ((selectedMinute<10)?"0"+selectedMinute:""+selectedMinute) + ":00";
                            Log.e("###cTime", cTime);
                            /****************************************************************************/
                            new SharedPreferencesIO_NOTIF(context).setCitationForSleepTime(cTime);
                            // Rewrites the sleep row with the stored value, leaving its enabled
                            // state as UpdateUISwitchs last set it.
                            CitationForSleepTime.setText(resources.getString(R.string.Time_alert) + " " + resources.getString(R.string.Citation_for_sleep) + "\n" + new SharedPreferencesIO_NOTIF(context).getCitationForSleepTime());
                            new AppAnalytics().sendCurrentAction(activity, context, "Athekar", "Time 'Sleeping Athkar'", ""+cTime);
                        }
                    }, mHour, mMinute, true);//Yes 24 hour time
                    // The picker opens at the stored sleep time, shown under this title.
                    mTimePicker.setTitle(resources.getString(R.string.Time_alert) + " " + resources.getString(R.string.Citation_for_sleep));
                    try {
                        mTimePicker.show();
                    } catch (WindowManager.BadTokenException e) {
                    }
                }
            });

            ReadAlKahfTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("###setOnClickListener", "-ReadAlKahfTime");
                    // Al Kahf time is read from preferences; this row is reachable only while its
                    // switch is on, since the row is disabled otherwise.
                    int mHour=Integer.parseInt(new SharedPreferencesIO_NOTIF(context).getReadAlKahfTime().split(":")[0]);
                    int mMinute=Integer.parseInt(new SharedPreferencesIO_NOTIF(context).getReadAlKahfTime().split(":")[1]);
                    final TimePickerDialog mTimePicker;
                    mTimePicker = new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
                        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                            // Minutes 0 to 9 are padded, so a choice of 12:00 is stored as
                            // "12:00:00".
                            String cTime = ((selectedHour<10)?"0"+selectedHour:""+selectedHour) + ":" + ((selectedMinute<10)?"0"+selectedMinute:""+selectedMinute) + ":00";
                            Log.e("###cTime", cTime);
                            /****************************************************************************/
                            new SharedPreferencesIO_NOTIF(context).setReadAlKahfTime(cTime);
                            // Rebuilds the Al Kahf row label with the saved time.
                            ReadAlKahfTime.setText(resources.getString(R.string.Time_alert) + " " + resources.getString(R.string.Read_Al_Kahf) + "\n" + new SharedPreferencesIO_NOTIF(context).getReadAlKahfTime());
                            new AppAnalytics().sendCurrentAction(activity, context, "Athekar", "Time 'Read Surah AlKahf'", ""+cTime);
                        }
                    }, mHour, mMinute, true);//Yes 24 hour time
                    // Title reuses the Read_Al_Kahf string without the Friday suffix used on the
                    // switch.
                    mTimePicker.setTitle(resources.getString(R.string.Time_alert) + " " + resources.getString(R.string.Read_Al_Kahf));
                    try {
                        mTimePicker.show();
                    } catch (WindowManager.BadTokenException e) {
                    }
                }
            });

            ReadSurahAlMulkTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("###setOnClickListener", "-ReadSurahAlMulkTime");
                    // Al Mulk time is parsed the same way as the other rows.
                    int mHour=Integer.parseInt(new SharedPreferencesIO_NOTIF(context).getReadSurahAlMulkTime().split(":")[0]);
                    int mMinute=Integer.parseInt(new SharedPreferencesIO_NOTIF(context).getReadSurahAlMulkTime().split(":")[1]);
                    final TimePickerDialog mTimePicker;
                    mTimePicker = new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
                        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                            // Same zero-padded format with fixed seconds.
                            String cTime = ((selectedHour<10)?"0"+selectedHour:""+selectedHour) + ":" + ((selectedMinute<10)?"0"+selectedMinute:""+selectedMinute) + ":00";
                            Log.e("###cTime", cTime);
                            /****************************************************************************/
                            new SharedPreferencesIO_NOTIF(context).setReadSurahAlMulkTime(cTime);
                            // Rebuilds the Al Mulk row label; analytics is logged afterwards with
                            // the stored text.
                            ReadSurahAlMulkTime.setText(resources.getString(R.string.Time_alert) + " " + resources.getString(R.string.Read_Surah_Al_Mulk) + "\n" + new SharedPreferencesIO_NOTIF(context).getReadSurahAlMulkTime());
                            new AppAnalytics().sendCurrentAction(activity, context, "Athekar", "Time 'Read Surah AlMulk'", ""+cTime);
                        }
                    }, mHour, mMinute, true);//Yes 24 hour time
                    // Title reuses the Read_Surah_Al_Mulk string without the every_night suffix
                    // used on the switch.
                    mTimePicker.setTitle(resources.getString(R.string.Time_alert) + " " + resources.getString(R.string.Read_Surah_Al_Mulk));
                    try {
                        mTimePicker.show();
                    } catch (WindowManager.BadTokenException e) {
                    }
                }
            });

            ReadSurahAlWaqiahTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("###setOnClickListener", "-ReadSurahAlWaqiahTime");
                    // Al Waqiah time is parsed from its stored string in the same way.
                    int mHour=Integer.parseInt(new SharedPreferencesIO_NOTIF(context).getReadSurahAlWaqiahTime().split(":")[0]);
                    int mMinute=Integer.parseInt(new SharedPreferencesIO_NOTIF(context).getReadSurahAlWaqiahTime().split(":")[1]);
                    final TimePickerDialog mTimePicker;
                    mTimePicker = new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
                        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                            // Same zero-padded format with fixed seconds.
                            String cTime = ((selectedHour<10)?"0"+selectedHour:""+selectedHour) + ":" + ((selectedMinute<10)?"0"+selectedMinute:""+selectedMinute) + ":00";
                            Log.e("###cTime", cTime);
                            /****************************************************************************/
                            new SharedPreferencesIO_NOTIF(context).setReadSurahAlWaqiahTime(cTime);
                            // Rebuilds the Al Waqiah row with the saved time.
                            ReadSurahAlWaqiahTime.setText(resources.getString(R.string.Time_alert) + " " + resources.getString(R.string.Read_Surah_Al_Waqiah) + "\n" + new SharedPreferencesIO_NOTIF(context).getReadSurahAlWaqiahTime());
                            new AppAnalytics().sendCurrentAction(activity, context, "Athekar", "Time 'Read Surah AlWaqiah'", ""+cTime);
                        }
                    }, mHour, mMinute, true);//Yes 24 hour time
                    // Title uses the surah name without the every_night suffix.
                    mTimePicker.setTitle(resources.getString(R.string.Time_alert) + " " + resources.getString(R.string.Read_Surah_Al_Waqiah));
                    try {
                        mTimePicker.show();
                    } catch (WindowManager.BadTokenException e) {
                    }
                }
            });

            DuhaPrayerTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("###setOnClickListener", "-DuhaPrayerTime");
                    // Duha prayer time is parsed from its stored string.
                    int mHour=Integer.parseInt(new SharedPreferencesIO_NOTIF(context).getDuhaPrayerTime().split(":")[0]);
                    int mMinute=Integer.parseInt(new SharedPreferencesIO_NOTIF(context).getDuhaPrayerTime().split(":")[1]);
                    final TimePickerDialog mTimePicker;
                    mTimePicker = new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
                        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                            // Picking 9 and 30 stores "09:30:00".
                            String cTime = ((selectedHour<10)?"0"+selectedHour:""+selectedHour) + ":" + ((selectedMinute<10)?"0"+selectedMinute:""+selectedMinute) + ":00";
                            Log.e("###cTime", cTime);
                            /****************************************************************************/
                            new SharedPreferencesIO_NOTIF(context).setDuhaPrayerTime(cTime);
                            // Rebuilds the Duha row with the saved time.
                            DuhaPrayerTime.setText(resources.getString(R.string.Time_alert) + " " + resources.getString(R.string.Duha_Prayer) + "\n" + new SharedPreferencesIO_NOTIF(context).getDuhaPrayerTime());
                            new AppAnalytics().sendCurrentAction(activity, context, "Athekar", "Time 'Duha Prayer'", ""+cTime);
                        }
                    }, mHour, mMinute, true);//Yes 24 hour time
                    // Title uses the Duha_Prayer string, the same text as the switch.
                    mTimePicker.setTitle(resources.getString(R.string.Time_alert) + " " + resources.getString(R.string.Duha_Prayer));
                    try {
                        mTimePicker.show();
                    } catch (WindowManager.BadTokenException e) {
                    }
                }
            });

            PrayerOnMuhammadTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("###setOnClickListener", "-PrayerOnMuhammadTime");
                    // Prayer on Muhammad time is parsed from its stored string.
                    int mHour=Integer.parseInt(new SharedPreferencesIO_NOTIF(context).getPrayerOnMuhammadTime().split(":")[0]);
                    int mMinute=Integer.parseInt(new SharedPreferencesIO_NOTIF(context).getPrayerOnMuhammadTime().split(":")[1]);
                    final TimePickerDialog mTimePicker;
                    mTimePicker = new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
                        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                            // Same zero-padded format with fixed seconds.
                            String cTime = ((selectedHour<10)?"0"+selectedHour:""+selectedHour) + ":" + ((selectedMinute<10)?"0"+selectedMinute:""+selectedMinute) + ":00";
                            Log.e("###cTime", cTime);
                            /****************************************************************************/
                            new SharedPreferencesIO_NOTIF(context).setPrayerOnMuhammadTime(cTime);
                            // Rebuilds this row with the saved time.
                            PrayerOnMuhammadTime.setText(resources.getString(R.string.Time_alert) + " " + resources.getString(R.string.Prayer_on_Muhammad) + "\n" + new SharedPreferencesIO_NOTIF(context).getPrayerOnMuhammadTime());
                            new AppAnalytics().sendCurrentAction(activity, context, "Athekar", "Time 'Prayer On Muhammad'", ""+cTime);
                        }
                    }, mHour, mMinute, true);//Yes 24 hour time
                    // Title uses the Prayer_on_Muhammad string without the Friday suffix used on
                    // the switch.
                    mTimePicker.setTitle(resources.getString(R.string.Time_alert) + " " + resources.getString(R.string.Prayer_on_Muhammad));
                    try {
                        mTimePicker.show();
                    } catch (WindowManager.BadTokenException e) {
                    }
                }
            });

            FridayPrayerReminderTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("###setOnClickListener", "-FridayPrayerReminderTime");
                    // Friday prayer reminder time is parsed from its stored string.
                    int mHour=Integer.parseInt(new SharedPreferencesIO_NOTIF(context).getFridayPrayerReminderTime().split(":")[0]);
                    int mMinute=Integer.parseInt(new SharedPreferencesIO_NOTIF(context).getFridayPrayerReminderTime().split(":")[1]);
                    final TimePickerDialog mTimePicker;
                    mTimePicker = new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
                        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                            // Same zero-padded format with fixed seconds.
                            String cTime = ((selectedHour<10)?"0"+selectedHour:""+selectedHour) + ":" + ((selectedMinute<10)?"0"+selectedMinute:""+selectedMinute) + ":00";
                            Log.e("###cTime", cTime);
                            /****************************************************************************/
                            new SharedPreferencesIO_NOTIF(context).setFridayPrayerReminderTime(cTime);
                            // Rebuilds the Friday reminder row with the saved time.
                            FridayPrayerReminderTime.setText(resources.getString(R.string.Time_alert) + " " + resources.getString(R.string.Friday_prayer_reminder) + "\n" + new SharedPreferencesIO_NOTIF(context).getFridayPrayerReminderTime());
                            new AppAnalytics().sendCurrentAction(activity, context, "Athekar", "Time 'Friday Prayer Reminder'", ""+cTime);
                        }
                    }, mHour, mMinute, true);//Yes 24 hour time
                    // Title matches the Friday_prayer_reminder switch text.
                    mTimePicker.setTitle(resources.getString(R.string.Time_alert) + " " + resources.getString(R.string.Friday_prayer_reminder));
                    try {
                        mTimePicker.show();
                    } catch (WindowManager.BadTokenException e) {
                    }
                }
            });

            DailyQuranTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("###setOnClickListener", "-DailyQuranTime");
                    // Daily Quran time is parsed from its stored string.
                    int mHour=Integer.parseInt(new SharedPreferencesIO_NOTIF(context).getDailyQuranTime().split(":")[0]);
                    int mMinute=Integer.parseInt(new SharedPreferencesIO_NOTIF(context).getDailyQuranTime().split(":")[1]);
                    final TimePickerDialog mTimePicker;
                    mTimePicker = new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
                        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                            // Same zero-padded format with fixed seconds.
                            String cTime = ((selectedHour<10)?"0"+selectedHour:""+selectedHour) + ":" + ((selectedMinute<10)?"0"+selectedMinute:""+selectedMinute) + ":00";
                            Log.e("###cTime", cTime);
                            /****************************************************************************/
                            new SharedPreferencesIO_NOTIF(context).setDailyQuranTime(cTime);
                            // Rebuilds the Daily Quran row with the saved time.
                            DailyQuranTime.setText(resources.getString(R.string.Time_alert) + " " + resources.getString(R.string.Daily_Quran) + "\n" + new SharedPreferencesIO_NOTIF(context).getDailyQuranTime());
                            new AppAnalytics().sendCurrentAction(activity, context, "Athekar", "Time 'Daily Quran'", ""+cTime);
                        }
                    }, mHour, mMinute, true);//Yes 24 hour time
                    // Title matches the Daily_Quran switch text.
                    mTimePicker.setTitle(resources.getString(R.string.Time_alert) + " " + resources.getString(R.string.Daily_Quran));
                    try {
                        mTimePicker.show();
                    } catch (WindowManager.BadTokenException e) {
                    }
                }
            });

            NightPrayerTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("###setOnClickListener", "-NightPrayerTime");
                    // Night prayer time is parsed from its stored string; this is the last row
                    // handler.
                    int mHour=Integer.parseInt(new SharedPreferencesIO_NOTIF(context).getNightPrayerTime().split(":")[0]);
                    int mMinute=Integer.parseInt(new SharedPreferencesIO_NOTIF(context).getNightPrayerTime().split(":")[1]);
                    final TimePickerDialog mTimePicker;
                    mTimePicker = new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
                        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                            // Picking 23 and 45 stores "23:45:00".
                            String cTime = ((selectedHour<10)?"0"+selectedHour:""+selectedHour) + ":" + ((selectedMinute<10)?"0"+selectedMinute:""+selectedMinute) + ":00";
                            Log.e("###cTime", cTime);
                            /****************************************************************************/
                            new SharedPreferencesIO_NOTIF(context).setNightPrayerTime(cTime);
                            // Rebuilds the night prayer row with the saved time.
                            NightPrayerTime.setText(resources.getString(R.string.Time_alert) + " " + resources.getString(R.string.Night_prayer) + "\n" + new SharedPreferencesIO_NOTIF(context).getNightPrayerTime());
                            new AppAnalytics().sendCurrentAction(activity, context, "Athekar", "Time 'Night Prayer'", ""+cTime);
                        }
                    }, mHour, mMinute, true);//Yes 24 hour time
                    // Title matches the Night_prayer switch text.
                    mTimePicker.setTitle(resources.getString(R.string.Time_alert) + " " + resources.getString(R.string.Night_prayer));
                    try {
                        mTimePicker.show();
                    } catch (WindowManager.BadTokenException e) {
                    }
                }
            });
    }

    /**
     * Each change method stores one flag and then refreshes the whole screen; the refresh also
     * broadcasts to _KeepAliveReceiver, so every switch flip sends one broadcast.
     */
    private void changeActivateVoiceAlertSwitch(boolean isChecked){
        // The preference is written before the refresh so UpdateUISwitchs reads the new value
        // back.
        new SharedPreferencesIO_NOTIF(context).setActivateVoiceAlert(isChecked);
        // The switch already shows isChecked, so re-applying it in the refresh does not fire this
        // listener again.
        UpdateUISwitchs();
    }
    private void changeCitationForMorningAndEveningSwitch(boolean isChecked){
        // This flag also drives the enabled state of both the morning and evening time rows.
        new SharedPreferencesIO_NOTIF(context).setCitationForMorningAndEvening(isChecked);
        UpdateUISwitchs();
    }
    private void changeCitationForSleepSwitch(boolean isChecked){

        // Stores the sleep flag before refreshing.
        new SharedPreferencesIO_NOTIF(context).setCitationForSleep(isChecked);
        UpdateUISwitchs();
    }
    private void changeReadAlKahfSwitch(boolean isChecked){

        // Stores the Al Kahf flag before refreshing.
        new SharedPreferencesIO_NOTIF(context).setReadAlKahf(isChecked);
        UpdateUISwitchs();
    }
    private void changeReadSurahAlMulkSwitch(boolean isChecked){

        // Stores the Al Mulk flag before refreshing.
        new SharedPreferencesIO_NOTIF(context).setReadSurahAlMulk(isChecked);
        UpdateUISwitchs();
    }
    private void changeReadSurahAlWaqiahSwitch(boolean isChecked){

        // Stores the Al Waqiah flag before refreshing.
        new SharedPreferencesIO_NOTIF(context).setReadSurahAlWaqiah(isChecked);
        UpdateUISwitchs();
    }
    private void changeDuhaPrayerSwitch(boolean isChecked){

        // Stores the Duha prayer flag before refreshing.
        new SharedPreferencesIO_NOTIF(context).setDuhaPrayer(isChecked);
        UpdateUISwitchs();
    }
    private void changePrayerOnMuhammadSwitch(boolean isChecked){

        // Stores the Prayer on Muhammad flag before refreshing.
        new SharedPreferencesIO_NOTIF(context).setPrayerOnMuhammad(isChecked);
        UpdateUISwitchs();
    }
    private void changeFridayPrayerReminderSwitch(boolean isChecked){

        // Stores the Friday reminder flag before refreshing.
        new SharedPreferencesIO_NOTIF(context).setFridayPrayerReminder(isChecked);
        UpdateUISwitchs();
    }
    private void changeDailyQuranSwitch(boolean isChecked){

        // Stores the Daily Quran flag before refreshing.
        new SharedPreferencesIO_NOTIF(context).setDailyQuran(isChecked);
        UpdateUISwitchs();
    }
    private void changeNightPrayerSwitch(boolean isChecked){

        // Stores the night prayer flag before refreshing.
        new SharedPreferencesIO_NOTIF(context).setNightPrayer(isChecked);
        UpdateUISwitchs();
    }

    /**
     * Sends an explicit broadcast to _KeepAliveReceiver; it is called from onStop and from every
     * UpdateUISwitchs run, and any exception while sending is caught and ignored.
     */
    public void reStartNotifServic(Context context) {
        try {
            Intent intent;
            // The intent names the receiver class directly, so only that receiver in this app gets
            // it.
            intent = new Intent(this, _KeepAliveReceiver.class );
            // The broadcast carries no extras; whatever runs in the receiver gets only the bare
            // intent.
            sendBroadcast(intent);

        }catch (Exception e){}
    }
}
