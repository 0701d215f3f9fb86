/*
 * Drives the qibla screen through Robolectric's sensor and location shadows. setUp registers an
 * accelerometer and a magnetometer. assertArrowToMecca also adds an orientation sensor, opens the
 * screen at the given coordinates and sends one reading from each sensor. It then compares the end
 * angles of the dial's and the arrow's rotation animations with the calculator's bearing. deviceAt
 * and place are package-level so PrayerTimeActivityTest can reuse them to put the device somewhere
 * before a screen starts.
 */
package com.melvilix.android.tasmee.ui.activity.mode;

import static com.melvilix.android.tasmee.ui.activity.mode.MushafActivityTest.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;


import com.android.eqra.fobeid.qibla.QiblaDirectionCalculator;
import com.melvilix.android.tasmee.GOTO;
import com.melvilix.android.tasmee.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorBuilder;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * The qibla compass: the dial turns against the device's heading, and the arrow on it points to
 * Mecca from where the device is. The device lies flat, its top edge to the east (the earth's
 * field then lies along -x, see CompassTest).
 */
@RunWith(RobolectricTestRunner.class)
public class QiblaActivityTest {
    /**
     * Shadow of the application's SensorManager: the sensors added to it are the ones the screen
     * finds, and send() delivers events through it.
     */
    private ShadowSensorManager sensors;
    private Sensor accelerometer, magnetometer;

    @Before
    public void setUp() {
        // A fresh accelerometer and magnetometer are registered before each test; the orientation
        // sensor is added only where a test needs it.
        sensors = shadowOf((SensorManager) app().getSystemService(Context.SENSOR_SERVICE));
        accelerometer = SensorBuilder.newBuilder().setType(Sensor.TYPE_ACCELEROMETER).build();
        magnetometer = SensorBuilder.newBuilder().setType(Sensor.TYPE_MAGNETIC_FIELD).build();
        sensors.addSensor(accelerometer);
        sensors.addSensor(magnetometer);
    }

    /** Location permission granted, the GPS on and its last fix (or none yet). */
    static void deviceAt(Location here) {
        // Granted on the application shadow before any screen starts, so a permission check made
        // at start finds it granted.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // A null here leaves GPS enabled with no last known location, the case
        // PrayerTimeActivityTest's last test uses.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    static Location place(double latitude, double longitude) {
        // Only latitude and longitude are set; every other field keeps Location's default.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        return here;
    }

    private QiblaActivity openAt(double latitude, double longitude) {
        deviceAt(place(latitude, longitude));
        Activity modes = Robolectric.buildActivity(Activity.class).setup().get();
        new GOTO().QiblaActivity(modes);
        // As in PrayerTimeActivityTest, the screen is built from the Intent GOTO recorded on the
        // bare Activity.
        QiblaActivity qibla = Robolectric.buildActivity(QiblaActivity.class, shadowOf(modes).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return qibla;
    }

    private void send(Sensor sensor, float[] values) {
        // Each event gets a new timestamp, and the looper is idled afterwards so the rotations the
        // listener starts are in place before turn() reads them.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).setTimestamp(System.nanoTime()).build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The angle an image ends its turn at, in 0..360. */
    private static float turn(QiblaActivity qibla, int image) {
        Animation animation = qibla.findViewById(image).getAnimation();
        // Reads the private end angle of the view's current animation by reflection, so the view
        // must have a rotation animation set.
        float degrees = ReflectionHelpers.getField(animation, "mToDegrees");
        // Folds any angle into 0..360: -90 % 360 is -90, plus 360 is 270, and % 360 leaves 270,
        // while 450 gives 90.
        return ((degrees % 360) + 360) % 360;
    }

    private void assertArrowToMecca(double latitude, double longitude) {
        // Added before the screen opens, since without it the screen shows the dialog of the last
        // test instead.
        sensors.addSensor(SensorBuilder.newBuilder().setType(Sensor.TYPE_ORIENTATION).build());
        QiblaActivity qibla = openAt(latitude, longitude);
        // Folded like turn(), so a negative bearing such as -65 becomes 295.
        float bearing = ((float) QiblaDirectionCalculator.getDirectionFromNorth(latitude, longitude) + 360) % 360;
        assertEquals(qibla.getString(R.string.qibla_note), ((TextView) qibla.findViewById(R.id.ErrorTextQiblaActivity)).getText().toString());

        // The device's top edge points east: the dial turns a quarter back, and the arrow on it to the bearing.
        send(accelerometer, new float[]{0, 0, 9.81f});
        // With gravity along z and the field's horizontal part only along -x, the heading comes
        // out as east.
        send(magnetometer, new float[]{-22, 0, -40});
        View arrow = qibla.findViewById(R.id.mainImageDirectionQiblaActivity);
        assertEquals(View.VISIBLE, arrow.getVisibility());
        // Compared within one degree to allow for rounding in the heading computation.
        assertEquals(270, turn(qibla, R.id.mainImageQiblaActivity), 1);
        // The arrow turns with the dial and then by the bearing: Casablanca gives about (94 + 270)
        // % 360 = 4, and Jakarta about (295 + 270) % 360 = 205.
        assertEquals((bearing + 270) % 360, turn(qibla, R.id.mainImageDirectionQiblaActivity), 1);
    }

    @Test
    public void eastOfMeccaTheArrowPointsWestward() {
        assertArrowToMecca(-6.2088, 106.8456); // Jakarta: about 295 degrees
    }

    @Test
    public void westOfMeccaTheArrowPointsEastward() {
        assertArrowToMecca(33.5731, -7.5898); // Casablanca: about 94 degrees
    }

    @Test
    public void withoutAnOrientationSensorTheScreenSaysSoAndCloses() {
        QiblaActivity qibla = openAt(33.5731, -7.5898);
        // No orientation sensor is registered in this test, so the latest dialog is the one the
        // screen shows for that.
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        // The negative button must end the screen, which isFinishing then reports.
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(qibla.isFinishing());
    }
}
