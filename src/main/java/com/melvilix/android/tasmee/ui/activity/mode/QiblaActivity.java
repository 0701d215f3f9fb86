/*
 * Shows a compass dial that turns with each azimuth the Compass listener reports, plus an arrow
 * toward a Qibla bearing that is kept in SharedPreferences under "Qibla". updateGPS reads the
 * current location, computes the bearing with QiblaDirectionCalculator and saves it, and
 * adjustArrowQiblat reads it back on every azimuth, so a new bearing shows on the next sensor
 * update. onResume first checks the GPS permissions. It either requests them or opens the settings
 * prompt, and it only starts the compass and location work once nothing is missing. The static
 * never-ask fields carry a denial from onRequestPermissionsResult to the next onResume or
 * checkGPSAllow. The saved locale is applied in attachBaseContext and again on each resume, and on
 * resume it also sets the font, texts and layout direction.
 */
package com.melvilix.android.tasmee.ui.activity.mode;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDex;

import com.android.eqra.fobeid.gps.GPSHardware;
import com.android.eqra.fobeid.gps.tmp.GPSTracker;
import com.android.eqra.fobeid.io.tmp.SharedPreferencesIO;
import com.android.eqra.fobeid.qibla.Compass;
import com.android.eqra.fobeid.qibla.QiblaDirectionCalculator;
import com.android.eqra.fobeid.ui.locale.LocaleUI;
import com.android.eqra.fobeid.utility.AppAnalytics;
import com.android.eqra.fobeid.utility.AppScreen;
import com.android.eqra.fobeid.utility.PermissionUtils;
import com.android.eqra.fobeid.utility.SysConstants;
import com.android.eqra.fobeid.utility.ThreadPolicyAndVM;
import com.melvilix.android.tasmee.GOTO;
import com.melvilix.android.tasmee.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class QiblaActivity extends AppCompatActivity {

    private static final String TAG = "QiblaActivity";
    /**
     * Opened in onCreate and used only by SaveFloat and GetFloat, so it holds just the stored
     * Qibla bearing.
     */
    SharedPreferences prefs;
    private GPSHardware hardware;
    private GPSTracker gpsTracker;
    private Typeface mFont;
    /**
     * Static and set again in each onCreate; reLoadValues, checkSensor and shareMode read strings
     * through it, so they use the resources captured at creation.
     */
    private static Resources resources;
    /**
     * The application context, not the activity. It is used for locale lookups, drawables, colours
     * and analytics calls.
     */
    private Context context;
    private Bundle bundle;
    private QiblaActivity activity;

    private Compass compass;
    /**
     * Azimuth from the previous compass update, used as the start angle of the next rotation; both
     * adjust methods overwrite it.
     */
    private float currentAzimuth;

    private RelativeLayout mainLayout;

    private AppCompatTextView mainTitle;
    private AppCompatImageButton ShareBtn,GPSBtn;

    private AppCompatImageView mainImageQibla,DirectionImageQibla;
    private AppCompatTextView NoteText,ErrorText;

    @Override
    protected void onStart() {
        // The compass is built in onCreate, so the null check only matters if a start comes before
        // creation finishes.
        super.onStart();
        if (compass != null)
            compass.start();
    }

    @Override
    protected void onPause() {
        // Stops sensor updates while the activity is in the background; onResume starts them again
        // only once permissions are in place.
        super.onPause();
        if (compass != null)
            compass.stop();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (compass != null)
            compass.stop();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        Log.e("###QIBLA", "--onRetainCustomNonConfigurationInstance");
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.e("###QIBLA", "--onWindowFocusChanged");
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.e("###QIBLA", "--onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        // Only the layout direction is refreshed here; the font and texts are refreshed on the
        // next onResume.
        reLoadUI();
    }


    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // Keeps only the requested uiMode (day/night) and takes everything else, including the
        // locale set in attachBaseContext, from the base context's configuration.
        if (overrideConfiguration != null) {
            int uiMode = overrideConfiguration.uiMode;
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with resources for the last saved locale, so every string this
        // activity loads uses that language.
        super.attachBaseContext(
                new LocaleUI(newBase).UpdateConfigurationResources(newBase, new SharedPreferencesIO(newBase).getLatestLocale())
        );
        MultiDex.install(this);
    }

    @Override
    protected void onResume() {
        Log.e("###QIBLA", "-onResume");
        // Reapplies the saved locale before reLoadPage reads fonts and texts, so a language
        // changed on another screen shows here on return.
        new LocaleUI(context).UpdateConfigurationResources(context, new SharedPreferencesIO(context).getLatestLocale());
        reLoadPage();
        Log.e("###@", "-onResume");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The returned array is what gets requested, so a non-empty result means GPS work has
            // to wait.
            String[] permissions = new PermissionUtils().hasPermissions(activity, SysConstants.APP_GPS_PERMISSIONS);
            if (permissions != null && permissions.length > 0) {
                // A pending never-ask denial shows the go-to-settings prompt once and clears the
                // state; otherwise the permissions are requested again with request code 123.
                if (isNeverAsk && !TextUtils.isEmpty(neverAskPermission)) {
                    isNeverAsk = false;
                    goToSettingsAlert = new PermissionUtils().goToSettings(activity, goToSettingsAlert, neverAskPermission);
                    neverAskPermission = "";
                } else
                    requestPermissions(permissions, 123);
                // super.onResume must still run before the early return, or Android throws for a
                // lifecycle method that skipped its super call.
                super.onResume();
                return;
            }
        }

        // Location and compass work runs when there is no GPSHardware or when forceActivationGPS()
        // returns true.
        if (hardware == null || hardware.forceActivationGPS()) {
            gpsTracker = new GPSTracker(QiblaActivity.this);
            // A tracker that reports off is replaced by a fresh one once. checkSensor then calls
            // updateGPS, which builds its own tracker.
            if (gpsTracker.isOff())
                gpsTracker = new GPSTracker(QiblaActivity.this);
            else
                Log.e("###QIBLA", "-locationXY != null");

            if (compass != null)
                compass.start();

            // Leads to updateGPS when an orientation sensor exists, so each resume with
            // permissions granted recomputes the bearing.
            checkSensor();
        }
        super.onResume();
    }

    /**
     * Static so the never-ask state survives recreation of the activity between the permission
     * result and the next resume.
     */
    private static boolean isNeverAsk;
    private static String neverAskPermission = "";
    private static AlertDialog goToSettingsAlert;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.e("###@", "--onRequestPermissionsResult" + " requestCode: " + requestCode + "  permissions: " + permissions.toString() + "  grantResults: " + grantResults.toString());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only checks the results when no never-ask state is pending. A denied GPS permission,
            // or the first one that can no longer be requested, is recorded and stops the loop.
            if (!isNeverAsk && TextUtils.isEmpty(neverAskPermission)) {
                for (String permission : permissions) {
                    // A rationale still being offered means the user denied but can be asked
                    // again; only a fine-location denial is recorded in that case.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        Log.e("###@", "denied::: " + permission);
                        if (permission.trim().equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                            isNeverAsk = true;
                            neverAskPermission = permission;
                            break;
                        }
                    } else {
                        // No rationale and still not granted is treated as "never ask again", and
                        // that permission is recorded for the settings prompt.
                        if (ActivityCompat.checkSelfPermission(this,
                                permission) != PackageManager.PERMISSION_GRANTED) {
                            isNeverAsk = true;
                            neverAskPermission = permission;
                            Log.e("###@", "set to never ask again::: " + permission);
                            // For this permission the settings prompt is shown at once through
                            // checkGPSAllow, which consumes the flags just set.
                            if (permission.trim().equals(Manifest.permission.RECORD_AUDIO)) {
                                isNeverAsk = true;
                                neverAskPermission = permission;
                                checkGPSAllow();
                            }
                            break;
                        } else
                            Log.e("###@", "allowed::: " + permission);
                    }
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Same permission step as in onResume but without the lifecycle call, so it can run from the
     * permission callback.
     */
    private void checkGPSAllow() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = new PermissionUtils().hasPermissions(activity, SysConstants.APP_GPS_PERMISSIONS);
            if (permissions != null && permissions.length > 0) {
                if (isNeverAsk && !TextUtils.isEmpty(neverAskPermission)) {
                    isNeverAsk = false;
                    goToSettingsAlert = new PermissionUtils().goToSettings(activity, goToSettingsAlert, neverAskPermission);
                    neverAskPermission = "";
                } else
                    requestPermissions(permissions, 123);
            }
        }
    }

    /**
     * Order matters only loosely: the font is set before the texts and the layout direction last,
     * all from the current saved locale.
     */
    private void reLoadPage() {
        reLoadFont();
        reLoadValues();
        reLoadUI();
    }

    private void reLoadFont() {
        // Right-to-left locales get the Arabic font asset; every other locale gets the English
        // one.
        if (SysConstants.isRTLLocat(new SharedPreferencesIO(context).getLatestLocale()))
            mFont = Typeface.createFromAsset(getAssets(), SysConstants.FONT_ARABIC);
        else
            mFont = Typeface.createFromAsset(getAssets(), SysConstants.FONT_ENGLISH);

        mainTitle.setTypeface(mFont);
        NoteText.setTypeface(mFont);
        ErrorText.setTypeface(mFont);
    }

    private void reLoadValues() {
        // The title reads from the static resources captured in onCreate, while the note text
        // reads the activity's current resources.
        mainTitle.setText(resources.getString(R.string.qibla));

        NoteText.setText(getResources().getString(R.string.qibla_des));
        // Clears the status text; updateGPS fills it in later in the same resume through
        // checkSensor.
        ErrorText.setText(null);
    }

    private void reLoadUI() {
        if (SysConstants.isRTLLocat(new SharedPreferencesIO(context).getLatestLocale())) {
            // setLayoutDirection exists only from API 17, so older devices keep the default
            // direction.
            if (Build.VERSION.SDK_INT >= 17)
                mainLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            if (Build.VERSION.SDK_INT >= 17)
                mainLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the thread policy is in place before any view or disk
        // work.
        new ThreadPolicyAndVM().setThreadPolicyAndVM();
        Log.e("###QIBLA", "-onCreate");
        super.onCreate(savedInstanceState);
        new AppScreen().fullScreen(this);
        // The layout must be set before initialComponents looks up its views.
        setContentView(R.layout.activity_qibla);
        activity = this;
        context = getApplicationContext();
        resources = getResources();
        bundle = getIntent().getExtras();
        // Starts with the Arabic font; onResume swaps in the font that matches the saved locale.
        mFont = Typeface.createFromAsset(getAssets(), SysConstants.FONT_ARABIC);
        new AppAnalytics().sendCurrentScreen(activity, context, "Qibla.SCREEN");

        hardware = new GPSHardware(this);
        gpsTracker = new GPSTracker(activity);
        prefs = getSharedPreferences("", Context.MODE_PRIVATE);

        // Must exist before setActions attaches the azimuth listener to it.
        compass = new Compass(this);
        initialComponents();
        setActions();
    }

    private void initialComponents() {
        FrameLayout statusBar = findViewById(R.id.statusBarQiblaActivity);
        // setBackground exists only from API 16 (Jelly Bean); older versions use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            statusBar.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.gradient_upper_bar_brown));
        else
            statusBar.setBackground(ContextCompat.getDrawable(context, R.drawable.gradient_upper_bar_brown));
        mainLayout = findViewById(R.id.mainLayoutQiblaActivity);
        mainTitle = findViewById(R.id.titleStatusBar2);
        ShareBtn = findViewById(R.id.btn1StatusBar2);
        GPSBtn = findViewById(R.id.btn2StatusBar2);
        ShareBtn.setVisibility(View.VISIBLE);
        ShareBtn.setImageResource(R.drawable.ic_share_audio_white);
        ShareBtn.setColorFilter(ContextCompat.getColor(context, R.color.white));
        GPSBtn.setVisibility(View.VISIBLE);
        // The GPS icon starts in the off state and only updateGPS switches it to on after a valid
        // location.
        GPSBtn.setImageResource(R.drawable.ic_q_gps_off);
        mainImageQibla = findViewById(R.id.mainImageQiblaActivity);
        DirectionImageQibla = findViewById(R.id.mainImageDirectionQiblaActivity);
        NoteText = findViewById(R.id.NoteTextQiblaActivity);
        ErrorText = findViewById(R.id.ErrorTextQiblaActivity);

        mainTitle.setTypeface(mFont);
        mainTitle.setText(getResources().getString(R.string.qibla));

        NoteText.setTypeface(mFont);
        NoteText.setText(getResources().getString(R.string.qibla_des));

        ErrorText.setTypeface(mFont);
        ErrorText.setText(null);
    }

    private void setActions() {
        // Each azimuth turns the dial first and then the arrow, and both calls update
        // currentAzimuth.
        compass.setListener(new Compass.CompassListener() {
            @Override
            public void onNewAzimuth(final float azimuth) {
                adjustGambarDial(azimuth);
                adjustArrowQiblat(azimuth);
            }
        });

        GPSBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AppAnalytics().sendCurrentAction(activity, context, "Qibla", "Btn 'Update GPS Location'");
                // Tapping the GPS button repeats the sensor check and location update, which
                // recomputes and saves the bearing.
                checkSensor();
            }
        });

        ShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AppAnalytics().sendCurrentAction(activity, context, "Qibla", "Btn 'Share Qibla Mode'");
                shareMode();
            }
        });
    }

    public void adjustGambarDial(float x) {
        // Rotates the dial about its centre from minus the previous azimuth to minus the new one,
        // so it turns against the heading; e.g. 30 then 45 animates from -30° to -45° over 500 ms.
        Animation a = new RotateAnimation(-currentAzimuth, -x, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        currentAzimuth = x;
        a.setDuration(500);
        a.setRepeatCount(0);
        // fillAfter keeps the image at the end angle; without it the dial would jump back after
        // each animation.
        a.setFillAfter(true);
        mainImageQibla.startAnimation(a);
    }

    public void adjustArrowQiblat(float x) {
        // Returns 0 until updateGPS has saved a bearing.
        float qiblaAngle = GetFloat("Qibla");
        // The arrow ends on the bearing measured on the dial, which itself turns by -x.
        Animation a = new RotateAnimation(-currentAzimuth + qiblaAngle, -x + qiblaAngle, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        currentAzimuth = x;

        a.setDuration(500);
        a.setRepeatCount(0);
        a.setFillAfter(true);
        DirectionImageQibla.startAnimation(a);

        // A stored bearing of exactly 0 counts as "no bearing yet", so the arrow only shows after
        // a result has been saved. Bearings west of north are negative (-180..0).
        if (qiblaAngle != 0)
            DirectionImageQibla.setVisibility(View.VISIBLE);
        else
            DirectionImageQibla.setVisibility(View.GONE);
    }

    public void updateGPS() {
        // A new tracker is built on each call, so every update reads the latest location state.
        gpsTracker = new GPSTracker(activity);
        if (gpsTracker.isOff()) {
            ErrorText.setText(getResources().getString(R.string.desc_gps));
            if (GPSBtn != null) {
                GPSBtn.setImageResource(R.drawable.ic_q_gps_off);
            }
            // With location off, the error text and off icon are shown and the tracker's settings
            // alert is opened with argument 19.
            gpsTracker.showSettingsAlert(19);
        } else {
            Location gps = gpsTracker.getLatestLocation();
            double latitude_current_user = gps.getLatitude();
            double longitude_current_user = gps.getLongitude();

            // Locale.US symbols give a dot decimal separator so Double.parseDouble can read the
            // text back in any locale; e.g. 21.4224779 formats as "021.422478" and parses to
            // 21.422478.
            DecimalFormat format = new DecimalFormat("000.000000", new DecimalFormatSymbols(Locale.US));
            double latitude = Double.parseDouble(format.format(latitude_current_user));
            double longitude = Double.parseDouble(format.format(longitude_current_user));

            Log.e("@UpdateGPS", "lon: " + longitude + " ,lat: " + latitude);
            // A coordinate that rounds to exactly 0 on either axis is treated as no fix and takes
            // the error branch.
            if (latitude != 0.0 && longitude != 0.0) {
                ErrorText.setText(getResources().getString(R.string.qibla_note));
                if (GPSBtn != null) {
                    GPSBtn.setImageResource(R.drawable.ic_q_gps_on);
                }
                new QiblaDirectionCalculator();
                double result = QiblaDirectionCalculator.getDirectionFromNorth(latitude, longitude);
                Log.e("@UpdateGPS", "result is :: " + result);
                // Stored as a float under "Qibla"; adjustArrowQiblat picks it up on the next
                // azimuth update.
                SaveFloat("Qibla", ((float) result));
            } else {
                Log.e("@UpdateGPS", "is 0.0");
                ErrorText.setText(getResources().getString(R.string.desc_gps));
                if (GPSBtn != null) {
                    GPSBtn.setImageResource(R.drawable.ic_q_gps_off);
                }
                gpsTracker.showSettingsAlert(19);
            }
        }
    }


    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so
     * GetFloat sees the new value right away.
     */
    public void SaveFloat(String key, Float value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    public Float GetFloat(String key) {
        // The default of 0 is what adjustArrowQiblat reads as "no bearing", which hides the arrow.
        return prefs.getFloat(key, 0.f);
    }

    private void checkSensor() {
        boolean isAvailable = false;
        // Get an instance of the SensorManager
        SensorManager sensorManager =
                (SensorManager) getSystemService(SENSOR_SERVICE);
        // Get an instance of the TYPE_ORIENTATION sensor.
        if (sensorManager.getDefaultSensor(
                Sensor.TYPE_ORIENTATION) != null) {
            Log.i("Compass MainActivity", "Available Sensor");
            isAvailable = true;
        } else {
            Log.e("Compass MainActivity", "Not Available Sensor");
        }
        if (isAvailable) {
            updateGPS();
        } else {
            if (activity == null) return;
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // The dialog cannot be dismissed by back or an outside tap; its one button closes the
            // screen.
            builder.setCancelable(false);
            builder.setMessage(resources.getString(R.string.sensor_isnt_available));
            builder.setNegativeButton(resources.getString(R.string.done_value), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    new AppAnalytics().sendCurrentAction(activity, context, "Qibla", "Alert 'Sensor isn't Available'", "Yes");
                    dialog.dismiss();
                    finish();
                }
            });
            // The dialog is shown on the UI thread, and only while the activity is not finishing,
            // so a dialog is never attached to a closing window.
            if (activity != null && !activity.isFinishing())
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog alert = builder.create();
                        if (alert != null && !alert.isShowing())
                            if (activity != null && !activity.isFinishing()) {
                                try {
                                    alert.show();
                                } catch (WindowManager.BadTokenException e) {

                                }
                            }
                    }
                });
        }
    }

    private void shareMode() {
        GOTO go = new GOTO();
        // Shares the Qibla-mode message together with the fixed link text, and uses the mosami3
        // string as the last argument.
        go.shareApp(activity, resources.getString(R.string.share_app_by_qibla_mode) + " \n\n " + resources.getString(R.string.tasmee_share_msg_ios), " \n\n Website: http://www.app-site.example/ \n\n Android: https://play.google.com/store/apps/details?id=com.melvilix.android.tasmee \n\n iPhone: https://itunes.apple.com/cy/app/%D8%B3%D9%85%D8%B9%D9%84%D9%8A/id1079356079?mt=8", resources.getString(R.string.mosami3));
        new AppAnalytics().sendCurrentAction(activity, context, "Qibla", "Btn 'Share Qibla Mode'");
    }


}
