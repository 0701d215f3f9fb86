package com.android.eqra.fobeid.qibla;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Turns the accelerometer and the magnetic field sensor into the device's heading: degrees
 * clockwise from magnetic north, 0 up to 360, of the top edge of the screen. These are the two
 * sensors Android fuses into the orientation sensor that QiblaActivity checks for.
 *
 * Readings arrive on the main thread, since the listener starts view animations. start() and
 * stop() may each be called twice in a row, and before the other; a missing sensor or a missing
 * listener gives no heading and no error.
 */
public class Compass {

    /**
     * Receives each new heading in degrees, 0 up to 360.
     */
    public interface CompassListener {
        void onNewAzimuth(float azimuth);
    }

    /**
     * Weight kept from the previous reading when a new one arrives, to calm the jitter of the raw
     * sensors.
     */
    private static final float SMOOTHING = 0.97f;

    private final SensorManager sensorManager;
    private final Sensor accelerometer;
    private final Sensor magnetometer;
    private CompassListener listener;

    /**
     * Smoothed vectors, valid only while the matching has-flag is true.
     */
    private final float[] gravity = new float[3];
    private final float[] geomagnetic = new float[3];
    private boolean hasGravity, hasGeomagnetic;

    private final SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                // The first reading after start() is taken whole; later ones are blended into the
                // kept vector.
                hasGravity = smooth(gravity, event.values, hasGravity);
            } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                hasGeomagnetic = smooth(geomagnetic, event.values, hasGeomagnetic);
            }
            float[] rotation = new float[9];
            // False while one sensor has not reported yet, or in free fall.
            if (!hasGravity || !hasGeomagnetic
                    || !SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
                return;
            }
            float[] orientation = new float[3];
            SensorManager.getOrientation(rotation, orientation);
            // getOrientation gives -180..180 degrees; adding 360 and taking the remainder maps
            // e.g. -90 to 270.
            float azimuth = ((float) Math.toDegrees(orientation[0]) + 360) % 360;
            // The listener is read on each event, so setListener(null) silences headings without
            // stopping the sensors.
            if (listener != null) {
                listener.onNewAzimuth(azimuth);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public Compass(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // A missing sensor manager or sensor leaves the field null, and start() then does nothing.
        accelerometer = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    public void setListener(CompassListener listener) {
        this.listener = listener;
    }

    /**
     * Starts listening; readings from before the last stop() are forgotten.
     */
    public void start() {
        if (accelerometer == null || magnetometer == null) {
            return;
        }
        // Unregistering first leaves only one registration per sensor when start() is called twice
        // in a row.
        sensorManager.unregisterListener(sensorListener);
        // Clearing the flags makes the next readings be taken whole instead of blended with stale
        // ones.
        hasGravity = false;
        hasGeomagnetic = false;
        sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(sensorListener, magnetometer, SensorManager.SENSOR_DELAY_GAME);
    }

    public void stop() {
        // Safe to call with no sensors or with nothing registered.
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorListener);
        }
    }

    /**
     * Moves the kept vector toward the new reading, or takes the reading as it is when none is
     * kept yet. Returns true, the vector being set from then on.
     */
    private static boolean smooth(float[] kept, float[] values, boolean hasKept) {
        for (int i = 0; i < 3; i++) {
            // A kept 10 and a reading of 20 give 0.97 * 10 + 0.03 * 20 = 10.3.
            kept[i] = hasKept ? SMOOTHING * kept[i] + (1 - SMOOTHING) * values[i] : values[i];
        }
        return true;
    }
}
