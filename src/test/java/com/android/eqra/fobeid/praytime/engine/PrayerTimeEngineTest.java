package com.android.eqra.fobeid.praytime.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.android.eqra.fobeid.praytime.model.PrayerTimeModel;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/**
 * Prayer times against a reference. The expected times come from the adhan library for
 * JavaScript (npm "adhan" 4.4.6, a high-precision implementation after Meeus), run for the same
 * place, date and angles with its per-method minute adjustments set to 0 and its middle-of-the-night
 * rule for high latitudes. Its lists have no separate Sunset: Maghrib is at sunset in all these
 * methods, so Sunset is expected at the Maghrib time. A minute apart is accepted.
 */
public class PrayerTimeEngineTest {

    /**
     * Argument values as GET takes them: time format, calculation method and Asr rule.
     */
    private static final int H24 = 0, H12 = 1;
    private static final int KARACHI = 1, ISNA = 2, MWL = 3, UMM_AL_QURA = 4, EGYPT = 5;
    private static final int SHAFII = 0, HANAFI = 1;

    private static final double MECCA_LAT = 21.4225, MECCA_LNG = 39.8262;
    private static final double LONDON_LAT = 51.5074, LONDON_LNG = -0.1278;

    @Test
    public void meccaWithUmmAlQuraGivesTheSevenTimesInOrder() {
        // Arguments: year, month, day, latitude, longitude, time-zone offset in hours (negative
        // west of Greenwich), format, method, Asr rule.
        List<PrayerTimeModel> times = PrayerTimeEngine.GET(2024, 6, 21, MECCA_LAT, MECCA_LNG, 3, H24, UMM_AL_QURA, SHAFII);

        // Order: Fajr, Sunrise, Dhuhr, Asr, Sunset, Maghrib, Isha.
        assertTimes("04:11 05:39 12:23 15:43 19:06 19:06 20:36", times);
        assertEquals(Arrays.asList("Fajr", "Sunrise", "Dhuhr", "Asr", "Sunset", "Maghrib", "Isha"), namesEn(times));
        // Umm al-Qura puts Isha 90 minutes after Maghrib, not at a sun angle.
        assertEquals(90, minutes(times.get(6)) - minutes(times.get(5)));
    }

    @Test
    public void theOtherMethodsUseTheirOwnAngles() {
        assertTimes("05:59 08:00 12:10 14:02 16:20 16:20 18:14",
                PrayerTimeEngine.GET(2024, 1, 15, LONDON_LAT, LONDON_LNG, 0, H24, MWL, SHAFII));
        assertTimes("04:32 05:59 12:02 15:30 18:07 18:07 19:24",
                PrayerTimeEngine.GET(2024, 3, 20, 30.0444, 31.2357, 2, H24, EGYPT, SHAFII));
        assertTimes("05:05 06:24 12:56 16:35 19:27 19:27 20:46",
                PrayerTimeEngine.GET(2024, 9, 1, 40.7128, -74.0060, -4, H24, ISNA, SHAFII));
        assertTimes("05:27 06:45 12:16 15:24 17:47 17:47 19:05",
                PrayerTimeEngine.GET(2024, 11, 10, 24.8607, 67.0011, 5, H24, KARACHI, SHAFII));
    }

    @Test
    public void hanafiAsrComesLaterAndChangesNothingElse() {
        // Only Asr moves, from 15:43 to 17:02, under the Hanafi shadow rule; the other six times
        // are unchanged.
        assertTimes("04:11 05:39 12:23 17:02 19:06 19:06 20:36",
                PrayerTimeEngine.GET(2024, 6, 21, MECCA_LAT, MECCA_LNG, 3, H24, UMM_AL_QURA, HANAFI));
        assertTimes("05:59 08:00 12:10 14:33 16:20 16:20 18:14",
                PrayerTimeEngine.GET(2024, 1, 15, LONDON_LAT, LONDON_LNG, 0, H24, MWL, HANAFI));
    }

