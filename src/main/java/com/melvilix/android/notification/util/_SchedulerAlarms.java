/*
 * Keeps one repeating hourly wake-up broadcast aimed at _OnSchedulerRepeatReceiver. scheduleJob
 * enables that receiver component and registers the alarm, while unscheduleJob cancels the alarm
 * and disables the component. Both build the PendingIntent from the same request code and target
 * class, which lets the cancel find the alarm that was set.
 */
package com.melvilix.android.notification.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.util.Log;

import com.melvilix.android.notification.receiver._OnSchedulerRepeatReceiver;

import java.util.concurrent.TimeUnit;

public class _SchedulerAlarms {

    /**
     * Shared by the start and stop paths so the cancel matches the scheduled PendingIntent.
     */
    private static final int PENDING_INTENT_REQUEST_CODE = 0;

    /**
     * TimeUnit turns 20 seconds into 20000 milliseconds, narrowed to int.
     */
    private static final int NOTIFICATION_INTERVAL_MILLIS = (int) TimeUnit.SECONDS.toMillis(20);

    /**
     * Schedules notification.
     */
    public static void scheduleJob(Context context) {
        Log.e("###Service", "--_SchedulerAlarms ::: scheduleJob");
        startSchedulerRepeating(context);
    }

    /**
     * Cancels notification jobs.
     */
    public static void unscheduleJob(Context context) {
        Log.e("###Service", "--_SchedulerAlarms ::: unscheduleJob");
        stopSchedulerRepeating(context);
    }

    private static void startSchedulerRepeating(Context context) {
        Log.e("###Service", "--_SchedulerAlarms ::: startSchedulerRepeating");
        // Any failure while enabling or scheduling is swallowed, and no alarm is left set by this
        // call.
        try {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager == null) {
                return;
            }


            //Enable BroadcastReceiver
            PackageManager packageManager = context.getPackageManager();
            ComponentName componentName = new ComponentName(context, _OnSchedulerRepeatReceiver.class);
            int status1 = PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
            // The receiver is enabled first so it can receive the alarm's broadcast.
            packageManager.setComponentEnabledSetting(componentName, status1, PackageManager.DONT_KILL_APP);

            PendingIntent schedulerIntent = PendingIntent.getBroadcast(context, PENDING_INTENT_REQUEST_CODE,
                    new Intent(context, _OnSchedulerRepeatReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);

            long startupTimeMillis = SystemClock.elapsedRealtime() + 1000;

            // The alarm repeats every AlarmManager.INTERVAL_HOUR. Setting an alarm for an equal
            // PendingIntent replaces the earlier one, so calling scheduleJob twice leaves a single
            // repeating alarm.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                    startupTimeMillis,
                    AlarmManager.INTERVAL_HOUR,
                    schedulerIntent);

        } catch (Exception ignored) {
        }
    }

    /**
     * Unlike the start path there is no try/catch here, so exceptions reach the caller.
     */
    private static void stopSchedulerRepeating(Context context) {
        Log.e("###Service", "--_SchedulerAlarms ::: stopSchedulerRepeating");
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        // FLAG_CANCEL_CURRENT voids any existing matching PendingIntent and returns a new one for
        // cancel.
        PendingIntent schedulerIntent = PendingIntent.
                getBroadcast(context, PENDING_INTENT_REQUEST_CODE, new Intent(context, _OnSchedulerRepeatReceiver.class),
                        PendingIntent.FLAG_CANCEL_CURRENT);

        if (schedulerIntent != null && alarmManager != null) {
            alarmManager.cancel(schedulerIntent);
        }


        //Disable BroadcastReceiver
        PackageManager packageManager = context.getPackageManager();
        // This disables the _OnSchedulerRepeatReceiver that start enabled.
        ComponentName componentName = new ComponentName(context, _OnSchedulerRepeatReceiver.class);
        // Disabling after the cancel stops the receiver from getting broadcasts.
        int status1 = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        packageManager.setComponentEnabledSetting(componentName, status1, PackageManager.DONT_KILL_APP);
    }
}
