/*
 * Shows a screen promoting another app, with its font, strings and layout direction chosen from
 * the locale last saved through SharedPreferencesIO. attachBaseContext hands the activity a
 * context built by LocaleUI for that locale. onCreate inflates the layout, starts Facebook event
 * logging and screen analytics, then binds views before wiring the click handler. Each onResume
 * applies the saved locale again and reloads the font, strings and direction in that order, while
 * a configuration change reloads only the direction. Tapping the Play Store row logs an analytics
 * action and opens the store listing through a market URI.
 */
package com.melvilix.android.tasmee;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDex;

import com.android.eqra.fobeid.io.tmp.SharedPreferencesIO;
import com.android.eqra.fobeid.ui.locale.LocaleUI;
import com.android.eqra.fobeid.utility.AppAnalytics;
import com.android.eqra.fobeid.utility.AppScreen;
import com.android.eqra.fobeid.utility.SysConstants;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

public class ShamelAppActivity extends AppCompatActivity {
	// Initialize ...
	private ShamelAppActivity activity;
	private Context context;
	private Resources resources;
	private Bundle bundle;
	private Typeface mFont;
	// Layouts & UI ...
	private AppCompatTextView mainTitle;
	private RelativeLayout mainConstraint;
	private ImageView ShamelAppIcon;
	private TextView ShamelAppProductsText;
	private TextView ShamelAppNameText;
	private TextView ShamelAppDownloadText;
	private LinearLayout ShamelAppAndroidLayout;
	private TextView ShamelAppAndroidText;
	private ImageView ShamelAppAndroidIcon;


	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// Logs at error level only to trace the lifecycle; the result is whatever the superclass
		// returns.
		Log.e("###Settings", "--onRetainCustomNonConfigurationInstance");
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		Log.e("###Settings", "--onWindowFocusChanged");
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		Log.e("###Settings", "--onConfigurationChanged");

		super.onConfigurationChanged(newConfig);

