/*
 * Stores notification settings in the app's default SharedPreferences: an on/off flag and a time
 * string for each reminder, a voice alert flag, and boolean flags keyed by six integers. Each
 * getter falls back to a fixed default when its key is absent. When no preferences object exists,
 * a flag getter returns false and a time getter returns its default time. Each setter does nothing
 * without preferences or an editor; otherwise it writes one key and saves with commit and then
 * apply. The morning and evening times share the single CitationForMorningAndEvening flag.
 */
package com.melvilix.android.notification.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

public class SharedPreferencesIO_NOTIF
{
    /**
     * Every named key starts with a dot, so none can equal the underscore-joined keys of the alarm
     * flag methods, which begin with a digit or a minus sign.
     */
    private final static String SH_PREFS_ActivateVoiceAlert = ".SH_PREFS_ActivateVoiceAlert";

    /**
     * Keys of the ten reminder switches; their getters default five to on (morning and evening,
     * sleep, Al Kahf, prayer on Muhammad, Friday) and five to off.
     */
    private final static String SH_PREFS_CitationForMorningAndEvening = ".SH_PREFS_CitationForMorningAndEvening";
    private final static String SH_PREFS_CitationForSleep             = ".SH_PREFS_CitationForSleep";
    private final static String SH_PREFS_ReadAlKahf                   = ".SH_PREFS_ReadAlKahf";
    private final static String SH_PREFS_ReadSurahAlMulk              = ".SH_PREFS_ReadSurahAlMulk";
    private final static String SH_PREFS_ReadSurahAlWaqiah            = ".SH_PREFS_ReadSurahAlWaqiah";
    private final static String SH_PREFS_DuhaPrayer                   = ".SH_PREFS_DuhaPrayer";
    private final static String SH_PREFS_PrayerOnMuhammad             = ".SH_PREFS_PrayerOnMuhammad";
    private final static String SH_PREFS_FridayPrayerReminder         = ".SH_PREFS_FridayPrayerReminder";
    private final static String SH_PREFS_DailyQuran                   = ".SH_PREFS_DailyQuran";
    private final static String SH_PREFS_NightPrayer                  = ".SH_PREFS_NightPrayer";

    /**
     * Keys of the reminder times, stored as strings in the 24-hour HH:mm:ss form of the defaults,
     * such as 05:00:00 or 23:30:00; nothing here checks the format of a stored value.
     */
    private final static String SH_PREFS_CitationForMorningTime     = ".SH_PREFS_CitationForMorningTime";
    private final static String SH_PREFS_CitationForEveningTime     = ".SH_PREFS_CitationForEveningTime";
    private final static String SH_PREFS_CitationForSleepTime       = ".SH_PREFS_CitationForSleepTime";
    private final static String SH_PREFS_ReadAlKahfTime             = ".SH_PREFS_ReadAlKahfTime";
    private final static String SH_PREFS_ReadSurahAlMulkTime        = ".SH_PREFS_ReadSurahAlMulkTime";
    private final static String SH_PREFS_ReadSurahAlWaqiahTime      = ".SH_PREFS_ReadSurahAlWaqiahTime";
    private final static String SH_PREFS_DuhaPrayerTime             = ".SH_PREFS_DuhaPrayerTime";
    private final static String SH_PREFS_PrayerOnMuhammadTime       = ".SH_PREFS_PrayerOnMuhammadTime";
    private final static String SH_PREFS_FridayPrayerReminderTime   = ".SH_PREFS_FridayPrayerReminderTime";
    private final static String SH_PREFS_DailyQuranTime             = ".SH_PREFS_DailyQuranTime";
    private final static String SH_PREFS_NightPrayerTime            = ".SH_PREFS_NightPrayerTime";

    /**
     * Every method checks this for null, then returns a default or skips the write.
     */
    private SharedPreferences shPrefs;

    public SharedPreferencesIO_NOTIF(Context _context)
    {
        // Uses the package's default preferences file, so these keys share one file with any other
        // code that reads the default preferences.
        shPrefs = PreferenceManager.getDefaultSharedPreferences(_context);
    }

    public boolean isActivateVoiceAlert()
    {
        // Reads true when the key was never written but false when there are no preferences at
        // all, so the two fallbacks differ for this flag.
        return (shPrefs != null) ? shPrefs.getBoolean(SH_PREFS_ActivateVoiceAlert, true) : false;
    }

