package com.android.eqra.fobeid.qibla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorBuilder;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Sensor readings of a device lying flat, screen up, reaching the listener as a heading. Gravity
 * reads as +z; the earth's field (northern hemisphere) points toward the north and down, so with
 * the top edge to the north it lies along +y, and with the top edge to the east along -x.
 */
@RunWith(RobolectricTestRunner.class)
public class CompassTest {

    private static final float[] FLAT = {0, 0, 9.81f};
    /**
     * Flat device: y points to the top edge. The -40 part is the downward pull of the field; only
     * the 22 in the plane sets the heading.
     */
    private static final float[] FIELD_TOP_NORTH = {0, 22, -40};
    private static final float[] FIELD_TOP_EAST = {-22, 0, -40};

    private ShadowSensorManager sensors;
    private Sensor accelerometer, magnetometer;
    private Compass compass;
    private final List<Float> azimuths = new ArrayList<>();

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        accelerometer = SensorBuilder.newBuilder().setType(Sensor.TYPE_ACCELEROMETER).build();
        magnetometer = SensorBuilder.newBuilder().setType(Sensor.TYPE_MAGNETIC_FIELD).build();
        sensors.addSensor(accelerometer);
        sensors.addSensor(magnetometer);

        compass = new Compass(context);
        // The listener receives each heading as a float in degrees.
        compass.setListener(azimuths::add);
    }

    @Test
    public void theHeadingFollowsTheDeviceFromNorthToEast() {
        compass.start();
        send(accelerometer, FLAT);
        // One sensor alone gives no heading; the first comes once both have reported.
        assertTrue("no heading before both sensors have reported", azimuths.isEmpty());
        send(magnetometer, FIELD_TOP_NORTH);
        // Exactly one heading per event after both sensors have reported.
        assertEquals(1, azimuths.size());
        assertHeading(0, azimuths.get(0));

        // Restarting forgets the old readings, so the new ones count in full at once.
        compass.stop();
        compass.start();
        send(accelerometer, FLAT);
        send(magnetometer, FIELD_TOP_EAST);
        assertHeading(90, azimuths.get(azimuths.size() - 1));

        // Without a restart, a new reading moves the heading only part of the way (smoothing),
        // from east toward north, and it stays within 0..360.
        send(magnetometer, FIELD_TOP_NORTH);
        float last = azimuths.get(azimuths.size() - 1);
        assertTrue("between north and east: " + last, last > 0 && last < 90);
    }

    @Test
    public void stopReleasesTheSensorsEvenWhenCalledTwice() {
        compass.start();
        compass.start();
        // Starting twice still registers one listener, which serves both sensors.
        assertEquals(1, sensors.getListeners().size());
        compass.stop();
        compass.stop();
        assertTrue(sensors.getListeners().isEmpty());

        send(accelerometer, FLAT);
        send(magnetometer, FIELD_TOP_NORTH);
        // After stop, events no longer reach the compass at all.
        assertTrue(azimuths.isEmpty());
    }

    private void send(Sensor sensor, float[] values) {
        // The values are cloned, so the compass cannot alter the shared constant arrays.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values.clone())
                .setTimestamp(System.nanoTime()).build());
    }

    private static void assertHeading(float expected, float actual) {
        assertTrue("heading " + actual + " is in 0..360", actual >= 0 && actual < 360);
        // Compared around the circle: 359.5 against 0 gives a gap of 0.5.
        float diff = Math.abs(expected - actual) % 360;
        assertTrue("heading " + actual + ", expected " + expected, Math.min(diff, 360 - diff) < 1);
    }
}