		// Re-Load UI ...
		reLoadUI();
	}

	@Override
	public void applyOverrideConfiguration(Configuration overrideConfiguration) {

		if (overrideConfiguration != null) {

			// Only uiMode survives from the incoming override; every other field is overwritten
			// with the base context's current configuration, so the locale chosen in
			// attachBaseContext is not reset by the override. A null override goes straight to
			// super.
			int uiMode = overrideConfiguration.uiMode;
			overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
			overrideConfiguration.uiMode = uiMode;
		}

		super.applyOverrideConfiguration(overrideConfiguration);
	}

	@Override
	protected void attachBaseContext(Context base) {
		// LocaleUI works on the raw base context, before the activity has one; MultiDex.install
		// runs after super so that this activity already has a base context.
		super.attachBaseContext(new LocaleUI(base).UpdateConfigurationResources(base, new SharedPreferencesIO(base).getLatestLocale()));
		MultiDex.install(this);
	}

	private void reLoadPage() {

		// Font, then values, then direction; all three dereference view fields, so initView must
		// have run first, which holds because onResume always follows onCreate.
		reLoadFont();
		reLoadValues();
		reLoadUI();
	}

	private void reLoadFont() {

		// A right-to-left locale selects the Arabic font asset, any other locale the English one;
		// the locale is read again from preferences on every call.
		if (SysConstants.isRTLLocat(new SharedPreferencesIO(context).getLatestLocale()))
			mFont = Typeface.createFromAsset(getAssets(), SysConstants.FONT_ARABIC);
		else
			mFont = Typeface.createFromAsset(getAssets(), SysConstants.FONT_ENGLISH);

		// The four texts share the chosen typeface in bold; the icons and title are left
		// unchanged.
		ShamelAppProductsText.setTypeface(mFont, Typeface.BOLD);
		ShamelAppNameText.setTypeface(mFont, Typeface.BOLD);
		ShamelAppDownloadText.setTypeface(mFont, Typeface.BOLD);
		ShamelAppAndroidText.setTypeface(mFont, Typeface.BOLD);
	}

	private void reLoadValues(){

		// Each content description repeats its text, so screen readers announce the same localized
		// string that is shown.
		mainTitle.setText(getString(R.string.shamel_app_name));
		mainTitle.setContentDescription(getString(R.string.shamel_app_name));

		ShamelAppProductsText.setText(getString(R.string.new_application_has_been_developed_to_serve_the_quran));
		ShamelAppProductsText.setContentDescription(getString(R.string.new_application_has_been_developed_to_serve_the_quran));

		ShamelAppNameText.setText(getString(R.string.shamel_app_name));
		ShamelAppNameText.setContentDescription(getString(R.string.shamel_app_name));

		ShamelAppDownloadText.setText(getString(R.string.download_now));
		ShamelAppDownloadText.setContentDescription(getString(R.string.download_now));

		ShamelAppAndroidText.setText(getString(R.string.on_play_store));
		ShamelAppAndroidText.setContentDescription(getString(R.string.on_play_store));
	}

	private void reLoadUI() {

		if (SysConstants.isRTLLocat(new SharedPreferencesIO(context).getLatestLocale())) {

			// setLayoutDirection exists only from API 17, so on older devices the direction
			// inflated from the layout is kept.
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

				mainConstraint.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
			}

		} else {

			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

				mainConstraint.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
			}
		}
	}

	@Override
	protected void onResume() {

		Log.e("###Settings", "-onResume");

		// The saved locale is handed to LocaleUI with the application context before the page
		// reloads; the returned value is not used.
		new LocaleUI(context).UpdateConfigurationResources(context, new SharedPreferencesIO(context).getLatestLocale());
		reLoadPage();

		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Full-screen mode is applied before setContentView inflates the layout.
		new AppScreen().fullScreen(this);

		setContentView(R.layout.activity_shamel_app);

		// Facebook SDK setup; failures are ignored
		try {
			// The application id is set before sdkInitialize; any exception is swallowed so the
			// screen still opens if the SDK setup fails.
			FacebookSdk.setApplicationId(getString(R.string.facebook_app_id));
			FacebookSdk.sdkInitialize(this);
			AppEventsLogger.activateApp(getApplication());
			FacebookSdk.setAutoLogAppEventsEnabled(true);
		} catch (Exception e) {
		}

		// Initialize ...
		activity = this;
		// The application context, not the activity, is kept for preferences, drawables and
		// analytics.
		context = getApplicationContext();
		resources = getResources();
		bundle = getIntent().getExtras();

		new AppAnalytics().sendCurrentScreen(activity, context, "SHAMEL.SCREEN");

		// Initialize ...
		initView();
		// Must follow initView, since the click listener is attached to a view found there.
		setActions();

	}

	private void initView() {

		// Set status bar background drawable
		FrameLayout layout = findViewById(R.id.statusBarShamelActivity);

		// setBackground needs API 16; older devices fall back to setBackgroundDrawable with the
		// same gradient.
		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {

			layout.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.gradient_upper_bar_brown));

		} else {

			layout.setBackground(ContextCompat.getDrawable(context, R.drawable.gradient_upper_bar_brown));
		}

		mainTitle = findViewById (R.id.titleStatusBar1);
		mainConstraint = findViewById (R.id.ShamelAppMainLayout);

		ShamelAppIcon = findViewById (R.id.ShamelAppIcon);
		ShamelAppProductsText = findViewById (R.id.ShamelAppProductsText);
		ShamelAppNameText = findViewById (R.id.ShamelAppNameText);

		ShamelAppDownloadText = findViewById (R.id.ShamelAppDownloadText);

		ShamelAppAndroidLayout = findViewById (R.id.ShamelAppAndroidLayout);
		ShamelAppAndroidText = findViewById (R.id.ShamelAppAndroidText);
		ShamelAppAndroidIcon = findViewById (R.id.ShamelAppAndroidIcon);

	}

	private void setActions() {
		ShamelAppAndroidLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The action is recorded before the intent is sent, so it is logged even when the
				// store cannot be opened.
				new AppAnalytics().sendCurrentAction(activity, context, "Shamel", "Btn 'Go to Play Store'");
				Android();
			}
		});
	}

	public void Android (){
		try{
			// The market scheme needs an app that handles it; when none does, startActivity
			// throws, the exception is swallowed and the tap has no visible effect.
			startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=com.melvilix.android.shamel")));
		} catch (Exception e) {
		}
	}
}