    public void setActivateVoiceAlert(boolean _value)
    {
        if (shPrefs == null)
        {
            return;
        }
        Editor editor = shPrefs.edit();

        // Returning here writes nothing, so the earlier stored value stays in place.
        if (editor == null)
        {
            return;
        }
        editor.putBoolean(SH_PREFS_ActivateVoiceAlert, _value);
        // commit writes to disk synchronously on the calling thread and returns a success flag,
        // which is ignored; apply then queues an asynchronous write.
        editor.commit();
        editor.apply();
    }

    public boolean isCitationForMorningAndEvening()
    {
        // This one flag covers both the morning and the evening times below.
        return (shPrefs != null) ? shPrefs.getBoolean(SH_PREFS_CitationForMorningAndEvening, true) : false;
    }

    public void setCitationForMorningAndEvening(boolean _value)
    {
        if (shPrefs == null)
        {
            return;
        }
        Editor editor = shPrefs.edit();

        if (editor == null)
        {
            return;
        }
        editor.putBoolean(SH_PREFS_CitationForMorningAndEvening, _value);
        editor.commit();
        editor.apply();
    }

    public boolean isCitationForSleep()
    {
        return (shPrefs != null) ? shPrefs.getBoolean(SH_PREFS_CitationForSleep, true) : false;
    }

    public void setCitationForSleep(boolean _value)
    {
        if (shPrefs == null)
        {
            return;
        }
        Editor editor = shPrefs.edit();

        if (editor == null)
        {
            return;
        }
        editor.putBoolean(SH_PREFS_CitationForSleep, _value);
        editor.commit();
        editor.apply();
    }

    public boolean isReadAlKahf()
    {
        return (shPrefs != null) ? shPrefs.getBoolean(SH_PREFS_ReadAlKahf, true) : false;
    }

    public void setReadAlKahf(boolean _value)
    {
        if (shPrefs == null)
        {
            return;
        }
        Editor editor = shPrefs.edit();

        if (editor == null)
        {
            return;
        }
        editor.putBoolean(SH_PREFS_ReadAlKahf, _value);
        editor.commit();
        editor.apply();
    }

    public boolean isReadSurahAlMulk()
    {
        // Unlike the flags above it, this flag defaults to off, as do the Al Waqiah, Duha, daily
        // Quran and night prayer flags.
        return (shPrefs != null) ? shPrefs.getBoolean(SH_PREFS_ReadSurahAlMulk, false) : false;
    }

    public void setReadSurahAlMulk(boolean _value)
    {
        if (shPrefs == null)
        {
            return;
        }
        Editor editor = shPrefs.edit();

        if (editor == null)
        {
            return;
        }
        editor.putBoolean(SH_PREFS_ReadSurahAlMulk, _value);
        editor.commit();
        editor.apply();
    }

    public boolean isReadSurahAlWaqiah()
    {
        return (shPrefs != null) ? shPrefs.getBoolean(SH_PREFS_ReadSurahAlWaqiah, false) : false;
    }

    public void setReadSurahAlWaqiah(boolean _value)
    {
        if (shPrefs == null)
        {
            return;
        }
        Editor editor = shPrefs.edit();

        if (editor == null)
        {
            return;
        }
        editor.putBoolean(SH_PREFS_ReadSurahAlWaqiah, _value);
        editor.commit();
        editor.apply();
    }

    public boolean isDuhaPrayer()
    {
        return (shPrefs != null) ? shPrefs.getBoolean(SH_PREFS_DuhaPrayer, false) : false;
    }

    public void setDuhaPrayer(boolean _value)
    {
        if (shPrefs == null)
        {
            return;
        }
        Editor editor = shPrefs.edit();

        if (editor == null)
        {
            return;
        }
        editor.putBoolean(SH_PREFS_DuhaPrayer, _value);
        editor.commit();
        editor.apply();
    }

    public boolean isPrayerOnMuhammad()
    {
        return (shPrefs != null) ? shPrefs.getBoolean(SH_PREFS_PrayerOnMuhammad, true) : false;
    }

    public void setPrayerOnMuhammad(boolean _value)
    {
        if (shPrefs == null)
        {
            return;
        }
        Editor editor = shPrefs.edit();

        if (editor == null)
        {
            return;
        }
        editor.putBoolean(SH_PREFS_PrayerOnMuhammad, _value);
        editor.commit();
        editor.apply();
    }

    public boolean isFridayPrayerReminder()
    {
        return (shPrefs != null) ? shPrefs.getBoolean(SH_PREFS_FridayPrayerReminder, true) : false;
    }

