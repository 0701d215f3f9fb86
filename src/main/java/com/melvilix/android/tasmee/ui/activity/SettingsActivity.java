/*
 * Shows the app's settings screen. onCreate binds the layout's rows and fills them from stored
 * preferences; switch, stepper and background-colour changes are written straight back to
 * preferences, and switch and colour changes are also reported to AppAnalytics. The stored locale
 * drives everything visual: attachBaseContext wraps the base context with LocaleUI, and every
 * onResume re-applies the locale and then, through reLoadPage, reloads fonts, texts, switch states
 * and RTL or LTR layout direction. initialComponents must run before setActions and before
 * onResume, because the reload methods and the listeners dereference the view fields it fills.
 * Navigation to other screens goes through GOTO, and the two delete rows ask for confirmation in a
 * dialog before clearing download directories on a background thread.
 */
package com.melvilix.android.tasmee.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDex;

import com.android.eqra.fobeid.io.FileIO;
import com.android.eqra.fobeid.io.IO_Environment;
import com.android.eqra.fobeid.io.tmp.SharedPreferencesIO;
import com.android.eqra.fobeid.ui.locale.LocaleUI;
import com.android.eqra.fobeid.utility.AppAnalytics;
import com.android.eqra.fobeid.utility.AppScreen;
import com.android.eqra.fobeid.utility.Reciter2Translate;
import com.android.eqra.fobeid.utility.SysConstants;
import com.melvilix.android.tasmee.GOTO;
import com.melvilix.android.tasmee.R;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import java.util.Locale;

/**
 * Activity behind the settings layout. The view fields declared further down are all null until
 * initialComponents runs in onCreate, so any new method that touches them must run after that
 * point.
 */
public class SettingsActivity extends AppCompatActivity
{

    //VARIABLES
    private SettingsActivity activity;
    /**
     * Application context obtained in onCreate, not the activity itself. It is used for
     * preferences, assets, colours and GOTO calls, while dialogs and analytics screens take the
     * activity field instead.
     */
    private Context context;
    /**
     * Static, so it is shared by every instance of this class and is replaced each time any
     * instance runs onCreate. reLoadValues and both delete dialogs read their strings through it
     * rather than calling getResources again.
     */
    private static Resources resources;
    /**
     * Label typeface. onCreate first sets it to the Arabic font, and reLoadFont on each resume
     * replaces it with the Arabic or English font depending on whether the stored locale is
     * right-to-left.
     */
    private Typeface mFont;
    /**
     * Extras of the launching intent. They are null when the intent carried none, which onCreate
     * checks before reading the activity number.
     */
    private Bundle bundle;
    /**
     * Number of the screen that opened this one, read from the extras in onCreate. It stays 0 when
     * there are no extras or the key is absent, because Bundle.getInt returns 0 for a missing key.
     */
    private int activityNumber;

    /**
     * Back navigation always opens the main screen explicitly through GOTO, passing the settings
     * ID so the target knows where it came from, and only then lets the default handling finish
     * this activity.
     */
    public void onBackPressed()
    {
        // The main screen is launched before super.onBackPressed so that the new activity is
        // already requested when this one finishes.
        new GOTO().mainActivity(activity, context, SysConstants.ACTIVITY_SETTINGS_ID);
        super.onBackPressed();
    }

