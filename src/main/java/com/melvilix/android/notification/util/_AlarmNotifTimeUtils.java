/*
 * Reads the user's reminder settings from shared preferences and turns each enabled one into an
 * exact wake-up alarm that broadcasts to _OnShowNotifTimeReceiver. settingShowNotifTime goes
 * through the computed prayer list and then each reminder flag. For each one it parses a stored
 * "HH:mm" string and passes the hour, minute and display texts to startAlarm, which packs them
 * into intent extras under a fixed request code. cancelShowNotifTime sweeps the request-code
 * ranges 700–709 and 980–998, which hold every code settingShowNotifTime uses, so new codes must
 * stay inside them. The last two methods enable or disable the receiver component through the
 * package manager.
 */
package com.melvilix.android.notification.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.android.eqra.fobeid.R;
import com.android.eqra.fobeid.io.tmp.SharedPreferencesIO;
import com.android.eqra.fobeid.praytime.engine.PrayerTimeEngine;
import com.android.eqra.fobeid.praytime.model.PrayerTimeModel;
import com.android.eqra.fobeid.praytime.util.SharedPreferencesIO_PrayerTime;
import com.android.eqra.fobeid.utility.SysConstants;
import com.melvilix.android.notification.receiver._OnShowNotifTimeReceiver;

import java.util.Calendar;
import java.util.List;

public class _AlarmNotifTimeUtils {