    public void setFridayPrayerReminder(boolean _value)
    {
        if (shPrefs == null)
        {
            return;
        }
        Editor editor = shPrefs.edit();

        if (editor == null)
        {
            return;
        }
        editor.putBoolean(SH_PREFS_FridayPrayerReminder, _value);
        editor.commit();
        editor.apply();
    }

    public boolean isDailyQuran()
    {
        return (shPrefs != null) ? shPrefs.getBoolean(SH_PREFS_DailyQuran, false) : false;
    }

    public void setDailyQuran(boolean _value)
    {
        if (shPrefs == null)
        {
            return;
        }
        Editor editor = shPrefs.edit();

        if (editor == null)
        {
            return;
        }
        editor.putBoolean(SH_PREFS_DailyQuran, _value);
        editor.commit();
        editor.apply();
    }

    public boolean isNightPrayer()
    {
        return (shPrefs != null) ? shPrefs.getBoolean(SH_PREFS_NightPrayer, false) : false;
    }

    public void setNightPrayer(boolean _value)
    {
        if (shPrefs == null)
        {
            return;
        }
        Editor editor = shPrefs.edit();

        if (editor == null)
        {
            return;
        }
        editor.putBoolean(SH_PREFS_NightPrayer, _value);
        editor.commit();
        editor.apply();
    }

    public String getCitationForMorningTime()
    {
        // The same time comes back whether the key is missing or there are no preferences, unlike
        // the flags that default to true.
        return (shPrefs != null) ? shPrefs.getString(SH_PREFS_CitationForMorningTime, "05:00:00") : "05:00:00";
    }

    public void setCitationForMorningTime(String _value)
    {
        if (shPrefs == null)
        {
            return;
        }
        Editor editor = shPrefs.edit();

        if (editor == null)
        {
            return;
        }
        // Under the SharedPreferences contract, putting null removes the key, so a later read
        // returns 05:00:00 again.
        editor.putString(SH_PREFS_CitationForMorningTime, _value);
        editor.commit();
        editor.apply();
    }

    public String getCitationForEveningTime()
    {
        // Twelve hours after the 05:00:00 morning default; both times are read under the one
        // shared flag.
        return (shPrefs != null) ? shPrefs.getString(SH_PREFS_CitationForEveningTime, "17:00:00") : "17:00:00";
    }

    public void setCitationForEveningTime(String _value)
    {
        if (shPrefs == null)
        {
            return;
        }
        Editor editor = shPrefs.edit();

        if (editor == null)
        {
            return;
        }
        editor.putString(SH_PREFS_CitationForEveningTime, _value);
        editor.commit();
        editor.apply();
    }

    public String getCitationForSleepTime()
    {
        return (shPrefs != null) ? shPrefs.getString(SH_PREFS_CitationForSleepTime, "23:30:00") : "23:30:00";
    }

    public void setCitationForSleepTime(String _value)
    {
        if (shPrefs == null)
        {
            return;
        }
        Editor editor = shPrefs.edit();

        if (editor == null)
        {
            return;
        }
        editor.putString(SH_PREFS_CitationForSleepTime, _value);
        editor.commit();
        editor.apply();
    }

    public String getReadAlKahfTime()
    {
        // Al Kahf defaults to 15:00:00; the string holds only a time of day and no weekday.
        return (shPrefs != null) ? shPrefs.getString(SH_PREFS_ReadAlKahfTime, "15:00:00") : "15:00:00";
    }

    public void setReadAlKahfTime(String _value)
    {
        if (shPrefs == null)
        {
            return;
        }
        Editor editor = shPrefs.edit();

        if (editor == null)
        {
            return;
        }
        editor.putString(SH_PREFS_ReadAlKahfTime, _value);
        editor.commit();
        editor.apply();
    }

    public String getReadSurahAlMulkTime()
    {
        // Al Mulk and Al Waqiah share the 21:00:00 default, so both read the same time until one
        // of them is set.
        return (shPrefs != null) ? shPrefs.getString(SH_PREFS_ReadSurahAlMulkTime, "21:00:00") : "21:00:00";
    }

    public void setReadSurahAlMulkTime(String _value)
    {
        if (shPrefs == null)
        {
            return;
        }
        Editor editor = shPrefs.edit();

        if (editor == null)
        {
            return;
        }
        editor.putString(SH_PREFS_ReadSurahAlMulkTime, _value);
        editor.commit();
        editor.apply();
    }

    public String getReadSurahAlWaqiahTime()
    {
        return (shPrefs != null) ? shPrefs.getString(SH_PREFS_ReadSurahAlWaqiahTime, "21:00:00") : "21:00:00";
    }