    /**
     * Builds the override configuration passed to the superclass from the base context's current
     * configuration, keeping only the uiMode of the incoming override. Whatever locale
     * attachBaseContext placed in the base context therefore survives the override.
     */
    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration)
    {
        // A null override skips the copy and is handed to the superclass as null.
        if (overrideConfiguration != null)
        {
            int uiMode = overrideConfiguration.uiMode;
            // setTo overwrites every field of the override, uiMode included, so the incoming
            // uiMode is saved on the line above and restored on the next line.
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
        }
        // Runs for both the null and non-null case, so the superclass always sees the adjusted
        // configuration.
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    protected void onStart()
    {
        super.onStart();
    }

    protected void onStop()
    {
        super.onStop();
    }

    /**
     * Wraps the incoming base context in the context that LocaleUI returns for the locale last
     * stored in preferences. Resources and strings resolved later through this activity are then
     * taken from that locale.
     */
    @Override
    protected void attachBaseContext(Context newBase)
    {
        // The locale is read from preferences through newBase, because the activity itself has no
        // base context yet at this point.
        super.attachBaseContext(new LocaleUI(newBase).UpdateConfigurationResources(newBase,
                new SharedPreferencesIO(newBase).getLatestLocale()));
        // Called after super.attachBaseContext, so the activity already has a base context when
        // MultiDex reads from it.
        MultiDex.install(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        // Logs at error level under the tag used throughout this screen, only to trace the
        // lifecycle; the focus flag is passed on unchanged.
        Log.e("###SETTINGS", "--onWindowFocusChanged");
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Reapplies the stored locale and then refreshes the whole page, so that a language or reciter
     * picked on another screen is shown when the user returns here.
     */
    @Override
    protected void onResume()
    {
        Log.e("###SETTINGS", "-onResume");

        // Works on the application context, not on the activity's own resources. The value
        // returned by UpdateConfigurationResources is not used; the call is made only for whatever
        // it changes.
        LocaleUI localeUI = new LocaleUI(context);
        localeUI.UpdateConfigurationResources(context, new SharedPreferencesIO(context)
                .getLatestLocale());

        // Runs before super.onResume and depends on onCreate having filled the view fields.
        // Because setActions has already attached the switch listeners, a switch whose stored
        // value differs from its shown state will fire its handler here, which writes the same
        // value back and sends an analytics event.
        reLoadPage();
        super.onResume();
    }

    /**
     * The order is fixed: fonts, then texts and switch states, then direction and gravity. Each
     * step reads the stored locale or preferences again instead of sharing a value between steps.
     */
    private void reLoadPage()
    {
        reLoadFont();
        reLoadValues();
        reLoadUI();
    }

    //RELOAD COMPONENTS
    private void reLoadFont()
    {
        // Picks the font from the stored locale, not from the device locale: an RTL locale gets
        // the Arabic font and any other locale gets the English font. The asset is loaded again on
        // every resume.
        if(SysConstants.isRTLLocat(new SharedPreferencesIO(context).getLatestLocale()))
            mFont = Typeface.createFromAsset(getAssets(), SysConstants.FONT_ARABIC);
        else
            mFont = Typeface.createFromAsset(getAssets(), SysConstants.FONT_ENGLISH);

        // Applies the chosen font to each label field. This list repeats the FONT block in
        // initialComponents, so a new label must be added in both places to keep its font after a
        // resume.
        mainTitle.setTypeface(mFont);
        levelsLabel.setTypeface(mFont);
        NotificationSettingsLabel.setTypeface(mFont);
        selectLanguageLabel.setTypeface(mFont);
        languageLabel.setTypeface(mFont);
        selectReciterLabel.setTypeface(mFont);
        reciterLabel.setTypeface(mFont);
        selectQuranBackgroundLabel.setTypeface(mFont);
        pageFlipLabel.setTypeface(mFont);
        activateDeviceVibrationLabel.setTypeface(mFont);
        highResolutionLabel.setTypeface(mFont);
        deleteMp3Label.setTypeface(mFont);
        deletePagesLabel.setTypeface(mFont);
        memorizeSectionLabel.setTypeface(mFont);
        singleVerseRepetitionLabel.setTypeface(mFont);
        multipleVerseRepetitionLabel.setTypeface(mFont);
        wordHidingLabel.setTypeface(mFont);
        tafseerHidingLabel.setTypeface(mFont);
        reciterVoiceLabel.setTypeface(mFont);
        substantiveLabel.setTypeface(mFont);
        tasmeeSectionLabel.setTypeface(mFont);
        knockingLabelTasmee.setTypeface(mFont);
        reciterVoiceLabelTasmee.setTypeface(mFont);
        auto_page_flipLabelTasmee.setTypeface(mFont);
        nextAyahAutoLabelTasmee.setTypeface(mFont);

        // The repetition steppers and their values always use the English font and the US text
        // locale, whatever the UI language, so they do not follow the font choice above.
        // setTextLocale exists only from API 17, hence the version check, while the typeface is
        // set on every version. Each call loads the asset again.
        if(Build.VERSION.SDK_INT >= 17)
        singleVerseDecreaseBtn.setTextLocale(Locale.US);
        singleVerseDecreaseBtn.setTypeface(Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ENGLISH));
        if(Build.VERSION.SDK_INT >= 17)
        singleVerseIncreaseBtn.setTextLocale(Locale.US);
        singleVerseIncreaseBtn.setTypeface(Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ENGLISH));
        if(Build.VERSION.SDK_INT >= 17)
        singleVerseValue.setTextLocale(Locale.US);
        singleVerseValue.setTypeface(Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ENGLISH));
        if(Build.VERSION.SDK_INT >= 17)
        multipleVerseDecreaseBtn.setTextLocale(Locale.US);
        multipleVerseDecreaseBtn.setTypeface(Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ENGLISH));
        if(Build.VERSION.SDK_INT >= 17)
        multipleVerseIncreaseBtn.setTextLocale(Locale.US);
        multipleVerseIncreaseBtn.setTypeface(Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ENGLISH));
        if(Build.VERSION.SDK_INT >= 17)
        multipleVerseValue.setTextLocale(Locale.US);
        multipleVerseValue.setTypeface(Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ENGLISH));
    }

    /**
     * Pulls each label text from the resources field and each switch and counter value from
     * preferences. It also sets the labels that initialComponents leaves empty, such as the
     * select-language, select-reciter, background-colour, memorize-section, repetition and
     * word-hiding labels, so those show text only after the first onResume.
     */
    private void reLoadValues()
    {
        // A few labels are null-checked here, but most of the others and all the switches are used
        // directly and rely on initialComponents having found them in the layout.
        if(mainTitle != null)
            mainTitle.setText(resources.getString(R.string.settings));
        levelsLabel.setText(resources.getString(R.string.select_level));
        NotificationSettingsLabel.setText(resources.getString(R.string.Notification_settings));
        if(selectLanguageLabel != null)
            selectLanguageLabel.setText(resources.getString(R.string.select_language));
        if(languageLabel != null)
            languageLabel.setText(new SharedPreferencesIO(context).getLocaleLanguage());
        if(selectReciterLabel != null)
            selectReciterLabel.setText(resources.getString(R.string.select_reciter));
        // The identifier is looked up once and turned into a display name through
        // Reciter2Translate with the current resources. The same name goes to the text and to the
        // accessibility content description.
        if(reciterLabel != null) {
            // The reciter chosen in the list, whose verses are heard.
            String reciterIdentifier = new SharedPreferencesIO(context).getReciterIdentifier();
            reciterLabel.setText(new Reciter2Translate().getReciterName(reciterIdentifier, resources));
            reciterLabel.setContentDescription(new Reciter2Translate().getReciterName(reciterIdentifier, resources));
        }
        if(selectQuranBackgroundLabel != null)
            selectQuranBackgroundLabel.setText(resources.getString(R.string.background_color));
        // A stored true selects the white background icon and false the yellow one, with the same
        // two-way mapping used by changeQuranBackground.
        if(new SharedPreferencesIO(context).isQuranBackgroundWhiteApp())
            colorQuranBackgroundIcon.setImageResource(R.drawable.ic_quran_background_white);
        else
            colorQuranBackgroundIcon.setImageResource(R.drawable.ic_quran_background_yellow);
        pageFlipLabel.setText(resources.getString(R.string.page_flip_sound));
        // From onResume onward the listeners are attached, so if the stored value differs from the
        // shown state, setChecked fires the matching change handler, which stores the same value
        // again and sends analytics. The same applies to every setChecked call below.
        pageFlipSwitch.setChecked(new SharedPreferencesIO(context).isPageFlip());
        activateDeviceVibrationLabel.setText(resources.getString(R.string.activate_device_vibration));
        activateDeviceVibrationSwitch.setChecked(new SharedPreferencesIO(context).isActivateDeviceVibration());
        highResolutionLabel.setText(resources.getString(R.string.high_resolution_mushaf));
        highResolutionSwitch.setChecked(new SharedPreferencesIO(context).isHighResolutionMushaf());
        deleteMp3Label.setText(resources.getString(R.string.delete_all_recitations));
        deletePagesLabel.setText(resources.getString(R.string.delete_all_pages));
        memorizeSectionLabel.setText(resources.getString(R.string.hifz_section));
        singleVerseRepetitionLabel.setText(resources.getString(R.string.single_verse_repetition));
        // The counters are shown as plain decimal text of the stored int, for example a stored 3
        // shows as 3; the stepper methods further down keep this text in step with preferences.
        singleVerseValue.setText(String.valueOf(new SharedPreferencesIO(context).getSingleVerseRepetitionMemorize()));
        multipleVerseRepetitionLabel.setText(resources.getString(R.string.multiple_verse_repetition));
        multipleVerseValue.setText(String.valueOf(new SharedPreferencesIO(context).getMultipleVerseRepetitionMemorize()));
        wordHidingLabel.setText(resources.getString(R.string.word_hiding));
        wordHidingSwitch.setChecked(new SharedPreferencesIO(context).isWordHidingMemorize());
        tafseerHidingLabel.setText(resources.getString(R.string.tafseer_hiding));
        tafseerHidingSwitch.setChecked(new SharedPreferencesIO(context).isTafseerHidingMemorize());
        reciterVoiceLabel.setText(resources.getString(R.string.reciter_voice));
        reciterVoiceSwitch.setChecked(new SharedPreferencesIO(context).isReciterVoiceMemorize());
        substantiveLabel.setText(resources.getString(R.string.substative_detail));
        substantiveSwitch.setChecked(new SharedPreferencesIO(context).isSubstantive());
        tasmeeSectionLabel.setText(resources.getString(R.string.tasmee_section));
        knockingLabelTasmee.setText(resources.getString(R.string.knocking));
        knockingSwitchTasmee.setChecked(new SharedPreferencesIO(context).isKnockingTasmee());
        reciterVoiceLabelTasmee.setText(resources.getString(R.string.reciter_voice));
        reciterVoiceSwitchTasmee.setChecked(new SharedPreferencesIO(context).isReciterVoiceTasmee());
        auto_page_flipLabelTasmee.setText(resources.getString(R.string.auto_page_flip));
        auto_page_flipSwitchTasmee.setChecked(new SharedPreferencesIO(context).isAutoPageFlipTasmee());
        nextAyahAutoLabelTasmee.setText(resources.getString(R.string.next_ayah_automatically));
        nextAyahAutoSwitchTasmee.setChecked(new SharedPreferencesIO(context).isAutoNextAyaTasmee());
    }

    /**
     * Lays the page out for the stored locale. An RTL locale gets RTL layout direction on each
     * row, right-aligned titles and left-aligned values; any other locale gets the mirror image.
     * Direction calls are limited to API 17 and above, where setLayoutDirection exists, while
     * gravity is set on every version.
     */
    private void reLoadUI()
    {
        // Reads the locale from preferences again rather than using the font decision, so both
        // always come from the same stored value.
        if(SysConstants.isRTLLocat(new SharedPreferencesIO(context).getLatestLocale()))
        {
            if(Build.VERSION.SDK_INT >= 17)
                mainLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            if(Build.VERSION.SDK_INT >= 17)
                levelsLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            // Row titles get horizontal alignment plus CENTER_VERTICAL so they stay centred within
            // the row height.
            levelsLabel.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
            if(Build.VERSION.SDK_INT >= 17)
                NotificationSettingsLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            NotificationSettingsLabel.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
            if(Build.VERSION.SDK_INT >= 17)
                languageLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            selectLanguageLabel.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
            // Values such as the current language and reciter go to the side opposite their title:
            // left in RTL and right in LTR.
            languageLabel.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            if(Build.VERSION.SDK_INT >= 17)
                reciterLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            selectReciterLabel.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
            reciterLabel.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            if(Build.VERSION.SDK_INT >= 17)
                quranBackgroundLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            selectQuranBackgroundLabel.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
            if(Build.VERSION.SDK_INT >= 17)
                pageFlipLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            pageFlipLabel.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
            if(Build.VERSION.SDK_INT >= 17)
                activateDeviceVibrationLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            activateDeviceVibrationLabel.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
            if(Build.VERSION.SDK_INT >= 17)
                highResolutionLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            highResolutionLabel.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
            if(Build.VERSION.SDK_INT >= 17)
                deleteMp3Layout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            deleteMp3Label.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
            if(Build.VERSION.SDK_INT >= 17)
                deletePagesLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            deletePagesLabel.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
            // Section headers get only horizontal gravity, with no vertical centring, unlike the
            // row titles.
            memorizeSectionLabel.setGravity(Gravity.RIGHT);
            if(Build.VERSION.SDK_INT >= 17)
                singleVerseRepetitionLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            singleVerseRepetitionLabel.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
            if(Build.VERSION.SDK_INT >= 17)
                multipleVerseRepetitionLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            multipleVerseRepetitionLabel.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
            if(Build.VERSION.SDK_INT >= 17)
                wordHidingLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            wordHidingLabel.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
            if(Build.VERSION.SDK_INT >= 17)
                tafseerHidingLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            tafseerHidingLabel.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
            if(Build.VERSION.SDK_INT >= 17)
                reciterVoiceLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            reciterVoiceLabel.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
            if(Build.VERSION.SDK_INT >= 17)
                substantiveLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            substantiveLabel.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
            tasmeeSectionLabel.setGravity(Gravity.RIGHT);
            knockingLabelTasmee.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
            if(Build.VERSION.SDK_INT >= 17)
                knockingLayoutTasmee.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            reciterVoiceLabelTasmee.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
            if(Build.VERSION.SDK_INT >= 17)
                reciterVoiceLayoutTasmee.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            auto_page_flipLabelTasmee.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
            if(Build.VERSION.SDK_INT >= 17)
                auto_page_flipLayoutTasmee.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            nextAyahAutoLabelTasmee.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
            if(Build.VERSION.SDK_INT >= 17)
                nextAyahAutoLayoutTasmee.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        else
        {
            // Mirror of the RTL branch. Any row added to one branch needs its counterpart here, or
            // it will keep the previous direction after a language change.
            if(Build.VERSION.SDK_INT >= 17)
                mainLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            if(Build.VERSION.SDK_INT >= 17)
                levelsLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            levelsLabel.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            if(Build.VERSION.SDK_INT >= 17)
                NotificationSettingsLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            NotificationSettingsLabel.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            if(Build.VERSION.SDK_INT >= 17)
                languageLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            selectLanguageLabel.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            // In LTR the value labels are pushed to the right edge, opposite their left-aligned
            // titles.
            languageLabel.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
            if(Build.VERSION.SDK_INT >= 17)
                reciterLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            selectReciterLabel.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            reciterLabel.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
            if(Build.VERSION.SDK_INT >= 17)
                quranBackgroundLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            selectQuranBackgroundLabel.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            if(Build.VERSION.SDK_INT >= 17)
                pageFlipLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            pageFlipLabel.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            if(Build.VERSION.SDK_INT >= 17)
                activateDeviceVibrationLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            activateDeviceVibrationLabel.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            if(Build.VERSION.SDK_INT >= 17)
                highResolutionLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            highResolutionLabel.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            if(Build.VERSION.SDK_INT >= 17)
                deleteMp3Layout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            deleteMp3Label.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            if(Build.VERSION.SDK_INT >= 17)
                deletePagesLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            deletePagesLabel.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            memorizeSectionLabel.setGravity(Gravity.LEFT);
            if(Build.VERSION.SDK_INT >= 17)
                singleVerseRepetitionLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            singleVerseRepetitionLabel.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            if(Build.VERSION.SDK_INT >= 17)
                multipleVerseRepetitionLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            multipleVerseRepetitionLabel.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            if(Build.VERSION.SDK_INT >= 17)
                wordHidingLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            wordHidingLabel.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            if(Build.VERSION.SDK_INT >= 17)
                tafseerHidingLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            tafseerHidingLabel.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            if(Build.VERSION.SDK_INT >= 17)
                reciterVoiceLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            reciterVoiceLabel.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            if(Build.VERSION.SDK_INT >= 17)
                substantiveLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            substantiveLabel.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            tasmeeSectionLabel.setGravity(Gravity.LEFT);
            knockingLabelTasmee.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            if(Build.VERSION.SDK_INT >= 17)
                knockingLayoutTasmee.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            reciterVoiceLabelTasmee.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            if(Build.VERSION.SDK_INT >= 17)
                reciterVoiceLayoutTasmee.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            auto_page_flipLabelTasmee.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            if(Build.VERSION.SDK_INT >= 17)
                auto_page_flipLayoutTasmee.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            nextAyahAutoLabelTasmee.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            if(Build.VERSION.SDK_INT >= 17)
                nextAyahAutoLayoutTasmee.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
    }

    //VIEWS
    private RelativeLayout mainLayout;

    /**
     * Row container for the levels entry; its click listener in setActions opens the levels
     * screen, and reLoadUI sets its direction.
     */
    private LinearLayoutCompat levelsLayout;

    private AppCompatImageView levelsIcon;

    private AppCompatTextView levelsLabel;

    private LinearLayoutCompat NotificationSettingsLayout;

    private AppCompatImageView NotificationSettingsIcon;

    private AppCompatTextView NotificationSettingsLabel;

    private LinearLayoutCompat languageLayout;

    private AppCompatImageView languageIcon;

    private AppCompatTextView selectLanguageLabel;

    /**
     * Shows the stored locale language text from preferences on the right-hand side of the
     * language row, not a resource string.
     */
    private AppCompatTextView languageLabel;

    private LinearLayoutCompat reciterLayout;

    private AppCompatImageView reciterIcon;

    private AppCompatTextView selectReciterLabel;

    /**
     * Shows the display name of the stored reciter identifier, resolved through Reciter2Translate.
     */
    private AppCompatTextView reciterLabel;

    private LinearLayoutCompat quranBackgroundLayout;

    private AppCompatImageView quranBackgroundIcon;

    private AppCompatTextView selectQuranBackgroundLabel;

    /**
     * Swatch showing the stored Quran background choice as either the white or the yellow
     * drawable; it is rewritten on every tap of the background row.
     */
    private AppCompatImageView colorQuranBackgroundIcon;

    private LinearLayoutCompat pageFlipLayout;

    private AppCompatImageView pageFlipIcon;

    private AppCompatTextView pageFlipLabel;

    /**
     * Switches like this one are first set in initialComponents before their listeners exist, and
     * then again on each resume after they exist.
     */
    private SwitchCompat pageFlipSwitch;

    private LinearLayoutCompat activateDeviceVibrationLayout;

    private AppCompatImageView activateDeviceVibrationIcon;

    private AppCompatTextView activateDeviceVibrationLabel;

    private SwitchCompat activateDeviceVibrationSwitch;

    private LinearLayoutCompat highResolutionLayout;

    private AppCompatImageView highResolutionIcon;

    private AppCompatTextView highResolutionLabel;

    private SwitchCompat highResolutionSwitch;

    private LinearLayoutCompat deleteMp3Layout;

    private AppCompatImageView deleteMp3Icon;

    private AppCompatTextView deleteMp3Label;

    private LinearLayoutCompat deletePagesLayout;

    private AppCompatImageView deletePagesIcon;

    private AppCompatTextView deletePagesLabel;

    /**
     * Section header above the memorization rows; it has no row container of its own and only its
     * gravity changes with direction.
     */
    private AppCompatTextView memorizeSectionLabel;

    private LinearLayoutCompat singleVerseRepetitionLayout;

    private AppCompatImageView singleVerseRepetitionIcon;

    private AppCompatTextView singleVerseRepetitionLabel;

    /**
     * Text views used as minus and plus buttons for the single-verse counter; their key listener
     * is removed in initialComponents and they react only to clicks.
     */
    private AppCompatTextView singleVerseDecreaseBtn;

    /**
     * Text that shows the stored single-verse repetition count; the stepper methods update it only
     * when the stored value actually changes.
     */
    private AppCompatTextView singleVerseValue;

    private AppCompatTextView singleVerseIncreaseBtn;

    private LinearLayoutCompat multipleVerseRepetitionLayout;

    private AppCompatImageView multipleVerseRepetitionIcon;

    private AppCompatTextView multipleVerseRepetitionLabel;

    private AppCompatTextView multipleVerseDecreaseBtn;

    private AppCompatTextView multipleVerseValue;

    private AppCompatTextView multipleVerseIncreaseBtn;

    private LinearLayoutCompat wordHidingLayout;

    private AppCompatImageView wordHidingIcon;

    private AppCompatTextView wordHidingLabel;

    private SwitchCompat wordHidingSwitch;

    private LinearLayoutCompat tafseerHidingLayout;

    private AppCompatImageView tafseerHidingIcon;

    private AppCompatTextView tafseerHidingLabel;

    private SwitchCompat tafseerHidingSwitch;

    private LinearLayoutCompat reciterVoiceLayout;

    private AppCompatImageView reciterVoiceIcon;

    private AppCompatTextView reciterVoiceLabel;

    private SwitchCompat reciterVoiceSwitch;

    private LinearLayoutCompat substantiveLayout;

    private AppCompatImageView substantiveIcon;

    private AppCompatTextView substantiveLabel;

    private SwitchCompat substantiveSwitch;

    private AppCompatTextView tasmeeSectionLabel;

    private LinearLayoutCompat knockingLayoutTasmee;

    private AppCompatImageView knockingIconTasmee;

    private AppCompatTextView knockingLabelTasmee;

    private SwitchCompat knockingSwitchTasmee;

    private LinearLayoutCompat reciterVoiceLayoutTasmee;

    private AppCompatImageView reciterVoiceIconTasmee;

    private AppCompatTextView reciterVoiceLabelTasmee;

    private SwitchCompat reciterVoiceSwitchTasmee;

    private LinearLayoutCompat auto_page_flipLayoutTasmee;

    private AppCompatImageView auto_page_flipIconTasmee;

    private AppCompatTextView auto_page_flipLabelTasmee;

    private SwitchCompat auto_page_flipSwitchTasmee;

    private LinearLayoutCompat nextAyahAutoLayoutTasmee;

    private AppCompatImageView nextAyahAutoIconTasmee;

    private AppCompatTextView nextAyahAutoLabelTasmee;

    private SwitchCompat nextAyahAutoSwitchTasmee;

    /**
     * Title in the top bar, set to the settings string in both initialComponents and reLoadValues.
     */
    private AppCompatTextView mainTitle;

    //LIFECYCLE
    protected void onCreate(Bundle savedInstanceState)
    {
        // Lifecycle trace at error level, under the same tag as the other lifecycle logs in this
        // screen.
        Log.e("###SETTINGS", "-onCreate");
        super.onCreate(savedInstanceState);

        // Full-screen mode is applied before setContentView inflates the layout.
        new AppScreen().fullScreen(this);
        setContentView(R.layout.activity_settings);

        //Facebook
        try{
            // Sets up the Facebook SDK with the app ID from resources and enables automatic app
            // event logging. Any exception is caught and ignored, so a failure here never stops
            // the screen from opening.
            FacebookSdk.setApplicationId(getString(R.string.facebook_app_id));
            FacebookSdk.sdkInitialize(this);
            AppEventsLogger.activateApp(getApplication());
            FacebookSdk.setAutoLogAppEventsEnabled(true);
        }catch(Exception e){}

        // Keeps the activity reference for GOTO, dialogs and analytics calls made from the
        // anonymous listeners and threads below.
        this.activity = this;
        this.context = getApplicationContext();
        // Refreshes the shared static resources from this instance, whose base context was already
        // localized in attachBaseContext.
        resources = getResources();
        // Null when the launching intent carried no extras, which the check below handles.
        bundle = getIntent().getExtras();
        // Starts with the Arabic font whatever the locale; reLoadFont on the following onResume
        // switches to the English font when the stored locale is not RTL.
        mFont = Typeface.createFromAsset(getAssets(), SysConstants.FONT_ARABIC);
        new AppAnalytics().sendCurrentScreen(activity, context, "Settings.SCREEN");

        // Only intents with extras can trigger the redirect below; with no extras the screen just
        // opens.
        if(bundle != null)
        {
            activityNumber = bundle.getInt(SysConstants.EXTRA_ACTIVITY_NUMBER);
            // When the caller was neither the mode screen nor the language screen, the main screen
            // is launched through GOTO with the settings ID. Creation continues afterwards, so
            // this activity still binds its views and wires its actions. A missing number reads as
            // 0 and takes this branch unless one of those two IDs equals 0.
            if(activityNumber != SysConstants.ACTIVITY_MODE_ID && activityNumber != SysConstants.ACTIVITY_LANGUAGE_ID)
                new GOTO().mainActivity(activity, context, SysConstants.ACTIVITY_SETTINGS_ID);
        }

        // Binds views before wiring actions, because setActions dereferences the fields filled
        // here.
        initialComponents();
        // Runs after initialComponents has set every switch, so that initial population fires no
        // change handlers.
        setActions();
    }

    //INITIALIZE COMPONENT
    private void initialComponents()
    {
        //STATUS BAR TITLE
        FrameLayout topBar = (FrameLayout) findViewById(R.id.statusBarSettingsActivity);
        // setBackground exists only from API 16, so older versions use the older
        // setBackgroundDrawable with the same gradient drawable.
        if(Build.VERSION.SDK_INT < 16)
            topBar.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.gradient_upper_bar_brown));
        else
            topBar.setBackground(ContextCompat.getDrawable(context, R.drawable.gradient_upper_bar_brown));
        // The title view is looked up before the other rows because the font and text steps at the
        // end of this method use it.
        mainTitle = (AppCompatTextView) findViewById(R.id.titleStatusBar1);

        //MAIN LAYOUT
        mainLayout = (RelativeLayout) findViewById(R.id.mainLayoutSettingsActivity);

        //LEVELS
        levelsLayout = (LinearLayoutCompat) findViewById(R.id.levelsLayoutSettingsActivity);
        levelsIcon = (AppCompatImageView) findViewById(R.id.levelsIconSettingsActivity);
        levelsLabel = (AppCompatTextView) findViewById(R.id.levelsLabelSettingsActivity);
        // Each row icon is tinted with the app colour: SysConstants.getAppColor supplies a colour
        // resource ID, which ContextCompat resolves to a colour int for the colour filter.
        levelsIcon.setColorFilter(ContextCompat.getColor(
                context, SysConstants.getAppColor(context)));

        //NOTIFICATION SETTINGS
        NotificationSettingsLayout = (LinearLayoutCompat) findViewById(R.id.NotificationSettingsLayoutSettingsActivity);
        NotificationSettingsIcon = (AppCompatImageView) findViewById(R.id.NotificationSettingsIconSettingsActivity);
        NotificationSettingsLabel = (AppCompatTextView) findViewById(R.id.NotificationSettingsLabelSettingsActivity);
        NotificationSettingsIcon.setColorFilter(ContextCompat.getColor(
                context, SysConstants.getAppColor(context)));

        //LANGUAGE
        languageLayout = (LinearLayoutCompat) findViewById(R.id.languageLayoutSettingsActivity);
        languageIcon = (AppCompatImageView) findViewById(R.id.languageIconSettingsActivity);
        selectLanguageLabel = (AppCompatTextView) findViewById(R.id.selectlanguageLabelSettingsActivity);
        languageLabel = (AppCompatTextView) findViewById(R.id.languageLabelSettingsActivity);
        languageIcon.setColorFilter(ContextCompat.getColor(
                context, SysConstants.getAppColor(context)));

        //RECITER
        reciterLayout = (LinearLayoutCompat) findViewById(R.id.reciterLayoutSettingsActivity);
        reciterIcon = (AppCompatImageView) findViewById(R.id.reciterIconSettingsActivity);
        selectReciterLabel = (AppCompatTextView) findViewById(R.id.selectReciterLabelSettingsActivity);
        reciterLabel = (AppCompatTextView) findViewById(R.id.reciterLabelSettingsActivity);
        reciterIcon.setColorFilter(ContextCompat.getColor(
                context, SysConstants.getAppColor(context)));

        //QURAN BACKGROUND
        quranBackgroundLayout = (LinearLayoutCompat) findViewById(R.id.quranBackgroundLayoutSettingsActivity);
        quranBackgroundIcon = (AppCompatImageView) findViewById(R.id.quranBackgroundIconSettingsActivity);
        selectQuranBackgroundLabel = (AppCompatTextView) findViewById(R.id.selectQuranBackgroundLabelSettingsActivity);
        colorQuranBackgroundIcon = (AppCompatImageView) findViewById(R.id.colorQuranBackgroundIconSettingsActivity);
        quranBackgroundIcon.setColorFilter(ContextCompat.getColor(
                context, SysConstants.getAppColor(context)));

        //PAGE FLIP
        pageFlipLayout = (LinearLayoutCompat) findViewById(R.id.pageFlipLayoutSettingsActivity);
        pageFlipIcon = (AppCompatImageView) findViewById(R.id.pageFlipIconSettingsActivity);
        pageFlipLabel = (AppCompatTextView) findViewById(R.id.pageFlipLabelSettingsActivity);
        pageFlipSwitch = (SwitchCompat) findViewById(R.id.pageFlipSwitchSettingsActivity);
        pageFlipIcon.setColorFilter(ContextCompat.getColor(
                context, SysConstants.getAppColor(context)));

        //ACTIVATE DEVICE VIBRATION
        activateDeviceVibrationLayout = (LinearLayoutCompat) findViewById(R.id.activateDeviceVibrationLayoutSettingsActivity);
        activateDeviceVibrationIcon = (AppCompatImageView) findViewById(R.id.activateDeviceVibrationIconSettingsActivity);
        activateDeviceVibrationLabel = (AppCompatTextView) findViewById(R.id.activateDeviceVibrationLabelSettingsActivity);
        activateDeviceVibrationSwitch = (SwitchCompat) findViewById(R.id.activateDeviceVibrationSwitchSettingsActivity);
        activateDeviceVibrationIcon.setColorFilter(ContextCompat.getColor(
                context, SysConstants.getAppColor(context)));

        //HIGH RESOLUTION
        highResolutionLayout = (LinearLayoutCompat) findViewById(R.id.highResolutionLayoutSettingsActivity);
        highResolutionIcon = (AppCompatImageView) findViewById(R.id.highResolutionIconSettingsActivity);
        highResolutionLabel = (AppCompatTextView) findViewById(R.id.highResolutionLabelSettingsActivity);
        highResolutionSwitch = (SwitchCompat) findViewById(R.id.highResolutionSwitchSettingsActivity);
        highResolutionIcon.setColorFilter(ContextCompat.getColor(
                context, SysConstants.getAppColor(context)));

        //DELETE MP3S
        deleteMp3Layout = (LinearLayoutCompat) findViewById(R.id.deleteMp3LayoutSettingsActivity);
        deleteMp3Icon = (AppCompatImageView) findViewById(R.id.deleteMp3IconSettingsActivity);
        deleteMp3Label = (AppCompatTextView) findViewById(R.id.deleteMp3LabelSettingsActivity);
        deleteMp3Icon.setColorFilter(ContextCompat.getColor(
                context, SysConstants.getAppColor(context)));

        //DELETE PAGES
        deletePagesLayout = (LinearLayoutCompat) findViewById(R.id.deletePagesLayoutSettingsActivity);
        deletePagesIcon = (AppCompatImageView) findViewById(R.id.deletePagesIconSettingsActivity);
        deletePagesLabel = (AppCompatTextView) findViewById(R.id.deletePagesLabelSettingsActivity);
        deletePagesIcon.setColorFilter(ContextCompat.getColor(
                context, SysConstants.getAppColor(context)));

        //memorizeSectionLabel
        memorizeSectionLabel = (AppCompatTextView) findViewById(R.id.memorizeSectionLabelSettingsActivity);

        //SINGLE VERSE REPETITION
        singleVerseRepetitionLayout = (LinearLayoutCompat) findViewById(R.id.singleVerseRepetitionLayoutSettingsActivity);
        singleVerseRepetitionIcon = (AppCompatImageView) findViewById(R.id.singleVerseRepetitionIconSettingsActivity);
        singleVerseRepetitionLabel = (AppCompatTextView) findViewById(R.id.singleVerseRepetitionLabelSettingsActivity);
        singleVerseDecreaseBtn = (AppCompatTextView) findViewById(R.id.singleVerseDecreaseBtnSettingsActivity);
        singleVerseValue = (AppCompatTextView) findViewById(R.id.singleVerseValueSettingsActivity);
        singleVerseIncreaseBtn = (AppCompatTextView) findViewById(R.id.singleVerseIncreaseBtnSettingsActivity);
        singleVerseRepetitionIcon.setColorFilter(ContextCompat.getColor(
                context, SysConstants.getAppColor(context)));
        // Clearing the key listener leaves these text views with no key-driven text input, so they
        // act only as tap targets for the click listeners in setActions.
        singleVerseDecreaseBtn.setKeyListener(null);
        singleVerseIncreaseBtn.setKeyListener(null);

        //MULTIPLE VERSE REPETITION
        multipleVerseRepetitionLayout = (LinearLayoutCompat) findViewById(R.id.multipleVerseRepetitionLayoutSettingsActivity);
        multipleVerseRepetitionIcon = (AppCompatImageView) findViewById(R.id.multipleVerseRepetitionIconSettingsActivity);
        multipleVerseRepetitionLabel = (AppCompatTextView) findViewById(R.id.multipleVerseRepetitionLabelSettingsActivity);
        multipleVerseDecreaseBtn = (AppCompatTextView) findViewById(R.id.multipleVerseDecreaseBtnSettingsActivity);
        multipleVerseValue = (AppCompatTextView) findViewById(R.id.multipleVerseValueSettingsActivity);
        multipleVerseIncreaseBtn = (AppCompatTextView) findViewById(R.id.multipleVerseIncreaseBtnSettingsActivity);
        multipleVerseRepetitionIcon.setColorFilter(ContextCompat.getColor(
                context, SysConstants.getAppColor(context)));
        multipleVerseDecreaseBtn.setKeyListener(null);
        multipleVerseIncreaseBtn.setKeyListener(null);

        //WORD HIDING
        wordHidingLayout = (LinearLayoutCompat) findViewById(R.id.wordHidingLayoutSettingsActivity);
        wordHidingIcon = (AppCompatImageView) findViewById(R.id.wordHidingIconSettingsActivity);
        wordHidingLabel = (AppCompatTextView) findViewById(R.id.wordHidingLabelSettingsActivity);
        wordHidingSwitch = (SwitchCompat) findViewById(R.id.wordHidingSwitchSettingsActivity);
        wordHidingIcon.setColorFilter(ContextCompat.getColor(
                context, SysConstants.getAppColor(context)));

        //TAFSEER HIDING
        tafseerHidingLayout = (LinearLayoutCompat) findViewById(R.id.tafseerHidingLayoutSettingsActivity);
        tafseerHidingIcon = (AppCompatImageView) findViewById(R.id.tafseerHidingIconSettingsActivity);
        tafseerHidingLabel = (AppCompatTextView) findViewById(R.id.tafseerHidingLabelSettingsActivity);
        tafseerHidingSwitch = (SwitchCompat) findViewById(R.id.tafseerHidingSwitchSettingsActivity);
        tafseerHidingIcon.setColorFilter(ContextCompat.getColor(
                context, SysConstants.getAppColor(context)));

        //RECITER VOICE
        reciterVoiceLayout = (LinearLayoutCompat) findViewById(R.id.reciterVoiceLayoutSettingsActivity);
        reciterVoiceIcon = (AppCompatImageView) findViewById(R.id.reciterVoiceIconSettingsActivity);
        reciterVoiceLabel = (AppCompatTextView) findViewById(R.id.reciterVoiceLabelSettingsActivity);
        reciterVoiceSwitch = (SwitchCompat) findViewById(R.id.reciterVoiceSwitchSettingsActivity);
        reciterVoiceIcon.setColorFilter(ContextCompat.getColor(
                context, SysConstants.getAppColor(context)));

        //SUBSTANTIVE
        substantiveLayout = (LinearLayoutCompat) findViewById(R.id.substantiveLayoutSettingsActivity);
        substantiveIcon = (AppCompatImageView) findViewById(R.id.substantiveIconSettingsActivity);
        substantiveLabel = (AppCompatTextView) findViewById(R.id.substantiveLabelSettingsActivity);
        substantiveSwitch = (SwitchCompat) findViewById(R.id.substantiveSwitchSettingsActivity);
        substantiveIcon.setColorFilter(ContextCompat.getColor(
                context, SysConstants.getAppColor(context)));

        //TASMEE SECTION
        tasmeeSectionLabel = (AppCompatTextView) findViewById(R.id.tasmeeSectionLabelSettingsActivity);
        knockingLayoutTasmee = (LinearLayoutCompat) findViewById(R.id.knockingLayoutTasmeeSettingsActivity);
        knockingIconTasmee = (AppCompatImageView) findViewById(R.id.knockingIconTasmeeSettingsActivity);
        knockingLabelTasmee = (AppCompatTextView) findViewById(R.id.knockingLabelTasmeeSettingsActivity);
        knockingSwitchTasmee = (SwitchCompat) findViewById(R.id.knockingSwitchTasmeeSettingsActivity);
        knockingIconTasmee.setColorFilter(ContextCompat.getColor(
                context, SysConstants.getAppColor(context)));
        reciterVoiceLayoutTasmee = (LinearLayoutCompat) findViewById(R.id.reciterVoiceLayoutTasmeeSettingsActivity);
        reciterVoiceIconTasmee = (AppCompatImageView) findViewById(R.id.reciterVoiceIconTasmeeSettingsActivity);
        reciterVoiceLabelTasmee = (AppCompatTextView) findViewById(R.id.reciterVoiceLabelTasmeeSettingsActivity);
        reciterVoiceSwitchTasmee = (SwitchCompat) findViewById(R.id.reciterVoiceSwitchTasmeeSettingsActivity);
        reciterVoiceIconTasmee.setColorFilter(ContextCompat.getColor(
                context, SysConstants.getAppColor(context)));
        auto_page_flipLayoutTasmee = (LinearLayoutCompat) findViewById(R.id.auto_page_flipLayoutTasmeeSettingsActivity);
        auto_page_flipIconTasmee = (AppCompatImageView) findViewById(R.id.auto_page_flipIconTasmeeSettingsActivity);
        auto_page_flipLabelTasmee = (AppCompatTextView) findViewById(R.id.auto_page_flipLabelTasmeeSettingsActivity);
        auto_page_flipSwitchTasmee = (SwitchCompat) findViewById(R.id.auto_page_flipSwitchTasmeeSettingsActivity);
        auto_page_flipIconTasmee.setColorFilter(ContextCompat.getColor(
                context, SysConstants.getAppColor(context)));
        nextAyahAutoLayoutTasmee = (LinearLayoutCompat) findViewById(R.id.nextAyahAutoLayoutTasmeeSettingsActivity);
        nextAyahAutoIconTasmee = (AppCompatImageView) findViewById(R.id.nextAyahAutoIconTasmeeSettingsActivity);
        nextAyahAutoLabelTasmee = (AppCompatTextView) findViewById(R.id.nextAyahAutoLabelTasmeeSettingsActivity);
        nextAyahAutoSwitchTasmee = (SwitchCompat) findViewById(R.id.nextAyahAutoSwitchTasmeeSettingsActivity);
        nextAyahAutoIconTasmee.setColorFilter(ContextCompat.getColor(
                context, SysConstants.getAppColor(context)));

        //FONT
        mainTitle.setTypeface(mFont);
        levelsLabel.setTypeface(mFont);
        NotificationSettingsLabel.setTypeface(mFont);
        selectLanguageLabel.setTypeface(mFont);
        languageLabel.setTypeface(mFont);
        selectReciterLabel.setTypeface(mFont);
        reciterLabel.setTypeface(mFont);
        selectQuranBackgroundLabel.setTypeface(mFont);
        pageFlipLabel.setTypeface(mFont);
        activateDeviceVibrationLabel.setTypeface(mFont);
        highResolutionLabel.setTypeface(mFont);
        deleteMp3Label.setTypeface(mFont);
        deletePagesLabel.setTypeface(mFont);
        memorizeSectionLabel.setTypeface(mFont);
        singleVerseRepetitionLabel.setTypeface(mFont);
        multipleVerseRepetitionLabel.setTypeface(mFont);
        wordHidingLabel.setTypeface(mFont);
        tafseerHidingLabel.setTypeface(mFont);
        reciterVoiceLabel.setTypeface(mFont);
        substantiveLabel.setTypeface(mFont);
        tasmeeSectionLabel.setTypeface(mFont);
        knockingLabelTasmee.setTypeface(mFont);
        reciterVoiceLabelTasmee.setTypeface(mFont);
        auto_page_flipLabelTasmee.setTypeface(mFont);
        nextAyahAutoLabelTasmee.setTypeface(mFont);

        // Same US-locale and English-font treatment as in reLoadFont, so the counters look the
        // same before and after the first resume.
        if(Build.VERSION.SDK_INT >= 17)
            singleVerseDecreaseBtn.setTextLocale(Locale.US);
        singleVerseDecreaseBtn.setTypeface(Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ENGLISH));
        if(Build.VERSION.SDK_INT >= 17)
            singleVerseIncreaseBtn.setTextLocale(Locale.US);
        singleVerseIncreaseBtn.setTypeface(Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ENGLISH));
        if(Build.VERSION.SDK_INT >= 17)
            singleVerseValue.setTextLocale(Locale.US);
        singleVerseValue.setTypeface(Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ENGLISH));
        if(Build.VERSION.SDK_INT >= 17)
            multipleVerseDecreaseBtn.setTextLocale(Locale.US);
        multipleVerseDecreaseBtn.setTypeface(Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ENGLISH));
        if(Build.VERSION.SDK_INT >= 17)
            multipleVerseIncreaseBtn.setTextLocale(Locale.US);
        multipleVerseIncreaseBtn.setTypeface(Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ENGLISH));
        if(Build.VERSION.SDK_INT >= 17)
            multipleVerseValue.setTextLocale(Locale.US);
        multipleVerseValue.setTypeface(Typeface.createFromAsset(context.getAssets(), SysConstants.FONT_ENGLISH));

        //TEXT
        mainTitle.setText(resources.getString(R.string.settings));
        // Only part of the labels get their text here; the others are filled by reLoadValues
        // during the first onResume, which follows onCreate.
        levelsLabel.setText(resources.getString(R.string.select_level));
        NotificationSettingsLabel.setText(resources.getString(R.string.Notification_settings));
        // Language and reciter values come from preferences rather than string resources, so they
        // show the stored choice rather than a fixed label.
        languageLabel.setText(new SharedPreferencesIO(context).getLocaleLanguage());
        reciterLabel.setText(new Reciter2Translate().getReciterName(new SharedPreferencesIO(context).getReciterIdentifier(), resources));
        pageFlipLabel.setText(resources.getString(R.string.page_flip_sound));
        activateDeviceVibrationLabel.setText(resources.getString(R.string.activate_device_vibration));
        highResolutionLabel.setText(resources.getString(R.string.high_resolution_mushaf));
        deleteMp3Label.setText(resources.getString(R.string.delete_all_recitations));
        deletePagesLabel.setText(resources.getString(R.string.delete_all_pages));
        substantiveLabel.setText(resources.getString(R.string.substative_detail));
        tasmeeSectionLabel.setText(resources.getString(R.string.tasmee_section));
        knockingLabelTasmee.setText(resources.getString(R.string.knocking));
        reciterVoiceLabelTasmee.setText(resources.getString(R.string.reciter_voice));
        auto_page_flipLabelTasmee.setText(resources.getString(R.string.auto_page_flip));
        nextAyahAutoLabelTasmee.setText(resources.getString(R.string.next_ayah_automatically));

        // The swatch and the switch states below are set while no listeners are attached yet, so
        // none of these setChecked calls writes preferences or sends analytics.
        if(new SharedPreferencesIO(context).isQuranBackgroundWhiteApp())
            colorQuranBackgroundIcon.setImageResource(R.drawable.ic_quran_background_white);
        else
            colorQuranBackgroundIcon.setImageResource(R.drawable.ic_quran_background_yellow);
        // Counters read their stored ints and show them as decimal text, matching what the stepper
        // methods write later.
        singleVerseValue.setText(String.valueOf(new SharedPreferencesIO(context).getSingleVerseRepetitionMemorize()));
        multipleVerseValue.setText(String.valueOf(new SharedPreferencesIO(context).getMultipleVerseRepetitionMemorize()));
        wordHidingSwitch.setChecked(new SharedPreferencesIO(context).isWordHidingMemorize());
        tafseerHidingSwitch.setChecked(new SharedPreferencesIO(context).isTafseerHidingMemorize());
        reciterVoiceSwitch.setChecked(new SharedPreferencesIO(context).isReciterVoiceMemorize());
        pageFlipSwitch.setChecked(new SharedPreferencesIO(context).isPageFlip());
        activateDeviceVibrationSwitch.setChecked(new SharedPreferencesIO(context).isActivateDeviceVibration());
        highResolutionSwitch.setChecked(new SharedPreferencesIO(context).isHighResolutionMushaf());
        substantiveSwitch.setChecked(new SharedPreferencesIO(context).isSubstantive());
        knockingSwitchTasmee.setChecked(new SharedPreferencesIO(context).isKnockingTasmee());
        reciterVoiceSwitchTasmee.setChecked(new SharedPreferencesIO(context).isReciterVoiceTasmee());
        auto_page_flipSwitchTasmee.setChecked(new SharedPreferencesIO(context).isAutoPageFlipTasmee());
        nextAyahAutoSwitchTasmee.setChecked(new SharedPreferencesIO(context).isAutoNextAyaTasmee());
    }

    /**
     * Attaches a handler to each interactive row, switch and stepper button. Navigation rows call
     * GOTO through a helper, switches forward their new checked state to a method that stores it,
     * and the delete rows open a confirmation dialog.
     */
    private void setActions()
    {
        //LEVELS
        levelsLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                changeLevels();
            }
        });

        //LANGUAGE
        languageLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                changeLanguage();
            }
        });

        //RECITER
        reciterLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                changeReciter();
            }
        });

        //QURAN BACKGROUND
        quranBackgroundLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                changeQuranBackground();
            }
        });

        //PAGE FLIP
        pageFlipSwitch.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {
            // Receives the new state after the switch has already changed, whether by a user tap
            // or by setChecked during reLoadValues.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                changePageFlipSwitch(isChecked);
            }
        });

        //ACTIVATE DEVICE VIBRATION
        activateDeviceVibrationSwitch.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                changeActivateDeviceVibrationSwitch(isChecked);
            }
        });

        //HIGH RESOLUTION
        highResolutionSwitch.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                changeHighResolutionSwitch(isChecked);
            }
        });

        //DELETE MP3
        deleteMp3Layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                deleteMp3sAlert();
            }
        });

        //DELETE PAGES
        deletePagesLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                deletePagesAlert();
            }
        });

        //NOTIFICATION SETTINGS
        NotificationSettingsLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                changeNotificationSettings();
            }
        });

        //SINGLE VERSE REPETITION
        singleVerseDecreaseBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                decreaseSingleVerse();
            }
        });

        // Increase and decrease are separate handlers that each clamp the counter at its own
        // bound; see the stepper methods below.
        singleVerseIncreaseBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                increaseSingleVerse();
            }
        });

        //MULTIPLE VERSE REPETITION
        multipleVerseDecreaseBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                decreaseMultipleVerse();
            }
        });

        multipleVerseIncreaseBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                increaseMultipleVerse();
            }
        });

        //WORD HIDING
        wordHidingSwitch.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                changeWordHidingSwitch(isChecked);
            }
        });

        //TAFSEER HIDING
        tafseerHidingSwitch.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                changeTafseerHidingSwitch(isChecked);
            }
        });

        //RECITER VOICE
        reciterVoiceSwitch.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                changeReciterVoiceSwitch(isChecked);
            }
        });

        //SUBSTANTIVE
        substantiveSwitch.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                changeSubstantiveSwitch(isChecked);
            }
        });

        //KNOCKING TASMEE
        knockingSwitchTasmee.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                changeKnockingTasmeeSwitch(isChecked);
            }
        });

        //RECITER VOICE TASMEE
        reciterVoiceSwitchTasmee.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                changeReciterVoiceasmeeSwitch(isChecked);
            }
        });

        //AUTO PAGE FLIP TASMEE
        auto_page_flipSwitchTasmee.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                changeAutoPageFilpTasmeeSwitch(isChecked);
            }
        });

        //AUTO NEXT AYAH TASMEE
        nextAyahAutoSwitchTasmee.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                changeAutoNextAyahTasmeeSwitch(isChecked);
            }
        });
    }

    //COMPONENT ACTIONS
    //NOTIFICATION SETTINGS
    private void changeNotificationSettings()
    {
        // Opens the notification settings screen, passing the settings ID as the caller, then
        // sends a settings analytics action.
        new GOTO().NotifSettingsActivity(activity, context, SysConstants.ACTIVITY_SETTINGS_ID);
        new AppAnalytics().sendCurrentAction(activity, context, "Settings", "Btn 'Select Level'");
    }

    //LEVEL
    private void changeLevels()
    {
        // Opens the levels screen with the settings ID as the caller; the analytics action is sent
        // after the navigation request.
        new GOTO().levelsActivity(activity, context, SysConstants.ACTIVITY_SETTINGS_ID);
        new AppAnalytics().sendCurrentAction(activity, context, "Settings", "Btn 'Select Level'");
    }

    /**
     * Opens the language screen. The chosen language is shown here again on return, because
     * onResume reapplies the stored locale and reloads every text.
     */
    private void changeLanguage()
    {
        // Passes the settings ID so the language screen can identify this screen as its caller.
        new GOTO().languageActivity(activity, context, SysConstants.ACTIVITY_SETTINGS_ID);
        new AppAnalytics().sendCurrentAction(activity, context, "Settings", "Btn 'Select the Language'");
    }

    /**
     * Opens the reciter picker; on return, reLoadValues shows the newly stored reciter's name.
     */
    private void changeReciter()
    { 
        new GOTO().reciterActivity(activity, context, SysConstants.ACTIVITY_SETTINGS_ID);
        new AppAnalytics().sendCurrentAction(activity, context, "Settings", "Btn 'Select Reciter'");
    }

    /**
     * Toggles the stored background flag and updates the swatch to match. For example, a stored
     * white is flipped to false, which selects the yellow icon and sends the yellow drawable name
     * as the analytics value.
     */
    private void changeQuranBackground()
    {
        // Reads the current flag and writes its negation, each time through a new
        // SharedPreferencesIO instance.
        new SharedPreferencesIO(context).setQuranBackgroundApp(!new SharedPreferencesIO(context).isQuranBackgroundWhiteApp());
        // Reads the flag back after writing, so the icon and the analytics value reflect what was
        // actually stored.
        if(new SharedPreferencesIO(context).isQuranBackgroundWhiteApp()) {
            colorQuranBackgroundIcon.setImageResource(R.drawable.ic_quran_background_white);
            new AppAnalytics().sendCurrentAction(activity, context, "Settings", "Switch 'Background Color'", "ic_quran_background_white");
        }
        else{
            colorQuranBackgroundIcon.setImageResource(R.drawable.ic_quran_background_yellow);
            new AppAnalytics().sendCurrentAction(activity, context, "Settings", "Switch 'Background Color'", "ic_quran_background_yellow");
        }
    }

    /**
     * Lowers the stored single-verse repetition count by one, with 1 as the lowest value. For
     * example, 3 becomes 2, which is stored and shown; at 1 nothing is stored or redrawn. It reads
     * from preferences rather than from the text view, so a display that is out of step cannot
     * push the value below the bound.
     */
    private void decreaseSingleVerse()
    {
        int value = new SharedPreferencesIO(context).getSingleVerseRepetitionMemorize();
        // The strict comparison stops the count at 1, so it never reaches zero or goes negative.
        if(value > 1){
            value--;
            new SharedPreferencesIO(context).setSingleVerseRepetitionMemorize(value);
            singleVerseValue.setText(String.valueOf(value));
        }
    }

    /**
     * Raises the stored single-verse count by one up to SysConstants.MAX_SINGLE_VERSE_REPETITION.
     * At the maximum the tap does nothing; below it the new value is both stored and shown.
     */
    private void increaseSingleVerse()
    {
        int value = new SharedPreferencesIO(context).getSingleVerseRepetitionMemorize();
        // A value below the maximum is raised by exactly one, so the stored count can reach the
        // maximum but never pass it.
        if(value < SysConstants.MAX_SINGLE_VERSE_REPETITION){
            value++;
            new SharedPreferencesIO(context).setSingleVerseRepetitionMemorize(value);
            singleVerseValue.setText(String.valueOf(value));
        }
    }

    /**
     * Same stepping rule as the single-verse counter, applied to the multiple-verse count: the
     * lowest value is 1 and a change is stored and shown only when it actually moves.
     */
    private void decreaseMultipleVerse()
    {
        int value = new SharedPreferencesIO(context).getMultipleVerseRepetitionMemorize();
        if(value > 1){
            value--;
            new SharedPreferencesIO(context).setMultipleVerseRepetitionMemorize(value);
            multipleVerseValue.setText(String.valueOf(value));
        }
    }

    /**
     * Raises the multiple-verse count by one up to SysConstants.MAX_MULTIPLE_VERSE_REPETITION,
     * with its own maximum separate from the single-verse one.
     */
    private void increaseMultipleVerse()
    {
        int value = new SharedPreferencesIO(context).getMultipleVerseRepetitionMemorize();
        if(value < SysConstants.MAX_MULTIPLE_VERSE_REPETITION){
            value++;
            new SharedPreferencesIO(context).setMultipleVerseRepetitionMemorize(value);
            multipleVerseValue.setText(String.valueOf(value));
        }
    }

    /**
     * Each switch handler stores the new state first and then reports it to analytics; if
     * analytics throws, the preference has already been saved.
     */
    private void changeWordHidingSwitch(boolean isChecked)
    {
        new SharedPreferencesIO(context).setWordHidingMemorize(isChecked);
        // Concatenating with an empty string turns the boolean into the text true or false, which
        // becomes the analytics value.
        new AppAnalytics().sendCurrentAction(activity, context, "Settings", "Switch 'Hiding the Word'", "" + isChecked);
    }

    private void changeTafseerHidingSwitch(boolean isChecked)
    {
        new SharedPreferencesIO(context).setTafseerHidingMemorize(isChecked);
        new AppAnalytics().sendCurrentAction(activity, context, "Settings", "Switch 'Hiding the tafseer'", "" + isChecked);
    }

    private void changeReciterVoiceSwitch(boolean isChecked)
    {
        new SharedPreferencesIO(context).setReciterVoiceMemorize(isChecked);
        new AppAnalytics().sendCurrentAction(activity, context, "Settings", "Switch 'Recite's Voice'", "" + isChecked);
    }

    /**
     * Stores the page-flip sound preference and reports it under the Settings category.
     */
    private void changePageFlipSwitch(boolean isChecked)
    {
        new SharedPreferencesIO(context).setPageFlip(isChecked);
        new AppAnalytics().sendCurrentAction(activity, context, "Settings", "Switch 'Page Flip Sound'", "" + isChecked);
    }

    private void changeActivateDeviceVibrationSwitch(boolean isChecked)
    {
        new SharedPreferencesIO(context).setActivateDeviceVibration(isChecked);
        new AppAnalytics().sendCurrentAction(activity, context, "Settings", "Switch 'Activate Device Vibration'", "" + isChecked);
    }

    private void changeHighResolutionSwitch(boolean isChecked)
    {
        new SharedPreferencesIO(context).setHighResolutionMushaf(isChecked);
        new AppAnalytics().sendCurrentAction(activity, context, "Settings", "Switch 'High Resolution Mushaf'", "" + isChecked);
    }

    private void changeSubstantiveSwitch(boolean isChecked)
    {
        new SharedPreferencesIO(context).setSubstantive(isChecked);
        new AppAnalytics().sendCurrentAction(activity, context, "Settings", "Switch 'Themstic Detailed Mus-haf'", "" + isChecked);
    }

    /**
     * The Tasmee switch handlers report under the Tasmee analytics category instead of Settings,
     * while storing their values in the same way.
     */
    private void changeKnockingTasmeeSwitch(boolean isChecked)
    {
        new SharedPreferencesIO(context).setKnockingTasmee(isChecked);
        // The event names are fixed strings; a change of wording here changes how the events are
        // grouped in analytics.
        new AppAnalytics().sendCurrentAction(activity, context, "Tasmee", "Switch 'Knocking Tasmee'", "" + isChecked);
    }

    /**
     * Stores whether the reciter's voice plays in the Tasmee section, separately from the
     * memorization-section setting that changeReciterVoiceSwitch stores.
     */
    private void changeReciterVoiceasmeeSwitch(boolean isChecked)
    {
        new SharedPreferencesIO(context).setReciterVoiceTasmee(isChecked);
        new AppAnalytics().sendCurrentAction(activity, context, "Tasmee", "Switch 'Reciter Voice Tasmee'", "" + isChecked);
    }

    private void changeAutoPageFilpTasmeeSwitch(boolean isChecked)
    {
        new SharedPreferencesIO(context).setAutoPageFlipTasmee(isChecked);
        new AppAnalytics().sendCurrentAction(activity, context, "Tasmee", "Switch 'Auto Page Filp Tasmee'", "" + isChecked);
    }

    private void changeAutoNextAyahTasmeeSwitch(boolean isChecked)
    {
        new SharedPreferencesIO(context).setAutoNextAyaTasmee(isChecked);
        new AppAnalytics().sendCurrentAction(activity, context, "Tasmee", "Switch 'Auto Next Ayah Tasmee'", "" + isChecked);
    }

    /**
     * Asks for confirmation and, on yes, deletes the stored audio under the app directory: the
     * user's own recordings and the reciter audio. A no only records the answer. Nothing on screen
     * reports when or whether the deletion finished.
     */
    private void deleteMp3sAlert()
    {
        // The builder takes the activity, not the application context, because an AlertDialog
        // needs an activity window to attach to.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setMessage(resources.getString(R.string.are_you_sure));

        // The builder local is used inside the anonymous Runnable below, which Java allows because
        // it is never reassigned.
        builder.setPositiveButton(resources.getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is dismissed before the worker thread starts, so it closes at once
                // even if deletion takes a while.
                dialog.dismiss();
                // Analytics and file deletion run on a new thread, keeping disk work off the UI
                // thread. The thread touches no views, which is required because views may only be
                // changed on the UI thread.
                new Thread()
                {
                    public void run()
                    {
                        new AppAnalytics().sendCurrentAction(activity, context, "Settings", "Alert 'Delete all Recitations'", "Yes");
                        // Both target directories are built by appending a fixed relative path to
                        // the app directory returned by IO_Environment.
                        String appDir = IO_Environment.getAppDirectory(context);
                        //My recitations
                        new FileIO().deleteAllItemsInDirectory(appDir.concat("/Android/data/com.melvilix.android/data/audio/me"));
                        //Reciter audios
                        new FileIO().deleteAllItemsInDirectory(appDir.concat("/Android/data/com.melvilix.android/data/audio/reciters"));
                    }
                }.start();
            }
        });

        // The negative answer only sends analytics and closes the dialog; no files are touched.
        builder.setNegativeButton(resources.getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                new AppAnalytics().sendCurrentAction(activity, context, "Settings", "Alert 'Delete all Recitations'", "No");
                dialog.dismiss();
            }
        });

        //show
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // Activity.runOnUiThread runs the code at once when called from the UI thread, as
                // it is from the click listener. A BadTokenException, raised when the activity's
                // window is no longer valid, is caught and ignored, so no dialog appears in that
                // case.
                try {
                    builder.create().show();
                } catch (WindowManager.BadTokenException ex) {}
            }
        });
    }

    /**
     * Asks for confirmation and, on yes, deletes the contents of four directories: the JSON
     * directory and the ETag directory, each with two numeric suffixes. The dialog, threading and
     * showing work the same way as in deleteMp3sAlert.
     */
    private void deletePagesAlert()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setMessage(resources.getString(R.string.are_you_sure));

        builder.setPositiveButton(resources.getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                new Thread()
                {
                    public void run()
                    {
                        new AppAnalytics().sendCurrentAction(activity, context, "Settings", "Alert 'Delete all Pages'", "Yes");
                        // The app directory is resolved inside the worker thread, just before the
                        // deletes that depend on it.
                        String appDir = IO_Environment.getAppDirectory(context);
                        // Each path is the app directory, then a SysConstants directory prefix,
                        // then a suffix; the JSON and ETag directories are cleared for the same
                        // two suffixes.
                        new FileIO().deleteAllItemsInDirectory(appDir.concat(SysConstants.APP_JSON_DIR + "750"));
                        new FileIO().deleteAllItemsInDirectory(appDir.concat(SysConstants.APP_JSON_DIR + "570"));
                        new FileIO().deleteAllItemsInDirectory(appDir.concat(SysConstants.APP_ETAG_DIR + "750"));
                        new FileIO().deleteAllItemsInDirectory(appDir.concat(SysConstants.APP_ETAG_DIR + "570"));
                    }
                }.start();
            }
        });

        // Cancelling records a No under the delete-pages alert and closes the dialog without
        // deleting anything.
        builder.setNegativeButton(resources.getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                new AppAnalytics().sendCurrentAction(activity, context, "Settings", "Alert 'Delete all Pages'", "No");
                dialog.dismiss();
            }
        });

        //show
        activity.runOnUiThread(new Runnable() {
            // Shown the same way as the recitations dialog: on the UI thread, with a window-token
            // failure ignored so the screen does not crash.
            public void run() {
                try {
                    builder.create().show();
                } catch (WindowManager.BadTokenException ex) {}
            }
        });
    }
}
