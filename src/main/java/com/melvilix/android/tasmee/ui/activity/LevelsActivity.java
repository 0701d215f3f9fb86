/*
 * Shows three switches and keeps each in step with a boolean in SharedPreferencesIO. reLoadPage
 * reads the values into the switches, and the listeners from setActions write each change back and
 * report it to AppAnalytics. The saved locale decides font, texts, layout direction and gravity.
 * It is applied in attachBaseContext before the first drawing and again in onResume, which re-runs
 * reLoadPage so changes made on another screen show on return.
 */
package com.melvilix.android.tasmee.ui.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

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
import com.melvilix.android.tasmee.R;

/**
 * Levels screen, opened from the settings' "select level" row: one switch per group of tajweed rules (tafkheem,
 * ikhfaa, idgham). Each switch shows and sets its level in SharedPreferencesIO; the speech recognizer reads these
 * levels to decide which rules it checks.
 */
public class LevelsActivity extends AppCompatActivity {
    /**
     * Holds this screen for the anonymous listeners, where this would mean the listener, so the
     * analytics calls can receive the activity.
     */
    private LevelsActivity activity;
    /**
     * The application context, set in onCreate; every preference and analytics call here goes
     * through it.
     */
    private Context context;
    private Resources resources;
    private Typeface mFont;
    private RelativeLayout mainLayout;
    private AppCompatTextView mainTitle;
    private SwitchCompat tafkheemSwitch;
    private SwitchCompat ekhfaaSwitch;
    private SwitchCompat edghamSwitch;

    @Override
    public void applyOverrideConfiguration(Configuration newConfig) {
        // Keep the locale applied in attachBaseContext, and the night mode AppCompat hands in.
        if (newConfig != null) {
            // setTo copies the whole base configuration over the one passed in, so only uiMode is
            // saved beforehand and put back.
            int uiMode = newConfig.uiMode;
            newConfig.setTo(getBaseContext().getResources().getConfiguration());
            newConfig.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(newConfig);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The saved locale is applied before the base context is attached, so resources loaded
        // from it later use that language.
        super.attachBaseContext(new LocaleUI(newBase).UpdateConfigurationResources(newBase, new SharedPreferencesIO(newBase).getLatestLocale()));
        MultiDex.install(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full screen is set before setContentView, before any views exist.
        new AppScreen().fullScreen(this);
        setContentView(R.layout.activity_levels);

        activity = LevelsActivity.this;
        context = getApplicationContext();
        resources = getResources();
        new AppAnalytics().sendCurrentScreen(activity, context, "Levels.SCREEN");

        initialComponents();
        // The listeners come after the switches are set from the preferences, so setting them fires nothing.
        setActions();
    }

    @Override
    protected void onResume() {
        new LocaleUI(context).UpdateConfigurationResources(context, new SharedPreferencesIO(context).getLatestLocale());
        reLoadPage();
        super.onResume();
    }

    private void initialComponents() {
        FrameLayout statusBar = (FrameLayout) findViewById(R.id.statusBarLevelsActivity);
        // setBackground does not exist before API 16, so older devices use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < 16) statusBar.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.gradient_upper_bar_brown));
        else statusBar.setBackground(ContextCompat.getDrawable(context, R.drawable.gradient_upper_bar_brown));
        mainTitle = (AppCompatTextView) findViewById(R.id.titleStatusBar1);
        mainLayout = (RelativeLayout) findViewById(R.id.mainLayoutLevelsActivity);
        tafkheemSwitch = (SwitchCompat) findViewById(R.id.tafkheemSwitchLevelsActivity);
        ekhfaaSwitch = (SwitchCompat) findViewById(R.id.ekhfaaSwitchLevelsActivity);
        edghamSwitch = (SwitchCompat) findViewById(R.id.edghamSwitchLevelsActivity);
        reLoadPage();
    }

    /** Font, texts, switch states and direction follow the saved locale and preferences. */
    private void reLoadPage() {
        // Direction comes from the saved locale, not from the device settings; each line below
        // follows from this flag.
        boolean rtl = SysConstants.isRTLLocat(new SharedPreferencesIO(context).getLatestLocale());
        mFont = Typeface.createFromAsset(getAssets(), rtl ? SysConstants.FONT_ARABIC : SysConstants.FONT_ENGLISH);
        mainTitle.setTypeface(mFont);
        tafkheemSwitch.setTypeface(mFont);
        ekhfaaSwitch.setTypeface(mFont);
        edghamSwitch.setTypeface(mFont);

        mainTitle.setText(resources.getString(R.string.select_level));
        tafkheemSwitch.setText(resources.getString(R.string.RULE_Tafkheem));
        ekhfaaSwitch.setText(resources.getString(R.string.RULE_Ekfah_Goneh));
        edghamSwitch.setText(resources.getString(R.string.RULE_Edgam));

        // setChecked calls a listener only when the state really changes. On the first pass the
        // listeners are not set yet; on a later onResume a stored value that differs from the
        // switch toggles it, and its listener writes that same value back and sends an analytics
        // action.
        tafkheemSwitch.setChecked(new SharedPreferencesIO(context).isTafkheemLevel());
        ekhfaaSwitch.setChecked(new SharedPreferencesIO(context).isEkhfaaLevel());
        edghamSwitch.setChecked(new SharedPreferencesIO(context).isEdghamLevel());

        // setLayoutDirection exists from API 17 (JELLY_BEAN_MR1); older devices keep the direction
        // from the layout file.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            mainLayout.setLayoutDirection(rtl ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        // Example: with rtl true the gravity is RIGHT | CENTER_VERTICAL, so each switch label sits
        // at the right edge, vertically centred.
        int gravity = (rtl ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL;
        tafkheemSwitch.setGravity(gravity);
        ekhfaaSwitch.setGravity(gravity);
        edghamSwitch.setGravity(gravity);
    }

    private void setActions() {
        tafkheemSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each user toggle is saved at once, and "" + isChecked sends the new state to
                // analytics as the text "true" or "false".
                new SharedPreferencesIO(context).setTafkheemLevel(isChecked);
                new AppAnalytics().sendCurrentAction(activity, context, "Levels", "Switch 'Tafkheem Level'", "" + isChecked);
            }
        });
        ekhfaaSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                new SharedPreferencesIO(context).setEkhfaaLevel(isChecked);
                new AppAnalytics().sendCurrentAction(activity, context, "Levels", "Switch 'Ekhfaa Level'", "" + isChecked);
            }
        });
        edghamSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                new SharedPreferencesIO(context).setEdghamLevel(isChecked);
                new AppAnalytics().sendCurrentAction(activity, context, "Levels", "Switch 'Edgham Level'", "" + isChecked);
            }
        });
    }
}