    public void setReadSurahAlWaqiahTime(String _value)
    {
        if (shPrefs == null)
        {
            return;
        }
        Editor editor = shPrefs.edit();

        if (editor == null)
        {
            return;
        }
        editor.putString(SH_PREFS_ReadSurahAlWaqiahTime, _value);
        editor.commit();
        editor.apply();
    }

    public String getDuhaPrayerTime()
    {
        // Duha defaults to 10:00:00, one hour after the 09:00:00 daily Quran default.
        return (shPrefs != null) ? shPrefs.getString(SH_PREFS_DuhaPrayerTime, "10:00:00") : "10:00:00";
    }

    public void setDuhaPrayerTime(String _value)
    {
        if (shPrefs == null)
        {
            return;
        }
        Editor editor = shPrefs.edit();

        if (editor == null)
        {
            return;
        }
        editor.putString(SH_PREFS_DuhaPrayerTime, _value);
        editor.commit();
        editor.apply();
    }

    public String getPrayerOnMuhammadTime()
    {
        // Defaults to 11:00:00, half an hour before the Friday reminder default of 11:30:00.
        return (shPrefs != null) ? shPrefs.getString(SH_PREFS_PrayerOnMuhammadTime, "11:00:00") : "11:00:00";
    }

    public void setPrayerOnMuhammadTime(String _value)
    {
        if (shPrefs == null)
        {
            return;
        }
        Editor editor = shPrefs.edit();

        if (editor == null)
        {
            return;
        }
        editor.putString(SH_PREFS_PrayerOnMuhammadTime, _value);
        editor.commit();
        editor.apply();
    }

    public String getFridayPrayerReminderTime()
    {
        // Like every time here, only a time of day is stored; which day the Friday reminder falls
        // on is not recorded in this class.
        return (shPrefs != null) ? shPrefs.getString(SH_PREFS_FridayPrayerReminderTime, "11:30:00") : "11:30:00";
    }

    public void setFridayPrayerReminderTime(String _value)
    {
        if (shPrefs == null)
        {
            return;
        }
        Editor editor = shPrefs.edit();

        if (editor == null)
        {
            return;
        }
        editor.putString(SH_PREFS_FridayPrayerReminderTime, _value);
        editor.commit();
        editor.apply();
    }

    public String getDailyQuranTime()
    {
        return (shPrefs != null) ? shPrefs.getString(SH_PREFS_DailyQuranTime, "09:00:00") : "09:00:00";
    }

    public void setDailyQuranTime(String _value)
    {
        if (shPrefs == null)
        {
            return;
        }
        Editor editor = shPrefs.edit();

        if (editor == null)
        {
            return;
        }
        editor.putString(SH_PREFS_DailyQuranTime, _value);
        editor.commit();
        editor.apply();
    }

    public String getNightPrayerTime()
    {
        // Night prayer defaults to 23:00:00, half an hour before the 23:30:00 sleep citation
        // default.
        return (shPrefs != null) ? shPrefs.getString(SH_PREFS_NightPrayerTime, "23:00:00") : "23:00:00";
    }

    public void setNightPrayerTime(String _value)
    {
        if (shPrefs == null)
        {
            return;
        }
        Editor editor = shPrefs.edit();

        if (editor == null)
        {
            return;
        }
        // As in every setter, the string is stored without parsing, so a malformed time is kept
        // and later returned exactly as given.
        editor.putString(SH_PREFS_NightPrayerTime, _value);
        editor.commit();
        editor.apply();
    }

    public boolean isShowAlarmManager(int i, int j, int k, int l, int m, int n)
    {
        // The key joins the six integers with underscores, so (1, 2, 3, 4, 5, 6) reads key
        // 1_2_3_4_5_6. The separator keeps (1, 23, …) and (12, 3, …) apart as 1_23_… and 12_3_…. A
        // key that was never written reads false.
        return (shPrefs != null) ? shPrefs.getBoolean("" + i + "_" + j + "_" + k + "_" + l + "_" + m + "_" + n, false) : false;
    }

    public void setShowAlarmManager(int i, int j, int k, int l, int m, int n, boolean b)
    {
        if (shPrefs == null)
        {
            return;
        }
        Editor editor = shPrefs.edit();

        if (editor == null)
        {
            return;
        }
        // Uses the same key format as isShowAlarmManager, and changing either method's format
        // alone would leave stored flags unreadable. Each new tuple adds a key, and nothing here
        // removes old ones.
        editor.putBoolean("" + i + "_" + j + "_" + k + "_" + l + "_" + m + "_" + n, b);
        editor.commit();
        editor.apply();
    }
}