    @Test
    public void formatsAre24HourWithZerosAnd12HourWithAmPm() {
        List<PrayerTimeModel> h24 = PrayerTimeEngine.GET(2024, 6, 21, MECCA_LAT, MECCA_LNG, 3, H24, UMM_AL_QURA, SHAFII);
        List<PrayerTimeModel> h12 = PrayerTimeEngine.GET(2024, 6, 21, MECCA_LAT, MECCA_LNG, 3, H12, UMM_AL_QURA, SHAFII);

        assertEquals("04:11", h24.get(0).getPrayerTime());
        assertEquals("20:36", h24.get(6).getPrayerTime());
        assertEquals("4:11 am", h12.get(0).getPrayerTime());
        assertEquals("12:23 pm", h12.get(2).getPrayerTime());
        assertEquals("8:36 pm", h12.get(6).getPrayerTime());
        for (int i = 0; i < 7; i++) {
            // Every 24-hour time is zero-padded "HH:mm", and both formats give the same minute of
            // the day.
            assertTrue(h24.get(i).getPrayerTime().matches("\\d\\d:\\d\\d"));
            assertEquals(minutes(h24.get(i)), minutes(h12.get(i)));
        }
    }

    @Test
    public void highLatitudesStayParseableOrGiveAnEmptyList() {
        // In London around midsummer the sun never gets 18 degrees below the horizon: Fajr and
        // Isha fall back to the middle of the night, still as "HH:mm" for the alarm code.
        List<PrayerTimeModel> london = PrayerTimeEngine.GET(2024, 6, 21, LONDON_LAT, LONDON_LNG, 1, H24, MWL, SHAFII);
        // Isha at 01:03 falls after midnight. assertTimes compares around the clock, so a
        // one-minute gap across midnight still passes.
        assertTimes("01:02 04:43 13:02 17:25 21:22 21:22 01:03", london);

        // In Tromsø the sun does not set at midsummer nor rise at midwinter.
        List<PrayerTimeModel> polarDay = PrayerTimeEngine.GET(2024, 6, 21, 69.65, 18.96, 2, H24, MWL, SHAFII);
        List<PrayerTimeModel> polarNight = PrayerTimeEngine.GET(2024, 12, 21, 69.65, 18.96, 1, H24, MWL, SHAFII);
        // Where times cannot be computed the list is empty, never null.
        assertNotNull(polarDay);
        assertTrue(polarDay.isEmpty());
        assertTrue(polarNight.isEmpty());
    }

    /**
     * Compares "HH:mm" times separated by spaces with the list, a minute apart at most, parsing
     * each time the way _AlarmNotifTimeUtils does.
     */
    private static void assertTimes(String expected, List<PrayerTimeModel> actual) {
        String[] want = expected.split(" ");
        assertEquals(want.length, actual.size());
        for (int i = 0; i < want.length; i++) {
            int diff = Math.abs(minutes(want[i]) - minutes(actual.get(i)));
            assertTrue(actual.get(i).getNamesEn() + ": expected " + want[i] + " but was " + actual.get(i).getPrayerTime(),
                    Math.min(diff, 1440 - diff) <= 1);
        }
    }

    /** Minutes after midnight, from "HH:mm" or "h:mm am" / "h:mm pm". */
    private static int minutes(PrayerTimeModel model) {
        String time = model.getPrayerTime();
        // Only "am" and "pm" times end in "m".
        if (!time.endsWith("m")) return minutes(time);
        // The hour is taken modulo 12 hours: "12:23 pm" gives 743 % 720 = 23, plus 720 = 743;
        // "12:05 am" gives 5.
        return minutes(time.split(" ")[0]) % 720 + (time.endsWith("pm") ? 720 : 0);
    }

    private static int minutes(String time) {
        return Integer.parseInt(time.split(":")[0]) * 60 + Integer.parseInt(time.split(":")[1]);
    }

    private static List<String> namesEn(List<PrayerTimeModel> times) {
        String[] names = new String[times.size()];
        for (int i = 0; i < names.length; i++) names[i] = times.get(i).getNamesEn();
        return Arrays.asList(names);
    }
}