    //setExact --> important
    public void settingShowNotifTime(Context context) {
        Log.e("###Service", "-settingShowNotifTime");
        // With no context nothing can be read or scheduled, so the method returns before touching
        // any preference.
        if (context == null) {
            return;
        }

        // Prayer alarms are set only while the message-alert flag is on; the reminders further
        // down are checked independently of it.
        if (new SharedPreferencesIO_PrayerTime(context).isActivateMSGAlert()) {
            PrayerTimeModel prayerTimeModel = new SharedPreferencesIO_PrayerTime(context).
                    getPrayerTimeModelInfo();
            // A latitude or longitude of exactly 0.0 is treated as no saved location, which skips
            // every prayer alarm but still lets the reminder blocks below run.
            if (prayerTimeModel != null && prayerTimeModel.getLat() != 0.0 &&
                    prayerTimeModel.getLng() != 0.0) {
                new PrayerTimeEngine();
                // The day's list is computed from the saved model's coordinates, time zone,
                // calculation method and juristic setting.
                List<PrayerTimeModel> list_PrayerTime = PrayerTimeEngine.GET(prayerTimeModel.getLat(),
                        prayerTimeModel.getLng(), prayerTimeModel.getTimeZone(), 0,
                        prayerTimeModel.getCalcMethod(), prayerTimeModel.getAsrJuristic());

                // Only a list of exactly seven entries is used; any other length silently
                // schedules no prayer alarm.
                if (list_PrayerTime != null && list_PrayerTime.size() == 7) {
                    for (int i = 0; i < list_PrayerTime.size(); i++) {
                        PrayerTimeModel mPrayerTimeModel = list_PrayerTime.get(i);
                        // Indices 1 and 4 are skipped, so at most five alarms are set, with
                        // request codes 700 + index (700, 702, 703, 705, 706), all inside the
                        // 700–709 range that cancelShowNotifTime clears.
                        if (i == 1 || i == 4) {
                            continue;
                        }

                        // A right-to-left saved locale selects the Arabic name, any other locale
                        // the English one.
                        String prayerName = SysConstants.isRTLLocat(new SharedPreferencesIO(context).getLatestLocale())
                                ? mPrayerTimeModel.getNamesAr() :
                                mPrayerTimeModel.getNamesEn();

                        // The time string is split on ":" and both parts are parsed, for example
                        // "05:12" gives hour 5 and minute 12. A string without ":" or with
                        // non-numeric parts throws here, and nothing in this method catches it.
                        startAlarm(context, Integer.parseInt(mPrayerTimeModel.getPrayerTime().split(":")[0]),
                                Integer.parseInt(mPrayerTimeModel.getPrayerTime().split(":")[1]), true, AlarmManager.INTERVAL_DAY, false,
                                context.getResources().getString(R.string.Its_an_appointment_athan) + " " + prayerName,
                                context.getResources().getString(R.string.Alarm_time) + " " + mPrayerTimeModel.getPrayerTime(),
                                context.getResources().getString(R.string.daily), 0, 700 + i);
                    }
                }

            }

        }

        // Morning and evening share one flag and get two alarms, codes 981 and 982.
        if (new SharedPreferencesIO_NOTIF(context).isCitationForMorningAndEvening()) {
            String citationForMorningTime = new SharedPreferencesIO_NOTIF(context).getCitationForMorningTime();
            String citationForEveningTime = new SharedPreferencesIO_NOTIF(context).getCitationForEveningTime();

            // Each reminder time is parsed the same way as the prayer times: "06:30" becomes hour
            // 6, minute 30. The alarm shows the appointment title and "Alarm time 06:30" with the
            // daily label.
            startAlarm(context, Integer.parseInt(citationForMorningTime.split(":")[0]),
                    Integer.parseInt(citationForMorningTime.split(":")[1]), true, AlarmManager.INTERVAL_DAY, false,
                    context.getResources().getString(R.string.Its_an_appointment)+ " " + context.getResources().getString(R.string.Citation_for_morning),
                    context.getResources().getString(R.string.Alarm_time) + " " + citationForMorningTime,
                    context.getResources().getString(R.string.daily), 0, 981);

            startAlarm(context, Integer.parseInt(citationForEveningTime.split(":")[0]),
                    Integer.parseInt(citationForEveningTime.split(":")[1]), true, AlarmManager.INTERVAL_DAY, false,
                    context.getResources().getString(R.string.Its_an_appointment)+ " " + context.getResources().getString(R.string.Citation_for_evening),
                    context.getResources().getString(R.string.Alarm_time) + " " + citationForEveningTime,
                    context.getResources().getString(R.string.daily), 0, 982);
        }

        if (new SharedPreferencesIO_NOTIF(context).isCitationForSleep()) {
            String citationForSleepTime = new SharedPreferencesIO_NOTIF(context).getCitationForSleepTime();
            // Sleep reminder, request code 983, page index 0.
            startAlarm(context, Integer.parseInt(citationForSleepTime.split(":")[0]),
                    Integer.parseInt(citationForSleepTime.split(":")[1]), true, AlarmManager.INTERVAL_DAY, false,
                    context.getResources().getString(R.string.Its_an_appointment)+ " " + context.getResources().getString(R.string.Citation_for_sleep),
                    context.getResources().getString(R.string.Alarm_time) + " " + citationForSleepTime,
                    context.getResources().getString(R.string.daily), 0, 983);
        }

        if (new SharedPreferencesIO_NOTIF(context).isReadAlKahf()) {
            String readAlKahfTime = new SharedPreferencesIO_NOTIF(context).getReadAlKahfTime();
            // Here isFridayDay is true, so startAlarm moves the date to Friday of the current
            // week. The info text is the Friday label, and page index 293 travels in the extras
            // under code 984.
            startAlarm(context, Integer.parseInt(readAlKahfTime.split(":")[0]),
                    Integer.parseInt(readAlKahfTime.split(":")[1]), true, AlarmManager.INTERVAL_DAY, true,
                    context.getResources().getString(R.string.Its_an_appointment)+ " " + context.getResources().getString(R.string.Read_Al_Kahf),
                    context.getResources().getString(R.string.Alarm_time) + " " + readAlKahfTime,
                    context.getResources().getString(R.string.Friday), 293, 984);
        }

        if (new SharedPreferencesIO_NOTIF(context).isReadSurahAlMulk()) {
            String readSurahAlMulkTime = new SharedPreferencesIO_NOTIF(context).getReadSurahAlMulkTime();
            // Request code 985, carrying page index 562 in the extras.
            startAlarm(context, Integer.parseInt(readSurahAlMulkTime.split(":")[0]),
                    Integer.parseInt(readSurahAlMulkTime.split(":")[1]), true, AlarmManager.INTERVAL_DAY, false,
                    context.getResources().getString(R.string.Its_an_appointment)+ " " + context.getResources().getString(R.string.Read_Surah_Al_Mulk),
                    context.getResources().getString(R.string.Alarm_time) + " " + readSurahAlMulkTime,
                    context.getResources().getString(R.string.daily), 562, 985);
        }

        if (new SharedPreferencesIO_NOTIF(context).isReadSurahAlWaqiah()) {
            String readSurahAlWaqiahTime = new SharedPreferencesIO_NOTIF(context).getReadSurahAlWaqiahTime();
            // Request code 986, carrying page index 534.
            startAlarm(context, Integer.parseInt(readSurahAlWaqiahTime.split(":")[0]),
                    Integer.parseInt(readSurahAlWaqiahTime.split(":")[1]), true, AlarmManager.INTERVAL_DAY, false,
                    context.getResources().getString(R.string.Its_an_appointment)+ " " + context.getResources().getString(R.string.Read_Surah_Al_Waqiah),
                    context.getResources().getString(R.string.Alarm_time) + " " + readSurahAlWaqiahTime,
                    context.getResources().getString(R.string.daily), 534, 986);
        }

        if (new SharedPreferencesIO_NOTIF(context).isDuhaPrayer()) {
            String duhaPrayerTime = new SharedPreferencesIO_NOTIF(context).getDuhaPrayerTime();
            // Daily reminder under code 987.
            startAlarm(context, Integer.parseInt(duhaPrayerTime.split(":")[0]),
                    Integer.parseInt(duhaPrayerTime.split(":")[1]), true, AlarmManager.INTERVAL_DAY, false,
                    context.getResources().getString(R.string.Its_an_appointment)+ " " + context.getResources().getString(R.string.Duha_Prayer),
                    context.getResources().getString(R.string.Alarm_time) + " " + duhaPrayerTime,
                    context.getResources().getString(R.string.daily), 0, 987);
        }

        if (new SharedPreferencesIO_NOTIF(context).isPrayerOnMuhammad()) {
            String prayerOnMuhammadTime = new SharedPreferencesIO_NOTIF(context).getPrayerOnMuhammadTime();
            // Friday-only reminder under code 988, page index 0.
            startAlarm(context, Integer.parseInt(prayerOnMuhammadTime.split(":")[0]),
                    Integer.parseInt(prayerOnMuhammadTime.split(":")[1]), true, AlarmManager.INTERVAL_DAY, true,
                    context.getResources().getString(R.string.Its_an_appointment)+ " " + context.getResources().getString(R.string.Prayer_on_Muhammad),
                    context.getResources().getString(R.string.Alarm_time) + " " + prayerOnMuhammadTime,
                    context.getResources().getString(R.string.Friday), 0, 988);
        }

        if (new SharedPreferencesIO_NOTIF(context).isFridayPrayerReminder()) {
            String fridayPrayerReminderTime = new SharedPreferencesIO_NOTIF(context).getFridayPrayerReminderTime();
            // Friday-only reminder under code 989.
            startAlarm(context, Integer.parseInt(fridayPrayerReminderTime.split(":")[0]),
                    Integer.parseInt(fridayPrayerReminderTime.split(":")[1]), true, AlarmManager.INTERVAL_DAY, true,
                    context.getResources().getString(R.string.Its_an_appointment)+ " " + context.getResources().getString(R.string.Friday_prayer_reminder),
                    context.getResources().getString(R.string.Alarm_time) + " " + fridayPrayerReminderTime,
                    context.getResources().getString(R.string.Friday), 0, 989);
        }


        if (new SharedPreferencesIO_NOTIF(context).isDailyQuran()) {
            String dailyQuranTime = new SharedPreferencesIO_NOTIF(context).getDailyQuranTime();
            // Daily reminder under code 990.
            startAlarm(context, Integer.parseInt(dailyQuranTime.split(":")[0]),
                    Integer.parseInt(dailyQuranTime.split(":")[1]), true, AlarmManager.INTERVAL_DAY, false,
                    context.getResources().getString(R.string.Its_an_appointment)+ " " + context.getResources().getString(R.string.Daily_Quran),
                    context.getResources().getString(R.string.Alarm_time) + " " + dailyQuranTime,
                    context.getResources().getString(R.string.daily), 0, 990);
        }


        if (new SharedPreferencesIO_NOTIF(context).isNightPrayer()) {
            String nightPrayerTime = new SharedPreferencesIO_NOTIF(context).getNightPrayerTime();
            // Code 991 is the highest used here; the cancel sweep reaches up to 998.
            startAlarm(context, Integer.parseInt(nightPrayerTime.split(":")[0]),
                    Integer.parseInt(nightPrayerTime.split(":")[1]), true, AlarmManager.INTERVAL_DAY, false,
                    context.getResources().getString(R.string.Its_an_appointment)+ " " + context.getResources().getString(R.string.Night_prayer),
                    context.getResources().getString(R.string.Alarm_time) + " " + nightPrayerTime,
                    context.getResources().getString(R.string.daily), 0, 991);
        }
    }

