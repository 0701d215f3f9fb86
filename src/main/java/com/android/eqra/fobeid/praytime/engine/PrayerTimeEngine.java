package com.android.eqra.fobeid.praytime.engine;

import com.android.eqra.fobeid.praytime.model.PrayerTimeModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Computes one day's prayer times from the sun's position, with no network and no Context, so the
 * screen and the alarm receivers can both call it.
 *
 * The result always has seven entries in this order, or none at all: 0 Fajr, 1 Sunrise, 2 Dhuhr,
 * 3 Asr, 4 Sunset, 5 Maghrib, 6 Isha. The alarm code skips indexes 1 and 4 and parses the 24-hour
 * text, so an entry is never an invalid marker: a day on which the sun does not rise or set (polar
 * day or night) gives an empty list instead.
 *
 * Method codes are the numbers of the PrayTime calculator whose settings PrayerTimeModel mirrors,
 * without its code 0 (Jafari), which the settings spinner does not offer (positions 0..5 are codes
 * 1..6): 1 Karachi, 2 ISNA, 3 Muslim World League, 4 Umm al-Qura (Makkah), 5 Egyptian, 6 Custom
 * (PrayTime's default custom set, fajr 18 and isha 17 degrees). Any other code uses 1, the stored
 * default. Asr code 0 is Shafii (shadow equal to the object), 1 is Hanafi (twice the object).
 */
public class PrayerTimeEngine {

    /**
     * Both name arrays follow the order of t: index i of each names t[i].
     */
    private static final String[] NAMES_EN = {"Fajr", "Sunrise", "Dhuhr", "Asr", "Sunset", "Maghrib", "Isha"};
    private static final String[] NAMES_AR = {"الفجر", "الشروق", "الظهر", "العصر", "الغروب", "المغرب", "العشاء"};

    /**
     * Per method code 1..6: fajr depression angle, isha depression angle, and isha minutes after
     * maghrib (when not 0 it replaces the angle). Maghrib is at sunset in all of them.
     */
    private static final double[][] METHODS = {
        {18, 18, 0},        // 1 University of Islamic Sciences, Karachi
        {15, 15, 0},        // 2 Islamic Society of North America
        {18, 17, 0},        // 3 Muslim World League
        {18.5, 0, 90},      // 4 Umm al-Qura University, Makkah
        {19.5, 17.5, 0},    // 5 Egyptian General Authority of Survey
        {18, 17, 0}         // 6 Custom
    };

    /** Sun altitude at sunrise and sunset: refraction plus the sun's half diameter. */
    private static final double SUNRISE_ALTITUDE = -0.833;

    /**
     * Today's times, "today" being the current date at the given UTC offset in hours (DST included,
     * e.g. 3 or 5.5). timeFormat 0 gives "HH:mm", 1 gives "h:mm am" / "h:mm pm". Never null.
     */
    public static List<PrayerTimeModel> GET(double lat, double lng, double timezone, int timeFormat,
                                            int calcMethod, int asrJuristic) {
        Calendar today = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Shifting now by the offset and reading the fields in UTC gives the local date there;
        // e.g. 22:30 UTC with offset 3 reads as 01:30 the next day.
        today.setTimeInMillis(System.currentTimeMillis() + Math.round(timezone * 3600000));
        return GET(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH),
                lat, lng, timezone, timeFormat, calcMethod, asrJuristic);
    }

    /**
     * The same for a given date (month 1..12).
     */
    static List<PrayerTimeModel> GET(int year, int month, int day, double lat, double lng, double timezone,
                                     int timeFormat, int calcMethod, int asrJuristic) {
        // Codes outside 1..6, including 0, fall to row 0, which is code 1.
        double[] method = METHODS[(calcMethod >= 1 && calcMethod <= METHODS.length) ? calcMethod - 1 : 0];
        // Any asr code but 1 counts as Shafii.
        double shadow = (asrJuristic == 1) ? 2 : 1;
        // Same layout as sunTime expects: julian day at 0h UT, lat, lng, UTC offset.
        double[] place = {julianDay(year, month, day), lat, lng, timezone};

        // Each time is found near a first guess and then once more near the first result, since
        // the sun's declination and the equation of time depend on the moment.
        double[] guess = {5, 6, 12, 13, 18, 18, 18};
        double[] t = new double[7];
        for (int pass = 0; pass < 2; pass++) {
            // Fajr lies below the horizon, hence the negated depression angle.
            t[0] = sunTime(place, guess[0], -method[0], 0, -1);
            t[1] = sunTime(place, guess[1], SUNRISE_ALTITUDE, 0, -1);
            t[2] = sunTime(place, guess[2], 0, 0, 0);
            // The altitude argument is unused here, since shadow is always 1 or 2.
            t[3] = sunTime(place, guess[3], 0, shadow, 1);
            t[4] = sunTime(place, guess[4], SUNRISE_ALTITUDE, 0, 1);
            // Maghrib is sunset for every method in the table.
            t[5] = t[4];
            t[6] = sunTime(place, guess[6], -method[1], 0, 1);
            for (int i = 0; i < t.length; i++) {
                // A NaN result keeps the previous guess, so the second pass still starts from a
                // finite time.
                if (!Double.isNaN(t[i])) guess[i] = t[i];
            }
        }

        List<PrayerTimeModel> list = new ArrayList<>();
        // Without sunrise, sunset or asr the day has no night length to work from, so the list is
        // empty.
        if (Double.isNaN(t[1]) || Double.isNaN(t[3]) || Double.isNaN(t[4])) {
            return list;
        }
        // Where twilight lasts all night (high latitudes in summer), or would start earlier than
        // the middle of the night, fajr and isha are kept at the middle of the night.
        double halfNight = (24 - (t[4] - t[1])) / 2;
        // A NaN fajr, where twilight lasts all night, also takes the half-night limit.
        if (Double.isNaN(t[0]) || t[1] - t[0] > halfNight) t[0] = t[1] - halfNight;
        if (method[2] != 0) {
            // Fixed minutes replace the angle: maghrib 18.25 with 90 minutes gives isha 19.75,
            // shown as 19:45.
            t[6] = t[5] + method[2] / 60;
        } else if (Double.isNaN(t[6]) || t[6] - t[5] > halfNight) {
            t[6] = t[5] + halfNight;
        }

        for (int i = 0; i < t.length; i++) {
            PrayerTimeModel model = new PrayerTimeModel();
            model.setNamesEn(NAMES_EN[i]);
            model.setNamesAr(NAMES_AR[i]);
            model.setPrayerTime(format(t[i], timeFormat));
            model.setLat(lat);
            model.setLng(lng);
            model.setTimeZone(timezone);
            model.setTimeFormat(timeFormat);
            model.setCalcMethod(calcMethod);
            model.setAsrJuristic(asrJuristic);
            // Every entry carries the same julian day, at 0h UT of the date.
            model.setJDate(place[0]);
            list.add(model);
        }
        return list;
    }

    /**
     * Clock time in hours at which the sun, on the day and place {julian day at 0h UT, lat, lng,
     * UTC offset}, stands at the given altitude in degrees, on the morning (side -1) or evening
     * (side 1) side of its transit; side 0 gives the transit itself. A shadow factor above 0
     * replaces the altitude by the one at which a shadow is that many times its object plus the
     * noon shadow (Asr). NaN when the sun never reaches the altitude that day.
     */
    private static double sunTime(double[] place, double guess, double altitude, double shadow, int side) {
        // Sun's declination and the equation of time, after the U.S. Naval Observatory's
        // approximate solar coordinates (good to about a minute of arc within two centuries of 2000).
        double d = place[0] + (guess - place[3]) / 24 - 2451545.0;
        // d counts days from J2000.0 at the guessed moment in UT. g is the sun's mean anomaly, q
        // its mean longitude in degrees.
        double g = Math.toRadians(357.529 + 0.98560028 * d);
        double q = 280.459 + 0.98564736 * d;
        // The sun's ecliptic longitude.
        double l = Math.toRadians(q + 1.915 * Math.sin(g) + 0.020 * Math.sin(2 * g));
        // The obliquity of the ecliptic.
        double e = Math.toRadians(23.439 - 0.00000036 * d);
        double decl = Math.asin(Math.sin(e) * Math.sin(l));
        // Right ascension in hours, at 15 degrees per hour.
        double rightAscension = Math.toDegrees(Math.atan2(Math.cos(e) * Math.sin(l), Math.cos(l))) / 15;
        double equation = q / 15 - rightAscension;
        // q grows without bound with d, so the difference is wrapped into -12..12 hours.
        equation -= 24 * Math.round(equation / 24);

        // Solar noon on the local clock; e.g. lng 45, offset 3 and equation 0 give 12 + 3 - 3 =
        // 12.0.
        double transit = 12 + place[3] - place[2] / 15 - equation;
        if (side == 0) return transit;

        double lat = Math.toRadians(place[1]);
        // For Asr, the elevation at which a shadow is shadow times its object plus the noon
        // shadow, tan|lat - decl|.
        double alt = (shadow > 0)
                ? Math.atan(1 / (shadow + Math.tan(Math.abs(lat - decl))))
                : Math.toRadians(altitude);
        // Cosine of the hour angle. The negated range test also returns NaN when cosH itself is
        // NaN.
        double cosH = (Math.sin(alt) - Math.sin(lat) * Math.sin(decl)) / (Math.cos(lat) * Math.cos(decl));
        if (!(cosH >= -1 && cosH <= 1)) return Double.NaN;
        // Hour angle in degrees over 15 gives hours before or after the transit.
        return transit + side * Math.toDegrees(Math.acos(cosH)) / 15;
    }

    /**
     * Julian day at 0h UT of a Gregorian date (Meeus, Astronomical Algorithms, ch. 7).
     */
    private static double julianDay(int year, int month, int day) {
        // January and February count as months 13 and 14 of the year before.
        if (month <= 2) {
            year -= 1;
            month += 12;
        }
        // Gregorian century correction; e.g. 2000-01-01 gives 2451544.5.
        double a = Math.floor(year / 100.0);
        return Math.floor(365.25 * (year + 4716)) + Math.floor(30.6001 * (month + 1)) + day
                + 2 - a + Math.floor(a / 4) - 1524.5;
    }

    /**
     * Rounds to the nearest minute on a 24-hour clock; Latin digits whatever the default locale.
     */
    private static String format(double time, int timeFormat) {
        // The double modulo keeps the rounded minutes in 0..1439 after a wrap: 24.0 gives 00:00,
        // -0.5 gives 23:30.
        int minutes = (int) (((Math.round(time * 60) % 1440) + 1440) % 1440);
        int h = minutes / 60, m = minutes % 60;
        if (timeFormat == 1) {
            // (h + 11) % 12 + 1 turns hour 0 into 12 am and hour 12 into 12 pm.
            return String.format(Locale.US, "%d:%02d %s", (h + 11) % 12 + 1, m, h < 12 ? "am" : "pm");
        }
        return String.format(Locale.US, "%02d:%02d", h, m);
    }
}
