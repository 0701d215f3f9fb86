package com.melvilix.android.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.android.eqra.fobeid.praytime.model.PrayerTimeModel;
import com.melvilix.android.notification.receiver._OnShowNotifTimeReceiver;

import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.Map;
import java.util.TreeMap;

/** Test helper: the reminder alarms set, and a place whose prayer times the app has stored. */
final class Alarms {
    private Alarms() {
    }

    /** The reminder alarms now set, by request code, each as the intent it will deliver at its hour and minute. */
    static Map<Integer, Intent> set(Context context) {
        Map<Integer, Intent> byCode = new TreeMap<>();
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(context.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            if (i.getComponent().getClassName().equals(_OnShowNotifTimeReceiver.class.getName())) {
                byCode.put(shadowOf(a.operation).getRequestCode(), i);
                Calendar at = Calendar.getInstance();
                at.setTimeInMillis(a.getTriggerAtMs());
                assertEquals(i.getIntExtra("cHour", -1), at.get(Calendar.HOUR_OF_DAY));
                assertEquals(i.getIntExtra("cMinute", -1), at.get(Calendar.MINUTE));
            }
        }
        return byCode;
    }

    static PrayerTimeModel mecca() {
        PrayerTimeModel place = new PrayerTimeModel();
        place.setLat(21.4225);
        place.setLng(39.8262);
        place.setTimeZone(3);
        place.setCalcMethod(4);
        place.setAsrJuristic(0);
        return place;
    }
}