    /**
     * Builds a wall-clock trigger at hour:minute:00 today, or on this week's Friday when
     * isFridayDay is set. It then registers an exact RTC_WAKEUP broadcast whose extras carry the
     * texts, page index, request code and time. The request code identifies the PendingIntent, so
     * each reminder needs its own code.
     */
    private void startAlarm(Context context, int hour, int minute, boolean isNotification, long intervalTime, boolean isFridayDay,
                            String cTitle, String cText, String cInfo, int cPageIndex, int cRequestCode) {
        if (context == null) {
            return;
        }
        Calendar cal = Calendar.getInstance();
        // Starting from the current instant keeps its milliseconds: only SECOND is reset below, so
        // the trigger fires up to a second past the exact minute.
        cal.setTimeInMillis(System.currentTimeMillis());

        if (isFridayDay) {
            // Setting DAY_OF_WEEK moves within the current week as defined by the locale's first
            // day. On a Saturday in a Sunday-first locale this gives the previous day, not the
            // next Friday.
            cal.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
        }


        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, 0);

        if (cal.before(cal)) {
            cal.add(Calendar.DATE, 1);
        }


        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                /*
                ----------------------------------------
                Broadcast intent
                ----------------------------------------
                 */
        Intent alarmIntent = new Intent(context, _OnShowNotifTimeReceiver.class);
        // The hour and minute travel with the texts, so the broadcast carries the scheduled time
        // and its own request code.
        Bundle bundleExtra = new Bundle();
        bundleExtra.putString("cTitle", cTitle);
        bundleExtra.putString("cText", cText);
        bundleExtra.putString("cInfo", cInfo);
        bundleExtra.putInt("cPageIndex", cPageIndex);
        bundleExtra.putInt("cRequestCode", cRequestCode);
        bundleExtra.putInt("cHour", hour);
        bundleExtra.putInt("cMinute", minute);
        // A random action makes this intent unequal to any earlier one, so getBroadcast builds a
        // new PendingIntent instead of matching one from a previous call with the same request
        // code.
        alarmIntent.setAction(Math.random() + "");
        alarmIntent.putExtras(bundleExtra);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent rather
        // than keeping the old ones.
        PendingIntent pending = PendingIntent.getBroadcast(context, cRequestCode, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        // Any exception while scheduling is swallowed, leaving just this reminder unset while the
        // caller continues with the next.
        try {
            // API 23+ uses setExactAndAllowWhileIdle so the alarm fires even in Doze. API 19–22
            // uses setExact, because set became inexact from KitKat. Older releases use set, which
            // is still exact there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                        cal.getTimeInMillis(), pending);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP,
                        cal.getTimeInMillis(), pending);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP,
                        cal.getTimeInMillis(), pending);
            }
        } catch (Exception e) {
        }
    }


    /**
     * Rebuilds a broadcast PendingIntent for every request code in both ranges and cancels it with
     * the alarm manager; any exception stops the sweep silently.
     */
    public void cancelShowNotifTime(Context context) {

        if (context == null) {
            return;
        }
        try {
            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent alarmIntent = new Intent(context, _OnShowNotifTimeReceiver.class);
            PendingIntent intent;
            // 980 through 998 covers the reminder codes 981–991.
            for (int i = 980; i < 999; i++) {
                // FLAG_CANCEL_CURRENT cancels any existing matching PendingIntent before returning
                // a fresh one, which is then passed to cancel.
                intent = PendingIntent.getBroadcast(context, i, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                if (intent != null && manager != null) {
                    manager.cancel(intent);
                }
            }

            // 700 through 709 covers 700 plus every prayer index 0–6.
            for (int i = 700; i < 710; i++) {
                intent = PendingIntent.getBroadcast(context, i, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                if (intent != null && manager != null) {
                    manager.cancel(intent);
                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * Enable BroadcastReceiver
     */
    public void startOnShowNotifTimeBroadCastReceiver(Context context) {

        if (context == null) {
            return;
        }
        PackageManager packageManager1 = context.getPackageManager();
        ComponentName componentName1 = new ComponentName(context, _OnShowNotifTimeReceiver.class);
        int status1 = PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
        // DONT_KILL_APP keeps the running process alive while the component state changes.
        packageManager1.setComponentEnabledSetting(componentName1, status1, PackageManager.DONT_KILL_APP);

    }

    /**
     * Disable BroadcastReceiver
     */
    public void stopOnShowNotifTimeBroadCastReceiver(Context context) {

        if (context == null) {
            return;
        }
        PackageManager packageManager1 = context.getPackageManager();
        ComponentName componentName1 = new ComponentName(context, _OnShowNotifTimeReceiver.class);
        int status1 = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        // Once disabled, the receiver gets no broadcasts until it is enabled again.
        packageManager1.setComponentEnabledSetting(componentName1, status1, PackageManager.DONT_KILL_APP);

    }
}
