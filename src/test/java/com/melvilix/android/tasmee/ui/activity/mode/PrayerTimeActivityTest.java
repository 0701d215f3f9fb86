/*
 * Drives the prayer-time screen under Robolectric and checks its rows against the engine's own
 * result. Each test places the device with QiblaActivityTest's helpers and starts the screen the
 * way the mode list does. It then compares the "name time" strings the RecyclerView shows with
 * those PrayerTimeEngine.GET computes for the same coordinates and zone. What the screen stored is
 * read back through SharedPreferencesIO_PrayerTime. The last test passes a null location to reach
 * the path where no position is known.
 */
package com.melvilix.android.tasmee.ui.activity.mode;

import static com.melvilix.android.tasmee.ui.activity.mode.MushafActivityTest.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.Location;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.eqra.fobeid.praytime.engine.PrayerTimeEngine;
import com.android.eqra.fobeid.praytime.model.PrayerTimeModel;
import com.android.eqra.fobeid.praytime.util.SharedPreferencesIO_PrayerTime;
import com.melvilix.android.tasmee.GOTO;
import com.melvilix.android.tasmee.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/** Prayer times: the seven times of today for where the device is, with the calculation method and time format chosen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp") // all seven rows on the screen
public class PrayerTimeActivityTest {
    /**
     * The same coordinates go to the GPS shadow and to the engine in expected(), so both lists are
     * computed for one point.
     */
    private static final double CAIRO_LAT = 30.0444, CAIRO_LNG = 31.2357;

    private PrayerTimeActivity openAt(Location here) {
        QiblaActivityTest.deviceAt(here);
        Activity modes = Robolectric.buildActivity(Activity.class).setup().get();
        // GOTO only asks the bare Activity to start the screen; Robolectric records that Intent
        // instead of launching it.
        new GOTO().PrayerTimeActivity(modes);
        // The screen is built from the recorded Intent, so any extras GOTO put on it reach the
        // screen as in the app.
        PrayerTimeActivity times = Robolectric.buildActivity(PrayerTimeActivity.class, shadowOf(modes).getNextStartedActivity()).setup().get();
        // Runs the work the screen posted on start, so the rows are bound before the caller reads
        // them.
        shadowOf(Looper.getMainLooper()).idle();
        return times;
    }

    private static List<String> shown(PrayerTimeActivity times) {
        RecyclerView rows = times.findViewById(R.id.recyclerViewPrayerTimeActivity);
        List<String> shown = new ArrayList<>();
        // Only attached children are read; the h1200dp qualifier makes the screen tall enough for
        // all seven rows to be laid out.
        for (int i = 0; i < rows.getChildCount(); i++) {
            shown.add(((TextView) rows.getChildAt(i).findViewById(R.id.NamePrayTimeInclude)).getText() + " "
                    + ((TextView) rows.getChildAt(i).findViewById(R.id.ValuePrayTimeInclude)).getText());
        }
        return shown;
    }

    private static List<String> expected(int format, int method) {
        // The JVM default zone's offset at this instant, daylight saving included, in hours: an
        // offset of 7200000 ms gives 2.0.
        double zone = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000.0;
        List<String> expected = new ArrayList<>();
        // Each model gives one string built the same way as in shown(), so the two lists compare
        // element by element and in order.
        for (PrayerTimeModel time : PrayerTimeEngine.GET(CAIRO_LAT, CAIRO_LNG, zone, format, method, 0)) {
            expected.add(time.getNamesAr() + " " + time.getPrayerTime());
        }
        return expected;
    }

    @Test
    public void theSevenTimesOfTheDayAreShownForThePlaceAndThePlaceIsKept() {
        PrayerTimeActivity times = openAt(QiblaActivityTest.place(CAIRO_LAT, CAIRO_LNG));
        assertEquals(7, shown(times).size());
        // Format 0 and method 1 are what this test expects the screen to use before any settings
        // are chosen.
        assertEquals(expected(0, 1), shown(times));

        PrayerTimeModel kept = new SharedPreferencesIO_PrayerTime(app()).getPrayerTimeModelInfo();
        // The stored value is compared within 1e-4 degrees rather than exactly.
        assertEquals(CAIRO_LAT, kept.getLat(), 1e-4);
        assertEquals(CAIRO_LNG, kept.getLng(), 1e-4);
    }

    @Test
    public void anotherMethodAndTheTwelveHourClockAreShownAndKept() {
        PrayerTimeActivity times = openAt(QiblaActivityTest.place(CAIRO_LAT, CAIRO_LNG));
        // Opens the settings panel so its spinners and its Update button can be used.
        times.findViewById(R.id.SettingsBtnPrayTime).performClick();
        ((Spinner) times.findViewById(R.id.Calc_Method_SpinnerSettingsPrayerTimeInclude)).setSelection(2);
        ((Spinner) times.findViewById(R.id.Time_Format_SpinnerSettingsPrayerTimeInclude)).setSelection(1);
        // Spinner selection callbacks are posted, so the looper is idled before Update reads the
        // choices.
        shadowOf(Looper.getMainLooper()).idle();
        times.findViewById(R.id.UpdateBtnSettingsPrayerTimeInclude).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Spinner position 2 must give calculation method 3 and position 1 time format 1; the
        // expected list uses the method and format numbers, not the positions.
        assertEquals(expected(1, 3), shown(times));
        PrayerTimeModel kept = new SharedPreferencesIO_PrayerTime(app()).getPrayerTimeModelInfo();
        assertEquals(3, kept.getCalcMethod());
        assertEquals(1, kept.getTimeFormat());
    }

    @Test
    public void withoutAFixTheGpsSettingsAreOfferedAndNothingIsKept() {
        // GPS is enabled and permitted, but there is no last known location.
        openAt(null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // A stored latitude of 0 is read here as nothing having been kept.
        assertEquals(0, new SharedPreferencesIO_PrayerTime(app()).getPrayerTimeModelInfo().getLat(), 0);
    }
}
