package com.android.eqra.fobeid.qibla;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The bearing QiblaActivity turns the compass by, for places worked out by hand. */
@RunWith(RobolectricTestRunner.class)
public class QiblaDirectionCalculatorTest {
    /**
     * Bearings are signed degrees from north, negative toward the west, and 180 and -180 name the
     * same direction.
     */
    private static final double MECCA_LATITUDE = 21.422498, MECCA_LONGITUDE = 39.826202;

    @Test
    public void dueSouthAndDueNorthOfMecca() {
        // Fifty degrees north on Mecca's own meridian faces due south; the absolute value accepts
        // either sign of 180.
        assertEquals(180, Math.abs(QiblaDirectionCalculator.getDirectionFromNorth(50, MECCA_LONGITUDE)), 1e-9);
        // On the equator at Mecca's longitude, Mecca lies straight north, so the bearing is
        // exactly 0.
        assertEquals(0, QiblaDirectionCalculator.getDirectionFromNorth(0, MECCA_LONGITUDE), 1e-9);
    }

    @Test
    public void eastAndWestOfMeccaOnItsLatitude() {
        // A quarter turn of longitude away: tan(bearing) = 1 / sin(latitude), toward the west or the east.
        double expected = Math.toDegrees(Math.atan(1 / Math.sin(Math.toRadians(MECCA_LATITUDE))));
        // A place east of Mecca turns west, so the sign is negative: sin(21.42°) ≈ 0.365, and
        // atan(1 / 0.365) ≈ 70°.
        assertEquals(-expected, QiblaDirectionCalculator.getDirectionFromNorth(MECCA_LATITUDE, MECCA_LONGITUDE + 90), 1e-9);
        assertEquals(expected, QiblaDirectionCalculator.getDirectionFromNorth(MECCA_LATITUDE, MECCA_LONGITUDE - 90), 1e-9);
    }
}
